/*
 * Maps names to fixed int ids that other code passes around in place of the drawables themselves;
 * the class holds only public static final int fields and no methods. Fields given a literal in
 * their declaration are compile-time constants that javac copies into every class that reads them.
 * The rest are blank finals that the static block at the end assigns once, when the class is
 * initialized. Both kinds are read the same way from source, but only the first kind may appear as
 * a switch case label or an annotation value.
 */
package app.resources;

/**
 * Fields are declared in ascending order of their values, and the static block keeps that order,
 * so a value traced back from elsewhere can be found by its position.
 */
public final class DrawableIds {
  /**
   * Blank final with no initializer here; the static block gives it 2131230726. Because that is
   * not a constant expression, other classes load it from this class at run time, and the first
   * such read triggers this class's static initialization.
   */
  public static final int abc_ab_share_pack_mtrl_alpha;
  
  /**
   * Initialized in place with a literal, so this is a constant variable. A reader gets 2131230727
   * copied into its own bytecode and never loads DrawableIds for it, so changing the number means
   * recompiling every reader.
   */
  public static final int abc_action_bar_item_background_material = 2131230727;
  
  public static final int abc_btn_borderless_material;
  
  public static final int abc_btn_check_material;
  
  public static final int abc_btn_check_material_anim;
  
  /**
   * The two kinds of field interleave by value: 2131230731 and 2131230732 here sit between
   * abc_btn_check_material_anim (2131230730) and abc_btn_colored_material (2131230733), both set
   * in the static block.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
  
  public static final int abc_btn_colored_material;
  
  public static final int abc_btn_default_mtrl_shape;
  
  public static final int abc_btn_radio_material;
  
  public static final int abc_btn_radio_material_anim;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230737;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230738;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230739;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230740;
  
  public static final int abc_cab_background_internal_bg;
  
  public static final int abc_cab_background_top_material;
  
  public static final int abc_cab_background_top_mtrl_alpha;
  
  public static final int abc_control_background_material = 2131230744;
  
  public static final int abc_dialog_material_background;
  
  public static final int abc_edit_text_material;
  
  public static final int abc_ic_ab_back_material;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230748;
  
  public static final int abc_ic_clear_material = 2131230749;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha;
  
  public static final int abc_ic_go_search_api_material = 2131230751;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha;
  
  public static final int abc_ic_menu_cut_mtrl_alpha;
  
  public static final int abc_ic_menu_overflow_material = 2131230754;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha;
  
  public static final int abc_ic_menu_share_mtrl_alpha;
  
  /**
   * From 2131230758 through 2131230768 all eleven fields in a row are initialized in place, so
   * none of them has an entry in the static block.
   */
  public static final int abc_ic_search_api_material = 2131230758;
  
  public static final int abc_ic_star_black_16dp = 2131230759;
  
  public static final int abc_ic_star_black_36dp = 2131230760;
  
  public static final int abc_ic_star_black_48dp = 2131230761;
  
  public static final int abc_ic_star_half_black_16dp = 2131230762;
  
  public static final int abc_ic_star_half_black_36dp = 2131230763;
  
  public static final int abc_ic_star_half_black_48dp = 2131230764;
  
  public static final int abc_ic_voice_search_api_material = 2131230765;
  
  public static final int abc_item_background_holo_dark = 2131230766;
  
  public static final int abc_item_background_holo_light = 2131230767;
  
  public static final int abc_list_divider_material = 2131230768;
  
  /**
   * Turning a blank final into an in-place constant, or back, keeps its value but changes how
   * readers bind to it. A blank final static must be assigned exactly once, so removing its
   * static-block line without adding an initializer stops the class compiling.
   */
  public static final int abc_list_divider_mtrl_alpha;
  
  public static final int abc_list_focused_holo = 2131230770;
  
  public static final int abc_list_longpressed_holo = 2131230771;
  
  public static final int abc_list_pressed_holo_dark = 2131230772;
  
  public static final int abc_list_pressed_holo_light = 2131230773;
  
  public static final int abc_list_selector_background_transition_holo_dark = 2131230774;
  
  public static final int abc_list_selector_background_transition_holo_light = 2131230775;
  
  public static final int abc_list_selector_disabled_holo_dark = 2131230776;
  
  public static final int abc_list_selector_disabled_holo_light = 2131230777;
  
  public static final int abc_list_selector_holo_dark = 2131230778;
  
  public static final int abc_list_selector_holo_light = 2131230779;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult;
  
  public static final int abc_popup_background_mtrl_mult;
  
  public static final int abc_ratingbar_indicator_material;
  
  public static final int abc_ratingbar_material;
  
  public static final int abc_ratingbar_small_material;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230785;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230786;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230787;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230788;
  
  public static final int abc_scrubber_track_mtrl_alpha = 2131230789;
  
  public static final int abc_seekbar_thumb_material;
  
  public static final int abc_seekbar_tick_mark_material;
  
  public static final int abc_seekbar_track_material;
  
  public static final int abc_spinner_mtrl_am_alpha;
  
  public static final int abc_spinner_textfield_background_material;
  
  public static final int abc_switch_thumb_material;
  
  public static final int abc_switch_track_mtrl_alpha;
  
  public static final int abc_tab_indicator_material;
  
  public static final int abc_tab_indicator_mtrl_alpha = 2131230798;
  
  public static final int abc_text_cursor_material;
  
  public static final int abc_text_select_handle_left_mtrl_dark;
  
  public static final int abc_text_select_handle_left_mtrl_light;
  
