/*
 * Maps string names to fixed int ids in public static final int fields. Those with an initializer
 * are compile-time constants inlined into the classes that read them. The blank ones are set in
 * the static block and read from this class at run time.
 */
package app.resources;

public final class StringIds {
  public static final int abc_action_bar_home_description = 2131886082;
  
  /**
   * Blank final set to 2131886083 in the static block, filling the slot between
   * abc_action_bar_home_description (2131886082) and abc_action_menu_overflow_description
   * (2131886084).
   */
  public static final int abc_action_bar_up_description;
  
  public static final int abc_action_menu_overflow_description = 2131886084;
  
  public static final int abc_action_mode_done = 2131886085;
  
  public static final int abc_activity_chooser_view_see_all = 2131886086;
  
  public static final int abc_activitychooserview_choose_application = 2131886087;
  
  public static final int abc_capital_off = 2131886088;
  
  public static final int abc_capital_on = 2131886089;
  
  /**
   * The ten fields from here to abc_prepend_shortcut_label are all blank finals and take
   * 2131886090 through 2131886099 in order.
   */
  public static final int abc_menu_alt_shortcut_label;
  
  public static final int abc_menu_ctrl_shortcut_label;
  
  public static final int abc_menu_delete_shortcut_label;
  
  public static final int abc_menu_enter_shortcut_label;
  
  public static final int abc_menu_function_shortcut_label;
  
  public static final int abc_menu_meta_shortcut_label;
  
  public static final int abc_menu_shift_shortcut_label;
  
  public static final int abc_menu_space_shortcut_label;
  
  public static final int abc_menu_sym_shortcut_label;
  
  public static final int abc_prepend_shortcut_label;
  
  public static final int abc_search_hint = 2131886100;
  
  public static final int abc_searchview_description_clear = 2131886101;
  
  public static final int abc_searchview_description_query = 2131886102;
  
  public static final int abc_searchview_description_search;
  
  public static final int abc_searchview_description_submit = 2131886104;
  
  public static final int abc_searchview_description_voice = 2131886105;
  
  public static final int abc_shareactionprovider_share_with = 2131886106;
  
  public static final int abc_shareactionprovider_share_with_application = 2131886107;
  
  public static final int abc_toolbar_collapse_description = 2131886108;
  
  /**
   * The fields above, with their static-block values, cover 2131886082 through 2131886108 once
   * each; this one and the next jump to 2131886780 and 2131886836.
   */
  public static final int search_menu_title = 2131886780;
  
  public static final int status_bar_notification_info_overflow = 2131886836;
  
  static {
    // Each blank final above is assigned here once; leaving any out makes the class fail to
    // compile.
    abc_action_bar_up_description = 2131886083;
    abc_menu_alt_shortcut_label = 2131886090;
    abc_menu_ctrl_shortcut_label = 2131886091;
    abc_menu_delete_shortcut_label = 2131886092;
    abc_menu_enter_shortcut_label = 2131886093;
    abc_menu_function_shortcut_label = 2131886094;
    abc_menu_meta_shortcut_label = 2131886095;
    abc_menu_shift_shortcut_label = 2131886096;
    abc_menu_space_shortcut_label = 2131886097;
    abc_menu_sym_shortcut_label = 2131886098;
    abc_prepend_shortcut_label = 2131886099;
    abc_searchview_description_search = 2131886103;
  }
}
