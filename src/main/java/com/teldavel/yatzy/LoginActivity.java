/*
 * Runs the sign-in screen, which turns a Google account's ID token into a Firebase Auth sign-in
 * and sends the player on once Firebase reports a signed-in user. A Firebase auth-state listener
 * is added in onStart and removed in onStop and onDestroy. It calls onAuthStateChanged, which acts
 * only while userRequestLogin or firstSignInCall is set, so other auth events never move the
 * player. A user whose stored name and type pass the helper checks goes to OnlineMode. Otherwise
 * UsernameCheck runs for a result whose status leads to offline play or a restart through
 * SplashScreen. Cancelled sign-ins and failed Firebase credential sign-ins fall back to
 * OfflineModeMain.
 */
package com.teldavel.yatzy;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GithubAuthProvider;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthProvider;
import com.teldavel.yatzy.binding.LoginBinding;
import com.teldavel.yatzy.firebase.UsernameCheck;
import com.teldavel.yatzy.help_files.HelperClass;
import com.teldavel.yatzy.help_files.MenuHandler;
import com.teldavel.yatzy.help_files.myBaseActivity;
import com.teldavel.yatzy.offline.OfflineModeMain;

public class LoginActivity extends myBaseActivity {

    /**
     * Set in onCreate from the runtime class's simple name, and used as the tag for every log line
     * and error report.
     */
    private String TAG;
    /**
     * Fetched in onStart only when null, and cleared in onDestroy, so it can be null before
     * onStart and after destruction.
     */
    private FirebaseAuth mAuth;
    /**
     * Built once in initViews and registered in onStart; the lambda calls onAuthStateChanged.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Refreshed on every listener call; onSignInSucceededFirebase reads the uid from it.
     */
    private FirebaseUser mUser;
    /**
     * Static and loaded from integer resources in initViews; until then it holds Java's default 0,
     * and onActivityResult compares request codes against it.
     */
    private static int RC_SIGN_IN;
    private static int RC_CHECK_USERNAME;
    /**
     * Built lazily on the first Google sign-in by getGoogleSignInClient.
     */
    private GoogleSignInClient mSignInClient;

    private LoginBinding mBinding;

