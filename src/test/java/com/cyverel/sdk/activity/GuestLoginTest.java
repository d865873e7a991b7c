/*
 * Checks guest login. firstRunGuest starts the SDK with no accounts on the device and lets
 * sdkLogin open the guest login screen. After that screen finishes, it reads the saved guest name
 * and confirms the login through assertLoggedInAs. That helper waits for exactly one engine login
 * and compares it with the server's open id, the login status, the SDK user name and the isGuest
 * flag. The tests then log the guest in again by the login screen's button, the guest auto-login
 * screen or GuestLoginController.init. They also cover a device that already has accounts, an old
 * guest without its own password, and a guest the server does not know.
 */
package com.cyverel.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.controller.GuestLoginController;
import com.cyverel.sdk.define.LoginStatus;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.tsdk.R;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.lorlabex.arabempire.sdk.LoginSDKHelper;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.Engine;
import testsupport.JobTest;

/** The first run's guest login, and the saved guest's login by its three routes. */
@Config(shadows = Engine.class)
public class GuestLoginTest extends JobTest {

	/**
	 * Set by firstRunGuest or by the test itself, and used for preferences and strings.
	 */
	private Activity game;

	private String guestLoginText() {
		return game.getString(R.string.cyverel_guestlogin_success);
	}

	/** The engine was told the open id that the server keeps for name. */
	private void assertLoggedInAs(String name) {
		// Exactly one login is expected: Engine.logins is cleared before each expected login, so
		// earlier logins do not count.
		waitFor(() -> Engine.logins.size() == 1);
		StandInServer.Account account = server.account(name);
		assertEquals(String.valueOf(account.openID), Engine.logins.get(0));
		assertEquals(LoginStatus.GuestLogined, AuthLogicController.getInstance().getLoginStatus());
		assertEquals(name, CyveRelSDK.getInstance().getUsername());
		assertEquals(true, CyveRelSDK.getInstance().getUserInfo().get("isGuest"));
	}

	/** The first run's guest login; returns the guest's name. */
	private String firstRunGuest() {
		game = initSdk();
		LoginSDKHelper.sdkLogin();
		Activity screen = opened(CyverelGuestLoginActivity.class);
		waitFor(screen::isFinishing);
		String name = GuestInfoManager.getGuestUsername(game);
		assertLoggedInAs(name);
		// Cleared so that the next assertLoggedInAs counts only the following login.
		Engine.logins.clear();
		return name;
	}

	@Test
	public void firstRunLogsInANewGuest() {
		String name = firstRunGuest();
		assertTrue(name.startsWith("guest"));
		// its password is its own, not one that the name gives away
		assertFalse(MD5Encrypt.MD5(name.substring(0, 11)).equals(server.account(name).password));
		assertEquals(guestLoginText(), ShadowToast.getTextOfLatestToast());
		assertTrue(GuestInfoManager.getLastIsGuest(game));
		// the next call takes the normal way: the login screen, which logs the last guest in
		LoginSDKHelper.sdkLogin();
		opened(CyveRelLoginActivity.class);
		assertLoggedInAs(name);
	}

	@Test
	public void savedGuestLogsInByTheLoginScreensButton() {
		String name = firstRunGuest();
		CyveRelSDK.getInstance().resetAccount(game);
		// The reset finishes in the background, so the test waits for UNLogin before opening the
		// user centre.
		waitFor(() -> LoginStatus.UNLogin.equals(AuthLogicController.getInstance().getLoginStatus()));
		CyveRelSDK.getInstance().loginCyveRelUserCenter(game);
		CyveRelLoginActivity login = opened(CyveRelLoginActivity.class);
		assertEquals(LoginStatus.UNLogin, AuthLogicController.getInstance().getLoginStatus());
		login.findViewById(R.id.Btn_Guest_Login).performClick();
		assertLoggedInAs(name);
		assertTrue(login.isFinishing());
		// The button logged the saved guest in rather than creating a second account.
		assertEquals(1, server.accounts.size());
	}

	@Test
	public void savedGuestLogsInByTheGuestAutoLoginScreen() {
		String name = firstRunGuest();
		Activity screen = Robolectric.buildActivity(CyveRelGuestAutoLoginActivity.class,
				new Intent(game, CyveRelGuestAutoLoginActivity.class)).setup().get();
		assertLoggedInAs(name);
		assertTrue(screen.isFinishing());
		assertEquals(guestLoginText(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedGuestLogsInByTheController() {
		String name = firstRunGuest();
		// Cleared first, so the wait below shows that the controller's login sets the mark again.
		GuestInfoManager.saveLastIsGuest(game, false);
		GuestLoginController.init(game);
		assertLoggedInAs(name);
		waitFor(() -> GuestInfoManager.getLastIsGuest(game));
	}

	@Test
	public void withAccountsOnTheDeviceTheFirstCallOpensTheLoginScreen() {
		// The device already has one account. The map is copied into a HashMap so it can change
		// later, which a singletonMap alone does not allow.
		server.devices.put(DEVICE_ID, new HashMap<String, Long>(Collections.singletonMap("old_player", 1L)));
		game = initSdk();
		// The account list arrives from the server in the background, and sdkLogin must run after
		// it to take the login screen route.
		waitFor(LoginSDKHelper::haveUsersList);
		LoginSDKHelper.sdkLogin();
		opened(CyveRelLoginActivity.class);
	}

	/** A guest saved on the device with no password of its own logs in with the first 11 characters of its name. */
	@Test
	public void guestWithNoSavedPasswordLogsInAsBefore() {
		String name = "guest0123456789abcdef0123456789abcdef";
		// The server account's password is the first 11 characters of the name: here, guest012345.
		account(name, name.substring(0, 11));
		game = initSdk();
		GuestInfoManager.saveGuestUsername(game, name);
		GuestLoginController.init(game);
		assertLoggedInAs(name);
	}

	@Test
	public void guestTheServerDoesNotKnowIsRefused() {
		game = initSdk();
		GuestInfoManager.saveGuestUsername(game, "guest0123456789abcdef0123456789abcdef");
		GuestLoginController.init(game);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(game.getString(R.string.cyverel_dialgo_unknownError),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(Engine.logins.isEmpty());
		assertFalse(LoginStatus.GuestLogined.equals(AuthLogicController.getInstance().getLoginStatus()));
	}
}
