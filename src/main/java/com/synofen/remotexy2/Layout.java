/*
 * Maps each screen, dialog, list row and popup layout name to a fixed int, so code can refer to a
 * layout by a compile-time constant. The values run without a gap from 2131230720 to 2131230753.
 * The first thirty-one follow the names' ASCII order one by one, and a final group of three comes
 * after them.
 */
package com.synofen.remotexy2;

/**
 * All values here are at or above 2131230720, which keeps them clear of the Drawable and ViewId
 * ranges. Because javac inlines constant fields, renumbering one means recompiling every class
 * that reads it.
 */
public final class Layout {
    public static final int activity_aboutapp = 2131230720;
    public static final int activity_account = 2131230721;
    public static final int activity_bluetooth = 2131230722;
    /**
     * A name that is a prefix of another sorts first, so activity_bluetooth takes 2131230722 and
     * this one takes 2131230723. The wifi pair at 2131230734 and 2131230735 follows the same rule.
     */
    public static final int activity_bluetooth_api29 = 2131230723;
    public static final int activity_developer = 2131230724;
    public static final int activity_ethernet = 2131230725;
    public static final int activity_license = 2131230726;
    public static final int activity_login = 2131230727;
    public static final int activity_privacypolicy = 2131230728;
    public static final int activity_select_color = 2131230729;
    public static final int activity_settings_device = 2131230730;
    public static final int activity_settings_gsensor = 2131230731;
    public static final int activity_usb = 2131230732;
    public static final int activity_version = 2131230733;
    public static final int activity_wifi = 2131230734;
    public static final int activity_wifi_api29 = 2131230735;
    public static final int dialog_connect_wifi = 2131230736;
    public static final int dialog_device_confirm = 2131230737;
    public static final int dialog_device_edittext = 2131230738;
    public static final int dialog_device_historygraph = 2131230739;
    public static final int dialog_device_password = 2131230740;
    public static final int dialog_message = 2131230741;
    public static final int dialog_products = 2131230742;
    public static final int dialog_products_layout_item = 2131230743;
    public static final int listview_bluetooth = 2131230744;
    public static final int listview_session = 2131230745;
    public static final int part_dialog_button = 2131230746;
    public static final int part_dialog_button_ok = 2131230747;
    public static final int part_dialog_line_button = 2131230748;
    public static final int part_dialog_title = 2131230749;
    public static final int popupwindow_addsound = 2131230750;
    /**
     * The QR scanner's and purchase screen's names follow the highest value above, in ASCII order among themselves.
     */
    public static final int activity_purchase = 2131230751;
    /**
     * This continues straight after activity_purchase with 2131230752, and product_item closes the
     * class at 2131230753, so the run stays gap-free.
     */
    public static final int activity_qr_scanner = 2131230752;
    public static final int product_item = 2131230753;
}
