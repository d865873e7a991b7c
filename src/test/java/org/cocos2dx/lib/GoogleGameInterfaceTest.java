/*
 * Checks GoogleGameInterface's static calls against Play Games from an AppActivity under
 * Robolectric. Signed in, scores, unlocks and increments are expected to appear as extras on the
 * screens opened later by startActivityForResult. Each screen has its own request code: 10000 for
 * achievements, 10001 for all leaderboards and 10002 for one leaderboard. Signed out, each call is
 * expected to sign in instead and open nothing, so the loop signs out after every call.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.games.Games;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import testsupport.JobTest;

/** Play Games through the game's calls, signed in and signed out. */
public class GoogleGameInterfaceTest extends JobTest {

	private ShadowActivity game;

	@Before
	public void startGame() {
		// A fresh AppActivity for each test gives the queue of started activities its own shadow
		// to read from.
		game = shadowOf(Robolectric.buildActivity(AppActivity.class).setup().get());
	}

	/** The screen the last call started, checked against its request code. */
	private ShadowActivity.IntentForResult shown(int requestCode, String action) {
		// Takes the next queued start, so each call to shown consumes exactly one screen, in
		// order.
		ShadowActivity.IntentForResult shown = game.getNextStartedActivityForResult();
		assertEquals(requestCode, shown.requestCode);
		assertEquals(action, shown.intent.getAction());
		return shown;
	}

	@Test
	public void signedInCallsReachGamesAndShowItsScreens() {
		assertFalse(GoogleGameInterface.isSignedIn());
		GoogleGameInterface.gameServicesSignIn();
		assertTrue(GoogleGameInterface.isSignedIn());

		GoogleGameInterface.submitScore("lb.power", 1200);
		GoogleGameInterface.unlockAchievement("ach.first");
		GoogleGameInterface.incrementAchievement("ach.steps", 3);

		GoogleGameInterface.showLeaderboard("lb.power");
		// For the single board, EXTRA_SCORE carries the submitted 1200. On the full list, the
		// score comes under the board's id as the extra key.
		assertEquals(1200, shown(10002, Games.ACTION_SHOW_LEADERBOARD).intent.getLongExtra(Games.EXTRA_SCORE, 0));
		GoogleGameInterface.showLeaderboards();
		assertEquals(1200, shown(10001, Games.ACTION_SHOW_LEADERBOARDS).intent.getLongExtra("lb.power", 0));
		GoogleGameInterface.showAchievements();
		ShadowActivity.IntentForResult achievements = shown(10000, Games.ACTION_SHOW_ACHIEVEMENTS);
		// Unlocked ids arrive as a string list, and increments arrive as a bundle mapping each id
		// to its step count, 3 here.
		assertTrue(achievements.intent.getStringArrayListExtra(Games.EXTRA_UNLOCKED).contains("ach.first"));
		assertEquals(3, achievements.intent.getBundleExtra(Games.EXTRA_STEPS).getInt("ach.steps"));

		GoogleGameInterface.gameServicesSignOut();
		assertFalse(GoogleGameInterface.isSignedIn());
	}

	@Test
	public void closedScreensReachGamesWithNoPurchaseMade() {
		GoogleGameInterface.gameServicesSignIn();
		GoogleGameInterface.showLeaderboards();
		// shares the billing's request code, but no purchase waits for it
		game.receiveResult(shown(10001, Games.ACTION_SHOW_LEADERBOARDS).intent, Activity.RESULT_CANCELED, null);
		GoogleGameInterface.showLeaderboard("lb.power");
		// Play Games asks for a new connection: GoogleGameInterface drops this one
		game.receiveResult(shown(10002, Games.ACTION_SHOW_LEADERBOARD).intent, 10001, null);
		// The cancelled result before this one left the sign-in intact; only the reconnect result
		// code ends it.
		assertFalse(GoogleGameInterface.isSignedIn());
	}

	@Test
	public void signedOutEachCallAsksToSignIn() {
		// Every game-facing call is tried on its own from signed out, to show that each one
		// triggers sign-in by itself.
		Runnable[] calls = { () -> GoogleGameInterface.submitScore("lb.out", 5),
				() -> GoogleGameInterface.unlockAchievement("ach.out"),
				() -> GoogleGameInterface.incrementAchievement("ach.out.steps", 2),
				() -> GoogleGameInterface.showAchievements(), () -> GoogleGameInterface.showLeaderboards(),
				() -> GoogleGameInterface.showLeaderboard("lb.out") };
		for (Runnable call : calls) {
			assertFalse(GoogleGameInterface.isSignedIn());
			call.run();
			assertTrue(GoogleGameInterface.isSignedIn());
			// Null means the call signed in without opening its screen.
			assertNull(game.getNextStartedActivityForResult());
			GoogleGameInterface.gameServicesSignOut();
		}
		GoogleGameInterface.gameServicesSignIn();
		// Signed in again, the screens show nothing from the signed-out calls: those values were
		// not held to be sent later.
		GoogleGameInterface.showLeaderboard("lb.out");
		assertFalse(shown(10002, Games.ACTION_SHOW_LEADERBOARD).intent.hasExtra(Games.EXTRA_SCORE));
		GoogleGameInterface.showAchievements();
		ShadowActivity.IntentForResult achievements = shown(10000, Games.ACTION_SHOW_ACHIEVEMENTS);
		assertFalse(achievements.intent.getStringArrayListExtra(Games.EXTRA_UNLOCKED).contains("ach.out"));
		assertFalse(achievements.intent.getBundleExtra(Games.EXTRA_STEPS).containsKey("ach.out.steps"));
	}
}
