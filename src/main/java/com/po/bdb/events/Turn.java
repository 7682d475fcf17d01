/*
 * Turn card, kept as its Card.toString string.
 */
package com.po.bdb.events;

import com.po.bdb.holdem.Card;

public class Turn extends GameEvent {
	public String card;

	public Turn() {
	}

	public Turn(Card c) {
		card = c.toString();
	}
}
