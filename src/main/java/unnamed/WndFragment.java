/*
 * Opens this fragment class through BaseWndFragment.show, passing the caller, request code and a
 * fixed int.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class WndFragment extends BaseWndFragment {
    public static void launch(Fragment from, int reqCode) {
        BaseWndFragment.show(from, reqCode, 2130903049, WndFragment.class);
    }
}
