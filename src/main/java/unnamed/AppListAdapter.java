/*
 * Shows a list of apps with one checkbox per row, where a check marks a package name in the
 * inherited checked-package set. The constructor fills that set through reloadItems from one of
 * three ignore lists, chosen by source. setItems then replaces the row list under lock, keeping
 * only checked apps when filtering is on, and asks the list to redraw. getView binds each recycled
 * row to its position and copies the set's state into the checkbox. User toggles come back through
 * onCheckedChanged or toggleItem, which flip the set and report the new checked count to the
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checkbox list of apps; checked state lives in the base class, keyed by package name. The
 * checks start as the apps left out by the source list: of usage tracking (UsageIgnoredApps), of
 * notification tracking (IgnoredAppsTracker) or of the most used apps (ExcludedApps).
 */
public final class AppListAdapter extends BaseListAdapter implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Receives the total number of checked packages after each toggle made through this adapter.
	 */
	public interface OnItemCheckListener {
		void onItemChecked(int checkCount);
	}

	public final LayoutInflater inflater;
	public final Context context;
	/**
	 * Held only while setItems replaces the list; getCount and getItem read the list without
	 * taking it.
	 */
	public final Object lock;
	public final ArrayList<AppItem> items;
	public final IconCache imageLoader;
	public final PackageManager packageManager;
	/**
	 * When true, setItems keeps only apps whose package is checked at the moment it runs.
	 */
	public final boolean filterEnabled;
	/**
	 * Selects the list reloadItems reads; any value other than SOURCE_NOTY or SOURCE_MUA falls
	 * back to the usage list.
	 */
	public static final int SOURCE_USAGE = 0, SOURCE_NOTY = 1, SOURCE_MUA = 2;

	public final int source;
	public final OnItemCheckListener listener;
	/**
	 * Set around the setChecked call in getView so that onCheckedChanged ignores that change
	 * instead of toggling the set.
	 */
	public boolean ignoreCheckChanges;

	public AppListAdapter(Activity act, OnItemCheckListener l, boolean filterApps) {
		this(act, l, filterApps, SOURCE_USAGE);
	}

	public AppListAdapter(Activity act, OnItemCheckListener l, boolean filterApps, int source) {
		super();
		listener = l;
		filterEnabled = filterApps;
		this.source = source;
		inflater = LayoutInflater.from(act);
		context = act.getApplicationContext();
		packageManager = context.getPackageManager();
		items = new ArrayList<AppItem>();
		lock = new Object();
		imageLoader = IconCache.Holder.instance;
		// Only the checks are loaded here; the row list stays empty until setItems is called.
		reloadItems();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AppItem getItem(int position) {
		// A position at or past the end gives null rather than an exception.
		return (position < getCount()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(2131493138, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) CommonUtils.findViewByIdSafe(convertView, R.id.icon);
			holder.textView = (TextView) CommonUtils.findViewByIdSafe(convertView, R.id.title);
			holder.checkBox = (CompoundButton) CommonUtils.findViewByIdSafe(convertView, R.id.item_check);
			holder.item = (ValueListener) CommonUtils.findViewByIdSafe(convertView, R.id.item);
			// The holder rides on the checkbox tag so that onCheckedChanged can find the row
			// position of the box that fired.
			holder.checkBox.setTag(holder);
			holder.checkBox.setOnCheckedChangeListener(this);
			CommonUtils.delayedLayoutUpdate(holder.checkBox, 16);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, because a recycled view may have shown a different row before.
		holder.position = position;
		AppItem item = getItem(position);
		// A stale position past the end returns the view without binding it.
		if (null == item) {
			return convertView;
		}
		holder.textView.setText(item.label);
		boolean checked = false;
		AppItem checkedItem = getItem(position);
		if (null != checkedItem) {
			checked = super.isChecked(checkedItem.packageName);
		}
		imageLoader.load(item.packageName, holder.imageView, packageManager);

		ignoreCheckChanges = true;
		holder.checkBox.setChecked(checked);
		ignoreCheckChanges = false;
		// The item view is grayed while checked.
		holder.item.onChange(checked);

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton c, boolean isChecked) {
		if (ignoreCheckChanges) {
			return;
		}
		// A box with no holder tag was not set up by getView and is ignored.
		ViewHolder holder = (ViewHolder) c.getTag();
		if (null == holder) {
			return;
		}
		final int position = holder.position;
		final boolean checked;
		AppItem item = getItem(position);
		if (null != item) {
			checked = super.isChecked(item.packageName);
		} else {
			checked = false;
		}
		// Toggles only when the box and the set disagree; for example, the box turns true while
		// the set lacks the package. A matching state changes nothing and the listener is not
		// called.
		if ((checked && !isChecked) || (!checked && isChecked)) {
			item = getItem(position);
			if (null != item) {
				super.toggle(item.packageName);
				listener.onItemChecked(getCheckedCount());
			}
		}
	}

	public void toggleItem(int position) {
		AppItem item = getItem(position);
		if (null != item) {
			super.toggle(item.packageName);
			listener.onItemChecked(getCheckedCount());
		}
	}

	/**
	 * Filtering reads the checked set as it stands, so reloadItems must run first; the constructor
	 * does this.
	 */
	public void setItems(ArrayList<AppItem> items) {
		synchronized (lock) {
			this.items.clear();

			if (filterEnabled) {
				for (AppItem item : items) {
					if (isChecked(item.packageName)) {
						this.items.add(item);
					}
				}
			} else {
				this.items.addAll(items);
			}
		}
		notifyDataSetChanged();
	}

	/** The checks become the apps that are not tracked now. */
	public void reloadItems() {
		HashSet<String> ignored;
		if (source == SOURCE_NOTY) {
			ignored = IgnoredAppsTracker.getInstance(context).getIgnoredApps();
		} else if (source == SOURCE_MUA) {
			ignored = ExcludedApps.getAll(context);
		} else {
			ignored = UsageIgnoredApps.getInstance(context).getIgnoredApps();
		}
		// The earlier checks are dropped, so the set ends up equal to the source list; a null list
		// leaves it empty.
		clearChecked();
		if (null != ignored) {
			checkedPackages.addAll(ignored);
		}
	}

}
