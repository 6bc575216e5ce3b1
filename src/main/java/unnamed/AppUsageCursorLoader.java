/*
 * Runs the query in the background and, by the mode fixed in the constructor, turns the cursor
 * into one or two summaries that the UI reads through snapshot getters. Each update method locks
 * its own summary, empties every summary and the diff state through clearData, and then loads from
 * the cursor. Each getter locks the same summary and returns a clone, or null when that summary is
 * empty or is not built for the mode. In modes 4 and 5 the delivered cursor is rebuilt from the
 * per-app table, and mode 5 also diffs it against the cursor last given to setLastCursor.
 */
package unnamed;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

public final class AppUsageCursorLoader extends CursorLoader {
  /**
   * Chooses the summaries built and the update run: 1 daily, 2 hourly, 3 hourly plus monthly, 4
   * and 5 per-app, 10 events; any other value builds none and delivers the query cursor as loaded.
   */
  public final int mode;
  /**
   * Holds the constructor's logGrouping argument, not the sort order given to the query;
   * updateHourly passes it to UsageDao.queryPkgUsageRange.
   */
  public final String sortOrder;

  /**
   * Read and written under the lock on AppUsageCursorLoader.class, which all instances share; set
   * only in mode 5 and dropped by clearData.
   */
  public CursorCacheAdapter usageStats;
  public Cursor lastCursor;

  /**
   * The constructor leaves exactly the summaries of the chosen mode non-null, so each getter's
   * null check tells whether its summary belongs to this mode.
   */
  public final SparseDateIndex dailySummary;
  public final HourlyStats hourlySummary;
  public final AppUsageTable perAppSummary;
  public final MonthlySummary monthlySummary;
  public final PerAppList perAppList;
  public final EventSummary eventSummary;

  public AppUsageCursorLoader(Context context, int mode,
                              long startTime, long endTime,
                              Uri uri, String[] projection,
                              String selection, String[] selectionArgs,
                              String sortOrder, String logGrouping,
                              boolean groupOnlyInstalled) {
    super(context, uri, projection, selection, selectionArgs, sortOrder);

    this.mode = mode;
    this.sortOrder = logGrouping;

    usageStats = null;

    switch (mode) {
      case 1:
        dailySummary = new SparseDateIndex();
        hourlySummary = null;
        monthlySummary = null;
        perAppSummary = null;
        perAppList = null;
        eventSummary = null;
        break;

      case 2:
        dailySummary = null;
        hourlySummary = new HourlyStats(startTime, endTime);
        monthlySummary = null;
        perAppSummary = null;
        perAppList = null;
        eventSummary = null;
        break;


      case 3:
        dailySummary = null;
        hourlySummary = new HourlyStats(startTime, endTime);
        monthlySummary = new MonthlySummary();
        perAppSummary = null;
        perAppList = null;
        eventSummary = null;
        break;

      case 4:
      case 5:
        dailySummary = null;
        hourlySummary = null;
        monthlySummary = null;
        perAppSummary = new AppUsageTable(startTime, endTime, groupOnlyInstalled);
        perAppList = new PerAppList(groupOnlyInstalled);
        eventSummary = null;
        break;

      case 10:
        dailySummary = null;
        hourlySummary = null;
        monthlySummary = null;
        perAppSummary = null;
        perAppList = null;
        eventSummary = new EventSummary(startTime, endTime);
        break;

      default:
        dailySummary = null;
        hourlySummary = null;
        monthlySummary = null;
        perAppSummary = null;
        perAppList = null;
        eventSummary = null;
        break;
    }
  }

  @Override
  public Cursor loadInBackground() {
    Cursor data;
    try {
      // A query that throws is handled like one that returns null: every summary is cleared and
      // the loader delivers null.
      data = super.loadInBackground();
    } catch (Exception e) {
      data = null;
    }

    if (data == null) {
      clearData();
      return null;
    }

    // An empty cursor skips the summary update, so the summaries keep what the last non-empty load
    // put in them; mode 5 then diffs the previous cursor against null.
    if (data.moveToFirst()) {
      switch (mode) {
        case 1:
          updateDaily(data);
          break;

        case 2:
          updateHourlyBasic(data);
          break;

        case 3:
          updateHourly(data);
          break;

        case 4:
        case 5:
          // convertCursor closes the query cursor and returns a cursor over the per-app table,
          // which is the one delivered and diffed.
          data = convertCursor(data);
          break;

        case 10:
          updateEvents(data);
          break;
      }

      if (mode == 5) {
        synchronized (AppUsageCursorLoader.class) {
          usageStats = new CursorCacheAdapter(lastCursor, data);
          usageStats.calculateDiff();
        }
      }
    } else if (mode == 5) {
      synchronized (AppUsageCursorLoader.class) {
        usageStats = new CursorCacheAdapter(lastCursor, null);
        usageStats.calculateDiff();
      }
    }

    // The update methods may leave the cursor past its first row, so it is rewound before
    // delivery.
    data.moveToFirst();
    return data;
  }

