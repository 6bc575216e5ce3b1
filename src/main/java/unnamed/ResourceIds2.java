package unnamed;

/**
 * Holds int identifiers as public static final fields, declared in alphabetical order of name with
 * values rising strictly along that order, all between 0x7f08000d and 0x7f080136. Most fields have
 * literal initializers and are constant variables, so Java inlines their values into classes that
 * read them and they may serve as switch labels. Seven fields of the had_ group are blank finals
 * set in the static block instead; they are read at run time after this class initializes and
 * cannot be used where a constant expression is required.
 */
public final class ResourceIds2 {
  /**
   * Lowest value in the class; each following field up to abc_vector_test adds exactly one.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08000d;
  
  public static final int abc_action_bar_item_background_material = 0x7f08000e;
  
  public static final int abc_btn_borderless_material = 0x7f08000f;
  
  public static final int abc_btn_check_material = 0x7f080010;
  
  public static final int abc_btn_check_material_anim = 0x7f080011;
  
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080012;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080013;
  
  public static final int abc_btn_colored_material = 0x7f080014;
  
  public static final int abc_btn_default_mtrl_shape = 0x7f080015;
  
  public static final int abc_btn_radio_material = 0x7f080016;
  
  public static final int abc_btn_radio_material_anim = 0x7f080017;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080018;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080019;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08001a;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08001b;
  
  public static final int abc_cab_background_internal_bg = 0x7f08001c;
  
  public static final int abc_cab_background_top_material = 0x7f08001d;
  
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f08001e;
  
  public static final int abc_control_background_material = 0x7f08001f;
  
  /**
   * As a constant variable this value is inlined where it is used, so changing it here without
   * recompiling the classes that read it leaves them holding the old number.
   */
  public static final int abc_dialog_material_background = 0x7f080020;
  
  public static final int abc_edit_text_material = 0x7f080021;
  
  public static final int abc_ic_ab_back_material = 0x7f080022;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080023;
  
  public static final int abc_ic_clear_material = 0x7f080024;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080025;
  
  public static final int abc_ic_go_search_api_material = 0x7f080026;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080027;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080028;
  
  public static final int abc_ic_menu_overflow_material = 0x7f080029;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08002a;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08002b;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08002c;
  
  public static final int abc_ic_search_api_material = 0x7f08002d;
  
  public static final int abc_ic_star_black_16dp = 0x7f08002e;
  
  public static final int abc_ic_star_black_36dp = 0x7f08002f;
  
  public static final int abc_ic_star_black_48dp = 0x7f080030;
  
  public static final int abc_ic_star_half_black_16dp = 0x7f080031;
  
  public static final int abc_ic_star_half_black_36dp = 0x7f080032;
  
  public static final int abc_ic_star_half_black_48dp = 0x7f080033;
  
  public static final int abc_ic_voice_search_api_material = 0x7f080034;
  
  public static final int abc_item_background_holo_dark = 0x7f080035;
  
  public static final int abc_item_background_holo_light = 0x7f080036;
  
  public static final int abc_list_divider_material = 0x7f080037;
  
  public static final int abc_list_divider_mtrl_alpha = 0x7f080038;
  
  public static final int abc_list_focused_holo = 0x7f080039;
  
  public static final int abc_list_longpressed_holo = 0x7f08003a;
  
  public static final int abc_list_pressed_holo_dark = 0x7f08003b;
  
  public static final int abc_list_pressed_holo_light = 0x7f08003c;
  
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f08003d;
  
  public static final int abc_list_selector_background_transition_holo_light = 0x7f08003e;
  
  public static final int abc_list_selector_disabled_holo_dark = 0x7f08003f;
  
  public static final int abc_list_selector_disabled_holo_light = 0x7f080040;
  
  public static final int abc_list_selector_holo_dark = 0x7f080041;
  
  public static final int abc_list_selector_holo_light = 0x7f080042;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080043;
  
  public static final int abc_popup_background_mtrl_mult = 0x7f080044;
  
