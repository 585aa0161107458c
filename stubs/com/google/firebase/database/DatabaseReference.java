// Stand-in for Firebase Realtime Database (see FirebaseDatabase.java): a location in the tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];
    private static final Random random = new Random();

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null);
    }

    static void validate(String key) {
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
        }
    }

    /** "a/b" is a nested path; "" is this same location. */
    public DatabaseReference child(String pathString) {
        String p = path;
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            validate(part);
            p = p.isEmpty() ? part : p + "/" + part;
        }
        return new DatabaseReference(db, p);
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        synchronized (lastRandom) {
            boolean same = now <= lastPushTime;
            if (same) {
                now = lastPushTime;
                int i = 11;
                while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
                if (i >= 0) lastRandom[i]++;
            } else {
                for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
            }
            lastPushTime = now;
            StringBuilder key = new StringBuilder();
            for (int i = 7; i >= 0; i--) key.append(PUSH_CHARS.charAt((int) ((now >> (6 * i)) & 63)));
            for (int r : lastRandom) key.append(PUSH_CHARS.charAt(r));
            return child(key.toString());
        }
    }

    public Task<Void> setValue(Object value) {
        db.write(path, FirebaseDatabase.normalize(value));
        return done();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key may be a path; a null value deletes it. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        // Overlapping keys such as "a" and "a/b" are both written here, in map order; Firebase
        // rejects such an update with a DatabaseException.
        for (Map.Entry<String, Object> e : update.entrySet()) {
            child(e.getKey());
        }
        for (Map.Entry<String, Object> e : update.entrySet()) {
            db.write(child(e.getKey()).path, FirebaseDatabase.normalize(e.getValue()));
        }
        return done();
    }

    private Task<Void> done() {
        db.changed();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        db.post(() -> source.setResult(null));
        return source.getTask();
    }

    public void runTransaction(Transaction.Handler handler) {
        // doTransaction runs exactly once, on the main looper; Firebase may call it several times,
        // off the main thread, when the data changes meanwhile.
        db.post(() -> {
            MutableData data = new MutableData(null, null, FirebaseDatabase.read(db.root, path));
            Transaction.Result result = handler.doTransaction(data);
            if (result.success) {
                db.write(path, result.value);
                db.changed();
            }
            handler.onComplete(null, result.success, snapshot());
        });
    }

    @Override
    public String toString() {
        // The host is fixed here; Firebase gives the database's own URL.
        return "https://yatzy.local/" + path;
    }
}
