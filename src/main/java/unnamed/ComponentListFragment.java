/*
 * Lists the components of one package so that one can be stored through
 * PrefWnd.setMuaNotyIconTheme. The package name arrives in the "apn" argument. onActivityCreated
 * builds a ComponentListAdapter from AddOnManager's component list, then adds a header with the
 * app's icon, label and component count, and a launch action when the package has a launch intent.
 * Tapping a row stores that component's flattened name, redraws the rows so the radio buttons
 * follow the stored value, and sends IconStyleFragment.ACTION_CHANGED over LocalBroadcastManager.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

import java.util.ArrayList;

public final class ComponentListFragment extends BaseListFragment {

    public String packageName;
    /**
     * Null when AddOnManager builds no launch intent for the package; the header then gets no
     * click listener and its action button is hidden.
     */
    public Intent launchIntent;
    public ComponentListAdapter adapter;

    public static ComponentListFragment newInstance(String packageName) {
        ComponentListFragment f = new ComponentListFragment();
        Bundle args = new Bundle();
        args.putString("apn", packageName);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ensureListView();

        AddonInfo ai;
        // Positions include the header row added in onActivityCreated. With one header, position 0
        // is the header and yields no item, and position 3 maps to adapter item 2.
        if (position >= listView.getHeaderViewsCount()) {
            position -= listView.getHeaderViewsCount();
            if (position < adapter.getCount()) {
                ai = adapter.getItem(position);
            } else {
                ai = null;
            }
        } else {
            ai = null;
        }
        if (ai == null) {
            return;
        }

        String comp = ai.component.flattenToString();
        FragmentActivity act = getActivity();
        PrefWnd.setMuaNotyIconTheme(act, comp);
        // getView reads the stored value for every row, so this refresh moves the check mark to
        // the tapped row.
        adapter.notifyDataSetChanged();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(act);
        lbm.sendBroadcast(new Intent(IconStyleFragment.ACTION_CHANGED));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            packageName = getArguments().getString("apn");
        }
        // Without a package name, the activity is finished and nothing is built.
        if (TextUtils.isEmpty(packageName)) {
            getActivity().finish();
            return;
        }
        ensureListView();
        final ListView lv = listView;
        // The adapter is created before the header so that the subtitle can show its item count.
        adapter = new ComponentListAdapter(getActivity(), packageName);

        // init header
        final Context ctxt = lv.getContext();
        // The header is only clickable when this intent exists, and the action button is hidden
        // otherwise.
        launchIntent = AddOnManager.buildLaunchIntent(ctxt, packageName);
        View header = LayoutInflater.from(ctxt).inflate(R.layout.aao_info_header_lay, lv,
                false);
        if (launchIntent != null) {
            header.setOnClickListener(new ActivityStarterListener(this));
        }

        Drawable ico = AppUtils.getAppIcon(ctxt, packageName);
        String title = AppUtils.getAppLabel(ctxt, packageName);
        ((ImageView) CommonUtils.findViewByIdSafe(header, R.id.icon)).setImageDrawable(ico);
        ((TextView) CommonUtils.findViewByIdSafe(header, R.id.title)).setText(title);
        ((TextView) CommonUtils.findViewByIdSafe(header, R.id.subtitle)).setText(adapter.getCount() + " " +
                ctxt.getString(R.string.components));
        ImageView actionButton = (ImageView) CommonUtils.findViewByIdSafe(header, R.id.action_button);
        if (launchIntent == null) {
            actionButton.setVisibility(View.GONE);
        }
        // The header is added as not selectable, and before setListAdapter, which older ListView
        // releases require for header views.
        lv.addHeaderView(header, null, false);

        setListAdapter(adapter);
        setListShown(true, true);
    }

    /**
     * Adapter over one package's AddonInfo entries, taken from the contiguous range of
     * AddOnManager.components between the package's first and last index.
     */
    public static class ComponentListAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public ArrayList<AddonInfo> items;

        public ComponentListAdapter(Context ctxt, String packageName) {
            inflater = LayoutInflater.from(ctxt);
            AddOnManager aom = AddOnManager.getInstance(ctxt);

            // Retrieve all components into that package
            ArrayList<ComponentName> comps = null;
            {
                int index1 = -1, index2 = -1;
                {
                    Integer tmp = aom.packageFirstIndex.get(packageName);
                    if (tmp != null) {
                        index1 = tmp;
                    }
                }
                {
                    Integer tmp = aom.packageLastIndex.get(packageName);
                    if (tmp != null) {
                        index2 = tmp;
                    }
                }
                // For first 4 and last 7, entries 4 to 7 are copied, 7 - 4 + 1 = 4 of them; a
                // package with one component has first == last.
                if (index1 >= 0 && index2 >= 0 && index2 >= index1) {
                    // Both indices must lie inside the list; otherwise comps stays null.
                    if (index1 < aom.components.size() && index2 < aom.components.size()) {
                        comps = new ArrayList<ComponentName>(index2 - index1 + 1);
                        for (int i = index1; i <= index2; ++i) {
                            comps.add(aom.components.get(i));
                        }
                    }
                }
            }
            if (comps == null) {
                // Leaving items null makes getCount return 0 and getItem return null.
                return;
            }

            // Convert to addon objects
            items = new ArrayList<AddonInfo>(comps.size());
            for (ComponentName name : comps) {
                // Components without an entry in infos are skipped, so the row count can be
                // smaller than the index range.
                AddonInfo ai = aom.infos.get(name);
                if (ai != null) {
                    items.add(ai);
                }
            }
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public AddonInfo getItem(int position) {
            if (items == null) {
                return null;
            } else {
                return items.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.component_info_item_lay, parent, false);
            }
            final AddonInfo item = getItem(position);
            if (item == null) {
                return v;
            }

            final RadioButton radio = (RadioButton) CommonUtils.findViewByIdSafe(v, R.id.radio);
            final ImageView icon = (ImageView) CommonUtils.findViewByIdSafe(v, R.id.icon);
            final TextView tv = (TextView) CommonUtils.findViewByIdSafe(v, R.id.title);
            final boolean compEnabled = !item.disabled;
            icon.setImageDrawable(item.icon);
            tv.setText(item.label);
            tv.setEnabled(compEnabled);
            // The stored component is read for every row, and the row's radio is checked when its
            // flattened name equals that value.
            final String selectedComponent = PrefWnd
                    .getMuaNotyIconTheme(inflater.getContext());
            radio.setChecked(item.component.flattenToString().equals(selectedComponent));
            radio.setEnabled(compEnabled);

            return v;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each row, so rows for disabled
            // components and null positions take no clicks.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            AddonInfo item = getItem(position);
            if (item != null) {
                return !item.disabled;
            }
            return false;
        }
    }
}
