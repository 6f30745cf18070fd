/*
 * Gives each on-screen view name a fixed int that code can use to pick out or compare views, all
 * as compile-time constants with no run-time state. The values rise by one in ASCII order of the
 * names from 2131099648, with several skips of one or three, and end with a separate group
 * starting at 2131099791. Because the order is by character code, capitals sort ahead of lowercase
 * letters, and digits are compared as characters, not as numbers.
 */
package com.synofen.remotexy2;

/**
 * The values, 2131099648 to 2131099799, sit above Drawable's and below Layout's, so no id here
 * equals one in those classes. As constant variables they can serve as switch case labels, and two
 * labels sharing one value in a single switch would fail to compile.
 */
public final class ViewId {
    /**
     * The seven activity_aboutapp_ names take 2131099648 to 2131099654 in alphabetical order, from
     * build to version.
     */
    public static final int activity_aboutapp_build = 2131099648;
    public static final int activity_aboutapp_checknewversion = 2131099649;
    public static final int activity_aboutapp_developer = 2131099650;
    public static final int activity_aboutapp_installer = 2131099651;
    public static final int activity_aboutapp_privacy = 2131099652;
    public static final int activity_aboutapp_screendepth = 2131099653;
    public static final int activity_aboutapp_version = 2131099654;
    /**
     * activity_accaunt_ sorts before activity_account_ because 'a' is below 'o' at the first
     * differing character. That is why these buttons (2131099655 to 2131099657) come ahead of
     * activity_account_appcount at 2131099658.
     */
    public static final int activity_accaunt_button_logout = 2131099655;
    public static final int activity_accaunt_button_signin = 2131099656;
    public static final int activity_accaunt_button_signup = 2131099657;
    public static final int activity_account_appcount = 2131099658;
    public static final int activity_account_email = 2131099659;
    public static final int activity_account_gemail = 2131099660;
    public static final int activity_account_layout_account_g = 2131099661;
    public static final int activity_account_layout_account_rxy = 2131099662;
    public static final int activity_account_layout_appcount = 2131099663;
    public static final int activity_account_layout_login = 2131099664;
    public static final int activity_bluetooth_api29_ble_layout = 2131099665;
    public static final int activity_bluetooth_api29_classic_layout = 2131099666;
    public static final int activity_bluetooth_api29_select_ble_button = 2131099667;
    public static final int activity_bluetooth_api29_select_classic_button = 2131099668;
    public static final int activity_bluetooth_api29_switch = 2131099669;
    public static final int activity_bluetooth_api29_switch_layout = 2131099670;
    public static final int activity_developer_button_examples = 2131099671;
    public static final int activity_developer_button_tutorial = 2131099672;
    public static final int activity_developer_link = 2131099673;
    public static final int activity_ethernet_list = 2131099674;
    public static final int activity_ethernet_settings = 2131099675;
    public static final int activity_license_button_activate = 2131099676;
    public static final int activity_license_button_extend = 2131099677;
    public static final int activity_license_button_promocode = 2131099678;
    public static final int activity_license_button_restore = 2131099679;
    public static final int activity_license_button_subscription_manage = 2131099680;
    /**
     * activity_license_expiries (2131099681) precedes activity_license_expiries_title (2131099682)
     * because the shorter prefix sorts first.
     */
    public static final int activity_license_expiries = 2131099681;
    public static final int activity_license_expiries_title = 2131099682;
    public static final int activity_license_layout_activate_buttons = 2131099683;
    public static final int activity_license_layout_expiries = 2131099684;
    public static final int activity_license_layout_extend_buttons = 2131099685;
    public static final int activity_license_layout_licence_free = 2131099686;
    public static final int activity_license_layout_licence_pro = 2131099687;
    public static final int activity_license_layout_promocode = 2131099688;
    public static final int activity_license_layout_subscription_buttons = 2131099689;
    public static final int activity_license_nextdate = 2131099690;
    public static final int activity_license_textview_pro_activated = 2131099691;
    public static final int activity_license_textview_pro_not_activated = 2131099692;
    public static final int activity_license_textview_pro_subs_paused = 2131099693;
    public static final int activity_login_button = 2131099694;
    public static final int activity_login_desc = 2131099695;
    public static final int activity_login_email = 2131099696;
    public static final int activity_login_layout_pass = 2131099697;
    public static final int activity_login_layout_retrypass = 2131099698;
    public static final int activity_login_pass = 2131099699;
    public static final int activity_login_restore = 2131099700;
    public static final int activity_login_retrypass = 2131099701;
    public static final int activity_login_signin = 2131099702;
    public static final int activity_login_signup = 2131099703;
    public static final int activity_login_title = 2131099704;
    public static final int activity_privacypolicy_button_agree = 2131099705;
    public static final int activity_privacypolicy_button_cancel = 2131099706;
    public static final int activity_privacypolicy_link = 2131099707;
    public static final int activity_version_button_buy = 2131099708;
    public static final int activity_version_devinfo = 2131099709;
    public static final int activity_version_label_free = 2131099710;
    public static final int activity_version_label_pro = 2131099711;
    public static final int activity_version_layout_buttons = 2131099712;
    public static final int activity_version_layout_free = 2131099713;
    public static final int activity_version_license_pro_info = 2131099714;
    public static final int activity_version_link_promocode = 2131099715;
    /**
     * The activity_wifi_api29_ names, from 2131099716, come before activity_wifi_change_layout
     * (2131099722) because 'a' is below 'c'.
     */
    public static final int activity_wifi_api29_port = 2131099716;
    public static final int activity_wifi_api29_port_layout = 2131099717;
    public static final int activity_wifi_api29_select_button = 2131099718;
    public static final int activity_wifi_api29_state_change_layout = 2131099719;
    public static final int activity_wifi_api29_state_change_text = 2131099720;
    public static final int activity_wifi_api29_state_text = 2131099721;
    public static final int activity_wifi_change_layout = 2131099722;
    public static final int activity_wifi_change_text = 2131099723;
    public static final int activity_wifi_port = 2131099724;
    public static final int activity_wifi_port_layout = 2131099725;
    public static final int activity_wifi_state_text = 2131099726;
    public static final int activity_wifi_state_version_lower_q = 2131099727;
    public static final int activity_wifi_state_version_upper_q = 2131099728;
    /**
     * The step from activity_wifi_state_version_upper_q (2131099728) to here is four, so no
     * constant in this class holds 2131099729 to 2131099731. Any new value must stay clear of
     * every value already used.
     */
    public static final int bluetooth_DevicesListView = 2131099732;
    public static final int bluetooth_Switch = 2131099733;
    /**
     * This skips 2131099734. Within device_setting_, Address, ButtonColorSelect and Name take
     * 2131099735 to 2131099737, ahead of close and devicename, because ASCII puts capitals before
     * lowercase letters.
     */
    public static final int device_setting_Address = 2131099735;
    public static final int device_setting_ButtonColorSelect = 2131099736;
    public static final int device_setting_Name = 2131099737;
    public static final int device_setting_close = 2131099738;
    public static final int device_setting_devicename = 2131099739;
    /**
     * After the shared 'C', Cancel and Connect differ at 'a' versus 'o', which gives 2131099740
     * for Cancel and 2131099741 for Connect.
     */
    public static final int dialog_connect_wifi_button_Cancel = 2131099740;
    public static final int dialog_connect_wifi_button_Connect = 2131099741;
    public static final int dialog_connect_wifi_edittext_Password = 2131099742;
    public static final int dialog_connect_wifi_layout_Password = 2131099743;
    public static final int dialog_device_confirm_cancel = 2131099744;
    public static final int dialog_device_confirm_layot = 2131099745;
    public static final int dialog_device_confirm_question = 2131099746;
    public static final int dialog_device_confirm_yes = 2131099747;
    public static final int dialog_device_edittext_cancel = 2131099748;
    public static final int dialog_device_edittext_enter = 2131099749;
    public static final int dialog_device_edittext_layot = 2131099750;
    public static final int dialog_device_edittext_value = 2131099751;
    /**
     * The historygraph names are ordered as text, not by duration. 15m (2131099752) comes before
     * 15s, and both come before 1h (2131099754), because '5' is below 'h' and 'm' is below 's'.
     */
    public static final int dialog_device_historygraph_15m = 2131099752;
    public static final int dialog_device_historygraph_15s = 2131099753;
    public static final int dialog_device_historygraph_1h = 2131099754;
    public static final int dialog_device_historygraph_1m = 2131099755;
    public static final int dialog_device_historygraph_5m = 2131099756;
    public static final int dialog_device_historygraph_6h = 2131099757;
    public static final int dialog_device_historygraph_autoscale = 2131099758;
    public static final int dialog_device_historygraph_cancel = 2131099759;
    public static final int dialog_device_historygraph_curtime = 2131099760;
    public static final int dialog_device_historygraph_layot = 2131099761;
    /**
     * period_1d and period_7d follow layot because 'p' is above 'l', so they take 2131099762 and
     * 2131099763.
     */
    public static final int dialog_device_historygraph_period_1d = 2131099762;
    public static final int dialog_device_historygraph_period_7d = 2131099763;
    public static final int dialog_device_password_checkbox = 2131099764;
    public static final int dialog_device_password_edittext = 2131099765;
    public static final int dialog_message_message = 2131099766;
    public static final int dialog_products_button_cancel = 2131099767;
    public static final int dialog_products_layout_item_name = 2131099768;
    public static final int dialog_products_layout_item_price = 2131099769;
    public static final int dialog_products_layout_list = 2131099770;
    public static final int dialog_products_mainlayout = 2131099771;
    /**
     * imageView1 is 2131099773, so 2131099772 is skipped after dialog_products_mainlayout at
     * 2131099771. Similar single skips come just before 2131099775, 2131099778, 2131099784 and
     * 2131099789.
     */
    public static final int imageView1 = 2131099773;
    public static final int listview_session_message = 2131099775;
    public static final int listview_session_title = 2131099776;
    public static final int popupwindow_addsound_item_1 = 2131099778;
    public static final int popupwindow_addsound_item_2 = 2131099779;
    /**
     * The inverse pair takes 2131099780 and 2131099781 and sorts ahead of sensitivity at
     * 2131099782 because 'i' is below 's'.
     */
    public static final int settings_gsensor_inverse_x = 2131099780;
    public static final int settings_gsensor_inverse_y = 2131099781;
    public static final int settings_gsensor_sensitivity = 2131099782;
    public static final int textView_code = 2131099784;
    public static final int textView_main = 2131099785;
    public static final int usb_DevicesListView = 2131099786;
    public static final int viewselectcolor = 2131099787;
    public static final int wifi_DevicesListView = 2131099789;
    /**
     * wifi_Switch at 2131099790 is followed directly by camera_container at 2131099791, so there
     * is no gap between the two groups.
     */
    public static final int wifi_Switch = 2131099790;
    /**
     * The QR scanner's and purchase screen's names follow the highest value above, in ASCII order among themselves.
     */
    public static final int camera_container = 2131099791;
    public static final int camera_surface = 2131099792;
    public static final int product_button = 2131099793;
    public static final int product_description = 2131099794;
    /**
     * product_description precedes product_details because 's' is below 't' at the first differing
     * character, and both keep the one-step run at 2131099794 and 2131099795.
     */
    public static final int product_details = 2131099795;
    public static final int product_list = 2131099796;
    public static final int product_name = 2131099797;
    public static final int product_price = 2131099798;
    /**
     * purchase_info at 2131099799 is the highest value in this class.
     */
    public static final int purchase_info = 2131099799;
}
