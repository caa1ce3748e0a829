package com.cyrorix.tablet.front_loader.settings;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

/**
 * Reads and writes one module's arm, fork and frame settings for the settings screen, which is the
 * only owner of the views it touches.
 */
public class ModuleSettings {

    private SettingsActivity settingsActivity;

    private final static int ARM_SIGN_ADDRESS = 97;
    private final static int FORK_SIGN_ADDRESS = 165;
    private final static int FORK_ZERO_ADDRESS = 162;
    private final static int ARM_ZERO_ADDRESS = 98;
    private final static int WEIGH_START_ADDRESS = 101;
    private final static int WEIGH_END_ADDRESS = 104;
    private final static int WEIGH_DUMP_ADDRESS = 107;
    private final static int FRAME_AG_SIGN_ADDRESS = 32;
    private final static int FRAME_ZERO_ADDRESS = 36;
    //variables to determine whether to update ui or not
    private double currentArmAngle = (double) Integer.MIN_VALUE;
    private double currentForkAngle = (double) Integer.MIN_VALUE;
    private double currentArmZero = (double) Integer.MIN_VALUE;
    private double currentForkZero = (double) Integer.MIN_VALUE;
    private int currentArmDirection = Integer.MIN_VALUE;
    private int currentForkDirection = Integer.MIN_VALUE;
    private int currentFrameDirection = Integer.MIN_VALUE;
    private double currentWeighStart = (double) Integer.MIN_VALUE;
    private double currentWeighEnd = (double) Integer.MIN_VALUE;
    private double currentWeighDump = (double) Integer.MIN_VALUE;
    private double currentAFFrameAngle = (double) Integer.MIN_VALUE;
    private double currentFrameZero = (double) Integer.MIN_VALUE;

    /**
     * Ids of the buttons this screen shows, for the activity to use.
     */
    public int[] buttonIds = {
        R.id.module_settings_apply_btn,
        R.id.module_settings_done_btn,
    };

    public ModuleSettings(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    /**
     * The pin system layout is checked before the angle sensor one, so a module reporting both
     * gets the pin layout.
     */
    public void initArmForkSettings() {
        if (settingsActivity.isPinSystem()) {
            settingsActivity.setContentView(R.layout.module_settings_pin_system);
        } else if (settingsActivity.isArmAngleSensor()) {
            settingsActivity.setContentView(R.layout.module_settings_angle_sensor);
        } else {
            settingsActivity.setContentView(R.layout.module_settings_bolton);
        }

        initArmForkSpinners();
    }

    //initialize the spinners
    public void initArmForkSpinners() {
        Spinner armDirection = settingsActivity.findViewById(R.id.af_arm_direction);
        Spinner forkDirection = settingsActivity.findViewById(R.id.af_fork_direction);
        //use the spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(settingsActivity,
                R.array.arm_fork_angle_directions, R.layout.arm_fork_spinner);
        //use this layout when a spinner layout is clicked
        adapter.setDropDownViewResource(R.layout.arm_fork_spinner);
        armDirection.setAdapter(adapter);
        forkDirection.setAdapter(adapter);

        // The frame spinner is only looked up on the pin system, since only that layout is given a
        // frame direction row.
        if (settingsActivity.isPinSystem()) {
            Spinner frameDirection = settingsActivity.findViewById(R.id.af_frame_direction);
            frameDirection.setAdapter(adapter);
        }
    }

