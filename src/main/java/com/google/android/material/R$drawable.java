/*
 * Holds the int identifiers of drawable resources, one named constant each, for other code to read
 * by name. The class has no methods, no instance state and no call order to keep. Each member is a
 * public static final int set from a literal, so it is a compile-time constant. The values rise
 * strictly with the alphabetical order of the names, so no two are equal. All of them share the
 * upper 16 bits 0x7f08, and the numbering skips values in several places.
 */
package com.google.android.material;

/**
 * Final, so it can't be subclassed. It declares no constructor, so Java supplies a public
 * no-argument one, but an instance carries nothing because every member is static. Because each
 * member is a constant expression, javac copies its value into each class that reads it, so a
 * changed value here reaches those classes only when they are recompiled. Since all values are
 * distinct constants, they can also serve as case labels in one switch without a duplicate-label
 * error.
 */
public final class R$drawable {
  /**
   * The first 79 constants, through abc_vector_test, take the unbroken run 0x7f08004a to
   * 0x7f080098: 0x4a in the low bits plus 78 steps of one gives 0x98. Each value is its own
   * literal rather than an offset from a base, so adding or removing a name here shifts none of
   * its neighbours.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08004a;
  
  public static final int abc_action_bar_item_background_material = 0x7f08004b;
  
  public static final int abc_btn_borderless_material = 0x7f08004c;
  
  public static final int abc_btn_check_material = 0x7f08004d;
  
  public static final int abc_btn_check_material_anim = 0x7f08004e;
  
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08004f;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080050;
  
  public static final int abc_btn_colored_material = 0x7f080051;
  
  public static final int abc_btn_default_mtrl_shape = 0x7f080052;
  
  public static final int abc_btn_radio_material = 0x7f080053;
  
  public static final int abc_btn_radio_material_anim = 0x7f080054;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080055;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080056;
  
  /**
   * These two names differ only in their numeric suffix, and their values differ by one,
   * 0x7f080057 and 0x7f080058, matching their sort order.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080057;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080058;
  
  public static final int abc_cab_background_internal_bg = 0x7f080059;
  
  public static final int abc_cab_background_top_material = 0x7f08005a;
  
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f08005b;
  
  public static final int abc_control_background_material = 0x7f08005c;
  
  public static final int abc_dialog_material_background = 0x7f08005d;
  
  public static final int abc_edit_text_material = 0x7f08005e;
  
  public static final int abc_ic_ab_back_material = 0x7f08005f;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080060;
  
  public static final int abc_ic_clear_material = 0x7f080061;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080062;
  
  public static final int abc_ic_go_search_api_material = 0x7f080063;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080064;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080065;
  
  public static final int abc_ic_menu_overflow_material = 0x7f080066;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080067;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080068;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080069;
  
  public static final int abc_ic_search_api_material = 0x7f08006a;
  
  public static final int abc_ic_voice_search_api_material = 0x7f08006b;
  
  public static final int abc_item_background_holo_dark = 0x7f08006c;
  
  public static final int abc_item_background_holo_light = 0x7f08006d;
  
  public static final int abc_list_divider_material = 0x7f08006e;
  
  public static final int abc_list_divider_mtrl_alpha = 0x7f08006f;
  
  public static final int abc_list_focused_holo = 0x7f080070;
  
  public static final int abc_list_longpressed_holo = 0x7f080071;
  
  public static final int abc_list_pressed_holo_dark = 0x7f080072;
  
  public static final int abc_list_pressed_holo_light = 0x7f080073;
  
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080074;
  
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080075;
  
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080076;
  
  public static final int abc_list_selector_disabled_holo_light = 0x7f080077;
  
  public static final int abc_list_selector_holo_dark = 0x7f080078;
  
  public static final int abc_list_selector_holo_light = 0x7f080079;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08007a;
  
  public static final int abc_popup_background_mtrl_mult = 0x7f08007b;
  
  public static final int abc_ratingbar_indicator_material = 0x7f08007c;
  
  public static final int abc_ratingbar_material = 0x7f08007d;
  
  public static final int abc_ratingbar_small_material = 0x7f08007e;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08007f;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080080;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080081;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080082;
  
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080083;
  
  public static final int abc_seekbar_thumb_material = 0x7f080084;
  
  public static final int abc_seekbar_tick_mark_material = 0x7f080085;
  
  public static final int abc_seekbar_track_material = 0x7f080086;
  
  public static final int abc_spinner_mtrl_am_alpha = 0x7f080087;
  
  public static final int abc_spinner_textfield_background_material = 0x7f080088;
  
  public static final int abc_star_black_48dp = 0x7f080089;
  
  public static final int abc_star_half_black_48dp = 0x7f08008a;
  
  public static final int abc_switch_thumb_material = 0x7f08008b;
  
  public static final int abc_switch_track_mtrl_alpha = 0x7f08008c;
  
  public static final int abc_tab_indicator_material = 0x7f08008d;
  
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08008e;
  
  public static final int abc_text_cursor_material = 0x7f08008f;
  
  public static final int abc_text_select_handle_left_mtrl = 0x7f080090;
  
  public static final int abc_text_select_handle_middle_mtrl = 0x7f080091;
  
  public static final int abc_text_select_handle_right_mtrl = 0x7f080092;
  
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080093;
  
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080094;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080095;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080096;
  
  public static final int abc_textfield_search_material = 0x7f080097;
  
  public static final int abc_vector_test = 0x7f080098;
  
  /**
   * Numbering jumps here. abc_vector_test is 0x7f080098 and avd_hide_password is 0x7f080121, a gap
   * of 0x89, or 137. Names that sort next to each other need not hold neighbouring values, so no
   * ID can be found by adding one to another.
   */
  public static final int avd_hide_password = 0x7f080121;
  
