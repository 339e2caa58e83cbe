/*
 * Per-translator display state: a name, id and icon, plus text, phase and result, which start as
 * empty, 1 and 2 and are updated by the translators.
 */
package com.dalvifen.dictbox.model;

public class TranslationStatus {
    public String name;
    public String text;
    public int phase, result, id, iconRes;

    public TranslationStatus(String name, int id, int iconRes) {
        this.name = name;
        this.id = id;
        this.text = "";
        this.phase = 1;
        this.result = 2;
        this.iconRes = iconRes;
    }
}
