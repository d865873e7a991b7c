/*
 * Recovers a username by bound email. The email is checked by Validation.isEmail, a waiting dialog
 * is shown, and SecretLogicController.findAccountByEmail is called with cyverelHandler, which
 * receives the result. On ALERT the handler shows a toast; on ALERT_TO_FINISH it shows a toast and
 * closes the screen. A tip text opens an informational AlertDialog for users with no bound email,
 * and tapping the background hides the keyboard.
 */
package com.cyverel.sdk.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyverel.sdk.component.AutoEmailComplete;
import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

public class CyveRelFindUsernameActivity extends CyveRelBaseActivity {

	private RelativeLayout forgetUsername;
	private AutoEmailComplete textBindEmail;
	private CyveRelHandler cyverelHandler;
	private RelativeLayout screen;
	private TextView textNoBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This handler never dismisses the waiting dialog; ALERT_TO_FINISH shows the result and leaves the
		// screen.
		cyverelHandler = new CyveRelHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// The reply's obj is cast to String; a null obj passes the cast and is handed to
				// showToast as is.
				String content = (String) msg.obj;
				switch (msg.what) {
				case MessageType.ALERT:
					showToast(content);
					break;
				case MessageType.ALERT_TO_FINISH:
					showToast(content);
					// Closing after the toast ends this screen once the lookup reports its final
					// result.
					finish();
					break;
				}
			}

		};

		int LayoutID = Resource.getResId("cyverel_activity_find_username",
				this, R.layout.class);
		setBaseContentView(LayoutID);

		// 设置标题栏内容
		setTitleBar(true);

		initComponent();

	}

	private void initComponent() {
		forgetUsername = (RelativeLayout) findViewById(Resource.getResId(
				"forgetUsername", this, R.id.class));
		// The email field is looked up inside the forgetUsername container rather than across the
		// whole window.
		textBindEmail = (AutoEmailComplete) forgetUsername
				.findViewById(Resource.getResId("textBindEmail", this,
						R.id.class));

		// The tip view's id name matches a string resource name used elsewhere, but here it
		// resolves through R.id.
		textNoBind = (TextView) findViewById(Resource.getResId(
				"cyverel_find_nobind_tip", this, R.id.class));
		textNoBind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new builder and dialog are created on each tap, so repeated taps can stack
				// dialogs.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CyveRelFindUsernameActivity.this);
				builder.setTitle(getResources().getString(
						Resource.getResId("cyverel_tip_title",
								CyveRelFindUsernameActivity.this, R.string.class)));
				builder.setMessage(getResources().getString(
						Resource.getResId("cyverel_find_nobind_toast",
								CyveRelFindUsernameActivity.this, R.string.class)));
				// A null listener still closes the dialog, since AlertDialog buttons dismiss by
				// default.
				builder.setPositiveButton(getResources().getString(
						Resource.getResId("cyverel_dialog_positive",
								CyveRelFindUsernameActivity.this, R.string.class)),
						null);
				builder.create().show();
			}
		});

		Button btnConfirm = (Button) findViewById(Resource.getResId(
				"Button_OK", this, R.id.class));
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);
				String email = textBindEmail.getText().toString();
				// Empty input gets the empty-email toast; a non-empty value must still be a valid
				// email before the lookup runs.
				if (email != null && !email.equals("")) {
					// 判断Email的合法性，
					boolean isEmail = Validation.isEmail(email);

					// An invalid format only shows a toast, and no request is made.
					if (!isEmail) {
						String message = getString(Resource.getResId(
								"cyverel_dialog_pleaseInputEmail",
								CyveRelFindUsernameActivity.this, R.string.class));
						showToast(message);
					} else {
						String message = getString(Resource.getResId(
								"cyverel_checking_email",
								CyveRelFindUsernameActivity.this,
								R.string.class));
						// Shown before the lookup starts; the reply comes back through
						// cyverelHandler.
						MultiplexingComponent.getInstance().showWaitingDialog(
								CyveRelFindUsernameActivity.this, message);
						// The account lookup runs asynchronously; its outcome reaches the user
						// only through the toasts in the handler.
						SecretLogicController.getInstance().findAccountByEmail(
								email, cyverelHandler);
					}

				} else {
					String message = getString(Resource.getResId(
							"cyverel_email_is_empty",
							CyveRelFindUsernameActivity.this, R.string.class));
					showToast(message);
				}

			}
		});

		// innerLayout is the background area; tapping it closes the soft keyboard.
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
