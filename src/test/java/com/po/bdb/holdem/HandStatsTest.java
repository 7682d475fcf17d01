/*
 * FlopStats is built from three flop cards and rates a pair of hole cards on them. TurnStats
 * combines a FlopStats with a turn card and takes the flop rating of the same hand to classify
 * what the turn adds.
 */
package com.po.bdb.holdem;

import static org.junit.Assert.assertEquals;

import com.po.bdb.holdem.FlopStats.FlopHandStats;
import com.po.bdb.holdem.TurnStats.PairImprovement;

import org.junit.Test;

public class HandStatsTest {

	/** The hole cards rated on the three flop cards. */
	private static FlopHandStats onFlop(String hand, String... flop) {
		String[] cards = hand.split(" ");
		return new FlopStats(flop[0], flop[1], flop[2]).getHandStats(new Card(cards[0]), new Card(cards[1]));
	}

	/** What the turn card adds to the hole cards on the flop. */
	private static PairImprovement onTurn(String turn, String hand, String... flop) {
		FlopStats flopStats = new FlopStats(flop[0], flop[1], flop[2]);
		String[] cards = hand.split(" ");
		// The flop rating is computed first because TurnStats works from it, not from the raw hole
		// cards.
		return new TurnStats(flopStats, turn)
				.getHandStats(flopStats.getHandStats(new Card(cards[0]), new Card(cards[1]))).getPairImprovement();
	}

	@Test
	public void flopStatsGiveTheRankOfTheHandsPair() {
		// The rank is that of the pair the hole cards make. With Ah 2h on K-K-2 it is the 2, not
		// the board's kings, and the 5 on a board of three fives still gives 5.
		assertEquals(9, onFlop("9h 9c", "Ks", "7d", "2c").getPairRank());
		assertEquals(2, onFlop("Ah 2h", "Ks", "Kd", "2c").getPairRank());
		assertEquals(5, onFlop("5h 2h", "5s", "5d", "5c").getPairRank());
	}

	@Test
	public void aTurnThatPairsTheBoardFillsASetOrTrips() {
		// 77 flopped a set, and 5h with two board fives is trips. A turn pairing a board card
		// makes a house, and the fourth five makes quads. 99 gains nothing from the board's kings
		// pairing.
		assertEquals(PairImprovement.TURNED_HOUSE, onTurn("Kh", "7h 7c", "7s", "Kd", "2c"));
		assertEquals(PairImprovement.TURNED_HOUSE, onTurn("3h", "5h Ah", "5s", "5d", "3c"));
		assertEquals(PairImprovement.TURNED_QUAD, onTurn("5c", "5h Ah", "5s", "5d", "3c"));
		assertEquals(PairImprovement.NO_IMPROVEMENT, onTurn("Kh", "9h 9c", "7s", "Kd", "2c"));
	}
}