  public static final int abc_text_select_handle_middle_mtrl_dark;
  
  public static final int abc_text_select_handle_middle_mtrl_light;
  
  public static final int abc_text_select_handle_right_mtrl_dark;
  
  public static final int abc_text_select_handle_right_mtrl_light;
  
  public static final int abc_textfield_activated_mtrl_alpha;
  
  public static final int abc_textfield_default_mtrl_alpha;
  
  public static final int abc_textfield_search_activated_mtrl_alpha;
  
  public static final int abc_textfield_search_default_mtrl_alpha;
  
  public static final int abc_textfield_search_material;
  
  /**
   * 2131230811 closes an unbroken run: the in-place values and the static-block values together
   * take each number from 2131230726 up to here once, with no repeat, so any new id in that range
   * would clash with an existing one.
   */
  public static final int abc_vector_test = 2131230811;
  
  /**
   * Values jump from 2131230811 to 2131230822 here; this group of eight then runs without a gap to
   * 2131230829.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230822;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230823;
  
  public static final int btn_checkbox_unchecked_mtrl = 2131230824;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230825;
  
  public static final int btn_radio_off_mtrl = 2131230826;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230827;
  
  public static final int btn_radio_on_mtrl = 2131230828;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230829;
  
  /**
   * The twelve notification ids take each number from 2131231129 to 2131231140 in turn.
   */
  public static final int notification_action_background = 2131231129;
  
  public static final int notification_bg = 2131231130;
  
  public static final int notification_bg_low = 2131231131;
  
  public static final int notification_bg_low_normal = 2131231132;
  
  public static final int notification_bg_low_pressed = 2131231133;
  
  public static final int notification_bg_normal = 2131231134;
  
  public static final int notification_bg_normal_pressed = 2131231135;
  
  public static final int notification_icon_background = 2131231136;
  
  public static final int notification_template_icon_bg = 2131231137;
  
  public static final int notification_template_icon_low_bg = 2131231138;
  
  public static final int notification_tile_bg = 2131231139;
  
  public static final int notify_panel_notification_icon_bg = 2131231140;
  
  /**
   * This id and the next, 2131231174 and 2131231175, are the highest values in the class.
   */
  public static final int tooltip_frame_dark = 2131231174;
  
  public static final int tooltip_frame_light = 2131231175;
  
  static {
    // Assigns each blank final declared above exactly once, in the same ascending order as the
    // declarations; javac rejects the class if one is left out or assigned twice.
    abc_ab_share_pack_mtrl_alpha = 2131230726;
    abc_btn_borderless_material = 2131230728;
    abc_btn_check_material = 2131230729;
    abc_btn_check_material_anim = 2131230730;
    abc_btn_colored_material = 2131230733;
    abc_btn_default_mtrl_shape = 2131230734;
    abc_btn_radio_material = 2131230735;
    abc_btn_radio_material_anim = 2131230736;
    abc_cab_background_internal_bg = 2131230741;
    abc_cab_background_top_material = 2131230742;
    abc_cab_background_top_mtrl_alpha = 2131230743;
    abc_dialog_material_background = 2131230745;
    abc_edit_text_material = 2131230746;
    abc_ic_ab_back_material = 2131230747;
    abc_ic_commit_search_api_mtrl_alpha = 2131230750;
    abc_ic_menu_copy_mtrl_am_alpha = 2131230752;
    abc_ic_menu_cut_mtrl_alpha = 2131230753;
    abc_ic_menu_paste_mtrl_am_alpha = 2131230755;
    abc_ic_menu_selectall_mtrl_alpha = 2131230756;
    abc_ic_menu_share_mtrl_alpha = 2131230757;
    abc_list_divider_mtrl_alpha = 2131230769;
    abc_menu_hardkey_panel_mtrl_mult = 2131230780;
    abc_popup_background_mtrl_mult = 2131230781;
    abc_ratingbar_indicator_material = 2131230782;
    abc_ratingbar_material = 2131230783;
    abc_ratingbar_small_material = 2131230784;
    // From here through abc_tab_indicator_material the block fills 2131230790 to 2131230797, the
    // eight numbers between the in-place values 2131230789 and 2131230798.
    abc_seekbar_thumb_material = 2131230790;
    abc_seekbar_tick_mark_material = 2131230791;
    abc_seekbar_track_material = 2131230792;
    abc_spinner_mtrl_am_alpha = 2131230793;
    abc_spinner_textfield_background_material = 2131230794;
    abc_switch_thumb_material = 2131230795;
    abc_switch_track_mtrl_alpha = 2131230796;
    abc_tab_indicator_material = 2131230797;
    abc_text_cursor_material = 2131230799;
    abc_text_select_handle_left_mtrl_dark = 2131230800;
    abc_text_select_handle_left_mtrl_light = 2131230801;
    abc_text_select_handle_middle_mtrl_dark = 2131230802;
    abc_text_select_handle_middle_mtrl_light = 2131230803;
    abc_text_select_handle_right_mtrl_dark = 2131230804;
    abc_text_select_handle_right_mtrl_light = 2131230805;
    abc_textfield_activated_mtrl_alpha = 2131230806;
    abc_textfield_default_mtrl_alpha = 2131230807;
    abc_textfield_search_activated_mtrl_alpha = 2131230808;
    abc_textfield_search_default_mtrl_alpha = 2131230809;
    // 2131230810 is the largest value set in this block; 2131230811 just after it belongs to
    // abc_vector_test, which is initialized in place.
    abc_textfield_search_material = 2131230810;
  }
}
