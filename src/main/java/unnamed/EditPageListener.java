package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.high.ui.EditHUAWnd;

/** Handles a change to the currently selected PageView tab. */
public class EditPageListener extends ViewPager.SimpleOnPageChangeListener
{
	/** The window this is part of. */
	public final EditHUAWnd wnd;

	/** @param wnd The window this is part of. */
	public EditPageListener(final EditHUAWnd wnd)
	{
		super();
		this.wnd = wnd;
	}

	@Override public void onPageSelected(int position)
	{
		// Positions outside the adapter's tab array are ignored, so selectTab only gets a valid
		// index.
		if (position >= 0 && position < wnd.pagerAdapter.titles.length)
			wnd.selectTab(position);
	}
}
