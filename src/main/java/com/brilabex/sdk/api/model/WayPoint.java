package com.brilabex.sdk.api.model;

import android.os.Bundle;

/*
 *	\brief Point with coordinates and address. Can be used as regular point, navigation destination or waypoint.
 */
public class WayPoint
{
	private Position Location;
	private String strAddress;
	
	private static final String LOCATION = "location";
	private static final String ADDRESS = "address";
	
	public WayPoint()
	{
		Location = new Position(0, 0);
	}
	public WayPoint(final String _str, final int lon, final int lat)
	{
		Location = new Position(lon, lat);
		strAddress = _str;		
	}
	
	/**
	 * Returns null for a null point so callers can pass an absent waypoint straight through.
	 */
	public static Bundle writeBundle(WayPoint travelWalpoint) {
		if (travelWalpoint == null) {
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putIntArray(LOCATION, travelWalpoint.getLocation().toArray());
		bundle.putString(ADDRESS, travelWalpoint.getStrAddress());
		return bundle;
	}
	
	public static WayPoint readBundle(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		// The location array must be present with at least two entries; index 0 goes in as lon and
		// index 1 as lat, matching the constructor order.
		int [] posArray = bundle.getIntArray(LOCATION);
		// The address may be null, as it is for points built with the default constructor.
		WayPoint point = new WayPoint(bundle.getString(ADDRESS), posArray[0], posArray[1]);
		return point;
	}
	
	/*
	 * \brief set way point coordinates 
	 */
	public void SetLocation(int lon, int lat)
	{
		Location.setPosition(lon, lat);
	}
	
	/*
	 * \brief get way point coordinates 
	 */
	public Position getLocation() 
	{
		return Location;
	}
	
	
	/*
	 * \brief get way point address if assigned 
	 */
	public String getStrAddress() 
	{
		return strAddress;
	}
	
	
	public String toString()
	{
		return "WayPoint [Location=" + Location + ", Address=" + strAddress + "]";
	}
};
