// Stand-in for Firebase Realtime Database (see FirebaseDatabase.java): an error given to callbacks.
package com.google.firebase.database;

/**
 * Unlike Firebase's DatabaseError, this stub has no error-code constants and no toException().
 */
public class DatabaseError {
    private final int code;
    private final String message;
    private final String details;

    DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
