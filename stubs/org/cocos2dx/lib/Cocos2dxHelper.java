// Stand-in for the cocos2d-x engine's Cocos2dxHelper: the writable path is the app's files folder.
// The engine's activity hands it the context through init(Context) when it is created.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {

	private static Context sContext = null;

	public Cocos2dxHelper() {
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static String getCocos2dxWritablePath() {
		return sContext.getFilesDir().getAbsolutePath();
	}
}
