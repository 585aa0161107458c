/*
 * Drives the app's entry screens end to end under Robolectric: SplashScreen routing,
 * LoginActivity's anonymous and Google sign-in, and UsernameCheck's name rules. setUp runs
 * TestSupport.reset and then seeds the username rules, a code version and one taken name.
 * Robolectric only records the activities a screen starts, so the helpers build each requested
 * activity themselves, idle the looper and deliver its result back by hand. The tests then check
 * the next started activity, the toasts, the stored preferences and the database records written.
 */
package com.teldavel.yatzy;

import static com.teldavel.yatzy.TestSupport.idle;
import static com.teldavel.yatzy.TestSupport.pref;
import static com.teldavel.yatzy.TestSupport.reportedErrors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.teldavel.yatzy.firebase.AppCheckerService;
import com.teldavel.yatzy.firebase.DataCheckerService;
import com.teldavel.yatzy.firebase.UsernameCheck;
import com.teldavel.yatzy.help_files.MyBroadcastReceiver;
import com.teldavel.yatzy.offline.OfflineModeMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Start, sign-in and username, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
        Map<String, Object> seed = new HashMap<>();
        // Shared prefix for the three username-rule lists under the app-functions node; each key
        // built from it ends in the character or name that the entry covers.
        String check = app.getString(R.string.AppFunctionsFirebase) + "/" + app.getString(R.string.FirebaseUsernameCheck) + "/";
        seed.put(check + app.getString(R.string.FirebaseApprovedCharacters) + "/a", "b");
        // The loop steps by two from c to y, putting c→d, e→f and so on up to y→z. Together with
        // the a→b entry above, the keys and values cover all 26 lowercase letters. The cast back
        // to char is needed because c + 1 is an int.
        for (char c = 'c'; c <= 'y'; c += 2) seed.put(check + app.getString(R.string.FirebaseApprovedCharacters) + "/" + c, String.valueOf((char) (c + 1)));
        seed.put(check + app.getString(R.string.FirebaseApprovedCharacters) + "/0", " ");
        // One exact banned name and one banned substring. googlePlayerPicksANameUnderTheRules
        // expects ADMIN to be refused by this lowercase entry and Tomfoolery by the substring.
        seed.put(check + app.getString(R.string.FirebaseUsernameBanned) + "/admin", "Admin");
        seed.put(check + app.getString(R.string.FirebaseUsernameBannedContains) + "/fool", "fool");
        // Seeds code version 1 under the standard type;
        // aNewVersionIsSetUpOnceAndLaterStartsTheCheckers expects "1" in the code-version
        // preference after the first start.
        seed.put(app.getString(R.string.AppFunctionsFirebase) + "/" + app.getString(R.string.FirebaseVersion) + "/"
                + app.getString(R.string.FirebaseStandard) + "/" + app.getString(R.string.FirebaseCodeVersion), 1);
        // Marks the lowercase key bertil as taken in the all-usernames list, so submitting Bertil
        // later is refused as already taken.
        seed.put(app.getString(R.string.FirebaseUsernamesList) + "/" + app.getString(R.string.Firebase_all_Username) + "/bertil", "Bertil");
        // A single updateChildren call with slash-separated paths writes every seeded leaf without
        // replacing its siblings; idle then lets the writes settle before the test body runs.
        FirebaseDatabase.getInstance().getReference("").updateChildren(seed);
        idle();
    }

    /**
     * getNextStartedActivity pops the queue, so each call consumes one intent and a second call
     * sees the following one, or null.
     */
    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static String nextClass(Activity from) {
        Intent next = next(from);
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * setup drives the activity to resumed, and idle(seconds) then lets that much main-looper time
     * pass so delayed routing can fire.
     */
    private SplashScreen splash(Intent intent, long seconds) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        idle(seconds);
        return splash;
    }

    @Test
    public void splashGoesOfflineWithoutNetworkAndToLoginWithIt() {
        // The internet preference is not set yet, so the splash shows the offline toast, routes to
        // OfflineModeMain and finishes.
        SplashScreen offline = splash(new Intent(app, SplashScreen.class), 2);
        assertEquals(app.getString(R.string.no_internet_access_entering_offline_mode), ShadowToast.getTextOfLatestToast());
        assertEquals(OfflineModeMain.class.getName(), nextClass(offline));
        assertTrue(offline.isFinishing());

        // With the internet preference on, the route switches to LoginActivity, and the launch
        // action from the notification is carried over unchanged.
        TestSupport.setPref(R.string.internetPrefKey, true);
        Intent fromNotification = new Intent(app, SplashScreen.class).setAction(app.getString(R.string.FirebaseGames));
        SplashScreen online = splash(fromNotification, 2);
        Intent login = next(online);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(app.getString(R.string.FirebaseGames), login.getAction());
        assertTrue(online.isFinishing());

        // A time extra of 4000 holds the hand-off past the 2 seconds idled here; it appears only
        // after 3 more seconds.
        SplashScreen slow = splash(new Intent(app, SplashScreen.class).putExtra("time", 4000), 2);
        assertNull(next(slow));
        idle(3);
        assertEquals(LoginActivity.class.getName(), nextClass(slow));
        // three starts, one network callback
        assertEquals(1, shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).getNetworkCallbacks().size());
    }

    @Test
    public void aNewVersionIsSetUpOnceAndLaterStartsTheCheckers() {
        // The first start with no stored version records the code and app versions, marks a
        // first-time player, schedules both jobs and enables the broadcast receiver.
        splash(new Intent(app, SplashScreen.class), 2);
        assertEquals("1", pref(app.getString(R.string.myCodeVersionPrefKey), ""));
        assertEquals("1.0.0.1", pref(app.getString(R.string.myAppVersionPrefKey), ""));
        assertTrue((Boolean) TestSupport.prefs().get(app.getString(R.string.firstTimePlayerPrefKey)));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertNotNull(jobs.getPendingJob(app.getResources().getInteger(R.integer.Alarm48h_ID)));
        assertNotNull(jobs.getPendingJob(app.getResources().getInteger(R.integer.GameChecker_ID)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, MyBroadcastReceiver.class)));
        // Clearing the recorded service starts means the following getNextStartedService calls see
        // only what the later splash starts cause.
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.clearStartedServices();

        // the same version again: the checkers start, the data checker only for a named player
        splash(new Intent(app, SplashScreen.class), 2);
        assertEquals(AppCheckerService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertNull(shadowApp.getNextStartedService());
        TestSupport.setPrefString(R.string.namePrefKey, "Anna");
        splash(new Intent(app, SplashScreen.class), 2);
        assertEquals(AppCheckerService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        Intent data = shadowApp.getNextStartedService();
        assertEquals(DataCheckerService.class.getName(), data.getComponent().getClassName());
        assertTrue(data.getBooleanExtra(app.getString(R.string.service_sticky), false));
    }

    /** Runs UsernameCheck as LoginActivity asked for it and hands its result back. */
    private UsernameCheck usernameCheck(LoginActivity login) {
        // The request must still be the next queued intent from login, so callers must not have
        // consumed it before this call.
        Intent request = next(login);
        assertEquals(UsernameCheck.class.getName(), request.getComponent().getClassName());
        // Building UsernameCheck from the request itself gives it the same extras that
        // LoginActivity set.
        UsernameCheck check = Robolectric.buildActivity(UsernameCheck.class, request).setup().get();
        idle(1);
        return check;
    }

    /**
     * Delivers UsernameCheck's result to login's onActivityResult. The first idle gives the check
     * time to finish, and the check must be finishing before its result code and data are read.
     */
    private static void answer(LoginActivity login, UsernameCheck check) {
        idle(1);
        assertTrue(check.isFinishing());
        // A fresh intent naming UsernameCheck is used in place of the original request when the
        // result is handed back.
        shadowOf(login).receiveResult(new Intent(login, UsernameCheck.class), shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        idle();
    }

    private LoginActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        return login;
    }

    /** After a restart the app comes back to the login screen; a known player goes online. */
    private void loginAgainReachesOnlineMode() {
        LoginActivity again = login();
        // peek leaves the queued intent in place so usernameCheck can still consume it. If the
        // restart asks for a name check first, the check is answered and the login screen is
        // started once more before online mode is expected.
        if (UsernameCheck.class.getName().equals(shadowOf(again).peekNextStartedActivity().getComponent().getClassName())) {
            UsernameCheck check = usernameCheck(again);
            answer(again, check);
            assertEquals(SplashScreen.class.getName(), nextClass(again));
            again = login();
        }
        assertEquals(OnlineMode.class.getName(), nextClass(again));
    }

    @Test
    public void anonymousPlayerGetsAGeneratedNameAndGoesOnline() {
        LoginActivity login = login();
        // No user is signed in yet, so the login screen starts nothing on its own.
        assertNull(next(login));
        login.findViewById(R.id.SignInButtonAnonymously).performClick();
        idle();
        UsernameCheck check = usernameCheck(login);
        answer(login, check);
        assertEquals(SplashScreen.class.getName(), nextClass(login));
        // A guest's record is keyed by its auth uid under the anonymous branch of the users node.
        String uid = FirebaseAuth.getInstance().getUid();
        DataSnapshot user = TestSupport.read(app.getString(R.string.FirebaseUsers) + "/" + app.getString(R.string.FirebaseAnonymous) + "/" + uid);
        String name = String.valueOf(user.child(app.getString(R.string.FirebaseUsername)).getValue());
        assertTrue(name, name.matches(app.getString(R.string.FirebaseAnonymousPlayerName) + "[0-9]+"));
        assertEquals(name, pref(app.getString(R.string.namePrefKey), ""));
        // Besides the user record and the preference, the generated name is listed under the
        // anonymous usernames list, and that list's total counter reaches 1 after the first name.
        assertTrue(TestSupport.read(app.getString(R.string.FirebaseUsernamesList) + "/" + app.getString(R.string.FirebaseAnonymous) + "/" + name).exists());
        assertEquals(1L, TestSupport.read(app.getString(R.string.FirebaseUsernamesList) + "/" + app.getString(R.string.FirebaseAnonymous) + "/" + app.getString(R.string.FirebaseCounterTotal)).getValue());
        loginAgainReachesOnlineMode();
        // Comparing against an empty list, rather than asserting that it is empty, makes a failure
        // print every error that was reported.
        assertEquals(new ArrayList<String>(), reportedErrors());
    }

    @Test
    public void aTakenGeneratedNameIsDrawnAgain() {
        Map<String, Object> taken = new HashMap<>();
        // Takes every generated suffix from 0 to 999 except 500, so any other draw collides and
        // the app must draw again until it lands on 500.
        for (int i = 0; i < 1000; i++) {
            if (i != 500) taken.put(app.getString(R.string.FirebaseAnonymousPlayerName) + i + "/" + app.getString(R.string.FirebaseLastActive), 1L);
        }
        FirebaseDatabase.getInstance().getReference(app.getString(R.string.FirebaseUsernamesList) + "/" + app.getString(R.string.FirebaseAnonymous)).updateChildren(taken);
        LoginActivity login = login();
        login.findViewById(R.id.SignInButtonAnonymously).performClick();
        idle();
        // an earlier try left the guest's record complete but for the name
        FirebaseDatabase.getInstance().getReference(app.getString(R.string.FirebaseUsers) + "/" + app.getString(R.string.FirebaseAnonymous))
                .child(FirebaseAuth.getInstance().getUid()).setValue(Map.of(app.getString(R.string.FirebaseCreated), "2026-01-01 10:00:00",
                        app.getString(R.string.FirebaseCreatedMS), 1L, app.getString(R.string.FirebaseUserType), app.getString(R.string.FirebaseStandard)));
        idle();
        answer(login, usernameCheck(login));
        assertEquals(app.getString(R.string.FirebaseAnonymousPlayerName) + 500, pref(app.getString(R.string.namePrefKey), ""));
        assertEquals(new ArrayList<String>(), reportedErrors());
    }

    @Test
    public void aCancelledGoogleSignInPlaysOfflineAndRoutesNothingElse() {
        LoginActivity login = login();
        ((android.view.ViewGroup) login.findViewById(R.id.signInButtonGoogle2)).getChildAt(0).performClick();
        idle();
        // The cancelled Google result is delivered with no data to the intent the button started.
        shadowOf(login).receiveResult(next(login), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(OfflineModeMain.class.getName(), nextClass(login));
        // Exactly one route is started: once the offline activity is popped, the queue is empty.
        assertNull(next(login));
    }

    /**
     * Types the name into the latest dialog's field and presses its positive button. The dialog
     * must still be showing, so each call also checks that the previous rejected name left it
     * open.
     */
    private static void submit(String name) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etAddNick)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void googlePlayerPicksANameUnderTheRules() {
        LoginActivity login = login();
        // the Google button takes taps on the button it holds
        ((android.view.ViewGroup) login.findViewById(R.id.signInButtonGoogle2)).getChildAt(0).performClick();
        idle();
        Intent google = next(login);
        assertNotNull(google);
        // The Google result is built from an account made through zaa, plus a success status, in
        // the result extras; after it Firebase holds a user that is not anonymous.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1234", "token-1234", "anna@example.org", "Anna",
                null, null, null, 0L, "1234", new java.util.HashSet<>());
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        idle();
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

        UsernameCheck check = usernameCheck(login);
        // the dialog came before the cancel button was due, so it stays hidden
        idle(6);
        assertEquals(android.view.View.INVISIBLE, check.findViewById(R.id.buttonCancelUsernameCheck).getVisibility());
        // Each refused submission shows its own toast and keeps the dialog open: 2 characters is
        // too short, 20 characters is too long, a banned name is matched regardless of case, a
        // banned substring is named in the toast, and a taken name is refused.
        submit("Al");
        assertEquals(app.getString(R.string.the_name_must_be_at_least_3_characters), ShadowToast.getTextOfLatestToast());
        submit("Anna_is_my_long_name");
        assertEquals(app.getString(R.string.the_name_must_be_less_than_15_characters), ShadowToast.getTextOfLatestToast());
        submit("ADMIN");
        assertEquals(app.getString(R.string.username_not_approved), ShadowToast.getTextOfLatestToast());
        submit("Tomfoolery");
        assertEquals(app.getString(R.string.username_contains_not_allowed, "fool"), ShadowToast.getTextOfLatestToast());
        // A character outside the approved set is removed rather than refused: the field is
        // rewritten to Anna, and the name must be submitted again.
        submit("Ann#a");
        assertEquals(app.getString(R.string.username_adapted_to_rules), ShadowToast.getTextOfLatestToast());
        assertEquals("Anna", ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.etAddNick)).getText().toString());
        submit("Bertil");
        assertEquals(app.getString(R.string.username_already_taken), ShadowToast.getTextOfLatestToast());
        submit("Anna");
        answer(login, check);
        assertEquals(SplashScreen.class.getName(), nextClass(login));
        // A Google user's record sits directly under the users node, not under the anonymous
        // branch that guests use.
        DataSnapshot user = TestSupport.read(app.getString(R.string.FirebaseUsers) + "/" + FirebaseAuth.getInstance().getUid());
        assertEquals("Anna", user.child(app.getString(R.string.FirebaseUsername)).getValue());
        assertEquals(app.getString(R.string.FirebaseStandard), user.child(app.getString(R.string.FirebaseUserType)).getValue());

        // the restart runs the first-time path again, then the stored name is found and listed
        splash(new Intent(app, SplashScreen.class), 2);
        loginAgainReachesOnlineMode();
        // Like the seeded taken name, the new name is listed under its lowercase key, with the
        // display spelling as its value.
        assertEquals("Anna", TestSupport.read(app.getString(R.string.FirebaseUsernamesList) + "/"
                + app.getString(R.string.Firebase_all_Username) + "/anna").getValue());
        assertEquals("Anna", pref(app.getString(R.string.namePrefKey), ""));
    }

    @Test
    public void aSpellingTestApprovesAFreeNameWithoutCreatingIt() {
        // Signs in with a Google credential directly, without LoginActivity, so UsernameCheck runs
        // on its own with the test extra set to true.
        FirebaseAuth.getInstance().signInWithCredential(com.google.firebase.auth.GoogleAuthProvider.getCredential("token-8", null));
        idle();
        Robolectric.buildActivity(UsernameCheck.class, new Intent(app, UsernameCheck.class)
                .putExtra(app.getString(R.string.usernameCheck), true)).setup();
        idle(1);
        submit("Anna");
        idle(1);
        assertEquals("username approved, testing", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // A spelling test only approves the name: it writes no username entry and keeps the dialog
        // open for further tries.
        assertFalse(TestSupport.read(app.getString(R.string.FirebaseUsernamesList) + "/Anna").exists());
    }

    @Test
    public void cancellingTheNameDialogPlaysOffline() {
        FirebaseAuth.getInstance().signInWithCredential(com.google.firebase.auth.GoogleAuthProvider.getCredential("token-9", null));
        LoginActivity login = login();
        UsernameCheck check = usernameCheck(login);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        answer(login, check);
        assertEquals(OfflineModeMain.class.getName(), nextClass(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void playOfflineFromTheLoginScreen() {
        LoginActivity login = login();
        login.findViewById(R.id.playOfflineOnlineButton2).performClick();
        assertEquals(OfflineModeMain.class.getName(), nextClass(login));
    }

    /**
     * Counts this tag's log lines that begin with the auth-listener message, so one sign-out
     * yields one line per registered listener.
     */
    private static long authCalls(String tag) {
        return org.robolectric.shadows.ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith("mAuthListener called")).count();
    }

    @Test
    public void theSignInScreensHoldTheirAuthListenerOnce() {
        org.robolectric.android.controller.ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        // stop then restart cycles the login screen through its lifecycle; a listener that was
        // added again without being removed would log a second line.
        login.stop().restart();
        ForTest forTest = Robolectric.buildActivity(ForTest.class).setup().get();
        idle();
        forTest.findViewById(R.id.SignInButtonAnonymously).performClick();
        idle();
        // The log is cleared first so that only the calls caused by this sign-out are counted.
        org.robolectric.shadows.ShadowLog.clear();
        FirebaseAuth.getInstance().signOut();
        idle();
        assertEquals(1, authCalls("LoginActivity"));
        assertEquals(1, authCalls("ForTest"));
    }

    @Test
    public void testersCanStartTheirTwinOfTheLoginScreen() throws Exception {
        // The twin screen must be exported to be startable from outside the app.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, ForTest.class), 0).exported);
        ForTest forTest = Robolectric.buildActivity(ForTest.class).setup().get();
        idle();
        forTest.findViewById(R.id.SignInButtonAnonymously).performClick();
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(UsernameCheck.class.getName(), nextClass(forTest));
    }
}
