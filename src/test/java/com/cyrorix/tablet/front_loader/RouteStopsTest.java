/*
 * Drives MainActivity under Robolectric against a local ScaleApiServer seeded from
 * stubs/scaleapi/sample-data.json, checking route stop selection, pickups, the map, navigation,
 * GPS, sync and settings. setUp clears the per-process screen helpers, starts the server on a free
 * port and opens the app's database. start() then stores a licence, a driver with a real token,
 * and the sample routes and stops, and waits for the landing screen to write TruckState. It
 * applies the test's TruckState overrides, binds the meter and navigation services, and launches
 * MainActivity from the intent the landing screen built. step() and await() advance the main
 * looper so posted and background work lands before assertions, and tearDown destroys the
 * activity, stops the meter threads and stops the server.
 */
package com.cyrorix.tablet.front_loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.BrilabexNaviActivity;
import com.brilabex.aura.BrilabexNaviService;
import com.brilabex.aura.BrilabexService;
import com.brilabex.aura.LocalBinder;
import com.cyrorix.tablet.front_loader.activities.MenuActivity;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.robolectric.fakes.RoboMenuItem;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.activities.LandingActivity;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.models.DBHelper;
import com.cyrorix.tablet.front_loader.models.LicenseData;
import com.cyrorix.tablet.front_loader.services.BluetoothService;
import com.cyrorix.tablet.front_loader.services.USBService;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import scaleapi.ScaleApiServer;

