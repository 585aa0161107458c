package com.teldavel.yatzy.firebase;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.teldavel.yatzy.R;
import com.teldavel.yatzy.binding.MatchListBinding;
import com.teldavel.yatzy.binding.MatchListItemBinding;
import com.teldavel.yatzy.help_files.HelperClass;
import com.teldavel.yatzy.help_files.MenuHandler;
import com.teldavel.yatzy.help_files.myBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class MatchList extends myBaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    //--------VALUES----------------------------------
    private final int value0 = 0;
    /**
     * Column indexes used with row.get(...) on the row lists; the COLUMNS table below gives the
     * field stored at each index. Rows built from snapshots hold ten entries, the last always
     * empty, while placeholder rows from checkEmptyGameList hold eight.
     */
    private final int value1 = 1;
    private final int value2 = 2;
    private final int value3 = 3;
    private final int value4 = 4;
    private final int value5 = 5;
    private final int value6 = 6;
    private final int value7 = 7;
    private final int value8 = 8;
    private final int value9 = 9;
    /**
     * Cap on how many ended game IDs collectEndedGamesData reads, counted from the front of
     * myEndedGameIds. onClickLoadMoreMatches raises it by up to 10 but never past
     * myEndedGameIds.size(). Each new instance starts again at 10, so reopenActivity and
     * restartActivity drop any extra ended games loaded before.
     */
    private int numberOfEndedGamesToShow = 10; //default

    //--------COLUMNS----------------------------------
    // row.get(value0) //gameID
    // row.get(value1) //game type
    // row.get(value2) //players
    // row.get(value3) //status
    // row.get(value4) //new game
    // row.get(value5) //lastUpdate
    // row.get(value6) //expire
    // row.get(value7) //new message
    // row.get(value8) //nextPlayer

    // Debug
    private String tag; //for debugging & logging

    // Help classes
    private HelperClass helper;
    /**
     * The result passed to setResult in onBackPressed. Each read callback replaces it with a fresh
     * Intent before adding extras, so extras from an earlier tap can't reach the caller;
     * OnClickMatchListStartNewGame adds its flag to whatever intent is current at that moment.
     */
    private Intent returnIntent = new Intent(); //new return intent, used several times!
    private MenuHandler menuHelper;
    /**
     * The row view last highlighted and its game ID. ListView recycles row views across positions,
     * so getView compares each row's ID with highlightedGameId and highlights or clears the
     * recycled view to keep the colour on the right game.
     */
    private View highlightedRow = null;
    private String highlightedGameId = "";
    /**
     * When true, populateList uses the test row layout, row taps only highlight instead of opening
     * a game, collectMyGameIds skips every active ID, and getView shows the expire text on every
     * row, including ended ones.
     */
    private boolean testingLayout = false;
    /**
     * When true, collectMyGameIds keeps only every other active ID, at most five; onClickTesting
     * flips it and reloads.
     */
    private boolean testingNoGames = false;
    /**
     * Labels from R.array.matchListSorting. onClickSortingOption expects at least seven entries,
     * reads positions 0 to 6 and cycles through the array by index; each sort TextView stores its
     * current label as its own text, which is how the cycle knows where it is.
     */
    private String[] sortingOptions;

    // User pref
    private String username = "";

    /**
     * Application context, set first in initViews; HelperClass, resource lookups and row adapters
     * are built from it.
     */
    private Context appContext;

    // Firebase references
    private DatabaseReference gamesRef;
    /**
     * gamesRef holds running games and endedGamesRef finished ones, both keyed by game ID;
     * usernamesRef leads to each player's own index of game IDs, which collectMyGameIds reads and
     * checkIfGameExists trims.
     */
    private DatabaseReference endedGamesRef;
    private DatabaseReference usernamesRef;

    // List views
    private ListView myTurnListView, notMyTurnListView, endedListView;
    /**
     * Header texts above each list; setInfoText writes the title plus a count in brackets until
     * that list's height has been fitted.
     */
    private TextView myTurnInfoText, notMyTurnInfoText, endedInfoText;
    /**
     * Banner that slides in when onSharedPreferenceChanged sees the stored game or chat counts
     * differ from what is shown.
     */
    private TextView refreshTextView;

    /**
     * Tappable sort labels above each list; their text is the active option from sortingOptions
     * and their id chooses which row list onClickSortingOption sorts.
     */
    private TextView myTurnSortView, notMyTurnSortView, endedSortView;
    /**
     * Resource IDs of the three loading spinners, looked up with findViewById on each show or
     * hide.
     */
    private int myTurnProgressBarId, notMyTurnProgressBarId, endedProgressBarId;

    /**
     * Toggled from the test menu item; shows or hides the group of testing controls and, when
     * turned off, also clears testingLayout.
     */
    private boolean showTesting = false;

    // Containers
    private List<String> myActiveGameIds = new ArrayList<>();
    /**
     * Ended game IDs; collectMyGameIds reverses them so the last key read comes first, and the cap
     * in collectEndedGamesData takes from that front.
     */
    private List<String> myEndedGameIds = new ArrayList<>();
    /**
     * Active IDs whose snapshot status isn't FirebaseYourTurn; collectActiveGamesData moves each
     * such ID here out of myActiveGameIds, so after loading myActiveGameIds holds only the
     * player's-turn games. Only loadGames clears this list.
     */
    private List<String> myActiveNotMyTurnGameIds = new ArrayList<>();

    /**
     * Rows shown by the three ListViews; each adapter wraps the same list object, so in-place
     * sorting shows after invalidateViews. collect*Data replaces these fields with new lists and
     * populateList then sets a new adapter.
     */
    private ArrayList<ArrayList<String>> myTurnRows = new ArrayList<>();
    private ArrayList<ArrayList<String>> notMyTurnRows = new ArrayList<>();
    private ArrayList<ArrayList<String>> endedRows = new ArrayList<>();

    // Boolean checks
    private boolean
            myTurnHeightChecked = false,
            notMyTurnHeightChecked = false,
            endedHeightChecked = false,
            allListHeightChecked = false,
            recheckHeight = false;
    // ConstraintSet
    private ConstraintSet listConstraintSet;
    //Dialogs
    private AlertDialog.Builder infoDialogBuilder;


    // Bindings
    private MatchListBinding binding;

    //-----------------FUNCTIONS-----------------------------------------------------------------
    private void cancelMatch(MatchListItemBinding customMatchBinding, DialogInterface dialog, int id) {
        // Reached from the Yes button of the dialog built in showCancelConfirmation; the cancel
        // itself is done by cancelGame.
        Log.i(tag, "User cancel the match");
        cancelGame(customMatchBinding);
    }

    /**
     * Reached from the No button; nothing is written and the dialog simply closes.
     */
    private void keepMatch(DialogInterface dialog, int id) {
        Log.i(tag, "User is keeping the match");
    }

    private void cancelGame(MatchListItemBinding customMatchBinding) {
        // Reads the running game once from gamesRef and returns it to the caller with status
        // FirebaseCancelNew and next player FirebaseCancel, so the caller gets the whole game
        // marked for cancelling rather than a bare ID. The ID comes from the row's hidden
        // gameIdText, which getView fills from column 0.
        try {
            Log.d(tag, "onCancelClick");
            //get the game ID of the row
            final String gameId = customMatchBinding.gameIdText.getText().toString();
            Log.d(tag, "gameID = " + customMatchBinding.gameIdText.getText().toString());
            // A single-value listener fires once with the current data and then detaches, so
            // repeated taps each cause one read and no lingering listener.
            gamesRef.child(gameId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    helper.reportErrorSwapped(tag, databaseError, "onCancelClick, onCancelled");
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        Log.i(tag, "onCancelClick, onDataChange, gameID = " + gameId);
                        // A fresh intent per answer, so extras left from another game's tap can't
                        // mix with this one.
                        returnIntent = new Intent();
                        // ID, status and next player are only set when gameData exists; without it
                        // the check further down fails and the activity reopens instead of
                        // returning half a game.
                        if (dataSnapshot.hasChild(getString(R.string.FirebaseGameData))) {
                            Log.i(tag, "onCancelClick, dataSnapshot.hasChild(gameData)");
                            putGameDataExtras(dataSnapshot);
                            returnIntent.putExtra(getString(R.string.FirebaseGameID), gameId);
                            returnIntent.putExtra(getString(R.string.FirebaseStatus), getString(R.string.FirebaseCancelNew));
                            returnIntent.putExtra(getString(R.string.FirebaseNextPlayer), getString(R.string.FirebaseCancel));
                        } else {
                            Log.d(tag, "No gameData found...");
                        }

                        //add player data
                        if (dataSnapshot.hasChild(getString(R.string.FirebaseGameMetaData))) {
                            Log.d(tag, "Adding players");
                            ArrayList<String> playerList = new ArrayList<>();

                            // Collects every key under the metadata players node, the current
                            // player included, unlike getPlayers, which leaves the player out.
                            for (DataSnapshot postSnapshot : dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildren()) {
                                Log.d(tag, "Adding " + postSnapshot.getKey());
                                playerList.add(postSnapshot.getKey());
                            }
                            returnIntent.putExtra(getString(R.string.FirebasePlayers), playerList);
                        }
                        Log.i(tag, "returnIntent gameID -> " + returnIntent.getStringExtra(getString(R.string.FirebaseGameID)));
                        Log.i(tag, "returnIntent status -> " + returnIntent.getStringExtra(getString(R.string.FirebaseStatus)));

                        //the returnIntent contains gameID, status, GameData & players
                        if (returnIntent.hasExtra((getString(R.string.FirebaseGameData)))
                                && returnIntent.hasExtra(getString(R.string.FirebasePlayers))) {
                            // onBackPressed sets RESULT_OK with returnIntent and finishes,
                            // delivering the cancel request to the caller.
                            onBackPressed();
                        } else {
                            helper.reportError("onGameClicked, Intent missing data", "gameID = " + gameId, tag);
                            reopenActivity();
                        }
                    } catch (Exception e) {
                        helper.reportErrorSwapped(tag, e, "onCancelClick, onDataChange");
                    }
                }
            });
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "onCancelClick");
        }
    }

    private void showMoreInfo(MatchListItemBinding customMatchBinding) {
        //here we will show the user more info about a game
        //init dialog only if it is null!!

        String addHere = "";
        // Builds the dialog only from text already bound into the row's views, so it needs no
        // database read; the builder is kept in a field and reused, with title and message
        // replaced on each call.
        try {
            Log.i(tag, "onMoreInfoClicked " + customMatchBinding.gameIdText.getText().toString());
            if (infoDialogBuilder == null) {
                infoDialogBuilder = helper.createAlertDialogBuilder(this);
            }
            // The title shows the last five characters of the game ID, for example an ID ending in
            // 3XYZ9 gives "Game ID: ...3XYZ9". An ID shorter than five characters makes substring
            // throw, the catch reports it and no dialog appears.
            infoDialogBuilder.setTitle("Game ID: ..." + customMatchBinding.gameIdText.getText().toString().substring(customMatchBinding.gameIdText.getText().toString().length() - 5));
            String nextPlayer = customMatchBinding.nextPlayerText.getText().toString();
            String time = customMatchBinding.expireText.getText().toString();
            String lastUpdate = customMatchBinding.lastUpdateText.getText().toString();
            Log.i(tag, "nextPlayer = " + nextPlayer);
            Log.i(tag, "lastUpdate = " + lastUpdate);
            Log.i(tag, "matchListExpire = " + time);

            // nextPlayerText holds column 8 from getNextPlayer, which is FirebaseEnded,
            // FirebaseYourTurn or an opponent's name; the first two, and FirebaseCancel, are
            // swapped for localized text and any other value is shown as the name. The expire line
            // is added only when the row's expire text is non-empty, which getView arranges for
            // games close to expiring.
            infoDialogBuilder.setMessage(
                    "\n" + getString(R.string.displayGametype) + getString(R.string.space) + customMatchBinding.gameTypeText.getText().toString()
                            + "\n" + getString(R.string.next_player) + ": " +
                            //check next player
                            (nextPlayer.equals(getString(R.string.FirebaseEnded)) ? appContext.getString(R.string.ended) :
                                    (nextPlayer.equals(getString(R.string.FirebaseYourTurn)) ? appContext.getString(R.string.your_turn) :
                                            (nextPlayer.equals(getString(R.string.FirebaseCancel)) ? appContext.getString(R.string.Cancel) : nextPlayer))
                            ) + "\n" +
                            getString(R.string.last_played_) + helper.convertDateFormatToUsersFormat(lastUpdate)
                            + (customMatchBinding.expireText.getText().toString().equals("") ? addHere : "\n" + time + "!"));
            infoDialogBuilder.create().show();
        } catch (Exception e) {
            helper.reportError("onClickMoreInfo", e, tag);
        }
    }

    private void onGameClicked(MatchListItemBinding customMatchBinding) {
        // Opens a game by reading it again from the database and returning it to the caller. The
        // active or ended node is chosen by which ID list contains the game, not by the row's
        // status text. A row without an ID is either the start-a-game placeholder, which starts a
        // new game, or reported.
        try {
            Log.i(tag, "onGameClicked");
            final String gameId = customMatchBinding.gameIdText.getText().toString();
            String status = customMatchBinding.statusText.getText().toString();
            String players = customMatchBinding.playersText.getText().toString();
            String newOrNewEnded = customMatchBinding.newEndedGameText.getText().toString();

            //check so there is a gameID
            if (!customMatchBinding.gameIdText.getText().toString().equals("")) {
                Log.i(tag, "onGameClicked: there is gameID!");

                // Whether the game has an unread chat message comes from the button's visibility,
                // which getView sets from column 7, so it matches what the player saw.
                final boolean hasNewMessage = (customMatchBinding.newMessageButton.getVisibility() == View.VISIBLE);

                Log.i(tag, "customMatchBinding.matchListGameID = " + gameId);
                Log.i(tag, "customMatchBinding.gameType = " + customMatchBinding.gameTypeText.getText().toString());
                Log.i(tag, "customMatchBinding.players = " + customMatchBinding.playersText.getText().toString());
                Log.i(tag, "customMatchBinding.matchListStatus = " + status);
                Log.i(tag, "customMatchBinding.matchListNewMessage = " + hasNewMessage);
                Log.i(tag, "customMatchBinding.newOrNewEnded = " + newOrNewEnded);
                Log.i(tag, "myActiveGamesIDList.contains(gameID) = " + myActiveGameIds.contains(gameId));
                Log.i(tag, "myActiveNotMyTurnGamesIDList.contains(gameID) = " + myActiveNotMyTurnGameIds.contains(gameId));
                Log.i(tag, "myEndedGamesIDList.contains(gameID) = " + myEndedGameIds.contains(gameId));

                // A row marked Ended whose ID is still in an active list is sent back as
                // FirebaseYourTurn, so the caller opens it as a running game; the mismatch is also
                // reported.
                if (status.equals(getString(R.string.FirebaseEnded)) && (myActiveGameIds.contains(gameId) || myActiveNotMyTurnGameIds.contains(gameId))) {
                    helper.reportError("onGameClick", "changing status from Ended to YourTurn", tag);
                    status = getString(R.string.FirebaseYourTurn);
                }

                // A cancelled game, matched ignoring case, is treated as ended from here on.
                if (status.toLowerCase().equals(getString(R.string.FirebaseCancel).toLowerCase())) {
                    status = getString(R.string.FirebaseEnded);
                }

                // For ended games the new-game marker text is appended with no separator, so an
                // ended game not yet seen returns FirebaseEnded followed by FirebaseNewGame, and a
                // seen one returns FirebaseEnded alone; every other status passes unchanged.
                final String finalStatus = (status.equals(getString(R.string.FirebaseEnded)) ? status + newOrNewEnded : status);
                Log.i(tag, "finalStatus = " + finalStatus);

                //check if we can find game in games
                if (myActiveGameIds.contains(gameId) || myActiveNotMyTurnGameIds.contains(gameId)) {
                    Log.i(tag, "in Active games!");
                    //ACTIVE GAME, get data
                    gamesRef.child(gameId).addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    helper.reportError("onGameClicked, Active, cancelled", "gameID = " + gameId, tag);
                                    reopenActivity();
                                }

                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    Log.i(tag, "onGameClicked, in Active games!, onDataChange, gameID = " + gameId);
                                    // Fresh intent so the status, ID and game data all come from
                                    // this one snapshot.
                                    returnIntent = new Intent();
                                    if (dataSnapshot.hasChild(getString(R.string.FirebaseGameData))) {
                                        Log.i(tag, "dataSnapshot.hasChild(gameData)");
                                        returnIntent.putExtra(getString(R.string.FirebaseStatus), finalStatus);
                                        returnIntent.putExtra(getString(R.string.FirebaseGameID), gameId);
                                        returnIntent.putExtra(getString(R.string.FirebaseNewMessage), hasNewMessage);

                                        putGameDataExtras(dataSnapshot);

                                        //check if new game
                                        if (newOrNewEnded.equals(getString(R.string.FirebaseNewGame))) {
                                            Log.i(tag, "first seen new match");
                                            //update firebase so it displays that the player is done with the new match
                                            String namePrefLetter = helper.getPrefString(getString(R.string.namePrefKey), "");
                                            DatabaseReference matchListTmpRef = gamesRef.child(gameId).child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers));

                                            Log.d(tag, getString(R.string.FirebaseCallFinder) + " answer new game, YES");
                                            // The write is not awaited; the intent is returned
                                            // right away, and the marker only matters the next
                                            // time the list loads.
                                            matchListTmpRef.child(namePrefLetter).setValue(getString(R.string.FirebaseYes));
                                        }
                                    } else {
                                        Log.d(tag, "No gameData found...");
                                    }
                                    //the returnIntent contains gameID, status & GameData

                                    if (returnIntent.hasExtra((getString(R.string.FirebaseGameData)))) {
                                        onBackPressed();
                                    } else {
                                        helper.reportError("onGameClicked, Intent has no gamedata", "gameID = " + gameId, tag);
                                        reopenActivity();
                                    }
                                }
                            }

                    );
                } else if (myEndedGameIds.contains(gameId)) {
                    Log.i(tag, "in Ended games!");
                    //ENDED game, get data
                    endedGamesRef.child(gameId).addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    helper.reportError("onGameClicked, Ended, cancelled", "gameID = " + gameId, tag);
                                    reopenActivity();
                                }

                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    Log.i(tag, "onGameClicked, in Ended games!, onDataChange, gameID = " + gameId);
                                    returnIntent = new Intent();
                                    if (dataSnapshot.hasChild(getString(R.string.FirebaseGameData))) {
                                        Log.i(tag, "dataSnapshot.hasChild(gameData)");
                                        returnIntent.putExtra(getString(R.string.FirebaseStatus), finalStatus);
                                        returnIntent.putExtra(getString(R.string.FirebaseGameID), gameId);
                                        returnIntent.putExtra(getString(R.string.FirebaseNewMessage), hasNewMessage);

                                        putGameDataExtras(dataSnapshot);

                                        //check if new game
                                        if (customMatchBinding.newEndedGameText.getText().toString().equals(getString(R.string.FirebaseNewGame))) {
                                            Log.i(tag, "first seen ended match, " + gameId);
                                            //update firebase so it displays that the player is done with the new match
                                            String namePrefLetter = helper.getPrefString(getString(R.string.namePrefKey), "");
                                            DatabaseReference matchListTmpRef = endedGamesRef.child(gameId).child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers));

                                            Log.d(tag, getString(R.string.FirebaseCallFinder) + " answer ended");
                                            // For ended games getNewGameOrNewEndGame flags the
                                            // entry when it equals FirebaseYes, so overwriting it
                                            // with FirebaseEnded marks the finished game as seen.
                                            matchListTmpRef.child(namePrefLetter).setValue(getString(R.string.FirebaseEnded));
                                        }
                                    }
                                    //the returnIntent contains gameID, status & GameData

                                    if (returnIntent.hasExtra((getString(R.string.FirebaseGameData)))) {
                                        onBackPressed();
                                    } else {
                                        helper.reportError("onGameClicked, Intent has no gamedata", "gameID = " + gameId, tag);
                                        reopenActivity();
                                    }
                                }
                            }
                    );
                } else {
                    // The ID is in no list, for example because a callback removed it after the
                    // row was drawn; the activity reopens to load a consistent list.
                    helper.reportError("onGameClicked, no match found for gameID", "gameID = " + gameId, tag);
                    reopenActivity();
                }
            } else if (players.equals(getString(R.string.no_games_found_challenge_your_friends)) || players.equals(getString(R.string.start_a_new_game))) {
                Log.d(tag, "Challenge your friends!");
                OnClickMatchListStartNewGame(null);
            } else {
                helper.reportError("onGameClicked", "no game ID found", tag);
            }

        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "onGameClicked");
        }
    }

    /**
     * Starts a fresh MatchList and finishes this one, so every list and ID set is rebuilt from
     * onCreate and onResume. The caller's wait for a result passes on to the new one.
     */
    private void reopenActivity() {
        final Intent matchListIntent = new Intent(appContext, MatchList.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(matchListIntent);
        finish();
    }

    private void resetCheckingHeights() {
        // Clearing all four flags lets the next adaptListHeights passes measure every list again
        // and lets setInfoText show the counts again.
        Log.i(tag, "resetCheckingHeights");
        //check heights
        allListHeightChecked = false;
        myTurnHeightChecked = false;
        notMyTurnHeightChecked = false;
        endedHeightChecked = false;
    }

    private void resetListHeights() {
        // if show testing is false -> hide testing view!
        try {
            // Applies the constraint set cloned in initViews, which undoes any height set by
            // adaptListHeights and puts the lists back to their layout sizes.
            Log.i(tag, "resetListHeights");
            listConstraintSet.applyTo(binding.contentLayout);
            binding.matchListgroupTest.setVisibility(showTesting ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            helper.reportError("resetListViews", e, tag);
        }
    }

    private void restartActivity() {
        // Same as reopenActivity, but built from the activity itself and wrapped in error
        // reporting; it is used by the refresh button.
        try {
            final Intent i_reload = new Intent(this, MatchList.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(i_reload);
            finish();
        } catch (Exception e) {
            helper.reportError("restartActivity", e, tag);
        }
    }

    private void populateList(ArrayList<ArrayList<String>> data, ListView list, String whichList) {
        // An empty data list leaves the ListView's current adapter in place. A non-empty one gets
        // a new adapter over that very list, and allListHeightChecked is cleared so the next
        // getView at position 0 schedules a height pass.
        try {
            Log.d(tag, "setCustomList: " + whichList + " size = " + data.size());
            if (data.size() > 0) {
                MatchRowAdapter adapter;
                if (testingLayout) {
                    Log.d(tag, "setCustomList: testing");
                    adapter = new MatchRowAdapter(appContext, R.layout.adapter_match_list_test, data);
                } else {
                    adapter = new MatchRowAdapter(appContext, R.layout.adapter_match_list_cl, data);
                }
                allListHeightChecked = false;
                list.setAdapter(adapter);
                setInfoText();
            }

            //show the load more icon if there are more ended games
            if (whichList.equals("matchesEnded")) {
                // The load-more button shows while fewer ended rows are loaded than ended IDs
                // exist: 10 rows and 25 IDs show it, 25 and 25 hide it.
                binding.endedLoadMoreButton.setVisibility((endedRows.size() >= myEndedGameIds.size() ? View.GONE : View.VISIBLE));
            }

        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "setCustomList");
        }
    }

    private void setInfoText() {
        // Each header shows a count in brackets until that list's height has been fitted, then
        // only the title. The ended count is the cap over the ID total, not the loaded rows, so a
        // cap of 10 with 25 ended IDs reads "(10/25)".
        try {
            Log.i(tag, "setInfoText");
            String yourTurnInfoText = getString(R.string.your_turn) + (myTurnHeightChecked ? ("") : (" (" + myActiveGameIds.size() + ")"));
            String notYourTurnInfoText = getString(R.string.waiting_for_your_turn) + (notMyTurnHeightChecked ? ("") : (" (" + myActiveNotMyTurnGameIds.size() + ")"));
            String endedInfoText = getString(R.string.ended_games) + (endedHeightChecked ? ("") : (" (" + numberOfEndedGamesToShow + "/" + myEndedGameIds.size() + ")"));

            myTurnInfoText.setText(yourTurnInfoText);
            notMyTurnInfoText.setText(notYourTurnInfoText);
            this.endedInfoText.setText(endedInfoText);
        } catch (Exception e) {
            helper.reportError("setInfotext", e, tag);
        }
    }

    private void setListViewsToDefault() {
        // Layout first, then flags: the original heights come back and every list is marked for a
        // new height pass.
        Log.i(tag, "setListViewsToDefault");
        resetListHeights();
        resetCheckingHeights();
    }

    private void setUpActionBar() {
        // Uses the framework action bar, which onCreate requests as a window feature before the
        // content is set; with the logo option the logo replaces the icon beside the title and
        // subtitle.
        try {
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
                ActionBar actionBar = getActionBar();
                int newOptions = ActionBar.DISPLAY_SHOW_TITLE // show the title
                        | ActionBar.DISPLAY_USE_LOGO // show the logo instead of the icon
                        | ActionBar.DISPLAY_SHOW_HOME // Display a home button
                        ;
                actionBar.setDisplayOptions(newOptions);
                actionBar.setTitle(getString(R.string.app_name));
                actionBar.setSubtitle(R.string.Because_I_can);

            }
        }
        //getActionBar() == null
        catch (NullPointerException e) {
            helper.reportError("getActionBar failed: e=", e.toString(), tag);
        }
    }

    private void setUpSpinner() {
        // Reads the sort labels into sortingOptions; the listener only logs which label was
        // picked, and the sort itself is done by onClickSortingOption.
        try {
            AdapterView.OnItemSelectedListener myOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View itemView, int i, long l) {
                    try {
                        Log.d(tag, "spinner, onItemSelected!");
                        Log.d(tag, "spinner, position = " + i);
                        String selected = ((TextView) adapterView.getSelectedView()).getText().toString();
                        Log.d(tag, "Spinner selected! " + selected);
                        if (sortingOptions[0].equals(selected)) {
                            Log.d(tag, "newest!");
                        } else if (sortingOptions[1].equals(selected)) {
                            Log.d(tag, "oldest!");
                        } else if (sortingOptions[2].equals(selected)) {
                            Log.d(tag, "Opponents asc!");
                        } else if (sortingOptions[3].equals(selected)) {
                            Log.d(tag, "Opponents des!");
                        } else if (sortingOptions[4].equals(selected)) {
                            Log.d(tag, "Game type des!");
                        } else if (sortingOptions[5].equals(selected)) {
                            Log.d(tag, "Game type asc!");
                        } else if (sortingOptions[6].equals(selected)) {
                            Log.d(tag, "new messages!");
                        } else {
                            Log.e(tag, "no value matched...");
                        }
                    } catch (Exception e) {
                        helper.reportError("onItemSelected, spinner", e, tag);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    Log.d(tag, "spinner, onNothingSelected!");
                }

            };
            // sortingOptions must be filled before onClickSortingOption runs, which indexes it;
            // initViews calls this before any list loads.
            sortingOptions = getResources().getStringArray(R.array.matchListSorting);


            // Create an ArrayAdapter using the string array and a default spinner layout
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sortingOptions);

            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } catch (Exception e) {
            helper.reportError("setUpSpinner", e, tag);
        }

    }

    private void showProgressBar(boolean isOn, int idProgress) {
        // bringToFront keeps a shown spinner drawn above the list in the same parent.
        Log.d(tag, "showProgressBar show = " + isOn + " idProgress = " + idProgress);
        findViewById(idProgress).setVisibility((isOn ? View.VISIBLE : View.GONE));
        if (isOn) {
            findViewById(idProgress).bringToFront();
        }
    }

    private void showProgressBarAll(boolean isOn) {
        // Used by loadGames so all three lists show loading while IDs and games are read; each
        // list hides its own spinner when its data is in.
        Log.d(tag, "showProgressBarAll show = " + isOn);
        findViewById(myTurnProgressBarId).setVisibility((isOn ? View.VISIBLE : View.GONE));
        findViewById(notMyTurnProgressBarId).setVisibility((isOn ? View.VISIBLE : View.GONE));
        findViewById(endedProgressBarId).setVisibility((isOn ? View.VISIBLE : View.GONE));
    }

    private void showRefreshView(boolean isOn) {
        // Checks the current visibility first, so repeated calls while the banner is already up or
        // already gone don't restart its animation.
        try {
            Log.i(tag, "showRefreshView, show = " + isOn);
            if (isOn) {
                //check if view is gone
                if (refreshTextView.getVisibility() == View.GONE) {
                    //start animation
                    Log.i(tag, "setup slide in");
                    refreshTextView.setVisibility(View.VISIBLE);
                    Animation animIn = AnimationUtils.loadAnimation(appContext, R.anim.slide_in_top_alert);
                    refreshTextView.startAnimation(animIn);
                } else {
                    Log.i(tag, "refresh already showing");
                }
            } else {
                //check it is visible
                if (refreshTextView.getVisibility() == View.VISIBLE) {
                    //slide out
                    Log.i(tag, "setup slide out");
                    Animation slideOut = AnimationUtils.loadAnimation(appContext, R.anim.slide_out_top_alert);
                    refreshTextView.startAnimation(slideOut);
                    refreshTextView.setVisibility(View.GONE);
                } else if (refreshTextView.getVisibility() == View.GONE) {
                    Log.i(tag, "View already gone");
                } else {
                    helper.reportError("showRefreshView", "refreshTextView.visibility = " + (refreshTextView.getVisibility() == View.VISIBLE ? "Visible" : "gone"), tag);
                }
            }
        } catch (
                Exception e) {
            helper.reportErrorSwapped(tag, e, "showRefreshView");
        }
    }

    private ArrayList<ArrayList<String>> sortRowsByLastUpdate(ArrayList<ArrayList<String>> toSort, boolean reserse) {
        // Orders rows by column 5, the last-update text from getLastUpdate, comparing keys as
        // plain strings; reserse gives descending order. Rows A, B and C with keys 2, 1 and 2 give
        // sorted keys 1, 2, 2, so the result is B, A, C: the second key 2 passes over A because it
        // was already taken. An empty list, or any exception, returns the input unchanged.
        try {
            Log.d(tag, "sortArrayListMatrix, toSort.size = " + toSort.size());
            if (toSort.size() > 0) {
                ArrayList<ArrayList<String>> sorted = new ArrayList<>();
                List<String> sortValueList = new ArrayList<>();

                //create value list
                for (ArrayList<String> row : toSort) {
                    // Collects the keys first; rows are then rebuilt in key order by taking the
                    // first row not yet taken whose column 5 equals each key.
                    sortValueList.add(row.get(value5));
                }

                Log.d(tag, "sortValueList unsorted " + sortValueList.toString());

                //sort value list
                if (!reserse) {
                    Collections.sort(sortValueList);
                } else {
                    Collections.sort(sortValueList, Collections.reverseOrder());
                }

                Log.d(tag, "sortValueList sorted " + sortValueList.toString());

                for (String i : sortValueList) {
                    //add rows in sorted list
                    Log.d(tag, "value = " + i);
                    for (int j = 0; j < toSort.size(); j++) {
                        Log.d(tag, "toSort.get = " + toSort.get(j).get(value5));
                        if (toSort.get(j).get(value5).equals(i) && !sorted.contains(toSort.get(j))) {
                            sorted.add(toSort.get(j));
                            Log.d(tag, "sorted added");
                            break;
                        }
                    }
                }
                Log.d(tag, "sorted.size = " + sorted.size());
                Log.d(tag, "sorted = " + sorted.toString());
                return sorted;
            } else {
                return toSort;
            }
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "sortArrayListMatrixTime");
            return toSort;
        }

    }

    /**
     * Sorts one of the three row lists in place by a column and redraws its ListView, which works
     * because the adapter wraps the same list object.
     */
    private void sortListByColumn(ArrayList<ArrayList<String>> rowList, int column, boolean desc) {
        // The target list is found with equals, which compares contents, so the first field with
        // equal rows is the one sorted. A column of -1, an empty list, or a column beyond the
        // first row's size leaves the order as it is.
        try {
            Log.i(tag, "sortLists");
            Log.d(tag, "column " + column);
            Log.d(tag, "reserse " + desc);
            if (myTurnRows.equals(rowList)) {
                Log.i(tag, "matchesMyTurn");

                for (ArrayList<String> row : myTurnRows) {
                    Log.d(tag, row.toString());
                }
                if (column >= 0 && myTurnRows.size() > 0 && myTurnRows.get(0).size() > column) {
                    // Collections.sort is stable and reverse then turns the whole order around, so
                    // descending also reverses the order of rows with equal keys.
                    Collections.sort(myTurnRows, (a, b) -> a.get(column).compareTo(b.get(column)));
                    if (desc) {
                        Log.i(tag, "reverse");
                        Collections.reverse(myTurnRows);
                    }
                    Log.d(tag, "--------- " + column);
                    for (ArrayList<String> row : myTurnRows) {
                        Log.d(tag, row.toString());
                    }
                    myTurnListView.invalidateViews();
                } else {
                    Log.d(tag, "user have not requested any sorting");
                }

            } else if (notMyTurnRows.equals(rowList)) {
                Log.i(tag, "matchesNotMyTurn");
                for (ArrayList<String> row : notMyTurnRows) {
                    Log.d(tag, row.toString());
                }
                if (column >= 0 && notMyTurnRows.size() > 0 && notMyTurnRows.get(0).size() > column) {

                    Collections.sort(notMyTurnRows, (a, b) -> a.get(column).compareTo(b.get(column)));

                    if (desc) {
                        Log.i(tag, "reverse");
                        Collections.reverse(notMyTurnRows);
                    }
                    Log.d(tag, "--------- " + column);
                    for (ArrayList<String> row : notMyTurnRows) {
                        Log.d(tag, row.toString());
                    }
                    notMyTurnListView.invalidateViews();
                } else {
                    Log.d(tag, "user have not requested any sorting");
                }
            } else if (endedRows.equals(rowList)) {
                Log.i(tag, "matchesEnded");
                for (ArrayList<String> row : endedRows) {
                    Log.d(tag, row.toString());
                }
                if (column >= 0 && endedRows.size() > 0 && endedRows.get(0).size() > column) {
                    Collections.sort(endedRows, (a, b) -> a.get(column).compareTo(b.get(column)));
                    if (desc) {
                        Log.i(tag, "reverse");
                        Collections.reverse(endedRows);
                    }
                    Log.d(tag, "--------- " + column);
                    for (ArrayList<String> row : endedRows) {
                        Log.d(tag, row.toString());
                    }
                    endedListView.invalidateViews();
                } else {
                    Log.d(tag, "user have not requested any sorting");
                }
            } else {
                Log.d(tag, "not matching any lists");
            }
        } catch (
                Exception e) {
            helper.reportError("sortLists", e, tag);
        }
    }

    private void unHighlightRow(View lastRow) {
        // Passing null is allowed and does nothing, which covers the first highlight, when no row
        // was highlighted yet.
        try {
            Log.i(tag, "unHighlightRow2");
            Log.d(tag, "lastRow != null = " + ((lastRow != null)));
            if (lastRow != null) {
                lastRow.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null));
            }
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "unHighlightRow2");
        }
    }

    private ArrayList<ArrayList<String>> checkEmptyGameList(ArrayList<ArrayList<String>> gameArray, boolean showText) {
        // Gives an empty list one placeholder row. With showText the row gets ID "" and is added
        // to the list passed in, and getView shows the start-a-new-game text; without it a new
        // list is returned with ID "empty", and getView shows the no-matches text. Both rows hold
        // eight entries with "0" days left and "false" for new message; a list with rows comes
        // back unchanged, so callers must use the return value.
        try {
            Log.i(tag, "CheckEmptyGameList");
            Log.i(tag, "gameArray.size = " + gameArray.size());
            if (showText) {
                Log.i(tag, "newGame");
                if (gameArray.size() == 0) {
                    gameArray.add(new ArrayList<>());
                    gameArray.get(0).add("");
                    gameArray.get(0).add("");
                    gameArray.get(0).add("");
                    gameArray.get(0).add("");
                    gameArray.get(0).add("");
                    gameArray.get(0).add("");
                    gameArray.get(0).add("0");
                    gameArray.get(0).add("false");
                }
            } else {
                if (gameArray.size() == 0) {
                    Log.i(tag, "fixing empty list");
                    ArrayList<ArrayList<String>> newGameArray = new ArrayList<>();

                    newGameArray.add(new ArrayList<>());
                    newGameArray.get(0).add("empty");
                    newGameArray.get(0).add("");
                    newGameArray.get(0).add("");
                    newGameArray.get(0).add("");
                    newGameArray.get(0).add("");
                    newGameArray.get(0).add("");
                    newGameArray.get(0).add("0");
                    newGameArray.get(0).add("false");

                    Log.i(tag, "return new list");
                    return newGameArray;
                }
            }
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "CheckIfEmptyGameList");
        }
        Log.i(tag, "return gameArray");
        return gameArray;
    }

    private void addRow(ArrayList<ArrayList<String>> rows, ArrayList<String> newRow) {
        // Copies the values into a new inner list, so the stored row doesn't share its list with
        // the caller's.
        try {
            rows.add(new ArrayList<>());
            for (String row : newRow) {
                rows.get(rows.size() - 1).add(row);
            }
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "addRow");
        }
    }

    private void autoAdaptHeight(String gameId) {

        // Called by getView at position 0. While allListHeightChecked is false it schedules
        // adaptListHeights on the main thread after the delay in
        // timeForAdaptingMatchListHeights_ms, so the rows have time to be laid out; each such
        // getView posts another pass.
        Log.i(tag, "autoAdaptHeight");

        try {
            Log.i(tag, "autoAdaptHeight " + "!allListHeightChecked = " + (!allListHeightChecked));
            if (!allListHeightChecked) {
                Log.i(tag, "autoAdaptHeight " + "lets check heights!");
                Log.i(tag, "autoAdaptHeight gameID before loop = " + gameId);
                // A row whose ID equals the blank resource skips the height pass.
                if (!gameId.equals(getString(R.string.blank))) {
                    // wait until the list views have been laid out before measuring them
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> adaptListHeights("autoAdaptHeight ", gameId), getResources().getInteger(R.integer.timeForAdaptingMatchListHeights_ms));
                } else {
                    Log.i(tag, "autoAdaptHeight " + "no gameID, not checking height");
                }
            }
        } catch (Exception e) {
            helper.reportError("autoAdaptHeight ", e, tag);
            // After an error the lists stop trying to fit and go back to their layout heights.
            allListHeightChecked = true;
            resetListHeights();
        }
    }

    private void showCancelConfirmation(MatchListItemBinding customMatchBinding) {
        // Asks before cancelling a game; the title names the opponents from the row's players
        // text.
        try {
            Log.i(tag, "creating alertDialog for user to cancel match");
            AlertDialog.Builder alertDialogBuilder = helper.createAlertDialogBuilder(this);

            // Yes is set as the negative button and No as the positive one, so Yes calls
            // cancelMatch and No only closes the dialog.
            alertDialogBuilder
                    .setTitle(getString(R.string.cancel_game_with, customMatchBinding.playersText.getText().toString()))
                    .setMessage(getString(R.string.are_you_sure))
                    .setNegativeButton(getString(R.string.Yes), (dialog, id) -> cancelMatch(customMatchBinding, dialog, id))
                    .setPositiveButton(getString(R.string.No), (dialog, id) -> keepMatch(dialog, id))
                    .setCancelable(true);

            //show it
            alertDialogBuilder.create().show();

        } catch (
                Exception e) {
            helper.reportError("cancelGameConfirmation", e, tag);
        }
    }

    private void checkIfGameExists(String gameId, boolean activeOrEnded) {
        // Runs when a listed game's snapshot came back with no children. It reads the game once
        // more and, if still empty, deletes the ID from the player's own index, so the next load
        // doesn't ask for it; activeOrEnded true checks the running games, false the ended ones.
        try {
            Log.i(tag, "checkIfGameExists, " + gameId);
            Query ref;
            ValueEventListener postListener;
            if (activeOrEnded) {
                ref = gamesRef.child(gameId);
                postListener = new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.i(tag, "checkIfGameExists, onDataChange actionve, cancelled!");
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.i(tag, "checkIfGameExists, onDataChange active, Games: count = " + dataSnapshot.getChildrenCount());

                        if (dataSnapshot.getChildrenCount() == 0) {
                            Log.i(tag, "checkIfGameExists, active remove gameID = " + gameId);
                            Log.d(tag, getString(R.string.FirebaseCallFinder) + "checkIfGameExists active");
                            // setValue(null) deletes the node, removing this ID from the player's
                            // active list under the same key collectMyGameIds reads.
                            usernamesRef.child(username).child(getString(R.string.FirebaseGames)).child(getString(R.string.FirebaseGameActive)).child(gameId).setValue(null);
                            helper.reportError(gameId + ", active, game not found", "removing from user", tag);
                        } else {
                            helper.reportError(gameId + ", active, needs to be overlooked", "data missing", tag);
                        }
                    }
                };
            } else {
                ref = endedGamesRef.child(gameId);
                postListener = new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.i(tag, "checkIfGameExists, onDataChange ended, cancelled!");
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.i(tag, "checkIfGameExists, onDataChange ended, Games: count = " + dataSnapshot.getChildrenCount());

                        if (dataSnapshot.getChildrenCount() == 0) {
                            Log.i(tag, "checkIfGameExists, ended remove gameID = " + gameId);
                            Log.d(tag, getString(R.string.FirebaseCallFinder) + "checkIfGameExists ended");
                            // Same removal for the ended index; a game that now has data is only
                            // reported.
                            usernamesRef.child(username).child(getString(R.string.FirebaseGames)).child(getString(R.string.FirebaseEnded)).child(gameId).setValue(null);
                        } else {
                            helper.reportError(gameId + ", ended, needs to be overlooked", "data missing", tag);
                        }
                    }
                };
            }

            ref.addListenerForSingleValueEvent(postListener);
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "checkIfGameExists");
        }
    }

    private void collectMyGameIds() {
        // Reads the player's game index once and fills myActiveGameIds and myEndedGameIds, then
        // starts both data loads. myActiveNotMyTurnGameIds is not cleared here; loadGames clears
        // it before calling this, and the completion check in collectActiveGamesData depends on it
        // starting empty.
        try {
            Log.i(tag, "collectMyGameIDs, " + username);
            myActiveGameIds = new ArrayList<>();
            myEndedGameIds = new ArrayList<>();
            // With a username of invalid length no read happens and the lists stay without rows; a
            // toast asks the player to restart the app.
            if (helper.isUserNameLengthValid()) {
                // A one-element array so the anonymous listener can flip the flag, since captured
                // locals must be effectively final.
                final boolean[] odd = {true};
                usernamesRef.child(username).child(getString(R.string.FirebaseGames)).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.i(tag, "collectMyGameIDs, onCancelled");
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            Log.i(tag, "collectMyGameIDs, onDataChange");
                            // The index has one child per kind of list, keyed by
                            // FirebaseGameActive and FirebaseEnded; any other key is reported and
                            // skipped.
                            if (dataSnapshot.hasChildren()) {
                                //loops under games
                                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                    Log.i(tag, "collectMyGameIDs key = " + postSnapshot.getKey() + ", count = " + postSnapshot.getChildrenCount());
                                    String key = postSnapshot.getKey();
                                    // Fails fast on a null key, which the outer catch then
                                    // reports, instead of failing inside equals.
                                    Objects.requireNonNull(key);
                                    if (key.equals(getString(R.string.FirebaseGameActive))) {
                                        //loops under game type: Active
                                        for (DataSnapshot postSnapshotActive : postSnapshot.getChildren()) {
                                            Log.i(tag, "collectMyGameIDs Active Game: key = " + postSnapshotActive.getKey());

                                            Log.i(tag, "!testingNoGames = " + !testingNoGames);
                                            Log.i(tag, "!testingLayout = " + !testingLayout);

                                            if (testingLayout) {
                                                continue;
                                            }
                                            // IDs returned by getUploadKeys are skipped in both
                                            // the active and the ended lists.
                                            if (helper.getUploadKeys().contains(postSnapshotActive.getKey())) {

                                                helper.reportError("do not loop found", username + "->" + dataSnapshot.getKey() + "->" + postSnapshotActive.getKey(), tag);
                                                continue;
                                            }


                                            // Normal path: every active ID is kept in the order
                                            // the snapshot gives them. With testingNoGames the
                                            // lines below keep the first, third, fifth and so on,
                                            // up to five IDs: a, b, c, d gives a and c.
                                            if (!testingNoGames) {
                                                myActiveGameIds.add(postSnapshotActive.getKey());
                                                continue;
                                            }

                                            // testing: add every other game, at most five
                                            if (!(myActiveGameIds.size() < 5)) {
                                                continue;
                                            }
                                            if (odd[0]) {
                                                myActiveGameIds.add(postSnapshotActive.getKey());
                                            }
                                            odd[0] = !odd[0];
                                        }
                                    } else if (postSnapshot.getKey().equals(getString(R.string.FirebaseEnded))) {
                                        //loops under game type: ENDED
                                        for (DataSnapshot postSnapshotEnded : postSnapshot.getChildren()) {
                                            Log.i(tag, "collectMyGameIDs Ended Game: key = " + postSnapshotEnded.getKey());
                                            if (helper.getUploadKeys().contains(postSnapshotEnded.getKey())) {
                                                helper.reportError("do not loop found", username + "->" + dataSnapshot.getKey() + "->" + postSnapshotEnded.getKey(), tag);
                                                continue;
                                            }
                                            //add game id in last position
                                            myEndedGameIds.add(postSnapshotEnded.getKey());
                                        }
                                    } else {
                                        Log.d(tag, "collectMyGameIDs unknown child");
                                        helper.reportError("collectMyGameIDs, unknown game found in user active game list", "user = " + username, tag);
                                    }
                                }
                                Log.i(tag, "checking Ended list vs Active list");
                                // Iterates over a copy because IDs are removed from myEndedGameIds
                                // inside the loop; an ID found in both lists stays active only.
                                for (String endedID : new ArrayList<>(myEndedGameIds)) {
                                    if (myActiveGameIds.contains(endedID)) {
                                        helper.reportError("collectMyGameIDs", endedID + " was found in active and ended list", tag);
                                        myEndedGameIds.remove(endedID);
                                    }
                                }
                            } else {
                                Log.i(tag, "no children found");
                            }
                            //collect the game data
                            collectActiveGamesData();
                            Collections.reverse(myEndedGameIds);
                            collectEndedGamesData();
                        } catch (Exception e) {
                            helper.reportError("collectMyGameIDs, onDataChange", e, tag);
                        }
                    }
                });
            } else {
                //help out and tell user to restart the app
                helper.reportError("collectMyGameIDs", "user name to short", tag);
                helper.showToast(getString(R.string.username_not_correct_restart_app), Toast.LENGTH_LONG);
            }

        } catch (Exception e) {
            helper.reportError("collectAllMyGameIDs", e, tag);
        }
    }

    private void collectActiveGamesData() {
        // Reads every active game once and sorts the answers into four groups per turn: new game,
        // new message, about to expire, other. Each callback checks whether all games have
        // answered by comparing the group totals with the two ID lists, and only then builds
        // myTurnRows and notMyTurnRows and shows them.
        try {
            Log.i(tag, "collectGamesActiveByIDData");
            myTurnRows = new ArrayList<>();
            notMyTurnRows = new ArrayList<>();
            ArrayList<ArrayList<String>> myPlayerTurnNewGame = new ArrayList<>();
            ArrayList<ArrayList<String>> myPlayerTurnNewMessage = new ArrayList<>();
            ArrayList<ArrayList<String>> myPlayerTurnOther = new ArrayList<>();
            ArrayList<ArrayList<String>> myPlayerTurnExpire = new ArrayList<>();
            ArrayList<ArrayList<String>> notMyPlayerTurnNewGame = new ArrayList<>();
            ArrayList<ArrayList<String>> notMyPlayerTurnNewMessage = new ArrayList<>();
            ArrayList<ArrayList<String>> notMyPlayerTurnOther = new ArrayList<>();
            ArrayList<ArrayList<String>> notMyPlayerTurnExpire = new ArrayList<>();
            // With no active IDs both lists go straight to placeholders in the else branch below.
            if (myActiveGameIds.size() > 0) {
                //loop through all ActiveGameIDs to get the info I need
                for (final String gameID : myActiveGameIds) {
                    Log.i(tag, "collectGamesActiveByIDData, requesting data for " + gameID);
                    Query ref = gamesRef.child(gameID);
                    ValueEventListener postListener = new ValueEventListener() {
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed read adds an all-empty row to both lists; getView treats
                            // its empty ID as the start-a-new-game placeholder.
                            helper.reportError("collectGamesActiveByIDData: onCancelled: databaseError", databaseError.getMessage() + databaseError.getDetails(), tag);
                            ArrayList<String> data = new ArrayList<>();
                            data.add("");//gameID
                            data.add("");//type
                            data.add("");//player
                            data.add("");//status
                            data.add("");//newGameNewRow
                            data.add("");//time
                            data.add("");//days
                            data.add("");//new message
                            data.add("");//next player
                            data.add("");

                            myTurnRows.add(new ArrayList<>());    //add a new row
                            notMyTurnRows.add(new ArrayList<>());    //add a new row

                            Log.d(tag, "Active, Error, " + data.get(value4));
                            for (String s : data) {
                                myTurnRows.get(myTurnRows.size() - 1).add(s);
                                notMyTurnRows.get(notMyTurnRows.size() - 1).add(s);
                            }

                            populateList(myTurnRows, myTurnListView, "matchesMyTurn Error");
                            populateList(notMyTurnRows, notMyTurnListView, "matchesNotMyTurn Error");
                            //get rid of loading icon
                            showProgressBar(false, myTurnProgressBarId);
                            showProgressBar(false, notMyTurnProgressBarId);
                        }

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Log.i(tag, "collectGamesActiveByIDData, onDataChange " + dataSnapshot.getKey());
                            Log.i(tag, "ActiveGame: key = " + dataSnapshot.getKey());
                            Log.i(tag, "collectGamesActiveByIDData Games: count = " + dataSnapshot.getChildrenCount());
                            // A game node with children still exists; an empty one was removed and
                            // is dropped from the ID list below.
                            if (dataSnapshot.getChildrenCount() > 0) {
                                //collect a list for each row in MATCH LIST
                                try {
                                    // Order must match the COLUMNS table; getView, the sorters and
                                    // onGameClicked read these entries by index.
                                    ArrayList<String> data = new ArrayList<>();
                                    data.add(dataSnapshot.getKey());//gameID
                                    data.add(getGameType(dataSnapshot));//type
                                    data.add(getPlayers(dataSnapshot));//player
                                    data.add(getYourTurn(dataSnapshot));//status
                                    data.add(getNewGameOrNewEndGame(dataSnapshot));//newGameNewRow
                                    data.add(getLastUpdate(dataSnapshot));//time
                                    data.add(getDaysLeft(dataSnapshot));//days
                                    data.add(getNewMessage(dataSnapshot));//new message
                                    data.add(getNextPlayer(dataSnapshot));//next player
                                    data.add("");

                                    StringBuilder builder = new StringBuilder();
                                    for (String details : data) {
                                        builder.append(details).append(" ");
                                    }
                                    Log.d(tag, "collectGamesActiveByIDData, full row: " + builder.toString());

                                    ArrayList<ArrayList<String>> gameStorageList;

                                    // Status comes from getYourTurn; anything other than
                                    // FirebaseYourTurn, including FirebaseEnded or a name rebuilt
                                    // from gameData, counts as not the player's turn.
                                    boolean isItMyTurn = (data.get(value3).equals(getString(R.string.FirebaseYourTurn)));
                                    Log.i(tag, "Adding to " + (isItMyTurn ? "MyTurn" : "NotMyTurn"));

                                    //adding the row to the right list/category

                                    if (!data.get(value4).equals(getString(R.string.FirebaseNewGame))) {
                                        if (!data.get(value7).equals("true")) {
                                            if (Integer.parseInt(data.get(value6)) > getResources().getInteger(R.integer.game_about_to_expire)) {
                                                Log.d(tag, "adding to other");
                                                gameStorageList = (isItMyTurn ? myPlayerTurnOther : notMyPlayerTurnOther);
                                            } else {
                                                Log.d(tag, "adding to matchListExpired");
                                                gameStorageList = (isItMyTurn ? myPlayerTurnExpire : notMyPlayerTurnExpire);
                                            }
                                        } else {
                                            Log.d(tag, "adding to about to new message");
                                            gameStorageList = (isItMyTurn ? myPlayerTurnNewMessage : notMyPlayerTurnNewMessage);
                                        }
                                    } else {
                                        Log.d(tag, "adding to about to new game");
                                        gameStorageList = (isItMyTurn ? myPlayerTurnNewGame : notMyPlayerTurnNewGame);
                                    }

                                    addRow(gameStorageList, data);

                                    // Moving the ID between lists keeps the completion check
                                    // exact: myActiveGameIds ends with only the player's-turn
                                    // games and myActiveNotMyTurnGameIds with the rest.
                                    if (!data.get(value3).equals(getString(R.string.FirebaseYourTurn))) {
                                        myActiveNotMyTurnGameIds.add(data.get(value0));
                                        myActiveGameIds.remove(data.get(value0));
                                    }

                                } catch (Exception e) {
                                    Log.d(tag, "error, my turn, sort per match" + e.toString());
                                }
                            } else {
                                Log.d(tag, gameID + " does not exists anymore. lets remove it!");
                                // Removing the missing game's ID lowers the target count, so the
                                // remaining answers can still meet it.
                                myActiveGameIds.remove(gameID);
                                checkIfGameExists(dataSnapshot.getKey(), true);
                            }
                            int sumT = myPlayerTurnNewGame.size() + myPlayerTurnExpire.size() + myPlayerTurnNewMessage.size() + myPlayerTurnOther.size();
                            int sumNT = notMyPlayerTurnNewGame.size() + notMyPlayerTurnExpire.size() + notMyPlayerTurnNewMessage.size() + notMyPlayerTurnOther.size();
                            Log.d(tag, "sumT = " + sumT);
                            Log.d(tag, "sumNT = " + sumNT);
                            Log.d(tag, "myActiveGamesIDList.size() = " + myActiveGameIds.size());
                            Log.d(tag, "myActiveNotMyTurnGamesIDList.size() = " + myActiveNotMyTurnGameIds.size());

                            // Three IDs A, B, C with B not the player's turn: after A sumT is 1
                            // against 3; after B, B moves lists, so sumT 1 against 2 and sumNT 1
                            // against 1; after C sumT is 2 against 2 and the lists are built. A
                            // row lost to the catch above is never counted, so it is left out.
                            if (sumT == myActiveGameIds.size() && sumNT == myActiveNotMyTurnGameIds.size()) {
                                Log.d(tag, "all game sorted, checking lists");
                                try {
                                    //sort order:
                                    //1 - New game
                                    //2 - New message
                                    //3 - About to expire
                                    //4 - the rest, sorted by time

                                    //my turn games
                                    Log.d(tag, "sort MyTurnNewGame");
                                    // Player's-turn order: new games, new messages, about to
                                    // expire, then the rest, each group by last update ascending.
                                    myTurnRows.addAll(sortRowsByLastUpdate(myPlayerTurnNewGame, false));
                                    Log.d(tag, "sort MyTurnmatchListmatchListNewMessage");
                                    myTurnRows.addAll(sortRowsByLastUpdate(myPlayerTurnNewMessage, false));
                                    Log.d(tag, "sort MyTurnExpire");
                                    myTurnRows.addAll(sortRowsByLastUpdate(myPlayerTurnExpire, false));
                                    Log.d(tag, "sort MyTurnTime");
                                    myTurnRows.addAll(sortRowsByLastUpdate(myPlayerTurnOther, false));

                                    Log.d(tag, "matchesMyTurn total");
                                    for (ArrayList<String> al : myTurnRows) {
                                        Log.d(tag, al.toString());
                                    }
                                } catch (Exception e) {
                                    Log.d(tag, "error, my turn, adding" + e.toString());
                                }

                                //not my turn games
                                try {
                                    Log.d(tag, "sort NotMyTurnExpire");
                                    // Waiting order differs: about to expire comes first, then new
                                    // games, new messages and the rest.
                                    notMyTurnRows.addAll(sortRowsByLastUpdate(notMyPlayerTurnExpire, false));
                                    Log.d(tag, "sort NotMyTurnNewGame");
                                    notMyTurnRows.addAll(sortRowsByLastUpdate(notMyPlayerTurnNewGame, false));
                                    Log.d(tag, "sort NotMyTurnmatchListmatchListNewMessage");
                                    notMyTurnRows.addAll(sortRowsByLastUpdate(notMyPlayerTurnNewMessage, false));
                                    Log.d(tag, "sort NotMyTurnTime");
                                    notMyTurnRows.addAll(sortRowsByLastUpdate(notMyPlayerTurnOther, false));

                                    Log.d(tag, "matchesNotMyTurn total");
                                    for (ArrayList al : notMyTurnRows) {
                                        Log.d(tag, al.toString());
                                    }
                                } catch (Exception e) {
                                    helper.reportErrorSwapped(tag, e, "error, not my turn, adding");
                                }

                                // An empty player's-turn list shows the start-a-new-game row, an
                                // empty waiting list the no-matches row.
                                myTurnRows = checkEmptyGameList(myTurnRows, true);
                                notMyTurnRows = checkEmptyGameList(notMyTurnRows, false);

                                showProgressBar(false, myTurnProgressBarId);
                                showProgressBar(false, notMyTurnProgressBarId);

                                Log.d(tag, "set setCustomList active");

                                populateList(myTurnRows, myTurnListView, "matchesMyTurn");
                                populateList(notMyTurnRows, notMyTurnListView, "matchesNotMyTurn");
                                // Sets the first sort label and the sort views' visibility; if the
                                // label already holds an option, this moves it to the next option
                                // and sorts by it.
                                onClickSortingOption(myTurnSortView);
                                onClickSortingOption(notMyTurnSortView);
                            }
                        }
                    };
                    ref.addListenerForSingleValueEvent(postListener);
                }
            } else {
                // No active IDs: placeholders are shown and the spinners hidden without any
                // database read.
                Log.d(tag, "else: size check: matchesMyTurn = " + myTurnRows.size());
                Log.d(tag, "else: size check: matchesNotMyTurn = " + notMyTurnRows.size());
                myTurnRows = checkEmptyGameList(myTurnRows, true);
                notMyTurnRows = checkEmptyGameList(notMyTurnRows, false);
                Log.d(tag, "set setCustomList empty, matchesMyTurn2 & matchesNotMyTurn2");
                populateList(myTurnRows, myTurnListView, "matchesMyTurn2");
                populateList(notMyTurnRows, notMyTurnListView, "matchesNotMyTurn2");
                showProgressBar(false, myTurnProgressBarId);
                showProgressBar(false, notMyTurnProgressBarId);
            }

        } catch (Exception e) {
            helper.reportError("collectGamesActiveByIDData", e, tag);
        }
    }

    private void collectEndedGamesData() {
        // Reads the first numberOfEndedGamesToShow ended IDs once each and builds endedRows when
        // enough answers are in; calling it again, as load-more does, starts over with a new
        // endedRows and reads all of them again.
        try {
            Log.i(tag, "collectGamesEndedByIDData");
            endedRows = new ArrayList<>();
            ArrayList<ArrayList<String>> myPlayeEndedNewGame = new ArrayList<>();
            ArrayList<ArrayList<String>> myPlayeEndedNewMessage = new ArrayList<>();
            ArrayList<ArrayList<String>> myPlayeEndedTimeNewest = new ArrayList<>();

            if (myEndedGameIds.size() > 0) {
                // Never more than the IDs that exist: a cap of 10 with 4 ended IDs reads 4.
                int numberOfGames = Math.min(numberOfEndedGamesToShow, myEndedGameIds.size());
                // Requested games that no longer exist, which count towards the cap.
                final int[] missingGames = {0};

                Log.i(tag, "numberOfGames " + numberOfGames);
                Log.i(tag, "myEndedGamesIDList.size() " + myEndedGameIds.size());
                Log.i(tag, "can load more games? " + (numberOfGames < myEndedGameIds.size()));


                //loop through the ended game IDs to get the info I need
                for (final String gameID : myEndedGameIds.subList(0, numberOfGames)) {
                    Log.i(tag, "collectGamesEndedByIDData, requesting data for " + gameID);
                    Query ref = endedGamesRef.child(gameID);
                    ValueEventListener postListener = new ValueEventListener() {
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed read adds an all-empty row, which getView shows as the
                            // start-a-new-game placeholder.
                            helper.reportError("collectGamesEndedByIDData: onCancelled: databaseError", databaseError.getMessage() + databaseError.getDetails(), tag);
                            ArrayList<String> data = new ArrayList<>();
                            data.add("");//gameID
                            data.add("");//type
                            data.add("");//player
                            data.add("");//status
                            data.add("");//newGameNewRow
                            data.add("");//time
                            data.add("");//days
                            data.add("");//new message
                            data.add("");//next player
                            data.add("");

                            endedRows.add(new ArrayList<>());    //add a new row

                            Log.d(tag, "Ended, error");
                            for (String s : data) {
                                endedRows.get(endedRows.size() - 1).add(s);
                            }
                            populateList(endedRows, endedListView, "matchesEnded Error");
                            //get rid of loading icon
                            showProgressBar(false, endedProgressBarId);
                        }

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Log.i(tag, "collectGamesEndedByIDData, onDataChange");
                            Log.i(tag, "EndedGame: key = " + dataSnapshot.getKey());
                            Log.i(tag, "collectGamesEndedByIDData Games: count = " + dataSnapshot.getChildrenCount());
                            if (dataSnapshot.getChildrenCount() > 0) {
                                ArrayList<String> data = new ArrayList<>();
                                data.add(dataSnapshot.getKey());
                                data.add(getGameType(dataSnapshot));//type
                                data.add(getPlayers(dataSnapshot));//player
                                data.add(getYourTurn(dataSnapshot));//status
                                data.add(getNewGameOrNewEndGame(dataSnapshot));//newGameNewRow
                                data.add(getLastUpdate(dataSnapshot));//time
                                data.add(getDaysLeft(dataSnapshot));//days
                                data.add(getNewMessage(dataSnapshot));//new message
                                data.add(getNextPlayer(dataSnapshot));//next player
                                data.add("");

                                try {
                                    // New ended games come first, then games with new messages,
                                    // then the rest.
                                    if (data.get(value4).equals(getString(R.string.FirebaseNewGame))) {
                                        myPlayeEndedNewGame.add(new ArrayList<>());
                                        Log.d(tag, "Ended, newGame, " + data.get(value4));
                                        for (String s : data) {
                                            myPlayeEndedNewGame.get(myPlayeEndedNewGame.size() - 1).add(s);
                                        }

                                    } else if (data.get(value7).equals("true")) {
                                        myPlayeEndedNewMessage.add(new ArrayList<>());
                                        Log.d(tag, "Ended, matchListNewMessage, " + data.get(value7));
                                        for (String s : data) {
                                            myPlayeEndedNewMessage.get(myPlayeEndedNewMessage.size() - 1).add(s);
                                        }

                                    } else {
                                        myPlayeEndedTimeNewest.add(new ArrayList<>());
                                        Log.d(tag, "Ended, time, " + data.get(value5));
                                        for (String s : data) {
                                            myPlayeEndedTimeNewest.get(myPlayeEndedTimeNewest.size() - 1).add(s);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.d(tag, "error, ended, sort per match" + e.toString());
                                }
                            } else {
                                // The missing game leaves the ID list and is counted, so the cap
                                // check below still ends the wait.
                                myEndedGameIds.remove(gameID);
                                missingGames[0]++;
                                checkIfGameExists(dataSnapshot.getKey(), false);
                            }

                            //check total sum is equal
                            int sumE = myPlayeEndedNewGame.size() + myPlayeEndedNewMessage.size() + myPlayeEndedTimeNewest.size();
                            // Finishes once every requested game has answered or the cap is
                            // reached. For example, with 25 IDs and a cap of 10 it finishes at 10
                            // rows, or at 9 rows when one requested game no longer exists.
                            if (sumE >= myEndedGameIds.size() || sumE + missingGames[0] >= numberOfEndedGamesToShow) {

                                //sort ended list:
                                //1 -> new games
                                //2 -> new messages
                                //3 -> the rest, newest first
                                try {
                                    Log.i(tag, "matchesEndedSortNewGame.size " + myPlayeEndedNewGame.size());
                                    Log.i(tag, "matchesEndedSortNewMessage.size " + myPlayeEndedNewMessage.size());
                                    Log.i(tag, "matchesEndedSortTimeNewest.size " + myPlayeEndedTimeNewest.size());

                                    Log.d(tag, "sort matchesEndedSortNewGame");
                                    // New games and new messages run by last update ascending; the
                                    // rest run descending, newest first.
                                    endedRows.addAll(sortRowsByLastUpdate(myPlayeEndedNewGame, false));

                                    Log.d(tag, "sort matchesEndedSortNewMessage");
                                    endedRows.addAll(sortRowsByLastUpdate(myPlayeEndedNewMessage, false));

                                    Log.d(tag, "sort matchesEndedSortTimeNewest");
                                    endedRows.addAll(sortRowsByLastUpdate(myPlayeEndedTimeNewest, true));

                                    Log.d(tag, "matchesEnded total");
                                    for (ArrayList al : endedRows) {
                                        Log.d(tag, al.toString());
                                    }
                                } catch (Exception e) {
                                    Log.d(tag, "error, ended, adding" + e.toString());
                                }

                                showProgressBar(false, endedProgressBarId);

                                Log.d(tag, "set setCustomList, matchesEnded");
                                populateList(endedRows, endedListView, "matchesEnded");
                                // Sets or advances the ended sort label and updates the sort
                                // views' visibility.
                                onClickSortingOption(endedSortView);
                            }
                            showProgressBar(false, endedProgressBarId);
                        }

                    };
                    ref.addListenerForSingleValueEvent(postListener);
                }
            } else {
                // No ended IDs: the list shows the no-matches row without any read.
                Log.d(tag, "else: size check: matchesEnded2 = " + endedRows.size());
                endedRows = checkEmptyGameList(endedRows, false);
                Log.d(tag, "set setCustomList empty, matchesEnded2");
                populateList(endedRows, endedListView, "matchesEnded2");
                showProgressBar(false, endedProgressBarId);
            }

        } catch (Exception e) {
            helper.reportError("collectGamesEndedByIDData", e, tag);
        }
    }

    private String getDaysLeft(DataSnapshot dataSnapshot) {
        // Days left = game_expire_days minus the whole days since the metadata lastActive time in
        // milliseconds, as helper.daysSince reports them. With that resource at D, a game last
        // active 2 days ago gives D - 2, one older than D days gives a negative number, and a game
        // with no lastActive gives D. getView shows the cancel button at 0 or below.
        int defaultDays = getResources().getInteger(R.integer.game_expire_days);
        int returnValue = defaultDays;

        //check timing
        try {
            if (dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).hasChild(getString(R.string.FirebaseLastActive))) {
                Long lastActive = Long.parseLong(String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseLastActive)).getValue()));
                Log.d(tag, "getAboutToExpire, lastActive: " + lastActive);
                int daysOld = (int) helper.daysSince(lastActive);
                Log.d(tag, "getAboutToExpire, daysOld: " + daysOld);
                returnValue = defaultDays - daysOld;
            } else {
                helper.reportError("getAboutToExpire, no lastActive found", dataSnapshot.getKey(), tag);
            }
            Log.d(tag, "getAboutToExpire, new diff: " + returnValue);
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "getDaysOld");
        }
        return String.valueOf(returnValue);
    }

    private void putGameDataExtras(DataSnapshot dataSnapshot) {
        // Fills returnIntent with everything the caller needs to open the game: the gameData
        // children, a flag whose true value means Maxi Yatzy, and the number of players. The
        // gameData map is added after the try, so it is present even when the steps before it
        // fail.
        Log.i(tag, "getGameDataReturnIntent");
        //put data snapshot data in intent
        HashMap<String, Object> gameDataArray = new HashMap<>(); //declare
        try {
            boolean isMaxiYatzy;

            boolean MaxiYatzyHasType = dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).hasChild(getString(R.string.FirebaseGameTypeYatzy));
            Log.i(tag, "has gameType = " + MaxiYatzyHasType);


            // A HashMap holds the children, since the intent extra must be Serializable; each
            // value is stored as the snapshot returns it.
            for (DataSnapshot postGameData : dataSnapshot.child(getString(R.string.FirebaseGameData)).getChildren()) {
                gameDataArray.put(postGameData.getKey(), postGameData.getValue());
            }


            // The stored flag is true for plain Yatzy, as getGameType reads it, so the extra is
            // its negation; a null value gives false.
            if (MaxiYatzyHasType) {
                if (dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseGameTypeYatzy)).getValue() == null) {
                    isMaxiYatzy = false;
                } else {
                    isMaxiYatzy = !Boolean.parseBoolean(String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseGameTypeYatzy)).getValue()));
                }
                returnIntent.putExtra((getString(R.string.FirebaseGameTypeYatzy)), isMaxiYatzy);
                Log.i(tag, "MaxiYatzy = " + isMaxiYatzy);
            } else {
                //no game type stored, count the rows of player 1 instead
                int numberOfPlayers = 0;
                // With no stored type, player 1's keys are counted: more keys containing
                // dataplayer1 than amountOfRowsYatzy means Maxi Yatzy. The extra is rewritten for
                // each child, so the last write, made with the full count, stands; with no
                // gameData children no flag is set.
                for (DataSnapshot postGameData : dataSnapshot.child(getString(R.string.FirebaseGameData)).getChildren()) {
                    String key = postGameData.getKey();
                    Objects.requireNonNull(key);
                    if (key.contains("dataplayer1")) {
                        numberOfPlayers += 1;
                    }
                    isMaxiYatzy = (numberOfPlayers > getResources().getInteger(R.integer.amountOfRowsYatzy));
                    returnIntent.putExtra((getString(R.string.FirebaseGameTypeYatzy)), isMaxiYatzy);
                    Log.i(tag, "MaxiYatzy = " + (numberOfPlayers > getResources().getInteger(R.integer.amountOfRowsYatzy)));
                }
            }

            // The player count is the number of entries in the metadata players node.
            int numberOfPlayers = (int) dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildrenCount();
            returnIntent.putExtra(getString(R.string.NumberOfPlayersIntent), numberOfPlayers);

        } catch (Exception e) {
            helper.reportError("getGameDataReturnIntent", e, tag);
        }
        returnIntent.putExtra(getString(R.string.FirebaseGameData), gameDataArray);
    }

    private String getGameType(DataSnapshot dataSnapshot) {
        //get game type
        String returnValue = getString(R.string.Yatzy);

        // A non-empty flag decides the type: true gives Yatzy, false Maxi Yatzy, and IDs
        // containing FirebaseTest get " T" added. Without the flag, a gameData child dataplayer119
        // means Maxi Yatzy and its absence Yatzy. Yatzy is the default if anything throws.
        try {
            if (dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).hasChild(getString(R.string.FirebaseGameTypeYatzy)) && !String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseGameTypeYatzy)).getValue()).equals("")) {
                String gameType = (Boolean.parseBoolean(String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseGameTypeYatzy)).getValue())) ? getString(R.string.Yatzy) : getString(R.string.MaxiYatzy));
                String key = dataSnapshot.getKey();
                Objects.requireNonNull(key);
                //mark test games
                if (key.contains(getString(R.string.FirebaseTest))) {
                    gameType = gameType + " T";
                }
                Log.i(tag, "getGameType: " + gameType);
                returnValue = gameType;
            } else {
                Log.d(tag, "getGameType: no gameType found, checking... " + dataSnapshot.getKey());
                boolean correctData = !dataSnapshot.child(getString(R.string.FirebaseGameData)).hasChild("dataplayer119");
                Log.d(tag, "correctData: " + getString(R.string.FirebaseGameTypeYatzy) + " = " + correctData);
                returnValue = (correctData ? getString(R.string.Yatzy) : getString(R.string.MaxiYatzy));
            }
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "getGameType");
        }
        return returnValue;
    }

    private void loadGames() {
        // Full reload: highlight, rows and all three ID lists are cleared before collectMyGameIds
        // runs, which the completion counts in collectActiveGamesData depend on. Spinners show,
        // heights reset, the game alarm is cancelled and the refresh banner is hidden before
        // reading.
        try {
            Log.i(tag, "getGamesAtStart");
            highlightedRow = null;
            highlightedGameId = "";
            //reset all arrays
            myTurnRows = new ArrayList<>();
            notMyTurnRows = new ArrayList<>();
            endedRows = new ArrayList<>();

            // reset IDs
            myActiveGameIds = new ArrayList<>();
            myEndedGameIds = new ArrayList<>();
            myActiveNotMyTurnGameIds = new ArrayList<>();

            //progress bar
            showProgressBarAll(true);

            setListViewsToDefault();

            helper.cancelAlarm(appContext.getResources().getInteger(R.integer.GameAlarm_ID));

            //Refresh dialog
            showRefreshView(false);
            //get all game IDs
            collectMyGameIds();
        } catch (Exception e) {
            helper.reportError("getGameAtStart", e, tag);
        }
    }

    /**
     * Returns the text that sortRowsByLastUpdate compares and that showMoreInfo formats.
     * LastActiveDate is used as is; otherwise LastActive is formatted, and otherwise
     * getDateTimeFromMs(0).
     */
    private String getLastUpdate(DataSnapshot dataSnapshot) {
        try {
            if (dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).hasChild(getString(R.string.FirebaseLastActiveDate))) {
                Log.d(tag, "getLastUpdateMS: " + dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseLastActiveDate)).getValue() + ", " + dataSnapshot.getKey());
                return String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseLastActiveDate)).getValue());
            } else {
                helper.reportError("getLastUpdateMS, cant find " + getString(R.string.FirebaseLastActiveDate), dataSnapshot.getKey(), tag);
                // Without the date text, the lastActive millisecond value is formatted instead; a
                // node with neither gives the time for 0 ms.
                if (dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).hasChild(getString(R.string.FirebaseLastActive))) {
                    Long lastActive = Long.parseLong(String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseLastActive)).getValue()));
                    return helper.getDateTimeFromMs(lastActive);
                } else {
                    return helper.getDateTimeFromMs(0);
                }
            }
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "getLastUpdateDate");
        }
        return helper.getDateTimeFromMs(0);
    }

    private String getNewGameOrNewEndGame(DataSnapshot dataSnapshot) {
        //check if I have marked the game as seen or not
        try {
            if (dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).hasChild(getString(R.string.FirebaseNextPlayer))) {
                String nextPlayer = String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseNextPlayer)).getValue());
                if (nextPlayer.equals(getString(R.string.FirebaseEnded))) {
                    Log.d(tag, "getNewGameOrNewEndGame: " + (String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).child(username).getValue()).equals(getString(R.string.FirebaseYes)) ? getString(R.string.FirebaseNewGame) : "not new"));
                    return ((String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).child(username).getValue())).equals(getString(R.string.FirebaseYes)) ? getString(R.string.FirebaseNewGame) : "");
                } else {
                    Log.d(tag, "getNewGameOrNewEndGame: " + (String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).child(username).getValue()).equals("") ? getString(R.string.FirebaseNewGame) : "not new"));
                    return ((String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).child(username).getValue()).equals("")) ? getString(R.string.FirebaseNewGame) : "");
                }
            } else {
                helper.reportError("getLastUpdateMS, cant find " + getString(R.string.FirebaseNextPlayer), dataSnapshot.getKey(), tag);
            }
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, (dataSnapshot.getKey() != null ? dataSnapshot.getKey() : "key = null"), "getLastUpdateMS, cant find nextPlayer");
        }
        return "";
    }

    private String getNewMessage(DataSnapshot dataSnapshot) {
        // Compares the last message time with the player's own entry under the read node; any
        // difference, including a missing entry that reads as "null", gives "true". No message
        // time at all gives "false". Strings are returned because rows are string lists, and
        // getView parses them with Boolean.parseBoolean.
        try {
            if (dataSnapshot.child(getString(R.string.FirebaseLastMessageRead)).hasChild(getString(R.string.FirebaseLastMessageCreated))) {
                // GET CREATED & SEEN TIME
                String lastMsgCreated = (String.valueOf(dataSnapshot.child(getString(R.string.FirebaseLastMessageRead)).child(getString(R.string.FirebaseLastMessageCreated)).getValue()));

                String lastMsgSeen = (String.valueOf(dataSnapshot.child(getString(R.string.FirebaseLastMessageRead)).child(username).getValue()));
                Log.d(tag, "getNewMessage: lastMCreated " + lastMsgCreated);
                Log.d(tag, "getNewMessage: lastMSeen " + lastMsgSeen);

                if (!lastMsgCreated.equals(lastMsgSeen)) {
                    // NEW MESSAGE
                    Log.d(tag, "getNewMessage: " + dataSnapshot.getKey());
                    Log.d(tag, "getNewMessage: found new message in game " + dataSnapshot.getKey());
                    return "true";
                }
            }
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "getNewMessage");
        }

        Log.d(tag, "getNewMessage: no new message found");
        return "false";
    }

    private String getNextPlayer(DataSnapshot dataSnapshot) {
        //check which player is next
        try {
            if (dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).hasChild(getString(R.string.FirebaseNextPlayer))) {
                String nextPlayer = String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseNextPlayer)).getValue());
                if (nextPlayer.equals(getString(R.string.FirebaseEnded))) {
                    Log.d(tag, "getNextPlayer: your turn? " + getString(R.string.FirebaseEnded));
                    return getString(R.string.FirebaseEnded);
                } else {
                    Log.i(tag, "getNextPlayer: your turn? " + (nextPlayer.equals(username) ? getString(R.string.FirebaseYourTurn) : getString(R.string.FirebaseNotYourTurn)) + ", " + dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseNextPlayer)).getValue());
                    return (nextPlayer.equals(username) ? getString(R.string.FirebaseYourTurn) : nextPlayer);
                }
            } else {
                Log.d(tag, "getNextPlayer, no user found");
            }
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "getGameType");
        }
        return getString(R.string.FirebaseYourTurn);
    }

    private String getPlayers(DataSnapshot dataSnapshot) {
        //get the opponents' usernames
        try {

            ArrayList<String> playerList = new ArrayList<>();
            boolean playersFound = false;
            if (dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).hasChild(getString(R.string.FirebasePlayers))) {
                if (dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildrenCount() > 1) {
                    for (DataSnapshot postSnapshot : dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers)).getChildren()) {
                        playersFound = true;
                        if (!String.valueOf(postSnapshot.getKey()).equals(username)) {
                            playerList.add(postSnapshot.getKey());
                        }
                    }
                }
            }

            // playersFound is only set inside the loop, which runs only when metadata lists at
            // least two players.
            if (!playersFound) {
                Log.d(tag, "getPlayers correction");

                if (dataSnapshot.child(getString(R.string.FirebaseGameData)).hasChild("dataplayer10")) {
                    String playerName = String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer10").getValue());
                    if (!playerName.equals(username)) {
                        playerList.add(playerName);
                    }
                }
                if (dataSnapshot.child(getString(R.string.FirebaseGameData)).hasChild("dataplayer20")) {
                    String playerName = String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer20").getValue());
                    if (!playerName.equals(username)) {
                        playerList.add(playerName);
                    }
                }
                if (dataSnapshot.child(getString(R.string.FirebaseGameData)).hasChild("dataplayer30")) {
                    String playerName = String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer30").getValue());
                    if (!playerName.equals(username)) {
                        playerList.add(playerName);
                    }
                }
                if (dataSnapshot.child(getString(R.string.FirebaseGameData)).hasChild("dataplayer40")) {
                    String playerName = String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer40").getValue());
                    if (!playerName.equals(username)) {
                        playerList.add(playerName);
                    }
                }
            }

            //use string builder to create the player list!
            StringBuilder playerString = new StringBuilder();
            for (int i = 0; i < playerList.size(); i++) {
                if (i > 0) {
                    playerString.append(appContext.getString(R.string._and_));
                }
                playerString.append(playerList.get(i));
            }
            Log.d(tag, "getPlayers: " + playerString.toString());
            return playerString.toString();
        } catch (
                Exception e) {
            helper.reportErrorSwapped(tag, e, "getGameType");
        }
        return getString(R.string.blank);
    }

    private String getYourTurn(DataSnapshot dataSnapshot) {
        //get status (your turn etc.)
        try {
            if (dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).hasChild(getString(R.string.FirebaseNextPlayer))) {
                String nextPlayer = String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseNextPlayer)).getValue());
                if (!nextPlayer.equals(getString(R.string.zero)) && !nextPlayer.equals(getString(R.string.blank)) && !nextPlayer.equals("null")) {
                    if (nextPlayer.toLowerCase().equals(getString(R.string.FirebaseEnded).toLowerCase()) || nextPlayer.toLowerCase().equals(getString(R.string.FirebaseCancel).toLowerCase())) {
                        Log.d(tag, "getYourTurn: your turn? " + nextPlayer);
                        return getString(R.string.FirebaseEnded);
                    } else {

                        Log.i(tag, "getYourTurn: your turn? " + (nextPlayer.equals(username) ? getString(R.string.FirebaseYourTurn) : getString(R.string.FirebaseNotYourTurn)) + ", " + nextPlayer);
                        return (nextPlayer.equals(username) ? getString(R.string.FirebaseYourTurn) : getString(R.string.FirebaseNotYourTurn));
                    }
                }
            }
            Log.d(tag, "getYourTurn: no turn found, checking... " + dataSnapshot.getKey());
            Log.d(tag, "correction check, nextPlayer");
            // Counts empty cells per player by key prefix; the player with the most empty cells is
            // taken as next, and the name stored under that player's dataplayerN0 key is returned.
            // Counts 3, 5, 0, 0 pick player 2; on a tie the lowest player number wins, and no
            // empty cells at all give FirebaseEnded.
            int[] numberOfStopRows = {0, 0, 0, 0};
            for (DataSnapshot postSnapshot : dataSnapshot.child(getString(R.string.FirebaseGameData)).getChildren()) {
                if (String.valueOf(postSnapshot.getKey()).contains("dataplayer1") && String.valueOf(postSnapshot.getValue()).equals("")) {
                    numberOfStopRows[0]++;
                }
                if (String.valueOf(postSnapshot.getKey()).contains("dataplayer2") && String.valueOf(postSnapshot.getValue()).equals("")) {
                    numberOfStopRows[1]++;
                }
                if (String.valueOf(postSnapshot.getKey()).contains("dataplayer3") && String.valueOf(postSnapshot.getValue()).equals("")) {
                    numberOfStopRows[2]++;
                }
                if (String.valueOf(postSnapshot.getKey()).contains("dataplayer4") && String.valueOf(postSnapshot.getValue()).equals("")) {
                    numberOfStopRows[3]++;

                }
            }
            for (int playerNumberOfStopRows : numberOfStopRows) {
                Log.d(tag, "Count: " + playerNumberOfStopRows);
            }

            int[] copy = numberOfStopRows.clone();
            Arrays.sort(copy);
            int max = copy[copy.length - 1];

            Log.d(tag, "max: " + max);

            String nextPlayer = getString(R.string.FirebaseEnded);
            if (max != 0) {
                if (max == numberOfStopRows[0]) {
                    nextPlayer = String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer10").getValue());
                } else if (max == numberOfStopRows[1]) {
                    nextPlayer = String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer20").getValue());
                } else if (max == numberOfStopRows[2]) {
                    nextPlayer = String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer30").getValue());
                } else if (max == numberOfStopRows[3]) {
                    nextPlayer = String.valueOf(dataSnapshot.child(getString(R.string.FirebaseGameData)).child("dataplayer40").getValue());
                }
                Log.d(tag, "correctData: nextPlayer: " + nextPlayer);
            }

            Log.d(tag, "getYourTurn, correctData: return: " + nextPlayer);
            // A rebuilt name is not FirebaseYourTurn, so collectActiveGamesData files such a game
            // under waiting even when the name is the player's own.
            return nextPlayer;
        } catch (
                Exception e) {
            helper.reportErrorSwapped(tag, e, "getGameType");
        }
        return getString(R.string.blank);
    }

    private void highlightRow(View lastRow, String gameID) {
        // Clears the previous row first, so only one row is coloured at a time, then stores the
        // view and ID for getView to restore on recycled rows.
        try {
            Log.i(tag, "highlightRow");
            unHighlightRow(highlightedRow);
            lastRow.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.MoreInfoColor, null));
            highlightedRow = lastRow;
            highlightedGameId = gameID;
            Log.d(tag, "new highLightGameID = " + highlightedGameId);
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "highLightRow");
        }
    }

    private void initViews() {
        Log.i(tag, "initiation");
        try {
            // appContext and helper come first because every later step and every error report
            // uses them.
            appContext = getApplicationContext();

            helper = new HelperClass(appContext);
            menuHelper = new MenuHandler(this);
            tag = getClass().getSimpleName();

            //user pref
            username = helper.getPrefString(getString(R.string.namePrefKey), "");
            Log.i(tag, "namePref = " + username);

            //firebase references
            gamesRef = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseGames));
            endedGamesRef = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseEndedGames));
            // anonymous players' lists sit one level deeper, where HelperClass writes them
            usernamesRef = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseUsernamesList))
                    .child(username.contains(getString(R.string.FirebaseAnonymous)) ? getString(R.string.FirebaseAnonymous) : "");

            // list views
            MatchListBinding binding = this.binding;
            myTurnListView = binding.myTurnMatchList;
            notMyTurnListView = binding.notMyTurnMatchList;
            endedListView = binding.endedMatchList;
            this.myTurnInfoText = binding.myTurnInfo;
            notMyTurnInfoText = binding.notMyTurnInfo;
            this.endedInfoText = binding.endedInfo;
            this.myTurnProgressBarId = R.id.matchListMyTurnProgressbar;
            this.notMyTurnProgressBarId = R.id.matchListNotMyTurnProgressbar;
            this.endedProgressBarId = R.id.matchListEndedProgressbar;

            //ActionBar
            setUpActionBar();

            // init refresh dialog
            refreshTextView = binding.newGameUpdate;

            ConstraintLayout matchListLayout = binding.contentLayout;
            // Cloned once before any height is changed, so resetListHeights can always bring back
            // the layout heights.
            listConstraintSet = new ConstraintSet();
            listConstraintSet.clone(matchListLayout);

            // sorting
            setUpSpinner();
            this.myTurnSortView = binding.myTurnInfoSort;
            notMyTurnSortView = binding.notMyTurnInfoSort;
            this.endedSortView = binding.endedInfoSort;
        } catch (Exception e) {
            helper.reportError("initiation", e, tag);
        }
    }

    private void adaptListHeights(String text, String gameID) {
        // Runs after the delay set in autoAdaptHeight. For each list whose ID set is empty or
        // contains gameID, that has laid-out children and whose height isn't fitted yet, it fixes
        // the list container's height to the bottom of its last child once the child count equals
        // the row count. For example, 3 rows, 3 children and a last bottom of 420 give
        // matchListMyTurn a height of 420.
        Log.i(tag, text + "timeout for adapting ListView's heights");

        Log.i(tag, text + "gameID loop = " + gameID);
        Log.i(tag, text + "#listIDs: " + myActiveGameIds.size() + " " + myActiveNotMyTurnGameIds.size() + " " + myEndedGameIds.size());
        Log.i(tag, text + "loaded: " + myTurnRows.size() + " " + notMyTurnRows.size() + " " + endedRows.size());
        Log.i(tag, text + "visible: " + myTurnListView.getChildCount() + " " + notMyTurnListView.getChildCount() + " " + endedListView.getChildCount());

        ConstraintLayout matchListLayout = binding.contentLayout;
        ConstraintSet set = new ConstraintSet();
        set.clone(matchListLayout);

        //user has data
        //check gameID
        if ((myActiveGameIds.size() == 0 || myActiveGameIds.contains(gameID)) && myTurnListView.getChildCount() > 0) {
            Log.d(tag, text + "myActiveGamesIDList height check 1");
            if (!myTurnHeightChecked) {
                Log.d(tag, text + "myActiveGamesIDList height check 2");
                // Fitting waits until every row has a child view; a list with more rows than
                // visible children stays as it is.
                if (myActiveGameIds.size() == 0 || myTurnRows.size() == myTurnListView.getChildCount()) {
                    Log.d(tag, text + "myActiveGamesIDList height check 3");
                    int LV1Height = myTurnListView.getMeasuredHeight();
                    Log.d(tag, text + "listView 1 total height: " + LV1Height);
                    Log.d(tag, text + "listView 1 last child bottom position: " + myTurnListView.getChildAt(myTurnListView.getChildCount() - 1).getBottom());
                    set.constrainHeight(R.id.matchListMyTurn, myTurnListView.getChildAt(myTurnListView.getChildCount() - 1).getBottom());
                    recheckHeight = true;
                    myTurnHeightChecked = true;
                }
            }
        } else {
            Log.d(tag, text + "myActiveNotMyTurnGamesIDList.size() == 0 :" + (myActiveGameIds.size() == 0));
            Log.d(tag, text + "myActiveNotMyTurnGamesIDList.contains(gameID)) : " + (myActiveGameIds.contains(gameID)));
            Log.d(tag, text + "matchListMyTurn.getChildCount()>0 : " + (myTurnListView.getChildCount() > 0));
        }

        if ((myActiveNotMyTurnGameIds.size() == 0 || myActiveNotMyTurnGameIds.contains(gameID)) && notMyTurnListView.getChildCount() > 0) {
            Log.d(tag, text + "myActiveNotMyTurnGamesIDList height check 1");
            if (!notMyTurnHeightChecked) {

                Log.d(tag, text + "myActiveNotMyTurnGamesIDList height check 2");
                Log.d(tag, text + "myActiveNotMyTurnGamesIDList.size() = " + myActiveNotMyTurnGameIds.size());
                Log.d(tag, text + "matchesNotMyTurn.size() = " + notMyTurnRows.size());
                Log.d(tag, text + "matchListNotMyTurn.getChildCount() = " + notMyTurnListView.getChildCount());
                if (myActiveNotMyTurnGameIds.size() == 0 || notMyTurnRows.size() == notMyTurnListView.getChildCount()) {

                    Log.d(tag, text + "myActiveNotMyTurnGamesIDList height check 3");
                    int LV2Height = notMyTurnListView.getMeasuredHeight();
                    Log.d(tag, text + "listView 2 current height: " + LV2Height);
                    Log.d(tag, text + "listView 2 last child bottom position: " + notMyTurnListView.getChildAt(notMyTurnListView.getChildCount() - 1).getBottom());
                    set.constrainHeight(R.id.matchListNotMyTurn, notMyTurnListView.getChildAt(notMyTurnListView.getChildCount() - 1).getBottom());
                    recheckHeight = true;
                    notMyTurnHeightChecked = true;
                }

            }
        } else {
            Log.d(tag, text + "myActiveNotMyTurnGamesIDList.size() == 0 :" + (myActiveNotMyTurnGameIds.size() == 0));
            Log.d(tag, text + "myActiveNotMyTurnGamesIDList.contains(gameID)) : " + (myActiveNotMyTurnGameIds.contains(gameID)));
            Log.d(tag, text + "matchListNotMyTurn.getChildCount()>0: " + (notMyTurnListView.getChildCount() > 0));
        }

        if ((myEndedGameIds.size() == 0 || myEndedGameIds.contains(gameID)) && endedListView.getChildCount() > 0) {
            Log.d(tag, text + "myEndedGamesIDList height check 1");
            if (!endedHeightChecked) {
                Log.d(tag, text + "myEndedGamesIDList height check 2");

                if (myEndedGameIds.size() == 0 || endedRows.size() == endedListView.getChildCount()) {
                    Log.d(tag, text + "myEndedGamesIDList height check 3");
                    int LV3Height = endedListView.getMeasuredHeight();
                    Log.d(tag, text + "listView 3 total height: " + LV3Height);
                    Log.d(tag, text + "listView 3 last child bottom position: " + endedListView.getChildAt(endedListView.getChildCount() - 1).getBottom());
                    set.constrainHeight(R.id.matchListEnded, endedListView.getChildAt(endedListView.getChildCount() - 1).getBottom());
                    recheckHeight = true;
                    endedHeightChecked = true;
                }
            }
        } else {
            Log.d(tag, text + "myEndedGamesIDList.size() == 0 :" + (myEndedGameIds.size() == 0));
            Log.d(tag, text + "myEndedGamesIDList.contains(gameID)) : " + (myEndedGameIds.contains(gameID)));
            Log.d(tag, text + "matchListEnded.getChildCount()>0 : " + (endedListView.getChildCount() > 0));
        }

        set.applyTo(matchListLayout);

        Log.d(tag, text + "listHeightChecked1 " + myTurnHeightChecked);
        Log.d(tag, text + "listHeightChecked2 " + notMyTurnHeightChecked);
        Log.d(tag, text + "listHeightChecked3 " + endedHeightChecked);
        Log.d(tag, text + "recheckHeight " + recheckHeight);
        // A change redraws the player's-turn list, whose getView at position 0 posts another pass;
        // a pass that changes nothing marks all lists checked. If all three were fitted, the
        // layout heights are then restored, and the headers drop their counts.
        if (recheckHeight) {
            Log.d(tag, text + "recheck height lists");
            myTurnListView.invalidateViews();
            recheckHeight = false;
        } else {
            Log.d(tag, text + "allListHeightChecked = true");
            allListHeightChecked = true;
            if (myTurnHeightChecked && notMyTurnHeightChecked && endedHeightChecked) {
                resetListHeights();
            }
            setInfoText();
        }
        Log.d(tag, text + "allListHeightChecked " + allListHeightChecked);
    }

    public void OnClickMatchListStartNewGame(View view) {
        // Adds the flag to the current returnIntent and returns it, which the caller reads as a
        // request to start a new game; public with a View parameter so a layout can call it, and
        // also called with null.
        returnIntent.putExtra("getRelationship", true);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Every way out of this list comes through here, so the caller always gets RESULT_OK with
        // whatever returnIntent holds; the back menu item removes the game ID first.
        try {
            Log.i(tag, "BackPressed");
            setResult(RESULT_OK, returnIntent);
            super.onBackPressed();
        } catch (Exception e) {
            helper.reportError("onBackPressed", e, tag);
        }
    }

    public void onClickLoadMoreMatches(View view) {
        //user clicked to load more games in the respective view
        //currently only ended games is supported
        try {
            Log.i(tag, "onClickLoadMoreData");
            if (view.getId() == R.id.matchListEndedLoadMoreIcon) {
                Log.d(tag, "Load more Ended");
                Log.d(tag, "numberOfEndedGamesToShow " + numberOfEndedGamesToShow);
                Log.d(tag, "myEndedGamesIDList " + myEndedGameIds.size());
                if (numberOfEndedGamesToShow < myEndedGameIds.size()) {
                    numberOfEndedGamesToShow = numberOfEndedGamesToShow + (numberOfEndedGamesToShow + 10 > myEndedGameIds.size() ? myEndedGameIds.size() - numberOfEndedGamesToShow : 10);
                    Log.d(tag, "numberOfEndedGamesToShow new " + numberOfEndedGamesToShow);
                    // load the customEndedRows
                    collectEndedGamesData();
                    // Reset after the load has started, so the longer ended list gets a fresh
                    // height pass.
                    setListViewsToDefault();

                } else {
                    Log.d(tag, "Load more NOTHING");
                    helper.showToast("no more games to load", Toast.LENGTH_SHORT);
                }


            } else {
                Log.d(tag, "nothing matched the ID");
            }
        } catch (Exception e) {
            helper.reportErrorSwapped(tag, e, "onClickLoadMoreMatches");
        }
    }

    public void onClickRefreshGames(View view) {
        //user want's to restart the games dialog
        Log.i(tag, "onClickRefreshGames");
        restartActivity();
    }


    public void onClickSortingOption(View view) {
        // Moves the tapped label to the next option, wrapping from the last back to 0, and sorts
        // that list. Options 0 and 1 sort by last update, newest and oldest first; 2 and 3 by
        // opponents, ascending and descending; 4 and 5 by game type, ascending and descending; 6
        // sorts nothing.
        try {
            //listener on the sort buttons
            Log.d(tag, "onClickSortingOption");
            TextView currentSort = findViewById(view.getId());
            boolean firstTime = false;
            int sortScore = -1;
            String newSort;
            String current = currentSort.getText().toString();
            // indexOf gives -1 for a label that isn't an option yet, which is the first call; then
            // the label is set to option 1 for the turn lists or option 0 for the ended list, and
            // no sort runs.
            int index = Arrays.asList(sortingOptions).indexOf(current);
            Log.d(tag, "current: " + current);
            Log.d(tag, "current index: " + index);

            if (index >= 0) {
                if (index + 1 >= sortingOptions.length) {
                    index = 0;
                } else {
                    index++;
                }
                Log.d(tag, "new index: " + index);

                newSort = sortingOptions[index];
                Log.d(tag, "new: " + newSort);

            } else {
                firstTime = true;

                if (view.getId() == R.id.matchListMyTurnInfoSort) {
                    newSort = sortingOptions[1];
                } else if (view.getId() == R.id.matchListNotMyTurnInfoSort) {
                    newSort = sortingOptions[1];
                } else if (view.getId() == R.id.matchListEndedInfoSort) {
                    newSort = sortingOptions[0];
                } else {
                    newSort = "";
                }
            }
            currentSort.setText(newSort);
            boolean reserse = false;
            if (sortingOptions[0].equals(newSort)) {
                Log.d(tag, "newest!");
                reserse = true;
                sortScore = 5;
            } else if (sortingOptions[1].equals(newSort)) {
                Log.d(tag, "oldest!");
                sortScore = 5;
            } else if (sortingOptions[2].equals(newSort)) {
                Log.d(tag, "Opponents asc!");
                sortScore = 2;
            } else if (sortingOptions[3].equals(newSort)) {
                Log.d(tag, "Opponents des!");
                reserse = true;
                sortScore = 2;
            } else if (sortingOptions[4].equals(newSort)) {
                Log.d(tag, "Game type des!");
                sortScore = 1;
            } else if (sortingOptions[5].equals(newSort)) {
                Log.d(tag, "Game type asc!");
                reserse = true;
                sortScore = 1;
            } else if (sortingOptions[6].equals(newSort)) {
                Log.d(tag, "new messages!");
            } else {
                Log.e(tag, "no value matched...");
                sortScore = 5;
            }
            // The first call only sets the label, since collect*Data already put the rows in their
            // default order.
            if (!firstTime) {
                if (view.getId() == R.id.matchListMyTurnInfoSort) {
                    sortListByColumn(myTurnRows, sortScore, reserse);
                } else if (view.getId() == R.id.matchListNotMyTurnInfoSort) {
                    sortListByColumn(notMyTurnRows, sortScore, reserse);
                } else if (view.getId() == R.id.matchListEndedInfoSort) {
                    sortListByColumn(endedRows, sortScore, reserse);
                } else {
                    Log.e(tag, "no list found to match...");
                }
            }

            Log.d(tag, "check sorting");
            // Sort labels only show for lists with more than one game; INVISIBLE keeps their space
            // in the layout.
            myTurnSortView.setVisibility((myActiveGameIds.size() > 1 ? View.VISIBLE : View.INVISIBLE));
            notMyTurnSortView.setVisibility((myActiveNotMyTurnGameIds.size() > 1 ? View.VISIBLE : View.INVISIBLE));
            endedSortView.setVisibility((myEndedGameIds.size() > 1 ? View.VISIBLE : View.INVISIBLE));

        } catch (Exception e) {
            helper.reportError("onClickSortingOption", e, tag);
        }
    }

    @SuppressLint("SetTextI18n")
    public void onClickTesting(View view) {
        Log.d(tag, "onClickTesting");
        try {
            if (view.getId() == R.id.matchListTestingLayout) {
                Log.d(tag, "onClickTestingLayout");
                testingLayout = !testingLayout;
                Log.d(tag, "testing = " + testingLayout);
                binding.matchListTestingLayout.setText(testingLayout ? "Testing layout!" : "!Testing");
                Log.d(tag, "set setCustomList");
                populateList(myTurnRows, myTurnListView, "matchesMyTurn");
                populateList(notMyTurnRows, notMyTurnListView, "matchesNotMyTurn");
                populateList(endedRows, endedListView, "matchesEnded");
            } else if (view.getId() == R.id.matchListTestingAction) {
                Log.d(tag, "onClickTestingAction");
                testingNoGames = !testingNoGames;
                loadGames();
            } else {
                Log.d(tag, "No match found");
            }
        } catch (Exception e) {
            helper.reportError("onClickTesting", e, tag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);
        binding = MatchListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // initViews reads views from binding, so binding must be set first.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Show menu
        Log.i(tag, "onCreateOptionsMenu");
        // The test item stays hidden unless the testing layout is on or HelperClass marks the
        // player as a test user.
        getMenuInflater().inflate(R.menu.test_menu, menu);
        getMenuInflater().inflate(R.menu.online_menu_check_match, menu);
        Log.d(tag, "testing = " + testingLayout);
        if ((testingLayout || helper.isTestUser())) {
            menu.findItem(R.id.menu_action_test).setVisible(true);
            Log.d(tag, "showing test menu!");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            Log.i(tag, "onOptionsItemSelected");
            int itemId = item.getItemId();

            if (itemId == R.id.menu_back) {
                returnIntent.removeExtra(getString(R.string.FirebaseGameID));
                onBackPressed();
            } else if (itemId == R.id.menu_action_new_game) {
                OnClickMatchListStartNewGame(null);
            } else if (itemId == R.id.menu_action_test) { // enable testing

                showTesting = !showTesting;
                Log.d(tag, "showTesting = " + showTesting);
                binding.matchListgroupTest.setVisibility((showTesting ? View.VISIBLE : View.GONE));
                // Turning testing off also drops the test row layout and redraws the ended list.
                if (!showTesting) {
                    testingLayout = false;
                    endedListView.invalidateViews();
                }
            } else {
                return menuHelper.handleMenuItem(item);
            }
            return true;
        } catch (Exception e) {
            helper.reportError("onOptionItemSelected", e, tag);
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Log.i(tag, "onPause");
        } catch (Exception e) {
            helper.reportError("onPause", e, tag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Log.i(tag, "onResume");
            //cancel all Match List alarms
            helper.cancelAlarm(appContext.getResources().getInteger(R.integer.GameAlarm_ID));
            helper.cancelAlarm(appContext.getResources().getInteger(R.integer.ChatAlarm_ID));

            if (myTurnRows.size() > 0 || notMyTurnRows.size() > 0 || endedRows.size() > 0) {
                setListViewsToDefault();
                binding.endedLoadMoreButton.setVisibility((endedRows.size() < myEndedGameIds.size() ? View.VISIBLE : View.GONE));
            } else {
                loadGames();
            }

        } catch (
                Exception e) {
            helper.reportError("onResume", e, tag);
        }
    }

    // shared pref listener if game list has changed, display refresh button
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // The games key compares its stored count with myActiveGameIds.size(), the chat key with
        // the shown active games that have a new message. A missing value reads as -1, which
        // always differs, and a value that isn't a number ends in the catch.
        try {
            Log.i(tag, "onSharedPreferenceChanged, s = " + s);
            boolean showRefresh = false;
            if (s.equals(getString(R.string.numberOfGamesWaitingPrefKey))) {

                Log.i(tag, "my turn games: " + s + " = " + helper.getPrefString(s, "-1"));
                // A stored count of 3 with 2 player's-turn IDs shows the banner; the player then
                // refreshes to see the change.
                int newValue = Integer.parseInt(helper.getPrefString(s, "-1"));
                if (newValue != myActiveGameIds.size()) {
                    showRefresh = true;
                } else {
                    Log.d(tag, "same value as before, don't show Refresh View");
                }

            } else if (s.equals(getString(R.string.numberOfNewChatMessageWaitingPrefKey))) {
                Log.i(tag, "chat messages: " + s + " = " + helper.getPrefString(s, "-1"));
                int newValue = Integer.parseInt(helper.getPrefString(s, "-1"));
                long shownNewMessages = Stream.concat(myTurnRows.stream(), notMyTurnRows.stream())
                        .filter(row -> row.size() > value7 && row.get(value7).equals("true")).count();
                if (newValue != shownNewMessages) {
                    showRefresh = true;
                } else {
                    Log.d(tag, "same value as before, don't show Refresh View");
                }
            }

            //show refresh dialog

            if (showRefresh) {
                showRefreshView(true);
            }

        } catch (Exception e) {
            helper.reportError("onSharedPreferenceChange", e, tag);
        }
    }

    //use this cause the shared pref value can be changed without the user interacting with the app
    @Override
    public void onStart() {
        super.onStart();
        try {
            Log.i(tag, "onStart");
            // Registered in onStart and removed in onStop, so banner updates arrive only while the
            // activity is visible.
            PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        } catch (Exception e) {
            helper.reportError("onStart", e, tag);
        }
    }

    //use this cause the shared pref value can be changed without the user interacting with the app
    @Override
    public void onStop() {
        try {
            Log.i(tag, "onStop");
            // Removed before super.onStop, matching the registration in onStart.
            PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
            super.onStop();
        } catch (Exception e) {
            helper.reportError("onStop", e, tag);
        }
    }

    /**
     * Wraps the given row list without copying it, so rows sorted in place show after the ListView
     * is invalidated; the click helpers read each row's game ID from it by position.
     */
    private class MatchRowAdapter extends ArrayAdapter<ArrayList<String>> {
        private final ArrayList<ArrayList<String>> myGameList;

        MatchRowAdapter(Context context, int layout, ArrayList<ArrayList<String>> customGameListRef) {
            super(context, layout, customGameListRef);
            Log.i(tag, "MyCustomMatchAdapter");
            myGameList = customGameListRef;
        }

        /**
         * Each tap on a row part opens the game through onGameClicked unless the testing layout is
         * on, and always highlights the row; the same pattern repeats in the handlers below.
         */
        private void onGameTypeClick(MatchListItemBinding customMatchBinding, View convertView, int position, View v1) {
            Log.d(tag, "customMatchBinding.gameType.setOnClickListener");
            if (!testingLayout) {
                onGameClicked(customMatchBinding);
            }
            highlightRow(convertView, myGameList.get(position).get(value0));
        }

        private void onPlayersClick(MatchListItemBinding customMatchBinding, View convertView, int position, View v1) {
            Log.d(tag, "customMatchBinding.players.setOnClickListener");
            if (!testingLayout) {
                onGameClicked(customMatchBinding);
            }
            highlightRow(convertView, myGameList.get(position).get(value0));
        }

        private void onNewOrEndedClick(MatchListItemBinding customMatchBinding, View convertView, int position, View v1) {
            Log.d(tag, "customMatchBinding.newOrEndedMatch.setOnClickListener");
            if (!testingLayout) {
                onGameClicked(customMatchBinding);
            }
            highlightRow(convertView, myGameList.get(position).get(value0));
        }

        private void onNewMessageClick(MatchListItemBinding customMatchBinding, View convertView, int position, View v1) {
            Log.d(tag, "customMatchBinding.matchListNewMessage.setOnClickListener");
            if (!testingLayout) {
                onGameClicked(customMatchBinding);
            }
            highlightRow(convertView, myGameList.get(position).get(value0));
        }

        private void onExpireClick(MatchListItemBinding customMatchBinding, View convertView, int position, View v1) {
            Log.d(tag, "customMatchBinding.matchListExpire.setOnClickListener");
            if (!testingLayout) {
                onGameClicked(customMatchBinding);
            }
            highlightRow(convertView, myGameList.get(position).get(value0));
        }

        /**
         * Both cancel views only ask for confirmation; the cancel itself happens in cancelGame.
         */
        private void onCancelButtonClick(MatchListItemBinding customMatchBinding, View convertView, int position, View v1) {
            Log.d(tag, "customMatchBinding.matchListCancel.setOnClickListener");
            if (!testingLayout) {
                showCancelConfirmation(customMatchBinding);
            }
            highlightRow(convertView, myGameList.get(position).get(value0));
        }

        private void onCancelLabelClick(MatchListItemBinding customMatchBinding, View convertView, int position, View v1) {
            Log.d(tag, "customMatchBinding.matchListCancel.setOnClickListener");
            if (!testingLayout) {
                showCancelConfirmation(customMatchBinding);
            }
            highlightRow(convertView, myGameList.get(position).get(value0));
        }

        /**
         * More info opens even with the testing layout, since it only shows text already in the
         * row.
         */
        private void onMoreInfoClick(MatchListItemBinding customMatchBinding, int position, View convertView, View v1) {
            Log.d(tag, "customMatchBinding.matchListMoreInfo.setOnClickListener");
            showMoreInfo(customMatchBinding);
            Log.d(tag, "setBackgroundColor new -> green, position = " + position);

            highlightRow(convertView, myGameList.get(position).get(value0));
        }

        /**
         * The start-a-new-game text returns to the caller with the new-game flag.
         */
        private void onStartNewGameClick(View v1) {
            Log.d(tag, "customMatchBinding.textViewStartANewGame.setOnClickListener");
            OnClickMatchListStartNewGame(null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // check if the view already exists, if so, no need to inflate again!
            Log.i(tag, "getView");
            Log.i(tag, "position = " + position);
            MatchListItemBinding customMatchBinding;
            View v;
            try {
                if (convertView == null) {
                    Log.d(tag, "customMatchBinding == null");
                    customMatchBinding = MatchListItemBinding.inflate(getLayoutInflater(), parent, false);
                    v = customMatchBinding.getRoot();
                } else {
                    Log.d(tag, "convertView != null");
                    v = convertView;
                    // setTag at the end of this method stores the binding, so every recycled view
                    // has one to reuse.
                    customMatchBinding = (MatchListItemBinding) v.getTag();
                }
            } catch (Exception e) {
                helper.reportError("MyCustomMatchAdapter, getView", e, tag);
                customMatchBinding = MatchListItemBinding.inflate(getLayoutInflater(), parent, false);
                v = customMatchBinding.getRoot();
            }
            final MatchListItemBinding rowBinding = customMatchBinding;
            try {
                final View convertView1 = v;
                rowBinding.gameTypeText.setOnClickListener(v1 -> onGameTypeClick(rowBinding, convertView1, position, v1));
                final View convertView2 = v;
                rowBinding.playersText.setOnClickListener(v1 -> onPlayersClick(rowBinding, convertView2, position, v1));

                final View convertView3 = v;
                rowBinding.newEndedGameText.setOnClickListener(v1 -> onNewOrEndedClick(rowBinding, convertView3, position, v1));

                final View convertView4 = v;
                rowBinding.newMessageButton.setOnClickListener(v1 -> onNewMessageClick(rowBinding, convertView4, position, v1));

                final View convertView5 = v;
                rowBinding.expireText.setOnClickListener(v1 -> onExpireClick(rowBinding, convertView5, position, v1));

                final View convertView6 = v;
                rowBinding.cancelButton.setOnClickListener(v1 -> onCancelButtonClick(rowBinding, convertView6, position, v1));

                final View convertView7 = v;
                rowBinding.expiredText.setOnClickListener(v1 -> onCancelLabelClick(rowBinding, convertView7, position, v1));

                final View convertView8 = v;
                rowBinding.moreInfoButton.setOnClickListener(v1 -> onMoreInfoClick(rowBinding, position, convertView8, v1));

                rowBinding.startNewGameText.setOnClickListener(v1 -> onStartNewGameClick(v1));

                // set new text to the views
                if (myGameList.get(position).get(value0).equals("")) {
                    Log.i(tag, "gameID is ''");
                    //set visibilty of the other objects to gone to only show the replacement text
                    customMatchBinding.gameTypeText.setVisibility(View.GONE);
                    customMatchBinding.playersText.setVisibility(View.GONE);
                    customMatchBinding.noMatchesFoundText.setVisibility(View.GONE);
                    customMatchBinding.moreInfoButton.setVisibility(View.GONE);
                    customMatchBinding.startNewGameText.setVisibility(View.VISIBLE);
                } else if (myGameList.get(position).get(value0).equals("empty")) {
                    Log.i(tag, "gameID is 'none'");
                    //set visibilty of the other objects to gone to only show the replacement text
                    customMatchBinding.gameTypeText.setVisibility(View.GONE);
                    customMatchBinding.playersText.setVisibility(View.GONE);
                    customMatchBinding.noMatchesFoundText.setVisibility(View.VISIBLE);
                    customMatchBinding.moreInfoButton.setVisibility(View.GONE);
                } else {
                    Log.d(tag, "highLightGameID = " + highlightedGameId);
                    Log.d(tag, "myGameList.get(position).get(GameIDNr) = " + myGameList.get(position).get(value0));
                    // Restores or clears the highlight, since a recycled view may carry another
                    // game's colour.
                    if (highlightedGameId.equals(myGameList.get(position).get(value0))) {
                        highlightRow(v, myGameList.get(position).get(value0));
                    } else {
                        unHighlightRow(v);
                    }

                    customMatchBinding.gameIdText.setText(myGameList.get(position).get(value0)); //game ID

                    customMatchBinding.gameTypeText.setText(myGameList.get(position).get(value1)); //Game type
                    customMatchBinding.playersText.setText(myGameList.get(position).get(value2)); //player string
                    customMatchBinding.statusText.setText(myGameList.get(position).get(value3)); //status string
                    customMatchBinding.lastUpdateText.setText(myGameList.get(position).get(5)); //Timestamp

                    Log.i(tag, "getView: " + myGameList.get(position).toString());

                    customMatchBinding.gameTypeText.setVisibility(View.VISIBLE);
                    customMatchBinding.playersText.setVisibility(View.VISIBLE);
                    customMatchBinding.noMatchesFoundText.setVisibility(View.GONE);
                    customMatchBinding.startNewGameText.setVisibility(View.GONE);

                    // All optional views start hidden because a recycled view keeps the previous
                    // row's visibility; only the ones this row needs are shown below.
                    customMatchBinding.cancelButton.setVisibility(View.GONE);
                    customMatchBinding.newEndedGameText.setVisibility(View.GONE);
                    customMatchBinding.expireText.setVisibility(View.GONE);
                    customMatchBinding.expiredText.setVisibility(View.GONE);

                    if (myGameList.get(position).get(value4).equals(getString(R.string.FirebaseNewGame))) {
                        Log.i(tag, "position new game " + position + " =  " + myGameList.get(position).get(value4));
                        customMatchBinding.newEndedGameText.setText(getString(R.string.FirebaseNewGame));
                        customMatchBinding.newEndedGameText.setVisibility(View.VISIBLE);
                    } else {
                        Log.i(tag, "not new");
                        customMatchBinding.newEndedGameText.setText("");
                    }


                    customMatchBinding.expireText.setText("");
                    // SHOW EXPIRE?
                    //check if it is worth showing matchListExpire, if status = Ended ---> do not show
                    if (myGameList.get(position).get(value3).equals(getString(R.string.FirebaseEnded)) && !testingLayout) {
                        Log.i(tag, "Ended, no matchListExpire will be documented");
                    } else {
                        //setExpire message

                        int days = (Integer.parseInt(myGameList.get(position).get(value6)));

                        Log.d(tag, "days left until expiration = " + days);

                        // At 0 or fewer days left the game is shown as expired and offers the
                        // cancel button instead of a countdown.
                        if (days <= 0) {
                            Log.i(tag, "matchListCancel");
                            //activate cancel button instead
                            customMatchBinding.cancelButton.setVisibility(View.VISIBLE);
                            //show description

                            customMatchBinding.expiredText.setVisibility(View.VISIBLE);

                            if (testingLayout) {
                                Log.i(tag, "position " + position + ", matchListExpire in " + days);
                                // days picks the plural form and fills the number, so 1 and 5 days
                                // can read differently.
                                customMatchBinding.expireText.setText(appContext.getResources().getQuantityString(R.plurals.expire_in_X_days, days, days));
                                customMatchBinding.expireText.setVisibility(View.VISIBLE);
                            }
                        } else if (days < getResources().getInteger(R.integer.game_about_to_expire)) {
                            Log.i(tag, "position " + position + ", matchListExpire in " + days);
                            customMatchBinding.expireText.setText(appContext.getResources().getQuantityString(R.plurals.expire_in_X_days, days, days));
                            customMatchBinding.expireText.setVisibility(View.VISIBLE);
                        } else {
                            Log.i(tag, "match not expiring");
                            if (testingLayout) {
                                Log.i(tag, "testing, position " + position + ", matchListExpire in " + days);
                                customMatchBinding.expireText.setText(appContext.getResources().getQuantityString(R.plurals.expire_in_X_days, days, days));
                                customMatchBinding.expireText.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                    //SHOW NEW MESSAGE?
                    boolean newMessage = Boolean.parseBoolean(myGameList.get(position).get(value7));
                    if (newMessage) {
                        Log.i(tag, "position " + position + ", matchListNewMessage");
                        customMatchBinding.newMessageButton.setVisibility(View.VISIBLE);
                    } else {
                        Log.i(tag, "no new message");
                        customMatchBinding.newMessageButton.setVisibility(View.GONE);
                    }


                    //SHOW OTHER PLAYER--
                    Log.i(tag, "nextPlayer, position " + position + ", " + myGameList.get(position).size());
                    // Rows built from snapshots have ten entries, so column 8 exists; a shorter
                    // row shows the no-user text instead.
                    if (myGameList.get(position).size() >= 9) {
                        Log.i(tag, "nextPlayer, position " + position + ", " + myGameList.get(position).get(value8));
                        customMatchBinding.nextPlayerText.setText(myGameList.get(position).get(value8));
                    } else {
                        Log.i(tag, "nextPlayer, position " + position + ", no player found, gameID: " + myGameList.get(position).get(value0));
                        customMatchBinding.nextPlayerText.setText(getString(R.string.no_user_found));
                    }
                }

                Log.i(tag, "position = " + position);
                Log.i(tag, "myGameList.size() = " + myGameList.size());
                Log.i(tag, "check heights = " + (position >= (myGameList.size() - 1)));
                Log.i(tag, "ID = " + myGameList.get(position).get(value0));
                // Only position 0 triggers the height check, which happens once the list starts
                // drawing its rows.
                if (position == 0) {
                    autoAdaptHeight(myGameList.get(position).get(value0));
                }
            } catch (Exception e) {
                helper.reportErrorSwapped(tag, e, "getLastUpdateDate");
            }
            v.setTag(customMatchBinding);

            //finally, return the view
            return v;
        }
    }
}
