package com.lorsaza.gphone.uninstaller.cat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import unnamed.ActivityLauncher;
import unnamed.AdManager;
import unnamed.AppInitializer;
import unnamed.BaseAdActivity;
import unnamed.CategoryAppPickerRunnable;
import unnamed.CategoryAppsViewModel;
import unnamed.CategorySelectListener;
import unnamed.CommonUtils;
import unnamed.EditCategoryLauncher;
import unnamed.InterstitialAdManager;
import unnamed.MainViewModel;
import unnamed.PermissionUtils;
import unnamed.StringUtils2;
import unnamed.ThemedDropDownAdapter;
import unnamed.UsageDao;
import unnamed.WidgetCatalog;

/**
 * Screen that hosts CategoryAppsListFrg under a category spinner in the action bar; the fragment
 * reports its selection count back through onSelectedCountChanged.
 */
public final class EditAppCategory2Wnd extends BaseAdActivity implements CategoryAppsListFrg.AppCountListener, InterstitialAdManager.AdCallback {

    public static final String EXTRA_PACKAGE = StringUtils2.classKey(EditAppCategory2Wnd.class, new StringBuilder(), ".pk");

    public final Lazy appsViewModel;

    public final Lazy categoryViewModel;

    public final WidgetCatalog categories;

    public Spinner spinner;

    public View actionBarView;

    public TextView countView;

    public int selectedCount;

    public final ArrayList<WidgetCatalog.WidgetEntry> items;

    public CategoryAppsListFrg appsFragment;

    public ArrayAdapter<CharSequence> adapter;

