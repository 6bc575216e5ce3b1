/*
 * Holds string resource IDs as compile-time int constants, each marked @StringRes so that Android
 * lint flags passing one where another kind of resource or a plain int is expected. Because they
 * are static final with constant initializers, javac copies the values into every class that reads
 * them. A changed value here therefore takes effect only in callers that are recompiled. No two
 * constants share a value, so each name maps to exactly one distinct ID.
 */
package unnamed;

import androidx.annotation.StringRes;

public final class StringRes3 {

    /**
     * The abc_ values run from 0x7f120000 through 0x7f12001a with no gaps, one per constant in
     * listed order.
     */
    @StringRes
    public static final int abc_action_bar_home_description = 0x7f120000;

    @StringRes
    public static final int abc_action_bar_up_description = 0x7f120001;

    @StringRes
    public static final int abc_action_menu_overflow_description = 0x7f120002;

    @StringRes
    public static final int abc_action_mode_done = 0x7f120003;

    @StringRes
    public static final int abc_activity_chooser_view_see_all = 0x7f120004;

    @StringRes
    public static final int abc_activitychooserview_choose_application = 0x7f120005;

    @StringRes
    public static final int abc_capital_off = 0x7f120006;

    @StringRes
    public static final int abc_capital_on = 0x7f120007;

    @StringRes
    public static final int abc_menu_alt_shortcut_label = 0x7f120008;

    @StringRes
    public static final int abc_menu_ctrl_shortcut_label = 0x7f120009;

    @StringRes
    public static final int abc_menu_delete_shortcut_label = 0x7f12000a;

    @StringRes
    public static final int abc_menu_enter_shortcut_label = 0x7f12000b;

    @StringRes
    public static final int abc_menu_function_shortcut_label = 0x7f12000c;

    @StringRes
    public static final int abc_menu_meta_shortcut_label = 0x7f12000d;

    @StringRes
    public static final int abc_menu_shift_shortcut_label = 0x7f12000e;

    @StringRes
    public static final int abc_menu_space_shortcut_label = 0x7f12000f;

    @StringRes
    public static final int abc_menu_sym_shortcut_label = 0x7f120010;

    @StringRes
    public static final int abc_prepend_shortcut_label = 0x7f120011;

    @StringRes
    public static final int abc_search_hint = 0x7f120012;

    @StringRes
    public static final int abc_searchview_description_clear = 0x7f120013;

    @StringRes
    public static final int abc_searchview_description_query = 0x7f120014;

    @StringRes
    public static final int abc_searchview_description_search = 0x7f120015;

    @StringRes
    public static final int abc_searchview_description_submit = 0x7f120016;

    @StringRes
    public static final int abc_searchview_description_voice = 0x7f120017;

    @StringRes
    public static final int abc_shareactionprovider_share_with = 0x7f120018;

    @StringRes
    public static final int abc_shareactionprovider_share_with_application = 0x7f120019;

    @StringRes
    public static final int abc_toolbar_collapse_description = 0x7f12001a;

    /**
     * The app_ values skip numbers, for example from 0x7f12002a to 0x7f120032, so the constants do
     * not form one contiguous range and no ID can be worked out from a neighbour's.
     */
    @StringRes
    public static final int app_beta_version = 0x7f120028;

    @StringRes
    public static final int app_build_date = 0x7f120029;

    @StringRes
    public static final int app_build_time = 0x7f12002a;

    @StringRes
    public static final int app_major_version = 0x7f120032;

    @StringRes
    public static final int app_minor_version = 0x7f120034;

    @StringRes
    public static final int app_name = 0x7f12003b;

    @StringRes
    public static final int app_version_code = 0x7f120040;

    @StringRes
    public static final int app_version_name = 0x7f120041;

    @StringRes
    public static final int appbar_scrolling_view_behavior = 0x7f120042;

    @StringRes
    public static final int bab_app_permissions = 0x7f120046;

    @StringRes
    public static final int bab_choose_file = 0x7f120048;

    @StringRes
    public static final int bab_create_folder_label = 0x7f12004c;

    @StringRes
    public static final int bab_dont_ask_again = 0x7f12004e;

    @StringRes
    public static final int bab_dont_back_key = 0x7f12004f;

    @StringRes
    public static final int bab_folder = 0x7f120051;

    @StringRes
    public static final int bab_no_permissions_granted = 0x7f120052;

    @StringRes
    public static final int bab_person_ads_title = 0x7f120054;

    @StringRes
    public static final int bab_rate_desc = 0x7f120056;

    @StringRes
    public static final int bab_rate_no = 0x7f120057;

    @StringRes
    public static final int bab_rate_yes = 0x7f120059;

    @StringRes
    public static final int bab_select_folder = 0x7f12005a;

