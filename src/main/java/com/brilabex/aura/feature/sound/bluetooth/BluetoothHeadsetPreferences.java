package com.brilabex.aura.feature.sound.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.util.Map;

/**
 * Stores data in internal sharedPreferences about preferences for different bluetooth devices:
 * {@link #getDeviceMode(String)} gives you stored device mode for any device (or 0 is device is not known yet),
 * and {@link #setDeviceMode(String, int)} sets the mode for the device (the string is recommended to be userReadableName of device).
 */
class BluetoothHeadsetPreferences {
	private static final String PREFS_NAME = "BluetoothPreferences";
	private static final String KEY_DEVICE_MODES = "DeviceModes";

	private static final String TAG = BluetoothHeadsetPreferences.class.getSimpleName();

	private SharedPreferences prefs;
	private Map<String, Integer> mapDeviceModes;

	BluetoothHeadsetPreferences(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, 0);
		mapDeviceModes = getSavedDeviceModes();
	}

	/**
	 * Read from stored preferences for device's mode.
	 * @param deviceName
	 * @return 0 if device is unknown
	 */
	int getDeviceMode(String deviceName) {
		final Integer mode = mapDeviceModes.get(deviceName);
		return mode == null ? 0 : mode;
	}

	void setDeviceMode(String deviceName, final int mode) {
		if (deviceName != null) {
			// Comparing the boxed value with an int unboxes it, so the null check must come first
			// or this throws. Writing happens only on a real change, so repeating a mode causes no
			// disk write.
			if (mapDeviceModes.get(deviceName) == null || mapDeviceModes.get(deviceName) != mode) {
				mapDeviceModes.put(deviceName, mode);
				Log.d(TAG, "Setting device ("+deviceName+") mode to "+ mode);
				saveDeviceModes();
			}
		}
		else {
			Log.w(TAG, "setDeviceMode with null parameter.");
		}
	}

	private Map<String, Integer> getSavedDeviceModes() {
		Map<String, Integer> retMapDeviceModes = new ArrayMap<>();
		String savedString = prefs.getString(KEY_DEVICE_MODES, "");

		// Stored format is "name~mode^name~mode^"; the trailing "^" yields no empty last item
		// because split drops trailing empties.
		String[] itemMaps = savedString.split("\\^");
		for (String itemMapString : itemMaps) {
			// A name containing "~" or "^" splits into the wrong number of parts and is skipped,
			// so that device's mode is lost on reload.
			String[] parts = itemMapString.split("~");
			if (parts.length == 2) {
				try {
					// A non-numeric mode is caught and only that entry is dropped.
					retMapDeviceModes.put(parts[0], Integer.parseInt(parts[1]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return retMapDeviceModes;
	}

	private void saveDeviceModes() {
		StringBuilder result = new StringBuilder();

		for (String label : mapDeviceModes.keySet()) {
			Integer id = mapDeviceModes.get(label);
			if (id != null)
				result.append(label).append("~").append(id).append("^");
		}

		// Rewrites the whole map each time; apply() saves asynchronously.
		prefs.edit().putString(KEY_DEVICE_MODES, result.toString()).apply();
	}
}
