/*
 * Names the LastUsed table and its two columns, _id and lastUsed.
 */
package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

public class LastUsed implements BaseColumns {
    public static final String TABLE_NAME = "LastUsed";
    public static final String LAST_USED = "lastUsed";
    public static final String _ID = BaseColumns._ID;
}
