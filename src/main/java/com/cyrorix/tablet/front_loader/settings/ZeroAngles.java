/*
 * Reads the arm and fork angles, and on pin systems the frame angle, from the settings screen's
 * meter data, shows them on the zero-angles views, and sends a zeroing command for each angle.
 * updateDataForZeroAngles is meant to be called again each time new meter data arrives. It
 * remembers the last values shown, so it only posts to the UI thread when a reading changes. Each
 * send method picks a pin or bolton message code from isPinSystem and routes it through the
 * activity's sendMessageToServices with an empty payload.
 */
package com.cyrorix.tablet.front_loader.settings;

import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

public class ZeroAngles {
    private SettingsActivity settingsActivity;
    // Start from a value no reading can have, so the first reading always updates the views
    private double currentArmAngle = Integer.MIN_VALUE;
    private double currentForkAngle = Integer.MIN_VALUE;
    private double currentAFFrameAngle = Integer.MIN_VALUE;

    public ZeroAngles(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public void updateDataForZeroAngles() {
        // Each angle is a three-byte integer at a fixed offset in the meter data, stored in
        // tenths, so a raw 125 is shown as 12.5.
        double armAngle = ((double) IOHelper.threeBytesToInt(82 + 4, this.settingsActivity.getMeterData())) / 10;
        double forkAngle = ((double) IOHelper.threeBytesToInt(155 + 4, this.settingsActivity.getMeterData())) / 10;
        if (armAngle != this.currentArmAngle || forkAngle != this.currentForkAngle) {
            this.currentArmAngle = armAngle;
            this.currentForkAngle = forkAngle;
            this.settingsActivity.runOnUiThread(() -> {
                String armAngleValuePart = "" + armAngle;
                String forkAngleValuePart = "" + forkAngle;

                // When the arm angle comes from a sensor, the arm view is left as it is, but the
                // cached arm angle above has still been updated.
                if(!settingsActivity.isArmAngleSensor()) {
                    ((TextView) this.settingsActivity.findViewById(R.id.zero_arms_deg_value)).setText(armAngleValuePart);
                }
                ((TextView) this.settingsActivity.findViewById(R.id.zero_forks_deg_value)).setText(forkAngleValuePart);
            });
        }
        // The frame angle is cached on its own, so a change in frame angle posts its own UI update
        // even when arm and fork have not changed.
        if (this.settingsActivity.isPinSystem()) {
            double frameAngle = ((double) IOHelper.threeBytesToInt(33, this.settingsActivity.getMeterData())) / 10;
            if (frameAngle != this.currentAFFrameAngle) {
                this.currentAFFrameAngle = frameAngle;
                this.settingsActivity.runOnUiThread(() -> {
                    String frameAngleValuePart = "" + frameAngle;
                    ((TextView) this.settingsActivity.findViewById(R.id.zero_frame_deg_value)).setText(frameAngleValuePart);
                });
            }
        }
    }

    public void sendZeroArmAnglePacket() {
        int message = IOHelper.ZERO_ARM_ANGLE_BOLTON;
        if(settingsActivity.isPinSystem()) {
            message = IOHelper.ZERO_ARM_ANGLE_PIN;
        }
        this.settingsActivity.sendMessageToServices(message, "");
    }

    public void sendZeroForkAnglePacket() {
        int message = IOHelper.ZERO_FORK_ANGLE_BOLTON;
        if(settingsActivity.isPinSystem()) {
            message = IOHelper.ZERO_FORK_ANGLE_PIN;
        }
        this.settingsActivity.sendMessageToServices(message, "");
    }

    public void sendZeroFrameAnglePacket() {
        this.settingsActivity.sendMessageToServices(IOHelper.ZERO_FRAME_ANGLE, "");
    }
}
