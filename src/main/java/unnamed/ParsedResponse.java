/*
 * Parses a response of the form "fields:extra", where fields are six pipe-separated values, into
 * public fields; toString writes the six fields back but leaves out extra.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.regex.Pattern;

public final class ParsedResponse {
    public int kind;
    public int priority;
    public String title;
    public String packageName;
    public String version;
    public long timestamp;
    public String extra;

    public static ParsedResponse parse(String response) {
        TextUtils.SimpleStringSplitter parts = new TextUtils.SimpleStringSplitter(':');
        parts.setString(response);
        Iterator<String> it = parts.iterator();
        if (!it.hasNext())
            throw new IllegalArgumentException("Blank response.");

        String section1 = it.next();
        // Text after a second colon is dropped, and a missing colon leaves extra empty. Example:
        // "1|2|T|p|v|99:x" gives kind 1, priority 2, title T, packageName p, version v, timestamp
        // 99 and extra "x".
        String section2 = it.hasNext() ? it.next() : "";

        final String[] strKeys = TextUtils.split(section1, Pattern.quote("|"));
        final int keyNum = strKeys.length;
        // Fields beyond the sixth are ignored; a non-numeric kind, priority or timestamp throws
        // NumberFormatException.
        if (keyNum < 6)
            throw new IllegalArgumentException("Wrong number of fields.");

        ParsedResponse obj = new ParsedResponse();
        obj.extra = section2;

        int i = 0;
        obj.kind = Integer.parseInt(strKeys[i++]);
        obj.priority = Integer.parseInt(strKeys[i++]);
        obj.title = strKeys[i++];
        obj.packageName = strKeys[i++];
        obj.version = strKeys[i++];
        obj.timestamp = Long.parseLong(strKeys[i++]);
        return obj;
    }

    @Override
    public String toString() {
        return TextUtils.join("|", new Object[]{
                kind, priority, title, packageName, version, timestamp});
    }
}
