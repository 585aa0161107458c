/*
 * Runs the online side of the game: a hub that opens the match list, friends, leaderboard and
 * statistics screens, and a board for one Firebase match that this screen rebuilds from the data
 * the match list hands back. A chosen match goes through setUpBoard, then openGame or createGame,
 * then showGame. Throws and cell taps change the local board until a second tap scores, and
 * writeMove or endGame then sends the result to the game node and to every player's entry. The
 * fields hold the one open match and are shared by all of these steps. The chat listener is
 * attached in loadChat and detached again in onStop, stopChat and showHub.
 */
package com.teldavel.yatzy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.teldavel.yatzy.binding.ChatLayoutBinding;
import com.teldavel.yatzy.binding.GameBoardBinding;
import com.teldavel.yatzy.binding.GameBoardRowBinding;
import com.teldavel.yatzy.binding.OnlineModeBinding;
import com.teldavel.yatzy.firebase.MatchList;
import com.teldavel.yatzy.firebase.Relationship;
import com.teldavel.yatzy.help_files.CalculateDice;
import com.teldavel.yatzy.help_files.HelperClass;
import com.teldavel.yatzy.help_files.Instructions;
import com.teldavel.yatzy.help_files.MenuHandler;
import com.teldavel.yatzy.help_files.myBaseActivity;
import com.teldavel.yatzy.offline.OfflineModeMain;
import com.teldavel.yatzy.sql_connection.LeaderboardActivityCL;
import com.teldavel.yatzy.sql_connection.SQLUploadService;
import com.teldavel.yatzy.sql_connection.StatisticsActivityCL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The online hub: the player's matches, friends, leaderboard and statistics, and the board of the
 * online match that MatchList or Relationship hands back. A move is written to the game and to
 * every player's entry in the username list, which MatchList and DataCheckerService read.
 */
public class OnlineMode extends myBaseActivity {

    /**
     * Set in onCreate from the runtime class name and used as the log and error tag by every
     * method and both adapters.
     */
    private static String TAG;

    /**
     * The application context, used to build intents and the helper so that they do not hold the
     * activity.
     */
    private Context context;
    private HelperClass helper;
    private MenuHandler menuHandler;
    private OnlineModeBinding binding;
    private GameBoardBinding board;
    /**
     * The name saved in preferences. It is matched against the names row to find this player's
     * seat and is written as the sender and reader in chat markers.
     */
    private String myName;

