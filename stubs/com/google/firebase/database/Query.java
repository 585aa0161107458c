// Stand-in for Firebase Realtime Database (see FirebaseDatabase.java): reading and listening.
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase db;
    final String path;
    final String orderBy;

    Query(FirebaseDatabase db, String path, String orderBy) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String childKey) {
        return new Query(db, path, childKey);
    }

    DataSnapshot snapshot() {
        String[] parts = FirebaseDatabase.segments(path);
        return new DataSnapshot(parts.length == 0 ? null : parts[parts.length - 1],
                FirebaseDatabase.read(db.root, path), orderBy);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.post(() -> listener.onDataChange(snapshot()));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(new Registration(this, listener));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(new Registration(this, listener));
        return listener;
    }

    private void register(Registration r) {
        db.registrations.add(r);
        db.post(r::deliver);
    }

    /** Removes the listener from this location, and from the queries made on it. */
    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    private void remove(Object listener) {
        db.registrations.removeIf(r -> r.listener == listener && r.query.path.equals(path));
    }

    /** One listener at one location; it remembers what it last told, to tell only changes. */
    static class Registration {
        final Query query;
        final Object listener;
        private boolean told;
        private Object last;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        /**
         * onCancelled is never called here; Firebase calls it when security rules deny the read.
         */
        void deliver() {
            Object now = FirebaseDatabase.read(query.db.root, query.path);
            if (told && Objects.equals(now, last)) return;
            Object before = last;
            boolean first = !told;
            told = true;
            last = now;
            if (listener instanceof ValueEventListener) {
                ((ValueEventListener) listener).onDataChange(query.snapshot());
                return;
            }
            ChildEventListener l = (ChildEventListener) listener;
            Map<?, ?> old = before instanceof Map && !first ? (Map<?, ?>) before : Map.of();
            Map<?, ?> cur = now instanceof Map ? (Map<?, ?>) now : Map.of();
            // Child events follow key order here even on an orderByChild query, and onChildMoved
            // is never called; Firebase uses the query's order for previousChildName and reports
            // moves.
            String previous = null;
            for (Map.Entry<?, ?> e : cur.entrySet()) {
                String key = (String) e.getKey();
                DataSnapshot child = new DataSnapshot(key, e.getValue(), null);
                if (!old.containsKey(key)) l.onChildAdded(child, previous);
                else if (!Objects.equals(old.get(key), e.getValue())) l.onChildChanged(child, previous);
                previous = key;
            }
            for (Map.Entry<?, ?> e : old.entrySet()) {
                if (!cur.containsKey(e.getKey())) {
                    l.onChildRemoved(new DataSnapshot((String) e.getKey(), e.getValue(), null));
                }
            }
        }
    }
}
