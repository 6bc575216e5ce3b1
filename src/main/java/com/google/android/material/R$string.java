/*
 * Maps string names to int identifiers through public static final constants tagged @StringRes,
 * which lets static checks reject a plain int or a layout id where a string resource id is
 * expected. Nothing is computed at run time; each field is a fixed literal read directly by
 * callers. Values rise strictly in declaration order from 2131820544 to 2131821376. They all lie
 * above the largest layout identifier, 2131493122, so no string id here equals a layout id. As
 * compile-time constants they are inlined into referencing classes, so changing one takes effect
 * only after its users are recompiled.
 */
package com.google.android.material;

import androidx.annotation.StringRes;

/**
 * Final, so it cannot be subclassed. Having no instance fields or methods, it offers everything
 * through its static fields.
 */
public final class R$string {
  /**
   * The first of 27 abc_ fields, which run without gaps from 2131820544 to 2131820570. 2131820570
   * minus 2131820544, plus one, gives exactly 27.
   */
  @StringRes
  public static final int abc_action_bar_home_description = 2131820544;
  
  @StringRes
  public static final int abc_action_bar_up_description = 2131820545;
  
  @StringRes
  public static final int abc_action_menu_overflow_description = 2131820546;
  
  @StringRes
  public static final int abc_action_mode_done = 2131820547;
  
  @StringRes
  public static final int abc_activity_chooser_view_see_all = 2131820548;
  
  @StringRes
  public static final int abc_activitychooserview_choose_application = 2131820549;
  
  @StringRes
  public static final int abc_capital_off = 2131820550;
  
  @StringRes
  public static final int abc_capital_on = 2131820551;
  
  @StringRes
  public static final int abc_menu_alt_shortcut_label = 2131820552;
  
  @StringRes
  public static final int abc_menu_ctrl_shortcut_label = 2131820553;
  
  @StringRes
  public static final int abc_menu_delete_shortcut_label = 2131820554;
  
  @StringRes
  public static final int abc_menu_enter_shortcut_label = 2131820555;
  
  @StringRes
  public static final int abc_menu_function_shortcut_label = 2131820556;
  
  @StringRes
  public static final int abc_menu_meta_shortcut_label = 2131820557;
  
  @StringRes
  public static final int abc_menu_shift_shortcut_label = 2131820558;
  
  @StringRes
  public static final int abc_menu_space_shortcut_label = 2131820559;
  
  @StringRes
  public static final int abc_menu_sym_shortcut_label = 2131820560;
  
  @StringRes
  public static final int abc_prepend_shortcut_label = 2131820561;
  
  @StringRes
  public static final int abc_search_hint = 2131820562;
  
  @StringRes
  public static final int abc_searchview_description_clear = 2131820563;
  
  @StringRes
  public static final int abc_searchview_description_query = 2131820564;
  
  @StringRes
  public static final int abc_searchview_description_search = 2131820565;
  
  @StringRes
  public static final int abc_searchview_description_submit = 2131820566;
  
  @StringRes
  public static final int abc_searchview_description_voice = 2131820567;
  
  @StringRes
  public static final int abc_shareactionprovider_share_with = 2131820568;
  
  @StringRes
  public static final int abc_shareactionprovider_share_with_application = 2131820569;
  
  @StringRes
  public static final int abc_toolbar_collapse_description = 2131820570;
  
  /**
   * Jumps from 2131820570 on abc_toolbar_collapse_description to 2131820610, a gap of 40. After
   * this point the values are sparse, so neighbouring fields cannot be reached by adding one.
   */
  @StringRes
  public static final int appbar_scrolling_view_behavior = 2131820610;
  
  @StringRes
  public static final int bottom_sheet_behavior = 2131820727;
  
  /**
   * The three character_counter_ fields take the consecutive values 2131820739, 2131820740 and
   * 2131820741, and chip_text follows at 2131820747.
   */
  @StringRes
  public static final int character_counter_content_description = 2131820739;
  
  @StringRes
  public static final int character_counter_overflowed_content_description = 2131820740;
  
  @StringRes
  public static final int character_counter_pattern = 2131820741;
  
  @StringRes
  public static final int chip_text = 2131820747;
  
  @StringRes
  public static final int clear_text_end_icon_content_description = 2131820753;
  
  @StringRes
  public static final int error_icon_content_description = 2131820814;
  
  @StringRes
  public static final int exposed_dropdown_menu_content_description = 2131820815;
  
  /**
   * The two fab_transformation_ fields sit side by side at 2131820817 and 2131820818, just after
   * exposed_dropdown_menu_content_description at 2131820815.
   */
  @StringRes
  public static final int fab_transformation_scrim_behavior = 2131820817;
  
