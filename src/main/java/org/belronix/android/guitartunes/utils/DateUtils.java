package org.belronix.android.guitartunes.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Millisecond and unit constants. The products are computed in int arithmetic; 86,400,000 still
 * fits in an int.
 */
public class DateUtils {
	public static final long ONE_DAY = 24 * 60 * 60 * 1000;
	public static final long ONE_HOUR = 60 * 60 * 1000;
	public static final long ONE_MINUTE = 60 * 1000;
	public static final long ONE_SECOND = 1000;
	public static final long HOURS = 24;
	public static final long MINUTES = 60;
	public static final long SECONDS = 60;

	/**
	 * Same value as ONE_DAY; the day-offset helpers below use this one.
	 */
	static final long MILLIS_IN_A_DAY = 1000 * 60 * 60 * 24;

	/**
	 * Reusable instances for usage in methods of this class only.
	 */
	private static final GregorianCalendar gc1 = new GregorianCalendar();
	/**
	 * Shared calendars that isSameDay(Date, Date) and isDayBefore overwrite on every call.
	 */
	private static final GregorianCalendar gc2 = new GregorianCalendar();

	/**
	 * <p>
	 * Checks if two calendar objects are on the same day ignoring time.
	 * </p>
	 * 
	 * <p>
	 * 28 Mar 2002 13:45 and 28 Mar 2002 06:01 would return true. 28 Mar 2002
	 * 13:45 and 12 Mar 2002 13:45 would return false.
	 * </p>
	 * 
	 * @param date1
	 *            the first date, not altered, not null
	 * @param date2
	 *            the second date, not altered, not null
	 * @return true if they represent the same day
	 * @throws IllegalArgumentException
	 *             if either date is <code>null</code>
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		gc1.setTime(date1);
		gc2.setTime(date2);
		return isSameDay(gc1, gc2);
	}

	/**
	 * <p>
	 * Checks if two calendar objects are on the same day ignoring time.
	 * </p>
	 * 
	 * <p>
	 * 28 Mar 2002 13:45 and 28 Mar 2002 06:01 would return true. 28 Mar 2002
	 * 13:45 and 12 Mar 2002 13:45 would return false.
	 * </p>
	 * 
	 * @param cal1
	 *            the first calendar, not altered, not null
	 * @param cal2
	 *            the second calendar, not altered, not null
	 * @return true if they represent the same day
	 * @throws IllegalArgumentException
	 *             if either calendar is <code>null</code>
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		// Day-of-year repeats every year, so year and era must match too. Each calendar's own time
		// zone decides its fields.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
					.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * True when `after` falls on the calendar day reached by going 24 hours back from `before`.
	 */
	public static boolean isDayBefore(Date after, Date before) {
		gc1.setTime(after);
		gc2.setTime(new Date(before.getTime() - MILLIS_IN_A_DAY));
		return isSameDay(gc1, gc2);
	}

	public static boolean isYesterday(Calendar date) {
		long nowMillis = (new Date()).getTime();
		long yesterdayMillis = nowMillis - MILLIS_IN_A_DAY;
		GregorianCalendar yesterday = new GregorianCalendar();
		yesterday.setTime(new Date(yesterdayMillis));

		return isSameDay(date, yesterday);
	}

	public static boolean isToday(Calendar date) {
		GregorianCalendar today = new GregorianCalendar();
		today.setTime(new Date());
		return isSameDay(date, today);
	}

	/**
	 * Example: 90061000 ms gives "1d01:01:01", 3725000 gives "01:02:05" and 65000 gives "01:05".
	 * Hours are left out when zero; days appear only when non-zero.
	 */
	public static String millisToShortDHMS(long duration) {
		String res = "";
		long temp;

		temp = duration / ONE_SECOND;
		int seconds = (int) (temp % SECONDS);
		temp = temp / SECONDS;
		int mins = (int) (temp % MINUTES);
		temp = temp / MINUTES;
		int hours = (int) (temp % HOURS);
		int days = (int) (temp / HOURS);

		if (days == 0) {
			if (hours == 0)
				res = String.format("%02d:%02d", mins, seconds);
			else
				res = String.format("%02d:%02d:%02d", hours, mins, seconds);
		} else {
			res = String.format("%dd%02d:%02d:%02d", days, hours, mins, seconds);
		}

		return res;
	}

