/*
 * Date, time and duration helpers: calendar arithmetic (day, week and month bounds, compact day
 * indexes), locale-aware formatting, and duration text built from cached string-resource labels.
 * All calendar math goes through getCalendar, which returns one shared cached Calendar on the main
 * thread and a fresh one elsewhere. Each helper therefore sets the time it needs and reads its
 * result before calling another helper. Calendars use a first day of week read once from
 * preferences. Caches for the calendar, name arrays, formatter, labels and week start fill lazily
 * under the class lock, and clearCache empties them so later calls rebuild them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.DateUtils;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateHelper {
	/**
	 * Long-form singular and plural unit labels used by formatDuration when flag is 0; all are
	 * filled by loadLabels.
	 */
	public static String daysLabel, dayLabel;
	public static String hoursLabel, hourLabel;
	public static String minutesLabel, minuteLabel;
	public static String secondsLabel, secondLabel;

	/**
	 * Short unit labels written straight after the number in every formatDuration mode except flag
	 * 0.
	 */
	public static String dayShortLabel;
	public static String hourShortLabel;
	public static String minuteShortLabel;
	public static String secondShortLabel;

	/**
	 * Reused by every formatDuration call; it is cleared at the start of each call and its
	 * contents copied out by toString.
	 */
	public static StringBuilder sharedBuilder = new StringBuilder(32);
	public static String[] weekdayNames;
	public static String[] monthNames;
	public static String[] monthShortNames;
	/**
	 * Calendar shared by main-thread callers of getCalendar; null until first use or after
	 * clearCache.
	 */
	public static Calendar cachedCalendar;
	public static SimpleDateFormat timestampFormat;
	/**
	 * -1 means the preferred week start has not been read yet; 0 keeps the Calendar's locale
	 * default; other values go to setFirstDayOfWeek.
	 */
	public static int firstDayOfWeek = -1;

	/**
	 * Returns midnight of the given day moved by whole days; negative days go back and 0 returns
	 * that day's midnight. Adding DAY_OF_YEAR lets Calendar roll across month and year ends.
	 */
	public static long addDays(long timestamp, int days) {
		Calendar cal = getCalendar();

		cal.setTimeInMillis(timestamp);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		clearTime(cal);
		if (days != 0) {
			cal.add(Calendar.DAY_OF_YEAR, days);
		}

		return cal.getTimeInMillis();
	}

	/**
	 * Returns the toDayIndex of the day, moved to the next day when the time is at or after noon.
	 * Example: 13:00 gives tomorrow's index, 11:59 today's.
	 */
	public static long ceilDayIndex(long timestamp) {
		final Calendar CALENDAR = DateHelper.getCalendar();;
		CALENDAR.setTimeInMillis(timestamp);
		boolean isAfternoon = CALENDAR.get(Calendar.AM_PM) == Calendar.PM;
        // Round up to the next day in the afternoon
        if (isAfternoon) {
        	CALENDAR.add(Calendar.DAY_OF_YEAR, 1);
        }
        return toDayIndex(CALENDAR.getTimeInMillis());
	}

	/**
	 * Nulls the lazy caches so the next use rebuilds them. Clearing hourLabel, the guard checked
	 * by loadLabels, makes the next formatDuration reload every label.
	 */
	public static void clearCache(Context ctx) {
		synchronized(DateHelper.class) {
			hourLabel = null;
			cachedCalendar = null;
			timestampFormat = null;
			weekdayNames = null;
			monthShortNames = null;
			monthNames = null;
			firstDayOfWeek = -1;
		}
	}

	/**
	 * Zeroes minutes, seconds and milliseconds but leaves the hour; callers set HOUR_OF_DAY
	 * themselves when they need midnight.
	 */
	public static void clearTime(Calendar cal) {
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
	}

	@SuppressLint("WrongConstant")
	public static Calendar createCalendar() {
		if (firstDayOfWeek == -1) {
			synchronized(DateHelper.class) {
				if (firstDayOfWeek == -1) {
					firstDayOfWeek = PrefWnd.getWeekStart(AppContext2.getContext());
				}
			}
		}

		Calendar cal = Calendar.getInstance();
		// 0 counts as no preference, leaving the locale's own first day of week.
		if (firstDayOfWeek != 0) {
			cal.setFirstDayOfWeek(firstDayOfWeek);
		}
		return cal;
	}

	public static Calendar newCalendar() {
		return createCalendar();
	}

	/**
	 * Counts calendar days from the start of the first day to the end of the last, inclusive.
	 * Example: two times on the same day span 00:00 to 23:59:59.999; adding 1 ms gives exactly
	 * 86400000, which rounds to 1 day.
	 */
	public static long daysBetween(final long startTimeMillis, final long endTimeMillis) {
		final long millisPerDay = (long)DateUtils.MINUTE_IN_MILLIS * 60 * 24;
		final long startTime = startOfDay(startTimeMillis);
		final long endTime = endOfDay(endTimeMillis);

		long days = startTime < endTime ? endTime - startTime + 1 : startTime - endTime + 1;
		// Adding half a day before dividing rounds to the nearest whole day, so a span containing
		// a 23- or 25-hour daylight-saving day still counts it as one.
		return (days + millisPerDay / 2) / millisPerDay; // Round
	}

	/**
	 * Returns the last millisecond, 23:59:59.999, of the given day.
	 */
	public static long endOfDay(long time) {
		Calendar c = DateHelper.getCalendar();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		// 13 and 14 are the values of Calendar.SECOND and Calendar.MILLISECOND, so these pairs
		// supply 59 seconds and 999 ms.
		return StringUtils2.setFieldsAndGetMillis(c, 13, 59, 14, 999);
	}

	public static long endOfMonth(long time) {
		return monthBoundary(time, false);
	}

	/**
	 * Start of the following week minus 1 ms, the last millisecond of the week startOfWeek finds
	 * for time. startOfWeek finishes before getCalendar is called again, as both share one
	 * Calendar on the main thread.
	 */
	public static long endOfWeek(long time) {
		long start = startOfWeek(time);
		Calendar cal = DateHelper.getCalendar();
		cal.setTimeInMillis(start);
		cal.add(Calendar.DAY_OF_YEAR, 7);
		cal.add(Calendar.MILLISECOND, -1);
		return cal.getTimeInMillis();
	}

	public static String formatDate(Context context, long timestamp) {
		DateFormat df = CacheHolder.getDateFormat(context, true);
		return df.format(timestamp);
	}

	public static String formatDateAndTime(Context context, long timestamp) {
		String text = DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
		return text;
	}

	/**
	 * When showYear is set and millis falls on a day other than today, the text holds the date
	 * without the year plus the time; otherwise it shows only abbreviated times.
	 */
	public static String formatDateRange(Context context, long millis, long end, boolean showYear) {
		if (showYear && (toDayIndex(millis) != toDayIndex(System.currentTimeMillis()))) {
			return DateUtils.formatDateRange(context, millis, end, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_TIME);
		} else {
			return DateUtils.formatDateRange(context, millis, end, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME);
		}
	}

	public static String formatDateRangeAbbrev(Context context, long millis, long end) {
		return DateUtils.formatDateRange(context, millis, end, DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_NO_YEAR
				| DateUtils.FORMAT_ABBREV_MONTH);
	}

	/**
	 * Drops minutes, seconds and milliseconds from both ends, keeping their hours, before
	 * formatting through formatDateRange.
	 */
	public static String formatDateRangeOfDays(Context context, long start, long end, boolean showYear) {
		final Calendar CALENDAR = DateHelper.getCalendar();;
		CALENDAR.setTimeInMillis(start);
		clearTime(CALENDAR);
		start = CALENDAR.getTimeInMillis();
		CALENDAR.setTimeInMillis(end);
		clearTime(CALENDAR);
		return formatDateRange(context, start, CALENDAR.getTimeInMillis(), showYear);
	}

	public static String formatDateTime(Context context, long millis) {
		return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * Passes Integer.MAX_VALUE so no limit applies to how many units are shown.
	 */
	public static String formatDuration(Context context, long sizeMs, int format) {
		return formatDuration(context, sizeMs, format, Integer.MAX_VALUE);
	}

	/**
	 * Splits sizeMs, rounded to the nearest second, into days, hours, minutes and seconds and
	 * renders them by flag: 0 gives number, space and long label; 1 gives number plus short label
	 * with spaces between units; 3 gives only the largest unit with one decimal; any other value
	 * gives number plus short label with no spaces. In modes 0 and 1 at most unitTranslate units
	 * are written, largest first; zero-valued units are skipped.
	 */
	public static String formatDuration(Context ctx, long sizeMs, int flag, int unitTranslate) {
		loadLabels(ctx);

		// Adding 500 ms rounds to the nearest second. Example: 3661400 ms gives 3661 s, so days 0,
		// hrs 1, min 1, secs 1.
		long totalSecs = (sizeMs + 500) / 1000;
		int days = (int)(totalSecs / 86400);
		long rest = totalSecs - 86400 * days;
		int hrs = (int)(rest / 3600);
		rest -= hrs * 3600;
		int min = (int)(rest / 60);
		int secs = (int)(rest - min * 60);
		StringBuilder sb = sharedBuilder;
		sb.setLength(0);
		// Units written so far, checked against unitTranslate; the seconds step comes last, so it
		// does not increment it.
		int unitCount = 0;

		if (flag == 0) {
			// localizable_value UNIT
			final String DAY = dayLabel, HOUR = hourLabel, MINUTE = minuteLabel, SECOND = secondLabel;
			final String DAYS = daysLabel, HOURS = hoursLabel, MINUTES = minutesLabel, SECONDS = secondsLabel;

			if (days > 0 && unitCount < unitTranslate) {
				unitCount++;
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(days);
				sb.append(' ');
				// Plural label only for values above 1; a value of 1 takes the singular.
				sb.append(days > 1 ? DAYS : DAY);
			}
			if (hrs > 0 && unitCount < unitTranslate) {
				unitCount++;
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(hrs);
				sb.append(' ');
				sb.append(hrs > 1 ? HOURS : HOUR);
			}
			if (min > 0 && unitCount < unitTranslate) {
				unitCount++;
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(min);
				sb.append(' ');
				sb.append(min > 1 ? MINUTES : MINUTE);
			}
			// Seconds are also written when every larger unit is zero, so a zero duration yields 0
			// with the seconds label rather than an empty string.
			if ((secs > 0 || (days == 0 && hrs == 0 && min == 0)) && unitCount < unitTranslate) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(secs);
				sb.append(' ');
				sb.append(secs > 1 ? SECONDS : SECOND);
			}
		} else if (flag == 1) {
			// localizable_valueUNIT
			final String DAY = dayShortLabel, HOUR = hourShortLabel, MINUTE = minuteShortLabel, SECOND = secondShortLabel;

			if (days > 0 && unitCount < unitTranslate) {
				unitCount++;
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(days);
				sb.append(DAY);
			}
			if (hrs > 0 && unitCount < unitTranslate) {
				unitCount++;
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(hrs);
				sb.append(HOUR);
			}
			if (min > 0 && unitCount < unitTranslate) {
				unitCount++;
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(min);
				sb.append(MINUTE);
			}
			if ((secs > 0 || (days == 0 && hrs == 0 && min == 0)) && unitCount < unitTranslate) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(secs);
				sb.append(SECOND);
			}
		} else if (flag != 3) {
			// valueUNIT without separators
			final String DAY = dayShortLabel, HOUR = hourShortLabel, MINUTE = minuteShortLabel, SECOND = secondShortLabel;

			// Units run together with no separator, e.g. 1 hour 5 minutes gives 1, the hour short
			// label, 5, the minute short label.
			if (days > 0) {
				sb.append(days);
				sb.append(DAY);
			}
			if (hrs > 0) {
				sb.append(hrs);
				sb.append(HOUR);
			}
			if (min > 0) {
				sb.append(min);
				sb.append(MINUTE);
			}
			if (secs > 0 || (days == 0 && hrs == 0 && min == 0)) {
				sb.append(secs);
				sb.append(SECOND);
			}
		} else {
			// number UNIT
			double delimiter;
			// Shows the largest nonzero unit with the smaller ones as a fraction of it, formatted
			// by CommonUtils.formatNumber with 1, then a newline and the short label. Example: 1
			// day 12 hours gives 1 + 43200/86400 = 1.5 days.
			if (days > 0) {
				delimiter = 3600 * 24;
				delimiter = (hrs * 3600 + min * 60 + secs) / delimiter;
				delimiter += days;
				sb.append(CommonUtils.formatNumber(delimiter, 1));
				sb.append('\n');
				sb.append(dayShortLabel);
			} else if (hrs > 0) {
				delimiter = 3600;
				delimiter = (min * 60 + secs) / delimiter;
				delimiter += hrs;
				sb.append(CommonUtils.formatNumber(delimiter, 1));
				sb.append('\n');
				sb.append(hourShortLabel);
			} else if (min > 0) {
				delimiter = 60;
				delimiter = secs / delimiter;
				delimiter += min;
				sb.append(CommonUtils.formatNumber(delimiter, 1));
				sb.append('\n');
				sb.append(minuteShortLabel);
			} else {
				sb.append(secs);
				sb.append('\n');
				sb.append(secondShortLabel);
			}
		}

		return sb.toString();
	}

	/**
	 * From API 21 takes the SHORT date pattern of the app locale and removes the first year form
	 * found together with its slash, longest form first so that e.g. /y cannot match inside /yyyy
	 * and leave yyy behind. Example: M/d/yy matches /yy and becomes M/d. A pattern with no year
	 * next to a slash is applied unchanged, and a non-SimpleDateFormat result is returned as is.
	 * Older versions get a day-of-month-only format in the default locale.
	 */
	public static DateFormat getDateFormat(Context ctx) {
		DateFormat df;

		if(Build.VERSION.SDK_INT>=21){
			df = DateFormat.getDateInstance(DateFormat.SHORT, LocaleManager.getAppLocale());
			if (df instanceof SimpleDateFormat) {
				SimpleDateFormat sdf = (SimpleDateFormat) df;
				String pattern = sdf.toPattern();
				if (pattern.indexOf("yyyy/") >= 0) {
					pattern = pattern.replace("yyyy/", "");
				} else if (pattern.indexOf("/yyyy") >= 0) {
					pattern = pattern.replace("/yyyy", "");
				} else if (pattern.indexOf("yyy/") >= 0) {
					pattern = pattern.replace("yyy/", "");
				} else if (pattern.indexOf("/yyy") >= 0) {
					pattern = pattern.replace("/yyy", "");
				} else if (pattern.indexOf("yy/") >= 0) {
					pattern = pattern.replace("yy/", "");
				} else if (pattern.indexOf("/yy") >= 0) {
					pattern = pattern.replace("/yy", "");
				} else if (pattern.indexOf("y/") >= 0) {
					pattern = pattern.replace("y/", "");
				} else if (pattern.indexOf("/y") >= 0) {
					pattern = pattern.replace("/y", "");
				}
				sdf.applyPattern(pattern);
			}
		}else {
			df = new SimpleDateFormat("d", Locale.getDefault());
		}

		return df;
	}

	/**
	 * On the main thread returns one lazily created Calendar shared by every caller there, so a
	 * caller must be done with it before calling another helper that uses it. Other threads get a
	 * fresh Calendar on each call.
	 */
	public static Calendar getCalendar() {
		if (ProcessHelper.isCurrentMainThread()) {
			if (cachedCalendar == null) {
				synchronized(DateHelper.class) {
					if (cachedCalendar == null) {
						cachedCalendar = DateHelper.createCalendar();
					}
				}
			}
			return cachedCalendar;
		} else {
			return DateHelper.createCalendar();
		}
	}

	/**
	 * Rounds time to the nearest month start and returns its day index: from the month's midpoint
	 * on it moves to the next month's first day. end + 2 days always lands inside the next month,
	 * which startOfMonth then truncates.
	 */
	public static long monthDayIndex(long time) {
		long millis = startOfMonth(time);
		long end = endOfMonth(time);
		long midPoint = millis + (end - millis) / 2;

		if (time >= midPoint) {
			millis = startOfMonth(end + 2 * 24 * 60 * 60 * 1000);
		}

		return toDayIndex(millis);
	}

	/**
	 * Same rounding as monthDayIndex but to the nearest week start, using the configured first day
	 * of week.
	 */
	public static long weekDayIndex(long time) {
		long millis = startOfWeek(time);
		long end = endOfWeek(time);
		long midPoint = millis + (end - millis) / 2;

		if (time >= midPoint) { // second half of the week
			millis = startOfWeek(end + 2 * 24 * 60 * 60 * 1000);
		}

		return toDayIndex(millis);
	}

	/**
	 * Returns local midnight of the day encoded by toDayIndex. Example: index Y*512 + 32 gives
	 * year Y, day of year 33.
	 */
	public static long fromDayIndex(long index) {
		// The index holds year * 512 + day of year - 1.
		int year = (int)(index / 512);
		int day = (int)(index % 512) + 1;
		Calendar cal = DateHelper.getCalendar();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_YEAR, day);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		clearTime(cal);
		return cal.getTimeInMillis();
	}

	/**
	 * Uses DateUtils relative day wording when timestamp lies after the start of the day before
	 * yesterday and before the start of tomorrow, measured from today's midnight; other times fall
	 * back to formatDate. The result is capitalized either way.
	 */
	public static String formatRelativeDate(Context ctx, long timestamp) {
		long today = startOfDay(System.currentTimeMillis());
		long diff = timestamp - today;

		CharSequence cs;
		if (diff < 86400000 && diff > -172800000) {
			cs = DateUtils.getRelativeTimeSpanString(timestamp, today, 24 * 60 * 60 * 1000,
					DateUtils.FORMAT_NUMERIC_DATE);
		} else {
            cs = formatDate(ctx, timestamp);
		}
		return CommonUtils.capitalizeDefault(cs.toString());
	}

	/**
	 * Lazily builds one formatter in Locale.US so digits and separators do not change with the
	 * device locale.
	 */
	public static String formatTimestamp(long timestamp) {
// milli-seconds: SSS
		if (timestampFormat == null) {
			synchronized(DateHelper.class) {
				if (timestampFormat == null) {
					timestampFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
				}
			}
		}

		return timestampFormat.format(timestamp);
	}

	/**
	 * Weekday names are built once in the app locale and indexed by Calendar's DAY_OF_WEEK, 1 for
	 * Sunday to 7 for Saturday; any value outside 1 to 7 returns the name for 1.
	 */
	public static String getWeekdayName(int dayOfWeek) {
		if (weekdayNames == null) {
			synchronized(DateHelper.class) {
				if (weekdayNames == null) {
					int i = 0;
					int[] dateRange = new int[] { 1, 2, 3, 4, 5, 6, 7 };
					weekdayNames = new String[dateRange.length];
					Calendar cal = DateHelper.createCalendar();

					// Make sure we represent each day using the correct user locale.
					Locale appLocale = LocaleManager.getAppLocale();
					SimpleDateFormat fmt = new SimpleDateFormat("EEEE", appLocale);

					for (int day : dateRange) {
						cal.set(Calendar.DAY_OF_WEEK, day);
						weekdayNames[i++] = fmt.format(cal.getTime());
					}
				}
			}
		}

		if (dayOfWeek < 1 || dayOfWeek > 7) {
			dayOfWeek = 1;
		}
		return weekdayNames[dayOfWeek - 1];
	}

	/**
	 * month is zero-based as in Calendar.MONTH; values outside 0 to 11 throw
	 * ArrayIndexOutOfBoundsException. Names are built once in the app locale.
	 */
	public static String getMonthName(int month) {
		if (monthNames == null) {
			synchronized(DateHelper.class) {
				if (monthNames == null) {
					int i = 0;
					int[] monthRange = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
					monthNames = new String[monthRange.length];
					Calendar cal = DateHelper.createCalendar();
					// Day 1 keeps every month valid in the loop; on day 31, setting a shorter
					// month would roll into the next month and yield the wrong name.
					cal.set(Calendar.DAY_OF_MONTH, 1);

					// Make sure we represent each month using the correct user locale.
					Locale appLocale = LocaleManager.getAppLocale();
					SimpleDateFormat fmt = new SimpleDateFormat("MMMM", appLocale);

					for (int day : monthRange) {
						cal.set(Calendar.MONTH, day);
						monthNames[i++] = fmt.format(cal.getTime());
					}
				}
			}
		}

		return monthNames[month];
	}

	/**
	 * Abbreviated month names, zero-based month, with the same caching and bounds as getMonthName.
	 */
	public static String getMonthShortName(int month) {
		if (monthShortNames == null) {
			synchronized(DateHelper.class) {
				if (monthShortNames == null) {
					int i = 0;
					int[] monthRange = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
					monthShortNames = new String[monthRange.length];
					Calendar cal = DateHelper.createCalendar();
					cal.set(Calendar.DAY_OF_MONTH, 1);

					// Make sure we represent each month using the correct user locale.
					Locale appLocale = LocaleManager.getAppLocale();
					SimpleDateFormat fmt = new SimpleDateFormat("MMM", appLocale);

					for (int day : monthRange) {
						cal.set(Calendar.MONTH, day);
						monthShortNames[i++] = fmt.format(cal.getTime());
					}
				}
			}
		}

		return monthShortNames[month];
	}

	/**
	 * True only for Saturday and Sunday, whatever first day of week is configured.
	 */
	public static boolean isWeekend(Calendar date) {
		int dow = date.get(Calendar.DAY_OF_WEEK);
		return (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY);
	}

	/**
	 * Formats seconds as elapsed time with the hour field always present.
	 */
	public static String formatElapsedTime(StringBuilder recycle, long elapsedSeconds) {
		final long hours = 60 * 60;

		if (elapsedSeconds < hours) {
			// Add 99 hours so the hour field is always shown
			elapsedSeconds += 99 * hours;

			// Under an hour the minute and second fields stay below 60, so the only 99 in the text
			// is the hour. Example: 125 s formats with 99 hours, then 99 becomes 0, giving
			// 0:02:05.
			String text = DateUtils.formatElapsedTime(recycle, elapsedSeconds);
			// replace [99] with [0] for the hour field
			return text.replace(String.format(Locale.getDefault(), "%d", 99),
					String.format(Locale.getDefault(), "%d", 0));
		} else {
			return DateUtils.formatElapsedTime(recycle, elapsedSeconds);
		}
	}
	// Rounds to the nearest whole hour
	public static long nextHalfHour(long timeMillis) {
		final Calendar halfHourCal = DateHelper.getCalendar();
		halfHourCal.setTimeInMillis(timeMillis);
		// Adding 30 minutes before zeroing the minutes rounds to the nearest hour: 10:29 becomes
		// 10:00 and 10:30 becomes 11:00.
		halfHourCal.add(Calendar.MINUTE, 30);
		halfHourCal.set(Calendar.SECOND, 0);
		halfHourCal.set(Calendar.MILLISECOND, 0);
		halfHourCal.set(Calendar.MINUTE, 0);
		return halfHourCal.getTimeInMillis();
	}

	/**
	 * Returns local midnight of the given day.
	 */
	public static long startOfDay(long time) {
		Calendar c = DateHelper.getCalendar();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		clearTime(c);
		return c.getTimeInMillis();
	}

	public static long startOfMonth(long time) {
		return monthBoundary(time, true);
	}

    public static long startOfNextDay(long timeMillis) {
        return addDays(timeMillis, 1);
    }

	/**
	 * Returns midnight of the first day of the week containing time, per the Calendar's first day
	 * of week.
	 */
	public static long startOfWeek(long time) {
		Calendar c = DateHelper.getCalendar();

		// This is Calendar's day number
		final int BASE_WEEK_DAY = c.getFirstDayOfWeek();

		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		clearTime(c);

		final int DAYOFWEEK = c.get(Calendar.DAY_OF_WEEK);
		// Days since the week start, kept in 0 to 6 by adding 7. Example: with Monday (2) as week
		// start, Sunday (1) gives (1 - 2 + 7) % 7 = 6, so six days back.
		int daysUntilFirstDayOfWeek = ((DAYOFWEEK - BASE_WEEK_DAY + 7) % 7);

		// Step back to the first day of the week
		if (daysUntilFirstDayOfWeek > 0) {
			c.add(Calendar.DAY_OF_YEAR, -daysUntilFirstDayOfWeek);
		}

		return c.getTimeInMillis();
	}

	public static long subtractDays(long dt, int days) {
		return addDays(dt, -days);
	}

	/**
	 * Encodes a local day as one long with 512 slots per year, more than the 366 possible days, so
	 * indexes are unique and sort in date order, though differences across a year end are not day
	 * counts.
	 */
	public static long toDayIndex(long timeInMillis) {
		final Calendar CALENDAR = getCalendar();

		CALENDAR.setTimeInMillis(timeInMillis);
		// year * 512 + zero-based day of the year
		return CALENDAR.get(Calendar.YEAR) * 512L + (CALENDAR.get(Calendar.DAY_OF_YEAR) - 1);
	}

	/**
	 * Returns midnight on the first of the month when start is true, otherwise the last
	 * millisecond of the month.
	 */
	public static long monthBoundary(long time, boolean start) {
		Calendar calendar = DateHelper.getCalendar();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		clearTime(calendar);
		if (start) {
			return calendar.getTimeInMillis();
		} else {
			// End of month: Next first-day - 1 ms from midnight
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.MILLISECOND, -1);
			return calendar.getTimeInMillis();
		}
	}

	/**
	 * Loads all twelve unit labels from string resources once, with hourLabel serving as the
	 * loaded flag. A null context or Resources returns without loading and leaves the labels as
	 * they were.
	 */
	public static void loadLabels(Context context) {
		if (hourLabel == null) {
			if (context == null) {
				return;
			}
			Resources src = context.getResources();
			if (src == null) {
				return;
			}

			synchronized(DateHelper.class) {
				dayLabel = src.getString(2131821383);
				daysLabel = src.getString(2131821384);
				hourLabel = src.getString(2131821386);
				hoursLabel = src.getString(2131821387);
				minuteLabel = src.getString(2131821389);
				minutesLabel = src.getString(2131821390);
				secondLabel = src.getString(2131821394);
				secondsLabel = src.getString(2131821395);
				dayShortLabel = src.getString(2131821382);
				hourShortLabel = src.getString(2131821385);
				minuteShortLabel = src.getString(2131821388);
				secondShortLabel = src.getString(2131821393);
			}
		}
	}
}
