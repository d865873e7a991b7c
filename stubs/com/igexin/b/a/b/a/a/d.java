// Stand-in for the Getui push SDK's connection owner that g forwards to:
// it keeps the messages handed to it and counts the calls to b().
package com.igexin.b.a.b.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class d {

	static String e_3 = "d";

	final Handler o = new Handler(Looper.getMainLooper());

	final List<k> received = new ArrayList<k>();

	int bCalls = 0;

	static void access$3700(d owner, k msg) {
		owner.received.add(msg);
	}

	void b() {
		bCalls++;
	}
}
