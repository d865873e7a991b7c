/*
 * Serves as the public entry point that games call. init stores the listener and context, passes
 * AppID and AppKey to AuthLogicController and starts fetching the main server info. The remaining
 * methods open the login, guest-login and user-center screens, depending on the login status kept
 * in AuthLogicController, or read the account details it holds. The constructor picks a default
 * client language and service area from the device locale, and the setters can override both. The
 * stored OnProcessListener receives the results of init and of logout.
 */
package com.cyverel.sdk.platformInterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyverel.sdk.activity.CyveRelGuestcenterActivity;
import com.cyverel.sdk.activity.CyveRelLoginActivity;
import com.cyverel.sdk.activity.CyveRelUsercenterActivity;
import com.cyverel.sdk.activity.CyverelGuestLoginActivity;
import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.LoginStatus;
import com.cyverel.sdk.define.ServiceArea;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.listener.OnProcessListener;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.util.ClientLanguage;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CyveRelSDK {

	private static CyveRelSDK instance = null;

	/**
	 * Set by init and by setOnProcessListener. resetAccount calls it without checking for null, so
	 * one of these must run first.
	 */
	private OnProcessListener onProcessListener;


    private ClientLanguage clientLanguage;

    private ServiceArea serviceArea;

	/**
	 * Uses only the language part of the default locale. For example, "zh_CN" splits to "zh" and
	 * selects Chinese with ChinaService. "tr" selects Turkish but ArabService, and any other
	 * language, such as "en_US" or "fr", selects English with USService.
	 */
	private CyveRelSDK(){

        String language = Locale.getDefault().toString().split("_")[0];

        if ("ar".equals(language)) {
            clientLanguage = ClientLanguage.ar_Language;
            serviceArea = ServiceArea.ArabService;

        } else if ("tr".equals(language)) {
            clientLanguage = ClientLanguage.tr_Language;
            serviceArea = ServiceArea.ArabService;

        } else if ("zh".equals(language)) {
            clientLanguage = ClientLanguage.zhCN_Language;
            serviceArea = ServiceArea.ChinaService;

        } else {
            clientLanguage = ClientLanguage.enUS_Language;
            serviceArea = ServiceArea.USService;
        }
    }

	public static CyveRelSDK getInstance() {
		if (instance == null) {
			instance = new CyveRelSDK();
		}
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param activity
	 * @param AppID
	 * @param AppKey
	 * @param onProcessListener
	 * @return
	 */
	public int init(Activity activity, int AppID, String AppKey,
			OnProcessListener onProcessListener) {

		// The listener is stored before the try block so that the finally block can report even if
		// a later step throws.
		this.onProcessListener = onProcessListener;

		int cyveRelFlag = 0;
		try {
			// 1.设置上下文
			WholeVariable.activity = activity;
			// 2.初始化本地数据
			AuthLogicController.getInstance().initLocalData();
			// 3. 设置AppID，AppKey
			AuthLogicController.getInstance().setAppID(AppID + "");
			AuthLogicController.getInstance().setAppKey(AppKey);
			// 4.设置默认不显示log
			WholeVariable.logFlag = false;

			// Turns off opening the login screen after logout by default. The public setter of the
			// same name can turn it back on.
			AuthLogicController.getInstance().setIsOpenLoginActivityWhenLogout(
					false);
			// 5.获取主服务器信息
			CyveRelStartServer.getInstance().getMainServerInfo(null);
		} catch (Exception e) {
			// Any exception in the steps above is reported as 1. Completing without one reports 0.
			cyveRelFlag = 1;
		} finally {
			onProcessListener.onComplete(cyveRelFlag);
		}
		// Returns 0 in every case. The real outcome reaches the caller only through onComplete.
		return 0;
	}

	/**
	 * 控制log是否显示
	 * 
	 * @param logFlag
	 *            true显示log，false不显示log
	 */
	public void setIsShowLog(Boolean logFlag) {
		WholeVariable.logFlag = logFlag;
	}

	public void setIsOpenLoginActivityWhenLogout(Boolean isOpen) {
		AuthLogicController.getInstance().setIsOpenLoginActivityWhenLogout(
				isOpen);
	}

	/**
	 * 调用应用在没有登录时，弹出用户中心游客登录界面
	 * 
	 * @param context
	 */
	public void guestLogin(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CyverelGuestLoginActivity.class);
		context.startActivity(intent);
	}

	/***
	 * 调用该接口，弹登录界面
	 */
	public void loginCyveRelUserCenter(Context context) {

		// 调起ILeadLoginActivity
		CyveRelLog.i("CyverelSDK", "sdk登录接口，进入.......");

		// 启动登录界面
		Intent intent = new Intent();
		intent.setClass(context, CyveRelLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	/**
	 * 登录接口
	 * 
	 * @param context
	 */
	public void login(Context context) {
		CyveRelLog.i("CyverelSDK", "sdk登录接口，进入.......");

		// Reads the stored user list from the "user" preferences. If the "users" key is absent it
		// uses "[]", and the user is then found by getLastUser.
		String userJson = context.getSharedPreferences(
				"user", Context.MODE_PRIVATE).getString(
				"users", "[]");

		User lastUser = JSONOperate.getInstance().getLastUser(userJson);

		// 拿到最后一个用户，进行自登录
		Boolean isAuto = lastUser.getIsAuto();
		// 启动登录界面
		CyveRelLog.i("CyverelSDK", "启动登录界面...........");

		Intent intent = new Intent();

		// The "isAuto" extra is set only when the last user has auto-login on. Otherwise the login
		// screen opens without it.
		if (isAuto) {
			intent.putExtra("isAuto", true);
		}

		intent.setClass(context, CyveRelLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 是否有用户列表
	 * 
	 * @return
	 */
	public boolean haveUsersList() {
		String usersJSON = WholeVariable.activity.getSharedPreferences(
				"user", Context.MODE_PRIVATE).getString(
				"users", "[]");

		// Compares the raw stored string, so only an absent key or exactly "[]" counts as having
		// no users.
		if ("[]".equals(usersJSON)) {
			return false;

		} else {
			return true;

		}

	}

	/**
	 * 打开用户中心
	 */
	public void openUserCenter(Context context) {
		// Guest and full logins each open their own center. Any other status falls back to login,
		// so calling this while logged out shows the login flow.
		if (AuthLogicController.getInstance().getLoginStatus()
				.equals(LoginStatus.GuestLogined)) {
			Intent intent = new Intent(context, CyveRelGuestcenterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (AuthLogicController.getInstance().getLoginStatus()
				.equals(LoginStatus.Logined)) {
			Intent intent = new Intent(context, CyveRelUsercenterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			login(context);

		}
	}

	/**
	 * 登录后提醒：游客绑定账号，未绑定邮箱和密保问题的账号安全等级过低
	 */
	public void showBindingTip(final Context context) {
		AuthLogicController auth = AuthLogicController.getInstance();
		String tip;
		// Shows a tip only in two cases. One is a guest login with the guest-tip flag set. The
		// other is a full login that is neither bound nor set up and has the tip flag set. In
		// every other case it returns without a dialog.
		if (LoginStatus.GuestLogined.equals(auth.getLoginStatus()) && auth.getIsGuestTip()) {
			tip = "cyverel_tip_guest_login_tip";
		} else if (LoginStatus.Logined.equals(auth.getLoginStatus()) && !auth.getIsBind() && !auth.getIsSet() && auth.getIsTip()) {
			tip = "cyverel_level_to_low";
		} else {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(Resource.getResId("cyverel_tip_title", context, R.string.class)));
		builder.setMessage(context.getResources().getString(Resource.getResId(tip, context, R.string.class)));
		builder.setPositiveButton(context.getResources().getString(Resource.getResId("cyverel_dialog_positive", context, R.string.class)),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The positive button opens the user center, which shows the guest or user screen
				// to match the current status.
				openUserCenter(context);
			}
		});
		// The negative button has no listener, so the dialog's default dismiss is all that
		// happens.
		builder.setNegativeButton(context.getResources().getString(Resource.getResId("cyverel_dialog_negative", context, R.string.class)), null);
		builder.create().show();
	}

	/**
	 * 重置账号（即用户退出登录）
	 * 
	 * @param context
	 */
	public void resetAccount(Context context) {

		// The guest flag is cleared before Logout runs, while isGuest still reflects the session
		// that is ending.
		if (AuthLogicController.getInstance().isGuest()) {
			GuestInfoManager.saveLastIsGuest(context, false);
		}

		AuthLogicController.getInstance().Logout(new CyveRelHandler(context));

		// Shows the login screen again only if that behaviour is enabled. init turns it off by
		// default.
		if (AuthLogicController.getInstance().getIsLogoutPushLoginView()) {

			loginCyveRelUserCenter(context);
		}

		// Reports logout as 0 every time, whatever the result of the Logout request.
		getOnProcessListener().finishLogoutProcess(0);
	}

	/**
	 * 获取OpenID
	 */
	public String getOpenID() {

		// Converts the stored OpenID to a string by concatenating it with an empty string.
		return AuthLogicController.getInstance().getOpenID() + "";
	}

	/**
	 * 获取校验码
	 */
	public String getProof() {
		return AuthLogicController.getInstance().getProof();

	}

	/**
	 * 获取手机的标识符
	 */
	public String getUUID() {
		return AuthLogicController.getInstance().getUuid();
	}

	/**
	 * 获取手机校验码
	 * 
	 * @return
	 */
	public String getUUIDProof() {
		return AuthLogicController.getInstance().getUuidProof();
	}

	/**
	 * 获取用户名
	 * 
	 * @return
	 */
	public String getUsername() {

		// Guests get their guest name and full accounts get their account username.
		return AuthLogicController.getInstance().isGuest() ? AuthLogicController
				.getInstance().getGuestname() : AuthLogicController
				.getInstance().getUsername();

	}

	public Map<String, Object> getUserInfo() {
		// Builds a new map on each call, with two keys: "isGuest" and "isBindEmail".
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("isGuest", AuthLogicController.getInstance().isGuest());
		map.put("isBindEmail", AuthLogicController.getInstance().getIsBind());

		return map;
	}

	public OnProcessListener getOnProcessListener() {
		return onProcessListener;
	}

	public void setOnProcessListener(OnProcessListener onProcessListener) {
		this.onProcessListener = onProcessListener;
	}

    /**
     * 设置客户端的语言信息
     */
    public void SetClientLanguage(ClientLanguage clientLanguage) {
        // Replaces the language the constructor chose from the locale.
        this.clientLanguage = clientLanguage;
    }

    /**
     * 设置SDK访问的服务器
     */
    public void SetServiceArea(ServiceArea serviceArea) {
        // Replaces the service area the constructor chose from the locale.
        this.serviceArea = serviceArea;
    }

    public ClientLanguage getClientLanguage() {
        return clientLanguage;
    }

    public ServiceArea getServiceArea() {
        return serviceArea;
    }

}
