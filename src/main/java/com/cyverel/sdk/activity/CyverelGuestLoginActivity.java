/*
 * Runs guest login with no visible UI: on creation it hides itself, builds its handler, then
 * either logs in a stored guest account or registers a new one. Results arrive as handler
 * messages. Depending on type, a message finishes the activity, reports to the SDK's process
 * listener, shows a toast, or records whether the last login was a guest.
 */
package com.cyverel.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.SharedCommand;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

public class CyverelGuestLoginActivity extends Activity {
	private CyveRelHandler cyverelHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setVisible(false);
		// initComponent must run before guestLogin, which hands the handler to the auth
		// controller.
		initComponent();
		guestLogin();
	}

	private void initComponent() {
		cyverelHandler = new CyveRelHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MessageType.DISMISS_WAITINGDIALOG: {
					finish();
				}
					break;
				// A completed account login saves users to the server and marks the last login as
				// not a guest.
				case MessageType.CALLBACK_TO_SAVE_USERS: {
					String message = getString(Resource.getResId("cyverel_userlogin_success", CyverelGuestLoginActivity.this, R.string.class));
					showToast(message);
					AuthLogicController.getInstance().saveUserToServer();
					GuestInfoManager.saveLastIsGuest(CyverelGuestLoginActivity.this, false);
				}
					break;
				// Every CALLBACK status is forwarded to the process listener, but only NO_ERROR
				// finishes this activity.
				case MessageType.CALLBACK:
					int statusCode = (Integer) msg.obj;
					if (statusCode == SharedCommand.NO_ERROR) {
						finish();
					}
					CyveRelSDK.getInstance().getOnProcessListener().finishLoginProcess(statusCode);
					break;
				case MessageType.GUEST_LOGIN_BACK: {
					// finish() only schedules closing, so the toast and the guest flag below still
					// run.
					finish();
					String message = getString(Resource.getResId("cyverel_guestlogin_success", CyverelGuestLoginActivity.this, R.string.class));
					showToast(message);
					GuestInfoManager.saveLastIsGuest(CyverelGuestLoginActivity.this, true);
				}
				}
			}
		};
	}

	private void guestLogin() {
		String guestUserName = GuestInfoManager.getGuestUsername(this);
		// A stored, non-empty guest name logs in with its saved password. A null or empty name
		// registers a freshly generated name and password, and only this branch shows a waiting
		// dialog.
		if (guestUserName != null && !"".equals(guestUserName)) {
			String password = GuestInfoManager.getGuestPassword(this, guestUserName);
			AuthLogicController.getInstance().setUserData(guestUserName, password, false, false);
			AuthLogicController.getInstance().LoginRequest(cyverelHandler);
		} else {
			String newGuestname = GuestInfoManager.newGuestUsername(this);
			String password = GuestInfoManager.newGuestPassword(this);
			String message = WholeVariable.activity.getString(Resource.getResId("cyverel_requestLogin", WholeVariable.activity, R.string.class));
			MultiplexingComponent.getInstance().showWaitingDialog(this, message);
			AuthLogicController.getInstance().Register(newGuestname, password, cyverelHandler);
		}
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
