/*
 * Binds an email address to the account. A button click checks the input first for empty and then
 * for email format, showing a toast on failure. If both checks pass, it shows a waiting dialog and
 * hands the email and cyverelHandler to SecretLogicController.bindingEmail. The handler dismisses
 * the dialog for every message and shows obj as a toast. On ALERT_TO_FINISH it also closes this
 * screen, opens the user center and closes the safety center screen.
 */
package com.cyverel.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cyverel.sdk.component.AutoEmailComplete;
import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

/**
 * ilead绑定邮箱代码
 */
public class CyveRelBindEmailActivity extends CyveRelBaseActivity {

	private RelativeLayout rlBindEmail;
	private RelativeLayout screen;
	private Button btnBindEmail;
	private AutoEmailComplete textBindEmail;
	private CyveRelHandler cyverelHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cyverelHandler = new CyveRelHandler(this) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is dismissed before the switch, so messages that are not handled
				// below still clear the dialog started by the click.
				MultiplexingComponent.getInstance().dismissWaitingDialog();
				// ALERT and ALERT_TO_FINISH expect a String in obj.
				String content = (String) msg.obj;
				switch (msg.what) {
				// 出错
				case MessageType.ALERT:
					showToast(content);
					break;
				// 绑定邮箱成功
				case MessageType.ALERT_TO_FINISH:
					showToast(content);
					finish();
					// With this screen and the safety center screen both finishing, the newly
					// opened user center ends up on top.
					gotoExistActivity(CyveRelUsercenterActivity.class,
							new Bundle());
					// Assumes CyveRelSafetyCenterActivity.self is set; if this screen was opened
					// another way, this throws NullPointerException.
					CyveRelSafetyCenterActivity.self.finish();
					break;
				default:
					break;
				}
			}
		};

		// The layout is added to the base "baseContent" container, and the title bar gets a back
		// button; initComponent must run after this, because its lookups need the inflated views.
		int LayoutID = Resource.getResId("cyverel_activity_bind_email", this,
				R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		initComponent();
	}

	/**
	 * 初始化控件
	 */
	private void initComponent() {

		rlBindEmail = (RelativeLayout) findViewById(Resource.getResId(
				"rlBindEmail", this, R.id.class));
		// The email field is looked up inside the "rlBindEmail" row and not on the whole screen.
		textBindEmail = (AutoEmailComplete) rlBindEmail.findViewById(Resource
				.getResId("textBindEmail", this, R.id.class));

		btnBindEmail = (Button) findViewById(Resource.getResId("btnBindEmail",
				this, R.id.class));
		btnBindEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);
				String email = textBindEmail.getText().toString();
				// Emptiness is checked first, so Validation.isEmail only ever sees non-empty text.
				if (TextUtils.isEmpty(email)) {
					String empty = CyveRelBindEmailActivity.this
							.getString(Resource.getResId(
									"cyverel_email_is_empty",
									CyveRelBindEmailActivity.this, R.string.class));

					showToast(empty);
				} else if (!Validation.isEmail(email)) {
					String invalid = CyveRelBindEmailActivity.this
							.getString(Resource.getResId(
									"cyverel_dialog_pleaseInputEmail",
									CyveRelBindEmailActivity.this, R.string.class));
					showToast(invalid);
				} else {
					String message = CyveRelBindEmailActivity.this
									.getString(Resource.getResId(
											"cyverel_dialog_save_question",
											CyveRelBindEmailActivity.this, R.string.class));
					MultiplexingComponent.getInstance().showWaitingDialog(
							CyveRelBindEmailActivity.this, message);
					SecretLogicController.getInstance().bindingEmail(
							email, cyverelHandler);
				}
			}

		});

		// Tapping the background hides the keyboard.
		screen = (RelativeLayout) findViewById(Resource.getResId(
				"innerLayout", this, R.id.class));
		screen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);
			}
		});

	}


}
