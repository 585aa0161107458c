/*
 * Runs as a short-lived foreground service that checks the network and the Firebase sign-in on
 * each start, then reads app-function data from Firebase Realtime Database: the published version
 * for the user type, the chat switch and a set of function flags. It stores the results in
 * preferences through HelperClass. A counter and a matching list of labels track the open checks:
 * each check adds one hold and its callback releases it, and the service leaves the foreground and
 * stops once the count reaches zero or below. A main-looper timeout ends a round whose answers
 * never arrive. For alfa, test and beta users it also uploads data-usage and trigger-gap figures.
 */
package com.teldavel.yatzy.firebase;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.help_files.HelperClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Only start intents drive this service, since onBind returns null. Each start is one round of
 * checks, and rounds share the hold count, the label list, the timeout handler and the one lasting
 * function-changes listener.
 */
public class AppCheckerService extends Service {
    private Context context;
    private HelperClass hc;

    /**
     * Holds one label per open hold, and the notification text is built from it. Adding does not
     * check for duplicates, and a release removes only the first matching label.
     */
    private final ArrayList<String> foreGroundText = new ArrayList<>();
    /**
     * Created on the main looper, so the timeout runs on the same thread as the lifecycle methods.
     * Every removeCallbacksAndMessages(null) on it clears the pending timeout, which is the only
     * thing ever posted here.
     */
    private final Handler fgHandler = new Handler(Looper.getMainLooper());
    /**
     * Sum of all hold changes. Large negative releases such as -664 or -666 push it well below
     * zero to force a stop, and the next start clamps it back to zero.
     */
    private int foreGroundCount = 0;
    private FirebaseAuth mAuth;
    private String myTAG;
    /**
     * Labels for the hold list, read once in onCreate. A release must pass the same label its hold
     * added, or the label stays in the list and the miss is reported.
     */
    private String startText, chatText, functionText, versionText;

    /**
     * Baseline for one data-usage measurement. A lastTimeStamp of 0 means no measurement is open.
     */
    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
    /** Set when the timeout stops a round, so the stop neither reports success nor shortens the timeout. */
    private boolean timedOut = false;
    /** The lasting function-changes listener and where it listens, removed again when the service ends. */
    private DatabaseReference functionChangesRef;
    private ValueEventListener functionChangesListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // The tag is set again in onStartCommand, where an optional TAG extra is appended. The
        // reset there keeps suffixes from piling up across starts.
        myTAG = getClass().getSimpleName();
        Log.d(myTAG, "onCreate");
        context = this;
        hc = new HelperClass(context);

        startText = context.getString(R.string.Start);
        chatText = context.getString(R.string.FirebaseChat);
        functionText = getString(R.string.functions);
        versionText = getString(R.string.version);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        myTAG = getClass().getSimpleName();
        Log.i(myTAG, "onStartCommand");

        // The start hold puts up the notification before any network work. It keeps the count
        // above zero until every check has added its own hold, and each path below releases it.
        // Holds of an earlier round's checks still pending stay counted, since their answers
        // release them; what a stop left below zero is cleared.
        foreGroundCount = Math.max(foreGroundCount, 0);
        // Cleared so that this round's stop can log a success again after an earlier round timed
        // out.
        timedOut = false;
        updateForegroundCount(1, startText);
        if (intent != null) {

            try {
                if (intent.hasExtra("TAG")) {
                    // Appends the caller's TAG extra to this round's log tag only.
                    myTAG = myTAG + " " + intent.getStringExtra("TAG");
                    Log.i(myTAG, "TAG changed to --> " + myTAG);
                }
                if (intent.getAction() != null) {
                    String action = intent.getAction();
                    Log.d(myTAG, "intent.getAction = " + action);
                    // A cancel releases far more than any count built here holds. With only the
                    // start hold open, 1 - 666 = -665, which stops the service. The "User
                    // canceled" label was never added, so updateForegroundCount reports it as
                    // missing.
                    if (action.equals("ACTION_CANCEL")) {
                        Log.d(myTAG, "user did cancel!");
                        updateForegroundCount(-666, "User canceled");
                        return START_NOT_STICKY;
                    }
                }
            } catch (Exception e) {
                hc.reportError("onStartCommand, part 1", e, myTAG);
            }
        }

