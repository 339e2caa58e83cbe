/*
 * Robolectric tests for the OfflineDictsFragment's list of downloadable language models. They
 * cover a model's full cycle: download, install, survival across a simulated process restart, and
 * uninstall after confirmation. They also check that a model change arriving before the list has
 * loaded does not break the screen. Row lookup and the list layout come from
 * DictsManagerActivityTest.row.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictsManagerActivityTest;
import com.dalvifen.dictbox.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import app.dict.WordbookManager;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class OfflineDictsFragmentTest {

    /**
     * Looks the Spanish row up again on each call, because row() re-lays the list and the old row
     * views may have been rebound.
     */
    static Button button(ListView list) {
        return DictsManagerActivityTest.row(list, "Spanish").findViewById(R.id.buttonDownload);
    }

    @Test
    public void modelIsDownloadedDeletedAndKnownAfterARestart() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OfflineDictsFragment fragment = new OfflineDictsFragment();
        // commitNow attaches the fragment at once, so getView() is ready on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.listViewDicts);
        // The adapter is set once the model list has loaded in the background, so the test waits
        // for it instead of idling the looper once.
        LocalServer.waitFor(() -> list.getAdapter() != null);
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("Download", button(list).getText().toString());

        View image = DictsManagerActivityTest.row(list, "Spanish").findViewById(R.id.imgDownload);
        // Right after the tap, before the looper runs, the manager must already mark "es" as
        // pending.
        image.performClick();
        assertTrue(WordbookManager.getInstance().isPending("es"));
        // Idling lets the download finish, and the row's button then reads Installed.
        ShadowLooper.idleMainLooper();
        assertEquals("Installed", button(list).getText().toString());

        // Clearing the private singleton and running the app's onCreate again acts as a new
        // process. The fresh WordbookManager must find the model from storage alone.
        Field instance = WordbookManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DictBoxApp.getInstance().onCreate();
        ShadowLooper.idleMainLooper();
        assertTrue(WordbookManager.getInstance().isModelDownloaded("es"));

        image = DictsManagerActivityTest.row(list, "Spanish").findViewById(R.id.imgDownload);
        // On an installed model, the first tap only turns the label to Uninstall; the second tap
        // opens the confirmation dialog, and its positive button removes the model.
        image.performClick();
        assertEquals("Uninstall", button(list).getText().toString());
        image.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(WordbookManager.getInstance().isModelDownloaded("es"));
        assertEquals("Download", button(list).getText().toString());
    }

    @Test
    public void aModelChangeBeforeTheListHasLoadedIsTakenQuietly() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OfflineDictsFragment fragment = new OfflineDictsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Called before the adapter exists; the test passes if this does not throw and the list
        // still loads afterwards.
        fragment.onModelsChanged();
        ListView list = fragment.getView().findViewById(R.id.listViewDicts);
        LocalServer.waitFor(() -> list.getAdapter() != null);
    }
}
