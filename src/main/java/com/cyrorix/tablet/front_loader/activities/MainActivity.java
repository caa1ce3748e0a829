/*
 * The app's main screen. On creation it reads the driver, route, serial number and scale flags
 * from the launching intent, loads truck settings from SQLite, builds the UI and network helpers,
 * and starts and binds the USB and Bluetooth services. The services report back through a local
 * broadcast whose extras keys mMessageReceiver dispatches one by one; the activity talks to the
 * services with sendMessageToServices. The many public fields act as state shared with the
 * helpers, each of which is built with this activity. truckState holds row 0 of the TruckState
 * table, reloaded by initTruckState and saved by updateTruckState. Main-thread timers check the
 * scheduled driver logout and route reset times, GPS updates feed position and speed to the route
 * list, and the static getAdjustedWeight methods round and clamp weights for display.
 */
package com.cyrorix.tablet.front_loader.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.adapters.RouteStopListAdapter;
import com.cyrorix.tablet.front_loader.main_activity_ui.LoadState;
import com.cyrorix.tablet.front_loader.main_activity_ui.MainUIHelper;
import com.cyrorix.tablet.front_loader.main_activity_ui.MapHelper;
import com.cyrorix.tablet.front_loader.main_activity_ui.MessageHelper;
import com.cyrorix.tablet.front_loader.main_activity_ui.PhotoHelper;
import com.cyrorix.tablet.front_loader.main_activity_ui.RouteList;
import com.cyrorix.tablet.front_loader.network.DataRequester;
import com.cyrorix.tablet.front_loader.network.DataSender;
import com.cyrorix.tablet.front_loader.network.NewRecordsHelper;
import com.cyrorix.tablet.front_loader.services.BluetoothService;
import com.cyrorix.tablet.front_loader.services.IOHelper;
import com.cyrorix.tablet.front_loader.services.USBService;
import com.cyrorix.tablet.front_loader.utils.BluetoothConnectionUtil;
import com.cyrorix.tablet.front_loader.utils.DialogUtil;
import com.cyrorix.tablet.front_loader.utils.SQLiteUtil;
import com.cyrorix.tablet.front_loader.utils.USBConnectionUtil;
import com.brilabex.aura.BrilabexNaviService;
import com.brilabex.aura.embedded.BrilabexFragmentSupportV4;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the Google map through onMapReady and drawer menu taps through
 * onNavigationItemSelected; both mostly hand off to helpers, and navigation callbacks are also
 * passed to brilabexFragment.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, NavigationView.OnNavigationItemSelectedListener {

    public static final int MAIN_INTENT_CODE = 1041;

    /**
     * Request codes for startActivityForResult; onActivityResult picks its branch by exact value,
     * so each code must differ from the others.
     */
    public static final int REQUEST_ENABLE_BT_CODE = 1011;
    public static final int ZERO_ANGLES_INTENT_CODE = 1014;
    public static final int ZERO_FORK_LOAD_INTENT_CODE = 1016;
    public static final int LOAD_RESULTS_INTENT_CODE = 1017;
    public static final int SET_DISPLAY_INTENT_CODE = 1019;
    public static final int SECURITY_INTENT_CODE = 1021;
    public static final int LOAD_RECORDS_INTENT_CODE = 1022;
    public static final int CALIBRATION_INTENT_CODE = 1025;
    public static final int ARM_FORK_ANGLE_INTENT_CODE = 1027;
    public static final int VOLTAGE_INTENT_CODE = 1028;
    public static final int LOADCELLS_INTENT_CODE = 1029;
    public static final int GPS_INTENT_CODE = 1031;
    public static final int MENU_INTENT_CODE = 1032;
    public static final int DRIVER_ID_CODE = 1033;
    public static final int TRUCK_NAMES_INTENT_CODE = 1034;
    public static final int ZERO_TRUCK_NET_INTENT_CODE = 1035;
    public static final int REQUEST_TAKE_PHOTO = 1036;
    public static final int REQUEST_GALLERY_IMAGE = 1037;
    public static final int MISC_INTENT_CODE = 1038;
    public static final int GEO_MODE_INTENT_CODE = 1040;
    public static final int LANDING_INTENT_CODE = 1042;

    /**
     * Permission request code answered in onRequestPermissionsResult, where a grant restarts the
     * Bluetooth truck scan.
     */
    private static final int REQUEST_ENABLE_FINE_LOCATION_FOR_BT = 1012;
    /**
     * Same values as the which argument of checkTime, where 0 means driver logout and 1 means
     * route reset; checkTime itself uses the literals.
     */
    public static final int RESET_ROUTES_CODE = 1;
    public static final int DRIVER_LOGOUT_CODE = 0;
    /**
     * Tag strings; the ones used in this class (DISCONNECT, NO_SIGNAL, RESET_ROUTE,
     * LEARN_LOCATION, ASSET_PICKUP_DROPOFF, GET_DRIVER_PICKUP_CONFIRMATION) go to dialogUtil as
     * the last argument of its question and select dialogs.
     */
    public static final String EVENT_GALLERY_CAPTION = "event-gallery-caption";
    public static final String EVENT_TAKE_PHOTO = "event-take-photo";
    public static final String DISCONNECT = "disconnect";
    public static final String EVENT_MESSAGE_REPLY = "event-message-reply";
    public static final String EVENT_DONE_TAKING_PICTURES = "event-done-taking-pictures";
    public static final String NO_SIGNAL = "no_signal";
    public static final String RESET_ROUTE = "reset-route";
    public static final String RECORD_EVENT = "record-event";
    public static final String UPDATE_ROUTE = "update-route";

    public static final String EVENT_TABLET_OR_PHONE = "event-tablet-or-phone";
    public static final String GET_DRIVER_PICKUP_CONFIRMATION = "driver-pickup-confirmation";
    public static final String RECONNECT = "reconnect";
    /**
     * Extra key under which the request code is sent as a decimal string, so the started screen
     * gets either SECURITY_INTENT_CODE or MENU_INTENT_CODE.
     */
    public static final String SECURITY_CASE_EXTRA = "security-case";
    public static final String ASSET_PICKUP_DROPOFF = "asset-pickup-dropoff";
    public static final String LEARN_LOCATION = "learn-location";
    public static final String RFID_POWER_EXTRA = "set-misc_scales-rfid-power";
    public static final String RECORD_ASSET = "record-asset";
    public static final String EVENT_PHOTO_CAPTION = "event-photo-caption";
    /**
     * Sent as the account number in onPause in place of the adapter's selected account.
     */
    public static final int GEO_FENCE_ID = 6291455;
    /**
     * Caller id passed to SQLiteUtil, DialogUtil, DataSender and both connection utils.
     */
    public static final int MAIN_ACTIVITY_ID = 1;

    /**
     * Set true by either service connection and false by either disconnect; onStop unbinds both
     * services only while it is true.
     */
    public boolean mBound;

    /**
     * Filled in initHelpers, most through getInstance(this), before anything else in onCreate uses
     * them.
     */
    public MapHelper mapHelper;
    public MainUIHelper mainUIHelper;
    public DataSender dataSender;
    public DataRequester dataRequester;
    public LoadState loadState;
    public DialogUtil dialogUtil;
    public PhotoHelper photoHelper;
    public NewRecordsHelper newRecordsHelper;
    public RouteStopListAdapter adapter;
    public MessageHelper messageHelper;
    /**
     * True only when the first LicenseData Rush value equals "true"; it selects the alternate
     * theme in checkForCustomTheme and the banner images in setCustomThemeImages.
     */
    private boolean rushApp;

    /**
     * Receives dialog, key, new-intent and activity-result callbacks; the key handlers check it
     * for null, while the others call it directly.
     */
    public BrilabexFragmentSupportV4 brilabexFragment;

    /**
     * Set at the end of onCreate; the first checkLastUsed afterwards clears it and only records
     * the time, so the logout check cannot fire on the visit that follows a login.
     */
    public boolean justLoggedIn;
    /**
     * Updated from the "connected-to-sargas" broadcast and shown through
     * mainUIHelper.showConnectedToSargasIcon.
     */
    public boolean connectedToSargas;
    public boolean armAngleSensor;
    public boolean phone;
    public boolean sendMeterPowerOn;
    public boolean clickedOnConnect;
    /**
     * True when the meter's config bits value is odd; see checkForPinSystem.
     */
    public boolean pinSystem;
    public boolean syncingData;
    public boolean brilabexEnabled;
    /**
     * Package-private flag sent to the services in every settings message, so they can tell
     * whether the screen is in the foreground.
     */
    boolean activityPaused;
    /**
     * Set true on every meter packet; nothing in this class sets it back to false.
     */
    public boolean dataStreamStillReceiving;
    public boolean flashingOverweight;
    public boolean driverLoggedOut;
    public boolean setTruckName;
    /**
     * Set true by the no-signal broadcast and cleared again as soon as any meter packet arrives.
     */
    public boolean noSignalFromScales;
    public boolean scanningForTrucks;
    public boolean scalesConnected;
    public boolean recordRFID;
    /**
     * Once true, confirmPickupClick delays the confirmation by 500 ms; it is set after a route
     * stop refresh in scheduleWaitForRouteListScrollToFinish.
     */
    public boolean justUpdatedRouteList;
    public boolean usbConnected;

    public boolean currentRouteIsAutoGeoRoute;
    public double currentLatitude;
    public double currentLongitude;
    /**
     * Meter memory keyed by address, one byte per address; the whole map is replaced by each
     * "meter-data" broadcast, and the IOHelper readers take their values from it.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, Byte> meterData = new HashMap<>();
    /**
     * Row 0 of the TruckState table. It stays null if that table has no rows, and the many
     * getBoolean and get calls on it throw JSONException when a key is absent, which each caller
     * catches.
     */
    public JSONObject truckState;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Kept so onDestroy can remove the GPS listener registered in listenForSpeed.
     */
    private LocationListener gpsListener;

    public String driverID;
    /**
     * An empty string means no route chosen; learnLocation refuses to run while it is empty.
     */
    public String selectedRouteId = "";
    public String selectedProductId = "";
    public String selectedRouteName = "";

    public String selectedAssetName = "";
    public String selectedAssetId = "";

    public String geoRouteProductId = "";
    public String versionNumber;

    /**
     * Rows of the Trucks table, reloaded before each scan and meter list so the Bluetooth helper
     * sees current truck records.
     */
    public JSONArray currentMeterData;
    public String meterSerialNumber;
    /**
     * Empty until a truck name is known; the disconnect prompt shows the serial number instead
     * while it is empty.
     */
    public String currentTruckName = "";
    /**
     * Units label taken from the R.array.units array; updateCurrentUnits refreshes the weight
     * views only when it changes.
     */
    public String currentUnits = "";
    public SQLiteUtil sqliteUtil;

    public int currentRFIDCount = Integer.MIN_VALUE;
    public int accountNumberBeforeGeoFence;
    public RouteList routeList;
    public String messageFrom;
    /**
     * Handler and runnable pair for scheduleWaitForRouteListScrollToFinish; keeping the runnable
     * lets a new schedule cancel the pending one.
     */
    public Handler waitForRouteListScrollHandler;
    public Runnable waitForRouteListScrollRunnable;

    /**
     * Handler and runnable pair for the 55-second loop in scheduleCheckTime; onPause removes the
     * pending run.
     */
    public Handler checkTimeHandler;
    public Runnable checkTimeRunnable;
    public BluetoothConnectionUtil bluetoothConnectionUtil;

    // Bluetooth variables
    public List<String> currentDeviceBTData;
    /**
     * Null until the matching service connects and again after it disconnects;
     * sendMessageToServices skips a null messenger.
     */
    public Messenger bluetoothService = null;
    /**
     * Cleared when the Bluetooth service disconnects; it is not assigned when a service connects.
     */
    public Messenger unsentRecordsService = null;
    /**
     * Handler and runnable pair used by scheduleWaitForNavHeader to poll until the drawer header
     * view exists.
     */
    public Handler waitForNavHeaderHandler;
    public Runnable waitForNavHeaderRunnable;

    // USB Variables
    private USBConnectionUtil usbConnectionUtil;
    /**
     * Set in mUSBConnection together with usbConnectionUtil, so both are non-null once the USB
     * service has connected.
     */
    public Messenger usbService = null;

    /**
     * Registered in onResume for the "bluetooth-data" action and unregistered in onPause, so
     * service updates are handled only while the screen is in the foreground.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        // Get the messages from any of the services
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each broadcast must carry extras; one intent may hold several keys, and each key is
            // handled in turn in the loop below.
            Bundle extras = intent.getExtras();
            Set keys = extras.keySet();
            Iterator iterate = keys.iterator();
            while (iterate.hasNext()) {
                String key = (String)iterate.next();
                // Every key except the frequent weight stream closes the loading dialog, so a
                // status reply ends the wait while weight packets leave it open.
                if(!key.equals("meter-data")) {
                    dialogUtil.dismissLoadingDialog();
                }
                switch (key) {
                    case "usb-connected":
                        usbConnected = true;
                        break;
                    case "rfid-tag":
                        String tagId = intent.getStringExtra(key);
                        loadState.setNewRFIDTag(tagId);
                        break;
                    case "connected-to-sargas":
                        // The value arrives as a string; anything other than "true", ignoring
                        // case, counts as not connected.
                        connectedToSargas = Boolean.parseBoolean(intent.getStringExtra(key));
                        mainUIHelper.showConnectedToSargasIcon(connectedToSargas);
                        if(connectedToSargas) {
                            // Tells both services the reader is connected, with an empty payload.
                            sendMessageToServices(IOHelper.CONNECTED_TO_SARGAS, "");
                        } else {
                            dialogUtil.showAlert("Could Not Connect To RFID Reader", "OK", 40, "", false);
                        }
                        break;
                    case "scanning":
                        bluetoothConnectionUtil.handleScanning();
                        break;
                    case "meter-data":
                        // Any packet proves the scale is talking again, so the no-signal state is
                        // cleared before the data is processed.
                        noSignalFromScales = false;
                        handleMeterData(intent);
                        break;
                    case "meter-list":
                        // The device list is reset and the Trucks rows reloaded so the Bluetooth
                        // helper builds the meter list against current data.
                        currentDeviceBTData = new ArrayList<>();
                        currentMeterData = sqliteUtil.getDataFromSQLiteTable("Trucks", false);
                        bluetoothConnectionUtil.handleMeterList(intent, key, currentMeterData);
                        break;
                    case "no-meter-found":
                        bluetoothConnectionUtil.handleNoMeterFound();
                        break;
                    case "no-meters-found":
                        bluetoothConnectionUtil.handleNoMetersFound();
                        break;
                    case "connecting":
                        bluetoothConnectionUtil.handleConnecting(intent);
                        break;
                    case "disconnected-from-meter":
                        bluetoothConnectionUtil.handleDisconnectedFromMeter();
                        break;
                    case "no-meter-connected":
                        bluetoothConnectionUtil.handleNoMeterConnected();
                        break;
                    case "could-not-connect":
                        bluetoothConnectionUtil.handleCouldNotConnect();
                        break;
                    case "no-signal-from-scales":
                        // Both branches tag the question NO_SIGNAL; over USB the first button
                        // reads "OK" instead of "Disconnect".
                        noSignalFromScales = true;
                        if (usbConnected) {
                            dialogUtil.showAlertQuestion("NO SIGNAL FROM TRUCK", "OK", "Keep Listening", NO_SIGNAL);
                        } else {
                            dialogUtil.showAlertQuestion("NO SIGNAL FROM TRUCK", "Disconnect", "Keep Listening", NO_SIGNAL);
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras; the driver, route, serial, product and sensor
        // values all come from it before the UI exists.
        Intent bundle = getIntent();
        Bundle extras = bundle.getExtras();
        driverID = extras.getString(getString(R.string.driver_id));
        selectedRouteName = extras.getString(getString(R.string.route_name));
        meterSerialNumber = extras.getString(getString(R.string.serial_number));
        scalesConnected = extras.getBoolean(getString(R.string.scales_connected));
        geoRouteProductId = extras.getString(getString(R.string.product_id));
        armAngleSensor = extras.getBoolean(getString(R.string.arm_angle_sensor));

        // Built before super.onCreate because checkForCustomTheme reads the Rush flag from the
        // LicenseData table.
        sqliteUtil = new SQLiteUtil(this, MAIN_ACTIVITY_ID, getApplicationContext());

        // The theme style must be applied before super.onCreate and setContentView so the inflated
        // layout picks it up.
        checkForCustomTheme();
        super.onCreate(savedInstanceState);
        // Size class 2 is SCREENLAYOUT_SIZE_NORMAL, so normal-size screens get the phone layout
        // and every other size gets the tablet layout.
        phone = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 2;

        if(phone) {
            setContentView(R.layout.activity_main_phone);
        } else {
            setContentView(R.layout.activity_main);

        }

        // Must follow setContentView because it looks up views from the inflated layout.
        setCustomThemeImages();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list leaves the drawer icons in their own colors.
        navigationView.setItemIconTintList(null);

        // The helpers must exist before the calls below, which use dataRequester, dataSender,
        // loadState, mainUIHelper, routeList and mapHelper.
        initHelpers();

        initTruckState();
        dataRequester.setDriverID(driverID);
        dataRequester.setDialogUtil(dialogUtil);

        // Only the first row is used; with no row the API URL is left unset here for both the
        // sender and the requester.
        List scaleApiUrl = sqliteUtil.readSingleColumnFromSQLite("LicenseData","ScaleApiUrl");
        if(scaleApiUrl.size() > 0) {
            dataSender.setScaleApiUrl(scaleApiUrl.get(0).toString());
            dataRequester.setScaleApiUrl(scaleApiUrl.get(0).toString());
        }

        initVersionNumber();

        currentMeterData = sqliteUtil.getDataFromSQLiteTable("Trucks", false);

        // Each service is both started and bound; a started service keeps running after onStop
        // unbinds it, while the binding supplies the messenger through the connection callbacks.
        startService(new Intent(this, USBService.class));
        bindService(new Intent(this, USBService.class), mUSBConnection, Context.BIND_AUTO_CREATE);
        startService(new Intent(this, BluetoothService.class));
        bindService(new Intent(this, BluetoothService.class), mBluetoothConnection, Context.BIND_AUTO_CREATE);

        // Sensor checks are scheduled only when the login reported scales connected.
        if(scalesConnected) {
            loadState.scheduleCheckSensors();
        }

        loadState.startUpdatingLoadState(this);
        mainUIHelper.startTruckAnimation();
        mainUIHelper.updateNetAndGrossViews();

        // The request uses code 2; listenForSpeed below returns without registering if permission
        // is absent, and the grant handler calls it again.
        if(!appHasLocationPermissions()) {
            askForLocationPermissions();
        }

        setContentMainViews();

        if(phone) {
            mainUIHelper.setContentViewsForPhone();
        } else {
            // On tablets the change-mode item is hidden; on phones the phone-specific views are
            // set instead.
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.menu_change_mode).setVisible(false);
        }

        routeList.initGeoToggles();
        sendMeterPowerOn = false;

        mapHelper.initValues();
        listenForSpeed();
        justLoggedIn = true;
        // The last known fused location seeds currentLatitude and currentLongitude before the
        // first GPS fix arrives.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        listenForLastKnownLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The whole resume sequence is in one try, so an exception stops the remaining steps and
        // is only printed.
        try {
            // Cleared before the settings message so the services are told the screen is active.
            activityPaused = false;
            sendActivitySettingsToServices(null);
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                    new IntentFilter("bluetooth-data"));
            // Restarts the 55-second time check that onPause cancelled.
            scheduleCheckTime();
            // Catches a logout or route reset time that passed while the app was not in use.
            checkLastUsed();
            routeList.scheduleUpdateGeoRoute();
            routeList.scheduleCheckRouteFlagsUpdate();
            mapHelper.scheduleWaitForLatLonUpdate();
            dataSender.scheduleSendUnsentRecords();
            newRecordsHelper.scheduleGPSRecords();
            if (!scalesConnected) {
                mainUIHelper.handleBottomButtons();
            }
            routeList.updateRoute();
            loadState.resetLoadState();
            // sendMeterPowerOn starts false in onCreate, so the meter connection record is sent
            // once per activity instance, on the first resume.
            if (!sendMeterPowerOn) {
                sendMeterPowerOn = true;
                newRecordsHelper.sendMeterConnection(true);
            }

            mapHelper.checkBrilabexEnabled();

            // The loading indicator appears only in RFID mode with scales connected and while
            // neither the connected nor the not-connected icon is shown yet.
            if (truckState.getBoolean("rfid_mode") && scalesConnected &&
                    findViewById(R.id.rfid_connected).getVisibility() == View.INVISIBLE &&
                    findViewById(R.id.rfid_not_connected).getVisibility() == View.INVISIBLE) {
                findViewById(R.id.rfid_loading).setVisibility(View.VISIBLE);
            }
            // Clears the calibrating flag that the settings menu sets to "true" before it opens.
            sendMessageToServices(IOHelper.SET_CALIBRATING_SCALES, "false");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Set before the settings message so the services see the paused state.
        activityPaused = true;
        // Unregistered here to pair with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        // Stops the helper timers scheduled in onResume so they do not run while paused.
        newRecordsHelper.removeCallbacks();
        if (checkTimeHandler != null) {
            checkTimeHandler.removeCallbacks(checkTimeRunnable);
        }
        routeList.removeCallbacks();
        mapHelper.removeWaitForLatLonUpdateHandler();
        mapHelper.onPause();
        // Flag read by loadState rather than a callback removal.
        loadState.stopUpdatingLoadState = true;
        // While paused the services receive GEO_FENCE_ID as the account number instead of the
        // selected stop's account.
        sendActivitySettingsToServices(String.valueOf(GEO_FENCE_ID));
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both services are unbound together, whichever connection set the flag.
        if (mBound) {
            unbindService(mBluetoothConnection);
            unbindService(mUSBConnection);
            mBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener only if listenForSpeed registered one, which happens only with
        // location permission.
        if (gpsListener != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(gpsListener);
        }
        mapHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map must be stored in the helper before its onMapReady uses it.
        mapHelper.setMap(googleMap);
        mapHelper.onMapReady();
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        try {
            // Brilabex gets the first chance to build a dialog; it falls back to the default when it
            // returns null.
            Dialog dlg = brilabexFragment.onCreateDialog(id);
            if (dlg == null) {
                dlg = super.onCreateDialog(id);
            }
            return dlg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        try {
            // The default preparation runs first, then the navigation fragment prepares the same
            // dialog.
            super.onPrepareDialog(id, dialog);
            brilabexFragment.onPrepareDialog(id, dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Every new intent is handed to the navigation fragment.
        brilabexFragment.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the navigation only while it runs; otherwise the activity handles them (BACK).
        if (brilabexFragment != null && BrilabexNaviService.isNaviRunning()) {
            return brilabexFragment.onKeyDown(keyCode, event);

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same routing as onKeyDown, so the down and up events of one key go to the same handler.
        if (brilabexFragment != null && BrilabexNaviService.isNaviRunning()) {
            return brilabexFragment.onKeyUp(keyCode, event);

        } else {
            return super.onKeyUp(keyCode, event);

        }
    }

    public void handleMeterData(Intent intent) {
        // The extra is an address-to-byte map that replaces the previous one whole.
        meterData = (Map<Integer, Byte>) intent.getSerializableExtra ("meter-data");
        dataStreamStillReceiving = true;
        // The pin flag is recomputed from the new config bits on every packet.
        checkForPinSystem();
        // While scalesConnected is false each packet is reported to the Bluetooth helper as a
        // connection.
        if(!scalesConnected) {
            bluetoothConnectionUtil.handleConnected();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_connect_meter:
                // Both flags mark this scan as started from the menu; the change-truck item clears
                // clickedOnConnect instead.
                scanningForTrucks = true;
                clickedOnConnect = true;
                currentMeterData = sqliteUtil.getDataFromSQLiteTable("Trucks", false);
                bluetoothConnectionUtil.scanForTrucks(false);
                break;
            case R.id.menu_map:
                try {
                    // Toggles the map view flag, refreshes the views and saves truckState so the
                    // choice persists.
                    truckState.put("showMapScales", !truckState.getBoolean("showMapScales"));
                    setContentMainViews();
                    loadState.resetMessage();
                    updateTruckState();
                    // The map is set up again only when it is now shown and navigation is enabled.
                    if(truckState.getBoolean("showMapScales") && brilabexEnabled) {
                        mapHelper.initValues();
                        mapHelper.onMapReady();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_security:
                try {
                    Intent securityScreenIntent = new Intent(this, SecurityActivity.class);
                    // All truckState values are copied as strings, then the security fields and
                    // flags are set on top.
                    Bundle securitySettings = getSettingsExtras();

                    securitySettings.putString("SecurityOn", truckState.get("SecurityOn").toString());
                    securitySettings.putString("SecurityPasscode",
                            truckState.get("SecurityPasscode").toString());
                    securitySettings.putString(SECURITY_CASE_EXTRA, String.valueOf
                            (SECURITY_INTENT_CODE));
                    securitySettings.putBoolean(getString(R.string.scales_connected), scalesConnected);
                    securitySettings.putBoolean(getString(R.string.pin_system), pinSystem);
                    securitySettings.putBoolean(getString(R.string.arm_angle_sensor), armAngleSensor);
                    securityScreenIntent.putExtras(securitySettings);
                    startActivityForResult(securityScreenIntent, SECURITY_INTENT_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_change_route:
                dialogUtil.showData("Routes", "Name", "Select a Route");
                break;
            case R.id.menu_disconnect_meter:
                if (!scalesConnected) {
                    dialogUtil.showAlert("No Truck Connected", "OK", getResources().getDimension(R.dimen.alert_title_font_size), null, false);
                } else {
                    // With no truck name the prompt names the serial number instead.
                    if(currentTruckName.equals("")) {
                        dialogUtil.showAlertQuestion("Are you sure you want to DISCONNECT from SN#" + meterSerialNumber, "YES", "NO", DISCONNECT);
                    } else {
                        dialogUtil.showAlertQuestion("Are you sure you want to DISCONNECT from " + currentTruckName, "YES", "NO", DISCONNECT);
                    }
                }
                break;
            case R.id.menu_learn_location:
                learnLocation();
                break;
            case R.id.menu_product:
                showProductDialog();
                break;
            case R.id.menu_change_truck_id:
                showAllSerialNumbersDialog();
                clickedOnConnect = false;
                break;
            case R.id.menu_settings:
                try {
                    // The services are told calibration is on before the menu opens; onResume
                    // sends "false" when the screen returns.
                    sendMessageToServices(IOHelper.SET_CALIBRATING_SCALES, "true");
                    Intent settingsScreenIntent;
                    // SecurityOn is stored as a string; when it reads "true" the menu goes through
                    // SecurityActivity first, still with MENU_INTENT_CODE so the result is handled
                    // as a menu return.
                    if (Boolean.parseBoolean(truckState.getString("SecurityOn"))) {
                        settingsScreenIntent = new Intent(this, SecurityActivity.class);
                    } else {
                        settingsScreenIntent = new Intent(this, MenuActivity.class);
                    }
                    Bundle settings = getSettingsExtras();

                    settings.putBoolean(getString(R.string.scales_connected), scalesConnected);
                    settings.putString(getString(R.string.meter_serial_number), meterSerialNumber);
                    settings.putBoolean(getString(R.string.pin_system), pinSystem);
                    settings.putBoolean(getString(R.string.arm_angle_sensor), armAngleSensor);
                    settings.putString(SECURITY_CASE_EXTRA, String.valueOf(
                            MENU_INTENT_CODE));
                    settingsScreenIntent.putExtras(settings);
                    startActivityForResult(settingsScreenIntent, MENU_INTENT_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_zero_fork_load:
                startZeroForkLoadActivity();
                break;
            case R.id.menu_landfill:
                startZeroTruckActivity();
                break;
            case R.id.menu_change_mode:
                startGeoModeActivity();
                break;
            case R.id.menu_sync:
                syncTablet();
                break;
            case R.id.menu_asset:
                showAssetDialog();
                break;
            case R.id.menu_reset:
                dialogUtil.showAlertQuestion("Are you sure you want to RESET all routes?", "YES",
                        "NO", RESET_ROUTE);
                break;
            case R.id.menu_driver_logout:
                // triggerRebirth ends the process, so the drawer close below is not reached for
                // this item.
                driverLoggedOut = true;
                triggerRebirth(getApplicationContext());
                break;
        }

        // The drawer is closed after any other item and the selection is always reported as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to Brilabex before any result handling, including for cancelled results.
        if (brilabexEnabled) {
            // Runs only when navigation is enabled, and for every result code.
            brilabexFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Results other than RESULT_OK are ignored apart from the navigation forwarding above.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_ENABLE_BT_CODE:
                    // Bluetooth was just enabled, so the truck scan that needed it starts now.
                    bluetoothConnectionUtil.scanForTrucks(false);
                    break;
                case MENU_INTENT_CODE:
                    // Settings screens may have changed the stored row, so truckState is reloaded
                    // before the services are told to refresh.
                    initTruckState();
                    sendMessageToServices(IOHelper.UPDATE_TRUCK_STATE, "");
                    mainUIHelper.updateNetAndGrossViews();
                    break;
                case SECURITY_INTENT_CODE:
                    if (data != null) {
                        // truckState is reloaded, then the returned passcode and security flag are
                        // written over it and saved.
                        initTruckState();
                        Bundle securityBundle = data.getExtras();
                        if (securityBundle != null) {
                            Toast.makeText(MainActivity.this, "Security Changes Set", Toast.LENGTH_SHORT).show();
                            String passcode = securityBundle.getString("SecurityPasscode");
                            String securityOn = securityBundle.getString("SecurityOn");
                            try {
                                truckState.put("SecurityPasscode", passcode);
                                truckState.put("SecurityOn", securityOn);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            updateTruckState();
                            invalidateOptionsMenu();
                        }
                    }
                    break;
                case ZERO_FORK_LOAD_INTENT_CODE:
                    Toast.makeText(MainActivity.this, "Fork Load Set To Zero", Toast.LENGTH_SHORT).show();
                    break;

                case DRIVER_ID_CODE:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        // The returned extras replace the driver, route, scale, serial and product
                        // values, as in onCreate.
                        driverID = extras.getString(getString(R.string.driver_id));
                        dataRequester.setDriverID(driverID);
                        selectedRouteName = extras.getString(getString(R.string.route_name));
                        scalesConnected = extras.getBoolean(getString(R.string.scales_connected));
                        meterSerialNumber = extras.getString(getString(R.string.serial_number));
                        geoRouteProductId = extras.getString(getString(R.string.product_id));
                        driverLoggedOut = true;
                        setContentMainViews();
                        // The drawer header may not exist yet, so the truck name is written once
                        // it appears.
                        scheduleWaitForNavHeader();
                        sendActivitySettingsToServices(null);
                    }
                    break;
                case ZERO_TRUCK_NET_INTENT_CODE:
                    if (data != null) {
                        try {
                            // The truck net is zeroed and saved before the record is sent.
                            truckState.put("TruckNet", 0);
                            updateTruckState();
                            mainUIHelper.updateNetAndGrossViews();

                            Bundle extras = data.getExtras();
                            String grossWeight = extras.getString(getString(R.string.gross_weight));
                            String tareWeight = extras.getString(getString(R.string.tare_weight));

                            // Empty weights count as "0"; for example gross "" and tare "" send a
                            // zero record, while gross "12000" and tare "" send a landfill record
                            // with "12000" and "0".
                            if (grossWeight.equals("")) {
                                grossWeight = "0";
                            }
                            if (tareWeight.equals("")) {
                                tareWeight = "0";
                            }
                            if (grossWeight.equals("0") && tareWeight.equals("0")) {
                                newRecordsHelper.sendZeroRecord();
                            } else {
                                newRecordsHelper.sendLandfillRecord(grossWeight, tareWeight);
                            }
                            sendMessageToServices(IOHelper.UPDATE_TRUCK_STATE, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_TAKE_PHOTO:
                    photoHelper.requestTakePhotoHandler();
                    break;
                case REQUEST_GALLERY_IMAGE:
                    photoHelper.requestGalleryImageHandler(data);
                    break;
                case GEO_MODE_INTENT_CODE:
                    if (data != null) {
                        try {
                            Bundle extras = data.getExtras();
                            // Both modes default to false if the result lacks them; the route list
                            // is told whether either one is on.
                            boolean geoRouteMode = extras.getBoolean("GeoRouteMode");
                            boolean geoFenceMode = extras.getBoolean("GeoFenceMode");
                            // Only the in-memory truckState is changed here; updateTruckState is
                            // not called.
                            truckState.put("GeoRouteMode", geoRouteMode);
                            truckState.put("GeoFenceMode", geoFenceMode);
                            routeList.updateRouteListForGeoModeChange(geoRouteMode || geoFenceMode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Location permission granted for this request resumes the truck scan it blocked. The
        // request made in onCreate uses code 2 and starts the GPS listener once granted.
        if(requestCode == REQUEST_ENABLE_FINE_LOCATION_FOR_BT) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bluetoothConnectionUtil.scanForTrucks(false);
            }
        } else if (requestCode == 2 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listenForSpeed();
        }
    }

    private void initHelpers() {
        // DialogUtil is created first because dataRequester receives it two lines later.
        dialogUtil = new DialogUtil(this, MAIN_ACTIVITY_ID);
        mainUIHelper = MainUIHelper.getInstance(this);
        newRecordsHelper = NewRecordsHelper.getInstance(this);
        dataSender = new DataSender(this, MAIN_ACTIVITY_ID);
        dataRequester = new DataRequester(this);
        dataRequester.setSQLiteHelper(sqliteUtil);
        dataRequester.setDialogUtil(dialogUtil);
        loadState = LoadState.getInstance(this);
        routeList = RouteList.getInstance(this);
        mapHelper = MapHelper.getInstance(this);
        photoHelper = PhotoHelper.getInstance(this);
        messageHelper = MessageHelper.getInstance(this);
        bluetoothConnectionUtil = new BluetoothConnectionUtil(this, MAIN_ACTIVITY_ID);
    }

    private void initTruckState(){
        // Only row 0 is used; an empty table leaves truckState as it was.
        JSONArray truckStateArr = sqliteUtil.getDataFromSQLiteTable("TruckState", false);
        if (truckStateArr.length() > 0) {
            try {
                truckState = (JSONObject) truckStateArr.get(0);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initVersionNumber(){
        // The first LatestVersion value becomes versionNumber; with no row it stays null.
        List versionNumberList = sqliteUtil.readSingleColumnFromSQLite("LicenseData","LatestVersion");
        if(versionNumberList.size() > 0) {
            versionNumber = versionNumberList.get(0).toString();
        }
    }

    public void setContentMainViews() {
        try {
            // A JSONException from any of these steps stops the rest and is only printed.
            mainUIHelper.setContentMainVisibility();
            mapHelper.setDrawerItemMapText();
            mapHelper.changeMapViewsWeight();
            // Change the text as nav header may not be set
            mainUIHelper.updateTruckName();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean appHasLocationPermissions() {
        // Only fine location counts here, while listenForSpeed also accepts coarse location.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void askForLocationPermissions() {
        // Code 2 is what onRequestPermissionsResult checks before calling listenForSpeed.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
    }

    /*
        Click Handler
     */

    public void recordEvent(View view) {
        mainUIHelper.recordEventButtonClickHandler();
    }

    public void zeroTruckClick(View view) {
        startZeroTruckActivity();
    }
    public void confirmPickupClick(View view) {
        // Right after a route list refresh the confirmation waits 500 ms before running.
        if(justUpdatedRouteList) {
            final Handler handler = new Handler();
            handler.postDelayed(this::confirmPickup, 500);
        } else {
            confirmPickup();
        }
    }

    public void scoutRouteButtonClick(View view) {
        learnLocation();
    }

    public void arrivedClick(View view) {
        newRecordsHelper.sendArriveRecord();
    }

    public void departedClick(View view) {
        newRecordsHelper.sendDepartRecord();
    }

    public void previousStopClick(View view) {
        dialogUtil.previousStopClickHandler();
    }

    public void remainingStopsClick(View view) {
        dialogUtil.remainingStopsClickHandler();
    }

    public void switchToNonScaleModeClick(View view) {
        // Only the local flag and views change; the services are not sent a message.
        scalesConnected = false;
        setContentMainViews();
    }

    private Bundle getSettingsExtras() {
        Bundle bundle = new Bundle();
        try {
            // Every value is stored as its string form, so a boolean true becomes "true"; an
            // exception stops the copy and the bundle keeps the keys already added.
            Iterator<String> iter =truckState.keys();
            while (iter.hasNext()) {
                String column = iter.next();
                bundle.putString(column, truckState.get(column).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /*
        Functions for starting Activities
    */

    public void startZeroForkLoadActivity() {
        // SettingsActivity picks its layout from the settings_layout extra.
        Intent zeroForkIntent = new Intent(this, SettingsActivity.class);
        zeroForkIntent.putExtra(getString(R.string.settings_layout), getString(R.string.zero_fork_load));
        startActivityForResult(zeroForkIntent, ZERO_FORK_LOAD_INTENT_CODE);
    }
    public void startZeroTruckActivity() {
        Intent zeroTruckIntent = new Intent(this, SettingsActivity.class);

        Bundle extras = new Bundle();
        extras.putString(getString(R.string.settings_layout), getString(R.string.zero_truck_net));
        extras.putBoolean(getString(R.string.scales_connected), scalesConnected);
        extras.putString(getString(R.string.meter_serial_number), meterSerialNumber);

        zeroTruckIntent.putExtras(extras);
        startActivityForResult(zeroTruckIntent, ZERO_TRUCK_NET_INTENT_CODE);
    }

    public void startGeoModeActivity() {
        try {
            Intent geoModeIntent = new Intent(this, SettingsActivity.class);
            Bundle extras = new Bundle();
            extras.putString(getString(R.string.settings_layout), getString(R.string.change_geo_mode));
            // getBoolean throws if either mode key is absent, and the screen is then not opened.
            extras.putBoolean("GeoRouteMode",truckState.getBoolean("GeoRouteMode"));
            extras.putBoolean("GeoFenceMode",truckState.getBoolean("GeoFenceMode"));

            geoModeIntent.putExtras(extras);
            startActivityForResult(geoModeIntent, GEO_MODE_INTENT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
        Functions for request dialogs
     */
    public void updateTruckState(){
        // truckState is wrapped in a one-element array, the shape initTruckState reads back as row
        // 0.
        JSONArray truckStateData = new JSONArray();
        truckStateData.put(truckState);
        sqliteUtil.writeDataToSQLite(truckStateData, "TruckState", true);
    }

    public void showAssetDialog(){
        String[] assetArr = getResources().getStringArray(R.array.asset_options);
        // The resource array is copied into a new list before it is handed to the dialog.
        List<String> assets = new ArrayList<>(Arrays.asList(assetArr));
        dialogUtil.showSelectDialog(assets, ASSET_PICKUP_DROPOFF, "Select an Option");
    }

    public void showProductDialog() {
        dialogUtil.showData("Products","Name", "Select a Product");
    }

    public void showAllSerialNumbersDialog() {
        dialogUtil.showData("Trucks","Name", "Select a Truck");
    }

    public void setAssetID(){
        try {
            JSONArray assetsArr = sqliteUtil.getDataFromSQLiteTable("Assets", true);
            // Every asset row is checked and the last one with a matching name wins; with no match
            // selectedAssetId keeps its previous value.
            for(int a = 0; a < assetsArr.length(); a++) {
                JSONObject asset = (JSONObject) assetsArr.get(a);
                if(asset.get("Name").equals(selectedAssetName)) {
                    selectedAssetId = asset.get("_id").toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void learnLocation(){
        try {
            // Checks run in order: a truck serial, then a selected route with an adapter, then a
            // GPS position, then scout mode decides between sending at once and asking first.
            if(meterSerialNumber != null) {
                if (!selectedRouteId.equals("") && adapter != null) {
                    // A latitude or longitude of exactly 0 is taken to mean no fix yet.
                    if(currentLatitude != 0 && currentLongitude != 0) {
                        if(truckState.getBoolean("scoutRouteMode")) {
                            newRecordsHelper.sendLearnLocation();
                        } else {
                            dialogUtil.showAlertQuestion("Are you sure you want " +
                                            adapter.selectedCustomerName + " to Learn this Location?",
                                    "YES", "NO", LEARN_LOCATION);
                        }
                    } else {
                        dialogUtil.showAlert("No GPS Signal", "OK", getResources().getDimension(R.dimen.alert_title_font_size), null, false);
                    }
                } else {
                    dialogUtil.showAlert("No Route Selected", "OK", getResources().getDimension(R.dimen.alert_title_font_size), null, false);
                }
            } else {
                dialogUtil.showAlert("No Truck Connected", "OK", getResources().getDimension(R.dimen.alert_title_font_size), null, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        Confirm Pickup
     */
    public void checkForPinSystem(){
        // With an empty map the flag keeps its previous value; otherwise an odd value, such as 5,
        // means a pin system and an even one, such as 4, does not.
        if(meterData.size() > 0) {
            int configBits = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS, meterData);
            pinSystem = configBits % 2 != 0;
        }
    }

    public void getDriverPickupConfirmation() {
        dialogUtil.showAlertThreeButtons("Confirm Pickup?", "CONFIRM", "EVENT", "CANCEL",
                GET_DRIVER_PICKUP_CONFIRMATION);
    }

    public void confirmPickup() {
        try {
            // The adapter confirms only when a route stop is in the list, but the flag is set true
            // afterwards either way.
            if (adapter.routeStopInList) {
                adapter.confirmPickup(scalesConnected);
            }
            adapter.routeStopInList = true;
            adapter.notifyDataSetChanged();

            // The geo-fence stop (RouteId -1 and account 6291455 joined, "-16291455") skips the
            // scroll to the next stop.
            if(!adapter.selectedRouteStopId.equals("-16291455")) {
                routeList.scrollingToNextStop = true;
                routeList.adapterScrollToSelectedPosition();
            }

            // The confirmation record is sent whether or not the adapter confirmed a stop.
            newRecordsHelper.sendPickupConfirmationRecord();
            mainUIHelper.updateLastStopInfo(
                    0,
                    false,
                    false,
                    false,
                    true,
                    false
            );
            // In geo-fence mode the list then jumps back to position 0.
            if ( truckState.getBoolean("GeoFenceMode")) {
                routeList.scrollingToNextStop = true;
                adapter.selectedPosition = 0;
                adapter.notifyDataSetChanged();
                routeList.adapterScrollToSelectedPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        Data Sync
     */

    public void autoConfirmPickups(List<String> accountNumbers) {
        // An empty list sends nothing.
        if(accountNumbers.size() > 0) {
            newRecordsHelper.sendBulkPickupConfirmationRecord(accountNumbers);
        }
    }

    public void syncTablet() {
        // The six tables are cleared before the download so the synced data replaces the old rows.
        sqliteUtil.resetSQLiteTable("Routes");
        sqliteUtil.resetSQLiteTable("RouteStops");
        sqliteUtil.resetSQLiteTable("GeoRouteStop");
        sqliteUtil.resetSQLiteTable("Events");
        sqliteUtil.resetSQLiteTable("Assets");
        sqliteUtil.resetSQLiteTable("Products");
        // Both the requester and this activity are flagged as syncing, and a loading dialog is
        // shown.
        dataRequester.setSyncingData(true);
        dataRequester.downloadAllData("0",
                "",
                getResources().getString(R.string.api_routes_endpoint));
        dialogUtil.showLoadingDialog("SYNCING DATA");
        syncingData = true;
    }


    public void scheduleWaitForNavHeader() {
        // The handler is created on the first call; later calls cancel any pending run, so only
        // one poll is active.
        if(waitForNavHeaderHandler == null) {
            waitForNavHeaderHandler = new Handler();
        } else {
            waitForNavHeaderHandler.removeCallbacks(waitForNavHeaderRunnable);
        }

        // Polls every 100 ms until the drawer header view exists, then writes the truck name once.
        waitForNavHeaderRunnable = () -> runOnUiThread(() -> {
            try {
                TextView navBarHeaderView = (TextView) findViewById(R.id.navHeader);
                if(navBarHeaderView != null) {
                    mainUIHelper.updateTruckName();
                } else {
                    waitForNavHeaderHandler.postDelayed(waitForNavHeaderRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        waitForNavHeaderHandler.postDelayed(waitForNavHeaderRunnable, 100);
    }

    public void scheduleWaitForRouteListScrollToFinish() {
        // As with the nav header, only one pending check is kept.
        if (waitForRouteListScrollHandler == null) {
            waitForRouteListScrollHandler = new Handler();
        } else {
            waitForRouteListScrollHandler.removeCallbacks(waitForRouteListScrollRunnable);
        }

        // Polls every 200 ms until the route list stops scrolling to the next stop, then reloads
        // the stops and marks the list as just updated.
        waitForRouteListScrollRunnable = () -> runOnUiThread(() -> {
            try {
                if (!routeList.scrollingToNextStop) {
                    routeList.updateRouteStops(selectedRouteId, selectedProductId, false);
                    justUpdatedRouteList = true;
                } else {
                    waitForRouteListScrollHandler.postDelayed(waitForRouteListScrollRunnable, 200);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        waitForRouteListScrollHandler.postDelayed(waitForRouteListScrollRunnable, 200);
    }

    /**
     * Converts pounds to kilograms when units is "KG", rounds to the meter's count-by step and
     * then clamps negatives by the meter's setting; count-by values come from the
     * R.array.display_count_by resource, whose entries must parse as integers.
     */
    public static int getAdjustedWeight(int weight, String units, Map<Integer, Byte> meterData, Activity activity) {
        if(units.equals("KG")) {
            // The cast truncates, so 1000 lb becomes 453 kg.
            weight = (int) (weight * .453592);
        }

        String[] value_names = activity.getResources().getStringArray(R.array.display_count_by);
        int countByIndex = IOHelper.getMeterDataByteIntValue(SettingsActivity.COUNT_BY_ADDRESS, meterData);
        int showNegWeight = IOHelper.getMeterDataByteIntValue(SettingsActivity.SHOW_NEG_WEIGHT_ADDRESS, meterData);

        // An index outside the array skips rounding and leaves the weight as is.
        if (countByIndex >= 0 && countByIndex < value_names.length) {
            int countBy = Integer.parseInt(value_names[countByIndex]);
            int netRemainder = weight % countBy;
            // Rounds to the nearest step, halves toward zero. With step 5: 1237 has remainder 2,
            // so 1235; 1238 has remainder 3, so 1240; -1238 has remainder -3, so -1240. With step
            // 10, 1245 gives 1240.
            if(Math.abs(netRemainder) <= countBy / 2) {
                weight -= netRemainder;
            } else {
                if(weight < 0) {
                    weight -= countBy - Math.abs(netRemainder);
                } else {
                    weight += countBy - Math.abs(netRemainder);
                }

            }
        }
        // Setting 0 clamps every negative to 0, setting 2 zeroes -1 to -74, setting 3 zeroes -1 to
        // -149, and any other value leaves negatives shown.
        switch (showNegWeight) {
            case 0:
                if (weight < 0) {
                    weight = 0;
                }
                break;
            case 2:
                if (weight > -75 && weight < 0) {
                    weight = 0;
                }
                break;
            case 3:
                if (weight > -150 && weight < 0) {
                    weight = 0;
                }
                break;
        }

        return weight;
    }

    public void updateCurrentUnits() {
        String[] unitsArr = getResources().getStringArray(R.array.units);
        // The units come from the same config bits byte as the pin flag, mapped to an index by
        // SettingsActivity.getUnitsIndex.
        int unitsIndex = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS, meterData);
        unitsIndex = SettingsActivity.getUnitsIndex(unitsIndex);
        String newUnits = "";
        // An index outside the units array gives an empty label.
        if (unitsIndex >= 0 && unitsIndex < unitsArr.length) {
            newUnits = unitsArr[unitsIndex];
        }
        // The weight views are refreshed only when the label changes.
        if (!newUnits.equals(currentUnits)) {
            currentUnits = newUnits;
            mainUIHelper.updateNetAndGrossViews();
        }
    }

    public void listenForSpeed() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Define a listener that responds to location updates
        LocationListener locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                try {
                    // Called on every fix before the new position is stored.
                    routeList.handleFirstLocation();
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                    // Speed is used only on an auto geo route, in GeoRouteMode, or without scales
                    // when autoConfirmWhenDetected is on.
                    if (currentRouteIsAutoGeoRoute || truckState.getBoolean("GeoRouteMode") ||
                            (!scalesConnected && truckState.getBoolean("autoConfirmWhenDetected"))) {
                        // Converts meters per second to miles per hour, so 10 m/s gives about
                        // 22.37 mph.
                        routeList.handleSpeed(location.getSpeed() * 2.23694);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        // Either fine or coarse permission is enough; with neither, nothing is registered and
        // gpsListener is unchanged.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        gpsListener = locationListener;
        // A minimum time and distance of 0 ask for every GPS fix.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }

    public void scheduleCheckTime() {
        if(checkTimeHandler == null) {
            checkTimeHandler= new Handler();
        } else {
            checkTimeHandler.removeCallbacks(checkTimeRunnable);
        }
        // Reschedules itself only if both lookups succeed; if one throws, the loop stops until
        // onResume schedules it again.
        checkTimeRunnable = () -> {
            try {
                if(truckState.getBoolean("logOutDriver")) {
                    checkTime(0);
                }
                if(truckState.getBoolean("resetRoutes")) {
                    checkTime(1);
                }
                scheduleCheckTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        // 55 seconds is under a minute, so each clock minute gets at least one check, which the
        // minute-equality test in checkTime depends on.
        checkTimeHandler.postDelayed(checkTimeRunnable, 55 * 1000);
    }

    public void checkTime(int which) {
        // Starts empty, so a which value other than 0 or 1 leaves fewer than three parts and
        // nothing runs.
        String time[] = new String[0];
        try {
            if(truckState != null) {
                String driverLogoutTime = truckState.get("logOutDriverTime").toString();
                String resetRoutesTime = truckState.get("resetRoutesTime").toString();
                switch (which) {
                    case 0:
                        time = driverLogoutTime.split(":");
                        break;
                    case 1:
                        time = resetRoutesTime.split(":");
                        break;
                }
                // Times are stored as hour, minute and AM/PM joined by colons; "12:30:AM" becomes
                // 0:30 and "7:05:PM" becomes 19:05.
                if(time.length > 2) {
                    int hour = Integer.parseInt(time[0]);
                    int minute = Integer.parseInt(time[1]);
                    if(time[2].equals("PM") && hour != 12) {
                        hour += 12;
                    } else if (hour == 12 && time[2].equals("AM")){
                        hour = 0;
                    }

                    Calendar c = Calendar.getInstance();
                    int currentHour = c.get(Calendar.HOUR_OF_DAY);
                    int currentMinute = c.get(Calendar.MINUTE);

                    // Acts only when the current hour and minute equal the scheduled ones.
                    if (hour == currentHour && minute == currentMinute) {
                        switch (which) {
                            case 0:
                                recordLastUsed();
                                // Last use is recorded before the restart so checkLastUsed does
                                // not act on the same time again.
                                triggerRebirth(getApplicationContext());
                                break;
                            case 1:
                                routeList.resetRoutes();
                                break;
                        }
                    }
                    // Runs after every successful parse, matched or not, so the last-used time
                    // advances about once a minute.
                    recordLastUsed();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordLastUsed() {
        try {
            Calendar c = Calendar.getInstance();
            // The pattern holds a 24-hour hour followed by an AM/PM marker, the same pattern
            // checkLastUsed parses.
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:aa",
                    Locale.US);
            String currentTime = df.format(c.getTime());
            JSONObject currentTimeObj = new JSONObject();
            currentTimeObj.put("lastUsed", currentTime);
            JSONArray currentTimeArr = new JSONArray();
            currentTimeArr.put(currentTimeObj);
            // A one-row array with a single lastUsed field.
            sqliteUtil.writeDataToSQLite(currentTimeArr, "LastUsed", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkLastUsed() {
        try {
            List lastUsedObj = sqliteUtil.readSingleColumnFromSQLite("LastUsed", "lastUsed");
            if(lastUsedObj.size() > 0) {
                String lastUsedTimeStr = (String) lastUsedObj.get(0);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:aa", Locale.US);
                String currentTimeStr = df.format(c.getTime());
                // The date part before the space is kept so each scheduled time can be placed on
                // both the last-used day and today.
                String lastUsedDate = lastUsedTimeStr.split(" ")[0];
                String currentDate = currentTimeStr.split(" ")[0];
                String driverLogoutTime = getMilitaryTime(truckState.get("logOutDriverTime").toString());
                String resetRoutesTime = getMilitaryTime(truckState.get("resetRoutesTime").toString());

                Date driverLogoutLastUsedDate = df.parse(lastUsedDate + " " + driverLogoutTime);
                Date resetRoutesLastUsedDate = df.parse(lastUsedDate + " " + resetRoutesTime);
                Date driverLogoutCurrendDate = df.parse(currentDate + " " + driverLogoutTime);
                Date resetRoutesCurrentDate = df.parse(currentDate + " " + resetRoutesTime);
                long lastUsedTimeStamp = df.parse(lastUsedTimeStr).getTime();
                long currentTimeStamp = df.parse(currentTimeStr).getTime();
                long driverLogoutLastTimeStamp = driverLogoutLastUsedDate.getTime();
                long resetRoutesLastTimeStamp = resetRoutesLastUsedDate.getTime();
                long driverLogoutCurrentTimeStamp = driverLogoutCurrendDate.getTime();
                long resetRoutesCurrentTimeStamp = resetRoutesCurrentDate.getTime();

                // Acts when a scheduled time falls strictly between last use and now on either
                // day; for example, last used in the evening and opened at 7:00 the next morning
                // with a reset at 6:00 AM, today's 6:00 lies in that gap and the routes are reset.
                if(truckState.getBoolean("resetRoutes") && (
                        (resetRoutesLastTimeStamp > lastUsedTimeStamp && resetRoutesLastTimeStamp < currentTimeStamp) ||
                        (resetRoutesCurrentTimeStamp > lastUsedTimeStamp && resetRoutesCurrentTimeStamp < currentTimeStamp)
                )) {
                    routeList.resetRoutes();
                }
                // The logout check is skipped on the first call after login, which only records
                // the time.
                if(!justLoggedIn) {

                    if (truckState.getBoolean("logOutDriver") && (
                            (driverLogoutLastTimeStamp > lastUsedTimeStamp && driverLogoutLastTimeStamp < currentTimeStamp) ||
                            (driverLogoutCurrentTimeStamp > lastUsedTimeStamp && driverLogoutCurrentTimeStamp < currentTimeStamp)
                    )) {
                        recordLastUsed();
                        triggerRebirth(getApplicationContext());
                    }
                } else {
                    justLoggedIn = false;
                    recordLastUsed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMilitaryTime(String time){
        // A string with fewer than three parts or a non-numeric hour or minute throws;
        // checkLastUsed's catch absorbs it.
        String time_arr[] = time.split(":");
        int hour = Integer.parseInt(time_arr[0]);
        int minute = Integer.parseInt(time_arr[1]);
        String amOrPm = time_arr[2];

        if(amOrPm.equals("PM") && hour != 12) {
            hour += 12;
        } else if (hour == 12 && amOrPm.equals("AM")){
            hour = 0;
        }
        // Keeps the marker and does not pad the minute, so "7:05:PM" becomes "19:5:PM" to match
        // the HH:mm:aa pattern used for parsing.
        return hour + ":" + minute + ":" + amOrPm;
    }

    public void checkForCustomTheme(){
        // Uses the superclass theme so the style can be applied before super.onCreate.
        Resources.Theme theme = super.getTheme();
        try {
            List rush = sqliteUtil.readSingleColumnFromSQLite("LicenseData", "Rush");
            // An empty LicenseData result throws here and is caught, leaving rushApp false.
            rushApp = rush.get(0).equals("true");
            if(rushApp) {
                theme.applyStyle(R.style.RushAppThemeNoActionBar, true);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setCustomThemeImages(){
        if(rushApp) {
            ImageView headerImage = findViewById(R.id.main_nav_header_image);
            headerImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.rush_banner_nav_header_small));
            ImageView pblImage = findViewById(R.id.pbl);
            pblImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pbl_rush));
        }
    }

    public void sendActivitySettingsToServices(String altAccountNumber) {
        try {
            JSONObject activitySettings = new JSONObject();
            activitySettings.put(getResources().getString(R.string.service_meter_serial_number), meterSerialNumber);
            activitySettings.put(getResources().getString(R.string.service_route_id), selectedRouteId);
            activitySettings.put(getResources().getString(R.string.service_product_id), selectedProductId);
            activitySettings.put(getResources().getString(R.string.service_driver_id),driverID);
            activitySettings.put(getResources().getString(R.string.arm_angle_sensor),armAngleSensor);
            // A non-null altAccountNumber replaces the selected stop's account, as onPause does
            // with GEO_FENCE_ID.
            if(altAccountNumber != null) {
                activitySettings.put(getResources().getString(R.string.service_account_number), altAccountNumber);
            } else {
                activitySettings.put(getResources().getString(R.string.service_account_number), adapter.selectedAccountNumber);
            }
            activitySettings.put(getResources().getString(R.string.service_activity_paused), activityPaused);
            // The first SargasIPAddress row is required; if there is none the exception skips the
            // send and no settings go out.
            String sargasIPAddress = sqliteUtil.readSingleColumnFromSQLite("LicenseData", "SargasIPAddress").get(0).toString();
            activitySettings.put("SargasIPAddress", sargasIPAddress);
            sendMessageToServices(IOHelper.ACTIVITY_SETTINGS, activitySettings.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessageToServices(int code, String json) {
        // Sends to each connected service, so a message may reach both, one or neither.
        if (usbService != null) {
            usbConnectionUtil.sendMessageToUSBService(code, json);
        }
        if (bluetoothService != null) {
            bluetoothConnectionUtil.sendMessageToBTService(code, json);
        }
    }
    private void listenForLastKnownLocation() {
        // Registered with the activity so the listener runs only while it is active; a null
        // location leaves the coordinates unchanged.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    if (location != null) {
                        currentLatitude = location.getLatitude();
                        currentLongitude = location.getLongitude();
                    }
                });
    }

    /**
     * Same rounding and clamping as the other getAdjustedWeight, but with a fixed count-by list,
     * so it needs no Activity; the units argument comes last here.
     */
    public static int getAdjustedWeight(int weight, Map<Integer, Byte> meterData, String units) {
        if(units.equals("KG")) {
            weight = (int) (weight * .453592);
        }

        // Index 0 to 6 maps to steps 1, 2, 5, 10, 20, 50 and 100; any other index skips rounding.
        String[] value_names = {"1", "2", "5", "10", "20", "50", "100"};
        int countByIndex = IOHelper.getMeterDataByteIntValue(SettingsActivity.COUNT_BY_ADDRESS, meterData);
        int showNegWeight = IOHelper.getMeterDataByteIntValue(SettingsActivity.SHOW_NEG_WEIGHT_ADDRESS, meterData);

        if (countByIndex >= 0 && countByIndex < value_names.length) {
            int countBy = Integer.parseInt(value_names[countByIndex]);
            int netRemainder = weight % countBy;
            if(Math.abs(netRemainder) <= countBy / 2) {
                weight -= netRemainder;
            } else {
                if(weight < 0) {
                    weight -= countBy - Math.abs(netRemainder);
                } else {
                    weight += countBy - Math.abs(netRemainder);
                }

            }
        }
        switch (showNegWeight) {
            case 0:
                if (weight < 0) {
                    weight = 0;
                }
                break;
            case 2:
                if (weight > -75 && weight < 0) {
                    weight = 0;
                }
                break;
            case 3:
                if (weight > -150 && weight < 0) {
                    weight = 0;
                }
                break;
        }

        return weight;
    }

    public static int intToDP(int dp, Context context) {
        // Truncates the pixel value, so 16 dp at density 2 gives 32.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    /**
     * Relaunches the app's launch activity as a new task, marked as a driver logout for the landing
     * screen, then exits the process, so no in-memory state survives. Nothing after this call runs.
     */
    public static void triggerRebirth(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        mainIntent.putExtra(context.getString(R.string.opened_from_main), context.getString(R.string.menu_driver_logout));
        context.startActivity(mainIntent);
        Runtime.getRuntime().exit(0);
    }
    /*
        Connections
     */

    private ServiceConnection mBluetoothConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the messengers makes sendMessageToServices skip Bluetooth until it connects
            // again.
            bluetoothService = null;
            unsentRecordsService = null;
            mBound = false;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The messenger is set only when the component name contains "BluetoothService";
            // mBound is set for any connection.
            if (name.toString().contains("BluetoothService")) {
                bluetoothService = new Messenger(service);
                // Settings are sent as soon as the messenger exists, before the request to start
                // connecting.
                sendActivitySettingsToServices(null);
                bluetoothConnectionUtil.sendMessageToBTService(IOHelper.START_CONNECTING_TO_SARGAS, "");
            }
            mBound = true;
        }
    };

    public ServiceConnection mUSBConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            usbService = null;
            mBound = false;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            usbService = new Messenger(service);
            // The USB util is created only here, so the USB branch of sendMessageToServices never
            // runs before this connection.
            usbConnectionUtil =  new USBConnectionUtil(MainActivity.this, MAIN_ACTIVITY_ID);
            // A USB test message goes out first, then the current settings.
            usbConnectionUtil.sendMessageToUSBService(IOHelper.USB_TEST, "");
            sendActivitySettingsToServices(null);
            mBound = true;
        }
    };
}
