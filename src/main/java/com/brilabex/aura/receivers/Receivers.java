/*
 * Bundles two broadcast receivers and registers or unregisters both together on one Context: one
 * for the custom eco-driving action and one for battery changes. The bRegistered flag ties the
 * calls together, so unregister does nothing unless register has run since the last unregister.
 */
package com.brilabex.aura.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brilabex.aura.receivers.battery.BatteryReceiver;
import com.brilabex.aura.receivers.eco.EcoDrivingReceiver;

public class Receivers {

	private BroadcastReceiver eco, battery;
	private boolean bRegistered;
	private Context mContext;
	
	public Receivers(Context c) {
		mContext = c;
		eco = new EcoDrivingReceiver();
		battery = new BatteryReceiver();
		bRegistered = false;
	}
	
	public void register() {
		register(eco, "com.brilabex.intent.action.ECO_DRIVING");
		register(battery, Intent.ACTION_BATTERY_CHANGED);
		bRegistered = true;
	}

	/**
	 * The guard matters because Context.unregisterReceiver throws for a receiver that is not
	 * registered.
	 */
	public void unregister() {
		if (bRegistered) {
			mContext.unregisterReceiver(eco);
			mContext.unregisterReceiver(battery);
			bRegistered = false;
		}
	}
	
	private void register(BroadcastReceiver r, String action) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		mContext.registerReceiver(r, intentFilter);
	}
}
