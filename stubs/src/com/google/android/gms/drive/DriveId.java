// Stand-in for the Google Drive Android API, retired and not served: it keeps folders and files
// in a local folder.
package com.google.android.gms.drive;

import java.io.File;

/** Names an item by its path in the local folder. */
public class DriveId {
    final File file;

    DriveId(File file) {
        this.file = file;
    }

    public static DriveId decodeFromString(String s) {
        return new DriveId(new File(s));
    }

    public String encodeToString() {
        return file.getPath();
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(file);
    }

    public DriveFile asDriveFile() {
        return new DriveFile(file);
    }
}
