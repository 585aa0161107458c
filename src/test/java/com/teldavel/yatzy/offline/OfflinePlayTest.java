/*
 * Plays offline games from the start screen as a player would. setUp empties the ScoreDatabase
 * tables, marks the player as returning and builds OfflineModeMain. newGame sets the spinner,
 * names and Maxi box, presses New game and follows the started intent to an OfflineModeGame. The
 * board is read through the ListView adapter, and dice faces are read back from their image
 * resource names. After every test, noErrors fails if any error report was made.
 */
package com.teldavel.yatzy.offline;

import static com.teldavel.yatzy.TestSupport.follow;
import static com.teldavel.yatzy.TestSupport.idle;
import static com.teldavel.yatzy.TestSupport.reportedErrors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldavel.yatzy.R;
import com.teldavel.yatzy.SplashScreen;
import com.teldavel.yatzy.TestSupport;
import com.teldavel.yatzy.help_files.Instructions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Offline play as a player uses it, from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlayTest {

    /**
     * Kept so the resume test can pause and resume the start screen after leaving a game.
     */
    private ActivityController<OfflineModeMain> mainController;
    private OfflineModeMain main;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Both tables are emptied so high scores or a saved game from an earlier test cannot show
        // up.
        ScoreDatabase db = ScoreDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.clearYatzyTable();
        db.clearHighScoreTable();
        // a returning player: the first-visit instructions are not in the way
        TestSupport.setPref(R.string.firstTimePlayerPrefKey, false);
        // setup() brings the start screen to resumed, with the first-visit flag already false.
        mainController = Robolectric.buildActivity(OfflineModeMain.class).setup();
        main = mainController.get();
        idle();
    }

    @After
    public void noErrors() {
        assertEquals(new ArrayList<String>(), reportedErrors());
    }

    private OfflineModeGame newGame(int players, boolean maxi, String... names) {
        Spinner count = main.findViewById(R.id.spHowManyPlayers);
        // The spinner holds player counts as strings. The matching entry is selected; if the count
        // is not offered, the selection is left unchanged.
        for (int i = 0; i < count.getCount(); i++) {
            if (count.getItemAtPosition(i).equals(String.valueOf(players))) count.setSelection(i);
        }
        int[] edits = {R.id.etNameOfPlayer1, R.id.etNameOfPlayer2, R.id.etNameOfPlayer3, R.id.etNameOfPlayer4};
        // An empty name makes the game show its default name for that player, as the first test
        // checks.
        for (int i = 0; i < names.length; i++) ((TextView) main.findViewById(edits[i])).setText(names[i]);
        ((android.widget.CheckBox) main.findViewById(R.id.MaxiYatzyButton)).setChecked(maxi);
        main.findViewById(R.id.bNewGame).performClick();
        return follow(main, OfflineModeGame.class);
    }

    @SuppressWarnings("unchecked")
    private static List<String> row(OfflineModeGame game, int index) {
        // Each adapter item is a List of strings: index 0 is the row label and index n holds
        // player n's value.
        return (List<String>) ((ListView) game.findViewById(R.id.yatzyListView)).getAdapter().getItem(index);
    }

    private static int rowIndex(OfflineModeGame game, String label) {
        ListAdapter adapter = ((ListView) game.findViewById(R.id.yatzyListView)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) if (row(game, i).get(0).equals(label)) return i;
        // A label not on the board fails the test, with the label as the message.
        throw new AssertionError(label);
    }

    private static void tap(OfflineModeGame game, String label, int player) {
        ListView list = game.findViewById(R.id.yatzyListView);
        // The row view is freshly bound from the adapter, so the click lands on a cell showing the
        // current state.
        View rowView = list.getAdapter().getView(rowIndex(game, label), null, list);
        int[] columns = {R.id.gameColumn0, R.id.gameColumn1, R.id.gameColumn2, R.id.gameColumn3, R.id.gameColumn4};
        // Index 0 of columns is the label column, so player n clicks gameColumn n.
        rowView.findViewById(columns[player]).performClick();
        idle();
    }

    private static void roll(OfflineModeGame game) {
        game.findViewById(R.id.throwDiceButton).performClick();
        idle(2);
    }

    /** The dice as their images show them: the face, and whether it is held. */
    private static String dieImage(OfflineModeGame game, int die) {
        int[] ids = {R.id.dice1ImageButton, R.id.dice2ImageButton, R.id.dice3ImageButton,
                R.id.dice4ImageButton, R.id.dice5ImageButton, R.id.dice6ImageButton};
        ImageButton b = game.findViewById(ids[die]);
        // The resource entry name is "dice" plus the face digit, with a trailing 2 while the die
        // is held.
        return game.getResources().getResourceEntryName(shadowOf(b.getDrawable()).getCreatedFromResId());
    }

    private static int[] dice(OfflineModeGame game, int count) {
        int[] values = new int[count];
        // The character after "dice" is the face: for example, "dice52" gives '5' - '0' = 5
        // whether or not the die is held.
        for (int i = 0; i < count; i++) values[i] = dieImage(game, i).charAt(4) - '0';
        return values;
    }

    private static String throwsLeft(OfflineModeGame game) {
        return ((TextView) game.findViewById(R.id.tvNumberOfThrowValue)).getText().toString();
    }

    /**
     * Scoring needs two taps. The first only marks the cell, which stays empty; the second writes
     * the score.
     */
    private static void score(OfflineModeGame game, String label, int player) {
        tap(game, label, player);
        tap(game, label, player);
    }

    @Test
    public void newGameForNamedPlayersInEitherVariant() {
        OfflineModeGame game = newGame(2, false, "Anna", "");
        // Ordinary Yatzy has 19 rows and a hidden sixth die. The empty second name shows the
        // player2 string.
        assertEquals(19, ((ListView) game.findViewById(R.id.yatzyListView)).getAdapter().getCount());
        assertEquals("Anna", row(game, 0).get(1));
        assertEquals(game.getString(R.string.player2), row(game, 0).get(2));
        assertEquals(View.GONE, game.findViewById(R.id.dice6ImageButton).getVisibility());

        main = Robolectric.buildActivity(OfflineModeMain.class).setup().get();
        OfflineModeGame maxi = newGame(3, true, "A", "B", "C");
        // Maxi with three players has 24 rows, and the sixth die is shown.
        assertEquals(24, ((ListView) maxi.findViewById(R.id.yatzyListView)).getAdapter().getCount());
        assertEquals("C", row(maxi, 0).get(3));
        assertEquals(View.VISIBLE, maxi.findViewById(R.id.dice6ImageButton).getVisibility());

        // started without names, each player still has a name of its own
        OfflineModeGame unnamed = Robolectric.buildActivity(OfflineModeGame.class,
                new Intent(main, OfflineModeGame.class).putExtra("players", 2)).setup().get();
        idle();
        // The game was started directly with only a player count, yet each column still gets its
        // own default name.
        assertEquals(List.of("Player1", "Player2"), row(unnamed, 0).subList(1, 3));
    }

    @Test
    public void rollHoldScoreAndUndo() {
        OfflineModeGame game = newGame(2, false, "Anna", "Bo");
        roll(game);
        // A turn has three throws, so after one throw "2" remain.
        assertEquals("2", throwsLeft(game));
        for (int d : dice(game, 5)) assertTrue(d >= 1 && d <= 6);

        // Each tap toggles the hold, and the image name gains or loses its trailing 2 to match.
        game.findViewById(R.id.dice1ImageButton).performClick();
        assertTrue(dieImage(game, 0).matches("dice[1-6]2"));
        game.findViewById(R.id.dice1ImageButton).performClick();
        assertTrue(dieImage(game, 0).matches("dice[1-6]"));

        int sum = 0;
        for (int d : dice(game, 5)) sum += d;
        tap(game, "Chance", 1);
        assertEquals("", row(game, rowIndex(game, "Chance")).get(1));
        tap(game, "Chance", 1);
        assertEquals(String.valueOf(sum), row(game, rowIndex(game, "Chance")).get(1));
        assertEquals(String.valueOf(sum), row(game, rowIndex(game, "Total")).get(1));
        // Bo's turn now: a tap in Anna's column does nothing
        tap(game, "Ones", 1);
        tap(game, "Ones", 1);
        assertEquals("", row(game, rowIndex(game, "Ones")).get(1));

        // Bo's hints follow each of his throws, also on rows the list reuses
        ListView list = game.findViewById(R.id.yatzyListView);
        // Holds the view for each upper row, faces 1 to 6, with index 0 unused. Each view is
        // passed back as convertView to check that reused row views are refreshed.
        View[] upper = new View[7];
        for (int throwNr = 0; throwNr < 2; throwNr++) {
            roll(game);
            int[] bo = dice(game, 5);
            for (int face = 1; face <= 6; face++) {
                upper[face] = list.getAdapter().getView(face, upper[face], list);
                int points = 0;
                for (int d : bo) if (d == face) points += face;
                CharSequence hint = ((TextView) upper[face].findViewById(R.id.gameColumn2)).getHint();
                // The hint is the points the current dice would give on that row; for example,
                // 3,3,5,1,3 give 9 on Threes. It is left empty when the points would be zero.
                assertEquals(points == 0 ? "" : String.valueOf(points), hint == null ? "" : hint.toString());
            }
        }
        score(game, "Chance", 2);

        // Undo removes Bo's Chance score, puts his total back to 0 and then disables itself.
        game.findViewById(R.id.undoButton).performClick();
        idle();
        assertEquals("", row(game, rowIndex(game, "Chance")).get(2));
        assertEquals("0", row(game, rowIndex(game, "Total")).get(2));
        assertFalse(game.findViewById(R.id.undoButton).isEnabled());
        // Bo scores again from the same dice
        int sixes = 0;
        // Bo's dice are unchanged after the undo, so the expected Sixes value comes from them.
        for (int d : dice(game, 5)) if (d == 6) sixes += 6;
        score(game, "Sixes", 2);
        // A zero score is written as the no_points string, not as "0".
        assertEquals(sixes == 0 ? game.getString(R.string.no_points) : String.valueOf(sixes),
                row(game, rowIndex(game, "Sixes")).get(2));
    }

    @Test
    public void finishedGameShowsTheWinnerKeepsHighScoresAndClearsTheSave() {
        OfflineModeGame game = newGame(1, false, "Solo");
        String[] labels = game.getResources().getStringArray(R.array.YatzyArray);
        // Every row except the header at 0, rows 7 and 8, and the last row is scored once after a
        // fresh throw. That completes the single player's card.
        for (int i = 1; i < labels.length - 1; i++) {
            if (i == 7 || i == 8) continue;
            roll(game);
            score(game, labels[i], 1);
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The end dialog gives the winner's name followed by "!".
        assertEquals("Solo!", shadowOf(dialog).getMessage().toString());
        assertFalse(game.findViewById(R.id.undoButton).isEnabled());
        List<HighScore> scores = ScoreDatabase.getInstance(game).getAllHighScores();
        assertEquals(1, scores.size());
        // One high score is stored, equal to the total on the board and typed Yatzy. The
        // saved-game rows are gone.
        assertEquals(Long.parseLong(row(game, rowIndex(game, "Total")).get(1)), scores.get(0).getScore());
        assertEquals("Yatzy", scores.get(0).getGameType());
        assertEquals(0, ScoreDatabase.getInstance(game).getAllYatzyRows().size());
    }

    @Test
    public void leavingTheBoardSavesAndResumeRestoresIt() {
        // Resume starts disabled because setUp emptied the saved-game table.
        assertFalse(main.findViewById(R.id.bResume).isEnabled());
        newGame(2, true, "Anna", "Bo");
        // The game is reached through TestSupport.lastController so that its controller can be
        // used to destroy it below.
        OfflineModeGame game = (OfflineModeGame) TestSupport.lastController.get();
        roll(game);
        score(game, "Chance", 1);
        roll(game);
        game.findViewById(R.id.dice3ImageButton).performClick();
        String held = dieImage(game, 2);
        // Captured after die 3 is held, so the restore must bring back both the faces and the
        // hold.
        int[] dice = dice(game, 6);
        String chance = row(game, rowIndex(game, "Chance")).get(1);
        // Back saves the board. The game is then destroyed, and the start screen is paused and
        // resumed so it checks again for a save.
        game.onBackPressed();
        TestSupport.lastController.pause().stop().destroy();
        mainController.pause().resume();
        idle();
        assertTrue(main.findViewById(R.id.bResume).isEnabled());
        main.findViewById(R.id.bResume).performClick();
        OfflineModeGame resumed = follow(main, OfflineModeGame.class);
        assertEquals(chance, row(resumed, rowIndex(resumed, "Chance")).get(1));
        // The restored game keeps the throws left, die 3's held image and all six faces.
        assertEquals(throwsLeft(game), throwsLeft(resumed));
        assertEquals(held, dieImage(resumed, 2));
        assertTrue(java.util.Arrays.equals(dice, dice(resumed, 6)));
    }
}
