/*
 * Tests the user and guest centres end to end. The listen method initialises the SDK, waits for
 * the start-up requests and records every process listener callback as a string in events, which
 * the tests search and order-check. Logins skip the login screen: a CyveRelHandler goes to the
 * auth controller and message 14 carries the result code. fromCentre builds the user centre by
 * hand with an ActivityController, so that backToCentre can later deliver the app's next intent to
 * that same instance. Screens are driven through tap and type.
 */
package com.cyverel.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.controller.GuestLoginController;
import com.cyverel.sdk.define.LoginStatus;
import com.cyverel.sdk.listener.OnProcessListener;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.tsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.JobTest;

/** The user and guest centres, log out, change password, change name, a guest binds an account. */
public class UserCenterTest extends JobTest {

	/**
	 * Callback log such as "login 0", "logout 0", "name alice02" or "bind"; tests check both what
	 * is in it and the order.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * The activity that initSdk returns, used as the context for the SDK and the shared
	 * preferences.
	 */
	private Activity game;
	/**
	 * Set by fromCentre and read by backToCentre; it stays null in tests that never call
	 * fromCentre.
	 */
	private ActivityController<CyveRelUsercenterActivity> centre;

	@Before
	public void listen() {
		game = initSdk();
		// the start-up requests (device's accounts, first open) are answered before a test logs in
		SharedPreferences user = game.getSharedPreferences("user", 0);
		waitFor(() -> user.contains("users") && !user.getBoolean("isFirstOpen", true));
		CyveRelSDK.getInstance().setOnProcessListener(new OnProcessListener() {
			@Override
			public void finishLoginProcess(int code) {
				events.add("login " + code);
			}

			@Override
			public void finishLogoutProcess(int code) {
				events.add("logout " + code);
			}

			@Override
			public void finishChangeUserName(String name) {
				events.add("name " + name);
			}

			@Override
			public void finishGuestBind() {
				events.add("bind");
			}
		});
	}

