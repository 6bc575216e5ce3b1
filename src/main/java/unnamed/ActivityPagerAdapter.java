/*
 * Base pager adapter that keeps fragment pages in a FragmentStatePagerAdapter, records the index
 * of the current primary page, and refers to its activity only weakly.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.ref.WeakReference;

public abstract class ActivityPagerAdapter extends FragmentStatePagerAdapter {
    public int currentPosition;
    public final WeakReference<Activity> activityRef;

    public ActivityPagerAdapter(Activity activity, final FragmentManager fm) {
        super(fm);
        this.activityRef = new WeakReference<>(activity);
        // -1 means no primary page yet, so the first setPrimaryItem call always differs from the
        // stored value, even for position 0.
        this.currentPosition = -1;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (this.currentPosition != position) {
        }
        this.currentPosition = position;

        final Fragment fragment = (Fragment)object;
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        // The parent commit runs only while the activity is still reachable; once it has been
        // collected, nothing is committed, and any exception from the commit is dropped.
        if (this.activityRef.get() != null) {
            try {
                super.finishUpdate(container);
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
