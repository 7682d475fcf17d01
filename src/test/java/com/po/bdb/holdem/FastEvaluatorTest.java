/*
 * Checks FastEvaluator on five- and seven-card FastHands. evaluate2Hand scores a hand,
 * getHandStrengthInt reduces the result to a category constant and getHandStrength names it.
 * evalInt orders hands within a category, and calcBestHand returns the five cards behind a
 * seven-card score.
 */
package com.po.bdb.holdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FastEvaluatorTest {

	/**
	 * Reduces seven cards straight to their category constant.
	 */
	private static int category(String... cards) {
		return FastEvaluator.getHandStrengthInt(FastEvaluator.evaluate2Hand(new FastHand(cards)));
	}

	@Test
	public void categories() {
		assertEquals(FastEvaluator.NOPAIR, category("As", "Kd", "9c", "7h", "4s", "3d", "2c"));
		assertEquals(FastEvaluator.PAIR, category("As", "Ad", "9c", "7h", "4s", "3d", "Jc"));
		assertEquals(FastEvaluator.TWOPAIRS, category("As", "Ad", "9c", "9h", "4s", "3d", "Jc"));
		assertEquals(FastEvaluator.SET, category("As", "Ad", "Ac", "9h", "4s", "3d", "Jc"));
		// A-2-3-4-5 counts as a straight, so the ace also plays low.
		assertEquals(FastEvaluator.STRAIGHT, category("As", "2d", "3c", "4h", "5s", "9d", "Jc"));
		// Five spades outrank the pair of nines on the same seven cards.
		assertEquals(FastEvaluator.FLUSH, category("As", "2s", "9s", "4s", "7s", "9d", "Jc"));
		assertEquals(FastEvaluator.FULLHOUSE, category("As", "Ad", "Ac", "9h", "9s", "3d", "Jc"));
		assertEquals(FastEvaluator.QUADS, category("As", "Ad", "Ac", "Ah", "9s", "3d", "Jc"));
		// The aces pair is also present, and the higher category wins.
		assertEquals(FastEvaluator.STRAIGHT_FLUSH, category("5s", "6s", "7s", "8s", "9s", "Ad", "Ac"));
		assertEquals("full house", FastEvaluator.getHandStrength(
				FastEvaluator.evaluate2Hand(new FastHand("As", "Ad", "Ac", "9h", "9s")).evalInt));
		// a higher kicker wins within a category
		assertTrue(FastEvaluator.evaluate2Hand(new FastHand("As", "Ad", "Kc", "7h", "4s")).evalInt
				> FastEvaluator.evaluate2Hand(new FastHand("Ah", "Ac", "Qc", "7d", "4d")).evalInt);
	}

	@Test
	public void calcBestHandPicksTheFiveCardsThatMakeTheHand() {
		// Three aces and two kings make a full house, and the 2s and 3h must not be picked. The
		// equality below shows that a seven-card evaluation scores exactly the best five.
		FastHand seven = new FastHand("As", "Ah", "Ad", "Kc", "Kd", "2s", "3h");
		FastHand best = FastEvaluator.calcBestHand(seven);
		assertEquals(5, best.getNumberOfCards());
		for (String card : new String[] { "As", "Ah", "Ad", "Kc", "Kd" }) {
			assertTrue(best.containsCard(new Card(card)));
		}
		assertFalse(best.containsCard(new Card("2s")) || best.containsCard(new Card("3h")));
		assertEquals(FastEvaluator.evaluate2Hand(new FastHand(seven)).evalInt, best.evalInt);

		// Six spades: the lowest one, 2s, is the card left out of the flush.
		best = FastEvaluator.calcBestHand(new FastHand("Ks", "Qs", "9s", "4s", "2s", "As", "Jd"));
		assertEquals(FastEvaluator.FLUSH, FastEvaluator.getHandStrengthInt(best));
		assertFalse(best.containsCard(new Card("2s")));
	}
}
