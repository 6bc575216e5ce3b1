/*
 * Plain mutable holder with no behaviour: an int view type, three TextViews and two ImageViews.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder4 {

	public int viewType;

	public TextView title;
	public TextView subtitle;
	public TextView caption;

	public ImageView icon;
	public ImageView thumbnail;

}