    /**
     * Listing order differs from value order from here on: bab_app_permissions_not_grant is
     * 0x7f120047, which falls between bab_app_permissions at 0x7f120046 and bab_choose_file at
     * 0x7f120048 above. The file therefore cannot be treated as sorted.
     */
    @StringRes
    public static final int bab_app_permissions_not_grant = 0x7f120047;

    @StringRes
    public static final int bab_create_folder_error = 0x7f120049;

    @StringRes
    public static final int bab_create_folder_error_already_exists = 0x7f12004a;

    @StringRes
    public static final int bab_create_folder_error_no_write_access = 0x7f12004b;

    @StringRes
    public static final int bab_create_folder_name = 0x7f12004d;

    @StringRes
    public static final int bab_dont_show_again = 0x7f120050;

    @StringRes
    public static final int bab_person_ads_no_msg = 0x7f120053;

    @StringRes
    public static final int bab_person_ads_yes_msg = 0x7f120055;

    @StringRes
    public static final int bab_rate_title = 0x7f120058;

    /**
     * The bl_ values are consecutive from 0x7f120064 to 0x7f1200b6, and bottom_sheet_behavior
     * continues the run at 0x7f1200b7.
     */
    @StringRes
    public static final int bl_about = 0x7f120064;

    @StringRes
    public static final int bl_ad_native_ad = 0x7f120065;

    @StringRes
    public static final int bl_ad_native_ad_short = 0x7f120066;

    @StringRes
    public static final int bl_ad_native_sponsored = 0x7f120067;

    @StringRes
    public static final int bl_addl_settings = 0x7f120068;

    @StringRes
    public static final int bl_agree = 0x7f120069;

    @StringRes
    public static final int bl_all = 0x7f12006a;

    @StringRes
    public static final int bl_allow = 0x7f12006b;

    @StringRes
    public static final int bl_app_category_audio = 0x7f12006c;

    @StringRes
    public static final int bl_app_category_game = 0x7f12006d;

    @StringRes
    public static final int bl_app_category_image = 0x7f12006e;

    @StringRes
    public static final int bl_app_category_maps = 0x7f12006f;

    @StringRes
    public static final int bl_app_category_news = 0x7f120070;

    @StringRes
    public static final int bl_app_category_productivity = 0x7f120071;

    @StringRes
    public static final int bl_app_category_social = 0x7f120072;

    @StringRes
    public static final int bl_app_category_video = 0x7f120073;

    @StringRes
    public static final int bl_app_update_desc = 0x7f120074;

    @StringRes
    public static final int bl_app_update_downloaded = 0x7f120075;

    @StringRes
    public static final int bl_app_update_title = 0x7f120076;

    @StringRes
    public static final int bl_apply = 0x7f120077;

    @StringRes
    public static final int bl_close = 0x7f120078;

    @StringRes
    public static final int bl_color = 0x7f120079;

    @StringRes
    public static final int bl_continue = 0x7f12007a;

    @StringRes
    public static final int bl_daily = 0x7f12007b;

    @StringRes
    public static final int bl_deny = 0x7f12007c;

    @StringRes
    public static final int bl_disagree = 0x7f12007d;

    @StringRes
    public static final int bl_during_period = 0x7f12007e;

    @StringRes
    public static final int bl_enable = 0x7f12007f;

    @StringRes
    public static final int bl_error = 0x7f120080;

    @StringRes
    public static final int bl_func_guide = 0x7f120081;

    @StringRes
    public static final int bl_help = 0x7f120082;

    @StringRes
    public static final int bl_hide = 0x7f120083;

    @StringRes
    public static final int bl_install = 0x7f120084;

    @StringRes
    public static final int bl_loading = 0x7f120085;

    @StringRes
    public static final int bl_menu_delete = 0x7f120086;

    @StringRes
    public static final int bl_menu_email = 0x7f120087;

    @StringRes
    public static final int bl_menu_open = 0x7f120088;

    @StringRes
    public static final int bl_menu_privacy_policy = 0x7f120089;

    @StringRes
    public static final int bl_menu_refresh = 0x7f12008a;

    @StringRes
    public static final int bl_menu_settings = 0x7f12008b;

    @StringRes
    public static final int bl_menu_share = 0x7f12008c;

    @StringRes
    public static final int bl_menu_sort = 0x7f12008d;

    @StringRes
    public static final int bl_miscellaneous = 0x7f12008e;

    @StringRes
    public static final int bl_more = 0x7f12008f;

    @StringRes
    public static final int bl_no = 0x7f120090;

    @StringRes
    public static final int bl_no_app_found = 0x7f120091;

    @StringRes
    public static final int bl_no_email_app = 0x7f120092;

    @StringRes
    public static final int bl_no_sms_app = 0x7f120093;

    @StringRes
    public static final int bl_no_usage_permission = 0x7f120094;

