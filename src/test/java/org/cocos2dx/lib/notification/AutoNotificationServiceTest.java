/*
 * Tests AutoNotificationService, which AppActivity starts from onStop and stops from onRestart.
 * The test sets which task is in front through the shadow ActivityManager's task list. With a
 * launcher in front, the service is expected to post notification 1000 after about a minute. Its
 * messageThread is expected to end when the game is in front or the service is destroyed. The
 * tests read that thread by reflection and join it, so a thread that outlives its service fails
 * within five seconds.
 */
package org.cocos2dx.lib.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorlabex.arabempire.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import testsupport.JobTest;

/** The notice service that AppActivity starts when the game leaves the screen. */
public class AutoNotificationServiceTest extends JobTest {

	/**
	 * A home launcher on top means the game is in the background.
	 */
	private static final ComponentName LAUNCHER = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");

	private Application app;
	private ActivityController<AppActivity> game;

	@Before
	public void startGame() {
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(AppActivity.class).setup();
	}

	@Test
	public void inTheBackgroundANoticeComesAfterAMinuteAndOpensTheGame() throws Exception {
		inFront(LAUNCHER);
		// Stopping the activity is what starts the service; started then picks up that intent.
		game.pause().stop();
		ServiceController<AutoNotificationService> service = started();
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notices).getNotification(1000));

		// The service waits a real minute on its own thread
		long end = System.currentTimeMillis() + 70000;
		// Polls every 200 ms for up to 70 seconds, ten past the expected minute, and stops early
		// once the notice is posted.
		while (shadowOf(notices).getNotification(1000) == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		Notification notice = shadowOf(notices).getNotification(1000);
		assertEquals(R.drawable.icon, notice.icon);
		// The sound is an android.resource URI naming the app's package and the raw resource's id.
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.mail), notice.sound);
		// Sending the content intent is expected to start AppActivity.
		notice.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());

		inFront(new ComponentName(app, AppActivity.class));
		// Restarting the activity while it is in front stops the service; destroying the service
		// must then also end its thread.
		game.restart();
		assertEquals(AutoNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEnds(service);
	}

	/** Started while the game is in front, or destroyed in the background: no notice, the thread ends at once. */
	@Test
	public void itStopsOnceTheGameIsInFrontOrTheServiceIsDestroyed() throws Exception {
		inFront(new ComponentName(app, AppActivity.class));
		game.pause().stop();
		// With the game in front, the started service's thread ends without posting anything.
		assertEnds(started());

		inFront(LAUNCHER);
		ServiceController<AutoNotificationService> service = Robolectric.buildService(AutoNotificationService.class).create();
		// Created but never started, the service already has a live thread, so destroy alone must
		// stop it.
		assertTrue(thread(service).isAlive());
		service.destroy();
		assertEnds(service);
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000));
	}

	/** The tasks as Android lists them, the one in front first. */
	private void inFront(ComponentName top) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		// The game's own task always sits second, so only the first entry decides what is in
		// front.
		for (ComponentName activity : new ComponentName[] { top, new ComponentName(app, AppActivity.class) }) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = activity;
			tasks.add(task);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** The service that the game's onStop started, created and started as Android does. */
	private ServiceController<AutoNotificationService> started() {
		List<Intent> all = shadowOf(app).getAllStartedServices();
		// The last started service is the one the most recent onStop asked for.
		Intent intent = all.get(all.size() - 1);
		assertEquals(AutoNotificationService.class.getName(), intent.getComponent().getClassName());
		// Create followed by startCommand follows Android's order, with start id 1 as the first
		// start.
		return Robolectric.buildService(AutoNotificationService.class, intent).create().startCommand(0, 1);
	}

	private static void assertEnds(ServiceController<AutoNotificationService> service) throws Exception {
		Thread thread = thread(service);
		// Waits up to five seconds; a thread still alive after that fails the test.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	private static Thread thread(ServiceController<AutoNotificationService> service) throws Exception {
		Field field = AutoNotificationService.class.getDeclaredField("messageThread");
		field.setAccessible(true);
		return (Thread) field.get(service.get());
	}
}
