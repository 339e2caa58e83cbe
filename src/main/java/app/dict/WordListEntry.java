/*
 * Plain holder for a word list: a key, its words, a title and a download URL, all public fields
 * that start as null.
 */
package app.dict;

import java.util.List;

public class WordListEntry {

    public String key;
    public List<String> words;
    public String title;
    public String downloadUrl;
}
