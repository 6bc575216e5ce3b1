/*
 * Plain mutable holder grouping a row item, its position, and its text, check and image views.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
    public ValueListener item;
    public int position;
    public TextView textView;
    public CompoundButton checkBox;
    public ImageView imageView;
}
