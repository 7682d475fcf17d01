/*
 * Plays whole hands on TexasHoldem through fold, call and bet, which act for whichever seat is to
 * act. A listener appends every GameEvent to a list, and the tests filter that list by type and
 * check seat stacks. setDeckForNextRound fixes the cards so showdown results are known, and the
 * amounts asserted imply blinds of 5 and 10.
 */
package com.po.bdb.holdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.po.bdb.events.BB;
import com.po.bdb.events.Bet;
import com.po.bdb.events.Call;
import com.po.bdb.events.Flop;
import com.po.bdb.events.GameEnd;
import com.po.bdb.events.GameEvent;
import com.po.bdb.events.PlayerStack;
import com.po.bdb.events.PlayerTurn;
import com.po.bdb.events.Returned;
import com.po.bdb.events.River;
import com.po.bdb.events.SB;
import com.po.bdb.events.Showdown;
import com.po.bdb.events.Turn;
import com.po.bdb.events.Win;

import org.junit.Test;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class TexasHoldemTest {
	/**
	 * Events pile up across rounds and are only emptied by clear, so get(1) means the second such
	 * event since the test began.
	 */
	private final List<GameEvent> events = new ArrayList<GameEvent>();

	/** A five-seat table with the given stacks; a zero leaves the seat empty. */
	private TexasHoldem table(int... stacks) {
		// Always five seats, so stacks not listed leave seats empty too.
		TexasHoldem game = new TexasHoldem(5);
		game.setListener(events::add);
		for (int i = 0; i < stacks.length; i++) {
			if (stacks[i] > 0) {
				game.setPlayer(i, "p" + i, BigInteger.valueOf(stacks[i]));
			}
		}
		return game;
	}

	private static BigInteger bi(long n) {
		return BigInteger.valueOf(n);
	}

	/**
	 * The unchecked cast is guarded by isInstance.
	 */
	@SuppressWarnings("unchecked")
	private <T extends GameEvent> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (GameEvent e : events) {
			if (type.isInstance(e)) {
				found.add((T) e);
			}
		}
		return found;
	}

	private PlayerTurn lastTurn() {
		List<PlayerTurn> turns = all(PlayerTurn.class);
		return turns.get(turns.size() - 1);
	}

	@Test
	public void blindsButtonAndAWinWithoutShowdown() {
		// With one fold each from seats 1 and 2, the big blind wins 5 + 10 = 15 and ends on 1000 -
		// 10 + 15 = 1005.
		TexasHoldem game = table(1000, 1000, 1000);
		assertTrue(game.startRound());
		// the first button is the seat after seat 0
		assertEquals(1, all(com.po.bdb.events.Button.class).get(0).seat);
		assertEquals(2, all(SB.class).get(0).seat);
		assertEquals(bi(5), all(SB.class).get(0).amount);
		assertEquals(0, all(BB.class).get(0).seat);
		assertEquals(1, lastTurn().seat);
		assertEquals(bi(10), lastTurn().callAmount);
		game.fold();
		game.fold();
		Win win = all(Win.class).get(0);
		assertEquals(0, win.seat);
		assertEquals(bi(15), win.amount);
		assertEquals(bi(1005), game.getSeat(0).getStack());
		assertTrue(all(Showdown.class).isEmpty());

		game.startRound();
		assertEquals(2, all(com.po.bdb.events.Button.class).get(1).seat);
		assertEquals(0, all(SB.class).get(1).seat);
		assertEquals(1, all(BB.class).get(1).seat);
	}

	@Test
	public void headsUpTheButtonPostsTheBigBlind() {
		// Only seats 0 and 3 are filled: the button seat 3 posts the big blind, and seat 0 posts
		// the small and acts first preflop.
		TexasHoldem game = table(1000, 0, 0, 1000);
		game.startRound();
		assertEquals(3, all(com.po.bdb.events.Button.class).get(0).seat);
		assertEquals(0, all(SB.class).get(0).seat);
		assertEquals(3, game.getBbSeat().getSeatIndex());
		assertEquals(0, lastTurn().seat);
	}

	@Test
	public void raisesAreLiftedToTheMinimumRaise() {
		TexasHoldem game = table(1000, 1000, 1000);
		game.startRound();
		// The minimum raise-to is big blind plus big blind, 20, so a bet of 15 is lifted to 20.
		assertEquals(bi(20), lastTurn().minRaiseTo);
		game.bet(bi(15));
		assertEquals(bi(20), all(Bet.class).get(0).raisedTo);
		game.bet(bi(50));
		// a raise of 30 makes 30 the minimum raise
		assertEquals(bi(80), lastTurn().minRaiseTo);
		game.bet(bi(60));
		assertEquals(bi(80), all(Bet.class).get(2).raisedTo);
		assertEquals(bi(80), game.getMaxBet());
	}

	@Test
	public void aCallThatCannotBeCoveredGoesAllInAndTheBoardRunsOut() {
		// Seat 2 posts 5 of its 30 and can only add 25 to call 100, which puts it all in. Seat 0's
		// fold leaves seat 1 alone against the all-in, so the flop, turn and river are dealt with
		// no further betting, and both hands are shown.
		TexasHoldem game = table(1000, 1000, 30);
		game.setDeckForNextRound("As", "Ah", "Ks", "Kh", "2c", "3d", "Qs", "8d", "5h", "Jc", "9s");
		game.startRound();
		game.bet(bi(100));
		game.call();
		Call call = all(Call.class).get(0);
		assertEquals(2, call.seat);
		assertEquals(bi(25), call.amount);
		assertEquals(TexasHoldem.PlayerStateInHand.ALLIN, game.getSeat(2).getStateInHand());
		game.fold();
		// one seat left to act and one all in: the board is run out
		assertEquals(1, all(Flop.class).size());
		assertEquals(1, all(Turn.class).size());
		assertEquals(1, all(River.class).size());
		assertEquals(2, all(Showdown.class).size());
		assertTrue(events.get(events.size() - 1) instanceof GameEnd);
	}

	@Test
	public void aBigBlindAllInOnItsBlindLeavesTheStreetToTheOthers() {
		// Seat 0 posts its 7 as the big blind and is all in. The two calls close preflop without
		// it acting, and seat 2, first after the button, opens the flop.
		TexasHoldem game = table(7, 1000, 1000);
		game.startRound();
		assertEquals(TexasHoldem.PlayerStateInHand.ALLIN, game.getSeat(0).getStateInHand());
		game.call();
		game.call();
		assertEquals(1, all(Flop.class).size());
		assertEquals(2, lastTurn().seat);
	}

	@Test
	public void aSeatThatLeavesAllInStillPlaysForThePot() {
		// Seat 2 raises its whole 100 and then asks to leave, but it keeps its cards. Its aces win
		// the 3 × 100 pot, giving it 300, and only the next startRound empties the seat.
		TexasHoldem game = table(1000, 1000, 100);
		game.setDeckForNextRound("Ks", "Kh", "Qs", "Qh", "As", "Ah", "2c", "7d", "9c", "3s", "8h");
		game.startRound();
		game.call();
		game.bet(bi(100));
		game.leave(2);
		game.call();
		game.call();
		assertEquals(1, all(Flop.class).size());
		checkDown(game);
		assertEquals(bi(300), game.getSeat(2).getStack());
		assertEquals(bi(900), game.getSeat(0).getStack());
		game.startRound();
		assertTrue(game.getSeat(2).isEmpty());
	}

	@Test
	public void sidePotsAndReturnedChips() {
		// Seat 1 bets 500 and seats 2 and 0 call all in for 300 and 100. The main pot of 3 × 100 =
		// 300 goes to seat 0. Seats 1 and 2 put 200 more each into a side pot of 400, which seat 1
		// wins, and the 200 nobody matched goes back to seat 1, giving stacks of 300, 600 and 0.
		TexasHoldem game = table(100, 500, 300);
		game.setDeckForNextRound("As", "Ah", "Ks", "Kh", "Qs", "Qh", "2c", "7d", "9c", "3s", "8h");
		game.startRound();
		game.bet(bi(500));
		game.call();
		game.call();
		List<Win> wins = all(Win.class);
		assertEquals(2, wins.size());
		assertEquals(0, wins.get(0).seat);
		assertEquals(bi(300), wins.get(0).amount);
		assertTrue(wins.get(0).mainPot && wins.get(0).playerWonMainPot);
		assertEquals(1, wins.get(1).seat);
		assertEquals(bi(400), wins.get(1).amount);
		assertFalse(wins.get(1).mainPot || wins.get(1).playerWonMainPot);
		Returned returned = all(Returned.class).get(0);
		assertEquals(1, returned.seat);
		assertEquals(bi(200), returned.amount);
		assertEquals(bi(300), game.getSeat(0).getStack());
		assertEquals(bi(600), game.getSeat(1).getStack());
		assertEquals(bi(0), game.getSeat(2).getStack());
	}

	@Test
	public void showdownWinnerTakesThePotAndATieSplitsItWithTheOddChip() {
		TexasHoldem game = table(1000, 1000);
		// Heads-up with checks to the end, the pot is just the two blinds, 20.
		game.setDeckForNextRound("As", "Ah", "Ks", "Kh", "2c", "7d", "9c", "3s", "8h");
		game.startRound();
		checkDown(game);
		Win win = all(Win.class).get(0);
		assertEquals(0, win.seat);
		assertEquals(bi(20), win.amount);

		events.clear();
		game = table(1000, 1000, 1000);
		// a royal flush on the board
		game.setDeckForNextRound("2c", "3d", "4c", "5d", "6c", "7d", "As", "Ks", "Qs", "Js", "Ts");
		game.startRound();
		// Seat 1 calls and seat 2 folds its 5. The 25 pot is split between seats 0 and 1 on the
		// board's royal flush, and the odd chip makes it 13 and 12.
		game.call();
		game.fold();
		checkDown(game);
		List<Win> wins = all(Win.class);
		assertEquals(2, wins.size());
		assertEquals(0, wins.get(0).seat);
		assertEquals(bi(13), wins.get(0).amount);
		assertEquals(1, wins.get(1).seat);
		assertEquals(bi(12), wins.get(1).amount);
	}

	private static void checkDown(TexasHoldem game) {
		// Calls until the round ends: call checks when nothing is owed.
		while (game.getGameState() != TexasHoldem.GameState.ROUND_FINISHED) {
			game.call();
		}
	}

	@Test
	public void sitOutSitInAndLeaveTakeEffectBetweenHands() {
		TexasHoldem game = table(1000, 1000, 1000);
		// Both requests are made before any round starts.
		game.sitout(1);
		game.leave(2);
		// the leaving seat is emptied, the sitting-out one deals no cards, two seats are too few
		assertFalse(game.startRound());
		assertTrue(game.getSeat(2).isEmpty());
		game.sitin(1);
		assertTrue(game.startRound());
		for (PlayerStack stack : all(PlayerStack.class)) {
			assertTrue(stack.playing);
		}
		// The PlayerStack events show every remaining seat playing, and exactly two seats get
		// cards.
		assertEquals(2, all(PlayerCards.class).size());

		events.clear();
		checkDown(game);
		// Sitting out after the round keeps seat 1 in the next deal as folded, and no cards are
		// dealt to it.
		game.sitout(1);
		game.setPlayer(2, "p2", bi(1000));
		game.startRound();
		assertEquals(TexasHoldem.PlayerStateInHand.FOLDED, game.getSeat(1).getStateInHand());
		for (PlayerCards cards : all(PlayerCards.class)) {
			assertTrue(cards.seat != 1);
		}
	}

	@Test
	public void actingWithNoPlayerToActThrows() {
		// No round has been started, so no seat is to act, and each action throws with that
		// message.
		TexasHoldem game = table(1000, 1000);
		for (Runnable action : new Runnable[] { game::fold, game::call, () -> game.bet(bi(100)) }) {
			try {
				action.run();
				fail();
			} catch (RuntimeException expected) {
				assertTrue(expected.getMessage().contains("no player to act"));
			}
		}
	}
}
