/*
 * Each constant holds the value of the R.color id of the same name.
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.R;

/**
 * Colours of the house-ad cards.
 */
public final class HadColors {
    public static final int had_native_action_normal_bg_light = R.color.had_native_action_normal_bg_light;
    public static final int had_native_title_light = R.color.had_native_title_light;
}
