/*
 * A player's two pocket cards, kept as Card.toString strings.
 */
package com.po.bdb.events;

import com.po.bdb.holdem.Card;

public class HoleCards extends GameEvent {
	public String card0;
	public String card1;

	public HoleCards() {
	}

	public HoleCards(Card c0, Card c1) {
		card0 = c0.toString();
		card1 = c1.toString();
	}
}