        try {
            // The network, sign-in and username checks decide which reads run. Every branch ends
            // by releasing the start hold, either with -1 or with a large negative value that
            // forces an immediate stop.
            if (hc.isNetworkAvailable()) {
                Log.d(myTAG, "network available");

                mAuth = FirebaseAuth.getInstance();

                if (mAuth.getCurrentUser() != null) {

                    // trafic data log start counter
                    logNetworkData(true);

                    // The version check adds its hold before the username test, so it runs for
                    // every signed-in user, even one whose stop below comes right away.
                    checkAppVersion();
                    // Chat and function flags are read only when the stored username passes
                    // HelperClass's length check.
                    if (hc.isUserNameLengthValid()) {
                        try {
                            checkChatAvailable();
                            checkFunctionChanges();
                        } catch (Exception er) {
                            hc.reportError("FirebaseCheckerService, onStartCommand", er, myTAG);
                        }

                        // start the timeout timer, in place of an earlier round's
                        fgHandler.removeCallbacksAndMessages(null);
                        // The timeout is posted while the start hold is still open. It comes from
                        // the foreground_timeout_MS integer resource and replaces any timer left
                        // from an earlier round.
                        fgHandler.postDelayed(this::onForegroundTimeout, context.getResources().getInteger(R.integer.foreground_timeout_MS));
                        // After this release the count equals the holds of the checks still
                        // waiting. For example, with version, chat and functions open, 4 - 1 = 3.
                        updateForegroundCount(-1, startText);
                    } else {
                        Log.d(myTAG, "myUsername = '" + hc.getPrefString(context.getString(R.string.namePrefKey), "") + "'");
                        Log.i(myTAG, "no username available. stopping FirebaseDataCheckerService");
                        // Without a valid username the round is cut short: start plus version hold
                        // gives 2 - 664 = -662, which stops at once. The version answer can still
                        // arrive later and release its hold.
                        updateForegroundCount(-664, startText);
                    }
                } else {
                    Log.d(myTAG, "mAuth is null, user not logged in");
                    // A signed-out device still starts the lasting function-flags listener. It
                    // then stops at once (1 + 1 - 665 = -663), and the listener remains registered
                    // until onDestroy or the next start replaces it.
                    checkFunctionChanges();
                    updateForegroundCount(-665, startText);
                }

            } else {
                Log.i(myTAG, "no internet available. stopping FirebaseCheckerService");
                // Without a network only the start hold is open, so the count drops to zero unless
                // holds from an earlier round are still pending.
                updateForegroundCount(-1, startText);
            }
        } catch (Exception e) {
            hc.reportError("onStartCommand, part 2", e, myTAG);
            // Any exception ends the round with a forced stop.
            updateForegroundCount(-662, startText);
        }