	@Test
	public void userCentreOpensByLoginStateAndLogsOut() {
		// Without a login, opening the user centre goes to the login screen.
		CyveRelSDK.getInstance().openUserCenter(game);
		opened(CyveRelLoginActivity.class);

		loginBy(h -> AuthLogicController.getInstance().Register("alice01", "secret12", h));
		CyveRelSDK.getInstance().openUserCenter(game);
		CyveRelUsercenterActivity userCentre = opened(CyveRelUsercenterActivity.class);
		assertEquals("alice01", this.<TextView>view(userCentre, R.id.textAccount).getText().toString());

		tap(userCentre, R.id.btnLoginOut);
		// Log out both calls back with code 0 and moves the controller to UNLogin.
		waitFor(() -> events.contains("logout 0") && AuthLogicController.getInstance().getLoginStatus() == LoginStatus.UNLogin);
		assertTrue(userCentre.isFinishing());
		assertNull(server.account("alice01").session);
		assertEquals(game.getString(R.string.cyverel_dialog_successToLogout), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestCentreLogsOutAfterConfirming() {
		String guest = guestLogin();
		CyveRelSDK.getInstance().openUserCenter(game);
		CyveRelGuestcenterActivity guestCentre = opened(CyveRelGuestcenterActivity.class);

		tap(guestCentre, R.id.btnLoginOut);
		// The guest log-out asks for confirmation first; until the positive button is pressed, the
		// guest's session is still on the server.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.cyverel_tip_guest_logout_guide), shadowOf(confirm).getMessage().toString());
		assertTrue(server.account(guest).session != null);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> events.contains("logout 0"));
		assertTrue(guestCentre.isFinishing());
		assertNull(server.account(guest).session);
		// After log-out the guest is no longer remembered as the last login.
		assertFalse(GuestInfoManager.getLastIsGuest(game));
	}

	@Test
	public void resetAccountLogsTheGuestOut() {
		String guest = guestLogin();
		// The logout callback is already recorded when resetAccount returns, while the status
		// change still needs a wait.
		CyveRelSDK.getInstance().resetAccount(game);
		assertTrue(events.contains("logout 0"));
		waitFor(() -> AuthLogicController.getInstance().getLoginStatus() == LoginStatus.UNLogin);
		assertNull(server.account(guest).session);
		assertFalse(GuestInfoManager.getLastIsGuest(game));
	}

	@Test
	public void changedPasswordLogsIn() {
		CyveRelChangePwdActivity screen = fromCentre(R.id.userChangePwd, CyveRelChangePwdActivity.class);
		type(screen, R.id.modifyPwdold, "secret12");
		type(screen, R.id.modifyPwdnew, "newpass1");
		type(screen, R.id.modifyPwdCheck, "newpass1");
		tap(screen, R.id.Button_OK);
		// Saving the new password brings the app back to the user centre, which still shows the
		// same name.
		assertEquals("alice01", backToCentre().getText().toString());
		assertTrue(screen.isFinishing());

		// The old password is now refused with code 48, and the new one is accepted with 0.
		assertEquals(48, login("alice01", "secret12"));
		assertEquals(0, login("alice01", "newpass1"));
	}

	@Test
	public void changePasswordRefusesSameOrWrongOldPassword() {
		CyveRelChangePwdActivity screen = fromCentre(R.id.userChangePwd, CyveRelChangePwdActivity.class);
		type(screen, R.id.modifyPwdold, "secret12");
		type(screen, R.id.modifyPwdnew, "secret12");
		type(screen, R.id.modifyPwdCheck, "secret12");
		tap(screen, R.id.Button_OK);
		// A new password equal to the old one is refused with a toast.
		assertEquals(screen.getString(R.string.cyverel_same_to_new_old_pwd), ShadowToast.getTextOfLatestToast());

		type(screen, R.id.modifyPwdold, "wrongpw1");
		type(screen, R.id.modifyPwdnew, "newpass1");
		type(screen, R.id.modifyPwdCheck, "newpass1");
		tap(screen, R.id.Button_OK);
		// A wrong old password comes back as an alert; the screen stays open and the old password
		// still logs in.
		waitFor(() -> alert().equals(screen.getString(R.string.cyverel_old_pwd_wrong)));
		assertFalse(screen.isFinishing());
		assertEquals(0, login("alice01", "secret12"));
	}

	@Test
	public void changedNameShowsInTheCentre() {
		CyveRelChangeUsernameActivity screen = fromCentre(R.id.userChangeName, CyveRelChangeUsernameActivity.class);
		EditText name = view(screen, R.id.textUsername);
		// The name field starts with the current name.
		assertEquals("alice01", name.getText().toString());
		name.setText("alice02");
		tap(screen, R.id.Button_OK);
		assertEquals("alice02", backToCentre().getText().toString());
		assertTrue(events.contains("name alice02"));
		// Renaming moves the record, so the old name no longer finds an account.
		assertNull(server.account("alice01"));
		assertEquals("alice02", CyveRelSDK.getInstance().getUsername());
	}

	@Test
	public void changeNameRefusesATakenName() {
		account("bob0001", "secret34");
		CyveRelChangeUsernameActivity screen = fromCentre(R.id.userChangeName, CyveRelChangeUsernameActivity.class);
		this.<EditText>view(screen, R.id.textUsername).setText("bob0001");
		tap(screen, R.id.Button_OK);
		waitFor(() -> alert().equals(screen.getString(R.string.cyverel_dialog_username_already_exists)));
		assertFalse(screen.isFinishing());
		assertEquals("alice01", server.account("alice01").name);
		assertFalse(events.contains("name bob0001"));
	}

	@Test
	public void guestBindsAnAccount() {
		String guest = guestLogin();
		// The guest's openID, kept to check that binding keeps the same identity.
		int openID = server.account(guest).openID;
		CyveRelSDK.getInstance().openUserCenter(game);
		CyveRelGuestcenterActivity guestCentre = opened(CyveRelGuestcenterActivity.class);
		tap(guestCentre, R.id.btnBind);
		CyveRelRegisterActivity register = opened(CyveRelRegisterActivity.class);
		assertFalse(register.getIntent().hasExtra("model"));
		type(register, R.id.registerUserName, "carol01");
		type(register, R.id.registerPassword, "secret12");
		type(register, R.id.registerRePassword, "secret12");
		tap(register, R.id.Button_OK);

		// The guest login already logged "login 0", so comparing lastIndexOf with indexOf checks
		// that a fresh login follows the bind.
		waitFor(() -> events.contains("bind") && events.lastIndexOf("login 0") > events.indexOf("bind"));
		assertTrue(register.isFinishing());
		assertTrue(guestCentre.isFinishing());
		// The guest record is gone, and its openID now belongs to carol01.
		assertNull(server.account(guest));
		assertEquals(openID, server.account("carol01").openID);
		assertEquals("carol01", CyveRelSDK.getInstance().getUsername());
		assertEquals(LoginStatus.Logined, AuthLogicController.getInstance().getLoginStatus());
	}

	/** Logs in, opens the user centre and from it the screen of that row. */
	private <T extends Activity> T fromCentre(int row, Class<T> type) {
		loginBy(h -> AuthLogicController.getInstance().Register("alice01", "secret12", h));
		CyveRelSDK.getInstance().openUserCenter(game);
		// The intent the SDK started is read from the shadow application and used to build the
		// centre, so this controller owns the instance that backToCentre later reaches.
		centre = Robolectric.buildActivity(CyveRelUsercenterActivity.class, next(CyveRelUsercenterActivity.class)).setup();
		tap(centre.get(), row);
		return opened(type);
	}

	/** The user centre is singleTask: the intent that the app sends to it reaches the open centre. */
	private TextView backToCentre() {
		// Delivers the next user-centre intent to the same controller through newIntent, then
		// reads the account name it shows.
		centre.newIntent(next(CyveRelUsercenterActivity.class));
		return view(centre.get(), R.id.textAccount);
	}

	private static Intent next(Class<?> type) {
		// A one-element array holds the intent because the lambda cannot assign a local variable;
		// the wait polls until an activity has been started.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// The started intent must target the expected class.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Logs in with name and password as the login screen does; gives the code that reached the screen. */
	private int login(String name, String password) {
		return loginBy(h -> {
			// Sets the name and plain password, then sends LoginRequest, as the login screen does.
			AuthLogicController.getInstance().setUserData(name, password, false, true);
			AuthLogicController.getInstance().LoginRequest(h);
		});
	}

	private int loginBy(Consumer<CyveRelHandler> request) {
		// -1 means no answer yet, so the wait ends at the first code: 0 on success, 48 for a wrong
		// password as seen above.
		int[] code = { -1 };
		request.accept(new CyveRelHandler(game) {
			@Override
			public void handleMessage(Message msg) {
				// Calls super first so that the shared handling still runs, then records obj when
				// what is 14.
				super.handleMessage(msg);
				if (msg.what == 14) {
					code[0] = (Integer) msg.obj;
				}
			}
		});
		waitFor(() -> code[0] != -1);
		return code[0];
	}

	/** A first-run guest, as GuestLoginController registers it; gives its name. */
	private String guestLogin() {
		GuestLoginController.init(game);
		// Waits for the guest's login callback and for the guest flag to be saved, then reads the
		// generated name from the saved guest info.
		waitFor(() -> events.contains("login 0") && GuestInfoManager.getLastIsGuest(game));
		return GuestInfoManager.getGuestUsername(game);
	}

	private String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives an empty string when there is no alert or it has no message, so the waitFor
		// conditions can compare without null checks.
		return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(Activity screen, int id) {
		return (T) screen.findViewById(id);
	}

	private void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Types into the text field inside the row with this id. */
	private void type(Activity screen, int row, String text) {
		// A row holds either a password or a username field; the password field is tried first,
		// and the username field is used when it is absent.
		View field = screen.findViewById(row).findViewById(R.id.textPassword);
		((EditText) (field != null ? field : screen.findViewById(row).findViewById(R.id.textUsername))).setText(text);
	}
}
