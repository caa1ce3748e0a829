package com.brilabex.aura.downloader;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started when the minimal resources are missing. The resources can't be fetched here, so it
 * answers RESULT_OK only when they have been put in place meanwhile; otherwise the start is given up.
 */
public class DownloaderActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked once, at creation; the result must be set before finish so that the caller
		// receives it.
		setResult(Downloader.shouldUpdateResources(this) ? RESULT_CANCELED : RESULT_OK);
		finish();
	}
}
