/*
 * Forwards ViewPager page selections to the log window. A position is passed on only when it
 * indexes into the titles array of the window's pager adapter.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.wnd.CheckyLogWnd;

public class CheckyPageListener extends ViewPager.SimpleOnPageChangeListener {
    public final CheckyLogWnd window;

    public CheckyPageListener(CheckyLogWnd window) {
        this.window = window;
    }

    @Override
    public void onPageSelected(int position) {
        if (position >= 0 && position < window.mPagerAdapter.titles.length) {
            window.selectPage(position);
        }
    }
}
