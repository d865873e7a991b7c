package com.cyverel.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.LoginStatus;
import com.cyverel.tsdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;
import testsupport.JobTest;

/** The SDK's sample screen opens the login screen or the user centre, and resets the account. */
public class TestActivityTest extends JobTest {

	@Test
	public void playOpensLoginThenUserCentreAndResetLogsOut() {
		StandInServer.Account account = account("dave001", "secret12");

		CyveRelTestActivity sample = Robolectric.buildActivity(CyveRelTestActivity.class).setup().get();
		SharedPreferences user = sample.getSharedPreferences("user", 0);
		// Waits for the start-up requests to store the device's users and clear isFirstOpen, so
		// they cannot overlap the login.
		waitFor(() -> user.contains("users") && !user.getBoolean("isFirstOpen", true));

		sample.findViewById(R.id.play).performClick();
		CyveRelLoginActivity login = opened(CyveRelLoginActivity.class);
		((EditText) login.findViewById(R.id.loginUserName).findViewById(R.id.textUsername)).setText("dave001");
		((EditText) login.findViewById(R.id.loginPassword).findViewById(R.id.textPassword)).setText("secret12");
		login.findViewById(R.id.Btn_OK).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals(LoginStatus.Logined, AuthLogicController.getInstance().getLoginStatus());

		// Once logged in, the same play button opens the user centre instead of login.
		sample.findViewById(R.id.play).performClick();
		CyveRelUsercenterActivity centre = opened(CyveRelUsercenterActivity.class);
		assertEquals("dave001", ((TextView) centre.findViewById(R.id.textAccount)).getText().toString());

		sample.findViewById(R.id.reset).performClick();
		waitFor(() -> AuthLogicController.getInstance().getLoginStatus() == LoginStatus.UNLogin);
		// Reset also ends the session on the server, not only in the client.
		assertNull(account.session);
	}
}
