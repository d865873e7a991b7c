/*
 * Second step of password recovery. It reads the chosen way ("BindEmail" or "SetQuestion") from
 * the launching intent's findPwdWay extra, asks for a username, validates it, and has
 * SecretLogicController check whether that account uses the matching recovery method. The
 * controller replies on cyverelHandler. ALERT shows a toast, ALERT_TO_FINISH shows a toast and
 * closes the screen, and what 10 opens the email or question screen with the username attached.
 * The findPwdWay value is compared against the same two literals when the title is set, when the
 * button is clicked and when the reply arrives, so all three must stay in step with the way
 * screen.
 */
package com.cyverel.sdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

public class CyveRelFindPasswordPreActivity extends CyveRelBaseActivity {

	private CyveRelHandler cyverelHandler;
	private RelativeLayout getUsername;
	private EditText textUsername;
	private String username;
	private ImageView popupImage;
	private String findPwdWay;
	private RelativeLayout screen;
	private TextView textFindPwdWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before initComponent so the Next button can pass it to the controller calls.
		cyverelHandler = new CyveRelHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Assumes the reply's obj is a String or null; any other type fails the cast.
				String content = (String) msg.obj;
				// A fresh Bundle is built for every message but is only filled and used in case
				// 10.
				Bundle bundle = new Bundle();
				switch (msg.what) {
				case MessageType.ALERT:
					showToast(content);
					break;
				case MessageType.ALERT_TO_FINISH:
					showToast(content);
					finish();
					break;
				// For what 10, the username saved at click time is forwarded. If findPwdWay is
				// neither known literal, nothing is opened.
				case 10:
					// username is the field set in onClick, so it holds exactly the value that was
					// sent to the controller.
					bundle.putString("username", username);
					if ("BindEmail".equals(findPwdWay)) {
						gotoExistActivity(CyveRelFindPasswordEmailActivity.class,
								bundle);
					} else if ("SetQuestion".equals(findPwdWay)) {
						gotoExistActivity(
								CyveRelFindPasswordQuestionActivity.class, bundle);
					}

					break;
				}
			}

		};

		int LayoutID = Resource.getResId("cyverel_activity_find_pwd_pre",
				this, R.layout.class);
		setBaseContentView(LayoutID);

		// 设置标题栏内容
		setTitleBar(true);

		initComponent();
	}
	
	private void initComponent() {
		getUsername = (RelativeLayout) findViewById(Resource.getResId(
				"getUsername", this, R.id.class));
		textUsername = (EditText) getUsername.findViewById(Resource.getResId(
				"textUsername", this, R.id.class));
		// Uses the setHint(int) overload, which takes a string resource id rather than text.
		textUsername.setHint(Resource.getResId("cyverel_find_pleaseInputPasser",
				this, R.string.class));
		popupImage = (ImageView) getUsername.findViewById(Resource.getResId(
				"cyverel_image_popup", this, R.id.class));
		// The popup arrow in the shared username row is hidden on this screen.
		popupImage.setVisibility(View.GONE);

		// ================业务================
		textFindPwdWay = (TextView) findViewById(Resource.getResId(
				"textFindPwdWay", this, R.id.class));
		// A missing extra yields null. The literal-first equals calls below then simply match
		// nothing, and the title text keeps its layout default.
		findPwdWay = getIntent().getStringExtra("findPwdWay");
		if ("BindEmail".equals(findPwdWay)) {
			textFindPwdWay.setText(Resource.getResId("cyverel_find_password_email", this, R.string.class)); 
		} else if ("SetQuestion".equals(findPwdWay)) {
			textFindPwdWay.setText(Resource.getResId("cyverel_find_password_question", this, R.string.class)); 
		}
		

		Button btnNext = (Button) findViewById(Resource.getResId("Button_OK",
				this, R.id.class));
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);
				// Stored in a field rather than a local so the handler's case 10 can put it in the
				// bundle.
				username = textUsername.getText().toString();
				if (username != null && !username.equals("")) {
					// Names that fail Validation.isUsernameValid get a toast and never reach the
					// controller.
					if (!Validation.isUsernameValid(username)) {
						String message = getString(Resource.getResId(
								"cyverel_username_illegal",
								CyveRelFindPasswordPreActivity.this, R.string.class));
						showToast(message);
					} else {
						String message = getString(Resource.getResId(
								"cyverel_dialog_checking_account",
								CyveRelFindPasswordPreActivity.this, R.string.class));
						MultiplexingComponent.getInstance().showWaitingDialog(
								CyveRelFindPasswordPreActivity.this, message);
						// Both checks report back to the same cyverelHandler; which one runs
						// depends only on findPwdWay.
						if ("BindEmail".equals(findPwdWay)) {
							SecretLogicController.getInstance().isAccountBindingEmail(username,	cyverelHandler);
						} else if ("SetQuestion".equals(findPwdWay)) {
							SecretLogicController.getInstance().isAccountBindingQuestion(username, cyverelHandler);
						}
					}

				} else {
					String message = getString(Resource.getResId(
							"cyverel_dialog_pleaseInputName",
							CyveRelFindPasswordPreActivity.this, R.string.class));
					showToast(message);
				}

			}
		});

		// Tapping the background hides the soft keyboard.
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
