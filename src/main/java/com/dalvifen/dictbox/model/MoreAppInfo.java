package com.dalvifen.dictbox.model;

/**
 * Another app of ours, as the app config or the more-apps list describes it.
 */
public class MoreAppInfo {
    public String title = "";
    public String bundleId = "";
    public String iconUrl = "";
    public String description = "";
    public String imageUrl = "";
    public String popupId = "";
    public String targetUrl = "";
    public boolean popupEnabled = false;
}
