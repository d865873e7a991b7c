// Stand-in for the games sign-in helper (GameHelper) of Google's BaseGameUtils. Sign-in needs no
// account here: it succeeds at once, and sign-out ends it. As the real helper does, it drops the
// connection when the activity stops and opens it again on start unless the player signed out.
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

	public interface GameHelperListener {
		void onSignInSucceeded();
	}

	private GameHelperListener listener = null;
	private GoogleApiClient apiClient = null;
	private boolean connectOnStart = false;

	public void setup(GameHelperListener listener) {
		this.listener = listener;
		apiClient = new GoogleApiClient();
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public boolean isSignedIn() {
		return apiClient != null && apiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		connectOnStart = true;
		signIn();
	}

	public void signOut() {
		connectOnStart = false;
		apiClient.disconnect();
	}

	public void onStart() {
		if (connectOnStart && !apiClient.isConnected()) {
			signIn();
		}
	}

	public void onStop() {
		apiClient.disconnect();
	}

	private void signIn() {
		apiClient.connect();
		// Reported at once, unlike the real helper, which waits for the connection.
		listener.onSignInSucceeded();
	}
}
