/*
 * Static helpers for where the app keeps its files and for its logging. The data directory comes
 * from an overridable name and path, and the ini directory sits under it. runLogs and stopLogs
 * start and stop one shared logcat process that writes into that directory.
 */
package com.brilabex.aura.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.brilabex.aura.ProjectsConsts;
import com.brilabex.aura.settings.SettingsIni;

import java.io.File;
import java.io.IOException;

public class Utils {
	private static final String INI_FILES_DIR = "Res";
	private static String sDirName = ProjectsConsts.getString(10);
	private static String sDirPath = null;
	private static Process sLogProcess = null;

	/** The first removable storage that the system names, or null. */
	public static String getSecondaryStorage() {
		String storages = System.getenv("SECONDARY_STORAGE");
		// SECONDARY_STORAGE may list several paths joined by File.pathSeparator; with "/a:/b" this
		// returns "/a".
		return (storages == null || storages.isEmpty()) ? null : storages.split(File.pathSeparator)[0];
	}

	public static File getExternalSandboxDir(Context context) {
		return context == null ? null : context.getExternalFilesDir(null);
	}

	public static boolean isSdCardWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The data directory; unless one was chosen, the directory name on the primary storage. */
	public static String getBrilabexDirPath() {
		// A path set by setBrilabexDirPath wins over the name; with no path set and the name "X",
		// the result is the SD card path plus "/X".
		return sDirPath != null ? sDirPath : FileUtils.getSDCardPath() + "/" + sDirName;
	}

	public static void setBrilabexDirPath(String path) {
		sDirPath = path;
	}

	public static String getBrilabexDirName() {
		return sDirName;
	}

	public static void setBrilabexDirName(String name) {
		sDirName = name;
	}

	public static String getIniFilesDir() {
		return INI_FILES_DIR;
	}

	public static String getBrilabexString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getCpuAbi() {
		// The ABIs are listed in order of preference, so index 0 is the one the device prefers.
		return Build.SUPPORTED_ABIS[0];
	}

	public static String[] getSharedLibsPaths(Context context) {
		return new String[] { context.getApplicationInfo().nativeLibraryDir,
				"/data/data/" + context.getPackageName() + "/lib" };
	}

	/** With m_bAndroidDebug set in settings.ini, the log goes to logcat.txt in the ini directory. */
	public static synchronized void runLogs() {
		// A process that is already running, or debug being off, leaves nothing to do, so repeated
		// calls start at most one logcat.
		if (sLogProcess != null || !SettingsIni.getInstance().getAndroidDebug())
			return;
		try {
			sLogProcess = Runtime.getRuntime().exec(new String[] { "logcat", "-f",
					getBrilabexDirPath() + "/" + INI_FILES_DIR + "/logcat.txt" });
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void stopLogs() {
		if (sLogProcess != null) {
			sLogProcess.destroy();
			// Clearing the field lets a later runLogs start a fresh process.
			sLogProcess = null;
		}
	}
}
