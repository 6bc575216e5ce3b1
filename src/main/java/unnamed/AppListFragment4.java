/*
 * Shows a UsageAppsViewModel's app list as one line of text per app and keeps the view model's
 * query values in the saved state. onActivityCreated gets the view model and observes its apps.
 * Each new list goes through showApps, which copies it into apps, builds the rows with
 * SummaryCard.rowText and replaces the adapter. apps is what taps read, so it has to stay in step
 * with the adapter's rows.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Observer;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfAppWnd;

import java.util.ArrayList;

/**
 * The whole list of a UsageAppsViewModel (the days, type and size come in the arguments, as for
 * SummaryCard). The host hears each new list size through CountListener; a tap opens the app's
 * usage log.
 */
public final class AppListFragment4 extends ListFragment {
    public static final String TAG = AppListFragment4.class.getName();

    public interface CountListener {
        void onCountChanged(int count);
    }

    /**
     * Null until onActivityCreated has run, which is why onSaveInstanceState checks it.
     */
    public UsageAppsViewModel viewModel;
    public final ArrayList<AppObj> apps = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved bundle carries the four keys that onSaveInstanceState writes.
        viewModel = UsageAppsViewModel.obtain(this, savedInstanceState);
        // Observing with the view's lifecycle owner drops the observer when the view is destroyed.
        viewModel.apps.observe(getViewLifecycleOwner(), new Observer<ArrayList<AppObj>>() {
            @Override
            public void onChanged(ArrayList<AppObj> list) {
                showApps(list);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewModel != null) {
            outState.putLong(UsageAppsViewModel.KEY_TIME, viewModel.baseTime);
            outState.putInt(UsageAppsViewModel.KEY_DURATION, viewModel.rangeDays);
            outState.putInt(UsageAppsViewModel.KEY_TYPE, viewModel.queryMode);
            outState.putInt(UsageAppsViewModel.KEY_MAX_COUNT, viewModel.maxCount);
        }
    }

    public final void showApps(ArrayList<AppObj> list) {
        final FragmentActivity activity = getActivity();
        // Once the fragment is detached there is no context for the rows, so the update is
        // skipped.
        if (activity == null) {
            return;
        }
        apps.clear();
        // A null list leaves apps empty, so the list shows nothing and the count reported is 0.
        if (list != null) {
            apps.addAll(list);
        }
        final ArrayList<String> rows = new ArrayList<>(apps.size());
        for (AppObj app : apps) {
            rows.add(SummaryCard.rowText(activity, app, viewModel.queryMode));
        }
        setListAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // Only an activity that implements CountListener hears the count; any other host is
        // skipped.
        if (activity instanceof CountListener) {
            ((CountListener) activity).onCountChanged(apps.size());
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Skips positions past the end of apps, so a tap can never read outside the list.
        if (position < apps.size()) {
            final AppObj app = apps.get(position);
            UsageLogOfAppWnd.start(v.getContext(), app.packageName, app.label);
        }
    }
}
