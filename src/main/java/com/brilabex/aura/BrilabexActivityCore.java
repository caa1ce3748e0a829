/*
 * Runs a host Activity's side of the navigation engine: it loads the native library, starts and
 * binds BrilabexNaviService, checks for the data directory and starts navigation, then tears all
 * of it down again. The host must call the constructor, then onCreate (which builds the broadcast
 * filter), then startNavi, and after that forward its lifecycle, key, dialog and result callbacks.
 * Once the service connects, a background task checks for the data directory, and the UI thread
 * then either initializes and runs the engine or first asks where to install. If the TextureView
 * has no SurfaceTexture yet, that step waits in sFix1Core until onStart or embeddedStartFix2
 * resumes it. Broadcasts from the service are turned into managed dialogs through onCreateDialog
 * and onPrepareDialog, and mStopped gates nearly every entry point.
 */
package com.brilabex.aura;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.Window;
import android.view.WindowManager;

import com.brilabex.aura.analytics.AnalyticsLogger;
import com.brilabex.aura.analytics.AnalyticsLogging;
import com.brilabex.aura.downloader.Downloader;
import com.brilabex.aura.downloader.DownloaderActivity;
import com.brilabex.aura.feature.keyboard.KbEditText;
import com.brilabex.aura.helpers.FirebaseAnalyticsHelper;
import com.brilabex.aura.receivers.Receivers;
import com.brilabex.aura.settings.SettingsIni;
import com.brilabex.aura.utils.CopyBrilabexDirAsyncTask;
import com.brilabex.aura.utils.FileUtils;
import com.brilabex.aura.utils.FormatUtils;
import com.brilabex.aura.utils.GuiUtils;
import com.brilabex.aura.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BrilabexActivityCore
{
	private static final String 		LOG_TAG						= BrilabexActivityCore.class.getCanonicalName();

	/**
	 * Sent in onCreate and onDestroy with FLAG_INCLUDE_STOPPED_PACKAGES, so receivers in packages
	 * that are in the stopped state also get them.
	 */
	private static final String 		ACTION_ACTIVITY_CREATED		= "com.brilabex.aura.intent.action.ACTIVITY_CREATED";
	private static final String 		ACTION_ACTIVITY_DESTROYED 	= "com.brilabex.aura.intent.action.ACTIVITY_DESTROYED";
	private static final String			KEY_CPU_LOGGED				= "KEY_CPU_LOGGED";

	static final String 				EXTRA_SDK_START 			= "intent.extra.sdk_start";

	/**
	 * Ids passed to Activity.showDialog and dispatched in onCreateDialog and onPrepareDialog; each
	 * must stay distinct.
	 */
	private static final int 			DIALOG_GPS 					= 1;
	private static final int 			DIALOG_SDCARD 				= 2;
	private static final int 			DIALOG_DIR 					= 3;
	private static final int			DIALOG_NOT_WRITABLE 		= 4;
	private static final int			DIALOG_AURA_NOT_LOADED		= 5; 
	private static final int            DIALOG_PERMISSIONS_DENIED   = 6;
	
	/**
	 * Static, so the static embeddedStartFix2 can reach it; set in onServiceConnected and cleared
	 * on disconnect, in doUnbindService and at the start of onCreate.
	 */
	private static BrilabexNaviService 	mService 					= null;

	private Intent 						mBindIntent 				= null;
	private IntentFilter 				mFilter 					= null;
	private BroadcastReceiver 			mReceiver 					= null;
	private TextureView 				mSurface 					= null;
	private Handler 					mHandler 					= new Handler();
	private Activity 					mActivity 					= null;
	/**
	 * True until startNavi runs and true again at the end of onDestroy; most callbacks return
	 * early while it is set.
	 */
	private boolean 					mStopped 					= true;
	/**
	 * Gates binding in onStart; checkPermissionsAtStartup sets it true and a RESULT_PERMISSIONS
	 * result sets it from the result code.
	 */
	private boolean                     bPermissionsGranted;		// permissions at start up granted

	/**
	 * Written in doInBackground on a pool thread and read in onPostExecute on the UI thread, which
	 * AsyncTask runs after the background step has finished.
	 */
	private boolean 					brilabexDirExist 				= false;
	/**
	 * Set when the connection task finishes before the surface texture exists; embeddedStartFix1
	 * consumes it once.
	 */
	private boolean 					mEmbdedStartFix1			= false;
	/**
	 * Consumed by embeddedStartFix2, which starts the navi thread only once the static service
	 * reference is also set.
	 */
	private static boolean 				mEmbdedStartFix2			= false;
	/**
	 * The core whose post-connection step is waiting; embeddedStartFix2 clears it before resuming,
	 * so each wait is resumed at most once.
	 */
	private static BrilabexActivityCore	sFix1Core;
	/**
	 * Set as soon as bindService is called, before the connection arrives; onDestroy checks it on
	 * its own to unbind when the service never connected.
	 */
	private boolean 					mIsServiceBound 			= false;
	private boolean						mResumed					= false;
	/**
	 * Set by intentFinish; onDestroy passes its negation to Quit.
	 */
	private boolean 					mFinishedFromAura			= false;
	private Receivers					mReceivers					= null;

	/**
	 * The field initializer's new Handler() binds to the current thread's Looper, so construct
	 * this on the UI thread; every later post and postDelayed runs there.
	 */
	public BrilabexActivityCore(Activity currentActivity)
	{
		mActivity = currentActivity;

		BrilabexMain.initInstance(mActivity, mHandler);		
	}

	/**
	 * Only raises the flag; it takes effect at the next embeddedStartFix2 call made while the
	 * service is connected.
	 */
	static void setEmbdedStartFix2()
	{
		mEmbdedStartFix2 = true;
	}

	/**
	 * Both receiver references are nulled after unregistering, so a later finishActivity or
	 * onDestroy skips them instead of unregistering twice.
	 */
	private void finishActivity()
	{
		if (mReceiver != null)
		{
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (mReceivers != null)
		{
			mReceivers.unregister();
			mReceivers = null;
		}
		// The standalone screen closes; an embedded host closes on event 1100.
		if (mActivity instanceof BrilabexNaviActivity)
			mActivity.finish();
	}

	/**
	 * Runs on the UI thread, either from the connection task or later from embeddedStartFix1: an
	 * existing data directory goes straight to initialize and postInit, otherwise the install
	 * location is chosen first.
	 */
	private void asynctask_onpostexecute()
	{
		if (brilabexDirExist)
		{
			mService.initialize();
			serviceConnection_postInit();
		}
		else
			serviceConnection_createStorageChooser();
	}

	/**
	 * Example: a size of 0 or less gives an empty suffix, while a positive size gives " (" plus
	 * the formatted size plus ")".
	 */
	private static String serviceConnection_getSizeInfo(long size)
	{
		return (size > 0) ? " (" + FormatUtils.formatFileSize(size) + ")" : "";
	}

	private void serviceConnection_postInit()
	{
		// Returns when the engine instance is gone, as happens after BrilabexMain.clean in
		// onDestroy.
		if(!BrilabexMain.exists()) return;

		if(SettingsIni.getInstance().getForce3DBlit())
			BrilabexMain.getInstance().Force3DBlit();

		// The launch intent goes to the engine here; later intents arrive through onNewIntent.
		if (BrilabexMain.getFeature().getCommonFeature().handleIntent(mActivity.getIntent()))
			mService.setWebLink();

		Intent intent = mActivity.getIntent();

		Map<String, String> map = new HashMap<>();
		map.put("origin", "integrated");
		BrilabexMain.getFeature().getSystemFeature().logEvent("app_started", map, AnalyticsLogger.EventType.Event);
		checkCpuAbi();

		// The downloader's result comes back in onActivityResult as RESULT_DOWNLOADER, where
		// RESULT_OK runs the engine and any other code unbinds and finishes.
		if(Downloader.isDownloaderNeeded() && Downloader.shouldUpdateResources(mActivity))
		{
			Intent downloaderActivityIntent = new Intent(mActivity.getBaseContext(), DownloaderActivity.class);
			mActivity.startActivityForResult(downloaderActivityIntent, BrilabexConsts.RESULT_DOWNLOADER);
		}
		else
		{
			mService.runNavi();
		}
	}

	private void serviceConnection_createStorageChooser()
	{
		// A dialog cannot be shown on a finishing Activity, so nothing at all happens in that
		// case.
		if (mActivity.isFinishing())
			return;

		String secondary = Utils.getSecondaryStorage();
		String sdcard = FileUtils.getSDCardPath();
		File extDir = Utils.getExternalSandboxDir(mActivity);
		
		// Falls back to the app's external sandbox dir when there is no secondary storage, the
		// card is not writable or either path lies inside the other; for example sdcard
		// "/storage/emulated/0" with secondary "/storage/emulated/0/x" takes the fallback.
		if (secondary == null || !Utils.isSdCardWritable() || secondary.startsWith(sdcard) || sdcard.startsWith(secondary))
			secondary = (extDir == null) ? null : extDir.getAbsolutePath();
		
		if (secondary != null)
		{
			long secSpace = FileUtils.getFreeDriveSpace(secondary);
			long sdCardSpace = FileUtils.getFreeDriveSpace(sdcard);
			// The chooser appears only with enough free space on the secondary, paths that do not
			// nest, and free sizes that differ by more than 1,000,000 bytes; 4,000,000,000 against
			// 3,999,500,000 differs by 500,000, so the internal path is used without asking.
			if ((secSpace > FileUtils.EXT_SIZE_FREE_REQUIRED) && !secondary.startsWith(sdcard) && !sdcard.startsWith(secondary) && Math.abs(secSpace - sdCardSpace) > 1000000)
			{
				final CharSequence[] items = new CharSequence[2];
				items[0] = "Internal memory" + serviceConnection_getSizeInfo(sdCardSpace);
				items[1] = "SD card" + serviceConnection_getSizeInfo(secSpace);
				final String extDirPath = secondary;

				// The dialog is not cancelable and preselects item 0, so OK always yields a
				// position and internal memory is the default.
				new AlertDialog.Builder(mActivity).setTitle("Please select storage to install.").setSingleChoiceItems(items, 0, null).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						// The choice listener is null, so the selection is read from the list view
						// when OK is pressed.
						int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
						if (selectedPosition == 0)
						{
							mService.setNaviPath(Utils.getBrilabexDirPath());
						}
						else
						{
							String naviPath = extDirPath + "//" + Utils.getBrilabexDirName();
							// Stored globally before the service gets it, so later
							// getBrilabexDirPath calls return the card path.
							Utils.setBrilabexDirPath(naviPath);
							mService.setNaviPath(naviPath);
						}
						serviceConnection_postInit();
					}
				}).show();
			}
			else
			{
				mService.setNaviPath(Utils.getBrilabexDirPath());
				serviceConnection_postInit();
			}
		}
		else
			serviceConnection_postInit();
	}

	/**
	 * Clears the flag before resuming, so a second call from onStart or embeddedStartFix2 does
	 * nothing.
	 */
	private void embeddedStartFix1()
	{
		if (mEmbdedStartFix1)
		{
			mEmbdedStartFix1 = false;
			asynctask_onpostexecute();
		}
	}

	public static void embeddedStartFix2()
	{
		// A start that waited for the texture (Fix1) goes on now that the texture is there.
		if (sFix1Core != null)
		{
			BrilabexActivityCore core = sFix1Core;
			sFix1Core = null;
			core.embeddedStartFix1();
		}
		// When the service is not connected yet the flag stays set, and a later call can still
		// start the thread.
		if (mEmbdedStartFix2 && mService != null)
		{
			mEmbdedStartFix2 = false;
			mService.startNaviThread();
		}
	}

	/**
	 * Requires onCreate first, because registerReceiver uses mFilter built there. It calls onStart
	 * and onResume itself because the host's own callbacks returned early while mStopped was true.
	 */
	public void startNavi()
	{
		if (!mStopped)
			return;
		mStopped = false;

		// The load result is stored before anything else, and onDestroy reads it through
		// isAuraLoaded.
		BrilabexMain.setIsAuraLoaded(BrilabexMain.loadNativeLib(mActivity, "Aura"));

		mReceiver = new ServiceReceiver();
		mActivity.registerReceiver(mReceiver, mFilter);
		mReceivers = new Receivers(mActivity);
		mReceivers.register();

		// Sets bPermissionsGranted and starts the service before onStart, so that onStart performs
		// the bind.
		checkPermissionsAtStartup(false);
		onStart();
		onResume();
	}

	/**
	 * Initialize window at startup.
	 */
	@SuppressWarnings("deprecation")
	void initWnd()
	{
		// requestWindowFeature must be called before the host sets its content view, so initWnd
		// has to run first.
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (BrilabexPreferences.getFullscreen(mActivity))
			mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * The created broadcast goes out on every call, but the rest runs only once, since mFilter is
	 * non-null afterwards.
	 */
	public void onCreate(TextureView surface)
	{
		sendThirdPartyBroadcast(ACTION_ACTIVITY_CREATED);

		if (mFilter != null)
			return;

		mSurface = surface;
		
		// Clears a service reference a previous core may have left in the static field, so onStart
		// binds again.
		mService = null;
		
		// Intent filter for the broadcasts we listen for
		mFilter = new IntentFilter();
		mFilter.addAction("com.brilabex.intent.action.finish");
		mFilter.addAction("com.brilabex.intent.action.closedGps");
		mFilter.addAction("com.brilabex.intent.action.noDir");
		mFilter.addAction("com.brilabex.intent.action.noSdcard");
		mFilter.addAction("com.brilabex.intent.action.onDestroy");
		mFilter.addAction("com.brilabex.intent.action.minimize_local");
		mFilter.addAction("com.brilabex.intent.action.notWritable");
		mFilter.addAction("com.brilabex.intent.action.auraNotLoaded");

		BrilabexMain.getFeature().getSystemFeature().setLibrary(true);
		BrilabexMain.getFeature().getHudFeature().enableRouteNotification(false);
		BrilabexMain.getFeature().getKeyboardFeature().setSurface(mSurface);
		BrilabexMain.setSurface(mSurface);

		BrilabexMain.getFeature().getSystemFeature().setAnalyticsLogger(new AnalyticsLogging(mActivity.getApplicationContext()));
		// Matched by the SessionEnd event logged in onDestroy.
		BrilabexMain.getFeature().getSystemFeature().logEvent(null, null, AnalyticsLogger.EventType.SessionStart);
		BrilabexMain.setActivity(mActivity);

		FirebaseAnalyticsHelper.init(mActivity);

		// Uses findViewById, so the host's content view must already be set when onCreate is
		// called.
		setupEditTexts();
	}

	public void onStart()
	{
		if (mStopped)
			return;

		// A connection that finished while the texture was missing gets its start resumed here.
		embeddedStartFix1();

		GuiUtils.setupNotificationChannels(mActivity);
		// bindService is asynchronous; mService is only set later in onServiceConnected, so
		// repeated onStart calls before then may bind again.
		if (mService == null && bPermissionsGranted)
			doBindService();

		if (BrilabexMain.exists() && BrilabexMain.getSurface() != null)
		{
			if(BrilabexMain.getFeature().getGlFeature().isSurfaceCreated())
				BrilabexMain.getFeature().getGlFeature().setupSurface();
						
			// Hides the keyboard after 40 ms; the runnable checks exists again because
			// BrilabexMain may be cleaned within that delay.
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(BrilabexMain.exists())
						BrilabexMain.getFeature().getKeyboardFeature().showKeyboard(false);
				}
			}, 40);
		}
	}

	/**
	 * Marks the engine as backgrounded only when the service is connected and a surface is set.
	 */
	public void onStop()
	{
		if (mStopped)
			return;

		if (BrilabexMain.getSurface() == null)
			return;

		if (mService != null && BrilabexMain.getSurface() != null)
		{
			BrilabexMain.getFeature().getSystemFeature().setIsInBackground(true);
			BrilabexMain.getFeature().getKeyboardFeature().showKeyboard(false);
		}
	}

	/**
	 * mResumed is read only by onKeyDown.
	 */
	public void onPause()
	{
		mResumed = false;
	}

	public void onResume()
	{
		mResumed = true;
	}

	/**
	 * Quits the engine, waits for its thread, closes features, unloads the library, cleans
	 * BrilabexMain and the service, unregisters, unbinds and marks itself stopped. The destroyed
	 * broadcast is sent even when startNavi never ran.
	 */
	public void onDestroy()
	{
		if (!mStopped)
		{
			if (BrilabexMain.isAuraLoaded() && bPermissionsGranted) // init BrilabexMain since it might not be initialised yet
			{
				BrilabexMain.initInstance(mActivity, mHandler);
				BrilabexMain.getFeature().getGpsFeature().stopLocationProviderLog();
				// Quit gets true unless the finish came through intentFinish.
				BrilabexMain.getInstance().Quit(!mFinishedFromAura);
			}

			if (BrilabexNaviService.isNaviRunning() && BrilabexMain.isAuraLoaded() && mService != null && mService.getNaviThread() != null)
			{
				try // wait for navi application thread to exit
				{
					// Waits at most 4000 ms; if the thread is still running, teardown goes on
					// anyway, and any exception, such as an interrupt, is only printed.
					mService.getNaviThread().join(4000);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			BrilabexMain.getFeature().getGpsFeature().close();
			BrilabexMain.getFeature().getStoreFeature().stopService();
			BrilabexMain.getFeature().getSystemFeature().logEvent(null, null, AnalyticsLogger.EventType.SessionEnd);
			BrilabexMain.setIsAuraLoaded(false);
			BrilabexMain.unloadNativeLib("Aura");
			BrilabexMain.clean();
			BrilabexNaviService.finishApp();
			if (mReceiver != null)
			{
				mActivity.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			if (mReceivers != null)
			{
				mReceivers.unregister();
				mReceivers = null;
			}
			// doUnbindService acts only when mService is set; the following check still unbinds a
			// binding whose service never connected or already disconnected.
			doUnbindService();
			if (mIsServiceBound)
			{
				mActivity.unbindService(mConnection);
				mIsServiceBound = false;
			}
			mStopped = true;
		}
		sendThirdPartyBroadcast(ACTION_ACTIVITY_DESTROYED);
	}

	public void onNewIntent(Intent intent)
	{
		// Intents are ignored until the core is started and the service is connected.
		if (mStopped || intent == null || mService == null)
			return;
		
		BrilabexMain.getFeature().getCommonFeature().handleIntent(intent);
	}

	/* This callback is called only once, the first time the dialog is needed. After that, the dialog
	 * instance is retained by the Activity, even when it is dismissed and displayed again. Because of this,
	 * the preparation of the dialog is carried out in onPrepareDialog() instead. */
	public Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_NOT_WRITABLE:
				{
					// Cancel unbinds and finishes; OK copies the data directory through
					// copyBrilabexDir.
					String lMessage = Utils.getBrilabexString(mActivity, R.string.com_brilabex_message_not_writable);
					dialog = new AlertDialog.Builder(mActivity).setMessage(lMessage).setNegativeButton(R.string.com_brilabex_button_cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							doUnbindService();
							finishActivity();
						}
					}).setPositiveButton(R.string.com_brilabex_button_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							copyBrilabexDir();
						}
					}).create();
				}
				break;
			case DIALOG_GPS:
				// Settings opens the location settings under RESULT_SETTINGS, whose result
				// onActivityResult ignores; Cancel or back starts the navi thread without waiting
				// for GPS.
				dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.com_brilabex_title_gps_warning).setMessage(R.string.com_brilabex_message_gps_warning).setPositiveButton(R.string.com_brilabex_button_settings, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						mActivity.startActivityForResult(gpsOptionsIntent, BrilabexConsts.RESULT_SETTINGS);
					}
				}).setNegativeButton(R.string.com_brilabex_button_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						mService.startNaviThread();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						mService.startNaviThread();
					}
				}).create();
				break;

			case DIALOG_SDCARD:
			case DIALOG_DIR:
				// Returning null means showDialog creates nothing for these ids; the failure is
				// only logged.
				Log.e(LOG_TAG, "Failed to start navigation. Error: Necessary app resources are missing.");
				return null;

			case DIALOG_AURA_NOT_LOADED:
				// OK opens the app's store page, and because the dismiss listener also calls
				// finishActivity, any way of closing the dialog ends the Activity.
				AlertDialog resultDialog = new AlertDialog.Builder(mActivity).setMessage(R.string.com_brilabex_message_error_reinstall).setPositiveButton(R.string.com_brilabex_button_ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("market://details?id=" + mActivity.getApplicationInfo().packageName));
								mActivity.startActivity(intent);
							}
						}).setNegativeButton(R.string.com_brilabex_button_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						finishActivity();
					}
				}).create();
				resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						finishActivity();
					}

				});
				dialog = resultDialog;
				break;

            case DIALOG_PERMISSIONS_DENIED:
                dialog = new AlertDialog.Builder(mActivity).setMessage(R.string.com_brilabex_message_error_permissions_denied).setPositiveButton(R.string.com_brilabex_button_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
								// Rerunning with true starts the service and also binds it, since
								// onStart will not be called again here.
								checkPermissionsAtStartup(true);
                            }
                        }).setNegativeButton(R.string.com_brilabex_button_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finishActivity();
                    }
                }).create();
                break;
			default:
				// Unknown ids produce no dialog.
				dialog = null;
		}

		return dialog;
	}

	public void onPrepareDialog(int id, Dialog dialog)
	{
		// Runs each time a managed dialog is shown, so messages set here refresh the retained
		// instance.
		if (mStopped)
			return;

		// this is called every time dialog box is shown (even after orientation change)
		switch (id)
		{
			case DIALOG_GPS:
			// pass
				break;

			case DIALOG_SDCARD:
				AlertDialog alert = (AlertDialog) dialog;
				alert.setMessage(mActivity.getString(R.string.com_brilabex_message_sdcard_missing));
				break;
			case DIALOG_DIR:
				alert = (AlertDialog) dialog;
				alert.setMessage(Utils.getBrilabexString(mActivity, R.string.com_brilabex_message_inifiles_missing));
				break;
		}
	}

	/**
	 * Reports the event only, without forwarding it; true only while started and only for an
	 * ACTION_DOWN whose key code matches.
	 */
	public boolean isKeyDown(int keyCode, KeyEvent event)
	{
		return !mStopped && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == keyCode;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back pressed while the core is started and resumed but no navi is running ends the whole
		// process with status 1.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && !BrilabexNaviService.isNaviRunning())
		{
			if (!mStopped && mResumed)
			{
				// app is in a weird state, we must kill it
				Log.d(LOG_TAG, "App is in unknown state, killing...");
				System.exit(1);
				return true;
			}
		}

		// Other down events go to the engine's event service; when stopped, without an instance,
		// or for other actions, it returns true and so consumes the key.
		if (!mStopped && BrilabexMain.getInstance() != null && event.getAction() == KeyEvent.ACTION_DOWN)
			return BrilabexMain.getInstance().getEventService().onKeyDown(keyCode, event);
		else
			return true;
	}

	public boolean isKeyUp(int keyCode, KeyEvent event)
	{
		// Unlike isKeyDown, keyCode is not compared here.
		return !mStopped && BrilabexMain.getInstance() != null && event.getAction() == KeyEvent.ACTION_UP;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (!mStopped && BrilabexMain.getInstance() != null && event.getAction() == KeyEvent.ACTION_UP)
			return BrilabexMain.getInstance().getEventService().onKeyUp(keyCode, event);
		else
			return true;
	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (mStopped)
			return;

		// Called before every dispatch, including the default branch, which passes unknown request
		// codes to the engine's delegateResult.
		BrilabexMain.initInstance(mActivity, mHandler);

		switch (requestCode)
		{
			case BrilabexConsts.RESULT_SETTINGS:	// GPS
				break;
			case BrilabexConsts.RESULT_DOWNLOADER:	// Components Download
				if (resultCode == Activity.RESULT_OK)
				{
					// Posted so runNavi runs after this callback returns; mService is checked
					// again because the service can disconnect before the runnable runs.
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(mService != null)
								mService.runNavi();
						}
					});
				}
				else
				{
					doUnbindService();
					finishActivity();
				}
				break;
            case BrilabexConsts.RESULT_PERMISSIONS:	// Permissions
                // A refusal finishes the Activity directly; the receivers are unregistered later
                // in onDestroy, since mStopped is still false.
                bPermissionsGranted = (resultCode == Activity.RESULT_OK);
                if (bPermissionsGranted)
                {
					doStartService();
                    doBindService();
                }
                else
                {
                    mActivity.finish();
                }
                break;
			case BrilabexConsts.REQUEST_CHECK_SETTINGS:
				// Starts the navi thread whatever the result code is.
				if (mService != null)
					mService.startNaviThread();
				break;

			default:
				BrilabexMain.getInstance().delegateResult(requestCode, resultCode, data);
				break;
		}
	}

	private void copyBrilabexDir()
	{
		// Copies on the thread pool; a null result means the copy failed, and the error dialog's
		// OK unbinds and finishes. Otherwise the new path goes to the service and runNavi is
		// posted to the UI handler.
		new CopyBrilabexDirAsyncTask(mActivity)
		{
			@Override
			protected void onPostExecute(final String result)
			{
				super.onPostExecute(result);
				
				if (result == null)
				{
					new AlertDialog.Builder(mActivity).setMessage(R.string.com_brilabex_message_error_transfer)
						.setPositiveButton(R.string.com_brilabex_button_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								doUnbindService();
								finishActivity();
							}
						}).create().show();
				}
				else
				{
					mService.setNaviPath(result);
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							mService.runNavi();
						}
					});
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void onLowMemory()
	{
		Log.e(LOG_TAG, "!!! Low memory !!!");
	}

	/**
	 * Registered with mFilter in startNavi; the onDestroy action is in the filter but matches no
	 * branch here, so it has no effect.
	 */
	private class ServiceReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("com.brilabex.intent.action.closedGps"))
			{
				mActivity.showDialog(DIALOG_GPS);
			}
			else if (action.equals("com.brilabex.intent.action.finish"))
			{
				intentFinish();
			}
			else if (action.equals("com.brilabex.intent.action.noDir"))
			{
				mActivity.showDialog(DIALOG_DIR);
			}
			else if (action.equals("com.brilabex.intent.action.noSdcard"))
			{
				mActivity.showDialog(DIALOG_SDCARD);
			}
			else if (action.equals("com.brilabex.intent.action.minimize_local"))
			{

				mActivity.moveTaskToBack(false);
			}
			else if (action.equals("com.brilabex.intent.action.notWritable"))
			{
				mActivity.showDialog(DIALOG_NOT_WRITABLE);
			}
			else if (action.equals("com.brilabex.intent.action.auraNotLoaded"))
			{
				// Unbinds first, which also stops the service, before offering a reinstall.
				doUnbindService();
				mActivity.showDialog(DIALOG_AURA_NOT_LOADED);
			}
		}
	}

	void intentFinish()
	{
		// Set before finishActivity, so the later onDestroy passes false to Quit.
		mFinishedFromAura = true;
		finishActivity();
		doUnbindService();
	}

	private ServiceConnection mConnection = new ServiceConnection()
	{

		public void onServiceConnected(ComponentName className, IBinder service)
		{
			Log.d(LOG_TAG, "Service connected...");
			// The service runs in our own process, so its binder gives direct access to it.
			mService = (BrilabexNaviService) ((LocalBinder) service).getService();

			if (mService != null)
			{
				// The directory check runs off the UI thread; onPostExecute then continues on the
				// UI thread. mProgressDlg is checked there before dismissing.
				new AsyncTask<Void, Void, Void>()
				{
					ProgressDialog mProgressDlg = null;

					@Override
					protected void onPreExecute()
					{
					}

					@Override
					protected Void doInBackground(Void... unused)
					{
						if (mService == null)
							return null;
						// Searches every app-specific external files directory for the data
						// directory name and the ini files directory.
						brilabexDirExist = FileUtils.brilabexDirExist(ContextCompat.getExternalFilesDirs(mActivity, null), Utils.getBrilabexDirName(), Utils.getIniFilesDir());
						return null;
					}

					@Override
					protected void onPostExecute(Void unused)
					{
						if (mProgressDlg != null && mProgressDlg.isShowing() && mActivity.isFinishing() == false)
						{
							mProgressDlg.dismiss();
						}
						// With no SurfaceTexture yet, the start is parked in sFix1Core and resumed
						// by onStart or embeddedStartFix2; otherwise it continues at once.
						if(mSurface.getSurfaceTexture() == null)
						{
							mEmbdedStartFix1 = true;
							sFix1Core = BrilabexActivityCore.this;
						}
						else
						{
							asynctask_onpostexecute();
						}

					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
		}

		// Only the reference is cleared and mIsServiceBound stays true, so onDestroy still
		// unbinds.
		public void onServiceDisconnected(ComponentName className)
		{
			Log.d(LOG_TAG, "Service disconnected...");
			mService = null;
		}
	};

	/**
	 * Handle permission result
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// Only request code 2 is handled; every result must differ from PERMISSION_DENIED, and
			// an empty grantResults array also leaves permissionGranted true and retries the call.
			case 2:	// phone call
			{
				boolean permissionGranted = true;
				for (int grantResult : grantResults)
				{
					if (grantResult == PackageManager.PERMISSION_DENIED)
					{
						permissionGranted = false;
						break;
					}
				}

				if (permissionGranted)
				{
					BrilabexMain.getFeature().getPhoneFeature().retryCall();
				}
				break;
			}
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed, and the same intent object is shared with
	 * doStartService.
	 */
	private void doBindService()
	{
		// Establish a connection with the service using an explicit intent.
		if (mBindIntent == null)
			mBindIntent = new Intent(mActivity, BrilabexNaviService.class);

		mActivity.bindService(mBindIntent, mConnection, Context.BIND_AUTO_CREATE);
		mIsServiceBound = true;
	}

	/**
	 * stopSelf is needed because the service was also started with startService, and unbinding
	 * alone does not stop a started service.
	 */
	private void doUnbindService()
	{
		if (mService != null && mIsServiceBound)
		{
			mActivity.unbindService(mConnection);
			// Detach our existing connection.
			mService.stopSelf();
			mService = null;
			mIsServiceBound = false;
		}
	}

	/**
	 * A started service keeps running independently of the binding until it is stopped.
	 */
	private void doStartService()
	{
		if (mBindIntent == null)
			mBindIntent = new Intent(mActivity, BrilabexNaviService.class);
		
		mActivity.startService(mBindIntent);
	}

	private void checkPermissionsAtStartup(boolean isRepeated)
	{
		// Always marks permissions as granted and starts the service. Binding happens here only on
		// a repeat; at startup onStart does it.
		bPermissionsGranted = true;
		
		if (bPermissionsGranted)
		{
			doStartService();
			if (isRepeated)
				doBindService();
		}
	}

	private void checkCpuAbi()
	{
		String cpuAbi = Utils.getCpuAbi();
		// Compares case-insensitively against "armeabi-v7a"; the warning is logged on every call.
		boolean matching = "armeabi-v7a".compareToIgnoreCase(cpuAbi) == 0;

		if (!matching) Log.w(LOG_TAG, "Device's ABI (" + cpuAbi + ") not matching app ABI (armeabi-v7a)");

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// The analytics event with ABI and screen size is sent once per preferences store; the
		// flag is saved afterwards with apply, which writes asynchronously.
		if (!preferences.getBoolean(KEY_CPU_LOGGED, false))
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			Map<String, String> map = new HashMap<>();
			map.put("device", cpuAbi);
			map.put("apk", "armeabi-v7a");
			map.put("matching", (matching) ? "1" : "0");
			map.put("scrnWidth", String.valueOf(displayMetrics.widthPixels));
			map.put("scrnHeight", String.valueOf(displayMetrics.heightPixels));
			BrilabexMain.getFeature().getSystemFeature().logEvent("cpu_arch", map, AnalyticsLogger.EventType.Event);
			preferences.edit().putBoolean(KEY_CPU_LOGGED, true).apply();
		}
	}
	
	private void setupEditTexts()
	{
		KbEditText editText = null;

		try
		{
			// A view that is not a KbEditText throws ClassCastException, which is caught, and a
			// missing view gives null; either way a new KbEditText that is not in the layout is
			// used instead.
			editText = (KbEditText) mActivity.findViewById(R.id.editText);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		if (editText == null)
			editText = new KbEditText(mActivity);

		BrilabexMain.getFeature().getKeyboardFeature().setEditText(editText);

		KbEditText editNumber = null;

		try
		{
			// Same lookup and fallback as above, for the numeric field.
			editNumber = (KbEditText) mActivity.findViewById(R.id.editNumber);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		if (editNumber == null)
			editNumber = new KbEditText(mActivity);

		BrilabexMain.getFeature().getKeyboardFeature().setEditNumber(editNumber);
	}

	private void sendThirdPartyBroadcast(String action)
	{
		// Implicit broadcast that carries only the action, so any registered receiver in any
		// package may get it.
		Intent intent = new Intent(action);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mActivity.sendBroadcast(intent);
	}
}
