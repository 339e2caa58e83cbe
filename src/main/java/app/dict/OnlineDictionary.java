/*
 * Marks a dictionary as online: open does nothing, readEntry always returns null, and
 * isOnlineDictionary returns true.
 */
package app.dict;

import com.googlecode.toolkits.stardict.Location;

public abstract class OnlineDictionary extends DictionaryEntry {

    @Override
    public void open() {

    }

    @Override
    public String readEntry(int type, Location location) {
        return null;
    }

    @Override
    public boolean isOnlineDictionary() {
        return true;
    }

}
