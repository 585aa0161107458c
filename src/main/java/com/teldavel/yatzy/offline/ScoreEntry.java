package com.teldavel.yatzy.offline;

/**
 * Plain holder for one stored score row. Score and date are kept as strings, and id can be set but
 * not read here.
 */
public class ScoreEntry {
	private long id;
	private String gameType;
	private String playerName;
	private String score;
	private String tag;
	private String date;

	public String getGameType() {
		return gameType;
	}

	public String getPlayerName() {
		return playerName;
	}

	public String getScore() {
		return score;
	}

	public String getTag() {
		return tag;
	}

	public String getDate() {
		return date;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
