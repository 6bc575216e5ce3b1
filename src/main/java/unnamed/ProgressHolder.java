/*
 * Holds the views of one circular progress block: the ViewGroup found by resId inside the given
 * parent, and the progress_view and text children looked up inside that root.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorsaza.gphone.uninstaller.widget.CircleTwoProgressView;
import com.google.firebase.crashlytics.R;

public final class ProgressHolder {
    public final ViewGroup root;
    public final CircleTwoProgressView progressView;
    public final AppCompatTextView percentText;

    public ProgressHolder(ViewGroup parent, int resId) {
        root = parent.findViewById(resId);
        final ViewGroup root = this.root;
        progressView = (CircleTwoProgressView) CommonUtils.findViewByIdSafe(root, R.id.progress_view);
        percentText = (AppCompatTextView) CommonUtils.findViewByIdSafe(root, R.id.text);
    }
}
