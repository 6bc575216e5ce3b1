/*
 * Passes each ViewPager page selection on to the owning window's selectPage, ignoring positions
 * outside the adapter's titles array.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.mua.ui.EditMUAIgnoreWnd;

public class PageSelectionListener extends ViewPager.SimpleOnPageChangeListener {
    public final EditMUAIgnoreWnd owner;

    public PageSelectionListener(EditMUAIgnoreWnd owner) {
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position) {
        if (position >= 0 && position < this.owner.pagerAdapter.titles.length) {
            this.owner.selectPage(position);
        }
    }
}
