/*
 * A CursorLoader that, after each load, splits consecutive cursor rows into groups and records
 * each group's start position, key and row count in a shared SparseValueStore. With mode 0 the key
 * is a hash of columns 6 and 5; otherwise it comes from column 4's time with hour and minute
 * cleared. Groups are built only from adjacent rows, so the query's sort order decides them.
 * loadInBackground rebuilds the store under its lock, and getGroups reads it under the same lock.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import java.util.Calendar;

public final class GroupedCursorLoader extends CursorLoader {
    public final SparseValueStore groups;
    public int mode;

    public GroupedCursorLoader(Context context, Uri uri, String[] strArr, String str, String[] strArr2, String str2, int i) {
        super(context, uri, strArr, str, strArr2, str2);
        this.mode = i;
        this.groups = new SparseValueStore();
    }

    /**
     * Each row is compared only with the key of the current run, so equal keys separated by other
     * keys form separate groups. Example: keys A,A,B,B,B,C give timestamps {0:A, 2:B, 5:C} and
     * counts {0:2, 2:3, 5:1}. An empty cursor leaves both maps cleared. Either way the cursor is
     * moved back to its first row for the caller.
     */
    public static void buildGroups(Cursor cursor, SparseValueStore sparseValueStore, boolean z) {
        long truncateKey;
        sparseValueStore.timestamps.clear();
        sparseValueStore.counts.clear();
        if (cursor.moveToFirst()) {
            Calendar calendar = null;
            StringBuilder stringBuilder = z ? new StringBuilder() : null;
            if (!z) {
                calendar = DateHelper.getCalendar();
            }
            int i = 0;
            int i2 = 0;
            long j = 0;
            int i3 = 0;
            do {
                if (!z) {
                    calendar.setTimeInMillis(cursor.getLong(4));
                    // Fields 11 and 12 are Calendar.HOUR_OF_DAY and MINUTE, and both are cleared
                    // before the key is taken.
                    calendar.set(11, 0);
                    calendar.set(12, 0);
                    truncateKey = StringUtils2.truncateKey(calendar, 13, 0, 14, 0);
                } else {
                    String string = cursor.getString(6);
                    String string2 = cursor.getString(5);
                    stringBuilder.setLength(0);
                    stringBuilder.append('a').append(string).append('p').append(string2);
                    // Two different column pairs whose joined strings share a hashCode fall into
                    // the same group.
                    truncateKey = (long) stringBuilder.toString().hashCode();
                }
                if (i3 == 0) {
                    j = truncateKey;
                }
                if (truncateKey != j) {
                    sparseValueStore.timestamps.put(i2, j);
                    sparseValueStore.counts.put(i2, i);
                    j = truncateKey;
                    i = 0;
                    i2 = i3;
                }
                i++;
                i3++;
            } while (cursor.moveToNext());
            sparseValueStore.timestamps.put(i2, j);
            sparseValueStore.counts.put(i2, i);
        }
        cursor.moveToFirst();
    }

    public final SparseValueStore getGroups() {
        // Returns null rather than an empty store when there are no groups, and hands out clone()
        // instead of the lock-protected live store.
        synchronized (this.groups) {
            if (this.groups.timestamps.size() == 0) {
                return null;
            }
            SparseValueStore clone = this.groups.clone();
            return clone;
        }
    }

    @Override
    public final Cursor loadInBackground() {
        // Holding the lock for the whole load keeps getGroups from seeing a half-built store. Any
        // exception from the query is swallowed and treated like a null cursor, which clears both
        // maps and returns null.
        synchronized (this.groups) {
            Cursor cursor;
            try {
                cursor = super.loadInBackground();
            } catch (Exception e) {
                cursor = null;
            }
            if (cursor != null) {
                buildGroups(cursor, this.groups, this.mode == 0);
                return cursor;
            }
            this.groups.timestamps.clear();
            this.groups.counts.clear();
            return null;
        }
    }
}
