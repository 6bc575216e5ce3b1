package unnamed;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;
import com.lorsaza.gphone.uninstaller.pwr.BatteryUsageLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.AboutWnd;
import com.lorsaza.gphone.uninstaller.wnd.AppListWnd;
import com.lorsaza.gphone.uninstaller.wnd.CheckyLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.InstallLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.NotyCountLogWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogDailyWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogMonthlyWnd;
import com.lorsaza.gphone.uninstaller.wnd.UsageLogWeeklyWnd;

/**
 * Handles drawer menu clicks by ignoring header rows and the already checked item, then opening
 * the chosen screen after a delay.
 */
public class NavigationItemClickListener implements AdapterView.OnItemClickListener {

	public final MenuDrawerActivity navigationHost;

	public NavigationItemClickListener(MenuDrawerActivity navigationHost) {
		this.navigationHost = navigationHost;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Adapter positions count header views first, so they are subtracted to index menuAdapter.
		// With one header, position 3 maps to item 2.
		position = position - navigationHost.menuList.getHeaderViewsCount();
		if (position < 0) {
			// clicked on the HeaderView -- ignore the click
			return;
		}

		navigationHost.drawerLayout.齃(false);
		MenuItem selectedItem = navigationHost.menuAdapter.getItem(position);

		if (selectedItem != null) {
			// ignore clicks on the item that is already checked
			if (selectedItem.isCheckable() && selectedItem.isChecked()) {
				return;
			}
		}

		final MenuItem finalSelectedItem = selectedItem;
		// The screen opens 500 ms after the click, posted on the list view. navigationHost must be
		// a DrawerWnd or the cast throws.
		navigationHost.menuList.postDelayed(new Runnable() {
			@Override
			public void run() {
				DrawerWnd activity = (DrawerWnd) navigationHost;
				// Item ids not listed below do nothing.
				int itemId = finalSelectedItem.getItemId();
				if (itemId == 2131296668) {
					AppListWnd.show(activity);
				} else if (itemId == 2131296666) {
					InstallLogWnd.show(activity);
				} else if (itemId == 2131296698) {
					UsageLogDailyWnd.show(activity);
				} else if (itemId == 2131296700) {
					UsageLogWeeklyWnd.show(activity);
				} else if (itemId == 2131296699) {
					UsageLogMonthlyWnd.show(activity);
				} else if (itemId == 2131296639) {
					CheckyLogWnd.show(activity);
				} else if (itemId == 2131296638) {
					BatteryUsageLogWnd.show(activity);
				} else if (itemId == 2131296642) {
					DashboardWnd.show(activity);
				} else if (itemId == 2131296672) {
					NotyCountLogWnd.show(activity);
				} else if (itemId == 2131296689) {
					PrefWnd.openPrefScreen(activity);
				} else if (itemId == 2131296670) {
					PrefWnd.openPrefSection(activity);
				} else if (itemId == 2131296691) {
					MenuActionLauncher.launch(activity, 400);
				} else if (itemId == 2131296632) {
					AboutWnd.show(activity, 0, -1);
				} else if (itemId == 2131296661) {
					PrefWnd.openPrefPage(activity);
				} else if (itemId == 2131296671) {
					PrefWnd.openPrefPanel(activity);
				}
			}
		}, 500);
	}
}
