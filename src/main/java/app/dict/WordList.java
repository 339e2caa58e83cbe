/*
 * Keeps one list's words in memory, records additions and removals, reports each change and writes
 * the list to a JSON file. recordWord and removeAt post a TranslationResult carrying a
 * "word-actions" array on the default EventBus. When groupMode is nonzero and grouping is asked
 * for, they queue the action map in groupActions instead. Every reported change sets changed, and
 * save writes only when changed is set or force is given. Lookups come in two kinds: indexOf,
 * contains and remove(Object) go through WordNote.equals on a probe entry, while findEntry,
 * findWord and removeByWord compare the word string directly.
 */
package app.dict;

import android.util.Log;

import com.dalvifen.dictbox.model.TranslationResult;

import org.greenrobot.eventbus.EventBus;
import org.apache.commons.io.FileUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Ordered list of WordNote entries for one named list. New or re-recorded words are appended at
 * the end, so the oldest entry sits at index 0. Changes to words lock on this instance, and file
 * writes lock on fileLock.
 */
public class WordList {
    @Expose
    @SerializedName("list")
    public List<WordNote> words = new ArrayList<WordNote>();
    @Expose
    public String name = "";
    /**
     * Base name of the JSON file in the lists directory; save appends ".json" to it.
     */
    @Expose
    @SerializedName("file-name")
    public String fileName = "";
    /**
     * String literals are interned, so every WordList shares this same lock object and saves of
     * different lists run one at a time.
     */
    String fileLock = "lock";
    /**
     * Also an interned literal, so all lists share one monitor when queuing group actions.
     */
    String groupActionLock = "lock_group_action_list";
    /**
     * Action maps held back from the EventBus while groupMode is nonzero; each has the same shape
     * as one element of a posted "word-actions" array.
     */
    public List groupActions = new ArrayList();
    /**
     * Nonzero turns on queuing of actions, but only for calls that pass groupIt true.
     */
    public int groupMode;

    /**
     * Second precision, stored as createdAt; the millisecond format below fills createdAtPrecise.
     */
    SimpleDateFormat dateFormat;
    SimpleDateFormat dateFormatMillis;
    /**
     * Set by each reported change and cleared by save just before writing. It is not serialized,
     * so a freshly loaded list starts false.
     */
    public boolean changed;

