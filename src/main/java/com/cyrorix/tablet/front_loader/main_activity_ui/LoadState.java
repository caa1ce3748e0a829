/*
 * Polls the activity's meterData bytes every 100 ms on a worker thread, decodes load state, arm
 * state, gross and net weight and an RFID scan from them, and posts matching status text to the
 * activity's views through a Handler. The current* fields keep the last shown reading, so a pass
 * only reaches the UI when something changed or a held message has just expired. A separate
 * Handler chain, started by scheduleCheckSensors, checks sensor and pin bytes every 2 seconds,
 * sets sensorError (which pauses the polling loop's display), cycles sensor status text and
 * flashes an overweight warning. getInstance must be called first; startUpdatingLoadState and
 * scheduleCheckSensors are meant to be called from a thread with a Looper, since their Handlers
 * post back to it.
 */
package com.cyrorix.tablet.front_loader.main_activity_ui;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

public class LoadState {
    /**
     * Created on the first getInstance call and kept from then on, so the activity passed to later
     * calls is not used.
     */
    private static LoadState instance = null;
    private MainActivity mainActivity;
    /**
     * Integer.MIN_VALUE marks "no reading yet": the first real reading always differs from it and
     * is displayed, and resetMessage puts it back to force a redraw.
     */
    private int currentLoadState = Integer.MIN_VALUE;
    private int currentArmState = Integer.MIN_VALUE;
    private int currentGrossWeight = Integer.MIN_VALUE;
    private int currentNetWeight = Integer.MIN_VALUE;
    private int currentRFIDCount = Integer.MIN_VALUE;
    /**
     * Tag text after the scan count; its first 14 characters are compared with the RFID name
     * resource and the rest is the shown tag number.
     */
    private String currentRFIDTag = "";
    /**
     * Set by the worker when a load is recorded and cleared by the posted UI runnable after it
     * shows "RECORDING LOAD!" once.
     */
    private boolean recordingLoad = false;
    /**
     * Holds the tag from setNewRFIDTag until getCurrentRFIDTag hands it out and empties it.
     */
    private String currentSargasRFIDTag = "";
    private Handler showMessageHandler;
    private Runnable showMessageRunnable;
    /**
     * True for 2 seconds after an RFID or recording message, blocking the ordinary state texts so
     * the message stays readable.
     */
    private boolean showMessage = false;
    /**
     * Set when the 2-second hold ends so the next poll redraws even with unchanged readings;
     * cleared by the worker after that pass.
     */
    private boolean justHidMessage = false;
    /**
     * Computed by checkSensors; while true, every poll pass goes to the disconnected branch and
     * skips the state display.
     */
    private boolean sensorError = false;
    private Handler checkSensorsHandler;
    private Runnable checkSensorsRunnable;
    /**
     * Which sensor message is shown next: 0 arm box, 1 left, 2 right, 3 frame box (pin systems
     * only).
     */
    private int sensorCounter = 0;
    /**
     * Last 4-bit strings taken from the pin update byte; a changed string counts as a live signal
     * from that side.
     */
    private String currentRPinBinary;
    private String currentLPinBinary;
    private boolean noRPinSig;
    private boolean noLPinSig;
    private int lPinCount, rPinCount;
    /**
     * Checked on every loop pass; setting it true lets the worker thread finish, and
     * resetLoadState restarts it.
     */
    public boolean stopUpdatingLoadState = false;
    private Thread workerThread;
    /**
     * Makes the disconnected branch post only once until resetConnectionMessage or
     * setMessageToDisconnected clears it.
     */
    private boolean hasSetConnectionMessage = false;
    private boolean setMsgToDisconnected = false;
    /**
     * Set when state 7 is shown and cleared on state 0; while set, a recorded load neither adds to
     * the truck net nor updates the route.
     */
    private boolean cycleError = false;
    private boolean newSargasRFIDTag;


    /**
     * Private so instances come only from getInstance.
     */
    private LoadState(MainActivity activity) {
        mainActivity = activity;
    }

    public static LoadState getInstance(MainActivity activity) {
        if(instance == null) {
            instance = new LoadState(activity);
        }

        return instance;
    }

