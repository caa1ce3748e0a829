/*
 * Shows the live arm and fork angles on the fork-load zeroing screen and, once both are close
 * enough to level, sends the zero-fork-load command and closes the screen.
 * updateDataForZeroForkLoad decodes the angles from the meter data and writes them to the armDeg
 * and forkDeg views only when they change. sendZeroForkLoadPacket reads those same views back, so
 * it depends on the update having filled them first. After sending, a Timer finishes the activity
 * with RESULT_OK two seconds later.
 */
package com.cyrorix.tablet.front_loader.settings;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ZeroForkLoad {
    private SettingsActivity settingsActivity;
    // Start from a value no reading can have, so the first reading always updates the views
    private double currentArmAngle = Integer.MIN_VALUE;
    private double currentForkAngle = Integer.MIN_VALUE;

    public ZeroForkLoad(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public void updateDataForZeroForkLoad() {
        // This uses the same decoding as the zero-angles screen: three-byte values at fixed
        // offsets divided by 10, so a raw -7 becomes -0.7.
        double armAngle = ((double) IOHelper.threeBytesToInt(82 + 4, this.settingsActivity.getMeterData())) / 10;
        double forkAngle = ((double) IOHelper.threeBytesToInt(155 + 4, this.settingsActivity.getMeterData())) / 10;
        if (armAngle != this.currentArmAngle || forkAngle != this.currentForkAngle) {
            this.currentArmAngle = armAngle;
            this.currentForkAngle = forkAngle;
            this.settingsActivity.runOnUiThread(() -> {
                String armAngleValuePart = "" + armAngle;
                String forkAngleValuePart = "" + forkAngle;
                ((TextView) this.settingsActivity.findViewById(R.id.armDeg)).setText(armAngleValuePart);
                ((TextView) this.settingsActivity.findViewById(R.id.forkDeg)).setText(forkAngleValuePart);
            });
        }
    }

    public void sendZeroForkLoadPacket() {
        TextView armAngleValuePart = ((TextView) this.settingsActivity.findViewById(R.id.armDeg));
        TextView forkAngleValuePart = ((TextView) this.settingsActivity.findViewById(R.id.forkDeg));
        // The check parses the displayed text, not the meter data. That text must be a number,
        // because parseDouble throws on anything else, such as an empty view.
        double armAngle = Double.parseDouble(armAngleValuePart.getText().toString());
        double forkAngle = Double.parseDouble(forkAngleValuePart.getText().toString());
        // The bounds are strict: 0.9 and -0.9 pass, while exactly 1.0 or -1.0 shows the alert and
        // sends nothing.
        if (!(armAngle > -1 && armAngle < 1 && forkAngle > -1 && forkAngle < 1)) {
            this.settingsActivity.dialogUtil
                    .showAlert("Please bring Arm and Fork angles between -1 and 1", "OK", 40, null, false);
        } else {
            int message = IOHelper.ZERO_FORK_LOAD_BOLTON;
            if(settingsActivity.isPinSystem()) {
                message = IOHelper.ZERO_FORK_LOAD_PIN;
            }
            this.settingsActivity.sendMessageToServices(message, "");
            // The main layout is swapped for the zeroing-in-progress layout while the timer runs.
            settingsActivity.findViewById(R.id.zero_fork_load_main).setVisibility(View.INVISIBLE);
            settingsActivity.findViewById(R.id.zeroing_fork_load).setVisibility(View.VISIBLE);
            Timer zeroingForkLoadTimer = new Timer();
            zeroingForkLoadTimer.schedule(new finishForkLoadActivityTask(), 2000);
        }
    }

    // Closes the settings screen with a success result once zeroing has had time to complete
    private class finishForkLoadActivityTask extends TimerTask {

        @Override
        public void run() {
            // A TimerTask runs on the Timer's own thread, so setResult and finish are posted to
            // the UI thread.
            settingsActivity.runOnUiThread(() -> {
                settingsActivity.setResult(Activity.RESULT_OK);
                settingsActivity.finish();
            });
        }
    }
}
