/*
 * Keeps one static Notification for the route, built from the current instruction.
 * showNotification builds it or clears it. setInstruction stores the instruction and, while the
 * notification is shown, rebuilds it and posts it under the service id. getNotification returns
 * the last one built.
 */
package com.brilabex.aura.notification.route;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.brilabex.aura.embedded.EmbeddedProperties;
import com.brilabex.aura.utils.GuiUtils;

/**
 * Builds the route notification (direction icon, instruction text, distance) and keeps it up to
 * date while it is shown; the navigation service shows it in the foreground under its own id.
 */
public class RouteNotificationController {
	/**
	 * Static and volatile, so it is shared by all controllers and seen across threads; null while
	 * hidden.
	 */
	private static volatile Notification sNotification;
	private final Context mContext;
	private RouteNotificationInstruction mInstruction;
	private boolean mShown;

	public RouteNotificationController(Context context) {
		mContext = context;
	}

	public static Notification getNotification() {
		return sNotification;
	}

	public void showNotification(boolean show) {
		mShown = show;
		sNotification = show ? build() : null;
	}

	public void setInstruction(RouteNotificationInstruction instruction) {
		mInstruction = instruction;
		if (mShown) {
			sNotification = build();
			int id = EmbeddedProperties.getInstance().getServiceId();
			NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null)
				nm.notify(id == 0 ? 4275 : id, sNotification);
		}
	}

	private Notification build() {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(mContext, GuiUtils.CHANNEL_ROUTE) : new Notification.Builder(mContext);
		builder.setOngoing(true);
		int icon = mInstruction == null ? 0 : mInstruction.getCommandDrawable();
		// With no instruction, or a drawable of 0, the platform map icon is used, because a
		// notification needs a small icon.
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_map);
		if (mInstruction != null)
			builder.setContentTitle(mInstruction.distance).setContentText(mInstruction.text);
		return builder.build();
	}
}
