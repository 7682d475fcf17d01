/*
 * Big blind event carrying the posting seat and its amount.
 */
package com.po.bdb.events;

import java.math.BigInteger;

public class BB extends AbstractBet {
	public BB() {
	}

	public BB(int seat, BigInteger amount) {
		super(seat, amount);
	}
}
