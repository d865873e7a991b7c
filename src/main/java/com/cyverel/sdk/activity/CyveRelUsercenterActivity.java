/*
 * Shows the signed-in account's user center screen. It picks a portrait or landscape layout, fills
 * in the account name, and wires buttons for logout, password change, username change and the
 * safety center. Logout and safety-center requests go to controller singletons along with this
 * activity's handler, and their results come back as handler messages that close or switch
 * screens. The waiting dialog a button opens is the shared one held by MultiplexingComponent. The
 * shown name comes from the last stored user unless an intent extra overrides it, both at creation
 * and when a new intent arrives.
 */
package com.cyverel.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.controller.SecretLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Screen;
import com.cyverel.tsdk.R;

public class CyveRelUsercenterActivity extends CyveRelBaseActivity {
	private TextView btnLoginOut;
	private RelativeLayout userChangePwd;
	private RelativeLayout userChangeName;
	private RelativeLayout userProtected;
	private TextView textUserName;
	private CyveRelHandler cyveRelHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is built first because the safety-center request below is passed this
		// handler.
		cyveRelHandler = new CyveRelHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MessageType.LOGOUT:
					String logout_message = (String) msg.obj;
					Toast.makeText(WholeVariable.activity.getApplicationContext(), logout_message, Toast.LENGTH_SHORT).show();
					// A flag read from the auth controller decides whether logout returns to the
					// login screen. In both branches this screen finishes, and the SDK's process
					// listener is then told the logout finished with code 0.
					if (AuthLogicController.getInstance().getIsLogoutPushLoginView()) {
						Intent intent = new Intent(CyveRelUsercenterActivity.this, CyveRelLoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						finish();
					}
					CyveRelSDK.getInstance().getOnProcessListener().finishLogoutProcess(0);
					break;
				// The safety-center reply closes the waiting dialog that a button may have opened,
				// then moves to the safety center.
				case MessageType.ENTERSECRET: MultiplexingComponent.getInstance().dismissWaitingDialog();gotoExistActivity(CyveRelSafetyCenterActivity.class, new Bundle());break;
				}

			}
		};
		// An intent extra "model" equal to "userProtected" starts the safety-center login at once,
		// with no button tap, even before any layout is set.
		String model = getIntent().getStringExtra("model");
		if ("userProtected".equals(model)) {
			SecretLogicController.getInstance().loginSafetyCenter(this, cyveRelHandler);
		}
		// Both layout ids are resolved by name. Portrait uses the first, and any other orientation
		// falls to the landscape layout.
		int PortLayoutID = Resource.getResId("cyverel_activity_usercenter", this, R.layout.class);
		int LandLayoutID = Resource.getResId("cyverel_activity_usercenter_land", this, R.layout.class);
		if (Screen.getScreenOrient(this) == Configuration.ORIENTATION_PORTRAIT) {
			setBaseContentView(PortLayoutID);
		} else {
			setBaseContentView(LandLayoutID);
		}
		setTitleBar(false);
		// This must run after setBaseContentView, because it looks up views in the layout just
		// set.
		initComponent();
	}

	private void initComponent() {
		btnLoginOut = (TextView) findViewById(Resource.getResId("btnLoginOut", this, R.id.class));
		btnLoginOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared waiting dialog goes up before logout is sent. It cannot be cancelled,
				// so the screen stays blocked until a handler message arrives.
				String message = WholeVariable.activity.getString(Resource.getResId("cyverel_logouting", CyveRelUsercenterActivity.this, R.string.class));
				MultiplexingComponent.getInstance().showWaitingDialog(CyveRelUsercenterActivity.this, message);
				AuthLogicController.getInstance().Logout(cyveRelHandler);
			}
		});
		userChangePwd = (RelativeLayout) findViewById(Resource.getResId("userChangePwd", this, R.id.class));
		userChangeName = (RelativeLayout) findViewById(Resource.getResId("userChangeName", this, R.id.class));
		userProtected = (RelativeLayout) findViewById(Resource.getResId("userProtected", this, R.id.class));
		userChangePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoExistActivity(CyveRelChangePwdActivity.class, new Bundle());
			}
		});
		userChangeName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoExistActivity(CyveRelChangeUsernameActivity.class, new Bundle());
			}
		});
		userProtected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the same request as the "userProtected" intent path, but with a waiting
				// dialog that the ENTERSECRET branch closes.
				SecretLogicController.getInstance().loginSafetyCenter(CyveRelUsercenterActivity.this, cyveRelHandler);
				String message = getString(Resource.getResId("cyverel_tring_to_load", CyveRelUsercenterActivity.this, R.string.class));
				MultiplexingComponent.getInstance().showWaitingDialog(CyveRelUsercenterActivity.this, message);
			}
		});
		textUserName = (TextView) findViewById(Resource.getResId("textAccount", this, R.id.class));
		// Stored users are a JSON string under key "users" in the private "user" preferences,
		// defaulting to "[]". The last user's name is shown unless the intent carries a non-empty
		// "username", which takes precedence.
		String userJson = WholeVariable.activity.getSharedPreferences("user", Activity.MODE_PRIVATE)
						.getString("users", "[]");
		User lastUser = JSONOperate.getInstance().getLastUser(userJson);
		String username = lastUser.getUsername();
		if (!TextUtils.isEmpty(getIntent().getStringExtra("username")))
			username = getIntent().getStringExtra("username");
		textUserName.setText(username);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the activity receives a new intent, only a non-empty "username" extra replaces the
		// shown name. Otherwise the current text stays.
		String username = intent.getStringExtra("username");
		if (!TextUtils.isEmpty(username))
			textUserName.setText(username);
	}
}
