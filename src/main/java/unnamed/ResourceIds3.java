/*
 * Holds named integer identifiers. Because they are compile-time constants, Java inlines them into
 * every class that uses them, so changing a value means recompiling those classes as well.
 */
package unnamed;

public final class ResourceIds3 {
    public static final int abc_action_bar_embed_tabs = 2131034113;
    public static final int abc_allow_stacked_button_bar = 2131034114;
    public static final int abc_config_actionMenuItemAllCaps = 2131034115;
    public static final int bl_enable_pkg_recv_v12 = 2131034116;
    public static final int bl_enable_pkg_recv_v8 = 2131034117;
    public static final int default_circle_indicator_centered = 2131034118;
    public static final int default_circle_indicator_snap = 2131034119;
    public static final int default_line_indicator_centered = 2131034120;
    public static final int default_title_indicator_selected_bold = 2131034121;
    public static final int default_underline_indicator_fades = 2131034122;
    public static final int mtrl_btn_textappearance_all_caps = 2131034127;
}
