package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.cyverel.sdk.controller.CyveRelStartServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import testsupport.JobTest;

/** Job 21: the launcher intent opens LaunchActivity, which after 3 s starts AppActivity. */
public class LaunchActivityTest extends JobTest {

	@Test
	public void launcherStartsTheGameAfterThreeSeconds() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage("com.lorlabex.arabempire");
		ActivityController<LaunchActivity> launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup();
		System.out.println("opened: " + launcher.get().getClass().getName());
		assertEquals("googleplay", LaunchActivity.getChannel());

		Thread.sleep(3300); // the launcher's timer thread
		Intent next = shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.get().isFinishing());

		Activity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
		System.out.println("opened: " + game.getClass().getName());
		waitFor(() -> CyveRelStartServer.getInstance().getHost() != null);
		System.out.println("account server: " + CyveRelStartServer.getInstance().getHost() + ":" + CyveRelStartServer.getInstance().getPort());
	}
}