  public static final int avd_show_password = 0x7f080122;
  
  public static final int btn_checkbox_checked_mtrl = 0x7f080129;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08012a;
  
  public static final int btn_checkbox_unchecked_mtrl = 0x7f08012b;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08012c;
  
  /**
   * Another gap: btn_checkbox_unchecked_to_checked_mtrl_animation above is 0x7f08012c and this is
   * 0x7f08012e, so 0x7f08012d belongs to none of the constants here. Apart from that, the btn_ run
   * steps by one up to 0x7f080131.
   */
  public static final int btn_radio_off_mtrl = 0x7f08012e;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08012f;
  
  public static final int btn_radio_on_mtrl = 0x7f080130;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080131;
  
  /**
   * Values resume at 0x7f08018b, which is 90 above btn_radio_on_to_off_mtrl_animation at
   * 0x7f080131. The five design_ constants then run one apart through design_snackbar_background
   * at 0x7f08018f.
   */
  public static final int design_fab_background = 0x7f08018b;
  
  public static final int design_ic_visibility = 0x7f08018c;
  
  public static final int design_ic_visibility_off = 0x7f08018d;
  
  public static final int design_password_eye = 0x7f08018e;
  
  public static final int design_snackbar_background = 0x7f08018f;
  
  /**
   * Among the ic_ constants, only short runs are consecutive. ic_clear_black_24 at 0x7f0801c6 is
   * twelve above this one at 0x7f0801ba, while ic_clock_black_24dp follows it directly at
   * 0x7f0801c7.
   */
  public static final int ic_arrow_back_black_24 = 0x7f0801ba;
  
  public static final int ic_clear_black_24 = 0x7f0801c6;
  
  public static final int ic_clock_black_24dp = 0x7f0801c7;
  
  public static final int ic_keyboard_black_24dp = 0x7f0801eb;
  
  public static final int ic_m3_chip_check = 0x7f0801ec;
  
  public static final int ic_m3_chip_checked_circle = 0x7f0801ed;
  
  public static final int ic_m3_chip_close = 0x7f0801ee;
  
  /**
   * ic_mtrl_checked_circle at 0x7f080276 lies 136 above ic_m3_chip_close at 0x7f0801ee, even
   * though the two names sort side by side. Order by value and order by name agree throughout the
   * class, but spacing does not.
   */
  public static final int ic_mtrl_checked_circle = 0x7f080276;
  
  public static final int ic_mtrl_chip_checked_black = 0x7f080277;
  
  public static final int ic_mtrl_chip_checked_circle = 0x7f080278;
  
  public static final int ic_mtrl_chip_close_circle = 0x7f080279;
  
  public static final int ic_search_black_24 = 0x7f08027a;
  
  /**
   * The eleven m3_ constants run one apart, from 0x7f0802b5 here to m3_tabs_transparent_background
   * at 0x7f0802bf.
   */
  public static final int m3_appbar_background = 0x7f0802b5;
  
  public static final int m3_avd_hide_password = 0x7f0802b6;
  
  public static final int m3_avd_show_password = 0x7f0802b7;
  
  public static final int m3_password_eye = 0x7f0802b8;
  
  public static final int m3_popupmenu_background_overlay = 0x7f0802b9;
  
  public static final int m3_radiobutton_ripple = 0x7f0802ba;
  
  public static final int m3_selection_control_ripple = 0x7f0802bb;
  
  public static final int m3_tabs_background = 0x7f0802bc;
  
  public static final int m3_tabs_line_indicator = 0x7f0802bd;
  
  public static final int m3_tabs_rounded_line_indicator = 0x7f0802be;
  
  public static final int m3_tabs_transparent_background = 0x7f0802bf;
  
  /**
   * material_cursor_drawable takes 0x7f0802c1, so 0x7f0802c0 is skipped after the m3_ run. The
   * material_ group then continues one step at a time to 0x7f0802ca.
   */
  public static final int material_cursor_drawable = 0x7f0802c1;
  
  public static final int material_ic_calendar_black_24dp = 0x7f0802c2;
  
  public static final int material_ic_clear_black_24dp = 0x7f0802c3;
  
  public static final int material_ic_edit_black_24dp = 0x7f0802c4;
  
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0802c5;
  
  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0802c6;
  
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0802c7;
  
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0802c8;
  
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0802c9;
  
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0802ca;
  
