/*
 * Plays short sound effects for game events and keeps a mute flag in the activity's preferences.
 * Every event passes through activeScheme: the default scheme picks one of four loaded sounds by
 * event type, and the muted scheme ignores events. init must run before sounds play, since it
 * builds the pool, loads the sound IDs and restores the saved mute state; setMuted swaps the
 * scheme and saves the flag.
 */
package com.po.bdb.sound;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.po.bdb.R;
import com.po.bdb.events.Bet;
import com.po.bdb.events.Call;
import com.po.bdb.events.Flop;
import com.po.bdb.events.GameEvent;
import com.po.bdb.events.River;
import com.po.bdb.events.Turn;

import java.math.BigInteger;

/**
 * Sound effects at game events. 
 */
public class Sounds {

	private interface SoundScheme {
		void react(GameEvent e);
	}

	private class DefaultScheme implements SoundScheme {

		@Override
		public void react(GameEvent e) {
			// Flop, turn and river share the card sound; any other event type plays nothing.
			if (e instanceof Flop || e instanceof Turn || e instanceof River) {
				playSound(cardSound);
			} else if (e instanceof Bet) {
				playSound(raiseSound);
			} else if (e instanceof Call) {
				// A zero amount counts as a check: a Call of 0 plays checkSound, a Call of 50
				// plays callSound.
				if (((Call) e).amount.compareTo(BigInteger.ZERO) == 0) {
					playSound(checkSound);
				} else {
					playSound(callSound);
				}
			}
		}
	}

	/**
	 * Holds up to 5 simultaneous streams; init replaces this pool, and the sound ID fields stay 0
	 * until init loads them.
	 */
	private SoundPool spool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	private int callSound;
	private int checkSound;
	private int cardSound;
	private int raiseSound;
	private Activity activity;
	private SoundScheme activeScheme;

	private static final String PREF_MUTED = "sound.muted";
	/**
	 * Both schemes are built once, so isMuted can compare by identity.
	 */
	private final SoundScheme mutedScheme;
	private final SoundScheme defaultScheme;

	public Sounds(Activity activity) {
		this.activity = activity;
		mutedScheme = new SoundScheme() {
			@Override
			public void react(GameEvent e) {
				// noop
			}
		};
		defaultScheme = new DefaultScheme();
		// Stays unmuted until init reads the saved preference.
		activeScheme = defaultScheme;
	}

	public void init() {
		// Make sure the volume controls affect just the music
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// init creates a new pool, and sound IDs belong to the pool that loaded them, so all four
		// sounds are loaded again here. The previous pool is released first.
		spool.release();
		spool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		checkSound = spool.load(activity, R.raw.check_sound, 1);
		callSound = spool.load(activity, R.raw.call_sound, 1);
		raiseSound = spool.load(activity, R.raw.raise_sound, 1);
		cardSound = spool.load(activity, R.raw.card_sound, 1);

		SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);

		// With no saved value the sounds are on.
		if (sp.getBoolean(PREF_MUTED, false)) {
			activeScheme = mutedScheme;
		} else {
			activeScheme = defaultScheme;
		}
	}

	private void playSound(int soundID) {
		AudioManager audioMgr = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The music stream's current volume index is passed as both left and right volume;
		// priority 1, loop 0 plays once, rate 1.0 is normal speed.
		float vol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		spool.play(soundID, vol, vol, 1, 0, 1.0f);
	}

	public void react(GameEvent e) {
		activeScheme.react(e);
	}

	public void setMuted(boolean muted) {
		if (muted) {
			activeScheme = mutedScheme;
		} else {
			activeScheme = defaultScheme;
		}

		SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_MUTED, muted);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public boolean isMuted() {
		return activeScheme == mutedScheme;
	}
}
