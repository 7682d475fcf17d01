/*
 * Lists the tables the player can reach as a carousel and lets the player pick one. populateTables
 * runs in onCreate and again in onResume, and lastMaxTableNumber makes each run append only the
 * newly reachable tables. Clicking a table that differs from the stored tableId runs one database
 * transaction. It returns every seat stack to the bankroll, deletes those seats and records the
 * new table, and then the click starts MainTexasActivity with the table id. The database helper is
 * obtained lazily and released in onDestroy.
 */
package com.po.bdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.misc.TransactionManager;
import com.po.bdb.R;
import com.po.bdb.entity.NPCs;
import com.po.bdb.entity.PlayerData;
import com.po.bdb.entity.TableSeat;
import com.po.bdb.logic.GameConf;
import com.po.bdb.logic.Table;
import com.po.bdb.persistence.DatabaseHelper;
import com.po.bdb.widget.Carousel;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Random;
import java.util.concurrent.Callable;

public class LinearWorldActivity extends Activity {
	private DatabaseHelper databaseHelper = null;
	private static final Random random = new Random();
	/**
	 * Starts at -1 so the first populateTables call adds tables from number 0.
	 */
	private int lastMaxTableNumber = -1;

	private Carousel levelCarousel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_world);

		levelCarousel = (Carousel) findViewById(R.id.levelCarousel);
		SurfaceView parallaxBackground = (SurfaceView) findViewById(R.id.parallax_background);
		levelCarousel.registerBackground(parallaxBackground.getHolder());
		populateTables();
	}

	private void populateTables() {
		PlayerData player = getDatabaseHelper().getPlayerData();
		// Chips still sitting on seats count towards reachable tables. For example, a bankroll of
		// 500 plus a seat stack of 200 is evaluated as 700.
		// getMaxTableNumber adds the bankroll itself.
		BigInteger stack = BigInteger.ZERO;
		for (TableSeat ts : getDatabaseHelper().getPlayerSeats()) {
			stack = stack.add(ts.stack);
		}

		int maxTableNumber = GameConf.LINEAR_WORLD.getMaxTableNumber(player,
				stack);
		// Example: a first call with a maximum of 2 adds tables 0, 1 and 2; a later call with a
		// maximum of 4 adds only 3 and 4. If the maximum drops, no previews are removed.
		for (int i = lastMaxTableNumber + 1; i <= maxTableNumber; i++) {
			addTable(i);
		}
		lastMaxTableNumber = maxTableNumber;

		TextView bankroll = (TextView) findViewById(R.id.bankroll);
		bankroll.setText(String.valueOf(player.bankroll));
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		populateTables();
	}

	private void addTable(int tableNumber) {
		final Table table = GameConf.LINEAR_WORLD
				.getTableByTableNumber(tableNumber);
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View levelPreview = levelCarousel.addElement(li, R.layout.level_preview);

		TextView levelTitle = (TextView) levelPreview
				.findViewById(R.id.levelTitle);
		// Table numbers start at 0 here but are shown to the player starting at 1.
		levelTitle.setText("level " + (tableNumber + 1));

		ImageView tablePreview = (ImageView) levelPreview
				.findViewById(R.id.tablePreview);
		// The portrait is picked at random each time a preview is added, independent of the table.
		int botPortraitId = NPCs.get(random.nextInt(NPCs.size()))
				.getPortraitId();
		tablePreview.setImageResource(botPortraitId);

		TextView bigBlind = (TextView) levelPreview.findViewById(R.id.bigBlind);
		bigBlind.setText(String.valueOf(table.bb));
		TextView buyIn = (TextView) levelPreview.findViewById(R.id.buyIn);
		buyIn.setText(String.valueOf(table.buyIn));

		View tableInfo = levelPreview.findViewById(R.id.tableInfo);
		tableInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Player data is read again at click time, so the tableId comparison sees any
				// change made since the preview was built.
				final PlayerData playerData = getDatabaseHelper()
						.getPlayerData();
				if (playerData.tableId != table.id) {
					// moving to another table: return the chips from the old seats to the bankroll
					try {
						// The bankroll increase, the seat deletion and the new tableId are
						// committed together; if the transaction throws, the error is only printed
						// and the table activity is still started.
						TransactionManager.callInTransaction(
								getDatabaseHelper().getConnectionSource(),
								new Callable<Void>() {

									@Override
									public Void call() throws Exception {
										for (TableSeat tableSeat : getDatabaseHelper()
												.getPlayerSeats()) {
											playerData.bankroll = playerData.bankroll
													.add(tableSeat.stack);
											getDatabaseHelper()
													.getTableSeatDao()
													.delete(tableSeat);
										}
										playerData.tableId = table.id;
										getDatabaseHelper()
												.update(playerData);
										return null;
									}
								});
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				Intent intent = new Intent(LinearWorldActivity.this,
						MainTexasActivity.class);
				intent.putExtra(MainTexasActivity.PARAM_TABLE_ID, table.id);
				Log.i("table", "LinearWorldActivity tableId = " + table.id);
				startActivity(intent);
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases only when a helper was actually obtained, keeping every getHelper call paired
		// with one releaseHelper.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}
}
