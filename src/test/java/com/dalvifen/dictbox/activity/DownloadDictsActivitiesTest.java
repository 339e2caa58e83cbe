/*
 * Tests the screens that download dictionaries. Each screen fills its list asynchronously from the
 * server, so every test waits for the adapter first. A row is then found by title through
 * DictsManagerActivityTest.row, and its download button is pressed. The tests check that
 * DictManager has loaded the dictionary and can look words up in it. A final test checks that a
 * pack screen destroyed before its list arrives is not left in the app's download listeners.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictsManagerActivityTest;
import com.dalvifen.dictbox.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import app.dict.DictManager;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadDictsActivitiesTest {

    @Test
    public void hdDictionaryIsDownloadedAndShownInstalled() throws Exception {
        // The HDLANG extra picks the language whose HD dictionaries are listed; here that gives
        // one entry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadHDDictsActivity.class).putExtra("HDLANG", "es");
        DownloadHDDictsActivity activity = Robolectric.buildActivity(DownloadHDDictsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listViewDicts);
        LocalServer.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());

        ((Button) DictsManagerActivityTest.row(list, "Spanish - English HD").findViewById(R.id.buttonDownload)).performClick();
        // The download runs in the background, so the test waits until DictManager reports the
        // dictionary id, then idles so the row refresh is posted.
        LocalServer.waitFor(() -> DictManager.getInstance().containsDict("es_en_hd"));
        ShadowLooper.idleMainLooper();

        // The row is looked up again because the list may have rebuilt its views after the
        // install.
        Button button = DictsManagerActivityTest.row(list, "Spanish - English HD").findViewById(R.id.buttonDownload);
        assertEquals("Installed", button.getText().toString());
        assertEquals("<b>hello</b>", DictManager.getInstance().lookup("hola").html);
    }

    @Test
    public void packIsDownloadedLoadedAndTheScreenCloses() throws Exception {
        DownloadDictsPackActivity activity = Robolectric.buildActivity(DownloadDictsPackActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewDicts);
        LocalServer.waitFor(() -> list.getAdapter() != null);

        ((Button) DictsManagerActivityTest.row(list, "English - French pack").findViewById(R.id.buttonDownload)).performClick();
        // Finishing the screen is the signal that the pack has been downloaded and loaded.
        LocalServer.waitFor(activity::isFinishing);

        assertTrue(DictManager.getInstance().containsDict("en_fr"));
        assertEquals("<b>bonjour</b>", DictManager.getInstance().lookup("hello").html);
    }

    @Test
    public void aPackScreenClosedBeforeItsListArrivesIsNotKeptListening() throws Exception {
        // Only create is called, not setup, and the activity is destroyed before the server
        // responds. The list request is therefore still pending when the screen goes away.
        ActivityController<DownloadDictsPackActivity> controller = Robolectric.buildActivity(DownloadDictsPackActivity.class).create();
        ListView list = controller.get().findViewById(R.id.listViewDicts);
        controller.destroy();
        LocalServer.waitFor(() -> list.getAdapter() != null);

        // downloadListeners is read by reflection because it is not public. After the late
        // response, the destroyed activity must not be in it.
        Field listeners = DictBoxApp.class.getDeclaredField("downloadListeners");
        listeners.setAccessible(true);
        assertFalse(((List) listeners.get(DictBoxApp.getInstance())).contains(controller.get()));
    }
}
