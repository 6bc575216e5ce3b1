/*
 * Holds named int identifiers as static constants for other code to read. Most are compile-time
 * constants with inline values. Five are blank finals that the static initializer at the end of
 * the class fills in. The class has no methods and no instance state.
 */
package unnamed;

/**
 * Every member is static, so no instance is needed to read a value.
 */
public final class ResourceIds4 {
    /**
     * Values rise in the same order as the declarations and no two are equal. There are occasional
     * gaps, such as the jump from 2131492893 to 2131492898.
     */
    public static final int abc_action_bar_title_item = 2131492866;
    public static final int abc_action_bar_up_container = 2131492867;
    public static final int abc_action_menu_item_layout = 2131492868;
    public static final int abc_action_menu_layout = 2131492869;
    public static final int abc_action_mode_bar = 2131492870;
    public static final int abc_action_mode_close_item_material = 2131492871;
    public static final int abc_activity_chooser_view = 2131492872;
    public static final int abc_activity_chooser_view_list_item = 2131492873;
    public static final int abc_alert_dialog_button_bar_material = 2131492874;
    public static final int abc_alert_dialog_material = 2131492875;
    public static final int abc_alert_dialog_title_material = 2131492876;
    public static final int abc_cascading_menu_item_layout = 2131492877;
    public static final int abc_dialog_title_material = 2131492878;
    public static final int abc_expanded_menu_layout = 2131492879;
    public static final int abc_list_menu_item_checkbox = 2131492880;
    public static final int abc_list_menu_item_icon = 2131492881;
    public static final int abc_list_menu_item_layout = 2131492882;
    public static final int abc_list_menu_item_radio = 2131492883;
    public static final int abc_popup_menu_header_item_layout = 2131492884;
    public static final int abc_popup_menu_item_layout = 2131492885;
    public static final int abc_screen_content_include = 2131492886;
    public static final int abc_screen_simple = 2131492887;
    public static final int abc_screen_simple_overlay_action_mode = 2131492888;
    public static final int abc_screen_toolbar = 2131492889;
    public static final int abc_search_dropdown_item_icons_2line = 2131492890;
    public static final int abc_search_view = 2131492891;
    public static final int abc_select_dialog_material = 2131492892;
    public static final int abc_tooltip = 2131492893;
    /**
     * This field has no initializer, so it is a blank final that the static block must assign
     * exactly once. Because it is not a constant expression, other classes read it at run time
     * instead of having the number inlined, and it cannot serve as a switch case label.
     */
    public static final int ad_native_banner;
    public static final int ad_native_banner_large;
    /**
     * The value 2131492900 follows ad_native_banner_large's 2131492899, which the static block
     * assigns, so the ascending order holds across both styles of assignment.
     */
    public static final int ad_native_dlg_title_no_overlap = 2131492900;
    public static final int ad_native_dlg_title_overlap = 2131492901;
    /**
     * These three blank finals receive 2131492902 to 2131492904 in the static block, which fits
     * between 2131492901 above and 2131492925 below.
     */
    public static final int ad_native_pager;
    public static final int ad_native_pager_container;
    public static final int ad_native_pager_unified;
    /**
     * The sequence jumps here from 2131492904 to 2131492925, so consecutive declarations need not
     * have consecutive values.
     */
    public static final int bl_ok_cancel_bar = 2131492925;
    public static final int browser_actions_context_menu_page = 2131492926;
    public static final int browser_actions_context_menu_row = 2131492927;
    public static final int custom_dialog = 2131492938;
    public static final int design_bottom_navigation_item = 2131492956;
    public static final int design_bottom_sheet_dialog = 2131492957;
    public static final int design_layout_snackbar = 2131492958;
    public static final int design_layout_snackbar_include = 2131492959;
    public static final int design_layout_tab_icon = 2131492960;
    public static final int design_layout_tab_text = 2131492961;
    public static final int design_menu_item_action_area = 2131492962;
    public static final int design_navigation_item = 2131492963;
    public static final int design_navigation_item_header = 2131492964;
    public static final int design_navigation_item_separator = 2131492965;
    public static final int design_navigation_item_subheader = 2131492966;
    public static final int design_navigation_menu = 2131492967;
    public static final int design_navigation_menu_item = 2131492968;
    public static final int design_text_input_end_icon = 2131492969;
    public static final int design_text_input_start_icon = 2131492970;
    public static final int gab__manage_app_permissions_wnd = 2131492987;
    public static final int gab__permission_list_item = 2131492988;
    public static final int gab__permission_not_granted_dlg_content = 2131492989;
    public static final int gab_action_spinner_dropdown_item = 2131492990;
    public static final int gab_action_spinner_item = 2131492991;
    public static final int gab_admob200x250_alert_dlg_frg = 2131492992;
    public static final int gab_app_log_content = 2131492993;
    public static final int gab_divider = 2131492994;
    public static final int gab_dont_ask_again_dlg_frg = 2131492995;
    public static final int gab_edit_text_dlg_frg = 2131492996;
    public static final int gab_full_width_ok_cancel_bar = 2131492997;
    public static final int gab_horz_progress_dlg = 2131492998;
    public static final int gab_ok_cancel_bar = 2131492999;
    public static final int gab_preference_dialog_edittext = 2131493000;
    public static final int gab_preference_widget_switch = 2131493001;
    public static final int gab_privacy_policy_agree_dlg_frg = 2131493002;
    public static final int gab_rate_us_panel = 2131493003;
    public static final int gab_select_dir_create_folder_dlg = 2131493004;
    public static final int gab_select_dir_wnd = 2131493005;
    public static final int gab_spin_progress_dlg = 2131493006;
    public static final int gab_toolbar = 2131493007;
    public static final int gab_toolbar_spinner = 2131493008;
    public static final int gab_toolbar_transparent = 2131493009;
    /**
     * The next group starts at 2131493038 and then rises by one per constant through 2131493065.
     */
    public static final int mtrl_alert_dialog = 2131493038;
    public static final int mtrl_alert_dialog_actions = 2131493039;
    public static final int mtrl_alert_dialog_title = 2131493040;
    public static final int mtrl_alert_select_dialog_item = 2131493041;
    public static final int mtrl_alert_select_dialog_multichoice = 2131493042;
    public static final int mtrl_alert_select_dialog_singlechoice = 2131493043;
    public static final int mtrl_calendar_day = 2131493044;
    public static final int mtrl_calendar_day_of_week = 2131493045;
    public static final int mtrl_calendar_days_of_week = 2131493046;
    public static final int mtrl_calendar_horizontal = 2131493047;
    public static final int mtrl_calendar_month = 2131493048;
    public static final int mtrl_calendar_month_labeled = 2131493049;
    public static final int mtrl_calendar_month_navigation = 2131493050;
    public static final int mtrl_calendar_months = 2131493051;
    public static final int mtrl_calendar_vertical = 2131493052;
    public static final int mtrl_calendar_year = 2131493053;
    public static final int mtrl_layout_snackbar = 2131493054;
    public static final int mtrl_layout_snackbar_include = 2131493055;
    public static final int mtrl_picker_actions = 2131493056;
    public static final int mtrl_picker_dialog = 2131493057;
    public static final int mtrl_picker_fullscreen = 2131493058;
    public static final int mtrl_picker_header_dialog = 2131493059;
    public static final int mtrl_picker_header_fullscreen = 2131493060;
    public static final int mtrl_picker_header_selection_text = 2131493061;
    public static final int mtrl_picker_header_title_text = 2131493062;
    public static final int mtrl_picker_header_toggle = 2131493063;
    public static final int mtrl_picker_text_input_date = 2131493064;
    public static final int mtrl_picker_text_input_date_range = 2131493065;
    /**
     * After 2131493065 the next value is 2131493067, with 2131493066 skipped.
     */
    public static final int notification_action = 2131493067;
    public static final int notification_action_tombstone = 2131493068;
    public static final int notification_template_custom_big = 2131493069;
    public static final int notification_template_icon_group = 2131493070;
    public static final int notification_template_part_chronometer = 2131493071;
    public static final int notification_template_part_time = 2131493072;
    public static final int select_dialog_item_material = 2131493101;
    public static final int select_dialog_multichoice_material = 2131493102;
    public static final int select_dialog_singlechoice_material = 2131493103;
    public static final int support_simple_spinner_dropdown_item = 2131493107;
    public static final int test_action_chip = 2131493110;
    public static final int test_design_checkbox = 2131493111;
    /**
     * 2131493112 is skipped, so this constant is 2131493113 rather than one more than
     * test_design_checkbox.
     */
    public static final int test_reflow_chipgroup = 2131493113;
    public static final int test_toolbar = 2131493114;
    public static final int test_toolbar_custom_background = 2131493115;
    public static final int test_toolbar_elevation = 2131493116;
    public static final int test_toolbar_surface = 2131493117;
    public static final int text_view_with_line_height_from_appearance = 2131493118;
    public static final int text_view_with_line_height_from_layout = 2131493119;
    public static final int text_view_with_line_height_from_style = 2131493120;
    public static final int text_view_with_theme_line_height = 2131493121;
    /**
     * This is the largest value in the class, 2131493122.
     */
    public static final int text_view_without_line_height = 2131493122;

    static {
        ad_native_banner = 2131492898;
        ad_native_banner_large = 2131492899;
        ad_native_pager = 2131492902;
        ad_native_pager_container = 2131492903;
        ad_native_pager_unified = 2131492904;
    }
}
