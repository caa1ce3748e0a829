/*
 * Column names for the Record table. DBHelper declares every non-key column TEXT, so weights,
 * coordinates and timestamps written through these names are stored and compared as strings.
 */
package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

public class Record implements BaseColumns {
    public static final String TABLE_NAME = "Record";
    public static final String _ID = BaseColumns._ID;
    public static final String METER_SERIAL_NUMBER = "MeterSerialNumber";
    public static final String ROUTE_ID = "RouteId";
    public static final String DATE_TIME = "DateTime";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String CYRORIX_ACCOUNT = "CyrorixAccount";
    public static final String PRODUCT_ID = "ProductId";
    /**
     * LoadWeight is TEXT in the table, like NetVehicleWeight, EmptyWeight and GrossWeight.
     */
    public static final String LOAD_WEIGHT = "LoadWeight";
    public static final String NET_VEHICLE_WEIGHT = "NetVehicleWeight";
    public static final String PROBLEM_ID = "ProblemId";
    public static final String CONTAINER_WEIGHT = "ContainerWeight";
    public static final String RFID_TAG = "RFIDTag";
    public static final String ASSET_ID = "AssetId";
    /**
     * Spelled DriverID with a capital D. SQLite matches column names case-insensitively, so
     * DriverId in a query reaches the same column.
     */
    public static final String DRIVER_ID = "DriverID";
    public static final String POWER = "Power";
    public static final String PICKUP = "Pickup";
    /**
     * Package-private, unlike PICKUP, so code outside this package cannot name the Delivery column
     * through this constant.
     */
    static final String DELIVERY = "Delivery";
    public static final String EMPTY_WEIGHT = "EmptyWeight";
    public static final String GROSS_WEIGHT = "GrossWeight";
    public static final String API_ENDPOINT = "ApiEndpoint";
    public static final String IMAGE = "Image";
    public static final String CAPTION = "Caption";
    public static final String ALBUM = "Album";
    public static final String URIS = "URIs";
    public static final String MESSAGE = "Msg";
    public static final String USER_ID = "UserId";
    public static final String CREATED = "Created";
}
