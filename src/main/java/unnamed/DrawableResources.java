/*
 * Integer resource ids for notification and tab background drawables. Every field is a
 * compile-time constant except psts_background_tab, whose value comes from the static initializer.
 */
package unnamed;

public final class DrawableResources {
    public static final int notification_action_background = 2131230986;
    public static final int notification_bg = 2131230987;
    public static final int notification_bg_low = 2131230988;
    public static final int notification_bg_low_normal = 2131230989;
    public static final int notification_bg_low_pressed = 2131230990;
    public static final int notification_bg_normal = 2131230991;
    public static final int notification_bg_normal_pressed = 2131230992;
    public static final int notification_icon_background = 2131230993;
    public static final int notification_template_icon_bg = 2131230994;
    public static final int notification_template_icon_low_bg = 2131230995;
    public static final int notification_tile_bg = 2131230996;
    public static final int notify_panel_notification_icon_bg = 2131230997;
    /**
     * As a blank final, this field is not inlined into the code that reads it, so reads go through
     * the field and load this class first.
     */
    public static final int psts_background_tab;
    static {
        psts_background_tab = 2131231002;
    }
}
