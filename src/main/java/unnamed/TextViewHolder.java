/*
 * List item holder that keeps a label, a value and a detail TextView.
 */
package unnamed;

import android.widget.TextView;

public final class TextViewHolder extends ListItemHolder {
    public TextView labelView;
    public TextView valueView;
    public TextView detailView;
}
