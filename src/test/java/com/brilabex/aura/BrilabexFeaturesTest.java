/*
 * Robolectric tests that run the navigation engine's platform features (HTTP, time, settings,
 * receivers, the SDK API calls, the sidebar binder, keyboard, GPS, HUD, self-test and the
 * data-folder copy) and then read back what reached the engine. setUp clears BrilabexMain and
 * binds a new core and activity before each test. The tests then assert on the public fields of
 * the engine fetched there. Work done on other threads is waited for with await from
 * BrilabexFragmentTest. Broadcasts and posts to the main looper are run by idling the looper's
 * shadow.
 */
package com.brilabex.aura;

import static com.brilabex.aura.BrilabexFragmentTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.brilabex.aura.clazz.TimeInfo;
import com.brilabex.aura.feature.gps.LowGpsFeature;
import com.brilabex.aura.feature.http.HttpRequestHelper;
import com.brilabex.aura.feature.http.LowHttpFeature;
import com.brilabex.aura.feature.hud.LowHudFeature;
import com.brilabex.aura.feature.keyboard.KbEditText;
import com.brilabex.aura.feature.keyboard.LowKeyboardFeature;
import com.brilabex.aura.feature.time.LowTimeFeature;
import com.brilabex.aura.notification.route.RouteNotificationInstruction;
import com.brilabex.aura.receivers.Receivers;
import com.brilabex.aura.settings.SettingsIni;
import com.brilabex.aura.settings.SettingsShared;
import com.brilabex.aura.sidebar.SidebarService;
import com.brilabex.aura.utils.CopyBrilabexDirAsyncTask;
import com.brilabex.aura.utils.GuiUtils;
import com.brilabex.aura.utils.Utils;
import com.brilabex.sdk.api.Api;
import com.brilabex.sdk.api.ApiMenu;
import com.brilabex.sdk.api.ApiOptions;
import com.brilabex.sdk.api.ApiPoi;
import com.brilabex.sdk.api.ApiTrip;
import com.brilabex.sdk.api.ApiTts;
import com.brilabex.sdk.api.model.Poi;
import com.brilabex.sdk.api.util.SelfTestUtil;
import com.brilabex.sidebar.api.ISidebarActionCallback;
import com.brilabex.sidebar.api.ISidebarService;
import com.brilabex.sidebar.widgets.TextWidget;
import com.brilabex.sidebar.widgets.Widget;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BrilabexFeaturesTest {
	/**
	 * The activity the engine is bound to in setUp; the files each test writes live under its
	 * files and external files folders.
	 */
	private Activity activity;
	/**
	 * The BrilabexMain instance fetched after setUp; the features' results are asserted on its
	 * public fields.
	 */
	private BrilabexMain engine;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The engine is cleared before the new core and the activity are bound, and only then
		// fetched into engine, so each test starts from its own activity.
		BrilabexMain.clean();
		new BrilabexActivityCore(activity);
		BrilabexMain.setActivity(activity);
		engine = BrilabexMain.getInstance();
	}

	/**
	 * Creates any missing parent folders and writes the text; the try-with-resources block closes
	 * the writer, so the data is on disk before the code under test reads it.
	 */
	private File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(file)) {
			w.write(text);
		}
		return file;
	}

	@Test
	public void httpResponseReachesEngine() throws Exception {
		// Port 0 lets the system pick a free loopback port, read back through getAddress to build
		// the request's host.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Two contexts: /ping answers 200 with a body and /missing answers 404 with a body, so the
		// success path and the error path of the response handling are both covered.
		server.createContext("/ping", exchange -> {
			byte[] body = "pong".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/missing", exchange -> {
			byte[] body = "no such stop".getBytes();
			exchange.sendResponseHeaders(404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			HttpRequestHelper request = new HttpRequestHelper();
			request.setHost("http://127.0.0.1:" + server.getAddress().getPort());
			request.setScript("ping");
			request.setMethod(1);
			request.setId(7);
			// The request runs off the calling thread; await polls until the engine's state
			// reports FINISHED.
			LowHttpFeature.createInstance(activity).sendRequest(request);
			await(() -> engine.httpState == LowHttpFeature.State.FINISHED);
			assertEquals(200, engine.httpResultCode);
			assertEquals(LowHttpFeature.Error.NO_ERROR, engine.httpError);
			assertEquals("pong", engine.httpData.toString());
			// An error status still hands its body to the engine; the request ends failed.
			engine.httpData.reset();
			request.setScript("missing");
			LowHttpFeature.createInstance(activity).sendRequest(request);
			// For the 404 the wait is on the error, not on the state: the failed request is marked
			// CANT_CONNECT while still carrying its code and body.
			await(() -> engine.httpError == LowHttpFeature.Error.CANT_CONNECT);
			assertEquals(404, engine.httpResultCode);
			assertEquals("no such stop", engine.httpData.toString());
		} finally {
			// stop(0) shuts the server down without a grace period, even when an assertion above
			// failed.
			server.stop(0);
		}
	}

	@Test
	public void timeFeatureConvertsBothWays() {
		LowTimeFeature time = LowTimeFeature.createInstance();
		// Month 1 comes back unchanged from getTime, and the format test below prints it as 2, so
		// months here count from 0; the seventh value checks the day of week derived from the
		// date.
		long t = time.convertTime(2024, (byte) 1, (byte) 29, (byte) 12, (byte) 30, (byte) 15);
		TimeInfo info = (TimeInfo) time.getTime(t);
		assertEquals(Arrays.asList(2024, 1, 29, 12, 30, 15, 5),
				Arrays.asList(info.nYear, info.nMonth, info.nDay, info.nHour, info.nMinute, info.nSecond, info.nDayInWeek));
	}

	@Test
	public void dateFormatShowsTheInternalDay() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is moved west of UTC, where 01:00 UTC is still the previous evening, so
		// a formatter that shifted the time would print the wrong day; finally restores the zone
		// for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			LowTimeFeature time = LowTimeFeature.createInstance();
			long t = time.convertTime(2024, (byte) 1, (byte) 29, (byte) 1, (byte) 0, (byte) 0);
			// Month 1 is printed as 2, and the day is the one passed in.
			assertEquals("2/29/2024", time.formatDateDefaultLocale(t));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void settingsIniFillsSharedPreferences() throws Exception {
		File dir = new File(activity.getFilesDir(), "nav");
		// The line starting with ';' is a comment; only the two key=value lines carry settings.
		write(new File(dir, "Res/settings.ini"), "; comment\nm_bForce3DBlit=1\nm_nBluetoothHfpDelay=500\n");
		Utils.setBrilabexDirPath(dir.getPath());
		SettingsShared.initInstance(activity);
		// destroy drops any SettingsIni already loaded, so getInstance reads the file just written
		// under the folder set above.
		SettingsIni.destroy();
		assertTrue(SettingsIni.getInstance().getForce3DBlit());
		assertEquals(500, SettingsShared.getInstance().getInt(SettingsShared.KeyName.BLUETOOTH_HFP_DELAY));
		// The value is also stored as text in the BrilabexPreferences shared preferences, under
		// the same key as in the ini file.
		assertEquals("500", activity.getSharedPreferences("BrilabexPreferences", 0).getString("m_nBluetoothHfpDelay", null));
	}

	@Test
	public void ecoDrivingAndBatteryReachEngine() {
		// With the receivers registered, the two broadcasts below reach the engine once the main
		// looper runs them.
		new Receivers(activity).register();
		activity.sendBroadcast(new Intent("com.brilabex.intent.action.ECO_DRIVING").putExtra("ecoScore", 80).putExtra("driveRange", 120));
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		// Broadcasts are delivered on the main looper, so it is idled before the engine's fields
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(80, engine.ecoDriving.getEcoScore());
		assertEquals(120, engine.ecoDriving.getDriveRange());
		// The battery info packs the level into the bits from 8 up and the status code into the
		// low byte: 50 << 8 is 12800, and OR 2 gives 12802.
		assertEquals((50 << 8) | 2, engine.batteryInfo);
	}

	@Test
	public void apiCallsReachEngine() throws Exception {
		Poi poi = new Poi();
		ApiPoi.addPoi(poi, 0);
		// A POI added through ApiPoi is listed by getPoiList for the category asked.
		assertTrue(ApiPoi.getPoiList("fuel", false, 0).contains(poi));
		ApiMenu.onMenuCommand(ApiMenu.ID.ID_MENU_MAIN, ApiMenu.IdMenuMain.ON_MAIN_SETTINGS, 2);
		// Api.lastArgs holds the arguments of the engine's last call; the trailing 2 is the last
		// value passed to onMenuCommand.
		assertEquals(Arrays.asList(1, 104, true, 2), Arrays.asList(Api.lastArgs));
		ApiTrip.tripStart("gps", 5, 1);
		// call() puts Api.lastCall, the name of the engine function, in front of those arguments.
		assertEquals(Arrays.asList("nTripStart", "gps", 5, 1), call());
		ApiTts.playSound("Turn left", 3);
		assertEquals(Arrays.asList("nPlaySoundTTS", "Turn left", 3), call());
		ApiOptions.setApplicationOptions("{\"units\":1}", 4);
		// Options set for id 4 are read back for the same id as the same JSON text.
		assertEquals("{\"units\":1}", ApiOptions.getApplicationOptions(4));
	}

	private List<Object> call() {
		// Arrays.asList gives a fixed-size list, so the arguments are copied into an ArrayList
		// before the name is inserted at index 0.
		List<Object> call = new ArrayList<>(Arrays.asList(Api.lastArgs));
		call.add(0, Api.lastCall);
		return call;
	}

	@Test
	public void sidebarBinderKeepsWidgetsAndPassesActions() throws Exception {
		// asInterface on a binder from this process returns the service's own object, which is why
		// the cast to SidebarServiceImpl further down works.
		ISidebarService sidebar = ISidebarService.Stub.asInterface(
				Robolectric.buildService(SidebarService.class).create().get().onBind(new Intent()));
		assertFalse(sidebar.isNaviRunning());
		assertFalse(sidebar.checkLicense("any"));
		TextWidget text = new TextWidget("speed");
		text.setText("50 km/h");
		Parcel parcel = Parcel.obtain();
		text.writeToParcel(parcel, 0);
		// The read position is reset to 0 so that CREATOR reads from the start of the written
		// data.
		parcel.setDataPosition(0);
		Widget copy = Widget.CREATOR.createFromParcel(parcel);
		assertEquals("50 km/h", ((TextWidget) copy).getText());
		// setWidget returns 0 for slot 0. updateWidget returns 0 for a widget whose name is
		// already set and -1 for a name that is not set.
		assertEquals(0, sidebar.setWidget(0, copy));
		assertEquals(0, sidebar.updateWidget(text));
		assertEquals(-1, sidebar.updateWidget(new TextWidget("other")));
		assertEquals("50 km/h", ((TextWidget) sidebar.getWidgets()[0]).getText());
		// The service is declared exported, so other apps can bind to it.
		assertTrue(activity.getPackageManager().getServiceInfo(new ComponentName(activity, SidebarService.class), 0).exported);
		final List<String> actions = new ArrayList<>();
		// The callback records name plus action, so the engine's call with speed and 1 shows up as
		// speed1.
		sidebar.registerSidebarActionCallback(new ISidebarActionCallback.Stub() {
			public void onSidebarAction(String name, int action, Bundle data) { actions.add(name + action); }
		});
		((com.brilabex.aura.sidebar.SidebarServiceImpl) sidebar).jniSidebarActionCallback("speed", 1);
		assertEquals(Arrays.asList("speed1"), actions);
	}

	@Test
	public void keyboardSendsKeysToEngine() {
		LowKeyboardFeature keyboard = LowKeyboardFeature.createInstance(activity, new Handler(Looper.getMainLooper()));
		keyboard.setEditText(new KbEditText(activity));
		keyboard.setKeyboardLayout(1);
		keyboard.appendChar('a');
		keyboard.appendChar('b');
		keyboard.removeLastChar();
		// Typed characters arrive as themselves, and the removal arrives as a key code in angle
		// brackets, so the b stays in the record.
		assertEquals("ab<67>", engine.keys.toString());
	}

	@Test
	public void gpsStartsServiceAndReplaysLog() throws Exception {
		LowGpsFeature gps = BrilabexMain.getFeature().getGpsFeature();
		// open starts LocationService, which the shadow application records as the next started
		// service.
		gps.open();
		assertEquals("com.brilabex.aura.feature.gps.LocationService",
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		// An external receiver takes over from the service, which starts again when it goes.
		gps.onExternalGpsConnected();
		assertEquals("com.brilabex.aura.feature.gps.LocationService",
				shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
		gps.onExternalGpsDisconnected();
		assertEquals("com.brilabex.aura.feature.gps.LocationService",
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		// A single log line: latitude, a comma, then longitude.
		File log = write(new File(activity.getFilesDir(), "gps.log"), "48.15,17.11\n");
		// The replay runs off the main thread; await waits until the engine has a location.
		gps.playLocationProviderLog(log.getPath(), 1);
		await(() -> engine.location != null);
		// A tolerance of 1e-9 allows for the doubles parsed from the text.
		assertEquals(48.15, engine.location.getLatitude(), 1e-9);
		assertEquals(17.11, engine.location.getLongitude(), 1e-9);
	}

	@Test
	public void hudShowsRouteNotificationAndBroadcastsValues() {
		LowHudFeature hud = BrilabexMain.getFeature().getHudFeature();
		final List<Boolean> shown = new ArrayList<>();
		// shown::add records each show (true) or hide (false) that the HUD reports to its
		// listener.
		hud.setRouteNotificationListener(shown::add);
		hud.enableRouteNotification(true);
		hud.showRouteNotification(true);
		// The instruction's code selects the small icon asserted below, and its street name
		// becomes the notification text.
		hud.setRouteNotification(RouteNotificationInstruction.get(4, 0, "Main Street", "200 m"));
		Notification n = GuiUtils.getCurrentRouteNotification();
		assertEquals(Arrays.asList(true), shown);
		assertEquals("Main Street", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.direction_right_45, n.getSmallIcon().getResId());
		hud.updateValue("speed", 50);
		hud.send();
		// getBroadcastIntents lists the application's broadcasts in the order they were sent; the
		// last one is the broadcast that send made.
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.brilabex.intent.ACTION_HUD_UPDATE", last.getAction());
		assertEquals(50, last.getIntExtra("speed", 0));
	}

	@Test
	public void hudDisablingHidesShownRouteNotification() {
		LowHudFeature hud = BrilabexMain.getFeature().getHudFeature();
		final List<Boolean> shown = new ArrayList<>();
		hud.setRouteNotificationListener(shown::add);
		hud.enableRouteNotification(true);
		hud.showRouteNotification(true);
		// Turning the route notification off while it is shown reports false to the listener and
		// leaves no current notification.
		hud.enableRouteNotification(false);
		assertEquals(Arrays.asList(true, false), shown);
		assertEquals(null, GuiUtils.getCurrentRouteNotification());
	}

	@Test
	public void selfTestScreenshotReachesEngine() {
		// The reply is JSON whose result holds the command name, a newline, and 1 on success.
		assertEquals("{\"result\":\"Screenshot\\n1\"}", SelfTestUtil.run("{\"command\":\"Screenshot shot.png\"}"));
		assertTrue(engine.screenshotPath.endsWith("/screenshots/shot.png"));
		// A name that climbs above the screenshots folder gets 0, the failure result.
		assertEquals("{\"result\":\"Screenshot\\n0\"}", SelfTestUtil.run("{\"command\":\"Screenshot ../shot.png\"}"));
	}

	@Test
	public void copyDirMovesDataToSandbox() throws Exception {
		File src = new File(activity.getFilesDir(), "old");
		write(new File(src, "Res/settings.ini"), "m_bForce3DBlit=1\n");
		Utils.setBrilabexDirPath(src.getPath());
		// The copy runs on the thread pool; await waits until Utils reports the new folder as the
		// data path.
		new CopyBrilabexDirAsyncTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The target is the app's external files folder plus the name of the data folder.
		File target = new File(activity.getExternalFilesDir(null), Utils.getBrilabexDirName());
		await(() -> target.getPath().equals(Utils.getBrilabexDirPath()));
		assertEquals("m_bForce3DBlit=1\n", new String(Files.readAllBytes(new File(target, "Res/settings.ini").toPath())));
		// The new path is also saved in BrilabexPreferences.
		assertEquals(target.getPath(), BrilabexPreferences.getBrilabexDirPath(activity));
	}

	@Test
	public void failedCopyRemovesOnlyItsFolder() throws Exception {
		File src = new File(activity.getFilesDir(), "old");
		write(new File(src, "Res/settings.ini"), "m_bForce3DBlit=1\n");
		Utils.setBrilabexDirPath(src.getPath());
		File sandbox = activity.getExternalFilesDir(null);
		File photo = write(new File(sandbox, "Pictures/load.jpg"), "jpeg");
		File target = new File(sandbox, Utils.getBrilabexDirName());
		// A plain file named Res sits where the copy needs to make a folder, so the copy fails.
		write(new File(target, "Res"), "a file where the copy needs a folder");
		// get() blocks until the task finishes; its result is null for this failure.
		assertEquals(null, new CopyBrilabexDirAsyncTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get());
		assertFalse(target.exists());
		// Another file in the same sandbox is left alone, so only the copy's own folder is
		// removed.
		assertTrue(photo.exists());
	}

	@Test
	public void appSchemeCommandRuns() {
		new Receivers(activity).register();
		// The URI uses the package name as its scheme, and its host part carries the command name
		// and, after the |, its value.
		Intent command = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getPackageName() + "://ecoDrivingTest|20"));
		// handleIntent returns false for this intent, and the command still runs once the main
		// looper is idled.
		assertFalse(BrilabexMain.getFeature().getCommonFeature().handleIntent(command));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, engine.ecoDriving.getDriveRange());
	}
}
