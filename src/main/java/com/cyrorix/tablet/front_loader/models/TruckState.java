/*
 * Names the TruckState table and its columns: last-used values such as account, load, product,
 * event and stop, plus settings flags, modes and intervals. Each constant's string is the stored
 * column name. The strings mix camelCase, PascalCase and snake_case, so lookups should go through
 * the constants rather than retyped names.
 */
package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

public class TruckState implements BaseColumns {
    public static final String AUTO_CONFIRM_WHEN_DETECTED = "autoConfirmWhenDetected";
    public static final String WEIGHT_UNIT = "WeightUnit";
    public static final String SECURITY_ON = "SecurityOn";
    public static final String SECURITY_PASSCODE = "SecurityPasscode";
    public static final String TRUCK_NET = "TruckNet";
    public static final String GET_DRIVER_CONFIRMATION = "getDriverConfirmation";
    public static final String LAST_CONFIRMED = "LastConfirmed";
    public static final String LAST_PRODUCT = "LastProduct";
    public static final String CONTAINER_SET_POINT = "container_set_point";
    public static final String TABLE_NAME = "TruckState";
    public static final String LAST_ADDRESS = "LastAddress";
    public static final String LAST_LOAD = "LastLoad";
    public static final String LAST_ACCOUNT = "LastAccount";
    public static final String LAST_SERVICE = "LastService";
    public static final String LAST_EVENT = "LastEvent";
    public static final String TARE_WEIGHT = "TareWeight";
    /**
     * Repeats BaseColumns' "_id", so the key column keeps that name.
     */
    public static final String _ID = "_id";
    public static final String BRILABEX_DISABLED = "brilabexDisabled";
    public static final String DONT_SCAN_FOR_TRUCKS = "dontScanForTrucks";
    public static final String GEO_ROUTE_MODE = "GeoRouteMode";
    public static final String GEO_FENCE_MODE = "GeoFenceMode";
    public static final String GEO_ROUTE_RADIUS = "GeoRouteRadius";
    public static final String GPS_INTERVAL = "GPSInterval";
    public static final String LAST_NON_SCALE_TRUCK = "lastNonScaleTruck";
    public static final String ASK_DRIVER_TO_TAKE_PICTURES = "askDriverToTakePictures";
    public static final String ONLY_SEND_PICTURES_OVER_WIFI = "onlySendPicturesOverWifi";
    public static final String ASK_DRIVER_FOR_PASSWORD = "askDriverForPassword";
    /**
     * The stored column is "skipRetryDownload"; the constant's "MESSAGE" suffix is not part of the
     * string.
     */
    public static final String SKIP_RETRY_DOWNLOAD_MESSAGE = "skipRetryDownload";
    public static final String RESET_ROUTES = "resetRoutes";
    /**
     * Stored as "logOutDriver", with a capital O that the constant name does not show.
     */
    public static final String LOGOUT_DRIVER = "logOutDriver";
    public static final String RESET_ROUTES_TIME = "resetRoutesTime";
    public static final String LOGOUT_DRIVER_TIME = "logOutDriverTime";
    public static final String SKIP_DRIVER_LOGIN = "skipDriverLogin";
    public static final String LAST_STOP = "LastStop";
    public static final String DRAW_MAP_ROUTES = "drawMapRoutes";
    public static final String SKIP_TRUCK_SELECT_IF_PAIRED = "skipTruckSelectIfPaired";
    public static final String HIDE_CONFIRM_PICKUP_BUTTON = "hideConfirmPickupButton";
    public static final String SCOUT_ROUTE_MODE = "scoutRouteMode";
    public static final String RFID_READ_DURATION = "rfidReadDuration";
    /**
     * UNITS ("units") and WEIGHT_UNIT ("WeightUnit") are two separate columns.
     */
    public static final String UNITS = "units";
    public static final String OVERFLOW_WEIGHT = "overflow_weight";
    public static final String RFID_MODE = "rfid_mode";
    public static final String SHOW_DEPART = "showDepart";
    public static final String SHOW_ARRIVE = "showArrive";
    public static final String SHOW_MAP_SCALES = "showMapScales";
}
