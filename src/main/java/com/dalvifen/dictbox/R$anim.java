/*
 * Holds the integer IDs of the app's animation resources as public static constants, one per
 * animation, for passing to Android calls that take an animation resource ID.
 */
package com.dalvifen.dictbox;

public final class R$anim {
    public static final int anim_slide_in_left   = 0x7f01000c;
    public static final int anim_slide_in_right  = 0x7f01000d;
    public static final int anim_slide_out_left  = 0x7f01000e;
    public static final int anim_slide_out_right = 0x7f01000f;
    public static final int floating_show        = 0x7f010014;
    public static final int slide_down           = 0x7f010015;
    public static final int slide_up             = 0x7f010016;
    public static final int stay                 = 0x7f010017;

    /**
     * The private constructor blocks instantiation, so the class serves only as a holder for the
     * static constants.
     */
    private R$anim() {
    }
}
