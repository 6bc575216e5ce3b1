/*
 * Click handler bound to one tab position; a click moves the tab strip's pager to that page.
 */
package unnamed;

import android.view.View;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

public class TabClickListener implements View.OnClickListener
{
	public final int position;
	public final PagerSlidingTabStrip tabStrip;

	public TabClickListener(PagerSlidingTabStrip tabStrip, int position)
	{
		this.tabStrip = tabStrip;
		this.position = position;
	}

	@Override
	public void onClick(View v)
	{
		// Switches the pager to the page this tab was created for.
		this.tabStrip.pager.setCurrentItem(this.position);
	}
}
