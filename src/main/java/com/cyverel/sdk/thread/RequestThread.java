/*
 * Sends one GET with 15-second connect and read timeouts and passes the response body to a
 * ReadThread for JSON dispatch. On failure it walks the server list held by the shared
 * CyveRelStartServer: while a later entry exists, it advances the index, rewrites the URL's host
 * and port, and calls run() again on the same thread. At the end of the list it retries the same
 * URL up to five more times, counted in the static connectCounts, then dismisses the waiting
 * dialog and posts an ALERT. With no server list, it asks CyveRelStartServer for main server info
 * instead.
 */
package com.cyverel.sdk.thread;

import android.os.Message;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.Server;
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

public class RequestThread extends Thread {
	private String url;
	/**
	 * Static, so it is shared by all instances and reset to zero by each constructor; it counts
	 * only the retries made after the server list is used up.
	 */
	private static int connectCounts;
	private CyveRelHandler cyverelHandler;

	public RequestThread(String url, CyveRelHandler cyverelHandler) {
		this.url = url;
		connectCounts = 0;
		// The URL, the "auth" flag and the handler are stored in the shared server object here and
		// again before each fallback, so the object holds the URL currently being tried.
		CyveRelStartServer.getInstance().setRequestURL(url);
		CyveRelStartServer.getInstance().setFlag("auth");
		CyveRelStartServer.getInstance().setRequestHandler(cyverelHandler);
		this.cyverelHandler = cyverelHandler;
	}

	@Override
	public void run() {
		super.run();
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
			// 接收实体content
			InputStream inputStream = httpEntity.getContent();
			ReadThread readThread = new ReadThread(inputStream, cyverelHandler);
			readThread.start();

		} catch (Exception e) {
			e.printStackTrace();
			CyveRelStartServer cyveRelStartServer = CyveRelStartServer.getInstance();
			System.out.println("-----cyveRelStartServer------reCounts---222------->"
					+ connectCounts);
			// Fallback applies only while the current index is below the last position; for
			// example, with three servers and index 1 the index moves to 2, and with index 2 this
			// branch is skipped.
			if (cyveRelStartServer.getServers() != null
					&& cyveRelStartServer.getServers().size() != 0
					&& cyveRelStartServer.getServersIndex() < (cyveRelStartServer
							.getServers().size() - 1)) {
				System.out
						.println("-----cyveRelStartServer------reCounts----------->"
								+ connectCounts);
				cyveRelStartServer.setServersIndex(cyveRelStartServer
						.getServersIndex() + 1);
				Server tmpServer = cyveRelStartServer.getServers().get(
						cyveRelStartServer.getServersIndex());
				cyveRelStartServer.setHost(tmpServer.getHost());
				cyveRelStartServer.setPort(tmpServer.getPort());
				try {
					URL wholeUrl = new URL(url);
					// Only the host and port change, because getFile() keeps the path and query; a
					// URL ending in /p?x=1 keeps /p?x=1 on the next server, and the scheme is
					// always http.
					url = "http://" + cyveRelStartServer.getHost() + ":"
							+ cyveRelStartServer.getPort()
							+ wholeUrl.getFile();
				} catch (MalformedURLException e1) {
					// If the old URL cannot be parsed, url stays unchanged and the retry reuses it
					// against the same address.
					e1.printStackTrace();
				}
				CyveRelStartServer.getInstance().setRequestURL(url);
				CyveRelStartServer.getInstance().setFlag("auth");
				CyveRelStartServer.getInstance().setRequestHandler(cyverelHandler);
				// Retries recursively on this same thread, so each retry adds a stack frame until
				// an attempt succeeds or the alert is posted.
				this.run();
			} else {
				if (cyveRelStartServer.getServers() != null
						&& cyveRelStartServer.getServers().size() != 0) {
					// With the list used up, the same URL is retried; after the fifth extra
					// attempt fails, the count is reset to zero and the user is alerted.
					if (connectCounts < 5) {
						// 继续访问认证服务器
						connectCounts++;
						this.run();
					} else {
						connectCounts = 0;
						MultiplexingComponent.getInstance()
								.dismissWaitingDialog();
						// 无法连接云服务器,请稍后重试
						Message message = new Message();
						// 超时
						message.what = MessageType.ALERT;
						message.obj = WholeVariable.activity
								.getString(Resource.getResId(
										"cyverel_dialog_connectTimeout",
										WholeVariable.activity,
										R.string.class));
						cyverelHandler.sendMessage(message);
					}
				} else {
					// With no list to fall back on, control passes to getMainServerInfo with the
					// handler, and no alert is sent from here.
					cyveRelStartServer.getMainServerInfo(cyverelHandler);
				}
			}
		}
	}

	/**
	 * Reflects any host and port rewrite made during fallback, not only the URL passed to the
	 * constructor.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
