/*
 * Uploads either finished-game statistics or one player's score to an online server, chosen by a
 * mode extra on the start intent. onStartCommand runs on the main thread: it reads the extras,
 * left-pads the score to at least three characters, and hands a parameter map to the single-thread
 * executor. The executor runs the HTTPS request, saves the fields to preferences for a later retry
 * when the reply is a refusal or unreadable, and posts a finishing hook back to the main looper.
 * Each start then queues its own stopSelf behind its upload on that same thread, so the service
 * stops only after the work it was started for.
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

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>
 * SERVICE FOR SENDING GAME STATISTICS
 * AND PLAYER SCORES TO ONLINE DATABASE
 * </b>
 * <p>
 * This Service will be used for uploading game
 * statistics and player scores to an online SQL database
 */

public class GameStatisticsService extends Service {
    /**
     * Static so the background upload methods can read it; it is set in onStartCommand before any
     * upload is queued, and handing the task to the executor makes that write visible to the
     * worker thread.
     */
    private static String playerScoreUrl;
    /**
     * Built the same way from the secure address plus the statistics script path, and read only by
     * uploadStatistics.
     */
    private static String gameScoreUrl;
    /**
     * Shared by both upload paths and only used from the single executor thread.
     */
    private final HttpRequestClient connection = new HttpRequestClient();
    /**
     * Overwritten by every player-score start; it is null when the player extra is missing, which
     * sends that start straight to stopSelf.
     */
    private String playerName = "";
    /**
     * Counts statistics refusals since the last accepted upload; only changed on the executor
     * thread and only logged.
     */
    private int failedTries = 0;
    /**
     * Recreated on each start from the application context, then used from both the main and the
     * executor thread.
     */
    private HelperClass helper;
    private static String logTag;
    // Background + main handler for running the upload off the main thread
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so the finishing hooks and stopSelf calls run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Immutable carrier of the seven statistics fields from onStartCommand to submitStatistics;
     * the constructor arguments map in order to player1 to player4, winner, points and gameType.
     */
    private static class StatisticsRecord {
        final String player1, player2, player3, player4, winner, points, gameType;

