/*
 * Names the Trucks table and its columns. DataRequester.getAllTrucks writes the downloaded
 * "Trucks" array into TABLE_NAME.
 */
package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

public class Truck implements BaseColumns {

    public static final String _ID = "_id";
    public static final String METER = "Meter";
    public static final String NAME = "Name";
    public static final String HIDE = "Hide";
    public static final String TABLE_NAME = "Trucks";
    public static final String TARE = "Tare";
    
}
