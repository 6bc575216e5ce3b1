/*
 * Dashboard card fragment. create adds it, or reuses the one found by a tag of days and type.
 * onActivityCreated obtains a UsageAppsViewModel with the saved state, and showApps renders each
 * list the model publishes as plain text rows, hiding the card when the list is empty.
 * setTimestamp moves the day either on the live model or in the arguments, and onSaveInstanceState
 * writes the model's four values back.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;
import com.lorsaza.gphone.uninstaller.dash.TopAppsListWnd;

import java.util.ArrayList;

/**
 * Dashboard card with the first MAX_APPS apps of a UsageAppsViewModel list (type 1 by usage time,
 * 2 by launches, 3 unused) over the days ending on the card's day. "More" opens the whole list in
 * TopAppsListWnd. The host learns each new list size through CardListener.
 */
public final class SummaryCard extends BaseFragment implements View.OnClickListener {
    /**
     * Caps both the rows drawn in showApps and the max count handed to the view model.
     */
    public static final int MAX_APPS = 5;

    public interface CardListener {
        void onVisibilityChanged(SummaryCard card, int count);
    }

    public TextView titleText;
    public LinearLayout listView;
    public UsageAppsViewModel viewModel;

    /**
     * Adds the card under containerId, or returns the one already there for these days and type.
     */
    public static SummaryCard create(FragmentActivity activity, int containerId, long timestamp, int days, int type) {
        // The tag leaves out timestamp, so for 7 days of type 1 it is unnamed.SummaryCard:7:1
        // whatever the day. An existing card keeps its own day and needs setTimestamp to move it.
        final String tag = SummaryCard.class.getName() + ":" + days + ":" + type;
        final FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new SummaryCard();
            final Bundle args = new Bundle();
            args.putLong(UsageAppsViewModel.KEY_TIME, timestamp);
            args.putInt(UsageAppsViewModel.KEY_DURATION, days);
            args.putInt(UsageAppsViewModel.KEY_TYPE, type);
            args.putInt(UsageAppsViewModel.KEY_MAX_COUNT, MAX_APPS);
            fragment.setArguments(args);
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, fragment, tag);
            PermissionUtils.commitTransactionSafely(activity, ft);
        }
        return (SummaryCard) fragment;
    }

    /** Shows the list of the days ending on timestamp. */
    public final void setTimestamp(long timestamp) {
        // Once the view model exists it is moved and reloaded; before that only the arguments
        // change, under the key create stored.
        if (viewModel != null) {
            viewModel.baseTime = timestamp;
            viewModel.reload();
        } else if (getArguments() != null) {
            getArguments().putLong(UsageAppsViewModel.KEY_TIME, timestamp);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.summary_card, container, false);
        titleText = (TextView) CommonUtils.findRequiredView(view, R.id.title);
        listView = (LinearLayout) CommonUtils.findRequiredView(view, R.id.list);
        CommonUtils.findRequiredView(view, R.id.btn_more).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = UsageAppsViewModel.obtain(this, savedInstanceState);
        titleText.setText(titleOf(viewModel.queryMode));
        // Observed with the view's lifecycle owner, so the observer stops when the view is
        // destroyed and a new one is added when the view is recreated.
        viewModel.apps.observe(getViewLifecycleOwner(), new Observer<ArrayList<AppObj>>() {
            @Override
            public void onChanged(ArrayList<AppObj> apps) {
                showApps(apps);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewModel != null) {
            // Written under the same keys that create put in the arguments.
            outState.putLong(UsageAppsViewModel.KEY_TIME, viewModel.baseTime);
            outState.putInt(UsageAppsViewModel.KEY_DURATION, viewModel.rangeDays);
            outState.putInt(UsageAppsViewModel.KEY_TYPE, viewModel.queryMode);
            outState.putInt(UsageAppsViewModel.KEY_MAX_COUNT, viewModel.maxCount);
        }
    }

    public static int titleOf(int type) {
        switch (type) {
            case 2:
                return R.string.access_count;
            case 3:
                return R.string.unused_apps;
            // Type 1 and any unknown type get the screen-time title.
            default:
                return R.string.screen_time;
        }
    }

    public final void showApps(ArrayList<AppObj> apps) {
        final Context context = getContext();
        if (context == null || listView == null) {
            return;
        }
        listView.removeAllViews();
        // count is the whole list's size, not the number of rows shown. With 8 apps, 5 rows are
        // drawn, the card stays visible and the listener hears 8; a null list counts as 0.
        final int count = apps == null ? 0 : apps.size();
        for (int i = 0; i < count && i < MAX_APPS; i++) {
            final AppObj app = apps.get(i);
            final TextView row = new TextView(context);
            row.setText(rowText(context, app, viewModel.queryMode));
            listView.addView(row);
        }
        // An empty list hides the whole card, not only its rows.
        getView().setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        if (getActivity() instanceof CardListener) {
            ((CardListener) getActivity()).onVisibilityChanged(this, count);
        }
    }

    /** The app's name with its usage time (type 1) or launches (type 2). */
    public static String rowText(Context context, AppObj app, int type) {
        // Falls back to the package name when the app has no label.
        final String name = app.label != null ? app.label : app.packageName;
        if (type == 2) {
            return name + "  " + app.usageCount + " " + context.getString(R.string.open_records);
        }
        if (type == 3) {
            return name;
        }
        return name + "  " + DateHelper.formatDuration(context, app.cacheTime, 1, 2);
    }

    @Override
    public void onClick(View v) {
        // Before onActivityCreated there is no model, so a tap does nothing.
        if (viewModel != null) {
            TopAppsListWnd.start(v.getContext(), viewModel.queryMode, viewModel.baseTime, viewModel.rangeDays);
        }
    }
}
