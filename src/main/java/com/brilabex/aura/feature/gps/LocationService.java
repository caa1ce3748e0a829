/*
 * Started service that asks for GPS fixes with a 1000 ms minimum interval and no minimum distance,
 * and passes each fix to the engine through deliver, which the log player also calls. onDestroy
 * removes the listener. The service cannot be bound, and START_NOT_STICKY means it is not
 * recreated after the system kills it.
 */
package com.brilabex.aura.feature.gps;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.brilabex.aura.BrilabexMain;

/**
 * Keeps the GPS receiver on while navigation runs and hands each fix to the engine.
 */
public class LocationService extends Service implements LocationListener {
	private LocationManager mLocationManager;

	static void startService(Context context) {
		context.startService(new Intent(context, LocationService.class));
	}

	static void stopService(Context context) {
		context.stopService(new Intent(context, LocationService.class));
	}

	/** Hands a position to the engine, from the GPS or from a replayed log. */
	static void deliver(Location location) {
		// Fixes that arrive while no engine exists are dropped.
		if (BrilabexMain.exists())
			BrilabexMain.getInstance().LocationChanged(location);
	}

	@SuppressLint("MissingPermission")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands register the listener only once.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// A missing permission or GPS provider shows up as a runtime exception; it is logged,
			// and the service keeps running without updates.
			try {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mLocationManager != null)
			mLocationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		deliver(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
}
