/*
 * A settings and troubleshooting screen that picks one of several sub-screens from the launching
 * intent's extras, gives the work to a matching helper object, and keeps that helper fed with
 * meter data. It binds to both a Bluetooth and a USB service, and it listens for local
 * "bluetooth-data" broadcasts whose "meter-data" extra replaces the shared meterData map.
 * Background threads poll that map every 100 ms and call the active helper's update method, while
 * UI writes go back through runOnUiThread or a Handler. Helpers call back into public members here
 * to send messages to the services, read flags and update views. Leaving through finishActivity or
 * the home button stops the threads and helper callbacks before the activity finishes.
 */
package com.cyrorix.tablet.front_loader.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.network.DataSender;
import com.cyrorix.tablet.front_loader.services.BluetoothService;
import com.cyrorix.tablet.front_loader.services.IOHelper;
import com.cyrorix.tablet.front_loader.services.USBService;
import com.cyrorix.tablet.front_loader.settings.Calibration;
import com.cyrorix.tablet.front_loader.settings.Display;
import com.cyrorix.tablet.front_loader.settings.GeoModes;
import com.cyrorix.tablet.front_loader.settings.GpsGeoRoute;
import com.cyrorix.tablet.front_loader.settings.LoadResults;
import com.cyrorix.tablet.front_loader.settings.Loadcells;
import com.cyrorix.tablet.front_loader.settings.Misc;
import com.cyrorix.tablet.front_loader.settings.ModuleSettings;
import com.cyrorix.tablet.front_loader.settings.Records;
import com.cyrorix.tablet.front_loader.settings.SetSpan;
import com.cyrorix.tablet.front_loader.settings.Trucks;
import com.cyrorix.tablet.front_loader.settings.Voltage;
import com.cyrorix.tablet.front_loader.settings.ZeroAngles;
import com.cyrorix.tablet.front_loader.settings.ZeroForkLoad;
import com.cyrorix.tablet.front_loader.settings.ZeroTruck;
import com.cyrorix.tablet.front_loader.utils.BluetoothConnectionUtil;
import com.cyrorix.tablet.front_loader.utils.DialogUtil;
import com.cyrorix.tablet.front_loader.utils.SQLiteUtil;
import com.cyrorix.tablet.front_loader.utils.USBConnectionUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {

	/**
	 * Sub-screen codes passed to startUpdatingDataForActivity; they select which helper's update
	 * method the polling thread calls.
	 */
	private final int ZERO_FORK_LOAD = 0, ARM_FORK_SETTINGS = 1, CALIBRATION = 2, LOADCELLS = 3, VOLTAGE = 4, ZERO_ANGLES = 6,
			SET_DISPLAY = 7, MISC = 8, SPAN = 10, LOAD_RESULTS = 11, ZERO_TRUCK = 12;
	/**
	 * SETTINGS_ACTIVITY_ID is passed to every utility built in onCreate. The address constants are
	 * keys into meterData; for example, CONFIG_BITS_ADDRESS is read through IOHelper to get the
	 * config bits.
	 */
	public final static int SETTINGS_ACTIVITY_ID = 3, CONTAINER_SETPOINT_ADDRESS = 3, FORK_ANGLE_ADDRESS = 159,
			ARM_ANGLE_ADDRESS = 86, ZERO_CAL_UP_ADDRESS = 190, ZERO_CAL_DN_ADDRESS = 196, SPAN_CAL_UP_ADDRESS = 193,
			SPAN_CAL_DN_ADDRESS = 199, SAMP_DN_C1_ADDRESS = 281, SAMP_DN_C2_ADDRESS = 287, FRAME_ANGLE_ADDRESS = 33,
			SAMP_DN_RAW_ADDRESS = 275;
	public static int CONFIG_BITS_ADDRESS = 0, FRAME_SENSOR_ADDRESS = 27, ARM_SENSOR_ADDRESS = 130, PINS_UPDATE_ADDRESS = 166,
	                  SAMP_DN_C3_ADDRESS = 293, COUNT_BY_ADDRESS = 1, SHOW_NEG_WEIGHT_ADDRESS = 2;
	/**
	 * Public string keys with no use inside this class.
	 */
	public static final String LEARN_SPAN_SET_MAX_CAPACITY = "learn-span-set-max-capacity", LEARN_SPAN_SET_CALIBRATION_WEIGHT = "learn-span-set-calibration-weight";

	/**
	 * Polling thread from startUpdatingDataForActivity; it is interrupted in finishActivity,
	 * onDestroy and on the home button.
	 */
	Thread updateDataThread;
	public AlertDialog alertDialog;
	public int currentUnits = Integer.MIN_VALUE;
	public Calibration calibration;
	private Display display;
	private GeoModes geoModes;
	private GpsGeoRoute gpsGeoRoute;
	private Loadcells loadcells;
	private LoadResults loadResults;
	private Misc misc;
	private ModuleSettings moduleSettings;
	public Records records;
	private SetSpan setSpan;
	private Trucks trucks;
	private Voltage voltage;
	public ZeroAngles zeroAngles;
	private ZeroForkLoad zeroForkLoad;
	private ZeroTruck zeroTruck;

	/**
	 * Second stop condition for the polling loop, next to thread interruption;
	 * startUpdatingDataForActivity clears it each time it is called.
	 */
	boolean stopUpdatingData;
	public String layout;
	/**
	 * Set from the launch extras, and also switched on later by checkForPinSystem when the config
	 * bits are odd; nothing here turns it off again.
	 */
	private boolean pinSystem;
	private boolean armAngleSensor;
	private boolean mBound;
	/**
	 * Set from the launch extras and not changed here.
	 */
	public boolean scalesConnected;
	public boolean rushApp;
	/**
	 * True when the screen size class is NORMAL; it turns on the compact layout in onCreate and
	 * turns off Rush-style button padding.
	 */
	public boolean phone;
	public DataSender dataSender;
	private Thread workerThread;
	/**
	 * These cached values start at Integer.MIN_VALUE, so the first real reading in
	 * startUpdatingLoadState always counts as a change and gets drawn.
	 */
	private int currentLoadState = Integer.MIN_VALUE;
	private int currentArmState = Integer.MIN_VALUE;
	private int currentGrossWeight = Integer.MIN_VALUE, currentNetWeight = Integer.MIN_VALUE;
	private String currentUnitsStr = "LB";
	public String meterSerialNumber;
	public BluetoothConnectionUtil bluetoothConnectionUtil;
	public USBConnectionUtil usbConnectionUtil;
	@SuppressLint("UseSparseArrays")
	public Map<Integer, Byte> meterData = new HashMap<>();
	public Messenger bluetoothService = null, usbService = null;
	public DialogUtil dialogUtil;
	public SQLiteUtil sqliteUtil;

	/**
	 * mBound is shared by both connections, so the last connect or disconnect from either service
	 * decides whether onDestroy unbinds.
	 */
	private ServiceConnection mBluetoothConnection = new ServiceConnection() {
		// The Bluetooth utility is created in the same callback that sets the messenger, so
		// sendMessageToServices can use it whenever bluetoothService is non-null.
		public void onServiceConnected(ComponentName className, IBinder service) {
			// service is now bound, so get an instance of it.
			bluetoothService = new Messenger(service);
			bluetoothConnectionUtil = new BluetoothConnectionUtil(SettingsActivity.this,
					SettingsActivity.SETTINGS_ACTIVITY_ID);
			mBound = true;
		}

		public void onServiceDisconnected(ComponentName name) {
			bluetoothService = null;
			mBound = false;
		}
	};

	public ServiceConnection mUSBConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			usbService = null;
			mBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// service is now bound, so get an instance of it.
			usbService = new Messenger(service);
			// As with Bluetooth, the utility exists whenever usbService is non-null.
			usbConnectionUtil = new USBConnectionUtil(SettingsActivity.this, SettingsActivity.SETTINGS_ACTIVITY_ID);
			mBound = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The SQLite helper has to exist before checkForCustomTheme reads the license table. The
		// theme style is applied before super.onCreate and before any layout is inflated, so views
		// pick up the Rush style.
		sqliteUtil = new SQLiteUtil(this, SettingsActivity.SETTINGS_ACTIVITY_ID, getApplicationContext());
		checkForCustomTheme();
		super.onCreate(savedInstanceState);

		bindService(new Intent(this, BluetoothService.class), mBluetoothConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent(this, USBService.class), mUSBConnection, Context.BIND_AUTO_CREATE);
		// Throws if the theme provides no action bar.
		Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent must carry extras, and the layout extra must be present; a null
		// extras bundle or layout value fails with a NullPointerException here or at the first
		// layout.equals call.
		layout = extras.getString(getString(R.string.settings_layout));
		pinSystem = extras.getBoolean(getString(R.string.pin_system));
		armAngleSensor = extras.getBoolean(getString(R.string.arm_angle_sensor));
		scalesConnected = extras.getBoolean(getString(R.string.scales_connected));
		meterSerialNumber = extras.getString(getString(R.string.meter_serial_number));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		dataSender = new DataSender(this, SettingsActivity.SETTINGS_ACTIVITY_ID);
		dataSender.setSettingsActivity(this);

		dialogUtil = new DialogUtil(this, SettingsActivity.SETTINGS_ACTIVITY_ID);

		// UI stuff
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Helpers must exist before the layout branches below call their init and update methods.
		initHelpers();

		// Only the NORMAL size class counts as a phone; SMALL, LARGE and XLARGE screens keep the
		// tablet layout.
		if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		    == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			phone = true;
		}

		// The zero-angles layout depends on the hardware: the pin system wins over the arm angle
		// sensor, and the plain layout is used when neither flag is set.
		if (layout.equals(getString(R.string.truck_zero_angles))) {
			if (pinSystem) {
				setContentView(R.layout.zero_angles_frame);
			} else if (armAngleSensor) {
				setContentView(R.layout.zero_angles_angle_sensor);
			} else {
				setContentView(R.layout.zero_angles);
			}
			startUpdatingDataForActivity(ZERO_ANGLES);
		} else if (layout.equals(getString(R.string.zero_fork_load))) {
			setContentView(R.layout.zero_fork_load);
			startUpdatingDataForActivity(ZERO_FORK_LOAD);
		} else if (layout.equals(getString(R.string.zero_truck_net))) {
			setContentView(R.layout.zero_truck_load);
			zeroTruck.setViews();
			startUpdatingDataForActivity(ZERO_TRUCK);
		} else if (layout.equals(getString(R.string.truck_set_span))) {
			setContentView(R.layout.set_span);
			setPaddingForButtons(setSpan.buttonIds);
			startUpdatingDataForActivity(SPAN);
		} else if (layout.equals(getString(R.string.settings_arm_fork))) {
			// This branch, truck names and GPS make no setContentView call here, so their views
			// come from the helper's init call.
			moduleSettings.initArmForkSettings();
			setPaddingForButtons(moduleSettings.buttonIds);
			startUpdatingDataForActivity(ARM_FORK_SETTINGS);
		} else if (layout.equals(getString(R.string.settings_set_display))) {
			setContentView(R.layout.set_display);
			setPaddingForButtons(display.buttonIds);
			startUpdatingDataForActivity(SET_DISPLAY);
		} else if (layout.equals(getString(R.string.settings_truck_names))) {
			// Truck names, load records, GPS and geo modes start no polling thread, because those
			// screens do not need live meter data.
			trucks.initTruckNames();
			setPaddingForButtons(trucks.buttonIds);
		} else if (layout.equals(getString(R.string.settings_misc))) {
			setContentView(R.layout.misc);
			misc.initMisc(extras);
			setPaddingForButtons(misc.buttonIds);
			startUpdatingDataForActivity(MISC);
		} else if (layout.equals(getString(R.string.troubleshoot_calibration))) {
			setContentView(R.layout.calibration);
			calibration.setCalibrationListeners();
			setPaddingForButtons(calibration.buttonIds);
			// Calibration-view buttons and a learn-zero reset are set up only for pin systems
			// known at launch; if pin mode is detected later, checkForPinSystem shows the buttons.
			if (pinSystem) {
				calibration.showCalibrationViewChangeButtons();
				calibration.resetLearnZeroValues();
			}
			// Calibration is the only screen that runs both the load-state worker and the polling
			// thread.
			startUpdatingLoadState();
			startUpdatingDataForActivity(CALIBRATION);
		} else if (layout.equals(getString(R.string.troubleshoot_loadcells))) {
			setContentView(R.layout.loadcells);
			startUpdatingDataForActivity(LOADCELLS);
		} else if (layout.equals(getString(R.string.troubleshoot_load_records))) {
			setContentView(R.layout.load_records);
			setPaddingForButtons(records.buttonIds);
			records.scheduleUpdateUnsentRecords();
		} else if (layout.equals(getString(R.string.troubleshoot_gps))) {
			gpsGeoRoute.initGPS(extras);
			setPaddingForButtons(gpsGeoRoute.buttonIds);
		} else if (layout.equals(getString(R.string.troubleshoot_voltage))) {
			setContentView(R.layout.voltage);
			setPaddingForButtons(voltage.buttonIds);
			startUpdatingDataForActivity(VOLTAGE);
		} else if (layout.equals(getString(R.string.load_results))) {
			setContentView(R.layout.load_results);
			setPaddingForButtons(loadResults.buttonIds);
			startUpdatingDataForActivity(LOAD_RESULTS);
		} else if (layout.equals(getString(R.string.change_geo_mode))) {
			setContentView(R.layout.geo_modes);
			geoModes.initGeoModes(extras);
		}
		// Walks the whole tree under R.id.layout so that touching any non-text view hides the
		// keyboard.
		LinearLayout layoutView = findViewById(R.id.layout);
		setupUI(layoutView);

		// The compact phone layout is skipped for truck names, zero truck, geo modes and
		// calibration, which keep their own layouts.
		if (phone && !layout.equals(getString(R.string.settings_truck_names)) && !layout.equals(getString(R.string.zero_truck_net))
		    && !layout.equals(getString(R.string.change_geo_mode)) && !layout.equals(getString(R.string.troubleshoot_calibration))) {
			setPhoneLayoutParams(R.id.main);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Unlike finishActivity, the home button sets no result, so the caller gets the
			// default activity result rather than RESULT_OK. It also detaches this activity from
			// dataSender.
			case android.R.id.home:
				if (updateDataThread != null) {
					updateDataThread.interrupt();
				}
				if (dataSender != null && dataSender.hasSettingsActivity()) {
					dataSender.resetSettingsActivity();
				}
				removeCallbacks();
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is paired with the unregister in onPause, so meterData only changes while
		// the screen is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("bluetooth-data"));
		// Called on every resume, not only on create.
		dataSender.scheduleSendUnsentRecords();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateDataThread != null) {
			updateDataThread.interrupt();
		}
		removeCallbacks();
		// Both services are unbound together, guarded by the shared mBound flag.
		if (mBound) {
			unbindService(mBluetoothConnection);
			unbindService(mUSBConnection);
			mBound = false;
		}
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}

	private void initHelpers() {
		calibration = new Calibration(this);
		display = new Display(this);
		gpsGeoRoute = new GpsGeoRoute(this);
		loadcells = new Loadcells(this);
		loadResults = new LoadResults(this);
		misc = new Misc(this);
		moduleSettings = new ModuleSettings(this);
		records = new Records(this);
		setSpan = new SetSpan(this);
		trucks = new Trucks(this);
		voltage = new Voltage(this);
		zeroAngles = new ZeroAngles(this);
		zeroForkLoad = new ZeroForkLoad(this);
		zeroTruck = new ZeroTruck(this);
		geoModes = new GeoModes(this);
	}

	/**
	 * Polls meterData and forwards each tick to one helper chosen by whichActivity. Ticks are
	 * skipped while the map is empty, so helpers never see an empty map from here. Each pass first
	 * checks for pin mode, which can switch the layout in the middle of a session.
	 */
	public void startUpdatingDataForActivity(int whichActivity) {
		stopUpdatingData = false;
		updateDataThread = new Thread(() -> {
			// Each pass waits 100 ms, so this thread checks about ten times a second for as long
			// as the screen is open.
			while (!Thread.currentThread().isInterrupted() && !stopUpdatingData) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
				// An empty map means no broadcast has arrived yet, so no helper update or pin
				// check runs.
				if (meterData.size() > 0) {
					checkForPinSystem();
					// Codes with no case here, such as those for truck names or records, make the
					// loop sleep without doing anything.
					switch (whichActivity) {
						case ZERO_ANGLES:
							zeroAngles.updateDataForZeroAngles();
							break;
						case ZERO_FORK_LOAD:
							zeroForkLoad.updateDataForZeroForkLoad();
							break;
						case ZERO_TRUCK:
							zeroTruck.updateDataForZeroTruck();
							break;
						case SPAN:
							setSpan.updateDataForSpan();
							break;
						case SET_DISPLAY:
							display.updateDataForSetDisplay();
							break;
						case ARM_FORK_SETTINGS:
							moduleSettings.updateDataForArmForkSettings();
							break;
						case MISC:
							misc.updateDataForMisc();
							break;
						case CALIBRATION:
							calibration.updateDataForCalibration();
							break;
						case LOADCELLS:
							loadcells.updateDataForLoadcells();
							break;
						case VOLTAGE:
							voltage.updateDataForVoltage();
							break;
						case LOAD_RESULTS:
							loadResults.updateDataForLoadResults();
							break;
					}

				}
			}
		});
		updateDataThread.start();
	}

	// do not only view but also go into any layouts nested into it
	@SuppressLint("ClickableViewAccessibility")
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard
		if (!(view instanceof EditText)) {
			// Returning false lets the touch continue to the view's own handlers, so buttons and
			// spinners still work after the keyboard is hidden.
			view.setOnTouchListener((v, event) -> {
				hideSoftKeyboard(SettingsActivity.this);
				return false;
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	/**
	 * Each alert passes a different string tag as its last-but-one argument; the alert text and
	 * button label are fixed here.
	 */
	public void zeroArmAngle(View view) {
		dialogUtil.showAlert("Position Arms To Start Of Weighing Cycle", "READY",
		                     getResources().getDimension(R.dimen.alert_title_font_size), "zero-arm-angle-alert", false);
	}

	public void zeroForkAngle(View view) {
		String message = "Position Forks To Horizontal Level";
		// With an arm angle sensor, the fork-zero prompt asks for arm positioning instead of a
		// level fork.
		if (armAngleSensor) {
			message = "Position Arms To Start Of Weighing Cycle";
		}
		dialogUtil.showAlert(message, "READY", getResources().getDimension(R.dimen.alert_title_font_size),
		                     "zero-fork-angle-alert", false);
	}

	public void zeroFrameAngle(View view) {
		dialogUtil.showAlert("Position Truck To Level Angle", "READY",
		                     getResources().getDimension(R.dimen.alert_title_font_size), "zero-frame-angle-alert", false);
	}

	public void applyModuleSettings(View view) {
		moduleSettings.startApplyModuleSettingsTask();
	}

	public void finishModuleSettings(View view) {
		finishActivity();
	}

	public void applyLoadcells(View view) {
		loadcells.startApplyLoadcellsTask();
	}

	public void finishLoadcells(View view) {
		finishActivity();
	}

	public void finishCalibration(View view) {
		finishActivity();
	}

	public void applyCalibration(View view) {
		calibration.startApplyCalibrationTask();
	}

	public void applySpan(View view) {
		// Applying span first checks the span edit texts; what is sent depends on SetSpan.
		setSpan.checkSetSpanEditTexts();
	}

	public void finishSpan(View view) {
		finishActivity();
	}

	public void sendRecords(View view) {
		records.sendRecords();
	}

	public void deleteRecords(View view) {
		// Nothing is deleted here; the question alert carries the "delete-records" tag, and its
		// answer is handled through DialogUtil.
		dialogUtil.showAlertQuestion("Are you sure you want to DELETE all records?", "YES", "NO", "delete-records");
	}

	public void finishGpsGeoRoute(View view) {
		gpsGeoRoute.applyGpsGeoRoute();
		finish(); // finishActivity() would replace the result set above with an empty one
	}

	public void finishDisplay(View view) {
		display.finishDisplay();
	}

	public void finishMisc(View view) {
		misc.finishMisc();
	}

	public void sendZeroForkLoadPacket(View view) {
		zeroForkLoad.sendZeroForkLoadPacket();
	}

	public void zeroTruck(View view) {
		zeroTruck.zeroTruck();
	}

	public void saveGeoModes(View view) {
		geoModes.saveGeoModes();
	}

	public void viewAllFrameAngleSettings(View view) {
		calibration.viewAllFrameAngleSettings();
	}

	public void learnZeroAbort(View view) {
		dialogUtil.showAlertQuestion("Are You Sure You Want To Abort? You Will Lose All Saved Cycles", "YES", "NO",
		                             "learn-zero-abort");
	}

	public void learnZeroClick(View view) {
		// The button's current label is passed on, so learnZero can branch on the text the user
		// saw.
		String buttonText = ((Button)view).getText().toString();
		calibration.learnZero(buttonText);
	}

	public void containerCorrectionClick(View view) {
		((Button) findViewById(R.id.calibration_view_change_button)).setText(getResources().getString(R.string.calibration_button_go_back));
		calibration.startContainerCorrection();
	}

	public void learnZeroDone(View view) {
		calibration.learnZeroDoneClick();
	}

	/**
	 * The misc screen has three pages: the first page, the scale page and the non-scale page.
	 * These handlers show one page and pick the matching go-back button.
	 */
	public void miscScaleButtonClick(View view) {
		findViewById(R.id.misc_first_page).setVisibility(View.INVISIBLE);
		findViewById(R.id.misc_scales).setVisibility(View.VISIBLE);
		findViewById(R.id.misc_scale_settings_button).setVisibility(View.INVISIBLE);
		findViewById(R.id.misc_non_scale_settings_button).setVisibility(View.INVISIBLE);
		findViewById(R.id.misc_scale_go_back_button).setVisibility(View.VISIBLE);
	}

	public void miscNonScaleButtonClick(View view) {
		findViewById(R.id.misc_first_page).setVisibility(View.INVISIBLE);
		findViewById(R.id.misc_no_scales).setVisibility(View.VISIBLE);
		findViewById(R.id.misc_scale_settings_button).setVisibility(View.INVISIBLE);
		findViewById(R.id.misc_non_scale_settings_button).setVisibility(View.INVISIBLE);
		findViewById(R.id.misc_non_scale_go_back_button).setVisibility(View.VISIBLE);
	}

	public void miscGoBackClick(View view) {
		findViewById(R.id.misc_first_page).setVisibility(View.VISIBLE);
		findViewById(R.id.misc_no_scales).setVisibility(View.INVISIBLE);
		findViewById(R.id.misc_scales).setVisibility(View.INVISIBLE);
		findViewById(R.id.misc_scale_settings_button).setVisibility(View.VISIBLE);
		findViewById(R.id.misc_non_scale_settings_button).setVisibility(View.VISIBLE);
		findViewById(R.id.misc_scale_go_back_button).setVisibility(View.INVISIBLE);
		findViewById(R.id.misc_non_scale_go_back_button).setVisibility(View.INVISIBLE);
	}

	public void finishActivityClick(View view) {
		finishActivity();
	}

	/**
	 * The common exit path: it sets RESULT_OK with an empty intent, stops the polling thread,
	 * clears helper callbacks and the load-state worker, then finishes.
	 */
	public void finishActivity() {
		Intent resultIntent = new Intent();
		setResult(Activity.RESULT_OK, resultIntent);

		if (updateDataThread != null) {
			updateDataThread.interrupt();
		}
		removeCallbacks();
		finish();
	}

	/**
	 * Toggles between the bolton and frame-angle calibration panels. The else-if is reached only
	 * when bolton is not visible, so its first condition is always true there and the second one
	 * never changes the result.
	 */
	public void switchCalibrationScreens(View view) {
		if (findViewById(R.id.bolton_calibration).getVisibility() == View.VISIBLE) { // switch from bolton to frame angle
			findViewById(R.id.bolton_calibration).setVisibility(View.INVISIBLE);
			findViewById(R.id.frame_angle_calibration).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.calibration_view_change_button)).setText(getResources().getString(R.string.calibration_button_go_back));
			findViewById(R.id.view_all_frame_angles_button).setVisibility(View.VISIBLE);
			findViewById(R.id.learn_zero_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.learn_span_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.containers_button).setVisibility(View.INVISIBLE);
		} else if (findViewById(R.id.bolton_calibration).getVisibility() != View.VISIBLE
		           || findViewById(R.id.container_correction).getVisibility() == View.VISIBLE) {
			// Going back to bolton also clears the container-correction mode and hides its panel.
			calibration.containerCorrection = false;
			findViewById(R.id.bolton_calibration).setVisibility(View.VISIBLE); // switch from frame angle to bolton
			findViewById(R.id.frame_angle_calibration).setVisibility(View.INVISIBLE);
			findViewById(R.id.container_correction).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.calibration_view_change_button)).setText(getResources().getString(R.string.calibration_button_incline_change));
			findViewById(R.id.view_all_frame_angles_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.learn_zero_button).setVisibility(View.VISIBLE);
			findViewById(R.id.learn_span_button).setVisibility(View.VISIBLE);
			findViewById(R.id.containers_button).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// With the frame-angle panel showing, every touch reaches the calibration helper before
		// normal dispatch, including touches that a child view then consumes.
		if (layout.equals(getString(R.string.troubleshoot_calibration)) && findViewById(R.id.frame_angle_calibration).getVisibility() == View.VISIBLE ) {
			calibration.touchedFrameAngleSpinner(event);
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * These three setters post to the UI thread, so the polling threads and helpers can call them
	 * directly.
	 */
	public void updateEditText(int id, String newValue) {
		runOnUiThread(() -> {
			EditText et = findViewById(id);
			et.setText(newValue);
		});
	}

	public void updateTextView(int id, String newValue) {
		runOnUiThread(() -> {
			TextView tv = findViewById(id);
			tv.setText(newValue);
		});
	}

	public void updateSpinner(int id, int newSelection) {
		runOnUiThread(() -> {
			Spinner spin = findViewById(id);
			spin.setSelection(newSelection);
		});
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus, because there is no window token to hide from.
		if (activity.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();

			// Only a "meter-data" extra replaces the map; other keys are ignored, and an intent
			// without extras throws here.
			for (String key : bundle.keySet()) {
				if (key.equals("meter-data")) {
					meterData = (HashMap<Integer, Byte>) intent.getSerializableExtra("meter-data");
				}
			}
		}
	};

	/**
	 * Sends a message to the USB Service or the Bluetooth Service; whichever is valid
	 * @param type A USB utility to be used MSG_x public static variable
	 * @param message The message to be sent to the connected service
	 */
	public void sendMessageToServices(int type, String message) {
		// Both services get the message when both are bound, and neither does when neither is
		// bound.
		if (usbService != null) {
			usbConnectionUtil.sendMessageToUSBService(type, message);
		}
		if (bluetoothService != null) {
			bluetoothConnectionUtil.sendMessageToBTService(type, message);
		}
	}

	/**
	 * Returns 1 (KG) when configBits is in 0..15 and has the 2-bit set; for example, 7 gives 1 and
	 * 5 gives 0. Values outside 0..15 always give 0.
	 */
	public static int getUnitsIndex(int configBits) {
		int unitsIndex = 0; //LB
		if ((configBits == 2 || configBits == 3 || configBits == 6 || configBits == 7 || configBits == 10
		    || configBits == 11 || configBits == 14 || configBits == 15)) {
			unitsIndex = 1; // KG
		}
		return unitsIndex;
	}

	/**
	 * Sets or clears the 2-bit to match units, checked against the same list as getUnitsIndex. For
	 * example, units 1 with configBits 5 gives 7, and units 0 with 7 gives 5. When the bit already
	 * matches, the value comes back unchanged.
	 */
	public static int getNewConfigBits(int units, int configBits) {
		if ((configBits == 2 || configBits == 3 || configBits == 6 || configBits == 7 || configBits == 10
		     || configBits == 11 || configBits == 14 || configBits == 15)) {
			if (units == 0) {
				configBits -= 2;
			}
		} else {
			if (units == 1) {
				configBits += 2;
			}
		}
		return configBits;
	}

	/**
	 * Called from the polling thread. An odd config value (lowest bit set) marks a pin system; for
	 * example, configBits 3 turns pin mode on. The layout change is posted to the UI thread, and
	 * only the calibration and arm/fork screens react.
	 */
	private void checkForPinSystem() {
		if (!pinSystem) {
			if (meterData.size() > 0) {
				int configBits = IOHelper.oneByteToInt(CONFIG_BITS_ADDRESS, meterData);
				if (configBits % 2 != 0) {
					pinSystem = true;
					runOnUiThread(() -> {
						if (layout.equals(getString(R.string.troubleshoot_calibration))) {
							calibration.showCalibrationViewChangeButtons();
						} else if (layout.equals(getString(R.string.settings_arm_fork))) {
							// On the arm/fork screen, the whole layout is replaced with the
							// pin-system version and its spinners are set up again.
							setContentView(R.layout.module_settings_pin_system);
							moduleSettings.initArmForkSpinners();
						}
					});
				}
			}
		}
	}

	public boolean isPinSystem() {
		return pinSystem;
	}

	public boolean isArmAngleSensor() {
		return armAngleSensor;
	}

	public Map<Integer, Byte> getMeterData() {
		return meterData;
	}

	/**
	 * Stops only the calibration and records callbacks and the load-state worker; the polling
	 * thread is interrupted separately by each caller.
	 */
	private void removeCallbacks() {
		calibration.removeCallbacks();
		records.removeCallbacks();
		if (workerThread != null) {
			workerThread.interrupt();
		}
	}

	/**
	 * Rush styling is on only when the first row of the "Rush" column in "LicenseData" equals
	 * "true". Any exception, including an empty result from get(0), is caught and leaves rushApp
	 * false.
	 */
	public void checkForCustomTheme() {
		Resources.Theme theme = super.getTheme();
		try {
			rushApp = sqliteUtil.readSingleColumnFromSQLite("LicenseData", "Rush").get(0).equals("true");
			if (rushApp) {
				theme.applyStyle(R.style.RushAppThemeActionBar, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compact layout for phones: the title is hidden and its weight is moved to the main view. For
	 * example, title weight 1 and main weight 5 give main weight 6. Main gets 10 dp of top
	 * padding, and the button row gets 10 dp at the top and bottom.
	 */
	private void setPhoneLayoutParams(int mainId) {
		findViewById(R.id.title).setVisibility(View.GONE);
		LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams)findViewById(R.id.title).getLayoutParams();
		LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams)findViewById(mainId).getLayoutParams();
		float titleWeight = titleParams.weight;
		findViewById(mainId).setPadding(MainActivity.intToDP(0, this),
		                                        MainActivity.intToDP(10, this),
		                                        MainActivity.intToDP(0, this),
		                                        MainActivity.intToDP(0, this));
		findViewById(R.id.buttons).setPadding(MainActivity.intToDP(0, this),
		                MainActivity.intToDP(10, this),
		                MainActivity.intToDP(0, this),
		                MainActivity.intToDP(10, this));
		mainParams.weight += titleWeight;
		findViewById(mainId).setLayoutParams(mainParams);
		// Shorter button labels for the misc screen on phones.
		if (layout.equals(getString(R.string.settings_misc))) {
			((Button)findViewById(R.id.misc_scale_settings_button)).setText("SCALE");
			((Button)findViewById(R.id.misc_non_scale_settings_button)).setText("NON-SCALE");
		}
	}

	public void setPaddingForButtons(int[] ids) {
		// Padding changes only for Rush on non-phone screens; every id must resolve to a Button in
		// the current layout.
		if (rushApp && !phone) {
			for (int id : ids) {
				Button button = findViewById(id);
				button.setPadding(0, MainActivity.intToDP(10, getApplicationContext()), 0, MainActivity.intToDP(10, getApplicationContext()));
			}
		}
	}

	public void startUpdatingLoadState() {
		// The Handler is created on the thread that calls this method (the UI thread from
		// onCreate), so the posted label updates run there.
		Handler handler = new Handler();
		workerThread = new Thread(() -> {
			while(!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
				int loadStateByte = Integer.MIN_VALUE;
				int armStateByte = Integer.MIN_VALUE;
				int grossWeight = Integer.MIN_VALUE;
				int netWeight = Integer.MIN_VALUE;
				// Units default to index 0 when meterData is null.
				int units = 0;
				String[] unitsArr = getResources().getStringArray(R.array.units);
				if (meterData != null) {
					units = getUnitsIndex(IOHelper.oneByteToInt(CONFIG_BITS_ADDRESS, meterData));
					loadStateByte = IOHelper.getMeterDataByteIntValue(IOHelper.LOAD_STATE_ADDRESS, meterData);
					armStateByte = IOHelper.getMeterDataByteIntValue(IOHelper.ARM_STATE_ADDRESS, meterData);
					// Net and gross weights are read as three-byte values and adjusted for the
					// chosen unit string before they are compared and drawn.
					netWeight = MainActivity.getAdjustedWeight(IOHelper.threeBytesToInt(IOHelper.NET_WEIGHT_ADDRESS, meterData), unitsArr[units], meterData, this);
					grossWeight = MainActivity.getAdjustedWeight(IOHelper.threeBytesToInt(IOHelper.GROSS_WEIGHT_ADDRESS, meterData), unitsArr[units], meterData, this);
				}
				// A load state still at MIN_VALUE means meterData was null on this pass, so
				// nothing is drawn.
				if (loadStateByte != Integer.MIN_VALUE) {
					// The label is redrawn only when arm state, load state, gross weight or net
					// weight has changed since the last post.
					if (currentArmState != armStateByte ||
					    currentLoadState != loadStateByte ||
					    currentGrossWeight != grossWeight ||
					    currentNetWeight != netWeight) {

						try {
							currentArmState = armStateByte;
							currentLoadState = loadStateByte;
							currentGrossWeight = grossWeight;
							currentNetWeight = netWeight;
							currentUnitsStr = unitsArr[units];
							handler.post(() -> {
								try {
									TextView loadState = findViewById(R.id.loadState);
									// Load states map to text: 5 weighing tare, -1 cycle arms, 0
									// ready, 1 weighing load, 2 and 3 gross weight, 6 net weight,
									// 7 cycle error. Because && binds tighter than ||, state 8
									// always shows LOWER ARMS, while state 4 does so only with arm
									// state 2. Any other state leaves the previous text.
									if (currentLoadState == 5) {
										String newLoadState = "WEIGHING TARE!";
										loadState.setText(newLoadState);
									} else if (currentLoadState == -1) {
										String newLoadState = "CYCLE ARMS!";
										loadState.setText(newLoadState);
									} else if (currentLoadState == 0) {
										String newLoadState = "READY TO WEIGH!";
										loadState.setText(newLoadState);
									} else if (currentLoadState == 1) {
										String newLoadState = "WEIGHING LOAD!";
										loadState.setText(newLoadState);
									} else if (currentLoadState == 2) {
										String newLoadState = "GROSS " + currentGrossWeight + " " + currentUnitsStr;
										loadState.setText(newLoadState);
									} else if (currentLoadState == 3) {
										String newLoadState = "GROSS " + currentGrossWeight + " " + currentUnitsStr;
										loadState.setText(newLoadState);
									} else if (currentLoadState == 4 && currentArmState == 2 || currentLoadState == 8) {
										String newLoadState = "LOWER ARMS!";
										loadState.setText(newLoadState);
									} else if (currentLoadState == 6) {
										String newLoadState = "NET " + currentNetWeight + " " + currentUnitsStr;
										loadState.setText(newLoadState);
									} else if (currentLoadState == 7) {
										String newLoadState = "CYCLE ERROR";
										loadState.setText(newLoadState);
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		});
		workerThread.start();
	}
}
