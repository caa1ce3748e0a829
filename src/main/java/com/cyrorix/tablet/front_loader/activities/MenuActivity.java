/*
 * Shows the settings menu for one truck, opens SettingsActivity with a different layout key for
 * each menu button, and saves what those settings screens return. onCreate reads the connection
 * and sensor flags from the launching intent, loads the single TruckState row from SQLite into
 * truckState, and picks one of three layouts. Every start method reuses one intent and one bundle,
 * copying truckState values into them before launching. onActivityResult copies returned values
 * back into truckState and rewrites the table through updateTruckState. While the screen is
 * resumed, a local broadcast receiver watches meter data to set pinSystem.
 */
package com.cyrorix.tablet.front_loader.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.services.IOHelper;
import com.cyrorix.tablet.front_loader.utils.SQLiteUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity {
    /**
     * Passed to SQLiteUtil as this activity's identifier; SecurityActivity and SplashActivity pass
     * their own values.
     */
    public static int MENU_ACTIVITY_ID = 6;

    private boolean scalesConnected;
    private String meterSerialNumber;
    private boolean pinSystem;
    private boolean armAngleSensor;
    /**
     * Shared by every start method: each call adds its keys to extras and copies them into this
     * one intent. Keys from earlier launches stay in later ones unless overwritten, and the action
     * set by startLoadRecordsActivity stays on the intent afterwards.
     */
    private Intent intent;
    private Bundle extras;
    private SQLiteUtil sqliteUtil;
    /**
     * Holds the first row of the TruckState table, or null when the table is empty. It is edited
     * in place and written back whole by updateTruckState.
     */
    private JSONObject truckState;

    /**
     * Active only between onResume and onPause, and only for broadcasts whose action is
     * bluetooth-data.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                // Only the meter-data key is acted on; any other keys in the broadcast bundle are
                // ignored.
                if (key.equals("meter-data")) {
                    //Used to determine pin system vs angle sensor
                    @SuppressWarnings("unchecked")
                    HashMap<Integer, Byte> bytes = (HashMap<Integer, Byte>)intent.getSerializableExtra("meter-data");
                    //If lift arms sensor not set yet, and we have data
                    if(!(pinSystem && armAngleSensor) && bytes.size()>0) {
                        // Reads the value stored at SettingsActivity.CONFIG_BITS_ADDRESS in the
                        // received map.
                        int configBits = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS, bytes);
                        // An odd value marks a pin system: 5 gives 5 % 2 = 1 and sets pinSystem,
                        // while 4 leaves it as it was. Nothing here ever clears pinSystem back to
                        // false.
                        if(configBits%2 != 0 ) pinSystem = true;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper is built before checkForCustomTheme, which reads through it. The theme is
        // applied before super.onCreate and setContentView so that the inflated layout uses it.
        sqliteUtil = new SQLiteUtil(this, MENU_ACTIVITY_ID, getApplicationContext());
        checkForCustomTheme();
        super.onCreate(savedInstanceState);

        // getSupportActionBar returns null when the applied theme has no action bar, hence the
        // check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Intent incomingIntent = getIntent();
        Bundle incomingExtras = incomingIntent.getExtras();
        // The launching intent must carry extras, because getExtras returns null otherwise and
        // these reads throw. A missing boolean key reads as false.
        scalesConnected = incomingExtras.getBoolean(getString(R.string.scales_connected));
        meterSerialNumber = incomingExtras.getString(getString(R.string.meter_serial_number));
        pinSystem = incomingExtras.getBoolean(getString(R.string.pin_system));
        armAngleSensor = incomingExtras.getBoolean(getString(R.string.arm_angle_sensor));

        // Base intent and bundle for every menu button; the two sensor flags are copied into the
        // bundle once, here.
        intent = new Intent(this, SettingsActivity.class);
        extras = new Bundle();
        extras.putBoolean(getString(R.string.pin_system), pinSystem);
        extras.putBoolean(getString(R.string.arm_angle_sensor), armAngleSensor);

        // Keeps the screen from sleeping while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs before the layout is chosen; the start methods and onActivityResult rely on
        // truckState having been loaded here.
        initTruckState();

        // Scales with an arm angle sensor use menu_angle_sensor, and scales without one use
        // menu_scales. Without scales, menu_no_scales is used whatever the sensor flag says.
        if(scalesConnected) {
            if(armAngleSensor) {
                setContentView(R.layout.menu_angle_sensor);
            } else {
                setContentView(R.layout.menu_scales);
            }
        } else {
            setContentView(R.layout.menu_no_scales);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here and removal in onPause must stay paired, so meter data is handled only
        // while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("bluetooth-data"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button returns RESULT_OK with an empty bundle. When SecurityActivity opened this
        // menu, that OK result makes SecurityActivity finish too.
        if(item.getItemId() == android.R.id.home) {
            Intent resultIntent = new Intent();
            Bundle extras = new Bundle();
            resultIntent.putExtras(extras);
            setResult(RESULT_OK, resultIntent);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or a missing TruckState row leaves the database untouched.
        if(resultCode == RESULT_OK && truckState != null) {
            // Put Settings in SQLite Database
            try {
                Bundle extras = data.getExtras();
                String unit;
                // Only the display, GPS and misc screens change truckState. Any other OK result,
                // such as one from the calibration screen, still reaches updateTruckState below
                // and rewrites the row unchanged.
                switch(requestCode) {
                    case MainActivity.SET_DISPLAY_INTENT_CODE:
                        unit = extras.getString("WeightUnit");
                        truckState.put("WeightUnit", unit);
                        break;
                    case MainActivity.GPS_INTENT_CODE:
                        truckState.put("GPSInterval", extras.getString("GPSInterval"));
                        truckState.put("GeoRouteRadius", extras.getString("GeoRouteRadius"));
                        // The GPS screen is sent brilabexDisabled as a boolean and returns it as
                        // "true"/"false", which getBoolean in startGPSActivity reads back.
                        truckState.put("brilabexDisabled", extras.getString("brilabexDisabled"));
                        // drawMapRoutes is stored as a boolean, unlike the three string values
                        // above it.
                        truckState.put("drawMapRoutes", extras.getBoolean("drawMapRoutes"));
                        break;
                    case MainActivity.MISC_INTENT_CODE:
                        // The time strings and driver and route flags go through the helper, which
                        // catches its own exceptions, so a failure there does not stop the puts
                        // that follow.
                        addMiscValuesToTruckState(extras);
                        truckState.put("skipTruckSelectIfPaired", extras.getBoolean("skipTruckSelectIfPaired"));
                        truckState.put("getDriverConfirmation", extras.getBoolean("getDriverConfirmation"));
                        truckState.put("rfid_mode", extras.getBoolean("rfid_mode"));
                        // These three values come back as strings and are stored as strings. The
                        // add...ToExtras methods turn whatever type is stored back into a string
                        // with +"".
                        truckState.put("TareWeight", extras.getString("TareWeight"));
                        truckState.put("overflow_weight", extras.getString("overflow_weight"));
                        truckState.put("rfidReadDuration", extras.getString("rfidReadDuration"));
                        truckState.put("dontScanForTrucks", extras.getBoolean("dontScanForTrucks"));
                        truckState.put("showArrive", extras.getBoolean("showArrive"));
                        truckState.put("showDepart", extras.getBoolean("showDepart"));
                        truckState.put("autoConfirmWhenDetected", extras.getBoolean("autoConfirmWhenDetected"));
                        truckState.put("hideConfirmPickupButton", extras.getBoolean("hideConfirmPickupButton"));
                        //This is what actually controls the last non scale truck. Value set saved in activity.
                        if(extras.getBoolean("lastNonScaleTruck") == true) {
                            // Stores this meter's serial rather than a boolean, so the remembered
                            // truck is this one; when the box is unchecked, "" is stored instead.
                            truckState.put("lastNonScaleTruck", meterSerialNumber);
                        } else {
                            truckState.put("lastNonScaleTruck", "");
                        }
                        break;
                }
                // Runs after any successful result while truckState is loaded. An exception thrown while putting values skips
                // the write, so none of that result's changes are saved.
                updateTruckState();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // INTENT METHODS
    private void initTruckState() {
        // Only the first element of the returned array is used, so an empty table leaves
        // truckState null. A JSONException from get is printed and also leaves it null.
        JSONArray truckStateArr = sqliteUtil.getDataFromSQLiteTable("TruckState", false);
        if(truckStateArr.length() > 0) {
            try {
                truckState = (JSONObject) truckStateArr.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike most start methods, this one puts no scales_connected value itself, so the intent
     * carries whatever an earlier launch left there, or none.
     */
    public void startArmForkActivity(View view) {
        extras.putString(getString(R.string.settings_layout), getString(R.string.settings_arm_fork));
        intent.putExtras(extras);
        startActivityForResult(intent, MainActivity.ARM_FORK_ANGLE_INTENT_CODE);
    }

    public void startZeroAnglesActivity(View view) {
        extras.putString(getString(R.string.settings_layout), getString(R.string.truck_zero_angles));
        extras.putBoolean(getString(R.string.scales_connected), scalesConnected);
        intent.putExtras(extras);
        startActivityForResult(intent, MainActivity.ZERO_ANGLES_INTENT_CODE);
    }

    /**
     * Launched with startActivity, so no result comes back and onActivityResult is never called
     * for the span screen.
     */
    public void startSetSpanActivity(View view) {
        extras.putString(getString(R.string.settings_layout), getString(R.string.truck_set_span));
        extras.putBoolean(getString(R.string.scales_connected), scalesConnected);
        intent.putExtras(extras);
        startActivity(intent);
    }


    public void startLoadResultsActivity(View view) {
        extras.putString(getString(R.string.settings_layout), getString(R.string.load_results));
        extras.putBoolean(getString(R.string.scales_connected), scalesConnected);
        intent.putExtras(extras);
        startActivityForResult(intent, MainActivity.LOAD_RESULTS_INTENT_CODE);
    }

    public void startCalibrationActivity(View view) {
        extras.putString(getString(R.string.settings_layout), getString(R.string.troubleshoot_calibration));
        extras.putBoolean(getString(R.string.scales_connected), scalesConnected);
        intent.putExtras(extras);
        startActivityForResult(intent, MainActivity.CALIBRATION_INTENT_CODE);
    }

    public void startLoadcellsActivity(View view) {
        extras.putString(getString(R.string.settings_layout), getString(R.string.troubleshoot_loadcells));
        extras.putBoolean(getString(R.string.scales_connected), scalesConnected);
        intent.putExtras(extras);
        startActivityForResult(intent, MainActivity.LOADCELLS_INTENT_CODE);
    }

    public void startLoadRecordsActivity(View view) {
        extras.putString(getString(R.string.settings_layout), getString(R.string.troubleshoot_load_records));
        extras.putBoolean(getString(R.string.scales_connected), scalesConnected);
        intent.putExtras(extras);
        // This is the only launch in this menu that sets an intent action.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, MainActivity.LOAD_RECORDS_INTENT_CODE);
    }

    public void startGPSActivity(View view) throws JSONException {
        extras.putString(getString(R.string.settings_layout), getString(R.string.troubleshoot_gps));
        // get throws JSONException when a key is missing, which leaves this method before the
        // screen starts. Concatenating with "" turns a stored number such as 30 into "30".
        extras.putString("GPSInterval", (truckState.get("GPSInterval")+""));
        extras.putString("GeoRouteRadius", (truckState.get("GeoRouteRadius")+""));
        extras.putBoolean("brilabexDisabled", truckState.getBoolean("brilabexDisabled"));
        extras.putBoolean("drawMapRoutes", truckState.getBoolean("drawMapRoutes"));
        extras.putBoolean(getString(R.string.scales_connected), scalesConnected);
        intent.putExtras(extras);
        startActivityForResult(intent, MainActivity.GPS_INTENT_CODE);
    }

    public void startVoltageActivity(View view) {
        extras.putString(getString(R.string.settings_layout), getString(R.string.troubleshoot_voltage));
        extras.putBoolean(getString(R.string.scales_connected), scalesConnected);
        intent.putExtras(extras);
        startActivityForResult(intent, MainActivity.VOLTAGE_INTENT_CODE);
    }

    public void startDisplayActivity(View view) {
        extras.putString(getString(R.string.settings_layout), getString(R.string.settings_set_display));
        extras.putBoolean(getString(R.string.scales_connected), scalesConnected);
        intent.putExtras(extras);
        startActivityForResult(intent, MainActivity.SET_DISPLAY_INTENT_CODE);
    }

    public void startTruckNamesActivity(View view) {
        extras.putString(getString(R.string.settings_layout), getString(R.string.settings_truck_names));
        extras.putBoolean(getString(R.string.scales_connected), scalesConnected);
        intent.putExtras(extras);
        startActivityForResult(intent, MainActivity.TRUCK_NAMES_INTENT_CODE);
    }

    /**
     * Fills the bundle from truckState in three passes before launching. The first two passes
     * throw on a missing key and so stop the launch, while the third catches its own exceptions.
     */
    public void startMiscActivity(View view) throws JSONException {
        extras.putString(getString(R.string.settings_layout), getString(R.string.settings_misc));
        addMiscScaleValuesToExtras();
        addMiscNoScalesValuesToExtras();
        addMiscTruckStateValuesToExtras();
        intent.putExtras(extras);
        startActivityForResult(intent, MainActivity.MISC_INTENT_CODE);
    }

    public void addMiscScaleValuesToExtras() throws JSONException {
        // getBoolean accepts a stored boolean or the strings "true" and "false"; any other stored
        // value throws.
        extras.putBoolean("skipTruckSelectIfPaired", truckState.getBoolean("skipTruckSelectIfPaired"));
        extras.putString("TareWeight", (truckState.get("TareWeight")+""));
        extras.putBoolean("getDriverConfirmation", truckState.getBoolean("getDriverConfirmation"));
        extras.putBoolean("rfid_mode", truckState.getBoolean("rfid_mode"));
        extras.putString("rfidReadDuration", (truckState.get("rfidReadDuration")+""));
        extras.putString("overflow_weight", (truckState.get("overflow_weight")+""));
    }

    public void addMiscNoScalesValuesToExtras() throws JSONException {
        extras.putBoolean("dontScanForTrucks", truckState.getBoolean("dontScanForTrucks"));
        extras.putBoolean("showArrive", truckState.getBoolean("showArrive"));
        extras.putBoolean("showDepart", truckState.getBoolean("showDepart"));
        extras.putBoolean("autoConfirmWhenDetected", truckState.getBoolean("autoConfirmWhenDetected"));
        // Turns the stored serial back into a checkbox value: "" gives false, and any other
        // string, such as a serial number, gives true.
        boolean rememberTruck = !(truckState.getString("lastNonScaleTruck").equals(""));
        extras.putBoolean("lastNonScaleTruck", rememberTruck);
        extras.putBoolean("hideConfirmPickupButton", truckState.getBoolean("hideConfirmPickupButton"));
    }

    private void addMiscValuesToTruckState(Bundle extras) {
        try {
            // Reverses addMiscTruckStateValuesToExtras for the same ten keys: times stay strings
            // and flags stay booleans. On any exception it prints the error and skips the puts
            // left in this block.
            truckState.put("logOutDriverTime", extras.getString("logOutDriverTime"));
            truckState.put("resetRoutesTime", extras.getString("resetRoutesTime"));

            truckState.put("logOutDriver", extras.getBoolean("logOutDriver"));
            truckState.put("resetRoutes", extras.getBoolean("resetRoutes"));
            truckState.put("askDriverToTakePictures", extras.getBoolean("askDriverToTakePictures"));
            truckState.put("onlySendPicturesOverWifi", extras.getBoolean("onlySendPicturesOverWifi"));
            truckState.put("askDriverForPassword", extras.getBoolean("askDriverForPassword"));
            truckState.put("skipDriverLogin", extras.getBoolean("skipDriverLogin"));
            truckState.put("skipRetryDownload", extras.getBoolean("skipRetryDownload"));
            truckState.put("scoutRouteMode", extras.getBoolean("scoutRouteMode"));
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void addMiscTruckStateValuesToExtras() {
        try {
            // A fixed value is sent on every launch; onActivityResult does not read it back.
            extras.putString("set-misc_scales-rfid-power", "1000");

            // If a key is missing, getString or getBoolean throws and the catch prints it. The
            // keys after it, including scales_connected, are then not put.
            extras.putString("logOutDriverTime", truckState.getString("logOutDriverTime"));
            extras.putString("resetRoutesTime", truckState.getString("resetRoutesTime"));

            extras.putBoolean("logOutDriver", truckState.getBoolean("logOutDriver"));
            extras.putBoolean("resetRoutes", truckState.getBoolean("resetRoutes"));
            extras.putBoolean("askDriverToTakePictures", truckState.getBoolean("askDriverToTakePictures"));
            extras.putBoolean("onlySendPicturesOverWifi", truckState.getBoolean("onlySendPicturesOverWifi"));
            extras.putBoolean("askDriverForPassword", truckState.getBoolean("askDriverForPassword"));
            extras.putBoolean("skipDriverLogin", truckState.getBoolean("skipDriverLogin"));
            extras.putBoolean("skipRetryDownload", truckState.getBoolean("skipRetryDownload"));
            extras.putBoolean("scoutRouteMode", truckState.getBoolean("scoutRouteMode"));
            extras.putBoolean(getString(R.string.scales_connected), scalesConnected);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


    public void updateTruckState() {
        // The table is dropped before the write, so that afterwards it holds only this one object
        // as its single row.
        JSONArray json = new JSONArray();
        json.put(truckState);

        sqliteUtil.dropSQLiteTable("TruckState");
        sqliteUtil.writeDataToSQLite(json, "TruckState", true);
    }

    public void checkForCustomTheme() {
        // Must run before super.onCreate so the style is in place when the window and action bar
        // are set up. Only the exact string "true" switches styles. Any exception from the read or
        // the comparison is printed, and the default theme is kept.
        Resources.Theme theme = super.getTheme();
        SQLiteUtil sql = sqliteUtil;
        try {
            boolean rushApp = sql.readSingleColumnFromSQLite("LicenseData", "Rush").get(0).equals("true");
            if (rushApp) {
                theme.applyStyle(R.style.RushAppThemeActionBar, true);
            }
        }
        catch (Exception e){e.printStackTrace();}
    }
}
