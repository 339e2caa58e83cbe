// Stand-in for the Firebase Realtime Database, which no registry here serves. It keeps one JSON
// tree in memory (nested maps): writes replace a node, reads copy it, and child listeners hear,
// on the main thread, of each child added, changed or removed under their path. While offline,
// writes are kept locally and confirmed only once it is online again.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    static FirebaseDatabase instance;

    private final Map<String, Object> root = new LinkedHashMap<String, Object>();
    private final List<Object[]> listeners = new ArrayList<Object[]>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean offline;
    private final List<Runnable> unconfirmed = new ArrayList<Runnable>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    void post(Runnable runnable) {
        main.post(runnable);
    }

    /** Tells a writer that its write reached the server, at once or when online again. */
    synchronized void confirm(Runnable runnable) {
        if (offline) {
            unconfirmed.add(runnable);
        } else {
            post(runnable);
        }
    }

    public synchronized void goOffline() {
        offline = true;
    }

    public synchronized void goOnline() {
        offline = false;
        for (Runnable runnable : unconfirmed) {
            post(runnable);
        }
        unconfirmed.clear();
    }

    /** A copy of a value with maps made fresh and whole numbers as Long; null drops a child. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) {
                    map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) ? (Object) (long) number : (Object) number;
        }
        return value;
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (key.length() > 0) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        List<Object> before = new ArrayList<Object>();
        for (Object[] listener : listeners) {
            before.add(read((String) listener[0]));
        }
        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        Object newValue = copy(value);
        if (newValue == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], newValue);
        }
        for (int i = 0; i < listeners.size(); i++) {
            tell((ChildEventListener) listeners.get(i)[1], (Map<String, Object>) before.get(i),
                    (Map<String, Object>) read((String) listeners.get(i)[0]));
        }
    }

    /** Tells a listener how the children changed from before to after. */
    void tell(final ChildEventListener listener, Map<String, Object> before, Map<String, Object> after) {
        before = before != null ? before : new LinkedHashMap<String, Object>();
        after = after != null ? after : new LinkedHashMap<String, Object>();
        for (final Map.Entry<String, Object> child : after.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
            if (!before.containsKey(child.getKey())) {
                post(() -> listener.onChildAdded(snapshot, null));
            } else if (!before.get(child.getKey()).equals(child.getValue())) {
                post(() -> listener.onChildChanged(snapshot, null));
            }
        }
        for (final Map.Entry<String, Object> child : before.entrySet()) {
            if (!after.containsKey(child.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                post(() -> listener.onChildRemoved(snapshot));
            }
        }
    }

    /** The listener hears of the children already there as added, then of every change. */
    @SuppressWarnings("unchecked")
    synchronized void listen(String path, ChildEventListener listener) {
        listeners.add(new Object[]{path, listener});
        tell(listener, null, (Map<String, Object>) read(path));
    }

    synchronized void stopListening(ChildEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i)[1] == listener) {
                listeners.remove(i);
            }
        }
    }
}
