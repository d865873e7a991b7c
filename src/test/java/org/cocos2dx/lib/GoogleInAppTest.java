/*
 * Tests GoogleInApp's purchase, query and price calls from an AppActivity, once with a
 * StandInBillingService bound as the Play Store billing service and once with nothing bound.
 * Engine shadows nativeRechargeFailed, so every failure the Java side reports lands in a list.
 * GoogleInApp keeps static state, so each test first resets its ready flag and response list. A
 * purchase is expected to ask the store for a buy intent, report the store's answer as a failure,
 * and post a purchase check to the server.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.StandInBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import testsupport.JobTest;

/** The game's purchase calls, with no Play Store and with the billing stand-in. */
@Config(shadows = GoogleInAppTest.Engine.class)
public class GoogleInAppTest extends JobTest {

	private static final String ORDER = "wok2.arab.usd0.99.android,1001,http://account.example:18080/PurchaseCheck";

	/** The engine's side of GoogleInApp: what reached it. */
	@Implements(GoogleInApp.class)
	public static class Engine {
		/**
		 * Static so that the shadow's static method can reach it; it is cleared before each test.
		 */
		static final List<String> failures = new ArrayList<String>();

		@Implementation
		protected static void nativeRechargeFailed(String msg) {
			failures.add(msg);
		}
	}

	@Before
	public void freshProcess() {
		// These static fields survive between tests, so a test must not start with the helper
		// already marked ready.
		GoogleInApp.iap_is_ok = false;
		GoogleInApp.responseList = new ArrayList<String>();
		Engine.failures.clear();
	}

	/** The game starts; with a store the test binds it as the Play Store. */
	private AppActivity startGame(StandInBillingService store) {
		if (store != null) {
			// Binding the billing intent to the given service makes GoogleInApp's bindService
			// reach it as if it were the Play Store.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", StandInBillingService.class.getName()), store);
		}
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// With a store, setup is asynchronous, so this waits for the ready flag. With no store,
		// setup is expected to fail, so there is nothing to wait for.
		waitFor(() -> GoogleInApp.iap_is_ok || store == null);
		return game;
	}

	@Test
	public void purchaseWithTheStandInStoreEndsUnpaid() {
		// Copy-on-write, because the billing calls may be recorded off the test thread while the
		// test reads the list.
		List<String> asked = new CopyOnWriteArrayList<String>();
		StandInBillingService store = new StandInBillingService() {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				asked.add("owned");
				return super.getPurchases(apiVersion, packageName, type, token);
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				asked.add(sku + " for " + payload);
				return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
			}
		};
		// Two products show the price-list format: sku, two underscores, price, two underscores,
		// with entries joined by @@.
		store.addProduct("wok2.arab.usd0.99.android", "$0.99");
		store.addProduct("wok2.arab.usd4.99.android", "$4.99");
		AppActivity game = startGame(store);
		GoogleInApp.query();
		waitFor(() -> asked.size() == 2);

		GoogleInApp.getIAPPrice();
		waitFor(() -> !GoogleInApp.getPriceList().isEmpty());
		assertEquals("wok2.arab.usd0.99.android__$0.99__@@wok2.arab.usd4.99.android__$4.99__",
				GoogleInApp.getPriceList());

		GoogleInApp.purchase(ORDER, 3);
		// Both owned calls came from the query, and the purchase adds only the buy-intent call.
		// The order string's first comma field is used as the sku and its second, 1001, as the
		// payload.
		assertEquals(List.of("owned", "owned", "wok2.arab.usd0.99.android for 1001"), asked);
		assertEquals(1, Engine.failures.size());
		// The store's reply carries response 1, which the failure message must include. The
		// message doubles as the assertion text, so a mismatch shows it.
		assertTrue(Engine.failures.get(0), Engine.failures.get(0).contains("response: 1"));
		waitFor(() -> server.purchases.size() == 1);
		String[] check = server.purchases.get(0);
		assertFalse(check[0].isEmpty());
		// The fourth field of the server's check marks the purchase as failed, so the server also
		// hears of the unpaid order.
		assertEquals("androidpurchasefailed!", check[3]);

		// The store answered at once, so no purchase screen waits for this result.
		shadowOf(game).callOnActivityResult(GoogleInApp.RC_REQUEST, Activity.RESULT_CANCELED, null);
		// False from onActivityResult and an unchanged failure count show that the late result is
		// not handled a second time.
		assertFalse(GoogleInApp.onActivityResult(GoogleInApp.RC_REQUEST, Activity.RESULT_CANCELED, null));
		assertEquals(1, Engine.failures.size());
	}

	@Test
	public void withoutPlayStoreSetupFailsAndCallsReportFailure() {
		startGame(null);
		// With nothing bound, setup ends without setting the ready flag.
		assertFalse(GoogleInApp.iap_is_ok);

		GoogleInApp.purchase(ORDER, 3);
		GoogleInApp.query();
		GoogleInApp.getIAPPrice();
		assertEquals("", GoogleInApp.getPriceList());
		// Purchase and query each report one failure, in call order. getIAPPrice adds none and
		// leaves the price list empty.
		assertEquals(List.of("Purchase Error!", "Query Error!"), Engine.failures);
		// No purchase check reaches the server when the store was never ready.
		assertTrue(server.purchases.isEmpty());
	}
}
