/*
 * Shows this fragment for a target fragment and result code, using a fixed resource id.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentLauncher extends BaseWndFragment {

    public static void launch(Fragment target, int resultCode) {
        BaseWndFragment.show(target, resultCode, 2130903049, FragmentLauncher.class);
    }

}
