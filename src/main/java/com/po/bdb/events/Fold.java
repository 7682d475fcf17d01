/*
 * Fold event; its amount is set to -1, not a chip count.
 */
package com.po.bdb.events;

import java.math.BigInteger;

public class Fold extends AbstractBet {
	public Fold() {
	}

	public Fold(int seat) {
		super(seat, BigInteger.ONE.negate());
	}
}
