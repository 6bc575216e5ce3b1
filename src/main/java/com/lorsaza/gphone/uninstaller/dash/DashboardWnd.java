/*
 * Shows a usage dashboard for one chosen day and the six days before it, built from day cards and
 * week cards. onCreate takes a start time from saved state, the launch bundle or an intent extra,
 * in that order, and falls back to the current time. normalizeTime stores it in the timestamp
 * field, and every fragment and card is created with that value. Later changes of day come from
 * onNewIntent or from the DashboardLauncher date picker through setTimeOf. Both go through
 * updateTime, which pushes the new value into each existing card's model. onSaveInstanceState
 * writes the field back under TIME_EXTRA, so a recreated window keeps the same day.
 */
package com.lorsaza.gphone.uninstaller.dash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.base.gab.wnd.blObserveViewVisibility;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.text.Format;
import java.util.Calendar;

import kotlin.Pair;

import unnamed.ActivityHolder;
import unnamed.AdManager;
import unnamed.BaseFragment;
import unnamed.DateHelper;
import unnamed.DayUsageFragment;
import unnamed.DatePickerBase;
import unnamed.MenuOwner;
import unnamed.PermissionUtils;
import unnamed.PromoCardFragment;
import unnamed.SummaryCard;
import unnamed.StartupActivity;
import unnamed.StorageSummaryFragment;
import unnamed.StringUtils2;
import unnamed.TodayUsageViewModel;
import unnamed.UsageBarFragment;
import unnamed.UsageLogDailyFragment;
import unnamed.UsageSummaryFragment;

