/*
 * Gives each layout a fixed int id, held in public static final int fields with no methods. Fields
 * with an initializer are compile-time constants copied into the classes that read them. The blank
 * ones get their value in the static block at the end, so they are read from this class at run
 * time, after it has been initialized.
 */
package app.resources;

public final class LayoutIds {
  /**
   * Set in the static block to 2131492864, the lowest value here; the two styles together fill
   * each number from 2131492864 to 2131492891 once.
   */
  public static final int abc_action_bar_title_item;
  
  public static final int abc_action_bar_up_container = 2131492865;
  
  public static final int abc_action_menu_item_layout;
  
  public static final int abc_action_menu_layout;
  
  public static final int abc_action_mode_bar = 2131492868;
  
  public static final int abc_action_mode_close_item_material;
  
  public static final int abc_activity_chooser_view = 2131492870;
  
  public static final int abc_activity_chooser_view_list_item = 2131492871;
  
  public static final int abc_alert_dialog_button_bar_material = 2131492872;
  
  public static final int abc_alert_dialog_material = 2131492873;
  
  public static final int abc_alert_dialog_title_material = 2131492874;
  
  public static final int abc_cascading_menu_item_layout;
  
  public static final int abc_dialog_title_material;
  
  public static final int abc_expanded_menu_layout;
  
  public static final int abc_list_menu_item_checkbox;
  
  public static final int abc_list_menu_item_icon;
  
  public static final int abc_list_menu_item_layout;
  
  public static final int abc_list_menu_item_radio;
  
  public static final int abc_popup_menu_header_item_layout;
  
  public static final int abc_popup_menu_item_layout;
  
  public static final int abc_screen_content_include = 2131492884;
  
  public static final int abc_screen_simple;
  
  public static final int abc_screen_simple_overlay_action_mode;
  
  public static final int abc_screen_toolbar;
  
  public static final int abc_search_dropdown_item_icons_2line;
  
  public static final int abc_search_view;
  
  public static final int abc_select_dialog_material = 2131492890;
  
  public static final int abc_tooltip;
  
  /**
   * After abc_tooltip (2131492891) the values jump to 2131492957, then to 2131493051 for the
   * notification layouts.
   */
  public static final int custom_dialog = 2131492957;
  
  public static final int notification_action = 2131493051;
  
  public static final int notification_action_tombstone = 2131493052;
  
  public static final int notification_template_custom_big = 2131493059;
  
  public static final int notification_template_icon_group = 2131493060;
  
  public static final int notification_template_part_chronometer = 2131493064;
  
  public static final int notification_template_part_time = 2131493065;
  
  public static final int select_dialog_item_material = 2131493069;
  
  public static final int select_dialog_multichoice_material = 2131493070;
  
  public static final int select_dialog_singlechoice_material = 2131493071;
  
  /**
   * The only blank final outside the first run: the static block gives it 2131493072, next after
   * select_dialog_singlechoice_material's 2131493071.
   */
  public static final int support_simple_spinner_dropdown_item;
  
  static {
    // Assigns each blank final exactly once, in ascending order of value; since these are not
    // constant expressions, none of these fields can serve as a case label in a switch.
    abc_action_bar_title_item = 2131492864;
    abc_action_menu_item_layout = 2131492866;
    abc_action_menu_layout = 2131492867;
    abc_action_mode_close_item_material = 2131492869;
    abc_cascading_menu_item_layout = 2131492875;
    abc_dialog_title_material = 2131492876;
    abc_expanded_menu_layout = 2131492877;
    abc_list_menu_item_checkbox = 2131492878;
    abc_list_menu_item_icon = 2131492879;
    abc_list_menu_item_layout = 2131492880;
    abc_list_menu_item_radio = 2131492881;
    abc_popup_menu_header_item_layout = 2131492882;
    abc_popup_menu_item_layout = 2131492883;
    abc_screen_simple = 2131492885;
    abc_screen_simple_overlay_action_mode = 2131492886;
    abc_screen_toolbar = 2131492887;
    abc_search_dropdown_item_icons_2line = 2131492888;
    abc_search_view = 2131492889;
    abc_tooltip = 2131492891;
    support_simple_spinner_dropdown_item = 2131493072;
  }
}