    /**
     * Restarts the worker only when one was started before and has been told to stop; in every
     * other case it does nothing.
     */
    public void resetLoadState() {
        if(workerThread != null && stopUpdatingLoadState) {
            startUpdatingLoadState(mainActivity);
        }
    }

    /**
     * Makes the next poll see a changed load state, so the current state text is written again.
     */
    public void resetMessage() {
        currentLoadState = Integer.MIN_VALUE;
    }

    public void resetConnectionMessage() {
        hasSetConnectionMessage = false;
    }

    /**
     * Only a tag different from the stored one raises newSargasRFIDTag, so resending the same tag
     * does not show it again.
     */
    public void setNewRFIDTag(String tag) {
        if(!tag.equals(currentSargasRFIDTag)) {
            currentSargasRFIDTag = tag;
            newSargasRFIDTag = true;
        }
    }

    /**
     * Clears both flags, then starts a new worker thread; the Handler made here belongs to the
     * calling thread, so all view updates the worker posts run there.
     */
    public void startUpdatingLoadState(final MainActivity activity) {
        stopUpdatingLoadState = false;
        recordingLoad = false;
        final Handler handler = new Handler();
        workerThread = new Thread(() -> {
            // Each pass waits 100 ms (the meter sends a few packets a second), and the change check
            // below keeps unchanged readings off the UI.
            while(!Thread.currentThread().isInterrupted() && !stopUpdatingLoadState) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
                // Per-pass defaults: without meterData the load state stays MIN_VALUE, so the pass
                // goes to the disconnected branch.
                int loadState = Integer.MIN_VALUE;
                int armState = Integer.MIN_VALUE;
                int grossWeight = Integer.MIN_VALUE;
                int netWeight = Integer.MIN_VALUE;
                int containerSetPoint = 150;
                String rfidTag = "";
                int rfidCount = Integer.MIN_VALUE;

                if(mainActivity != null && mainActivity.meterData != null) {
                    // Load-record threshold read as three bytes from offset 3; 150 is used only
                    // when no data is present.
                    containerSetPoint = IOHelper.threeBytesToInt(3, mainActivity.meterData);
                    loadState = IOHelper.getMeterDataByteIntValue(IOHelper.LOAD_STATE_ADDRESS, mainActivity.meterData);
                    armState = IOHelper.getMeterDataByteIntValue(IOHelper.ARM_STATE_ADDRESS, mainActivity.meterData);
                    // Weights are converted with the units as they stand before updateCurrentUnits
                    // below, so a unit change shows up on the following pass.
                    netWeight = MainActivity.getAdjustedWeight(IOHelper
                            .threeBytesToInt(IOHelper.NET_WEIGHT_ADDRESS, mainActivity.meterData), mainActivity
                            .currentUnits, mainActivity.meterData, mainActivity);
                    grossWeight = MainActivity.getAdjustedWeight(IOHelper
                            .threeBytesToInt(IOHelper.GROSS_WEIGHT_ADDRESS, mainActivity.meterData), mainActivity
                            .currentUnits, mainActivity.meterData, mainActivity);
                    mainActivity.updateCurrentUnits();
                    // get the RFID count
                    if (!mainActivity.pinSystem) {
                        // getRFIDTag returns "count tag", so the split gives the scan count and
                        // the tag: for "7 ABC…", rfidCount is 7 and rfidTag is "ABC…".
                        rfidTag = getRFIDTag();
                        if (rfidTag.contains(" ")) {
                            rfidCount = Integer.parseInt(rfidTag.split(" ")[0]);
                            rfidTag = rfidTag.split(" ")[1];
                        }
                    }
                    // only do this call if not already displaying the truck name
                    if(!mainActivity.setTruckName)
                        mainActivity.mainUIHelper.updateTruckName();
                }

                // No reading, a requested disconnect message or a sensor error all skip the state
                // logic; the posted runnable only changes views when setMsgToDisconnected is set,
                // and it clears that flag.
                if(loadState == Integer.MIN_VALUE || setMsgToDisconnected || sensorError) {
                    if(!hasSetConnectionMessage) {
                        hasSetConnectionMessage = true;
                        handler.post(() -> {
                            if(setMsgToDisconnected) {
                                setMsgToDisconnected = false;
                                TextView loadStateTextView = activity.findViewById(R.id.loadState);
                                String noScales = "NO SCALES CONNECTED";
                                loadStateTextView.setText(noScales);

                                View nonScaleModeBtn = activity.findViewById(R.id.non_scale_mode_button);
                                nonScaleModeBtn.setVisibility(View.VISIBLE);
                            }

                        });
                    }
                    continue;
                }

                // Unchanged readings are skipped unless justHidMessage asks for a redraw to
                // replace an expired RFID or recording message; RFID count changes alone do not
                // trigger a redraw.
                if(currentArmState == armState && currentLoadState == loadState &&
                        currentGrossWeight == grossWeight && currentNetWeight == netWeight && !justHidMessage) {
                    // nothing changed since the last update
                    continue;
                }

                try {
                    // Compares the previous state (not yet overwritten below) with the new one:
                    // with set point 150, going from 6 to any other state at gross 180 records a
                    // load, but at gross 100 it does not.
                    if(currentLoadState == 6 && loadState != 6 && grossWeight >= containerSetPoint &&
                            mainActivity.adapter != null) {
                        // container was just raised. Display record message.
                        recordingLoad = true;
                        if(!cycleError) {
                            // Adds this load to the truck net, then updates the route using
                            // whether an RFID was scanned for it; recordRFID is cleared afterwards
                            // so the next load needs a new scan.
                            updateNet();
                            activity.routeList.updateRouteForLoadRecord(mainActivity.recordRFID);
                        }

                        mainActivity.recordRFID = false;
                    }
                    // Stored before posting because the UI runnable reads these fields, not the
                    // locals; by the time it runs they may already hold a later pass's values.
                    currentArmState = armState;
                    currentLoadState = loadState;
                    currentGrossWeight = grossWeight;
                    currentNetWeight = netWeight;
                    currentRFIDCount = rfidCount;
                    currentRFIDTag = rfidTag;
                    // initialize the activity's RFID count with the first reading
                    if(mainActivity.currentRFIDCount == Integer.MIN_VALUE)
                        mainActivity.currentRFIDCount = currentRFIDCount;

                    handler.post(() -> {
                        try {
                            TextView loadStateTextView;
                            TextView dumpTextView;
                            // With map scales shown, the map views are used, with a separate pair
                            // when an arm angle sensor is fitted; otherwise the standard views.
                            if (mainActivity.truckState.getBoolean("showMapScales")) {
                                if (activity.armAngleSensor) {
                                    loadStateTextView = activity.findViewById(R.id.loadStateAngleSensorMap);
                                    dumpTextView = activity.findViewById(R.id.dumpLoadAngleSensorMap);
                                } else {
                                    loadStateTextView = activity.findViewById(R.id.loadStateMap);
                                    dumpTextView = activity.findViewById(R.id.dumpLoadMap);
                                }
                            } else {
                                loadStateTextView = activity.findViewById(R.id.loadState);
                                dumpTextView = activity.findViewById(R.id.dumpLoad);
                            }

                            String loadStateText = null;
                            // State 5 is checked before recordingLoad and showMessage, so its RFID
                            // or tare text is never held back by a running 2-second hold.
                            if (currentLoadState == 5) {
                                // A count differing from the activity's marks a new scan; the
                                // count is adopted only when the 14-character name matches, so a
                                // non-matching tag is checked again on every redraw.
                                if (!mainActivity.pinSystem && mainActivity.currentRFIDCount !=
                                        currentRFIDCount) {
                                    // With the 24-character tag from getRFIDTag, this leaves the
                                    // last 10 characters as the number shown after "RFID ".
                                    String tagNumber = currentRFIDTag.substring(14);
                                    String name = currentRFIDTag.substring(0, 14);
                                    if (name.equals(mainActivity.getResources().getString(R.string
                                            .cyrorix_rfid_name))) {
                                        mainActivity.currentRFIDCount = currentRFIDCount;
                                        mainActivity.recordRFID = true;
                                        String rfidMsg = "RFID " + tagNumber;
                                        loadStateTextView.setText(rfidMsg);
                                        scheduleShowMessage();
                                    }
                                } else if(newSargasRFIDTag) {
                                    newSargasRFIDTag = false;
                                    mainActivity.recordRFID = true;
                                    String rfidMsg = "RFID " + currentSargasRFIDTag;
                                    loadStateTextView.setText(rfidMsg);
                                    scheduleShowMessage();
                                } else {
                                    if(!activity.armAngleSensor) {
                                        loadStateText = "WEIGHING TARE!";
                                        loadStateTextView.setText(loadStateText);
                                    }
                                }
                            } else if (recordingLoad) {
                                loadStateText = "RECORDING LOAD!";
                                loadStateTextView.setText(loadStateText);
                                scheduleShowMessage();
                                recordingLoad = false;
                            } else if (!showMessage) {
                                if (currentLoadState == -1) {
                                    loadStateText = "CYCLE ARMS!";
                                    loadStateTextView.setText(loadStateText);
                                } else if (currentLoadState == 0) {
                                    // Ready state clears cycleError, so the next recorded load
                                    // updates the truck net again.
                                    cycleError = false;
                                    if (activity.armAngleSensor) {
                                        loadStateText = "READY TO LIFT!";
                                    } else {
                                        loadStateText = "READY TO WEIGH!";
                                    }
                                    loadStateTextView.setText(loadStateText);
                                } else if (currentLoadState == 1) {
                                    if (activity.armAngleSensor) {
                                        loadStateText = "RAISING ARMS!";
                                    } else {
                                        loadStateText = "WEIGHING LOAD!";
                                    }
                                    loadStateTextView.setText(loadStateText);
                                } else if (currentLoadState == 2) {
                                    if(!activity.armAngleSensor) {
                                        loadStateText = "GROSS " + currentGrossWeight + " " +
                                                mainActivity.currentUnits;
                                        loadStateTextView.setText(loadStateText);
                                    }
                                } else if (currentLoadState == 3) {
                                    // With an arm angle sensor only the text changes; without one,
                                    // the dump view flashes in black while the main view shows the
                                    // gross weight.
                                    if (activity.armAngleSensor) {
                                        loadStateText = "DUMP LOAD!";
                                    } else {
                                        if (mainActivity.truckState.getBoolean("showMapScales")) {
                                            doTextFlashAnimation(R.id.dumpLoadMap, "DUMP LOAD",
                                                    Color.BLACK);
                                        } else {
                                            doTextFlashAnimation(R.id.dumpLoad, "DUMP LOAD",
                                                    Color.BLACK);
                                        }
                                        loadStateText = "GROSS " + currentGrossWeight + " " +
                                                mainActivity.currentUnits;
                                    }
                                    loadStateTextView.setText(loadStateText);
                                } else if ((currentLoadState == 4 && currentArmState == 2) ||
                                        currentLoadState == 8) {
                                    dumpTextView.setText("");
                                    loadStateText = "LOWER ARMS!";
                                    loadStateTextView.setText(loadStateText);
                                } else if (currentLoadState == 6) {
                                    if(!activity.armAngleSensor) {
                                        loadStateText = "NET " + currentNetWeight + " " +
                                                mainActivity.currentUnits;
                                        loadStateTextView.setText(loadStateText);
                                    }
                                } else if (currentLoadState == 7) {
                                    // Blocks the net update of the next recorded load until state
                                    // 0 is seen.
                                    cycleError = true;
                                    loadStateText = "CYCLE ERROR";
                                    loadStateTextView.setText(loadStateText);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    // Runs on the worker right after posting, so the forced redraw happens only
                    // once after a hold ends unless a new hold has started.
                    if (!showMessage && justHidMessage)
                        justHidMessage = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        workerThread.start();
    }

    /**
     * Reads 26 bytes from address 48: byte 0 is written as a decimal count, byte 1 becomes the
     * separating space, and bytes 2 to 25 become 24 tag characters, e.g. count 12 gives "12 "
     * followed by the 24 characters.
     */
    private String getRFIDTag() {
        StringBuilder rfidBuilder = new StringBuilder();
        // The rfid tag is 26 bytes and starts at address 48
        final int RFID_TAG_ADDRESS = 48;
        for(int i = 0; i < 26; i++) {
            int ch = IOHelper.oneByteToInt(RFID_TAG_ADDRESS + i, mainActivity.meterData);
            if(i == 0) {
                // first byte represents how many times each rfid has been scanned into the
                // scale. append it to the start of the tag so we can detect if there's a new
                // tag in use
                rfidBuilder.append(ch);
            } else if(i == 1) {
                // separate first character with space so that we can detect only the 1st char
                // instead of counting all chars as a new tag every time.
                rfidBuilder.append(" ");
            } else {
                char character = (char)ch;
                rfidBuilder.append(character);
            }
        }
        return rfidBuilder.toString();
    }

    /**
     * Called from the posted UI runnable, so the Handler made on the first call belongs to that
     * thread; cancelling the pending runnable gives a second message its own full 2 seconds.
     */
    private void scheduleShowMessage() {
        // keep the message on screen for 2 seconds
        showMessage = true;

        if(showMessageHandler == null) {
            showMessageHandler = new Handler();
        } else {
            showMessageHandler.removeCallbacks(showMessageRunnable);
        }

        showMessageRunnable = () -> {
            showMessage = false;
            justHidMessage = true;
        };

        showMessageHandler.postDelayed(showMessageRunnable, 2000);
    }

    /**
     * Reposts itself every 2 seconds with no end, and calling it again cancels the pending
     * runnable first, so only one chain runs; checkSensors runs only while the data stream is
     * still arriving.
     */
    public void scheduleCheckSensors() {
        if(checkSensorsHandler == null) {
            checkSensorsHandler = new Handler();
        } else {
            checkSensorsHandler.removeCallbacks(checkSensorsRunnable);
        }

        checkSensorsRunnable = () -> {
            if(mainActivity.dataStreamStillReceiving) {
                checkSensors();
            }

            scheduleCheckSensors();
        };

        checkSensorsHandler.postDelayed(checkSensorsRunnable, 2000);
    }

    /**
     * Skipped for angle-sensor trucks, missing data or disconnected scales; because checkPins runs
     * only from here, a pin is flagged after 22 checks of 2 seconds, about 44 seconds without
     * change.
     */
    private void checkSensors() {
        int armSensor;
        int frameBoxSensor;
        try {
            if(mainActivity == null || mainActivity.armAngleSensor || mainActivity.meterData == null || !mainActivity.scalesConnected ||
                    !mainActivity.dataStreamStillReceiving) return;

            armSensor = IOHelper.oneByteToInt(SettingsActivity.ARM_SENSOR_ADDRESS, mainActivity.meterData);
            frameBoxSensor = IOHelper.oneByteToInt(SettingsActivity.FRAME_SENSOR_ADDRESS, mainActivity.meterData);
            checkPins();
            boolean tempSensorError = sensorError;
            // Example: arm byte 0, frame byte 5, both pins changing and noSignalFromScales false
            // gives an error; noSignalFromScales true always gives no error.
            sensorError = (((armSensor == 0 || frameBoxSensor == 0) || (noRPinSig || noLPinSig )) && !mainActivity.noSignalFromScales);
            // Returning from an error resets the load state sentinel so the polling loop redraws
            // the normal state text once it resumes.
            if(tempSensorError && !sensorError) {
                // going from sensor error back to normal
                currentLoadState = Integer.MIN_VALUE;
                clearErrorMessages();
            } else if(tempSensorError || !sensorError || mainActivity.driverLoggedOut) {
                // check if over weight and display a message
                if(mainActivity.truckState.getInt("TruckNet") >
                        mainActivity.truckState.getInt("overflow_weight") &&
                        !mainActivity.flashingOverweight &&
                        mainActivity.truckState.getInt("overflow_weight") > 0) {
                    mainActivity.flashingOverweight = true;
                    if (mainActivity.truckState.getBoolean("showMapScales")) {
                        doTextFlashAnimation(R.id.dumpLoadMap, "OVERWEIGHT TRUCK!", Color.RED);
                    } else {
                        doTextFlashAnimation(R.id.dumpLoad, "OVERWEIGHT TRUCK!", Color.RED);
                    }
                } else if(mainActivity.truckState.getInt("TruckNet") <=
                        mainActivity.truckState.getInt("overflow_weight") &&
                        mainActivity.flashingOverweight) {
                    // Cleared once the net drops to or below the limit, so a later overweight
                    // flashes again.
                    mainActivity.flashingOverweight = false;
                    // clear the error messages just in case any are left on the screen
                    clearErrorMessages();
                }
            } else {
                // a sensor error just appeared
                mainActivity.dialogUtil.showAlert("ERROR: MISSING TRUCK MODULE", "OK",
                        mainActivity.getResources()
                                .getDimension(R.dimen.alert_title_font_size), null, false);
                try {
                    if (mainActivity.truckState.getBoolean("showMapScales")) {
                        doTextFlashAnimation(R.id.dumpLoadMap,"ERROR: MISSING MODULE",
                                Color.RED);
                    } else {
                        doTextFlashAnimation(R.id.dumpLoad,"ERROR: MISSING MODULE",
                                Color.RED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Each 2-second check shows one message and advances the counter: arm, left, right, frame,
        // then arm again on pin systems; arm, left, right, then arm again otherwise.
        try {
            // cycle through the sensor status messages while there's a sensor error
            mainActivity.runOnUiThread(() -> {
                TextView loadState = mainActivity.findViewById(R.id.loadState);
                if(sensorError) {
                    if (sensorCounter == 0) {
                        if (armSensor == 0) {
                            loadState.setText(mainActivity.getResources().getString(R.string
                                    .no_arm_box_signal));
                        } else {
                            loadState.setText(mainActivity.getResources().getString(R.string
                                    .arm_box_ok));
                        }
                    } else if(sensorCounter == 1) {
                        // display l pin message
                        if(noLPinSig) {
                            if(mainActivity.pinSystem)
                                loadState.setText(mainActivity.getResources().getString(R.string.no_l_pin_signal));
                            else
                                loadState.setText(mainActivity.getResources().getString(R.string.no_l_fork_signal));
                        } else {
                            if (mainActivity.pinSystem)
                                loadState.setText(mainActivity.getResources().getString(R.string
                                        .l_pin_ok));
                            else
                                loadState.setText(mainActivity.getResources().getString(R.string
                                        .l_fork_ok));
                        }
                    } else if(sensorCounter == 2) {
                        if(noRPinSig) {
                            if(mainActivity.pinSystem)
                                loadState.setText(mainActivity.getResources().getString(R.string.no_r_pin_signal));
                            else
                                loadState.setText(mainActivity.getResources().getString(R.string.no_r_fork_signal));
                        } else {
                            if(mainActivity.pinSystem)
                                loadState.setText(mainActivity.getResources().getString(R.string.r_pin_ok));
                            else
                                loadState.setText(mainActivity.getResources().getString(R.string.r_fork_ok));
                        }
                    }

                    if(mainActivity.pinSystem && sensorCounter == 3) {
                        if(frameBoxSensor == 0) {
                            loadState.setText(mainActivity.getResources().getString(R.string.no_frame_box_signal));
                        } else {
                            loadState.setText(mainActivity.getResources().getString(R.string.frame_box_ok));
                        }
                    }

                    sensorCounter++;

                    // The counter is not reset when the error clears, so a later error resumes
                    // where the cycle stopped.
                    if((mainActivity.pinSystem && sensorCounter >= 4) || (!mainActivity.pinSystem && sensorCounter >= 3))
                        sensorCounter = 0; // display all of the different messages and then restart loop
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the pin update byte as 8 binary digits, the upper 4 for the right pin and the lower 4
     * for the left; e.g. 90 gives "1011010", padded to "01011010", so right is "0101" and left is
     * "1010".
     */
    private void checkPins() {
        int pinUpdates = IOHelper.oneByteToInt(SettingsActivity.PINS_UPDATE_ADDRESS, mainActivity.meterData);
        String pinUpdateBinary = Integer.toBinaryString(pinUpdates);
        if(pinUpdateBinary.length() < 8) {
            // add 0s at front of pin updates string value until it's 8 bits
            StringBuilder pinBuilder = new StringBuilder();
            for(int i = 0; i < 8 - pinUpdateBinary.length(); i++) {
                pinBuilder.append("0");
            }

            pinUpdateBinary = pinBuilder + pinUpdateBinary;
        } else if(pinUpdateBinary.length() > 8) {
            // get the last 8 characters
            pinUpdateBinary = pinUpdateBinary.substring(pinUpdateBinary.length() - 8);
        }

        if(pinUpdateBinary.length() == 8) {
            // split it up
            String rPinUpdate = pinUpdateBinary.substring(0, 4);
            String lPinUpdate = pinUpdateBinary.substring(4);

            // On the first call the stored string is null, so any value counts as a change and
            // both sides start without an error.
            if(!rPinUpdate.equals(currentRPinBinary)) {
                currentRPinBinary = rPinUpdate;
                rPinCount = 0; // previous r pin count is invalid
                noRPinSig = false; // just got r pin signal again.
            } else if(!noRPinSig) {
                rPinCount++;
                // if 22 counts in a row without getting a different number, error
                if(rPinCount >= 22)
                    noRPinSig = true;
            }


            if(!lPinUpdate.equals(currentLPinBinary)) {
                currentLPinBinary = lPinUpdate;
                lPinCount = 0; // previous l pin count is invalid
                noLPinSig = false; // just got l pin signal again.
            } else if(!noLPinSig) {
                lPinCount++;
                // if 22 counts in a row without getting a different number, error
                if(lPinCount >= 22)
                    noLPinSig = true;
            }
        }
    }

    /**
     * Sets the text and color, then fades the view from transparent to opaque over 400 ms and
     * back, repeating indefinitely; clearErrorMessages only clears the text.
     */
    private void doTextFlashAnimation(int id, String text, int color) {
        TextView tv = mainActivity.findViewById(id);
        tv.setText(text);
        tv.setTextColor(color);
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(400); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        tv.startAnimation(anim);
    }

    /**
     * In Sargas mode the tag is handed out once and then emptied, so a second call returns ""
     * until setNewRFIDTag stores a new one; otherwise the part after the 14-character name is
     * returned.
     */
    String getCurrentRFIDTag() {
        if(mainActivity.connectedToSargas) {
            String tag = currentSargasRFIDTag;
            currentSargasRFIDTag = "";
            return tag;
        }

        return currentRFIDTag.substring(14);
    }

    /**
     * While setMsgToDisconnected stays set, every poll takes the disconnected branch; the cleared
     * flag lets it post once, and that post shows "NO SCALES CONNECTED" and clears the flag.
     */
    public void setMessageToDisconnected() {
        hasSetConnectionMessage = false;
        setMsgToDisconnected = true;
    }

    /**
     * Reads the net weight from address 215, or from NET_WEIGHT_ADDRESS on pin systems, and adds
     * only positive values: TruckNet "1200" plus 300 becomes 1500, while -20 leaves 1200, which is
     * still stored again.
     */
    private void updateNet() {
        try {
            int addr = 215;
            if (mainActivity.pinSystem)
                addr = IOHelper.NET_WEIGHT_ADDRESS;
            int myNet = MainActivity.getAdjustedWeight(IOHelper.threeBytesToInt(addr,
                    mainActivity.meterData), mainActivity.meterData, mainActivity.currentUnits);
            int newNet = Integer.parseInt(mainActivity.truckState.getString("TruckNet"));
            if (myNet > 0) {
                newNet += myNet;
            }

            mainActivity.truckState.put("TruckNet", newNet);
            mainActivity.updateTruckState();

            mainActivity.mainUIHelper.updateNetAndGrossViews();
        } catch (Exception e) {
            // A failure, such as a non-numeric TruckNet, is printed and leaves the stored net
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Clears both the standard and the map dump views, whichever layout is shown.
     */
    public void clearErrorMessages() {
        TextView dumpTv = mainActivity.findViewById(R.id.dumpLoad);
        dumpTv.setText("");
        dumpTv = mainActivity.findViewById(R.id.dumpLoadMap);
        dumpTv.setText("");
    }
}
