/*
 * Forwards page selection from a ViewPager to the window, ignoring positions outside the pager
 * adapter's titles array, so selectPage only receives valid indexes.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.noty.DontTrack.NotyDontTrackAppsWnd;

public class DontTrackPageListener2 extends ViewPager.SimpleOnPageChangeListener {
	public final NotyDontTrackAppsWnd wnd;

	public DontTrackPageListener2(NotyDontTrackAppsWnd wnd) {
		this.wnd = wnd;
	}

	@Override
	public void onPageSelected(int page) {
		if (page >= 0 && page < wnd.pagerAdapter.titles.length) {
			wnd.selectPage(page);
		}
	}
}
