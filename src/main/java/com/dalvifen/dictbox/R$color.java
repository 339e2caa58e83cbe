/*
 * Holds the integer IDs of the app's color resources, one constant per named color. The values are
 * resource IDs, not ARGB colors. They must be resolved through the app's resources, for example
 * with the resources API's getColor, before being used as a paint, text or background color. The
 * resolved value can differ by theme or configuration while the ID stays the same.
 */
package com.dalvifen.dictbox;

public final class R$color {
    /**
     * Passing one of these IDs directly to a method that expects a color int compiles, since both
     * are ints, but paints the ID's bits as a color. Each ID shares the type byte 0x06 with every
     * other color here.
     */
    public static final int black                   = 0x7f060021;
    public static final int black_overlay           = 0x7f060022;
    public static final int blue                    = 0x7f060023;
    public static final int blue_color              = 0x7f060024;
    public static final int brown                   = 0x7f06002b;
    public static final int btn_install_color       = 0x7f060030;
    public static final int colorAccent             = 0x7f060037;
    public static final int combo_translator_color  = 0x7f06003d;
    public static final int divider_color           = 0x7f06005b;
    public static final int gplus_color_1           = 0x7f06006d;
    public static final int gplus_color_2           = 0x7f06006e;
    public static final int gplus_color_3           = 0x7f06006f;
    public static final int gplus_color_4           = 0x7f060070;
    public static final int green                   = 0x7f060071;
    public static final int grey                    = 0x7f060072;
    public static final int grid_state_focused      = 0x7f060073;
    public static final int grid_state_pressed      = 0x7f060074;
    public static final int material_blue_500       = 0x7f060078;
    public static final int material_grey_dark      = 0x7f060085;
    public static final int material_grey_light     = 0x7f060086;
    public static final int material_pink           = 0x7f060087;
    public static final int navigation_bar_color    = 0x7f0600a2;
    public static final int navigation_bar_color_dark = 0x7f0600a3;
    public static final int near_white              = 0x7f0600a4;
    public static final int new_gray                = 0x7f0600a5;
    public static final int new_orange              = 0x7f0600a6;
    public static final int orange                  = 0x7f0600aa;
    public static final int primary_text_color      = 0x7f0600af;
    public static final int radio_colors            = 0x7f0600b6;
    public static final int red                     = 0x7f0600b7;
    public static final int remember_text_color     = 0x7f0600b8;
    public static final int second_text_color       = 0x7f0600bb;
    public static final int selected_row_listview_content = 0x7f0600c2;
    public static final int setting_focused         = 0x7f0600c3;
    public static final int setting_pressed         = 0x7f0600c4;
    public static final int spb_default_color       = 0x7f0600c5;
    public static final int transparent             = 0x7f0600ce;
    public static final int white                   = 0x7f0600dd;
    public static final int yellow                  = 0x7f0600de;

    /**
     * Private so the class is never instantiated; only the static constants are meant to be read.
     */
    private R$color() {
    }
}
