package com.brilabex.sdk.api.model;

import android.os.Bundle;

/**
 * PoiOnRoute class represents PoiOnRoute structure.
 * It's container for Point of interest on Route
 * information.
 *
 */
public class PoiOnRoute
{
	/**
	 * These keys are shared by writeBundle and readBundle, so renaming one breaks reading bundles
	 * written with the old name.
	 */
	private static final String LOCATION = "location"; //$NON-NLS-1$
	private static final String CATEGORY = "category"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String ADDRESS = "address"; //$NON-NLS-1$
	private static final String TIME_REMAINING = "time_remaining"; //$NON-NLS-1$
	private static final String DISTANCE_REMAINING = "distance_remaining"; //$NON-NLS-1$
	
	/**
	 * Write PoiOnRoute structure to Bundle element.
	 * @param poiOnRoute - {@link PoiOnRoute} PoiOnRoute structure.
	 * @return {@link Bundle} Bundle element.
	 */
	public static Bundle writeBundle(PoiOnRoute poiOnRoute) {
		// A null object maps to a null bundle, and readBundle maps a null bundle back to null.
		if (poiOnRoute == null) {
			return null;
		}
		Bundle bundle = new Bundle();
		// getLocation is never null here because every constructor and setLocation assign a
		// Position. It is stored as {X, Y}, e.g. {120, 45}.
		bundle.putIntArray(LOCATION, poiOnRoute.getLocation().toArray());
		bundle.putString(CATEGORY, poiOnRoute.getCategory());
		bundle.putString(NAME, poiOnRoute.getName());
		bundle.putString(ADDRESS, poiOnRoute.getAddress());
		bundle.putInt(TIME_REMAINING, poiOnRoute.getTimeRemaining());
		bundle.putInt(DISTANCE_REMAINING, poiOnRoute.getDistanceRemaining());
		return bundle;
	}
	
	/**
	 * Read PoiOnRoute structure from Bundle element.
	 * @param bundle - {@link Bundle} Bundle element.
	 * @return {@link PoiOnRoute} PoiOnRoute structure.
	 */
	public static PoiOnRoute readBundle(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		// The bundle must carry a location array of at least two ints. Index 0 is read as X and
		// index 1 as Y, matching Position.toArray.
		int[] arrLocation = bundle.getIntArray(LOCATION);
		// Absent strings come back as null and absent ints as 0, so a partial bundle still yields
		// an object.
		PoiOnRoute poiOnRoute = new PoiOnRoute(arrLocation[0], arrLocation[1],
				bundle.getString(CATEGORY),
				bundle.getString(NAME),
				bundle.getString(ADDRESS),
				bundle.getInt(TIME_REMAINING),
				bundle.getInt(DISTANCE_REMAINING));
		return poiOnRoute;
	}
	
	/**
	 * Point of interest position.
	 */
	private Position Location;
	/**
	 * Point of interest category.
	 */
	private String strCategory;
	/**
	 * Point of interest name.
	 */
	private String strName;
	/**
	 * Point of interest address.
	 */
	private String strAddress;
	/**
	 * Point of interest remaining time in route.
	 */
	private int timeRemaining;
	/**
	 * Point of interest remaining distance in route.
	 */
	private int distanceRemaining;
	
	/**
	 * Default constructor - create new PoiOnRoute instance with empty values.
	 */
	public PoiOnRoute() {
		// Category, name and address stay null, the times stay 0, and the location starts at (0,
		// 0) rather than null.
		this.Location = new Position();
	}
	
	/**
	 * Full constructor.
	 * 
	 * @param CoordinateX point of interest X coordinate.
	 * @param CoordinateY point of interest Y coordinate.
	 * @param Category point of interest category.
	 * @param Name point of interest name.
	 * @param Address point of interest address.
	 * @param TimeAtRoute point of interest remaining time in route.
	 * @param DistanceAtRoute point of interest remaining distance in route.
	 */
	public PoiOnRoute(final int CoordinateX, final int CoordinateY, final String Category, final String Name, final String Address, final int TimeAtRoute, final int DistanceAtRoute) {
		this.Location = new Position(CoordinateX, CoordinateY);
		this.strCategory = Category;
		this.strName = Name;
		this.strAddress = Address;
		this.timeRemaining = TimeAtRoute;
		this.distanceRemaining = DistanceAtRoute;
	}

	public String getCategory() {
		return this.strCategory;
	}

	public void setCategory(final String Category) {
		this.strCategory = Category;
	}

	public String getName() {
		return this.strName;
	}

	public void setName(final String Name) {
		this.strName = Name;
	}

	/**
	 * This returns the stored Position itself, so setPosition on it changes this object's
	 * location.
	 */
	public Position getLocation() {
		return this.Location;
	}

	public String getAddress() {
		return this.strAddress;
	}

	public void setAddress(final String Address) {
		this.strAddress = Address;
	}

	public void setLocation(final int CoordinateX, final int CoordinateY) {
		// This replaces the Position instead of updating it. A Position obtained earlier from
		// getLocation keeps the old coordinates.
		this.Location = new Position(CoordinateX, CoordinateY);
	}

	public int getTimeRemaining() {
		return this.timeRemaining;
	}

	public void setTimeRemaining(final int Time) {
		this.timeRemaining = Time;
	}

	public int getDistanceRemaining() {
		return this.distanceRemaining;
	}

	public void setDistanceRemaining(final int Distance) {
		this.distanceRemaining = Distance;
	}
	
	/*
	 * Overridden methods
	 */

	@Override
	public String toString() {
		return "PoiOnRoute [Location=" + this.Location + ", Category=" + this.strCategory + //$NON-NLS-1$ //$NON-NLS-2$
				", Name=" + this.strName + ", Address=" + this.strAddress + //$NON-NLS-1$ //$NON-NLS-2$
				", timeRemaining=" + this.timeRemaining + //$NON-NLS-1$
				", distanceRemaining=" + this.distanceRemaining + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
