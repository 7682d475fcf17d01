/*
 * End-to-end tests of the table activity built on TableTestBase. Hands are played by tapping and
 * clicking the real buttons, while waitFor runs the main looper until the game thread's moves show
 * on screen. The tests cover a stacked-deck all-in showdown, the stack fixes and saving done by
 * tap-to-continue, the level-up, level-down and bots-leaving splashes, mute and progress reset
 * across restarts, restoring a saved table, and the bot delay at each game speed. Private members
 * of the activity and the game are reached by reflection by name, so renaming them breaks these
 * tests at run time.
 */
package com.po.bdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.po.bdb.R;
import com.po.bdb.entity.NPCs;
import com.po.bdb.entity.TableSeat;
import com.po.bdb.holdem.Seat;
import com.po.bdb.holdem.TexasHoldem;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TableTest extends TableTestBase {

	/**
	 * The human gets KINGS, the bots PREMIUM_PAIRS in seat order, and BOARD is dealt last. Kh Kd
	 * with Ks on the board make three kings, which beat every pair.
	 */
	private static final String[] KINGS = { "Kh", "Kd" };
	private static final String[][] PREMIUM_PAIRS = { { "Ac", "Ad" }, { "Qc", "Qd" }, { "Jc", "Jd" }, { "Tc", "Td" } };
	private static final String[] BOARD = { "Ks", "7c", "2d", "4h", "9s" };

	@Test
	public void playAHand() throws Exception {
		// Level 8 is past level 7, so the bots play their premium pairs without random moves.
		saveLevel(8);
		CountDownLatch hold = new CountDownLatch(1);
		launch(hold);
		tap(5, 5);
		// Seat 1 holds the first button, so the human acts after seat 4, which is still thinking:
		// a fold now is scheduled.
		assertTrue(view(R.id.foldButton).isEnabled());
		assertFalse(view(R.id.callButton).isEnabled());
		view(R.id.foldButton).performClick();
		// The fold is clicked while the latch still holds the game thread, then the thread is
		// released.
		hold.countDown();
		waitFor("the human's fold", () -> view(R.id.texashand0).findViewById(R.id.foldedNote).isShown());
		assertEquals(TexasHoldem.PlayerStateInHand.FOLDED, game().getSeat(0).getStateInHand());
		waitFor("the end of the hand", () -> visible(R.id.tapToContinue));

		// Ten big blinds: the bots' raises soon make a pot raise more than the human has.
		game().getSeat(0).setStack(BigInteger.valueOf(500));
		nextHand(KINGS, PREMIUM_PAIRS, BOARD);
		// Records each seat's stack plus its bet at the deal, so posted blinds are counted in each
		// seat's starting total.
		Map<Integer, BigInteger> start = new HashMap<Integer, BigInteger>();
		for (Seat seat : game().getFilledSeats()) {
			start.put(seat.getSeatIndex(), seat.getStack().add(seat.getBetAmount()));
		}
		Button raisePot = (Button) view(R.id.raisePot);
		// Calls for at most three turns and stops once a pot-sized raise is more than the human
		// has.
		for (int turn = 0; turn < 3; turn++) {
			waitFor("the human's turn", () -> view(R.id.callButton).isEnabled());
			assertEquals("CALL", ((Button) view(R.id.callButton)).getText().toString());
			assertTrue(visible(R.id.callamount));
			view(R.id.raiseButton).performClick();
			assertTrue(visible(R.id.raisePanel));
			assertTrue(((Button) view(R.id.raiseHalfPot)).getText().toString().startsWith("½ pot\n"));
			if (!raisePot.isEnabled()) {
				break;
			}
			view(R.id.callButton).performClick();
		}
		assertFalse(raisePot.isEnabled());
		// The all-in label shows the human's starting total less the current bet, followed by "
		// $".
		assertEquals("All in\n" + start.get(0).subtract(game().getSeat(0).getBetAmount()) + " $",
				((Button) view(R.id.raiseAllIn)).getText().toString());
		view(R.id.raiseAllIn).performClick();
		waitFor("the showdown", () -> visible(R.id.tapToContinue));

		// The human's all in takes as much from every seat: one main pot, the rest side pots.
		BigInteger won = BigInteger.ZERO;
		// Every seat loses at most the human's starting total. With 500 against bots holding 300,
		// 2000, 2000 and 2000, the human wins 500 + 300 + 500 × 3 = 2300.
		for (BigInteger stack : start.values()) {
			won = won.add(stack.min(start.get(0)));
		}
		assertEquals(won, game().getSeat(0).getStack());
		assertEquals(activity.playerWinnerBg, view(R.id.player0).getBackground());
		assertEquals("Three of a kind", ((TextView) view(R.id.winnercombination)).getText().toString());
		// The winning five cards are Kh Kd Ks 9s 7c, so board cards 0, 1 and 4 have no black
		// overlay.
		boolean[] used = { true, true, false, false, true };
		for (int i = 0; i < used.length; i++) {
			assertEquals(used[i], !activity.boardCards[i].findViewById(R.id.card_black).isShown());
		}
		assertFalse(view(R.id.texashand0).findViewById(R.id.card_black).isShown());
		TextView firstPayout = (TextView) activity.fromPotToPlayer.get(0).findViewById(R.id.betamount);
		// The first chip moving from the pot to a player has its amount coloured with the winner
		// colour.
		assertEquals(activity.getResources().getColor(R.color.winner), firstPayout.getCurrentTextColor());
	}

	@Test
	public void tapToContinuePreparesSavesAndDealsTheNextHand() throws Exception {
		foldFirstHand();
		// the human under ten big blinds, the richest bot and one under two big blinds
		game().getSeat(0).setStack(BigInteger.TEN);
		game().getSeat(1).setStack(BigInteger.valueOf(5000));
		game().getSeat(2).setStack(BigInteger.ONE);
		// This tap runs tap-to-continue, which fixes the stacks and saves table 1.
		tap(5, 5);

		Map<Integer, BigInteger> saved = savedStacks();
		BigInteger donation = saved.get(0).subtract(BigInteger.TEN);
		// At level 1 the big blind is 10, so the donation falls between 1000 and 1500. The richest
		// bot pays it, and seat 2 rebuys to 1000.
		assertTrue(donation + " is 100 to 150 big blinds", donation.intValue() >= 1000 && donation.intValue() <= 1500);
		assertEquals(BigInteger.valueOf(5000).subtract(donation), saved.get(1));
		assertEquals(BigInteger.valueOf(1000), saved.get(2));
		// All five seats are saved; a seat left at 1 is kept, not dropped.
		assertEquals(5, saved.size());
		nextHand(null, null);
		// The next deal clears the folded note that the previous hand left on the human's hand.
		waitFor("the next deal", () -> !view(R.id.texashand0).findViewById(R.id.foldedNote).isShown());
	}

	@Test
	public void levelUpSplash() throws Exception {
		launch();
		tap(5, 5);
		// four buy-ins at level 1
		game().getSeat(0).setStack(BigInteger.valueOf(4000));
		view(R.id.foldButton).performClick();
		waitFor("the end of the hand", () -> visible(R.id.tapToContinue));
		tap(5, 5);

		View splash = view(R.id.levelUpView);
		assertTrue(splash.isShown());
		// Level 2: blinds of 6 and 12, and 4,800 to the next level.
		assertEquals("2", text(splash, R.id.level));
		assertEquals("6 $", text(splash, R.id.sb));
		assertEquals("12 $", text(splash, R.id.bb));
		assertEquals("4,800 $", text(splash, R.id.next));
		// A tap on the ad leaves the splash up; only the tap at (5, 5) closes it.
		tapAdOf(splash);
		assertTrue(splash.isShown());
		tap(5, 5);
		assertFalse(splash.isShown());
	}

	@Test
	public void levelDownSplash() throws Exception {
		saveLevel(2);
		launch();
		tap(5, 5);
		// The first pass drops from level 2 to 1 and shows the drop. The second, already at level
		// 1, shows only the sentence ending in a period.
		for (int level : new int[] { 2, 1 }) {
			// under ten big blinds
			game().getSeat(0).setStack(BigInteger.valueOf(50));
			foldHand();
			// The donor is read before the tap, since the donation changes the stacks.
			String donor = richestBot();
			tap(5, 5);

			View splash = view(R.id.levelDownView);
			assertTrue(splash.isShown());
			if (level == 2) {
				assertEquals("You ran short of chips", text(splash, R.id.ranOut));
				assertTrue(splash.findViewById(R.id.droppedLevel).isShown());
				assertEquals("1", text(splash, R.id.level));
			} else {
				assertEquals("You ran short of chips.", text(splash, R.id.ranOut));
				assertFalse(splash.findViewById(R.id.droppedLevel).isShown());
			}
			assertEquals(donor + " gave you", text(splash, R.id.donatorGave));
			// The donation shown is the human's stack after the tap less the 50 set before the
			// hand.
			assertEquals(activity.formatChipAmount(game().getSeat(0).getStack().subtract(BigInteger.valueOf(50))),
					text(splash, R.id.donation));
			assertEquals(NPCs.get(indexOf(donor)).getPortraitId(), face(splash));
			tapAdOf(splash);
			assertTrue(splash.isShown());
			tap(5, 5);
			assertFalse(splash.isShown());
			nextHand(null, null);
		}
	}

	@Test
	public void levelDownSplashAfterTheBlindsBledTheStack() throws Exception {
		saveLevel(2);
		launch();
		tap(5, 5);
		// under ten big blinds at level 2 (120), not at level 1 (100), whatever blind is posted
		game().getSeat(0).setStack(BigInteger.valueOf(113));
		foldHand();
		String donor = richestBot();
		// The stack is read after the hand, so the blinds it lost are left out of the donation.
		BigInteger before = game().getSeat(0).getStack();
		tap(5, 5);

		View splash = view(R.id.levelDownView);
		assertTrue(splash.isShown());
		assertEquals("1", text(splash, R.id.level));
		assertEquals(donor + " gave you", text(splash, R.id.donatorGave));
		assertEquals(NPCs.get(indexOf(donor)).getPortraitId(), face(splash));
		BigInteger donation = savedStacks().get(0).subtract(before);
		assertTrue(donation + " is 100 to 150 big blinds", donation.intValue() >= 1000 && donation.intValue() <= 1500);
		assertEquals(activity.formatChipAmount(donation), text(splash, R.id.donation));
	}

	@Test
	public void botsLeavingSplash() throws Exception {
		foldFirstHand();
		// Two leaving seats get both names joined by " and ", the plural wording and two faces.
		leave(1, 3);
		View splash = view(R.id.botsLeavingView);
		assertTrue(splash.isShown());
		assertEquals(game().getSeat(1).getPlayer() + " and " + game().getSeat(3).getPlayer(),
				text(splash, R.id.leaving_names));
		assertEquals("do not have deep pockets any more and left the table.",
				text(splash, R.id.leaving_notHaveDeepPockets));
		assertEquals("It is possible that the bots will come back later.", text(splash, R.id.leaving_ItIsPossible));
		assertEquals(2, ((LinearLayout) splash.findViewById(R.id.leaving_faces)).getChildCount());
		nextHand(null, null);
		idle();
		// After the next hand both seats are empty, and seat 1 shows a blank name.
		assertTrue(game().getSeat(1).isEmpty() && game().getSeat(3).isEmpty());
		assertEquals("", text(view(R.id.player1), R.id.name));

		foldHand();
		// One leaving seat gets the singular wording.
		leave(2);
		assertEquals(game().getSeat(2).getPlayer(), text(splash, R.id.leaving_names));
		assertEquals("does not have deep pockets any more and left the table.",
				text(splash, R.id.leaving_notHaveDeepPockets));
		assertEquals("It is possible that the bot will come back later.", text(splash, R.id.leaving_ItIsPossible));
	}

	@Test
	public void muteIsKeptAcrossRestarts() throws Exception {
		launch();
		tap(5, 5);
		view(R.id.settings).performClick();
		assertTrue(visible(R.id.settingsPanel));
		// Muting switches the icon, and the setting is still there after close and a fresh launch.
		view(R.id.muteButton).performClick();
		assertEquals(R.drawable.ic_volume_off_white_36dp, muteIcon());
		close();
		launch();
		assertEquals(R.drawable.ic_volume_off_white_36dp, muteIcon());
		view(R.id.muteButton).performClick();
		assertEquals(R.drawable.ic_volume_up_white_36dp, muteIcon());
	}

	@Test
	public void resetProgress() throws Exception {
		saveLevel(3);
		foldFirstHand();
		view(R.id.resetButton).performClick();
		assertTrue(visible(R.id.resetProgressView));
		// A tap away from the confirm button cancels: the five saved seats stay and the activity
		// goes on.
		tap(5, 5);
		assertFalse(visible(R.id.resetProgressView));
		assertEquals(5, savedStacks().size());
		assertFalse(activity.isFinishing());

		view(R.id.resetButton).performClick();
		View confirm = view(R.id.resetConfirmButton);
		int[] at = new int[2];
		confirm.getLocationOnScreen(at);
		// A tap on the confirm button's centre deletes table 1's seats, sets level 1, finishes the
		// activity and starts MainTexasActivity again.
		tap(at[0] + confirm.getWidth() / 2, at[1] + confirm.getHeight() / 2);
		assertEquals(0, savedStacks().size());
		withDb(db -> assertEquals(1, db.getPlayerData().level));
		assertTrue(activity.isFinishing());
		assertEquals(MainTexasActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reopeningRestoresTheTable() throws Exception {
		saveLevel(3);
		foldFirstHand();
		Map<Integer, BigInteger> stacks = savedStacks();
		String[] names = new String[5];
		for (Seat seat : game().getFilledSeats()) {
			names[seat.getSeatIndex()] = seat.getPlayer();
		}
		close();
		launch();
		// The reopened table shows the saved level 3 and the five saved players.
		assertEquals("3", text(activity.getWindow().getDecorView(), R.id.level));
		assertEquals(5, game().getFilledSeats().size());
		BigInteger bigBlind = activity.world.calculateBigBlind();
		for (Seat seat : game().getFilledSeats()) {
			assertEquals(names[seat.getSeatIndex()], seat.getPlayer());
			// A bot that the first hand left under two big blinds rebuys as the table opens.
			BigInteger saved = stacks.get(seat.getSeatIndex());
			if (seat.getSeatIndex() != 0 && saved.compareTo(bigBlind.add(bigBlind)) < 0) {
				saved = activity.world.calculateBuyin(bigBlind);
			}
			assertEquals(saved, seat.getStack().add(seat.getBetAmount()));
		}
	}

	@Test
	public void gameSpeedSetsTheBotDelay() throws Exception {
		// The fast speed set in @Before gives 50 ms. After "0" is stored and the table relaunched,
		// the delay falls between 350 and 1500 ms.
		assertEquals(50L, botDelay());
		close();
		android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("pref_gameSpeed", "0").commit();
		long slow = botDelay();
		assertTrue(slow + " ms", slow >= 350 && slow <= 1500);
	}

	private long botDelay() throws Exception {
		// Each call launches a new table and calls the game listener's private
		// getBotTurnSleepAmount.
		launch();
		Object listener = listenerOf(game());
		Method delay = listener.getClass().getDeclaredMethod("getBotTurnSleepAmount");
		delay.setAccessible(true);
		return (Long) delay.invoke(listener);
	}

	private static Object listenerOf(TexasHoldem game) throws Exception {
		Field field = TexasHoldem.class.getDeclaredField("listener");
		field.setAccessible(true);
		return field.get(game);
	}

	/** Folds, unless the hand ends without the human's turn, and waits for the end of the hand. */
	private void foldHand() throws Exception {
		// Also stops waiting when the hand is already over before the human's turn.
		waitFor("fold", () -> view(R.id.foldButton).isEnabled() || visible(R.id.tapToContinue));
		view(R.id.foldButton).performClick();
		waitFor("the end of the hand", () -> visible(R.id.tapToContinue));
	}

	private String richestBot() throws Exception {
		Seat richest = null;
		for (Seat seat : game().getFilledSeats()) {
			// Skips seat 0 and replaces the pick only on a strictly larger stack, so a tie keeps
			// the seat that comes first.
			if (seat.getSeatIndex() != 0 && (richest == null || richest.getStack().compareTo(seat.getStack()) < 0)) {
				richest = seat;
			}
		}
		return richest.getPlayer();
	}

	private int face(View splash) {
		// The portrait is read back as the resource id the bot_face drawable was created from.
		return shadowOf(((android.widget.ImageView) splash.findViewById(R.id.bot_face)).getDrawable()).getCreatedFromResId();
	}

	private void tapAdOf(View splash) {
		View ad = splash.findViewById(R.id.adView);
		int[] at = new int[2];
		ad.getLocationOnScreen(at);
		// Taps the centre of the splash's ad view in screen coordinates.
		tap(at[0] + ad.getWidth() / 2, at[1] + ad.getHeight() / 2);
	}

	private int muteIcon() {
		return shadowOf(((Button) view(R.id.muteButton)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	private static int indexOf(String name) {
		for (int i = 0; i < NPCs.size(); i++) {
			if (NPCs.get(i).getName().equals(name)) {
				return i;
			}
		}
		// Returns -1 when no NPC has that name.
		return -1;
	}

	/** The saved stacks of table 1 by seat. */
	private Map<Integer, BigInteger> savedStacks() {
		Map<Integer, BigInteger> stacks = new HashMap<Integer, BigInteger>();
		withDb(db -> {
			// Reads only table 1's rows, inside withDb, so the helper is released before the map
			// is returned.
			for (TableSeat seat : db.getTableSeatDao().queryForEq("tableId", 1L)) {
				stacks.put(seat.seatId, seat.stack);
			}
		});
		return stacks;
	}

	/**
	 * Marks the seats as leaving, as botsLeavingLogic does at random, and taps on to the splash.
	 */
	@SuppressWarnings("unchecked")
	private void leave(int... seats) throws Exception {
		Field field = MainTexasActivity.class.getDeclaredField("BOTS_LEAVING");
		field.setAccessible(true);
		Object splash = field.get(activity);
		Method reset = splash.getClass().getDeclaredMethod("reset");
		reset.setAccessible(true);
		// Clears the splash's earlier picks before marking the given seats.
		reset.invoke(splash);
		Method makeSeatLeave = splash.getClass().getDeclaredMethod("makeSeatLeave", int.class);
		makeSeatLeave.setAccessible(true);
		for (int seat : seats) {
			makeSeatLeave.invoke(splash, seat);
		}
		field = MainTexasActivity.class.getDeclaredField("touchHandlerQueue");
		field.setAccessible(true);
		Deque<Object> queue = (Deque<Object>) field.get(activity);
		// Reorders the touch handlers: the splash comes out from wherever it is and the head
		// handler, tap-to-continue, is taken off. The two go back so that tap-to-continue runs
		// first and the splash right after it.
		queue.remove(splash);
		Object tapToContinue = queue.removeFirst();
		queue.addFirst(splash);
		queue.addFirst(tapToContinue);
		tap(5, 5);
	}
}
