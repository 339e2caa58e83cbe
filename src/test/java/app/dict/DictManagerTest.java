/*
 * Robolectric tests for DictManager over dictionaries written to the extra-dicts folder. One test
 * covers a StarDict translation set, a StarDict example-sentence set and the user's notes list. It
 * checks single lookups, plain text, language detection and a search across every source. The
 * other checks that deleting a dictionary whose folder is already gone still removes it from the
 * manager.
 */
package app.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dictserver.AppServer;
import dictserver.StarDictFiles;

@RunWith(RobolectricTestRunner.class)
public class DictManagerTest {

    @Test
    public void lookupsRunOverStarDictSetsSentencesAndNotes() throws Exception {
        File dir = new File(DictManager.getExtraDictsDir(true));
        // Writes a StarDict set built from the local server's English to Spanish definitions into
        // the folder that reloadDicts scans.
        StarDictFiles.write(new File(dir, "en_es"), "en_es", "English - Spanish", AppServer.definitions("en", "es"), "en", "es");
        Map<String, String> sentences = new HashMap<>();
        sentences.put("good morning, friend", "<input/>buenos días, amigo");
        sentences.put("goodness", "bondad");
        // The example set pairs each sentence with its translation; the "<input/>" marker inside a
        // value is not part of the rendered result checked below.
        StarDictFiles.write(new File(dir, "sents_en"), "sents_en", "Examples", sentences, "en", "es");
        // A word in the notes list is a lookup source too; its note text comes back as the html.
        WordListManager.getInstance().notes.addWord("zebra", "", "my note", "", "", false, false);
        DictManager manager = DictManager.getInstance();
        // Files written after the manager was created are only seen after a reload.
        manager.reloadDicts();

        assertTrue(manager.containsDict("en_es"));
        SearchResult hello = manager.lookup("hello");
        assertEquals("<b>hola</b>", hello.html);
        assertEquals("en_es", hello.dict.getId());
        assertEquals("hola", manager.getPlainText("hello"));
        assertEquals("en", manager.findLanguageOf("dog"));
        assertEquals("my note", manager.lookup("zebra").html);
        // A word that no source knows gives null, not an empty result.
        assertNull(manager.lookup("unknownword"));

        // searchAll gives one SearchResult per matching dictionary; the list is raw, so each
        // element is cast.
        List results = manager.searchAll("good", false);
        SearchResult spanish = null;
        SearchResult examples = null;
        for (Object r : results) {
            SearchResult result = (SearchResult) r;
            if (result.dict.getId().equals("en_es")) {
                spanish = result;
            } else if (result.dict.getId().equals("sents_en")) {
                examples = result;
            }
        }
        assertEquals("<b>bueno</b>", spanish.html);
        assertTrue(examples.dict instanceof HtmlDictionary);
        // Only "good morning, friend" matches "good", and "goodness" is not in the output. The
        // matching sentence comes back as one bullet item with its translation and without the
        // "<input/>" marker.
        assertEquals("<ul><li>•&nbsp; good morning, friend buenos días, amigo </li></ul>", examples.html);
    }

    @Test
    public void aDictionaryWhoseFolderIsAlreadyGoneIsStillDeleted() throws Exception {
        File dir = new File(DictManager.getExtraDictsDir(true), "en_es");
        StarDictFiles.write(dir, "en_es", "English - Spanish", AppServer.definitions("en", "es"), "en", "es");
        DictManager manager = DictManager.getInstance();
        manager.reloadDicts();
        // The folder is deleted behind the manager's back, so deleteDict must still drop the entry
        // when there are no files to remove.
        FileUtils.deleteDirectory(dir);

        manager.deleteDict("en_es");
        assertFalse(manager.containsDict("en_es"));
    }
}
