/*
 * Holds every word list in one process-wide instance: four fixed lists (History, Bookmarks, Notes,
 * Remembered) and user lists named by the "wordlist-info" array in app preferences. The private
 * constructor first copies legacy files into the current lists directory, then reads the four
 * fixed files. It fills any that failed with empty lists, forces their names, appends each user
 * list after them in allLists and folds legacy words in. allLists drives lookup and saving, while
 * wordListInfo holds the TranslationItem entries stored back to preferences.
 */
package app.dict;

import android.Manifest;
import android.content.res.AssetManager;
import android.util.Log;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.TranslationItem;

import org.apache.commons.io.FileUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordListManager {
    public WordList history;
    public WordList bookmarks;

    public WordList notes;
    public WordList remembered;

    /**
     * The four fixed lists come first, in this order, then user lists in wordListInfo order;
     * getOrCreateList appends more.
     */
    public ArrayList allLists;
    List spareList = null;
    List spareListB = null;

    /**
     * TranslationItem entries whose fileName names each user list; storeWordListInfo writes their
     * json to preferences.
     */
    public List wordListInfo;

    static WordListManager instance;

    /**
     * Legacy location under the data directory, read only by migration; an empty name gives the
     * directory itself.
     */
    public static String getListsDir(String fileName) {
        if (fileName.length() > 0) {
            return DictBoxApp.getDataDirectory() + "/lists" + '/'
                    + fileName;
        } else {
            return DictBoxApp.getDataDirectory() + "/lists";
        }
    }

    /**
     * Built lazily under the class lock, so the constructor's file reads run once, on the first
     * caller's thread.
     */
    public static synchronized WordListManager getInstance() {
        if (instance == null) {
            instance = new WordListManager();
        }

        return instance;
    }

    /**
     * Current location under the files directory; an empty name gives the directory itself.
     */
    public static String getListPath(String fileName) {
        if (fileName.length() > 0) {
            return DictBoxApp.getFilesDirPath() + "/lists" + '/'
                    + fileName;
        } else {
            return DictBoxApp.getFilesDirPath() + "/lists";
        }
    }

    /**
     * Reads a bundled list from assets; fileName already includes the "pre_lists/" prefix. Any
     * failure gives an empty unnamed list. The result is not kept in allLists, so each call reads
     * the asset again.
     */
    private WordList loadPreList(String fileName) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        WordList wordList = null;
        AssetManager am = DictBoxApp.getInstance().getAssets();
        try (InputStream is = am.open(fileName + ".json")) {
            wordList = gson.fromJson(new BufferedReader(new InputStreamReader(is, "UTF-8")), WordList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wordList == null) {
            wordList = new WordList();
        }
        return wordList;

    }

    private WordListManager() {
        // Runs before the reads below, so files copied from the legacy directory are the ones
        // loaded.
        migrateLegacyLists();

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // Each fixed file is read on its own. A missing or unreadable file only prints the error
        // and leaves the field null for the fallback below.
        try (BufferedReader reader = new BufferedReader(new FileReader(getListPath("History.json")))) {
            history = gson.fromJson(reader, WordList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(getListPath("Bookmarks.json")))) {
            bookmarks = gson.fromJson(reader, WordList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(getListPath("Notes.json")))) {
            notes = gson.fromJson(reader, WordList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(getListPath("Remembered.json")))) {
            remembered = gson.fromJson(reader, WordList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (history == null) {
            history = new WordList();
        }
        if (bookmarks == null) {
            bookmarks = new WordList();
        }
        if (notes == null) {
            notes = new WordList();
        }
        if (remembered == null) {
            remembered = new WordList();
        }

        // Names are set after loading, so the fixed lists keep their names and file names whatever
        // the JSON held, including when they were created empty.
        assignDefaultNames();

        allLists = new ArrayList();
        allLists.add(history);
        allLists.add(bookmarks);
        allLists.add(notes);
        allLists.add(remembered);

        // Must follow the four adds so that user lists come after the fixed ones.
        loadAllLists();
        // Runs last, so legacy words are counted into lists that are already loaded.
        migrateLegacyWords();

    }


    /**
     * Returns a copy with the creation date replaced by "timestamp" in whole seconds, or null when
     * the date is absent. Integer division drops milliseconds: a parsed time of 12,345 ms gives
     * 12.0.
     */
    public static Map toTimestampedMap(Map wordInfo) {
        String creationDate = (String) wordInfo.get(AppConstants.CREATION_DATE_KEY);
        if (wordInfo.get(AppConstants.CREATION_DATE_KEY) == null) {
            return null;
        }
        Map newWordInfo = new HashMap();
        newWordInfo.putAll(wordInfo);
        Date date = WordNote.parseDate(creationDate);
        newWordInfo.remove(AppConstants.CREATION_DATE_KEY);
        newWordInfo.put("timestamp", new Double(date.getTime() / 1000));

        return newWordInfo;
    }

    /**
     * logWord always marks the list, and the forced save writes History.json right away.
     */
    public void addToHistory(String word) {
        history.logWord(word);
        history.save(true);
    }

    /**
     * Lists and info are cloned under this manager's lock, so saving works on a snapshot while
     * other threads may add or remove lists. wordListInfo must be an ArrayList for the clone cast.
     * Any exception is caught and logged, and it ends the rest of the pass.
     */
    public void saveAll(boolean force) {

        try {
            ArrayList listsCopy;
            synchronized (this) {
                listsCopy = (ArrayList) allLists.clone();
            }
            for (Iterator iter = listsCopy.iterator(); iter.hasNext(); ) {
                WordList item = (WordList) iter.next();
                if (item != null) {
                    // Holding the list's monitor keeps its words from changing while save runs;
                    // save then also takes the shared file lock.
                    synchronized (item) {
                        item.save(force);
                    }
                }

            }
            ArrayList infoCopy;
            synchronized (this) {
                infoCopy = (ArrayList) ((ArrayList) wordListInfo).clone();
            }
            storeWordListInfo(infoCopy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("text", "Save Word List");

    }

    /**
     * Builds a new list rather than returning allLists: the four fixed lists, then one per info
     * entry via getOrCreateList. That call can create and save a list that is missing.
     */
    public List getAllLists() {
        List result = new ArrayList();
        result.add(history);
        result.add(bookmarks);
        result.add(notes);
        result.add(remembered);
        List infos = getListInfos();
        for (Iterator iterator = infos.iterator(); iterator.hasNext(); ) {
            TranslationItem item = (TranslationItem) iterator.next();
            WordList wordList = getOrCreateList(item.fileName);
            result.add(wordList);
        }
        return result;
    }

    /**
     * Reads a user list file. On any failure it returns a new empty list named after fileName, so
     * the caller always gets a list.
     */
    public WordList loadList(String fileName) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        WordList wordList = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(getListPath(fileName + ".json")))) {
            wordList = gson.fromJson(reader, WordList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wordList == null) {
            wordList = new WordList(fileName);
        }
        return wordList;
    }

    /**
     * Turns each JSON object of the stored array into a TranslationItem, in stored order.
     */
    public List readWordListInfo() {
        List result = new ArrayList();
        JSONArray infos = getWordListInfoJson();
        for (int i = 0; i < infos.length(); i++) {
            JSONObject jsonObject = (JSONObject) infos.opt(i);
            result.add(new TranslationItem(jsonObject));
        }
        return result;
    }

    /**
     * Names starting with "pre_lists/" are loaded from assets and bypass allLists. Otherwise the
     * first list whose name matches, case-insensitively or through the "Starred" alias, is
     * returned. Failing that, a new list is created, appended and recorded in wordListInfo, and
     * both its empty file and the info are saved at once. Requires wordListInfo to be set, as the
     * constructor does.
     */
    public WordList getOrCreateList(String listName) {
        if (listName.startsWith("pre_lists/")) {
            return loadPreList(listName);
        }
        WordList list = null;
        for (Iterator iter = allLists.iterator(); iter.hasNext(); ) {
            list = (WordList) iter.next();
            if (list.matchesName(listName)) {
                return list;
            }
        }
        list = new WordList(listName);
        allLists.add(list);
        TranslationItem info = new TranslationItem(listName, listName, 2);
        wordListInfo.add(info);
        list.save(true);
        saveWordListInfo();
        return list;
    }

    private void saveWordListInfo() {
        try {
            ArrayList infoCopy;
            synchronized (this) {
                infoCopy = (ArrayList) ((ArrayList) wordListInfo).clone();
            }
            storeWordListInfo(infoCopy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null; it returns the live list, not a copy.
     */
    public List getListInfos() {
        if (wordListInfo != null) {
            return wordListInfo;
        } else {
            return new ArrayList();
        }
    }

    /**
     * A missing key or a value that is not an array ends in the catch and yields an empty array,
     * so a fresh install has no user lists.
     */
    public JSONArray getWordListInfoJson() {
        try {
            return DictBoxApp.getPrefs().getJSONArray("wordlist-info");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();

    }

    void assignDefaultNames() {
        history.fileName = "History";
        history.name = "History";
        bookmarks.name = "Bookmarks";
        bookmarks.fileName = "Bookmarks";
        notes.name = "Notes";
        notes.fileName = "Notes";
        remembered.name = "Remembered";
        remembered.fileName = "Remembered";
    }

    /**
     * One-time merge of legacy files into the fixed lists, gated on write permission. Without that
     * permission it returns before the flag is set, so it tries again on a later start. Each word
     * goes through countWord, which moves it to the end and raises its count, and a file that
     * fails to read is skipped. The fixed lists are then written and "didlateconversion" is set,
     * which also stops migrateLegacyLists.
     */
    public void migrateLegacyWords() {
        if (!DictBoxApp.getInstance().hasPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        if (DictBoxApp.getPrefs().has("didlateconversion")) {
            return;
        }
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        WordList list = null;
        try {
            try {
                list = gson.fromJson(new BufferedReader(new FileReader(getListsDir("History.json"))), WordList.class);
                for (Iterator iter = list.words.iterator(); iter.hasNext(); ) {
                    WordNote item = (WordNote) iter.next();
                    history.countWord(item.word);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                list = gson.fromJson(new BufferedReader(new FileReader(getListsDir("Bookmarks.json"))), WordList.class);
                for (Iterator iter = list.words.iterator(); iter.hasNext(); ) {
                    WordNote item = (WordNote) iter.next();
                    bookmarks.countWord(item.word);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                list = gson.fromJson(new BufferedReader(new FileReader(getListsDir("Notes.json"))), WordList.class);
                for (Iterator iter = list.words.iterator(); iter.hasNext(); ) {
                    WordNote item = (WordNote) iter.next();
                    notes.countWord(item.word);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                list = gson.fromJson(new BufferedReader(new FileReader(getListsDir("Remembered.json"))), WordList.class);
                for (Iterator iter = list.words.iterator(); iter.hasNext(); ) {
                    WordNote item = (WordNote) iter.next();
                    remembered.countWord(item.word);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        saveDefaultLists();
        DictBoxApp.putPref("didlateconversion", "x");
        DictBoxApp.savePreferences();
    }


    /**
     * Copies the legacy directory to the new location while "didlateconversion" is unset; that
     * flag is set at the end of migrateLegacyWords. Does nothing when the legacy directory is
     * missing or the new location already exists, so current lists are never overwritten.
     */
    public static void migrateLegacyLists() {
        try {
            if (DictBoxApp.getPrefs().has("didlateconversion")) {
                return;
            }
            File oldDir = new File(getListsDir(""));
            File newDir = new File(getListPath(""));
            if (!oldDir.exists() || !oldDir.isDirectory() || newDir.exists()) {
                return;
            }
            try {
                FileUtils.copyDirectory(oldDir, newDir);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First match by matchesName, or null; the fixed lists are checked before user lists.
     */
    public WordList findList(String name) {
        for (Iterator iter = allLists.iterator(); iter.hasNext(); ) {
            WordList wordList = (WordList) iter.next();
            if (wordList.matchesName(name)) {
                return wordList;
            }
        }
        return null;
    }

    /**
     * Replaces wordListInfo from preferences and appends each named list's file after the lists
     * already in allLists.
     */
    public void loadAllLists() {
        wordListInfo = readWordListInfo();
        for (Iterator iterator = wordListInfo.iterator(); iterator.hasNext(); ) {
            TranslationItem translationItem = (TranslationItem) iterator
                    .next();
            WordList wordList = loadList(translationItem.fileName);
            allLists.add(wordList);
        }
    }

    /**
     * Removes a user list from memory, from wordListInfo and from disk.
     */
    public synchronized void deleteWordBook(String fileName) {
        // A name with no list gives remove(null), which leaves allLists unchanged. Every info
        // entry with that fileName is dropped.
        allLists.remove(findList(fileName));
        for (Iterator iter = wordListInfo.iterator(); iter.hasNext(); ) {
            if (((TranslationItem) iter.next()).fileName.equals(fileName)) {
                iter.remove();
            }
        }
        new File(getListPath(fileName + ".json")).delete();
        saveWordListInfo();
    }

    /**
     * Takes the list out of allLists and deletes its file; the caller adds and saves it again
     * under the new name.
     */
    public synchronized WordList renameWordBook(WordList list, String newName) {
        allLists.remove(list);
        new File(getListPath(list.fileName + ".json")).delete();
        list.name = newName;
        list.fileName = newName;
        return list;
    }

    /**
     * Replaces the info list and persists it at once. The list passed needs to be an ArrayList for
     * the clone in saveWordListInfo to succeed.
     */
    public synchronized void setWordLists(List wordLists) {
        wordListInfo = wordLists;
        saveWordListInfo();
    }

    /**
     * Reloads wordListInfo after "wordlist-info" was written elsewhere, so a later save keeps it.
     */
    public synchronized void updateWordLists() {
        wordListInfo = readWordListInfo();
    }

    /**
     * Marks every list, so the next saveAll writes them all.
     */
    public void setDirty(boolean dirty) {
        for (Iterator iter = allLists.iterator(); iter.hasNext(); ) {
            ((WordList) iter.next()).changed = dirty;
        }
    }

    public void saveDefaultLists() {
        try {
            String listsDir = WordListManager.getListPath("");
            File file = new File(listsDir);
            file.mkdirs();
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String filePath;
            String json;

            filePath = listsDir + '/' + "History" + ".json";
            json = gson.toJson(history);
            FileUtils.writeStringToFile(new File(filePath), json);

            filePath = listsDir + '/' + "Bookmarks" + ".json";
            json = gson.toJson(bookmarks);
            FileUtils.writeStringToFile(new File(filePath), json);

            filePath = listsDir + '/' + "Notes" + ".json";
            json = gson.toJson(notes);
            FileUtils.writeStringToFile(new File(filePath), json);

            filePath = listsDir + '/' + "Remembered" + ".json";
            json = gson.toJson(remembered);
            FileUtils.writeStringToFile(new File(filePath), json);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes list under the given fileName, which may differ from list.fileName; the list's
     * changed flag is left as is.
     */
    public void saveList(String fileName, WordList list) {
        try {
            String listsDir = WordListManager.getListPath("");
            File file = new File(listsDir);
            file.mkdirs();
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

            String filePath = listsDir + '/' + fileName + ".json";
            String json = gson.toJson(list);
            FileUtils.writeStringToFile(new File(filePath), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores each item's json, in order, under "wordlist-info", the key getWordListInfoJson reads,
     * and then saves preferences. The put is wrapped in a try, so a failure is only logged.
     */
    public void storeWordListInfo(List wordListInfo) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < wordListInfo.size(); i++)
            array.put(((TranslationItem) wordListInfo.get(i)).json);
        try {
            DictBoxApp.getPrefs().put("wordlist-info", array);
            DictBoxApp.savePreferences();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
