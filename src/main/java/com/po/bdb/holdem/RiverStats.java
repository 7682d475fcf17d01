/*
 * Builds a five-card board from a TurnStats board plus one river card, and keeps links to the turn
 * and flop statistics.
 */
package com.po.bdb.holdem;

public class RiverStats {
	TurnStats turnStats;
	FlopStats flopStats;

	boolean flush;
	boolean flopFlushRivered; // true if any flop flush is rivered

	int numSuits;
	int num2CardStraights;
	int num2CardStraightFlushes;
	int num1CardStraights;
	int num1CardStraightFlushes;

	public Card card;
	public Card[] board;

	public RiverStats(TurnStats turnStats, String card) {
		this(turnStats, new Card(card));
	}

	public RiverStats(TurnStats turnStats, Card card) {
		this.turnStats = turnStats;
		this.flopStats = turnStats.flopStats;
		this.card = card;

		// A fresh array, so writing board[4] leaves the turn's own board untouched.
		board = new Card[5];
		for (int i = 0; i < 4; i++) {
			board[i] = turnStats.board[i];
		}
		board[4] = card;

		calculateRiverStats();
	}


	private void calculateRiverStats() {
	}
}
