package com.brilabex.aura.feature.gps;

import android.content.Context;
import android.location.LocationManager;

/**
 * Position source of the engine: the device's GPS through LocationService, an external GPS, or a
 * replayed location log.
 */
public abstract class LowGpsFeature {
	protected Context mContext;
	/**
	 * May be null when the system offers no location service.
	 */
	protected LocationManager mLocationManager;

	/**
	 * The no-argument form leaves mContext and mLocationManager null.
	 */
	protected LowGpsFeature() {}

	protected LowGpsFeature(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LowGpsFeature createInstance(Context context) {
		// Always the Base implementation.
		return new LowGpsFeatureBase(context);
	}

	public abstract boolean isEnabled();
	public abstract boolean open();
	public abstract void close();
	public abstract void onExternalGpsConnected();
	public abstract void onExternalGpsDisconnected();
	public abstract void playLocationProviderLog(String filename, int msecPerLoc);
	public abstract void stopLocationProviderLog();
}
