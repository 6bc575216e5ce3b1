/*
 * When the pager settles on a page, tells NotyCountLogOfAppWnd to select the tab with the same
 * index.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.wnd.NotyCountLogOfAppWnd;

public class NotyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
  public final NotyCountLogOfAppWnd wnd;

  public NotyPageChangeListener(NotyCountLogOfAppWnd NotyCountLogOfAppWnd) {
    this.wnd = NotyCountLogOfAppWnd;
  }

  @Override
  public void onPageSelected(final int position) {
    // Positions outside the pager adapter's titles array are ignored.
    if (position >= 0 && position < wnd.pagerAdapter.titles.length) {
      wnd.selectTab(position);
    }
  }
}
