/*
 * Sends one GET with 15-second connect and read timeouts and hands the response body to a
 * SecretReadThread. On failure it falls back the same way RequestThread does: while the shared
 * CyveRelStartServer has a later server in its list, it advances the index, rewrites the host and
 * port in the URL, and calls run() again on this thread. There is no repeat count here: once the
 * list is used up, or if it is empty, the waiting dialog is dismissed and an ALERT is posted at
 * once.
 */
package com.cyverel.sdk.thread;

import android.os.Handler;
import android.os.Message;

import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.Server;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class SecretRequestThread extends Thread {
	private String url;
	private Handler uiHandler;

	public SecretRequestThread(String url, Handler uiHandler) {
		this.url = url;
		// Registers the URL, the "secret" flag and the handler with the shared server object
		// before the thread runs; the same three are set again before each fallback attempt.
		CyveRelStartServer.getInstance().setRequestURL(url);
		CyveRelStartServer.getInstance().setFlag("secret");
        CyveRelStartServer.getInstance().setRequestHandler(uiHandler);
		this.uiHandler = uiHandler;
	}

	@Override
	public void run() {
		super.run();
		CyveRelLog.i("CyverelSDK", "url=" + url);
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// 读取超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 15000);
			// 连接超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);

			// 发送请求,返回一个响应
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// 从响应中获取一个实体
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();
			SecretReadThread readThread = new SecretReadThread(inputStream,
					uiHandler);
			readThread.start();

		} catch (Exception e) {
			CyveRelStartServer cyveRelStartServer = CyveRelStartServer.getInstance();
			// Example: with servers [A, B] and index 0, a failure moves to B and retries; a
			// failure on B goes to the alert branch.
			if (cyveRelStartServer.getServers() != null
					&& cyveRelStartServer.getServers().size() != 0
					&& cyveRelStartServer.getServersIndex() < (cyveRelStartServer
							.getServers().size() - 1)) {
				cyveRelStartServer.setServersIndex(cyveRelStartServer
						.getServersIndex() + 1);
				Server tmpServer = cyveRelStartServer.getServers().get(
						cyveRelStartServer.getServersIndex());
				cyveRelStartServer.setHost(tmpServer.getHost());
				cyveRelStartServer.setPort(tmpServer.getPort());
				try {
					URL wholeUrl = new URL(url);
					// Keeps the path and query from getFile() and swaps only the host and port,
					// always with the http scheme.
					url = "http://" + cyveRelStartServer.getHost() + ":"
							+ cyveRelStartServer.getPort()
							+ wholeUrl.getFile();
					CyveRelLog.i("CyverelSDK", "URL:" + url);
				} catch (MalformedURLException e1) {
					// If the current URL cannot be parsed, the retry reuses it unchanged.
					e1.printStackTrace();
				}
				CyveRelStartServer.getInstance().setRequestURL(url);
				CyveRelStartServer.getInstance().setFlag("secret");
				CyveRelStartServer.getInstance().setRequestHandler(uiHandler);
				// Recursive retry on the same thread; the recursion ends when a request succeeds
				// or the index reaches the last server.
				this.run();
			} else {
				// Reached when the last server has failed or when there is no list; the dialog is
				// dismissed directly through MultiplexingComponent rather than by a handler
				// message.
				MultiplexingComponent.getInstance().dismissWaitingDialog();
				Message message = new Message();
				// 无法连接云服务器,请稍后重试
				message.what = MessageType.ALERT;
				message.obj = WholeVariable.activity
						.getString(Resource.getResId(
								"cyverel_dialog_connectTimeout",
								WholeVariable.activity, R.string.class));
				uiHandler.sendMessage(message);
				if (cyveRelStartServer.getServers() == null
						|| cyveRelStartServer.getServers().size() == 0) {
					// Main server info is requested only when there is no list, with a null
					// handler, after the alert has already been sent.
					cyveRelStartServer.getMainServerInfo(null);
				}
			}
		}
	}

}