        StatisticsRecord(String p1, String p2, String p3, String p4, String wi, String po, String my) {
            player1 = p1;
            player2 = p2;
            player3 = p3;
            player4 = p4;
            winner = wi;
            points = po;
            gameType = my;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // No binding is offered; the service is only ever started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logTag = this.getClass().getSimpleName();
        Log.i(logTag, "onStartCommand");

        Context c = getApplicationContext();
        helper = new HelperClass(c);

        // Every branch below keeps or resets this to START_NOT_STICKY, so the system does not
        // restart the service after killing it unless start requests are still pending.
        int result = START_NOT_STICKY;
        String mode = intent.getStringExtra(getString(R.string.SQL_Mode));

        if(mode != null){
            Log.i(logTag, "mode=" + mode);
            // get push scripts address
            String address = getString(R.string.SQL_AddressSecure_new);
            // Both script URLs are plain concatenations of the shared secure address and a script
            // path resource.
            gameScoreUrl = address +getString(R.string.SQL_GameScorePost_php);
            playerScoreUrl = address + getString(R.string.SQL_PlayerScorePost_php);

            String p1;
            String p2;
            String p3;
            String p4;
            String wi;
            String po;
            String my;
            String p = "";
            StringBuilder pb;

            Log.d(logTag,"Check: 1: " + getString(R.string.SQL_ModePlayerScore).equals(mode) + " 2: " + getString(R.string.SQL_ModeStatistics).equals(mode));

            if( mode.equals(getString(R.string.SQL_ModeStatistics)) ){
                try {
                    Log.d(logTag, "statistics");
                    // statistics
                    String[] ids = intent.getStringArrayExtra(getString(R.string.SQL_players));

                    // Fewer than four ids, or none, skips the upload and reports an error; ids
                    // past the fourth are cleaned but not sent.
                    if (ids != null && ids.length >= 4) {
                        // remove "null" strings
                        for (int i = 0; i < ids.length; i++) {
                            // The literal string "null" becomes an empty string so absent players
                            // upload as empty fields; a real null element would throw here and be
                            // reported by the catch below.
                            if (ids[i].equals("null")) {
                                ids[i] = "";
                            } else {
                                Log.d(logTag, "statistics: ids=" + ids[i]);
                            }
                        }

                        p1 = ids[0];
                        p2 = ids[1];
                        p3 = ids[2];
                        p4 = ids[3];

                        wi = intent.getStringExtra(getString(R.string.SQL_winner));

                        // A missing or null score falls back to "-001", which is already four
                        // characters and so passes the padding loop unchanged.
                        if (intent.hasExtra(getString(R.string.SQL_score)) && intent.getStringExtra(getString(R.string.SQL_score)) != null) {
                            p = intent.getStringExtra(getString(R.string.SQL_score));
                            pb = new StringBuilder(Objects.requireNonNull(p));
                        } else {
                            pb = new StringBuilder("-001");
                            helper.reportError(getString(R.string.SQL_ModeStatistics), "intent does not have score",logTag);
                        }

                        // Fix zeros
                        while (pb.length() < 3) {
                            // Left-pads with zeros to at least three characters, e.g. "7" becomes
                            // "007" and "42" becomes "042", while "123" or anything longer is left
                            // as is.
                            pb.insert(0, "0");
                        }

                        my = intent.getStringExtra(getString(R.string.SQL_gameType));
                        Log.d(logTag, "p2 = " + p2 + " p3 = " + p3 + " p4 = " + p4 + " wi = " + wi + " po = " + pb.toString() + " my = " + my);
                        po = pb.toString();

                        // Async creation of game statistics object and upload
                        submitStatistics(new StatisticsRecord(p1, p2, p3, p4, wi, po, my));

                    } else {
                        result = START_NOT_STICKY;
                        helper.reportError(getString(R.string.SQL_ModeStatistics), "intent does not have players",logTag);
                    }

                } catch (Exception e) {
                    result = START_NOT_STICKY;
                    helper.reportError("Error in mode statistics", e,logTag);
                }
            }else if( mode.equals(getString(R.string.SQL_ModePlayerScore)) ){
                try {
                    Log.d(logTag, "playersScore");
                    // player score
                    playerName = intent.getStringExtra(getString(R.string.SQL_player));
                    // requireNonNull throws when the score extra is missing, so the catch reports
                    // it and no upload is queued for this start.
                    p = intent.getStringExtra(getString(R.string.SQL_score));
                    pb = new StringBuilder(Objects.requireNonNull(p));

                    // Fix zeros
                    while (pb.length() < 3) {
                        Log.d(logTag, "extending po=" + pb);
                        // Same padding rule as statistics mode, e.g. "5" becomes "005".
                        pb.insert(0, "0");
                    }
                    Log.d(logTag, "final po=" + pb);

                    my = intent.getStringExtra(getString(R.string.SQL_gameType));

                    if(playerName != null){
                        Log.d(logTag, "playerScore: player=" + playerName + ", points=" + pb.toString());

                        submitPlayerScore(playerName, pb.toString(), my);

                    }else{
                        Log.d(logTag, "playerScore: player = mull");
                        // Stops at once; every other path stops after its upload.
                        stopSelf();
                    }

                } catch (Exception e) {
                    result = START_NOT_STICKY;
                    helper.reportError("Error in mode statistics", e,logTag);
                }
            }else{
                // An unknown mode does nothing here and falls through to the queued stop below.
                result = START_NOT_STICKY;
                Log.d(logTag, "no mode matching");
            }
        }else {
            // A null mode also reaches the queued stop, so the service does not linger.
            helper.reportError("mode == null", "", logTag);
            result = START_NOT_STICKY;
        }

        // Queued behind this start's upload on the single thread, so the service stops once it is
        // done, unless a later start has come in.
        executor.execute(() -> mainHandler.post(() -> stopSelf(startId)));
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown rejects new tasks but lets queued uploads and stops finish; those still post to
        // the main handler.
        executor.shutdown();
    }

    /**
     * Adds a failed upload's fields to those already saved under the key, joined by ";", so an
     * earlier failure is kept for the later retry.
     */
    private void saveForRetry(int keyId, String line) {
        // Example: with nothing saved, "a;042;x" is stored as is; a second failure "b;007;x" makes
        // "a;042;x;b;007;x". Fields and entries share the ";" separator, so entries are told apart
        // only by their fixed field count, three for player scores and seven for statistics.
        String saved = helper.getPrefString(getString(keyId), "");
        helper.setPrefString(getString(keyId), saved.isEmpty() ? line : saved + ";" + line);
    }

