/*
 * Tests OnlineMode both as the online hub and as the game board, driving it with clicks while
 * results from MatchList and Relationship are delivered back by hand. To switch players, a test
 * signs in again through TestSupport and starts a fresh OnlineMode. Each test then reads the
 * database paths the code writes, namely game metadata, the game data cells, and each player's
 * active and ended game lists, to check that every reader sees the same state. setUp turns the
 * internet preference on and the first-time flag off, and noErrors fails any test during which an
 * error was reported.
 */
package com.teldavel.yatzy;

import static com.teldavel.yatzy.TestSupport.idle;
import static com.teldavel.yatzy.TestSupport.read;
import static com.teldavel.yatzy.TestSupport.reportedErrors;
import static com.teldavel.yatzy.TestSupport.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.teldavel.yatzy.firebase.DataCheckerService;
import com.teldavel.yatzy.firebase.MatchList;
import com.teldavel.yatzy.firebase.Relationship;
import com.teldavel.yatzy.help_files.About;
import com.teldavel.yatzy.help_files.Instructions;
import com.teldavel.yatzy.offline.OfflineModeMain;
import com.teldavel.yatzy.sql_connection.LeaderboardActivityCL;
import com.teldavel.yatzy.sql_connection.SQLUploadService;
import com.teldavel.yatzy.sql_connection.StatisticsActivityCL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The online hub and board, with two players on the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineModeTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
        // With the first-time flag off, the hub opens no instructions screen on its own;
        // hubShowsTheNameAndRoutesTheLaunchActionOnce switches it on to check that case.
        TestSupport.setPref(R.string.internetPrefKey, true);
        TestSupport.setPref(R.string.firstTimePlayerPrefKey, false);
    }

    /**
     * Runs after every test, so a reported error fails it, with the errors listed in the assertion
     * message.
     */
    @After
    public void noErrors() {
        assertEquals(new ArrayList<String>(), reportedErrors());
    }

    /**
     * The user is switched before the activity is built, so OnlineMode reads that player's name
     * when it is created; the intent action chooses a launch route.
     */
    private OnlineMode signInAs(String name, String action) {
        TestSupport.signInAs(name);
        OnlineMode online = Robolectric.buildActivity(OnlineMode.class, new Intent(app, OnlineMode.class).setAction(action)).setup().get();
        idle();
        return online;
    }

    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Anna asks Relationship for an opponent and creates the game. */
    private String createGame(OnlineMode online, boolean yatzy, String... opponentsThenMe) {
        // The chosen players go back as the Relationship result with the creator last. The
        // dialog's positive button then picks the yatzy type and the negative button the other
        // type.
        online.findViewById(R.id.myFriendsOnlineButton).performClick();
        shadowOf(online).receiveResult(shadowOf(online).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(s(R.string.playAgainstID), new ArrayList<>(List.of(opponentsThenMe))));
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(yatzy ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Takes the first key under the games node, so the database must hold only the game just
        // created.
        return read(s(R.string.FirebaseGames)).getChildren().iterator().next().getKey();
    }

    /**
     * Builds a fresh row view from the adapter instead of reading the visible list, so it reflects
     * the adapter's current data. Column 0 holds the row label and the seats 1 to 4 follow in the
     * order of the list given to createGame.
     */
    private static TextView cell(OnlineMode online, int row, int seat) {
        ListView list = online.findViewById(R.id.yatzyListView);
        View rowView = list.getAdapter().getView(row, null, list);
        int[] columns = {R.id.gameColumn0, R.id.gameColumn1, R.id.gameColumn2, R.id.gameColumn3, R.id.gameColumn4};
        return rowView.findViewById(columns[seat]);
    }

    /**
     * Scores a cell with two taps on it, then idles so the write reaches the database.
     */
    private static void score(OnlineMode online, int row, int seat) {
        cell(online, row, seat).performClick();
        cell(online, row, seat).performClick();
        idle();
    }

    private static void roll(OnlineMode online) {
        online.findViewById(R.id.throwDiceButton).performClick();
    }

    /** Opens the player's game through MatchList, as the hub's button does; null if not listed. */
    private MatchList openFromMatchList(OnlineMode online, int list) {
        online.findViewById(R.id.checkGamesFirebase).performClick();
        Intent request = shadowOf(online).getNextStartedActivity();
        MatchList matchList = Robolectric.buildActivity(MatchList.class, request).setup().get();
        // Three seconds let MatchList load its lists. Tapping the players view of the first row in
        // the chosen list then sets its result, which is delivered to the hub like a finished
        // activity's result.
        idle(3);
        ListView games = matchList.findViewById(list);
        View row = games.getAdapter().getView(0, null, games);
        row.findViewById(R.id.matchListPlayers).performClick();
        idle(2);
        shadowOf(online).receiveResult(request, shadowOf(matchList).getResultCode(), shadowOf(matchList).getResultIntent());
        idle();
        return matchList;
    }

    private DataSnapshot meta(String id) {
        return read(s(R.string.FirebaseGames) + "/" + id + "/" + s(R.string.FirebaseGameMetaData));
    }

    /**
     * Path of one game in a player's own list: usernames list, then player, then games, then the
     * active or ended list, then the game id.
     */
    private DataSnapshot entry(String player, String list, String id) {
        return read(s(R.string.FirebaseUsernamesList) + "/" + player + "/" + s(R.string.FirebaseGames) + "/" + list + "/" + id);
    }

    @Test
    public void hubShowsTheNameAndRoutesTheLaunchActionOnce() {
        OnlineMode hub = signInAs("Anna", null);
        assertEquals("Anna", ((TextView) hub.findViewById(R.id.nameFieldTextView)).getText().toString());
        assertNull(started(hub));

        OnlineMode games = signInAs("Anna", s(R.string.FirebaseGames));
        assertEquals(MatchList.class.getName(), started(games));
        // After routing once, the launch action is cleared to an empty string, so the same intent
        // does not route again.
        assertEquals("", games.getIntent().getAction());
        Intent friends = shadowOf(signInAs("Anna", s(R.string.FirebaseFriends))).getNextStartedActivity();
        assertEquals(Relationship.class.getName(), friends.getComponent().getClassName());
        assertEquals(s(R.string.FirebaseFriends), friends.getAction());

        TestSupport.setPref(R.string.firstTimePlayerPrefKey, true);
        assertEquals(Instructions.class.getName(), started(signInAs("Anna", null)));
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() {
        OnlineMode hub = signInAs("Anna", null);
        // Buttons and expected screens pair by index; each click must start exactly its own
        // screen.
        int[] buttons = {R.id.checkGamesFirebase, R.id.myFriendsOnlineButton, R.id.leaderboardOnlineButton, R.id.statisticsOnlineButton};
        Class<?>[] screens = {MatchList.class, Relationship.class, LeaderboardActivityCL.class, StatisticsActivityCL.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(hub));
        }
        // The menu item is passed straight to onOptionsItemSelected, without inflating a real
        // menu.
        hub.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
        assertEquals(About.class.getName(), started(hub));
        hub.findViewById(R.id.playOfflineOnlineButton).performClick();
        assertEquals(OfflineModeMain.class.getName(), started(hub));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void aNewGameIsWrittenTheWayItsReadersExpect() {
        OnlineMode anna = signInAs("Anna", null);
        // The creator comes last and becomes the next player. Seats follow the list order, so
        // Bertil is seat 1 (dataplayer10) and Anna seat 3 (dataplayer30).
        String id = createGame(anna, false, "Bertil", "Cesar", "Anna");
        DataSnapshot meta = meta(id);
        assertEquals("Anna", meta.child(s(R.string.FirebaseNextPlayer)).getValue());
        assertEquals(false, meta.child(s(R.string.FirebaseGameTypeYatzy)).getValue());
        // Invited players start with an empty acceptance value, while the creator is already
        // marked yes.
        assertEquals("", meta.child(s(R.string.FirebasePlayers)).child("Bertil").getValue());
        assertEquals(s(R.string.FirebaseYes), meta.child(s(R.string.FirebasePlayers)).child("Anna").getValue());
        assertTrue(meta.child(s(R.string.FirebaseLastActive)).getValue() instanceof Long);
        assertTrue(meta.hasChild(s(R.string.FirebaseLastActiveDate)));
        DataSnapshot data = read(s(R.string.FirebaseGames) + "/" + id + "/" + s(R.string.FirebaseGameData));
        assertEquals("Bertil", data.child("dataplayer10").getValue());
        assertEquals("Anna", data.child("dataplayer30").getValue());
        // Keys are dataplayer followed by seat and row: dataplayer119 is seat 1, row 19, an empty
        // score cell.
        assertEquals("", data.child("dataplayer119").getValue());
        // The metadata is copied into every player's active list, invited players included, so
        // each list shows the same next player.
        for (String player : List.of("Anna", "Bertil", "Cesar")) {
            assertEquals("Anna", entry(player, s(R.string.FirebaseActive), id).child(s(R.string.FirebaseNextPlayer)).getValue());
        }
        // the board opens for the player who asked for the game, with six dice
        assertEquals(View.VISIBLE, anna.findViewById(R.id.dice6ImageButton).getVisibility());
        assertEquals(View.GONE, anna.findViewById(R.id.OnlineModeMainView).getVisibility());
    }

    @Test
    public void aTurnIsPlayedWrittenBackAndSeenByTheNextPlayer() {
        OnlineMode anna = signInAs("Anna", null);
        String id = createGame(anna, true, "Bertil", "Anna");
        roll(anna);
        roll(anna);
        assertEquals("1", ((TextView) anna.findViewById(R.id.tvNumberOfThrowValue)).getText().toString());
        anna.findViewById(R.id.dice1ImageButton).performClick();
        String[] names = app.getResources().getStringArray(R.array.YatzyArray);
        // Scoring row 16 in seat 2 writes the value to dataplayer216 and hands the turn to the
        // other player, in the metadata and in that player's list entry.
        score(anna, 16, 2);
        String chance = cell(anna, 16, 2).getText().toString();
        assertTrue(chance.matches("[0-9]+"));
        assertEquals(chance, read(s(R.string.FirebaseGames) + "/" + id + "/" + s(R.string.FirebaseGameData) + "/dataplayer216").getValue());
        assertEquals("Bertil", meta(id).child(s(R.string.FirebaseNextPlayer)).getValue());
        assertEquals("Bertil", entry("Bertil", s(R.string.FirebaseActive), id).child(s(R.string.FirebaseNextPlayer)).getValue());
        // not Anna's turn any more
        roll(anna);
        score(anna, 1, 2);
        assertEquals("", cell(anna, 1, 2).getText().toString());

        OnlineMode bertil = signInAs("Bertil", null);
        // Opening the game as the next player shows the row names in column 0, and it turns that
        // player's acceptance value to yes.
        openFromMatchList(bertil, R.id.matchListMyTurn);
        assertEquals(names[16], cell(bertil, 16, 0).getText().toString());
        assertEquals(chance, cell(bertil, 16, 2).getText().toString());
        assertEquals(s(R.string.FirebaseYes), meta(id).child(s(R.string.FirebasePlayers)).child("Bertil").getValue());
        roll(bertil);
        score(bertil, 3, 1);
        assertEquals("Anna", meta(id).child(s(R.string.FirebaseNextPlayer)).getValue());
    }

    @Test
    public void turnsGoRoundThreePlayersAndAnAnonymousPlayerFindsHisGames() {
        OnlineMode anna = signInAs("Anna", null);
        String id = createGame(anna, true, "Bertil", "Anonymous7", "Anna");
        // Row 0 holds the seat names; seat 2 is the anonymous player because seats follow the
        // order given to createGame.
        assertEquals("Anonymous7", cell(anna, 0, 2).getText().toString());
        roll(anna);
        score(anna, 1, 3);
        assertEquals("Bertil", meta(id).child(s(R.string.FirebaseNextPlayer)).getValue());
        OnlineMode bertil = signInAs("Bertil", null);
        openFromMatchList(bertil, R.id.matchListMyTurn);
        roll(bertil);
        score(bertil, 1, 1);
        assertEquals("Anonymous7", meta(id).child(s(R.string.FirebaseNextPlayer)).getValue());
        // An anonymous player's games are filed under the anonymous branch of the usernames list,
        // which is where the anonymous player's MatchList later finds them.
        assertTrue(read(s(R.string.FirebaseUsernamesList) + "/" + s(R.string.FirebaseAnonymous) + "/Anonymous7/"
                + s(R.string.FirebaseGames) + "/" + s(R.string.FirebaseActive) + "/" + id).exists());

        OnlineMode anonymous = signInAs("Anonymous7", null);
        openFromMatchList(anonymous, R.id.matchListMyTurn);
        roll(anonymous);
        score(anonymous, 1, 2);
        assertEquals("Anna", meta(id).child(s(R.string.FirebaseNextPlayer)).getValue());
    }

    /** A game with only Anna's chance left: Bertil leads with 20 unless Anna scores more. */
    private String seedLastMove() {
        String id = "game1";
        String[] rows = app.getResources().getStringArray(R.array.YatzyArray);
        Map<String, Object> game = new HashMap<>();
        // Writes rows 1 to length-2 for both seats, skipping rows 7 and 8. Every written row is
        // struck with "-" except row 16, where seat 1 has 20 and seat 2 is empty, so one score
        // remains to be entered.
        for (int row = 1; row < rows.length - 1; row++) {
            if (row == 7 || row == 8) continue;
            game.put(s(R.string.FirebaseGameData) + "/dataplayer1" + row, row == 16 ? "20" : "-");
            game.put(s(R.string.FirebaseGameData) + "/dataplayer2" + row, row == 16 ? "" : "-");
        }
        game.put(s(R.string.FirebaseGameData) + "/dataplayer10", "Bertil");
        game.put(s(R.string.FirebaseGameData) + "/dataplayer20", "Anna");
        Map<String, Object> meta = new HashMap<>();
        // Both players have already accepted, Anna moves next, and the type is yatzy.
        meta.put(s(R.string.FirebasePlayers), Map.of("Anna", s(R.string.FirebaseYes), "Bertil", s(R.string.FirebaseYes)));
        meta.put(s(R.string.FirebaseNextPlayer), "Anna");
        meta.put(s(R.string.FirebaseLastActive), System.currentTimeMillis());
        meta.put(s(R.string.FirebaseLastActiveDate), "2026-12-01 10:00:00");
        meta.put(s(R.string.FirebaseGameTypeYatzy), true);
        game.put(s(R.string.FirebaseGameMetaData), meta);
        FirebaseDatabase.getInstance().getReference(s(R.string.FirebaseGames)).child(id).updateChildren(game);
        // The same metadata map is copied into each player's active list, matching what creating a
        // game writes.
        for (String player : List.of("Anna", "Bertil")) {
            FirebaseDatabase.getInstance().getReference(s(R.string.FirebaseUsernamesList)).child(player)
                    .child(s(R.string.FirebaseGames)).child(s(R.string.FirebaseActive)).child(id).setValue(meta);
        }
        idle();
        return id;
    }

    @Test
    public void theLastScoreEndsTheGameAndUploadsTheResults() {
        String id = seedLastMove();
        OnlineMode anna = signInAs("Anna", null);
        openFromMatchList(anna, R.id.matchListMyTurn);
        roll(anna);
        score(anna, 16, 2);
        // The dice are random, so the expected winner is derived from the scored total. A total
        // above 20 gives Anna. Exactly 20 gives both names joined by the _and_ string with Bertil
        // first. Anything lower gives Bertil.
        int total = Integer.parseInt(cell(anna, 16, 2).getText().toString());
        String winner = total > 20 ? "Anna" : total == 20 ? "Bertil" + s(R.string._and_) + "Anna" : "Bertil";
        assertEquals(winner + "!", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // Ending moves the game from the games node to the ended-games node, and each player's
        // entry from the active list to the ended list.
        assertFalse(read(s(R.string.FirebaseGames) + "/" + id).exists());
        DataSnapshot ended = read(s(R.string.FirebaseEndedGames) + "/" + id + "/" + s(R.string.FirebaseGameMetaData));
        assertEquals(s(R.string.FirebaseEnded), ended.child(s(R.string.FirebaseNextPlayer)).getValue());
        assertEquals(winner, ended.child(s(R.string.FirebaseWinner)).getValue());
        for (String player : List.of("Anna", "Bertil")) {
            assertFalse(entry(player, s(R.string.FirebaseActive), id).exists());
            assertEquals(winner, entry(player, s(R.string.FirebaseEnded), id).child(s(R.string.FirebaseWinner)).getValue());
        }
        Intent match = shadowOf(app).getNextStartedService();
        assertEquals(SQLUploadService.class.getName(), match.getComponent().getClassName());
        assertEquals(s(R.string.SQL_ModeStatistics), match.getStringExtra(s(R.string.SQL_Mode)));
        assertEquals(winner, match.getStringExtra(s(R.string.SQL_winner)));
        assertEquals(4, match.getStringArrayExtra(s(R.string.SQL_players)).length);
        Intent scores = shadowOf(app).getNextStartedService();
        assertEquals(s(R.string.SQL_ModePlayerScore), scores.getStringExtra(s(R.string.SQL_Mode)));
        // The second upload carries per-player scores, and index 1 holds the total just scored.
        assertEquals(String.valueOf(total), scores.getStringArrayExtra(s(R.string.SQL_scores))[1]);
    }

    @Test
    public void anExpiredGameIsCancelledAndANewGameAskedForOpensFriends() {
        String id = seedLastMove();
        OnlineMode anna = signInAs("Anna", null);
        anna.findViewById(R.id.checkGamesFirebase).performClick();
        Intent request = shadowOf(anna).getNextStartedActivity();
        ArrayList<String> players = new ArrayList<>(List.of("Anna", "Bertil"));
        // The result imitates MatchList asking to cancel a game and start a new one. The game is
        // moved to ended with a cancel marker, for the game itself and for the other player's
        // list.
        shadowOf(anna).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(s(R.string.FirebaseGameID), id).putExtra(s(R.string.FirebaseStatus), s(R.string.FirebaseCancelNew))
                .putStringArrayListExtra(s(R.string.FirebasePlayers), players));
        idle();
        assertFalse(read(s(R.string.FirebaseGames) + "/" + id).exists());
        assertEquals(s(R.string.FirebaseCancel), read(s(R.string.FirebaseEndedGames) + "/" + id + "/"
                + s(R.string.FirebaseGameMetaData) + "/" + s(R.string.FirebaseNextPlayer)).getValue());
        assertEquals(s(R.string.FirebaseCancel), entry("Bertil", s(R.string.FirebaseEnded), id).child(s(R.string.FirebaseNextPlayer)).getValue());

        anna.findViewById(R.id.checkGamesFirebase).performClick();
        // The getRelationship extra alone makes the hub open Relationship.
        shadowOf(anna).receiveResult(shadowOf(anna).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("getRelationship", true));
        assertEquals(Relationship.class.getName(), started(anna));
    }

    @Test
    public void chatMessagesAreSentListedAndMarkedRead() {
        // The chat preference is set before any hub is built, which the chat tests need for the
        // chat layout to show.
        TestSupport.setPref(R.string.ChatActiveStandard, true);
        String id = seedLastMove();
        OnlineMode bertil = signInAs("Bertil", null);
        // Bertil is not the next player, so the game is found in the not-my-turn list.
        openFromMatchList(bertil, R.id.matchListNotMyTurn);
        assertEquals(View.VISIBLE, bertil.findViewById(R.id.chatLayout).getVisibility());
        ((TextView) bertil.findViewById(R.id.inputChatEditText)).setText("Good luck!");
        bertil.findViewById(R.id.sendChatButton).performClick();
        idle();
        ListView messages = bertil.findViewById(R.id.listOfMessages);
        assertEquals(1, messages.getAdapter().getCount());
        // Sending stamps the game's last-message-read node with the created key and with the
        // sender's own read key, and copies the created key into the other player's active entry.
        // The other player gets no read key until she opens the game.
        DataSnapshot read = read(s(R.string.FirebaseGames) + "/" + id + "/" + s(R.string.FirebaseLastMessageRead));
        String key = String.valueOf(read.child(s(R.string.FirebaseLastMessageCreated)).getValue());
        assertEquals(key, read.child("Bertil").getValue());
        assertFalse(read.hasChild("Anna"));
        assertEquals(key, entry("Anna", s(R.string.FirebaseActive), id).child(s(R.string.FirebaseLastMessageRead))
                .child(s(R.string.FirebaseLastMessageCreated)).getValue());

        OnlineMode anna = signInAs("Anna", null);
        openFromMatchList(anna, R.id.matchListMyTurn);
        View row = ((ListView) anna.findViewById(R.id.listOfMessages)).getAdapter().getView(0, null, null);
        assertEquals("Good luck!", ((TextView) row.findViewById(R.id.chatLayoutMessage)).getText().toString());
        // Opening the game records Anna's read key both in the game and in her own list entry.
        assertEquals(key, read(s(R.string.FirebaseGames) + "/" + id + "/" + s(R.string.FirebaseLastMessageRead) + "/Anna").getValue());
        assertEquals(key, entry("Anna", s(R.string.FirebaseActive), id).child(s(R.string.FirebaseLastMessageRead)).child("Anna").getValue());
    }

    /** The player's unread chat count after a run of the game checker, as MyJobService starts it. */
    private String checkedChatCount() {
        // Runs DataCheckerService once with the sticky flag off, then returns the unread count it
        // stores as a string preference.
        Robolectric.buildService(DataCheckerService.class, new Intent(app, DataCheckerService.class)
                .putExtra(s(R.string.service_sticky), false)).create().startCommand(0, 1);
        idle(1);
        return TestSupport.pref(s(R.string.numberOfNewChatMessageWaitingPrefKey), "");
    }

    @Test
    public void aMessageIsNewForTheOtherPlayerUntilSheOpensTheGame() {
        TestSupport.setPref(R.string.ChatActiveStandard, true);
        OnlineMode anna = signInAs("Anna", null);
        String id = createGame(anna, true, "Bertil", "Anna");
        roll(anna);
        score(anna, 16, 2);
        anna.onBackPressed();
        OnlineMode bertil = signInAs("Bertil", null);
        openFromMatchList(bertil, R.id.matchListMyTurn);
        ((TextView) bertil.findViewById(R.id.inputChatEditText)).setText("Hej Anna");
        bertil.findViewById(R.id.sendChatButton).performClick();
        idle();
        roll(bertil);
        score(bertil, 1, 1);
        bertil.onBackPressed();

        OnlineMode annaAgain = signInAs("Anna", null);
        // The checker counts one unread message and posts the chat notification.
        assertEquals("1", checkedChatCount());
        assertTrue(shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getNotification(app.getResources().getInteger(R.integer.ChatAlarm_ID)) != null);
        MatchList list = openFromMatchList(annaAgain, R.id.matchListMyTurn);
        // MatchList flags the opened game as having a new message and returns its id.
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra(s(R.string.FirebaseNewMessage), false));
        assertEquals(id, shadowOf(list).getResultIntent().getStringExtra(s(R.string.FirebaseGameID)));
        // Opening the game marks the message read, so the next check counts zero.
        assertEquals("0", checkedChatCount());
    }

    @Test
    public void anEndedGameIsShownAndWritesNothing() {
        TestSupport.setPref(R.string.ChatActiveStandard, true);
        String id = seedLastMove();
        OnlineMode anna = signInAs("Anna", null);
        openFromMatchList(anna, R.id.matchListMyTurn);
        roll(anna);
        score(anna, 16, 2);
        OnlineMode bertil = signInAs("Bertil", null);
        openFromMatchList(bertil, R.id.matchListEnded);
        // Bertil's final 20 in seat 1, row 16, is still shown when the game is opened from the
        // ended list.
        assertEquals("20", cell(bertil, 16, 1).getText().toString());
        // An ended game hides the chat, and a send attempt writes neither the game nor an active
        // entry back.
        assertEquals(View.GONE, bertil.findViewById(R.id.chatLayout).getVisibility());
        ((TextView) bertil.findViewById(R.id.inputChatEditText)).setText("Well played");
        bertil.findViewById(R.id.sendChatButton).performClick();
        idle();
        assertFalse(read(s(R.string.FirebaseGames) + "/" + id).exists());
        assertFalse(entry("Bertil", s(R.string.FirebaseActive), id).exists());
    }
}
