// Stand-in for Firebase Realtime Database (see FirebaseDatabase.java): the data a transaction edits.
package com.google.firebase.database;

/**
 * Unlike Firebase's MutableData, this stub has no getKey, getChildren, hasChild, priority methods
 * or typed getValue(Class).
 */
public class MutableData {
    private final MutableData parent;
    private final String key;
    Object value;

    MutableData(MutableData parent, String key, Object value) {
        this.parent = parent;
        this.key = key;
        this.value = value;
    }

    public MutableData child(String path) {
        MutableData data = this;
        for (String part : FirebaseDatabase.segments(path)) {
            DatabaseReference.validate(part);
            data = new MutableData(data, part, FirebaseDatabase.read(data.value, part));
        }
        return data;
    }

    public Object getValue() {
        return new DataSnapshot(key, value, null).getValue();
    }

    public void setValue(Object newValue) {
        value = FirebaseDatabase.normalize(newValue);
        for (MutableData d = this; d.parent != null; d = d.parent) {
            FirebaseDatabase probe = new FirebaseDatabase();
            probe.root = d.parent.value;
            probe.write(d.key, d.value);
            d.parent.value = probe.root;
        }
    }

    @Override
    public String toString() {
        return "MutableData { key = " + key + ", value = " + value + " }";
    }
}
