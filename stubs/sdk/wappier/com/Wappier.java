// Stand-in for the Wappier SDK's entry point: it keeps its session's device id (from the SDK's own
// DeviceIdProvider), the purchases it is told of and whether the app is paused.
package sdk.wappier.com;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Wappier {

	private static Wappier instance = null;

	public String sessionDeviceId = null;
	public boolean paused = false;
	/** amount, currency, transaction id, product id, token, type */
	public final List<List<Object>> purchases = new ArrayList<List<Object>>();

	public static synchronized Wappier getInstance() {
		if (instance == null) {
			instance = new Wappier();
		}
		return instance;
	}

	public void startSession(Activity activity) {
		sessionDeviceId = new DeviceIdProvider(activity).getDeviceUuid().toString();
		paused = false;
	}

	public void trackPurchase(double amount, String currency, String transactionId, String productId,
			String purchaseToken, String type) {
		purchases.add(Arrays.<Object>asList(amount, currency, transactionId, productId, purchaseToken, type));
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}
}
