/*
 * Builds a Google API client for Drive so the inherited list screen shows Drive files. Once
 * connected, it asks for the list; listFiles walks from the Drive root to the "Dict Box/exports"
 * folder and records each child's title and id. openFile reads a file by its position in that
 * list, so it depends on listFiles having run first. The listing and opening block on await, so
 * they cannot run on the main thread.
 */
package com.dalvifen.dictbox.activity;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Dropbox list screen for the word lists exported to Google Drive, in "Dict Box/exports".
 */
public class DriveListActivity extends DropboxListActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    GoogleApiClient googleApiClient;
    List<DriveId> fileIds = new ArrayList<DriveId>();

    @Override
    protected void connect() {
        // The client is built only once; enableAutoManage ties its connection to this activity's
        // lifecycle, so it connects and disconnects with the activity.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE).addConnectionCallbacks(this).build();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        showFiles();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Any failure to connect closes the screen.
        finish();
    }

    @Override
    protected List<String> listFiles() {
        List<String> names = new ArrayList<String>();
        // fileIds runs parallel to names, so a position in the shown list indexes the matching
        // DriveId.
        fileIds.clear();
        DriveFolder folder = Drive.DriveApi.getRootFolder(googleApiClient);
        // At each level the first child with that exact title is taken, root to "Dict Box" to
        // "exports".
        for (String title : new String[]{"Dict Box", "exports"}) {
            Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, title)).build();
            MetadataBuffer found = folder.queryChildren(googleApiClient, query).await().getMetadataBuffer();
            // If either folder is missing, an empty list is returned and fileIds stays empty.
            if (found.getCount() == 0) {
                return names;
            }
            folder = found.get(0).getDriveId().asDriveFolder();
        }
        for (Metadata file : folder.listChildren(googleApiClient).await().getMetadataBuffer()) {
            names.add(file.getTitle());
            fileIds.add(file.getDriveId());
        }
        return names;
    }

    @Override
    protected InputStream openFile(int position) {
        // position must be within the last listing; the file opens read-only and its stream is
        // returned.
        return fileIds.get(position).asDriveFile().open(googleApiClient, DriveFile.MODE_READ_ONLY, null)
                .await().getDriveContents().getInputStream();
    }
}
