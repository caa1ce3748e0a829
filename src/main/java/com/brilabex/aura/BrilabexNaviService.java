/*
 * Foreground service that finds the navigation data directory, checks storage and network, and
 * starts BrilabexNaviThread. initialize resolves the directory path. runNavi makes sure there is a
 * thread that has not yet been started, and run validates storage and passes display and path data
 * to the engine before startNaviThread starts it. Failures are reported as broadcasts rather than
 * exceptions. The static sIsNaviRunning flag is shared with finishApp, which resets it.
 */
package com.brilabex.aura;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.TextureView;
import android.view.WindowManager;

import com.brilabex.aura.feature.gps.LocationProvidersManager;
import com.brilabex.aura.feature.hud.RouteNotificationListener;
import com.brilabex.aura.receivers.eco.EcoDriving;
import com.brilabex.aura.settings.SettingsIni;
import com.brilabex.aura.settings.SettingsShared;
import com.brilabex.aura.utils.FileUtils;
import com.brilabex.aura.utils.Utils;

import java.io.File;

public class BrilabexNaviService extends HelperService implements RouteNotificationListener {
    private static final String LOG_TAG = BrilabexNaviService.class.getCanonicalName();

	private BrilabexNaviThread mThread = null;
	private static boolean sIsNaviRunning = false;
	private String mPathToNavi;

	private Intent mSdkServiceIntent;
	private boolean mIsSdkServiceStarted = false;

	
	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(LOG_TAG, "Brilabex navi service creating...");

		// When project string 10 is set (BrilabexProject sets it to "BrilabexLib"), it replaces
		// the directory name used by initialize.
		String brilabexDirName = ProjectsConsts.getString(10);
		if (brilabexDirName != null)
			Utils.setBrilabexDirName(brilabexDirName);

		// If the native library is not loaded, mThread stays null, and runNavi creates the thread
		// later.
		if (!BrilabexMain.isAuraLoaded())
			return;

		mThread = new BrilabexNaviThread(BrilabexNaviService.this);
		for (String nativeLibPath : Utils.getSharedLibsPaths(this)) {
			if (new File(nativeLibPath, "libApplicationAPI.so").exists()) {
				break;
			}
		}
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This only broadcasts a notice; the service still goes to the foreground.
		if (!BrilabexMain.isAuraLoaded()) {
			sendEvent("com.brilabex.intent.action.auraNotLoaded");
		}

		startForegroundDefault();
		if (BrilabexMain.exists())
			BrilabexMain.getFeature().getHudFeature().setRouteNotificationListener(this);

