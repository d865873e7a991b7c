/*
 * Protocol constants: command ids made by OR-ing small offsets onto CMD_BEGIN (0x1000),
 * sub-command codes used within each command, and error codes returned as errortype. Sub-codes
 * restart at small numbers in each group and repeat across groups, so a code is read together with
 * its command. In every request/reply pair the STC reply code is the CTS request code plus one.
 */
package com.cyverel.sdk.define;

public class SharedCommand
{
	private final static int CMD_BEGIN = 0x1000;

	// --------------- BEGIN COMMON CMD
	// ---------------------------------
	public final static int CMD_GAME_ACCOUNT_AUTH = CMD_BEGIN | 0x1;

	public final static int CMD_GAME_LOGIN_AUTH = CMD_BEGIN | 0x2; 

	/**
	 * 0x1005 = 4101; CyveRelStartServer handles only reply lines carrying this cmd.
	 */
	public final static int CMD_GAME_INITSERVICE = CMD_BEGIN | 0x5;

	/** 上传手机的硬件识别码 */
	public final static int CMD_GAME_MOBILE_IDENTIFI = CMD_BEGIN | 0x4;

	public final static int CTS_MOBILE_SAVE_IDENTIFI = 1;

	public final static int STC_MOBILE_SAVE_IDENTIFI_BACK = 2;

	public final static int CTS_MOBILE_GET_IDENTIFIS = 3;

	public final static int STC_MOBILE_GET_IDENTIFIS_BACK = 4;

	// ------------------ CyveRel Register & Login ----------------
	public final static int CTS_USER_REGISTER = 1; // 注册请求挑战

	public final static int STC_USER_REGISTER_BACK = 2;

	/** Client to Server commands */
	public final static int CTS_USER_LOGIN_CHALLENGE = 1;

	/** Server to Client status */
	public final static int STC_USER_LOGIN_CHALLENGE_BACK = 2;

	public final static int CTS_USER_LOGIN_PROOF = 3;

	public final static int STC_USER_LOGIN_PROOF_BACK = 4;

	/**
	 * CTS_USER_GET_USERINFO and CTS_USER_LOGOUT share the value 7, as do their replies at 8.
	 */
	public final static int CTS_USER_GET_USERINFO = 7;

	public final static int STC_USER_GET_USERINFO_BACK = 8;

	public final static int CTS_USER_AUTO_LOGIN_PROOF = 5;

	public final static int STC_USER_AUTO_LOGIN_PROOF_BACK = 6;

	/** 登出 */
	public final static int CTS_USER_LOGOUT = 7;

	public final static int STC_USER_LOGOUT_BACK = 8;

	public final static int CTS_USER_CHANGE_PASSWORD = 3;

	public final static int STC_USER_CHANGE_PASSWORD_BACK = 4;

	/** 修改用户名Client to Server commands */
	public final static int CTS_USER_CHANGE_USERNAME = 5;

	/** 修改用户名Server to Client status */
	public final static int STC_USER_CHANGE_USERNAME_BACK = 6;
	
	//----------------------------------找回密码-----------------------------------

	public final static int CMD_CHECK_IDENTITY = 4097;

	/**
	 * Codes for CMD_CHECK_IDENTITY, whose 4097 equals CMD_BEGIN | 0x1, the same number as
	 * CMD_GAME_ACCOUNT_AUTH.
	 */
	public final static int CTS_CHECK_IDENTITY = 1;
	
	public final static int STC_CHECK_IDENTITY_BACK = 2;
	
	public final static int CTS_GET_ACCOUNT_BY_EMAIL = 3;
	
	public final static int STC_GET_ACCOUNT_BY_EMAIL_BACK = 4;
	
	/**
	 * Values 3 to 8 here are each used by two or three names in this group.
	 */
	public final static int CTS_CHECK_ACCOUNT_SECRECY = 3;
	
	public final static int STC_CHECK_ACCOUNT_SECRECY_BACK = 4;	
	
	public final static int CTS_ANSWER_SECRECY_SINGLE_QUESTION = 5;
	
	public final static int STC_ANSWER_SECRECY_SINGLE_QUESTION_BACK = 6;
	
	public final static int CTS_CHECK_ACCOUNT_EMAIL = 5;
	
	public final static int STC_CHECK_ACCOUNT_EMAIL_BACK = 6;
	
	public final static int CTS_GET_PASSWORD_BY_EMAIL = 5;
	
	public final static int STC_GET_PASSWORD_BY_EMAIL_BACK = 6;
	
	public final static int CTS_RESET_PASSWORD = 7;
	
	public final static int STC_RESET_PASSWORD_BACK = 8;
	
	public final static int CTS_GET_VILIDATAKEY = 7;
	
	public final static int STC_GET_VILIDATAKEY_BACK = 8;
	
	public final static int CTS_COMMIT_VILIDATAKEY = 9;
	
