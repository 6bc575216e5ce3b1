/*
 * Dialog fragment base that shows its content in a Material bottom sheet. When expanded is set, it
 * opens the sheet fully once the activity is created.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class BottomSheetFragment extends SafeDialogFragment {

    public boolean expanded;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(requireContext(), getTheme());
    }

    /**
     * Runs the superclass onCreate itself and then applies the theme. A themeId of zero or less
     * leaves the style unchanged.
     */
    public void initStyle(Bundle savedInstanceState, int themeId) {
        super.onCreate(savedInstanceState);
        if (themeId > 0) {
            setStyle(STYLE_NORMAL, themeId);
        }
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // Acts only when expanded is set and the view exists with a parent.
        if (!expanded || getView() == null) return;
        View parent = (View) getView().getParent();
        if (parent == null) return;
        BottomSheetBehavior behavior;
        try {
            // from throws when the parent has no BottomSheetBehavior, and any failure leaves the
            // sheet in its default state.
            behavior = BottomSheetBehavior.from(parent);
            if (behavior == null) return;
        } catch (Exception ex) {
            return;
        }
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The callback receives this fragment and the behavior so it can act on later drags.
        behavior.setBottomSheetCallback(new ExpandOnDragCallback(this, behavior));
    }
}
