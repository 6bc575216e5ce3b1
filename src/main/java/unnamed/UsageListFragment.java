/*
 * Shows a list of packages and keeps their stored times and average usage in step with a content
 * provider. The loader hands items to onItemsLoaded, which copies them into items under lock,
 * pushes them to the adapter and starts a LoadUsageTask. That task resets each item, fills huTime,
 * lcTime and avgUsage from two queries in the background, and then refreshes the adapter. A
 * ContentObserver on UsageColumns2.CONTENT_URI restarts loading through RefreshHelper after a
 * short delay. Limit edits set selectionChanged, and onFinish then starts an UpdateTimesTask that
 * writes selected items back and notifies that URI, which in turn triggers a reload.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lorsaza.gphone.uninstaller.wnd.AboutWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * List of packages with their daily limit, next-check time and average usage. The host activity must
 * implement Callbacks, or the cast in onAttach throws.
 */
public final class UsageListFragment extends TrackedBase implements
		AppListAdapter2.ItemListener, UsageLimitDialogFragment.TimeLimitListener,
		AppListLoader.ItemsListener {
	public interface Callbacks {
		void onCountChanged(int count);
		void onSelectedChanged(int selected);
	}

	private static final String ARG_RECENT_MODE = "lrao", ARG_PKG = "pk", STATE_SELECTION_CHANGED = "sel_changed";
	private static final int RESULT_ABOUT = 20;
	/**
	 * loading is set by a LoadUsageTask's onPreExecute and cleared when it finishes or is
	 * cancelled; start refuses a new task while it is set. updating does the same for
	 * UpdateTimesTask, which onFinish checks.
	 */
	public final AtomicBoolean loading = new AtomicBoolean(false), updating = new AtomicBoolean(false);
	public Callbacks listener;
	public AppListAdapter2 adapter;
	public ArrayList<AppItem> items;
	public boolean selectionChanged, recentMode;
	public LoadUsageTask loadTask;
	public RefreshHelper refresher;
	/**
	 * Guards items: held while the list is replaced, handed to the adapter or copied by
	 * UpdateTimesTask, and for the whole of a LoadUsageTask's two queries.
	 */
	public final Object lock = new Object();
	public ContentObserver observer;

	/**
	 * recentLastReAppearOnTop becomes recentMode for the adapter. A non-null pkgToSelect is
	 * scrolled to by the first refresh that finds it.
	 */
	public static UsageListFragment newInstance(final boolean recentLastReAppearOnTop,
			final String pkgToSelect) {
		final UsageListFragment fragment = new UsageListFragment();
		final Bundle args = new Bundle();
		args.putBoolean(ARG_RECENT_MODE, recentLastReAppearOnTop);
		args.putString(ARG_PKG, pkgToSelect);
		fragment.setArguments(args);
		return fragment;
	}

	public static void refresh(final UsageListFragment fragment) {
		fragment.refreshAndSelect();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ensureListView();
		final ListView lv = listView;
		lv.setDivider(null);
		lv.setClipToPadding(true);
		lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		lv.requestFocus();
		setEmptyText(getString(R.string.no_last_usage_data));

		adapter = new AppListAdapter2(getActivity(), this, recentMode);
		setListAdapter(adapter);
		notifyCount(0);
		notifySelected(adapter.getCheckedCount());

		// Restored checks may differ from the fresh adapter's, so the selected count is sent
		// again.
		if (null != savedInstanceState) {
			adapter.restoreState(savedInstanceState);
			notifySelected(adapter.getCheckedCount());
		}

		setListShown(false, true);

		AppListLoader.attachTo(this);

		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		listener = (Callbacks) activity;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectionChanged = false;
		if (null != savedInstanceState) {
			// Keeps a pending write-back across recreation; onSaveInstanceState stores the flag.
			selectionChanged = savedInstanceState.getBoolean(STATE_SELECTION_CHANGED, false);
		}
		final Bundle args = getArguments();
		recentMode = null != args ? args.getBoolean(ARG_RECENT_MODE, false) : false;

		refresher = new RefreshHelper(this);

		// The one-argument onChange forwards to the two-argument one, so both paths debounce the
		// same way.
		observer = new BaseContentObserver() {
			@Override
			public void onChange(final boolean selfChange) {
				onChange(selfChange, null);
			}

			@Override
			public void onChange(final boolean selfChange, final Uri uri) {
				// Changes are ignored while the fragment is not resumed. Each change cancels the
				// posted refresh and posts it again, so a burst yields one load. Example: three
				// notifications 50 ms apart, with no load running, start a single LoadUsageTask
				// 100 ms after the last one.
				if (isResumed()) {
					// Restart the pending refresh, waiting longer while a load is running
					final RefreshHelper helper = refresher;
					helper.pending = false;
					MainThreadPoster.instance.removeCallbacks(helper.task);
					final UsageListFragment f = helper.owner.get();
					if (null != f) {
						final long delay = f.loading.get() ? 200 : 100;
						helper.pending = true;
						MainThreadPoster.instance.postDelayed(helper.task, delay);
					}
				}
			}
		};
		if (null != getContext()) {
			// notifyForDescendants is false, so only notifications for this exact URI arrive.
			getContext().getContentResolver()
					.registerContentObserver(UsageColumns2.CONTENT_URI, false, observer);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.usage_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (null == getActivity()) {
			return false;
		}

		int itemId = item.getItemId();
		if (itemId == R.id.menu_freeze_all) {
			adapter.freezeAll();
		} else if (itemId == R.id.menu_unfreeze_all) {
			adapter.unfreezeAll();
		} else if (itemId == R.id.menu_about) {
			AboutWnd.startForResult(getActivity(), RESULT_ABOUT, -1);
		} else {
			// Unknown ids return false so other handlers can take the item.
			return false;
		}
		return true;
	}

	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		final AppItem ae = adapter.getItem(position);
		if (null != ae) {
			UsageLimitDialogFragment.show(this, ae.entry.key, ae.entry.huTime);
		}
	}

	@Override
	public void onDestroy() {
		if (null != getContext()) {
			getContext().getContentResolver().unregisterContentObserver(observer);
		}
		// Dropping the load task and the posted refresh stops either from starting work for a
		// destroyed fragment.
		if (null != loadTask) {
			loadTask.cancel(false);
			loadTask = null;
		}
		if (null != refresher) {
			refresher.pending = false;
			MainThreadPoster.instance.removeCallbacks(refresher.task);
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onFinish() {
		// Writes back only when something changed. If an update is already running, none is
		// started, and the flag is cleared in both cases.
		if (selectionChanged) {
			if (!updating.get()) {
				new UpdateTimesTask(this).delegate.execute();
			}
			selectionChanged = false;
		}
		super.onFinish();
	}

	/**
	 * Undoes onPause: resumes the adapter's loader and redraws rows that were skipped while
	 * paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (null != adapter) {
			adapter.iconLoader.setPaused(false);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBegin() {
		helper.markStarted();
		if (null != adapter) {
			// Re-sends both counts so the host matches the adapter as it stands now.
			notifyCount(adapter.getCount());
			notifySelected(adapter.getCheckedCount());
		}
	}

	@Override
	public void onPause() {
		if (null != adapter) {
			// Paused here and resumed in onResume.
			adapter.iconLoader.setPaused(true);
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putBoolean(STATE_SELECTION_CHANGED, selectionChanged);
		if (null != adapter) {
			adapter.saveState(outState);
		}
	}

	@Override
	public void onItemAction(final int position, final AppItem item) {
		UsageLimitDialogFragment.show(this, item.entry.key, item.entry.huTime);
	}

	@Override
	public void onItemToggled(final int position, final boolean checked) {
		// Only checking an item marks the selection changed; unchecking does not.
		if (checked) {
			selectionChanged = true;
		}
		notifySelected(position);
	}

	@Override
	public void onLimitSet(final String pkgName, final long hbTime) {
		// The flag makes onFinish persist the new value.
		selectionChanged = true;
		adapter.setLastUsed(pkgName, hbTime);
	}

	@Override
	public void onItemsLoaded(final ArrayList<AppItem> newItems) {
		// A result that arrives after the activity is gone is dropped.
		if (null == getActivity()) {
			return;
		}

		synchronized (lock) {
			// Copy the list so the lock is released as quickly as possible
			items = new ArrayList<>(newItems);
		}

		refreshAndSelect();
		// start returns null while a load is running, and in that case the current loadTask is
		// kept.
		final LoadUsageTask task = LoadUsageTask.start(this);
		if (null != task) {
			loadTask = task;
		}
	}

	public final void notifyCount(final int count) {
		if (null != listener && isActive()) {
			listener.onCountChanged(count);
		}
	}

	public final void notifySelected(final int selected) {
		if (null != listener && isActive()) {
			listener.onSelectedChanged(selected);
		}
	}

	public final void refreshAndSelect() {
		synchronized (lock) {
			// Takes the lock so the adapter never receives the list while a load is rewriting it.
			adapter.setItems(items);
		}
		// The list is shown with animation only when the fragment is resumed.
		if (isResumed()) {
			setListShown(true, true);
		} else {
			setListShown(true, false);
		}
		notifyCount(adapter.getCount());
		notifySelected(adapter.getCheckedCount());

		final Bundle args = getArguments();
		final String pkgToSelect = null != args ? args.getString(ARG_PKG) : null;
		// Selects the first item whose key matches. The argument is removed once found so later
		// refreshes do not scroll again; if it is absent, the argument stays so a later refresh
		// can still find it.
		if (null != pkgToSelect) {
			final int size = items.size();
			int targetPos = -1;
			for (int i = 0; i < size; ++i) {
				if (pkgToSelect.equals(items.get(i).entry.key)) {
					targetPos = i;
					break;
				}
			}
			if (targetPos >= 0) {
				if (null != args) {
					args.remove(ARG_PKG);
				}
				scrollToPosition(targetPos);
			}
		}
	}

	/**
	 * Holds the fragment weakly; once the fragment is gone, its callbacks and the load do nothing.
	 */
	public static final class LoadUsageTask extends DelegatingTask {
		public WeakReference<UsageListFragment> owner;

		public LoadUsageTask(final UsageListFragment fragment) {
			owner = new WeakReference<UsageListFragment>(fragment);
		}

		@Override
		public void onPreExecute() {
			final UsageListFragment fragment = owner.get();
			if (null != fragment) {
				fragment.loading.set(true);
			}
		}

		@Override
		public void onCancelled() {
			final UsageListFragment fragment = owner.get();
			if (null != fragment) {
				fragment.loading.set(false);
				fragment.loadTask = null;
			}
		}

		@Override
		public void onPostExecute(final Object unused) {
			final UsageListFragment fragment = owner.get();
			if (null != fragment) {
				// Pushes the items, now filled in, to the adapter before loading is cleared.
				UsageListFragment.refresh(fragment);
				fragment.loading.set(false);
				fragment.loadTask = null;
			}
		}

		public static LoadUsageTask start(final UsageListFragment fragment) {
			// Returns null without starting a task while loading is set.
			if (fragment.loading.get()) {
				return null;
			}
			final LoadUsageTask task = new LoadUsageTask(fragment);
			task.delegate.execute();
			return task;
		}

		@Override
		public Object doInBackground(final Object[] params) {
			loadUsage();
			return null;
		}

		public Void loadUsage() {
			final UsageListFragment fragment = owner.get();
			if (null == fragment) {
				return null;
			}
			final Context ctx = fragment.getContext();
			if (null == ctx) {
				return null;
			}
			try {
				// The lock is held across both queries, so replacing the list and
				// UpdateTimesTask's copy wait until loading ends.
				synchronized (fragment.lock) {
					final ArrayList<AppItem> items = fragment.items;
					if (null == items) {
						return null;
					}
					final int size = items.size();
					if (0 == size) {
						return null;
					}
					final HashMap<String, Integer> pkg_pos = new HashMap<>(size);
					int i = 0;
					// -1 marks "no data": a package with no matching row keeps -1 after both
					// queries, and selected is cleared. pkg_pos maps each key to its index; with
					// duplicate keys the last index wins.
					for (AppItem e : items) {
						// Invalidate old data set
						e.entry.huTime = -1;
						e.entry.lcTime = -1;
						e.avgUsage = -1;
						e.selected = false;
						pkg_pos.put(e.entry.key, i++);
					}
					applyLastTimes(ctx, items, pkg_pos);
					applyAverages(ctx, items, pkg_pos);
				}
			} catch (Exception e) {}
			return null;
		}

		public final void applyAverages(final Context ctx, final ArrayList<AppItem> items,
				final HashMap<String, Integer> pkg_pos) {
			if (isCancelled()) {
				return;
			}

			// The window covers duration whole days ending today. With duration 7, the lower bound
			// is the day index six days back and the exclusive upper bound is tomorrow's index, so
			// seven day indices match.
			final int duration = PrefWnd.getAppUsageDuration(ctx);
			final long now = System.currentTimeMillis();
			final String selection = UsageDao.queryUsageSelection("u.time>=? AND u.time<?", 1);
			final String[] selectionArgs = {
					Long.toString(DateHelper.toDayIndex(now - (duration - 1) * 86400000L)),
					Long.toString(DateHelper.toDayIndex(now) + 1) };

			Cursor cursor = null;
			try {
				// Rows arrive sorted by package name, so each package's rows are consecutive for
				// the grouping loop below.
				cursor = ctx.getContentResolver().query(UsageColumns.USAGE_DETAIL_URI,
						UsageColumns.PROJECTION_DETAIL, selection, selectionArgs,
						"p.name COLLATE NOCASE ASC, u.time DESC");
				if (null != cursor) {
					// An empty result is closed here and treated like a failed query.
					if (!cursor.moveToFirst()) {
						cursor.close();
						cursor = null;
					}
				}
			} catch (Exception e) {
				CommonUtils.logError(ctx, "", e);
				cursor = null;
			}
			if (null == cursor) {
				return;
			}

			String lastPkg = null;
			long usageAcc = 0;
			int usageCount = 0;
			final int size = items.size();
			// Each pass sums one package's rows. It stops at the first row of the next package
			// without consuming it, and the next pass starts from that row. Example: rows A 30, A
			// 60, A 90, B 10 give A an average of 60, then B 10 when the cursor runs out.
			for (;;) {
				boolean newPkgSeen = false;
				if (!cursor.isAfterLast()) {
					while (!isCancelled()) {
						final String curPkg = cursor.getString(4);
						final long usage = cursor.getLong(1);
						cursor.getInt(2);
						cursor.getInt(3);

						if (null == lastPkg) {
							lastPkg = curPkg;
						} else if (!lastPkg.equals(curPkg)) {
							// New pkg seen
							newPkgSeen = true;
							break;
						}

						usageAcc += usage;
						++usageCount;

						if (!cursor.moveToNext()) {
							newPkgSeen = true;
							break;
						}
					}
				}
				// newPkgSeen is false only when the cursor was already past its last row, so that
				// pass ends the loop. A cancel in the middle of a group drops that group.
				if (!newPkgSeen || isCancelled()) {
					break;
				}

				// usageCount is at least 1 here because the row that set lastPkg was counted;
				// integer division drops the remainder.
				final long avg = usageAcc / usageCount;

				// Packages missing from the list are skipped.
				final Integer targetPos = pkg_pos.get(lastPkg);
				if (null != targetPos && targetPos >= 0 && targetPos < size) {
					final AppItem appEntry = items.get(targetPos);
					if (null != appEntry) {
						appEntry.avgUsage = avg;
					}
				}

				lastPkg = null;
				usageAcc = usageCount = 0;
			}

			cursor.close();
		}

		public final void applyLastTimes(final Context ctx, final ArrayList<AppItem> items,
				final HashMap<String, Integer> pkg_pos) {
			if (isCancelled()) {
				return;
			}

			// Columns 1 and 2 of each row become huTime and lcTime of the item whose key matches
			// column 3; rows for unlisted packages are ignored.
			final Cursor cursor = UsageDao.queryAllHighUsage(ctx);
			if (null == cursor) {
				return;
			}

			final int size = items.size();
			while (!isCancelled()) {
				final long huTime = cursor.getLong(1);
				final long lcTime = cursor.getLong(2);
				final String pkg = cursor.getString(3);
				cursor.getLong(4);

				final Integer targetPos = pkg_pos.get(pkg);
				if (null != targetPos && targetPos >= 0 && targetPos < size) {
					final AppItem appEntry = items.get(targetPos);
					if (null != appEntry) {
						appEntry.entry.huTime = huTime;
						appEntry.entry.lcTime = lcTime;
					}
				}

				if (!cursor.moveToNext()) {
					break;
				}
			}

			cursor.close();
		}
	}

	/**
	 * The constructor takes a shallow copy of items, so the background loop reads the same AppItem
	 * objects the adapter shows without holding the lock.
	 */
	public static final class UpdateTimesTask extends DelegatingTask {
		public WeakReference<UsageListFragment> owner;
		public ArrayList<AppItem> items;

		public UpdateTimesTask(final UsageListFragment fragment) {
			this.owner = new WeakReference<UsageListFragment>(fragment);

			synchronized (fragment.lock) {
				// Copy the list so the lock is released as quickly as possible
				if (null != fragment.items) {
					this.items = new ArrayList<>(fragment.items);
				}
			}
		}

		@Override
		public void onPreExecute() {
			final UsageListFragment fragment = owner.get();
			if (null != fragment) {
				fragment.updating.set(true);
			}
		}

		@Override
		public Object doInBackground(final Object[] args) {
			final Context ctx = AppContext2.getAppContext();
			int itemsChanged = 0;
			try {
				if (null == items) {
					return Integer.valueOf(0);
				}
				for (AppItem ae : items) {
					if (!ae.selected) {
						continue;
					}
					final long huTime = ae.entry.huTime;
					final long lcTime = ae.entry.lcTime;
					final Uri uri = UsageDao.buildPkgUri(ae.entry.key);
					// Both times at -1 means the package has nothing to store, so its row is
					// deleted; otherwise both times are written in one insert.
					if (-1 == huTime && -1 == lcTime) {
						BatchedContentOps.delete(ctx, uri, null, null);
					} else {
						final ContentValues values = new ContentValues(2);
						values.put("hu_time", Long.valueOf(huTime));
						values.put("lc_time", Long.valueOf(lcTime));
						BatchedContentOps.insert(ctx, uri, values);
					}
					++itemsChanged;
				}
			} catch (Exception e) {
				return Integer.valueOf(0);
			}

			return Integer.valueOf(itemsChanged);
		}

		@Override
		public void onPostExecute(final Object o) {
			final Integer result = (Integer) o;
			final UsageListFragment fragment = owner.get();
			if (null != fragment) {
				fragment.updating.set(false);
			}
			// The notification reaches the fragment's own observer, which schedules a reload of
			// the stored times.
			if (result.intValue() > 0) {
				final Context ctx = AppContext2.getAppContext();
				ctx.getContentResolver().notifyChange(UsageColumns2.CONTENT_URI, null);
			}
		}
	}

	/**
	 * Debounces reloads: the observer cancels and reposts task, and pending is true while the task
	 * is posted and has not yet run.
	 */
	public static final class RefreshHelper {
		public final WeakReference<UsageListFragment> owner;
		public boolean pending;
		public final Action task = new Action() {
			@Override
			public void run() {
				pending = false;
				final UsageListFragment f = owner.get();
				if (null != f) {
					// A null result means a load is already running, and the existing loadTask is
					// kept.
					final LoadUsageTask task = LoadUsageTask.start(f);
					if (null != task) {
						f.loadTask = task;
					}
				}
			}
		};

		public RefreshHelper(final UsageListFragment owner) {
			this.owner = new WeakReference<UsageListFragment>(owner);
		}
	}
}
