/*
 * Holds an activity and a package name until run. Each run builds a new intent carrying the
 * package as EXTRA_PACKAGE and starts it from that activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.lorsaza.gphone.uninstaller.cat.ui.EditAppCategory2Wnd;

/**
 * When run, opens EditAppCategory2Wnd from the held activity, scrolled to the given app.
 */
public final class CategoryAppPickerRunnable implements Runnable
{
	public final Activity activity;
	public final String packageName;

	public CategoryAppPickerRunnable(Activity activity, String packageName)
	{
		this.activity = activity;
		this.packageName = packageName;
	}

	@Override
	public void run()
	{
		Intent intent = new Intent(activity, EditAppCategory2Wnd.class);
		intent.putExtra(EditAppCategory2Wnd.EXTRA_PACKAGE, packageName);
		activity.startActivity(intent);
	}
}
