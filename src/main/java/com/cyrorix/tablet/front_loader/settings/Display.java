/*
 * Fills and saves the Display part of the settings screen. updateDataForSetDisplay reads count-by,
 * show-negative-weight and the units bits from the activity's meter data. It resets only the
 * spinners whose value changed, on the UI thread. finishDisplay reads the spinners back and sends
 * them to the service as one SET_DISPLAY message. It then returns the chosen units index to the
 * caller and closes the activity.
 */
package com.cyrorix.tablet.front_loader.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

/**
 * Set Display section of settings
 */
public class Display {

    private SettingsActivity settingsActivity;
    /**
     * Both start at Integer.MIN_VALUE so the first values read normally count as a change and fill
     * the spinners. Later calls rebuild a spinner only when the meter value moves, so an unchanged
     * reading leaves the user's unsaved choice alone.
     */
    private int currentCountBy = Integer.MIN_VALUE, currentShowNegWeight = Integer.MIN_VALUE; // used to determine if the current spinner choices have changed
    public int[] buttonIds = {R.id.display_save_btn}; // ids of every button in set display

    public Display(SettingsActivity settingsActivity) { this.settingsActivity = settingsActivity; }

    public void updateDataForSetDisplay() {
        if (settingsActivity.getMeterData().size() > 0) {
            // Each raw byte is used directly as a spinner position. A count-by byte of 2 selects
            // the third entry of display_count_by.
            int countBy = IOHelper.oneByteToInt(SettingsActivity.COUNT_BY_ADDRESS, settingsActivity.getMeterData()), showNegWeight = IOHelper.oneByteToInt(SettingsActivity.SHOW_NEG_WEIGHT_ADDRESS, settingsActivity.getMeterData());
            int unitsByte = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS, settingsActivity.getMeterData());
            int units = SettingsActivity.getUnitsIndex(unitsByte);
            // The checks are repeated inside the UI-thread block because the tracked values are
            // only updated there.
            if (currentCountBy != countBy || currentShowNegWeight != showNegWeight || settingsActivity.currentUnits != units) {
                settingsActivity.runOnUiThread(() -> {
                    if (currentCountBy != countBy) {
                        currentCountBy = countBy;
                        // create adapter with the choices
                        ArrayAdapter<CharSequence> countByAdapter = ArrayAdapter.createFromResource(settingsActivity.getApplicationContext(), R.array.display_count_by, R.layout.defaults_spinner);
                        // grab reference to the spinner
                        Spinner countBySpinner = settingsActivity.findViewById(R.id.count_by_spinner);
                        // specify the layout to use when the list of choices appears
                        countByAdapter.setDropDownViewResource(R.layout.defaults_spinner);
                        // apply the adapter to the spinner
                        countBySpinner.setAdapter(countByAdapter);
                        countBySpinner.setSelection(countBy);
                    }
                    if (currentShowNegWeight != showNegWeight) {
                        currentShowNegWeight = showNegWeight;
                        ArrayAdapter<CharSequence> showNegWeightAdapter = ArrayAdapter.createFromResource(settingsActivity.getApplicationContext(), R.array.show_neg_weights, R.layout.defaults_spinner);
                        Spinner showNegWeightSpinner = settingsActivity.findViewById(R.id.show_neg_weight_spinner);
                        // don't need to specify resource for drop down view because it is the same
                        showNegWeightSpinner.setAdapter(showNegWeightAdapter);
                        showNegWeightSpinner.setSelection(showNegWeight);
                    }
                    // currentUnits is held on the activity rather than here, so other code on that
                    // activity sees the same value.
                    if (settingsActivity.currentUnits != units) {
                        settingsActivity.currentUnits = units;
                        ArrayAdapter<CharSequence> unitsAdapter = ArrayAdapter.createFromResource(settingsActivity.getApplicationContext(), R.array.units, R.layout.defaults_spinner);
                        Spinner unitsSpinner = settingsActivity.findViewById(R.id.units_spinner);
                        unitsSpinner.setAdapter(unitsAdapter);
                        unitsSpinner.setSelection(units);
                    }
                });
            }
        }
    }

    public void finishDisplay() {
        Spinner countBySpinner = settingsActivity.findViewById(R.id.count_by_spinner), showNegWeightSpinner = settingsActivity.findViewById(R.id.show_neg_weight_spinner), unitsSpinner = settingsActivity.findViewById(R.id.units_spinner);
        int countBy = countBySpinner.getSelectedItemPosition(), showNegWeight = showNegWeightSpinner.getSelectedItemPosition(), units = unitsSpinner.getSelectedItemPosition();
        // Only the units part of the config byte is replaced. The other bits are taken from the
        // current meter data.
        int currentConfigBits = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS, settingsActivity.getMeterData()), newConfigBits = SettingsActivity.getNewConfigBits(units, currentConfigBits);
        // Field order must match the index order USBService passes to setDisplaySettings. Position
        // 1 for count-by and 0 for negative weight give "1,0," followed by the new config bits.
        settingsActivity.sendMessageToServices(IOHelper.SET_DISPLAY, countBy + "," + showNegWeight + "," + newConfigBits);
        Intent resultIntent = new Intent();
        Bundle extras = new Bundle();
        // The units index is returned as text, so position 2 becomes "2".
        extras.putString("WeightUnit", units + ""); // return the chosen units to the caller
        resultIntent.putExtras(extras);
        settingsActivity.setResult(Activity.RESULT_OK, resultIntent);
        settingsActivity.finish();
    }
}
