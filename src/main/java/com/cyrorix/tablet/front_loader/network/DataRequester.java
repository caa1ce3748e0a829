/*
 * Talks to the scale API through one Volley queue: it logs drivers in, refreshes their tokens and
 * downloads change sets, writing each page of a reply into the SQLite table named by that page.
 * setSQLiteHelper must run before any request, because it loads the base URL and most callbacks
 * read or write through sqliteUtil. Route stops and services arrive in 5000-row pages, one page
 * per downloadAllData call. servicesCounter and the public downloaded flags carry the paging state
 * from call to call. Failures are reported to LandingActivity or MainActivity, chosen by
 * sqliteUtil.activityId.
 */
package com.cyrorix.tablet.front_loader.network;

import android.app.Activity;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.LandingActivity;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.interfaces.VolleyCallback;
import com.cyrorix.tablet.front_loader.models.RouteStop;
import com.cyrorix.tablet.front_loader.models.Truck;
import com.cyrorix.tablet.front_loader.utils.DialogUtil;
import com.cyrorix.tablet.front_loader.utils.SQLiteUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataRequester {

    /**
     * Rows per page for route stops and services. A page holding exactly this many rows is taken
     * to mean that more rows follow.
     */
    public static final int MAX_DOWNLOAD_SIZE = 5000;
    private SQLiteUtil sqliteUtil;
    private String driverID;
    private RequestQueue queue;
    private Activity activity;
    private String scaleApiUrl;
    /**
     * When true, downloadAllData asks for version "0" instead of the caller's version. In that
     * case stop pages are written without the getNewRouteStops pass.
     */
    private boolean syncingData;
    private DialogUtil dialogUtil;
    /**
     * The first LicenseData row. downloadAllData and getAllTrucks reload it on each call, and
     * updateLatestVersion edits it in place before writing it back.
     */
    private JSONObject currentLicenseData;
    /**
     * One-based page number shared by the route-stop and service downloads. Page n asks for minRow
     * n*5000-4999 and maxRow n*5000+1, and the counter returns to 1 after any short page.
     */
    private int servicesCounter = 1;
    /**
     * A routes download resets both flags to false. The first short paged reply then sets
     * routeStopsDownloaded. servicesDownloaded is set only by a short page that arrives after
     * routeStopsDownloaded is already true, whichever of the two endpoints sent it.
     */
    public boolean routeStopsDownloaded;
    public boolean servicesDownloaded;
    /**
     * True after a full 5000-row page and false after a short one, so it signals that another call
     * is needed for the next page.
     */
    public boolean continueDownloadingRouteStops;


    /**
     * The queue is built on the application context; the activity is kept for string resources and
     * for the activity casts in the callbacks.
     */
    public DataRequester(Activity activity) {
        this.activity = activity;
        queue = Volley.newRequestQueue(activity.getApplicationContext());
    }

    /**
     * Stores the helper that the callbacks and auth headers use, then loads the base URL from
     * LicenseData; call this before any request.
     */
    public void setSQLiteHelper(SQLiteUtil sqliteUtil) {
        this.sqliteUtil = sqliteUtil;
        setScaleApiUrl();
    }

    public void setDialogUtil(DialogUtil dialogUtil) {
        this.dialogUtil = dialogUtil;
    }

    public void setDriverID(String id) {
        driverID = id;
    }

    /**
     * Replaces the URL read from LicenseData. Every request address is this prefix followed
     * directly by an endpoint string.
     */
    public void setScaleApiUrl(String url) {
        scaleApiUrl = url;
    }

    /**
     * Hashes the string's bytes in the platform default charset and Base64-encodes the 32-byte
     * digest as 44 characters. DEFAULT does not set NO_WRAP, so the result ends with a line break.
     */
    public String SHA256(String stringToHash) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(stringToHash.getBytes());
        return Base64.encodeToString(md.digest(), Base64.DEFAULT);
    }

    /**
     * A non-empty id updates the Driver row whose _id matches; an empty id inserts data as a new
     * row. A null id fails inside the try, so only the stack trace is printed and nothing is
     * written.
     */
    public void writeLoginDataToSQLite(final JSONObject data, final String id) {
        try {
            if (!id.equals("")) {
                sqliteUtil.updateSqliteRow(data, "Driver", "_id", id);
            } else {
                JSONArray driver = new JSONArray();
                driver.put(data);
                sqliteUtil.writeDataToSQLite(driver, "Driver", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a password grant as a form POST. The JSON reply gets a local-time "timestamp" in
     * yyyy-MM-dd'T'HH:mm:ss form and is wrapped in a one-element array, because VolleyCallback
     * takes a JSONArray. The reply is not stored here; that takes a separate
     * writeLoginDataToSQLite call. Unlike the other requests, this one keeps Volley's default
     * retry policy.
     */
    public void logIn(final VolleyCallback callback, final String username, final String password, final String organization, final String location) {
        String url = scaleApiUrl + activity.getResources().getString(R.string.auth_url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject responseJSONObject = new JSONObject(response);
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        String timeStamp = sdf.format(calendar.getTime());
                        responseJSONObject.put("timestamp", timeStamp);
                        JSONArray responseArray = new JSONArray();
                        responseArray.put(responseJSONObject);
                        callback.onVolleySuccess(responseArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not JSON takes the same way as a failed request.
                        callback.onVolleyError(new VolleyError(e));
                    }
                },
                error -> callback.onVolleyError(error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "password");
                params.put("username", username);
                params.put("password", password);
                params.put("location", location);
                params.put("organization", organization);
                params.put("client_id", activity.getResources().getString(R.string.android_client_id));
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        queue.add(postRequest);
    }

    /**
     * Turning syncing off also closes the sync dialog, so setDialogUtil must have run first.
     * Turning it on only changes the version sent by the next downloadAllData.
     */
    public void setSyncingData(boolean syncing) {
        syncingData = syncing;
        if (!syncingData) {
            dialogUtil.finishSyncingData();
        }
    }

    /**
     * Fetches one change set for endPoint and writes its pages into SQLite. The route-stop and
     * service endpoints get one page per call, so later pages need further calls.
     */
    public void downloadAllData(String versionNumber, String meterSerialNumber, String endPoint) {
        try {
            final String finalVersion;
            if (syncingData) {
                finalVersion = "0";
            } else {
                finalVersion = versionNumber;
            }
            // Reloaded on each call so that updateLatestVersion edits the row as it is currently
            // stored.
            JSONArray getLicenseData = sqliteUtil.getDataFromSQLiteTable("LicenseData", false);
            if (getLicenseData.length() > 0) {
                currentLicenseData = (JSONObject) getLicenseData.get(0);
            }
            // Each download starts at the routes and fetches its route stops and services anew.
            if (endPoint.equals(activity.getResources().getString(R.string.api_routes_endpoint))) {
                routeStopsDownloaded = servicesDownloaded = false;
            }

            String minRow = "";
            String maxRow = "";

            if (endPoint.equals(activity.getResources().getString(R.string.api_route_stops_endpoint))
                    || endPoint.equals(activity.getResources().getString(R.string.api_services_endpoint))) {

                // Worked: servicesCounter 1 gives minRow 1 and maxRow 5001; servicesCounter 2
                // gives 5001 and 10001.
                int min = (servicesCounter * MAX_DOWNLOAD_SIZE) - (MAX_DOWNLOAD_SIZE - 1);
                int max = (servicesCounter * MAX_DOWNLOAD_SIZE) + 1;
                minRow = "" + min;
                maxRow = "" + max;
            }

            // A relative path only; getDataFromServer puts scaleApiUrl in front.
            String url = activity.getResources().getString(R.string.api_changes_endpoint) + endPoint;

            // Volley delivers both callbacks on the main thread, so the SQLite writes and dialog
            // calls below run there.
            getDataFromServer(new VolleyCallback() {
                                  @Override
                                  public void onVolleySuccess(JSONArray result) {
                                      try {

                                          // An empty reply array writes nothing and leaves the
                                          // paging state unchanged.
                                          if(result.length() > 0) {
                                              if (endPoint.equals(activity.getResources().getString(R.string.api_route_stops_endpoint))
                                                      || endPoint.equals(activity.getResources().getString(R.string.api_services_endpoint))) {
                                                  // Each endpoint's page is named after its table.
                                                  int length = result.getJSONObject(0).getJSONArray(endPoint.equals(activity.getResources().getString(R.string.api_services_endpoint)) ? "Services" : RouteStop.TABLE_NAME).length();
                                                  // A full page advances the counter for the next
                                                  // call. Any shorter page ends the current endpoint:
                                                  // the first after a reset marks route stops done and
                                                  // the next marks services done, so route stops must
                                                  // be fetched before services for the flags to match
                                                  // the endpoints.
                                                  if (length == MAX_DOWNLOAD_SIZE) {
                                                      servicesCounter++;
                                                      continueDownloadingRouteStops = true;
                                                  } else {
                                                      if (routeStopsDownloaded) {
                                                          servicesDownloaded = true;
                                                      }
                                                      routeStopsDownloaded = true;
                                                      continueDownloadingRouteStops = false;
                                                      servicesCounter = 1;
                                                  }
                                              }

                                              // Each key of the first object is a page, and every
                                              // page except LatestVersion is written to the table
                                              // named by that key. An exception on one page ends
                                              // the loop, so later pages are not written.
                                              JSONObject routeStopsObj = (JSONObject) result.get(0);
                                              Iterator<String> pageNames = routeStopsObj.keys();
                                              while (pageNames.hasNext()) {
                                                  String pageName = pageNames.next();
                                                  if (pageName.equals("LatestVersion")) {
                                                      updateLatestVersion(routeStopsObj, pageName);
                                                  } else {
                                                      JSONArray tableArray = (JSONArray) routeStopsObj.get(pageName);
                                                      if (pageName.equals(RouteStop.TABLE_NAME) || pageName.equals("Services")) {
                                                          if (!finalVersion.equals("0")) {
                                                              tableArray = sqliteUtil.getNewRouteStops(tableArray);
                                                          }
                                                          // The count is of RouteStops even for a Services
                                                          // page, so the geo-fence placeholder is appended to
                                                          // whichever page arrives while that table is empty.
                                                          int rowCount = sqliteUtil.getRowsCount(RouteStop.TABLE_NAME);
                                                          if (rowCount == 0) {
                                                              JSONObject geoFenceAccount = getGeoFenceAccount();
                                                              tableArray.put(geoFenceAccount);
                                                          }
                                                      } else if (pageName.equals("Messages")) {
                                                          // Messages are shown only when activityId is 1,
                                                          // where activity is cast to MainActivity. Each
                                                          // message in the array is shown, the last on top.
                                                          if (dialogUtil != null && sqliteUtil.activityId == MainActivity.MAIN_ACTIVITY_ID) {
                                                              for (int i = 0; i < tableArray.length(); i++) {
                                                                  JSONObject jsonMessage = (JSONObject) tableArray.get(i);
                                                                  String message = jsonMessage.get("Msg").toString();
                                                                  ((MainActivity) activity).messageFrom = jsonMessage.get("UserId").toString();
                                                                  dialogUtil.showMessage(message, ((MainActivity) activity).messageFrom, "Reply", "Confirm");
                                                              }
                                                          }
                                                      }
                                                      // Messages pages are also stored, after they have
                                                      // been shown.
                                                      sqliteUtil.writeDataToSQLite(tableArray, pageName, false);
                                                  }
                                              }
                                          }

                                      } catch (Exception e) {
                                          // Outside LandingActivity, a failure here is dropped
                                          // with no stack trace and no message.
                                          if (sqliteUtil.activityId == LandingActivity.LANDING_ACTIVITY_ID) {
                                              ((LandingActivity) activity).downloadDataError();
                                          }
                                      }
                                  }

                                  @Override
                                  public void onVolleyError(VolleyError error) {
                                      // Only these two activity ids react to a failure.
                                      // MainActivity reacts only while its own syncingData field
                                      // is set, which is separate from this class's field.
                                      if (sqliteUtil.activityId == LandingActivity.LANDING_ACTIVITY_ID) {
                                          ((LandingActivity) activity).downloadDataError();
                                      }
                                      if (sqliteUtil.activityId == MainActivity.MAIN_ACTIVITY_ID) {
                                          if (((MainActivity) activity).syncingData) {
                                              ((MainActivity) activity).syncingData = false;
                                              ((MainActivity) activity).dialogUtil.dismissLoadingDialog();
                                              ((MainActivity) activity).dialogUtil.showAlert("Error, Could Not Sync Data", "OK", (int) activity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
                                          }
                                      }
                                  }
                              }, url, finalVersion, meterSerialNumber, minRow, maxRow

            );
        } catch (Exception e) {
            // Failures before the request is queued, such as a resource or table read error, are
            // only printed, and no callback runs.
            e.printStackTrace();
        }
    }

    /**
     * Stores one more than the server's LatestVersion, and getAllTrucks later sends that value as
     * its version. Worked: a reply of 41 is stored as "42"; a later reply of 41 finds "42" already
     * there and only reinitialises the special columns. The value must be an integer in the JSON,
     * or the cast fails and the catch prints the error.
     */
    private void updateLatestVersion(final JSONObject routeStopsObj, final String pageName) {
        try {

            int latestVersion = (int) routeStopsObj.get(pageName);
            // An unchanged version, as on most message polls, leaves the stored row alone; the
            // columns that the route stops' writes take from it are read as its write would set them.
            if (currentLicenseData.optString("LatestVersion").equals("" + (latestVersion + 1))) {
                sqliteUtil.initSpecialColumns();
                return;
            }
            currentLicenseData.remove("LatestVersion");
            currentLicenseData.put("LatestVersion", "" + (latestVersion + 1));
            JSONArray licenseArray = new JSONArray();
            licenseArray.put(currentLicenseData);
            sqliteUtil.writeDataToSQLite(licenseArray, "LicenseData", true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the query by hand. The version opens it with "?", and meter serial, minRow and maxRow
     * are each joined with "&", so they rely on a non-empty version. Worked: version 42 with page
     * 2 gives ...?version=42&minRow=5001&maxRow=10001.
     */
    private void getDataFromServer(final VolleyCallback callback, final String endPoint, final String versionNumber, final String meterSerialNumber, final String minRow, final String maxRow) {


        String url = scaleApiUrl + endPoint;

        if (!versionNumber.equals("")) {
            url += "?version=" + versionNumber;
        }

        if (!meterSerialNumber.equals("")) {
            url += "&meterSerialNumber=" + meterSerialNumber;
        }

        if (!minRow.equals("")) {
            url += "&minRow=" + minRow;
        }
        if (!maxRow.equals("")) {
            url += "&maxRow=" + maxRow;
        }

        JsonArrayRequest postRequest = new JsonArrayRequest(Request.Method.GET, url, (JSONArray) null,
                response -> callback.onVolleySuccess(response),
                error -> callback.onVolleyError(error)

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (sqliteUtil != null) {
                    headers.put("Authorization", "bearer " + sqliteUtil.getAccessToken(driverID));
                }
                return headers;
            }
        };
        // One retry. DefaultRetryPolicy adds timeout × multiplier to the timeout, so the second
        // attempt waits 60 seconds.
        int socketTimeout = 30000;// 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);
    }


    /**
     * Builds the placeholder stop used while the RouteStops table is empty. It has route -1, zero
     * quantities and the smallest int as its route order, below any other order value.
     */
    private JSONObject getGeoFenceAccount() {
        JSONObject geoFenceAccount = new JSONObject();
        try {
            geoFenceAccount.put("Id", 6291455);
            geoFenceAccount.put(RouteStop.PRODUCT_ID, "");
            geoFenceAccount.put(RouteStop.LATITUDE, "");
            geoFenceAccount.put(RouteStop.LONGITUDE, "");
            geoFenceAccount.put(RouteStop.SERVICE_TYPE, "");
            geoFenceAccount.put(RouteStop.NOTES, "");
            geoFenceAccount.put(RouteStop.CUSTOMER, "CUSTOMER\nUNKNOWN");
            geoFenceAccount.put(RouteStop.ADDRESS, "GEO FENCE");
            geoFenceAccount.put(RouteStop.ROUTE_NAME, "");
            geoFenceAccount.put(RouteStop.INSTRUCTIONS, "");
            geoFenceAccount.put(RouteStop.ROUTE_ID, -1);
            geoFenceAccount.put(RouteStop.CYRORIX_ACCT, 6291455);
            geoFenceAccount.put(RouteStop.METER_SERIAL_NUMBER, "");
            geoFenceAccount.put(RouteStop.LOAD_NAME, "");
            geoFenceAccount.put(RouteStop.ROUTE_ORDER, Integer.MIN_VALUE);
            geoFenceAccount.put(RouteStop.QUANTITY, 0);
            geoFenceAccount.put(RouteStop.ORIGINAL_QUANTITY, 0);
            geoFenceAccount.put(RouteStop.HIDE, "false");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return geoFenceAccount;
    }

    /**
     * Exchanges the driver's stored refresh token and merges the timestamped reply into that
     * Driver row. A scanForMeters value of true requires the activity to be a LandingActivity. The
     * scan starts after success or error alike, but not when the reply cannot be parsed or stored,
     * because that exception skips it.
     */
    public void getNewAccessToken(final String id, final boolean scanForMeters) {
        // Read before the request is sent; an unknown id sends an empty token.
        final String refreshToken = getRefreshToken(id);
        String url = scaleApiUrl + activity.getResources().getString(R.string.auth_url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject responseJSONObject = new JSONObject(response);
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        String timeStamp = sdf.format(calendar.getTime());
                        responseJSONObject.put("timestamp", timeStamp);
                        sqliteUtil.updateSqliteRow(responseJSONObject, "Driver", "_id", id);
                        if (scanForMeters) {
                            ((LandingActivity) activity).scanForMeters();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    if (scanForMeters) {
                        ((LandingActivity) activity).scanForMeters();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("refresh_token", refreshToken);
                params.put("client_id", activity.getResources().getString(R.string.android_client_id));
                params.put("grant_type", "refresh_token");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);
    }

    /**
     * Scans every Driver row. If several share the id, the last one's token wins; no match or an
     * error gives an empty string.
     */
    private String getRefreshToken(final String id) {
        String token = "";
        try {
            JSONArray driversArray = sqliteUtil.getDataFromSQLiteTable("Driver", true);
            for (int i = 0; i < driversArray.length(); i++) {
                JSONObject driver = (JSONObject) driversArray.get(i);
                String driverID = driver.get("_id").toString();
                if (driverID.equals(id)) {
                    token = driver.get("refresh_token").toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * With no LicenseData value, the previously set URL is kept.
     */
    private void setScaleApiUrl() {
        List data = sqliteUtil.readSingleColumnFromSQLite("LicenseData", "ScaleApiUrl");
        if (data.size() > 0) {
            scaleApiUrl = data.get(0).toString();
        }
    }

    /**
     * Downloads truck changes since the stored LatestVersion and writes the reply's Trucks array
     * into the Trucks table. A LicenseData row without LatestVersion makes getString throw, so no
     * request is sent.
     */
    public void getAllTrucks() {
        try {
            JSONArray getLicenseData = sqliteUtil.getDataFromSQLiteTable("LicenseData", false);
            if (getLicenseData.length() > 0) {
                currentLicenseData = (JSONObject) getLicenseData.get(0);
            }
            String versionNumber = currentLicenseData.getString("LatestVersion");
            getTruckDataFromServer(new VolleyCallback() {
                @Override
                public void onVolleySuccess(JSONArray result) {
                    try {
                        if (result.length() > 0) {
                            JSONObject changes = (JSONObject) result.get(0);
                            JSONArray truckArray = (JSONArray) changes.get("Trucks");
                            sqliteUtil.writeDataToSQLite(truckArray, Truck.TABLE_NAME, false);
                        }
                    } catch (Exception e) {
                        if (sqliteUtil.activityId == LandingActivity.LANDING_ACTIVITY_ID) {
                            ((LandingActivity) activity).downloadDataError();
                        }
                    }
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    if (sqliteUtil.activityId == LandingActivity.LANDING_ACTIVITY_ID) {
                        ((LandingActivity) activity).downloadDataError();
                    }
                }
            }, versionNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same bearer header and 30-second retry policy as getDataFromServer, but adds only a
     * version parameter.
     */
    private void getTruckDataFromServer(final VolleyCallback callback, final String versionNumber) {
        String url = scaleApiUrl + activity.getResources().getString(R.string.api_changes_endpoint) + activity.getResources().getString(R.string.api_trucks_endpoint);
        if (!versionNumber.equals("")) {
            url += "?version=" + versionNumber;
        }
        JsonArrayRequest postRequest = new JsonArrayRequest(Request.Method.GET, url, (JSONArray) null,
                response -> callback.onVolleySuccess(response),
                error -> callback.onVolleyError(error)

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (sqliteUtil != null) {
                    headers.put("Authorization", "bearer " + sqliteUtil.getAccessToken(driverID));
                }
                return headers;
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);
    }
}
