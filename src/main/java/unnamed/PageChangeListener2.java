package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.mua.icon.PickMUAIconThemeWnd;

/**
 * Only page selection matters. The selected index goes to PickMUAIconThemeWnd.selectPage, and the
 * scroll callbacks do nothing.
 */
public class PageChangeListener2 implements ViewPager.OnPageChangeListener {
    public final PickMUAIconThemeWnd wnd;

    public PageChangeListener2(PickMUAIconThemeWnd pickMUAIconThemeWnd) {
        this.wnd = pickMUAIconThemeWnd;
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        PickMUAIconThemeWnd.selectPage(this.wnd, i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
