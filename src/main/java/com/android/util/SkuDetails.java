package com.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service lists it (one entry of DETAILS_LIST).
 */
public class SkuDetails {

	private final String mSku;
	private final String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// Missing fields become empty strings rather than null.
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
