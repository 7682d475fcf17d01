/*
 * Contract for a game mode: it loads and saves player progress, seats characters, sets blinds and
 * buy-ins, reacts to finished games and tunes AI players. The implementations here need load
 * called before their other methods.
 */
package com.po.bdb.logic;

import com.po.bdb.activity.GameUiControl;
import com.po.bdb.ai.AI;
import com.po.bdb.holdem.TexasHoldem;
import com.po.bdb.persistence.DatabaseHelper;

import java.math.BigInteger;

public interface World {
	void load(long tableId, DatabaseHelper databaseHelper);
	void save(DatabaseHelper databaseHelper);
	Iterable<CharacterToSeat> initTable(long tableId, DatabaseHelper databaseHelper);
	BigInteger calculateBigBlind();
	BigInteger calculateBuyin(BigInteger bb);
	Table getTableById(long tableId);
	GameUiControl gameStart();
	GameUiControl gameEndLogic(TexasHoldem game);
	boolean tooLittleMoney(TexasHoldem game);
	int getHumanSeat();
	void prepareAi(AI ai);
	void reset();
}
