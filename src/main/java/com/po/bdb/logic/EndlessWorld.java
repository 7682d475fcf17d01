/*
 * Runs one progression ladder for the human player: the stored player level picks the big blind,
 * buy-in and level-up threshold, and game results move that level up or down. load must run before
 * the other methods, because every level-dependent method reads the playerData it fills in.
 * initTable rebuilds the five seats from saved TableSeat rows for a table, or seats the human at
 * seat 0 and fills free seats with shuffled, distinct NPCs. gameEndLogic changes the level and
 * returns a GameUiControl describing the change, and save writes the level back.
 */
package com.po.bdb.logic;

import com.po.bdb.activity.GameUiControl;
import com.po.bdb.ai.AI;
import com.po.bdb.ai.BasicAI;
import com.po.bdb.entity.Character;
import com.po.bdb.entity.HumanPlayer;
import com.po.bdb.entity.NPCs;
import com.po.bdb.entity.PlayerData;
import com.po.bdb.entity.TableSeat;
import com.po.bdb.holdem.TexasHoldem;
import com.po.bdb.persistence.DatabaseHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EndlessWorld implements World {
	private static final BigInteger BI_100 = BigInteger.valueOf(100L);
	/**
	 * Twenty base blinds are cycled by level, and each full pass through the table multiplies the
	 * blind by 100 (see calculateBigBlind).
	 */
	private final static long[] bigBlindsByLevel = { 10, 12, 16, 20, 24, 32, 40, 50, 64, 80, 100,
			120, 150, 200, 250, 300, 400, 500, 600, 800 };
	private PlayerData playerData;
	public final int HUMAN_SEAT = 0;

	@Override
	public void load(long tableId, DatabaseHelper databaseHelper) {
		playerData = databaseHelper.getPlayerData();
		// With no stored record, a new PlayerData is created so later level reads never see null.
		if(playerData == null){
			playerData = new PlayerData(1);
		}
	}

	@Override
	public void save(DatabaseHelper databaseHelper) {
		databaseHelper.update(playerData);
	}

	@Override
	public Iterable<CharacterToSeat> initTable(long tableId, DatabaseHelper databaseHelper) {
		List<CharacterToSeat> result = new ArrayList<CharacterToSeat>(5);

		// Candidate NPC indexes. Bots already seated are removed so that random filling never
		// seats the same bot twice.
		ArrayList<Integer> unusedBots = new ArrayList<Integer>(NPCs.size());
		for (int i = 0; i < NPCs.size(); i++) {
			unusedBots.add(i);
		}

		// There are five seats, so a saved seatId outside 0-4 throws
		// ArrayIndexOutOfBoundsException.
		boolean seated[] = new boolean[5];

		// restore seats saved for this table
		List<TableSeat> tableSeats = databaseHelper.getTableSeatDao()
				.queryForEq("tableId", tableId);
		for (TableSeat tableSeat : tableSeats) {
			final Character character;
			if(tableSeat.playerId == NPCs.HUMAN_PLAYER_ID)
				character = new HumanPlayer();
			else
				character = NPCs.get(tableSeat.playerId);
			result.add(new CharacterToSeat(tableSeat.seatId, character, tableSeat.stack));
			// The cast to Integer selects remove(Object), so the bot's value is removed rather
			// than the element at that position.
			unusedBots.remove((Integer) tableSeat.playerId);
			seated[tableSeat.seatId] = true;
		}

		// no saved human seat: seat the human and fill free seats with random bots
		if(!seated[getHumanSeat()]) {
			result.add(new CharacterToSeat(getHumanSeat(), new HumanPlayer(),
					BigInteger.valueOf(3000)));
			// If fewer unused bots remain than free seats, next() throws NoSuchElementException.
			Collections.shuffle(unusedBots);
			Iterator<Integer> unusedBotsIter = unusedBots.iterator();
			for (int i = 1; i < seated.length; i++) {
				if (!seated[i]) {
					seated[i] = true;
					result.add(new CharacterToSeat(i, NPCs.get(unusedBotsIter.next()),
							BigInteger.valueOf(1000)));
				}
			}
			return result;
		}
		// The human seat was restored, so only saved seats come back; seats with no saved row stay
		// empty.
		return result;
	}

	@Override
	public BigInteger calculateBigBlind() {
		// Requires level >= 1. For example, level 23 gives index 22 % 20 = 2, blind 16, times
		// 100^(22/20) = 100, which is 1600; level 1 gives 10.
		BigInteger bb = BigInteger.valueOf(
				bigBlindsByLevel[(playerData.level - 1) % bigBlindsByLevel.length]);
		return bb.multiply(BI_100.pow((playerData.level - 1) / bigBlindsByLevel.length));
	}

	@Override
	public BigInteger calculateBuyin(BigInteger bigBlind) {
		// The buy-in is always 100 big blinds.
		return bigBlind.multiply(BI_100);
	}

	@Override
	public Table getTableById(long tableId) {
		BigInteger bigBlind = calculateBigBlind();
		return new Table(tableId, bigBlind, calculateBuyin(bigBlind));
	}

	@Override
	public GameUiControl gameStart() {
		return new GameUiControl().setLevel(playerData.level)
				.setNextLevelThreshold(nextLevelThreshold());
	}

	@Override
	public GameUiControl gameEndLogic(TexasHoldem game) {
		final GameUiControl res = new GameUiControl();

		// If the human has under 10 big blinds, the level drops by one but never below 1, and
		// levelChanged reports whether it actually dropped.
		if(tooLittleMoney(game)){
			boolean levelDowngrade = playerData.level > 1;
			if(levelDowngrade)
				playerData.level -= 1;
			res.setLevelChanged(levelDowngrade).showLevelDown();
		} else {
			BigInteger playerStack = game.getSeat(HUMAN_SEAT).getStack();
			// The threshold uses the level before the increment; at level 1 it is 4 * 100 * 10 =
			// 4000 chips.
			BigInteger tooMuchMoney = nextLevelThreshold();
			if(playerStack.compareTo(tooMuchMoney) >= 0) {
				playerData.level += 1;
				res.setLevelChanged(true).showLevelUp();
			}
		}

		// Level and stakes are read after any change, so the UI shows the new level's blinds.
		res.setLevel(playerData.level).setStakes(getStakes());

		return res;
	}

	/**
	 * Stack needed to reach the next level: four buy-ins at the current stakes.
	 */
	private BigInteger nextLevelThreshold() {
		BigInteger bb = calculateBigBlind();
		return calculateBuyin(bb).multiply(BigInteger.valueOf(4));
	}

	private GameUiControl.LevelSplashStakes getStakes() {
		final GameUiControl.LevelSplashStakes s = new GameUiControl.LevelSplashStakes();
		s.bigBlind = calculateBigBlind();
		// This is integer division, so an odd big blind would round the small blind down.
		s.smallBlind = s.bigBlind.divide(BigInteger.valueOf(2L));
		s.nextLevelThreshold = nextLevelThreshold();
		return s;
	}

	@Override
	public boolean tooLittleMoney(TexasHoldem game) {
		// The limit uses the running game's big blind, not calculateBigBlind.
		BigInteger tooLittleMoney = BigInteger.TEN.multiply(game.getBb());
		return game.getSeat(HUMAN_SEAT).getStack().compareTo(tooLittleMoney) < 0;
	}

	@Override
	public int getHumanSeat() {
		return HUMAN_SEAT;
	}

	/**
	 * Returns the live object, so changes made by callers are what save writes.
	 */
	@Deprecated
	public PlayerData getPlayerData(){
		return playerData;
	}

	@Override
	public void prepareAi(AI ai) {
		// Level 1 gives 1 - 0.4 = 0.6. Level 7 gives 0, and higher levels give negative values,
		// which are passed on as they are.
		double randomMoveProbability =
				1 - /* increase random moves probability as playerData.level decreases */
						( playerData.level + 3 ) * 0.1;
		// Only a BasicAI is tuned; any other AI is left unchanged.
		if(ai instanceof BasicAI){
			((BasicAI)ai).setRandomMoveProbability(randomMoveProbability);
			((BasicAI)ai).setPlayerLevel(playerData.level);
		}
	}

	@Override
	public void reset() {
		// Only the level is reset, and it is not persisted until save is called.
		playerData.level = 1;
	}
}
