/*
 * Shows a calendar of usage data, for every app or for the one package named by the "pn" argument,
 * built from a loader with id 0. The first load runs from onReady through loadOnce with
 * initLoader. Pull-to-refresh, the refresh menu item and changes of the main view model's
 * hasMainFlag go through loadIfNeeded, which restarts the loader only once it exists.
 * CalendarLoaderCallbacks picks the loader, rebuilds the calendar range from the loaded summary
 * and passes a title to a host activity that implements TitleListener. The menu toggles whether
 * the package is ignored for usage reset.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorsaza.gphone.uninstaller.comm.MyCalendarPickerView;

import java.util.Date;

/**
 * Fragment showing a calendar of usage data, either for all apps or for the
 * package passed in the arguments.
 */
public final class PackageCalendarFragment extends BaseFragment2 implements SwipeRefreshLayout.OnRefreshListener {

	// # CONSTANTS
	public static final String STATE_KEY = CalendarLoaderCallbacks.class.getSimpleName() + ".stp";

	// # REFERENCES
	public SwipeRefreshLayout swipeRefresh;
	public MyCalendarPickerView calendarView;
	public CalendarLoaderCallbacks loaderCallbacks;
	public TextView summaryText;
	public View loadingView;
	public View emptyView;

	// # STATE
	public boolean loadRequested;

	/**
	 * Implemented by the host activity to receive the formatted usage total after a load, or null
	 * when the loader is reset.
	 */
	public interface TitleListener {
		void onTitleChanged(String title);
	}

