/*
 * Keeps a list of DownloadSlot rows whose selection always mirrors each slot's reminder state.
 * setItems derives the selection from lcTime, and every check change goes through setChecked,
 * which edits the slot, flips the selection and reports the new count to Listener. getView binds
 * the item_app_2 layout through a reused ViewHolder2 and sends the checkbox and action button of
 * every row back to this adapter. The adapter finds the row through the holder's position. The
 * action button only opens the row through Listener.openItem.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

import java.util.ArrayList;

/**
 * Category rows of the category usage-limit list: a checked row has its reminders on. Checking,
 * unchecking or a new limit marks the row's slot finished, so that it gets saved.
 */
public final class CategoryAdapter extends SelectableAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public interface Listener {
        void onItemCheckChanged(int selCount, boolean checked);

        void openItem(int position, DownloadSlot slot);
    }

    public final Listener listener;
    public final LayoutInflater inflater;
    public final ArrayList<DownloadSlot> items = new ArrayList<>();
    /**
     * Set only while getView pushes the stored state into a recycled checkbox. onCheckedChanged
     * ignores that call; otherwise binding a row could run setChecked and rewrite lcTime.
     */
    public boolean suppressEvents;

    public CategoryAdapter(Activity act, Listener listener) {
        this.listener = listener;
        this.inflater = LayoutInflater.from(act);
    }

    /** Replaces the rows; the rows whose reminders are on start checked. */
    public void setItems(ArrayList<DownloadSlot> newItems) {
        items.clear();
        // Old positions would name other rows of the new list, so the selection is rebuilt from
        // nothing.
        selectedPositions.clear();
        if (null != newItems) {
            items.addAll(newItems);
        }
        for (int i = 0; i < items.size(); ++i) {
            // A row starts checked exactly when its next-check time is set, that is, not -1.
            if (items.get(i).range.lcTime != -1) {
                selectedPositions.add(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DownloadSlot getItem(int position) {
        // Out-of-range positions give null, which setChecked, getView and onClick all treat as
        // nothing to do.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Turns the reminders of the row on (next check now) or off. */
    public final void setChecked(int position, boolean checked) {
        DownloadSlot slot = getItem(position);
        // A call that would not change the state returns early, so selectAll leaves an already
        // checked row's lcTime and finished flag untouched and does not fire the listener for it.
        if (null == slot || checked == isSelected(position)) {
            return;
        }
        slot.range.lcTime = checked ? System.currentTimeMillis() : -1;
        slot.finished = true;
        toggleSelection(position);
        // The count is read after the toggle: with two rows checked, checking a third reports (3,
        // true).
        listener.onItemCheckChanged(getSelectedCount(), checked);
    }

    public void selectAll() {
        for (int i = 0; i < items.size(); ++i) {
            setChecked(i, true);
        }
    }

    public void invertSelection() {
        for (int i = 0; i < items.size(); ++i) {
            // Every row changes here, so the listener fires once per row, with the count stepping
            // after each one.
            setChecked(i, !isSelected(i));
        }
    }

    /** Sets the daily limit of the category; -1 takes the limit from the settings. */
    public void updateInterval(int category, long interval) {
        // Only the first slot of that category is updated; when none matches, nothing is marked or
        // redrawn.
        for (DownloadSlot slot : items) {
            if (slot.range.category == category) {
                slot.range.huTime = interval;
                slot.finished = true;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppListAdapter2.ViewHolder2 holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_app_2, parent, false);
            holder = new AppListAdapter2.ViewHolder2();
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
            convertView.setTag(holder);
        } else {
            holder = (AppListAdapter2.ViewHolder2) convertView.getTag();
        }
        // Set on every bind, before any early return, because a recycled view may now show another
        // row and the click and check handlers look the row up by this position.
        holder.position = position;
        DownloadSlot slot = getItem(position);
        if (null == slot) {
            return convertView;
        }
        Context ctx = convertView.getContext();
        holder.icon.setImageResource(R.drawable.ic_reminder_category);
        holder.title.setText(slot.name);
        // offset holds the average daily use of the last week, -1 while not loaded
        if (slot.offset >= 0) {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(ctx.getString(R.string.avg_daily_use, DateHelper.formatDuration(ctx, slot.offset, 1)));
        } else {
            holder.timeText.setVisibility(View.GONE);
        }
        boolean checked = isSelected(position);
        if (checked) {
            long limit = slot.range.huTime;
            // -1 means the category has no limit of its own, so the limit shown comes from the
            // settings.
            if (limit == -1) {
                limit = PrefWnd.getHighCatUsageTime(ctx);
            }
            holder.usageContainer.setVisibility(View.VISIBLE);
            holder.usageText.setText(ctx.getString(R.string.usage_time, DateHelper.formatDuration(ctx, limit, 1)));
        } else {
            holder.usageContainer.setVisibility(View.GONE);
        }
        suppressEvents = true;
        holder.checkBox.setChecked(checked);
        suppressEvents = false;
        holder.valueListener.onChange(!checked);
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressEvents) {
            return;
        }
        AppListAdapter2.ViewHolder2 holder = (AppListAdapter2.ViewHolder2) buttonView.getTag();
        if (null != holder) {
            // A user tap reaches here with suppressEvents false and goes through setChecked, just
            // as selectAll does.
            setChecked(holder.position, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        AppListAdapter2.ViewHolder2 holder = (AppListAdapter2.ViewHolder2) v.getTag();
        if (null == holder) {
            return;
        }
        DownloadSlot slot = getItem(holder.position);
        if (null != slot) {
            listener.openItem(holder.position, slot);
        }
    }
}