    /**
     * Polled with fresh meter data; each value is compared with its cached copy so a view is only
     * rewritten when the module reports something new.
     */
    public void updateDataForArmForkSettings() {
        // ARM ANGLE: IO Address 86, Three bytes, 1 decimal place
        double armAngle = IOHelper.threeBytesToInt(86, settingsActivity.getMeterData()) / 10.0;
        //only update if there is a change in the data
        if (armAngle != currentArmAngle) {
            currentArmAngle = armAngle;
            settingsActivity.updateTextView(R.id.af_arm_angle, armAngle + "°");
        }
        // ARM ZERO: IO Address 98, Three bytes, no decimal places
        int armZero = IOHelper.threeBytesToInt(ARM_ZERO_ADDRESS, settingsActivity.getMeterData());
        // The int is widened to double for the compare, so caching zeros in double fields gives
        // the same result as int fields would.
        if (armZero != currentArmZero) {
            currentArmZero = armZero;
            settingsActivity.updateTextView(R.id.af_arm_zero, armZero + "");
        }
        // ARM DIRECTION(SIGN): IO Address 97, One Byte
        int armDirection = IOHelper.oneByteToInt(ARM_SIGN_ADDRESS, settingsActivity.getMeterData());
        if (armDirection != currentArmDirection) {
            // Only 0 and 1 are accepted here; any other byte leaves the cache unchanged, so it is
            // checked again on the next poll.
            if (armDirection < 2 && armDirection >= 0) {
                currentArmDirection = armDirection;
                settingsActivity.updateSpinner(R.id.af_arm_direction, Math.abs(armDirection));
            }
        }
        // FORK DIRECTION(SIGN): IO Address 165, One Byte
        int forkDirection = IOHelper.oneByteToInt(FORK_SIGN_ADDRESS, settingsActivity.getMeterData());
        if (forkDirection != currentForkDirection) {
            // Only the upper bound is checked here, so a negative value would be cached and shown
            // through Math.abs, unlike the arm direction.
            if (forkDirection < 2) {
                currentForkDirection = forkDirection;
                settingsActivity.updateSpinner(R.id.af_fork_direction, Math.abs(forkDirection));
            }
        }

        // FORK ANGLE: IO Address 159, Three bytes, 1 decimal place
        double forkAngle = IOHelper.threeBytesToInt(159, settingsActivity.getMeterData()) / 10.0;
        //only update if there is a change in the data
        if (forkAngle != currentForkAngle) {
            currentForkAngle = forkAngle;
            settingsActivity.updateTextView(R.id.af_fork_angle, forkAngle + "°");
        }
        // FORK ZERO: IO Address 162, Three bytes, no decimal places
        int forkZero = IOHelper.threeBytesToInt(FORK_ZERO_ADDRESS, settingsActivity.getMeterData());
        if (forkZero != currentForkZero) {
            currentForkZero = forkZero;
            settingsActivity.updateTextView(R.id.af_fork_zero, forkZero + "");
        }
        // WEIGH START: IO Address 101, 3 bytes, 1 decimal place
        double weighStart = IOHelper.threeBytesToInt(WEIGH_START_ADDRESS, settingsActivity.getMeterData()) / 10.0;
        if (weighStart != currentWeighStart) {
            currentWeighStart = weighStart;
            settingsActivity.updateEditText(R.id.af_weigh_start, weighStart + "");
        }
        // WEIGH END: IO Address 104, 3 bytes, 1 decimal digit
        double weighEnd = IOHelper.threeBytesToInt(WEIGH_END_ADDRESS, settingsActivity.getMeterData()) / 10.0;
        if (weighEnd != currentWeighEnd) {
            currentWeighEnd = weighEnd;
            settingsActivity.updateEditText(R.id.af_weigh_end, weighEnd + "");
        }
        // WEIGH DUMP: IO Address 107, 3 bytes, 1 decimal digit
        double weighDump = IOHelper.threeBytesToInt(WEIGH_DUMP_ADDRESS, settingsActivity.getMeterData()) / 10.0;
        if (weighDump != currentWeighDump) {
            currentWeighDump = weighDump;
            settingsActivity.updateEditText(R.id.af_weigh_dump, weighDump + "");
        }

        // The frame angle sits one byte after its sign byte, so its three bytes start at
        // FRAME_AG_SIGN_ADDRESS + 1 (address 33).
        if (settingsActivity.isPinSystem()) {
            //FRAME ANGLE: IO Address  FRAME_AG_SIGN_ADDRESS + 1
            double frameAngle = IOHelper.threeBytesToInt(FRAME_AG_SIGN_ADDRESS + 1, settingsActivity.getMeterData()) / 10.0;
            //only update if there is a change in the data
            if (frameAngle != currentAFFrameAngle) {
                currentAFFrameAngle = frameAngle;
                settingsActivity.updateTextView(R.id.af_frame_angle, frameAngle + "°");
            }
            // FRAME ZERO: IO Address  FRAME_ZERO_ADDRESS, Three bytes, no decimal places
            int frameZero = IOHelper.threeBytesToInt(FRAME_ZERO_ADDRESS, settingsActivity.getMeterData());
            if (frameZero != currentFrameZero) {
                currentFrameZero = frameZero;
                settingsActivity.updateTextView(R.id.af_frame_zero, frameZero + "");
            }
            // FRAME DIRECTION(SIGN): IO Address FRAME_AG_SIGN_ADDRESS, One Byte
            int frameDirection = IOHelper.oneByteToInt(FRAME_AG_SIGN_ADDRESS, settingsActivity.getMeterData());
            if (frameDirection != currentFrameDirection) {
                if (frameDirection < 2) {
                    currentFrameDirection = frameDirection;
                    settingsActivity.updateSpinner(R.id.af_frame_direction, Math.abs(frameDirection));
                }
            }
        }
    }

