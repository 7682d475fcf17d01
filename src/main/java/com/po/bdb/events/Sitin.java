/*
 * Event recording that a seat sat back in.
 */
package com.po.bdb.events;

public class Sitin extends GameEvent {
	public int seat;

	public Sitin() {
	}

	public Sitin(int seat) {
		this.seat = seat;
	}
}
