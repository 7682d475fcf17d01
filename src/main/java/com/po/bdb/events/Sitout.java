/*
 * Seat sitting out; timedOut tells whether a timeout caused it.
 */
package com.po.bdb.events;

public class Sitout extends GameEvent {
	public int seat;
	public boolean timedOut;

	public Sitout() {
	}

	public Sitout(int seat, boolean timedOut) {
		this.seat = seat;
		this.timedOut = timedOut;
	}
}