  public CursorCacheAdapter getUsageStats() {
    // The null check runs outside the lock; the lock only orders this read against writes made in
    // loadInBackground and clearData.
    if (usageStats == null) {
      return null;
    }
    synchronized (AppUsageCursorLoader.class) {
      return usageStats;
    }
  }

  public PerAppList getPerAppSnapshot() {
    if (perAppList == null) {
      return null;
    }
    synchronized (perAppList) {
      if (perAppList.groupKeys.size() == 0) {
        return null;
      }
      return perAppList.clone();
    }
  }

  public EventSummary getEventSnapshot() {
    if (eventSummary == null) {
      return null;
    }
    synchronized (eventSummary) {
      if (eventSummary.count() == 0) {
        return null;
      }
      return eventSummary.copy();
    }
  }

  public HourlyStats getHourlySnapshot() {
    if (hourlySummary == null) {
      return null;
    }
    synchronized (hourlySummary) {
      if (hourlySummary.hourCount() == 0) {
        return null;
      }
      return hourlySummary.clone();
    }
  }

  public MonthlySummary getMonthlySnapshot() {
    if (monthlySummary == null) {
      return null;
    }
    synchronized (monthlySummary) {
      if (monthlySummary.count() == 0) {
        return null;
      }
      return monthlySummary.clone();
    }
  }

  public SparseDateIndex getDailySnapshot() {
    if (dailySummary == null) {
      return null;
    }
    synchronized (dailySummary) {
      if (dailySummary.keys.length == 0) {
        return null;
      }
      return dailySummary.clone();
    }
  }

  /**
   * @param cursor as a reference
   */
  public void setLastCursor(Cursor cursor) {
    synchronized (AppUsageCursorLoader.class) {
      lastCursor = cursor;
    }
  }

  public final void clearData() {
    // Each summary is reset under its own lock; when an update method already holds that lock,
    // Java's reentrant monitors let this call proceed.
    synchronized (AppUsageCursorLoader.class) {
      usageStats = null;
      lastCursor = null;
    }

    if (dailySummary != null) {
      synchronized (dailySummary) {
        // Daily data is reset by pointing at the shared empty arrays; getDailySnapshot treats a
        // zero-length key array as empty.
        dailySummary.values = SparseDateIndex.EMPTY_STRINGS;
        dailySummary.keys = SparseDateIndex.EMPTY_INTS;
        dailySummary.times = SparseDateIndex.EMPTY_LONGS;
      }
    }
    if (hourlySummary != null) {
      synchronized (hourlySummary) {
        hourlySummary.reset();
      }
    }
    if (monthlySummary != null) {
      synchronized (monthlySummary) {
        monthlySummary.clear();
      }
    }
    if (perAppSummary != null) {
      synchronized (perAppSummary) {
        perAppSummary.clear();
      }
    }
    if (perAppList != null) {
      synchronized (perAppList) {
        perAppList.clear();
      }
    }
    if (eventSummary != null) {
      synchronized (eventSummary) {
        eventSummary.entries.clear();
        eventSummary.lastIndex = -1;
      }
    }
  }

  public final void updateDaily(Cursor data) {
    synchronized (dailySummary) {
      clearData();
      dailySummary.loadFromCursor(data);
    }
  }

  public final void updateEvents(Cursor data) {
    synchronized (eventSummary) {
      clearData();
      eventSummary.load(data);
    }
  }

  public final void updateHourlyBasic(Cursor data) {
    synchronized (hourlySummary) {
      clearData();
      hourlySummary.loadFromCursor(data);
    }
  }

  /**
   * Takes the hourly lock and then the monthly lock, the only place two summary locks are held
   * together. Hourly rows are loaded first, and their start and end times then bound the package
   * usage query that fills the monthly summary. A null query result leaves the monthly summary
   * empty.
   */
  public final void updateHourly(Cursor data) {
    synchronized (hourlySummary) {
      clearData();
      hourlySummary.loadFromCursor(data);
      synchronized (monthlySummary) {
        long millis = hourlySummary.startMillis;
        data = UsageDao.queryPkgUsageRange(getContext(), sortOrder, millis, hourlySummary.endMillis);
        if (data != null) {
          monthlySummary.load(data);
          data.close();
        }
      }
    }
  }

  /**
   * Closes the given cursor after copying it into the per-app table, so callers must not use it
   * afterwards.
   */
  public final Cursor convertCursor(Cursor data) {
    synchronized (perAppSummary) {
      clearData();
      perAppSummary.load(data);
      data.close();

      AbstractCursor usageCursor = new AppUsageTable.AppUsageCursor(perAppSummary);

      synchronized (perAppList) {
        perAppList.clear();
        // Grouping runs only when the table has rows; the cursor is rewound afterwards because
        // groupRows may move it.
        if (usageCursor.moveToFirst()) {
          perAppList.groupRows(usageCursor);
        }
        usageCursor.moveToFirst();
      }

      return usageCursor;
    }
  }

}
