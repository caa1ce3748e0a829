/*
 * Keeps a local SQLite copy of downloaded route, stop, product, event, asset, truck, driver and
 * licence data, and serves it to the landing and main activities. Reads come back as JSON arrays
 * or string lists, while writes run through a background task. That task maps each JSON field onto
 * an existing column, builds `_id` keys and keeps locally recorded pickup state on RouteStops
 * rows. Back on the UI thread it starts the activity's next step, usually the next download in the
 * chain Routes, RouteStops/Services, Products, Events, Assets. The database handle is static and
 * shared by every instance. The customer-name and service-type column names must be loaded, by
 * initSpecialColumns or a LicenseData write, before RouteStops are written.
 */
package com.cyrorix.tablet.front_loader.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.LandingActivity;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.models.DBHelper;
import com.cyrorix.tablet.front_loader.network.DataRequester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * activityId decides whether `activity` is cast to LandingActivity or MainActivity in the
 * callbacks below, so the two arguments must agree, or the casts throw and the exception is only
 * printed.
 */
public class SQLiteUtil {
    private Activity activity;
    private Context context;

    /**
     * Compared with LandingActivity.LANDING_ACTIVITY_ID and MainActivity.MAIN_ACTIVITY_ID; in
     * downloadAllDataHelper any value other than the landing id is handled as MainActivity.
     */
    public int activityId;
    /**
     * Static, so each new instance replaces the handle that all earlier instances also use.
     */
    private static SQLiteDatabase db;
    /**
     * Name of a downloaded RouteStops field whose value is copied into CustomerName; an empty
     * string turns the copy off, and it stays null until initSpecialColumns or a LicenseData write
     * sets it.
     */
    private String customerNameColumn;
    /**
     * Same rule as customerNameColumn, but the value is copied into ServiceType.
     */
    private String serviceTypeColumn;

    /**
     * Upper bound on the Distance column in the GeoRouteStop queries; it stays 0 until
     * setGeoRouteValues is called.
     */
    private double geoRouteRadius;
    /**
     * Handed to the route list together with the GeoRouteStop cursor when the list is rebuilt in
     * GeoRouteMode.
     */
    private String routeId;

    /**
     * The database is opened from the `context` argument and stored in the static field before the
     * instance fields are set.
     */
    public SQLiteUtil(Activity activity, int activityId, Context context) {
        this.activity = activity;
        DBHelper mDbHelper = new DBHelper(context);

        db = mDbHelper.getReadableDatabase();
        this.activityId = activityId;
        this.context = context;
    }

