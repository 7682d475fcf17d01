/*
 * Acts at random and ignores its pocket cards: in act, a draw below 0.1 returns
 * game.getPotRaiseTo(turn.seat, 50), and a draw from 0.1 to under 0.8 returns zero.
 */
package com.po.bdb.ai;

import com.po.bdb.events.PlayerTurn;
import com.po.bdb.holdem.PlayerCards;
import com.po.bdb.holdem.TexasHoldem;

import java.math.BigInteger;

public class RandomAI implements AI {
	private static final BigInteger BI_50 = BigInteger.valueOf(50);

	@Override
	public void pocketCards(PlayerCards cards) {
	}

	@Override
	public BigInteger act(PlayerTurn turn, TexasHoldem game) {
		double random = Math.random();
		return random < 0.1 ? game.getPotRaiseTo(turn.seat, BI_50) : random < 0.8 ? BigInteger.ZERO : BI_n1;
	}
}
