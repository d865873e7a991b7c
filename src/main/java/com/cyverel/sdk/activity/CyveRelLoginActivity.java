/*
 * Runs the SDK's login screen: account and password entry, keep-password and auto-login toggles,
 * guest login, links to the register and recovery screens, and a drop-down of earlier accounts
 * read from the "users" JSON string in the "user" SharedPreferences. onCreate picks a layout by
 * orientation, wires every view, then fillContent may start an auto or guest login and prefills
 * the last stored user. Each login or register request goes through the AuthLogicController
 * singleton with cyverelHandler, whose replies close the screen and report to the developer's
 * process listener. The account drop-down is built once, on the first window focus, with a second
 * Handler that handles select, delete and refresh messages. The two toggles keep one rule:
 * auto-login is on only while keep-password is on.
 */
package com.cyverel.sdk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.component.OnFocusClearHintListener;
import com.cyverel.sdk.component.UserAdapter;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.SharedCommand;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Screen;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ilead登录页面类
 */
public class CyveRelLoginActivity extends CyveRelBaseActivity {
	
	private RelativeLayout rlUsername, rlPassword;
	private TextView text_KeepPwd, text_AutoLogin, btnRegister,
			btnForget;
	private Button btnKeepPwd, btnAutoLogin, btnLogin, btnGuestLogin;

	private EditText textUsername, textPassword;
	private ColorStateList checkedTextColor, uncheckedTextColor;

	private PopupWindow popupWindow;
	private ListView listView;
	private View contentView, anchor;
	private ImageView popupImage;

	/**
	 * Guards the one-time call to initWidget from onWindowFocusChanged; it becomes true right
	 * after that first call.
	 */
	private Boolean popupInitialized = false;

	private CyveRelHandler cyverelHandler;

	/**
	 * These two flags are what setUserData receives on login; every toggle handler keeps
	 * isAutoLogin true only while isKeepPwd is true.
	 */
	private boolean isKeepPwd = false;
	private boolean isAutoLogin = false;
	private int checkbox_unchecked_id, checkbox_checked_id;

	/**
	 * Usernames of non-deleted stored users in reverse stored order, so the last stored account
	 * comes first; UserAdapter shows this same list, and DELETE_ITEM's arg1 indexes into it.
	 */
	private ArrayList<String> usernames = new ArrayList<String>();
	private UserAdapter adapter;
	/**
	 * Assigned in fillContent; onWindowFocusChanged and the drop-down handler read it, so
	 * fillContent must run before them, as onCreate ensures.
	 */
	private SharedPreferences sharedPre;

	private Handler handler;
	private List<User> users;
	private Intent intent;
	/**
	 * Static reference to the most recently created login screen, set in setDimen.
	 */
	public static CyveRelBaseActivity self; // 当前登录页面的静态引用

	/**
	 * Order matters: setDimen installs the layout before initComponent looks views up, and
	 * fillContent needs both the views and the cached intent.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDimen();
		setTitleBar(false);
		initComponent();
		fillContent();
	}

	/**
	 * 根据屏幕方向设置页面布局
	 */
	private void setDimen() {
				
		self = this; //登录界面 静态变量 当前上下文 传递当前上下文

		// Cached so fillContent and the CALLBACK branch can read the "isAuto" extra.
		intent = this.getIntent();
		int PortLayoutID = Resource.getResId("cyverel_activity_login", this, R.layout.class);
		int LandLayoutID = Resource.getResId("cyverel_activity_login_land_min", this, R.layout.class);
		// Any orientation other than portrait, landscape included, gets the landscape layout.
		if (Screen.getScreenOrient(this) == Configuration.ORIENTATION_PORTRAIT) {
			setBaseContentView(PortLayoutID);
		} else {
			setBaseContentView(LandLayoutID);
		}

	}

