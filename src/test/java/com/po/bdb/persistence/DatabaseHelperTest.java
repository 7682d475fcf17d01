/*
 * Writes a database file at an old schema version with plain SQLite, then opens it through
 * OpenHelperManager's DatabaseHelper, which brings it to version 8. The tests then check the
 * tables and rows that result. Versions 1 and 2 start over, and versions 3 and 4 move seatedBot
 * rows into TableSeat at the player's level. Version 5 keeps only filled seats, and version 6
 * renumbers TableSeat ids.
 */
package com.po.bdb.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.po.bdb.entity.TableSeat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens databases of every older version with the current helper, as the activities do.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	/**
	 * The playerData and seatedBot schemas of the early versions, into which the old rows are
	 * written.
	 */
	private static final String PLAYER_DATA = "CREATE TABLE `playerData` (`id` INTEGER , `level` INTEGER , PRIMARY KEY (`id`) )";
	private static final String SEATED_BOT = "CREATE TABLE `seatedBot` (`stack` VARCHAR , `seatId` INTEGER , `botId` INTEGER , PRIMARY KEY (`seatId`) )";

	private final Context context = RuntimeEnvironment.getApplication();
	private DatabaseHelper helper;

	/**
	 * Tests that release inside their loops set helper to null at the end, so the helper is not
	 * released a second time here.
	 */
	@After
	public void release() {
		if (helper != null) {
			OpenHelperManager.releaseHelper();
		}
	}

	/** Writes a database file of the given version, as that version of the app left it. */
	private void oldDatabase(int version, String... sql) {
		// The file name is the one the helper opens. setVersion stores the user_version that
		// SQLiteOpenHelper compares with its own version to decide whether to run the upgrade.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("com.po.bdb.db"), null);
		for (String statement : sql) {
			db.execSQL(statement);
		}
		db.setVersion(version);
		db.close();
	}

	private DatabaseHelper open() {
		helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return helper;
	}

	private boolean hasTable(String name) {
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { name });
		try {
			// moveToFirst is true only if sqlite_master has a table of that name.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** tableId/seatId/playerId/stack of every seat, in id order, with the ids. */
	private List<String> seats() throws Exception {
		List<String> seats = new ArrayList<String>();
		// Ordering by id makes the list follow the ids given during the upgrade.
		for (TableSeat seat : helper.getTableSeatDao().queryBuilder().orderBy("id", true).query()) {
			seats.add(seat.id + ":" + seat.tableId + "/" + seat.seatId + "/" + seat.playerId + "/" + seat.stack);
		}
		return seats;
	}

	@Test
	public void newInstallCreatesPlayerDataAndTableSeat() {
		open();
		assertTrue(hasTable("playerData") && hasTable("TableSeat"));
		assertFalse(hasTable("seatedBot"));
		assertEquals(1, helper.getPlayerData().level);
		// A fresh install gets version 8 and a playerData row at level 1.
		assertEquals(8, helper.getReadableDatabase().getVersion());
	}

	@Test
	public void versionsBelowThreeStartAfresh() throws Exception {
		for (int version : new int[] { 1, 2 }) {
			// Deleting first makes each version start from an empty file. Releasing in the loop
			// lets the next getHelper open the new file.
			context.deleteDatabase("com.po.bdb.db");
			oldDatabase(version, PLAYER_DATA, SEATED_BOT, "INSERT INTO playerData VALUES (1, 5)",
					"INSERT INTO seatedBot VALUES ('700', 1, 2)");
			open();
			assertFalse(hasTable("seatedBot"));
			assertEquals(1, helper.getPlayerData().level);
			assertTrue(seats().isEmpty());
			release();
		}
		helper = null;
	}

	@Test
	public void versionsThreeAndFourSeatEveryBotAtTheLevelsTable() throws Exception {
		for (int version : new int[] { 3, 4 }) {
			context.deleteDatabase("com.po.bdb.db");
			// Each bot row becomes a seat whose tableId is the player's level of 4, with botId
			// kept as playerId and new ids 1 and 2. The bankroll these versions lacked reads as
			// zero.
			oldDatabase(version, PLAYER_DATA, SEATED_BOT, "INSERT INTO playerData VALUES (1, 4)",
					"INSERT INTO seatedBot VALUES ('700', 1, 2)", "INSERT INTO seatedBot VALUES ('1300', 3, 5)");
			open();
			assertEquals(4, helper.getPlayerData().level);
			assertEquals(BigInteger.ZERO, helper.getPlayerData().bankroll);
			assertEquals(List.of("1:4/1/2/700", "2:4/3/5/1300"), seats());
			assertFalse(hasTable("seatedBot"));
			release();
		}
		helper = null;
	}

	@Test
	public void versionFiveCarriesOnlyFilledSeats() throws Exception {
		// The row with seatFilled 0 is dropped, and the two kept rows get ids 1 and 2.
		oldDatabase(5, PLAYER_DATA,
				"CREATE TABLE `seatedBot` (`stack` VARCHAR , `seatId` INTEGER , `botId` INTEGER , `seatFilled` BOOLEAN , PRIMARY KEY (`seatId`) )",
				"INSERT INTO playerData VALUES (1, 2)", "INSERT INTO seatedBot VALUES ('900', 1, 0, 1)",
				"INSERT INTO seatedBot VALUES ('0', 2, 6, 0)", "INSERT INTO seatedBot VALUES ('1100', 4, 3, 1)");
		open();
		assertEquals(List.of("1:2/1/0/900", "2:2/4/3/1100"), seats());
	}

	@Test
	public void versionSixRebuildsTableSeat() throws Exception {
		// Both old rows share id 7 on a table with no primary key. After the rebuild they read as
		// ids 1 and 2, the bankroll of 2500 survives, and a third seat can be created.
		oldDatabase(6, "CREATE TABLE `playerData` (`id` INTEGER , `level` INTEGER , `bankroll` VARCHAR , PRIMARY KEY (`id`) )",
				"CREATE TABLE `TableSeat` (`id` INTEGER , `stack` VARCHAR , `tableId` BIGINT , `seatId` INTEGER , `playerId` INTEGER )",
				"INSERT INTO playerData VALUES (1, 3, '2500')",
				"INSERT INTO TableSeat VALUES (7, '3000', 3, 0, -1)", "INSERT INTO TableSeat VALUES (7, '950', 3, 2, 4)");
		open();
		assertEquals(BigInteger.valueOf(2500), helper.getPlayerData().bankroll);
		assertEquals(List.of("1:3/0/-1/3000", "2:3/2/4/950"), seats());
		helper.getTableSeatDao().create(new TableSeat(1, 1, 2, BigInteger.TEN));
		assertEquals(3, seats().size());
	}
}
