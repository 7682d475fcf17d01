/*
 * Event opening the hand identified by handId.
 */
package com.po.bdb.events;

public class GameStart extends GameEvent {
	public int handId;

	public GameStart() {
	}

	public GameStart(int handId) {
		this.handId = handId;
	}
}