  public static final int abc_ratingbar_indicator_material = 0x7f080045;
  
  public static final int abc_ratingbar_material = 0x7f080046;
  
  public static final int abc_ratingbar_small_material = 0x7f080047;
  
  /**
   * Because readers get 0x7f080048 fixed at their own compile time, fields like this one can be
   * case labels and annotation values.
   */
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080048;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080049;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08004a;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08004b;
  
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f08004c;
  
  public static final int abc_seekbar_thumb_material = 0x7f08004d;
  
  public static final int abc_seekbar_tick_mark_material = 0x7f08004e;
  
  public static final int abc_seekbar_track_material = 0x7f08004f;
  
  public static final int abc_spinner_mtrl_am_alpha = 0x7f080050;
  
  public static final int abc_spinner_textfield_background_material = 0x7f080051;
  
  public static final int abc_switch_thumb_material = 0x7f080052;
  
  public static final int abc_switch_track_mtrl_alpha = 0x7f080053;
  
  public static final int abc_tab_indicator_material = 0x7f080054;
  
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080055;
  
  public static final int abc_text_cursor_material = 0x7f080056;
  
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080057;
  
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f080058;
  
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080059;
  
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f08005a;
  
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f08005b;
  
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f08005c;
  
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f08005d;
  
  public static final int abc_textfield_default_mtrl_alpha = 0x7f08005e;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08005f;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080060;
  
  public static final int abc_textfield_search_material = 0x7f080061;
  
  /**
   * Ends the unbroken run from 0x7f08000d: 0x62 - 0x0d + 1 = 86 values for the 86 fields up to and
   * including this one.
   */
  public static final int abc_vector_test = 0x7f080062;
  
  /**
   * No field here takes 0x7f080063 through 0x7f080069; the sequence resumes seven values later at
   * 0x6a.
   */
  public static final int avd_hide_password = 0x7f08006a;
  
  public static final int avd_show_password = 0x7f08006b;
  
  /**
   * 0x7f08006c to 0x7f08006f, four values, are skipped after avd_show_password.
   */
  public static final int bl_ic_action_app_update = 0x7f080070;
  
  public static final int bl_ic_action_translate = 0x7f080071;
  
  public static final int btn_checkbox_checked_mtrl = 0x7f080072;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080073;
  
  public static final int btn_checkbox_unchecked_mtrl = 0x7f080074;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080075;
  
  /**
   * 0x7f080076 belongs to no field here; the btn_radio entries run from 0x77 to 0x7a.
   */
  public static final int btn_radio_off_mtrl = 0x7f080077;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080078;
  
  public static final int btn_radio_on_mtrl = 0x7f080079;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08007a;
  
  /**
   * After 0x7f08007a the values 0x7b through 0x7e are absent; from here through
   * design_snackbar_background the run is unbroken, 25 fields for 0x7f to 0x97.
   */
  public static final int common_full_open_on_phone = 0x7f08007f;
  
  public static final int common_google_signin_btn_icon_dark = 0x7f080080;
  
  public static final int common_google_signin_btn_icon_dark_focused = 0x7f080081;
  
  public static final int common_google_signin_btn_icon_dark_normal = 0x7f080082;
  
  public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f080083;
  
  public static final int common_google_signin_btn_icon_disabled = 0x7f080084;
  
  public static final int common_google_signin_btn_icon_light = 0x7f080085;
  
  public static final int common_google_signin_btn_icon_light_focused = 0x7f080086;
  
  public static final int common_google_signin_btn_icon_light_normal = 0x7f080087;
  
  public static final int common_google_signin_btn_icon_light_normal_background = 0x7f080088;
  
  public static final int common_google_signin_btn_text_dark = 0x7f080089;
  
  public static final int common_google_signin_btn_text_dark_focused = 0x7f08008a;
  
  public static final int common_google_signin_btn_text_dark_normal = 0x7f08008b;
  
  public static final int common_google_signin_btn_text_dark_normal_background = 0x7f08008c;
  
