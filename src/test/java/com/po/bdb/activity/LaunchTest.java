/*
 * Starts the app from the manifest's launch intent and checks the first table: the splash, the
 * human's name, a dollar-suffixed stack in all five seats, level 1 blinds of 5 and 10 with 4,000
 * to the next level, and the splash gone after a tap.
 */
package com.po.bdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.po.bdb.R;

import org.junit.Test;

import java.time.Duration;

public class LaunchTest extends TableTestBase {

	@Test
	public void launcherOpensTheTableAndDealsTheFirstHand() throws Exception {
		launch();
		assertTrue(visible(R.id.splash));
		assertEquals("P. Face", text(view(R.id.player0), R.id.name));
		int[] seats = { R.id.player0, R.id.player1, R.id.player2, R.id.player3, R.id.player4 };
		for (int seat : seats) {
			assertTrue(text(view(seat), R.id.stack).endsWith("$"));
		}
		View screen = activity.getWindow().getDecorView();
		assertEquals("1", text(screen, R.id.level));
		assertEquals("5 $", text(screen, R.id.sb));
		assertEquals("10 $", text(screen, R.id.bb));
		assertEquals("4,000 $", text(screen, R.id.nextlevel));

		tap(5, 5);
		// A simulated second lets the splash's hiding run before its visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, view(R.id.splash).getVisibility());
	}
}
