/*
 * Checks that device modes saved by name are read back by a new preferences object on the same
 * context.
 */
package com.brilabex.aura.feature.sound.bluetooth;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHeadsetPreferencesTest {
	@Test
	public void deviceModesSurviveReload() {
		Context context = RuntimeEnvironment.getApplication();
		BluetoothHeadsetPreferences prefs = new BluetoothHeadsetPreferences(context);
		prefs.setDeviceMode("Car Kit", 2);
		prefs.setDeviceMode("Headset", 1);
		BluetoothHeadsetPreferences reloaded = new BluetoothHeadsetPreferences(context);
		assertEquals(2, reloaded.getDeviceMode("Car Kit"));
		assertEquals(1, reloaded.getDeviceMode("Headset"));
		// A device name that was never saved reads as mode 0.
		assertEquals(0, reloaded.getDeviceMode("Unknown"));
	}
}
