/*
 * Keeps the window's selected tab in step with the page shown by its pager.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayOfAppWnd;

public class UsageLogPagerListener extends ViewPager.SimpleOnPageChangeListener {
    public final UsageLogOfDayOfAppWnd window;

    public UsageLogPagerListener(UsageLogOfDayOfAppWnd window) {
        this.window = window;
    }

    @Override
    public void onPageSelected(int position) {
        // Ignores positions outside the adapter's titles, such as -1 or titles.length.
        if (position >= 0 && position < window.mPagerAdapter.titles.length) {
            window.selectTab(position);
        }
    }
}
