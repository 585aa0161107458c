/*
 * Runs a pass-and-play Yatzy or Maxi Yatzy game for up to four player columns on one screen. The
 * score sheet is a list of string rows, with the label in column 0 and one column per player,
 * shown through an inner ArrayAdapter whose cells call back into the activity when the current
 * player's column is tapped. A turn goes from the throw button through throwDice and a timed roll
 * animation on a main-thread Handler to two taps on a score cell: the first previews the points,
 * the second writes them, recalculates the sums and passes play on. Shared flags (canPutValues,
 * newRollDone, inputLocked) and the per-player throwsLeft counts decide which inputs count at each
 * stage. On pause an unfinished game is written to the score database as the board rows plus two
 * state rows, which updateGameBoard reads back when the screen starts with the "readdb" extra.
 */
package com.teldavel.yatzy.offline;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldavel.yatzy.R;
import com.teldavel.yatzy.binding.GameBoardRowBinding;
import com.teldavel.yatzy.binding.OfflineGameBinding;
import com.teldavel.yatzy.help_files.CalculateDice;
import com.teldavel.yatzy.help_files.HelperClass;
import com.teldavel.yatzy.help_files.MenuHandler;
import com.teldavel.yatzy.help_files.myBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offline Yatzy game for up to four players on one device.
 * User interface includes a gameBoard with a bunch of accessible cells and buttons for user input.
 * The game can be played with Yatzy or Maxi Yatzy rules.
 */

public class OfflineModeGame extends myBaseActivity implements ScaleGestureDetector.OnScaleGestureListener {

    //****************************************************************************
    //
    //Variables
    //
    //****************************************************************************

    private static String TAG;
    /**
     * Preferences, colours, error reporting, board building, sum calculation and dice generation
     * all go through this helper, which onCreate builds from the application context.
     */
    private HelperClass helper;
    /**
     * Handles every options menu item except the back item, which onOptionsItemSelected handles
     * itself.
     */
    private MenuHandler optionsMenuHelper;
    private Context appContext;

    //view binding
    private OfflineGameBinding layoutBinding;

    //GameBoard - outer settings
    private GameBoardAdapter gameBoardAdapter = null;
    /**
     * Score sheet as rows of strings. Row 0 holds the player names, rows 1 to rowCount the score
     * rows; entry 0 of a row is its label and entries 1 to 4 belong to players 1 to 4. Rows 7, 8
     * and rowCount are sum rows that tapping never scores. recalculateSums assigns the list the
     * helper returns, and the adapter reads this field by position in getView.
     */
    private ArrayList<ArrayList<String>> gameBoard;
    /**
     * Labels of the active mode, set by setYatzyMode or setMaxiYatzyMode. Rows are recognised by
     * comparing column 0 text with these entries: index 0 is the name row, 7 and 8 are the upper
     * sum rows, and rowCount is the total row.
     */
    private String[] rowNames;
    /**
     * For each player (index 1 to 4; index 0 is unused), the label of the row they last scored in,
     * as returned by helper.findRowStringId. getView highlights the matching cell, and nextPlayer
     * empties the entry of the player whose turn begins, so only the waiting players keep a
     * highlight.
     */
    private final String[] playerRowNames = {"not_in_use", "0", "0", "0", "0"};
    /**
     * Used both as the calculator's "no points" result and as colour 0, which clears the name
     * label backgrounds in setPlayerColor.
     */
    private final int zeroValue = 0;
    private final int rowCountLimit = 8;
    /**
     * Index of the total row: 18 for Yatzy and 23 for Maxi Yatzy, set again by the mode setters.
     * The board view has rowCount + 1 rows, a count that the row-height split in getView and the
     * check in autoAdjustTextSize both depend on.
     */
    private int rowCount = 18;
    /**
     * Colour tables are indexed by player number 1 to 4, so index 0 stays zeroValue; loadColors
     * fills them.
     */
    private final int[] playerColors = {zeroValue, zeroValue, zeroValue, zeroValue, zeroValue};
    private final int[] lastMoveColors = {zeroValue, zeroValue, zeroValue, zeroValue, zeroValue};
    private final int[] lastMoveHighlightColors = {zeroValue, zeroValue, zeroValue, zeroValue, zeroValue};
    /**
     * Background of a cell whose points are only previewed by a first tap and not yet confirmed.
     */
    private final int[] hintColors = {zeroValue, zeroValue, zeroValue, zeroValue, zeroValue};
    /**
     * backgroundColor2 paints the sum rows 7 and rowCount; backgroundColor1 paints the label
     * column of all other rows.
     */
    private int backgroundColor2;
    private int backgroundColor1;
    private int greenColor;
    private int redColor;

    //GameBoard - Layout settings
    private ListView gameListView;
    /**
     * Base row height and spare pixels, measured once in getView. Rows 7 and rowCount each get
     * half of the spare on top of the base. autoAdjustTextSize adds any space left over at the end
     * of its search to rowHeightDiff.
     */
    private int rowHeight;
    private int rowHeightDiff;
    /**
     * Text size in sp. Ordinary rows use it as is, row 8 uses it plus 1 and rows 7 and rowCount
     * use it plus 2. Pinching keeps it between 9 and 22; the start value comes from the per-mode
     * preference.
     */
    private int textSize;
    /**
     * While true, scheduled autoAdjustTextSize passes keep resizing; saveTextSize clears it, and
     * after that any pass still queued does nothing.
     */
    private boolean autoTextSize = true;

    //GameBoard - currently selected scoreboard cell
    private GameBoardRowBinding lastRowHolder;

    //GameBoard - Players
    private TextView player1NameView, player2NameView, player3NameView, player4NameView;
    /**
     * Number of columns in play. It comes from the intent or from the saved state, and columns
     * above it are hidden and skipped in the end-of-game check, the winner search and saving.
     * currentPlayer is 1-based: it indexes the board columns directly and throwsLeft as
     * currentPlayer - 1.
     */
    private int numberOfPlayers;
    private int currentPlayer = 1;

    //GameBoard - Dices
    private int[] diceValues = {0, 0, 0, 0, 0};
    /**
     * diceHeld runs parallel to diceValues. Both arrays are replaced by the mode setters (5
     * entries for Yatzy, 6 for Maxi), so any loop over them follows the mode. A first die of 0
     * means no throw has happened this turn: toggleDiceHold ignores taps and a loaded game shows
     * the start images.
     */
    private boolean[] diceHeld = {false, false, false, false, false};
    /**
     * Blocks hold toggles. It is set at the end of a turn and when the game is over, and cleared
     * as soon as startNewThrow has scheduled a roll.
     */
    private boolean inputLocked = false;
    /**
     * True from the end of a roll animation until endTurn. While true, getView draws point
     * previews in empty cells; while false it wipes them, and only then does the delayed pulse on
     * the throw button start.
     */
    private boolean newRollDone = false;
    /**
     * Score taps are ignored unless this is true. It is set when a roll finishes or a move is
     * undone, cleared at the end of a turn or game, and saved with the game.
     */
    private boolean canPutValues = false;
    /**
     * Only endGame clears this; after that toggleDiceHold does nothing at all, including releasing
     * held dice.
     */
    private boolean diceEnabled = true;
    /**
     * Created in initGame, rebuilt in playDiceSound if missing, and released in onDestroy through
     * the same helper call with false.
     */
    private MediaPlayer diceSoundPlayer;
    private ImageButton dice1Button, dice2Button, dice3Button, dice4Button, dice5Button, dice6Button;

    //GameBoard - throws left and throw button
    private final int[] throwsLeft = {3, 0, 0, 0};
    /**
     * Shows throwsLeft[currentPlayer - 1]. throwsLeft keeps one count per player, indexed by
     * player - 1, and player 1 starts with 3. nextPlayer adds 3 to the player taking over. Yatzy's
     * endTurn sets the outgoing count to 0, while Maxi Yatzy keeps unused throws: one throw left
     * plus 3 gives 4 on the next turn.
     */
    private TextView throwsLeftView;

    //GameBoard - undo
    private GameBoardRowBinding undoRowHolder;
    /**
     * Undo state. undoRowHolder is non-null only between a confirmed score and the next throw, and
     * undoLastMove does nothing without it; undoDiceValues and undoRow record the dice and board
     * row of that score.
     */
    private Button undoButton;
    private int[] undoDiceValues = {0, 0, 0, 0, 0};
    private int undoRow;
    private Button throwButton;

    //GameBoard - check boolean
    private boolean rowHeightMeasured = false;
    /**
     * Running sum of the row heights and paddings that getView applies; only the debug log reads
     * it. It is reset when the heights are first measured.
     */
    private int totalHeight;

    //GameBoard database
    private ScoreDatabase scoreDatabase;
    /**
     * Scores a copy of the dice for a row label through getResult; a result of zeroValue means no
     * points.
     */
    private CalculateDice diceCalculator;

    //target of this activity
    private boolean isMaxiYatzy = false;
    /**
     * Always the Maxi Yatzy label array, passed as the reference list to getResult in both modes.
     */
    private String[] allRowNames;
    /**
     * Board index of the cell previewed by the first tap, 0 when none. A second tap on the same
     * index confirms the score. throwDice and a confirmed score reset it to 0.
     */
    private int pendingRow = 0;

    //Handler to slow nio new throw until animation has been completed
    private final Handler rollHandler   = new Handler(Looper.getMainLooper());
    /**
     * All three handlers post to the main looper, so delayed work touches views on the UI thread.
     * rollHandler paces the roll animation, pulseHandler delays the throw-button pulse and
     * textSizeHandler spaces the automatic text-size passes; onDestroy clears all three.
     */
    private final Handler pulseHandler  = new Handler(Looper.getMainLooper());
    private final Handler textSizeHandler  = new Handler(Looper.getMainLooper());

    //Scale views
    private ScaleGestureDetector scaleDetector;

    /**
     * The running endless pulse, kept so stopPulseAnimation can cancel it.
     */
    private ObjectAnimator pulseAnimator;
    /**
     * Ticks already done in the current roll animation; rollCompletionTask resets it to 0 when the
     * roll ends.
     */
    private int rollCount = 0;



    //****************************************************************************
    //
    //initiation methods
    //
    //****************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The action bar feature is requested before super.onCreate and before any content is set,
        // because Android accepts window features only before content is added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();

