// Stand-in for the Play Store's billing service (what answers the intent
// com.android.vending.billing.InAppBillingService.BIND in package com.android.vending). It lists the
// products it is given, with their prices, owns no purchases and takes no payment: every purchase is
// answered unpaid. Nothing binds it by default; a test binds it with Robolectric's own calls:
//   StandInBillingService store = new StandInBillingService();
//   store.addProduct("wok2.arab.usd0.99.android", "$0.99");
//   shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
//       new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
//       new ComponentName("com.android.vending", StandInBillingService.class.getName()), store);
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {

	// billing response codes
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_ITEM_UNAVAILABLE = 4;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	/** sku -> price as the store shows it */
	private final Map<String, String> prices = new LinkedHashMap<String, String>();

	public synchronized void addProduct(String sku, String price) {
		prices.put(sku, price);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Every version and type is supported here; the Play Store answers unsupported ones as
		// billing unavailable.
		return RESULT_OK;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (prices.containsKey(sku)) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("productId", sku);
				item.put("type", type);
				item.put("price", prices.get(sku));
				// Details hold no title, description or micros price, which the Play Store's also
				// carry.
				details.add(new JSONObject(item).toString());
			}
		}
		Bundle answer = answer(RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/** No payment is taken here, so a listed product is answered unpaid (the buyer did not pay). */
	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		return answer(prices.containsKey(sku) ? RESULT_USER_CANCELED : RESULT_ITEM_UNAVAILABLE);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = answer(RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}
}
