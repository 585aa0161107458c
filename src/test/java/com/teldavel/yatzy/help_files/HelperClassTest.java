/*
 * Exercises HelperClass through Robolectric on four things. These are error reports written to the
 * database, signed out and signed in; a repeating alarm that logs its period; the general
 * notification channel; and the username length check. Expected database paths are built from
 * string resources and HelperClass.getDateFromMs(0). They therefore follow the same date
 * formatting the class uses when it writes.
 */
package com.teldavel.yatzy.help_files;

import static com.teldavel.yatzy.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperClassTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Fails unless the node has exactly one child, then returns that child. A path holding an
     * extra, unexpected entry is caught this way.
     */
    private static DataSnapshot only(DataSnapshot node) {
        assertEquals(1, node.getChildrenCount());
        return node.getChildren().iterator().next();
    }

    @Test
    public void aScreensFailureIsReportedToTheDatabase() {
        Instructions screen = Robolectric.buildActivity(Instructions.class).setup().get();
        View unknown = new View(screen);
        unknown.setId(12345);
        // No click branch knows id 12345, so onClickInstructions reports an error. idle lets the
        // database write complete before it is read.
        screen.onClickInstructions(unknown);
        idle();
        assertEquals(1, TestSupport.reportedErrors().size());
        HelperClass helper = new HelperClass(screen);
        // nobody was signed in: a passing anonymous sign-in wrote it, then signed out again
        DataSnapshot report = only(TestSupport.read(screen.getString(R.string.FirebaseErrorReport)
                + "/1 - not signed in/Instructions/onClickInstructions, buttom does not exist/" + helper.getDateFromMs(0)));
        // Signed out, the path is "1 - not signed in", then the screen, then the method with its
        // message, then the date. The view id becomes the Error text.
        assertEquals("12345", report.child("Error").getValue());
        assertEquals("Instructions", report.child("Where").getValue());
        // Whole numbers come back from the Firebase database as Long, hence 1L.
        assertEquals(1L, report.child("Code").getValue());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Compared by == against Boolean.TRUE, so the preference must hold that boxed Boolean, not
        // the string "true".
        assertTrue(TestSupport.prefs().get(screen.getString(R.string.lastErrorIsUploadedPrefKey)) == Boolean.TRUE);

        // a signed-in player's report goes under the date first, once also with the network there
        FirebaseAuth.getInstance().signInAnonymously();
        // The internet preference is switched on before the second report.
        TestSupport.setPref(R.string.internetPrefKey, true);
        idle();
        helper.reportError("loading", "broken", "Tag");
        idle();
        // Signed in, the date comes right after the user node, ahead of the tag and the place
        // given to reportError.
        DataSnapshot signedIn = only(TestSupport.read(screen.getString(R.string.FirebaseErrorReport)
                + "/1/" + helper.getDateFromMs(0) + "/Tag/loading"));
        assertEquals("broken", signedIn.child("Error").getValue());
    }

    @Test
    public void aRepeatingAlarmLogsItsPeriodAndTheReminderChannelShows() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        TestSupport.setPrefString(R.string.userTypePrefKey, app.getString(R.string.FirebaseTest));
        HelperClass helper = new HelperClass(app);
        // Alarm id 7 repeats every 900000 ms. The user type was set to FirebaseTest first, and the
        // logged entry carries both numbers.
        helper.setRepeatingAlarm(7, 900000L, "Tag");
        idle();
        assertTrue(String.valueOf(TestSupport.read(app.getString(R.string.FirebaseDataLogging)).getValue()).contains("ID: 7 900000ms"));

        helper.createNotificationChannels();
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        // The general channel must exist with an importance above IMPORTANCE_NONE, which means its
        // notifications are shown.
        assertTrue(manager.getNotificationChannel(app.getString(R.string.myChannelGeneral)).getImportance()
                > android.app.NotificationManager.IMPORTANCE_NONE);
    }

    @Test
    public void usernameLengthIsCheckedAtBothEnds() {
        HelperClass helper = new HelperClass(RuntimeEnvironment.getApplication());
        // The user type is set before any name is checked.
        helper.setPrefString(RuntimeEnvironment.getApplication().getString(R.string.userTypePrefKey), "Standard");
        String key = RuntimeEnvironment.getApplication().getString(R.string.namePrefKey);
        // Two letters are too short, five pass, and the 22-character name is too long.
        helper.setPrefString(key, "Al");
        assertFalse(helper.isUserNameLengthValid());
        helper.setPrefString(key, "Alice");
        assertTrue(helper.isUserNameLengthValid());
        helper.setPrefString(key, "Alice_with_a_long_name");
        assertFalse(helper.isUserNameLengthValid());
    }
}
