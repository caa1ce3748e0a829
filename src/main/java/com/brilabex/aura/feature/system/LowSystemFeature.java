/*
 * Holds two flags that the engine reads (library mode and in background), forwards analytics
 * events to a logger when one is set, and opens URIs with an ACTION_VIEW intent. The flags are
 * volatile, so a write on one thread is seen by the others.
 */
package com.brilabex.aura.feature.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brilabex.aura.analytics.AnalyticsLogger;
import com.brilabex.aura.analytics.AnalyticsLogging;

import java.util.Map;

/**
 * App-level state for the engine (library mode, background) plus analytics and the browser.
 */
public class LowSystemFeature {
	private final Context mContext;
	private AnalyticsLogger mLogger;
	private volatile boolean mLibrary, mInBackground;

	public LowSystemFeature(Context context) {
		mContext = context;
	}

	public void setLibrary(boolean library) { mLibrary = library; }
	public boolean isLibrary() { return mLibrary; }
	public void setIsInBackground(boolean inBackground) { mInBackground = inBackground; }
	public boolean isInBackground() { return mInBackground; }
	public void setAnalyticsLogger(AnalyticsLogging logger) { mLogger = logger; }

	public void logEvent(String name, Map<String, String> params, AnalyticsLogger.EventType type) {
		// Events are dropped while no logger is set.
		if (mLogger != null)
			mLogger.logEvent(name, params, type);
	}

	/** Opens the uri in a browser; mimeType may be null. */
	public void browserOpenUri(String uri, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(uri), mimeType);
		// NEW_TASK lets the start work from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
