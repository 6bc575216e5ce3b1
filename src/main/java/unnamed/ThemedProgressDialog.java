/*
 * Builds the progress dialog through ProgressDialog2.createWithTheme with a theme resource looked
 * up for the host context, rather than through the plain onCreate.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;

public final class ThemedProgressDialog extends ProgressDialog2 {
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.createWithTheme(savedInstanceState,
                AppThemeUtils.getThemeNameRes(getHostContext()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
