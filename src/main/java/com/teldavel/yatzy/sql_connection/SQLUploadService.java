/*
 * Android started service that sends either one game-statistics row or a queue of per-player
 * scores to two server scripts, chosen by the mode extra in onStartCommand. Each attempt is first
 * delayed 200 ms on the main-thread Handler, which builds the POST map there, and the blocking
 * HttpRequestClient call then runs on a single background thread. The reply decides whether the
 * upload ends, retries or moves on to the next player. A failed row is saved as a semicolon-joined
 * preference string and retried until three attempts have been made. runningUploads counts open
 * start commands, and endUpload stops the service when that count reaches zero; players, points,
 * gameType, the try counters and pendingStatistics are single fields that a later start command
 * overwrites.
 */
package com.teldavel.yatzy.sql_connection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.teldavel.yatzy.R;
import com.teldavel.yatzy.help_files.HelperClass;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link SQLUploadService SQLUploadService.java}
 * {@code Service} for uploading either the player scores or the game statistics.
 * Background work runs on an {@code ExecutorService}, results are posted back
 * to the main thread with a {@code Handler}.
 * <p>
 * Uploads are queued with 200ms between each attempt.
 * </p>
 */
public class SQLUploadService extends Service {

    /**
     * Queue of player names still to send. The head is removed after each successful upload, and
     * points is trimmed in step, so players[0] always pairs with points[0].
     */
    private String[] players;
    private String[] points;
    private String gameType;
    private static String statisticsUrl;
    private static String playerScoreUrl;
    private final ExecutorService executor;
    private final Handler handler;
    private final HttpRequestClient httpClient = new HttpRequestClient();
    /**
     * Attempt number for the current player, from 1 to 3. It reaches 4 only when the upload is
     * given up, and it also appears in the result keys.
     */
    private int playerTries = 1;
    /**
     * Attempt number for the statistics row, with the same 1 to 3 range and the same role in the
     * result keys.
     */
    private int statisticsTries = 1;
    /**
     * Uploads that start commands began and that have not ended; the service stops when none is
     * left.
     */
    private int runningUploads = 0;
    private HelperClass helper;
    private static String logTag;
    private final int pendingLimit = 200;
    /**
     * Log of every attempt's params and response plus the final tries and success values. The
     * whole map is sent with uploadSqlData after each attempt, so entries accumulate across
     * attempts.
     */
    private final HashMap<String, Object> playerResults;
    private final HashMap<String, Object> statisticsResults;
    /**
     * 1-based number of the player being sent. It rises only on success, so retries of one player
     * share a number in the result keys.
     */
    private int playerIndex = 1;
    /**
     * Row built by the statistics start command and read again by each delayed attempt, so retries
     * resend the same values.
     */
    private StatisticsParams pendingStatistics;

    /**
     * Holder for the seven statistics values, built once per start command and only read
     * afterwards.
     */
    private static class StatisticsParams {
        final String player1, player2, player3, player4, winner, points, gameType;

        StatisticsParams(String p1, String p2, String p3, String p4,
                         String winner, String points, String gameType) {
            this.player1 = p1;
            this.player2 = p2;
            this.player3 = p3;
            this.player4 = p4;
            this.winner = winner;
            this.points = points;
            this.gameType = gameType;
        }
    }

