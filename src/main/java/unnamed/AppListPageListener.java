package unnamed;

import androidx.viewpager.widget.ViewPager;

import com.lorsaza.gphone.uninstaller.wnd.AppListWnd;

public class AppListPageListener extends ViewPager.SimpleOnPageChangeListener {
    public final AppListWnd window;

    public AppListPageListener( AppListWnd wnd ) {
        window = wnd;
    }

    @Override
    public void onPageSelected( int position ) {
        // Out-of-range positions are ignored. For a valid position the selection is reset first,
        // then the page is shown, and finally the memory bar follows the page.
        if ( position >= 0 && position < window.pagerAdapter.titles.length ) {
            AppListWnd.clearSelection( window );
            window.selectPage( position );
            window.updateMemInfoVisibility( position );
        }
    }
}
