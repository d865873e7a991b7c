/*
 * Lets the user enter an email address and, once it passes a local format check, starts password
 * recovery by email through SecretLogicController. onCreate builds cyverelHandler before
 * initComponent runs, so the confirm button's listener can hand the handler to the controller, and
 * the controller's reply comes back on it. The handler closes the waiting dialog that the click
 * opened. On ALERT it only shows a toast; on ALERT_TO_FINISH it also sends the user back to the
 * recovery-way screen. Tapping the background layout hides the soft keyboard.
 */
package com.cyverel.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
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

public class CyveRelFindPasswordEmailActivity extends CyveRelBaseActivity {

	private RelativeLayout findUserNameByEmail;
	private AutoEmailComplete textBindEmail;
	private CyveRelHandler cyverelHandler;
	private RelativeLayout screen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before initComponent wires up the button, because the click
		// passes this object to findPasswordByEmail.
		cyverelHandler = new CyveRelHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is dismissed first, for every msg.what including values the switch
				// ignores, so the waiting dialog opened in onClick always closes when a reply
				// arrives.
				MultiplexingComponent.getInstance().dismissWaitingDialog();
				// msg.obj is cast to String before the switch, so a reply carrying any other
				// object type throws ClassCastException here.
				String content = (String) msg.obj;
				switch (msg.what) {
				case MessageType.ALERT:
					showToast(content);
					break;
				// ALERT_TO_FINISH returns to the recovery-way screen; CLEAR_TOP drops every activity above
				// it, and that screen then finishes itself in onNewIntent.
				case MessageType.ALERT_TO_FINISH:
					showToast(content);
					Intent intent = new Intent();
					intent.setClass(CyveRelFindPasswordEmailActivity.this,
							CyveRelFindPasswordWayActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 返回找回方式页面，并清除其上的activity
					startActivity(intent);
					finish();
					break;
				}
			}

		};

		// The layout, and every view id below, is resolved by resource name through
		// Resource.getResId instead of direct R fields.
		int LayoutID = Resource.getResId(
				"cyverel_activity_find_pwd_email", this, R.layout.class);
		setBaseContentView(LayoutID);

		// 设置标题栏内容
		setTitleBar(true);

		initComponent();

	}

	private void initComponent() {
		findUserNameByEmail = (RelativeLayout) findViewById(Resource.getResId("findUserNameByEmail", this, R.id.class));
		// The email field is found inside the findUserNameByEmail container, not through a search
		// of the whole window.
		textBindEmail = (AutoEmailComplete) findUserNameByEmail
				.findViewById(Resource.getResId("textBindEmail", this, R.id.class));

		Button btnConfirmChange = (Button) findViewById(Resource.getResId("Button_OK", this, R.id.class));
		btnConfirmChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);
				String email = textBindEmail.getText().toString();
				// Empty input gets the empty-email toast; non-empty input must also pass
				// Validation.isEmail before any request goes out.
				if (email != null && !email.equals("")) {
					// 判断Email的合法性，
					boolean isEmail = Validation.isEmail(email);

					if (!isEmail) {
						String message = getString(Resource
								.getResId(
										"cyverel_dialog_pleaseInputEmail",
										CyveRelFindPasswordEmailActivity.this,
										R.string.class));
						showToast(message);
					} else {
						String message = getString(Resource.getResId(
								"cyverel_checking_email",
								CyveRelFindPasswordEmailActivity.this,
								R.string.class));
						// The dialog goes up before the request starts; the handler dismisses it
						// whatever the reply is.
						MultiplexingComponent.getInstance()
								.showWaitingDialog(
										CyveRelFindPasswordEmailActivity.this,
										message);
						// The result is not returned here; it arrives asynchronously as a Message
						// on cyverelHandler.
						SecretLogicController.getInstance()
								.findPasswordByEmail(email, cyverelHandler);
					}

				} else {
					String message = getString(Resource.getResId(
							"cyverel_email_is_empty",
							CyveRelFindPasswordEmailActivity.this,
							R.string.class));
					showToast(message);
				}

			}
		});

		// innerLayout is the tappable background; a tap outside the field closes the keyboard.
		screen = (RelativeLayout) findViewById(Resource.getResId("innerLayout",
				this, R.id.class));
		screen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);
			}
		});
	}

}
