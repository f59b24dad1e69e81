/*
 * Splits a count of seconds into days, hours, minutes and seconds, filled by either the
 * constructor or setTime, which run the same arithmetic and replace all four fields.
 */
package com.qualerel.huber360.util;

public class TimeSpan {
	private long mHours;
	private long mMinutes;
	private long mSeconds;
	private long mDays;
	
	private static final int SECS_IN_MINUTE = 60;
	private static final int MINUTES_IN_HOUR = 60;
	private static final int HOURS_IN_DAY = 24;
	
	public TimeSpan() {}
	
	/**
	 * Each unit is the remainder left after dividing out the smaller ones: 3725 s gives 5 s, then
	 * 62 min giving 2 min, then 1 h and 0 days.
	 */
	public TimeSpan(long totalSeconds) {
	    mSeconds = totalSeconds % SECS_IN_MINUTE;
	    long totalMinutes = totalSeconds / SECS_IN_MINUTE;
	    mMinutes = totalMinutes % MINUTES_IN_HOUR;
	    long totalHours = totalMinutes / MINUTES_IN_HOUR;
	    mHours = totalHours % HOURS_IN_DAY;
	    mDays = totalHours / HOURS_IN_DAY;
	}
	
	public void setTime(long totalSeconds) {
	    mSeconds = totalSeconds % SECS_IN_MINUTE;
	    long totalMinutes = totalSeconds / SECS_IN_MINUTE;
	    mMinutes = totalMinutes % MINUTES_IN_HOUR;
	    long totalHours = totalMinutes / MINUTES_IN_HOUR;
	    mHours = totalHours % HOURS_IN_DAY;
	    mDays = totalHours / HOURS_IN_DAY;
	}

	public long getDays() {
		return mDays;
	}

	public long getHours() {
		return mHours;
	}

	public long getMinutes() {
		return mMinutes;
	}

	public long getSeconds() {
		return mSeconds;
	}	
	
	public String formatString() {
		// Days are not printed and fields are not zero-padded, so 90061 s gives 1:1:1.
		String strFormat = String.format("%d:%d:%d", getHours(), getMinutes(), getSeconds() );

		return strFormat;
	}
}
