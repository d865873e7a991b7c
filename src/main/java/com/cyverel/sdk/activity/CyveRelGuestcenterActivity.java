/*
 * Guest center that lets a guest either sign out or bind the guest account to a registered one.
 * The layout is picked from the screen orientation when the screen is created. Sign-out asks for
 * confirmation, clears the flag that makes the next start use guest login, shows a waiting dialog
 * and calls AuthLogicController.Logout with this screen's handler. The handler's LOGOUT case
 * closes this screen, optionally opens the login screen, and reports finishLogoutProcess(0). The
 * static self lets CyveRelRegisterActivity close this screen after a bind succeeds.
 */
package com.cyverel.sdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Screen;
import com.cyverel.tsdk.R;

public class CyveRelGuestcenterActivity extends CyveRelBaseActivity {
    
    /**
     * Points at the live instance so other screens can finish it. It is set in onCreate and
     * cleared in onDestroy only while it still refers to that instance.
     */
    public static CyveRelBaseActivity self; 
	/**
	 * Kept as a field so the logout confirmation listener can pass it to
	 * AuthLogicController.Logout.
	 */
	private CyveRelHandler cyveRelHandler;
    private Button btnBind;
    private TextView btnLoginOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        cyveRelHandler = new CyveRelHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // 登出处理
                case MessageType.LOGOUT: {
                    String info = (String) msg.obj;
                    // The toast uses the application context taken from WholeVariable.activity
                    // rather than this screen, which is about to finish.
                    Toast.makeText(WholeVariable.activity.getApplicationContext(), info, Toast.LENGTH_SHORT).show();
                    // Both branches finish this screen. The flag only decides whether the login
                    // screen is opened first.
                    if (AuthLogicController.getInstance().getIsLogoutPushLoginView()) {
                        // 直接推送到登录界面
                        Intent intent = new Intent(CyveRelGuestcenterActivity.this, CyveRelLoginActivity.class);
                        startActivity(intent);
                    	CyveRelGuestcenterActivity.this.finish();
                    } else {
                    	CyveRelGuestcenterActivity.this.finish();
                    }
                    // Logout is always reported to the process listener with code 0, whichever
                    // branch ran.
                    CyveRelSDK.getInstance().getOnProcessListener().finishLogoutProcess(0);
                    break;
                }
                }
            }
        };
        int PortLayoutID = Resource.getResId("cyverel_activity_guestcenter", CyveRelGuestcenterActivity.this, R.layout.class);// activity游客中心竖屏布局
        int LandLayoutID = Resource.getResId("cyverel_activity_guestcenter_land", CyveRelGuestcenterActivity.this, R.layout.class);// activity游客中心横屏布局
        // 让activity的模式匹配屏幕的朝向，既竖屏时加载竖屏的layout 横屏时加载横屏的layout
        int screenOrient = Screen.getScreenOrient(this);
        // Any value other than portrait, including an undefined orientation, falls through to the
        // landscape layout.
        if (screenOrient == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            setBaseContentView(PortLayoutID);// 竖屏布局
        } else {// 横屏
            setBaseContentView(LandLayoutID);
        }
        setTitleBar(false);
        initComponent();
    }

    private void initComponent() {
        btnLoginOut = (TextView) findViewById(Resource.getResId("btnLoginOut", CyveRelGuestcenterActivity.this, R.id.class));
        btnLoginOut.setOnClickListener(new View.OnClickListener(){
           @Override
            public void onClick(View v) {
                // 进行游客登出，点击后有确认界面
                AlertDialog.Builder builder = new AlertDialog.Builder(CyveRelGuestcenterActivity.this);
                builder.setTitle(CyveRelGuestcenterActivity.this.getResources().getString(Resource.getResId("cyverel_tip_title", CyveRelGuestcenterActivity.this,R.string.class)));
                builder.setMessage(CyveRelGuestcenterActivity.this.getResources().getString(Resource.getResId("cyverel_tip_guest_logout_guide", CyveRelGuestcenterActivity.this, R.string.class)));
                builder.setPositiveButton(CyveRelGuestcenterActivity.this.getResources().getString(Resource.getResId("cyverel_dialog_positive", CyveRelGuestcenterActivity.this, R.string.class)), 
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 游客登出后下次启动游戏不再使用游客登录
                        GuestInfoManager.saveLastIsGuest(CyveRelGuestcenterActivity.this, false);
                        String logouting = WholeVariable.activity.getString(Resource.getResId("cyverel_logouting", CyveRelGuestcenterActivity.this, R.string.class));
                        MultiplexingComponent.getInstance().showWaitingDialog(CyveRelGuestcenterActivity.this, logouting);
                        // The result comes back as a LOGOUT message to cyveRelHandler, which
                        // closes this screen.
                        AuthLogicController.getInstance().Logout(cyveRelHandler);                    
                        }
                    });
                AlertDialog ad = builder.create();
                ad.show();
            }
        });
        btnBind = (Button) findViewById(Resource.getResId("btnBind", CyveRelGuestcenterActivity.this, R.id.class));
        btnBind.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // This starts with no "model" extra. CyveRelRegisterActivity reads that null as
                // guest-to-user binding, not plain registration.
                Intent intent = new Intent(CyveRelGuestcenterActivity.this, CyveRelRegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared only if no newer instance has already replaced self, for example when a second
        // instance's onCreate ran before this onDestroy.
        if (self == this) {
            self = null;
        }
        super.onDestroy();
    }
}
