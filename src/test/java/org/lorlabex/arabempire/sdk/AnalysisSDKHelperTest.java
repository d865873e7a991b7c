/*
 * Tests how AnalysisSDKHelper links the game's activity and script calls to AppsFlyer, Facebook
 * app events, Wappier and Wizzo. The SDK singletons keep state across tests, so each test clears
 * that state and then starts a fresh AppActivity. Events are read back from where each SDK keeps
 * them: AppsFlyer's last event from its shared preferences, and Facebook's from the file its
 * logger writes when the context stops.
 */
package org.lorlabex.arabempire.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerProperties;
import com.facebook.AppEventsLogger;
import com.lorlabex.arabempire.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.mbc.wizzosdk.Wizzo;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sdk.wappier.com.Wappier;
import testsupport.JobTest;

/** AppsFlyer, Facebook events, Wappier and Wizzo, as the game's activity and script use them. */
public class AnalysisSDKHelperTest extends JobTest {

	private ActivityController<AppActivity> game;

	@Before
	public void startGame() throws Exception {
		// The SDKs' singletons outlive a test: start them empty, with this test's application
		Wizzo.getInstance().campaign = null;
		Wappier.getInstance().sessionDeviceId = null;
		Wappier.getInstance().purchases.clear();
		AppsFlyerProperties.getInstance().remove(AppsFlyerProperties.AF_KEY);
		// Both fields are static. Nulling them makes init bind Facebook to this test's application
		// rather than an earlier one.
		for (Field context : new Field[] { FacebookHelper.class.getDeclaredField("instance"),
				AppEventsLogger.class.getDeclaredField("applicationContext") }) {
			context.setAccessible(true);
			context.set(null, null);
		}
		// Explicit-only flushing keeps events queued in the logger, so they are persisted when the
		// context stops.
		AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
		game = Robolectric.buildActivity(AppActivity.class).setup();
	}

	@Test
	public void initStartsTheSdksAndWappierGetsPurchasesPausesAndResumes() throws Exception {
		assertEquals(game.get().getString(R.string.appsflyer_devkey),
				AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
		// A session device id shows that init started Wappier.
		assertNotNull(Wappier.getInstance().sessionDeviceId);
		assertEquals("wizzo", Wizzo.getInstance().campaign);

		AnalysisSDKHelper.sendWizzoTrackingWithEvent("gem_pack_1", "4.99", "GPA.1234", "SAR");
		// Wappier receives the price as the number 4.99 and the currency as USD, though SAR was
		// passed, together with fixed token and type values.
		assertEquals(Arrays.asList(Arrays.<Object>asList(4.99, "USD", "GPA.1234", "gem_pack_1", "purchaseToken", "REMOVE_ADS")),
				Wappier.getInstance().purchases);
		game.pause();
		// Activity pause and resume reach Wappier in step.
		assertTrue(Wappier.getInstance().paused);
		game.resume();
		assertFalse(Wappier.getInstance().paused);
	}

	/** Every track call of the script reaches AppsFlyer under its name, with its values. */
	@Test
	public void eachTrackCallReachesAppsFlyerWithItsValues() throws Exception {
		// Each script entry point sends its value under af_content_type, for example step5 for
		// TutorialDone.
		AnalysisSDKHelper.kochava_trackEvent("TutorialDone", "step5");
		assertEquals("{\"af_content_type\":\"step5\"}", appsFlyerGot("TutorialDone").toString());
		AnalysisSDKHelper.arabempire_trackEvent("BarracksUpdate", "3");
		assertEquals("{\"af_content_type\":\"3\"}", appsFlyerGot("BarracksUpdate").toString());
		AnalysisSDKHelper.sendAppsFlyerTrackingWithEvent("FirstPay", "gem_pack_1");
		assertEquals("{\"af_content_type\":\"gem_pack_1\"}", appsFlyerGot("FirstPay").toString());
		AnalysisSDKHelper.trackPurchaseEvent("gem_pack_1", "4.99");
		// A purchase goes out as af_purchase with the revenue, the content id, USD and a fixed
		// category.
		JSONObject purchase = appsFlyerGot("af_purchase");
		assertEquals("4.99", purchase.getString("af_revenue"));
		assertEquals("gem_pack_1", purchase.getString("af_content_id"));
		assertEquals("USD", purchase.getString("af_currency"));
		assertEquals("category_a", purchase.getString("af_content_type"));
	}

	/** A city hall upgrade also goes to Facebook as the achieved-level event; other upgrades don't. */
	@Test
	public void cityHallUpdateAlsoLogsFacebooksAchievedLevel() throws Exception {
		AnalysisSDKHelper.arabempire_trackEvent("BarracksUpdate", "3");
		// Reading the barracks event first ensures it was taken before the city hall one, so any
		// Facebook event it caused would also be in the file.
		appsFlyerGot("BarracksUpdate");
		AnalysisSDKHelper.arabempire_trackEvent("CityHallUpdate", "7");
		assertEquals("{\"af_content_type\":\"7\"}", appsFlyerGot("CityHallUpdate").toString());
		String[] logged = new String[1];
		waitFor(() -> (logged[0] = facebookEvents()).contains("fb_mobile_level_achieved"));
		// Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// counts the level events exactly. For example, a text holding the event once splits into
		// 2 pieces, giving 1.
		assertEquals(1, logged[0].split("fb_mobile_level_achieved", -1).length - 1);
		// The event carries the city hall level, 7, as fb_level.
		assertTrue(logged[0].contains("\"fb_level\":\"7\""));
	}

	/** The values of the last event AppsFlyer took, as it keeps them for its next request. */
	private JSONObject appsFlyerGot(String eventName) throws Exception {
		SharedPreferences kept = game.get().getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
		// Waiting on the name ensures the values read belong to this event, not to an earlier one.
		waitFor(() -> eventName.equals(kept.getString("prev_event_name", null)));
		return new JSONObject(kept.getString("prev_event_value", null));
	}

	/** The events Facebook's logger holds, as it saves them when the app stops. */
	private String facebookEvents() {
		// Stopping the context makes the logger write its queued events to the file that is read
		// next.
		AppEventsLogger.onContextStop();
		return read(new File(game.get().getFilesDir(), "AppEventsLogger.persistedevents"));
	}

	private static String read(File file) {
		try {
			// ISO-8859-1 maps every byte to one char, so any content in the file can be searched
			// as text.
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			// A missing file reads as empty, so a waitFor on it keeps polling until events are
			// written.
			return "";
		}
	}
}
