/*
 * Holds named integer identifiers for layouts, one public static final int each, grouped by name
 * prefix, with no methods or state beyond these values, so callers simply read the fields. Most
 * fields are set in their declarations, which makes them compile-time constants that the Java
 * compiler copies into every class that reads them. A few are assigned in static blocks instead,
 * so readers load those from this class at run time. All values share the same upper half and
 * differ only in their low bits.
 */
package unnamed;

/**
 * Every member is static, so nothing here needs an instance of the class.
 */
public final class LayoutIds {

	/**
	 * Within the abc_ group the values rise by one per field in declaration order, from 0x7f0c0002
	 * to 0x7f0c001d, with no gaps.
	 */
	public static final int abc_action_bar_title_item = 0x7f0c0002;

	public static final int abc_action_bar_up_container = 0x7f0c0003;

	public static final int abc_action_menu_item_layout = 0x7f0c0004;

	public static final int abc_action_menu_layout = 0x7f0c0005;

	public static final int abc_action_mode_bar = 0x7f0c0006;

	public static final int abc_action_mode_close_item_material = 0x7f0c0007;

	public static final int abc_activity_chooser_view = 0x7f0c0008;

	public static final int abc_activity_chooser_view_list_item = 0x7f0c0009;

	public static final int abc_alert_dialog_button_bar_material = 0x7f0c000a;

	public static final int abc_alert_dialog_material = 0x7f0c000b;

	public static final int abc_alert_dialog_title_material = 0x7f0c000c;

	public static final int abc_cascading_menu_item_layout = 0x7f0c000d;

	public static final int abc_dialog_title_material = 0x7f0c000e;

	public static final int abc_expanded_menu_layout = 0x7f0c000f;

	public static final int abc_list_menu_item_checkbox = 0x7f0c0010;

	public static final int abc_list_menu_item_icon = 0x7f0c0011;

	public static final int abc_list_menu_item_layout = 0x7f0c0012;

	public static final int abc_list_menu_item_radio = 0x7f0c0013;

	public static final int abc_popup_menu_header_item_layout = 0x7f0c0014;

	public static final int abc_popup_menu_item_layout = 0x7f0c0015;

	public static final int abc_screen_content_include = 0x7f0c0016;

	public static final int abc_screen_simple = 0x7f0c0017;

	public static final int abc_screen_simple_overlay_action_mode = 0x7f0c0018;

	public static final int abc_screen_toolbar = 0x7f0c0019;

	public static final int abc_search_dropdown_item_icons_2line = 0x7f0c001a;

	public static final int abc_search_view = 0x7f0c001b;

	public static final int abc_select_dialog_material = 0x7f0c001c;

	public static final int abc_tooltip = 0x7f0c001d;

	/**
	 * Assigned in a static block rather than in the declaration, so this field is not a
	 * compile-time constant. Readers fetch it when this class initializes instead of having
	 * 0x7f0c007b copied into their own code, and it cannot serve as a case label in a switch
	 * statement. The same holds for every gab_ field written this way.
	 */
	public static final int gab__manage_app_permissions_wnd;
	static {
		gab__manage_app_permissions_wnd = 0x7f0c007b;
	}

	public static final int gab__permission_list_item;
	static {
		gab__permission_list_item = 0x7f0c007c;
	}

	public static final int gab__permission_not_granted_dlg_content;
	static {
		gab__permission_not_granted_dlg_content = 0x7f0c007d;
	}

	/**
	 * Declaration-initialized gab_ fields sit between static-block ones yet continue the same run:
	 * 0x7f0c007d is followed by 0x7f0c007e here, so the two styles share one numbering and differ
	 * only in how Java treats them.
	 */
	public static final int gab_action_spinner_dropdown_item = 0x7f0c007e;

	public static final int gab_action_spinner_item = 0x7f0c007f;

	public static final int gab_admob200x250_alert_dlg_frg = 0x7f0c0080;

