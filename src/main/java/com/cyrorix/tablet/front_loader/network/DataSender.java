package com.cyrorix.tablet.front_loader.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.interfaces.VolleyCallback;
import com.cyrorix.tablet.front_loader.utils.SQLiteUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSender {

    private RequestQueue queue;
    private DataRequester dataRequester;

    private SQLiteUtil sqliteUtil;

    private SettingsActivity settingsActivity;
    private Activity activity;

    private String scaleApiUrl;
    private Handler unsentRecordsHandler;
    private Runnable unsentRecordsRunnable;

    public DataSender(Activity activity, int scaleActivity) {
        this.activity = activity;
        this.sqliteUtil = new SQLiteUtil(activity, scaleActivity, activity.getApplicationContext());
        this.dataRequester = new DataRequester(activity);
        this.dataRequester.setSQLiteHelper(sqliteUtil);
        queue = Volley.newRequestQueue(activity.getApplicationContext());

        setScaleApiUrl();
    }


    public void setScaleApiUrl(String scaleApiUrl) {
        this.scaleApiUrl = scaleApiUrl;
    }

    public void setSettingsActivity(SettingsActivity activity) {
        this.settingsActivity = activity;
    }

    //Checking if SettingsActivity has a value lets us keep track of whether the user is currently in the
    //SettingsActivity or not.
    public boolean hasSettingsActivity() {
        return settingsActivity != null;
    }

    public void resetSettingsActivity() {
        settingsActivity = null;
    }

    //Takes a JSON array of records and sends them to our server.
    void postRecordsToServer(final JSONArray jsonArray, final String driverID, String apiEndpoint, final VolleyCallback callback) {
        // The full address is the license's scale API URL, then the shared api_url resource, then
        // the endpoint. If no license row exists, scaleApiUrl is still null, and "null" is
        // concatenated in.
        String url = this.scaleApiUrl + activity.getResources().getString(R.string.api_url) + apiEndpoint;

        JsonArrayRequest postRequest = new JsonArrayRequest(Request.Method.POST, url, jsonArray,
                response -> callback.onVolleySuccess(response),
                error -> callback.onVolleyError(error)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // getHeaders runs when Volley sends the request, so the token is read from SQLite
                // at send time, not when the request is queued.
                headers.put("Authorization", "bearer " + sqliteUtil.getAccessToken(driverID));
                return headers;
            }
        };

        queue.add(postRequest);
    }

    //Handles sending unsent records.
    private void sendUnsentRecords(final JSONArray records, final String apiEndpoint) {
        try {
            if(records.length() > 0) {
                //Records will contain all records of one API type(ex: all Gps Records,
                // all Fault Records, etc).
                //Records must be grouped by DriverID in order to make a POST request with all of it's data
                //That's why DriverID must be stored in a variable to find and group matching DriverID's together.
                JSONArray singleDriversRecords = new JSONArray();
                // Grouping only merges neighbouring records. If one DriverID appears in two
                // separate runs, it is posted as two independent groups, each with its own chain
                // of requests.
                String currentDriverID = ((JSONObject)records.get(0)).get("DriverID").toString();

                for (int ii = 0; ii < records.length(); ii++) {
                    String tempDriverID = ((JSONObject)records.get(ii)).get("DriverID").toString();
                    //When records DriverID changes we know it's time to finish POST request with
                    //the previous DriverID
                    if(!tempDriverID.equals(currentDriverID)) {
                        //Takes the grouped records with same DriverIDs and distributes into bulk post requests.
                        unsentPostHelper(singleDriversRecords, currentDriverID, apiEndpoint);
                        //Current records DriverID is now changed
                        currentDriverID = tempDriverID;
                        //single drivers records will now start recieving records for the new DriverID
                        singleDriversRecords = new JSONArray();
                    }

                    //No need for driver ID once JSONArray has been grouped with a single DriverID
                    ((JSONObject)records.get(ii)).remove("DriverID");
                    singleDriversRecords.put(records.get(ii));

                    //Last remaining records need to be sent and no more should be appended to records
                    if(ii == records.length() - 1) {
                        unsentPostHelper(singleDriversRecords, currentDriverID, apiEndpoint);
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends at most the first 10 records, then calls itself from the Volley callback with the
     * remaining records. The batches for one driver therefore go out one after another, never in
     * parallel. The chain ends when the list is empty, on a success with an empty response, or on
     * any error that is not a primary key violation.
     */
    private void unsentPostHelper(final JSONArray singleDriversRecords, final String driverID, final String apiEndpoint) {
        try {
            JSONArray tempDriverRecords = new JSONArray();
            //Grab 10 or less records from a single drivers data.
            for (int ii = 0; ii < 10; ii++) {
                // When fewer than 10 records remain, only that many are copied. An empty list
                // produces no request and goes to the completion branch.
                if(ii <= singleDriversRecords.length()-1) {
                    tempDriverRecords.put(singleDriversRecords.get(ii));
                }
            }

            if(tempDriverRecords.length() > 0) {
                //Sends POST request with ten records of current drivers data.
                postRecordsToServer(tempDriverRecords, driverID, apiEndpoint, new VolleyCallback() {
                    @Override
                    public void onVolleySuccess(JSONArray response) {
                        // An empty response array stops the chain without deleting anything. Those
                        // records stay in SQLite and are picked up again on the next minute's run.
                        if(response.length() > 0) {
                            try {
                                String recordsKey = activity.getResources().getString(R.string.api_records_key);
                                //This contains records that were received successfully by the server.
                                //We want to remove these from our SQLite.
                                JSONArray sentRecords = (JSONArray) ((JSONObject) response.get(0)).get(recordsKey);
                                //Removes successfully sent records from SQLite table and returns JSONArray without these records
                                JSONArray newSingleDriversRecords = removeRecordsFromSQLite(sentRecords, singleDriversRecords);
                                //Once 10 records successfully sent we send the next ten
                                unsentPostHelper(newSingleDriversRecords, driverID, apiEndpoint);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        try {
                            boolean primaryKeyViolation = true;
                            //If error is a PRIMARY KEY violation type we know that the records already
                            // exist on our server.
                            //We should just remove them from SQLite.
                            if (error.networkResponse != null) {
                                // The server reports a duplicate as text in the error body. The
                                // whole batch is then treated as already stored. It is deleted
                                // locally and sending carries on with the rest.
                                if (new String(error.networkResponse.data, StandardCharsets.UTF_8).contains("Violation of PRIMARY KEY constraint")) {
                                    JSONArray newSingleDriversRecords = removeRecordsFromSQLite(tempDriverRecords, singleDriversRecords);
                                    unsentPostHelper(newSingleDriversRecords, driverID, apiEndpoint);
                                } else {
                                    primaryKeyViolation = false;
                                }
                            } else {
                                primaryKeyViolation = false;
                            }

                            //Any other error stops sending records.
                            if (!primaryKeyViolation) {
                                //We assume that sending records failed because AccessToken is too old and we request new one.
                                dataRequester.getNewAccessToken(driverID, false);
                                // settingsActivity is null when the user is not on that screen. In
                                // that case failures and successes are silent.
                                if (settingsActivity != null && settingsActivity.findViewById(R.id.records_main_layout) != null) {
                                    //Hide loading screen layout
                                    settingsActivity.findViewById(R.id.records_main_layout).setVisibility(View.VISIBLE);
                                    settingsActivity.findViewById(R.id.sending_records_layout).setVisibility(View.INVISIBLE);
                                    Toast.makeText(settingsActivity, "Could Not Send Records", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // The success message appears only once the whole Record table is empty, not just
                // this driver's or this endpoint's records. With several chains running, only the
                // last one to finish shows it.
                if (settingsActivity != null && settingsActivity.findViewById(R.id.records_main_layout) != null && sqliteUtil.getRowsCount("Record") == 0) {
                    //Hide loading screen layout once all records are sent
                    settingsActivity.findViewById(R.id.records_main_layout).setVisibility(View.VISIBLE);
                    settingsActivity.findViewById(R.id.sending_records_layout).setVisibility(View.INVISIBLE);
                    Toast.makeText(settingsActivity, "Records Sent Successfully", Toast.LENGTH_SHORT).show();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //Removes sent records from the SQLite Record table and from the front of the pending records
    private JSONArray removeRecordsFromSQLite(JSONArray records, JSONArray singleDriversRecords) {
        // If any returned record lacks DateTime, the exception skips the SQLite delete.
        // singleDriversRecords is still returned with the fronts already removed before the
        // failure.
        try {
            List<String> ids = new ArrayList<>();
            for (int jj = 0; jj < records.length(); jj++) {
                JSONObject currRecord = (JSONObject) records.get(jj);
                //When sending records to server we receive the same records back.
                //DateTime is what uniquely identifies records in our SQLite database
                ids.add(currRecord.get("DateTime").toString());
                // One element is taken off the front for each record the server returned. This
                // assumes the returned records are the leading entries of singleDriversRecords, in
                // the same count. Otherwise the next batch would skip or repeat records.
                singleDriversRecords.remove(0);
            }

            //Finally remove all successfully sent records
            this.sqliteUtil.removeSqliteRows("Record", "DateTime", ids);

        } catch(Exception e) {
            e.printStackTrace();
        }

        return singleDriversRecords;
    }

    //Sends unsent records every minute on the 00th second
    public void scheduleSendUnsentRecords() {
        // The handler is created once and reused, so a repeat call only cancels the pending run
        // and never stacks a second timer. With no Looper argument it is bound to the thread that
        // first calls this method.
        if(unsentRecordsHandler == null) {
            unsentRecordsHandler = new Handler();
        } else {
            unsentRecordsHandler.removeCallbacks(unsentRecordsRunnable);
        }

        // The next run is scheduled before sending, so an exception thrown while starting the send
        // cannot break the once-a-minute cycle.
        unsentRecordsRunnable = () -> {
            scheduleSendUnsentRecords();
            sendRecords();
        };

        //Gets the number of MS so that each record send will be on the 00 second
        int second = Calendar.getInstance().get(Calendar.SECOND);
        // Second is 0 to 59, so the delay ranges from 1000 to 60000 ms. For example, at second 45
        // the delay is (60 - 45) * 1000 = 15000 ms, which lands on the next 00 second.
        int miliSeconds = (60 - second) * 1000;
        unsentRecordsHandler.postDelayed(unsentRecordsRunnable, miliSeconds);
    }

    public void sendRecords() {
        // AsyncTask.execute is called from the UI thread, so the scheduled runnable can call this
        // from any thread.
        activity.runOnUiThread(() -> new sendUnsentRecordsAsyncTask().execute());
    }

    //Creates a list of column parameters we need to read from SQLite for each API request's records
    private List<String> getRecordParams(String endpoint) {
        // These seven columns are read for every non-message endpoint. DriverID must stay in the
        // list because sendUnsentRecords groups records by it.
        List<String> recordParamColumns = new ArrayList<>();
        recordParamColumns.add("DriverID");
        recordParamColumns.add("DateTime");
        recordParamColumns.add("Latitude");
        recordParamColumns.add("Longitude");
        recordParamColumns.add("MeterSerialNumber");
        recordParamColumns.add("RouteId");
        recordParamColumns.add("ProductId");

        if (endpoint.equals(activity.getResources().getString(R.string.loads_api_endpoint))) {
            recordParamColumns.add("LoadWeight");
            recordParamColumns.add("ContainerWeight");
        }
        if (endpoint.equals(activity.getResources().getString(R.string.loads_api_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.missed_loads_api_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.confirm_pickup_endpoint))) {
            recordParamColumns.add("RFIDTag");
        }
        if (endpoint.equals(activity.getResources().getString(R.string.events_api_endpoint))) {
            recordParamColumns.add("ProblemId");
            recordParamColumns.add("Image");
            recordParamColumns.add("Caption");
            recordParamColumns.add("Album");
            //URIs hold the file paths of the event's images, which are converted to Base64 before sending.
            recordParamColumns.add("URIs");
        }
        if (endpoint.equals(activity.getResources().getString(R.string.assets_api_endpoint))) {
            recordParamColumns.add("Pickup");
            recordParamColumns.add("AssetId");
        }
        if (endpoint.equals(activity.getResources().getString(R.string.meter_power_api_endpoint))) {
            recordParamColumns.add("Power");
        }
        if (endpoint.equals(activity.getResources().getString(R.string.landfill_api_endpoint))) {
            recordParamColumns.add("EmptyWeight");
        }
        // CyrorixAccount is requested only for these endpoints. Any column added here must exist
        // in the Record table, or the read will fail.
        if (endpoint.equals(activity.getResources().getString(R.string.loads_api_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.events_api_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.assets_api_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.learn_location_api_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.arrive_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.depart_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.missed_loads_api_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.confirm_pickup_endpoint))) {
            recordParamColumns.add("CyrorixAccount");
        }
        if (endpoint.equals(activity.getResources().getString(R.string.loads_api_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.zero_api_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.landfill_api_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.missed_loads_api_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.confirm_pickup_endpoint))) {
            recordParamColumns.add("NetVehicleWeight");
        }
        if (endpoint.equals(activity.getResources().getString(R.string.landfill_api_endpoint)) ||
                endpoint.equals(activity.getResources().getString(R.string.missed_loads_api_endpoint))) {
            recordParamColumns.add("GrossWeight");
        }

        return recordParamColumns;
    }

    //Message records require a different set of parameters than other records
    private List<String> getMessageParams() {
        List<String> recordParamColumns = new ArrayList<>();
        // DriverID groups the records and DateTime marks them sent, as for the other records.
        recordParamColumns.add("DriverID");
        recordParamColumns.add("DateTime");
        recordParamColumns.add("Msg");
        recordParamColumns.add("MeterSerialNumber");
        recordParamColumns.add("UserId");
        recordParamColumns.add("Created");

        return recordParamColumns;
    }

    //Take file path or image uri received from the phone then create a json array with the base64 image and corresponding caption
    private JSONArray getAlbumFromURIs(String URIs) {
        JSONArray album = new JSONArray();
        try {
            // URIs must be a JSON array of objects that each have Image and Caption. Any parse or
            // image failure stops the loop, and the photos converted so far are returned.
            JSONArray jsonArray = new JSONArray(URIs);
            for(int ii = 0; ii < jsonArray.length(); ii++) {
                //Get photo file path
                String photoPath = ((JSONObject)jsonArray.get(ii)).get("Image").toString();
                Context context = this.activity.getApplicationContext();
                //Find photo's URI
                Uri image_uri = getImageContentUri(context, new File(photoPath));
                String caption = ((JSONObject)jsonArray.get(ii)).get("Caption").toString();
                //Get photo using photo's URI
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.activity.getContentResolver(), image_uri);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                JSONObject picture = new JSONObject();
                //Convert photo to Base64 string
                byte[] img = stream.toByteArray();
                String image = Base64.encodeToString(img, Base64.DEFAULT);
                //Add Base64 image and caption to JSONObject
                picture.put("Image", image);
                picture.put("Caption", caption);
                //Add JSONObject to JSONArray
                album.put(picture);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return album;
    }

    //Takes a file path returns the phones URI associated with that image
    private static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The cursor is closed before returning on both paths, so it never leaks.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Only the first LicenseData row is used. With no rows, scaleApiUrl keeps whatever value it
     * had before.
     */
    private void setScaleApiUrl() {
        List licenseData = sqliteUtil.readSingleColumnFromSQLite("LicenseData", "ScaleApiUrl");
        if (licenseData.size() > 0) {
            scaleApiUrl = licenseData.get(0).toString();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class sendUnsentRecordsAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                //Since there are multiple API endpoints with data stored in the same SQLite table
                //We have to read the API endpoint values to know what type of records we're searching among all records.
                String[] apiEndpoints = new String[]{activity.getResources().getString(R.string.loads_api_endpoint),
                        activity.getResources().getString(R.string.gps_api_endpoint),
                        activity.getResources().getString(R.string.events_api_endpoint),
                        activity.getResources().getString(R.string.assets_api_endpoint),
                        activity.getResources().getString(R.string.missed_loads_api_endpoint),
                        activity.getResources().getString(R.string.learn_location_api_endpoint),
                        activity.getResources().getString(R.string.meter_power_api_endpoint),
                        activity.getResources().getString(R.string.zero_api_endpoint),
                        activity.getResources().getString(R.string.landfill_api_endpoint),
                        activity.getResources().getString(R.string.confirm_pickup_endpoint),
                        activity.getResources().getString(R.string.arrive_endpoint),
                        activity.getResources().getString(R.string.depart_endpoint),
                        activity.getResources().getString(R.string.api_messages_endpoint),
                };

                for(String apiEndpoint : apiEndpoints) {
                    List<String> recordParamColumns;
                    if(apiEndpoint.equals(activity.getResources().getString(R.string.api_messages_endpoint))) {
                        //Messages have their own set of parameters that they store in SQLite
                        recordParamColumns = getMessageParams();
                    } else {
                        //Other API endpoints share a common set of parameters plus endpoint specific ones
                        recordParamColumns = getRecordParams(apiEndpoint);
                    }
                    String[] parameterColumns = new String[recordParamColumns.size()];
                    for (int ii = 0; ii < parameterColumns.length; ii++) {
                        parameterColumns[ii] = recordParamColumns.get(ii);
                    }

                    //Returns JSONArray of records from SQLite. Records have a set of 
                    //parameters that we want. These parameters were created earlier.
                    JSONArray records = sqliteUtil.readValuesFromSQLite("Record", parameterColumns, "ApiEndpoint LIKE ? ", new String[] {apiEndpoint});

                    if(records.length() > 0) {
                        //All events can either contain multiple images or an image
                        //We check if the current records contain multiple images by checking
                        //if it contains URIs.
                        //If it does then they are converted to base64 in an array by calling getAlbumFromURIs.
                        //Then we add this array as an array as the records "Album" parameter.
                        //We then have to remove the old images URIs.
                        //If the current records doesn't contain URIs it might contain an image
                        //We know this if it has a Image parameter but not URIs.
                        //In this case We convert the image to base64 then set a new "Image" parameter as the base64
                        //string. Then we need to remove the old image URIs, as well as "Album" as the parameter
                        if(apiEndpoint.equals(activity.getResources().getString(R.string.events_api_endpoint))) {
                            for (int ii = 0; ii < records.length(); ii++) {
                                if(((JSONObject)records.get(ii)).has("URIs")) {
                                    // A present but empty URIs value leaves Image, URIs and Album
                                    // as they are. The else branch is never taken for such
                                    // records, so the Image path is not converted.
                                    if(!((JSONObject)records.get(ii)).get("URIs").equals("")) {
                                        JSONArray album = getAlbumFromURIs(((JSONObject)records.get(ii)).get("URIs").toString());
                                        ((JSONObject)records.get(ii)).put("Album", album);
                                        ((JSONObject)records.get(ii)).remove("URIs");
                                        ((JSONObject)records.get(ii)).remove("Image");
                                    }
                                } else if(((JSONObject)records.get(ii)).has("Image") && !((JSONObject)records.get(ii)).get("Image").equals("")) {
                                    try {
                                    //Get phone image
                                    String photoPath = ((JSONObject)records.get(ii)).get("Image").toString();
                                    // Unlike album photos, a single Image path is opened directly
                                    // as a file URI, without a MediaStore lookup.
                                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(new File(photoPath)));
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    //Convert image to base64 string
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                                    byte[] img = stream.toByteArray();
                                    String image = Base64.encodeToString(img, Base64.DEFAULT);
                                    //Replace the image file path with the Base64 image
                                    ((JSONObject)records.get(ii)).put("Image", image);
                                    ((JSONObject)records.get(ii)).remove("URIs");
                                    ((JSONObject)records.get(ii)).remove("Album");
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        sendUnsentRecords(records, apiEndpoint);
                    }
                }

            } catch(Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
        }
    }
}
