/*
 * Runs FacebookHelper on the game's real activity, with GraphServer replacing Request's batch
 * sending so the user request is answered at once and counted. Before each test the Facebook SDK's
 * statics and the helper's singleton are cleared, then the activity is built and only after it the
 * helper is fetched. Login is finished by loginScreenAnswers, which sends a token result back to
 * the activity as the login screen would. Results are read through Robolectric shadows and through
 * reflection on private SDK members.
 */
package org.lorlabex.arabempire.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testsupport.JobTest;

/** Facebook login, share, logout and the lifecycle, on the game's activity. */
@Config(shadows = FacebookHelperTest.GraphServer.class)
public class FacebookHelperTest extends JobTest {

	/** Facebook's Graph server, out of reach here: it answers the "me" request with a user. */
	@Implements(Request.class)
	public static class GraphServer {
		/**
		 * Requests answered since startGame reset it; shows whether a login fetched the user.
		 */
		static int asked;

		@Implementation
		protected static RequestAsyncTask executeBatchAsync(Request... requests) throws Exception {
			// Response's private parser turns JSON text into responses as if they came over a
			// connection.
			Method answer = Response.class.getDeclaredMethod("createResponsesFromString", String.class,
					HttpURLConnection.class, RequestBatch.class, boolean.class);
			answer.setAccessible(true);
			for (Request request : requests) {
				asked++;
				// Each request is answered alone, in a one-request batch, with the same user: id
				// "4", named Ali.
				List<?> responses = (List<?>) answer.invoke(null, "{\"id\":\"4\",\"name\":\"Ali\"}", null,
						new RequestBatch(request), false);
				// The callback runs on the calling thread, so the answer is in before
				// executeBatchAsync returns.
				request.getCallback().onCompleted((Response) responses.get(0));
			}
			return null;
		}
	}

	private ActivityController<AppActivity> game;
	private FacebookHelper fb;

	@Before
	public void startGame() throws Exception {
		// The SDKs keep the first test's application in their statics
		Session.setActiveSession(null);
		field(Session.class, "staticContext").set(null, null);
		field(FacebookHelper.class, "instance").set(null, null);
		field(AppEventsLogger.class, "applicationContext").set(null, null);
		((Map<?, ?>) field(AppEventsLogger.class, "stateMap").get(null)).clear();
		// Events are sent only on an explicit flush, so the logger keeps them counted for the
		// lifecycle test.
		AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
		// The count is static and would carry over from the last test.
		GraphServer.asked = 0;
		game = Robolectric.buildActivity(AppActivity.class).setup();
		fb = FacebookHelper.GetShareInstant();
	}

	@Test
	public void shareLogsInThenOpensTheFeedDialogAndLogoutClearsTheSession() throws Exception {
		Session session = Session.getActiveSession();
		// A fresh session is only CREATED, so a share has to log in first.
		assertEquals(SessionState.CREATED, session.getState());

		fb.sharetofb("http://example.com/game", "Arab Empire", "caption", "http://example.com/p.png", "I won");
		// Sharing while logged out opens no dialog yet; it asks for the login screen first.
		assertNull(ShadowDialog.getLatestDialog());
		loginScreenAnswers();
		assertTrue(session.isOpened());
		Dialog feed = ShadowDialog.getLatestDialog();
		assertTrue(feed instanceof WebDialog && feed.isShowing());
		// The dialog's URL is private; the description sits in it percent-encoded, the space as
		// %20.
		assertTrue(((String) field(WebDialog.class, "url").get(feed)).contains("description=I%20won"));

		fb.Logout();
		assertTrue(session.isClosed());
		// Logout also empties the token cached in shared preferences.
		assertFalse(TokenCachingStrategy.hasTokenInformation(new SharedPreferencesTokenCachingStrategy(game.get()).load()));
	}

