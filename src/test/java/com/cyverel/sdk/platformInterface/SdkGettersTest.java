/*
 * Logs an account in through the SDK's login screen, then checks that each CyveRelSDK getter
 * returns the value the test server keeps for that account. Both proofs are expected as the MD5 of
 * the id followed by the session, so changing either the concatenation order or the hash breaks
 * them. The users list exists but is empty after init, and it only fills after the login.
 */
package com.cyverel.sdk.platformInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.cyverel.sdk.activity.CyveRelLoginActivity;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.LoginStatus;
import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.tsdk.R;

import java.util.Map;

import org.junit.Test;

import standin.StandInServer;
import testsupport.JobTest;

/** After a login, the SDK's getters give the values the server keeps for the account. */
public class SdkGettersTest extends JobTest {

	@Test
	public void gettersGiveTheLoggedInAccountsValues() {
		StandInServer.Account kept = account("desert_king", "oasis2024");
		kept.email = "king@example.com";
		Activity game = initSdk();
		// Init saves the device's account list even when it is empty, yet haveUsersList is still
		// false for an empty list.
		waitFor(() -> game.getSharedPreferences("user", 0).contains("users")); // the device's (empty) list
		CyveRelSDK sdk = CyveRelSDK.getInstance();
		assertFalse(sdk.haveUsersList());

		sdk.login(game);
		CyveRelLoginActivity login = opened(CyveRelLoginActivity.class);
		((EditText) login.findViewById(R.id.textUsername)).setText(kept.name);
		((EditText) login.findViewById(R.id.textPassword)).setText("oasis2024");
		login.findViewById(R.id.Btn_OK).performClick();
		// The login screen finishing marks the end of the asynchronous login, so the status check
		// must come after it.
		waitFor(login::isFinishing);
		assertEquals(LoginStatus.Logined, AuthLogicController.getInstance().getLoginStatus());

		assertEquals(String.valueOf(kept.openID), sdk.getOpenID());
		assertEquals(MD5Encrypt.MD5(kept.openID + kept.session), sdk.getProof());
		assertEquals(kept.uuid, sdk.getUUID());
		assertEquals(MD5Encrypt.MD5(kept.uuid + kept.session), sdk.getUUIDProof());
		assertEquals(kept.name, sdk.getUsername());
		Map<String, Object> info = sdk.getUserInfo();
		assertEquals(false, info.get("isGuest"));
		assertEquals(true, info.get("isBindEmail"));
		// The users list fills after the login, not at once, so this waits rather than asserting.
		waitFor(sdk::haveUsersList);
	}
}
