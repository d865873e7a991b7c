// Stand-in for Google Play services' Games API: Games.Leaderboards and Games.Achievements keep the
// scores and achievements they are given, and hand back the intents that would show them, with
// what they keep as extras.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {

	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
	public static final String EXTRA_SCORE = "score";
	public static final String EXTRA_UNLOCKED = "unlocked";
	public static final String EXTRA_STEPS = "steps";

	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();

	public static final class LeaderboardsApi {

		/** leaderboard id -> best score submitted */
		private final Map<String, Long> scores = new HashMap<String, Long>();

		public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long best = scores.get(leaderboardId);
			// Higher is better here, while a Play Games leaderboard may rank smaller scores first.
			if (best == null || score > best) {
				scores.put(leaderboardId, score);
			}
		}

		/** Extras: each leaderboard id with its best score. */
		public synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			Intent intent = new Intent(ACTION_SHOW_LEADERBOARDS);
			for (Map.Entry<String, Long> entry : scores.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue().longValue());
			}
			return intent;
		}

		public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
			intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
			if (scores.containsKey(leaderboardId)) {
				intent.putExtra(EXTRA_SCORE, scores.get(leaderboardId).longValue());
			}
			return intent;
		}
	}

	public static final class AchievementsApi {

		private final Set<String> unlocked = new LinkedHashSet<String>();
		/** achievement id -> steps reached */
		private final Map<String, Integer> steps = new HashMap<String, Integer>();

		public synchronized void unlock(GoogleApiClient client, String achievementId) {
			unlocked.add(achievementId);
		}

		public synchronized void increment(GoogleApiClient client, String achievementId, int numSteps) {
			Integer reached = steps.get(achievementId);
			// Steps add with no cap and never unlock; in Play Games, reaching the total unlocks
			// it.
			steps.put(achievementId, (reached == null ? 0 : reached) + numSteps);
		}

		/** Extras: the unlocked ids, and a bundle of each incremented id with its steps. */
		public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
			Bundle reached = new Bundle();
			for (Map.Entry<String, Integer> entry : steps.entrySet()) {
				reached.putInt(entry.getKey(), entry.getValue());
			}
			Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
			intent.putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<String>(unlocked));
			intent.putExtra(EXTRA_STEPS, reached);
			return intent;
		}
	}
}
