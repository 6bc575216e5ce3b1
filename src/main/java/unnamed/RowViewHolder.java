/*
 * Holder for one list row's widgets, its LocationEntry and a resource id.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public final class RowViewHolder {
    public CompoundButton checkBox;
    public ImageView iconView;
    public int resId;
    public LocationEntry entry;
    public TextView label;
}
