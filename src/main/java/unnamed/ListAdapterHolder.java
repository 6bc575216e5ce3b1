package unnamed;

/**
 * Hands the swiped rows of a SwipeDismissTouchListener to the app list page.
 */
public final class ListAdapterHolder implements SwipeDismissTouchListener.DismissCallback {
    public final AppListFragment5 fragment;

    public ListAdapterHolder(AppListFragment5 fragment) {
        this.fragment = fragment;
    }
}
