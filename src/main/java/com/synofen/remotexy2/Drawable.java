/*
 * Holds one int constant per named graphic, giving each name a fixed, distinct number that other
 * code can pass around or compare instead of the name. The values climb by one as the names go in
 * ASCII order, starting at 2131034113 and ending at 2131034244, with two jumps where numbers are
 * skipped. Nothing is computed or shared at run time. The fields are compile-time constants, so
 * the compiler copies each value into whatever class reads it, and changing a value means
 * recompiling those readers.
 */
package com.synofen.remotexy2;

/**
 * Only static constants live here, so callers read them as Drawable.name and no instance state is
 * involved. The range 2131034113 to 2131034244 does not overlap the ranges in Layout or ViewId, so
 * an int from one of those classes never equals one from this class.
 */
public final class Drawable {
    /**
     * Each step down the list adds one. account3x is 2131034113, and account3x_b, the same name
     * plus a suffix, sorts right after it and takes 2131034114.
     */
    public static final int account3x = 2131034113;
    public static final int account3x_b = 2131034114;
    public static final int actionbutton = 2131034115;
    public static final int actionbuybutton = 2131034116;
    public static final int actionsettingsbutton = 2131034117;
    public static final int actionsettingsclosebutton = 2131034118;
    public static final int actionsettingslayot = 2131034119;
    /**
     * add3x sorts before add_black_3x because '3' (51) is below '_' (95) in ASCII, which gives
     * 2131034120 and 2131034121.
     */
    public static final int add3x = 2131034120;
    public static final int add_black_3x = 2131034121;
    public static final int back3x = 2131034122;
    public static final int background3x_b = 2131034123;
    public static final int bluetooth = 2131034124;
    public static final int close3x_b = 2131034125;
    /**
     * Every color_ name except color_settings has a _pressed partner sorted straight after it, so
     * each pair differs by exactly one. For example, color_actionbutton is 2131034126 and
     * color_actionbutton_pressed is 2131034127.
     */
    public static final int color_actionbutton = 2131034126;
    public static final int color_actionbutton_pressed = 2131034127;
    public static final int color_actionbuybutton = 2131034128;
    public static final int color_actionbuybutton_pressed = 2131034129;
    public static final int color_actionsettingsbutton = 2131034130;
    public static final int color_actionsettingsbutton_pressed = 2131034131;
    public static final int color_actionsettingsclosebutton = 2131034132;
    public static final int color_actionsettingsclosebutton_pressed = 2131034133;
    public static final int color_actionsettingslayot = 2131034134;
    public static final int color_actionsettingslayot_pressed = 2131034135;
    public static final int color_dialog_product_item = 2131034136;
    public static final int color_dialog_product_item_pressed = 2131034137;
    public static final int color_goldbutton = 2131034138;
    public static final int color_goldbutton_pressed = 2131034139;
    public static final int color_greenbutton = 2131034140;
    public static final int color_greenbutton_pressed = 2131034141;
    public static final int color_redbutton = 2131034142;
    public static final int color_redbutton_pressed = 2131034143;
    public static final int color_settings = 2131034144;
    public static final int color_store_closebutton = 2131034145;
    public static final int color_store_closebutton_pressed = 2131034146;
    public static final int color_whitebutton = 2131034147;
    public static final int color_whitebutton_pressed = 2131034148;
    public static final int color_yellowbutton = 2131034149;
    public static final int color_yellowbutton_pressed = 2131034150;
    /**
     * The step from color_yellowbutton_pressed (2131034150) to delete3x is 43, not one, so no
     * constant here holds 2131034151 through 2131034192. A value added in that span must still
     * differ from every value already in the class.
     */
    public static final int delete3x = 2131034193;
    public static final int delete_red = 2131034194;
    public static final int dev = 2131034195;
    public static final int develop_blak_3x = 2131034196;
    public static final int disconnect3x = 2131034197;
    public static final int disconnect3x_b = 2131034198;
    public static final int ethernet = 2131034199;
    public static final int find3x = 2131034200;
    public static final int go3x = 2131034201;
    public static final int godown3x = 2131034202;
    public static final int gui3x = 2131034203;
    public static final int gui3x_b = 2131034204;
    public static final int ic_launcher = 2131034205;
    public static final int ic_launcher_background = 2131034206;
    public static final int ic_launcher_foreground = 2131034207;
    /**
     * This is a second jump: ic_launcher_foreground is 2131034207 and icons is 2131034210, so no
     * constant here holds 2131034208 or 2131034209. The ic_launcher names sort ahead of icons
     * because '_' (95) is below 'o' (111).
     */
    public static final int icons = 2131034210;
    public static final int img_logo = 2131034211;
    public static final int img_logo_v2 = 2131034212;
    public static final int label_no = 2131034213;
    public static final int label_yes = 2131034214;
    public static final int license3x = 2131034215;
    public static final int license_black_3x = 2131034216;
    public static final int log3x = 2131034217;
    public static final int log3x_b = 2131034218;
    /**
     * logo_airboard follows log3x_b because '3' is below 'o', since the order is by character code
     * and not by words.
     */
    public static final int logo_airboard = 2131034219;
    public static final int logo_airboard_kickstarter = 2131034220;
    public static final int menu3x = 2131034221;
    public static final int play3x = 2131034222;
    public static final int privacypolicy3x = 2131034223;
    public static final int privacypolicy3x_b = 2131034224;
    public static final int quit3x_b = 2131034225;
    public static final int replace3x = 2131034226;
    public static final int rgbw_1000 = 2131034227;
    /**
     * The selector_ names continue the same one-by-one run from 2131034228 to 2131034240, and the
     * run has no further gap up to wifi at 2131034244.
     */
    public static final int selector_goldbutton = 2131034228;
    public static final int selector_greenbutton = 2131034229;
    public static final int selector_product_button = 2131034230;
    public static final int selector_redbutton = 2131034231;
    public static final int selector_row = 2131034232;
    public static final int selector_row_color = 2131034233;
    public static final int selector_row_color_pressed = 2131034234;
    public static final int selector_setting_button = 2131034235;
    public static final int selector_setting_button_color = 2131034236;
    public static final int selector_setting_button_color_pressed = 2131034237;
    public static final int selector_store_closebutton = 2131034238;
    public static final int selector_whitebutton = 2131034239;
    public static final int selector_yellowbutton = 2131034240;
    public static final int settings3x = 2131034241;
    public static final int settings3x_b = 2131034242;
    public static final int stop3x = 2131034243;
    public static final int wifi = 2131034244;
}
