/*
 * Downloads a license text for the code typed on the landing screen, decodes it, checks that it
 * belongs to this device and stores its settings in SQLite. downloadLicense starts a Volley GET
 * through getLicenseData, whose callback passes the body to handleLicenseData. That method checks
 * the header, drops the first two lines, decodes the rest with getDecodedLicense and compares the
 * DeviceSn entry with the device and manufacturer serials. On a match the local tables are
 * cleared, the license row is written and the login views are shown; the error paths shown restore
 * the license entry view. Decoding carries a rolling key in iKey and iMix from one byte to the
 * next.
 */
package com.cyrorix.tablet.front_loader.landing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.LandingActivity;
import com.cyrorix.tablet.front_loader.interfaces.VolleyCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseHelper {
    /**
     * getLicenseData stores the response body under this key, and downloadLicense reads it back
     * under the literal "LICENSE", so both must stay equal.
     */
    private final String LICENSE_VOLLEY_KEY = "LICENSE";
    private LandingActivity landingActivity;
    private RequestQueue queue;
    private boolean licenseDownloaded;
    /**
     * Rolling decode state: it starts at 37 and 0 when the helper is built, and each decoded byte
     * updates it through NextWrap, so later bytes depend on all earlier ones in decode order.
     */
    private int iKey = 37, iMix = 0;

    public LicenseHelper(LandingActivity landingActivity) {
        this.landingActivity = landingActivity;
        this.queue = Volley.newRequestQueue(landingActivity.getApplicationContext());
    }

    /**
     * Restores the stored ScaleApiUrl into both network helpers when a LicenseData row exists,
     * then reads the opened_from_splash extra as a boolean. An absent extra leaves
     * licenseDownloaded false, and any text other than "true" parses as false.
     */
    public void checkLicenseDownloaded(Intent intent) {
        Bundle extras = intent.getExtras();

        List licenseData = landingActivity.sqliteUtil.readSingleColumnFromSQLite("LicenseData", "ScaleApiUrl");
        if (licenseData.size() > 0) {
            landingActivity.dataSender.setScaleApiUrl(licenseData.get(0).toString());
            landingActivity.dataRequester.setScaleApiUrl(licenseData.get(0).toString());
        }

        licenseDownloaded = false;

        if (intent.hasExtra(landingActivity.getString(R.string.opened_from_splash))) {
            licenseDownloaded = Boolean.parseBoolean(Objects.requireNonNull(extras.get(landingActivity.getString(R.string.opened_from_splash))).toString());
            // Without a downloaded license the go-back button is hidden; with one, the special
            // columns are initialised.
            if (!licenseDownloaded) {
                landingActivity.findViewById(R.id.go_back_button).setVisibility(View.INVISIBLE);
            } else {
                landingActivity.sqliteUtil.initSpecialColumns();
            }
        }
    }

    public boolean licenseDownloaded() {
        return licenseDownloaded;
    }

    /**
     * Shows the loading view, then requests the license for the code in the license_code field;
     * the result arrives asynchronously in the callback below.
     */
    public void downloadLicense() {
        EditText codeEdit = landingActivity.findViewById(R.id.license_code);

        landingActivity.findViewById(R.id.license).setVisibility(View.INVISIBLE);
        ((TextView) landingActivity.findViewById(R.id.login_status)).setText(landingActivity.getResources().getString(R.string.downloading_license));
        landingActivity.findViewById(R.id.loading).setVisibility(View.VISIBLE);

        getLicenseData(new VolleyCallback() {
            @Override
            public void onVolleySuccess(JSONArray result) {
                try {
                    // getLicenseData delivers a one-element array, so element 0 holds the whole
                    // license text.
                    JSONObject licenseDataJson = (JSONObject) result.get(0);
                    handleLicenseData(licenseDataJson.get("LICENSE").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // A failed request restores the license entry view so the user can retry.
                landingActivity.setErrorMessage("ERROR #101: Check your internet connection");
                landingActivity.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
                landingActivity.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                landingActivity.findViewById(R.id.license).setVisibility(View.VISIBLE);
            }
        }, codeEdit.getText().toString());
    }

    /**
     * Validates a downloaded license and, when its DeviceSn matches this device, replaces local
     * data with the license settings. A body of fewer than three lines reports error #104. Any
     * exception from decoding, from a missing required key or from a null serial is only printed,
     * which leaves the loading view shown.
     */
    @SuppressLint("HardwareIds")
    private void handleLicenseData(String result) {
        List<String> licenseList = getLicenseList(result);

        if (licenseList.size() > 0) {
            // The first line must equal the V2 header text; otherwise error #102 is shown.
            if (!result.split("\\r?\\n")[0].equals("V2: Cyrorix Android license file")) {
                landingActivity.setErrorMessage("ERROR #102: invalid or corrupted license");
                landingActivity.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
                landingActivity.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                landingActivity.findViewById(R.id.license).setVisibility(View.VISIBLE);
            }

            try {
                Map<String, List<String>> decodedLicense = getDecodedLicense(licenseList);

                String manufacturerSerialNumber = getManufacturerSerialNumber();

                // On Android O and later, Build.getSerial needs READ_PHONE_STATE; without it the
                // method returns at once and the loading view stays shown.
                String deviceSerialNumber;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (ActivityCompat.checkSelfPermission(landingActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    deviceSerialNumber = Build.getSerial();
                } else {
                    deviceSerialNumber = getSerialNumber();
                }

                // Accepts the license when DeviceSn equals either serial, ignoring case. The
                // manufacturer serial is compared only when the device serial differs, because &&
                // stops early. A null serial here throws and lands in the catch below.
                if (!Objects.requireNonNull(decodedLicense.get("DeviceSn")).get(0).toLowerCase()
                        .equals(deviceSerialNumber.toLowerCase()) &&
                        !Objects.requireNonNull(
                                decodedLicense.get("DeviceSn")).get(0).toLowerCase()
                                .equals(manufacturerSerialNumber.toLowerCase())
                ) {
                    landingActivity.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
                    landingActivity.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                    landingActivity.findViewById(R.id.license).setVisibility(View.VISIBLE);

                    landingActivity.dialogUtil.showAlert(
                            "INCORRECT SERIAL NUMBER" +
                            "\n\nDevice Serial Number:\n "  + deviceSerialNumber +
                            "\n\nManufacturer Serial Number:\n "  + manufacturerSerialNumber,
                            "OK", landingActivity.getResources().getDimension(R.dimen.alert_button_font_size), null
                            , false
                    );
                } else {
                    // The license object is built before any table is cleared, so a license
                    // missing Organization, Location or ScaleApiUrl throws and leaves existing
                    // data untouched.
                    JSONObject licenseData = getLicenseDataObject(decodedLicense);
                    resetDataForNewLicense();
                    writeLicenseDataToSQLite(licenseData);
                    landingActivity.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
                    landingActivity.findViewById(R.id.login).setVisibility(View.VISIBLE);
                    landingActivity.findViewById(R.id.login_icons).setVisibility(View.VISIBLE);
                    landingActivity.findViewById(R.id.go_back_login_button).setVisibility(View.INVISIBLE);
                    landingActivity.findViewById(R.id.error_text).setVisibility(View.INVISIBLE);
                    landingActivity.findViewById(R.id.driver_name).setVisibility(View.VISIBLE);
                    landingActivity.findViewById(R.id.enter_password_label).setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            landingActivity.setErrorMessage("ERROR #104: Check your internet connection");
            landingActivity.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
            landingActivity.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
            landingActivity.findViewById(R.id.license).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads ril.serialnumber through SystemProperties.get(key, default) by reflection. It gives
     * "unknown" when the property is unset and null when reflection fails.
     */
    private static String getManufacturerSerialNumber() {
        String serial = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serial = (String) (get.invoke(c, "ril.serialnumber", "unknown"));
        } catch (Exception ignored) {
        }
        return serial;
    }

    /**
     * Builds the URL by appending the code unencoded to license_url, and wraps the plain-text body
     * as [{"LICENSE": body}] so it fits VolleyCallback.
     */
    private void getLicenseData(final VolleyCallback callback, String licenseId) {
        String url = landingActivity.getResources().getString(R.string.license_url);

        url += licenseId;

        StringRequest jsObjRequest = new StringRequest(
                Request.Method.GET, url, response -> {
                    try {
                        JSONObject licenseJson = new JSONObject();
                        licenseJson.put(LICENSE_VOLLEY_KEY, response);

                        JSONArray licenseForCallback = new JSONArray();
                        licenseForCallback.put(licenseJson);
                        callback.onVolleySuccess(licenseForCallback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, callback::onVolleyError
        );

        // Allows 30000 ms per attempt, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        queue.add(jsObjRequest);
    }

    private List<String> getLicenseList(String license) {
        String[] lines = license.split("\\r?\\n");
        // The first two lines are the header; a shorter response has no license lines
        if (lines.length < 2) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(lines).subList(2, lines.length));
    }

    /**
     * Organization, Location and ScaleApiUrl are required, and requireNonNull throws if one is
     * absent. The other keys default to an empty string, and each stored value is the first
     * element of its list.
     */
    private JSONObject getLicenseDataObject(Map<String, List<String>> decodedLicense) {
        String organization = Objects.requireNonNull(decodedLicense.get("Organization")).get(0);
        String location = Objects.requireNonNull(decodedLicense.get("Location")).get(0);
        String scaleApiUrl = Objects.requireNonNull(decodedLicense.get("ScaleApiUrl")).get(0);
        String doNotService = "";
        String rushApp = "";
        String doNotDownloadServices = "";

        String customerNameColumn = "",
                accountNumberColumn = "",
                serviceTypeColumn = "",
                sargasIPAddress = "",
                sortRoutesByColumn = "";

        if (decodedLicense.containsKey("DoNotService")) {
            doNotService = Objects.requireNonNull(decodedLicense.get("DoNotService")).get(0);
        }

        if (decodedLicense.containsKey("Rush")) {
            rushApp = Objects.requireNonNull(decodedLicense.get("Rush")).get(0);
        }

        if (decodedLicense.containsKey("DoNotDownloadServices")) {
            doNotDownloadServices = Objects.requireNonNull(decodedLicense.get("DoNotDownloadServices")).get(0);
        }

        if (decodedLicense.containsKey("CustomerNameColumn")) {
            customerNameColumn = Objects.requireNonNull(decodedLicense.get("CustomerNameColumn")).get(0);
        }

        if (decodedLicense.containsKey("ServiceTypeColumn")) {
            serviceTypeColumn = Objects.requireNonNull(decodedLicense.get("ServiceTypeColumn")).get(0);
        }

        if (decodedLicense.containsKey("AccountNumberColumn")) {
            accountNumberColumn = Objects.requireNonNull(decodedLicense.get("AccountNumberColumn")).get(0);
        }

        if (decodedLicense.containsKey("SargasIPAddress")) {
            sargasIPAddress = Objects.requireNonNull(decodedLicense.get("SargasIPAddress")).get(0);
        }

        // Besides being stored, SortRoutesBy is applied to the activity straight away.
        if (decodedLicense.containsKey("SortRoutesBy")) {
            sortRoutesByColumn = Objects.requireNonNull(decodedLicense.get("SortRoutesBy")).get(0);
            landingActivity.sortByColumn = sortRoutesByColumn;
        }

        final JSONObject licenseData = new JSONObject();
        try {
            licenseData.put("Organization", organization);
            licenseData.put("Location", location);
            licenseData.put("ScaleApiUrl", scaleApiUrl);
            licenseData.put("DoNotService", doNotService);
            licenseData.put("Rush", rushApp);
            licenseData.put("DoNotDownloadServices", doNotDownloadServices);
            licenseData.put("CustomerNameColumn", customerNameColumn);
            licenseData.put("AccountNumberColumn", accountNumberColumn);
            licenseData.put("ServiceTypeColumn", serviceTypeColumn);
            licenseData.put("SargasIPAddress", sargasIPAddress);
            licenseData.put("SortRoutesBy", sortRoutesByColumn);

            // The new ScaleApiUrl is pushed to both network helpers here, before the tables are
            // reset and the row is written.
            landingActivity.dataSender.setScaleApiUrl(scaleApiUrl);
            landingActivity.dataRequester.setScaleApiUrl(scaleApiUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return licenseData;
    }

    /**
     * Empties ten tables, TruckState among them, and only then calls initTruckState.
     */
    public void resetDataForNewLicense() {
        landingActivity.sqliteUtil.resetSQLiteTable("LicenseData");
        landingActivity.sqliteUtil.resetSQLiteTable("Driver");
        landingActivity.sqliteUtil.resetSQLiteTable("Routes");
        landingActivity.sqliteUtil.resetSQLiteTable("RouteStops");
        landingActivity.sqliteUtil.resetSQLiteTable("GeoRouteStop");
        landingActivity.sqliteUtil.resetSQLiteTable("Trucks");
        landingActivity.sqliteUtil.resetSQLiteTable("Events");
        landingActivity.sqliteUtil.resetSQLiteTable("Assets");
        landingActivity.sqliteUtil.resetSQLiteTable("Products");
        landingActivity.sqliteUtil.resetSQLiteTable("TruckState");
        landingActivity.initTruckState();
    }

    /**
     * Stores the license row with LatestVersion set to "0" and sets the activity's versionNumber
     * to match.
     */
    private void writeLicenseDataToSQLite(JSONObject newLicenseData) {
        try {
            newLicenseData.put("LatestVersion", "0");
            final JSONArray newLicenseDataForSQLite = new JSONArray();
            newLicenseDataForSQLite.put(newLicenseData);
            landingActivity.sqliteUtil.writeDataToSQLite(newLicenseDataForSQLite, "LicenseData", true);
            landingActivity.versionNumber = "0";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each encoded line into a 32-bit value with decodeLine and reads its bytes lowest first
     * as characters of key=value entries; a zero byte ends an entry. The first two lines are
     * decoded only to advance the rolling key, and their bytes are ignored. Once a "meters" entry
     * ends, later entries are not put in the map. Instead each one adds one meter value to the
     * list stored under "meters", which replaces any earlier "meters" entry.
     */
    private Map<String, List<String>> getDecodedLicense(List<String> encodedLicense) throws Exception {
        StringBuilder currentDecodedLine = new StringBuilder();
        boolean listeningForMeters = false, gotMeter = false;
        List<String> meterSerialNumbers = new ArrayList<>();
        Map<String, List<String>> decodedLicense = new HashMap<String, List<String>>();
        String METERS = "meters";

        for (int i = 0; i < encodedLicense.size(); i++) {
            // decodeLine runs for every line, including the two skipped below, because each call
            // advances iKey and iMix.
            int iVal = decodeLine(encodedLicense.get(i));
            if (i > 1) {
                for (int j = 0; j < 4; j++) {
                    int iByte = iVal & 0xff;
                    // After a zero byte iVal is not shifted, so the remaining bytes of this value
                    // all read as zero and are skipped.
                    if (iByte == 0 && currentDecodedLine.length() > 0) {
                        if (currentDecodedLine.toString().split("=")[0].equals(METERS)) {
                            listeningForMeters = true;
                        }

                        if (listeningForMeters && !currentDecodedLine.toString().split("=")[0].equals(METERS)) {
                            gotMeter = false;
                        } else if (!listeningForMeters) {
                            List<String> dataList = new ArrayList<String>();
                            // An entry needs text after '='. Both "key=" and a missing '=' leave
                            // index 1 absent, which throws and ends the whole decode.
                            dataList.add(currentDecodedLine.toString().split("=")[1]);
                            decodedLicense.put(currentDecodedLine.toString().split("=")[0], dataList);
                        }
                        currentDecodedLine = new StringBuilder();
                    } else if (iByte != 0) {
                        // Because a zero byte skips the rest of its value, every entry starts at a
                        // value's low byte. The meter recorded is therefore the whole 32-bit value
                        // in decimal, which can be negative.
                        if (listeningForMeters && !gotMeter) {
                            meterSerialNumbers.add(iVal + "");
                            gotMeter = true;
                        }

                        iVal = iVal >> 8;
                        currentDecodedLine.append((char) iByte);
                    }
                }
            }
        }

        decodedLicense.put(METERS, meterSerialNumbers);

        return decodedLicense;
    }

    /**
     * Needs exactly five space-separated words, else throws. Each word scores the sum of
     * (position+1)*(letter-0x60) minus 0x1e, so "abc" gives 1+4+9-30 = -16. The first word's score
     * is discarded. The other four are unwrapped with the rolling key and packed most significant
     * first, so the fifth word becomes the low byte that getDecodedLicense reads first.
     */
    private int decodeLine(String line) throws Exception {
        int iVal = 0;
        int iByte = 0;
        String[] words = line.split(" ");

        if (words.length != 5) {
            throw new Exception();
        }

        for (int i = 0 ; i < 5; i++) {
            String word = words[i];
            char[] letters = word.toCharArray();
            iByte = 0;

            for (int j = 0; j < letters.length; j++) {
                int letterIntVal = letters[j] - 0x60;
                iByte += (j + 1) * letterIntVal;
            }

            iByte -= 0x1e;
            if (i > 0) {
                iByte = DecodeWrap(iByte);
                iVal = (iVal << 8) + iByte;
                NextWrap(iByte);
            }
        }
        return iVal;
    }

    /**
     * Subtracts the current key modulo 256: with iKey 37, a score of 40 gives 3 and a score of 10
     * gives 229.
     */
    private int DecodeWrap(int iByte) {
        return (iByte - iKey) & 0xff;
    }

    /**
     * Advances the state using the unwrapped byte: from the start values, byte 3 makes iMix 37 and
     * iKey (37+37+3)&0xff = 77.
     */
    private void NextWrap(int iByte) {
        iMix = (iMix + 0x25) & 0xff;
        iKey = (iKey + iMix + iByte) & 0xff;
    }


    /**
     * Tries four SystemProperties keys by reflection and then Build.SERIAL, keeping the first
     * non-empty value. It returns null when all are empty or the lookup fails. It supplies the
     * device serial below Android O.
     */
    public static String getSerialNumber() {
        String serialNumber;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            serialNumber = (String) get.invoke(c, "gsm.sn1");
            if (serialNumber.equals(""))
                serialNumber = (String) get.invoke(c, "ril.serialnumber");
            if (serialNumber.equals(""))
                serialNumber = (String) get.invoke(c, "ro.serialno");
            if (serialNumber.equals(""))
                serialNumber = (String) get.invoke(c, "sys.serialnumber");
            if (serialNumber.equals(""))
                serialNumber = Build.SERIAL;

            // If none of the methods above worked
            if (serialNumber.equals(""))
                serialNumber = null;
        } catch (Exception e) {
            e.printStackTrace();
            serialNumber = null;
        }

        return serialNumber;
    }
}
