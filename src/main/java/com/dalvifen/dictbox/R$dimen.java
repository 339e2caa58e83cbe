/*
 * Holds the integer IDs of three dimension resources; callers turn an ID into a pixel size through
 * the app's resources, which apply the screen density.
 */
package com.dalvifen.dictbox;

public final class R$dimen {
    public static final int height_translator_item              = 0x7f070099;
    public static final int spb_default_stroke_separator_length = 0x7f0700e9;
    public static final int spb_default_stroke_width            = 0x7f0700ea;

    private R$dimen() {
    }
}
