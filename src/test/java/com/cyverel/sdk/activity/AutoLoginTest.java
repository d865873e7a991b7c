/*
 * Checks the saved auto-login account on a fresh start of the game. savedAutoLogin logs alice01 in
 * with the auto-login mark and waits until the server lists the account for the device. It then
 * nulls the static instance fields of three controller classes and calls initSdk again, so later
 * steps meet new singletons while what was saved on the device stays. The tests then enter by
 * CyveRelSDK.login or by opening the auto-login screen directly, and compare Engine.logins with
 * the open id the server keeps.
 */
package com.cyverel.sdk.activity;

import static com.cyverel.sdk.activity.LoginActivityTest.alert;
import static com.cyverel.sdk.activity.LoginActivityTest.lastUser;
import static com.cyverel.sdk.activity.LoginActivityTest.openLogin;
import static com.cyverel.sdk.activity.LoginActivityTest.typeAndLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.tsdk.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testsupport.Engine;
import testsupport.JobTest;
import org.robolectric.annotation.Config;

/** The saved auto-login account logs in by itself; a refused one goes to the login screen. */
@Config(shadows = Engine.class)
public class AutoLoginTest extends JobTest {

	@Test
	public void loginOpensTheLoginScreenWhichLogsTheSavedAccountIn() throws Exception {
		Activity game = savedAutoLogin();
		CyveRelSDK.getInstance().login(game);
		CyveRelLoginActivity login = opened(CyveRelLoginActivity.class);
		// The login runs in the background, so the test waits for the engine to be told before it
		// reads the first entry.
		waitFor(() -> !Engine.logins.isEmpty());
		assertEquals(String.valueOf(server.account("alice01").openID), Engine.logins.get(0));
		assertTrue(login.isFinishing());
		assertEquals(login.getString(R.string.cyverel_userlogin_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoLoginScreenLogsTheSavedAccountIn() throws Exception {
		Activity game = savedAutoLogin();
		Activity auto = Robolectric.buildActivity(CyveRelAutoLoginActivity.class,
				new Intent(game, CyveRelAutoLoginActivity.class)).setup().get();
		waitFor(() -> !Engine.logins.isEmpty());
		assertEquals(String.valueOf(server.account("alice01").openID), Engine.logins.get(0));
		assertTrue(auto.isFinishing());
	}

	@Test
	public void refusedAutoLoginGoesToTheLoginScreen() throws Exception {
		Activity game = savedAutoLogin();
		server.account("alice01").session = null; // logged out on the server
		Robolectric.buildActivity(CyveRelAutoLoginActivity.class,
				new Intent(game, CyveRelAutoLoginActivity.class)).setup();
		CyveRelLoginActivity login = opened(CyveRelLoginActivity.class);
		// After the refusal, the saved user no longer carries the auto-login mark.
		assertFalse(lastUser(game).getIsAuto());
		assertTrue(Engine.logins.isEmpty());

		// logged in again there with auto-login, then away longer than the server allows
		typeAndLogin(login, "alice01", lastUser(game).getPassword(), R.id.Btn_AutoLogin);
		waitFor(() -> !Engine.logins.isEmpty());
		// 31L * 24 * 3600 * 1000 is 2,678,400,000 ms, which is 31 days. The L keeps the product in
		// long, because in int it would pass Integer.MAX_VALUE (2,147,483,647) and wrap.
		server.account("alice01").lastLogin -= 31L * 24 * 3600 * 1000;
		// Cleared so that the final isEmpty check sees only what this second login did.
		Engine.logins.clear();
		CyveRelSDK.getInstance().login(game);
		CyveRelLoginActivity again = opened(CyveRelLoginActivity.class);
		waitFor(() -> alert() != null);
		assertEquals(again.getString(R.string.cyverel_dialog_tooLongtoLogin), alert());
		assertFalse(again.isFinishing());
		assertTrue(Engine.logins.isEmpty());
	}

	/** alice01 logged in with the auto-login mark; then the game starts again with that account saved. */
	private Activity savedAutoLogin() throws Exception {
		account("alice01", "secret1");
		typeAndLogin(openLogin(initSdk()), "alice01", "secret1", R.id.Btn_AutoLogin);
		// Waiting here lets the login's server work finish before the singletons are thrown away.
		waitFor(() -> server.deviceAccounts(DEVICE_ID).containsKey("alice01"));
		for (Class<?> type : new Class<?>[] { AuthLogicController.class, CyveRelSDK.class, CyveRelStartServer.class }) {
			Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			// The null owner argument is allowed because the fields are static.
			field.set(null, null);
		}
		Engine.logins.clear();
		return initSdk();
	}
}
