/*
 * Checks the answers LauncherLuaJavaBridge gives the game script, before and after an AppActivity
 * hands the bridge its activity. The static mActivity is cleared before each test, so every test
 * starts with the bridge not yet set going.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import testsupport.JobTest;

/** What the game script asks the bridge, once AppActivity has set it going. */
public class LauncherLuaJavaBridgeTest extends JobTest {

	@Before
	public void notSetGoing() {
		ReflectionHelpers.setStaticField(LauncherLuaJavaBridge.class, "mActivity", null);
	}

	@Test
	public void answersTheScript() {
		ShadowBuild.setModel("SM G960F");
		ShadowBuild.setVersionRelease("9 beta");
		Robolectric.buildActivity(AppActivity.class).setup();
		assertEquals("1.0.0", LauncherLuaJavaBridge.getAppVersionCode());
		// Spaces are dropped from the model and the release, so 9 beta becomes 9beta, and the
		// model likewise becomes one word in the query string.
		assertEquals("device=SMG960F&osType=android&osVersion=9beta", LauncherLuaJavaBridge.getDeviceVersionInfo());
		assertFalse(LauncherLuaJavaBridge.needInitPlatform());
	}

	@Test
	public void versionFallsBackToOneDotZero() {
		// Both with no activity and, later, with an empty version name, the version falls back to
		// 1.0.
		assertEquals("1.0", LauncherLuaJavaBridge.getAppVersionCode());

		Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionName = "";
		assertEquals("1.0", LauncherLuaJavaBridge.getAppVersionCode());
	}
}
