/*
 * Sums per-app usage records from a cursor into maps keyed by package name, with each record
 * clipped to a fixed time window, and exposes the result as a read-only Cursor. load fills
 * packageNames, durations, titles, categories and launchCounts under the table's lock. It then
 * sorts packageNames either by title or by duration, longest first. AppUsageCursor keeps a
 * reference to the table and looks each column up in the maps on every call, so a later load shows
 * up in an open cursor. clone gives an independent copy of the collections.
 */
package unnamed;

import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public final class AppUsageTable implements Cloneable {
    /**
     * Row order for the cursor. load fills it from the keys of durations, so it holds each package
     * once.
     */
    public ArrayList<String> packageNames;
    /**
     * durations sums the clipped time over all records for a package, while launchCounts keeps the
     * value from the last record read.
     */
    public ArrayMap<String, Long> durations, launchCounts;
    public ArrayMap<String, String> titles, categories;
    /**
     * Chooses the sort in load: true sorts by title, false sorts by total duration with the
     * longest first.
     */
    public final boolean sortByName;
    /**
     * Window that each record's interval is clipped to. beginTime also supplies the day index for
     * column 6.
     */
    public final long beginTime, endTime;

    public AppUsageTable(long beginTime, long endTime, boolean sortByName) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.sortByName = sortByName;

        packageNames = new ArrayList<>();
        durations = new ArrayMap<>();
        titles = new ArrayMap<>();
        categories = new ArrayMap<>();
        launchCounts = new ArrayMap<>();
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies the field references only, so each collection is rebuilt below to
            // keep changes to the copy out of the original. The catch cannot be reached because
            // the class implements Cloneable.
            AppUsageTable ret = (AppUsageTable)super.clone();
            ret.durations = new ArrayMap<>(ret.durations);
            ret.titles = new ArrayMap<>(ret.titles);
            ret.categories = new ArrayMap<>(ret.categories);
            ret.launchCounts = new ArrayMap<>(ret.launchCounts);
            ret.packageNames = (ArrayList<String>)ret.packageNames.clone();
            return ret;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Empties all five collections together so packageNames and the maps stay in step. load calls
     * this before refilling.
     */
    public void clear() {
        packageNames.clear();
        durations.clear();
        titles.clear();
        categories.clear();
        launchCounts.clear();
    }

    /**
     * Orders packages by stored title and breaks ties by package name, so packages with equal
     * titles still get a fixed order.
     */
    public final int compareTitles(String a, String b) {
        int r = titles.getOrDefault(a, null).compareTo(titles.getOrDefault(b, null));
        return r != 0 ? r : a.compareTo(b);
    }

    /**
     * Reads the cursor's current row before calling moveToNext, so the cursor must already sit on
     * its first row.
     */
    public void load(Cursor cursor) {
        // A single FileInfo is reused for every row and refilled by readRecord.
        FileInfo fileInfo = new FileInfo();
        synchronized (this) {
            clear();
            UsageIgnoredApps uia = UsageIgnoredApps.getInstance(AppContext2.getContext());
            do {
                CommonUtils.readRecord(cursor, fileInfo);
                // Only rows with fileKind 7 count. For those rows, path holds the package name and
                // the other FileInfo fields carry the usage data read below.
                if (fileInfo.fileKind != 7) continue;
                String pkgName = fileInfo.path;
                if (TextUtils.isEmpty(pkgName)) continue;
                long duration = fileInfo.lastModified;//duration
                // Skips rows with no positive duration and rows for apps in the ignored list.
                if (duration <= 0 || uia.isIgnored(pkgName)) continue;

                long from = fileInfo.capacity;//begin time
                long to = from + duration;//end time
                // clip the usage interval to [beginTime, endTime]
                if (from >= beginTime) {
                    if (to >= endTime) {
                        duration -= to - endTime;
                    }
                } else {
                    if (to >= endTime) {
                        duration = endTime - beginTime;
                    } else {
                        duration -= beginTime - from;
                    }
                }
                // An interval that lies wholly outside the window ends here with a non-positive
                // duration. For example, from 250 with duration 10 and endTime 200 gives 10 - 60 =
                // -50.
                if (duration <= 0) continue;
                // Repeated records for one package add their clipped durations. Title, category
                // and launch count are overwritten, so the last row read wins.
                Long oldDur = durations.get(pkgName);
                durations.put(pkgName, oldDur != null ? oldDur + duration : duration);

                titles.put(pkgName, fileInfo.mimeType);
                categories.put(pkgName, fileInfo.displayName);
                launchCounts.put(pkgName, fileInfo.createdTime);
            } while (cursor.moveToNext());

            packageNames.addAll(durations.keySet());
            if (sortByName) {
                Collections.sort(packageNames, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return compareTitles(a, b);
                    }
                });
            } else {
                // Sorts by longest total duration first, and falls back to compareTitles when
                // durations are equal.
                Collections.sort(packageNames, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        long da = durations.getOrDefault(a, null);
                        long db = durations.getOrDefault(b, null);
                        return da == db ? compareTitles(a, b) : (da < db ? 1 : -1);
                    }
                });
            }
        }
    }

    /**
     * Cursor over a table's live contents. It copies nothing, so its rows and values follow
     * packageNames and the maps as they stand at each call.
     */
    public static class AppUsageCursor extends AbstractCursor {
        public AppUsageTable table;
        public String[] columnNames;

        public AppUsageCursor(AppUsageTable table) {
            super();
            this.table = table;
            // Copies the projection so that renaming column 0 to _id leaves the shared array
            // unchanged.
            columnNames = Arrays.copyOf(UsageColumns.PROJECTION_DETAIL,
              UsageColumns.PROJECTION_DETAIL.length);
            columnNames[0] = "_id";
        }

        /**
         * Maps the cursor position to a package name and throws for any position outside 0 to
         * size-1.
         */
        public final String currentPackageName() {
            int position = getPosition();
            if (position < 0) {
                throw new CursorIndexOutOfBoundsException("Before first row.");
            }
            if (position >= table.packageNames.size()) {
                throw new CursorIndexOutOfBoundsException("After last row.");
            }
            return table.packageNames.get(position);
        }

        /**
         * Returns the column value for the current row. A bad column, a bad position or any other
         * exception yields null, so the typed getters see null instead of an error.
         */
        public final Object valueAt(int nColumn) {
            try {
                if (nColumn < 0 || nColumn >= columnNames.length) {
                    throw new CursorIndexOutOfBoundsException("Requested nColumn: " +
                        nColumn + ", # of columns: " + columnNames.length);
                }
                String pkgName = currentPackageName();
                switch (nColumn) {
                    case 0:
                        // Row ids start at 1, so position 0 gives _id 1.
                        return getPosition() + 1;
                    case 1:
                        return table.durations.getOrDefault(pkgName, null);
                    // Columns 2, 3 and 10 are always int 0, and column 7 is always long 0.
                    case 2:
                        return 0;
                    case 3:
                        return 0;
                    case 4:
                        return pkgName;
                    case 5:
                        return table.titles.getOrDefault(pkgName, null);
                    case 6:
                        // Every row shares the day index of the window start.
                        return DateHelper.toDayIndex(table.beginTime);
                    case 7:
                        return 0L;
                    case 8:
                        return table.categories.getOrDefault(pkgName, null);
                    case 9:
                        return table.launchCounts.getOrDefault(pkgName, null);
                    case 10:
                        return 0;
                }
                throw new IllegalArgumentException("unhandled column idx: " + nColumn);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        public byte[] getBlob(int nColumn) {
            return (byte[])valueAt(nColumn);
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }

        @Override
        public int getCount() {
            // The row count follows packageNames, so it changes if load runs again.
            return table.packageNames.size();
        }

        /**
         * The numeric getters share one rule: null becomes 0, a Number is converted, and anything
         * else is parsed from its text.
         */
        @Override
        public double getDouble(int nColumn) {
            Object value = valueAt(nColumn);
            if (value == null) {
                return 0;
            } else if (value instanceof Number) {
                return ((Number)value).doubleValue();
            }
            return Double.parseDouble(value.toString());
        }

        @Override
        public float getFloat(int nColumn) {
            Object value = valueAt(nColumn);
            if (value == null) {
                return 0;
            } else if (value instanceof Number) {
                return ((Number)value).floatValue();
            }
            return Float.parseFloat(value.toString());
        }

        @Override
        public int getInt(int nColumn) {
            Object value = valueAt(nColumn);
            if (value == null) {
                return 0;
            } else if (value instanceof Number) {
                return ((Number)value).intValue();
            }
            // A non-numeric string, such as the package name in column 4, makes parseInt throw
            // NumberFormatException.
            return Integer.parseInt(value.toString());
        }

        @Override
        public long getLong(int nColumn) {
            Object value = valueAt(nColumn);
            if (value == null) {
                return 0;
            } else if (value instanceof Number) {
                return ((Number)value).longValue();
            }
            return Long.parseLong(value.toString());
        }

        @Override
        public short getShort(int nColumn) {
            Object value = valueAt(nColumn);
            if (value == null) {
                return 0;
            } else if (value instanceof Number) {
                return ((Number)value).shortValue();
            }
            return Short.parseShort(value.toString());
        }

        @Override
        public String getString(int nColumn) {
            // Unlike the numeric getters, this one keeps null as null.
            Object value = valueAt(nColumn);
            if (value == null) {
                return null;
            }
            return value.toString();
        }

        @Override
        public boolean isNull(int nColumn) {
            // True both for a stored null and for any lookup that failed inside valueAt.
            return valueAt(nColumn) == null;
        }
    }
}