    // the open match
    private String gameId;
    /**
     * Points at the open match under the games list. It is null until a game is set up or
     * cancelled, and sendChatMessage checks for that.
     */
    private DatabaseReference gameRef;
    /**
     * isMaxiYatzy picks the row set and a sixth die. myTurn gates throws, dice holds and scoring.
     * gameEnded blocks chat and the players-status read.
     */
    private boolean isMaxiYatzy, myTurn, gameEnded;
    /**
     * mySeat and numberOfPlayers are board column numbers from 1 to 4. rowCount is the index of
     * the last row, read as the total. throwsLeft runs from 3 down to 0. pendingRow is the row
     * that shows a hint, and 0 means none.
     */
    private int numberOfPlayers, mySeat, rowCount, throwsLeft, pendingRow;
    /**
     * rowNames is the current game's row set. allRowNames is always the Maxi list and is passed to
     * CalculateDice with the row's name.
     */
    private String[] rowNames, allRowNames;
    /**
     * Indexed as gameBoard.get(row).get(column). Row 0 holds the player names and column 0 is not
     * a seat, so seats are columns 1 to numberOfPlayers.
     */
    private ArrayList<ArrayList<String>> gameBoard;
    private ArrayList<String> players;
    /**
     * Each player's name mapped to a status string. It is written under the meta data's players
     * key on every move.
     */
    private HashMap<String, Object> playersStatus;
    /**
     * Holds 0 for a die not yet thrown this turn. showDice and onClickDice depend on that value.
     */
    private int[] diceValues;
    private boolean[] diceHeld;
    private ArrayAdapter<ArrayList<String>> boardAdapter;
    /**
     * Filled by the chat listener and read by ChatAdapter by position. It is cleared and refilled
     * whole on every change.
     */
    private final ArrayList<DataSnapshot> messages = new ArrayList<>();
    /**
     * Non-null only while a game's chat is followed. onStart, onStop and stopChat use it to decide
     * whether to attach or detach.
     */
    private ValueEventListener chatListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        context = getApplicationContext();
        helper = new HelperClass(context);
        Log.i(TAG, "onCreate");
        try {
            menuHandler = new MenuHandler(this);

            // The board is a binding inside the hub layout. Showing a game hides the hub view and
            // shows the board's main layout, so no new activity is started.
            binding = OnlineModeBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
            board = binding.gameboardOnlineMode;

            // Falls back to the blank string when no name is saved. Seat lookups then find no
            // column for this player.
            myName = helper.getPrefString(getString(R.string.namePrefKey), getString(R.string.blank));
            binding.nameFieldTextView.setText(myName);

            binding.checkGamesFirebase.setOnClickListener(v -> openMatchList());
            binding.myFriendsOnlineButton.setOnClickListener(v -> openRelationship(null));
            binding.leaderboardOnlineButton.setOnClickListener(v -> startActivity(new Intent(context, LeaderboardActivityCL.class)));
            binding.statisticsOnlineButton.setOnClickListener(v -> startActivity(new Intent(context, StatisticsActivityCL.class)));
            binding.playOfflineOnlineButton.setOnClickListener(v -> onPlayOfflineClicked());
            binding.sendChatButton.setOnClickListener(v -> sendChatMessage());
            // The shared board layout's undo button is never shown here, and no code in this class
            // reverses a scored cell.
            board.undoButton.setVisibility(View.GONE);

            // Runs before the instructions check, so a notification still opens its list on a
            // first start.
            routeAction();

            // The preference defaults to true, so a player with no saved value is shown the
            // instructions.
            if (helper.getPrefBoolean(getString(R.string.firstTimePlayerPrefKey), true)) {
                startActivityForResult(new Intent(context, Instructions.class), getResources().getInteger(R.integer.RC_Instructions));
            }
        } catch (Exception e) {
            helper.reportError("onCreate", e, TAG);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        try {
            // the chat of the game on screen is followed again
            if (chatListener != null) {
                chatRef().addValueEventListener(chatListener);
            }
        } catch (Exception e) {
            helper.reportError("onStart", e, TAG);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        try {
            // a screen that is not shown marks no message read
            if (chatListener != null) {
                chatRef().removeEventListener(chatListener);
            }
        } catch (Exception e) {
            helper.reportError("onStop", e, TAG);
        }
    }

    private void onPlayOfflineClicked() {
        Log.i(TAG, "onPlayOfflineClicked");
        try {
            startActivity(new Intent(context, OfflineModeMain.class));
            finish();
        } catch (Exception e) {
            helper.reportError("onPlayOfflineClicked", e, TAG);
        }
    }

    /** A notification's action opens the list it tells of, once. */
    private void routeAction() {
        // The action set by a notification decides which list to open. Starting from the launcher
        // gives no matching action, and nothing is opened.
        String action = getIntent().getAction();
        Log.i(TAG, "routeAction, action = " + action);
        try {
            if (getString(R.string.FirebaseGames).equals(action) || getString(R.string.FirebaseChat).equals(action)) {
                openMatchList();
            } else if (getString(R.string.FirebaseFriends).equals(action)) {
                openRelationship(action);
            }
            // Clearing the action means a later call reads nothing that matches, so the same list
            // does not open again.
            getIntent().setAction("");
        } catch (Exception e) {
            helper.reportError("routeAction", e, TAG);
        }
    }

    private void openMatchList() {
        Log.i(TAG, "openMatchList");
        try {
            startActivityForResult(new Intent(context, MatchList.class), getResources().getInteger(R.integer.RC_MatchList));
        } catch (Exception e) {
            helper.reportError("openMatchList", e, TAG);
        }
    }

    /**
     * A null action opens the plain friends screen. The friends action from a notification is
     * passed on so Relationship can act on it.
     */
    private void openRelationship(String action) {
        Log.i(TAG, "openRelationship, action = " + action);
        try {
            Intent intent = new Intent(context, Relationship.class);
            if (action != null) {
                intent.setAction(action);
            }
            startActivityForResult(intent, getResources().getInteger(R.integer.RC_Relationship));
        } catch (Exception e) {
            helper.reportError("openRelationship", e, TAG);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Back presses and cancelled screens return without data, so only a finished choice is
        // handled.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == getResources().getInteger(R.integer.RC_MatchList)) {
                // MatchList can ask for the friends screen in place of a game.
                if (data.getBooleanExtra("getRelationship", false)) {
                    openRelationship(null);
                } else if (data.hasExtra(getString(R.string.FirebaseGameID))) {
                    String status = data.getStringExtra(getString(R.string.FirebaseStatus));
                    String id = data.getStringExtra(getString(R.string.FirebaseGameID));
                    // MatchList sends the negated stored flag: true means Maxi Yatzy
                    boolean maxi = data.getBooleanExtra(getString(R.string.FirebaseGameTypeYatzy), false);
                    // Defaults to 2 players when the extra is missing. That count sizes the board
                    // and the number of columns read from gameData.
                    int count = data.getIntExtra(getString(R.string.NumberOfPlayersIntent), 2);
                    HashMap<String, String> gameData = (HashMap<String, String>) data.getSerializableExtra(getString(R.string.FirebaseGameData));
                    // The cancel-new status goes to cancelGame instead of opening a board, so
                    // nothing is shown for that game.
                    if (getString(R.string.FirebaseCancelNew).equals(status)) {
                        cancelGame(id, data.getStringArrayListExtra(getString(R.string.FirebasePlayers)));
                    } else {
                        // an ended or cancelled game comes with Ended, and a new-game marker after it
                        boolean ended = status != null && status.startsWith(getString(R.string.FirebaseEnded));
                        openGame(id, getString(R.string.FirebaseYourTurn).equals(status), maxi, count, gameData,
                                data.getBooleanExtra(getString(R.string.FirebaseNewMessage), false), ended);
                    }
                }
            } else if (requestCode == getResources().getInteger(R.integer.RC_Relationship)) {
                ArrayList<String> opponents = data.getStringArrayListExtra(getString(R.string.playAgainstID));
                // The list from Relationship becomes the seat order of the new game. Only a list
                // with more than one name starts one, and the player then picks the game type in a
                // dialog.
                if (opponents != null && opponents.size() > 1) {
                    helper.createAlertDialogBuilder(this)
                            .setTitle(R.string.displayGametype)
                            .setPositiveButton(R.string.Yatzy, (dialog, which) -> createGame(opponents, true))
                            .setNegativeButton(R.string.MaxiYatzy, (dialog, which) -> createGame(opponents, false))
                            .show();
                }
            }
        } catch (Exception e) {
            helper.reportError("onActivityResult", e, TAG);
        }
    }

