/*
 * Maps string resource names to fixed int ids, so code such as BaseApplication.getLocalizedString
 * can pass a constant to Context.getString and get that string's text for the current
 * configuration. Values rise by one per line in the order the names sort by ASCII code, with
 * uppercase before '_' and '_' before lowercase, except where this class's own comments say
 * otherwise and at one gap after close. getString resolves the number against the app's compiled
 * resources, so each value must equal the id those resources give the string of that name;
 * otherwise the lookup yields another string or throws Resources.NotFoundException.
 */
package com.synofen.remotexy2;

/**
 * Holds only static final ints with constant initializers, so javac copies each value into every
 * class that reads it; a changed value here reaches those classes only after they are recompiled
 * too.
 */
public final class ResourceIds {
    /**
     * First and lowest id. The two CSV_ names come first because 'C' (67) sorts below '_' (95) and
     * below every lowercase letter.
     */
    public static final int CSV_divider = 2131427328;
    public static final int CSV_dot = 2131427329;
    /**
     * '_' (95) falls between uppercase and lowercase letters, so the three names that begin with
     * it sit after CSV_dot (2131427329) and before accessDenied (2131427333).
     */
    public static final int _clear_the_edit_text = 2131427330;
    public static final int _continue = 2131427331;
    public static final int _enter_new_value = 2131427332;
    /**
     * accessDenied sorts before accessPassword because 'D' is below 'P', and both come before
     * every activity_ name because 'c' is below 't' at the third letter.
     */
    public static final int accessDenied = 2131427333;
    public static final int accessPassword = 2131427334;
    /**
     * A name that is a prefix of another sorts first, so activity_aboutapp takes 2131427335 and
     * each activity_aboutapp_ name follows it, ending at _version with 2131427343.
     */
    public static final int activity_aboutapp = 2131427335;
    public static final int activity_aboutapp_aapname = 2131427336;
    public static final int activity_aboutapp_build = 2131427337;
    public static final int activity_aboutapp_checknewversion = 2131427338;
    public static final int activity_aboutapp_contact = 2131427339;
    public static final int activity_aboutapp_developer = 2131427340;
    public static final int activity_aboutapp_installer = 2131427341;
    public static final int activity_aboutapp_privacy = 2131427342;
    public static final int activity_aboutapp_version = 2131427343;
    /**
     * activity_account (2131427344) to activity_account_rxy (2131427349) is a run of six;
     * activity_account_g (2131427347) comes after the button_ name because 'b' is below 'g'.
     */
    public static final int activity_account = 2131427344;
    public static final int activity_account_apps_count_title = 2131427345;
    public static final int activity_account_button_signout = 2131427346;
    public static final int activity_account_g = 2131427347;
    public static final int activity_account_login_title = 2131427348;
    public static final int activity_account_rxy = 2131427349;
    /**
     * The activity_bluetooth names run from 2131427350 to 2131427363, fourteen values; ble sorts
     * before classic, and activity_bluetooth_ble (2131427351) comes before
     * activity_bluetooth_ble_detail (2131427352) by the prefix rule.
     */
    public static final int activity_bluetooth = 2131427350;
    public static final int activity_bluetooth_ble = 2131427351;
    public static final int activity_bluetooth_ble_detail = 2131427352;
    public static final int activity_bluetooth_ble_select_button = 2131427353;
    public static final int activity_bluetooth_ble_select_text = 2131427354;
    public static final int activity_bluetooth_classic = 2131427355;
    public static final int activity_bluetooth_classic_detail = 2131427356;
    public static final int activity_bluetooth_classic_select_button = 2131427357;
    public static final int activity_bluetooth_classic_select_text = 2131427358;
    public static final int activity_bluetooth_detail = 2131427359;
    public static final int activity_bluetooth_not_access = 2131427360;
    public static final int activity_bluetooth_power = 2131427361;
    public static final int activity_bluetooth_power_desc = 2131427362;
    public static final int activity_bluetooth_power_notif = 2131427363;
    public static final int activity_cloud = 2131427364;
    public static final int activity_cloud_detail = 2131427365;
    public static final int activity_cloud_host = 2131427366;
    public static final int activity_cloud_notification_server = 2131427367;
    public static final int activity_cloud_token = 2131427368;
    public static final int activity_developer = 2131427369;
    public static final int activity_developer_1 = 2131427370;
    public static final int activity_developer_2 = 2131427371;
    /**
     * activity_developer_3_1 through _3_4 sit between _2 and _4 because characters compare one at
     * a time, so '3' against '2' or '4' decides the place before the suffix is read.
     */
    public static final int activity_developer_3_1 = 2131427372;
    public static final int activity_developer_3_2 = 2131427373;
    public static final int activity_developer_3_3 = 2131427374;
    public static final int activity_developer_3_4 = 2131427375;
    public static final int activity_developer_4 = 2131427376;
    public static final int activity_developer_5 = 2131427377;
    public static final int activity_device_setting = 2131427378;
    public static final int activity_device_setting_baudrate = 2131427379;
    /**
     * Uppercase sorts below lowercase, so activity_device_setting_bluetooth_UUID (2131427380)
     * precedes activity_device_setting_bluetooth_name (2131427381), 'U' (85) being below 'n'
     * (110).
     */
    public static final int activity_device_setting_bluetooth_UUID = 2131427380;
    public static final int activity_device_setting_bluetooth_name = 2131427381;
    /**
     * close_action is a prefix of close_action_background and close_action_stop, so it comes
     * first, and background precedes stop by 'b' against 's'.
     */
    public static final int activity_device_setting_close_action = 2131427382;
    public static final int activity_device_setting_close_action_background = 2131427383;
    public static final int activity_device_setting_close_action_stop = 2131427384;
    public static final int activity_device_setting_cloud_host = 2131427385;
    public static final int activity_device_setting_color = 2131427386;
    public static final int activity_device_setting_color_desc = 2131427387;
    public static final int activity_device_setting_delete = 2131427388;
    public static final int activity_device_setting_delete_desc = 2131427389;
    public static final int activity_device_setting_delete_dlg = 2131427390;
    public static final int activity_device_setting_delete_dlg_desc = 2131427391;
    public static final int activity_device_setting_history_days = 2131427392;
    public static final int activity_device_setting_icon = 2131427393;
    public static final int activity_device_setting_icon_desc = 2131427394;
    public static final int activity_device_setting_ip = 2131427395;
    public static final int activity_device_setting_name = 2131427396;
    public static final int activity_device_setting_port = 2131427397;
    public static final int activity_device_setting_resetpassword = 2131427398;
    public static final int activity_device_setting_resetpassword_desc = 2131427399;
    public static final int activity_device_setting_resetpassword_dlg_desc = 2131427400;
    public static final int activity_device_setting_resetpassword_dlg_desc_already = 2131427401;
    public static final int activity_device_setting_sessions = 2131427402;
    public static final int activity_device_setting_sessions_delete_dlg = 2131427403;
    public static final int activity_device_setting_sessions_delete_dlg_desc = 2131427404;
    public static final int activity_device_setting_sessions_desc = 2131427405;
    /**
     * save_to_file (2131427406) is a prefix of save_to_file_free, so the free variant takes the
     * next value, 2131427407.
     */
    public static final int activity_device_setting_sessions_save_to_file = 2131427406;
    public static final int activity_device_setting_sessions_save_to_file_free = 2131427407;
    public static final int activity_device_setting_usb_vendor_product_id = 2131427408;
    /**
     * The wifi_ names follow usb_vendor_product_id by 'w' against 'u', and wifi_BSSID and
     * wifi_SSID precede wifi_host and wifi_pass because uppercase letters sort below lowercase.
     */
    public static final int activity_device_setting_wifi_BSSID = 2131427409;
    public static final int activity_device_setting_wifi_SSID = 2131427410;
    public static final int activity_device_setting_wifi_host = 2131427411;
    public static final int activity_device_setting_wifi_pass = 2131427412;
    public static final int activity_device_viewlog = 2131427413;
    public static final int activity_ethernet = 2131427414;
    public static final int activity_ethernet_detail = 2131427415;
    public static final int activity_ethernet_host = 2131427416;
    public static final int activity_ethernet_port = 2131427417;
    public static final int activity_license = 2131427418;
    /**
     * activity_license_Old (2131427419) comes right after activity_license by the prefix rule and
     * before activity_license_activated because 'O' is below every lowercase letter.
     */
    public static final int activity_license_Old = 2131427419;
    public static final int activity_license_activated = 2131427420;
    public static final int activity_license_already_have_PRO_license = 2131427421;
    public static final int activity_license_button_activate = 2131427422;
    /**
     * activate_Old and activate_promocode both extend activate, so they follow it, with 'O' placed
     * before 'p'.
     */
    public static final int activity_license_button_activate_Old = 2131427423;
    public static final int activity_license_button_activate_promocode = 2131427424;
    public static final int activity_license_button_extend = 2131427425;
    public static final int activity_license_button_restore = 2131427426;
    public static final int activity_license_buy_info_google = 2131427427;
    public static final int activity_license_code_error = 2131427428;
    public static final int activity_license_codeactivate = 2131427429;
    public static final int activity_license_codeactivate_desc = 2131427430;
    public static final int activity_license_codeactivation_error = 2131427431;
    public static final int activity_license_codeactivation_success = 2131427432;
    public static final int activity_license_do_not_have_license = 2131427433;
    public static final int activity_license_entercode = 2131427434;
    public static final int activity_license_error_purchase = 2131427435;
    /**
     * expiries precedes expiries_forever by the prefix rule, and both precede extension because
     * 'p' is below 't' at the third letter.
     */
    public static final int activity_license_expiries = 2131427436;
    public static final int activity_license_expiries_forever = 2131427437;
    public static final int activity_license_extension = 2131427438;
    public static final int activity_license_feature_bluetooth = 2131427439;
    public static final int activity_license_feature_bluetooth_desc = 2131427440;
    public static final int activity_license_feature_ethernet = 2131427441;
    public static final int activity_license_feature_ethernet_desc = 2131427442;
    public static final int activity_license_feature_wifi = 2131427443;
    public static final int activity_license_feature_wifi_desc = 2131427444;
    public static final int activity_license_free_message = 2131427445;
    public static final int activity_license_license = 2131427446;
    public static final int activity_license_need_extend_license = 2131427447;
    public static final int activity_license_need_signin_HMS = 2131427448;
    /**
     * The four not_ names sort by their next letter, a, c, p and s, which gives them 2131427449 to
     * 2131427452.
     */
    public static final int activity_license_not_activated = 2131427449;
    public static final int activity_license_not_connect_to_store = 2131427450;
    public static final int activity_license_not_paused = 2131427451;
    public static final int activity_license_not_support_country_HMS = 2131427452;
    public static final int activity_license_pending_purchase = 2131427453;
    public static final int activity_license_pro_message = 2131427454;
    public static final int activity_license_promocode_info = 2131427455;
    public static final int activity_license_rejected_purchase = 2131427456;
    public static final int activity_license_subscription_manage = 2131427457;
    public static final int activity_license_success = 2131427458;
    public static final int activity_license_you_canceled_purchase = 2131427459;
    /**
     * Out of alphabetical order: its id, pinned in public.xml, follows the other
     * activity_license_ names.
     */
    public static final int activity_license_choose_PRO_license = 2131427460;
    /**
     * The activity_location_ names take 2131427461 to 2131427468; the permition_ names come before
     * the setting_ names, and rationale_bluetooth_api29 (2131427467) falls between
     * rationale_bluetooth and rationale_wifi.
     */
    public static final int activity_location_permition_cancel_bluetooth = 2131427461;
    public static final int activity_location_permition_cancel_wifi = 2131427462;
    public static final int activity_location_permition_connection_error = 2131427463;
    public static final int activity_location_permition_rationale_bluetooth = 2131427464;
    public static final int activity_location_permition_rationale_wifi = 2131427465;
    public static final int activity_location_setting_rationale_bluetooth = 2131427466;
    public static final int activity_location_setting_rationale_bluetooth_api29 = 2131427467;
    public static final int activity_location_setting_rationale_wifi = 2131427468;
    public static final int activity_login_desc = 2131427469;
    public static final int activity_login_email_desc = 2131427470;
    public static final int activity_login_pass_desc = 2131427471;
    public static final int activity_login_restore = 2131427472;
    public static final int activity_login_retrypass_desc = 2131427473;
    /**
     * activity_login_signin (2131427474) precedes activity_login_signup (2131427475) because 'i'
     * is below 'u'.
     */
    public static final int activity_login_signin = 2131427474;
    public static final int activity_login_signup = 2131427475;
    public static final int activity_privacypolicy_link = 2131427476;
    public static final int activity_privacypolicy_text = 2131427477;
    public static final int activity_registration_createaccount_button = 2131427478;
    public static final int activity_registration_createaccount_desc = 2131427479;
    public static final int activity_registration_createaccount_title = 2131427480;
    public static final int activity_registration_forgotpassword_button = 2131427481;
    public static final int activity_registration_forgotpassword_desc = 2131427482;
    public static final int activity_registration_forgotpassword_message = 2131427483;
    public static final int activity_registration_forgotpassword_title = 2131427484;
    /**
     * activity_registration_login_button and _login_desc come before the login_link_ names by 'b'
     * and 'd' against 'l', login_title follows the links by 't', and logout_button closes the run
     * at 2131427490 because 'i' is below 'o' in login against logout.
     */
    public static final int activity_registration_login_button = 2131427485;
    public static final int activity_registration_login_desc = 2131427486;
    public static final int activity_registration_login_link_createaccount = 2131427487;
    public static final int activity_registration_login_link_forgotpassword = 2131427488;
    public static final int activity_registration_login_title = 2131427489;
    public static final int activity_registration_logout_button = 2131427490;
    public static final int activity_settings = 2131427491;
    public static final int activity_settings_autoconnect_bluetooth = 2131427492;
    public static final int activity_settings_autoconnect_bluetooth_desc = 2131427493;
    public static final int activity_settings_autoconnect_wifi = 2131427494;
    public static final int activity_settings_autoconnect_wifi_desc = 2131427495;
    public static final int activity_settings_fullscreen = 2131427496;
    public static final int activity_settings_fullscreen_desc = 2131427497;
    public static final int activity_settings_gsensor = 2131427498;
    public static final int activity_settings_gsensor_desc = 2131427499;
    /**
     * The inverse_x and inverse_y names sit before gsensor_sensitivity because 'i' is below 's',
     * and each is followed directly by its _desc name by the prefix rule.
     */
    public static final int activity_settings_gsensor_inverse_x = 2131427500;
    public static final int activity_settings_gsensor_inverse_x_desc = 2131427501;
    public static final int activity_settings_gsensor_inverse_y = 2131427502;
    public static final int activity_settings_gsensor_inverse_y_desc = 2131427503;
    public static final int activity_settings_gsensor_sensitivity = 2131427504;
    public static final int activity_settings_gsensor_sensitivity_desc = 2131427505;
    public static final int activity_settings_hide_tutorial_button = 2131427506;
    public static final int activity_settings_hide_tutorial_button_desc = 2131427507;
    public static final int activity_settings_ignore_battery_detail = 2131427508;
    /**
     * ignore_battery_detail, _ignore and _message sort d, i, m, so ignore_battery_ignore takes the
     * middle value 2131427509.
     */
    public static final int activity_settings_ignore_battery_ignore = 2131427509;
    public static final int activity_settings_ignore_battery_message = 2131427510;
    public static final int activity_settings_licenses = 2131427511;
    public static final int activity_settings_licenses_desc = 2131427512;
    public static final int activity_soundlist = 2131427513;
    /**
     * The four activity_soundlist_add_ names, 2131427514 to 2131427517, sort alarm, audio_file,
     * notification, ring_tone; 'l' against 'u' decides alarm before audio_file.
     */
    public static final int activity_soundlist_add_alarm = 2131427514;
    public static final int activity_soundlist_add_audio_file = 2131427515;
    public static final int activity_soundlist_add_notification = 2131427516;
    public static final int activity_soundlist_add_ring_tone = 2131427517;
    public static final int activity_soundlist_delete_sound_question = 2131427518;
    public static final int activity_soundlist_desc = 2131427519;
    public static final int activity_soundlist_not_change_sound = 2131427520;
    public static final int activity_soundlist_permition_message_readfiles = 2131427521;
    public static final int activity_soundlist_set_id = 2131427522;
    public static final int activity_usb = 2131427523;
    public static final int activity_usb_baudrate = 2131427524;
    public static final int activity_usb_detail = 2131427525;
    public static final int activity_version_already_activated = 2131427526;
    public static final int activity_version_already_purchased = 2131427527;
    public static final int activity_version_button_activate = 2131427528;
    public static final int activity_version_button_buy = 2131427529;
    public static final int activity_version_button_entercode = 2131427530;
    /**
     * The activity_version_codeactivation_ names sit between button_entercode and free_message
     * because 'c' falls between 'b' and 'f'.
     */
    public static final int activity_version_codeactivation_accounts_permition_message = 2131427531;
    public static final int activity_version_codeactivation_accounts_permition_no = 2131427532;
    public static final int activity_version_codeactivation_button_activate = 2131427533;
    public static final int activity_version_codeactivation_connecterror = 2131427534;
    public static final int activity_version_codeactivation_error = 2131427535;
    public static final int activity_version_codeactivation_message = 2131427536;
    public static final int activity_version_codeactivation_need_google_accounts = 2131427537;
    public static final int activity_version_codeactivation_no_google_accounts = 2131427538;
    public static final int activity_version_codeactivation_privacy_policy = 2131427539;
    public static final int activity_version_codeactivation_success = 2131427540;
    public static final int activity_version_codeactivation_title = 2131427541;
    public static final int activity_version_free_message = 2131427542;
    public static final int activity_version_license = 2131427543;
    public static final int activity_version_no_license = 2131427544;
    public static final int activity_version_pro_message = 2131427545;
    /**
     * activity_web_nointernet_b and _h take 2131427546 and 2131427547: after activity_version_ by
     * 'v' against 'w', and before activity_wifi by 'e' against 'i'.
     */
    public static final int activity_web_nointernet_b = 2131427546;
    public static final int activity_web_nointernet_h = 2131427547;
    public static final int activity_wifi = 2131427548;
    public static final int activity_wifi_connect_by_name = 2131427549;
    public static final int activity_wifi_connect_by_name_notif = 2131427550;
    public static final int activity_wifi_detail = 2131427551;
    public static final int activity_wifi_enter_password_for = 2131427552;
    public static final int activity_wifi_error_dropped_connection = 2131427553;
    public static final int activity_wifi_error_network_saved = 2131427554;
    public static final int activity_wifi_not_access = 2131427555;
    public static final int activity_wifi_pass = 2131427556;
    public static final int activity_wifi_port = 2131427557;
    public static final int activity_wifi_power = 2131427558;
    public static final int activity_wifi_power_desc = 2131427559;
    /**
     * power_disabled and power_enabled follow power_desc because 'e' is below 'i' in desc against
     * disabled, and power_notif closes the power_ names at 2131427562.
     */
    public static final int activity_wifi_power_disabled = 2131427560;
    public static final int activity_wifi_power_enabled = 2131427561;
    public static final int activity_wifi_power_notif = 2131427562;
    public static final int activity_wifi_select_button = 2131427563;
    /**
     * add_new_device (2131427564) is the first name after the activity_ block because 'd' in "ad"
     * sorts above 'c' in "ac".
     */
    public static final int add_new_device = 2131427564;
    public static final int agree = 2131427565;
    public static final int app_developer = 2131427566;
    /**
     * app_developer_HMS follows app_developer by the prefix rule, and app_lang, app_name and
     * app_site follow in the order l, n, s.
     */
    public static final int app_developer_HMS = 2131427567;
    public static final int app_lang = 2131427568;
    public static final int app_name = 2131427569;
    public static final int app_site = 2131427570;
    public static final int button_examples = 2131427571;
    public static final int button_howisworks = 2131427572;
    public static final int button_settings = 2131427573;
    public static final int button_tutorial = 2131427574;
    /**
     * cancel and change share 'c' and differ at the second letter, 'a' against 'h';
     * class_soundlist_ then follows change by 'l' against 'h'.
     */
    public static final int cancel = 2131427575;
    public static final int change = 2131427576;
    public static final int class_soundlist_alarms = 2131427577;
    public static final int class_soundlist_animals = 2131427578;
    public static final int class_soundlist_ring_tones = 2131427579;
    public static final int class_soundlist_user_sounds = 2131427580;
    public static final int close = 2131427581;
    /**
     * The value jumps by 21 after close (2131427581), so the 20 numbers 2131427582 to 2131427601
     * belong to no name in this class; the ids here are not one unbroken range, and no constant
     * can be found by adding an offset to another.
     */
    public static final int confirm = 2131427602;
    public static final int congratulates = 2131427603;
    /**
     * connect is a prefix of the three names after it; connected precedes connecting because 'e'
     * is below 'i', and connecting precedes connection_log because 'n' is below 'o'.
     */
    public static final int connect = 2131427604;
    public static final int connected = 2131427605;
    public static final int connecting = 2131427606;
    public static final int connection_log = 2131427607;
    public static final int delete = 2131427608;
    /**
     * The device_ names sort c, d, n, and the dialog_device_password_ pair follows them because
     * 'i' in "di" is above 'e' in "de".
     */
    public static final int device_connecterror = 2131427609;
    public static final int device_disconnection = 2131427610;
    public static final int device_noversion = 2131427611;
    public static final int dialog_device_password_enter_password = 2131427612;
    public static final int dialog_device_password_save_password = 2131427613;
    /**
     * disable precedes disconnect by 'a' against 'c', disconnect is a prefix of disconnecting, and
     * do_connect follows by 'o' against 'i'.
     */
    public static final int disable = 2131427614;
    public static final int disconnect = 2131427615;
    public static final int disconnecting = 2131427616;
    public static final int do_connect = 2131427617;
    public static final int enter = 2131427618;
    /**
     * error (2131427619) comes before its error_ variants as their prefix; error_title extends the
     * same prefix but holds a late value, 2131427670.
     */
    public static final int error = 2131427619;
    public static final int error_connection_was_lost = 2131427620;
    public static final int error_device_does_not_reply = 2131427621;
    public static final int error_device_reply_error = 2131427622;
    public static final int error_device_uncnown = 2131427623;
    public static final int error_interfase_version_not_supported = 2131427624;
    public static final int error_no_google_account = 2131427625;
    public static final int error_uncnown = 2131427626;
    public static final int file_saved = 2131427627;
    public static final int go = 2131427628;
    public static final int info = 2131427629;
    /**
     * Each message_ name forms a _str then _title pair, 's' being below 't'; message_noble_
     * precedes message_nobluetooth_ because '_' (95) is below 'u' (117) at the sixth letter after
     * message_.
     */
    public static final int message_noble_str = 2131427630;
    public static final int message_noble_title = 2131427631;
    public static final int message_nobluetooth_str = 2131427632;
    public static final int message_nobluetooth_title = 2131427633;
    public static final int message_notoken_str = 2131427634;
    public static final int message_notoken_title = 2131427635;
    public static final int message_nousb_str = 2131427636;
    public static final int message_nousb_title = 2131427637;
    public static final int message_nowifi_str = 2131427638;
    public static final int message_nowifi_title = 2131427639;
    public static final int message_permition_bluetooth_connect_cancel = 2131427640;
    public static final int notification = 2131427641;
    public static final int ok = 2131427642;
    public static final int or = 2131427643;
    public static final int out_range = 2131427644;
    public static final int password = 2131427645;
    /**
     * per3Months and per6Months come before perMonth because digits (48 to 57) sort below
     * uppercase letters (65 to 90); perMonth, perWeek and perYear then follow M, W and Y.
     */
    public static final int per3Months = 2131427646;
    public static final int per6Months = 2131427647;
    public static final int perMonth = 2131427648;
    public static final int perWeek = 2131427649;
    public static final int perYear = 2131427650;
    /**
     * privacy_policy precedes processing by 'i' against 'o' at the third letter.
     */
    public static final int privacy_policy = 2131427651;
    public static final int processing = 2131427652;
    public static final int save = 2131427653;
    public static final int save_data = 2131427654;
    /**
     * stoped precedes success by 't' against 'u', and switch_off precedes switch_on by 'f' against
     * 'n'.
     */
    public static final int stoped = 2131427655;
    public static final int success = 2131427656;
    public static final int switch_off = 2131427657;
    public static final int switch_on = 2131427658;
    /**
     * to_background and to_device come before try_connect because 'o' is below 'r' at the second
     * letter.
     */
    public static final int to_background = 2131427659;
    public static final int to_device = 2131427660;
    public static final int try_connect = 2131427661;
    public static final int url_examples = 2131427662;
    public static final int url_howisworks = 2131427663;
    /**
     * url_privacy_policy precedes url_privacy_policy_hms by the prefix rule, and url_site comes
     * last of the url_ names.
     */
    public static final int url_privacy_policy = 2131427664;
    public static final int url_privacy_policy_hms = 2131427665;
    public static final int url_site = 2131427666;
    /**
     * yes holds the highest value of the names in ASCII order; the names below it come after.
     */
    public static final int yes = 2131427667;
    /**
     * The QR scanner's and purchase screen's names follow the highest value above, in ASCII order among themselves.
     */
    public static final int camera_permission_message = 2131427668;
    /**
     * camera_permission_title takes 2131427669, one after its _message partner, since 'm' is below
     * 't'.
     */
    public static final int camera_permission_title = 2131427669;
    /**
     * In a single ASCII sort, error_title would fall between error_no_google_account and
     * error_uncnown, yet its value, 2131427670, lies after yes.
     */
    public static final int error_title = 2131427670;
    /**
     * purchase_description (2131427671) precedes purchase_details because 's' is below 't' in des
     * against det, and the purchase_ names run to purchase_title at 2131427676.
     */
    public static final int purchase_description = 2131427671;
    public static final int purchase_details = 2131427672;
    public static final int purchase_info = 2131427673;
    public static final int purchase_name = 2131427674;
    public static final int purchase_period = 2131427675;
    public static final int purchase_title = 2131427676;
    /**
     * The four qr_ names, 2131427677 to 2131427681, sort m, s, u, w, and qr_wrong_address precedes
     * qr_wrong_value by 'a' against 'v'.
     */
    public static final int qr_missing_parameter = 2131427677;
    public static final int qr_scanner_title = 2131427678;
    public static final int qr_unknown_connection = 2131427679;
    public static final int qr_wrong_address = 2131427680;
    public static final int qr_wrong_value = 2131427681;
    /**
     * The subscription_ names repeat the purchase_ suffixes description, details, name and period,
     * in the same order, at 2131427682 to 2131427685.
     */
    public static final int subscription_description = 2131427682;
    public static final int subscription_details = 2131427683;
    public static final int subscription_name = 2131427684;
    public static final int subscription_period = 2131427685;
    /**
     * try_again holds the highest value, 2131427686. In a single sort it would come before
     * try_connect because 'a' is below 'c', but here it closes the late group.
     */
    public static final int try_again = 2131427686;
}
