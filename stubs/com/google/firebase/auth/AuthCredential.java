// Stand-in for Firebase Authentication (see FirebaseAuth.java): proof of an account at a provider.
package com.google.firebase.auth;

/**
 * Lacks getSignInMethod, which the real class declares.
 */
public class AuthCredential {
    private final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
