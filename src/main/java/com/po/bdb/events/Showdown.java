/*
 * Cards a seat shows at showdown, copied from the Hand's two cards as strings.
 */
package com.po.bdb.events;

import com.po.bdb.holdem.Hand;

public class Showdown extends GameEvent {
	public int seat;
	public String card0;
	public String card1;

	public Showdown() {
	}

	public Showdown(int seat, Hand h) {
		this.seat = seat;
		this.card0 = h.getC1().toString();
		this.card1 = h.getC2().toString();
	}
}
