package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfAppWnd;

import java.util.ArrayList;

/**
 * The apps of one category over a period, most used first (UsageDao.buildCategoryUsageLoader,
 * one row per app). A tap opens the app's usage log when the list is selectable.
 */
public class UsageAppsListFrg extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /** The category of the usage-by-category view (grouped per app). */
    public static final int MODE = 3;

    public View contentHeader;
    public long beginTime;
    public long endTime;
    public int category = Integer.MIN_VALUE;
    public final ArrayList<String> packages = new ArrayList<>();
    public final ArrayList<String> names = new ArrayList<>();

    /** Whether a tap on an app opens its usage log. */
    public boolean isSelectable() {
        return true;
    }

    /** Shows the apps of category over [begin, end). */
    public final void setPeriod(long begin, long end, int category) {
        this.beginTime = begin;
        this.endTime = end;
        this.category = category;
        if (isAdded()) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader's end is the last day shown, the period's end the start of the day after it.
        return UsageDao.buildCategoryUsageLoader(requireContext(), MODE, category, beginTime, endTime - 1, 1);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        packages.clear();
        names.clear();
        final ArrayList<String> rows = new ArrayList<>();
        if (data != null && data.moveToFirst()) {
            do {
                // PROJECTION_SUM_PKG: 1 sum_utime, 4 p.pkg, 5 p.name
                final String pkg = data.getString(4);
                final String name = data.getString(5) != null ? data.getString(5) : pkg;
                packages.add(pkg);
                names.add(name);
                rows.add(name + "  " + DateHelper.formatDuration(context, data.getLong(1), 1, 2));
            } while (data.moveToNext());
        }
        setListAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        setListAdapter(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (isSelectable() && position < packages.size()) {
            UsageLogOfAppWnd.start(v.getContext(), packages.get(position), names.get(position));
        }
    }
}