  public static final int common_google_signin_btn_text_disabled = 0x7f08008d;
  
  public static final int common_google_signin_btn_text_light = 0x7f08008e;
  
  public static final int common_google_signin_btn_text_light_focused = 0x7f08008f;
  
  public static final int common_google_signin_btn_text_light_normal = 0x7f080090;
  
  public static final int common_google_signin_btn_text_light_normal_background = 0x7f080091;
  
  public static final int design_bottom_navigation_item_background = 0x7f080092;
  
  public static final int design_fab_background = 0x7f080093;
  
  public static final int design_ic_visibility = 0x7f080094;
  
  public static final int design_ic_visibility_off = 0x7f080095;
  
  public static final int design_password_eye = 0x7f080096;
  
  public static final int design_snackbar_background = 0x7f080097;
  
  /**
   * 0x98 and 0x99 are skipped; from here the run continues unbroken to had_spotcat at 0x7f0800b1,
   * counting the had_ blank finals.
   */
  public static final int gab_action_add = 0x7f08009a;
  
  public static final int gab_action_add_w = 0x7f08009b;
  
  public static final int gab_bottom_shadow_4dp = 0x7f08009c;
  
  public static final int gab_cab_background_top_holo_dark = 0x7f08009d;
  
  public static final int gab_cab_background_top_holo_light = 0x7f08009e;
  
  public static final int gab_header_shadow = 0x7f08009f;
  
  public static final int gab_navigation_up = 0x7f0800a0;
  
  public static final int gab_navigation_up_w = 0x7f0800a1;
  
  public static final int gab_rv_line_drawable = 0x7f0800a2;
  
  public static final int gab_rv_thumb_drawable = 0x7f0800a3;
  
  public static final int googleg_disabled_color_18 = 0x7f0800a4;
  
  public static final int googleg_standard_color_18 = 0x7f0800a5;
  
  /**
   * Blank final with no initializer, so Java requires exactly one assignment in the static block,
   * which sets 0x7f0800a6, the slot between googleg_standard_color_18 and had_action_normal_bg.
   */
  public static final int had_1tap_cleaner;
  
  public static final int had_action_normal_bg = 0x7f0800a7;
  
  public static final int had_action_pressed_bg = 0x7f0800a8;
  
  /**
   * Also a blank final: reading it from another class triggers this class's initialization instead
   * of using an inlined number, and it cannot be a switch case label.
   */
  public static final int had_appmgr;
  
  public static final int had_appusage;
  
  public static final int had_autoprofile;
  
  /**
   * had_battery keeps a literal initializer, so it stays a constant variable even though its
   * neighbours had_autoprofile and had_bigfont do not.
   */
  public static final int had_battery = 0x7f0800ac;
  
  public static final int had_bigfont;
  
  public static final int had_card_bg_light = 0x7f0800ae;
  
  public static final int had_compass;
  
  public static final int had_currency;
  
  public static final int had_spotcat = 0x7f0800b1;
  
  /**
   * Largest jump in the class: 0x7f0800b2 through 0x7f0800e0, 47 values, are used by no field.
   */
  public static final int ic_calendar_black_24dp = 0x7f0800e1;
  
  public static final int ic_clear_black_24dp = 0x7f0800e3;
  
  public static final int ic_edit_black_24dp = 0x7f0800e4;
  
  /**
   * 0x7f0800e5 to 0x7f0800e7 are skipped after ic_edit_black_24dp; the compiler does not check
   * that values are distinct, so a new field must avoid every value already listed.
   */
  public static final int ic_keyboard_arrow_left_black_24dp = 0x7f0800e8;
  
  public static final int ic_keyboard_arrow_right_black_24dp = 0x7f0800e9;
  
  public static final int ic_menu_arrow_down_black_24dp = 0x7f0800eb;
  
  public static final int ic_menu_arrow_up_black_24dp = 0x7f0800ec;
  
