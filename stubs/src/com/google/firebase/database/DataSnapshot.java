// Stand-in for the Firebase Realtime Database, which no registry here serves: see FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A copy of a node: a Map for a node with children, else a String, Boolean, Long or Double. */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }
}
