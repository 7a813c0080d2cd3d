/*
 * Holds the integer ids of the Android layout resources this package can name, one public static
 * final int per layout, so code can refer to a layout by field instead of by a literal number. It
 * has no methods and no changing state. Each field is a compile-time constant, so javac copies its
 * value into any class that reads it, and an edited value only reaches callers that are
 * recompiled. Ids of this kind are what platform calls such as setContentView or
 * LayoutInflater.inflate take.
 */
package ixtafen.k3dengine;

/**
 * Final with a private constructor, so the class can be neither subclassed nor instantiated from
 * outside. Its fields are read statically, as R$layout.name.
 */
public final class R$layout {

    /**
     * Empty and private, so no code outside the class can create an instance, and nothing inside
     * the class calls it.
     */
    private R$layout() {
    }

    /**
     * In this list each value is larger than the one before it and the names run in alphabetical
     * order. 2131623936 opens a run where every following abc_ id is exactly one higher than the
     * previous one.
     */
    public static final int abc_action_bar_title_item = 2131623936;
    public static final int abc_action_bar_up_container = 2131623937;
    public static final int abc_action_menu_item_layout = 2131623938;
    public static final int abc_action_menu_layout = 2131623939;
    public static final int abc_action_mode_bar = 2131623940;
    public static final int abc_action_mode_close_item_material = 2131623941;
    public static final int abc_activity_chooser_view = 2131623942;
    public static final int abc_activity_chooser_view_list_item = 2131623943;
    public static final int abc_alert_dialog_button_bar_material = 2131623944;
    public static final int abc_alert_dialog_material = 2131623945;
    public static final int abc_alert_dialog_title_material = 2131623946;
    public static final int abc_cascading_menu_item_layout = 2131623947;
    public static final int abc_dialog_title_material = 2131623948;
    public static final int abc_expanded_menu_layout = 2131623949;
    public static final int abc_list_menu_item_checkbox = 2131623950;
    public static final int abc_list_menu_item_icon = 2131623951;
    public static final int abc_list_menu_item_layout = 2131623952;
    public static final int abc_list_menu_item_radio = 2131623953;
    public static final int abc_popup_menu_header_item_layout = 2131623954;
    public static final int abc_popup_menu_item_layout = 2131623955;
    public static final int abc_screen_content_include = 2131623956;
    public static final int abc_screen_simple = 2131623957;
    public static final int abc_screen_simple_overlay_action_mode = 2131623958;
    public static final int abc_screen_toolbar = 2131623959;
    public static final int abc_search_dropdown_item_icons_2line = 2131623960;
    public static final int abc_search_view = 2131623961;
    public static final int abc_select_dialog_material = 2131623962;
    /**
     * abc_tooltip at 2131623963 closes the abc_ run. From 2131623936 to 2131623963 is 27 steps,
     * which matches the 28 abc_ fields listed with no number skipped.
     */
    public static final int abc_tooltip = 2131623963;
    /**
     * The jump from 2131623963 to 2131623987 skips 23 numbers, so the ids here are not contiguous
     * and no field in this class holds a value between them. A neighbour's value plus an offset is
     * therefore not a safe way to reach a field's id.
     */
    public static final int applovin_native_ad_media_view = 2131623987;
    public static final int browser_actions_context_menu_page = 2131623999;
    public static final int browser_actions_context_menu_row = 2131624000;
    /**
     * The five com_facebook_ ids run from 2131624006 to 2131624010 with no gap. The next field,
     * controls, sits at 2131624012, so 2131624011 has no field here.
     */
    public static final int com_facebook_activity_layout = 2131624006;
    public static final int com_facebook_device_auth_dialog_fragment = 2131624007;
    public static final int com_facebook_login_fragment = 2131624008;
    public static final int com_facebook_smart_device_dialog_fragment = 2131624009;
    public static final int com_facebook_tooltip_bubble = 2131624010;
    /**
     * controls at 2131624012 and custom_dialog at 2131624014 are two apart, and the value between
     * them belongs to no field in this class.
     */
    public static final int controls = 2131624012;
    public static final int custom_dialog = 2131624014;
    /**
     * The design_ block holds 15 consecutive ids, from 2131624024 up to 2131624038 on
     * design_text_input_start_icon.
     */
    public static final int design_bottom_navigation_item = 2131624024;
    public static final int design_bottom_sheet_dialog = 2131624025;
    public static final int design_layout_snackbar = 2131624026;
    public static final int design_layout_snackbar_include = 2131624027;
    public static final int design_layout_tab_icon = 2131624028;
    public static final int design_layout_tab_text = 2131624029;
    public static final int design_menu_item_action_area = 2131624030;
    public static final int design_navigation_item = 2131624031;
    public static final int design_navigation_item_header = 2131624032;
    public static final int design_navigation_item_separator = 2131624033;
    public static final int design_navigation_item_subheader = 2131624034;
    public static final int design_navigation_menu = 2131624035;
    public static final int design_navigation_menu_item = 2131624036;
    public static final int design_text_input_end_icon = 2131624037;
    public static final int design_text_input_start_icon = 2131624038;
    /**
     * The ten ew_policy_ ids run from 2131624052 to 2131624061. The ewc_ ids continue at
     * 2131624062 without a gap, so the two prefixes share one unbroken run of 15 values.
     */
    public static final int ew_policy_dialog_auth_exit_confirm = 2131624052;
    public static final int ew_policy_dialog_health_system = 2131624053;
    public static final int ew_policy_dialog_health_tips = 2131624054;
    public static final int ew_policy_dialog_network_error = 2131624055;
    public static final int ew_policy_dialog_policy_exit_confirm = 2131624056;
    public static final int ew_policy_dialog_private_policy = 2131624057;
    public static final int ew_policy_dialog_private_policy_gp = 2131624058;
    public static final int ew_policy_dialog_real_name_auth = 2131624059;
    public static final int ew_policy_dialog_school_age = 2131624060;
    public static final int ew_policy_toast = 2131624061;
    public static final int ewc_dialog_age_confirm = 2131624062;
    public static final int ewc_dialog_datepicker = 2131624063;
    public static final int ewc_dialog_private_policy = 2131624064;
    public static final int ewc_dialog_private_policy2 = 2131624065;
    public static final int ewc_follow = 2131624066;
    /**
     * The name carries the same ixtafen prefix as this package. 2131624094 stands alone, with gaps
     * on both sides: after 2131624066 and before 2131624152.
     */
    public static final int ixtafen_sdk_toast_layout = 2131624094;
    public static final int lib_page_activity_windows_layout = 2131624152;
    /**
     * linear_player_count_down (2131624153) and player_count_down (2131624327) are separate fields
     * with distinct values despite their similar names, so they cannot be swapped for one another.
     */
    public static final int linear_player_count_down = 2131624153;
    public static final int loading_alert = 2131624154;
    /**
     * The material_ block has 14 consecutive ids, from 2131624159 to 2131624172. The
     * max_native_ad_ block then starts at 2131624174, skipping 2131624173.
     */
    public static final int material_chip_input_combo = 2131624159;
    public static final int material_clock_display = 2131624160;
    public static final int material_clock_display_divider = 2131624161;
    public static final int material_clock_period_toggle = 2131624162;
    public static final int material_clock_period_toggle_land = 2131624163;
    public static final int material_clockface_textview = 2131624164;
    public static final int material_clockface_view = 2131624165;
    public static final int material_radial_view_group = 2131624166;
    public static final int material_textinput_timepicker = 2131624167;
    public static final int material_time_chip = 2131624168;
    public static final int material_time_input = 2131624169;
    public static final int material_timepicker = 2131624170;
    public static final int material_timepicker_dialog = 2131624171;
    public static final int material_timepicker_textinput_display = 2131624172;
    /**
     * The eleven max_native_ad_ ids run without a break from 2131624174 to 2131624184.
     */
    public static final int max_native_ad_banner_icon_and_text_layout = 2131624174;
    public static final int max_native_ad_banner_view = 2131624175;
    public static final int max_native_ad_leader_view = 2131624176;
    public static final int max_native_ad_media_banner_view = 2131624177;
    public static final int max_native_ad_medium_template_1 = 2131624178;
    public static final int max_native_ad_mrec_view = 2131624179;
    public static final int max_native_ad_recycler_view_item = 2131624180;
    public static final int max_native_ad_small_template_1 = 2131624181;
    public static final int max_native_ad_vertical_banner_view = 2131624182;
    public static final int max_native_ad_vertical_leader_view = 2131624183;
    public static final int max_native_ad_vertical_media_banner_view = 2131624184;
    /**
     * The mbridge_ ids are not contiguous. For example, mbridge_cm_alertview is 2131624188 but
     * mbridge_cm_feedbackview is 2131624190, and the landscape and portrait end card layouts are
     * 2131624205 and 2131624207.
     */
    public static final int mbridge_bt_container = 2131624187;
    public static final int mbridge_cm_alertview = 2131624188;
    public static final int mbridge_cm_feedbackview = 2131624190;
    public static final int mbridge_interstitial_activity = 2131624192;
    public static final int mbridge_more_offer_activity = 2131624193;
    public static final int mbridge_nativex_fullbasescreen = 2131624194;
    public static final int mbridge_nativex_fullscreen_top = 2131624195;
    public static final int mbridge_nativex_mbmediaview = 2131624196;
    public static final int mbridge_nativex_playerview = 2131624197;
    public static final int mbridge_playercommon_player_view = 2131624201;
    public static final int mbridge_reward_activity_video_templete = 2131624202;
    public static final int mbridge_reward_activity_video_templete_transparent = 2131624203;
    public static final int mbridge_reward_clickable_cta = 2131624204;
    public static final int mbridge_reward_end_card_layout_landscape = 2131624205;
    public static final int mbridge_reward_end_card_layout_portrait = 2131624207;
    public static final int mbridge_reward_end_card_more_offer_item = 2131624209;
    public static final int mbridge_reward_endcard_h5 = 2131624210;
    public static final int mbridge_reward_endcard_native_hor = 2131624213;
    public static final int mbridge_reward_endcard_native_land = 2131624214;
    public static final int mbridge_reward_endcard_vast = 2131624215;
    public static final int mbridge_reward_layer_floor = 2131624216;
    public static final int mbridge_reward_layer_floor_bottom = 2131624222;
    public static final int mbridge_reward_videoview_item = 2131624226;
    public static final int mbridge_same_choice_one_layout_landscape = 2131624228;
    public static final int mbridge_same_choice_one_layout_portrait = 2131624229;
    /**
     * mdtb_interstitial_ad is 2131624232 and the first mediation_debugger_ id follows at
     * 2131624233. The second mediation_debugger_ id then jumps to 2131624238.
     */
    public static final int mdtb_interstitial_ad = 2131624232;
    public static final int mediation_debugger_ad_unit_detail_activity = 2131624233;
    public static final int mediation_debugger_multi_ad_activity = 2131624238;
    /**
     * The mtrl_ ids from 2131624273 to 2131624290 are consecutive, 18 fields in all.
     * mtrl_picker_actions then starts at 2131624292, leaving 2131624291 without a field here.
     */
    public static final int mtrl_alert_dialog = 2131624273;
    public static final int mtrl_alert_dialog_actions = 2131624274;
    public static final int mtrl_alert_dialog_title = 2131624275;
    public static final int mtrl_alert_select_dialog_item = 2131624276;
    public static final int mtrl_alert_select_dialog_multichoice = 2131624277;
    public static final int mtrl_alert_select_dialog_singlechoice = 2131624278;
    public static final int mtrl_calendar_day = 2131624279;
    public static final int mtrl_calendar_day_of_week = 2131624280;
    public static final int mtrl_calendar_days_of_week = 2131624281;
    public static final int mtrl_calendar_horizontal = 2131624282;
    public static final int mtrl_calendar_month = 2131624283;
    public static final int mtrl_calendar_month_labeled = 2131624284;
    public static final int mtrl_calendar_month_navigation = 2131624285;
    public static final int mtrl_calendar_months = 2131624286;
    public static final int mtrl_calendar_vertical = 2131624287;
    public static final int mtrl_calendar_year = 2131624288;
    public static final int mtrl_layout_snackbar = 2131624289;
    public static final int mtrl_layout_snackbar_include = 2131624290;
    public static final int mtrl_picker_actions = 2131624292;
    public static final int mtrl_picker_dialog = 2131624293;
    public static final int mtrl_picker_fullscreen = 2131624294;
    public static final int mtrl_picker_header_dialog = 2131624295;
    public static final int mtrl_picker_header_fullscreen = 2131624296;
    public static final int mtrl_picker_header_selection_text = 2131624297;
    public static final int mtrl_picker_header_title_text = 2131624298;
    public static final int mtrl_picker_header_toggle = 2131624299;
    public static final int mtrl_picker_text_input_date = 2131624300;
    public static final int mtrl_picker_text_input_date_range = 2131624301;
    /**
     * The 15 notification_ ids run without a gap from 2131624306 to 2131624320.
     */
    public static final int notification_action = 2131624306;
    public static final int notification_action_tombstone = 2131624307;
    public static final int notification_media_action = 2131624308;
    public static final int notification_media_cancel_action = 2131624309;
    public static final int notification_template_big_media = 2131624310;
    public static final int notification_template_big_media_custom = 2131624311;
    public static final int notification_template_big_media_narrow = 2131624312;
    public static final int notification_template_big_media_narrow_custom = 2131624313;
    public static final int notification_template_custom_big = 2131624314;
    public static final int notification_template_icon_group = 2131624315;
    public static final int notification_template_lines_media = 2131624316;
    public static final int notification_template_media = 2131624317;
    public static final int notification_template_media_custom = 2131624318;
    public static final int notification_template_part_chronometer = 2131624319;
    public static final int notification_template_part_time = 2131624320;
    public static final int player_count_down = 2131624327;
    /**
     * The three select_dialog_ ids, 2131624376 to 2131624378, are consecutive, and each name ends
     * in _material.
     */
    public static final int select_dialog_item_material = 2131624376;
    public static final int select_dialog_multichoice_material = 2131624377;
    public static final int select_dialog_singlechoice_material = 2131624378;
    public static final int support_simple_spinner_dropdown_item = 2131624382;
    /**
     * The test_ ids skip one value: test_design_radiobutton is 2131624387 and
     * test_reflow_chipgroup is 2131624389. The four test_toolbar ids after that, 2131624390 to
     * 2131624393, are consecutive.
     */
    public static final int test_action_chip = 2131624384;
    public static final int test_chip_zero_corner_radius = 2131624385;
    public static final int test_design_checkbox = 2131624386;
    public static final int test_design_radiobutton = 2131624387;
    public static final int test_reflow_chipgroup = 2131624389;
    public static final int test_toolbar = 2131624390;
    public static final int test_toolbar_custom_background = 2131624391;
    public static final int test_toolbar_elevation = 2131624392;
    public static final int test_toolbar_surface = 2131624393;
    /**
     * The five text_view_ ids from 2131624394 to 2131624398 end the class. 2131624398 is the
     * largest value here and still far below Integer.MAX_VALUE, 2147483647, so it fits in an int.
     */
    public static final int text_view_with_line_height_from_appearance = 2131624394;
    public static final int text_view_with_line_height_from_layout = 2131624395;
    public static final int text_view_with_line_height_from_style = 2131624396;
    public static final int text_view_with_theme_line_height = 2131624397;
    public static final int text_view_without_line_height = 2131624398;
}