    /* ******** ASYNC OPERATION TRIGGERED FROM onStartCommand ******** */

    private void submitPlayerScore(String p1, String pb, String my) {
        // Runs on the main thread and only builds the request map before queuing the upload, so
        // this catch covers map building and resource lookups, not the request itself.
        Log.i(logTag, "asyncTaskCreateNewPlayerScore");

        try {
            Log.d(logTag, "doInBackground");
            Log.d(logTag, "asyncTaskCreateNewPlayerScore: p1=" + p1 + ", points=" + pb + ", maxiyatzy?=" + my);
            // "my" carries the game type extra; one more entry, whose key and value both come from
            // resources, is added after the three score fields.
            HashMap<String, String> params = new HashMap<>();
            params.put("player",p1);
            params.put("score",pb);
            params.put("my",my);
            String secretKey = getApplicationContext().getString(R.string.SQL_SecretText);
            params.put(secretKey,getApplicationContext().getString(R.string.SQL_SecretValue));
            for(String key :params.keySet()){
                // Never write the secret value to the log
                Log.d(logTag,"check: "+key+" = "+ (key.equals(secretKey) ? "***" : params.get(key)));
            }
            // Run the actual upload off the main thread
            executor.execute(() -> runPlayerScoreUpload(params));
        } catch (Exception e) {
            helper.reportError("asyncTaskCreateNewPlayerScore", e,logTag);
        }
    }

