/*
 * In-app billing bridge between native game code and the Google Play billing helper. startSetup
 * must run first: it fills the product list and the lookup and revenue maps, creates the helper,
 * and on successful async setup sets iap_is_ok and consumes any products already owned. purchase
 * splits a comma-separated order string into shared static fields and launches the purchase flow.
 * Its listener then consumes the item, stores the signature and JSON, posts an RSA-encrypted order
 * summary to the stored URL, and reports success to native code. Prices are fetched on a
 * background thread by getIAPPrice and later formatted by getPriceList. All state is static, so
 * overlapping purchases share and overwrite the same fields.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.util.AsynHttpPost;
import com.android.util.Base64;
import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.android.util.SkuDetails;
import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.lorlabex.arabempire.R;

import java.math.BigDecimal;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

import javax.crypto.Cipher;

import org.json.JSONException;

import sdk.wappier.com.Wappier;

public class GoogleInApp {

	/**
	 * Gates only LOG_D; the Log.i and System.out calls elsewhere print regardless of this flag.
	 */
	private static boolean IS_DEBUG = true;

	public static void LOG_D(String str) {
		if (IS_DEBUG) {
			Log.d(TAG, "==========" + str);
		}
	}

	// --------------------其他信息---------------------------------------------
	// The helper object
	public static IabHelper mHelper;
	/**
	 * Request code passed to launchPurchaseFlow together with mActivity.
	 */
	public static final int RC_REQUEST = 10001; // arbitrary request code
	/**
	 * Set true only by the setup callback on success; purchase, getIAPPrice and query refuse to
	 * proceed while it is false.
	 */
	public static boolean iap_is_ok = false;
	public static final String TAG = "GoogleInApp";
	/**
	 * Filled by startSetup; serves both as the SKU list for the price query and as the set of
	 * products checked for consumption after an inventory query.
	 */
	public static ArrayList<String> productList = new ArrayList<String>();
	public static Activity mActivity;
	// --------------------接收到的信息---------------------------------------------
	public static ArrayList<String> responseList = new ArrayList<String>();
	// --------------------Merchant PublicKey--------------------------------------
	private final static String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqgjqIGX36McAchyf5NDRXrTY3No+2gxOPaDf7ZBUhr1F5ZBX6rgLW/o6zfE8pCz1UliZOgMCPq8HgHGmVMmu5XStAt1IXXwsJIA3TTltfBFQ7c80UHfIK3OyqSDg/QyetAkoN3jGe1O+0bzSu7Yyag6zeNNqejEE0c6PcPuj0L+f+80EoDqS/WltM6ef9mpXoFMEqe3NqznoqbIkz7EWpHP4drDvclymiBpQBvsKyPtp9NmbgMXTxb9qH/EcwpcTBfX5py1/Nw0ASyAJaOLp3yE3fNFXEoBWq4jEwyssZLtPfTiPxgEhoNjW18E5jvBlMJimncvl2nBkdwpkcSr92wIDAQAB";
	// -----ProductID-----
	private static String ProductID_FOH_GIFT_10 = "wok2.gift.usd9.99.android";
	/**
	 * Product IDs registered in productList and in both maps by startSetup.
	 */
	private static String ProductID_FOH_1 = "wok2.arab.usd0.99.android";
	private static String ProductID_FOH_5 = "wok2.arab.usd4.99.android";
	private static String ProductID_FOH_10 = "wok2.arab.usd9.99.android";
	private static String ProductID_FOH_20 = "wok2.arab.usd19.99.android";
	private static String ProductID_FOH_50 = "wok2.arab.usd49.99.android";
	private static String ProductID_FOH_60 = "wok2.arab.usd99.99.android";
	// -----ProductID MAP-----
	static HashMap<String, String> ProductID_Map = new HashMap<String, String>();
	// -----ProductRevenue MAP-----
	static HashMap<String, String> ProductRevenue_Map = new HashMap<String, String>();
	// -----普通信息-----
	private static String mProductID; // 当前支付的productID
	/**
	 * Set by purchase from the order string and read later by sendHttp when building the order
	 * summary.
	 */
	private static String mPlayerID; // 当前支付的playerID
	private static int mShopid; // 当前支付的shopid

	/**
	 * Third field of the order string, used by sendHttp as the post target.
	 */
	private static String mHTTP;

	// -----FACEBOOK-----
	private static String mOriginalJson;
	/**
	 * Stays null until verifyPurchase runs on a purchase with a non-empty token; sendHttp and the
	 * tracking calls send whatever value is present at that moment.
	 */
	private static String mSignature;
	/**
	 * Used as the currency code for the tracking calls and for Currency.getInstance, which throws
	 * IllegalArgumentException on a code that is not valid ISO 4217.
	 */
	private static String priceType = "USD"; // 货币类型 USD
	/**
	 * Only printed and set to "1" by purchase; nothing else reads it.
	 */
	private static String tage ="0";

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A null helper means onDestroy has already run, so the callback does nothing. Otherwise
		// each product in productList that the inventory reports as owned is consumed
		// asynchronously so it can be bought again.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				LOG_D("QueryInventoryFinishedListener failed");
				System.out.println("Failed to query inventory: " + result);
				return;
			} else {
				for (String productID : productList) {
					Purchase purchase = inventory.getPurchase(productID);
					if (purchase != null) {
						System.out.println("purchase" + purchase.getOrderId());
						mHelper.consumeAsync(inventory.getPurchase(productID),
								mConsumeFinishedListener);
					}
				}

			}
			
		}
	};

	// Called when consumption is complete
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Only failures reach native code; a successful consume is silent because success is
		// reported by the purchase listener.
		public void onConsumeFinished(Purchase purchase, IabResult result) {


			if (!result.isSuccess()) {
				LOG_D("OnConsumeFinishedListener failed");
				nativeRechargeFailed(result.getMessage());
			}
		}
	};
	// Called when a purchase flow finishes
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// On failure, the order summary is posted before native code hears of the failure. On
		// success, only a SKU equal to mProductID is handled, and a mismatch is ignored silently.
		// The item is consumed first. If the purchase has a token, it is stored and sent, and
		// native code receives both success callbacks, the second with the shop id and a price
		// string such as "4.99".
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (mHelper == null)
				return;

			if (result.isFailure()) {

				sendHttp();
				nativeRechargeFailed(result.getMessage());
				return;
			}
			String googlBackProductID = purchase.getSku();
			if (mProductID.equals(googlBackProductID)) {

				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				
				if (purchase.getToken() != null) {
					
					verifyPurchase(purchase);

					nativeRechargeSuccess();

					nativeRechargeSuccessnew(String.valueOf(mShopid),
							getUserRechargePrice());

				}
			}
		}
	};

	/**
	 * Implemented in the native game library; calling one of these before that library is loaded
	 * throws UnsatisfiedLinkError.
	 */
	private static native void nativeRechargePrice(String SultanProductID,
			String IDPrice, String SKUPrice);

	private static native void nativeRechargeFailed(String msg);

	private static native void nativeRechargeSuccess();
	
	private static native void nativeRechargeSuccessnew(String shopid,String price);

	/**
	 * The Context must be an Activity because it is cast below. Clearing productList first keeps
	 * repeated calls from adding the seven IDs twice, while the map puts simply overwrite.
	 */
	public static void startSetup(Context mContext) {
		productList.clear();

		productList.add(ProductID_FOH_1);
		productList.add(ProductID_FOH_5);
		productList.add(ProductID_FOH_10);
		productList.add(ProductID_FOH_20);
		productList.add(ProductID_FOH_50);
		productList.add(ProductID_FOH_60);
		productList.add(ProductID_FOH_GIFT_10);

		// Each ID maps to the same string, so a lookup with a registered ID returns that ID and
		// any other key gives null.
		ProductID_Map.put(ProductID_FOH_1, "wok2.arab.usd0.99.android");// 1
		ProductID_Map.put(ProductID_FOH_5, "wok2.arab.usd4.99.android");// 5
		ProductID_Map.put(ProductID_FOH_10, "wok2.arab.usd9.99.android");// 10
		ProductID_Map.put(ProductID_FOH_20, "wok2.arab.usd19.99.android");// 20
		ProductID_Map.put(ProductID_FOH_50, "wok2.arab.usd49.99.android");// 50
		ProductID_Map.put(ProductID_FOH_60, "wok2.arab.usd99.99.android");// 60
		ProductID_Map.put(ProductID_FOH_GIFT_10, "wok2.gift.usd9.99.android");

		// These strings are parsed with new BigDecimal later, so they must stay plain decimal
		// numbers.
		ProductRevenue_Map.put(ProductID_FOH_1, "0.99");
		ProductRevenue_Map.put(ProductID_FOH_5, "4.99");
		ProductRevenue_Map.put(ProductID_FOH_10, "9.99");
		ProductRevenue_Map.put(ProductID_FOH_20, "19.99");
		ProductRevenue_Map.put(ProductID_FOH_50, "49.99");
		ProductRevenue_Map.put(ProductID_FOH_60, "99.99");
		ProductRevenue_Map.put(ProductID_FOH_GIFT_10, "9.99");

		mActivity = (Activity) mContext;

		mHelper = new IabHelper(mActivity, BASE64_PUBLIC_KEY);

		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		LOG_D("Starting setup.");
		// Setup is asynchronous, so iap_is_ok stays false and purchases fail until this callback
		// succeeds.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				LOG_D("Setup finished.");

				if (!result.isSuccess()) {
					LOG_D("Setup failed.");
					LOG_D("Problem setting up in-app billing: " + result);

					return;
				}
				iap_is_ok = true;
				LOG_D("Setup successful. Querying inventory.");
				try {
					// Querying immediately after setup consumes purchases left unconsumed from an
					// earlier session.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IllegalStateException e) {
					LOG_D("queryInventoryAsync failed IllegalStateException");
					e.printStackTrace();
				} catch (NullPointerException e) {
					LOG_D("queryInventoryAsync failed null exception");
					e.printStackTrace();
				}
			}
		});

	}

	public static void doPay(String playerID, String orderAmount,
			String productID, String productName, String rechargeID,
			String serverID) {
		Log.i(TAG, "enter dopay1");
		Log.i(TAG, "enter dopay1");
		System.out.println("--google----RechargeMgr---doPay----");
	}

	/**
	 * mOrderInfo must carry at least three comma-separated fields, "productID,playerID,url"; fewer
	 * throws ArrayIndexOutOfBoundsException. These fields are stored even when billing is not
	 * ready, but mShopid is updated only on the ready path.
	 */
	public static void purchase(String mOrderInfo, int _shopid) {

		System.out.println("-c--" + mOrderInfo.toString() + "-----tage----->"+tage);
		tage="1";
		
	String[]temp = 	mOrderInfo.split(",");
	mProductID = temp[0];
	mPlayerID = temp[1];
	mHTTP= temp[2];
	new StringBuilder(String.valueOf(mShopid)).append(",").append(mPlayerID).append(",").append(mProductID).append(",").append(mHTTP).toString();
		
		if (iap_is_ok) {
			mShopid = _shopid;
			LOG_D("mOrderInfo = " + mOrderInfo + " mProductID = " + mProductID
					+ " _shopid = " + _shopid);

			try {
				// The mapped SKU is null for an ID not registered in startSetup; mPlayerID goes
				// along as the flow's extra data string.
				mHelper.launchPurchaseFlow(mActivity,
						ProductID_Map.get(mProductID), RC_REQUEST,
						mPurchaseFinishedListener, mPlayerID);
			} catch (IllegalStateException e) {
				nativeRechargeFailed("Purchase Error !");
			} catch (NullPointerException e) {
				nativeRechargeFailed("Purchase Error !");
			}

		} else {
			LOG_D("init failed");
			nativeRechargeFailed("Purchase Error!");
		}
	}

	/**
	 * getSkuDetails is a blocking service call, so it runs on a new thread. responseList is
	 * replaced only when that call returns, which means getPriceList called earlier still sees the
	 * previous list. The value 3 is the billing API version and "inapp" is the item type.
	 */
	public static void getIAPPrice() {
		LOG_D("getIAPPrice");
		if (!iap_is_ok) {
			Log.i(TAG, "未初始化成功");
			return;
		}

		new Thread(new Runnable() {
			public void run() {

				if (mHelper == null) {
					return;
				}
				IInAppBillingService billingservice = mHelper.getService();
				if (billingservice != null) {
					final String ITEM_TYPE_INAPP = "inapp";
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", productList);

					try {
						LOG_D("getIAPPrice 1");
						Bundle skuDetails = billingservice.getSkuDetails(3,
								mActivity.getPackageName(), ITEM_TYPE_INAPP,
								querySkus);
						// Can become null if the bundle lacks DETAILS_LIST; getPriceList checks
						// for that case.
						responseList = skuDetails
								.getStringArrayList("DETAILS_LIST");
					} catch (RemoteException e) {
						e.printStackTrace();
					} 
				}
			}
		}).start();
	}

	public static String getPriceList() {
		String pricelist = "";
		boolean isFirst = true;
		if (responseList != null) {
			LOG_D("getIAPPrice--responseList--size "
					+ responseList.size());
			for (String thisResponse : responseList) {
				SkuDetails d = null;
				try {
					LOG_D("getIAPPrice 3");
					d = new SkuDetails(thisResponse);
					for (int i = 0; i < productList.size(); i++) {
						if (productList.get(i).equals(d.getSku())) {
							String productID = d.getSku();
							String price = d.getPrice();
							String price_type = "";
							LOG_D("getIAPPrice 4");

							if (!isFirst)
								pricelist += "@@";

							pricelist += ProductID_Map.get(productID);
							pricelist += "__";
							pricelist += price;
							pricelist += "__";
							pricelist += price_type;

							isFirst = false;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return pricelist;
		}
		return pricelist;

	}

	/**
	 * When billing is not set up, native code gets a failure instead of a silent no-op.
	 */
	public static void query() {
		if (iap_is_ok) {
			try {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (IllegalStateException e) {
				LOG_D("queryInventoryAsync failed IllegalStateException");
				e.printStackTrace();
			} catch (NullPointerException e) {
				LOG_D("queryInventoryAsync failed null exception");
				e.printStackTrace();
			}
		} else {
			nativeRechargeFailed("Query Error!");
		}
	}

	/**
	 * Returns true when the helper has been disposed. Otherwise the current product's revenue is
	 * converted to cents, for example "4.99" × 100 = 499.00, which setScale(0) turns into "499".
	 * mProductID must map to a revenue entry, or new BigDecimal throws. The helper's own return
	 * value then decides whether the result belonged to it.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (mHelper == null)
			return true;

		String UserRechargePrice = getUserRechargePrice();
		HashMap<String, String> params = new HashMap<String, String>();
		
		BigDecimal dvalue = new BigDecimal(UserRechargePrice);
		BigDecimal nvalue = dvalue.multiply(new BigDecimal("100"));
		UserRechargePrice = nvalue.setScale(0).toString();

		
		AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(mActivity,
				mActivity.getString(R.string.google_rsakey), // 你的公钥
				mSignature, mOriginalJson, UserRechargePrice, priceType, // 当前货币类型 USD
				params);
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clearing mHelper makes the listeners and onActivityResult return early afterwards.
	 */
	public static void onDestroy() {
		if (mHelper != null)

			mHelper.dispose();
		mHelper = null;
	}

	public static void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	
	// //////////////////////////////////////APPSFLYER上传信息////////////////////////////////////////////////////////

	public static void sendAppFlyerLogRecharge() {
		// Acts only after verifyPurchase has stored mPurchase. It first resets mProductID from the
		// purchase SKU so the price lookup matches the bought item. Tracking is sent only when
		// both the token and the order ID are non-empty.
		if (mPurchase != null) {
			mProductID = mPurchase.getSku();
			String rechargePrice = getUserRechargePrice();
			HashMap<String, String> params = new HashMap<String, String>();
			BigDecimal dvalue = new BigDecimal(rechargePrice);
			BigDecimal nvalue = dvalue.multiply(new BigDecimal("100"));
			String UserRechargePrice = nvalue.setScale(0).toString();
			String OrderIdstr = mPurchase.getOrderId();
			if (!mPurchase.getToken().isEmpty() && OrderIdstr != null
					&& !OrderIdstr.isEmpty()) {
				AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(
						mActivity,
						mActivity.getString(R.string.google_rsakey), // 你的公钥
						mSignature, mOriginalJson,
						UserRechargePrice, // 价格
						priceType, // 当前货币类型 USD
						params);
				
				
				// The revenue string is parsed as a double here, for example "9.99" gives 9.99,
				// while the call above uses the cents string.
				Wappier.getInstance().trackPurchase(Double.valueOf(rechargePrice).doubleValue(), priceType,
						mPurchase.getOrderId(), mPurchase.getSku(), mPurchase.getToken(),
						"REMOVE_ADS");
				
                Currency currency = Currency.getInstance(priceType);
         
                faceBookLogPurchase(rechargePrice,currency,"1",mPurchase.getSku(), mProductID);
				

			}
		}
	}

	/**
	 * The purchase, signature and JSON are stored only when the token is non-empty, and the order
	 * is posted only when the order ID is also non-null and non-empty.
	 */
	static void verifyPurchase(Purchase purchase) {
		System.out.println("--verifyPurchase-------");
		if(!purchase.getToken().isEmpty())
		{
			System.out.println("--verifyPurchase---!purchase.getToken().isEmpty()----");
			mPurchase = purchase;
			mSignature =mPurchase.getSignature();
			mOriginalJson = mPurchase.getOriginalJson();
			if(purchase.getOrderId() != null)			
			{
				System.out.println("--verifyPurchase---purchase.getOrderId() != null----");
				if(!purchase.getOrderId().isEmpty())
				{
					System.out.println("--verifyPurchase---!purchase.getOrderId().isEmpty()----");
					sendHttp();
				}
				
			}
			
		}
		
	}
     /**
      * The level tier comes from the price: below 100 stays "0", 150 gives "1", 700 gives "2", and
      * 20000 or more gives "6". For example, "4.99" is logged with level "0".
      */
     public static void faceBookLogPurchase(String price,Currency currency,String numItems ,String contentType,String productId)
     {
            BigDecimal nprice = new BigDecimal(price);
            String level="0";
            float fvalue = nprice.floatValue();
            if(100.0f<=fvalue&& fvalue<500.0f)
            {
                    level ="1";
            }
            else if(500.0f<=fvalue&&  fvalue<2000.0f)
            {
                    level ="2";
            }
            else if(2000.0f<=fvalue&&  fvalue<5000.0f)
            {
                    level ="3";
            }
            else if(5000.0f<=fvalue&&  fvalue<10000.0f)
            {
                    level ="4";
            }
            else if(10000.0f<=fvalue&&  fvalue<20000.0f)
            {
                    level ="5";
            }
            else if(20000.0f<=fvalue)
            {
                    level ="6";
            }
            AppEventsLogger logger =  AppEventsLogger.newLogger(mActivity);
            Bundle parameters = new Bundle();
            parameters.putString("fb_num_items", numItems);
            parameters.putString("fb_content_type",contentType);
            parameters.putString("fb_content_id", productId);
            parameters.putString("fb_level",level);
            logger.logPurchase(nprice, currency, parameters);
     }

	// --------------------------------------------------------------------------------------------------
	private static Purchase mPurchase;
	/**
	 * Two-step lookup from mProductID through ProductID_Map into ProductRevenue_Map; a registered
	 * ID such as the 4.99 product yields "4.99", and an unknown or null ID yields null.
	 */
	public static String getUserRechargePrice() {

		String mPrice = ProductRevenue_Map.get(ProductID_Map.get(mProductID));

		return mPrice;

	}

	/**
	 * The plaintext is "shopid,playerid,productid", for example "3,42,sku". After encryption it is
	 * posted to mHTTP together with the original JSON and signature.
	 */
	static void sendHttp() {
		String temp = new StringBuilder(String.valueOf(mShopid)).append(",").append(mPlayerID).append(",").append(mProductID).toString();
		String orderStr = RSA(temp);

		AsynHttpPost hp = new AsynHttpPost();
		hp.execute(mHTTP, orderStr, mOriginalJson, mSignature);
	}
	// --------------------------------------------------------------------------------------------------
	//google.publickey
	static String RSA(String str)
	{
		// Decodes the X.509 public key from the google_rsakey string resource, encrypts with
		// PKCS#1 v1.5 padding, and Base64-encodes the result. Any exception is printed and yields
		// "". Input must fit in one RSA block, which is the key size in bytes minus 11, and
		// getBytes uses the platform default charset.
		String ret ="";
		try {
			byte[] keyByte = Base64.decode(mActivity.getString(R.string.google_rsakey));
			X509EncodedKeySpec x509ek = new X509EncodedKeySpec(keyByte);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(x509ek);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] sbt = str.getBytes();
			byte[] epByte = cipher.doFinal(sbt);
			String epStr = Base64.encode(epByte);
			ret = epStr;
			
		} catch (Exception e) {
			e.printStackTrace();				
		}
		return ret;
	}
	

}
