/*
 * Binds a list of apps to rows that show an icon, a label, an optional average daily use and a
 * check box that follows whether the package is in the base adapter's checked set. setItems loads
 * the rows and checks each one whose entry has an lcTime other than -1. After that, check box
 * changes, freezeAll and unfreezeAll write lcTime as the current time or -1, mark the item
 * selected, update the checked set and report the checked count to the ItemListener. The items
 * list is guarded by lock.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

import java.util.ArrayList;

public final class AppListAdapter2 extends BaseListAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Receives the checked count after each change, and the row position and item when a row's
     * action button is clicked.
     */
    public final ItemListener listener;
    /**
     * When true, setItems leaves out every item whose entry has an lcTime of exactly -1.
     */
    public final boolean filterHidden;
    public final LayoutInflater inflater;
    public final PackageManager packageManager;
    public final ArrayList<AppItem> items;
    /**
     * Guards every read and write of items; getItem calls getCount while holding it, which works
     * because Java monitors are reentrant.
     */
    public final Object lock;
    public final IconCache iconLoader;
    /**
     * True only around the setChecked call in getView, so onCheckedChanged ignores that rebind
     * instead of stamping lcTime and toggling the package.
     */
    public boolean suppressEvents;

    public AppListAdapter2(Activity act, ItemListener listener, boolean filterHidden) {
        this.listener = listener;
        this.filterHidden = filterHidden;
        inflater = LayoutInflater.from(act);
        packageManager = act.getApplicationContext().getPackageManager();
        items = new ArrayList<>();
        lock = new Object();
        iconLoader = IconCache.Holder.instance;
    }

    @Override
    public int getCount() {
        synchronized (lock) {
            return items.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder2 holder;
        // A new row gets a holder for its child views; the holder is also tagged on the check box
        // and the action button so their callbacks can find the row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_app_2, parent, false);

            holder = new ViewHolder2();
            holder.icon = CommonUtils.findViewByIdSafe(convertView, R.id.icon);
            holder.title = CommonUtils.findViewByIdSafe(convertView, R.id.title);
            holder.timeText = CommonUtils.findViewByIdSafe(convertView, R.id.time_text);
            holder.usageContainer = CommonUtils.findViewByIdSafe(convertView, R.id.usage_container);
            holder.usageText = CommonUtils.findViewByIdSafe(convertView, R.id.usage_text);
            holder.actionButton = CommonUtils.findViewByIdSafe(convertView, R.id.action_btn);
            holder.checkBox = CommonUtils.findViewByIdSafe(convertView, R.id.check_box);
            holder.valueListener = CommonUtils.findViewByIdSafe(convertView, R.id.check_box_container);

            holder.checkBox.setTag(holder);
            holder.checkBox.setOnCheckedChangeListener(this);

            holder.actionButton.setTag(holder);
            holder.actionButton.setOnClickListener(this);

            CommonUtils.delayedLayoutUpdate(holder.checkBox, 16);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Set on every bind because recycled views move between rows, and both listeners read it
        // to find the current item.
        holder.position = position;

        AppItem item = getItem(position);
        // Positions at or past the end of items return the view without rebinding it.
        if (item == null) {
            return convertView;
        }

        Context ctx = convertView.getContext();
        holder.title.setText(item.label);
        // A negative avgUsage hides the average-use line.
        if (item.avgUsage >= 0) {
            holder.timeText.setVisibility(View.VISIBLE);
            String lastTime = DateHelper.formatDuration(ctx, item.avgUsage, 1);
            holder.timeText.setText(ctx.getString(R.string.avg_daily_use, lastTime));
        } else {
            holder.timeText.setVisibility(View.GONE);
        }
        boolean frozen = isChecked(item.packageName);

        if (frozen) {
            holder.usageContainer.setVisibility(View.VISIBLE);
            long time = item.entry.huTime;
            // An huTime of -1 falls back to the limit returned by PrefWnd.getHighUsageTime.
            if (time == -1L) {
                time = PrefWnd.getHighUsageTime(ctx);
            }
            String tmp = DateHelper.formatDuration(ctx, time, 1);
            holder.usageText.setText(ctx.getString(R.string.usage_time, tmp));
        } else {
            holder.usageContainer.setVisibility(View.GONE);
        }

        iconLoader.load(item.packageName, holder.icon, packageManager);

        suppressEvents = true;
        holder.checkBox.setChecked(frozen);
        suppressEvents = false;
        // The value listener receives the inverse of the checked state.
        holder.valueListener.onChange(!frozen);

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Rows differ in enabled state, because isEnabled allows only checked packages.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        AppItem item = getItem(position);
        return (item != null && super.isChecked(item.packageName));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (suppressEvents) {
            return;
        }

        ViewHolder2 holder = (ViewHolder2) buttonView.getTag();
        if (holder == null) {
            return;
        }

        // lcTime is stamped with the current time when the box is checked, or -1 when it is
        // cleared, even if the checked set already matches.
        int position = holder.position;
        AppItem item = getItem(position);
        if (item != null) {
            item.entry.lcTime = isChecked ? System.currentTimeMillis() : -1;
            item.selected = true;
        }

        item = getItem(position);
        boolean frozen = (item != null) && super.isChecked(item.packageName);
        // Toggles only when the set disagrees with the box, so a callback that repeats the current
        // state changes nothing; for example, checking a row whose package is not in the set
        // toggles it and reports the count with ondemand true.
        if ((frozen && !isChecked) || (!frozen && isChecked)) {
            item = getItem(position);
            if (item != null) {
                super.toggle(item.packageName);
                listener.onItemToggled(getCheckedCount(), true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the action button are handled, and the holder's position is what
        // onItemAction receives.
        if (v.getId() != R.id.action_btn) {
            return;
        }

        ViewHolder2 holder = (ViewHolder2) v.getTag();
        if (holder == null) {
            return;
        }

        int position = holder.position;
        AppItem item = getItem(position);
        if (item == null) {
            return;
        }

        listener.onItemAction(position, item);
    }

    /**
     * Each checked row gets lcTime -1, is marked selected and its package is removed from the set;
     * the refresh and the callback run outside the lock, and only if at least one row changed.
     */
    public void unfreezeAll() {
        int count = 0;
        synchronized (lock) {
            for (AppItem entry : items) {
                String pkg = entry.packageName;
                if (!isChecked(pkg)) {
                    continue;
                }
                entry.entry.lcTime = -1;
                entry.selected = true;
                checkedPackages.remove(pkg);
                ++count;
            }
        }

        if (count > 0) {
            notifyDataSetChanged();
            listener.onItemToggled(getCheckedCount(), true);
        }
    }

    public void setItems(ArrayList<AppItem> newItems) {
        synchronized (lock) {
            items.clear();
            if (filterHidden) {
                for (AppItem entry : newItems) {
                    if (entry.entry.isNeverExpiring()) {
                        continue;
                    }
                    items.add(entry);
                }
            } else {
                items.addAll(newItems);
            }
        }

        // The checked set is rebuilt: it is cleared, then toggle is called once for each item
        // whose lcTime is not -1.
        clearChecked();

        synchronized (lock) {
            for (AppItem entry : items) {
                String pkg = entry.packageName;
                if (!entry.entry.isNeverExpiring()) {
                    super.toggle(pkg);
                }
            }
        }

        // ondemand is false here, while the toggle and bulk paths pass true.
        listener.onItemToggled(getCheckedCount(), false);
        notifyDataSetChanged();
    }

    /**
     * Each unchecked row gets the current time as lcTime, is marked selected and is added to the
     * set; the refresh and callback happen only when a row changed.
     */
    public void freezeAll() {
        int count = 0;
        synchronized (lock) {
            for (AppItem entry : items) {
                String pkg = entry.packageName;
                if (isChecked(pkg)) {
                    continue;
                }
                entry.entry.lcTime = System.currentTimeMillis();
                entry.selected = true;
                checkedPackages.add(pkg);
                ++count;
            }
        }

        if (count > 0) {
            notifyDataSetChanged();
            listener.onItemToggled(getCheckedCount(), true);
        }
    }

    @Override
    public AppItem getItem(int position) {
        synchronized (lock) {
            if (position < getCount()) {
                return items.get(position);
            } else {
                return null;
            }
        }
    }

    /**
     * Stores time as huTime on the first item with this package name and refreshes the list; a
     * null or empty name, or an unknown package, changes nothing.
     */
    public void setLastUsed(String pkg, long time) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }

        synchronized (lock) {
            for (AppItem entry : items) {
                if (!entry.packageName.equals(pkg)) {
                    continue;
                }

                entry.entry.huTime = time;
                entry.selected = true;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public interface ItemListener {
        /**
         * totalItems receives getCheckedCount().
         */
        void onItemToggled(int totalItems, boolean ondemand);

        void onItemAction(int processedItems, AppItem item);
    }

    /**
     * Per-row view cache, kept as the tag of the row view, its check box and its action button.
     */
    public static final class ViewHolder2 {
        public ImageView icon;
        public TextView title;
        public TextView timeText;
        public View usageContainer;
        public TextView usageText;
        public View actionButton;
        public CompoundButton checkBox;
        public ValueListener valueListener;
        public int position;
    }
}
