package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Date formats made once and kept until the locale or time zone changes
 * (AppContext.resetCaches clears them).
 */
public final class CacheHolder {
	/** The date, in the app's locale. */
	public static DateFormat primary;
	/** Time of day. */
	public static DateFormat secondary;

	/** The date in the app's locale, in the medium style (with the year) or the short one. */
	public static synchronized DateFormat getDateFormat(Context context, boolean medium) {
		if (!medium) {
			return DateFormat.getDateInstance(DateFormat.SHORT, LocaleManager.getAppLocale());
		}
		if (primary == null) {
			primary = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleManager.getAppLocale());
		}
		return primary;
	}

	public static synchronized DateFormat getDateFormat(Locale locale) {
		if (secondary == null) {
			secondary = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
		}
		return secondary;
	}

	/** The day of time, told from now: "Today", "Yesterday", "3 days ago" or a date. */
	public static CharSequence formatRelativeTime(Context context, long time, long now, boolean abbrev) {
		return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS,
				abbrev ? DateUtils.FORMAT_ABBREV_ALL : 0);
	}

	public static CharSequence formatRelativeTime(Context context, long time, boolean abbrev) {
		return formatRelativeTime(context, time, System.currentTimeMillis(), abbrev);
	}
}
