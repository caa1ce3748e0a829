/*
 * Gives other code the route notification currently held by RouteNotificationController, and
 * registers the channel that notifications posted under CHANNEL_ROUTE need;
 * setupNotificationChannels should run before such a notification is posted.
 */
package com.brilabex.aura.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.brilabex.aura.notification.route.RouteNotificationController;

public class GuiUtils {
	public static final String CHANNEL_ROUTE = "brilabex_route";

	/** The route notification last built, or null while none is shown. */
	public static Notification getCurrentRouteNotification() {
		return RouteNotificationController.getNotification();
	}

	public static void setupNotificationChannels(Context context) {
		// Notification channels exist only from Android 8.0 (API 26); below it the method does
		// nothing, since the channel classes are missing there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ROUTE, "Navigation", NotificationManager.IMPORTANCE_LOW));
	}
}
