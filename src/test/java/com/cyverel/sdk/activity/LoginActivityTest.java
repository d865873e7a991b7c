/*
 * Checks the login screen: a good login with the auto-login mark, the history drop-down, and the
 * refusals for bad input. openLogin, typeAndLogin, alert, users, lastUser and string are
 * package-level helpers that other activity tests import. They open the screen through the user
 * centre, fill its fields and tap Login, read the alert on screen, and read the accounts saved in
 * shared preferences. The first four refusals are read from the toast right after the tap, while
 * the wrong password and the unknown name are waited for as alerts.
 */
package com.cyverel.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.LoginStatus;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.tsdk.R;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.lorlabex.arabempire.sdk.LoginSDKHelper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Engine;
import testsupport.JobTest;
import org.robolectric.annotation.Config;

/** The login screen; its error messages; the history drop-down. */
@Config(shadows = Engine.class)
public class LoginActivityTest extends JobTest {

	@Test
	public void nameAndPasswordLogInAndTheMarksAreKept() {
		account("alice01", "secret1");
		// Cleared so the first entry read below belongs to this login.
		Engine.logins.clear();
		CyveRelLoginActivity login = openLogin(initSdk());
		typeAndLogin(login, "alice01", "secret1", R.id.Btn_AutoLogin);
		waitFor(() -> !Engine.logins.isEmpty());
		assertEquals(String.valueOf(server.account("alice01").openID), Engine.logins.get(0));
		assertTrue(login.isFinishing());
		User kept = lastUser(login);
		assertEquals("alice01", kept.getUsername());
		// Only the auto-login mark was tapped, yet the kept user carries both marks.
		assertTrue(kept.getIsAuto() && kept.getIsKeepPwd());
		// The saved password is the MD5 hash, not the typed text.
		assertEquals(MD5Encrypt.MD5("secret1"), kept.getPassword());
	}

	@Test
	public void historyRowFillsTheFieldsAndDeletingDropsIt() throws Exception {
		account("alice01", "secret1");
		account("bob0001", "secret2");
		// bob0001 is listed on the server for this device and never logs in during the test, so it
		// reaches the drop-down only through that list.
		server.devices.put(DEVICE_ID, new LinkedHashMap<String, Long>(Map.of("bob0001", 1000L)));
		Activity game = initSdk();
		waitFor(() -> CyveRelSDK.getInstance().haveUsersList()); // the device's accounts, from the server
		typeAndLogin(openLogin(game), "alice01", "secret1", R.id.Btn_KeepPwd);
		waitFor(() -> !Engine.logins.isEmpty());

		LoginSDKHelper.sdkLogin();
		CyveRelLoginActivity login = opened(CyveRelLoginActivity.class);
		login.onWindowFocusChanged(true); // the window takes focus, as on a device
		login.findViewById(R.id.cyverel_image_popup).performClick();
		// The list is a private field of the activity, so it is read by reflection.
		ListView rows = (ListView) field(login, "listView");
		assertEquals(2, rows.getAdapter().getCount());
		// Row 0 is alice01, the account that just logged in, and row 1 is bob0001 from the server.
		assertEquals("bob0001", rows.getAdapter().getItem(1));
		rows.getAdapter().getView(1, null, rows).performClick();
		waitFor(() -> "bob0001".equals(text(login, R.id.textUsername)));
		// bob0001 has no kept password, so the password field is left empty.
		assertEquals("", text(login, R.id.textPassword));
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.cyverel_item_delImage).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals("", text(login, R.id.textUsername));
		// Deleting marks the saved user as deleted instead of removing it from the saved list.
		assertTrue(JSONOperate.getInstance().getUserByUsername(users(login), "bob0001").getIsDelete());

		rows.getAdapter().getView(0, null, rows).performClick();
		waitFor(() -> "alice01".equals(text(login, R.id.textUsername)));
		assertEquals(MD5Encrypt.MD5("secret1"), text(login, R.id.textPassword)); // the kept password logs in as it is
		login.findViewById(R.id.Btn_OK).performClick();
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void eachBadInputShowsItsMessageAndNothingLogsIn() {
		account("alice01", "secret1");
		CyveRelLoginActivity login = openLogin(initSdk());
		// Each row holds a name, a password and the resource name of the expected toast: an empty
		// name, an empty password, a name that is too short and a password that is too short.
		String[][] cases = { { "", "secret1", "cyverel_dialog_pleaseInputName" },
				{ "alice01", "", "cyverel_dialog_pleaseInputPwd" }, { "al", "secret1", "cyverel_username_illegal" },
				{ "alice01", "abc", "cyverel_password_illegal_length" } };
		for (String[] c : cases) {
			typeAndLogin(login, c[0], c[1]);
			// The resource name is the assertion message, so a failure names the case.
			assertEquals(c[2], string(login, c[2]), ShadowToast.getTextOfLatestToast());
		}
		// These inputs pass the first four checks and come back as an alert instead of a toast.
		String[][] refused = { { "alice01", "secret9", "cyverel_dialog_passwordError" },
				{ "nobody01", "secret1", "cyverel_dialog_userNotExist" } };
		for (String[] c : refused) {
			typeAndLogin(login, c[0], c[1]);
			waitFor(() -> alert() != null);
			assertEquals(string(login, c[2]), alert());
		}
		// No case closed the screen or left the status at Logined.
		assertFalse(login.isFinishing());
		assertFalse(AuthLogicController.getInstance().getLoginStatus() == LoginStatus.Logined);
	}

	static CyveRelLoginActivity openLogin(Activity game) {
		CyveRelSDK.getInstance().loginCyveRelUserCenter(game);
		return opened(CyveRelLoginActivity.class);
	}

	/** Types name and password, ticks the marks given, taps Login. */
	static void typeAndLogin(Activity login, String name, String password, int... marks) {
		((EditText) login.findViewById(R.id.textUsername)).setText(name);
		((EditText) login.findViewById(R.id.textPassword)).setText(password);
		// Each mark is a view id clicked once, in the order given.
		for (int mark : marks) {
			login.findViewById(mark).performClick();
		}
		login.findViewById(R.id.Btn_OK).performClick();
	}

	/** The message of the alert on screen, if the latest dialog is one (not the waiting dialog). */
	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so the waiting dialog is excluded here; a dialog
		// that is no longer showing also gives null.
		return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	static String users(Context context) {
		// The accounts are a JSON string under the key users in the private preferences file user,
		// and "[]" stands for none saved.
		return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("users", "[]");
	}

	static User lastUser(Context context) {
		return JSONOperate.getInstance().getLastUser(users(context));
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	static String string(Context context, String name) {
		// Looks up a string resource by its name. getIdentifier returns 0 for an unknown name, and
		// getString then throws Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there and not in a superclass.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
