/*
 * Call event carrying the calling seat and its amount.
 */
package com.po.bdb.events;

import java.math.BigInteger;

public class Call extends AbstractBet {
	public Call() {
	}

	public Call(int seat, BigInteger amount) {
		super(seat, amount);
	}
}
