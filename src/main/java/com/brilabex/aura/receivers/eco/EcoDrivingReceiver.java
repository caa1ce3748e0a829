/*
 * Receives the custom eco-driving broadcast and merges its extras into one EcoDriving object that
 * the receiver keeps for its lifetime, then passes that same object to BrilabexMain. Each extra
 * falls back to the value already held, so a broadcast carrying only some keys updates just those
 * fields.
 */
package com.brilabex.aura.receivers.eco;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brilabex.aura.BrilabexMain;

public class EcoDrivingReceiver extends BroadcastReceiver {
	
	public final static String ECO_DRIVE_KEY = "ecoDriveKey";
	public final static String ECO_SCORE = "ecoScore";
	public final static String DRIVE_RANGE = "driveRange";
	public final static String REFUEL = "refuel";
	public final static String FUEL_CONSUM_EU = "fuelConsumptionEu";
	public final static String FUEL_CONSUM_US = "fuelConsumptionUs";
	public final static String NOTIFICATION = "notification";
	public final static String ERROR = "error";
	public final static String CURRENT_SPEED = "currentSpeed";

    /**
     * Shared state across broadcasts: it is changed in place, and the same reference is handed on
     * each time.
     */
    public final EcoDriving ecoDriving = new EcoDriving();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.brilabex.intent.action.ECO_DRIVING") && BrilabexMain.exists()) {
			
			Bundle bundle = intent.getExtras();
			
			if(bundle != null) {
				// For example, a bundle with only ecoScore 80 leaves the other seven fields as
				// they were. A score outside 1 to 100 is read here but rejected by setEcoScore.
				int ecoScore = bundle.getInt(ECO_SCORE, ecoDriving.getEcoScore());
				int driveRange = bundle.getInt(DRIVE_RANGE, ecoDriving.getDriveRange());
				boolean refuel = bundle.getBoolean(REFUEL, ecoDriving.isRefuel());
				float fuelConsumEu = bundle.getFloat(FUEL_CONSUM_EU, ecoDriving.getFuelConsumEu());
				float fuelConsumUs =  bundle.getFloat(FUEL_CONSUM_US, ecoDriving.getFuelConsumUs());
				String notification = bundle.getString(NOTIFICATION);
				
				// Strings need an explicit null check because getString is called without a
				// default.
				if(notification == null) {
					notification =  ecoDriving.getNotification();
				}
				
				String error = bundle.getString(ERROR);
				
				if(error == null) {
					error = ecoDriving.getError();
				}
				
				int currentSpeed = bundle.getInt(CURRENT_SPEED, ecoDriving.getCurrentSpeed());
				
				ecoDriving.setEcoScore(ecoScore);
				ecoDriving.setDriveRange(driveRange);
				ecoDriving.setRefuel(refuel);
				ecoDriving.setFuelConsumEu(fuelConsumEu);
				ecoDriving.setFuelConsumUs(fuelConsumUs);
				ecoDriving.setNotification(notification);
				ecoDriving.setError(error);
				ecoDriving.setCurrentSpeed(currentSpeed);
				
				if (BrilabexMain.exists()) {
					BrilabexMain.getInstance().SetEcoDriving(ecoDriving);
				}
			}
		}
	}
}
