package unnamed;

import androidx.fragment.app.Fragment;

public final class DialogLauncher extends BaseWndFragment {

    public static void show(Fragment parent, int code) {
        // Shows this class as a dialog with the activity_main layout and the given code.
        BaseWndFragment.showDialog(parent, code, R.layout.activity_main, DialogLauncher.class);
    }
}
