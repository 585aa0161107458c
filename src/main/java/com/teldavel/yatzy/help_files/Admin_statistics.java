/*
 * Shows an admin table of record counts read from a Firebase database and walks an administrator
 * through deleting stale or inconsistent records. onCreate builds dataTot, a fixed grid of rows
 * that lasting value listeners overwrite in place, and StatisticsAdapter draws that same list,
 * colouring cells when related counts disagree or differ from the stored Old value. The run-checks
 * button starts a chain of single reads and one-at-a-time confirmation dialogs over users,
 * usernames, active games, ended games and friend relationships, each step calling the next when
 * its queue empties. userUsernameList, built by the first step, is what every later step tests
 * against.
 */
package com.teldavel.yatzy.help_files;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.binding.AdminStatisticBinding;
import com.teldavel.yatzy.binding.AdminStatisticsBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Holds two independent flows: the live statistics, kept current for as long as the screen exists,
 * and the cleanup chain, which only runs after onClickAdmin sees the run-checks button. The
 * chain's steps hand work to each other through the fields below and through dialog callbacks, so
 * each step assumes the earlier ones have already filled its inputs.
 */
public class Admin_statistics extends myBaseActivity {

    private String logTag;
    /**
     * Shared helper used here for stored strings, toasts, dialog builders, error reports, day
     * counts and the upload keys; created once in onCreate with the application context.
     */
    private HelperClass helperClass;

    /**
     * Bound once in onCreate to paths named by string resources; every read, listener and delete
     * in the class goes through one of these references.
     */
    private DatabaseReference usersRef, friendsRef, gamesRef, endedGamesRef, usernamesListRef, errorReportRef;
    /** The lasting listeners of the rows and where they listen, removed when the screen is destroyed. */
    private final Map<ValueEventListener, DatabaseReference> openListeners = new HashMap<>();

    /**
     * Pending deletions for the active-game dialog loop, stored as flat pairs: an even index holds
     * the game key and the next index a text listing its players or raw children.
     * deleteGamesActive shows entries 0 and 1 and both handlers remove them, so breaking the
     * pairing would misalign every later dialog. Replaced with a new list on each
     * checkActiveGameLists call.
     */
    private List<String> gamesToDeleteActive;
    /**
     * Pending deletions for the ended-game dialog loop; deleteGamesEnded and its handlers read and
     * remove entries two at a time, index 0 as the game key and index 1 as its text, so entries
     * must be added in that layout.
     */
    private List<String> gamesToDeleteEnded;
    /**
     * Pending friend-relationship deletions, built by checkRelationshipLists as pairs of
     * relationship key and a bracketed list of the ids that failed the check, and consumed two
     * entries at a time by deleteRelationships.
     */
    private List<String> relationshipsToDelete;
    //needed checks
    private int usersRow;
    /**
     * Row positions inside dataTot, assigned in initRowIndices; usersRow starts at 1 because row 0
     * is the column header. The adapter compares rows by these indices, so they must be set before
     * any listener or getView runs.
     */
    private int usernameRow;
    private int usernameAllRow;
    private int anonymousUsernamesRow;
    private int anonymousUsersRow;
    private int friendsRow;
    private int gamesActiveRow;
    private int endedGamesRow;
    private int cancelRow;
    private int oldGames7Row;
    private int oldGames14Row;
    private int oldGames30Row;
    private int errorReportRow;
    /**
     * The application context, taken in onCreate and used for the helper, the adapter and the
     * restart intent; dialogs instead receive the activity itself through
     * createAlertDialogBuilder(this).
     */
    private Context context;

    /**
     * The table model: one list of four strings per row, in the order what, now, old, key. The
     * adapter holds this very list, so listeners change cells with set and then call refreshLists;
     * rows are never added after onCreate, so every row index stays valid.
     */
    private final ArrayList<ArrayList<String>> dataTot = new ArrayList<>();

    /**
     * Keys passed to helperClass.getPrefString to fill each row's Old column and also stored in
     * column 3, where saveStats reads them back to write the row's Now value under the same key.
     * Two rows sharing a key would overwrite each other's saved value.
     */
    private final String userStatKey = "stat_user_last", usernameStatKey = "stat_username_last", usernameAllStatKey =
            "stat_username_all_last", usernameAnonymousStatKey = "stat_username_anonymous_last", friendsStatKey =
            "stat_friends_last", gamesActiveStatKey = "stat_gameA_last", gamesEndedStatKey = "stat_gameE_last",
            gamesCancelledStatKey = "stat_gameC_last", oldGames7StatKey = "stat_oldGame7_last", oldGames14StatKey =
            "stat_oldGame14_last", oldGames30StatKey = "stat_oldGame30_last", errorReportStatKey =
            "stat_error_last", anonymousUserStatKey = "stat_anonymousUser_last";

    /**
     * Usernames of every user record that has all required fields, filled by checkUsersCollectData
     * and reduced by the delete handlers. It stays null until the first check runs; the username
     * step tests for null, while the game and relationship checks call contains on it directly and
     * are only reached later in the same chain.
     */
    private List<String> userUsernameList;

    /**
     * Set in onCreate before loadAllStats registers any listener, because each listener callback
     * ends in refreshLists, which calls notifyDataSetChanged on it.
     */
    private StatisticsAdapter adapter = null;

    //Override functions first

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every log line and reportError call uses this tag, so it is set before anything else
        // logs.
        logTag = this.getClass().getSimpleName();
        Log.i(logTag, "onCreate");

        //set content view
        AdminStatisticsBinding binding = AdminStatisticsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Kept as a field so the listener callbacks and restartActivity can reach it after
        // onCreate returns.
        context = getApplicationContext();

        //init helper class
        helperClass = new HelperClass(context);

        //init GUI ui
        ListView adminStatList = binding.adminStatList;

