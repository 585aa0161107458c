// Stand-in for Firebase App Check (see FirebaseAppCheck.java).
package com.google.firebase.appcheck;

/**
 * Empty here; the real interface declares create, taking a FirebaseApp.
 */
public interface AppCheckProviderFactory {
}
