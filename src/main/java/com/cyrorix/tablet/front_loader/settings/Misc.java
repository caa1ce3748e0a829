/*
 * Links the miscellaneous settings screen of SettingsActivity to a Bundle of stored preferences,
 * in both directions. initMisc fills the checkboxes, text fields and two AM/PM spinners from the
 * incoming Bundle. updateDataForMisc turns meter data into the container set point and unit
 * labels, and keeps the last values it showed. finishMisc reads every widget back, sends the power
 * and set point to the services, and returns the values as result extras under the keys initMisc
 * reads. Every widget is found through the activity's findViewById, so these calls need the
 * activity's layout holding these views to be in place.
 */
package com.cyrorix.tablet.front_loader.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

/**
 * Keeps no settings of its own except the two last-shown meter values; every other value lives in
 * the widgets between initMisc and finishMisc.
 */
public class Misc {
    /**
     * Owning activity, used for view lookups, resources, meter data, service messages and
     * delivering the result.
     */
    private SettingsActivity settingsActivity;
    /**
     * Starts at Integer.MIN_VALUE so the first updateDataForMisc call with meter data redraws the
     * fields, unless a reading happens to equal that value.
     */
    private int currentContainerSetPoint = Integer.MIN_VALUE;
    private int currentRFIDPower = Integer.MIN_VALUE;
    /**
     * Byte offset into the meter data where threeBytesToInt reads the RFID power. It is read only
     * when the activity is not a pin system.
     */
    private static final int RFID_POWER_ADDRESS = 8;
    /**
     * Resource IDs of the save button and the two go-back buttons on this screen.
     */
    public int[] buttonIds = {
        R.id.misc_save_button,
        R.id.misc_non_scale_go_back_button,
        R.id.misc_scale_go_back_button
    };

    public Misc(SettingsActivity activity) {
        settingsActivity = activity;
    }

    /**
     * The scale, non-scale and time sections are filled first, then the general driver and route
     * checkboxes.
     */
    public void initMisc(Bundle storedValues) {
        initMiscScales(storedValues);
        initMiscNoScales(storedValues);
        initMiscTimes(storedValues);

        // Bundle.getBoolean gives false for an absent key, so any missing option shows unchecked.
        boolean askDriverToTakePictures = storedValues.getBoolean("askDriverToTakePictures");
        boolean onlySendPicturesWithWifi = storedValues.getBoolean("onlySendPicturesOverWifi");
        boolean askDriverForPassword = storedValues.getBoolean("askDriverForPassword");
        boolean skipDriveLogin = storedValues.getBoolean("skipDriverLogin");
        boolean skipRetryDownload = storedValues.getBoolean("skipRetryDownload");
        boolean scoutRouteMode = storedValues.getBoolean("scoutRouteMode");

        ((CheckBox) this.settingsActivity.findViewById(R.id.ask_to_take_picture_with_device_checkbox)).setChecked(askDriverToTakePictures);
        ((CheckBox) this.settingsActivity.findViewById(R.id.only_send_pictures_over_wifi_checkbox)).setChecked(onlySendPicturesWithWifi);
        ((CheckBox) this.settingsActivity.findViewById(R.id.ask_driver_for_password_checkbox)).setChecked(askDriverForPassword);
        ((CheckBox) this.settingsActivity.findViewById(R.id.skip_driver_login_checkbox)).setChecked(skipDriveLogin);
        ((CheckBox) this.settingsActivity.findViewById(R.id.skip_retry_download_checkbox)).setChecked(skipRetryDownload);

        ((CheckBox) this.settingsActivity.findViewById(R.id.scout_route_mode_checkbox)).setChecked(scoutRouteMode);
    }

