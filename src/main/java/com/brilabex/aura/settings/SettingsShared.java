/*
 * Keeps a fixed table of settings keyed by KeyName, backed by a private SharedPreferences file;
 * each entry holds its ini key name, a default and an optional read value. Values come from
 * preferences when a key is created, or from SettingsIni through setReadValue, and reads fall back
 * to the default. getInt and setInt cache ints in mCachedInts, and getBoolean and getInt prefer
 * that cache over the strings. initInstance must run before getInstance returns anything other
 * than null.
 */
package com.brilabex.aura.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SettingsShared {

    /**
	 * Key value as it appears in settings.ini, and preference name
	 * in case we override the settings.ini value. 
	 */
	static class Key {

		int keyName;
		String iniFileKey;
		String defaultValue;
		String readValue;

		/**
		 * Rejects a null default so that getString can always fall back to a non-null value to
		 * trim.
		 */
		public Key(int keyName, String iniFileKey, String defaultValue) {
			if (defaultValue == null) {
				throw new IllegalArgumentException("defaultValue must not be null");
			}
			this.keyName = keyName;
			this.iniFileKey = iniFileKey;
			this.defaultValue = defaultValue;
			this.readValue = null;
		}

		/**
		 * Persists the value under the ini key name, so the next startup picks it up in addKey.
		 */
		void setReadValue(String val) {
			readValue = val;

			SettingsShared prefs = SettingsShared.getInstance();
			if (prefs != null) {
				prefs.saveValueToSharedPrefs(iniFileKey, val);
			}
		}
	}

	//@formatter:off
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({KeyName.FLURRY, KeyName.BLUETOOTH_HFP_DELAY, KeyName.BLUETOOTH_HEADSET_MODE,
             KeyName.INTERNET, KeyName.PLAY_OVER_BLUETOOTH, KeyName.STARTUP_ERROR_TIMER
	})
	public @interface KeyName {
		int FLURRY = 0;
		int BLUETOOTH_HFP_DELAY = 1;
		int BLUETOOTH_HEADSET_MODE = 2;
		int INTERNET = 3;
		int PLAY_OVER_BLUETOOTH = 4;
		int STARTUP_ERROR_TIMER = 5;
	}
    //@formatter:on

    /**
     * Bluetooth headset (audio) mode.
     */
    @Retention(RetentionPolicy.SOURCE)
	@IntDef({BtMode.AUTO, BtMode.SCO, BtMode.VOICE_RECOGNITION})
	public @interface BtMode {
		int AUTO = 0;
		int SCO = 1;
		int VOICE_RECOGNITION = 2;
	}

	private static final String PREFS_NAME = "BrilabexPreferences";
	private static SettingsShared mInstance = null;
	private SharedPreferences mPrefs;

	private SparseArray<Key> mKeys = new SparseArray<Key>();
	private SparseIntArray mCachedInts = new SparseIntArray();

    /**
     * Removes each key's stored preference, empties the int cache, then rebuilds the keys. Because
     * apply updates the in-memory preferences at once, addKey finds no stored value and each key
     * starts from its default.
     */
    public void reset() {
        final SharedPreferences.Editor editor = mPrefs.edit();
        for (int i = 0; i < mKeys.size(); i++) {
            Key key = mKeys.valueAt(i);
            editor.remove(key.iniFileKey);
        }
        editor.apply();
        mKeys.clear();
        mCachedInts.clear(); // we may have cached values each removed setting
		initKeys();
    }
    
	//@formatter:off
	private void initKeys() {
		addKey(new Key(KeyName.FLURRY,					"m_bFlurry",							"1"));
		addKey(new Key(KeyName.BLUETOOTH_HFP_DELAY,		"m_nBluetoothHfpDelay",					"3000"));
		addKey(new Key(KeyName.BLUETOOTH_HEADSET_MODE,	"m_nBluetoothHeadsetMode",				"0"));
		addKey(new Key(KeyName.INTERNET,		  		"m_bSetInternet",						"1"));
		addKey(new Key(KeyName.PLAY_OVER_BLUETOOTH,		"m_bPlayOverBluetooth",					"1"));
		addKey(new Key(KeyName.STARTUP_ERROR_TIMER,		"m_nStartupErrorTimer",					"0"));
	}
	//@formatter:on

	public static void initInstance(Context context) {
		mInstance = new SettingsShared(context);
	}

	private SettingsShared(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		initKeys();
	}

	private void saveValueToSharedPrefs(String iniFileKey, String value) {
		mPrefs.edit().putString(iniFileKey, value).apply();
	}

	@Nullable
	static public SettingsShared getInstance() {
		return mInstance;
	}

	static public void destroy() {
		mInstance = null;
	}

	private void addKey(Key k) {
		mKeys.put(k.keyName, k);
		if (mPrefs.contains(k.iniFileKey)) { // when we first save the key, this is false
			k.readValue = mPrefs.getString(k.iniFileKey, "");
		}
	}

	/**
	 * Throws when the key is missing, which happens only for a KeyName that initKeys did not add.
	 */
	public String getString(@KeyName int keyName) {
		Key key = mKeys.get(keyName);
		if (key == null) {
			throw new IllegalStateException("key " + keyName + " was not intialized.");
		}
		if (key.readValue != null) {
			return key.readValue.trim(); // trim was used in Settings.ini
		} else {
			return key.defaultValue.trim(); // same
		}
	}

	/**
	 * A cached int wins, with nonzero meaning true. Otherwise "1" or "true" in any case gives
	 * true, and that result is not cached.
	 */
	public boolean getBoolean(@KeyName int keyName) {
		int index = mCachedInts.indexOfKey(keyName);
		if (index >= 0) {
			return mCachedInts.valueAt(index) != 0;
		} else {
			String boolVal = getString(keyName);
			return boolVal.equals("1") || boolVal.compareToIgnoreCase("true") == 0;
		}

	}

	/**
	 * Parses once and caches the result. For example, the default "3000" for BLUETOOTH_HFP_DELAY
	 * becomes 3000 and later calls skip parsing; unparsable text is cached as -1.
	 */
	public int getInt(@KeyName int keyName) {
		int index = mCachedInts.indexOfKey(keyName);
		if (index >= 0) {
			return mCachedInts.valueAt(index);
		} else {
			int ret;
			String intVal = getString(keyName);
			try {
				ret = Integer.parseInt(intVal);
			} catch (Exception e) {
				e.printStackTrace();
				ret = -1;
			}
			mCachedInts.put(keyName, ret);
			return ret;
		}
	}

	/**
	 * Updates the cache even for an unknown key, but only known keys are persisted, as a decimal
	 * string.
	 */
	public void setInt(@KeyName int keyname, int val) {
		mCachedInts.put(keyname, val);
		Key key = mKeys.get(keyname);
		if (key != null) {
			saveValueToSharedPrefs(key.iniFileKey, String.valueOf(val));
		} else {
			Log.e(SettingsShared.class.getSimpleName(), "Unable to save setting: " + keyname);
		}
	}

	/**
	 * Stored as 1 or 0, which getBoolean reads back as true or false, both from the cache and,
	 * after a restart, from the saved string.
	 */
	public void setBoolean(@KeyName int keyname, boolean boolVal) {
		setInt(keyname, boolVal ? 1 : 0);
	}

	/**
	 * Returns the live table, so setReadValue calls from SettingsIni land here directly.
	 */
	SparseArray<Key> getKeys() {
		return mKeys;
	}
}
