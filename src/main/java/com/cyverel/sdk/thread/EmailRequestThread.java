/*
 * Sends one HTTP GET on a background thread and passes the response body to a SecretReadThread,
 * which parses it line by line as JSON. The constructor records the URL, the "secret" flag and the
 * handler in the shared CyveRelStartServer instance before the thread starts. Any failure while
 * sending becomes a single ALERT message on the handler, with no retry and no switch to another
 * server.
 */
package com.cyverel.sdk.thread;

import android.os.Handler;
import android.os.Message;

import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class EmailRequestThread extends Thread {
	private String url;
	private Handler uiHandler;

	public EmailRequestThread(String url, Handler uiHandler) {
		this.url = url;
		// These are stored in the shared server object at construction, so they are set before
		// run() executes; the flag value matches the one SecretRequestThread sets.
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
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();
			// Reading happens on a second thread, so run() ends as soon as execute returns and the
			// stream is handed over.
			SecretReadThread readThread = new SecretReadThread(inputStream,
					uiHandler);
			readThread.start();
		} catch (Exception e) {
			CyveRelLog.i("CyverelSDK", "Email send exception");
			// Any exception ends here, including a failed connection or a null entity; no timeouts
			// are set on this client, and no other server is tried.
			Message message = new Message();
			message.what = MessageType.ALERT;
			message.obj = WholeVariable.activity.getString(Resource.getResId(
					"cyverel_dialog_connectTimeout", WholeVariable.activity,
					R.string.class));
			uiHandler.sendMessage(message);
		}
	}
}
