/*
 * Static helpers that every Robolectric test calls to share one clean starting state and to drive
 * the main looper. reset() drops the cached Firebase database and auth instances, clears the
 * default shared preferences and empties the captured log. After that, signInAs() and the
 * preference writers seed the state, and idle() and waitFor() drain the main looper so posted
 * callbacks and listener deliveries run. read() pulls a database location through a single-value
 * listener, and reportedErrors() filters the captured log. reset() belongs at the start of each
 * test, before anything seeds preferences or the database.
 */
package com.teldavel.yatzy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** What the tests share: a clean database and sign-in, running the main looper, the errors reported. */
public final class TestSupport {

    /** The controller of the activity that follow() started last. */
    public static ActivityController<? extends Activity> lastController;

    /**
     * Private, and the class is final, so it only ever serves its static members.
     */
    private TestSupport() {
    }

    /**
     * A fresh database stand-in and sign-in (the listeners of earlier tests' screens stay with the
     * old ones), cleared preferences and log.
     */
    public static void reset() {
        // Log lines go to standard output only when the SHOW_LOG environment variable is set,
        // whatever its value; otherwise they are only captured for reportedErrors().
        if (System.getenv("SHOW_LOG") != null) ShadowLog.stream = System.out;
        // Clearing the cached static instance field of each Firebase class makes later
        // getInstance() calls in this test work on a new object instead of the one earlier screens
        // hold.
        org.robolectric.util.ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(FirebaseAuth.class, "instance", null);
        // commit() writes synchronously, so the cleared preferences are in place before idle()
        // runs and before any following setPref call.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // Runs what the clearing and earlier screens posted before the log is cleared, so their
        // log lines are not counted as errors of the next test.
        idle();
        ShadowLog.clear();
    }

    /** A string resource of the app. */
    public static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs what is due on the main looper, including delayed work within the given seconds. */
    public static void idle(long seconds) {
        // idleFor advances the looper clock by the given time and runs every task that falls due
        // within it, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Lets background threads work, running the main looper, until done() or the seconds pass. */
    public static void waitFor(java.util.function.BooleanSupplier done, int seconds) {
        // The deadline is in wall-clock milliseconds; the long literal keeps seconds * 1000 from
        // overflowing int. Each pass sleeps 50 ms of real time for background threads and then
        // advances the looper clock by one second, so looper delays pass much faster than real
        // time. With seconds = 5 the loop stops after about 5 real seconds whether or not done()
        // turned true.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is set again and the loop goes on; later sleeps then throw at
                // once, so the remaining passes run without pausing until done() or the deadline.
                Thread.currentThread().interrupt();
            }
            idle(1);
        }
    }

    /**
     * Runs the due tasks without moving the clock, first through idleFor(0) and then through
     * idle(), so work posted by those tasks runs too.
     */
    public static void idle() {
        idle(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The errors that reached HelperClass.reportError since the last reset. */
    public static List<String> reportedErrors() {
        // Log entries with a null message are skipped; only messages starting with the HelperClass
        // error prefix are kept, in log order.
        return ShadowLog.getLogs().stream().map(l -> l.msg)
                .filter(m -> m != null && m.startsWith("HelperClass, ErrorReport:"))
                .collect(Collectors.toList());
    }

    /** Starts the activity that the given one asked for, through its whole start-up. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the recorded intent off the shadow's list, so a second
        // follow() for the same start sees the next intent or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        // setup() takes the activity through create, start, resume and visible; the controller is
        // kept in lastController so a test can drive the rest of its life cycle.
        lastController = Robolectric.buildActivity(expected, next).setup();
        idle();
        return expected.cast(lastController.get());
    }

    /** A registered player signed in with Google, name and type stored as the sign-in leaves them. */
    public static void signInAs(String name) {
        // The credential token is built from the name, so different names sign in with different
        // credentials; the returned task is not awaited here.
        FirebaseAuth.getInstance().signInWithCredential(com.google.firebase.auth.GoogleAuthProvider.getCredential("token-" + name, null));
        setPrefString(com.teldavel.yatzy.R.string.namePrefKey, name);
        setPrefString(com.teldavel.yatzy.R.string.userTypePrefKey,
                RuntimeEnvironment.getApplication().getString(com.teldavel.yatzy.R.string.FirebaseStandard));
    }

    /**
     * Stores under the string-resource text of keyId, with commit() so the value is in place
     * before the next line reads it.
     */
    public static void setPref(int keyId, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(keyId), value).commit();
    }

    /**
     * Same as setPref for strings: the key is the resource text, and the write is synchronous.
     */
    public static void setPrefString(int keyId, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(keyId), value).commit();
    }

    public static java.util.Map<String, ?> prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll();
    }

    /** Reads a location of the database stand-in, as a single-value listener gets it. */
    public static com.google.firebase.database.DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand the snapshot out; it stays null
        // when onCancelled fires or nothing is delivered during idle().
        com.google.firebase.database.DataSnapshot[] result = new com.google.firebase.database.DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(
                new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        result[0] = snapshot;
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        // The single-value event reaches the listener through the main looper, so the snapshot is
        // only set after this idle.
        idle();
        return result[0];
    }

    /**
     * Unlike setPrefString this takes the key text itself, not a resource id, and returns def when
     * the key is unset.
     */
    public static String pref(String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, def);
    }
}
