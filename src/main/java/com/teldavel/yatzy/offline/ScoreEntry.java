package com.teldavel.yatzy.offline;

/**
 * Plain holder for one row of the saved game: the row name and the four player columns, all as
 * strings. The id can be set but not read here.
 */
public class ScoreEntry {
	private long id;
	private String player1;
	private String player2;
	private String player3;
	private String player4;
	private String rowName;

	public String getPlayer1() {
		return player1;
	}

	public String getPlayer2() {
		return player2;
	}

	public String getPlayer3() {
		return player3;
	}

	public String getPlayer4() {
		return player4;
	}

	public String getRowName() {
		return rowName;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPlayer1(String player1) {
		this.player1 = player1;
	}

	public void setPlayer2(String player2) {
		this.player2 = player2;
	}

	public void setPlayer3(String player3) {
		this.player3 = player3;
	}

	public void setPlayer4(String player4) {
		this.player4 = player4;
	}

	public void setRowName(String rowName) {
		this.rowName = rowName;
	}
}
