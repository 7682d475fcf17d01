/*
 * Snapshot of one seat: username, chip stack and whether it is playing now; stack defaults to zero
 * with the no-argument constructor.
 */
package com.po.bdb.events;

import java.math.BigInteger;

public class PlayerStack extends GameEvent {
	public BigInteger stack = BigInteger.ZERO;
	public int seat;
	public String username;
	public boolean playing; // Playing currently, or not

	public PlayerStack() {
	}

	public PlayerStack(int seat, String username, BigInteger stack, boolean playing) {
		this.seat = seat;
		this.username = username;
		this.stack = stack;
		this.playing = playing;
	}
}
