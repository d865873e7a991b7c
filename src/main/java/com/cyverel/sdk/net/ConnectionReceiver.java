/*
 * Handles network broadcasts by logging whether the network is connected. When it is connected and
 * no server list is loaded yet, it requests the main server info.
 */
package com.cyverel.sdk.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.util.CyveRelLog;

/**
 * 网络状态接收器
 * 
 */
public class ConnectionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (CyveRelStartServer.getInstance().isNetworkConnected()) {
			CyveRelLog.i("CyverelSDK", "网络已连接");
			if (CyveRelStartServer.getInstance().getServers() == null) {
				CyveRelStartServer.getInstance().getMainServerInfo(null);
			}
		} else {
			CyveRelLog.i("CyverelSDK", "网络未连接");
		}
	}
}
