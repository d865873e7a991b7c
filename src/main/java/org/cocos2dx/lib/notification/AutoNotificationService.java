/*
 * Runs as an unbound background service. Once a minute, while the app is not in the foreground, it
 * fetches a message and posts it as a notification that reopens AppActivity. onCreate builds the
 * notification, its sound, the launch intent and the PendingIntent, then starts MessageThread,
 * which reuses those fields and one fixed ID, so each post replaces the previous one. onDestroy
 * clears the thread's isRunning flag and interrupts it.
 */
package org.cocos2dx.lib.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.lorlabex.arabempire.R;

import org.cocos2dx.lua.AppActivity;

public class AutoNotificationService extends Service {

	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.icon;
		messageNotification.tickerText = "新消息";
		messageNotification.sound = Uri
				.parse("android.resource://" + getPackageName() + "/" + R.raw.mail);
		messageNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		messageIntent = new Intent(this, AppActivity.class);
		// The flags are added rather than OR-ed; they are distinct single bits, so the sum equals
		// the OR.
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				+ Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED + Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		messagePendingIntent = PendingIntent.getActivity(this, 0,
				messageIntent, 0);
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
		
		super.onCreate();
	}

	/**
	 * 判断当前应用程序处于前台还是后台
	 */
	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is checked: if its top activity belongs to this package, the app
		// counts as foreground.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(getPackageName())) {
			return true;
		}
		return false;
	}

	class MessageThread extends Thread {

		public volatile boolean isRunning = true;

		@Override
		public void run() {
			// The condition is checked before each sleep, so the loop stops once the app comes to
			// the foreground or the service is destroyed; a destroy also cuts the sleep short.
			while (!isRunningForeground(AutoNotificationService.this)
					&& isRunning) {
				try {
					Thread.sleep(1000 * 60);
					String message = getServerMessage();
					// getServerMessage returns a fixed non-empty string, so a notification is
					// posted on every pass.
					if (message != null && !"".equals(message)) {
						messageNotification.setLatestEventInfo(
								AutoNotificationService.this, "新消息", "您中奖了，1个亿!"
										+ message, messagePendingIntent);
						messageNotificationManager.notify(
								messageNotificationID, messageNotification);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		messageThread.isRunning = false;
		messageThread.interrupt();
		super.onDestroy();
	}

	/**
	 * 获取推送内容，应该为服务端接口。
	 */
	public String getServerMessage() {
		return "YES!";
	}
	
}
