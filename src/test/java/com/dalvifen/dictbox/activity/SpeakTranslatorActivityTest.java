/*
 * Robolectric tests that open SpeakTranslatorActivity with text and an English to Spanish pair,
 * wait through LocalServer.waitFor for translations served by LocalServer, and check the
 * translator rows, the history round trip, the user's own row, the ad row and the offline row. The
 * tests look rows up by id through the adapter's findPositionById, so they hold even when the ad
 * row moves. They treat result 1 as a finished translation, and result 2 with non-empty text as a
 * reported failure. StartApp reuses launch.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.dictbox.LocalServer;
import com.dalvifen.dictbox.model.AdEntry;
import com.dalvifen.dictbox.model.GoogleTranslator;
import com.dalvifen.dictbox.model.OfflineTranslator;
import com.dalvifen.dictbox.model.TranslationStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.dict.WordbookManager;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class SpeakTranslatorActivityTest {

    /**
     * Sends "sentences", "source" and "target" extras. setup() runs the activity through create,
     * start and resume, and the first test waits for a result with no further action, so the
     * launch alone starts translating.
     */
    public static SpeakTranslatorActivity launch(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeakTranslatorActivity.class)
                .putExtra("sentences", text).putExtra("source", "en").putExtra("target", "es");
        return Robolectric.buildActivity(SpeakTranslatorActivity.class, intent).setup().get();
    }

    /**
     * Maps the id to its current position first, because positions shift once the ad row is
     * inserted. The raw List is needed because the adapter mixes translator entries with AdEntry.
     */
    static GoogleTranslator row(SpeakTranslatorActivity activity, int id) {
        List items = activity.adapter.getItems();
        return (GoogleTranslator) items.get(activity.adapter.findPositionById(id));
    }

    @Test
    public void launcherTranslatesTheTextWithGoogleFromTheServer() throws Exception {
        SpeakTranslatorActivity activity = launch("hello world");
        // The status is fetched once and then polled, so the wait relies on the translator
        // updating this same object in place.
        TranslationStatus google = row(activity, 1).getState();
        LocalServer.waitFor(() -> google.result == 1);

        assertEquals("hola mundo", google.text);
        RecyclerView list = activity.findViewById(R.id.recyclerTranslations);
        // findViewByPosition only returns rows that have been laid out, so the list is measured
        // and laid out at a fixed 1080x1920 before any row is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View googleRow = list.getLayoutManager().findViewByPosition(activity.adapter.findPositionById(1));
        assertEquals("Google Translate", ((TextView) googleRow.findViewById(R.id.translatorTitle)).getText().toString());
        assertEquals("hola mundo", ((TextView) googleRow.findViewById(R.id.txtTranslation)).getText().toString());
    }

    /**
     * Waits on the expected text rather than on result, because after an earlier translation the
     * result is already 1 and would end the wait at once.
     */
    static void translate(SpeakTranslatorActivity activity, String text, String expected) throws Exception {
        activity.editText.setText(text);
        activity.findViewById(R.id.btnTranslate).performClick();
        LocalServer.waitFor(() -> expected.equals(row(activity, 1).getState().text));
    }

    @Test
    public void historyListsWhatWasTranslatedAndHandsAnEntryBack() throws Exception {
        SpeakTranslatorActivity activity = launch("");
        translate(activity, "hello world", "hola mundo");
        // Setting the field directly sends the second translation to French, so history holds two
        // entries with different pairs.
        activity.targetLang = "fr";
        translate(activity, "good morning", "bon matin");

        shadowOf(activity).clickMenuItem(R.id.action_history);
        // The history menu item starts an activity for result with wordlist "dbsHistory". That
        // intent is then used to build the history screen by hand.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("dbsHistory", open.getStringExtra("wordlist"));
        BookmarkTranslatorActivity history = Robolectric.buildActivity(BookmarkTranslatorActivity.class, open).setup().get();
        ListView list = BookmarkTranslatorActivityTest.list(history);
        assertEquals(2, list.getCount());
        // Index 0 is the later entry, "good morning" to "bon matin", so history lists the newest
        // entry first.
        assertEquals("good morning", ((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        assertEquals("bon matin", ((TextView) list.getChildAt(0).findViewById(R.id.textViewSub)).getText().toString());
        // Position 1 is the older "hello world" entry, translated English to Spanish.
        list.performItemClick(list.getChildAt(1), 1, 1);

        // Delivering the history result restores that entry's text and its English to Spanish
        // pair, even though targetLang was set to French, and translates it again.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        assertEquals("hello world", activity.editText.getText().toString());
        assertEquals("English \u2192 Spanish", ((TextView) activity.findViewById(R.id.txtLanguages)).getText().toString());
        LocalServer.waitFor(() -> "hola mundo".equals(row(activity, 1).getState().text));
    }

    @Test
    public void yourTranslationShowsWhatTheUserTypedAndEmptyClearsIt() throws Exception {
        SpeakTranslatorActivity activity = launch("hello world");
        LocalServer.waitFor(() -> row(activity, 1).getState().result == 1);
        RecyclerView list = activity.findViewById(R.id.recyclerTranslations);
        // The same row is edited twice: first with text that must appear, then with an empty
        // string that must clear the row.
        for (String typed : new String[]{"hola a todos", ""}) {
            // The 4000 tall layout makes the row with id 5, further down the list, bound and
            // findable.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            View yours = list.getLayoutManager().findViewByPosition(activity.adapter.findPositionById(5));
            yours.findViewById(R.id.buttonYourTranslationEdit).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(typed);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The list is laid out again and the row is fetched anew, because the confirmed edit
            // rebinds it and the earlier view may no longer show it.
            list.layout(0, 0, 1080, 4000);
            yours = list.getLayoutManager().findViewByPosition(activity.adapter.findPositionById(5));
            assertEquals(typed, ((TextView) yours.findViewById(R.id.txtTranslation)).getText().toString());
        }
    }

    @Test
    public void tappingTheAdRowTranslatesAgain() throws Exception {
        SpeakTranslatorActivity activity = launch("hello world");
        // Also waits for an AdEntry to be present; adPosition returns -1 until then, which keeps
        // the wait going.
        LocalServer.waitFor(() -> row(activity, 1).getState().result == 1 && adPosition(activity) >= 0);
        // Counts requests before the tap, so the later wait can demand exactly one more translate
        // request.
        long requests = translateRequests();

        RecyclerView list = activity.findViewById(R.id.recyclerTranslations);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getLayoutManager().findViewByPosition(adPosition(activity)).findViewById(R.id.item_template).performClick();
        // Passes only when the ad tap issued one new /translate_a/ request and the Google row
        // finished again.
        LocalServer.waitFor(() -> translateRequests() == requests + 1 && row(activity, 1).getState().result == 1);
    }

    /** The ad row comes first, or after the first translators once two of them are done. */
    static int adPosition(SpeakTranslatorActivity activity) {
        // Linear scan over the mixed item list; returns -1 when no AdEntry is present.
        List items = activity.adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof AdEntry) {
                return i;
            }
        }
        return -1;
    }

    static long translateRequests() {
        // Holds the list's monitor while streaming it, and counts only paths starting with
        // /translate_a/.
        synchronized (LocalServer.server.requests) {
            return LocalServer.server.requests.stream().filter(path -> path.startsWith("/translate_a/")).count();
        }
    }

    @Test
    public void offlineRowTranslatesOnlyWithBothModels() throws Exception {
        // With no models downloaded, the offline row (id 9) ends in result 2 with the
        // msg_translate_fail text.
        TranslationStatus offline = row(launch("hello world"), 9).getState();
        // Waiting for non-empty text as well as result 2 lets the next assertion see the failure
        // message.
        LocalServer.waitFor(() -> offline.result == 2 && offline.text.length() > 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_translate_fail), offline.text);

        // Both the source and the target model are downloaded. The main looper is idled so their
        // completion runs, and a fresh launch then translates offline.
        WordbookManager.getInstance().downloadModel("en");
        WordbookManager.getInstance().downloadModel("es");
        ShadowLooper.idleMainLooper();
        TranslationStatus translated = row(launch("hello world"), 9).getState();
        LocalServer.waitFor(() -> translated.result == 1);
        assertEquals("hola mundo", translated.text);

        // Built directly with no listener, the translator still updates its own state, and idling
        // the main looper is enough to complete it.
        OfflineTranslator unlistened = new OfflineTranslator(RuntimeEnvironment.getApplication());
        unlistened.translate("good night", "en", "es");
        ShadowLooper.idleMainLooper();
        assertEquals("bueno noche", unlistened.getState().text);
    }
}
