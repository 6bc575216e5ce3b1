package unnamed;

import androidx.fragment.app.Fragment;

public final class DialogLauncher extends BaseWndFragment {

    public static void show(Fragment parent, int code) {
        // Shows the list modes with the given one checked.
        BaseWndFragment.show(parent, code, R.array.app_list_modes, DialogLauncher.class);
    }
}
