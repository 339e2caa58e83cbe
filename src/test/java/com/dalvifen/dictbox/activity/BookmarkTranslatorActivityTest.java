/*
 * Tests the history picker screen for a word list. open seeds the dbsHistory list with two English
 * to Spanish entries and opens the screen on it. list lays the ListView out so its rows exist. One
 * test checks that a tapped entry is returned to the caller. The other uses long-press edit mode
 * to copy an entry into dbsBookmark and to delete another after confirmation.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dict.WordList;
import app.dict.WordListManager;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTranslatorActivityTest {

    static BookmarkTranslatorActivity open() {
        // The list may already hold words from earlier in the run, so entries are added to
        // whatever getOrCreateList returns.
        WordList history = WordListManager.getInstance().getOrCreateList("dbsHistory");
        history.addWord("good morning", "", "buenos días", "en", "es", false, false);
        history.addWord("thank you", "", "gracias", "en", "es", false, false);
        // The second entry gets the later timestamp. Since row 0 later shows "thank you", the
        // screen lists the newest entry first.
        history.words.get(0).createdAtPrecise = "2024-01-01-10-00-00-000";
        history.words.get(1).createdAtPrecise = "2024-01-02-10-00-00-000";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarkTranslatorActivity.class)
                .putExtra("wordlist", "dbsHistory");
        ActivityController<BookmarkTranslatorActivity> controller = Robolectric.buildActivity(BookmarkTranslatorActivity.class, intent).setup();
        return controller.get();
    }

    static ListView list(Activity activity) {
        ListView list = activity.findViewById(R.id.listViewWords);
        // Without an exact measure and layout the ListView creates no child views, and getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void tappedEntryIsHandedBack() {
        BookmarkTranslatorActivity activity = open();
        ListView list = list(activity);
        assertEquals(2, list.getCount());

        // Row 0 is "thank you", so its text, translation and target language "es" come back in the
        // result intent, and the screen finishes.
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("thank you", result.getStringExtra("sentences"));
        assertEquals("gracias", result.getStringExtra("translation"));
        assertEquals("es", result.getStringExtra("target"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectedEntriesAreCopiedToBookmarksAndDeleted() {
        BookmarkTranslatorActivity activity = open();
        ListView list = list(activity);
        // Long-pressing row 1 ("good morning") switches on edit mode with that entry selected.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertTrue(activity.editMode);

        activity.findViewById(R.id.tv_Copy).performClick();
        // Idling commits the dialog fragment transaction, so findFragmentByTag can find the
        // chooser.
        ShadowLooper.idleMainLooper();
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CopyToWordListTranslatorDialog");
        ListView targets = chooser.getDialog().findViewById(R.id.listWords);
        // Picking the first target copies the selection into dbsBookmark. hasWordWithFields then
        // matches both the word and the language pair, and the copy leaves edit mode.
        targets.performItemClick(null, 0, 0);

        assertTrue(WordListManager.getInstance().getOrCreateList("dbsBookmark").hasWordWithFields("good morning", "en", "es"));
        assertFalse(activity.editMode);

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Delete asks for confirmation first, so the entry is only removed once the positive
        // button is pressed.
        activity.findViewById(R.id.tv_Delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        WordList history = WordListManager.getInstance().getOrCreateList("dbsHistory");
        assertEquals(1, history.getCount());
        assertEquals("good morning", history.words.get(0).getWord());
        // Laying the list out again shows that the adapter dropped the deleted row.
        assertEquals(1, list(activity).getCount());
    }
}
