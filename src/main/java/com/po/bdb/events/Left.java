/*
 * Event recording that a seat was left.
 */
package com.po.bdb.events;

public class Left extends GameEvent {
	public int seat;

	public Left() {
	}

	public Left(int seat) {
		this.seat = seat;
	}
}