	// =========================================================================
	// region [ LIFECYCLE ]
	// =========================================================================

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingView.setVisibility(View.GONE);
		summaryText.setVisibility(View.VISIBLE);
		// The callbacks must exist before startLoader hands them to LoaderManager; loadOnce,
		// reached from onReady, relies on this.
		loaderCallbacks = new CalendarLoaderCallbacks();
		// Every change of the flag requests a reload, but loadIfNeeded ignores it until loader 0
		// exists, so it cannot start the first load.
		EventBusViewModel.obtain(this, MainViewModel.class).hasMainFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean hasMainFlag) {
				loadIfNeeded();
			}
		});
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		var view = inflater.inflate(R.layout.pkg_cal_frag, container, false);
		swipeRefresh = (SwipeRefreshLayout) CommonUtils.findRequiredView(view, R.id.swipe_refresh);
		swipeRefresh.setOnRefreshListener(this);
		// The swipe gesture starts disabled; onRefresh still routes to loadIfNeeded whenever it
		// fires.
		swipeRefresh.setEnabled(false);
		loadingView = view.findViewById(R.id.loading);
		summaryText = view.findViewById(R.id.tx_summary);
		emptyView = view.findViewById(R.id.empty_view);
		summaryText.setVisibility(View.GONE);
		summaryText.setText(getString(R.string.item_but, AppContext2.get().getLabel()));
		calendarView = view.findViewById(R.id.cal_view);
		var nowMs = System.currentTimeMillis();
		// A one-day range from now fills the calendar until onLoadFinished re-inits it with the
		// loaded range.
		calendarView.init(new Date(nowMs), new Date(nowMs + DateUtils.DAY_IN_MILLIS));
		calendarView.setOnScrollListener(new NoOpScrollListener());
		return view;
	}

	/**
	 * Both branches show loadingView and hide summaryText; hasContent only chooses between the
	 * calendar and the empty view. startLoader calls this with false, so the empty view is up
	 * while data loads.
	 */
	public final void showContent(boolean hasContent) {
		loadingView.setVisibility(View.VISIBLE);
		summaryText.setVisibility(View.GONE);
		if (!hasContent) {
			calendarView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			calendarView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRefresh() {
		loadIfNeeded();
	}

	@Override
	public void onReady() {
		super.onReady();
		loadOnce();
	}

	// endregion
	// =========================================================================
	// region [ ARGUMENTS ]
	// =========================================================================

	public final String getPackageName() {
		// A null result, from missing arguments or a missing key, selects the all-apps loader and
		// hides the usage-reset menu items.
		var args = getArguments();
		return args != null ? args.getString("pn") : null;
	}

	// endregion
	// =========================================================================
	// region [ ADAPTER ]
	// =========================================================================

	@Override
	public int getMaxDepth(int action, boolean needDelay) {
		// Returns 1 when the host is not a DismissCallback or the action is not 0. For action 0 it
		// tries to show the calendar guide on a visible date cell: 3 if shown, 2 if not or if the
		// calendar view is missing.
		var activity = getActivity();
		if (!(activity instanceof TapTargetHelper.DismissCallback)) {
			return 1;
		}
		switch (action) {
			case 0:
				var success = calendarView == null ? false : TapTargetHelper.show(activity, needDelay, "cal_cell", calendarView.findVisibleDateCell(), getString(R.string.cal_guide_title), getString(R.string.cal_guide_desc), (TapTargetHelper.DismissCallback) activity);
				return success ? 3 : 2;
		}
		return 1;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.pkg_cal, menu);
		// The inflated menu's backup and uninstall items are always hidden here.
		var moveToBackupMenu = menu.findItem(R.id.move_to_backup);
		if (moveToBackupMenu != null) {
			moveToBackupMenu.setVisible(false);
		}
		var uninstMenu = menu.findItem(R.id.uninst);
		if (uninstMenu != null) {
			uninstMenu.setVisible(false);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		var pn = getPackageName();
		if (pn == null) {
			var ignoreUsageReset = menu.findItem(R.id.ignore_usage_reset);
			if (ignoreUsageReset != null) {
				ignoreUsageReset.setVisible(false);
			}
			var enableUsageReset = menu.findItem(R.id.enable_usage_reset);
			if (enableUsageReset != null) {
				enableUsageReset.setVisible(false);
			}
		} else {
			// Exactly one of the two reset items shows: ignore when the package is not yet
			// ignored, enable when it is.
			var ignored = UsageIgnoredApps.getInstance(getActivity()).isIgnored(pn);
			var ignoreUsageReset = menu.findItem(R.id.ignore_usage_reset);
			if (ignoreUsageReset != null) {
				ignoreUsageReset.setVisible(!ignored);
			}
			var enableUsageReset = menu.findItem(R.id.enable_usage_reset);
			if (enableUsageReset != null) {
				enableUsageReset.setVisible(ignored);
			}
			var refresh = menu.findItem(R.id.refresh);
			if (refresh != null) {
				refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		var activity = getActivity();
		// Without an activity nothing is handled, and false lets the click propagate.
		if (activity == null) {
			return false;
		}

		var itemId = item.getItemId();
		switch (itemId) {
			case R.id.ignore_usage_reset:
				var pn = getPackageName();
				if (pn != null) {
					UsageIgnoredApps.ignore(getContext(), pn);
				}
				break;
			case R.id.enable_usage_reset:
				pn = getPackageName();
				if (pn != null) {
					UsageIgnoredApps.unignore(getContext(), pn);
				}
				break;
			case R.id.refresh:
				loadIfNeeded();
				break;
			default:
				return false;
		}
		// All three handled ids return true, even when no package name is set and nothing changed.
		return true;
	}

	// endregion
	// =========================================================================
	// region [ LOADING ]
	// =========================================================================

	private void loadOnce() {
		if (!isReady()) {
			return;
		}
		// The flag alone does not block: if loader 0 was destroyed, a later onReady initializes it
		// again.
		if (loadRequested && LoaderManager.getInstance(this).getLoader(0) != null) {
			return;
		}
		loadRequested = true;
		startLoader(false, true);
	}

	public final void loadIfNeeded() {
		if (!isAdded()) {
			return;
		}
		var loader = LoaderManager.getInstance(this).getLoader(0);
		// Before the first load has created loader 0 there is nothing to restart, so the request
		// is dropped.
		if (loader == null) {
			return;
		}
		startLoader(true, true);
	}

	/**
	 * refresh picks restartLoader, which discards the current loader and its data, over
	 * initLoader, which reuses an existing loader. forceReload travels in the args under STATE_KEY
	 * and comes back as reloadRequested; both callers pass true.
	 */
	public final void startLoader(boolean refresh, boolean forceReload) {
		var args = new Bundle();
		args.putBoolean(STATE_KEY, forceReload);
		showContent(false);
		if (refresh) {
			LoaderManager.getInstance(this).restartLoader(0, args, loaderCallbacks);
		} else {
			LoaderManager.getInstance(this).initLoader(0, args, loaderCallbacks);
		}
	}

	// endregion
	// =========================================================================
	// region [ DATA CALLBACKS ]
	// =========================================================================

	/**
	 * Loader callbacks for calendar data.
	 */
	public final class CalendarLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
		/**
		 * Last cursor delivered; compared by identity so a redelivery of the same cursor skips the
		 * rebuild.
		 */
		public Cursor cachedCursor;
		public boolean reloadRequested;

		private CalendarLoaderCallbacks() {
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Reset first so absent args mean false rather than the previous load's value.
			reloadRequested = false;
			if (args != null) {
				reloadRequested = args.getBoolean(STATE_KEY, false);
			}
			var activity = getActivity();
			final var packageName = getPackageName();
			if (packageName == null) {
				return UsageDao.buildUsageLoader(activity, 5, 1);
			} else {
				return UsageDao.buildPkgUsageLoader(activity, 5, packageName, 1);
			}
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Same cursor again: the calendar is already built from it, so only a null cursor
			// needs the empty state.
			if (cachedCursor == data) {
				if (data == null) {
					showEmptyState();
				}
				return;
			}
			// Stored before the empty check, so a repeated empty cursor returns early above
			// without redoing the empty state.
			cachedCursor = data;

			if (data == null || data.getCount() == 0) {
				showEmptyState();
				return;
			}

			// Only a TypedCursorLoader carries the summary; with any other loader the views are
			// left as they are.
			if (loader instanceof TypedCursorLoader) {
				var typedLoader = (TypedCursorLoader) loader;
				var summary = typedLoader.copyStore();
				if (summary == null) {
					showEmptyState();
				} else {
					var context = getActivity();
					if (context != null) {
						// The title joins the formatted total duration and the last_m string with
						// " / ".
						var title = String.format("%s / %s", DateHelper.formatDuration(context, summary.totalDuration, 1), context.getString(R.string.last_m));
						var activity = getActivity();
						if (activity instanceof TitleListener) {
							((TitleListener) activity).onTitleChanged(title);
						}
						var from = DateHelper.fromDayIndex(summary.firstDay);
						// The end is exclusive, so one day is added. When firstDay equals lastDay,
						// the calendar spans exactly that one day.
						var to = DateHelper.fromDayIndex(summary.lastDay) + DateUtils.DAY_IN_MILLIS;
						// The date callback and selection listener are rebuilt on each load so
						// they see the current summary.
						calendarView.init(new Date(from), new Date(to), new CalendarDataCallback(PackageCalendarFragment.this, summary));
						calendarView.setOnDateSelectedListener(new DateSelectedListener(PackageCalendarFragment.this));
						showContent(true);

						if (reloadRequested) {
							reloadRequested = false;
						}
						if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
							swipeRefresh.setRefreshing(false);
						}
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// LoaderManager is about to invalidate the cursor, so the reference is dropped and the
			// title cleared.
			cachedCursor = null;
			showEmptyState();

			final var activity = getActivity();
			if (activity instanceof TitleListener) {
				((TitleListener) activity).onTitleChanged(null);
			}
		}
	}

	/**
	 * Listener that ignores every scroll event of the calendar.
	 */
	public static final class NoOpScrollListener implements AbsListView.OnScrollListener {
		private NoOpScrollListener() {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// No-op
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// No-op
		}
	}

	private void showEmptyState() {
		// Hides loadingView and shows the summary text; the calendar and empty view keep their
		// current visibility.
		loadingView.setVisibility(View.GONE);
		summaryText.setVisibility(View.VISIBLE);
	}

// endregion
	// =========================================================================
}
