// Stand-in for the Google Drive Android API, retired and not served: it keeps folders and files
// in a local folder.
package com.google.android.gms.drive.query;

public class Filters {
    public static Filter eq(String field, String value) {
        return new Filter(value);
    }
}
