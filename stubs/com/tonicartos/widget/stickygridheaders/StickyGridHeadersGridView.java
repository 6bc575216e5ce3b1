// Stand-in for StickyGridHeaders' StickyGridHeadersGridView (not served): a GridView that puts a
// header row before each section of its adapter and keeps the current section's header drawn at
// the top while scrolling. The sections come from the library's adapter types, which the app holds
// under other names: a LabeledListAdapter is grouped by item key (GroupedAdapter), a
// SectionedListAdapter is used as it is, and any other ListAdapter has no sections
// (ListAdapterWrapper). Item clicks report the position in the caller's own adapter.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import unnamed.GroupedAdapter;
import unnamed.LabeledListAdapter;
import unnamed.ListAdapterWrapper;
import unnamed.SectionedListAdapter;

/**
 * Rows flattens the sectioned adapter into a list of cells and rebuilds it when the data or the
 * column count changes. Each section gets one header cell plus fillers, then its items padded with
 * fillers to full rows. onMeasure must set that column count before GridView asks for the cell
 * count. HeaderCell and Filler size the extra cells, and dispatchDraw paints the current section's
 * header over the grid after the cells are drawn. setAdapter unregisters the previous Rows
 * observer before wrapping the new adapter.
 */
public class StickyGridHeadersGridView extends GridView {
    static final int ITEM = 0, HEADER = 1, FILLER = 2;

    /** Set by GridView's constructor through setNumColumns, so it has no initializer. */
    private int requestedColumns;
    private boolean headersIgnorePadding;
    Rows rows;
    private View stickyHeader;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** With true the pinned header spans the whole width, padding included. */
    public void setHeadersIgnorePadding(boolean ignore) {
        headersIgnorePadding = ignore;
        invalidate();
    }

