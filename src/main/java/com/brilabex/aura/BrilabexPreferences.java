/*
 * Reads and writes the SDK's settings in one private SharedPreferences file: a fullscreen flag
 * that defaults to false and a data directory path that defaults to null until one is set.
 */
package com.brilabex.aura;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored choices: full screen and the chosen data directory.
 */
public class BrilabexPreferences {
	private static final String PREFS_NAME = "BrilabexPreferences";
	private static final String KEY_FULLSCREEN = "fullscreen";
	private static final String KEY_DIR_PATH = "brilabexDirPath";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getFullscreen(Context context) {
		return prefs(context).getBoolean(KEY_FULLSCREEN, false);
	}

	public static String getBrilabexDirPath(Context context) {
		return prefs(context).getString(KEY_DIR_PATH, null);
	}

	public static void setBrilabexDirPath(Context context, String path) {
		// apply() updates the in-memory copy at once and writes to disk in the background.
		prefs(context).edit().putString(KEY_DIR_PATH, path).apply();
	}
}