        //init Databases
        usersRef = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseUsers));
        friendsRef = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseFriends));
        gamesRef = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseGames));
        endedGamesRef = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseEndedGames));
        usernamesListRef = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseUsernamesList));
        errorReportRef = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseErrorReport));

        // initRowIndices returns the last row index, 13, and the loop runs with <=, so dataTot
        // gets 14 rows: index 0 for the header and 1 to 13 for the statistics. A row placed after
        // errorReportRow needs initRowIndices to return the new last index, or its index falls
        // outside dataTot.
        int initRowNr = initRowIndices();
        for (int i = 0; i <= initRowNr; i++) {
            dataTot.add(new ArrayList<>());
            // Each row starts with four empty strings. The adapter relies on an empty Now cell to
            // skip its number comparisons until a listener fills the row, since Integer.parseInt
            // would throw on the empty string.
            dataTot.get(dataTot.size() - 1).add("");
            dataTot.get(dataTot.size() - 1).add("");
            dataTot.get(dataTot.size() - 1).add("");
            dataTot.get(dataTot.size() - 1).add("");
        }
        // Row 0 becomes the header; getView draws it bold italic and excludes it from the change
        // highlight by checking position > 0.
        dataTot.get(0).set(0, "What");
        dataTot.get(0).set(1, "Now");
        dataTot.get(0).set(2, "Old");
        dataTot.get(0).set(3, "Key");

        Log.d(logTag, "dataTot size = " + dataTot.size());
        // The adapter is given dataTot itself, not a copy, and is attached to the list before
        // loadAllStats starts, so the first callback can already refresh the view.
        adapter = new StatisticsAdapter(context, R.layout.adapter_admin_statistic_cl, dataTot);
        adminStatList.setAdapter(adapter);

        //Start loading stats
        loadAllStats();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(logTag, "onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.default_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.i(logTag, "onOptionsItemSelected");

        int selectedItem = item.getItemId();
        // Only menu_back is handled; every item, handled or not, returns true, so no selection
        // reaches the superclass handler.
        if (selectedItem == R.id.menu_back) {
            onBackPressed();
        }
        return true;
    }

    //All in-code Functions

    private void loadAllStats() {

        // Each loader registers a lasting listener through listenWhileOpen and returns at once;
        // results arrive later in any order. The order of these calls does not matter because each
        // callback writes only its own rows, with loadUsers filling both the users row and the
        // anonymous users row.
        loadUsers();
        loadUsernameAll();
        loadUsernames();
        loadAnonymousUsernames();
        loadAllActiveGames();
        loadAllEndedGames();
        loadFriends();
        loadErrorReports();

    }

    /**
     * Chains every index from the one before it, so the display order is the order of these
     * assignments, not the order of the field declarations. Result: users 1, username 2,
     * all-usernames 3, friends 4, active games 5, ended games 6, the 7-, 14- and 30-day old games
     * 7 to 9, cancelled 10, anonymous users 11, anonymous usernames 12, error reports 13.
     */
    private int initRowIndices() {
        usersRow = 1;
        usernameRow = usersRow + 1;
        usernameAllRow = usernameRow + 1;
        friendsRow = usernameAllRow + 1;
        gamesActiveRow = friendsRow + 1;
        endedGamesRow = gamesActiveRow + 1;
        oldGames7Row = endedGamesRow + 1;
        oldGames14Row = oldGames7Row + 1;
        oldGames30Row = oldGames14Row + 1;
        cancelRow = oldGames30Row + 1;
        anonymousUsersRow = cancelRow + 1;
        anonymousUsernamesRow = anonymousUsersRow + 1;
        errorReportRow = anonymousUsernamesRow + 1;
        return errorReportRow;
    }

    /** Adds a lasting listener that onDestroy removes again. */
    private void listenWhileOpen(DatabaseReference ref, ValueEventListener listener) {
        // addValueEventListener returns the listener it was given, so the map key is the same
        // object Firebase holds and onDestroy can detach it from the matching reference. Keying by
        // listener means each call must pass a new listener object; reusing one for two references
        // would keep only the last.
        openListeners.put(ref.addValueEventListener(listener), ref);
    }

    @Override
    protected void onDestroy() {
        // Removes only the listeners stored by listenWhileOpen; the single-value reads used by the
        // check chain detach themselves after one callback and are not in the map. Without this
        // loop the callbacks would keep writing into dataTot and refreshing the adapter of a
        // finished activity.
        super.onDestroy();
        for (Map.Entry<ValueEventListener, DatabaseReference> entry : openListeners.entrySet()) {
            entry.getValue().removeEventListener(entry.getKey());
        }
    }

    /**
     * Counts the direct children of the users node. One of those children is the anonymous
     * container, so it is subtracted when present and its own children are counted for the
     * anonymous row. Example: 10 children, one being the anonymous container with 4 children,
     * gives Users 9 and anonymous users 4.
     */
    private void loadUsers() {
        try {
            Log.i(logTag, "getAllUserDataStart");
            listenWhileOpen(usersRef, new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Log.d(logTag, "getAllUserDataStart, onDataChange");

                    Log.i(logTag, "dataSnapshot.getChildrenCount() = " + dataSnapshot.getChildrenCount());
                    Log.i(logTag, "dataSnapshot.child(getString(R.string.FirebaseAnonymous)).getChildrenCount() = " +
                            dataSnapshot.child(getString(R.string.FirebaseAnonymous)).getChildrenCount());


                    dataTot.get(usersRow).set(0, getString(R.string.FirebaseUsers));
                    dataTot.get(usersRow).set(1, String.valueOf(dataSnapshot.getChildrenCount() - (dataSnapshot.hasChild(getString(R.string.FirebaseAnonymous)) ? 1 : 0)));
                    // The Old column reads the value saveStats last stored under this row's key,
                    // falling back to the zero string resource when none is returned; the adapter
                    // compares it with Now to highlight changes.
                    dataTot.get(usersRow).set(2, helperClass.getPrefString(userStatKey, getString(R.string.zero)));
                    dataTot.get(usersRow).set(3, userStatKey);
                    dataTot.get(anonymousUsersRow).set(0, getString(R.string.FirebaseUsers) + getString(R.string.space) + getString(R.string.FirebaseAnonymous));
                    dataTot.get(anonymousUsersRow).set(1, String.valueOf(dataSnapshot.child(getString(R.string.FirebaseAnonymous)).getChildrenCount()));
                    dataTot.get(anonymousUsersRow).set(2, helperClass.getPrefString(anonymousUserStatKey, getString(R.string.zero)));
                    dataTot.get(anonymousUsersRow).set(3, anonymousUserStatKey);

                    refreshLists();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // A cancelled listener is only logged; the row keeps its previous cells, or
                    // stays empty if no data ever arrived, and the adapter's empty checks then
                    // skip it.
                    Log.e(logTag, "onCancelled: databaseError.message = " + databaseError.getMessage() + " databaseError.detail = " + databaseError.getDetails());
                }
            });
        } catch (Exception e) {
            // Catches failures while registering the listener only; exceptions thrown later inside
            // onDataChange are not caught here because the callback runs afterwards.
            Log.e(logTag, "Username: e = " + e.toString());
        }
    }

    /**
     * Counts the children under the all-usernames child of the usernames list. The adapter expects
     * this to equal both the users count and the usernames count and marks the three rows cyan
     * when they differ.
     */
    private void loadUsernameAll() {
        try {
            Log.i(logTag, "getAllUsernameDataStart");
            Log.d(logTag, usernamesListRef.child(getString(R.string.Firebase_all_Username)).toString());
            listenWhileOpen(usernamesListRef.child(getString(R.string.Firebase_all_Username)), new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Log.d(logTag, "getAllUsernameDataStart, onDataChange");

                    dataTot.get(usernameAllRow).set(0, getString(R.string.FirebaseUsername) + getString(R.string.Firebase_all_Username));
                    dataTot.get(usernameAllRow).set(1, String.valueOf(dataSnapshot.getChildrenCount()));
                    dataTot.get(usernameAllRow).set(2, helperClass.getPrefString(usernameAllStatKey, getString(R.string.zero)));
                    dataTot.get(usernameAllRow).set(3, usernameAllStatKey);

                    refreshLists();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.e(logTag, "onCancelled: databaseError.message = " + databaseError.getMessage() + " databaseError.detail = " + databaseError.getDetails());
                }
            });
        } catch (Exception e) {
            Log.e(logTag, "Username: e = " + e.toString());
        }
    }

    /**
     * Counts the anonymous container in the usernames list, subtracting 2 whenever it has any
     * child; checkUsernameCollectData skips two counter keys inside this same container. Examples:
     * 7 children give 5, 0 children give 0, and a single child gives -1. The adapter compares this
     * count with the anonymous users row.
     */
    private void loadAnonymousUsernames() {
        try {
            Log.i(logTag, "getAllUsernameAnonymousDataStart");
            Log.d(logTag, usernamesListRef.child(getString(R.string.FirebaseAnonymous)).toString());
            listenWhileOpen(usernamesListRef.child(getString(R.string.FirebaseAnonymous)), new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Log.d(logTag, "getAllUsernameAnonymousDataStart, onDataChange");

                    Log.d(logTag, "anonymous usernames " + dataSnapshot.getChildrenCount());

                    dataTot.get(anonymousUsernamesRow).set(0, getString(R.string.FirebaseUsername) + getString(R.string.space) + getString(R.string.FirebaseAnonymous));
                    dataTot.get(anonymousUsernamesRow).set(1, String.valueOf(dataSnapshot.getChildrenCount() - (dataSnapshot.getChildrenCount() > 0 ? 2 : 0)));
                    dataTot.get(anonymousUsernamesRow).set(2, helperClass.getPrefString(usernameAnonymousStatKey, getString(R.string.zero)));
                    dataTot.get(anonymousUsernamesRow).set(3, usernameAnonymousStatKey);

                    refreshLists();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.e(logTag, "onCancelled: databaseError.message = " + databaseError.getMessage() + " databaseError.detail = " + databaseError.getDetails());
                }
            });
        } catch (Exception e) {
            Log.e(logTag, "Username: e = " + e.toString());
        }
    }

    /**
     * Counts the top-level usernames, subtracting one for the all-usernames child and one for the
     * anonymous child, each only if present. Example: 12 children including both gives 10; 12
     * children with only the anonymous child gives 11.
     */
    private void loadUsernames() {
        try {
            Log.i(logTag, "getAllUsernameDataStart");
            listenWhileOpen(usernamesListRef, new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Log.d(logTag, "getAllUsernameDataStart, onDataChange");

                    int childCount = (dataSnapshot.hasChild(getString(R.string.Firebase_all_Username)) ? 1 : 0) +
                            (dataSnapshot.hasChild(getString(R.string.FirebaseAnonymous)) ? 1 : 0);

                    dataTot.get(usernameRow).set(0, getString(R.string.FirebaseUsername));
                    dataTot.get(usernameRow).set(1, String.valueOf(dataSnapshot.getChildrenCount() - childCount));
                    dataTot.get(usernameRow).set(2, helperClass.getPrefString(usernameStatKey, getString(R.string.zero)));
                    dataTot.get(usernameRow).set(3, usernameStatKey);

                    refreshLists();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.e(logTag, "onCancelled: databaseError.message = " + databaseError.getMessage() + " databaseError.detail = " + databaseError.getDetails());
                }
            });
        } catch (Exception e) {
            Log.e(logTag, "Username: e = " + e.toString());
        }
    }

    /**
     * Counts friend relationship nodes; checkRelationshipLists later reads the same node and
     * splits each key on underscores into user names.
     */
    private void loadFriends() {
        try {
            Log.i(logTag, "getAllFriendDataStart");
            listenWhileOpen(friendsRef, new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Log.d(logTag, "getAllFriendDataStart, onDataChange");

                    dataTot.get(friendsRow).set(0, getString(R.string.FirebaseFriends));
                    dataTot.get(friendsRow).set(1, String.valueOf(dataSnapshot.getChildrenCount()));
                    dataTot.get(friendsRow).set(2, helperClass.getPrefString(friendsStatKey, getString(R.string.zero)));
                    dataTot.get(friendsRow).set(3, friendsStatKey);

                    refreshLists();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.e(logTag, "onCancelled: databaseError.message = " + databaseError.getMessage() + " databaseError.detail = " + databaseError.getDetails());
                }
            });
        } catch (Exception e) {
            Log.e(logTag, "Friends: e = " + e.toString());
        }
    }

    /**
     * Each change to the games node recounts active games, buckets them by inactivity and then
     * runs getActiveGamesNextPlayer on the full snapshot. That check may write next-player fixes
     * back under this same node, and each such write fires this listener again with the new data.
     */
    private void loadAllActiveGames() {
        try {
            Log.i(logTag, "getAllActiveGameDataStart");
            listenWhileOpen(gamesRef, new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Log.d(logTag, "getAllActiveGameDataStart, onDataChange");
                    try {

                        //A: Active (Games + days old)
                        dataTot.get(gamesActiveRow).set(0, getString(R.string.FirebaseGames));
                        dataTot.get(gamesActiveRow).set(1, String.valueOf(dataSnapshot.getChildrenCount()));
                        dataTot.get(gamesActiveRow).set(2, helperClass.getPrefString(gamesActiveStatKey, getString(R.string.zero)));
                        dataTot.get(gamesActiveRow).set(3, gamesActiveStatKey);

                        Log.d(logTag, "get old games");
                        int gamesOld7Days = 0;
                        int gamesOld14Days = 0;
                        int gamesOld30Days = 0;
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Log.i(logTag, Objects.requireNonNull(snapshot.getKey()));

                            //try to get timestamp
                            if (snapshot.child(getString(R.string.FirebaseGameMetaData)).hasChild(getString(R.string.FirebaseLastActive))) {
                                // The timestamp is read as text and parsed, so a non-numeric value
                                // throws; the catch below then skips the rest of this callback,
                                // including the bucket rows and the next-player check, for the
                                // whole snapshot.
                                long lastActive = Long.parseLong(String.valueOf(snapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseLastActive)).getValue()));
                                long msDifference = System.currentTimeMillis() - lastActive;
                                // toDays truncates and each test is strictly greater, so a game
                                // counts for the 7-day bucket only from 8 whole days on. Example:
                                // 20 days counts in the 7- and 14-day buckets, not the 30-day one.
                                // The buckets nest, and a timestamp in the future gives a negative
                                // age that counts nowhere.
                                int old = (int) TimeUnit.MILLISECONDS.toDays(msDifference);
                                if (old > 7) {
                                    gamesOld7Days++;
                                }
                                if (old > 14) {
                                    gamesOld14Days++;
                                }
                                if (old > 30) {
                                    gamesOld30Days++;
                                }
                            } else {
                                // Games without a last-active timestamp are counted in the active
                                // total but in no age bucket.
                                Log.d(logTag, "User does not have a last active");
                            }
                        }

                        dataTot.get(oldGames7Row).set(0, getString(R.string.FirebaseGames) + " old (7days)");
                        dataTot.get(oldGames7Row).set(1, String.valueOf(gamesOld7Days));
                        dataTot.get(oldGames7Row).set(2, helperClass.getPrefString(oldGames7StatKey, getString(R.string.zero)));
                        dataTot.get(oldGames7Row).set(3, oldGames7StatKey);

                        dataTot.get(oldGames14Row).set(0, getString(R.string.FirebaseGames) + " old (14days)");
                        dataTot.get(oldGames14Row).set(1, String.valueOf(gamesOld14Days));
                        dataTot.get(oldGames14Row).set(2, helperClass.getPrefString(oldGames14StatKey, getString(R.string.zero)));
                        dataTot.get(oldGames14Row).set(3, oldGames14StatKey);

                        dataTot.get(oldGames30Row).set(0, getString(R.string.FirebaseGames) + " old (30days)");
                        dataTot.get(oldGames30Row).set(1, String.valueOf(gamesOld30Days));
                        dataTot.get(oldGames30Row).set(2, helperClass.getPrefString(oldGames30StatKey, getString(R.string.zero)));
                        dataTot.get(oldGames30Row).set(3, oldGames30StatKey);

                        // The table refresh comes before the next-player check, so new counts show
                        // even when that check logs errors or writes corrections.
                        refreshLists();
                        getActiveGamesNextPlayer(dataSnapshot);
                    } catch (Exception e) {
                        Log.e(logTag, "getAllData, Games Active: e = " + e.toString());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.e(logTag, "onCancelled: databaseError.message = " + databaseError.getMessage() + " databaseError.detail = " + databaseError.getDetails());
                }
            });
        } catch (Exception e) {
            Log.e(logTag, "GamesActive, active: e = " + e.toString());
        }
    }

    /**
     * Repairs the next-player field of each active game from the turns recorded in its game data.
     * Per game it counts each player's non-empty entries, lists the players, and then either fills
     * a missing next player, accepts equal turn counts, or moves the turn to the first player with
     * the fewest turns when the current one is ahead. Keys found in helperClass.getUploadKeys are
     * skipped with a toast.
     */
    private void getActiveGamesNextPlayer(DataSnapshot activeGamesSnapshot) {
        Log.i(logTag, "getActiveGamesNextPlayer");
        try {
            Log.i(logTag, "getActiveGamesNextPlayer: count = " + activeGamesSnapshot.getChildrenCount());
            for (DataSnapshot gameNameSnapshot : activeGamesSnapshot.getChildren()) {
                // One game's malformed data is logged and the games after it are still checked.
                try {
                    Log.i(logTag, "getActiveGamesNextPlayer: key = " + gameNameSnapshot.getKey());

                    if (!helperClass.getUploadKeys().contains(gameNameSnapshot.getKey())) {

                        //check how many rounds has been played
                        int GameDataRows = Integer.parseInt(String.valueOf(gameNameSnapshot.child(getString(R.string.FirebaseGameData)).getChildrenCount()));
                        // rows is the number of game-data entries per player, falling back to 1
                        // when there are none. Example: 46 entries and 2 players give 23 rows,
                        // which sets maxiYatzy. With zero players and some entries the integer
                        // division throws, and the per-game catch logs it and moves to the next
                        // game.
                        int players = Integer.parseInt(String.valueOf(gameNameSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildrenCount()));
                        int rows = (GameDataRows > 0 ? GameDataRows / players : 1);
                        boolean maxiYatzy = rows == 23;

                        Log.d(logTag, "GameDataRows = " + GameDataRows);
                        Log.d(logTag, "players = " + players);
                        Log.d(logTag, "rows = " + rows);
                        Log.d(logTag, "maxiYatzy = " + maxiYatzy);

                        //update player turns
                        int[] turns = new int[players];

                        // One counter per player, indexed by player number minus one. An entry
                        // whose key names a player number beyond players, such as dataplayer3 in a
                        // two-player game, throws an index error that the per-game catch logs.
                        Log.d(logTag, "turns.length = " + turns.length);

                        for (DataSnapshot snapshot : gameNameSnapshot.child(getString(R.string.FirebaseGameData)).getChildren()) {
                            Objects.requireNonNull(snapshot.getKey());
                            // Keys are matched with contains and tested in order 1 to 4, so any
                            // key holding dataplayer1, including dataplayer10 and dataplayer12,
                            // counts for player 1. Only an entry whose value is exactly the empty
                            // string is treated as not yet played.
                            if (snapshot.getKey().contains("dataplayer1")) {
                                if (!String.valueOf(snapshot.getValue()).equals("")) {
                                    turns[0] = turns[0] + 1;
                                }
                            } else if (snapshot.getKey().contains("dataplayer2")) {
                                if (!String.valueOf(snapshot.getValue()).equals("")) {
                                    turns[1] = turns[1] + 1;
                                }
                            } else if (snapshot.getKey().contains("dataplayer3")) {
                                if (!String.valueOf(snapshot.getValue()).equals("")) {
                                    turns[2] = turns[2] + 1;
                                }
                            } else if (snapshot.getKey().contains("dataplayer4")) {
                                if (!String.valueOf(snapshot.getValue()).equals("")) {
                                    turns[3] = turns[3] + 1;
                                }
                            }
                        }


                        for (int i : turns) {
                            Log.d(logTag, "summarize turn = " + i);
                        }

                        //update playerList
                        String[] playerList = new String[players];

                        // Player keys in the order the snapshot returns them; index 0 is the
                        // player chosen when the game has no next player, and the whole array is
                        // passed on so every player's game list gets the update.
                        Log.d(logTag, "playerList.length = " + playerList.length);

                        int i = 0;
                        for (DataSnapshot snapshot : gameNameSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildren()) {
                            Log.d(logTag, i + " adding " + snapshot.getKey());
                            playerList[i] = String.valueOf(snapshot.getKey());
                            i++;
                        }

                        for (i = 0; i < players; i++) {
                            Log.d(logTag, "playerList: " + playerList[i]);
                        }


                        //get current nextPlayer
                        String current_nextPlayerID = String.valueOf(gameNameSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseNextPlayer)).getValue());
                        Log.d(logTag, "current nextPlayer = " + current_nextPlayerID);
                        //if current nextPlayer = null

                        if (current_nextPlayerID.equals("null")) {
                            String selectPlayer = playerList[0];
                            Log.d(logTag, " --> " + selectPlayer);
                            updateNextPlayer(gameNameSnapshot.getKey(), selectPlayer, playerList);
                        } else {

                            //else, check if all players have equal amount of turns
                            int[] turns_sort = Arrays.copyOf(turns, turns.length);
                            // Sorting a copy keeps turns in player order for the index lookups
                            // below; after sorting, index 0 is the fewest turns and the last index
                            // the most, so equal ends mean every player has the same count.
                            Arrays.sort(turns_sort);
                            Log.d(logTag, "turns_sort[0] == " + turns_sort[0]);
                            Log.d(logTag, "turns_sort[turns_sort.length - 1] == " + turns_sort[turns_sort.length - 1]);

                            if (turns_sort[0] == turns_sort[turns_sort.length - 1]) {

                                //they are all the same
                                Log.d(logTag, "turns all the same");
                                // With equal turns the game is left alone; when that shared count
                                // equals rows every player has filled every row, and the game is
                                // only logged as one that should have ended, with nothing written.
                                if (turns_sort[0] != rows) {
                                    Log.d(logTag, "all players have the same amount of turns, all good!");
                                } else {
                                    Log.e(logTag, "Game should be ended: " + gameNameSnapshot.getKey());
                                }
                            } else {
                                //if they are not the same, who's turn is it?
                                Log.d(logTag, "turns not all the same");
                                // The current next player is identified by comparing its id with
                                // the value stored in each player's dataplayerN0 entry. If that
                                // player has the fewest turns nothing changes; otherwise the first
                                // player with the fewest turns takes over. Example: turns [5, 4]
                                // and next player equal to dataplayer10's value gives 5 against a
                                // minimum of 4, so the loop stops at index 1 and writes
                                // dataplayer20's value as next player.
                                if (String.valueOf(gameNameSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer10").getValue()).equals(current_nextPlayerID)) {
                                    Log.d(logTag, "current next player is player1: " + gameNameSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer10").getValue());
                                    if (turns[0] == turns_sort[0]) {
                                        Log.d(logTag, "all is good!");
                                    } else {
                                        Log.e(logTag, "nextPlayer needs to be updated... " + gameNameSnapshot.getKey());
                                        for (i = 0; i < turns.length; i++) {
                                            Log.d(logTag, "i = " + i + ", turns[i] = turns_sort[0] = " + (turns[i] == turns_sort[0]));
                                            if (turns[i] == turns_sort[0]) {
                                                Log.d(logTag, "change next player to Player" + (i + 1));
                                                updateNextPlayer(gameNameSnapshot.getKey(), String.valueOf(gameNameSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer" + (i + 1) + "0").getValue()), playerList);
                                                break;
                                            }
                                        }
                                    }

                                } else if (String.valueOf(gameNameSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer20").getValue()).equals(current_nextPlayerID)) {

                                    Log.d(logTag, "next player is player2: " + gameNameSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer20").getValue());
                                    // Same test for player 2: it keeps the turn only when its
                                    // count equals the minimum, and the repair loop matches player
                                    // 1's.
                                    if (turns[1] == turns_sort[0]) {
                                        Log.d(logTag, "all is good!");
                                    } else {
                                        Log.e(logTag, "nextPlayer needs to be updated... " + gameNameSnapshot.getKey());

                                        for (i = 0; i < turns.length; i++) {
                                            Log.d(logTag, "i = " + i + ", turns[i] = " + turns[i] + ", turns_sort[0] = " + turns_sort[0]);
                                            if (turns[i] == turns_sort[0]) {
                                                Log.d(logTag, "change next player to Player" + (i + 1));
                                                updateNextPlayer(gameNameSnapshot.getKey(), String.valueOf(gameNameSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer" + (i + 1) + "0").getValue()), playerList);
                                                break;
                                            }
                                        }
                                    }
                                } else if (String.valueOf(gameNameSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer30").getValue()).equals(current_nextPlayerID)) {
                                    Log.d(logTag, "next player is player3: " + gameNameSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer30").getValue());
                                    if (turns[2] == turns_sort[0]) {
                                        Log.d(logTag, "all is good!");
                                    } else {
                                        Log.e(logTag, "nextPlayer needs to be updated... " + gameNameSnapshot.getKey());
                                        for (i = 0; i < turns.length; i++) {
                                            Log.d(logTag, "i = " + i + ", turns[i] = " + turns[i] + ", turns_sort[0] = " + turns_sort[0]);
                                            if (turns[i] == turns_sort[0]) {
                                                Log.d(logTag, "change next player to Player" + (i + 1));
                                                updateNextPlayer(gameNameSnapshot.getKey(), String.valueOf(gameNameSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer" + (i + 1) + "0").getValue()), playerList);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // Reached when the id matched neither player 1, 2 nor 3;
                                    // player 4 is checked here, and if no player's entry matches
                                    // at all, the turn still goes to the first player with the
                                    // fewest turns.
                                    if (String.valueOf(gameNameSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer40").getValue()).equals(current_nextPlayerID)) {
                                        Log.d(logTag, "next player is player4: " + gameNameSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer40").getValue());
                                        if (turns[3] == turns_sort[0]) {
                                            Log.d(logTag, "all is good!");
                                        } else {
                                            Log.e(logTag, "nextPlayer needs to be updated... " + gameNameSnapshot.getKey());
                                            for (i = 0; i < turns.length; i++) {
                                                Log.d(logTag, "i = " + i + ", turns[i] = " + turns[i] + ", turns_sort[0] = " + turns_sort[0]);
                                                if (turns[i] == turns_sort[0]) {
                                                    Log.d(logTag, "change next player to Player" + (i + 1));
                                                    updateNextPlayer(gameNameSnapshot.getKey(), String.valueOf(gameNameSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer" + (i + 1) + "0").getValue()), playerList);
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        Log.e(logTag, "nextPlayer needs to be updated... ended " + gameNameSnapshot.getKey());
                                        for (i = 0; i < turns.length; i++) {
                                            Log.d(logTag, "i = " + i + ", turns[i] = " + turns[i] + ", turns_sort[0] = " + turns_sort[0]);
                                            if (turns[i] == turns_sort[0]) {
                                                Log.d(logTag, "change next player to Player" + (i + 1));
                                                updateNextPlayer(gameNameSnapshot.getKey(), String.valueOf(gameNameSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer" + (i + 1) + "0").getValue()), playerList);
                                                break;
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    } else {
                        // Games whose key is in helperClass.getUploadKeys are not checked; each
                        // one found shows a toast and an error log instead.
                        helperClass.showToast("do not loop found getActiveGamesNextPlayer, " + activeGamesSnapshot.getKey() + "->" + gameNameSnapshot.getKey(), Toast.LENGTH_SHORT);
                        Log.e(logTag, "do not loop found getActiveGamesNextPlayer, " + activeGamesSnapshot.getKey() + "->" + gameNameSnapshot.getKey());
                    }
                } catch (Exception e) {
                    // Catches per game so one game's bad data, such as a missing key, a division
                    // by zero or an index outside turns, does not stop the games after it.
                    Log.e(logTag, "CheckActiveGamesNextPlayer, " + gameNameSnapshot.getKey() + ", e = " + e.toString());
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "CheckActiveGamesNextPlayer, e = " + e.toString());
        }
    }

    /**
     * Writes the new next player into the game's metadata with updateChildren, which only touches
     * the listed paths and leaves the other metadata children in place. The second path sets that
     * player's entry under players to the FirebaseYes resource. The write is fired without a
     * completion listener, and the per-user game lists are updated straight after, not after the
     * metadata write finishes.
     */
    private void updateNextPlayer(String gameID, String nextPlayer, String[] players) {
        Log.i(logTag, "updateNextPlayer");
        Log.d(logTag, gameID + " --> " + nextPlayer);

        //update game metadata
        HashMap<String, Object> metaData = new HashMap<>();

        metaData.put(getString(R.string.FirebaseNextPlayer), nextPlayer);
        metaData.put("/" + getString(R.string.FirebasePlayers) + "/" + nextPlayer, getString(R.string.FirebaseYes));

        Log.d(logTag, getString(R.string.FirebaseCallFinder));
        gamesRef.child(gameID).child(getString(R.string.FirebaseGameMetaData)).updateChildren(metaData);

        updateNextPlayerUsername(gameID, nextPlayer, players);

    }

    /**
     * Sets each listed player's active-game entry for this game to the new next player's id, so
     * every participant's list points at the same player as the game metadata.
     */
    private void updateNextPlayerUsername(String gameID, String nextPlayer, String[] players) {
        Log.i(logTag, "updateNextPlayerUsername");
        Log.d(logTag, gameID + " --> " + Arrays.toString(players));

        //update games list
        for (String player : players) {
            Log.d(logTag, getString(R.string.FirebaseCallFinder));
            usernamesListRef.child(player).child(getString(R.string.FirebaseGames)).child(getString(R.string.FirebaseGameActive)).child(gameID).setValue(nextPlayer);
        }
    }

    /**
     * One dialog per pending active game: it shows the pair at indices 0 and 1, and both buttons
     * drop that pair and call this method again, so the dialogs appear one after another. When the
     * list is empty it moves on to the ended games. Cancelling a dialog by back or outside tap
     * triggers neither handler, so the chain stops there.
     */
    private void deleteGamesActive() {
        Log.d(logTag, "deleteGamesActive Active, " + gamesToDeleteActive.toString());
        if (gamesToDeleteActive.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = helperClass.createAlertDialogBuilder(this);

            alertDialogBuilder.setTitle("Delete this active game?");
            alertDialogBuilder
                    .setMessage(gamesToDeleteActive.get(0) + "\n" + gamesToDeleteActive.get(1))
                    .setNeutralButton("NO", (dialog, which) -> keepActiveGame(dialog, which))
                    .setPositiveButton("YES", (dialog, which) -> deleteActiveGame(dialog, which))
                    .setCancelable(true);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            helperClass.showToast("no Active games to delete", Toast.LENGTH_SHORT);
            deleteGamesEnded();
        }
    }

    private void keepActiveGame(DialogInterface dialog, int which) {

        Log.d(logTag, "do not want to delete this game");

        // Index 1 is removed before index 0 because removing 0 first would shift the text to index
        // 0 and leave the next game's key at index 1.
        gamesToDeleteActive.remove(1);
        gamesToDeleteActive.remove(0);

        deleteGamesActive();

    }

    private void deleteActiveGame(DialogInterface dialog, int which) {

        Log.d(logTag, "deleting: " + gamesToDeleteActive.get(0));
        // After the text at index 1 is gone the key is still at index 0, so it can be used for the
        // delete before being removed. Setting a value to null deletes the node.
        gamesToDeleteActive.remove(1);
        gamesRef.child(gamesToDeleteActive.get(0)).setValue(null);
        gamesToDeleteActive.remove(0);

        deleteGamesActive();
    }

    /**
     * Sorts every active game into kept or to-delete. A game is kept only when its key is not an
     * upload key, it has more than one child, each listed player's name is in userUsernameList and
     * its key does not contain the test-game string. Kept games are grouped by player, and each
     * player's active-games list under the usernames node is rebuilt from the game metadata. The
     * ended-game check is started afterwards even when this method fails.
     */
    private void checkActiveGameLists(DataSnapshot gameDataSnapshot) {

        //get usernames and their games active
        Log.i(logTag, "checkActiveGameLists");

        //first get all active games
        try {
            Log.i(logTag, "checkActiveGameLists, Active Games: count = " + gameDataSnapshot.getChildrenCount());

            ArrayList<ArrayList<String>> username = new ArrayList<>();
            List<String> usernameArray = new ArrayList<>();
            gamesToDeleteActive = new ArrayList<>();

            for (DataSnapshot snapshot : gameDataSnapshot.getChildren()) {

                Log.i(logTag, "checkActiveGameLists, ActiveGame: key = " + snapshot.getKey());
                Log.i(logTag, "!helperClass.getDoNotLoopArray().contains(snapshot.getKey()) = " + !helperClass.getUploadKeys().contains(snapshot.getKey()));
                Log.i(logTag, "snapshot.getChildrenCount() = " + snapshot.getChildrenCount());

                // Upload keys and games with one child or none go straight to the delete queue,
                // with a text of all their raw children instead of a player list.
                if (!helperClass.getUploadKeys().contains(snapshot.getKey()) && snapshot.getChildrenCount() > 1) {

                    //Checking name for more doubtful data//////////////////////////
                    boolean keepGame = true;

                    //check if it has players
                    Log.d(logTag, "has players: " + snapshot.child(getString(R.string.FirebaseGameMetaData)).hasChild(getString(R.string.FirebasePlayers)));

                    //check if each player is existing
                    for (DataSnapshot tmp : snapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildren()) {
                        // The first player not found in userUsernameList marks the game for
                        // deletion and stops the loop; a game with no players child passes this
                        // test.
                        Log.d(logTag, "check player: " + tmp.getKey());
                        if (!userUsernameList.contains(tmp.getKey())) {
                            keepGame = false;
                            Log.d(logTag, "userUsernameList.contains(player.getKey()) = " + userUsernameList.contains(tmp.getKey()));
                            break;
                        }
                    }

                    // The key is lowercased before the contains test; the resource text itself is
                    // used as it is.
                    if (String.valueOf(snapshot.getKey()).toLowerCase().contains(getString(R.string.FirebaseTestGame))) {
                        Log.d(logTag, "active game is a testgame!");
                        keepGame = false;
                    }

                    Log.d(logTag, "keepGame: " + keepGame);

                    if (keepGame) {
                        //reroll all games for each user and current player info
                        for (DataSnapshot tmp : snapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildren()) {
                            Log.i(logTag, "player: = " + tmp.getKey());

                            // usernameArray and username are parallel: index i in usernameArray
                            // names the player whose list is username.get(i), with the player at
                            // position 0 followed by game keys. Example: game g1 with players A
                            // and B, then g2 with player A, gives [[A, g1, g2], [B, g1]].
                            if (usernameArray.contains(tmp.getKey())) {
                                //already in lists,
                                int i = usernameArray.indexOf(tmp.getKey());
                                Log.i(logTag, "adding game to " + username.get(i).get(0));

                                //add game to array
                                username.get(i).add(snapshot.getKey());
                            } else {
                                //not in list
                                Log.i(logTag, "Adding new player");
                                usernameArray.add(tmp.getKey());
                                username.add(new ArrayList<>());
                                username.get(username.size() - 1).add(tmp.getKey());
                                username.get(username.size() - 1).add(snapshot.getKey());
                            }
                        }
                    } else {
                        Log.e(logTag, "game can be deleted active: " + snapshot.getKey());

                        gamesToDeleteActive.add(snapshot.getKey());

                        StringBuilder players = new StringBuilder();
                        for (DataSnapshot player : snapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildren()) {
                            players.append(player.getKey()).append(" ");
                        }
                        gamesToDeleteActive.add(players.toString());
                    }
                } else {
                    helperClass.showToast("do not loop found checkActiveGameLists, " + gameDataSnapshot.getKey() + "->" + snapshot.getKey(), Toast.LENGTH_SHORT);
                    Log.e(logTag, "do not loop found checkActiveGameLists, " + gameDataSnapshot.getKey() + "->" + snapshot.getKey());
                    gamesToDeleteActive.add(snapshot.getKey());

                    StringBuilder players = new StringBuilder();
                    for (DataSnapshot player : snapshot.getChildren()) {
                        players.append(player.getKey()).append(":").append(player.getValue()).append(" ");
                    }
                    gamesToDeleteActive.add(players.toString());
                }
            }

            Log.d(logTag, "done collecting all ActiveGames, gamesToDeleteActive = " + gamesToDeleteActive.toString());

            for (ArrayList<String> strings : username) {

                Log.i(logTag, "new username 2");

                Map<String, Object> myGames = new HashMap<>();

                // Starts at 1 because position 0 holds the player name. Each game contributes
                // several keys written as relative paths such as gameKey/nextPlayer, so one
                // updateChildren call writes all of a player's games; a field missing from the
                // game reads as null, and a null value in updateChildren leaves that path absent.
                for (int i = 1; i < strings.size(); i++) {

                    Log.i(logTag, strings.get(i));

                    //next player
                    myGames.put(strings.get(i) + "/" + getString(R.string.FirebaseNextPlayer), gameDataSnapshot.child(strings.get(i)).child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseNextPlayer)).getValue());

                    //add each player and their position
                    for (DataSnapshot tmp : gameDataSnapshot.child(strings.get(i)).child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildren()) {
                        Log.i(logTag, "player.getKey() = " + tmp.getKey());
                        Log.i(logTag, "player.getValue() = " + tmp.getValue());
                        myGames.put(strings.get(i) + "/" + getString(R.string.FirebasePlayers) + "/" + tmp.getKey(), tmp.getValue());
                    }

                    for (DataSnapshot lastMessage : gameDataSnapshot.child(strings.get(i)).child(getString(R.string.FirebaseLastMessageRead)).getChildren()) {
                        Log.i(logTag, "lastMessage.getKey() = " + lastMessage.getKey());
                        Log.i(logTag, "lastMessage.getValue() = " + lastMessage.getValue());
                        if (lastMessage.getKey() != null) {
                            // The gameID child of the last-message node is not copied into the
                            // user's list; every other reader key is.
                            if (!lastMessage.getKey().equals("gameID")) {
                                myGames.put(strings.get(i) + "/" + getString(R.string.FirebaseLastMessageRead) + "/" + lastMessage.getKey(), lastMessage.getValue());
                            }
                        }
                    }

                    //add last active
                    myGames.put(strings.get(i) + "/" + getString(R.string.FirebaseLastActive), gameDataSnapshot.child(strings.get(i)).child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseLastActive)).getValue());

                    //gameTypeYatzy
                    myGames.put(strings.get(i) + "/" + getString(R.string.FirebaseGameTypeYatzy), gameDataSnapshot.child(strings.get(i)).child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseGameTypeYatzy)).getValue());

                }

                Log.d(logTag, "myGames = " + myGames.toString());

                Log.d(logTag, getString(R.string.FirebaseCallFinder) + " update game lists active");
                // Clearing the node first removes games that are no longer valid for this player,
                // and updateChildren then writes the kept ones. Players without any kept game
                // never get an entry in username, so their lists are left untouched.
                usernamesListRef.child(strings.get(0)).child(getString(R.string.FirebaseGames)).child(getString(R.string.FirebaseGameActive)).setValue(null);
                usernamesListRef.child(strings.get(0)).child(getString(R.string.FirebaseGames)).child(getString(R.string.FirebaseGameActive)).updateChildren(myGames);

            }
        } catch (Exception e) {
            Log.e(logTag, "checkActiveGameLists: e = " + e.toString());
        }

        // The ended-game check comes next in the chain. It reads the ended games once.
        loadEndedGameData();
    }

    /**
     * Splits ended games by their next-player value: one equal to the cancel resource counts as
     * cancelled and everything else, including a missing value, as ended. Example: 10 children
     * with 3 set to cancel give Ended 7 and Cancelled 3.
     */
    private void loadAllEndedGames() {
        try {
            Log.i(logTag, "getAllEndedGameDataStart");
            listenWhileOpen(endedGamesRef, new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Log.d(logTag, "getAllEndedGameDataStart, onDataChange");
                    try {
                        int gameEnded = 0;
                        int gameCancel = 0;
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            //get all children
                            if (String.valueOf(snapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseNextPlayer)).getValue()).equals(getString(R.string.FirebaseCancel))) {
                                gameCancel++;
                            } else {
                                gameEnded++;
                            }
                        }

                        //E:
                        dataTot.get(endedGamesRow).set(0, getString(R.string.FirebaseEndedGames));
                        dataTot.get(endedGamesRow).set(1, String.valueOf(gameEnded));
                        dataTot.get(endedGamesRow).set(2, helperClass.getPrefString(gamesEndedStatKey, getString(R.string.zero)));
                        dataTot.get(endedGamesRow).set(3, gamesEndedStatKey);

                        //C:
                        dataTot.get(cancelRow).set(0, getString(R.string.FirebaseCancel));
                        dataTot.get(cancelRow).set(1, String.valueOf(gameCancel));
                        dataTot.get(cancelRow).set(2, helperClass.getPrefString(gamesCancelledStatKey, getString(R.string.zero)));
                        dataTot.get(cancelRow).set(3, gamesCancelledStatKey);

                        refreshLists();

                    } catch (Exception e) {
                        // Any failure while counting leaves both rows as they were; only the log
                        // records it.
                        Log.e(logTag, "endGames: e = " + e.toString());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.e(logTag, "onCancelled: databaseError.message = " + databaseError.getMessage() + " databaseError.detail = " + databaseError.getDetails());
                }
            });
        } catch (Exception e) {
            Log.e(logTag, "GamesEnded: e = " + e.toString());
        }
    }

    /**
     * Counts the leaves four levels down, below error code, tag and message. Example: one code
     * with two tags, each with one message holding 3 entries, gives 6. A node at a shallower level
     * with no children adds nothing.
     */
    private void loadErrorReports() {
        try {
            Log.i(logTag, "getAllErrorReportDataStart");
            listenWhileOpen(errorReportRef, new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Log.d(logTag, "getAllErrorReportDataStart, onDataChange");
                    int errorReport = 0;
                    for (DataSnapshot code_snapshot : dataSnapshot.getChildren()) {
                        Log.d(logTag, "error code: " + code_snapshot.getKey());
                        for (DataSnapshot tag_snapshot : code_snapshot.getChildren()) {
                            Log.d(logTag, "error TAG: " + tag_snapshot.getKey());
                            for (DataSnapshot message_snapshot : tag_snapshot.getChildren()) {
                                Log.d(logTag, "error message: " + message_snapshot.getKey());
                                for (DataSnapshot snapshot : message_snapshot.getChildren()) {
                                    errorReport = errorReport + 1;
                                }
                            }
                        }
                    }

                    //ErrorReport:
                    dataTot.get(errorReportRow).set(0, getString(R.string.FirebaseErrorReport));
                    dataTot.get(errorReportRow).set(1, String.valueOf(errorReport));
                    dataTot.get(errorReportRow).set(2, helperClass.getPrefString(errorReportStatKey, getString(R.string.zero)));
                    dataTot.get(errorReportRow).set(3, errorReportStatKey);

                    refreshLists();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.e(logTag, "onCancelled: databaseError.message = " + databaseError.getMessage() + " databaseError.detail = " + databaseError.getDetails());
                }
            });
        } catch (Exception e) {
            Log.e(logTag, "ErrorReport: e = " + e.toString());
        }
    }

    /**
     * Reads ended games once, not as a lasting listener, so the check runs on a single snapshot
     * and this listener is not stored for onDestroy.
     */
    private void loadEndedGameData() {

        try {
            Log.d(logTag, "checkEndedGameDataCall");
            endedGamesRef.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        Log.d(logTag, "EndedGameDataCall, onDataChange");
                        checkEndedGameLists(dataSnapshot);
                    } catch (Exception e) {
                        Log.e(logTag, "EndedGameDataCall, onDataChange, e = " + e.toString());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.e(logTag, "EndedGameDataCall, onCancelled: databaseError.message = " + databaseError.getMessage() + " databaseError.detail = " + databaseError.getDetails());
                }
            });
        } catch (Exception e) {
            Log.e(logTag, "EndedGameDataCall: e = " + e.toString());
        }
    }

    /**
     * Applies the same keep rules as checkActiveGameLists to ended games, and also copies the
     * winner into each player's ended list, which is rebuilt the same way under the ended child.
     * It then opens the active-game deletion dialogs; the ended-game dialogs follow once those are
     * done.
     */
    private void checkEndedGameLists(DataSnapshot gameDataSnapshot) {

        Log.i(logTag, "checkAllEndedGameLists");
        try {

            Log.i(logTag, "Ended Games: count = " + gameDataSnapshot.getChildrenCount());

            ArrayList<ArrayList<String>> username = new ArrayList<>();
            List<String> usernameArray = new ArrayList<>();
            gamesToDeleteEnded = new ArrayList<>();

            for (DataSnapshot snapshot : gameDataSnapshot.getChildren()) {

                Log.i(logTag, "EndedGame: key = " + snapshot.getKey());

                if (!helperClass.getUploadKeys().contains(snapshot.getKey()) && snapshot.getChildrenCount() > 1) {

                    //Checking name for more doubtful data//////////////////////////
                    boolean keepGame = true;

                    //check if it has players
                    Log.d(logTag, "has players: " + snapshot.child(getString(R.string.FirebaseGameMetaData)).hasChild(getString(R.string.FirebasePlayers)));
                    //check if each player is existing
                    for (DataSnapshot tmp : snapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildren()) {
                        Log.d(logTag, "check player: " + tmp.getKey());
                        if (!userUsernameList.contains(tmp.getKey())) {
                            keepGame = false;
                            Log.d(logTag, "userUsernameList.contains(player.getKey()) = " + userUsernameList.contains(tmp.getKey()));
                            break;
                        }
                    }

                    if (String.valueOf(snapshot.getKey()).toLowerCase().contains(getString(R.string.FirebaseTestGame))) {
                        Log.d(logTag, "ended gGame is a testgame!");
                        keepGame = false;
                    }

                    Log.d(logTag, "keepGame: " + keepGame);

                    if (keepGame) {
                        //reroll all games for each user and current player info
                        for (DataSnapshot tmp : snapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildren()) {
                            Log.i(logTag, "players: = " + tmp.getKey());

                            if (usernameArray.contains(tmp.getKey())) {
                                //already in lists,
                                int i = usernameArray.indexOf(tmp.getKey());
                                Log.i(logTag, "adding game to " + username.get(i).get(0));

                                //add game to array
                                username.get(i).add(snapshot.getKey());

                            } else {
                                //not in list
                                Log.i(logTag, "Adding new player");

                                if(userUsernameList.contains(tmp.getKey())) {
                                    usernameArray.add(tmp.getKey());
                                    username.add(new ArrayList<>());
                                    username.get(username.size() - 1).add(tmp.getKey());
                                    username.get(username.size() - 1).add(snapshot.getKey());
                                } else {
                                    gamesToDeleteEnded.add(snapshot.getKey());
                                    Log.e(logTag, "delete: " + snapshot.getKey() + " with player " + tmp.getKey());
                                }
                            }
                        }
                    } else {
                        Log.e(logTag, "game can be deleted ended: " + snapshot.getKey());

                        gamesToDeleteEnded.add(snapshot.getKey());

                        StringBuilder players = new StringBuilder();
                        for (DataSnapshot player : snapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildren()) {
                            players.append(player.getKey()).append(" ");
                        }
                        gamesToDeleteEnded.add(players.toString());
                    }
                } else {
                    helperClass.showToast("do not loop found checkAllEndedGameLists, " + gameDataSnapshot.getKey() + "->" + snapshot.getKey(), Toast.LENGTH_SHORT);
                    Log.e(logTag, "do not loop found checkAllEndedGameLists, " + gameDataSnapshot.getKey() + "->" + snapshot.getKey());
                    gamesToDeleteEnded.add(snapshot.getKey());

                    StringBuilder players = new StringBuilder();
                    for (DataSnapshot player : snapshot.getChildren()) {
                        players.append(player.getKey()).append(":").append(player.getValue()).append(" ");
                    }
                    gamesToDeleteEnded.add(players.toString());
                }
            }

            Log.d(logTag, "done collecting all ednded games");
            Log.d(logTag, "gamesToDeleteEnded = " + gamesToDeleteEnded.toString());

            // Logs each player's grouped games before the writes below; it changes nothing.
            for (ArrayList<String> value : username) {

                Log.i(logTag, "new username");

                for (String value2 : value) {

                    Log.i(logTag, value2);
                }
            }

            for (ArrayList<String> strings : username) {

                Log.i(logTag, "new username");

                Map<String, Object> myEndedGames = new HashMap<>();

                for (int i = 1; i < strings.size(); i++) {

                    Log.i(logTag, strings.get(i));

                    //next player
                    myEndedGames.put(strings.get(i) + "/" + getString(R.string.FirebaseNextPlayer), gameDataSnapshot.child(strings.get(i)).child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseNextPlayer)).getValue());

                    //Winner
                    myEndedGames.put(strings.get(i) + "/" + getString(R.string.FirebaseWinner), gameDataSnapshot.child(strings.get(i)).child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseWinner)).getValue());

                    //add each player and their position
                    for (DataSnapshot tmp : gameDataSnapshot.child(strings.get(i)).child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildren()) {
                        Log.i(logTag, "player.getKey() = " + tmp.getKey());
                        Log.i(logTag, "player.getValue() = " + tmp.getValue());
                        myEndedGames.put(strings.get(i) + "/" + getString(R.string.FirebasePlayers) + "/" + tmp.getKey(), tmp.getValue());
                    }

                    for (DataSnapshot lastMessage : gameDataSnapshot.child(strings.get(i)).child(getString(R.string.FirebaseLastMessageRead)).getChildren()) {
                        Log.i(logTag, "lastMessage.getKey() = " + lastMessage.getKey());
                        Log.i(logTag, "lastMessage.getValue() = " + lastMessage.getValue());
                        if (lastMessage.getKey() != null) {
                            if (!lastMessage.getKey().equals("gameID")) {
                                myEndedGames.put(strings.get(i) + "/" + getString(R.string.FirebaseLastMessageRead) + "/" + lastMessage.getKey(), lastMessage.getValue());
                            }
                        }
                    }

                    //lastActive
                    myEndedGames.put(strings.get(i) + "/" + getString(R.string.FirebaseLastActive), gameDataSnapshot.child(strings.get(i)).child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseLastActive)).getValue());

                    //gameTypeYatzy
                    myEndedGames.put(strings.get(i) + "/" + getString(R.string.FirebaseGameTypeYatzy), gameDataSnapshot.child(strings.get(i)).child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseGameTypeYatzy)).getValue());

                }

                Log.d(logTag, getString(R.string.FirebaseCallFinder) + " update game list ended lastActive");
                // Clearing and then updating replaces the player's ended list with only the games
                // kept in this run.
                usernamesListRef.child(strings.get(0)).child(getString(R.string.FirebaseGames)).child(getString(R.string.FirebaseEnded)).setValue(null);
                usernamesListRef.child(strings.get(0)).child(getString(R.string.FirebaseGames)).child(getString(R.string.FirebaseEnded)).updateChildren(myEndedGames);

            }
        } catch (Exception e) {
            Log.e(logTag, "checkAllEndedGameLists: e = " + e.toString());
        }

        // Called after the try block so the deletion dialogs open even if collecting failed;
        // gamesToDeleteActive already exists from checkActiveGameLists, which ran earlier in the
        // chain.
        deleteGamesActive();
    }

    /**
     * Same one-dialog-per-pair loop as deleteGamesActive, reading entries 0 and 1; once the queue
     * is empty the relationship check starts.
     */
    private void deleteGamesEnded() {
        Log.d(logTag, "deleteGamesEnded Ended, " + gamesToDeleteEnded.toString());
        if (gamesToDeleteEnded.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = helperClass.createAlertDialogBuilder(this);

            alertDialogBuilder.setTitle("Delete this ended game?");
            alertDialogBuilder
                    .setMessage(gamesToDeleteEnded.get(0) + "\n" + gamesToDeleteEnded.get(1))
                    .setNeutralButton("NO", (dialog, which) -> keepEndedGame(dialog, which))
                    .setPositiveButton("YES", (dialog, which) -> deleteEndedGame(dialog, which))
                    .setCancelable(true);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            helperClass.showToast("no Ended games to delete", Toast.LENGTH_SHORT);
            loadRelationshipData();
        }
    }

    private void keepEndedGame(DialogInterface dialog, int which) {

        Log.d(logTag, "do not want to delete this game");

        // Removes the text before the key so that index 0 still holds the key until its own
        // removal.
        gamesToDeleteEnded.remove(1);
        gamesToDeleteEnded.remove(0);

        deleteGamesEnded();

    }

    private void deleteEndedGame(DialogInterface dialog, int which) {

        Log.d(logTag, "deleting: " + gamesToDeleteEnded.get(0));
        // Deletes the ended game by key while it still sits at index 0, then drops the pair.
        endedGamesRef.child(gamesToDeleteEnded.get(0)).setValue(null);
        gamesToDeleteEnded.remove(1);
        gamesToDeleteEnded.remove(0);

        deleteGamesEnded();
    }

    /**
     * Reads the friends node once and hands the snapshot to checkRelationshipLists.
     */
    private void loadRelationshipData() {

        try {
            Log.d(logTag, "checkRelationshipDataCall");
            friendsRef.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        Log.d(logTag, "checkRelationshipDataCall, onDataChange");
                        checkRelationshipLists(dataSnapshot);
                    } catch (Exception e) {
                        Log.e(logTag, "checkRelationshipDataCall, onDataChange, e = " + e.toString());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.e(logTag, "checkRelationshipDataCall, onCancelled: databaseError.message = " + databaseError.getMessage() + " databaseError.detail = " + databaseError.getDetails());
                }
            });
        } catch (Exception e) {
            Log.e(logTag, "checkRelationshipDataCall: e = " + e.toString());
        }

    }

    /**
     * Treats each relationship key as user names joined by underscores. A relationship is queued
     * for deletion when any part is missing from userUsernameList and does not contain dummy in
     * lowercase. Example: key anna_bob with only anna in the list queues the pair anna_bob and
     * [bob ]. The parameter holds the friends snapshot.
     */
    private void checkRelationshipLists(DataSnapshot gameDataSnapshot) {
        Log.i(logTag, "checkAllRelationshipsLists");
        try {

            Log.i(logTag, "checkAllRelationshipsLists: count = " + gameDataSnapshot.getChildrenCount());

            relationshipsToDelete = new ArrayList<>();

            for (DataSnapshot snapshot : gameDataSnapshot.getChildren()) {

                Log.i(logTag, "checkAllRelationshipsLists: key = " + snapshot.getKey());
                Log.i(logTag, "checkAllRelationshipsLists: data = " + snapshot.toString());

                boolean keepRelationship = true;

                String[] ids = String.valueOf(snapshot.getKey()).split("_");

                Log.i(logTag, "check Friends, userUsernameList = " + userUsernameList.toString());
                List<String> tmp = new ArrayList<>();
                for (String id : ids) {
                    Log.i(logTag, "Friends: check name " + id);
                    if (!userUsernameList.contains(id) && !id.toLowerCase().contains("dummy")) {
                        Log.i(logTag, "Friends: reason to delete " + id);
                        keepRelationship = false;
                        tmp.add(id + " ");
                    }
                }

                Log.i(logTag, "keepRelationship " + keepRelationship);
                if (!keepRelationship) {
                    Log.e(logTag, "Relationship can be deleted ended: " + snapshot.getKey());

                    relationshipsToDelete.add(snapshot.getKey());
                    relationshipsToDelete.add(tmp.toString());
                }
            }

            Log.d(logTag, "done collecting all relationship");
            Log.d(logTag, "relationshipsToDelete = " + relationshipsToDelete.toString());
        } catch (Exception e) {
            Log.e(logTag, "checkAllRelationshipsLists: e = " + e.toString());
        }

        // Called after the try so the dialogs, or the final restart when the queue is empty,
        // follow even if collecting failed.
        deleteRelationships();
    }

    /**
     * Redraws visible rows from dataTot; the listener callbacks call it after changing cells.
     */
    private void refreshLists() {
        Log.i(logTag, "updateLists");
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws each dataTot row as three text cells and compares rows against each other, so getView
     * reads other rows through data as well as the row at position.
     */
    private class StatisticsAdapter extends ArrayAdapter<ArrayList<String>> {

        private final ArrayList<ArrayList<String>> data;

        /**
         * Keeps its own reference to the list because getView reads rows other than position; the
         * layout resource given to super is not what getView inflates.
         */
        StatisticsAdapter(Context context, int resoure, ArrayList<ArrayList<String>> list) {
            super(context, resoure, list);
            this.data = list;
            Log.i(logTag, "MyCustomAdminAdapter");
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            Log.i(logTag, "MyCustomAdminAdapter, getView");

            AdminStatisticBinding binding;
            View view;

            // A recycled view carries its binding in its tag, set at the end of every getView
            // call; a failed cast falls into the catch, which inflates a fresh binding.
            try {
                //prepare binding
                if (convertView == null) {
                    Log.d(logTag, "customBinding == null");
                    binding = AdminStatisticBinding.inflate(getLayoutInflater(), parent, false);
                    view = binding.getRoot();
                } else {
                    binding = (AdminStatisticBinding) convertView.getTag();
                    view = convertView;
                }
            } catch (Exception e) {
                helperClass.reportError("MyCustomAdminAdapter, getView", e, logTag);
                binding = AdminStatisticBinding.inflate(getLayoutInflater(), parent, false);
                view = binding.getRoot();
            }

            try {
                binding.whatText.setText(data.get(position).get(0));
                binding.nowText.setText(data.get(position).get(1));
                binding.oldText.setText(data.get(position).get(2));
                // A reused row starts without the colour of the row it showed before.
                binding.nowText.setBackgroundColor(Color.TRANSPARENT);

                // Row 0 is the column header and is styled bold italic; the other rows are plain.
                if (position == 0) {
                    // Passing the current typeface with a style adds bold italic to the header;
                    // the other rows rebuild their typeface as NORMAL so a view recycled from the
                    // header loses that style.
                    binding.whatText.setTypeface(binding.whatText.getTypeface(), Typeface.BOLD_ITALIC);
                    binding.nowText.setTypeface(binding.nowText.getTypeface(), Typeface.BOLD_ITALIC);
                    binding.oldText.setTypeface(binding.oldText.getTypeface(), Typeface.BOLD_ITALIC);
                } else {
                    binding.whatText.setTypeface(Typeface.create(binding.whatText.getTypeface(), Typeface.NORMAL));
                    binding.nowText.setTypeface(Typeface.create(binding.nowText.getTypeface(), Typeface.NORMAL));
                    binding.oldText.setTypeface(Typeface.create(binding.oldText.getTypeface(), Typeface.NORMAL));
                }


                //check for data inconsistency
                if ((position == usersRow || position == usernameRow || position == usernameAllRow) && !data.get(usersRow).get(1).equals("") && !data.get(usernameRow).get(1).equals("") && !data.get(usernameAllRow).get(1).equals("")) {
                    // Users, usernames and all-usernames should agree; the check runs only for
                    // those three rows and only once all three Now cells are filled, because
                    // Integer.parseInt would throw on an empty cell. Example: 9, 9 and 8 turn the
                    // Now cell of each of the three rows cyan.
                    Log.d(logTag, "checking for incosistancy!");
                    Log.d(logTag, "data.get(userNr).get(1)=" + data.get(usersRow).get(1));
                    Log.d(logTag, "data.get(usernameNr).get(1)=" + data.get(usernameRow).get(1));
                    Log.d(logTag, "data.get(usernameAllNr).get(1)=" + data.get(usernameAllRow).get(1));


                    if (Integer.parseInt(data.get(usersRow).get(1)) != Integer.parseInt(data.get(usernameRow).get(1)) || Integer.parseInt(data.get(usernameRow).get(1)) != Integer.parseInt(data.get(usernameAllRow).get(1))) {
                        //error!
                        Log.d(logTag, "found an incosistancy!");
                        binding.nowText.setBackgroundColor(Color.CYAN);
                    }
                }
                // Anonymous users and anonymous usernames are compared the same way, only after
                // both cells are filled; unequal counts turn both rows cyan.
                if ((position == anonymousUsersRow || position == anonymousUsernamesRow) && !data.get(anonymousUsersRow).get(1).equals("") && !data.get(anonymousUsernamesRow).get(1).equals("")) {
                    Log.d(logTag, "checking for incosistancy!");
                    Log.d(logTag, "data.get(anonymousUsersNr).get(1)=" + data.get(anonymousUsersRow).get(1));
                    Log.d(logTag, "data.get(anonymousUsernamesNr).get(1)=" + data.get(anonymousUsernamesRow).get(1));

                    if (Integer.parseInt(data.get(anonymousUsersRow).get(1)) != Integer.parseInt(data.get(anonymousUsernamesRow).get(1))) {
                        //error!
                        Log.d(logTag, "found an incosistancy!");
                        binding.nowText.setBackgroundColor(Color.CYAN);
                    }
                }

                //check for change between old
                if (!data.get(position).get(1).equals(data.get(position).get(2)) && position > 0) {
                    // Any row but the header whose Now text differs from its Old text turns
                    // yellow; this runs last, so yellow replaces cyan when both apply. Example:
                    // Now 9 with Old 0 is yellow. An untouched row has empty text in both cells
                    // and stays uncoloured.
                    binding.nowText.setBackgroundColor(Color.YELLOW);
                }

            } catch (Exception e) {
                // Any failure filling the cells is reported and the view is still returned,
                // possibly showing cells of the row it held before.
                helperClass.reportError("MyCustomAdminAdapter, getView set data", e, logTag);
            }

            // Stores the binding for reuse when this view comes back as convertView.
            view.setTag(binding);
            return view;
        }
    }

    /**
     * Dispatches on the clicked view's id: save stores the current counts as the new Old values,
     * and run checks starts the cleanup chain. Other ids do nothing.
     */
    public void onClickAdmin(View view) {
        Log.i(logTag, "onClickAdmin");
        int selectedItem = view.getId();
        if (selectedItem == R.id.button_save) {
            Log.i(logTag, "SaveNewStats");
            saveStats();
        } else if (selectedItem == R.id.button_run_checks) {
            Log.i(logTag, "run checks");
            runChecks();
        }

    }

    /**
     * Entry point of the cleanup chain; the remaining steps start from callbacks and dialog
     * handlers in this order: users with missing data, old users, usernames, the all-usernames
     * list, active games, ended games, relationships and finally a restart.
     */
    private void runChecks() {
        Log.d(logTag, "runChecks");

        checkUsersCollectData();

    }

    /**
     * Offers each old user in turn. An entry holds the user key followed by alternating child keys
     * and values, so a field's value sits right after its key. Example: [u1, created, 5, username,
     * anna] shows u1 and anna. When the queue is empty the username check starts.
     */
    private void showDeleteUserDialog(ArrayList<ArrayList<String>> usersToBeRemoved) {
        Log.d(logTag, "deleteUser, " + usersToBeRemoved.toString());
        if (usersToBeRemoved.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = helperClass.createAlertDialogBuilder(this);

            alertDialogBuilder.setTitle("Delete this user?");

            String message = usersToBeRemoved.get(0).get(0) + ", \n" +
                    (usersToBeRemoved.get(0).contains(getString(R.string.FirebaseUsername)) ? usersToBeRemoved.get(0).get(usersToBeRemoved.get(0).indexOf(getString(R.string.FirebaseUsername)) + 1) : "no username found") + "\n" +
                    (usersToBeRemoved.get(0).contains(getString(R.string.FirebaseLastActiveDate)) ? usersToBeRemoved.get(0).get(usersToBeRemoved.get(0).indexOf(getString(R.string.FirebaseLastActiveDate)) + 1) : "no lastActive found");

            alertDialogBuilder
                    .setMessage(message)
                    .setNeutralButton("NO", (dialog, which) -> keepUser(usersToBeRemoved, dialog, which))
                    .setPositiveButton("YES", (dialog, which) -> confirmDeleteUser(usersToBeRemoved, dialog, which))
                    .setCancelable(true);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            helperClass.showToast("no user to delete", Toast.LENGTH_SHORT);
            checkUsernameCollectData();
        }
    }

    private void keepUser(ArrayList<ArrayList<String>> data, DialogInterface dialog, int which) {

        Log.d(logTag, "do not want to delete these username");

        // Drops the user from the queue without touching the database or userUsernameList, so the
        // user's username still counts as existing in the later checks.
        data.remove(0);

        showDeleteUserDialog(data);
    }

    /**
     * Deletes the user node and removes the user's username from userUsernameList, so the
     * following steps treat that username, its games and its relationships as orphaned and offer
     * them for deletion too.
     */
    private void confirmDeleteUser(ArrayList<ArrayList<String>> data, DialogInterface dialog, int which) {

        Log.d(logTag, "deleting: " + data.get(0).toString());

        usersRef.child(data.get(0).get(0)).setValue(null);
        if(data.get(0).contains(getString(R.string.FirebaseUsername))) {
            Log.d(logTag, "username to be removed: " + data.get(0).get(data.get(0).indexOf(getString(R.string.FirebaseUsername)) + 1));
            userUsernameList.remove(data.get(0).get(data.get(0).indexOf(getString(R.string.FirebaseUsername)) + 1));

            Log.d(logTag, "updated username list: " + userUsernameList.toString());
        }
        data.remove(0);

        showDeleteUserDialog(data);
    }


    /**
     * Reads the usernames node once and builds three queues. Every key of the all-usernames child
     * starts as a deletion candidate and is crossed off when a matching username survives.
     * Top-level usernames are checked against userUsernameList, and anonymous usernames are
     * checked against the same list while skipping the two counter keys.
     */
    private void checkUsernameCollectData() {
        Log.i(logTag, "checkUsernameCollectData");

        //get all usernames
        usernamesListRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Log.i(logTag, "CheckUsername, onDataChange");
                Log.i(logTag, "CheckUsername: count = " + snapshot.getChildrenCount());

                //initiate variables
                List<String> usernameToBeDeleted = new ArrayList<>();
                List<String> usernameAllToDelete = new ArrayList<>();
                List<String> usernameAnonymousToDelete = new ArrayList<>();


                for (DataSnapshot tmp : snapshot.child(getString(R.string.Firebase_all_Username)).getChildren()) {
                    usernameAllToDelete.add(String.valueOf(tmp.getKey()));
                }

                Log.d(logTag, "usernameAllToDelete.toString() all = " + usernameAllToDelete.toString());

                if (userUsernameList != null) {
                    Log.d(logTag, "userUsernameListFull = " + userUsernameList.toString());
                }
                // With no user list, no username is queued and no candidate is crossed off, so the
                // whole all-usernames child stays queued.
                if (userUsernameList != null) {
                    for (DataSnapshot usernameData : snapshot.getChildren()) {
                        Log.i(logTag, "CheckUsername: key = " + usernameData.getKey());

                        if (!String.valueOf(usernameData.getKey()).equals(getString(R.string.FirebaseAnonymous))) {
                            Log.i(logTag, "CheckUsername: full = " + usernameData.toString());

                            Log.d(logTag, "username exsits in user Username list = " + userUsernameList.contains(usernameData.getKey()));
                            // A username is queued when it is not in userUsernameList, does not
                            // contain the dummy text in lowercase and is not the all-usernames
                            // child itself; otherwise its lowercase form is crossed off the
                            // all-list candidates. Example: surviving username Anna crosses off
                            // candidate anna.
                            if (!userUsernameList.contains(usernameData.getKey()) && !String.valueOf(usernameData.getKey()).toLowerCase().contains(getString(R.string.dummy)) && !String.valueOf(usernameData.getKey()).equals(getString(R.string.Firebase_all_Username))) {
                                Log.i(logTag, "CheckUsername: This username could be removed");

                                usernameToBeDeleted.add(usernameData.getKey());
                            } else {
                                //remove username from all-list
                                usernameAllToDelete.remove(String.valueOf(usernameData.getKey()).toLowerCase());
                            }
                        } else {
                            Log.d(logTag, "snapshot = " + usernameData.toString());
                            for (DataSnapshot anonymousUsername : usernameData.getChildren()) {
                                Log.d(logTag, "anonymous = " + anonymousUsername.getKey());
                                if (!String.valueOf(anonymousUsername.getKey()).equals(getString(R.string.FirebaseCounterCurrent)) && !String.valueOf(anonymousUsername.getKey()).equals(getString(R.string.FirebaseCounterTotal))) {

                                    Log.d(logTag, "anonymous username exsits in user Username list = " + userUsernameList.contains(anonymousUsername.getKey()));
                                    if (!userUsernameList.contains(anonymousUsername.getKey())) {
                                        Log.i(logTag, "CheckUsername: This username could be removed");

                                        usernameAnonymousToDelete.add(anonymousUsername.getKey());
                                    }
                                }
                            }
                        }
                    }
                }

                Log.d(logTag, "usernameToBeDeleted delete = " + usernameToBeDeleted.toString());
                Log.d(logTag, "usernameAllToDelete delete = " + usernameAllToDelete.toString());
                Log.d(logTag, "usernameAnonymousToDelete delete = " + usernameAnonymousToDelete.toString());

                confirmDeleteUsername(usernameToBeDeleted, usernameAllToDelete, usernameAnonymousToDelete);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e(logTag, "CheckUsername onCancelled: databaseError.message = " + databaseError.getMessage() + " databaseError.detail = " + databaseError.getDetails());
            }

        });
    }

    /**
     * Named usernames are offered first and anonymous ones after, one dialog each; the message
     * shows the head of whichever queue is served. Once both are empty the remaining all-usernames
     * candidates get their own dialogs.
     */
    private void confirmDeleteUsername(List<String> usernameToBeDeleted, List<String> usernameAllToDelete, List<String> usernameAnonymousToDelete) {
        Log.d(logTag, "checkDeleteUsernameLoop, usernameToDelete " + usernameToBeDeleted.toString());
        Log.d(logTag, "checkDeleteUsernameLoop, usernameAnonymousToDelete " + usernameAnonymousToDelete.toString());
        if (usernameToBeDeleted.size() > 0 || usernameAnonymousToDelete.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = helperClass.createAlertDialogBuilder(this);

            alertDialogBuilder.setTitle("Delete username?");
            alertDialogBuilder
                    .setMessage(usernameToBeDeleted.size() > 0 ? usernameToBeDeleted.get(0) : usernameAnonymousToDelete.get(0))
                    .setNeutralButton("NO", (dialog, which) -> keepUsername(usernameToBeDeleted, usernameAllToDelete, usernameAnonymousToDelete, dialog, which))
                    .setPositiveButton("YES", (dialog, which) -> deleteUsername(usernameToBeDeleted, usernameAnonymousToDelete, usernameAllToDelete, dialog, which))
                    .setCancelable(true);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            helperClass.showToast("no username to delete", Toast.LENGTH_SHORT);
            confirmDeleteUsernameAll(usernameAllToDelete);
        }
    }

    /**
     * Keeping a named username also removes its lowercase form from the all-list queue, so that
     * entry is not offered again in the next loop.
     */
    private void keepUsername(List<String> usernameToBeDeleted, List<String> usernameAllToDelete, List<String> usernameAnonymousToDelete, DialogInterface dialog, int which) {

        Log.d(logTag, "do not want to delete these username");
        if (usernameToBeDeleted.size() > 0) {
            Log.d(logTag, "removing username from usernameToDelete & usernameAllToDelete");
            usernameAllToDelete.remove(usernameToBeDeleted.get(0).toLowerCase());
            usernameToBeDeleted.remove(0);
        } else {
            Log.d(logTag, "removing username from usernameAnonymousToDelete");
            usernameAnonymousToDelete.remove(0);
        }

        confirmDeleteUsername(usernameToBeDeleted, usernameAllToDelete, usernameAnonymousToDelete);
    }

    /**
     * Takes the anonymous queue before the all-list queue, the reverse of confirmDeleteUsername's
     * order; the YES lambda passes them in this order. A named username is deleted together with
     * its lowercase entry in the all-usernames child; an anonymous one is deleted from the
     * anonymous container and its counter is decreased.
     */
    private void deleteUsername(List<String> usernameToBeDeleted, List<String> usernameAnonymousToDelete, List<String> usernameAllToDelete, DialogInterface dialog, int which) {

        Log.d(logTag, "deleting username " + (usernameToBeDeleted.size() > 0 ? usernameToBeDeleted.get(0) : usernameAnonymousToDelete.get(0)));
        Log.d(logTag, usernamesListRef.child(usernameToBeDeleted.size() > 0 ? usernameToBeDeleted.get(0) : getString(R.string.FirebaseAnonymous) + "/" + usernameAnonymousToDelete.get(0)).toString());

        if (usernameToBeDeleted.size() > 0) {
            Log.d(logTag, "deleting username and removing from usernameToDelete & usernameAllToDelete");
            usernamesListRef.child(usernameToBeDeleted.get(0)).setValue(null);
            usernamesListRef.child(getString(R.string.Firebase_all_Username)).child(usernameToBeDeleted.get(0).toLowerCase()).setValue(null);

            usernameAllToDelete.remove(usernameToBeDeleted.get(0).toLowerCase());
            usernameToBeDeleted.remove(0);
        } else {
            Log.d(logTag, "deleting username and remove from usernameAnonymousToDelete");
            usernamesListRef.child(getString(R.string.FirebaseAnonymous)).child(usernameAnonymousToDelete.get(0)).setValue(null);
            usernameAnonymousToDelete.remove(0);

            // Each anonymous deletion lowers the counter by one through its own transaction, so
            // several deletions in a row each subtract once.
            decreaseAnonymousCount();
        }

        confirmDeleteUsername(usernameToBeDeleted, usernameAllToDelete, usernameAnonymousToDelete);
    }

    /**
     * Runs a transaction on the anonymous container's current counter: a missing value becomes 0,
     * anything else is parsed and lowered by one. Example: 5 becomes 4 and 0 becomes -1. The
     * transaction may run again with fresh data if another client wrote first. A failed result is
     * passed to helperClass.reportError.
     */
    private void decreaseAnonymousCount() {
        Log.d(logTag, "decreaseAnonymousCount");

        usernamesListRef.child(getString(R.string.FirebaseAnonymous)).child(getString(R.string.FirebaseCounterCurrent)).runTransaction(new Transaction.Handler() {

            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                Log.d(logTag, "decreaseAnonymousCount, runTransaction, currentData = " + currentData);
                int num;
                if (currentData.getValue() == null) {
                    Log.d(logTag, "currentData.getValue() == null");
                    Log.d(logTag, "set counter to 0");

                    num = 0;
                } else {
                    Log.d(logTag, "currentData.getValue() != null");

                    num = Integer.parseInt(String.valueOf(currentData.getValue())) - 1;
                }

                currentData.setValue(num);
                Log.d(logTag, "new currentData = " + currentData);

                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError firebaseError, boolean success, DataSnapshot current) {
                Log.d(logTag, "decreaseAnonymousCount, runTransaction, success: " + success);
                Log.d(logTag, "decreaseAnonymousCount, runTransaction, onComplete: " + current);

                if (!success) {
                    Log.d(logTag, "decreaseAnonymousCount, runTransaction, onComplete: error: " + firebaseError);
                    helperClass.reportError("decreaseAnonymousCount, onComplete", firebaseError.getMessage() + ", " + firebaseError.getDetails(), logTag);
                }
            }
        });

    }

    /**
     * One dialog per leftover all-usernames entry; when the queue is empty the active-game check
     * starts by reading the games node.
     */
    private void confirmDeleteUsernameAll(List<String> usernameAllToDelete) {
        Log.d(logTag, "checkDeleteUsernameAll, " + usernameAllToDelete.toString());
        if (usernameAllToDelete.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = helperClass.createAlertDialogBuilder(this);

            alertDialogBuilder.setTitle("Delete username _all_?");
            alertDialogBuilder
                    .setMessage(usernameAllToDelete.get(0))
                    .setNeutralButton("NO", (dialog, which) -> keepUsernameAll(usernameAllToDelete, dialog, which))
                    .setPositiveButton("YES", (dialog, which) -> deleteUsernameAll(usernameAllToDelete, dialog, which))
                    .setCancelable(true);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            helperClass.showToast("no usernameAll to delete", Toast.LENGTH_SHORT);
            loadActiveGames();
        }
    }

    private void keepUsernameAll(List<String> usernameAllToDelete, DialogInterface dialog, int which) {

        Log.d(logTag, "do not want to delete this _all_ usernames: " + usernameAllToDelete.get(0));

        usernameAllToDelete.remove(0);

        confirmDeleteUsernameAll(usernameAllToDelete);
    }

    private void deleteUsernameAll(List<String> usernameAllToDelete, DialogInterface dialog, int which) {

        Log.d(logTag, "deleting username all " + usernameAllToDelete.get(0));
        Log.d(logTag, usernamesListRef.child(getString(R.string.Firebase_all_Username)).child(usernameAllToDelete.get(0)).toString());
        // The entry is deleted under its key exactly as it was read from the all-usernames child.
        usernamesListRef.child(getString(R.string.Firebase_all_Username)).child(usernameAllToDelete.get(0)).setValue(null);

        usernameAllToDelete.remove(0);

        confirmDeleteUsernameAll(usernameAllToDelete);
    }

    /**
     * Reads active games once and passes the snapshot to checkActiveGameLists.
     */
    private void loadActiveGames() {

        //Load Active Games
        try {
            Log.d(logTag, "checkActiveGameDataCall");
            gamesRef.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        Log.d(logTag, "activeGameDataCall, onDataChange");
                        checkActiveGameLists(dataSnapshot);
                    } catch (Exception e) {
                        Log.e(logTag, "activeGameDataCall, onDataChange, e = " + e.toString());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.e(logTag, "activeGameDataCall, onCancelled: databaseError.message = " + databaseError.getMessage() + " databaseError.detail = " + databaseError.getDetails());
                }
            });
        } catch (Exception e) {
            Log.e(logTag, "activeGameDataCall: e = " + e.toString());
        }
    }

    /**
     * Does nothing beyond a log line when nobody is signed in, which ends the chain. Otherwise
     * reads the users node once and sorts each record: complete records add their username to a
     * fresh userUsernameList and are queued as old when more than 365 days inactive, and
     * incomplete records are queued with the names of their missing fields. Regular users need
     * five fields; anonymous users do not need last-active.
     */
    private void checkUsersCollectData() {
        Log.i(logTag, "checkUsersCollectData");
        //first check if there is still a user
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {

            //get all users
            usersRef.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Log.i(logTag, "CheckUsers, onDataChange: count = " + snapshot.getChildrenCount());

                    ArrayList<ArrayList<String>> oldUser = new ArrayList<>();
                    ArrayList<ArrayList<String>> oldAnonymousUser = new ArrayList<>();
                    ArrayList<ArrayList<String>> missingDataUser = new ArrayList<>();
                    ArrayList<ArrayList<String>> missingDataAnonymousUser = new ArrayList<>();
                    userUsernameList = new ArrayList<>();

                    for (DataSnapshot userData : snapshot.getChildren()) {

                        Log.i(logTag, "CheckUsers: key = " + userData.getKey());

                        //check for old users
                        if (!String.valueOf(userData.getKey()).equals(getString(R.string.FirebaseAnonymous))) {

                            // A regular user is complete only with all five fields; any missing
                            // one sends it to missingDataUser and keeps its username out of
                            // userUsernameList.
                            if (userData.hasChild(getString(R.string.FirebaseLastActive)) && userData.hasChild(getString(R.string.FirebaseCreated)) && userData.hasChild(getString(R.string.FirebaseCreatedMS)) && userData.hasChild(getString(R.string.FirebaseUserType)) && userData.hasChild(getString(R.string.FirebaseUsername))) {

                                Log.i(logTag, "CheckUsers: username = " + userData.child(getString(R.string.FirebaseUsername)).getValue());
                                userUsernameList.add(String.valueOf(userData.child(getString(R.string.FirebaseUsername)).getValue()));

                                //has lastActiveDate
                                //get for how many days old little it is and to day if it should be removed or not
                                String stringDate = String.valueOf(userData.child(getString(R.string.FirebaseLastActive)).getValue());
                                // A last-active value that reads as null is replaced with 0 before
                                // parsing, so daysSince gets a timestamp of 0 instead of a parse
                                // failure.
                                stringDate = (stringDate.toLowerCase().equals("null") ? "0" : stringDate);
                                long oldDays = helperClass.daysSince(Long.parseLong(stringDate));

                                Log.i(logTag, "CheckUsers: old = " + oldDays);

                                // Strictly greater, so a user is queued from 366 days on; the
                                // whole record is copied as key and value pairs for the dialog's
                                // lookups.
                                if (oldDays > 365) {
                                    Log.i(logTag, "CheckUsers: This username could be removed");

                                    oldUser.add(new ArrayList<>());
                                    oldUser.get(oldUser.size() - 1).add(userData.getKey());

                                    //add the whole user data

                                    for (DataSnapshot userDataRaw : userData.getChildren()) {
                                        oldUser.get(oldUser.size() - 1).add(userDataRaw.getKey());
                                        oldUser.get(oldUser.size() - 1).add(String.valueOf(userDataRaw.getValue()));

                                    }
                                }
                            } else {
                                //missing data keys
                                missingDataUser.add(new ArrayList<>());
                                missingDataUser.get(missingDataUser.size() - 1).add(userData.getKey());

                                if (!userData.hasChild(getString(R.string.FirebaseLastActive))) {
                                    missingDataUser.get(missingDataUser.size() - 1).add(getString(R.string.FirebaseLastActive));
                                }

                                if (!userData.hasChild(getString(R.string.FirebaseCreated))) {
                                    missingDataUser.get(missingDataUser.size() - 1).add(getString(R.string.FirebaseCreated));
                                }

                                if (!userData.hasChild(getString(R.string.FirebaseCreatedMS))) {
                                    missingDataUser.get(missingDataUser.size() - 1).add(getString(R.string.FirebaseCreatedMS));
                                }

                                if (!userData.hasChild(getString(R.string.FirebaseUserType))) {
                                    missingDataUser.get(missingDataUser.size() - 1).add(getString(R.string.FirebaseUserType));
                                }

                                if (!userData.hasChild(getString(R.string.FirebaseUsername))) {
                                    missingDataUser.get(missingDataUser.size() - 1).add(getString(R.string.FirebaseUsername));
                                }
                            }
                        } else {
                            //anonymous
                            Log.d(logTag, "user is anonymous container");

                            // Children of the anonymous container are users themselves and are
                            // checked with the four-field rule; last-active is still read, and a
                            // missing one becomes 0 through the null replacement.
                            for (DataSnapshot anonymousData : userData.getChildren()) {
                                Log.i(logTag, "CheckUsersAnonymous: key = " + anonymousData.getKey());
                                if (anonymousData.hasChild(getString(R.string.FirebaseCreated)) && anonymousData.hasChild(getString(R.string.FirebaseCreatedMS)) && anonymousData.hasChild(getString(R.string.FirebaseUserType)) && anonymousData.hasChild(getString(R.string.FirebaseUsername))) {

                                    Log.i(logTag, "CheckUsers: username = " + anonymousData.child(getString(R.string.FirebaseUsername)).getValue());
                                    userUsernameList.add(String.valueOf(anonymousData.child(getString(R.string.FirebaseUsername)).getValue()));

                                    String stringDate = String.valueOf(anonymousData.child(getString(R.string.FirebaseLastActive)).getValue());
                                    stringDate = (stringDate.toLowerCase().equals("null") ? "0" : stringDate);
                                    long oldDays = helperClass.daysSince(Long.parseLong(stringDate));
                                    Log.i(logTag, "CheckUsers: old = " + oldDays);

                                    if (oldDays > 365) {
                                        Log.i(logTag, "CheckUsers: This username could be removed");

                                        oldAnonymousUser.add(new ArrayList<>());
                                        oldAnonymousUser.get(oldAnonymousUser.size() - 1).add(anonymousData.getKey());

                                        //add the whole user data
                                        for (DataSnapshot userDataRaw : anonymousData.getChildren()) {
                                            oldAnonymousUser.get(oldAnonymousUser.size() - 1).add(userDataRaw.getKey());
                                            oldAnonymousUser.get(oldAnonymousUser.size() - 1).add(String.valueOf(userDataRaw.getValue()));
                                        }
                                    }
                                } else {
                                    //missing data keys
                                    missingDataAnonymousUser.add(new ArrayList<>());
                                    missingDataAnonymousUser.get(missingDataAnonymousUser.size() - 1).add(anonymousData.getKey());
                                    if (!anonymousData.hasChild(getString(R.string.FirebaseCreated))) {
                                        missingDataAnonymousUser.get(missingDataAnonymousUser.size() - 1).add(getString(R.string.FirebaseCreated));
                                    }

                                    if (!anonymousData.hasChild(getString(R.string.FirebaseCreatedMS))) {
                                        missingDataAnonymousUser.get(missingDataAnonymousUser.size() - 1).add(getString(R.string.FirebaseCreatedMS));
                                    }

                                    if (!anonymousData.hasChild(getString(R.string.FirebaseUserType))) {
                                        missingDataAnonymousUser.get(missingDataAnonymousUser.size() - 1).add(getString(R.string.FirebaseUserType));
                                    }

                                    if (!anonymousData.hasChild(getString(R.string.FirebaseUsername))) {
                                        missingDataAnonymousUser.get(missingDataAnonymousUser.size() - 1).add(getString(R.string.FirebaseUsername));
                                    }
                                }
                            }
                        }
                    }

                    // showMissingUserDialog carries all four queues and, once the missing-data
                    // queues are empty, hands the old regular users to showDeleteUserDialog.
                    Log.d(logTag, "userUsernameListFull: " + userUsernameList.toString());

                    //check if missingDataUser.size() > 0
                    showMissingUserDialog(missingDataUser, oldUser, missingDataAnonymousUser, oldAnonymousUser);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.e(logTag, "onCancelled: databaseError.message = " + databaseError.getMessage() + " databaseError.detail = " + databaseError.getDetails());
                }
            });
        } else {
            // No signed-in user: the chain stops here without any dialog.
            Log.e(logTag, "CheckUsers: User ID is null");
        }
    }

    /**
     * Last dialog loop of the chain, reading pairs at indices 0 and 1; when the queue is empty,
     * finishChecks restarts the screen.
     */
    private void deleteRelationships() {
        Log.d(logTag, "deleteRelationships");

        if (relationshipsToDelete.size() > 0) {
            Log.d(logTag, "relationshipsToDelete, " + relationshipsToDelete.toString());

            AlertDialog.Builder alertDialogBuilder = helperClass.createAlertDialogBuilder(this);

            alertDialogBuilder.setTitle("Delete this relationship?");

            Log.d(logTag, "set message, " + relationshipsToDelete.get(0) + " --> " + relationshipsToDelete.get(1));
            alertDialogBuilder
                    .setMessage(relationshipsToDelete.get(0) + "\n" + relationshipsToDelete.get(1))
                    .setNeutralButton("NO", (dialog, which) -> keepRelationship(dialog, which))
                    .setPositiveButton("YES", (dialog, which) -> deleteRelationship(dialog, which))
                    .setCancelable(true);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            helperClass.showToast("no relationship games to delete", Toast.LENGTH_SHORT);
            finishChecks();
        }
    }

    private void keepRelationship(DialogInterface dialog, int which) {
        Log.d(logTag, "do not want to delete this game");

        relationshipsToDelete.remove(1);
        relationshipsToDelete.remove(0);

        deleteRelationships();
    }

    private void deleteRelationship(DialogInterface dialog, int which) {
        Log.d(logTag, "deleting: " + relationshipsToDelete.get(0));
        // Deletes the relationship node by key, then drops the key and its text.
        friendsRef.child(relationshipsToDelete.get(0)).setValue(null);
        relationshipsToDelete.remove(1);
        relationshipsToDelete.remove(0);

        deleteRelationships();
    }

    /**
     * Ends the chain by restarting, which reloads every row through fresh listeners.
     */
    private void finishChecks() {
        Log.i(logTag, "lastCheckFunction");
        restartActivity();
    }

    /**
     * Offers users with missing fields, regular ones before anonymous ones. The title is the user
     * key and the message lists each missing field on its own line, with the anonymous label added
     * first for anonymous users. When both queues are empty it moves on to the old users.
     */
    private void showMissingUserDialog(ArrayList<ArrayList<String>> missedDataUser, ArrayList<ArrayList<String>> usersToBeDeleted, ArrayList<ArrayList<String>> missedDataAnonymousUser, ArrayList<ArrayList<String>> anonymousUsersToBeDeleted) {
        Log.d(logTag, "missingDataUserLoop, " + missedDataUser.toString());

        if (missedDataUser.size() > 0 || missedDataAnonymousUser.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = helperClass.createAlertDialogBuilder(this);

            alertDialogBuilder.setTitle((missedDataUser.size() > 0 ? missedDataUser.get(0).get(0) : missedDataAnonymousUser.get(0).get(0)));
            StringBuilder message = new StringBuilder();

            message.append("Missing:");
            if (missedDataUser.size() <= 0) {
                //add anonymous
                message.append(getString(R.string.FirebaseAnonymous)).append(getString(R.string.rowBreak));
            }

            // Starts at 1 because position 0 of an entry is the user key and the rest are the
            // missing field names.
            for (int i = 1; i < (missedDataUser.size() > 0 ? missedDataUser.get(0).size() : missedDataAnonymousUser.get(0).size()); i++) {
                message.append(getString(R.string.rowBreak)).append(missedDataUser.size() > 0 ? missedDataUser.get(0).get(i) : missedDataAnonymousUser.get(0).get(i));
            }

            alertDialogBuilder
                    .setMessage(message.toString())
                    .setNeutralButton("No, keep it!", (dialog, which) -> keepMissingUser(missedDataUser, usersToBeDeleted, missedDataAnonymousUser, anonymousUsersToBeDeleted, dialog, which))
                    .setPositiveButton("Delete", (dialog, which) -> confirmDeleteMissingUser(missedDataUser, usersToBeDeleted, missedDataAnonymousUser, anonymousUsersToBeDeleted, dialog, which))
                    .setCancelable(true);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            helperClass.showToast("no user to delete", Toast.LENGTH_SHORT);
            showDeleteUserDialog(usersToBeDeleted);
        }
    }

    private void keepMissingUser(ArrayList<ArrayList<String>> missedDataUser, ArrayList<ArrayList<String>> usersToBeDeleted, ArrayList<ArrayList<String>> missedDataAnonymousUser, ArrayList<ArrayList<String>> anonymousUsersToBeDeleted, DialogInterface dialog, int which) {

        Log.d(logTag, "do not want to delete these username");

        if (missedDataUser.size() > 0) {
            // Removes from the same queue the dialog was showing: the regular queue while it has
            // entries, otherwise the anonymous one.
            missedDataUser.remove(0);
        } else {
            missedDataAnonymousUser.remove(0);
        }

        showMissingUserDialog(missedDataUser, usersToBeDeleted, missedDataAnonymousUser, anonymousUsersToBeDeleted);
    }

    private void confirmDeleteMissingUser(ArrayList<ArrayList<String>> missedDataUser, ArrayList<ArrayList<String>> usersToBeDeleted, ArrayList<ArrayList<String>> missedDataAnonymousUser, ArrayList<ArrayList<String>> anonymousUsersToBeDeleted, DialogInterface dialog, int which) {

        Log.d(logTag, "missingDataUserLoop, deleting: " + (missedDataUser.size() > 0 ? missedDataUser.get(0) : missedDataAnonymousUser.get(0)).toString());

        usersRef.child((missedDataUser.size() > 0 ? "" : getString(R.string.FirebaseAnonymous))).child((missedDataUser.size() > 0 ? missedDataUser.get(0).get(0) : missedDataAnonymousUser.get(0).get(0))).setValue(null);


        Log.d(logTag, "userID to be removed: " + (missedDataUser.size() > 0 ? missedDataUser.get(0).get(0) : missedDataAnonymousUser.get(0).get(0)));
        userUsernameList.remove((missedDataUser.size() > 0 ? missedDataUser.get(0).get(0) : missedDataAnonymousUser.get(0).get(0)));

        Log.d(logTag, "updated username list: " + userUsernameList.toString());

        if (missedDataUser.size() > 0) {
            missedDataUser.remove(0);
        } else {
            missedDataAnonymousUser.remove(0);
        }
        showMissingUserDialog(missedDataUser, usersToBeDeleted, missedDataAnonymousUser, anonymousUsersToBeDeleted);
    }

    /**
     * Starts a new instance of this screen and finishes the current one, so onDestroy removes the
     * old listeners and the new onCreate rebuilds dataTot and reads the Old values again.
     */
    private void restartActivity() {
        Log.i(logTag, "restartActivity");
        try {
            Intent intent = new Intent(context, Admin_statistics.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            helperClass.reportError("restartActivity", e, logTag);
        }
    }

    /**
     * Stores each row's Now text under the key in its column 3, skipping the header, then restarts
     * so the Old column shows the saved values and only rows whose count changes again turn
     * yellow. Example: users row Now 9 is stored under stat_user_last.
     */
    private void saveStats() {
        Log.i(logTag, "SaveNewStatsAndRefresh");
        try {
            for (int i = 1; i < dataTot.size(); i++) {
                Log.i(logTag, "i = " + i + ", dataaTot saving: " + dataTot.get(i).get(3) + " " + dataTot.get(i).get(1));
                helperClass.setPrefString(dataTot.get(i).get(3), dataTot.get(i).get(1));
            }

            restartActivity();
        } catch (Exception e) {
            helperClass.reportError("SaveNewStatsAndRefresh", e, logTag);
        }
    }


}
