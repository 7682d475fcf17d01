/*
 * Holds one shared instance of each world; table lookup always reloads and returns the endless
 * world, whatever the table id.
 */
package com.po.bdb.logic;

import com.po.bdb.persistence.DatabaseHelper;

public class GameConf {
	public final static LinearWorld LINEAR_WORLD = new LinearWorld();
	public final static EndlessWorld ENDLESS_WORLD = new EndlessWorld();

	public static World getWorldByTableId(long tableId, DatabaseHelper databaseHelper){
		ENDLESS_WORLD.load(tableId, databaseHelper);
		return ENDLESS_WORLD;
	}
}