/** The main screen's route jobs, from MainActivity as the landing screen starts it, on a tablet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class RouteStopsTest {
    private ScaleApiServer server;
    private JSONObject data;
    private SQLiteDatabase db;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Optional SQL that start() runs after the sample rows are inserted and before the landing
     * screen opens, so a test can preset stop state; it must be set before start(), and null runs
     * nothing.
     */
    private String storedSql;
    /**
     * Built by bindNavigation but created only later (in start or the standalone test); it stays
     * null when brilabexDisabled is among the overrides.
     */
    private ServiceController<BrilabexNaviService> navi;

    /**
     * Polls up to 500 times, each pass advancing the main looper's clock by 20 ms and sleeping 20
     * ms of real time so server and worker threads can answer; that is about 10 s of both clocks,
     * after which a still-false condition fails the test.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the main thread run for 400 ms of its clock, then lays out the screen as a frame would. */
    void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        if (main != null) {
            // The route list's smooth scroll to the selected stop isn't animated here: jump there.
            if (main.adapter != null) ((ListView) main.findViewById(R.id.route_stops_list)).setSelection(main.adapter.selectedPosition);
            // Measures and lays out the decor view at its current size with EXACTLY specs, so
            // views shown or hidden since the last step get real bounds before a test reads or
            // clicks them.
            View root = main.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
        }
    }

    /** Each test is a fresh start of the app: the main screen's helpers are per process. */
    static void freshScreenHelpers() throws Exception {
        // Each named class keeps a static field called instance; nulling it by reflection makes
        // the next MainActivity build new helpers instead of reusing ones tied to an earlier
        // test's screen, and a wrong name throws and fails setUp.
        for (String name : new String[]{"main_activity_ui.MainUIHelper", "main_activity_ui.LoadState", "main_activity_ui.RouteList",
                "main_activity_ui.MapHelper", "main_activity_ui.PhotoHelper", "main_activity_ui.MessageHelper", "network.NewRecordsHelper"}) {
            java.lang.reflect.Field f = Class.forName("com.cyrorix.tablet.front_loader." + name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        freshScreenHelpers();
        String json = new String(Files.readAllBytes(Paths.get("stubs/scaleapi/sample-data.json")), StandardCharsets.UTF_8);
        data = new JSONObject(json);
        // start(0) lets the server take any free port; start() reads it back through getUrl() when
        // it writes the licence's server address.
        server = new ScaleApiServer(json).start(0);
        // This is the database the app itself opens, so the rows written here are what the landing
        // screen and MainActivity read.
        db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the activity's full teardown so its listeners and bound services are released
            // before the next test.
            controller.pause().stop().destroy();
        }
        stopMeterDisplay();
        server.stop();
    }

    /**
     * No meter is connected in these tests: the meter display's two polling threads (LoadState's
     * worker, MainUIHelper's truck animation), which never sleep, are stopped so that they don't
     * take the machine's cores.
     */
    private void stopMeterDisplay() {
        // The flag ends LoadState's worker loop; the truck animation thread is found by scanning
        // every live thread's stack for a MainUIHelper frame and is interrupted.
        if (main != null) main.loadState.stopUpdatingLoadState = true;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().contains("MainUIHelper")) t.interrupt();
            }
        }
    }

    /** Stores licence, a logged-in driver and the sample routes and stops, then lets the landing screen start the route. */
    MainActivity start(String route, boolean scalesConnected, Object... truckState) throws Exception {
        // The licence points the app at this test's server; the trailing slash is part of the
        // stored address.
        ContentValues row = StartTest.licence("Demo Org", "Depot 1", server.getUrl() + "/", "1");
        db.insertOrThrow(LicenseData.TABLE_NAME, null, row);

        // Logs in over HTTP as the app would, so the Driver row holds tokens the server accepts
        // for later posts.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/token").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("grant_type=password&username=alice&password=alice123&client_id=" + data.getString("clientId")
                    + "&organization=Demo+Org&location=Depot+1").getBytes(StandardCharsets.UTF_8));
        }
        JSONObject token = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        row = new ContentValues();
        row.put("Username", "alice");
        row.put("access_token", token.getString("access_token"));
        row.put("refresh_token", token.getString("refresh_token"));
        // insertOrThrow returns the new row id, which becomes the driver id handed to the landing
        // screen.
        String driverId = String.valueOf(db.insertOrThrow("Driver", null, row));

        insert("Routes", data.getJSONArray("Routes"));
        insert("Products", data.getJSONArray("Products"));
        insert("RouteStops", data.getJSONArray("RouteStops"));
        // Runs after the RouteStops insert so it can change the stored stops, for example marking
        // 1001 as picked up.
        if (storedSql != null) db.execSQL(storedSql);

        LandingActivity landing = (LandingActivity) Launch.next(Launch.launch());
        // Frames wait for the clock, so the route list's smooth scroll can't keep the main thread busy.
        ShadowChoreographer.setPaused(true);
        // The landing screen writes TruckState on its own schedule, so the overrides below wait
        // until that row exists.
        await(() -> DatabaseUtils.queryNumEntries(db, "TruckState") > 0);
        // truckState is read as column/value pairs: ("LastStop", "Corner Cafe", "LastAccount",
        // "1001") runs two UPDATEs, one per pair. An odd length throws at truckState[i + 1]; only
        // values are bound, column names go into the SQL text.
        for (int i = 0; i < truckState.length; i += 2) {
            db.execSQL("UPDATE TruckState SET " + truckState[i] + " = ?", new Object[]{truckState[i + 1]});
        }
        Application app = RuntimeEnvironment.getApplication();
        // Location is granted before MainActivity starts, so its GPS listener is registered during
        // setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric creates no bound service itself: the meter services are created and bound here.
        for (Class<? extends Service> service : new Class[]{BluetoothService.class, USBService.class}) {
            // Each meter service is created and its binder from onBind(null) is registered, so a
            // bindService with this intent receives that binder.
            Service s = Robolectric.buildService(service).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), s.onBind(null));
        }
        // Navigation is bound unless brilabexDisabled appears anywhere among the overrides,
        // whatever value follows it.
        if (!Arrays.asList(truckState).contains("brilabexDisabled")) {
            bindNavigation();
        }
        // The landing screen's fields are set directly, and startMainActivity turns them into the
        // intent that is read back below.
        landing.driverID = driverId;
        landing.routeName = route;
        landing.meterSerialNumber = "4660";
        landing.scalesConnected = scalesConnected;
        landing.startMainActivity();
        // setup() takes MainActivity through create, start, resume and becoming visible, using the
        // intent the landing screen started.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(landing).getNextStartedActivity()).setup();
        main = controller.get();
        // Creating the activity starts the meter threads again, so they are stopped at once.
        stopMeterDisplay();
        // The fragment exists only with navigation on; the service is created now, after the host
        // has started navigation, and the fragment's TextureView gets a surface.
        if (main.brilabexFragment != null) {
            navi.create();
            surfaceReady((TextureView) main.brilabexFragment.getView());
        }
        step();
        return main;
    }

    /**
     * The navigation SDK's data folder and its two services, bound as BrilabexFragmentTest binds them.
     * The navigation service is created (navi.create()) once the host has started the navigation, as
     * startNavi's startService creates it, after the engine instance it runs exists.
     */
    private void bindNavigation() {
        Application app = RuntimeEnvironment.getApplication();
        // The Res and resmin folders are made under BrilabexLib in the app's external files
        // directory before the navigation services run.
        File dir = new File(app.getExternalFilesDir(null), "BrilabexLib");
        new File(dir, "Res").mkdirs();
        new File(dir, "resmin").mkdirs();
        // buildService does not create the service, so the LocalBinder wraps an instance whose
        // onCreate has not run yet; navi.create() runs it later.
        navi = Robolectric.buildService(BrilabexNaviService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BrilabexNaviService.class),
                new ComponentName(app, BrilabexNaviService.class), new LocalBinder<>(navi.get()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BrilabexService.class),
                new ComponentName(app, BrilabexService.class), Robolectric.buildService(BrilabexService.class).create().get().onBind(null));
    }

    /** The display gives the navigation's view its surface, as at the first frame. */
    private static void surfaceReady(TextureView view) {
        // The listener is called directly with an 800x480 size because no real frame is drawn
        // under Robolectric.
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 800, 480);
    }

    /** A TruckState value; null while the app rewrites the table. */
    private String truckState(String column) {
        // Any RuntimeException from the query, such as a missing table or row, gives null, so
        // await callers just poll again.
        try {
            return DatabaseUtils.stringForQuery(db, "SELECT " + column + " FROM TruckState", null);
        } catch (RuntimeException rewriting) {
            return null;
        }
    }

    /**
     * Wraps the checked exception so the call can be used inside BooleanSupplier lambdas passed to
     * await.
     */
    private JSONArray records(String endpoint) {
        try {
            return server.records(endpoint);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a GPS fix with zero speed, 5 m accuracy and the current wall and elapsed times,
     * delivers it through the shadow LocationManager, then steps so the app's listener runs.
     */
    private void simulateLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(0);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        step();
    }

    /** Server rows as a download stores them: RouteStops keep their pickup state columns. */
    private void insert(String table, JSONArray rows) throws Exception {
        // Each JSON key becomes a column (Id is renamed to _id), and every value is stored as text
        // through getString.
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (Iterator<String> keys = r.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key.equals("Id") ? "_id" : key, r.getString(key));
            }
            if (table.equals("RouteStops")) {
                // The stop's _id joins RouteId and CyrorixAccount as text: route 1 and account
                // 1001 give "11001", replacing any Id copied above.
                values.put("_id", r.getString("RouteId") + r.getString("CyrorixAccount"));
                // OriginalQuantity starts equal to Quantity, and the stop starts not picked up,
                // not confirmed and not new.
                values.put("OriginalQuantity", r.getInt("Quantity"));
                values.put("PickedUp", "false");
                values.put("IsEvent", "false");
                values.put("Confirmed", "false");
                values.put("PickupData", "NOT PICKED UP");
                values.put("NewRouteStop", "false");
            }
            db.insertOrThrow(table, null, values);
        }
    }

    private String stop(String account, String column) {
        // The account is bound as a parameter but the column is spliced in; stringForQuery throws
        // if no stop has that account.
        return DatabaseUtils.stringForQuery(db, "SELECT " + column + " FROM RouteStops WHERE CyrorixAccount = ?", new String[]{account});
    }

    private void menu(int id) {
        // Calls the activity's handler directly with the drawer's real menu item, then steps so
        // the dialog or screen it opens is laid out.
        MenuItem item = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
        main.onNavigationItemSelected(item);
        step();
    }

    private static String title(AlertDialog dialog) {
        // Reads the custom title view as a TextView; a dialog without one would throw here.
        return ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString();
    }

    @Test
    public void routeStopListSelectsRemainingPreviousResetAndChangesRoute() throws Exception {
        // Corner Cafe was picked up before this start.
        storedSql = "UPDATE RouteStops SET PickedUp = 'true', Confirmed = 'true', PickupData = 'Confirmed' WHERE CyrorixAccount = '1001'";
        // With brilabexDisabled present, navigation is not bound; the Last* values feed the
        // previous-stop dialog checked below.
        start("North", false, "brilabexDisabled", "true", "LastStop", "Corner Cafe", "LastAddress", "1 Main St",
                "LastAccount", "1001", "LastLoad", "Confirmed");
        ListView list = main.findViewById(R.id.route_stops_list);
        // Route North holds two stops, and the picked-up one is still listed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("North", ((TextView) main.findViewById(R.id.route_name)).getText().toString());
        assertEquals(0, main.adapter.selectedPosition);

        // Remaining Stops counts only stops not picked up, so it shows 1; choosing its only entry
        // selects Hardware Co at position 1.
        main.remainingStopsClick(null);
        AlertDialog remaining = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remaining Stops: 1", title(remaining));
        shadowOf(remaining).clickOnItem(0);
        step();
        assertEquals(1, main.adapter.selectedPosition);
        assertEquals("Hardware Co", main.adapter.selectedCustomerName);

        // A row click selects even a stop that has already been picked up.
        list.performItemClick(null, 0, 0);
        step();
        assertEquals(0, main.adapter.selectedPosition);
        assertEquals("Corner Cafe", main.adapter.selectedCustomerName);

        main.previousStopClick(null);
        // The title is built from the LastStop, LastAddress and LastLoad values written into
        // TruckState.
        assertTrue(title(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Corner Cafe\n1 Main St\nConfirmed"));

        menu(R.id.menu_reset);
        // BUTTON_NEGATIVE is the confirming choice in the app's dialogs; after the reset, 1001 is
        // not picked up and both stops count as remaining.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        step();
        assertEquals("false", stop("1001", "PickedUp"));
        main.remainingStopsClick(null);
        assertEquals("Remaining Stops: 2", title(ShadowAlertDialog.getLatestAlertDialog()));

        menu(R.id.menu_change_route);
        AlertDialog routes = ShadowAlertDialog.getLatestAlertDialog();
        // The route chooser lists South second; choosing it reloads the list with South's single
        // stop while navigation stays off.
        assertEquals("South", routes.getListView().getAdapter().getItem(1).toString());
        shadowOf(routes).clickOnItem(1);
        step();
        assertEquals("South", ((TextView) main.findViewById(R.id.route_name)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Green Grocer", main.adapter.selectedCustomerName);
        assertFalse(main.brilabexEnabled);
    }

    @Test
    public void confirmPickupArriveAndDepartUpdateTheStopAndPostRecords() throws Exception {
        // showArrive and showDepart are turned on so the arrive and depart buttons are in play.
        start("North", false, "brilabexDisabled", "true", "showArrive", "true", "showDepart", "true");
        // Confirming stop 1001 marks it in the database, posts one confirm record and moves the
        // selection on to Hardware Co.
        main.findViewById(R.id.confirm_pickup).performClick();
        step();
        assertEquals("true", stop("1001", "Confirmed"));
        await(() -> records("confirm_pickup_endpoint").length() == 1);
        assertEquals("1001", records("confirm_pickup_endpoint").getJSONObject(0).getString("CyrorixAccount"));
        assertEquals("Hardware Co", main.adapter.selectedCustomerName);

        // Arrive and depart act on the new selection, stop 1002.
        main.findViewById(R.id.arrive).performClick();
        main.findViewById(R.id.depart).performClick();
        await(() -> records("arrive_endpoint").length() == 1 && records("depart_endpoint").length() == 1);
        assertEquals("1002", records("arrive_endpoint").getJSONObject(0).getString("CyrorixAccount"));
        assertEquals("1002", records("depart_endpoint").getJSONObject(0).getString("CyrorixAccount"));

        // Records are told apart by the second they were taken in.
        Thread.sleep(1000);
        ListView list = main.findViewById(R.id.route_stops_list);
        // A long press on row 1 asks for confirmation; the positive button confirms 1002, and its
        // record is appended after the first.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step();
        assertEquals("true", stop("1002", "Confirmed"));
        await(() -> records("confirm_pickup_endpoint").length() == 2);
        assertEquals("1002", records("confirm_pickup_endpoint").getJSONObject(1).getString("CyrorixAccount"));

        // Stored by the sync from the menu, the geo-fence stop follows the route's stops. A load
        // recorded while it is selected moves on without picking it up.
        menu(R.id.menu_sync);
        // The sync adds a third stop to the list, and its loading dialog must have closed first.
        await(() -> !main.dialogUtil.loadingDialogVisible() && main.adapter.getCount() == 3);
        list.performItemClick(null, 2, 0);
        step();
        main.routeList.moveRouteStopSelectedToNext(false, false, false);
        step();
        assertEquals("false", stop("6291455", "PickedUp"));
    }

    @Test
    public void mapToggleSwitchesMapAndScalesAndDrawsTheRouteToAStop() throws Exception {
        start("North", true, "brilabexDisabled", "true", "drawMapRoutes", "true");
        // The polyline's first point is this simulated fix.
        simulateLocation(39.7700, -89.6600);
        View mapParent = main.findViewById(R.id.map_parent);
        // The map starts hidden, with the scales panel shown because scalesConnected is true.
        assertEquals(View.GONE, mapParent.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.scales_top).getVisibility());

        menu(R.id.menu_map);
        assertEquals(View.VISIBLE, mapParent.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.scales_top).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.scales_map_top).getVisibility());
        // A one-element array lets the lambda store the map, since a captured local must be
        // effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) ((ViewGroup) mapParent).getChildAt(0)).getMapAsync(m -> map[0] = m);
        step();

        // With the navigation off, the stop chosen from the remaining stops is drawn on the map.
        main.remainingStopsClick(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        step();
        // The first polyline runs from the fix to the chosen stop; the stop's coordinates compare
        // with zero tolerance because they are read back as stored.
        List<LatLng> line = map[0].getPolylines().get(0);
        assertEquals(39.7700, line.get(0).latitude, 1e-9);
        assertEquals(39.790143, line.get(1).latitude, 0);
        assertEquals(-89.644027, line.get(1).longitude, 0);

        menu(R.id.menu_map);
        assertEquals(View.GONE, mapParent.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.scales_top).getVisibility());
        // Turning the map off also writes showMapScales to TruckState, and the test waits until it
        // reads "false".
        await(() -> "false".equals(truckState("showMapScales")));

        // BACK reaches the activity while no navigation runs: it closes the open drawer.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // Both key events are sent, because a back press is delivered as a DOWN and UP pair.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void navigateToSelectedStopSendsItsCoordinatesToTheEngine() throws Exception {
        // With no overrides, navigation is bound and turned on.
        start("North", false);
        assertTrue(main.brilabexEnabled);
        // The engine instance appears and starts running some time after its service is created in
        // start().
        await(() -> BrilabexMain.exists() && BrilabexMain.getInstance().running);

        ListView list = main.findViewById(R.id.route_stops_list);
        list.performItemClick(null, 1, 0);
        step();
        // A row click sends a "show" coordinate with the longitude first and the latitude second.
        assertEquals("com.brilabex.aura://coordinate|-89.644027|39.790143|show", BrilabexMain.getInstance().url);

        main.remainingStopsClick(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        step();
        // Choosing from Remaining Stops sends the same kind of address, but with "drive".
        assertEquals("com.brilabex.aura://coordinate|-89.650127|39.781734|drive", BrilabexMain.getInstance().url);
    }

    @Test
    public void gpsFixConfirmsTheStopInsideItsRadiusAndBreadcrumbsArePosted() throws Exception {
        // A fix at the stop is inside a 10 ft radius: its coordinates are read to the last digit. At
        // this latitude the distance formula rounds a little above 1 for the stop's own position.
        storedSql = "UPDATE RouteStops SET Latitude = 39.781747 WHERE CyrorixAccount = '1001'";
        // autoConfirmWhenDetected turns a fix inside GeoRouteRadius into a confirm, and
        // GPSInterval 5 sets how often breadcrumbs are posted.
        start("North", false, "brilabexDisabled", "true", "autoConfirmWhenDetected", "true", "GPSInterval", "5", "GeoRouteRadius", "10");
        // The fix lies exactly on stop 1001's stored position, so only 1001 is confirmed.
        simulateLocation(39.781747, -89.650127);
        await(() -> records("confirm_pickup_endpoint").length() == 1);
        assertEquals("1001", records("confirm_pickup_endpoint").getJSONObject(0).getString("CyrorixAccount"));
        assertEquals("true", stop("1001", "Confirmed"));
        assertEquals("false", stop("1002", "Confirmed"));

        // Five seconds of looper time cover one GPSInterval, so a breadcrumb post comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> records("gps_api_endpoint").length() >= 1);
        JSONObject crumb = records("gps_api_endpoint").getJSONObject(0);
        assertEquals(39.781747, crumb.getDouble("Latitude"), 0);
        assertEquals("4660", crumb.getString("MeterSerialNumber"));
    }

    @Test
    public void gpsListenerStartsOnceLocationIsGrantedAndEndsWithTheScreen() throws Exception {
        start("North", false, "brilabexDisabled", "true");
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The meter services listen too: only the screen's own listener is counted.
        int others = shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size() - 1;
        // Destroying the screen removes its own listener, leaving only those of the meter
        // services.
        controller.pause().stop().destroy();
        assertEquals(others, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // The screen again, where location is granted only at its own prompt (request 2).
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Rebuilt from the same intent; location is denied at this point, so setup registers no
        // listener.
        controller = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        main = controller.get();
        stopMeterDisplay();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 2 with a granted result makes the screen register its listener now, giving
        // one more request than the others.
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(others + 1, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void syncStoresAStopWhoseRouteIdAndAccountJoinPastTheIntRange() throws Exception {
        // Route 1234 and account 1234567 give the stop's id 12341234567.
        JSONObject served = new JSONObject(data.toString());
        served.getJSONArray("RouteStops").getJSONObject(2).put("RouteId", 1234).put("CyrorixAccount", 1234567);
        // The server is restarted with the edited data, and start() reads its new address for the
        // licence.
        server.stop();
        server = new ScaleApiServer(served.toString()).start(0);
        start("North", false, "brilabexDisabled", "true");
        menu(R.id.menu_sync);
        // Exactly one row means the joined id was stored and did not fail the insert.
        await(() -> DatabaseUtils.queryNumEntries(db, "RouteStops", "CyrorixAccount = '1234567'", null) == 1);
    }

    @Test
    public void gpsSettingsComeBackToTheTruckState() throws Exception {
        start("North", false, "brilabexDisabled", "true");
        // The settings item starts MenuActivity; the main screen is paused as it would be when it
        // leaves the foreground.
        menu(R.id.menu_settings);
        controller.pause();
        Intent toMenu = shadowOf(main).getNextStartedActivity();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, toMenu).setup().get();
        // Two rounds: the first saves 15, and the second saves an empty interval that must not
        // overwrite it.
        for (int round = 0; round < 2; round++) {
            menu.startGPSActivity(null);
            Intent toGps = shadowOf(menu).getNextStartedActivity();
            SettingsActivity gps = Robolectric.buildActivity(SettingsActivity.class, toGps).setup().get();
            // The checkbox reflects brilabexDisabled from the overrides.
            assertTrue(((CheckBox) gps.findViewById(R.id.brilabex_disabled_checkbox)).isChecked());
            // Saved empty the second time, the interval keeps the value the screen was opened with.
            ((EditText) gps.findViewById(R.id.gps_interval)).setText(round == 0 ? "15" : "");
            ((EditText) gps.findViewById(R.id.geo_route_radius)).setText("250");
            ((CheckBox) gps.findViewById(R.id.draw_map_routes_checkbox)).setChecked(true);
            gps.findViewById(R.id.gps_save_btn).performClick();
            assertTrue(gps.isFinishing());
            // The settings result passes back to the menu, which stores it in TruckState; the test
            // waits for the stored radius.
            shadowOf(menu).receiveResult(toGps, shadowOf(gps).getResultCode(), shadowOf(gps).getResultIntent());
            await(() -> "250".equals(truckState("GeoRouteRadius")));
        }
        // The home button finishes the menu with a result that carries the settings back to the
        // main screen.
        menu.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(main).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        assertEquals("15", main.truckState.getString("GPSInterval"));
        assertEquals("250", main.truckState.getString("GeoRouteRadius"));
        assertTrue(main.truckState.getBoolean("brilabexDisabled"));
        assertTrue(main.truckState.getBoolean("drawMapRoutes"));
        // Back on the main screen, the breadcrumbs go on at the interval saved.
        controller.resume();
        simulateLocation(39.7700, -89.6600);
        // Fifteen seconds of looper time cover the saved interval once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> records("gps_api_endpoint").length() >= 1);
    }

    @Test
    @Config(qualifiers = "normal")
    public void geoModesScreenOnAPhoneSetsTheModes() throws Exception {
        start("North", false, "brilabexDisabled", "true");
        assertTrue(main.phone);
        menu(R.id.menu_change_mode);
        Intent toModes = shadowOf(main).getNextStartedActivity();
        SettingsActivity modes = Robolectric.buildActivity(SettingsActivity.class, toModes).setup().get();
        CheckBox geoRoute = modes.findViewById(R.id.geo_route_mode_checkbox);
        assertFalse(geoRoute.isChecked());
        geoRoute.setChecked(true);
        modes.saveGeoModes(null);
        // The mode screen's result updates the main screen's truckState at once, and the database
        // row follows.
        shadowOf(main).receiveResult(toModes, shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent());
        assertTrue(main.truckState.getBoolean("GeoRouteMode"));
        assertFalse(main.truckState.getBoolean("GeoFenceMode"));
        await(() -> "true".equals(truckState("GeoRouteMode")));
    }

    @Test
    public void standaloneNavigationScreenRunsTheEngine() throws Exception {
        // Binding only, with no MainActivity; the service is created after the navigation screen
        // is set up, as start() does.
        bindNavigation();
        ActivityController<BrilabexNaviActivity> screen = Robolectric.buildActivity(BrilabexNaviActivity.class).setup();
        navi.create();
        // The container's first child is the TextureView that receives the surface.
        surfaceReady((TextureView) ((ViewGroup) screen.get().findViewById(com.brilabex.aura.R.id.container)).getChildAt(0));
        await(() -> BrilabexMain.exists() && BrilabexMain.getInstance().running);
        // The engine was started with a -cwd= argument.
        assertTrue(BrilabexMain.getInstance().args.contains("-cwd="));
        // The engine ends: the screen finishes, and its teardown clears the SDK's per-process state.
        BrilabexMain.getInstance().Quit(false);
        await(() -> screen.get().isFinishing());
        // The destroy is what clears the SDK's per-process state, after which no navigation is
        // reported running.
        screen.pause().stop().destroy();
        assertFalse(BrilabexNaviService.isNaviRunning());
    }
}
