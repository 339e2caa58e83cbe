/*
 * Orders WordEntry objects by their word using the default locale's Collator, so the order follows
 * language rules rather than raw character codes. ScoreComparator and ReverseNameComparator use it
 * to break ties.
 */
package com.dalvifen.dictbox.model;

import java.text.Collator;
import java.util.Comparator;

import app.dict.WordEntry;

public class CollatorComparator implements Comparator {
    public int compareByCollation(WordEntry o1, WordEntry o2) {
        return Collator.getInstance().compare(o1.getWord(),o2.getWord());
    }

    @Override
    public int compare(Object o, Object t1) {
       return compareByCollation((WordEntry) o, (WordEntry) t1);
    }
}
