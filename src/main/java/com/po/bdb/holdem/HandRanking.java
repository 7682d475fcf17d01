/*
 * Hand categories, weakest to strongest, each carrying a value 1 to 9.
 */
package com.po.bdb.holdem;

public enum HandRanking {
	ACEHIGH(1), PAIR(2),
	TWOPAIRS(3), SET(4),
	STRAIGHT(5), FLUSH(6),
	HOUSE(7), QUADS(8),
	STRAIGHTFLUSH(9);

	public int value;
	
	private HandRanking(int val) {
		this.value = val;
	}

}
