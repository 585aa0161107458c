/*
 * Plain holder for one highscore row's player name, score and game type, filled through setters
 * after the empty constructor, as readHighScore does.
 */
package com.teldavel.yatzy.offline;

public class HighScore {
    private String playerName;
    /**
     * Held as a long, read with getLong from the text score column.
     */
    private long score;
    private String gameType;

    public HighScore() {}

    public String getGameType() {
        return gameType;
    }
    public String getPlayerName() {
        return playerName;
    }
    public long getScore() {
        return score;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }
    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }
    public void setScore(long score) {
        this.score = score;
    }
}
