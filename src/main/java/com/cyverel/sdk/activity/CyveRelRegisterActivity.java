/*
 * Registration screen with two modes chosen by the "model" intent extra. "user" registers a new
 * account, and any other value, including none, binds the current guest account to the username
 * and password entered. The button handler checks the three fields in a fixed order, shows a
 * waiting dialog and sends the request to AuthLogicController with this screen's handler. The
 * handler shows alerts. On CALLBACK_TO_SAVE_USERS it closes screens and notifies the SDK, and on
 * CALLBACK it reports login result codes. Field text and the waiting dialog state are saved and
 * restored when the screen is recreated.
 */
package com.cyverel.sdk.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.component.OnFocusClearHintListener;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.SharedCommand;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

/**
 * 新用户注册
 */
public class CyveRelRegisterActivity extends CyveRelBaseActivity {

	private EditText textUsername;
	private EditText textPassword;
	private EditText textRePassword;
	private RelativeLayout rlUsername;
	private RelativeLayout rlPassword;
	private RelativeLayout rlRePassword;
	private ImageView popupImage;
	private RelativeLayout screen;
	/**
	 * Only the exact string "user" selects plain registration. Everything else, including null,
	 * means guest binding.
	 */
	private String model;

	/**
	 * Receives the results of both Register and ChangeUsernamePassword, so both modes share one
	 * set of message cases.
	 */
	private CyveRelHandler cyverelHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cyverelHandler = new CyveRelHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MessageType.ALERT:
					// msg.obj is expected to be a String for ALERT. The screen stays open so the
					// user can correct the input and try again.
					String content = (String) msg.obj;
					showToast(content);
					break;
				// Success of either request. In user mode, CyveRelLoginActivity.self is finished
				// without a check, so that screen must still be alive here. In bind mode, the
				// guest center is closed only if self is still set.
				case MessageType.CALLBACK_TO_SAVE_USERS:
					String userString;
					if("user".equals(model)) {
						//普通用户注册结果
						CyveRelLoginActivity.self.finish();
						userString = getString(Resource.getResId("cyverel_user_register_success", CyveRelRegisterActivity.this, R.string.class));
					} else {
						userString = getString(Resource.getResId("cyverel_guest_register_success", CyveRelRegisterActivity.this, R.string.class));// 游客转用户提示信息内容
					    // Only the bind path notifies the listener through finishGuestBind. Plain
					    // registration reports nothing to it from this case.
					    CyveRelSDK.getInstance().getOnProcessListener().finishGuestBind();
					    if (CyveRelGuestcenterActivity.self != null) {
					        CyveRelGuestcenterActivity.self.finish();
					    }
					}
					showToast(userString);
					// Runs in both modes after the success text is chosen and before this screen
					// closes.
					AuthLogicController.getInstance().saveUserToServer();
					finish();
					break;

