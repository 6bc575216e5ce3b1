package unnamed;

import com.lorsaza.gphone.uninstaller.R;

/**
 * Dimensions of the base window.
 */
public final class DimenIds {
    public static final int bl_footer_h_for_fab = R.dimen.bl_footer_h_for_fab;
}
