// Stand-in for Firebase Authentication (see FirebaseAuth.java): only the provider's id.
package com.google.firebase.auth;

public class GithubAuthProvider {
    public static final String PROVIDER_ID = "github.com";
}
