/*
 * A StarDict-backed dictionary whose enabled flag, sort order and saved index live in the
 * DictManager singleton and app preferences rather than in the object itself. Both constructors
 * translate the title into Vietnamese when the app language code and the device language are both
 * Vietnamese. Sorting compares the order that DictManager reports for each entry.
 */
package app.dict;

import com.googlecode.toolkits.stardict.StarDict;
import com.dalvifen.dictbox.DictBoxApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DictionaryEntry extends StarDict implements Comparable{

    List items = new ArrayList<>();

    /**
     * The key comes from DictManager.orderKey(getId()), so any two entries with the same id share
     * one stored index.
     */
    public void saveIndex(Integer index) {
        if (index == null) {
            DictBoxApp.putPref(getIndexKey(), null);
        }
        else {
            DictBoxApp.putPref(getIndexKey(), index);
        }
    }

    public DictionaryEntry() {
        super();

        localizeName();
    }

    void localizeName() {
        // Without a title there is nothing to localize, and the replace calls below would throw on
        // null.
        if (getTitle() == null) {
            return;
        }

        String language = Locale.getDefault().getLanguage();
        if (DictBoxApp.getInstance().getLanguageCode().equals("vi") && language.indexOf("vi") >= 0) {
            String name = getTitle();
            // Each replace reads getTitle() again, so order matters: "Vietnamese English Dictionary" must
            // be replaced before "English Dictionary", or it would become "Vietnamese Anh Anh".
            name = name.replace("English Vietnamese Dictionary", "Anh Việt");
            // Each result is saved with setCustomTitle so that the next getTitle() sees it; a
            // title matching none of the phrases is written back unchanged.
            setCustomTitle(name);
            name = getTitle().replace("Vietnamese English Dictionary", "Việt Anh");
            setCustomTitle(name);
            name = getTitle().replace("English Dictionary", "Anh Anh");
            setCustomTitle(name);
            name = getTitle().replace("Vietnamese - Vietnamese", "Việt Việt");
            setCustomTitle(name);
            name = getTitle().replace("Image Search", "Hình Ảnh");
            setCustomTitle(name);
            name = getTitle().replace("User Notes", "Ghi Chú");
            setCustomTitle(name);
            name = getTitle().replace("English to Vietnamese with Synonyms", "AV Tóm Tắt");
            setCustomTitle(name);
            name = getTitle().replace("Vietnamese to English with Synonyms", "VA Tóm Tắt");
            setCustomTitle(name);

        }
    }

    public DictionaryEntry(String dictRoot, boolean open) {
        super(dictRoot, open);

        localizeName();
    }


    /**
     * Reads the registry's disabled flag for this dictionary's key getId().
     */
    public boolean isDisabled() {
        return DictManager.getInstance().isDisabled(getId());
    }

    public void setWordList(List list) {
        items = list;
    }

    public void setDisabled(boolean disabled) {
        DictManager.getInstance().setDisabled(this, disabled);
    }

    @Override
    public int compareTo(Object o) {
        // The cast is unchecked, so comparing with anything other than a DictionaryEntry throws
        // ClassCastException.
        DictionaryEntry entry = (DictionaryEntry) o;

        return compareOrder(entry);
    }

    public int compareOrder(DictionaryEntry entry) {
        // Subtracting orders sorts lower orders first; e.g. orders 2 and 5 give -3.
        return DictManager.getInstance().getDictOrder(this) - DictManager.getInstance().getDictOrder(entry);
    }

    public int getOrder() {
        return DictManager.getInstance().getDictOrder(this);
    }

    public String getIndexKey() {
        return DictManager.getInstance().orderKey(getId());
    }

    public boolean isOnlineDictionary() {
        return false;
    }

}