  @StringRes
  public static final int fab_transformation_sheet_behavior = 2131820818;
  
  @StringRes
  public static final int hide_bottom_view_on_scroll_behavior = 2131820847;
  
  @StringRes
  public static final int icon_content_description = 2131820869;
  
  /**
   * Opens a gap-free run of 34 fields, from 2131821004 here to 2131821037 on
   * mtrl_picker_toggle_to_year_selection. 2131821037 minus 2131821004, plus one, gives exactly 34.
   */
  @StringRes
  public static final int mtrl_badge_numberless_content_description = 2131821004;
  
  @StringRes
  public static final int mtrl_chip_close_icon_content_description = 2131821005;
  
  @StringRes
  public static final int mtrl_exceed_max_badge_number_suffix = 2131821006;
  
  @StringRes
  public static final int mtrl_picker_a11y_next_month = 2131821007;
  
  @StringRes
  public static final int mtrl_picker_a11y_prev_month = 2131821008;
  
  @StringRes
  public static final int mtrl_picker_announce_current_selection = 2131821009;
  
  @StringRes
  public static final int mtrl_picker_cancel = 2131821010;
  
  @StringRes
  public static final int mtrl_picker_confirm = 2131821011;
  
  @StringRes
  public static final int mtrl_picker_date_header_selected = 2131821012;
  
  @StringRes
  public static final int mtrl_picker_date_header_title = 2131821013;
  
  @StringRes
  public static final int mtrl_picker_date_header_unselected = 2131821014;
  
  @StringRes
  public static final int mtrl_picker_day_of_week_column_header = 2131821015;
  
  /**
   * The three mtrl_picker_invalid_format fields take 2131821016, 2131821017 and 2131821018. They
   * are separate identifiers with separate values, not one id plus an offset.
   */
  @StringRes
  public static final int mtrl_picker_invalid_format = 2131821016;
  
  @StringRes
  public static final int mtrl_picker_invalid_format_example = 2131821017;
  
  @StringRes
  public static final int mtrl_picker_invalid_format_use = 2131821018;
  
  @StringRes
  public static final int mtrl_picker_invalid_range = 2131821019;
  
  @StringRes
  public static final int mtrl_picker_navigate_to_year_description = 2131821020;
  
  @StringRes
  public static final int mtrl_picker_out_of_range = 2131821021;
  
  @StringRes
  public static final int mtrl_picker_range_header_only_end_selected = 2131821022;
  
  @StringRes
  public static final int mtrl_picker_range_header_only_start_selected = 2131821023;
  
  @StringRes
  public static final int mtrl_picker_range_header_selected = 2131821024;
  
  @StringRes
  public static final int mtrl_picker_range_header_title = 2131821025;
  
  @StringRes
  public static final int mtrl_picker_range_header_unselected = 2131821026;
  
  @StringRes
  public static final int mtrl_picker_save = 2131821027;
  
  @StringRes
  public static final int mtrl_picker_text_input_date_hint = 2131821028;
  
  @StringRes
  public static final int mtrl_picker_text_input_date_range_end_hint = 2131821029;
  
  @StringRes
  public static final int mtrl_picker_text_input_date_range_start_hint = 2131821030;
  
  @StringRes
  public static final int mtrl_picker_text_input_day_abbr = 2131821031;
  
  @StringRes
  public static final int mtrl_picker_text_input_month_abbr = 2131821032;
  
  @StringRes
  public static final int mtrl_picker_text_input_year_abbr = 2131821033;
  
  @StringRes
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821034;
  
  @StringRes
  public static final int mtrl_picker_toggle_to_day_selection = 2131821035;
  
  @StringRes
  public static final int mtrl_picker_toggle_to_text_input_mode = 2131821036;
  
  @StringRes
  public static final int mtrl_picker_toggle_to_year_selection = 2131821037;
  
  /**
   * Jumps from 2131821037 to 2131821101, a gap of 64. The five password-related fields then run
   * consecutively up to 2131821105.
   */
  @StringRes
  public static final int password_toggle_content_description = 2131821101;
  
  @StringRes
  public static final int path_password_eye = 2131821102;
  
  @StringRes
  public static final int path_password_eye_mask_strike_through = 2131821103;
  
  @StringRes
  public static final int path_password_eye_mask_visible = 2131821104;
  
  @StringRes
  public static final int path_password_strike_through = 2131821105;
  
  /**
   * Jumps from 2131821105 on path_password_strike_through to 2131821351, a gap of 246, the widest
   * in this class.
   */
  @StringRes
  public static final int search_menu_title = 2131821351;
  
  /**
   * The largest string value here. Every string id in the class lies between 2131820544 and
   * 2131821376.
   */
  @StringRes
  public static final int status_bar_notification_info_overflow = 2131821376;
}
