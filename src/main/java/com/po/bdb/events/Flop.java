/*
 * Three board cards, kept as Card.toString strings in argument order.
 */
package com.po.bdb.events;

import com.po.bdb.holdem.Card;

public class Flop extends GameEvent {
	public String[] cards;

	public Flop() {
	}

	public Flop(Card c1, Card c2, Card c3) {
		cards = new String[] { c1.toString(), c2.toString(), c3.toString() };
	}
}
