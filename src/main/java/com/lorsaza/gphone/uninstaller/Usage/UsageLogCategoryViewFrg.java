/*
 * Shows usage time grouped by app category for a date range, as a pie chart and a matching list
 * fed by one cursor loader with id 0. The arguments "it", "bt" and "et" hold the category type and
 * the from/to timestamps. The loader callbacks read them to build the query, and onPeriodChanged
 * reads them to set the apps list period. onActivityCreated creates the callbacks and subscribes
 * to view-model flags that schedule a delayed reload. onReady starts the first load, and
 * onLoadFinished switches the view between progress, content and empty states. loaderCallbacks
 * must be set by onActivityCreated before startLoading runs, because every loader call passes it.
 */
package com.lorsaza.gphone.uninstaller.Usage;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.cat.ui.EditAppCategory2Wnd;
import com.lorsaza.gphone.uninstaller.widget.PieChartView;

import unnamed.ActivityBase;
import unnamed.ActivityTask;
import unnamed.BaseAlertFragment;
import unnamed.BaseFragment2;
import unnamed.ChartHolder;
import unnamed.CommonUtils;
import unnamed.DateHelper;
import unnamed.ButtonColorDialogFragment;
import unnamed.DontAskAgainDialogFragment;
import unnamed.EventBusViewModel;
import unnamed.IndexSet;
import unnamed.MainViewModel;
import unnamed.RunnableScheduler;
import unnamed.StringUtils2;
import unnamed.TapTargetHelper;
import unnamed.AppThemeUtils;
import unnamed.TypedCursorLoader;
import unnamed.UsageAppsListFrg;
import unnamed.UsageColumns;
import unnamed.UsageDao;
import unnamed.UsageLogCategoryCallback;

public final class UsageLogCategoryViewFrg extends BaseFragment2 implements ChartHolder.Listener {

	/**
	 * Key in the loader args bundle that carries the forceReload flag from startLoading to
	 * onCreateLoader; built from the callbacks class's simple name plus ".stp".
	 */
	public static final String stateKey = CategoryLoaderCallbacks.class.getSimpleName() + ".stp";

	/**
	 * Falls back to 8 both when there are no arguments and when "it" is absent from them.
	 */
	public static int getCategoryType(UsageLogCategoryViewFrg that) {
		return that.getArguments() != null ? that.getArguments().getInt("it", 8) : 8;
	}

	public ChartHolder chartHolder;
	public UsageAppsListFrg appsListFrg;
	public CategoryLoaderCallbacks loaderCallbacks;
	
	public View contentView;
	public View progressView;
	public TextView emptyText;

	/**
	 * Set when onReady starts the first load; while loader 0 exists it makes later onReady calls
	 * return without loading again.
	 */
	public boolean loadPending;
	/**
	 * Created once in scheduleRefresh and reused, so removing it from the scheduler cancels the
	 * previously posted refresh.
	 */
	public ActivityTask refreshRunnable;

	public static final class MyUsageAppsListFrg extends UsageAppsListFrg {

		@Override
		public boolean isSelectable() {
			return false;
		}

	}

	public static final class RemindEditAppCategoryDialog extends BaseAlertFragment {

