// Stand-in for the Google Drive Android API, retired and not served: it keeps folders and files
// in a local folder.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** New contents are written to memory until createFile stores them; opened ones are read. */
public class DriveContents {
    final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final InputStream input;

    DriveContents(InputStream input) {
        this.input = input;
    }

    public OutputStream getOutputStream() {
        return written;
    }

    public InputStream getInputStream() {
        return input;
    }
}