    @Override
    public void setNumColumns(int numColumns) {
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (rows != null) rows.release();
        rows = null;
        stickyHeader = null;
        if (adapter != null) {
            SectionedListAdapter sections;
            if (adapter instanceof LabeledListAdapter) sections = new GroupedAdapter((LabeledListAdapter) adapter);
            else if (adapter instanceof SectionedListAdapter) sections = (SectionedListAdapter) adapter;
            else sections = new ListAdapterWrapper(adapter);
            rows = new Rows(sections);
        }
        super.setAdapter(rows);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rows != null && rows.kindAt(position) == ITEM)
                    listener.onItemClick(parent, view, rows.sourcePosition(position), id);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rows != null) {
            // The same column count as GridView works out, needed before it asks for the row count.
            int columns = requestedColumns;
            if (columns == AUTO_FIT) {
                int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
                int columnWidth = getRequestedColumnWidth();
                int spacing = getRequestedHorizontalSpacing();
                columns = columnWidth > 0 ? (width + spacing) / (columnWidth + spacing) : 2;
            }
            rows.setColumns(Math.max(1, columns));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Measures a header at the given width and its own height; returns that height. */
    static int measureHeader(View header, int width) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        return header.getMeasuredHeight();
    }

    int headerWidth() {
        return headersIgnorePadding ? getWidth() : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * The pinned header is only painted here, so a touch on it reaches the cells beneath. The
     * library instead sends taps on its sticky header to its header-click listener.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (rows == null || !rows.sectioned || getChildCount() == 0) return;
        int first = getFirstVisiblePosition();
        int section = rows.sectionAt(first);
        if (section < 0) return;
        // The section's own header row is still fully in view: nothing to pin.
        if (rows.kindAt(first) == HEADER && getChildAt(0).getTop() >= getPaddingTop()) return;
        int width = headerWidth();
        stickyHeader = rows.sections.getSectionView(section, stickyHeader, this);
        if (stickyHeader == null || width <= 0) return;
        int height = measureHeader(stickyHeader, width);
        stickyHeader.layout(0, 0, width, height);
        // The next section's header pushes the pinned one up.
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            if (rows.kindAt(first + i) == HEADER && rows.sectionAt(first + i) != section) {
                top = Math.min(top, getChildAt(i).getTop() - height);
                break;
            }
        }
        canvas.save();
        canvas.translate(headersIgnorePadding ? 0 : getPaddingLeft(), top);
        canvas.clipRect(0, 0, width, height);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /** The grid's cells: a header row per section (header cell, then fillers), its items, fillers to end the row. */
    final class Rows extends BaseAdapter {
        final SectionedListAdapter sections;
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                build();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                build();
                notifyDataSetInvalidated();
            }
        };
        int columns = 1;
        boolean sectioned;
        int count;
        int[] kinds, refs, sectionOf;

        Rows(SectionedListAdapter sections) {
            this.sections = sections;
            sections.registerDataSetObserver(observer);
            build();
        }

        void release() {
            sections.unregisterDataSetObserver(observer);
        }

        void setColumns(int n) {
            if (n == columns) return;
            columns = n;
            build();
            notifyDataSetChanged();
        }

        void build() {
            sectioned = sections.hasSections();
            if (!sectioned) {
                count = sections.getCount();
                return;
            }
            int sectionCount = sections.getSectionCount();
            int size = 0;
            for (int s = 0; s < sectionCount; s++)
                size += columns + roundUp(sections.getSectionItemCount(s));
            kinds = new int[size];
            refs = new int[size];
            sectionOf = new int[size];
            int p = 0, item = 0;
            for (int s = 0; s < sectionCount; s++) {
                for (int c = 0; c < columns; c++, p++) {
                    kinds[p] = c == 0 ? HEADER : FILLER;
                    refs[p] = s;
                    sectionOf[p] = s;
                }
                int n = sections.getSectionItemCount(s);
                for (int i = 0; i < roundUp(n); i++, p++) {
                    kinds[p] = i < n ? ITEM : FILLER;
                    refs[p] = i < n ? item++ : -1;
                    sectionOf[p] = s;
                }
            }
            count = size;
        }

        int roundUp(int n) {
            return (n + columns - 1) / columns * columns;
        }

        int kindAt(int position) {
            if (!sectioned) return ITEM;
            return position >= 0 && position < count ? kinds[position] : FILLER;
        }

        int sourcePosition(int position) {
            return sectioned ? refs[position] : position;
        }

        int sectionAt(int position) {
            return sectioned && position >= 0 && position < count ? sectionOf[position] : -1;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return kindAt(position) == ITEM ? sections.getItem(sourcePosition(position)) : null;
        }

        @Override
        public long getItemId(int position) {
            return kindAt(position) == ITEM ? sections.getItemId(sourcePosition(position)) : -1 - position;
        }

        @Override
        public boolean hasStableIds() {
            return sections.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return sections.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int kind = kindAt(position);
            if (kind == ITEM) return sections.getItemViewType(sourcePosition(position));
            return sections.getViewTypeCount() + (kind == HEADER ? 0 : 1);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return !sectioned && sections.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return kindAt(position) == ITEM && sections.isEnabled(sourcePosition(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int kind = kindAt(position);
            if (kind == ITEM) return sections.getView(sourcePosition(position), convertView, parent);
            if (kind == HEADER) {
                HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                View header = sections.getSectionView(refs[position], old, cell);
                if (header != old) {
                    cell.removeAllViews();
                    if (header != null) cell.addView(header);
                }
                return cell;
            }
            Filler filler = convertView instanceof Filler ? (Filler) convertView : new Filler(getContext());
            filler.column = position % columns;
            return filler;
        }
    }

    /** Holds a section's header, as wide as the grid's content. */
    final class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            StickyGridHeadersGridView grid = StickyGridHeadersGridView.this;
            int width = grid.getWidth() > 0 ? grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight()
                    : MeasureSpec.getSize(widthMeasureSpec);
            View header = getChildCount() > 0 ? getChildAt(0) : null;
            setMeasuredDimension(width, header == null ? 0 : measureHeader(header, width));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (getChildCount() > 0) getChildAt(0).layout(0, 0, right - left, bottom - top);
        }
    }

    /** An empty cell as tall as the cells before it in its row, so the row keeps their height. */
    static final class Filler extends View {
        int column;

        Filler(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (getParent() instanceof ViewGroup) {
                ViewGroup grid = (ViewGroup) getParent();
                int index = grid.indexOfChild(this);
                for (int i = Math.max(0, index - column); i >= 0 && i < index; i++)
                    height = Math.max(height, grid.getChildAt(i).getMeasuredHeight());
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
