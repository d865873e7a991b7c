/*
 * Reads an HTTP response body line by line on its own thread and treats each line as one JSON
 * object. Each object's "cmd" and "action" integers pick which AuthLogicController callback
 * receives the object along with the handler; pairs that are not listed are ignored. RequestThread
 * creates and starts this thread once its GET returns. If a line fails to parse or reading fails,
 * the remaining lines are skipped and the handler gets a DISMISS_WAITINGDIALOG message followed by
 * an ALERT.
 */
package com.cyverel.sdk.thread;

import android.os.Message;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.controller.AuthLogicController;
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

public class ReadThread extends Thread {
	private InputStream inputStream;
	private CyveRelHandler cyverelHandler;

	/**
	 * The stream is owned from here on: run() closes it through the reader whether parsing
	 * succeeds or fails.
	 */
	public ReadThread(InputStream inputStream, CyveRelHandler cyverelHandler) {
		this.inputStream = inputStream;
		this.cyverelHandler = cyverelHandler;
	}

	// 重写run方法
	@Override
	public void run() {
		super.run();
		// BufferedReader缓冲读取
		BufferedReader br = new BufferedReader(new InputStreamReader(
				inputStream));
		String line = null;
		try {
			// Loops until readLine returns null at end of stream; an empty body therefore
			// dispatches nothing and sends no message.
			while (true) {
				line = br.readLine();
				if (line == null) {
					break;
				}
				CyveRelLog.i("CyverelSDK", "---------ret=" + line);
				// 判断以"\uFEFF"开头时，去掉该符号
				if (line.startsWith("\uFEFF")) {
					line = line.substring(1);
				}
				// 解析JSON数据
				parseJson(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The first exception stops the whole loop, so lines after a bad one are never parsed;
			// the dismiss is queued before the alert on the same handler, so the dialog closes
			// first.
			Message message = new Message();
			message.what = MessageType.DISMISS_WAITINGDIALOG;
			cyverelHandler.sendMessage(message);
			message = new Message();
			message.what = MessageType.ALERT;
			message.obj = WholeVariable.activity.getString(Resource.getResId(
					"cyverel_dialgo_unknownError", WholeVariable.activity,
					R.string.class));
			cyverelHandler.sendMessage(message);
			CyveRelLog.i("CyverelSDK", "JSONException");
		} finally {
			try {
				// Closing the reader also closes the underlying response stream; a failure on
				// close is ignored because nothing more is read.
				br.close();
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
		// A line that is not JSON, or that lacks "cmd" or "action", throws JSONException, which
		// reaches the catch in run() and triggers the unknown-error alert.
		JSONObject jsonObject = new JSONObject(jsonStr);
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		int cmd = jsonObject.getInt("cmd");
		int action = jsonObject.getInt("action");
		// 识别请求的命令码
		if (cmd == SharedCommand.CMD_GAME_ACCOUNT_AUTH) {
			// Within each command, the action selects the callback; an action that is not listed
			// falls to default and the line is dropped without any message.
			switch (action) {
			case SharedCommand.STC_USER_REGISTER_BACK:
				AuthLogicController.getInstance().RegisterBack(jsonObject,
						cyverelHandler);
				break;
			case SharedCommand.STC_USER_CHANGE_PASSWORD_BACK:
				AuthLogicController.getInstance().ChangePasswordBack(
						jsonObject, cyverelHandler);
				break;
			case SharedCommand.STC_USER_CHANGE_USERNAME_BACK:
				AuthLogicController.getInstance().ChangeUsernameBack(
						jsonObject, cyverelHandler);
				break;
			case SharedCommand.STC_USER_GET_USERINFO_BACK:
				AuthLogicController.getInstance().GetUserInfoBack(jsonObject,
						cyverelHandler);
				break;
			case SharedCommand.STC_USER_CHANGE_USERNAMEPASSWORD_BACK:
				AuthLogicController.getInstance().ChangeUsernamePasswordBack(
						jsonObject, cyverelHandler);
				break;
			default:
				break;
			}
		} else if (cmd == SharedCommand.CMD_GAME_LOGIN_AUTH) {
			switch (action) {
			case SharedCommand.STC_USER_LOGIN_CHALLENGE_BACK:
				AuthLogicController.getInstance().LoginRequestBack(jsonObject,
						cyverelHandler);
				break;
			case SharedCommand.STC_USER_LOGIN_PROOF_BACK:
				AuthLogicController.getInstance().LoginBack(jsonObject,
						cyverelHandler);
				break;
			case SharedCommand.STC_USER_AUTO_LOGIN_PROOF_BACK:
				AuthLogicController.getInstance().AutoLoginBack(jsonObject,
						cyverelHandler);
				break;
			case SharedCommand.STC_USER_LOGOUT_BACK:
				AuthLogicController.getInstance().LogoutBack(jsonObject,
						cyverelHandler);
				break;
			default:
				break;
			}
		} else if (cmd == SharedCommand.CMD_GAME_MOBILE_IDENTIFI) {
			switch (action) {
			case SharedCommand.STC_MOBILE_SAVE_IDENTIFI_BACK:
				AuthLogicController.getInstance().saveUserToServerBack(
						jsonObject, cyverelHandler);
				break;
			case SharedCommand.STC_MOBILE_GET_IDENTIFIS_BACK:
				AuthLogicController.getInstance().ObtainUsersListBack(
						jsonObject, cyverelHandler);
				break;
			default:
				break;
			}
		} else if (cmd == SharedCommand.CMD_FIRST_OPEN_APP) {
			switch (action) {
			case SharedCommand.STC_SAVE_FIRST_OPEN_APP_BACK:
				AuthLogicController.getInstance().saveFirstOpenAppBack(
						jsonObject, cyverelHandler);
				break;
			default:
				break;
			}
		}
	}
}
