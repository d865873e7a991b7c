package com.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the player owns, by sku, as an inventory query found them.
 */
public class Inventory {

	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase purchase) {
		// One purchase per sku: a later purchase of the same sku replaces the earlier one.
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
