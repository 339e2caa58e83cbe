// Stand-in for the Google Drive Android API, retired and not served: it keeps folders and files
// in a local folder.
package com.google.android.gms.drive.query;

public class SearchableField {
    public static final String TITLE = "title";
}
