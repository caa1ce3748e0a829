/*
 * Column names for the Events table. The key reuses BaseColumns._ID, and CyrorixCode is visible
 * only within this package.
 */
package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

public class Event implements BaseColumns {
    public static final String TABLE_NAME = "Events";
    public static final String EVENT_ID = BaseColumns._ID;
    public static final String NAME = "Name";
    public static final String HIDE = "Hide";
    static final String CYRORIX_CODE = "CyrorixCode";
}
