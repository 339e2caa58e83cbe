/*
 * Shows the user's word lists in two blocks: four built-in lists that stay fixed, and a
 * drag-sortable block of user lists read from the "wordlist-info" JSON array in app preferences.
 * Dragging, swiping or Delete edits the user block, and saveWordListOrder writes the new order
 * back and tells WordListManager to update. Checkboxes in both blocks set each item's selected
 * flag, which the action buttons, rename, delete and both export tasks read. Exports run as
 * background tasks to Dropbox or Google Drive. When sign-in or a Drive connection must happen
 * first, pendingAction holds the request until onResume or onConnected starts it, and
 * BookmarkDialog callbacks create or rename lists.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import app.dict.BannerAdActivity;
import app.dict.AppConstants;
import com.dalvifen.dictbox.DictBoxApp;
import voice.translate.speak.translation.R;
import app.dict.AppUtils;
import app.dict.WordNote;
import app.dict.WordList;
import app.dict.WordListManager;
import com.dalvifen.dictbox.dialog.BookmarkDialog;
import app.dialog.ListPopupDialog;
import com.dalvifen.dictbox.cloud.DropboxSession;
import com.dalvifen.dictbox.model.DropboxHelper;
import com.dalvifen.dictbox.model.CollatorComparator;
import com.dalvifen.dictbox.model.TranslationItem;
import app.dict.SearchResult;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the Rename, Delete and Export views, as callback target for the Drive
 * client's connection, and as BookmarkDialog listener for creating and renaming lists.
 */
