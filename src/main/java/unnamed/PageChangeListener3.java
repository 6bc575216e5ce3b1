/*
 * Pager listener that keeps the usage-log window's tabs in step with the selected page.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfAppWnd;

public class PageChangeListener3 extends ViewPager.SimpleOnPageChangeListener {
	public final UsageLogOfAppWnd usageLogWnd;
	
	public PageChangeListener3(UsageLogOfAppWnd wnd) {
		super();
		usageLogWnd = wnd;
	}
	
	@Override
	public void onPageSelected(int position) {
		// Positions outside the adapter's title array are ignored, so selectTab only gets an index
		// that has a title.
		if (position >= 0
				&& position < usageLogWnd.mPagerAdapter.titles.length) {
			// select the corresponding tab
			usageLogWnd.selectTab(position);
		}
	}
}
