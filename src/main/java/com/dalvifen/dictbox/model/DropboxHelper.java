package com.dalvifen.dictbox.model;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.cloud.DropboxSession;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds the Dropbox client for the saved token.
 */
public class DropboxHelper {
    /**
     * Carries the client's requests; local runs set a stand-in server here.
     */
    public static HttpRequestor httpRequestor = StandardHttpRequestor.INSTANCE;

    private static DbxClientV2 client;

    public static void init(String accessToken) {
        client = new DbxClientV2(DbxRequestConfig.newBuilder("DictBox")
                .withHttpRequestor(httpRequestor).build(), accessToken);
    }

    /**
     * After a restart the client is built again from the saved token. Null while not linked.
     */
    public static DbxClientV2 getClient() {
        if (client == null && DropboxSession.getInstance().isLinked()) {
            init(DictBoxApp.getPrefs().optString("DROPBOX_TOKEN_V2"));
        }
        return client;
    }

    public static void reset() {
        client = null;
    }
}
