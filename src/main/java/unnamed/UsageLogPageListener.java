package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.wnd.UsageLogOfTimeRangeWnd;

/** Handles a change to the currently selected PageView tab. */
public class UsageLogPageListener extends ViewPager.SimpleOnPageChangeListener
{
	/** The window this is part of. */
	public final UsageLogOfTimeRangeWnd wnd;

	/** @param wnd The window this is part of. */
	public UsageLogPageListener(final UsageLogOfTimeRangeWnd wnd)
	{
		super();
		this.wnd = wnd;
	}

	@Override public void onPageSelected (int position)
	{
		// Positions outside the adapter's tab array are ignored, so selectTab only receives a
		// valid tab index.
		if (position >= 0 && position < wnd.pagerAdapter.titles.length)
			wnd.selectTab(position);
	}
}