    public SQLUploadService() {
        players = new String[0];
        points = new String[0];
        playerResults = new HashMap<>();
        statisticsResults = new HashMap<>();
        // One background thread runs each queued HTTP call in submission order, so at most one
        // request is in flight at a time.
        executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper, so delayed starts and endUpload run on the main thread
        // whichever thread posts them.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logTag = this.getClass().getSimpleName();
        Log.i(logTag, "onStartCommand");

        Context applicationContext = getApplicationContext();
        helper = new HelperClass(applicationContext);

        // Step 1, get mode.
        String mode = intent.getStringExtra(getString(R.string.SQL_Mode));
        // Without a mode nothing is scheduled, and runningUploads stays unchanged.
        if (mode == null)
            helper.reportError("mode == null", "", logTag);
        else {
            Log.i(logTag, "mode=" + mode);
            String baseUrl = getString(R.string.SQL_AddressSecure_new);
            statisticsUrl = baseUrl + getString(R.string.SQL_GameScorePost_php);
            playerScoreUrl = baseUrl + getString(R.string.SQL_PlayerScorePost_php);

            Log.d(logTag, "Check: 1: " + getString(R.string.SQL_ModePlayerScore).equals(mode) +
                    " 2: " + getString(R.string.SQL_ModeStatistics).equals(mode));

            // Step 2, act based on mode.
            if (mode.equals(getString(R.string.SQL_ModeStatistics))) {
                // Save game statistics
                try {
                    Log.d(logTag, "statistics");
                    String[] ids = intent.getStringArrayExtra(getString(R.string.SQL_players));

                    // Four ids are needed because p1 to p4 are read by index; any extra entries
                    // are ignored.
                    if (ids == null || ids.length < 4) {
                        helper.reportError(getString(R.string.SQL_ModeStatistics), "intent does not have players", logTag);
                        return START_NOT_STICKY;
                    }

                    // Step 3, get relevant data
                    for (int i = 0; i < ids.length; i++) {
                        // The literal text "null" becomes an empty field. For example,
                        // {"Ann","Bob","null","null"} sends p3 and p4 as empty strings.
                        if (ids[i].equals("null")) {
                            ids[i] = "";
                        } else {
                            Log.d(logTag, "statistics: ids=" + ids[i]);
                        }
                    }
                    String p1 = ids[0], p2 = ids[1], p3 = ids[2], p4 = ids[3];

                    String wi = intent.getStringExtra(getString(R.string.SQL_winner));
                    StringBuilder po;
                    if (intent.hasExtra(getString(R.string.SQL_score)) && intent.getStringExtra(getString(R.string.SQL_score)) != null) {
                        po = new StringBuilder(Objects.requireNonNull(intent.getStringExtra(getString(R.string.SQL_score))));
                    } else {
                        // A missing score is sent as "-001", which already has four characters, so
                        // the padding below leaves it alone.
                        po = new StringBuilder("-001");
                        helper.reportError(getString(R.string.SQL_ModeStatistics), "intent does not have score", logTag);
                    }

                    // Left-pads with zeros to at least three characters: "7" becomes "007", "42"
                    // becomes "042", and "1234" stays as it is.
                    while (po.length() < 3) {
                        po.insert(0, "0");
                    }

                    gameType = intent.getStringExtra(getString(R.string.SQL_gameType));

                    Log.d(logTag, "p2 = " + p2 + " p3 = " + p3 + " p4 = " + p4 + " wi = " + wi +
                            " po = " + po.toString() + " my = " + gameType);

                    pendingStatistics = new StatisticsParams(p1, p2, p3, p4, wi, po.toString(), gameType);

                    // Step 4, schedule the upload delayed by 200 ms; it sends the row once, with
                    // its own 3 attempts
                    statisticsTries = 1;
                    // The matching endUpload is posted when this row succeeds, fails a third time,
                    // or gets a reply without a success field.
                    runningUploads++;
                    uploadStatistics();
                } catch (Exception e) {
                    helper.reportError("Error in mode statistics", e, logTag);
                }
            } else if (mode.equals(getString(R.string.SQL_ModePlayerScore))) {
                try {
                    Log.d(logTag, "playersScore");

                    gameType = intent.getStringExtra(getString(R.string.SQL_gameType));
                    players = intent.getStringArrayExtra(getString(R.string.SQL_players));
                    points = intent.getStringArrayExtra(getString(R.string.SQL_scores));
                    if (players != null) {
                        Log.d(logTag, "playerScore: Arrays.toString(players) = " + Arrays.toString(players));
                    }
                    if (points != null) {
                        Log.d(logTag, "playerScore: Arrays.toString(points) = " + Arrays.toString(points));
                    }
                    Log.d(logTag, "playerScore: my = " + gameType);

                    // Both arrays must be present, since each players[i] is sent with points[i].
                    if (players == null || points == null) {
                        helper.reportError(getString(R.string.SQL_ModePlayerScore), "pl " + (players != null)
                                + ", po" + (points != null), logTag);
                        return START_NOT_STICKY;
                    }

                    playerTries = 1;
                    // An empty players array still counts here, because uploadNextPlayerScore then
                    // calls endUpload at once and brings the count back down.
                    runningUploads++;
                    uploadNextPlayerScore();
                } catch (Exception e) {
                    helper.reportError("Error in mode statistics", e, logTag);
                }
            } else {
                Log.d(logTag, "no mode matching");
            }
        }

        return START_NOT_STICKY;
    }

