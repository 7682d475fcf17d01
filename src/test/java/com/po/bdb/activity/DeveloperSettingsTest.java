/*
 * Drives the developer settings screen from a running table under Robolectric. One test opens
 * DeveloperActivity as the menu key would past its device gate, edits the game speed, the level
 * and a seat's stack through the preferences, and checks that each change reaches the game, the
 * endless world's player data and the table activity. The other checks that the menu key on a
 * device with a fixed ID starts nothing. Both use TableTestBase's launch, tap and idle helpers,
 * and the settings test must set DeveloperActivity's two static fields before it starts the
 * activity.
 */
package com.po.bdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.provider.Settings;
import android.view.KeyEvent;

import com.po.bdb.holdem.Seat;
import com.po.bdb.logic.GameConf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.math.BigInteger;

public class DeveloperSettingsTest extends TableTestBase {

	@Test
	public void developerSettingsEditSpeedLevelAndStacks() throws Exception {
		launch();
		// Taps the splash away, then empties seat 4, so that seat has no player when the
		// preferences are built and its title below reads "-".
		tap(5, 5);
		game().leave(4);
		// what onKeyUp does past the developer-device gate
		DeveloperActivity.game = game();
		// The level preference reads and writes this player data, so the level assertions below
		// check GameConf.ENDLESS_WORLD itself.
		DeveloperActivity.endlessPlayerData = GameConf.ENDLESS_WORLD.getPlayerData();
		activity.startActivityForResult(new Intent(activity, DeveloperActivity.class), 0);
		// Under Robolectric, startActivityForResult only records the intent. The recorded request
		// is built into a real DeveloperActivity here and handed back through receiveResult at the
		// end.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<DeveloperActivity> settings = Robolectric.buildActivity(DeveloperActivity.class, request).setup();
		DeveloperActivity developer = settings.get();

		ListPreference speed = (ListPreference) developer.findPreference("pref_gameSpeed");
		// Shows "Always fast" because TableTestBase's @Before stores "2" under pref_gameSpeed;
		// setting "0" switches the summary to "Always slow".
		assertEquals("Always fast", speed.getSummary());
		speed.setValue("0");
		assertEquals("Always slow", speed.getSummary());

		EditTextPreference level = (EditTextPreference) developer.findPreference("pref_level");
		assertEquals("1", level.getSummary());
		// Text, an empty string and zero are each refused: after every attempt the endless world's
		// level is still 1.
		for (String ignored : new String[] { "abc", "", "0" }) {
			level.setText(ignored);
			assertEquals(1, GameConf.ENDLESS_WORLD.getPlayerData().level);
		}
		level.setText("3");
		assertEquals("3", level.getSummary());
		// Level 3 gives a big blind of 16, the same figure the table list shows for level 3.
		assertEquals(BigInteger.valueOf(16), GameConf.ENDLESS_WORLD.calculateBigBlind());

		Seat seat = game().getSeat(1);
		EditStackPreference stack = (EditStackPreference) developer.findPreference("pref_stack1");
		// The stack title is built from the live seat as "player, stack: amount".
		assertEquals(seat.getPlayer() + ", stack: " + seat.getStack(), stack.getTitle());
		assertEquals("-", developer.findPreference("pref_stack4").getTitle());
		enter(developer, stack, "12345");
		assertEquals(BigInteger.valueOf(12345), seat.getStack());
		assertEquals(seat.getPlayer() + ", stack: 12345", stack.getTitle());
		// "12a" is refused, so both the seat's stack and the preference's stored text keep 12345.
		enter(developer, stack, "12a");
		assertEquals(BigInteger.valueOf(12345), seat.getStack());
		assertEquals("12345", stack.getText());

		settings.pause().stop().destroy();
		// The table gets a cancelled result and still takes the new speed; the private
		// gameSpeedSetting field is read by reflection.
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		Field speedSetting = MainTexasActivity.class.getDeclaredField("gameSpeedSetting");
		speedSetting.setAccessible(true);
		assertEquals(MainTexasActivity.GameSpeed.ALWAYS_SLOW, speedSetting.get(activity));
	}

	@Test
	public void menuKeyOnAnOrdinaryDeviceLeavesTheGame() throws Exception {
		// Stores a fixed ANDROID_ID before launch, so the developer-device gate sees this ID when
		// the menu key is pressed.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "3a4b5c6d7e8f9012");
		launch();
		// onKeyUp returns false and no activity is started, so the key stops at the gate.
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Opens the preference's dialog, types the text and presses OK. */
	@SuppressWarnings("deprecation")
	private void enter(DeveloperActivity developer, EditTextPreference preference, String text) {
		// Opens the preference's dialog first; the text is typed into its EditText before OK.
		preference.performClick(developer.getPreferenceScreen());
		preference.getEditText().setText(text);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so that work posted by the OK click lands before the caller
		// asserts.
		idle();
	}
}