	/**
	 * Only the seconds part, 0 to 59: 3725000 ms gives 5, not 3725.
	 */
	public static long millisToSeconds(long duration) {
		long temp;

		temp = duration / ONE_SECOND;
		return temp % SECONDS;
	}

	/**
	 * Seconds are truncated. Example: 90061000 ms gives "1d01:01" and 3725000 gives "01:02".
	 */
	public static String millisToShortDHM(long duration) {
		String res = "";
		long temp;

		temp = duration / ONE_SECOND;
		temp = temp / SECONDS;
		int mins = (int) (temp % MINUTES);
		temp = temp / MINUTES;
		int hours = (int) (temp % HOURS);
		int days = (int) (temp / HOURS);

		if (days == 0) {
			res = String.format("%02d:%02d", hours, mins);
		} else {
			res = String.format("%dd%02d:%02d", days, hours, mins);
		}

		return res;
	}

	/**
	 * Calculates the absolute number of whole days between two dates
	 * (|d2-d1| in milliseconds divided by one day, truncated to int)
	 */
	public static int daysBetween(Date d1, Date d2) {
		// Argument order does not matter. Partial days are dropped, so 36 hours gives 1.
		return (int) Math.abs(((d2.getTime() - d1.getTime()) / (MILLIS_IN_A_DAY)));
	}

	/**
	 * Takes a date and returns a string describing the number of months and
	 * days that have elapsed since then
	 */
	public static String getMonthsAndDaysSince(Date from) {
		GregorianCalendar now = new GregorianCalendar();
		GregorianCalendar then = new GregorianCalendar();
		then.setTime(from);

		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH);

		int theYear = then.get(Calendar.YEAR);
		int theMonth = then.get(Calendar.MONTH);

		// Counts calendar months with day-of-month ignored. Example: 31 Jan to 1 Mar of the same
		// year gives 2.
		int months = Math.abs(((year * 12) + month) - ((theYear * 12) + theMonth));

		if (now.get(Calendar.DATE) == then.get(Calendar.DATE))
			return "Happy " + months + " months!!!";

		// Difference of day-of-month values, so it can be negative. "Almost" is only produced when
		// it is exactly -1.
		int days = now.get(Calendar.DATE) - then.get(Calendar.DATE);

		String ret = "";
		if (months != 0) {
			if (months == 1) {
				if (days == -1) {
					ret += "Almost " + months + " month!";
					return ret;
				} else
					ret += "1 Month and ";
			} else {
				if (days == -1) {
					ret += "Almost " + months + " months!";
					return ret;
				} else
					ret += months + " Months and ";
			}
		}
		if (days != 0) {
			if (days == 1)
				ret += "1 day";
			else
				ret += days + " days";
		}
		return ret;
	}

	public static Date getDateInLastWeek() {
		Date d = new Date();
		long milliseconds = d.getTime() - (7 * ONE_DAY);
		d = new Date(milliseconds);
		return resetHoursMinutesSeconds(d);
	}

	/**
	 * The milliseconds field is not cleared and keeps its input value.
	 */
	public static Date resetHoursMinutesSeconds(Date d) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		return gc.getTime();
	}

	public static Date setHoursMinutesSecondsToDayLimit(Date d) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		gc.set(Calendar.HOUR_OF_DAY, 23);
		gc.set(Calendar.MINUTE, 59);
		gc.set(Calendar.SECOND, 59);
		return gc.getTime();
	}
}