        try {
            Log.i(TAG, "Enter onCreate");
            appContext = OfflineModeGame.this.getApplicationContext();
            helper = new HelperClass(appContext);
            optionsMenuHelper = new MenuHandler(OfflineModeGame.this);

            //set layout
            setContentView(R.layout.activity_offline_mode_game);
            // binding
            layoutBinding = OfflineGameBinding.inflate(getLayoutInflater());
            View view = layoutBinding.getRoot();
            setContentView(view);

            //check what the calling activity wants from this activity (new or saved game)
            final boolean readFromDatabase = getIntent().getBooleanExtra("readdb", false);
            Log.i(TAG, "getIntent().getBooleanExtra(readdb, false))" + getIntent().getBooleanExtra("readdb", false));

            //create or open database
            List<ScoreEntry> values = null;
            // The database is opened for both paths. A failed open is only logged, and
            // saveToDatabase and saveHighScores check isDatabaseOpen and open it again when
            // needed.
            scoreDatabase = ScoreDatabase.getInstance(appContext);
            try {
                scoreDatabase.openDatabase();
            } catch (Exception e) {
                Log.d(TAG, "failed to open db: e=" + e);
            }
            // If reading fails, values stays null and updateGameBoard builds a new board instead
            // of a restored one.
            if (readFromDatabase){
                //if game want to be loaded from saved game
                try{
                    //retrieve values
                    values = scoreDatabase.getAllYatzyRows();

                } catch (Exception e){
                    //Read database failed
                    helper.reportError("onCreate: read database",e,TAG);
                }
            } else {
                //if to start a new game
                try{
                    //get number of players to play with
                    numberOfPlayers = getIntent().getIntExtra("players", 4);
                } catch (Exception e){
                    helper.reportError("onCreate: read intent",e,TAG);
                }
                Log.d(TAG, "number of players = " + numberOfPlayers);
            }

            //initiate game and gui
            try{
                // initGame must run before updateGameBoard: it binds the dice and throw views,
                // sets the mode and rowNames and creates the calculator, all of which the board
                // setup uses.
                initGame();
            } catch (Exception e){
                helper.reportError("onCreate, initiation",e,TAG);
            }

            //set action bar to show game title
            try{
                if (getActionBar() != null) {
                    getActionBar().setDisplayHomeAsUpEnabled(true);
                }

                // If getActionBar returns null, the calls below throw a NullPointerException,
                // which this block catches so the rest of setup still runs.
                final ActionBar actionBar = getActionBar();
                actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
                        | ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_SHOW_TITLE);
                actionBar.setTitle(getString(R.string.app_name));
                actionBar.setSubtitle(R.string.Because_I_can);
            }catch (NullPointerException e){
                helper.reportError("getActionBar failed: e=",e.toString(),TAG);
            }

            //initiate gameboard
            updateGameBoard(values); //retrieves playersTurn and fetch dice values
            updatePlayerNameLabels(); //updates labels with name and throws left

            Log.d(TAG, "gameboard=" + gameBoard.size());

            // create an adapter for the gameboard
            try {
                // A failed adapter is only logged, and the list then stays empty.
                gameBoardAdapter = new GameBoardAdapter(appContext, (R.layout.adapter_game_board), gameBoard);
                gameListView.setAdapter(gameBoardAdapter);
            } catch (Exception e) {
                Log.d(TAG, "onCreate: adapter: e=" + e);
            }

