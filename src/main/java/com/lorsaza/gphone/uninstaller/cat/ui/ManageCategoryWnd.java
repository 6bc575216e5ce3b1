package com.lorsaza.gphone.uninstaller.cat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsaza.gphone.base.gab.widget.blLinearLayoutManager;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityLauncher;
import unnamed.AdManager;
import unnamed.BarUtils;
import unnamed.BaseAdActivity;
import unnamed.BatchedContentOps;
import unnamed.CategoryDialog;
import unnamed.CommonUtils;
import unnamed.InterstitialAdManager;
import unnamed.LicenseActivity;
import unnamed.MainViewModel;
import unnamed.ProcessGuard;
import unnamed.StringUtils2;
import unnamed.UsageDao;
import unnamed.WidgetCatalog;

/**
 * Lists the catalog categories. Tapping a row opens CategoryDialog for that entry, and the add
 * button opens it empty. Dialog results come back through onCategoryChanged.
 */
public final class ManageCategoryWnd extends BaseAdActivity implements CategoryDialog.Callback, InterstitialAdManager.AdCallback {

    public RecyclerView list;

    public ManageCategoryWnd.CategoryAdapter adapter;

    public String pendingPackage;

    public WidgetCatalog categories;

    /**
     * Rows are matched by id. Their contents count as equal when the label text matches, so a
     * renamed entry is rebound in place instead of being removed and re-inserted. A null old list
     * counts as empty, so every new item is reported as an insertion.
     */
    public static final class CategoryDiffCallback extends DiffUtil.Callback {

        public final List<WidgetCatalog.WidgetEntry> oldItems;

        public final List<WidgetCatalog.WidgetEntry> newItems;

        public CategoryDiffCallback(List<WidgetCatalog.WidgetEntry> oldItems, List<WidgetCatalog.WidgetEntry> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            List<WidgetCatalog.WidgetEntry> items = this.oldItems;
            return items != null ? items.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return this.newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            List<WidgetCatalog.WidgetEntry> items = this.oldItems;
            if (items == null) {
                return false;
            } else {
                WidgetCatalog.WidgetEntry oldItem = items.get(oldItemPosition);
                WidgetCatalog.WidgetEntry newItem = this.newItems.get(newItemPosition);
                return oldItem.id == newItem.id;
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            List<WidgetCatalog.WidgetEntry> items = this.oldItems;
            if (items == null) {
                return false;
            } else {
                WidgetCatalog.WidgetEntry oldItem = items.get(oldItemPosition);
                WidgetCatalog.WidgetEntry newItem = this.newItems.get(newItemPosition);
                return oldItem.label.toString().equals(newItem.label.toString());
            }
        }
    }

    public static final class CategoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        public final List<WidgetCatalog.WidgetEntry> items;

        public final LayoutInflater inflater;

        public final CategoryClickListener listener;

        public CategoryAdapter(Context context, CategoryClickListener listener) {
            this.listener = listener;
            this.inflater = LayoutInflater.from(context);
            this.items = new ArrayList<>();
        }

        @Override
        @SuppressLint({"SetTextI18n"})
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ManageCategoryWnd.CategoryViewHolder viewHolder = (ManageCategoryWnd.CategoryViewHolder) holder;
            // Positions outside the current list are left unbound.
            if (position >= 0 && position < this.items.size()) {
                WidgetCatalog.WidgetEntry entry = this.items.get(position);
                CharSequence title;
                // Entries with an id below 1024 are shown in parentheses
                if (entry.id >= 1024) {
                    title = entry.label;
                } else {
                    title = StringUtils2.builderOf("(").append(entry.label).append(")").toString();
                }

                viewHolder.titleView.setText(title);
            }

        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored when there is no listener, when the view carries no holder tag,
            // or when the position is stale (NO_POSITION is -1) or no longer inside the list.
            if (this.listener == null) {
                return;
            }
            ManageCategoryWnd.CategoryViewHolder holder = (ManageCategoryWnd.CategoryViewHolder) v.getTag();
            if (holder == null) {
                return;
            }
            int position = holder.getAdapterPosition();
            if (position >= 0 && position < this.items.size()) {
                WidgetCatalog.WidgetEntry item = this.items.get(position);
                this.listener.onCategoryClick(item);
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(2131492931, parent, false);
            ManageCategoryWnd.CategoryViewHolder holder = new ManageCategoryWnd.CategoryViewHolder(view);
            // The subtitle is hidden on every row. The tag set below is how onClick finds the
            // holder again.
            holder.subtitleView.setVisibility(8);
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(this);
            return holder;
        }

