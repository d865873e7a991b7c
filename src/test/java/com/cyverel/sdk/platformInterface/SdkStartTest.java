package com.cyverel.sdk.platformInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.StartServerStatus;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import testsupport.JobTest;

/** LoginSDKHelper.init gets the server list, then the device's accounts and the first-open report. */
public class SdkStartTest extends JobTest {

	private static String users(Activity activity) {
		// "[]" when nothing is saved yet, so the contains checks stay false until the list is
		// stored.
		return activity.getSharedPreferences("user", 0).getString("users", "[]");
	}

	/** The accounts the server keeps for this device, the last one logged in first. */
	private void seedDevice(String... names) {
		Map<String, Long> list = new LinkedHashMap<String, Long>();
		long time = System.currentTimeMillis();
		for (String name : names) {
			// Each name is 1 s older than the one before: at time t, neweruser gets t-1000 and
			// olderuser t-2000.
			list.put(name, time -= 1000);
		}
		server.devices.put(DEVICE_ID, list);
	}

	@Test
	public void initGetsServerListDeviceAccountsAndReportsFirstOpen() {
		seedDevice("neweruser", "olderuser");
		Activity game = initSdk();
		assertEquals(StartServerStatus.RequestSuccess, CyveRelStartServer.getInstance().getServerStatus());
		assertEquals(18080, CyveRelStartServer.getInstance().getPort());
		waitFor(() -> users(game).contains("neweruser"));
		// kept oldest first, so the login screen shows the last one logged in
		assertTrue(users(game).indexOf("olderuser") < users(game).indexOf("neweruser"));
		waitFor(() -> !game.getSharedPreferences("user", 0).getBoolean("isFirstOpen", true));
		// Each first-open report holds the package name, then the device id.
		assertEquals("com.lorlabex.arabempire_googleplay", server.firstOpens.get(0)[0]);
		assertEquals(DEVICE_ID, server.firstOpens.get(0)[1]);
	}

	/** Failed replies of the start servers count as failed requests: asked again, the first good one is taken. */
	@Test
	public void failedStartRepliesAreAskedAgain() {
		// Four failed replies come before a good one; init must keep asking until it gets one.
		server.failedStartReplies = 4;
		initSdk();
		assertEquals(StartServerStatus.RequestSuccess, CyveRelStartServer.getInstance().getServerStatus());
	}

	@Test
	public void laterStartKeepsTheSavedListAndReportsNoFirstOpen() throws Exception {
		seedDevice("firstuser");
		Activity first = initSdk();
		waitFor(() -> users(first).contains("firstuser"));
		waitFor(() -> !first.getSharedPreferences("user", 0).getBoolean("isFirstOpen", true));

		// the game starts again on the same install; the server now keeps another account too
		startServers();
		seedDevice("firstuser", "otheruser");
		Activity again = initSdk();
		// Read by reflection; it is set once ObtainUsersList has run, which is what the wait below
		// looks for.
		Field platform = AuthLogicController.class.getDeclaredField("platform");
		platform.setAccessible(true);
		waitFor(() -> {
			try {
				return platform.get(AuthLogicController.getInstance()) != null; // ObtainUsersList has run
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// neither the device's list nor a first open was asked for
		assertNull(CyveRelStartServer.getInstance().getRequestURL());
		// The list saved by the first start is kept: otheruser was added only on the server.
		assertFalse(users(again).contains("otheruser"));
	}
}
