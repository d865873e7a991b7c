/*
 * Changes the account password with three fields: old, new and confirm. Each field sits in its own
 * row under the same inner id "textPassword". A click runs the input checks in a fixed order, and
 * if all pass it shows a waiting dialog and calls AuthLogicController.ChangePassword with
 * cyverelHandler. The handler acts only on ALERT_TO_FINISH: it shows a toast, opens the user
 * center and finishes this screen. The field text and the waiting dialog's state are saved and
 * restored when the screen is recreated.
 */
package com.cyverel.sdk.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.component.OnFocusClearHintListener;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

/**
 * ilead修改密码代码
 */
public class CyveRelChangePwdActivity extends CyveRelBaseActivity {
	// 自定义控件
	private RelativeLayout modifyPwdold, modifyPwdnew, modifyPwdCheck;
	private RelativeLayout screen;
	private Button btnOK;
	private EditText textOldPwd, textNewPwd, textRePwd;
	private CyveRelHandler cyverelHandler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only ALERT_TO_FINISH is handled here, and any other message type does nothing in this
		// class. The waiting dialog is cleared by the base onDestroy after finish() and not by
		// this handler.
		cyverelHandler = new CyveRelHandler(this) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 修改密码成功
				case MessageType.ALERT_TO_FINISH:
					// The toast uses the application context of WholeVariable.activity, not this
					// activity.
					Toast.makeText(WholeVariable.activity.getApplicationContext(),
							(String) msg.obj, Toast.LENGTH_SHORT).show();
					gotoExistActivity(CyveRelUsercenterActivity.class,
							new Bundle());
					finish();
					break;
				default:
					break;
				}
			}
		};

		int LayoutID = Resource.getResId("cyverel_activity_change_password",
				this, R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		initComponent();
	}

	private void initComponent() {
		// 自定义控件赋值
		modifyPwdold = (RelativeLayout) findViewById(Resource.getResId(
				"modifyPwdold", this, R.id.class));
		modifyPwdnew = (RelativeLayout) findViewById(Resource.getResId(
				"modifyPwdnew", this, R.id.class));
		modifyPwdCheck = (RelativeLayout) findViewById(Resource.getResId(
				"modifyPwdCheck", this, R.id.class));
		// All three rows contain a view with the id "textPassword", so each field is looked up
		// inside its own row; a lookup on the whole screen would return the same first match three
		// times.
		textOldPwd = (EditText) modifyPwdold.findViewById(Resource.getResId(
				"textPassword", this, R.id.class));
		textNewPwd = (EditText) modifyPwdnew.findViewById(Resource.getResId(
				"textPassword", this, R.id.class));
		textRePwd = (EditText) modifyPwdCheck.findViewById(Resource.getResId(
				"textPassword", this, R.id.class));

		// 设置密码输入框
		textOldPwd.setTypeface(Typeface.DEFAULT);
		textNewPwd.setTypeface(Typeface.DEFAULT);
		textRePwd.setTypeface(Typeface.DEFAULT);

		// A single listener instance is shared by all three fields.
		OnFocusClearHintListener onFocusClearHintListener = new OnFocusClearHintListener();
		textOldPwd.setOnFocusChangeListener(onFocusClearHintListener);
		textNewPwd.setOnFocusChangeListener(onFocusClearHintListener);
		textRePwd.setOnFocusChangeListener(onFocusClearHintListener);

		// 设置提示语
		textOldPwd.setHint(getString(Resource.getResId(
				"cyverel_pleaseInputOldPassword", this, R.string.class)));
		textNewPwd.setHint(getString(Resource.getResId(
				"cyverel_pleaseInputNewPassword", this, R.string.class)));
		textRePwd.setHint(getString(Resource.getResId(
				"cyverel_pleaseInputCheckPassword", this, R.string.class)));

		btnOK = (Button) findViewById(Resource.getResId("Button_OK", this,
				R.id.class));
		btnOK.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				hideInputSoftBoard(v);
				String oldPwd = textOldPwd.getText().toString();
				String newPwd = textNewPwd.getText().toString();
				String rePwd = textRePwd.getText().toString();

				// Checks run in order and stop at the first failure: old, new and confirm must
				// each be non-empty, confirm must equal new, new must differ from old, and then
				// Validation.isPasswordValid must accept new. For example, old "abc123" with new
				// and confirm both "abc123" passes the match check but fails at the same-as-old
				// check.
				if (oldPwd == null || oldPwd.equals("")) {
					String message = CyveRelChangePwdActivity.this
							.getString(Resource.getResId(
									"cyverel_dialog_pleaseInputOldPwd",
									CyveRelChangePwdActivity.this,
									R.string.class));
					showToast(message);
				} else if (newPwd == null || newPwd.equals("")) {
					String message = CyveRelChangePwdActivity.this
							.getString(Resource.getResId(
									"cyverel_dialog_pleaseInputNewPwd",
									CyveRelChangePwdActivity.this,
									R.string.class));
					showToast(message);
				} else if (rePwd == null || rePwd.equals("")) {
					String message = CyveRelChangePwdActivity.this
							.getString(Resource.getResId(
									"cyverel_dialog_pleaseInputCheckPwd",
									CyveRelChangePwdActivity.this,
									R.string.class));
					showToast(message);
				} else if (!newPwd.equals(rePwd)) {
					String message = CyveRelChangePwdActivity.this
							.getString(Resource.getResId("cyverel_different_password",
									CyveRelChangePwdActivity.this,
									R.string.class));
					showToast(message);
				} else if (oldPwd.equals(newPwd)) {
					String message = CyveRelChangePwdActivity.this
							.getString(Resource.getResId(
									"cyverel_same_to_new_old_pwd",
									CyveRelChangePwdActivity.this,
									R.string.class));
					showToast(message);
				} else if (!Validation.isPasswordValid(newPwd)) {
					String message = CyveRelChangePwdActivity.this
							.getString(Resource.getResId("cyverel_password_illegal_length",
									CyveRelChangePwdActivity.this, R.string.class));

					showToast(message);
				} else {
					String message = CyveRelChangePwdActivity.this
									.getString(Resource.getResId("cyverel_changing",
											CyveRelChangePwdActivity.this, R.string.class));
					MultiplexingComponent.getInstance().showWaitingDialog(
							CyveRelChangePwdActivity.this, message);

					// The outcome of the request is delivered to cyverelHandler.
					AuthLogicController.getInstance().ChangePassword(
							oldPwd, newPwd, cyverelHandler);
				}
			}
		});

		// 设置隐藏键盘
		screen = (RelativeLayout) findViewById(Resource.getResId(
				"innerLayout", this, R.id.class));
		screen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);
			}
		});

	}

	/**
	 * 恢复activity
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A dialog that was showing at save time is shown again with the same saved text, then the
		// three fields are refilled. Android calls this method only with a non-null saved state,
		// and only after onCreate, so the fields already exist here.
		if (savedInstanceState.getBoolean("isWaitingShowing")) {
			MultiplexingComponent.getInstance().showWaitingDialog(this,
					savedInstanceState.getString("WaitingDialog"));
		}
		textOldPwd.setText(savedInstanceState.getString("textOldPwd"));
		textNewPwd.setText(savedInstanceState.getString("textNewPwd"));
		textRePwd.setText(savedInstanceState.getString("textRePwd"));
	}

	/**
	 * 保存activity状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("textOldPwd", textOldPwd.getText().toString());
		outState.putString("textNewPwd", textNewPwd.getText().toString());
		outState.putString("textRePwd", textRePwd.getText().toString());

		// Dialog state is read from the shared MultiplexingComponent. Recreating the screen runs
		// the base onDestroy, which dismisses the dialog, so the flag and the message are kept
		// here so that onRestoreInstanceState can show it again.
		Boolean isShowing = MultiplexingComponent.getInstance()
				.isWaitingDialogShowing();
		if (isShowing) {
			outState.putBoolean("isWaitingShowing", true);
			outState.putString("WaitingDialog", MultiplexingComponent
					.getInstance().getWaitingDialogMessage());
		} else {
			outState.putBoolean("isWaitingShowing", false);
		}
	}
}