		// NOT_STICKY means the system will not recreate the service by itself after it is killed.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
        Log.d(LOG_TAG, "Brilabex navi service destroyed...");
		if (mIsSdkServiceStarted)
		{
			stopService(mSdkServiceIntent);
		}
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent arg0) {
		// Without the native library, binding clients receive no binder.
		if (!BrilabexMain.isAuraLoaded())
			return null;
		return new LocalBinder<>(BrilabexNaviService.this);
	}

	/**
	 * Path resolution order: sandbox directory plus the directory name, then the saved preference,
	 * then the default from Utils. For example, if the sandbox folder exists it is saved to
	 * preferences. If the saved path is not a directory, the default path is saved in its place.
	 */
	public void initialize() {
		//try to find brilabex dir on sdcard
		File sandboxDir = Utils.getExternalSandboxDir(this);
		if (sandboxDir != null) {
			String path = sandboxDir.getAbsolutePath().concat("/").concat(Utils.getBrilabexDirName());
			if (new File(path).exists()) {
				mPathToNavi = path;
			}
		}

		// try to find where brilabex files are
		if (mPathToNavi != null) {
			Utils.setBrilabexDirPath(mPathToNavi);
			BrilabexPreferences.setBrilabexDirPath(this, mPathToNavi);
		} else {
			mPathToNavi = BrilabexPreferences.getBrilabexDirPath(this);
		}

		// validate existing path
		if (mPathToNavi != null) {
			File file = new File(mPathToNavi);
			if (!(file.exists() && file.isDirectory())) {
				mPathToNavi = null;
			}
		}

		// if path is still null, fall back to the default path
		if (mPathToNavi == null) {
			mPathToNavi = Utils.getBrilabexDirPath();
			BrilabexPreferences.setBrilabexDirPath(this, mPathToNavi);
		}

		// drop the path if it does not exist
		if (mPathToNavi != null && !new File(mPathToNavi).exists())
			mPathToNavi = null;
		if (mPathToNavi != null)
			Utils.setBrilabexDirPath(mPathToNavi);
	}
	
	public void runNavi()
	{
		// A Thread can be started only once. Nothing happens while the thread is alive, and a
		// thread that is no longer NEW is replaced before run.
		if (mThread == null || (!mThread.isAlive()))
		{
			if (mThread == null || (!mThread.getState().equals(Thread.State.NEW)))
			{
				mThread = new BrilabexNaviThread(BrilabexNaviService.this);
			}
			run();
		}
	}

	public void setNaviPath(String pathToNavi)
	{
		mPathToNavi = pathToNavi;
	}

	private void run()
	{
		// start logging
		Utils.runLogs();
		
		// update path
		mPathToNavi = Utils.getBrilabexDirPath();

		if (mPathToNavi != null && FileUtils.fileExists(mPathToNavi))
		{
			// storage must be writable
			if (!FileUtils.checkSdPermissions()) 
			{
				sendEvent("com.brilabex.intent.action.notWritable");
			}
			else
			{
				ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				if (conMan != null)
				{
					NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
	
					// AGPS data is refreshed only when there is a connected active network.
					if (activeNetwork != null && activeNetwork.isConnected())
					{
						LocationProvidersManager.updateAGPSData(this);
					}
				}
				
				
				
				DisplayMetrics metrics = new DisplayMetrics();
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				display.getMetrics(metrics);
				
				// Only the horizontal dpi is passed to the engine.
				BrilabexMain.getInstance().SetDPI(metrics.xdpi);
				
				BrilabexMain.getInstance().InitJavaObjects();
				
				mThread.setPath(mPathToNavi);
	
				startNaviThread();
			}
		}
		else
		{
			if (!FileUtils.isSDCardPresent()) 
			{
				sendEvent("com.brilabex.intent.action.noSdcard");
			} 
			else 
			{
				sendEvent("com.brilabex.intent.action.noDir");
			}
		}
	}
	
	/**
	 * synchronized together with the running check, so concurrent callers cannot start the same
	 * thread twice. If the GL texture view has no SurfaceTexture yet, it calls setEmbdedStartFix2
	 * and returns without setting the running flag.
	 */
	public synchronized void startNaviThread()
	{
		if (!isNaviRunning())
		{
			final TextureView textureView = (TextureView) BrilabexMain.getFeature().getGlFeature().getSurface();
			if (textureView.getSurfaceTexture() == null)
			{
				BrilabexActivityCore.setEmbdedStartFix2();
				return;
			}
			
			// The flag is set before start so that a repeat call sees navigation as already
			// running.
			sIsNaviRunning = true;
			mThread.start();
		}
	}

	private void sendEvent(String action)
	{
		sendBroadcast(new Intent(action));
	}

	public void SetEcoDriving(EcoDriving ecoData) {
		BrilabexMain.getInstance().SetEcoDriving(ecoData);
	}
	
	public static void finishApp()
	{
		// Clearing the flag lets a later startNaviThread call start a new thread.
		sIsNaviRunning = false;
		Utils.stopLogs();
		SettingsIni.destroy();
		SettingsShared.destroy();
	}
	
	public void setWebLink()
	{
        if (mThread != null)
            mThread.setWebLink();
	}
	
	public static boolean isNaviRunning()
	{
		return sIsNaviRunning;
	}

	public BrilabexNaviThread getNaviThread()
	{
		return mThread;
	}

	@Override
	public void onRouteNotificationDisplayed(boolean isDisplayed) {
		// The foreground notification switches between the route variant and the default variant.
		if (isDisplayed) {
			startForegroundRoute();
		} else {
			startForegroundDefault();
		}
	}
}
