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
        // copies getCurrentItem() from 纊 into 蠪 and passes that to 齃 with 0.
        this.strip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        PagerSlidingTabStrip pagerSlidingTabStrip = this.strip;
        pagerSlidingTabStrip.蠪 = this.strip.纊.getCurrentItem();
        PagerSlidingTabStrip.齃(this.strip, this.strip.蠪, 0);
    }
}
