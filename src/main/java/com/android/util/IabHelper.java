/*
 * Calls must come in a fixed order: startSetup binds the service, and only a successful
 * checkBillingSupported sets mSetupDone, which checkSetupDone demands before any query, consume or
 * purchase. The inventory and consume calls make their blocking service calls on a new thread each
 * and hand the result back through postToMain, which drops it once dispose has run. A purchase
 * spans two calls: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult later takes and clears them, so one flow at a time can wait. Every purchase
 * this helper builds from service data has passed verifyPurchase first.
 */
package com.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Google Play in-app billing (API version 3) for GoogleInApp: binds to the Play Store's billing
 * service, queries and consumes the purchases the player owns and runs the purchase flow.
 * Each purchase's signature is checked against the public key given here; a purchase that fails
 * the check never reaches the game. The listeners of the asynchronous calls run on the main thread.
 */
public class IabHelper {

	/**
	 * The interface version sent with every service call, including the support check in
	 * checkBillingSupported.
	 */
	private static final int API_VERSION = 3;
	/**
	 * The item type sent with every call, so subscriptions are never queried, bought or consumed
	 * here.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * startSetup puts BIND_PACKAGE on the intent so that only the Play Store app's service can be
	 * bound; both are public so other code can build the same intent.
	 */
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String BIND_PACKAGE = "com.android.vending";

	// response codes of the billing service
	static final int BILLING_OK = 0;
	/**
	 * Also used by this helper when binding fails, so callers see one code for a missing store
	 * whether the device or the service reported it.
	 */
	private static final int BILLING_UNAVAILABLE = 3;
	// codes of this helper
	private static final int HELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * The helper's own codes are negative so they stay apart from the service's response codes,
	 * which IabResult carries in the same field.
	 */
	private static final int HELPER_BAD_RESPONSE = -1002;
	private static final int HELPER_VERIFICATION_FAILED = -1003;
	private static final int HELPER_SEND_INTENT_FAILED = -1004;
	private static final int HELPER_USER_CANCELLED = -1005;
	private static final int HELPER_MISSING_TOKEN = -1006;

	// keys of the billing service's bundles
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String BUY_INTENT = "BUY_INTENT";
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	/**
	 * A misspelled key makes the lookup return null; for the list and data keys that ends in
	 * HELPER_BAD_RESPONSE.
	 */
	private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	/**
	 * Present when the owned items span more than one page; queryPurchases keeps asking until it
	 * is absent or empty.
	 */
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	private static final String TAG = "IabHelper";

	/**
	 * Called from onServiceConnected, which Android runs on the main thread, or directly inside
	 * startSetup when binding fails.
	 */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	/**
	 * The inventory may be partial: after a failed signature check or an error on a later page it
	 * still holds the items verified before.
	 */
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * Gets back the same Purchase object that was passed to consumeAsync.
	 */
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * purchase is null unless the result is a success.
	 */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * The application context, so the binding does not keep the calling activity alive and dispose
	 * unbinds through the same context that bound.
	 */
	private final Context mContext;
	private final String mPackageName;
	/**
	 * Base64 X.509 key text; null or empty makes verifyPurchase reject every purchase.
	 */
	private final String mPublicKey;
	/**
	 * Tied to the main looper whatever thread builds the helper, so the listeners of the
	 * asynchronous calls run on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;

	/**
	 * Kept so dispose can unbind; null when binding failed or after dispose.
	 */
	private ServiceConnection mServiceConn = null;
	/**
	 * Set in onServiceConnected and cleared by onServiceDisconnected and dispose.
	 */
	private IInAppBillingService mService = null;
	/**
	 * True only after checkBillingSupported succeeds; dispose clears it.
	 */
	private boolean mSetupDone = false;
	/**
	 * Once true it never turns false: setup is refused, late connections are ignored and posted
	 * results are dropped.
	 */
	private boolean mDisposed = false;

