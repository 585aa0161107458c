/*
 * Runs a sign-in screen that logs the user in through Firebase and then sends them to online play,
 * to a username check, or to offline play. A tap on the Google button registers the Firebase
 * auth-state listener and launches the Google sign-in intent. onActivityResult turns the returned
 * Google account's ID token into a Firebase credential. The auth-state listener then opens
 * OnlineMode, or opens UsernameCheck for a result when the stored name or type fails the helper's
 * checks. Request codes and the listener are set up in onCreate before onStart registers the
 * listener. Cancelled sign-in goes offline, while other failures restart via SplashScreen, and
 * leaving needs two back presses within a timeout.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.teldavel.yatzy.binding.ForTestBinding;
import com.teldavel.yatzy.firebase.UsernameCheck;
import com.teldavel.yatzy.help_files.HelperClass;
import com.teldavel.yatzy.help_files.MenuHandler;
import com.teldavel.yatzy.help_files.myBaseActivity;
import com.teldavel.yatzy.offline.OfflineModeMain;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class ForTest extends myBaseActivity
{

    //*********************************************************************
    //DEFINE LOCAL VARIABLES
    //*********************************************************************

    private String TAG;

    // Holds the platform action bar configured in setupActionBar; stays null when the activity has
    // none.
    private ActionBar actionBar;
    private Context appContext;
    private HelperClass helper;
    private MenuHandler menuHelper;
    // True between a first back press and the delayed reset; while true, the next back press
    // reaches the superclass and leaves.
    private boolean doubbleBackPressed = false;
    // Bound to the main looper, so the delayed reset runs on the UI thread, the same thread that
    // reads doubbleBackPressed in onBackPressed.
    private final Handler handler = new Handler(Looper.getMainLooper());

    //FIREBASE
    private GoogleSignInClient mSignInClient;
    // Mirrors the last state the auth listener saw; in this class it is only written and logged.
    private boolean mSignedIn = false;
    private String userID;
    // Created lazily in onStart or onClickLogInButton2, whichever runs first; null before that.
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    // Built in initViews and registered in onStart; the same instance must be added and removed,
    // or removal would not match.
    private FirebaseAuth.AuthStateListener mAuthListener;

    // Copies of the View visibility constants used by showSpinner.
    private final int GONE = View.GONE;
    private final int VISIBLE = View.VISIBLE;

    // Static, so shared by all instances; loaded from integer resources in initViews and 0 until
    // then, so initViews must run before any startActivityForResult or result comparison.
    private static int RC_SIGN_IN;
    private static int RC_CHECK_USERNAME;

    //*********************************************************************


    private ForTestBinding binding;

    // The binding must exist before initViews, which attaches the click listener to
    // binding.googleSignInButton.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();

        Log.d("test", "onCreate");
        Log.d(TAG, "onCreate");
        binding = ForTestBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();

    }


    // Creates the helpers, reads both request codes from resources and builds the auth listener;
    // nothing is registered with Firebase here.
    private void initViews()
    {
        appContext = this.getApplicationContext();
        helper = new HelperClass(appContext);
        menuHelper = new MenuHandler(this);
        setupActionBar();
        RC_SIGN_IN = appContext.getResources().getInteger(R.integer.RC_SignIn);
        RC_CHECK_USERNAME = appContext.getResources().getInteger(R.integer.RC_CheckUsername);

        setupAuthListener();

        // Clicks go to onSignInButtonGoogleClick, which passes the same view on, so the id check
        // in onClickLogInButton2 selects the Google branch.
        View.OnClickListener signInListener =  v -> onSignInButtonGoogleClick(v);

        // Button listeners
        binding.googleSignInButton.setOnClickListener(signInListener);
    }

    private void onSignInButtonGoogleClick(View v)
    {
        Log.d(TAG, "setLayoutViews, setOnClickListener, sign_in_buttonGoogle");

        onClickLogInButton2(v);
    }

    // Starts SplashScreen and finishes this activity so it is not left on the back stack; if
    // starting fails, the error is reported and this screen stays.
    private void restartApp()
    {
        Log.i(TAG, "restartApp");
        try
        {
            Intent intent = new Intent(appContext, SplashScreen.class);
            startActivity(intent);
            finish();
        }
        catch (Exception e)
        {
            helper.reportError("restartApp", e, TAG);
        }
    }

    // Only builds the listener; Firebase starts calling it once onStart or a button press
    // registers it.
    private void setupAuthListener()
    {
        try
        {
            Log.i(TAG, "setFirebaseAuth");

            mAuthListener = firebaseAuth -> onAuthStateChanged(firebaseAuth);
        }
        catch (Exception e)
        {
            helper.reportError("setFirebaseAuth", e, TAG);

            // When building fails and no FirebaseAuth exists yet, the listener is cleared so
            // onStop's null check skips removal.
            if (mAuth == null)
            {
                mAuthListener = null;
            }
        }
    }

    // Configures the bar only when the window has one; the display options are combined with
    // bitwise OR, and failures are only logged.
    private void setupActionBar()
    {
        try
        {
            if (getActionBar() != null)
            {
                getActionBar().setDisplayHomeAsUpEnabled(true);
                actionBar = getActionBar();
                actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
                        | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
                actionBar.setTitle(getString(R.string.app_name));
                actionBar.setSubtitle(R.string.Because_I_can);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "setMyActionBar, " + e);
        }
    }

    // Firebase calls a newly added listener with the current state, so an already signed-in user
    // is routed by onAuthStateChanged without pressing anything.
    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d(TAG, "onStart");

        if (mAuth == null)
        {
            mAuth = FirebaseAuth.getInstance();
        }

        Log.d(TAG, "onStart, set mAuth state change listener");
        mAuth.addAuthStateListener(mAuthListener);

    }


    // Removing the listener here keeps auth callbacks from navigating while the activity is
    // stopped; both fields are checked because either may be null.
    @Override
    protected void onStop()
    {
        super.onStop();

        Log.d(TAG, "onStop");

        if (mAuthListener != null && mAuth != null)
        {
            mAuth.removeAuthStateListener(mAuthListener);
        }

    }


    // Picks the sign-in path by comparing the clicked view's id with the bound buttons; an id
    // matching neither is reported with its numeric value.
    public void onClickLogInButton2(View v)
    {
        Log.i(TAG, "onClickLogInButton");

        if (mAuth == null)
        {
            mAuth = FirebaseAuth.getInstance();
        }

        // Registering here as well makes Firebase report the current state at once when a button
        // is pressed. The registration from onStart or an earlier press is taken off first, so
        // the listener is held once.
        mAuth.removeAuthStateListener(mAuthListener);
        mAuth.addAuthStateListener(mAuthListener);

        if (v.getId() == binding.googleSignInButton.getId())
        {
            Log.i(TAG, "Sign in Google, onClick sign_in_buttonGoogle");

            binding.progressDialog.setVisibility(View.VISIBLE);
            binding.progressDialog.bringToFront();
            signInWithGoogleAccount();

        }
        else if (v.getId() == binding.signInAnonymouslyButton.getId())
        {
            Log.i(TAG, "Sign in Anonymously, onClick SignInButtonAnonymously");

            // Anonymous sign-in is attempted only when no Firebase user exists; otherwise the
            // press just logs.
            if (mAuth == null || mAuth.getCurrentUser() == null)
            {
                Log.d(TAG, "mAuth == null || mAuth.getCurrentUser() == null");
                signInAnonymously();
            }
            else
            {
                Log.i(TAG, "user already signed in!");
            }
        }
        else
        {
            helper.reportError("No sign in option matched...", String.valueOf(v.getId()), TAG);
        }

    }


    // Starts the Google account picker; its answer returns through onActivityResult under
    // RC_SIGN_IN.
    private void signInWithGoogleAccount()
    {
        Log.d(TAG, "signInWithGoogleAccount");
        Log.d(TAG, "mSignInClient == null: " + (mSignInClient == null));
        Log.d(TAG, "mAuth.getCurrentUser() == null: " + (mAuth.getCurrentUser() == null));

        if(mSignInClient == null)
        {
            getGoogleSignInClient();
        }

        try
        {
            Log.i(TAG, "calling for login! RC_SIGN_IN");
            // The spinner shown here is hidden again at the start of onActivityResult.
            showSpinner(true);
            Intent signInIntent = mSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
        catch (NoClassDefFoundError e)
        {
            helper.reportError("signInWithGoogleAccount", e.toString(), TAG);
        }
    }


    // Requests default sign-in plus the games scope and an ID token for the client id in the
    // WebAPIKey string, since firebaseAuthWithGoogle needs that ID token.
    private void getGoogleSignInClient()
    {
        Log.i(TAG, "getGoogleSignInClient");

        try
        {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(Games.SCOPE_GAMES)
                    .requestIdToken(getString(R.string.WebAPIKey))
                    .build();

            // Build a GoogleSignInClient with the options specified by gso.
            mSignInClient = GoogleSignIn.getClient(this, gso);
        }
        catch (Exception e)
        {
            helper.reportError("failed while creating mSignInClient", e, TAG);
        }
    }




    // Wraps the Google ID token, with no access token, into a Firebase credential and signs in
    // only when Firebase has no current user.
    private void firebaseAuthWithGoogle(GoogleSignInAccount account)
    {
        Log.d(TAG, "firebaseAuthWithGoogle: " + account.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        if (mAuth.getCurrentUser() == null)
        {

            Log.i(TAG, "mAuth.getCurrentUser() == null --> signing directly with google");
            // On success the auth listener does the routing; the completion callback below handles
            // only failure.
            mAuth.signInWithCredential(credential).addOnCompleteListener(this, task -> onCredentialSignInComplete(task));

        }

    }

    // A failed credential sign-in is reported, shown as a toast and followed by offline mode;
    // success needs no action here.
    private void onCredentialSignInComplete(Task task)
    {
        Log.d(TAG, "Sign in: signInWithCredential: onComplete: " + task.isSuccessful());

        if (!task.isSuccessful())
        {
            helper.reportError("signInWithCredential, Authentication failed.", String.valueOf(task.getException()), TAG);

            helper.showToast("Authentication failed. " + task.getException(), Toast.LENGTH_SHORT);

            startOfflineMode();
        }

    }

    /**
     * Signs the user in anonymously.
     */
    private void signInAnonymously()
    {
        Log.d(TAG, "firebaseAuthAnonymously");

        // The activity-scoped completion listener is dropped when the activity stops, so no toast
        // appears after leaving.
        mAuth.signInAnonymously().addOnCompleteListener(this, task -> onAnonymousSignInComplete(task));
    }

    // Only shows a toast; navigation after a successful anonymous sign-in comes from the auth
    // listener.
    private void onAnonymousSignInComplete(Task task)
    {
        Log.d(TAG, "firebaseAuthAnonymously: onComplete: " + task.isSuccessful());

        if (!task.isSuccessful())
        {
            helper.showToast("Authentication failed. " + task.getException(), Toast.LENGTH_SHORT);
        }
        else
        {
            Log.d(TAG, "firebaseAuthAnonymously: signed in!");
            helper.showToast("Authentication success", Toast.LENGTH_SHORT);
        }
    }

    // Runs after the back timeout and clears the flag, so the next single press warns again
    // instead of leaving.
    private void resetBackPressed()
    {
        Log.i(TAG, "going back timeout");
        Log.i(TAG, "doubbleBackPressed = " + doubbleBackPressed);
        doubbleBackPressed = false;
    }

    // Routes on the current user: non-null runs onSignInSucceeded and then sets mSignedIn, so the
    // first log shows the previous state.
    private void onAuthStateChanged(FirebaseAuth firebaseAuth)
    {
        Log.i(TAG, "mAuthListener called,  isSignedIn = " + mSignedIn);

        user = firebaseAuth.getCurrentUser();

        if (user != null)
        {
            // User is signed in
            Log.i(TAG, "onAuthStateChanged: signed_in");
            Log.i(TAG, "user.getProviderId(): " + user.getProviderId());
            Log.i(TAG, "user.isAnonymous(): " + user.isAnonymous());
            Log.i(TAG, "GoogleAuthProvider.PROVIDER_ID: " + GoogleAuthProvider.PROVIDER_ID);
            Log.i(TAG, "FacebookAuthProvider.PROVIDER_ID: facebook.com");
            Log.i(TAG, "EmailAuthProvider.PROVIDER_ID: password");
            Log.i(TAG, "GithubAuthProvider.PROVIDER_ID: github.com");
            Log.i(TAG, "PhoneAuthProvider.PROVIDER_ID: phone");
            Log.i(TAG, "TwitterAuthProvider.PROVIDER_ID: twitter.com");

            onSignInSucceeded();

            mSignedIn = true;
        }
        else
        {
            // User is signed out
            Log.i(TAG, "onAuthStateChanged: signed_out");

            mSignedIn = false;
        }

    }

    // Hides the spinner and records the uid, then lets the helper's length checks choose
    // OnlineMode or UsernameCheck.
    private void onSignInSucceeded()
    {
        Log.i(TAG, "onSignInSucceededFirebase");

        try
        {
            binding.progressDialog.setVisibility(View.GONE);
            userID = user.getUid();
            // These preference reads, with a blank default, are only logged; validity is decided
            // by the helper calls below.
            String myUsername = helper.getPrefString(getString(R.string.namePrefKey), getString(R.string.blank));
            String myUserType = helper.getPrefString(getString(R.string.userTypePrefKey), getString(R.string.blank));

            Log.d(TAG, "userID = " + userID);
            Log.d(TAG, "userName = " + myUsername);
            Log.d(TAG, "myUserType = " + myUserType);

            if (helper.isUserNameLengthValid() && helper.isUserTypeLengthValid())
            {
                try
                {
                    Intent intent = new Intent(appContext, OnlineMode.class);
                    // Forwards this screen's launch action, if any, to OnlineMode.
                    if(this.getIntent().getAction() != null)
                    {
                        intent.setAction(getIntent().getAction());
                    }

                    // Blanks this activity's own action, so a later pass here would forward the
                    // empty string instead of the original action.
                    getIntent().setAction("");

                    startActivity(intent);
                    finish();
                }
                catch (Exception e)
                {
                    Log.d(TAG, "onStart, failed to start service. e = " + e);
                }
            }
            else
            {
                Log.d(TAG, "myUsername = " + myUsername);
                Log.d(TAG, "myUserType = " + myUserType);
                try
                {
                    Log.d(TAG, "starting UsernameCheck");
                    Intent intent = new Intent(appContext, UsernameCheck.class);
                    // The answer comes back to onActivityResult as RC_CHECK_USERNAME, where its
                    // status extra decides the next screen.
                    startActivityForResult(intent, RC_CHECK_USERNAME);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "onStart, failed to start service. e = " + e);
                }
            }
        }
        catch (Exception e)
        {
            helper.reportError("onSignInSucceededFirebase", e, TAG);
        }
    }


    // Hides the spinner and logs every extra, then splits on the result code before dispatching on
    // the request code.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        Log.i(TAG, "Enter onActivityResult");

        showSpinner(false);

        Log.i(TAG, "requestCode = " + requestCode);
        // Logs readable names for the two standard codes; any other code, such as a custom value,
        // is logged as its number.
        Log.i(TAG, "resultCode = " + (resultCode == RESULT_OK ? "RESULT_OK" : (resultCode == RESULT_CANCELED ? "RESULT_CANCELED" : resultCode)));

        if (data != null && data.getExtras() != null)
        {
            Bundle bundle = data.getExtras();

            Log.i(TAG, "listing extras");
            for (String key : data.getExtras().keySet())
            {
                Log.i(TAG, key + " : " + ((bundle.get(key) != null) ? data.getExtras().get(key) : "NULL"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

        try
        {

            if (resultCode != RESULT_OK)
            {
                Log.d(TAG, "resultCode != Activity.RESULT_OK");

                if (resultCode == Activity.RESULT_CANCELED)
                {
                    Log.d(TAG, "resultCode == Activity.RESULT_CANCELED");
                    Log.d(TAG, "user canceled");

                    // Compares with the resource value directly; it equals RC_SIGN_IN once
                    // initViews has run.
                    if (requestCode == RC_CHECK_USERNAME
                            || requestCode == getResources().getInteger(R.integer.RC_SignIn))
                    {
                        helper.reportError("onActivityResult, Result_CANCELED", data != null && data.getExtras() != null ? String.valueOf(data.getExtras()) : "data.getExtras() == null", TAG);

                        // Cancelling Google sign-in or the username check falls back to offline
                        // play; cancellations of other requests are only logged.
                        startOfflineMode();
                    }

                }
                else
                {
                    helper.reportError("no OK resultCode, requestCode = " + requestCode, "failed in onActivityResult", TAG);

                    // Any other non-OK code is reported and the app restarts from SplashScreen.
                    restartApp();
                }

                // Returning here keeps the branches below, which assume RESULT_OK, from running on
                // failure.
                return;
            }

            if (requestCode == RC_SIGN_IN)
            {
                Log.d(TAG, "RC_SIGN_IN");

                try
                {
                    // Parses the Google sign-in response carried in the result intent.
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                    if (result != null)
                    {
                        if (result.isSuccess())
                        {
                            Log.d(TAG, "Google Sign In was successful, authenticate with Firebase");
                            GoogleSignInAccount account = result.getSignInAccount();

                            // A successful result without an account is skipped with no message.
                            if (account != null)
                            {
                                firebaseAuthWithGoogle(account);
                            }
                        }
                        else
                        {
                            helper.showToast("sign in with firebase failed", Toast.LENGTH_SHORT);
                        }
                    }
                    else
                    {
                        helper.reportError("GoogleSignInResult", "is null", TAG);
                    }
                }
                catch (Exception e)
                {
                    helper.reportError("failed during RC_SIGN_IN", e, TAG);
                }
            }
            else if (requestCode == RC_CHECK_USERNAME)
            {
                Log.i(TAG, "returning from RC_CHECK_USERNAME");

                Log.d(TAG, "Check if this is a new player/log in");

                // A missing status extra restarts the app, and so do existing and new.
                if (data != null && data.hasExtra(getString(R.string.FirebaseStatus)))
                {
                    Log.d(TAG, "data.getStringExtra(status) = " + data.getStringExtra(getString(R.string.FirebaseStatus)));

                    // getStringExtra gives null when the extra is not a String; then, as with an
                    // unmatched status, nothing happens and this screen stays.
                    if (data.getStringExtra(getString(R.string.FirebaseStatus)) != null)
                    {
                        if (String.valueOf(data.getStringExtra(getString(R.string.FirebaseStatus))).equals(getString(R.string.checkUsernameRestart_offline)))
                        {
                            startOfflineMode();
                        }
                        else if (String.valueOf(data.getStringExtra(getString(R.string.FirebaseStatus))).equals(getString(R.string.checkUsernameRestart_existing))
                                || String.valueOf(data.getStringExtra(getString(R.string.FirebaseStatus))).equals(getString(R.string.checkUsernameRestart_new)))
                        {
                            restartApp();
                        }
                    }
                }
                else
                {
                    restartApp();
                }

            }
            else if (requestCode == 9001)
            {
                // This code is only reported, never acted on.
                helper.reportError("requestCode RC_SIGN_IN_PLAY, sign in is returned", "9001", TAG);
            }

            // Check if it's an invitation result and retrieve invitation IDs
            else if (requestCode == 9999)
            {
                String[] invitationIds;
                // The returned ids are only logged, one line each.
                invitationIds = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String invitationId : invitationIds)
                {
                    Log.d(TAG, "onActivityResult: sent invitation " + invitationId);
                }
            }
            else
            {
                // Any other request code is reported with its value.
                helper.reportError("onActivityResult, No event matched", String.valueOf(requestCode), TAG);
            }

            Log.i(TAG, "Exit onActivityResult");
        }
        catch (Exception e)
        {
            helper.reportError("onActivityResult", e, TAG);
        }

    }


    // bringToFront draws the progress view above its siblings so it covers the buttons.
    private void showSpinner(boolean show)
    {
        Log.i(TAG, "showSpinner, show = " + show);

        binding.progressDialog.setVisibility(show ? VISIBLE : GONE);
        binding.progressDialog.bringToFront();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Log.d(TAG, "onCreateOptionsMenu");

        getMenuInflater().inflate(R.menu.default_menu, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        super.onPrepareOptionsMenu(menu);

        // The online group is always shown on this screen.
        menu.setGroupVisible(R.id.menu_group_online, true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        Log.i(TAG, "onOptionsItemSelected");

        // The back item goes through onBackPressed, so it also needs the double press.
        if (item.getItemId() == R.id.menu_back)
        {
            Log.i(TAG, "menu_back");
            this.onBackPressed();
            return true;
        }

        Log.i(TAG, getString(R.string.SQL_default));
        // All other items are handled by menuHelper, whose return value tells the framework
        // whether the item was consumed.
        return menuHelper.handleMenuItem(item);
    }


    // Has the public View-parameter form Android uses for XML click handlers; its effect matches
    // startOfflineMode.
    public void onPlayOfflineClicked2(View view)
    {
        Log.i(TAG, "onPlayOfflineClicked");

        Intent intent = new Intent(appContext, OfflineModeMain.class);
        startActivity(intent);
        finish();
    }

    // Opens OfflineModeMain and finishes this screen; used on failed credential sign-in, cancelled
    // requests and the offline username status.
    public void startOfflineMode()
    {
        Log.i(TAG, "onPlayOfflineClicked");

        Intent intent = new Intent(appContext, OfflineModeMain.class);
        startActivity(intent);
        finish();
    }

    // With a timeout of 2000 ms, a press at 0 ms sets the flag and posts the reset; a second press
    // at 1500 ms finishes, while one at 2500 ms warns again.
    @Override
    public void onBackPressed()
    {
        Log.i(TAG, "doubbleBackPressed = " + doubbleBackPressed);

        if (doubbleBackPressed)
        {
            super.onBackPressed();
        }
        else
        {
            doubbleBackPressed = true;

            helper.showToast(getString(R.string.press_back_again_to_finish), Toast.LENGTH_SHORT);

            // postDelayed takes milliseconds, so the going_back_timeout resource is read as a
            // millisecond count.
            handler.postDelayed(() -> resetBackPressed(), getResources().getInteger(R.integer.going_back_timeout));

        }
    }

}
