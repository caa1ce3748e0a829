/*
 * Base service for foreground work that posts either a default notification or the current route
 * notification under one id, and does nothing when the chosen notification is null.
 */
package com.brilabex.aura;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.brilabex.aura.embedded.EmbeddedProperties;
import com.brilabex.aura.utils.GuiUtils;

public class HelperService extends Service {
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients can only start the service.
		return null;
	}
	
	protected void startForegroundDefault() {
		Notification notification = EmbeddedProperties.getInstance().getServiceNotification();
		if (null != notification) {
			// Removing the current foreground notification first lets the new one replace it.
			stopForeground(true);
			startForeground(getServiceId(), notification);
		}
	}
	
	protected void startForegroundRoute(){
		Notification notification = GuiUtils.getCurrentRouteNotification();
		if(null != notification){
			stopForeground(true);
			startForeground(getServiceId(), notification);
		}
	}
	
	private int getServiceId(){
		int id = EmbeddedProperties.getInstance().getServiceId();
		if (0 == id){
			id = 4275; // this is fallback if id is not set in EmbeddedProperties
		}
		return id;
	}
	
}
