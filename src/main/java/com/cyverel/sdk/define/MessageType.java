/*
 * Integer codes for the what field of Android Message objects, telling handlers which UI action to
 * run. The values are distinct, 1 to 18, so one handler switch can dispatch on them;
 * CyveRelStartServer's handler uses DISMISS_WAITINGDIALOG, ALERT and CALLBACK.
 */
package com.cyverel.sdk.define;

public class MessageType
{
	public static final int ALERT = 1; // 警告
	
	public static final int SAVEUSERLOGINDATA = 2; // 自动登陆数据保存
	
	public static final int LOGOUT = 3; // 注销
	
	public static final int DISMISS_WAITINGDIALOG = 4;
	
	public static final int CHANGE_WAITINGDIALOG = 5;
	
	public static final int SHOW_WAITINGDIALOG = 6;
	
	public static final int SELECT_ITEM = 7;
	
	public static final int DELETE_ITEM = 8;
	
	public static final int UPDATA = 9;
	
	public static final int LOADURL = 10;
	
	public static final int ENTERSECRET = 11; // 输入密保
	
	public static final int ALERT_TO_LOGIN = 12;
	
	public static final int ALERT_TO_FINISH = 13;
	
	public static final int CALLBACK = 14;	
	
	public static final int CALLBACK_TO_SAVE_USERS = 15;	
	
	public static final int SEND_VCODE_BACK = 16; // 验证码回复
	
	public static final int GUEST_LOGIN_BACK = 17; // 游客登陆回复
	
	public static final int FIRST_OPEN_APP = 18; // 第一次打开app
	
}
