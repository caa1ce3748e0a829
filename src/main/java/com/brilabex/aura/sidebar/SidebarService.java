/*
 * Android bound service whose onBind returns a new SidebarServiceImpl binder on every call, so all
 * sidebar work happens in that binder; creating and destroying the service only writes log lines.
 */
package com.brilabex.aura.sidebar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SidebarService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new SidebarServiceImpl();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	
		Log.d("SidebarService", "service created");
	}

	@Override
	public void onDestroy() {
		Log.d("SidebarService", "service destroyed");
		super.onDestroy();
	}

}
