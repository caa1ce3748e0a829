/*
 * Turns raw meter readings into load, missed-load and pickup records for a truck, posts them to a
 * server, and periodically posts GPS positions. initContext must run first: it loads truck state
 * and the API base URL from SQLite, creates the Volley queue, starts the location listeners and
 * starts the GPS loop. Callers then pass meter byte maps to checkForPinSystem, updateCurrentUnits
 * and updateLoadState. updateLoadState compares each reading with the stored previous one and
 * sends records on certain load-state transitions. Posts that fail are written to the SQLite
 * "Record" table, unless the server's error body reports a primary key violation.
 */
package com.cyrorix.tablet.front_loader.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.interfaces.VolleyCallback;
import com.cyrorix.tablet.front_loader.utils.SQLiteUtil;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesRecordsHelper {

    /**
     * Runs each command by posting it to a Handler on the main looper, so the fused location
     * success callback writes the coordinates on the main thread.
     */
    public class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
    private USBService usbService;
    private SQLiteUtil sqliteUtil;
    private RequestQueue queue;
    private FusedLocationProviderClient fusedLocationClient;
    private double currentLatitude, currentLongitude;
    public JSONObject truckState;
    private Runnable gpsRecordsRunnable;
    private String driverId, routeId, meterSerialNumber, selectedAccountNumber, productId, scaleApiUrl;
    private BluetoothService blueToothService;
    private Context context;
    /**
     * Integer.MIN_VALUE means no reading has been stored yet, so the first valid reading always
     * differs from these values and passes the change check in updateLoadState.
     */
    private int currentLoadState = Integer.MIN_VALUE, currentArmState = Integer.MIN_VALUE,
            currentGrossWeight = Integer.MIN_VALUE, currentNetWeight = Integer.MIN_VALUE, currentRFIDCount = Integer.MIN_VALUE;
    /**
     * Units stay "LB" until updateCurrentUnits has seen meter data; the adjusted weights depend on
     * this value.
     */
    private String currentRFIDTag = "", currentUnits = "LB", currentSargasRFIDTag = "";
    private Handler gpsRecordsHandler;
    /**
     * recordRFID is set while in tag state 5 and is cleared after the transition out of dump state
     * 6. cycleError is set on state 7 and cleared on state 0, and while set it stops load and
     * pickup records from being sent.
     */
    private boolean activityPaused, armAngleSensor, cycleError, newSargasRFIDTag, recordRFID,
            pinSystem;
    private boolean connectedToSargas;

    /**
     * Order matters: sqliteUtil must exist before the truck state and URL are read, and truckState
     * must be loaded before scheduleGPSRecords parses its GPSInterval; otherwise that parse
     * throws, the exception is caught, and no GPS loop is started.
     */
    void initContext(Context context) {
        this.context = context;
        sqliteUtil = new SQLiteUtil(null, -1, context);
        initTruckState();
        setScaleApiUrl();
        queue = Volley.newRequestQueue(context);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        listenForSpeed();
        listenForLastKnownLocation();
        scheduleGPSRecords();
    }
    void initBluetoothService(BluetoothService blueToothService) {
        this.blueToothService = blueToothService;
    }
    void initUSBService(USBService usbService) {
        this.usbService = usbService;
    }

    public void initTruckState() {
        // Only the first row is used; with an empty table truckState stays null, and every later
        // read of TruckNet or GPSInterval throws inside its own try block.
        JSONArray truckStateArr = sqliteUtil.getDataFromSQLiteTable("TruckState", false);
        if (truckStateArr.length() > 0) {
            try {
                truckState = (JSONObject) truckStateArr.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /*
    Checks config bits for existence of pin system.
     */
    void checkForPinSystem(Map<Integer, Byte> meterData) {
        if (meterData.size() > 0) {
            // The low bit of the config byte marks a pin system: a byte of 5 is odd and gives
            // true, 4 gives false; an empty map keeps the previous value.
            int configBits = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS, meterData);
            pinSystem = (configBits % 2 != 0);
        }
    }
    private void setScaleApiUrl() {
        List licenseData = sqliteUtil.readSingleColumnFromSQLite("LicenseData", "ScaleApiUrl");
        if (licenseData.size() > 0) {
            scaleApiUrl = licenseData.get(0).toString();
        }
    }

    void updateCurrentUnits(Map<Integer, Byte> meterData) {
        String[] unitsArr = context.getResources().getStringArray(R.array.units);
        // The same config byte is mapped by SettingsActivity.getUnitsIndex to an index into the
        // units array; an index out of range leaves newUnits empty, and that empty string then
        // becomes the current units.
        int unitsIndex = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS, meterData);
        unitsIndex = SettingsActivity.getUnitsIndex(unitsIndex);
        String newUnits = "";
        if (unitsIndex >= 0 && unitsIndex < unitsArr.length) {
            newUnits = unitsArr[unitsIndex];
        }
        if (!newUnits.equals(currentUnits)) {
            currentUnits = newUnits;
        }
    }

    void setNewSargasRFIDTag(String newTag) {
        // Only a changed tag raises the flag, so the same tag reported again does nothing until a
        // load or pickup record clears currentSargasRFIDTag back to "".
        if (!newTag.equals(currentSargasRFIDTag)) {
            currentSargasRFIDTag = newTag;
            newSargasRFIDTag = true;
        }
    }
    void setConnectedToSargas() {
        // Nothing in this class clears this flag; once it is set, getCurrentRFIDTag always returns
        // the Sargas tag.
        connectedToSargas = true;
    }
    void setActivitySettings(String settingsStr) {
        try {
            // Assignments stop at the first missing key, because getString throws; fields after it
            // keep their old values. Flags are true only for the text "true", ignoring case.
            JSONObject settings = new JSONObject(settingsStr);
            meterSerialNumber = settings.getString(context.getResources().getString(R.string.service_meter_serial_number));
            routeId = settings.getString(context.getResources().getString(R.string.service_route_id));
            productId = settings.getString(context.getResources().getString(R.string.service_product_id));
            driverId = settings.getString(context.getResources().getString(R.string.service_driver_id));
            selectedAccountNumber = settings.getString(context.getResources().getString(R.string.service_account_number));
            activityPaused = Boolean.parseBoolean(settings.getString(context.getResources().getString(R.string.service_activity_paused)));
            armAngleSensor = Boolean.parseBoolean(settings.getString(context.getResources().getString(R.string.arm_angle_sensor)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getCurrentRFIDTag() {
        if (connectedToSargas) {
            return currentSargasRFIDTag;
        }
        // Drops the first 14 characters, the name prefix that updateLoadState compares with
        // cyrorix_rfid_name. A tag shorter than 14 throws, and every caller catches this inside
        // its own try block.
        return currentRFIDTag.substring(14);
    }
    /**
     * Derives the weights, load and arm state, and the RFID count and tag from one meter snapshot.
     * Transitions are judged against the stored previous state, and the new values are stored only
     * after that.
     */
    void updateLoadState(Map<Integer, Byte> meterData) {
        String rfidTag = "";
        int rfidCount = Integer.MIN_VALUE;

        // Container set point from the three bytes at address 3; leaving the dump state needs a
        // gross weight at least this high.
        int containerSetPoint = IOHelper.threeBytesToInt(3, meterData);
        int loadStateByte = IOHelper.getMeterDataByteIntValue(IOHelper.LOAD_STATE_ADDRESS, meterData);
        int armStateByte = IOHelper.getMeterDataByteIntValue(IOHelper.ARM_STATE_ADDRESS, meterData);
        // Weights are adjusted for currentUnits, so updateCurrentUnits should run on the same
        // snapshot first.
        int netWeight = MainActivity.getAdjustedWeight(IOHelper.threeBytesToInt(IOHelper.NET_WEIGHT_ADDRESS, meterData), meterData, currentUnits);
        int grossWeight = MainActivity.getAdjustedWeight(IOHelper.threeBytesToInt(IOHelper.GROSS_WEIGHT_ADDRESS, meterData), meterData, currentUnits);

        if (!pinSystem) {
            rfidTag = getRFIDTag(meterData);
            // getRFIDTag always puts a space after the count, so this branch runs. Only the text
            // up to the next space is kept as the tag; if the tag text starts with a space, the
            // tag becomes "".
            if (rfidTag.contains(" ")) {
                rfidCount = Integer.parseInt(rfidTag.split(" ")[0]);
                rfidTag = rfidTag.split(" ")[1];
            }
        }
        // Only run when the load state is not Integer.MIN_VALUE and one of the values has changed
        if (loadStateByte != Integer.MIN_VALUE && (currentArmState != armStateByte || currentLoadState !=  loadStateByte ||
                currentGrossWeight != grossWeight || currentNetWeight != netWeight)) {

            try {
                // Example: the set point is 500 and the state goes from 6 to 2 with a gross weight
                // of 620. Since 620 >= 500, a load record is sent. With an arm angle sensor,
                // moving from 6 to 0 sends a pickup confirmation whatever the weight.
                if (currentLoadState == 6 && loadStateByte != 6) { // Check if new state is leaving dump state
                    // Check to see if state just left dump state and meets conditions to send load record
                    if (grossWeight >= containerSetPoint || (armAngleSensor && loadStateByte == 0)) {
                        if (!cycleError) {
                            if (armAngleSensor) {
                                sendPickupConfirmationRecord(recordRFID);
                            }
                            else {
                                sendLoadRecord(recordRFID, meterData);
                            }
                        }
                        // Cleared even when cycleError stopped the send, so a tag from an errored
                        // cycle is not applied to the next load.
                        recordRFID = false;
                    }
                } else if (currentLoadState == 5 && loadStateByte== 7) { // Check if new state is a container missing
                    // A missed-load record goes out only when at least one of the four sample
                    // values reads zero.
                    int sampDnRaw = IOHelper.threeBytesToInt(275, meterData);
                    int sampDnC1 = IOHelper.threeBytesToInt(281, meterData);
                    int sampDnC2 = IOHelper.threeBytesToInt(287, meterData);
                    int sampDnC3 = IOHelper.threeBytesToInt(SettingsActivity.SAMP_DN_C3_ADDRESS, meterData);
                    if (sampDnRaw == 0 || sampDnC1 == 0 || sampDnC2 == 0 || sampDnC3 == 0) {
                        sendMissedLoadRecord(recordRFID, meterData);
                    }
                }
                // currentLoadState still holds the previous state here, so these branches act on
                // the state being left, not on the new one. USB is used when present, Bluetooth
                // otherwise.
                if (currentLoadState == 1) { // Start out of cyrorix tag state
                    if (usbService == null) {
                        blueToothService.rfidUtil.startReadingTags();
                    } else {
                        usbService.rfidUtil.startReadingTags();
                    }
                } else if ((currentLoadState == 5)) { // New incoming tag state
                    // A tag counts as new only when the count changed and its first 14 characters
                    // match the configured Cyrorix name; the pin system never reads tags here, so
                    // it falls through to the Sargas check.
                    if (!pinSystem && rfidCount != currentRFIDCount) { // New Cyrorix RFID condition
                        // The tag just read is checked; one shorter than 14 characters is not a
                        // Cyrorix tag.
                        String name = rfidTag.length() >= 14 ? rfidTag.substring(0, 14) : "";
                        // Count and tag here come from this snapshot and are not yet stored, so
                        // the comparison is against the previous count.
                        if (name.equals(context.getResources().getString(R.string.cyrorix_rfid_name))) {
                            recordRFID = true;
                        }
                    }
                    // New Sargas RFID condition
                    else if (newSargasRFIDTag) {
                        recordRFID = true;
                    }
                }
                // Stored after the transition checks, so the next call compares against this
                // reading.
                currentArmState = armStateByte;
                currentLoadState = loadStateByte;
                currentGrossWeight = grossWeight;
                currentNetWeight = netWeight;
                currentRFIDCount = rfidCount;
                currentRFIDTag = rfidTag;
                // Decided from the new state: entering 0 clears a previous error and entering 7
                // sets one.
                if (currentLoadState == 0) {
                    cycleError = false;
                } else if (currentLoadState == 7) {
                    cycleError = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void sendLoadRecord(boolean isRFID, Map<Integer, Byte> meterData) {
        try {
            JSONArray params = getLoadRecordParams(isRFID, meterData);
            // The post is asynchronous; the Sargas tag below is cleared as soon as the request is
            // queued, not when it succeeds.
            sendNewRecord(params, "Load", context.getResources().getString(R.string.loads_api_endpoint));
            if (isRFID) {
                newSargasRFIDTag = false;
                currentSargasRFIDTag = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void sendMissedLoadRecord(boolean isRFID, Map<Integer, Byte> meterData) {
        JSONArray params = getMissingLoadParams(isRFID, meterData);
        // Unlike load and pickup records, this leaves the Sargas tag and its flag untouched.
        sendNewRecord(params, "Missed Load", context.getResources().getString(R.string.missed_loads_api_endpoint));
    }
    private void sendPickupConfirmationRecord(boolean isRFID) {
        JSONArray params = getConfirmPickupParams(isRFID);
        sendNewRecord(params, "Confirm Pickup", context.getResources().getString(R.string.confirm_pickup_endpoint));
        if (isRFID) {
            newSargasRFIDTag = false;
            currentSargasRFIDTag = "";
        }
    }
    private void sendNewRecord(JSONArray params, final String recordType, final String endpoint) {
        try {
            final String tempRecordsString = " Record";
            String recordString;
            // Pluralises the message text: one element gives "Load Record Sent", two or more give
            // "Load Records Sent".
            if (params.length() > 1) {
                recordString = tempRecordsString + "s";
            } else {
                recordString = tempRecordsString;
            }
            /*
            Driver id captured at send time for the request's authorization header.
             */
            final String finalDriverId= driverId;
            postRecordsToServer(params, finalDriverId, endpoint, new VolleyCallback() {
                @Override
                public void onVolleySuccess(JSONArray result) {
                    // GPS posts give no toast on success or on failure, because they repeat every
                    // interval.
                    if (!endpoint.equals(context.getResources().getString(R.string.gps_api_endpoint))) {
                        Toast.makeText(context, recordType + recordString + " Sent", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    try {
                        if (error.networkResponse != null) {
                            String responseContent = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            // An error body that mentions a primary key violation is treated as a
                            // duplicate of a record the server already has, so it is not kept for
                            // a retry.
                            if (!responseContent.contains("Violation of PRIMARY KEY constraint")) {
                                saveRecordToSQLite(params, recordType, recordString, endpoint);
                            }
                        } else {
                            // No network response, as with a timeout or no connection, so the
                            // record is always stored locally.
                            saveRecordToSQLite(params, recordType, recordString, endpoint);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void postRecordsToServer(JSONArray params, final String driverID, String endpoint, final VolleyCallback callback) {
        // The URL is built from the licensed base URL, the api_url resource and the endpoint, in
        // that order.
        String url = scaleApiUrl + context.getResources().getString(R.string.api_url) + endpoint;
        JsonArrayRequest postRequest = new JsonArrayRequest(Request.Method.POST, url, params, callback::onVolleySuccess, callback::onVolleyError) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<String, String>();
                // The token is looked up when Volley builds the headers, using the driver id
                // captured when the record was sent.
                params.put("Authorization", "bearer " + sqliteUtil.getAccessToken(driverID));
                return params;
            }
        };
        queue.add(postRequest);
    }
    private JSONObject getBasicParams(int secondsModifier) {
        JSONObject param = new JSONObject();
        Calendar calendar = Calendar.getInstance();
        // Local time without a zone or offset, moved by secondsModifier seconds; every caller
        // passes 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        calendar.add(Calendar.SECOND, secondsModifier);
        String dateTime = sdf.format(calendar.getTime());
        String defaultRouteId = "0";
        // An empty route id is replaced in the field itself, so later records and the GPS check
        // see "0".
        if (routeId.equals("")) {
            routeId = defaultRouteId;
        }
        try {
            param.put("DateTime", dateTime);
            param.put("Latitude", currentLatitude);
            param.put("Longitude", currentLongitude);
            param.put("MeterSerialNumber", meterSerialNumber);
            param.put("RouteId", routeId);
            param.put("ProductId", productId);
            // In getLoadRecordParams this runs after TruckNet has been increased, so a load record
            // carries the new total.
            param.put("NetVehicleWeight", truckState.getString("TruckNet"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }
    private JSONArray getMissingLoadParams(boolean isRFID, Map<Integer, Byte> meterData) {
        JSONArray params = new JSONArray();
        JSONObject param = getBasicParams(0);
        try {
            // Grab Gross Weight value according to whether pin or hydraulic system
            int address;
            // Pin systems use the shared gross weight address; hydraulic systems read address 209.
            if (pinSystem) {
                address = IOHelper.GROSS_WEIGHT_ADDRESS;
            } else {
                address = 209;
            }
            param.put("GrossWeight", IOHelper.threeBytesToInt(address, meterData));
            // selectedAccountNumber must be numeric or parsing throws and the record goes out
            // without CyrorixAccount; with RFID the account looked up for the tag replaces it.
            int accountNumber = Integer.parseInt(selectedAccountNumber);
            if (isRFID) {
                String rfidTag = getCurrentRFIDTag();
                accountNumber = sqliteUtil.getAccountNumberForRFID(rfidTag);
                param.put("RFIDTag", rfidTag);
            }
            param.put("CyrorixAccount", accountNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put(param);
        return params;
    }
    private JSONArray getLoadRecordParams(boolean isRFID, Map<Integer, Byte> meterData) {
        JSONArray params = new JSONArray();
        // Replaced by getBasicParams below. If reading TruckNet throws first, this empty object is
        // the record that gets sent.
        JSONObject param = new JSONObject();
        try {
            // Grab Net Weight and Container Weight according to whether pin or hydraulic system
            int netAddress, containerAddress;
            if (pinSystem) {
                netAddress = IOHelper.NET_WEIGHT_ADDRESS;
                containerAddress = 243;
            } else {
                netAddress = 215;
                containerAddress = 212;
            }
            int container = MainActivity.getAdjustedWeight(IOHelper.threeBytesToInt(containerAddress, meterData), meterData, currentUnits);
            int net = MainActivity.getAdjustedWeight(IOHelper.threeBytesToInt(netAddress, meterData), meterData, currentUnits);
            // Update Truck Net value
            int newNet = Integer.parseInt(truckState.getString("TruckNet"));
            if (net > 0) {
                newNet += net;
            }
            truckState.put("TruckNet", newNet);
            param = getBasicParams(0);
            int accountNumber = Integer.parseInt(selectedAccountNumber);
            if (isRFID) {
                String rfidTag = getCurrentRFIDTag();
                accountNumber = sqliteUtil.getAccountNumberForRFID(rfidTag);
                param.put("RFIDTag", rfidTag);
            }
            param.put("CyrorixAccount", accountNumber);
            param.put("LoadWeight", net);
            param.put("ContainerWeight", container);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put(param);
        return params;
    }
    private JSONArray getConfirmPickupParams (boolean isRFID) {
        JSONArray params = new JSONArray();
        JSONObject param = getBasicParams(0);
        try {
            int accountNumber = Integer.parseInt(selectedAccountNumber);
            if (isRFID) {
                String rfidTag = getCurrentRFIDTag();
                accountNumber = sqliteUtil.getAccountNumberForRFID(rfidTag);
                param.put("RFIDTag", rfidTag);
            }
            param.put("CyrorixAccount", accountNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put(param);
        return params;
    }

    private String getRFIDTag(Map<Integer, Byte> meterData) {
        StringBuilder rfidTag = new StringBuilder();
        int RFID_TAG_ADDRESS = 48;
        // Reads 26 bytes from address 48: byte 0 is written as a decimal count, byte 1 becomes a
        // space, and bytes 2 to 25 become 24 characters. A first byte of 2 gives "2 " followed by
        // the 24 characters.
        for (int i = 0; i < 26; i++) {
            int characterIntValue = IOHelper.oneByteToInt(RFID_TAG_ADDRESS + i, meterData);
            if (i == 0) {
                rfidTag.append(characterIntValue);
            } else if (i == 1) {
                rfidTag.append(" ");
            } else {
                char character = (char) characterIntValue;
                rfidTag.append(character);
            }
        }
        return rfidTag.toString();
    }

    private void saveRecordToSQLite(JSONArray params, String recordType, String recordString, String endpoint) {
        try {
            // Failure toasts are skipped for GPS records, as success toasts are.
            if (!endpoint.equals(context.getResources().getString(R.string.gps_api_endpoint))) {
                Toast.makeText(context, "Could not send " + recordType + recordString, Toast.LENGTH_LONG).show();
            }
            // Each stored row records the current driverId and the endpoint, so the row alone
            // identifies where it was meant to go.
            for (int i = 0; i < params.length(); i++) {
                ((JSONObject) params.get(i)).put("DriverID", driverId);
                ((JSONObject) params.get(i)).put("ApiEndpoint", endpoint);
            }
            sqliteUtil.writeDataToSQLite(params, "Record", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    Method below listens for GPS location updates and stores the current latitude and longitude.
     */
    private void listenForSpeed() {
        // Records only latitude and longitude; if neither location permission is granted it
        // returns without registering, and the coordinates then come only from the last known fix.
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                try {
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
        };
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A minimum time and distance of 0 ask for every GPS update.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }
    /*
    Method below listens for last known location to fetch an initial geopoint.
     */
    private void listenForLastKnownLocation() {
        Executor executor = new MainThreadExecutor();
        fusedLocationClient.getLastLocation().addOnSuccessListener(executor, location -> {
            // getLastLocation yields null when no fix is cached; the coordinates then stay 0.0,
            // and validLatLon rejects them.
            if (location != null) {
                currentLatitude = location.getLatitude();
                currentLongitude = location.getLongitude();
            }
        });
    }
    /**
     * Posts a runnable that sends one GPS record and then reschedules itself, GPSInterval seconds
     * apart. GPSInterval "30" gives a delay of 30000 ms.
     */
    private void scheduleGPSRecords() {
        if (gpsRecordsHandler == null) {
            // new Handler() binds to the calling thread's looper; later calls reuse it and remove
            // the pending runnable so only one chain runs.
            gpsRecordsHandler = new Handler();
        } else {
            gpsRecordsHandler.removeCallbacks(gpsRecordsRunnable);
        }
        gpsRecordsRunnable = () -> {
            // Sends only when a route id exists and activityPaused is true.
            if (routeId != null && activityPaused) {
                JSONArray gpsRecord = new JSONArray();
                gpsRecord.put(getBasicParams(0));
                if (validLatLon(gpsRecord)) {
                    sendNewRecord(gpsRecord, "", context.getResources().getString(R.string.gps_api_endpoint));
                }
            }
            // Rescheduled whether or not a record was sent, so the loop keeps running until
            // removeCallbacks or a failed interval parse stops it.
            scheduleGPSRecords();
        };
        try {
            gpsRecordsHandler.postDelayed(gpsRecordsRunnable, Integer.parseInt(truckState.getString("GPSInterval")) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private boolean validLatLon(JSONArray gpsRecord) {
        boolean validLatLon = false;
        try {
            String latitude = ((JSONObject) gpsRecord.get(0)).get("Latitude").toString();
            String longitude = ((JSONObject) gpsRecord.get(0)).get("Longitude").toString();
            // Compares the JSON string forms: a double of 0 prints as "0.0", so either coordinate
            // still at its default rejects the record.
            if (!latitude.equals("0.0") && !longitude.equals("0.0") && !longitude.equals("") && !latitude.equals("")) {
                validLatLon = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return validLatLon;
    }
    public void removeCallbacks() {
        // Removing the pending runnable ends the loop, because each run schedules the next one.
        if (gpsRecordsHandler != null) {
            gpsRecordsHandler.removeCallbacks(gpsRecordsRunnable);
        }
    }
}
