/*
 * Card ranks two through ace, valued 2 to 14. fromInt and fromChar turn numbers and characters
 * into ranks and throw IllegalArgumentException for anything else.
 */
package com.po.bdb.holdem;

import java.io.Serializable;

public enum Rank implements Serializable {

	_2(2), _3(3), _4(4), _5(5), _6(6), _7(7), _8(8), _9(9), _10(10),
			J(11), Q(12), K(13), A(14);

	public static Rank fromInt(int i) {
		switch (i) {
		case 2:
			return _2;
		case 3:
			return _3;
		case 4:
			return _4;
		case 5:
			return _5;
		case 6:
			return _6;
		case 7:
			return _7;
		case 8:
			return _8;
		case 9:
			return _9;
		case 10:
			return _10;
		case 11:
			return J;
		case 12:
			return Q;
		case 13:
			return K;
		case 14:
			return A;
		default:
			throw new IllegalArgumentException("No such card rank: " + i);
		}
	}

	/**
	 * Ten is read only as T or t, never as "10".
	 */
	public static Rank fromChar(char c) {
		switch (c) {
		case '2':
			return _2;
		case '3':
			return _3;
		case '4':
			return _4;
		case '5':
			return _5;
		case '6':
			return _6;
		case '7':
			return _7;
		case '8':
			return _8;
		case '9':
			return _9;
		case 't':
		case 'T':
			return _10;
		case 'j':
		case 'J':
			return J;
		case 'q':
		case 'Q':
			return Q;
		case 'k':
		case 'K':
			return K;
		case 'a':
		case 'A':
			return A;
		default:
			throw new IllegalArgumentException("No such card rank: " + c);
		}
	}

	public int value;

	private Rank(int val) {
		this.value = val;
	}

	/**
	 * Gives digits below ten, T for ten, and otherwise the first letter of the constant name: J,
	 * Q, K or A.
	 */
	public String toShortString() {
		if (value < 10) {
			return String.valueOf(value);
		} else if (value == 10) {
			return "T";
		}
		return toString().substring(0, 1);
	}

	/**
	 * Zero-based index, from 0 for a two up to 12 for an ace.
	 */
	public int getValue0() {
		return value - 2;
	}
}
