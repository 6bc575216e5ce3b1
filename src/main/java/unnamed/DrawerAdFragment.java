package unnamed;

import android.os.Bundle;
import android.view.View;

/**
 * The native ad at the foot of the side menu. Its container is shown while the menu is open and
 * hidden when it closes (ActivityHolder's drawer callbacks); pendingHide is a hide posted on it.
 */
public final class DrawerAdFragment extends NativeAdPager {
    public View adContainer;
    public Runnable pendingHide;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adContainer = view;
    }

    @Override
    public void onAdShown() {
    }
}
