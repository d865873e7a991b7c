package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.GameHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.GoogleGameInterface;
import org.cocos2dx.lib.GoogleInApp;
import org.cocos2dx.lib.LauncherLuaJavaBridge;
import org.cocos2dx.lib.notification.AutoNotificationService;
import org.lorlabex.arabempire.sdk.AnalysisSDKHelper;
import org.lorlabex.arabempire.sdk.AudioPlay;
import org.lorlabex.arabempire.sdk.FacebookHelper;
import org.lorlabex.arabempire.sdk.LoginSDKHelper;

/**
 * The game's main activity: it sets every helper going with itself and hands the activity
 * lifecycle on to them.
 */
public class AppActivity extends Cocos2dxActivity implements GameHelper.GameHelperListener {

	private static final String TAG = "AppActivity";

	/**
	 * Set in onCreate and never cleared. getJavaActivity returns null before the first onCreate.
	 */
	private static AppActivity sActivity = null;

	/** Play Games sign-in, used by GoogleGameInterface. */
	public GameHelper mHelper;

	private FacebookHelper mFacebookHelper;

	public static Object getJavaActivity() {
		return sActivity;
	}

	public GoogleApiClient getApiClient() {
		// mHelper is created in onCreate, so this throws NullPointerException before then.
		return mHelper.getApiClient();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the helpers are initialised, so getJavaActivity already returns this activity
		// while they run.
		sActivity = this;

		mHelper = new GameHelper();
		mHelper.setup(this);

		LauncherLuaJavaBridge.init(this);
		LoginSDKHelper.init(this);
		AnalysisSDKHelper.init(this);
		// Billing setup starts here and is disposed in onDestroy.
		GoogleInApp.startSetup(this);
		GoogleGameInterface.configure(this);
		AudioPlay.init();

		// The script shares through this same instance: its login callback is the one onStart registers.
		mFacebookHelper = FacebookHelper.GetShareInstant();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The game is in front again: the background notice stops.
		stopService(new Intent(this, AutoNotificationService.class));
		mHelper.onStart();
		mFacebookHelper.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFacebookHelper.onResume();
		AnalysisSDKHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFacebookHelper.onPause();
		AnalysisSDKHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
		mFacebookHelper.onStop();
		// Once stopped another app is in front, so the notice service finds the game in the background.
		startService(new Intent(this, AutoNotificationService.class));
	}

	@Override
	protected void onDestroy() {
		// The helpers are torn down before super.onDestroy, while the activity is still fully
		// alive.
		GoogleInApp.onDestroy();
		AnalysisSDKHelper.onDestory();
		LoginSDKHelper.onDestory();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GoogleInApp reads the price of the purchase in progress, so it only gets the result that a
		// purchase flow of its billing helper waits for; Play Games' screens share its request code.
		if (GoogleInApp.mHelper != null && GoogleInApp.mHelper.isWaitingFor(requestCode)) {
			GoogleInApp.onActivityResult(requestCode, resultCode, data);
		}
		// Play Games and Facebook are handed every result, the billing ones included.
		GoogleGameInterface.onActivityResult(requestCode, resultCode, data);
		mFacebookHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mFacebookHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onSignInSucceeded() {
		Log.d(TAG, "Play Games sign-in succeeded");
	}
}
