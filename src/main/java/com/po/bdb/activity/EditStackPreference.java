/*
 * Edits one seat's chip stack from the developer preference screen. The constructor finds the seat
 * from the last character of the preference key. onSetInitialValue shows the seat's live stack
 * rather than any stored text. Confirming the dialog parses the text into the seat, and the title
 * then shows the player and stack, or "-" for an empty or leaving seat.
 */
package com.po.bdb.activity;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.po.bdb.holdem.Seat;
import com.po.bdb.holdem.TexasHoldem;

import java.math.BigInteger;

public class EditStackPreference extends EditTextPreference {

	private static final String TITLE_PREFIX = ", stack: ";

	private TexasHoldem game;
	private Seat seat;

	public EditStackPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.game = ((DeveloperActivity) context).getGame();
		// the seat index is the last character of the preference key
		String key = this.getKey();
		// Only one digit is read, so a key ending in "3" maps to seat 3 and only seats 0 to 9 can
		// be addressed.
		int iSeat = Integer.parseInt(key.substring(key.length() - 1));
		this.seat = game.getSeat(iSeat);

		Log.i("prefs", seat.getPlayer() + ", seat.state="
				+ seat.getStateInTable());
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
		String stack = seat.getStack().toString();

		setText(stack);
		updateTitle(stack);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			String stack = getText();
			try {
				seat.setStack(new BigInteger(stack));
				updateTitle(stack);
			} catch (NumberFormatException ex) {
			}
			// The text is reset from the seat after every confirm, so an unparsable entry such as
			// "12a" is reverted to the real stack.
			setText(seat.getStack().toString());
		}
	}

	private void updateTitle(String stack) {
		if (seat.getStateInTable() == null
				|| seat.getStateInTable() == TexasHoldem.PlayerStateInTable.LEAVING) {
			setTitle("-");
		} else {
			setTitle(seat.getPlayer() + TITLE_PREFIX + stack);
		}
	}

}