	public static final int gab_app_log_content;
	static {
		gab_app_log_content = 0x7f0c0081;
	}

	public static final int gab_divider;
	static {
		gab_divider = 0x7f0c0082;
	}

	public static final int gab_dont_ask_again_dlg_frg;
	static {
		gab_dont_ask_again_dlg_frg = 0x7f0c0083;
	}

	public static final int gab_edit_text_dlg_frg;
	static {
		gab_edit_text_dlg_frg = 0x7f0c0084;
	}

	public static final int gab_full_width_ok_cancel_bar = 0x7f0c0085;

	public static final int gab_horz_progress_dlg = 0x7f0c0086;

	public static final int gab_ok_cancel_bar = 0x7f0c0087;

	public static final int gab_preference_dialog_edittext;
	static {
		gab_preference_dialog_edittext = 0x7f0c0088;
	}

	public static final int gab_preference_widget_switch = 0x7f0c0089;

	public static final int gab_privacy_policy_agree_dlg_frg;
	static {
		gab_privacy_policy_agree_dlg_frg = 0x7f0c008a;
	}

	public static final int gab_rate_us_panel = 0x7f0c008b;

	public static final int gab_select_dir_create_folder_dlg;
	static {
		gab_select_dir_create_folder_dlg = 0x7f0c008c;
	}

	public static final int gab_select_dir_wnd;
	static {
		gab_select_dir_wnd = 0x7f0c008d;
	}

	public static final int gab_spin_progress_dlg = 0x7f0c008e;

	public static final int gab_toolbar = 0x7f0c008f;

	public static final int gab_toolbar_spinner = 0x7f0c0090;

	public static final int gab_toolbar_transparent = 0x7f0c0091;

	/**
	 * The mtrl_ run starts at 0x7f0c00ae, well after the last gab_ value 0x7f0c0091, so values in
	 * this class are not contiguous and code must not derive one identifier from another by adding
	 * an offset.
	 */
	public static final int mtrl_alert_dialog = 0x7f0c00ae;

	public static final int mtrl_alert_dialog_actions = 0x7f0c00af;

	public static final int mtrl_alert_dialog_title = 0x7f0c00b0;

	public static final int mtrl_alert_select_dialog_item = 0x7f0c00b1;

	public static final int mtrl_alert_select_dialog_multichoice = 0x7f0c00b2;

	public static final int mtrl_alert_select_dialog_singlechoice = 0x7f0c00b3;

	public static final int mtrl_calendar_day = 0x7f0c00b4;

	public static final int mtrl_calendar_day_of_week = 0x7f0c00b5;

	public static final int mtrl_calendar_days_of_week = 0x7f0c00b6;

	public static final int mtrl_calendar_horizontal = 0x7f0c00b7;

	public static final int mtrl_calendar_month = 0x7f0c00b8;

	public static final int mtrl_calendar_month_labeled = 0x7f0c00b9;

	public static final int mtrl_calendar_month_navigation = 0x7f0c00ba;

	public static final int mtrl_calendar_months = 0x7f0c00bb;

	public static final int mtrl_calendar_vertical = 0x7f0c00bc;

	public static final int mtrl_calendar_year = 0x7f0c00bd;

	public static final int mtrl_layout_snackbar = 0x7f0c00be;

	public static final int mtrl_layout_snackbar_include = 0x7f0c00bf;

	public static final int mtrl_picker_actions = 0x7f0c00c0;

	public static final int mtrl_picker_dialog = 0x7f0c00c1;

	public static final int mtrl_picker_fullscreen = 0x7f0c00c2;

	public static final int mtrl_picker_header_dialog = 0x7f0c00c3;

	public static final int mtrl_picker_header_fullscreen = 0x7f0c00c4;

	public static final int mtrl_picker_header_selection_text = 0x7f0c00c5;

	public static final int mtrl_picker_header_title_text = 0x7f0c00c6;

	public static final int mtrl_picker_header_toggle = 0x7f0c00c7;

