/*
 * Reads a response body line by line on its own thread, parsing each line as a JSON object whose
 * "cmd" and "action" integers choose a SecretLogicController callback. The matched callback
 * receives the object and the Handler given at construction. SecretRequestThread and
 * EmailRequestThread start this thread once their GET returns. Any parse or read failure stops
 * reading and sends DISMISS_WAITINGDIALOG, then an ALERT carrying the connect-timeout string.
 */
package com.cyverel.sdk.thread;

import android.os.Handler;
import android.os.Message;

import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.SharedCommand;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class SecretReadThread extends Thread {

	/**
	 * Owned by this thread from construction onward; run() closes it through the reader in the
	 * finally block.
	 */
	private InputStream inputStream;
	private Handler uiHandler;

	public SecretReadThread(InputStream inputStream, Handler uiHandler) {
		this.inputStream = inputStream;
		this.uiHandler = uiHandler;
	}

	@Override
	public void run() {
		super.run();
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String response = null;
		try {
			// Lines go to parseJson exactly as read, neither logged nor stripped of a leading
			// U+FEFF as ReadThread does; the loop ends when readLine returns null.
			while (true) {
				response = bufferedReader.readLine();
				if (response == null) {
					break;
				}
				parseJson(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Posted in this order on the same handler, the dismiss first and then the alert; a
			// JSON error and an I/O error both end up here with the same connect-timeout text.
			Message message = new Message();
			message.what = MessageType.DISMISS_WAITINGDIALOG;
			uiHandler.sendMessage(message);
			message = new Message();
			message.what = MessageType.ALERT;
			message.obj = WholeVariable.activity.getString(Resource.getResId(
					"cyverel_dialog_connectTimeout", WholeVariable.activity,
					R.string.class));
			uiHandler.sendMessage(message);
			CyveRelLog.i("CyverelSDK", "JSONException");
		} finally {
			try {
				// Closing the reader also closes the response stream; an error on close is
				// discarded.
				bufferedReader.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 解析返回的Json数据
	 * 
	 * @param jsonStr
	 * @throws JSONException
	 */
	public void parseJson(String jsonStr) throws JSONException {
		// Missing "cmd" or "action" keys, or values that cannot be read as numbers, throw
		// JSONException back to run(), which then stops reading.
		JSONObject jsonObject = new JSONObject(jsonStr);
		int cmd = jsonObject.getInt("cmd");
		int action = jsonObject.getInt("action");
		// 识别请求的命令码
		if (cmd == SharedCommand.CMD_CHECK_IDENTITY) {
			// Each command has its own set of actions; a pair that is not listed here is dropped
			// with no handler message.
			switch (action) {
			case SharedCommand.STC_CHECK_IDENTITY_BACK:
				SecretLogicController.getInstance().loginSafetyCenterBack(
						jsonObject, uiHandler);
				break;
			case SharedCommand.STC_CHECK_ACCOUNT_SECRECY_BACK:
				SecretLogicController.getInstance().isAccountBindingQuestionBack(
						jsonObject, uiHandler);
				break;
			case SharedCommand.STC_CHECK_ACCOUNT_EMAIL_BACK:
				SecretLogicController.getInstance().isAccountBindingEmailBack(
						jsonObject, uiHandler);
				break;
			case SharedCommand.STC_RESET_PASSWORD_BACK:
				SecretLogicController.getInstance().resetPasswordBack(
						jsonObject, uiHandler);
				break;
			default:
				break;
			}
		} else if (cmd == SharedCommand.CMD_SECRECY_QUESTION) {
			switch (action) {
			case SharedCommand.STC_SET_SECRECY_QUESTION_BACK:
				SecretLogicController.getInstance().bindingQuestionBack(
						jsonObject, uiHandler);
				break;
			case SharedCommand.STC_ANSWER_SECRECY_QUESTION_BACK:
				SecretLogicController.getInstance().validateByQuestionBack(
						jsonObject, uiHandler);
				break;
			case SharedCommand.STC_ANSWER_SECRECY_SINGLE_QUESTION_BACK:
				SecretLogicController.getInstance()
						.findPasswordByQuestionBack(jsonObject, uiHandler);
				break;
			default:
				break;
			}
		} else if (cmd == SharedCommand.CMD_BIND_EMAIL) {
			switch (action) {
			case SharedCommand.STC_BIND_EMAIL_BACK:
				SecretLogicController.getInstance().bindingEmailBack(jsonObject,
						uiHandler);
				break;
			case SharedCommand.STC_GET_ACCOUNT_BY_EMAIL_BACK:
				SecretLogicController.getInstance().findAccountByEmailBack(
						jsonObject, uiHandler);
				break;
			case SharedCommand.STC_GET_PASSWORD_BY_EMAIL_BACK:
				SecretLogicController.getInstance().findPasswordByEmailBack(
						jsonObject, uiHandler);
				break;
			case SharedCommand.STC_GET_VILIDATAKEY_BACK:
				SecretLogicController.getInstance().sendValidationCodeBack(
						jsonObject, uiHandler);
				break;
			case SharedCommand.STC_COMMIT_VILIDATAKEY_BACK:
				SecretLogicController.getInstance().commitValidationCodeBack(
						jsonObject, uiHandler);
				break;
			default:
				break;
			}
		}
	}
}
