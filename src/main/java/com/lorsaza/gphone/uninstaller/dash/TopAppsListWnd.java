/*
 * Lists the apps for a period of days that ends at a given time, with the list type choosing the
 * title. start packs the type, time and day count into intent extras. onCreate reads them back and
 * adds an AppListFragment4 with the same values and no count limit, then sets the title and a
 * date-only subtitle. The fragment later reports its item count through onCountChanged, which adds
 * that count to the subtitle. An ad is requested on the first fragment resume.
 */
package com.lorsaza.gphone.uninstaller.dash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.uninstaller.R;

import unnamed.AdManager;
import unnamed.AppListFragment4;
import unnamed.BaseAdActivity;
import unnamed.DateHelper;
import unnamed.PermissionUtils;
import unnamed.UsageAppsViewModel;

public final class TopAppsListWnd extends BaseAdActivity implements AppListFragment4.CountListener {

    /**
     * The end of the period, read once from the intent and used by onCountChanged for the date
     * range.
     */
    public long timestamp;
    /**
     * The length of the period in days. Together with timestamp it gives the start of the range in
     * onCountChanged.
     */
    public int period;

    public static final void start(Context context, int type, long timestamp, int days) {
        final Intent intent = new Intent(context, TopAppsListWnd.class);
        intent.putExtra(UsageAppsViewModel.KEY_TYPE, type);
        intent.putExtra(UsageAppsViewModel.KEY_TIME, timestamp);
        intent.putExtra(UsageAppsViewModel.KEY_DURATION, days);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.usage_status_wnd);
		final View rootView = getView(R.id.root);
		ShowTransparentNavigationBar(rootView, null);

        SetSupportActionBar(R.id.toolbar);

        // A missing extra defaults the time to 0 and both the period and the type to 1.
        timestamp = getIntent().getLongExtra(UsageAppsViewModel.KEY_TIME, 0l);
        period = getIntent().getIntExtra(UsageAppsViewModel.KEY_DURATION, 1);
        final int type = getIntent().getIntExtra(UsageAppsViewModel.KEY_TYPE, 1);
        final long time = timestamp;
        final int days = period;
        // The tag includes the day count and the type, so after recreation a fragment with the
        // same settings is found and reused rather than added again.
        final String tag = AppListFragment4.TAG + ":" + days + ":" + type;
        final FragmentManager fm = getSupportFragmentManager();
        AppListFragment4 frag = (AppListFragment4) fm.findFragmentByTag(tag);
        if (null == frag) {
            final FragmentTransaction trans = fm.beginTransaction();
            frag = new AppListFragment4();
            final Bundle extra = new Bundle();
            extra.putLong(UsageAppsViewModel.KEY_TIME, time);
            extra.putInt(UsageAppsViewModel.KEY_DURATION, days);
            extra.putInt(UsageAppsViewModel.KEY_TYPE, type);
            // Integer.MAX_VALUE is passed as the maximum count, so the list has no practical cap.
            extra.putInt(UsageAppsViewModel.KEY_MAX_COUNT, Integer.MAX_VALUE);
            frag.setArguments(extra);
            trans.add(R.id.frag_list, frag, tag);
            PermissionUtils.commitTransactionSafely(this, trans);
        }

        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            final int nameId;
            // Type 2 is titled by launches and type 3 as unused apps; every other type, including
            // the default 1, is titled screen time.
            switch (type) {
                case 2:
                    nameId = R.string.access_count;
                    break;
                case 3:
                    nameId = R.string.unused_apps;
                    break;
                default:
                    nameId = R.string.screen_time;
                    break;
            }
            actionbar.setTitle(nameId);
        }
        // -1 is the "no count yet" value, so the subtitle shows only the date range until the
        // fragment reports a count.
        onCountChanged(-1);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        final int resumeCalled = GetResumeFragmentsCalledCount();
        // The ad is shown only when the resume counter reads 1 and an ad manager is available.
        if (resumeCalled == 1) {
            AdManager adManager = (AdManager) GetAdManager();
            if (null != adManager)
                adManager.showAd(this, "/Ad/TopAppsList");
        }
    }

    @Override
    public void onCountChanged(int count) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final String date = DateHelper.formatDateRangeAbbrev(this,
                    DateHelper.subtractDays(timestamp, period - 1), timestamp);
            final String subtitle;
            if (count < 0) {
                subtitle = date;
            } else {
                // A count of 0 or more is added after the date range, followed by the localized
                // apps label.
                subtitle = date + ", " + count + " " + getString(R.string.apps);
            }
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    public String getScreenName() {
        // The screen name this window reports.
        return "/TopAppsList";
    }
}
