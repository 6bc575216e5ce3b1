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
        // then the page is shown, and finally the change is reported.
        if ( position >= 0 && position < window.adapter.pages.length ) {
            window.resetSelection();
            window.showPage( position );
            window.onPageChanged( position );
        }
    }
}
