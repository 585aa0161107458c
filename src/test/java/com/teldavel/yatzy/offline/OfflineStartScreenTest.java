/*
 * Robolectric tests that drive the offline start activity and the offline game it opens, with the
 * app's score database singleton as shared state. Each test starts from empty Yatzy and high-score
 * tables and sets preferences before start(), so the activity reads them when it is built. The
 * tests then click views and check toasts, started activities, adapter rows and database counts. A
 * nearly finished saved game is written row by row into the database and resumed through the
 * Resume button, to check how a game ends and how Maxi carries throws over. HelperClass is also
 * called directly to check the upper sum and the bonus.
 */
package com.teldavel.yatzy.offline;

import static com.teldavel.yatzy.TestSupport.follow;
import static com.teldavel.yatzy.TestSupport.idle;
import static com.teldavel.yatzy.TestSupport.reportedErrors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.teldavel.yatzy.R;
import com.teldavel.yatzy.SplashScreen;
import com.teldavel.yatzy.TestSupport;
import com.teldavel.yatzy.help_files.Instructions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The offline start screen's own jobs, and the rules the board rests on. */
@RunWith(RobolectricTestRunner.class)
public class OfflineStartScreenTest {

    /**
     * One database object for every test. It comes from the application context, so the activities
     * under test see the same tables.
     */
    private ScoreDatabase db;

    @Before
    public void setUp() {
        // Runs first so that no state left by an earlier test leaks into this one.
        TestSupport.reset();
        db = ScoreDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The database is opened before the clears, since both clears work on the open database.
        db.openDatabase();
        db.clearYatzyTable();
        db.clearHighScoreTable();
    }

    /**
     * Builds the activity through its whole start-up lifecycle. idle() then runs the work it
     * posted to the main looper, so the views are settled before the caller asserts.
     */
    private OfflineModeMain start() {
        OfflineModeMain main = Robolectric.buildActivity(OfflineModeMain.class).setup().get();
        idle();
        return main;
    }

    @SuppressWarnings("unchecked")
    private static List<String> highScoreRow(OfflineModeMain main, int i) {
        // Each adapter item is a list of strings: name and score of the Yatzy entry, then name and
        // score of the Maxi entry when that place has one.
        return (List<String>) ((ListView) main.findViewById(R.id.lvOfflineHighScoreYatzy)).getAdapter().getItem(i);
    }

    @Test
    public void highScoresShowBestFirstSideBySideAndClear() {
        db.insertHighScore("Anna", "200", "Yatzy");
        db.insertHighScore("Bo", "250", "Yatzy");
        db.insertHighScore("Cid", "200", "Yatzy");
        db.insertHighScore("Dan", "300", "maxiYatzy");
        // Keeps start() from opening the instructions, which happens on a first start.
        TestSupport.setPref(R.string.firstTimePlayerPrefKey, false);
        OfflineModeMain main = start();
        main.findViewById(R.id.bHighScore).performClick();
        idle(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lvOfflineHighScoreYatzy).getVisibility());
        assertEquals(List.of("Bo", "250", "Dan", "300"), highScoreRow(main, 0));
        assertEquals(List.of("Anna", "200"), highScoreRow(main, 1));
        assertEquals(List.of("Cid", "200"), highScoreRow(main, 2));

        // The tables are already empty before any idle, so the clear button deletes at once.
        // Hiding the list waits for the posted work.
        main.findViewById(R.id.bClearHighScore).performClick();
        assertEquals(0, db.getAllHighScores().size());
        idle(1);
        assertEquals(View.GONE, main.findViewById(R.id.lvOfflineHighScoreYatzy).getVisibility());
        main.findViewById(R.id.bBackHighScore).performClick();
        idle(1);
        assertEquals(View.GONE, main.findViewById(R.id.lvOfflineHighScoreYatzy).getVisibility());

