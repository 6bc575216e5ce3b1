/*
 * Shows a list of categories with their usage times, loads those times in the background and
 * writes edited times back through a content provider. A list delivered to onListLoaded is copied
 * under lock and shown by selectCategory, then LoadUsageTask resets every slot and fills it from
 * UsageDao cursors before refreshing the list. Checked items and values from the time picker set
 * selChanged, and onFinish then starts SaveUsageTask, which writes each finished slot and notifies
 * HighCategoryUsageTable.CONTENT_URI. Changes on that URI reach the observer registered in
 * onCreate, which posts RefreshHandler's task after a short delay so that a burst of changes
 * causes one reload. The loading and saving flags stop a second load or save from starting while
 * one is running.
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

import androidx.collection.ArrayMap;

import com.lorsaza.gphone.uninstaller.wnd.AboutWnd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/** Category list with usage times. */
public final class UsageFragment extends TrackedBase
		implements CategoryAdapter.Listener, TimePickerFragment.OnIntervalSetListener, ListLoaderFragment.ListCallback {
	/** List load state. */
	public final AtomicBoolean loading = new AtomicBoolean(false);
	/** List save state. */
	public final AtomicBoolean saving = new AtomicBoolean(false);
	/** Sync object to items. */
	public final Object lock = new Object();
	/** List container to notify sub events. */
	public ListListener listener;
	/** All list items. */
	public ArrayList<DownloadSlot> items;
	/** Current loading task. */
	public LoadUsageTask loadTask;
	/** List adapter. */
	public CategoryAdapter adapter;
	/** Selection change state. Changes are not persisted before {@link #onFinish()}. */
	public boolean selChanged;
	/** List refresh handler. It merges rapidly repeated reload requests. */
	public RefreshHandler refresher;
	/** DB observer to refresh data. */
	public ContentObserver observer;

	/**
	 * Must be implemented by the hosting activity, because onAttach casts the activity to it;
	 * calls reach it only while it is attached and the fragment is active.
	 */
	public interface ListListener {
		/**
		 * Notifies the count of all items.
		 * @param itemCount All item counts.
		 */
		void onItemCountChanged(int itemCount);

		/**
		 * Notifies the count of selected items.
		 * @param selCount Selected item counts.
		 */
		void onSelectedCountChanged(int selCount);
	}

	/** Loads the usage times of all items. */
	public static final class LoadUsageTask extends DelegatingTask<Void, Void, Void> {
		/**
		 * Host UI. Held weakly so the task does not leak the fragment
		 * if it outlives the UI lifecycle.
		 */
		public WeakReference<UsageFragment> fragmentRef;

		/**
		 * Start loader if possible.
		 * @param fragment Host UI.
		 * @return Loader task scheduled or {@code null} if scheduling is rejected.
		 */
		public static LoadUsageTask start(UsageFragment fragment) {
			// When a load is already running, no task is created and the caller keeps its existing
			// loadTask.
			if (fragment.loading.get()) {
				return null;
			}
			LoadUsageTask task = new LoadUsageTask(fragment);
			task.delegate.execute(new Void[0]);
			return task;
		}

		public LoadUsageTask(UsageFragment fragment) {
			fragmentRef = new WeakReference<UsageFragment>(fragment);
		}

		@Override
		public void onPreExecute() {
			UsageFragment fragment = fragmentRef.get();
			if (null != fragment) {
				// The flag is set here rather than in start, so it covers the span from
				// pre-execute until onPostExecute or onCancelled clears it.
				fragment.loading.set(true);
			}
		}

		@Override
		public Void doInBackground(Void ... params) {
			loadUsageTimes();
			return null;
		}

		/** Resets and reloads the usage times of all items. */
		public Void loadUsageTimes() {
			UsageFragment fragment = fragmentRef.get();
			if (null == fragment) {
				return null;
			}
			Context ctx = fragment.getContext();
			if (null == ctx) {
				return null;
			}
			try {
				ArrayMap<Integer, Integer> catIndexMap = null;
				// All resetting and filling happens under the lock, so selectCategory and the
				// SaveUsageTask constructor never see a list that is only partly reset.
				synchronized (fragment.lock) {
					ArrayList<DownloadSlot> allItems = fragment.items;
					if (null == allItems) {
						return null;
					}
					// An empty or missing list ends the load with nothing to do; onPostExecute
					// still refreshes the list.
					if (allItems.size() == 0) {
						return null;
					}
					catIndexMap = new ArrayMap<Integer, Integer>();
					int i = 0;
					for (DownloadSlot slot : allItems) {
						// Every slot starts with no times (-1) and finished false, so slots
						// without a matching cursor row keep -1 and are not picked up by a later
						// save.
						slot.range.huTime = -1;
						slot.range.lcTime = -1;
						slot.offset = -1;
						slot.finished = false;
						// Maps each category to its list position, e.g. categories 5 and 9 give
						// {5:0, 9:1}. If two slots share a category, the later position overwrites
						// the earlier one, so only the later slot receives values.
						catIndexMap.put(slot.range.category, i);
						i++;
					}
					applyLastUsedTimes(ctx, allItems, catIndexMap);
					applyWeeklyUsage(ctx, allItems, catIndexMap);
				}
			} catch (Exception ex) {
				
			}
			return null;
		}

		/** Applies the stored usage times to the matching items. */
		public final void applyLastUsedTimes(Context ctx, ArrayList<DownloadSlot> items, ArrayMap<Integer, Integer> catIndexMap) {
			// Checked before the query so that a cancelled task does no database work.
			if (isCancelled()) {
				return;
			}
			Cursor c = UsageDao.queryAllPkgs(ctx);
			if (c == null) {
				return;
			}
			int itemCount = items.size();
			while (!isCancelled()) {
				// Columns are read by position: 1 holds the last time, 2 the first time and 4 the
				// category used for the lookup.
				long last = c.getLong(1);
				long first = c.getLong(2);
				String name = c.getString(3);
				int catIdx = c.getInt(4);
				Integer tmpIdx = catIndexMap.get(catIdx);
				// Rows whose category has no slot map to -1 and are skipped; e.g. category 3 is
				// skipped with the map {5:0, 9:1}.
				int itemIdx = (tmpIdx == null) ? -1 : tmpIdx;
				if ((itemIdx >= 0) && (itemIdx < itemCount)) {
					DownloadSlot slot = items.get(itemIdx);
					if (slot != null) {
						slot.range.huTime = last;
						slot.range.lcTime = first;
					}
				}
				// The loop ends when the rows are exhausted or when the task is cancelled, and the
				// cursor is closed in both cases.
				if (!c.moveToNext()) {
					break;
				}
			}
			c.close();
		}

		/** Applies the usage durations of the recent days, divided by 7, to the matching items. */
		public final void applyWeeklyUsage(Context ctx, ArrayList<DownloadSlot> items, ArrayMap<Integer, Integer> catIndexMap) {
			// Sets offset to 0 in every slot before any checks, replacing the -1 from the reset,
			// so a slot with no usage row, or a load cancelled at this point, shows zero usage.
			Iterator<DownloadSlot> it = items.iterator();
			while (it.hasNext()) {
				it.next().offset = 0;
			}
			if (isCancelled()) {
				return;
			}
			long now = System.currentTimeMillis();
			// The window starts 518400000 ms before now, which is six days.
			Cursor c = UsageDao.queryAllFcatUsage(ctx, now - 518400000L, now);
			if (c == null) {
				return;
			}
			int itemCount = items.size();
			while (!isCancelled()) {
				long slot = c.getLong(6);
				long duration = c.getLong(1);
				int num = c.getInt(2);
				int curMonth = c.getInt(3);
				int catIdx = c.getInt(7);
				int max = c.getInt(8);
				Integer tmpIdx = catIndexMap.get(catIdx);
				int itemIdx = (tmpIdx == null) ? -1 : tmpIdx;
				if ((itemIdx >= 0) && (itemIdx < itemCount)) {
					DownloadSlot item = items.get(itemIdx);
					if (item != null) {
						// The duration is divided by 7 as a daily average, e.g. 700000 becomes
						// 100000; when several rows map to one slot, the last row wins.
						item.offset = duration / 7;
					}
				}
				if (!c.moveToNext()) {
					break;
				}
			}
			c.close();
		}

		@Override
		public void onPostExecute(Void result) {
			UsageFragment fragment = fragmentRef.get();
			if (null != fragment) {
				// Pushes the updated slots to the adapter before the flags are cleared, and runs
				// even if the load stopped early.
				UsageFragment.refresh(fragment);
				fragment.loading.set(false);
				fragment.loadTask = null;
			}
		}

		@Override
		public void onCancelled() {
			// Clearing the flag here lets the next refresh start a new load after onDestroy
			// cancels this one.
			UsageFragment fragment = fragmentRef.get();
			if (null != fragment) {
				fragment.loading.set(false);
				fragment.loadTask = null;
			}
		}
	}

	/**
	 * Holds one reusable Runnable so that the observer can remove a pending run by identity before
	 * it posts another.
	 */
	public static final class RefreshHandler {
		public final Action task;
		public final WeakReference<UsageFragment> fragmentRef;
		public boolean scheduled;

		public RefreshHandler(UsageFragment fragment) {
			fragmentRef = new WeakReference<UsageFragment> (fragment);
			task = new Action() {
				@Override
				public void run() {
					// Cleared first, so a change that arrives while this run is executing
					// schedules a new run.
					scheduled = false;
					final UsageFragment fragment = fragmentRef.get();
					if (null == fragment) {
						return;
					}
					LoadUsageTask task = LoadUsageTask.start(fragment);
					if (null != task) {
						fragment.loadTask = task;
					}
				}
			};
		}
	}
	
	/** Saves the changed items. */
	public static final class SaveUsageTask extends DelegatingTask<Void, Void, Integer> {
		/** Host UI. */
		public WeakReference<UsageFragment> fragmentRef;
		/** All items. */
		public ArrayList<DownloadSlot> items;

		public SaveUsageTask(UsageFragment fragment) {
			fragmentRef = new WeakReference<UsageFragment>(fragment);
			// Copies the list under the lock on the calling thread, so the background loop
			// iterates a snapshot while the slots themselves are still shared.
			synchronized (fragment.lock) {
				if (null != fragment.items) {
					items = new ArrayList<DownloadSlot>(fragment.items);
				}
			}
		}

		@Override
		public void onPreExecute() {
			final UsageFragment fragment = fragmentRef.get();
			if (null != fragment) {
				fragment.saving.set(true);
			}
		}

		@Override
		public Integer doInBackground(Void... params) {
			int cnt = 0;
			AppContext2 ctx = AppContext2.getInstance();
			try {
				if (items == null) {
					return 0;
				}
				for (DownloadSlot slot : items) {
					// Only slots flagged finished are written; loadUsageTimes clears this flag on
					// every reload.
					if (!slot.finished) {
						continue;
					}
					int catIdx = slot.range.category;
					long beg = slot.range.huTime;
					long end = slot.range.lcTime;
					Uri uri = UsageDao.buildCategoryUri(catIdx);
					// A slot with both times at -1 has its category row deleted; any other
					// combination is inserted with both columns.
					if ((beg == -1) && (end == -1)) {
						BatchedContentOps.delete(ctx, uri, null, null);
					} else {
						ContentValues cv = new ContentValues(2);
						cv.put("hu_time", beg);
						cv.put("lc_time", end);
						BatchedContentOps.insert(ctx, uri, cv);
					}
					++cnt;
				}
			} catch (Exception ex) {
				// A failure reports zero, so no change notification is sent even if some rows were
				// already written.
				cnt = 0;
			}
			return cnt;
		}

		@Override
		public void onPostExecute(Integer result) {
			final UsageFragment fragment = fragmentRef.get();
			if (null != fragment) {
				fragment.saving.set(false);
			}
			if (result > 0) {
				// notify update
				AppContext2 ctx = AppContext2.getInstance();
				// This notification also triggers this fragment's own observer, which reloads the
				// list from the saved values.
				ctx.getContentResolver().notifyChange(HighCategoryUsageTable.CONTENT_URI, null);
			}
		}
	}

	/**
	 * Create a list fragment.
	 * @param category Category.
	 * @return Composed fragment.
	 */
	public static UsageFragment newInstance(int category) {
		UsageFragment fragment = new UsageFragment();
		Bundle args = new Bundle();
		args.putInt("cat", category);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when the activity does not implement ListListener.
		listener = (ListListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/** Refresh list UI. */
	public static void refresh(UsageFragment fragment) {
		fragment.selectCategory();
	}

	/** Updates the list with the loaded items and selects the category passed in the arguments. */
	public final void selectCategory() {
		synchronized (lock) {
			adapter.setItems(items);
		}
		// The list appears with the animation only when the fragment is resumed; otherwise it is
		// shown without it.
		if (isResumed()) {
			setListShown(true, true);
		} else {
			setListShown(true, false);
		}
		updateItemCount(adapter.getCount());
		updateSelectedCount(adapter.getSelectedCount());
		Bundle arguments = getArguments();
		// Integer.MIN_VALUE marks that no category is pending, either because none was passed or
		// because it was already applied.
		int position = (arguments == null) ? Integer.MIN_VALUE
				: arguments.getInt("cat", Integer.MIN_VALUE);
		if (position == Integer.MIN_VALUE) {
			return;
		}
		int index = -1;
		for (int i = 0, size = items.size(); i < size; ++i) {
			if (position == items.get(i).range.category) {
				index = i;
				break;
			}
		}
		// If no item has the category, the key stays in the arguments and is tried again on the
		// next refresh.
		if (0 <= index) {
			// remove saved category so next time doesn't apply.
			if (null != arguments) {
				// Removing the key ensures that later refreshes from usage loads do not jump back
				// to this position.
				arguments.remove("cat");
			}
			setSelection(index);
		}
	}

	/**
	 * Notifies all items count.
	 * @param count Item count.
	 */
	public final void updateItemCount(int count) {
		// Counts are dropped, not queued, while the fragment is detached or inactive; onBegin
		// sends them again.
		if ((null != listener) && isActive()) {
			listener.onItemCountChanged(count);
		}
	}

	/**
	 * Notifies all selected items count.
	 * @param count Item count.
	 */
	public final void updateSelectedCount(int count) {
		if ((null != listener) && isActive()) {
			listener.onSelectedCountChanged(count);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selChanged = false;
		if (null != savedInstanceState) {
			// Restores unsaved edits so that onFinish still saves them after the fragment is
			// recreated.
			selChanged = savedInstanceState.getBoolean("sel_changed", false);
		}
		refresher = new RefreshHandler(this);
		observer = new BaseContentObserver() {
			@Override
			public void onChange(boolean selfChange) {
				// Routes the older callback into the URI variant, so both paths share the same
				// debounce.
				onChange(selfChange, null);
			}

			@Override
			public void onChange(boolean selfChange, Uri uri) {
				// Changes that arrive while the fragment is not resumed are ignored and cause no
				// reload.
				if (!isResumed()) {
					return;
				}
				// merge rapidly called updates
				RefreshHandler refresher = UsageFragment.this.refresher;
				MainThreadPoster mainThreadPoster = MainThreadPoster.instance;
				refresher.scheduled = false;
				// Cancels any pending run before posting, so a burst of changes results in one
				// reload that starts after the last change.
				mainThreadPoster.removeCallbacks(refresher.task);
				final UsageFragment fragment = refresher.fragmentRef.get();
				if (null == fragment) {
					return;
				}
				// reload delay
				long delay = (fragment.loading.get()) ? 200 : 100;
				refresher.scheduled = true;
				mainThreadPoster.postDelayed(refresher.task, delay);
			}
		};
		if (null != getContext()) {
			getContext().getContentResolver().registerContentObserver(
				HighCategoryUsageTable.CONTENT_URI, false, observer);
		}
	}

	@Override
	public void onDestroy() {
		if (null != getContext()) {
			getContext().getContentResolver().unregisterContentObserver(observer);
		}
		// cancel(false) lets a running background pass finish, but its loops stop at the next
		// isCancelled check and onCancelled clears the flag.
		if (null != loadTask) {
			loadTask.cancel(false);
			loadTask = null;
		}
		if (null != refresher) {
			refresher.scheduled = false;
			// Removes any pending refresh so that it cannot start a load after the fragment is
			// destroyed.
			MainThreadPoster.instance.removeCallbacks(refresher.task);
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.options_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (getActivity() == null) {
			return false;
		}
		switch (item.getItemId()) {
		case R.id.option_select_all:
			adapter.selectAll();
			break;
		case R.id.option_select_reverse:
			adapter.invertSelection();
			break;
		case R.id.option_about:
			// Opens the about window with request code 20.
			AboutWnd.startForResult(getActivity(), 20, -1);
			break;
		default:
			// Unhandled items return false so that other handlers can process them.
			return false;
		}
		return true;
	}
	
	@Override
	public void onListLoaded(ArrayList<DownloadSlot> items) {
		if (getActivity() == null) {
			return;
		}
		synchronized (lock) {
			// Stores a copy, so later changes to the loader's list do not affect the items shown
			// here.
			this.items = new ArrayList<DownloadSlot>(items);
		}
		selectCategory();
		// load usage times
		LoadUsageTask task = LoadUsageTask.start(this);
		if (null != task) {
			loadTask = task;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ensureListView();
		ListView list = listView;
		list.setDivider(null);
		list.setClipToPadding(true);
		list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		list.requestFocus();
		adapter = new CategoryAdapter(getActivity(), this);
		setListAdapter(adapter);
		updateItemCount(0);
		updateSelectedCount(adapter.getSelectedCount());
		if (null != savedInstanceState) {
			ArrayList<Integer> selection =
					savedInstanceState.getIntegerArrayList(SelectableAdapter.KEY_SELECTION);
			if (null != selection) {
				// Replaces the adapter's current selection with the positions saved in
				// onSaveInstanceState.
				adapter.selectedPositions.clear();
				adapter.selectedPositions.addAll(selection);
			}
			updateSelectedCount(adapter.getSelectedCount());
		}
		// show progress immediately
		setListShown(false, true);
		// load the list
		ListLoaderFragment.getOrCreate(this);
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("sel_changed", selChanged);
		// An empty selection is not written, so after a restore the adapter keeps its default
		// selection.
		if ((null != adapter) && (adapter.selectedPositions.size() > 0)) {
			ArrayList<Integer> selection = new ArrayList<Integer>(adapter.selectedPositions);
			outState.putIntegerArrayList(SelectableAdapter.KEY_SELECTION, selection);
		}
	}

	@Override
	public void onBegin() {
		super.onBegin();
		if (null != adapter) {
			// Sends the counts again that were dropped while the fragment was inactive.
			updateItemCount(adapter.getCount());
			updateSelectedCount(adapter.getSelectedCount());
		}
	}

	@Override
	public void onFinish() {
		if (selChanged) {
			// When a save is already running, no new save starts, yet selChanged is still cleared
			// below.
			if (!saving.get()) {
				SaveUsageTask task = new SaveUsageTask(this);
				task.delegate.execute(new Void[0]);
			}
			selChanged = false;
		}
		super.onFinish();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		DownloadSlot slot = adapter.getItem(position);
		if (null != slot) {
			ByteRange range = slot.range;
			// Opens the time picker for the tapped category, preset to its current huTime.
			TimePickerFragment.show(this, range.category, range.huTime);
		}
	}

	@Override
	public void onItemCheckChanged(int selCount, boolean checked) {
		// Only checking an item marks the selection as changed; unchecking just updates the count.
		if (checked) {
			selChanged = true;
		}
		updateSelectedCount(selCount);
	}

	@Override
	public void openItem(int position, DownloadSlot slot) {
		ByteRange range = slot.range;
		TimePickerFragment.show(this, range.category, range.huTime);
	}

	@Override
	public void onIntervalSet(int category, long interval) {
		// Marks the list for saving on finish; the adapter applies the new interval to the
		// category's item.
		selChanged = true;
		adapter.updateInterval(category, interval);
	}
}
