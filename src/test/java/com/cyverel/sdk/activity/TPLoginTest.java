/*
 * Checks that a third-party platform login follows a guest session. sdkLogin opens the guest
 * screen, which logs in as a guest and reports one login to the Engine shadow. An intent carrying
 * a platform id and platform name then starts CyveRelTPLoginActivity, which must report a second
 * login with the new account's openID and move the state to Logined.
 */
package com.cyverel.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.LoginStatus;

import org.junit.Test;
import org.lorlabex.arabempire.sdk.LoginSDKHelper;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import standin.StandInServer;
import testsupport.Engine;
import testsupport.JobTest;

/** A third-party platform's user logs in through CyveRelTPLoginActivity, after a guest session. */
@Config(shadows = Engine.class)
public class TPLoginTest extends JobTest {

	@Test
	public void platformUserLogsInAfterAGuest() {
		initSdk();
		LoginSDKHelper.sdkLogin();
		Activity guestScreen = opened(CyverelGuestLoginActivity.class);
		// Engine.logins records the logins handed to the game; one entry means the guest login has
		// gone through.
		waitFor(() -> guestScreen.isFinishing() && Engine.logins.size() == 1);
		assertEquals(LoginStatus.GuestLogined, AuthLogicController.getInstance().getLoginStatus());

		Intent intent = new Intent().putExtra("id", "fb_5550001").putExtra("platform", "facebook");
		CyveRelTPLoginActivity screen = Robolectric.buildActivity(CyveRelTPLoginActivity.class, intent).setup().get();
		// The second entry is the platform login.
		waitFor(() -> Engine.logins.size() == 2);
		StandInServer.Account account = server.account("fb_5550001");
		assertEquals("facebook", account.platform);
		assertEquals(String.valueOf(account.openID), Engine.logins.get(1));
		assertEquals(LoginStatus.Logined, AuthLogicController.getInstance().getLoginStatus());
		assertTrue(screen.isFinishing());
	}
}