    private HelperClass mHelper;
    private MenuHandler mMenuHandler;
    /**
     * The application context, used for intents and to build HelperClass.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        Log.d("test", "onCreate");
        Log.d(TAG, "onCreate");
        // The binding must exist before initViews, because initViews attaches the Google button
        // listener to it.
        mBinding = LoginBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        initViews();
        // Starts with the spinner hidden and the login controls visible.
        showProgress(false);
    }

    private void createFirebaseAuth() {
        try {
            Log.i(TAG, "createFirebaseAuth");
            // Only builds the listener; it has no effect until onStart registers it with mAuth.
            mAuthListener = firebaseAuth -> onAuthStateChanged(firebaseAuth);
        } catch (Exception throwable) {
            mHelper.reportError("setFirebaseAuth" , throwable, TAG);
            if (mAuth == null) {
                mAuthListener = null;
            }
        }
    }

    private void firebaseAuthAnonymously() {
        Log.d(TAG, "firebaseAuthAnonymously");
        // A successful sign-in is routed by the auth-state listener, not by the completion
        // callback.
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, task -> onAnonymousSignInComplete(task));
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        try {
            Log.d(TAG, "firebaseAuthWithGoogle: " + acct.getId());
            // Only the ID token is passed and the access token is null, so the credential rests on
            // the token requested in getGoogleSignInClient.
            AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
            // A Firebase sign-in starts only when no user is present; otherwise this method does
            // nothing more.
            if (mAuth.getCurrentUser() == null) {
                Log.i(TAG, "mAuth.getCurrentUser() == null --> signing directly with google");
                // onActivityResult has just cleared this flag, and it is set again here so that
                // the listener call caused by this sign-in routes the player.
                userRequestLogin = true;
                mAuth.signInWithCredential(credential)
                        .addOnCompleteListener(this, task -> onGoogleSignInComplete(task));
            }
        } catch (Exception e) {
            mHelper.reportErrorSwapped(TAG, e, "firebaseAuthWithGoogle");
        }
    }

    private void getGoogleSignInClient() {
        Log.i(TAG, "getGoogleSignInClient");
        try {
            // Requests the Games scope and an ID token for the server client ID held in the
            // WebAPIKey string resource; firebaseAuthWithGoogle later needs that token.
            mSignInClient = GoogleSignIn.getClient(this,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(Games.SCOPE_GAMES)
                            .requestIdToken(getString(R.string.WebAPIKey))
                            .build());
        } catch (Exception e) {
            mHelper.reportError("failed while creating mSignInClient", e, TAG);
        }
    }

    private void initViews() {
        try {
            mContext = getApplicationContext();
            // Created first so that the catch block below can report later failures.
            mHelper = new HelperClass(mContext);
            mMenuHandler = new MenuHandler(this);
            setMyActionBar();
            // Both request codes are read before any activity result can arrive.
            RC_SIGN_IN = mContext.getResources().getInteger(R.integer.RC_SignIn);
            RC_CHECK_USERNAME = mContext.getResources().getInteger(R.integer.RC_CheckUsername);
            createFirebaseAuth();
            //Setup on-click listeners
            mBinding.signInButtonGoogle2.setOnClickListener( view -> onSignInButtonClicked(view));
            // FirebaseApp is initialised and App Check is installed with the Play Integrity
            // provider here in onCreate, before onStart fetches FirebaseAuth.
            FirebaseApp.initializeApp(LoginActivity.this);
            FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
            firebaseAppCheck.installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance());
        } catch (Exception e) {
            mHelper.reportError("initiation", e, TAG);
        }
    }

    private void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        Log.i(TAG, "mAuthListener called,  isSignedIn = " + isSignedIn);
        mUser = firebaseAuth.getCurrentUser();
        Log.i(TAG, "userRequestLogin = " + userRequestLogin);
        Log.i(TAG, "firstSignInCall = " + firstSignInCall);
        // Example: when the app starts with a user still signed in, firstSignInCall routes them
        // once. After that, only a button press or a Google credential sign-in sets
        // userRequestLogin and allows another routing.
        if (userRequestLogin || firstSignInCall) {
            // Both flags are cleared before branching, so each request routes at most one auth
            // event.
            firstSignInCall = false;
            userRequestLogin = false;
            if (mUser != null) {
                // User is signed in
                Log.i(TAG, "onAuthStateChanged: signed_in");
                Log.i(TAG, "user.getProviderId(): " + mUser.getProviderId());
                Log.i(TAG, "user.isAnonymous(): " + mUser.isAnonymous());
                Log.i(TAG, "GoogleAuthProvider.PROVIDER_ID: " + GoogleAuthProvider.PROVIDER_ID);
                Log.i(TAG, "FacebookAuthProvider.PROVIDER_ID: " + FacebookAuthProvider.PROVIDER_ID);
                Log.i(TAG, "EmailAuthProvider.PROVIDER_ID: " + EmailAuthProvider.PROVIDER_ID);
                Log.i(TAG, "GithubAuthProvider.PROVIDER_ID: " + GithubAuthProvider.PROVIDER_ID);
                Log.i(TAG, "PhoneAuthProvider.PROVIDER_ID: " + PhoneAuthProvider.PROVIDER_ID);
                Log.i(TAG, "TwitterAuthProvider.PROVIDER_ID: " + "twitter.com");
                onSignInSucceededFirebase();
                // isSignedIn is read only by the log line at the start of this method.
                isSignedIn = true;
            } else {
                // User is signed out
                Log.i(TAG, "onAuthStateChanged: signed_out");
                isSignedIn = false;
            }
        } else {
            // An event with no pending request is logged and otherwise ignored.
            Log.i(TAG, "user did nog request login, error report upload?");
        }
    }

    private boolean isSignedIn = false;
    private boolean userRequestLogin = false; //makes sure that login direction is not done when app is starting (from splashscreen) and there is no signed in user
    private boolean firstSignInCall = true; //makes sure that login direction is done when app is starting and the signed in user still is signed in


    private void onAnonymousSignInComplete(Task<AuthResult> task) {
        Log.d(TAG, "firebaseAuthAnonymously: onComplete: " + task.isSuccessful());
        // If sign in fails, display a message to the user. If sign in succeeds
        // the auth state listener will be notified and logic to handle the
        // signed in user can be handled in the listener.
        if (!task.isSuccessful()) {
            // On failure the player stays on this screen and sees a toast, and the error is
            // reported.
            mHelper.showToast("Authentication failed. " + task.getException(), Toast.LENGTH_SHORT);
            mHelper.reportError("firebaseAuthAnonymously",task.getException(),TAG);
        } else {
            Log.d(TAG, "firebaseAuthAnonymously: signed in!");
        }
    }

    private void onGoogleSignInComplete(Task<AuthResult> task) {
        Log.d(TAG, "Sign in: signInWithCredential: onComplete: " + task.isSuccessful());

        // If sign in fails, display a message to the user. If sign in succeeds
        // the auth state listener will be notified and logic to handle the
        // signed in user can be handled in the listener.
        if (!task.isSuccessful()) {
            // Clears the flag so that a later, unrelated auth event does not route, then falls
            // back to offline play.
            userRequestLogin = false;
            mHelper.reportError("signInWithCredential, Authentication failed.", String.valueOf(task.getException()),TAG);
            mHelper.showToast("Authentication failed. " + task.getException(), Toast.LENGTH_SHORT);
            startOfflineMode();
        }
    }

    private void onSignInButtonClicked(View view) {
        Log.d(TAG, "setLayoutViews, setOnClickListener, sign_in_buttonGoogle");
        // Passes the clicked view on, so that its id selects the Google branch.
        onClickLogInButton2(view);
    }

    /**
     * Set by the first back press and cleared by mHandler after the timeout.
     */
    private boolean doubleBackPressed = false;

