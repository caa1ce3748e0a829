/*
 * Holds the table name and exact column spellings that DBHelper uses to build the LicenseData
 * table. Any SQL written against it must use these values.
 */
package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

public class LicenseData implements BaseColumns {
    public static final String TABLE_NAME = "LicenseData";
    public static final String _ID = BaseColumns._ID;
    public static final String ORGANIZATION = "Organization";
    public static final String LOCATION = "Location";
    public static final String LATEST_VERSION = "LatestVersion";
    public static final String SCALE_API_URL = "ScaleApiUrl";
    public static final String DO_NOT_SERVICE_FLAG = "DoNotService";
    /**
     * Declared BOOLEAN, as is Rush, so values get NUMERIC affinity rather than TEXT.
     */
    public static final String DO_NOT_DOWNLOAD_SERVICES = "DoNotDownloadServices";
    public static final String CUSTOMER_NAME_COLUMN = "CustomerNameColumn";
    public static final String ACCOUNT_NUMBER_COLUMN = "AccountNumberColumn";
    public static final String SERVICE_TYPE_COLUMN = "ServiceTypeColumn";
    public static final String SARGAS_IP_ADDRESS = "SargasIPAddress";
    /**
     * The value is SortRoutesBy, without the Column suffix that the constant name carries.
     */
    public static final String SORT_ROUTES_BY_COLUMN = "SortRoutesBy";

    // Rush fields
    public static final String RUSH_APP = "Rush";
}
