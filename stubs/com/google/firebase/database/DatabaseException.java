// Stand-in for Firebase Realtime Database (see FirebaseDatabase.java): thrown for invalid keys.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
