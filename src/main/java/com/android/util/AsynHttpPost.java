/*
 * Sends a form POST from a background thread and reacts to the server's reply, as the
 * server-verification comment below notes. The four string parameters become the URL and the form
 * fields code, order and signature. A 2xx reply body is compared with two fixed strings, and only
 * the success string calls GoogleInApp.sendAppFlyerLogRecharge. Failures are printed and
 * swallowed, and the task result is null on every path.
 */
package com.android.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.GoogleInApp;

public class AsynHttpPost extends AsyncTask<String, Integer, Integer>{
	
	@Override
	protected Integer doInBackground(String... params) {
		// Callers must pass at least four values in this order: URL, code, order, signature. Fewer
		// values throw ArrayIndexOutOfBoundsException here.
		String myurl = params[0];
		String code = params[1];
		String order = params[2];
		String signature = params[3];
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(myurl);
		
		if (myurl == null) {
			myurl = "";
		}
		
		// Each null field is replaced with an empty string, so the logs and the form show empty
		// text instead of null.
		if (code == null) {
			code = "";
		}
		
		Log.d("myurl", myurl);
		Log.d("code", code);
		
		if (signature == null) {
			signature = "";
		}
		
		if (order == null) {
			order = "";
		}
		
		Log.d("signature", signature);
		Log.d("order", order);
		
		try {
			
			// The capacity of 2 is only a starting size; the list grows to hold all three pairs.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("code", code));
			nameValuePairs.add(new BasicNameValuePair("order", order));
			nameValuePairs.add(new BasicNameValuePair("signature", signature));
				
			// The pairs are URL-encoded into a body such as code=a&order=b&signature=c.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			// 创建一个自定义的消息控制器,处理返回来的消息
			ResponseHandler<String> responseHandler	= new ResponseHandler<String>() {
					// 返回状态码是2xx的为成功状态码.其余都是失败的返回码
					@Override
					public String handleResponse(HttpResponse response)
							throws ClientProtocolException, IOException {
						// Any status outside 200–299, such as 404 or 302, throws and is caught
						// below, so no reply text is compared.
						int status = response.getStatusLine().getStatusCode();
						if (status < 200 || status >= 300) {
							// 其余都是失败返回码
							throw new ClientProtocolException(
									"Unexpected response status: " + status);
						}
						HttpEntity entity = response.getEntity();
						String retStr = EntityUtils.toString(entity);
						return retStr;
					}
				};
				System.out.println("---测试时打开--GoogleInApp-responseq---1->");
				//服务器验证
				String responseq = httpclient.execute(httppost,responseHandler);
				
				// The reply must match one of these exactly, including case and the trailing "!";
				// any other body is only printed.
				String successStr = "androidpurchasesuccess!";
				String failedStr = "androidpurchasefailed!";
				System.out.println("---测试时打开--GoogleInApp-responseq---->"+responseq);
				
				if(responseq!=null){
					if(responseq.equals(successStr)){
						System.out.println("---测试时打开--GoogleInApp-successStr----");
						GoogleInApp.sendAppFlyerLogRecharge();
					}
					else if(responseq.equals(failedStr)){
						System.out.println("---测试时打开--GoogleInApp-failedStr----");
					}
					else{
						System.out.println("---测试时打开--GoogleInApp-repeat----"+responseq);
					}
				}			
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				System.out.println("----responsetoString--6----");
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("----responsetoString--7----");
			}
		
		// The result is null whether the post succeeded or failed.
		return null;
	}

}
