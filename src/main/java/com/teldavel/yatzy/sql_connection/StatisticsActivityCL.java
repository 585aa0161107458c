/*
 * Shows a player's Yatzy and Maxi Yatzy match statistics, loaded from a server, as a list with a
 * time-span selector, and shows head-to-head figures in a popup when an opponent's name is tapped.
 * onCreate binds the views and calls getStatistics, which goes through loadStatistics onto a
 * single-thread executor. There fetchStatistics fills the shared statData rows, and
 * updateStatisticsView then sets a new StatisticsAdapter on the main thread. The first load, made
 * with the default time span, also reads the server's time-span list and builds the spinner, and
 * later selections in the spinner start new loads. Popup fetches use the same executor, so a popup
 * request and a list request run one after the other, never together. For advanced users, received
 * bytes and elapsed time per request are gathered in two maps and uploaded when the activity
 * stops.
 */
package com.teldavel.yatzy.sql_connection;

import android.app.ActionBar;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teldavel.yatzy.R;
import com.teldavel.yatzy.binding.StatisticsBinding;
import com.teldavel.yatzy.binding.StatisticsItemBinding;
import com.teldavel.yatzy.help_files.HelperClass;
import com.teldavel.yatzy.help_files.MenuHandler;
import com.teldavel.yatzy.help_files.myBaseActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps all of its state in fields: the list rows, the time-span arrays, the popup
 * texts and the network-log maps are written on the executor thread and read after a handler post
 * on the main thread.
 */
public class StatisticsActivityCL extends myBaseActivity {

    private final String logTag = "StatisticsActivityNew";
    private StatisticsBinding binding;
    /**
     * Server keys of the selectable time spans, filled by fetchStatistics from the "times" pairs;
     * position i matches timeSpanData[i] and the spinner label at position i.
     */
    private String[] timeSpanValues;
    /**
     * Value paired with each time-span key; the spinner disables any entry whose value equals
     * R.string.zero or that has no value at all.
     */
    private String[] timeSpanData;
    /**
     * Spinner labels from the timeSpanStrings resource array; they are matched to timeSpanValues
     * by position only, so the resource order has to follow the server's order.
     */
    private String[] timeSpanLabels;
    private Context c;
    private HelperClass h;
    /**
     * Built once in initViews from two string resources and used by both the list request and the
     * popup request.
     */
    private static String statisticsUrl;
    private ListView listView;
    /**
     * Starts as R.string.SQL_default and is sent with every list and popup request; while it still
     * holds that value, updateStatisticsView rebuilds the spinner.
     */
    private String currentTimeSpan;
    /**
     * Rows of the list: row 0 is the column header, rows 1 to 5 are the totals (matches,
     * victories, losses, draws, ratio), then spacer, section and opponent rows; index 0 of each
     * row is its label and indexes 1 to 3 fill the value columns.
     */
    private ArrayList<ArrayList<String>> statData;
    /**
     * Replaced by a new window on each accepted tap; onPause dismisses the one it holds.
     */
    private PopupWindow popupWindow;
    private final HttpRequestClient httpClient = new HttpRequestClient();
    private int[] counts = new int[2];
    /**
     * Built on the executor by startPopupFetch and fetchPopupData, then shown on the main thread
     * by displayPopupText.
     */
    private String yatzyPopupText, maxiYatzyPopupText;
    /**
     * Sent with each list request under the SQL_StatsNr key.
     */
    private final String statsNumber = "3";
    private String savedUsername;
    /**
     * Byte count and time taken when a measurement starts; one pair serves both list and popup
     * measurements, so each start call replaces the pair set before it.
     */
    private long lastTotalRxBytes = 0;
    private long lastRxTimeMillis = 0;
    /**
     * Gathered list and popup measurements; sendNetworkData uploads and then replaces them.
     */
    private HashMap<String, Object> statNetworkData = new HashMap<String, Object>();
    private HashMap<String, Object> popupNetworkData = new HashMap<>();
    /**
     * Empty means the server named no default; otherwise it holds the value of the "times_def"
     * pair and setupSpinner preselects it.
     */
    private String defaultTimeSpan = "";

