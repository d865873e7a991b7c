package sdk.wappier.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.JobTest;

/** One device id for the install, kept across instances and restarts. */
public class DeviceIdProviderTest extends JobTest {

	private Application app;

	@Before
	public void newProcess() {
		app = RuntimeEnvironment.getApplication();
		// The id is cached in this static; clearing it acts as a new process.
		DeviceIdProvider.deviceUuid = null;
	}

	@Test
	public void sameIdAcrossInstancesAndRestarts() throws Exception {
		UUID id = new DeviceIdProvider(app).getDeviceUuid();
		// With JobTest's ANDROID_ID, the id is the name-based UUID of that id's UTF-8 bytes.
		assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4e5f60789".getBytes("utf8")), id);
		assertEquals(id, new DeviceIdProvider(app).getDeviceUuid());

		// A restart: the process starts empty and the id comes from the saved preference
		DeviceIdProvider.deviceUuid = null;
		// Changing ANDROID_ID shows the id is not derived again.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0f0f0f0f0f0f0f0f");
		assertEquals(id, new DeviceIdProvider(app).getDeviceUuid());
	}

	/** The ANDROID_ID that many devices share gives way to the device id and the SIM serial. */
	@Test
	public void sharedAndroidIdUsesTheDeviceIdAndSimSerial() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("89014103211118510720");
		UUID id = new DeviceIdProvider(app).getDeviceUuid();
		// High half: the ANDROID_ID's hashCode, sign-extended; low half: the device id's hashCode
		// shifted up 32, with the SIM serial's masked to 32 bits below it.
		assertEquals(new UUID("9774d56d682e549c".hashCode(),
				((long) DEVICE_ID.hashCode() << 32) | ("89014103211118510720".hashCode() & 0xffffffffL)), id);
		// Kept as the UUID's text under device_id.
		assertEquals(id.toString(), app.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null));
	}

	/** With no right to read the phone's state, the shared ANDROID_ID gives way to a random id, kept the same way. */
	@Test
	public void sharedAndroidIdWithoutPhoneStateRightKeepsARandomId() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		UUID id = new DeviceIdProvider(app).getDeviceUuid();
		assertEquals(id.toString(), app.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null));
		DeviceIdProvider.deviceUuid = null;
		// The random id is not drawn again: the restart reads it back.
		assertEquals(id, new DeviceIdProvider(app).getDeviceUuid());
	}
}