	public final static int STC_COMMIT_VILIDATAKEY_BACK = 10;
	//--------------------------------安全问题------------------------------------
	
	public final static int CMD_SECRECY_QUESTION = 4098;
	
	/**
	 * Codes for CMD_SECRECY_QUESTION, whose 4098 equals CMD_BEGIN | 0x2, the same number as
	 * CMD_GAME_LOGIN_AUTH.
	 */
	public final static int CTS_SET_SECRECY_QUESTION = 1;
	
	public final static int STC_SET_SECRECY_QUESTION_BACK = 2;
	
	public final static int CTS_ANSWER_SECRECY_QUESTION = 3;
	
	public final static int STC_ANSWER_SECRECY_QUESTION_BACK = 4;
	
    //-----------------------------------绑定邮箱--------------------------------------
	
	public final static int CMD_BIND_EMAIL = CMD_BEGIN | 0x03;
	
	/**
	 * Used with CMD_BIND_EMAIL, CMD_BEGIN | 0x03 = 0x1003.
	 */
	public final static int CTS_BIND_EMAIL = 1;
	
	public final static int STC_BIND_EMAIL_BACK = 2;
	
	//---------------------------------修改用户名密码----------------------------------
	
	public final static int CMD_CHANGE_USERNAMEPASSWORD = CMD_BEGIN | 0x30;
	
	/**
	 * Used with CMD_CHANGE_USERNAMEPASSWORD, CMD_BEGIN | 0x30 = 0x1030.
	 */
	public final static int CTS_USER_CHANGE_USERNAMEPASSWORD = 9;

	public final static int STC_USER_CHANGE_USERNAMEPASSWORD_BACK = 10;

	/** 账号验证的错误码 */
	public final static int NO_ERROR = 0;

	/**
	 * Only NO_ERROR (0) is success; getMainServerInfoBack treats any other errortype as a failed
	 * reply.
	 */
	public final static int ERROR_UNKNOWN = 1;

	public final static int DATABASE_ERROR = 4;
	
	public final static int ERROR_USER_NOT_BINDEMAIL = 10;
	
	public final static int ERROR_EMAIL_ACCOUNT_BIND = 16;
	
	public final static int FAILD_EMAIL_NO_BIND = 15;
	
	public final static int FAILD_ACCOUNT_NO_BIND = 17;
	
	public final static int FAILD_ACCOUNT_NO_SET_SECRECY = 18;
	
	public final static int FAILD_ANSWER_QUESTION = 11;
	
	public final static int FAILD_SEND_EMAIL = 12;
	
	public final static int FAILD_ICODE_ERROR = 13; //校验码错误
	
	public final static int FAILD_ICODE_INVALID = 14;//校验码失效
	
	/**
	 * Some error codes share values: 1 is also ERROR_UNKNOWN, and 2 is both FAILD_CHECK_PWD and
	 * FAILD_DB_NOT_FOUND.
	 */
	public final static int FAILD_DB_EXCEPTION = 1;

	public final static int FAILD_CHECK_PWD = 2;

	public final static int FAILD_DB_NOT_FOUND = 2;

	public final static int USER_NO_FIND = 3;
	
	public final static int EMAIL_ERROR = 5;

	public final static int FAILD_GETQUESTIONS = 7;

	public final static int FAILD_SESSIONKEY_INVALID = 8;
	
	public final static int CHECK_FAILD = 6;
	
	public final static int CHECK_FROZEN = 9;
	
	/**
	 * 0x20 and 0x21 are 32 and 33 in decimal.
	 */
	public final static int USERNAME_ALREADY_EXISTS = 0x20;
		
	public final static int USERNAME_NOT_EXISTS = 0x21;
	
	/**
	 * 0x10, 0x11 and 0x12 are 16, 17 and 18, the same values as ERROR_EMAIL_ACCOUNT_BIND,
	 * FAILD_ACCOUNT_NO_BIND and FAILD_ACCOUNT_NO_SET_SECRECY.
	 */
	public final static int SESSION_KEY_ERROR = 0x10;
	
	public final static int AUTO_LOGIN_TIME_OUT = 0x12;
	
	public final static int VALIDATE_KEY_ERROR = 0x11;
	
	/**
	 * 0x30 is 48.
	 */
	public final static int PASSWORD_ERROR = 0x30;
	
	/** 获取memc连接错误码 */
	public final static int FAILD_MEMC_NOT_FOUND = 80;

	public final static int FAILD_MEMC_EXCEPTION = 81;
 
	/**
	 * CMD_BEGIN | 0x20 = 0x1020, used with the save/back pair below.
	 */
	public final static int CMD_FIRST_OPEN_APP= CMD_BEGIN |0x20;
	public final static int CTS_SAVE_FIRST_OPEN_APP = 1;
	public final static int STC_SAVE_FIRST_OPEN_APP_BACK = 2;

}
