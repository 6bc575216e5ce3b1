/*
 * Bottom-sheet callback that requests the expanded state as soon as the sheet enters dragging and
 * does nothing on slide offsets.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ExpandOnDragCallback extends BottomSheetBehavior.BottomSheetCallback {

    /**
     * The behavior whose state is changed; it is the only state this callback keeps.
     */
    public final BottomSheetBehavior behavior;

    public ExpandOnDragCallback(BottomSheetFragment dialog, BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onStateChanged(View view, int state) {
        // The expand request is made for every drag, whatever its direction, so a drag begun
        // downwards is also answered with STATE_EXPANDED.
        if (state == BottomSheetBehavior.STATE_DRAGGING) {
            this.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void onSlide(View view, float offset) {
    }
}
