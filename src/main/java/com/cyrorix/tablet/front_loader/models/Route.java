/*
 * Names the Routes table, whose key is BaseColumns._ID.
 */
package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

public class Route implements BaseColumns {
    public static final String TABLE_NAME = "Routes";
    public static final String ROUTE_ID = BaseColumns._ID;
    public static final String NAME = "Name";
    static final String DESCRIPTION = "Description";
    public static final String PRODUCT_ID = "ProductId";
    public static final String METER_SERIAL_NUMBER = "MeterSerialNumber";
    static final String AUTO_GEO_ROUTE = "AutoGeoRoute";
    /**
     * Despite the constant's name, its value is the DownloadName column.
     */
    public static final String DAY_OF_WEEK = "DownloadName";
    public static final String HIDE = "Hide";
}
