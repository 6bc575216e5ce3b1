/*
 * Holds layout resource identifiers as public static final int constants, one per layout name,
 * each tagged @LayoutRes so static analysis can flag a plain int being passed where a layout id is
 * expected. The class has no methods and no mutable state, so callers simply read its fields. Each
 * field is a compile-time constant, so javac copies its value into every class that references it.
 * A changed value here therefore reaches those classes only when they are recompiled.
 */
package com.google.android.material;

import androidx.annotation.LayoutRes;

/**
 * Declared final so no subclass can add or hide fields. In declaration order the values rise
 * strictly, from 2131492866 up to 2131493122, so no two layout names share an identifier.
 */
public final class R$layout {
  /**
   * The smallest value in the class. Fields are listed in name order and their numbers follow that
   * same order, which is why a new entry cannot simply be appended at the end without breaking the
   * ascending sequence.
   */
  @LayoutRes
  public static final int abc_action_bar_title_item = 2131492866;
  
  @LayoutRes
  public static final int abc_action_bar_up_container = 2131492867;
  
  @LayoutRes
  public static final int abc_action_menu_item_layout = 2131492868;
  
  @LayoutRes
  public static final int abc_action_menu_layout = 2131492869;
  
  @LayoutRes
  public static final int abc_action_mode_bar = 2131492870;
  
  @LayoutRes
  public static final int abc_action_mode_close_item_material = 2131492871;
  
  @LayoutRes
  public static final int abc_activity_chooser_view = 2131492872;
  
  @LayoutRes
  public static final int abc_activity_chooser_view_list_item = 2131492873;
  
  @LayoutRes
  public static final int abc_alert_dialog_button_bar_material = 2131492874;
  
  @LayoutRes
  public static final int abc_alert_dialog_material = 2131492875;
  
  @LayoutRes
  public static final int abc_alert_dialog_title_material = 2131492876;
  
  @LayoutRes
  public static final int abc_cascading_menu_item_layout = 2131492877;
  
  @LayoutRes
  public static final int abc_dialog_title_material = 2131492878;
  
  @LayoutRes
  public static final int abc_expanded_menu_layout = 2131492879;
  
  @LayoutRes
  public static final int abc_list_menu_item_checkbox = 2131492880;
  
  @LayoutRes
  public static final int abc_list_menu_item_icon = 2131492881;
  
  @LayoutRes
  public static final int abc_list_menu_item_layout = 2131492882;
  
  @LayoutRes
  public static final int abc_list_menu_item_radio = 2131492883;
  
  @LayoutRes
  public static final int abc_popup_menu_header_item_layout = 2131492884;
  
  @LayoutRes
  public static final int abc_popup_menu_item_layout = 2131492885;
  
  @LayoutRes
  public static final int abc_screen_content_include = 2131492886;
  
  @LayoutRes
  public static final int abc_screen_simple = 2131492887;
  
  @LayoutRes
  public static final int abc_screen_simple_overlay_action_mode = 2131492888;
  
  @LayoutRes
  public static final int abc_screen_toolbar = 2131492889;
  
  @LayoutRes
  public static final int abc_search_dropdown_item_icons_2line = 2131492890;
  
  @LayoutRes
  public static final int abc_search_view = 2131492891;
  
  @LayoutRes
  public static final int abc_select_dialog_material = 2131492892;
  
  @LayoutRes
  public static final int abc_tooltip = 2131492893;
  
  /**
   * Jumps from 2131492893 on abc_tooltip to 2131492938, a gap of 45. Identifiers are therefore not
   * consecutive across the class, and code must never derive one layout id by adding an offset to
   * a neighbouring field.
   */
  @LayoutRes
  public static final int custom_dialog = 2131492938;
  
  /**
   * Like every field here, this is a constant expression, so it can serve directly as a case label
   * in a switch over a layout id. No field read happens at run time.
   */
  @LayoutRes
  public static final int design_bottom_navigation_item = 2131492956;
  
  @LayoutRes
  public static final int design_bottom_sheet_dialog = 2131492957;
  
  @LayoutRes
  public static final int design_layout_snackbar = 2131492958;
  
  @LayoutRes
  public static final int design_layout_snackbar_include = 2131492959;
  
  @LayoutRes
  public static final int design_layout_tab_icon = 2131492960;
  
  @LayoutRes
  public static final int design_layout_tab_text = 2131492961;
  
  @LayoutRes
  public static final int design_menu_item_action_area = 2131492962;
  
  @LayoutRes
  public static final int design_navigation_item = 2131492963;
  
  @LayoutRes
  public static final int design_navigation_item_header = 2131492964;
  
  @LayoutRes
  public static final int design_navigation_item_separator = 2131492965;
  
  @LayoutRes
  public static final int design_navigation_item_subheader = 2131492966;
  
  @LayoutRes
  public static final int design_navigation_menu = 2131492967;
  
  @LayoutRes
  public static final int design_navigation_menu_item = 2131492968;
  
  @LayoutRes
  public static final int design_text_input_end_icon = 2131492969;
  
  @LayoutRes
  public static final int design_text_input_start_icon = 2131492970;
  
  /**
   * Jumps from 2131492970 on design_text_input_start_icon to 2131493038, a gap of 68. From here to
   * mtrl_calendar_year the values run consecutively, 2131493038 through 2131493053.
   */
  @LayoutRes
  public static final int mtrl_alert_dialog = 2131493038;
  
