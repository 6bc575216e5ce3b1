package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

public class SafeDialog extends AppCompatDialog {
    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // Unwrapping lets a wrapped activity context still get the window check.
        Context context = ActivityBase.unwrapContext(getContext());
        // Do not show the dialog over a window that is already finishing or gone
        if (context instanceof Activity
                && blBaseGgFrgWnd.IsWndInvalid(context)) {
            return;
        }

        // An Exception from showing is swallowed; the dialog just stays hidden.
        try {
            super.show();
        } catch (Exception error) {
        }
    }
}
