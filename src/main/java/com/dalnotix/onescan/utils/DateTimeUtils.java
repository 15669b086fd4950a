/*
 * Keeps one static offset between the server clock and the device clock. setServerTime records the
 * offset, and every later getServerCorrectedUTCNow adds it to the current device time.
 */
package com.dalnotix.onescan.utils;

import java.util.Date;

/**
 * The platform's clock as seen from the device: the offset from the last server time learnt is
 * added to the device clock.
 */
public class DateTimeUtils
{
	private static long serverOffsetMilliSeconds = 0;

	/**
	 * A null server time leaves the offset as it is.
	 */
	public static void setServerTime(Date serverTime)
	{
		// The offset is server time minus device time. For example, a server reading 5000 ms ahead
		// stores 5000, and later corrected readings run 5000 ms ahead.
		if (serverTime != null)
			serverOffsetMilliSeconds = serverTime.getTime() - System.currentTimeMillis();
	}

	public static Date getServerCorrectedUTCNow()
	{
		return new Date(System.currentTimeMillis() + serverOffsetMilliSeconds);
	}

	/**
	 * Whole seconds from the first date to the second, negative when the second is earlier.
	 */
	public static long secondsBetween(Date from, Date to)
	{
		// Integer division truncates toward zero, so 1999 ms gives 1 and -1500 ms gives -1.
		return (to.getTime() - from.getTime()) / 1000;
	}
}
