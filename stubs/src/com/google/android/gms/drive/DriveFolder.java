// Stand-in for the Google Drive Android API, retired and not served: it keeps folders and files
// in a local folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DriveFolder {
    final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }

    public DriveId getDriveId() {
        return new DriveId(dir);
    }

    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        return queryChildren(client, null);
    }

    /** Children whose title the query's filter names; all children for no query. */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<Metadata>();
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            // Only an exact match of the query's title against the file name counts; the real
            // Drive query supports other fields and filters.
            if (query == null || query.title.equals(children[i].getName())) {
                found.add(new Metadata(children[i]));
            }
        }
        return new PendingResult<DriveApi.MetadataBufferResult>(new DriveApi.MetadataBufferResult(found));
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        // An existing folder of the same title is reused, while real Drive would make a second
        // item with that title.
        File folder = new File(dir, changeSet.title);
        folder.mkdirs();
        return new PendingResult<DriveFolderResult>(new DriveFolderResult(new DriveFolder(folder)));
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
                                                     DriveContents contents) {
        Status status = Status.RESULT_SUCCESS;
        try {
            // A file of the same title is overwritten here, where Drive would create another file
            // with that title.
            FileOutputStream out = new FileOutputStream(new File(dir, changeSet.title));
            out.write(contents.written.toByteArray());
            out.close();
        } catch (IOException e) {
            status = Status.RESULT_INTERNAL_ERROR;
        }
        return new PendingResult<DriveFileResult>(new DriveFileResult(status));
    }

    public static class DriveFolderResult implements Result {
        private final DriveFolder folder;

        DriveFolderResult(DriveFolder folder) {
            this.folder = folder;
        }

        /** Fails when the folder could not be made, e.g. a file already has its name. */
        public Status getStatus() {
            return folder.dir.isDirectory() ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
        }

        public DriveFolder getDriveFolder() {
            return folder;
        }
    }

    public static class DriveFileResult implements Result {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
