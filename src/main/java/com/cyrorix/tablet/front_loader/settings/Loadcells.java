/*
 * Shows and edits the span and zero settings of two load cells on the settings screen, along with
 * each cell's current weight. updateDataForLoadcells reads the activity's meter data and pushes
 * changed span and zero values into EditTexts and changed weights into TextViews. It also keeps
 * the weight unit label in step with settingsActivity.currentUnits, a field shared with the
 * activity. Applying edits goes through startApplyLoadcellsTask, which shows a loading dialog,
 * waits, then sends the four edited fields as one comma-separated message.
 */
package com.cyrorix.tablet.front_loader.settings;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.widget.EditText;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

import java.util.Locale;

public class Loadcells {
    private static final int C1_SPAN_ADDRESS = 172;
    private static final int C2_SPAN_ADDRESS = 178;
    private static final int C1_ZERO_ADDRESS = 175;
    private static final int C2_ZERO_ADDRESS = 181;
    private static final int L_FORK_WEIGHT_ADDRESS = 135;
    private static final int R_FORK_WEIGHT_ADDRESS = 138;

    /**
     * Cached values start at a sentinel so the first refresh writes every field; the doubles use
     * -2147483648, the same value as Integer.MIN_VALUE.
     */
    private int currentC1Span = Integer.MIN_VALUE;
    private int currentC1Zero = Integer.MIN_VALUE;
    private int currentC2Span = Integer.MIN_VALUE;
    private int currentC2Zero = Integer.MIN_VALUE;
    private double currentC1Weight = -2147483648;
    private double currentC2Weight = -2147483648;

    private SettingsActivity settingsActivity;

    public Loadcells(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }


    public void updateDataForLoadcells() {
        // These values go into editable fields, so a refresh overwrites the user's typing only
        // when the meter value itself changes.
        int c1_span = IOHelper.threeBytesToInt(C1_SPAN_ADDRESS, settingsActivity.getMeterData());
        if (c1_span != currentC1Span) {
            currentC1Span = c1_span;
            settingsActivity.updateEditText(R.id.loadcells_c1_span, "" + c1_span);
        }

        int c1_zero = IOHelper.threeBytesToInt(C1_ZERO_ADDRESS, settingsActivity.getMeterData());
        if (c1_zero != currentC1Zero) {
            currentC1Zero = c1_zero;
            settingsActivity.updateEditText(R.id.loadcells_c1_zero, "" + c1_zero);
        }

        int c2_span = IOHelper.threeBytesToInt(C2_SPAN_ADDRESS, settingsActivity.getMeterData());
        if (c2_span != currentC2Span) {
            currentC2Span = c2_span;
            settingsActivity.updateEditText(R.id.loadcells_c2_span, "" + c2_span);
        }

        int c2_zero = IOHelper.threeBytesToInt(C2_ZERO_ADDRESS, settingsActivity.getMeterData());
        if (c2_zero != currentC2Zero) {
            currentC2Zero = c2_zero;
            settingsActivity.updateEditText(R.id.loadcells_c2_zero, "" + c2_zero);
        }

        // The units index comes from a single configuration byte. Because the cached index lives
        // on SettingsActivity, any other code that sets currentUnits to the same index also
        // suppresses this label update.
        int bitFlags = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS, settingsActivity.getMeterData());
        int units = SettingsActivity.getUnitsIndex(bitFlags);
        if (units != settingsActivity.currentUnits) {
            settingsActivity.currentUnits = units;
            String[] units_array = settingsActivity.getResources().getStringArray(R.array.units);
            // units indexes R.array.units directly, so getUnitsIndex must return an index that
            // exists in that array.
            String label = "Weight (" + units_array[units] + ")";
            settingsActivity.updateTextView(R.id.loadcells_weight_label, label);
        }

        // The stored value is in tenths. A raw 1234 gives 123.4, and with units index 1 it becomes
        // 123.4 × 0.453592 ≈ 55.973, shown as "56.0".
        double c1_weight = IOHelper.threeBytesToInt(L_FORK_WEIGHT_ADDRESS, settingsActivity.getMeterData()) / (double) 10;
        if (units == 1) {
            c1_weight *= 0.453592;
        }
        // The comparison happens after scaling, so a units change that alters the scaled value
        // refreshes the text even when the raw reading is unchanged.
        if (c1_weight != currentC1Weight) {
            currentC1Weight = c1_weight;
            // Formatting uses the device locale, so the decimal separator may be a comma.
            settingsActivity.updateTextView(R.id.loadcells_c1_weight, String.format(Locale.getDefault(), "%.1f", c1_weight));
        }

        double c2_weight = IOHelper.threeBytesToInt(R_FORK_WEIGHT_ADDRESS, settingsActivity.getMeterData()) / (double) 10;
        if (units == 1) {
            c2_weight *= 0.453592;
        }
        if (c2_weight != currentC2Weight) {
            currentC2Weight = c2_weight;
            settingsActivity.updateTextView(R.id.loadcells_c2_weight, String.format(Locale.getDefault(), "%.1f", c2_weight));
        }
    }

    /**
     * The delay runs off the UI thread behind a loading dialog, so the user sees progress during
     * the one second delay before the send.
     */
    public void startApplyLoadcellsTask() {
        new ApplyLoadcellsAsyncTask().execute();
    }

    public void applyLoadcells() {
        // Blank fields are set to "0" first so the message always has four non-empty fields; a C1
        // span of "1000" with the rest blank sends "1000,0,0,0".
        checkEditTextsForZero();
        String c1_span = ((EditText) settingsActivity.findViewById(R.id.loadcells_c1_span)).getText().toString();
        String c1_zero = ((EditText) settingsActivity.findViewById(R.id.loadcells_c1_zero)).getText().toString();
        String c2_span = ((EditText) settingsActivity.findViewById(R.id.loadcells_c2_span)).getText().toString();
        String c2_zero = ((EditText) settingsActivity.findViewById(R.id.loadcells_c2_zero)).getText().toString();
        // Field order in the message is C1 span, C1 zero, C2 span, C2 zero, each sent as the text
        // typed.
        settingsActivity.sendMessageToServices(IOHelper.LOADCELLS, c1_span + "," + c1_zero + "," + c2_span + "," + c2_zero);
    }

    private void checkEditTextsForZero() {
        EditText editText;
        int[] ids = {
                R.id.loadcells_c1_span,
                R.id.loadcells_c1_zero,
                R.id.loadcells_c2_span,
                R.id.loadcells_c2_zero
        };
        for (int i : ids) {
            editText = settingsActivity.findViewById(i);
            // Only a completely empty field is replaced; whitespace-only text is kept as it is.
            if (editText.getText().toString().equals("")) editText.setText("0");
        }
    }

    /**
     * Suppressed because the inner task holds a reference to this Loadcells, and through it the
     * activity, while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class ApplyLoadcellsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog stays up for the whole
            // one-second wait.
            settingsActivity.dialogUtil.showLoadingDialog("Applying Changes");
        }

        @Override
        protected void onPostExecute(Void result) {
            // Separate try blocks make sure the dialog is still dismissed if reading the fields or
            // sending the message throws.
            try {
                applyLoadcells();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                settingsActivity.dialogUtil.dismissLoadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // This runs on a background thread, so only the delay happens here; applyLoadcells()
            // touches the EditText views and runs in onPostExecute on the UI thread.
            try {
                // An exception from the sleep is only printed, so the task still returns null
                // normally.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
