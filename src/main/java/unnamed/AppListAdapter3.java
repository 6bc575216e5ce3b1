/*
 * Backs a list or grid of installed apps, with text filtering, a fast-scroll section index and
 * relays for check-box clicks and icon taps. AppFilter builds a list of indexes into apps, and
 * publishResults stores it in filteredPositions. getCount, getItem and getFilteredPosition then
 * read each visible position through that list, or straight from apps when it is null. Sections
 * are offered only while nothing is filtered and no row is swipe-selected. Subclasses supply
 * createHolder to bind an item's views.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public abstract class AppListAdapter3 extends CheckableListAdapter
	implements View.OnClickListener, View.OnTouchListener, Filterable, SectionIndexer {
	public static final String CLASS_NAME = AppListAdapter3.class.getName();
	/**
	 * Built from the full class name, so the key differs from keys built the same way by other
	 * classes.
	 */
	public static final String stateKey = CLASS_NAME + ".st";

	public LayoutInflater inflater;
	public ArrayList<AppObj> apps;
	public SectionIndex sections;

	/** The column mode of the grid; 2 lays items out as tiles. */
	public int viewMode;
	/** The page's list mode (AppListStore.sortApps), which decides each item's second line. */
	public int listMode;
	public PackageManager packageManager;
	/**
	 * Taken from IconCache.Holder.instance, so every adapter uses the same cache object.
	 */
	public IconCache iconLoader;
	public ItemListener listener;

	/** Rows marked by swiping, to be uninstalled together. */
	public HashSet<Integer> selectedPositions;
	/**
	 * Null means no filter is active; otherwise it holds indexes into apps in ascending order,
	 * since performFiltering scans apps from index 0 up.
	 */
	public ArrayList<Integer> filteredPositions;
	public AppFilter filter;
	public ContentObserver contentObserver;
	public int changeCount;

	public AppListAdapter3(AppCompatActivity activity, @NonNull ActionMode.Callback callback, @Nullable ItemListener listener) {
		super(activity, callback);
		this.listener = listener;
		inflater = LayoutInflater.from(activity);
		packageManager = activity.getApplicationContext().getPackageManager();
		apps = new ArrayList<>();
		changeCount = 0;
		iconLoader = IconCache.Holder.instance;
		selectedPositions = new HashSet<>();
		filter = new AppFilter();
		filteredPositions = null;
		contentObserver = new SimpleContentObserver() {
			@Override
			public void onChange(boolean selfChange) {
				// the pending change count is read but not acted on
				int pending = changeCount;
			}
		};
	}

	public interface ItemListener {
		void onItemClick2(int index);
		void onIconTouch(int position);
	}

	public final class AppFilter extends Filter {
		private AppFilter() {
		}

		@Override
		public final FilterResults performFiltering(CharSequence keyword) {
			FilterResults ret = new FilterResults();
			final int count = apps.size();

			// An empty or null keyword returns null values, which publishResults stores so that
			// isFiltered turns false and the full list shows again.
			if (keyword == null || keyword.length() == 0) {
				ret.count = count;
				ret.values = null;
				return ret;
			}

			final AppContext2 ctx = AppContext2.getInstance();
			final boolean includeAppName = PrefWnd.isFindAppName(ctx);
			final boolean includePkgName = PrefWnd.isFindPkgName(ctx);
			final boolean includeExtraLabel = PrefWnd.isFindExtraLabel(ctx);

			final Locale locale = Locale.getDefault();
			// Matching ignores case under the default locale: the keyword "Cam" becomes "cam" and
			// matches the label "Camera".
			final String compareStr = keyword.toString().toLowerCase(locale);
			final ArrayList<Integer> list = new ArrayList<>(count);
			for (int i = 0; i < count; ++i) {
				final AppObj app = apps.get(i);
				// The else-if chain adds each index at most once, even when label, package name
				// and extra label all match; with all three search options off, nothing matches.
				if (includeAppName && app.label.toLowerCase(locale).contains(compareStr)) {
					list.add(i);
				} else if (includePkgName && app.packageName.toLowerCase(locale).contains(compareStr)) {
					list.add(i);
				} else if (includeExtraLabel && app.extraLabel != null && app.extraLabel.toLowerCase(locale).contains(compareStr)) {
					list.add(i);
				}
			}

			ret.count = list.size();
			ret.values = list;
			return ret;
		}

		@SuppressWarnings("unchecked")
		@Override
		public final void publishResults(CharSequence keyword, FilterResults results) {
			filteredPositions = (ArrayList<Integer>) results.values;
			// An empty result, including an empty keyword over an empty apps list, invalidates the
			// data instead of reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	public final Filter getFilter() {
		return filter;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Tile mode uses its own view type, so a recycled view of one layout is never handed back
		// to the other.
		return viewMode == 2 ? 1 : 0;
	}

	/** The views of one item, kept in its tag. */
	public static class ItemHolder {
		public ImageView icon;
		public TextView title;
		public TextView summary;
		public CompoundButton check;
		public View scale;
		public View alpha;
		public View trans;
	}

	public abstract ItemHolder createHolder(View view);

	public boolean isFiltered() {
		return filteredPositions != null;
	}

	public final boolean canShowSections() {
		// Any active filter or swipe selection hides the index, because section positions count
		// rows of the full list.
		return sections != null && !isFiltered() && getSelectedCount() == 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (!canShowSections()) {
			return 0;
		}

		// In a flat index every position is its own section, so the index passes through
		// unchanged.
		if (sections.flat) {
			return position;
		}

		return sections.sectionFor(position);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (!canShowSections()) {
			return 0;
		}

		if (sections.flat) {
			return sectionIndex;
		}

		// A section index outside the positions array falls back to the top of the list.
		if (sectionIndex >= 0 && sectionIndex < sections.positions.length) {
			return sections.positions[sectionIndex];
		} else {
			return 0;
		}
	}

	@Override
	public Object[] getSections() {
		if (!canShowSections()) {
			return new String[0];
		} else {
			return sections.titles;
		}
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}

		// Only the check view is handled; its plain tag holds the row position as an Integer.
		if (v.getId() == R.id.check) {
			int position = (Integer) v.getTag();
			listener.onItemClick2(position);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (listener == null) {
			return false;
		}
		// Only the finger lifting off the icon counts, and returning true consumes it; the
		// position is read from the tag keyed by R.id.icon, not from the plain tag.
		if (view.getId() == R.id.icon && motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
			int position = (Integer) view.getTag(R.id.icon);
			listener.onIconTouch(position);
			return true;
		}
		return false;
	}

	public HashSet<String> getAllPackageNames() {
		// Reads apps directly, so the active filter is ignored; null entries are skipped and
		// duplicate names collapse into one.
		final int size = apps.size();
		HashSet<String> set = new HashSet<>(size);
		for (int i = 0; i < size; ++i) {
			final AppObj app = apps.get(i);
			if (app == null) {
				continue;
			}
			set.add(app.packageName);
		}
		return set;
	}

	public int getFilteredPosition(int position) {
		if (filteredPositions == null) {
			return position;
		} else {
			// Turns a visible row into an index into apps: with filteredPositions [3, 7], row 1
			// maps to apps index 7.
			return filteredPositions.get(position);
		}
	}

	@Nullable
	public ArrayList<String> getSelectedPackageNames(boolean userAppOnly) {
		final int total = getCheckedCount();
		if (total <= 0) {
			return null;
		}

		ArrayList<String> list = new ArrayList<>(total);
		// Each selected id goes through getItem, so ids are read as visible positions and mapped
		// through the current filter.
		for (Integer curPosition : selection.selectedIds) {
			AppObj app = getItem(curPosition);
			if (app == null) {
				continue;
			}
			if (userAppOnly && !app.userApp) {
				continue;
			}
			list.add(app.packageName);
		}
		// Returns null, not an empty list, when no selected app is left after the userAppOnly
		// check.
		if (list.size() == 0) {
			return null;
		}
		return list;
	}

	public int getSelectedCount() {
		return selectedPositions.size();
	}

	@Nullable
	@Override
	public AppObj getItem(int position) {
		position = getFilteredPosition(position);
		// A mapped index beyond the end of apps yields null instead of an exception.
		if (position < apps.size()) {
			return apps.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		if (filteredPositions != null) {
			return filteredPositions.size();
		}
		return apps.size();
	}
}
