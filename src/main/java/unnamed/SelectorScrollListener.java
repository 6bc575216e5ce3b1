package unnamed;

import android.widget.AbsListView;

/**
 * Tells the swipe listener the list's scroll state: no row swipe starts while the list scrolls.
 */
public final class SelectorScrollListener implements AbsListView.OnScrollListener {
    public final SwipeDismissTouchListener selector;

    public SelectorScrollListener(SwipeDismissTouchListener selector) {
        this.selector = selector;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        selector.swipeState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
