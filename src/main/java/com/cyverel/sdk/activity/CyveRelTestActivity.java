/*
 * Sample screen that sets up the SDK and offers two buttons: one opens the user center and the
 * other resets the account. onCreate sets the service area and client language and then calls init
 * with a listener that logs each callback. After a successful login, the listener also shows the
 * binding tip.
 */
package com.cyverel.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.cyverel.sdk.define.ServiceArea;
import com.cyverel.sdk.define.SharedCommand;
import com.cyverel.sdk.listener.OnProcessListener;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.ClientLanguage;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.tsdk.R;

public class CyveRelTestActivity extends Activity
{
	private Button play;
	private Button reset; 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cyverel_activity_test);

		CyveRelSDK.getInstance().SetServiceArea(ServiceArea.ArabService);
		CyveRelSDK.getInstance().SetClientLanguage(ClientLanguage.ar_Language);
		// init gets this activity, the app id 71, an app key and the listener whose methods
		// receive the SDK's results.
		CyveRelSDK.getInstance().init(this, 71, "YOUR_APP_KEY", new OnProcessListener(){

			@Override
			public void onComplete(int cyveRelFlag)
			{
				
				// Only flags 0 and 1 are logged; any other value passes without output.
				if(cyveRelFlag == 0){
					CyveRelLog.i("CyverelSDK", "初始化正确");
				}else if(cyveRelFlag == 1){
					CyveRelLog.i("CyverelSDK", "初始化错误");
				}
				
			}

			@Override
			public void finishLogoutProcess(int code)
			{
				CyveRelLog.i("CyverelSDK", "登出");
				
			}


			@Override
			public void finishLoginProcess(int code)
			{
				// Any code other than NO_ERROR and PASSWORD_ERROR falls to the unknown-error log.
				if(code == SharedCommand.NO_ERROR){
					CyveRelLog.i("CyverelSDK", "登陆成功" + CyveRelSDK.getInstance().getUsername());
					// The binding tip is shown only after a successful login, with this activity
					// as its host.
					CyveRelSDK.getInstance().showBindingTip(CyveRelTestActivity.this);
				}else if(code == SharedCommand.PASSWORD_ERROR){
					CyveRelLog.i("CyverelSDK", "密码错误");
				}else{
					CyveRelLog.i("CyverelSDK", "未知错误");
				}
			}

			@Override
			public void finishGuestBind()
			{
				CyveRelLog.i("CyverelSDK", "游客绑定了");
			}

			@Override
			public void finishChangeUserName(String newUserName)
			{
				CyveRelLog.i("CyverelSDK", "修改用户名,新用户名为:" + newUserName);
			}

			@Override
			public void CloseViewCallBack()
			{
				CyveRelLog.i("CyverelSDK", "关闭sdk界面");
			} 
		});
		
		CyveRelSDK.getInstance().setIsOpenLoginActivityWhenLogout(false);
		CyveRelSDK.getInstance().setIsShowLog(true);

		
		play = (Button)findViewById(R.id.play);
		play.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				CyveRelSDK.getInstance().openUserCenter(CyveRelTestActivity.this);				
			}
			
		});
		reset = (Button)findViewById(R.id.reset);
		reset.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				CyveRelSDK.getInstance().resetAccount(CyveRelTestActivity.this);				
			}
			
		});
	}

}
