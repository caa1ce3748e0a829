// Stand-in for the SDK's analytics client (an outside analytics service): events go to the log, nothing is sent.
package com.brilabex.aura.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AnalyticsLogging implements AnalyticsLogger {
	public AnalyticsLogging(Context context) {}

	@Override
	public void logEvent(String name, Map<String, String> params, EventType type) {
		Log.d("AnalyticsLogging", type + " " + name + " " + params);
	}
}
