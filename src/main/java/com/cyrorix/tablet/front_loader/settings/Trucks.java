/*
 * Builds the truck names screen by loading its layout, querying Trucks rows whose Hide column
 * holds the text 'false' into a cursor, and reading the Meter and Name columns through the
 * activity's SQLite helper into a JSON array.
 */
package com.cyrorix.tablet.front_loader.settings;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.adapters.TruckNamesListAdapter;
import com.cyrorix.tablet.front_loader.models.DBHelper;

import org.json.JSONArray;

public class Trucks {
    private SettingsActivity settingsActivity;

    public int [] buttonIds = {
            R.id.trucks_done_btn,
    };

    public Trucks(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public void initTruckNames(){
        settingsActivity.setContentView(R.layout.truck_names);
        String query = "SELECT * FROM Trucks WHERE Hide = 'false'";
        DBHelper mDbHelper = new DBHelper(settingsActivity.getApplicationContext());
        SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
        Cursor cursor = mDb.rawQuery(query, null);
        ListView listview= (ListView)settingsActivity.findViewById(R.id.vehicle_bt_names_list);
        String [] columns = {"Meter", "Name"};
        JSONArray allData = settingsActivity.sqliteUtil.readValuesFromSQLite("Trucks", columns, null, null);
        TruckNamesListAdapter truckNameAdapter = new TruckNamesListAdapter(settingsActivity,cursor);
        truckNameAdapter.allData = allData;
        // The adapter gets both the cursor and that array, but it is set on the list only when the
        // array has at least one row; otherwise the list keeps no adapter.
        if(allData.length() > 0) {
            listview.setAdapter(truckNameAdapter);
        }
    }
}