    /**
     * Returns at once; the rows are inserted later on a background thread, and the activity
     * follow-up runs afterwards on the UI thread. With resetTable the table is dropped and
     * recreated before the insert, and the table name "Services" is written into RouteStops. If
     * copying the array fails, the error is printed and nothing is written.
     */
    public void writeDataToSQLite(JSONArray json, String table, boolean resetTable) {
        try {
            // A copy is written, as callers go on changing their objects (truck state, licence
            // row) on other threads while the write runs.
            new WriteToTableAsyncTask(new JSONArray(json.toString()), table, resetTable).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one JSONObject per matching row, holding only the requested columns. selection uses ?
     * placeholders filled from arguments. A SQL NULL is passed to JSONObject.put as null, which
     * leaves that key out of the object. On any exception the error is printed and the rows
     * gathered so far are returned.
     */
    public JSONArray readValuesFromSQLite(String table, String[] colNames, String selection, String[] arguments) {

        JSONArray json = new JSONArray();
        // Skip reading when no context is available
        if (context != null) {
            try {
                Cursor cursor = db.query(table, colNames, selection, arguments, null, null, null);
                while (cursor.moveToNext()) {
                    JSONObject values = new JSONObject();
                    // colNames drives both the query and this loop, so it must list every column
                    // the caller wants; a name missing from the table makes getColumnIndexOrThrow
                    // throw.
                    for (String key : colNames) {
                        int column = cursor.getColumnIndexOrThrow(key);
                        // A FLOAT column is read as a double and formatted, so 2.5 becomes "2.5".
                        // Every other storage type is returned by getString as text.
                        String value = cursor.getType(column) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(cursor.getDouble(column)) : cursor.getString(column);
                        values.put(key, value);
                    }
                    json.put(values);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * Returns one string per row of a single column, with NULL values kept as null entries. The
     * five listed tables drop rows whose Hide text is not 'false'. Any failure is printed and
     * returns the names gathered so far, often an empty list.
     */
    public List readSingleColumnFromSQLite(String table, String column) {
        List<String> names = new ArrayList<>();
        try {
            String query = "SELECT " + column + " FROM " + table;
            if (table.equals("Routes") || table.equals("RouteStops") || table.equals("Products") || table.equals("Events") || table.equals("Trucks")) {
                query += " WHERE Hide = 'false'";
                // Sort by a Custom Column for Routes
                if (table.equals("Routes")) {
                    // Takes the column named in the first LicenseData row. LicenseData is not one
                    // of the filtered tables, so this nested call recurses only once; if it has no
                    // rows, get(0) throws, and the outer catch returns an empty list.
                    String sortByColumn = readSingleColumnFromSQLite("LicenseData", "SortRoutesBy").get(0).toString();
                    if (!sortByColumn.equals("")) {
                        // In SQLite, "unsigned" contains none of the type-name keywords, so the
                        // cast gives NUMERIC affinity and numeric text sorts by value: "9" before
                        // "10", rather than the text order "10" before "9".
                        query += " ORDER BY cast(" + sortByColumn + " as unsigned) ASC";
                    }
                }
            }
            Cursor cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(column));
                names.add(name);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * The table name is put into the statement as it is given; IF EXISTS makes a missing table a
     * no-op.
     */
    public void dropSQLiteTable(String table) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the helper's onCreate directly against the shared handle. getDataFromSQLiteTable calls
     * this when a query reports a missing table.
     */
    public void createSQLiteTablesIfNotExist() {
        try {
            DBHelper mDbHelper = new DBHelper(context);
            mDbHelper.onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the table on the shared handle, then runs the helper's onCreate on the same handle to
     * recreate the schema.
     */
    public void resetSQLiteTable(String table) {
        try {
            // Drop existing table
            DBHelper mDbHelper = new DBHelper(context);
            db.execSQL("DROP TABLE IF EXISTS " + table);
            // Create table again
            mDbHelper.onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key of newRow becomes "key = ?", and its value is bound as String.valueOf. For example,
     * {"PickedUp":true,"Quantity":0} with idColumn "_id" gives "UPDATE t SET PickedUp = ?,
     * Quantity = ? WHERE _id = ?" with the arguments ["true","0",id]. An empty newRow leaves "SET"
     * with nothing after it, SQLite rejects the statement, and the error is printed.
     */
    public void updateSqliteRow(JSONObject newRow, String table, String idColumn, String id) {
        try {
            StringBuilder setClause = new StringBuilder(" SET ");
            List<Object> bindArgs = new ArrayList<>();
            Iterator<String> iterator = newRow.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = newRow.get(key);
                setClause.append(key).append(" = ?");
                // A JSON null is bound as the text "null", since JSONObject.NULL prints that way.
                bindArgs.add(String.valueOf(value));
                if (iterator.hasNext()) {
                    setClause.append(", ");
                }
            }
            String SQL = "UPDATE " + table + setClause + " WHERE " + idColumn + " = ?";
            // Added last so that it fills the final placeholder, in the WHERE clause.
            bindArgs.add(id);
            db.execSQL(SQL, bindArgs.toArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one placeholder per id, so three ids give "in (?, ?, ?)". SQLite accepts an empty
     * list, "in ()", which matches no rows and deletes nothing.
     */
    public void removeSqliteRows(String table, String idColumn, List<String> ids) {
        try {
            StringBuilder SQL = new StringBuilder("DELETE FROM " + table + " WHERE " + idColumn + " in (");
            for (int i = 0; i < ids.size(); i++) {
                SQL.append("?");
                if (i < ids.size() - 1) {
                    SQL.append(", ");
                }
            }
            SQL.append(")");
            db.execSQL(SQL.toString(), ids.toArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every column of every row as text, with NULL turned into "". The `_id` column is
     * left out unless getID is set. The same five tables drop rows whose Hide text is not 'false'.
     * If the table does not exist, the schema is created and an empty array is returned.
     */
    public JSONArray getDataFromSQLiteTable(String table, boolean getID) {
        JSONArray resultSet = new JSONArray();
        String searchQuery = "SELECT * FROM " + table;
        // Hide Hidden Routes, Events, RouteStops, Trucks, and Products
        if (table.equals("Routes") || table.equals("RouteStops") || table.equals("Products") || table.equals("Events") || table.equals("Trucks")) {
            searchQuery += " WHERE Hide = 'false'";
        }
        // Sort Record By DriverID
        if (table.equals("Record")) {
            searchQuery += " ORDER BY DriverID ASC";
        }
        try {
            Cursor cursor = db.rawQuery(searchQuery, null);
            // On an empty result, isAfterLast is already true after moveToFirst, so the loop is
            // skipped and an empty array is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < totalColumn; i++) {
                    if (cursor.getColumnName(i) != null) {
                        // Skip _id Column Unless Requested
                        if (!(cursor.getColumnName(i).equals("_id") && !getID)) {
                            try {
                                if (cursor.getString(i) != null) {
                                    rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                                } else {
                                    rowObject.put(cursor.getColumnName(i), "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                cursor.moveToNext();
                            }
                        }
                    }
                }
                resultSet.put(rowObject);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException e) {
            if (e.toString().contains("no such table")) {
                createSQLiteTablesIfNotExist();
            }
        }
        return resultSet;
    }

    /**
     * An inner, non-static class, so the background work can reach the utility's fields. The
     * LicenseData branch writes customerNameColumn and serviceTypeColumn, and onPostExecute reads
     * `activity` and activityId. Each instance handles one batch for one table.
     */
    @SuppressLint("StaticFieldLeak")
    private class WriteToTableAsyncTask extends AsyncTask<Void, Void, Void> {
        JSONArray json;
        String table;
        boolean resetTable;
        /**
         * Set when a "Services" batch is redirected into RouteStops.
         */
        boolean services;
        /**
         * Set once any RouteStops row is processed; onPostExecute uses it to choose the list
         * refresh path.
         */
        boolean routeStopsChanged;
        /**
         * Taken from the last Driver row in the batch and used after the write to look up the
         * driver id.
         */
        String userName;
        String password;
        /**
         * Taken from the last LicenseData row and handed to MainActivity after the write.
         */
        String versionNumber;
        WriteToTableAsyncTask(JSONArray json, String table, boolean resetTable) {
            this.json = json;
            // Services rows share the RouteStops table and its `_id` scheme, so they also go
            // through the RouteStops preprocessing and restore step below.
            if (table.equals("Services")) {
                table = "RouteStops";
                services = true;
            }
            this.table = table;
            this.resetTable = resetTable;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg) {
            // The helper is closed when the block ends, because try-with-resources is used; the
            // `db` declared here shadows the static field for the rest of the method.
            try (DBHelper mDbHelper = new DBHelper(context)) {
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                int rows = json.length();

                // Reset Table if Variable is True
                if (resetTable) {
                    // The drop runs on the shared static handle, and the recreate runs on this
                    // task's writable handle.
                    dropSQLiteTable(table);
                    mDbHelper.onCreate(db);
                }

                // Get List of all Column Names in Table
                Cursor dbCursor = db.query(table, null, null, null, null, null, null);
                // A query on a missing table throws here; the outer catch then prints the error,
                // nothing is written, and onPostExecute still runs.
                String[] columnNamesArr = dbCursor.getColumnNames();
                dbCursor.close();
                List<String> columnNames = new ArrayList<>();
                Collections.addAll(columnNames, columnNamesArr);

                // Cache existing RouteStops before replacing them
                Map<String, JSONObject> currentRouteStops = new HashMap<>();
                // Batches under 5000 rows read each existing stop's local state ahead of time, one
                // query per row; larger batches skip this step and are reset to the defaults
                // below.
                if (table.equals("RouteStops") && rows < 5000) {
                    for (int i = 0; i < rows; i++) {
                        JSONObject current = (JSONObject) json.get(i);
                        String id = "-1";
                        if (current.has("RouteId")) {
                            id = current.get("RouteId").toString();
                        }
                        // The key is the same RouteId+CyrorixAccount join used for `_id` below:
                        // RouteId "7" with account "1001" gives "71001", and a missing RouteId
                        // gives "-11001".
                        id += current.get("CyrorixAccount").toString();
                        // This runs before the transaction and before any insert, so it sees each
                        // stop as it was before this batch replaced it.
                        currentRouteStops.put(id, getCurrentRouteStopFromId(id, db));
                    }
                }

                // Insert data into SQLite table
                db.beginTransaction();
                // All inserts share one transaction. If any row throws, endTransaction runs
                // without setTransactionSuccessful, so the whole batch is rolled back.
                try {
                    for (int i = 0; i < rows; i++) {
                        JSONObject current = (JSONObject) json.get(i);
                        ContentValues values = new ContentValues();

                        Iterator iterator = current.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            // getString turns numbers and booleans into text, so every value is
                            // stored as a string.
                            String value = current.getString(key);
                            // Only Add Fields That Exist In The Database
                            if (columnNames.contains(key) || key.equals("Id")) {
                                values.put(key, value);
                            }
                        }

                        // Replace Id With _id Column For Default SQLite ID
                        if (table.equals("Routes") || table.equals("RouteStops") || table.equals("Products") || table.equals("Events") || table.equals("Assets") || table.equals("Trucks")) {
                            // Create and Use Special _id For RouteStops - RouteId and CyrorixAccount Joined
                            String id;
                            // Rows without Id get no `_id`. A RouteStops row must carry Id,
                            // because case "RouteStops" reads `_id` unconditionally.
                            if (values.containsKey("Id")) {
                                id = values.get("Id").toString();
                                if (table.equals("RouteStops")) {
                                    if (!values.containsKey("RouteId")) {
                                        values.put("RouteId", "-1");
                                    }
                                    // For RouteStops the key comes from the route and account, not
                                    // the server Id, so the same account on two routes makes two
                                    // rows.
                                    id = values.get("RouteId").toString() + values.get("CyrorixAccount");
                                }
                                values.remove("Id");
                                values.put("_id", id);
                            }
                        }

                        switch (table) {
                            case "RouteStops":
                                // Used as the key into currentRouteStops, which was filled before
                                // the inserts.
                                String id = values.get("_id").toString();

                                // Pre-Process Data and Insert into Key Value Pairs
                                if (values.get("Quantity") == null) {
                                    values.put("Quantity", 1);
                                }
                                // Store original RouteStop Quantity in DB
                                values.put("OriginalQuantity", values.get("Quantity").toString());
                                // Copies the licence-chosen field into the fixed CustomerName
                                // column; serviceTypeColumn does the same for ServiceType below.
                                if (!customerNameColumn.equals("") && values.containsKey(customerNameColumn)) {
                                    String customerName = values.get(customerNameColumn).toString();
                                    values.put("CustomerName", customerName);
                                }
                                if (!serviceTypeColumn.equals("") && values.containsKey(serviceTypeColumn)) {
                                    String serviceType = values.get(serviceTypeColumn).toString();
                                    values.put("ServiceType", serviceType);
                                }

                                // Replace old data
                                // Readd column values that aren't updated by download
                                if (rows < 5000) {
                                    JSONObject currentRouteStop = currentRouteStops.get(id);
                                    if (currentRouteStop != null) {
                                        // These five fields are the local pickup state. The
                                        // replace-insert would otherwise overwrite them with the
                                        // download, so they are restored from the pre-read row.
                                        values.put("PickedUp", Objects.requireNonNull(currentRouteStop.get("PickedUp")).toString());
                                        values.put("IsEvent", Objects.requireNonNull(currentRouteStop.get("IsEvent")).toString());
                                        values.put("PickupData", Objects.requireNonNull(currentRouteStop.get("PickupData")).toString());
                                        values.put("Quantity", Objects.requireNonNull(currentRouteStop.get("Quantity")).toString());
                                        values.put("Confirmed", Objects.requireNonNull(currentRouteStop.get("Confirmed")).toString());
                                    } else {
                                        values.put("PickedUp", "false");
                                        values.put("IsEvent", "false");
                                        values.put("Confirmed", "false");
                                        values.put("PickupData", "NOT PICKED UP");
                                    }
                                }
                                // Initialize Default Values For Large Downloads
                                else{
                                    values.put("PickedUp", "false");
                                    values.put("IsEvent", "false");
                                    values.put("Confirmed", "false");
                                    values.put("PickupData", "NOT PICKED UP");
                                }
                                routeStopsChanged = true;
                                break;
                            case "Driver":
                                userName = values.get("Username").toString();
                                password = values.get("Password").toString();
                                break;
                            case "LicenseData":
                                // Updating the special column names here affects later RouteStops
                                // batches written through this utility.
                                versionNumber = values.get("LatestVersion").toString();
                                customerNameColumn = values.get("CustomerNameColumn").toString();
                                serviceTypeColumn = values.get("ServiceTypeColumn").toString();
                                break;
                            }

                        // Replace Old Entry With Current Entry
                        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            try {
                // After a Driver write on the landing screen, the driver id is looked up from the
                // stored credentials and the current trucks are read. A fresh trucks download is
                // then started with downloadingTrucksBeforeScanning set, so the Trucks branch
                // starts a meter scan instead of refreshing the routes list.
                if (table.equals("Driver") && activityId == LandingActivity.LANDING_ACTIVITY_ID) {
                    ((LandingActivity) activity).driverID = getDriverID(userName, password);
                    ((LandingActivity) activity).currentMeterData = getDataFromSQLiteTable("Trucks", false);
                    ((LandingActivity) activity).dataRequester.setDriverID(((LandingActivity) activity).driverID);

                    // Download All Meters To Match Serials After Driver Is Logged In
                    ((LandingActivity) activity).downloadingTrucksBeforeScanning = true;
                    ((LandingActivity) activity).dataRequester.getAllTrucks();
                } else if (table.equals("TempMeterData") && activityId == LandingActivity.LANDING_ACTIVITY_ID) {
                    ((LandingActivity) activity).listAdapterHelper.updateMeterList();
                } else if (table.equals("Trucks") && activityId == LandingActivity.LANDING_ACTIVITY_ID) {
                    // Check If Serial Number Is Licensed If Present
                    if (((LandingActivity) activity).meterSerialNumber != null && !((LandingActivity) activity).meterSerialNumber.equals("")) {
                        ((LandingActivity) activity).checkSerialNumberLicensed();
                    }
                    // Nothing further happens on this Trucks write when the serial number is
                    // flagged as not licensed.
                    if (!((LandingActivity) activity).serialNumberNotLicensed) {
                        // Scan For Meter After First Load of Meters Downloaded
                        if (((LandingActivity) activity).downloadingTrucksBeforeScanning) {
                            ((LandingActivity) activity).downloadingTrucksBeforeScanning = false;
                            ((LandingActivity) activity).scanForMeters();
                        } else {
                            ((LandingActivity) activity).listAdapterHelper.updateRoutesList(false);
                        }
                    }
                } else if (table.equals("GeoRouteStop") && activityId == MainActivity.MAIN_ACTIVITY_ID) {
                    // Only on the main screen; it uses the radius and route id from
                    // setGeoRouteValues.
                    updateListForGeoRoute();
                } else if (table.equals("LicenseData") && activityId == MainActivity.MAIN_ACTIVITY_ID) {
                    ((MainActivity) activity).versionNumber = versionNumber;
                } else if (routeStopsChanged && activityId == MainActivity.MAIN_ACTIVITY_ID && !(((MainActivity) activity).selectedRouteId.equals(""))) {
                    // Wait Before Refreshing and Reselecting RouteStop
                    Thread.sleep(1000);
                    ((MainActivity) activity).scheduleWaitForRouteListScrollToFinish();
                    // Outside a sync, the refresh happens but no further download is started.
                    if (((MainActivity) activity).syncingData) {
                        downloadAllDataHelper(table);
                    }
                }else{
                    downloadAllDataHelper(table);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Chooses the next download from the table just written, using the requester, version and
     * meter serial of the activity in use. Routes leads to RouteStops, Products to Events, Events
     * to Assets, and Assets ends the chain. A landing screen then refreshes its routes list, and a
     * main screen clears its syncing flag. Tables outside the switch start nothing.
     */
    private void downloadAllDataHelper(String table) {
        // Helper to handle download sequence
        DataRequester dataRequester;
        String versionNumber;
        String meterSerialNumber;
        if (activityId == LandingActivity.LANDING_ACTIVITY_ID) {
            dataRequester = ((LandingActivity) activity).dataRequester;
            versionNumber = ((LandingActivity) activity).versionNumber;
            meterSerialNumber = ((LandingActivity) activity).meterSerialNumber;
        } else {
            dataRequester = ((MainActivity) activity).dataRequester;
            versionNumber = ((MainActivity) activity).versionNumber;
            meterSerialNumber = ((MainActivity) activity).meterSerialNumber;
        }
        int state;
        // The state numbers are not in chain order: Events maps to 3 and Assets to 4.
        switch(table) {
            case "Routes":
                state = 0;
                break;
            case "RouteStops":
                state = 1;
                break;
            case "Products":
                state = 2;
                break;
            case "Assets":
                state = 4;
                break;
            case "Events":
                state = 3;
                break;
            default:
                state = -1;
        }
        switch(state) {
            case 0:
                dataRequester.downloadAllData(versionNumber, "", activity.getResources().getString(R.string.api_route_stops_endpoint));
                break;
            case 1:
                // Continue Downloading RouteStops and Services
                if (dataRequester.continueDownloadingRouteStops) {
                    // While more RouteStops pages remain, the next page is requested; once the
                    // requester marks them done, Services is requested. Services batches are also
                    // written as "RouteStops", so they come back through this case.
                    if (dataRequester.routeStopsDownloaded) {
                        dataRequester.downloadAllData(versionNumber, "", activity.getResources().getString(R.string.api_services_endpoint));
                    } else {
                        dataRequester.downloadAllData(versionNumber, "", activity.getResources().getString(R.string.api_route_stops_endpoint));
                    }
                } else {
                    // With no more pages, Products is requested once Services is done, and
                    // otherwise Services is requested.
                    if (dataRequester.servicesDownloaded) {
                        dataRequester.downloadAllData(versionNumber, meterSerialNumber, activity.getResources().getString(R.string.api_products_endpoint));
                    } else {
                        dataRequester.downloadAllData(versionNumber, "", activity.getResources().getString(R.string.api_services_endpoint));
                    }
                }
                break;
            case 2:
                dataRequester.downloadAllData(versionNumber, meterSerialNumber, activity.getResources().getString(R.string.api_events_endpoint));
                break;
            case 3:
                dataRequester.downloadAllData(versionNumber, meterSerialNumber, activity.getResources().getString(R.string.api_assets_endpoint));
                break;
            case 4:
                // Download Sequence Finished
                if (activityId == LandingActivity.LANDING_ACTIVITY_ID) {
                    ((LandingActivity) activity).listAdapterHelper.updateRoutesList(false);
                } else if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                    dataRequester.setSyncingData(false);
                }
                break;
        }
    }

    /**
     * Matches the id against every Driver row, including `_id`. The last match wins, and "" is
     * returned when none matches or a row cannot be read.
     */
    public String getAccessToken(String driverID) {
        String accessToken = "";
        try {
            JSONArray drivers = getDataFromSQLiteTable("Driver", true);
            for (int i = 0; i < drivers.length(); i++) {
                JSONObject driver = (JSONObject) drivers.get(i);
                if (driver.get("_id").equals(driverID)) {
                    accessToken = driver.get("access_token").toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Must be called before a GeoRouteStop write, since updateListForGeoRoute reads both values.
     */
    public void setGeoRouteValues (double geoRouteRadius, String routeId) {
        this.geoRouteRadius = geoRouteRadius;
        this.routeId = routeId;
    }

    /**
     * Reads the five local pickup fields for one RouteStops key through the handle passed in. It
     * returns null when no row matches, and a NULL column leaves its key out of the object.
     */
    private JSONObject getCurrentRouteStopFromId(String id, SQLiteDatabase db) {
        JSONObject currentRouteStop = null;
        try {
            String autoConfirmQuery = "SELECT PickedUp, IsEvent, PickupData, Quantity, Confirmed FROM RouteStops WHERE _id = ?";

            Cursor routeStopCursor = db.rawQuery(autoConfirmQuery, new String[]{id});

            if (routeStopCursor != null) {
                while (routeStopCursor.moveToNext()) {
                    currentRouteStop = new JSONObject();
                    String pickedUp = routeStopCursor.getString(routeStopCursor.getColumnIndexOrThrow("PickedUp"));
                    String isEvent = routeStopCursor.getString(routeStopCursor.getColumnIndexOrThrow("IsEvent"));
                    String pickupData = routeStopCursor.getString(routeStopCursor.getColumnIndexOrThrow("PickupData"));
                    String quantity = routeStopCursor.getString(routeStopCursor.getColumnIndexOrThrow("Quantity"));
                    String confirmed = routeStopCursor.getString(routeStopCursor.getColumnIndexOrThrow("Confirmed"));

                    currentRouteStop.put("PickedUp", pickedUp);
                    currentRouteStop.put("IsEvent", isEvent);
                    currentRouteStop.put("PickupData", pickupData);
                    currentRouteStop.put("Quantity", quantity);
                    currentRouteStop.put("Confirmed", confirmed);
                }
                routeStopCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentRouteStop;
    }

    /**
     * After a GeoRouteStop write, auto-confirms nearby stops and refreshes the main list. If
     * auto-confirm is on and no scale is connected, unconfirmed non-event stops within
     * geoRouteRadius are marked confirmed in both GeoRouteStop and RouteStops. In sequence mode
     * the adapter then moves to the next stop; in GeoRouteMode the list is rebuilt from
     * GeoRouteStop by distance. Any exception stops the remaining steps and is only printed.
     */
    private void updateListForGeoRoute() {
        try {
            // Auto Confirm If Enabled and Scale Is Not Connected
            if (  ((MainActivity) activity).truckState.getBoolean("autoConfirmWhenDetected") && !((MainActivity) activity).scalesConnected) {
                // Get RouteStops For Auto Confirmation
                String autoConfirmQuery = "SELECT CyrorixAccount, Confirmed FROM GeoRouteStop WHERE Distance < " + this.geoRouteRadius + " AND Confirmed = 'false' AND IsEvent = 'false'";
                Cursor autoConfirmCursor = db.rawQuery(autoConfirmQuery, null);
                List<String> accountNumbers = new ArrayList<>();
                while(autoConfirmCursor.moveToNext()){
                    String cyrorixAcct = autoConfirmCursor.getString(autoConfirmCursor.getColumnIndexOrThrow("CyrorixAccount"));
                    // Exclude Special Account 6291455 When Auto Confirming Pickups
                    if (Integer.parseInt(cyrorixAcct) != MainActivity.GEO_FENCE_ID) {
                        accountNumbers.add(cyrorixAcct);
                    }
                }
                autoConfirmCursor.close();
                if (accountNumbers.size() > 0) {
                    // Auto Confirm Pickups
                    ((MainActivity) activity).autoConfirmPickups(accountNumbers);
                    // Update GeoRouteStop
                    String confirmServiceQuery = "UPDATE GeoRouteStop SET PickedUp = 'true', IsEvent = 'false', Confirmed = 'true', Quantity = 0, PickupData = 'Confirmed' WHERE Distance < " + this.geoRouteRadius + " AND Confirmed = 'false' AND IsEvent = 'false'";
                    db.execSQL(confirmServiceQuery);

                    // Update RouteStops
                    StringBuilder routeStopWhereClause = new StringBuilder("(");
                    for (int i = 0; i < accountNumbers.size(); i++) {
                        routeStopWhereClause.append(accountNumbers.get(i));
                        if (i < (accountNumbers.size() - 1)) {
                            routeStopWhereClause.append(",");
                        } else {
                            routeStopWhereClause.append(")");
                        }
                    }
                    String confirmRouteStopQuery = "UPDATE RouteStops SET PickedUp = 'true', IsEvent = 'false', Confirmed = 'true', Quantity = 0, PickupData = 'Confirmed' WHERE CyrorixAccount IN " + routeStopWhereClause;
                    db.execSQL(confirmRouteStopQuery);

                    // Auto Scroll in Sequence Mode
                    if (!((MainActivity) activity).truckState.getBoolean("GeoRouteMode")) {
                        Thread.sleep(200);
                        // Both start at 0, so if every confirmed stop is at position 0, the list
                        // stays at 0 and selectedAccountNumber remains 0.
                        int maxPosition = 0;
                        int selectedAccountNumber = 0;
                        // Finds the confirmed stop furthest down the list, so positions 3, 7 and 5
                        // give maxPosition 7 and that stop's account. Each one is also marked
                        // picked up and confirmed in the adapter.
                        for (int i = 0; i < accountNumbers.size(); i++) {
                            // Find The Last Position Confirmed
                            int accountNumber = Integer.parseInt(accountNumbers.get(i));
                            int position = ((MainActivity) activity).adapter.cyrorixAccts.get(accountNumber);
                            if (position > maxPosition) {
                                maxPosition = position;
                                selectedAccountNumber = accountNumber;
                            }
                            // Update Adapter Values
                            ((MainActivity) activity).adapter.pickedUpLoads.put(position, true);
                            ((MainActivity) activity).adapter.loads.put(position, "Confirmed");
                            ((MainActivity) activity).adapter.confirmedLoads.put(position, true);
                        }
                        // Find Next Position to Scroll to
                        int i = 0;
                        // Steps past stops that are already confirmed, so with maxPosition 7, if 8
                        // and 9 are confirmed and 10 is not, i ends at 2 and position 10 is
                        // selected. The loop is bounded by the size of confirmedLoads.
                        while (i < ((MainActivity) activity).adapter.confirmedLoads.size() && ((MainActivity) activity).adapter.confirmedLoads.get(maxPosition + 1 + i)) {
                            i += 1;
                        }
                        // Set New Last Confirmed Customer Info
                        String[] columns = {"CustomerName", "Address", "ServiceType"};
                        // LIKE without wildcards matches the exact account text here, since digits
                        // have no case.
                        JSONArray stopDataArr = ((MainActivity) activity).sqliteUtil.readValuesFromSQLite("RouteStops", columns, "CyrorixAccount LIKE ?", new String[]{selectedAccountNumber + ""});
                        if (stopDataArr.length() > 0) {
                            JSONObject stopData = stopDataArr.getJSONObject(0);

                            ((MainActivity) activity).adapter.selectedCustomerName = stopData.getString("CustomerName");
                            ((MainActivity) activity).adapter.selectedServiceType = stopData.getString("ServiceType");
                            ((MainActivity) activity).adapter.selectedAddress = stopData.getString("Address");
                            ((MainActivity) activity).adapter.selectedAccountNumber = selectedAccountNumber;
                            // Update Last Stop Info
                            ((MainActivity) activity).mainUIHelper.updateLastStopInfo(0,false, false, false, true, true);
                        }
                        // Auto Scroll List View to Next Customer
                        ((MainActivity) activity).adapter.selectedPosition = maxPosition + 1 + i;
                        ((MainActivity) activity).routeList.scrollingToNextStop = true;
                        ((MainActivity) activity).adapter.autoConfirming = true;
                        ((MainActivity) activity).adapter.notifyDataSetChanged();
                        ((MainActivity) activity).routeList.adapterScrollToSelectedPosition();
                    }
                }
            }

            // Lists stops within the radius, plus the row with the literal account in the query
            // whatever its distance, nearest first. The cursor stays open, because the route list
            // takes it.
            if (((MainActivity) activity).truckState.getBoolean("GeoRouteMode")) {
                // Update ListView
                String SQL = "SELECT _id, Address, CustomerName, Latitude, Longitude, Instructions, ServiceInstructions, ServiceType, LoadName, CyrorixAccount, PickupData, Quantity, CustSite, Site, City, Hide, IsEvent FROM " + "GeoRouteStop WHERE Distance < " + this.geoRouteRadius + " OR CyrorixAccount = '6291455' ORDER BY Distance ASC";
                Cursor cursor = db.rawQuery(SQL, null);
                ((MainActivity) activity).routeList.initListView(cursor, this.routeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * COUNT(*) always returns one row; 0 is returned when the query fails, for example when the
     * table does not exist.
     */
    public int getRowsCount(String table) {
        int Rows = 0;
        try {
            String SQL = "SELECT COUNT(*) FROM " + table;
            Cursor cursor = db.rawQuery(SQL, null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                Rows = cursor.getInt(0);
            }
            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return Rows;
    }

    /**
     * Returns the account of the first Assets row whose RFID text equals the tag. With no match,
     * the main screen gets its currently selected account and the landing screen gets the fixed
     * default account number. A non-numeric account throws NumberFormatException to the caller.
     */
    public int getAccountNumberForRFID(String rfidTag) throws JSONException {
        JSONArray assets = getDataFromSQLiteTable("Assets", false);
        for (int i = 0; i < assets.length(); i++) {
            String assetRFID = ((JSONObject) assets.get(i)).getString("RFID");
            if (assetRFID.equals(rfidTag)) {
                return Integer.parseInt(((JSONObject) assets.get(i)).getString("CyrorixAccount"));
            }
        }
        // Default to Current Cyrorix Account If Not Assigned
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            return ((MainActivity) activity).adapter.selectedAccountNumber;
        } else {
            // Special Default Account Number
            return 6291455;
        }
    }

    /**
     * Main screen only. It loads the name, address and service type of the selected account into
     * the adapter, and the last matching RouteStops row wins. It then updates the last-stop panel:
     * with the arm-angle sensor the weight is passed as 0, and otherwise net is converted with
     * getAdjustedWeight using the current units and meter data.
     */
    public void setRFIDPreviousStopValues(int net) {
        try {
            String sql = "Select CustomerName, Address, ServiceType FROM RouteStops WHERE CyrorixAccount = '" + ((MainActivity) activity).adapter.selectedAccountNumber + "'";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ((MainActivity) activity).adapter.selectedCustomerName = cursor.getString(cursor.getColumnIndexOrThrow("CustomerName"));
                ((MainActivity) activity).adapter.selectedAddress = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
                ((MainActivity) activity).adapter.selectedServiceType = cursor.getString(cursor.getColumnIndexOrThrow("ServiceType"));
            }
            cursor.close();
            if (((MainActivity) activity).armAngleSensor) {
                ((MainActivity) activity).mainUIHelper.updateLastStopInfo(0,false, false, false, true, true);
            } else {
                int adjustedWeight = MainActivity.getAdjustedWeight(net, ((MainActivity) activity).currentUnits, ((MainActivity) activity).meterData, activity);
                ((MainActivity) activity).mainUIHelper.updateLastStopInfo(adjustedWeight,false, false, false, false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the username and the password must equal the stored text. The last matching Driver row
     * wins, and "" means no match.
     */
    public String getDriverID(String userName, String password) {
        String driverID = "";
        try {
            JSONArray drivers = getDataFromSQLiteTable("Driver", true);
            for (int i = 0; i < drivers.length(); i++) {
                JSONObject driver = (JSONObject) drivers.get(i);
                if (driver.get("Username").equals(userName) && driver.get("Password").equals(password)) {
                    driverID = driver.get("_id").toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return driverID;
    }

    /**
     * Flags each change that has a RouteId with NewRouteStop, using the same
     * RouteId+CyrorixAccount key as the write task. An existing row gives its stored flag, true
     * only for the text "true" in any case, and a missing row gives true. Changes without RouteId
     * are left unflagged, and the same array is changed in place and returned.
     */
    public JSONArray getNewRouteStops(JSONArray changes) {
        try {
            db.beginTransaction();
            try {
                for (int i = 0; i < changes.length(); i++) {
                    if (changes.getJSONObject(i).has("RouteId")) {
                        String routeStopId = changes.getJSONObject(i).get("RouteId").toString() + changes.getJSONObject(i).get("CyrorixAccount").toString();
                        String query = "SELECT NewRouteStop FROM RouteStops WHERE _id = ?";
                        Cursor cursor = db.rawQuery(query, new String[]{routeStopId});
                        boolean newRouteStop = false;
                        // Several rows with one key leave the flag of the last one read.
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                newRouteStop = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("NewRouteStop")));
                            }
                        } else {
                            newRouteStop = true;
                        }
                        cursor.close();
                        changes.getJSONObject(i).put("NewRouteStop", newRouteStop);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return changes;
    }

    /**
     * Clears every NewRouteStop flag in one statement, so the next getNewRouteStops call compares
     * against a clean state.
     */
    public void resetNewRouteStops() {
        try {
            String resetRouteStopsQuery = "UPDATE RouteStops SET NewRouteStop = 'false' WHERE NewRouteStop = 'true'";
            db.execSQL(resetRouteStopsQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the special column names from the first LicenseData row. An empty table leaves both
     * fields as they were, which is null on a new instance.
     */
    public void initSpecialColumns() {
        try {
            JSONArray licenseDataArr = getDataFromSQLiteTable("LicenseData", false);
            if (licenseDataArr.length() > 0) {
                JSONObject licenseData = (JSONObject) licenseDataArr.get(0);
                customerNameColumn = licenseData.get("CustomerNameColumn").toString();
                serviceTypeColumn = licenseData.get("ServiceTypeColumn").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
