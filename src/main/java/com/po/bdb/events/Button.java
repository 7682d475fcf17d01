/*
 * Event naming the seat that holds the button.
 */
package com.po.bdb.events;

public class Button extends GameEvent {
	public int seat;

	public Button() {
	}

	public Button(int seat) {
		this.seat = seat;
	}
}
