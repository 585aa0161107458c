// Stand-in for Firebase Authentication (see FirebaseAuth.java): only the provider's id.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";
}
