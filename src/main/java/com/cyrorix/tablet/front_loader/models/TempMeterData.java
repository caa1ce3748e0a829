/*
 * Names the TempMeterData table and its columns, one per meter property. _ID repeats BaseColumns'
 * "_id", so the key column has that name either way.
 */
package com.cyrorix.tablet.front_loader.models;

import android.provider.BaseColumns;

public class TempMeterData implements BaseColumns {
    public static final String _ID = "_id";
    public static final String METER_STRENGTH = "meterStrength";
    public static final String METER_ADDRESS = "meterAddress";
    public static final String METER_SERIAL_NUMBER = "meterSerialNumber";
    public static final String METER_BT_NAME = "meterBTName";
    public static final String TABLE_NAME = "TempMeterData";

}
