/*
 * Checks the entered name and password, then logs in through the activity's data requester. On
 * success it saves the login data with a SHA-256 hash of the password, records the driver ID and
 * starts the truck download. If the request fails, it compares the credentials with drivers
 * already saved in SQLite and logs in offline on a match; otherwise it puts the login form back
 * with an error. login reads clickedOnDriverName and driverUserName from the activity, which
 * ListAdapterHelper.askForPassword sets when a driver's name is pressed, so that path needs that
 * call first.
 */
package com.cyrorix.tablet.front_loader.landing;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.LandingActivity;
import com.cyrorix.tablet.front_loader.interfaces.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginHelper {

    /**
     * The activity whose views and shared fields (sqliteUtil, dataRequester, driverID, drivers)
     * this helper reads and writes.
     */
    private LandingActivity landingActivity;

    /**
     * Constructor
     *
     * @param landingActivity - LandingActivity.this
     */
    public LoginHelper(LandingActivity landingActivity) {
        this.landingActivity = landingActivity;
    }

    /**
     * Attempt to login with the given username/password
     */
    public void login() {
        //Get Organization ID and Location ID
        String organization = "" + landingActivity.sqliteUtil.readSingleColumnFromSQLite("LicenseData", "Organization").get(0);
        String location = "" + landingActivity.sqliteUtil.readSingleColumnFromSQLite("LicenseData", "Location").get(0);

        final String userName;
        // A pressed driver's stored name is used as is, but a typed name is lowercased, so typing
        // "Bob" sends and compares "bob" both online and offline.
        if(landingActivity.clickedOnDriverName) {
            //If they clicked on a driver's name
            userName = landingActivity.driverUserName;
        } else {
            //If they used the EditText View to login
            EditText userNameEdit = landingActivity.findViewById(R.id.driver_name);
            userName = userNameEdit.getText().toString().toLowerCase();
        }
        EditText passwordEdit = landingActivity.findViewById(R.id.driver_password);
        final String password = passwordEdit.getText().toString();

        // The name is checked before the password, so with both empty only the name message is
        // shown.
        if (userName.equals("")) {
            // A missing name or password shows its message under the form, which stays up for
            // another try.
            landingActivity.setErrorMessage("Please Enter a Name");
            landingActivity.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
        } else if (password.equals("")) {
            landingActivity.setErrorMessage("Please Enter a Password");
            landingActivity.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
        } else {
            //Hide login box and icons
            landingActivity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            landingActivity.findViewById(R.id.error_text).setVisibility(View.INVISIBLE);
            landingActivity.findViewById(R.id.login).setVisibility(View.INVISIBLE);
            landingActivity.findViewById(R.id.go_back_login_button).setVisibility(View.INVISIBLE);
            landingActivity.findViewById(R.id.login_icons).setVisibility(View.INVISIBLE);

            TextView loginStatus = landingActivity.findViewById(R.id.login_status);
            loginStatus.setText(landingActivity.getResources().getString(R.string.logging_in));

            //Log In User
            landingActivity.dataRequester.logIn(new VolleyCallback() {
                @Override
                public void onVolleySuccess(JSONArray result) {
                    try {
                        // Only the first element of the server result is used. Username and the
                        // hashed password are added to it before it is written, so this path saves
                        // only the hash, not the typed password.
                        JSONObject loginData = (JSONObject) result.get(0);
                        String hashedPassword = landingActivity.dataRequester.SHA256(password);
                        // The lookup runs before writeLoginDataToSQLite, so it sees the Driver
                        // rows as they were before this login; an empty string is treated as no
                        // matching driver.
                        String driverID = landingActivity.sqliteUtil.getDriverID(userName, hashedPassword);

                        loginData.put("Username", userName);
                        loginData.put("Password", hashedPassword);
                        landingActivity.dataRequester.writeLoginDataToSQLite(loginData, driverID);

                        //If a Driver ID was found
                        if (!driverID.equals("")) {
                            landingActivity.driverID = driverID;

                            //Set the Driver ID for later requests
                            landingActivity.dataRequester.setDriverID(landingActivity.driverID);

                            //Download All Trucks
                            landingActivity.dataRequester.getAllTrucks();
                            landingActivity.downloadingTrucksBeforeScanning = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    // Stays false unless a saved driver matches both the username and the hash of
                    // the typed password.
                    boolean driverIsPastDriver = false;

                    //If the request fails - use credentials in SQLite to check if they are valid or not
                    try {
                        JSONArray pastDrivers = landingActivity.sqliteUtil.getDataFromSQLiteTable("Driver", true);
                        String hashedPassword = landingActivity.dataRequester.SHA256(password);
                        // Every saved row is checked without stopping early, so if several rows
                        // match, getAllTrucks runs once for each and the last match's _id is the
                        // one kept.
                        for(int i = 0; i < pastDrivers.length(); i++) {
                            //If the Drivers Account is valid
                            if(((JSONObject) pastDrivers.get(i)).get("Username").equals(userName) && ((JSONObject) pastDrivers.get(i)).get("Password").equals(hashedPassword)) {
                                //Log the Driver In
                                landingActivity.driverID = ((JSONObject) pastDrivers.get(i)).get("_id").toString();

                                //Set the Driver ID for later requests
                                landingActivity.dataRequester.setDriverID(landingActivity.driverID);

                                //Download All Trucks
                                landingActivity.dataRequester.getAllTrucks();
                                landingActivity.downloadingTrucksBeforeScanning = true;
                                driverIsPastDriver = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //If there was an invalid name and login credentials
                    if(!driverIsPastDriver) {
                        landingActivity.setErrorMessage("ERROR #105: Check your internet connection");
                        landingActivity.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
                        landingActivity.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                        landingActivity.findViewById(R.id.login).setVisibility(View.VISIBLE);
                        if(landingActivity.drivers.size() > 0) landingActivity.findViewById(R.id.go_back_login_button).setVisibility(View.VISIBLE);
                        landingActivity.findViewById(R.id.login_icons).setVisibility(View.VISIBLE);
                    }
                }
            }, userName, password, organization, location);
        }
    }
}
