package com.dalvifen.dictbox.model;

/**
 * One row of a menu or settings list.
 */
public class PopupItem {
    public int id;
    public int viewType;
    public String title;
    public String description;

    public PopupItem(int id, int viewType, String title, String description) {
        this.id = id;
        this.viewType = viewType;
        this.title = title;
        this.description = description;
    }
}
