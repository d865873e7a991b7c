/*
 * Reads the current orientation constant from the context's configuration; it changes with
 * rotation, so it is read anew on every call.
 */
package com.cyverel.sdk.util;

import android.content.Context;

/**
 * 屏幕相关
 */
public class Screen {

	/**
	 * 当前屏幕方向，Configuration.ORIENTATION_PORTRAIT 或 ORIENTATION_LANDSCAPE
	 */
	public static int getScreenOrient(Context context) {
		return context.getResources().getConfiguration().orientation;
	}
}
