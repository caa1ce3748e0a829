package com.cyrorix.tablet.front_loader.landing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.LandingActivity;
import com.cyrorix.tablet.front_loader.adapters.DriverNamesAdapter;
import com.cyrorix.tablet.front_loader.adapters.MeterListAdapter;
import com.cyrorix.tablet.front_loader.adapters.ProductsAdapter;
import com.cyrorix.tablet.front_loader.adapters.RoutesListAdapter;
import com.cyrorix.tablet.front_loader.models.DBHelper;
import com.cyrorix.tablet.front_loader.services.IOHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drives the landing screen's list views (drivers, meters, routes, products) and moves between
 * them by toggling view visibility on the activity it wraps.
 */
public class ListAdapterHelper {

    private LandingActivity landingActivity;

    /**
     * Constructor
     *
     * @param landingActivity - LandingActivity.this
     */
    public ListAdapterHelper(LandingActivity landingActivity) {
        this.landingActivity = landingActivity;
    }

    /**
     * Fills the driver list from the Driver table. The cursor passed to the adapter is left open
     * here because the adapter reads rows from it while the list is shown.
     */
    public void initDriverListView() {
        //Initialize Driver Names List View
        ListView listview = landingActivity.findViewById(R.id.drivers_list);
        DBHelper mDbHelper = new DBHelper(landingActivity.getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String SQL = "SELECT _id, Username FROM Driver";
        Cursor cursor = db.rawQuery(SQL, null);
        DriverNamesAdapter driverAdapter = new DriverNamesAdapter(landingActivity, cursor);
        driverAdapter.initLoginActivity(landingActivity);
        listview.setAdapter(driverAdapter);
        driverAdapter.notifyDataSetChanged();

        //Set on click listener (when the user presses a driver's name)
        listview.setOnItemClickListener((parent, view, position, id) -> {
            try {
                //Hide Drivers List
                landingActivity.findViewById(R.id.drivers).setVisibility(View.INVISIBLE);

                //If the truck is configured to ask drivers for a password, then prompt for it
                if(landingActivity.truckState.getBoolean("askDriverForPassword")) {
                    //Grab clicked driver name
                    String driverUserName = ((TextView) view.findViewById(R.id.driverName)).getText().toString();

                    //Ask the user for their password
                    askForPassword(driverUserName);
                } else {
                    //Grab the clicked on drivers userID from the hidden item in the row
                    String driverID = ((TextView) view.findViewById(R.id.driverID)).getText().toString();
                    // The driver ID is read from a hidden view in the row, so the row layout must
                    // keep the driverID view populated for automatic login to work.
                    landingActivity.dataRequester.setDriverID(driverID);

                    //Use the refresh token to login (automatically)
                    logInWithRefreshToken(driverID);
                }
            } catch (Exception e) {
                // Any failure, such as a missing truckState key or row view, is only printed, and
                // the driver list stays hidden.
                e.printStackTrace();
            }
        });
    }

    /**
     * At this point the user has pressed a drivers name and now they have to type in their password.
     * This function toggles certain views and shows the request password text box.
     *
     * @param driverUserName - The Driver's name who was pressed
     */
    private void askForPassword(String driverUserName) {
        //Show Password Box
        landingActivity.findViewById(R.id.login).setVisibility(View.VISIBLE);
        // These toggles switch the screen from the driver list to the password prompt. driver_name
        // stays hidden because the name comes from the clicked row.
        landingActivity.findViewById(R.id.go_back_login_button).setVisibility(View.VISIBLE);
        landingActivity.findViewById(R.id.login_icons).setVisibility(View.VISIBLE);
        landingActivity.findViewById(R.id.driver_name).setVisibility(View.INVISIBLE);
        landingActivity.findViewById(R.id.driver_button).setVisibility(View.VISIBLE);
        landingActivity.findViewById(R.id.logo_image).setVisibility(View.VISIBLE);
        landingActivity.findViewById(R.id.enter_password_label).setVisibility(View.VISIBLE);
        EditText password = landingActivity.findViewById(R.id.driver_password);
        password.setVisibility(View.VISIBLE);

        //Request Focus on the password field and pop open the keyboard (so they can begin typing)
        password.requestFocus();
        InputMethodManager imm = (InputMethodManager) landingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(password, InputMethodManager.SHOW_IMPLICIT);
        }

        //Set variables
        landingActivity.clickedOnDriverName = true;
        // clickedOnDriverName makes the login flow use this stored name instead of the typed one.
        landingActivity.driverUserName = driverUserName;

        //Set the label so that the user knows what person they're trying to login as
        String passwordLabel = "Welcome, " + landingActivity.driverUserName + "!\n" +
                "Please Enter Your Password:";
        TextView enterPasswordLabel = landingActivity.findViewById(R.id.enter_password_label);
        enterPasswordLabel.setText(passwordLabel);
    }

