/*
 * Holder for the title, subtitle, icon and size views of one list row, plus the row's position.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public TextView sizeView;
    public int position;
}
