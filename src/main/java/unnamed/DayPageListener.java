package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfDayWnd;

/** Keeps the day log's tab selection with the page shown. */
public class DayPageListener extends ViewPager.SimpleOnPageChangeListener {
	public final UsageLogOfDayWnd wnd;

	public DayPageListener(UsageLogOfDayWnd wnd) {
		this.wnd = wnd;
	}

	@Override
	public void onPageSelected(int position) {
		// Positions outside the adapter's titles are ignored, so selectTab only gets valid tabs.
		if (position >= 0 && position < wnd.pagerAdapter.titles.length) {
			wnd.selectTab(position);
		}
	}
}
