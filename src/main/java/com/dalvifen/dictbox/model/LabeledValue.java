package com.dalvifen.dictbox.model;

public class LabeledValue {
    public String label;
    public int count = 0;

    /**
     * The value argument is stored as count.
     */
    public LabeledValue(String label, int value) {
        this.label = label;
        this.count = value;

    }
}
