/*
 * Thin helpers that build strings with StringBuilder: one- or two-part builders, three-part joins,
 * class-name keys written into a caller's builder, messages posted through
 * CommonUtils.postNotification, calendar times with two fields set, and table cells filled before
 * a view lookup. Many named variants only forward to newBuilder, concat, buildKey, log, toMillis,
 * putIntentExtra or findTextView, so changing one of those changes all of its aliases.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

/**
 * String building helpers: keys made of a class or tag name and a suffix, messages joined from
 * parts, log lines, and calendar fields set before reading the time.
 */
public final class StringUtils2 {

	public static StringBuilder newBuilder(String text) {
		// new StringBuilder(String) throws NullPointerException on null text, unlike the + joins
		// below, which write null as "null".
		return new StringBuilder(text);
	}

	public static StringBuilder newBuilder(String first, String second) {
		// Example: ("ab", "cd") gives a builder holding abcd, ready for more appends.
		return new StringBuilder(first).append(second);
	}

	public static StringBuilder builder(String text) {
		return newBuilder(text);
	}

	public static StringBuilder builderOf(String text) {
		return newBuilder(text);
	}

	public static StringBuilder of(String text) {
		return newBuilder(text);
	}

	public static StringBuilder create(String text) {
		return newBuilder(text);
	}

	public static StringBuilder startBuilder(String text) {
		return newBuilder(text);
	}

	public static StringBuilder messageBuilder(String text) {
		return newBuilder(text);
	}

	public static StringBuilder concatBuilder(String first, String second) {
		// Same as the two-argument newBuilder; the second part follows the first with no
		// separator.
		return newBuilder(first, second);
	}

	public static StringBuilder concatToBuilder(String first, Object value, String last) {
		// value goes through String.valueOf, so ("n=", 3, ";") yields n=3;.
		return new StringBuilder(first).append(value).append(last);
	}

	// ---- a builder with two parts appended

	public static String concat(StringBuilder sb, Object value, Object suffix) {
		// Appends to the caller's builder and leaves the result in it, so a reused builder grows
		// with each call.
		return sb.append(value).append(suffix).toString();
	}

	public static String concat(String first, Object value, Object last) {
		// A fresh builder for each call, so unlike the StringBuilder overload nothing is shared
		// between calls.
		return concat(new StringBuilder(first), value, last);
	}

	public static String concat(String first, Object value) {
		// A null value is written as null: ("x", null) gives xnull.
		return first + value;
	}

	public static String append(StringBuilder sb, Object value, Object suffix) {
		return concat(sb, value, suffix);
	}

	public static String appendTo(StringBuilder sb, Object value, Object suffix) {
		return concat(sb, value, suffix);
	}

	public static String join(StringBuilder sb, Object value, Object suffix) {
		return concat(sb, value, suffix);
	}

	public static String buildString(StringBuilder sb, Object value, Object suffix) {
		return concat(sb, value, suffix);
	}

	public static String appendAll(StringBuilder sb, Object value, Object suffix) {
		return concat(sb, value, suffix);
	}

	public static String appendAndBuild(StringBuilder sb, Object value, Object suffix) {
		return concat(sb, value, suffix);
	}

	public static String appendAndClose(StringBuilder sb, Object value, Object suffix) {
		return concat(sb, value, suffix);
	}

	public static String appendWithNumber(StringBuilder sb, Object value, Object suffix) {
		return concat(sb, value, suffix);
	}

	public static String joinStrings(String first, Object value, Object last) {
		// Same three-part join as concat(String, Object, Object), on a new builder each time.
		return concat(first, value, last);
	}

	public static String joinWithNumber(String first, Object value, Object last) {
		return concat(first, value, last);
	}

	public static String buildMessage(String first, Object value, Object last) {
		return concat(first, value, last);
	}

	public static String buildMessage(String text) {
		return text;
	}

	public static String format(String first, Object value, Object last) {
		return concat(first, value, last);
	}

	public static String format(String first, Object value) {
		return first + value;
	}

	public static String concatSuffix(String text, String suffix) {
		// A null suffix is written as null, as with any + join.
		return text + suffix;
	}

	public static String appendError(StringBuilder sb, String message, Throwable error, String end) {
		// The Throwable is appended through its toString, which gives its class name and message.
		return sb.append(message).append(error).append(end).toString();
	}

	/** Clears sb to length, then appends prefix and column: ("i.", "pid") gives "i.pid". */
	public static String qualifyColumn(StringBuilder sb, int length, String prefix, String column) {
		// Cutting back to length lets one builder serve many columns: with sb holding "SELECT "
		// and length 7, each call replaces only what came after those 7 characters.
		sb.setLength(length);
		return sb.append(prefix).append(column).toString();
	}

	// ---- keys: a class name and a suffix, e.g. "com.example.Wnd.t"

	/** Reuses sb from length on: sb[0, length) + key + suffix. */
	public static String buildKey(StringBuilder sb, int length, String key, String suffix) {
		sb.setLength(length);
		return sb.append(key).append(suffix).toString();
	}

	public static String buildKey(Class<?> cls, StringBuilder sb, String suffix) {
		// sb is not cleared, so anything it already holds stays in front of the class name.
		return sb.append(cls.getName()).append(suffix).toString();
	}

