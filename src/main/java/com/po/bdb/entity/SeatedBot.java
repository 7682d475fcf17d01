/*
 * Deprecated ORMLite row in table seatedBot recording a seat's bot id, stack and whether the seat
 * is filled.
 */
package com.po.bdb.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigInteger;

@Deprecated
@DatabaseTable(tableName = "seatedBot")
public class SeatedBot {
	@DatabaseField
	public BigInteger stack = BigInteger.ZERO;
	/**
	 * seatId is the primary key, so each seat has at most one row.
	 */
	@DatabaseField(id = true)
	public int seatId;
	@DatabaseField
	public int botId;
	@DatabaseField
	public boolean seatFilled;

	public SeatedBot() {
	}

	public SeatedBot(int seatId, int botId, BigInteger stack, boolean seatFilled) {
		this.seatId = seatId;
		this.botId = botId;
		this.stack = stack;
		this.seatFilled = seatFilled;
	}
}