            //show number of players
            setPlayerColumnsVisibility();
        } catch (Exception e){
            helper.reportError("onCreate",e,TAG);
        }
        Log.i(TAG, "Exit onCreate");}

    /**
     * Shows one list row per gameBoard row. getView binds text, size, colour and the per-column
     * tap handlers, then calls writeTempPoints so each bound row gets or loses its point preview.
     */
    private class GameBoardAdapter extends ArrayAdapter<ArrayList<String>> {

        // declare inner class variables
        private final ArrayList<ArrayList<String>> rows;

        /**
         * The list handed to the superclass is the gameBoard list at creation time; getView itself
         * reads the gameBoard field for cell text.
         */
        GameBoardAdapter(Context context, int textViewResourceId, ArrayList<ArrayList<String>> rows) {
            super(context, textViewResourceId, rows);
            this.rows = rows;
            Log.i(TAG, "MyCustomGameAdapter");
        }

        /**
         * Each column handler forwards a tap only when that column belongs to the player whose
         * turn it is, so taps in other players' columns do nothing.
         */
        private void onColumn1Click(GameBoardRowBinding binding, View clicked) {
            try {
                if (currentPlayer == 1) {
                    onScoreboardClick(binding);
                }
            } catch (Exception e) {
                helper.reportError("customGameBinding.gameColumn1.setOnClickListener", e, TAG);
            }
        }

        private void onColumn2Click(GameBoardRowBinding binding, View clicked) {
            try {
                if (currentPlayer == 2) {
                    onScoreboardClick(binding);
                }
            } catch (Exception e) {
                helper.reportError("customGameBinding.gameColumn2.setOnClickListener", e, TAG);
            }
        }

        private void onColumn3Click(GameBoardRowBinding binding, View clicked) {
            try {
                if (currentPlayer == 3) {
                    onScoreboardClick(binding);
                }
            } catch (Exception e) {
                helper.reportError("customGameBinding.gameColumn3.setOnClickListener", e, TAG);
            }
        }

        private void onColumn4Click(GameBoardRowBinding binding, View clicked) {
            try {
                if (currentPlayer == 4) {
                    onScoreboardClick(binding);
                }
            } catch (Exception e) {
                helper.reportError("customGameBinding.gameColumn4.setOnClickListener", e, TAG);
            }
        }

        /**
         * Heights are measured on the first call, rows are inflated and given listeners only when
         * no view is recycled, and every call rebinds text, visibility, sizes and colours, because
         * a recycled view still shows the state of another row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i(TAG, "MyCustomGameAdapter, getView");

            GameBoardRowBinding customGameBinding;
            View v = convertView;
            // Padding used to separate the sum rows from the rows around them.
            final int boardPadding = getResources().getDimensionPixelSize(R.dimen.boardPadding2dp);

            try {
                //adjust rowHeight to screen size
                if (!rowHeightMeasured) {
                    Log.d(TAG, "gameListView.getMeasuredHeight() = " + gameListView.getMeasuredHeight());
                    Log.d(TAG, "gameListView.getHeight() = " + gameListView.getHeight());

                    // Row heights are computed once, from the first measured list height, for
                    // rowCount + 1 rows. helper.adaptHeight returns the base height and the spare
                    // height.
                    final int totalHeightShown = gameListView.getMeasuredHeight() - helper.getStatusBarHeight();
                    Log.d(TAG, "totalHeightShown = " + totalHeightShown);
                    // Yatzy passes 19 rows here and Maxi Yatzy 24, the name row included.
                    final int[] temp = helper.adaptHeight(totalHeightShown, (rowCount + 1));

                    rowHeight = temp[0];
                    rowHeightDiff = temp[1];

                    Log.d(TAG, "rowHeight = " + rowHeight);
                    Log.d(TAG, "rowHeightDiff = " + rowHeightDiff);
                    rowHeightMeasured = true;
                    totalHeight = 0;
                }
            } catch (Exception e){
                helper.reportError("MyCustomGameAdapter, getView 1",e,TAG);
            }

            try {
                //set up a row
                if (v == null) {
                    Log.d(TAG, "convertView == null");

                    customGameBinding = GameBoardRowBinding.inflate(getLayoutInflater(), parent, false);
                    if (rowHeight>0) {
                        Log.d(TAG, "myGameBoard.get(position).get(" + position + ") = " + rows.get(position).get(0) + ", TOTAL_ROW = " + rowCount);
                        // The name row takes no minimum height. Rows 7 and rowCount take rowHeight
                        // + rowHeightDiff / 2, and all other rows take rowHeight. With rowHeight
                        // 40 and rowHeightDiff 11, rows 7 and rowCount get 40 + 5 = 45, since
                        // integer division drops the odd pixel.
                        if (position == 0) {
                            //set appropriate height
                            customGameBinding.row.setMinimumHeight(0);
                            Log.d(TAG, "set height (NAME_ROW) = 0");
                        } else if (position == 7 || position == (rowCount)) {
                            //set appropriate height
                            customGameBinding.row.setMinimumHeight(rowHeight + rowHeightDiff / 2);
                            Log.d(TAG, "set height (UPPER_SUM_ROW or TOTAL) = " + (rowHeight + rowHeightDiff / 2));
                            totalHeight += (rowHeight + rowHeightDiff / 2);
                            Log.d(TAG, "total_height_check = (" + (rowHeight + rowHeightDiff / 2) + "): " + totalHeight);
                        } else {
                            //set appropriate height
                            customGameBinding.row.setMinimumHeight(rowHeight);
                            Log.d(TAG, "set height (normal) = " + rowHeight);
                            totalHeight += rowHeight;
                            Log.d(TAG, "total_height_check = (" + rowHeight + "): " + totalHeight);
                        }
                    }
                    v = customGameBinding.getRoot();

                    // Each listener captures the binding of its own row, so onScoreboardClick
                    // reads the label of the row that was tapped.
                    final GameBoardRowBinding clickedBinding = customGameBinding;
                    customGameBinding.column1.setOnClickListener(clicked -> onColumn1Click(clickedBinding, clicked));
                    customGameBinding.column2.setOnClickListener(clicked -> onColumn2Click(clickedBinding, clicked));
                    customGameBinding.column3.setOnClickListener(clicked -> onColumn3Click(clickedBinding, clicked));
                    customGameBinding.column4.setOnClickListener(clicked -> onColumn4Click(clickedBinding, clicked));

                }else{
                    Log.d(TAG, "convertView != null");

                    // Recycled views carry the binding that getView stored as their tag at the end
                    // of the previous bind.
                    customGameBinding = (GameBoardRowBinding) v.getTag();
                }
            } catch (Exception e) {
                helper.reportError("MyCustomGameAdapter, getView 2",e,TAG);
                // After a failure a fresh row is inflated so the rest of getView has a binding to
                // fill; this row has no click listeners.
                customGameBinding = GameBoardRowBinding.inflate(getLayoutInflater(), parent, false);
                v = customGameBinding.getRoot();
            }

            try {
                //set correct number of columns
                customGameBinding.column2.setVisibility(numberOfPlayers >= 2 ? View.VISIBLE : View.GONE);
                customGameBinding.column3.setVisibility(numberOfPlayers >= 3 ? View.VISIBLE : View.GONE);
                customGameBinding.column4.setVisibility(numberOfPlayers >= 4 ? View.VISIBLE : View.GONE);

            } catch (Exception e){
                helper.reportError("MyCustomGameAdapter, getView 3",e,TAG);
            }

            try {
                Log.d(TAG, "position = " + position);
                // set text of each in gameBoard in custom view
                customGameBinding.column0.setText(gameBoard.get(position).get(0));
                customGameBinding.column1.setText(gameBoard.get(position).get(1));
                customGameBinding.column2.setText(gameBoard.get(position).get(2));
                if (numberOfPlayers >= 3) {
                    customGameBinding.column3.setText(gameBoard.get(position).get(3));
                }
                if (numberOfPlayers == 4) {
                    customGameBinding.column4.setText(gameBoard.get(position).get(4));
                }

                // The label is read before the name-row branch blanks column 0, so every
                // comparison below still sees the original label.
                String RowCheck = customGameBinding.column0.getText().toString();

                //1. Check if this row is the name-row and if so, show only the current player's name
                if (RowCheck.equals(rowNames[0])) {
                    Log.d(TAG, "RowCheck.equals(saYatzy[NAME_ROW])");
                    Log.d(TAG, "nextPlayer = " + currentPlayer);

                    //hide row label
                    customGameBinding.column0.setText(getString(R.string.blank));

                    if (currentPlayer == 1) {
                        customGameBinding.column1.setVisibility(View.VISIBLE);
                    } else {
                        customGameBinding.column1.setVisibility(View.GONE);
                    }
                    if (currentPlayer == 2) {
                        customGameBinding.column2.setVisibility(View.VISIBLE);
                    } else {
                        customGameBinding.column2.setVisibility(View.GONE);
                    }
                    if (currentPlayer == 3) {
                        customGameBinding.column3.setVisibility(View.VISIBLE);
                    } else {
                        customGameBinding.column3.setVisibility(View.GONE);
                    }
                    if (currentPlayer == 4) {
                        customGameBinding.column4.setVisibility(View.VISIBLE);
                    } else {
                        customGameBinding.column4.setVisibility(View.GONE);
                    }
                }

                //set textsize and tablecolor
                if (RowCheck.equals(rowNames[7]) || RowCheck.equals(rowNames[rowCount])) {
                    customGameBinding.column0.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 2);
                    customGameBinding.column1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 2);
                    customGameBinding.column2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 2);
                    customGameBinding.column3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 2);
                    customGameBinding.column4.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 2);

                    customGameBinding.row.setPadding(0, boardPadding, 0, 0);

                    customGameBinding.column0.setBackgroundColor(backgroundColor2);
                    customGameBinding.column1.setBackgroundColor(backgroundColor2);
                    customGameBinding.column2.setBackgroundColor(backgroundColor2);
                    customGameBinding.column3.setBackgroundColor(backgroundColor2);
                    customGameBinding.column4.setBackgroundColor(backgroundColor2);

                    totalHeight += boardPadding;
                    Log.d(TAG, "total_height_check = (" + boardPadding + "): " + totalHeight);
                } else {
                    if (RowCheck.equals(rowNames[8])) {
                        customGameBinding.row.setPadding(0, 0, 0, boardPadding);

                        customGameBinding.column0.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 1);
                        customGameBinding.column1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 1);
                        customGameBinding.column2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 1);
                        customGameBinding.column3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 1);
                        customGameBinding.column4.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 1);

                        totalHeight += boardPadding;
                        Log.d(TAG, "total_height_check = (" + boardPadding + "): " + totalHeight);
                    } else {
                        customGameBinding.column0.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        customGameBinding.column1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        customGameBinding.column2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        customGameBinding.column3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        customGameBinding.column4.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }

                    customGameBinding.column0.setBackgroundColor(backgroundColor1);
                    customGameBinding.column1.setBackgroundColor(currentPlayer == 1 ? lastMoveColors[1] : playerColors[1]);
                    customGameBinding.column2.setBackgroundColor(currentPlayer == 2 ? lastMoveColors[2] : playerColors[2]);
                    customGameBinding.column3.setBackgroundColor(currentPlayer == 3 ? lastMoveColors[3] : playerColors[3]);
                    customGameBinding.column4.setBackgroundColor(currentPlayer == 4 ? lastMoveColors[4] : playerColors[4]);
                }

                //highlight the row each player last scored in
                if (RowCheck.equals(playerRowNames[1])) {
                    customGameBinding.column1.setBackgroundColor(lastMoveHighlightColors[1]);
                }
                if (RowCheck.equals(playerRowNames[2])) {
                    customGameBinding.column2.setBackgroundColor(lastMoveHighlightColors[2]);
                }
                if (RowCheck.equals(playerRowNames[3])) {
                    customGameBinding.column3.setBackgroundColor(lastMoveHighlightColors[3]);
                }
                if (RowCheck.equals(playerRowNames[4])) {
                    customGameBinding.column4.setBackgroundColor(lastMoveHighlightColors[4]);
                }
            } catch (Exception e) {
                helper.reportError("MyCustomGameAdapter, getView 4",e,TAG);
            }

            // bind custom gameboard row to a tag
            v.setTag(customGameBinding);
            writeTempPoints(customGameBinding);

            return v;
        }
    }


    //****************************************************************************
    //
    //Help methods
    //
    //****************************************************************************

    @SuppressLint("ClickableViewAccessibility")
    private void initGame() {
        // Binds the dice, throw and undo views, loads colours before the throw button is painted
        // green, picks the mode from the "maxiyatzy" extra, reads the text size and attaches pinch
        // handling. dice6Button must be bound before the mode setter runs, because the setter
        // changes its visibility. A restored game may switch the mode again in updateGameBoard.
        Log.i(TAG, "Enter initiation");
        //initialize game class
        diceCalculator = new CalculateDice();

        //get colors
        loadColors();

        //initiate drawable parts in gui

        //~~~Dices
        dice1Button = layoutBinding.gameboard.dice1Button;
        dice2Button = layoutBinding.gameboard.dice2Button;
        dice3Button = layoutBinding.gameboard.dice3Button;
        dice4Button = layoutBinding.gameboard.dice4Button;
        dice5Button = layoutBinding.gameboard.dice5Button;
        dice6Button = layoutBinding.gameboard.dice6Button;

        //~~~ThrowButton
        throwsLeftView = layoutBinding.gameboard.tvNumberOfThrowValue;
        throwButton = layoutBinding.gameboard.throwDiceButton;

        //~~~undo button
        undoButton = layoutBinding.gameboard.undoButton;
        undoButton.setVisibility(View.VISIBLE);
        undoButton.setEnabled(false);

        //~~~Setup dices and throw button
        dice3Button.setEnabled(true);
        throwButton.setEnabled(true);
        throwButton.setBackgroundColor(greenColor);

        // currentPlayer is still 1 here, so this shows player 1's starting count of 3.
        throwsLeftView.setText(String.valueOf(throwsLeft[currentPlayer - 1]));

        //Check if MaxiYatzy or regular Yatzy
        isMaxiYatzy = getIntent().getBooleanExtra("maxiyatzy", false);

        if (isMaxiYatzy) {
            setMaxiYatzyMode();
        } else {
            setYatzyMode();
        }

        //~~~setup layout things
        textSize = Integer.parseInt(helper.getPrefString(isMaxiYatzy ? getString(R.string.textSizeMYOfflinePrefKey) : getString(R.string.textSizeYOfflinePrefKey), "12"));

        //set row sets
        allRowNames = getResources().getStringArray(R.array.MaxiYatzyArray);

        //fetch drawable parts of gameboard
        player1NameView = layoutBinding.gameboard.tvNamePlayer1;
        player2NameView = layoutBinding.gameboard.tvNamePlayer2;
        player3NameView = layoutBinding.gameboard.tvNamePlayer3;
        player4NameView = layoutBinding.gameboard.tvNamePlayer4;

        //game board list
        gameListView = layoutBinding.gameboard.yatzyListView;

        //initialize scale detector and attach to board
        scaleDetector = new ScaleGestureDetector(appContext, this);
        // Every touch on the list goes to the pinch detector first; onBoardTouch returns false, so
        // the list still scrolls and its rows still get clicks.
        gameListView.setOnTouchListener((v, event) -> onBoardTouch(v,event));

        //set center line between left and right side visible
        layoutBinding.gameboard.centerLineScoreboard.setVisibility(View.VISIBLE);

        //initialize sound player
        diceSoundPlayer = helper.createMyMediaPlayer(true, diceSoundPlayer);
    }

    /**
     * Both mode setters replace diceValues and diceHeld with new all-zero arrays, so any dice and
     * holds are lost; updateGameBoard therefore calls them before it restores the dice.
     */
    private void setYatzyMode() {
        rowCount = 18;
        diceValues = new int[]{0, 0, 0, 0, 0};
        diceHeld = new boolean[]{false, false, false, false, false};
        rowNames = getResources().getStringArray(R.array.YatzyArray);
        dice6Button.setVisibility(View.GONE);
    }

    private void setMaxiYatzyMode() {
        rowCount = 23;
        diceValues = new int[]{0, 0, 0, 0, 0, 0};
        diceHeld = new boolean[]{false, false, false, false, false, false};
        rowNames = getResources().getStringArray(R.array.MaxiYatzyArray);
        dice6Button.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false so the event is not consumed and normal list handling continues.
     */
    private boolean onBoardTouch(View v, MotionEvent event){
        scaleDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Each handled event changes the size by one step. A factor below 0.99 shrinks it down to 9
     * and a factor above 1.01 grows it up to 22. Returning false leaves the detector adding up the
     * scale until a step is taken, so a slow pinch still ends up changing the size.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Log.d(TAG, "detector.getScaleFactor()=" +  detector.getScaleFactor());
        if (detector.getScaleFactor() < 0.99 && textSize > 9) {
            textSize--;
            gameListView.invalidateViews();
            Log.i(TAG, "make text smaller!");
            return true;
        }else{
            if (detector.getScaleFactor() > 1.01 && textSize < 22) {
                textSize++;
                gameListView.invalidateViews();
                Log.i(TAG, "make text bigger!");
                return true;
            }
        }
        Log.i(TAG, "No scale change");
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.d(TAG, "onScaleBegin");
        return true;
    }

    /**
     * The size reached by pinching is stored for the mode, and automatic sizing is turned off for
     * the rest of this screen.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.d(TAG, "onScaleEnd");
        saveTextSize();
    }

    private void setPlayerColumnsVisibility() {
        Log.i(TAG, "playerView");
        layoutBinding.gameboard.tvNamePlayer2.setVisibility(numberOfPlayers >= 2 ? View.VISIBLE : View.GONE);
        layoutBinding.gameboard.tvNamePlayer3.setVisibility(numberOfPlayers >= 3 ? View.VISIBLE : View.GONE);
        layoutBinding.gameboard.tvNamePlayer4.setVisibility(numberOfPlayers >= 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the names from row 0 of gameBoard, so the board must exist first. In Maxi Yatzy each
     * label also shows that player's throwsLeft entry through a format string; in Yatzy it shows
     * only the name.
     */
    private void updatePlayerNameLabels(){
        //retrieve all propper name templates if MaxiYatzy and insert name and throws left for each player
        Log.i(TAG, "setNameAndThrows");
        if (isMaxiYatzy) {
            player1NameView.setText(getString(R.string.player_name_and_throws, gameBoard.get(0).get(1), throwsLeft[0]));
            player2NameView.setText(getString(R.string.player_name_and_throws, gameBoard.get(0).get(2), throwsLeft[1]));
            player3NameView.setText(getString(R.string.player_name_and_throws, gameBoard.get(0).get(3), throwsLeft[2]));
            player4NameView.setText(getString(R.string.player_name_and_throws, gameBoard.get(0).get(4), throwsLeft[3]));
        } else {
            player1NameView.setText(gameBoard.get(0).get(1));
            player2NameView.setText(gameBoard.get(0).get(2));
            player3NameView.setText(gameBoard.get(0).get(3));
            player4NameView.setText(gameBoard.get(0).get(4));
        }
    }

    /**
     * The drawable name is "dice" plus the value, with "2" added when the die is held: value 4
     * held gives "dice42", not held "dice4".
     */
    private void setDiceButtonImage(ImageButton diceButton, boolean held, int pos) {
        diceButton.setImageResource(
                getResources().getIdentifier(
                    held
                            ? "dice" + diceValues[pos] + "2"
                            : "dice" + diceValues[pos],
                    "drawable",
                    getPackageName()));
    }

    /**
     * The sixth die is drawn only in Maxi Yatzy, where diceHeld and diceValues have six entries.
     */
    private void refreshDiceImages() {
        setDiceButtonImage(dice1Button, diceHeld[0], 0);
        setDiceButtonImage(dice2Button, diceHeld[1], 1);
        setDiceButtonImage(dice3Button, diceHeld[2], 2);
        setDiceButtonImage(dice4Button, diceHeld[3], 3);
        setDiceButtonImage(dice5Button, diceHeld[4], 4);

        if (isMaxiYatzy) {
            setDiceButtonImage(dice6Button, diceHeld[5], 5);
        }
    }

    /**
     * "start" shows the start image on all six dice, including a hidden sixth die. Any
     * other value draws the current values.
     */
    private void setDiceImages(String toGet){
        // The "start" branch also sets the image of the sixth die, which in Yatzy mode is hidden.
        Log.i(TAG, "SetDiceImage, mode = " + toGet);

        if (toGet.equals("start")) {
            //set all dice to start picture
            dice1Button.setImageResource(getResources().getIdentifier("dice_start", "drawable", getPackageName()));
            dice2Button.setImageResource(getResources().getIdentifier("dice_start", "drawable", getPackageName()));
            dice3Button.setImageResource(getResources().getIdentifier("dice_start", "drawable", getPackageName()));
            dice4Button.setImageResource(getResources().getIdentifier("dice_start", "drawable", getPackageName()));
            dice5Button.setImageResource(getResources().getIdentifier("dice_start", "drawable", getPackageName()));
            dice6Button.setImageResource(getResources().getIdentifier("dice_start", "drawable", getPackageName()));
        } else {
            refreshDiceImages();
        }
    }

    /**
     * True enables the button and paints it green, false disables it and paints it red. Other
     * places call throwButton.setEnabled directly, which changes the state without changing the
     * colour.
     */
    private void setThrowButtonEnabled(boolean color) {
        Log.i(TAG, "slide_out_left_activity setThrowButton");

        if (color) {
            throwButton.setEnabled(true);
            throwButton.setBackgroundColor(greenColor);
        } else {
            throwButton.setEnabled(false);
            throwButton.setBackgroundColor(redColor);
        }
    }

    /**
     * lastMoveHighlightColors use the same resources as lastMoveColors, and hintColors the same as
     * playerColors.
     */
    private void loadColors() {
        greenColor = helper.getMyColor(R.color.ButtonColorGreen);
        redColor = helper.getMyColor(R.color.ButtonColorRed);
        backgroundColor2 = helper.getMyColor(R.color.BackgroundColor2);
        backgroundColor1 = helper.getMyColor(R.color.BackgroundColor1);
        playerColors[1] = helper.getMyColor(R.color.Player1color);
        playerColors[2] = helper.getMyColor(R.color.Player2color);
        playerColors[3] = helper.getMyColor(R.color.Player3color);
        playerColors[4] = helper.getMyColor(R.color.Player4color);
        lastMoveColors[1] = helper.getMyColor(R.color.LastMoveP1);
        lastMoveColors[2] = helper.getMyColor(R.color.LastMoveP2);
        lastMoveColors[3] = helper.getMyColor(R.color.LastMoveP3);
        lastMoveColors[4] = helper.getMyColor(R.color.LastMoveP4);
        lastMoveHighlightColors[1] = helper.getMyColor(R.color.LastMoveP1);
        lastMoveHighlightColors[2] = helper.getMyColor(R.color.LastMoveP2);
        lastMoveHighlightColors[3] = helper.getMyColor(R.color.LastMoveP3);
        lastMoveHighlightColors[4] = helper.getMyColor(R.color.LastMoveP4);
        hintColors[1] = helper.getMyColor(R.color.Player1color);
        hintColors[2] = helper.getMyColor(R.color.Player2color);
        hintColors[3] = helper.getMyColor(R.color.Player3color);
        hintColors[4] = helper.getMyColor(R.color.Player4color);
    }

    /**
     * The pulse starts 3000 ms later with an 800 ms cycle. pulseThrowButton checks newRollDone
     * only at that moment, so no pulse starts if a roll has already finished by then.
     */
    private void startPulseAnimation() {
        Log.d(TAG, "startPulseAnimationThrow");
        pulseHandler.postDelayed(() -> pulseThrowButton(800), 3000);
    }

    /**
     * Only a running animator is cancelled.
     */
    private void stopPulseAnimation() {
        Log.d(TAG, "stopPulseAnimationThrow");
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            Log.d(TAG, "stopPulseAnimationThrow 2");
            pulseAnimator.cancel();
        }
    }

    /**
     * Searches for the largest text size at which all rows fit, one step per pass, with passes
     * spaced by scheduleAutoTextSize. fromWhere tells the pass what the previous one did: "start"
     * or another label for a first or plain pass, the increase and decrease strings for a step in
     * that direction, and the ended string to settle. Each step redraws the list so the next pass
     * can measure it.
     */
    private void autoAdjustTextSize(String fromWhere) {
        Log.d(TAG, "autoTextSizeAdapter, auto START");
        final int boardOffset = helper.getStatusBarHeight();
        final int totalHeightShown = gameListView.getMeasuredHeight() - boardOffset;
        // Bottom edge of the last laid-out row, minus the same offset; 0 when the list has no
        // children yet.
        final int actualHeight = (gameListView.getChildCount() == 0 ? 0 : gameListView.getChildAt(gameListView.getChildCount() - 1).getBottom()) - boardOffset;

        // Pixels left free below the last row; this is negative when the rows overflow.
        final int rowHeightDiffTemp = totalHeightShown - actualHeight;

        Log.d(TAG, "autoTextSizeAdapter, autoTextSize = " + autoTextSize);
        Log.d(TAG, "autoTextSizeAdapter, textSize = " + textSize);
        Log.d(TAG, "autoTextSizeAdapter, measH " + totalHeightShown);
        Log.d(TAG, "autoTextSizeAdapter, actualH " + actualHeight);
        Log.d(TAG, "autoTextSizeAdapter, rowHeightDiffTemp available = " + rowHeightDiffTemp);
        Log.d(TAG,"autoTextSizeAdapter, fromWhere = " + fromWhere);
        Log.d(TAG,"autoTextSizeAdapter, gameListView.getChildCount() = " + gameListView.getChildCount());
        Log.d(TAG,"autoTextSizeAdapter, TOTAL_ROW+1 = " + (rowCount + 1));

        if (autoTextSize) {
            Log.d(TAG,"autoTextSizeAdapter, check1: " + (actualHeight <= totalHeightShown && actualHeight != 0) + (textSize < 23) + " = " + ((actualHeight <= totalHeightShown && actualHeight != 0) && (textSize < 23)));
            Log.d(TAG,"autoTextSizeAdapter, check2: " + (textSize > 8) + "");

            // Measuring is only meaningful when every row is laid out, which happens only when all
            // rowCount + 1 rows fit on screen.
            if (gameListView.getChildCount() == (rowCount + 1)) { //check that all rows are available
                // Settling: the free space is added to the sum-row spare, the size is saved (which
                // turns automatic sizing off) and the adapter is set again so the rows are
                // inflated with the new heights.
                if (fromWhere.equals(getString(R.string.ended))) {
                    //adjust row diff with same as available space and save settings (invoke new adapter for gameboard)
                    Log.d(TAG,"autoTextSizeAdapter, old diff " + rowHeightDiff);
                    Log.d(TAG,"autoTextSizeAdapter, adding to diff " + rowHeightDiffTemp);
                    rowHeightDiff += rowHeightDiffTemp;
                    Log.d(TAG,"autoTextSizeAdapter, new diff " + rowHeightDiff);
                    saveTextSize();
                    gameListView.setAdapter(gameBoardAdapter);
                } else {
                    // The rows fit. After a shrink this is the first size that fits, so the search
                    // settles. Otherwise the size grows by one and the fit is checked again.
                    // Growing stops at 23.
                    if ((actualHeight <= totalHeightShown && actualHeight != 0) && textSize < 23) {
                        if (fromWhere.equals(getString(R.string.decrease))) {
                            Log.d(TAG,"autoTextSizeAdapter, increase, from decrease");
                            //free text must be bigger than max, redraw and retreat
                            gameListView.invalidateViews();
                            scheduleAutoTextSize(getString(R.string.ended));
                        } else {
                            Log.d(TAG, "autoTextSizeAdapter, increase!");

                            //free text and smaller than max, increase and test again
                            textSize ++;
                            Log.d(TAG, "autoTextSizeAdapter, new textSize = " + textSize);
                            gameListView.invalidateViews();
                            scheduleAutoTextSize(getString(R.string.increase));
                        }
                    } else {
                        // The rows overflow: shrink by one, down to 8. After a growth step this
                        // smaller size is the largest that fit, so the next pass settles;
                        // otherwise shrinking continues. At 8 or below nothing more is scheduled
                        // and the search stops.
                        if (textSize > 8) {
                            Log.d(TAG, "autoTextSizeAdapter, decrease!");

                            //text to big but bigger than min, decrement and test again
                            Log.d(TAG, "autoTextSizeAdapter, textSize > textSize_min - 1 = " + (textSize > 8));
                            textSize--;
                            Log.d(TAG, "autoTextSizeAdapter, new textSize = " + textSize);
                            if (fromWhere.equals(getString(R.string.increase))) {
                                Log.d(TAG,"autoTextSizeAdapter, saveTextSize");
                                scheduleAutoTextSize(getString(R.string.ended));
                            } else {
                                scheduleAutoTextSize(getString(R.string.decrease));
                            }

                            gameListView.invalidateViews();
                        }
                    }
                }
            } else {
                Log.d(TAG, "autoTextSizeAdapter, decrease!");

                //not enough rows to check with, possible that not all rows are the same size. Must set text smaller and calculate again
                Log.d(TAG, "autoTextSizeAdapter, gameListView.getChildCount() < TOTAL_ROW+1 = " + (gameListView.getChildCount() < rowCount+1));
                textSize--;
                Log.d(TAG, "autoTextSizeAdapter, new textSize = " + textSize);
                scheduleAutoTextSize("not same number of rows");

                gameListView.invalidateViews();
            }
        }

        Log.d(TAG, "autoTextSizeAdapter, auto END");
    }

    /**
     * Queues the next animation tick after the timeOfDiceRolls_ms resource.
     */
    private void scheduleRollCompletion() {
        final int delayMillis = getResources().getInteger(R.integer.timeOfDiceRolls_ms);
        rollHandler.postDelayed(rollCompletionTask, delayMillis);
    }

    /**
     * One animation tick. While rollCount is below numberOfDiceRolls, new values are generated
     * with the hold flags and drawn; the tick that reaches the total only finishes. With a total
     * of 3, ticks 1 and 2 generate values and tick 3 enables scoring, so values are generated
     * total - 1 times. The finishing tick sets newRollDone and canPutValues and redraws the list,
     * so getView shows point previews.
     */
    private final Runnable rollCompletionTask = new Runnable() {
        @Override
        public void run() {
            rollCount++;
            final int totalRolls = getResources().getInteger(R.integer.numberOfDiceRolls);

            if (rollCount < totalRolls) {
                // Still need more rolls
                canPutValues = false;
                helper.generateThrow(diceValues, diceHeld);
                setDiceImages("");

                scheduleRollCompletion();
            } else {
                // Done with all rolls
                Log.i(TAG, "new throw has been completed");
                rollCount = 0;
                newRollDone = true;
                gameListView.invalidateViews();

                canPutValues = true;
                // throwsLeft was already decremented in throwDice, so this checks the count after
                // the roll just made; at 0 the button stays disabled and turns red.
                if (throwsLeft[currentPlayer - 1] > 0) {
                    throwButton.setEnabled(true);
                } else {
                    setThrowButtonEnabled(false);
                }

                // Remove pending roll callbacks
                rollHandler.removeCallbacks(rollCompletionTask);
            }
        }
    };

    /**
     * Each call queues one pass after the timeForAutoTextSize_ms resource, which gives the list
     * time to lay out the last change.
     */
    private void scheduleAutoTextSize(String fromWhere) {
        Log.d(TAG, "autoTextSizeAdapter, autoTextSize = " + autoTextSize + ", fromWhere = " + fromWhere);
        textSizeHandler.postDelayed(() -> autoAdjustTextSize(fromWhere), getResources().getInteger(R.integer.timeForAutoTextSize_ms));
        Log.d(TAG, "autoTextSizeAdapter, auto timer set");
    }

    /**
     * Stores the size under the key of the current mode and turns automatic sizing off, so later
     * queued passes do nothing.
     */
    private void saveTextSize() {
        Log.d(TAG, "saveTextSize");
        if (isMaxiYatzy) {
            helper.saveTextSize(getString(R.string.textSizeMYOfflinePrefKey), textSize);
        } else {
            helper.saveTextSize(getString(R.string.textSizeYOfflinePrefKey), textSize);
        }
        autoTextSize = false;
    }

    /**
     * Called for every bound row. After a roll it writes the points the current dice would score
     * as a hint in the current player's empty cell on scorable rows, or clears that hint when they
     * would score nothing. With no roll this turn it clears any non-blank hint in all four
     * columns, so previews do not outlive a turn.
     */
    private void writeTempPoints(GameBoardRowBinding customGameBinding) {
        Log.i(TAG, "writeTempPoints, playersTurn = " + currentPlayer);
        try {
            if (customGameBinding != null){

                if (newRollDone) {
                    boolean exclude;
                    //exclude name and sum rows
                    String WhichRow = customGameBinding.column0.getText().toString();

                    // The name row and the sum rows 7, 8 and rowCount never get a preview.
                    exclude = WhichRow.equals(rowNames[0]) ||
                            WhichRow.equals(rowNames[7]) ||
                            WhichRow.equals(rowNames[8]) ||
                            WhichRow.equals(rowNames[rowCount]);

                    Log.d(TAG, "writeTempPoints, whichRow = " + WhichRow);

                    if (!exclude) {
                        //copy of the dice values
                        int[] copyOfDiceValues = new int[diceValues.length];
                        System.arraycopy(diceValues, 0, copyOfDiceValues, 0, copyOfDiceValues.length);
                        int thisRowGivesPoints = diceCalculator.getResult(copyOfDiceValues, customGameBinding.column0.getText().toString(), allRowNames);
                        Log.i(TAG, "writeTempPoints, points = "+thisRowGivesPoints);

                        if (thisRowGivesPoints != zeroValue) {
                            //write temporary what points are at stake
                            switch (currentPlayer) {
                                case 1: {
                                    if (customGameBinding.column1.getText().toString().equals(getString(R.string.blank))) {
                                        Log.i(TAG, "writeTempPoints, set points!");
                                        customGameBinding.column1.setHint(String.valueOf(thisRowGivesPoints));
                                    }
                                    break;
                                }
                                case 2: {
                                    if (customGameBinding.column2.getText().toString().equals(getString(R.string.blank))) {
                                        Log.i(TAG, "writeTempPoints, set points!");
                                        customGameBinding.column2.setHint(String.valueOf(thisRowGivesPoints));
                                    }
                                    break;
                                }
                                case 3: {
                                    if (customGameBinding.column3.getText().toString().equals(getString(R.string.blank))) {
                                        Log.i(TAG, "writeTempPoints, set points!");
                                        customGameBinding.column3.setHint(String.valueOf(thisRowGivesPoints));
                                    }
                                    break;
                                }
                                case 4: {
                                    if (customGameBinding.column4.getText().toString().equals("")) {
                                        Log.i(TAG, "writeTempPoints, set points!");
                                        customGameBinding.column4.setHint(String.valueOf(thisRowGivesPoints));
                                    }
                                    break;
                                }
                            }
                        } else {
                            Log.i(TAG, "writeTempPoints, no points, set no temp!");

                            // Index 0 of this array is the label column, so currentPlayer picks
                            // that player's own column.
                            new TextView[]{customGameBinding.column0, customGameBinding.column1, customGameBinding.column2,
                                    customGameBinding.column3, customGameBinding.column4}[currentPlayer].setHint(""); //current player's column, make empty
                        }
                    }
                }else{
                    Log.i(TAG, "newThrownBeenDone = false");

                    if (customGameBinding.column1.getHint() != null && !customGameBinding.column1.getHint().toString().equals(getString(R.string.blank))) {
                        customGameBinding.column1.setHint(""); //column 1, make empty
                    }
                    if (customGameBinding.column2.getHint() != null && !customGameBinding.column2.getHint().toString().equals(getString(R.string.blank))) {
                        customGameBinding.column2.setHint(""); //column 2, make empty
                    }
                    if (customGameBinding.column3.getHint() != null && !customGameBinding.column3.getHint().toString().equals(getString(R.string.blank))) {
                        customGameBinding.column3.setHint(""); //column 3, make empty
                    }
                    if (customGameBinding.column4.getHint() != null && !customGameBinding.column4.getHint().toString().equals(getString(R.string.blank))) {
                        customGameBinding.column4.setHint(""); //column 4, make empty
                    }
                }
            }else{
                Log.i(TAG, "writeTempPoints, customBinding == null");
            }
        }catch (Exception e){
            helper.reportError("writeTempPoints",e,TAG);
        }
    }

    /**
     * Clears all four name backgrounds with colour 0, paints the name of player i in its last-move
     * colour, and queues the delayed throw-button pulse. A value outside 1 to 4 only logs and
     * paints no name.
     */
    private void setPlayerColor(int i) {
        Log.d(TAG, "setNewPlayerColor");
        //reset all name colors
        player1NameView.setBackgroundColor(zeroValue);
        player2NameView.setBackgroundColor(zeroValue);
        player3NameView.setBackgroundColor(zeroValue);
        player4NameView.setBackgroundColor(zeroValue);

        Log.d(TAG, "turn=" + i);
        switch (i) {
            case 1: {
                player1NameView.setBackgroundColor(lastMoveColors[1]);
                break;
            }
            case 2: {
                player2NameView.setBackgroundColor(lastMoveColors[2]);
                break;
            }
            case 3: {
                player3NameView.setBackgroundColor(lastMoveColors[3]);
                break;
            }
            case 4: {
                player4NameView.setBackgroundColor(lastMoveColors[4]);
                break;
            }
            default: Log.d(TAG, getString(R.string.SQL_default));
        }

        startPulseAnimation();
    }

    private void recalculateSums() {
        Log.i(TAG, "Enter calculate_sums");

        // The helper returns the board with its sum rows recalculated; notifyDataSetChanged then
        // redraws the list.
        gameBoard = helper.calculateSums(numberOfPlayers, gameBoard);

        //update screen
        gameBoardAdapter.notifyDataSetChanged();

        Log.i(TAG, "Exit calculate_sums");
    }

    private void endTurn() {
        Log.d(TAG, "Enter EndTurn");
        // Clearing newRollDone first makes the next redraw wipe this turn's previews.
        newRollDone = false;

        //resets the turn
        if (!isMaxiYatzy) {
            // Yatzy throws that were not used are lost at the end of a turn; Maxi Yatzy keeps
            // them, and nextPlayer adds 3 to the new player's count.
            throwsLeft[currentPlayer-1] = 0; //reset throws left
        }

        //release all current dice
        toggleDiceHold(null, false);

        setDiceImages("start");
        throwsLeftView.setText(String.valueOf(throwsLeft[currentPlayer-1]));

        inputLocked = true;
        canPutValues = false;
        throwButton.setEnabled(true);
        setThrowButtonEnabled(true);

        for (int element=0;element<diceValues.length; element++){
            diceHeld[element] = false;
            diceValues[element] = 0;
        }
        Log.d(TAG, "Exit EndTurn");
    }

    /**
     * Takes back the last confirmed score: restores the dice of that move, steps play back to the
     * previous player through nextPlayer(-1), blanks the scored cell and recalculates the sums.
     * canPutValues and newRollDone are set so the restored player can preview and confirm a cell
     * again, and the throw button stays disabled. Does nothing once undoRowHolder is null, which
     * startNewThrow sets when the next throw begins.
     */
    public void undoLastMove() {

        Log.i(TAG, "onClickUndo");
        if (undoRowHolder != null) {

            if (lastRowHolder != null) {
                Log.d(TAG, lastRowHolder.column0.getText().toString());
            }

            Log.d(TAG, "undoDice " +  Arrays.toString(undoDiceValues));
            //undo dice
            diceValues = undoDiceValues.clone();

            Log.d(TAG, "throwDice " + Arrays.toString(diceValues));

            //enable input
            setThrowButtonEnabled(false);
            // Set before nextPlayer so the dice state is ready when the list redraws.
            canPutValues = true;
            newRollDone = true;

            Log.d(TAG, "nextPlayer old = " + currentPlayer);

            //undo player
            nextPlayer(-1);

            Log.d(TAG, "nextPlayer new = " + currentPlayer);

            //undo points
            Log.d(TAG, "undoWhichRow " + undoRow);
            Log.d(TAG, "remove placed points " + gameBoard.get(undoRow).get(currentPlayer));
            // The placed cell is blanked and the sum rows follow.
            gameBoard.get(undoRow).set(currentPlayer, getString(R.string.blank));
            recalculateSums();

            //reset holders
            undoRowHolder = null;
            // Reset to five zeros in both modes; a confirmed score assigns a full-length clone
            // before undo can run again.
            undoDiceValues = new int[]{0, 0, 0, 0, 0};
            undoRow = 0;

            //put gui in right mode
            setDiceImages("");
            gameListView.invalidateViews();
            undoButton.setEnabled(false);
        }
    }

    /**
     * Finished games are not saved, because endGame has already cleared the table and the board
     * holds final scores.
     */
    private void saveUnfinishedGame() {
        if (!isGameOver()){
            saveToDatabase();
        }
    }

    /**
     * The game is over when no score row from 1 to rowCount - 1 is blank for any player in play.
     * Sum rows hold "0" or "(0)" from the start, so they never count as blank. Any exception
     * reports false.
     */
    private boolean isGameOver() {
        Log.i(TAG, "Enter isThereAWinner");

        //check points on all but name row (first) and sum row (last)
        try {
            for(int player=1; player<=numberOfPlayers; player++) {
                for (int row = 1; row < rowCount; row++) {
                    if (gameBoard.get(row).get(player).equals(getString(R.string.blank))) {
                        Log.d(TAG, "No winner yet");
                        return false;
                    }
                }
            }

            Log.d(TAG, "There is a winner!");
            return true;

        }catch (Exception e){
            helper.reportError("isThereAWinner",e,TAG);
        }

        return false;
    }

    /**
     * Locks throws, scoring and dice holds for good and clears the saved game.
     */
    private void endGame() {
        inputLocked = true;
        throwButton.setEnabled(false);
        canPutValues = false;
        diceEnabled = false;

        //clear database
        scoreDatabase.clearYatzyTable();
    }

    /**
     * Finds the highest total in row rowCount and joins tied names with the "and" string: totals
     * 250, 270, 270 give player 2's name, then " and " plus player 3's name. On success it also
     * shows the winner dialog and ends the game. A total that does not parse as a number makes
     * this return an empty string without the dialog.
     */
    private String getWinnerName() {
        Log.d(TAG, "PlayTheGame: Enter playerWhoWon");
        StringBuilder theWinnerName = new StringBuilder(gameBoard.get(0).get(1));
        // Player 1's total is parsed outside the try block, so a non-numeric total there throws
        // out to the caller.
        int winnerPoints = Integer.parseInt(gameBoard.get(rowCount).get(1));
        String toShow = "";
        try {
            for (int player = 2; player <= numberOfPlayers; player++) {
                if (Integer.parseInt(gameBoard.get(rowCount).get(player)) > winnerPoints) {
                    theWinnerName = new StringBuilder(gameBoard.get(0).get(player));
                    winnerPoints = Integer.parseInt(gameBoard.get(rowCount).get(player));
                } else {
                    if (Integer.parseInt(gameBoard.get(rowCount).get(player)) == winnerPoints) {
                        theWinnerName.append(getString(R.string._and_)).append(gameBoard.get(0).get(player));
                    }
                }
            }

            toShow = theWinnerName.toString();

            showWinnerDialog(toShow);
            endGame();

        } catch (Exception e) {
            Log.i(TAG, "playerWhoWon: e=" + e);
        }

        Log.d(TAG, "PlayTheGame: Exit playerWhoWon");

        return toShow;
    }

    /**
     * Stores one high-score entry per player in play, with the total from row rowCount and the
     * game type string "maxiYatzy" or "Yatzy".
     */
    private void saveHighScores() {
        Log.i(TAG, "Enter saveHighScoreToDB");
        try {
            Log.i(TAG, "saveHighScoreToDB: Try to save");

            //open database if needed
            if (!scoreDatabase.isDatabaseOpen()){
                Log.i(TAG, "open datebase");
                scoreDatabase.openDatabase();
            }

            for(int player=1; player<=numberOfPlayers; player++) {
                Log.i(TAG, " player:" + gameBoard.get(0).get(player) + " score:" + gameBoard.get(gameBoard.size() - 1).get(player));
                //insert row
                scoreDatabase.insertHighScore(
                        gameBoard.get(0).get(player),
                        gameBoard.get(rowCount).get(player),
                        isMaxiYatzy ? "maxiYatzy" : "Yatzy");
            }
        }catch (Exception e){
            helper.reportError("saveHighScoreToDB: write to db",e,TAG);
        }
        Log.i(TAG, "saveHighScoreToDB saved!");
    }

    /**
     * First-tap preview: when WhichRow differs from pendingRow, the result goes into the current
     * player's cell as a hint on the hint colour. The previously previewed cell gets its last-move
     * colour back, and its hint is blanked if it showed the no-points string. A second tap on the
     * same row changes nothing here.
     */
    private void setTempPoints(GameBoardRowBinding customGameBinding, String result, int WhichRow) {
        try {
            Log.i(TAG, "setTempPoints playersTurn: " + currentPlayer);
            Log.i(TAG, "setTempPoints points: " + result);
            Log.i(TAG, "setTempPoints WhichRow: " + WhichRow);
            Log.i(TAG, "setTempPoints customBinding 1: " + customGameBinding.column0.getText().toString());
            if (lastRowHolder != null) {
                Log.i(TAG, "setTempPoints lastVH: " + lastRowHolder.column0.getText().toString());
            }

            if (pendingRow != WhichRow) { //if current whichRow is NOT last selected WhichRow
                Log.i(TAG, "setTempPoints rowPressed != WhichRow");
                //change points to a hint on the rowPressed selected
                switch (currentPlayer) {
                    case 1: {
                        customGameBinding.column1.setHint(result);
                        customGameBinding.column1.setBackgroundColor(hintColors[currentPlayer]);

                        //check if there has been a last WhichRow saved, if so, check if its hint is original no points for that player
                        if (lastRowHolder != null) {
                            Log.i(TAG, "setTempPoints lastVH != null");

                            lastRowHolder.column1.setBackgroundColor(lastMoveColors[currentPlayer]);
                            if (lastRowHolder.column1.getHint().equals(getString(R.string.no_points))) {
                                lastRowHolder.column1.setHint(getString(R.string.blank)); //column 1, make empty
                            }
                        }
                        break;
                    }
                    case 2: {
                        customGameBinding.column2.setHint(result);
                        customGameBinding.column2.setBackgroundColor(hintColors[currentPlayer]);

                        //check if there has been a last WhichRow saved, if so, check if its hint is original no points for that player
                        if (lastRowHolder != null) {
                            Log.i(TAG, "setTempPoints lastVH != null");

                            lastRowHolder.column2.setBackgroundColor(lastMoveColors[currentPlayer]);
                            if (lastRowHolder.column2.getHint().equals(getString(R.string.no_points))) {
                                lastRowHolder.column2.setHint(getString(R.string.blank)); //column 2, make empty
                            }
                        }
                        break;
                    }
                    case 3: {
                        customGameBinding.column3.setHint(result);
                        customGameBinding.column3.setBackgroundColor(hintColors[currentPlayer]);

                        //check if there has been a last WhichRow saved, if so, check if its hint is original no points for that player
                        if (lastRowHolder != null) {
                            Log.i(TAG, "setTempPoints lastVH != null");

                            lastRowHolder.column3.setBackgroundColor(lastMoveColors[currentPlayer]);
                            if (lastRowHolder.column3.getHint().equals(getString(R.string.no_points))) {
                                lastRowHolder.column3.setHint(getString(R.string.blank)); //column 3, make empty
                            }
                        }
                        break;
                    }
                    case 4: {
                        customGameBinding.column4.setHint(result);
                        customGameBinding.column4.setBackgroundColor(hintColors[currentPlayer]);

                        //check if there has been a last WhichRow saved, if so, check if its hint is original no points for that player
                        if (lastRowHolder != null) {
                            Log.i(TAG, "setTempPoints lastVH != null");

                            lastRowHolder.column4.setBackgroundColor(lastMoveColors[currentPlayer]);
                            if (lastRowHolder.column4.getHint().equals(getString(R.string.no_points))) {
                                lastRowHolder.column4.setHint(getString(R.string.blank)); //column 4, make empty
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            helper.reportError("setTempPoints",e,TAG);
        }
    }

    /**
     * Runs only while the current player has throws left. It starts the roll, clears the text of
     * any cell previewed this turn, uses up one throw and resets pendingRow so the next score tap
     * is again a first tap. With 3 throws the counter goes 2, 1, 0, and at 0 the button stays
     * disabled. The pulse is stopped whether or not a throw happened.
     */
    private void throwDice() {
        Log.i(TAG, "ThrowTheDice");
        try {
            if (throwsLeft[currentPlayer - 1] > 0) {
                // Started before the counter is decremented; the roll itself finishes later on
                // rollHandler.
                startNewThrow(); //starts the animation and plays the sound

                //Remove temporary points from WhichRow holder from list (reset the cell, but only if this player had placed temporary point in that cell)
                Log.i(TAG, "lastVH != null = " + (lastRowHolder != null));

                if (lastRowHolder != null) {
                    Log.i(TAG, "ThrowTheDice, lastVH != null, playersTurn = " + currentPlayer);
                    switch (currentPlayer) {
                        case 1: {
                            lastRowHolder.column1.setBackgroundColor(hintColors[1]);
                            lastRowHolder.column1.setText("");
                            break;
                        }
                        case 2: {
                            lastRowHolder.column2.setBackgroundColor(hintColors[2]);
                            lastRowHolder.column2.setText("");
                            break;
                        }
                        case 3: {
                            lastRowHolder.column3.setBackgroundColor(hintColors[3]);
                            lastRowHolder.column3.setText("");
                            break;
                        }
                        case 4: {
                            lastRowHolder.column4.setBackgroundColor(hintColors[4]);
                            lastRowHolder.column4.setText("");
                            break;
                        }
                    }
                    lastRowHolder = null;
                }

                throwsLeft[currentPlayer - 1]--;
                pendingRow = 0;

                throwsLeftView.setText(String.valueOf(throwsLeft[currentPlayer - 1]));
            }

            if (throwsLeft[currentPlayer - 1] <= 0) {
                throwButton.setEnabled(false);
            }

            stopPulseAnimation();
        }catch (Exception e) {
            Log.d(TAG, "ThrowTheDice: e=" + e);
        }
    }

    /**
     * Dropping undoRowHolder ends undo for the previous move as soon as a new throw begins. The
     * throw button is disabled until rollCompletionTask decides whether to enable it again, and
     * the sound plays at once.
     */
    private void startNewThrow() {
        Log.i(TAG, "Enter newThrowDice");

        try {
            undoRowHolder = null;
            inputLocked = true;
            throwButton.setEnabled(false);

            playDiceSound();
            scheduleRollCompletion(); //this will eventually set the throw button to valid

            inputLocked = false;
            undoButton.setEnabled(false);

            Log.i(TAG, "Exit newThrowDice");
        }catch (Exception e){
            helper.reportError("newThrowDice",e,TAG);
        }
    }

    /**
     * Grows the throw button to 1.3 times its width and 1.1 times its height and back, endlessly,
     * until stopPulseAnimation cancels it; it only starts while no roll has finished this turn.
     */
    private void pulseThrowButton(long duration) {
        Log.d(TAG,"pulseHandler, newThrownBeenDone= = " + newRollDone);
        if (!newRollDone) {
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    throwButton,
                    PropertyValuesHolder.ofFloat("scaleX", 1.3f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.1f)
            );
            pulseAnimator.setDuration(duration);
            pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            pulseAnimator.start();
        }
    }

    /**
     * Moves the turn by i, which is 1 forward or -1 back for undo, wrapping between 1 and
     * numberOfPlayers: with 4 players, 4 + 1 gives 1 and 1 - 1 gives 4. Going back first takes
     * away the 3 throws that going forward gave the player who is losing the turn. Then it checks
     * for the end of the game: either the winner is shown and the saved game cleared, or the name
     * labels are refreshed.
     */
    private void nextPlayer(int i) {
        Log.d(TAG, "Enter nextPlayer");

        try {
            if (i<0){
                throwsLeft[currentPlayer-1] -=3;
            }

            //change turn
            currentPlayer += i;

            //update graphical player
            if (currentPlayer > numberOfPlayers) {
                currentPlayer = 1;
            } else {
                if (currentPlayer < 1) {
                    currentPlayer = numberOfPlayers;
                }
            }

            Log.d(TAG, "playersTurn=" + currentPlayer);

            setPlayerColor(currentPlayer);

            //update currently remaining number of throws
            Log.d(TAG, "throwsLeft[playersTurn - 1]=" + throwsLeft[currentPlayer - 1]);
            if (i>0){
                // Added after the wrap, so the player taking over gets the 3 new throws.
                throwsLeft[currentPlayer - 1] += 3;
            }
            Log.d(TAG, "throwsLeft[playersTurn - 1]=" + throwsLeft[currentPlayer - 1]);

            throwsLeftView.setText(String.valueOf(throwsLeft[currentPlayer - 1]));

            // The player taking over loses their last-move highlight; the other players keep
            // theirs.
            playerRowNames[currentPlayer] = "";
            gameListView.invalidateViews();

        } catch (Exception e) {
            Log.d(TAG, "nextPlayer: e=" + e);
        }

        if (isGameOver()) {
            canPutValues = false;
            inputLocked = true;
            String toShow = getString(R.string.the_winner_is, getWinnerName());
            Log.i(TAG, toShow);

            //clear database
            scoreDatabase.clearYatzyTable();

            helper.showToast(toShow, Toast.LENGTH_SHORT);

        } else {
            updatePlayerNameLabels();
        }

        Log.d(TAG, "Exit nextPlayer");

    }

    /**
     * Two-tap scoring on the current player's cell. It works only after a roll (canPutValues),
     * never on sum rows and never on a cell that already holds a value. It computes the points for
     * the row label, shown as the no-points string when the result is zeroValue. The first tap on
     * a row previews the points and records lastRowHolder and pendingRow. A second tap on the same
     * row writes the points, records undo data, ends the turn and passes play on.
     */
    private void onScoreboardClick(GameBoardRowBinding customGameBinding){
        Log.i(TAG, "onClickListenerOnclickScoreboard");

        if (canPutValues) {
            String result = getString(R.string.blank); //container for calculated score
            String row = getString(R.string.blank); //container for name

            try {

                row = customGameBinding.column0.getText().toString();
                Log.i(TAG, "row = " + row);

            } catch (Exception e) {
                helper.reportError("onClickListenerOnclickScoreboard: read row",e,TAG);
            }

            boolean exclude = row.equals(rowNames[7]) ||
                    row.equals(rowNames[8]) ||
                    row.equals(rowNames[rowCount]);

            //exclude certain rows
            if (!exclude) {
                try {
                    int whichRow = helper.findRowInt(gameBoard, row);

                    //check no points already have been set - if not, this call is temporary
                    if (gameBoard.get(whichRow).get(currentPlayer).equals(getString(R.string.blank))) {
                        try {
                            int[] copyOfDiceValues;
                            // The copy matches the number of dice of the mode, so only the dice in
                            // play are scored.
                            if (isMaxiYatzy) {
                                copyOfDiceValues = new int[6];
                            } else {
                                copyOfDiceValues = new int[5];
                            }
                            System.arraycopy(diceValues, 0, copyOfDiceValues, 0, copyOfDiceValues.length);
                            int resultPoints = diceCalculator.getResult(copyOfDiceValues, row, allRowNames);
                            result = resultPoints == zeroValue ?
                                    getString(R.string.no_points) :
                                    String.valueOf(resultPoints);
                            Log.i(TAG, "result = " + result);

                        } catch (Exception e) {
                            helper.reportError("onClickListenerOnclickScoreboard: get result and set text:",e.toString(),TAG);
                        }

                        if (pendingRow == whichRow) { //second press
                            Log.i(TAG, "set points to row " + whichRow);

                            //set points
                            gameBoard.get(whichRow).set(currentPlayer, result); // game board

                            // calculate the sum of subSum and savePoint in uppSum
                            recalculateSums();

                            //close temp view
                            pendingRow = 0;

                            // Recorded before nextPlayer, which only empties the entry of the
                            // player taking over, so this player's highlight stays.
                            playerRowNames[currentPlayer] = helper.findRowStringId(row, rowNames); //add row to player list

                            //save these dices
                            undoDiceValues = diceValues.clone();
                            Log.d(TAG, "undoDice = " + Arrays.toString(diceValues));
                            undoRow = whichRow;
                            undoRowHolder = lastRowHolder;
                            lastRowHolder = null; //last row cleared
                            endTurn();

                            // change player
                            nextPlayer(1);

                            // Undo is enabled only after the turn has moved on, so undoLastMove
                            // always steps back exactly one player, and not once the game is over.
                            undoButton.setEnabled(!isGameOver());


                        } else { //first press on cell
                            //update rowPressed
                            Log.i(TAG, "update first press");

                            setTempPoints(customGameBinding, result, whichRow);

                            lastRowHolder = customGameBinding; //save player and position on last selected WhichRow
                            pendingRow = whichRow; //save rowPressed line

                        }//first press

                    } else {//already points in selected position
                        Log.d(TAG, "Already points in selected position");
                    }//points or not

                } catch (Exception e) {
                    Log.d(TAG, "onClickListenerOnclickScoreboard: EndTurn(): e=" + e);
                    helper.reportError("onClickListenerOnclickScoreboard: EndTurn()", e, TAG);

                }//try catch for action
            }//check if correct row have been chosen
        }//check for putvalues
        Log.i(TAG, "Exit onClickListenerOnclickScoreboard");

    }

    /**
     * With shouldToggle true, a tap flips the hold of the die whose view id matches and redraws
     * it. It works only when input is not locked and a throw has happened, that is when the first
     * die is not 0. The throw button is then enabled only if at least one die is free and throws
     * remain. With shouldToggle false every hold is released and view is not used, so null is
     * allowed. Everything is skipped once endGame has run.
     */
    private void toggleDiceHold(View view, boolean shouldToggle){
        if (diceEnabled) {
            if (shouldToggle){
                if (!inputLocked && diceValues[0] != 0) {
                    int id = view.getId();
                    if (id == R.id.dice1ImageButton) {
                        diceHeld[0] = !diceHeld[0];
                        setDiceButtonImage(dice1Button, diceHeld[0], 0);
                    } else if (id == R.id.dice2ImageButton) {
                        diceHeld[1] = !diceHeld[1];
                        setDiceButtonImage(dice2Button, diceHeld[1], 1);
                    } else if (id == R.id.dice3ImageButton) {
                        diceHeld[2] = !diceHeld[2];
                        setDiceButtonImage(dice3Button, diceHeld[2], 2);
                    } else if (id == R.id.dice4ImageButton) {
                        diceHeld[3] = !diceHeld[3];
                        setDiceButtonImage(dice4Button, diceHeld[3], 3);
                    } else if (id == R.id.dice5ImageButton) {
                        diceHeld[4] = !diceHeld[4];
                        setDiceButtonImage(dice5Button, diceHeld[4], 4);
                    } else if (id == R.id.dice6ImageButton) {
                        diceHeld[5] = !diceHeld[5];
                        setDiceButtonImage(dice6Button, diceHeld[5], 5);
                    }

                    throwButton.setEnabled(!areAllDiceHeld(diceHeld,diceHeld.length) && throwsLeft[currentPlayer - 1] != zeroValue);
                }
            } else {
                Arrays.fill(diceHeld, false);
                refreshDiceImages();
            }
        }
    }

    /**
     * Checks entries end - 1 down to 0 by recursion: end 5 with all true returns true, and any
     * false returns false at once. An end of 0 throws inside the try block and returns false.
     */
    private boolean areAllDiceHeld(boolean[] a, int end){
        try{
            if (!a[end-1]) {
                return false;
            }

            if (end > 1) {
                return areAllDiceHeld(a, --end);
            }
        } catch(Exception e) {
            Log.d(TAG, "sumOfBooleanArray: e=" + e);
            return false;
        }
        return true;
    }

    /**
     * With null values a new board is built: names from the intent extras "name1" to "name4"
     * (default "Player" plus the number), blank score cells and zero sums. Otherwise the board and
     * game state are restored from the saved rows. Either way the turn colour and pulse are set
     * and a text-size search is queued.
     */
    private void updateGameBoard(List<ScoreEntry> values) {
        if (values == null) {
            Log.d(TAG, "UpdateGameBoard: values == null");

            //var = null, must start a new game from scratch
            gameBoard = helper.createGameBoard(rowNames);

            gameBoard.get(0).set(0, rowNames[0]);
            for (int player=1; player <= 4; player++) {
                //player names from the intent
                String namePlayer = getIntent().getStringExtra("name" +player) == null ? "Player" + player : getIntent().getStringExtra("name" +player);
                gameBoard.get(0).set(player, namePlayer);
            }

            setDiceImages("start");

            //populate the gameboard
            for (int row = 1; row <= rowCount; row++) {
                gameBoard.get(row).set(0, rowNames[row]);

                //no points, sum rows start at zero
                String temp = "";
                // Rows 7 and rowCount start at "0" and row 8 at "(0)", so the end-of-game check
                // never finds them blank.
                if (row == 7 || row == rowCount) {
                    temp = "0";
                } else if (row == 8) {
                    temp = "(0)";
                }

                for (int player= 1; player <= 4; player++) {
                    gameBoard.get(row).set(player, temp);
                }
            }

        } else { //there already are values, this must be a saved game
            Log.d(TAG, "UpdateGameBoard: values != null");

            //check of which mode this game is
            if (values.size() > 24) {
                setMaxiYatzyMode();
            } else {
                setYatzyMode();
            }

            gameBoard = helper.createGameBoard(rowNames);

            Log.i(TAG, "values.size()=" + values.size());
            for(int row = 0; row <gameBoard.size(); row++) {

                try {
                    gameBoard.get(row).set(0, values.get(row).getRowName());
                    gameBoard.get(row).set(1, values.get(row).getPlayer1());
                    gameBoard.get(row).set(2, values.get(row).getPlayer2());
                    gameBoard.get(row).set(3, values.get(row).getPlayer3());
                    gameBoard.get(row).set(4, values.get(row).getPlayer4());
                } catch(Exception e) {
                    Log.d(TAG, "Updating Gameboard: else: getRowName: e=" + e);
                }

                Log.i(TAG, row + " rowName:" + gameBoard.get(row).get(0) + " player1:" + gameBoard.get(row).get(1) + " player2:" + gameBoard.get(row).get(2) + " player3:" + gameBoard.get(row).get(3) + " player4:" + gameBoard.get(row).get(4));
            }

            //check for other info
            try {
                // The mode row follows the state row at index gameBoard.size(). It holds the mode
                // and canPutValues as "true" or "false"; the mode is applied again before the dice
                // are read, since the setters replace the dice arrays.
                isMaxiYatzy = Boolean.parseBoolean(values.get(gameBoard.size()+1).getRowName());
                canPutValues = Boolean.parseBoolean(values.get(gameBoard.size()+1).getPlayer1());
                Log.i(TAG, (gameBoard.size()+1) + " maxiYatzy:" + isMaxiYatzy + " putValues:" + canPutValues);

                //check which game is running
                if (isMaxiYatzy){
                    setMaxiYatzyMode();
                } else {
                    setYatzyMode();
                }

                currentPlayer = Integer.parseInt(values.get(gameBoard.size()).getRowName());
                numberOfPlayers = Integer.parseInt(values.get(gameBoard.size()).getPlayer1());

                String throwsLeftString = values.get(gameBoard.size()).getPlayer2();
                // Each player's throws left, comma separated. For example "3,0,0,0," gives {3, 0, 0, 0}.
                for(int pointer = 0; pointer< throwsLeft.length; pointer++){
                    throwsLeft[pointer] = Integer.parseInt(throwsLeftString.split(",")[pointer]);
                }

                String throwDicesString = values.get(gameBoard.size()).getPlayer3();
                String holdDicesString = values.get(gameBoard.size()).getPlayer4();

                for(int pointer = 0; pointer< diceValues.length; pointer++){
                    // Dice are stored one digit each, so "35162" restores 3, 5, 1, 6 and 2.
                    diceValues[pointer] = Integer.parseInt(throwDicesString.substring(pointer,pointer+1));
                    // Holds are stored as one letter each, t for held and f for free.
                    diceHeld[pointer] = holdDicesString.startsWith("t", pointer);
                }

                Log.i(TAG, gameBoard.size() + " playersTurn:" + currentPlayer + " numberOfPlayers:" + numberOfPlayers + " throwsLeft:" + throwsLeftString + " throwDice:" + throwDicesString +" holdDice:"+ holdDicesString);

                if (diceValues[0] != 0) {
                    setDiceImages("");
                    refreshDiceImages();
                } else {
                    setDiceImages("start");
                }

                // A player with no throws left gets no throw button, so the saved turn can only go
                // on by scoring.
                if (throwsLeft[currentPlayer - 1] != 0) {
                    inputLocked = false;
                    setThrowButtonEnabled(true);
                } else {
                    inputLocked = true;
                    setThrowButtonEnabled(false);
                }

                if (diceValues[0] != 0) {
                    newRollDone = true;
                }

                throwsLeftView.setText(String.valueOf(throwsLeft[currentPlayer - 1]));

            } catch(Exception e) {
                Log.d(TAG, "update GameBoard: else: get extra info: e=" + e);
            }
            Log.i(TAG, values.size() + " playersTurn:" + currentPlayer + " numberOfPlayers:" + numberOfPlayers + " throwsLeft[playersTurn-1]:" + throwsLeft[currentPlayer - 1]);

            Log.i(TAG, "update GameBoard: after for loop");
        }

        //other settings when loaded correctly (correct)
        setPlayerColor(currentPlayer);
        updateAutoTextSizeSetting();
        scheduleAutoTextSize("start");
    }

    /**
     * Automatic sizing stays on when the preference allows it (default true) or when the stored
     * size falls outside the pinch range 9 to 22, so an out-of-range size is always corrected.
     */
    private void updateAutoTextSizeSetting() {
        Log.i(TAG, "setAutoTextSize");
        autoTextSize = helper.getPrefBoolean(getString(R.string.autoTextSizeUpdatePrefKey), true) || textSize < 9 || textSize > 22;
        Log.i(TAG, "autoTextSize = " + autoTextSize);
    }

    /**
     * Plays the dice sound from the start only when both the media and ring volumes are above 0
     * and the sound preference is on (default true). A missing player is reported, then created
     * again. A sound that is still playing is paused and restarted from the start, so quick throws
     * do not overlap.
     */
    private void playDiceSound(){
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

        int mediaSound = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int ringSound = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        Log.i(TAG, "mediaSound=" + mediaSound);
        Log.i(TAG, "ringSound=" + ringSound);

        if (mediaSound == 0 || ringSound == 0) {
            Log.i(TAG, "Soundlevel is zero");
        } else { //sound is not 0
            try {
                //check if sound is turned on
                if (helper.getPrefBoolean(this.getString(R.string.soundPrefKey), true)) {
                    if (diceSoundPlayer == null){
                        helper.reportError("playDiceSound", "myMediaPlayer is null", TAG);
                        diceSoundPlayer = helper.createMyMediaPlayer(true, diceSoundPlayer);
                    }
                    //check if the player has been initialized
                    if (diceSoundPlayer != null) {
                        if (diceSoundPlayer.isPlaying()){
                            Log.i(TAG, "myMediaPlayer, pausing");
                            diceSoundPlayer.pause();
                        }

                        Log.i(TAG, "myMediaPlayer, play sound");
                        diceSoundPlayer.seekTo(0);
                        diceSoundPlayer.start();
                    }
                }

            } catch (Exception e) {
                helper.reportError("playDiceSound", e, TAG);
            }
        }
    }

    /**
     * Clears the table, then writes one entry per board row, with blank entries for columns not in
     * play. After those come a state row (current player, player count, throws left joined by
     * commas, dice digits, hold letters) and a mode row (mode flag, canPutValues, and "free"
     * fillers). updateGameBoard reads this order back by position.
     */
    private void saveToDatabase() {
        Log.i(TAG, "Enter saveToDB");

        try {
            //open database if needed
            if (!scoreDatabase.isDatabaseOpen()){
                Log.i(TAG, "database was not opened, open it now");
                scoreDatabase.openDatabase();
            }

            //clear database
            scoreDatabase.clearYatzyTable();

            String dbRowName, dbPlayer1, dbPlayer2, dbPlayer3, dbPlayer4;

            Log.i(TAG, "saveToDB: try to save");

            Log.i(TAG, "1 " + gameBoard.get(0).get(1));
            Log.i(TAG, "2 " + gameBoard.get(0).get(2));
            Log.i(TAG, "3 " + gameBoard.get(0).get(3));
            Log.i(TAG, "4 " + gameBoard.get(0).get(4));

            for(int row = 0; row<gameBoard.size(); row++){
                dbRowName = gameBoard.get(row).get(0);
                dbPlayer1 = gameBoard.get(row).get(1);
                if (numberOfPlayers >= 2) {
                    dbPlayer2 = gameBoard.get(row).get(2);
                } else {
                    dbPlayer2 = "";
                }
                if (numberOfPlayers >= 3) {
                    dbPlayer3 = gameBoard.get(row).get(3);
                } else {
                    dbPlayer3 = "";
                }
                if (numberOfPlayers >= 4) {
                    dbPlayer4 = gameBoard.get(row).get(4);
                } else {
                    dbPlayer4 = "";
                }

                Log.i(TAG, row + " dbRowName:" + dbRowName + " dbPlayer1:" + dbPlayer1 + " dbPlayer2:" + dbPlayer2 +  " dbPlayer3:" + dbPlayer3 + " dbPlayer4:" + dbPlayer4);
                //insert row
                scoreDatabase.insertYatzyRow(
                        dbRowName,
                        dbPlayer1,
                        dbPlayer2,
                        dbPlayer3,
                        dbPlayer4);
            }
        } catch (Exception e) {
            helper.reportError("saveToDB 1: write to db",e,TAG);
        }

        try {
            String dbPlayersTurn = String.valueOf(currentPlayer);
            String dbnumberOfPlayers = String.valueOf(numberOfPlayers);

            StringBuilder tempStringBuilderThrowDice = new StringBuilder();
            StringBuilder tempStringBuilderHoldDice = new StringBuilder();
            StringBuilder tempStringBuilderTurnsLeft = new StringBuilder();

            for(int element=0; element<diceValues.length; element++){
                tempStringBuilderThrowDice.append(diceValues[element]);

                // The text form of a boolean is always longer than one character, so each hold is
                // stored as its first letter, t or f.
                if(String.valueOf(diceHeld[element]).length() > 1) {
                    tempStringBuilderHoldDice.append(String.valueOf(diceHeld[element]).substring(0, 1));
                }
            }

            // The throws are separated by commas, so a Maxi count of 10 or more reads back as it
            // was saved.
            for (int element : throwsLeft) {
                tempStringBuilderTurnsLeft.append(element).append(',');
            }

            String dbThrowDice = tempStringBuilderThrowDice.toString();
            String dbHoldDice = tempStringBuilderHoldDice.toString();
            String dbNumberOfTurnsLeft = tempStringBuilderTurnsLeft.toString();

            Log.i(TAG, gameBoard.size() + " dbPlayersTurn:" + dbPlayersTurn + " dbnumberOfPlayers:" + dbnumberOfPlayers + " dbNumberOfTurnsLeft:" + dbNumberOfTurnsLeft + " dbThrowDice:" + dbThrowDice +" dbHoldDice:"+ dbHoldDice);
            //insert row
            scoreDatabase.insertYatzyRow(dbPlayersTurn, dbnumberOfPlayers, dbNumberOfTurnsLeft, dbThrowDice, dbHoldDice);

            //last row containing different rows, MaxiYatzy info (true or false) and PutValues (true or false)
            scoreDatabase.insertYatzyRow(String.valueOf(isMaxiYatzy), String.valueOf(canPutValues), "free", "free", "free");

            Log.i(TAG, (gameBoard.size()+1) + " dbPlayersTurn:" + isMaxiYatzy + " putValues:" + canPutValues);

        } catch (Exception e) {
            helper.reportError("saveToDB 2: write to db",e,TAG);
        }
        Log.i(TAG, "Database saved!");
    }

    /**
     * High scores are saved before the dialog is shown. The dialog cannot be dismissed by touching
     * outside it: Quit leaves the screen, and the other button closes the dialog so the board can
     * be viewed.
     */
    private void showWinnerDialog(String name) {
        // save highscore
        saveHighScores();

        // create and show dialog window
        helper.createAlertDialogBuilder(OfflineModeGame.this)
                .setTitle(R.string.Winner_are)
                .setMessage(name + "!")
                .setCancelable(false)
                .setPositiveButton(R.string.Quit,
                        (dialog, which) -> onQuitClicked(dialog, which))
                .setNegativeButton(R.string.See_gameboard,
                        (dialog, which) -> dialog.cancel())
                .create()
                .show();
    }

    /**
     * Leaving goes through onBackPressed, which also leads to onPause, where a finished game is
     * not saved again.
     */
    private void onQuitClicked(DialogInterface dialog, int which) {
        //quit the game
        onBackPressed();
    }


    //****************************************************************************
    //
    //Android Activity life methods
    //
    //****************************************************************************

    @Override
    protected void onPause() {
        // Runs every time the screen leaves the foreground, so an unfinished game is saved on each
        // pause.
        super.onPause();
        Log.d(TAG, "onPause");
        saveUnfinishedGame();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
        // The media player is released here. The database stays open: it is shared with the start
        // screen, which has already resumed when this runs.
        diceSoundPlayer = helper.createMyMediaPlayer(false, diceSoundPlayer);
        // Pending rolls, pulses and text sizing and the endless pulse end with the screen.
        rollHandler.removeCallbacksAndMessages(null);
        pulseHandler.removeCallbacksAndMessages(null);
        textSizeHandler.removeCallbacksAndMessages(null);
        stopPulseAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG,"onStart");}

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG,"onStop");}

    /**
     * The options menu combines three menu resources; onPrepareOptionsMenu then makes the offline
     * group visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.offline_menu, menu);
        getMenuInflater().inflate(R.menu.help_menu, menu);
        getMenuInflater().inflate(R.menu.default_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.i(TAG, "OfflineMode: onOptionsItemSelected");
        // The back item behaves like the system back button; every other item goes to the menu
        // handler.
        if (item.getItemId() == R.id.menu_back) {
            onBackPressed();
            return true;
        } else {
            return optionsMenuHelper.handleMenuItem(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.setGroupVisible(R.id.menu_group_offline, true);

        return true;
    }

    /**
     * The default back handling closes the screen; the entry is only logged.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, "onBackPressed");
    }


    //****************************************************************************
    //
    //OnClick-layout referrals
    //
    //****************************************************************************

    public void onClickDice(View view) {
        // A dice tap toggles that die's hold; toggleDiceHold decides whether it counts.
        toggleDiceHold(view,true);
    }

    /**
     * One handler serves both buttons and branches on the view id; any other id is only logged.
     */
    public void onClickYatzy(View view) {
        if (view.getId() == R.id.throwDiceButton) {
            Log.d(TAG, "throwDiceOnlineButton");
            throwDice();
        } else if (view.getId() == R.id.undoButton) {
            undoLastMove();
        } else {
            Log.d(TAG, "no button referees found");
        }
    }

}