  /**
   * Follows 0x7f0800ec with 0xed and 0xee unused; the ic_mtrl entries then count up to 0xf2.
   */
  public static final int ic_mtrl_checked_circle = 0x7f0800ef;
  
  public static final int ic_mtrl_chip_checked_black = 0x7f0800f0;
  
  public static final int ic_mtrl_chip_checked_circle = 0x7f0800f1;
  
  public static final int ic_mtrl_chip_close_circle = 0x7f0800f2;
  
  /**
   * Twelve values, 0x7f0800f3 through 0x7f0800fe, are unused before this field.
   */
  public static final int mtrl_dialog_background = 0x7f0800ff;
  
  /**
   * 0x7f0800ff + 1 carries into the next hex digit, giving 0x7f080100; value order still matches
   * name order.
   */
  public static final int mtrl_dropdown_arrow = 0x7f080100;
  
  public static final int mtrl_ic_arrow_drop_down = 0x7f080101;
  
  public static final int mtrl_ic_arrow_drop_up = 0x7f080102;
  
  public static final int mtrl_ic_cancel = 0x7f080103;
  
  public static final int mtrl_ic_error = 0x7f080104;
  
  public static final int mtrl_popupmenu_background = 0x7f080105;
  
  public static final int mtrl_popupmenu_background_dark = 0x7f080106;
  
  public static final int mtrl_tabs_default_indicator = 0x7f080107;
  
  public static final int navigation_empty_icon = 0x7f080108;
  
  /**
   * 0x7f080109 is skipped between navigation_empty_icon and this field.
   */
  public static final int notification_action_background = 0x7f08010a;
  
  public static final int notification_bg = 0x7f08010b;
  
  public static final int notification_bg_low = 0x7f08010c;
  
  public static final int notification_bg_low_normal = 0x7f08010d;
  
  public static final int notification_bg_low_pressed = 0x7f08010e;
  
  public static final int notification_bg_normal = 0x7f08010f;
  
  public static final int notification_bg_normal_pressed = 0x7f080110;
  
  public static final int notification_icon_background = 0x7f080111;
  
  public static final int notification_template_icon_bg = 0x7f080112;
  
  public static final int notification_template_icon_low_bg = 0x7f080113;
  
  public static final int notification_tile_bg = 0x7f080114;
  
  public static final int notify_panel_notification_icon_bg = 0x7f080115;
  
  /**
   * Eleven values, 0x7f080116 through 0x7f080120, go unused before this one.
   */
  public static final int rv_line = 0x7f080121;
  
  public static final int rv_thumb = 0x7f080122;
  
  /**
   * Seventeen unused values, 0x7f080123 to 0x7f080133, lie before this field.
   */
  public static final int test_custom_background = 0x7f080134;
  
  public static final int tooltip_frame_dark = 0x7f080135;
  
  /**
   * Highest value here; a new field sorting after it by name keeps the rising order only with a
   * value above 0x7f080136.
   */
  public static final int tooltip_frame_light = 0x7f080136;
  
  static {
    // Runs once when the class initializes; each of the seven had_ blank finals must be assigned
    // exactly once here, or the class fails to compile.
    had_1tap_cleaner = 0x7f0800a6;
    // 0x7f0800a9 follows had_action_pressed_bg at 0xa8, keeping the values rising in name order.
    had_appmgr = 0x7f0800a9;
    // had_appusage sorts right after had_appmgr, so it takes the next value, 0x7f0800aa.
    had_appusage = 0x7f0800aa;
    // 0x7f0800ab sits one below had_battery's literal 0x7f0800ac.
    had_autoprofile = 0x7f0800ab;
    // 0xad falls between had_battery at 0xac and had_card_bg_light at 0xae.
    had_bigfont = 0x7f0800ad;
    // 0x7f0800af lies between had_card_bg_light at 0xae and had_currency.
    had_compass = 0x7f0800af;
    // 0x7f0800b0 is one below had_spotcat's 0xb1, closing the had_ run with no gap.
    had_currency = 0x7f0800b0;
  }
}