	/** Login from each state: a new session asks for the login screen, an open one reopens from the
	 * saved token without it, a closed one asks again; an empty description shares nothing. */
	@Test
	public void loginFromEachSessionStateAndAnEmptyShare() throws Exception {
		fb.sharetofb("http://example.com/game", "Arab Empire", "caption", "http://example.com/p.png", "");
		loginScreenAnswers();
		// An empty description still logs in and fetches the user once, yet opens no feed dialog.
		assertEquals(1, GraphServer.asked);
		assertNull(ShadowDialog.getLatestDialog());

		Session first = Session.getActiveSession();
		fb.sharetofb("http://example.com/game", "Arab Empire", "caption", "http://example.com/p.png", "again");
		// The saved token reopens the session without a screen; the dialog appears once the looper
		// has run that work.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
		// The helper opened a new session object rather than reusing the first.
		assertNotSame(first, Session.getActiveSession());
		assertTrue(Session.getActiveSession().isOpened());

		fb.Logout();
		// After Logout the session is closed, so Login asks for the screen and the session waits
		// in OPENING.
		fb.Login(null);
		assertEquals("com.facebook.LoginActivity",
				shadowOf(game.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(SessionState.OPENING, Session.getActiveSession().getState());
	}

	/** onResume activates the app in the events logger and onPause saves its events; onStart and
	 * onStop add and remove the login callback; the saved state holds the session. */
	@Test
	public void lifecycleReachesTheSessionAndTheEventsLogger() throws Exception {
		// Private count of events the logger holds in memory.
		Method held = AppEventsLogger.class.getDeclaredMethod("getAccumulatedEventCount");
		held.setAccessible(true);
		// Resume logs the activate-app event; the count rises once that work passes through the
		// looper.
		waitFor(() -> invoke(held) > 0);
		game.pause();
		// Pausing writes the held events to the file and the count returns to 0.
		assertEquals(0, invoke(held));
		File saved = new File(game.get().getFilesDir(), "AppEventsLogger.persistedevents");
		// ISO-8859-1 maps each byte to one character, so the event's JSON text can be found
		// whatever bytes surround it.
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1)
				.contains("\"_eventName\":\"fb_mobile_activate_app\""));

		Bundle state = new Bundle();
		game.saveInstanceState(state);
		// restoreSession gives a session only when the bundle holds one.
		assertNotNull(Session.restoreSession(game.get(), null, null, state));

		game.stop();
		fb.Login(null);
		loginScreenAnswers();
		assertTrue(Session.getActiveSession().isOpened());
		// No user request is sent after this login: onStop has removed the callback.
		assertEquals(0, GraphServer.asked);
	}

	/** Facebook's login screen was asked for; it hands back a token, as it does once the user logs in. */
	private void loginScreenAnswers() throws Exception {
		// The activity last started for a result must be Facebook's LoginActivity.
		ShadowActivity.IntentForResult asked = shadowOf(game.get()).getNextStartedActivityForResult();
		assertEquals("com.facebook.LoginActivity", asked.intent.getComponent().getClassName());
		// The token expires an hour (3600000 ms) from now, so the session opens as valid.
		AccessToken token = AccessToken.createFromExistingAccessToken("token-1", new Date(System.currentTimeMillis() + 3600000),
				null, AccessTokenSource.WEB_VIEW, Arrays.asList("public_profile", "email"));
		// AuthorizationClient's nested result types are not public, so the token result is built
		// through reflection with no request.
		Method result = Class.forName("com.facebook.AuthorizationClient$Result").getDeclaredMethod("createTokenResult",
				Class.forName("com.facebook.AuthorizationClient$AuthorizationRequest"), AccessToken.class);
		result.setAccessible(true);
		// LoginActivity hands its result back under this extra.
		Intent data = new Intent().putExtra("com.facebook.LoginActivity:Result", (Serializable) result.invoke(null, null, token));
		shadowOf(game.get()).receiveResult(asked.intent, Activity.RESULT_OK, data);
		// A condition that is already true idles the looper once, so work posted by the result
		// runs before the caller checks.
		waitFor(() -> true);
	}

	private static int invoke(Method method) {
		try {
			// Wraps the checked reflection errors so the call fits inside a waitFor lambda.
			return (Integer) method.invoke(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Class<?> type, String name) throws Exception {
		// Only fields declared on that class are found, not inherited ones; setAccessible opens
		// private ones.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
