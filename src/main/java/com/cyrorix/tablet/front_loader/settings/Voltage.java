package com.cyrorix.tablet.front_loader.settings;

import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

/**
 * Shows the input and battery voltages of the arm and fork modules.
 */
public class Voltage {
    private SettingsActivity settingsActivity;
    private static final int V_IN_ARM_ADDRESS = 91;
    private static final int V_BAT_ARM_ADDRESS = 94;
    private static final int V_IN_FORK_ADDRESS = 184;
    private static final int V_BAT_FORK_ADDRESS = 187;

    //variables to determine whether to update ui or not
    private double currentVInArm = (double) Integer.MIN_VALUE;
    private double currentVBatArm = (double) Integer.MIN_VALUE;
    private double currentVInFork = (double) Integer.MIN_VALUE;
    private double currentVBatFork = (double) Integer.MIN_VALUE;

    public int [] buttonIds = {
            R.id.voltage_done_btn,
            };

    public Voltage(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public void updateDataForVoltage(){
        // VIN ARM: IO Address 91, Three bytes, 2 decimal places
        double vInArm = IOHelper.threeBytesToInt(V_IN_ARM_ADDRESS, settingsActivity.getMeterData()) / 100.0;
        // VBAT ARM: IO Address 94, Three bytes, 2 decimal places
        double vBatArm = IOHelper.threeBytesToInt(V_BAT_ARM_ADDRESS, settingsActivity.getMeterData()) / 100.0;
        // VIN FORK: IO Address 184, Three bytes, 2 decimal places
        double vInFork = IOHelper.threeBytesToInt(V_IN_FORK_ADDRESS, settingsActivity.getMeterData()) / 100.0;
        // VBAT FORK: IO Address 187, Three bytes, 2 decimal places
        double vBatFork = IOHelper.threeBytesToInt(V_BAT_FORK_ADDRESS, settingsActivity.getMeterData()) / 100.0;

        //only update the ui if there is a change in any of the data
        if(vInArm != currentVInArm || vBatArm != currentVBatArm || vInFork != currentVInFork || vBatFork != currentVBatFork){
            currentVInArm = vInArm;
            currentVBatArm = vBatArm;
            currentVInFork = vInFork;
            currentVBatFork = vBatFork;
            // The text is set on the UI thread, so this method can be polled from a background
            // thread.
            settingsActivity.runOnUiThread(new VoltageUpdateRunnable(this, vInArm, vBatArm, vInFork, vBatFork));
        }
    }

    void updateVoltageOnUiThread(double vInArm, double vBatArm, double vInFork, double vBatFork) {
        ((TextView) settingsActivity.findViewById(R.id.v_in_arm)).setText(vInArm+"");
        ((TextView) settingsActivity.findViewById(R.id.v_bat_arm)).setText(vBatArm+"");
        ((TextView) settingsActivity.findViewById(R.id.v_in_fork)).setText(vInFork+"");
        ((TextView) settingsActivity.findViewById(R.id.v_bat_fork)).setText(vBatFork+"");
    }
}
