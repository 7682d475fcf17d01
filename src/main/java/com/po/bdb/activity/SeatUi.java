/*
 * Holds the views of one seat at the poker table and updates them: name or last action, face, bet,
 * stack, hole cards, folded note, dealer button and highlight background. The constructor looks
 * every view up once, taking card and fold-note views from the hand view, the bet text from the
 * action view and the name and stack from the player view, and then hides the seat. Chip
 * formatting, card images and highlight drawables come from the owning MainTexasActivity.
 */
package com.po.bdb.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.po.bdb.R;
import com.po.bdb.holdem.Card;
import com.po.bdb.holdem.Rank;
import com.po.bdb.holdem.Suit;
import com.po.bdb.widget.AutoResizeTextView;

import java.math.BigInteger;

/**
 * UI control for a seat.
 */
class SeatUi {
	private final MainTexasActivity texasActivity;
	
	private View playerView;
	private View texasHandView;
	private View playerActionView;
	protected TextView betView;
	private TextView titleView;
	private AutoResizeTextView stackView;
	private View dealerButtonView;
	private View foldedNote;
	View card0View;
	View card1View;
	
	public int shownWins = 0;
	
	SeatUi(MainTexasActivity texasActivity, int playerId, int texasHandId, int playerActionId, int dealerButtonId) {
		this.texasActivity = texasActivity;
		
		this.playerView = this.texasActivity.findViewById(playerId);
		
		this.texasHandView = this.texasActivity.findViewById(texasHandId);
		this.playerActionView = this.texasActivity.findViewById(playerActionId);
		card0View = texasHandView.findViewById(R.id.handcard0);
		card1View = texasHandView.findViewById(R.id.handcard1);
		foldedNote = texasHandView.findViewById(R.id.foldedNote);
		dealerButtonView = this.texasActivity.findViewById(dealerButtonId);

		betView = (TextView) playerActionView.findViewById(R.id.betamount);
		this.titleView = (TextView) playerView.findViewById(R.id.name);
		this.stackView = (AutoResizeTextView) playerView.findViewById(R.id.stack);
		this.stackView.setMinTextSize(0);
		this.stackView.setMaxTextSize(100);
		this.stackView.setResizeTextLongerThan(7);
		hide();
	}

	void setAction(int actionStringId) {
		// Any action string other than the four listed keeps the plain name style.
		int style = R.style.PlayerTitle_Name;
		switch(actionStringId) {
		case R.string.Raise:
			style = R.style.PlayerTitle_ActionRaise;
			break;
		case R.string.Call:
			style = R.style.PlayerTitle_ActionCall;
			break;
		case R.string.Fold:
			style = R.style.PlayerTitle_ActionFold;
			break;
		case R.string.Check:
			style = R.style.PlayerTitle_ActionCheck;
			break;
		}
		titleView.setTextAppearance(texasActivity, style);
		setTitleText(texasActivity.getString(actionStringId));
	}

	void setName(String sName) {
		titleView.setTextAppearance(texasActivity, R.style.PlayerTitle_Name);
		setTitleText(sName);
	}
	
	private void setTitleText(String text){
		// A null title is shown as empty text.
		if(text == null){
			titleView.setText("");
		}
		else{
			titleView.setText(text);
		}
	}

	void setImage(int imgRes) {
		ImageView face = (ImageView) playerView.findViewById(R.id.face);
		face.setImageResource(imgRes);
		face.setVisibility(View.VISIBLE);
	}

	void setBet(BigInteger n) {
		// A zero bet hides the whole action view instead of showing "0"; INVISIBLE keeps its
		// layout space.
		if (n.compareTo(BigInteger.ZERO) == 0)
			playerActionView.setVisibility(View.INVISIBLE);
		else {
			betView.setText(texasActivity.formatChipAmount(n));
			playerActionView.setVisibility(View.VISIBLE);
		}
	}

	void setStack(BigInteger n) {
		stackView.setText(texasActivity.formatChipAmount(n));
	}

	void setCards(Card card0, Card card1) {
		// A missing card is replaced by a card with null suit and rank, so setCardViewValue always
		// gets a card view to fill.
		if (card0 == null)
			card0 = new Card(null, null);
		if (card1 == null)
			card1 = new Card(null, null);
		setCards(card0.suit, card0.rank, card1.suit, card1.rank);
		// Dealing new cards clears any folded note left from an earlier hand.
		foldedNote.setVisibility(View.INVISIBLE);
	}

	void setCards(Suit suit0, Rank rank0, Suit suit1, Rank rank1) {
		texasActivity.setCardViewValue(card0View, suit0, rank0);
		texasActivity.setCardViewValue(card1View, suit1, rank1);
	}

	void hideCards() {
		card0View.setVisibility(View.INVISIBLE);
		card1View.setVisibility(View.INVISIBLE);
		foldedNote.setVisibility(View.INVISIBLE);
	}

	void hide() {
		hideCards();
		((TextView) playerView.findViewById(R.id.stack)).setText("");
		setName("");
		playerView.findViewById(R.id.face)
				.setVisibility(View.INVISIBLE);
	}

	void setDealerButtonVisible(boolean isVisible) {
		dealerButtonView.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
	}

	@SuppressWarnings("deprecation")
	void setHighlight(MainTexasActivity.Highlight highlight) {
		// Each case swaps in one of the activity's background drawables; a value not listed leaves
		// the current background as it is.
		switch(highlight) {
		case NORMAL:
			playerView.setBackgroundDrawable(texasActivity.playerBg);
			break;
		case TO_ACT:
			playerView.setBackgroundDrawable(texasActivity.playerActiveBg);
			break;
		case WINNER:
			playerView.setBackgroundDrawable(texasActivity.playerWinnerBg);
			break;
		case SIDEPOT_WINNER:
			playerView.setBackgroundDrawable(texasActivity.playerSidepotWinnerBg);
		}
	}


	/**
	 * The note stays visible until setCards or hideCards hides it again.
	 */
	void showFoldedNote() {
		foldedNote.setVisibility(View.VISIBLE);
	}
}
