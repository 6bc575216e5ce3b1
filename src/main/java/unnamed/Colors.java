/*
 * Copies three colour resource ids from the app's R class into constants under these names.
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.R;

/**
 * Colours of the base library.
 */
public final class Colors {
    public static final int bl_material_black_1000 = R.color.bl_material_black_1000;
    public static final int bl_material_white_1000 = R.color.bl_material_white_1000;
    public static final int bl_material_grey_600 = R.color.bl_material_grey_600;
}
