/*
 * Handles clicks in MenuDrawerActivity's drawer menu list. It turns the list position into an
 * adapter index by subtracting the header views, closes the drawers, and drops header clicks, null
 * items and an item that is already checked. Half a second later it opens the screen or action
 * matching the item id on the host.
 */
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

public class NavigationItemClickListener implements AdapterView.OnItemClickListener {

	public final MenuDrawerActivity navigationHost;

	public NavigationItemClickListener(MenuDrawerActivity navigationHost) {
		this.navigationHost = navigationHost;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Header rows come first, so with one header a click at position 3 maps to adapter item 2,
		// and a negative result means a header.
		position = position - navigationHost.menuList.getHeaderViewsCount();
		if (position < 0) {
			// clicked on the HeaderView -- ignore the click
			return;
		}

		// The drawers close before the null and checked tests, so a click on an ignored item still
		// closes them.
		navigationHost.drawerLayout.closeDrawers();
		MenuItem selectedItem = navigationHost.menuAdapter.getItem(position);

		if (selectedItem != null) {
			// ignore clicks on the item that is already checked
			if (selectedItem.isCheckable() && selectedItem.isChecked()) {
				return;
			}
		}

		if (selectedItem == null) {
			return;
		}
		final MenuItem finalSelectedItem = selectedItem;
		// The screen opens 500 ms after the click, posted on the list view. navigationHost must be
		// an ActivityHolder or the cast throws.
		navigationHost.menuList.postDelayed(new Runnable() {
			@Override
			public void run() {
				ActivityHolder activity = (ActivityHolder) navigationHost;
				int itemId = finalSelectedItem.getItemId();
				// Each listed item id leads to one screen or action; an id not listed does
				// nothing.
				if (itemId == 2131296668) {
					AppListWnd.start(activity);
				} else if (itemId == 2131296666) {
					InstallLogWnd.start(activity);
				} else if (itemId == 2131296698) {
					UsageLogDailyWnd.launch(activity);
				} else if (itemId == 2131296700) {
					UsageLogWeeklyWnd.show(activity);
				} else if (itemId == 2131296699) {
					UsageLogMonthlyWnd.start(activity);
				} else if (itemId == 2131296639) {
					CheckyLogWnd.start(activity);
				} else if (itemId == 2131296638) {
					BatteryUsageLogWnd.show(activity);
				} else if (itemId == 2131296642) {
					DashboardWnd.start(activity);
				} else if (itemId == 2131296672) {
					NotyCountLogWnd.start(activity);
				} else if (itemId == 2131296689) {
					PrefWnd.openPrefScreen(activity);
				} else if (itemId == 2131296670) {
					PrefWnd.openPrefSection(activity);
				} else if (itemId == 2131296691) {
					AppThemeUtils.shareAppInvite(activity, 400);
				} else if (itemId == 2131296632) {
					AboutWnd.startForResult(activity, 0, -1);
				} else if (itemId == 2131296661) {
					PrefWnd.openPrefPage(activity);
				} else if (itemId == 2131296671) {
					PrefWnd.openPrefPanel(activity);
				}
			}
		}, 500);
	}
}