    private void uploadStatistics() {
        // Only schedules the work; runStatisticsUpload starts it on the main thread 200 ms later.
        // Retries posted from the background thread also pass through here.
        Log.d(logTag, "UploadStatistics");
        try {
            Log.d(logTag, "myParams = " + pendingStatistics.toString());

            // Delay 200 ms before execution,
            handler.postDelayed(this::runStatisticsUpload, 200);

        } catch (Exception e) {
            helper.reportError("UploadStatistics", e, logTag);
        }
    }

    /**
     * Runs on the main thread: builds the POST map for one player and queues the blocking request
     * on the executor.
     */
    private void createPlayerScore(final String p1, final String po, final String my) {
        // called from uploadNextPlayerScore, delayed 200ms

        try {
            Log.d(logTag, "asyncTaskCreateNewPlayerScore, doInBackground");
            Log.d(logTag, "CreateNewPlayerScore: p1=" + p1 + ", points=" + po + ", maxiyatzy?=" + my);

            HashMap<String, String> params = new HashMap<>();
            params.put("player", p1);
            params.put("score", po);
            params.put("my", my);
            // Add my secret text to identify request
            String secretKey = getApplicationContext().getString(R.string.SQL_SecretText);
            params.put(secretKey,
                    getApplicationContext().getString(R.string.SQL_SecretValue));

            for (String key : params.keySet()) {
                // never log the secret value
                Log.d(logTag, "check: " + key + " = " + (key.equals(secretKey) ? "***" : params.get(key)));
            }

            // The request waits behind any earlier request on the single background thread.
            executor.execute(() -> runPlayerScoreUpload(params));
        } catch (Exception e) {
            helper.reportError("asyncTaskFunction", e, logTag);
        }
    }

    /**
     * Runs on the executor thread. Success drops the head of the queue and moves on to the next
     * player or ends the upload. Any other success value saves the row and resends the same player
     * until three attempts have been used.
     */
    private void sendPlayerScore(final HashMap<String, String> params) {
        // Run on separate background thread
        Log.i(logTag, "asyncTaskCreateNewPlayerScoreBackground");

        try {
            Log.d(logTag, "CreateNewPlayerScore: url=" + playerScoreUrl);
            JSONObject json = httpClient.makeHttpsRequest(playerScoreUrl, getString(R.string.SQL_POST), params);
            Log.d(logTag, "CreateNewPlayerScore: Create Response: " + json.toString());

            // Keys combine the player number and the try number; for example, the second attempt
            // for the first player writes "player1/try2 response".
            playerResults.put("player" + playerIndex + "/try" + playerTries + " response",
                    json.toString());
            // getInt throws JSONException when the response has no success field, for example when
            // the client returned an empty object. That path saves the row with setPrefString
            // but schedules no retry.
            int success = json.getInt("success");

            // check log cat for response
            if (success == 1) {
                Log.d(logTag, "CreateNewPlayerScore: player score uploaded successfully!");
                // Remove player and points from queue
                this.players = Arrays.copyOfRange(this.players, 1, this.players.length);
                points = Arrays.copyOfRange(points, 1, points.length);

                Log.d(logTag, "loopPlayersAndUploadPlayerScore: Arrays.toString(players) = " + Arrays.toString(this.players));
                Log.d(logTag, "loopPlayersAndUploadPlayerScore: Arrays.toString(points) = " + Arrays.toString(points));

                playerIndex++;  // use numbers to keep track of upload numbers

                // Next player, reset try counter
                if (this.players.length > 0) {
                    playerTries = 1;
                    uploadNextPlayerScore();
                } else {
                    handler.post(this::endUpload);
                }
            } else {
                Log.d(logTag, "CreateNewPlayerScore: player score uploaded failed!");
                // The failed row is saved with setPrefString as "player;score;my". Any success
                // other than 1 counts as a failure.
                String save = params.get("player") + ";" + params.get("score") + ";" + params.get("my");
                helper.setPrefString(getString(R.string.playerScoreSavedPrefKey), save);
                playerTries++;
                Log.d(logTag, "triesP = " + playerTries);
                // playerTries is 2 after the first failure and 4 after the third, so each player
                // gets three attempts; after that the remaining players are not sent and the
                // service is released.
                if (playerTries <= 3) {
                    uploadNextPlayerScore();
                } else {
                    handler.post(this::endUpload);
                }
            }

            // Overwritten after every attempt, so the uploaded map shows the latest counter and
            // result.
            playerResults.put("tries final", playerTries);
            playerResults.put("success final", success);

            // Called after every attempt, successful or not, and sends the log accumulated so far.
            helper.uploadSqlData(playerResults, logTag, "PlayerScorePost");

        } catch (JSONException e) {
            // Ends this start command's upload at once, after saving the row and showing a short
            // toast.
            helper.reportError("Error reading response ", e, logTag);
            String save = params.get("player") + ";" + params.get("score") + ";" + params.get("my");
            helper.setPrefString(getString(R.string.playerScoreSavedPrefKey), save);
            helper.showToast("Saving data for playerScore", Toast.LENGTH_SHORT);
            handler.post(this::endUpload);
        }
    }

