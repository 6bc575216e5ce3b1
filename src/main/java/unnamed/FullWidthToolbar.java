/*
 * A Toolbar whose action menu fills the whole bar: each ActionMenuView gets MATCH_PARENT width in
 * its layout params before the normal add runs.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class FullWidthToolbar extends Toolbar {
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child instanceof ActionMenuView)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        super.addView(child, params);
    }

    protected FullWidthToolbar() {
        super(null);
    }
}
