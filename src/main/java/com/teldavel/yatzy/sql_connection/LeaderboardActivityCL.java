/*
 * Fetches an online leaderboard over HTTPS for a chosen time span and shows it as two lists, top
 * players and best results, with load-more icons and a time-span spinner. A load runs onResume or
 * after a user action through loadLeaderboard and requestLeaderboard on the main thread, which
 * shows the progress group. The single background thread then runs executeRequest, and
 * parseLeaderboardResponse fills the shared result fields. The handler posts
 * showLeaderboardResults back to the main thread, which binds adapters and schedules a delayed
 * height adaptation that finally hides the progress group. Row counts grow with load-more clicks
 * and reset when the span changes, and received bytes are measured per load and uploaded in
 * onStop.
 */
package com.teldavel.yatzy.sql_connection;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.teldavel.yatzy.R;
import com.teldavel.yatzy.binding.LeaderboardBinding;
import com.teldavel.yatzy.binding.LocalHighscoreBinding;
import com.teldavel.yatzy.help_files.HelperClass;
import com.teldavel.yatzy.help_files.myBaseActivity;
import com.teldavel.yatzy.help_files.MenuHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardActivityCL extends myBaseActivity {
    
    /**
     * Snapshot of the content layout's constraints, cloned in initialize before any height
     * adaptation; resetListHeights reapplies it so each load starts from the original list
     * heights, not ones shrunk by an earlier adaptListViewHeights.
     */
    private ConstraintSet constraintSet;
    private String logTag;
    private ActionBar actionBar;
    private Context context;
    /**
     * Built once in initialize from two string resources; every request in
     * parseLeaderboardResponse goes to this address.
     */
    private static String serverUrl;
    /**
     * Time-span key sent with every request; it starts as the SQL_default resource value, and
     * while it still equals that value showLeaderboardResults rebuilds the spinner after each
     * load.
     */
    private String currentTimeSpan;
    private String playerName;
    /**
     * Parallel by position: timeSpanKeys[i] is a server key and timeSpanData[i] its value, where a
     * value equal to the zero string disables entry i; timeSpanLabels come from a resource array
     * and are matched to these only by index.
     */
    private String[] timeSpanData, timeSpanKeys, timeSpanLabels;
    /**
     * Entries added by logNetworkUsage when a load received data; sendNetworkData uploads them and
     * replaces the map.
     */
    private HashMap<String, Object> networkData = new HashMap<>();
    private HelperClass helper;
    private LeaderboardBinding binding;
    private final HttpRequestClient requester = new HttpRequestClient();
    
    
    /**
     * Cap on requested rows: once a list's request count reaches 100, its load-more icon is hidden
     * even if the server reports more rows.
     */
    private final int maxRowsLimit = 100;
    /**
     * Current page sizes sent to the server; load-more adds 10 (top) or 20 (best), and a spinner
     * change resets them to 10 and 20.
     */
    private int rowsTopRequested = 10;
    private int rowsBestRequested = 20;
    /**
     * Row totals reported by the server in the "amount" array, refreshed by every successful parse
     * and compared with the requested counts.
     */
    private int rowsTopMaxServer = 0;
    private int rowsBestMaxServer = 0;
    private boolean canLoadMoreTop = false;
    private boolean canLoadMoreBest = false;
    /**
     * Each row holds four strings: columns 0 and 1 are a yatzy name/value pair, columns 2 and 3 a
     * maxi yatzy pair, which is the shape LeaderboardAdapter reads.
     */
    private ArrayList<ArrayList<String>> bestResults = new ArrayList<>();
    private ArrayList<ArrayList<String>> topResults = new ArrayList<>();
    private LeaderboardAdapter adapter = null;
    /**
     * Set from the server's "times_def" pair; setupTimeSpinner selects the key equal to it, and
     * while it stays empty no key matches.
     */
    private String defaultTimeSpan = "";
    /**
     * Baseline byte count and start time recorded when a load starts, read when its results are
     * shown.
     */
    private long lastTotalRxBytes = 0;
    private long lastNetworkTime = 0;
    /**
     * Toggled by the test menu item; while true, each request carries an extra test parameter.
     */
    private boolean testing = false;

    /**
     * One worker thread, so requests run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper; background results and time-span arrays are posted through it so
     * views and spinner data are touched only on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Click handler for both load-more icons: it enlarges the matching request count and reloads,
     * which re-requests both lists with the new sizes. Example: a best-list click turns 20 into 40
     * while the top count stays as it was. The last log line runs for every click, matched or not.
     */
    public void onClickLoadMoreData(View v) {
        Log.i(logTag, "onClickLoadMoreData");
        int id = v.getId();
        if (id == binding.bottomLoadMoreIcon.getId()) {
            Log.d(logTag,"Load more BEST");
            Log.d(logTag,"amountOfRowsBestMaxServer " + rowsBestMaxServer);
            Log.d(logTag,"amountOfRowsBestRequested " + rowsBestRequested);
            Log.d(logTag,"totalLimit " + this.maxRowsLimit);
            rowsBestRequested = rowsBestRequested + 20;
            loadLeaderboard();
        } else if (id == binding.topLoadMoreIcon.getId()) {
            Log.d(logTag,"Load more TOP");
            Log.d(logTag,"amountOfRowsTopMaxServer " + rowsTopMaxServer);
            Log.d(logTag,"amountOfRowsTopRequested " + rowsTopRequested);
            Log.d(logTag,"totalLimit " + this.maxRowsLimit);
            rowsTopRequested = rowsTopRequested + 10;
            loadLeaderboard();
        }
        Log.d(logTag,"Load more NOTHING");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        super.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        logTag = this.getClass().getSimpleName();
        getIntent().getBooleanExtra("testNewLayout", false);
        // The binding's root replaces this layout two lines later, and only views reached through
        // binding are used afterwards.
        setContentView(R.layout.activity_leaderboard_cl);
        binding = LeaderboardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // initialize creates helper, which setupActionBar uses on its error path and the
        // preference read below needs, so it must run first.
        initialize();
        setupActionBar();

        // Stored name that LeaderboardAdapter compares with each row's name columns to highlight
        // the player's own entries.
        playerName = this.helper.getPrefString(getString(R.string.namePrefKey), "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(logTag, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.default_menu, menu);
        getMenuInflater().inflate(R.menu.help_menu, menu);
        // The test menu, whose item toggles testing, is added only for test users.
        if (helper.isTestUser()) {
            Log.i(logTag, "adding test menu");
            getMenuInflater().inflate(R.menu.test_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(logTag, "onOptionsItemSelected");
        if (item.getItemId() == R.id.menu_back) {
            super.onBackPressed();
            Log.i(logTag, "onBackPressed");
        } else {
            if (item.getItemId() == R.id.menu_action_test) {
                testing = !testing;
                Log.i(logTag, "testing = " + testing);
                if (testing) {
                    helper.showToast("testing", Toast.LENGTH_SHORT);
                }
                loadLeaderboard();
            } else {
                return new MenuHandler(this).handleMenuItem(item);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(logTag, "onResume");
        this.helper.setPrefBoolean("appActive", true);
        // Each resume starts a fresh load with the current span and row counts, so returning to
        // the screen refreshes the lists.
        loadLeaderboard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(logTag, "onStop");
        // Flushes the network measurements gathered while the screen was visible.
        sendNetworkData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running finishes; the thread then ends.
        executor.shutdown();
    }

    private void initialize() {
        Log.i(logTag, "initiate");
        // Helper is built on the application context, and this context is also used later by the
        // adapters and network logging.
        context = getApplicationContext();
        helper = new HelperClass(context);

        serverUrl = getString(R.string.SQL_AddressSecure_new) + getString(R.string.SQL_leaderboard_file_php);

        ConstraintLayout myLayout = binding.contentLayout;
        constraintSet = new ConstraintSet();
        // Cloned here, before any load, so the saved constraints are the layout's original ones.
        constraintSet.clone(myLayout);

        // Starting on the default key makes the first showLeaderboardResults build the spinner,
        // and choosing this key in the spinner does not trigger a reload.
        currentTimeSpan = getString(R.string.SQL_default);
        
    }

    private void setupActionBar() {
        Log.i(logTag, "getActionbar");
        try {
            // The action bar exists only when the window has the action bar feature requested in
            // onCreate; without it nothing is configured.
            if (this.getActionBar() != null) {
                this.getActionBar().setDisplayHomeAsUpEnabled(true);
                this.actionBar = this.getActionBar();
                this.actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
                        | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
                this.actionBar.setTitle(this.getString(R.string.app_name));
                this.actionBar.setSubtitle(R.string.Because_I_can);
            }
        } catch (NullPointerException e) {
            helper.reportError("getActionBar failed: e=", e.toString(), logTag);
        }
    }

    /**
     * Runs only for advanced users. With startLogging true it records a baseline; with false it
     * stores the bytes received since then in whole KiB, using integer division, together with the
     * elapsed time. Example: baseline 1,000,000 and now 1,204,800 gives 204,800 / 1024 = 200 kb. A
     * result of 0 adds no entry.
     */
    private void logNetworkUsage(boolean startLogging) {
        Log.d(logTag, "logNetworkData");
        if (this.helper.isAdvancedUser()) {
            Log.d(logTag, "logging = " + startLogging);

            long amountOfData_kb = 0;
            long amountOfTime_MS = 0;

            long nowTotalRxBytes;
            try {
                if (startLogging) {
                    // The per-app query only decides whether counting is supported; the stored
                    // value is the device-wide received total, or 0 when unsupported.
                    lastTotalRxBytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes());
                    lastNetworkTime = System.currentTimeMillis();
                    Log.d(logTag, "logNetworkData, lastTotalRxBytes = " + lastTotalRxBytes);
                } else {
                    nowTotalRxBytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes());

                    Log.d(logTag, "logNetworkData, nowTotalRxBytes = " + nowTotalRxBytes);

                    amountOfData_kb = (nowTotalRxBytes - lastTotalRxBytes) / 1024;
                    amountOfTime_MS = System.currentTimeMillis() - lastNetworkTime;
                    Log.d(logTag, "logNetworkData, amountOfData_kb = " + amountOfData_kb);
                    Log.d(logTag, "logNetworkData, amountOfTime_MS = " + amountOfTime_MS);
                    if (amountOfData_kb > 0) {
                        networkData.put(helper.getTimeFromMs(0L), "kb " + amountOfData_kb + ", ms " + amountOfTime_MS);
                    }
                }
            }catch (Exception e){
                helper.reportError("failed to log network data", e, logTag);
            }
        }
    }

    private void showSpinner(){
        Log.i(logTag, "showSpinner");
        // The progress group is brought to front so it draws above the lists.
        binding.progressGroup.setVisibility(View.VISIBLE);
        binding.progressGroup.bringToFront();
        // INVISIBLE rather than GONE keeps the lists in the layout, so they still lay out their
        // rows and can be measured before they are shown again.
        binding.leaderboardDataGroup.setVisibility(View.INVISIBLE);
    }

    private void hideSpinner(){
        Log.i(logTag, "dismissSpinner");
        binding.progressGroup.setVisibility(View.GONE);
        binding.leaderboardDataGroup.setVisibility(View.VISIBLE);
    }

    private void resetListHeights(){
        Log.i(logTag, "resetListHeights");
        try{
            // Restores the saved constraints, undoing any height limit set by
            // adaptListViewHeights.
            constraintSet.applyTo(binding.contentLayout);
        }catch (Exception e){
            helper.reportError("resetListViews", e, logTag);
        }
    }

    /**
     * Builds the time-span spinner from timeSpanLabels, with entries greyed out and disabled when
     * the server marked them unavailable. It selects the entry whose key equals defaultTimeSpan. A
     * new selection resets the page sizes and reloads, except when the default key is chosen.
     */
    private void setupTimeSpinner() {
        try {
            Log.i(logTag, "spinnerSetup");
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                        this, R.layout.adapter_spinner_time, timeSpanLabels) {
                    @Override
                    public View getDropDownView(int position, View convertView,
                            ViewGroup parent) {
                        Log.i(logTag, "spinnerSetup, getDropDownView");
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        // Unavailable covers no server data at all, a position beyond the data, or
                        // a value equal to the zero string.
                        if (timeSpanData == null || timeSpanData.length <= position ||  timeSpanData[position].equals(getString(R.string.zero))) {
                            // unavailable time spans are shown greyed out as a hint
                            String temp = tv.getText().toString();
                            // Moving the label into the hint shows it in the hint colour, which
                            // marks the entry as unavailable.
                            tv.setText("");
                            tv.setHint(temp);
                        }
                        return view;
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        Log.i(logTag, "spinnerSetup, isEnabled");
                        // Positions without server data are never selectable.
                        if (timeSpanData == null || timeSpanData.length <= position) {
                            return false;
                        }
                        return !timeSpanData[position].equals(getString(R.string.zero));
                    }
                };

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner timeSpinner = binding.TopBarSpinnerTime;
                timeSpinner.setAdapter(dataAdapter);

                // setting default value to the selected spinner
                int defaultSelection = Arrays.asList(timeSpanKeys).indexOf(defaultTimeSpan);
                timeSpinner.setSelection(defaultSelection);

                // add listener for value selection
                timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Log.i(logTag, "spinnerSetup, setOnItemSelectedListener");
                        try {
                            // Selections beyond the server data only log an error; nothing is
                            // reloaded.
                            if (timeSpanData != null && timeSpanData.length > position) {
                                Log.d(logTag, "currentTimeSpan = " + currentTimeSpan);
                                Log.d(logTag, "timeSpan[position] = " + timeSpanKeys[position]);

                                // If user change the time span
                                rowsTopRequested = 10;
                                rowsBestRequested = 20;
                                currentTimeSpan = timeSpanKeys[position];
                                // Choosing the default key updates currentTimeSpan but does not
                                // fetch, so the lists already shown stay.
                                if (currentTimeSpan.equals(getString(R.string.SQL_default))) {
                                    Log.d(logTag, "default view");
                                } else {
                                    Log.d(logTag, "update view");
                                    loadLeaderboard();
                                }
                            } else {
                                Log.e(logTag, "setOnItemSelectedListener, timeSpanData != null -> " + (timeSpanData != null));
                            }
                        } catch (Exception e) {
                            helper.reportError("onCreate, getTimeSpinner", e, logTag);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                        Log.i(logTag, "onNothingSelected");
                    }
                });
        } catch (Exception e) {
            helper.reportError("onCreate, setTimeSpinner", e, logTag);
        }
    }

    private void sendNetworkData(){
        Log.d(logTag, "sendNetworkData");
        try{
            // Nothing is uploaded when no load recorded data.
            if (networkData.size() > 0) {
                helper.uploadDataToFirebase(context.getString(R.string.FirebaseDataUsage), networkData, logTag);
            }
        }catch (Exception e){
            helper.reportError("failed to log network data", e, logTag);
        }
        // The map is replaced whether or not the upload succeeded, so entries are never sent
        // twice.
        networkData = new HashMap<>();
    }

    //
    //
    //  Start fetching data from server
    //
    //

    private void loadLeaderboard(){
        Log.i(logTag, "getLeaderboard");
        try{
            if (helper.isNetworkAvailable()) {
                // Measurement starts before the request so the bytes counted in
                // showLeaderboardResults cover this load.
                logNetworkUsage(true);
                Log.i(logTag, "fetching data!");
                // Restores the original list heights before new rows arrive, so a height shrunk
                // for the previous data does not clip the new data.
                resetListHeights();
                // Every request asks for the yatzy leaderboard key; both the yatzy and maxi yatzy
                // arrays come back in the same response.
                requestLeaderboard(getString(R.string.SQL_YATZY));
            } else {
                Log.i(logTag, "No internet connection");
                helper.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
            }
        }catch (Exception e){
            helper.reportError("getLeaderBoard", e, logTag);
        }
    }

    /**
     * Builds the request parameters from the current span, page sizes and test flag on the main
     * thread, then hands the map to the worker thread. If building fails, the progress group is
     * hidden again here, because no result will be posted.
     */
    private void requestLeaderboard(String leaderboard){
        Log.i(logTag, "asyncTaskFunction");
        try {
            showSpinner();
            HashMap<String, String> map = new HashMap<>();
            map.put("leaderboard", leaderboard);
            map.put(getString(R.string.SQL_SecretText), getString(R.string.SQL_SecretValue));
            map.put(getString(R.string.SQL_TimeSpan), currentTimeSpan);
            map.put(getString(R.string.SQL_LeadBest), String.valueOf(this.rowsBestRequested));
            map.put(getString(R.string.SQL_LeadTop), String.valueOf(this.rowsTopRequested));
            if (testing) {
                map.put(getString(R.string.test), getString(R.string.test));
            }
            // the secret value is kept out of the log
            HashMap<String, String> loggedParams = new HashMap<>(map);
            loggedParams.remove(getString(R.string.SQL_SecretText));
            Log.i(logTag, "params = " + loggedParams.toString());
            // The map is not touched after this point, so only the worker reads it.
            executor.execute(() -> executeRequest(map));
        } catch (Exception e) {
            helper.reportError("asyncTaskFunction", e, logTag);
            hideSpinner();
            helper.showToast("No response from server, try again later", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs on the worker thread. It sends the request, checks the "success" field, then rebuilds
     * topResults and bestResults, the load-more flags and the time-span arrays. On every return
     * path executeRequest still posts notifyResultsReady, so a failed response redisplays whatever
     * lists the fields already hold.
     */
    private void parseLeaderboardResponse(HashMap<String, String> map){
        Log.i(logTag, "asyncTaskFunctionBackground");
        try {
            String url = serverUrl;
            Log.i(logTag, "url = " + url);
            // Check for success tag
            JSONObject jsonObject = requester.makeHttpsRequest(url, "GET", map);
            Log.d(logTag, "Create Response: " + jsonObject.toString());

            int success;
            // A response without "success" only shows a toast and leaves all result fields
            // unchanged.
            if (!jsonObject.has("success")) {
                Log.d(logTag, "success does not exist");
                helper.showToast("Leaderboard is temporary down, please try again later", Toast.LENGTH_LONG);
                return;
            }
            success = jsonObject.getInt("success");
            if (success != 1) {
                Log.d(logTag, "no success, success=" + success);
                helper.reportError("Success did have wrong value: success=" + success + ", message = " + (jsonObject.has("message") ? jsonObject.getString("message") : "no message"), "---", logTag);
                return;
            }
            try {
                Log.d(logTag, "has yatzyBestResult = " + jsonObject.has("yatzyBestResult"));
                Log.d(logTag, "has yatzyTopResult = " + jsonObject.has("yatzyTopResult"));
                Log.d(logTag, "has maxiyatzyBestResult = " + jsonObject.has("maxiyatzyBestResult"));
                Log.d(logTag, "has maxiyatzyTopResult = " + jsonObject.has("maxiyatzyTopResult"));
                Log.d(logTag, "has amount = " + jsonObject.has("amount"));

                // The first inner array of "amount" holds four counts: entries 0 and 1 belong to
                // the top list, entries 2 and 3 to the best list, and each list uses the larger of
                // its pair. Example: [15, 8, 40, 55] gives 15 for top and 55 for best.
                JSONArray amountJsonArray = jsonObject.getJSONArray("amount").getJSONArray(0);
                for (int k = 0; k < amountJsonArray.length(); ++k) {
                    Log.d(logTag, "Amount " + amountJsonArray.get(k));
                }

                rowsTopMaxServer = Math.max(Integer.parseInt(amountJsonArray.get(0).toString()), Integer.parseInt(amountJsonArray.get(1).toString()));
                rowsBestMaxServer = Math.max(Integer.parseInt(amountJsonArray.get(2).toString()), Integer.parseInt(amountJsonArray.get(3).toString()));

                Log.d(logTag, "amountOfRowsTopMaxServer " + rowsTopMaxServer);
                Log.d(logTag, "amountOfRowsBestMaxServer " + rowsBestMaxServer);
                Log.d(logTag, "amountOfRowsTopRequested " + rowsTopRequested);
                Log.d(logTag, "amountOfRowsBestRequested " + rowsBestRequested);

                // Example: 10 top rows requested and 15 on the server gives true; after one click,
                // 20 requested gives false. A best request already at 100 gives false even if the
                // server has 150.
                canLoadMoreTop = (rowsTopRequested < rowsTopMaxServer) && (rowsTopRequested < maxRowsLimit);
                canLoadMoreBest = (rowsBestRequested < rowsBestMaxServer) && (rowsBestRequested < maxRowsLimit);

                Log.d(logTag, "canLoadMoreTop = " + canLoadMoreTop);
                Log.d(logTag, "canLoadMoreBest = " + canLoadMoreBest);

                // Fresh lists, so every successful response fully replaces the rows shown before.
                bestResults = new ArrayList<>();
                topResults = new ArrayList<>();

                if (jsonObject.has("yatzyBestResult") && jsonObject.getJSONArray("yatzyBestResult").length() > 0) {
                    // The array is flat and alternates name and value, so k steps by 2 and k + 1
                    // is the value; an odd length makes get(k + 1) throw, which the surrounding
                    // catch reports.
                    JSONArray yatzyArrayBestPlayers = jsonObject.getJSONArray("yatzyBestResult").getJSONArray(0);

                    Log.d(logTag, "yatzyArrayBestPlayers size = " + yatzyArrayBestPlayers.length());
                    if (yatzyArrayBestPlayers.length() > 0) {
                        for (int k = 0; k < yatzyArrayBestPlayers.length(); k = k + 2) {
                            // Pairs whose name contains the dummy string, compared in lower case,
                            // are skipped.
                            if (!String.valueOf(yatzyArrayBestPlayers.get(k)).toLowerCase().contains(getString(R.string.dummy))) {
                                bestResults.add(new ArrayList<>());
                                bestResults.get(bestResults.size() - 1).add(String.valueOf(yatzyArrayBestPlayers.get(k)));
                                bestResults.get(bestResults.size() - 1).add(String.valueOf(yatzyArrayBestPlayers.get(k + 1)));
                                bestResults.get(bestResults.size() - 1).add("");
                                bestResults.get(bestResults.size() - 1).add("");
                                Log.d(logTag, yatzyArrayBestPlayers.get(k) + " " + yatzyArrayBestPlayers.get(k + 1));
                            } else {
                                Log.d(logTag, "contains dummy: " + yatzyArrayBestPlayers.get(k));
                            }
                        }
                    } else {
                        // An empty array yields one placeholder row, so the list shows a no-points
                        // line instead of nothing.
                        bestResults.add(new ArrayList<>());
                        bestResults.get(0).add(getString(R.string.no_points));
                        bestResults.get(0).add(getString(R.string.no_points));
                        bestResults.get(0).add(getString(R.string.blank));
                        bestResults.get(0).add(getString(R.string.blank));
                    }
                }

                // Maxi yatzy pairs fill columns 2 and 3 of the existing rows in order, and pairs
                // beyond them get new rows with blank yatzy columns. Example: 3 yatzy rows and 5
                // maxi pairs update rows 0 to 2 and add rows 3 and 4. currentIndex counts only the
                // pairs that are kept, so skipped dummies leave no gaps.
                if (jsonObject.has("maxiyatzyBestResult") && jsonObject.getJSONArray("maxiyatzyBestResult").length() > 0) {
                    JSONArray maxiyatzyArrayBestPlayers = jsonObject.getJSONArray("maxiyatzyBestResult").getJSONArray(0);
                    Log.d(logTag, "maxiyatzyArrayBestPlayers size = " + maxiyatzyArrayBestPlayers.length());
                    if (maxiyatzyArrayBestPlayers.length() > 0) {
                        int currentIndex = 0;
                        for (int k = 0; k < maxiyatzyArrayBestPlayers.length(); k = k + 2) {
                            if (!String.valueOf(maxiyatzyArrayBestPlayers.get(k)).toLowerCase().contains(getString(R.string.dummy))) {
                                if (currentIndex < bestResults.size()) {
                                    bestResults.get(currentIndex).set(2, String.valueOf(maxiyatzyArrayBestPlayers.get(k)));
                                    bestResults.get(currentIndex).set(3, String.valueOf(maxiyatzyArrayBestPlayers.get(k + 1)));
                                } else {
                                    bestResults.add(new ArrayList<>());
                                    bestResults.get(bestResults.size() - 1).add(getString(R.string.blank));
                                    bestResults.get(bestResults.size() - 1).add(getString(R.string.blank));
                                    bestResults.get(bestResults.size() - 1).add(String.valueOf(maxiyatzyArrayBestPlayers.get(k)));
                                    bestResults.get(bestResults.size() - 1).add(String.valueOf(maxiyatzyArrayBestPlayers.get(k + 1)));
                                }
                                currentIndex = currentIndex + 1;
                                Log.d(logTag, maxiyatzyArrayBestPlayers.get(k) + " " + maxiyatzyArrayBestPlayers.get(k + 1));
                            } else {
                                Log.d(logTag, "contains dummy: " + maxiyatzyArrayBestPlayers.get(k));
                            }
                        }
                    } else {
                        // Relies on row 0 existing from the yatzy block; with no rows, get(0)
                        // throws and the outer catch reports it.
                        bestResults.get(0).set(2, getString(R.string.no_points));
                        bestResults.get(0).set(3, getString(R.string.no_points));
                    }
                }

                if (jsonObject.has("yatzyTopResult") && jsonObject.getJSONArray("yatzyTopResult").length() > 0) {
                    JSONArray yatzyArrayTop = jsonObject.getJSONArray("yatzyTopResult").getJSONArray(0);

                    Log.d(logTag, "yatzyArrayTop length " + yatzyArrayTop.length());
                    if (yatzyArrayTop.length() > 0) {
                        // Top-list pairs are taken as they come, without the dummy filter used for
                        // best results.
                        for (int k = 0; k < yatzyArrayTop.length(); k = k + 2) {
                            topResults.add(new ArrayList<>());
                            topResults.get(topResults.size() - 1).add(String.valueOf(yatzyArrayTop.get(k)));
                            topResults.get(topResults.size() - 1).add(String.valueOf(yatzyArrayTop.get(k + 1)));
                            topResults.get(topResults.size() - 1).add(getString(R.string.blank));
                            topResults.get(topResults.size() - 1).add(getString(R.string.blank));
                            Log.d(logTag, yatzyArrayTop.get(k) + " " + yatzyArrayTop.get(k + 1));
                        }
                    } else {
                        topResults.add(new ArrayList<>());
                        topResults.get(0).add(getString(R.string.no_points));
                        topResults.get(0).add(getString(R.string.no_points));
                        topResults.get(0).add(getString(R.string.blank));
                        topResults.get(0).add(getString(R.string.blank));
                    }
                }

                if (jsonObject.has("maxiyatzyTopResult") && jsonObject.getJSONArray("maxiyatzyTopResult").length() > 0) {
                    JSONArray maxiyatzyTop = jsonObject.getJSONArray("maxiyatzyTopResult").getJSONArray(0);
                    Log.d(logTag, "maxiyatzyTop size " + maxiyatzyTop.length());
                    if (maxiyatzyTop.length() > 0) {
                        int currentIndex = 0;
                        for (int k = 0; k < maxiyatzyTop.length(); k = k + 2) {
                            // Same merge as for best results: maxi pairs fill columns 2 and 3 of
                            // existing rows first, then add rows with blank yatzy columns.
                            if (currentIndex < topResults.size()) {
                                topResults.get(currentIndex).set(2, String.valueOf(maxiyatzyTop.get(k)));
                                topResults.get(currentIndex).set(3, String.valueOf(maxiyatzyTop.get(k + 1)));
                                currentIndex = currentIndex + 1;
                            } else {
                                topResults.add(new ArrayList<>());
                                topResults.get(topResults.size() - 1).add(getString(R.string.blank));
                                topResults.get(topResults.size() - 1).add(getString(R.string.blank));
                                topResults.get(topResults.size() - 1).add(String.valueOf(maxiyatzyTop.get(k)));
                                topResults.get(topResults.size() - 1).add(String.valueOf(maxiyatzyTop.get(k + 1)));
                                currentIndex = currentIndex + 1;
                            }
                            Log.d(logTag, maxiyatzyTop.get(k) + " " + maxiyatzyTop.get(k + 1));
                        }
                    } else {
                        topResults.get(0).set(2, getString(R.string.no_points));
                        topResults.get(0).set(3, getString(R.string.no_points));
                    }
                }
                try{
                    // The time-span block has its own catch, so a bad "times" array leaves the
                    // result lists built above intact.
                    if (jsonObject.has("times")) {
                        Log.d(logTag, "get times!");
                        if (jsonObject.getJSONArray("times").length() > 0) {
                            JSONArray timeData = jsonObject.getJSONArray("times").getJSONArray(0);
                            Log.d(logTag, "times size " + timeData.length());
                            // Sized for every pair, then trimmed below, because the "times_def"
                            // pair sets the default and takes no slot. Example: 8 entries are 4
                            // pairs; with one "times_def" the arrays end with 3 entries. They are
                            // filled here and handed to the main thread only when complete.
                            String[] timeSpanKeys = new String[timeData.length() / 2];
                            String[] timeSpanData = new String[timeData.length() / 2];
                            int k = 0;
                            for (int i = 0; i < timeData.length(); i = i + 2) {
                                Log.d(logTag, String.valueOf(timeData.get(i)) + " has value? " + String.valueOf(timeData.get(i + 1)).equals("1"));
                                if (String.valueOf(timeData.get(i)).equals("times_def")) {
                                    Log.d(logTag, "default = " + timeData.get(i + 1));
                                    defaultTimeSpan = String.valueOf(timeData.get(i + 1));
                                } else {
                                    timeSpanKeys[k] = String.valueOf(timeData.get(i));
                                    timeSpanData[k] = String.valueOf(timeData.get(i + 1));

                                    Log.d(logTag, "timeSpan[k] = " + timeSpanKeys[k]);
                                    Log.d(logTag, "timeSpanData[k] = " + timeSpanData[k]);
                                    k++;
                                }
                            }
                            // refine size
                            String[] keys = Arrays.copyOfRange(timeSpanKeys, 0, k);
                            String[] data = Arrays.copyOfRange(timeSpanData, 0, k);
                            // Posted through the same main-looper handler before executeRequest
                            // posts notifyResultsReady, so the new arrays are in place before
                            // showLeaderboardResults builds the spinner.
                            handler.post(() -> {
                                this.timeSpanKeys = keys;
                                this.timeSpanData = data;
                            });
                        }
                    }
                } catch (Exception e) {
                    helper.reportError("reading time response from server", e, logTag);
                }
            } catch (Exception e) {
                helper.reportError("error reading yatzy response from server. mode=GET", e, logTag);
            }
        } catch (JSONException e) {
            helper.reportError("Error reading response, mode=GET", e, logTag);
            // Views belong to the main thread.
            handler.post(this::hideSpinner);
            helper.showToast("No response from server, try again later", Toast.LENGTH_SHORT);
        }
    }

    //
    //
    //  Update Leaderboard display
    //
    //

    private void showLeaderboardResults(){
        Log.i(logTag, "onPostExecute");
        logNetworkUsage(false);
        try {
                Log.i(logTag, "set Top player");
                if (topResults != null) {
                    adapter = new LeaderboardAdapter(context, R.layout.adapter_local_highscore_cl, topResults);
                }
                binding.TopPlayerListView.setAdapter(adapter);
                // The row count selects the plural form and fills the number; a placeholder
                // no-points row counts as 1.
                binding.TopBarTitle.setText(getResources().getQuantityString(R.plurals.top_X_players, topResults.size(), topResults.size()));
        } catch (Exception e) {
            helper.reportError("binding.TopPlayerListView: adapter", e, logTag);
        }

        try {
            Log.i(logTag, "set Best player");
            if (bestResults != null) {
                // For test users the best list is cut to its first 5 rows before it is shown.
                if (helper.isTestUser()) {
                    Log.i(logTag, "test! size = " + bestResults.size());
                    while (bestResults.size() > 5) {
                        bestResults.remove(bestResults.size() - 1);
                    }
                    Log.i(logTag, "bestResultEver.size() = " + bestResults.size());
                }
                adapter = new LeaderboardAdapter(context, R.layout.adapter_local_highscore_cl, bestResults);
            }
            binding.BestResultListView.setAdapter(adapter);
            binding.bottomBarTitle.setText(getResources().getQuantityString(R.plurals.top_X_results_ever, bestResults.size(), bestResults.size()));
        } catch (Exception e) {
            helper.reportError("binding.BestResultListView: adapter", e, logTag);
        }

        Log.d(logTag, "checking, loadMore: " + canLoadMoreTop + " " +  canLoadMoreBest);
        // INVISIBLE keeps each icon's space, so the titles do not shift when it appears or
        // disappears.
        binding.topLoadMoreIcon.setVisibility(canLoadMoreTop ? View.VISIBLE : View.INVISIBLE);
        binding.bottomLoadMoreIcon.setVisibility(canLoadMoreBest ? View.VISIBLE : View.INVISIBLE);
        Log.d(logTag, "checking, def_value: " + defaultTimeSpan);
        Log.d(logTag, "checking, currentTimeSpan: " + currentTimeSpan);
        if (currentTimeSpan.equals(getString(R.string.SQL_default))) {
            // Labels come from a fixed resource array and are paired with the server's keys by
            // position in setupTimeSpinner.
            timeSpanLabels = getResources().getStringArray(R.array.timeSpanStrings);
            setupTimeSpinner();
        }
        scheduleListHeightAdaptation();
    }

    /**
     * Waits a resource-defined delay before measuring, so the list views have laid out their rows
     * first; the posted task runs on the main thread.
     */
    private void scheduleListHeightAdaptation(){
        Log.i(logTag, "autoAadaptListviewHeight");
        try {
            Log.i(logTag, "autoAadaptListviewHeight " + "lets check heights!");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> adaptListViewHeights("autoAadaptListviewHeight "),
                        this.getResources().getInteger(R.integer.timeForAdaptingLeaderboardHeights_ms));
        } catch (Exception e) {
            helper.reportError("autoAadaptListviewHeight ", e, logTag);
        }
    }

    /**
     * Compares the bottom of each list's last laid-out row with the list's height to find spare
     * space. When only one list has spare space, that list is constrained to its content height.
     * When both have spare space, or neither does, the layout stays as it is. Example: top height
     * 800 with last row ending at 500, and best rows reaching 1200 in a height of 900, limits the
     * top list to 500. The progress group is hidden on every path.
     */
    private void adaptListViewHeights(String prependingText) {
        Log.i(logTag, prependingText + "timeout for adapting ListView's heights");
        Log.i(logTag, prependingText + "size: " + topResults.size() + " " + bestResults.size());
        Log.i(logTag, prependingText + "listview: " + binding.TopPlayerListView.getChildCount() + " " + binding.BestResultListView.getChildCount());
        // nothing to measure when a list has no rows
        if (binding.TopPlayerListView.getChildCount() == 0 || binding.BestResultListView.getChildCount() == 0) {
            hideSpinner();
            return;
        }
        ConstraintLayout myLayout = binding.contentLayout;
        ConstraintSet builder = new ConstraintSet();
        builder.clone(myLayout);
        // getChildAt indexes only rows currently laid out, so this is the last visible row; a
        // bottom at or beyond the height means the list is full or scrolls.
        int bottomOfTopPlayerListView = binding.TopPlayerListView.getChildAt(binding.TopPlayerListView.getChildCount() - 1).getBottom();
        int heightOfTopPlayerListView = binding.TopPlayerListView.getHeight();
        Log.d(logTag, prependingText + "TopPlayerListView bottom position: " + bottomOfTopPlayerListView);
        Log.d(logTag, prependingText + "TopPlayerListView bottom: " + heightOfTopPlayerListView);
        int bottomOfBestResultListView = binding.BestResultListView.getChildAt(binding.BestResultListView.getChildCount() - 1).getBottom();
        int heightOfBestResultListView = binding.BestResultListView.getHeight();
        Log.d(logTag, prependingText + "BestResultListView bottom position: " + bottomOfBestResultListView);
        Log.d(logTag, prependingText + "BestResultListView bottom: " + heightOfBestResultListView);
        boolean updated = false;
        if (bottomOfTopPlayerListView < heightOfTopPlayerListView && bottomOfBestResultListView >= heightOfBestResultListView) {
            Log.d(logTag, prependingText + "reduce size of top listview");
            builder.constrainHeight(binding.TopPlayerListView.getId(), bottomOfTopPlayerListView);
            updated = true;
        } else if (bottomOfTopPlayerListView >= heightOfTopPlayerListView && bottomOfBestResultListView < heightOfBestResultListView) {
            Log.d(logTag, prependingText + "reduce size of bottom listview");
            builder.constrainHeight(binding.BestResultListView.getId(), bottomOfBestResultListView);
            updated = true;
        } else if (bottomOfTopPlayerListView < heightOfTopPlayerListView && bottomOfBestResultListView < heightOfBestResultListView) {
            Log.d(logTag, prependingText + "both listviews are to small");
        } else {
            Log.d(logTag, prependingText + "both listviews are to big");
        }
        if (updated) {
            Log.d(logTag, prependingText + "updating layout");
            // Built from a fresh clone of the current layout; resetListHeights later restores the
            // original saved in constraintSet.
            builder.applyTo(myLayout);
        }
        hideSpinner();
    }

    private void notifyResultsReady(){
        Log.d(logTag, "handler.post");
        showLeaderboardResults();
    }

    /**
     * Runs on the worker thread and always posts the display step afterwards, whether parsing
     * succeeded, returned early or caught an error.
     */
    private void executeRequest(HashMap<String, String> map){
        Log.d(logTag, "executor.execute");
        parseLeaderboardResponse(map);
        handler.post(() -> notifyResultsReady());
    }

    /**
     * Shows four-string rows as position, two name/value pairs, with the player's own entries in
     * bold italic. The row binding is stored in each view's tag so recycled views skip inflation.
     */
    private class LeaderboardAdapter extends ArrayAdapter<ArrayList<String>> {
        private final ArrayList<ArrayList<String>> rows;

        LeaderboardAdapter(@NonNull Context context, int resource, @NonNull ArrayList<ArrayList<String>> theRows) {
            super(context, resource, theRows);
            rows = theRows;
            Log.i(logTag, "MyCustomLeaderboardAdapter");
        }
                
        @Override
        public @NonNull View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Log.i(logTag, "MyCustomLeaderboardAdapter, getView, position = " + position);
            LocalHighscoreBinding currentBinding = null;
            try {
                if (convertView == null) {
                    Log.d(logTag, "convertView == null");
                    currentBinding = LocalHighscoreBinding.inflate(LeaderboardActivityCL.this.getLayoutInflater(), parent, false);
                    convertView = currentBinding.getRoot();
                } else {
                    Log.d(logTag, "convertView != null");
                    // The tag holds the binding that setTag stored at the end of an earlier
                    // getView for this view.
                    currentBinding = (LocalHighscoreBinding) convertView.getTag();
                }
            } catch (Exception e) {
                Log.d(logTag, "getView error crating view: " + e.toString());
                helper.reportError("MyCustomLeaderboardAdapter, getView 1", e, logTag);
                currentBinding = LocalHighscoreBinding.inflate(LeaderboardActivityCL.this.getLayoutInflater(), parent, false);
                convertView = currentBinding.getRoot();
            }

            try {

                // Only the first row's width is checked; with fewer than four columns nothing is
                // written and an error is reported.
                if (rows != null && rows.get(0).size() >= 4) {
                    // Positions are 1-based on screen: row index 0 shows as 1.
                    currentBinding.positionText.setText(String.valueOf(position + 1));
                    currentBinding.score0Text.setText(rows.get(position).get(0));
                    currentBinding.score1Text.setText(rows.get(position).get(1));
                    currentBinding.score2Text.setText(rows.get(position).get(2));
                    currentBinding.score3Text.setText(rows.get(position).get(3));

                    // Recycled views keep their old typeface, so the plain branch must reset it;
                    // otherwise a highlight would carry over to other rows.
                    if (rows.get(position).get(0).equals(playerName)) {
                        // The name column keeps its current font family and only gains the style,
                        // while the value columns use the default family.
                        currentBinding.score0Text.setTypeface(currentBinding.score0Text.getTypeface(), Typeface.BOLD_ITALIC);
                        currentBinding.score1Text.setTypeface(null, Typeface.BOLD_ITALIC);
                    } else {
                        currentBinding.score0Text.setTypeface(null);
                        currentBinding.score1Text.setTypeface(null);
                    }

                    if (rows.get(position).get(2).equals(playerName)) {
                        currentBinding.score2Text.setTypeface(null, Typeface.BOLD_ITALIC);
                        currentBinding.score3Text.setTypeface(null, Typeface.BOLD_ITALIC);
                    } else {
                        currentBinding.score2Text.setTypeface(null);
                        currentBinding.score3Text.setTypeface(null);
                    }
                } else {
                    helper.reportError("Leaderboard, getview", "no data to display. myHighScore != null ?" + (rows != null), logTag);
                }
            } catch (Exception e) {
                helper.reportError("MyCustomLeaderboardAdapter, getView 2", e, logTag);
            }
            // Set on every call so a freshly inflated view carries its binding when it is handed
            // back for reuse.
            convertView.setTag(currentBinding);
            return convertView;
        }
    }
}