				case MessageType.CALLBACK:
					// CALLBACK carries an Integer result code. The screen closes only on NO_ERROR,
					// but the code goes to finishLoginProcess in every case, so a failed login
					// leaves this form open for another try.
					int code = (Integer) msg.obj;
					if(code==SharedCommand.NO_ERROR){
						finish();
					}
					CyveRelSDK.getInstance().getOnProcessListener().finishLoginProcess(code);
					break;
				}
			}
		};

		int LayoutID = Resource.getResId("cyverel_activity_register", this, R.layout.class);
		setBaseContentView(LayoutID);
		setTitleBar(true);
		initComponent();
	}

	private void initComponent() {
		// Must be read before the title and button text below, since it decides both.
		model = getIntent().getStringExtra("model");
		rlUsername = (RelativeLayout) findViewById(Resource.getResId("registerUserName", this, R.id.class));
		rlPassword = (RelativeLayout) findViewById(Resource.getResId("registerPassword", this, R.id.class));
		rlRePassword = (RelativeLayout) findViewById(Resource.getResId("registerRePassword", this, R.id.class));

		// The shared username row includes a popup image that this screen hides.
		popupImage = (ImageView) rlUsername.findViewById(Resource.getResId("cyverel_image_popup", this, R.id.class));
		popupImage.setVisibility(View.GONE);
		textUsername = (EditText) rlUsername.findViewById(Resource.getResId("textUsername", this, R.id.class));
		textPassword = (EditText) rlPassword.findViewById(Resource.getResId("textPassword", this, R.id.class));
		textPassword.setTypeface(Typeface.DEFAULT);

		// The confirmation row reuses the textPassword id, so the lookup is scoped to
		// rlRePassword. Searching the whole activity could return the first row's field instead.
		textRePassword = (EditText) rlRePassword.findViewById(Resource.getResId("textPassword", this, R.id.class));
		textRePassword.setTypeface(Typeface.DEFAULT);
		textRePassword.setHint(getString(Resource.getResId("cyverel_pleaseInputCheckPassword", this, R.string.class)));

		OnFocusClearHintListener onFocusClearHintListener = new OnFocusClearHintListener();
		textUsername.setOnFocusChangeListener(onFocusClearHintListener);
		textPassword.setOnFocusChangeListener(onFocusClearHintListener);
		textRePassword.setOnFocusChangeListener(onFocusClearHintListener);

		//通过按钮来获取到注册信息，向服务器发送注册申请
		Button btnRegister = (Button) findViewById(Resource.getResId("Button_OK", this, R.id.class));
		//游客转普通用户处理
		if(!"user".equals(model)) {
			// In bind mode the title and the button both show the bind text. In user mode both
			// keep the layout's own text.
			setBarTitleText(getString(Resource.getResId("cyverel_guest_bind_account", this, R.string.class)));
			btnRegister.setText(getString(Resource.getResId("cyverel_guest_bind_account", this, R.string.class)));
		}
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideInputSoftBoard(v);
				final String username = textUsername.getText().toString();
				final String password = textPassword.getText().toString();
				final String rePwd = textRePassword.getText().toString();

				final Context context = getApplicationContext();
				// Checks stop at the first failure in this order: empty name, empty password,
				// empty confirmation, mismatch, password rule, username rule. For example, name
				// "abc" with password "x1" and confirmation "x2" reports the mismatch, and neither
				// validity check runs.
				if(username == null || username.equals("")) {
					String info = getString(Resource.getResId("cyverel_dialog_pleaseInputName", CyveRelRegisterActivity.this, R.string.class));
					Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				} else if(password == null || password.equals("")) {
					String info = getString(Resource.getResId("cyverel_dialog_pleaseInputPwd", CyveRelRegisterActivity.this, R.string.class));
					Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				} else if(rePwd == null || rePwd.equals("")) {
					String info = getString(Resource.getResId("cyverel_dialog_pleaseInputCheckPwd", CyveRelRegisterActivity.this, R.string.class));
					Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				} else if (!password.equals(rePwd)) {
					String info = getString(Resource.getResId("cyverel_different_password", CyveRelRegisterActivity.this, R.string.class));
					Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				} else if (!Validation.isPasswordValid(password)) {
					String info = getString(Resource.getResId("cyverel_password_illegal_length", CyveRelRegisterActivity.this, R.string.class));
					Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				} else if (!Validation.isUsernameValid(username)) {
					String info = getString(Resource.getResId("cyverel_username_illegal", CyveRelRegisterActivity.this, R.string.class));
					showToast(info);
				} else {
					//在所有信息都满足条件的情况下进行账号注册申请
					String registering = getString(Resource.getResId("cyverel_registering", WholeVariable.activity, R.string.class));
					MultiplexingComponent.getInstance().showWaitingDialog(CyveRelRegisterActivity.this, registering);
					if("user".equals(model)) {
						// 普通用户处理
						AuthLogicController.getInstance().Register(username, password, cyverelHandler);
					} else {
						// 游客转用户
						String guestname = GuestInfoManager.getGuestUsername(CyveRelRegisterActivity.this);
						AuthLogicController.getInstance().setGuestname(guestname);
						AuthLogicController.getInstance().ChangeUsernamePassword(username, password, cyverelHandler);
					}
				}
			}
		});

		screen = (RelativeLayout) findViewById(Resource.getResId("innerLayout", this, R.id.class));
		screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//控制软键盘的隐藏
				hideInputSoftBoard(v);
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so the fields already exist. The waiting dialog is shown again
		// with its saved text only if the flag was true. A missing flag reads as false.
		if(savedInstanceState.getBoolean("isWaitingShowing")){
			MultiplexingComponent.getInstance().showWaitingDialog(this,savedInstanceState.getString("WaitingDialog"));
		}
		// The keys must match those written in onSaveInstanceState.
		textUsername.setText(savedInstanceState.getString("textUsername"));
		textPassword.setText(savedInstanceState.getString("textPassword"));
		textRePassword.setText(savedInstanceState.getString("textRePassword"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// All three fields are saved as typed, including both passwords, so a recreated screen
		// shows the same input.
		outState.putString("textUsername", textUsername.getText().toString());
		outState.putString("textPassword", textPassword.getText().toString());
		outState.putString("textRePassword", textRePassword.getText().toString());
		//保存waiting状态
		Boolean isShowing=MultiplexingComponent.getInstance().isWaitingDialogShowing();
		// The message is stored only while the dialog is showing. The restore side reads it only
		// when the flag is true.
		if(isShowing){
			outState.putBoolean("isWaitingShowing", true);
			outState.putString("WaitingDialog", MultiplexingComponent.getInstance().getWaitingDialogMessage());
		}else{
			outState.putBoolean("isWaitingShowing", false);
		}
	}
}