	// the purchase flow that waits for its activity result
	private int mRequestCode;
	/**
	 * Non-null only while a launched flow waits for its activity result; together with
	 * mRequestCode it decides isWaitingFor.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	/**
	 * The key is stored as given and parsed anew on every verification.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mPackageName = ctx.getPackageName();
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds to the billing service and checks that it supports API version 3 for in-app items.
	 * Where no Play Store answers, the listener gets a failure.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// One flag blocks setup after dispose, the other a second setup after one that already
		// succeeded.
		if (mDisposed || mSetupDone) {
			throw new IllegalStateException("IabHelper cannot be set up again.");
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection arriving after dispose is ignored, so the listener is not called
				// for a helper that is gone.
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				// The support check runs here because the listener needs its result; this is the
				// only place where mSetupDone can become true.
				listener.onIabSetupFinished(checkBillingSupported());
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent(BIND_ACTION);
		intent.setPackage(BIND_PACKAGE);
		// bindService returns false when no service matches the intent, for example with no Play
		// Store installed; the connection is then dropped so dispose does not unbind it.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	private IabResult checkBillingSupported() {
		// asInterface gives null for a null binder, which lands here.
		if (mService == null) {
			return new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		try {
			// Any non-zero answer becomes the result's code unchanged.
			int response = mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
			if (response != BILLING_OK) {
				return new IabResult(response, "In-app billing v3 is not supported.");
			}
		} catch (RemoteException e) {
			return new IabResult(HELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
		}
		mSetupDone = true;
		logDebug("Setup successful.");
		return new IabResult(BILLING_OK, "Setup successful.");
	}

	/**
	 * Exposes the raw service for calls this helper does not wrap; null before connection, after a
	 * disconnect and after dispose.
	 */
	public IInAppBillingService getService() {
		return mService;
	}