public final class DashboardWnd
		extends ActivityHolder
		implements SummaryCard.CardListener {

	/**
	 * The one key used for the intent extra, the launch bundle entry and the saved state, so all
	 * three are read and written the same way.
	 */
	public static final String TIME_EXTRA =
			StringUtils2.buildKey(DashboardWnd.class, new StringBuilder(), ".t");

	public View adContainer;
	public TextView dateView;
	public StorageSummaryFragment listFragment;
	public UsageLogDailyFragment usageCounter;
	public DayUsageFragment usageChart;
	public SummaryCard dayTopList;
	public SummaryCard weekList;
	public UsageSummaryFragment dayChart;
	public UsageBarFragment summaryLoader;
	public SummaryCard dayList;
	public SummaryCard weekTopList;
	public UsageSummaryFragment weekSummaryLoader;
	public SummaryCard adView;
	/**
	 * The normalized day that every card is keyed to; only normalizeTime assigns it, and the date
	 * labels and saved state read it.
	 */
	public long timestamp;

	/**
	 * Static entry point used by DashboardLauncher.onDateSet; it moves this window to the new day
	 * through updateTime instead of restarting it.
	 */
	public static void setTimeOf(DashboardWnd wnd, long t) {
		wnd.updateTime(t);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final long today = System.currentTimeMillis();
		long timestamp;
		// Saved state takes priority over the intent, so a recreated window keeps the day the user
		// picked rather than the day it was launched with. Inside the intent, a bundle under
		// StartupActivity.EXTRA_BUNDLE takes priority over a plain extra.
		if (savedInstanceState == null) {
			final Intent intent = getIntent();
			Bundle bundle = intent.getBundleExtra(StartupActivity.EXTRA_BUNDLE);
			if (bundle == null) {
				timestamp = intent.getLongExtra(TIME_EXTRA, today);
			} else {
				timestamp = bundle.getLong(TIME_EXTRA, today);
			}
		} else {
			timestamp = savedInstanceState.getLong(TIME_EXTRA, today);
		}
		// normalizeTime writes the field instead of returning a value, so the local variable has
		// to be read back from the field.
		normalizeTime(timestamp);
		// continue with the normalized time
		timestamp = this.timestamp;

		setContentView(R.layout.dash_wnd);
		final View rootView = requireView(R.id.root);
		final View contentView = requireView(R.id.root_view);
		ShowTransparentNavigationBar(rootView, contentView);

		SetSupportActionBar(R.id.toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		dateView = (TextView) requireView(R.id.date);
		adContainer = requireView(R.id.ad_container);
		updateDateLabel();

		final boolean usageV2 = PrefWnd.isAppUsageV2(this);
		if (MenuOwner.Helper.shouldShow(this)) {
			final FragmentManager fm = getSupportFragmentManager();
			// After recreation the fragment manager restores fragments that were added before, so
			// the tag lookup stops a second copy from being added.
			final Fragment prev = fm.findFragmentByTag(MenuOwner.FRAGMENT_TAG);
			if (null == prev) {
				final MenuOwner menu = new MenuOwner();
				final FragmentTransaction trans = fm.beginTransaction();
				trans.add(R.id.frag_summary, menu, MenuOwner.FRAGMENT_TAG);
				PermissionUtils.commitTransactionSafely(this, trans);
			}
		}
		this.usageCounter = UsageLogDailyFragment.show(this,
				R.id.frag_summary, timestamp);
		if (StorageSummaryFragment.isSummaryEnabled(this)) {
			final FragmentManager fm = getSupportFragmentManager();
			Fragment prev = fm.findFragmentByTag(StorageSummaryFragment.TAG);
			if (null == prev) {
				final StorageSummaryFragment frag = new StorageSummaryFragment();
				frag.setArguments(BundleKt.bundleOf(new Pair<String, Long>(TodayUsageViewModel.TIME_KEY, timestamp)));
				final FragmentTransaction trans = fm.beginTransaction();
				trans.add(R.id.frag_summary, frag, StorageSummaryFragment.TAG);
				PermissionUtils.commitTransactionSafely(this, trans);
				prev = frag;
			}
			// Holds either the restored fragment or the new one, so updateTime can reach the
			// summary in both cases.
			listFragment = (StorageSummaryFragment) prev;
		}
		// today
		this.usageChart = DayUsageFragment.show(this, R.id.frag_summary, timestamp);
		// The two day cards share the R.id.day_top_list container and differ only in the last
		// argument; the week pair below works the same way with a span of 7.
		dayTopList = SummaryCard.create(this, R.id.day_top_list, timestamp, 1,
				1);
		weekList = SummaryCard.create(this, R.id.day_top_list, timestamp, 1, 2);
		dayChart = UsageSummaryFragment.show(this, R.id.usage_card, timestamp,
				1, 1);
		summaryLoader = UsageBarFragment.show(this,
				R.id.usage_bar_card, timestamp);
		// week
		dayList = SummaryCard.create(this, R.id.week_day_list, timestamp, 7, 1);
		weekTopList = SummaryCard.create(this, R.id.week_day_list, timestamp, 7,
				2);
		weekSummaryLoader = UsageSummaryFragment
				.show(this, R.id.week_usage, timestamp, 7, 1);
		if (PromoCardFragment.PromoCardHelper.shouldShow(this)) {
			final FragmentManager fm = getSupportFragmentManager();
			final Fragment prev = fm
					.findFragmentByTag(PromoCardFragment.FRAGMENT_TAG);
			if (null == prev) {
				final PromoCardFragment frag = new PromoCardFragment();
				final FragmentTransaction trans = fm.beginTransaction();
				trans.add(R.id.week_usage, frag, PromoCardFragment.FRAGMENT_TAG);
				PermissionUtils.commitTransactionSafely(this, trans);
			}
		}
		if (usageV2) {
			// adView stays null when usage v2 is off, so the ad container is then never shown or
			// hidden by onVisibilityChanged.
			adView = SummaryCard.create(this, R.id.ad_card, timestamp, 92, 3);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		InflateMenu(R.menu.dash, menu);
		return true;
	}

	@Override
	public void populateMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.dash_option, menu);
		menu.findItem(R.id.menu_dashboard).setChecked(true);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only an intent that carries TIME_EXTRA changes the day. Because the key is checked
		// first, the fallback value is never used.
		if (intent.hasExtra(TIME_EXTRA))
			updateTime(intent.getLongExtra(TIME_EXTRA, timestamp));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_time:
			// Passes the shown day. DashboardLauncher.onDateSet applies whatever long it later
			// receives through setTimeOf.
			DashboardLauncher.start(this, timestamp);
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		// The visibility observer is set up only when the resume counter reads 1 and ads are
		// enabled.
		if (GetResumeFragmentsCalledCount() == 1 && AdManager.isAdEnabled(this)) {
			final ViewGroup adFrame = (ViewGroup) this
					.findViewById(R.id.ad_frame);
			final ViewGroup logoView = (ViewGroup) this
					.findViewById(R.id.ad_logo);
			// The observer is created only if at least one of the two views exists; each view is
			// still null-checked inside the callback.
			if (adFrame != null || logoView != null)
				new blObserveViewVisibility(this, dateView,
						new blObserveViewVisibility.VisibilityListener() {

							@Override
							public void onViewVisible() {
								if (adFrame != null)
									adFrame.setVisibility(View.GONE);
								if (logoView != null) {
									logoView.setVisibility(View.VISIBLE);
								}
							}
						});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong(TIME_EXTRA, timestamp);
	}

	/**
	 * The subtitle shows the single day in the medium date format. The date view shows the seven
	 * days ending on that day, for example day D minus 6 through day D.
	 */
	public final void updateDateLabel() {
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			final Format date = android.text.format.DateFormat
					.getMediumDateFormat(this);
			actionBar.setSubtitle(date.format(timestamp));
		}

		if (null != dateView) {
			dateView.setText(DateHelper.formatDateRangeAbbrev(this,
					DateHelper.subtractDays(timestamp, 6), timestamp));
		}
	}

	/**
	 * The field is normalized first, so every card gets the same value. The parameter shadows the
	 * field, which is why the calls below read DashboardWnd.this.timestamp rather than the raw
	 * argument. Cards that were never created are null and are skipped.
	 */
	public final void updateTime(long timestamp) {
		normalizeTime(timestamp);
		updateDateLabel();
		if (this.listFragment != null)
			TodayUsageViewModel.FACTORY.getViewModel(listFragment).setUseTime(
					DashboardWnd.this.timestamp);
		// today
		if (this.usageCounter != null)
			TodayUsageViewModel.FACTORY.getViewModel(usageCounter).setUseTime(
					DashboardWnd.this.timestamp);
		if (this.usageChart != null) {
			// The day chart's view model can still be null, so the new day is applied and reloaded
			// only once it exists.
			final DayUsageFragment.DayUsageViewModel model = usageChart.viewModel;
			if (model != null) {
				model.dayStart = DashboardWnd.this.timestamp;
				model.reload();
			}
		}
		if (this.dayTopList != null)
			dayTopList.setTimestamp(DashboardWnd.this.timestamp);
		if (this.weekList != null)
			weekList.setTimestamp(DashboardWnd.this.timestamp);
		if (this.dayChart != null) {
			// only the time changes, days and type are kept
			final UsageSummaryFragment.UsageViewModel params = dayChart.viewModel;
			final int days = params.period;
			final int type = params.type;
			params.date = DashboardWnd.this.timestamp;
			params.period = days;
			params.type = type;
			params.reload();
			dayChart.updateRangeText();
		}
		if (this.summaryLoader != null) {
			// The week bar model is fetched through its own get helper rather than a field, then
			// given the new start and reloaded.
			final UsageBarFragment.WeekStatsViewModel model = UsageBarFragment.WeekStatsViewModel.get(summaryLoader);
			model.weekStart = DashboardWnd.this.timestamp;
			model.reload();
		}
		// week
		if (this.dayList != null)
			dayList.setTimestamp(DashboardWnd.this.timestamp);
		if (this.weekTopList != null)
			weekTopList.setTimestamp(DashboardWnd.this.timestamp);
		if (this.weekSummaryLoader != null) {
			// only the time changes, days and type are kept
			final UsageSummaryFragment.UsageViewModel params = weekSummaryLoader.viewModel;
			final int days = params.period;
			final int type = params.type;
			params.date = DashboardWnd.this.timestamp;
			params.period = days;
			params.type = type;
			params.reload();
			weekSummaryLoader.updateRangeText();
		}
		if (this.adView != null)
			adView.setTimestamp(DashboardWnd.this.timestamp);
	}

	@Override
	public void onVisibilityChanged(SummaryCard card, int count) {
		if (card == adView) {
			adContainer.setVisibility(count == 0 ? View.GONE
					: View.VISIBLE);
		}
	}

	/**
	 * Sets the hour to 12 and then hands the calendar to DateHelper.clearTime. Any time within the
	 * same day gives the same stored value, and the labels and cards are built from that value.
	 */
	public final void normalizeTime(long timestamp) {
		final Calendar cal = DateHelper.getCalendar();
		cal.setTimeInMillis(timestamp);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		DateHelper.clearTime(cal);
		this.timestamp = cal.getTimeInMillis();
	}

	/**
	 * Returns 1 at once when the window is invalid, and returns any result other than 1 from super
	 * unchanged. Otherwise it asks the providers with position pendingHintCount - 1. With only
	 * usageCounter in the list the offset is always 0, so a pendingHintCount of 1 passes position
	 * 0. A null provider ends with state 1. State 2 dismisses the hint, and state 1 clears a
	 * pending reload request.
	 */
	@Override
	public int showSideMenuHint() {
		if (IsWndInvalid())
			return 1;

		int state = super.showSideMenuHint();
		if (state != 1)
			return state;

		final int position = pendingHintCount - 1;
		final boolean notPending = !reloadRequested;
		final BaseFragment[] providers = { usageCounter };
		final int[] slots = { 1 };
		// ask each provider in turn, shifting the position by the slots of the ones before it
		for (int index = 0; index < providers.length; index++) {
			final BaseFragment provider = providers[index];
			if (provider == null) {
				state = 1;
				break;
			}
			int offset = 0;
			for (int prev = 0; prev < index; prev++)
				offset += slots[prev];
			state = provider.getMaxDepth(position - offset, notPending);
			if (state == 3 || state == 2)
				break;
		}
		if (state == 2)
			onDismiss();
		else if (state == 1 && reloadRequested)
			reloadRequested = false;
		return state;
	}

	/**
	 * Launches at the current time; onCreate normalizes it to the day.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, DashboardWnd.class);
		intent.putExtra(TIME_EXTRA, System.currentTimeMillis());
		context.startActivity(intent);
	}

	/**
	 * Any timestamp may be passed, because onCreate normalizes it.
	 */
	public static void startWithTime(Context context, long timestamp) {
		Intent intent = new Intent(context, DashboardWnd.class);
		intent.putExtra(TIME_EXTRA, timestamp);
		context.startActivity(intent);
	}

	/**
	 * Delegates to ActivityHolder.launch, passing the request code, the finish flag and the bundle
	 * through unchanged.
	 */
	public static void startWnd(Context context, int rcode,
								boolean finishCurrent, Bundle bundle) {
		ActivityHolder.launch(context, DashboardWnd.class, rcode, finishCurrent,
				bundle);
	}

	/**
	 * A date picker dialog whose result moves the dashboard to another day.
	 */
	public static final class DashboardLauncher
			extends DatePickerBase {

		public static void start(FragmentActivity thiz, long time) {
			showDialog(thiz, DashboardLauncher.class, time);
		}

		@Override
		public void onDateSet(FragmentActivity thiz, long data) {
			// The host activity is cast to DashboardWnd, so this picker must only be shown from a
			// dashboard window.
			setTimeOf((DashboardWnd) thiz, data);
		}
	}

	@Override
	public String getScreenName() {
		// The screen name this window reports.
		return "/Dashboard";
	}
}
