/*
 * Content URIs and column projections for reading usage data from a content provider. The
 * projections refer to a usage table aliased u and a package table aliased p, which the query
 * using them must define. PROJECTION_DETAIL returns raw rows. The SUM and AVG projections
 * aggregate utime, acount and noty under the aliases sum_* or ave_*. PROJECTION_CATEGORY adds a
 * category column and a distinct-pid count.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class UsageColumns implements BaseColumns {
    /**
     * All three URIs share one authority; usage/time and usage/detail are sub-paths of usage.
     */
    public static final Uri USAGE_URI =
            Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/usage");

    public static final Uri USAGE_TIME_URI =
            Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/usage/time");

    public static final Uri USAGE_DETAIL_URI =
            Uri.parse("content://com.lorsaza.gphone.uninstaller.pro.data/usage/detail");

    public static final String[] PROJECTION_ID = {
            UsageColumns._ID,
    };

    /**
     * The aggregates are renamed, so cursors must read them as sum_utime, sum_acount and sum_noty.
     */
    public static final String[] PROJECTION_SUM = {
            "u." + UsageColumns._ID,
            "SUM(u.utime) AS sum_utime",
            "SUM(u.acount) AS sum_acount",
            "SUM(u.noty) AS sum_noty",
            "p.pkg",
            "p.name",
    };

    /**
     * The averages use the prefix "ave_", not "avg_", so readers must ask for ave_utime and the
     * like.
     */
    public static final String[] PROJECTION_AVG = {
            "u." + UsageColumns._ID,
            "AVG(u.utime) AS ave_utime",
            "AVG(u.acount) AS ave_acount",
            "AVG(u.noty) AS ave_noty",
            "p.pkg",
            "p.name",
    };

    public static final String[] PROJECTION_DETAIL = {
            "u." + UsageColumns._ID,
            "u.utime",
            "u.acount",
            "u.noty",
            "p.pkg",
            "p.name",
            "u.time",
            "u.pid",
            "p.ver",
            "p.time",
            "p.type",
    };

    /**
     * Adds p._id, p.ver, p.time and p.type to the sums, so each row carries its package's own
     * columns. Both u.time and p.time are present.
     */
    public static final String[] PROJECTION_SUM_PKG = {
            "u." + UsageColumns._ID,
            "SUM(u.utime) AS sum_utime",
            "SUM(u.acount) AS sum_acount",
            "SUM(u.noty) AS sum_noty",
            "p.pkg",
            "p.name",
            "u.time",
            "p._id",
            "p.ver",
            "p.time",
            "p.type",
    };

    public static final String[] PROJECTION_SUM_TIME = {
            "u." + UsageColumns._ID,
            "SUM(u.utime) AS sum_utime",
            "SUM(u.acount) AS sum_acount",
            "SUM(u.noty) AS sum_noty",
            "p.pkg",
            "p.name",
            "u.time",
    };

    /**
     * fcat takes p.ucat unless it is -1, then falls back to p.cat. For example, ucat 3 gives 3,
     * while ucat -1 with cat 7 gives 7. cnt_app counts distinct u.pid values.
     */
    public static final String[] PROJECTION_CATEGORY = {
            "u." + UsageColumns._ID,
            "SUM(u.utime) AS sum_utime",
            "SUM(u.acount) AS sum_acount",
            "SUM(u.noty) AS sum_noty",
            "p.pkg",
            "p.name",
            "u.time",
            "(CASE WHEN p.ucat=-1 THEN p.cat ELSE p.ucat END) AS fcat",
            "COUNT(DISTINCT u.pid) AS cnt_app",
    };
}
