/*
 * Runs a third-party login from intent extras. onCreate shows a layout, reads id and platform from
 * the extras and passes them, with a handler, to AuthLogicController.TPLogin. When the handler
 * gets a CALLBACK message, it closes this activity and reports the code to the SDK's process
 * listener.
 */
package com.cyverel.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

public class CyveRelTPLoginActivity extends Activity{

    @Override
	protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	int iLayoutId = Resource.getResId("cyverel_activity_cyverel_auto_login", this, R.layout.class);
    	setContentView(iLayoutId);
    	CyveRelHandler cyverelHandler = new CyveRelHandler(this){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
                case MessageType.CALLBACK:
                    // The CALLBACK message must carry an Integer in obj, or the cast throws.
                    int code = (Integer) msg.obj;
                    CyveRelLog.i("CyverelSDK", "TPLogin success~");
                    CyveRelTPLoginActivity.this.finish();
                    CyveRelSDK.getInstance().getOnProcessListener().finishLoginProcess(code);
                    break;	
				}
			}
    		
    	};
    	// getExtras returns null when the intent has no extras, so the launching intent must
    	// supply id and platform.
    	Bundle bundle = getIntent().getExtras();
    	String id = bundle.getString("id");
    	String platform = bundle.getString("platform");
        AuthLogicController.getInstance().TPLogin(id, platform, cyverelHandler);
	}
}
