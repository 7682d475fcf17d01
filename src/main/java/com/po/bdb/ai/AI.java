/*
 * Player strategy contract: pocketCards receives the hole cards, and act returns an amount for
 * each turn.
 */
package com.po.bdb.ai;

import com.po.bdb.events.PlayerTurn;
import com.po.bdb.holdem.PlayerCards;
import com.po.bdb.holdem.TexasHoldem;

import java.math.BigInteger;

public interface AI {
	/**
	 * BasicAI returns this -1 from act to fold.
	 */
	static final BigInteger BI_n1 = BigInteger.ONE.negate();
	
	public BigInteger act(PlayerTurn playerTurn, TexasHoldem table);
	public void pocketCards(PlayerCards cards);
}
