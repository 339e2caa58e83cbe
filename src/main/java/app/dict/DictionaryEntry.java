package app.dict;

import com.googlecode.toolkits.stardict.StarDict;
import com.dalvifen.dictbox.DictBoxApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DictionaryEntry extends StarDict implements Comparable{

    List items = new ArrayList<>();

    public void saveIndex(Integer index) {
        if (index == null) {
            // A null index is stored as null under the same key.
            DictBoxApp.putPref(getIndexKey(), null);
        }
        else {
            DictBoxApp.putPref(getIndexKey(), (int) index);
        }
    }

    public DictionaryEntry() {
        super();

        localizeName();
    }

    /**
     * Names are translated only when both the app language code and the device language are
     * Vietnamese.
     */
    void localizeName() {
        if (j() == null) {
            return;
        }

        String language = Locale.getDefault().getLanguage();
        if (DictBoxApp.getInstance().getLanguageCode().equals("vi") && language.indexOf("vi") >= 0) {
            String name = j();
            // Each replace reads j() again, so order matters: "Vietnamese English Dictionary" must
            // be replaced before "English Dictionary", or it would become "Vietnamese Anh Anh".
            name = name.replace("English Vietnamese Dictionary", "Anh Việt");
            q(name);
            name = j().replace("Vietnamese English Dictionary", "Việt Anh");
            q(name);
            name = j().replace("English Dictionary", "Anh Anh");
            q(name);
            name = j().replace("Vietnamese - Vietnamese", "Việt Việt");
            q(name);
            name = j().replace("Image Search", "Hình Ảnh");
            q(name);
            name = j().replace("User Notes", "Ghi Chú");
            q(name);
            name = j().replace("English to Vietnamese with Synonyms", "AV Tóm Tắt");
            q(name);
            name = j().replace("Vietnamese to English with Synonyms", "VA Tóm Tắt");
            q(name);

        }
    }

    public DictionaryEntry(String id, boolean auto) {
        super(id, auto);

        localizeName();
    }


    /**
     * Reads the registry's disabled flag for this dictionary's key l().
     */
    public boolean isSaved() {
        return DictManager.getInstance().isDisabled(l());
    }

    public void setWordList(List list) {
        items = list;
    }

    /**
     * Stores the value as the registry's disabled flag.
     */
    public void setSaved(boolean savedToGoogle) {
        DictManager.getInstance().setDisabled(this, savedToGoogle);
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o is not a DictionaryEntry.
        DictionaryEntry entry = (DictionaryEntry) o;

        return compareOrder(entry);
    }

    public int compareOrder(DictionaryEntry entry) {
        // Lower order sorts first, e.g. orders 2 and 5 give -3.
        return DictManager.getInstance().getDictOrder(this) - DictManager.getInstance().getDictOrder(entry);
    }

    public int getOrder() {
        return DictManager.getInstance().getDictOrder(this);
    }

    public String getIndexKey() {
        return DictManager.getInstance().orderKey(l());
    }

    public boolean isOnlineDictionary() {
        return false;
    }

}
