/*
 * Maps preflop hand classes such as "AA", "AKs" or "AKo" to a probability, built from range
 * strings and read back with two cards. setManyHands splits a comma list, setHands sends each
 * entry to a from-to range, a plus range or a single hand, and every path ends in setHand, which
 * writes the shared hands map. getHand turns two cards into a key through getPreflopHand, so
 * stored keys only match when they follow its form: higher rank first, then "s" or "o", and pairs
 * with no suffix.
 */
package com.po.bdb.ai;

import com.po.bdb.holdem.Card;
import com.po.bdb.holdem.Hand;
import com.po.bdb.holdem.Rank;

import java.util.HashMap;

public class PreflopRange {
	public static enum PreflopHandType {
		PAIR, SUITED, UNSUITED
	}

	/**
	 * A hand absent from this map reads as probability 0.0 in getHand.
	 */
	HashMap<String, Double> hands = new HashMap<String, Double>();

	public void setManyHands(String hands, double prob) {
		// Entries are trimmed, so "22-44, QQ+" yields "22-44" and "QQ+".
		String[] handsArray = hands.split(",");
		for (String h : handsArray)
			setHands(h.trim(), prob);
	}

	/**
	 * A '-' is checked before a trailing '+', so a string containing '-' is always read as a
	 * from-to range. Anything else is a single hand.
	 */
	public void setHands(String hands, double prob) {
		if (hands.contains("-"))
			addFromToRange(hands, prob);
		else if (hands.endsWith("+"))
			addPlus(hands, prob);
		else
			setHand(hands, prob);
	}

	private void addFromToRange(String hands, double prob) {
		// Find the type of hands, and if group of hands is correct. Delegate
		// the solving to different subfunctions.
		String[] h = hands.split("-");
		// Any part count other than two throws; "A7s-A8s-A9s" splits into three.
		if (h.length != 2)
			throw new IllegalArgumentException("Input hands " + hands + " has too many '-', right format is: A7s-AJs.");

		PreflopHand h1 = new PreflopHand(h[0]);
		PreflopHand h2 = new PreflopHand(h[1]);

		// Mixed types, such as a pair to a suited hand, throw.
		if (h1.type != h2.type)
			throw new IllegalArgumentException("Range of hands " + hands + " is over two different types of hands.");

		if (h1.type == PreflopHandType.PAIR)
			addPairs(h1.r1, h2.r1, prob);
		else
			addUnpaired(h1, h2, prob);
	}

	private void addPlus(String hands, double prob) {
		// The trailing '+' is cut before parsing, so "AQo+" parses "AQo".
		PreflopHand h1 = new PreflopHand(hands.substring(0, hands.length() - 1));

		// Pairs run from the given rank up to aces, so "QQ+" adds QQ, KK and AA.
		if (h1.type == PreflopHandType.PAIR)
			addPairs(h1.r1, Rank.A, prob);
		else {
			// The end hand keeps the top card and type and takes the rank one value below the top
			// card, so "AQo+" spans AQo to AKo.
			Rank rank2 = Rank.fromInt(h1.r1.value - 1);
			PreflopHand h2 = new PreflopHand(h1.r1, rank2, h1.type);
			addUnpaired(h1, h2, prob);
		}
	}

	private void addPairs(Rank rankA, Rank rankB, double prob) {
		// Ends may come in either order; "44-22" and "22-44" both add 22, 33 and 44.
		Rank lower = Rank.fromInt(Math.min(rankA.value, rankB.value));
		Rank higher = Rank.fromInt(Math.max(rankA.value, rankB.value));

		for (int i = lower.value; i <= higher.value; i++) {
			String rankStr = Rank.fromInt(i).toShortString();
			setHand(rankStr + rankStr, prob);
		}
	}

	private void addUnpaired(PreflopHand h1, PreflopHand h2, double prob) {
		// h1.r1 and h2.r1 should be equal
		if (h1.r1 != h2.r1)
			throw new IllegalArgumentException("Top ranks of range should be equal.");

		// Only the second rank varies. Example: "J9s-J7s" adds J7s, J8s and J9s.
		Rank lower = Rank.fromInt(Math.min(h1.r2.value, h2.r2.value));
		Rank higher = Rank.fromInt(Math.max(h1.r2.value, h2.r2.value));

		String suited;
		// Any type other than SUITED gets "o".
		if (h1.type == PreflopHandType.SUITED)
			suited = "s";
		else
			suited = "o";

		String rank1Str = h1.r1.toShortString();
		for (int i = lower.value; i <= higher.value; i++) {
			String rank2Str = Rank.fromInt(i).toShortString();
			setHand(rank1Str + rank2Str + suited, prob);
		}
	}

	public void setHand(String hand, double prob) {
		// A probability of exactly zero deletes the key rather than storing 0.
		if (prob == 0)
			hands.remove(hand);
		else
			hands.put(hand, prob);
	}

	public void setHand(Card c1, Card c2, double prob) {
		setHand(getPreflopHand(c1, c2), prob);
	}

	public static String getPreflopHand(Card c1, Card c2) {
		String s;
		if (c1.rank == c2.rank)
			s = c1.rank.toShortString() + c1.rank.toShortString();

		else {
			String suited;
			if (c1.suit == c2.suit)
				suited = "s";
			else
				suited = "o";

			// Card order does not matter: Qs,As and As,Qs give the same key, and only the suit
			// test decides "s" or "o".
			if (c2.rank.value > c1.rank.value)
				s = c2.rank.toShortString() + c1.rank.toShortString() + suited;
			else
				s = c1.rank.toShortString() + c2.rank.toShortString() + suited;
		}
		return s;
	}

	public double getHand(Hand hand) {
		return getHand(hand.getC1(), hand.getC2());
	}

	public double getHand(Card c1, Card c2) {
		String hand = getPreflopHand(c1, c2);
		Double value = hands.get(hand);
		return value == null ? 0.0 : value;
	}

	@Override
	public String toString() {
		return "PreflopRange [hands=" + hands + "]";
	}

	/**
	 * Demo printing sample keys, isPreflopHand results, and the map after each range form.
	 */
	public static void main(String[] args) {
		System.out.println(getPreflopHand(new Card("As"), new Card("Ad")));
		System.out.println(getPreflopHand(new Card("As"), new Card("Qs")));
		System.out.println(getPreflopHand(new Card("As"), new Card("Qd")));
		System.out.println(getPreflopHand(new Card("Qs"), new Card("As")));

		PreflopRange range = new PreflopRange();
		range.setHand(new Card("Qs"), new Card("As"), 1.0);
		range.setHand(new Card("Ad"), new Card("As"), 1.0);

		System.out.println(range.getHand(new Card("Ad"), new Card("Qd")));

		System.out.println(PreflopHand.isPreflopHand("AA"));
		System.out.println(PreflopHand.isPreflopHand("AAs"));
		System.out.println(PreflopHand.isPreflopHand("AKs"));
		System.out.println(PreflopHand.isPreflopHand("AK"));
		System.out.println(PreflopHand.isPreflopHand("AKo"));

		range.setHands("22-44", 0.5);
		System.out.println(range);

		range.setHands("QQ+", 0.75);
		System.out.println(range);

		range.setHands("J9s-J7s", 1.0);
		System.out.println(range);

		range.setHands("AQo+", 1.0);
		System.out.println(range);

	}
}
