/*
 * Names the RouteStops table and its columns. The same strings are the keys of the JSON stop
 * objects written into that table, as DataRequester's geo-fence placeholder shows, so changing a
 * value renames the column and the JSON key together.
 */
package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

public class RouteStop implements BaseColumns {

    public static final String TABLE_NAME = "RouteStops";

    public static final String NEW_ROUTE_STOP = "NewRouteStop";
    public static final String IS_EVENT = "IsEvent";
    public static final String CYRORIX_ACCT = "CyrorixAccount";
    /**
     * The stop's key column is the inherited BaseColumns _ID, "_id", the same name the other
     * tables use for their keys.
     */
    public static final String ROUTE_STOP_ID = _ID;
    public static final String PRODUCT_ID = "ProductId";
    public static final String PICKED_UP = "PickedUp";
    public static final String SERVICE_TYPE = "ServiceType";
    public static final String NOTES = "Notes";
    public static final String CUSTOMER = "CustomerName";
    public static final String CUST_SITE = "CustSite";
    public static final String INSTRUCTIONS = "Instructions";
    public static final String NAME = "Name";
    public static final String SITE_NAME = "SiteName";
    public static final String CITY = "City";
    public static final String STATE = "State";
    public static final String ADDRESS = "Address";
    public static final String ROUTE_NAME = "RouteName";
    public static final String ROUTE_ID = "RouteId";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String LOAD_NAME = "LoadName";
    public static final String METER_SERIAL_NUMBER = "MeterSerialNumber";
    public static final String PICKUP_DATA = "PickupData";
    public static final String QUANTITY = "Quantity";
    public static final String ROUTE_ORDER = "RouteOrder";
    public static final String SERVICE_INSTRUCTIONS = "ServiceInstructions";
    public static final String HIDE = "Hide";
    /**
     * These four have no public modifier, so only classes in the models package can use them.
     */
    static final String CONTACT_NAME = "ContactName";
    static final String PHONE = "Phone";
    static final String ZIP = "Zip";
    static final String SENT = "Sent";
    public static final String CONFIRMED = "Confirmed";
    public static final String ORIGINAL_QUANTITY = "OriginalQuantity";
}
