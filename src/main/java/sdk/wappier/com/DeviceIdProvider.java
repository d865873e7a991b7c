/*
 * Computes one UUID for this app install and caches it in two places: a static field shared by
 * every instance and a private preferences file, so later constructions and later process starts
 * reuse it. The constructor does all the work under double-checked locking on the class, and
 * getDeviceUuid only reads the static field.
 */
package sdk.wappier.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdProvider {
	
	protected static UUID deviceUuid;
	
	public DeviceIdProvider(Context context){
		//Вычисляем, только если ещё ничего не закэшировано
		if (deviceUuid == null){
			synchronized(DeviceIdProvider.class)
			{
				if (deviceUuid == null)
				{	
					final SharedPreferences shared = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
					final String id = shared.getString("device_id", null);
					
					if (id != null)
						deviceUuid = UUID.fromString(id);
					else {
						// Prefixing with "" turns a null ANDROID_ID into the text "null", so the
						// hashing below never sees null.
						final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
						try {
							// Every ANDROID_ID except this one listed value gets a name-based UUID
							// from its UTF-8 bytes; that value falls back to telephony ids.
							if (!"9774d56d682e549c".equals(androidId)) {
								deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
							}
							else
							{
								final String deviceId = "" + ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
								final String simSerialNumber = "" + ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
								// The device id hash fills the high 32 bits, the SIM hash the low 32.
								deviceUuid = new UUID(androidId.hashCode(), ((long)deviceId.hashCode() << 32) | (simSerialNumber.hashCode() & 0xffffffffL));
							}						
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch(SecurityException e)
						{
							// NO PERMISSION READ PHONE STATE: a random id, kept below like any other
							deviceUuid = UUID.randomUUID();
						}
					}
					
					shared.edit().putString("device_id", deviceUuid.toString()).apply();
				}
			}
		}
		
	}
	
	public UUID getDeviceUuid(){
		return DeviceIdProvider.deviceUuid;	
	}
}
