/*
 * Copies the R.id values of the native ad layouts into constants of one class, so ad-binding code
 * finds the title, icon, media, rating, price, store and other card views by these names. Each
 * field equals the R.id of the same name.
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.R;

/**
 * View ids of the native ad layouts.
 */
public final class AdViewIds {
    public static final int action = R.id.action;
    public static final int action_panel = R.id.action_panel;
    public static final int ad_panel = R.id.ad_panel;
    public static final int ad_panel_inner = R.id.ad_panel_inner;
    public static final int big = R.id.big;
    public static final int choice = R.id.choice;
    public static final int choice_icon = R.id.choice_icon;
    public static final int desc = R.id.desc;
    public static final int icon = R.id.icon;
    public static final int media = R.id.media;
    public static final int price = R.id.price;
    public static final int progress = R.id.progress;
    public static final int rating = R.id.rating;
    public static final int sponsored = R.id.sponsored;
    public static final int store = R.id.store;
    public static final int title = R.id.title;
}