        Log.i(myTAG, "START_NOT_STICKY");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The function-changes listener is the only registration that outlives a round, so it is
        // detached here.
        if (functionChangesListener != null) {
            functionChangesRef.removeEventListener(functionChangesListener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. Only startService-style intents reach this service.
        return null;
    }

    /**
     * Runs when the timeout fires first. If holds remain, it reports their labels and logs a
     * failure with the timeout plus the stored extra time, then raises that extra time by 500 ms.
     * For example, an extra of 1000 ms is logged as timeout + 1000 and stored as 1500. timedOut
     * keeps the stop that follows from logging a success.
     */
    private void onForegroundTimeout() {
        Log.d(myTAG, "foregroundHandlerTotalTimer, foreground timer stop");

        if (foreGroundCount > 0) {
            Log.d(myTAG, "foregroundHandlerTotalTimer text left = " + foreGroundText.toString());
            hc.reportError("foregroundHandlerTotalTimer timeout", "foregroundCount: " + foreGroundCount + ", foreGroundText: " + foreGroundText.toString(), myTAG);

            hc.uploadForegroundTimer(context.getResources().getInteger(R.integer.foreground_timeout_MS) + hc.getPrefLong("addedForeGroundTimeTotAppChecker", 0L), myTAG, "fail");
            hc.setPrefLong("addedForeGroundTimeTotAppChecker", hc.getPrefLong("addedForeGroundTimeTotAppChecker", 0L) + 500L);
            timedOut = true;
            Log.d(myTAG, "new uploadDatatimer = " + hc.getPrefLong("addedForeGroundTimeTotAppChecker", 0L));
        } else {
            Log.e(myTAG, "foregroundCount was 0 or less... should not come here");
        }

        stopForegroundService();
    }

    /**
     * Applies a hold change of i with its label. A positive i appends the label, and zero or a
     * negative i removes one copy of it or reports the label as missing. At a count of zero or
     * below it cancels the timeout and stops. Otherwise it reposts the foreground notification
     * listing every open label, for example "Updating:  A B" for labels A and B, since each label
     * is prefixed with a space.
     */
    private void updateForegroundCount(int i, String text) {
        try {
            Log.i(myTAG, "updateForegroundCount: update = " + i + ", where = " + text);

            foreGroundCount = foreGroundCount + i;
            Log.i(myTAG, "foregroundCount = " + foreGroundCount);
            if (i > 0) {
                Log.i(myTAG, "foregroundCount, adding to text");
                Log.i(myTAG, "foreGroundText add " + text + " --> " + foreGroundText.toString());
                foreGroundText.add(text);
            } else if (foreGroundText.contains(text)){
                Log.i(myTAG, "foregroundCount, removing from text");
                Log.i(myTAG, "foreGroundText remove " + text + " --> " + foreGroundText.toString());
                foreGroundText.remove(text);
            } else {
                hc.reportError("ForegroundText, remove element does not exists", text + ", " + foreGroundCount, myTAG);
            }

            Log.i(myTAG, "foreGroundText = " + foreGroundText.toString());
            if (foreGroundCount <= 0) {
                Log.i(myTAG, "foregroundCount, stopping");

                // The timeout is cancelled before stopping so it cannot fire into a service that
                // already ended.
                fgHandler.removeCallbacksAndMessages(null);
                stopForegroundService();
            } else {
                // start/update foreground message
                StringBuilder text1 = new StringBuilder();
                for (String w : foreGroundText)
                    text1.append(" ").append(w);

                Log.d(myTAG, "text = " + text1.toString());

                // The id comes from the same integer resource on every call, so each change
                // updates the one notification in place.
                startForeground(context.getResources().getInteger(R.integer.foregroundCheckData),
                        hc.createForegroundNotification("Updating: " + text1.toString()).build());
            }
        } catch (Exception er) {
            hc.reportError("dateForegroundCount", er, myTAG);
        }
    }

    /**
     * Reached both from the timeout and from the count reaching zero. It closes the data-usage
     * measurement and, unless the timeout stopped the round, logs the foreground time as a success
     * and lowers the stored extra time. It then cancels the timeout, leaves the foreground state
     * and stops.
     */
    private void stopForegroundService() {
        Log.i(myTAG, "StopMyForegroundService");
        try {
            // trafic data log stop counter
            logNetworkData(false);

            // Only a stop not caused by the timeout logs a success and passes the extra-time key
            // to reduceForegroundTimer.
            if (!timedOut) {
                hc.uploadForegroundTimer(context.getResources().getInteger(R.integer.foreground_timeout_MS) + hc.getPrefLong("addedForeGroundTimeTotAppChecker", 0L), myTAG, "success");
                hc.reduceForegroundTimer("addedForeGroundTimeTotAppChecker");
            }

            fgHandler.removeCallbacksAndMessages(null);
            // true also removes the foreground notification.
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            hc.reportError("StopMyForeGroundService", e, myTAG);
        }
    }

    /**
     * Reads version/<userType> under the functions root once. It sets the hard and soft update
     * flags from the stored code and version names, and writes this app's version back when the
     * server's is missing or older. The user type defaults to the standard string when none is
     * stored.
     */
    private void checkAppVersion() {
        Log.d(myTAG, "CheckAppVersion");

        try {
            updateForegroundCount(1, versionText);
            String userType = hc.getPrefString(context.getString(R.string.userTypePrefKey), context.getString(R.string.FirebaseStandard));

            // Example: for user type "Beta" the path is <functions root>/<version string>/Beta,
            // built by getFunctionsRef.
            DatabaseReference appVersionFunction = getFunctionsRef(context.getString(R.string.FirebaseVersion) + "/" + userType);
            appVersionFunction.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(myTAG, "CheckAppVersion onDataChange");
                    Log.d(myTAG, "dataSnapshot = " + dataSnapshot.getKey());

                    long myCode = hc.getAppCodeVersion();
                    String myAppVersion = hc.getAppVersionName();
                    Log.d(myTAG, "myCode " + myCode);
                    Log.d(myTAG, "myAppVersion " + myAppVersion);

                    long serverCode;
                    boolean meUpdateHard = false, meUpdateSoft = false;
                    // the server is updated when its version is missing or older than this app
                    boolean updateServer = true;
                    String serverAppVersion;
                    // Both children must be present. If either is missing, both update flags stay
                    // false and updateServer stays true, so this app's version is written to the
                    // server.
                    if (dataSnapshot.hasChild(context.getString(R.string.FirebaseAppVersion))
                            &&
                            dataSnapshot.hasChild(context.getString(R.string.FirebaseCodeVersion))) {
                        // The code child is read through its string form, so a number or a numeric
                        // string both parse.
                        serverCode = Long.parseLong(String.valueOf(dataSnapshot.child(context.getString(R.string.FirebaseCodeVersion)).getValue()));
                        serverAppVersion = String.valueOf(dataSnapshot.child(context.getString(R.string.FirebaseAppVersion)).getValue());
                        Log.d(myTAG, "serverCode " + serverCode);
                        Log.d(myTAG, "serverAppVersion " + serverAppVersion);

                        hc.setPrefString(context.getString(R.string.serverAppVersionPrefKey), serverAppVersion);

                        if (myCode < serverCode) {
                            Log.d(myTAG, "Version check: User need to update");
                            int updateReturn = compareVersions(myAppVersion, serverAppVersion);
                            Log.d(myTAG, "updateReturn = " + updateReturn);
                            meUpdateSoft = (updateReturn == 3); // only the fourth part is lower, ask user
                            // A result of -1 (part counts differ, no part lower, or a parse
                            // failure) sets neither flag, even though the code number is lower.
                            meUpdateHard = (updateReturn > -1 && updateReturn < 3); // one of the first three parts is lower, force user
                            Log.d(myTAG, "meUpdateHard = " + meUpdateHard);
                            Log.d(myTAG, "meUpdateSoft = " + meUpdateSoft);
                            updateServer = false;
                        } else if (myCode > serverCode) {
                            Log.d(myTAG, "Version check: Server needs to be updated");

                        } else {
                            Log.d(myTAG, "Version check: Same code version. No updates needed");
                            updateServer = false;
                        }
                    }
                    // Both flags are written on every answer, so an earlier update flag is cleared
                    // once the versions match.
                    hc.setPrefBoolean(context.getString(R.string.updateAvailablePrefKey), meUpdateHard);
                    hc.setPrefBoolean(context.getString(R.string.updateAvailableSoftPrefKey), meUpdateSoft);

                    // A device with the super-tester preference whose Android ID matches the
                    // resource never writes the version.
                    if (hc.getPrefBoolean(context.getString(R.string.superTesterPrefKey), false) && isTesterDevice()) {
                        // dont update because on testing
                        Log.d(myTAG, "test version, not updating server");
                    } else {
                        Log.i(myTAG, "mAuth.getCurrentUser().isAnonymous() = " + mAuth.getCurrentUser().isAnonymous());
                        if (mAuth != null) {
                            // Anonymous sign-ins only read the version and never write it.
                            if (!mAuth.getCurrentUser().isAnonymous()) {
                                if (updateServer) {
                                    Log.d(myTAG, "CheckAppVersion Updating server with appVersion and codeVersion");
                                    HashMap<String, Object> taskMap = new HashMap<>();
                                    taskMap.put(context.getString(R.string.FirebaseAppVersion), myAppVersion);
                                    taskMap.put(context.getString(R.string.FirebaseCodeVersion), myCode);

                                    Log.d(myTAG, context.getString(R.string.FirebaseCallFinder) + " appVersionChecker");
                                    // updateChildren changes only these two children and leaves
                                    // any other children of the version node untouched.
                                    appVersionFunction.updateChildren(taskMap);
                                }
                            }
                        }
                    }
                    // Released on every answer, including when no write happened.
                    updateForegroundCount(-1, versionText);
                    Log.d(myTAG, "Checking version end");
                }
                @Override
                public void onCancelled(DatabaseError error) {
                    Log.d(myTAG, "appVersionChecker: onCancelled");
                    hc.reportError("checkAppVersion, onCancelled", error.getMessage() + ", " + error.getDetails(), myTAG);
                    updateForegroundCount(-1, versionText);
                }
            });
        } catch (Exception er) {
            hc.reportError("appVersionChecker", er, myTAG);
        }
    }

    /**
     * Compares the device's Settings.Secure ANDROID_ID with a string resource. Any failure,
     * including a null ID, counts as not a tester device.
     */
    private boolean isTesterDevice() {
        boolean testUnit;
        try {
            String myDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(myTAG, "android_id = " + myDID);
            testUnit = (myDID.equals(context.getString(R.string.IDOnePlus2)));
        } catch (Exception er) {
            hc.reportError("android ID failed", er, myTAG);
            testUnit = false;
        }
        return testUnit;
    }

    /**
     * Builds a reference to <functions root>/<addChild>. An empty child, or an exception while
     * building the path, falls back to the functions root itself.
     */
    private DatabaseReference getFunctionsRef(String addChild) {
        try {
            if (addChild.length() > 0)
                return FirebaseDatabase.getInstance().getReference(context.getString(R.string.AppFunctionsFirebase) + "/" + addChild);
        } catch (Exception er) {
            hc.reportError("AppFunctionListenerReference", er, myTAG);
        }
        return FirebaseDatabase.getInstance().getReference(context.getString(R.string.AppFunctionsFirebase));
    }

    private int compareVersions(String myAppVersion, String serverAppVersion) {
        try {
            String[] serverIn = serverAppVersion.split("[.]");
            String[] myIn = myAppVersion.split("[.]");

            Log.d(myTAG, "appVersionChecker My version: " + Arrays.toString(myIn));
            Log.d(myTAG, "appVersionChecker Server version: " + Arrays.toString(serverIn));

            if (serverIn.length == myIn.length) {
                for (int k = 0; k < serverIn.length; k++) {
                    Log.d(myTAG, "k=" + k + ", " + myIn[k] + " =?= " + serverIn[k]);
                    if (Integer.parseInt(myIn[k]) < Integer.parseInt(serverIn[k])) {
                        Log.i(myTAG, "appVersionChecker User need to update due to # " + (k));
                        return k;
                    }
                }
            }
        } catch (Exception er) {
            hc.reportError("appVersionComparing", er, myTAG);
        }
        return -1;
    }

    /**
     * The hold is added before the try, so only one of the two callbacks below releases it.
     */
    private void checkChatAvailable() {
        Log.i(myTAG, "CheckChatAvailable");
        updateForegroundCount(1, chatText);

        String userType = hc.getPrefString(context.getString(R.string.userTypePrefKey), context.getString(R.string.FirebaseStandard));

        try {
            DatabaseReference chatFunction = getFunctionsRef(context.getString(R.string.FirebaseChat));

            Log.d(myTAG, "CheckChatAvailable, userType = " + userType);
            // Reads the single child for the user type, so the snapshot key equals userType and
            // picks one branch below.
            chatFunction.child(userType).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.i(myTAG, "CheckChatAvailable, onDataChange");

                    Log.i(myTAG, "CheckChatAvailable, dataSnapshot.getKey() = " + dataSnapshot.getKey());
                    Log.i(myTAG, "CheckChatAvailable, dataSnapshot.getValue() = " + dataSnapshot.getValue());

                    boolean showChat = false;
                    try {
                        // Each value is parsed through its string form, so only "true" in any case
                        // gives true, and a missing value ("null") gives false. showChat records
                        // whether the key matched a known user type, not the stored value.
                        if (String.valueOf(dataSnapshot.getKey()).equals(context.getString(R.string.FirebaseStandard))
                                && !userType.equals(context.getString(R.string.FirebaseBeta))) {
                            hc.setPrefBoolean(context.getString(R.string.ChatActiveStandard), Boolean.parseBoolean(String.valueOf(dataSnapshot.getValue())));
                            showChat = true;
                            Log.i(myTAG, "CheckChatAvailable, ShowChat setup CheckChat: onDataChange chatStandard: " + Boolean.parseBoolean(String.valueOf(dataSnapshot.getValue())));
                        } else if (String.valueOf(dataSnapshot.getKey()).equals(context.getString(R.string.FirebaseBeta))) {
                            hc.setPrefBoolean(context.getString(R.string.ChatActiveBeta), Boolean.parseBoolean(String.valueOf(dataSnapshot.getValue())));
                            showChat = true;
                            Log.i(myTAG, "CheckChatAvailable, ShowChat setup CheckChat: onDataChange chatBeta: " + Boolean.parseBoolean(String.valueOf(dataSnapshot.getValue())));
                        } else if (String.valueOf(dataSnapshot.getKey()).equals(context.getString(R.string.FirebaseAlfa))) {
                            hc.setPrefBoolean(context.getString(R.string.ChatActiveAlfa), Boolean.parseBoolean(String.valueOf(dataSnapshot.getValue())));
                            showChat = true;
                            Log.i(myTAG, "CheckChatAvailable, ShowChat setup CheckChat: onDataChange chatAlfa: " + Boolean.parseBoolean(String.valueOf(dataSnapshot.getValue())));
                        } else if (String.valueOf(dataSnapshot.getKey()).equals(context.getString(R.string.FirebaseTest))) {
                            hc.setPrefBoolean(context.getString(R.string.ChatActiveAlfa), Boolean.parseBoolean(String.valueOf(dataSnapshot.getValue())));
                            showChat = true;
                            Log.i(myTAG, "CheckChatAvailable, ShowChat setup CheckChat: onDataChange chatTest: " + Boolean.parseBoolean(String.valueOf(dataSnapshot.getValue())));
                        }
                        hc.setPrefBoolean(context.getString(R.string.chatActivePrefKey), showChat);

                    } catch (Exception error) {
                        hc.reportError("CheckChatAvailable, Failed during check chat", error, myTAG);
                    }
                    updateForegroundCount(-1, chatText);
                }

                // A failed read turns off the three per-type chat switches but leaves
                // chatActivePrefKey as it was, then releases the hold.
                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read document
                    hc.setPrefBoolean(context.getString(R.string.ChatActiveStandard), false);
                    hc.setPrefBoolean(context.getString(R.string.ChatActiveBeta), false);
                    hc.setPrefBoolean(context.getString(R.string.ChatActiveAlfa), false);
                    hc.reportError("CheckChatAvailable, onCancelled", error.getMessage() + " " + error.getDetails(), myTAG);
                    updateForegroundCount(-1, chatText);
                }
            });
        } catch (Exception er) {
            hc.reportError("CheckChatAvailable", er, myTAG);
        }
    }

    /**
     * Registers a lasting listener on the function-changes node. Every answer copies each child
     * into a boolean preference named after its key. Only the first answer or failure releases the
     * hold, after which the listener keeps updating preferences after the round ends until the
     * next start or onDestroy removes it.
     */
    private void checkFunctionChanges() {
        Log.i(myTAG, "CheckFunctionChanges");
        updateForegroundCount(1, functionText);
        // A one-element array lets the anonymous listener change the first-answer flag, since
        // captured locals must be effectively final.
        final boolean[] firstFlag = {true};
        try {
            DatabaseReference functionChanges = getFunctionsRef(context.getString(R.string.FirebaseFunctionChanges));

            // An earlier start's listener gives way to this one.
            if (functionChangesListener != null) {
                // Only one lasting listener is kept. The earlier one is removed before the new
                // reference and listener replace it.
                functionChangesRef.removeEventListener(functionChangesListener);
            }
            functionChangesRef = functionChanges;
            functionChangesListener = functionChanges.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.i(myTAG, "CheckFunctionChanges, addValueEventListener, onDataChange");
                    Log.i(myTAG, "CheckFunctionChanges, dataSnapshot.getKey() = " + dataSnapshot.getKey());
                    Log.i(myTAG, "CheckFunctionChanges, dataSnapshot.getValue() = " + dataSnapshot.getValue());

                    try {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            // "done" counts as true, and other values go through parseBoolean. For
                            // example, "true" and "done" give true, while "1" gives false.
                            if (String.valueOf(child.getValue()).equals("done")) {
                                hc.setPrefBoolean(child.getKey(), true);
                            } else {
                                hc.setPrefBoolean(child.getKey(), Boolean.parseBoolean(String.valueOf(child.getValue())));
                            }
                        }
                    } catch (Exception error) {
                        hc.reportError("CheckFunctionChanges, changes", error, myTAG);
                    }
                    // Later answers only update preferences and never touch the hold count again.
                    if (firstFlag[0]) { // first reading
                        firstFlag[0] = false;
                        updateForegroundCount(-1, functionText);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    hc.reportError("CheckFunctionChanges, onCancelled", error.getMessage() + " " + error.getDetails(), myTAG);
                    // After a failure the flag is cleared too, so a later answer cannot release
                    // the same hold twice.
                    if (firstFlag[0]) { // first reading
                        updateForegroundCount(-1, functionText);
                    }
                    firstFlag[0] = false;
                }
            });
        } catch (Exception er) {
            hc.reportError("CheckFunctionChanges", er, myTAG);
        }
    }

    /**
     * Measures received bytes for alfa, test and beta user types only. A start records the app
     * uid's byte count and the time, then logs the trigger gap. A stop uploads the difference in
     * whole KB with the elapsed ms. Example: a baseline of 1,000,000 and 1,512,000 now gives
     * 512,000 / 1024 = 500 KB. Under 1024 bytes the result is 0 and nothing is uploaded.
     */
    private void logNetworkData(boolean start) {
        Log.d(myTAG, "logNetworkData");
        try {
            String userType = hc.getPrefString(context.getString(R.string.userTypePrefKey), context.getString(R.string.FirebaseStandard));
            if (userType.equals(context.getString(R.string.FirebaseAlfa))
                    || userType.equals(context.getString(R.string.FirebaseTest))
                    || userType.equals(context.getString(R.string.FirebaseBeta))) {
                long nowTotalRxBytes;
                Log.d(myTAG, "logNetworkData, logging = " + start);
                try {
                    if (start) {
                        // The baseline is this app's received bytes, or 0 when per-uid stats
                        // are unsupported.
                        nowTotalRxBytes = (TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) != TrafficStats.UNSUPPORTED) ? TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) : 0;
                        lastTotalRxBytes = nowTotalRxBytes;
                        lastTimeStamp = System.currentTimeMillis();
                        Log.d(myTAG, "logNetworkData, start, lastTotalRxBytes = " + lastTotalRxBytes);
                        uploadTriggerTime();
                    } else {
                        // A stop can be reached twice in one round (timeout, then count at zero).
                        // Clearing the timestamp below makes only the first of them measure.
                        if (lastTimeStamp != 0) {
                            nowTotalRxBytes = (TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED) ? 0 : TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
                            Log.d(myTAG, "logNetworkData, stop, nowTotalRxBytes = " + nowTotalRxBytes);
                            long amountOfData_kb = (nowTotalRxBytes - lastTotalRxBytes) / 1024;
                            long amountOfTime_MS = System.currentTimeMillis() - lastTimeStamp;

                            Log.d(myTAG, "logNetworkData, stop, amountOfData_kb = " + amountOfData_kb);
                            Log.d(myTAG, "logNetworkData, stop, amountOfTime_MS = " + amountOfTime_MS);
                            if (amountOfData_kb > 0) {
                                HashMap<String, Object> taskMap = new HashMap<>();
                                // The entry is keyed by hc.getTimeFromMs(0L), and its value reads
                                // like "500kb 3200ms ".
                                taskMap.put(hc.getTimeFromMs(0L), amountOfData_kb + "kb " + amountOfTime_MS + "ms ");
                                hc.uploadDataToFirebase(context.getString(R.string.FirebaseDataUsage), taskMap, myTAG);
                            }
                            lastTimeStamp = 0;
                        } else {
                            Log.i(myTAG, "logNetworkData, logging, lastTimeStamp == 0");
                        }
                    }
                } catch (Exception er) {
                    hc.reportError("failed to log network data", er, myTAG);
                }
            }
        } catch (Exception er) {
            hc.reportError("logNetworkData", er, myTAG);
        }
    }

    /**
     * Uploads the gap since the stored last trigger in the largest whole unit that is at least 1.
     * Example: 150,000 ms gives "2 minutes" (truncated) and 45,500 ms gives "45 sec". The current
     * time is stored afterwards in every case, so the first trigger only records it.
     */
    private void uploadTriggerTime() {
        Log.i(myTAG, "uploadTriggerTime");
        try {
            long lastTriggerTime = hc.getPrefLong(context.getString(R.string.lastTriggerAppCheckerKey), 0L);
            if (lastTriggerTime > 0) {
                Log.i(myTAG, "lastTrigger > 0");
                Log.i(myTAG, "diff = " + (System.currentTimeMillis() - lastTriggerTime));

                HashMap<String, Object> taskMap = new HashMap<>();
                if ((System.currentTimeMillis() - lastTriggerTime) / 1000 / 60 > 0)
                    taskMap.put(hc.getTimeFromMs(0L), (System.currentTimeMillis() - lastTriggerTime) / 1000 / 60 + " minutes");
                else if ((System.currentTimeMillis() - lastTriggerTime) / 1000 > 0)
                    taskMap.put(hc.getTimeFromMs(0L), (System.currentTimeMillis() - lastTriggerTime) / 1000 + " sec");
                else
                    taskMap.put(hc.getTimeFromMs(0L), (System.currentTimeMillis() - lastTriggerTime) + " milliSec");

                hc.uploadDataToFirebase(context.getString(R.string.FirebaseCheckerTriggerTimeDiff), taskMap, myTAG);
            } else {
                Log.i(myTAG, "no earlier trigger");
            }
            hc.setPrefLong(context.getString(R.string.lastTriggerAppCheckerKey), System.currentTimeMillis());
        } catch (Exception er) {
            hc.reportError("uploadTriggerTime\t", er, myTAG);
        }
    }
}
