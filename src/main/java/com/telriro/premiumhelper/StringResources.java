/*
 * A flat table of int constants, one per named string, with no methods or state; callers read each
 * one by name. Each is a compile-time constant, so javac copies its value into every class that
 * uses it. A changed value only takes effect in callers that are recompiled. The values rise
 * strictly in declaration order, so no two names share a value and any of them can serve as a case
 * label in the same switch.
 */
package com.telriro.premiumhelper;

public final class StringResources {
    /**
     * The abc_ names form one unbroken run from 2131755015 to 2131755041: 27 names, each value
     * exactly one above the last. A name's zero-based position in the run is its value minus
     * 2131755015, so abc_capital_off is at 6.
     */
    public static final int abc_action_bar_home_description = 2131755015;
    public static final int abc_action_bar_up_description = 2131755016;
    public static final int abc_action_menu_overflow_description = 2131755017;
    public static final int abc_action_mode_done = 2131755018;
    public static final int abc_activity_chooser_view_see_all = 2131755019;
    public static final int abc_activitychooserview_choose_application = 2131755020;
    public static final int abc_capital_off = 2131755021;
    public static final int abc_capital_on = 2131755022;
    public static final int abc_menu_alt_shortcut_label = 2131755023;
    public static final int abc_menu_ctrl_shortcut_label = 2131755024;
    public static final int abc_menu_delete_shortcut_label = 2131755025;
    public static final int abc_menu_enter_shortcut_label = 2131755026;
    public static final int abc_menu_function_shortcut_label = 2131755027;
    public static final int abc_menu_meta_shortcut_label = 2131755028;
    public static final int abc_menu_shift_shortcut_label = 2131755029;
    public static final int abc_menu_space_shortcut_label = 2131755030;
    public static final int abc_menu_sym_shortcut_label = 2131755031;
    public static final int abc_prepend_shortcut_label = 2131755032;
    public static final int abc_search_hint = 2131755033;
    public static final int abc_searchview_description_clear = 2131755034;
    public static final int abc_searchview_description_query = 2131755035;
    public static final int abc_searchview_description_search = 2131755036;
    public static final int abc_searchview_description_submit = 2131755037;
    public static final int abc_searchview_description_voice = 2131755038;
    public static final int abc_shareactionprovider_share_with = 2131755039;
    public static final int abc_shareactionprovider_share_with_application = 2131755040;
    public static final int abc_toolbar_collapse_description = 2131755041;
    /**
     * After the abc_ run the values keep rising but skip numbers: 2131755041 is followed by
     * 2131755046, then 2131755048 and 2131755049. Across these breaks a value cannot be found by
     * adding one to its neighbour's.
     */
    public static final int androidx_startup = 2131755046;
    public static final int appbar_scrolling_view_behavior = 2131755048;
    public static final int applovin_list_item_image_description = 2131755049;
    /**
     * bottom_sheet_behavior and bottomsheet_action_expand_halfway take 2131755055 and 2131755056.
     * cancel and the three character_counter_ names continue the run to 2131755060.
     */
    public static final int bottom_sheet_behavior = 2131755055;
    public static final int bottomsheet_action_expand_halfway = 2131755056;
    public static final int cancel = 2131755057;
    public static final int character_counter_content_description = 2131755058;
    public static final int character_counter_overflowed_content_description = 2131755059;
    public static final int character_counter_pattern = 2131755060;
    /**
     * chip_text resumes at 2131755063 after two skipped numbers, and
     * clear_text_end_icon_content_description follows at 2131755064.
     */
    public static final int chip_text = 2131755063;
    public static final int clear_text_end_icon_content_description = 2131755064;
    /**
     * The fifteen common_google_play_services_ names take 2131755066 to 2131755080 in one run, and
     * the three other common_ names extend it to 2131755083. The enable, install and update groups
     * each hold a button, a text and a title name.
     */
    public static final int common_google_play_services_enable_button = 2131755066;
    public static final int common_google_play_services_enable_text = 2131755067;
    public static final int common_google_play_services_enable_title = 2131755068;
    public static final int common_google_play_services_install_button = 2131755069;
    public static final int common_google_play_services_install_text = 2131755070;
    public static final int common_google_play_services_install_title = 2131755071;
    public static final int common_google_play_services_notification_channel_name = 2131755072;
    public static final int common_google_play_services_notification_ticker = 2131755073;
    public static final int common_google_play_services_unknown_issue = 2131755074;
    public static final int common_google_play_services_unsupported_text = 2131755075;
    public static final int common_google_play_services_update_button = 2131755076;
    public static final int common_google_play_services_update_text = 2131755077;
    public static final int common_google_play_services_update_title = 2131755078;
    public static final int common_google_play_services_updating_text = 2131755079;
    public static final int common_google_play_services_wear_update_text = 2131755080;
    public static final int common_open_on_phone = 2131755081;
    public static final int common_signin_button_text = 2131755082;
    public static final int common_signin_button_text_long = 2131755083;
    /**
     * contact_support_title and contact_vip_support_title are adjacent at 2131755086 and
     * 2131755087. copy takes 2131755088 before the next break, which jumps to 2131755100.
     */
    public static final int contact_support_title = 2131755086;
    public static final int contact_vip_support_title = 2131755087;
    public static final int copy = 2131755088;
    public static final int error_icon_content_description = 2131755100;
    /**
     * exit_confirm at 2131755102 starts a run of six that ends with
     * fcm_fallback_notification_channel_label at 2131755107.
     */
    public static final int exit_confirm = 2131755102;
    public static final int expand_button_title = 2131755103;
    public static final int exposed_dropdown_menu_content_description = 2131755104;
    public static final int fab_transformation_scrim_behavior = 2131755105;
    public static final int fab_transformation_sheet_behavior = 2131755106;
    public static final int fcm_fallback_notification_channel_label = 2131755107;
    /**
     * These three names take 2131755113 to 2131755115, with breaks before and after.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 2131755113;
    public static final int icon_content_description = 2131755114;
    public static final int item_view_role_description = 2131755115;
    /**
     * The 25 m3_ names run without a break from 2131755118 to 2131755142. They are five typeface
     * names, then five motion easing names, then fifteen typescale fonts. The fonts cover body,
     * display, headline, label and title, each in large, medium and small, in that order.
     */
    public static final int m3_ref_typeface_brand_display_regular = 2131755118;
    public static final int m3_ref_typeface_brand_medium = 2131755119;
    public static final int m3_ref_typeface_brand_regular = 2131755120;
    public static final int m3_ref_typeface_plain_medium = 2131755121;
    public static final int m3_ref_typeface_plain_regular = 2131755122;
    public static final int m3_sys_motion_easing_accelerated = 2131755123;
    public static final int m3_sys_motion_easing_decelerated = 2131755124;
    public static final int m3_sys_motion_easing_emphasized = 2131755125;
    public static final int m3_sys_motion_easing_linear = 2131755126;
    public static final int m3_sys_motion_easing_standard = 2131755127;
    public static final int m3_sys_typescale_body_large_font = 2131755128;
    public static final int m3_sys_typescale_body_medium_font = 2131755129;
    public static final int m3_sys_typescale_body_small_font = 2131755130;
    public static final int m3_sys_typescale_display_large_font = 2131755131;
    public static final int m3_sys_typescale_display_medium_font = 2131755132;
    public static final int m3_sys_typescale_display_small_font = 2131755133;
    public static final int m3_sys_typescale_headline_large_font = 2131755134;
    public static final int m3_sys_typescale_headline_medium_font = 2131755135;
    public static final int m3_sys_typescale_headline_small_font = 2131755136;
    public static final int m3_sys_typescale_label_large_font = 2131755137;
    public static final int m3_sys_typescale_label_medium_font = 2131755138;
    public static final int m3_sys_typescale_label_small_font = 2131755139;
    public static final int m3_sys_typescale_title_large_font = 2131755140;
    public static final int m3_sys_typescale_title_medium_font = 2131755141;
    public static final int m3_sys_typescale_title_small_font = 2131755142;
    /**
     * The 20 material_ names run from 2131755144 to 2131755163. The five material_motion_easing_
     * names reuse the accelerated, decelerated, emphasized, linear and standard suffixes of the
     * m3_sys_motion_easing_ group but hold their own values, each 27 higher.
     */
    public static final int material_clock_display_divider = 2131755144;
    public static final int material_clock_toggle_content_description = 2131755145;
    public static final int material_hour_selection = 2131755146;
    public static final int material_hour_suffix = 2131755147;
    public static final int material_minute_selection = 2131755148;
    public static final int material_minute_suffix = 2131755149;
    public static final int material_motion_easing_accelerated = 2131755150;
    public static final int material_motion_easing_decelerated = 2131755151;
    public static final int material_motion_easing_emphasized = 2131755152;
    public static final int material_motion_easing_linear = 2131755153;
    public static final int material_motion_easing_standard = 2131755154;
    public static final int material_slider_range_end = 2131755155;
    public static final int material_slider_range_start = 2131755156;
    public static final int material_timepicker_am = 2131755157;
    public static final int material_timepicker_clock_mode_description = 2131755158;
    public static final int material_timepicker_hour = 2131755159;
    public static final int material_timepicker_minute = 2131755160;
    public static final int material_timepicker_pm = 2131755161;
    public static final int material_timepicker_select_time = 2131755162;
    public static final int material_timepicker_text_input_mode_description = 2131755163;
    /**
     * The 36 mtrl_ names take 2131755167 to 2131755202 with no break, and native_ads_ad continues
     * the run at 2131755203. Most of them carry the mtrl_picker_ prefix.
     */
    public static final int mtrl_badge_numberless_content_description = 2131755167;
    public static final int mtrl_chip_close_icon_content_description = 2131755168;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131755169;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131755170;
    public static final int mtrl_picker_a11y_next_month = 2131755171;
    public static final int mtrl_picker_a11y_prev_month = 2131755172;
    public static final int mtrl_picker_announce_current_selection = 2131755173;
    public static final int mtrl_picker_cancel = 2131755174;
    public static final int mtrl_picker_confirm = 2131755175;
    public static final int mtrl_picker_date_header_selected = 2131755176;
    public static final int mtrl_picker_date_header_title = 2131755177;
    public static final int mtrl_picker_date_header_unselected = 2131755178;
    public static final int mtrl_picker_day_of_week_column_header = 2131755179;
    public static final int mtrl_picker_invalid_format = 2131755180;
    public static final int mtrl_picker_invalid_format_example = 2131755181;
    public static final int mtrl_picker_invalid_format_use = 2131755182;
    public static final int mtrl_picker_invalid_range = 2131755183;
    public static final int mtrl_picker_navigate_to_year_description = 2131755184;
    public static final int mtrl_picker_out_of_range = 2131755185;
    public static final int mtrl_picker_range_header_only_end_selected = 2131755186;
    public static final int mtrl_picker_range_header_only_start_selected = 2131755187;
    public static final int mtrl_picker_range_header_selected = 2131755188;
    public static final int mtrl_picker_range_header_title = 2131755189;
    public static final int mtrl_picker_range_header_unselected = 2131755190;
    public static final int mtrl_picker_save = 2131755191;
    public static final int mtrl_picker_text_input_date_hint = 2131755192;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131755193;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131755194;
    public static final int mtrl_picker_text_input_day_abbr = 2131755195;
    public static final int mtrl_picker_text_input_month_abbr = 2131755196;
    public static final int mtrl_picker_text_input_year_abbr = 2131755197;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755198;
    public static final int mtrl_picker_toggle_to_day_selection = 2131755199;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131755200;
    public static final int mtrl_picker_toggle_to_year_selection = 2131755201;
    public static final int mtrl_timepicker_confirm = 2131755202;
    public static final int native_ads_ad = 2131755203;
    /**
     * not_set at 2131755208 stands alone, with differences of five before it and six after it.
     */
    public static final int not_set = 2131755208;
    /**
     * The seven offline_ names run from 2131755214 to 2131755220: two notification strings, then
     * five opt_in strings.
     */
    public static final int offline_notification_text = 2131755214;
    public static final int offline_notification_title = 2131755215;
    public static final int offline_opt_in_confirm = 2131755216;
    public static final int offline_opt_in_confirmation = 2131755217;
    public static final int offline_opt_in_decline = 2131755218;
    public static final int offline_opt_in_message = 2131755219;
    public static final int offline_opt_in_title = 2131755220;
    /**
     * The password and path_password names run from 2131755222 to 2131755226 with no break.
     */
    public static final int password_toggle_content_description = 2131755222;
    public static final int path_password_eye = 2131755223;
    public static final int path_password_eye_mask_strike_through = 2131755224;
    public static final int path_password_eye_mask_visible = 2131755225;
    public static final int path_password_strike_through = 2131755226;
    /**
     * The 17 ph_ names fill 2131755232 to 2131755248. The three trial-length call-to-action names
     * take 2131755238, 2131755239 and 2131755240 for 30, 3 and 7 days in that order, so a larger
     * value does not mean a longer trial. ph_start_trial_cta, which names no length, sits apart at
     * 2131755244.
     */
    public static final int ph_get_special_price = 2131755232;
    public static final int ph_limited_time_offer = 2131755233;
    public static final int ph_offer_basic = 2131755234;
    public static final int ph_offer_premium = 2131755235;
    public static final int ph_one_time_offer_name = 2131755236;
    public static final int ph_one_time_payment = 2131755237;
    public static final int ph_start_30_day_trial_cta = 2131755238;
    public static final int ph_start_3_day_trial_cta = 2131755239;
    public static final int ph_start_7_day_trial_cta = 2131755240;
    public static final int ph_start_free_trial = 2131755241;
    public static final int ph_start_like_pro = 2131755242;
    public static final int ph_start_premium_cta = 2131755243;
    public static final int ph_start_trial_cta = 2131755244;
    public static final int ph_subscription_info = 2131755245;
    public static final int ph_terms_and_conditions = 2131755246;
    public static final int ph_try_limited = 2131755247;
    public static final int ph_unlock_all_features = 2131755248;
    /**
     * preference_copied and the three rate_dialog_ names, 2131755256 to 2131755258, each come
     * after a break.
     */
    public static final int preference_copied = 2131755251;
    public static final int rate_dialog_subtitle = 2131755256;
    public static final int rate_dialog_thanks = 2131755257;
    public static final int rate_dialog_title = 2131755258;
    /**
     * s1 to s7 take seven consecutive values, 2131755269 to 2131755275, so sN equals 2131755268
     * plus N. sample_terms_and_conditions follows at 2131755276.
     */
    public static final int s1 = 2131755269;
    public static final int s2 = 2131755270;
    public static final int s3 = 2131755271;
    public static final int s4 = 2131755272;
    public static final int s5 = 2131755273;
    public static final int s6 = 2131755274;
    public static final int s7 = 2131755275;
    public static final int sample_terms_and_conditions = 2131755276;
    public static final int search_menu_title = 2131755279;
    public static final int send = 2131755280;
    /**
     * The 14 sku_price_ names run from 2131755296 to 2131755309: default, four monthly, onetime,
     * four weekly, then four yearly. Within each period the trial suffixes come in the order 30d,
     * 3d, 7d, no_trial. Because onetime sits between monthly and weekly, the same trial is not a
     * fixed step apart across periods. The 3d trial is 2131755298 monthly, 2131755303 weekly and
     * 2131755307 yearly, steps of 5 and then 4.
     */
    public static final int sku_price_default = 2131755296;
    public static final int sku_price_monthly_30d_trial = 2131755297;
    public static final int sku_price_monthly_3d_trial = 2131755298;
    public static final int sku_price_monthly_7d_trial = 2131755299;
    public static final int sku_price_monthly_no_trial = 2131755300;
    public static final int sku_price_onetime = 2131755301;
    public static final int sku_price_weekly_30d_trial = 2131755302;
    public static final int sku_price_weekly_3d_trial = 2131755303;
    public static final int sku_price_weekly_7d_trial = 2131755304;
    public static final int sku_price_weekly_no_trial = 2131755305;
    public static final int sku_price_yearly_30d_trial = 2131755306;
    public static final int sku_price_yearly_3d_trial = 2131755307;
    public static final int sku_price_yearly_7d_trial = 2131755308;
    public static final int sku_price_yearly_no_trial = 2131755309;
    /**
     * The remaining names come in short runs separated by breaks: 2131755319, then 2131755321 and
     * 2131755322.
     */
    public static final int status_bar_notification_info_overflow = 2131755319;
    public static final int summary_collapsed_preference_list = 2131755321;
    public static final int support_hint = 2131755322;
    /**
     * v7_preference_off and v7_preference_on hold the two highest values, 2131755332 and
     * 2131755333. A name added at the end keeps the rising order only if its value is above
     * 2131755333.
     */
    public static final int v7_preference_off = 2131755332;
    public static final int v7_preference_on = 2131755333;
}
