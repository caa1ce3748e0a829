package com.brilabex.aura.errorhandling;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.brilabex.aura.settings.SettingsShared;
import com.brilabex.aura.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Notices a start that did not live through the startup time (m_nStartupErrorTimer ms): the next
 * start then drops settings.dat, the engine's saved state, in case it caused the failure.
 */
public class StartupErrorChecker {
	private static final String MARKER = "startup.run";
	private static boolean sDeleteSettings = false;

	private final Handler mHandler;

	public StartupErrorChecker(Activity activity, Looper looper) {
		mHandler = new Handler(looper);
	}

	private static File iniFile(String name) {
		return new File(Utils.getBrilabexDirPath() + "/" + Utils.getIniFilesDir(), name);
	}

	public void onStartup() {
		SettingsShared settings = SettingsShared.getInstance();
		// With no settings, or a timer of 0 or less, the check is off.
		int timer = settings == null ? 0 : settings.getInt(SettingsShared.KeyName.STARTUP_ERROR_TIMER);
		if (timer <= 0)
			return;
		final File marker = iniFile(MARKER);
		// A marker left from the last start means that start died before its timer removed it.
		if (marker.exists())
			sDeleteSettings = true;
		try {
			marker.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the process lives for timer ms, the marker is removed and the next start counts as
		// clean.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				marker.delete();
			}
		}, timer);
	}

	public static void deleteSettingsDatIfNeeded() {
		if (sDeleteSettings) {
			iniFile("settings.dat").delete();
			sDeleteSettings = false;
		}
	}
}
