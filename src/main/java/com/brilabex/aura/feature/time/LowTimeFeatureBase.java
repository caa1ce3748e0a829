/*
 * Implements the time feature with Android and java.util clocks, counting seconds from the
 * ms_2001utc epoch. getCurrentTime shifts that count by the zone offset from getTimeZone, and
 * getTime and formatDateDefaultLocale read values in GMT/UTC, so a local count comes back as local
 * wall-clock fields.
 */
package com.brilabex.aura.feature.time;

import android.os.SystemClock;
import android.text.format.DateUtils;

import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.clazz.TimeInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

class LowTimeFeatureBase extends LowTimeFeature {
	protected LowTimeFeatureBase() {}

	public long getTickCount() {
		return SystemClock.uptimeMillis();
	}

	public long getCurrentTime() {
		// The offset is in minutes, so multiplying by 60 gives seconds; for example, a +120 minute
		// zone adds 7200.
		return (System.currentTimeMillis() - ms_2001utc) / 1000 + getTimeZone() * 60;
	}

	public Object getTime(long time) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(new Date(time * 1000 + ms_2001utc));
		// Switching to GMT after setTime keeps the instant but reads the fields without any local
		// shift.
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		TimeInfo timeInfo = new TimeInfo();
		timeInfo.nYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January gives 0.
		timeInfo.nMonth = cal.get(Calendar.MONTH);
		timeInfo.nDay = cal.get(Calendar.DAY_OF_MONTH);
		timeInfo.nHour = cal.get(Calendar.HOUR_OF_DAY);
		timeInfo.nMinute = cal.get(Calendar.MINUTE);
		timeInfo.nSecond = cal.get(Calendar.SECOND);
		timeInfo.nDayInWeek = cal.get(Calendar.DAY_OF_WEEK);
		return timeInfo;
	}

	public long convertTime(int year, byte month, byte day, byte hour, byte minute, byte second) {
		GregorianCalendar cal = new GregorianCalendar(year, month, day, hour, minute, second);
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		return cal.getTimeInMillis() / 1000 - ms_2001utc / 1000;
	}

	public int getTimeZone() {
		// The offset at the current instant includes any daylight saving; for example, 7200000 ms
		// gives 120.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60;
	}

	public int getDaylightSaving() {
		if (TimeZone.getDefault().inDaylightTime(new Date(System.currentTimeMillis())))
			return TimeZone.getDefault().getDSTSavings() / 1000 / 60;

		return 0;
	}

	public String formatDateDefaultLocale(long time) {
		return DateUtils.formatDateTime(BrilabexMain.getActivity(),
									   time * 1000 + ms_2001utc,
									   DateUtils.FORMAT_SHOW_DATE |
									   DateUtils.FORMAT_SHOW_YEAR |
									   DateUtils.FORMAT_NUMERIC_DATE |
									   DateUtils.FORMAT_UTC);
	}
}