	/**
	 * 初始化登录页面各控件
	 */
	private void initComponent() {
		// 初始化handler
		cyverelHandler = new CyveRelHandler(this) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String message;
				// Message codes not listed here are ignored.
				switch (msg.what) {
				// 登录成功
				case MessageType.CALLBACK: {
					// CALLBACK messages must carry an Integer result code in obj; unboxing a null
					// obj would throw.
					int code = (Integer) msg.obj;
					// The screen closes only on success; on any other code it stays open, yet the
					// developer listener still receives the code.
					if (code == SharedCommand.NO_ERROR) {
						// 进入其他activity后，当前登录页面被关闭
						finish();
					}
					// 开发者登录回调
					CyveRelSDK.getInstance().getOnProcessListener()
							.finishLoginProcess(code);
					// 如果是自动登录，toast提示登录成功消息
					if (code == SharedCommand.NO_ERROR && intent.getBooleanExtra("isAuto", false)) {
						// The success toast appears only for a login started with the "isAuto"
						// extra; manual logins close silently.
						message = getString(Resource.getResId("cyverel_userlogin_success",
                                CyveRelLoginActivity.this, R.string.class));
						showToast(message);
					}
					break;
				}
				// 注册成功
				case MessageType.CALLBACK_TO_SAVE_USERS : {
					// Shows the login-success toast, asks the controller to save users to the
					// server and records that the last login was not a guest.
					message=getString(Resource.getResId("cyverel_userlogin_success",
                            CyveRelLoginActivity.this, R.string.class));
					showToast(message);
					AuthLogicController.getInstance().saveUserToServer();
					GuestInfoManager.saveLastIsGuest(CyveRelLoginActivity.this, false);
					break;
				}
				//游客登录成功的处理
				case MessageType.GUEST_LOGIN_BACK: {
					// Recording the guest flag as true makes fillContent start a guest login again
					// the next time this screen opens.
					finish();
					message = getString(Resource.getResId("cyverel_guestlogin_success",
                            CyveRelLoginActivity.this, R.string.class));
					showToast(message);
					GuestInfoManager.saveLastIsGuest(CyveRelLoginActivity.this, true);
					break;
				}
				}
			}
		};

		// Views, strings, colors, layouts and drawables are all looked up by resource name through
		// Resource.getResId.
		rlUsername = (RelativeLayout) findViewById(Resource.getResId("loginUserName", this, R.id.class));
		rlPassword = (RelativeLayout) findViewById(Resource.getResId("loginPassword", this, R.id.class));
		text_KeepPwd = (TextView) findViewById(Resource.getResId("text_KeepPwd", this, R.id.class));
		text_AutoLogin = (TextView) findViewById(Resource.getResId("text_AutoLogin", this, R.id.class));

		checkedTextColor = getResources().getColorStateList(Resource.getResId("new_login_bnt", this, R.color.class));
		uncheckedTextColor = getResources().getColorStateList(Resource.getResId("new_login_text", this, R.color.class));
		// Inflated with no parent and kept in contentView; every PopupWindow built later reuses
		// this one view and its list.
		contentView = getLayoutInflater().inflate(Resource.getResId("cyverel_select_popupmenu", this, R.layout.class),
				null);
		listView = (ListView) contentView.findViewById(Resource.getResId("cyverel_listview_username", this, R.id.class));
		textUsername = (EditText) rlUsername.findViewById(Resource.getResId("textUsername", this, R.id.class));
		textPassword = (EditText) rlPassword.findViewById(Resource.getResId("textPassword", this, R.id.class));
		
		//设置密码输入框 字体样式为常规字体
		textPassword.setTypeface(Typeface.DEFAULT);
		// One listener instance serves both input fields.
		OnFocusClearHintListener onFocusClearHintListener = new OnFocusClearHintListener();
		textPassword.setOnFocusChangeListener(onFocusClearHintListener);
		textUsername.setOnFocusChangeListener(onFocusClearHintListener);
		
		// Cached drawable ids that every checkbox state change switches between.
		checkbox_unchecked_id = Resource.getResId("cyverel_checkbox_unchecked2", this,
                R.drawable.class);
		checkbox_checked_id = Resource.getResId("cyverel_checkbox_checked2", this,
                R.drawable.class);

		// 关闭按钮的处理
		getTextViewRight().setOnClickListener(new View.OnClickListener() {

			// Closing finishes the screen first, then tells the developer through
			// CloseViewCallBack; onBackPressed does the same.
			public void onClick(View v) {
				finish();

				// 开发者关闭登录回调
				CyveRelSDK.getInstance().getOnProcessListener().CloseViewCallBack();

			}
		});
		btnKeepPwd = (Button) findViewById(Resource.getResId("Btn_KeepPwd", this, R.id.class));
		btnKeepPwd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Turning keep-password off also turns auto-login off, so auto-login is never left
				// on without a saved password.
				if (isKeepPwd) {
					// 取消保存密码
					btnKeepPwd.setBackgroundResource(checkbox_unchecked_id);
					text_KeepPwd.setTextColor(uncheckedTextColor);
					isKeepPwd = false;

					// 如果原来选中自动登录
					if (isAutoLogin) {
						// 取消自动登录
						btnAutoLogin
								.setBackgroundResource(checkbox_unchecked_id);
						text_AutoLogin.setTextColor(uncheckedTextColor);
						isAutoLogin = false;
					}
				} else {
					// 保存密码
					btnKeepPwd.setBackgroundResource(checkbox_checked_id);
					text_KeepPwd.setTextColor(checkedTextColor);
					isKeepPwd = true;
				}
			}
		});

		btnAutoLogin = (Button) findViewById(Resource.getResId("Btn_AutoLogin", this, R.id.class));
		btnAutoLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Turning auto-login on also forces keep-password on; turning it off leaves
				// keep-password as it was.
				if (isAutoLogin) {
					// 取消自动登录
					btnAutoLogin.setBackgroundResource(checkbox_unchecked_id);
					text_AutoLogin.setTextColor(uncheckedTextColor);
					isAutoLogin = false;
				} else {
					// 自动登录
					btnAutoLogin.setBackgroundResource(checkbox_checked_id);
					text_AutoLogin.setTextColor(checkedTextColor);
					isAutoLogin = true;

					// 保存密码
					if (!isKeepPwd) {
						btnKeepPwd.setBackgroundResource(checkbox_checked_id);
						text_KeepPwd.setTextColor(checkedTextColor);
						isKeepPwd = true;
					}
				}
			}
		});

		// 点击“记住密码”文字切换是否保存密码
		text_KeepPwd.setOnClickListener(new View.OnClickListener() {

			// Same logic as the keep-password button so the label acts as part of the checkbox;
			// change both together.
			public void onClick(View v) {
				if (isKeepPwd) {
					// 取消保存密码
					btnKeepPwd.setBackgroundResource(checkbox_unchecked_id);
					text_KeepPwd.setTextColor(uncheckedTextColor);
					isKeepPwd = false;

					// 如果原来选中自动登录
					if (isAutoLogin) {
						// 取消自动登录
						btnAutoLogin
								.setBackgroundResource(checkbox_unchecked_id);
						text_AutoLogin.setTextColor(uncheckedTextColor);
						isAutoLogin = false;
					}
				} else {
					// 保存密码
					btnKeepPwd.setBackgroundResource(checkbox_checked_id);
					text_KeepPwd.setTextColor(checkedTextColor);
					isKeepPwd = true;
				}
			}
		});

		// 点击“自动登录”后是否要保存密码并自动登录
		text_AutoLogin.setOnClickListener(new View.OnClickListener() {

			// Same logic as the auto-login button; change both together.
			public void onClick(View v) {
				if (isAutoLogin) {
					// 取消自动登录
					btnAutoLogin.setBackgroundResource(checkbox_unchecked_id);
					text_AutoLogin.setTextColor(uncheckedTextColor);
					isAutoLogin = false;
				} else {
					// 自动登录
					btnAutoLogin.setBackgroundResource(checkbox_checked_id);
					text_AutoLogin.setTextColor(checkedTextColor);
					isAutoLogin = true;

					// 保存密码
					if (!isKeepPwd) {
						btnKeepPwd.setBackgroundResource(checkbox_checked_id);
						text_KeepPwd.setTextColor(checkedTextColor);
						isKeepPwd = true;
					}
				}
			}
		});

		// 跳转到注册页面
		btnRegister = (TextView) findViewById(Resource.getResId("Btn_Register", this, R.id.class));
		btnRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 跳转到新的activity
				Bundle bundle = new Bundle();
				// The register screen receives "model" set to "user" in its bundle.
				bundle.putString("model", "user");
				gotoExistActivity(CyveRelRegisterActivity.class, bundle);
			}
		});

		// 跳转到找回密码页面
		btnForget = (TextView) findViewById(Resource.getResId("Btn_Forget", this, R.id.class));
		btnForget.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 设置弹出框
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CyveRelLoginActivity.this);
				// Item order fixes the meaning of which: 0 recovers the account name, 1 recovers
				// the password.
				String[] items = new String[2];
				items[0] =  getResources().getString(Resource.getResId("cyverel_find_account", CyveRelLoginActivity.this, R.string.class));
				items[1] = getResources().getString(Resource.getResId("cyverel_find_pwd", CyveRelLoginActivity.this, R.string.class));
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// which is the index of the tapped item in items; any other value does
						// nothing.
						if (which == 0) {
							// 找回帐号
							gotoExistActivity(CyveRelFindUsernameActivity.class,
									new Bundle());

						} else if (which == 1) {
							// 找回密码
							gotoExistActivity(CyveRelFindPasswordWayActivity.class, new Bundle());//跳转到新的activity

						}
					}
				};

				// 添加按钮
				builder.setItems(items, listener).show();
			}
		});

		// 登录的处理
		btnLogin = (Button) findViewById(Resource.getResId("Btn_OK", this, R.id.class));
		btnLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 隐藏软键盘
				hideInputSoftBoard(v);

				// 获得文本框文本
				String username = textUsername.getText().toString();
				String password = textPassword.getText().toString();

				// 如果账号为空
				if (username == null || username.equals("")) {
					String message = getString(Resource.getResId("cyverel_dialog_pleaseInputName",
                            CyveRelLoginActivity.this, R.string.class));
					showToast(message);
					// 如果密码为空
				} else if (password == null || password.equals("")) {
					String message = getString(Resource.getResId("cyverel_dialog_pleaseInputPwd",
                            CyveRelLoginActivity.this, R.string.class));
					showToast(message);
				}
				// 账号输入非法
				else if (!Validation.isUsernameValid(username)) {
					String message = getString(Resource.getResId("cyverel_username_illegal",
                            CyveRelLoginActivity.this, R.string.class));
					showToast(message);
					// 密码输入非法
				} else if (!(password.length()==32)&&!Validation.isPasswordValid(password)) {
					String message = getString(Resource.getResId("cyverel_password_illegal_length",
                            CyveRelLoginActivity.this, R.string.class));
					showToast(message);
				}
				// 帐号密码正常
				else {
					// 弹出“正在加载...”对话框
					String message = getString(Resource.getResId("cyverel_requestLogin",
                            CyveRelLoginActivity.this, R.string.class));
					
					// The waiting dialog is shown before the request so it covers the whole round
					// trip.
					MultiplexingComponent.getInstance().showWaitingDialog(
							CyveRelLoginActivity.this, message);
					
					// 发送请求到LogicController
					AuthLogicController.getInstance().setUserData(username,
							password, isAutoLogin, isKeepPwd);
					AuthLogicController.getInstance().LoginRequest(cyverelHandler);
				}
			}
		});

		// 游客登录按钮的初始化
		btnGuestLogin = (Button) findViewById(Resource.getResId("Btn_Guest_Login", this, R.id.class));
		btnGuestLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 隐藏软键盘
				hideInputSoftBoard(v);
				guestLogin();
			}
		});
		// 列表选择按钮
		popupImage = (ImageView) rlUsername
				.findViewById(Resource.getResId("cyverel_image_popup", this, R.id.class));
		// Tapping empty space on the inner layout hides the soft keyboard.
		RelativeLayout screen = (RelativeLayout) findViewById(Resource.getResId("innerLayout", this, R.id.class));

		// 点击空白处，收起键盘
		screen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 隐藏软键盘
				hideInputSoftBoard(v);
			}
		});

	}

	/**
	 * 游客登录的方法
	 */
	private void guestLogin() {
		// 先要查询本机是否有游客使用过
		String guestname = GuestInfoManager.getGuestUsername(this);
		// A null or empty stored guest name means no guest account has been used on this device,
		// so a new name and password are made and registered; otherwise the stored pair is used to
		// log in.
		if (guestname == null || "".equals(guestname)) {
			// 新注册一个游客帐号
			guestname = GuestInfoManager.newGuestUsername(this);
			String password = GuestInfoManager.newGuestPassword(this);
			

			// The waiting text is resolved through WholeVariable.activity rather than this
			// screen's own context.
			String msg = WholeVariable.activity
					.getString(Resource.getResId("cyverel_requestLogin", WholeVariable.activity, R.string.class));
			MultiplexingComponent.getInstance()
			.showWaitingDialog(CyveRelLoginActivity.this, msg);
			// 开始注册
			AuthLogicController.getInstance().Register(guestname, password,
					cyverelHandler);

		} else {
			// 使用原来的游客帐号
			// 登录，先拿到游客帐号和密码
			String password = GuestInfoManager.getGuestPassword(this, guestname);
			String msg = WholeVariable.activity
					.getString(Resource.getResId("cyverel_requestLogin", WholeVariable.activity, R.string.class));
			MultiplexingComponent.getInstance()
			.showWaitingDialog(CyveRelLoginActivity.this, msg);
			
			// A guest login always sends keep-password and auto-login as false.
			AuthLogicController.getInstance().setUserData(guestname, password,false,false);
			
			//向服务器请求登录
			AuthLogicController.getInstance().LoginRequest(cyverelHandler);
		}

	}
	

	/**
	 * 用户自动登录
	 */
	private void userAutoLogin() {
		// Reads the stored users through WholeVariable.activity; with nothing stored the default
		// "[]" is parsed.
		String userjson = WholeVariable.activity.getSharedPreferences("user",
				Context.MODE_PRIVATE).getString("users", "[]");
						
		// 从json中取出最后登录的用户
		User lastUser = JSONOperate.getInstance().getLastUser(userjson);

		// 根据从文件读取的用户对象分别设置控制层用户对象
		AuthLogicController.getInstance().setSessionkey(lastUser.getSessionkey());
		// Session key, password and username of the last stored user are copied into the
		// controller before AutoLogin uses them.
		AuthLogicController.getInstance().setPassword(lastUser.getPassword());
		AuthLogicController.getInstance().setUsername(lastUser.getUsername());
		// 进行登录
		AuthLogicController.getInstance().AutoLogin(this,cyverelHandler );
		String message = WholeVariable.activity
				.getString(Resource.getResId("cyverel_requestLogin", WholeVariable.activity, R.string.class));
		MultiplexingComponent.getInstance().showWaitingDialog(
				CyveRelLoginActivity.this, message);
	}

	/**
	 * 自动填充View的内容
	 */
	private void fillContent() {

		// The auto-login check and the guest check are independent; when both hold, both requests
		// are started.
		if (intent.getBooleanExtra("isAuto", false)) {
			userAutoLogin();
		}
		
		//如果上次登录的是游客帐号，用该游客的帐号去登录
		if(GuestInfoManager.getLastIsGuest(this)){
			guestLogin();
		}

		// 填充账号和密码
		sharedPre = getSharedPreferences("user", MODE_PRIVATE);
		String userjson = sharedPre.getString("users", "[]");
		User lastUser = JSONOperate.getInstance().getLastUser(userjson);
		String username = lastUser.getUsername();
		textUsername.setText(username);
		// The stored keep-password choice decides whether the saved password is filled in and how
		// the checkbox is drawn.
		isKeepPwd = lastUser.getIsKeepPwd();
		if (isKeepPwd) {
			textPassword.setText(lastUser.getPassword());
			btnKeepPwd.setBackgroundResource(checkbox_checked_id);
			text_KeepPwd.setTextColor(checkedTextColor);
		} else {
			textPassword.setText("");
			btnKeepPwd.setBackgroundResource(checkbox_unchecked_id);
			text_KeepPwd.setTextColor(uncheckedTextColor);
		}
		// The auto-login box always starts unchecked on this screen; a stored auto-login flag is
		// applied only when an account is picked from the drop-down.
		isAutoLogin = false;
		if (isAutoLogin) {
			btnAutoLogin.setBackgroundResource(checkbox_checked_id);
			text_AutoLogin.setTextColor(checkedTextColor);
		} else {
			btnAutoLogin.setBackgroundResource(checkbox_unchecked_id);
			text_AutoLogin.setTextColor(uncheckedTextColor);
		}
	}

	/**
	 * 刚打开窗口/关闭popupwindow这个函数会被调用，如果在onResume或者onCreate中调用相同的代码，
	 * 第一次进入程序和从下一界面返回时将收不到任何反应
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A drop-down that exists but is not showing, for example just dismissed, gets its arrow
		// reset to the up image.
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupImage.setBackgroundResource(Resource.getResId("cyverel_button_select_popupmenu_up2",
					this, R.drawable.class));
		}

		// 拿到json对象，转换为用户列表
		String userjson = sharedPre.getString("users", "[]");
		// The history list is rebuilt on every focus change, newest stored entry first, skipping
		// deleted ones; stored [a, b deleted, c] gives [c, a].
		users = JSONOperate.getInstance().getListFromJson(userjson);

		// 填充用户登录历史
		usernames.clear();
		for (int i = users.size() - 1; i >= 0; i--) {
			if (!users.get(i).getIsDelete()) {
				usernames.add(users.get(i).getUsername());
			}
		}

		// With no history the drop-down arrow is hidden, so the popup cannot be opened.
		if (usernames.size() == 0) {
			popupImage.setVisibility(View.GONE);
		} else {
			popupImage.setVisibility(View.VISIBLE);
		}

		// The body runs once: by the first window focus the layout has been measured, so
		// initWidget reads the anchor's real width and height.
		while (!popupInitialized) {
			initWidget();
			popupInitialized = true;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		
		// The username row is the anchor: its width is the popup width and its height is used as
		// one row, so the popup is that height times the account count, capped at three.
		anchor = findViewById(Resource.getResId("loginUserName", this, R.id.class));
		final int width = anchor.getWidth();
		final int height = anchor.getHeight();

		// Receives messages from UserAdapter, which gets this handler in initPopupWindow, and from
		// the controller once it is registered below.
		handler = new Handler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// 填充账号和密码
				case MessageType.SELECT_ITEM: {
					// arg1 is a position in the displayed, reversed list while shownUsers keeps
					// stored order, so it is mapped with size minus arg1 minus one; shownUsers [a,
					// c] shows [c, a], and arg1 0 picks index 1, which is c.
					String userjson = sharedPre.getString("users", "[]");
					List<User> data = JSONOperate.getInstance()
							.getListFromJson(userjson);

					List<User> shownUsers = new ArrayList<User>();
					for (User user : data) {
						if (!user.getIsDelete())
							shownUsers.add(user);
					}
					User user = shownUsers.get(shownUsers.size() - msg.arg1 - 1);
					textUsername.setText(user.getUsername());
					textPassword.setText(user.getPassword());
					// Picking an account applies both stored flags, including auto-login, unlike
					// fillContent.
					isKeepPwd = user.getIsKeepPwd();
					isAutoLogin = user.getIsAuto();
					if (isKeepPwd) {
						btnKeepPwd
								.setBackgroundResource(checkbox_checked_id);
						text_KeepPwd.setTextColor(checkedTextColor);
					} else {
						btnKeepPwd
								.setBackgroundResource(checkbox_unchecked_id);
						text_KeepPwd.setTextColor(uncheckedTextColor);
					}
					if (isAutoLogin) {
						btnAutoLogin
								.setBackgroundResource(checkbox_checked_id);
						text_AutoLogin.setTextColor(checkedTextColor);
					} else {
						btnAutoLogin
								.setBackgroundResource(checkbox_unchecked_id);
						text_AutoLogin.setTextColor(uncheckedTextColor);
					}
					dismissPopupWindow();
					break;
				}
				// 删除某一项用户
				case MessageType.DELETE_ITEM: {
					// arg1 indexes usernames; the JSON without that user is written back with a
					// synchronous commit before the in-memory list changes.
					String userjson = sharedPre.getString("users", "[]");
					String remainingUsersJson = JSONOperate.getInstance()
							.removeUserByUsername(userjson,
									usernames.get(msg.arg1));

					// 如果删掉的用户为正在登录用户清除页面账号密码
					if (usernames.get(msg.arg1).equals(
							textUsername.getText().toString())) {
						textUsername.setText("");
						textPassword.setText("");
					}

					// 把未删除用户重新存入文件
					SharedPreferences.Editor editor = sharedPre.edit();
					editor.putString("users", remainingUsersJson);
					editor.commit();

					// Removed only after the earlier get calls, which still need the index to
					// point at the deleted name.
					usernames.remove(msg.arg1);
					adapter.notifyDataSetChanged();
					// Resizes to the remaining rows: with a row height of 48, five left gives 144
					// and two give 96; none left gives 0, hides the arrow and dismisses the popup.
					if (adapter.getCount() > 3) {
						popupWindow.update(anchor, width, height * 3);
					} else {
						popupWindow.update(anchor, width, height
								* adapter.getCount());
					}
					if (adapter.getCount() == 0) {
						popupImage.setVisibility(View.GONE);
						dismissPopupWindow();
					} else {
						popupImage.setVisibility(View.VISIBLE);
					}

					break;
				}
				// 刷新列表
				case MessageType.UPDATA: {
					String userjson = sharedPre.getString("users", "[]");
					List<User> datas = JSONOperate.getInstance()
							.getListFromJson(userjson);
					// Rebuilds the history the same way as onWindowFocusChanged and always shows
					// the arrow.
					usernames.clear();
					for (int i = datas.size() - 1; i >= 0; i--) {
						if (!datas.get(i).getIsDelete()) {
							usernames.add(datas.get(i).getUsername());
						}
					}
					adapter.notifyDataSetChanged();
					popupImage.setVisibility(View.VISIBLE);

					//登录页面没有用户时 自动以游客方式 登录
					if(datas.size() == 0 && AuthLogicController.getInstance().getIsFirst()){
						guestLogin();
					}
					
					// A new popup is built over the same contentView and sized by the new count,
					// rather than the current one being updated.
					if (adapter.getCount() > 3) {
						popupWindow = new PopupWindow(contentView, width,
								height * 3, true);
					} else {
						popupWindow = new PopupWindow(contentView, width,
								height * adapter.getCount(), true);
					}
					if (adapter.getCount() == 0) {
						dismissPopupWindow();
					}
					popupWindow.setFocusable(true);
					popupWindow.setOutsideTouchable(true);
					// A background drawable together with outside-touchable lets a touch outside
					// the popup dismiss it.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					break;
				}
				default:
					break;
				}
			};
		};
		// Lets the controller post SELECT_ITEM, DELETE_ITEM or UPDATA messages to this screen.
		AuthLogicController.getInstance().setLoginActivityHandler(handler);
		// 初始化PopupWindow
		initPopupWindow(width, height);

		// 下拉按钮点击事件
		popupImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clicks before initialization are ignored; popupInitialized is set right after
				// initWidget returns.
				if (popupInitialized) {
					showPopupWindow();
				}
			}
		});
	}

	/**
	 * 初始化PopupWindow
	 * 
	 * @param width
	 * @param height
	 */
	private void initPopupWindow(int width, int height) {
		// The adapter wraps the usernames list itself, so in-place changes to it appear after
		// notifyDataSetChanged.
		adapter = new UserAdapter(usernames, this, handler);
		listView.setAdapter(adapter);

		// Builds the popup on the first call and otherwise only resizes it, using the same
		// three-row cap.
		if (popupWindow == null) {
			// 最多显示三个账号
			if (adapter.getCount() > 3) {
				popupWindow = new PopupWindow(contentView, width, height * 3,
						true);
			} else {
				popupWindow = new PopupWindow(contentView, width,
						adapter.getCount() * height, true);
			}
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			if (adapter.getCount() > 3) {
				popupWindow.update(anchor, width, height * 3);
			} else {
				popupWindow.update(anchor, width, adapter.getCount() * height);
			}
		}
	}

	/**
	 * 显示popupWindow
	 */
	public void showPopupWindow() {
		// The popup is shown even with no accounts; in that case a toast is shown and the arrow
		// goes back to up.
		popupWindow.showAsDropDown(anchor);
		popupImage.setBackgroundResource(Resource.getResId("cyverel_button_select_popupmenu_down2",
				this, R.drawable.class));
		Context context = getApplicationContext();
		String message = WholeVariable.activity
				.getString(Resource.getResId("cyverel_dialog_noHistoryAccount", this,
                R.string.class));
		int duration = Toast.LENGTH_SHORT;
		if (adapter.getCount() == 0) {
			Toast.makeText(context, message, duration).show();
			popupImage.setBackgroundResource(Resource.getResId("cyverel_button_select_popupmenu_up2",
					this, R.drawable.class));
		}
	}

	/**
	 * 关闭popupWindow
	 */
	public void dismissPopupWindow() {
		// Requires popupWindow to exist, which initWidget ensures.
		popupWindow.dismiss();
	}

	/**
	 * 重新加载数据
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the keys written by onSaveInstanceState; this runs after onCreate, so these values
		// replace the ones fillContent set.
		if (savedInstanceState.getBoolean("isWaitingShowing")) {
			MultiplexingComponent.getInstance().showWaitingDialog(
					CyveRelLoginActivity.this,
					savedInstanceState.getString("WaitingDialog"));
		}
		textUsername.setText(savedInstanceState.getString("username"));
		textPassword.setText(savedInstanceState.getString("password"));
		isKeepPwd = savedInstanceState.getBoolean("isKeepPwd");
		isAutoLogin = savedInstanceState.getBoolean("isAutoLogin");
		// Checkbox visuals are redrawn from the restored flags, since only the flags are saved.
		if (isKeepPwd) {
			btnKeepPwd.setBackgroundResource(checkbox_checked_id);
			text_KeepPwd.setTextColor(checkedTextColor);
		} else {
			btnKeepPwd.setBackgroundResource(checkbox_unchecked_id);
			text_KeepPwd.setTextColor(uncheckedTextColor);
		}
		if (isAutoLogin) {
			btnAutoLogin.setBackgroundResource(checkbox_checked_id);
			text_AutoLogin.setTextColor(checkedTextColor);
		} else {
			btnAutoLogin.setBackgroundResource(checkbox_unchecked_id);
			text_AutoLogin.setTextColor(uncheckedTextColor);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 保存当前数据
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both field texts and both flags are saved so a recreated screen, for example after
		// rotation, shows the same input.
		outState.putString("username", textUsername.getText().toString());
		outState.putString("password", textPassword.getText().toString());
		outState.putBoolean("isKeepPwd", isKeepPwd);
		outState.putBoolean("isAutoLogin", isAutoLogin);

		// A waiting dialog that is showing is saved with its message so onRestoreInstanceState can
		// show it again.
		Boolean isShowing = MultiplexingComponent.getInstance()
				.isWaitingDialogShowing();
		if (isShowing) {
			outState.putBoolean("isWaitingShowing", true);
			String message = MultiplexingComponent.getInstance()
					.getWaitingDialogMessage();
			outState.putString("WaitingDialog", message);
		} else {
			outState.putBoolean("isWaitingShowing", false);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// super runs first, closing the screen, then the developer's close callback runs, as with
		// the close button.
		super.onBackPressed();
		//开发者在点击回退按钮时执行的操作
		CyveRelSDK.getInstance().getOnProcessListener().CloseViewCallBack();
	}
}
