/*
 * Maps each table id directly to a table number that sets its stakes, so higher tables have larger
 * blinds and buy-ins, while the player's stored level tracks the highest table the player can
 * afford. load must run first to set playerData and tableId, which calculateBigBlind, gameEndLogic
 * and prepareAi rely on. initTable restores saved seats, or else seats everyone with the table's
 * buy-in. gameEndLogic recomputes the affordable table from bankroll plus stack to move the level,
 * while gameStart returns null.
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

public class LinearWorld implements World {
	private static final BigInteger BI_100 = BigInteger.valueOf(100L);
	private final static long[] bigBlindsByLevel = { 10, 12, 16, 20, 24, 32, 40, 50, 64, 80, 100,
			120, 150, 200, 250, 300, 400, 500, 600, 800 };
	private PlayerData playerData;
	private long tableId;
	public final int HUMAN_SEAT = 0;

	@Override
	public void load(long tableId, DatabaseHelper databaseHelper) {
		// playerData is kept exactly as returned; no default record is created here.
		playerData = databaseHelper.getPlayerData();
		this.tableId = tableId;
	}

	@Override
	public void save(DatabaseHelper databaseHelper) {
		databaseHelper.update(playerData);
	}

	@Override
	public Iterable<CharacterToSeat> initTable(long tableId, DatabaseHelper databaseHelper) {
		List<CharacterToSeat> result = new ArrayList<CharacterToSeat>(5);

		ArrayList<Integer> unusedBots = new ArrayList<Integer>(NPCs.size());
		for (int i = 0; i < NPCs.size(); i++) {
			unusedBots.add(i);
		}

		boolean seated[] = new boolean[5];

		// restore seats saved for this table
		TableSeat queryByTableIdExample = new TableSeat();
		queryByTableIdExample.tableId = tableId;
		// Selects the rows whose fields equal the template's set fields, here tableId.
		List<TableSeat> tableSeats = databaseHelper.getTableSeatDao()
				.queryForMatching(queryByTableIdExample);
		for (TableSeat tableSeat : tableSeats) {
			final Character character;
			if(tableSeat.playerId == NPCs.HUMAN_PLAYER_ID)
				character = new HumanPlayer();
			else
				character = NPCs.get(tableSeat.playerId);
			result.add(new CharacterToSeat(tableSeat.seatId, character, tableSeat.stack));
			// The cast to Integer selects remove(Object), so the bot's value is removed rather
			// than the element at that index.
			unusedBots.remove((Integer) tableSeat.playerId);
			seated[tableSeat.seatId] = true;
		}

		// no saved human seat: seat everyone with the table's buy-in
		if(!seated[getHumanSeat()]) {
			// Every seat, human and bot, starts with 100 big blinds of this table.
			BigInteger buyIn = getTableById(tableId).buyIn;
			result.add(new CharacterToSeat(getHumanSeat(), new HumanPlayer(),
					buyIn));
			Collections.shuffle(unusedBots);
			Iterator<Integer> unusedBotsIter = unusedBots.iterator();
			for (int i = 1; i < seated.length; i++) {
				if (!seated[i]) {
					seated[i] = true;
					result.add(new CharacterToSeat(i, NPCs.get(unusedBotsIter.next()),
							buyIn));
				}
			}
			return result;
		}
		return result;
	}

	@Override
	public BigInteger calculateBigBlind() {
		// Uses the tableId stored by load.
		return calculateBigBlind(getTableNumberByTableId(tableId));
	}

	private BigInteger calculateBigBlind(int tableNumber) {
		BigInteger bb = BigInteger.valueOf(
				bigBlindsByLevel[tableNumber % bigBlindsByLevel.length]);
		return bb.multiply(BI_100.pow(tableNumber / bigBlindsByLevel.length));
	}

	@Override
	public BigInteger calculateBuyin(BigInteger bigBlind) {
		return bigBlind.multiply(BI_100);
	}

	public Table getTableByTableNumber(int tableNumber) {
		return getTableById(getTableIdByTableNumber(tableNumber));
	}

	private long getTableIdByTableNumber(int tableNumber) {
		// This is an identity mapping; the reverse cast to int wraps ids beyond int range.
		return tableNumber;
	}

	private int getTableNumberByTableId(long tableId) {
		return (int) tableId;
	}

	@Override
	public Table getTableById(long tableId) {
		BigInteger bigBlind = calculateBigBlind(getTableNumberByTableId(tableId));
		return new Table(tableId, bigBlind, calculateBuyin(bigBlind));
	}

	public int getMaxTableNumber(PlayerData player, BigInteger stack) {
		int i;
		// Walks up from table 0 until a buy-in exceeds bankroll plus stack, then steps back one
		// table. With 2500 in total, the buy-ins 1000, 1200, 1600, 2000 and 2400 pass, 3200 fails
		// at i = 5, and the result is 4. If table 0 is unaffordable, the result is 0.
		for(i = 0; getTableByTableNumber(i).buyIn.compareTo(player.bankroll.add(stack)) <= 0; i++);
		return Math.max(0, i - 1);
	}

	@Override
	public GameUiControl gameEndLogic(TexasHoldem game) {
		final GameUiControl res = new GameUiControl();

		BigInteger playerStack = game.getSeat(HUMAN_SEAT).getStack();
		int newMaxTableNumber = getMaxTableNumber(playerData, playerStack);
		// Below 10 big blinds and above level 1, the level is set to the affordable table, which
		// may be lower, including 0.
		if(tooLittleMoney(game) && playerData.level > 1){
			playerData.level = newMaxTableNumber;
		}

		// Here the level only rises, to the highest affordable table.
		if(newMaxTableNumber > playerData.level){
			playerData.level = newMaxTableNumber;
		}

		// The returned control carries no level or stakes data.
		return res;
	}

	@Override
	public boolean tooLittleMoney(TexasHoldem game) {
		BigInteger tooLittleMoney = BigInteger.TEN.multiply(game.getBb());
		return game.getSeat(HUMAN_SEAT).getStack().compareTo(tooLittleMoney) < 0;
	}

	@Override
	public int getHumanSeat() {
		return HUMAN_SEAT;
	}

	@Override
	public void prepareAi(AI ai) {
		// Level 1 gives 0.6, and level 7 or above gives zero or less.
		double randomMoveProbability =
				1 - /* increase random moves probability as playerData.level decreases */
						( playerData.level + 3 ) * 0.1;
		if(ai instanceof BasicAI){
			((BasicAI)ai).setRandomMoveProbability(randomMoveProbability);
			((BasicAI)ai).setPlayerLevel(playerData.level);
		}
	}

	@Override
	public GameUiControl gameStart() {
		// Callers receive null from this world.
		return null;
	}

	@Override
	public void reset() {
		// Only the level is reset; save is needed to persist it.
		playerData.level = 1;
	}
}
