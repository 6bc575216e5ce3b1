/*
 * Holds named int constants and nothing else, listed in ascending order of value. All but one are
 * compile-time constants that compilers may copy into calling classes. The exception,
 * bl_ic_action_app_update, gets its value in the static block at the end when the class is
 * initialized. Values run mostly in steps of one, with gaps between some runs, so code that walks
 * from one id to the next by adding one would land on values that no field here holds.
 */
package unnamed;

public final class DrawableIds2 {

    /**
     * From this value, 2131230733, each line adds exactly one up to abc_vector_test at 2131230818,
     * a run of 86 consecutive values.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230733;
    public static final int abc_action_bar_item_background_material = 2131230734;
    public static final int abc_btn_borderless_material = 2131230735;
    public static final int abc_btn_check_material = 2131230736;
    public static final int abc_btn_check_material_anim = 2131230737;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230738;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230739;
    public static final int abc_btn_colored_material = 2131230740;
    public static final int abc_btn_default_mtrl_shape = 2131230741;
    public static final int abc_btn_radio_material = 2131230742;
    public static final int abc_btn_radio_material_anim = 2131230743;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230744;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230745;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230746;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230747;
    public static final int abc_cab_background_internal_bg = 2131230748;
    public static final int abc_cab_background_top_material = 2131230749;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230750;
    public static final int abc_control_background_material = 2131230751;
    public static final int abc_dialog_material_background = 2131230752;
    public static final int abc_edit_text_material = 2131230753;
    public static final int abc_ic_ab_back_material = 2131230754;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230755;
    public static final int abc_ic_clear_material = 2131230756;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230757;
    public static final int abc_ic_go_search_api_material = 2131230758;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230759;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230760;
    public static final int abc_ic_menu_overflow_material = 2131230761;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230762;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230763;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230764;
    public static final int abc_ic_search_api_material = 2131230765;
    public static final int abc_ic_star_black_16dp = 2131230766;
    public static final int abc_ic_star_black_36dp = 2131230767;
    public static final int abc_ic_star_black_48dp = 2131230768;
    public static final int abc_ic_star_half_black_16dp = 2131230769;
    public static final int abc_ic_star_half_black_36dp = 2131230770;
    public static final int abc_ic_star_half_black_48dp = 2131230771;
    public static final int abc_ic_voice_search_api_material = 2131230772;
    public static final int abc_item_background_holo_dark = 2131230773;
    public static final int abc_item_background_holo_light = 2131230774;
    public static final int abc_list_divider_material = 2131230775;
    public static final int abc_list_divider_mtrl_alpha = 2131230776;
    public static final int abc_list_focused_holo = 2131230777;
    public static final int abc_list_longpressed_holo = 2131230778;
    public static final int abc_list_pressed_holo_dark = 2131230779;
    public static final int abc_list_pressed_holo_light = 2131230780;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230781;
    public static final int abc_list_selector_background_transition_holo_light = 2131230782;
    public static final int abc_list_selector_disabled_holo_dark = 2131230783;
    public static final int abc_list_selector_disabled_holo_light = 2131230784;
    public static final int abc_list_selector_holo_dark = 2131230785;
    public static final int abc_list_selector_holo_light = 2131230786;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230787;
    public static final int abc_popup_background_mtrl_mult = 2131230788;
    public static final int abc_ratingbar_indicator_material = 2131230789;
    public static final int abc_ratingbar_material = 2131230790;
    public static final int abc_ratingbar_small_material = 2131230791;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230792;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230793;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230794;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230795;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230796;
    public static final int abc_seekbar_thumb_material = 2131230797;
    public static final int abc_seekbar_tick_mark_material = 2131230798;
    public static final int abc_seekbar_track_material = 2131230799;
    public static final int abc_spinner_mtrl_am_alpha = 2131230800;
    public static final int abc_spinner_textfield_background_material = 2131230801;
    public static final int abc_switch_thumb_material = 2131230802;
    public static final int abc_switch_track_mtrl_alpha = 2131230803;
    public static final int abc_tab_indicator_material = 2131230804;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230805;
    public static final int abc_text_cursor_material = 2131230806;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230807;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230808;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230809;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230810;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230811;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230812;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230813;
    public static final int abc_textfield_default_mtrl_alpha = 2131230814;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230815;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230816;
    public static final int abc_textfield_search_material = 2131230817;
    public static final int abc_vector_test = 2131230818;
    /**
     * The sequence jumps here from 2131230818 to 2131230826, so the seven values 2131230819 to
     * 2131230825 belong to no field in this class.
     */
    public static final int avd_hide_password = 2131230826;
    public static final int avd_show_password = 2131230827;
    /**
     * This field is final but has no initializer, so it is not a compile-time constant. Its value
     * 2131230832 is read from this class at run time rather than copied into callers, and it
     * cannot be used as a switch case label.
     */
    public static final int bl_ic_action_app_update;
    public static final int bl_ic_action_translate = 2131230833;
    public static final int btn_checkbox_checked_mtrl = 2131230834;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230835;
    public static final int btn_checkbox_unchecked_mtrl = 2131230836;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230837;
    /**
     * The value 2131230838, between btn_checkbox_unchecked_to_checked_mtrl_animation and this
     * field, is skipped.
     */
    public static final int btn_radio_off_mtrl = 2131230839;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230840;
    public static final int btn_radio_on_mtrl = 2131230841;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230842;
    /**
     * Four values, 2131230843 to 2131230846, are skipped before this one.
     */
    public static final int common_full_open_on_phone = 2131230847;
    public static final int common_google_signin_btn_icon_dark = 2131230848;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230849;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230850;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230851;
    public static final int common_google_signin_btn_icon_disabled = 2131230852;
    public static final int common_google_signin_btn_icon_light = 2131230853;
    public static final int common_google_signin_btn_icon_light_focused = 2131230854;
    public static final int common_google_signin_btn_icon_light_normal = 2131230855;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230856;
    public static final int common_google_signin_btn_text_dark = 2131230857;
    public static final int common_google_signin_btn_text_dark_focused = 2131230858;
    public static final int common_google_signin_btn_text_dark_normal = 2131230859;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230860;
    public static final int common_google_signin_btn_text_disabled = 2131230861;
    public static final int common_google_signin_btn_text_light = 2131230862;
    public static final int common_google_signin_btn_text_light_focused = 2131230863;
    public static final int common_google_signin_btn_text_light_normal = 2131230864;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230865;
    public static final int design_bottom_navigation_item_background = 2131230866;
    public static final int design_fab_background = 2131230867;
    public static final int design_ic_visibility = 2131230868;
    public static final int design_ic_visibility_off = 2131230869;
    public static final int design_password_eye = 2131230870;
    public static final int design_snackbar_background = 2131230871;
    /**
     * The run jumps from 2131230871 to 2131230884 here.
     */
    public static final int googleg_disabled_color_18 = 2131230884;
    public static final int googleg_standard_color_18 = 2131230885;
    /**
     * From here on the values are sparse, with single and multi-value gaps such as 2131230946 and
     * 2131230949 to 2131230951.
     */
    public static final int ic_calendar_black_24dp = 2131230945;
    public static final int ic_clear_black_24dp = 2131230947;
    public static final int ic_edit_black_24dp = 2131230948;
    public static final int ic_keyboard_arrow_left_black_24dp = 2131230952;
    public static final int ic_keyboard_arrow_right_black_24dp = 2131230953;
    public static final int ic_menu_arrow_down_black_24dp = 2131230955;
    public static final int ic_menu_arrow_up_black_24dp = 2131230956;
    public static final int ic_mtrl_checked_circle = 2131230959;
    public static final int ic_mtrl_chip_checked_black = 2131230960;
    public static final int ic_mtrl_chip_checked_circle = 2131230961;
    public static final int ic_mtrl_chip_close_circle = 2131230962;
    /**
     * A new consecutive run starts at 2131230975 and lasts until navigation_empty_icon at
     * 2131230984.
     */
    public static final int mtrl_dialog_background = 2131230975;
    public static final int mtrl_dropdown_arrow = 2131230976;
    public static final int mtrl_ic_arrow_drop_down = 2131230977;
    public static final int mtrl_ic_arrow_drop_up = 2131230978;
    public static final int mtrl_ic_cancel = 2131230979;
    public static final int mtrl_ic_error = 2131230980;
    public static final int mtrl_popupmenu_background = 2131230981;
    public static final int mtrl_popupmenu_background_dark = 2131230982;
    public static final int mtrl_tabs_default_indicator = 2131230983;
    public static final int navigation_empty_icon = 2131230984;
    /**
     * The value 2131230985 is skipped; notification and panel entries then run consecutively up to
     * 2131230997.
     */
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
     * The last three values jump to 2131231028 and then go up by one.
     */
    public static final int test_custom_background = 2131231028;
    public static final int tooltip_frame_dark = 2131231029;
    public static final int tooltip_frame_light = 2131231030;

    static {
        // Runs once during class initialization. The value 2131230832 places this field between
        // avd_show_password at 2131230827 and bl_ic_action_translate at 2131230833, keeping the
        // ascending order of the listing.
        bl_ic_action_app_update = 2131230832;
    }
}
