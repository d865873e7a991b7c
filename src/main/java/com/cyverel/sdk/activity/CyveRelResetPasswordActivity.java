/*
 * Password reset screen that sets a new password for the username held by SecretLogicController.
 * The username is shown read-only. The button checks the two new-password fields, shows a waiting
 * dialog and calls resetPassword with this screen's handler. ALERT messages only show text.
 * ALERT_TO_FINISH shows text and returns to CyveRelFindPasswordWayActivity, removing the screens
 * above it. Entered passwords and the waiting dialog state survive recreation through the saved
 * state bundle.
 */
package com.cyverel.sdk.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.component.OnFocusClearHintListener;
import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

/**
 * 重置密码页
 */
public class CyveRelResetPasswordActivity extends CyveRelBaseActivity {
	/**
	 * Set once in initComponent from SecretLogicController and never edited by the user.
	 */
	private String username;
	/**
	 * Both are overwritten from the fields on every button press, before the checks run.
	 */
	private String password;
	private String repassword;

	private CyveRelHandler cyverelHandler;
	private Button btnReset;
	private EditText etResetUserName;
	private EditText etResetPassword;
	private EditText etResetRePassword;
	private RelativeLayout rlResetUserName;
	private RelativeLayout rlResetPassword;
	private RelativeLayout rlResetRePassword;
	private ImageView popupImage;
	private RelativeLayout screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cyverelHandler = new CyveRelHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The cast runs before the switch, so every message this handler receives must
				// carry a String or null in obj, including types it ignores.
				String content = (String) msg.obj;
				switch (msg.what) {
				case MessageType.ALERT:
					showToast(content);
					break;
				case MessageType.ALERT_TO_FINISH:
					showToast(content);
					Intent intent = new Intent();
					intent.setClass(CyveRelResetPasswordActivity.this, CyveRelFindPasswordWayActivity.class);
					// CLEAR_TOP removes the activities above an existing
					// CyveRelFindPasswordWayActivity in the task instead of stacking another copy
					// on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// This screen is finished as well, in case it is not part of the stack that
					// CLEAR_TOP clears.
					finish();
					break;
				}
			}
		};
		

		int LayoutID = Resource.getResId("cyverel_activity_reset_password", this, R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		initComponent();
	}

	private void initComponent() {
		rlResetUserName = (RelativeLayout) findViewById(Resource.getResId("rlResetUserName", this, R.id.class));
		etResetUserName = (EditText) rlResetUserName.findViewById(Resource.getResId("textUsername", this, R.id.class));
		popupImage = (ImageView) rlResetUserName.findViewById(Resource.getResId("cyverel_image_popup", this, R.id.class));
		popupImage.setVisibility(View.GONE);
		username = SecretLogicController.getInstance().getFindUsername();
		etResetUserName.setText(username);
		// Disabled so the reset always targets the username taken from SecretLogicController.
		etResetUserName.setEnabled(false);
		
		rlResetPassword = (RelativeLayout) findViewById(Resource.getResId("rlResetPassword", this, R.id.class));
		// Both password rows reuse the textPassword id, so each lookup is scoped to its own row
		// layout.
		etResetPassword = (EditText) rlResetPassword.findViewById(Resource.getResId("textPassword", this, R.id.class));
		String passwordHint = getString(Resource.getResId("cyverel_pleaseInputNewPassword", this, R.string.class));
		etResetPassword.setHint(passwordHint);
		
		rlResetRePassword = (RelativeLayout) findViewById(Resource.getResId("rlResetRePassword", this, R.id.class));
		etResetRePassword = (EditText) rlResetRePassword.findViewById(Resource.getResId("textPassword", this, R.id.class));
		String repasswordHint = getString(Resource.getResId("cyverel_pleaseInputCheckPassword", this, R.string.class));
		etResetRePassword.setHint(repasswordHint);

		etResetPassword.setTypeface(Typeface.DEFAULT);
		etResetRePassword.setTypeface(Typeface.DEFAULT);

		btnReset = (Button) findViewById(Resource.getResId("btnReset", this, R.id.class));

		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);
				password = etResetPassword.getText().toString();
				repassword = etResetRePassword.getText().toString();
				// Each failure shows a toast and returns, in this order: empty new password, empty
				// confirmation, mismatch, password rule. For example, "abc123" and "abc124" stop
				// at the mismatch, and the password rule is never checked.
				if(TextUtils.isEmpty(password)) {
					String text = getString(Resource.getResId("cyverel_dialog_pleaseInputNewPwd", CyveRelResetPasswordActivity.this, R.string.class));
					showToast(text);
					return;
				} else if (TextUtils.isEmpty(repassword)) {
					String text = getString(Resource.getResId("cyverel_dialog_pleaseInputCheckPwd", CyveRelResetPasswordActivity.this, R.string.class));
					showToast(text);
					return;
				} else if (!password.equals(repassword)) {
					String text = getString(Resource.getResId("cyverel_different_password", CyveRelResetPasswordActivity.this, R.string.class));
					showToast(text);
					return;
				} else if (!Validation.isPasswordValid(password)) {
					String text = getString(Resource.getResId("cyverel_password_illegal_length", CyveRelResetPasswordActivity.this, R.string.class));
					showToast(text);
					return;
				}
				String resetting = getString(Resource.getResId("cyverel_reseting", WholeVariable.activity, R.string.class));
				MultiplexingComponent.getInstance().showWaitingDialog(CyveRelResetPasswordActivity.this, resetting);
				// repassword is sent; the equality check above guarantees it matches password.
				SecretLogicController.getInstance().resetPassword(repassword, cyverelHandler);
			}
		});
		
		screen = (RelativeLayout) findViewById(Resource.getResId("innerLayout", this, R.id.class));
		screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);
			}
		});
		
		OnFocusClearHintListener onFocusClearHintListener = new OnFocusClearHintListener();
		etResetPassword.setOnFocusChangeListener(onFocusClearHintListener);
		etResetRePassword.setOnFocusChangeListener(onFocusClearHintListener);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The username is not restored here because initComponent already refilled it from
		// SecretLogicController during onCreate.
		if(savedInstanceState.getBoolean("isWaitingShowing")){
			MultiplexingComponent.getInstance().showWaitingDialog(this,savedInstanceState.getString("WaitingDialog"));
		}
		// The keys must match those written in onSaveInstanceState.
		etResetPassword.setText(savedInstanceState.getString("etResetPassword"));
		etResetRePassword.setText(savedInstanceState.getString("etResetRePassword"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("etResetPassword", etResetPassword.getText().toString());
		outState.putString("etResetRePassword", etResetRePassword.getText().toString());
		//保存waiting状态
		Boolean isShowing=MultiplexingComponent.getInstance().isWaitingDialogShowing();
		// The dialog message is saved only when the dialog is showing. onRestoreInstanceState
		// reads it only when the flag is true.
		if(isShowing){
			outState.putBoolean("isWaitingShowing", true);
			outState.putString("WaitingDialog", MultiplexingComponent.getInstance().getWaitingDialogMessage());
		}else{
			outState.putBoolean("isWaitingShowing", false);
		}	
	}


}
