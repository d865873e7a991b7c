/*
 * Screen that signs in with the guest account stored on this device as soon as it opens. onCreate
 * loads the layout, builds a handler, passes the saved guest username and password to
 * AuthLogicController, starts the login request, and then shows a waiting dialog. The handler
 * handles two outcomes. ALERT_TO_LOGIN sends the user to CyveRelLoginActivity. CALLBACK reports
 * the login result code to the SDK's process listener.
 */
package com.cyverel.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

/**
 * 游客自动登录页
 */
public class CyveRelGuestAutoLoginActivity extends CyveRelBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置布局
		int layout = Resource.getResId("cyverel_activity_cyverel_auto_login", this, R.layout.class);
		setContentView(layout);
		
		CyveRelHandler cyverelHandler = new CyveRelHandler(this) {
        	@Override
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		switch (msg.what) {
				case MessageType.ALERT_TO_LOGIN: {
						// An arg1 of 0 means msg.obj holds a String to show first. Any other arg1
						// goes straight to the login screen with no toast.
						if (msg.arg1 == 0) {
	    					String info = (String) msg.obj;
	    					Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
	        			}
						//跳转到登陆页面
						Intent intent = new Intent(CyveRelGuestAutoLoginActivity.this, CyveRelLoginActivity.class);
						startActivity(intent);
						// Finishing removes this screen, so Back from the login screen does not
						// return here and retry the guest login.
						finish();
					break;
					}
				//游客登陆成功
				case MessageType.CALLBACK: {
						// msg.obj must be an Integer for this message type, or the cast throws.
						int resultCode = (Integer) msg.obj;
						String successmsg = getString(Resource.getResId("cyverel_guestlogin_success", CyveRelGuestAutoLoginActivity.this, R.string.class));
						showToast(successmsg);
						// The screen is finished before the listener is told, so the SDK's next
						// step does not find this screen still open.
						finish();
						CyveRelSDK.getInstance().getOnProcessListener().finishLoginProcess(resultCode);
						CyveRelLog.i("CyverelSDK", "guest auto login success");
					break;
					}
        		}
        	}
    	};
		
    	//使用游客帐号登陆，密码取本机保存的游客密码
		String username = GuestInfoManager.getGuestUsername(this);
		// The password is looked up under the guest username just read, so both come from the same
		// stored guest entry.
		String password = GuestInfoManager.getGuestPassword(this, username);
		AuthLogicController.getInstance().setUserData(username, password, false, false);
		AuthLogicController.getInstance().LoginRequest(cyverelHandler);
		
		String logining = WholeVariable.activity.getString(Resource.getResId("cyverel_validating", WholeVariable.activity, R.string.class));
		MultiplexingComponent.getInstance().showWaitingDialog(this, logining);
	}
}
