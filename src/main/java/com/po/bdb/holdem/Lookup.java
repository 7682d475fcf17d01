/*
 * Precomputes tables indexed by a 13-bit rank mask, so a straight's height or a mask cut down to
 * its top one, two, three or five ranks costs one array read. The tables fill once, during static
 * initialization, by running every mask from 0 to 8191 through the helpers below. size must stay
 * declared first, because static initializers run in textual order.
 */
package com.po.bdb.holdem;

public class Lookup {

	public static int size = 8192; // 13 bits: A,K,Q,J,T,9,8,7,6,5,4,3,2
	public static int straight[] = getStraightLookup();
	public static int topBit[] = getHighestBitLookup();
	public static int topTwoBits[] = getTwoHighestBitsLookup();
	public static int topThreeBits[] = getThreeHighestBitsLookup();
	public static int topFiveBits[] = getFiveHighestBitsLookup();

	public static int[] getStraightLookup() {
		int[] lookup = new int[size];
		for (int i = 0; i < lookup.length; i++) {
			lookup[i] = getStraightHeight(i);
		}
		return lookup;
	}
	
	public static int[] getTwoHighestBitsLookup() {
		int[] lookup = new int[size];
		for (int i = 0; i < lookup.length; i++) {
			lookup[i] = getTwoHighestBits(i);
		}
		return lookup;
	}
	
	public static int[] getHighestBitLookup() {
		int[] lookup = new int[size];
		for (int i = 0; i < lookup.length; i++) {
			lookup[i] = getHighestBit(i);
		}
		return lookup;
	}
	
	public static int[] getFiveHighestBitsLookup() {
		int[] lookup = new int[size];
		for (int i = 0; i < lookup.length; i++) {
			lookup[i] = getHighestBits(i, 5);
		}
		return lookup;
	}
	
	public static int[] getThreeHighestBitsLookup() {
		int[] lookup = new int[size];
		for (int i = 0; i < lookup.length; i++) {
			lookup[i] = getHighestBits(i, 3);
		}
		return lookup;
	}
	
	public static int getHighestBit(int mask) {
		for (int i = 12; i >= 0; i--) {
			if ((mask & (1 << i)) > 0) {
				return (1 << i);
			}
		}
		return 0;
	}
	/**
	 * Packs the two highest set positions as (top index+1)<<4 plus (second index+1); for example
	 * bits 12 and 3 give 13*16+4 = 212. Returns 0 if fewer than two bits are set.
	 */
	public static int getTwoHighestBitsDec(int mask) {
		int highest = 0;
		for (int i = 12; i >= 0; i--) {
			if ((mask & (1 << i)) > 0) {
				if (highest != 0) {
					return highest + (i + 1);
				}
				else {
					highest = (i + 1) << 4;
				}
			}
		}
		return 0;
	}
	public static int getTwoHighestBits(int mask) {
		int highest = 0;
		for (int i = 12; i >= 0; i--) {
			if ((mask & (1 << i)) > 0) {
				if (highest != 0) {
					return highest + (1 << i);
				}
				else {
					highest = 1 << i;
				}
			}
		}
		return 0;
	}
	/**
	 * Keeps the numberOfHighest top set bits in place and returns 0 if the mask has fewer; for
	 * example 0b1011010 with 3 gives 0b1011000.
	 */
	public static int getHighestBits(int mask, int numberOfHighest) {
		int highest = 0;
		int n = 0;
		for (int i = 12; i >= 0; i--) {
			if ((mask & (1 << i)) > 0) {
				highest += 1 << i;
				n++;
				if (n == numberOfHighest) {
					return highest;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Counts a run of set bits from bit 12 downward and returns the top bit of the first five-long
	 * run; bits 8 to 4 finish at i=4 and give 1<<8.
	 */
	public static int getStraightHeight(int mask) {
		int s = 0;
		for (int i = 12; i >= 0; i--) {
			if ((mask & (1 << i)) > 0) {
				s++;
			}
			else {
				s = 0;
			}
			if (s == 5) {
				return 1 << (i + 4);
			}
		}
		
		// wheel: 5-4-3-2 plus the ace
		if (s == 4 && ((mask & (1 << 12)) > 0)) {
			// Bits 3 to 0 formed the last run and bit 12 is set, so the top rank bit is 1<<3.
			return 8;
		}
		return 0;
	}


	/**
	 * Adds 0.5 twenty million times and prints w=10000000; it reads no table.
	 */
	public static void main(String[] args) {
		double w = 0;
	    for (int i = 0; i < 20000000; i++) {
	        w += 0.5;
	    }
	    String f = String.format("w=%d", (int) Math.round(w));
	    System.out.println(f);
	}
}
