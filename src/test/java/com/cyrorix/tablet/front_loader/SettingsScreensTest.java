/*
 * Tests the loader app's settings screens under Robolectric by standing in for the meter. The
 * Bluetooth service binding is replaced by a Messenger that records every message it gets as
 * "what:obj", and meter readings arrive as local "bluetooth-data" broadcasts. Each test opens a
 * screen from the menu or the main screen, waits for the shown values, edits fields and clicks
 * APPLY or SAVE. It then looks for the expected command in toMeter or the stored value in the
 * TruckState table. setUp must run first, because it binds both services and inserts the single
 * TruckState row that the screens read.
 */
package com.cyrorix.tablet.front_loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.activities.MenuActivity;
import com.cyrorix.tablet.front_loader.activities.SecurityActivity;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.models.DBHelper;
import com.cyrorix.tablet.front_loader.models.LicenseData;
import com.cyrorix.tablet.front_loader.services.BluetoothService;
import com.cyrorix.tablet.front_loader.services.RFIDUtil;
import com.cyrorix.tablet.front_loader.services.USBService;
import android.support.design.widget.NavigationView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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

import scaleapi.ScaleApiServer;

/**
 * The settings screens behind the PIN, opened from MenuActivity's buttons; the meter is the test's
 * Messenger bound in place of BluetoothService, and meter data comes in as IOHelper broadcasts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private Application app;
    /**
     * Commands the screens sent to the meter, in arrival order, as "what:obj". Tests match exact
     * strings, so a message with a null obj is recorded as "what:null".
     */
    private final List<String> toMeter = new ArrayList<>();
    /**
     * Written into address 0 of each meterSends broadcast after the pairs, so it overrides any
     * pair that also uses address 0.
     */
    private int configBits = 0; // the meter's config bits: bolt-on, LB

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Messages reach this handler only when the main looper runs, so toMeter grows only while
        // waitFor or another call idles that looper.
        bind(BluetoothService.class, new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                toMeter.add(msg.what + ":" + msg.obj);
            }
        }).getBinder());
        // The USBService binding goes to a handler that ignores every message, so the bind
        // succeeds; miscSaveReachesTheRunningServices binds a real service instead.
        bind(USBService.class, new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        // The default TruckState row: false flags, empty texts, zero numbers, PIN 123, GPS every 30 s.
        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        ContentValues row = new ContentValues();
        try (Cursor c = db.rawQuery("PRAGMA table_info(TruckState)", null)) {
            while (c.moveToNext()) {
                String type = c.getString(2);
                row.put(c.getString(1), type.equals("BOOLEAN") ? "false" : type.equals("TEXT") ? "" : "0");
            }
        }
        // _id is dropped from the row so that SQLite assigns the key itself.
        row.remove("_id");
        row.put("SecurityPasscode", 123);
        row.put("GPSInterval", 30);
        row.put("brilabexDisabled", "true"); // the main screen shows the plain map, not the navigation SDK
        db.insertOrThrow("TruckState", null, row);
    }

    /** Stops the app's polling threads (they loop until interrupted) so that they don't outlive the test. */
    @After
    public void stopAppThreads() {
        // Every live thread other than the test's own that has a frame in the app's package gets
        // interrupted; the break stops the scan after the first such frame, so each thread is
        // interrupted once.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (t.getKey() != Thread.currentThread() && e.getClassName().startsWith("com.cyrorix.tablet.front_loader.")) {
                    t.getKey().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * The shadow application hands this binder to any bindService call whose Intent names this
     * component, so the screens get the test's Messenger in place of the real service.
     */
    private void bind(Class<?> service, IBinder binder) {
        ComponentName name = new ComponentName(app, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 500 rounds of idling plus a 20 ms sleep, about 10 s. Idling runs
        // queued broadcasts and messages, and the sleep gives the app's own threads time to run.
        // If the condition never holds, the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Only views with click listeners are kept, because views without them can show the same
        // text. If nothing is left, get(0) throws instead of the assert failing.
        views.removeIf(view -> !view.hasOnClickListeners());
        assertTrue(text, views.get(0).performClick());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible, and
        // the idle then runs whatever those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private MenuActivity menu() {
        // The serial number 4660 given here is the value that Misc stores as lastNonScaleTruck and
        // that Truck Names shows as hex 001234.
        Intent intent = new Intent(app, MenuActivity.class)
                .putExtra(app.getString(R.string.scales_connected), true)
                .putExtra(app.getString(R.string.meter_serial_number), "4660")
                .putExtra(app.getString(R.string.pin_system), false)
                .putExtra(app.getString(R.string.arm_angle_sensor), false);
        return start(MenuActivity.class, intent);
    }

    /** Clicks the menu's button and starts the settings screen that it asks for. */
    private SettingsActivity open(MenuActivity menu, String button) {
        click(menu, button);
        // The Intent that the menu asked to start is taken from the shadow and started here, so
        // the screen's getIntent() is the one that returnTo hands back.
        return start(SettingsActivity.class, shadowOf(menu).getNextStartedActivity());
    }

    /** Hands the screen's result back to the menu, as the framework does when the screen finishes. */
    private void returnTo(MenuActivity menu, SettingsActivity screen) {
        // A screen has its final result only once it is finishing, so the assert catches a click
        // that did not close the screen.
        assertTrue(screen.isFinishing());
        shadowOf(menu).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Meter data as IOHelper broadcasts it: byte per address, three-byte values big-endian. */
    private void meterSends(int... addressValue) {
        HashMap<Integer, Byte> data = new HashMap<>();
        // Example: the pair 240, 1500 (0x0005DC) puts 0x00 at 240, 0x05 at 241 and 0xDC at 242. A
        // value of -10 gives 0xFF, 0xFF, 0xF6. An array of odd length throws.
        for (int i = 0; i < addressValue.length; i += 2) {
            data.put(addressValue[i], (byte) (addressValue[i + 1] >> 16));
            data.put(addressValue[i] + 1, (byte) (addressValue[i + 1] >> 8));
            data.put(addressValue[i] + 2, (byte) addressValue[i + 1]);
        }
        data.put(0, (byte) configBits);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("bluetooth-data").putExtra("meter-data", data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A TruckState column, or null while the app rewrites the table (dropped, then written again). */
    private String truckState(String column) {
        // The column name is pasted into the SQL text as given, and only the first row is read;
        // setUp inserts exactly one.
        try (Cursor c = new DBHelper(app).getReadableDatabase().rawQuery("SELECT " + column + " FROM TruckState", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (SQLiteException e) {
            return null;
        }
    }

    @Test
    public void calibrationLoadcellsSpanAndArmForkShowMeterValuesAndSendTheEdits() throws Exception {
        MenuActivity menu = menu();

        SettingsActivity calibration = open(menu, "Calibration");
        // Load state 2 (a single byte at 89) with gross 1500 at 240.
        meterSends(190, 1000, 196, 1010, 193, 2000, 199, 2020, 169, 5, 202, 6, 89, 2 << 16, 240, 1500);
        waitFor(() -> text(calibration, R.id.span_cal_up).equals("2000") && text(calibration, R.id.smpl_dev_dn).equals("6"));
        waitFor(() -> text(calibration, R.id.loadState).equals("GROSS 1500 LB"));
        type(calibration, R.id.span_cal_up, "2100");
        click(calibration, "APPLY");
        // Message 9 carries span up as typed (2100), then the received values in this order:
        // 199→2020, 169→5, 202→6, 190→1000, 196→1010.
        waitFor(() -> toMeter.contains("9:2100,2020,5,6,1000,1010"));

        SettingsActivity loadcells = open(menu, "Loadcells");
        meterSends(172, 300, 175, 40, 178, 310, 181, 41, 135, 1234, 138, 50);
        // Address 135 holds 1234, which is shown as 123.4 with one decimal place; the zero values
        // are shown exactly as sent.
        waitFor(() -> text(loadcells, R.id.loadcells_c2_zero).equals("41") && text(loadcells, R.id.loadcells_c1_weight).equals("123.4"));
        type(loadcells, R.id.loadcells_c1_zero, "45");
        click(loadcells, "APPLY");
        // Message 10 carries 172, the edited c1 zero (45), 178 and 181.
        waitFor(() -> toMeter.contains("10:300,45,310,41"));

        SettingsActivity span = open(menu, "Set Span");
        meterSends(190, 1000, 196, 1010, 193, 2000, 199, 2020);
        waitFor(() -> text(span, R.id.set_span_span_cal_dn).equals("2020") && text(span, R.id.span_cal_units).equals("LB"));
        type(span, R.id.meterLoad, "950");
        type(span, R.id.calLoad, "1000");
        click(span, "APPLY");
        // Message 8 carries the meter load and then the calibration load.
        waitFor(() -> toMeter.contains("8:950,1000"));

        SettingsActivity armFork = open(menu, "Arm/Fork Settings");
        meterSends(86, 123, 98, 7, 159, 45, 162, 8, 101, 150, 104, 300, 107, 600);
        // Address 86 with 123 is shown as 12.3°, and 107 with 600 as 60.0, which is tenths. By the
        // same rule, the typed 31.5 goes back to the meter as 315.
        waitFor(() -> text(armFork, R.id.af_arm_angle).equals("12.3°") && text(armFork, R.id.af_weigh_dump).equals("60.0"));
        type(armFork, R.id.af_weigh_end, "31.5");
        ((Spinner) armFork.findViewById(R.id.af_fork_direction)).setSelection(1);
        click(armFork, "APPLY");
        // Message 11 carries 101, the edited 104 (315), 107, then 0, then the fork direction
        // spinner position 1.
        waitFor(() -> toMeter.contains("11:150,315,600,0,1"));
    }

    @Test
    public void calibrationShowsTheLoadStateAgainAfterTheScreenWasOff() throws Exception {
        MenuActivity menu = menu();
        click(menu, "Calibration");
        ActivityController<SettingsActivity> calibration = Robolectric.buildActivity(SettingsActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        // The screen goes through a full off and on cycle before any data arrives, so the load
        // state must come from broadcasts received after the restart.
        calibration.pause().stop().restart().start().resume();
        meterSends(89, 2 << 16, 240, 1500);
        waitFor(() -> text(calibration.get(), R.id.loadState).equals("GROSS 1500 LB"));
    }

    @Test
    public void zeroAnglesShowTheAnglesAndZeroEachAfterItsPrompt() throws Exception {
        MenuActivity menu = menu();
        SettingsActivity zeroAngles = open(menu, "Zero Angles");
        // The values 52 and -31 are shown as 5.2 and -3.1; -31 travels as three two's-complement
        // bytes.
        meterSends(86, 52, 159, -31);
        waitFor(() -> text(zeroAngles, R.id.zero_arms_deg_value).equals("5.2") && text(zeroAngles, R.id.zero_forks_deg_value).equals("-3.1"));
        click(zeroAngles, "ZERO ARM");
        // Each zero button opens a prompt first, and the positive button confirms it; the command
        // is sent only after that.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(zeroAngles, "ZERO FORK");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The exact strings "20:" and "21:" mean that each zero command's obj prints as an empty
        // string.
        waitFor(() -> toMeter.contains("20:") && toMeter.contains("21:"));
    }

    @Test
    public void displayAndMiscSendTheirSettingsAndStoreThemInTruckState() throws Exception {
        MenuActivity menu = menu();

        SettingsActivity display = open(menu, "Display");
        // This broadcast is built by hand rather than with meterSends, which would spread each
        // value over three bytes; here addresses 1 and 2 hold one byte each.
        HashMap<Integer, Byte> data = new HashMap<>();
        data.put(0, (byte) 4); // config bits 4: LB
        data.put(1, (byte) 2); // count-by position
        data.put(2, (byte) 1); // show negative weights position
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("bluetooth-data").putExtra("meter-data", data));
        Spinner units = display.findViewById(R.id.units_spinner);
        // Waiting for the adapter and for count-by position 2 makes sure the broadcast has been
        // applied before the unit spinner is changed.
        waitFor(() -> units.getAdapter() != null && ((Spinner) display.findViewById(R.id.count_by_spinner)).getSelectedItemPosition() == 2);
        units.setSelection(1); // KG
        click(display, "SAVE");
        // Message 6 carries count-by 2, negative weights 1, and then 6 once KG has been chosen.
        waitFor(() -> toMeter.contains("6:2,1,6"));
        returnTo(menu, display);
        // WeightUnit is checked only after returnTo, and it holds the unit spinner position, 1.
        waitFor(() -> "1".equals(truckState("WeightUnit")));

        SettingsActivity misc = open(menu, "Misc");
        meterSends(3, 1500);
        waitFor(() -> text(misc, R.id.container_set_pt).equals("1500"));
        type(misc, R.id.container_set_pt, "1600");
        type(misc, R.id.tare_weight, "2500");
        type(misc, R.id.reset_routes_hour, "3");
        type(misc, R.id.reset_routes_minute, "5");
        ((CheckBox) misc.findViewById(R.id.rfid_mode_checkbox)).setChecked(true);
        ((CheckBox) misc.findViewById(R.id.remember_current_truck_checkbox)).setChecked(true);
        click(misc, "SAVE");
        // The setpoint typed as 1600 is the second value of message 7.
        waitFor(() -> toMeter.contains("7:1000,1600"));
        returnTo(menu, misc);
        // The wait uses truckState, which returns null while the table is being rewritten; the
        // asserts below run once the row is back.
        waitFor(() -> "2500".equals(truckState("TareWeight")));
        assertEquals("true", truckState("rfid_mode"));
        // With remember-current-truck checked, the menu's meter serial number 4660 is stored.
        assertEquals("4660", truckState("lastNonScaleTruck"));
        // Hour 3 and minute 5 are stored as 3:05:AM, with the minute padded to two digits.
        assertEquals("3:05:AM", truckState("resetRoutesTime"));
        // showArrive keeps the false value it was given in setUp.
        assertEquals("false", truckState("showArrive"));
    }

    @Test
    public void miscSaveReachesTheRunningServices() throws Exception {
        // A real USBService replaces the silent Messenger, so the state of its helpers can be
        // inspected after the save.
        USBService usb = Robolectric.buildService(USBService.class).create().get();
        bind(USBService.class, usb.onBind(null));
        ScaleApiServer server = new ScaleApiServer("{}").start(0);
        try {
            MainActivity main = main(server);
            // Security is off in setUp's row, so the drawer's settings item leads straight to
            // MenuActivity.
            main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu_settings));
            Intent toMenu = shadowOf(main).getNextStartedActivity();
            MenuActivity menu = start(MenuActivity.class, toMenu);
            SettingsActivity misc = open(menu, "Misc");
            type(misc, R.id.tare_weight, "1950");
            type(misc, R.id.rfid_read_duration, "5");
            ((CheckBox) misc.findViewById(R.id.skip_truck_select_checkbox)).setChecked(true);
            click(misc, "SAVE");
            returnTo(menu, misc);
            waitFor(() -> "5".equals(truckState("rfidReadDuration")));
            // Home closes the menu. Its result is passed to main by hand, and after that the bound
            // service's TruckState JSON carries the saved values.
            shadowOf(menu).clickMenuItem(android.R.id.home);
            shadowOf(main).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();

            JSONObject truckState = usb.servicesRecordsHelper.truckState;
            assertEquals("1950", truckState.getString("TareWeight"));
            assertEquals(5, truckState.getInt("rfidReadDuration"));
            assertTrue(truckState.getBoolean("skipTruckSelectIfPaired"));
            // RFIDUtil's truckState field is read by reflection to show it is the same JSONObject
            // as the service's, not a separate one.
            Field rfidTruckState = RFIDUtil.class.getDeclaredField("truckState");
            rfidTruckState.setAccessible(true);
            assertSame(truckState, rfidTruckState.get(usb.rfidUtil));
        } finally {
            server.stop();
        }
    }

    @Test
    public void viewAllFrameAnglesFillsEveryRowAskingEachAngleOnce() throws Exception {
        configBits = 1; // a pin system: its calibration screen has the frame angles
        SettingsActivity calibration = open(menu(), "Calibration");
        meterSends(39, -10, 15, 90);
        // The view change button shows only on a pin-system calibration screen, which configBits 1
        // selects.
        waitFor(() -> calibration.findViewById(R.id.calibration_view_change_button).isShown());
        click(calibration, "INCLINE");
        click(calibration, "VIEW ALL");
        // The meter takes the last angle asked for (message 18); its zero correction up is 100 + angle.
        int angle = -10;
        // Each round answers as the meter would: it sends the last angle asked for with message 18
        // at address 39, and 100 plus that angle at 15. For example, after "18:5" it sends 5 and
        // 105. The loop stops once "18:-10" appears, or after 500 rounds.
        for (int i = 0; i < 500 && !toMeter.contains("18:-10"); i++) {
            for (String sent : toMeter) {
                angle = sent.startsWith("18:") ? Integer.parseInt(sent.substring(3)) : angle;
            }
            meterSends(39, angle, 15, 100 + angle);
            Thread.sleep(20);
        }
        List<String> asked = new ArrayList<>(toMeter);
        asked.removeIf(sent -> !sent.startsWith("18:"));
        // The screen steps from -5 up to 10 in fives, asking each angle once, then asks for -10
        // again; -10 is first answered by the initial broadcast.
        assertEquals(List.of("18:-5", "18:0", "18:5", "18:10", "18:-10"), asked); // the last one goes back
        for (int a = -10; a <= 10; a += 5) {
            // Resource names cannot contain '-', so the row for -10 is looked up as
            // zero_cor_up__10.
            int row = app.getResources().getIdentifier("zero_cor_up_" + String.valueOf(a).replace('-', '_'), "id", app.getPackageName());
            // Each row shows 100 plus its angle; for example, -10 shows 90.
            assertEquals(String.valueOf(100 + a), text(calibration, row));
        }
    }

    @Test
    public void viewScreensShowMeterDataTrucksAndUnsentRecords() throws Exception {
        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        // The hidden truck, Hide "true", must not appear in the Truck Names list.
        for (String[] truck : new String[][]{{"Loader 7", "4660", "false"}, {"Old loader", "99", "true"}}) {
            ContentValues row = new ContentValues();
            row.put("Name", truck[0]);
            row.put("Meter", truck[1]);
            row.put("Hide", truck[2]);
            db.insertOrThrow("Trucks", null, row);
        }
        // These are two Record rows that count as unsent load records.
        for (String time : new String[]{"2024-05-01 10:00:00", "2024-05-01 10:05:00"}) {
            ContentValues row = new ContentValues();
            row.put("DateTime", time);
            row.put("DriverID", "7");
            db.insertOrThrow("Record", null, row);
        }
        MenuActivity menu = menu();

        SettingsActivity results = open(menu, "Load Results");
        meterSends(250, 111, 299, 222, 308, 333);
        // Values from addresses 250 and 308 are shown as sent, with no scaling.
        waitFor(() -> text(results, R.id.samp_up_raw).equals("111") && text(results, R.id.net_c3).equals("333"));
        click(results, "DONE");
        returnTo(menu, results);

        SettingsActivity voltage = open(menu, "Voltage");
        meterSends(91, 1234, 94, 1310, 184, 1199, 187, 1305);
        // Voltages are in hundredths: 1234 is shown as 12.34 and 1305 as 13.05.
        waitFor(() -> text(voltage, R.id.v_in_arm).equals("12.34") && text(voltage, R.id.v_bat_fork).equals("13.05"));
        click(voltage, "DONE");

        SettingsActivity trucks = open(menu, "Truck Names");
        ListView list = trucks.findViewById(R.id.vehicle_bt_names_list);
        // Only the truck that is not hidden is listed.
        assertEquals(1, list.getAdapter().getCount());
        View truck = list.getAdapter().getView(0, null, list);
        assertEquals("Loader 7", ((TextView) truck.findViewById(R.id.list_truck_name)).getText().toString());
        // The meter serial 4660 is 0x1234, shown as six hex digits.
        assertEquals("Hex: 001234", ((TextView) truck.findViewById(R.id.list_hex_id_text)).getText().toString());

        SettingsActivity records = open(menu, "Load Records");
        // One second of posted main-looper work runs, so the record count and the time remaining
        // get filled in.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("2", text(records, R.id.unsent_load_records));
        // Only the shape of the time is checked: minutes 0 or 1, then two-digit seconds.
        assertTrue(text(records, R.id.time_remaining).matches("[01]:\\d\\d"));
    }

    @Test
    public void truckNamesOpensWhenEveryTruckIsHidden() {
        ContentValues row = new ContentValues();
        row.put("Name", "Old loader");
        row.put("Meter", "99");
        row.put("Hide", "true");
        new DBHelper(app).getWritableDatabase().insertOrThrow("Trucks", null, row);
        SettingsActivity trucks = open(menu(), "Truck Names");
        // With every truck hidden, the screen still opens and its list is empty.
        assertEquals(0, ((ListView) trucks.findViewById(R.id.vehicle_bt_names_list)).getCount());
    }

    /** The main screen for driver 7 and truck 4660, behind a stored licence that points at the server. */
    private MainActivity main(ScaleApiServer server) {
        // The stored licence carries the server's URL, so the main screen talks to the test
        // server.
        ContentValues licence = StartTest.licence("", "", server.getUrl() + "/", "0");
        new DBHelper(app).getWritableDatabase().insertOrThrow(LicenseData.TABLE_NAME, null, licence);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(app.getString(R.string.driver_id), "7").putExtra(app.getString(R.string.serial_number), "4660"));
        // Started activities are cleared, so the next one read from the shadow is the one the test
        // triggers.
        shadowOf(main).clearNextStartedActivities(); // its location permission request
        return main;
    }

    /** Opens the settings the way the drawer's Settings item does; with security on, the PIN screen comes first. */
    private SecurityActivity settingsBehindPin(MainActivity main) {
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The main screen's drawer handler is called directly with the Settings item, just as a
        // tap would.
        main.onNavigationItemSelected(drawer.findItem(R.id.menu_settings));
        return start(SecurityActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void newPinIsStoredAndOpensTheSettingsMenuAndAWrongPinDoesNot() throws Exception {
        ScaleApiServer server = new ScaleApiServer("{}").start(0);
        try {
            MainActivity main = main(server);

            // Security settings: a new PIN with a leading zero, security on.
            Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
            // The Security item opens SecurityActivity showing the stored PIN, which is 123 from
            // setUp.
            main.onNavigationItemSelected(drawer.findItem(R.id.menu_security));
            Intent toSecurity = shadowOf(main).getNextStartedActivity();
            SecurityActivity set = start(SecurityActivity.class, toSecurity);
            assertEquals("123", text(set, R.id.security_passcode));
            // The leading zero checks that the PIN keeps it; entering 012 later must still match.
            type(set, R.id.security_passcode, "012");
            ((CheckBox) set.findViewById(R.id.security_toggle)).setChecked(true);
            click(set, "SAVE");
            shadowOf(main).receiveResult(toSecurity, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
            waitFor(() -> "true".equals(truckState("SecurityOn")));

            SecurityActivity pin = settingsBehindPin(main);
            type(pin, R.id.security_passcode, "013");
            click(pin, "ENTER");
            // A wrong PIN starts nothing and shows exactly one dialog with the error text.
            assertNull(shadowOf(pin).getNextStartedActivity());
            ArrayList<View> shown = new ArrayList<>();
            ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewsWithText(shown, "Incorrect Passcode", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, shown.size());
            type(pin, R.id.security_passcode, "012");
            click(pin, "ENTER");
            Intent toMenu = shadowOf(pin).getNextStartedActivity();
            MenuActivity menu = start(MenuActivity.class, toMenu);
            // Back from the menu: the main screen reloads TruckState from the table.
            shadowOf(menu).clickMenuItem(android.R.id.home);
            // Results are passed back by hand: the menu's result goes to the PIN screen, then the
            // PIN screen's own result goes to main.
            shadowOf(pin).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
            shadowOf(main).receiveResult(pin.getIntent(), shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

            // The stored PIN, read back from the table, still opens the menu.
            SecurityActivity again = settingsBehindPin(main);
            type(again, R.id.security_passcode, "012");
            click(again, "ENTER");
            // Entering the right PIN starts MenuActivity, this time checked by the class name of
            // the started component.
            assertEquals(MenuActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
