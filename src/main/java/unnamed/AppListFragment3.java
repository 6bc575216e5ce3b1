/*
 * Shows usage records in a sticky-header grid, loaded as a cursor through LoaderManager loader 0.
 * The grid has a sort mode and a view mode (column width), each changed from the options menu,
 * from a single-choice dialog or, for the view mode, by a pinch gesture. onActivityCreated takes
 * both modes from preferences, saved state or arguments, then sets up the grid, builds the adapter
 * through setupAdapter and starts loading through loadData. AppLoaderCallbacks builds a UsageDao
 * loader for all packages or for the package in argument "pn", then hands the cursor and its group
 * stats to the adapter. A view-mode change only re-lays out the grid through refreshView, while a
 * sort-mode change rebuilds the adapter and restarts the loader.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public final class AppListFragment3 extends BaseRefreshFragment implements
		AdapterView.OnItemClickListener, BaseWndFragment.Callbacks, View.OnTouchListener {
	public static final String CLASS_NAME = AppListFragment3.class.getName();
	/**
	 * Saved-state keys are built from the fully qualified class name so they do not collide with
	 * other entries in the same Bundle.
	 */
	public static final String STATE_SORT_MODE = StringUtils2.buildString(
			new StringBuilder(), CLASS_NAME, ".sort");
	public static final String STATE_VIEW_MODE = StringUtils2.buildString(
			new StringBuilder(), CLASS_NAME, ".cw");
	public static final String DIALOG_CLASS_NAME = AppLoaderCallbacks.class
			.getName();
	/**
	 * Keys inside the loader args Bundle that loadData builds and onCreateLoader reads back,
	 * prefixed with the AppLoaderCallbacks class name.
	 */
	public static final String ARG_SORT_MODE = StringUtils2.buildString(
			new StringBuilder(), DIALOG_CLASS_NAME, ".s");
	public static final String ARG_SORT_TO_PREF = StringUtils2.buildString(
			new StringBuilder(), DIALOG_CLASS_NAME, ".stp");

	/**
	 * sortMode is passed to the loader under ARG_SORT_MODE and copied to the adapter's
	 * selectedPosition; viewMode is the checked item in the column dialog, the pinch zoom level,
	 * and the input refreshView maps to a filter mode.
	 */
	public int sortMode;
	public int viewMode;
	public DateSectionAdapter adapter;
	public ScaleTouchDetector scaleDetector;
	public AppLoaderCallbacks loaderCallbacks;

	/**
	 * Reads boolean argument "so2p" and returns true when there are no arguments or no such key,
	 * so mode changes go to PrefWnd unless a caller passes false.
	 */
	public static boolean isSo2pEnabled(AppListFragment3 wnd) {
		Bundle argBundle = wnd.getArguments();
		boolean so2p = true;
		if (null != argBundle) {
			so2p = argBundle.getBoolean("so2p", true);
		}

		return so2p;
	}

	/**
	 * Connects pinch zoom to viewMode: the listener reads the current level through getZoomLevel
	 * and applies a new level through setZoomLevel, which re-lays out the grid.
	 */
	public class ColumnController extends PinchZoomListener {
		public ColumnController(AbsListView listView) {
			super(listView);
		}

		/**
		 * Writes the level to preferences only when "so2p" allows it; the in-memory viewMode is
		 * changed separately in setZoomLevel.
		 */
		@Override
		public void onZoomLevelChanged(int colWidth) {
			if (isSo2pEnabled(AppListFragment3.this)) {
				PrefWnd.setViewMode(getActivity(), colWidth);
			}
		}

		@Override
		public int getZoomLevel() {
			return viewMode;
		}

		@Override
		public void setZoomLevel(int i) {
			viewMode = i;
			refreshView();
		}
	}

	/**
	 * Single-choice dialog of column-width options whose checked item starts at the target
	 * fragment's viewMode.
	 */
	public static class SortDialogFragment extends AlertDialogFragment {
		/**
		 * Returns without showing anything when there is no FragmentManager, when a dialog with
		 * this tag is already present (so repeated taps never stack dialogs), or when IsWndInvalid
		 * rejects the activity.
		 */
		public static void show(Fragment fragment) {
			final String TAG = SortDialogFragment.class.getSimpleName();
			FragmentManager fm = fragment.getFragmentManager();
			if (null == fm) {
				return;
			}
			Fragment oldDlgFrg = fm.findFragmentByTag(TAG);
			if (null != oldDlgFrg) {
				return;
			}
			FragmentActivity act = fragment.getActivity();
			if (blBaseGgFrgWnd.IsWndInvalid(act)) {
				return;
			}

			SortDialogFragment newDlgFrg = new SortDialogFragment();
			// onCreateDialog and the click listener reach the AppListFragment3 through this target
			// fragment.
			newDlgFrg.setTargetFragment(fragment, 0);
			ButtonColorDialogFragment.showDialogSafely(act, newDlgFrg,
					fragment.getFragmentManager(), TAG);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Activity act = getActivity();
			AppListFragment3 owner = (AppListFragment3) getTargetFragment();
			AlertDialog.Builder bldr = new AlertDialog.Builder(act);
			bldr.setTitle(R.string.ilColW);
			bldr.setSingleChoiceItems(R.array.ilColWs, owner.viewMode,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The target is fetched again at click time and checked for null,
							// because it may be gone by then; the dialog is dismissed in both
							// cases.
							AppListFragment3 target = (AppListFragment3) getTargetFragment();
							if (null != target) {
								target.viewMode = which;
								if (isSo2pEnabled(target)) {
									PrefWnd.setViewMode(getActivity(), which);
								}
								target.refreshView();
							}
							dismissIfAttached();
						}
					});
			return bldr.create();
		}
	}

	/**
	 * Returns argument "pn", or null when it is absent; null makes onCreateLoader build the
	 * all-packages loader instead of the per-package one.
	 */
	public static String getPackageName(AppListFragment3 wnd) {
		String pkgName = null;

		Bundle bundle = wnd.getArguments();
		if (null != bundle) {
			pkgName = bundle.getString("pn");
		}

		return pkgName;
	}

	/**
	 * Packs sortMode and so2p into the loader args and hides the list with animation until
	 * onLoadFinished shows it again.
	 */
	public final void loadData(boolean restart, boolean so2p) {
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_SORT_MODE, sortMode);
		bundle.putBoolean(ARG_SORT_TO_PREF, so2p);
		setListShown(false, true);
		// restartLoader discards any existing loader 0 so the new args take effect; initLoader
		// reuses a surviving loader 0 and ignores the new args.
		if (restart) {
			LoaderManager.getInstance(this).restartLoader(0, bundle, loaderCallbacks);
		} else {
			LoaderManager.getInstance(this).initLoader(0, bundle, loaderCallbacks);
		}
	}

	/**
	 * Returns early when the mode is unchanged, which avoids a reload. Otherwise the adapter is
	 * rebuilt before the loader restarts, so the new cursor goes to an adapter whose
	 * selectedPosition already equals the new mode.
	 */
	@Override
	public void setSortMode(int mode) {
		if (sortMode == mode) {
			return;
		}
		if (isSo2pEnabled(this)) {
			PrefWnd.setSortMode(getActivity(), mode);
		}
		sortMode = mode;

		setupAdapter();
		loadData(true, true);
	}

	public class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	public class AppLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
		/**
		 * Set in onCreateLoader from ARG_SORT_TO_PREF. When true, the next finished load scrolls
		 * to position 0 and clears the flag, so later deliveries from the same loader keep the
		 * scroll position.
		 */
		public boolean scrollPending;

		/**
		 * Returns early when the cursor is already bound, leaving list visibility and the refresh
		 * indicator as they are. Results from loaders other than GroupedCursorLoader are ignored
		 * because only that type provides the group stats.
		 */
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			Cursor c = data;
			if (adapter.getCursor() == c) {
				return;
			}
			if (!(loader instanceof GroupedCursorLoader)) {
				return;
			}
			SparseValueStore countStats = ((GroupedCursorLoader)loader).getGroups();
			adapter.changeCursorWithStats(c, countStats);
			// The list is shown with animation only while the fragment is resumed, and without
			// animation otherwise.
			if (isResumed()) {
				setListShown(true, true);
			} else {
				setListShown(true, false);
			}

			if (scrollPending) {
				scrollPending = false;
				scrollToPosition(0);
			}

			stopRefreshing();
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			long btMs;
			long etMs;
			scrollPending = false;
			int advSortMode;
			// With no args, the sort mode defaults to 1 and no scroll is pending.
			if (null != args) {
				scrollPending = args.getBoolean(ARG_SORT_TO_PREF, false);
				advSortMode = args.getInt(ARG_SORT_MODE, 1);
			} else {
				advSortMode = 1;
			}
			FragmentActivity act = getActivity();
			String pkgName = getPackageName(AppListFragment3.this);
			Bundle argBundle = getArguments();
			// Arguments "bt" and "et" give an explicit time window, and Long.MIN_VALUE marks a
			// bound as missing.
			if (null != argBundle) {
				btMs = argBundle.getLong("bt", Long.MIN_VALUE);
			} else {
				btMs = Long.MIN_VALUE;
			}
			argBundle = getArguments();
			if (null != argBundle) {
				etMs = argBundle.getLong("et", Long.MIN_VALUE);
			} else {
				etMs = Long.MIN_VALUE;
			}
			// If either bound is missing, both come from the preference range. For example, with
			// "bt" set and "et" absent, range[0] and range[1] replace both values.
			if (btMs == Long.MIN_VALUE || etMs == Long.MIN_VALUE) {
				long[] range = PrefWnd.getIlTimeRange(act);
				if (null == pkgName) {
					return UsageDao.buildActivityLoader(act, range[0], range[1], advSortMode);
				} else {
					return UsageDao.buildPkgActivityLoader(act, pkgName, range[0], range[1], advSortMode);
				}
			} else {
				if (null == pkgName) {
					return UsageDao.buildActivityLoader(act, btMs, etMs, advSortMode);
				} else {
					return UsageDao.buildPkgActivityLoader(act, pkgName, btMs, etMs, advSortMode);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Clears the adapter's cursor and stats so it no longer refers to the cursor the
			// loader is releasing.
			adapter.changeCursorWithStats(null, null);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event goes to the scale detector. Returning true during a pinch consumes the event
		// so the grid does not also scroll or register a click; otherwise the grid handles it
		// normally.
		scaleDetector.onTouchEvent(event);
		if (scaleDetector.isInProgress()) {
			return true;
		}
		return false;
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// adapter stays null until setupAdapter runs in onActivityCreated.
		if (null != adapter) {
			adapter.showLoading();
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		if (null != adapter) {
			isConfigChanging();
		}
		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.app_list_option2, menu);
	}

	/**
	 * Returns false when no activity is attached or the item is unknown, letting other handlers
	 * process it; refresh restarts the loader with a scroll to the top pending.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Activity a = getActivity();
		if (null == a) {
			return false;
		}

		switch (item.getItemId()) {
		case R.id.sortByName:
			FragmentLauncher.launch(this, sortMode);
			break;
		case R.id.ilColW:
			SortDialogFragment.show(this);
			break;
		case R.id.refresh:
			loadData(true, true);
			break;
		default:
			return false;
		}

		return true;
	}

	@Override
	public void onRefresh() {
		loadData(true, true);
	}

	/**
	 * Only activities that implement TapTargetHelper.DismissCallback get the hint, and they also
	 * receive its dismissal. At depth 0 the result is 3 when TapTargetHelper.show reports that it
	 * showed the icon hint and 2 otherwise; every other case returns 1.
	 */
	@Override
	public int getMaxDepth(int depth, boolean current) {
		final int MAX_FIRST_DEPTH = 2;
		Activity act;
		String title;
		String desc;

		act = getActivity();
		if (!(act instanceof TapTargetHelper.DismissCallback)) {
			return 1;
		}

		switch (depth) {
			case 0:
				title = getString(R.string.app_list_app_title);
				desc = getString(R.string.app_list_app_desc);
				if (TapTargetHelper.show(act, current, "app_list_app",
						findVisibleViewById(R.id.icon), title, desc, (TapTargetHelper.DismissCallback)act)) {
					return MAX_FIRST_DEPTH + 1;
				}
				return MAX_FIRST_DEPTH;
		}

		return 1;
	}

	/**
	 * Turns the clicked row into a PseudoAppObj and opens the app options window, using the row's
	 * icon view for the transition.
	 */
	@Override
	public void onItemClick(AdapterView<?> av, View vw, int pos, long id) {
		ImageView iconView = adapter.getHolder(vw).icon;
		PseudoAppObj app = null;
		DateSectionAdapter tmpAdapter = adapter;
		Context context = getActivity();
		// The cursor from getItem is read into the adapter's shared item record, which getAppObj
		// then turns into an app object.
		Cursor c = (Cursor) tmpAdapter.getItem(pos);
		if (c == null) {
			app = null;
		} else {
			UsageDao.readPkgRecord(c, tmpAdapter.item);
			UsageRecord record = tmpAdapter.item;
			app = tmpAdapter.getAppObj(context, record.packageName, record.name);
			UsageRecord usage = tmpAdapter.item;
			PackageManager pm = context.getPackageManager();
			String pkgName = app.packageName;
			if (pkgName != null) {
				// These defaults treat the package as not installed and fill label, end time and
				// level from the usage record; a successful PackageManager lookup below overrides
				// installed, category and first install time.
				app.installed = false;
				app.category = -1;
				app.sortOrder = Integer.MIN_VALUE;
				app.lastUpdateTime = usage.endTime;
				app.firstInstallTime = Long.MIN_VALUE;
				app.versionName = usage.label;
				app.installState = (int) usage.level;

				try {
					PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
					if (pkgInfo != null) {
						app.installed = true;
						app.category = AppInfoUtil
								.getCategory(pkgInfo.applicationInfo);
						app.firstInstallTime = pkgInfo.firstInstallTime;
					}
				} catch (PackageManager.NameNotFoundException ex) {
					// A missing package keeps installed false and replaces the level-derived
					// installState with 2; other exceptions leave the defaults in place.
					app.installed = false;
					app.installState = 2;
				} catch (Exception ex) {

				}
			}
		}

		// app is null when getItem returned no cursor, and then nothing is launched.
		if (null != app) {
			AppOpts2Wnd.startWithTransition(getActivity(), app, false,
					iconView, false);
		}
	}

	@Override
	public GridView createGridView() {
		StickyGridHeadersGridView view = new StickyGridView(getActivity());
		return view;
	}

	/**
	 * viewMode is mapped through PrefWnd.getAutoEmailSubjectIndex to a filter mode. Filter mode 2
	 * turns on grouped layout, and the same filter mode selects the icon size used to compute the
	 * columns.
	 */
	public final void refreshView() {
		final int filterMode = PrefWnd.getAutoEmailSubjectIndex(viewMode);
		adapter.setFilterMode(filterMode);
		boolean grouped = false;
		if (filterMode == 2) {
			grouped = true;
		}

		ensureListView();
		int iconSize = AppThemeUtils.getIconSizePx(getActivity(), filterMode);
		AppUtils.setupGridColumns(gridView, grouped, iconSize);
	}

	@Override
	public void onActivityCreated(Bundle bState) {
		super.onActivityCreated(bState);

		Bundle argBundle = getArguments();
		Activity act = getActivity();
		// Precedence: saved state overrides preferences for both modes. Without saved state,
		// argument "iso" overrides only the sort mode, and viewMode stays at the preference value.
		sortMode = PrefWnd.getIlSort(act);
		viewMode = PrefWnd.getIlColW(act);

		if (null != bState) {
			sortMode = bState.getInt(STATE_SORT_MODE, sortMode);
			viewMode = bState.getInt(STATE_VIEW_MODE, viewMode);
		} else if ((null != argBundle) && (argBundle.containsKey("iso"))) {
			sortMode = argBundle.getInt("iso");
		}

		ensureListView();
		GridView listView = gridView;
		Resources res = getResources();
		listView.setPadding(res.getDimensionPixelSize(R.dimen.grid_padding_start), 0,
				res.getDimensionPixelSize(R.dimen.grid_padding_end), 0);
		listView.setClipToPadding(true);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		((StickyGridHeadersGridView)listView).setHeadersIgnorePadding(true);
		// A failure to enable fast scroll is ignored, and the grid works without it.
		try {
			listView.setFastScrollEnabled(true);
		} catch (Exception e) {
		}
		listView.setOnItemClickListener(this);
		listView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		listView.requestFocus();

		// setupAdapter has to run before the state restore below, which reads adapter.multiSelect.
		setupAdapter();

		scaleDetector = new ScaleTouchDetector(getActivity(),
				new ColumnController(listView));
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(new ScrollListener());

		if (null != bState) {
			adapter.multiSelect.onRestoreInstanceState(bState);
		}

		setTitle(getString(R.string.ist_usage_explorer,
				AppContext2.getInstance().getAppName()));
		// loaderCallbacks must exist before loadData passes it to LoaderManager. The refresh
		// indicator stays on until onLoadFinished calls stopRefreshing.
		loaderCallbacks = new AppLoaderCallbacks();
		loadData(false, true);
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (null != adapter) {
			adapter.finishLoading();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bState) {
		// These keys are read back in onActivityCreated.
		bState.putInt(STATE_SORT_MODE, sortMode);
		bState.putInt(STATE_VIEW_MODE, viewMode);
		if (null != adapter) {
			adapter.multiSelect.onSaveInstanceState(bState);
		}
	}

	/**
	 * Every call replaces the previous adapter, so setSortMode follows it with a reload to give
	 * the new adapter data.
	 */
	public final void setupAdapter() {
		setListAdapter(adapter = new DateSectionAdapter((AppCompatActivity) getActivity(), null, 2, null));
		adapter.selectedPosition = sortMode;
		refreshView();
	}
}
