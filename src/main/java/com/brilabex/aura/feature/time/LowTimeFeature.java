package com.brilabex.aura.feature.time;

public abstract class LowTimeFeature {
	protected LowTimeFeature() {}

	/**
	 * Always returns the Android-backed implementation.
	 */
	public static LowTimeFeature createInstance() {
		return new LowTimeFeatureBase();
	}

	/**
	 * Returns the number of milliseconds since system booted.
	 */
	public abstract long getTickCount();

	/**
	 * Returns current local time in seconds since 1.1.2001 00:00 UTC.
	 */
	public abstract long getCurrentTime();

	/**
	 * Converts internal time to year, day, date etc.
	 * @param time seconds since 1.1.2001 00:00 UTC
	 * @return TimeInfo object filled with date and time information
	 */
	public abstract Object getTime(long time);

	/**
	 * Converts given time to internal one.
	 */
	public abstract long convertTime(int year, byte month, byte day, byte hour, byte minute, byte second);

	/**
	 * @return difference between your time and GMT time in minutes
	 */
	public abstract int getTimeZone();

	/**
	 * @return daylight saving offset in minutes if daylight saving is on, otherwise 0
	 */
	public abstract int getDaylightSaving();

	/**
	 * Converts time in seconds since 1.1.2001 00:00 UTC to local-formatted date.
	 */
	public abstract String formatDateDefaultLocale(long time);

	/**
	 * Milliseconds from the Java epoch to 1.1.2001 00:00 UTC; subtracting it and dividing by 1000
	 * gives the internal seconds count.
	 */
	protected static final long ms_2001utc = 978307200000L;
}
