package unnamed;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

public class TabStripLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PagerSlidingTabStrip strip;

    public TabStripLayoutListener(PagerSlidingTabStrip pagerSlidingTabStrip) {
        this.strip = pagerSlidingTabStrip;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onGlobalLayout() {
        // The listener removes itself first so it runs once, after the first layout. It then
        // copies the pager's current item into currentPosition and scrolls that tab into view.
        this.strip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        PagerSlidingTabStrip pagerSlidingTabStrip = this.strip;
        pagerSlidingTabStrip.currentPosition = this.strip.pager.getCurrentItem();
        this.strip.scrollToChild(this.strip.currentPosition, 0);
    }
}