    private DatabaseReference games() {
        // The root list of running games. Each game is a child keyed by its push id and holds game
        // data and meta data.
        return FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseGames));
    }

    private DatabaseReference endedGames() {
        // Ended and cancelled games are moved here from the games list under the same id.
        return FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseEndedGames));
    }

    /** Writes a new game, the player who asked for it moving first; the others see it as new. */
    private void createGame(ArrayList<String> thePlayers, boolean yatzy) {
        Log.i(TAG, "createGame, players = " + thePlayers + ", yatzy = " + yatzy);
        try {
            // push() makes a new unique key on the client, so the id exists before anything is
            // written.
            DatabaseReference ref = games().push();
            // The dialog's Yatzy button sends true, so it is negated here into the Maxi flag that
            // setUpBoard takes.
            setUpBoard(ref.getKey(), !yatzy, thePlayers.size());
            players = new ArrayList<>(thePlayers);
            playersStatus = new HashMap<>();
            // every player's chat marker is in the entry from the start, so a first message counts as unread
            HashMap<String, Object> chatMarkers = new HashMap<>();
            // Seats follow the list order. For example, with the players Ann, Bo and Cy, Ann gets
            // column 1 and Cy column 3. Only the creator's status is Yes and the others start
            // blank.
            for (int seat = 1; seat <= numberOfPlayers; seat++) {
                gameBoard.get(0).set(seat, players.get(seat - 1));
                playersStatus.put(players.get(seat - 1), players.get(seat - 1).equals(myName) ? getString(R.string.FirebaseYes) : getString(R.string.blank));
                chatMarkers.put(players.get(seat - 1), getString(R.string.blank));
            }
            // Sums are computed before the board is stored, so the stored columns already hold the
            // derived rows.
            gameBoard = helper.calculateSums(numberOfPlayers, gameBoard);
            HashMap<String, Object> game = new HashMap<>();
            game.put(getString(R.string.FirebaseGameData), storeOf(gameBoard).persist(numberOfPlayers));
            game.put(getString(R.string.FirebaseGameMetaData), metaData(myName));
            // The whole game node is written in one go, and the creator is the next player named
            // in the meta data.
            ref.setValue(game);
            HashMap<String, Object> entry = userEntry(myName, null);
            entry.put(getString(R.string.FirebaseLastMessageRead), chatMarkers);
            writeUserEntries(getString(R.string.FirebaseActive), entry);
            // The creator moves first, so the board opens with throws enabled.
            showGame(true);
        } catch (Exception e) {
            helper.reportError("createGame", e, TAG);
        }
    }

    /**
     * Resets every field of a game, so one match's state does not carry into the next. Both
     * openGame and createGame call it before filling the board.
     */
    private void setUpBoard(String id, boolean maxi, int count) {
        Log.i(TAG, "setUpBoard, id = " + id + ", maxi = " + maxi + ", count = " + count);
        gameId = id;
        gameRef = games().child(id);
        isMaxiYatzy = maxi;
        gameEnded = false;
        numberOfPlayers = count;
        rowNames = getResources().getStringArray(maxi ? R.array.MaxiYatzyArray : R.array.YatzyArray);
        allRowNames = getResources().getStringArray(R.array.MaxiYatzyArray);
        // The last row's index. winnerOf and uploadResults read it as the total, and onCellClick
        // never scores it.
        rowCount = rowNames.length - 1;
        gameBoard = helper.createGameBoard(rowNames);
        // Maxi Yatzy uses 6 dice and Yatzy 5. The held flags match that length, and every loop
        // over the dice runs to diceValues.length.
        diceValues = new int[maxi ? 6 : 5];
        diceHeld = new boolean[diceValues.length];
        throwsLeft = 3;
        // Row 0 is the names row and can never be scored, so 0 safely means that no hint is shown.
        pendingRow = 0;
    }

    /**
     * Copies each seat's column into that seat's array in the store, row by row. Seats after
     * numberOfPlayers keep their default contents.
     */
    private PlayerDataStore storeOf(ArrayList<ArrayList<String>> theBoard) {
        Log.d(TAG, "storeOf");
        PlayerDataStore store = new PlayerDataStore();
        String[][] seats = {store.player1Data, store.player2Data, store.player3Data, store.player4Data};
        for (int seat = 1; seat <= numberOfPlayers; seat++) {
            // Bounded by both the board and the array, so a board with more rows than the array
            // holds is cut off at the array's end.
            for (int row = 0; row < theBoard.size() && row < seats[seat - 1].length; row++) {
                seats[seat - 1][row] = theBoard.get(row).get(seat);
            }
        }
        return store;
    }

    private HashMap<String, Object> metaData(String nextPlayer) {
        Log.d(TAG, "metaData, nextPlayer = " + nextPlayer);
        HashMap<String, Object> meta = new HashMap<>();
        meta.put(getString(R.string.FirebasePlayers), playersStatus);
        meta.put(getString(R.string.FirebaseNextPlayer), nextPlayer);
        meta.put(getString(R.string.FirebaseLastActive), System.currentTimeMillis());
        // The date is formatted from a fixed 0 and not from the time above. Only the game node
        // keeps it, because userEntry removes it.
        meta.put(getString(R.string.FirebaseLastActiveDate), helper.getDateTimeFromMs(0));
        // Stored negated, so true means plain Yatzy. MatchList sends the flag back negated again.
        meta.put(getString(R.string.FirebaseGameTypeYatzy), !isMaxiYatzy);
        return meta;
    }

    /** A player's entry for this game: the game's meta data without the date, and the winner once known. */
    private HashMap<String, Object> userEntry(String nextPlayer, String winner) {
        Log.d(TAG, "userEntry, nextPlayer = " + nextPlayer + ", winner = " + winner);
        HashMap<String, Object> entry = metaData(nextPlayer);
        entry.remove(getString(R.string.FirebaseLastActiveDate));
        if (winner != null) {
            entry.put(getString(R.string.FirebaseWinner), winner);
        }
        return entry;
    }

    /** A player's games in the username list; anonymous players sit one level deeper, as HelperClass keeps them. */
    private DatabaseReference userGames(String player) {
        // A name that contains the anonymous marker is looked up under the anonymous child. Every
        // other name uses the empty child segment.
        return FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseUsernamesList))
                .child(player.contains(getString(R.string.FirebaseAnonymous)) ? getString(R.string.FirebaseAnonymous) : "")
                .child(player).child(getString(R.string.FirebaseGames));
    }

    /**
     * Every player's entry for this game. An active entry is updated field by field, so the chat
     * markers that DataCheckerService reads stay; an ended one leaves the active list.
     */
    private void writeUserEntries(String list, HashMap<String, Object> entry) {
        Log.i(TAG, "writeUserEntries, list = " + list);
        try {
            for (String player : players) {
                if (list.equals(getString(R.string.FirebaseActive))) {
                    // updateChildren changes only the given keys, so the last-message-read markers
                    // that createGame and writeChatMarkers put in the entry stay in place.
                    userGames(player).child(list).child(gameId).updateChildren(entry).addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            helper.reportError("writeUserEntries, " + player, String.valueOf(task.getException()), TAG);
                        }
                    });
                } else {
                    // Any list other than the active one is treated as ending the game, and each
                    // entry is moved.
                    moveUserEntry(player, entry);
                }
            }
        } catch (Exception e) {
            helper.reportError("writeUserEntries", e, TAG);
        }
    }

    /** A player's entry leaves the active list for the ended one. */
    private DatabaseReference moveUserEntry(String player, Object entry) {
        Log.i(TAG, "moveUserEntry, player = " + player);
        DatabaseReference user = userGames(player);
        // The active entry is removed and the ended entry written. The ended reference is returned
        // so cancelGame can write its cancel marker into it.
        user.child(getString(R.string.FirebaseActive)).child(gameId).removeValue();
        user.child(getString(R.string.FirebaseEnded)).child(gameId).setValue(entry);
        return user.child(getString(R.string.FirebaseEnded)).child(gameId);
    }

    /** Shows a game from MatchList; only the player whose turn it is may move, and an ended game is only shown. */
    private void openGame(String id, boolean yourTurn, boolean maxi, int count, HashMap<String, String> gameData, boolean newMessage, boolean ended) {
        Log.i(TAG, "openGame, id = " + id + ", yourTurn = " + yourTurn + ", ended = " + ended);
        try {
            // setUpBoard runs first because it replaces the board. Only then are the stored cells
            // copied into it.
            setUpBoard(id, maxi, count);
            gameEnded = ended;
            // The store is rebuilt from the flat map that MatchList passed on, sized by the player
            // count.
            PlayerDataStore store = PlayerDataStore.unpersist(gameData, count);
            String[][] seats = {store.player1Data, store.player2Data, store.player3Data, store.player4Data};
            players = new ArrayList<>();
            for (int seat = 1; seat <= count; seat++) {
                // Rows stop before the total row, which calculateSums then recomputes. A null cell
                // keeps the value from the new board.
                for (int row = 0; row < rowCount && row < seats[seat - 1].length; row++) {
                    if (seats[seat - 1][row] != null) {
                        gameBoard.get(row).set(seat, seats[seat - 1][row]);
                    }
                }
                // players is rebuilt in seat order from the names row. Later moves and chat writes
                // go to each of these names.
                players.add(gameBoard.get(0).get(seat));
            }
            gameBoard = helper.calculateSums(count, gameBoard);
            // An ended game takes no moves, so its players' statuses are not read.
            if (!gameEnded) {
                gameRef.child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebasePlayers))
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Log.i(TAG, "openGame, players, onDataChange");
                                // Anything other than a map gives an empty status map. metaData
                                // then writes that map on this player's next move.
                                playersStatus = dataSnapshot.getValue() instanceof HashMap ? (HashMap<String, Object>) dataSnapshot.getValue() : new HashMap<>();
                                if (newMessage) {
                                    // The read-marker write waits for the status read, so it runs
                                    // only when MatchList reported an unread message.
                                    markChatRead();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                helper.reportError("openGame, players", databaseError.getMessage() + ", " + databaseError.getDetails(), TAG);
                            }
                        });
            }
            showGame(yourTurn);
        } catch (Exception e) {
            helper.reportError("openGame", e, TAG);
        }
    }

    private void showGame(boolean yourTurn) {
        Log.i(TAG, "showGame, yourTurn = " + yourTurn);
        try {
            myTurn = yourTurn;
            // The seat is found from the names row. BoardAdapter attaches cell taps only when this
            // seat is above 0.
            mySeat = helper.findPlayerOrder(gameBoard.get(0), myName);
            binding.OnlineModeMainView.setVisibility(View.GONE);
            board.mainLayout.setVisibility(View.VISIBLE);
            board.dice6Button.setVisibility(isMaxiYatzy ? View.VISIBLE : View.GONE);
            TextView[] names = {board.tvNamePlayer1, board.tvNamePlayer2, board.tvNamePlayer3, board.tvNamePlayer4};
            // All four name slots are set, and seats after numberOfPlayers are blanked so no name
            // is left over from an earlier game.
            for (int seat = 1; seat <= 4; seat++) {
                names[seat - 1].setText(seat <= numberOfPlayers ? gameBoard.get(0).get(seat) : getString(R.string.blank));
            }
            // A player waiting for their turn sees 0 throws.
            board.tvNumberOfThrowValue.setText(String.valueOf(myTurn ? throwsLeft : 0));
            board.throwDiceButton.setEnabled(myTurn);
            showDice();
            // A new adapter is made for each game, because calculateSums may return a new board
            // list.
            boardAdapter = new BoardAdapter(this, gameBoard);
            board.yatzyListView.setAdapter(boardAdapter);
            // an ended game has no chat to write to
            if (helper.getChatStatus() && !gameEnded) {
                loadChat();
            }
        } catch (Exception e) {
            helper.reportError("showGame", e, TAG);
        }
    }

    private ImageButton[] diceButtons() {
        return new ImageButton[]{board.dice1Button, board.dice2Button, board.dice3Button, board.dice4Button, board.dice5Button, board.dice6Button};
    }

    private void showDice() {
        Log.d(TAG, "showDice");
        try {
            ImageButton[] dice = diceButtons();
            // Each drawable name is built from the die's value and hold. For example, a held 4
            // loads dice42, a free 4 loads dice4, and an unthrown die loads dice_start.
            for (int i = 0; i < diceValues.length; i++) {
                String name = diceValues[i] == 0 ? "dice_start" : "dice" + diceValues[i] + (diceHeld[i] ? "2" : "");
                dice[i].setImageResource(getResources().getIdentifier(name, "drawable", getPackageName()));
            }
        } catch (Exception e) {
            helper.reportError("showDice", e, TAG);
        }
    }

    /** The game board's dice, from the layout: held dice are not thrown again this turn. */
    public void onClickDice(View view) {
        Log.i(TAG, "onClickDice");
        try {
            ImageButton[] dice = diceButtons();
            for (int i = 0; i < diceValues.length; i++) {
                // Only dice thrown this turn, with a non-zero value, can be held, and only on this
                // player's turn.
                if (dice[i] == view && myTurn && diceValues[i] != 0) {
                    diceHeld[i] = !diceHeld[i];
                }
            }
            showDice();
        } catch (Exception e) {
            helper.reportError("onClickDice", e, TAG);
        }
    }

    /** The game board's throw button, from the layout. */
    public void onClickYatzy(View view) {
        Log.i(TAG, "onClickYatzy");
        try {
            // Any other view, another player's turn, or no throws left all do nothing.
            if (view.getId() != R.id.throwDiceButton || !myTurn || throwsLeft == 0) {
                return;
            }
            if (throwsLeft == 3) {
                // The first throw of a turn starts with no dice held, so every die is rolled.
                diceHeld = new boolean[diceValues.length];
            }
            helper.generateThrow(diceValues, diceHeld);
            // For example, 3 throws become 2, then 1, then 0, and at 0 the button is disabled
            // until a new turn is shown.
            throwsLeft--;
            board.tvNumberOfThrowValue.setText(String.valueOf(throwsLeft));
            board.throwDiceButton.setEnabled(throwsLeft > 0);
            showDice();
        } catch (Exception e) {
            helper.reportError("onClickYatzy", e, TAG);
        }
    }

    /** First tap shows the points as a hint, a second tap on the same row scores them. */
    private void onCellClick(int row) {
        Log.i(TAG, "onCellClick, row = " + row);
        try {
            // Nothing is scored before the first throw, on the names row, on the upper sum, bonus
            // or total rows, or on a cell this player has already filled.
            if (!myTurn || throwsLeft == 3 || row == 0 || row == getResources().getInteger(R.integer.UPPER_SUM_ROW)
                    || row == getResources().getInteger(R.integer.BONUS_ROW) || row == rowCount
                    || !gameBoard.get(row).get(mySeat).equals(getString(R.string.blank))) {
                return;
            }
            // A tap on a new row only moves the hint there. A second tap on the same row scores
            // it, so a mistaken tap costs nothing.
            if (pendingRow != row) {
                pendingRow = row;
                boardAdapter.notifyDataSetChanged();
                return;
            }
            // The cell takes the points for the dice on the table, and sums are recomputed at once
            // so the total is up to date before the move is written.
            gameBoard.get(row).set(mySeat, pointsFor(row));
            gameBoard = helper.calculateSums(numberOfPlayers, gameBoard);
            pendingRow = 0;
            // myTurn becomes true again only in showGame. Another turn therefore needs the game
            // opened again through setUpBoard, which resets the throws and dice.
            myTurn = false;
            diceValues = new int[diceValues.length];
            // the turn is over: no throws left until it comes round again
            board.tvNumberOfThrowValue.setText(getString(R.string.zero));
            board.throwDiceButton.setEnabled(false);
            showDice();
            boardAdapter.notifyDataSetChanged();
            writeMove();
        } catch (Exception e) {
            helper.reportError("onCellClick", e, TAG);
        }
    }

    private String pointsFor(int row) {
        Log.d(TAG, "pointsFor, row = " + row);
        // The dice are passed as a clone, so whatever CalculateDice does to the array leaves the
        // shown dice unchanged.
        int points = new CalculateDice().getResult(diceValues.clone(), rowNames[row], allRowNames);
        // A score of zero is stored as the no-points text and not as blank. The cell then counts
        // as filled for onCellClick and isGameOver.
        return points == 0 ? getString(R.string.no_points) : String.valueOf(points);
    }

    private boolean isGameOver() {
        Log.d(TAG, "isGameOver");
        // Checks every row between the names row and the total row in every seat. The first blank
        // cell found returns false.
        for (int row = 1; row < rowCount; row++) {
            for (int seat = 1; seat <= numberOfPlayers; seat++) {
                if (gameBoard.get(row).get(seat).equals(getString(R.string.blank))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The move goes to the game and to every player's entry; a full board ends the game. */
    private void writeMove() {
        Log.i(TAG, "writeMove");
        try {
            // The last cell filled ends the game in place of a normal move, so no next player is
            // written for it.
            if (isGameOver()) {
                endGame();
                return;
            }
            // asked from the seat after the mover, so the mover passes the turn when a round is full
            String next = helper.checkNextPlayer(gameBoard, mySeat % numberOfPlayers + 1);
            HashMap<String, Object> update = new HashMap<>();
            HashMap<String, Object> cells = storeOf(gameBoard).persist(numberOfPlayers);
            for (String key : cells.keySet()) {
                // Only this player's column is sent, as paths under the game data. Other players'
                // cells in the game node are not overwritten by this board.
                if (key.startsWith("dataplayer" + mySeat)) {
                    update.put(getString(R.string.FirebaseGameData) + "/" + key, cells.get(key));
                }
            }
            HashMap<String, Object> meta = metaData(next);
            // Meta data keys are also written as separate paths, so other children of the game
            // node, such as the chat, stay in place.
            for (String key : meta.keySet()) {
                update.put(getString(R.string.FirebaseGameMetaData) + "/" + key, meta.get(key));
            }
            gameRef.updateChildren(update);
            writeUserEntries(getString(R.string.FirebaseActive), userEntry(next, null));
        } catch (Exception e) {
            helper.reportError("writeMove", e, TAG);
        }
    }

    /**
     * Finds the highest total and joins ties with the and text. For example, totals of 200, 250
     * and 250 give the second player, and then the second and the third joined.
     */
    private String winnerOf() {
        Log.d(TAG, "winnerOf");
        StringBuilder winner = new StringBuilder();
        int best = -1;
        for (int seat = 1; seat <= numberOfPlayers; seat++) {
            // The total row must hold a number. A non-numeric total throws here, and endGame's
            // catch then stops before the game is moved.
            int total = Integer.parseInt(gameBoard.get(rowCount).get(seat));
            if (total > best) {
                best = total;
                winner = new StringBuilder(gameBoard.get(0).get(seat));
            } else if (total == best) {
                winner.append(getString(R.string._and_)).append(gameBoard.get(0).get(seat));
            }
        }
        return winner.toString();
    }

    /** Moves the game to the ended games; every player sees it as a new ended game. */
    private void endGame() {
        Log.i(TAG, "endGame");
        try {
            String winner = winnerOf();
            Log.i(TAG, "endGame, winner = " + winner);
            for (String player : players) {
                // Every status is set to Yes before the move, so the ended copy carries them
                // through metaData.
                playersStatus.put(player, getString(R.string.FirebaseYes));
            }
            // The ended marker is written where the next player's name would be, so lists reading
            // the entry see the game as over.
            moveToEnded(getString(R.string.FirebaseEnded), winner);
            // the game's chat went with it
            gameEnded = true;
            stopChat();
            uploadResults(winner);
            helper.createAlertDialogBuilder(this)
                    .setTitle(R.string.Winner_are)
                    .setMessage(winner + "!")
                    .setPositiveButton(R.string.Quit, (dialog, which) -> showHub())
                    .setNegativeButton(R.string.See_gameboard, (dialog, which) -> dialog.cancel())
                    .show();
        } catch (Exception e) {
            helper.reportError("endGame", e, TAG);
        }
    }

    private void moveToEnded(String nextPlayer, String winner) {
        Log.i(TAG, "moveToEnded, nextPlayer = " + nextPlayer);
        try {
            HashMap<String, Object> game = new HashMap<>();
            // The full board is written, with every seat, to the ended games list under the same
            // id. The running game is then removed.
            game.put(getString(R.string.FirebaseGameData), storeOf(gameBoard).persist(numberOfPlayers));
            HashMap<String, Object> meta = metaData(nextPlayer);
            if (winner != null) {
                meta.put(getString(R.string.FirebaseWinner), winner);
            }
            game.put(getString(R.string.FirebaseGameMetaData), meta);
            endedGames().child(gameId).setValue(game);
            gameRef.removeValue();
            writeUserEntries(getString(R.string.FirebaseEnded), userEntry(nextPlayer, winner));
        } catch (Exception e) {
            helper.reportError("moveToEnded", e, TAG);
        }
    }

    /** An expired game that MatchList asked to cancel. */
    private void cancelGame(String id, ArrayList<String> thePlayers) {
        Log.i(TAG, "cancelGame, id = " + id);
        try {
            gameId = id;
            gameRef = games().child(id);
            // The player list comes from MatchList's intent. A missing list gives an empty one,
            // and then no entries are moved.
            players = thePlayers == null ? new ArrayList<>() : thePlayers;
            gameRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.i(TAG, "cancelGame, onDataChange");
                    Object game = dataSnapshot.getValue();
                    if (game != null) {
                        // The game is copied whole and only then given the cancel marker as the
                        // next player, so the marker replaces the copied name.
                        endedGames().child(gameId).setValue(game);
                        endedGames().child(gameId).child(getString(R.string.FirebaseGameMetaData)).child(getString(R.string.FirebaseNextPlayer))
                                .setValue(getString(R.string.FirebaseCancel));
                        // The running game is removed only after a copy has been written to ended
                        // games.
                        gameRef.removeValue();
                    }
                    for (String player : players) {
                        // Each entry is moved with the game's meta data. If the game node was
                        // already gone that value is null, and the entry then holds only the
                        // cancel marker written after it.
                        moveUserEntry(player, dataSnapshot.child(getString(R.string.FirebaseGameMetaData)).getValue())
                                .child(getString(R.string.FirebaseNextPlayer)).setValue(getString(R.string.FirebaseCancel));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    helper.reportError("cancelGame", databaseError.getMessage() + ", " + databaseError.getDetails(), TAG);
                }
            });
        } catch (Exception e) {
            helper.reportError("cancelGame", e, TAG);
        }
    }

    /** The match and each player's score go to the leaderboard and statistics server. */
    private void uploadResults(String winner) {
        Log.i(TAG, "uploadResults, winner = " + winner);
        try {
            // names always has 4 slots, padded with blanks. scores has one slot per seat in play.
            String[] names = new String[4];
            String[] scores = new String[numberOfPlayers];
            for (int seat = 1; seat <= 4; seat++) {
                names[seat - 1] = seat <= numberOfPlayers ? gameBoard.get(0).get(seat) : getString(R.string.blank);
                if (seat <= numberOfPlayers) {
                    scores[seat - 1] = gameBoard.get(rowCount).get(seat);
                }
            }
            // the server's "my" flag: true for Maxi Yatzy
            String gameType = String.valueOf(isMaxiYatzy);
            Intent match = new Intent(context, SQLUploadService.class);
            match.putExtra(getString(R.string.SQL_Mode), getString(R.string.SQL_ModeStatistics));
            match.putExtra(getString(R.string.SQL_players), names);
            match.putExtra(getString(R.string.SQL_winner), winner);
            // For a tie the first name is used. For example, a winner text of Bo and Cy uploads
            // Bo's total as the winning score.
            match.putExtra(getString(R.string.SQL_score), gameBoard.get(rowCount).get(helper.findPlayerOrder(gameBoard.get(0), winner.split(getString(R.string._and_))[0])));
            match.putExtra(getString(R.string.SQL_gameType), gameType);
            startService(match);
            Intent score = new Intent(context, SQLUploadService.class);
            score.putExtra(getString(R.string.SQL_Mode), getString(R.string.SQL_ModePlayerScore));
            // The score upload gets only the seated names, so its two arrays line up one to one.
            score.putExtra(getString(R.string.SQL_players), Arrays.copyOf(names, numberOfPlayers));
            score.putExtra(getString(R.string.SQL_scores), scores);
            score.putExtra(getString(R.string.SQL_gameType), gameType);
            startService(score);
        } catch (Exception e) {
            helper.reportError("uploadResults", e, TAG);
        }
    }

    private DatabaseReference lastMessageRead() {
        // A child of the game node that holds the key of the newest message and, under each name,
        // the last key that player read.
        return gameRef.child(getString(R.string.FirebaseLastMessageRead));
    }

    private DatabaseReference chatRef() {
        return gameRef.child(getString(R.string.FirebaseChatMessage));
    }

    private void loadChat() {
        Log.i(TAG, "loadChat");
        try {
            binding.chatLayout.setVisibility(View.VISIBLE);
            chatListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.i(TAG, "loadChat, onDataChange");
                    // Each change brings the whole chat list, so the list is rebuilt, not appended
                    // to.
                    messages.clear();
                    for (DataSnapshot message : dataSnapshot.getChildren()) {
                        messages.add(message);
                    }
                    binding.listOfMessages.setAdapter(new ChatAdapter(OnlineMode.this, messages));
                    // Any change seen while the board is shown counts as read by this player.
                    markChatRead();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    helper.reportError("loadChat", databaseError.getMessage() + ", " + databaseError.getDetails(), TAG);
                }
            };
            // The listener is stored before it is attached, so onStop can detach it and onStart
            // can attach it again.
            chatRef().addValueEventListener(chatListener);
        } catch (Exception e) {
            helper.reportError("loadChat", e, TAG);
        }
    }

    /** The chat is no longer followed or shown. */
    private void stopChat() {
        Log.i(TAG, "stopChat");
        try {
            if (chatListener != null) {
                chatRef().removeEventListener(chatListener);
            }
            // Set to null so a later onStart does not follow this chat again.
            chatListener = null;
            binding.chatLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            helper.reportError("stopChat", e, TAG);
        }
    }

    private void sendChatMessage() {
        Log.i(TAG, "sendChatMessage");
        try {
            String text = binding.inputChatEditText.getText().toString();
            // Whitespace-only text, no open game, and an ended game all send nothing.
            if (text.trim().isEmpty() || gameRef == null || gameEnded) {
                return;
            }
            // The push key orders the messages and is used as the message id in every marker.
            DatabaseReference message = chatRef().push();
            HashMap<String, Object> value = new HashMap<>();
            value.put(getString(R.string.FirebaseUsername), myName);
            value.put(getString(R.string.FirebaseChatMessage), text);
            message.setValue(value);
            lastMessageRead().child(getString(R.string.FirebaseLastMessageCreated)).setValue(message.getKey());
            binding.inputChatEditText.setText(getString(R.string.blank));
            // The sender has read their own message, so their marker moves along with the
            // newest-message marker.
            writeChatMarkers(message.getKey(), true);
        } catch (Exception e) {
            helper.reportError("sendChatMessage", e, TAG);
        }
    }

    /** The newest message counts as read by this player, in the game and in every player's entry. */
    private void markChatRead() {
        Log.i(TAG, "markChatRead");
        try {
            lastMessageRead().child(getString(R.string.FirebaseLastMessageCreated)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.i(TAG, "markChatRead, onDataChange");
                    // A game with no messages has no newest key, and no markers are written.
                    if (dataSnapshot.getValue() == null) {
                        return;
                    }
                    lastMessageRead().child(myName).setValue(dataSnapshot.getValue());
                    writeChatMarkers(String.valueOf(dataSnapshot.getValue()), false);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    helper.reportError("markChatRead", databaseError.getMessage() + ", " + databaseError.getDetails(), TAG);
                }
            });
        } catch (Exception e) {
            helper.reportError("markChatRead", e, TAG);
        }
    }

    /**
     * Writes into each player's active entry for this game. created also moves the newest-message
     * marker, while this player's read marker is always moved.
     */
    private void writeChatMarkers(String key, boolean created) {
        Log.i(TAG, "writeChatMarkers, key = " + key + ", created = " + created);
        try {
            for (String player : players) {
                DatabaseReference entry = userGames(player).child(getString(R.string.FirebaseActive))
                        .child(gameId).child(getString(R.string.FirebaseLastMessageRead));
                if (created) {
                    entry.child(getString(R.string.FirebaseLastMessageCreated)).setValue(key);
                }
                entry.child(myName).setValue(key);
            }
        } catch (Exception e) {
            helper.reportError("writeChatMarkers", e, TAG);
        }
    }

    private void showHub() {
        Log.i(TAG, "showHub");
        try {
            // Leaving the board stops following its chat. Without this the hidden board would keep
            // marking messages read.
            stopChat();
            board.mainLayout.setVisibility(View.GONE);
            binding.OnlineModeMainView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            helper.reportError("showHub", e, TAG);
        }
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        try {
            // Back from a game returns to the hub. Only back from the hub leaves the activity.
            if (board.mainLayout.getVisibility() == View.VISIBLE) {
                showHub();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            helper.reportError("onBackPressed", e, TAG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.online_menu_challange_share, menu);
        getMenuInflater().inflate(R.menu.help_menu, menu);
        getMenuInflater().inflate(R.menu.default_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected");
        try {
            // The back menu item does the same as the back key. Every other item goes to the
            // shared menu handler.
            if (item.getItemId() == R.id.menu_back) {
                onBackPressed();
                return true;
            }
            return menuHandler.handleMenuItem(item);
        } catch (Exception e) {
            helper.reportError("onOptionsItemSelected", e, TAG);
        }
        // Reached only after an error has been reported, so the menu event is left unhandled.
        return false;
    }

    /** Board rows; a tap in this player's column scores. */
    private class BoardAdapter extends ArrayAdapter<ArrayList<String>> {
        /**
         * Holds the live board list. Changes to its cells show after notifyDataSetChanged.
         */
        BoardAdapter(Context theContext, List<ArrayList<String>> rows) {
            super(theContext, R.layout.adapter_game_board, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GameBoardRowBinding row;
            Log.d(TAG, "BoardAdapter, getView, position = " + position);
            try {
                // a reused row carries its binding in the tag set below
                if (convertView == null) {
                    row = GameBoardRowBinding.inflate(getLayoutInflater(), parent, false);
                    convertView = row.getRoot();
                } else {
                    row = (GameBoardRowBinding) convertView.getTag();
                }
            } catch (Exception e) {
                helper.reportError("BoardAdapter, getView", e, TAG);
                // If reading the tag fails, a fresh row is inflated so the cells below still have
                // views.
                row = GameBoardRowBinding.inflate(getLayoutInflater(), parent, false);
                convertView = row.getRoot();
            }

            try {
                TextView[] cells = {row.column0, row.column1, row.column2, row.column3, row.column4};
                for (int seat = 0; seat <= 4; seat++) {
                    cells[seat].setText(gameBoard.get(position).get(seat));
                    // Column 0 and the seats in play are shown. Columns for absent seats are
                    // hidden.
                    cells[seat].setVisibility(seat <= numberOfPlayers ? View.VISIBLE : View.GONE);
                }
                if (mySeat > 0) {
                    // The hint is cleared on every other row, so a recycled view does not keep an
                    // old hint.
                    cells[mySeat].setHint(position == pendingRow ? pointsFor(position) : null);
                    // Only this player's column can be tapped, and onCellClick rejects rows that
                    // cannot be scored.
                    cells[mySeat].setOnClickListener(v -> onCellClick(position));
                }
            } catch (Exception e) {
                helper.reportError("BoardAdapter, adding data", e, TAG);
            }

            convertView.setTag(row);
            return convertView;
        }
    }

    /** Chat rows: who wrote and what. */
    private class ChatAdapter extends ArrayAdapter<DataSnapshot> {
        ChatAdapter(Context theContext, List<DataSnapshot> rows) {
            super(theContext, R.layout.adapter_chatlayout_cl, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatLayoutBinding row;
            Log.d(TAG, "ChatAdapter, getView, position = " + position);
            try {
                // a reused row carries its binding in the tag set below
                if (convertView == null) {
                    row = ChatLayoutBinding.inflate(getLayoutInflater(), parent, false);
                    convertView = row.getRoot();
                } else {
                    row = (ChatLayoutBinding) convertView.getTag();
                }
            } catch (Exception e) {
                helper.reportError("ChatAdapter, getView", e, TAG);
                row = ChatLayoutBinding.inflate(getLayoutInflater(), parent, false);
                convertView = row.getRoot();
            }

            try {
                // A missing child shows as the text null, because String.valueOf turns a null
                // value into that text.
                row.nameText.setText(String.valueOf(messages.get(position).child(getString(R.string.FirebaseUsername)).getValue()));
                row.messageText.setText(String.valueOf(messages.get(position).child(getString(R.string.FirebaseChatMessage)).getValue()));
            } catch (Exception e) {
                helper.reportError("ChatAdapter, adding data", e, TAG);
            }

            convertView.setTag(row);
            return convertView;
        }
    }
}
