/*
 * Shows the account's protection level and entry points for binding an email and setting security
 * questions. When the intent's "model" extra is "userProtected", initComponent first asks
 * SecretLogicController to log into the safety center and shows a waiting dialog. The handler's
 * ENTERSECRET reply then removes that extra and runs initComponent again, which now reads the
 * email and question flags. Both click handlers go to the target screen directly when neither flag
 * is set, and otherwise go through CyveRelSecurityValActivity with the target named in "model".
 */
package com.cyverel.sdk.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

/**
 * 账号安全中心界面
 *
 *
 */
public class CyveRelSafetyCenterActivity extends CyveRelBaseActivity {

	private TextView safeLevelValue, safeYetBindEmail, safeUnBindEmail, safeSetValQuestion, safeUnSetValQuestion;
	private CyveRelHandler cyveRelHandler;
	private int isBind = 0;
	private int isSet = 0;

	/**
	 * Set to the latest instance in onCreate; the handler's ALERT case finishes whichever instance
	 * this points to, which is not necessarily the one that owns the handler.
	 */
	public static CyveRelBaseActivity self;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cyveRelHandler = new CyveRelHandler(this){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// An alert also closes the waiting dialog opened for the safety-center login and
				// ends the screen.
				case MessageType.ALERT:
					Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
					MultiplexingComponent.getInstance().dismissWaitingDialog();
					self.finish();
					break;
				case MessageType.ENTERSECRET:
					MultiplexingComponent.getInstance().dismissWaitingDialog();
					// 安全中心已登录，按取得的绑定状态重新显示
					getIntent().removeExtra("model");
					initComponent();
					break;
				default:
					break;
				}
			}
		};

		self = this;

		int LayoutID = Resource.getResId("cyverel_activity_safetycenter_main", this, R.layout.class);

		setBaseContentView(LayoutID);

		setTitleBar(true);

		initComponent();
	}

	/**
	 * 初始化控件
	 */
	private void initComponent() {
		// 从账号保护入口进入时先登录安全中心
		String model = getIntent().getStringExtra("model");
		// On the login path isBind and isSet keep their current values (0 on first entry), so the
		// screen first renders at the low level until ENTERSECRET triggers a second pass.
		if("userProtected".equals(model)){
			SecretLogicController.getInstance().loginSafetyCenter(this, cyveRelHandler);

			String message = getString(Resource.getResId("cyverel_tring_to_load", this, R.string.class));
			MultiplexingComponent.getInstance().showWaitingDialog(this, message);
		} else {
			isBind = SecretLogicController.getInstance().getIsBindingEmail();
			isSet = SecretLogicController.getInstance().getIsBindingQuestion();
		}

		safeLevelValue = (TextView) findViewById(Resource.getResId("safeLevelVaule", this, R.id.class));
		safeYetBindEmail = (TextView) findViewById(Resource.getResId("safeYetBindEmail", this, R.id.class));
		safeUnBindEmail = (TextView) findViewById(Resource.getResId("safeUnBindEmail", this, R.id.class));
		safeSetValQuestion = (TextView) findViewById(Resource.getResId("safeSetValQuestion", this, R.id.class));
		safeUnSetValQuestion = (TextView) findViewById(Resource.getResId("safeUnSetValQuestion", this, R.id.class));

		String strLevel;
		int clrLevel;

		// With each flag at 0 or 1, the sum picks the level: email bound (1) and no questions (0)
		// gives 1, the mid level in orange, and both set gives 2, high in green.
		if(isBind + isSet == 0){
			strLevel = getString(Resource.getResId("cyverel_level_low", this, R.string.class));
			clrLevel = Resource.getResId("red", this, R.drawable.class);
		} else if(isBind + isSet == 1){
			strLevel = getString(Resource.getResId("cyverel_level_mid", this, R.string.class));
			clrLevel = Resource.getResId("orange", this, R.drawable.class);
		} else {
			strLevel = getString(Resource.getResId("cyverel_level_high", this, R.string.class));
			clrLevel = Resource.getResId("green", this, R.drawable.class);
		}

		ColorStateList csl = getResources().getColorStateList(clrLevel);
		safeLevelValue.setText(strLevel);
		safeLevelValue.setTextColor(csl);

		String strModify = getString(Resource.getResId("cyverel_modify", this, R.string.class));

		// When a flag is not 1 these views keep the text the layout gave them; only the bound or
		// set state replaces it.
		if(isBind == 1){
			safeUnBindEmail.setText(SecretLogicController.getInstance().getEmail());
			safeYetBindEmail.setText(strModify);
		}
		
		if(isSet == 1){
			String strYetSet = getString(Resource.getResId("cyverel_already_set", this, R.string.class));
			safeUnSetValQuestion.setText(strYetSet);
			safeSetValQuestion.setText(strModify);
		}
		
		//绑定请求
		safeYetBindEmail.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("model", "bindEmail");
				// When both flags are 0 the click opens the bind screen directly with an empty
				// bundle; otherwise CyveRelSecurityValActivity must be passed first, and it reads
				// "model" to pick the screen it opens after verification.
				if(isBind + isSet == 0){
					gotoExistActivity(CyveRelBindEmailActivity.class, new Bundle());
				} else {
					gotoExistActivity(CyveRelSecurityValActivity.class, bundle);
				}
			}
		});
		
		//设置密保问题
		safeSetValQuestion.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("model", "setValQuestion");
				// Same routing as the email button, with "setValQuestion" as the target.
				if(isBind + isSet == 0){
					gotoExistActivity(CyveRelSetValQuestionActivity.class, new Bundle());
				} else {
					gotoExistActivity(CyveRelSecurityValActivity.class, bundle);
				}
			}
		});

	}
}
