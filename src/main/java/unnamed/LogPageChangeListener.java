/*
 * Passes view pager page selections to the window's selectPage, ignoring positions outside the
 * range of the pager adapter's titles array.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.wnd.NotyCountLogWnd;

public class LogPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final NotyCountLogWnd wnd;

    public LogPageChangeListener(NotyCountLogWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public void onPageSelected(int position) {
        if(position < 0 || position >= wnd.pagerAdapter.titles.length)
            return;
        wnd.selectPage(position);
    }
}
