/*
 * Robolectric tests that run the upload services and the leaderboard and statistics activities
 * against a local GameWebServer. The server starts on its fixed port before each test and stops
 * after it. Preferences mark the device as online and name the user Anna. The services post on
 * background threads, so the tests poll with TestSupport.waitFor until the server's score and
 * match counts, the saved-upload preference, logged refusals or adapter sizes reach the expected
 * state. Failed uploads are checked through the string stored under the saved-score preference
 * key, and HttpRequestClient is also exercised alone against small HttpServer handlers.
 */
package com.teldavel.yatzy.sql_connection;

import static com.teldavel.yatzy.TestSupport.idle;
import static com.teldavel.yatzy.TestSupport.reportedErrors;
import static com.teldavel.yatzy.TestSupport.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yatzyserver.GameWebServer;

/** The uploads, the leaderboard and the statistics against the web server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardAndStatisticsTest {

    /**
     * The application context, used for intents and string lookups in every test.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private GameWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Online, so the services and screens do send requests.
        TestSupport.setPref(R.string.internetPrefKey, true);
        // Anna is the user, so the leaderboard marks her rows.
        TestSupport.setPrefString(R.string.namePrefKey, "Anna");
        // The port is fixed, so the app's requests reach this server. tearDown must stop it before
        // the next test binds the port again.
        server = new GameWebServer().start(GameWebServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The upload services that upload() started. */
    private final List<org.robolectric.android.controller.ServiceController<SQLUploadService>> uploads = new ArrayList<>();

    /** What OnlineMode hands the upload service at a game's end. */
    private void upload(String[] players, String[] scores, boolean maxi, String winner) {
        // The first intent carries every player's score. The players and scores arrays are paired
        // by index.
        Intent score = new Intent(app, SQLUploadService.class);
        score.putExtra(s(R.string.SQL_Mode), s(R.string.SQL_ModePlayerScore));
        score.putExtra(s(R.string.SQL_players), players);
        score.putExtra(s(R.string.SQL_scores), scores);
        score.putExtra(s(R.string.SQL_gameType), String.valueOf(maxi));
        uploads.add(Robolectric.buildService(SQLUploadService.class, score).create().startCommand(0, 1));
        // A match always carries four player slots. copyOf pads with null, and the loop turns each
        // null into the string "null". For three players this gives Anna, Bertil, Cesar, "null".
        String[] four = java.util.Arrays.copyOf(players, 4);
        for (int i = players.length; i < 4; i++) four[i] = "null";
        Intent match = new Intent(app, SQLUploadService.class);
        match.putExtra(s(R.string.SQL_Mode), s(R.string.SQL_ModeStatistics));
        match.putExtra(s(R.string.SQL_players), four);
        match.putExtra(s(R.string.SQL_winner), winner);
        // The match records only the first player's score.
        match.putExtra(s(R.string.SQL_score), scores[0]);
        match.putExtra(s(R.string.SQL_gameType), String.valueOf(maxi));
        uploads.add(Robolectric.buildService(SQLUploadService.class, match).create().startCommand(0, 1));
        // Waits, for up to 5 seconds, for the server to hold one more match than it did at this
        // point.
        int expected = server.matchCount() + 1;
        TestSupport.waitFor(() -> server.matchCount() >= expected, 5);
        // The condition is never true, so this simply waits a full second for the remaining score
        // posts and for the services to stop.
        TestSupport.waitFor(() -> false, 1);
    }

    @SuppressWarnings("unchecked")
    private static List<String> row(ListView list, int i) {
        // Each item pairs a Yatzy name and score with a Maxi name and score, the same shape as the
        // offline high-score rows.
        return (List<String>) list.getAdapter().getItem(i);
    }

    @Test
    public void eachScoreAndTheMatchAreStoredOnce() {
        upload(new String[]{"Anna", "Bertil", "Cesar"}, new String[]{"250", "200", "7"}, false, "Anna");
        // Three players give three stored scores, but only one match.
        assertEquals(3, server.scoreCount());
        assertEquals(1, server.matchCount());
        // done, both services stop
        for (org.robolectric.android.controller.ServiceController<SQLUploadService> done : uploads) {
            // Each service stops itself once its upload is done.
            assertTrue(shadowOf(done.get()).isStoppedBySelf());
        }
        assertEquals(new ArrayList<String>(), reportedErrors());
    }

    /** A Maxi Yatzy match of Anna and Bertil for the single score service. */
    private Intent singleScoreMatch() {
        // The two unused seats are sent as "null". The game type "true" marks a Maxi game.
        Intent match = new Intent(app, GameStatisticsService.class);
        match.putExtra(s(R.string.SQL_Mode), s(R.string.SQL_ModeStatistics));
        match.putExtra(s(R.string.SQL_players), new String[]{"Anna", "Bertil", "null", "null"});
        match.putExtra(s(R.string.SQL_winner), "Anna");
        match.putExtra(s(R.string.SQL_score), "99");
        match.putExtra(s(R.string.SQL_gameType), "true");
        return match;
    }

    @Test
    public void theSingleScoreServiceUploadsAPlayerAndAMatch() {
        // The single-score mode takes one player in SQL_player, not an array.
        Intent score = new Intent(app, GameStatisticsService.class);
        score.putExtra(s(R.string.SQL_Mode), s(R.string.SQL_ModePlayerScore));
        score.putExtra(s(R.string.SQL_player), "Anna");
        score.putExtra(s(R.string.SQL_score), "99");
        score.putExtra(s(R.string.SQL_gameType), "true");
        org.robolectric.android.controller.ServiceController<GameStatisticsService> single =
                Robolectric.buildService(GameStatisticsService.class, score).create().startCommand(0, 1);
        Intent match = singleScoreMatch();
        Robolectric.buildService(GameStatisticsService.class, match).create().startCommand(0, 1);
        TestSupport.waitFor(() -> server.scoreCount() == 1 && server.matchCount() == 1, 5);
        // Waits the full second so any late duplicate would show in the counts below.
        TestSupport.waitFor(() -> false, 1);
        assertEquals(1, server.scoreCount());
        assertEquals(1, server.matchCount());
        assertTrue(shadowOf(single.get()).isStoppedBySelf());

        // two refused matches are both kept
        for (String alone : new String[]{"Anna", "Bertil"}) {
            // Reuses the running service with a new intent and start id 2. A match with only one
            // real player is refused by the server.
            single.withIntent(new Intent(match).putExtra(s(R.string.SQL_players), new String[]{alone, "null", "null", "null"})
                    .putExtra(s(R.string.SQL_winner), alone)).startCommand(0, 2);
        }
        TestSupport.waitFor(() -> TestSupport.pref(s(R.string.statScoreSavedPrefKey), "").contains("Bertil"), 5);
        // Each kept upload is joined with semicolons: four player slots with "null" left empty,
        // the winner, the score padded to three digits (99 becomes 099) and the game type. The
        // second refusal is appended after the first.
        assertEquals("Anna;;;;Anna;099;true;Bertil;;;;Bertil;099;true", TestSupport.pref(s(R.string.statScoreSavedPrefKey), ""));
    }

    @Test
    public void anUploadTheServerRefusesIsKept() {
        Intent score = new Intent(app, SQLUploadService.class);
        // One real player, so the server refuses the match and the service keeps trying.
        score.putExtra(s(R.string.SQL_Mode), s(R.string.SQL_ModeStatistics));
        score.putExtra(s(R.string.SQL_players), new String[]{"Anna", "null", "null", "null"});
        score.putExtra(s(R.string.SQL_winner), "Anna");
        score.putExtra(s(R.string.SQL_score), "250");
        score.putExtra(s(R.string.SQL_gameType), "false");
        org.robolectric.android.controller.ServiceController<SQLUploadService> service =
                Robolectric.buildService(SQLUploadService.class, score).create().startCommand(0, 1);
        TestSupport.waitFor(() -> refusals() == 3, 5);
        // 250 already has three digits, so it is stored as it is.
        assertEquals("Anna;;;;Anna;250;false", TestSupport.pref(s(R.string.statScoreSavedPrefKey), ""));
        assertEquals(0, server.matchCount());
        // after three tries the service stops; a later match gets its own three
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A second start of the same service gets three more tries, so the refusal count grows to
        // 6.
        service.startCommand(0, 2);
        TestSupport.waitFor(() -> refusals() == 6, 5);
        assertEquals(6, refusals());
    }

    private static long refusals() {
        // Counts every logged line with this exact message. The count builds up over the test, so
        // the second round waits for 6 rather than 3.
        return org.robolectric.shadows.ShadowLog.getLogs().stream().filter(l -> "CreteNewStat: score uploaded failed!".equals(l.msg)).count();
    }

    @Test
    public void anUnreadableAnswerKeepsTheUpload() throws Exception {
        server.stop();
        // Binds the same port, so the service's requests reach this handler instead.
        HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", GameWebServer.PORT), 0);
        garbled.createContext("/", exchange -> {
            // Every path gets success as the text yes rather than a number, so the answer cannot
            // be read as a success.
            byte[] body = "{\"success\":\"yes\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbled.start();
        try {
            Robolectric.buildService(GameStatisticsService.class, singleScoreMatch()).create().startCommand(0, 1);
            TestSupport.waitFor(() -> !TestSupport.pref(s(R.string.statScoreSavedPrefKey), "").isEmpty(), 5);
            // The unread answer counts as a failure, so the match is kept. Bertil stays in the
            // second slot because he was a real player.
            assertEquals("Anna;Bertil;;;Anna;099;true", TestSupport.pref(s(R.string.statScoreSavedPrefKey), ""));
        } finally {
            garbled.stop(0);
            // A new server replaces the one stopped above, so tearDown still has a server to stop.
            server = new GameWebServer().start(GameWebServer.PORT);
        }
    }

    @Test
    public void leaderboardListsBothVariantsMarksMeAndLoadsMore() {
        // Twelve Yatzy scores from 300 down to 289, with Anna holding the best.
        String[] players = new String[12];
        String[] scores = new String[12];
        for (int i = 0; i < 12; i++) {
            players[i] = i == 0 ? "Anna" : "Player" + i;
            scores[i] = String.valueOf(300 - i);
        }
        // a match holds at most four, but scores go up one by one
        Intent many = new Intent(app, SQLUploadService.class);
        many.putExtra(s(R.string.SQL_Mode), s(R.string.SQL_ModePlayerScore));
        many.putExtra(s(R.string.SQL_players), players);
        many.putExtra(s(R.string.SQL_scores), scores);
        many.putExtra(s(R.string.SQL_gameType), "false");
        Robolectric.buildService(SQLUploadService.class, many).create().startCommand(0, 1);
        // Twelve separate score posts take longer than one match, hence the 15 second wait.
        TestSupport.waitFor(() -> server.scoreCount() == 12, 15);
        // This Maxi match puts Bertil on 310 and Anna on 280.
        upload(new String[]{"Bertil", "Anna"}, new String[]{"310", "280"}, true, "Bertil");

        LeaderboardActivityCL board = Robolectric.buildActivity(LeaderboardActivityCL.class).setup().get();
        ListView top = board.findViewById(R.id.TopPlayerListView);
        // the first answer sets up the time spans, whose default span is then loaded
        TestSupport.waitFor(() -> false, 2);
        // Only the first page of 10 loads, although 12 scores exist.
        assertEquals(10, top.getAdapter().getCount());
        // Row 0 pairs the best Yatzy score, Anna 300, with the best Maxi score, Bertil 310. Row 1
        // pairs the next ones.
        assertEquals(List.of("Anna", "300", "Bertil", "310"), row(top, 0));
        assertEquals(List.of("Player1", "299", "Anna", "280"), row(top, 1));
        ListView best = board.findViewById(R.id.BestResultListView);
        assertEquals(List.of("Anna", "300", "Bertil", "310"), row(best, 0));
        View mine = top.getAdapter().getView(0, null, top);
        // The name from namePrefKey, Anna, is drawn bold italic.
        assertEquals(Typeface.BOLD_ITALIC, ((TextView) mine.findViewById(R.id.tvOfflineHighscore0)).getTypeface().getStyle());
        // The icon shows while more scores wait on the server.
        assertEquals(View.VISIBLE, board.findViewById(R.id.topLoadMoreIcon).getVisibility());

        board.findViewById(R.id.topLoadMoreIcon).performClick();
        // The click loads the last 2 scores, and with nothing left the icon is hidden.
        TestSupport.waitFor(() -> top.getAdapter().getCount() == 12, 5);
        assertEquals(View.INVISIBLE, board.findViewById(R.id.topLoadMoreIcon).getVisibility());
        assertEquals(12, top.getAdapter().getCount());

        Spinner spans = board.findViewById(R.id.TopBarSpinnerTime);
        // The spinner offers one entry per time-span string.
        assertEquals(app.getResources().getStringArray(R.array.timeSpanStrings).length, spans.getCount());
        spans.setSelection(0);
        // Choosing a span reloads from the first page, so the list drops back to 10 rows.
        TestSupport.waitFor(() -> top.getAdapter().getCount() == 10, 5);
        assertEquals(10, top.getAdapter().getCount());
        assertEquals(new ArrayList<String>(), reportedErrors());
    }

    @Test
    public void statisticsShowTheTableTheOpponentsAndTheHeadToHead() {
        upload(new String[]{"Anna", "Bertil"}, new String[]{"250", "200"}, false, "Anna");
        // The winner string names both players, so this match counts as a draw.
        upload(new String[]{"Bertil", "Anna"}, new String[]{"240", "240"}, false, "Bertil" + s(R.string._and_) + "Anna");
        upload(new String[]{"Cesar", "Anna"}, new String[]{"310", "300"}, true, "Cesar");
        StatisticsActivityCL stats = Robolectric.buildActivity(StatisticsActivityCL.class).setup().get();
        ListView list = stats.findViewById(R.id.statisticsDataListview);
        TestSupport.waitFor(() -> list.getAdapter() != null, 5);
        // The columns are the label, Yatzy, Maxi and the sum of both: Anna has 2 Yatzy matches and
        // 1 Maxi match, 3 in all.
        assertEquals(List.of(s(R.string.Matches), "2", "1", "3"), row(list, 1));
        assertEquals(List.of(s(R.string.Victories), "1", "0", "1"), row(list, 2));
        assertEquals(List.of(s(R.string.Losses), "0", "1", "1"), row(list, 3));
        assertEquals(List.of(s(R.string.draws), "1", "0", "1"), row(list, 4));
        // Anna met Bertil twice and Cesar once. Her only loss was to Cesar.
        assertEquals(List.of(s(R.string.played_against_the_most), "Bertil"), row(list, 8));
        assertEquals(List.of(s(R.string.most_losses_against), "Cesar"), row(list, 15));
        // a reused row shows only what its own place holds, in its own size
        assertEquals(List.of(s(R.string.Yatzy)), row(list, 7));
        View opponents = list.getAdapter().getView(8, null, list);
        // Row 7, the Yatzy header, is built in the view first made for row 8. It must clear the
        // cell that row 8 had filled.
        View header = list.getAdapter().getView(7, opponents, list);
        assertEquals("", ((TextView) header.findViewById(R.id.statisticsAdapterColumn1)).getText().toString());
        // Reusing the header view for a plain row must bring back a normal size, so both columns
        // match.
        View plain = list.getAdapter().getView(8, header, list);
        assertEquals(((TextView) plain.findViewById(R.id.statisticsAdapterColumn1)).getTextSize(),
                ((TextView) plain.findViewById(R.id.statisticsAdapterColumn0)).getTextSize(), 0.01f);

        View opponentRow = list.getAdapter().getView(8, null, list);
        // Clicking an opponent's name opens a popup with the head-to-head record against that
        // player.
        opponentRow.findViewById(R.id.statisticsAdapterColumn1).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TextView yatzy = popup.getContentView().findViewById(R.id.tvPopUp1);
        // The popup first shows only the label and fills in once the request answers.
        TestSupport.waitFor(() -> !yatzy.getText().toString().equals(s(R.string.Yatzy)), 5);
        assertEquals("vs Bertil", ((TextView) popup.getContentView().findViewById(R.id.tvPopUpVS)).getText().toString());
        // two matches: one won, one drawn, none lost
        assertEquals(s(R.string.Yatzy) + "\n2\n1\n0\n1\n50%", yatzy.getText().toString());
        // With no Maxi matches against Bertil, the last line shows no_points instead of a
        // percentage.
        assertEquals(s(R.string.MaxiYatzy) + "\n0\n0\n0\n0\n" + s(R.string.no_points),
                ((TextView) popup.getContentView().findViewById(R.id.tvPopUp2)).getText().toString());
        assertEquals(new ArrayList<String>(), reportedErrors());
    }

    @Test
    public void withoutNetworkTheScreensSaySo() {
        TestSupport.setPref(R.string.internetPrefKey, false);
        Robolectric.buildActivity(LeaderboardActivityCL.class).setup();
        idle();
        assertEquals(s(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // Clears the first toast, so the next check proves the statistics screen shows its own.
        ShadowToast.reset();
        Robolectric.buildActivity(StatisticsActivityCL.class).setup();
        idle();
        assertEquals(s(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theClientReadsJsonAfterNoticesAndGivesAFailureCodeOnErrors() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/notice", exchange -> {
            // Text comes before the JSON, and the client must still find the object after it.
            byte[] body = "Notice: something\n{\"success\":1,\"n\":\"2\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.createContext("/broken", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        other.start();
        String base = "http://127.0.0.1:" + other.getAddress().getPort();
        try {
            HttpRequestClient client = new HttpRequestClient();
            // The client takes its parameters as a mutable HashMap, so the immutable Map.of is
            // copied into one.
            JSONObject json = client.makeHttpsRequest(base + "/notice", "POST", new HashMap<>(java.util.Map.of("a", "b c")));
            assertEquals(1, json.getInt("success"));
            assertEquals(2, json.getInt("n"));
            // A 500 reply gives a JSON object with success 0 for both GET and POST.
            assertEquals(0, client.makeHttpsRequest(base + "/broken", "GET", new HashMap<>()).getInt("success"));
            assertEquals(0, client.makeHttpsRequest(base + "/broken", "POST", new HashMap<>()).getInt("success"));
            // A PUT request gets this message back.
            assertEquals("Required field(s) is missing", client.makeHttpsRequest(base + "/notice", "PUT", new HashMap<>()).getString("message"));
        } finally {
            other.stop(0);
        }
        int closed;
        // Binds a free port and then closes it, so nothing listens there when the client connects.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        // A refused connection also gives success 0.
        assertEquals(0, new HttpRequestClient().makeHttpsRequest("http://127.0.0.1:" + closed + "/x", "GET", new HashMap<>()).getInt("success"));
    }
}
