/*
 * Drawer toggle that refreshes the host's options menu whenever the drawer opens or closes. On
 * opening, when the host has a menu builder, it logs an analytics event and enables the usage and
 * unused-permission items according to PrefWnd.isAppUsageV2. It then refreshes the menu adapter if
 * either item exists.
 */
package unnamed;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

/**
 * ActionBarDrawerToggle
 * ActionBarDrawer事件
 *
 */
public class SlidingMenuToggle extends ActionBarDrawerToggle {
	
	public final MenuDrawerActivity host;

	public SlidingMenuToggle(MenuDrawerActivity host, Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes,
			int closeDrawerContentDescRes) {
		super(activity, drawerLayout, openDrawerContentDescRes,
				closeDrawerContentDescRes);
		
		this.host = host;
	}

	@Override
	public void onDrawerClosed(View view) {
		host.supportInvalidateOptionsMenu();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		host.supportInvalidateOptionsMenu();

		if (null != host.menuBuilder) {
			// Assumes the host is an ActivityHolder.
			ActivityHolder a = (ActivityHolder) host;
			
			ScreenAnalytics.getInstance().isReady();
			AnalyticsEvents.logEvent(a, "func", "press", "SlidingMenu", 0L);
			
			// Set when either item is found, so the adapter is redrawn only when an item's enabled
			// state may have changed.
			boolean isUsageOption = false;
			
			MenuItem item = host.menuBuilder.findItem(R.id.usage);
			if (null != item) {
				item.setEnabled(PrefWnd.isAppUsageV2(a));
				isUsageOption = true;
			}
			
			item = host.menuBuilder.findItem(R.id.unused_perm);
			if (null != item) {
				item.setEnabled(PrefWnd.isAppUsageV2(a));
				isUsageOption = true;
			}

			if (isUsageOption) {
				host.menuAdapter.notifyDataSetChanged();
			}
		}
	}
}
