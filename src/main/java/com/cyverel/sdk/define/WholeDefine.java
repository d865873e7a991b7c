/*
 * Fixed string and number constants: keys for the stored guest record, the log tag for SDK
 * logging, and values for encryption length, email and username encoding, platform and version.
 */
package com.cyverel.sdk.define;

public class WholeDefine
{
	// 通用的常量。
    public final static String PRE_GUEST_NAME = "guest";
    public final static String CURRENT_GUEST_SP_NAME = "cyverel_guest_info";
    public final static String SP_LAST_IS_GUEST = "LastIsGuest";
    public final static String SP_GUEST_USERNAME = "GuestUsername";
    public final static String SP_GUEST_LOGIN_COUNT = "GuestLoginCount";
    public final static String ENCRYPT_PWD = "REPLACE_WITH_ENCRYPT_PWD";
    public final static int ENCRYPT_LENGTH = 10;
    /**
     * Tag that CyveRelStartServer passes to every CyveRelLog.i call.
     */
    public final static String SDK_LOG_TAG = "AcmeSDK";
    
    //电子邮箱编码
    public final static String EMAILCODING = "acmeemail";
    //用户名编码
    public final static String USERNAMEENCODING = "acme";
    
    public final static String PLATFORM = "ilgp";
    
    public final static String VERSION = "acmesdk_1";
}
