/*
 * Binds the rows of AppListAdapter3's app list. getView inflates one of two layouts by view type,
 * keeps the found views in an ItemHolder on the view's tag, and fills the label, the summary from
 * describe, the icon and the swipe mark. The row's position is stored in tags on the check box and
 * icon so that this adapter, as their click and touch listener, can tell which row was hit.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;

/**
 * The items of an app list page: icon, name and the value the list is sorted by. A row marked
 * by swiping shows its uninstall mark; in action mode the selected items are checked.
 */
public final class AppSelectionAdapter extends AppListAdapter3 {
    public final Context context;

    public AppSelectionAdapter(AppCompatActivity activity, ActionMode.Callback callback, @Nullable ItemListener listener) {
        super(activity, callback, listener);
        // The date and size formatting below uses this context.
        context = activity.getApplicationContext();
    }

    @Override
    public ItemHolder createHolder(View view) {
        // Works only for views that getView made, since getView sets the holder as the tag.
        return (ItemHolder) view.getTag();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            // getItemViewType 1 gives the tile layout and any other type gives the item layout. A
            // recycled view reaches this method only for the same type, so its holder matches.
            convertView = inflater.inflate(getItemViewType(position) == 1 ? R.layout.app_grid_tile : R.layout.app_grid_item,
                    parent, false);
            holder = new ItemHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.title = convertView.findViewById(R.id.title);
            holder.summary = convertView.findViewById(R.id.summary);
            holder.check = convertView.findViewById(R.id.check);
            holder.scale = convertView.findViewById(R.id.scale);
            holder.alpha = convertView.findViewById(R.id.swipe_alpha);
            holder.trans = convertView.findViewById(R.id.swipe_trans);
            // The listeners are attached once per inflated view. The positions in the tags are set
            // again on every bind, so a recycled view reports its current row.
            holder.check.setOnClickListener(this);
            holder.icon.setOnTouchListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        AppObj app = getItem(position);
        // A null item returns the view unbound, so a recycled view keeps its old content.
        if (app == null) {
            return convertView;
        }
        holder.title.setText(app.getDisplayLabel());
        holder.summary.setText(describe(app));
        iconLoader.load(app.packageName, holder.icon, packageManager);
        holder.icon.setTag(R.id.icon, position);
        holder.check.setTag(position);

        // selectedPositions holds filtered positions, so the row's position is mapped before the
        // lookup.
        boolean marked = selectedPositions.contains(getFilteredPosition(position));
        holder.check.setChecked(marked);
        // The pivot at 0 makes the scale grow from the left edge. A marked row gets full scale and
        // alpha and is shifted by the width of the alpha view; an unmarked row is reset to 0,
        // because recycled views may still show a mark.
        holder.scale.setPivotX(0);
        holder.scale.setScaleX(marked ? 1f : 0f);
        holder.alpha.setAlpha(marked ? 1f : 0f);
        holder.trans.setTranslationX(marked ? holder.alpha.getLayoutParams().width : 0f);
        bindCheckbox(convertView, position);
        return convertView;
    }

    /** The second line: the value of the list mode. */
    public String describe(AppObj app) {
        // The modes match AppListStore.sortApps, so the second line shows the value the list is
        // sorted by. Mode 0 and unknown modes show the version name, or the package while no
        // version has been read.
        switch (listMode) {
        case 1:
            return formatDate(app.firstInstallTime);
        case 2:
            return formatDate(app.lastUpdateTime);
        case 3:
            // An app never used (0) gets an empty line instead of a date.
            return app.getLastUsed() > 0 ? formatDate(app.getLastUsed()) : "";
        case 4:
            // The usage time is in ms and formatElapsedTime takes seconds; for example 3,725,000
            // ms becomes 3725 s, shown as 1:02:05.
            return DateUtils.formatElapsedTime(app.getCacheTime() / 1000);
        case 5:
            return Integer.toString(app.getUsageCount());
        case 6:
            return formatSize(app, app.getTotalSize());
        case 7:
            return formatSize(app, app.getCodeSize());
        case 8:
            return formatSize(app, app.getDataTotal());
        case 9:
            return formatSize(app, app.cacheSize);
        case 10:
            return app.extraLabel == null ? "" : app.extraLabel;
        default:
            return app.versionName == null ? app.packageName : app.versionName;
        }
    }

    private String formatDate(long time) {
        // Zero or negative times, such as dates not read yet, show as empty.
        if (time <= 0) {
            return "";
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    private String formatSize(AppObj app, long size) {
        // AppListStore.recordSizes sets appSize to 0, so a negative appSize means the sizes were
        // not read yet and the line stays empty.
        return app.appSize < 0 ? "" : Formatter.formatShortFileSize(context, size);
    }
}
