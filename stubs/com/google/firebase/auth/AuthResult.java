// Stand-in for Firebase Authentication (see FirebaseAuth.java).
package com.google.firebase.auth;

/**
 * Only getUser; the real interface also offers getCredential.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
