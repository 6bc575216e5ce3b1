/*
 * Keeps the pie and the category list in step through one selection index. A pie tap reaches
 * selectSlice through SliceListener, and a list tap reaches it through the list's item click.
 * selectSlice then marks the list row, selects the pie slice and reports the category id. Both
 * views index arrays sorted by itemsOf, so a pie index and a list position name the same category
 * only while the pie's model and listHolder.items are built from the same summary.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.uninstaller.widget.PieChartView;

/**
 * The usage-by-category chart: a pie of the categories with the total in its center, and the
 * list of the categories. Picking a slice or a row selects that category; the listener then gets
 * its id (Integer.MIN_VALUE when none is selected).
 */
public final class ChartHolder {
    public interface Listener {
        void onPeriodChanged(int category);
    }

    public interface SliceListener {
        void onSliceSelected(int index);
    }

    public final Context context;
    public final Listener listener;
    public final PieHolder pieHolder;
    public final ListHolder listHolder;

    public ChartHolder(Context context, View root, Listener listener) {
        this.context = context;
        this.listener = listener;
        pieHolder = new PieHolder((PieChartView) CommonUtils.findRequiredView(root, R.id.pie_chart),
                (TextView) CommonUtils.findRequiredView(root, R.id.pie_center_text));
        // Routing pie taps through selectSlice keeps the list highlight and the listener in step
        // with the pie.
        pieHolder.sliceListener = new SliceListener() {
            @Override
            public void onSliceSelected(int index) {
                selectSlice(index);
            }
        };
        listHolder = new ListHolder((ListView) CommonUtils.findRequiredView(root, R.id.category_list));
    }

    /** Selects the category at index of the sorted items (-1: none). */
    public final void selectSlice(int index) {
        final UsageItem[] items = listHolder.items;
        // Any index outside items, or null items, clears the selection: with three items, -1 or 5
        // both leave the list unselected and report Integer.MIN_VALUE.
        final boolean valid = items != null && index >= 0 && index < items.length;
        listHolder.selected = valid ? index : -1;
        listHolder.adapter.notifyDataSetChanged();
        pieHolder.pieChart.selectSlice(valid ? index : -1, false);
        listener.onPeriodChanged(valid ? items[index].categoryId : Integer.MIN_VALUE);
    }

    /** The categories of summary, longest usage first. */
    public static UsageItem[] itemsOf(IndexSet.Summary summary) {
        final UsageItemList list = new UsageItemList();
        // values maps category id to usage time and apps maps it to app count; a category missing
        // from apps gets a count of 0.
        for (int i = 0; i < summary.values.size(); i++) {
            final UsageItem item = list.getOrCreate(summary.values.keyAt(i));
            item.time = summary.values.valueAt(i);
            item.count = summary.apps.get(summary.values.keyAt(i), 0);
        }
        return list.toSortedArray(true);
    }

    public static final class PieHolder implements PieChartView.SelectionListener {
        public final PieChartView pieChart;
        public final TextView centerText;
        /** The text sized with the pie (PieChartView). */
        public final TextView label;
        public SliceListener sliceListener;

        public PieHolder(PieChartView pieChart, TextView centerText) {
            this.pieChart = pieChart;
            this.centerText = centerText;
            // label and centerText are one and the same view.
            this.label = centerText;
            pieChart.listener = this;
        }

        /** Pie slices of the categories, longest usage first, coloured by category. */
        public static final class SliceAdapter extends PieChartView.PieModel {
            public final UsageItem[] items;
            public final long total;
            public final int[] colors;
            public final int emptyColor;

            public SliceAdapter(Context context, IndexSet.Summary summary, int[] colors) {
                items = itemsOf(summary);
                total = summary.getTotalTime();
                this.colors = colors;
                emptyColor = ContextCompat.getColor(context, 2131100014);
            }

            @Override
            public int getCenterColor() {
                return Color.WHITE;
            }

            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public float getValue(int index) {
                // Each slice is its share of the total: 30 min of 120 min gives 0.25. A total of
                // zero or less makes every slice 0 instead of dividing by it.
                return total <= 0 ? 0 : items[index].time / (float) total;
            }

            @Override
            public int getColor(int index, int fallbackColor) {
                // Positions past the items, or a missing or empty palette, get emptyColor rather
                // than an index error.
                if (index < 0 || index >= items.length || colors == null || colors.length == 0) {
                    return emptyColor;
                }
                int id = items[index].categoryId;
                // user categories (1024 and up) continue the palette after slot 8
                if (id >= 1024) {
                    id = id - 1024 + 8;
                }
                // Example with 12 colours: id 1025 becomes 9 and takes colors[9], while id 3 takes
                // colors[3]; the modulo wraps ids beyond the palette.
                return colors[Math.abs(id) % colors.length];
            }
        }
    }

    public final class ListHolder {
        public final ListView container;
        public long totalTime;
        public UsageItem[] items;
        public int selected = -1;
        /**
         * The adapter reads items and selected on each call, so a change to either shows only
         * after notifyDataSetChanged.
         */
        public final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // No items yet gives an empty list.
                return items == null ? 0 : items.length;
            }

            @Override
            public Object getItem(int position) {
                return items[position];
            }

            @Override
            public long getItemId(int position) {
                return items[position].categoryId;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused only when it is a TextView; otherwise a new one is
                // made.
                final TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                final UsageItem item = items[position];
                // The time is formatted against totalTime and shown after the category's label and
                // two spaces.
                row.setText(WidgetCatalog.InstanceHolder.INSTANCE.getLabel(item.categoryId) + "  " + item.formatTime(context, totalTime));
                row.setSelected(position == selected);
                // setPadding takes pixels, so this padding does not scale with screen density.
                row.setPadding(16, 8, 16, 8);
                return row;
            }
        };

        public ListHolder(ListView container) {
            this.container = container;
            container.setAdapter(adapter);
            container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the already selected row again clears the selection.
                    selectSlice(position == selected ? -1 : position);
                }
            });
        }
    }
}
