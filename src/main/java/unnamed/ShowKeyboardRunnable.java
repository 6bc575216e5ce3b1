/*
 * Focuses an input view and then opens the soft keyboard for it. The keyboard request is posted to
 * the view's queue only after requestFocus succeeds, so it runs on a later pass while the view
 * holds focus; if focus fails, nothing is shown. Errors from the input method service are ignored.
 */
package unnamed;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

public final class ShowKeyboardRunnable implements Runnable {
    public final View parentView;
    public final View inputView;
    @Override // java.lang.Runnable
    public final void run() {
        if (this.inputView.requestFocus()) {
            this.inputView.post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    ShowKeyboardRunnable showKeyboardRunnable = ShowKeyboardRunnable.this;
                    try {
                        InputMethodManager imm = ContextCompat.getSystemService(showKeyboardRunnable.inputView.getContext(), InputMethodManager.class);
                        if (imm != null) {
                            imm.showSoftInput(showKeyboardRunnable.inputView, 1);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            });
        }
    }

    public ShowKeyboardRunnable(View parentView, View inputView) {
        this.parentView = parentView;
        this.inputView = inputView;
    }
}
