/*
 * Sorts WordEntry objects by count, highest first, and breaks ties by collated word order. For
 * example, counts 5 and 2 give 2 - 5 = -3, which puts the count of 5 first.
 */
package com.dalvifen.dictbox.model;

import java.util.Comparator;

import app.dict.WordEntry;

public class ScoreComparator implements Comparator {
    public int compareByScore(WordEntry o1, WordEntry o2) {
        int result = o2.getCount()-o1.getCount();
        if (result == 0) {
            return new CollatorComparator().compareByCollation(o1, o2);
        }
        return result;
    }

    @Override
    public int compare(Object o, Object t1) {
       return compareByScore((WordEntry) o, (WordEntry) t1);
    }
}
