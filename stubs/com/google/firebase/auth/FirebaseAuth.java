// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served): signs in
// on this device only. Anonymous sign-in makes a new user each time; a Google credential gives the
// same user for the same Google account. Results come back as Tasks on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    private final Map<String, FirebaseUser> googleUsers = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(UUID.randomUUID().toString(), true, "firebase"));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String account = credential.getProvider() + ":" + credential.token;
        FirebaseUser user = googleUsers.get(account);
        if (user == null) {
            // The uid comes from the token here, so a new ID token for the same account makes a
            // new user; Firebase keeps one uid per account.
            user = new FirebaseUser(UUID.nameUUIDFromBytes(account.getBytes()).toString(), false,
                    credential.getProvider());
            googleUsers.put(account, user);
        }
        return signIn(user);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        // The user is kept only in memory and the Task never fails, unlike Firebase, which
        // persists the signed-in user across restarts.
        currentUser = user;
        notifyListeners();
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(() -> user));
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener l : new ArrayList<>(listeners)) {
            new Handler(Looper.getMainLooper()).post(() -> l.onAuthStateChanged(this));
        }
    }
}
