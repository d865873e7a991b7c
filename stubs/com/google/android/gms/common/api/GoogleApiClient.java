// Stand-in for Google Play services' GoogleApiClient: a connection that is open or not. Connecting
// needs no account here, so it opens at once.
package com.google.android.gms.common.api;

public class GoogleApiClient {

	private boolean connected = false;

	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
