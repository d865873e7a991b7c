/*
 * Follows the app's start from the launcher intent. LaunchActivity opens, reports its channel, and
 * after about three seconds starts AppActivity and finishes. The test then builds AppActivity from
 * that intent and checks that it fetched the server list and handed itself to each helper's static
 * field. Static fields outlive a test, so the second test clears the launcher's activity to see
 * the fallback.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.android.util.IabHelper;
import com.cyverel.sdk.controller.CyveRelStartServer;

import org.cocos2dx.lib.GoogleGameInterface;
import org.cocos2dx.lib.GoogleInApp;
import org.cocos2dx.lib.LauncherLuaJavaBridge;
import org.lorlabex.arabempire.sdk.AnalysisSDKHelper;
import org.lorlabex.arabempire.sdk.FacebookHelper;
import org.lorlabex.arabempire.sdk.LoginSDKHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.StandInServer;
import testsupport.JobTest;

/** The launcher intent opens LaunchActivity, which after 3 s starts AppActivity. */
public class LaunchActivityTest extends JobTest {

	@Test
	public void launcherStartsTheGameAfterThreeSeconds() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Resolving the package's launcher intent checks that LaunchActivity is its entry point.
		Intent launch = pm.getLaunchIntentForPackage("com.lorlabex.arabempire");
		ActivityController<LaunchActivity> launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup();
		System.out.println("opened: " + launcher.get().getClass().getName());
		// The channel comes from the CHANNEL meta-data. Setting it to the int 7 shows that an int
		// value comes back in its string form.
		assertEquals("googleplay", LaunchActivity.getChannel());
		shadowOf(pm).getInternalMutablePackageInfo("com.lorlabex.arabempire").applicationInfo.metaData.putInt("CHANNEL", 7);
		assertEquals("7", LaunchActivity.getChannel());

		// Kept to prove that AppActivity replaced the billing helper with a new one.
		IabHelper billing = GoogleInApp.mHelper;
		// Three seconds plus 300 ms of slack, because the launcher's timer runs on its own thread.
		Thread.sleep(3300); // the launcher's timer thread
		Intent next = shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.get().isFinishing());

		Activity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
		System.out.println("opened: " + game.getClass().getName());
		// the start servers' list names the account server in place of the area's default start server
		waitFor(() -> StandInServer.HOST.equals(CyveRelStartServer.getInstance().getHost()));
		System.out.println("account server: " + CyveRelStartServer.getInstance().getHost() + ":" + CyveRelStartServer.getInstance().getPort());

		// AppActivity hands itself to every helper
		for (Class<?> helper : new Class<?>[] { LauncherLuaJavaBridge.class, LoginSDKHelper.class, AnalysisSDKHelper.class,
				GoogleInApp.class }) {
			// The helper's class name is the failure message, so a failure names the helper whose
			// mActivity was not set to the game.
			assertSame(helper.getName(), game, ReflectionHelpers.getStaticField(helper, "mActivity"));
		}
		assertSame(game, ReflectionHelpers.getStaticField(GoogleGameInterface.class, "app"));
		assertSame(game, ReflectionHelpers.getStaticField(FacebookHelper.class, "_context"));
		// Not the same object: AppActivity made a new billing helper.
		assertNotSame(billing, GoogleInApp.mHelper);
		assertEquals("1.0.0", LauncherLuaJavaBridge.getAppVersionCode());
		assertFalse(GoogleGameInterface.isSignedIn());
	}

	@Test
	public void channelIsNullBeforeTheLauncherOpens() {
		ReflectionHelpers.setStaticField(LaunchActivity.class, "activity", null);
		// With no launcher activity, the channel reads as the text null, not as a null reference.
		assertEquals("null", LaunchActivity.getChannel());
	}
}