    private void onPlayerScoreStarted() {
        // Run on Main Thread
        Log.i(logTag, "asyncTaskCreateNewPlayerScoreForeground");
    }

    /**
     * Main-thread step of a statistics attempt: copies the row into the short POST keys p1 to p4,
     * wi, po and my, then queues the request.
     */
    private void sendStatistics(StatisticsParams params) {
        Log.i(logTag, "asyncTaskFunction");

        try {
            Log.d(logTag, "CreteNewStat, doInBackground");

            // Step 6, create dictionary to send with POST
            HashMap<String, String> statParams = new HashMap<>();
            statParams.put("p1", params.player1);
            statParams.put("p2", params.player2);
            statParams.put("p3", params.player3);
            statParams.put("p4", params.player4);
            statParams.put("wi", params.winner);
            statParams.put("po", params.points);
            statParams.put("my", params.gameType);
            // Add my secret text to identify request
            String secretKey = getApplicationContext().getString(R.string.SQL_SecretText);
            statParams.put(secretKey,
                    getApplicationContext().getString(R.string.SQL_SecretValue));

            for (String key : statParams.keySet()) {
                // never log the secret value
                Log.d(logTag, "check: " + key + " = " + (key.equals(secretKey) ? "***" : statParams.get(key)));
            }

            executor.execute(() -> runStatisticsPost(statParams));
        } catch (Exception e) {
            helper.reportError("asyncTaskFunction", e, logTag);
        }
    }

    /**
     * Executor-thread step: a single POST. Success 1 ends the upload; any other value saves the
     * row and schedules another delayed attempt until three are used.
     */
    private void sendStatisticsRequest(final HashMap<String, String> statParams) {
        // Run on separate background thread

        Log.i(logTag, "asyncTaskFunctionBackground");

        try {
            // Step 7, use url to post score data
            Log.d(logTag, "CreteNewStat: url=" + statisticsUrl);
            JSONObject json = httpClient.makeHttpsRequest(statisticsUrl, getString(R.string.SQL_POST), statParams);
            Log.d(logTag, "CreteNewStat: Create Response: " + json.toString());

            // Add the parameters to the dataset
            statisticsResults.put("try" + statisticsTries + " params", statParams.toString());
            statisticsResults.put("try" + statisticsTries + " response", json.toString());

            int success = json.getInt("success");

            // check log cat for response
            if (success == 1) {
                Log.d(logTag, "CreteNewStat: score uploaded successfully!");
                handler.post(this::endUpload);
            } else {
                Log.d(logTag, "CreteNewStat: score uploaded failed!");
                String save = statParams.get("p1") + ";" + statParams.get("p2") + ";" + statParams.get("p3") + ";" + statParams.get("p4") + ";"
                        + statParams.get("wi") + ";" + statParams.get("po") + ";" + statParams.get("my");
                // Saved in the order p1;p2;p3;p4;wi;po;my, and each failed attempt writes the same
                // row again under the same key.
                helper.setPrefString(getString(R.string.statScoreSavedPrefKey), save);
                statisticsTries++;
                Log.d(logTag, "triesS = " + statisticsTries);
                // Same limit as for players: the third failure raises the counter to 4 and ends
                // the upload.
                if (statisticsTries <= 3) {
                    uploadStatistics();
                } else {
                    handler.post(this::endUpload);
                }
            }

            statisticsResults.put("tries final", statisticsTries);
            statisticsResults.put("success final", success);
            // Unlike the player log, the final response is also kept under its own key.
            statisticsResults.put("response final", json.toString());

            helper.uploadSqlData(statisticsResults, logTag, "GameStatPost");

        } catch (JSONException e) {
            helper.reportError("CreteNewStat", e, logTag);
            handler.post(this::endUpload);
        }
    }

