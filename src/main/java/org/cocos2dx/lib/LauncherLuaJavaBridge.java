/*
 * Static helpers hand app and device details back to the caller as strings or flags. init stores
 * the Activity that getAppVersionCode reads the package manager from, so init must run before it.
 * getDeviceVersionInfo and needInitPlatform do not use the stored Activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * android调用lua脚本的桥接器
 */

public class LauncherLuaJavaBridge {

	private static Activity mActivity;
	
	/**
	 * 初始化
	 * @param appActivity
	 */
	public static void init(Activity appActivity) {
		mActivity = appActivity;
	}
		
	/**
	 * 获取当前APP版本号
	 * @return 当前客户端版本号
	 */
    public static String getAppVersionCode() {
		Log.i("baseversion", "getAppVersionCode");
		String versionName = "1.0";
		try {
			PackageManager manager = mActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
			versionName = info.versionName;
			// A null or empty versionName falls back to "1.0", the same value that is returned
			// when the lookup throws (including when init never ran), so the result is never
			// empty.
			if (null != versionName && versionName.length() > 0) {
				return versionName;
			} else {
				versionName = "1.0";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
    
    /**
     * 获取当前是否需要初始化event平台
     * @return 是否需要初始化
     */
    public static boolean needInitPlatform() {
    	return false;
	}
    
    /** 获取设备基础信息
     */
    public static String getDeviceVersionInfo() {
    	Log.i("DeviceInfo", "getDeviceVersionInfo");
    	String deviceInfo = "device=unknown&osType=android&osVersion=5.0";		//默认值
		try {
			String model = Build.MODEL;
			String osVersion = Build.VERSION.RELEASE;
			deviceInfo = "device=" + model + "&osType=android&osVersion=" + osVersion;
			// Spaces are removed from the whole string, so model "Pixel 7" with release "13" gives
			// device=Pixel7&osType=android&osVersion=13.
			deviceInfo = deviceInfo.replaceAll(" ", "");
		} catch (Exception e) {
			Log.e("DeviceInfo", "Exception", e);
		}
		return deviceInfo;
	}
}
