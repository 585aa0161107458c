package com.teldavel.yatzy.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoreDatabaseTest {

    @Test
    public void savedGameAndHighScoresReadBackAsTheGameWroteThem() {
        ScoreDatabase.instance = null;
        ScoreDatabase db = ScoreDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        assertTrue(db.isDatabaseOpen());

        db.clearYatzyTable();
        for (int row = 0; row < 21; row++) {
            db.insertYatzyRow("row" + row, "a" + row, "b" + row, "", "");
        }
        db.insertYatzyRow("2", "2", "3000", "35516", "tfftf");
        List<ScoreEntry> rows = db.getAllYatzyRows();
        assertEquals(22, rows.size());
        assertEquals("row3", rows.get(3).getDate());
        assertEquals("a3", rows.get(3).getGameType());
        assertEquals("b3", rows.get(3).getPlayerName());
        assertEquals("35516", rows.get(21).getScore());
        assertEquals("tfftf", rows.get(21).getTag());
        db.clearYatzyTable();
        assertEquals(0, db.getAllYatzyRows().size());

        db.clearHighScoreTable();
        HighScore stored = db.insertHighScore("Anna", "42", "Yatzy");
        assertEquals(42, stored.getScore());
        db.insertHighScore("Bo", "300", "maxiYatzy");
        List<HighScore> all = db.getAllHighScores();
        assertEquals(2, all.size());
        assertEquals("Bo", all.get(1).getPlayerName());
        assertEquals("maxiYatzy", all.get(1).getGameType());
        db.clearHighScoreTable();
        assertEquals(0, db.getAllHighScores().size());
        db.close();
    }
}