    /**
     * Gson uses this no-arg constructor when loading, so the date formats are created here as well
     * as in the named constructor.
     */
    public WordList() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        dateFormatMillis = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss-SSS");
    }

    /**
     * Returns true when the list changed. A new word is appended with count 1. A match found by
     * equals is moved to the end with its count plus one, but only if force or preserveNote is
     * set; otherwise nothing changes and false comes back. Example: an existing entry with count 2
     * and force true is replaced by the new entry with count 3. An empty word returns false.
     * Unlike recordWord, this neither sets changed nor posts an event.
     */
    public synchronized boolean addWord(String word, String meaning,
                                        String notes, String phonetic, String translation,
                                        boolean force, boolean preserveNote) {
        if (word.length() > 0) {
            WordNote wordItem = new WordNote(word);
            wordItem.definition = meaning;
            wordItem.notes = notes;
            if (preserveNote) {
                // With preserveNote the meaning is also kept in example.
                wordItem.example = wordItem.definition;
            }
            wordItem.phonetic = phonetic;
            wordItem.translation = translation;
            // Matching goes through WordNote.equals, so the phonetic and translation set above may
            // take part in the match.
            int index = words.indexOf(wordItem);
            int wordCount = 0;
            if (index >= 0) {
                wordCount = words.get(index).count + 1;
                if (force) {
                    words.remove(index);
                    wordItem.count = wordCount;
                    words.add(wordItem);
                    return true;
                } else if (preserveNote) {
                    // Old notes win over the passed notes only when they are non-empty.
                    if (words.get(index).getNotes().length() > 0) {
                        wordItem.notes = words.get(index).notes;
                    }
                    words.remove(index);
                    wordItem.count = wordCount;
                    words.add(wordItem);
                    return true;
                }
            } else {
                wordCount = 1;
                wordItem.count = wordCount;
                words.add(wordItem);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the word to the end with its count raised by one, or appends it with count 1. The new
     * entry carries only the word and count; other fields of the removed entry are not copied
     * over. Takes no lock and does not set changed.
     */
    public void countWord(String word) {
        if (word.length() > 0) {
            WordNote wordItem = new WordNote(word);
            int index = words.indexOf(wordItem);
            int wordCount = 1;
            if (index >= 0) {
                wordCount = words.get(index).count + 1;
                words.remove(index);
            }
            wordItem.count = wordCount;
            words.add(wordItem);
        }
    }

    /**
     * Appends the word as the newest entry, replacing any exact-case match, then reports the add.
     * wordInfoMap and extra must be non-null. wordInfoMap may supply "count" and "notes", and all
     * its entries are merged into the reported word-info. A null date means now.
     */
    public void recordWord(String word, Date date, boolean countIt,
                           boolean groupIt, Map wordInfoMap, Map extra) {
        if (word != null && word.length() > 0) {
            if (date == null) {
                date = new Date();
            }
            String createdAt = dateFormat.format(date);
            String createdAtPrecise = dateFormatMillis.format(date);

            boolean reachMax = false;

            WordNote existingItem = findEntry(word, true);
            int wordCount;
            if (existingItem != null) {
                // Count trace: an existing count of 3 gives 4, and countIt raises it to 5. An
                // existing count of 0 is lifted to 2 first. No existing entry with countIt gives
                // 1. Without countIt, a "count" in wordInfoMap replaces the result.
                wordCount = existingItem.count + 1;
                if (wordCount == 1) {
                    wordCount = 2;
                }
            } else {
                wordCount = 0;
            }
            if (countIt) {
                wordCount++;
            } else if (wordInfoMap.get("count") != null) {
                wordCount = AppUtils.toInt(wordInfoMap.get("count"));
            }

            String note = "";
            if (wordInfoMap.get("notes") != null) {
                note = (String) wordInfoMap.get("notes");
            }
            // A copy is passed because removeAt writes the removed word's fields and a remove
            // action into the map it gets. extra itself is merged into the add action below and
            // must not carry those keys.
            removeByWord(word, new HashMap(extra));

            Map wordInfo = null;
            // When the count is 0 the reported word-info omits "count", but the stored entry still
            // gets count 1.
            if (wordCount > 0) {
                wordInfo = new HashMap();
                wordInfo.put("word", word);
                wordInfo.put(AppConstants.CREATION_DATE_KEY, createdAt);
                wordInfo.put("count", wordCount);
            } else {
                wordInfo = new HashMap();
                wordInfo.put("word", word);
                wordInfo.put(AppConstants.CREATION_DATE_KEY, createdAt);
            }
            // Caller values override the word, date and count set above.
            wordInfo.putAll(wordInfoMap);

            WordNote wordItem = new WordNote(word);
            wordItem.createdAt = createdAt;
            wordItem.createdAtPrecise = createdAtPrecise;
            wordItem.count = wordCount <= 0 ? 1 : wordCount;
            wordItem.notes = note;

            synchronized (this) {
                Log.d("text", "mWordCount:" + wordItem.getWord() + '-' + wordItem.getCount());
                words.add(wordItem);
            }
            changed = true;

            Map actionMap = new HashMap();
            actionMap.put("word-info", wordInfo);
            actionMap.put("word_action", AppConstants.ADD_ACTION);
            actionMap.putAll(extra);
            // Grouped actions are only queued. Otherwise one action is posted at once, with this
            // list as the request so listeners can tell which list changed.
            if (groupMode != 0 && groupIt) {
                synchronized (groupActionLock) {
                    groupActions.add(actionMap);
                }
            } else {
                TranslationResult tr = new TranslationResult(
                        AppConstants.WORD_LIST_CHANGED_NOTIFICATION);
                List arr = new ArrayList();
                arr.add(actionMap);
                HashMap dict = new HashMap();
                dict.put("word-actions", arr);
                tr.params = dict;
                tr.request = this;
                EventBus.getDefault().post(tr);

            }
            synchronized (this) {
                // Cap of 10000 entries: once it is exceeded, the oldest entry at index 0 is
                // removed, and that removal reports its own remove action.
                if (words.size() > 10000) {
                    reachMax = true;
                }
            }
            if (reachMax) {
                removeAt(0, null, groupIt);
            }
        }
    }

    /**
     * Replaces an entry the same way recordWord does, but the add is neither posted nor queued and
     * the 10000 cap is not applied. The count is stored as is, so it can be 0. The removal of an
     * old entry still goes through removeByWord and is reported. extra is passed uncopied, so
     * removeAt writes into the caller's map.
     */
    public void insertWord(String word, Date date, boolean countIt,
                           boolean groupIt, Map wordInfoMap, Map extra) {
        if (word != null && word.length() > 0) {
            if (date == null) {
                date = new Date();
            }
            String createdAt = dateFormat.format(date);
            String createdAtPrecise = dateFormatMillis.format(date);

            WordNote existingItem = findEntry(word, true);
            // Example: an existing count of 3 with countIt gives 4. No entry and no countIt gives
            // 0, unless wordInfoMap has a count.
            int wordCount = existingItem != null ? existingItem.count : 0;
            if (countIt) {
                wordCount++;
            } else if (wordInfoMap.get("count") != null) {
                wordCount = AppUtils.toInt(wordInfoMap.get("count"));
            }

            String note = "";
            if (wordInfoMap.get("notes") != null) {
                note = (String) wordInfoMap.get("notes");
            }
            removeByWord(word, extra);


            WordNote wordItem = new WordNote(word);
            wordItem.createdAt = createdAt;
            wordItem.createdAtPrecise = createdAtPrecise;
            wordItem.count = wordCount;
            wordItem.notes = note;

            synchronized (this) {
                words.add(wordItem);
            }
            changed = true;
        }
    }

    /**
     * The match uses WordNote.equals with phonetic and translation filled in.
     */
    public boolean hasWordWithFields(String word, String phonetic,
                                     String translation) {
        if (word.length() < 0) {
            return false;
        }
        WordNote wordItem = new WordNote(word);
        wordItem.phonetic = phonetic;
        wordItem.translation = translation;
        int index = words.indexOf(wordItem);
        if (index >= 0) {

            return true;
        }
        return false;
    }

    /**
     * Linear scan returning the first index whose word equals wordToFind. When caseSensitive is
     * false, a lowercase comparison also matches, so "Apple" finds "apple". Returns -1 when
     * absent; wordToFind must be non-null.
     */
    int indexOfWord(String wordToFind, boolean caseSensitive) {
        synchronized (this) {
            int i = 0;
            for (Iterator iter = words.iterator(); iter.hasNext(); i++) {
                WordNote item = (WordNote) iter.next();
                if (wordToFind.equals(item.getWord())
                        || (!caseSensitive && wordToFind.toLowerCase().equals(
                        item.getWord().toLowerCase()))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The probe carries meaning in its notes field along with phonetic and translation, and the
     * match goes through WordNote.equals. Returns the matched entry's notes, or "" when the word
     * is empty or nothing matches.
     */
    public String getNote(String word, String meaning, String phonetic,
                          String translation) {
        if (word.length() > 0) {
            WordNote wordItem = new WordNote(word);
            wordItem.notes = meaning;
            wordItem.phonetic = phonetic;
            wordItem.translation = translation;
            int index = words.indexOf(wordItem);
            if (index >= 0) {
                return words.get(index).getNotes();
            }

        }
        return "";
    }

    /**
     * The "Bookmarks" list is shown as "Starred"; matchesName accepts that alias back.
     */
    String getDisplayName() {
        if (name.equals("Bookmarks")) {
            return "Starred";
        } else {
            return name;
        }
    }

    /**
     * Used for new user lists; the name doubles as the file name.
     */
    public WordList(String name) {
        super();
        this.name = name;
        fileName = name;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        dateFormatMillis = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss-SSS");
    }

    /**
     * Exact, case-sensitive scan of the word field without taking the lock; returns the first
     * match or null.
     */
    public WordNote findWord(String word) {
        for (int i = 0; i < words.size(); i++) {
            if (word.equals(words.get(i).word)) {
                return words.get(i);
            }
        }
        return null;
    }

    /**
     * Case-insensitive name match, plus "Starred" in any case for the list named exactly
     * "Bookmarks". Null never matches.
     */
    boolean matchesName(String otherName) {
        if (otherName == null) {
            return false;
        }
        if (name.toUpperCase().equals(otherName.toUpperCase())) {
            return true;
        }
        if (otherName.toUpperCase().equals("STARRED")
                && name.equals("Bookmarks")) {
            return true;
        }
        return false;
    }

    /**
     * Removes only the first entry that equals the probe; does not set changed or post an event.
     */
    public synchronized void removeEntry(String word, String phonetic,
                                         String translation) {
        WordNote wordItem = new WordNote(word);
        wordItem.phonetic = phonetic;
        wordItem.translation = translation;
        int index = words.indexOf(wordItem);
        if (index >= 0) {
            words.remove(index);
        }
    }

    /**
     * List.remove(Object) drops the first entry equal to a word-only probe; no event is sent and
     * changed is left as is.
     */
    public void removeWord(String word) {
        WordNote wordItem = new WordNote(word);
        words.remove(wordItem);
    }

    public int getCount() {
        return words.size();
    }

    /**
     * Removes only the first exact-case match. removeAt enters this object's monitor again, which
     * Java allows because the lock is reentrant. groupIt is always true here, so in group mode the
     * removal is queued.
     */
    public void removeByWord(String word, Map extraParam) {
        synchronized (this) {
            for (int i = 0; i < words.size(); i++) {
                if (word.equals(words.get(i).getWord())) {
                    removeAt(i, extraParam, true);
                    return;
                }
            }
        }
    }

    /**
     * index must be valid, or get throws. A null extra is replaced by a new map. The removed
     * entry's fields are merged into extra itself and also nested under "word-info", and that same
     * map becomes the action.
     */
    void removeAt(int index, Map extra, boolean groupIt) {
        if (extra == null) {
            extra = new HashMap();
        }
        Map wordInfo = null;
        synchronized (this) {
            WordNote item = words.get(index);
            wordInfo = item.toMap();
            words.remove(index);
        }
        changed = true;
        if (wordInfo != null) {
            extra.putAll(wordInfo);
            extra.put("word-info", wordInfo);
            extra.put("word_action", AppConstants.REMOVE_ACTION);
        }
        if (groupMode != 0 && groupIt) {
            synchronized (groupActionLock) {
                groupActions.add(extra);
            }
        } else {
            TranslationResult tr = new TranslationResult(
                    AppConstants.WORD_LIST_CHANGED_NOTIFICATION);
            List arr = new ArrayList();
            arr.add(extra);
            HashMap dict = new HashMap();
            dict.put("word-actions", arr);
            tr.params = dict;
            tr.request = this;
            EventBus.getDefault().post(tr);
        }
    }

    /**
     * Records with no date, counting, grouping or extra data. An existing entry is moved to the
     * end with its count plus one (at least 2); a new one gets count 1.
     */
    public void logWord(String word) {
        recordWord(word, null, false, false, new HashMap(), new HashMap());
    }

    /**
     * Equality-based, with only the word set on the probe.
     */
    public boolean containsWord(String word) {
        WordNote wordItem = new WordNote(word);
        return words.contains(wordItem);
    }

    public void save(boolean force) {
        synchronized (fileLock) {
            if (changed || force) {
                changed = false;
                try {
                    // Writes to the current getListPath location, not the legacy getListsDir one.
                    String listsDir = WordListManager.getListPath("");
                    File file = new File(listsDir);
                    file.mkdirs();
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                    String filePath = listsDir + '/' + fileName + ".json";
                    Map map = new HashMap();
                    synchronized (this) {
                        map.put("name", name);
                        map.put("file-name", fileName);
                        map.put("list", new ArrayList(words));
                    }
                    String json = gson.toJson(map);
                    Log.d("WordList", "saveWithForcing:path-" + filePath);
                    FileUtils.writeStringToFile(new File(filePath), json);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Kept for the next save, since nothing was written.
                    changed = true;
                }
            }
        }
    }

    /**
     * Exact or case-folded lookup through indexOfWord; returns the stored entry itself, or null.
     */
    WordNote findEntry(String word, boolean caseSensitive) {
        synchronized (this) {
            int entryIndex = indexOfWord(word, caseSensitive);
            if (entryIndex > -1) {
                return words.get(entryIndex);
            }
        }
        return null;
    }
}
