/*
 * Defines the content URIs for activity records and their time view, plus column lists for
 * querying them: two join an activity table aliased a with a package table aliased p, and one
 * reads the activity table alone.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ActContract implements BaseColumns {
    public static final Uri ACT_URI = Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/act");
    public static final Uri ACT_TIME_URI = Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/act/time");

    /**
     * end_time is computed in the query as time plus dur, so it needs no stored column.
     */
    public static final String[] PROJECTION_WITH_PKG = new String[] {
            "a."+ _ID,
            "a.time",
            "a.type",
            "a.pid",
            "a.dur",
            "(a.time+a.dur) end_time",
            "p.pkg",
            "p.name",
    };
    public static final String[] PROJECTION_FULL = new String[] {
            "a."+ _ID,
            "a.time",
            "a.type",
            "a.pid",
            "a.dur",
            "(a.time+a.dur) end_time",
            "p.pkg",
            "p.name",
            "p.ver",
            "p.time",
    };
    public static final String[] PROJECTION_ACT = new String[] {
            _ID,
            "time",
            "type",
            "pid",
            "dur",
    };
}
