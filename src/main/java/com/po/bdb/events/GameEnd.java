/*
 * Event closing the hand identified by handId.
 */
package com.po.bdb.events;

public class GameEnd extends GameEvent {
	public int handId;

	public GameEnd() {
	}

	public GameEnd(int handId) {
		this.handId = handId;
	}
}