    /**
     * Both view models are created lazily on the first getValue call. Index 0 and index 1 of the
     * suppliers both resolve to this activity's own ViewModelStore and default factory.
     */
    public EditAppCategory2Wnd() {
        this.appsViewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(MainViewModel.class), new ViewModelStoreSupplier(0, this), new ViewModelFactorySupplier(0, this));
        this.categoryViewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(CategoryAppsViewModel.class), new ViewModelStoreSupplier(1, this), new ViewModelFactorySupplier(1, this));
        this.categories = WidgetCatalog.InstanceHolder.INSTANCE;
        this.items = new ArrayList<>();
    }

    /**
     * From PrefWnd the launcher runs at once. From any other activity it is handed to
     * UsageDao.runAfterUnlock instead.
     */
    public static final void runOnActivity(final Activity activity) {
        final EditCategoryLauncher launcher = new EditCategoryLauncher(activity);
        if (activity instanceof PrefWnd) {
            launcher.run();
        } else {
            UsageDao.runAfterUnlock(activity, launcher);
        }
    }

    public static final void refresh(final EditAppCategory2Wnd wnd) {
        wnd.refreshItems();
    }

    public static final void openCategoryAppPicker(final Activity activity, final String key) {
        UsageDao.runAfterUnlock(activity, new CategoryAppPickerRunnable(activity, key));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492971);
        this.SetSupportActionBar(2131296925);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The count view, spinner and adapter are assigned only inside this block.
            // updateActionBar and refreshItems dereference all of them.
            actionBarView = blBaseGgFrgWnd.SetActionBarCustomView(actionBar, 2131492864, 8388629);
            countView = (TextView) CommonUtils.findRequiredView(actionBarView, 2131296763);
            actionBar.setDisplayShowCustomEnabled(true);
            spinner = (Spinner) requireView(2131296561);
            // The adapter starts empty and is filled by refreshItems.
            adapter = new ThemedDropDownAdapter<>(spinner.getContext(), 2131492991, new ArrayList<>());
            adapter.setDropDownViewResource(2131492990);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new CategorySelectListener(this));
            this.updateActionBar();
            this.refreshItems();
        }
        MainViewModel mainViewModel = (MainViewModel) this.appsViewModel.getValue();
        // Any MainViewModel event, and any change to the counts below, rebuilds the spinner labels
        // so the per-category numbers stay current.
        mainViewModel.events.observe(this, new Observer() {
            @Override
            public final void onChanged(Object it) {
                AppInitializer event = (AppInitializer) it;
                refresh(EditAppCategory2Wnd.this);
            }
        });
        this.getCategoryViewModel().getCountsLiveData().observe(this, new Observer<SparseIntArray>() {
            @Override
            public final void onChanged(SparseIntArray it) {
                refresh(EditAppCategory2Wnd.this);
            }
        });
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // After the activity is recreated, the fragment manager already holds the list fragment
        // under TAG. It is reused so that a second copy is not added.
        Fragment fragment = fragmentManager.findFragmentByTag(CategoryAppsListFrg.TAG);
        CategoryAppsListFrg listFragment;
        if (fragment instanceof CategoryAppsListFrg) {
            listFragment = (CategoryAppsListFrg) fragment;
        } else {
            listFragment = new CategoryAppsListFrg();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(2131296456, listFragment, CategoryAppsListFrg.TAG);
            PermissionUtils.commitTransactionSafely(this, transaction);
        }

        this.appsFragment = listFragment;
        // The scroll target from the intent is applied only on first creation. It is not applied
        // again after a recreation.
        if (savedInstanceState == null) {
            String packageName = this.getIntent().getStringExtra(EXTRA_PACKAGE);
            if (packageName != null) {
                this.appsFragment.pendingScrollPackage = packageName;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes this activity from the ActivityLauncher callbacks before the base teardown.
        ActivityLauncher.getInstance().removeCallback((InterstitialAdManager.AdCallback) this);
        super.onDestroy();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // This runs only when GetResumeFragmentsCalledCount is 1, so the screen ad and the delayed
        // restart happen once per instance and not on every resume.
        if (this.GetResumeFragmentsCalledCount() == 1) {
            AdManager adManager = (AdManager) this.GetAdManager();
            if (adManager != null) {
                adManager.showScreenAd(this, "/Ad/EditAppCategory");
            }

            ActivityLauncher.restartActivityDelayed((Activity) this);
        }

    }

    @Override
    public void onAdDismissed() {
    }

    /**
     * With selectedCount 3 the view reads "3" and is VISIBLE (0). With 0 it is INVISIBLE (4) and
     * keeps its space. The spinner is enabled only while nothing is selected.
     */
    public final void updateActionBar() {
        countView.setText(String.valueOf(selectedCount));
        actionBarView.setVisibility(selectedCount > 0 ? 0 : 4);
        spinner.setEnabled(selectedCount == 0);
    }

    @Override
    public void setPendingAd(boolean pending) {
    }

    public final void refreshItems() {
        this.items.clear();
        // Position 0 is always a synthetic "* " entry with id Integer.MIN_VALUE, placed ahead of
        // the catalog entries.
        this.items.add(new WidgetCatalog.WidgetEntry(Integer.MIN_VALUE, StringUtils2.builderOf("* ").append(this.getString(2131820650)).toString()));
        this.items.addAll(this.categories.getItems(true));
        this.adapter.clear();
        SparseIntArray counts = this.getCategoryViewModel().getCountsLiveData().getValue();
        for (WidgetCatalog.WidgetEntry entry : this.items) {
            // If there are no counts yet, count is -1 and the bare label is shown.
            // SparseIntArray.get returns 0 for a missing id, so such a category shows "(0)". For
            // example, "Games" with 5 apps becomes "Games (5)".
            int count = counts != null ? counts.get(entry.id) : -1;
            CharSequence text = count >= 0
                    ? new StringBuilder().append(entry.label).append(" (").append(count).append(')').toString()
                    : entry.label;
            this.adapter.add(text);
        }
        this.adapter.notifyDataSetChanged();
        int selectedPosition = this.spinner.getSelectedItemPosition();
        int activeCategory = this.getCategoryViewModel().getActiveCategory();
        // Finds the spinner row whose id matches the active category. If no row matches, position
        // stays -1.
        int position = -1;
        int index = 0;
        for (WidgetCatalog.WidgetEntry entry : this.items) {
            if (activeCategory == entry.id) {
                position = index;
                break;
            }
            index++;
        }
        // setSelection is called only when the matching row differs from the current selection.
        if (position != selectedPosition) {
            this.spinner.setSelection(position);
        }
    }

    @Override
    public void onAppCountChanged(int count) {
    }

    @Override
    public void onSelectedCountChanged(int count) {
        // The list fragment reports how many apps are selected, and the action bar mirrors that
        // number.
        this.selectedCount = count;
        this.updateActionBar();
    }

    @Override
    public String getScreenName() {
        return "/EditAppCategory";
    }

    public final CategoryAppsViewModel getCategoryViewModel() {
        return (CategoryAppsViewModel) this.categoryViewModel.getValue();
    }
}
