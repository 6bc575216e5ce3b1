/*
 * Gives a view a circular outline taken from a CircleShape's center, radius, alpha and vertical
 * offset.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(21)
public class CircleOutlineProvider extends ViewOutlineProvider {

    public final CircleShape owner;

    public CircleOutlineProvider(CircleShape owner) {
        this.owner = owner;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // With no center set, the outline is left untouched.
        if (owner.center == null) {
            return;
        }

        // The bounds are the center plus or minus the radius, truncated: center (50.7, 40) and
        // radius 10 give (40, 30, 60, 50).
        outline.setOval((int) (owner.center[0] - owner.radius),
                (int) (owner.center[1] - owner.radius),
                (int) (owner.center[0] + owner.radius),
                (int) (owner.center[1] + owner.radius));
        // Alpha is divided by 255, so 51 gives 0.2.
        outline.setAlpha(owner.alpha / 255f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            outline.offset(0, owner.offsetY);
        }
    }
}
