package com.brilabex.aura.clazz;

/**
 * Date and time fields handed to the engine; month is zero-based, day in week runs 1 (Sunday) to 7.
 */
public class TimeInfo {
	/**
	 * Example: 5 March is nMonth 2, nDay 5; a Monday is nDayInWeek 2.
	 */
	public int nYear, nMonth, nDay, nHour, nMinute, nSecond, nDayInWeek;
}
