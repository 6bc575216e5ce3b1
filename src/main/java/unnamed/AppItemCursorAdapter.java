/*
 * Builds and fills list rows from a cursor of usage records. newView inflates the layout for the
 * current view type and tags the row with a holder of its child views. fillView compares that tag
 * with the current type and re-inflates when they differ. bindView copies the cursor's current row
 * into the shared record and writes icon, description and time into the holder's views. getIconRes
 * and getTypeLabel turn a record's level into a drawable and a label.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;
import com.google.firebase.crashlytics.R;

import java.text.DateFormat;

/**
 * Binds rows of usage records from a cursor into list rows. One of five layouts is chosen from
 * selectedPosition and filterMode, and a single shared record is refilled for every row.
 */
public abstract class AppItemCursorAdapter extends CursorListAdapter2 {
    /**
     * Refilled on every bindView call, so its values belong to the row being bound and are
     * overwritten by the next one.
     */
    public UsageRecord item = new UsageRecord();
    /**
     * Follows the device's 12- or 24-hour setting and is used only by view types 1 and 2.
     */
    public DateFormat timeFormat;

    public AppItemCursorAdapter(AppCompatActivity act, Cursor cursor, int filterMode, ActionMode.Callback modeCallback) {
        super(act, cursor, filterMode, modeCallback);
        // With selectedPosition at 1, getViewType only returns 1 or 2 unless this field is changed
        // later.
        selectedPosition = 1;
        timeFormat = android.text.format.DateFormat.getTimeFormat(act);
    }

    /**
     * With selectedPosition 1 the result is 2 for filterMode 3 and 1 otherwise. Any other
     * selectedPosition gives 12, 11 or 10 for filterMode 3, 2 or anything else, so
     * selectedPosition 0 with filterMode 2 yields 11.
     */
    public final int getViewType() {
        int viewType;
        if (selectedPosition == 1) {
            if (filterMode == 3) {
                viewType = 2;
            } else {
                viewType = 1;
            }
        } else {
            if (filterMode == 3) {
                viewType = 12;
            } else if (filterMode == 2) {
                viewType = 11;
            } else {
                viewType = 10;
            }
        }
        return viewType;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final int viewType = getViewType();
        final int resId;
        // Each view type has its own layout, and the default branch only throws if getViewType
        // returns a value outside these five.
        switch (viewType) {
            case 1:
                resId = 2131493031;
                break;
            case 2:
                resId = 2131493030;
                break;
            case 12:
                resId = 2131493026;
                break;
            case 11:
                resId = 2131493025;
                break;
            case 10:
                resId = 2131493027;
                break;
            default:
                throw new IllegalStateException(StringUtils2.format("unsupported view type: ", viewType));
        }
        View view = inflater.inflate(resId, parent, false);

        // Holder names differ from the ids: subtitle holds the title view, title the desc view,
        // thumbnail the icon view and icon the type image. bindView writes the item name into
        // subtitle and the description into title.
        ItemViewHolder4 holder = new ItemViewHolder4();
        holder.viewType = viewType;
        holder.thumbnail = view.findViewById(R.id.icon);
        holder.subtitle = view.findViewById(R.id.title);
        holder.icon = view.findViewById(R.id.ri_type);
        holder.title = view.findViewById(R.id.desc);
        holder.caption = view.findViewById(R.id.rt_time);
        view.setTag(holder);

        return view;
    }

    public ItemViewHolder4 getHolder(View view) {
        return (ItemViewHolder4) view.getTag();
    }

