/*
 * Opens PrefWnd's more-apps screen on click, unless the request's owner has an ad holder with a
 * nonzero network type.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

public class PrefWndClickListener implements View.OnClickListener {
    public final AdBannerManager.Request holder;
    public final Activity activity;

    public PrefWndClickListener(AdBannerManager.Request holder, Activity context) {
        this.holder = holder;
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        // A missing ad holder is treated like network type 0.
        if (holder.owner.adHolder != null && holder.owner.adHolder.networkType != 0)
            return;

        PrefWnd.showMoreApps(activity);
    }
}