    //apply the module settings to the module
    public void startApplyModuleSettingsTask() {
        // Runs applyModuleSettings off the UI thread behind a loading dialog.
        new ApplyModuleSettingsAsyncTask().execute();
    }

    /**
     * Sends the three weigh values in tenths and the directions as 0 (Positive) or 1 (anything
     * else), comma separated; command 25 adds a frame direction for the pin system, command 11 has
     * five fields.
     */
    public void applyModuleSettings(){
        //first check that all edit texts have values
        checkEditTextsForZero();
        EditText weighStartEdit = settingsActivity.findViewById(R.id.af_weigh_start);
        EditText weighEndEdit = settingsActivity.findViewById(R.id.af_weigh_end);
        EditText weighDumpEdit = settingsActivity.findViewById(R.id.af_weigh_dump);
        Spinner armDirectionSpinner = settingsActivity.findViewById(R.id.af_arm_direction);
        Spinner forkDirectionSpinner = settingsActivity.findViewById(R.id.af_fork_direction);
        // Casting truncates toward zero, so 12.37 becomes 123, not 124.
        int weightStart = (int) (Double.parseDouble(weighStartEdit.getText().toString()) * 10);
        int weightEnd = (int) (Double.parseDouble(weighEndEdit.getText().toString()) * 10);
        int weightDump = (int) (Double.parseDouble(weighDumpEdit.getText().toString()) * 10);
        String armDirection = armDirectionSpinner.getSelectedItem().toString();
        String forkDirection = forkDirectionSpinner.getSelectedItem().toString();
        //if the direction is positive, then send 0 to the module.
        //if the direction is negative, then send 1
        if (armDirection.equals("Positive")) {
            armDirection = "0";
        } else {
            armDirection = "1";
        }

        if (forkDirection.equals("Positive")) {
            forkDirection = "0";
        } else {
            forkDirection = "1";
        }
        //if the module is pin system, then we need to have frame direction
        if (settingsActivity.isPinSystem()) {
            Spinner frameDirectionSpinner = settingsActivity.findViewById(R.id.af_frame_direction);
            String frameDirection = frameDirectionSpinner.getSelectedItem().toString();
            if (frameDirection.equals("Positive")) {
                frameDirection = "0";
            } else {
                frameDirection = "1";
            }

            settingsActivity.sendMessageToServices(IOHelper.ARM_FORK_FRAME_SETTINGS,
                    weightStart + "," + weightEnd + "," + weightDump + "," + armDirection + "," + forkDirection + "," + frameDirection);

        } else {
            //send the commands to the module:
            settingsActivity.sendMessageToServices(IOHelper.ARM_FORK_SETTINGS,
                    weightStart + "," + weightEnd + "," + weightDump + "," + armDirection + "," + forkDirection);

        }
    }

    //ensure that all edit texts have some value before applying the settings.
    private void checkEditTextsForZero() {
        // Text that is only whitespace or not a number is not caught here and still fails the
        // parse.
        int[] editTextIds = new int[]{R.id.af_weigh_start, R.id.af_weigh_end, R.id.af_weigh_dump};
        for (int editTextId : editTextIds) {
            EditText et = settingsActivity.findViewById(editTextId);
            if (et.getText().toString().equals("")) {
                et.setText("0.0");
            }
        }
    }



    //immediately write the module settings to the current module, in an async task
    @SuppressLint("StaticFieldLeak")
    private class ApplyModuleSettingsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            //show the loading dialog
            settingsActivity.dialogUtil.showLoadingDialog("Applying Changes");
            //fill empty edit texts here, on the ui thread, before the background apply reads them
            checkEditTextsForZero();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //wait for 1 second
            try {
                // applyModuleSettings runs inside this try, so a parse error is only printed and
                // the dialog is still dismissed in onPostExecute.
                Thread.sleep(1000);
                applyModuleSettings();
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
