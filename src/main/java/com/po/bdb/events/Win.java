/*
 * Chips awarded to a seat; mainPot and playerWonMainPot are separate flags, and toString lists all
 * four fields.
 */
package com.po.bdb.events;

import java.math.BigInteger;

public class Win extends GameEvent {
	public int seat;
	public BigInteger amount = BigInteger.ZERO;
	public boolean playerWonMainPot;
	public boolean mainPot;

	public Win() {
	}

	public Win(int seat, BigInteger amount, boolean playerWonMainPot, boolean mainPot) {
		this.seat = seat;
		this.amount = amount;
		this.playerWonMainPot = playerWonMainPot;
		this.mainPot = mainPot;
	}

	@Override
	public String toString() {
		return "Win [seat=" + seat + ", amount=" + amount + ", playerWonMainPot=" + playerWonMainPot + ", mainPot="
				+ mainPot + "]";
	}
}
