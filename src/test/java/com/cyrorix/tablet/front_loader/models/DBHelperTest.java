package com.cyrorix.tablet.front_loader.models;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void createsTablesThatTakeTheModelColumns() {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TruckState.SECURITY_PASSCODE, "123");
        values.put(TruckState.GPS_INTERVAL, "30");
        db.insertOrThrow(TruckState.TABLE_NAME, null, values);
        try (Cursor c = db.query(TruckState.TABLE_NAME, null, null, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("30", c.getString(c.getColumnIndexOrThrow(TruckState.GPS_INTERVAL)));
        }
        for (String table : new String[]{Driver.TABLE_NAME, LicenseData.TABLE_NAME, Record.TABLE_NAME,
                RouteStop.TABLE_NAME, Route.TABLE_NAME, Product.TABLE_NAME, Message.TABLE_NAME}) {
            db.query(table, null, null, null, null, null, null).close();
        }
    }
}
