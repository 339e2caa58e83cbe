// Stand-in for the Google Drive Android API, retired and not served: it keeps folders and files
// in a local folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    final File file;

    DriveFile(File file) {
        this.file = file;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
                                                            DownloadProgressListener listener) {
        DriveContents contents = null;
        try {
            contents = new DriveContents(new FileInputStream(file));
        } catch (IOException e) {
            // An unreadable file gives a failed result.
        }
        return new PendingResult<DriveApi.DriveContentsResult>(new DriveApi.DriveContentsResult(contents));
    }

    public interface DownloadProgressListener {
    }
}
