/*
 * ORMLite row in table tableStats keyed by tableId, counting rounds and total profit; neither
 * column may be null.
 */
package com.po.bdb.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigInteger;

@DatabaseTable(tableName = "tableStats")
public class TableStats {
	@DatabaseField(id = true)
	public long tableId;
	@DatabaseField(canBeNull = false)
	public int rounds;
	@DatabaseField(canBeNull = false)
	public BigInteger profit = BigInteger.ZERO;
}
