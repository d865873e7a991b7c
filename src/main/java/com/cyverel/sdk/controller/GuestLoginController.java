/*
 * Performs the guest login flow with no screen of its own, using a handler built on the given
 * context. That context must be an Activity, because the handler reads its intent. init stores the
 * handler in a static field, then logs in a stored guest or registers a new one through the auth
 * controller, as the guest activity does but without dialogs or toasts.
 */
package com.cyverel.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.SharedCommand;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

public class GuestLoginController {
	private static	Intent intent;
	private static	Context context;
	private static	CyveRelHandler cyverelHandler;
	public static void init(final Context context){
		cyverelHandler = new CyveRelHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The intent is read again from the activity on each message and kept in the
				// static field.
				intent = ((Activity)context).getIntent();
				switch (msg.what) {
				case MessageType.CALLBACK: {
					int statusCode = (Integer) msg.obj;
					// Only a NO_ERROR status reaches the process listener here.
					if (statusCode==SharedCommand.NO_ERROR) {
						CyveRelSDK.getInstance().getOnProcessListener().finishLoginProcess(statusCode);
					}
					boolean autoLoginEnabled = intent.getBooleanExtra("isAuto", false);
					if (autoLoginEnabled) {// 是自动登陆的时候
						String message = context.getString(Resource.getResId("cyverel_userlogin_success", context, R.string.class));
					}
				}
					break;
				case MessageType.CALLBACK_TO_SAVE_USERS: {

					String message = context.getString(Resource.getResId("cyverel_userlogin_success", context, R.string.class));
					// A completed account login saves users to the server and records that the
					// last login was not a guest.
					AuthLogicController.getInstance().saveUserToServer();
					GuestInfoManager.saveLastIsGuest(context, false);
				}
					break;

				case MessageType.GUEST_LOGIN_BACK: {
					String message = context.getString(Resource.getResId("cyverel_guestlogin_success", context, R.string.class));
					// Records that the last login was a guest.
					GuestInfoManager.saveLastIsGuest(context, true);
				}
					break;
				}
			}
		};
		
		String guestUserName = GuestInfoManager.getGuestUsername(context);
		// A null or empty stored guest name leads to registering a freshly generated name and
		// password.
		if (guestUserName != null && !"".equals(guestUserName)) {
			String password = GuestInfoManager.getGuestPassword(context, guestUserName);
			AuthLogicController.getInstance().setUserData(guestUserName, password, false, false);
			AuthLogicController.getInstance().LoginRequest(cyverelHandler);
			} else {
			String newGuestname = GuestInfoManager.newGuestUsername(context);
			String password = GuestInfoManager.newGuestPassword(context);
			String message = WholeVariable.activity.getString(Resource.getResId("cyverel_requestLogin", WholeVariable.activity, R.string.class));
			AuthLogicController.getInstance().Register(newGuestname, password, cyverelHandler);
		}
	}
}
