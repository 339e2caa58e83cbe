/*
 * Robolectric tests of the word list screen. Reordering and swipe-deleting call DragSortListView's
 * private drop and remove listeners through reflection. Creating, renaming and deleting go through
 * the name and confirm dialogs. Export goes to Dropbox, through the sign-in flow of
 * LocalServer.dropbox, or to a Drive folder under the no-backup files directory, and tests also
 * cover import from exports and Dropbox unlink. savedOrder reads the titles stored in the
 * "wordlist-info" preference, so most tests check the order that was persisted, not only what is
 * shown.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictsManagerActivityTest;
import com.dalvifen.dictbox.LocalServer;
import com.dalvifen.dictbox.model.DropboxHelper;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.HttpRequestor;
import com.mobeta.android.dslv.DragSortListView;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import app.dict.WordList;
import app.dict.WordListManager;
import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class WordListOrderActivityTest {

    static WordListManager lists() {
        return WordListManager.getInstance();
    }

    /**
     * Joins the stored titles with commas in saved order, for example "C,A,B". An empty array
     * gives "", as asserted after the last list is deleted.
     */
    static String savedOrder() throws Exception {
        JSONArray info = DictBoxApp.getPrefs().getJSONArray("wordlist-info");
        String[] titles = new String[info.length()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = info.getJSONObject(i).getString("title");
        }
        return String.join(",", titles);
    }

    static void select(WordListOrderActivity activity, int listId, String title) {
        // Lays the list out first so its rows exist as children. The helper then checks the box of
        // the row whose tv_word equals the title, and fails the test when no row matches.
        ListView list = DictsManagerActivityTest.layout((ListView) activity.findViewById(listId));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_word)).getText().toString().equals(title)) {
                ((CheckBox) list.getChildAt(i).findViewById(R.id.checkBoxSelection)).setChecked(true);
                return;
            }
        }
        fail("no row " + title);
    }

    /** Types the name into the open name dialog and presses OK. */
    static void enterName(String name) {
        // The first idle lets the dialog show before it is fetched. The second lets work posted by
        // the OK button run before the caller asserts.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Export: the cloud chooser, then its confirmation. */
    static void export(WordListOrderActivity activity, int cloud) {
        activity.findViewById(R.id.tv_Export).performClick();
        ShadowLooper.idleMainLooper();
        // The chooser is a DialogFragment tagged "ListPopup". Its item is clicked with a null view
        // and with cloud as both position and id.
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ListPopup");
        ((ListView) chooser.getDialog().findViewById(R.id.listWords)).performItemClick(null, cloud, cloud);
        DictsManagerActivityTest.confirm();
    }

    static String[] lines(File folder) throws Exception {
        File[] files = folder.listFiles();
        // Sorting by file name makes the output order fixed; History sorts before Travel.
        Arrays.sort(files);
        String[] out = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // Drops everything from " - " onward in the name and joins lines with "|". A Travel
            // export holding "airport\ntrain\tby rail" becomes "Travel: airport|train\tby rail".
            out[i] = files[i].getName().replaceAll(" - .*", "") + ": "
                    + FileUtils.readFileToString(files[i], "UTF-8").replace("\n", "|");
        }
        return out;
    }

    @Test
    public void droppedListsKeepTheirNewOrder() throws Exception {
        lists().getOrCreateList("A");
        lists().getOrCreateList("B");
        lists().getOrCreateList("C");
        WordListOrderActivity activity = Robolectric.buildActivity(WordListOrderActivity.class).setup().get();
        // The drag gesture is not simulated; calling the listener held in mDropListener directly
        // stands in for a finished drag.
        Field drop = DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);

        ((DragSortListView.DropListener) drop.get(activity.findViewById(R.id.dragSortListView))).drop(2, 0);

        assertEquals("C,A,B", savedOrder());
        // The order must survive saveAll(true) as well as the immediate save after the drop.
        lists().saveAll(true);
        assertEquals("C,A,B", savedOrder());
    }

    @Test
    public void aSwipedListIsDeletedOnlyAfterYes() throws Exception {
        lists().getOrCreateList("A");
        lists().getOrCreateList("B");
        WordListOrderActivity activity = Robolectric.buildActivity(WordListOrderActivity.class).setup().get();
        Field remove = DragSortListView.class.getDeclaredField("mRemoveListener");
        remove.setAccessible(true);
        DragSortListView.RemoveListener swipe = (DragSortListView.RemoveListener) remove.get(
                activity.findViewById(R.id.dragSortListView));

        // Removing index 0 targets A. Answering No leaves both lists; the second swipe is
        // confirmed and deletes A.
        swipe.remove(0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("A,B", savedOrder());
        swipe.remove(0);
        DictsManagerActivityTest.confirm();
        assertEquals("B", savedOrder());
        assertNull(lists().findList("A"));
    }

    @Test
    public void listsAreCreatedRenamedAndDeletedUnderValidFreeNames() throws Exception {
        WordListOrderActivity activity = Robolectric.buildActivity(WordListOrderActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        enterName("Travel");
        assertNotNull(lists().findList("Travel"));
        assertEquals("Travel", savedOrder());

        shadowOf(activity).clickMenuItem(R.id.action_add);
        // A name containing "/" is refused with an "Invalid name" toast.
        enterName("a/b");
        assertEquals("Invalid name", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_add);
        // "history" is not accepted either, so the stored order stays "Travel".
        enterName("history");
        assertEquals("Travel", savedOrder());

        select(activity, R.id.dragSortListView, "Travel");
        activity.findViewById(R.id.tv_Rename).performClick();
        // Renaming to "Bookmarks" is not accepted, and the order stays "Travel".
        enterName("Bookmarks");
        assertEquals("Travel", savedOrder());
        activity.findViewById(R.id.tv_Rename).performClick();
        enterName("Trips");
        // Waits until the Rename button is hidden, which follows once the rename has finished.
        LocalServer.waitFor(() -> activity.findViewById(R.id.tv_Rename).getVisibility() != View.VISIBLE);
        assertEquals("Trips", savedOrder());
        assertNull(lists().findList("Travel"));
        // The rename also moves the list's JSON file on disk from Travel.json to Trips.json.
        assertTrue(new File(WordListManager.getListPath("Trips.json")).exists());
        assertFalse(new File(WordListManager.getListPath("Travel.json")).exists());
        select(activity, R.id.dragSortListView, "Trips");

        // Trips is made the notification list; deleting it must reset that preference to
        // "History".
        DictBoxApp.putPref("WORDLISTNOTIFICATION", "Trips");
        activity.findViewById(R.id.tv_Delete).performClick();
        DictsManagerActivityTest.confirm();
        assertEquals("", savedOrder());
        assertNull(lists().findList("Trips"));
        assertFalse(new File(WordListManager.getListPath("Trips.json")).exists());
        assertEquals("History", DictBoxApp.getPrefs().getString("WORDLISTNOTIFICATION"));
    }

    @Test
    public void listsAreExportedToDropboxAfterSignInAndToDrive() throws Exception {
        WordList travel = lists().getOrCreateList("Travel");
        // train is given the note "by rail", which the export writes after a tab.
        travel.addWord("train", "", "by rail", "", "", false, false);
        travel.addWord("airport", "", "", "", "", false, false);
        lists().addToHistory("hello");
        ActivityController<WordListOrderActivity> controller = Robolectric.buildActivity(WordListOrderActivity.class).setup();
        WordListOrderActivity activity = controller.get();
        select(activity, R.id.dragSortListView, "Travel");
        select(activity, R.id.nonEditListView, "History");

        export(activity, 0);
        // No Dropbox link exists yet, so export starts AuthActivity. LocalServer.dropbox.signIn
        // answers its browser intent, and the reply is handed back through newIntent.
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        auth.newIntent(LocalServer.dropbox.signIn(shadowOf(auth.get()).getNextStartedActivity()));
        // Pausing and resuming the word list screen lets it take up the new sign-in and carry on
        // with the export.
        controller.pause().resume();
        File dropboxExports = new File(LocalServer.dropbox.folder, "exports");
        LocalServer.waitFor(() -> activity.getString(R.string.msg_export_sucess).equals(ShadowToast.getTextOfLatestToast()));
        // Both selected lists are exported. In the Travel file airport comes before train,
        // although train was added first.
        assertEquals("[History: hello, Travel: airport|train\tby rail]", Arrays.toString(lines(dropboxExports)));

        select(activity, R.id.dragSortListView, "Travel");
        export(activity, 1);
        // Drive exports are written under the app's no-backup files directory, below "drive/Dict
        // Box/exports".
        File driveExports = new File(activity.getNoBackupFilesDir(), "drive/Dict Box/exports");
        LocalServer.waitFor(() -> activity.getString(R.string.msg_export_drive_sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[Travel: airport|train\tby rail]", Arrays.toString(lines(driveExports)));
    }

    @Test
    public void aDriveExportWithNoFolderToWriteToIsReportedAsFailed() throws Exception {
        lists().getOrCreateList("Travel").addWord("train", "", "", "", "", false, false);
        // A plain file is written where the "drive/Dict Box" folder would go, so nothing can be
        // created under it and the export must report msg_export_fail.
        FileUtils.writeStringToFile(new File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(), "drive/Dict Box"), "", "UTF-8");
        WordListOrderActivity activity = Robolectric.buildActivity(WordListOrderActivity.class).setup().get();
        select(activity, R.id.dragSortListView, "Travel");
        export(activity, 1);
        LocalServer.waitFor(() -> activity.getString(R.string.msg_export_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void exportsAreImportedAsNewListsOrRestoredIntoTheirList() throws Exception {
        File exports = new File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(), "drive/Dict Box/exports");
        FileUtils.writeStringToFile(new File(exports, "Travel - 2026:01:02-030405.txt"), "airport\ntrain\tby rail", "UTF-8");
        // An existing Travel list holding "bus" makes the Drive import create "Travel (2)" rather
        // than merge into it.
        lists().getOrCreateList("Travel").addWord("bus", "", "", "", "", false, false);

        ListView files = (ListView) Robolectric.buildActivity(DriveListActivity.class).setup().get().findViewById(R.id.listWords);
        LocalServer.waitFor(() -> files.getCount() == 1);
        files.performItemClick(null, 0, 0);
        LocalServer.waitFor(() -> activityFinished(files));
        WordList imported = lists().findList("Travel (2)");
        assertEquals("airport", imported.words.get(0).word);
        assertEquals("by rail", imported.findWord("train").notes);

        // Stores a token obtained from sign-in, so the Dropbox list opens without going through
        // AuthActivity.
        DictBoxApp.putPref("DROPBOX_TOKEN_V2", token());
        FileUtils.copyDirectory(exports, new File(LocalServer.dropbox.folder, "exports"));
        // With RESTORE_WORDLIST set, the export is merged into its own list: Travel goes from 1
        // word to 3, and no "Travel (3)" appears.
        Intent restore = new Intent(RuntimeEnvironment.getApplication(), DropboxListActivity.class)
                .putExtra("RESTORE_WORDLIST", true);
        ListView dropboxFiles = (ListView) Robolectric.buildActivity(DropboxListActivity.class, restore).setup().get()
                .findViewById(R.id.listWords);
        LocalServer.waitFor(() -> dropboxFiles.getCount() == 1);
        dropboxFiles.performItemClick(null, 0, 0);
        LocalServer.waitFor(() -> activityFinished(dropboxFiles));
        assertEquals(3, lists().findList("Travel").getCount());
        assertNull(lists().findList("Travel (3)"));
    }

    @Test
    public void unlinkRevokesTheSavedTokenAfterARestart() throws Exception {
        String token = token();
        DictBoxApp.putPref("DROPBOX_TOKEN_V2", token);
        WordListOrderActivity activity = Robolectric.buildActivity(WordListOrderActivity.class).setup().get();
        MenuItem unlink = shadowOf(activity).getOptionsMenu().findItem(R.id.action_unlink_dropbox);
        assertTrue(unlink.isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_unlink_dropbox);

        // The menu item is hidden once the unlink has finished. After that the stored token is "",
        // and the server refuses the old token with InvalidAccessTokenException.
        LocalServer.waitFor(() -> !unlink.isVisible());
        assertEquals("", DictBoxApp.getPrefs().getString("DROPBOX_TOKEN_V2"));
        DropboxHelper.init(token);
        try {
            DropboxHelper.getClient().files().listFolder("/exports");
            fail("token still accepted");
        } catch (InvalidAccessTokenException expected) {
        }
    }

    @Test
    public void unlinkWhileOfflineStillForgetsTheLink() throws Exception {
        DictBoxApp.putPref("DROPBOX_TOKEN_V2", token());
        WordListOrderActivity activity = Robolectric.buildActivity(WordListOrderActivity.class).setup().get();
        MenuItem unlink = shadowOf(activity).getOptionsMenu().findItem(R.id.action_unlink_dropbox);
        // Every request this requestor makes throws IOException, so the unlink's network call
        // fails. The link must still be forgotten and the client cleared.
        DropboxHelper.httpRequestor = new HttpRequestor() {
            public Response doGet(String url, Iterable<Header> headers) throws IOException {
                throw new IOException("offline");
            }

            public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
                throw new IOException("offline");
            }

            public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
                throw new IOException("offline");
            }
        };

        shadowOf(activity).clickMenuItem(R.id.action_unlink_dropbox);
        LocalServer.waitFor(() -> !unlink.isVisible());
        assertNull(DropboxHelper.getClient());
    }

    static boolean activityFinished(ListView files) {
        // The list's context is its activity, which is finishing once the chosen file has been
        // imported.
        return ((Activity) files.getContext()).isFinishing();
    }

    /** A token handed out by the stand-in's sign-in page. */
    static String token() {
        // Answers a connect request with key "dictbox" and state "s", and reads the token from the
        // oauth_token_secret parameter of the reply.
        Intent back = LocalServer.dropbox.signIn(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.dropbox.com/1/connect?k=dictbox&state=s")));
        return back.getData().getQueryParameter("oauth_token_secret");
    }
}