  /**
   * The 37 mtrl_ constants form one unbroken run, from 0x7f080370 here to
   * mtrl_tabs_default_indicator at 0x7f080394. That follows from 0x394 minus 0x370 being 0x24, or
   * 36 steps.
   */
  public static final int mtrl_bottomsheet_drag_handle = 0x7f080370;
  
  public static final int mtrl_checkbox_button = 0x7f080371;
  
  /**
   * The checkbox names below differ only in trailing words, and their values follow that
   * alphabetical order. For example, _icon_checked_indeterminate at 0x7f080374 comes before
   * _icon_checked_unchecked at 0x7f080375.
   */
  public static final int mtrl_checkbox_button_checked_unchecked = 0x7f080372;
  
  public static final int mtrl_checkbox_button_icon = 0x7f080373;
  
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080374;
  
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f080375;
  
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f080376;
  
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080377;
  
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080378;
  
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080379;
  
  public static final int mtrl_checkbox_button_unchecked_checked = 0x7f08037a;
  
  public static final int mtrl_dialog_background = 0x7f08037b;
  
  public static final int mtrl_dropdown_arrow = 0x7f08037c;
  
  public static final int mtrl_ic_arrow_drop_down = 0x7f08037d;
  
  public static final int mtrl_ic_arrow_drop_up = 0x7f08037e;
  
  public static final int mtrl_ic_cancel = 0x7f08037f;
  
  public static final int mtrl_ic_check_mark = 0x7f080380;
  
  public static final int mtrl_ic_checkbox_checked = 0x7f080381;
  
  public static final int mtrl_ic_checkbox_unchecked = 0x7f080382;
  
  public static final int mtrl_ic_error = 0x7f080383;
  
  public static final int mtrl_ic_indeterminate = 0x7f080384;
  
  public static final int mtrl_navigation_bar_item_background = 0x7f080385;
  
  public static final int mtrl_popupmenu_background = 0x7f080386;
  
  public static final int mtrl_popupmenu_background_overlay = 0x7f080387;
  
  /**
   * The thumb variants are ordered by the full name, not grouped by state.
   * mtrl_switch_thumb_checked_pressed at 0x7f08038a comes before
   * mtrl_switch_thumb_checked_unchecked at 0x7f08038b, because "p" sorts before "u".
   */
  public static final int mtrl_switch_thumb = 0x7f080388;
  
  public static final int mtrl_switch_thumb_checked = 0x7f080389;
  
  public static final int mtrl_switch_thumb_checked_pressed = 0x7f08038a;
  
  public static final int mtrl_switch_thumb_checked_unchecked = 0x7f08038b;
  
  public static final int mtrl_switch_thumb_pressed = 0x7f08038c;
  
  public static final int mtrl_switch_thumb_pressed_checked = 0x7f08038d;
  
  public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f08038e;
  
  public static final int mtrl_switch_thumb_unchecked = 0x7f08038f;
  
  public static final int mtrl_switch_thumb_unchecked_checked = 0x7f080390;
  
  public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f080391;
  
  public static final int mtrl_switch_track = 0x7f080392;
  
  public static final int mtrl_switch_track_decoration = 0x7f080393;
  
  public static final int mtrl_tabs_default_indicator = 0x7f080394;
  
  /**
   * navigation_empty_icon at 0x7f0803a9 sits 21 above mtrl_tabs_default_indicator at 0x7f080394.
   * The eight notification_ constants after it then run one apart from 0x7f0803aa to 0x7f0803b1.
   */
  public static final int navigation_empty_icon = 0x7f0803a9;
  
  public static final int notification_action_background = 0x7f0803aa;
  
  public static final int notification_bg = 0x7f0803ab;
  
  public static final int notification_bg_low = 0x7f0803ac;
  
  public static final int notification_bg_low_normal = 0x7f0803ad;
  
  public static final int notification_bg_low_pressed = 0x7f0803ae;
  
  public static final int notification_bg_normal = 0x7f0803af;
  
  public static final int notification_bg_normal_pressed = 0x7f0803b0;
  
  public static final int notification_icon_background = 0x7f0803b1;
  
  /**
   * Four values, 0x7f0803b2 through 0x7f0803b5, fall between notification_icon_background and this
   * constant at 0x7f0803b6, and none of them is named here.
   */
  public static final int notification_template_icon_bg = 0x7f0803b6;
  
  public static final int notification_template_icon_low_bg = 0x7f0803b7;
  
  public static final int notification_tile_bg = 0x7f0803b8;
  
  public static final int notify_panel_notification_icon_bg = 0x7f0803b9;
  
  /**
   * test_level_drawable at 0x7f08040a is 81 above notify_panel_notification_icon_bg at 0x7f0803b9,
   * the last and largest gap before the final three values.
   */
  public static final int test_level_drawable = 0x7f08040a;
  
  public static final int tooltip_frame_dark = 0x7f08040b;
  
  /**
   * This constant holds the largest value in the class, 0x7f08040c, and
   * abc_ab_share_pack_mtrl_alpha holds the smallest, 0x7f08004a. Both are below 0x7fffffff, so
   * every value here is a positive int, and plain signed comparisons order them the same way as
   * their names.
   */
  public static final int tooltip_frame_light = 0x7f08040c;
}
