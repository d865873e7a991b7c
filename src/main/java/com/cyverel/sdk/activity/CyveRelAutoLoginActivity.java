/*
 * Logs the most recently stored user back in without showing a form. It reads the saved user list
 * from the "user" preferences, copies that user's session key, password and username into the
 * shared AuthLogicController, starts AutoLogin and shows a waiting dialog. The result comes back
 * through the anonymous handler. ALERT_TO_LOGIN sends the user to the login screen. CALLBACK shows
 * a success toast, closes this screen and passes the result code to the SDK's process listener.
 */
package com.cyverel.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

/**
 * ilead自动登陆代码
 */
public class CyveRelAutoLoginActivity extends CyveRelBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the layout that super.onCreate already set with this screen's own layout.
		setContentView(Resource.getResId("cyverel_activity_cyverel_auto_login",
				this, R.layout.class));

		CyveRelHandler cyverelHandler = new CyveRelHandler(this) {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 登录失败，转到登录界面
				case MessageType.ALERT_TO_LOGIN:
					// The toast is shown only when arg1 is 0, and only then is obj read as a
					// String; any other arg1 goes straight to the login screen with no message.
					if (msg.arg1 == 0) {
						Toast.makeText(getApplicationContext(),
								(String) msg.obj, Toast.LENGTH_SHORT).show();

					}
					Intent intent = new Intent(CyveRelAutoLoginActivity.this,
							CyveRelLoginActivity.class);
					startActivity(intent);
					// Finishing here keeps this screen off the back stack, so pressing back on the
					// login screen does not return to it.
					finish();
					break;
				// 登录成功
				case MessageType.CALLBACK:
					// For CALLBACK, obj must hold an Integer result code; any other type throws
					// ClassCastException here.
					int ret = (Integer) msg.obj;
					String displayMsg = CyveRelAutoLoginActivity.this
							.getString(Resource.getResId(
									"cyverel_userlogin_success",
									CyveRelAutoLoginActivity.this, R.string.class));
					showToast(displayMsg);
					finish();
					// The listener is told the result only after finish() has been requested, so
					// the screen is already closing when the host app reacts.
					CyveRelSDK.getInstance().getOnProcessListener()
							.finishLoginProcess(ret);
					break;
				default:
					break;
				}
			}

		};

		SharedPreferences userPrefs = WholeVariable.activity
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		// When nothing has been saved under "users", this falls back to the string "[]", an empty
		// JSON array.
		String userdata = userPrefs.getString("users", "[]");
		User lastUser = JSONOperate.getInstance().getLastUser(userdata);

		// The stored credentials are copied into the controller before AutoLogin is called on the
		// next lines.
		AuthLogicController.getInstance().setSessionkey(
				lastUser.getSessionkey());
		AuthLogicController.getInstance()
				.setPassword(lastUser.getPassword());
		AuthLogicController.getInstance().setUsername(lastUser.getUsername());

		AuthLogicController.getInstance().AutoLogin(CyveRelAutoLoginActivity.this, cyverelHandler);
		String requestLogin = WholeVariable.activity.getString(Resource
				.getResId("cyverel_requestLogin", WholeVariable.activity, R.string.class));
		// The dialog is not dismissed in this class; the base class dismisses it in onDestroy once
		// finish() has run.
		MultiplexingComponent.getInstance().showWaitingDialog(
				CyveRelAutoLoginActivity.this, requestLogin);
	}

}
