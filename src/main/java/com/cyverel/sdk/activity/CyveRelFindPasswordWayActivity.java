/*
 * First screen of password recovery. Each of two buttons opens the username screen with findPwdWay
 * set to "BindEmail" or "SetQuestion". When the screen is brought back by an intent carrying
 * FLAG_ACTIVITY_CLEAR_TOP, it finishes itself, which lets the email screen end the whole flow.
 */
package com.cyverel.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

public class CyveRelFindPasswordWayActivity extends CyveRelBaseActivity implements View.OnClickListener{

	private Button Btn_Bind_Email;
	private Button Btn_Set_Question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int LayoutID = Resource.getResId("cyverel_activity_find_pwd_way", this, R.layout.class);
        setBaseContentView(LayoutID);

		// 设置标题栏内容
		setTitleBar(true);

		initComponent();

	}

	private void initComponent() {
		Btn_Bind_Email = (Button) findViewById(Resource.getResId("Btn_Bind_Email", this, R.id.class));
		Btn_Set_Question = (Button) findViewById(Resource.getResId("Btn_Set_Question", this, R.id.class));

		Btn_Bind_Email.setOnClickListener(this);
		Btn_Set_Question.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		
		// Compared by identity with the two buttons, the only views registered with this listener.
		if(v == Btn_Bind_Email){
			bundle.putString("findPwdWay", "BindEmail");
		}else if(v == Btn_Set_Question){
			bundle.putString("findPwdWay", "SetQuestion");
		}
		
		gotoExistActivity(CyveRelFindPasswordPreActivity.class, bundle);
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A bitwise test, so the screen finishes whenever CLEAR_TOP is among the intent's flags,
		// whatever other flags are set.
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0){
			finish();	
		}
	}
	
}
