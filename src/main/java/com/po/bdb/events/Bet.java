/*
 * Bet event carrying the chip amount plus a separate raisedTo total.
 */
package com.po.bdb.events;

import java.math.BigInteger;

public class Bet extends AbstractBet {
	public BigInteger raisedTo = BigInteger.ZERO;

	public Bet() {

	}

	public Bet(int seat, BigInteger amount, BigInteger raiseTo) {
		super(seat, amount);
		this.raisedTo = raiseTo;
	}

}
