/*
 * Base for events where a seat puts in an amount; amount stays zero unless the constructor sets
 * it.
 */
package com.po.bdb.events;

import java.math.BigInteger;

public abstract class AbstractBet extends GameEvent {
	public int seat;
	public BigInteger amount = BigInteger.ZERO;

	public AbstractBet() {

	}

	public AbstractBet(int seat, BigInteger amount) {
		this.seat = seat;
		this.amount = amount;
	}
}
