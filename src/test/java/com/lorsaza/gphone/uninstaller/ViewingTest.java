package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;
import com.lorsaza.gphone.uninstaller.pwr.BatteryUsageLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogDailyWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogWeeklyWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChartFillView;
import unnamed.ChartLineLayer;
import unnamed.SummaryCard;
import unnamed.UsageLogDailyFragment;

/**
 * J09, J10, J11, J17: the viewing windows, from the app's start.
 */
@RunWith(Host.FreshApp.class)
public final class ViewingTest {

	private static DashboardWnd dashboard(Host host) {
		host.launchAndAccept();
		assertTrue(host.describe(), host.top() instanceof DashboardWnd);
		return (DashboardWnd) host.top();
	}

	/** The dashboard shows today's usage card and the app-list cards of the day and the week. */
	@Test
	public void dashboardShowsTodayAndTheWeek() {
		Host host = new Host();
		DashboardWnd wnd = dashboard(host);
		assertNotNull(wnd.usageCounter);
		assertTrue(wnd.usageCounter.isAdded());
		assertEquals(1, ((SummaryCard) wnd.dayTopList).viewModel.rangeDays);
		assertEquals(7, ((SummaryCard) wnd.dayList).viewModel.rangeDays);
		assertTrue(host.describe(), host.describe().contains("#0"));
	}

	/** J10: "more" on today's usage card opens the daily usage log. */
	@Test
	public void todaysCardOpensTheDailyLog() {
		Host host = new Host();
		DashboardWnd wnd = dashboard(host);
		UsageLogDailyFragment card = wnd.usageCounter;
		card.getView().findViewById(R.id.more_btn).performClick();
		host.settle();
		assertTrue(host.describe(), host.top() instanceof UsageLogDailyWnd);
	}

	/** J11: the weekly log shows the chart of the weeks. */
	@Test
	public void weeklyLogShowsTheWeeksChart() {
		Host host = new Host();
		DashboardWnd wnd = dashboard(host);
		UsageLogWeeklyWnd.show(wnd);
		host.settle();
		assertTrue(host.describe(), host.top() instanceof UsageLogWeeklyWnd);
		assertTrue(((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().size() > 0);
	}

	/** J17: the battery log charts the battery history with the screen and charger tracks. */
	@Test
	public void batteryLogChartsTheHistory() {
		Host host = new Host();
		DashboardWnd wnd = dashboard(host);
		BatteryUsageLogWnd.show(wnd);
		host.settle();
		assertTrue(host.describe(), host.top() instanceof BatteryUsageLogWnd);
		BatteryUsageLogWnd log = (BatteryUsageLogWnd) host.top();
		assertEquals(2, log.chartView.layers.size());
		assertTrue(log.chartView.layers.get(0) instanceof ChartFillView);
		assertTrue(log.chartView.layers.get(1) instanceof ChartLineLayer);
	}
}
