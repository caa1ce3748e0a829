/*
 * Column-name constants for the Assets table; ASSET_ID uses the standard _id name from
 * BaseColumns, and the three package-private constants are visible only inside the models package.
 */
package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

public class Asset implements BaseColumns {
    public static final String TABLE_NAME = "Assets";
    public static final String RFID = "RFID";
    public static final String PRODUCT_ID = "ProductId";
    public static final String ASSET_ID = "_id";
    public static final String ASSET_NAME = "Name";
    public static final String CYRORIX_ACCT = "CyrorixAccount";
    public static final String HIDE = "Hide";

    static final String ASSET_TYPE_ID = "AssetTypeId";
    static final String DESCRIPTION = "Description";
    static final String NOTES = "Notes";
}