	public static String keyOf(Class<?> cls, StringBuilder sb, String suffix) {
		return buildKey(cls, sb, suffix);
	}

	public static String classKey(Class<?> cls, StringBuilder sb, String suffix) {
		return buildKey(cls, sb, suffix);
	}

	public static String buildExtraKey(Class<?> cls, StringBuilder sb, String suffix) {
		return buildKey(cls, sb, suffix);
	}

	public static String appendClassName(Class<?> cls, StringBuilder sb, String suffix) {
		return buildKey(cls, sb, suffix);
	}

	public static String appendKey(Class<?> cls, StringBuilder sb, String suffix) {
		return buildKey(cls, sb, suffix);
	}

	public static String buildName(Class<?> cls, StringBuilder sb, String suffix) {
		return buildKey(cls, sb, suffix);
	}

	public static String withClassName(Class<?> cls, StringBuilder sb, String suffix) {
		return buildKey(cls, sb, suffix);
	}

	public static String joinClassName(Class<?> cls, StringBuilder sb, String suffix) {
		return buildKey(cls, sb, suffix);
	}

	public static String classNameWith(Class<?> cls, StringBuilder sb, String suffix) {
		return buildKey(cls, sb, suffix);
	}

	public static String classTag(Class<?> cls, StringBuilder sb, String suffix) {
		return buildKey(cls, sb, suffix);
	}

	public static String concatClassName(Class<?> cls, StringBuilder sb, String suffix) {
		return buildKey(cls, sb, suffix);
	}

	// ---- log lines: the parts joined and posted to the app log

	public static boolean log(CharSequence first, String second, Context context) {
		// The + join turns the CharSequence into a String; the result is whatever postNotification
		// returns.
		return CommonUtils.postNotification(context, first + second);
	}

	public static boolean logAbort(CharSequence first, String second, Context context) {
		return log(first, second, context);
	}

	public static boolean logJob(CharSequence first, String second, Context context) {
		return log(first, second, context);
	}

	public static boolean logMessage(CharSequence first, String second, Context context) {
		return log(first, second, context);
	}

	public static boolean logWithContext(CharSequence first, String second, Context context) {
		return log(first, second, context);
	}

	public static boolean appendAndLog(StringBuilder sb, String second, Context context) {
		// A builder is a CharSequence, so its current content becomes the first part; the builder
		// itself is not changed.
		return log(sb, second, context);
	}

	// ---- calendar: two fields set, then the time read, e.g. (SECOND, 0, MILLISECOND, 0)

	public static long toMillis(Calendar cal, int field1, int value1, int field2, int value2) {
		// set only records the field, and Calendar recomputes the time in getTimeInMillis. With
		// (SECOND, 0, MILLISECOND, 0), 10:15:42.500 becomes 10:15:00.000 on the same day.
		cal.set(field1, value1);
		cal.set(field2, value2);
		// The caller's Calendar keeps both fields as set after the call.
		return cal.getTimeInMillis();
	}

	public static long timeAt(Calendar cal, int field1, int value1, int field2, int value2) {
		return toMillis(cal, field1, value1, field2, value2);
	}

	public static long calendarMillis(Calendar cal, int field1, int value1, int field2, int value2) {
		return toMillis(cal, field1, value1, field2, value2);
	}

	public static long clearSecondsAndMillis(Calendar cal, int field1, int value1, int field2, int value2) {
		return toMillis(cal, field1, value1, field2, value2);
	}

	public static long truncateKey(Calendar cal, int field1, int value1, int field2, int value2) {
		return toMillis(cal, field1, value1, field2, value2);
	}

	public static long setFieldsAndGetMillis(Calendar cal, int field1, int value1, int field2, int value2) {
		return toMillis(cal, field1, value1, field2, value2);
	}

	// ---- intents

	public static Intent putIntentExtra(Intent intent, String key, int value, int unused) {
		// The fourth argument is ignored. Intent.putExtra returns the same intent, so calls can be
		// chained.
		return intent.putExtra(key, value);
	}

	public static Intent putFlaggedExtra(Intent intent, String key, int value, int unused) {
		return putIntentExtra(intent, key, value, unused);
	}

	// ---- table cells: the cell shows a duration or a count, and the row's view with id is
	// returned

	public static View findTextView(Context context, long duration, TextView cell, View row, int id) {
		// The cell text is set before the lookup, so the cell is filled even when id is not found
		// in row and null is returned.
		cell.setText(DateHelper.formatDuration(context, duration, 1));
		// findViewById searches row and its descendants; the view found is returned for the caller
		// to fill next.
		return row.findViewById(id);
	}

	public static View findTextView(long count, TextView cell, View row, int id) {
		// Long.toString gives plain digits with no grouping, so 12345 shows as 12345.
		cell.setText(Long.toString(count));
		return row.findViewById(id);
	}

	public static View showTimeAndFind(Context context, long duration, TextView cell, View row, int id) {
		return findTextView(context, duration, cell, row, id);
	}

	public static View showNumberAndFind(long count, TextView cell, View row, int id) {
		return findTextView(count, cell, row, id);
	}
}