	/**
	 * Calling it twice unbinds once, since mServiceConn is nulled; clearing mPurchaseListener
	 * makes isWaitingFor false, so a late activity result is no longer handled.
	 */
	public void dispose() {
		logDebug("Disposing.");
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mSetupDone = false;
		mDisposed = true;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** Reads the purchases the player owns on a worker thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Throws on the caller's thread when setup has not succeeded, before any thread starts.
		checkSetupDone("queryInventory");
		new Thread(new Runnable() {
			public void run() {
				// The listener gets this same Inventory even on failure, holding whatever was
				// verified before the error.
				final Inventory inventory = new Inventory();
				final IabResult result = queryPurchases(inventory);
				postToMain(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Pages through the owned items: each getPurchases call returns one page plus a token for the
	 * next. A failed signature marks the whole result HELPER_VERIFICATION_FAILED but the loop goes
	 * on, so with three items of which the second is bad the inventory holds two and the result is
	 * a failure. An error code, a missing list or lists of unequal length stop at once.
	 */
	private IabResult queryPurchases(Inventory inventory) {
		IabResult result = new IabResult(BILLING_OK, "Inventory refreshed.");
		String continuationToken = null;
		try {
			do {
				Bundle owned = mService.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, continuationToken);
				int response = getResponseCode(owned);
				if (response != BILLING_OK) {
					return new IabResult(response, "Error querying owned items.");
				}
				ArrayList<String> dataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
				// Data and signatures pair up by index, so the lists must be equally long.
				if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
					return new IabResult(HELPER_BAD_RESPONSE, "Owned items came without their data or signatures.");
				}
				for (int i = 0; i < dataList.size(); i++) {
					if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
						// Inventory keys by sku, so a later entry for the same sku replaces an
						// earlier one.
						inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
					} else {
						result = new IabResult(HELPER_VERIFICATION_FAILED, "Signature verification failed for an owned item.");
					}
				}
				// A null or empty token ends the loop; the first call sent null to start from the
				// beginning.
				continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
			} while (!TextUtils.isEmpty(continuationToken));
		} catch (RemoteException e) {
			return new IabResult(HELPER_REMOTE_EXCEPTION, "RemoteException while querying owned items.");
		} catch (JSONException e) {
			return new IabResult(HELPER_BAD_RESPONSE, "Bad data of an owned item.");
		}
		logDebug("Inventory: " + result);
		return result;
	}

	/** Consumes the purchase on a worker thread, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Same setup check as queryInventoryAsync; the service call then runs on a new thread.
		checkSetupDone("consume");
		new Thread(new Runnable() {
			public void run() {
				final IabResult result = consume(purchase);
				postToMain(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	private IabResult consume(Purchase purchase) {
		String token = purchase.getToken();
		// Purchase reads purchaseToken with optString, which gives an empty string when the field
		// is absent; such a purchase cannot be consumed and the service is not called.
		if (TextUtils.isEmpty(token)) {
			return new IabResult(HELPER_MISSING_TOKEN, "The purchase of " + purchase.getSku() + " has no token.");
		}
		try {
			int response = mService.consumePurchase(API_VERSION, mPackageName, token);
			if (response != BILLING_OK) {
				return new IabResult(response, "Error consuming " + purchase.getSku() + ".");
			}
		} catch (RemoteException e) {
			return new IabResult(HELPER_REMOTE_EXCEPTION, "RemoteException while consuming " + purchase.getSku() + ".");
		}
		logDebug("Consumed " + purchase.getSku());
		return new IabResult(BILLING_OK, "Consumed " + purchase.getSku() + ".");
	}

	/**
	 * Asks the store to buy the sku. When the store shows its purchase screen, the result comes back
	 * through handleActivityResult with requestCode; when it refuses at once, the listener is told now.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		logDebug("Buying " + sku);
		IabResult failure;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
				// Stored before the store's screen starts, because handleActivityResult needs them
				// as soon as its result comes back.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// Returns at once; the outcome arrives later through handleActivityResult.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			// A non-OK answer reaches the listener at once with the service's code.
			failure = new IabResult(response, "Unable to buy " + sku + ".");
		} catch (IntentSender.SendIntentException e) {
			// The flow never started, so the stored listener is cleared to keep isWaitingFor
			// false.
			mPurchaseListener = null;
			failure = new IabResult(HELPER_SEND_INTENT_FAILED, "Failed to send the purchase intent.");
		} catch (RemoteException e) {
			failure = new IabResult(HELPER_REMOTE_EXCEPTION, "RemoteException while starting the purchase.");
		}
		// Reached only on failure, so purchase is null; the listener runs on the caller's thread,
		// not through the handler.
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Ends the purchase flow waiting for this activity result. Returns false when the result
	 * belongs to no purchase flow of this helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or arriving when no flow waits, are left to the caller.
		if (!isWaitingFor(requestCode)) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so the listener may start a new flow and a repeated
		// result is not handled twice.
		mPurchaseListener = null;

		Bundle extras = data == null ? null : data.getExtras();
		// With no extras the code reads as OK, so resultCode and the presence of the data decide.
		int response = getResponseCode(extras);
		IabResult result;
		Purchase purchase = null;
		if (resultCode != Activity.RESULT_OK) {
			// A cancel without an error code becomes HELPER_USER_CANCELLED: RESULT_CANCELED with
			// code 6 keeps 6, with no code it gives -1005.
			result = new IabResult(response != BILLING_OK ? response : HELPER_USER_CANCELLED, "The purchase was not completed.");
		} else if (response != BILLING_OK) {
			result = new IabResult(response, "The purchase failed.");
		} else {
			String purchaseData = extras == null ? null : extras.getString(INAPP_PURCHASE_DATA);
			String signature = extras == null ? null : extras.getString(INAPP_DATA_SIGNATURE);
			// Both strings are needed, since the signature covers the data exactly as the store
			// sent it.
			if (purchaseData == null || signature == null) {
				result = new IabResult(HELPER_BAD_RESPONSE, "The purchase came without its data or signature.");
			} else if (!verifyPurchase(purchaseData, signature)) {
				result = new IabResult(HELPER_VERIFICATION_FAILED, "Signature verification failed for the purchase.");
			} else {
				try {
					purchase = new Purchase(purchaseData, signature);
					result = new IabResult(BILLING_OK, "Purchase successful.");
				} catch (JSONException e) {
					result = new IabResult(HELPER_BAD_RESPONSE, "Bad purchase data.");
				}
			}
		}
		logDebug("Purchase finished: " + result);
		// Runs on the thread that delivered the activity result.
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Whether a purchase flow of this helper waits for the activity result of requestCode. */
	public boolean isWaitingFor(int requestCode) {
		return mPurchaseListener != null && requestCode == mRequestCode;
	}

	/** Checks the store's SHA1withRSA signature of the purchase data against the public key. */
	private boolean verifyPurchase(String signedData, String signature) {
		// Null or empty data, signature or key give false without touching the crypto classes.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mPublicKey)) {
			return false;
		}
		try {
			// A malformed key or signature throws and so counts as a failed check, like any other
			// exception here.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The data must be the exact JSON text the store signed; any changed character makes
			// verify return false.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed", e);
			return false;
		}
	}

	/** The bundle's RESPONSE_CODE, which the service gives as an int or a long; none means OK. */
	private static int getResponseCode(Bundle bundle) {
		// A missing bundle or key counts as OK; a Long 0 gives 0, an Integer 6 gives 6 and a
		// String value gives HELPER_BAD_RESPONSE.
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		if (code == null) {
			return BILLING_OK;
		}
		return code instanceof Number ? ((Number) code).intValue() : HELPER_BAD_RESPONSE;
	}

	/**
	 * Misuse fails with an exception on the calling thread instead of producing a listener result.
	 */
	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IabHelper is not set up: cannot " + operation + ".");
		}
	}

	/**
	 * The dispose check runs when the posted call executes, not when it is posted, so a result
	 * that finishes after dispose never reaches its listener.
	 */
	private void postToMain(final Runnable call) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					call.run();
				}
			}
		});
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
