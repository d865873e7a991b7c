/*
 * Tests, under Robolectric, that an SDK started with no active network asks for nothing until
 * connectivity returns. Once it returns, the SDK is expected to fetch the start server list and
 * send the requests made in the meantime. Each test calls startOffline first, so that
 * LoginSDKHelper.init sees no network, and then calls networkBack.
 */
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

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.StartServerStatus;
import com.cyverel.sdk.util.RC4_java;

import org.junit.Test;
import org.lorlabex.arabempire.sdk.LoginSDKHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import testsupport.JobTest;

/** The game started offline; when the network is back, ConnectionReceiver gets the server list. */
public class ConnectionReceiverTest extends JobTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	/** LoginSDKHelper.init with no network. */
	private Activity startOffline() {
		// A null active network makes getActiveNetworkInfo report the device as offline before
		// init runs.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		LoginSDKHelper.init(game);
		return game;
	}

	private void networkBack() {
		// The connected Wi-Fi state is set before the broadcast, so that whatever handles
		// CONNECTIVITY_ACTION sees a network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void networkBackFetchesTheServerList() {
		startOffline();
		// still offline: nothing is asked
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs pending main-looper work, so any reaction to the offline broadcast has happened
		// before the test asserts that nothing was fetched.
		shadowOf(Looper.getMainLooper()).idle();
		// A null server list shows that the broadcast sent while offline started no request.
		assertNull(CyveRelStartServer.getInstance().getServers());

		networkBack();
		// The request completes asynchronously, so the status is polled. The host check then
		// confirms that the fetched list was applied.
		waitFor(() -> StartServerStatus.RequestSuccess.equals(CyveRelStartServer.getInstance().getServerStatus()));
		waitFor(() -> "account.example".equals(CyveRelStartServer.getInstance().getHost()));
	}

	/** Requests made while there is no server list all go out once the network is back. */
	@Test
	public void requestsMadeOfflineAllGoOutWhenTheNetworkIsBack() {
		Activity game = startOffline();
		account("firstplayer", "secret01");
		account("secondplayer", "secret02");
		// Both saves are made while offline, each with its name RC4-encrypted under the same key.
		// All of them must be held and sent once the network returns.
		for (String name : new String[] { "firstplayer", "secondplayer" }) {
			UserAuthNetManager.getInstance().saveUserToServer("ilgp", DEVICE_ID, RC4_java.encry_RC4(name, "cyverel"),
					new CyveRelHandler(game));
		}
		networkBack();
		// Two accounts on the server for this device prove that neither queued save was dropped or
		// merged into the other.
		waitFor(() -> server.deviceAccounts(DEVICE_ID).size() == 2);
	}
}
