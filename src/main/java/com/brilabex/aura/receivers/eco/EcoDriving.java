/*
 * Holds one snapshot of eco-driving data and lets it travel as a Parcelable. writeToParcel
 * flattens all eight fields into a string array in a fixed order. The Parcel constructor, reached
 * through CREATOR, reads the same eight slots back and parses each one, so both sides must keep
 * that order.
 */
package com.brilabex.aura.receivers.eco;

import android.os.Parcel;
import android.os.Parcelable;

public class EcoDriving implements Parcelable {
	
	private int ecoScore = 0;
	private int driveRange = 0;
	private boolean refuel = false;
	private float fuelConsumEu = 0.0f;
	private float fuelConsumUs = 0.0f;
	private String notification = "";
	private String error = "";
	private int currentSpeed = 0;
	
	public EcoDriving() {
	}
	
	/**
	 * Expects the eight-element array that writeToParcel produces. Slots 0, 1 and 7 are parsed as
	 * ints, slot 2 as a boolean, slots 3 and 4 as floats, and slots 5 and 6 are kept as strings.
	 */
	public EcoDriving(Parcel parcel) {
		String[] data=new String[8];
		parcel.readStringArray(data);
	
		ecoScore = Integer.parseInt(data[0]);
		driveRange = Integer.parseInt(data[1]);
		refuel = Boolean.parseBoolean(data[2]);
		fuelConsumEu = Float.parseFloat(data[3]);
		fuelConsumUs = Float.parseFloat(data[4]);
		notification = data[5];
		error = data[6];
		currentSpeed = Integer.parseInt(data[7]);
	}
	
	public int getEcoScore() {
		return ecoScore;
	}

	/**
	 * Only scores from 1 to 100 are stored. A value of 0, a negative, or 101 and above leaves the
	 * previous score unchanged, so a new instance keeps 0 until a valid score arrives.
	 */
	public void setEcoScore(int ecoScore) {
		if(ecoScore > 0 && ecoScore < 101) {
			this.ecoScore = ecoScore;
		} 
	}

	public int getDriveRange() {
		return driveRange;
	}

	public void setDriveRange(int driveRange) {
		this.driveRange = driveRange;
	}

	public boolean isRefuel() {
		return refuel;
	}

	public void setRefuel(boolean refuel) {
		this.refuel = refuel;
	}

	public float getFuelConsumEu() {
		return fuelConsumEu;
	}

	public void setFuelConsumEu(float fuelConsumEu) {
		this.fuelConsumEu = fuelConsumEu;
	}

	public float getFuelConsumUs() {
		return fuelConsumUs;
	}

	public void setFuelConsumUs(float fuelConsumUs) {
		this.fuelConsumUs = fuelConsumUs;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}
	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
	
	public int getCurrentSpeed() {
		return currentSpeed;
	}

	public void setCurrentSpeed(int currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { Integer.toString(ecoScore),
				Integer.toString(driveRange), Boolean.toString(refuel),
				Float.toString(fuelConsumEu), Float.toString(fuelConsumUs),
				notification, error, Integer.toString(currentSpeed) });
	}
	
	public static final Creator<EcoDriving> CREATOR = new Creator<EcoDriving>() {
		
		public EcoDriving createFromParcel(Parcel parcel) {
			return new EcoDriving(parcel);
		}

		public EcoDriving[] newArray(int size) {
			return new EcoDriving[size];
		}
	};
}
