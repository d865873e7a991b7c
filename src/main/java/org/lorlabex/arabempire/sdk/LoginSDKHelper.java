package org.lorlabex.arabempire.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.cyverel.sdk.activity.CyveRelLoginActivity;
import com.cyverel.sdk.define.ServiceArea;
import com.cyverel.sdk.define.SharedCommand;
import com.cyverel.sdk.listener.OnProcessListener;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.CyveRelLog;
import com.lorlabex.arabempire.R;

public class LoginSDKHelper {

    public static Activity mActivity;
    private static boolean sdkLoginCalled = false;

    public LoginSDKHelper() {

    }

    /**
     * Must run before any other method here, since they all use mActivity.
     */
    public static void init(Activity activity) {
        mActivity = activity;
        initSDK();
    }
    private static Handler mHandler;

    /**
     * initial sdk interface
     */
    private static void initSDK() {
        Log.i("LoginSDKHelper","initSDK");
        // The server resource is parsed as an index into ServiceArea.values(), so it must be a
        // whole number within that range. It is set before init is called.
        CyveRelSDK.getInstance().SetServiceArea(ServiceArea.values()[Integer.parseInt(mActivity.getString(R.string.cyverel_server))]);
        CyveRelSDK.getInstance().init(mActivity, Integer.parseInt(mActivity.getString(R.string.cyverel_appid)), mActivity.getString(R.string.cyverel_appkey), new OnProcessListener() {

            @Override
            //sdk初始化完成后的回调
            //Callback from SDK initial completed
            public void onComplete(int cyveRelFlag) {
                // 0 and 1 are only logged; no other code reacts to either result.
                if (cyveRelFlag == 0) {
                    CyveRelLog.i(this.getClass().getName(), "ileadsdk init onComplete 0");

                } else if (cyveRelFlag == 1) {
                    CyveRelLog.i(this.getClass().getName(), "ileadsdk init onComplete 1");

                }
            }

            @Override
            //退出按钮点击后的回调
            //Login out button click callback
            public void finishLogoutProcess(int code) {
                CyveRelLog.i(this.getClass().getName(), "ileadsdk finishLogoutProcess");
                // The native side is told about logout whatever code is.
                nativeLogoutSuccess();

            }

            @Override
            //登录完成的回调
            //Callback from Login completed
            public void finishLoginProcess(int code) {
                // Only NO_ERROR reaches native code. PASSWORD_ERROR and every other code are only logged, so
                // native code gets no failure call.
                if (code == SharedCommand.NO_ERROR) {
                    CyveRelLog.i(this.getClass().getName(), "ileadsdk finishLoginProcess " + CyveRelSDK.getInstance().getUsername());
                    // The binding tip is shown before the open ID is passed to native code.
                    CyveRelSDK.getInstance().showBindingTip(mActivity); //参数是上下文对象Context

                    String openid = CyveRelSDK.getInstance().getOpenID();
                    nativeLoginSuccess(openid);

                } else if (code == SharedCommand.PASSWORD_ERROR) {
                    CyveRelLog.i(this.getClass().getName(), "ileadsdk finishLoginProcess PASSWORD_ERROR ");
                } else {
                    CyveRelLog.i(this.getClass().getName(), "ileadsdk finishLoginProcess OTHER_ERROR");
                }
            }

            @Override
            //游客身份与正式账号 绑定完成后的回调
            //Callback of tourist guest binding completed
            public void finishGuestBind() {
                CyveRelLog.i(this.getClass().getName(), "ileadsdk finishGuestBind");

            }

            @Override
            //用户更改用户名 完成的回调
            //Callback of tourist change username completed
            public void finishChangeUserName(String username) {
                CyveRelLog.i(this.getClass().getName(), "ileadsdk finishChangeUserName:" + username);

            }

            @Override
            //关闭sdk界面时的回调
            //Callback at sdk page closed
            public void CloseViewCallBack() {
                CyveRelLog.i(this.getClass().getName(), "ileadsdk CloseViewCallBack");

            }
        });
        //设置登出时是否返回login界面
        //Set whether log out from login page
        CyveRelSDK.getInstance().setIsOpenLoginActivityWhenLogout(false);

        //设置是否显示log
        //Whether set to show log
        CyveRelSDK.getInstance().setIsShowLog(true);
    }

    public static void sdkLogin() {
        Log.d("LoginSDKHelper", "sdkLogin");

        // With no saved users, the first call in the process logs in as a guest. Every later call
        // uses the normal login, because sdkLoginCalled stays set.
        if (!LoginSDKHelper.haveUsersList() && sdkLoginCalled == false) {
            CyveRelSDK.getInstance().guestLogin(mActivity);

        }else {
            CyveRelSDK.getInstance().login(mActivity);

        }

        // Set on both paths, so the guest path can run at most once per process.
        sdkLoginCalled = true;

    }

    public static boolean haveUsersList() {
        return CyveRelSDK.getInstance().haveUsersList();
    }

    public static void sdkUserCenter() {
        Log.d("LoginSDKHelper", "sdkUserCenter");
        CyveRelSDK.getInstance().openUserCenter(mActivity);
    }

    public static void loginCyveRelUserCenter() {
        Log.d("LoginSDKHelper", "sdkUserCenter");
        CyveRelSDK.getInstance().loginCyveRelUserCenter(mActivity);
    }

    /**
     * Logout opens the user center. The actual logout is reported later through
     * finishLogoutProcess.
     */
    public static void sdkLogout() {
        Log.d("LoginSDKHelper", "sdkLogout");
        sdkUserCenter();
    }


    public static void SDKFinish()
    {
        // Relies on the SDK's static login activity reference.
        CyveRelLoginActivity.self.finish();
    }

    public static void onDestory() {

    }

    private static native boolean nativeLoginSuccess(String openid);

    private static native boolean nativeLogoutSuccess();
}
