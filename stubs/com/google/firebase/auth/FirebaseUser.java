// Stand-in for Firebase Authentication (see FirebaseAuth.java): a signed-in user.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final boolean anonymous;
    private final String providerId;

    FirebaseUser(String uid, boolean anonymous, String providerId) {
        this.uid = uid;
        this.anonymous = anonymous;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * Gives the sign-in provider here; Firebase always gives "firebase".
     */
    public String getProviderId() {
        return providerId;
    }
}
