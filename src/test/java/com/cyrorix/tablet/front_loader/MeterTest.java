/*
 * Robolectric tests of the loader app's meter handling from end to end. The Bluetooth and USB
 * services are created in the test, and the landing and main screens are started on top of them.
 * Meter packets are fed into the shadow USB connection or Bluetooth socket, and the effects are
 * read from screen text, the local database and the records a ScaleApiServer receives. setUp
 * stores a licence, a driver holding a token issued by that server, two trucks and a TruckState
 * row, and it clears the app's singletons; tearDown stops the reader threads, the timers and the
 * server. Helpers build framed packets, wait while idling the main looper, and reach private
 * fields by reflection.
 */
package com.cyrorix.tablet.front_loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.NavigationView;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.activities.LandingActivity;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.models.DBHelper;
import com.cyrorix.tablet.front_loader.models.LicenseData;
import com.cyrorix.tablet.front_loader.services.BluetoothService;
import com.cyrorix.tablet.front_loader.services.IOHelper;
import com.cyrorix.tablet.front_loader.services.USBService;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import scaleapi.ScaleApiServer;

/** The truck's scale meter: Bluetooth and USB links, weighing, zeroing and RFID, behind a stored licence. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {
    /**
     * The framing bytes: every packet ends with DLE ETX, and a data byte equal to DLE is sent
     * twice.
     */
    private static final byte DLE = 16, ETX = 3;
    private Application app;
    /**
     * Started in setUp on a free port; the licence points the app at it, and tests read the
     * records posted to it.
     */
    private ScaleApiServer server;
    /**
     * Set only by startServices, so tearDown stops the threads of services that a test actually
     * created.
     */
    private BluetoothService bt;
    private USBService usb;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's singletons keep the first activity they see; each test starts from none.
        for (String name : new String[]{"main_activity_ui.LoadState", "main_activity_ui.MainUIHelper", "main_activity_ui.RouteList",
                "main_activity_ui.MapHelper", "main_activity_ui.MessageHelper", "main_activity_ui.PhotoHelper", "network.NewRecordsHelper"}) {
            // The target is null because these instance fields are static.
            setField(Class.forName("com.cyrorix.tablet.front_loader." + name), null, "instance", null);
        }
        // LocalBroadcastManager also keeps a single instance holding earlier tests' receivers, so
        // it is cleared too.
        setField(android.support.v4.content.LocalBroadcastManager.class, null, "instance", null);
        // Location and Bluetooth permissions are granted up front, so the services' scans and
        // connections run without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        // The adapter is enabled so that the services see Bluetooth as on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The tests' own route stops, in place of the sample ones that the main screen's download would add.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/scaleapi/sample-data.json")), StandardCharsets.UTF_8));
        data.remove("RouteStops");
        data.remove("Services");
        // start(0) picks a free port; getUrl gives the base URL used by the licence and by
        // token().
        server = new ScaleApiServer(data.toString()).start(0);

        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        // The licence row is built with StartTest's helper, using the server's URL plus a trailing
        // slash.
        ContentValues licence = StartTest.licence("Demo Org", "Depot 1", server.getUrl() + "/", "0");
        // The network RFID reader is looked for on loopback, where the network reader test plays
        // one.
        licence.put(LicenseData.SARGAS_IP_ADDRESS, "127.0.0.1");
        db.insertOrThrow(LicenseData.TABLE_NAME, null, licence);
        // token() posts to the server, so the server must already be started when this row is
        // built.
        db.insertOrThrow("Driver", null, values("_id", 1, "Username", "alice", "access_token", token(), "token_type", "bearer"));
        // Trucks 4660 and 4661 match the meter names found later: 0x1234 is 4660 and 0x1235 is
        // 4661. Truck 1's tare of 24000 is the EmptyWeight expected in the landfill record.
        db.insertOrThrow("Trucks", null, values("_id", 1, "Name", "Truck 1", "Meter", "4660", "Tare", "24000", "Hide", "false"));
        db.insertOrThrow("Trucks", null, values("_id", 2, "Name", "Truck 2", "Meter", "4661", "Tare", "23000", "Hide", "false"));
        ContentValues truckState = new ContentValues();
        // Every flag starts off, and a test turns one on itself when it needs it, as the network
        // reader test does with rfid_mode.
        for (String flag : ("GeoRouteMode GeoFenceMode logOutDriver resetRoutes skipTruckSelectIfPaired getDriverConfirmation dontScanForTrucks "
                + "showArrive showDepart askDriverToTakePictures onlySendPicturesOverWifi showMapScales drawMapRoutes autoConfirmWhenDetected "
                + "skipDriverLogin skipRetryDownload scoutRouteMode hideConfirmPickupButton rfid_mode SecurityOn").split(" ")) {
            truckState.put(flag, "false");
        }
        truckState.put("brilabexDisabled", "true"); // the map, not the navigation engine
        // values stores each value as text, as it does for every TruckState column here.
        truckState.putAll(values("TruckNet", 0, "TareWeight", 0, "SecurityPasscode", 123, "GPSInterval", 30, "GeoRouteRadius", 100,
                "rfidReadDuration", 1, "overflow_weight", 0, "logOutDriverTime", "12:00:AM", "resetRoutesTime", "12:00:AM",
                "askDriverForPassword", "true", "lastNonScaleTruck", ""));
        db.insertOrThrow("TruckState", null, truckState);
    }

    @After
    public void tearDown() throws Exception {
        // The services' reader threads poll until told to stop, and their no-signal timers would
        // reach the next test's screens: both are stopped.
        if (bt != null) {
            // The Bluetooth reader loop is told to stop through its flag before it is interrupted.
            setField(BluetoothService.class, bt, "stopListeningForData", true);
            stop((Thread) getField(bt, "workerThread"), bt.ioHelper);
        }
        if (usb != null) {
            stop(usb.workerThread, usb.ioHelper);
        }
        server.stop();
    }

    /**
     * Interrupts the reader and waits at most 3 s for it to end, then calls IOHelper's private
     * cancelScalesTimer so no timer fires into a later test; reader is null when no link was
     * opened.
     */
    private static void stop(Thread reader, Object ioHelper) throws Exception {
        if (reader != null) {
            reader.interrupt();
            reader.join(3000);
        }
        // getDeclaredMethod searches the helper's runtime class only, and setAccessible lets the
        // private method be invoked.
        java.lang.reflect.Method cancel = ioHelper.getClass().getDeclaredMethod("cancelScalesTimer");
        cancel.setAccessible(true);
        cancel.invoke(ioHelper);
    }

    @Test
    public void selectTruckListsAcceptedMetersAndConnects() throws Exception {
        startServices();
        // setup runs the screen through create, start and resume.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, new Intent(app, LandingActivity.class)).setup().get();
        idle();
        // A second scan: each meter found is still listed once.
        landing.rescan(landing.findViewById(R.id.rescan_button));
        // Two rescans in a row; the check below expects two rows, so no meter is listed twice.
        landing.rescan(landing.findViewById(R.id.rescan_button));
        idle();
        BluetoothDevice truck1 = found("00:11:22:33:44:01", "LOADMANx1234");
        found("00:11:22:33:44:02", "LOADMANx1235");
        // A device whose name is not a meter's is not listed: three devices are found and two rows
        // are expected.
        found("00:11:22:33:44:03", "HEADSETx1236");
        ListView meters = landing.findViewById(R.id.meters_list);
        waitFor(() -> meters.getAdapter() != null && meters.getAdapter().getCount() == 2);
        assertTrue(meters.isShown());

        // Tapping the first row picks LOADMANx1234; the screen keeps its serial 4660, and the
        // service connects to its device.
        meters.performItemClick(meters.getAdapter().getView(0, null, meters), 0, 0);
        waitFor(() -> landing.downloadingRoutes);
        assertEquals("4660", landing.meterSerialNumber);
        assertEquals(truck1, getField(bt, "mmDevice"));
        assertEquals(app.getString(R.string.downloading_routes), ((TextView) landing.findViewById(R.id.login_status)).getText().toString());

        // The service ends: the adapter's reports no longer reach it.
        bt.onDestroy();
        // A fourth meter found after onDestroy leaves BTDeviceList at two.
        found("00:11:22:33:44:04", "LOADMANx1237");
        assertEquals(2, ((java.util.List<?>) getField(bt, "BTDeviceList")).size());
    }

    @Test
    public void usbMeterPacketsReachTheLoadState() throws Exception {
        // The USB meter must be listed before the services are created, so that usbConnected is
        // already true after startServices.
        attachUsbMeter();
        startServices();
        assertTrue(usb.usbConnected);
        MainActivity main = startMain();
        waitFor(() -> main.usbConnected);
        // The packet at 240 holds 0x05DC = 1500 first and 0x04B0 = 1200 last; the screen shows the
        // 1500 as GROSS once the packet at 89 follows.
        feed(packet(0, 0, 0, 1, 0, 0, 0), packet(240, 0, 5, 0xDC, 0, 0, 0, 0, 4, 0xB0), packet(89, 2, 0));
        TextView loadState = main.findViewById(R.id.loadState);
        waitFor(() -> loadState.getText().toString().equals("GROSS 1500 LB"));
        // A data byte DLE comes doubled, and a 3 after it is data, not the packet's end: 0x001003.
        feed(packet(240, 0, DLE, DLE, 3, 0, 0, 0, 0, 4, 0xB0), packet(89, 2, 0));
        // 0x1003 is 4096 + 3 = 4099.
        waitFor(() -> loadState.getText().toString().equals("GROSS 4099 LB"));
    }

    @Test
    public void weighTwoLoadsRecordsEachForItsStop() throws Exception {
        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        // One route, North, on meter 4660: the name and serial that startMain passes.
        db.insertOrThrow("Routes", null, values("_id", 1, "Name", "North", "ProductId", "1", "MeterSerialNumber", "4660", "Hide", "false"));
        for (int stop = 1; stop <= 2; stop++) {
            // Stop ids 11 and 12, accounts 1001 and 1002, route order 1 and 2, none picked up yet.
            db.insertOrThrow("RouteStops", null, values("_id", "1" + stop, "RouteId", "1", "CyrorixAccount", "100" + stop, "RouteOrder", stop,
                    "CustomerName", "Customer " + stop, "Address", stop + " Main St", "ServiceType", "Front Load", "Quantity", 1,
                    "Hide", "false", "PickedUp", "false", "Confirmed", "false", "IsEvent", "false", "PickupData", ""));
        }
        attachUsbMeter();
        startServices();
        MainActivity main = startMain();
        // The adapter must hold both stops before any row is tapped.
        waitFor(() -> main.usbConnected && main.adapter != null && main.adapter.getCount() == 2);
        // The driver taps the second stop, then the first; a row, once bound, makes its stop the selected account.
        ListView stops = main.findViewById(R.id.route_stops_list);
        // stop runs 1 then 0, so the second row is tapped first; account is 100 followed by the
        // row number plus 1.
        for (int stop = 1; stop >= 0; stop--) {
            stops.performItemClick(main.adapter.getView(stop, null, stops), stop, 0);
            // Binding the row with getView is what makes its stop the selected account in the
            // records helper.
            main.adapter.getView(stop, null, stops);
            String account = "100" + (stop + 1);
            waitFor(() -> account.equals(getField(usb.servicesRecordsHelper, "selectedAccountNumber")));
        }

        // The list's smooth scroll to the next stop never settles here; its frames are held back.
        ShadowChoreographer.setPaused(true);
        // Hydraulic truck: gross 1500 at 209, container 300, net 1200; the screen reads 240 and 246.
        TextView loadState = main.findViewById(R.id.loadState);
        // In the packet at 209, 0x012C = 300 is the container weight between the gross of 1500 and
        // the net of 1200.
        feed(packet(0, 0, 0, 1, 0, 0, 0), packet(209, 0, 5, 0xDC, 0, 1, 0x2C, 0, 4, 0xB0),
                packet(240, 0, 5, 0xDC, 0, 0, 0, 0, 4, 0xB0), packet(89, 6, 0));
        waitFor(() -> loadState.getText().toString().equals("NET 1200 LB"));
        // The packet at 89 with 0 closes the load, which is then posted to loads_api_endpoint
        // while its stop is marked picked up.
        feed(packet(89, 0, 0));
        waitFor(() -> server.records("loads_api_endpoint").length() == 1);
        waitFor(() -> DatabaseUtils.queryNumEntries(db, "RouteStops", "CyrorixAccount = '1001' AND PickedUp = 'true'", null) == 1);
        // The next stop is selected once its row is bound; the second load (net 1600, container 400) is its.
        main.adapter.getView(1, null, stops);
        // 1002 becomes the selected account only after row 1 is bound again.
        waitFor(() -> "1002".equals(getField(usb.servicesRecordsHelper, "selectedAccountNumber")));
        // Second load: 0x07D0 = 2000 gross, 0x0190 = 400 container, 0x0640 = 1600 net.
        feed(packet(209, 0, 7, 0xD0, 0, 1, 0x90, 0, 6, 0x40), packet(240, 0, 7, 0xD0, 0, 0, 0, 0, 6, 0x40), packet(89, 6, 0));
        waitFor(() -> loadState.getText().toString().equals("NET 1600 LB"));
        feed(packet(89, 0, 0));
        waitFor(() -> server.records("loads_api_endpoint").length() == 2);
        waitFor(() -> DatabaseUtils.queryNumEntries(db, "RouteStops", "CyrorixAccount = '1002' AND PickedUp = 'true'", null) == 1);
        // Records are checked in the order they were posted: i = 0 is account 1001 with 1200 and
        // 300, and i = 1 is 1002 with 1600 and 400.
        for (int i = 0; i < 2; i++) {
            JSONObject load = server.records("loads_api_endpoint").getJSONObject(i);
            assertEquals(1001 + i, load.getInt("CyrorixAccount"));
            assertEquals(1200 + 400 * i, load.getInt("LoadWeight"));
            assertEquals(300 + 100 * i, load.getInt("ContainerWeight"));
            assertEquals("1", load.getString("RouteId"));
        }

        // A container that goes missing after its tare was weighed is a missed load.
        feed(packet(89, 5, 0), packet(275, new int[21]), packet(89, 7, 0));
        // The missed load carries 2000, the gross of the last load weighed, and 1002, the account
        // still selected.
        waitFor(() -> server.records("missed_loads_api_endpoint").length() == 1);
        assertEquals(2000, server.records("missed_loads_api_endpoint").getJSONObject(0).getInt("GrossWeight"));
        assertEquals(1002, server.records("missed_loads_api_endpoint").getJSONObject(0).getInt("CyrorixAccount"));
    }

    @Test
    public void zeroTruckLandfillAndForkLoad() throws Exception {
        attachUsbMeter();
        startServices();
        MainActivity main = startMain();
        waitFor(() -> main.usbConnected);
        // A gross weight with the truck's stored tare, which the screen offers: a landfill record.
        SettingsActivity landfill = settingsFor(main, R.id.menu_landfill);
        ((TextView) landfill.findViewById(R.id.zero_truck_gross_weight)).setText("52000");
        // The gross field is filled, and the tare is left as the screen fills it; the button
        // builds the landfill record.
        landfill.findViewById(R.id.zero_truck_btn).performClick();
        // The settings screen's result is handed back to the main screen, which posts the record.
        returnResult(main, landfill);
        // No weights: a zero record (the tare field is cleared).
        SettingsActivity zero = settingsFor(main, R.id.menu_landfill);
        ((TextView) zero.findViewById(R.id.zero_truck_tare_weight)).setText("");
        zero.findViewById(R.id.zero_truck_btn).performClick();
        returnResult(main, zero);
        // Both records are posted only after the two results have reached the main screen.
        waitFor(() -> server.records("zero_api_endpoint").length() == 1 && server.records("landfill_api_endpoint").length() == 1);
        assertEquals("4660", server.records("zero_api_endpoint").getJSONObject(0).getString("MeterSerialNumber"));
        JSONObject dump = server.records("landfill_api_endpoint").getJSONObject(0);
        assertEquals("52000", dump.getString("GrossWeight"));
        // EmptyWeight is truck 1's stored tare, 24000.
        assertEquals("24000", dump.getString("EmptyWeight"));

        // Fork load: both angles near level (arm 0.3, fork 0.2), so the meter gets the zero command.
        SettingsActivity fork = settingsFor(main, R.id.menu_zero_fork_load);
        // The angle packets at 86 and 159 carry 3 and 2, shown as 0.3 and 0.2 degrees; the 0.2 on
        // screen shows that the fork reading arrived.
        feed(packet(0, 0, 0, 1, 0, 0, 0), packet(86, 0, 0, 3), packet(159, 0, 0, 2));
        waitFor(() -> ((TextView) fork.findViewById(R.id.forkDeg)).getText().toString().equals("0.2"));
        fork.sendZeroForkLoadPacket(null);
        java.io.InputStream toMeter = shadowOf(usbConnection()).getOutgoingDataStream();
        // The outgoing stream is polled until all nine bytes of the command are there.
        waitFor(() -> toMeter.available() >= 9);
        byte[] sent = new byte[9];
        // The checksum 31 is the sum of the five bytes between the leading DLE and it: 19 + 1 + 8
        // + 0 + 3.
        assertEquals(9, toMeter.read(sent));
        // DLE, fork box 19, length 1, address 8 0, bolt-on system 3, checksum, DLE ETX
        assertArrayEquals(new byte[]{DLE, 19, 1, 8, 0, 3, 31, DLE, ETX}, sent);
    }

    @Test
    public void noSignalDialogReconnectsAndMenuDisconnects() throws Exception {
        startServices();
        // Only the Bluetooth link is connected and no USB meter is attached, so the main screen
        // gets no packets at all.
        BluetoothDevice truck = connectBluetoothMeter();
        MainActivity main = startMain();
        // The meter sends nothing: after 10 s the service reconnects once, after 10 s more it tells the driver.
        waitFor(() -> dialog("NO SIGNAL FROM TRUCK") != null, 40);
        dialog("NO SIGNAL FROM TRUCK").getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Disconnect
        // Disconnecting clears mmDevice and brings up the RECONNECT TO question.
        waitFor(() -> dialog("RECONNECT TO") != null && getField(bt, "mmDevice") == null);
        // A fresh socket is made before the reconnect, since the shared one refuses writes once
        // its reader has ended.
        newSocket(truck);
        dialog("RECONNECT TO").getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Yes: scan again for the same meter
        idle();
        // The scan reports the same meter again, and the service connects to it.
        found("00:11:22:33:44:01", "LOADMANx1234");
        // stopListeningForData false shows that the reader loop is running again.
        waitFor(() -> truck.equals(getField(bt, "mmDevice")) && !(boolean) getField(bt, "stopListeningForData"));
        // The main screen counts the meter as back with its first packet.
        btFeed(packet(89, 0, 0));
        // btFeed writes into the socket that the service reads.
        waitFor(() -> main.scalesConnected);

        // The driver disconnects from the menu: the service lets the meter go and a power-off record is posted.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu_disconnect_meter));
        idle();
        // Confirming clears mmDevice, and the server gets a power record with Power false.
        dialog("Are you sure you want to DISCONNECT").getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // YES
        waitFor(() -> getField(bt, "mmDevice") == null && server.records("meter_power_api_endpoint").toString().contains("\"Power\":false"));
    }

    @Test
    public void reconnectScanConnectsOnceAndShowsAFailedConnection() throws Exception {
        startServices();
        BluetoothDevice truck = connectBluetoothMeter();
        java.util.List<String> told = new java.util.ArrayList<>();
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                // Every extra key of each bluetooth-data broadcast is kept, so a key sent twice is
                // counted twice.
                told.addAll(intent.getExtras().keySet());
            }
        }, new android.content.IntentFilter("bluetooth-data"));
        // The Messenger wraps the service's binder, so messages reach its handler just as the
        // screens' messages would.
        Messenger service = new Messenger(bt.onBind(null));
        service.send(Message.obtain(null, BluetoothService.DISCONNECT_FROM_METER, ""));
        // The meter, now out of reach, is reported twice by the scan for it; its socket fails to connect.
        newSocket(truck).close();
        // The reconnect scan starts; the two reports of the same meter must lead to only one
        // connection attempt.
        service.send(Message.obtain(null, IOHelper.RECONNECT_TO_METER, ""));
        idle();
        found("00:11:22:33:44:01", "LOADMANx1234");
        found("00:11:22:33:44:01", "LOADMANx1234");
        waitFor(() -> told.contains(BluetoothService.COULD_NOT_CONNECT_TO_SCALES));
        // A single CONNECTING shows that the repeated report started no second attempt; CONNECTED
        // is absent because the socket was closed.
        assertEquals(1, java.util.Collections.frequency(told, BluetoothService.CONNECTING));
        assertTrue(!told.contains(BluetoothService.CONNECTED));
    }

    @Test
    public void rfidTagFromTheNetworkReaderReachesTheLoadRecord() throws Exception {
        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        // RFID mode is turned on for this test only; setUp stored it as false.
        db.execSQL("UPDATE TruckState SET rfid_mode = 'true'");
        // This asset maps the tag the reader reports to account 1002.
        db.insertOrThrow("Assets", null, values("_id", 1, "Name", "4 yd", "RFID", "E2000017221101441890ABCD", "CyrorixAccount", "1002", "Hide", "false"));
        // Loopback, a backlog of 1 and a free port; the port reaches the app through the
        // thingmagic.port system property.
        ServerSocket readerSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty("thingmagic.port", String.valueOf(readerSocket.getLocalPort()));
        // The reader runs on its own thread because accept and readLine block.
        new Thread(() -> playReader(readerSocket)).start();
        try {
            attachUsbMeter();
            startServices();
            MainActivity main = startMain();
            // connectedToSargas shows that the app reached the reader on that port.
            waitFor(() -> main.connectedToSargas && main.usbConnected);
            // Leaving the weighing state starts the reader; its tag is taken at the tare state.
            feed(packet(0, 0, 0, 1, 0, 0, 0), packet(209, 0, 5, 0xDC, 0, 1, 0x2C, 0, 4, 0xB0),
                    packet(240, 0, 5, 0xDC, 0, 0, 0, 0, 4, 0xB0), packet(89, 1, 0), packet(89, 2, 0));
            // newSargasRFIDTag turns true once the reader's tag has been taken in.
            waitFor(() -> (boolean) getField(usb.servicesRecordsHelper, "newSargasRFIDTag"));
            feed(packet(89, 5, 0));
            TextView loadState = main.findViewById(R.id.loadState);
            waitFor(() -> loadState.getText().toString().equals("RFID E2000017221101441890ABCD"));
            feed(packet(89, 6, 0), packet(89, 0, 0));
            waitFor(() -> server.records("loads_api_endpoint").length() == 1);
            JSONObject load = server.records("loads_api_endpoint").getJSONObject(0);
            assertEquals("E2000017221101441890ABCD", load.getString("RFIDTag"));
            assertEquals(1002, load.getInt("CyrorixAccount"));
        } finally {
            // Closing the server socket ends playReader's accept or read with an exception, which
            // it ignores; the property is then cleared for later tests.
            readerSocket.close();
            System.clearProperty("thingmagic.port");
        }
    }

    @Test
    public void meterTagOfTheCyrorixNameReachesTheLoadRecord() throws Exception {
        // Asset tag 0000004711, the number meterTag sends after the name, maps to account 1002.
        new DBHelper(app).getWritableDatabase().insertOrThrow("Assets", null,
                values("_id", 1, "Name", "4 yd", "RFID", "0000004711", "CyrorixAccount", "1002", "Hide", "false"));
        attachUsbMeter();
        startServices();
        MainActivity main = startMain();
        waitFor(() -> main.usbConnected);
        // The meter's tag bytes at 48: the scan count, a separator, then the name and the tag number.
        TextView loadState = main.findViewById(R.id.loadState);
        feed(packet(0, 0, 0, 1, 0, 0, 0), packet(209, 0, 5, 0xDC, 0, 1, 0x2C, 0, 4, 0xB0),
                packet(240, 0, 5, 0xDC, 0, 0, 0, 0, 4, 0xB0), meterTag(1), packet(89, 2, 0));
        waitFor(() -> loadState.getText().toString().equals("GROSS 1500 LB"));
        // Scanned again at the tare state, and once more as the container is dumped.
        feed(meterTag(2), packet(89, 5, 0));
        waitFor(() -> loadState.getText().toString().equals("RFID 0000004711"));
        // The count byte goes 1, 2, 3 across the three scans, so each scan is a new reading.
        feed(meterTag(3), packet(89, 6, 0));
        waitFor(() -> loadState.getText().toString().equals("NET 1200 LB"));
        feed(packet(89, 0, 0));
        waitFor(() -> server.records("loads_api_endpoint").length() == 1);
        JSONObject load = server.records("loads_api_endpoint").getJSONObject(0);
        assertEquals("0000004711", load.getString("RFIDTag"));
        assertEquals(1002, load.getInt("CyrorixAccount"));
    }

    @Test
    public void meterTagReadWhileTheTareIsWeighedReachesTheLoadRecord() throws Exception {
        new DBHelper(app).getWritableDatabase().insertOrThrow("Assets", null,
                values("_id", 1, "Name", "4 yd", "RFID", "0000004711", "CyrorixAccount", "1002", "Hide", "false"));
        attachUsbMeter();
        startServices();
        MainActivity main = startMain();
        waitFor(() -> main.usbConnected);
        TextView loadState = main.findViewById(R.id.loadState);
        // No tag scanned yet: count 0 and an empty tag.
        feed(packet(0, 0, 0, 1, 0, 0, 0), packet(209, 0, 5, 0xDC, 0, 1, 0x2C, 0, 4, 0xB0),
                packet(240, 0, 5, 0xDC, 0, 0, 0, 0, 4, 0xB0), packet(48, new int[26]), packet(89, 2, 0));
        // An all-zero packet at 48: count 0 and no name, so no tag is taken yet.
        waitFor(() -> loadState.getText().toString().equals("GROSS 1500 LB"));
        feed(packet(89, 5, 0));
        // The tag is read while the gross still settles (1500 to 1510 lb).
        feed(meterTag(1), packet(240, 0, 5, 0xE6, 0, 0, 0, 0, 4, 0xB0));
        // The RFID text appears even though the tag arrived while the gross was still moving
        // (0x05E6 = 1510).
        waitFor(() -> loadState.getText().toString().equals("RFID 0000004711"));
        feed(packet(89, 6, 0));
        waitFor(() -> loadState.getText().toString().equals("NET 1200 LB"));
        feed(packet(89, 0, 0));
        waitFor(() -> server.records("loads_api_endpoint").length() == 1);
        assertEquals("0000004711", server.records("loads_api_endpoint").getJSONObject(0).getString("RFIDTag"));
    }

    private byte[] meterTag(int count) {
        // The app's configured RFID name followed by the tag number, as ASCII bytes.
        byte[] tag = (app.getString(R.string.cyrorix_rfid_name) + "0000004711").getBytes(StandardCharsets.US_ASCII);
        // Two leading bytes: data[0] holds the scan count, and data[1] stays 0 as the separator.
        int[] data = new int[2 + tag.length];
        data[0] = count;
        for (int i = 0; i < tag.length; i++) {
            data[2 + i] = tag[i];
        }
        return packet(48, data);
    }

    /** The network reader: a Sargas model that reports one tag while reading. */
    private static void playReader(ServerSocket serverSocket) {
        // A single connection is served; each line gets the reply its command calls for, and any
        // other line gets none.
        try (Socket socket = serverSocket.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // START answers with one tag line, and STOP answers with END.
                if (line.equals("GET /reader/region/id")) out.println("OK NA");
                else if (line.equals("GET /reader/version/model")) out.println("OK Sargas");
                else if (line.startsWith("SET ")) out.println("OK");
                else if (line.equals("START")) out.println("TAG E2000017221101441890ABCD 3");
                else if (line.equals("STOP")) out.println("END");
            }
        } catch (Exception e) {
            // The test closed the reader.
        }
    }

    // ---- helpers ----

    /** A USB serial meter as the platform lists it, with permission granted. */
    private void attachUsbMeter() {
        // Two 64-byte bulk endpoints: 0x81 has the IN direction bit set, and 0x01 is OUT.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface data = new UsbInterface(0, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration config = new UsbConfiguration(1, "meter", 0, 50);
        config.setInterfaces(new Parcelable[]{data});
        // The device has one configuration, with one CDC data interface holding both endpoints.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0403, 0x6001, 0, 0, 0, "Meter", "Meter", "1.0",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager manager = (UsbManager) app.getSystemService(android.content.Context.USB_SERVICE);
        // true grants permission, so the service can open the device without asking.
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
    }

    /**
     * The USB meter sends these packets. The port reads 16 bytes at a time, so they are led by
     * 2-17 bytes that end in DLE ETX and hold no address (packets under 4 bytes are skipped).
     */
    private void feed(byte[]... packets) {
        byte[] bytes = concat(packets);
        // The padding brings the total to a multiple of 16 and is never under 2. For 25 packet
        // bytes: (25 + 2) % 16 = 11, 16 - 11 = 5, so the padding is 7, and 7 + 25 = 32.
        int pad = 2 + (16 - (bytes.length + 2) % 16) % 16;
        byte[] lead = new byte[pad];
        // DLE ETX pairs are written from the end backwards, so the lead always ends in DLE ETX;
        // with an odd length its first byte stays 0.
        for (int i = pad - 2; i >= 0; i -= 2) {
            lead[i] = DLE;
            lead[i + 1] = ETX;
        }
        shadowOf(usbConnection()).writeIncomingData(concat(lead, bytes));
    }

    /** A driver token from the scale API stand-in (driver alice of the sample data). */
    private String token() throws Exception {
        // A password grant for alice with the organisation and depot of the licence, sent as form
        // data.
        HttpURLConnection post = (HttpURLConnection) new URL(server.getUrl() + "/" + app.getString(R.string.auth_url)).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("grant_type=password&username=alice&password=alice123&organization=Demo+Org&location=Depot+1&client_id="
                + app.getString(R.string.android_client_id)).getBytes(StandardCharsets.UTF_8));
        try (java.io.InputStream in = post.getInputStream()) {
            // The reply is JSON, and only its access_token is kept.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("access_token");
        }
    }

    /** One meter packet as IOHelper reads it: two bytes, the address pair, one byte, the data from that meter address, checksum, DLE ETX. */
    private static byte[] packet(int address, int... data) {
        // The address picks a block and an offset within it. Addresses under 7 go to block 0 at
        // address + 30, 7 to 262 go to block 37 at address - 7, and higher ones go to block 38 at
        // address - 264. So 89 is block 37 offset 82, 240 is block 37 offset 233, and 275 is block
        // 38 offset 11.
        int block = address < 7 ? 0 : address <= 262 ? 37 : 38;
        int offset = block == 0 ? address + 30 : block == 37 ? address - 7 : address - 264;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(0);
        bytes.write(0);
        bytes.write(block);
        bytes.write(offset);
        bytes.write(0);
        // write keeps only the low 8 bits of each int, so data values are single bytes from 0 to
        // 255.
        for (int b : data) {
            bytes.write(b);
        }
        // The checksum byte is always written as 0 here.
        bytes.write(0);
        bytes.write(DLE);
        bytes.write(ETX);
        return bytes.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            bytes.write(part, 0, part.length);
        }
        return bytes.toByteArray();
    }

    /** Creates both services and hands their binders to the activities that bind them. */
    private void startServices() {
        // create runs each service's onCreate; no start command is sent.
        bt = Robolectric.buildService(BluetoothService.class).create().get();
        usb = Robolectric.buildService(USBService.class).create().get();
        for (Service service : new Service[]{bt, usb}) {
            ComponentName name = new ComponentName(app, service.getClass());
            // Binding an intent for either service class returns that service's own binder, so the
            // screens talk to these instances.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service.getClass()), name, service.onBind(null));
        }
    }

    /** The main screen as Landing opens it, for truck 4660 (connected). */
    private MainActivity startMain() throws Exception {
        // The extras the main screen is opened with: driver 1, route North, serial 4660, scales
        // connected.
        Intent intent = new Intent(app, MainActivity.class).putExtra(app.getString(R.string.driver_id), "1")
                .putExtra(app.getString(R.string.route_name), "North").putExtra(app.getString(R.string.serial_number), "4660")
                .putExtra(app.getString(R.string.scales_connected), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A short idle lets the screen's first posted work run.
        idle();
        return main;
    }

    /**
     * The Bluetooth meter sends these packets, led by DLE ETX as a new link needs. (The host's
     * devices share one socket, whose stream refuses writes once a reader thread that read it ended.)
     */
    private void btFeed(byte[]... packets) throws Exception {
        ((ShadowBluetoothSocket) Shadow.extract(getField(bt, "mmSocket"))).getInputStreamFeeder().write(concat(new byte[]{DLE, ETX}, concat(packets)));
    }

    /** A device gives each connection a socket of its own, in place of the host's shared one. */
    private static android.bluetooth.BluetoothSocket newSocket(BluetoothDevice device) throws Exception {
        // Clearing the static socket kept by ShadowBluetoothDevice lets the next call create a new
        // one.
        setField(org.robolectric.shadows.ShadowBluetoothDevice.class, null, "bluetoothSocket", null);
        return device.createRfcommSocketToServiceRecord(java.util.UUID.randomUUID());
    }

    private android.hardware.usb.UsbDeviceConnection usbConnection() {
        // The connection is read from the port's private field, because the tests write to its
        // shadow and read from it.
        return (android.hardware.usb.UsbDeviceConnection) getField(usb.port, "connection");
    }

    /** As the landing screen does: a scan finds meter LOADMANx1234 and the service connects to it. */
    private BluetoothDevice connectBluetoothMeter() throws Exception {
        Messenger service = new Messenger(bt.onBind(null));
        // The scan comes first, so the service knows the device before CONNECT_TO_METER names it.
        service.send(Message.obtain(null, BluetoothService.SCAN_FOR_METERS, ""));
        idle();
        BluetoothDevice truck = found("00:11:22:33:44:01", "LOADMANx1234");
        service.send(Message.obtain(null, BluetoothService.CONNECT_TO_METER, "LOADMANx1234"));
        // workerThread is set once the service has started reading the socket.
        waitFor(() -> getField(bt, "workerThread") != null);
        return truck;
    }

    /**
     * The intent of the last settings screen opened; returnResult pairs its result with that
     * intent, so each returnResult must follow its own settingsFor.
     */
    private Intent settingsIntent;

    /** Opens the settings screen that the main screen's menu item starts. */
    private SettingsActivity settingsFor(MainActivity main, int menuItem) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(menuItem));
        // The menu item starts the settings screen; the shadow hands over that intent, which is
        // then built into a real screen.
        settingsIntent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        idle();
        return settings;
    }

    private void returnResult(MainActivity main, SettingsActivity settings) {
        // receiveResult delivers the settings screen's result code and intent to the main screen
        // as if that screen had finished.
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
    }

    /** The showing dialog whose title starts so, the latest first. */
    private static AlertDialog dialog(String title) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // The search runs newest first, so a dialog shown more than once is found as its latest
        // copy; only showing AlertDialogs with a custom TextView title can match.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog
                    && ((TextView) shadowOf((AlertDialog) shown.get(i)).getCustomTitleView()).getText().toString().startsWith(title)) {
                return (AlertDialog) shown.get(i);
            }
        }
        // null when no such dialog is showing, which a waitFor condition treats as not yet.
        return null;
    }

    private BluetoothDevice found(String address, String name) {
        // A device for the address, given a meter-style name, as the adapter's scan would report
        // it.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The ACTION_FOUND broadcast, with name and signal strength, is what the services' scan
        // receivers get; the idle delivers it.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, name).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40));
        idle();
        return device;
    }

    /**
     * Takes pairs of column name and value, and stores each value as its String.valueOf text.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    private static void idle() {
        // Runs the main-looper work that falls due within the next 50 ms of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        // The default limit is 10 seconds.
        waitFor(condition, 10);
    }

    private static void waitFor(Condition condition, int seconds) throws Exception {
        // Each round checks the condition, fails on timeout, runs 50 ms of main-looper time and
        // sleeps 20 ms of real time, so both posted work and the services' own threads move on.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.holds(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static Object getField(Object target, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not at its superclasses.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test with an AssertionError.
            throw new AssertionError(e);
        }
    }

    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        // The declaring class is passed in, so static fields can be set with a null target.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