    private void onStatisticsStarted() {
        // Run on Main Thread
        Log.i(logTag, "asyncTaskFunctionForeground");
    }

    /**
     * Runs on the main thread 200 ms after uploadStatistics posted it, and sends whatever
     * pendingStatistics holds at that moment.
     */
    private void runStatisticsUpload() {
        Log.i(logTag, "UploadStatistics, delayed 200ms");
        sendStatistics(pendingStatistics);
    }

    /**
     * Main-thread follow-up posted after each player attempt; it only logs.
     */
    private void onPlayerScorePosted() {
        Log.d(logTag, "handler.post");
        onPlayerScoreStarted();
    }

    /**
     * The blocking request runs first, and only then is the follow-up posted, so it lands after
     * anything sendPlayerScore itself posted.
     */
    private void runPlayerScoreUpload(final HashMap<String, String> params) {
        Log.d(logTag, "executor.execute");
        sendPlayerScore(params);

        // Then start postHandler on main thread
        handler.post(this::onPlayerScorePosted);
    }

    private void onStatisticsPosted() {
        Log.d(logTag, "handler.post");
        onStatisticsStarted();
    }

    /**
     * Same order as for player scores: the request runs first, then the logging follow-up is
     * posted.
     */
    private void runStatisticsPost(final HashMap<String, String> statParams) {
        Log.d(logTag, "executor.execute");
        sendStatisticsRequest(statParams);

        // Then start postHandler on main thread
        handler.post(this::onStatisticsPosted);
    }

    /**
     * Main-thread step 200 ms after uploadNextPlayerScore: records the attempt's params under the
     * current player and try numbers, then builds and queues the request.
     */
    private void uploadPlayerScoreDelayed(String p, StringBuilder po) {
        Log.i(logTag, "loopPlayersAndUploadPlayerScore, delayed 200ms");

        Log.d(logTag, "player = " + p);

        // Add the parameters to the dataset
        playerResults.put("player" + playerIndex + "/try" + playerTries + " params",
                p + " " + po.toString() + " " + gameType);

        createPlayerScore(p, po.toString(), gameType);
    }

    /**
     * Works only on the head of the queue, so a failure resends the same player and a success
     * sends the next one.
     */
    private void uploadNextPlayerScore() {
        Log.d(logTag, "loopPlayersAndUploadPlayerScore");

        // Step 1, Check for available data
        if (players.length > 0) {
            try {
                Log.d(logTag, "players[0] = " + players[0]);
                Log.d(logTag, "points[0] = " + points[0]);

                String p = players[0];
                // Points use the same three-character zero padding as the statistics score, so "5"
                // is sent as "005".
                StringBuilder po = new StringBuilder(points[0]);
                while (po.length() < 3) {
                    Log.d(logTag, "extending po=" + po);
                    po.insert(0, "0");
                }
                Log.d(logTag, p + ": final po=" + po);

                // p and po are captured now, so the delayed task sends these values even if the
                // arrays change during the 200 ms wait.
                handler.postDelayed(() -> uploadPlayerScoreDelayed(p, po), 200);

            } catch (Exception e) {
                helper.reportError("loopPlayersAndUploadPlayerScore", e, logTag);
            }
        } else {
            Log.d(logTag, "loopPlayersAndUploadPlayerScore: players == mull");
            endUpload();  // else, service will stay in memory indefinitely
        }
    }

    /**
     * Runs on the main thread when one start command's upload has ended, whatever its outcome. The
     * service stops once no other upload is running.
     */
    private void endUpload() {
        // runningUploads is raised in onStartCommand and lowered here, both on the main thread.
        // The <= 0 test also stops the service if an extra call pushes the count below zero.
        runningUploads--;
        if (runningUploads <= 0) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new tasks but lets an already queued request run to completion.
        executor.shutdown();
    }
}
