package unnamed;

import com.lorsaza.gphone.uninstaller.R;

/**
 * Booleans of the base window.
 */
public final class BoolIds {
    public static final int abc___split_action_bar_is_narrow = R.bool.abc___split_action_bar_is_narrow;
}
