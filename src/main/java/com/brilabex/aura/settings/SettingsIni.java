/*
 * Loads app settings from key=value ini files into a lazily created singleton and exposes them
 * through getters. getInstance triggers load, which reads settings.ini and then, only if that file
 * opened, settings_overload.ini on top of it. Each line's key goes through checkKey, which fills
 * the fields here or hands unknown keys to SettingsShared. A failed open leaves the defaults in
 * place and sets mShouldReload, so the next getInstance retries. SettingsShared is optional here,
 * and each use checks its instance for null.
 */
package com.brilabex.aura.settings;

import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import com.brilabex.aura.ProjectsConsts;
import com.brilabex.aura.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SettingsIni {

	private static final String LOG_TAG = SettingsIni.class.getName();
	private static SettingsIni mInstance = null;
	/**
	 * Set while settings.ini cannot be opened. It is static, so destroy does not clear it.
	 */
	private static boolean mShouldReload = false;

	private OnBackButtonVal mOnBackButtonVal = OnBackButtonVal.Exit;
	// m_bForce3DBlit
	private boolean mbForce3dBlit = false;
	// m_bUseBluetoothHfp
	private boolean mbUseBluetoothHfp = false;
	// m_bAndroidDebug
	private boolean mbAndroidDebug = false;
	// m_nAudioStreamType
	private int mnAudioStreamType = 0;
	// m_bOverrideNetworkConnected
	private boolean mbOverrideNetConnected = false;
	// m_bLocationProviderLogging
	private boolean mbLocationProviderLogging = false;
	// m_bUseFusedLocationProvider
	private boolean mbUseFusedLocationProvider = false;

	private SettingsIni() {
		// prevent direct instantiation
	}

	public enum OnBackButtonVal {
		Minimize,
		Exit,
		Disabled;

		/**
		 * Matching ignores case. "minimize" gives Minimize, "disable" or "disabled" give Disabled,
		 * and any other text falls back to Exit.
		 */
		static OnBackButtonVal fromString(String str) {
			if (str.compareToIgnoreCase("minimize") == 0) {
				return Minimize;
			} else if (str.compareToIgnoreCase("disable") == 0 || str.compareToIgnoreCase("disabled") == 0) {
				return Disabled;
			} else {
				return Exit;
			}
		}
	}

	@NonNull
	static public SettingsIni getInstance() {
		if (mInstance == null || mShouldReload) {
			load();
		}

		return mInstance;
	}

	/**
	 * Clears only the instance; the next getInstance builds a new one and rereads the files.
	 */
	static public void destroy() {
		mInstance = null;
	}

	// If settings.ini can't be loaded right now, it is marked to be reloaded
	// on the next getInstance() call.
	private static void load() {
		if (mInstance == null) {
			mInstance = new SettingsIni();
		}

		if (loadFromFile("settings.ini", false)) {
			mShouldReload = false;
			loadFromFile("settings_overload.ini", true);
		}
		else {
			mShouldReload = true; // if can't load reload next time
			Log.e(LOG_TAG, "settings.ini not loaded. Will try to reload");
		}
	}

	/**
	 * Known keys match regardless of case, and later lines overwrite earlier ones, so
	 * settings_overload.ini wins for them.
	 */
	private void checkKey(String strKey, String strVal) {
		// @formatter:off
		if (strKey.compareToIgnoreCase("onBackBtn") == 0) {
			mOnBackButtonVal = OnBackButtonVal.fromString(strVal);
		} else if (strKey.compareToIgnoreCase("m_bForce3DBlit") == 0) {
			mbForce3dBlit = getBoolean(strVal);
		} else if (strKey.compareToIgnoreCase("m_bUseBluetoothHfp") == 0) {
			mbUseBluetoothHfp = getBoolean(strVal);
		} else if (strKey.compareToIgnoreCase("m_bAndroidDebug") == 0) {
			mbAndroidDebug = getBoolean(strVal);
		} else if (strKey.compareToIgnoreCase("m_nAudioStreamType") == 0) {
			mnAudioStreamType = getInt(strVal, 0);
		} else if (strKey.compareToIgnoreCase("m_bOverrideNetworkConnected") == 0) {
			mbOverrideNetConnected = getBoolean(strVal);
		} else if (strKey.compareToIgnoreCase("m_bLocationProviderLogging") == 0) {
			mbLocationProviderLogging = getBoolean(strVal);
		} else if (strKey.compareToIgnoreCase("m_bUseFusedLocationProvider") == 0) {
			mbUseFusedLocationProvider = getBoolean(strVal);
		} else {
			checkKeyShared(strKey, strVal);
		}
		
		// @formatter:on
	}

	/**
	 * Returns false only when the file cannot be opened. A read error midway still returns true,
	 * with the lines read so far applied. Relies on mInstance being non-null, which load ensures.
	 */
	private static boolean loadFromFile(String fileName, boolean overwrite) {
		File iniFile;
		BufferedReader br = null;
		String iniFilesPath = Utils.getBrilabexDirPath() + "/" + Utils.getIniFilesDir();

		iniFile = new File(iniFilesPath, fileName);

		try {
			br = new BufferedReader(new FileReader(iniFile));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}

		// When settings.ini is read and settings2.dat is absent, the stored preferences for the
		// shared keys are wiped and the keys are rebuilt from defaults, so the ini values apply.
		// When settings2.dat is present, values already in preferences keep priority, because
		// checkKeyShared only fills keys that have no read value.
		if (!overwrite && !new File(iniFilesPath, "settings2.dat").exists()) {
			SettingsShared prefs = SettingsShared.getInstance();
			if (prefs != null) {
				prefs.reset();
			}
		}
		try {
			String output;
			while ((output = br.readLine()) != null) {
				output = output.trim();
				if (!output.startsWith(";") && output.contains("=")) {
					// Only the text between the first and second '=' is used as the value. "a=b=c"
					// yields b, and "a=" splits to one token and is skipped.
					String[] strTokens = output.split("=");
					if (strTokens.length > 1) {
						String key = strTokens[0].trim();
						String val = strTokens[1].trim();
						mInstance.checkKey(key, val);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public OnBackButtonVal getOnBackButton() {
		return mOnBackButtonVal;
	};

	public boolean getForce3DBlit() {
		return mbForce3dBlit;
	};

	public boolean getUseBluetoothHfp() {
		return mbUseBluetoothHfp;
	};

	public boolean getAndroidDebug() {
		return mbAndroidDebug;
	};

	/**
	 * Value 1 picks the music stream and 2 the notification stream; 0 and any other number fall to
	 * the default branch.
	 */
	public int getAudioStreamType() {
		switch (mnAudioStreamType) {
		default:
		case 0:
			return ProjectsConsts.getInt(20);
		case 1:
			return AudioManager.STREAM_MUSIC;
		case 2:
			return AudioManager.STREAM_NOTIFICATION;
		}
	};

	public boolean getOverrideNetConnected() {
		return mbOverrideNetConnected;
	};

	public boolean getLocationProviderLogging() {
		return mbLocationProviderLogging;
	};

	public boolean getUseFusedLocationProvider() {
		return mbUseFusedLocationProvider;
	}

	private void checkKeyShared(String iniKey, String iniVal) {
		SettingsShared prefs = SettingsShared.getInstance();
		if (prefs != null) {
			SparseArray<SettingsShared.Key> keys = prefs.getKeys();
			for (int i = 0; i < keys.size(); i++) {
				SettingsShared.Key k = keys.get(keys.keyAt(i));
				// Matching here is case-sensitive, unlike checkKey. A key that already holds a
				// value is left alone, so the first source to set it wins, and settings.ini beats
				// settings_overload.ini.
				if (k != null && k.readValue == null && k.iniFileKey.equals(iniKey)) {
					k.setReadValue(iniVal);
				}
			}
		}
	}

	/**
	 * Only "true" or "1", in any case, count as true; anything else, such as "yes", is false.
	 */
	private boolean getBoolean(String value) {
		return value.compareToIgnoreCase("true") == 0 || value.compareToIgnoreCase("1") == 0;
	}

	private int getInt(String value, int def) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
			return def;
		}
	}
}