    @StringRes
    public static final int bl_none = 0x7f120095;

    @StringRes
    public static final int bl_notifications = 0x7f120096;

    @StringRes
    public static final int bl_noty_nv_desc = 0x7f120097;

    @StringRes
    public static final int bl_noty_nv_title = 0x7f120098;

    @StringRes
    public static final int bl_open_link = 0x7f120099;

    @StringRes
    public static final int bl_oss_desc = 0x7f12009a;

    @StringRes
    public static final int bl_oss_title = 0x7f12009b;

    @StringRes
    public static final int bl_others = 0x7f12009c;

    @StringRes
    public static final int bl_pref_app_log_desc = 0x7f12009d;

    @StringRes
    public static final int bl_pref_app_log_title = 0x7f12009e;

    @StringRes
    public static final int bl_pref_more_apps_title = 0x7f12009f;

    @StringRes
    public static final int bl_pref_no_app_log = 0x7f1200a0;

    @StringRes
    public static final int bl_pref_sel_language_default = 0x7f1200a1;

    @StringRes
    public static final int bl_pref_sel_language_title = 0x7f1200a2;

    @StringRes
    public static final int bl_pref_share_app_title = 0x7f1200a3;

    @StringRes
    public static final int bl_pref_sticky_noty_desc = 0x7f1200a4;

    @StringRes
    public static final int bl_pref_sticky_noty_title = 0x7f1200a5;

    @StringRes
    public static final int bl_privacy_policy_agree1 = 0x7f1200a6;

    @StringRes
    public static final int bl_privacy_policy_agree2 = 0x7f1200a7;

    @StringRes
    public static final int bl_recommend_you = 0x7f1200a8;

    @StringRes
    public static final int bl_restart = 0x7f1200a9;

    @StringRes
    public static final int bl_running_services = 0x7f1200aa;

    @StringRes
    public static final int bl_scv_side_menu_desc = 0x7f1200ab;

    @StringRes
    public static final int bl_scv_side_menu_title = 0x7f1200ac;

    @StringRes
    public static final int bl_show = 0x7f1200ad;

    @StringRes
    public static final int bl_system_default = 0x7f1200ae;

    @StringRes
    public static final int bl_theme = 0x7f1200af;

    @StringRes
    public static final int bl_translate = 0x7f1200b0;

    @StringRes
    public static final int bl_unknown = 0x7f1200b1;

    @StringRes
    public static final int bl_unkown_error_happens = 0x7f1200b2;

    @StringRes
    public static final int bl_wait = 0x7f1200b3;

    @StringRes
    public static final int bl_waiting = 0x7f1200b4;

    @StringRes
    public static final int bl_welcome_use_app = 0x7f1200b5;

    @StringRes
    public static final int bl_yes = 0x7f1200b6;

    @StringRes
    public static final int bottom_sheet_behavior = 0x7f1200b7;

    @StringRes
    public static final int character_counter_content_description = 0x7f1200c3;

    @StringRes
    public static final int character_counter_overflowed_content_description = 0x7f1200c4;

    @StringRes
    public static final int character_counter_pattern = 0x7f1200c5;

    @StringRes
    public static final int chip_text = 0x7f1200cb;

    @StringRes
    public static final int clear_text_end_icon_content_description = 0x7f1200d1;

    @StringRes
    public static final int common_google_play_services_enable_button = 0x7f1200d6;

    @StringRes
    public static final int common_google_play_services_enable_text = 0x7f1200d7;

    @StringRes
    public static final int common_google_play_services_enable_title = 0x7f1200d8;

    @StringRes
    public static final int common_google_play_services_install_button = 0x7f1200d9;

    @StringRes
    public static final int common_google_play_services_install_text = 0x7f1200da;

    @StringRes
    public static final int common_google_play_services_install_title = 0x7f1200db;

    @StringRes
    public static final int common_google_play_services_notification_channel_name = 0x7f1200dc;

    @StringRes
    public static final int common_google_play_services_notification_ticker = 0x7f1200dd;

    @StringRes
    public static final int common_google_play_services_unknown_issue = 0x7f1200de;

    @StringRes
    public static final int common_google_play_services_unsupported_text = 0x7f1200df;

    @StringRes
    public static final int common_google_play_services_update_button = 0x7f1200e0;

    @StringRes
    public static final int common_google_play_services_update_text = 0x7f1200e1;

    @StringRes
    public static final int common_google_play_services_update_title = 0x7f1200e2;

    @StringRes
    public static final int common_google_play_services_updating_text = 0x7f1200e3;

    @StringRes
    public static final int common_google_play_services_wear_update_text = 0x7f1200e4;

    @StringRes
    public static final int common_open_on_phone = 0x7f1200e5;

    @StringRes
    public static final int common_signin_button_text = 0x7f1200e6;

