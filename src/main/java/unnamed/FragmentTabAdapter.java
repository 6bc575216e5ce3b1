/*
 * Tracks the tag of each page's fragment as the pager creates and destroys pages, and keeps the
 * current position and fragment. When the primary page moves to a new position, every other page
 * that implements ActionCallback gets onFinish and then the new current fragment gets onBegin.
 * finishUpdate is skipped while the activity is gone, and errors it throws are swallowed.
 */
package unnamed;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;

/**
 * Remembers each page's fragment tag by position and calls ActionCallback onBegin and onFinish as
 * the current page changes.
 */
public abstract class FragmentTabAdapter extends FragmentPagerAdapter {
    public final WeakReference<Activity> activityRef;
    public final SparseArray<String> fragmentTags;
    public final FragmentManager fragmentManager;
    public int currentPosition;
    public Fragment currentFragment;

    public FragmentTabAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activityRef = new WeakReference<>(activity);
        this.fragmentTags = new SparseArray<>();
        this.fragmentManager = fm;

        // -1 matches no real page, so the first setPrimaryItem always counts as a change and fires
        // the callbacks.
        this.currentPosition = -1;
        this.currentFragment = null;
    }

    public final Activity getActivity() {
        return activityRef.get();
    }

    /**
     * 页面切换时，更新各页面的可见状态。
     */
    @Override
    public final void setPrimaryItem(ViewGroup container,
                                     int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // True only when the position differs from the last one, so repeated calls for the same
        // page do not fire the callbacks again.
        boolean focused = currentPosition != position;
        currentPosition = position;
        currentFragment = (Fragment) object;
        if (focused) {
            updatePageVisibility();
        }
    }

    public void updatePageVisibility() {
        // 关掉前面用到的。
        int oldIdx = currentPosition;
        final int count = getCount();
        for (int i = 0; i < count; ++i) {
            if (i != oldIdx) {
                // Pages that were never instantiated or were destroyed have no recorded tag here.
                String tag = fragmentTags.get(i);
                Fragment f = fragmentManager.findFragmentByTag(tag);
                if (f instanceof ActionCallback) {
                    ((ActionCallback) f).onFinish();
                }
            }
        }

        if (currentFragment instanceof ActionCallback) {
            ((ActionCallback) currentFragment).onBegin();
        }
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        Activity activity = getActivity();
        // With the activity collected, the pending fragment transaction is not committed at all.
        if (null == activity) {
            return;
        }
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
        }
    }

    public final String getFragmentTag(int idx) {
        return fragmentTags.get(idx);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        String tag = f.getTag();
        // The tag is assigned by the fragment manager, so it is read back from the fragment;
        // destroyItem drops it again.
        fragmentTags.put(position, tag);
        return f;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position,
                                  Object object) {
        super.destroyItem(container, position, object);
        fragmentTags.remove(position);
    }

    /**
     * False whenever either tag is null.
     */
    public final boolean isCurrentFragment(Fragment fragment) {
        String who = fragment.getTag();
        if (null == who)
            return false;
        // No current fragment yet, before the first setPrimaryItem, also gives false; fragments
        // are matched by tag, not by identity.
        if (null == currentFragment)
            return false;
        String curWho = currentFragment.getTag();
        if (null == curWho) {
            return false;
        }
        return who.equals(curWho);
    }
}
