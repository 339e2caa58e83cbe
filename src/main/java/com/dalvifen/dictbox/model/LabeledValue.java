/*
 * Pairs a display label with an integer value; both fields are public and mutable.
 */
package com.dalvifen.dictbox.model;

public class LabeledValue {
    public String label;
    public int value = 0;

    public LabeledValue(String label, int value) {
        this.label = label;
        this.value = value;

    }
}
