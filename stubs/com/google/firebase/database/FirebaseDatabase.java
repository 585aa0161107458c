// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served):
// one in-memory tree for this process, with the members the app calls. Writes apply at once;
// listeners and completions are called on the main looper, as on a device.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The whole tree: Maps nest, leaves are String, Long, Double or Boolean. */
    Object root;
    final List<Query.Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "").child(path);
    }

    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // Firebase's key order: keys that are whole numbers first, by value, then the rest as text.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = asIndex(a), y = asIndex(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static Long asIndex(String key) {
        // Keys of up to 18 digits count as numbers here; Firebase treats a key that way only when
        // it fits a 32-bit integer, so "12345678901" sorts among the text keys there.
        if (!key.matches("-?[0-9]{1,18}")) return null;
        return Long.parseLong(key);
    }

    static Object read(Object node, String path) {
        for (String part : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** Writes value (already normalized) at path and drops maps that end up empty. */
    void write(String path, Object value) {
        root = write(root, segments(path), 0, value);
    }

    @SuppressWarnings("unchecked")
    private static Object write(Object node, String[] parts, int i, Object value) {
        if (i == parts.length) return value;
        // copy on write, so snapshots already handed out never change
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = write(map.get(parts[i]), parts, i + 1, value);
        if (child == null) map.remove(parts[i]);
        else map.put(parts[i], child);
        return map.isEmpty() ? null : map;
    }

    /** Turns what the app writes into tree values: whole numbers to Long, null entries dropped. */
    static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(e.getKey());
                DatabaseReference.validate(key);
                Object v = normalize(e.getValue());
                if (v != null) map.put(key, v);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value == null || value instanceof String || value instanceof Long || value instanceof Boolean) {
            return value;
        }
        // Lists and plain Java objects throw here; Firebase stores a list by its indexes and an
        // object by its getters and public fields.
        throw new DatabaseException("Unsupported type: " + value.getClass().getName());
    }

    /** Tells every listener whose data changed, on the main looper. */
    void changed() {
        post(() -> {
            for (Query.Registration r : new ArrayList<>(registrations)) {
                if (registrations.contains(r)) r.deliver();
            }
        });
    }
}
