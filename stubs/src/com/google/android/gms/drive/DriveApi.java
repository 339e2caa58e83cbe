// Stand-in for the Google Drive Android API, retired and not served: it keeps folders and files
// in a local folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.List;

public class DriveApi {
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        // Succeeds at once without syncing anything, where the real call asks the Drive service to
        // sync.
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    /** The account's root: a folder under the app's no-backup files. */
    public DriveFolder getRootFolder(GoogleApiClient client) {
        File root = new File(client.context.getNoBackupFilesDir(), "drive");
        root.mkdirs();
        return new DriveFolder(root);
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        // New contents carry no input stream, so their getInputStream gives null.
        return new PendingResult<DriveContentsResult>(new DriveContentsResult(new DriveContents(null)));
    }

    public static class MetadataBufferResult implements Result {
        private final MetadataBuffer buffer;

        MetadataBufferResult(List<Metadata> found) {
            this.buffer = new MetadataBuffer(found);
        }

        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }

        public void release() {
        }
    }

    public static class DriveContentsResult implements Result {
        private final DriveContents contents;

        DriveContentsResult(DriveContents contents) {
            this.contents = contents;
        }

        public Status getStatus() {
            return contents != null ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }
}
