/*
 * Cursor-backed list adapter for app rows that also serves fast-scroll sections. swapCursor
 * rebuilds the SectionIndex from each new cursor before handing the cursor to the superclass. The
 * three SectionIndexer methods read that index and fall back to 0 or an empty array whenever
 * hasSections is false. newView inflates one of two row layouts chosen by filterMode and caches
 * its views in an ItemViewHolder4, and bindView fills those views from the shared rowInfo record.
 * getAppPairs reuses the same rowInfo to collect package and name pairs for the checked rows.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;
import com.google.firebase.crashlytics.R;

import java.util.ArrayList;
import java.util.Locale;

public final class AlphabetAppAdapter extends CursorListAdapter2 implements SectionIndexer {
    /**
     * Shared target for the UsageDao reads in bindView and getAppPairs; one instance serves every
     * row, so its fields describe only the row read most recently.
     */
    public final ConnectionRecord rowInfo;

    // Index is aligned with section, value is the position.
    public SectionIndex sections;
    /**
     * When true, hasSections reports false and swapCursor discards the index, so no sections are
     * offered whatever the data.
     */
    public boolean frozen = false;

    public AlphabetAppAdapter(AppCompatActivity activity, Cursor c, int mode, ActionMode.Callback actionCallback) {
        super(activity, c, mode, actionCallback);
        // Only selectedPosition 0 builds a letter index in swapCursor; starting at 1 means KitKat
        // and later get no sections, and older versions get an index initialised from the row
        // count.
        selectedPosition = 1;
        rowInfo = new ConnectionRecord();
    }

    /**
     * Gets the starting position within the list of the given section.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Without an index every section maps to the top of the list.
        if (hasSections() == false) {
            return 0;
        }
        // A flat index has one section per row, so section n is simply position n; for example,
        // section 7 maps to position 7.
        if (sections.flat) {
            return sectionIndex;
        }
        // Out-of-range section numbers fall back to position 0 instead of indexing past the array.
        if (sectionIndex < 0 || sectionIndex >= sections.positions.length) {
            return 0;
        }
        return sections.positions[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (hasSections() == false) {
            return 0;
        }
        if (sections.flat) {
            return position;
        }
        // Non-flat indexes delegate the reverse lookup to SectionIndex.sectionFor.
        return sections.sectionFor(position);
    }

    @Override
    public Object[] getSections() {
        if (hasSections() == false) {
            // An empty array rather than null, so callers always receive a section list they can
            // size.
            return new String[0];
        }
        return sections.titles;
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // Swapping in the same cursor again, or any cursor while frozen, clears the index rather
        // than rebuilding it.
        if (c == getCursor() || frozen) {
            sections = null;
        } else if (null == c || false == c.moveToFirst()) {
            sections = null;
        } else {
            // update section index
            if (selectedPosition == 0) {
                // Consecutive rows with the same upper-cased first character form one section,
                // compared only with the previous row; names Alpha, apple, Beta give labels A, A,
                // B, so positions become [0, 2] and titles [A, B].
                sections = new SectionIndex();

                String lastLabel = null;
                String name = null;
                int pos = 0;
                int section = 0;

                ArrayList<Integer> positions = new ArrayList<>();
                ArrayList<String> labels = new ArrayList<>();

                final int pkgIdx = 1;
                final int packageNameIdx = 2;
                do {
                    try {
                        // Column 2 supplies the name for the label; if the read throws, the
                        // exception is swallowed and name keeps the previous row's value.
                        name = c.getString(packageNameIdx);
                        final String pkg = c.getString(pkgIdx);
                    } catch (Exception e) {
                    }

                    String label;
                    // Null or empty names all share the "" section.
                    if (TextUtils.isEmpty(name)) {
                        label = "";
                    } else {
                        // Upper-casing with the default locale puts 'a' and 'A' in the same
                        // section.
                        label = name.substring(0, 1).toUpperCase(Locale.getDefault());
                    }
                    if (!label.equals(lastLabel)) {
                        positions.add(pos);
                        labels.add(label);
                        lastLabel = label;
                        ++section;
                    }
                    ++pos;
                } while (c.moveToNext());

                // Create section index, aligned with section.
                sections.positions = new int[section];
                // Copies the boxed positions into an int array whose length equals the number of
                // sections found.
                for (int i = 0; i < section; ++i) {
                    sections.positions[i] = positions.get(i);
                }

                sections.titles = labels.toArray(new String[section]);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                sections = null;
            } else {
                sections = new SectionIndex();
                sections.init(c.getCount());
            }

            // The scan leaves the cursor past its last row, so it is rewound before the superclass
            // receives it.
            c.moveToFirst();
        }

        return super.swapCursor(c);
    }

    /**
     * Returns [packages, names] as parallel lists for the selected rows, or null when nothing is
     * selected. Unreadable rows are skipped in both lists.
     */
    public ArrayList<ArrayList<String>> getAppPairs() {
        // Returns null, not empty lists, when no row is checked.
        final int count = getCheckedCount();
        if (count <= 0) {
            return null;
        }
        ArrayList<String> hosts = new ArrayList<>(count);
        ArrayList<String> names = new ArrayList<>(count);
        // Selected ids serve as adapter positions for getItem; each readable row appends to both
        // lists together, so the lists stay equal in length and aligned by index.
        for (Integer i : multiSelect.selectedIds) {
            Cursor c = (Cursor)getItem(i);
            if (c != null && UsageDao.readRecordBrief(c, rowInfo)) {
                hosts.add(rowInfo.host);
                names.add(rowInfo.token);
            }
        }
        ArrayList<ArrayList<String>> pairs = new ArrayList<>(2);
        pairs.add(hosts);
        pairs.add(names);
        return pairs;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // filterMode 3 selects the alternate layout; viewType is stored in the holder so fillView
        // can detect a view inflated for the other mode.
        final int viewType = (filterMode == 3) ? 1 : 0;

        final View view = inflater.inflate(
                (viewType == 1) ?
                        2131493030 :
                        2131493031,
                parent, false);
        ItemViewHolder4 holder = new ItemViewHolder4();
        holder.viewType = viewType;
        holder.thumbnail = (ImageView)view.findViewById(R.id.icon);
        holder.subtitle = (TextView)view.findViewById(R.id.title);
        holder.icon = (ImageView)view.findViewById(2131296502);
        holder.title = (TextView)view.findViewById(2131296497);
        holder.caption = (TextView)view.findViewById(2131296500);
        view.setTag(holder);

        return view;
    }

    public final boolean hasSections() {
        return sections != null && !frozen;
    }

    public ItemViewHolder4 getHolder(View view) {
        return (ItemViewHolder4)view.getTag();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public View fillView(final Context context, Cursor cursor, View view, ViewGroup parent) {
        final ItemViewHolder4 holder = getHolder(view);

        final int viewType = (filterMode == 3) ? 1 : 0;
        // A recycled view built for the other layout is replaced by a freshly inflated one; this
        // method only supplies the view and does not bind it.
        if (holder.viewType != viewType) {
            view = newView(activity, getCursor(), parent);
        }

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ItemViewHolder4 holder = getHolder(view);
        // Fills rowInfo from the cursor's current row; everything below reads host, token, name,
        // path and createdAt from it.
        UsageDao.readRecordFull(cursor, rowInfo, true);

        // The row holds the package in host, the app name in token and its version in name.
        final PseudoAppObj app = getAppObj(context, rowInfo.host, rowInfo.token);
        loader.load(app.packageName, holder.thumbnail, packageManager);
        holder.subtitle.setText(app.appName);

        String text, subtext = null;
        // The default icon is set first and cleared only in path mode.
        holder.icon.setImageResource(2131230970);
        // selectedPosition 2 shows the row's path, whitespace collapsed and cut to 64 characters,
        // instead of version and time.
        if (selectedPosition == 2) {
            holder.icon.setImageResource(0);
            String path = rowInfo.path;
            if (TextUtils.isEmpty(path)) {
                path = "";
            } else {
                path = CommonUtils.collapseWhitespace(path);
                path = AppThemeUtils.truncateWithEllipsis(path, 64);
            }
            text = path;
        } else {
            final String version = rowInfo.name;
            final String time = CacheHolder.formatRelativeTime(context, rowInfo.createdAt, System.currentTimeMillis(), false).toString();

            // filterMode 1 puts the version line and the relative time on two lines of the title
            // with no caption; other modes show "v" plus the version, with the time in the
            // caption.
            if (filterMode == 1) {
                final String ver = context.getString(2131821432);
                text = String.format("%s\n%s", context.getString(2131820877, version, ver), time);
            } else {
                text = StringUtils2.concat("v", version);
                subtext = time;
            }
        }

        holder.title.setText(text);
        holder.title.setVisibility(View.VISIBLE);
        // Only one of the layouts may have a caption view, hence the null check; the caption is
        // hidden whenever there is no subtext.
        if (holder.caption != null) {
            if (subtext == null) {
                holder.caption.setVisibility(View.GONE);
            } else {
                holder.caption.setText(subtext);
                holder.caption.setVisibility(View.VISIBLE);
            }
        }

        // Applies the multi-select state for this row's position once the content is bound.
        updateSelection(view, cursor.getPosition());
    }
}
