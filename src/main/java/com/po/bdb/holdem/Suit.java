/*
 * Four suits, each printed by toString as its lowercase letter. fromChar accepts either case and
 * throws IllegalArgumentException otherwise.
 */
package com.po.bdb.holdem;

public enum Suit {

	CLUBS('c'), DIAMONDS('d'), HEARTS('h'), SPADES('s');
	
	public static Suit fromChar(char c) {
		switch (c) {
		case 'c':
		case 'C':
			return CLUBS;
		case 'd':
		case 'D':
			return DIAMONDS;
		case 'h':
		case 'H':
			return HEARTS;
		case 's':
		case 'S':
			return SPADES;
		default:
			throw new IllegalArgumentException("No such suit: " + c);
		}
	}
	
	
	private final char c;

	private Suit(char c) {
		this.c = c;
	}

	@Override
	public String toString() {
		return String.valueOf(c);
	}

}