    @StringRes
    public static final int common_signin_button_text_long = 0x7f1200e7;

    @StringRes
    public static final int copy_toast_msg = 0x7f1200e8;

    /**
     * The values jump from 0x7f1200e8 to 0x7f12010e here, another gap in the range.
     */
    @StringRes
    public static final int error_icon_content_description = 0x7f12010e;

    @StringRes
    public static final int exposed_dropdown_menu_content_description = 0x7f12010f;

    @StringRes
    public static final int fab_transformation_scrim_behavior = 0x7f120111;

    @StringRes
    public static final int fab_transformation_sheet_behavior = 0x7f120112;

    @StringRes
    public static final int fallback_menu_item_copy_link = 0x7f120113;

    @StringRes
    public static final int fallback_menu_item_open_in_browser = 0x7f120114;

    @StringRes
    public static final int fallback_menu_item_share_link = 0x7f120115;

    @StringRes
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f12012f;

    @StringRes
    public static final int icon_content_description = 0x7f120145;

    /**
     * The mtrl_ values run consecutively from 0x7f1201cc to 0x7f1201ed.
     */
    @StringRes
    public static final int mtrl_badge_numberless_content_description = 0x7f1201cc;

    @StringRes
    public static final int mtrl_chip_close_icon_content_description = 0x7f1201cd;

    @StringRes
    public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1201ce;

    @StringRes
    public static final int mtrl_picker_a11y_next_month = 0x7f1201cf;

    @StringRes
    public static final int mtrl_picker_a11y_prev_month = 0x7f1201d0;

    @StringRes
    public static final int mtrl_picker_announce_current_selection = 0x7f1201d1;

    @StringRes
    public static final int mtrl_picker_cancel = 0x7f1201d2;

    @StringRes
    public static final int mtrl_picker_confirm = 0x7f1201d3;

    @StringRes
    public static final int mtrl_picker_date_header_selected = 0x7f1201d4;

    @StringRes
    public static final int mtrl_picker_date_header_title = 0x7f1201d5;

    @StringRes
    public static final int mtrl_picker_date_header_unselected = 0x7f1201d6;

    @StringRes
    public static final int mtrl_picker_day_of_week_column_header = 0x7f1201d7;

    @StringRes
    public static final int mtrl_picker_invalid_format = 0x7f1201d8;

    @StringRes
    public static final int mtrl_picker_invalid_format_example = 0x7f1201d9;

    @StringRes
    public static final int mtrl_picker_invalid_format_use = 0x7f1201da;

    @StringRes
    public static final int mtrl_picker_invalid_range = 0x7f1201db;

    @StringRes
    public static final int mtrl_picker_navigate_to_year_description = 0x7f1201dc;

    @StringRes
    public static final int mtrl_picker_out_of_range = 0x7f1201dd;

    @StringRes
    public static final int mtrl_picker_range_header_only_end_selected = 0x7f1201de;

    @StringRes
    public static final int mtrl_picker_range_header_only_start_selected = 0x7f1201df;

    @StringRes
    public static final int mtrl_picker_range_header_selected = 0x7f1201e0;

    @StringRes
    public static final int mtrl_picker_range_header_title = 0x7f1201e1;

    @StringRes
    public static final int mtrl_picker_range_header_unselected = 0x7f1201e2;

    @StringRes
    public static final int mtrl_picker_save = 0x7f1201e3;

    @StringRes
    public static final int mtrl_picker_text_input_date_hint = 0x7f1201e4;

    @StringRes
    public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1201e5;

    @StringRes
    public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1201e6;

    @StringRes
    public static final int mtrl_picker_text_input_day_abbr = 0x7f1201e7;

    @StringRes
    public static final int mtrl_picker_text_input_month_abbr = 0x7f1201e8;

    @StringRes
    public static final int mtrl_picker_text_input_year_abbr = 0x7f1201e9;

    @StringRes
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1201ea;

    @StringRes
    public static final int mtrl_picker_toggle_to_day_selection = 0x7f1201eb;

    @StringRes
    public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1201ec;

    @StringRes
    public static final int mtrl_picker_toggle_to_year_selection = 0x7f1201ed;

    @StringRes
    public static final int password_toggle_content_description = 0x7f12022d;

    @StringRes
    public static final int path_password_eye = 0x7f12022e;

    @StringRes
    public static final int path_password_eye_mask_strike_through = 0x7f12022f;

    @StringRes
    public static final int path_password_eye_mask_visible = 0x7f120230;

    @StringRes
    public static final int path_password_strike_through = 0x7f120231;

    @StringRes
    public static final int search_menu_title = 0x7f120327;

    /**
     * This is the largest value in the class.
     */
    @StringRes
    public static final int status_bar_notification_info_overflow = 0x7f120340;
}
