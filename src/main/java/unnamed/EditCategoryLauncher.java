/*
 * A Runnable that, when run, starts the EditAppCategory2Wnd screen with an explicit intent from
 * the activity it was built with.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.lorsaza.gphone.uninstaller.cat.ui.EditAppCategory2Wnd;

public final class EditCategoryLauncher implements Runnable
{
	public final Activity activity;

	public EditCategoryLauncher(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Intent intent = new Intent(activity, EditAppCategory2Wnd.class);
		activity.startActivity(intent);
	}
}
