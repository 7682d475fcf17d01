package com.po.bdb.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.po.bdb.events.GameEvent;
import com.po.bdb.events.PlayerTurn;
import com.po.bdb.holdem.TexasHoldem;

import org.junit.Test;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

public class AITest {
	private PlayerTurn turn;

	/**
	 * Three seats of 1000 with the given hole cards: seat 1 has the button, seat 2 the small blind,
	 * seat 0 the big blind, and seat 1 is first to act.
	 */
	private TexasHoldem table(String... holeCards) {
		TexasHoldem game = new TexasHoldem(3);
		game.setListener((GameEvent e) -> {
			if (e instanceof PlayerTurn) {
				turn = (PlayerTurn) e;
			}
		});
		for (int i = 0; i < 3; i++) {
			game.setPlayer(i, "p" + i, BigInteger.valueOf(1000));
		}
		String[] deck = new String[11];
		System.arraycopy(holeCards, 0, deck, 0, 6);
		System.arraycopy(new String[] { "2c", "7d", "9c", "3s", "8h" }, 0, deck, 6, 5);
		game.setDeckForNextRound(deck);
		game.startRound();
		return game;
	}

	private static BasicAI steady() {
		BasicAI ai = new BasicAI();
		ai.setRandomMoveProbability(0);
		return ai;
	}

	@Test
	public void basicAIOpensStrongHandsAndFoldsWeakOnesPreflop() {
		TexasHoldem game = table("7c", "2d", "As", "Ah", "8s", "3h");
		assertEquals(game.getPotRaiseTo(1, BigInteger.valueOf(50)), steady().act(turn, game));
		game = table("7c", "2d", "8s", "3h", "As", "Ah");
		assertEquals(AI.BI_n1, steady().act(turn, game));
		// the big blind checks what it need not call
		game.call();
		game.call();
		assertEquals(0, turn.seat);
		assertEquals(BigInteger.ZERO, steady().act(turn, game));
	}

	/** What the small blind (seat 2) holding the two cards does after seat 1 raises to the amount. */
	private BigInteger facingARaiseTo(int raiseTo, String card1, String card2) {
		TexasHoldem game = table("7c", "2d", "8s", "3h", card1, card2);
		game.bet(BigInteger.valueOf(raiseTo));
		return steady().act(turn, game);
	}

	@Test
	public void basicAIThreeBetsFlatsOrFoldsAgainstARaise() {
		// a raise to 40 is four big blinds: aces re-raise to 80 % of the pot after calling
		// (40 + 90 * 0.8), K9s calls, 72o folds
		assertEquals(BigInteger.valueOf(112), facingARaiseTo(40, "As", "Ah"));
		assertEquals(BigInteger.ZERO, facingARaiseTo(40, "Ks", "9s"));
		assertEquals(AI.BI_n1, facingARaiseTo(40, "7s", "2h"));
		// above five big blinds aces only call, and from ten big blinds K9s folds
		assertEquals(BigInteger.ZERO, facingARaiseTo(100, "As", "Ah"));
		assertEquals(AI.BI_n1, facingARaiseTo(100, "Ks", "9s"));
	}

	@Test
	public void randomAIRaisesCallsOrFolds() {
		TexasHoldem game = table("7c", "2d", "8s", "3h", "As", "Ah");
		Set<BigInteger> seen = new HashSet<BigInteger>();
		for (int i = 0; i < 1000; i++) {
			seen.add(new RandomAI().act(turn, game));
		}
		assertEquals(Set.of(game.getPotRaiseTo(1, BigInteger.valueOf(50)), BigInteger.ZERO, AI.BI_n1), seen);
	}
}
