/*
 * Shows the launcher layout as a splash screen, then after three seconds starts AppActivity from a
 * Timer thread and finishes itself. onCreate stores this activity in a static field, and
 * getChannel reads the channel from the manifest metadata through it, so getChannel only works
 * after this activity has been created.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lorlabex.arabempire.R;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.downloader.AppDownloaderActivity;

public class LaunchActivity extends Activity {

	private static Activity activity;

	private static Boolean inDownActivity = false;

	private Timer timer;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		activity = this;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				startGame();
			}
		};
		// A daemon timer, so its thread does not keep the process alive; the task calls startGame
		// off the main thread.
		timer = new Timer(true);
		timer.schedule(task, 3000);
        
	}
	
	public void startGame(){
		 SharedPreferences preferences = getSharedPreferences("arabempire",MODE_PRIVATE);
         Boolean isFinished = preferences.getBoolean("isDownLoader", false);
         isFinished = true;
        if(isFinished){
	   		Intent intent = new Intent(this, AppActivity.class);
	   		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

	   		startActivityForResult(intent, 1);
	   		
	   		finish();
   		}else{
   			inDownActivity = true;
   			startActivityForResult(new Intent(this, AppDownloaderActivity.class),1);
   		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("LaunchActivity  finish activity", "LaunchActivity");
	}
	
	@Override
	protected void onDestroy() {
		// Leaving before the 3 s are up does not start the game
		timer.cancel();
		super.onDestroy();
	}
	
	public static String getChannel(){
		Log.d("ssssss", "getChannel");
		String channel = "";
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA);
			// CHANNEL may be stored as a string or as a number. When getString yields null, the
			// int is read and turned into text, so 1001 becomes "1001". Any failure, such as
			// missing metadata, returns the literal "null".
			channel = appInfo.metaData.getString("CHANNEL");
			if (channel == null) {
				channel = appInfo.metaData.getInt("CHANNEL") + "";
			}
		} catch (Exception e) {
			channel = "null";
			e.printStackTrace();
		}
		return channel;
	}

}
