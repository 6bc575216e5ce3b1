package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Holds the views of one list row together with its view type and bound item, so they need not be
 * looked up again.
 */
public final class UsageViewHolder {
    /**
     * The data type.
     */
    public int viewType;
    /**
     * The action button.
     */
    public Button actionButton;
    /**
     * The checkbox beside it.
     */
    public CompoundButton checkBox;
    /**
     * The title.
     */
    public TextView titleView;
    /**
     * The size.
     */
    public TextView sizeView;
    /**
     * The summary.
     */
    public TextView summaryView;
    /**
     * The root view.
     */
    public View rootView;

    public ValueListener item;
}
