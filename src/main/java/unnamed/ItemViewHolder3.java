/*
 * Groups an ImageView, a TextView and an int position.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder3 {
    public ImageView iconView;
    public TextView titleView;
    public int position;
}
