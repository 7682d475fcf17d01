/*
 * ORMLite row in table playerData holding level, bankroll and a table id; id defaults to 1, so
 * default instances share one key.
 */
package com.po.bdb.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigInteger;

@DatabaseTable(tableName = "playerData")
public class PlayerData {
	@DatabaseField(id = true)
	public int id = 1;
	@DatabaseField
	public long tableId = 0;
	@DatabaseField
	public int level = 1;
	@DatabaseField(columnName = "bankroll")
	public BigInteger bankroll = BigInteger.ZERO;

	public PlayerData() {
	}

	public PlayerData(int level) {
		this.level = level;
	}

}
