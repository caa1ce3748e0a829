/*
 * Checks how MainActivity and SettingsActivity store, send and delete records, sync data, show
 * server messages, and post events, assets and learnt locations against a ScaleApiServer on a port
 * reserved in setUp. setUp writes the database directly: a licence naming that port, a driver with
 * no token, TruckState, two trucks, one route with one stop, an event and an asset; the meter
 * services are made unbindable. The server isn't running until serverUp starts it and puts a fresh
 * access token into Driver row 1, so a test can run first with the server down. main() opens
 * MainActivity with the extras the landing screen would set, and waitFor, answerYes, choose and
 * menu drive dialogs and the main looper.
 */
package com.cyrorix.tablet.front_loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.models.DBHelper;
import com.cyrorix.tablet.front_loader.models.LicenseData;
import com.cyrorix.tablet.front_loader.services.BluetoothService;
import com.cyrorix.tablet.front_loader.services.USBService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import scaleapi.ScaleApiServer;

/**
 * Records, data sync, messages and the records a driver enters on the main screen, against the
 * scale API stand-in, from MainActivity as the landing screen starts it behind a stored licence.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRecordsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;
    private JSONObject data;
    private ScaleApiServer server;
    /**
     * A port reserved before any server exists, so the licence can name it and every serverUp,
     * even a restart, uses the same address.
     */
    private int port;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        RouteStopsTest.freshScreenHelpers();
        // Granted on the landing screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // No meter here: the Bluetooth and USB services can't be bound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BluetoothService.class));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, USBService.class));
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/scaleapi/sample-data.json")), StandardCharsets.UTF_8));
        // Sets the server's clientId to the app's own client id, the same value serverUp sends at
        // login.
        data.put("clientId", app.getString(R.string.android_client_id));
        // Opening and closing a ServerSocket on port 0 finds a free port, which is then reused for
        // the server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        db = new DBHelper(app).getWritableDatabase();
        // Up to date with the server's data (its version 0, stored as the next one).
        ContentValues licence = StartTest.licence("Demo Org", "Depot 1", "http://127.0.0.1:" + port + "/", "1");
        db.insertOrThrow(LicenseData.TABLE_NAME, null, licence);
        // The Driver row starts with no token; serverUp adds one.
        insert("Driver", "_id", 1, "Username", "alice", "Password", "");
        // Navigation off; the photo question is asked.
        insert("TruckState", "TruckNet", 0, "GPSInterval", 30, "GeoRouteRadius", 100, "LastEvent", "", "SecurityOn", false,
                "logOutDriverTime", "12:00:AM", "resetRoutesTime", "12:00:AM", "logOutDriver", false, "resetRoutes", false,
                "GeoRouteMode", false, "GeoFenceMode", false, "autoConfirmWhenDetected", false, "showMapScales", false,
                "drawMapRoutes", false, "scoutRouteMode", false, "rfid_mode", false, "onlySendPicturesOverWifi", false,
                "showArrive", false, "showDepart", false, "hideConfirmPickupButton", false, "askDriverToTakePictures", true, "brilabexDisabled", true);
        // Two trucks, so the truck id can be changed to the second one, meter 4661.
        insert("Trucks", "_id", 1, "Name", "Truck 1", "Meter", "4660", "Hide", false);
        insert("Trucks", "_id", 2, "Name", "Truck 2", "Meter", "4661", "Hide", false);
        insert("Routes", "_id", 1, "Name", "North", "ProductId", "1", "Hide", false);
        // The only stop, account 1001 on route 1, which the arrive, event, asset and
        // learn-location records refer to.
        insert("RouteStops", "_id", "1", "RouteId", "1", "CyrorixAccount", "1001", "CustomerName", "Corner Cafe", "Address", "1 Main St",
                "RouteOrder", 1, "Quantity", 1, "Hide", false, "PickedUp", false, "Confirmed", false, "IsEvent", false, "PickupData", "NOT PICKED UP");
        insert("Events", "_id", 2, "Name", "Overfilled", "Hide", false);
        insert("Assets", "_id", 1, "Name", "4 yd Container", "Hide", false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The truck animation thread of MainUIHelper runs until it is interrupted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().contains("MainUIHelper")) {
                    thread.interrupt();
                }
            }
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Arguments are column/value pairs, each stored through String.valueOf, so false becomes
     * "false" and 1 becomes "1"; an odd count throws.
     */
    private void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        db.insertOrThrow(table, null, values);
    }

    /** Starts the stand-in and logs alice in through it: the Driver row holds the token it issued. */
    private void serverUp() throws Exception {
        // Uses the reserved port, so the stored licence address reaches the server, including
        // after a restart.
        server = new ScaleApiServer(data.toString()).start(port);
        HttpURLConnection post = (HttpURLConnection) new URL(server.getUrl() + "/" + app.getString(R.string.auth_url)).openConnection();
        post.setDoOutput(true);
        String form = "grant_type=password&username=alice&password=alice123&organization=" + URLEncoder.encode("Demo Org", "UTF-8")
                + "&location=" + URLEncoder.encode("Depot 1", "UTF-8") + "&client_id=" + app.getString(R.string.android_client_id);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String token = new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("access_token");
        ContentValues driver = new ContentValues();
        driver.put("access_token", token);
        // Only the access token of Driver row 1 is replaced.
        db.update("Driver", driver, "_id = 1", null);
    }

    /** MainActivity as LandingActivity.startMainActivity opens it: driver 1, truck 4660, route North, no scales. */
    private MainActivity main() {
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra(app.getString(R.string.driver_id), "1")
                .putExtra(app.getString(R.string.route_name), "North")
                .putExtra(app.getString(R.string.serial_number), "4660");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs the work that setup posted to the main looper before the screen is used.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 passes of a 20 ms sleep and an idle, about 30 s; idle() runs only tasks
        // already due, so delayed sends need idleFor from the caller.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The visible first choice of the app's question dialogs ("YES", "Reply", ...). */
    private static void answerYes() {
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles so the work the click posts runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(int item) {
        // Picks the item by position in the latest dialog, then runs what the choice posts.
        shadowOf(dialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(MainActivity main, int id) {
        // Calls the handler with the drawer's real menu item and then idles.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long count(String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    /**
     * Wraps the checked exception so the call fits BooleanSupplier lambdas.
     */
    private JSONArray posted(String endpoint) {
        try {
            return server.records(endpoint);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void recordSavedWhileServerIsDownIsSentByTheScheduledSend() throws Exception {
        MainActivity main = main();
        // The meter power-on record of the first resume can't reach the server and stays unsent,
        // as does an arrive record; records are told apart by the second they were taken in.
        waitFor(() -> count("Record") == 1);
        Thread.sleep(1000);
        // The arrive record is for the selected stop, 1001, and is stored unsent while the server
        // is down.
        main.arrivedClick(null);
        waitFor(() -> count("Record") == 2);
        serverUp();
        // Sixty-one seconds of looper time let the scheduled send come due; once both posts
        // succeed the Record table is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> count("Record") == 0);
        JSONObject sent = posted("meter_power_api_endpoint").getJSONObject(0);
        assertEquals("true", sent.getString("Power"));
        assertEquals("4660", sent.getString("MeterSerialNumber"));
        // The power-on record is posted without a DriverID.
        assertFalse(sent.has("DriverID"));
        assertEquals("1001", posted("arrive_endpoint").getJSONObject(0).getString("CyrorixAccount"));
    }

    @Test
    public void recordsScreenSendsAndDeletesUnsentRecords() throws Exception {
        serverUp();
        // A stored arrive record with all its fields, waiting to be sent from the records screen.
        insert("Record", "DriverID", "1", "ApiEndpoint", app.getString(R.string.arrive_endpoint), "DateTime", "2024-05-06T08:00:00",
                "MeterSerialNumber", "4660", "RouteId", "1", "CyrorixAccount", "1001", "Latitude", "0", "Longitude", "0", "ProductId", "1");
        // A missed load and a confirm pickup of a tagged container, as the meter's service keeps them.
        insert("Record", "DriverID", "1", "ApiEndpoint", app.getString(R.string.missed_loads_api_endpoint), "DateTime", "2024-05-06T08:01:00",
                "CyrorixAccount", "1002", "RFIDTag", "0000004711", "GrossWeight", "2000", "NetVehicleWeight", "0");
        insert("Record", "DriverID", "1", "ApiEndpoint", app.getString(R.string.confirm_pickup_endpoint), "DateTime", "2024-05-06T08:02:00",
                "CyrorixAccount", "1002", "RFIDTag", "0000004711", "NetVehicleWeight", "0");
        // The settings_layout extra makes SettingsActivity open its load-records screen.
        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra(app.getString(R.string.settings_layout), app.getString(R.string.troubleshoot_load_records));
        SettingsActivity records = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        records.sendRecords(null);
        // The sending layout shows at once, and the main layout returns only after every record
        // has gone and been removed.
        assertTrue(records.findViewById(R.id.sending_records_layout).isShown());
        waitFor(() -> count("Record") == 0 && records.findViewById(R.id.records_main_layout).isShown());
        assertEquals("2024-05-06T08:00:00", posted("arrive_endpoint").getJSONObject(0).getString("DateTime"));
        for (String endpoint : new String[]{"missed_loads_api_endpoint", "confirm_pickup_endpoint"}) {
            assertEquals("1002", posted(endpoint).getJSONObject(0).getString("CyrorixAccount"));
            assertEquals("0000004711", posted(endpoint).getJSONObject(0).getString("RFIDTag"));
        }

        // A new record deleted by confirming the question is never posted, so arrive_endpoint
        // keeps one record.
        insert("Record", "DriverID", "1", "ApiEndpoint", app.getString(R.string.arrive_endpoint), "DateTime", "2024-05-06T09:00:00");
        records.deleteRecords(null);
        answerYes();
        assertEquals(0, count("Record"));
        // One second of looper time lets the unsent count refresh to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0", ((TextView) records.findViewById(R.id.unsent_load_records)).getText().toString());
        assertEquals(1, posted("arrive_endpoint").length());
    }

    @Test
    public void syncFromTheMenuRefillsTheTables() throws Exception {
        // A route the server doesn't have; the sync must remove it.
        insert("Routes", "_id", 9, "Name", "Retired", "ProductId", "1", "Hide", false);
        // Behind the server: the reply to the power-on record starts a download first.
        db.execSQL("UPDATE LicenseData SET LatestVersion = '0'");
        serverUp();
        MainActivity main = main();
        // Holds the current adapter, so waitFor sees the download's redraw as a new adapter
        // object.
        Object stops = main.adapter;
        // That download finds no changes after the routes and ends by redrawing the stops.
        waitFor(() -> main.adapter != stops);
        menu(main, R.id.menu_sync);
        // The loading dialog is visible as soon as the sync starts.
        assertTrue(main.dialogUtil.loadingDialogVisible());
        waitFor(() -> !main.dialogUtil.loadingDialogVisible());
        assertEquals(2, count("Routes"));
        assertEquals(2, count("Products"));
        assertEquals(2, count("Events"));
        // The route stops and the services, with the geo-fence stop.
        assertEquals(5, count("RouteStops"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "RouteStops", "CustomerName = ?", new String[]{"City Library"}));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Routes", "Name = ?", new String[]{"Retired"}));
    }

    @Test
    public void serverMessagesAreShownAndAnsweredWithAReplyAndAConfirm() throws Exception {
        // Two more messages are added to the sample list: one for meter 4660, the current truck,
        // and one for 4661.
        data.getJSONArray("Messages").put(new JSONObject().put("Msg", "Second of two: check tyres").put("UserId", "yard").put("MeterSerialNumber", "4660"))
                .put(new JSONObject().put("Msg", "Take the south loop").put("UserId", "dispatch").put("MeterSerialNumber", "4661"));
        serverUp();
        MainActivity main = main();
        // Ten seconds of looper time let the message poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> dialog() != null && dialog().isShowing());
        // Both messages of the poll, the second on top: confirmed, then the first answered with a reply.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The dialog just below the top one holds the earlier message.
        AlertDialog below = (AlertDialog) shown.get(shown.size() - 2);
        assertEquals("Second of two: check tyres", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // BUTTON_NEUTRAL confirms the top message, and the confirmation is posted with that
        // message's UserId.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> posted("api_messages_endpoint").length() == 1);
        assertEquals("yard", posted("api_messages_endpoint").getJSONObject(0).getString("UserId"));
        assertEquals("Call dispatch after your first stop", ((TextView) below.findViewById(android.R.id.message)).getText().toString());
        // BUTTON_NEGATIVE on the earlier message opens a reply box; the typed text is sent by
        // answerYes.
        below.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) shadowOf(dialog()).getView()).setText("On my way");
        answerYes();
        waitFor(() -> posted("api_messages_endpoint").length() == 2);

        // Truck 2's message, once the truck id is changed to it.
        menu(main, R.id.menu_change_truck_id);
        // Item 1 picks the second truck, whose meter 4661 the later confirmation carries.
        choose(1);
        AlertDialog first = dialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> dialog() != first);
        assertEquals("Take the south loop", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The reply is the second post, after the confirmation, and carries the current meter 4660
        // and the sender dispatch.
        JSONObject reply = posted("api_messages_endpoint").getJSONObject(1);
        assertEquals("On my way", reply.getString("Msg"));
        assertEquals("4660", reply.getString("MeterSerialNumber"));
        assertEquals("dispatch", reply.getString("UserId"));
        // Confirmed while the server is down: kept, and sent by the scheduled send.
        server.stop();
        // With the server stopped, the confirmation is kept as one Record.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> count("Record") == 1);
        serverUp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> count("Record") == 0);
        // serverUp built a new server, so its first message record is the kept confirmation.
        JSONObject confirm = posted("api_messages_endpoint").getJSONObject(0);
        assertEquals("Confirmed", confirm.getString("Msg"));
        assertEquals("4661", confirm.getString("MeterSerialNumber"));
    }

    @Test
    public void eventWithAPhotoIsPosted() throws Exception {
        serverUp();
        ComponentName camera = new ComponentName("test.camera", "test.camera.Capture");
        // A camera activity that accepts ACTION_IMAGE_CAPTURE is registered, so the app's capture
        // intent resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        MainActivity main = main();
        main.recordEvent(null);
        // The only event, Overfilled, is chosen, and each of the three following questions is
        // answered with the confirming choice.
        choose(0);
        answerYes();
        answerYes();
        answerYes();
        // The camera writes its picture to the file behind the FileProvider address it was given.
        Intent capture;
        // Skips other started activities until the capture intent appears; this fails with a null
        // intent if none comes.
        do {
            capture = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.cyrorix.tablet.front_loader.provider", output.getAuthority());
        // An 8x8 JPEG is written under the pictures directory with the file name the provider
        // address ends with.
        try (OutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with an empty intent; the app then reads the file it named itself and asks for
        // a caption.
        shadowOf(main).receiveResult(capture, MainActivity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) shadowOf(dialog()).getView()).setText("Lid won't close");
        answerYes();
        waitFor(() -> posted("events_api_endpoint").length() == 1);
        JSONObject event = posted("events_api_endpoint").getJSONObject(0);
        // ProblemId 2 is the stored Events row's _id, and the stop gives account 1001 on route 1.
        assertEquals(2, event.getInt("ProblemId"));
        assertEquals(1001, event.getInt("CyrorixAccount"));
        assertEquals("1", event.getString("RouteId"));
        JSONObject photo = event.getJSONArray("Album").getJSONObject(0);
        assertEquals("Lid won't close", photo.getString("Caption"));
        assertTrue(photo.getString("Image").length() > 0);
    }

    @Test
    public void assetPickupIsPosted() throws Exception {
        serverUp();
        MainActivity main = main();
        menu(main, R.id.menu_asset);
        // The first choice picks the only asset and the second the pickup option, and the question
        // is then confirmed.
        choose(0);
        choose(0);
        answerYes();
        waitFor(() -> posted("assets_api_endpoint").length() == 1);
        JSONObject asset = posted("assets_api_endpoint").getJSONObject(0);
        assertTrue(asset.getBoolean("Pickup"));
        // AssetId 1 is the stored Assets row's _id.
        assertEquals("1", asset.getString("AssetId"));
        assertEquals(1001, asset.getInt("CyrorixAccount"));
    }

    @Test
    public void learnLocationPostsThePlatformsFix() throws Exception {
        serverUp();
        MainActivity main = main();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.7817);
        fix.setLongitude(-89.6501);
        fix.setTime(System.currentTimeMillis());
        // The fix is delivered before the menu item, so the learn-location question uses it.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        menu(main, R.id.menu_learn_location);
        // Confirming posts the fix's coordinates for the selected stop, 1001.
        answerYes();
        waitFor(() -> posted("learn_location_api_endpoint").length() == 1);
        JSONObject learnt = posted("learn_location_api_endpoint").getJSONObject(0);
        assertEquals(39.7817, learnt.getDouble("Latitude"), 1e-9);
        assertEquals(-89.6501, learnt.getDouble("Longitude"), 1e-9);
        assertEquals(1001, learnt.getInt("CyrorixAccount"));
    }
}
