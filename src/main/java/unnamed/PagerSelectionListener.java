/*
 * Keeps the host activity's tabs in step with its ViewPager by selecting the matching tab whenever
 * a page is selected.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

public class PagerSelectionListener extends ViewPager.SimpleOnPageChangeListener {
    public final TabbedActivity host;

    public PagerSelectionListener(TabbedActivity host) {
        super();
        this.host = host;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside the titles array are ignored, so this listener never asks selectTab
        // for a tab that does not exist.
        if (position >= 0 && position < host.pagerAdapter.titles.length)
            host.selectTab(position);
    }
}
