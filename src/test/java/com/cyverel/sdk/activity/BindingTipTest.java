/*
 * Checks the note shown once a login reaches the engine. A first-run guest is asked to bind, and
 * OK opens the guest centre. A newly registered account is told its safety level is low. An
 * account with an email gets no alert at all.
 */
package com.cyverel.sdk.activity;

import static com.cyverel.sdk.activity.LoginActivityTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;

import com.cyverel.tsdk.R;

import org.junit.Test;
import org.lorlabex.arabempire.sdk.LoginSDKHelper;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Engine;
import testsupport.JobTest;

/** The binding note that LoginSDKHelper shows after a login. */
@Config(shadows = Engine.class)
public class BindingTipTest extends JobTest {

	@Test
	public void guestIsAskedToBindAndOkOpensTheGuestCentre() {
		Activity game = initSdk();
		LoginSDKHelper.sdkLogin();
		opened(CyverelGuestLoginActivity.class);
		// The note follows the login, so the test waits for the engine's login before reading the
		// alert.
		waitFor(() -> Engine.logins.size() == 1);
		assertEquals(game.getString(R.string.cyverel_tip_guest_login_tip), alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		opened(CyveRelGuestcenterActivity.class);
	}

	@Test
	public void newAccountIsToldItsSafetyLevelIsLow() {
		register("newbie01", "secret1");
		waitFor(() -> Engine.logins.size() == 1);
		assertEquals(LoginSDKHelper.mActivity.getString(R.string.cyverel_level_to_low), alert());
	}

	@Test
	public void accountWithAnEmailGetsNoNote() {
		account("mailed01", "secret1").email = "mailed01@example.com";
		LoginActivityTest.typeAndLogin(LoginActivityTest.openLogin(initSdk()), "mailed01", "secret1");
		waitFor(() -> Engine.logins.size() == 1);
		assertNull(alert());
	}
}