        public interface CategoryClickListener {
            void onCategoryClick(WidgetCatalog.WidgetEntry entry);
        }
    }

    public static final class CategoryViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public final TextView subtitleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) CommonUtils.findRequiredView(itemView, R.id.title);
            subtitleView = (TextView) CommonUtils.findRequiredView(itemView, 2131296496);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131493036);
        View root = this.getView(2131296924);
        this.ShowTransparentNavigationBar(root, null);
        // navBarHeight stays 0 unless the navigation bar is transparent. In that case the list's
        // bottom padding and the add button's bottom margin both grow by this height. For example,
        // a 16 px margin with a 48 px bar becomes 64 px.
        int navBarHeight = 0;
        if (this.HasTransparentNavigationBar()) {
            navBarHeight = BarUtils.getNavigationBarHeight((Context) this);
        }

        this.SetSupportActionBar(2131296925);
        this.categories = WidgetCatalog.InstanceHolder.INSTANCE;
        RecyclerView recyclerView = (RecyclerView) this.requireView(2131296623);
        this.list = recyclerView;
        recyclerView.setHasFixedSize(true);
        blLinearLayoutManager layoutManager = new blLinearLayoutManager(this, 1, false);
        this.list.setLayoutManager(layoutManager);
        if (navBarHeight > 0) {
            CommonUtils.addPadding(this.list, 0, 0, 0, navBarHeight);
        }

        ManageCategoryWnd.CategoryAdapter categoryAdapter = new ManageCategoryWnd.CategoryAdapter(this, new ManageCategoryWnd.CategoryAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(WidgetCatalog.WidgetEntry item) {
                editCategory(ManageCategoryWnd.this, item);
            }
        });
        this.adapter = categoryAdapter;
        this.list.setAdapter(this.adapter);
        View addButton = this.requireView(2131296332);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddClicked(ManageCategoryWnd.this);
            }
        });
        if (navBarHeight > 0) {
            ViewGroup.LayoutParams params = addButton.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
                layoutParams.setMargins(layoutParams.leftMargin + 0, layoutParams.topMargin + 0, layoutParams.rightMargin + 0, layoutParams.bottomMargin + navBarHeight);
                addButton.requestLayout();
            }
        }

        // The view model is scoped to this activity. Any change to hasEventFlag rebuilds the list, and
        // the Boolean value itself is not used.
        MainViewModel viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        viewModel.hasEventFlag.observe(this, new Observer() {
            @Override
            public final void onChanged(Object it) {
                Boolean changed = (Boolean) it;
                onDataChanged(ManageCategoryWnd.this);
            }
        });
        this.refreshList();
    }

    @Override
    public void onDestroy() {
        ActivityLauncher.getInstance().removeCallback((InterstitialAdManager.AdCallback) this);
        super.onDestroy();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (this.GetResumeFragmentsCalledCount() == 1) {
            AdManager adManager = (AdManager) this.GetAdManager();
            if (adManager != null) {
                adManager.showScreenAd(this, "/Ad/ManageCategory");
            }
            ActivityLauncher.restartActivityDelayed((Activity) this);
        }
    }

    @Override
    public void onAdDismissed() {
    }

    public static void onDataChanged(ManageCategoryWnd wnd) {
        wnd.refreshList();
    }

    public final void refreshList() {
        ManageCategoryWnd.CategoryAdapter categoryAdapter = this.adapter;
        List<WidgetCatalog.WidgetEntry> newItems = this.categories.getItems(true);
        // The diff must be computed against the adapter's old items before they are replaced.
        // Clearing first would compare the new list with itself and dispatch no changes.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ManageCategoryWnd.CategoryDiffCallback(categoryAdapter.items, newItems));
        categoryAdapter.items.clear();
        categoryAdapter.items.addAll(newItems);
        diff.dispatchUpdatesTo(new AdapterListUpdateCallback(categoryAdapter));
        // The label from the last dialog is matched case-insensitively against the row labels. It
        // is cleared only once a row matches, so it stays pending for a later refresh.
        String pending = this.pendingPackage;
        if (pending != null) {
            int position = -1;
            int index = 0;
            for (WidgetCatalog.WidgetEntry entry : this.adapter.items) {
                if (pending.equalsIgnoreCase(entry.label.toString())) {
                    position = index;
                    break;
                }
                index++;
            }
            if (position >= 0) {
                this.list.smoothScrollToPosition(position);
                this.pendingPackage = null;
            }
        }
    }

    @Override
    public void setPendingAd(boolean pending) {
    }

    public static void editCategory(ManageCategoryWnd wnd, WidgetCatalog.WidgetEntry entry) {
        CategoryDialog.show(wnd, entry.label.toString(), entry.id);
    }

    /**
     * In the main process without the PRO licence, the licence screen opens instead of the
     * dialog. Otherwise the dialog gets a null label and Integer.MIN_VALUE as its id.
     */
    public static void onAddClicked(ManageCategoryWnd wnd) {
        ProcessGuard guard = ProcessGuard.getInstance();
        boolean showDialog;
        if (!guard.isSecondaryProcess(wnd) && !guard.isReady) {
            LicenseActivity.launchLicense(wnd);
            showDialog = false;
        } else {
            showDialog = true;
        }

        if (showDialog) {
            CategoryDialog.show(wnd, null, Integer.MIN_VALUE);
        }

    }

    @Override
    public void onCategoryChanged(String label, String category, int id) {
        // Remembered so that refreshList can scroll to this label once the catalog contains it.
        this.pendingPackage = label;
        // With no category, a non-empty label is added only if the catalog lacks it, with
        // Integer.MIN_VALUE as its id.
        if (category == null) {
            if (!this.categories.containsLabel(label)) {
                if (!TextUtils.isEmpty(label)) {
                    if (!BatchedContentOps.isBatching()) {
                        UsageDao.SingletonMsgHandler.getInstance().postRecord(label, null, Integer.MIN_VALUE);
                    } else {
                        UsageDao.upsertCategory(this, label, null, Integer.MIN_VALUE);
                    }
                }
            }
        } else {
            WidgetCatalog catalog = this.categories;
            // category must already exist and both names must be non-empty. label must be unused
            // unless it equals category ignoring case, so renaming "games" to "Games" passes,
            // while renaming to another existing name is dropped.
            if (catalog.containsLabel(category) && (!catalog.containsLabel(label) || CommonUtils.equalsIgnoreCase(category, label)) && !TextUtils.isEmpty(label) && !TextUtils.isEmpty(category)) {
                // Outside a batch the write is posted to the UsageDao handler. Inside one it is
                // upserted directly.
                if (!BatchedContentOps.isBatching()) {
                    UsageDao.SingletonMsgHandler.getInstance().postRecord(label, category, id);
                } else {
                    UsageDao.upsertCategory(this, label, category, id);
                }
            }
        }

    }

    @Override
    public String getScreenName() {
        return "/ManageCategory";
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ManageCategoryWnd.class);
        activity.startActivity(intent);
    }
}
