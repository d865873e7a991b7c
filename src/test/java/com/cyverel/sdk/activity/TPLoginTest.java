package com.cyverel.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.LoginStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import standin.StandInServer;
import testsupport.Engine;
import testsupport.JobTest;

/** Job 17: a third-party platform's user logs in through CyveRelTPLoginActivity. */
@Config(shadows = Engine.class)
public class TPLoginTest extends JobTest {

	@Test
	public void platformUserLogsIn() {
		Engine.logins.clear();
		SharedPreferences user = initSdk().getSharedPreferences("user", 0);
		waitFor(() -> user.contains("users") && !user.getBoolean("isFirstOpen", true));

		Intent intent = new Intent().putExtra("id", "1029384756").putExtra("platform", "facebook");
		CyveRelTPLoginActivity screen = Robolectric.buildActivity(CyveRelTPLoginActivity.class, intent).setup().get();
		waitFor(() -> !Engine.logins.isEmpty());
		StandInServer.Account account = server.account("1029384756");
		assertEquals("facebook", account.platform);
		assertEquals(String.valueOf(account.openID), Engine.logins.get(0));
		assertEquals(LoginStatus.Logined, AuthLogicController.getInstance().getLoginStatus());
		assertTrue(screen.isFinishing());
	}
}
