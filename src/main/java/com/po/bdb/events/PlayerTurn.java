/*
 * Asks a seat to act, giving the raise-to bounds, the amount to call, a time limit in milliseconds
 * and an actionId.
 */
package com.po.bdb.events;

import java.math.BigInteger;

public class PlayerTurn extends GameEvent {
	public BigInteger minRaiseTo = BigInteger.ZERO;
	public BigInteger maxRaiseTo = BigInteger.ZERO;
	public BigInteger callAmount = BigInteger.ZERO;
	public int seat;
	public long timeOutMs;
	public String actionId;

	public PlayerTurn() {
	}

	public PlayerTurn(int seat, BigInteger minRaiseTo, BigInteger maxRaiseTo, BigInteger callAmount, long timeOutMs,
			String actionId) {
		this.seat = seat;
		this.minRaiseTo = minRaiseTo;
		this.maxRaiseTo = maxRaiseTo;
		this.callAmount = callAmount;
		this.timeOutMs = timeOutMs;
		this.actionId = actionId;
	}

	@Override
	public String toString() {
		// timeOutMs is left out of this text form.
		return "PlayerTurn [seat=" + seat + ", minRaiseTo=" + minRaiseTo + ", maxRaiseTo=" + maxRaiseTo
				+ ", callAmount=" + callAmount + ", actionId=" + actionId + "]";
	}
}
