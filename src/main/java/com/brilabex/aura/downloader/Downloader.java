package com.brilabex.aura.downloader;

import android.app.Activity;

import com.brilabex.aura.BrilabexConsts;
import com.brilabex.aura.BuildConfig;
import com.brilabex.aura.utils.Utils;

import java.io.File;

public class Downloader {
	public static boolean isDownloaderNeeded() {
		// A build-time flag, so the answer does not change while the app runs.
		return BuildConfig.DOWNLOADER;
	}

	/** The data directory lacks the minimal resources (resmin) that the engine starts with. */
	public static boolean shouldUpdateResources(Activity activity) {
		// Only the presence of the directory counts, not what is inside it.
		return !new File(Utils.getBrilabexDirPath(), BrilabexConsts.RESMIN_PATH).isDirectory();
	}
}
