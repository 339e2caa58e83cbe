// Stand-in for the Google Drive Android API, retired and not served: it keeps folders and files
// in a local folder.
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {
    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    public String getTitle() {
        return file.getName();
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    public boolean isTrashed() {
        return false;
    }

    public boolean isEditable() {
        return file.canWrite();
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }
}
