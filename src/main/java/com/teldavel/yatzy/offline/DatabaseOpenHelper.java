package com.teldavel.yatzy.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * <p> <b>Create the local database</b>
 * <p>
 * This class handles the creation of the local database
 * for storing game score and highscore
 */
class DatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising the version number (3) makes onUpgrade run on existing installs, which drops both
     * tables and every stored score.
     */
    public DatabaseOpenHelper(Context context) {
        // Create a new helper
        super(context, "yatzy.db", null, 3);
    }

    /**
     * Create the local database
     *
     * @param database the database to use
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQL statement to create the yatzy database
        String CREATE_YATZY_TABLE =
                "CREATE TABLE yatzy(_id integer primary key autoincrement, rowname text not null, player1 text not null, player2 text not null, player3 text not null, player4 text not null);";

        // Score is stored as text; ScoreDatabase reads it back with getLong.
        String CREATE_HIGHSCORE_TABLE =
                "CREATE TABLE highscore(_id integer primary key autoincrement, player text not null, score text not null, gametype text not null);";

        Log.d("MySQLHelper", "creating databases");
        // execute SQL to create db
        database.execSQL(CREATE_YATZY_TABLE);
        // Runs only when the file does not exist yet, or from onUpgrade after the drops.
        database.execSQL(CREATE_HIGHSCORE_TABLE);
    }

    /**
     * Upgrading the existing database
     *
     * @param database   the database to use
     * @param oldVersion the old version number
     * @param newVersion the new version number
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(DatabaseOpenHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Delete the old database
        database.execSQL("DROP TABLE IF EXISTS yatzy");
        // IF EXISTS lets the drop run even when a table is absent; onCreate then rebuilds both
        // tables empty.
        database.execSQL("DROP TABLE IF EXISTS highscore");
        // Create the new database
        onCreate(database);
    }
}
