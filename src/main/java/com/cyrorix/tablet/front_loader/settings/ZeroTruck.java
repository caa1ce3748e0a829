/*
 * Drives the truck zeroing screen. When constructed, it loads this meter's truck row from SQLite.
 * It pre-fills the tare field and keeps the weight unit labels in step with the meter's config
 * byte. On confirm, it returns the gross and tare weights to the caller and saves the tare back to
 * the truck row. setViews and updateDataForZeroTruck fill the screen, and zeroTruck ends it.
 * currentTruck is shared between the load in the constructor and the save in saveTareForTruck.
 */
package com.cyrorix.tablet.front_loader.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZeroTruck {
    private SettingsActivity settingsActivity;
    private JSONObject currentTruck;
    public ZeroTruck(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
        this.currentTruck = this.getTruckData();
    }

    public void setViews() {
        try {
            // Without scales connected the button is relabelled, and zeroTruck then accepts the
            // form only when both weights are filled in.
            if (!this.settingsActivity.scalesConnected) {
                ((Button) this.settingsActivity.findViewById(R.id.zero_truck_btn)).setText("Confirm Dump");
            }

            if (this.currentTruck != null) {
                String tare = this.currentTruck.getString("Tare");
                // Only a positive stored tare is shown. A missing Tare key or non-numeric text
                // throws and is caught below, leaving the field as it was.
                if (Integer.parseInt(tare) > 0) {
                    ((TextView) this.settingsActivity.findViewById(R.id.zero_truck_tare_weight)).setText(tare);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDataForZeroTruck() {
        if (this.settingsActivity.getMeterData().size() > 0) {
            // The unit index is derived from a config byte and used to index the units string
            // array. The labels are rewritten only when it differs from the activity's
            // currentUnits.
            int units = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS, this.settingsActivity.getMeterData());
            units = SettingsActivity.getUnitsIndex(units);
            String[] unitsArr = this.settingsActivity.getResources().getStringArray(R.array.units);
            if (units != this.settingsActivity.currentUnits) {
                this.settingsActivity.currentUnits = units;
                this.settingsActivity.updateTextView(R.id.zero_truck_gross_units, unitsArr[units]);
                this.settingsActivity.updateTextView(R.id.zero_truck_tare_units, unitsArr[units]);
            }
        }
    }

    public void zeroTruck() {
        EditText grossEditText = (EditText) this.settingsActivity.findViewById(R.id.zero_truck_gross_weight);
        EditText tareEditText = (EditText) this.settingsActivity.findViewById(R.id.zero_truck_tare_weight);
        String grossWeight = grossEditText.getText().toString();
        String tareWeight = tareEditText.getText().toString();
        String weightNeeded = "";
        // Gross is checked first, so when both fields are empty the alert asks for the Gross
        // weight.
        if (grossWeight.equals("")) {
            weightNeeded = "Gross";
        } else if (tareWeight.equals("")) {
            weightNeeded = "Tare";
        }

        // With scales connected, empty fields are still returned as empty strings, and the empty
        // tare is saved.
        if (this.settingsActivity.scalesConnected || weightNeeded.equals("")) {
            Intent intent = new Intent(this.settingsActivity.getApplicationContext(), MainActivity.class);
            intent.putExtra(this.settingsActivity.getString(R.string.gross_weight), grossWeight);
            intent.putExtra(this.settingsActivity.getString(R.string.tare_weight), tareWeight);
            this.saveTareForTruck(tareWeight);
            this.settingsActivity.setResult(Activity.RESULT_OK, intent);
            this.settingsActivity.finish();
        } else {
            this.settingsActivity.dialogUtil.showAlert("Please Enter a " + weightNeeded + " Weight", "OK", this.settingsActivity.getResources().getDimension(R.dimen.alert_title_font_size), "", false);
        }
    }

    private JSONObject getTruckData() {
        JSONObject truck = new JSONObject();
        try {
            // This takes the first row whose Meter matches the serial number. If anything in the
            // lookup throws, the empty JSONObject created above is returned instead.
            truck = (JSONObject) this.settingsActivity.sqliteUtil.readValuesFromSQLite("Trucks", new String[]{"_id", "Hide",
                    "Meter", "Name", "Tare"}, "Meter LIKE ? ", new String[]{this.settingsActivity.meterSerialNumber}).get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return truck;
    }

    private void saveTareForTruck(String tareWeight) {
        try {
            // The truck row is written back with its Tare replaced by the entered text, wrapped in
            // a one-element JSONArray.
            this.currentTruck.put("Tare", tareWeight);
            JSONArray truckDataForSQlite = new JSONArray();
            truckDataForSQlite.put(this.currentTruck);
            this.settingsActivity.sqliteUtil.writeDataToSQLite(truckDataForSQlite, "Trucks", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
