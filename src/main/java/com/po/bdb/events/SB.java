/*
 * Small blind event carrying the posting seat and its amount.
 */
package com.po.bdb.events;

import java.math.BigInteger;

public class SB extends AbstractBet {
	public SB() {

	}

	public SB(int seat, BigInteger amount) {
		super(seat, amount);
	}
}
