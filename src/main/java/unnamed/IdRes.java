/*
 * Each constant holds the value of the R.id of the same name, so these ids resolve to the ones in
 * the app's generated resources.
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.R;

/**
 * View ids of the side-menu (app drawer) window.
 */
public final class IdRes {
    public static final int apdw_drawer_top = R.id.apdw_drawer_top;
    public static final int apdw_fixed_footer = R.id.apdw_fixed_footer;
    public static final int apdw_fixed_header = R.id.apdw_fixed_header;
    public static final int apdw_left_drawer = R.id.apdw_left_drawer;
    public static final int apdw_menu_container = R.id.apdw_menu_container;
    public static final int apdw_menurowdivider = R.id.apdw_menurowdivider;
    public static final int apdw_menurowicon = R.id.apdw_menurowicon;
    public static final int apdw_menurowindicator = R.id.apdw_menurowindicator;
    public static final int apdw_menurowtitle = R.id.apdw_menurowtitle;
    public static final int content_frame = R.id.content_frame;
}
