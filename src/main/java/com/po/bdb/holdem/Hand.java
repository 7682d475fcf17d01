/*
 * Two-card holding that stores its cards in descending ordinal order, so the same pair given in
 * either order gets the same key, c1 ordinal times 52 plus c2 ordinal, which hashCode, equals and
 * compareTo all rely on.
 */
package com.po.bdb.holdem;

import java.io.Serializable;

public class Hand implements Serializable, Comparable<Hand> {
	static final long serialVersionUID = 1L;

	/** Card with the higher ordinal. */
	Card c1;
	/** Card with the lower ordinal. */
	Card c2;

	public Hand(String c1, String c2) {
		this(new Card(c1), new Card(c2));
	}

	/**
	 * On equal ordinals the arguments keep their given order.
	 */
	public Hand(Card c1, Card c2) {
		if (c1.ordinal() < c2.ordinal()) {
			this.c1 = c2;
			this.c2 = c1;
		} else {
			this.c1 = c1;
			this.c2 = c2;
		}
	}

	public Card getC1() {
		return c1;
	}

	public Card getC2() {
		return c2;
	}

	@Override
	public int hashCode() {
		return c1.ordinal() * 52 + c2.ordinal();
	}

	/**
	 * Gives the key hashCode would give, without building a Hand; for example ordinals 3 and 10 in
	 * either order give 10*52+3 = 523.
	 */
	public static int staticHashCode(Card c1, Card c2) {
		if (c1.ordinal() < c2.ordinal()) {
			Card tmp = c1;
			c1 = c2;
			c2 = tmp;
		}
		return c1.ordinal() * 52 + c2.ordinal();
	}

	@Override
	public int compareTo(Hand hand) {
		return this.hashCode() - hand.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		Hand hand = (Hand) o;
		return this.hashCode() == hand.hashCode();
	}

	@Override
	public String toString() {
		if (c1.ordinal() < c2.ordinal()) {
			Card tmp = c1;
			c1 = c2;
			c2 = tmp;
		}
		return c1.toString() + "-" + c2.toString();
	}

}
