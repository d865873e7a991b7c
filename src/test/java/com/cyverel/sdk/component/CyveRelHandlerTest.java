/*
 * Posts messages straight to a CyveRelHandler bound to a plain activity and checks what it does
 * with them. It raises alerts for ALERT and ALERT_TO_LOGIN, saves the login data to the "user"
 * preferences, and dismisses the shared waiting dialog. send idles the main looper after each
 * message, so its effect can be checked at once.
 */
package com.cyverel.sdk.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.MD5Encrypt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.JobTest;

/** What the shared handler does with the codes that the screens leave to it. */
public class CyveRelHandlerTest extends JobTest {

	private Activity screen;
	private CyveRelHandler handler;

	@Before
	public void openScreen() {
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The global activity points at the same screen that the handler was given.
		WholeVariable.activity = screen;
		handler = new CyveRelHandler(screen);
	}

	private void send(int what, int arg1, Object obj) {
		handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		// Handles the message now instead of leaving it queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String alerted() {
		// Fails with an exception if no alert has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void alertsShowTheirMessage() {
		// a refused auto login without a reason (arg1 1) shows nothing here
		send(MessageType.ALERT_TO_LOGIN, 1, "refused");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With arg1 0, the same code shows its text as an alert.
		send(MessageType.ALERT_TO_LOGIN, 0, "too long since the last login");
		assertEquals("too long since the last login", alerted());
		send(MessageType.ALERT, 0, "wrong password");
		assertEquals("wrong password", alerted());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void savesTheLoginDataAndDismissesTheWaitingDialog() {
		MultiplexingComponent.getInstance().showWaitingDialog(screen, "waiting");
		// The user data set on the auth controller is what SAVEUSERLOGINDATA writes.
		AuthLogicController.getInstance().setUserData("player_one", "secret12", true, true);
		send(MessageType.SAVEUSERLOGINDATA, 0, null);
		// "users" holds a JSON list; getLastUser reads the latest entry, and "[]" is the default
		// when nothing was saved.
		User saved = JSONOperate.getInstance().getLastUser(screen.getSharedPreferences("user", 0).getString("users", "[]"));
		assertEquals("player_one", saved.getUsername());
		// The password is stored as its MD5 hash.
		assertEquals(MD5Encrypt.MD5("secret12"), saved.getPassword());
		assertTrue(saved.getIsAuto());
		// Saving leaves the waiting dialog up until DISMISS_WAITINGDIALOG arrives.
		assertTrue(MultiplexingComponent.getInstance().isWaitingDialogShowing());
		send(MessageType.DISMISS_WAITINGDIALOG, 0, null);
		assertFalse(MultiplexingComponent.getInstance().isWaitingDialogShowing());
	}
}