    private void resetDoubleBackPressed() {
        Log.i(TAG, "going back timeout");
        Log.i(TAG, "doubbleBackPressed = " + doubleBackPressed);
        doubleBackPressed = false;

    }

    /**
     * Bound to the main looper, so the delayed reset runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private void onSignInSucceededFirebase() {
        Log.i(TAG, "onSignInSucceededFirebase");

        try {
            showProgress(false);

            // The name and user type are only logged here; whether they are valid is decided by
            // the helper's length checks.
            String name = mHelper.getPrefString(getString(R.string.namePrefKey), getString(R.string.blank));

            String userType = mHelper.getPrefString(getString(R.string.userTypePrefKey), getString(R.string.blank));
            Log.d(TAG, "userID = " + mUser.getUid());
            Log.d(TAG, "userName = " + name);
            Log.d(TAG, "myUserType = " + userType);

            if (mHelper.isUserNameLengthValid() && mHelper.isUserTypeLengthValid()) {
                try {
                    Intent intent = new Intent(mContext, OnlineMode.class);
                    // Copies the launching intent's action onto the OnlineMode intent, then sets
                    // this activity's own action to an empty string.
                    if (getIntent().getAction() != null) {
                        intent.setAction(getIntent().getAction());
                        //replace with empty string
                        getIntent().setAction("");
                    }
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack.
                    finish();
                } catch (Exception e) {
                    mHelper.reportErrorSwapped(TAG, e, "start OnlineMode");
                }
            } else {
                try {

                    Log.d(TAG, "starting UsernameCheck");
                    // The outcome arrives in onActivityResult under RC_CHECK_USERNAME.
                    startActivityForResult(new Intent(mContext, UsernameCheck.class), RC_CHECK_USERNAME);
                } catch (Exception e) {
                    Log.d(TAG, "onStart, failed to start service. e = " + e);
                }
            }
        } catch (Exception e) {
            mHelper.reportError("onSignInSucceededFirebase", e, TAG);
        }
    }

    private void restartApp() {
        Log.i(TAG, "restartApp");
        try {
            // Starts SplashScreen again and finishes this screen, so the start-up sequence runs
            // from the beginning.
            Intent intent = new Intent(mContext, SplashScreen.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            mHelper.reportError("restartApp",e,TAG);
        }
    }

    private void setMyActionBar() {

        try {
            // getActionBar returns the framework action bar, which is null when the theme has
            // none; in that case nothing is set.
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
                ActionBar ab = getActionBar();
                ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
                ab.setTitle(getString(R.string.app_name));
                ab.setSubtitle(R.string.Because_I_can);
            }
        } catch (Exception e) {
            mHelper.reportError("setMyActionBar", e, TAG);
        }
    }

    private void showProgress(boolean show) {
        Log.i(TAG, "showSpinner, show = " + show);
        try {
            // The two views always have opposite visibility: the spinner shows while the login
            // controls are hidden, and the reverse.
            mBinding.progressDialog.bringToFront();
            mBinding.progressDialog.setVisibility(show ? View.VISIBLE : View.GONE);
            mBinding.loginLayoutGroup.setVisibility(show ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            mHelper.reportErrorSwapped(TAG, e, "showProgress");
        }
    }

    private void signInWithGoogleAccount() {
        Log.d(TAG, "signInWithGoogleAccount");

        try {
            Log.d(TAG, "mSignInClient == null: " + (mSignInClient == null));
            Log.d(TAG, "mAuth.getCurrentUser() == null: " + (mAuth.getCurrentUser() == null));

            // The client is built on first use and reused afterwards.
            if (mSignInClient == null) {
                getGoogleSignInClient();
            }

            Log.i(TAG, "calling for login! RC_SIGN_IN");
            // The spinner stays up until onActivityResult hides it.
            showProgress(true);
            startActivityForResult(mSignInClient.getSignInIntent(), RC_SIGN_IN);

        } catch (NoClassDefFoundError e) {
            mHelper.reportError("signInWithGoogleAccount",e.toString(),TAG);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "Enter onActivityResult");
        showProgress(false);
        // Only a Google account handed on to Firebase routes the player (firebaseAuthWithGoogle);
        // the temporary user of an error report after a cancelled or failed sign-in routes nothing.
        userRequestLogin = false;

        try {
            Log.i(TAG, "requestCode = " + requestCode);
            // Prints OK and CANCELED by name and any other result code as a number.
            Log.i(TAG, "resultCode = " + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : (resultCode == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : resultCode)));
            // Dumps every extra to the log for diagnosis; a failure here is reported and does not
            // stop the handling below.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Log.i(TAG, "listing extras");
                    for (String key : bundle.keySet()) {
                        Log.i(TAG, key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
                    }
                }
            }

        } catch (Exception e) {
            mHelper.reportErrorSwapped(TAG, e, "onActivityResult 1");
        }

        super.onActivityResult(requestCode, resultCode, data);

        try {
            // When the result is not OK, CANCELED for the username check or the Google sign-in
            // leads to offline play, CANCELED for any other request does nothing, and any other
            // code restarts the app.
            if (resultCode != Activity.RESULT_OK) {
                Log.d(TAG, "resultCode != Activity.RESULT_OK");
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d(TAG, "resultCode == Activity.RESULT_CANCELED");
                    Log.d(TAG, "user canceled");

                    // The RC_SignIn resource is the same value that initViews stored in
                    // RC_SIGN_IN.
                    if (requestCode == RC_CHECK_USERNAME || requestCode == getResources().getInteger(R.integer.RC_SignIn)) {
                        mHelper.reportError("onActivityResult, Result_CANCELED",data != null && data.getExtras() != null ? String.valueOf(data.getExtras()): "data.getExtras() == null",TAG);
                        startOfflineMode();
                    }

                } else {
                    mHelper.reportError("no OK resultCode, requestCode = " + requestCode, "failed in onActivityResult", TAG);
                    //try to re-initiate game (for instance with a blank screen)
                    restartApp();
                }
            } else {
                if (requestCode == RC_SIGN_IN) {
                    Log.d(TAG, "RC_SIGN_IN");
                    try {
                        // Extracts the Google sign-in outcome and account from the returned
                        // intent.
                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                        if (result != null) {

                            if (result.isSuccess()) {
                                // Google Sign In was successful, authenticate with Firebase
                                Log.d(TAG, "Google Sign In was successful, authenticate with Firebase");
                                GoogleSignInAccount account = result.getSignInAccount();
                                if (account != null) {
                                    // A successful result with a null account leads to nothing.
                                    firebaseAuthWithGoogle(account);
                                }
                            } else {

                                // Google Sign In failed, update UI appropriately
                                mHelper.showToast("sign in with firebase failed", Toast.LENGTH_SHORT);
                            }

                        } else {
                            mHelper.reportError("GoogleSignInResult","is null",TAG);
                        }
                    } catch (Exception e) {
                        mHelper.reportError("failed during RC_SIGN_IN", e, TAG);
                    }
                } else if (requestCode == RC_CHECK_USERNAME){
                    Log.i(TAG, "returning from RC_CHECK_USERNAME");
                    //user denial or accept, move to offline game or online game?
                    Log.d(TAG, "Check if this is a new player/log in");

                    // A status of offline starts offline play; existing and new restart the app,
                    // which then goes on to the online screen. A missing extra restarts too.
                    if (data != null && data.hasExtra(getString(R.string.FirebaseStatus))) {

                        Log.d(TAG, "data.getStringExtra(status) = " + data.getStringExtra(getString(R.string.FirebaseStatus)));

                        // A status that matches none of the three known values does nothing, and
                        // the player stays on this screen.
                        if (data.getStringExtra(getString(R.string.FirebaseStatus)) != null) {
                            if (String.valueOf(data.getStringExtra(getString(R.string.FirebaseStatus))).equals(getString(R.string.checkUsernameRestart_offline))) {
                                startOfflineMode();
                            } else if (String.valueOf(data.getStringExtra(getString(R.string.FirebaseStatus))).equals(getString(R.string.checkUsernameRestart_existing))
                                    || String.valueOf(data.getStringExtra(getString(R.string.FirebaseStatus))).equals(getString(R.string.checkUsernameRestart_new))) {
                                restartApp();
                            }
                        }
                    } else {
                        //restart app
                        restartApp();
                    }

                } else if (requestCode == 9001) {
                    //sign in is returned
                    mHelper.reportError("requestCode RC_SIGN_IN_PLAY, sign in is returned", "9001", TAG);

                } else if (requestCode == 9999) {
                    // Get the invitation IDs of all sent messages
                    String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                    // Logs the invitation IDs that AppInviteInvitation extracts from the result.
                    for (String id : ids) {
                        Log.d(TAG, "onActivityResult: sent invitation " + id);
                    }
                } else {
                    //Unknown request code
                    mHelper.reportError( "onActivityResult, No event matched", String.valueOf(requestCode), TAG);
                }
            }

            Log.i(TAG, "Exit onActivityResult");
        } catch (Exception e) {
            mHelper.reportError("onActivityResult 2", e, TAG);
        }

    }

    @Override
    public void onBackPressed() {
        try {
            Log.i(TAG, "doubbleBackPressed = " + doubleBackPressed);
            // Example: with a timeout of, say, 2000 ms, a second press after 1.5 s exits the
            // screen, while a second press after 2.5 s only shows the toast again.
            if (doubleBackPressed) {
                super.onBackPressed();
            } else {
                doubleBackPressed = true;

                mHelper.showToast("" + getString(R.string.press_back_again_to_finish), Toast.LENGTH_SHORT);
                // Clears the flag after the going_back_timeout resource, in milliseconds, has
                // passed.
                mHandler.postDelayed(() -> resetDoubleBackPressed(), getResources().getInteger(R.integer.going_back_timeout));
            }
        } catch (Exception e) {
            mHelper.reportError("onBackPressed",e,TAG);
        }
    }


    public void onClickLogInButton2(View v) {

        Log.i(TAG, "onClickLogInButton");
        try {
            // Set before branching, so that the auth-state listener routes whatever sign-in
            // follows; in the already-signed-in branch, the flag stays set until the next auth
            // event.
            userRequestLogin = true;
            //Sign in Google, use existing or create new G+ account to sign in to Firebase using same G+ account.
            if (v.getId() == mBinding.signInButtonGoogle2.getId()) {

                    Log.i(TAG, "Sign in Google, onClick " + "sign_in_buttonGoogle");
                    showProgress(true);
                    signInWithGoogleAccount();

            } else if (v.getId() == mBinding.SignInButtonAnonymously.getId()) {
                Log.i(TAG, "Sign in Anonymously, onClick " + "SignInButtonAnonymously");
                // Anonymous sign-in is attempted only when there is no auth instance or no current
                // user.
                if (mAuth == null || mAuth.getCurrentUser() == null) {
                    Log.d(TAG, "mAuth == null || mAuth.getCurrentUser() == null");
                    firebaseAuthAnonymously();
                } else {
                    Log.i(TAG, "user already signed in!");
                }
            } else {
                mHelper.reportError("No sign in option matched...",String.valueOf(v.getId()),TAG);
            }
        } catch (Exception e) {
            mHelper.reportError("onClickLoginButton2",e,TAG);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");
        MenuInflater inflater = getMenuInflater();
        // Fills the options menu from the default_menu resource.
        inflater.inflate(R.menu.default_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Log.d(TAG, "onDestroy");
            // The listener is removed only if both references still exist, and both are then
            // cleared.
            if (mAuthListener != null && mAuth != null) {
                Log.d(TAG, "mAuth.removeAuthStateListener(mAuthListener)");
                mAuth.removeAuthStateListener(mAuthListener);
            }
            mAuth = null;
            mAuthListener = null;
        } catch (Exception e) {
            mHelper.reportErrorSwapped(TAG, e, "onDestroy");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected");

        if(item != null) {
            try {
                // Going back from the menu passes through the double-press check, so it needs two
                // taps within the timeout.
                if (item.getItemId() == R.id.menu_back) {
                    Log.i(TAG, "menu_back");
                    onBackPressed();
                } else {
                    //other cases
                    Log.i(TAG, getString(R.string.SQL_default));
                    // All other items are handled by MenuHandler, and its return value is passed
                    // back.
                    return mMenuHandler.handleMenuItem(item);
                }
            } catch (Exception e) {
                mHelper.reportError("onOptionItemSelected",e,TAG);
            }
        }
        // Also returns true for a null item and after a reported exception.
        return true;
    }

    public void onPlayOfflineClicked2(View v) {
        try {
            Log.i(TAG, "onPlayOfflineClicked");
            // Does the same as startOfflineMode, but reports errors instead of throwing them.
            startActivity(new Intent(mContext, OfflineModeMain.class));
            finish();
        } catch (Exception e) {
            mHelper.reportErrorSwapped(TAG,e,"onPlayOfflineClick2");
        }
    }



    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        //For Large screen menu
        menu.setGroupVisible(R.id.menu_group_online, true);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            Log.d(TAG, "onStart");
            // FirebaseAuth calls a listener with the current state as soon as it is registered,
            // which is the call that firstSignInCall lets through.
            if (mAuth == null) {
                mAuth = FirebaseAuth.getInstance();
            }
            Log.d(TAG, "onStart, set mAuth state change listener");
            mAuth.addAuthStateListener(mAuthListener);
        } catch (Exception e) {
            mHelper.reportErrorSwapped(TAG,e,"onStart");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart adds the listener again, so it is held once while the screen is started.
        if (mAuthListener != null && mAuth != null) {
            // Removing the listener stops auth events while the screen is stopped.
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    public void startOfflineMode() {
        Log.i(TAG, "onPlayOfflineClicked");
        // Finishing this screen means back does not return to login; the cancel and failure paths
        // in this class lead here.
        startActivity(new Intent(mContext, OfflineModeMain.class));
        finish();
    }
}
