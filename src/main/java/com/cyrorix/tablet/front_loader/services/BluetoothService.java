/*
 * Runs as a bound Android service that finds a scale meter by Bluetooth discovery, connects to it
 * over RFCOMM, streams its data to IOHelper and relays client commands to helper objects. Clients
 * send Messages through mMessenger to IncomingHandler, which switches on msg.what. The scan,
 * connect and disconnect codes drive discovery and the socket here, and most other codes parse
 * comma-separated text in msg.obj into ints for IOHelper, ServicesRecordsHelper or RFIDUtil. Found
 * meters arrive in mReceiver, which either starts an automatic connect or broadcasts the list.
 * BTConnectAsyncTask connects off the main thread, and on success a worker thread reads the
 * socket. The socket, streams, chosen device and scan flags are shared by the handler, receiver,
 * async task, timer task and worker thread.
 */
package com.cyrorix.tablet.front_loader.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BluetoothService extends Service {

    // Message codes received from clients
    public static final int SCAN_FOR_METERS = 0;
    public static final int DISCONNECT_FROM_METER = 1;
    public static final int CONNECT_TO_METER = 2;

    // Strings indicating connect status
    public static final String CONNECTING = "connecting";
    /**
     * Status values passed as the first argument of ioHelper.sendIntentToActivities; of these,
     * only CONNECTING is sent with a payload, the meter's name.
     */
    public static final String CONNECTED = "connected";
    public static final String DISCONNECTED = "disconnected";
    public static final String DISCONNECTED_FROM_METER = "disconnected-from-meter";
    public static final String NO_METER_CONNECTED = "no-meter-connected";
    public static final String COULD_NOT_CONNECT_TO_SCALES = "could-not-connect";
    public static final String SCANNING = "scanning";

    // Data associated with strings from scan for meters event
    public static final String NO_METERS_FOUND = "no-meters-found";
    /**
     * Extra key under which sendMeterList puts BTDeviceData on a "bluetooth-data" local broadcast.
     */
    public static final String METER_LIST = "meter-list";

    // Bluetooth items
    private List<BluetoothDevice> BTDeviceList = new ArrayList<>();
    /**
     * The three lists are parallel: index i in each describes the same found meter. mReceiver
     * appends to all three together and scanForMeters clears them together, and
     * setMeterFromSelectMenu relies on a name's index matching its device's index.
     */
    private ArrayList<String> BTDeviceNameList = new ArrayList<>();
    /**
     * Each entry is a JSON-shaped string with the meter's name, address and signal strength, built
     * in mReceiver.
     */
    private ArrayList<String> BTDeviceData = new ArrayList<>();
    /**
     * getDefaultAdapter returns null on a device without a Bluetooth adapter.
     */
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The meter to connect to or currently connected. It is set by an automatic connect in
     * mReceiver, by isPairedWithMeter and by setMeterFromSelectMenu, and cleared by scanForMeters
     * and disconnectFromMeter.
     */
    BluetoothDevice mmDevice;
    BluetoothSocket mmSocket;
    /**
     * A non-null mmInputStream is what onPostExecute treats as a successful connect.
     */
    InputStream mmInputStream;
    OutputStream mmOutputStream;
    Thread workerThread;
    /**
     * Volatile because disconnectFromMeter sets it from the handler while the worker thread reads
     * it on every loop pass.
     */
    volatile boolean stopListeningForData;
    /**
     * A new one-shot timer is made for each main-menu scan to run sendMeterListToMainTask after a
     * delay.
     */
    Timer meterListTimer;
    /**
     * Parsed as hexadecimal from the meter's Bluetooth name on connect; reset to 0 on
     * DISCONNECT_FROM_METER.
     */
    public int meterSerialNumber = 0;

    // Local helper classes
    public IOHelper ioHelper;
    public ServicesRecordsHelper servicesRecordsHelper;
    public RFIDUtil rfidUtil;

    // Boolean trackers used during scan and connect
    boolean startedDiscovery;
    /**
     * While true, further found meters neither start another automatic connect nor trigger list
     * broadcasts; scanForMeters resets it to false.
     */
    boolean connecting;
    boolean justDisconnected;
    /**
     * True only for a RECONNECT_TO_METER scan. It makes mReceiver connect automatically to
     * lastDeviceName, and makes sendMeterListToMainTask report "no-meter-found".
     */
    boolean reconnecting;
    /**
     * Set by INIT_SKIP_TRUCK_SELECT; when true outside a reconnect, a found meter that is already
     * paired is connected to automatically.
     */
    boolean skipTruckSelect;
    /**
     * True for SCAN_FOR_METERS_MAIN and RECONNECT_TO_METER scans. Their result goes out once from
     * the 5-second timer task instead of on each found device, and handleBTDiscoveryFinished stays
     * silent for them.
     */
    boolean scanningFromMain;
    /**
     * Guards against registering mReceiver twice and against unregistering it in onDestroy when it
     * was never registered, which throws IllegalArgumentException.
     */
    boolean receiverRegistered;

    /**
     * Saved on DISCONNECT_FROM_METER and matched against found names during a reconnect scan;
     * empty until the first disconnect.
     */
    public String lastDeviceName = "";

    @Override
    public void onCreate() {
        // Each helper gets a reference back to this service so it can call into it.
        ioHelper = new IOHelper();
        ioHelper.initBluetoothService(this);

        servicesRecordsHelper = new ServicesRecordsHelper();
        servicesRecordsHelper.initBluetoothService(this);
        servicesRecordsHelper.initContext(getApplicationContext());

        rfidUtil = new RFIDUtil();
        rfidUtil.initBluetoothService(this);
        // Has to follow servicesRecordsHelper's setup because it reads that helper's truckState
        // field; UPDATE_TRUCK_STATE repeats the same hand-off later.
        rfidUtil.initTruckState(servicesRecordsHelper.truckState);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and onCreate then
        // rebuilds the helpers.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only through Messages to IncomingHandler. The handler is built
        // with the no-argument constructor while the service is constructed, so messages run on
        // the main thread.
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered)
            unregisterReceiver(mReceiver);
    }

    //****************** Bluetooth **************************************//
    public void scanForMeters() {
        // if scanning, cancel it
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.cancelDiscovery();

        // Clearing this re-enables automatic connect and list broadcasts for the new scan.
        connecting = false;

        // register receiver for found devices
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered on the first scan and unregistered when the service ends.
        if (!receiverRegistered)
            registerReceiver(mReceiver, filter);
        // Set even when already registered; this makes later scans skip registration.
        receiverRegistered = true;

        // Results reach mReceiver asynchronously. The lists are cleared after this call, but when
        // scanForMeters runs from IncomingHandler it shares the main thread with the receiver, so
        // no result can be added in between.
        mBluetoothAdapter.startDiscovery();

        BTDeviceList.clear();
        BTDeviceNameList.clear();
        BTDeviceData.clear();

        // Reset after startDiscovery so that a DISCOVERY_FINISHED still queued from the scan
        // cancelled above is ignored until this scan's DISCOVERY_STARTED arrives.
        startedDiscovery = false;

        // Closing the previous socket ends any current connection before the new scan. Clearing
        // mmDevice lets sendMeterListToMainTask tell whether a reconnect scan picked a device.
        try {
            if (mmSocket != null)
                mmSocket.close();
            if (mmDevice != null)
                mmDevice = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        ioHelper.sendIntentToActivities(SCANNING, "");
    }

    // Handles all the notifications regarding BT discovery and connection events
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // discovery has started
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {

                startedDiscovery = true;

            }
            // discovery is finished
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                // Only a finish that follows this scan's start is handled.
                if (startedDiscovery) {
                    handleBTDiscoveryFinished();
                }

            }
            // found a device
            else if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // When the broadcast carries no signal strength, Short.MIN_VALUE (-32768) is used
                // and ends up in the JSON as that number.
                int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                String deviceInfo = "";
                if (device != null) {

                    deviceInfo = device.getAddress();

                    // Falls back to the device's cached name when the broadcast has no EXTRA_NAME.
                    if (name == null)
                        name = device.getName();

                }


                if (ioHelper.isValidMeterName(name)) {
                    // Example: a meter found at rssi -60 adds an entry whose meterStrength is the
                    // quoted string "-60". A device reported twice in one scan is added twice.
                    BTDeviceData.add("{ \"meterBTName\":\"" + name + "\", \"meterAddress\":\"" + deviceInfo + "\", \"meterStrength\":\"" + rssi + "\"}");
                    BTDeviceList.add(device);
                    BTDeviceNameList.add(name);

                    // If reconnecting, connect to the last used meter, once, however often it is found
                    if (!connecting && ((reconnecting && name.equals(lastDeviceName)) ||
                            (!reconnecting && skipTruckSelect && isPairedWithMeter(name)))) { // Automatically connect to the paired meter when truck select is skipped
                        // Discovery is cancelled before the RFCOMM connect, and connecting=true
                        // keeps later reports of the same meter out of this branch. mmDevice
                        // becomes the found device, replacing any bonded one that
                        // isPairedWithMeter stored.
                        mBluetoothAdapter.cancelDiscovery();
                        connecting = true;
                        mmDevice = device;
                        new BTConnectAsyncTask().execute();
                        ioHelper.sendIntentToActivities(CONNECTING, name);
                    } else {
                        // else if not searching from main and not connecting, send the meter list
                        if (!scanningFromMain && !connecting)
                            sendMeterList();
                    }

                }

            }
        }
    };

    /**
     * Only select-menu scans report here, because main-menu scans report from
     * sendMeterListToMainTask. An empty list sends NO_METERS_FOUND, then DISCONNECTED. A non-empty
     * list needs nothing more, since it was broadcast as meters arrived.
     */
    private void handleBTDiscoveryFinished() {
        if (!scanningFromMain) {
            // if no meters are found, notify main to show no meters found message
            if (BTDeviceList.size() == 0) {
                ioHelper.sendIntentToActivities(NO_METERS_FOUND, "");
                ioHelper.sendIntentToActivities(DISCONNECTED, "");
            }
        }
    }

    /**
     * Searches the bonded devices for a valid meter with this exact name. On a match it also
     * stores that device in mmDevice and parses meterSerialNumber from its name, before returning
     * true.
     */
    public boolean isPairedWithMeter(String name) {
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                String pairedDeviceName = device.getName();
                if (ioHelper.isValidMeterName(pairedDeviceName))
                    if (pairedDeviceName.equals(name)) {
                        mmDevice = device;
                        // Parse the new meter's serial number
                        String serialNumber = mmDevice.getName().split("x")[1];
                        meterSerialNumber = Integer.parseInt(serialNumber.trim(), 16);
                        return true;
                    }
            }
        }

        return false;
    }

    /**
     * Starts a thread that polls the input stream and hands each chunk to ioHelper. It stops on
     * interrupt, when stopListeningForData is set, or after an IOException. currentPacket is
     * cleared first so that bytes from an earlier connection are not joined to new ones.
     */
    void beginListenForData() {
        stopListeningForData = false;
        ioHelper.currentPacket = null;

        workerThread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted() && !stopListeningForData) {
                int bytesRead = 0;
                try {
                    if (mmInputStream != null) {
                        int bytesAvailable = mmInputStream.available();
                        // A single waiting byte is left until more arrive, so each read takes at
                        // least two bytes.
                        if (bytesAvailable > 1) {
                            // Only a chunk of more than 20 bytes counts as a full packet and
                            // cancels the scales timer; smaller chunks are still passed on.
                            if (bytesAvailable > 20) { // just received a packet
                                ioHelper.cancelScalesTimer();
                            }
                            byte[] packetBytes = new byte[bytesAvailable];
                            bytesRead = mmInputStream.read(packetBytes);
                            ioHelper.handleIncomingPacket(packetBytes);
                        } else {
                            // The timer is armed only while scalesTimerSet is false, so polling an
                            // empty stream does not restart it on every pass.
                            if (!ioHelper.scalesTimerSet) // Wait 10 seconds for a packet from the scales
                                ioHelper.setScalesTimer(10000);
                        }
                    }
                } catch (IOException ex) {
                    Log.e("ContentValues", "" + bytesRead, ex);
                    ex.printStackTrace();
                    // Ends the loop after a read failure; listening resumes only through a new
                    // beginListenForData.
                    stopListeningForData = true;
                }
            }
        });
        workerThread.start();
    }

    /**
     * The first list entry with an equal name wins. With no match, mmDevice keeps its current
     * value, which scanForMeters sets to null.
     */
    public void setMeterFromSelectMenu(String meterBTName) {
        for (int l = 0; l < BTDeviceNameList.size(); l++) {

            String foundMeter = BTDeviceNameList.get(l);

            if (foundMeter.equals(meterBTName)) {
                mmDevice = BTDeviceList.get(l);
                break;
            }
        }
    }

    /**
     * The output stream is fetched from the socket on first use if it is not set yet. On an
     * IOException the packet is dropped and only the stack trace is printed.
     */
    public void sendPacketToMeter(byte[] outgoingPackets) {
        try {
            if (mmOutputStream == null && mmSocket != null) {
                mmOutputStream = mmSocket.getOutputStream();
            }
            if (mmOutputStream != null)
                mmOutputStream.write(outgoingPackets);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void connectToScales() {
        try {
            // With no device chosen, nothing happens and the streams keep their current values.
            if (mmDevice != null) {
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //Standard SerialPortService ID
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                // connect() blocks, so this must run off the main thread, as BTConnectAsyncTask
                // does. If it fails, the streams of an earlier connection are dropped, so that
                // onPostExecute reports the failure.
                mmSocket.connect();

                // The streams are assigned only after connect() returns without an exception.
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
            mmInputStream = null;
            mmOutputStream = null;
        }
    }

    public void disconnectFromMeter() {
        try {
            if (mmDevice != null) {
                // removeBond is not in the public BluetoothDevice API, so it is looked up by
                // reflection; this unpairs the meter. If the lookup or call throws, the exception
                // is printed and mmDevice, the listener and the timer are left untouched.
                Method m = mmDevice.getClass().getMethod("removeBond");
                m.invoke(mmDevice);
                mmDevice = null;
                // The worker loop sees this on its next pass and exits.
                stopListeningForData = true;
                ioHelper.cancelScalesTimer();
                ioHelper.sendIntentToActivities(DISCONNECTED_FROM_METER, "");
            } else {
                ioHelper.sendIntentToActivities(NO_METER_CONNECTED, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * doInBackground runs connectToScales on a background thread, and onPostExecute then runs on
     * the main thread with the outcome.
     */
    @SuppressLint("StaticFieldLeak")
    private class BTConnectAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            connectToScales();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null input stream means the connect failed, or that no device was chosen and no
            // earlier stream was left over.
            if (mmInputStream == null) {
                ioHelper.sendIntentToActivities(COULD_NOT_CONNECT_TO_SCALES, "");
            } else {
                // On success, scoreboard mode is sent first, then the serial number is parsed,
                // CONNECTED is broadcast and listening begins. If the device or its name is null,
                // none of this happens.
                if (mmDevice != null && mmDevice.getName() != null) {
                    ioHelper.sendScoreBoardMode();
                    // Parse the new meter's serial number
                    String serialNumber = mmDevice.getName().split("x")[1];
                    meterSerialNumber = Integer.parseInt(serialNumber.trim(), 16);
                    ioHelper.sendIntentToActivities(CONNECTED, "");
                    beginListenForData();
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Sends the whole BTDeviceData list through LocalBroadcastManager, so only receivers in this
     * app's process get it.
     */
    private void sendMeterList() {
        Intent mIntent = new Intent("bluetooth-data");
        mIntent.putStringArrayListExtra(METER_LIST, BTDeviceData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
    }

    /**
     * Runs once, 5 seconds after a main-menu or reconnect scan, on the Timer's own thread rather
     * than the main thread. For example, a reconnect scan that found one meter with a different
     * name has one entry but a null mmDevice, so it reports "no-meter-found", then DISCONNECTED.
     */
    private class sendMeterListToMainTask extends TimerTask {
        @Override
        public void run() {
            // no meters were found during the scan
            if (BTDeviceData.size() == 0) {
                if (reconnecting) // If reconnecting, notify main no old meter was found
                    ioHelper.sendIntentToActivities("no-meter-found", "");
                else // else, notify main no meters were found
                    ioHelper.sendIntentToActivities(NO_METERS_FOUND, "");
                ioHelper.sendIntentToActivities(DISCONNECTED, "");
            } else if (reconnecting && mmDevice == null) { // didnt automatically connect
                ioHelper.sendIntentToActivities("no-meter-found", "");
                ioHelper.sendIntentToActivities(DISCONNECTED, "");
            } else {
                // While a connect is under way, CONNECTING has already been sent, so no list goes
                // out.
                if (!connecting)
                    sendMeterList();
            }
        }
    }

    /**
     * Comma-separated payloads map their position to the setting index. For example, SET_DISPLAY
     * "3,0,12" calls setDisplaySettings(3,0), then (0,1), then (12,2). A non-integer entry throws
     * NumberFormatException out of handleMessage after the earlier entries have been applied.
     */
    @SuppressLint("HandlerLeak")
    class IncomingHandler extends Handler { // Handler of incoming messages from clients.
        @Override
        public void handleMessage(Message msg) {

            // Built for every message, but sent only by the settings cases, which add a marker
            // extra with an empty value.
            Intent mIntent = new Intent("bluetooth-data");

            switch (msg.what) {

                case SCAN_FOR_METERS:
                    // Select-menu scan: found meters are broadcast as they arrive, and the
                    // receiver reports an empty result when discovery finishes.
                    scanningFromMain = false;
                    reconnecting = false;
                    scanForMeters();
                    break;

                case DISCONNECT_FROM_METER:
                    justDisconnected = true;
                    if (mmDevice != null) {
                        // The name is saved before disconnectFromMeter clears mmDevice; a later
                        // RECONNECT_TO_METER scan looks for it.
                        lastDeviceName = mmDevice.getName(); // Save the last device name for reconnecting
                        meterSerialNumber = 0; // reset the serial number of the disconnected meter
                        disconnectFromMeter();
                    }
                    break;

                case CONNECT_TO_METER:
                    mBluetoothAdapter.cancelDiscovery();
                    justDisconnected = false;
                    // msg.obj must be one of the names found in the last scan.
                    setMeterFromSelectMenu(msg.obj.toString());
                    new BTConnectAsyncTask().execute();
                    break;

                case IOHelper.ZERO_FORK_LOAD_BOLTON: // zero fork load
                    ioHelper.zeroForkLoad((byte) IOHelper.ZERO_FORK_LOAD_BOLTON_SYSTEM_COMMAND);
                    break;

                case IOHelper.ZERO_FORK_LOAD_PIN: // zero arm load
                    ioHelper.zeroForkLoad((byte) IOHelper.ZERO_FORK_LOAD_PIN_SYSTEM_COMMAND);
                    break;

                case IOHelper.SCAN_FOR_METERS_MAIN: // scan for meters, then send the list after a delay
                    scanningFromMain = true;
                    reconnecting = false;
                    meterListTimer = new Timer();
                    // The timer is scheduled before the scan starts and is not tied to discovery
                    // finishing.
                    meterListTimer.schedule(new sendMeterListToMainTask(), 5000); // 5 seconds to refresh menu
                    scanForMeters();
                    break;

                case IOHelper.SET_DISPLAY: // display settings
                    String[] displayValues = ((String) msg.obj).split(",");

                    for (int d = 0; d < displayValues.length; d++) {
                        int value = Integer.parseInt(displayValues[d]);
                        ioHelper.setDisplaySettings(value, d);
                    }

                    mIntent.putExtra("set-display-settings", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
                    break;

                case IOHelper.MISC: // misc settings
                    String[] miscValues = ((String) msg.obj).split(",");

                    for (int m = 0; m < miscValues.length; m++) {
                        int value = Integer.parseInt(miscValues[m]);

                        ioHelper.setMiscSettings(value, m);
                    }

                    // MISC reuses the "set-display-settings" marker rather than one of its own.
                    mIntent.putExtra("set-display-settings", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
                    break;

                case IOHelper.SET_SPAN: // span values
                    // Expects "load,weight". For example, "1500,1000" calls setSpan(1500, 1000).
                    int meterLoad = Integer.parseInt(((String) msg.obj).split(",")[0]);
                    int calWeight = Integer.parseInt(((String) msg.obj).split(",")[1]);
                    ioHelper.setSpan(meterLoad, calWeight);
                    break;

                case IOHelper.CALIBRATION: // calibration values
                    String[] calibrateValues = ((String) msg.obj).split(",");

                    for (int c = 0; c < calibrateValues.length; c++) {
                        int value = Integer.parseInt(calibrateValues[c]);
                        ioHelper.setCalibration(value, c);
                    }

                    mIntent.putExtra("set-calibration", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
                    break;

                case IOHelper.LOADCELLS: // load cell settings
                    String[] loadcellValues = ((String) msg.obj).split(",");

                    for (int l = 0; l < loadcellValues.length; l++) {
                        int value = Integer.parseInt(loadcellValues[l]);
                        ioHelper.setLoadcells(value, l);
                    }

                    mIntent.putExtra("set-loadcells", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
                    break;

                case IOHelper.ARM_FORK_SETTINGS: // arm and fork settings
                    String[] setArmForkSettingValues = ((String) msg.obj).split(",");

                    for (int a = 0; a < setArmForkSettingValues.length; a++) {
                        int value = Integer.parseInt(setArmForkSettingValues[a]);

                        ioHelper.setArmForkSettings(value, a);
                    }

                    mIntent.putExtra("set-arm-fork-settings", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
                    break;

                case IOHelper.CANCEL_DISCOVERY: // stop discovery
                    mBluetoothAdapter.cancelDiscovery();
                    break;

                case IOHelper.RECONNECT_TO_METER: // scan to reconnect to the last meter
                    scanningFromMain = true;
                    reconnecting = true;
                    meterListTimer = new Timer();
                    meterListTimer.schedule(new sendMeterListToMainTask(), 5000); // 5 seconds to refresh menu
                    scanForMeters();
                    break;

                case IOHelper.INIT_SKIP_TRUCK_SELECT: // skip truck select
                    // parseBoolean gives true only for "true", ignoring case; any other text gives
                    // false.
                    Boolean boolToSet = Boolean.parseBoolean(msg.obj.toString());
                    skipTruckSelect = boolToSet;
                    break;

                case IOHelper.FRAME_ANGLE_EDIT_MODE: // calibrate frame angle
                    // The edit and reset cases differ only in the byte sent, 100 versus 0.
                    ioHelper.sendFrameAngleCalibrationPacket((byte) 100);
                    break;

                case IOHelper.RESET_FRAME_ANGLE_EDIT_MODE: // clear frame angle calibration
                    ioHelper.sendFrameAngleCalibrationPacket((byte) 0);
                    break;

                case IOHelper.CHANGE_FRAME_ANGLE: // change frame angle
                    int mounting = Integer.parseInt((String) msg.obj);
                    ioHelper.changeFrameAngle(mounting);
                    break;

                case IOHelper.FRAME_ANGLE_CALIBRATION: // frame angle calibration values
                    String[] frameSettingValues = ((String) msg.obj).split(",");

                    for (int f = 0; f < frameSettingValues.length; f++) {
                        int value = Integer.parseInt(frameSettingValues[f]);
                        ioHelper.setFrameAngleCalibration(value, f);
                    }
                    break;

                case IOHelper.ZERO_ARM_ANGLE_BOLTON:
                    ioHelper.zeroArmAngle((byte) IOHelper.ZERO_ARM_ANGLE_BOLTON_COMMAND,(byte) IOHelper.ARM_BOX_CANBUS_ADDRESS);
                    break;

                case IOHelper.ZERO_FORK_ANGLE_BOLTON:
                    ioHelper.zeroForkAngle((byte) IOHelper.ZERO_FORK_ANGLE_BOLTON_COMMAND,(byte) IOHelper.FORK_BOX_CANBUS_ADDRESS);
                    break;

                case IOHelper.ZERO_ARM_ANGLE_PIN:
                    ioHelper.zeroArmAngle((byte) IOHelper.ZERO_ARM_ANGLE_PIN_SYSTEM_COMMAND,(byte) IOHelper.ARM_BOX_CANBUS_ADDRESS);
                    break;

                case IOHelper.ZERO_FORK_ANGLE_PIN:
                    ioHelper.zeroForkAngle((byte) IOHelper.ZERO_FORK_ANGLE_PIN_SYSTEM_COMMAND,(byte) IOHelper.ARM_BOX_CANBUS_ADDRESS);
                    break;

                case IOHelper.ZERO_FRAME_ANGLE:
                    ioHelper.zeroFrameAngle((byte) IOHelper.ZERO_FRAME_ANGLE_PIN_SYSTEM_COMMAND,(byte) IOHelper.ARM_BOX_CANBUS_ADDRESS);
                    break;

                case IOHelper.ARM_FORK_FRAME_SETTINGS: // arm, fork and frame settings
                    String[] armFrameSettingValues = ((String) msg.obj).split(",");

                    for (int a = 0; a < armFrameSettingValues.length; a++) {
                        int value = Integer.parseInt(armFrameSettingValues[a]);

                        ioHelper.setArmForkFrameSettings(value, a);
                    }

                    mIntent.putExtra("set-arm-fork-settings", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
                    break;

                case IOHelper.INIT_LEARN_DATA_BUFFER:
                    ioHelper.sendLearnZeroCommand(IOHelper.INIT_LEARN_DATA_COMMAND);
                    break;

                case IOHelper.LEARN_CURVE:
                    ioHelper.sendLearnZeroCommand(IOHelper.LEARN_ZERO_CURVE_COMMAND);
                    break;

                case IOHelper.STORE_SPAN_CURVE:
                    ioHelper.sendLearnZeroCommand(IOHelper.STORE_SPAN_CURVE_COMMAND);
                    break;

                case IOHelper.PROCESS_SPAN_CURVE: // learn span
                    // Parsed as a double and cast, which truncates toward zero: "12.7" gives 12
                    // and "-3.9" gives -3.
                    int rotatorAngle = (int) Double.parseDouble((String) msg.obj);
                    ioHelper.sendLearnSpanCommand(IOHelper.PROCESS_SPAN_CURVE_COMMAND, rotatorAngle);
                    break;

                case IOHelper.STORE_ZERO_CURVE:
                    ioHelper.sendLearnZeroCommand(IOHelper.STORE_ZERO_CURVE_COMMAND);
                    break;

                case IOHelper.SET_SCOREBOARD_MODE: // request scoreboard packet
                    ioHelper.sendScoreBoardMode();
                    break;

                case IOHelper.SET_LEARN_SPAN_CALIBRATION: // learn span calibration values
                    String[] learnAngleValues = ((String) msg.obj).split(",");

                    for (int a = 0; a < learnAngleValues.length; a++) {
                        int value = Integer.parseInt(learnAngleValues[a]);
                        ioHelper.setLearnSpanCalibration(value, a);
                    }
                    break;

                case IOHelper.CONTAINER_CORRECTION: // container corrections
                    String[] correctionValues = ((String) msg.obj).split(",");

                    for (int c = 0; c < correctionValues.length; c++) {
                        int value = Integer.parseInt(correctionValues[c]);
                        ioHelper.setContainerCorrection(value, c);
                    }

                    mIntent.putExtra("set-calibration", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
                    break;

                case IOHelper.KEEP_LISTENING: // reconnect to scales
                    ioHelper.reconnect();
                    break;

                case IOHelper.START_CONNECTING_TO_SARGAS: // start connecting to Sargas
                    rfidUtil.startConnectingToSargas();
                    break;

                case IOHelper.ACTIVITY_SETTINGS: // activity settings and Sargas IP address
                    servicesRecordsHelper.setActivitySettings((String) msg.obj);
                    // Both helpers receive the same msg.obj string.
                    rfidUtil.initSargasIPAddress((String) msg.obj);
                    break;

                case IOHelper.CONNECTED_TO_SARGAS: // connected to Sargas
                    servicesRecordsHelper.setConnectedToSargas();
                    break;

                case IOHelper.UPDATE_TRUCK_STATE: // init truck state
                    // The truck state is rebuilt first so that rfidUtil gets the new object, not
                    // the old one.
                    servicesRecordsHelper.initTruckState();
                    rfidUtil.initTruckState(servicesRecordsHelper.truckState);
                    break;

                case IOHelper.SET_CALIBRATING_SCALES: // calibrating scales flag
                    ioHelper.calibratingScales = Boolean.parseBoolean((String) msg.obj);
                    break;

                default:
                    // Codes not matched above go to Handler's default handling.
                    super.handleMessage(msg);
            }
        }
    }

    // Target we publish for clients to send messages to Incoming Handler.
    final Messenger mMessenger = new Messenger(new IncomingHandler());

}
