package com.dalvifen.dictbox.model;

import java.util.Comparator;

import app.dict.WordEntry;

public class ReverseNameComparator implements Comparator {
    /**
     * Orders timestamps descending by plain String.compareTo, so the newest entry comes first.
     * Equal timestamps fall back to ascending collation of the entry text.
     */
    public int compareByTimestamp(WordEntry o1, WordEntry o2) {
        int result = o2.getTimestamp().compareTo(o1.getTimestamp());
        if (result == 0) {
            return new CollatorComparator().compareByCollation(o1, o2);
        }
        return result;
    }

    @Override
    public int compare(Object o, Object t1) {
       return compareByTimestamp((WordEntry) o, (WordEntry) t1);
    }
}
