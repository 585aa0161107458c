/*
 * Robolectric tests for MatchList. Each test writes games into the Firebase database in the layout
 * OnlineMode stores them in, opens MatchList and idles the main looper so its reads complete. The
 * tests then check the rows of the three lists (my turn, not my turn, ended), the row markers, the
 * sort control, paging of ended games, the refresh banner and the result intents the screen hands
 * back. setUp resets shared state, turns the internet preference on and signs one player in before
 * any seeding. Every seed and open is followed by idling, so deliveries land before the assertions
 * read the adapters.
 */
package com.teldavel.yatzy.firebase;

import static com.teldavel.yatzy.TestSupport.idle;
import static com.teldavel.yatzy.TestSupport.reportedErrors;
import static com.teldavel.yatzy.TestSupport.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.TestSupport;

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
import java.util.concurrent.TimeUnit;

/** Anna's match list, read from the database stand-in as OnlineMode opens it. */
@RunWith(RobolectricTestRunner.class)
public class MatchListTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The reset has to come first: it clears preferences, and the two calls after it write
        // preferences of their own.
        TestSupport.reset();
        TestSupport.setPref(R.string.internetPrefKey, true);
        TestSupport.signInAs("Anna");
    }

    /** A game as OnlineMode writes it, and Anna's and the opponent's entries for it. */
    private void seed(String id, String next, int daysAgo, String opponent, String annaSeen, boolean ended, boolean yatzy) {
        // One multi-location update: keys holding slashes address nested children of the game, so
        // a single updateChildren call writes the game data and metadata together. The game is
        // stored under the ended-games location when ended is true and under the active-games
        // location otherwise.
        Map<String, Object> game = new HashMap<>();
        game.put(s(R.string.FirebaseGameData) + "/dataplayer10", opponent);
        game.put(s(R.string.FirebaseGameData) + "/dataplayer20", "Anna");
        game.put(s(R.string.FirebaseGameData) + "/dataplayer11", "");
        String meta = s(R.string.FirebaseGameMetaData) + "/";
        // The last-active time is moved back whole days from now; daysAgo = 27 gives a time 27 ×
        // 86,400,000 ms earlier.
        long when = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo);
        // The signed-in player's seen value; seedFive gives only game1 an empty value, and its
        // test expects the new-game marker on that row.
        game.put(meta + s(R.string.FirebasePlayers) + "/Anna", annaSeen);
        game.put(meta + s(R.string.FirebasePlayers) + "/" + opponent, s(R.string.FirebaseYes));
        game.put(meta + s(R.string.FirebaseNextPlayer), next);
        game.put(meta + s(R.string.FirebaseLastActive), when);
        // The date text is made by the app's HelperClass from the same millisecond value, so both
        // last-active fields agree.
        game.put(meta + s(R.string.FirebaseLastActiveDate), new com.teldavel.yatzy.help_files.HelperClass(app).getDateTimeFromMs(when));
        game.put(meta + s(R.string.FirebaseGameTypeYatzy), yatzy);
        FirebaseDatabase.getInstance().getReference(s(ended ? R.string.FirebaseEndedGames : R.string.FirebaseGames)).child(id).updateChildren(game);
        // Both players get an index entry under their user, in the active or ended branch, that
        // records the next player.
        for (String player : List.of("Anna", opponent)) {
            FirebaseDatabase.getInstance().getReference(s(R.string.FirebaseUsernamesList)).child(player).child(s(R.string.FirebaseGames))
                    .child(s(ended ? R.string.FirebaseEnded : R.string.FirebaseActive)).child(id).setValue(Map.of(s(R.string.FirebaseNextPlayer), next));
        }
        idle();
    }

    private MatchList open() {
        // setup() runs the whole start-up; idle(3) then runs the screen's work that is posted up
        // to 3 seconds late.
        MatchList list = Robolectric.buildActivity(MatchList.class).setup().get();
        idle(3);
        return list;
    }

    private static List<String> rows(MatchList list, int id) {
        ListView view = list.findViewById(id);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row for each
            // position, and the row's game-id text is what is collected.
            View row = view.getAdapter().getView(i, null, view);
            ids.add(((TextView) row.findViewById(R.id.matchListGameID)).getText().toString());
        }
        return ids;
    }

    private static View row(MatchList list, int id, int i) {
        ListView view = list.findViewById(id);
        // A freshly built row, so clicks on its views reach whatever listeners the adapter
        // attached.
        return view.getAdapter().getView(i, null, view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * game1 is the signed-in player's turn and unseen, game2 is the opponent's turn, and game3 is
     * ended. game4 is 31 and game5 27 days old, both on the signed-in player's turn. game2 and
     * game5 are seeded with the Yatzy flag false.
     */
    private void seedFive() {
        seed("game1", "Anna", 1, "Bertil", "", false, true);
        seed("game2", "Bertil", 2, "Bertil", s(R.string.FirebaseYes), false, false);
        seed("game3", s(R.string.FirebaseEnded), 3, "Cesar", s(R.string.FirebaseYes), true, true);
        seed("game4", "Anna", 31, "Cesar", s(R.string.FirebaseYes), false, true);
        seed("game5", "Anna", 27, "David", s(R.string.FirebaseYes), false, false);
    }

    @Test
    public void matchesFallInTheirListsWithTheirMarkers() {
        seedFive();
        MatchList list = open();
        // game1, the most recently active game on the player's turn, is expected first, while the
        // order of the others is only checked after sorting.
        assertEquals("game1", rows(list, R.id.matchListMyTurn).get(0));
        assertEquals(List.of("game1", "game4", "game5"), rows(list, R.id.matchListMyTurn).stream().sorted().collect(java.util.stream.Collectors.toList()));
        assertEquals(List.of("game2"), rows(list, R.id.matchListNotMyTurn));
        assertEquals(List.of("game3"), rows(list, R.id.matchListEnded));
        View fresh = row(list, R.id.matchListMyTurn, rows(list, R.id.matchListMyTurn).indexOf("game1"));
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.matchListNewEndedGame).getVisibility());
        assertEquals("Bertil", text(fresh, R.id.matchListPlayers));
        assertEquals(s(R.string.Yatzy), text(fresh, R.id.matchListGameType));
        View expiring = row(list, R.id.matchListMyTurn, rows(list, R.id.matchListMyTurn).indexOf("game5"));
        // The game last active 27 days ago is expected to show the plural text for 3 days left,
        // and the 31-day-old game4 to show its cancel button.
        assertEquals(app.getResources().getQuantityString(R.plurals.expire_in_X_days, 3, 3), text(expiring, R.id.matchListExpire));
        assertEquals(s(R.string.MaxiYatzy), text(expiring, R.id.matchListGameType));
        View expired = row(list, R.id.matchListMyTurn, rows(list, R.id.matchListMyTurn).indexOf("game4"));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.matchListCancel).getVisibility());
        assertEquals(View.GONE, fresh.findViewById(R.id.matchListCancel).getVisibility());
        assertEquals(new ArrayList<String>(), reportedErrors());
    }

    @Test
    public void sortOrdersAndMoreInfo() {
        seedFive();
        MatchList list = open();
        View sort = list.findViewById(R.id.matchListMyTurnInfoSort);
        String[] orders = app.getResources().getStringArray(R.array.matchListSorting);
        // The control starts at entry 1 of the sort array and each click moves it one entry on:
        // one click shows entry 2 with game1, game4, game5; a second shows entry 3 with the
        // reverse; two more reach entry 5, where game5 is last.
        assertEquals(orders[1], ((TextView) sort).getText().toString());
        sort.performClick();
        assertEquals(orders[2], ((TextView) sort).getText().toString());
        assertEquals(List.of("game1", "game4", "game5"), rows(list, R.id.matchListMyTurn));
        sort.performClick();
        assertEquals(List.of("game5", "game4", "game1"), rows(list, R.id.matchListMyTurn));
        sort.performClick();
        sort.performClick();
        assertEquals(orders[5], ((TextView) sort).getText().toString());
        assertEquals("game5", rows(list, R.id.matchListMyTurn).get(2));

        // Row 0 under the current order is game1, so the info dialog is expected to carry a title
        // ending in that id and a message naming the game type.
        row(list, R.id.matchListMyTurn, 0).findViewById(R.id.matchListMoreInfo).performClick();
        idle();
        AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Game ID: ...game1", shadowOf(info).getTitle().toString());
        assertTrue(shadowOf(info).getMessage().toString().contains(s(R.string.Yatzy)));
    }

    @Test
    public void gamesUpdatedInTheSameSecondShowOnceEach() {
        // Both games are two days old; next, game7's last-active date text is overwritten with
        // game6's, so the two share the same date string.
        seed("game6", "Anna", 2, "Bertil", s(R.string.FirebaseYes), false, true);
        seed("game7", "Anna", 2, "Cesar", s(R.string.FirebaseYes), false, true);
        String date = s(R.string.FirebaseGameMetaData) + "/" + s(R.string.FirebaseLastActiveDate);
        FirebaseDatabase.getInstance().getReference(s(R.string.FirebaseGames)).child("game7").child(date)
                .setValue(TestSupport.read(s(R.string.FirebaseGames) + "/game6/" + date).getValue());
        idle();
        List<String> shown = rows(open(), R.id.matchListMyTurn);
        // Sorting by natural order checks that each game shows exactly once, whatever order the
        // list uses.
        shown.sort(null);
        assertEquals(List.of("game6", "game7"), shown);
    }

    @Test
    public void aGameWithoutANextPlayerGoesToThePlayerWithMostRowsLeft() {
        // game8 is seeded with "0" as its next player and is expected in the not-my-turn list.
        seed("game8", "0", 1, "Bertil", s(R.string.FirebaseYes), false, true);
        Map<String, Object> data = new HashMap<>();
        // Adds two more player entries under game data, the second with two extra empty values;
        // the player the opened game is handed to comes from these entries.
        data.put("dataplayer30", "Cesar");
        data.put("dataplayer40", "Dora");
        data.put("dataplayer41", "");
        data.put("dataplayer42", "");
        FirebaseDatabase.getInstance().getReference(s(R.string.FirebaseGames)).child("game8").child(s(R.string.FirebaseGameData)).updateChildren(data);
        idle();
        MatchList list = open();
        row(list, R.id.matchListNotMyTurn, rows(list, R.id.matchListNotMyTurn).indexOf("game8")).findViewById(R.id.matchListGameType).performClick();
        idle(1);
        // idle(1) lets the click's handling finish before the result intent is read.
        assertEquals("Dora", shadowOf(list).getResultIntent().getStringExtra(s(R.string.FirebaseStatus)));
    }

    @Test
    public void moreEndedMatchesLoadOnRequest() {
        // Twelve ended games, ended10 to ended21, all one day old.
        for (int i = 10; i < 22; i++) seed("ended" + i, s(R.string.FirebaseEnded), 1, "Bertil", s(R.string.FirebaseYes), true, true);
        MatchList list = open();
        // The first load is expected to show 10 of the 12 and the load-more icon; after a click
        // and idling, all 12 are expected.
        assertEquals(10, rows(list, R.id.matchListEnded).size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.matchListEndedLoadMoreIcon).getVisibility());
        list.findViewById(R.id.matchListEndedLoadMoreIcon).performClick();
        idle(3);
        assertEquals(12, rows(list, R.id.matchListEnded).size());
    }

    @Test
    public void aChangedCountShowsTheRefreshBannerWhichReloadsForTheSameCaller() {
        seedFive();
        MatchList list = open();
        assertEquals(View.GONE, list.findViewById(R.id.matchListNewGameUpdate).getVisibility());
        // no shown game has a new message, so a count of none changes nothing
        TestSupport.setPrefString(R.string.numberOfNewChatMessageWaitingPrefKey, "0");
        idle(1);
        assertEquals(View.GONE, list.findViewById(R.id.matchListNewGameUpdate).getVisibility());
        // A changed count of waiting games is expected to show the refresh banner once the
        // preference change is handled.
        TestSupport.setPrefString(R.string.numberOfGamesWaitingPrefKey, "9");
        idle(1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.matchListNewGameUpdate).getVisibility());
        list.findViewById(R.id.matchListNewGameUpdate).performClick();
        // The banner click is expected to restart MatchList with FLAG_ACTIVITY_FORWARD_RESULT and
        // finish this one, so the new screen answers the same caller.
        Intent reload = shadowOf(list).getNextStartedActivity();
        assertEquals(MatchList.class.getName(), reload.getComponent().getClassName());
        assertTrue((reload.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(list.isFinishing());
    }

    @Test
    public void openingCancellingAndAskingForANewGameAreHandedBack() {
        seedFive();
        MatchList list = open();
        int fresh = rows(list, R.id.matchListMyTurn).indexOf("game1");
        row(list, R.id.matchListMyTurn, fresh).findViewById(R.id.matchListGameType).performClick();
        idle(1);
        // Opening a row hands back its id, the your-turn status and the player count of 2.
        Intent opened = shadowOf(list).getResultIntent();
        assertEquals("game1", opened.getStringExtra(s(R.string.FirebaseGameID)));
        assertEquals(s(R.string.FirebaseYourTurn), opened.getStringExtra(s(R.string.FirebaseStatus)));
        assertFalse(opened.getBooleanExtra(s(R.string.FirebaseGameTypeYatzy), true));
        assertEquals(2, opened.getIntExtra(s(R.string.NumberOfPlayersIntent), 0));
        // Opening the game is expected to have marked it seen for the signed-in player in the
        // game's metadata.
        assertEquals(s(R.string.FirebaseYes), TestSupport.read(s(R.string.FirebaseGames) + "/game1/" + s(R.string.FirebaseGameMetaData)
                + "/" + s(R.string.FirebasePlayers) + "/Anna").getValue());

        MatchList again = open();
        int expired = rows(again, R.id.matchListMyTurn).indexOf("game4");
        // The cancel button of the expired game4 opens a confirm dialog, and its negative button
        // is the one expected to send the cancel request.
        row(again, R.id.matchListMyTurn, expired).findViewById(R.id.matchListCancel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1);
        Intent cancel = shadowOf(again).getResultIntent();
        assertEquals(s(R.string.FirebaseCancelNew), cancel.getStringExtra(s(R.string.FirebaseStatus)));
        assertEquals("game4", cancel.getStringExtra(s(R.string.FirebaseGameID)));
        // The cancel result carries the status, the game id and both players of game4.
        assertTrue(cancel.getStringArrayListExtra(s(R.string.FirebasePlayers)).containsAll(List.of("Anna", "Cesar")));

        MatchList third = open();
        // The new-game menu item is expected to hand back getRelationship = true and finish the
        // screen.
        third.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_new_game));
        assertTrue(shadowOf(third).getResultIntent().getBooleanExtra("getRelationship", false));
        assertTrue(third.isFinishing());
    }
}
