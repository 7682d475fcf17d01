/*
 * Shows a preference screen with a game-speed choice and a level value, and writes a valid level
 * straight into the static endlessPlayerData object. The static fields game, linearPlayerData and
 * endlessPlayerData are shared with other screens and must be set before this activity starts.
 * onCreate reads endlessPlayerData.level, and the preferences built from the XML can call getGame
 * while it is inflated. The change listener is registered in onResume and removed in onPause, so
 * summaries only update while the screen is visible.
 */
package com.po.bdb.activity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.po.bdb.R;
import com.po.bdb.entity.PlayerData;
import com.po.bdb.holdem.TexasHoldem;

public class DeveloperActivity extends PreferenceActivity
implements OnSharedPreferenceChangeListener {

	public static final String KEY_GAME_SPEED = "pref_gameSpeed";
	public static final String KEY_LEVEL = "pref_level";

	/**
	 * Must be assigned before the activity starts, because EditStackPreference constructors call
	 * getGame while addPreferencesFromResource inflates the screen.
	 */
	public static TexasHoldem game;
	public static PlayerData linearPlayerData;
	public static PlayerData endlessPlayerData;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		updateGameSpeedPrefDesc(sharedPreferences);
		updateLevelPrefDesc();
	}

	public TexasHoldem getGame() {
		return game;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (KEY_GAME_SPEED.equals(key)) {
			updateGameSpeedPrefDesc(sharedPreferences);
		} else if (KEY_LEVEL.equals(key)) {
			try {
				try {
					// NumberFormatException is a subclass of IllegalArgumentException, so
					// non-numeric text (including the "x" default) and values of zero or less are
					// both dropped silently, leaving the level and summary unchanged; for example
					// "3" sets level 3, while "0" or "abc" do nothing.
					int level = Integer.parseInt(sharedPreferences.getString(
							KEY_LEVEL, "x"));
					if(level <= 0) {
						throw new IllegalArgumentException();
					}
					endlessPlayerData.level = level;
					updateLevelPrefDesc();
				} catch (NumberFormatException ex) {
				}
			} catch (IllegalArgumentException ex) {
			}
		}

	}

	@SuppressWarnings("deprecation")
	private void updateGameSpeedPrefDesc(SharedPreferences sharedPreferences) {
		Preference prefGameSpeed = findPreference(KEY_GAME_SPEED);
		// The stored string is used as an index into the entries array, so the default "1" picks
		// the second entry; a non-numeric or out-of-range stored value throws here.
		int speed = Integer.parseInt(sharedPreferences.getString(KEY_GAME_SPEED, "1"));
		String description = getResources().getStringArray(
				R.array.pref_gameSpeed_entries)[speed];
		prefGameSpeed.setSummary(description);
	}
	
	@SuppressWarnings("deprecation")
	private void updateLevelPrefDesc(){
		Preference prefLevel = findPreference(KEY_LEVEL);
		prefLevel.setSummary(Integer.toString(endlessPlayerData.level));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

}