    /**
     * Returns the given row while its stored view type still matches. Otherwise it returns a newly
     * inflated row that has a fresh holder but no bound data.
     */
    @Override
    public View fillView(Context context, Cursor cursor, View view, ViewGroup parent) {
        ItemViewHolder4 holder = getHolder(view);
        int viewType = getViewType();
        // A recycled row built under an earlier selectedPosition or filterMode has the wrong layout,
        // so a fresh one is inflated instead of rebinding it.
        if (holder.viewType != viewType) {
            view = newView(this.context, getCursor(), parent);
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int viewType = getViewType();
        switch (viewType) {
            case 1:
            case 2: {
                ItemViewHolder4 holder = getHolder(view);

                // Overwrites the shared record with the cursor's current row, so every step below
                // reads that row's values.
                UsageDao.readRecordPkg(cursor, item);
                // The resolved app object's package name goes to loader, together with the
                // thumbnail view and packageManager.
                PseudoAppObj app = getAppObj(context, item.packageName, item.name);
                loader.load(app.packageName, holder.thumbnail, packageManager);

                //update title
                holder.subtitle.setText(item.name);

                int resId = getIconRes(item.level);
                holder.icon.setImageResource(resId);
                String label = item.label;
                String timeText = timeFormat.format(item.endTime);
                String subtitle;
                // In filterMode 1, level 2 gets a fixed string and other levels get a string
                // formatted from the label and the type label, for example the label with
                // getTypeLabel(3) for level 3. In other modes level 2 hides the text, and other
                // levels pass "v" and the label to StringUtils2.concat.
                if (filterMode == 1) {
                    if (item.level == 2) {
                        subtitle = context.getString(2131821432);
                    } else {
                        String typeStr = getTypeLabel(context, item.level);
                        subtitle = context.getString(2131820877, item.label, typeStr);
                    }
                } else if (item.level == 2) {
                    subtitle = null;
                } else {
                    subtitle = StringUtils2.concat("v", label);
                }
                if (subtitle == null) {
                    holder.title.setText(null);
                    // INVISIBLE keeps the view's space in the layout, whereas the caption uses
                    // GONE and gives its space up.
                    holder.title.setVisibility(View.INVISIBLE);
                } else {
                    holder.title.setText(subtitle);
                    holder.title.setVisibility(View.VISIBLE);
                }
                if (timeText == null) {
                    holder.caption.setVisibility(View.GONE);
                } else {
                    holder.caption.setText(timeText);
                    holder.caption.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 12:
            case 10:
            case 11: {
                ItemViewHolder4 holder = getHolder(view);

                UsageDao.readRecordPkg(cursor, item);

                int resId = getIconRes(item.level);
                holder.icon.setImageResource(resId);
                String label = item.label;
                String timeText;
                // Modes 1 and 2 show an abbreviated absolute date with year and time. Any other
                // mode shows the time relative to now, so the same record can read differently on
                // a later bind.
                if (filterMode == 1 || filterMode == 2) {
                    timeText = DateUtils.formatDateTime(context, item.endTime,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR |
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                } else {
                    boolean abbrev = false;
                    timeText = CacheHolder.formatRelativeTime(
                            context, item.endTime, System.currentTimeMillis(), abbrev).toString();
                }
                String desc;
                if (filterMode == 1) {
                    if (item.level == 2) {
                        desc = context.getString(2131821432);
                    } else {
                        String typeStr = getTypeLabel(context, item.level);
                        desc = context.getString(2131820877, item.label, typeStr);
                    }
                } else if (item.level == 2) {
                    desc = null;
                } else {
                    desc = StringUtils2.concat("v", label);
                }
                if (desc == null) {
                    holder.title.setText(null);
                    holder.title.setVisibility(View.INVISIBLE);
                } else {
                    holder.title.setText(desc);
                    holder.title.setVisibility(View.VISIBLE);
                }
                // layouts without a time field leave it null
                if (holder.caption != null) {
                    if (timeText == null) {
                        holder.caption.setVisibility(View.GONE);
                    } else {
                        holder.caption.setText(timeText);
                        holder.caption.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            default:
                throw new IllegalStateException(StringUtils2.format("unsupported view type: ", viewType));
        }

        // Runs after either branch and passes the position of the row just bound; an unsupported
        // type throws before reaching it.
        updateSelection(view, cursor.getPosition());
    }

    /**
     * Levels 1, 2 and 3 each map to a drawable, and any other level yields 0.
     */
    public final int getIconRes(int level) {
        @DrawableRes int resId;
        switch (level) {
            case 1: {
                resId = 2131230969;
                break;
            }
            case 2: {
                resId = 2131230970;
                break;
            }
            case 3: {
                resId = 2131230971;
                break;
            }
            default: {
                resId = 0;
            }
        }
        return resId;
    }

    /**
     * Levels 1, 2 and 3 map to strings. For any other level no lookup is made and an empty string
     * is returned, which leaves an empty type label in the formatted description.
     */
    public final String getTypeLabel(Context context, int level) {
        @StringRes int resId;
        switch (level) {
            case 1: {
                resId = 2131820878;
                break;
            }
            case 3: {
                resId = 2131821311;
                break;
            }
            case 2: {
                resId = 2131821432;
                break;
            }
            default: {
                resId = 0;
            }
        }
        if (resId != 0) {
            return context.getString(resId);
        } else {
            return "";
        }
    }
}
