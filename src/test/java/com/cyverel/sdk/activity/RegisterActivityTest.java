/*
 * Checks registering from the login screen. openRegister taps Register on an open login screen and
 * returns the register screen, and fillAndRegister fills the name, password and repeat and taps
 * OK. A good entry logs in, closes both screens, saves the user on the device and appears in the
 * server's list for the device. Each bad entry shows its own toast. A taken name is refused with a
 * toast that the test waits for, and the existing account stays unchanged.
 */
package com.cyverel.sdk.activity;

import static com.cyverel.sdk.activity.LoginActivityTest.lastUser;
import static com.cyverel.sdk.activity.LoginActivityTest.openLogin;
import static com.cyverel.sdk.activity.LoginActivityTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.LoginStatus;
import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.tsdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import testsupport.Engine;
import testsupport.JobTest;
import org.robolectric.annotation.Config;

/** Register from the login screen; the register screen's error messages. */
@Config(shadows = Engine.class)
public class RegisterActivityTest extends JobTest {

	@Test
	public void newAccountLogsInAndIsKeptOnTheDevice() {
		// Cleared so the first entry below is the new account's login.
		Engine.logins.clear();
		CyveRelLoginActivity login = openLogin(initSdk());
		CyveRelRegisterActivity register = openRegister(login);
		fillAndRegister(register, "carol01", "secret3", "secret3");
		waitFor(() -> !Engine.logins.isEmpty());
		// The server stores the MD5 hash of the chosen password.
		assertEquals(MD5Encrypt.MD5("secret3"), server.account("carol01").password);
		assertEquals(String.valueOf(server.account("carol01").openID), Engine.logins.get(0));
		// Registering also closes the login screen underneath.
		assertTrue(register.isFinishing() && login.isFinishing());
		assertEquals("carol01", lastUser(register).getUsername());
		// The device list on the server is updated in the background, so the test waits for it.
		waitFor(() -> server.deviceAccounts(DEVICE_ID).containsKey("carol01"));
	}

	@Test
	public void eachBadEntryShowsItsMessageAndNothingIsRegistered() {
		account("alice01", "secret1");
		CyveRelRegisterActivity register = openRegister(openLogin(initSdk()));
		// Each row holds a name, a password, the repeat and the resource name of the expected
		// toast; these toasts are read straight after the tap, without waiting.
		String[][] cases = { { "", "secret3", "secret3", "cyverel_dialog_pleaseInputName" },
				{ "carol01", "", "secret3", "cyverel_dialog_pleaseInputPwd" },
				{ "carol01", "secret3", "", "cyverel_dialog_pleaseInputCheckPwd" },
				{ "carol01", "secret3", "secret4", "cyverel_different_password" },
				{ "carol01", "abc", "abc", "cyverel_password_illegal_length" },
				{ "ca", "secret3", "secret3", "cyverel_username_illegal" } };
		for (String[] c : cases) {
			fillAndRegister(register, c[0], c[1], c[2]);
			assertEquals(c[3], string(register, c[3]), ShadowToast.getTextOfLatestToast());
		}
		// The taken-name toast comes later than the others, so its text is fetched first and
		// waited for.
		String taken = string(register, "cyverel_dialog_username_already_exists");
		fillAndRegister(register, "alice01", "secret3", "secret3");
		waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
		// Only alice01 exists, so none of the seven attempts created an account.
		assertEquals(1, server.accounts.size());
		// The taken-name attempt did not overwrite alice01's password.
		assertEquals(MD5Encrypt.MD5("secret1"), server.account("alice01").password);
		assertFalse(register.isFinishing());
		assertFalse(AuthLogicController.getInstance().getLoginStatus() == LoginStatus.Logined);
	}

	private static CyveRelRegisterActivity openRegister(Activity login) {
		login.findViewById(R.id.Btn_Register).performClick();
		return opened(CyveRelRegisterActivity.class);
	}

	/**
	 * The password and repeat fields both hold an EditText with id textPassword, so each is
	 * reached through its own container view.
	 */
	private static void fillAndRegister(Activity register, String name, String password, String again) {
		((EditText) register.findViewById(R.id.registerUserName).findViewById(R.id.textUsername)).setText(name);
		((EditText) register.findViewById(R.id.registerPassword).findViewById(R.id.textPassword)).setText(password);
		((EditText) register.findViewById(R.id.registerRePassword).findViewById(R.id.textPassword)).setText(again);
		register.findViewById(R.id.Button_OK).performClick();
	}
}
