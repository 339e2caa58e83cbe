/*
 * Holds the ID of the single animator resource, the property-animation definition that Android's
 * animator inflater loads by this ID.
 */
package com.dalvifen.dictbox;

public final class R$animator {
    public static final int rotation = 0x7f02000a;

    private R$animator() {
    }
}
