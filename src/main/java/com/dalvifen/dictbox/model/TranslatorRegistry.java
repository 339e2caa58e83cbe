/*
 * A lazily created singleton that keeps the list of translators and stores their order and
 * disabled flags in the app preferences. move reorders the live list, saveOrder writes each
 * position back as an order value, and sortAndLog re-sorts by getOrder. getOrder falls back to a
 * fixed default per translatorId when no value is stored. Methods that change the list synchronize
 * on it, and getTranslators returns a copy.
 */
package com.dalvifen.dictbox.model;

import android.util.Log;

import com.dalvifen.dictbox.DictBoxApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TranslatorRegistry {

    static TranslatorRegistry instance;
    public boolean dirty = false;
    public ArrayList translators = new ArrayList();

    private TranslatorRegistry() {


    }

    public static TranslatorRegistry getInstance() {

        if (instance == null) {
            instance = new TranslatorRegistry();
        }
        return instance;
    }

    int compareByOrder(GoogleTranslator o1, GoogleTranslator o2) {
        // Lower order values sort first; for example, defaults for ids 2 (22) and 4 (23) give -1,
        // so id 2 comes first.
        int result = getOrder(o1) - getOrder(o2);
        return result;
    }

    public void move(int src, int dst) {
        synchronized (translators) {
            GoogleTranslator dr = (GoogleTranslator) translators.get(src);
            // dst indexes the list after removal; moving index 0 to 2 in [A,B,C] gives [B,C,A].
            translators.remove(dr);

            translators.add(dst, dr);

            dirty = true;
            // The new positions are saved before the re-sort, so sortAndLog reproduces the moved
            // order instead of undoing it.
            saveOrder();
            sortAndLog();
        }
    }

    List snapshot() {
        List list;
        synchronized (translators) {
            // Cloning under the lock gives callers a shallow copy that they can iterate while the
            // registry list changes.
            list = (List) translators.clone();
        }
        return list;
    }
    String disabledKey(String k) {
        return String.format("ddisabled-%s", k);
    }
    public boolean isDisabled(String k) {
        String key = disabledKey(k);
        // translator_8 counts as disabled when nothing is stored, and every other translator
        // counts as enabled until it is set.
        if (k.equals("translator_8")){
            return DictBoxApp.getPrefs().optBoolean(key, true);
        }
        return DictBoxApp.getPrefs().optBoolean(key, false);
    }

    String orderKey(String k) {
        return String.format("translator-dorder-%s", k);
    }

    public void setDisabled(GoogleTranslator d, boolean disabled) {
        try {
            // Writes to the same key that isDisabled reads, so storing false also enables
            // translator_8.
            DictBoxApp.getPrefs().put(disabledKey(d.getPrefKey()), disabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts in place by translator order while leaving non-selectable entries at their indices,
     * because a swap only happens when both entries are selectable. Every selectable entry must be
     * a GoogleTranslator for the cast below. The same list instance is returned.
     */
    public List sortSelectable(List entries) {
        List dicts = entries;
        synchronized (dicts) {
            for (int i = 0; i < dicts.size(); i++) {
                ListEntry key = (ListEntry) dicts.get(i);
                for (int j = i + 1; j < dicts.size(); j++) {
                    ListEntry candidate = (ListEntry) dicts.get(j);
                    if (key.isSelectable() && candidate.isSelectable()) {
                        if ( compareByOrder((GoogleTranslator) key, (GoogleTranslator) candidate) > 0) {
                            ListEntry tmp = (ListEntry) dicts.get(i);
                            dicts.set(i, (ListEntry) dicts.get(j));
                            dicts.set(j, tmp);
                            // Keep comparing against the entry now at position i
                            key = (ListEntry) dicts.get(i);
                        }

                    }

                }
            }

            return dicts;
        }
    }

    /**
     * Exchange-sorts the live list in ascending getOrder order, reading preferences on each
     * comparison. It then logs the names and returns the live list itself, not a copy.
     */
    public List sortAndLog(){
        synchronized (translators) {
            for (int i = 0; i < translators.size(); i++) {
                for (int j = i + 1; j < translators.size(); j++) {
                    GoogleTranslator candidate = (GoogleTranslator) translators.get(j);

                    if ( compareByOrder((GoogleTranslator) translators.get(i), candidate) > 0) {
                        GoogleTranslator tmp = (GoogleTranslator) translators.get(i);
                        translators.set(i, (GoogleTranslator) translators.get(j));
                        translators.set(j, tmp);
                    }
                }
            }
            for (Object s : translators) {
                GoogleTranslator d = (GoogleTranslator) s;
                Log.d("text", "sortDicts:"+d.getState().name);
            }
            return translators;
        }
    }

int getOrder(GoogleTranslator d){
    String key = orderKey(d.getPrefKey());
    int order;
    try {
        // Any exception from this read selects the default below; once saveOrder has run, the
        // stored positions 0, 1, 2 and so on replace these defaults.
        order = DictBoxApp.getPrefs().getInt(key);
    }catch (Exception ex){
        // Default order per translator id
        switch (d.translatorId){
            case 1: {
                order = 21;
            }
            break;
            case 2:
                order = 22;
                break;
            case 3:
                order = 24;
                break;
            case 4:
                order = 23;
                break;
            case 5:
                order = 31;
                break;
            case 6:
                order = 27;
                break;
            case 7:
                order = 25;
                break;
            case 8:
                order = 28;
                break;
            case 9:
                order = 30;
                break;
            default:
                // Unknown ids get 120, which places them after every listed default.
                order = 120;
                break;
        }
    }

    return order;
}


void saveOrder(){
    // Writes list positions from a snapshot: the first translator gets 0, the next 1, and so on.
    List translators = snapshot();
    for (int i = 0; i < translators.size(); i ++){
        GoogleTranslator d = (GoogleTranslator) translators.get(i);
        String key = orderKey(d.getPrefKey());
        try {
            DictBoxApp.getPrefs().put(key, i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

public List getTranslators(){
        return snapshot();

}

    public List getList(){
        // Unlike getTranslators, this returns the live list, which the methods here guard by
        // synchronizing on it.
        return translators;
    }

}
