/*
 * A list screen for picking the notification icon style. Each row comes from parallel arrays in
 * IconStyleAdapter. A header row shows this app's icon, its name and how many styles are offered.
 * A click stores the chosen theme name through PrefWnd and redraws the rows so the radio check
 * follows the preference. It then broadcasts ACTION_CHANGED inside the app.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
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

public final class IconStyleFragment extends BaseListFragment {
  /** Sent in the app (LocalBroadcastManager) when the icon theme of the notification changes. */
  public static final String ACTION_CHANGED = StringUtils2.concat(new StringBuilder(), IconStyleFragment.class.getName(), ".Changed");


  /**
   * Assigned in onActivityCreated; onListItemClick reads it, so that method depends on
   * onActivityCreated having run first.
   */
  public IconStyleAdapter adapter;

  /**
   * The three arrays are indexed by row and must have the same length, because getCount uses
   * iconResIds alone.
   */
  public static class IconStyleAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public int[] iconResIds;
    public String[] labels;
    public int[] styleValues;

    public IconStyleAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
      // Below Lollipop there are three rows, otherwise two. styleValues maps a row to the value
      // passed to UsageDao.getThemeName, so on Lollipop and later row 1 means style 2. A resource
      // id of 0 leaves that row's icon empty.
      final boolean oldVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
      if (oldVersion) {
        this.iconResIds = new int[]{
            2131231022, 2131231021, 0,
        };
        this.labels = new String[]{
            context.getString(2131821042),
            context.getString(2131821040),
            context.getString(2131821041),
        };
        this.styleValues = new int[]{1, 0, 2};
      } else {
        this.iconResIds = new int[]{
            2131231022, 0,
        };
        this.labels = new String[]{
            context.getString(2131821042),
            context.getString(2131821041),
        };
        this.styleValues = new int[]{1, 2};
      }
    }

    @Override
    public int getCount() {
      return iconResIds.length;
    }

    /**
     * Rows carry no item object or id; clicks are resolved by position alone.
     */
    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Recycled rows are reused, and every field is then rebound below.
      if (convertView == null) {
        convertView = inflater.inflate(2131492908, parent, false);
      }

      final RadioButton rbOpt = (RadioButton) CommonUtils.findViewByIdSafe(convertView, 2131296430);
      final ImageView icon = (ImageView) CommonUtils.findViewByIdSafe(convertView, R.id.icon);
      final TextView title = (TextView) CommonUtils.findViewByIdSafe(convertView, R.id.title);

      final Context context = inflater.getContext();
      // The checked state is derived from the stored preference on every bind, not kept in the
      // adapter. That is why notifyDataSetChanged after a change moves the check mark.
      final String iconTheme = PrefWnd.getMuaNotyIconTheme(context);
      rbOpt.setChecked(UsageDao.getThemeName(styleValues[position]).equals(iconTheme));
      icon.setImageResource(iconResIds[position]);
      title.setText(labels[position]);
      return convertView;
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    ensureListView();
    final ListView listView = this.listView;

    adapter = new IconStyleAdapter(getHostActivity());

    AddOnManager.isAvailable();

    final Context context = listView.getContext();
    final PackageManager packageManager = context.getPackageManager();
    final LayoutInflater inflater = LayoutInflater.from(context);
    // The header is added only if this app's own ApplicationInfo can be found.
    final View header = inflater.inflate(2131492907, listView, false);
    try {
      final ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
      final Drawable iconDrawable = packageManager.getApplicationIcon(appInfo);
      final ImageView ivIcon = (ImageView) CommonUtils.findViewByIdSafe(header, R.id.icon);
      ivIcon.setImageDrawable(iconDrawable);
      final TextView tvName = (TextView) CommonUtils.findViewByIdSafe(header, R.id.title);
      tvName.setText(AppContext2.getApp().getAppName());
      final TextView tvSummary = (TextView) CommonUtils.findViewByIdSafe(header, 2131296882);
      // Starts with the row count, so on Lollipop and later the text begins "2 ".
      final String absText = adapter.iconResIds.length + " " + context.getString(2131821038);
      tvSummary.setText(absText);
      final ImageView ivCollapse = (ImageView) CommonUtils.findViewByIdSafe(header, 2131296848);
      ivCollapse.setVisibility(View.GONE);
      // Passing false makes the header unselectable, so it takes no clicks as a choice.
      listView.addHeaderView(header, null, false);
    } catch (PackageManager.NameNotFoundException e) {
      // the list is shown without a header
    }

    // The header is added before the adapter is set, because before KitKat a ListView accepts
    // header views only while it has no adapter.
    setListAdapter(adapter);
    setListShown(true, true);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    ensureListView();
    // List positions include header rows. With one header, a click at position 1 becomes row 0. A
    // header click becomes -1 and fails the range check.
    position -= listView.getHeaderViewsCount();
    if (position >= 0 && position < adapter.iconResIds.length) {
      final String muaIconTheme = UsageDao.getThemeName(adapter.styleValues[position]);
      final FragmentActivity activity = getHostActivity();
      // The preference is saved before the broadcast, so receivers of ACTION_CHANGED read the new
      // theme.
      PrefWnd.setMuaNotyIconTheme(activity, muaIconTheme);
      adapter.notifyDataSetChanged();
      final Intent intent = new Intent(ACTION_CHANGED);
      final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
      lbm.sendBroadcast(intent);
    }
  }
}
