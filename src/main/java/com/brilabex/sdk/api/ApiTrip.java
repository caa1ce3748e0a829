/*
 * Starts, annotates and ends trip recording through static calls that each forward their arguments
 * unchanged to Api.
 */
package com.brilabex.sdk.api;

import com.brilabex.sdk.api.exception.GeneralException;

public class ApiTrip {

	/**
	 * These three values run from 1000 to 1002, yet no method in this class takes or returns one.
	 */
	public static final int NO_DATA		        =  1000;
	public static final int FULL_DATA		    =  1001;
	public static final int NO_FULL_NMEA		=  1002;
	
	private ApiTrip() {}

	// Public API trip functions.
	// Java signatures of these functions are in com.brilabex.sdk.api.Api class.

	public static void tripStart(String provider, int period, int flags)
            throws GeneralException {
       // The provider and period go to Api unchecked.
       Api.nTripStart(provider, period, flags);
    }

    public static void tripAddUserEvent(String eventType, int significance, int flags)
            throws GeneralException {
        Api.nTripAddUserEvent(eventType, significance, flags);
    }

    public static void tripEnd(int flags)
            throws GeneralException {
        Api.nTripEnd(flags);
    }
}
