/*
 * Bridges a USB serial meter and the app's screens. onCreate builds the helpers, opens the first
 * USB serial port at 9600 baud and starts a reader thread. That thread hands each chunk of bytes
 * it reads to ioHelper and requests a 5000 ms timer whenever none is set. Clients bind through a
 * Messenger and send Message codes from IOHelper, often with comma-separated numbers in msg.obj,
 * which IncomingHandler turns into ioHelper, rfidUtil or servicesRecordsHelper calls. ioHelper is
 * shared by the main-thread handler and the reader thread.
 */
package com.cyrorix.tablet.front_loader.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.util.List;

/**
 * USB OTG support
 */
public class USBService extends Service {
    /**
     * The Handler is built while the service object is created, so client messages run on the
     * service's main thread, not the reader thread.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler()); // used to communicate between the clients and the service
    /**
     * Stays null if no driver is found or the device cannot be opened; the reader loop and
     * onDestroy both check for null.
     */
    public UsbSerialPort port;
    public Thread workerThread;
    public IOHelper ioHelper;
    /**
     * Set true only in initUSB once the port is configured; nothing shown here sets it back to
     * false, not even DISCONNECT_USB.
     */
    public boolean usbConnected;
    /**
     * Broadcast both with "Connected" for USB_TEST and with the exception text when a read fails,
     * so receivers must look at the value.
     */
    public static final String USB_CONNECTED = "usb-connected";
    public RFIDUtil rfidUtil;
    public ServicesRecordsHelper servicesRecordsHelper;

    @Override
    public void onCreate() {
        // Order matters: rfidUtil takes servicesRecordsHelper.truckState, so servicesRecordsHelper
        // must be set up first, and initUSB runs last because it hands this service to ioHelper
        // and starts the reader.
        ioHelper = new IOHelper();
        servicesRecordsHelper = new ServicesRecordsHelper();
        servicesRecordsHelper.initUSBService(this);
        servicesRecordsHelper.initContext(getApplicationContext());
        rfidUtil = new RFIDUtil();
        rfidUtil.initUSBService(this);
        rfidUtil.initTruckState(servicesRecordsHelper.truckState);
        // The reader thread started here hands packets to servicesRecordsHelper and rfidUtil.
        initUSB();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; // return int that defines what action the system should take if the service process is killed due to memory pressure
    }

