/*
 * Event recording a username taking a seat.
 */
package com.po.bdb.events;

public class Joined extends GameEvent {
	public String username;
	public int seat;

	public Joined() {
	}

	public Joined(String username, int seat) {
		this.username = username;
		this.seat = seat;
	}
}
