/*
 * Checks that PreflopHand reads two-rank hand names into ranks and a pair, suited or unsuited
 * type, and rejects other strings. It also checks that PreflopRange expands comma-separated range
 * notation into per-hand weights, which getHand then looks up from two actual cards.
 */
package com.po.bdb.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.po.bdb.holdem.Card;
import com.po.bdb.holdem.Rank;

import org.junit.Test;

public class PreflopRangeTest {

	@Test
	public void preflopHandsParseAndRejectOtherInput() {
		// The ranks may come in either order: r1 is the ace here, so the higher rank is stored
		// first.
		PreflopHand hand = new PreflopHand("KAs");
		assertEquals(Rank.A, hand.r1);
		assertEquals(PreflopRange.PreflopHandType.SUITED, hand.type);
		assertEquals(PreflopRange.PreflopHandType.PAIR, new PreflopHand("QQ").type);
		assertEquals(PreflopRange.PreflopHandType.UNSUITED, new PreflopHand("T9o").type);
		// Each string breaks a different rule: a single rank, two suffixes, a suffix on a pair,
		// two different ranks with no suffix, and an unknown suffix.
		for (String wrong : new String[] { "A", "AKso", "QQs", "AK", "AKx" }) {
			assertFalse(wrong, PreflopHand.isPreflopHand(wrong));
		}
	}

	@Test
	public void rangesAddEveryHandTheyName() {
		PreflopRange range = new PreflopRange();
		// "QQ+" spans QQ up to AA, "AQo+" lifts the second rank toward the first (AQo, AKo), and a
		// dash spans inclusively, so 55, JJ, AJo, J6s and JTs stay at zero, as do AQs and J8o
		// because their type differs.
		range.setManyHands("44-22, QQ+, AQo+, J9s-J7s, 54s", 0.5);
		String[] in = { "22", "44", "KK", "AA", "AQo", "AKo", "J7s", "J9s", "54s" };
		String[] out = { "55", "JJ", "AJo", "AQs", "J6s", "JTs", "J8o" };
		for (String hand : in) {
			assertEquals(hand, 0.5, range.getHand(cards(hand)[0], cards(hand)[1]), 0);
		}
		for (String hand : out) {
			assertEquals(hand, 0.0, range.getHand(cards(hand)[0], cards(hand)[1]), 0);
		}
		// The higher rank is put first whatever the card order.
		assertEquals("AQs", PreflopRange.getPreflopHand(new Card("Qs"), new Card("As")));
		range.setHand("AA", 0);
		assertEquals(0.0, range.getHand(new Card("As"), new Card("Ad")), 0);

		// These are rejected for three endpoints, mixed types, and endpoints whose first ranks
		// differ.
		for (String wrong : new String[] { "22-44-66", "22-AKs", "AJs-KTs" }) {
			try {
				range.setHands(wrong, 1);
				fail(wrong);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	/** Two cards of the hand: suited in spades, otherwise spades and hearts. */
	private static Card[] cards(String hand) {
		// A pair or an "o" hand gets spades then hearts, so a pair becomes two distinct cards.
		char second = hand.endsWith("s") ? 's' : 'h';
		return new Card[] { new Card(hand.charAt(0) + "s"), new Card(hand.charAt(1) + "" + second) };
	}
}
