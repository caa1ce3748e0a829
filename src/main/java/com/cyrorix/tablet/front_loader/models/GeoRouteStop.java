/*
 * Holds only constants: the table and column names that DBHelper concatenates into the
 * GeoRouteStop CREATE statement, with the key taken from BaseColumns._ID.
 */
package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

public class GeoRouteStop implements BaseColumns {

    public static final String TABLE_NAME = "GeoRouteStop";

    public static final String _ID = BaseColumns._ID;

    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String SERVICE_TYPE = "ServiceType";
    public static final String CUSTOMER = "CustomerName";
    public static final String ADDRESS = "Address";
    public static final String CYRORIX_ACCT = "CyrorixAccount";
    public static final String SERVICE_INSTRUCTIONS = "ServiceInstructions";
    public static final String INSTRUCTIONS = "Instructions";
    public static final String LOAD_NAME = "LoadName";
    public static final String IS_EVENT = "IsEvent";
    /**
     * Declared REAL in the table, like Latitude and Longitude, unlike the TEXT flag columns.
     */
    public static final String DISTANCE = "Distance";
    public static final String PICKED_UP = "PickedUp";
    public static final String CONFIRMED = "Confirmed";
    public static final String HIDE = "Hide";
    public static final String QUANTITY = "Quantity";

    /**
     * Package-private, so only classes in this package can name the OriginalQuantity column
     * through this constant.
     */
    static final String ORIGINAL_QUANTITY = "OriginalQuantity";

    public static final String CITY = "City";
    public static final String STATE = "State";

    /**
     * The constant's value is Site, not SiteName.
     */
    public static final String SITE_NAME = "Site";
    public static final String CUST_SITE = "CustSite";
    public static final String NEW_ROUTE_STOP = "NewRouteStop";
    public static final String PICKUP_DATA = "PickupData";
}