    /**
     * Log the user in with their refresh token
     *
     * @param driverID - The Driver's ID who was pressed on the Driver List View
     */
    public void logInWithRefreshToken(String driverID) {
        // This must be set before the token request, which reads the ID from the activity field.
        landingActivity.driverID = driverID;

        //If the user presses their driver name, then log them in automatically
        landingActivity.dataRequester.getNewAccessToken(landingActivity.driverID, true);

        //Toggle views - hide everything and show a loading text view
        landingActivity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        landingActivity.findViewById(R.id.error_text).setVisibility(View.INVISIBLE);
        landingActivity.findViewById(R.id.login).setVisibility(View.INVISIBLE);

        //Show visual that data is downloading
        TextView loginStatus = landingActivity.findViewById(R.id.login_status);
        loginStatus.setText(landingActivity.getResources().getString(R.string.logging_in));
    }

    /**
     * Rebuilds the meter list from TempMeterData, or skips the list and downloads routes when the
     * last used truck was found. It does nothing while a meter connection or route download is in
     * progress.
     */
    public void updateMeterList() {
        //If the app is connecting to a meter or currently downloading routes - then don't allow it to update the meter list
        if(!landingActivity.connectingToMeter && !landingActivity.downloadingRoutes) {
            try {
                DBHelper mDbHelper = new DBHelper(landingActivity.getApplicationContext());
                SQLiteDatabase db = mDbHelper.getReadableDatabase();

                //Init Meter List Data
                ListView listview = landingActivity.findViewById(R.id.meters_list);

                //Only show the scan controls if the tablet is allowed to scan for trucks
                if(!landingActivity.truckState.getBoolean("dontScanForTrucks")) {
                    landingActivity.findViewById(R.id.show_all_trucks_button).setVisibility(View.VISIBLE);
                    landingActivity.findViewById(R.id.rescan_icon).setVisibility(View.VISIBLE);
                }

                //Toggle Views
                landingActivity.findViewById(R.id.rescan_button).setVisibility(View.INVISIBLE);
                landingActivity.findViewById(R.id.error_text).setVisibility(View.INVISIBLE);
                landingActivity.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
                landingActivity.findViewById(R.id.trucks).setVisibility(View.VISIBLE);
                landingActivity.findViewById(R.id.meter_list_label).setVisibility(View.VISIBLE);
                landingActivity.findViewById(R.id.rescan_button).setVisibility(View.INVISIBLE);
                landingActivity.findViewById(R.id.rescan_icon).setVisibility(View.VISIBLE);
                landingActivity.findViewById(R.id.meters_list).setVisibility(View.VISIBLE);

                //Recreate SQLite tables in case anything was deleted
                landingActivity.sqliteUtil.createSQLiteTablesIfNotExist();

                //Set Adapter to Null, then wait briefly before reading the meter data
                listview.setAdapter(null);
                // The thread sleeps on the caller's thread, so when called from the UI thread the
                // screen stalls for about 100 ms.
                Thread.sleep(100);

                boolean foundTruck = false;
                // The same query runs again below, because the first cursor is used up by the scan
                // and then closed before the list is built.
                String SQL = "SELECT _id, meterBTName, meterSerialNumber, meterStrength, meterAddress FROM TempMeterData";
                Cursor cursor = db.rawQuery(SQL, null);

                //If the service found any trucks that are downloadable
                if (cursor.getCount() > 0) {

                    //Look for the Meter Serial Number of the lastNonScaleTruck (the last truck the user used)
                    while (cursor.moveToNext()) {
                        String meterSerialNumber = cursor.getString(cursor.getColumnIndexOrThrow("meterSerialNumber"));

                        // If several rows match, the last one wins. A null serial number in a row
                        // would throw here and abort the update.
                        if (meterSerialNumber.equals(landingActivity.truckState.getString("lastNonScaleTruck"))) {
                            foundTruck = true;
                            landingActivity.meterSerialNumber = meterSerialNumber;
                        }
                    }
                }

                //Close the Meter Data Cursor pointing at TempMeterData
                cursor.close();

                //If the last used truck was found, then skip the Meter List View and download the routes
                if(foundTruck && !landingActivity.clickedSettings) {
                    // With clickedSettings set, the list is still shown, so the user picks a truck
                    // before the security screen opens.
                    landingActivity.findViewById(R.id.trucks).setVisibility(View.INVISIBLE);
                    landingActivity.findViewById(R.id.error_text).setVisibility(View.INVISIBLE);
                    landingActivity.downloadRoutes();
                } else {
                    // A fresh cursor is used because the adapter needs one positioned before the
                    // first row, and this one stays open for the adapter.
                    Cursor truckCursor = db.rawQuery(SQL, null);
                    initMeterListView(truckCursor);
                }

                //Wait for Meter List Thread
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Initialize the Meter's List View, which shows all the meters found via Bluetooth
     *
     * @param cursor - TempMeterData
     */
    private void initMeterListView(Cursor cursor) {
        //Init Meter List Data
        ListView listview = landingActivity.findViewById(R.id.meters_list);
        // The meter JSON from the server is passed along with the cursor so that rows can be
        // matched against server data.
        MeterListAdapter meterAdapter = new MeterListAdapter(landingActivity, cursor);
        meterAdapter.setCurrentMeterData(landingActivity.currentMeterData);
        listview.setAdapter(meterAdapter);
        meterAdapter.notifyDataSetChanged();

        //Declare a Meter BT Name String - so the app can establish a connection to the Meter
        final String[] meterBTName = new String[1];

        //Set on click listener (when the user presses a meter's name)
        listview.setOnItemClickListener((parent, view, position, id) -> {

            try {
                //Set meterBTName variable
                meterBTName[0] = ((TextView) view.findViewById(R.id.meterBTName)).getText().toString();

                //Get the connect message ready for the bluetooth service
                Message btMessage = Message.obtain(null, 2, meterBTName[0]);

                //If the meterBTName has an "x" in it - the serial number follows it in hex, so connect to the meter
                if(meterBTName[0].contains("x")) {
                    // This is set before sending so that updateMeterList refuses to rebuild the
                    // list during the connection attempt.
                    landingActivity.connectingToMeter = true;

                    //Get Serial Number from BT Name
                    String meterSerialNumberStr = meterBTName[0].split("x")[1];
                    // The hex text after the first "x" becomes a decimal serial string, e.g.
                    // "...x1A" gives "26". A name with nothing after the "x", or with text that
                    // isn't hex, throws and is only printed.
                    landingActivity.meterSerialNumber = "" + Integer.parseInt(meterSerialNumberStr.trim(), 16);

                    //Status Label
                    TextView loginStatus = landingActivity.findViewById(R.id.login_status);
                    loginStatus.setText(landingActivity.getResources().getString(R.string.connecting));

                    //Toggle Views
                    landingActivity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                    landingActivity.findViewById(R.id.trucks).setVisibility(View.INVISIBLE);
                    landingActivity.findViewById(R.id.error_text).setVisibility(View.INVISIBLE);

                    //Send message to service so it can talk to the Meter
                    try {
                        // Message what-code 2 carries the Bluetooth name, and the service uses it
                        // to connect to the meter.
                        landingActivity.bluetoothService.send(btMessage);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    //Get Meter Serial Number from currentMeterData variable (the data derived from the server)
                    for (int i = 0; i < landingActivity.currentMeterData.length(); i++) {
                        //Grab the Truck Name from the JSON Object inside the JSON Array of truck data
                        String truckName = ((JSONObject) landingActivity.currentMeterData.get(i)).get("Name").toString();

                        //Compare truck name to the truck they clicked on (so we can get the meter SN from the clicked on truck)
                        if (truckName.equals(meterBTName[0])) {
                            // If no server truck has this name, meterSerialNumber keeps its
                            // previous value. With duplicate names, the last match is used.
                            landingActivity.meterSerialNumber = ((JSONObject) landingActivity.currentMeterData.get(i)).get("Meter").toString();
                        }
                    }

                    //Start SecurityActivity if they clicked the settings button - otherwise download the routes
                    if (landingActivity.clickedSettings) {
                        // With settings chosen, the truck selection only records the serial
                        // number, and routes are not downloaded.
                        landingActivity.startSecurityActivity();
                    } else {
                        //Toggle Views
                        landingActivity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                        landingActivity.findViewById(R.id.trucks).setVisibility(View.INVISIBLE);
                        landingActivity.findViewById(R.id.error_text).setVisibility(View.INVISIBLE);
                        landingActivity.downloadRoutes();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * This function shows all the possible meters when a user clicks on "Show All Trucks"
     */
    public void showAllSerialNumbers() {
        // Adds every truck the server knows but the scan didn't find to TempMeterData, so that all
        // trucks can be picked from the list.
        try {
            //Toggle Variable to True
            landingActivity.clickedShowAll = true;

            //Notify the bluetooth service
            Message btMessage = Message.obtain(null, IOHelper.CANCEL_DISCOVERY, "");
            // Message what-code 13 with an empty payload is sent to the Bluetooth service before
            // the list data is rebuilt.
            landingActivity.bluetoothService.send(btMessage);

            //Toggle Views
            landingActivity.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
            landingActivity.findViewById(R.id.logo_image).setVisibility(View.INVISIBLE);

            //Get the Meter Data from SQLite as a JSON Array Object
            JSONArray foundMeters = landingActivity.sqliteUtil.getDataFromSQLiteTable("TempMeterData", false);

            //Create list for comparing the data that was found in the database with the data that the server provided
            List<String> foundSerialNumbers = new ArrayList<>();

            //Grab every Meter Serial Number and add it to the foundSerialNumbers list
            for (int i = 0; i < foundMeters.length(); i++) {
                // Serial numbers are compared as strings, so server values must be formatted the
                // same as the scanned ones to count as found.
                String serialNumber = ((JSONObject) foundMeters.get(i)).get("meterSerialNumber").toString();
                foundSerialNumbers.add(serialNumber);
            }

            //List of the server's meters that were not found
            JSONArray serialNumbersNotFound = new JSONArray();

            for (int i = 0; i < landingActivity.currentMeterData.length(); i++) {
                //Grab the Meter Serial Number and Truck Name from the JSON Object inside the JSON Array of truck data
                String serialNumber = ((JSONObject) landingActivity.currentMeterData.get(i)).get("Meter").toString();
                String truckName = ((JSONObject) landingActivity.currentMeterData.get(i)).get("Name").toString();

                //If the serial number is not in the list of found meters
                if(!foundSerialNumbers.contains(serialNumber)) {
                    JSONObject device = new JSONObject();
                    device.put("meterSerialNumber", serialNumber);
                    device.put("meterBTName", truckName);
                    device.put("meterAddress", "");
                    // The placeholder fields mark an unseen truck: it has no address, and -100 is
                    // used as its signal strength.
                    device.put("meterStrength", "-100");
                    serialNumbersNotFound.put(device);
                }
            }

            //Write the serialNumbersNotFound list to SQLite so that it can be rendered in the Meter List View
            landingActivity.sqliteUtil.writeDataToSQLite(serialNumbersNotFound, "TempMeterData", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize the Routes List View, which shows all the routes
     *
     * @param showAll - Show all the routes that were downloaded (sometimes the meter isn't connected, so the list wouldn't show anything)
     */
    public void updateRoutesList(boolean showAll) {
        // Shows today's route for the current meter, the list of routes, or falls back to
        // products. It can recurse once with showAll set to true.
        if (landingActivity.sqliteUtil != null) {
            DBHelper mDbHelper = new DBHelper(landingActivity.getApplicationContext());
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            //Toggle Views
            landingActivity.findViewById(R.id.route_skip_button).setVisibility(View.INVISIBLE);
            landingActivity.findViewById(R.id.retry_button).setVisibility(View.INVISIBLE);
            landingActivity.findViewById(R.id.error_text).setVisibility(View.INVISIBLE);
            landingActivity.findViewById(R.id.routes).setVisibility(View.VISIBLE);
            landingActivity.findViewById(R.id.loading).setVisibility(View.INVISIBLE);

            //Get Truck Data
            landingActivity.currentMeterData = landingActivity.sqliteUtil.getDataFromSQLiteTable("Trucks", false);

            //Since this function is called multiple times - set the downloadingRoutes boolean to false
            landingActivity.downloadingRoutes = false;

            try {
                String SQL = "SELECT _id, Name, DownloadName, MeterSerialNumber FROM Routes WHERE Hide = 'false'";

                if (!showAll) {
                    // meterSerialNumber is added to the SQL without quotes, so it must be numeric
                    // text. Otherwise the query fails and the exception is only printed.
                    SQL = SQL + " AND MeterSerialNumber = " + landingActivity.meterSerialNumber;
                }

                //If the routes are set to be sorted by a column name
                if (!landingActivity.sortByColumn.equals("")) {
                    // The sort column name is inserted into the SQL as it stands and cast so that
                    // numeric text sorts by number.
                    SQL = SQL + " ORDER BY cast(" + landingActivity.sortByColumn + " as unsigned) ASC";
                }

                //Always assume the route is incorrect unless otherwise
                boolean correctDayOfWeek = false;

                // DownloadName holds day-of-week numbers in Calendar style, Sunday=1 through
                // Saturday=7, either as one digit or as a comma list like "2,4,6".
                Cursor cursor = db.rawQuery(SQL, null);

                //If cursor returns any rows
                if (cursor.getCount() > 0) {
                    //Loop through cursor rows
                    while (cursor.moveToNext()) {
                        //Get Days of the Week for this Row in the routes table
                        String daysOfWeek = cursor.getString(cursor.getColumnIndexOrThrow("DownloadName"));

                        //Sunday is 1, Monday 2, etc...
                        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                        //If it contains a comma, then there are multiple days
                        if (daysOfWeek.contains(",")) {
                            String[] daysOfWeekArr = daysOfWeek.split(",");
                            for (String day : daysOfWeekArr) {
                                //If Today is in fact one of the days of the week
                                if (today == Integer.parseInt(day)) {
                                    //MeterSerial Number Comparison
                                    if (landingActivity.meterSerialNumber.equals(cursor.getString(cursor.getColumnIndexOrThrow("MeterSerialNumber")))) {
                                        //Show Loading Screen
                                        landingActivity.routeName = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                                        // Each matching row starts MainActivity again, so several
                                        // routes for today call the start more than once, and
                                        // routeName ends as the last match.
                                        startLoadingMainActivity();
                                        correctDayOfWeek = true;
                                    }
                                }
                            }
                        } else {
                            //If there's only one day specified
                            if (daysOfWeek.length() == 1) {
                                //If the route's Day of the Week is Today
                                if(Integer.parseInt(daysOfWeek) == today) {
                                    //MeterSerial Number Comparison
                                    if(landingActivity.meterSerialNumber.equals(cursor.getString(cursor.getColumnIndexOrThrow("MeterSerialNumber")))) {
                                        //Show Loading Screen
                                        landingActivity.routeName = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                                        startLoadingMainActivity();
                                        correctDayOfWeek = true;
                                    }
                                }
                            }
                        }
                    }
                }

                //Close the Cursor Object pointing at Routes
                cursor.close();

                //If correctDayOfWeek is false
                if (!correctDayOfWeek) {
                    // The query runs a second time because the first cursor was used up and
                    // closed. The adapter keeps this one open.
                    Cursor routeCursor = db.rawQuery(SQL, null);

                    //If the routeCursor has rows - then initialize the Routes List View!
                    if (routeCursor.getCount() > 0) {
                        initRoutesListView(routeCursor);
                    } else {
                        //Get Row Count In Table
                        int routesDownloaded = landingActivity.sqliteUtil.getRowsCount("Routes");

                        //If there are routes in the Routes Table and not all were shown yet, then show all routes
                        if(routesDownloaded > 0 && !showAll) {
                            // Filtering by meter gave no rows while routes exist, so the list is
                            // retried unfiltered. With showAll set to true, this cannot recurse
                            // again.
                            updateRoutesList(true);
                        } else {
                            //Otherwise, there are no routes to show - so go to products view
                            initProductsListView();
                            // There is no route screen to go back to, so the back button on the
                            // products view is hidden.
                            landingActivity.findViewById(R.id.products_go_back_button).setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the given route cursor. Tapping a row takes its name from the row's routeName view and
     * starts MainActivity.
     */
    private void initRoutesListView(Cursor cursor) {
        ListView listview = landingActivity.findViewById(R.id.routes_list);
        RoutesListAdapter routeAdapter = new RoutesListAdapter(landingActivity, cursor);
        listview.setAdapter(routeAdapter);
        routeAdapter.notifyDataSetChanged();

        //Toggle Views
        landingActivity.findViewById(R.id.logo_image).setVisibility(View.INVISIBLE);

        //Show Routes List View
        listview.setVisibility(View.VISIBLE);

        //Set on click listener (when the user presses a route name)
        listview.setOnItemClickListener((parent, view, position, id) -> {
            //Get Name of Route
            landingActivity.routeName = ((TextView) view.findViewById(R.id.routeName)).getText().toString();

            //Hide Routes List View and start loading
            listview.setVisibility(View.INVISIBLE);
            startLoadingMainActivity();
        });
    }

    /**
     * Hide the Routes views and start the loading MainActivity
     */
    private void startLoadingMainActivity() {
        //Status Label
        TextView loginStatus = landingActivity.findViewById(R.id.login_status);
        loginStatus.setText(landingActivity.getResources().getString(R.string.loading));

        // The skip button is hidden so that a second tap cannot start MainActivity again during
        // loading.
        landingActivity.findViewById(R.id.route_skip_button).setVisibility(View.INVISIBLE);

        //Toggle Views
        landingActivity.findViewById(R.id.routes).setVisibility(View.INVISIBLE);
        landingActivity.findViewById(R.id.loading).setVisibility(View.VISIBLE);

        landingActivity.startMainActivity();
    }

    /**
     * Lists the visible products. Choosing one records its ID and name and then starts
     * MainActivity.
     */
    public void initProductsListView() {
        DBHelper mDbHelper = new DBHelper(landingActivity.getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String SQL = "SELECT _id, Name FROM Products WHERE Hide = 'false'";
        Cursor cursor = db.rawQuery(SQL, null);

        ListView listview = landingActivity.findViewById(R.id.products_list);
        ProductsAdapter productsAdapter = new ProductsAdapter(landingActivity, cursor);
        listview.setAdapter(productsAdapter);
        productsAdapter.notifyDataSetChanged();

        //Toggle Views
        landingActivity.findViewById(R.id.routes).setVisibility(View.INVISIBLE);
        landingActivity.findViewById(R.id.logo_image).setVisibility(View.INVISIBLE);
        landingActivity.findViewById(R.id.products).setVisibility(View.VISIBLE);

        //Set on click listener (when the user presses a product name)
        listview.setOnItemClickListener((parent, view1, position, id) -> {
            //Grab the products ID and the name of the product, then send both to the MainActivity
            landingActivity.productID = ((TextView) view1.findViewById(R.id.productID)).getText().toString();
            landingActivity.productName = ((TextView) view1.findViewById(R.id.productName)).getText().toString();

            landingActivity.findViewById(R.id.products).setVisibility(View.INVISIBLE);
            listview.setVisibility(View.INVISIBLE);
            startLoadingMainActivity();
        });
    }
}
