/*
 * Passes page selections to the window's selectTab and ignores any position outside the adapter's
 * title array.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.wnd.CheckyLogOfDateWnd;

public class DatePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final CheckyLogOfDateWnd wnd;

    public DatePageChangeListener(CheckyLogOfDateWnd thiz) {
        wnd = thiz;
    }

    @Override
    public void onPageSelected(int position) {
        if (position < 0 || position >= wnd.pagerAdapter.titles.length) {
            return;
        }
        wnd.selectTab(position);
    }
}
