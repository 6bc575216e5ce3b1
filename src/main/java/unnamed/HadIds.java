package unnamed;

import com.lorsaza.gphone.uninstaller.R;

/**
 * View ids of the house-ad cards.
 */
public final class HadIds {
    public static final int icon = R.id.icon;
    public static final int panel_inner = R.id.panel_inner;
    public static final int title = R.id.title;
}
