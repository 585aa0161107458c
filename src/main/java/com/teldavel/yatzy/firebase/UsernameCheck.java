/*
 * Settles which username a signed-in Firebase user plays under, then finishes and hands a restart
 * status back to its caller. On create it reads two test flags from the intent, shows progress and
 * takes the current user. Anonymous users get a random anonymous name through createAnonymousUser
 * and createAnonymousUsername. Other users are looked up by checkIfUserExists, and a stored name
 * of valid length is reused at once. Otherwise getUsernameInput opens a dialog whose submissions
 * pass through onSubmitUsername, checkUserInput and checkIfUsernameExistsLowerCaseList before
 * createUserFirebaseWithUsername writes the new record. The ban lists and approved characters load
 * once into fields by asynchronous reads, and the paths that reach a result end in
 * restartAppWithDelay.
 */
package com.teldavel.yatzy.firebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.binding.CheckUsernameBinding;
import com.teldavel.yatzy.help_files.HelperClass;
import com.teldavel.yatzy.help_files.myBaseActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Each Firebase callback here starts the next step itself. Data moves between the steps only
 * through the fields below and the helper's preferences.
 */
public class UsernameCheck extends myBaseActivity {

    /**
     * Set to the class's simple name in onCreate and used as the tag for every log and error
     * report. Being static, it is shared by all instances.
     */
    private static String logTag5;
    private HelperClass helper;
    /**
     * Each list stays null until its one-time server read returns. getUsernameInput uses null to
     * decide whether to fetch, and onSubmitUsername skips a ban check while its list is null.
     */
    private List<String> bannedUsernames, approvedCharacters, bannedUsernameContains;
    private Button cancelButton;
    private ProgressBar progressBar;
    /**
     * Bound to the main looper so the delayed cancel-button reveal runs on the UI thread.
     * showProgress(false) clears every message queued on it.
     */
    private final Handler cancelButtonHandler = new Handler(Looper.getMainLooper());
    private FirebaseAuth firebaseAuth;
    /**
     * usernamesRef holds the lower-case name keys under Firebase_all_Username and the anonymous
     * names, and usersRef holds the user records. The last two point to children of the
     * AppFunctionsFirebase node.
     */
    private DatabaseReference usernamesRef, usersRef, versionRef, usernameCheckRef;
    /**
     * Empty until onAuthStateChanged copies the signed-in uid here, or a test id. onStop uses the
     * empty value to skip uploads.
     */
    private String userId = "";
    /**
     * Holds every text submitted from the dialog, accepted or rejected, duplicates included.
     * Nothing ever clears it, so each onStop uploads the whole list again.
     */
    private final List<String> enteredUsernames = new ArrayList<>();
    /**
     * testingSpelling stops any account from being created or reused, and testingCreate swaps in a
     * test user id. keyboardShown records what showKeyboard was last asked for, not whether the
     * keyboard is really visible.
     */
    private boolean testingSpelling = false, testingCreate = false, keyboardShown = false;
    /**
     * The dialog from the latest getUsernameInput call. setupUsernameDialog, onSubmitUsername and
     * onOfflineClicked all act on this field, so a new call replaces what they see.
     */
    private AlertDialog usernameDialog;
    private CheckUsernameBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag5 = getClass().getSimpleName();
        Log.d(logTag5, "onCreate");
        binding = CheckUsernameBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // initFirebase must run first: the testingCreate branch below already calls helper, and
        // onAuthStateChanged needs the auth instance and the references.
        initFirebase();

        if (getIntent().hasExtra(getString(R.string.usernameCheck))) {
            Log.d(logTag5, "testingSpelling = true");
            testingSpelling = true;
            getIntent().removeExtra(getString(R.string.usernameCheck));
        }

        if (getIntent().hasExtra(getString(R.string.usernameCreate))) {
            Log.d(logTag5, "testingCreate = true");
            testingCreate = true;
            // Clearing all preferences with a commit means later reads see an empty store. For
            // example, the user-type check in createUserFirebaseWithUsername then takes the
            // version lookup.
            helper.clearAllPrefCommit();
            getIntent().removeExtra(getString(R.string.usernameCreate));
        }

        // The progress bar stays up through the async lookups. getUsernameInput hides it when the
        // dialog appears, and the restart paths finish the activity while it is still shown.
        showProgress(true);

