/*
 * Runs the landing screen, which moves between license entry, driver login, meter scanning,
 * product and route choice, and then starts MainActivity or SecurityActivity. onCreate reads the
 * stored driver, license and TruckState rows through SQLiteUtil, builds the helpers with this
 * activity, and starts and binds the Bluetooth and USB services. The Bluetooth binding calls
 * initDriverViews. Service events arrive as local "bluetooth-data" broadcasts, whose extras either
 * go to BluetoothConnectionUtil or set meterSerialNumber, angleSensor, pinSystem and
 * scalesConnected. Each step shows or hides views, and downloadDataError uses the
 * downloadingRoutes and downloadingTrucksBeforeScanning flags to choose how a failed download is
 * reported.
 */
package com.cyrorix.tablet.front_loader.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.landing.LicenseHelper;
import com.cyrorix.tablet.front_loader.landing.ListAdapterHelper;
import com.cyrorix.tablet.front_loader.landing.LoginHelper;
import com.cyrorix.tablet.front_loader.network.DataRequester;
import com.cyrorix.tablet.front_loader.network.DataSender;
import com.cyrorix.tablet.front_loader.services.BluetoothService;
import com.cyrorix.tablet.front_loader.services.IOHelper;
import com.cyrorix.tablet.front_loader.services.USBService;
import com.cyrorix.tablet.front_loader.utils.BluetoothConnectionUtil;
import com.cyrorix.tablet.front_loader.utils.DialogUtil;
import com.cyrorix.tablet.front_loader.utils.SQLiteUtil;
import com.cyrorix.tablet.front_loader.utils.USBConnectionUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class LandingActivity extends AppCompatActivity {
    public static final String DELETE_DRIVER = "delete-driver";
    public static final int LANDING_ACTIVITY_ID = 2;
    public static final int REQUEST_LOCATION = 1003;
    private static final int REQUEST_MANAGE_PHONE_CALLS = 1004;
    private static final int REQUEST_STORAGE = 1005;
    private static final int REQUEST_CAMERA = 1006;
    private static final int REQUEST_ENABLE_BT_CODE = 1011;

    public SQLiteUtil sqliteUtil;
    public DataRequester dataRequester;
    public ListAdapterHelper listAdapterHelper;
    public JSONArray currentMeterData;
    public Handler startSecurityHandler;
    public Runnable startSecurityRunnable;
    public Messenger bluetoothService = null, usbService = null;

    public String sortByColumn = "";

    public DialogUtil dialogUtil;
    public List drivers;

    public boolean pinSystem;

    /**
     * Handles each extra key of a "bluetooth-data" broadcast in turn, so one broadcast that
     * carries several keys runs several branches. Keys with no case are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            // The keys come from the Bundle's key set, which has no fixed order.
            for (String key : bundle.keySet()) {
                switch (key) {
                    case "connecting":
                        bluetoothConnectionUtil.handleConnecting(intent);
                        break;
                    case "connected":
                        bluetoothConnectionUtil.handleConnected();
                        break;
                    case "no-meters-found":
                        bluetoothConnectionUtil.handleNoMetersFound();
                        break;
                    case "meter-list":
                        // A meter list is handled only while none of the three flags is set, so a
                        // list that arrives during a meter connection, a route download or after
                        // trucks were skipped leaves the screen as it is.
                        if (!connectingToMeter && !downloadingRoutes && !skippedTrucks) {
                            bluetoothConnectionUtil.handleMeterList(intent, key, currentMeterData);
                        }
                        break;
                    case "could-not-connect":
                        bluetoothConnectionUtil.handleCouldNotConnect();
                        break;
                    case "serial-number":
                        meterSerialNumber = intent.getStringExtra("serial-number");
                        break;
                    case "meter-data":
                        // mUSBConnection is a field that always holds its connection object, so
                        // this request is sent whenever the serial number is still unknown and the
                        // USB helper exists, which is once the USB service has bound.
                        if (meterSerialNumber == null && mUSBConnection != null && usbConnectionUtil != null) {
                            meterSerialNumber = null;
                            usbConnectionUtil.requestSerialNumber();
                        }

                        // The meter data map is read even when the serial number was unknown, and
                        // checkForSystemType ignores an empty map.
                        Map meterData = (Map) intent.getSerializableExtra("meter-data");
                        checkForSystemType(meterData);
                        break;
                    case "usb-connected":
                        break;
                }
            }
        }
    };

    /**
     * Binds to BluetoothService. Disconnecting clears only the Bluetooth messenger, but mBound is
     * shared with the USB connection.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            bluetoothService = null;
            mBound = false;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // Both service connections share this activity, so the component name decides which
            // binder this is; only the Bluetooth binding creates the Bluetooth helper and shows
            // the driver views (the list after a logout, which only MainActivity's restart marks).
            if (name.toString().contains("BluetoothService")) {
                bluetoothService = new Messenger(service);
                bluetoothConnectionUtil = new BluetoothConnectionUtil(LandingActivity.this, LANDING_ACTIVITY_ID);
                initDriverViews(openedFromMainActivity);
            }
            mBound = true;
        }

    };

    /**
     * Binds to USBService. Each (re)connection builds a fresh USBConnectionUtil and sends
     * SET_SCOREBOARD_MODE with an empty payload before mBound is set.
     */
    public ServiceConnection mUSBConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            usbService = null;
            mBound = false;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            usbService = new Messenger(service);
            usbConnectionUtil = new USBConnectionUtil(LandingActivity.this, LANDING_ACTIVITY_ID);
            usbConnectionUtil.sendMessageToUSBService(IOHelper.SET_SCOREBOARD_MODE, "");
            mBound = true;
        }
    };
    /**
     * Set or cleared by whichever of the two connections reported last, so it does not say which
     * service is bound.
     */
    public boolean mBound;
    /**
     * One row of the TruckState table, loaded or created by initTruckState. Its boolean keys steer
     * driver login, scanning and download-failure handling below.
     */
    public JSONObject truckState;
    public boolean skippedTrucks;
    /**
     * connectingToMeter and downloadingRoutes block meter-list broadcasts. downloadingRoutes and
     * downloadingTrucksBeforeScanning also pick the branch taken by retryDownload and
     * downloadDataError, and the routes branch wins when both are set.
     */
    public boolean connectingToMeter, downloadingRoutes, downloadingTrucksBeforeScanning;
    public boolean clickedShowAll, clickedOnDriverName, clickedSettings;
    public String driverIDToDelete;
    public String driverID, driverUserName, productID;
    public String productName;
    /**
     * Null means no meter is chosen. scanForMeters scans when it is null and goes straight to the
     * route download when it is not. Rescan, a returned result and an unlicensed check all reset
     * it to null.
     */
    public String meterSerialNumber;
    public String routeName;
    public boolean angleSensor;
    public boolean scalesConnected;
    private LicenseHelper licenseHelper;
    public String versionNumber;
    public LoginHelper loginHelper;
    public boolean clickedNewLicense;

    public boolean clickedRetry;
    public DataSender dataSender;
    public boolean serialNumberNotLicensed;
    public boolean openedFromMainActivity = false;

    private BluetoothConnectionUtil bluetoothConnectionUtil;
    private USBConnectionUtil usbConnectionUtil;

    boolean rushApp;

    /**
     * The steps run in a set order: permissions, the database helper, then the theme before
     * super.onCreate and setContentView, so that the style applies to the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Starts the permission chain. Without location permission it begins at location, and
        // onRequestPermissionsResult carries on from there. Otherwise, on API 23 and above only,
        // it begins at phone state.
        if (!appHasLocationPermissions(this))
            askForLocationPermissions(this);
        else if (Build.VERSION.SDK_INT >= 23)
            askForPhonePermissions();

        sqliteUtil = new SQLiteUtil(this, LANDING_ACTIVITY_ID, getApplicationContext());
        checkForCustomTheme();

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only the "normal" screen size class gets the phone layout. Every other class, small
        // included, gets login_main.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setContentView(R.layout.login_main_phone);
        } else {
            setContentView(R.layout.login_main);
        }
        setCustomThemeImages();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initHelpers();
        // The number of stored driver usernames decides later whether the driver list or the login
        // form is shown.
        drivers = sqliteUtil.readSingleColumnFromSQLite("Driver", "Username");
        boolean loggingOutFromMainActivity = false;
        sqliteUtil.resetNewRouteStops();
        List sortBy = sqliteUtil.readSingleColumnFromSQLite("LicenseData", "SortRoutesBy");
        if (sortBy != null && sortBy.size() > 0) {
            sortByColumn = sortBy.get(0).toString();
        }

        Bundle extras = intent.getExtras();
        // Only the presence of the extra is checked here. The logout case below also needs its
        // value to equal the driver-logout menu string.
        openedFromMainActivity = intent.hasExtra(getString(R.string.opened_from_main));
        licenseHelper.checkLicenseDownloaded(intent);

        // Must run before initDriverViews, which reads truckState.getBoolean("skipDriverLogin").
        initTruckState();

        if (intent.hasExtra(getString(R.string.opened_from_main)) && Objects.equals(extras.get(getString(R.string.opened_from_main)), getString(R.string.menu_driver_logout))) {
            loggingOutFromMainActivity = true;
        }

        // Passing true stops a skipped driver login from logging the last driver straight back in.
        // The truck-download flag makes a later failure take the trucks branch of
        // downloadDataError.
        if (loggingOutFromMainActivity) {
            initDriverViews(true);
            downloadingTrucksBeforeScanning = true;
            meterSerialNumber = null;
        }

        // Each service is started before it is bound, so it keeps running after onDestroy unbinds
        // it, until something stops it.
        startService(new Intent(this, BluetoothService.class));
        bindService(new Intent(this, BluetoothService.class), mConnection, Context.BIND_AUTO_CREATE);
        startService(new Intent(this, USBService.class));
        bindService(new Intent(this, USBService.class), mUSBConnection, Context.BIND_AUTO_CREATE);

        setupUI(findViewById(R.id.login_main_parent));
        setEditTextListeners();
        initVersionNumber();
        setImageOnClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the Trucks table on each resume, because this array is what a meter-list
        // broadcast is matched against.
        currentMeterData = sqliteUtil.getDataFromSQLiteTable("Trucks", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered in onStart and unregistered in onStop, so a dialog that only
        // pauses this screen neither registers it twice nor loses a broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("bluetooth-data"));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart. Broadcasts sent while the activity is stopped
        // are not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        // Both connections were bound in onCreate, so both are unbound here whether or not their
        // services ever connected.
        unbindService(mConnection);
        unbindService(mUSBConnection);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK changes nothing. An OK result from any request except the
        // Bluetooth-enable one resets the screen to the driver list, or to the login form when no
        // drivers are stored.
        if (resultCode == RESULT_OK) {
            if (requestCode != REQUEST_ENABLE_BT_CODE) {
                //find which menu screen to open
                if (drivers.size() > 0) {
                    findViewById(R.id.drivers).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.login).setVisibility(View.VISIBLE);
                    findViewById(R.id.go_back_login_button).setVisibility(View.VISIBLE);
                }

                findViewById(R.id.login_icons).setVisibility(View.VISIBLE);
                findViewById(R.id.trucks).setVisibility(View.INVISIBLE);
                findViewById(R.id.rescan_icon).setVisibility(View.INVISIBLE);
                findViewById(R.id.rescan_button).setVisibility(View.INVISIBLE);
                findViewById(R.id.show_all_trucks_button).setVisibility(View.INVISIBLE);
                findViewById(R.id.loading).setVisibility(View.INVISIBLE);
                findViewById(R.id.logo_image).setVisibility(View.INVISIBLE);
                connectingToMeter = false;

                // Re-reads TruckState so that settings changed in the launched activity take
                // effect. The temporary meter data and the chosen meter are cleared so that the
                // next step rescans.
                initTruckState(); //reload the truck settings
                sqliteUtil.resetSQLiteTable("TempMeterData");
                clickedSettings = false;
                meterSerialNumber = null;

                // Undoes the "true" that startSecurityActivity sent before launching the settings
                // screen.
                sendMessageToServices(IOHelper.SET_CALIBRATING_SCALES, "false");
            }
        }
    }

    /**
     * && binds tighter than ||, so each condition reads "granted, or the system will not show the
     * rationale". For example, a location denial where a rationale is still offered asks for
     * location again.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission requests are chained: location, then phone state, then storage, then
        // camera. A denial asks for the same permission again while the system would still show
        // its prompt; a denial for good goes on to the next one.
        switch (requestCode) {
            case REQUEST_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                     askForPhonePermissions();
                else
                    askForLocationPermissions(this);
                break;

            case REQUEST_MANAGE_PHONE_CALLS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
                    askForStoragePermissions();
                else
                    askForPhonePermissions();
                break;

            case REQUEST_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    askForCameraPermissions();
                else
                    askForStoragePermissions();
                break;

            case REQUEST_CAMERA:
                //nothing left to ask!
                break;
        }
    }

    /**
     * Static and takes any Activity, so other screens can run the same check.
     */
    public static boolean appHasLocationPermissions(Activity c) {
        return (ActivityCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The result comes back to that activity's onRequestPermissionsResult with code 1003.
     */
    public static void askForLocationPermissions(Activity c) {
        ActivityCompat.requestPermissions(c, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }

    /**
     * sqliteUtil must already exist, because the data requester is handed it here together with
     * the dialog helper made two lines above. Each helper is given this activity.
     */
    protected void initHelpers() {
        dataSender = new DataSender(this, LANDING_ACTIVITY_ID);
        dialogUtil = new DialogUtil(this, LANDING_ACTIVITY_ID);
        dataRequester = new DataRequester(this);
        dataRequester.setSQLiteHelper(sqliteUtil);
        dataRequester.setDialogUtil(dialogUtil);
        licenseHelper = new LicenseHelper(this);
        listAdapterHelper = new ListAdapterHelper(this);
        loginHelper = new LoginHelper(this);
    }

    //hide the keyboard when touching anything that is not a text field
    @SuppressLint("ClickableViewAccessibility")
    public void setupUI(View view) {

        // Text fields get no listener, so tapping one does not hide the keyboard it has just
        // opened.
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch unconsumed, so clicks and scrolling on the view
            // still work.
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(LandingActivity.this);
                return false;
            });
        }

        // Walks the whole view tree recursively. Views added after this call get no listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * The driver button is enabled only when a password is entered and either the name field has
     * text or a name was picked from the list. The license button follows the license code field
     * alone.
     */
    private void setEditTextListeners() {
        EditText driverName = findViewById(R.id.driver_name);
        EditText driverPassword = findViewById(R.id.driver_password);
        EditText licenseCode = findViewById(R.id.license_code);
        Button licenseButton = findViewById(R.id.license_button);
        Button driverButton = (Button) findViewById(R.id.driver_button);

        driverName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Editing the name field ignores clickedOnDriverName, so an empty name disables
                // the button even after a name was picked from the list.
                if (driverPassword.getText().toString().equals("") || driverName.getText().toString().equals("")) {
                    setButtonDisabled(driverButton);
                } else {
                    setButtonEnabled(driverButton);
                }
            }
        });

        driverPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // For example, an empty name field, clickedOnDriverName true and password "a"
                // enable the button.
                if (driverPassword.getText().toString().equals("")) {
                    setButtonDisabled(driverButton);
                } else if (!driverName.getText().toString().equals("") || clickedOnDriverName) {
                    setButtonEnabled(driverButton);
                }
            }
        });

        licenseCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (licenseCode.getText().toString().equals("")) {
                    setButtonDisabled(licenseButton);
                } else {
                    setButtonEnabled(licenseButton);
                }
            }
        });

        // The watchers fire only on edits, so both buttons start disabled here until text is
        // typed.
        setButtonDisabled(driverButton);
        setButtonDisabled(licenseButton);
    }

    /**
     * When the TruckState table is empty, writes one row of defaults and uses it. Otherwise uses
     * the first row. If anything throws, truckState keeps its earlier value, or stays null on the
     * first call.
     */
    public void initTruckState() {
        JSONArray tempTruckState = sqliteUtil.getDataFromSQLiteTable("TruckState", false);

        try {
            if (tempTruckState.length() == 0) {
                truckState = new JSONObject();
                truckState.put("LastLoad", "");
                truckState.put("LastStop", "");
                truckState.put("LastAddress", "");
                truckState.put("LastAccount", "");
                truckState.put("LastProduct", "");
                truckState.put("LastEvent", "");
                truckState.put("LastService", "");
                truckState.put("LastConfirmed", "");
                truckState.put("TruckNet", 0);
                truckState.put("TareWeight", 0);
                truckState.put("SecurityOn", false);
                truckState.put("SecurityPasscode", 123);
                truckState.put("WeightUnit", 0);
                truckState.put("GPSInterval", 30);
                truckState.put("GeoRouteMode", false);
                truckState.put("GeoRouteRadius", 100);
                truckState.put("GeoFenceMode", false);
                truckState.put("logOutDriverTime", "12:00:AM");
                truckState.put("resetRoutesTime", "12:00:AM");
                truckState.put("logOutDriver", false);
                truckState.put("resetRoutes", false);
                truckState.put("dontScanForTrucks", false);
                truckState.put("showArrive", false);
                truckState.put("showDepart", false);
                truckState.put("skipTruckSelectIfPaired", false);
                truckState.put("getDriverConfirmation", false);
                truckState.put("askDriverToTakePictures", false);
                truckState.put("onlySendPicturesOverWifi", false);
                truckState.put("showMapScales", false);
                truckState.put("drawMapRoutes", false);
                truckState.put("askDriverForPassword", true);
                truckState.put("autoConfirmWhenDetected", false);
                truckState.put("skipDriverLogin", false);
                truckState.put("lastNonScaleTruck", "");
                truckState.put("skipRetryDownload", false);
                truckState.put("rfidReadDuration", 4);
                truckState.put("scoutRouteMode", false);
                truckState.put("hideConfirmPickupButton", false);
                truckState.put("brilabexDisabled", false);
                truckState.put("rfid_mode", false);
                truckState.put("overflow_weight", 0);
                // The new object is stored as the only element of the empty array, so the table
                // ends up with exactly this one row.
                tempTruckState.put(truckState);
                sqliteUtil.writeDataToSQLite(tempTruckState, "TruckState", true);
            } else {
                truckState = (JSONObject) tempTruckState.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the first LatestVersion value of LicenseData, or "0" when there is none. The value is
     * sent with each routes download.
     */
    private void initVersionNumber() {
        List tempVersionNumber = sqliteUtil.readSingleColumnFromSQLite("LicenseData", "LatestVersion");

        if (tempVersionNumber.size() > 0) {
            versionNumber = tempVersionNumber.get(0).toString();
        } else {
            versionNumber = "0";
        }
    }

    private void setImageOnClickListeners() {
        ImageView settingsView = findViewById(R.id.login_settings_icon);
        ImageView newLicenseView = findViewById(R.id.login_new_license_icon);
        ImageView rescanView = findViewById(R.id.rescan_icon);

        // Settings opens SecurityActivity when a meter is already known, and after a scan
        // otherwise. clickedSettings makes later scans ignore skipTruckSelectIfPaired.
        settingsView.setOnClickListener(view -> {
            findViewById(R.id.login).setVisibility(View.INVISIBLE);
            findViewById(R.id.go_back_login_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.login_icons).setVisibility(View.INVISIBLE);
            findViewById(R.id.drivers).setVisibility(View.INVISIBLE);
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            findViewById(R.id.logo_image).setVisibility(View.VISIBLE);
            findViewById(R.id.retry_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.route_skip_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.go_back_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.error_text).setVisibility(View.INVISIBLE);
            findViewById(R.id.products).setVisibility(View.INVISIBLE);
            findViewById(R.id.routes).setVisibility(View.INVISIBLE);
            findViewById(R.id.go_back_login_button).setVisibility(View.VISIBLE);

            // Moves the truck list 15 dp below the top through MainActivity.intToDP, for the
            // settings layout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.trucks).getLayoutParams();
            params.setMargins(0, MainActivity.intToDP(15, getApplicationContext()),0,0);

            findViewById(R.id.trucks).setLayoutParams(params);

            clickedSettings = true;
            // Tells the Bluetooth service directly not to skip truck selection, before any scan
            // starts.
            initSkipTruckSelect(false);

            // With a known meter, SecurityActivity starts after the 3-second delay set in
            // scheduleStartSecurityActivity, with the loading text shown meanwhile.
            if (meterSerialNumber != null) {
                ((TextView)findViewById(R.id.login_status)).setText(getResources().getString(R.string.loading));
                scheduleStartSecurityActivity();
            } else {
                scanForMeters();
            }
        });

        // Sets clickedNewLicense so that licenseGoBack returns to the driver list instead of
        // finishing the activity.
        newLicenseView.setOnClickListener(view -> {
            clickedNewLicense = true;
            findViewById(R.id.login).setVisibility(View.INVISIBLE);
            findViewById(R.id.go_back_login_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.login_icons).setVisibility(View.INVISIBLE);
            findViewById(R.id.license).setVisibility(View.VISIBLE);
            findViewById(R.id.logo_image).setVisibility(View.VISIBLE);
            findViewById(R.id.drivers).setVisibility(View.INVISIBLE);
            findViewById(R.id.products).setVisibility(View.INVISIBLE);
            findViewById(R.id.routes).setVisibility(View.INVISIBLE);
            findViewById(R.id.error_text).setVisibility(View.INVISIBLE);
            findViewById(R.id.retry_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.route_skip_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.trucks).setVisibility(View.INVISIBLE);
        });

        rescanView.setOnClickListener(view -> rescan(rescanView));
    }

    /**
     * If the license view was not opened from the icon, going back finishes this activity with
     * RESULT_OK for its caller.
     */
    public void licenseGoBack(View view) {
        if (clickedNewLicense) {
            findViewById(R.id.license).setVisibility(View.INVISIBLE);
            findViewById(R.id.drivers).setVisibility(View.VISIBLE);
            findViewById(R.id.login_icons).setVisibility(View.VISIBLE);
            findViewById(R.id.logo_image).setVisibility(View.INVISIBLE);
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public void productsGoBack(View view) {
        findViewById(R.id.products).setVisibility(View.INVISIBLE);
        findViewById(R.id.routes).setVisibility(View.VISIBLE);
    }

    public void downloadLicense(View view) {
        licenseHelper.downloadLicense();
    }

    public void login(View view) {
        loginHelper.login();
    }

    /**
     * Clearing the serial number makes scanForMeters scan again instead of going straight to the
     * route download.
     */
    public void rescan(View view) {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.logo_image).setVisibility(View.VISIBLE);
        findViewById(R.id.trucks).setVisibility(View.INVISIBLE);
        findViewById(R.id.error_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.rescan_icon).setVisibility(View.INVISIBLE);
        findViewById(R.id.rescan_button).setVisibility(View.INVISIBLE);

        meterSerialNumber = null;
        scanForMeters();
    }

    /**
     * Counts the Driver rows in the database instead of using the drivers list read in onCreate,
     * so drivers stored since then are counted.
     */
    public void goBackLoginClick(View view) {
        clickedSettings = false;

        if (sqliteUtil.getRowsCount("Driver") > 0) {
            findViewById(R.id.login).setVisibility(View.INVISIBLE);
            findViewById(R.id.drivers).setVisibility(View.VISIBLE);
            findViewById(R.id.logo_image).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.login).setVisibility(View.VISIBLE);
            findViewById(R.id.drivers).setVisibility(View.INVISIBLE);
            findViewById(R.id.logo_image).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.go_back_login_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.login_icons).setVisibility(View.VISIBLE);
        findViewById(R.id.trucks).setVisibility(View.INVISIBLE);
        findViewById(R.id.loading).setVisibility(View.INVISIBLE);
    }

    public void showAllTrucksClick(View view) {
        listAdapterHelper.showAllSerialNumbers();
    }

    public void showAllRoutesClick(View view) {
        listAdapterHelper.updateRoutesList(true);
    }

    /**
     * The flag is set after the request is made. It steers retry and error handling and blocks
     * meter-list broadcasts.
     */
    public void downloadRoutes() {

        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.error_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.login).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.login_status)).setText(getResources().getString(R.string.downloading_routes));
        dataRequester.downloadAllData(versionNumber, "", getResources().getString(R.string.api_routes_endpoint));
        downloadingRoutes = true;
    }

    /**
     * Retries whichever download is flagged, routes first. clickedRetry lets downloadDataError
     * show "Retry Failed" once if this attempt fails too.
     */
    public void retryDownload(View view) {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.logo_image).setVisibility(View.VISIBLE);
        findViewById(R.id.retry_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.route_skip_button).setVisibility(View.INVISIBLE);

        if (downloadingRoutes) {
            dataRequester.downloadAllData(versionNumber, "", getResources().getString(R.string.api_routes_endpoint));
            ((TextView)findViewById(R.id.login_status)).setText(getResources().getString(R.string.downloading_routes));
        } else if (downloadingTrucksBeforeScanning) {
            dataRequester.getAllTrucks();
            ((TextView)findViewById(R.id.login_status)).setText(getResources().getString(R.string.downloading_trucks));
        }

        clickedRetry = true;
    }

    /**
     * Goes on with the routes already stored. downloadDataError shows this button only when some
     * exist.
     */
    public void skipDownload(View view) {
        findViewById(R.id.retry_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.route_skip_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.error_text).setVisibility(View.INVISIBLE);

        listAdapterHelper.updateRoutesList(false);
    }

    public void dontSeeMyNameButtonClick(View view) {
        showDriverAndPasswordViews(true);
    }

    public void showDriverAndPasswordViews(boolean showGoBackButton) {
        findViewById(R.id.drivers).setVisibility(View.INVISIBLE);
        findViewById(R.id.login).setVisibility(View.VISIBLE);
        findViewById(R.id.login_icons).setVisibility(View.VISIBLE);
        findViewById(R.id.enter_password_label).setVisibility(View.INVISIBLE);
        findViewById(R.id.driver_name).setVisibility(View.VISIBLE);
        if (showGoBackButton)
            findViewById(R.id.go_back_login_button).setVisibility(View.VISIBLE);
        findViewById(R.id.logo_image).setVisibility(View.VISIBLE);
        findViewById(R.id.driver_name).requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(findViewById(R.id.driver_name), InputMethodManager.SHOW_IMPLICIT);
    }

    public void autoGeoRouteClick(View view) {
        listAdapterHelper.initProductsListView();
    }

    /**
     * Message.obtain boxes the boolean as the message's obj. Before the Bluetooth binder connects,
     * bluetoothService is null, and the exception is caught and printed, so the message is
     * dropped.
     */
    public void initSkipTruckSelect(boolean skipTesting) {
        try {
            Message msg = Message.obtain(null, IOHelper.INIT_SKIP_TRUCK_SELECT, skipTesting);
            bluetoothService.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until a license is downloaded or the screen was opened from MainActivity. It is
     * called from onCreate on logout and again when the Bluetooth service binds.
     */
    public void initDriverViews(boolean loggingOutFromMainActivity) {
        if (licenseHelper.licenseDownloaded() || openedFromMainActivity) {
            findViewById(R.id.license).setVisibility(View.INVISIBLE);

            if (drivers.size() > 0) {
                try {
                    // With skipDriverLogin set and no logout, logs in the first stored driver id
                    // with its refresh token and does not show the driver list.
                    if (truckState.getBoolean("skipDriverLogin") && !loggingOutFromMainActivity) {
                        List driver_ids = sqliteUtil.readSingleColumnFromSQLite("Driver", "_id");

                        if (driver_ids.size() > 0) {
                            dataRequester.setDriverID(driver_ids.get(0).toString());
                            listAdapterHelper.logInWithRefreshToken(driver_ids.get(0).toString());
                        }
                    } else {
                        findViewById(R.id.drivers).setVisibility(View.VISIBLE);
                        findViewById(R.id.logo_image).setVisibility(View.INVISIBLE);
                        listAdapterHelper.initDriverListView();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                // With no stored drivers the login form is shown without a go-back button, since
                // there is no list to return to.
                findViewById(R.id.login).setVisibility(View.VISIBLE);
                findViewById(R.id.go_back_login_button).setVisibility(View.INVISIBLE);
            }

            findViewById(R.id.login_icons).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any exception, such as a missing truckState key or an unbound Bluetooth helper, is caught
     * and printed, and the screen stays as it was.
     */
    public void scanForMeters() {
        try {
            if (meterSerialNumber == null) {
                currentMeterData = sqliteUtil.getDataFromSQLiteTable("Trucks", false);
                sqliteUtil.resetSQLiteTable("TempMeterData");
                scalesConnected = false;

                // With dontScanForTrucks set, the full truck list is shown at once and the scan
                // and rescan controls are hidden.
                if (truckState.getBoolean("dontScanForTrucks")) {
                    findViewById(R.id.show_all_trucks_button).setVisibility(View.INVISIBLE);
                    findViewById(R.id.rescan_icon).setVisibility(View.INVISIBLE);
                    listAdapterHelper.showAllSerialNumbers();
                } else {
                    // The skip request is true only when skipTruckSelectIfPaired is set and the
                    // scan did not start from settings.
                    initSkipTruckSelect(truckState.getBoolean("skipTruckSelectIfPaired") && !clickedSettings);
                    clickedShowAll = false;
                    ((TextView)findViewById(R.id.login_status)).setText(getResources().getString(R.string.scanning_for_trucks));
                    findViewById(R.id.trucks).setVisibility(View.VISIBLE);
                    findViewById(R.id.meter_list_label).setVisibility(View.INVISIBLE);
                    findViewById(R.id.rescan_button).setVisibility(View.INVISIBLE);
                    findViewById(R.id.rescan_icon).setVisibility(View.INVISIBLE);
                    findViewById(R.id.meters_list).setVisibility(View.INVISIBLE);

                    dataRequester.setDriverID(driverID);
                    bluetoothConnectionUtil.scanForTrucks(clickedShowAll);
                }
            } else {
                // A known meter skips scanning. scalesConnected is set and the route download
                // starts.
                dataRequester.setDriverID(driverID);
                scalesConnected = true;
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                findViewById(R.id.trucks).setVisibility(View.INVISIBLE);
                findViewById(R.id.error_text).setVisibility(View.INVISIBLE);

                downloadRoutes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a failed download based on the flags. When both are set, only the routes branch
     * runs.
     */
    public void downloadDataError() {
        try {
            if (downloadingRoutes) {
                boolean hasData = sqliteUtil.getRowsCount("Routes") > 0;

                // For example, with skipRetryDownload true and at least one stored route, the
                // stored list opens with a toast and no error screen. With no stored routes the
                // error screen shows regardless of the setting.
                if (truckState.getBoolean("skipRetryDownload") && hasData) {
                    listAdapterHelper.updateRoutesList(false);
                    Toast.makeText(this, "Route Download Failed", Toast.LENGTH_SHORT).show();
                } else {
                    setErrorMessage("ERROR #106: Could not download Route changes");

                    findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.retry_button).setVisibility(View.VISIBLE);
                    findViewById(R.id.logo_image).setVisibility(View.VISIBLE);
                    findViewById(R.id.loading).setVisibility(View.INVISIBLE);

                    // Skip is offered only when stored routes exist to fall back on.
                    if (hasData)
                        findViewById(R.id.route_skip_button).setVisibility(View.VISIBLE);

                    if (clickedRetry) {
                        Toast.makeText(this, "Retry Failed", Toast.LENGTH_SHORT).show();
                        clickedRetry = false;
                    }
                }
            } else if (downloadingTrucksBeforeScanning) {
                boolean hasData = sqliteUtil.getRowsCount("Trucks") > 0;

                // A failed truck download with trucks already stored carries on to scanning with
                // the stored list.
                if (hasData) {
                    scanForMeters();
                } else {
                    setErrorMessage("ERROR #110: Could not download Trucks");

                    findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.retry_button).setVisibility(View.VISIBLE);
                    findViewById(R.id.logo_image).setVisibility(View.VISIBLE);
                    findViewById(R.id.loading).setVisibility(View.INVISIBLE);
                    findViewById(R.id.login).setVisibility(View.INVISIBLE);
                    findViewById(R.id.go_back_login_button).setVisibility(View.INVISIBLE);
                    Toast.makeText(this, "Trucks Download Failed", Toast.LENGTH_SHORT).show();

                    if (clickedRetry) {
                        Toast.makeText(this, "Retry Failed", Toast.LENGTH_SHORT).show();
                        clickedRetry = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches MainActivity with the chosen driver, route, meter and sensor values. Its result
     * comes back to onActivityResult.
     */
    public void startMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString(getString(R.string.driver_id), driverID);

        // A product-based route with no name is labelled from the product. For example,
        // productName "Sand" gives "Sand Geo-Route".
        if (routeName == null && productName != null)
            routeName = productName + " Geo-Route";

        bundle.putString(getString(R.string.route_name), routeName);
        bundle.putString(getString(R.string.serial_number), meterSerialNumber);
        bundle.putBoolean(getString(R.string.scales_connected), scalesConnected);
        bundle.putString(getString(R.string.product_id), productID);
        bundle.putBoolean(getString(R.string.arm_angle_sensor), angleSensor);
        intent.putExtras(bundle);

        startActivityForResult(intent, MainActivity.MAIN_INTENT_CODE);
        overridePendingTransition(R.layout.fade_in, R.layout.fade_out);
    }

    /**
     * Tells both services that scales are being calibrated before the settings screen opens.
     * onActivityResult sends "false" when it returns OK.
     */
    public void startSecurityActivity() {
        sendMessageToServices(IOHelper.SET_CALIBRATING_SCALES, "true");

        Intent intent = new Intent(this, SecurityActivity.class);
        Bundle bundle = getSettingsExtras();
        bundle.putString("security-case", "1032");
        bundle.putBoolean(getString(R.string.scales_connected), scalesConnected);
        bundle.putString(getString(R.string.meter_serial_number), meterSerialNumber);
        bundle.putBoolean(getString(R.string.arm_angle_sensor), angleSensor);
        bundle.putBoolean(getString(R.string.pin_system), pinSystem);
        intent.putExtras(bundle);

        startActivityForResult(intent, MainActivity.MENU_INTENT_CODE);
    }

    /**
     * Copies every truckState key into the bundle as a string. For example, GPSInterval 30 becomes
     * "30". SecurityOn is always passed as "true" whatever is stored. An exception stops the copy,
     * and the keys copied so far are kept.
     */
    private Bundle getSettingsExtras() {
        Bundle bundle = new Bundle();

        try{
            Iterator <String>iter = truckState.keys();

            while(iter.hasNext()){
                String key = iter.next();

                if(key.equals("SecurityOn")) {
                    bundle.putString("SecurityOn", "true");
                } else {
                    Object value = truckState.get(key);
                    bundle.putString(key, value.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bundle;
    }

    public void setErrorMessage(String errorMessage) {
        TextView errorView = (TextView) findViewById(R.id.error_text);
        errorView.setText(errorMessage);
    }

    /**
     * Background, text colour and enabled state are changed together, so a button's look always
     * matches whether it accepts clicks.
     */
    private void setButtonEnabled(Button button) {
        button.setBackgroundResource(R.drawable.button_enabled_positive);
        button.setTextColor(Color.WHITE);
        button.setEnabled(true);
    }

    private void setButtonDisabled(Button button) {
        button.setBackgroundResource(R.drawable.button_not_enabled);
        button.setTextColor(getResources().getColor(R.color.darkerGray));
        button.setEnabled(false);
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * If phone state is already granted, moves straight on to storage, so the chain continues
     * without a prompt.
     */
    @TargetApi(23)
    private void askForPhonePermissions() {
        //Android 6.0 request permissions
        int res = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

        if (res != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_MANAGE_PHONE_CALLS); //request permission for PHONE STATE
        } else {
            askForStoragePermissions();
        }
    }

    /**
     * Next to last in the chain. An existing grant moves straight on to the camera request.
     */
    @TargetApi(23)
    private void askForStoragePermissions() {
        int res = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (res != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE); //request permission for STORAGE
        } else {
            askForCameraPermissions();
        }
    }

    /**
     * Last in the chain. Its result has no further step.
     */
    @TargetApi(23)
    private void askForCameraPermissions() {

        int res = checkSelfPermission(Manifest.permission.CAMERA);

        if (res != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA); // request permission for CAMERA
        }
    }

    /**
     * Runs before super.onCreate so the style applies before the layout is inflated. An empty Rush
     * column makes get(0) throw, and the exception is caught, leaving rushApp false and the
     * default theme.
     */
    public void checkForCustomTheme() {
        Resources.Theme theme = super.getTheme();

        try {
            rushApp = sqliteUtil.readSingleColumnFromSQLite("LicenseData", "Rush").get(0).equals("true");

            if (rushApp)
                theme.applyStyle(R.style.RushAppThemeNoActionBar, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, since it looks up logo_image. It depends on rushApp from
     * checkForCustomTheme.
     */
    public void setCustomThemeImages() {
        if (rushApp) {
            ((ImageView) findViewById(R.id.logo_image)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.rush_banner_login));
        }
    }

    /**
     * Checks the current meter against the Meter value of every stored truck row. An empty Trucks
     * table therefore counts as not licensed, clears the serial number and returns to the login
     * form with an alert.
     */
    public void checkSerialNumberLicensed() {
        try {
            serialNumberNotLicensed = true;
            JSONArray meters_licensed_data = sqliteUtil.getDataFromSQLiteTable("Trucks", false);

            for (int j = 0; j < meters_licensed_data.length(); j++) {
                JSONObject licensed_obj = (JSONObject) meters_licensed_data.get(j);
                String licensed_serial_number = licensed_obj.get("Meter").toString();

                if (licensed_serial_number.equals(meterSerialNumber)) {
                    serialNumberNotLicensed = false;
                }

            }

            if (serialNumberNotLicensed) {
                meterSerialNumber = null;
                dialogUtil.showAlert("Scales Not Licensed", "OK", getResources().getDimension(R.dimen.alert_title_font_size), null, false);
                findViewById(R.id.login).setVisibility(View.VISIBLE);
                findViewById(R.id.drivers).setVisibility(View.INVISIBLE);
                findViewById(R.id.go_back_login_button).setVisibility(View.INVISIBLE);
                findViewById(R.id.login_icons).setVisibility(View.VISIBLE);
                findViewById(R.id.logo_image).setVisibility(View.INVISIBLE);
                findViewById(R.id.loading).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty map leaves all three values unchanged. Otherwise the byte at
     * SettingsActivity.CONFIG_BITS_ADDRESS is read as a signed int.
     */
    public void checkForSystemType(Map meterData) {
        if (meterData.size() > 0) {
            int configByte = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS, meterData);
            // For example, -128 sets angleSensor and clears pinSystem, since -128 % 2 is 0. For
            // -127, % 2 gives -1, which is not 0, so pinSystem is set as for any odd value.
            angleSensor = configByte == -128;
            pinSystem = configByte % 2 != 0;
            scalesConnected = true;
        }
    }

    /**
     * Keeps at most one pending launch. A second call within 3 seconds cancels the first runnable
     * and restarts the delay.
     */
    public void scheduleStartSecurityActivity() {
        // The no-argument Handler uses the looper of the calling thread, here the main thread.
        if (startSecurityHandler == null) {
            startSecurityHandler = new Handler();
        } else {
            startSecurityHandler.removeCallbacks(startSecurityRunnable);
        }

        startSecurityRunnable = () -> {
            try {
                startSecurityActivity();
            }catch (Exception e) {
                e.printStackTrace();
            }
        };

        startSecurityHandler.postDelayed(startSecurityRunnable, 3000);
    }

    /**
     * Sends to each service only when its messenger is set. Each util is created in the same
     * callback that sets its messenger, so the util exists whenever its service is bound.
     */
    public void sendMessageToServices(int messageID, String message) {
        if (usbService != null)
            usbConnectionUtil.sendMessageToUSBService(messageID, message);
        if (bluetoothService != null)
            bluetoothConnectionUtil.sendMessageToBTService(messageID, message);
    }
}
