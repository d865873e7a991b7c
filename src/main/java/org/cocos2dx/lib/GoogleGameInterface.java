/*
 * Static bridge that lets native game code drive Google Play Games leaderboards, achievements and
 * sign-in through the hosting AppActivity. configure must run before any other method, because
 * every other method dereferences app, and displayAlert also reads context. Each game-services
 * call is posted to the UI thread and first checks the activity helper's sign-in state. When
 * signed in, the call performs the score, achievement or viewer action. When signed out, the call
 * only starts a user-initiated sign-in, so the requested action is dropped rather than queued.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.Games;

import org.cocos2dx.lua.AppActivity;

public class GoogleGameInterface 
{
	private final static  String TAG = "GOOGLEGAME_TAG";

	/**
	 * context and app always hold the same object once configured; configure casts the Context, so
	 * passing anything that is not an AppActivity throws ClassCastException.
	 */
	private static Context context = null;
	private static AppActivity app = null;

	/**
	 * Request codes given to startActivityForResult for the three viewer screens, so the activity
	 * can tell their results apart.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 10000;
	private static final int REQUEST_LEADERBOARDS = 10001;
	private static final int REQUEST_LEADERBOARD  = 10002; 
	
	private static GoogleGameInterface instance = null;

	
	/**
	 * Lazily creates one instance without synchronization; all state and behaviour are static, so
	 * the instance carries nothing of its own.
	 */
	public static GoogleGameInterface sharedInstance(){	
		if(instance == null){
			instance = new GoogleGameInterface();
		}	
		return instance;
	}
	
	public static void configure(Context context){
		GoogleGameInterface.context = context;
		GoogleGameInterface.app     = (AppActivity)GoogleGameInterface.context;
	}
	
	/**
	 * Shows immediately, so it must be called on the UI thread; the null listener means the OK
	 * button only dismisses the dialog.
	 */
	public static void displayAlert(String message) {
		AlertDialog.Builder builder  = new AlertDialog.Builder(app);
		builder.setMessage(message);
		builder.setNeutralButton(context.getResources().getString(android.R.string.ok), null);
		builder.create().show();
	}
	
	public static boolean isSignedIn(){								
		return app.mHelper.isSignedIn();		
	}
	
	/**
	 * The sign-in check inside the posted task keeps repeated calls from restarting a flow that
	 * has already succeeded.
	 */
	public static void gameServicesSignIn(){		
		app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isSignedIn()){
            		app.mHelper.beginUserInitiatedSignIn();
            	} 	
            }
        });	
	}
	
	public static void gameServicesSignOut(){
		app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if(isSignedIn()){
	        		app.mHelper.signOut();
				}	
			}
		});
	}	

	/**
	 * While signed out the score is not kept, so the caller must submit again after sign-in
	 * completes.
	 */
	public static void submitScore(final String leaderboardID,final long score){
		app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if(isSignedIn()){
		    		Log.d(TAG, "Submit score " + score + " to " + leaderboardID);	    		
					Games.Leaderboards.submitScore(app.getApiClient(),leaderboardID,score);
				}else{
		    		gameServicesSignIn();
				}
			}
		});
	}
	
	public static void unlockAchievement(final String achievementID){
		app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if(isSignedIn()){
		    		Log.d(TAG, "Try to unlock achievement " + achievementID);
					Games.Achievements.unlock(app.getApiClient(),achievementID);
				}else{
					gameServicesSignIn();
				}	
			}
		});
	}
	
	/**
	 * numSteps is handed to the increment call unchanged; the task captures it as a final
	 * parameter.
	 */
	public static void incrementAchievement(final String achievementID,final int numSteps){
		app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if(isSignedIn()){
					Games.Achievements.increment(app.getApiClient(),achievementID,numSteps);
				}else{
					gameServicesSignIn();
				}
			}
		});
	}
	
   	/**
   	 * The achievements screen reports back to the activity with REQUEST_ACHIEVEMENTS as its
   	 * request code.
   	 */
   	public static void showAchievements(){
   		app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if(isSignedIn()){
					app.startActivityForResult(Games.Achievements.getAchievementsIntent(app.getApiClient()), REQUEST_ACHIEVEMENTS);
				}else{
		    		gameServicesSignIn();
				}			
			}
		});

	}
   	
   	public static void showLeaderboards(){
   		app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if(isSignedIn()){
					app.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(app.getApiClient()), REQUEST_LEADERBOARDS);
				}else{		
		    		gameServicesSignIn();
				}
			}
		});
   		
	}
   	
   	public static void showLeaderboard(final String leaderboardID){
   		app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if(isSignedIn()){
					app.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(app.getApiClient(), leaderboardID), REQUEST_LEADERBOARD);
				}else{		
		    		gameServicesSignIn();
				}
			}
		});
	}
   	
   	/**
   	 * Only the one requestCode/resultCode pairing tested here disconnects the API client; every
   	 * other combination is ignored by this method.
   	 */
   	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
   	    if (resultCode == REQUEST_LEADERBOARDS && requestCode == REQUEST_LEADERBOARD) {  	    	
   	    	// Disconnect the games client for this request/result combination
   	    	app.mHelper.getApiClient().disconnect();
   	    }	
   	}
   	
}
