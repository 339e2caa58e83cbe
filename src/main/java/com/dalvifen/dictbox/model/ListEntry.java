/*
 * Base for list rows: each row has an order, which is 0 unless overridden, and a selectable flag.
 */
package com.dalvifen.dictbox.model;

public abstract class ListEntry {
    int order = 0;
    public int getOrder() {
        return order;
    }
    public abstract boolean isSelectable();
}
