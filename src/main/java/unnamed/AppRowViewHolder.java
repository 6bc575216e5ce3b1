/*
 * Caches the views of one app row: title, subtitle, icon, arrow and divider.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

public final class AppRowViewHolder extends BaseViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public View iconView;
    public View arrowView;
    public View dividerView;
}