    /**
     * One worker thread, so list and popup fetches run strictly in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts results back to the main thread, where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public StatisticsActivityCL() {
    }

    /**
     * Measures received bytes and elapsed time between a start call (starting true) and a stop
     * call (starting false), only when h.isAdvancedUser() is true. A stop call whose functionName
     * equals R.string.FirebasePopup records into popupNetworkData, and any other name records into
     * statNetworkData. The counter is per app uid, so it includes all traffic the app received in
     * that time, not only this request.
     */
    private void logNetworkData(boolean starting, String functionName) {
        Log.d(logTag, "logNetworkData");
        if (h.isAdvancedUser()) {
            Log.d(logTag, "logging = " + starting);
            try {
                if (starting) {
                    int uid = c.getApplicationInfo().uid;
                    // This app's received bytes; when per-uid counts are unsupported, 0 is stored.
                    lastTotalRxBytes = TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getUidRxBytes(uid);

                    lastRxTimeMillis = System.currentTimeMillis();
                    Log.d(logTag, "logNetworkData, lastTotalRxBytes = " + lastTotalRxBytes);
                } else {
                    // A stop call compares the current count with the baseline from the last start
                    // call.
                    int uid = c.getApplicationInfo().uid;
                    long nowTotalRxBytes = TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getUidRxBytes(uid);
                    Log.d(logTag, "logNetworkData, nowTotalRxBytes = " + nowTotalRxBytes);
                    long amountOfData_kb = nowTotalRxBytes - lastTotalRxBytes;
                    // Integer division to kilobytes: a baseline of 2,000,000 bytes and a current
                    // count of 2,153,600 give 153,600 / 1024 = 150 kb; any change under 1024 bytes
                    // gives 0 and nothing is recorded.
                    amountOfData_kb = amountOfData_kb / 1024;
                    // Elapsed wall-clock time since the start call, in milliseconds.
                    long amountOfTime_MS = System.currentTimeMillis() - lastRxTimeMillis;
                    Log.d(logTag, "logNetworkData, amountOfData_kb = " + amountOfData_kb);
                    Log.d(logTag, "logNetworkData, amountOfTime_MS = " + amountOfTime_MS);
                    // The name decides which map receives the entry, so callers have to pass the
                    // same string at start and stop.
                    if (functionName.equals(getString(R.string.FirebasePopup))) {
                        if (amountOfData_kb > 0) {
                            Log.d(logTag, "size of popupData = " + (popupNetworkData.size() / 2));
                            popupNetworkData.put(h.getTimeFromMs((long) 0), "kb " + amountOfData_kb + ", ms " + amountOfTime_MS);
                        } else {
                            return;
                        }
                    } else {
                        if (amountOfData_kb > 0) {
                            Log.d(logTag, "size of statData = " + (statNetworkData.size() / 2));
                            statNetworkData.put(h.getTimeFromMs((long) 0), "kb " + amountOfData_kb + ", ms " + amountOfTime_MS);
                        } else {
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading counters or writing the map is reported and otherwise
                // ignored, so measuring never stops a load.
                h.reportError("failed to log network data", e, logTag);
            }
        }
    }

    /**
     * Called from onStop. Each non-empty map is uploaded under R.string.FirebaseDataUsage, the
     * popup map with a tag that ends in the popup name, so the two kinds can be told apart.
     */
    private void sendNetworkData() {
        Log.d(logTag, "sendNetworkData");
        try {
            if (statNetworkData.size() > 0) {
                h.uploadDataToFirebase(c.getString(R.string.FirebaseDataUsage), statNetworkData, logTag);
            }
            if (popupNetworkData.size() > 0) {
                h.uploadDataToFirebase(c.getString(R.string.FirebaseDataUsage), popupNetworkData, logTag + getString(R.string.blank) + getString(R.string.FirebasePopup));
            }
            // Fresh maps after the uploads, so the same entries are not sent at the next stop; if
            // an upload throws, this step is skipped and the entries stay for the next onStop.
            statNetworkData = new HashMap<String, Object>();
            popupNetworkData = new HashMap<>();
        } catch (Exception e) {
            h.reportError("failed to log network data", e, logTag);
        }
    }

    /**
     * Draws one row of statData per list item: column 0 holds the label, and columns 1 to 3 hold
     * the values or opponent names, which open the popup when tapped.
     */
    private class StatisticsAdapter extends ArrayAdapter<ArrayList<String>> {

        /**
         * The same list object that was passed to the constructor, so the rows are read live from
         * what fetchStatistics built.
         */
        private final ArrayList<ArrayList<String>> statData;

        StatisticsAdapter(Context context, int textViewResourceId,
                          ArrayList<ArrayList<String>> statData) {
            super(context, textViewResourceId, statData);
            this.statData = statData;
            Log.i(logTag, "MyCustomStatisticsAdapter");
        }

        /**
         * Only a newly inflated row gets click listeners; a reused row gets its binding back from
         * the tag set at the end of every call. The listeners read the row's TextViews when
         * tapped, so a reused row opens the popup for whatever text it shows now.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Log.i(logTag, "MyCustomStatisticsAdapter, getView, position = " + position);
            View v;
            StatisticsItemBinding customBinding;
            try {
                // No view to reuse: inflate a row and attach the three column listeners once.
                if (convertView == null) {
                    Log.d(logTag, "convertView == null");
                    customBinding = StatisticsItemBinding.inflate(getLayoutInflater(), parent, false);
                    v = customBinding.getRoot();
                    // A final copy of the binding for the lambdas below to capture.
                    StatisticsItemBinding itemBinding = customBinding;

                    // Click listener for column 1
                    customBinding.column1.setOnClickListener(v1 -> {
                            try {
                                Log.d(logTag, "getView, onClick 1");
                                onClickDisplayPopupWindow(itemBinding.column1);
                            } catch (Exception e) {
                                h.reportError("MyCustomAdapter: onClick 1", e, logTag);
                            }
                    });

                    // Click listener for column 2
                    customBinding.column2.setOnClickListener(v2 -> {
                            try {
                                Log.d(logTag, "getView, onClick 2");
                                onClickDisplayPopupWindow(itemBinding.column2);
                            } catch (Exception e) {
                                h.reportError("MyCustomAdapter: onClick 2", e, logTag);
                            }
                    });

                    // Click listener for column 3
                    customBinding.column3.setOnClickListener(v3 -> {
                            try {
                                Log.d(logTag, "getView, onClick 3");
                                onClickDisplayPopupWindow(itemBinding.column3);
                            } catch (Exception e) {
                                h.reportError("MyCustomAdapter: onClick 3", e, logTag);
                            }
                    });

                } else {
                    Log.d(logTag, "convertView != null");
                    // The tag is set at the end of every getView call, so every row handed back
                    // for reuse carries its binding.
                    customBinding = (StatisticsItemBinding) convertView.getTag();
                    v = convertView;
                }
            } catch (Exception e) {
                Log.d(logTag, "getView error crating view: " + e.toString());
                h.reportError("MyCustomStatisticsAdapter, getView 1", e, logTag);
                // Fallback row after a failure above; it shows the data but has no click
                // listeners.
                customBinding = StatisticsItemBinding.inflate(getLayoutInflater(), parent, false);
                v = customBinding.getRoot();
            }

            try {
                // The matches row gets more than its label only when fetchStatistics parsed a
                // successful response, so this test tells a loaded list from a failed one.
                if (statData.get(1).size() > 1) {
                    // A reused row starts with the normal font and height.
                    customBinding.column0.setTextSize(TypedValue.COMPLEX_UNIT_PX, customBinding.column1.getTextSize());
                    // Clears any minimum height left over from a spacer row.
                    customBinding.column0.setMinHeight(0);
                    Log.d(logTag, "statData.get(position).size(): " + statData.get(position).size());
                    Log.d(logTag, "statData.get(position).toString(): " + statData.get(position).toString());
                    // Rows whose label is the Yatzy or Maxi Yatzy title are section headers and
                    // get the larger font; empty rows are spacers and get a minimum height of
                    // twice font_mediumLarge.
                    if (statData.get(position).size() > 0 && (statData.get(position).get(0).equals(getString(R.string.Yatzy)) ||
                            statData.get(position).get(0).equals(getString(R.string.MaxiYatzy)))) {
                        Log.i(logTag, "MyCustomStatisticsAdapter, getView, increase textsize");
                        customBinding.column0.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimensionPixelSize(R.dimen.font_mediumLarge));
                    } else if (statData.get(position).size() == 0) {
                        Log.i(logTag, "MyCustomStatisticsAdapter, getView, increase textsize blank row");
                        customBinding.column0.setMinHeight(c.getResources().getDimensionPixelSize(R.dimen.font_mediumLarge) * 2);
                    }
                } else {
                    Log.d(logTag, "statData.get(1).size() <= 1");
                }
            } catch (Exception e) {
                h.reportError("MyCustomStatisticsAdapter, getView 2", e, logTag);
            }

            try {
                // Text is filled only when data was loaded; otherwise only row 1 is used, to show
                // the no-data message.
                if (statData.get(1).size() > 1) {
                    Log.i(logTag, "MyCustomStatisticsAdapter, getView, setText, statData.get(" + position + ").size() = " + statData.get(position).size());
                    if (statData.get(position).size() > 0) {
                        Log.i(logTag, "MyCustomStatisticsAdapter, getView, setText, statData.get(" + position + ") = " + statData.get(position).toString());

                        // Row 0's label is blank, so the header shows no label and its columns
                        // show Yatzy, Maxi Yatzy and Total.
                        customBinding.column0.setText(statData.get(position).get(0));

                        Log.i(logTag, "setText, data0 customBinding.statisticsAdapterColumn0 = " + customBinding.column0.getText().toString());
                        // Section headers show only their label; columns 1 to 3 are emptied, so a
                        // reused row shows nothing of the row it held before.
                        if (!statData.get(position).get(0).equals(getString(R.string.Yatzy)) &&
                                !statData.get(position).get(0).equals(getString(R.string.MaxiYatzy))) {

                            // A row holding only its label shows no_points in column 1, e.g. an
                            // opponent row for which the server sent no names.
                            customBinding.column1.setText(statData.get(position).size() > 1 ? statData.get(position).get(1) : getString(R.string.no_points));

                            Log.i(logTag, "setText, data1 customBinding.statisticsAdapterColumn1 = " + customBinding.column1.getText().toString());

                            // Missing values show blank, so a row with fewer than three values
                            // does not keep text from a row shown earlier.
                            customBinding.column2.setText(statData.get(position).size() > 2 ? statData.get(position).get(2) : getString(R.string.blank));

                            Log.i(logTag, "setText, data2 customBinding.statisticsAdapterColumn2 = " + customBinding.column2.getText().toString());

                            if (statData.get(position).size() > 3) {
                                customBinding.column3.setText(statData.get(position).get(3));
                            } else {
                                customBinding.column3.setText(getString(R.string.blank));
                            }

                            Log.i(logTag, "setText, data3 customBinding.statisticsAdapterColumn3 = " + customBinding.column3.getText().toString());

                        } else {
                            customBinding.column1.setText(getString(R.string.blank));
                            customBinding.column2.setText(getString(R.string.blank));
                            customBinding.column3.setText(getString(R.string.blank));
                        }
                    }
                } else if (position == 1) {
                    // Row 1 carries the message alone: the label and the other value columns are
                    // hidden so the text has the row to itself.
                    customBinding.column1.setText(R.string.no_data_found_try_later);
                    customBinding.column0.setVisibility(View.GONE);
                    customBinding.column2.setVisibility(View.GONE);
                    customBinding.column3.setVisibility(View.GONE);
                    h.reportError("MyCustomStatisticsAdapter, getView", "no data found. please try again later", logTag);
                } else {
                    // Rows other than 1 get no text when nothing was loaded.
                    Log.d(logTag, "getView3, no data found for row");
                }
            } catch (Exception e) {
                h.reportError("MyCustomStatisticsAdapter, getView 3", e, logTag);
            }

            // Stores the binding for the next time this view is handed back for reuse.
            v.setTag(customBinding);

            return v;
        }


    }

    /**
     * Hides the progress group and shows the data; touches views, so it has to run on the main
     * thread.
     */
    private void dismissSpinner() {
        Log.i(logTag, "dismissSpinner");
        binding.progressGroup.setVisibility(View.INVISIBLE);
        binding.dataGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds statData with the header row and the five total labels, then queues the request.
     * fetchStatistics adds values to rows 1 to 5 by fixed index, so this row order (matches,
     * victories, losses, draws, ratio) must stay as it is. The spinner stays visible until
     * updateStatisticsView hides it.
     */
    private void loadStatistics(String name) {
        Log.i(logTag, "asyncTaskFunction");
        try {
            showSpinner();
            // A new list replaces the field, while the adapter set before keeps its own reference
            // and shows the old rows until updateStatisticsView sets a new adapter.
            statData = new ArrayList<ArrayList<String>>();

            statData.add(new ArrayList<String>());
            statData.get(statData.size() - 1).add(getString(R.string.blank));
            statData.get(statData.size() - 1).add(getString(R.string.Yatzy));
            statData.get(statData.size() - 1).add(getString(R.string.MaxiYatzy));
            statData.get(statData.size() - 1).add(getString(R.string.Total));

            statData.add(new ArrayList<String>());
            int indexMatches = statData.size() - 1;
            statData.get(indexMatches).add(getString(R.string.Matches));

            statData.add(new ArrayList<String>());
            int indexWins = statData.size() - 1;
            statData.get(indexWins).add(getString(R.string.Victories));

            statData.add(new ArrayList<String>());
            int indexLosses = statData.size() - 1;
            statData.get(indexLosses).add(getString(R.string.Losses));

            statData.add(new ArrayList<String>());
            int indexDraws = statData.size() - 1;
            statData.get(indexDraws).add(getString(R.string.draws));

            statData.add(new ArrayList<String>());
            int indexRatio = statData.size() - 1;
            statData.get(indexRatio).add(getString(R.string.VictoryRatio));

            // Request parameters: username, secret text, current time span and statistics number,
            // each under the key named by its string resource.
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put(getString(R.string.SQL_USERNAME), name);
            postDataParams.put(getString(R.string.SQL_SecretText), getString(R.string.SQL_SecretValue));
            postDataParams.put(getString(R.string.SQL_TimeSpan), currentTimeSpan);
            postDataParams.put(getString(R.string.SQL_StatsNr), statsNumber);

            // The fetch runs on the worker thread; the update is posted to the main thread
            // afterwards even when parsing failed, so the list then shows label-only rows and the
            // no-data message.
            executor.execute(() -> {
                Log.d(logTag, "executor.execute");
                fetchStatistics(postDataParams, name);
                handler.post(() -> {
                    Log.d(logTag, "handler.post");
                    updateStatisticsView();
                });
            });

        } catch (Exception e) {
            // Failure while queueing: the spinner is hidden again and the user is told to try
            // later.
            h.reportError("asyncTaskFunction", e, logTag);
            dismissSpinner();
            h.showToast("No response from server, try again later", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs on the executor. It sends the request, and on success 1 reads totals and opponent lists
     * for each game type, then fills statData. Each game type is read in its own try block, so a
     * missing Maxi Yatzy part leaves its counts at 0 while the Yatzy counts stay.
     */
    private void fetchStatistics(HashMap<String, String> postDataParams, String name) {
        Log.i(logTag, "asyncTaskFunctionBackground");
        try {
            String mode = getString(R.string.SQL_GET);
            String url = statisticsUrl;
            Log.d(logTag, "url = " + url + ", mode=" + mode);
            Log.d(logTag, getString(R.string.SQL_USERNAME) + " " + name);

            // Posts the parameters to statisticsUrl with the mode from R.string.SQL_GET and
            // returns the parsed JSON response.
            JSONObject response = httpClient.makeHttpsRequest(url, mode, postDataParams);

            Log.d(logTag, "Create Response: " + response.toString());
            // The success key must exist and equal 1 for any value to be read; otherwise the rows
            // keep only their labels.
            if (response.has(getString(R.string.SQL_SUCCESS))) {
                int success = response.getInt(getString(R.string.SQL_SUCCESS));

                if (success == 1) {
                    // Each opponent list starts as one empty name, so if reading fails the
                    // opponent rows still get one empty cell instead of no_points.
                    String[] opponentMostMatchesYatzy = new String[1];
                    opponentMostMatchesYatzy[0] = "";
                    String[] opponentMostWinsYatzy = new String[1];
                    opponentMostWinsYatzy[0] = "";
                    String[] opponentMostLossesYatzy = new String[1];
                    opponentMostLossesYatzy[0] = "";
                    String[] opponentMostMatchesMaxiYatzy = new String[1];
                    opponentMostMatchesMaxiYatzy[0] = "";
                    String[] opponentMostWinsMaxiYatzy = new String[1];
                    opponentMostWinsMaxiYatzy[0] = "";
                    String[] opponentMostLossesMaxiYatzy = new String[1];
                    opponentMostLossesMaxiYatzy[0] = "";

                    // Counts stay 0 for a game type whose block fails to parse.
                    int yatzy_matches = 0;
                    int yatzy_wins = 0;
                    int yatzy_draws = 0;
                    int yatzy_losses = 0;
                    int maxiYatzy_matches = 0;
                    int maxiYatzy_wins = 0;
                    int maxiYatzy_draws = 0;
                    int maxiYatzy_losses = 0;
                    try {
                        // Totals come from the first object of the game type's array, with the
                        // keys matches, wins, draws and losses.
                        JSONObject yatzyJSON = response.getJSONArray(getString(R.string.SQL_YATZY)).getJSONObject(0);

                        Log.d(logTag, getString(R.string.SQL_YATZY));
                        Log.d(logTag, "matches=" + yatzyJSON.getInt("matches"));
                        Log.d(logTag, "wins=" + yatzyJSON.getInt("wins"));
                        Log.d(logTag, "draws=" + yatzyJSON.getInt("draws"));
                        Log.d(logTag, "losses=" + yatzyJSON.getInt("losses"));

                        yatzy_matches = yatzyJSON.getInt("matches");  //yatzy
                        yatzy_wins = yatzyJSON.getInt("wins");
                        yatzy_draws = yatzyJSON.getInt("draws");
                        yatzy_losses = yatzyJSON.getInt("losses");

                        JSONObject yatzyStatsJSON = response.getJSONArray(getString(R.string.SQL_YATZYSTAT)).getJSONObject(0);

                        Log.d(logTag, "reading most played yatzy");
                        // Opponent arrays are flat name, number pairs, and only the names at even
                        // indexes are kept: ["x", 5, "y", 3] has length 4, gives an array of 2 and
                        // yields x and y.
                        JSONArray jsonArray = yatzyStatsJSON.getJSONArray("matches");
                        opponentMostMatchesYatzy = new String[jsonArray.length() / 2]; //half the size, since we have name + number
                        for (int i = 0; i < jsonArray.length(); i += 2) {
                            opponentMostMatchesYatzy[i / 2] = jsonArray.get(i).toString();
                            Log.i(logTag, jsonArray.get(i).toString());
                        }

                        Log.d(logTag, "reading most won yatzy");
                        jsonArray = yatzyStatsJSON.getJSONArray("wins");
                        opponentMostWinsYatzy = new String[jsonArray.length() / 2];
                        for (int i = 0; i < jsonArray.length(); i += 2) {
                            opponentMostWinsYatzy[i / 2] = jsonArray.get(i).toString();
                            Log.i(logTag, jsonArray.get(i).toString());
                        }

                        Log.d(logTag, "reading most lost yatzy");
                        jsonArray = yatzyStatsJSON.getJSONArray("losses");
                        opponentMostLossesYatzy = new String[jsonArray.length() / 2];
                        for (int i = 0; i < jsonArray.length(); i += 2) {
                            opponentMostLossesYatzy[i / 2] = jsonArray.get(i).toString();
                            Log.i(logTag, jsonArray.get(i).toString());
                        }
                    } catch (Exception e) {
                        h.reportError("error reading yatzy response from server. mode=" + mode, e, logTag);
                    }

                    try {
                        // The same layout as the Yatzy block, read from the Maxi Yatzy keys.
                        JSONObject maxiYatzyJSON = response.getJSONArray(getString(R.string.SQL_MAXIYATZY)).getJSONObject(0);

                        Log.d(logTag, getString(R.string.SQL_MAXIYATZY));
                        Log.d(logTag, "matches=" + maxiYatzyJSON.getInt("matches"));
                        Log.d(logTag, "wins=" + maxiYatzyJSON.getInt("wins"));
                        Log.d(logTag, "draws=" + maxiYatzyJSON.getInt("draws"));
                        Log.d(logTag, "losses=" + maxiYatzyJSON.getInt("losses"));

                        maxiYatzy_matches = maxiYatzyJSON.getInt("matches");
                        maxiYatzy_wins = maxiYatzyJSON.getInt("wins");
                        maxiYatzy_draws = maxiYatzyJSON.getInt("draws");
                        maxiYatzy_losses = maxiYatzyJSON.getInt("losses");

                        JSONObject maxiYatzyStatsJSON = response.getJSONArray(getString(R.string.SQL_MAXIYATZYSTAT)).getJSONObject(0);

                        Log.d(logTag, "reading most played maxiyatzy");
                        JSONArray jsonArray = maxiYatzyStatsJSON.getJSONArray("matches");
                        opponentMostMatchesMaxiYatzy = new String[jsonArray.length() / 2];
                        for (int i = 0; i < jsonArray.length(); i += 2) {
                            opponentMostMatchesMaxiYatzy[i / 2] = jsonArray.get(i).toString();
                            Log.i(logTag, jsonArray.get(i).toString());
                        }

                        Log.d(logTag, "reading most won maxiyatzy");
                        jsonArray = maxiYatzyStatsJSON.getJSONArray("wins");
                        opponentMostWinsMaxiYatzy = new String[jsonArray.length() / 2];
                        for (int i = 0; i < jsonArray.length(); i += 2) {
                            opponentMostWinsMaxiYatzy[i / 2] = jsonArray.get(i).toString();
                            Log.i(logTag, jsonArray.get(i).toString());
                        }

                        Log.d(logTag, "reading most lost maxiyatzy");
                        jsonArray = maxiYatzyStatsJSON.getJSONArray("losses");
                        opponentMostLossesMaxiYatzy = new String[jsonArray.length() / 2];
                        for (int i = 0; i < jsonArray.length(); i += 2) {
                            opponentMostLossesMaxiYatzy[i / 2] = jsonArray.get(i).toString();
                            Log.i(logTag, jsonArray.get(i).toString());
                        }
                    } catch (Exception e) {
                        h.reportError("error reading maxiayatzy response from server. mode=" + mode, e, logTag);
                    }

                    try {
                        // The first inner array of "times" is a flat list of key, value pairs. A
                        // "times_def" pair sets the default and is left out of the lists: ["w",
                        // "4", "times_def", "w", "a", "9"] gives values {w, a}, data {4, 9},
                        // default w, and k ends at 2.
                        if (response.has("times")) {
                            Log.d(logTag, "get times!");
                            if (response.getJSONArray("times").length() > 0) {
                                JSONArray times = response.getJSONArray("times").getJSONArray(0);
                                Log.d(logTag, "times size " + times.length());

                                // Sized for every pair, then cut down to k, because the default
                                // pair takes no slot.
                                timeSpanValues = new String[times.length() / 2];
                                timeSpanData = new String[times.length() / 2];
                                int k = 0;
                                for (int i = 0; i < times.length(); i += 2) {
                                    Log.d(logTag, "time = " + times.get(i) + ", value = " + times.get(i + 1).toString());
                                    if (String.valueOf(times.get(i)).equals("times_def")) {
                                        Log.d(logTag, "default = " + times.get(i + 1));
                                        defaultTimeSpan = String.valueOf(times.get(i + 1));
                                    } else {
                                        timeSpanValues[k] = String.valueOf(times.get(i));
                                        timeSpanData[k] = String.valueOf(times.get(i + 1));
                                        Log.d(logTag, "timeSpan[k] = " + (timeSpanValues[k]));
                                        Log.d(logTag, "timeSpanData[k] = " + (timeSpanData[k]));
                                        k++;
                                    }

                                }
                                // Trims the unused tail left by the default pair.
                                timeSpanValues = Arrays.copyOfRange(timeSpanValues, 0, k);
                                timeSpanData = Arrays.copyOfRange(timeSpanData, 0, k);
                            }
                        }

                        //total matches,wins,draws,losses
                        statData.get(1).add(String.valueOf(yatzy_matches));
                        // Each totals row gets the Yatzy value, the Maxi Yatzy value and their sum
                        // as columns 1 to 3, e.g. 10 and 4 matches give 10, 4, 14.
                        statData.get(1).add(String.valueOf(maxiYatzy_matches));
                        statData.get(1).add(String.valueOf(yatzy_matches + maxiYatzy_matches));

                        // Victories go into row 2, losses into row 3 and draws into row 4,
                        // following the label order set in loadStatistics.
                        statData.get(2).add(String.valueOf(yatzy_wins));
                        statData.get(2).add(String.valueOf(maxiYatzy_wins));
                        statData.get(2).add(String.valueOf(yatzy_wins + maxiYatzy_wins));

                        statData.get(3).add(String.valueOf(yatzy_losses));
                        statData.get(3).add(String.valueOf(maxiYatzy_losses));
                        statData.get(3).add(String.valueOf(yatzy_losses + maxiYatzy_losses));

                        statData.get(4).add(String.valueOf(yatzy_draws));
                        statData.get(4).add(String.valueOf(maxiYatzy_draws));
                        statData.get(4).add(String.valueOf(yatzy_draws + maxiYatzy_draws));

                        //add win-ratio
                        statData.get(5).add((yatzy_matches > 0 && yatzy_wins > 0) ? MessageFormat.format("{0,number,#.##%}", (double) (yatzy_wins * 1.0 / yatzy_matches)) : getString(R.string.no_points));
                        // Ratios use the pattern #.##%: 6 wins of 10 matches show 60%, and 2 of 3
                        // show 66.67%. The total divides summed wins by summed matches, so 6 of 10
                        // plus 1 of 4 give 7 / 14 = 50%. A game type with no matches or no wins
                        // shows no_points instead of a percentage.
                        statData.get(5).add((maxiYatzy_matches > 0 && maxiYatzy_wins > 0) ? MessageFormat.format("{0,number,#.##%}", (double) ((maxiYatzy_wins * 1.0) / maxiYatzy_matches)) : getString(R.string.no_points));
                        statData.get(5).add(((maxiYatzy_matches > 0 || yatzy_matches > 0) && (yatzy_wins > 0 || maxiYatzy_wins > 0)) ? MessageFormat.format("{0,number,#.##%}", (double) ((yatzy_wins * 1.0 + maxiYatzy_wins) / (yatzy_matches * 1.0 + maxiYatzy_matches))) : getString(R.string.no_points));

                        //empty row
                        statData.add(new ArrayList<String>());

                        // After a blank spacer row, this section header's label equals
                        // R.string.Yatzy, so getView draws it larger with empty value columns.
                        // Each following row holds a label and then the opponent names in order;
                        // getView shows indexes 1 to 3 only, so just the first three names appear.
                        statData.add(new ArrayList<String>());
                        statData.get(statData.size() - 1).add(getString(R.string.Yatzy));
                        statData.add(new ArrayList<String>());
                        statData.get(statData.size() - 1).add(getString(R.string.played_against_the_most));
                        for (String name1 : opponentMostMatchesYatzy) {
                            statData.get(statData.size() - 1).add(String.valueOf(name1));
                        }
                        statData.add(new ArrayList<String>());
                        statData.get(statData.size() - 1).add(getString(R.string.most_victories_against));
                        for (String name1 : opponentMostWinsYatzy) {
                            statData.get(statData.size() - 1).add(String.valueOf(name1));
                        }
                        statData.add(new ArrayList<String>());
                        statData.get(statData.size() - 1).add(getString(R.string.most_losses_against));
                        for (String name1 : opponentMostLossesYatzy) {
                            statData.get(statData.size() - 1).add(String.valueOf(name1));
                        }

                        statData.add(new ArrayList<String>());
                        // Another spacer row, then the Maxi Yatzy section built the same way.
                        statData.add(new ArrayList<String>());
                        statData.get(statData.size() - 1).add(getString(R.string.MaxiYatzy));
                        statData.add(new ArrayList<String>());
                        statData.get(statData.size() - 1).add(getString(R.string.played_against_the_most));
                        for (String name1 : opponentMostMatchesMaxiYatzy) {
                            statData.get(statData.size() - 1).add(String.valueOf(name1));
                        }
                        statData.add(new ArrayList<String>());
                        statData.get(statData.size() - 1).add(getString(R.string.most_victories_against));
                        for (String name1 : opponentMostWinsMaxiYatzy) {
                            statData.get(statData.size() - 1).add(String.valueOf(name1));
                        }
                        statData.add(new ArrayList<String>());
                        statData.get(statData.size() - 1).add(getString(R.string.most_losses_against));
                        for (String name1 : opponentMostLossesMaxiYatzy) {
                            statData.get(statData.size() - 1).add(String.valueOf(name1));
                        }

                    } catch (Exception e) {
                        // A failure anywhere in this block, including while building rows, leaves
                        // the rows filled only up to that point.
                        h.reportError("reading time response from server", e, logTag);
                    }
                } else {
                    // Any success value other than 1 is reported together with the server's
                    // message, if it sent one.
                    Log.d(logTag, "no success, success=" + success);

                    h.reportError("Success did have wrong value: success=" + success + ", mode=" + mode + ", , message = " + (response.has("message") ? response.getString("message") : "no message"), "---", logTag);
                }
            } else {
                Log.d(logTag, "success does not exist");
                // No success key at all: the user is told the statistics are down.
                h.showToast("Statistics are temporary down, please try again later", Toast.LENGTH_LONG);
            }

        } catch (JSONException e) {
            h.reportError("Error reading response, mode=" + "GET", e, logTag);
            // Views belong to the main thread.
            handler.post(this::dismissSpinner);
            h.showToast("No response from server, try again later", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Shows the up arrow, title, home and logo, sets the title to the app name and the subtitle
     * from R.string.Because_I_can; does nothing when there is no action bar.
     */
    private void setupActionBar() {
        try {
            //Create Actionbar
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);

                ActionBar ab = getActionBar();
                ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE
                        | ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_USE_LOGO);
                ab.setTitle(getString(R.string.app_name));
                ab.setSubtitle(R.string.Because_I_can);

            }
        } catch (NullPointerException e) {
            h.reportError("getActionBar failed: e=", e.toString(), logTag);
        }
    }

    /**
     * Shows the progress group over the list; bringToFront keeps it drawn above the data group.
     */
    private void showSpinner() {
        Log.i(logTag, "showSpinner");
        binding.progressGroup.setVisibility(View.VISIBLE);
        binding.progressGroup.bringToFront();
        binding.dataGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the time-span spinner from timeSpanLabels. An entry with no matching timeSpanData
     * value, or whose value equals R.string.zero, is drawn as a hint and cannot be selected: with
     * 3 labels and 2 data values, the third label is disabled.
     */
    private void setupSpinner() {
        Log.i(logTag, "spinnerSetup");
        try {

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.adapter_spinner_time, timeSpanLabels) {

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    TextView mTextView = (TextView) mView;
                    // Moving the text into the hint makes a disabled entry look greyed out while
                    // keeping its label.
                    if (timeSpanData == null || timeSpanData.length <= position || timeSpanData[position].equals(getString(R.string.zero))) {
                        String temp = mTextView.getText().toString();
                        mTextView.setText("");
                        mTextView.setHint(temp);
                    }
                    return mView;
                }
                @Override
                public boolean isEnabled(int position) {
                    if (timeSpanData == null || timeSpanData.length <= position) {
                        return false;
                    }
                    return (!timeSpanData[position].equals(getString(R.string.zero)));
                }
            };

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner sItems = binding.timeSpinner;
            sItems.setAdapter(adapter);

            // The labels share positions with timeSpanValues, so the index of the default key is
            // the label to preselect.
            if (!defaultTimeSpan.equals("")) {
                int i = Arrays.asList(timeSpanValues).indexOf(defaultTimeSpan);
                sItems.setSelection(i);
            }
            // Android's Spinner also reports its initial selection. While currentTimeSpan still
            // holds the default, that first call only records the span and starts no load; later
            // selections store the new span and reload.
            sItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int pos, long id) {
                    try {
                        if (timeSpanData != null && timeSpanData.length > pos) {
                            Log.d(logTag, "currentTimeSpan = " + currentTimeSpan);
                            Log.d(logTag, "timeSpan[position] = " + timeSpanValues[pos]);
                            if (currentTimeSpan.equals(getString(R.string.SQL_default))) {
                                Log.d(logTag, "default view");
                            } else {
                                Log.d(logTag, "update view");
                                currentTimeSpan = timeSpanValues[pos]; //get new timeSpan
                                getStatistics();  //asynchronously get update stats
                            }
                            currentTimeSpan = timeSpanValues[pos];

                        } else {
                            Log.e(logTag, "setOnItemSelectedListener, timeSpanData != null -> " + (timeSpanData != null));
                        }
                    } catch (Exception e) {
                        h.reportError("spinnerSetup, setOnItemSelectedListener", e, logTag);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception e) {
            h.reportError("spinnerSetup", e, logTag);
        }

    }

    /**
     * Starts the byte measurement and the load only with a network connection; the matching stop
     * call is made in updateStatisticsView.
     */
    private void getStatistics() {
        Log.i(logTag, "getStatistics");
        try {

            if (h.isNetworkAvailable()) {  //check if we have internet connection before trying to connect to server
                logNetworkData(true, "statistics");  //start logging networkActivity
                loadStatistics(savedUsername);  //starts background task
            } else {  //No internet connection
                Log.i(logTag, "No internet connection");
                h.showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG);  //display message to user
            }
        } catch (Exception e) {
            h.reportError("getStatistics", e, logTag);
        }

    }

    /**
     * Must run after binding is set and before any other setup, because h and c are used
     * everywhere else. Setting currentTimeSpan to the default here makes the first
     * updateStatisticsView build the spinner.
     */
    private void initViews() {
        c = getApplicationContext();
        h = new HelperClass(c);

        statisticsUrl = getString(R.string.SQL_AddressSecure_new) + getString(R.string.SQL_statistic_file_php);
        // The stored username, or an empty string when none is saved; it is shown and sent with
        // every request.
        savedUsername = h.getPrefString(getString(R.string.namePrefKey), "");

        binding.usernameText.setText(savedUsername);
        listView = binding.dataList;
        currentTimeSpan = getString(R.string.SQL_default);
    }

    //Popup-Window
    private void startPopupFetch(String username, String opponent) {
        // Resets both popup texts to their game titles before fetching, because fetchPopupData
        // appends lines to them. The reset runs on the executor, so an earlier fetch still running
        // finishes its texts first.
        Log.i(logTag, "asyncTaskFunction");
        try {

            Log.i(logTag, "popupProgressGroup visible");
            // Expects popupWindow to be set already; onClickDisplayPopupWindow creates it just
            // before calling here.
            popupWindow.getContentView().findViewById(R.id.popupProgressGroup).setVisibility(View.VISIBLE);
            popupWindow.getContentView().findViewById(R.id.popupDataGroup).setVisibility(View.INVISIBLE);

            executor.execute(() -> {
                Log.d(logTag, "executor.execute");
                yatzyPopupText = getString(R.string.Yatzy) + "\n";
                maxiYatzyPopupText = getString(R.string.MaxiYatzy) + "\n";
                fetchPopupData(username, opponent);
                // Showing the result has to wait for the fetch, so it is posted to the main thread
                // after fetchPopupData returns.
                handler.post(() -> {
                    Log.d(logTag, "handler.post");
                    showPopup();
                });
            });

        } catch (Exception e) {
            h.reportError("asyncTaskFunctionPopup", e, logTag);
            h.showToast("No response from server, try again later", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs on the executor. It asks the server for the user's figures against one opponent within
     * the current time span. For each game type it appends matches, wins, losses, draws and the
     * ratio, one per line, after the title set by startPopupFetch. A game type that fails to parse
     * keeps only its title and any lines added before the failure.
     */
    private void fetchPopupData(String username, String opponent) {
        Log.i(logTag, "asyncTaskFunctionBackground");
        try {
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put(getString(R.string.SQL_USERNAME), username);
            // The opponent's name is sent under the key named by R.string.FirebasePopup.
            postDataParams.put(getString(R.string.FirebasePopup), opponent);
            // The popup follows the time span chosen in the list's spinner.
            postDataParams.put("timeSpan", currentTimeSpan);
            //secret
            postDataParams.put(getString(R.string.SQL_SecretText), getString(R.string.SQL_SecretValue));

            String url = statisticsUrl;
            Log.d(logTag, "url=" + url + ", mode=" + "GET");
            String mODE = "GET";
            JSONObject response = httpClient.makeHttpsRequest(url, mODE, postDataParams);

            Log.d(logTag, "Create Response: " + response.toString());
            if (response.has(getString(R.string.SQL_SUCCESS))) {
                int success = response.getInt(getString(R.string.SQL_SUCCESS));

                if (success == 1) {
                    try {
                        JSONObject yatzyJSON = response.getJSONArray(getString(R.string.SQL_YATZY)).getJSONObject(0);

                        Log.d(logTag, getString(R.string.SQL_YATZY));
                        Log.d(logTag, "wins=" + yatzyJSON.getInt("wins"));
                        Log.d(logTag, "matches=" + yatzyJSON.getInt("matches"));
                        Log.d(logTag, "draws=" + yatzyJSON.getInt("draws"));

                        // The line order matches the labels that onClickDisplayPopupWindow writes
                        // into tvPopUp, so each value sits beside its label.
                        yatzyPopupText += yatzyJSON.getInt("matches") + "\n";
                        yatzyPopupText += yatzyJSON.getInt("wins") + "\n";
                        // Losses are the matches neither won nor drawn, e.g. 10 matches, 6 wins and
                        // 1 draw give 3.
                        yatzyPopupText += (yatzyJSON.getInt("matches") - yatzyJSON.getInt("wins") - yatzyJSON.getInt("draws")) + "\n";
                        yatzyPopupText += yatzyJSON.getInt("draws") + "\n";

                        // Same percent format as the list: 6 wins of 10 matches shows 60%; no matches
                        // shows no_points, as the list does.
                        yatzyPopupText += yatzyJSON.getInt("matches") == 0 ? getString(R.string.no_points) : MessageFormat.format("{0,number,#.##%}", (double) (yatzyJSON.getInt("wins") * 1.0 / yatzyJSON.getInt("matches")));

                    } catch (Exception e) {
                        h.reportError("statisticsPopUp: error reading yatzy response from server. mode=" + mODE, e, logTag);
                    }

                    try {
                        JSONObject maxiYatzyJSON = response.getJSONArray(getString(R.string.SQL_MAXIYATZY)).getJSONObject(0);

                        Log.d(logTag, getString(R.string.SQL_MAXIYATZY));
                        Log.d(logTag, "wins=" + maxiYatzyJSON.getInt("wins"));
                        Log.d(logTag, "matches=" + maxiYatzyJSON.getInt("matches"));
                        Log.d(logTag, "draws=" + maxiYatzyJSON.getInt("draws"));

                        // The same five lines for Maxi Yatzy, built the same way as the Yatzy
                        // text.
                        maxiYatzyPopupText += maxiYatzyJSON.getInt("matches") + "\n";
                        maxiYatzyPopupText += maxiYatzyJSON.getInt("wins") + "\n";
                        maxiYatzyPopupText += (maxiYatzyJSON.getInt("matches") - maxiYatzyJSON.getInt("wins") - maxiYatzyJSON.getInt("draws")) + "\n";
                        maxiYatzyPopupText += maxiYatzyJSON.getInt("draws") + "\n";

                        maxiYatzyPopupText += maxiYatzyJSON.getInt("matches") == 0 ? getString(R.string.no_points) : MessageFormat.format("{0,number,#.##%}", (double) (maxiYatzyJSON.getInt("wins") * 1.0 / maxiYatzyJSON.getInt("matches")));

                    } catch (Exception e) {
                        h.reportError("statisticsPopUp: error reading maxiayatzy response from server. mode=" + mODE, e, logTag);
                    }

                } else {
                    Log.d(logTag, "no success, success=" + success);

                    // Any success value other than 1 leaves both texts holding only their titles.
                    h.reportError("statisticsPopUp: Success did have wrong value: success=" + success + ", mode=" + mODE + ", , message = " + (response.has("message") ? response.getString("message") : "no message"), "---", logTag);
                }
            } else {
                Log.d(logTag, "success does not exist");
                // Without a success key both texts keep only their titles, and displayPopupText
                // still shows them.
                h.reportError("success does not exist", "no OK response", logTag);
            }

        } catch (JSONException e) {
            h.reportError("Error reading response, mode=" + "GET", e, logTag);
            // Views belong to the main thread.
            handler.post(this::dismissSpinner);
            h.showToast("No response from server, try again later", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Runs on the main thread after each list fetch. It stops the byte measurement, builds the
     * spinner only while the span is still the default, and sets a new adapter over the statData
     * built for this load before hiding the progress group.
     */
    private void updateStatisticsView() {
        Log.i(logTag, "onPostExecute");
        logNetworkData(false, "statistics");  //stop logging networkActivity

        Log.d(logTag, "checking, def_value: " + defaultTimeSpan);
        Log.d(logTag, "checking, currentTimeSpan: " + currentTimeSpan);
        if (currentTimeSpan.equals(getString(R.string.SQL_default))) {
            // Labels come from resources, while the keys and values come from the server in
            // fetchStatistics, which finished before this ran.
            timeSpanLabels = getResources().getStringArray(R.array.timeSpanStrings);
            setupSpinner();
        }

        Log.d(logTag, "statDataHolder1 size = " + statData.size());
        Log.d(logTag, "statDataHolder1 \n" + statData.toString());

        // A new adapter per load, because loadStatistics created a new statData list.
        StatisticsAdapter adapter = new StatisticsAdapter(c, R.layout.adapter_statistics_cl, statData);
        listView.setAdapter(adapter);

        dismissSpinner();
    }

    /**
     * Fills the two game columns with the fetched texts and swaps the popup's progress group for
     * its data group; it writes into whichever popup the field holds when it runs.
     */
    private void displayPopupText(){
        ((TextView) popupWindow.getContentView().findViewById(R.id.tvPopUp1)).setText(yatzyPopupText);
        ((TextView) popupWindow.getContentView().findViewById(R.id.tvPopUp2)).setText(maxiYatzyPopupText);

        Log.i(logTag, "popupProgressGroup INVISIBLE");
        popupWindow.getContentView().findViewById(R.id.popupProgressGroup).setVisibility(View.GONE);
        popupWindow.getContentView().findViewById(R.id.popupDataGroup).setVisibility(View.VISIBLE);
    }

    private void showPopup() {

        // Stops the popup byte measurement started in onClickDisplayPopupWindow.
        logNetworkData(false, getString(R.string.FirebasePopup));  //stop networkActivity log

        // Already on the main thread through the handler post, so runOnUiThread runs
        // displayPopupText at once.
        runOnUiThread(this::displayPopupText);

    }

    @Override
    public void onBackPressed() {
        Log.i(logTag, "Enter onBackPressed");

        super.onBackPressed();
    }

    /**
     * Tap handler for value columns 1 to 3. Only text of at least three characters that is not
     * no_points opens a popup, so short values such as a count of 14 are ignored. The tapped text
     * is taken as the opponent's name and sent to the server.
     */
    public void onClickDisplayPopupWindow(View anchorView) { //onClick for popup
        Log.d(logTag, "onClickdisplayPopupWindow");
        if (anchorView != null) {
            TextView anchorText = (TextView) anchorView;
            if (anchorText.getText().length() >= 3 && !anchorText.getText().equals(getString(R.string.no_points))) {

                // Create a PopupWindow:
                popupWindow = new PopupWindow(this);

                // initialize the custom popup layout
                View popUpView = getLayoutInflater().inflate(R.layout.popup_content_cl, binding.contentLayout, false);

                popupWindow.setContentView(popUpView);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);

                // Shown at once below the tapped cell with titles and labels, and the figures are
                // filled in when the fetch ends.
                popupWindow.showAsDropDown(anchorView); // Displaying popup

                String opp = anchorText.getText().toString();
                String lbl = "vs " + opp;
                ((TextView) popupWindow.getContentView().findViewById(R.id.tvPopUpVS)).setText(lbl);
                ((TextView) popupWindow.getContentView().findViewById(R.id.tvPopUp1)).setText(getString(R.string.Yatzy));
                ((TextView) popupWindow.getContentView().findViewById(R.id.tvPopUp2)).setText(getString(R.string.MaxiYatzy));
                // The leading blank line lines up with the title line of the two game columns, so
                // the labels pair with the five value lines.
                lbl = " " + "\n";
                lbl += getString(R.string.Matches) + " \n";
                lbl += getString(R.string.Victories) + " \n";
                lbl += getString(R.string.Losses) + "\n";
                lbl += getString(R.string.draws) + " \n";
                lbl += getString(R.string.VictoryRatio);
                ((TextView) popupWindow.getContentView().findViewById(R.id.tvPopUp)).setText(lbl);

                try {
                    // Measurement starts before the fetch is queued, so the stop call in showPopup
                    // covers the whole request.
                    logNetworkData(true, getString(R.string.FirebasePopup));  //start networkActivity log
                    startPopupFetch(savedUsername, opp);  //starts background task
                } catch (Exception e) {
                    h.reportError("statisticsPopUp: starting AsyncTask popup failed", e, logTag);
                }
            } else {
                Log.d(logTag, "No name found");
            }
        } else {
            Log.d(logTag, "No name found");
        }

    }

    /**
     * requestFeature has to come before content is set, and initViews needs binding, so this order
     * is required before the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");

        binding = StatisticsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();
        setupActionBar();

        try {
            getStatistics();
        } catch (Exception e) {
            h.reportError("starting AsyncTask failed 2", e, logTag);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(logTag, "onCreateOptionsMenu");
        // Both menus are inflated into the same menu, so their items appear together.
        getMenuInflater().inflate(R.menu.default_menu, menu);
        getMenuInflater().inflate(R.menu.help_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("Statistics: onOptionsItemSelected");
        // The back item acts like the system back button, and every other item goes to
        // MenuHandler.
        if (item.getItemId() == R.id.menu_back) {
            onBackPressed();
            return true;
        }
        MenuHandler menuHandler = new MenuHandler(this);
        return menuHandler.handleMenuItem(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A popup left showing would outlive the paused window, so it is dismissed here.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {  // Dismiss the popup window
            this.popupWindow.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(logTag, "onResume");
        // Marks the app as active in preferences; no reload is started here.
        h.setPrefBoolean("appActive", true);
        Log.d(logTag, "calling statistics AsyncTask to update to latest data");

    }

    @Override
    protected void onStop() {

        super.onStop();
        Log.i(logTag, "onStop");
        // Uploads the measurements gathered while the activity was visible.
        sendNetworkData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fetch still running finishes; the thread then ends.
        executor.shutdown();
    }
}
