// Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck is not served): keeps the
// provider factory the app installs; no tokens are asked for.
package com.google.firebase.appcheck;

public class FirebaseAppCheck {
    private static FirebaseAppCheck instance;
    private AppCheckProviderFactory factory;

    public static synchronized FirebaseAppCheck getInstance() {
        if (instance == null) {
            instance = new FirebaseAppCheck();
        }
        return instance;
    }

    /**
     * Only stores the factory; the real method also builds a provider from it.
     */
    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        this.factory = factory;
    }
}
