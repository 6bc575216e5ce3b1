/*
 * Holds one row's title, icon and checkbox views together with the item and position it shows.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class AppItemViewHolder {
	public TextView titleView;
	public ImageView iconView;
	public CheckBox checkBox;
	public ValueListener item;
	public int position;
}
