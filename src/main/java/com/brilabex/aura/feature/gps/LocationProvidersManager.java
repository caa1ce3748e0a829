package com.brilabex.aura.feature.gps;

import android.content.Context;
import android.location.LocationManager;

public class LocationProvidersManager {
	/** Asks the GPS for fresh assistance data (orbits and time) over the network. */
	public static void updateAGPSData(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return;
		// A refused command is only logged, and a failure of the first command skips the second.
		try {
			lm.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", null);
			lm.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", null);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