	public static final int mtrl_picker_text_input_date = 0x7f0c00c8;

	public static final int mtrl_picker_text_input_date_range = 0x7f0c00c9;

	/**
	 * The notification_ values start at 0x7f0c00cb, leaving 0x7f0c00ca unused between the mtrl_
	 * picker entries, which end at 0x7f0c00c9, and this group.
	 */
	public static final int notification_action = 0x7f0c00cb;

	public static final int notification_action_tombstone = 0x7f0c00cc;

	public static final int notification_template_custom_big = 0x7f0c00cd;

	public static final int notification_template_icon_group = 0x7f0c00ce;

	public static final int notification_template_part_chronometer = 0x7f0c00cf;

	public static final int notification_template_part_time = 0x7f0c00d0;

	public static final int select_dialog_item_material = 0x7f0c00ed;

	public static final int select_dialog_multichoice_material = 0x7f0c00ee;

	public static final int select_dialog_singlechoice_material = 0x7f0c00ef;

	public static final int support_simple_spinner_dropdown_item = 0x7f0c00f3;

	/**
	 * The test_ values run from 0x7f0c00f6 to 0x7f0c00fd but skip 0x7f0c00f8, which falls between
	 * test_design_checkbox and test_reflow_chipgroup.
	 */
	public static final int test_action_chip = 0x7f0c00f6;

	public static final int test_design_checkbox = 0x7f0c00f7;

	public static final int test_reflow_chipgroup = 0x7f0c00f9;

	public static final int test_toolbar = 0x7f0c00fa;

	public static final int test_toolbar_custom_background = 0x7f0c00fb;

	public static final int test_toolbar_elevation = 0x7f0c00fc;

	public static final int test_toolbar_surface = 0x7f0c00fd;

	public static final int text_view_with_line_height_from_appearance = 0x7f0c00fe;

	public static final int text_view_with_line_height_from_layout = 0x7f0c00ff;

	public static final int text_view_with_line_height_from_style = 0x7f0c0100;

	public static final int text_view_with_theme_line_height = 0x7f0c0101;

	public static final int text_view_without_line_height = 0x7f0c0102;

	/**
	 * Declaration order does not follow value order: the design_ group, 0x7f0c005c to 0x7f0c006a,
	 * is lower than every gab_ and mtrl_ value above it, so nothing may assume the fields are
	 * sorted by value.
	 */
	public static final int design_bottom_navigation_item = 0x7f0c005c;

	public static final int design_bottom_sheet_dialog = 0x7f0c005d;

	public static final int design_layout_snackbar = 0x7f0c005e;

	public static final int design_layout_snackbar_include = 0x7f0c005f;

	public static final int design_layout_tab_icon = 0x7f0c0060;

	public static final int design_layout_tab_text = 0x7f0c0061;

	public static final int design_menu_item_action_area = 0x7f0c0062;

	public static final int design_navigation_item = 0x7f0c0063;

	public static final int design_navigation_item_header = 0x7f0c0064;

	public static final int design_navigation_item_separator = 0x7f0c0065;

	public static final int design_navigation_item_subheader = 0x7f0c0066;

	public static final int design_navigation_menu = 0x7f0c0067;

	public static final int design_navigation_menu_item = 0x7f0c0068;

	public static final int design_text_input_end_icon = 0x7f0c0069;

	public static final int design_text_input_start_icon = 0x7f0c006a;

	/**
	 * The last four fields are single entries whose values, 0x7f0c003d to 0x7f0c004a, are lower
	 * than the design_ group. bl_ok_cancel_bar and gab_ok_cancel_bar hold different values despite
	 * the shared suffix.
	 */
	public static final int bl_ok_cancel_bar = 0x7f0c003d;

	public static final int browser_actions_context_menu_page = 0x7f0c003e;

	public static final int browser_actions_context_menu_row = 0x7f0c003f;

	public static final int custom_dialog = 0x7f0c004a;

}
