/*
 * Shows the import log on a single-page pager. ImportLogPagerAdapter plugs into AppLogHost, always
 * reports a single pane and supplies ImportLogTab as the page fragment. The tab reads its text
 * from ImportLog and gives no background log. onCreate wires the host into an AppLogPagerAdapter
 * using the host's activity and fragment manager, and it hides the circle indicator because there
 * is nothing to page between. An ad is requested on the first fragment resume.
 */
package com.lorsaza.gphone.uninstaller.wnd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.R;
import com.viewpagerindicator.CirclePageIndicator;

import unnamed.AdManager;
import unnamed.AppLogHost;
import unnamed.BaseAdActivity;
import unnamed.ImportLog;

public class ImportLogWnd extends BaseAdActivity {
	public static final class ImportLogPagerAdapter extends AppLogHost {
		public ImportLogPagerAdapter(FragmentActivity activity) {
			super(activity);
		}

		@Override
		public AppLogHost.AppLogFragment createLogFragment() {
			return new ImportLogTab();
		}

		@Override
		public boolean isDualPane() {
			// Always single pane, whatever the screen size.
			return false;
		}
	}

	public static final class ImportLogTab extends AppLogHost.AppLogFragment {
		@Override
		public String getMainLog(Context ctx) {
			// A fresh ImportLog is read on each call, so the tab shows the log as it stands at
			// load time.
			ImportLog importLog = new ImportLog(ctx);
			String mainLog = importLog.readLog();
			return mainLog;
		}

		@Override
		public String getBackgroundLog(Context ctx) {
			// Null means the tab has no background log section.
			return null;
		}
	}

	public static void start(Context ctx) {
		Intent intent = new Intent(ctx, ImportLogWnd.class);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_log_wnd);
		SetSupportActionBar(R.id.toolbar);
		ViewPager _pager = (ViewPager) getView(R.id.pager);
		AppLogHost host = new ImportLogPagerAdapter(this);
		FragmentActivity activity = host.activity;
		_pager.setAdapter(new AppLogHost.AppLogPagerAdapter(host, activity, activity.getSupportFragmentManager()));
		CirclePageIndicator _tabs = (CirclePageIndicator) getView(R.id.indicator);
		// The page indicator is hidden; only one log page is shown.
		_tabs.setVisibility(View.GONE);
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// The ad is requested only when the base class reports the first fragment resume.
		if (GetResumeFragmentsCalledCount() == 1) {
			AdManager adManager = (AdManager) GetAdManager();
			if (adManager != null) {
				adManager.showAd(this, "/Ad/ImportLog");
			}
		}
	}

	@Override
	public String getScreenName() {
		return "/ImportLog";
	}

}