        // Called once here, not from an auth listener, so the flow runs for whichever user is
        // signed in at creation.
        onAuthStateChanged();
    }

    /**
     * Creates helper and the database references, and takes the progress bar and cancel button
     * from the binding. It runs after the content view is set, so the binding's views exist.
     */
    private void initFirebase() {
        Context context = getApplicationContext();
        helper = new HelperClass(context);
        firebaseAuth = FirebaseAuth.getInstance();
        usernamesRef = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseUsernamesList));
        usersRef = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseUsers));
        versionRef = FirebaseDatabase.getInstance().getReference(getString(R.string.AppFunctionsFirebase)).child(getString(R.string.FirebaseVersion));
        usernameCheckRef = FirebaseDatabase.getInstance().getReference(getString(R.string.AppFunctionsFirebase)).child(getString(R.string.FirebaseUsernameCheck));
        progressBar = binding.progressBar;
        cancelButton = binding.cancelButton;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(logTag5, "Enter onActivityResult");
        Log.i(logTag5, "request=" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the RC_SignIn request is handled. A successful result with an account goes on to
        // Firebase sign-in, and a missing account restarts with the offline status. A failed
        // result only shows a toast, and any exception while reading the intent is reported and
        // swallowed.
        if (requestCode == getResources().getInteger(R.integer.RC_SignIn)) {
            try {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result != null) {
                    if (result.isSuccess()) {
                        Log.d(logTag5, "Google Sign In was successful, authenticate with Firebase");
                        GoogleSignInAccount account = result.getSignInAccount();
                        if (account != null)
                            firebaseAuthWithGoogle(account);
                        else {
                            helper.reportError("getting account", "value null", logTag5);
                            restartAppWithDelay(getString(R.string.checkUsernameRestart_offline));
                        }
                    } else {
                        helper.showToast("sign in with firebase failed", Toast.LENGTH_SHORT);
                    }
                } else
                    helper.reportError("onActivityResult, RC_SIGN_IN, result", "result == null", logTag5);

            } catch (Exception e) {
                helper.reportError("onActivityResult, RC_SIGN_IN", e, logTag5);
            }
        }
    }

    /**
     * Used when the user record cannot be read. It shows a long toast and finishes without setting
     * a result.
     */
    private void showServerUnavailable() {
        helper.showToast(getString(R.string.unable_to_connect_to_server_please_try_again_later), Toast.LENGTH_LONG);
        finish();
    }

    /**
     * The keyboard is hidden first, and finishActivityWithStatus runs 300 ms later on the main
     * thread. Because of the delay, a caller such as onOfflineClicked can still dismiss the dialog
     * before the activity finishes.
     */
    private void restartAppWithDelay(String status) {
        Log.i(logTag5, "finishActivity, restartApp with delay, status = " + status);
        showKeyboard(false);

        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.postDelayed(() -> finishActivityWithStatus(status), 300);
    }

    /**
     * Exchanges the Google ID token for a Firebase credential, with no access token, and signs in.
     * Completion goes to onSignInComplete through a listener tied to this activity.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        Log.d(logTag5, "firebaseAuthWithGoogle: " + account.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, this::onSignInComplete);
    }

    private void getUsernameInput(String triedName) {
        Log.i(logTag5, "getUsernameInput, triedNick = " + triedName);
        // A non-empty triedName means the previous attempt was taken, so the user is told before
        // the dialog opens again with that name.
        if (!triedName.equals("")) {
            Log.d(logTag5, getString(R.string.username_already_taken));
            helper.showToast(getString(R.string.username_already_taken), Toast.LENGTH_LONG);
        }
        AlertDialog.Builder alertDialogBuilder = helper.createAlertDialogBuilder(this);
        LinearLayout viewGroup = new LinearLayout(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.create_username_input_cl, viewGroup, false);

        // Both buttons get null listeners here and setupUsernameDialog attaches the real ones
        // after show. A click then runs the checks without the dialog closing by itself. The
        // dialog is not cancelable, so only a passed check or the neutral button closes it.
        alertDialogBuilder.setTitle(R.string.welcome_to_Hoas_Yatzy)
                .setMessage(R.string.choose_username)

                .setView(dialogView)
                .setPositiveButton(R.string.Use, null)
                .setNeutralButton(R.string.Cancel, null)
                .setCancelable(false);

        usernameDialog = alertDialogBuilder.create();

        // The show listener runs once the dialog is shown, when getButton can return the created
        // buttons.
        usernameDialog.setOnShowListener(dialogInterface -> setupUsernameDialog(dialogView, triedName, dialogInterface));
        usernameDialog.show();
        // showKeyboard(true) sets keyboardShown, and that flag later lets restartAppWithDelay
        // toggle the keyboard away.
        showKeyboard(true);
        Log.d(logTag5, "approvedCharacters == null --> " + (approvedCharacters == null));
        Log.d(logTag5, "bannedUsernames == null --> " + (bannedUsernames == null));

        // The three reads run in parallel and fill their lists later, and until each arrives
        // onSubmitUsername treats it as absent. If approvedCharacters has not arrived,
        // checkUserInput reports an error and returns an empty name, so the field is cleared.
        if (approvedCharacters == null) { //Only do it once
            getApprovedCharacters();
        }
        if (bannedUsernames == null) {
            collectUsernameBannedList();
        }
        if (bannedUsernameContains == null) {
            collectUsernameBannedContainList();
        }
        // Hidden only once the dialog is up, which also cancels the pending cancel-button reveal.
        showProgress(false);
    }

    /**
     * Returns RESULT_OK with the status as the only extra, stored under the FirebaseStatus key.
     */
    private void finishActivityWithStatus(String status) {
        Log.i(logTag5, "finishActivity, Going back to OnlineMode, status = " + status);
        Intent retIntent = new Intent();
        retIntent.putExtra(getString(R.string.FirebaseStatus), status);
        setResult(Activity.RESULT_OK, retIntent);
        finish();
    }

    /**
     * Only logs or shows a toast. In neither case does it move the username flow on.
     */
    private void onSignInComplete(Task<AuthResult> task) {
        Log.d(logTag5, "signInWithCredential: onComplete :" + task.isSuccessful());
        if (!task.isSuccessful()) {
            Log.w(logTag5, "signInWithCredential", task.getException());
            helper.showToast("Authentication failed.", Toast.LENGTH_SHORT);
        } else {
            Log.i(logTag5, "log on success!");
        }
    }

    /**
     * Runs on each press of the positive button, with the checks in this order: length against
     * minCharacterUsername and maxCharacterUsername, equality with the name just found taken, the
     * exact ban list, the substring ban list, then cleaning by checkUserInput. Only a name that
     * passes every check and comes out of checkUserInput unchanged goes to the server lookup, and
     * only then is the dialog dismissed. Every other outcome shows a toast and keeps the dialog
     * open.
     */
    private void onSubmitUsername(EditText et, String triedName, View view) {
        String userInput = et.getText().toString(); //Get that username!
        // The name is added before any check, so rejected and repeated attempts are also kept for
        // the onStop upload.
        enteredUsernames.add(userInput);
        Log.d(logTag5, "userInput.length(): " + userInput.length());
        if (userInput.length() < Integer.parseInt(getString(R.string.minCharacterUsername))) { //Check that the name is long enough
            Log.d(logTag5, "Name to short " + userInput.length());
            helper.showToast(getString(R.string.the_name_must_be_at_least_3_characters), Toast.LENGTH_SHORT);
        } else if (userInput.length() > Integer.parseInt(getString(R.string.maxCharacterUsername))) { //Check that we have not to many characters
            Log.d(logTag5, "Name to long " + userInput.length());
            helper.showToast(getString(R.string.the_name_must_be_less_than_15_characters), Toast.LENGTH_SHORT);
        } else {
            // The blank resource serves as the no-match marker. It is replaced by the first
            // ban-list entry found as a substring of the input.
            String bannedWordInString = getString(R.string.blank);
            String check; //Used to check if we have a banned word in the input
            if (bannedUsernameContains != null) {
                // The input is lower-cased but each entry is compared as stored, so only
                // lower-case entries can match. For example, 'SuperBad1' becomes 'superbad1' and
                // matches an entry 'bad'.
                for (String bannedWord : bannedUsernameContains) {
                    check = userInput.toLowerCase();

                    if (check.contains(bannedWord)) {
                        bannedWordInString = bannedWord;
                        break;
                    }
                }
            }

            // Rejects the name the server just reported as taken, compared case-sensitively,
            // without another lookup.
            if (userInput.equals(triedName)) {
                Log.d(logTag5, getString(R.string.username_already_taken));
                helper.showToast(getString(R.string.username_already_taken), Toast.LENGTH_SHORT);
            } else if (bannedUsernames != null && bannedUsernames.contains(userInput.toLowerCase())) {
                Log.d(logTag5, getString(R.string.username_not_approved));
                helper.showToast(getString(R.string.username_not_approved), Toast.LENGTH_SHORT);
            } else {
                if (bannedWordInString.equals(getString(R.string.blank))) {
                    // When cleaning changes the text, the cleaned text is put in the field with
                    // the caret at its end and the dialog stays open. The user confirms it with
                    // another press, which runs every check again on the cleaned name.
                    String newUserInput = checkUserInput(userInput);
                    Log.d(logTag5, "userInput: " + userInput + " vs " + newUserInput);
                    if (!newUserInput.equals(userInput)) {
                        Log.d(logTag5, "user input B = " + newUserInput);
                        Log.d(logTag5, getString(R.string.username_adapted_to_rules));
                        helper.showToast(getString(R.string.username_adapted_to_rules), Toast.LENGTH_SHORT);
                        et.setText(newUserInput);
                        et.setSelection(et.getText().length());
                        return;
                    } else {
                        Log.d(logTag5, "Name OK");
                        // The lookup starts before the dismiss. Its callback reopens the dialog
                        // through getUsernameInput when the name is taken or in spelling-test
                        // mode.
                        checkIfUsernameExistsLowerCaseList(userInput);
                        usernameDialog.dismiss();
                        return;
                    }
                } else {
                    Log.d(logTag5, getString(R.string.username_contains_not_allowed, bannedWordInString));
                    helper.showToast(getString(R.string.username_contains_not_allowed, bannedWordInString), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Reads the lower-cased key under Firebase_all_Username once, and only the key's existence
     * decides; the stored value is not read. Progress is shown during the read. A cancelled read
     * only reports an error, leaving the progress bar up and, after its delay, the cancel button
     * as the way out.
     */
    private void checkIfUsernameExistsLowerCaseList(String usernameToCheck) {
        Log.d(logTag5, "checkIfUsernameExistsLowerCaseList: " + "usernameToCheck = " + usernameToCheck.toLowerCase());
        showProgress(true);
        Log.d(logTag5, "userIDFirebase " + userId);
        usernamesRef.child(getString(R.string.Firebase_all_Username))
                .child(usernameToCheck.toLowerCase())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        helper.reportError("checkIfUsernameExistsLowerCaseList onCancelled: " + userId, databaseError.getMessage() + ", " + databaseError.getDetails(), logTag5);
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d(logTag5, "checkIfUsernameExistsLowerCaseList onDataChange");
                        Log.d(logTag5, "checkIfUsernameExistsLowerCaseList dataSnapshot = " + dataSnapshot.toString());
                        Log.d(logTag5, "checkIfUsernameExistsLowerCaseList dataSnapshot.exists() = " + dataSnapshot.exists());
                        // A taken name falls through to getUsernameInput with the tried name,
                        // which reports it as taken.
                        if (dataSnapshot.exists()) {
                            Log.d(logTag5, "usernameAll does exist!");

                        } else {
                            Log.d(logTag5, "username does not exist!");
                            // In spelling-test mode a free name is only reported, and the dialog
                            // reopens empty.
                            if (!testingSpelling) {
                                Log.i(logTag5, "create user");
                                createUserFirebaseWithUsername(usernameToCheck);
                            } else {
                                Log.i(logTag5, "testing, does not create username");
                                helper.showToast("username approved, testing", Toast.LENGTH_SHORT);
                                getUsernameInput("");
                            }
                            return;
                        }

                        // Reached only when the name is taken.
                        getUsernameInput(usernameToCheck);
                    }
                });
    }

    /**
     * Returns a cleaned copy of the input and leaves the field alone. Runs of spaces collapse to
     * one, a leading and a trailing space are dropped, and characters whose lower-case form is not
     * approved are removed while kept ones keep their case. The result is then cut to
     * maxCharacterUsername. Example: '  Bo  b! ' becomes ' Bo b! ', then 'Bo b!', and with space,
     * b and o approved but not '!', it ends as 'Bo b'.
     */
    private String checkUserInput(String check) {
        String updatedUserInput;

        Log.d(logTag5, "checkUserInput input start = >" + check + "<");
        if (check.length() > 0) {
            // The loop repeats because one replace pass can leave a double space: '   ' becomes '
            // ', then ' '.
            while (check.contains("  ")) {
                check = check.replace("  ", " ");
                Log.d(logTag5, "checkUserInput double space, new input = >" + check + "<");
            }
            if (check.startsWith(" ")) {
                check = check.substring(1);
                Log.d(logTag5, "checkUserInput space in beginning, new input = >" + check + "<");
            }
            if (check.endsWith(" ")) {
                check = check.substring(0, check.length() - 1);
                Log.d(logTag5, "checkUserInput space in end, new input = >" + check + "<");
            }
            Log.d(logTag5, "checkUserInput input, after blank space, input = >" + check + "<");
        }

        //keep only approvedCharacters
        if (check.length() > 0) {
            String checkLowerCase = check.toLowerCase();
            StringBuilder tempUpdatedUserInput = new StringBuilder();
            // With the list still null nothing is appended, so any non-empty input cleans to an
            // empty string.
            if (approvedCharacters == null)
                helper.reportError("checkUserInput", "approvedCharacters == null", logTag5);
            else {
                Log.d(logTag5, "approvedCharacters.size = " + approvedCharacters.size());
                // Walks from the last character to the first, so the builder holds the kept
                // characters backwards until the reverse below. For example, 'Ab!c' with a, b and
                // c approved gives 'cbA', which reverses to 'Abc'.
                for (int j = checkLowerCase.length() - 1; j >= 0; j--) {
                    Log.d(logTag5, "character = " + checkLowerCase.charAt(j));
                    if (approvedCharacters.contains(String.valueOf(checkLowerCase.charAt(j)))) {
                        tempUpdatedUserInput.append(check.charAt(j));
                        Log.d("username", check.charAt(j) + " approved");
                    } else {
                        Log.d("username", check.charAt(j) + " found in string, removing it!");
                    }
                }
            }
            updatedUserInput = tempUpdatedUserInput.reverse().toString();
            Log.d(logTag5, "checkUserInput input removed not allowed characters, input = >" + updatedUserInput + "<");
        } else {
            updatedUserInput = check;
        }

        //Removing to many characters
        if (updatedUserInput.length() > Integer.parseInt(getString(R.string.maxCharacterUsername))) {
            Log.d(logTag5, "checkUserInput length, removing " + updatedUserInput.substring(Integer.parseInt(getString(R.string.maxCharacterUsername))));
            updatedUserInput = updatedUserInput.substring(0, Integer.parseInt(getString(R.string.maxCharacterUsername)));
            Log.d(logTag5, "checkUserInput input limit to 15, input = >" + updatedUserInput + "<");
        }
        Log.d(logTag5, "checkUserInput final -->" + updatedUserInput + "<--");
        return updatedUserInput;
    }

    /**
     * Fills approvedCharacters from the FirebaseApprovedCharacters node in one read. A cancelled
     * read leaves the list null, so getUsernameInput asks again on its next call.
     */
    private void getApprovedCharacters() {
        Log.d(logTag5, "getApprovedCharacters");
        Log.d(logTag5, "url: " + usernameCheckRef.child(getString(R.string.FirebaseApprovedCharacters)).toString());
        usernameCheckRef.child(getString(R.string.FirebaseApprovedCharacters)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                helper.reportError("getApprovedCharacters onCancelled: " + userId, databaseError.getMessage() + ", " + databaseError.getDetails(), logTag5);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(logTag5, "getApprovedCharacters onDataChange");
                // A fresh list is set before the loop, so even an empty node counts as loaded and
                // is not fetched again. checkUserInput looks up one-character strings, so only
                // one-character keys or values can approve anything.
                approvedCharacters = new ArrayList<>();

                // Each child adds two entries to the approved list, its key and the string form of
                // its value.
                for (DataSnapshot character : dataSnapshot.getChildren()) {
                    approvedCharacters.add(character.getKey());
                    approvedCharacters.add(String.valueOf(character.getValue()));
                }
                Log.d(logTag5, "getApprovedCharacters tot = " + approvedCharacters.toString());
            }
        });
    }

    /**
     * Loads the substring ban list in one read. A cancelled read leaves it null, and
     * onSubmitUsername then skips the substring check.
     */
    private void collectUsernameBannedContainList() {
        Log.d(logTag5, "collectUsernameBannedContainList");
        usernameCheckRef.child(getString(R.string.FirebaseUsernameBannedContains)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                helper.reportError("collectUsernameBannedList onCancelled: " + userId, databaseError.getMessage() + ", " + databaseError.getDetails(), logTag5);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(logTag5, "collectUsernameBannedContainList onDataChange");
                // Set to an empty list before the loop, so an empty node still counts as loaded.
                bannedUsernameContains = new ArrayList<>();
                // Children with a null key are skipped. A non-lower-case entry is added as it is
                // and, when helper.isTestOrAlfaUser() holds, is re-keyed in lower case on the server by writing
                // the new key before removing the old one.
                for (DataSnapshot banned : dataSnapshot.getChildren()) {
                    if (banned.getKey() != null) {
                        Log.d(logTag5, "collectUsernameBannedContainList adding to list = " + banned.getKey());
                        bannedUsernameContains.add(banned.getKey());
                        if (!banned.getKey().equals(banned.getKey().toLowerCase()) && helper.isTestOrAlfaUser()) {
                            Log.d(logTag5, "collectUsernameBannedContainList found a banned that is now lowerd as key, replacing");
                            Log.d(logTag5, getString(R.string.FirebaseCallFinder) + " collectUsernameBannedList, create username lower character");
                            usernameCheckRef.child(getString(R.string.FirebaseUsernameBannedContains)).child(banned.getKey().toLowerCase()).setValue(banned.getKey());
                            Log.d(logTag5, getString(R.string.FirebaseCallFinder) + " collectUsernameBannedList, removed none lower character username");
                            usernameCheckRef.child(getString(R.string.FirebaseUsernameBannedContains)).child(banned.getKey()).removeValue();
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the exact-match ban list in one read. onSubmitUsername compares the lower-cased input
     * against it, so only lower-case keys can match.
     */
    private void collectUsernameBannedList() {
        Log.d(logTag5, "collectUsernameBannedList");
        usernameCheckRef.child(getString(R.string.FirebaseUsernameBanned)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                helper.reportError("collectUsernameBannedList onCancelled: " + userId, databaseError.getMessage() + ", " + databaseError.getDetails(), logTag5);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(logTag5, "collectUsernameBannedList onDataChange");
                // Replaced on each read and set before the loop, so an empty node leaves an empty,
                // non-null list.
                bannedUsernames = new ArrayList<>();
                for (DataSnapshot banned : dataSnapshot.getChildren()) {
                    if (banned.getKey() != null) {
                        Log.d(logTag5, "collectUsernameBannedList adding to list = " + banned.getKey());
                        bannedUsernames.add(banned.getKey());
                        // Same handling as the contains list: the entry is kept locally as it is,
                        // and when helper.isTestOrAlfaUser() holds it is copied to a lower-case key before the
                        // mixed-case key is removed.
                        if (!banned.getKey().equals(banned.getKey().toLowerCase()) && helper.isTestOrAlfaUser()) {
                            Log.d(logTag5, "collectUsernameBannedList found a banned that is now lowerd as key, replacing");
                            Log.d(logTag5, getString(R.string.FirebaseCallFinder) + " collectUsernameBannedList, create username lower character");
                            usernameCheckRef.child(getString(R.string.FirebaseUsernameBanned)).child(banned.getKey().toLowerCase()).setValue(banned.getKey());
                            Log.d(logTag5, getString(R.string.FirebaseCallFinder) + " collectUsernameBannedList, removed none lower character username");
                            usernameCheckRef.child(getString(R.string.FirebaseUsernameBanned)).child(banned.getKey()).removeValue();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a candidate from FirebaseAnonymousPlayerName plus a random number from 0 to 999 and
     * claims it with a transaction on that node under the anonymous names. A random 42 appends
     * '42', with no zero padding.
     */
    private void createAnonymousUsername() {
        Log.i(logTag5, "createAnomynousUsername");
        try {
            DatabaseReference player_ref = usernamesRef.child(getString(R.string.FirebaseAnonymous));
            final String new_name = getString(R.string.FirebaseAnonymousPlayerName) + new Random().nextInt(1000);
            Log.i(logTag5, new_name);
            player_ref.child(new_name).runTransaction(new Transaction.Handler() {

                @Override
                public Transaction.Result doTransaction(MutableData currentData) {

                    Log.d(logTag5, "createAnomynousUsername, runPostViewsCountTransition, doTransaction");
                    Log.d(logTag5, "currentData = " + currentData);

                    // A null value means no one holds this name yet. Writing the
                    // FirebaseLastActive child with the current time in ms creates the node, and
                    // the transaction commits only if the server still sees it empty.
                    if (currentData.getValue() == null) {
                        Log.d(logTag5, "currentData.getValue() == null");
                        Log.d(logTag5, "new_name = " + new_name);

                        currentData.child(getString(R.string.FirebaseLastActive)).setValue(System.currentTimeMillis());
                        return Transaction.success(currentData);
                    } else {
                        Log.d(logTag5, "currentData.getValue() != null");
                        // A fresh attempt with a new random number starts before this transaction
                        // aborts.
                        createAnonymousUsername();
                        return Transaction.abort();
                    }
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                    Log.d(logTag5, "createAnomynousUsername, runPostViewsCountTransition, success: " + b);
                    Log.d(logTag5, "createAnomynousUsername, runPostViewsCountTransition, onComplete: " + dataSnapshot);

                    // On commit the snapshot's key is the claimed name. It is saved in preferences
                    // and written into the anonymous user record, and then the current and total
                    // counters are each incremented in their own transaction.
                    if (b) {
                        try {
                            final String username = dataSnapshot.getKey();
                            Log.d(logTag5, "username: " + username);

                            helper.setPrefString(getString(R.string.namePrefKey), username);

                            usersRef.child(getString(R.string.FirebaseAnonymous)).child(userId).child(getString(R.string.FirebaseUsername)).setValue(username);

                            //count this new anonymous user!
                            Log.d(logTag5, player_ref.child(getString(R.string.FirebaseCounterCurrent)).toString());
                            // Each counter starts at 1 when absent; otherwise it is parsed from
                            // its string form and raised by one, so 41 becomes 42. As a
                            // transaction, concurrent sign-ups each get their increment.
                            player_ref.child(getString(R.string.FirebaseCounterCurrent)).runTransaction(new Transaction.Handler() {

                                @Override
                                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                    Log.d(logTag5, "createAnomynousUsername, runPostViewsCountTransition, _counter_current, success: " + b);
                                    Log.d(logTag5, "createAnomynousUsername, runPostViewsCountTransition, _counter_current, onComplete: " + dataSnapshot);
                                    if (!b) {
                                        Log.d(logTag5, "createAnomynousUsername, runPostViewsCountTransition, _counter_current, onComplete: error: " + databaseError);
                                        helper.reportError("createAnomynousUsername, onComplete, _counter_current", databaseError.getMessage() + ", " + databaseError.getDetails(), logTag5);
                                    }
                                }

                                @Override
                                public Transaction.Result doTransaction(MutableData currentData) {

                                    Log.d(logTag5, "createAnomynousUsername, _counter_current, runPostViewsCountTransition, doTransaction");
                                    Log.d(logTag5, "currentData = " + currentData);

                                    int value;

                                    if (currentData.getValue() == null) {
                                        Log.d(logTag5, "currentData.getValue() == null");
                                        Log.d(logTag5, "set counter to 1");
                                        value = 1;
                                    } else {
                                        Log.d(logTag5, "currentData.getValue() != null");
                                        // Firebase hands numbers back as Long, so the value goes
                                        // through its string form to reach an int.
                                        value = Integer.parseInt(String.valueOf(currentData.getValue()));
                                        value++;
                                    }
                                    currentData.setValue(value);
                                    Log.d(logTag5, " new currentData = " + currentData);

                                    return Transaction.success(currentData);
                                }
                            });

                            Log.d(logTag5, player_ref.child(getString(R.string.FirebaseCounterTotal)).toString());
                            player_ref.child(getString(R.string.FirebaseCounterTotal)).runTransaction(new Transaction.Handler() {

                                @Override
                                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                    Log.d(logTag5, "createAnomynousUsername, runPostViewsCountTransition, _counter_tot, success: " + b);
                                    Log.d(logTag5, "createAnomynousUsername, runPostViewsCountTransition, _counter_tot, onComplete: " + dataSnapshot);
                                    if (!b) {
                                        Log.d(logTag5, "createAnomynousUsername, runPostViewsCountTransition, _counter_tot, onComplete: error: " + databaseError);
                                        helper.reportError("createAnomynousUsername, onComplete, _counter_tot", databaseError.getMessage() + ", " + databaseError.getDetails(), logTag5);
                                    }
                                    // Only the total counter's completion restarts the activity,
                                    // whether its increment committed or not. It does not wait for
                                    // the current counter.
                                    restartAppWithDelay(getString(R.string.checkUsernameRestart_new));
                                }

                                @Override
                                public Transaction.Result doTransaction(MutableData currentData) {

                                    Log.d(logTag5, "createAnomynousUsername, _counter_tot, runPostViewsCountTransition, doTransaction");
                                    Log.d(logTag5, "currentData = " + currentData);

                                    int value;

                                    if (currentData.getValue() == null) {
                                        Log.d(logTag5, "currentData.getValue() == null");
                                        Log.d(logTag5, "set counter to 1");
                                        value = 1;
                                    } else {
                                        Log.d(logTag5, "currentData.getValue() != null");
                                        value = Integer.parseInt(String.valueOf(currentData.getValue()));
                                        value++;
                                    }
                                    currentData.setValue(value);
                                    Log.d(logTag5, " new currentData = " + currentData);

                                    return Transaction.success(currentData);
                                }
                            });

                        } catch (Exception e) {
                            helper.reportError("failed to check userType", e, logTag5);
                        }
                    } else if (databaseError != null) {
                        Log.d(logTag5, "createAnomynousUsername, runPostViewsCountTransition, onComplete: error: " + databaseError);
                        helper.reportError("createAnomynousUsername, onComplete", databaseError.getMessage() + ", " + databaseError.getDetails(), logTag5);
                        restartAppWithDelay(getString(R.string.checkUsernameRestart_existing));
                    }
                }
            });
        } catch (Exception e) {
            helper.reportError("createAnomynousUsername", e, logTag5);
        }
    }

    /**
     * Reads the anonymous user's record under usersRef. With a stored username, that name and the
     * standard type go to preferences and the activity restarts with the existing status.
     * Otherwise the missing fields are written and a name is claimed.
     */
    private void createAnonymousUser() {
        Log.i(logTag5, "createAnonymousUser");

        try {
            //Check if the anonymous user already has a username
            usersRef.child(getString(R.string.FirebaseAnonymous)).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    helper.reportError("createAnonymousUser, onCancelled", databaseError.toString(), logTag5);
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.i(logTag5, "createAnonymousUser, onDataChange, snapshot = " + dataSnapshot);

                    // Only the fields that are missing are collected and written. A name is
                    // generated either way, also when created, createdMS and userType all exist
                    // already.
                    if (!dataSnapshot.hasChild(getString(R.string.FirebaseUsername))) {
                        Log.i(logTag5, "Does not have username");
                        Log.i(logTag5, usersRef.child(getString(R.string.FirebaseAnonymous)).child(userId).toString());
                        Map<String, Object> userNameData = new HashMap<>();

                        // Uses the same helper call with 0 as createUserFirebaseWithUsername and
                        // checkCreatedDataAndCorrect, so all three set created the same way.
                        String createDate = helper.getDateTimeFromMs(0); //Create the date when the user object was created

                        //Update created state for user, date and ms
                        if (!(dataSnapshot.hasChild(getString(R.string.FirebaseCreated))))
                            userNameData.put(getString(R.string.FirebaseCreated), createDate);

                        if (!(dataSnapshot.hasChild(getString(R.string.FirebaseCreatedMS))))
                            userNameData.put(getString(R.string.FirebaseCreatedMS), helper.getMsFromDate(createDate));

                        //Update user type for the user
                        if (!(dataSnapshot.hasChild(getString(R.string.FirebaseUserType))))
                            userNameData.put(getString(R.string.FirebaseUserType), getString(R.string.FirebaseStandard));
                        else
                            helper.setPrefStringCommit(getString(R.string.userTypePrefKey), String.valueOf(dataSnapshot.child(getString(R.string.FirebaseUserType)).getValue()));

                        Log.i(logTag5, "userNameData.size() = " + userNameData.size());
                        if (userNameData.size() > 0) {
                            Log.d(logTag5, getString(R.string.FirebaseCallFinder) + " creating anonymous user");
                            // updateChildren writes only these keys and keeps the record's other
                            // fields. The name claim that follows does not wait for this write.
                            usersRef.child(getString(R.string.FirebaseAnonymous)).child(userId).updateChildren(userNameData);

                            //Create the anonymous username
                            createAnonymousUsername();
                        } else {
                            Log.d(logTag5, "no data to add to anonymous user");
                            createAnonymousUsername();
                        }


                    } else {
                        String temp_username = String.valueOf(dataSnapshot.child(getString(R.string.FirebaseUsername)).getValue());
                        Log.d(logTag5, "User exists and has a username: " + temp_username);

                        helper.setPrefStringCommit(getString(R.string.namePrefKey), temp_username);
                        helper.setPrefStringCommit(getString(R.string.userTypePrefKey), getString(R.string.FirebaseStandard)); //all anonymous users should be of standard type

                        restartAppWithDelay(getString(R.string.checkUsernameRestart_existing));
                    }
                }
            });

        } catch (Exception e) {
            helper.reportError("createAnonymousUser", e, logTag5);
        }
    }

    /**
     * Builds the new record with the username and both created fields, then sets its userType. A
     * userType already in preferences is used directly; otherwise the version node decides it.
     * Each path that reaches a write also restarts with the new status, while an exception before
     * the listener is added is only reported.
     */
    private void createUserFirebaseWithUsername(String username) {
        Log.d(logTag5, "createUserFirebaseWithUsername: username = " + username);
        try {
            String createDate = helper.getDateTimeFromMs(0); //Create the date when the user object was created
            long createDateMS = helper.getMsFromDate(createDate);

            Map<String, Object> userData = new HashMap<>();
            userData.put(getString(R.string.FirebaseUsername), username);
            userData.put(getString(R.string.FirebaseCreated), createDate);
            userData.put(getString(R.string.FirebaseCreatedMS), createDateMS);

            if (helper.getPrefString(getString(R.string.userTypePrefKey), "").equals("")) {

                // If this read is cancelled, the record gets the standard type and is written with
                // setValue, which replaces the whole node for this id. The other paths use
                // updateChildren, which keeps fields not in the map.
                versionRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        helper.reportError("createUserFirebase, onCancelled: " + userId, databaseError.getMessage() + ", " + databaseError.getDetails(), logTag5);
                        userData.put(getString(R.string.FirebaseUserType), getString(R.string.FirebaseStandard));
                        Log.d(logTag5, getString(R.string.FirebaseCallFinder));
                        usersRef.child(userId).setValue(userData);
                        restartAppWithDelay(getString(R.string.checkUsernameRestart_new));
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d(logTag5, "createUserFirebaseWithUsername, appVersions, onDataChange");
                        String userType = "";
                        long appVersionLongCode = helper.getAppCodeVersion();
                        // A version missing from the node stays 0.
                        long testVersion = 0, alfaVersion = 0, betaVersion = 0, standardVersion = 0;
                        if (dataSnapshot.hasChild(getString(R.string.FirebaseTest)))
                            testVersion = Long.parseLong(String.valueOf(dataSnapshot.child(getString(R.string.FirebaseTest)).child(getString(R.string.FirebaseCodeVersion)).getValue()));
                        if (dataSnapshot.hasChild(getString(R.string.FirebaseAlfa)))
                            alfaVersion = Long.parseLong(String.valueOf(dataSnapshot.child(getString(R.string.FirebaseAlfa)).child(getString(R.string.FirebaseCodeVersion)).getValue()));
                        if (dataSnapshot.hasChild(getString(R.string.FirebaseBeta)))
                            betaVersion = Long.parseLong(String.valueOf(dataSnapshot.child(getString(R.string.FirebaseBeta)).child(getString(R.string.FirebaseCodeVersion)).getValue()));
                        if (dataSnapshot.hasChild(getString(R.string.FirebaseStandard)))
                            standardVersion = Long.parseLong(String.valueOf(dataSnapshot.child(getString(R.string.FirebaseStandard)).child(getString(R.string.FirebaseCodeVersion)).getValue()));

                        Log.d(logTag5, "createUserFirebaseWithUsername: currentVersion = " + appVersionLongCode);
                        Log.d(logTag5, "createUserFirebaseWithUsername: testVersion = " + testVersion);
                        Log.d(logTag5, "createUserFirebaseWithUsername: alfaVersion = " + alfaVersion);
                        Log.d(logTag5, "createUserFirebaseWithUsername: betaVersion = " + betaVersion);
                        Log.d(logTag5, "createUserFirebaseWithUsername: standardVersion = " + standardVersion);

                        // Order matters: test is checked first, then standard (only when the Beta
                        // and Standard resource strings differ), then beta, then alfa. App code
                        // 120 with test 119, standard 120 and beta 120 becomes standard, not beta.
                        // A test match turns into alfa when helper.isTestUser() holds, and no
                        // match reports an error and leaves userType empty.
                        if (appVersionLongCode == testVersion) {
                            userType = getString(R.string.FirebaseTest);
                            if (helper.isTestUser()) {
                                helper.reportError("UserType created as Test", "createUserFirebase", logTag5);
                                userType = getString(R.string.FirebaseAlfa);
                                Log.d(logTag5, "createUserFirebaseWithUsername: userType = alfa");
                            }
                        } else if (appVersionLongCode == standardVersion && !getString(R.string.FirebaseBeta).equals(getString(R.string.FirebaseStandard))) {
                            userType = getString(R.string.FirebaseStandard);
                        } else if (appVersionLongCode == betaVersion) {
                            userType = getString(R.string.FirebaseBeta);
                        } else if (appVersionLongCode == alfaVersion) {
                            userType = getString(R.string.FirebaseAlfa);
                            Log.d(logTag5, "createUserFirebaseWithUsername: userType = alfa");
                        } else {
                            helper.reportError("createUserFirebase", "no match for userType", logTag5);
                        }
                        Log.d(logTag5, "createUserFirebaseWithUsername: userType = =" + userType);
                        userData.put(getString(R.string.FirebaseUserType), userType);

                        Log.d(logTag5, getString(R.string.FirebaseCallFinder) + " create new user 2");
                        usersRef.child(userId).updateChildren(userData);

                        helper.setPrefString(getString(R.string.myCodeVersionPrefKey), "0");

                        try {
                            // A failure in the upload is reported but does not stop the restart
                            // below.
                            helper.uploadUserCreation(username, logTag5, userId);
                        } catch (Exception e) {
                            helper.reportError("checkIfUserExists, upload new ID", e, logTag5);
                        }

                        restartAppWithDelay(getString(R.string.checkUsernameRestart_new));
                    }
                });
            } else {
                userData.put(getString(R.string.FirebaseUserType), helper.getPrefString(getString(R.string.userTypePrefKey), ""));
                //User type stored locally, lets register a new user from that data
                Log.d(logTag5, getString(R.string.FirebaseCallFinder) + " create new user 1");
                usersRef.child(userId).updateChildren(userData);
                restartAppWithDelay(getString(R.string.checkUsernameRestart_new));
            }

        } catch (Exception e) {
            helper.reportError("createUserFirebaseWithUsername()", e, logTag5);
        }

    }

    /**
     * Runs from the dialog's show listener. The watcher is added after the prefill, so the
     * remaining-character counter first updates on the next edit. It shows maxCharacterUsername
     * minus the length, for example 4 after typing 11 if the limit were 15.
     */
    private void setupUsernameDialog(View dialogView, String triedName, DialogInterface dialogInterface) {
        Button positiveBtn = usernameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button neutralBtn = usernameDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        EditText et = dialogView.findViewById(R.id.etAddNick);
        TextView tv = dialogView.findViewById(R.id.noNickTextCounter);
        et.setText(triedName);
        et.requestFocus();
        et.setSelection(triedName.length());

        positiveBtn.setOnClickListener(view -> onSubmitUsername(et, triedName, view));
        neutralBtn.setOnClickListener(this::onOfflineClicked);

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                tv.setText(String.valueOf(Integer.parseInt(getString(R.string.maxCharacterUsername)) - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    /**
     * The restart runs 300 ms later, so the dismiss below happens before the activity finishes.
     */
    private void onOfflineClicked(View view) {
        restartAppWithDelay(getString(R.string.checkUsernameRestart_offline));
        usernameDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showKeyboard(false);
        setResult(Activity.RESULT_CANCELED, new Intent());
    }

    private void showCancelButton(){
        Log.d(logTag5, "showProgress, show cancel button");
        cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * toggleSoftInput flips the keyboard, so the hide branch toggles only when keyboardShown says
     * this class last showed it; a toggle while hidden would open it. The flag follows the
     * requests, not the real keyboard, so a keyboard the user closed still counts as shown.
     */
    private void showKeyboard(boolean show) {
        Log.i(logTag5, "showKeyboard, show = " + show);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            if (!keyboardShown) {
                Log.i(logTag5, "keyboard is not shown, do nothing");
            } else {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED | InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
        keyboardShown = show;
    }

    private void showProgress(boolean shows) {
        Log.d(logTag5, "showProgress == " + shows);
        if (shows) {
            progressBar.setVisibility(View.VISIBLE);
            // The cancel button appears only after the configured delay, so short waits do not
            // show it. Hiding the progress first cancels it.
            cancelButtonHandler.postDelayed(this::showCancelButton, getResources().getInteger(R.integer.usernameCheckCancelShowDelay));
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            // A null token removes every pending callback on this handler, so one hide undoes any
            // number of earlier showProgress(true) calls.
            cancelButtonHandler.removeCallbacksAndMessages(null);
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the current user once. With no user, an error is reported and the activity finishes
     * without a result. Anonymous users go to createAnonymousUser and others to checkIfUserExists,
     * both keyed by userId, which testingCreate replaces with '_test_' plus a digit from 0 to 9,
     * such as '_test_7'.
     */
    private void onAuthStateChanged() {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            Log.d(logTag5, "onAuthStateChanged: signed_in");
            userId = user.getUid();
            if (testingCreate) {
                userId = "_test_" + new Random().nextInt(10);
            }
            Log.d(logTag5, "userIDFirebase = " + userId);
            if (user.isAnonymous()) { //Created as a guest
                createAnonymousUser();
            } else {
                checkIfUserExists();
            }
        } else {
            // User is signed out
            Log.d(logTag5, "onAuthStateChanged: signed_out ");
            helper.reportError("CheckUsernameActivity", "user == null", logTag5);

            finish();
        }
    }

    /**
     * Makes the created date and createdMS fields agree. When both are missing, both are written
     * from helper.getDateTimeFromMs(0) and its conversion back to ms; when one is missing it is
     * derived from the other; when both exist nothing is written. A NumberFormatException is
     * reported, and that case's writes stop where it was thrown.
     */
    private void checkCreatedDataAndCorrect(DataSnapshot dataSnapshot) {
        Log.i(logTag5, "checkCreatedDataAndCorrect");

        if (!dataSnapshot.hasChild(getString(R.string.FirebaseCreated)) && !dataSnapshot.hasChild(getString(R.string.FirebaseCreatedMS))) {
            try {
                Log.d(logTag5, "neither create (date) and createMS (ms) is correct. Add today's date and time");
                String CreateDate = helper.getDateTimeFromMs(0); //Create the date when the user object was created
                Log.d(logTag5, "CreateDate --> " + CreateDate);
                Log.d(logTag5, getString(R.string.FirebaseCallFinder) + " adding created date to User");
                usersRef.child(userId).child(getString(R.string.FirebaseCreated)).setValue(CreateDate);

                long createdMS = helper.getMsFromDate(CreateDate);
                Log.i(logTag5, "createdMS --> " + createdMS);
                Log.d(logTag5, getString(R.string.FirebaseCallFinder) + " adding created ms from date to User");
                usersRef.child(userId).child(getString(R.string.FirebaseCreatedMS)).setValue(createdMS);

            } catch (NumberFormatException e) {
                helper.reportError("checkCreatedDataAndCorrect, date and MS for user " + userId, e, logTag5);
            }
        } else if (!dataSnapshot.hasChild(getString(R.string.FirebaseCreated)) && dataSnapshot.hasChild(getString(R.string.FirebaseCreatedMS))) {
            try {
                Log.i(logTag5, "User has createdMS date but not created date");
                long createdMS = 0;
                // A null createdMS value leaves 0, which is passed to helper.getDateTimeFromMs.
                if (dataSnapshot.child(getString(R.string.FirebaseCreatedMS)).getValue() != null)
                    createdMS = Long.parseLong(String.valueOf(dataSnapshot.child(getString(R.string.FirebaseCreatedMS)).getValue()));

                String CreateDate = helper.getDateTimeFromMs(createdMS);
                Log.d(logTag5, "CreateDate --> " + CreateDate);
                Log.d(logTag5, getString(R.string.FirebaseCallFinder) + " adding created date to User");
                usersRef.child(userId).child(getString(R.string.FirebaseCreated)).setValue(CreateDate);


            } catch (NumberFormatException e) {
                helper.reportError("checkCreatedDataAndCorrect, date for user " + userId, e, logTag5);
            }
        } else if (dataSnapshot.hasChild(getString(R.string.FirebaseCreated)) && !dataSnapshot.hasChild(getString(R.string.FirebaseCreatedMS))) {
            try {
                Log.i(logTag5, "User has created date but not createdMS");
                Log.i(logTag5, "date = " + dataSnapshot.child(getString(R.string.FirebaseCreated)).getValue());

                long createdMS = helper.getMsFromDate(String.valueOf(dataSnapshot.child(getString(R.string.FirebaseCreated)).getValue()));
                Log.i(logTag5, "createdMS --> " + createdMS);
                Log.d(logTag5, getString(R.string.FirebaseCallFinder) + " adding created ms from date to User");
                usersRef.child(userId).child(getString(R.string.FirebaseCreatedMS)).setValue(createdMS);

            } catch (NumberFormatException e) {
                helper.reportError("checkCreatedDataAndCorrect, MS for user " + userId, e, logTag5);
            }
        }
    }

    /**
     * Reads the user record once; a cancelled read shows the server toast and finishes. Outside
     * spelling tests, a record whose username length is within the limits is reused: the name and
     * userType go to preferences, the name index and created fields are updated, and the activity
     * restarts with the existing status. Any other outcome opens the naming dialog empty.
     */
    private void checkIfUserExists() {
        Log.d(logTag5, "checkIfUserExists");
        try {
            usersRef.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    helper.reportError("checkIfUserExists: onCancelled: " + userId, databaseError.getMessage(), logTag5);
                    showServerUnavailable();
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(logTag5, "checkIfUserExists, onDataChange, " + dataSnapshot.toString());
                    Log.d(logTag5, "checkIfUserExists, dataSnapshot.getChildrenCount() " + dataSnapshot.getChildrenCount());
                    Log.d(logTag5, "checkIfUserExists, !testingSpelling = " + !testingSpelling);
                    if (!testingSpelling) {
                        if (dataSnapshot.exists()) {
                            Log.d(logTag5, "user exists!");
                            if (dataSnapshot.hasChild(getString(R.string.FirebaseUsername))) {
                                Log.d(logTag5, "username exists!");

                                final String username = String.valueOf(dataSnapshot.child(getString(R.string.FirebaseUsername)).getValue());
                                Log.d(logTag5, "User exists and has a username: " + username);

                                // A stored name outside the limits is not reused, and the user
                                // picks a new one in the dialog.
                                if (username.length() >= Integer.parseInt(getString(R.string.minCharacterUsername)) && username.length() <= Integer.parseInt(getString(R.string.maxCharacterUsername))) {
                                    Log.i(logTag5, "Username is 3 or more characters and 15 or less");
                                    helper.setPrefStringCommit(getString(R.string.namePrefKey), username);
                                    //Check userType, standard, beta or alfa
                                    try {
                                        Log.d(logTag5, "checkUserType");
                                        if (dataSnapshot.hasChild(getString(R.string.FirebaseUserType))) {
                                            //User type was found at the server
                                            Log.i(logTag5, "updating users device");
                                            Log.d(logTag5, "checkUserType: server = " + dataSnapshot.child(getString(R.string.FirebaseUserType)).getValue());
                                            //Store user type locally
                                            helper.setPrefStringCommit(getString(R.string.userTypePrefKey), String.valueOf(dataSnapshot.child(getString(R.string.FirebaseUserType)).getValue()));
                                        } else {
                                            //User type was not found at the server, create userType at server
                                            Log.i(logTag5, "Creating userType at server with userType standard");
                                            Log.d(logTag5, getString(R.string.FirebaseCallFinder) + " Updating server with userType standard");

                                            // A missing userType is written as standard on the
                                            // server and also reported as an error.
                                            usersRef.child(userId).child(getString(R.string.FirebaseUserType)).setValue(getString(R.string.FirebaseStandard));

                                            helper.reportError("no userType found", username, logTag5);
                                        }
                                        // The name is added to the index only if absent, so a user
                                        // whose name is missing from it gets it added here.
                                        setUsernameInAllUsernames(username, false);
                                        checkCreatedDataAndCorrect(dataSnapshot);
                                        restartAppWithDelay(getString(R.string.checkUsernameRestart_existing));
                                    } catch (Exception e) {
                                        helper.reportError("failed to check userType", e, logTag5);
                                    }
                                    return;
                                }
                            } else {
                                Log.d(logTag5, "user exists but no username not found");
                            }
                        } else {
                            Log.d(logTag5, "user does not exists! lets create one!");
                        }
                    } else {
                        Log.d(logTag5, "testing spelling");
                    }
                    getUsernameInput("");
                }
            });
        } catch (Exception e) {
            helper.reportError("checkIfUserExists", e, logTag5);
        }
    }

    /**
     * Writes the name into the index only when its lower-case key is absent, storing the original
     * spelling as the value, for example key 'bobby' with value 'Bobby'. A cancelled read only
     * reports an error.
     */
    private void setUsernameInAllUsernames(String usernameToCheck, boolean anonymous) {
        Log.d(logTag5, "checkIfUsernameExistsAll_setName: " + "username = " + usernameToCheck.toLowerCase());
        Log.d(logTag5, "Firebase ID = " + userId);

        String added_player_end = "";
        if (anonymous)
            added_player_end = "/" + getString(R.string.FirebaseAnonymous);

        usernamesRef.child(getString(R.string.Firebase_all_Username) + added_player_end)
                .child(usernameToCheck.toLowerCase())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        helper.reportError("checkIfUsernameExistsAll_setName onCancelled: " + userId, databaseError.getMessage() + ", " + databaseError.getDetails(), logTag5);
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d(logTag5, "checkIfUsernameExistsAll_setName onDataChange");
                        Log.d(logTag5, "checkIfUsernameExistsAll_setName dataSnapshot = " + dataSnapshot.toString());
                        Log.d(logTag5, "checkIfUsernameExistsAll_setName dataSnapshot.exists() = " + dataSnapshot.exists());
                        if (!dataSnapshot.exists()) {
                            Log.d(logTag5, "usernameAll does not exist!");
                            Log.d(logTag5, getString(R.string.FirebaseCallFinder) + " checkIfUsernameExistsAll_setName");
                            usernamesRef.child(getString(R.string.Firebase_all_Username)).child(usernameToCheck.toLowerCase()).setValue(usernameToCheck);
                        }
                    }
                });


    }

    @Override
    protected void onDestroy() {
        Log.d(logTag5, "onDestroy");
        super.onDestroy();
    }

    /**
     * Each stop uploads every entry of enteredUsernames through helper.uploadUserCreation with an
     * empty id. Entries are never removed, so later stops send them again.
     */
    @Override
    protected void onStop() {
        Log.d(logTag5, "onStop");
        super.onStop();
        try {
            //Only upload when we have logged in!
            if (!userId.equals("")) {
                for (String uploadString : enteredUsernames) {
                    Log.d(logTag5, "Uploading " + uploadString);
                    helper.uploadUserCreation(uploadString, logTag5, "");
                }
            }

        } catch (Exception e) {
            helper.reportError("onStop, upload tried usernames", e, logTag5);
        }
    }

    /**
     * Reports the cancel through helper.reportError, then takes the same path as the back button.
     */
    public void onClickCancelCheckUsername(View view) {
        helper.reportError("onClickGoingBackCheckUsername", "user canceled", logTag5);
        onBackPressed();
    }

}
