/*
 * Chips handed back to a seat; toString lists both fields.
 */
package com.po.bdb.events;

import java.math.BigInteger;

public class Returned extends GameEvent {
	public int seat;
	public BigInteger amount = BigInteger.ZERO;

	public Returned() {
	}

	public Returned(int seat, BigInteger amount) {
		this.seat = seat;
		this.amount = amount;
	}

	@Override
	public String toString() {
		return "Returned [seat=" + seat + ", amount=" + amount + "]";
	}
}
