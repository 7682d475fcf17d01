/*
 * Game event carrying the two cards dealt to one seat number.
 */
package com.po.bdb.holdem;

import com.po.bdb.events.GameEvent;

public class PlayerCards extends GameEvent {

	public Card card0;
	public Card card1;

	public int seat;

	public PlayerCards() {
	}

	public PlayerCards(Card c0, Card c1, int seat) {
		this.card0 = c0;
		this.card1 = c1;
		this.seat = seat;
	}
}