  @LayoutRes
  public static final int mtrl_alert_dialog_actions = 2131493039;
  
  @LayoutRes
  public static final int mtrl_alert_dialog_title = 2131493040;
  
  @LayoutRes
  public static final int mtrl_alert_select_dialog_item = 2131493041;
  
  @LayoutRes
  public static final int mtrl_alert_select_dialog_multichoice = 2131493042;
  
  @LayoutRes
  public static final int mtrl_alert_select_dialog_singlechoice = 2131493043;
  
  @LayoutRes
  public static final int mtrl_calendar_day = 2131493044;
  
  @LayoutRes
  public static final int mtrl_calendar_day_of_week = 2131493045;
  
  @LayoutRes
  public static final int mtrl_calendar_days_of_week = 2131493046;
  
  @LayoutRes
  public static final int mtrl_calendar_horizontal = 2131493047;
  
  @LayoutRes
  public static final int mtrl_calendar_month = 2131493048;
  
  @LayoutRes
  public static final int mtrl_calendar_month_labeled = 2131493049;
  
  @LayoutRes
  public static final int mtrl_calendar_month_navigation = 2131493050;
  
  @LayoutRes
  public static final int mtrl_calendar_months = 2131493051;
  
  @LayoutRes
  public static final int mtrl_calendar_vertical = 2131493052;
  
  @LayoutRes
  public static final int mtrl_calendar_year = 2131493053;
  
  @LayoutRes
  public static final int mtrl_layout_snackbar = 2131493054;
  
  @LayoutRes
  public static final int mtrl_layout_snackbar_include = 2131493055;
  
  @LayoutRes
  public static final int mtrl_picker_actions = 2131493056;
  
  @LayoutRes
  public static final int mtrl_picker_dialog = 2131493057;
  
  @LayoutRes
  public static final int mtrl_picker_fullscreen = 2131493058;
  
  @LayoutRes
  public static final int mtrl_picker_header_dialog = 2131493059;
  
  @LayoutRes
  public static final int mtrl_picker_header_fullscreen = 2131493060;
  
  @LayoutRes
  public static final int mtrl_picker_header_selection_text = 2131493061;
  
  @LayoutRes
  public static final int mtrl_picker_header_title_text = 2131493062;
  
  @LayoutRes
  public static final int mtrl_picker_header_toggle = 2131493063;
  
  @LayoutRes
  public static final int mtrl_picker_text_input_date = 2131493064;
  
  @LayoutRes
  public static final int mtrl_picker_text_input_date_range = 2131493065;
  
  /**
   * 2131493066 is skipped between mtrl_picker_text_input_date_range at 2131493065 and this field
   * at 2131493067. The notification_ group then runs consecutively up to 2131493072.
   */
  @LayoutRes
  public static final int notification_action = 2131493067;
  
  @LayoutRes
  public static final int notification_action_tombstone = 2131493068;
  
  @LayoutRes
  public static final int notification_template_custom_big = 2131493069;
  
  @LayoutRes
  public static final int notification_template_icon_group = 2131493070;
  
  @LayoutRes
  public static final int notification_template_part_chronometer = 2131493071;
  
  @LayoutRes
  public static final int notification_template_part_time = 2131493072;
  
  /**
   * Jumps from 2131493072 to 2131493101, a gap of 29. The three select_dialog_ fields take
   * 2131493101 to 2131493103 in a row.
   */
  @LayoutRes
  public static final int select_dialog_item_material = 2131493101;
  
  @LayoutRes
  public static final int select_dialog_multichoice_material = 2131493102;
  
  @LayoutRes
  public static final int select_dialog_singlechoice_material = 2131493103;
  
  @LayoutRes
  public static final int support_simple_spinner_dropdown_item = 2131493107;
  
  /**
   * The test_ fields are ordinary public constants like the rest, and any caller can reference
   * them. 2131493108 and 2131493109 are skipped before this one, and 2131493112 is skipped between
   * test_design_checkbox and test_reflow_chipgroup.
   */
  @LayoutRes
  public static final int test_action_chip = 2131493110;
  
  @LayoutRes
  public static final int test_design_checkbox = 2131493111;
  
  @LayoutRes
  public static final int test_reflow_chipgroup = 2131493113;
  
  @LayoutRes
  public static final int test_toolbar = 2131493114;
  
  @LayoutRes
  public static final int test_toolbar_custom_background = 2131493115;
  
  @LayoutRes
  public static final int test_toolbar_elevation = 2131493116;
  
  @LayoutRes
  public static final int test_toolbar_surface = 2131493117;
  
  /**
   * The text_view_ group holds five consecutive values, 2131493118 through 2131493122, directly
   * after test_toolbar_surface at 2131493117.
   */
  @LayoutRes
  public static final int text_view_with_line_height_from_appearance = 2131493118;
  
  @LayoutRes
  public static final int text_view_with_line_height_from_layout = 2131493119;
  
  @LayoutRes
  public static final int text_view_with_line_height_from_style = 2131493120;
  
  @LayoutRes
  public static final int text_view_with_theme_line_height = 2131493121;
  
  /**
   * The largest value in the class. Every layout id here lies in the closed range 2131492866 to
   * 2131493122, a span of 257 numbers holding fewer fields than that, because of the gaps noted
   * above.
   */
  @LayoutRes
  public static final int text_view_without_line_height = 2131493122;
}
