// Stand-in for the Google Drive Android API, retired and not served: it keeps folders and files
// in a local folder.
package com.google.android.gms.drive.query;

/** A title that a query asks for. */
public class Filter {
    final String value;

    Filter(String value) {
        this.value = value;
    }
}
