/*
 * Changes the account username. The field is filled in advance with the username of the last user
 * stored in the "user" preferences, and the row's popup image is hidden. A click checks that the
 * name is non-empty and passes Validation.isUsernameValid, then shows a waiting dialog and calls
 * AuthLogicController.ChangeUsername. On ALERT_TO_FINISH the handler shows a toast and opens the
 * user center with the new name under "username". It then finishes this screen and tells the SDK
 * listener through finishChangeUserName.
 */
package com.cyverel.sdk.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

/**
 * ilead修改用户名代码
 */
public class CyveRelChangeUsernameActivity extends CyveRelBaseActivity {

	private RelativeLayout modifyUsername;
	private RelativeLayout screen;
	private ImageView popupImage;
	private EditText textUsername;
	private CyveRelHandler cyverelHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cyverelHandler = new CyveRelHandler(this) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 修改用户名成功
				case MessageType.ALERT_TO_FINISH:
					// context here comes from the CyveRelHandler base, which was built with this
					// activity.
					Toast.makeText(context, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					// The new name is read back from the text field when success arrives. The same
					// value goes to the user center bundle and to the listener.
					String newUserName = textUsername.getText().toString();
					bundle.putString("username", newUserName);
					gotoExistActivity(CyveRelUsercenterActivity.class, bundle);
					finish();
					CyveRelSDK.getInstance().getOnProcessListener().finishChangeUserName(newUserName);
					break;
				default:
					break;
				}
			}
		};

		int LayoutID = Resource.getResId("cyverel_activity_change_username",
				this, R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		initComponent();
	}

	private void initComponent() {

		modifyUsername = (RelativeLayout) findViewById(Resource.getResId(
				"modifyUsername", this, R.id.class));
		textUsername = (EditText) modifyUsername.findViewById(Resource
				.getResId("textUsername", this, R.id.class));
		popupImage = (ImageView) modifyUsername.findViewById(Resource.getResId(
				"cyverel_image_popup", this, R.id.class));
		// GONE hides the popup image and also removes its space from the row.
		popupImage.setVisibility(View.GONE);

		Button btnConfirmChange = (Button) findViewById(Resource.getResId(
				"Button_OK", this, R.id.class));
		btnConfirmChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputSoftBoard(v);
				String username = textUsername.getText().toString();
				// Emptiness is checked before Validation.isUsernameValid, so the validator only
				// receives non-empty text.
				if (username == null || username.equals("")) {
					String noName = CyveRelChangeUsernameActivity.this
							.getString(Resource.getResId(
									"cyverel_dialog_pleaseInputName",
									CyveRelChangeUsernameActivity.this,
									R.string.class));
					showToast(noName);
				} else if (!Validation.isUsernameValid(username)) {
					String message = CyveRelChangeUsernameActivity.this
							.getString(Resource.getResId(
									"cyverel_username_illegal",
									CyveRelChangeUsernameActivity.this,
									R.string.class));
					showToast(message);
				} else {
				String message = CyveRelChangeUsernameActivity.this
						.getString(Resource.getResId(
								"cyverel_changing",
								CyveRelChangeUsernameActivity.this, R.string.class));
					// The dialog stays up until the base onDestroy dismisses it after finish(),
					// which happens only on the ALERT_TO_FINISH path.
					MultiplexingComponent.getInstance().showWaitingDialog(
							CyveRelChangeUsernameActivity.this, message);

					AuthLogicController.getInstance().ChangeUsername(
							username, cyverelHandler);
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

		// This runs at the end of initComponent, after textUsername has been found, so the current
		// name is shown as soon as the screen opens.
		SharedPreferences userPrefs = WholeVariable.activity
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Falls back to "[]", an empty JSON array string, when no users have been saved.
		String userdata = userPrefs.getString("users", "[]");
		User lastUser = JSONOperate.getInstance().getLastUser(userdata);
		String username = lastUser.getUsername();
		textUsername.setText(username);

	}

}
