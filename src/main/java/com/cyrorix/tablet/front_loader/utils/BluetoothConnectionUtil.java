/*
 * Connects one hosting screen to a Bluetooth service: it checks for an adapter, whether Bluetooth
 * is on and location permission, then sends numbered Message commands to that activity's
 * bluetoothService, and its handle methods turn the service's outcomes into changes on the screen.
 * Every method branches on activityId and casts the held Activity to MainActivity, LandingActivity
 * or SettingsActivity, so the id given to the constructor must match the activity's real class or
 * the casts throw ClassCastException. State such as scalesConnected, connectingToMeter and
 * meterSerialNumber is written straight onto the activity's fields, and those flags link
 * handleConnecting, handleConnected and handleCouldNotConnect. handleMeterList keeps only scanned
 * devices whose "LOADMANx" name holds, in hex, the serial of a registered meter record.
 */
package com.cyrorix.tablet.front_loader.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.LandingActivity;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BluetoothConnectionUtil {

    /**
     * The screen whose views and public fields every method reads and changes.
     */
    private Activity activity;
    /**
     * Compared against each activity's id constant to pick the cast and the screen-specific
     * behaviour; an id matching none makes most methods do nothing.
     */
    private int activityId;

    /**
     * The adapter check runs first and && short-circuits, because deviceBluetoothEnabled calls
     * isEnabled on the default adapter, which is null on a device without Bluetooth.
     */
    public BluetoothConnectionUtil(Activity currentActivity, int currentAct) {
        activity = currentActivity;
        activityId = currentAct;

        if (deviceHasBluetoothAdapter() && !deviceBluetoothEnabled()) {
            askToEnableBluetooth();
        }
    }

    /**
     * Checks run in order (adapter, enabled, location permission) and the first one that fails
     * starts its own remedy instead of a scan, so a scan needs a later call once the user has
     * acted.
     */
    public void scanForTrucks(boolean rescan) {

        if (deviceHasBluetoothAdapter()) {
            if (deviceBluetoothEnabled()) {
                if (LandingActivity.appHasLocationPermissions(activity)) {
                    // Only MainActivity picks a command; on other screens action stays 0, so
                    // message id 0 is sent. Example: Main with rescan true sends
                    // RECONNECT_TO_METER, with rescan false SCAN_FOR_METERS_MAIN.
                    int action = 0;

                    if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                        if (rescan) {
                            action = IOHelper.RECONNECT_TO_METER;
                        } else {
                            action = IOHelper.SCAN_FOR_METERS_MAIN;
                        }
                    }

                    sendMessageToBTService(action, "");
                } else {
                    LandingActivity.askForLocationPermissions(activity);
                }
            } else {
                askToEnableBluetooth();
            }
        } else {
            // Without an adapter, Main gets an alert and Landing gets error text; any other screen
            // gets no feedback.
            if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                ((MainActivity) activity).dialogUtil.showAlert("Your device does not support Bluetooth", "OK", activity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
            } else if (activityId == LandingActivity.LANDING_ACTIVITY_ID) {
                ((LandingActivity) activity).setErrorMessage("Your device does not support Bluetooth");
            }
        }

    }

    /**
     * Sends raw id 2 with the meter name as payload, the same id handleMeterList uses to
     * auto-connect to a Bluetooth device name.
     */
    void connectToMeter(String meterModel) {
        sendMessageToBTService(2, meterModel);
    }

    void disconnectFromMeter() {

        // The flag is cleared before the request is sent, so Main treats the meter as gone without
        // waiting for the service to answer.
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            ((MainActivity) activity).scalesConnected = false;
        }

        sendMessageToBTService(1, "Disconnect from meter");
    }

    private boolean deviceHasBluetoothAdapter() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return (mBluetoothAdapter != null);
    }

    /**
     * Precondition: an adapter must exist (see deviceHasBluetoothAdapter), since a null default
     * adapter makes isEnabled throw NullPointerException.
     */
    private boolean deviceBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Shares the precondition above; the system prompt's result goes to the activity's
     * onActivityResult under MainActivity.REQUEST_ENABLE_BT_CODE, even when the activity is
     * Landing.
     */
    private void askToEnableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, MainActivity.REQUEST_ENABLE_BT_CODE);
        }
    }



    /**
     * Main only shows a loading dialog; Landing also records the serial being connected to and
     * switches its views into a connecting state.
     */
    public void handleConnecting(Intent intent) {
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            ((MainActivity) activity).dialogUtil.showLoadingDialog("CONNECTING TO TRUCK");
        } else if (activityId == LandingActivity.LANDING_ACTIVITY_ID) {

            // contains is called on this extra without a null check, so on Landing the intent must
            // carry "connecting".
            String connectingToDeviceName = intent.getStringExtra("connecting");

            // The meter serial number follows the "x" in the device name as hex
            if (connectingToDeviceName.contains("LOADMANx")) {
                // Example: "LOADMANx1A" splits into "LOADMAN" and "1A", and parseInt("1A", 16)
                // gives 26, stored as "26".
                String hexMeterSerialNumber = connectingToDeviceName.split("x")[1];
                ((LandingActivity) activity).meterSerialNumber = String.valueOf(Integer.parseInt(hexMeterSerialNumber.trim(), 16));
            }

            ((TextView) activity.findViewById(R.id.login_status)).setText(activity.getResources().getString(R.string.connecting));

            // Shows the spinner and hides the truck list and any earlier error while connecting.
            activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.trucks).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.error_text).setVisibility(View.INVISIBLE);
            ((LandingActivity) activity).connectingToMeter = true;
        }
    }

    /**
     * Main resets its messages, marks the scales connected, rebuilds its views and then fills the
     * header; Landing moves on only if it started the connection itself.
     */
    public void handleConnected() {
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            ((MainActivity) activity).dialogUtil.dismissLoadingDialog();
            ((MainActivity) activity).loadState.resetConnectionMessage();
            ((MainActivity) activity).loadState.resetMessage();

            ((MainActivity) activity).scalesConnected = true;

            ((MainActivity) activity).setContentMainViews();

            // Looked up after setContentMainViews has rebuilt the layout; the null check covers a
            // layout without this header.
            TextView navBarHeaderView = ((TextView) activity.findViewById(R.id.navHeader));

            if (navBarHeaderView != null) {
                if (((MainActivity) activity).currentTruckName.equals("")) {
                    navBarHeaderView.setText(((MainActivity) activity).meterSerialNumber);
                } else {
                    // Example: truck "Truck 3" with serial "26" shows "Truck 3  (#26)"; an empty
                    // name shows just "26".
                    String navHeader = ((MainActivity) activity).currentTruckName + "  (#" + ((MainActivity) activity).meterSerialNumber + ")";
                    navBarHeaderView.setText(navHeader);
                }
            }

            activity.findViewById(R.id.non_scale_mode_button).setVisibility(View.INVISIBLE);
        } else if (activityId == LandingActivity.LANDING_ACTIVITY_ID) {
            // Only acts while connectingToMeter is set, and clears it first, so a repeated
            // connected event or one after handleCouldNotConnect does not route twice.
            if (((LandingActivity) activity).connectingToMeter) {
                ((LandingActivity) activity).connectingToMeter = false;
                ((LandingActivity) activity).scalesConnected = true;

                // A pending settings click leads to the security screen; otherwise the connection
                // leads to downloading routes.
                if (((LandingActivity) activity).clickedSettings) {
                    ((LandingActivity) activity).scheduleStartSecurityActivity();
                } else {
                    ((LandingActivity) activity).downloadRoutes();
                }
            }
        }

    }

    /**
     * Only Main reacts; the dumpLoad text is cleared while the scan runs.
     */
    public void handleScanning() {
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            ((MainActivity) activity).dialogUtil.showLoadingDialog("SCANNING FOR TRUCKS");

            ((TextView) activity.findViewById(R.id.dumpLoad)).setText("");
        }
    }

    public void handleDisconnectedFromMeter() {
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {

            // A failure while storing the flag or rebuilding the views is only logged, so the
            // alert and state reset below still run.
            try {
                ((MainActivity) activity).truckState.put("showMapScales", false);
                ((MainActivity) activity).setContentMainViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The alert names the truck by serial number when it has no name, e.g. "Truck #26
            // Disconnected".
            if (((MainActivity) activity).currentTruckName.equals("")) {
                ((MainActivity) activity).dialogUtil.showAlert("Truck #" + ((MainActivity) activity).meterSerialNumber + " Disconnected", "OK", activity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
            } else {
                ((MainActivity) activity).dialogUtil.showAlert(((MainActivity) activity).currentTruckName + " Disconnected", "OK", activity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
            }

            ((MainActivity) activity).loadState.setMessageToDisconnected();

            ((MainActivity) activity).scalesConnected = false;

        }
    }

    /**
     * Only Main shows this alert; other screens ignore it.
     */
    public void handleNoMeterConnected() {
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            ((MainActivity) activity).dialogUtil.showAlert("No Truck Connected", "OK", activity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
        }
    }

    /**
     * Only Main shows this alert; other screens ignore it.
     */
    public void handleNoMeterFound() {
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            ((MainActivity) activity).dialogUtil.showAlert("Truck Not Found", "OK", activity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
        }
    }

    /**
     * Main just alerts; Landing does nothing while all trucks are being shown, otherwise it either
     * rescans at once or shows the error state.
     */
    public void handleNoMetersFound() {
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            ((MainActivity) activity).dialogUtil.showAlert("No Trucks Found", "OK", activity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
        } else if (activityId == LandingActivity.LANDING_ACTIVITY_ID) {
            if (!((LandingActivity) activity).clickedShowAll) {
                try {
                    // With skipTruckSelectIfPaired set, an empty scan starts a rescan straight
                    // away instead of showing an error; an exception while reading it is only
                    // logged.
                    if (((LandingActivity) activity).truckState.getBoolean("skipTruckSelectIfPaired")) {
                        ((LandingActivity) activity).rescan(activity.findViewById(R.id.rescan_button));
                    } else {
                        ((TextView) activity.findViewById(R.id.login_status)).setText("");
                        ((LandingActivity) activity).setErrorMessage("No Trucks Found");

                        // The error text and rescan button appear only if the truck list is on
                        // screen.
                        if ((activity.findViewById(R.id.trucks).getVisibility() == View.VISIBLE)) {
                            activity.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.rescan_button).setVisibility(View.VISIBLE);
                        }

                        // The spinner is hidden whichever visibility the list had.
                        activity.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads a serializable list from the intent under the key message; each element's text is
     * parsed as JSON with a "meterBTName", and currentMeterData holds records with "Meter" and
     * "Name".
     */
    public void handleMeterList(Intent intent, String message, JSONArray currentMeterData) {
        ArrayList<Object> scaleList = (ArrayList<Object>) intent.getSerializableExtra(message);

        JSONArray connectedMeterRecords = new JSONArray();
        List<String> scaleNames = new ArrayList<>();
        List<String> meterNumbers = new ArrayList<>();

        for (int i = 0; i < scaleList.size(); i++) {

            try {
                // Each scanned entry has its own try, so an entry that fails to parse or lacks a
                // key is logged and skipped while the rest are still matched.
                JSONObject object = new JSONObject(scaleList.get(i).toString());

                String bluetoothDeviceName = object.get("meterBTName").toString();

                if (bluetoothDeviceName.contains("LOADMANx")) {
                    String hexMeterSerialNumber = bluetoothDeviceName.split("x")[1];
                    // Example: "LOADMANx00FF" gives "00FF", then 255, then "255", which matches a
                    // record whose Meter text is exactly "255"; the match is a string compare, so
                    // "0255" would not match.
                    String meterSerialNumber = String.valueOf(Integer.parseInt(hexMeterSerialNumber.trim(), 16));

                    // Only keep scanned meters that are registered, each serial number once
                    for (int k = 0; k < currentMeterData.length(); k++) {
                        JSONObject meterRecord = (JSONObject) currentMeterData.get(k);
                        String currentMeterNumber = meterRecord.get("Meter").toString();

                        if (meterSerialNumber.equals(currentMeterNumber)) {

                            // meterNumbers holds serials already taken, so the same meter seen
                            // twice in a scan is listed once.
                            if (!meterNumbers.contains(meterSerialNumber)) {
                                if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                                    String meterName = meterRecord.get("Name").toString();

                                    if (meterName.equals("")) {
                                        // A record with an empty Name falls back to the Bluetooth
                                        // device name for display.
                                        scaleNames.add(bluetoothDeviceName);
                                    } else {
                                        scaleNames.add(meterName);
                                    }

                                    ((MainActivity) activity).currentDeviceBTData.add(bluetoothDeviceName);
                                    // scaleNames and currentDeviceBTData grow together, so the
                                    // index picked in the select dialog lines up with the device
                                    // name at that index.
                                    meterNumbers.add(meterSerialNumber);
                                } else if (activityId == LandingActivity.LANDING_ACTIVITY_ID) {
                                    // With exactly one registered meter, Landing connects to it
                                    // right away via id 2 instead of building a list.
                                    if (currentMeterData.length() == 1) {
                                        sendMessageToBTService(2, bluetoothDeviceName);
                                        ((TextView) activity.findViewById(R.id.login_status)).setText(activity.getResources().getString(R.string.connecting));
                                        ((LandingActivity) activity).connectingToMeter = true;
                                    } else {
                                        // Several registered meters: the decoded serial is added
                                        // to the scanned object and it is kept for storage.
                                        object.put("meterSerialNumber", meterSerialNumber);
                                        connectedMeterRecords.put(object);

                                        meterNumbers.add(meterSerialNumber);
                                    }
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For Main, a non-empty list opens the select dialog and marks the screen disconnected; an
        // empty one shows an alert and the no-scales text.
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            if (scaleNames.size() > 0) {
                ((MainActivity) activity).dialogUtil.showSelectDialog(scaleNames, "Trucks", "Select a Truck");
                ((MainActivity) activity).loadState.setMessageToDisconnected();
                ((MainActivity) activity).scanningForTrucks = false;
                ((MainActivity) activity).scalesConnected = false;
            } else {
                ((MainActivity) activity).dialogUtil.showAlert("No Trucks Found", "OK", activity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
                TextView loadState = (TextView) activity.findViewById(R.id.loadState);
                loadState.setText(activity.getResources().getString(R.string.no_scales_connected));
            }

            ((MainActivity) activity).scanningForTrucks = false;

            // The non-empty branch has just set scalesConnected to false, so this only runs when
            // no trucks were found and the screen was still connected.
            if (((MainActivity) activity).scalesConnected) {
                ((MainActivity) activity).newRecordsHelper.sendMeterConnection(false);
            }

            ((MainActivity) activity).meterSerialNumber = null;
        } else if (activityId == LandingActivity.LANDING_ACTIVITY_ID) {

            // On Landing, matched records are written to the TempMeterData table and the logo is
            // hidden only when there is at least one.
            if (connectedMeterRecords.length() > 0) {
                activity.findViewById(R.id.logo_image).setVisibility(View.INVISIBLE);

                ((LandingActivity) activity).sqliteUtil.writeDataToSQLite(connectedMeterRecords, "TempMeterData", true);
            }

        }

    }

    /**
     * Landing clears TempMeterData, offers rescan and show-all, and resets connectingToMeter so a
     * later connected event is ignored by handleConnected.
     */
    public void handleCouldNotConnect() {
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            ((MainActivity) activity).dialogUtil.showAlert("Could Not Connect", "OK", activity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
        } else if (activityId == LandingActivity.LANDING_ACTIVITY_ID) {
            ((TextView) activity.findViewById(R.id.login_status)).setText("");
            ((LandingActivity) activity).setErrorMessage("Could Not Connect");
            ((LandingActivity) activity).sqliteUtil.resetSQLiteTable("TempMeterData");
            activity.findViewById(R.id.rescan_button).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.show_all_trucks_button).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
            ((LandingActivity) activity).connectingToMeter = false;
        }
    }

    /**
     * Message.obtain puts msgId in what and msg in obj with no target handler; the message goes to
     * the current screen's bluetoothService.
     */
    public void sendMessageToBTService(int msgId, String msg) {
        Message btMsg = Message.obtain(null, msgId, msg);

        try {
            if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                // An unbound service (null reference) or an unknown activityId means the message
                // is dropped without any error.
                if (((MainActivity) activity).bluetoothService != null) {
                    ((MainActivity) activity).bluetoothService.send(btMsg);
                }
            } else if (activityId == LandingActivity.LANDING_ACTIVITY_ID) {
                if (((LandingActivity) activity).bluetoothService != null) {
                    ((LandingActivity) activity).bluetoothService.send(btMsg);
                }
            } else if (activityId == SettingsActivity.SETTINGS_ACTIVITY_ID) {
                if (((SettingsActivity) activity).bluetoothService != null) {
                    ((SettingsActivity) activity).bluetoothService.send(btMsg);
                }
            }
        } catch (RemoteException e) {
            // A failed send is only logged, so callers get no sign the command was lost.
            e.printStackTrace();
        }
    }

}
