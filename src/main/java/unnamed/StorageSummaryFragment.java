/*
 * Shows today's usage summary as two ring progress views with text, one comparing usage time with
 * a high-usage time and one comparing phone checks with a high check count. onCreateView inflates
 * the layout and caches the views. onActivityCreated then binds an observer to
 * TodayUsageViewModel, so every snapshot refreshes those cached views, which must already be
 * found. The options button opens a popup menu built on first use; its hide item, like button_3,
 * opens the PrefWnd step 3 window. isSummaryEnabled decides from preferences and session count
 * whether the summary applies.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Observer;

import com.lorsaza.gphone.uninstaller.widget.CircleTwoProgressView;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

public final class StorageSummaryFragment extends BaseFragment implements View.OnClickListener {
    public CircleTwoProgressView sizeProgress;
    public CircleTwoProgressView countProgress;
    public TextView sizeLabel;
    public TextView sizeDetail;
    public TextView sizeTotal;
    public TextView countLabel;
    public TextView countDetail;
    public TextView countTotal;
    public PopupMenu menu;
    public static final String TAG = StorageSummaryFragment.class.getName();

    /**
     * The app-usage v2 preference is required. With it, the high-usage reminder preference alone
     * enables the summary; otherwise at least 10 sessions are needed. Example: v2 on, reminder
     * off, 9 sessions gives false.
     */
    public static final boolean isSummaryEnabled(Context ctx) {
        if (PrefWnd.isAppUsageV2(ctx)) {
            if (PrefWnd.isHighUsageReminder(ctx)) {
                return true;
            }
            final AppContext appContext = AppContext2.getAppContext();
            // Sessions are loaded before sessionCount is read.
            appContext.loadSession();
            return (appContext.sessionCount >= 10);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_3:
            PrefWnd.openWndStep3(getContext());
            break;
        case R.id.button_options:
            // The popup is built once and reused on later clicks.
            if (null == menu) {
                final PopupMenu popupMenu = new PopupMenu(v.getContext(), v, Gravity.END);
                new SupportMenuInflater(v.getContext()).inflate(R.menu.content_overlay, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return handleMenuItem(StorageSummaryFragment.this, item.getItemId());
                    }
                });
                menu = popupMenu;
            }
            // Any exception from show is swallowed, so the click then does nothing.
            try {
                menu.show();
            } catch (final Exception e) {
            }
            break;
        }
    }

    /**
     * Returns true only when the hide item was handled, and false leaves the click unconsumed.
     */
    public static final boolean handleMenuItem(@NonNull StorageSummaryFragment fragment, int itemId) {
        switch (itemId) {
        case R.id.action_hide:
            final Context ctx = fragment.getContext();
            // getContext is null once the fragment is detached, and the item is then not handled.
            if (ctx != null) {
                PrefWnd.openWndStep3(ctx);
                return true;
            }
            break;
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.desktop_overlay, container, false);
        CommonUtils.findRequiredView(root, R.id.button_3).setOnClickListener(this);
        final ImageView optionsView = (ImageView) CommonUtils.findRequiredView(root, R.id.button_options);
        CommonUtils.delayedLayoutUpdate(optionsView, 16);
        optionsView.setOnClickListener(this);

        // These views are cached for the observer set up in onActivityCreated.
        sizeLabel = (TextView) CommonUtils.findRequiredView(root, R.id.textView26);
        sizeDetail = (TextView) CommonUtils.findRequiredView(root, R.id.textView);
        sizeTotal = (TextView) CommonUtils.findRequiredView(root, R.id.textView20);
        sizeProgress = (CircleTwoProgressView) CommonUtils.findRequiredView(root, R.id.progress_size);
        countLabel = (TextView) CommonUtils.findRequiredView(root, R.id.textView3);
        countDetail = (TextView) CommonUtils.findRequiredView(root, R.id.textView32);
        countTotal = (TextView) CommonUtils.findRequiredView(root, R.id.textView9);
        countProgress = (CircleTwoProgressView) CommonUtils.findRequiredView(root, R.id.progress_count);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Observer<TodayUsageViewModel.UsageSnapshot> observer = new Observer<TodayUsageViewModel.UsageSnapshot>() {
            @Override
            public void onChanged(@Nullable TodayUsageViewModel.UsageSnapshot snapshot) {
                // A null snapshot leaves every view as it was.
                if (snapshot == null) {
                    return;
                }
                // requireContext and getString need the fragment attached whenever a snapshot
                // arrives.
                final Context ctx = requireContext();
                final String none = getString(R.string.none);
                // Example: highUsageTime 90 and useTime 60 give max 90 and progress 1.0 and about
                // 0.67. Dividing by the larger value keeps both fractions at most 1, and since
                // highUsageTime is positive, max is never 0.
                if (snapshot.highUsageTime > 0) {
                    final String lastUse = DateHelper.formatDuration(ctx, snapshot.highUsageTime, 1, 2);
                    sizeLabel.setText(lastUse);
                    sizeDetail.setText(getString(R.string.since_x, lastUse));
                    sizeDetail.setVisibility(View.VISIBLE);
                    final float max = Math.max((float)snapshot.useTime, snapshot.highUsageTime);
                    sizeProgress.setProgress((float)snapshot.highUsageTime / max, snapshot.useTime / max, true);
                    sizeProgress.setVisibility(View.VISIBLE);
                } else {
                    // With no high-usage time, the label reads none and the detail and ring are
                    // hidden.
                    sizeLabel.setText(none);
                    sizeDetail.setVisibility(View.GONE);
                    sizeProgress.setVisibility(View.GONE);
                }
                if (snapshot.highPhoneCheckCount > 0) {
                    final String checkCount = AppThemeUtils.formatHashId(snapshot.highPhoneCheckCount);
                    countLabel.setText(checkCount);
                    countDetail.setText(getString(R.string.check_count_x, snapshot.highPhoneCheckCount));
                    countDetail.setVisibility(View.VISIBLE);
                    // This scales the same way as the time ring, so the larger of the two counts
                    // fills the ring.
                    final float max = Math.max((float)snapshot.phoneCheckCount, snapshot.highPhoneCheckCount);
                    countProgress.setProgress((float)snapshot.highPhoneCheckCount / max, snapshot.phoneCheckCount / max, true);
                    countProgress.setVisibility(View.VISIBLE);
                } else {
                    countLabel.setText(none);
                    countDetail.setVisibility(View.GONE);
                    countProgress.setVisibility(View.GONE);
                }
                // The average lines are set on every snapshot, whether or not the high values are
                // present.
                final String avg = getString(R.string.average);
                final String useAve = DateHelper.formatDuration(ctx, snapshot.aveUseTime, 1, 2);
                sizeTotal.setText(useAve + " / " + avg);
                final String unlock = AppThemeUtils.formatHashId(snapshot.avePhoneCheckCount);
                countTotal.setText(unlock + " / " + avg);
            }
        };
        // From here on each snapshot published by the view model goes to the observer above.
        TodayUsageViewModel.FACTORY.bindTo(this, observer);
    }
}
