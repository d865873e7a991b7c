package com.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON (INAPP_PURCHASE_DATA) and the store's
 * signature of that JSON (INAPP_DATA_SIGNATURE).
 */
public class Purchase {

	private final String mOrderId;
	private final String mSku;
	private final String mToken;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		// optString gives an empty string for a missing field, never null. consume treats an empty
		// token as missing.
		mOrderId = json.optString("orderId");
		mSku = json.optString("productId");
		mToken = json.optString("purchaseToken");
		// Kept as received, because the signature covers these exact characters.
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
