/*
 * Declares 215 public static final int constants, one per line, whose values are all distinct and
 * rise strictly in declaration order from 2131820544 to 2131821376, a span of 832. The constants
 * are grouped by name prefix. Within several groups the values are consecutive, while gaps
 * separate many of the groups. The class has no methods.
 */
package unnamed;

/**
 * Each field is a constant variable in the Java sense, so compilers copy its value into any class
 * that reads it. Changing a number here alone leaves already compiled users with the old value
 * until they are rebuilt. Because the values are distinct, any set of them can serve together as
 * switch case labels.
 */
public final class ResourceIds {
    /**
     * The 27 abc_ constants take the consecutive values 2131820544 through 2131820570; for example
     * abc_action_mode_done, the fourth, is 2131820544 + 3 = 2131820547.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label = 2131820552;
    public static final int abc_menu_ctrl_shortcut_label = 2131820553;
    public static final int abc_menu_delete_shortcut_label = 2131820554;
    public static final int abc_menu_enter_shortcut_label = 2131820555;
    public static final int abc_menu_function_shortcut_label = 2131820556;
    public static final int abc_menu_meta_shortcut_label = 2131820557;
    public static final int abc_menu_shift_shortcut_label = 2131820558;
    public static final int abc_menu_space_shortcut_label = 2131820559;
    public static final int abc_menu_sym_shortcut_label = 2131820560;
    public static final int abc_prepend_shortcut_label = 2131820561;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    /**
     * The app_ constants are not consecutive: after app_build_time at 2131820586 the next value is
     * 2131820594, and app_minor_version at 2131820596 skips 2131820595.
     */
    public static final int app_beta_version = 2131820584;
    public static final int app_build_date = 2131820585;
    public static final int app_build_time = 2131820586;
    public static final int app_major_version = 2131820594;
    public static final int app_minor_version = 2131820596;
    /**
     * app_name sits at 2131820603, seven above app_minor_version, and app_version_code then
     * follows at 2131820608.
     */
    public static final int app_name = 2131820603;
    public static final int app_version_code = 2131820608;
    public static final int app_version_name = 2131820609;
    /**
     * This constant continues directly from app_version_name, 2131820609 + 1 = 2131820610, so the
     * pair is adjacent even though the prefixes differ.
     */
    public static final int appbar_scrolling_view_behavior = 2131820610;
    /**
     * The 21 bab_ constants run without gaps from 2131820614 to 2131820634, since 2131820634 -
     * 2131820614 + 1 = 21; the run starts four above appbar_scrolling_view_behavior.
     */
    public static final int bab_app_permissions = 2131820614;
    public static final int bab_app_permissions_not_grant = 2131820615;
    public static final int bab_choose_file = 2131820616;
    public static final int bab_create_folder_error = 2131820617;
    public static final int bab_create_folder_error_already_exists = 2131820618;
    public static final int bab_create_folder_error_no_write_access = 2131820619;
    public static final int bab_create_folder_label = 2131820620;
    public static final int bab_create_folder_name = 2131820621;
    public static final int bab_dont_ask_again = 2131820622;
    public static final int bab_dont_back_key = 2131820623;
    public static final int bab_dont_show_again = 2131820624;
    public static final int bab_folder = 2131820625;
    public static final int bab_no_permissions_granted = 2131820626;
    public static final int bab_person_ads_no_msg = 2131820627;
    public static final int bab_person_ads_title = 2131820628;
    public static final int bab_person_ads_yes_msg = 2131820629;
    public static final int bab_rate_desc = 2131820630;
    public static final int bab_rate_no = 2131820631;
    public static final int bab_rate_title = 2131820632;
    public static final int bab_rate_yes = 2131820633;
    public static final int bab_select_folder = 2131820634;
    /**
     * The bl_ block is the largest run here: 83 constants on consecutive values from 2131820644 to
     * 2131820726, so the nth bl_ constant equals 2131820643 + n.
     */
    public static final int bl_about = 2131820644;
    public static final int bl_ad_native_ad = 2131820645;
    public static final int bl_ad_native_ad_short = 2131820646;
    public static final int bl_ad_native_sponsored = 2131820647;
    public static final int bl_addl_settings = 2131820648;
    public static final int bl_agree = 2131820649;
    public static final int bl_all = 2131820650;
    public static final int bl_allow = 2131820651;
    /**
     * The eight bl_app_category_ values, 2131820652 to 2131820659, are adjacent, so a range test
     * between the first and last matches exactly this subgroup as declared.
     */
    public static final int bl_app_category_audio = 2131820652;
    public static final int bl_app_category_game = 2131820653;
    public static final int bl_app_category_image = 2131820654;
    public static final int bl_app_category_maps = 2131820655;
    public static final int bl_app_category_news = 2131820656;
    public static final int bl_app_category_productivity = 2131820657;
    public static final int bl_app_category_social = 2131820658;
    public static final int bl_app_category_video = 2131820659;
    public static final int bl_app_update_desc = 2131820660;
    public static final int bl_app_update_downloaded = 2131820661;
    public static final int bl_app_update_title = 2131820662;
    public static final int bl_apply = 2131820663;
    public static final int bl_close = 2131820664;
    public static final int bl_color = 2131820665;
    public static final int bl_continue = 2131820666;
    public static final int bl_daily = 2131820667;
    public static final int bl_deny = 2131820668;
    public static final int bl_disagree = 2131820669;
    public static final int bl_during_period = 2131820670;
    public static final int bl_enable = 2131820671;
    public static final int bl_error = 2131820672;
    public static final int bl_func_guide = 2131820673;
    public static final int bl_help = 2131820674;
    public static final int bl_hide = 2131820675;
    public static final int bl_install = 2131820676;
    public static final int bl_loading = 2131820677;
    /**
     * The eight bl_menu_ constants occupy 2131820678 to 2131820685 in declaration order.
     */
    public static final int bl_menu_delete = 2131820678;
    public static final int bl_menu_email = 2131820679;
    public static final int bl_menu_open = 2131820680;
    public static final int bl_menu_privacy_policy = 2131820681;
    public static final int bl_menu_refresh = 2131820682;
    public static final int bl_menu_settings = 2131820683;
    public static final int bl_menu_share = 2131820684;
    public static final int bl_menu_sort = 2131820685;
    public static final int bl_miscellaneous = 2131820686;
    public static final int bl_more = 2131820687;
    public static final int bl_no = 2131820688;
    public static final int bl_no_app_found = 2131820689;
    public static final int bl_no_email_app = 2131820690;
    public static final int bl_no_sms_app = 2131820691;
    public static final int bl_no_usage_permission = 2131820692;
    public static final int bl_none = 2131820693;
    public static final int bl_notifications = 2131820694;
    public static final int bl_noty_nv_desc = 2131820695;
    public static final int bl_noty_nv_title = 2131820696;
    public static final int bl_open_link = 2131820697;
    public static final int bl_oss_desc = 2131820698;
    public static final int bl_oss_title = 2131820699;
    public static final int bl_others = 2131820700;
    /**
     * The nine bl_pref_ constants hold 2131820701 through 2131820709 without gaps.
     */
    public static final int bl_pref_app_log_desc = 2131820701;
    public static final int bl_pref_app_log_title = 2131820702;
    public static final int bl_pref_more_apps_title = 2131820703;
    public static final int bl_pref_no_app_log = 2131820704;
    public static final int bl_pref_sel_language_default = 2131820705;
    public static final int bl_pref_sel_language_title = 2131820706;
    public static final int bl_pref_share_app_title = 2131820707;
    public static final int bl_pref_sticky_noty_desc = 2131820708;
    public static final int bl_pref_sticky_noty_title = 2131820709;
    public static final int bl_privacy_policy_agree1 = 2131820710;
    public static final int bl_privacy_policy_agree2 = 2131820711;
    public static final int bl_recommend_you = 2131820712;
    public static final int bl_restart = 2131820713;
    public static final int bl_running_services = 2131820714;
    public static final int bl_scv_side_menu_desc = 2131820715;
    public static final int bl_scv_side_menu_title = 2131820716;
    public static final int bl_show = 2131820717;
    public static final int bl_system_default = 2131820718;
    public static final int bl_theme = 2131820719;
    public static final int bl_translate = 2131820720;
    public static final int bl_unknown = 2131820721;
    public static final int bl_unkown_error_happens = 2131820722;
    public static final int bl_wait = 2131820723;
    public static final int bl_waiting = 2131820724;
    public static final int bl_welcome_use_app = 2131820725;
    public static final int bl_yes = 2131820726;
    /**
     * bl_yes at 2131820726 closes the bl_ run, and this constant follows at 2131820727 with no
     * gap.
     */
    public static final int bottom_sheet_behavior = 2131820727;
    /**
     * The three character_counter_ constants are consecutive, 2131820739 to 2131820741, after
     * skipping the 11 values 2131820728 to 2131820738.
     */
    public static final int character_counter_content_description = 2131820739;
    public static final int character_counter_overflowed_content_description = 2131820740;
    public static final int character_counter_pattern = 2131820741;
    /**
     * chip_text and clear_text_end_icon_content_description each stand alone, at 2131820747 and
     * 2131820753, six apart.
     */
    public static final int chip_text = 2131820747;
    public static final int clear_text_end_icon_content_description = 2131820753;
    /**
     * The 15 common_google_play_services_ constants, then common_open_on_phone, the two
     * common_signin_ constants and copy_toast_msg form one unbroken run of 19 values, 2131820758
     * to 2131820776.
     */
    public static final int common_google_play_services_enable_button = 2131820758;
    public static final int common_google_play_services_enable_text = 2131820759;
    public static final int common_google_play_services_enable_title = 2131820760;
    public static final int common_google_play_services_install_button = 2131820761;
    public static final int common_google_play_services_install_text = 2131820762;
    public static final int common_google_play_services_install_title = 2131820763;
    public static final int common_google_play_services_notification_channel_name = 2131820764;
    public static final int common_google_play_services_notification_ticker = 2131820765;
    public static final int common_google_play_services_unknown_issue = 2131820766;
    public static final int common_google_play_services_unsupported_text = 2131820767;
    public static final int common_google_play_services_update_button = 2131820768;
    public static final int common_google_play_services_update_text = 2131820769;
    public static final int common_google_play_services_update_title = 2131820770;
    public static final int common_google_play_services_updating_text = 2131820771;
    public static final int common_google_play_services_wear_update_text = 2131820772;
    public static final int common_open_on_phone = 2131820773;
    public static final int common_signin_button_text = 2131820774;
    public static final int common_signin_button_text_long = 2131820775;
    public static final int copy_toast_msg = 2131820776;
    /**
     * After copy_toast_msg the values jump by 38 to 2131820814; error_icon_content_description and
     * exposed_dropdown_menu_content_description are adjacent.
     */
    public static final int error_icon_content_description = 2131820814;
    public static final int exposed_dropdown_menu_content_description = 2131820815;
    /**
     * 2131820816 is skipped: the two fab_ constants take 2131820817 and 2131820818, and the three
     * fallback_menu_item_ constants continue at 2131820819 to 2131820821.
     */
    public static final int fab_transformation_scrim_behavior = 2131820817;
    public static final int fab_transformation_sheet_behavior = 2131820818;
    public static final int fallback_menu_item_copy_link = 2131820819;
    public static final int fallback_menu_item_open_in_browser = 2131820820;
    public static final int fallback_menu_item_share_link = 2131820821;
    /**
     * hide_bottom_view_on_scroll_behavior and icon_content_description are isolated values,
     * 2131820847 and 2131820869, 22 apart.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 2131820847;
    public static final int icon_content_description = 2131820869;
    /**
     * The 34 mtrl_ constants are consecutive from 2131821004 to 2131821037; mtrl_picker_cancel,
     * the seventh, is 2131821004 + 6 = 2131821010.
     */
    public static final int mtrl_badge_numberless_content_description = 2131821004;
    public static final int mtrl_chip_close_icon_content_description = 2131821005;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131821006;
    /**
     * The 31 mtrl_picker_ constants alone span 2131821007 to 2131821037.
     */
    public static final int mtrl_picker_a11y_next_month = 2131821007;
    public static final int mtrl_picker_a11y_prev_month = 2131821008;
    public static final int mtrl_picker_announce_current_selection = 2131821009;
    public static final int mtrl_picker_cancel = 2131821010;
    public static final int mtrl_picker_confirm = 2131821011;
    public static final int mtrl_picker_date_header_selected = 2131821012;
    public static final int mtrl_picker_date_header_title = 2131821013;
    public static final int mtrl_picker_date_header_unselected = 2131821014;
    public static final int mtrl_picker_day_of_week_column_header = 2131821015;
    public static final int mtrl_picker_invalid_format = 2131821016;
    public static final int mtrl_picker_invalid_format_example = 2131821017;
    public static final int mtrl_picker_invalid_format_use = 2131821018;
    public static final int mtrl_picker_invalid_range = 2131821019;
    public static final int mtrl_picker_navigate_to_year_description = 2131821020;
    public static final int mtrl_picker_out_of_range = 2131821021;
    public static final int mtrl_picker_range_header_only_end_selected = 2131821022;
    public static final int mtrl_picker_range_header_only_start_selected = 2131821023;
    public static final int mtrl_picker_range_header_selected = 2131821024;
    public static final int mtrl_picker_range_header_title = 2131821025;
    public static final int mtrl_picker_range_header_unselected = 2131821026;
    public static final int mtrl_picker_save = 2131821027;
    public static final int mtrl_picker_text_input_date_hint = 2131821028;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131821029;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131821030;
    public static final int mtrl_picker_text_input_day_abbr = 2131821031;
    public static final int mtrl_picker_text_input_month_abbr = 2131821032;
    public static final int mtrl_picker_text_input_year_abbr = 2131821033;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821034;
    public static final int mtrl_picker_toggle_to_day_selection = 2131821035;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131821036;
    public static final int mtrl_picker_toggle_to_year_selection = 2131821037;
    /**
     * password_toggle_content_description and the four path_ constants form a run of five,
     * 2131821101 to 2131821105.
     */
    public static final int password_toggle_content_description = 2131821101;
    public static final int path_password_eye = 2131821102;
    public static final int path_password_eye_mask_strike_through = 2131821103;
    public static final int path_password_eye_mask_visible = 2131821104;
    public static final int path_password_strike_through = 2131821105;
    /**
     * The last two values lie far from the rest: search_menu_title is 246 above the previous
     * constant, and status_bar_notification_info_overflow adds another 25, ending the range at
     * 2131821376.
     */
    public static final int search_menu_title = 2131821351;
    public static final int status_bar_notification_info_overflow = 2131821376;
}
