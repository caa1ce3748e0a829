/*
 * Builds JSON record payloads from the MainActivity's current state (clock, position, meter,
 * route, product, truck net weight) and posts them to server endpoints through dataSender, one
 * public send method per record kind. Each send method builds a JSONArray of record objects and
 * hands it to sendNewRecord, which either posts it or writes it to SQLite. A record is written to
 * SQLite when the post fails or when a picture record is held back on mobile data; before writing,
 * each record is tagged with the driver ID and endpoint. A successful reply may carry a version
 * number that starts a full data download. A self-rescheduling Handler posts GPS records at the
 * truckState interval until removeCallbacks is called.
 */
package com.cyrorix.tablet.front_loader.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.interfaces.VolleyCallback;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRecordsHelper {

    private MainActivity mainActivity;
    private Handler gpsRecordsHandler;
    private Runnable gpsRecordsRunnable;

    /**
     * Shared single instance; it keeps the MainActivity passed on the first getInstance call.
     */
    private static NewRecordsHelper instance = null;

    private NewRecordsHelper(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Only the first call's mainActivity is stored; arguments on later calls are ignored and the
     * existing instance is returned.
     */
    public static NewRecordsHelper getInstance(MainActivity mainActivity) {
        if (instance == null) {
            instance = new NewRecordsHelper(mainActivity);
            return instance;
        }
        return instance;
    }

    /**
     * Posts params, a JSONArray of record objects, to endpoint. The first element alone decides
     * whether the batch is held back and whether the loading dialog shows. recordType is used only
     * in toast text.
     */
    public void sendNewRecord(final JSONArray params, final String recordType, final String endpoint) {
        try {
            // The suffix starts with a space so it can be appended directly; e.g. three "Confirm
            // Pickup" records toast "Confirm Pickup Records Sent", one record gives "Confirm
            // Pickup Record Sent".
            String tempRecordsString = " Record";
            if (params.length() > 1) {
                tempRecordsString += "s";
            }
            // Copied into a final local so the anonymous callback can read it.
            final String recordString = tempRecordsString;
            // Picture records are held back while only on mobile data if the truck is set to send pictures over wifi only
            if (!(isConnectedMobile() && !isConnectedWifi() && ((JSONObject) params.get(0)).has("Album")
                    && mainActivity.truckState.getBoolean("onlySendPicturesOverWifi"))) {
                // Only records carrying an "Album" key show the loading dialog, which is dismissed
                // later on the events endpoint paths.
                if (((JSONObject) params.get(0)).has("Album")) {
                    mainActivity.dialogUtil.showLoadingDialog("Sending Event Record");
                }
                mainActivity.dataSender.postRecordsToServer(params, mainActivity.driverID, endpoint, new VolleyCallback() {
                    public void onVolleySuccess(JSONArray result) {
                        // GPS records are silent on success; messages toast the type alone
                        // ("Message Sent") while other endpoints add the record suffix.
                        if (!endpoint.equals(mainActivity.getResources().getString(R.string.gps_api_endpoint))) {
                            if (endpoint.equals(mainActivity.getResources().getString(R.string.api_messages_endpoint))) {
                                Toast.makeText(mainActivity, recordType + " Sent", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mainActivity, recordType + recordString + " Sent", Toast.LENGTH_LONG).show();
                            }
                            // Dismissed only for the events endpoint and only if still showing.
                            if (endpoint.equals(mainActivity.getResources().getString(R.string.events_api_endpoint)) && mainActivity.dialogUtil.loadingDialogVisible()) {
                                mainActivity.dialogUtil.dismissLoadingDialog();
                            }
                        }
                        try {
                            if (result.length() > 0) {
                                // The first reply element's VersionNumber is compared with the
                                // local one; e.g. server 12 against local 10 triggers
                                // downloadAllData for the routes endpoint, while 10 against 10
                                // does nothing. A reply without that key throws here and is only
                                // printed.
                                int tabletVersionNumber = Integer.parseInt(((JSONObject) result.get(0)).get("VersionNumber").toString());
                                if (tabletVersionNumber > Integer.parseInt(mainActivity.versionNumber)) {
                                    mainActivity.dataRequester.downloadAllData(mainActivity.versionNumber, "", mainActivity.getResources().getString(R.string.api_routes_endpoint));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    public void onVolleyError(VolleyError error) {
                        try {
                            // No networkResponse means the request got no HTTP reply at all, so
                            // the batch is kept locally.
                            if (error.networkResponse != null) {
                                String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                                // A primary key violation means the server already has this record
                                if (!body.contains("Violation of PRIMARY KEY constraint")) {
                                    saveRecordToSQLite(params, recordType, recordString, endpoint);
                                } else if (endpoint.equals(mainActivity.getResources().getString(R.string.events_api_endpoint)) && mainActivity.dialogUtil.loadingDialogVisible()) {
                                    mainActivity.dialogUtil.dismissLoadingDialog();
                                }
                            } else {
                                saveRecordToSQLite(params, recordType, recordString, endpoint);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                // Held-back picture records go straight to local storage without a post attempt.
                saveRecordToSQLite(params, recordType, recordString, endpoint);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Edits the caller's JSONObjects in place before writing them, so the same objects later hold
     * DriverID and ApiEndpoint. Exceptions are printed and the write is skipped if one occurs
     * before it.
     */
    private void saveRecordToSQLite(JSONArray params, String recordType, String recordString, String endpoint) {
        try {
            if (!endpoint.equals(mainActivity.getResources().getString(R.string.gps_api_endpoint))) {
                Toast.makeText(mainActivity, "Could not send " + recordType + recordString, Toast.LENGTH_LONG).show();
            }
            // For the events endpoint the "Album" value is replaced by an empty string before
            // storage, and the loading dialog is dismissed without the visibility check used on
            // the success path.
            if (endpoint.equals(mainActivity.getResources().getString(R.string.events_api_endpoint))) {
                if (((JSONObject) params.get(0)).has("Album")) {
                    ((JSONObject) params.get(0)).put("Album", "");
                }
                mainActivity.dialogUtil.dismissLoadingDialog();
            }
            // Every row gets the driver and target endpoint stored alongside its payload.
            for (int i = 0; i < params.length(); i++) {
                ((JSONObject) params.get(i)).put("DriverID", mainActivity.driverID);
                ((JSONObject) params.get(i)).put("ApiEndpoint", endpoint);
            }
            mainActivity.sqliteUtil.writeDataToSQLite(params, "Record", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the current event and then advances the selected route stop. After a route list update
     * the advance runs 500 ms later on a Handler bound to the calling thread's looper; otherwise
     * it runs immediately.
     */
    public void sendEventRecord() {
        JSONArray params = getEventParams();
        String recordType = "Event";
        sendNewRecord(params, recordType, mainActivity.getResources().getString(R.string.events_api_endpoint));
        if (mainActivity.justUpdatedRouteList) {
            Handler handler = new Handler();
            handler.postDelayed(() -> mainActivity.routeList.moveRouteStopSelectedToNext(true, false, false), 500);
        } else {
            mainActivity.routeList.moveRouteStopSelectedToNext(true, false, false);
        }
    }

    public void sendAssetRecord(boolean pickup) {
        JSONArray params = getAssetParams(pickup);
        String recordType = "Asset";
        sendNewRecord(params, recordType, mainActivity.getResources().getString(R.string.assets_api_endpoint));
    }

    public void sendMessage(String message) {
        int secondsModifier = 0;
        JSONArray params = getMessageParams(message, secondsModifier);
        String recordType = "Message";
        sendNewRecord(params, recordType, mainActivity.getResources().getString(R.string.api_messages_endpoint));
    }

    /**
     * In scout route mode the selected stop is also advanced, with flags different from the event
     * path; a missing "scoutRouteMode" key only prints the exception.
     */
    public void sendLearnLocation() {
        JSONArray params = getBasicWithCustomerParams();
        String recordType = "Learn Location";
        sendNewRecord(params, recordType, mainActivity.getResources().getString(R.string.learn_location_api_endpoint));
        try {
            if (mainActivity.truckState.getBoolean("scoutRouteMode")) {
                mainActivity.routeList.moveRouteStopSelectedToNext(false, false, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendLandfillRecord(String grossWeight, String tareWeight) {
        JSONArray params = getLandfillParams(grossWeight, tareWeight);
        String recordType = "Landfill";
        sendNewRecord(params, recordType, mainActivity.getResources().getString(R.string.landfill_api_endpoint));
    }

    public void sendZeroRecord() {
        JSONArray params = getZeroNVWParams();
        String recordType = "Zero Truck";
        sendNewRecord(params, recordType, mainActivity.getResources().getString(R.string.zero_api_endpoint));
    }

    /**
     * power chooses both the "Power" field and the toast text ("Power On" or "Power Off").
     */
    public void sendMeterConnection(boolean power) {
        JSONArray params = getMeterConnectionParams(power);
        String recordType;
        if (power) {
            recordType = "Power On";
        } else {
            recordType = "Power Off";
        }
        sendNewRecord(params, recordType, mainActivity.getResources().getString(R.string.meter_power_api_endpoint));
    }

    public void sendPickupConfirmationRecord() {
        JSONArray params = getBasicWithCustomerParams();
        String recordType = "Confirm Pickup";
        sendNewRecord(params, recordType, mainActivity.getResources().getString(R.string.confirm_pickup_endpoint));
    }

    /**
     * Each account gets a timestamp one second later than the previous, e.g. three accounts get
     * now, now+1 s and now+2 s. An empty list leaves params empty, so sendNewRecord's read of the
     * first element throws, is caught, and nothing is sent or saved.
     */
    public void sendBulkPickupConfirmationRecord(List<String> accountNumberList) {
        int secondsModifier = 0;
        JSONArray params = new JSONArray();
        for (int i = 0; i < accountNumberList.size(); i++) {
            params.put(getBasicWithCustomerParams(accountNumberList.get(i), secondsModifier));
            secondsModifier++;
        }
        String recordType = "Confirm Pickup";
        sendNewRecord(params, recordType, mainActivity.getResources().getString(R.string.confirm_pickup_endpoint));
    }

    public void sendArriveRecord() {
        JSONArray params = getBasicWithCustomerParams();
        String recordType = "Arrive";
        sendNewRecord(params, recordType, mainActivity.getResources().getString(R.string.arrive_endpoint));
    }

    public void sendDepartRecord() {
        JSONArray params = getBasicWithCustomerParams();
        String recordType = "Depart";
        sendNewRecord(params, recordType, mainActivity.getResources().getString(R.string.depart_endpoint));
    }

    /**
     * Common fields for every record type; secondsModifier shifts the timestamp forward. Any
     * exception is printed and the partly filled object is still returned.
     */
    private JSONObject getBasicRecordParams(int secondsModifier) {
        JSONObject param = new JSONObject();
        Calendar now = Calendar.getInstance();
        // Local time with no zone suffix, e.g. a quarter past two in the afternoon gives
        // "...T14:15:00".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        now.add(Calendar.SECOND, secondsModifier);
        String dateTime = sdf.format(now.getTime());
        String tempRouteID = "0";
        // An empty selected route is sent as "0".
        if (!mainActivity.selectedRouteId.equals("")) {
            tempRouteID = mainActivity.selectedRouteId;
        }
        try {
            param.put("DateTime", dateTime);
            param.put("Latitude", mainActivity.currentLatitude);
            param.put("Longitude", mainActivity.currentLongitude);
            param.put("MeterSerialNumber", mainActivity.meterSerialNumber);
            param.put("RouteId", tempRouteID);
            param.put("ProductId", mainActivity.selectedProductId);
            param.put("NetVehicleWeight", mainActivity.truckState.getString("TruckNet"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return param;
    }

    /**
     * Public, unlike the other builders. ProblemId comes from the Events table lookup; if that
     * lookup throws, ProblemId is left out.
     */
    public JSONArray getEventParams() {
        int secondsModifier = 0;
        JSONArray params = new JSONArray();
        JSONObject param = getBasicRecordParams(secondsModifier);
        try {
            param.put("CyrorixAccount", mainActivity.adapter.selectedAccountNumber);
            param.put("ProblemId", getProblemId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        params.put(param);
        return params;
    }

    /**
     * Two timestamps result: DateTime from the base fields always uses offset 0, while Created
     * uses secondsModifier. MeterSerialNumber overwrites the same value already set by the base
     * fields.
     */
    private JSONArray getMessageParams(String message, int secondsModifier) {
        JSONArray params = new JSONArray();
        JSONObject param = getBasicRecordParams(0);
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        now.add(Calendar.SECOND, secondsModifier);
        String dateTime = sdf.format(now.getTime());
        try {
            param.put("Msg", message);
            param.put("MeterSerialNumber", mainActivity.meterSerialNumber);
            param.put("UserId", mainActivity.messageFrom);
            param.put("Created", dateTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        params.put(param);
        return params;
    }

    private JSONArray getAssetParams(boolean pickup) {
        JSONArray params = new JSONArray();
        int secondsModifier = 0;
        JSONObject param = getBasicRecordParams(secondsModifier);
        try {
            param.put("CyrorixAccount", mainActivity.adapter.selectedAccountNumber);
            param.put("Pickup", pickup);
            param.put("AssetId", mainActivity.selectedAssetId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        params.put(param);
        return params;
    }

    private JSONArray getBasicWithCustomerParams() {
        JSONArray params = new JSONArray();
        int secondsModifier = 0;
        JSONObject param = getBasicRecordParams(secondsModifier);
        try {
            param.put("CyrorixAccount", mainActivity.adapter.selectedAccountNumber);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        params.put(param);
        return params;
    }

    private JSONObject getBasicWithCustomerParams(String cyrorixAccount, int secondsModifier) {
        JSONObject param = getBasicRecordParams(secondsModifier);
        try {
            param.put("CyrorixAccount", cyrorixAccount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return param;
    }

    private JSONArray getMeterConnectionParams(boolean power) {
        JSONArray params = new JSONArray();
        int secondsModifier = 0;
        JSONObject param = getBasicRecordParams(secondsModifier);
        try {
            param.put("Power", power);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        params.put(param);
        return params;
    }

    private JSONArray getZeroNVWParams() {
        JSONArray params = new JSONArray();
        int secondsModifier = 0;
        JSONObject param = getBasicRecordParams(secondsModifier);
        params.put(param);
        return params;
    }

    /**
     * The tare weight passed by sendLandfillRecord is stored under "EmptyWeight".
     */
    private JSONArray getLandfillParams(String grossWeight, String emptyWeight) {
        JSONArray params = new JSONArray();
        JSONObject param = getBasicRecordParams(0);
        try {
            param.put("GrossWeight", grossWeight);
            param.put("EmptyWeight", emptyWeight);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        params.put(param);
        return params;
    }

    /**
     * Scans the SQLite Events table for rows whose Name equals truckState's LastEvent; when
     * several match, the last one wins. Returns 0 when none match or the read fails.
     */
    private int getProblemId() {
        int problemId = 0;
        try {
            JSONArray allEvents = mainActivity.sqliteUtil.getDataFromSQLiteTable("Events", true);
            for (int i = 0; i < allEvents.length(); i++) {
                JSONObject event = (JSONObject) allEvents.get(i);
                if (event.get("Name").equals(mainActivity.truckState.getString("LastEvent"))) {
                    problemId = Integer.parseInt(event.get("_id").toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return problemId;
    }

    /**
     * Both checks read the single active network, so wifi and mobile cannot both be true; the
     * hold-back test in sendNewRecord reduces to "active network is mobile".
     */
    private boolean isConnectedWifi() {
        NetworkInfo networkInfo = getNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected()
                && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI));
    }

    private boolean isConnectedMobile() {
        NetworkInfo networkInfo = getNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected()
                && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE));
    }

    /**
     * Returns null when there is no active network, which both checks treat as not connected.
     */
    private NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mainActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Calling again cancels the pending runnable before replacing it, so only one chain of GPS
     * posts runs. The delay is GPSInterval seconds times 1000, e.g. "30" gives 30000 ms. If
     * GPSInterval is missing, nothing is posted and the chain stops.
     */
    public void scheduleGPSRecords() {
        if (gpsRecordsHandler == null) {
            gpsRecordsHandler = new Handler();
        } else {
            gpsRecordsHandler.removeCallbacks(gpsRecordsRunnable);
        }
        // The work runs on the UI thread. A GPS record is sent only when a route is selected,
        // mainUIHelper exists and the coordinates pass validLatLon.
        gpsRecordsRunnable = () -> mainActivity.runOnUiThread(() -> {
            if (!mainActivity.selectedRouteId.equals("")) {
                if (mainActivity.mainUIHelper != null) {
                    JSONArray gpsRecord = new JSONArray();
                    gpsRecord.put(getBasicRecordParams(0));
                    if (validLatLon(gpsRecord)) {
                        sendNewRecord(gpsRecord, "", mainActivity.getResources().getString(R.string.gps_api_endpoint));
                    }
                }
            }
            // Reschedules whether or not a record was sent, re-reading GPSInterval each time.
            scheduleGPSRecords();
        });
        try {
            gpsRecordsHandler.postDelayed(gpsRecordsRunnable, Integer.parseInt(mainActivity.truckState.getString("GPSInterval")) * 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the GPS chain; a later scheduleGPSRecords call restarts it.
     */
    public void removeCallbacks() {
        if (gpsRecordsHandler != null) {
            gpsRecordsHandler.removeCallbacks(gpsRecordsRunnable);
        }
    }

    /**
     * Rejects coordinates whose string form is "0.0" or empty. A missing key throws and yields
     * false.
     */
    private boolean validLatLon(JSONArray gpsRecord) {
        boolean validLatLon = false;
        try {
            String latitude = ((JSONObject) gpsRecord.get(0)).get("Latitude").toString();
            String longitude = ((JSONObject) gpsRecord.get(0)).get("Longitude").toString();
            if (!latitude.equals("0.0") && !longitude.equals("0.0") && !longitude.equals("") && !latitude.equals("")) {
                validLatLon = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return validLatLon;
    }

}
