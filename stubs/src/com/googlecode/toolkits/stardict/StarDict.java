// Stand-in for the StarDict reader (com.googlecode.toolkits.stardict), which no registry serves.
// It reads a StarDict set: <root>.ifo (metadata), <root>.idx (index: word, 0, 32-bit offset and
// size, big-endian) and <root>.dict or the gzip-compatible <root>.dict.dz (data).
package com.googlecode.toolkits.stardict;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class StarDict {
    public String customTitle;
    /** Source and target language codes (.ifo keys "fromlang" and "tolang"). */
    public String fromLang;
    public String toLang;
    /** Added to the dictionary's default order (.ifo key "orderdelta"). */
    public int orderDelta;
    /** Set when this set is only attached to another dictionary (.ifo key "extraof"). */
    public String extraOf;
    /** Id of the set attached to this one (.ifo key "extradict"), and that set once found. */
    public String extraId;
    public StarDict extraDict;
    /** The set's files without their extension. */
    public String path;

    String id;
    String bookName;
    String sameTypeSequence;
    List<String> words;
    Map<String, Integer> index;
    List<Location> locations;
    byte[] data;

    /** A dictionary without files. */
    public StarDict() {
    }

    public StarDict(String dictRoot, boolean open) {
        path = dictRoot;
        id = new File(dictRoot).getName();
        try {
            Map<String, String> info = new HashMap<>();
            for (String line : FileUtils.readLines(new File(dictRoot + ".ifo"), StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    info.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            bookName = info.get("bookname");
            sameTypeSequence = info.get("sametypesequence");
            fromLang = info.get("fromlang");
            toLang = info.get("tolang");
            orderDelta = info.containsKey("orderdelta") ? Integer.parseInt(info.get("orderdelta")) : 0;
            extraOf = info.get("extraof");
            extraId = info.get("extradict");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (open) {
            open();
        }
    }

    public String getTitle() {
        return customTitle != null ? customTitle : bookName;
    }

    public void setCustomTitle(String title) {
        customTitle = title;
    }

    public String getId() {
        return id;
    }

    /** Reads the index and the data into memory. */
    public void open() {
        if (words != null || path == null) {
            return;
        }
        try {
            ByteBuffer idx = ByteBuffer.wrap(FileUtils.readFileToByteArray(new File(path + ".idx")));
            List<String> newWords = new ArrayList<>();
            List<Location> newLocations = new ArrayList<>();
            Map<String, Integer> newIndex = new HashMap<>();
            while (idx.hasRemaining()) {
                int start = idx.position();
                while (idx.get() != 0) {
                }
                String word = new String(idx.array(), start, idx.position() - start - 1, StandardCharsets.UTF_8);
                newIndex.putIfAbsent(word, newWords.size());
                newWords.add(word);
                newLocations.add(new Location(idx.getInt(), idx.getInt()));
            }
            File dict = new File(path + ".dict");
            try (InputStream in = dict.exists() ? new FileInputStream(dict)
                    : new GZIPInputStream(new FileInputStream(path + ".dict.dz"))) {
                data = IOUtils.toByteArray(in);
            }
            locations = newLocations;
            index = newIndex;
            words = newWords;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        words = null;
        index = null;
        locations = null;
        data = null;
    }

    /** Position of the headword in the index, or -1 when it is absent or the set is closed. */
    public int indexOf(String word) {
        Integer i = index != null ? index.get(word) : null;
        return i != null ? i : -1;
    }

    /** The definition of the headword, or null. */
    public String lookup(String word) {
        int i = indexOf(word);
        if (i < 0) {
            return null;
        }
        return readEntry(sameTypeSequence != null ? sameTypeSequence.charAt(0) : 0, locations.get(i));
    }

    /** What this dictionary shows for a word: its definition. */
    public String getResultTemplate(String word) {
        return lookup(word);
    }

    /**
     * Headwords near the query, at most 50: those starting with it (not the query itself), or
     * with wide, every headword that contains it. Case is ignored.
     */
    public List getMatchedWords(String word, boolean wide) {
        List<String> matched = new ArrayList<>();
        if (words == null) {
            return matched;
        }
        String query = word.toLowerCase();
        for (String headword : words) {
            String lower = headword.toLowerCase();
            if (wide ? lower.contains(query) : (lower.startsWith(query) && !headword.equals(word))) {
                matched.add(headword);
                if (matched.size() >= 50) {
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * The text of the entry at location. With a sametypesequence the whole entry is the text;
     * otherwise each field is a type letter and text ending in 0, and the field of the given type
     * (any type for 0) is read.
     */
    public String readEntry(int type, Location location) {
        if (sameTypeSequence != null) {
            return new String(data, location.offset, location.size, StandardCharsets.UTF_8);
        }
        int p = location.offset;
        int end = location.offset + location.size;
        while (p < end) {
            int fieldType = data[p++];
            int start = p;
            while (p < end && data[p] != 0) {
                p++;
            }
            if (type == 0 || fieldType == type) {
                return new String(data, start, p - start, StandardCharsets.UTF_8);
            }
            p++;
        }
        return null;
    }
}