		public static final String TAG = RemindEditAppCategoryDialog.class.getName();
		/**
		 * Static, so the reminder is offered at most once per process across all fragment
		 * instances, on top of the persisted don't-ask-again check in onReady.
		 */
		public static boolean reminderShown;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			FragmentActivity act = getActivity();
			AlertDialog.Builder Builder = new AlertDialog.Builder(act);
			Builder.setTitle(R.string.edit_app_category);
			Builder.setMessage(getString(R.string.promote_app_needs_tip, getString(R.string.edit_app_category)));
			Builder.setPositiveButton(R.string.str_gotit, null);
			// This key is the same string onReady passes to
			// DontAskAgainDialogFragment.isDontAskAgain; keep the two in step.
			superBuildDialog(act, "RemindEditAppCategoryDlgFrg", Builder, savedInstanceState);
			return Builder.create();
		}
	}

	public final void restartLoaderIfNeeded() {
		// Does nothing until onReady has created loader 0 or when detached; otherwise restarts it
		// with forceReload true.
		if (isAdded() && LoaderManager.getInstance(this).getLoader(0) != null) {
			startLoading(true, true);
		}
	}

	/**
	 * The empty text is hidden in both branches; the header is made INVISIBLE rather than GONE, so
	 * it keeps its space while loading.
	 */
	public final void setContentVisible(boolean visible) {
		emptyText.setVisibility(View.GONE);
		if (visible) {
			ChartHolder.PieHolder pieHolder = chartHolder.pieHolder;
			pieHolder.pieChart.setVisibility(View.VISIBLE);
			pieHolder.centerText.setVisibility(View.VISIBLE);
			chartHolder.listHolder.container.setVisibility(View.VISIBLE);
			if (appsListFrg.contentHeader != null) {
				appsListFrg.contentHeader.setVisibility(View.VISIBLE);
			}
			contentView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		} else {
			ChartHolder.PieHolder pieHolder = chartHolder.pieHolder;
			pieHolder.pieChart.setVisibility(View.GONE);
			pieHolder.centerText.setVisibility(View.GONE);
			chartHolder.listHolder.container.setVisibility(View.GONE);
			if (appsListFrg.contentHeader != null) {
				appsListFrg.contentHeader.setVisibility(View.INVISIBLE);
			}
			contentView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the range as raw timestamps; onCreateLoader turns them into day indexes and
	 * onPeriodChanged into day boundaries.
	 */
	public static UsageLogCategoryViewFrg newInstance(int categoryType, long from, long to) {
		UsageLogCategoryViewFrg me = new UsageLogCategoryViewFrg();
		Bundle args = new Bundle();
		args.putInt("it", categoryType);
		args.putLong("bt", from);
		args.putLong("et", to);
		me.setArguments(args);
		return me;
	}
	
	/**
	 * Hides both content and progress. Used on setup, on a null or empty cursor, on a missing or
	 * empty index, and on loader reset.
	 */
	public final void showEmptyState() {
		ChartHolder.PieHolder pieHolder = chartHolder.pieHolder;
		pieHolder.pieChart.setVisibility(View.GONE);
		pieHolder.centerText.setVisibility(View.GONE);
		chartHolder.listHolder.container.setVisibility(View.GONE);
		if (null != appsListFrg.contentHeader) {
			appsListFrg.contentHeader.setVisibility(View.INVISIBLE);
		}
		contentView.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPeriodChanged(int scale) {
		// Integer.MIN_VALUE is ignored, as is a range where either end is 0. The period runs from
		// the start of from's day to the start of the day after to, so equal from and to cover one
		// whole day.
		if (Integer.MIN_VALUE != scale) {
			long from = getArguments() != null ? getArguments().getLong("bt", 0) : 0;
			long to = getArguments() != null ? getArguments().getLong("et", 0) : 0;
			if (0 != from && 0 != to) {
				appsListFrg.setPeriod(DateHelper.startOfDay(from), DateHelper.startOfNextDay(to), scale);
			}
		}
	}

	@Override
	public void onReady() {
		super.onReady();
		// super.onReady may still leave the fragment not ready; nothing is loaded then.
		if (!isReady()) {
			return;
		}
		if (loadPending && LoaderManager.getInstance(this).getLoader(0) != null) {
			return;// loader already started
		}
		loadPending = true;
		// initLoader, not restartLoader, so a loader that already exists keeps its data instead of
		// querying again.
		startLoading(false, true);
		// remind user to edit apps category
		if (Build.VERSION.SDK_INT < 26) {
			FragmentActivity act = getActivity();
			if (!RemindEditAppCategoryDialog.reminderShown && !DontAskAgainDialogFragment.isDontAskAgain(act, "RemindEditAppCategoryDlgFrg")) {
				FragmentManager FM = act.getSupportFragmentManager();
				Fragment Frg = FM.findFragmentByTag(RemindEditAppCategoryDialog.TAG);
				// Skips the dialog when one with the same tag is already added or the activity
				// window is invalid.
				if (Frg == null && !ActivityBase.IsWndInvalid(act)) {
					RemindEditAppCategoryDialog.reminderShown = true;
					DontAskAgainDialogFragment dialog = new RemindEditAppCategoryDialog();
					dialog.showThreshold = 0;
					ButtonColorDialogFragment.showDialogSafely(act, dialog, FM, RemindEditAppCategoryDialog.TAG);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.usagelogappsview, container, false);

		contentView = CommonUtils.findViewByIdSafe(view, R.id.content_view);
		emptyText = (TextView)CommonUtils.findViewByIdSafe(view, 2131296532);
		progressView = CommonUtils.findViewByIdSafe(view, R.id.progress);
		emptyText.setVisibility(View.GONE);

		chartHolder = new ChartHolder(getContext(), view, this);
		// The apps list is a child fragment declared in the layout; setContentVisible,
		// showEmptyState and onPeriodChanged read it without a null check.
		appsListFrg = (UsageAppsListFrg)getChildFragmentManager().findFragmentById(R.id.list);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.usagelog_cat_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (getActivity() == null) {
			return false;
		}
		// Refresh goes through restartLoaderIfNeeded, so it is ignored before the first load has
		// started.
		switch (item.getItemId()) {
			case R.id.menu_view_me:
				EditAppCategory2Wnd.runOnActivity(getActivity());
				return true;
			case R.id.menu_refresh:
				restartLoaderIfNeeded();
				return true;
			default:
				return false;
		}
	}

	/**
	 * Debounces refreshes: any pending post is removed and the runnable is posted again with a 500
	 * ms delay, so several flag changes within 500 ms give one refresh. Nothing is posted unless
	 * the activity implements RunnableScheduler.
	 */
	public static void scheduleRefresh(UsageLogCategoryViewFrg that) {
		if (that.getActivity() != null) {
			if (that.refreshRunnable == null) {
				that.refreshRunnable = new UsageLogCategoryCallback(that);
			}
			RunnableScheduler scheduler = that.getActivity() instanceof RunnableScheduler ? (RunnableScheduler) that.getActivity() : null;
			if (scheduler != null) {
				scheduler.RemovePostedRunnable(that.refreshRunnable);
			}
			scheduler = that.getActivity() instanceof RunnableScheduler ? (RunnableScheduler) that.getActivity() : null;
			if (scheduler != null) {
				scheduler.PostDelayed(that.refreshRunnable, 500);
			}
		}
	}

	/**
	 * Shows progress first. restart true discards the current loader; false reuses it if present.
	 * forceReload reaches onCreateLoader only when a new loader is created.
	 */
	public final void startLoading(boolean restart, boolean forceReload) {
		Bundle saveState = new Bundle();
		saveState.putBoolean(stateKey, forceReload);

		setContentVisible(false);
		if (restart) {
			LoaderManager.getInstance(this).restartLoader(0, saveState, loaderCallbacks);
		}
		else {
			LoaderManager.getInstance(this).initLoader(0, saveState, loaderCallbacks);
		}
	}

	@Override
	public int getMaxDepth(int newMsgCount, boolean force) {
		// Returns 2 only when the activity is a TapTargetHelper.DismissCallback and newMsgCount is
		// 0; otherwise 1.
		if (getActivity() instanceof TapTargetHelper.DismissCallback) {
			return newMsgCount == 0 ? 2 : 1;
		}
		return 1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The empty state stays until the first load result arrives.
		showEmptyState();
		loaderCallbacks = new CategoryLoaderCallbacks();
		MainViewModel mainViewModel = EventBusViewModel.obtain(this, MainViewModel .class);
		// Bound to the view lifecycle so the observers go away with the view; any change of either
		// flag, true or false, schedules a refresh.
		mainViewModel.hasMainFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean processingMain) {
				scheduleRefresh(UsageLogCategoryViewFrg.this);
			}
		});
		mainViewModel.hasEventFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean processingEvent) {
				scheduleRefresh(UsageLogCategoryViewFrg.this);
			}
		});

		setHasOptionsMenu(true);
	}
	
	public class CategoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
		
		/**
		 * Last cursor delivered, compared by identity to detect a repeated delivery.
		 */
		public Cursor cursor;
		public boolean forceReload;

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor newCursor) {
			// Same cursor delivered again: the views already show it, so only a null repeat
			// switches to the empty state.
			if (cursor == newCursor) {
				if(newCursor == null) {
					showEmptyState();
				}
				return;
			}
			cursor = newCursor;
			if (newCursor == null || newCursor.getCount() == 0) {
				showEmptyState();
				return;
			}
			// Chart data comes from the loader's index snapshot, not from the cursor rows, so only
			// TypedCursorLoader results are drawn.
			if(!(arg0 instanceof TypedCursorLoader)) {
				return;
			}
			TypedCursorLoader loader = (TypedCursorLoader)arg0;
			IndexSet indexer = loader.getIndexSnapshot();
			if (indexer == null) {
				showEmptyState();
				return;
			}
			IndexSet.Summary summary = indexer.index.size() > 0 ? indexer.index : null;
			if (summary == null) {
				showEmptyState();
				return;
			}
			FragmentActivity act = getActivity();
			if (act == null) {
				return;// too late, quit
			}
			ChartHolder holder = chartHolder;
			ChartHolder.PieHolder pieHolder = holder.pieHolder;
			Context context = holder.context;
			PieChartView pieChart = pieHolder.pieChart;
			pieChart.setModel(new ChartHolder.PieHolder.SliceAdapter(context, summary, pieChart.sliceColors));
			// one word per line in the pie's center
			String totalText = DateHelper.formatDuration(context, summary.getTotalTime(), 1, 2).replace(' ', '\n');
			pieHolder.centerText.setText(totalText, TextView.BufferType.SPANNABLE);
			AppThemeUtils.highlightNumbers(pieHolder.centerText, false);
			ChartHolder.ListHolder listHolder = holder.listHolder;
			listHolder.totalTime = summary.getTotalTime();
			listHolder.items = ChartHolder.itemsOf(summary);
			listHolder.adapter.notifyDataSetChanged();
			if (summary.size() > 0) {
				PieChartView chart = holder.pieHolder.pieChart;
				// Toggles the chart's selection: a selectedIndex of 0 gives -1, and any other
				// value, e.g. 3, gives 0. The holder is then told to select entry 0.
				int selection = chart.selectedIndex == 0 ? -1 : 0;
				chart.selectSlice(selection, false);
				holder.selectSlice(0);
			}

			setContentVisible(true);
			// Cleared after a successful draw; onCreateLoader sets it again for the next loader.
			if(forceReload) {
				forceReload = false;
			}
		}

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle args) {
			// Defaults to false when args are null or lack stateKey.
			forceReload = false;
			if (args != null) {
				forceReload = args.getBoolean(stateKey, false);
			}
			FragmentActivity act = getActivity();
			int cat = getCategoryType(UsageLogCategoryViewFrg.this);
			long from = getArguments() != null ? getArguments().getLong("bt", 0) : 0;
			long to = getArguments() != null ? getArguments().getLong("et", 0) : 0;
			// The range is half-open in day indexes: the end is to's day index plus one, so from
			// and to on day d give [d, d+1).
			String[] params = new String[] { Long.toString(DateHelper.toDayIndex(from)),
					Long.toString(DateHelper.toDayIndex(to) + 1) };
			String where = UsageDao.queryUsageSelection(UsageDao.buildExcludeSelection(act, cat), cat);
			where = StringUtils2.concatSuffix(where, ") GROUP BY (fcat");
			// Largest summed usage time first; categories with equal time are ordered by app
			// count.
			String sort = "sum_utime DESC, cnt_app DESC";
			return new TypedCursorLoader(act, cat, UsageColumns.USAGE_DETAIL_URI, UsageColumns.PROJECTION_CATEGORY,
					where, params, sort, false);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
			// Dropping the reference means the next delivered cursor is never taken as a repeat of
			// the released one.
			cursor = null;
			showEmptyState();
		}

	}

}
