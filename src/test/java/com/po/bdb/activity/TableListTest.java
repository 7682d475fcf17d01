/*
 * Tests the table list and the saved seats behind it. Each test seeds the database with a bankroll
 * and TableSeat rows. One opens LinearWorldActivity from a launcher intent, checks the carousel of
 * tables, and checks that picking a table cashes the human's seats into the bankroll, saves the
 * choice and starts the table activity for that table. Two tests check
 * DatabaseHelper.getPlayerSeats and EndlessWorld.initTable directly, and the last draws a Carousel
 * through a fake surface to measure where its background moves.
 */
package com.po.bdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.po.bdb.R;
import com.po.bdb.entity.NPCs;
import com.po.bdb.entity.PlayerData;
import com.po.bdb.entity.TableSeat;
import com.po.bdb.logic.CharacterToSeat;
import com.po.bdb.logic.EndlessWorld;
import com.po.bdb.persistence.DatabaseHelper;
import com.po.bdb.widget.Carousel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.math.BigInteger;

public class TableListTest extends TableTestBase {

	/**
	 * Writes one saved seat row; the stack is given as an int and stored as a BigInteger.
	 */
	private static void seat(DatabaseHelper db, long tableId, int seatId, int playerId, int stack) {
		db.getTableSeatDao().create(new TableSeat(tableId, seatId, playerId, BigInteger.valueOf(stack)));
	}

	@Test
	public void tableListShowsTheReachableTablesAndOpensOne() throws Exception {
		withDb(db -> {
			PlayerData player = new PlayerData();
			player.bankroll = BigInteger.valueOf(2000);
			db.update(player);
			// The human sits at table 1 with 1000 and at table 3 with 1200; bot 3 sits at table 2,
			// seat 1, with 777.
			seat(db, 1, 0, NPCs.HUMAN_PLAYER_ID, 1000);
			seat(db, 3, 0, NPCs.HUMAN_PLAYER_ID, 1200);
			seat(db, 2, 1, 3, 777);
		});
		Intent entry = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.po.bdb", LinearWorldActivity.class.getName());
		// Checks that the manifest resolves LinearWorldActivity as a launcher entry before
		// building it.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(entry, 0));
		ActivityController<LinearWorldActivity> list = Robolectric.buildActivity(LinearWorldActivity.class, entry).setup();

		// 2000 in the bankroll and 2200 on the player's seats reach table 6, whose buy-in is 4000
		ViewGroup tables = (ViewGroup) ((ViewGroup) list.get().findViewById(R.id.levelCarousel)).getChildAt(0);
		assertEquals(7, tables.getChildCount());
		// The third table view, at index 2, is level 3: big blind 16, buy-in 1600, with a preview
		// image.
		View table = tables.getChildAt(2);
		assertEquals("level 3", text(table, R.id.levelTitle));
		assertEquals("16", text(table, R.id.bigBlind));
		assertEquals("1600", text(table, R.id.buyIn));
		assertNotNull(((ImageView) table.findViewById(R.id.tablePreview)).getDrawable());
		assertEquals("2000", text(list.get().getWindow().getDecorView(), R.id.bankroll));

		// Picking a table cashes out both of the human's seats: 2000 + 1000 + 1200 = 4200 in the
		// bankroll. Table 2 is saved as current, and only the bot's row is left.
		table.performClick();
		withDb(db -> {
			assertEquals(BigInteger.valueOf(4200), db.getPlayerData().bankroll);
			assertEquals(2L, db.getPlayerData().tableId);
			assertTrue(db.getPlayerSeats().isEmpty());
			assertEquals(1, db.getTableSeatDao().countOf());
		});
		// The started intent is taken before the list is destroyed; it carries table id 2.
		Intent next = shadowOf(list.get()).getNextStartedActivity();
		list.pause().stop().destroy();

		assertEquals(2L, next.getLongExtra(MainTexasActivity.PARAM_TABLE_ID, -1));
		// Opens that table with no latch. Bot 3 is back in seat 1, and stack plus bet adds up to
		// 777 in case a blind is already posted.
		start(next, null);
		assertEquals(NPCs.get(3).getName(), game().getSeat(1).getPlayer());
		assertEquals(BigInteger.valueOf(777), game().getSeat(1).getStack().add(game().getSeat(1).getBetAmount()));
	}

	@Test
	public void playerSeatsAreTheHumansWhateverTheirStack() {
		withDb(db -> {
			seat(db, 1, 0, NPCs.HUMAN_PLAYER_ID, 1000);
			seat(db, 2, 0, NPCs.HUMAN_PLAYER_ID, 0);
			seat(db, 1, 1, 2, 0);
			assertEquals(2, db.getPlayerSeats().size());
			for (TableSeat seat : db.getPlayerSeats()) {
				assertEquals(NPCs.HUMAN_PLAYER_ID, seat.playerId);
			}
		});
	}

	@Test
	public void tableZeroSeatsOnlyItsOwnSavedSeats() {
		withDb(db -> {
			seat(db, 0, 2, 4, 888);
			seat(db, 2, 1, 3, 777);
			for (CharacterToSeat seated : new EndlessWorld().initTable(0, db)) {
				if (seated.index == 2) {
					assertEquals(NPCs.get(4), seated.character);
					assertEquals(BigInteger.valueOf(888), seated.stack);
				} else if (seated.index != 0) {
					assertEquals(BigInteger.valueOf(1000), seated.stack);
				}
			}
		});
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void parallaxBackgroundMovesAFifthOfTheScroll() {
		// The bitmap stands behind the fake surface: every lockCanvas paints into it, so its
		// pixels show where the background landed.
		final Bitmap background = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		Carousel carousel = new Carousel(RuntimeEnvironment.getApplication());
		carousel.registerBackground(new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override public Canvas lockCanvas() {
				return new Canvas(background);
			}
		});
		carousel.addElement(LayoutInflater.from(carousel.getContext()), R.layout.level_preview);
		carousel.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		carousel.layout(0, 0, 50, 50);
		// the texture is a light square from (16, 16) to (48, 48) on dark ground
		Canvas screen = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		carousel.draw(screen);
		// With no scroll, the light square starts at x 16: red 50 at x 0, red 120 at x 16.
		assertEquals(50, Color.red(background.getPixel(0, 20)));
		assertEquals(120, Color.red(background.getPixel(16, 20)));
		// Scrolling 100 moves the texture a fifth of that, 20 px: screen x 0 shows texture x 20,
		// inside the square, and x 28 shows texture x 48, where the square ends.
		carousel.scrollTo(100, 0);
		carousel.draw(screen);
		assertEquals(120, Color.red(background.getPixel(0, 20)));
		assertEquals(50, Color.red(background.getPixel(28, 20)));
	}
}
