/*
 * Shows a timer dialog for a fragment when run, holding the fragment only through a weak
 * reference. If the fragment is still reachable, it opens TimerDialogFragment under a fixed tag,
 * starting from the value PrefWnd stores for this context, with bounds of one minute (60000 ms)
 * and four hours (14400000 ms).
 */
package unnamed;

import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public final class OveruseDialogTask implements Runnable {
    public final WeakReference<Fragment> fragmentRef;

    public OveruseDialogTask(WeakReference<Fragment> fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    @Override
    public void run() {
        Fragment fragment = fragmentRef.get();
        // Returns quietly once the fragment has been collected, so a delayed post never keeps a
        // dead screen alive or touches it.
        if (null == fragment) {
            return;
        }
        TimerDialogFragment.showFromFragment(fragment,
                "tag_highlight_overuse_time_dlg",
                PrefWnd.getHighlightUsageTimeTimeline(fragment.getContext()),
                TimeUnit.MINUTES.toMillis(1), TimeUnit.HOURS.toMillis(4));
    }
}
