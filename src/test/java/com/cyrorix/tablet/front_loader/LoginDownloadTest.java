/*
 * Runs the app's landing screen under Robolectric against a local scale API server, started with
 * the sample data before each test, with a licence row pointing at it. Tests go through the real
 * launch path, the splash and then the landing screen, fill in and click the visible views, and
 * check results both on screen and in the SQLite tables the app writes. The helpers build on one
 * another: landing opens the screen, loggedIn adds a password login, and routesDownloaded adds a
 * truck choice and the route download.
 */
package com.cyrorix.tablet.front_loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.activities.LandingActivity;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.models.DBHelper;
import com.cyrorix.tablet.front_loader.models.LicenseData;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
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
import org.robolectric.shadows.ShadowAlertDialog;

import scaleapi.ScaleApiServer;

/** Driver login, truck and route data download and the landing lists, against the scale API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginDownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ScaleApiServer server;
    /**
     * Opened through the same database helper as the app, so the tests can count and edit the rows
     * the app writes.
     */
    private SQLiteDatabase db;

    @Before
    public void serverAndLicence() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/scaleapi/sample-data.json"))));
        // No route is due today, so the landing screen lists them instead of choosing one itself.
        JSONArray routes = data.getJSONArray("Routes");
        for (int i = 0; i < routes.length(); i++) {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the stored day is always tomorrow's:
            // Monday, 2, gives 3, and Saturday, 7, gives 1.
            routes.getJSONObject(i).put("DownloadName", "" + (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1));
        }
        // Port 0 lets the system pick a free port, which the licence row then carries in its URL.
        server = new ScaleApiServer(data.toString()).start(0);
        ContentValues row = StartTest.licence("Demo Org", "Depot 1", server.getUrl() + "/", "0");
        db = new DBHelper(app).getWritableDatabase();
        // insertOrThrow fails the setup if the row cannot be stored, rather than starting the app
        // without a licence.
        db.insertOrThrow(LicenseData.TABLE_NAME, null, row);
    }

    @After
    public void stopServer() {
        server.stop();
        // The main screen's polling threads end only with the process, which a logout exits.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // Threads are picked by the text of their current stack, since the test holds no
            // reference to them.
            if (Arrays.toString(thread.getValue()).contains(".main_activity_ui.")) {
                thread.getKey().interrupt();
            }
        }
    }

    /** The landing screen, opened by the splash. */
    private LandingActivity landing() throws Exception {
        shadowOf(app).clearNextStartedActivities(); // what an earlier screen started
        // Launch.launch starts the splash, and Launch.next waits for the screen the splash starts,
        // cast here to the landing screen.
        LandingActivity landing = (LandingActivity) Launch.next(Launch.launch());
        // Runs the work the landing screen posted while starting, so its first views are in place
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return landing;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 500 rounds of 20 ms, about 10 s, running main-looper work each time,
        // then asserts.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean shown(Activity activity, int id) {
        // isShown is true only when the view and all its ancestors are visible, so a hidden
        // section hides its children too.
        return activity.findViewById(id).isShown();
    }

    private static void logIn(LandingActivity landing, String name, String password) {
        // A null name leaves the name field as it is, for a login after a driver was picked from
        // the list.
        if (name != null) {
            ((EditText) landing.findViewById(R.id.driver_name)).setText(name);
        }
        ((EditText) landing.findViewById(R.id.driver_password)).setText(password);
        landing.findViewById(R.id.driver_button).performClick();
    }

    /** The row of a landing list whose text view shows the text, built by the list's adapter. */
    private static View row(ListView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by the adapter with no recycled view; its position is kept
            // in the tag so that tap can pass it on.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
                row.setTag(i);
                return row;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    private static void tap(ListView list, int textId, String text) {
        View row = row(list, textId, text);
        // Goes through the list's item-click path with the row, its position and the adapter's id,
        // as a real tap on that row would.
        list.performItemClick(row, (int) row.getTag(), list.getAdapter().getItemId((int) row.getTag()));
    }

    private int count(String table) {
        return (int) android.database.DatabaseUtils.queryNumEntries(db, table);
    }

    /** Alice logs in with her password and waits at the truck selection. */
    private LandingActivity loggedIn() throws Exception {
        LandingActivity landing = landing();
        logIn(landing, "Alice", "alice123");
        waitFor(() -> shown(landing, R.id.trucks));
        return landing;
    }

    /** After alice's login, the truck list, truck 1 chosen, and the routes downloaded for it. */
    private LandingActivity routesDownloaded() throws Exception {
        LandingActivity landing = loggedIn();
        landing.findViewById(R.id.show_all_trucks_button).performClick();
        waitFor(() -> shown(landing, R.id.meters_list));
        tap(landing.findViewById(R.id.meters_list), R.id.meterBTName, "Truck 1");
        // Either outcome ends the wait, so a failed download shows up in the caller's assertions
        // instead of as a timeout.
        waitFor(() -> shown(landing, R.id.routes) || shown(landing, R.id.error_text));
        return landing;
    }

    @Test
    public void passwordLoginStoresTheTokenAndGoesOnToTheTrucks() throws Exception {
        LandingActivity landing = loggedIn();
        JSONObject driver = (JSONObject) landing.sqliteUtil.getDataFromSQLiteTable("Driver", true).get(0);
        // Stored in lower case although loggedIn types the name with a capital.
        assertEquals("alice", driver.getString("Username"));
        assertFalse(driver.getString("access_token").isEmpty());
        // The trucks came with the stored token.
        assertEquals(2, count("Trucks"));
        assertEquals(landing.getString(R.string.scanning_for_trucks), ((TextView) landing.findViewById(R.id.login_status)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        LandingActivity landing = landing();
        logIn(landing, "alice", "alice124");
        waitFor(() -> shown(landing, R.id.error_text));
        // A rejected password shows the same message as a network failure, and no driver is
        // stored.
        assertEquals("ERROR #105: Check your internet connection", ((TextView) landing.findViewById(R.id.error_text)).getText().toString());
        assertTrue(shown(landing, R.id.login));
        assertEquals(0, count("Driver"));
    }

    @Test
    public void aLoginReplyThatIsNotJsonShowsTheError() throws Exception {
        // A network that answers every request with its own page (a captive portal).
        com.sun.net.httpserver.HttpServer portal = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", exchange -> {
            byte[] page = "<html>Sign in to the network</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        try {
            // Pointed at the portal before the landing screen starts, so the app reads that URL
            // from the licence row.
            db.execSQL("UPDATE LicenseData SET ScaleApiUrl = ?", new Object[]{"http://127.0.0.1:" + portal.getAddress().getPort() + "/"});
            LandingActivity landing = landing();
            logIn(landing, "alice", "alice123");
            waitFor(() -> shown(landing, R.id.error_text));
            // Only the error and the still-visible login form are checked, not the text of the
            // reply.
            assertTrue(shown(landing, R.id.login));
        } finally {
            portal.stop(0);
        }
    }

    @Test
    public void emptyPasswordIsAskedForAndTheLoginCanBeRetried() throws Exception {
        LandingActivity landing = landing();
        logIn(landing, "alice", "");
        // Checked without waiting: an empty password is refused at once, with no loading view
        // shown.
        assertEquals("Please Enter a Password", ((TextView) landing.findViewById(R.id.error_text)).getText().toString());
        assertTrue(shown(landing, R.id.error_text));
        assertTrue(shown(landing, R.id.login));
        assertFalse(shown(landing, R.id.loading));
        // A second attempt on the same screen must still go through, with the earlier error
        // hidden.
        logIn(landing, "alice", "alice123");
        waitFor(() -> shown(landing, R.id.trucks));
        assertFalse(shown(landing, R.id.error_text));
    }

    @Test
    public void storedPasswordLogsInWhenTheServerIsDown() throws Exception {
        // A first online login stores the driver, and its _id is the value the offline login must
        // restore.
        String id = loggedIn().sqliteUtil.getDataFromSQLiteTable("Driver", true).getJSONObject(0).getString("_id");
        server.stop();
        LandingActivity landing = landing();
        // Picking the driver from the stored list supplies the name, so logIn passes null and only
        // the password is typed.
        tap(landing.findViewById(R.id.drivers_list), R.id.driverName, "alice");
        logIn(landing, null, "alice123");
        waitFor(() -> shown(landing, R.id.trucks));
        assertEquals(id, landing.driverID);
        assertFalse(shown(landing, R.id.error_text));
    }

    @Test
    public void deleteIconRemovesTheDriver() throws Exception {
        loggedIn();
        LandingActivity landing = landing();
        // A second launch after a stored login opens at the driver list instead of the login form.
        assertTrue(shown(landing, R.id.drivers));
        row(landing.findViewById(R.id.drivers_list), R.id.driverName, "alice").findViewById(R.id.delete).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Yes"
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the deletion the dialog started; with no driver left, the login form is
        // shown.
        assertEquals(0, count("Driver"));
        assertTrue(shown(landing, R.id.login));
    }

    @Test
    public void routeDataIsDownloadedAndARouteChosen() throws Exception {
        LandingActivity landing = routesDownloaded();
        assertFalse(shown(landing, R.id.error_text));
        assertEquals(2, count("Routes"));
        assertEquals(3 + 1 + 1, count("RouteStops")); // stops, services and the geo-fence stop
        assertEquals(2, count("Products"));
        assertEquals(2, count("Events"));
        assertEquals(2, count("Assets"));
        ListView routes = landing.findViewById(R.id.routes_list);
        // Two routes are stored but only one belongs to truck 1, so the list shows one row.
        assertEquals(1, routes.getAdapter().getCount()); // truck 1's route
        tap(routes, R.id.routeName, "North");
        Intent main = shadowOf(landing).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The chosen route travels to the main screen as extras keyed by string resources.
        assertEquals("North", main.getStringExtra(landing.getString(R.string.route_name)));
        assertEquals("4660", main.getStringExtra(landing.getString(R.string.serial_number)));
    }

    @Test
    public void aSecondDownloadFetchesTheServicesAgain() throws Exception {
        LandingActivity landing = routesDownloaded();
        db.delete("RouteStops", "CustomerName = ?", new String[]{"City Library"}); // the service
        landing.downloadRoutes();
        waitFor(() -> !landing.downloadingRoutes);
        // Deleting one stop and downloading again brings the count back to 5, so a repeat download
        // adds the missing service back.
        assertEquals(5, count("RouteStops"));
    }

    @Test
    public void aProductIsChosenForAGeoRoute() throws Exception {
        LandingActivity landing = routesDownloaded();
        landing.autoGeoRouteClick(null);
        tap(landing.findViewById(R.id.products_list), R.id.productName, "Cardboard");
        Intent main = shadowOf(landing).getNextStartedActivity();
        assertEquals("2", main.getStringExtra(landing.getString(R.string.product_id)));
        // The geo-route is named after the chosen product, and the product's id is passed on.
        assertEquals("Cardboard Geo-Route", main.getStringExtra(landing.getString(R.string.route_name)));
    }

    @Test
    public void logoutRestartsTheAppAtTheDriverList() throws Exception {
        LandingActivity landing = routesDownloaded();
        tap(landing.findViewById(R.id.routes_list), R.id.routeName, "North");
        // Settings: the driver list is skipped on start; the map, not the navigation engine.
        db.execSQL("UPDATE TruckState SET skipDriverLogin = 'true', brilabexDisabled = 'true'");
        // Builds the main screen from the intent the route tap started, with the settings just
        // written.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        MenuItem logout = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu_driver_logout);
        // The app ends its process after the restart; here that exit is refused and seen.
        System.setSecurityManager(new SecurityManager() {
            // Every permission other than exit is granted, so only System.exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        // Drops anything the main screen started, so the next started activity is the one the
        // logout starts.
        shadowOf(app).clearNextStartedActivities();
        try {
            main.onNavigationItemSelected(logout);
            // Reached only if the logout never called System.exit.
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so later tests run without the exit check.
            System.setSecurityManager(null);
        }
        // The restarted process opens the launcher entry that the app started, then the landing screen.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), restart.getComponent());
        // The launcher entry is an activity alias; its target activity is the splash, built here
        // as the restarted process would build it.
        String splash = app.getPackageManager().getActivityInfo(restart.getComponent(), 0).targetActivity;
        LandingActivity next = (LandingActivity) Launch.next(Robolectric.buildActivity(
                Class.forName(splash).asSubclass(Activity.class), restart).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        // Although the settings ask to skip the driver list, the restarted app shows it, with the
        // driver still listed and no loading view.
        assertTrue(shown(next, R.id.drivers));
        row(next.findViewById(R.id.drivers_list), R.id.driverName, "alice");
        assertFalse(shown(next, R.id.loading));
    }
}
