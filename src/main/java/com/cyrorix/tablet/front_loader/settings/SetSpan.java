package com.cyrorix.tablet.front_loader.settings;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.widget.EditText;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

/**
 * Shows the zero and span calibration counts and sends a new span from a meter load and a cal
 * load.
 */
public class SetSpan {
    private SettingsActivity settingsActivity;

    private int currentZeroCalUp = Integer.MIN_VALUE;
    private int currentZeroCalDn = Integer.MIN_VALUE;
    private int currentSpanCalUp = Integer.MIN_VALUE;
    private int currentSpanCalDn = Integer.MIN_VALUE;

    public int [] buttonIds = {
            R.id.set_span_apply_btn,
            R.id.set_span_done_btn,
    };

    public SetSpan(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public void updateDataForSpan(){
        //get and update the units:
        if(settingsActivity.getMeterData().size() > 0) {
            int units = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS, settingsActivity.getMeterData());
            // The config byte is turned into an index into R.array.units, so that array must cover
            // every index getUnitsIndex can return.
            units = SettingsActivity.getUnitsIndex(units);
            String[] unitsArr = settingsActivity.getResources().getStringArray(R.array.units);
            //if the current units changed, then update the views that are associated with the units
            if(units != settingsActivity.currentUnits){
                settingsActivity.currentUnits = units;
                settingsActivity.updateTextView(R.id.span_cal_units,unitsArr[units]);
                settingsActivity.updateTextView(R.id.span_meter_units, unitsArr[units]);
            }
            //ZERO Cal Up 3 bytes
            int zeroCalUp = IOHelper.threeBytesToInt(190, settingsActivity.getMeterData());
            if(zeroCalUp != currentZeroCalUp){
                currentZeroCalUp = zeroCalUp;
                settingsActivity.updateTextView(R.id.set_span_zero_cal_up,zeroCalUp+"");
            }
            //ZERO Cal Dn 3 bytes
            int zeroCalDn = IOHelper.threeBytesToInt(196, settingsActivity.getMeterData());
            if(zeroCalDn != currentZeroCalDn){
                currentZeroCalDn = zeroCalDn;
                settingsActivity.updateTextView(R.id.set_span_zero_cal_dn,zeroCalDn+"");
            }
            //SPAN Cal Up 3 bytes
            int spanCalUp = IOHelper.threeBytesToInt(193, settingsActivity.getMeterData());
            if(spanCalUp != currentSpanCalUp){
                currentSpanCalUp = spanCalUp;
                settingsActivity.updateTextView(R.id.set_span_span_cal_up,spanCalUp+"");
            }
            //SPAN Cal Dn 3 bytes
            int spanCalDn = IOHelper.threeBytesToInt(199, settingsActivity.getMeterData());
            if(spanCalDn != currentSpanCalDn){
                currentSpanCalDn = spanCalDn;
                settingsActivity.updateTextView(R.id.set_span_span_cal_dn,spanCalDn+"");
            }
        }
    }

    public void startApplySpanTask() {
        new ApplySpanAsyncTask().execute();
    }

    //first check if there are values in the edit texts, then if there are, apply the settings
    public void checkSetSpanEditTexts(){
        //first check if there are values in the edit texts
        EditText meterLoadView = settingsActivity.findViewById(R.id.meterLoad);
        EditText calLoadView = settingsActivity.findViewById(R.id.calLoad);
        if(calLoadView.getText().toString().equals("")){
            settingsActivity.dialogUtil.showAlert("Please Enter A Cal Load", "OK",
                    40, null, false);
        } else if(meterLoadView.getText().toString().equals("")){
            settingsActivity.dialogUtil.showAlert("Please Enter A Meter Load", "OK",
                    40, null, false);
        } else{
            startApplySpanTask();
        }
    }

    //apply the span
    private void applySpan(){
        //first get the values for meter and calLoad
        EditText meterLoadView = settingsActivity.findViewById(R.id.meterLoad);
        EditText calLoadView = settingsActivity.findViewById(R.id.calLoad);
        // Integer.parseInt accepts whole numbers only; a decimal entry throws, and that is caught
        // in doInBackground so nothing is sent.
        int meterLoad = Integer.parseInt(meterLoadView.getText().toString());
        int calLoad = Integer.parseInt(calLoadView.getText().toString());
        // Command 8 carries "meterLoad,calLoad" in that order.
        settingsActivity.sendMessageToServices(IOHelper.SET_SPAN,
                meterLoad+","+calLoad);
    }

    //immediately write the set span settings to the current module, in an async task
    @SuppressLint("StaticFieldLeak")
    private class ApplySpanAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            //show the loading dialog
            settingsActivity.dialogUtil.showLoadingDialog("Applying Changes");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //wait for 1 second
            try {
                Thread.sleep(1000);
                applySpan();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            //dismiss the loading dialog
            try {
                settingsActivity.dialogUtil.dismissLoadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
