/*
 * Immutable pairing of a seat index with the character seated there and its stack; a null stack
 * becomes zero.
 */
package com.po.bdb.logic;

import com.po.bdb.entity.Character;

import java.math.BigInteger;

public class CharacterToSeat {
	public final int index;
	public final Character character;
	public final BigInteger stack;

	public CharacterToSeat(int index, Character character, BigInteger stack) {
		this.index = index;
		this.character = character;
		this.stack = stack == null ? BigInteger.ZERO : stack;
	}
}
