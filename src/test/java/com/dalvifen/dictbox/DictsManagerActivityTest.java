/*
 * Robolectric tests for DictsManagerActivity in each of its SHOW_AS modes. They cover installed
 * StarDict dictionaries and the per-language download list served by the local server. The tests
 * disable, reorder, download, uninstall and delete dictionaries through the rows and dialogs, and
 * check the effect through DictManager. The row, layout and confirm helpers are public so other
 * tests can find list rows by title and accept dialogs.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import app.dict.DictManager;
import app.dict.DictsFragment;
import app.dict.WordListEntry;
import dictserver.AppServer;
import dictserver.StarDictFiles;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class DictsManagerActivityTest {

    /**
     * Opens the activity in the given SHOW_AS mode, used by these tests as 0 for installed
     * dictionaries, 1 for languages and 2 for the mode tested last.
     */
    static DictsManagerActivity open(int showAs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictsManagerActivity.class).putExtra("SHOW_AS", showAs);
        return Robolectric.buildActivity(DictsManagerActivity.class, intent).setup().get();
    }

    /**
     * Robolectric does not lay out views by itself, so the list is measured and laid out at 1080
     * by 4000 pixels to create its row views.
     */
    public static ListView layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Returns the laid-out row whose textView shows the title, or null when no row has it.
     */
    public static View row(ListView list, String title) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Accepts the latest alert dialog with its positive button, then idles so that work posted
     * after the click finishes.
     */
    public static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void installedDictionaryIsListedDisabledMovedAndDeleted() throws Exception {
        File dir = new File(DictManager.getExtraDictsDir(true), "en_es");
        StarDictFiles.write(dir, "en_es", "English - Spanish", AppServer.definitions("en", "es"), "en", "es");
        DictManager.getInstance().reloadDicts();
        DictsManagerActivity activity = open(0);
        ListView list = activity.findViewById(R.id.dragSortListView);
        View row = row(list, "English - Spanish");

        ((SwitchCompat) row.findViewById(R.id.switchButton)).setChecked(false);
        assertTrue(DictManager.getInstance().isDisabled("en_es"));
        assertEquals(null, DictManager.getInstance().lookup("hello"));

        // The drop listener is private to DictsFragment, so it is read by reflection. Dropping
        // from the current index to 0 moves en_es to the front and stores that place as the pref
        // dorder-en_es.
        int from = DictManager.getInstance().getDicts().indexOf(DictManager.getInstance().findDict("en_es"));
        DictsFragment fragment = (DictsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_dicts_manager);
        Field drop = DictsFragment.class.getDeclaredField("dropListener");
        drop.setAccessible(true);
        ((DragSortListView.DropListener) drop.get(fragment)).drop(from, 0);
        assertEquals("en_es", ((app.dict.DictionaryEntry) DictManager.getInstance().getDicts().get(0)).getId());
        assertEquals(0, com.dalvifen.dictbox.DictBoxApp.getPrefs().optInt("dorder-en_es", -1));

        // Deleting through the row removes the manager entry and the .ifo file, and the row leaves
        // the list.
        row(list, "English - Spanish").findViewById(R.id.buttonDelete).performClick();
        confirm();
        assertFalse(DictManager.getInstance().containsDict("en_es"));
        assertFalse(new File(dir, "en_es.ifo").exists());
        assertEquals(null, row(list, "English - Spanish"));
    }

    @Test
    public void languagesAndTheirDictionariesLoadAndOneIsDownloadedAndUninstalled() throws Exception {
        DictsManagerActivity activity = open(1);
        ListView languages = activity.findViewById(R.id.listViewDicts);
        // The languages list is filled from the local server; the test waits until both languages
        // are present.
        LocalServer.waitFor(() -> languages.getAdapter() != null && languages.getAdapter().getCount() == 2);
        layout(languages);
        assertEquals("Spanish", ((TextView) languages.getChildAt(0).findViewById(R.id.rowTextView)).getText().toString());
        // Choosing the first language, Spanish, sets the activity's language code to "es".
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        assertEquals("es", activity.getLangCode());

        // The add action opens the dictionaries offered for the chosen language; the local server
        // offers two.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        ShadowLooper.idleMainLooper();
        ListView dicts = activity.findViewById(R.id.listViewDicts);
        LocalServer.waitFor(() -> dicts.getAdapter() != null);
        assertEquals(2, dicts.getAdapter().getCount());

        Button button = row(dicts, "English - Spanish").findViewById(R.id.buttonDownload);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        // The download runs in the background. After the dictionary is installed, the idle lets
        // the row change to Installed before it is looked up again.
        LocalServer.waitFor(() -> DictManager.getInstance().containsDict("en_es"));
        ShadowLooper.idleMainLooper();
        button = row(dicts, "English - Spanish").findViewById(R.id.buttonDownload);
        assertEquals("Installed", button.getText().toString());
        assertEquals("<b>hola</b>", DictManager.getInstance().lookup("hello").html);

        // As in the offline models list, the first tap on Installed shows Uninstall and the second
        // asks for confirmation.
        button.performClick();
        assertEquals("Uninstall", button.getText().toString());
        button.performClick();
        confirm();
        assertFalse(DictManager.getInstance().containsDict("en_es"));
        assertEquals("Download", ((Button) row(dicts, "English - Spanish").findViewById(R.id.buttonDownload)).getText().toString());

        // Writes the dictionary to disk again and shows an entry whose words hold two ids, the
        // installed one second. Uninstalling through that entry must still remove en_es.
        StarDictFiles.write(new File(DictManager.getExtraDictsDir(true), "en_es"), "en_es", "English - Spanish", AppServer.definitions("en", "es"), "en", "es");
        DictManager.getInstance().reloadDicts();
        WordListEntry entry = new WordListEntry();
        entry.title = "English - Spanish";
        entry.downloadUrl = "";
        entry.words = Arrays.asList("en_es_v1", "en_es");
        ((DictsOfLangFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_dicts_manager)).showDicts(new WordListEntry[]{entry}, true);
        button = row(dicts, "English - Spanish").findViewById(R.id.buttonDownload);
        button.performClick();
        button.performClick();
        confirm();
        assertFalse(DictManager.getInstance().containsDict("en_es"));

        // Going back returns to the languages list with its two rows.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(2, ((ListView) activity.findViewById(R.id.listViewDicts)).getAdapter().getCount());
    }

    /**
     * Counts the fragments placed in the manager's container, which should always be one screen.
     */
    static int screens(DictsManagerActivity activity) {
        int count = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            count += fragment.getId() == R.id.fragment_dicts_manager ? 1 : 0;
        }
        return count;
    }

    @Test
    public void eachModeShowsOneScreenAtATimeAlsoAfterARecreation() throws Exception {
        // Mode 2 goes through language choice, the languages action and the add action before
        // checking that just one screen is left.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictsManagerActivity.class).putExtra("SHOW_AS", 2);
        ActivityController<DictsManagerActivity> controller = Robolectric.buildActivity(DictsManagerActivity.class, intent).setup();
        ListView languages = controller.get().findViewById(R.id.listViewDicts);
        LocalServer.waitFor(() -> languages.getAdapter() != null);
        languages.performItemClick(layout(languages).getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        shadowOf(controller.get()).clickMenuItem(R.id.action_languages);
        ShadowLooper.idleMainLooper();
        shadowOf(controller.get()).clickMenuItem(R.id.action_add);
        ShadowLooper.idleMainLooper();
        assertEquals(1, screens(controller.get()));
        // Recreating the activity must not stack a restored fragment on top of a newly added one.
        controller.recreate();
        assertEquals(1, screens(controller.get()));

        // Mode 1 is checked the same way straight after setup.
        controller = Robolectric.buildActivity(DictsManagerActivity.class, intent.putExtra("SHOW_AS", 1)).setup();
        controller.recreate();
        assertEquals(1, screens(controller.get()));
    }
}
