package com.lorsaza.gphone.uninstaller.pwr;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.comm.ChartView;

import java.util.concurrent.TimeUnit;

import unnamed.ActivityHolder;
import unnamed.ChartFillView;
import unnamed.ChartLineLayer;

/**
 * Battery usage log: the battery level of the last DAYS days (PowerHistory) on an hourly chart,
 * with the screen and charger tracks below it. The text under the chart describes the time at the
 * chart's cursor.
 */
public final class BatteryUsageLogWnd extends ActivityHolder implements ChartView.DragListener {
	public static final int DAYS = 7;

	public ChartView chartView;
	public TextView infoText;

	public static void show(Context context) {
		launch(context, BatteryUsageLogWnd.class, 0, false, null);
	}

	public static void start(Context context, int startMsg, boolean clearStack, Bundle bundle) {
		launch(context, BatteryUsageLogWnd.class, startMsg, clearStack, bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_usage_log_wnd);
		SetSupportActionBar(R.id.toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setSubtitle(getString(R.string.battery_usage_log));
		}
		chartView = (ChartView) findViewById(R.id.chart_view);
		infoText = (TextView) findViewById(R.id.summary_text);
		chartView.setCompact(false);
		// The label reads the level first, then the screen and charger state.
		chartView.reversed = true;
		chartView.listener = this;
		loadChart();
	}

	public final void loadChart() {
		final long now = System.currentTimeMillis();
		final ChartFillView levels = new ChartFillView(this, now - TimeUnit.DAYS.toMillis(DAYS), Long.MAX_VALUE);
		chartView.clear();
		chartView.addLayer(levels);
		chartView.addLayer(new ChartLineLayer(this, levels));
		chartView.requestLayout();
		infoText.setText(levels.count == 0 ? getString(R.string.no_battery_history) : "");
	}

	@Override
	public void onDragStart() {
	}

	@Override
	public void onDragEnd() {
	}

	@Override
	public void onTimeSelected(long time) {
		infoText.setText(chartView.getLabelText(time, false));
	}

	@Override
	public void populateMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.usage_log_types, menu);
		menu.findItem(R.id.nav_battery_log).setChecked(true);
	}

	@Override
	public String getScreenName() {
		return "/BatteryUsageLog";
	}
}
