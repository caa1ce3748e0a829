package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

/**
 * PRODUCT_ID is "_id", the table's integer primary key. CYRORIX_ID is a separate TEXT column, so
 * the two are compared differently.
 */
public class Product implements BaseColumns {
    public static final String TABLE_NAME = "Products";
    public static final String PRODUCT_ID = BaseColumns._ID;
    public static final String NAME = "Name";
    public static final String HIDE = "Hide";
    static final String CYRORIX_ID = "CyrorixId";
    static final String NOTES = "Notes";
}