    @Override
    public void onDestroy() {
        // Interrupting only stops the reader loop at its next isInterrupted check, so a read
        // already under way can still finish before the port is closed below.
        if (workerThread != null)
            workerThread.interrupt();
        // Its reconnect would open the port and start a reader again.
        if (ioHelper.noInputFromScalesTimer != null)
            ioHelper.noInputFromScalesTimer.cancel();
        if (port != null) {
            try {
                port.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    public void initUSB() {
        try {
            UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
            // No attached device with a known driver means the service runs with port null and
            // usbConnected false, and nothing retries here.
            List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
            if (availableDrivers.isEmpty()) {
                return;
            }

            UsbSerialDriver driver = availableDrivers.get(0);
            // openDevice returns null when the device cannot be opened, for example without USB
            // permission; the method then gives up quietly.
            UsbDeviceConnection connection = manager.openDevice(driver.getDevice());
            if (connection == null) {
                return;
            }

            port = driver.getPorts().get(0); // use the first port of the first driver found
            port.open(connection);
            // 9600 baud, 8 data bits, one stop bit, no parity; the meter must use the same
            // framing.
            port.setParameters(9600, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);

            if (port != null)
                usbConnected = true; // port successfully opened and configured

            // ioHelper gets the service only once the port is open, then the mode command is
            // written before the reader thread starts.
            ioHelper.initUSBService(this);
            ioHelper.sendScoreBoardMode(); // tell meter to switch to scoreboard mode
            startListeningForData();

        } catch (Exception e) {
            // A failure after port.open leaves port assigned but starts no reader thread, so no
            // data is handled.
            e.printStackTrace();
        }
    }

    public void startListeningForData() {
        // Loops until interrupted. Each pass either reads one chunk or, after an IOException,
        // reports it and waits 1000 ms. If port is null it just checks again.
        workerThread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (port != null) {
                        byte[] buffer = new byte[16];
                        // The read returns at most 16 bytes and 0 when the 1000 ms timeout passes
                        // with no data.
                        int numBytesRead = port.read(buffer, 1000); // read at max buffer.length bytes while awaiting response for 1 second (time out is 1000ms if no bytes read)
                        // Copies only the bytes actually read, so a 7-byte read becomes a 7-byte
                        // packet. A packet longer than 16 bytes arrives split across passes.
                        byte[] packetBytes = new byte[numBytesRead]; // number of bytes read, varies per packet
                        System.arraycopy(buffer, 0, packetBytes, 0, numBytesRead);
                        // An empty timeout read skips the handler and leaves any pending timer
                        // running.
                        if (packetBytes.length > 0) {
                            ioHelper.cancelScalesTimer(); // cancel timers since packet was received
                            ioHelper.handleIncomingPacket(packetBytes);
                        }
                        // Checked after every read, including empty ones, so a timer is requested
                        // again whenever scalesTimerSet is false.
                        if (!ioHelper.scalesTimerSet)
                            ioHelper.setScalesTimer(5000);
                    }

                } catch (IOException e) {
                    // The error text goes out under the same action as the "Connected" status.
                    ioHelper.sendIntentToActivities(USB_CONNECTED, e.toString());
                    if (!ioHelper.scalesTimerSet)
                        ioHelper.setScalesTimer(5000);
                    try {
                        Thread.sleep(1000); // wait one read timeout before polling again
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag so the while condition sees it and the
                        // thread ends instead of polling again.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        workerThread.start();
    }

    // incoming messages from client are handled here
    @SuppressLint("HandlerLeak")
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only the settings cases below broadcast this intent. The extra's key tells listeners
            // which group was written. MISC reuses the display key, CONTAINER_CORRECTION reuses
            // the calibration key and ARM_FORK_FRAME_SETTINGS reuses the arm fork key.
            Intent intent = new Intent("bluetooth-data");
            switch (msg.what) {
                case IOHelper.ZERO_FORK_LOAD_BOLTON: // zero fork load
                    ioHelper.zeroForkLoad((byte) IOHelper.ZERO_FORK_LOAD_BOLTON_SYSTEM_COMMAND);
                    break;
                case IOHelper.ZERO_FORK_LOAD_PIN: // zero arm fork load
                    ioHelper.zeroForkLoad((byte) IOHelper.ZERO_FORK_LOAD_PIN_SYSTEM_COMMAND);
                    break;
                case IOHelper.SET_DISPLAY: // set display settings
                    // Each comma-separated value is sent with its position. "2,1,5" gives
                    // setDisplaySettings(2,0), (1,1) and (5,2). A non-numeric entry throws
                    // NumberFormatException out of handleMessage before any broadcast.
                    String[] setDisplayValues = ((String) msg.obj).split(",");
                    for (int i = 0; i < setDisplayValues.length; i++)
                        ioHelper.setDisplaySettings(Integer.parseInt(setDisplayValues[i]), i);
                    intent.putExtra("set-display-settings", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                case IOHelper.MISC: // set misc settings
                    String[] setMiscValues = ((String) msg.obj).split(",");
                    for (int i = 0; i < setMiscValues.length; i++)
                        ioHelper.setMiscSettings(Integer.parseInt(setMiscValues[i]), i);
                    intent.putExtra("set-display-settings", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                case IOHelper.SET_SPAN: // set span
                    // Only the first two fields are used. "1200,1000" gives setSpan(1200, 1000),
                    // and fewer than two fields throws ArrayIndexOutOfBoundsException.
                    int meterLoad = Integer.parseInt(((String) msg.obj).split(",")[0]);
                    int calLoad = Integer.parseInt(((String) msg.obj).split(",")[1]);
                    ioHelper.setSpan(meterLoad, calLoad);
                    break;
                case IOHelper.CALIBRATION: // set calibration
                    String[] calibrationValues = ((String) msg.obj).split(",");
                    for (int i = 0; i < calibrationValues.length; i++)
                        ioHelper.setCalibration(Integer.parseInt(calibrationValues[i]), i);
                    intent.putExtra("set-calibration", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                case IOHelper.LOADCELLS: // set load cells
                    String[] loadcellValues = ((String) msg.obj).split(",");
                    for (int i = 0; i < loadcellValues.length; i++)
                        ioHelper.setLoadcells(Integer.parseInt(loadcellValues[i]), i);
                    intent.putExtra("set-loadcells", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                case IOHelper.ARM_FORK_SETTINGS: // set arm fork settings
                    String[] armForkValues = ((String) msg.obj).split(",");
                    for (int i = 0; i < armForkValues.length; i++)
                        ioHelper.setArmForkSettings(Integer.parseInt(armForkValues[i]), i);
                    intent.putExtra("set-arm-fork-settings", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                case IOHelper.FRAME_ANGLE_EDIT_MODE: // frame angle button down
                    // Button down sends 100 and button up sends 0 through the same method.
                    ioHelper.sendFrameAngleCalibrationPacket((byte) 100);
                    break;
                case IOHelper.RESET_FRAME_ANGLE_EDIT_MODE: // frame angle button up
                    ioHelper.sendFrameAngleCalibrationPacket((byte) 0);
                    break;
                case IOHelper.CHANGE_FRAME_ANGLE: // change frame angle
                    ioHelper.changeFrameAngle(Integer.parseInt((String) msg.obj));
                    break;
                case IOHelper.FRAME_ANGLE_CALIBRATION: // set frame angle calibration
                    String[] frameAngleCalibrationValues = ((String) msg.obj).split(",");
                    for (int i = 0; i < frameAngleCalibrationValues.length; i++)
                        ioHelper.setFrameAngleCalibration(Integer.parseInt(frameAngleCalibrationValues[i]), i);
                    break;
                case IOHelper.ZERO_ARM_ANGLE_BOLTON: // zero arm angle
                    // The bolton variants target the fork box CAN bus address, and the pin
                    // variants below target the arm box address.
                    ioHelper.zeroArmAngle((byte) IOHelper.ZERO_ARM_ANGLE_BOLTON_COMMAND, (byte) IOHelper.FORK_BOX_CANBUS_ADDRESS);
                    break;
                case IOHelper.ZERO_FORK_ANGLE_BOLTON: // zero fork angle
                    ioHelper.zeroForkAngle((byte) IOHelper.ZERO_FORK_ANGLE_BOLTON_COMMAND, (byte) IOHelper.FORK_BOX_CANBUS_ADDRESS);
                    break;
                case IOHelper.ZERO_ARM_ANGLE_PIN: // zero arm angle with frame
                    ioHelper.zeroArmAngle((byte) IOHelper.ZERO_ARM_ANGLE_PIN_SYSTEM_COMMAND, (byte) IOHelper.ARM_BOX_CANBUS_ADDRESS);
                    break;
                case IOHelper.ZERO_FORK_ANGLE_PIN: // zero fork angle with frame
                    ioHelper.zeroForkAngle((byte) IOHelper.ZERO_FORK_ANGLE_PIN_SYSTEM_COMMAND, (byte) IOHelper.ARM_BOX_CANBUS_ADDRESS);
                    break;
                case IOHelper.ZERO_FRAME_ANGLE: // zero frame angle
                    ioHelper.zeroFrameAngle((byte) IOHelper.ZERO_FRAME_ANGLE_PIN_SYSTEM_COMMAND, (byte) IOHelper.ARM_BOX_CANBUS_ADDRESS);
                    break;
                case IOHelper.ARM_FORK_FRAME_SETTINGS: // set arm fork frame settings
                    String[] armForkFrameValues = ((String) msg.obj).split(",");
                    for (int i = 0; i < armForkFrameValues.length; i++)
                        ioHelper.setArmForkFrameSettings(Integer.parseInt(armForkFrameValues[i]), i);
                    intent.putExtra("set-arm-fork-settings", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                case IOHelper.INIT_LEARN_DATA_BUFFER: // upper learn zero
                    // Both learn-zero and store-span steps go through sendLearnZeroCommand; only
                    // PROCESS_SPAN_CURVE carries a value.
                    ioHelper.sendLearnZeroCommand(IOHelper.INIT_LEARN_DATA_COMMAND);
                    break;
                case IOHelper.LEARN_CURVE: // lower learn zero
                    ioHelper.sendLearnZeroCommand(IOHelper.LEARN_ZERO_CURVE_COMMAND);
                    break;
                case IOHelper.STORE_ZERO_CURVE: // learn zero
                    ioHelper.sendLearnZeroCommand(IOHelper.STORE_ZERO_CURVE_COMMAND);
                    break;
                case IOHelper.PROCESS_SPAN_CURVE: // learn span
                    // The decimal text is truncated toward zero by the int cast, so "1234.9" sends
                    // 1234.
                    int spanValue = (int) Double.parseDouble((String) msg.obj);
                    ioHelper.sendLearnSpanCommand(IOHelper.PROCESS_SPAN_CURVE_COMMAND, spanValue);
                    break;
                case IOHelper.STORE_SPAN_CURVE: // store learn
                    ioHelper.sendLearnZeroCommand(IOHelper.STORE_SPAN_CURVE_COMMAND);
                    break;
                case IOHelper.SET_SCOREBOARD_MODE: // scoreboard mode
                    ioHelper.sendScoreBoardMode();
                    break;
                case IOHelper.SET_LEARN_SPAN_CALIBRATION: // set learn span calibration
                    String[] learnSpanCalibrationValues = ((String) msg.obj).split(",");
                    for (int i = 0; i < learnSpanCalibrationValues.length; i++)
                        ioHelper.setLearnSpanCalibration(Integer.parseInt(learnSpanCalibrationValues[i]), i);
                    break;
                case IOHelper.DISCONNECT_USB: // disconnect from scales
                    // Only stops the reader and its timer. The port stays open and usbConnected
                    // stays true, and nothing is broadcast if no reader was ever started.
                    if (workerThread != null) {
                        workerThread.interrupt();
                        ioHelper.sendIntentToActivities("disconnected-from-meter", "");
                        if (ioHelper.noInputFromScalesTimer != null)
                            ioHelper.noInputFromScalesTimer.cancel();
                    }
                    break;
                case IOHelper.CONTAINER_CORRECTION: // set container correction
                    String[] containerCorrectionValues = ((String) msg.obj).split(",");
                    for (int i = 0; i < containerCorrectionValues.length; i++)
                        ioHelper.setContainerCorrection(Integer.parseInt(containerCorrectionValues[i]), i);
                    intent.putExtra("set-calibration", "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                case IOHelper.USB_TEST: // usb connection status request
                    // Clients get no reply at all when the port never opened.
                    if (usbConnected) // if app tablet is connected via USB to the meter
                        ioHelper.sendIntentToActivities(USB_CONNECTED, "Connected"); // so other activities know, like main activity
                    break;
                case IOHelper.REQUEST_SERIAL_NUMBER: // request serial number
                    ioHelper.requestSerialNumber();
                    break;
                case IOHelper.KEEP_LISTENING: // reconnect
                    ioHelper.reconnect();
                    break;
                case IOHelper.START_CONNECTING_TO_SARGAS: // start connecting to Sargas
                    rfidUtil.startConnectingToSargas();
                    break;
                case IOHelper.ACTIVITY_SETTINGS: // initialize service settings
                    // The same settings string goes to both helpers.
                    servicesRecordsHelper.setActivitySettings((String) msg.obj);
                    rfidUtil.initSargasIPAddress((String) msg.obj);
                    break;
                case IOHelper.CONNECTED_TO_SARGAS: // Sargas connected
                    servicesRecordsHelper.setConnectedToSargas();
                    break;
                case IOHelper.UPDATE_TRUCK_STATE: // initialize truck state
                    // The truck state is rebuilt first, then the fresh reference is passed to
                    // rfidUtil so both helpers share it.
                    servicesRecordsHelper.initTruckState();
                    rfidUtil.initTruckState(servicesRecordsHelper.truckState);
                    break;
                case IOHelper.SET_CALIBRATING_SCALES: // update calibrating scales flag
                    // Only "true", in any letter case, gives true; any other text, or null, clears
                    // the flag.
                    ioHelper.calibratingScales = Boolean.parseBoolean((String) msg.obj);
                    break;
                default:
                    // Unknown codes fall through to the base Handler, which does nothing with
                    // them.
                    super.handleMessage(msg);
            }
        }
    }
}