        db.insertHighScore("Eva", "100", "Yatzy");
        // The reset menu item clears the table just as the button does.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_reset_highscore));
        assertEquals(0, db.getAllHighScores().size());
        main.findViewById(R.id.bHighScore).performClick();
        // With no rows left, the button shows this toast instead of the list.
        assertEquals("No highScore found", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), reportedErrors());
    }

    @Test
    public void aSavedRowReadsBackHoweverFewRowsThereAre() {
        // insertYatzyRow gives back the stored row, and it can be read back even when the table
        // holds only that one row.
        assertEquals("1", db.insertYatzyRow("1", "2", "3", "free", "free").getRowName());
        assertEquals(1, db.getAllYatzyRows().size());
    }

    @Test
    public void firstStartShowsInstructionsAndBackTwiceLeaves() {
        OfflineModeMain main = start();
        // The first-time preference was never set, so starting the activity goes straight on to
        // Instructions.
        assertEquals(Instructions.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A single back press does not leave; a second press within the window does.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        OfflineModeMain again = start();
        again.onBackPressed();
        // Letting three seconds pass outlasts the window, so the next press counts as a first
        // press again.
        idle(3);
        again.onBackPressed();
        assertFalse("the window for the second press has passed", again.isFinishing());
    }

    @Test
    public void playOnlineGoesToTheSplashScreenOnlyWithNetwork() {
        TestSupport.setPref(R.string.firstTimePlayerPrefKey, false);
        OfflineModeMain main = start();
        // The internet preference is unset here, so the click only shows a toast and starts
        // nothing.
        main.findViewById(R.id.iPlayOnline).performClick();
        idle();
        assertEquals(main.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the preference is true, the same click opens the splash screen and closes this
        // activity.
        TestSupport.setPref(R.string.internetPrefKey, true);
        main.findViewById(R.id.iPlayOnline).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void testerSpinnerDoesWhatEachEntryNames() {
        TestSupport.setPref(R.string.firstTimePlayerPrefKey, false);
        // The testing spinner stays hidden for the default user type.
        assertEquals(View.GONE, start().findViewById(R.id.spTestingOffline).getVisibility());

        // Only this user type shows the spinner, so the preference is set before the activity is
        // built.
        TestSupport.setPrefString(R.string.userTypePrefKey, RuntimeEnvironment.getApplication().getString(R.string.FirebaseTest));
        OfflineModeMain main = start();
        Spinner tests = main.findViewById(R.id.spTestingOffline);
        assertEquals(View.VISIBLE, tests.getVisibility());
        select(tests, main.getString(R.string.testing_createHighScore));
        // The create entry fills the high-score table with 40 rows.
        assertEquals(40, db.getAllHighScores().size());
        select(tests, main.getString(R.string.testing_toast));
        idle();
        assertEquals(main.getString(R.string.test_toast), ShadowToast.getTextOfLatestToast());
        select(tests, main.getString(R.string.testing_CrashTest));
        // The crash entry sends exactly one error to the error report instead of ending the test.
        assertEquals(1, reportedErrors().size());
        select(tests, main.getString(R.string.testing_ClearPref));
        // Clearing preferences leaves the user type empty.
        assertEquals("", TestSupport.pref(main.getString(R.string.userTypePrefKey), ""));
        // logging out goes on to the online start, as the Sign out menu item does
        TestSupport.setPref(R.string.internetPrefKey, true);
        select(tests, main.getString(R.string.testing_logout));
        assertEquals(SplashScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Picks an entry by its text rather than its position. idle(1) gives the selection listener
     * time to run, and an entry that is not there fails the test with its text as the message.
     */
    private static void select(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(entry)) {
                spinner.setSelection(i);
                idle(1);
                return;
            }
        }
        throw new AssertionError(entry);
    }

    /** A saved game that is one score from its end: both players on 5 after Bo scores his ones. */
    private OfflineModeGame resumeNearlyFinishedGame(String dice, boolean maxi) {
        // The board names decide the number of rows, so the same loop builds a Yatzy board or a
        // Maxi board.
        String[] rows = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(maxi ? R.array.MaxiYatzyArray : R.array.YatzyArray);
        for (int i = 0; i < rows.length; i++) {
            // Row 0 is the name header. Row 7 and the last row get 0, row 8 gets (0), and every
            // other cell gets a dash.
            String cell = i == 0 ? null : i == 7 || i == rows.length - 1 ? "0" : i == 8 ? "(0)" : "-";
            // Row 1 is left blank for Bo, so his ones are the only cell he can still fill.
            if (i == 0) db.insertYatzyRow(rows[0], "Anna", "Bo", "", "");
            else db.insertYatzyRow(rows[i], i == 1 ? "5" : cell, i == 1 ? "" : cell, "", "");
        }
        // The dice string and the holds string have one character per die: five for Yatzy, six for
        // Maxi.
        db.insertYatzyRow("2", "2", "0,1,0,0,", dice, maxi ? "ffffff" : "fffff");
        // The name of this row is the Maxi flag, written as true or false.
        db.insertYatzyRow(String.valueOf(maxi), "true", "free", "free", "free");
        TestSupport.setPref(R.string.firstTimePlayerPrefKey, false);
        OfflineModeMain main = start();
        main.findViewById(R.id.bResume).performClick();
        // follow() picks up the game activity that the Resume click started.
        return follow(main, OfflineModeGame.class);
    }

    @Test
    public void equalTotalsAreAllNamedWinners() {
        OfflineModeGame game = resumeNearlyFinishedGame("11111", false);
        ListView list = game.findViewById(R.id.yatzyListView);
        // Builds the view for row 1, the ones, straight from the adapter. Column 2 holds the
        // second player, Bo.
        View ones = list.getAdapter().getView(1, null, list);
        ones.findViewById(R.id.gameColumn2).performClick();
        ones.findViewById(R.id.gameColumn2).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Both totals are equal, so the dialog names both players joined by the string's _and_
        // text.
        assertEquals("Anna" + game.getString(R.string._and_) + "Bo!", shadowOf(dialog).getMessage().toString());
        // Both tied players are saved as high scores.
        assertEquals(2, db.getAllHighScores().size());
        assertEquals(List.of(), reportedErrors());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void bonusNeedsTheParSumAndMaxiCarriesUnusedThrows() {
        // HelperClass is called directly, so the sums are checked without any activity.
        com.teldavel.yatzy.help_files.HelperClass helper = new com.teldavel.yatzy.help_files.HelperClass(RuntimeEnvironment.getApplication());
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.YatzyArray);
        java.util.ArrayList<java.util.ArrayList<String>> board = helper.createGameBoard(names);
        // 3+6+9+12+15+18 makes 63, the sum placed in row 7.
        String[] upper = {"3", "6", "9", "12", "15", "18"};
        for (int i = 0; i < 6; i++) board.get(i + 1).set(1, upper[i]);
        board = helper.calculateSums(1, board);
        assertEquals("63", board.get(7).get(1));
        assertEquals(game().getString(R.string.PointsBonusYatzy), board.get(8).get(1));
        // 113 less 63 leaves 50, so the bonus row counts in the total.
        assertEquals("113", board.get(names.length - 1).get(1));
        // A dash in ones means that cell was crossed out, so the bonus can no longer be reached
        // and reads ---.
        board.get(1).set(1, "-");
        board = helper.calculateSums(1, board);
        assertEquals("---", board.get(8).get(1));

        // Maxi: Bo used one throw of his three, so his next turn starts with 3 + 2
        OfflineModeGame maxi = resumeNearlyFinishedGame("123456", true);
        // The throw counter as it shows after resuming.
        assertEquals("1", ((android.widget.TextView) maxi.findViewById(R.id.tvNumberOfThrowValue)).getText().toString());
    }

    /**
     * Despite its name, this gives the application, and it is used only to read strings.
     */
    private static android.content.Context game() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void pinchChangesTheBoardTextSizeKeptPerMode() {
        TestSupport.setPref(R.string.firstTimePlayerPrefKey, false);
        OfflineModeMain main = start();
        main.findViewById(R.id.bNewGame).performClick();
        OfflineModeGame game = follow(main, OfflineModeGame.class);
        // The scale factor is fixed at 1.2, so the gesture always grows the text.
        ScaleGestureDetector bigger = new ScaleGestureDetector(game, game) {
            @Override
            public float getScaleFactor() {
                return 1.2f;
            }
        };
        // onScale must report the event as handled.
        assertTrue(game.onScale(bigger));
        game.onScaleEnd(bigger);
        // One step raises the Yatzy text size from the default 12 to 13. The Maxi key keeps its
        // default, since each mode stores its own size.
        assertEquals("13", TestSupport.pref(game.getString(R.string.textSizeYOfflinePrefKey), "12"));
        assertEquals("12", TestSupport.pref(game.getString(R.string.textSizeMYOfflinePrefKey), "12"));
    }

    @Test
    public void theBoardTextFitsTheScreenWhenThePreferenceIsOn() {
        TestSupport.setPref(R.string.firstTimePlayerPrefKey, false);
        OfflineModeMain main = start();
        ((android.widget.CheckBox) main.findViewById(R.id.MaxiYatzyButton)).setChecked(true);
        main.findViewById(R.id.bNewGame).performClick();
        OfflineModeGame game = follow(main, OfflineModeGame.class);
        View screen = game.getWindow().getDecorView();
        // a phone's screen, laid out between the fitting steps
        for (int i = 0; i < 300 && TestSupport.pref(game.getString(R.string.textSizeMYOfflinePrefKey), "").isEmpty(); i++) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        String fitted = TestSupport.pref(game.getString(R.string.textSizeMYOfflinePrefKey), "");
        // The fitted size must fall between 9 and 22.
        assertTrue(fitted, Integer.parseInt(fitted) >= 9 && Integer.parseInt(fitted) <= 22);
        // Fitting the Maxi board leaves the plain Yatzy key unwritten.
        assertEquals("", TestSupport.pref(game.getString(R.string.textSizeYOfflinePrefKey), ""));
    }
}
