// Stand-in for Firebase Crashlytics: the served 20.x needs Firebase options from google-services and
// a chain of further Firebase modules, so here the keys and lines the app reports go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Unlike Crashlytics, nothing here is attached to crash reports.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public void log(String message) {
        Log.i(TAG, message);
    }
}
