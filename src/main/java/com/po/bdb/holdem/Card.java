/*
 * A playing card held as final suit and rank fields, built from a two-character string, a packed
 * int or the enums; its packed ordinal rank*4+suit drives hashing and ordinal sorting.
 */
package com.po.bdb.holdem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Card implements Comparable<Card> , Serializable{

	public static final long serialVersionUID = 1L;
	public final Suit suit;
	public final Rank rank;

	/**
	 * Creates a card from a 2 char String: rank followed by suit.
	 */
	public Card(String card) {
		this(Suit.fromChar(card.charAt(1)), Rank.fromChar(card.charAt(0)));
	}
	
	/**
	 * Inverse of staticOrdinal: n=9 gives suit ordinal 1 (9%4) and rank ordinal 2 (9/4).
	 */
	public Card(int n) {
		suit = Suit.values()[n%4];
		rank = Rank.values()[n/4];
	}
	
	public Card (Suit suit, Rank rank) {
		this.suit = suit;
		this.rank = rank;
	}
	
	public static int staticOrdinal(Suit suit, Rank rank) {
		return rank.ordinal()*4+suit.ordinal();
	}
	
	public String toString() {
		return new StringBuilder()
		.append(rank.toShortString()).append(suit.toString()).toString();
	}

	/**
	 * Orders by descending rank value and ignores suit, so two cards of one rank compare as 0.
	 */
	@Override
	public int compareTo(Card c) {
		return c.rank.value-this.rank.value;
	}
	
	@Override
	public boolean equals(final Object obj) {
	    final Card c = (Card) obj;
	    return suit == c.suit && rank == c.rank;
	}
	
	public int ordinal() {
		return staticOrdinal(suit, rank);
	}

	@Override
	public int hashCode() {
		return ordinal();
	}
	
	/**
	 * Creates a list of card objects from an array of String representation of
	 * cards.
	 */
	public static List<Card> list(String... cards) {
		ArrayList<Card> l = new ArrayList<Card>(cards.length);
		for (String s : cards) {
			l.add(new Card(s));
		}
		return l;
	}
}
