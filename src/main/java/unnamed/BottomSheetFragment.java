package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class BottomSheetFragment extends SafeDialogFragment {

    public boolean expanded;

    @Override
    public Dialog 攢(Bundle savedInstanceState) {
        return new BottomSheetDialog(鷙(), 髐);
    }

    public void setPeekHeight(Bundle savedInstanceState, int height) {
        super.軉(savedInstanceState);
        // Non-positive heights skip the 齃 call.
        if (height > 0) {
            齃(0, height);
        }
    }

    @Override
    public void 齃(Bundle saveInstanceState) {
        super.齃(saveInstanceState);
        // Acts only when expanded is set and 爞 exists with a parent.
        if (!expanded || 爞 == null) return;
        View parent = (View) 爞.getParent();
        if (parent == null) return;
        BottomSheetBehavior behavior;
        // Any exception from the behavior lookup ends the method without changes.
        try {
            behavior = BottomSheetBehavior.軉(parent);
            if (behavior == null) return;
        } catch (Exception ex) {
            return;
        }
        behavior.キ(BottomSheetBehavior.STATE_EXPANDED);
        // Clearing first leaves ExpandOnDragCallback as the only callback, and repeated calls
        // don't stack copies.
        behavior.贕.clear();
        behavior.贕.add(new ExpandOnDragCallback(this, behavior));
    }
}
