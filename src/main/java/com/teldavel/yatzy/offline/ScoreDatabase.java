package com.teldavel.yatzy.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <b>Database for local score storage</b>
 * <p>
 * This class handles the local saving of game score
 * and highscore
 */

public class ScoreDatabase {

    /**
     * Null until openDatabase() runs; every insert, query and delete below needs the database
     * opened first.
     */
    private SQLiteDatabase database;
    private DatabaseOpenHelper dbHelper;
    /**
     * Column order matters: readYatzyRow and readHighScore fetch values by index into these
     * arrays.
     */
    private String[] yatzyColumns;
    private String[] highscoreColumns;

    // The singleton instance of ScoreDatabase
    public static ScoreDatabase instance = null;

    /**
     * Constructor for our Database handler
     *
     * @param context The context within which to work
     */
    public ScoreDatabase(Context context) {
        // Create the columns for the different tables
        yatzyColumns = new String[]{
                "_id",
                "rowname",
                "player1",
                "player2",
                "player3",
                "player4"};

        highscoreColumns = new String[]{
                "_id",
                "player",
                "score",
                "gametype"};

        // Create a new db helper
        dbHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Read a row from the Yatzy database table into a ScoreEntry object
     *
     * @param cursor The cursor pointing to a row of database
     * @return The ScoreEntry
     */
    private ScoreEntry readYatzyRow(Cursor cursor) {
        // Create a new entry
        ScoreEntry entry = new ScoreEntry();

        // Check if the cursor is null
        if (cursor != null) {
            Log.i("db", " cursor check");
            // Read the entries from the selected column
            if (cursor.getColumnCount() >= 6 && cursor.getCount() > 0) {
                Log.i("db", " cursor got size!");
                // Indices 0 to 5 follow yatzyColumns (_id, rowname, player1 to player4) and go to
                // these setters in that order.
                entry.setId(cursor.getLong(0));
                entry.setRowName(cursor.getString(1));
                entry.setPlayer1(cursor.getString(2));
                entry.setPlayer2(cursor.getString(3));
                entry.setPlayer3(cursor.getString(4));
                entry.setPlayer4(cursor.getString(5));
            } else {
                entry = null;
            }
        }
        // A null cursor yields an empty, non-null entry; a result with fewer than six columns or no
        // row produces null.
        return entry;
    }

    /**
     * Read a row from the HighScore database table into a HighScore object
     *
     * @param cursor The cursor pointing to a row of database
     * @return The HighScore
     */
    private HighScore readHighScore(Cursor cursor) {
        // Create a new entry
        HighScore score = new HighScore();
        // Read the entries from the selected column
        score.setPlayerName(cursor.getString(1));
        // The column is declared text; getLong has SQLite convert it, so a stored "042" reads back
        // as 42.
        score.setScore(cursor.getLong(2));
        score.setGameType(cursor.getString(3));
        return score;
    }

    /**
     * Return the singleton instance of ScoreDatabase
     *
     * @param context The context within which to work
     * @return instance of ScoreDatabase
     */
    public static synchronized ScoreDatabase getInstance(Context context) {
        // Lazy singleton: the first caller's context is kept through the helper and later contexts
        // are ignored. The database is not opened here.
        if (instance == null) {
            instance = new ScoreDatabase(context);
        }

        return instance;
    }

    /**
     * Delete all entries in the Yatzy database table
     */
    public void clearYatzyTable() {
        // A null where clause deletes every row but keeps the table; AUTOINCREMENT ids keep
        // counting from the highest one ever used.
        database.delete("yatzy", null, null);

        // The logged statement is a copy of the schema in DatabaseOpenHelper; nothing is created
        // here.
        Log.i("db", "*********************************");
        Log.i("db", "Database create: ");
        Log.i("db", "CREATE TABLE yatzy(_id integer primary key autoincrement, rowname text not null, player1 text not null, player2 text not null, player3 text not null, player4 text not null);");
        Log.i("db", "*********************************");
    }

    /**
     * Delete all entries in the HighScore database table
     */
    public void clearHighScoreTable() {
        database.delete("highscore", null, null);

        Log.i("db", "*********************************");
        Log.i("db", "Database create: ");
        Log.i("db", "CREATE TABLE highscore(_id integer primary key autoincrement, player text not null, score text not null, gametype text not null);");
        Log.i("db", "*********************************");
    }

    /**
     * Close the database
     */
    public void close() {
        // Closes the open database through the helper; the singleton stays set, so openDatabase()
        // must run again before further use.
        dbHelper.close();
    }

    /**
     * Inserts a row of scores into the local database
     *
     * @param rowname The rowname column value for that row
     * @param player1 The player1 column value for that row
     * @param player2 The player2 column value for that row
     * @param player3 The player3 column value for that row
     * @param player4 The player4 column value for that row
     * @return A new score entry
     */
    public ScoreEntry insertYatzyRow(String rowname, String player1,
                                     String player2, String player3, String player4) {
        // Every column is NOT NULL, so a null argument makes insert return -1 and the query below
        // finds no row.
        ContentValues values = new ContentValues();
        values.put("rowname", rowname);
        values.put("player1", player1);
        values.put("player2", player2);
        values.put("player3", player3);
        values.put("player4", player4);
        // Insert a new row with these columns and these values
        long insertId = database.insert("yatzy", null, values);

        // Generate a cursor for the new row
        Cursor cursor = database.query("yatzy", yatzyColumns,
                "_id = " + insertId, null, null, null, null);

        // Moves the cursor onto the single matching row; without this it sits at position -1.
        cursor.moveToFirst();
        // Read the new row into an object
        ScoreEntry newScoreEntry = readYatzyRow(cursor);
        // Close the cursor and return the new entry
        cursor.close();
        return newScoreEntry;
    }

    /**
     * Inserts a row of score into the local database
     *
     * @param player   The player column value for that row
     * @param score    The score column value for that row
     * @param gametype The gametype column value for that row
     * @return A new highscore object
     */
    public HighScore insertHighScore(String player, String score, String gametype) {
        ContentValues values = new ContentValues();
        values.put("player", player);
        values.put("score", score);
        values.put("gametype", gametype);
        // Insert a new row with these columns and these values
        long insertId = database.insert("highscore", null, values);

        // Generate a cursor for the new row
        Cursor cursor = database.query("highscore", highscoreColumns,
                "_id = " + insertId, null, null, null, null);

        // If the insert failed there is no row, and reading columns from the empty cursor throws.
        cursor.moveToFirst();
        // Read the new row into an object
        HighScore highscore = readHighScore(cursor);
        // Close the cursor and return the new entry
        cursor.close();
        return highscore;
    }

    /**
     * Get all entries from the Yatzy database table
     *
     * @return A list of all read entries
     */
    public List<ScoreEntry> getAllYatzyRows() {
        Log.i("db", "*********************************");
        Log.i("db", "Reading database: ");
        Log.i("db", "*********************************");

        // An empty table gives an empty list: moveToFirst fails and isAfterLast is already true.
        List<ScoreEntry> rows = new ArrayList<>();

        // Generate a cursor over all rows
        Cursor cursor = database.query("yatzy",
                yatzyColumns, null, null, null, null, null);
        cursor.moveToFirst();
        // Iterate through the database
        while (!cursor.isAfterLast()) {
            ScoreEntry entry = readYatzyRow(cursor);
            if (entry != null) {
                rows.add(entry);
            }
            cursor.moveToNext();
        }
        // Close the cursor and return the list
        cursor.close();
        return rows;
    }

    /**
     * Get all entries from the HighScore database table
     *
     * @return A list of all read entries
     */
    public List<HighScore> getAllHighScores() {
        Log.i("db", "*********************************");
        Log.i("db", "Reading database: ");
        Log.i("db", "*********************************");

        List<HighScore> rows = new ArrayList<>();

        // Generate a cursor over all rows
        Cursor cursor = database.query("highscore",
                highscoreColumns, null, null, null, null, null);
        // No ORDER BY is given, so rows come in whatever order SQLite yields.
        cursor.moveToFirst();
        // Iterate through the database
        while (!cursor.isAfterLast()) {
            HighScore score = readHighScore(cursor);
            rows.add(score);
            cursor.moveToNext();
        }
        // Close the cursor and return the list
        cursor.close();
        return rows;
    }

    /**
     * Get the first entry from the Yatzy database table
     *
     * @return A list of the read entry
     */
    public List<ScoreEntry> getFirstYatzyRow() {
        Log.i("db", "*********************************");
        Log.i("db", "Reading first line in database: ");
        Log.i("db", "*********************************");

        // The list holds at most one entry; it is empty when the table is empty.
        List<ScoreEntry> rows = new ArrayList<>();

        // Generate a cursor over all rows
        Cursor cursor = database.query("yatzy",
                yatzyColumns, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // Read the first entry into the list
                ScoreEntry entry = readYatzyRow(cursor);
                if (entry != null) {
                    rows.add(entry);
                }
        } else {
            Log.i("db", " cursor == null, first loading?");
        }
        // Close the cursor and return the list
        cursor.close();
        return rows;
    }

    /**
     * Check if the database is open
     *
     * @return True if the database is open
     */
    public boolean isDatabaseOpen() {
        // False before openDatabase() and after close().
        if (database != null)
            return database.isOpen();
        else
            return false;
    }

    /**
     * Open the database
     */
    public void openDatabase() {
        // The first call creates or upgrades the file through the helper's onCreate or onUpgrade,
        // so it does disk work and may be slow.
        database = dbHelper.getWritableDatabase();
    }
}
