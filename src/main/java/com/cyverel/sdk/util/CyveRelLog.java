/*
 * Writes info-level messages to the Android log, but only while WholeVariable.logFlag is set.
 */
package com.cyverel.sdk.util;

import android.util.Log;

import com.cyverel.sdk.define.WholeVariable;

/**
 * @describe 日志输出控件
 */
public class CyveRelLog {
	
	public static void i(String tag, String logStr){
		if(WholeVariable.logFlag) {
			Log.i(tag, logStr);
		}
	}
}
