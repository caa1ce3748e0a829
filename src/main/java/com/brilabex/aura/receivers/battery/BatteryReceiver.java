/*
 * Turns each ACTION_BATTERY_CHANGED broadcast into one packed int and hands it to the BrilabexMain
 * instance when one exists.
 */
package com.brilabex.aura.receivers.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.brilabex.aura.BrilabexMain;

public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			// Stays 1 when the status is unknown or matches none of the cases below.
			int charging = 1;
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			// The level is scaled by this before packing. For example, level 50 with scale 200
			// gives 25 percent, which shifted left 8 bits is 6400; while charging the low byte
			// adds 2, so 6402 is sent.
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			
			switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				charging = 2;
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				charging = 3;
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				charging = 5;
				break;
			}
			
			// percentage in the upper bits, charging state in the lowest byte
			int mExtra = ((int) ((float) level / (float) scale * 100.f) << 8) | charging;
			
			if (BrilabexMain.exists()) {
				BrilabexMain.getInstance().SetBatteryInfo(mExtra);
			}
		}
	}
}
