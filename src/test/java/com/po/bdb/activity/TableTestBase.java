package com.po.bdb.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.po.bdb.R;
import com.po.bdb.entity.PlayerData;
import com.po.bdb.holdem.Card;
import com.po.bdb.holdem.Seat;
import com.po.bdb.holdem.TexasHoldem;
import com.po.bdb.persistence.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

/**
 * Launches the table as the manifest does, at the fast game speed, and waits on the game thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public abstract class TableTestBase {
	protected ActivityController<? extends Activity> controller;
	protected MainTexasActivity activity;

	@Before
	public void fastSpeed() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_gameSpeed", "2").commit();
	}

	@After
	public void close() {
		if (controller != null) {
			activity.gameCaller.cancel();
			controller.pause().stop().destroy();
		}
	}

	protected MainTexasActivity launch() throws Exception {
		return launch(null);
	}

	/** With a latch, the game thread is kept busy until it counts down. */
	protected MainTexasActivity launch(final CountDownLatch hold) throws Exception {
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.po.bdb"), hold);
	}

	protected MainTexasActivity start(Intent launch, final CountDownLatch hold) throws Exception {
		controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		activity = (MainTexasActivity) controller.get();
		if (hold != null) {
			activity.gameCaller.schedule(new TimerTask() {
				@Override public void run() {
					try {
						hold.await();
					} catch (InterruptedException e) {
					}
				}
			}, 0L);
		}
		controller.setup();
		idle();
		return activity;
	}

	protected void withDb(Consumer<DatabaseHelper> use) {
		DatabaseHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		try {
			use.accept(db);
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/** From level 7 on the bots make no random moves, so premium pairs always raise or call. */
	protected void saveLevel(int level) {
		withDb(db -> db.update(new PlayerData(level)));
	}

	/** Launches the table, taps the splash away and folds the first (randomly dealt) hand. */
	protected void foldFirstHand() throws Exception {
		launch();
		tap(5, 5);
		view(R.id.foldButton).performClick();
		waitFor("the end of the hand", () -> visible(R.id.tapToContinue));
	}

	/**
	 * Taps through tap-to-continue and the splashes until the next hand is dealt. With cards given,
	 * the deck is laid out for the seats that will play: the human's two cards, the bots' pairs in
	 * seat order, then the board.
	 */
	protected void nextHand(String[] human, String[][] bots, String... board) throws Exception {
		for (int i = 0; i < 6 && visible(R.id.tapToContinue); i++) {
			if (human != null) {
				List<Card> deck = new ArrayList<Card>(Card.list(human));
				int bot = 0;
				for (Seat seat : game().getFilledSeats()) {
					if (seat.getSeatIndex() != 0
							&& seat.getStateInTable() != TexasHoldem.PlayerStateInTable.LEAVING) {
						deck.addAll(Card.list(bots[bot++]));
					}
				}
				deck.addAll(Card.list(board));
				game().setDeckForNextRound(deck);
			}
			tap(5, 5);
		}
	}

	protected TexasHoldem game() throws Exception {
		Field field = MainTexasActivity.class.getDeclaredField("game");
		field.setAccessible(true);
		return (TexasHoldem) field.get(activity);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(5);
			idle();
		}
	}

	protected void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	protected View view(int id) {
		return activity.findViewById(id);
	}

	protected String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected boolean visible(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}
}
