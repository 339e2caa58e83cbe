/*
 * Robolectric tests for WordListManager and WordList. They cover saving every list and reading it
 * back after a simulated restart, and merging lists from the legacy folder once storage permission
 * is granted. They also check the add and remove events a list posts on the default EventBus when
 * a word is logged, recorded again or removed. A restart is simulated by setting the static
 * instance to null so that getInstance loads again from disk.
 */
package app.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dalvifen.dictbox.model.TranslationResult;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WordListManagerTest {

    @Test
    public void listsAreSavedAndLoadedBackAfterARestart() {
        WordListManager manager = WordListManager.getInstance();
        manager.history.logWord("cat");
        // Logging the same word twice keeps one entry and raises its count to 2.
        manager.history.logWord("cat");
        manager.bookmarks.addWord("dog", "a pet", "perro", "", "", false, false);
        manager.getOrCreateList("Travel").addWord("train", "", "", "", "", false, false);
        // Without this save, the reload below would find nothing on disk.
        manager.saveAll(true);

        WordListManager.instance = null;
        manager = WordListManager.getInstance();

        WordNote cat = manager.history.findWord("cat");
        assertEquals(1, manager.history.getCount());
        assertEquals(2, cat.getCount());
        assertEquals("perro", manager.bookmarks.findWord("dog").getNotes());
        // findList matches the name without regard to case, so "travel" finds "Travel".
        assertEquals("Travel", manager.findList("travel").name);
        assertTrue(manager.findList("Travel").containsWord("train"));
        // A bundled list path opens that list's file; its name is read from the file, not taken
        // from the path.
        WordList toefl = manager.getOrCreateList("pre_lists/list_450_toefl");
        assertEquals("TOEFL", toefl.name);
        assertEquals("abandon", toefl.words.get(0).getWord());
    }

    @Test
    public void legacyListsNeverOverwriteCurrentOnesAndLegacyNotesJoinNotes() throws Exception {
        WordListManager.getInstance().history.logWord("new");
        WordListManager.getInstance().saveAll(true);
        // The legacy folder is the one given by getListsDir with an empty argument.
        File legacy = new File(WordListManager.getListsDir(""));
        FileUtils.writeStringToFile(new File(legacy, "History.json"), "{\"name\": \"History\", \"list\": [{\"word\": \"old\"}]}");
        FileUtils.writeStringToFile(new File(legacy, "Notes.json"), "{\"name\": \"Notes\", \"list\": [{\"word\": \"memo\"}]}");

        // This reload runs before storage permission is granted, and the current History still has
        // its word.
        WordListManager.instance = null;
        assertTrue(WordListManager.getInstance().history.containsWord("new"));

        // With storage permission, the next load merges the legacy files: History keeps "new" and
        // gains "old", and the legacy Notes file goes into notes, not bookmarks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WordListManager.instance = null;
        WordListManager manager = WordListManager.getInstance();
        assertTrue(manager.history.containsWord("new"));
        assertTrue(manager.history.containsWord("old"));
        assertTrue(manager.notes.containsWord("memo"));
        assertFalse(manager.bookmarks.containsWord("memo"));
    }

    /**
     * Collects the word-actions list carried in the params of each TranslationResult posted on the
     * bus.
     */
    public static class Events {
        public final List<Map> actions = new ArrayList<>();

        @Subscribe
        public void onEvent(TranslationResult result) {
            actions.addAll((List) result.params.get("word-actions"));
        }
    }

    @Test
    public void recordingAWordAnnouncesOneAddAndRemovingItOneRemove() {
        WordList list = new WordList("History");
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // Logging a new word posts a single add.
            list.logWord("cat");
            assertEquals(1, events.actions.size());
            assertEquals("add", events.actions.get(0).get("word_action"));

            events.actions.clear();
            // Recording a word that is already in the list posts a remove followed by an add, and
            // the add's word-info carries a count of 3.
            list.recordWord("cat", null, true, false, new HashMap(), new HashMap());
            assertEquals(2, events.actions.size());
            assertEquals("remove", events.actions.get(0).get("word_action"));
            assertEquals("add", events.actions.get(1).get("word_action"));
            assertEquals(3, ((Map) events.actions.get(1).get("word-info")).get("count"));

            events.actions.clear();
            // Removing posts one remove and leaves the list empty.
            list.removeByWord("cat", null);
            assertEquals(1, events.actions.size());
            assertEquals("remove", events.actions.get(0).get("word_action"));
            assertEquals(0, list.getCount());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this subscriber on
            // the shared default bus for later tests.
            EventBus.getDefault().unregister(events);
        }
    }
}
