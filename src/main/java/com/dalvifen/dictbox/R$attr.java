/*
 * Holds the integer IDs of the custom attributes that layouts and styles can set, one constant per
 * attribute. A view that declares such an attribute reads its value back by this ID when the view
 * is built from XML, so the ID is the link between the XML attribute name and the code that reads
 * it.
 */
package com.dalvifen.dictbox;

public final class R$attr {
    /**
     * Each ID packs three parts: in 0x7f04003e, 0x7f is the app's package, 0x04 is the type byte
     * that every attribute in this class shares, and 0x003e is this entry's index.
     */
    public static final int barColor                        = 0x7f04003e;
    public static final int barSpinCycleTime                = 0x7f040040;
    public static final int barWidth                        = 0x7f040041;
    public static final int circleRadius                    = 0x7f040087;
    public static final int fillRadius                      = 0x7f040110;
    public static final int metaButtonBarButtonStyle        = 0x7f0401c1;
    public static final int metaButtonBarStyle              = 0x7f0401c2;
    public static final int progressIndeterminate           = 0x7f0401e1;
    public static final int rimColor                        = 0x7f0401fd;
    public static final int rimWidth                        = 0x7f0401fe;
    public static final int spbStyle                        = 0x7f04021f;
    public static final int spb_background                  = 0x7f040220;
    public static final int spb_color                       = 0x7f040221;
    public static final int spb_colors                      = 0x7f040222;
    public static final int spb_generate_background_with_colors = 0x7f040223;
    public static final int spb_gradients                   = 0x7f040224;
    public static final int spb_interpolator                = 0x7f040225;
    public static final int spb_mirror_mode                 = 0x7f040226;
    public static final int spb_progressiveStart_activated  = 0x7f040227;
    public static final int spb_progressiveStart_speed      = 0x7f040228;
    public static final int spb_progressiveStop_speed       = 0x7f040229;
    public static final int spb_reversed                    = 0x7f04022a;
    public static final int spb_sections_count              = 0x7f04022b;
    public static final int spb_speed                       = 0x7f04022c;
    public static final int spb_stroke_separator_length     = 0x7f04022d;
    public static final int spb_stroke_width                = 0x7f04022e;
    public static final int spinSpeed                       = 0x7f040230;

    /**
     * The private constructor keeps the class from being instantiated, since only its static
     * constants are used.
     */
    private R$attr() {
    }
}
