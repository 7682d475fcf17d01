/*
 * River card, kept as its Card.toString string.
 */
package com.po.bdb.events;

import com.po.bdb.holdem.Card;

public class River extends GameEvent {
	public String card;

	public River() {
	}

	public River(Card card) {
		this.card = card.toString();
	}
}
