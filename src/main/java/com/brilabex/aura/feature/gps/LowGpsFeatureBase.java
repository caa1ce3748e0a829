package com.brilabex.aura.feature.gps;

import android.content.Context;
import android.location.LocationManager;

class LowGpsFeatureBase extends LowGpsFeature {
	
	private boolean mIsExternalGpsConnected = false;
	private LocationLogPlayer mLocationLogPlayer;

	protected LowGpsFeatureBase() {}

	protected LowGpsFeatureBase(Context context) {
		super(context);
		mLocationLogPlayer = null;
	}

	@Override
	public boolean isEnabled() {
		return mLocationManager != null &&
			   mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public boolean open() {
		// the service is not needed while a log is replayed or an external gps is connected
		if (mLocationLogPlayer == null && !mIsExternalGpsConnected)
			LocationService.startService(mContext);
		return true;
	}

	@Override
	public void close() {
		LocationService.stopService(mContext);
	}

	@Override
	public void onExternalGpsConnected() {
		mIsExternalGpsConnected = true;

		// The external receiver takes over from the internal location service.
		close();
	}

	@Override
	public void onExternalGpsDisconnected() {
		mIsExternalGpsConnected = false;

		// The internal location service takes over again, unless a log is replayed.
		open();
	}
	
	@Override
	public void playLocationProviderLog(String filename, int msecPerLoc) {
		mLocationLogPlayer = new LocationLogPlayer(filename, msecPerLoc);
		// A player that fails to start is dropped so open() will still start the service.
		if (!mLocationLogPlayer.start()) {
			mLocationLogPlayer = null;
		}
	}
	
	@Override
	public void stopLocationProviderLog() {
		// Safe to call repeatedly; only a started player is stopped and cleared.
		if (mLocationLogPlayer != null) {
			mLocationLogPlayer.stop();
			mLocationLogPlayer = null;
		}
	}
}
