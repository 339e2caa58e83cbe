package com.dalvifen.dictbox.cloud;

import com.dalvifen.dictbox.DictBoxApp;

/**
 * The app's link to a Dropbox account: the token saved under DROPBOX_TOKEN_V2 after sign-in.
 */
public class DropboxSession {
    /**
     * The key the app signs in to Dropbox with; the manifest's db-<key> scheme brings sign-in back.
     */
    static final String APP_KEY = "dictbox";

    private static final DropboxSession instance = new DropboxSession();

    public static DropboxSession getInstance() {
        return instance;
    }

    public boolean isLinked() {
        return DictBoxApp.getPrefs().optString("DROPBOX_TOKEN_V2").length() > 0;
    }

    public String getAppKey() {
        return APP_KEY;
    }
}
