/*
 * Shows a usage card: a pie chart of time per category, plus the top three categories for a window
 * of period days ending at a stored date. show adds at most one fragment per period and type,
 * passing time, period and type as arguments. onCreate moves these into a retained UsageViewModel,
 * whose refresh queries usage rows on a background executor and posts up to three items to
 * liveList. The observer set up in onActivityCreated fills the chart and the rows from that list
 * and the model's summary. reload is triggered by a content observer on the usage URI and by two
 * flags on the shared MainViewModel.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorsaza.gphone.uninstaller.widget.PieChartView;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfWeekWnd;
import com.google.firebase.crashlytics.R;

import java.util.ArrayList;

public final class UsageSummaryFragment extends BaseFragment implements View.OnClickListener {

    public static final String CLASS_NAME = UsageSummaryFragment.class.getName();
    public static final String TAG = CLASS_NAME;
    /**
     * Each bundle key is the class name plus a short suffix; onCreate and onSaveInstanceState use
     * the same keys.
     */
    public static final String KEY_TIME = StringUtils2.concat(new StringBuilder(), CLASS_NAME, ".tm");
    public static final String KEY_PERIOD = StringUtils2.concat(new StringBuilder(), CLASS_NAME, ".du");
    public static final String KEY_TYPE = StringUtils2.concat(new StringBuilder(), CLASS_NAME, ".tp");


    public TextView[] titles;

    public PieChartView pieChart;

    public ViewGroup[] itemViews;


    public TextView[] values;

    public TextView rangeText;
    public View rootView;
    public ProgressBar progressBar;
    public UsageViewModel viewModel;

    public static UsageSummaryFragment show(
                                             FragmentActivity activity, int id,
                                             long time , int period, int type) {
        // The tag holds period and type but not time, so a second call with the same period and
        // type returns the existing fragment unchanged, even for a different time; period 7 and
        // type 1 give CLASS_NAME + ":7:1".
        String tag = CLASS_NAME + ":" + period + ":" + type;

        FragmentManager fm = activity.getSupportFragmentManager();

        Fragment fragment = fm.findFragmentByTag(tag);
        // Only a newly created fragment gets arguments and is added to the container id.
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();

            fragment = new UsageSummaryFragment();

            Bundle arg = new Bundle();
            arg.putLong(KEY_TIME, time);
            arg.putInt(KEY_PERIOD, period);
            arg.putInt(KEY_TYPE, type);
            fragment.setArguments(arg);

            ft.add(id, fragment, tag);
            PermissionUtils.commitTransactionSafely(activity, ft);
        }

        return (UsageSummaryFragment) fragment;
    }

    /**
     * Clicks on the date button, the more button and all three item rows land here.
     */
    @Override
    public void onClick(View v) {
        // a seven-day period opens the weekly log, anything else the daily one
        if (viewModel.period == 7) {
            // The week log runs from six days before date to the end of date's day; a date on the
            // 10th gives the 4th through the end of the 10th.
            UsageLogOfWeekWnd.start(v.getContext(),
                    DateHelper.subtractDays(viewModel.date, viewModel.period - 1),
                    DateHelper.endOfDay(viewModel.date));
        } else {
            UsageLogOfDayWnd.start(v.getContext(),
                    viewModel.date);
        }
    }

    /**
     * The range starts period - 1 days before date and ends at date itself, so with period 1 both
     * ends fall on the same day. Nothing happens until onCreateView has set rangeText.
     */
    public final void updateRangeText() {
        if (rangeText != null) {
            long beg = DateHelper.subtractDays(viewModel.date, viewModel.period - 1);
            long end = viewModel.date;
            rangeText.setText(DateHelper.formatDateRangeAbbrev(requireContext(), beg, end));
        }
    }


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        UsageViewModel viewModel = new ViewModelProvider(this).get(UsageViewModel.class);
        // A date of 0 marks a new model; a retained model keeps its values and is not reloaded
        // here. With neither a saved state nor arguments, the model stays at 0 and is not loaded.
        // Saved state takes priority over the original arguments.
        if (viewModel.date == 0 ) {
            if (state == null) {
                state = getArguments();
            }

            if (state != null) {
                long date = state.getLong(KEY_TIME, 0);
                // Missing keys default to time 0, period 1 and type 1.
                int period = state.getInt(KEY_PERIOD, 1);
                int type = state.getInt(KEY_TYPE, 0x00000001);
                viewModel.date = date;
                viewModel.period = period;
                viewModel.type = type;
                viewModel.reload();
            }
        }
        this.viewModel = viewModel;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys that onCreate reads, so a recreated fragment without a retained model
        // gets back its date, period and type.
        UsageViewModel viewModel = new ViewModelProvider(this).get(UsageViewModel.class);
        outState.putLong(KEY_TIME, viewModel.date);
        outState.putInt(KEY_PERIOD, viewModel.period);
        outState.putInt(KEY_TYPE,   viewModel.type);
    }

    @Override
    public View onCreateView(  LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131492953, container, false);
        this.rootView = rootView;


        CommonUtils.findRequiredView(rootView, R.id.btn_date).setOnClickListener(this);
        progressBar = (ProgressBar) CommonUtils.findRequiredView(rootView, R.id.v1);
        ((Button) CommonUtils.findRequiredView(rootView, R.id.btn_more)).setOnClickListener(this);
        PieChartView pieChart = (PieChartView) CommonUtils.findRequiredView(rootView, R.id.pie_chart);
        // The chart is display-only and drawn as a full pie rather than a donut.
        pieChart.touchDisabled = true;
        pieChart.donut = false;
        this.pieChart = pieChart;


        TextView titleTextView = (TextView) CommonUtils.findRequiredView(rootView, 2131296412);
        titleTextView.setText(2131820736);
        TextView rangeText = (TextView) CommonUtils.findRequiredView(rootView, R.id.txt_date);
        this.rangeText = rangeText;
        updateRangeText();

        // Three fixed rows, each tagged with its index 0 to 2 and sending its clicks to onClick.
        int[] itemResIds = { R.id.item_1, R.id.item_2, R.id.item_3};
        ViewGroup[] itemViews = new ViewGroup[3];
        TextView[] titles = new TextView[3];
        TextView[] values = new TextView[3];
        for (int i = 0; i < 3; ++i) {
            ViewGroup viewGroup = (ViewGroup) CommonUtils.findRequiredView(rootView, itemResIds[i]);
            itemViews[i] = viewGroup;
            viewGroup.setTag(i);
            viewGroup.setOnClickListener(this);
            titles[i] = (TextView) CommonUtils.findRequiredView(viewGroup, R.id.title);
            values[i] = (TextView) CommonUtils.findRequiredView(viewGroup, R.id.desc);
        }
        this.itemViews = itemViews;
        this.titles = titles;
        this.values = values;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        viewModel.liveList.observe(
                getViewLifecycleOwner(),
                new Observer<ArrayList<UsageItem>>() {

            @Override
            public void onChanged(ArrayList<UsageItem> list) {

                // A null or empty list hides the whole card, including the progress bar.
                if (list == null || list.size() == 0) {
                    rootView.setVisibility(View.GONE);
                    return;
                }

                rootView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                AppContext2 context = AppContext2.getContext();
                pieChart.setModel(new PieData(context, viewModel.summary, pieChart.sliceColors));

                final int n1 = list.size();
                // Fills at most three rows. Row i takes the color of pie slice i; the two line up
                // because the list and PieData both use toSortedArray(true) on the summary. Black
                // is used when the chart has no model.
                for (int i = 0; i < n1 && i != 3; i++) {
                    UsageItem item = list.get(i);
                    itemViews[i].setVisibility(View.VISIBLE);

                    titles[i].setText(WidgetCatalog.InstanceHolder.INSTANCE.getLabel(item.categoryId));
                    values[i].setText(item.formatTime(context, viewModel.total));

                    PieChartView.PieModel model = pieChart.model;
                    int color = Color.BLACK;
                    if (model != null) {
                        color = ((PieData) model).getColor(i, Color.BLACK);
                    }
                    titles[i].setTextColor(color);
                }
                // Rows beyond the list's length are hidden; with two items, rows 0 and 1 are shown
                // and row 2 is hidden.
                for (int i = n1; i < 3; ++i) {
                    itemViews[i].setVisibility(View.GONE);
                }
            }
        });


        MainViewModel top_vm = EventBusViewModel.obtain(this, MainViewModel.class);

        // Each delivered value of either flag shows the progress bar and reloads; the Boolean
        // itself is not read.
        top_vm.hasMainFlag.observe(
            getViewLifecycleOwner(),

            new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean changed) {
                    progressBar.setVisibility(View.VISIBLE);
                    viewModel.reload();
                }
            });

        top_vm.hasEventFlag.observe(
            getViewLifecycleOwner(),

            new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean changed) {
                    progressBar.setVisibility(View.VISIBLE);
                    viewModel.reload();
                }
            });
    }

    /**
     * Retained by ViewModelProvider across fragment recreation. date, period and type select the
     * window, while summary and total hold the result of the last query.
     */
    public static final class UsageViewModel extends BaseViewModel {

        public final MutableLiveData<ArrayList<UsageItem>> liveList =
                new MutableLiveData();
        public long total;
        public long date;

        public int period;
        public UsageItemList summary;
        public int type;
        public final ContentObserver observer;

        /**
         * Registered at construction for changes to the usage URI itself, without descendants, and
         * each change calls reload; onCleared unregisters it.
         */
        public UsageViewModel() {

            observer = new SimpleContentObserver() {
                @Override
                public void onChange(boolean selfChange) {
                    reload();
                }

                @Override
                public void onChange( boolean selfChange, Uri uri) {
                    reload();
                }
            };

            appContext.getContentResolver().registerContentObserver(
                    UsageColumns.USAGE_URI,
                    false, observer);
        }

        @Override
        public void onCleared() {
            if (observer != null) {
                appContext.getContentResolver().unregisterContentObserver(observer);
            }
            super.onCleared();
        }

        @Override
        public void refresh() {
            // Runs on ThreadPool.defaultExecutor, so the result is delivered with postValue.
            TaskExecutor.executeOn(new TaskExecutor.NoErrorListener(){

                @Override public void run() {
                ArrayList<UsageItem> list = new ArrayList();

                // The window runs from date minus period - 1 days up to the end of date's day;
                // period 7 covers seven days ending on date.
                long end = DateHelper.endOfDay(UsageViewModel.this.date);
                long beg = DateHelper.subtractDays(UsageViewModel.this.date, UsageViewModel.this.period - 1);

                Cursor cursor = UsageDao.queryAllFcatUsage(AppContext2.getContext(), beg, end);
                // A null cursor sets total to 0, keeps the previous summary and posts an empty
                // list, which hides the card.
                if (cursor != null) {


                    UsageItemList summary = new UsageItemList();
                    // The do-while reads the row the cursor is on before any moveToNext, so it
                    // relies on the query returning a cursor already positioned on its first row.
                    // Only columns 1, 7 and 8 feed the item, and a category seen twice keeps the
                    // last row's time and count rather than a sum.
                    do {
                        long beg1 = cursor.getLong(6);
                        long sec = cursor.getLong(1);
                        int date = cursor.getInt(2);
                        int days = cursor.getInt(3);
                        int cat = cursor.getInt(7);
                        int cnt = cursor.getInt(8);
                        UsageItem itr = summary.getOrCreate(cat);
                        itr.count = cnt;
                        itr.time = sec;
                    } while (cursor.moveToNext());
                    cursor.close();

                    UsageViewModel.this.summary = summary;
                    UsageViewModel.this.total = summary.getTotal();

                    // Uses the same sort as PieData and keeps only the first three items.
                    UsageItem[] list_arr = summary.toSortedArray(true);

                    for (UsageItem v2 : list_arr) {
                        list.add(v2);

                        if (list.size() == 3) {
                            break;
                        }
                    }
                } else {
                    UsageViewModel.this.total = 0;
                }
                liveList.postValue(list);
                }
            },
                    ThreadPool.defaultExecutor);
        }
    }

    public static final class PieData extends PieChartView.PieModel {

        /**
         * Items come from toSortedArray(true); the field is null when no list was given, which
         * gives the chart zero slices.
         */
        public final UsageItem[] items;
        public final int emptyColor;
        public final long total;
        public final int[] colors;

        public PieData( Context context, UsageItemList itemList,
                int[] colors) {
            if (itemList != null) {
                total = itemList.getTotal();

                items = itemList.toSortedArray(true);
            } else {
                total = 0;
                items = null;
            }

            emptyColor = ContextCompat.getColor(context, 2131100014);
            this.colors = colors;
        }

        @Override  public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.length;
        }

        /**
         * A slice's fraction is time over total, so 30 out of 120 gives 0.25; with a total of 0,
         * the float division yields NaN or infinity.
         */
        @Override public float getValue(int i) {
            if (items == null) {
                return 0;
            }
            return items[i].time / (float) total;
        }

        /**
         * An index outside items, no items, or a negative category gives emptyColor. Ids of 1024
         * and above are shifted to 8 + (id - 1024) and then wrapped by the palette length; with 12
         * colors, id 3 takes colors[3] and id 1026 takes colors[10].
         */
        @Override public int getColor(int which, int defColor) {
            int categoryId = items != null && which >= 0 && which < items.length ?
                    items[which].categoryId : -1;
            int color;
            if (categoryId < 0) {
                color = emptyColor;
            } else {
                int len = colors.length;
                // ids from 1024 up continue the palette after slot 8
                if (categoryId >= 1024) {
                    categoryId -= 1024;
                    categoryId += 8;
                }
                color = colors[categoryId % len];
            }

            return color;
        }

        @Override
        public int getCenterColor() {
            return Color.WHITE;
        }

    }
}
