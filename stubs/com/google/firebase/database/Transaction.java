// Stand-in for Firebase Realtime Database (see FirebaseDatabase.java).
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    /**
     * Firebase's Result offers isSuccess(); this stub has only package-private fields.
     */
    public static class Result {
        final boolean success;
        final Object value;

        Result(boolean success, Object value) {
            this.success = success;
            this.value = value;
        }
    }

    public static Result success(MutableData data) {
        return new Result(true, data.value);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