    private void initMiscScales(Bundle storedValues) {
        boolean skipTruckSelect = storedValues.getBoolean("skipTruckSelectIfPaired");
        boolean getDriverConfirmation = storedValues.getBoolean("getDriverConfirmation");
        boolean rfidMode = storedValues.getBoolean("rfid_mode");
        // getString gives null for an absent key; the text field is set from that value as it is.
        String rfidDuration = storedValues.getString("rfidReadDuration");

        String tareWeight = storedValues.getString("TareWeight");
        String overflowWeight = storedValues.getString("overflow_weight");

        EditText tareEdittext = (EditText) this.settingsActivity.findViewById(R.id.tare_weight);
        EditText overflowEdittext = (EditText) this.settingsActivity.findViewById(R.id.overflow_weight);

        tareEdittext.setText(tareWeight);
        overflowEdittext.setText(overflowWeight);

        ((CheckBox) this.settingsActivity.findViewById(R.id.skip_truck_select_checkbox)).setChecked(skipTruckSelect);
        ((CheckBox) this.settingsActivity.findViewById(R.id.get_driver_confirmation_checkbox)).setChecked(getDriverConfirmation);
        ((CheckBox) this.settingsActivity.findViewById(R.id.rfid_mode_checkbox)).setChecked(rfidMode);

        ((EditText) this.settingsActivity.findViewById(R.id.rfid_read_duration)).setText(rfidDuration);

        // On an arm angle sensor, or when no scales are connected, the tare, overflow and set
        // point rows are hidden. Their fields are still filled, and finishMisc still reads and
        // saves them.
        if(this.settingsActivity.isArmAngleSensor() || !settingsActivity.scalesConnected) {
            this.settingsActivity.findViewById(R.id.tare_weight_container).setVisibility(View.GONE);
            this.settingsActivity.findViewById(R.id.overflow_weight_container).setVisibility(View.GONE);
            this.settingsActivity.findViewById(R.id.container_set_pt_container).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the options used when no scale is present. Each key matches the one finishMisc writes
     * back.
     */
    private void initMiscNoScales(Bundle storedValues) {
        boolean dontScanForTrucks = storedValues.getBoolean("dontScanForTrucks");
        boolean showArrive = storedValues.getBoolean("showArrive");
        boolean showDepart = storedValues.getBoolean("showDepart");
        boolean autoConfirm = storedValues.getBoolean("autoConfirmWhenDetected");
        boolean rememberTruck = storedValues.getBoolean("lastNonScaleTruck");
        boolean hideConfirmPickupButton = storedValues.getBoolean("hideConfirmPickupButton");

        ((CheckBox) this.settingsActivity.findViewById(R.id.dont_scan_for_trucks_checkbox)).setChecked(dontScanForTrucks);
        ((CheckBox) this.settingsActivity.findViewById(R.id.show_arrive_checkbox)).setChecked(showArrive);
        ((CheckBox) this.settingsActivity.findViewById(R.id.show_depart_checkbox)).setChecked(showDepart);
        ((CheckBox) this.settingsActivity.findViewById(R.id.auto_confirm_when_detected_checkbox)).setChecked(autoConfirm);
        ((CheckBox) this.settingsActivity.findViewById(R.id.remember_current_truck_checkbox)).setChecked(rememberTruck);
        ((CheckBox) this.settingsActivity.findViewById(R.id.hide_confirm_pickup_button_checkbox)).setChecked(hideConfirmPickupButton);
    }

    private void initMiscTimes(Bundle storedValues) {
        String driverLogoutTime = storedValues.getString("logOutDriverTime");
        String routeResetTime = storedValues.getString("resetRoutesTime");

        boolean driverLogout = storedValues.getBoolean("logOutDriver");
        boolean resetRoutes = storedValues.getBoolean("resetRoutes");

        EditText logoutDriverHour = (EditText) this.settingsActivity.findViewById(R.id.logout_driver_hour);
        EditText logoutDriverMinute = (EditText) this.settingsActivity.findViewById(R.id.logout_driver_minute);
        EditText resetRoutesHour = (EditText) this.settingsActivity.findViewById(R.id.reset_routes_hour);
        EditText resetRoutesMinute = (EditText) this.settingsActivity.findViewById(R.id.reset_routes_minute);
        Spinner logoutDriverAMPM = (Spinner) this.settingsActivity.findViewById(R.id.logout_driver_ampm);
        Spinner resetRoutesAMPM = (Spinner) this.settingsActivity.findViewById(R.id.reset_routes_ampm);

        // One adapter serves both spinners. Its items come from the same am_pm array that is used
        // to compare and to save, so a spinner position matches an index in that array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.settingsActivity, R.array.am_pm, R.layout.arm_fork_spinner);
        adapter.setDropDownViewResource(R.layout.arm_fork_spinner);

        logoutDriverAMPM.setAdapter(adapter);
        resetRoutesAMPM.setAdapter(adapter);

        // ampm[0] pairs with spinner position 0. Any other stored third part selects position 1.
        String[] ampm = this.settingsActivity.getResources().getStringArray(R.array.am_pm);

        // Used when a stored time has fewer than three parts.
        String defaultHour = "12";
        String defaultMinute = "00";

        // Stored times have the form hour:minute:ampm
        String[] driverLogoutTimeArray = driverLogoutTime.split(":");
        // An empty stored string splits to a single element, so the fields show 12, 00 and
        // position 0. Parts after the third are ignored.
        if(driverLogoutTimeArray.length < 3) {
            logoutDriverHour.setText(defaultHour);
            logoutDriverMinute.setText(defaultMinute);
            logoutDriverAMPM.setSelection(0);
        } else {
            logoutDriverHour.setText(driverLogoutTimeArray[0]);
            logoutDriverMinute.setText(driverLogoutTimeArray[1]);

            // Only an exact match with the first am_pm entry selects position 0; any other text,
            // including a different case, selects 1.
            if(driverLogoutTimeArray[2].equals(ampm[0])) {
                logoutDriverAMPM.setSelection(0);
            } else {
                logoutDriverAMPM.setSelection(1);
            }
        }

        // The route reset time is parsed the same way as the logout time.
        String[] resetRoutesTimeArray = routeResetTime.split(":");
        if(resetRoutesTimeArray.length < 3) {
            resetRoutesHour.setText(defaultHour);
            resetRoutesMinute.setText(defaultMinute);
            resetRoutesAMPM.setSelection(0);
        } else {
            resetRoutesHour.setText(resetRoutesTimeArray[0]);
            resetRoutesMinute.setText(resetRoutesTimeArray[1]);

            if(resetRoutesTimeArray[2].equals(ampm[0])) {
                resetRoutesAMPM.setSelection(0);
            } else {
                resetRoutesAMPM.setSelection(1);
            }
        }

        ((CheckBox) this.settingsActivity.findViewById(R.id.log_out_checkbox)).setChecked(driverLogout);
        ((CheckBox) this.settingsActivity.findViewById(R.id.reset_routes_checkbox)).setChecked(resetRoutes);
    }

    /**
     * Refreshes the set point field and the three unit labels from the activity's meter data. It
     * does nothing while that data is empty.
     */
    public void updateDataForMisc() {
        if(this.settingsActivity.getMeterData().size() > 0) {
            int rfidPower = 0;
            // On a pin system the power stays 0 and is not read from the meter data.
            if(!this.settingsActivity.isPinSystem()) {
                rfidPower = IOHelper.threeBytesToInt(RFID_POWER_ADDRESS, this.settingsActivity.getMeterData());
            }

            // The container set point is the three-byte value at offset 3. The units come from the
            // single config byte.
            int containerSetPoint = IOHelper.threeBytesToInt(3, this.settingsActivity.getMeterData());
            int units = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS, this.settingsActivity.getMeterData());
            // getUnitsIndex converts the raw config byte into an index into the units string array
            // used below.
            units = SettingsActivity.getUnitsIndex(units);
            final String[] unitsArr = settingsActivity.getResources().getStringArray(R.array.units);

            // Only a change in set point or power triggers a redraw. Units are stored, and the
            // labels rewritten, only inside this branch.
            if(containerSetPoint != currentContainerSetPoint || rfidPower != currentRFIDPower) {
                currentContainerSetPoint = containerSetPoint;
                currentRFIDPower = rfidPower;
                // Kept on the activity so other settings sections can use the current units.
                settingsActivity.currentUnits = units;
                settingsActivity.updateEditText(R.id.container_set_pt, "" + containerSetPoint);
                settingsActivity.updateTextView(R.id.container_set_point_units, "" + unitsArr[units]);
                settingsActivity.updateTextView(R.id.tare_units, "" + unitsArr[units]);
                settingsActivity.updateTextView(R.id.overflow_units, "" + unitsArr[units]);
            }
        }
    }

    public void finishMisc() {
        // Runs before any field is read, so empty numeric fields are sent and saved as "0". For
        // example, an empty set point is sent as "<power>,0".
        checkEditTextsForZero();
        // The power part of the message is the one handed in by the caller; only the set point
        // comes from the screen.
        String rfidPower = this.settingsActivity.getIntent().getStringExtra(MainActivity.RFID_POWER_EXTRA);
        // After the zero fill this text is never empty. It is sent exactly as typed, with no
        // parsing or range check.
        EditText containerSetPtEdit = (EditText) this.settingsActivity.findViewById(R.id.container_set_pt);
        String containerSetPt = containerSetPtEdit.getText().toString();
        // Message 7 carries "power,setPoint" joined by a comma, for example "1000,1500".
        this.settingsActivity.sendMessageToServices(IOHelper.MISC, rfidPower + "," + containerSetPt);

        boolean skipTruckSelect = ((CheckBox) this.settingsActivity.findViewById(R.id.skip_truck_select_checkbox)).isChecked();
        boolean getDriverConfirmation = ((CheckBox) this.settingsActivity.findViewById(R.id.get_driver_confirmation_checkbox)).isChecked();
        boolean rfidMode = ((CheckBox) this.settingsActivity.findViewById(R.id.rfid_mode_checkbox)).isChecked();
        boolean dontScanForTrucks = ((CheckBox) this.settingsActivity.findViewById(R.id.dont_scan_for_trucks_checkbox)).isChecked();
        boolean showArrive = ((CheckBox) this.settingsActivity.findViewById(R.id.show_arrive_checkbox)).isChecked();
        boolean showDepart = ((CheckBox) this.settingsActivity.findViewById(R.id.show_depart_checkbox)).isChecked();
        boolean autoConfirm = ((CheckBox) this.settingsActivity.findViewById(R.id.auto_confirm_when_detected_checkbox)).isChecked();
        boolean rememberCurrentTruck = ((CheckBox) this.settingsActivity.findViewById(R.id.remember_current_truck_checkbox)).isChecked();
        boolean hideConfirmPickupButton = ((CheckBox) this.settingsActivity.findViewById(R.id.hide_confirm_pickup_button_checkbox)).isChecked();

        // These fields are read even when initMiscScales hid their rows, so hidden values go back
        // unchanged.
        String tareWeight = ((EditText) this.settingsActivity.findViewById(R.id.tare_weight)).getText().toString();
        String overflowWeight = ((EditText) this.settingsActivity.findViewById(R.id.overflow_weight)).getText().toString();
        String rfidDuration = ((EditText) this.settingsActivity.findViewById(R.id.rfid_read_duration)).getText().toString();

        Intent resultIntent = new Intent();

        // getMiscExtras supplies the general and time keys; the scale, non-scale and RFID keys are
        // added here.
        Bundle extras = getMiscExtras();
        extras.putBoolean("skipTruckSelectIfPaired",skipTruckSelect);
        extras.putBoolean("getDriverConfirmation", getDriverConfirmation);
        extras.putBoolean("rfid_mode",rfidMode);

        extras.putString("TareWeight",tareWeight);
        extras.putString("overflow_weight",overflowWeight);

        extras.putString("rfidReadDuration",rfidDuration);

        extras.putBoolean("dontScanForTrucks", dontScanForTrucks);
        extras.putBoolean("showArrive", showArrive);
        extras.putBoolean("showDepart", showDepart);
        extras.putBoolean("autoConfirmWhenDetected", autoConfirm);
        extras.putBoolean("lastNonScaleTruck", rememberCurrentTruck);
        extras.putBoolean("hideConfirmPickupButton", hideConfirmPickupButton);

        resultIntent.putExtras(extras);

        // The result is set before finish so that it is delivered to the activity that started the
        // settings screen.
        this.settingsActivity.setResult(Activity.RESULT_OK,resultIntent);
        this.settingsActivity.finish();
    }

    /**
     * Builds the Bundle with the time and general driver options, using the same keys initMisc
     * reads, so saving and reopening restores the screen.
     */
    private Bundle getMiscExtras() {
        Bundle bundle = new Bundle();

        boolean logoutDriver = ((CheckBox) this.settingsActivity.findViewById(R.id.log_out_checkbox)).isChecked();
        boolean resetRoutes = ((CheckBox) this.settingsActivity.findViewById(R.id.reset_routes_checkbox)).isChecked();
        boolean askDriverToTakePictures = ((CheckBox) this.settingsActivity.findViewById(R.id.ask_to_take_picture_with_device_checkbox)).isChecked();
        boolean onlySendPicturesWithWifi = ((CheckBox) this.settingsActivity.findViewById(R.id.only_send_pictures_over_wifi_checkbox)).isChecked();
        boolean askDriverForPassword = ((CheckBox) this.settingsActivity.findViewById(R.id.ask_driver_for_password_checkbox)).isChecked();
        boolean skipDriverLogin = ((CheckBox) this.settingsActivity.findViewById(R.id.skip_driver_login_checkbox)).isChecked();
        boolean skipRetryDownload = ((CheckBox) this.settingsActivity.findViewById(R.id.skip_retry_download_checkbox)).isChecked();
        boolean scoutRouteMode = ((CheckBox) this.settingsActivity.findViewById(R.id.scout_route_mode_checkbox)).isChecked();

        bundle.putBoolean("logOutDriver", logoutDriver);
        bundle.putBoolean("resetRoutes", resetRoutes);
        // Saved as hour:minute:ampm, the form initMiscTimes splits on ":".
        bundle.putString("logOutDriverTime", getLogoutTime());
        bundle.putString("resetRoutesTime", getResetRoutesTime());
        bundle.putBoolean("askDriverToTakePictures", askDriverToTakePictures);
        bundle.putBoolean("onlySendPicturesOverWifi", onlySendPicturesWithWifi);
        bundle.putBoolean("askDriverForPassword", askDriverForPassword);
        bundle.putBoolean("skipDriverLogin", skipDriverLogin);
        bundle.putBoolean("skipRetryDownload", skipRetryDownload);
        bundle.putBoolean("scoutRouteMode", scoutRouteMode);
        return bundle;
    }

    private String getLogoutTime() {
        return getTime(R.id.logout_driver_hour, R.id.logout_driver_minute, R.id.logout_driver_ampm);
    }

    private String getResetRoutesTime() {
        return getTime(R.id.reset_routes_hour, R.id.reset_routes_minute, R.id.reset_routes_ampm);
    }

    /**
     * Joins the hour text, the minute text and the selected am_pm entry with colons. For example,
     * hour "7", minute "5" and position 1 give "7:05:" followed by the second am_pm entry.
     */
    private String getTime(int hourID, int minuteID, int ampmId) {
        String[] ampmArr = this.settingsActivity.getResources().getStringArray(R.array.am_pm);

        String hour = ((EditText) this.settingsActivity.findViewById(hourID)).getText().toString();
        String minute = ((EditText) this.settingsActivity.findViewById(minuteID)).getText().toString();
        // The spinner position indexes the am_pm array directly, because the adapter was built
        // from that array.
        String ampm = ampmArr[((Spinner) this.settingsActivity.findViewById(ampmId)).getSelectedItemPosition()];

        // Only a one-digit minute is padded. The hour is kept as typed, and an empty or longer
        // minute is left unchanged.
        if(minute.length() == 1) {
            minute = "0" + minute;
        }

        return hour + ":" + minute + ":" + ampm;
    }

    /**
     * Writes "0" into each of the four numeric fields that is empty, so that finishMisc never
     * sends or saves an empty number.
     */
    private void checkEditTextsForZero() {
        int[] editTextIds = new int[] { R.id.tare_weight, R.id.overflow_weight, R.id.rfid_read_duration, R.id.container_set_pt };
        for(int editTextId : editTextIds) {
            EditText et = (EditText) settingsActivity.findViewById(editTextId);

            // Only exactly empty text is replaced. Text made of spaces is left as it is.
            if(et.getText().toString().equals("")) {
                et.setText("0");
            }
        }
    }
}
