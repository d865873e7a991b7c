/*
 * Static wrappers forward game analytics and purchase events to the AppsFlyer, Facebook app events
 * and Wappier libraries. init stores the Activity and then starts AppsFlyer tracking with the dev
 * key from resources, a Wappier session and the Wizzo campaign. Every event method that needs a
 * Context uses that stored Activity, so init must run first. onPause and onResume pass the
 * lifecycle on to Wappier.
 */
package org.lorlabex.arabempire.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsConstants;
import com.facebook.AppEventsLogger;
import com.lorlabex.arabempire.R;

import java.util.HashMap;
import java.util.Map;

import net.mbc.wizzosdk.Wizzo;

import sdk.wappier.com.Wappier;

public class AnalysisSDKHelper {
	
	private static Activity mActivity = null;
	
	
	public static void init(Activity activity) {
		mActivity = activity;
		initSDK();
	}
	
	public static void initSDK(){
		AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(),mActivity.getString(R.string.appsflyer_devkey));

        Wappier.getInstance().startSession(mActivity);

        Wizzo.getInstance().setCampaign("wizzo");
	}
	
    public static void kochava_trackEvent(String eventKey, String eventValue) {
    	System.out.println("----AnalysisSDKHelper--2----eventKey---"+eventKey+"--eventValue--"+eventValue);
    	Map<String, Object> eventValues = new HashMap<String, Object>();
        // Each event carries its value under the single key af_content_type; a null value is put
        // into the map as is.
        eventValues.put("af_content_type", eventValue);
        AppsFlyerLib.getInstance().trackEvent(mActivity, eventKey, eventValues);
        
        Log.d("kochava_trackEvent", eventKey);
    }
    
    
    public static void arabempire_trackEvent(String eventKey, String eventValue) {
    	Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_content_type", eventValue);
        AppsFlyerLib.getInstance().trackEvent(mActivity, eventKey, eventValues);
        
        Log.d("arabempire_trackEvent", eventKey);
        // A "CityHallUpdate" key is also sent to Facebook as an achieved-level event, with
        // eventValue as the level. equals throws if eventKey is null.
        if(eventKey.equals("CityHallUpdate"))
        	logAchievedLevelEvent(eventValue);
    }
    
    //FB track ==============
    public static void logAchievedLevelEvent(String level){
    	// A new logger is made on each call, and the level text goes in the fb_level parameter
    	// under the standard achieved-level event name.
    	AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
    	Bundle params = new Bundle();
    	params.putString("fb_level", level);
    	logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL , params);
    }
    
    //wizzo track ===========
    public static void sendWizzoTrackingWithEvent(String productID, String price, String transactionId, String currency){
    	// Double.valueOf throws on a null or non-numeric price. The currency is always reported as
    	// USD whatever currency holds, and the token and type are fixed strings.
    	Wappier.getInstance().trackPurchase(Double.valueOf(price), "USD", transactionId, productID, "purchaseToken", "REMOVE_ADS");
    }
    
    /**
     * Same payload as the two track methods above, with no Facebook step.
     */
    public static void  sendAppsFlyerTrackingWithEvent(String eventKey, String eventValue){
    	Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_content_type", eventValue);
        AppsFlyerLib.getInstance().trackEvent(mActivity, eventKey, eventValues);
        
        Log.d("sendAppsFlyerTrackingWithEvent", eventKey);
    }
    
    
    public static void trackPurchaseEvent(String productid, String revenue){
    	Map<String, Object> eventValue = new HashMap<String, Object>();
    	// Revenue is passed as the given string, with a fixed content type and USD as currency,
    	// under the AppsFlyer purchase event type.
    	eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
    	eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");
    	eventValue.put(AFInAppEventParameterName.CONTENT_ID, productid);
    	eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
    	AppsFlyerLib.getInstance().trackEvent(mActivity, AFInAppEventType.PURCHASE, eventValue);
    }

    public static void onPause() {
    	System.out.println("---AnalysisSDKHelper----onPause------");
    	Wappier.getInstance().onPause();
    }

    
    public static void onDestory() {
    	System.out.println("---AnalysisSDKHelper---onDestory------");
    }
    
    public static void onResume() {
    	System.out.println("----AnalysisSDKHelper----onResume------");
    	Wappier.getInstance().onResume();
    }
    
}
