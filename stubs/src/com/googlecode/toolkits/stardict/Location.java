// Stand-in for the StarDict reader (com.googlecode.toolkits.stardict), which no registry serves.
package com.googlecode.toolkits.stardict;

/** Where one entry's data sits in the .dict file. */
public class Location {
    public int offset;
    public int size;

    public Location(int offset, int size) {
        this.offset = offset;
        this.size = size;
    }
}
