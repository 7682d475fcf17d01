/*
 * Keeps the app's SQLite database through ORMLite: on first install it creates the PlayerData and
 * TableSeat tables, and on an older stored version onUpgrade runs each migration step that version
 * still needs. DAOs are created on first request and cached in fields, and every migration and
 * query goes through them. getPlayerData treats the first stored player row as the one player
 * record. A database older than version 3 is dropped and rebuilt, losing its rows.
 */
package com.po.bdb.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.po.bdb.entity.NPCs;
import com.po.bdb.entity.PlayerData;
import com.po.bdb.entity.SeatedBot;
import com.po.bdb.entity.TableSeat;

import java.sql.SQLException;
import java.util.List;

/**
 * Database configuration and connection handling.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "com.po.bdb.db";
	/**
	 * Raising this makes the platform call onUpgrade on existing installs, with their stored
	 * version as oldVersion.
	 */
	private static final int DATABASE_VERSION = 8;

	/**
	 * Each DAO stays null until its getter first runs, then is reused.
	 */
	private RuntimeExceptionDao<PlayerData, Integer> playerDataDao;
	private RuntimeExceptionDao<TableSeat, Integer> tableSeatDao;
	private RuntimeExceptionDao<SeatedBot, Integer> seatedBotDao;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			// No seatedBot table is created; it exists only in older schemas, and upgrade5To6
			// turns its rows into TableSeat rows.
			TableUtils.createTable(connectionSource, PlayerData.class);
			TableUtils.createTable(connectionSource, TableSeat.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// The overridden method cannot throw SQLException, so it is wrapped and rethrown.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");

			// Example: oldVersion 5 runs upgrade7To8, upgrade5To6 and upgrade6To7; oldVersion 4
			// also runs upgrade3To5 before upgrade5To6.
			if (oldVersion < 3) {
				TableUtils.dropTable(connectionSource, SeatedBot.class, true);
				TableUtils.dropTable(connectionSource, PlayerData.class, true);
				onCreate(db, connectionSource);
			} else {
				// upgrade7To8 runs first, because upgrade5To6 reads the player row through the DAO,
				// which maps the tableId column.
				if (oldVersion <= 7) {
					upgrade7To8(db, connectionSource);
				}

				if (oldVersion <= 4) {
					upgrade3To5(db, connectionSource);
				}

				if (oldVersion <= 5) {
					upgrade5To6(db, connectionSource);
				}
				
				if(oldVersion <=6){
					upgrade6To7(db, connectionSource);
				}
			}
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Error upgrading database", e);
			throw new RuntimeException(e);
		}
	}

	private void upgrade3To5(SQLiteDatabase db, ConnectionSource connectionSource) {
		Log.i(DatabaseHelper.class.getName(), "upgrade3To5");

		// The column default gives every existing row seatFilled true, which is the flag
		// upgrade5To6 checks when it copies bots into TableSeat.
		RuntimeExceptionDao<SeatedBot, Integer> dao = getSeatedBotDao();
		dao.executeRaw("ALTER TABLE `seatedBot` ADD COLUMN seatFilled BOOLEAN DEFAULT 1;"); // all
																				// bots
																				// on
																				// seats
	}

	private void upgrade5To6(SQLiteDatabase db, ConnectionSource connectionSource)
			throws SQLException {
		Log.i(DatabaseHelper.class.getName(), "upgrade5To6");

		TableUtils.createTable(connectionSource, TableSeat.class);
		RuntimeExceptionDao<PlayerData, Integer> pdDao = getPlayerDataDao();
		// The existing player row gets bankroll 0 through the column default.
		pdDao.executeRaw("ALTER TABLE `playerData` ADD COLUMN bankroll LONG DEFAULT 0;");

		// If the table has no row, this is a new PlayerData, and its level becomes the tableId of
		// every copied seat.
		PlayerData playerData = getPlayerData();

		RuntimeExceptionDao<SeatedBot, Integer> dao = getSeatedBotDao();
		List<SeatedBot> seatedBots = dao.queryForAll();

		for (SeatedBot bot : seatedBots) {
			// Bots with seatFilled false are not copied and are lost when seatedBot is dropped
			// below.
			if (bot.seatFilled) {
				TableSeat ts = new TableSeat();
				ts.playerId = bot.botId;
				ts.stack = bot.stack;
				ts.seatId = bot.seatId;
				ts.tableId = playerData.level;
				getTableSeatDao().create(ts);
			}
		}

		TableUtils.dropTable(connectionSource, SeatedBot.class, true);
	}
	
	
	private void upgrade6To7(SQLiteDatabase db, ConnectionSource connectionSource)
			throws SQLException {
		Log.i(DatabaseHelper.class.getName(), "upgrade6To7");
		
		//copy table seats
		TableUtils.createTableIfNotExists(connectionSource, TableSeatTemp.class);
		// TableSeatTemp inherits TableSeat's columns, so it holds these four values for each row
		// while TableSeat is rebuilt.
		connectionSource.getReadWriteConnection().executeStatement("INSERT INTO TableSeatTemp (tableId, seatId, playerId, stack) SELECT tableId, seatId, playerId, stack FROM TableSeat;", 0);

		//drop and recreate
        TableUtils.dropTable(connectionSource, TableSeat.class, true);
        // Recreating from the current TableSeat class gives the table its present schema; columns
        // not listed in the copy-back take their defaults.
        TableUtils.createTable(connectionSource, TableSeat.class);
		
		//copy back
		connectionSource.getReadWriteConnection().executeStatement("INSERT INTO TableSeat (tableId, seatId, playerId, stack) SELECT tableId, seatId, playerId, stack FROM TableSeatTemp;", 0);

	}

	private void upgrade7To8(SQLiteDatabase db, ConnectionSource connectionSource) {
		Log.i(DatabaseHelper.class.getName(), "upgrade7To8");

		// The existing player row gets tableId 0 through the column default.
		getPlayerDataDao().executeRaw("ALTER TABLE `playerData` ADD COLUMN tableId BIGINT DEFAULT 0;");
	}

	@Override
	public void close() {
		// Only delegates; the cached DAO fields are not reset.
		super.close();
	}

	/**
	 * Required for upgrade.
	 */
	private RuntimeExceptionDao<SeatedBot, Integer> getSeatedBotDao() {
		// Created on first call and reused; only the migration steps call this.
		if (seatedBotDao == null) {
			seatedBotDao = getRuntimeExceptionDao(SeatedBot.class);
		}
		return seatedBotDao;
	}

	public PlayerData getPlayerData() {
		RuntimeExceptionDao<PlayerData, Integer> dao = getPlayerDataDao();

		List<PlayerData> dataList = dao.queryForAll();

		// When several rows exist only the first is used; an empty table yields an unsaved object,
		// which update() would insert.
		if (dataList == null || dataList.isEmpty()) {
			return new PlayerData();
		} else {
			return dataList.get(0);
		}
	}

	public List<TableSeat> getPlayerSeats() {
		// the human player is stored with player id -1
		TableSeat matchObj = new TableSeat();
		matchObj.playerId = NPCs.HUMAN_PLAYER_ID;
		// a field at its default value is left out of the match, so the stack must not be ZERO
		matchObj.stack = null;
		// Returns a list of matching seat rows, empty when the human holds none.
		return getTableSeatDao().queryForMatching(matchObj);
	}

	private RuntimeExceptionDao<PlayerData, Integer> getPlayerDataDao() {
		if (playerDataDao == null) {
			playerDataDao = getRuntimeExceptionDao(PlayerData.class);
		}
		return playerDataDao;
	}

	public RuntimeExceptionDao<TableSeat, Integer> getTableSeatDao() {
		if (tableSeatDao == null) {
			tableSeatDao = getRuntimeExceptionDao(TableSeat.class);
		}
		return tableSeatDao;
	}

	public void update(PlayerData playerData) {
		// createOrUpdate inserts the row when its id is not yet stored and updates it otherwise.
		getPlayerDataDao().createOrUpdate(playerData);
	}
	
	/**
	 * Inherits all TableSeat fields, so the temporary table gets the same columns under another
	 * name; only upgrade6To7 uses it.
	 */
	@DatabaseTable(tableName = "TableSeatTemp")
	public static class TableSeatTemp extends TableSeat {
	}
}
