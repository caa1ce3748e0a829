// Stand-in for the SDK's analytics logger (an outside analytics service): the event types and the logging call.
package com.brilabex.aura.analytics;

import java.util.Map;

public interface AnalyticsLogger {
	enum EventType { Event, SessionStart, SessionEnd }

	void logEvent(String name, Map<String, String> params, EventType type);
}
