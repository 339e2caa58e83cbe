/*
 * Tests the flash-card word picker for the "Travel" list. open builds a new activity on each call,
 * so it picks up the current SORTBY preference. words joins the string forms of the adapter items
 * in display order. The test checks date, count and word order, the remembered check mark, and the
 * index returned when an entry is tapped.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictsManagerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dict.WordList;
import app.dict.WordListManager;

import voice.translate.speak.translation.R;

@RunWith(RobolectricTestRunner.class)
public class FlashCardWordListActivityTest {

    static ListView open() {
        // Each call starts a new activity, so the sort order is read again after every SORTBY
        // change.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashCardWordListActivity.class)
                .putExtra("wordlist", "Travel").putExtra("wordlist_type", 10);
        return DictsManagerActivityTest.layout((ListView) Robolectric.buildActivity(FlashCardWordListActivity.class, intent)
                .setup().get().findViewById(R.id.listWords));
    }

    static String words(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            out.append(list.getItemAtPosition(i)).append(' ');
        }
        // Items are separated by one space, and trim removes the trailing one.
        return out.toString().trim();
    }

    @Test
    public void wordsAreSortedByEachOrderAndTheTappedIndexIsReturned() {
        WordList list = WordListManager.getInstance().getOrCreateList("Travel");
        // Each triple gives a word, its creation stamp and its count. By date, newest first, the
        // order is bus, train, airport. By count, highest first, it is airport (5), train (3), bus
        // (1).
        String[][] words = {{"bus", "2024-01-03", "1"}, {"airport", "2024-01-01", "5"}, {"train", "2024-01-02", "3"}};
        for (String[] w : words) {
            list.addWord(w[0], "", "", "", "", false, false);
            list.findWord(w[0]).createdAtPrecise = w[1];
            list.findWord(w[0]).count = Integer.parseInt(w[2]);
        }
        // Marking "train" as remembered shows the check icon on its row only. In date order that
        // row is 1, and row 0 (bus) has the icon gone.
        WordListManager.getInstance().remembered.countWord("train");

        ListView byDate = open();
        assertEquals("bus train airport", words(byDate));
        assertEquals(View.VISIBLE, byDate.getChildAt(1).findViewById(R.id.imgViewCheckList).getVisibility());
        assertEquals(View.GONE, byDate.getChildAt(0).findViewById(R.id.imgViewCheckList).getVisibility());
        DictBoxApp.putPref("SORTBY", "By Count");
        assertEquals("airport train bus", words(open()));
        DictBoxApp.putPref("SORTBY", "By Word");
        ListView byWord = open();
        assertEquals("airport bus train", words(byWord));

        // In word order, position 2 is "train". The result carries that position as
        // FLASHCARDINDEX, and -1 would mean the extra was missing.
        byWord.performItemClick(byWord.getChildAt(2), 2, 2);
        Activity activity = (Activity) byWord.getContext();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("FLASHCARDINDEX", -1));
    }
}
