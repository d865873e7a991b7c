package org.cocos2dx.lib.notification;

/**
 * Shared constants for the notification service.
 */
public class NotificationConstants {
	/**
	 * service's action
	 */
	public final static String POI_SERVICE_ACTION = "com.cyverel.service.TimerNotificationService.action";

	/**
	 * retrieve max service count
	 */
	public final static int RETRIEVE_SERVICE_COUNT = 50;
}
