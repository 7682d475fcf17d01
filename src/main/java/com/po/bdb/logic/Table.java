/*
 * Immutable stakes of a table: its id, big blind and buy-in, with null amounts stored as zero.
 */
package com.po.bdb.logic;

import java.math.BigInteger;

public class Table {
	public final long id;
	public final BigInteger bb;
	public final BigInteger buyIn;

	public Table(long id, BigInteger bb, BigInteger buyIn) {
		this.id = id;
		this.bb = bb == null ? BigInteger.ZERO : bb;
		this.buyIn = buyIn == null ? BigInteger.ZERO : buyIn;
	}
}