public class WordListOrderActivity extends BannerAdActivity
        implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        BookmarkDialog.BookmarkDialogListener {
    /**
     * Backing list of reorderAdapter, rebuilt by refreshAdapters; addWordList appends to it before
     * the rebuild.
     */
    List<TranslationItem> wordLists;
    /**
     * reorderAdapter is replaced on every refreshAdapters, and its items are new objects each
     * time; nonEditAdapter is built once in onCreate and keeps its items for the activity's life.
     */
    WordListAdapter reorderAdapter, nonEditAdapter;
    DragSortListView reorderListView, nonEditListView;
    /**
     * All three start hidden and are shown or hidden from the current checkbox state by
     * updateActionButtons.
     */
    TextView renameView, deleteView, exportView;
    MenuItem unlinkMenuItem;
    ProgressDialog progressDialog;
    /**
     * Only RenameTask is stored here, so onDestroy can cancel it; export and unlink tasks are not
     * tracked.
     */
    AsyncTask runningTask;
    String logTag = "ReOrderActivity";

    /**
     * Set by showCloudChooser for both import and export picks, then read by the export
     * confirmation's OK button and by onResume.
     */
    int exportTarget = -1; // 1 - dropbox, 2 - google drive
    /**
     * True while an export waits for Dropbox sign-in or a Drive connection; onResume and
     * startDriveExport clear it when they run or drop the export.
     */
    private boolean pendingAction;
    private boolean pendingRefresh;
    private boolean pendingFlag;

    GoogleApiClient googleApiClient;
    /**
     * Query results from findOrCreateDriveFile are held in fields so doDriveExport can release
     * their buffers after the whole export.
     */
    DriveApi.MetadataBufferResult driveRootResult;
    DriveApi.MetadataBufferResult driveFolderResult;
    /**
     * Filled by DriveExportTask.exportItem from the folder ID that findOrCreateDriveFile stores in
     * preferences.
     */
    private String driveFolderId = "";
    /**
     * Set to false after a rate-limited sync; from then on doDriveExport skips the sync and export
     * steps for this activity instance.
     */
    private boolean driveEnabled = true;

    /**
     * Moves the dragged item by removing it and inserting it at the target index, then saves the
     * order. Example: with A,B,C and drop(0, 2), removing A leaves B,C and inserting at 2 gives
     * B,C,A.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Read before remove, since removing shifts later items down.
            TranslationItem item = reorderAdapter.getItem(from);
            reorderAdapter.remove(item);
            reorderAdapter.insert(item, to);
            saveWordListOrder();
        }
    };

    /**
     * Runs once the user confirms a swipe; clears the notification preference and deletes the
     * stored word book while the item is still at index which, then removes the row and saves the
     * remaining order.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            clearNotification(reorderAdapter.getItem(which).fileName);
            WordListManager.getInstance().deleteWordBook(reorderAdapter.getItem(which).fileName);
            reorderAdapter.remove(reorderAdapter.getItem(which));
            saveWordListOrder();
        }
    };

    /**
     * Installed as the list's remove listener, so a swipe asks first; Yes runs removeListener.
     */
    private DragSortListView.RemoveListener confirmRemoveListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // Copied into a final local so the Yes button's listener can use it after this method
            // returns.
            final int position = which;

            AlertDialog.Builder builder = new AlertDialog.Builder(WordListOrderActivity.this);
            // Message is the resource text followed by the list title and a closing quote mark.
            builder.setMessage(getString(R.string.msg_confirm_delete_items)
                    + reorderAdapter.getItem(which).title + "'?");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            removeListener.remove(position);
                        }
                    });
            builder.setNegativeButton(
                    getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            builder.show();

        }
    };
    boolean changed = false;

    /**
     * When the WORDLISTNOTIFICATION preference names the list being deleted, points it back to
     * "History" so it does not name a list that no longer exists; both delete paths call this
     * before deleting.
     */
    private void clearNotification(String listName) {
        if (DictBoxApp.getPrefs().has("WORDLISTNOTIFICATION")
                && DictBoxApp.getPrefs().optString("WORDLISTNOTIFICATION").equals(listName)) {
            try {
                DictBoxApp.getPrefs().put("WORDLISTNOTIFICATION", "History");
                DictBoxApp.savePreferences();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Only the fixed block gets its adapter here; the user block is filled by refreshAdapters in
     * onResume, which Android always calls after onCreate, so reorderAdapter is set before any
     * user interaction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reorderlistview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        reorderListView = (DragSortListView) findViewById(R.id.dragSortListView);
        nonEditListView = (DragSortListView) findViewById(R.id.nonEditListView);

        // The fixed lists use their own row layout; their fileName values are the names exportItem
        // later passes to getOrCreateList.
        List<TranslationItem> nonEditList = new ArrayList<TranslationItem>();
        nonEditAdapter = new WordListAdapter(nonEditList, R.layout.listview_item_non_reoder);
        nonEditList.add(new TranslationItem(getString(R.string.wordlist_history), "History", 1));
        nonEditList.add(new TranslationItem(getString(R.string.wordlist_bookmark), "Bookmarks", 1));
        nonEditList.add(new TranslationItem(getString(R.string.wordlist_remember), "Remembered", 1));
        nonEditList.add(new TranslationItem(getString(R.string.wordlist_notes), "Notes", 6));
        nonEditListView.setAdapter(nonEditAdapter);

        renameView = (TextView) findViewById(R.id.tv_Rename);
        deleteView = (TextView) findViewById(R.id.tv_Delete);
        exportView = (TextView) findViewById(R.id.tv_Export);

        // Hidden until a checkbox change lets updateActionButtons decide which apply.
        renameView.setVisibility(View.GONE);
        deleteView.setVisibility(View.GONE);
        exportView.setVisibility(View.GONE);

        renameView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        exportView.setOnClickListener(this);

        ((DragSortListView) reorderListView).setDropListener(dropListener);
        ((DragSortListView) reorderListView).setRemoveListener(confirmRemoveListener);

        // The float view manager draws the row being dragged; colour 0 is a fully transparent
        // background.
        SimpleFloatViewManager controller = new SimpleFloatViewManager(reorderListView);
        controller.setBackgroundColor(0);

        reorderListView.setFloatViewManager(controller);
        pendingRefresh = false;
        pendingAction = false;
        pendingFlag = false;
    }

    /**
     * Builds the client only once. enableAutoManage ties its connection to this activity's
     * lifecycle, and a successful connection calls onConnected, which starts any pending Drive
     * export; when a client already exists, nothing new is built here.
     */
    private void connectDrive() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this).build();
        }
    }

    private GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only network errors are reported, and only when AppUtils also finds no network; other
        // failure codes pass silently.
        if (result != null && result.getErrorCode() == ConnectionResult.NETWORK_ERROR) {
            showNoInternetToast();
        }
    }

    private void showNoInternetToast() {
        if (!AppUtils.isNetworkAvailable()) {
            Toast.makeText(this, "No internet Connection. Please try later!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the Drive export only when one was requested, and clears the flag so later
     * reconnections do not export again.
     */
    private void startDriveExport() {
        if (pendingAction) {
            AppUtils.executeParallel(new DriveExportTask(), new Void[0]);

            pendingAction = false;
        }

    }

    /**
     * Runs on DriveExportTask's background thread. It finds or creates rootFolderName with
     * subfolderName inside it, and stores the subfolder's ID under AppConstants.DRIVE_FOLDER_ID for
     * exportItem. It returns false when any query or create step does not pass its status check.
     */
    private boolean findOrCreateDriveFile(String rootFolderName, String subfolderName) {
        DriveFolder parent = null;

        // Searches the Drive root by title; only a folder that is not trashed and is editable
        // counts as a match, so a trashed folder of the same name leads to a new one being
        // created.
        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, rootFolderName))
                .build();
        driveRootResult = Drive.DriveApi.getRootFolder(getGoogleApiClient())
                .queryChildren(getGoogleApiClient(), query).await();
        if (driveRootResult.getStatus().isSuccess()) {
            boolean alreadyExists = false;
            Metadata metadata = null;
            for (Metadata mdata : driveRootResult.getMetadataBuffer()) {
                // 1 check if folder "rootFolderName" exists
                if (mdata.getTitle().equals(rootFolderName) && mdata.isFolder()
                        && !mdata.isTrashed() && mdata.isEditable()) {
                    alreadyExists = true;
                    metadata = mdata;
                    break;
                }
            }
            if (!alreadyExists) {
                // 1.1 folder does not exist, so create new folder
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle(rootFolderName).build();
                // A newly created root folder cannot hold the subfolder yet, so the subfolder is
                // created directly without a query.
                DriveFolder.DriveFolderResult folderCreaterResult = Drive.DriveApi
                        .getRootFolder(getGoogleApiClient()).createFolder(getGoogleApiClient(), changeSet).await();
                if (folderCreaterResult.getStatus().isSuccess()) {
                    if (folderCreaterResult != null) {
                        // now folder created. 1.1.1 creating subfolder
                        // "subfolderName"
                        DriveFolder dfolder = folderCreaterResult.getDriveFolder().getDriveId().asDriveFolder();
                        MetadataChangeSet changeSet2 = new MetadataChangeSet.Builder()
                                .setTitle(subfolderName).build();
                        DriveFolder.DriveFolderResult subfolerCreaterResult = dfolder
                                .createFolder(getGoogleApiClient(), changeSet2)
                                .await();

                        if (subfolerCreaterResult.getStatus().isSuccess()) {
                            DictBoxApp.putPref(AppConstants.DRIVE_FOLDER_ID,
                                    subfolerCreaterResult.getDriveFolder().getDriveId().encodeToString());
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return true;

                } else {
                    return false;
                }
            } else {
                // 2. parent is rootfolder "rootFolderName"
                if (metadata != null) {
                    // The root folder already exists, so its children are queried for the
                    // subfolder before one is created.
                    parent = metadata.getDriveId().asDriveFolder();
                    if (parent == null)
                        return false;
                    else {
                        boolean alreadyExistsSubfolder = false;
                        // 2.1 check subfolder "subfolderName" in root folder
                        // "rootFolderName"
                        Metadata subFolderDriveMetadata = null;
                        Query query2 = new Query.Builder()
                                .addFilter(Filters.eq(SearchableField.TITLE, subfolderName))
                                .build();
                        // Kept in a field so doDriveExport can release the buffer afterwards.
                        driveFolderResult = parent.queryChildren(getGoogleApiClient(),
                                query2).await();
                        if (driveFolderResult.getStatus().isSuccess()) {
                            for (Metadata mdata : driveFolderResult.getMetadataBuffer()) {
                                // 2.1.1 subfolder "subfolderName" already
                                // exists in root folder "rootFolderName"
                                if (mdata.getTitle().equals(subfolderName)
                                        && mdata.isFolder() && !mdata.isTrashed() && mdata.isEditable()) {
                                    alreadyExistsSubfolder = true;
                                    subFolderDriveMetadata = mdata;

                                    break;
                                }
                            }
                        } else {
                            return false;
                        }

                        // An existing subfolder is reused, so repeated exports all land in the
                        // same folder.
                        if (alreadyExistsSubfolder) {
                            DriveId id = subFolderDriveMetadata.getDriveId();
                            DictBoxApp.putPref(AppConstants.DRIVE_FOLDER_ID, id.encodeToString());
                            return true;

                        } else {
                            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                    .setTitle(subfolderName).build();
                            DriveFolder.DriveFolderResult folderCreaterResult = parent
                                    .createFolder(getGoogleApiClient(), changeSet)
                                    .await();
                            if (folderCreaterResult.getStatus().isSuccess()) {
                                DictBoxApp.putPref(AppConstants.DRIVE_FOLDER_ID,
                                        folderCreaterResult.getDriveFolder().getDriveId().encodeToString());
                                return true;

                            } else {
                                return false;
                            }
                        }
                    }
                }
            }

        } else {
            return false;
        }
        return false;
    }


    /**
     * Called on each connection of the Drive client; startDriveExport exports only if a request is
     * pending.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        startDriveExport();
    }


    /**
     * For request code 1 it shows the returned Drive ID when the result is OK, then finishes the
     * activity whether or not it was OK; other codes do nothing here.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Called after folder is selected
                if (resultCode == RESULT_OK) {
                    DriveId driveId = data.getParcelableExtra("response_drive_id");
                    showToast("Selected folder's ID: " + driveId);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Uses execute, not AppUtils.executeParallel like the export and rename tasks.
     */
    private void unlinkDropbox() {
        UnlinkTask task = new UnlinkTask();
        task.execute();
    }

    /**
     * The menu item is null until onCreateOptionsMenu runs, so each branch checks it; visibility
     * follows the Dropbox link state and is refreshed from onCreateOptionsMenu, onResume and
     * onUnlinkDone.
     */
    private void updateUnlinkMenuItem() {
        if (DropboxSession.getInstance().isLinked()) {
            if (unlinkMenuItem != null)
                unlinkMenuItem.setVisible(true);
        } else {
            if (unlinkMenuItem != null)
                unlinkMenuItem.setVisible(false);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.activity_manage_wordlist, menu);
        unlinkMenuItem = menu.findItem(R.id.action_unlink_dropbox);
        updateUnlinkMenuItem();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Add opens BookmarkDialog in add mode with this activity as listener, so the result returns
     * through onCreateWordList. Import and restore open the Dropbox list screen, restore with the
     * RESTORE_WORDLIST extra, and the data import option asks for the service first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_add:

                FragmentManager fm = getSupportFragmentManager();
                BookmarkDialog bdialog = new BookmarkDialog();
                bdialog.setMode(0);
                bdialog.setListener(this);
                bdialog.setContext(WordListOrderActivity.this);
                bdialog.setAddMode(true);
                bdialog.show(fm, "AddNewBookMarkDialog");
                return true;

            case R.id.action_backup:
                return true;
            case R.id.action_import:
                Intent listIntent = new Intent(this, DropboxListActivity.class);
                startActivity(listIntent);
                return true;
            case R.id.action_import_data:
                showCloudChooser(true);
                return true;
            case R.id.action_import_drive:
                Intent driveIntent = new Intent(this, DriveListActivity.class);
                startActivity(driveIntent);
                return true;
            case R.id.action_restore:
                Intent restoreIntent = new Intent(this, DropboxListActivity.class);
                restoreIntent.putExtra("RESTORE_WORDLIST", true);
                startActivity(restoreIntent);
                return true;
            case R.id.action_unlink_dropbox:
                unlinkDropbox();
                return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads lists from settings on every resume, so lists added by the import screens
        // appear. New item objects are built each time, so it waits while an export is pending
        // that needs the selection.
        if (!pendingAction) {
            refreshAdapters();
        }

        // The Dropbox SDK returns the token from a completed sign-in, or null; when present it is
        // saved in preferences and the helper is rebuilt with it.
        String oauth2AccessToken = Auth.getOAuth2Token();

        if (oauth2AccessToken != null && oauth2AccessToken.length() > 0) {
            String accessToken = Auth.getOAuth2Token();
            try {
                DictBoxApp.getPrefs().put("DROPBOX_TOKEN_V2", accessToken);
                DictBoxApp.savePreferences();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DropboxHelper.init(accessToken);
        }
        // A Dropbox export left pending by the sign-in flow runs here once the session is linked.
        // Otherwise the pending flag and the selection are cleared, which also happens on every
        // resume after Dropbox was picked even with nothing pending.
        if (exportTarget == 1) {
            if (pendingAction && DropboxSession.getInstance().isLinked()) {
                DropboxExportTask task = new DropboxExportTask();
                AppUtils.executeParallel(task, new Void[0]);
                pendingAction = false;

            } else {
                pendingAction = false;
                clearSelection();

            }
        }
        updateUnlinkMenuItem();
    }

    /**
     * Writes each item's json object in adapter order, so the stored array matches the displayed
     * order. A change to an item's fields only reaches preferences if its json was updated first,
     * as RenameTask does with toJson. WordListManager is updated even if saving throws.
     */
    public void saveWordListOrder() {
        JSONArray ar = new JSONArray();
        for (int i = 0; i < reorderAdapter.getCount(); i++) {
            ar.put(reorderAdapter.getItem(i).json);
        }
        try {
            DictBoxApp.getPrefs().put("wordlist-info", ar);
            DictBoxApp.savePreferences();
        } catch (Exception e) {
            e.printStackTrace();
        }
        WordListManager.getInstance().updateWordLists();
        DictBoxApp.getInstance().wordListsChanged = true;
    }

    /**
     * getJSONArray throws when the key is missing or not an array, so a first run or bad data
     * yields an empty array and an empty user block.
     */
    public JSONArray loadWordListInfo() {

        try {
            return DictBoxApp.getPrefs().getJSONArray("wordlist-info");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JSONArray();
    }

    /**
     * Each element of the stored array is cast to JSONObject and turned into an item in stored
     * order.
     */
    public List<TranslationItem> loadWordLists() {
        List<TranslationItem> lists = new ArrayList<TranslationItem>();

        JSONArray ar = loadWordListInfo();
        for (int i = 0; i < ar.length(); i++) {
            JSONObject obj = (JSONObject) ar.opt(i);
            lists.add(new TranslationItem(obj));
        }

        return lists;
    }

    /**
     * Builds a new list and adapter from preferences, so any unsaved in-memory item state,
     * selection included, is dropped; the fixed block is untouched.
     */
    private void refreshAdapters() {
        wordLists = loadWordLists();
        reorderAdapter = new WordListAdapter(wordLists);
        reorderListView.setAdapter(reorderAdapter);
    }

    public void updateActionButtons() {
        // Counts checked items separately in the user block and the fixed block.
        int userSelected = 0;
        for (int i = 0; i < reorderAdapter.getCount(); i++) {
            TranslationItem it = reorderAdapter.getItem(i);
            if (it.selected)
                userSelected++;
        }
        int fixedSelected = 0;
        for (int i = 0; i < nonEditAdapter.getCount(); i++) {
            TranslationItem it = nonEditAdapter.getItem(i);
            if (it.selected)
                fixedSelected++;
        }

        // Rename needs exactly one editable list selected, while delete and export accept several.
        // Selecting any fixed list hides rename and delete, and fixed lists alone show only
        // export. With userSelected=1 and fixedSelected=0 all three show. With userSelected=2 only
        // delete and export show. With userSelected=1 and fixedSelected=1, or userSelected=0 and
        // fixedSelected=2, only export shows.
        if (userSelected == 1) {
            renameView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
            exportView.setVisibility(View.VISIBLE);
        } else if (userSelected > 1) {
            renameView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
            exportView.setVisibility(View.VISIBLE);
        } else {
            renameView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            exportView.setVisibility(View.GONE);
        }


        // This second pass overrides the first for mixed selections.
        if (userSelected >= 1) {
            if (fixedSelected > 0) {
                renameView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);

            }
        } else if (fixedSelected > 0) {
            exportView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Unchecks every item in both blocks and notifies both adapters so visible checkboxes redraw,
     * then hides all actions.
     */
    public void clearSelection() {
        for (int i = 0; i < reorderAdapter.getCount(); i++) {
            TranslationItem it = reorderAdapter.getItem(i);
            it.selected = false;
        }
        reorderAdapter.notifyDataSetChanged();

        for (int i = 0; i < nonEditAdapter.getCount(); i++) {
            TranslationItem it = nonEditAdapter.getItem(i);
            it.selected = false;
        }
        nonEditAdapter.notifyDataSetChanged();

        renameView.setVisibility(View.GONE);
        deleteView.setVisibility(View.GONE);
        exportView.setVisibility(View.GONE);
    }

    /**
     * Removing an item shifts the rest down, so the index advances only when the current item
     * stays. Example: with A and B checked and C not, index 0 removes A, then B, then C is kept at
     * 0, i becomes 1 and the loop ends. The order is saved once at the end.
     */
    public void deleteSelected() {
        int i = 0;
        while (i < reorderAdapter.getCount()) {
            TranslationItem it = reorderAdapter.getItem(i);
            if (it.selected) {
                clearNotification(reorderAdapter.getItem(i).fileName);
                WordListManager.getInstance().deleteWordBook(reorderAdapter.getItem(i).fileName);
                reorderAdapter.remove(reorderAdapter.getItem(i));

            } else {
                i++;
            }
        }
        saveWordListOrder();
        renameView.setVisibility(View.GONE);
        deleteView.setVisibility(View.GONE);
        exportView.setVisibility(View.GONE);
    }

    /**
     * Rename takes the first checked user list, which is the only one since Rename is shown only
     * for a single selection; Delete joins all checked user-list titles with commas for the
     * prompt; Export asks for the service.
     */
    public void onClick(View v) {
        String selectedList = "";
        switch (v.getId()) {

            case R.id.tv_Rename:

                selectedList = "";
                for (int i = 0; i < reorderAdapter.getCount(); i++) {
                    TranslationItem it = reorderAdapter.getItem(i);
                    if (it.selected) {
                        selectedList = reorderAdapter.getItem(i).title;
                        break;
                    }
                }

                FragmentManager fm = getSupportFragmentManager();
                BookmarkDialog bdialog = new BookmarkDialog();
                bdialog.setMode(1);
                bdialog.setListName(selectedList);
                bdialog.setListener(this);
                bdialog.show(fm, "AddNewBookMarkDialog");

                break;
            case R.id.tv_Delete:


                for (int i = 0; i < reorderAdapter.getCount(); i++) {
                    TranslationItem it = reorderAdapter.getItem(i);
                    if (it.selected) {
                        if (!selectedList.equals("")) {
                            selectedList += ",";
                        }
                        selectedList += reorderAdapter.getItem(i).title;
                    }
                }

                // Deletion runs only from Yes; No leaves the selection and the buttons as they
                // are.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.msg_confirm_delete_items) + selectedList
                        + "'?");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteSelected();
                            }
                        });
                builder.setNegativeButton(
                        getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.show();
                break;
            case R.id.tv_Export:
                showCloudChooser(false);
                break;
            default:
                break;
        }

    }


    /**
     * Joins checked titles from both blocks, user lists first, for the prompt; with "Animals" and
     * History checked the text names "Animals,History". OK then dispatches on exportTarget.
     */
    private void showExportConfirm(String target) {
        String selectedList = "";
        for (int i = 0; i < reorderAdapter.getCount(); i++) {
            TranslationItem it = reorderAdapter.getItem(i);
            if (it.selected) {
                if (!selectedList.equals("")) {
                    selectedList += ",";
                }
                selectedList += reorderAdapter.getItem(i).title;
            }

        }
        for (int i = 0; i < nonEditAdapter.getCount(); i++) {
            TranslationItem it = nonEditAdapter.getItem(i);
            if (it.selected) {
                if (!selectedList.equals("")) {
                    selectedList += ",";
                }
                selectedList += nonEditAdapter.getItem(i).title;
            }

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.text_export) + " \""
                + selectedList + "\" " + target);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                switch (exportTarget) {
                    case 1:
                        // dropbox
                        if (DropboxSession.getInstance().isLinked() == false) {
                            // Starts Dropbox sign-in and marks the export pending; onResume runs
                            // it after the sign-in screen returns and the session reports linked.
                            Auth.startOAuth2Authentication(WordListOrderActivity.this,
                                    DropboxSession.getInstance().getAppKey());
                            pendingAction = true;
                        } else {
                            DropboxExportTask task = new DropboxExportTask();
                            AppUtils.executeParallel(task, new Void[0]);
                        }
                        break;
                    case 2:
                        // drive
                        if (!AppUtils.isNetworkAvailable()) {
                            showNoInternetToast();
                        }
                        // Every branch marks the export pending. A connected client exports at
                        // once; otherwise the export waits for onConnected.
                        if (googleApiClient == null) {
                            pendingAction = true;
                            connectDrive();

                        } else if (googleApiClient.isConnected()) {
                            pendingAction = true;
                            startDriveExport();

                        } else {
                            pendingAction = true;
                            connectDrive();

                        }
                        break;
                    default:
                        break;


                }

            }
        });
        builder.setNegativeButton(getString(R.string.text_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();

    }


    /**
     * Position 0 is Dropbox (target 1), position 1 is Google Drive (target 2). Import opens that
     * service's list screen; export opens the confirmation for the current selection. Exceptions
     * from showing the dialog are only logged.
     */
    private void showCloudChooser(final boolean isImport) {
        List<String> items = new ArrayList<String>();
        items.add("Dropbox");
        items.add("Google Drive");
        FragmentManager fm = getSupportFragmentManager();
        final ListPopupDialog dialog = new ListPopupDialog();
        dialog.items = items;
        dialog.title = "Choose Cloud Storage";
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    final View view, int position, long id) {
                if (position == 0) {
                    exportTarget = 1;
                    if (isImport) {
                        Intent dropboxIntent = new Intent(WordListOrderActivity.this, DropboxListActivity.class);
                        startActivity(dropboxIntent);
                    } else {
                        showExportConfirm(getString(R.string.text_to_dropbox));
                    }
                }

                if (position == 1) {
                    exportTarget = 2;
                    if (isImport) {
                        Intent driveIntent = new Intent(WordListOrderActivity.this, DriveListActivity.class);
                        startActivity(driveIntent);
                    } else {
                        showExportConfirm(getString(R.string.text_to_drive));
                    }
                }

                dialog.dismiss();
            }

        });
        try {
            dialog.show(fm, "ListPopup");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // / Add New WordList - Begin

    @Override
    public void onConnectionSuspended(int action) {

    }

    @Override
    public void onAddWords(String listName, boolean shouldAppend, List<SearchResult> results) {

    }

    /**
     * The list is created, added to wordLists, and the adapter is rebuilt from settings through
     * refreshAdapters.
     */
    private void addWordList(String listName, String predefined) {
        // Created first: getOrCreateList also registers the list, which setWordLists then keeps.
        WordListManager.getInstance().getOrCreateList(predefined);
        wordLists.add(new TranslationItem(listName, predefined, 2));
        WordListManager.getInstance().setWordLists(wordLists);
        refreshAdapters();

        WordListManager.getInstance().updateWordLists();
        DictBoxApp.getInstance().wordListsChanged = true;

    }

    /**
     * Uses the name as both title and file name, and refuses a name that findList already knows.
     */
    @Override
    public void onCreateWordList(String listName) {
        // new word list
        if (AppUtils.isValidName(listName)) {
            WordList wbk = WordListManager.getInstance().findList(listName);
            if (wbk != null) {
                Toast.makeText(this, "Can't create " + listName + ". Please try another name.",
                        Toast.LENGTH_SHORT).show();
            } else {

                addWordList(listName, listName);
            }
        } else {
            Toast.makeText(this, "Invalid name", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows a progress dialog, renames the selected list off the main thread, then rebuilds the
     * user block from the saved order and clears the selection.
     */
    class RenameTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.text_renaming));

            super.onPreExecute();
        }

        /**
         * The word book is looked up by the item's old fileName before the item is changed, since
         * afterwards the old name is gone. The item's title and fileName both take the new name
         * and toJson refreshes its json so the saved order holds it; then WordListManager renames
         * the book, adds it to allLists, saves it and marks itself dirty.
         */
        protected Void renameWordList(String... paramss) {
            String cValue = paramss[0];
            WordList changingWordBook = null;
            for (int i = 0; i < reorderAdapter.getCount(); i++) {
                TranslationItem it = reorderAdapter.getItem(i);
                if (it.selected) {
                    changingWordBook = WordListManager.getInstance().getOrCreateList(reorderAdapter.getItem(i).fileName);
                    reorderAdapter.getItem(i).title = cValue;
                    reorderAdapter.getItem(i).fileName = cValue;
                    reorderAdapter.getItem(i).toJson();
                    saveWordListOrder();
                    DictBoxApp.getInstance().wordListsChanged = true;
                    break;
                }

            }
            if (changingWordBook != null) {
                WordList newWbk = WordListManager.getInstance().renameWordBook(changingWordBook, cValue);
                WordListManager.getInstance().allLists.add(newWbk);
                WordListManager.getInstance().findList(cValue).save(true);
                WordListManager.getInstance().setDirty(true);
            }

            return null;

        }

        @Override
        protected Void doInBackground(String... params) {
            return renameWordList(params);

        }

        protected void finishRename(Void result) {

            super.onPostExecute(result);

            // The list is rebuilt from the saved order, which holds the new name.
            refreshAdapters();
            clearSelection();
            dismissProgress();

        }

        @Override
        protected void onPostExecute(Void result) {
            finishRename(result);
        }

    }

    /**
     * Same name checks as creating: a name findList already knows is refused, so a list cannot be
     * renamed onto another.
     */
    @Override
    public void onRenameWordList(String listName) {
        // rename list
        if (AppUtils.isValidName(listName)) {
            WordList wbk = WordListManager.getInstance().findList(listName);
            if (wbk != null) {
                Toast.makeText(this, "Can't create " + listName + ". Please try another name.",
                        Toast.LENGTH_SHORT).show();
            } else {
                runningTask = new RenameTask();
                AppUtils.executeParallel(runningTask, new String[]{listName});


            }
        } else {
            Toast.makeText(this, "Invalid name", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Dismisses any earlier dialog so only one is shown, and shows nothing once the activity is
     * finishing.
     */
    public void showProgress(String title) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (isFinishing()) return;
        progressDialog = ProgressDialog.show(this, title, getString(R.string.text_please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * The field is cleared even when the dialog is not dismissed, so a later call does nothing.
     */
    public void dismissProgress() {

        if (progressDialog != null && !isFinishing()) progressDialog.dismiss();

        progressDialog = null;
    }


    /**
     * The one-argument constructor uses the draggable row layout; the other takes a layout, as the
     * fixed block does. Both bind text into R.id.tv_word.
     */
    private class WordListAdapter extends ArrayAdapter<TranslationItem> {

        public WordListAdapter(List<TranslationItem> data) {
            super(WordListOrderActivity.this, R.layout.listview_item_reorder, R.id.tv_word, data);

        }

        public WordListAdapter(List<TranslationItem> data, int layout) {
            super(WordListOrderActivity.this, layout, R.id.tv_word, data);

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View v = super.getView(position, view, parent);
            ViewHolder holder;

            // ArrayAdapter reuses a non-null convertView, so a different view means a newly
            // inflated row that needs a holder; reused rows already carry one.
            if (v != view && v != null) {

                holder = new ViewHolder();
                holder.textView = (TextView) v.findViewById(R.id.tv_word);
                holder.checkBox = (CheckBox) v
                        .findViewById(R.id.checkBoxSelection);

                v.setTag(holder);

            }
            holder = (ViewHolder) v.getTag();

            final TranslationItem item = getItem(position);

            // Replaces the text ArrayAdapter set from the item's toString with its title.
            holder.textView.setText(item.title);
            // Detach the listener so that setChecked below does not fire it
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.selected);
            // Each bind installs a listener for the item now at this position, so a recycled row
            // updates the right item's flag and refreshes the action buttons.
            holder.checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            item.selected = isChecked;
                            updateActionButtons();

                        }
                    });
            return v;
        }
    }

    /**
     * Caches the text view and checkbox of one row so rebinding skips lookups.
     */
    private class ViewHolder {
        public TextView textView;
        public CheckBox checkBox;
    }

    /**
     * Keeps its own progress dialog, separate from the activity's showProgress dialog, and updates
     * the menu item when done.
     */
    private class UnlinkTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(Void... arg0) {
            return revokeDropboxToken(arg0);
        }

        @Override
        protected void onPostExecute(String result) {

            onUnlinkDone(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WordListOrderActivity.this,
                    "Unlink Dropbox", getString(R.string.text_please_wait));
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        /**
         * Does nothing when the session is not linked; the returned string is always empty and
         * onUnlinkDone ignores it.
         */
        protected String revokeDropboxToken(Void... params) {

            if (DropboxSession.getInstance().isLinked()) {
                try {
                    // Taken while the token is still saved, which a client built after a restart
                    // needs.
                    DbxClientV2 client = DropboxHelper.getClient();
                    // The stored token, the helper and the SDK's pending result are all cleared
                    // before the revoke call, so the app forgets the link even when tokenRevoke
                    // throws and only the exception is logged.
                    DictBoxApp.getPrefs().put("DROPBOX_TOKEN_V2", "");
                    DictBoxApp.savePreferences();
                    DropboxHelper.reset();
                    AuthActivity.result = null;
                    client.auth().tokenRevoke();

                } catch (DbxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            return "";

        }

        protected void onUnlinkDone(String result) {

            super.onPostExecute(result);

            progressDialog.dismiss();

            updateUnlinkMenuItem();

        }

    }

    /**
     * Dismisses the progress dialog, cancels a running rename and disconnects the Drive client;
     * exceptions from disconnecting are ignored.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        if (runningTask != null) {
            runningTask.cancel(true);
        }
        try {
            if (googleApiClient != null)
                googleApiClient.disconnect();
        } catch (Exception e) {

        }

        super.onDestroy();
    }


    /**
     * Shows a progress dialog, syncs and prepares the Drive folder, uploads each selected list as
     * a text file, then reports a result and clears the selection.
     */
    private class DriveExportTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(Void... arg0) {
            return doDriveExport(arg0);
        }

        @Override
        protected void onPostExecute(String result) {

            onDriveExportDone(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WordListOrderActivity.this,
                    getString(R.string.text_exporting), getString(R.string.text_please_wait));
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        /**
         * Returns true only when the Drive file is created. The name is the list title plus a
         * timestamp of year, month, day, hours, minutes and seconds and the .txt extension. An
         * empty list counts as a failed export.
         */
        private boolean exportItem(TranslationItem item) {
            try {


                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy:MM:dd-HHmmss");
                Date now = new Date();
                String strDate = sdfDate.format(now);
                final String fileName = item.title + " - " + strDate + ".txt";

                WordList changingWordBook = WordListManager.getInstance().getOrCreateList(item.fileName);

                if (changingWordBook.getCount() <= 0) return false;

                // Sorts a shallow copy, so the word list's own order is not changed.
                ArrayList<WordNote> m_wordEntries = (ArrayList<WordNote>) ((ArrayList<WordNote>) changingWordBook.words)
                        .clone();
                Collections.sort(m_wordEntries, new CollatorComparator());
                String contents = "";

                // One line per word, word then its export text, with no newline after the last;
                // three words give two newlines.
                for (int i = 0; i < m_wordEntries.size(); i++) {
                    if (i < changingWordBook.getCount() - 1) {
                        contents += m_wordEntries.get(i).word + m_wordEntries.get(i).getExportText() + "\n";
                    } else {
                        contents += m_wordEntries.get(i).word + m_wordEntries.get(i).getExportText();
                    }
                }

                // Read again for each item, from the value findOrCreateDriveFile stored before the
                // loop.
                driveFolderId = DictBoxApp.getPrefs().optString(
                        AppConstants.DRIVE_FOLDER_ID, "");
                DriveId parent = DriveId.decodeFromString(driveFolderId);

                if (driveFolderId.length() == 0) return false;

                if (parent != null && parent.asDriveFolder().getDriveId() != null) {
                    DriveApi.DriveContentsResult res = Drive.DriveApi.newDriveContents(getGoogleApiClient())
                            .await();
                    if (res.getStatus().isSuccess()) {
                        DriveContents content = res.getDriveContents();
                        OutputStream outputStream = content.getOutputStream();
                        // The writer uses the platform default charset; closing it finishes the
                        // contents before they are attached to the new file.
                        Writer writer = new OutputStreamWriter(outputStream);
                        try {
                            writer.write(contents);
                            writer.close();
                        } catch (IOException e) {
                            Log.e(logTag, e.getMessage());
                            return false;
                        }

                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(fileName)
                                .setMimeType("text/plain")

                                .build();
                        DriveFolder.DriveFileResult fileResult = parent.asDriveFolder().createFile(
                                getGoogleApiClient(), changeSet, content)
                                .await();

                        if (fileResult.getStatus().isSuccess()) {


                            return true;

                        }
                    }


                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }


            return false;

        }

        /**
         * Requests a sync first, then makes sure the folder exists, then exports checked user
         * lists before checked fixed lists, counting attempts and successes. Folder failure, a
         * failed sync or any exception set FAIL directly, and a rate-limited sync gives
         * RATE_LIMIT.
         */
        protected String doDriveExport(Void... params) {

            String results = "";
            try {
                int successExports = 0;
                int totalExports = 0;
                if (driveEnabled) {
                    com.google.android.gms.common.api.Status status = Drive.DriveApi
                            .requestSync(googleApiClient).await();
                    if (status.isSuccess()) {

                        boolean created = findOrCreateDriveFile("Dict Box",
                                "exports");
                        if (created) {

                            for (int i = 0; i < reorderAdapter.getCount(); i++) {
                                TranslationItem it = reorderAdapter.getItem(i);
                                if (it.selected) {
                                    totalExports++;
                                    if (exportItem(reorderAdapter.getItem(i))) {
                                        successExports++;
                                    }

                                }
                            }

                            for (int i = 0; i < nonEditAdapter.getCount(); i++) {
                                TranslationItem it = nonEditAdapter.getItem(i);
                                if (it.selected) {
                                    totalExports++;
                                    if (exportItem(nonEditAdapter.getItem(i))) {
                                        successExports++;
                                    }
                                }

                            }

                        } else {
                            results = "FAIL";
                        }

                    } else {
                        // 1507: Drive rate limit exceeded
                        if (status.getStatusCode() == 1507) {
                            // disable drive because of the rate limit
                            driveEnabled = false;
                            results = "RATE_LIMIT";

                        } else {
                            results = "FAIL";
                        }
                    }

                }

                // Both query buffers are released whether or not the export ran.
                if (driveFolderResult != null) {
                    driveFolderResult.release();
                }

                if (driveRootResult != null) {
                    driveRootResult.release();
                }

                // The tally maps counts to a result, unless the folder or the sync already failed.
                // With 3 selected and 2 written the result is SOMEFAIL, with 0 written it is FAIL,
                // and with 0 selected 0 == 0 gives SUCCESS.
                if (results.length() == 0) {
                    if (successExports == totalExports) {
                        results = "SUCCESS";
                    } else if (successExports > 0) {
                        results = "SOMEFAIL";
                    } else {
                        results = "FAIL";
                    }
                }
            } catch (Exception e) {
                results = "FAIL";
            }

            return results;

        }

        /**
         * Each of the four result strings has its own toast, and the selection is cleared whatever
         * the result.
         */
        protected void onDriveExportDone(String result) {

            super.onPostExecute(result);

            progressDialog.dismiss();
            if (result.equals("SUCCESS")) {
                Toast.makeText(WordListOrderActivity.this,
                        getString(R.string.msg_export_drive_sucess), Toast.LENGTH_LONG)
                        .show();
            } else if (result.equals("SOMEFAIL")) {
                Toast.makeText(WordListOrderActivity.this,
                        getString(R.string.msg_export_drive_some_fail),
                        Toast.LENGTH_LONG).show();

            } else if (result.equals("FAIL")) {
                Toast.makeText(WordListOrderActivity.this, getString(R.string.msg_export_fail),
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("RATE_LIMIT")) {
                Toast.makeText(WordListOrderActivity.this, "Sync requests are rate limited. Please try later!", Toast.LENGTH_LONG).show();
            }
            clearSelection();

        }

    }




    /**
     * Same flow as the Drive task but with no connection or folder step; it uploads through the
     * client from DropboxHelper.
     */
    private class DropboxExportTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(Void... arg0) {
            return doDropboxExport(arg0);
        }

        @Override
        protected void onPostExecute(String result) {

            onDropboxExportDone(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(WordListOrderActivity.this,
                    getString(R.string.text_exporting), getString(R.string.text_please_wait));
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        /**
         * The text is built as in the Drive export, encoded as UTF-8 and uploaded to /exports/
         * with the timestamped name. OVERWRITE replaces a file of the same name, made by exporting
         * the same title within the same second. A null client or any exception gives false.
         */
        private boolean exportItem(TranslationItem item) {
            try {


                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy:MM:dd-HHmmss");
                Date now = new Date();
                String strDate = sdfDate.format(now);
                final String fileName = item.title + " - " + strDate + ".txt";

                WordList changingWordBook = WordListManager.getInstance().getOrCreateList(item.fileName);

                if (changingWordBook.getCount() <= 0) return false;

                ArrayList<WordNote> m_wordEntries = (ArrayList<WordNote>) ((ArrayList<WordNote>) changingWordBook.words)
                        .clone();
                Collections.sort(m_wordEntries, new CollatorComparator());
                String contents = "";

                for (int i = 0; i < m_wordEntries.size(); i++) {
                    if (i < changingWordBook.getCount() - 1) {
                        contents += m_wordEntries.get(i).word + m_wordEntries.get(i).getExportText() + "\n";
                    } else {
                        contents += m_wordEntries.get(i).word + m_wordEntries.get(i).getExportText();
                    }
                }


                // Upload the file into the exports folder
                ByteArrayInputStream inputStream =
                        new ByteArrayInputStream(contents.getBytes("UTF-8"));

                DbxClientV2 client = DropboxHelper.getClient();
                if (client != null) {
                    try {
                        client.files().uploadBuilder("/exports/" + fileName)
                                .withMode(WriteMode.OVERWRITE)
                                .uploadAndFinish(inputStream);

                        return true;


                    } catch (IOException e) {
                        Log.d("text", "error" + e.getMessage());
                        return false;
                    }

                }


            } catch (DbxException ex) {
                Log.d("text", "error" + ex.getMessage());
            } catch (IOException e1) {
                Log.d("text", "error" + e1.getMessage());
            }

            return false;

        }

        /**
         * Counts as the Drive task does: equal counts give SUCCESS, so no selection also gives
         * SUCCESS; some successes give SOMEFAIL and none give FAIL.
         */
        protected String doDropboxExport(Void... params) {

            int successExports = 0;
            int totalExports = 0;
            for (int i = 0; i < reorderAdapter.getCount(); i++) {
                TranslationItem it = reorderAdapter.getItem(i);
                if (it.selected) {
                    totalExports++;
                    if (exportItem(reorderAdapter.getItem(i))) {
                        successExports++;
                    }

                }
            }

            for (int i = 0; i < nonEditAdapter.getCount(); i++) {
                TranslationItem it = nonEditAdapter.getItem(i);
                if (it.selected) {
                    totalExports++;
                    if (exportItem(nonEditAdapter.getItem(i))) {
                        successExports++;
                    }
                }

            }
            if (successExports == totalExports) {
                return "SUCCESS";
            } else if (successExports > 0) {
                return "SOMEFAIL";
            } else {
                return "FAIL";
            }

        }

        /**
         * Any result other than SUCCESS or SOMEFAIL shows the failure message; the selection is
         * cleared afterwards in every case.
         */
        protected void onDropboxExportDone(String result) {

            super.onPostExecute(result);

            progressDialog.dismiss();
            if (result.equals("SUCCESS")) {
                Toast.makeText(WordListOrderActivity.this, getString(R.string.msg_export_sucess),
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("SOMEFAIL")) {
                Toast.makeText(WordListOrderActivity.this,
                        getString(R.string.msg_export_some_fail), Toast.LENGTH_LONG)
                        .show();

            } else {
                Toast.makeText(WordListOrderActivity.this, getString(R.string.msg_export_fail),
                        Toast.LENGTH_LONG).show();
            }
            clearSelection();

        }

    }

}
