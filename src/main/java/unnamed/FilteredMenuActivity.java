/*
 * Hides every options-menu entry except a fixed set of ids. Also supplies an action item that
 * shows a tinted 40dp icon, takes its title from a string resource and opens the more-apps screen
 * on click. All of the item's resources come from the AppContext2 application context.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

public abstract class FilteredMenuActivity extends NativeAdPager
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, the menu callbacks, including onPrepareOptionsMenu below, are not
		// delivered for this screen.
		setHasOptionsMenu(true);
	}

	// hides every menu item except the listed ones
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		final int menuCount = menu.size();
		MenuItem menuItem;
		// Ids in the case list are left as they are rather than forced visible, so an item hidden
		// elsewhere stays hidden.
		for(int i = 0; i < menuCount; ++i) {
			menuItem = menu.getItem(i);
			final int id = menuItem.getItemId();
			switch(id) {
			// Show buildin menu
			case R.id.uninstall_menu_item:
			case R.id.encrypt_menu_item:
			case R.id.sort_category_menu_item:
			case R.id.buy_pro:
			case R.id.action_pref:
				break;
			default:
				menuItem.setVisible(false);
				break;
			}
		}
	}

	public static final class SettingsMenuItem extends ActionItem implements View.OnClickListener
	{
		@Override
		public String getTitle()
		{
			final Context context = AppContext2.getInstance();
			return context.getResources().getString(R.string.ClearCacheAction);
		}

		@Override
		public void bindIcon(ImageView icon)
		{
			final Context context = AppContext2.getInstance();
			final Drawable drawable = context.getResources().getDrawable(R.drawable.ic_photo_library);
			if( drawable != null ) {
				// mutate gives this drawable its own state, so tinting it does not recolor other
				// users of the same resource.
				final Drawable tinted = DrawableCompat.wrap(drawable.mutate());
				DrawableCompat.setTint(tinted, AppThemeUtils.getAccentColor(context));
				DrawableCompat.setTintMode(tinted, PorterDuff.Mode.SRC_IN);
				final int dim = DisplayUtils.dpToPxInt(40);
				tinted.setBounds(0, 0, dim, dim);
			}
			icon.setImageDrawable(drawable);
		}

		@Override
		public void onClick(View v)
		{
			final Context context = AppContext2.getInstance();
			PrefWnd.showMoreApps(context);
		}
	}
}
