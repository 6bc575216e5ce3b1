/*
 * Passes view pager page selections to the window's selectTab, ignoring positions outside the
 * range of the pager adapter's titles array.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.wnd.NotyCountLogOfDayWnd;

public class DayPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final NotyCountLogOfDayWnd wnd;

    public DayPageChangeListener(NotyCountLogOfDayWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public void onPageSelected(int position) {
        if(position < 0 || position >= wnd.pagerAdapter.titles.length)
            return;
        wnd.selectTab(position);
    }
}
