/*
 * Starts MyInstanceIDListenerService with Play services' refresh intent and checks the token it
 * stores for AppsFlyer. The stored uninstall token is removed first, so any value found afterwards
 * comes from this start.
 */
package org.lorlabex.arabempire.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appsflyer.AppsFlyerProperties;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.JobTest;

/** A token refresh hands the install's token to AppsFlyer's uninstall tracking. */
public class MyInstanceIDListenerServiceTest extends JobTest {

	@Test
	public void tokenRefreshHandsTheTokenToAppsFlyer() throws Exception {
		AppsFlyerProperties.getInstance().remove("afUninstallToken");
		// Play services starts the service with its refresh intent
		MyInstanceIDListenerService service = Robolectric.buildService(MyInstanceIDListenerService.class,
				new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1).get();
		// The service ends itself once the token is handed on.
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Asks for the token with the same sender id and "GCM" scope, to compare.
		String token = InstanceID.getInstance(service).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
		String sent = AppsFlyerProperties.getInstance().getString("afUninstallToken");
		// The stored value has a prefix before its first comma; only the part after it must equal
		// the token.
		assertEquals(token, sent.substring(sent.indexOf(',') + 1));
	}
}
