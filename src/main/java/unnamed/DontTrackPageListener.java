/*
 * Passes ViewPager page selections to UsageDontTrackAppsWnd.selectPage.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.Usage.DontTrack.UsageDontTrackAppsWnd;

public class DontTrackPageListener extends ViewPager.SimpleOnPageChangeListener {
    public final UsageDontTrackAppsWnd window;

    public DontTrackPageListener( UsageDontTrackAppsWnd wnd ) {
        window = wnd;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions that are negative or not below the tab title count are dropped.
        if (position >= 0 && position < window.tabsAdapter.titles.length) {
            window.selectPage(position);
        }
    }
}