    /**
     * Runs on the executor thread. A "success" value of 1 counts as accepted; any other value
     * saves "player;score;my" for retry. A reply without a readable "success" raises
     * JSONException, which also saves the fields and shows a toast.
     */
    private void uploadPlayerScore(HashMap<String, String> params) {
        Log.i(logTag, "asyncTaskCreateNewPlayerScoreBackground");

        try {
            Log.d(logTag, "asyncTaskCreateNewPlayerScoreBackground: url=" + playerScoreUrl);
            JSONObject json = connection
                    .makeHttpsRequest(playerScoreUrl, getString(R.string.SQL_POST), params);

            // Checking for SUCCESS TAG
            Log.d(logTag, "asyncTaskCreateNewPlayerScoreBackground: Create Response: " + json.toString());
            int success = json.getInt("success");

            if (success == 1) {
                Log.d(logTag, "asyncTaskCreateNewPlayerScoreBackground: player score uploaded successfully!");
            } else {
                Log.d(logTag, "asyncTaskCreateNewPlayerScoreBackground: player score uploaded failed!");
                // Save parameters in case of a failed upload
                String line = params.get("player") + ";" + params.get("score") + ";" + params.get("my");
                // Saved as "player;score;my" after any line saved before.
                saveForRetry(R.string.playerScoreSavedPrefKey, line);
            }
            // Only reached when the reply parsed, so accepted and refused uploads alike send their
            // success code and raw reply through helper.uploadDataToFirebase.
            HashMap<String, Object> data = new HashMap<>();
            data.put("success", success);
            data.put("response", json.toString());
            helper.uploadDataToFirebase("SQL upload", data,logTag);
        } catch (JSONException e) {
            helper.reportError("Error reading response ", e,logTag);

            // Failed to send data to database, save the player score parameters in case to be able to try later
            String line = params.get("player") + ";" + params.get("score") + ";" + params.get("my");
            saveForRetry(R.string.playerScoreSavedPrefKey, line);
            helper.showToast("Saving data for playerScore", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Called on the main thread by postPlayerScoreResult after the upload returns; it only logs.
     */
    private void onPlayerScoreUploadFinished() {
        Log.i(logTag, "asyncTaskCreateNewPlayerScoreForeground");
    }

    /**
     * Mirrors submitPlayerScore with the seven statistics fields under the short keys p1 to p4,
     * wi, po and my.
     */
    private void submitStatistics(StatisticsRecord stat) {
        Log.i(logTag, "asyncTaskCreteNewScoreStat");

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("p1",stat.player1);
            params.put("p2",stat.player2);
            params.put("p3",stat.player3);
            params.put("p4",stat.player4);
            params.put("wi",stat.winner);
            params.put("po",stat.points);
            params.put("my",stat.gameType);
            String secretKey = getApplicationContext().getString(R.string.SQL_SecretText);
            params.put(secretKey,getApplicationContext().getString(R.string.SQL_SecretValue));
            for(String key :params.keySet()){
                // Never write the secret value to the log
                Log.d(logTag,"check: "+key+" = "+ (key.equals(secretKey) ? "***" : params.get(key)));
            }
            // Run the actual upload off the main thread
            executor.execute(() -> runStatisticsUpload(params));
        } catch (Exception e) {
            helper.reportError("asyncTaskCreteNewScoreStat", e,logTag);
        }
    }

    /**
     * Runs on the executor thread with the same success rule as uploadPlayerScore, but a refusal
     * also shows a toast and raises failedTries; the seven fields are saved in key order p1, p2,
     * p3, p4, wi, po, my.
     */
    private void uploadStatistics(HashMap<String, String> params) {
        Log.i(logTag, "asyncTaskCreteNewScoreStatBackground");

        try {
            Log.d(logTag, "asyncTaskCreteNewScoreStatBackground: url=" + gameScoreUrl);
            JSONObject json = connection
                    .makeHttpsRequest(gameScoreUrl, getString(R.string.SQL_POST), params);

            // Checking for SUCCESS TAG
            Log.d(logTag, "asyncTaskCreteNewScoreStatBackground: Create Response: " + json.toString());
            int success = json.getInt("success");

            if (success == 1) {
                Log.d(logTag, "asyncTaskCreteNewScoreStatBackground: score uploaded successfully!");
                // Upload succeeded, reset the failed tries counter
                failedTries = 0;
            } else {
                Log.d(logTag, "asyncTaskCreteNewScoreStatBackground: core uploaded failed!");
                // Save parameters in case of a failed upload
                String line = params.get("p1") + ";" + params.get("p2") + ";" + params.get("p3") + ";" + params.get("p4") + ";" + params.get("wi") + ";" + params.get("po") + ";" + params.get("my");
                saveForRetry(R.string.statScoreSavedPrefKey, line);
                helper.showToast("Saving data for statScore", Toast.LENGTH_SHORT);
                // Only a refusal counts here; a JSONException saves the fields without touching
                // the counter.
                failedTries++;
                Log.d(logTag, "tries = " + failedTries);
            }
        } catch (JSONException e) {
            helper.reportError("asyncTaskCreteNewScoreStatBackground", e,logTag);
            // An unreadable reply saves the fields as a refusal does.
            String line = params.get("p1") + ";" + params.get("p2") + ";" + params.get("p3") + ";" + params.get("p4") + ";" + params.get("wi") + ";" + params.get("po") + ";" + params.get("my");
            saveForRetry(R.string.statScoreSavedPrefKey, line);
        }
    }

    /**
     * Called on the main thread by postStatisticsResult after the upload returns; it only logs.
     */
    private void onStatisticsUploadFinished() {
        Log.i(logTag, "asyncTaskCreteNewScoreStatForeground");
    }

    /** Runs on the main thread after the player-score upload. */
    private void postPlayerScoreResult() {
        Log.d(logTag, "handler.post");
        onPlayerScoreUploadFinished();
    }

    /** Run the player-score upload off the main thread, then post back. */
    private void runPlayerScoreUpload(HashMap<String, String> params) {
        // Runs on the executor thread; the post is queued only after the upload returns, so the
        // hook never runs before the upload has finished or saved its fields.
        Log.d(logTag, "executor.execute");
        uploadPlayerScore(params);
        mainHandler.post(this::postPlayerScoreResult);
    }

    /** Runs on the main thread after the statistics upload. */
    private void postStatisticsResult() {
        Log.d(logTag, "handler.post");
        onStatisticsUploadFinished();
    }

    /** Run the statistics upload off the main thread, then post back. */
    private void runStatisticsUpload(HashMap<String, String> params) {
        Log.d(logTag, "executor.execute");
        // Same order as runPlayerScoreUpload: upload first, then the finishing hook on the main
        // thread.
        uploadStatistics(params);
        mainHandler.post(this::postStatisticsResult);
    }
}
