package com.cyverel.sdk.net;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.StartServerStatus;

import org.junit.Test;
import org.lorlabex.arabempire.sdk.LoginSDKHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import testsupport.JobTest;

/** Job 19: the game started offline; when the network is back, ConnectionReceiver gets the server list. */
public class ConnectionReceiverTest extends JobTest {

	@Test
	public void networkBackFetchesTheServerList() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		LoginSDKHelper.init(game);
		// still offline: nothing is asked
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(CyveRelStartServer.getInstance().getServers());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> StartServerStatus.RequestSuccess.equals(CyveRelStartServer.getInstance().getServerStatus()));
		waitFor(() -> "account.example".equals(CyveRelStartServer.getInstance().getHost()));
	}
}
