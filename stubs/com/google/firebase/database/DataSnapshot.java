// Stand-in for Firebase Realtime Database (see FirebaseDatabase.java): a read-only copy of a node.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public DataSnapshot child(String path) {
        String[] parts = FirebaseDatabase.segments(path);
        String last = parts.length == 0 ? key : parts[parts.length - 1];
        return new DataSnapshot(last, FirebaseDatabase.read(value, path), null);
    }

    public boolean hasChild(String path) {
        return FirebaseDatabase.read(value, path) != null;
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public boolean exists() {
        return value != null;
    }

    /** Maps come back as copies (HashMap), whole numbers as Long. */
    public Object getValue() {
        return copy(value);
    }

    private static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            out.put((String) e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                list.add(new DataSnapshot((String) e.getKey(), e.getValue(), null));
            }
        }
        if (orderBy != null) {
            // children without the ordering child come first, the rest by that child's text
            list.sort((a, b) -> {
                Object x = FirebaseDatabase.read(a.value, orderBy), y = FirebaseDatabase.read(b.value, orderBy);
                if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
                // Values compare as text here, so 10 sorts before 9 and numbers mix with strings
                // by their digits; Firebase orders numbers by value and puts them before strings.
                return String.valueOf(x).compareTo(String.valueOf(y));
            });
        }
        return list;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
