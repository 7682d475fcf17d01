package com.po.bdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.po.bdb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensTheTableAndDealsTheFirstHand() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.po.bdb");
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		Activity activity = controller.setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity instanceof MainTexasActivity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
		assertEquals("P. Face", text(activity.findViewById(R.id.player0), R.id.name));
		int[] seats = { R.id.player0, R.id.player1, R.id.player2, R.id.player3, R.id.player4 };
		for (int seat : seats) {
			assertTrue(text(activity.findViewById(seat), R.id.stack).endsWith("$"));
		}
		assertEquals("1", text(activity.getWindow().getDecorView(), R.id.level));
		assertEquals("5 $", text(activity.getWindow().getDecorView(), R.id.sb));
		assertEquals("10 $", text(activity.getWindow().getDecorView(), R.id.bb));
		controller.pause().stop().destroy();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
