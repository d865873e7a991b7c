// Stand-in for the Getui push SDK's logger: b(String) writes the line to the Android log.
package com.igexin.b.a.c;

import android.util.Log;

public class a {

	public static void b(String msg) {
		Log.d("GetuiSDK", msg);
	}
}
