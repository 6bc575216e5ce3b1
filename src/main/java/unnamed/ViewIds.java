package unnamed;

import com.lorsaza.gphone.uninstaller.R;

/**
 * View ids of the drawer header and the colour picker.
 */
public final class ViewIds {
    public static final int apdw_header_title = R.id.apdw_header_title;
    public static final int cpv_color_hex = R.id.cpv_color_hex;
    public static final int cpv_color_panel_new = R.id.cpv_color_panel_new;
    public static final int cpv_color_panel_old = R.id.cpv_color_panel_old;
    public static final int cpv_color_picker_view = R.id.cpv_color_picker_view;
}
