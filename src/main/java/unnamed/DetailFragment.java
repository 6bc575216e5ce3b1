/*
 * Shows a usage chart either for the package in the "pn" argument or for all packages, in which
 * case the "bt"–"et" range is used when both are set. onActivityCreated creates the
 * UsageCursorCallbacks object before any load starts; onReady then starts loader 0, and refresh or
 * a main-flag change restarts it. When the load finishes, the loader's monthly and hourly
 * snapshots fill the title and two chart layers. The chart cursor time survives recreation through
 * onSaveInstanceState, onCreate and targetCursorTime. The menu toggles whether the package is
 * ignored, and the log-of-day button opens the day log at the chart cursor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lorsaza.gphone.uninstaller.comm.ChartView;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayOfAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayWnd;

import java.util.Locale;

public final class DetailFragment extends BaseFragment2 implements View.OnClickListener {
	/**
	 * Key of the boolean in the loader args that onCreateLoader copies into forceReload.
	 */
	public static final String loaderStateKey = UsageCursorCallbacks.class.getSimpleName() + ".stp";
	/**
	 * Key under which onSaveInstanceState stores the chart cursor time; onCreate reads it back.
	 */
	public static final String chartTimeKey = StringUtils2.appendKey(DetailFragment.class, new StringBuilder(), ".lct");
	public ChartView chartView;
	public TextView titleText;
	public UsageCursorCallbacks loaderCallbacks;
	public TextView emptyText;
	public View progressView, noDataView, zoomView;
	/**
	 * Cursor time applied to the chart after a load; null lets onLoadFinished pick one, and once
	 * set it is reused by later loads.
	 */
	public Long targetCursorTime;
	public TextView firstStatText, secondStatText;

	/**
	 * Returns 0 when there are no arguments or no "bt" entry, which the loader code treats as no
	 * range.
	 */
	public static long getBeginTime(DetailFragment self) {
		final Bundle arg = self.getArguments();
		return arg != null ? arg.getLong("bt", 0L) : 0L;
	}

	/**
	 * Used by the main-flag observer; like restartLoader, it does nothing until loader 0 exists.
	 */
	public static void restartLoaderOf(DetailFragment self) {
		self.restartLoader();
	}

	/**
	 * Hides progress and shows the no-log text; the chart and no-data views keep their current
	 * visibility.
	 */
	public static void showEmptyState(DetailFragment self) {
		self.progressView.setVisibility(View.GONE);
		self.emptyText.setVisibility(View.VISIBLE);
	}

	public static String packageNameOf(DetailFragment self) {
		return self.getPackageName();
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		switch(id) {
			case R.id.t_log_of_day: {
				// Rounds the chart cursor time to a day index and converts it back to a time for
				// the day log window.
				final long d = DateHelper.ceilDayIndex(chartView.cursorTime);
				final String pkgName = getPackageName();

				// Without a package the all-packages day log opens; with one, the app log opens
				// with the "an" argument as its name, or null when there are no arguments.
				if(pkgName == null) {
					UsageLogOfDayWnd.start(getActivity(), DateHelper.fromDayIndex(d));
				} else {
					final Bundle arg = getArguments();
					UsageLogOfDayOfAppWnd.start(getActivity(), pkgName, arg != null ? arg.getString("an") : null, DateHelper.fromDayIndex(d));
				}
				break;
			}
		}
	}

	/**
	 * A non-null "pn" puts every part of this class in single-package mode; null means all
	 * packages.
	 */
	public String getPackageName() {
		final Bundle arg = getArguments();
		if(arg != null) {
			return arg.getString("pn");
		}
		return null;
	}

	/**
	 * Always shows progressView and hides the empty text. The chart flag picks either the chart or
	 * the no-data view; startLoader passes false and onLoadFinished passes true.
	 */
	public void showContent(boolean chart) {
		progressView.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
		if(!chart) {
			chartView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		} else {
			chartView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		}
	}

	/**
	 * Set by the first load in onReady, so a later onReady does not start another load while
	 * loader 0 exists.
	 */
	public boolean loadRequested;

	/**
	 * Runs only when the fragment is attached and loader 0 already exists, so a refresh before the
	 * first onReady load is ignored.
	 */
	public void restartLoader() {
		if(isAdded() && LoaderManager.getInstance(this).getLoader(0) != null) {
			startLoader(true, true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A zero cursor time is not saved, so after recreation targetCursorTime stays null and the
		// next load chooses a time.
		if(chartView != null) {
			final long t = chartView.cursorTime;
			if(t != 0) {
				outState.putLong(chartTimeKey, t);
			}
		}
	}

	@Override
	public void onReady() {
		super.onReady();
		// Stops until BaseFragment2 reports ready; the next check avoids a second start once
		// loader 0 is running.
		if(!isReady()) {
			return;
		}
		if(loadRequested && LoaderManager.getInstance(this).getLoader(0) != null) {
			return;
		}
		loadRequested = true;
		// initLoader reuses loader 0 if it exists and creates it otherwise.
		startLoader(false, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.t_detail, container, false);
		progressView = CommonUtils.findViewByIdSafe(view, R.id.progress);
		emptyText = CommonUtils.findViewByIdSafe(view, R.id.empty_txt);
		noDataView = CommonUtils.findViewByIdSafe(view, R.id.no_data);
		titleText = CommonUtils.findViewByIdSafe(view, R.id.title_txt);
		// Hidden here, but onActivityCreated shows it again until a load begins.
		emptyText.setVisibility(View.GONE);
		emptyText.setText(getString(R.string.t_inf_no_log_1, AppContext2.getInstance().getVersion()));

		CommonUtils.findViewByIdSafe(view, R.id.t_log_of_day).setOnClickListener(this);

		zoomView = CommonUtils.findViewByIdSafe(view, R.id.t_zoom_txt);
		ViewCompat.setElevation(zoomView, DisplayUtils.dpToPxFromInt(6));

		firstStatText = CommonUtils.findViewByIdSafe(view, R.id.t_1st_stat);
		secondStatText = CommonUtils.findViewByIdSafe(view, R.id.t_2nd_stat);
		CommonUtils.findViewByIdSafe(view, R.id.t_3rd_stat).setVisibility(View.GONE);

		chartView = CommonUtils.findViewByIdSafe(view, R.id.chart);
		// On screens narrower than 400dp the chart gets an HourlyAxis and is redrawn.
		if(DisplayUtils.getSmallestWidthDp(getActivity()) < 400) {
			chartView.axis = new ChartView.HourlyAxis(chartView, true);
			chartView.invalidate();
		}
		chartView.listener = new ChartCallback(this);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; onLoadFinished then applies it instead of computing a
		// default.
		if(savedInstanceState != null && savedInstanceState.containsKey(chartTimeKey)) {
			targetCursorTime = savedInstanceState.getLong(chartTimeKey);
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Shows the help target for step 0 on the zoom view or step 1 on the chart, only when the
	 * activity implements DismissCallback. Returns 1 when nothing is shown for the step, otherwise
	 * 3 if TapTargetHelper.show returned true and 2 if it returned false.
	 */
	@Override
	public int getMaxDepth(int step, boolean allowGoto) {
		final FragmentActivity activity = getActivity();
		if(activity == null || !(activity instanceof TapTargetHelper.DismissCallback)) {
			return 1;
		}
		boolean ret;
		switch(step) {
			case 0:
				ret = TapTargetHelper.show(activity, allowGoto, "bc_circle_day", zoomView, getString(R.string.t_help_circle_day_1), getString(R.string.t_help_circle_day_2), (TapTargetHelper.DismissCallback) activity);
				break;
			case 1:
				ret = TapTargetHelper.show(activity, allowGoto, "bc_hscroll", chartView, getString(R.string.t_help_scrubber_1), getString(R.string.t_help_scrubber_2), 81, (TapTargetHelper.DismissCallback) activity);
				break;
			default:
				return 1;
		}
		return ret ? 3 : 2;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reuses the options_p menu but hides uninstall and show_in_market; an item missing from
		// the menu is skipped.
		inflater.inflate(R.menu.options_p, menu);
		final MenuItem item = menu.findItem(R.id.uninstall);
		if(item != null) {
			item.setVisible(false);
		}
		final MenuItem m = menu.findItem(R.id.show_in_market);
		if(m != null) {
			m.setVisible(false);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// With no package, ignore and include are both hidden; with one, exactly one shows,
		// depending on UsageIgnoredApps, and refresh moves to the overflow.
		final String pkgName = getPackageName();
		if(pkgName == null) {
			final MenuItem item = menu.findItem(R.id.ignore);
			if(item != null) {
				item.setVisible(false);
			}
			final MenuItem item2 = menu.findItem(R.id.include);
			if(item2 != null) {
				item2.setVisible(false);
			}
		} else {
			final boolean ignored = UsageIgnoredApps.getInstance(getActivity()).isIgnored(pkgName);
			final MenuItem item = menu.findItem(R.id.ignore);
			if(item != null) {
				item.setVisible(!ignored);
			}
			final MenuItem item2 = menu.findItem(R.id.include);
			if(item2 != null) {
				item2.setVisible(ignored);
			}
			final MenuItem item3 = menu.findItem(R.id.refresh);
			if(item3 != null) {
				item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When the fragment is detached, it returns false so the item stays unhandled.
		if(getActivity() == null) {
			return false;
		}

		switch(item.getItemId()) {
			case R.id.refresh:
				restartLoader();
				break;

			case R.id.ignore: {
				final String pn = getPackageName();

				if(pn != null) {
					// Only updates UsageIgnoredApps; onPrepareOptionsMenu recomputes which of
					// ignore or include shows the next time it runs.
					UsageIgnoredApps.ignore(requireContext(), pn);
				}
				break;
			}

			case R.id.include: {
				final String pn = getPackageName();
				if(pn != null) {
					UsageIgnoredApps.unignore(requireContext(), pn);
				}
				break;
			}

			default:
				return false;
		}
		return true;
	}

	/**
	 * Stores loadLog in the args and switches to the no-data view. restart=true discards loader 0
	 * and builds a new one through onCreateLoader, while false reuses it; loaderCallbacks must
	 * already exist.
	 */
	public void startLoader(boolean restart, boolean loadLog) {
		final Bundle bundle = new Bundle();
		bundle.putBoolean(loaderStateKey, loadLog);

		showContent(false);

		if(restart) {
			LoaderManager.getInstance(this).restartLoader(0, bundle, loaderCallbacks);
		} else {
			LoaderManager.getInstance(this).initLoader(0, bundle, loaderCallbacks);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Shows the empty text until startLoader swaps in the content views.
		progressView.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);

		// Must exist before any startLoader call, because startLoader hands this object to
		// LoaderManager.
		loaderCallbacks = new UsageCursorCallbacks();

		final MainViewModel viewModel = EventBusViewModel.obtain(this, MainViewModel.class);
		// Every change of the main flag restarts the loader; observation ends with the view
		// lifecycle.
		viewModel.hasMainFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean value) {
				restartLoaderOf(DetailFragment.this);
			}
		});
		setHasOptionsMenu(true);
	}

	/**
	 * Builds the query for the fragment's mode and turns a finished cursor into chart layers and a
	 * title; cursor keeps the last delivered result so a repeated delivery does not redraw.
	 */
	public final class UsageCursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
		public Cursor cursor;
		/**
		 * Copied from the load args when the loader is created and cleared after the chart is
		 * drawn.
		 */
		public boolean forceReload;

		private UsageCursorCallbacks() {
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			forceReload = false;
			if(args != null) {
				forceReload = args.getBoolean(loaderStateKey, false);
			}

			final FragmentActivity activity = getActivity();
			final String pkg = packageNameOf(DetailFragment.this);

			// In all-packages mode a range query needs both "bt" and "et" to be non-zero; if
			// either is 0 or missing, it falls back to recent records for all packages.
			if(pkg == null) {
				final Bundle arg = getArguments();
				final long t1 = arg != null ? arg.getLong("bt", 0) : 0;
				final long t2 = arg != null ? arg.getLong("et", 0) : 0;
				if(t1 == 0 || t2 == 0) {
					return CommonUtils.createRecentRecordQuery(activity, 3, null, true, false, false);
				}
				return CommonUtils.createRangeRecordQueryForMode(activity, 3, t1, t2, 1, true, false, false);
			}

			// Single-package mode always queries recent records for that package and ignores "bt"
			// and "et".
			return CommonUtils.createRecentRecordQuery(activity, 3, pkg, true, false, false);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if(cursor == data) {//no new result
				// A repeated null still shows the empty state; a repeated non-null cursor leaves
				// the view unchanged.
				if(data == null) {
					showEmptyState(DetailFragment.this);
				}
			} else {
				cursor = data;

				if(data == null || data.getCount() == 0) {
					showEmptyState(DetailFragment.this);
				} else {
					// Only an AppUsageCursorLoader supplies snapshots; any other loader with rows
					// leaves the view as it is.
					if(loader instanceof AppUsageCursorLoader) {
						final AppUsageCursorLoader cLoader = (AppUsageCursorLoader) loader;

						final MonthlySummary cd = cLoader.getMonthlySnapshot();
						final HourlyStats hs = cLoader.getHourlySnapshot();
						// A missing monthly or hourly snapshot counts as no data.
						if(cd == null || hs == null) {
							showEmptyState(DetailFragment.this);
						} else {
							final Context ctxt = getContext();
							if(ctxt != null) {
								// stat is "<avg duration> / <hourly label>" built from
								// hs.avgDuration; the title puts avg_usage in front, and only the
								// shorter stat goes to the activity.
								final String avgDur = String.format(Locale.getDefault(), "%s / %s", DateHelper.formatDuration(ctxt, hs.avgDuration, 1, 2), ctxt.getString(R.string.t_inf_hourly));
								final String title = String.format(Locale.getDefault(), "%s %s", ctxt.getString(R.string.avg_usage), avgDur);
								showTitle(title, avgDur);
							}

							final long beginTime = getBeginTime(DetailFragment.this);
							final Bundle arg = getArguments();
							final long endTime = arg != null ? arg.getLong("et", 0) : 0;
							// Picks the cursor time: an existing target wins, then the chart's
							// current cursor time, and if that is 0 the start of the day of the
							// range midpoint or of now. E.g. bt=1000 and et=5000 give midTime
							// 3000, then startOfDay(3000).
							if(targetCursorTime == null) {
								if(chartView.cursorTime == 0) {
									final long midTime;
									if(beginTime != 0 && endTime != 0) {
										// Adding half the span to bt avoids summing two large
										// longs.
										midTime = beginTime + (endTime - beginTime) / 2;
									} else {
										midTime = System.currentTimeMillis();
									}
									targetCursorTime = DateHelper.startOfDay(midTime);
								} else {
									targetCursorTime = chartView.cursorTime;
								}
							}

							// Clears the old layers so a reload replaces them instead of stacking
							// them.
							chartView.clear();
							final FragmentActivity activity = getActivity();
							// Usage bars per hour with the count line over them.
							chartView.addLayer(new UsageBarRenderer(activity, hs, 0));
							chartView.addLayer(new UsageChart(activity, hs));
							chartView.requestLayout();
							chartView.cursorTime = targetCursorTime;

							// Switches from the no-data view to the chart.
							showContent(true);

							if(forceReload) {
								forceReload = false;
							}
						}
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the reference because the loader's data is no longer valid, then shows the
			// empty state and clears the title.
			if(cursor != null) {
				cursor = null;
			}

			showEmptyState(DetailFragment.this);
			showTitle(null, null);
		}

		/**
		 * Sets the title text and passes stat to the activity when it implements TitleListener; a
		 * null value is passed on unchanged.
		 */
		public void showTitle(String title, String stat) {
			titleText.setText(title);
			final FragmentActivity activity = getActivity();
			if(activity instanceof TitleListener) {
				((TitleListener) activity).onTitleChanged(stat);
			}
		}
	}

	/**
	 * Implemented by the host activity; this class calls only onTitleChanged.
	 */
	public interface TitleListener {
		void onTitleChanged(String stat);

		void onDataLoaded();

		void onDataCleared();
	}
}
