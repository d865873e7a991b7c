package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.EditText;

import com.cyverel.sdk.activity.CyveRelLoginActivity;
import com.cyverel.sdk.activity.CyveRelRegisterActivity;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.tsdk.R;

import org.lorlabex.arabempire.sdk.LoginSDKHelper;

import standin.StandInServer;

/**
 * Base of the job tests: the stand-in servers run, their data and the SDK's singletons start empty,
 * and a test waits for the server by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	/**
	 * Set on the telephony manager before each test; DeviceIdProviderTest derives expected ids
	 * from it.
	 */
	public static final String DEVICE_ID = "356938035643809";

	protected StandInServer server;

	@Before
	public void startServers() throws Exception {
		server = StandInServer.start();
		// Empties what an earlier test left on the server.
		server.reset();
		Engine.logins.clear();
		// The device's own ids, as a phone has them
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		// DeviceIdProviderTest expects the id derived from this value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
		for (String name : new String[] { "com.cyverel.sdk.controller.AuthLogicController",
				"com.cyverel.sdk.controller.CyveRelStartServer", "com.cyverel.sdk.controller.SecretLogicController",
				"com.cyverel.sdk.platformInterface.CyveRelSDK", "com.cyverel.sdk.net.UserAuthNetManager" }) {
			// Each class keeps a static instance; nulling it drops the state of an earlier test.
			Field field = Class.forName(name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		// a new process: the first sdkLogin may take the guest way again
		Field flag = LoginSDKHelper.class.getDeclaredField("sdkLoginCalled");
		flag.setAccessible(true);
		flag.set(null, false);
	}

	/** LoginSDKHelper.init on an activity, as the game starts the SDK; waits for the server list. */
	protected Activity initSdk() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoginSDKHelper.init(activity);
		// init is done once the start server's host is StandInServer.HOST, meaning the server list
		// came back.
		waitFor(() -> StandInServer.HOST.equals(CyveRelStartServer.getInstance().getHost()));
		return activity;
	}

	/** Puts an account on the stand-in server, as registering would leave it. */
	protected StandInServer.Account account(String name, String password) {
		StandInServer.Account account = new StandInServer.Account();
		account.name = name;
		// The server holds the password's MD5, as registering sends it.
		account.password = MD5Encrypt.MD5(password);
		account.platform = "ilgp";
		// Ids count from 1 in order of creation; the open id is 100000 plus the id, 100001 for the
		// first.
		account.id = server.accounts.size() + 1;
		account.openID = 100000 + account.id;
		account.uuid = UUID.randomUUID().toString();
		server.accounts.put(name, account);
		return account;
	}

	/** Registers name on the login screen, as a player would, and waits for the login. */
	protected void register(String name, String password) {
		CyveRelSDK.getInstance().loginCyveRelUserCenter(initSdk());
		opened(CyveRelLoginActivity.class).findViewById(R.id.Btn_Register).performClick();
		CyveRelRegisterActivity register = opened(CyveRelRegisterActivity.class);
		type(register.findViewById(R.id.registerUserName), R.id.textUsername, name);
		type(register.findViewById(R.id.registerPassword), R.id.textPassword, password);
		type(register.findViewById(R.id.registerRePassword), R.id.textPassword, password);
		register.findViewById(R.id.Button_OK).performClick();
		// the screen closes on the login's last message
		waitFor(register::isFinishing);
	}

	/** Types text into the edit text field of a screen's row. */
	public static void type(View row, int field, String text) {
		((EditText) row.findViewById(field)).setText(text);
	}

	/**
	 * Waits for the next activity that the app starts, checks its class and opens it from the intent
	 * that was sent, as Android would.
	 */
	public static <T extends Activity> T opened(Class<T> type) {
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it polled; each poll takes the next one off
		// the queue.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		// Built from the sent intent, so the screen gets its extras.
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** Idles the main looper until the condition holds, for at most 15 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each round runs what was posted to the main looper, then checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				// Short pauses let server threads answer between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
