/*
 * Runs a five-seat Texas hold'em table screen: a TexasHoldem engine reports each step to the inner
 * Listener, which pauses to pace the table and then posts rendering of seats, pot and board to the
 * UI Handler. The human's buttons and each bot's AI decision go back to the engine as tasks on the
 * gameCaller Timer, so the UI thread never waits for the engine. Every touch goes to the head of
 * touchHandlerQueue, a deque of gameplay steps and splash screens; when the head is dismissed, the
 * next one is shown. This makes level splashes, bots leaving, tap-to-continue and the next hand
 * happen in queue order. Between hands, prepareRound adjusts blinds, stacks, donations and seating
 * through World, and saveState writes seats and world to the ORMLite database in one transaction.
 */
package com.po.bdb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.po.bdb.R;
import com.po.bdb.activity.handler.TouchHandler;
import com.po.bdb.ai.AI;
import com.po.bdb.entity.Character;
import com.po.bdb.entity.NPCs;
import com.po.bdb.entity.TableSeat;
import com.po.bdb.events.BB;
import com.po.bdb.events.Bet;
import com.po.bdb.events.Call;
import com.po.bdb.events.Flop;
import com.po.bdb.events.Fold;
import com.po.bdb.events.GameEnd;
import com.po.bdb.events.GameEvent;
import com.po.bdb.events.GameStart;
import com.po.bdb.events.Joined;
import com.po.bdb.events.Left;
import com.po.bdb.events.PlayerStack;
import com.po.bdb.events.PlayerTurn;
import com.po.bdb.events.Returned;
import com.po.bdb.events.River;
import com.po.bdb.events.SB;
import com.po.bdb.events.Showdown;
import com.po.bdb.events.Turn;
import com.po.bdb.events.Win;
import com.po.bdb.holdem.Card;
import com.po.bdb.holdem.FastEvaluator;
import com.po.bdb.holdem.FastHand;
import com.po.bdb.holdem.GameEventListener;
import com.po.bdb.holdem.PlayerCards;
import com.po.bdb.holdem.Rank;
import com.po.bdb.holdem.Seat;
import com.po.bdb.holdem.Suit;
import com.po.bdb.holdem.TexasHoldem;
import com.po.bdb.logic.CharacterToSeat;
import com.po.bdb.logic.GameConf;
import com.po.bdb.logic.World;
import com.po.bdb.persistence.DatabaseHelper;
import com.po.bdb.sound.Sounds;
import com.po.bdb.util.Digest;
import com.po.bdb.util.Formatter;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Amounts such as callTo, halfPot, pot, allIn and currentBet are written on the UI thread in
 * prepareActionInterface and read later by Timer tasks. The characters array is written by seat
 * changes and read by both threads.
 */
public class MainTexasActivity extends Activity {

	/**
	 * Intent extra naming the table to play; onCreate falls back to table 1 when the extra is
	 * absent.
	 */
	public static final String PARAM_TABLE_ID = "tableId";

	/**
	 * Request code for DeveloperActivity; onActivityResult reloads the game speed when it returns.
	 */
	private static final int REQUEST_PREFS = 0;

	/**
	 * BI_2 sets the two-big-blind floor used for rebuys and leaving, BI_50 and BI_100 are the
	 * percentages passed to getPotRaiseTo, and BI_1000 is the divisor in the donation formula.
	 */
	private static final BigInteger BI_2 = BigInteger.valueOf(2L);
	private static final BigInteger BI_50 = BigInteger.valueOf(50L);
	private static final BigInteger BI_100 = BigInteger.valueOf(100L);
	private static final BigInteger BI_1000 = BigInteger.valueOf(1000L);

	/**
	 * Registered as ad test devices in onCreate, and also compared against the MD5 of the device's
	 * Android ID in isDeveloperDevice.
	 */
	private static final String[] TEST_DEVICES = new String[] { //
			AdRequest.DEVICE_ID_EMULATOR, //
			"YOUR_TEST_DEVICE_ID_1", //
			"YOUR_TEST_DEVICE_ID_2", //
			"YOUR_TEST_DEVICE_ID_3", //
	};

	/**
	 * Drawable ids indexed by Suit ordinal, and by [suit ordinal][rank ordinal] for the rank
	 * images.
	 */
	private static final int[] suitResources = new int[Suit.values().length];
	private static final int[][] rankResources = new int[Suit.values().length][Rank.values().length];

	static {
		suitResources[Suit.CLUBS.ordinal()] = R.drawable.card_suit_clubs;
		suitResources[Suit.DIAMONDS.ordinal()] = R.drawable.card_suit_diamonds;
		suitResources[Suit.HEARTS.ordinal()] = R.drawable.card_suit_hearts;
		suitResources[Suit.SPADES.ordinal()] = R.drawable.card_suit_spades;

		rankResources[Suit.CLUBS.ordinal()][Rank._2.ordinal()] = R.drawable.card_rank_black_2;
		rankResources[Suit.CLUBS.ordinal()][Rank._3.ordinal()] = R.drawable.card_rank_black_3;
		rankResources[Suit.CLUBS.ordinal()][Rank._4.ordinal()] = R.drawable.card_rank_black_4;
		rankResources[Suit.CLUBS.ordinal()][Rank._5.ordinal()] = R.drawable.card_rank_black_5;
		rankResources[Suit.CLUBS.ordinal()][Rank._6.ordinal()] = R.drawable.card_rank_black_6;
		rankResources[Suit.CLUBS.ordinal()][Rank._7.ordinal()] = R.drawable.card_rank_black_7;
		rankResources[Suit.CLUBS.ordinal()][Rank._8.ordinal()] = R.drawable.card_rank_black_8;
		rankResources[Suit.CLUBS.ordinal()][Rank._9.ordinal()] = R.drawable.card_rank_black_9;
		rankResources[Suit.CLUBS.ordinal()][Rank._10.ordinal()] = R.drawable.card_rank_black_t;
		rankResources[Suit.CLUBS.ordinal()][Rank.J.ordinal()] = R.drawable.card_rank_black_j;
		rankResources[Suit.CLUBS.ordinal()][Rank.Q.ordinal()] = R.drawable.card_rank_black_q;
		rankResources[Suit.CLUBS.ordinal()][Rank.K.ordinal()] = R.drawable.card_rank_black_k;
		rankResources[Suit.CLUBS.ordinal()][Rank.A.ordinal()] = R.drawable.card_rank_black_a;

		rankResources[Suit.DIAMONDS.ordinal()][Rank._2.ordinal()] = R.drawable.card_rank_red_2;
		rankResources[Suit.DIAMONDS.ordinal()][Rank._3.ordinal()] = R.drawable.card_rank_red_3;
		rankResources[Suit.DIAMONDS.ordinal()][Rank._4.ordinal()] = R.drawable.card_rank_red_4;
		rankResources[Suit.DIAMONDS.ordinal()][Rank._5.ordinal()] = R.drawable.card_rank_red_5;
		rankResources[Suit.DIAMONDS.ordinal()][Rank._6.ordinal()] = R.drawable.card_rank_red_6;
		rankResources[Suit.DIAMONDS.ordinal()][Rank._7.ordinal()] = R.drawable.card_rank_red_7;
		rankResources[Suit.DIAMONDS.ordinal()][Rank._8.ordinal()] = R.drawable.card_rank_red_8;
		rankResources[Suit.DIAMONDS.ordinal()][Rank._9.ordinal()] = R.drawable.card_rank_red_9;
		rankResources[Suit.DIAMONDS.ordinal()][Rank._10.ordinal()] = R.drawable.card_rank_red_t;
		rankResources[Suit.DIAMONDS.ordinal()][Rank.J.ordinal()] = R.drawable.card_rank_red_j;
		rankResources[Suit.DIAMONDS.ordinal()][Rank.Q.ordinal()] = R.drawable.card_rank_red_q;
		rankResources[Suit.DIAMONDS.ordinal()][Rank.K.ordinal()] = R.drawable.card_rank_red_k;
		rankResources[Suit.DIAMONDS.ordinal()][Rank.A.ordinal()] = R.drawable.card_rank_red_a;

		// Hearts reuse the very same row array as diamonds, and spades the same as clubs, so
		// writing one of these rows also changes its partner.
		rankResources[Suit.HEARTS.ordinal()] = rankResources[Suit.DIAMONDS.ordinal()];
		rankResources[Suit.SPADES.ordinal()] = rankResources[Suit.CLUBS.ordinal()];
	}

	/**
	 * Obtained lazily by getDatabaseHelper and released once in onDestroy.
	 */
	private DatabaseHelper databaseHelper = null;

	/**
	 * Selects the text colour of an amount that flies from the pot to a seat.
	 */
	enum ReceivedChipsType { WIN_MAIN, WIN_SIDE, RETURNED }

	/**
	 * The head element receives every touch. Trace of one cycle: during a hand the queue is
	 * [GAMEPLAY, TAP_TO_CONTINUE, any level splashes]. gameEnd appends [BOTS_LEAVING?, GAMEPLAY,
	 * TAP_TO_CONTINUE] and removes the leading GAMEPLAY, so the old TAP_TO_CONTINUE becomes the
	 * head. Tapping it removes it, each splash then dismisses itself, and the new GAMEPLAY starts
	 * the next hand.
	 */
	private Deque<TouchHandler> touchHandlerQueue = new ArrayDeque<TouchHandler>(5);
	/**
	 * Shown when it reaches the head of the queue; it stays queued while the hand runs, so it is
	 * the head during play.
	 */
	private final TouchHandler GAMEPLAY = new TouchHandler() {
		@Override
		public void show() {
			tapToContinue.setVisibility(View.INVISIBLE);

			game.startRound();
		}
	};

	/**
	 * Stored in preferences as an ordinal string, so the order must stay 0 ALWAYS_SLOW, 1 NORMAL,
	 * 2 ALWAYS_FAST for loadSettings to index values() correctly.
	 */
	enum GameSpeed { ALWAYS_SLOW, NORMAL, ALWAYS_FAST }

	enum Highlight { NORMAL, TO_ACT, WINNER, SIDEPOT_WINNER }

	private GameSpeed gameSpeedSetting;
	/**
	 * Set by the fold button and cleared in prepareRound; under NORMAL speed it cuts bot thinking
	 * delays to a third.
	 */
	private boolean playerHasFolded;

	/**
	 * Set by a Showdown event and cleared in prepareRound; only when it is set does a Win trigger
	 * the best-hand analysis.
	 */
	private boolean showdownOccured;
	/**
	 * Ensures only the first Win after a showdown shades cards and names the combination.
	 */
	private boolean winOccured;
	/**
	 * A fold the human requested before their turn; guarded together with isPlayerTurn by
	 * isPlayerTurnMutex and consumed by scheduleFold.
	 */
	private boolean foldScheduled;
	private boolean isPlayerTurn;
	private Sounds sounds;

	RelativeLayout mainBoard;

	TextView callAmount;
	Animation callAmountAnimation;

	Animation menuPanelShowAnimation;
	Animation settingsPanelHideAnimation;
	Animation settingsRotateShowAnimation;
	Animation settingsRotateHideAnimation;

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and may touch views.
	 */
	final Handler handler = new Handler();

	LinearLayout raisePanel;
	Button raiseButton;
	Button raiseHalfPot;
	Button raisePot;
	Button raiseAllIn;
	Button foldButton;
	Button callButton;

	TextView infoLevel;
	TextView infoSb;
	TextView infoBb;
	TextView infoNextLevel;

	/**
	 * The donor's portrait, name and amount are recorded by prepareStakesAndStacks and displayed
	 * later by showLevelDown.
	 */
	int lastDonatorFace;
	String lastDonatorName;
	View tapToContinue;
	Animation tapToContinueAnimation;

	View levelUpView;
	TextView levelUpLevel;
	TextView levelUpSb;
	TextView levelUpBb;
	TextView levelUpNextLevel;
	AdView levelUpAdView;

	View levelDownView;
	TextView levelDownRanOut;
	View levelDownDroppedLevel;
	TextView levelDownLevel;
	TextView levelDownDonatorGave;
	TextView levelDownDonation;
	TextView levelDownSb;
	TextView levelDownBb;
	TextView levelDownNextLevel;
	ImageView levelDownBotFace;
	AdView levelDownAdView;

	BigInteger lastDonation = BigInteger.ZERO;

	TextView potAmount;
	private Formatter formatter;

	Drawable playerBg;
	Drawable playerActiveBg;
	Drawable playerWinnerBg;
	Drawable playerSidepotWinnerBg;

	Suit suit = Suit.CLUBS;
	Rank rank = Rank._2;

	/**
	 * Builds a new splash on each call, capturing this level and these stakes; handleGameUiControl
	 * appends it to the queue.
	 */
	private final TouchHandler LEVEL_UP(final int newLevel, final GameUiControl.LevelSplashStakes s) {
		return new AdSplash() {
			@Override View getView() { return levelUpView; }
			@Override View getAdView() { return levelUpAdView; }
			@Override public void show() {
				showLevelUp(newLevel, s);
			}
		};
	}
	/**
	 * Like LEVEL_UP, but it fills the level-down view, which also shows the last donation and
	 * donor.
	 */
	private final TouchHandler LEVEL_DOWN(final boolean levelChanged,
	                                      final int newLevel,
	                                      final GameUiControl.LevelSplashStakes s) {
		return new AdSplash() {
			@Override View getView() { return levelDownView; }
			@Override View getAdView() { return levelDownAdView; }
			@Override public void show() {
				showLevelDown(levelChanged, newLevel, s);
			}
		};
	}
	/**
	 * Pushed to the front by the reset button. On release it compares the touch position with the
	 * confirm button's on-screen rectangle.
	 */
	private final TouchHandler RESET_PROGRESS = new TouchHandler() {
		@Override public void show() {
			resetProgressView.setVisibility(View.VISIBLE);
		}
		@Override public void dispatchUpEvent(MotionEvent ev) {
			int[] location = new int[2];
			resetConfirmButton.getLocationOnScreen(location);
			if (location[0] <= ev.getX() && ev.getX() <= location[0] + resetConfirmButton.getWidth()
					&& location[1] <= ev.getY() && ev.getY() <= location[1] + resetConfirmButton.getHeight()) {
				// Inside the button, the saved state is wiped and the activity is restarted with
				// the same intent, so the same table reloads fresh. Any other release only closes
				// the prompt.
				resetSavedState();
				finish();
				startActivity(getIntent());
			}

			resetProgressView.setVisibility(View.INVISIBLE);
			// Uses remove rather than dismissHandler, so the handler now at the head is not shown
			// again.
			touchHandlerQueue.remove(this);
		}
	};
	private final TouchHandler TAP_TO_CONTINUE = new TouchHandler() {
		@Override public void show() {
			tapToContinue.startAnimation(tapToContinueAnimation);
			tapToContinue.setVisibility(View.VISIBLE);
		}
		@Override public void dispatchUpEvent(MotionEvent ev) {
			// The next hand's stakes, donations, rebuys and new bots are settled and persisted
			// first. Only then is the next handler (a splash or GAMEPLAY) shown, and it sees the
			// updated state.
			prepareRound();
			saveState();
			dismissHandler(this);
		}
	};

	/**
	 * Seat indices are collected at game end by botsLeavingLogic. The bots are only removed from
	 * the engine and from characters when this splash is shown.
	 */
	private class BotsLeavingSplash extends AdSplash {
		View mainView;
		LinearLayout faces;
		TextView names;

		TextView notHaveDeepPockets;
		TextView itIsPossible;
		AdView adView;

		ArrayList<Integer> leavingSeats = new ArrayList<Integer>(4);

		/**
		 * Binds the splash's subviews and requests its ad once; called from onCreate before any
		 * use.
		 */
		void init(View mainView, AdRequest adRequest) {
			this.mainView = mainView;
			faces = (LinearLayout) mainView.findViewById(R.id.leaving_faces);
			names = (TextView) mainView.findViewById(R.id.leaving_names);
			notHaveDeepPockets = (TextView) mainView.findViewById(R.id.leaving_notHaveDeepPockets);
			itIsPossible = (TextView) mainView.findViewById(R.id.leaving_ItIsPossible);
			adView = (AdView) mainView.findViewById(R.id.adView);
			adView.loadAd(adRequest);
		}

		/**
		 * Clears both the pending seats and the face views left from the previous splash, so faces
		 * do not pile up across rounds.
		 */
		void reset() {
			leavingSeats.clear();
			faces.removeAllViews();
		}

		void makeSeatLeave(int seatId) {
			leavingSeats.add(seatId);
		}

		boolean isEmpty() { return leavingSeats.isEmpty(); }

		@Override public void show() {
			{
				// leaving names
				StringBuilder names = new StringBuilder();
				// Walks the seats from last to first and inserts at the front, so the text keeps
				// the original order. For seats A, B, C: i=0 gives "C", i=1 gives "B X C" where X
				// is the leaving_and string, and i=2 gives "A, B X C".
				for (int i = 0; i < leavingSeats.size(); i++) {
					int seatIndex = leavingSeats.get(leavingSeats.size()-1 - i);
					Character c = characters[seatIndex];
					if (i == 1) {
						names.insert(0, " ");
						names.insert(0, getString(R.string.leaving_and));
						names.insert(0, " ");
					} else if (i > 1) {
						names.insert(0, ", ");
					}
					names.insert(0, c.getName());

					// also populate faces
					ImageView face = new ImageView(MainTexasActivity.this);
					face.setImageResource(c.getPortraitId());
					int size = (int) getResources().getDimension(R.dimen.Leaving_BotFace_size);
					int padding = (int) getResources().getDimension(R.dimen.Leaving_BotFace_padding);
					face.setLayoutParams(new LinearLayout.LayoutParams(size, size));
					face.setPadding(padding, padding, padding, padding);
					// Inserting at index 0 during the reverse walk also leaves the faces in the
					// original seat order.
					faces.addView(face, 0);

					// leave
					game.leave(seatIndex);
					characters[seatIndex] = null;
				}
				this.names.setText(names);
			}

			{
				// because they do not have deep pockets

				StringBuilder notHaveDeepPocketsText = new StringBuilder();
				// Singular or plural wording is chosen from the number of leaving bots; the same
				// choice is made again below.
				if (leavingSeats.size() == 1) notHaveDeepPocketsText.append(getString(R.string.leaving_does_Sn));
				else                          notHaveDeepPocketsText.append(getString(R.string.leaving_do_Pl));
				notHaveDeepPocketsText.append(" ").append(getString(R.string.leaving_notHaveDeepPockets));
				notHaveDeepPockets.setText(notHaveDeepPocketsText);
			}

			{
				// it is possible

				StringBuilder itIsPossibleText = new StringBuilder(getString(R.string.leaving_ItIsPossible))
						.append(" ");
				if (leavingSeats.size() == 1) itIsPossibleText.append(getString(R.string.leaving_bot_Sn));
				else                          itIsPossibleText.append(getString(R.string.leaving_bots_Pl));
				itIsPossibleText.append(" ").append(getString(R.string.leaving_willReturn));
				itIsPossible.setText(itIsPossibleText);
			}

			mainView.setVisibility(View.VISIBLE);
		}

		@Override View getView() { return mainView; }
		@Override View getAdView() { return adView; }
	}
	/**
	 * One instance is reused for every round; it is reset at each game end.
	 */
	private final BotsLeavingSplash BOTS_LEAVING = new BotsLeavingSplash();

	Button settingsButton;
	View settingsPanel;

	Button resetConfirmButton;
	View resetProgressView;

	/**
	 * A Timer runs all its tasks on one background thread, so engine actions scheduled with delay
	 * 0 run one at a time in submission order. A bot's thinking sleep also delays any human action
	 * queued behind it. Daemon, so it does not keep the process alive.
	 */
	final Timer gameCaller = new Timer("GameCaller", true);

	TextView winnerCombination;
	/**
	 * Fixed at five seats; characters, boardCards and the engine's seat count are sized to match.
	 */
	private final SeatUi[] seatUis = new SeatUi[5];
	private final Character[] characters = new Character[seatUis.length];
	World world;
	long tableId;
	private TexasHoldem game;
	/**
	 * Raise amounts are stored relative to the human's current bet. Example: currentBet 20 and a
	 * pot raise-to of 120 store pot as 100, and the pot button then bets 100 + 20 = 120.
	 */
	private BigInteger callTo = BigInteger.ZERO;
	private BigInteger halfPot = BigInteger.ZERO;
	private BigInteger pot = BigInteger.ZERO;
	private BigInteger allIn = BigInteger.ZERO;
	private BigInteger currentBet = BigInteger.ZERO;
	/**
	 * Serialises the fold button with the arrival of the human's turn, so a pending fold is
	 * neither lost nor sent twice.
	 */
	private final Object isPlayerTurnMutex = new Object();
	View[] boardCards = new View[5];

	/** Pot amount currently displayed, in chips. */
	BigInteger currentShownPot = BigInteger.ZERO;
	/**
	 * Floating amount views added by animateChipsFromPot; prepareRound removes them from the board
	 * before the next hand.
	 */
	List<View> fromPotToPlayer = new ArrayList<View>(4);

	private class Listener implements GameEventListener {
		/**
		 * Once per hand, at the first Win or Returned event, the pot is refreshed through
		 * nextStreet and the table pauses 900 ms before chips fly. The GameEnd event resets both
		 * flags.
		 */
		boolean gameEndStarted = false;
		boolean gameFinalStateShown = false;
		@Override
		public void handle(final GameEvent e) {
			if (e instanceof GameEnd) {
				gameEndStarted = false;
				gameFinalStateShown = false;
			}
			gameEndStarted |= e instanceof Win || e instanceof Returned;

			Log.i("Listener", "Event " + e.toString());
			sleep(e);

			if (gameEndStarted && ! gameFinalStateShown) {
				gameFinalStateShown = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						nextStreet(e);
					}
				});
				sleep(900L);
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					inHandler(e);
				}
			});
		}
		/**
		 * Runs on the main thread. Joined events and any unlisted event types produce no change.
		 */
		protected void inHandler(GameEvent e) {
			if (e instanceof Joined) {
				// ignored
			} else if (e instanceof GameStart) {
				gameStart((GameStart) e);
			} else if (e instanceof PlayerTurn) {
				playerTurn((PlayerTurn) e);
			} else if (e instanceof Bet) {
				bet((Bet) e);
			} else if (e instanceof Call) {
				call((Call) e);
			} else if (e instanceof Fold) {
				fold((Fold) e);
			} else if (e instanceof PlayerCards) {
				playerCards((PlayerCards) e);
			} else if (e instanceof Flop) {
				flop((Flop) e);
			} else if (e instanceof Turn) {
				turn((Turn) e);
			} else if (e instanceof River) {
				river((River) e);
			} else if (e instanceof GameEnd) {
				gameEnd((GameEnd) e);
			} else if (e instanceof SB) {
				sb((SB) e);
			} else if (e instanceof BB) {
				bb((BB) e);
			} else if (e instanceof com.po.bdb.events.Button) {
				button((com.po.bdb.events.Button) e);
			} else if (e instanceof PlayerStack) {
				playerStack((PlayerStack) e);
			} else if (e instanceof Showdown) {
				showdown((Showdown) e);
			} else if (e instanceof Win) {
				win((Win) e);
			} else if (e instanceof Returned) {
				returned((Returned) e);
			} else if (e instanceof Left) {
				left((Left) e);
			}
		}
		private void left(Left e) {
			SeatUi player = seatUis[e.seat];
			player.hide();
		}
		/**
		 * The seat's highlight and label follow playerWonMainPot, while the colour of the flying
		 * amount follows mainPot.
		 */
		private void win(Win e) {
			SeatUi player = seatUis[e.seat];
			Seat seat = game.getSeat(e.seat);
			if (e.playerWonMainPot) {
				player.setHighlight(Highlight.WINNER);
				player.setAction(R.string.Winner);
			} else {
				player.setHighlight(Highlight.SIDEPOT_WINNER);
				player.setAction(R.string.Sidepot);
			}
			if (showdownOccured && ! winOccured) {
				winOccured = true;
				// The best five cards are taken from the winner's two hole cards plus the board.
				// The loop below indexes board cards 0 to 4, so a five-card board is expected
				// here.
				FastHand fh = new FastHand(seat.getHand().getC1(), seat.getHand().getC2());
				fh.addHand(new FastHand(game.getBoard()));
				FastHand winning = FastEvaluator.calcBestHand(fh);

				// Hole and board cards that are not part of the winning five are shaded, so the
				// winning combination stands out.
				if (! winning.containsCard(seat.getHand().getC1())) {
					setCardShaded(player.card0View, true);
				}
				if (! winning.containsCard(seat.getHand().getC2())) {
					setCardShaded(player.card1View, true);
				}

				for (int boardIndex = 0; boardIndex < boardCards.length; boardIndex++) {
					if (! winning.containsCard(game.getBoard()[boardIndex])) {
						setCardShaded(boardCards[boardIndex], true);
					}
				}

				// A strength value not listed here leaves the label unchanged; gameStart clears it
				// to empty.
				switch (FastEvaluator.getHandStrengthInt(winning)) {
				case FastEvaluator.NOPAIR : winnerCombination.setText(getString(R.string.High_Card)); break;
				case FastEvaluator.PAIR : winnerCombination.setText(getString(R.string.Pair)); break;
				case FastEvaluator.TWOPAIRS : winnerCombination.setText(getString(R.string.Two_Pair)); break;
				case FastEvaluator.SET : winnerCombination.setText(getString(R.string.Three_of_a_Kind)); break;
				case FastEvaluator.STRAIGHT : winnerCombination.setText(getString(R.string.Straight)); break;
				case FastEvaluator.FLUSH : winnerCombination.setText(getString(R.string.Flush)); break;
				case FastEvaluator.FULLHOUSE : winnerCombination.setText(getString(R.string.Full_House)); break;
				case FastEvaluator.QUADS : winnerCombination.setText(getString(R.string.Four_of_a_Kind)); break;
				case FastEvaluator.STRAIGHT_FLUSH : winnerCombination.setText(getString(R.string.Straight_Flush)); break;
				}

				// Every other seat view is shaded, including views of empty or folded seats.
				for (SeatUi loser : seatUis) {
					if (loser != player) {
						setCardShaded(loser.card0View, true);
						setCardShaded(loser.card1View, true);
					}
				}
			}

			Log.i("call anim", "amount=" + e.amount
			              + ", main=" + e.mainPot);
			animateChipsFromPot(
				player,
				e.amount,
				e.mainPot ?
					ReceivedChipsType.WIN_MAIN
				:
					ReceivedChipsType.WIN_SIDE
			);
		}
		private void returned(Returned e) {
			SeatUi seatUi = seatUis[e.seat];
			Log.i("call anim", "amount=" + e.amount
			              + ", returned");
			animateChipsFromPot(seatUi, e.amount, ReceivedChipsType.RETURNED);
		}
		/**
		 * The amount view is placed at the seat's bet view and shifted down one bet-view height
		 * per payout already shown, so several payouts to one seat stack. Example: height 30 on
		 * the third payout gives a 60 px offset. The left shift uses integer math, so a width of
		 * 100 gives 33 * 2 = 66.
		 */
		private void animateChipsFromPot(SeatUi toSeat, BigInteger amount, ReceivedChipsType chipsType) {
			RelativeLayout.LayoutParams winnerPotViewLp = new RelativeLayout.LayoutParams(toSeat.betView.getLayoutParams());
			int[] mainBoardLoc = new int[2];
			mainBoard.getLocationOnScreen(mainBoardLoc);
			int[] betLoc = new int[2];
			toSeat.betView.getLocationOnScreen(betLoc);
			betLoc[1] += toSeat.betView.getHeight() * toSeat.shownWins;
			toSeat.shownWins++;
			winnerPotViewLp.leftMargin = betLoc[0] - mainBoardLoc[0] - (toSeat.betView.getWidth() / 3 * 2);
			winnerPotViewLp.topMargin = betLoc[1] - mainBoardLoc[1];

			View winnerPotView = LayoutInflater.from(MainTexasActivity.this).inflate(R.layout.player_action, null);
			fromPotToPlayer.add(winnerPotView);
			mainBoard.addView(winnerPotView, winnerPotViewLp);
			winnerPotView.bringToFront();
			TextView betAmount = (TextView) winnerPotView.findViewById(R.id.betamount);
			switch (chipsType) {
			case WIN_MAIN:
				betAmount.setTextColor(getResources().getColor(R.color.winner));
				break;
			case WIN_SIDE:
				betAmount.setTextColor(getResources().getColor(R.color.sidepot_winner));
				break;
			case RETURNED:
				betAmount.setTextColor(getResources().getColor(R.color.returned));
				break;
			}
			betAmount.setText(formatChipAmount(amount));

			// The shown pot drops by each payout, so the pot label counts down as the chips leave.
			setPot(currentShownPot.subtract(amount));

			View potView = findViewById(R.id.pot);
			int[] potLoc = new int[2];
			potView.getLocationOnScreen(potLoc);

			AnimationSet animations = new AnimationSet(true);
			animations.setDuration(800);
			// The translate deltas are relative to the view's final spot: the view starts offset
			// by the pot-to-seat distance and slides to zero, appearing to travel from the pot.
			animations.addAnimation(new TranslateAnimation(
				potLoc[0] - betLoc[0],      // xFrom
				0,                          // xTo
				potLoc[1] - betLoc[1],      // yFrom
				0));                        // yTo
			winnerPotView.startAnimation(animations);
		}
		private void showdown(Showdown e) {
			SeatUi player = seatUis[e.seat];
			// Reveals the seat's hole cards; setting showdownOccured makes the next Win run the
			// hand analysis.
			player.setCards(new Card(e.card0), new Card(e.card1));
			showdownOccured = true;
		}
		/**
		 * Resets the seat for a new hand: name, stack and a zero bet. Seats not in the hand hide
		 * their cards, and seats in it get null cards.
		 */
		private void playerStack(PlayerStack e) {
			SeatUi player = seatUis[e.seat];
			player.setName(e.username);
			player.setStack(e.stack);
			player.setBet(BigInteger.ZERO);
			if (! e.playing)
				player.hideCards();
			else
				player.setCards(null, null);
		}
		private void button(com.po.bdb.events.Button e) {
			setDealer(e.seat);
		}
		/**
		 * Bet and stack are read from the engine's seat, while the event amount only updates the
		 * big blind info label; sb does the same for the small blind.
		 */
		private void bb(BB e) {
			SeatUi player = seatUis[e.seat];
			Seat seat = game.getSeat(e.seat);
			player.setBet(seat.getBetAmount());
			player.setStack(seat.getStack());
			infoBb.setText(formatChipAmount(e.amount));
		}
		private void sb(SB e) {
			SeatUi player = seatUis[e.seat];
			Seat seat = game.getSeat(e.seat);
			player.setBet(seat.getBetAmount());
			player.setStack(seat.getStack());
			infoSb.setText(formatChipAmount(e.amount));
		}
		/**
		 * Only board deals pause the table: 50 ms at ALWAYS_FAST and 1000 ms otherwise.
		 */
		private void sleep(GameEvent e) {
			if (e instanceof Flop
					|| e instanceof Turn
					|| e instanceof River) {
				if (gameSpeedSetting == GameSpeed.ALWAYS_FAST) {
					sleep(50L);
				} else {
					sleep(1000L);
				}
			}
		}
		private void sleep(long timeMs) {
			try {
				// An interrupt only ends the pause early; the event is still posted.
				Thread.sleep(timeMs);
			} catch (InterruptedException e1) {
			}
		}
		/**
		 * Order matters. gameEndLogic may queue level splashes first, then any bots-leaving
		 * splash, then the next cycle's GAMEPLAY and TAP_TO_CONTINUE. Dismissing the leading
		 * GAMEPLAY makes the waiting tap prompt the head. End-of-hand stacks are saved at once.
		 */
		private void gameEnd(GameEnd e) {
			handleGameUiControl(world.gameEndLogic(game));

			botsLeavingLogic();
			if (! BOTS_LEAVING.isEmpty()) {
				touchHandlerQueue.add(BOTS_LEAVING);
			}

			touchHandlerQueue.add(GAMEPLAY);
			touchHandlerQueue.add(TAP_TO_CONTINUE);
			dismissHandler(GAMEPLAY);

			saveState();
		}
		/**
		 * The pot shows zero, seats and cards are unshaded, and the board is hidden. Level
		 * splashes queued by world.gameStart wait in the queue until the hand ends.
		 */
		private void gameStart(GameStart e) {
			disableActionButtons();
			nextStreet(e, BigInteger.ZERO);
			clearHighlights();

			handleGameUiControl(world.gameStart());

			hideBoardCards();
		}
		private void flop(Flop e) {
			nextStreet(e);
			setCardViewValue(R.id.boardcard0, new Card(e.cards[0]));
			setCardViewValue(R.id.boardcard1, new Card(e.cards[1]));
			setCardViewValue(R.id.boardcard2, new Card(e.cards[2]));
		}
		private void turn(Turn e) {
			nextStreet(e);
			setCardViewValue(R.id.boardcard3, new Card(e.card));
		}
		private void river(River e) {
			nextStreet(e);
			setCardViewValue(R.id.boardcard4, new Card(e.card));
		}
		private void nextStreet(GameEvent e) {
			nextStreet(e, game.getPot());
		}
		/**
		 * Collects the street: the pot label takes the given amount, every seat's bet is cleared
		 * because it now sits in the pot, and filled seats show their names again.
		 */
		private void nextStreet(GameEvent e, BigInteger pot) {
			Log.i("nextStreet", e.toString());
			sounds.react(e);
			setPot(pot);
			Log.i("pot", "" + game.getPot());
			clearAllBets();
			showNames();
		}
		private void playerCards(PlayerCards e) {
			if (e.seat == world.getHumanSeat()) {
				Log.i("PlayerCards", e.toString());
				SeatUi player = seatUis[e.seat];
				player.setCards(e.card0, e.card1);
				// The human may fold ahead of their turn unless they hold the big blind. Such an
				// early click is stored in foldScheduled.
				if (game.getBbSeat().getSeatIndex() != e.seat) {
					foldButton.setEnabled(true);
				}
			} else {
				// Bots do not display cards; their AI receives the pocket cards instead.
				AI ai = characters[e.seat].getAi();
				ai.pocketCards(e);
			}
		}
		private void playerTurn(final PlayerTurn e) {
			Log.i("PlayerTurn", e.toString());
			seatUis[e.seat].setHighlight(Highlight.TO_ACT);
			seatUis[e.seat].setName(game.getSeat(e.seat).getPlayer());
			if (e.seat == world.getHumanSeat()) {
				prepareActionInterface(e);
			} else {
				// The bot's thinking delay and decision run on the Timer thread. The AI returns
				// AI.BI_n1 to fold, zero to call or check, and any other value as the bet amount.
				gameCaller.schedule(new TimerTask() {
					@Override
					public void run() {
						long sleepAmount = getBotTurnSleepAmount();
						sleep(sleepAmount);

						BigInteger action = characters[e.seat].getAi().act(e, game);
						if (action.compareTo(AI.BI_n1) == 0) {
							game.fold();
						} else if (action.compareTo(BigInteger.ZERO) == 0) {
							game.call();
						} else {
							game.bet(action);
						}
					}
				}, 0L);
			}
		}
		private long getBotTurnSleepAmount() {
			long sleepMs;
			if (gameSpeedSetting == GameSpeed.ALWAYS_FAST) {
				sleepMs = 50L;
			} else {
				// Uniform between 350 and 1500 ms. Under NORMAL speed, after the human folds, it
				// is divided by 3; for example a random 0.5 gives 925 ms, which becomes 308 ms.
				// ALWAYS_SLOW never shortens.
				double sleepAmount = 350. + Math.random() * 1150.;
				if (playerHasFolded && gameSpeedSetting == GameSpeed.NORMAL) sleepAmount /= 3.;
				sleepMs = (long) sleepAmount;
			}
			return sleepMs;
		}
		private void bet(final Bet e) {
			sounds.react(e);
			SeatUi player = seatUis[e.seat];
			Seat seat = game.getSeat(e.seat);
			player.setHighlight(Highlight.NORMAL);
			player.setBet(seat.getBetAmount());
			player.setStack(seat.getStack());
			// Every Bet event is labelled Raise, including an opening bet.
			player.setAction(R.string.Raise);
		}
		private void call(final Call e) {
			sounds.react(e);
			SeatUi player = seatUis[e.seat];
			Seat seat = game.getSeat(e.seat);
			player.setHighlight(Highlight.NORMAL);
			player.setBet(seat.getBetAmount());
			player.setStack(seat.getStack());
			// A call of zero chips is shown as a check.
			if (e.amount.compareTo(BigInteger.ZERO) == 0) {
				player.setAction(R.string.Check);
			} else {
				player.setAction(R.string.Call);
			}
		}
		private void fold(Fold e) {
			SeatUi player = seatUis[e.seat];
			player.setHighlight(Highlight.NORMAL);
			// The human's folded cards stay visible but shaded, with a note; a bot's cards are
			// hidden.
			if (e.seat == world.getHumanSeat()) {
				setCardShaded(player.card0View, true);
				setCardShaded(player.card1View, true);
				player.showFoldedNote();
			} else {
				player.hideCards();
			}
			player.setAction(R.string.Fold);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_texas);
		initSplash();

		tableId = getIntent().getLongExtra(PARAM_TABLE_ID, 1);

		{ world = GameConf.getWorldByTableId(tableId, getDatabaseHelper());
		  formatter = new Formatter(this);
		  loadSettings();

		  sounds = new Sounds(this);
		  sounds.init(); }

		game = new TexasHoldem(seatUis.length);
		game.setListener(new Listener());

		mainBoard = (RelativeLayout) findViewById(R.id.mainBoard);
		callAmount = (TextView) findViewById(R.id.callamount);
		callAmountAnimation = AnimationUtils.loadAnimation(this, R.anim.call_amount_show);
		raisePanel = (LinearLayout) findViewById(R.id.raisePanel);
		menuPanelShowAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_panel_show);
		settingsPanelHideAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_panel_hide);
		// The panel is hidden only when the hide animation ends, so it stays visible while it
		// slides away.
		settingsPanelHideAnimation.setAnimationListener(new AnimationListener() {
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }

			@Override public void onAnimationEnd(Animation animation) {
				settingsPanel.setVisibility(View.INVISIBLE);
			}
		});
		settingsRotateShowAnimation = AnimationUtils.loadAnimation(this, R.anim.settings_rotate_cw);
		settingsRotateHideAnimation = AnimationUtils.loadAnimation(this, R.anim.settings_rotate_ccw);
		tapToContinue = findViewById(R.id.tapToContinue);
		tapToContinueAnimation = AnimationUtils.loadAnimation(this, R.anim.tap_to_continue_show);

		infoLevel = (TextView) findViewById(R.id.level);
		infoSb = (TextView) findViewById(R.id.sb);
		infoBb = (TextView) findViewById(R.id.bb);
		infoNextLevel = (TextView) findViewById(R.id.nextlevel);

		levelUpView = findViewById(R.id.levelUpView);
		levelUpLevel = (TextView) levelUpView.findViewById(R.id.level);
		levelUpSb = (TextView) levelUpView.findViewById(R.id.sb);
		levelUpBb = (TextView) levelUpView.findViewById(R.id.bb);
		levelUpNextLevel = (TextView) levelUpView.findViewById(R.id.next);
		levelUpAdView = (AdView) levelUpView.findViewById(R.id.adView);

		levelDownView = findViewById(R.id.levelDownView);
		levelDownRanOut = (TextView) levelDownView.findViewById(R.id.ranOut);
		levelDownDroppedLevel = levelDownView.findViewById(R.id.droppedLevel);
		levelDownLevel = (TextView) levelDownView.findViewById(R.id.level);
		levelDownDonatorGave = (TextView) levelDownView.findViewById(R.id.donatorGave);
		levelDownDonation = (TextView) levelDownView.findViewById(R.id.donation);
		levelDownSb = (TextView) levelDownView.findViewById(R.id.sb);
		levelDownBb = (TextView) levelDownView.findViewById(R.id.bb);
		levelDownNextLevel = (TextView) levelDownView.findViewById(R.id.next);
		levelDownBotFace = (ImageView) levelDownView.findViewById(R.id.bot_face);
		levelDownAdView = (AdView) levelDownView.findViewById(R.id.adView);

		View botsLeavingView = findViewById(R.id.botsLeavingView);

		AdRequest.Builder builder = new AdRequest.Builder();
		for (String testDevice : TEST_DEVICES) {
			builder.addTestDevice(testDevice);
		}
		AdRequest adRequest = builder.build();

		levelUpAdView.loadAd(adRequest);
		levelDownAdView.loadAd(adRequest);
		BOTS_LEAVING.init(botsLeavingView, adRequest);

		resetProgressView = findViewById(R.id.resetProgressView);
		resetConfirmButton = (Button) resetProgressView.findViewById(R.id.resetConfirmButton);
		settingsPanel = findViewById(R.id.settingsPanel);

		settingsButton = (Button) findViewById(R.id.settings);
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingsPanel.getVisibility() == View.VISIBLE) {
					hideSettingsMenu();
				} else {
					settingsPanel.startAnimation(menuPanelShowAnimation);
					settingsPanel.setVisibility(View.VISIBLE);
					settingsButton.startAnimation(settingsRotateShowAnimation);
				}
			}
		});
		final Button muteButton = (Button) findViewById(R.id.muteButton);
		muteButton.setOnClickListener(new OnClickListener() {
			Drawable muted = getResources().getDrawable(R.drawable.ic_volume_off_white_36dp);
			Drawable enabled = getResources().getDrawable(R.drawable.ic_volume_up_white_36dp);
			{ update(); }
			@Override public void onClick(View v) {
				sounds.setMuted(! sounds.isMuted());
				update();
				hideSettingsMenu();
			}
			private void update() {
				muteButton.setCompoundDrawablesWithIntrinsicBounds(sounds.isMuted() ? muted : enabled,
				                                                   null, null, null);
			}
		});
		Button resetButton = (Button) findViewById(R.id.resetButton);
		resetButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Put at the front so it takes the next touches ahead of whatever is showing; it
				// is shown directly because it skips dismissHandler.
				touchHandlerQueue.addFirst(RESET_PROGRESS);
				RESET_PROGRESS.show();
				hideSettingsMenu();
			}
		});
		foldButton = (Button) findViewById(R.id.foldButton);
		foldButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If it is the human's turn, the fold is sent now; otherwise it stays pending
				// until prepareActionInterface. inactivateActionInterface then clears
				// isPlayerTurn.
				synchronized (isPlayerTurnMutex) {
					playerHasFolded = true;
					foldScheduled = true;
					scheduleFold();
					inactivateActionInterface();
				}
			}
		});
		callButton = (Button) findViewById(R.id.callButton);
		callButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buttons are disabled before the call is submitted, so a second tap cannot queue
				// a second call.
				inactivateActionInterface();
				gameCaller.schedule(new TimerTask() {
					@Override
					public void run() {
						game.call();
					}
				}, 0L);
			}
		});
		raiseButton = (Button) findViewById(R.id.raiseButton);
		raiseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (raisePanel.getVisibility() == View.VISIBLE) {
					hideRaisePanel();
				} else {
					// The panel shows the amounts computed when this turn began.
					showRaisePanel(halfPot, pot, allIn);
				}
			}
		});
		raiseHalfPot = (Button) findViewById(R.id.raiseHalfPot);
		raiseHalfPot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inactivateActionInterface();
				gameCaller.schedule(new TimerTask() {
					@Override
					public void run() {
						// The stored amount is relative, so the current bet is added back to give
						// the engine a raise-to total.
						game.bet(halfPot.add(currentBet));
					}
				}, 0L);
			}
		});
		raisePot = (Button) findViewById(R.id.raisePot);
		raisePot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inactivateActionInterface();
				gameCaller.schedule(new TimerTask() {
					@Override
					public void run() {
						game.bet(pot.add(currentBet));
					}
				}, 0L);
			}
		});
		raiseAllIn = (Button) findViewById(R.id.raiseAllIn);
		raiseAllIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inactivateActionInterface();
				gameCaller.schedule(new TimerTask() {
					@Override
					public void run() {
						game.bet(allIn.add(currentBet));
					}
				}, 0L);
			}
		});
		{ // GUI: SeatUIs
			seatUis[0] = new SeatUi(this, R.id.player0, R.id.texashand0,
			                        R.id.playeraction0, R.id.dealerbutton0);
			seatUis[1] = new SeatUi(this, R.id.player1, R.id.texashand1,
			                        R.id.playeraction1, R.id.dealerbutton1);
			seatUis[2] = new SeatUi(this, R.id.player2, R.id.texashand2,
			                        R.id.playeraction2, R.id.dealerbutton2);
			seatUis[3] = new SeatUi(this, R.id.player3, R.id.texashand3,
			                        R.id.playeraction3, R.id.dealerbutton3);
			seatUis[4] = new SeatUi(this, R.id.player4, R.id.texashand4,
			                        R.id.playeraction4, R.id.dealerbutton4);
		}
		{ // GUI: Board
			potAmount = (TextView) findViewById(R.id.potamount);

			boardCards[0] = findViewById(R.id.boardcard0);
			boardCards[1] = findViewById(R.id.boardcard1);
			boardCards[2] = findViewById(R.id.boardcard2);
			boardCards[3] = findViewById(R.id.boardcard3);
			boardCards[4] = findViewById(R.id.boardcard4);

			winnerCombination = (TextView) findViewById(R.id.winnercombination);
		}

		playerBg            = getResources().getDrawable(R.drawable.player);
		playerActiveBg      = getResources().getDrawable(R.drawable.player_active);
		playerWinnerBg      = getResources().getDrawable(R.drawable.player_winner);
		playerSidepotWinnerBg = getResources().getDrawable(R.drawable.player_sidepot_winner);

		// add players
		createPlayers();

		{
			prepareRound();
			touchHandlerQueue.add(GAMEPLAY);
			touchHandlerQueue.add(TAP_TO_CONTINUE);

			touchHandlerQueue.getFirst().show();
		}
	}

	private void hideSettingsMenu() {
		settingsPanel.startAnimation(settingsPanelHideAnimation);
		settingsButton.startAnimation(settingsRotateHideAnimation);
	}

	/**
	 * The stored value must parse to 0, 1 or 2 to index GameSpeed.values(); text that does not
	 * parse falls back to NORMAL.
	 */
	private void loadSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String speedStr = prefs.getString(DeveloperActivity.KEY_GAME_SPEED, Integer.toString(GameSpeed.NORMAL.ordinal()));
		int speed = 1;
		try {
			speed = Integer.parseInt(speedStr);
		} catch (NumberFormatException ex) {
			speed = 1; // normal
		}
		gameSpeedSetting = GameSpeed.values()[speed];
	}

	/**
	 * null means not computed yet; the first call fixes the result for the activity's lifetime.
	 */
	private Boolean developerDevice = null;
	private boolean isDeveloperDevice() {
		if (null == developerDevice) {
			developerDevice = false;
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// The MD5 of the device's Android ID is compared case-insensitively against each
			// TEST_DEVICES entry.
			String deviceIdMd5 = Digest.md5(deviceId);
			for (String devDevice : TEST_DEVICES) {
				if (devDevice.equalsIgnoreCase(deviceIdMd5)) {
					developerDevice = true;
					break;
				}
			}
		}
		return developerDevice;
	}

	private void prepareRound() {
		// Per-hand flags are reset so the next hand starts with no pending fold and no showdown
		// state.
		playerHasFolded = false;
		foldScheduled = false;
		winOccured = false;
		showdownOccured = false;

		// Payout views are detached from the board. A running animation on one of them gets an
		// extra 300 ms fade; the cast holds because animateChipsFromPot only starts AnimationSets.
		for (View v : fromPotToPlayer) {
			mainBoard.removeView(v);
			// fade out
			if (v.getAnimation() != null) {
				Animation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setDuration(300);
				((AnimationSet) v.getAnimation()).addAnimation(fadeOut);
			}
		}
		fromPotToPlayer.clear();

		for (SeatUi sUi : seatUis) {
			// Restarts the downward stacking of payout amounts at each seat.
			sUi.shownWins = 0;
		}

		prepareBots();
		prepareStakesAndStacks();
	}

	private void createPlayers() {
		// World decides which characters sit where and with what stacks.
		Iterable<CharacterToSeat> charactersToSeat = world.initTable(tableId, getDatabaseHelper());
		for (CharacterToSeat cts : charactersToSeat) {
			seatCharacter(cts.index, cts.character, cts.stack);
		}
	}

	/**
	 * Keeps the engine's player, the characters slot and the seat portrait in step; used both at
	 * start-up and when a new bot arrives.
	 */
	private void seatCharacter(int index, Character character, BigInteger stack) {
		game.setPlayer(index, character.getName(), stack);
		characters[index] = character;
		seatUis[index].setImage(character.getPortraitId());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is released only if it was obtained, and the null reset keeps it from being
		// released twice.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		final boolean handled;
		// The menu key on a developer device opens DeveloperActivity, handing it the live game and
		// the endless world's player data through static fields.
		if (keyCode == KeyEvent.KEYCODE_MENU && isDeveloperDevice()) {
			{
				DeveloperActivity.game = game;
				DeveloperActivity.endlessPlayerData = GameConf.ENDLESS_WORLD.getPlayerData();
			}
			Intent devIntent = new Intent(this, DeveloperActivity.class);
			startActivityForResult(devIntent, REQUEST_PREFS);
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_PREFS:
			loadSettings();
			break;
		}
	}

	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The head handler sees every touch event, and the event still reaches the views
		// afterwards, so buttons under a splash also get it.
		if (! touchHandlerQueue.isEmpty()) {
			touchHandlerQueue.getFirst().dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void setCardViewValue(int id, Card card) {
		if (card == null) {
			setCardViewValue(id, null, null);
			return;
		}
		setCardViewValue(id, card.suit, card.rank);
	}

	private void setCardViewValue(int id, Suit suit, Rank rank) {
		setCardViewValue(findViewById(id), suit, rank);
	}

	void setCardViewValue(View cardView, Suit suit, Rank rank) {
		ImageView suitImage = (ImageView) cardView.findViewById(R.id.card_suit);
		ImageView rankImage = (ImageView) cardView.findViewById(R.id.card_rank);

		// With no card, only the rank image is set to card_back; the suit image keeps whatever it
		// showed before. Either way the card view becomes visible.
		if (suit == null || rank == null) {
			rankImage.setImageResource(R.drawable.card_back);
		} else {
			suitImage.setImageResource(suitResources[suit.ordinal()]);
			rankImage.setImageResource(rankResources[suit.ordinal()][rank.ordinal()]);
		}

		cardView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shading is a dark overlay view inside the card, shown or hidden; the card images themselves
	 * are unchanged.
	 */
	private void setCardShaded(View cardView, boolean shaded) {
		ImageView black = (ImageView) cardView.findViewById(R.id.card_black);
		if (shaded) {
			black.setVisibility(View.VISIBLE);
		} else {
			black.setVisibility(View.INVISIBLE);
		}
	}

	private void showCallAmount(BigInteger callTo) {
		callAmount.setText(formatChipAmount(callTo));
		callAmount.startAnimation(callAmountAnimation);
		callAmount.setVisibility(View.VISIBLE);
	}

	private void hideCallAmount() {
		callAmount.setVisibility(View.INVISIBLE);
	}

	private void showRaisePanel(final BigInteger halfPot,
	                            final BigInteger pot,
	                            final BigInteger allIn) {
		raiseHalfPot.setText(new StringBuilder().append(getString(R.string.raise_half_pot))
		                     .append('\n').append(formatChipAmount(halfPot)));
		// The half-pot and pot buttons are enabled only when their amount does not exceed all-in.
		// Example: with allIn 80 and pot 120, the pot button is disabled. The all-in button is
		// never disabled here.
		raiseHalfPot.setEnabled(halfPot.compareTo(allIn) <= 0);
		raisePot.setText(new StringBuilder().append(getString(R.string.raise_pot))
		                 .append('\n').append(formatChipAmount(pot)));
		raisePot.setEnabled(pot.compareTo(allIn) <= 0);
		raiseAllIn.setText(new StringBuilder().append(getString(R.string.raise_all_in))
		                   .append('\n').append(formatChipAmount(allIn)));
		raisePanel.startAnimation(menuPanelShowAnimation);
		raisePanel.setVisibility(View.VISIBLE);
	}

	private void hideRaisePanel() {
		raisePanel.setVisibility(View.INVISIBLE);
	}

	private void inactivateActionInterface() {
		hideRaisePanel();
		hideCallAmount();
		disableActionButtons();
	}

	private void disableActionButtons() {
		foldButton.setEnabled(false);
		callButton.setEnabled(false);
		raiseButton.setEnabled(false);
		// Also ends the human's turn flag; gameStart calls this without the mutex.
		isPlayerTurn = false;
	}

	private void prepareActionInterface(final PlayerTurn e) {
		callTo = e.callAmount;
		{ final Seat seat = game.getSeat(e.seat);
		  currentBet = seat.getBetAmount();
		  // getPotRaiseTo returns a raise-to total for the given percentage of the pot, and the
		  // human's own bet is subtracted. allIn is derived the same way from maxRaiseTo.
		  halfPot = game.getPotRaiseTo(e.seat, BI_50).subtract(currentBet);
		  pot = game.getPotRaiseTo(e.seat, BI_100).subtract(currentBet);
		  allIn = e.maxRaiseTo.subtract(currentBet); }

		synchronized (isPlayerTurnMutex) {
			isPlayerTurn = true;

			// A fold queued before the turn uses up the turn at once, and the action buttons stay
			// disabled.
			if (! scheduleFold()) {
				if (callTo.compareTo(BigInteger.ZERO) == 0) {
					callButton.setText(R.string.CHECK);
				} else {
					callButton.setText(R.string.CALL);
					showCallAmount(callTo);
				}
				foldButton.setEnabled(true);
				callButton.setEnabled(true);
				raiseButton.setEnabled(true);
			}
		}
	}

	/**
	 * Both callers hold isPlayerTurnMutex. It fires only when a fold is pending and it is the
	 * human's turn, then clears both flags; it returns whether a fold was sent.
	 */
	private boolean scheduleFold() {
		boolean scheduled = false;
		if (foldScheduled && isPlayerTurn) {
			gameCaller.schedule(new TimerTask() {
				@Override
				public void run() {
					game.fold();
				}
			}, 0L);
			foldScheduled = false;
			isPlayerTurn = false;
			inactivateActionInterface();
			scheduled = true;
		}
		return scheduled;
	}

	private void setPot(BigInteger amount) {
		Log.i("pot", "currentShownPot=" + currentShownPot
		             + ", amount=" + amount);
		// Kept in step with the label, so animateChipsFromPot can subtract payouts from what is
		// shown.
		currentShownPot = amount;
		potAmount.setText(formatChipAmount(amount));
	}

	private void clearAllBets() {
		for (int i = 0; i < seatUis.length; i++) {
			seatUis[i].setBet(BigInteger.ZERO);
		}
	}

	private void clearHighlights() {
		for (int i = 0; i < seatUis.length; i++) {
			seatUis[i].setHighlight(Highlight.NORMAL);
			setCardShaded(seatUis[i].card0View, false);
			setCardShaded(seatUis[i].card1View, false);
		}
		for (int i = 0; i < boardCards.length; i++) {
			setCardShaded(boardCards[i], false);
		}
		winnerCombination.setText("");
	}

	private void showNames() {
		for (Seat seat : game.getFilledSeats()) {
			seatUis[seat.getSeatIndex()].setName(seat.getPlayer());
		}
	}

	private void setDealer(int position) {
		for (int i = 0; i < seatUis.length; i++) {
			// Exactly one dealer button is shown when position is 0 to 4; any other value hides
			// all five.
			seatUis[i].setDealerButtonVisible(i == position);
		}
	}

	private void showLevelUp(int newLevel, GameUiControl.LevelSplashStakes s) {
		levelUpLevel.setText(Integer.toString(newLevel));
		levelUpSb.setText(formatChipAmount(s.smallBlind));
		levelUpBb.setText(formatChipAmount(s.bigBlind));
		levelUpNextLevel.setText(formatChipAmount(s.nextLevelThreshold));
		levelUpView.setVisibility(View.VISIBLE);
	}

	private void showLevelDown(boolean levelChanged, int newLevel, GameUiControl.LevelSplashStakes s) {
		// When the level changed, the new level line is shown; otherwise that line is removed and
		// the ran-out text ends with a period instead.
		if (levelChanged) {
			levelDownLevel.setText(Integer.toString(newLevel));
			levelDownDroppedLevel.setVisibility(View.VISIBLE);
			levelDownRanOut.setText(R.string.levelDown_RanOut);
		} else {
			levelDownDroppedLevel.setVisibility(View.GONE);
			levelDownRanOut.setText(new StringBuilder().append(getString(R.string.levelDown_RanOut)).append("."));
		}
		// The donor fields come from the most recent prepareStakesAndStacks, which runs before
		// this splash is shown.
		levelDownDonatorGave.setText(new StringBuilder().append(lastDonatorName).append(" ")
		                                                .append(getString(R.string.levelDown_GaveYou)));
		levelDownDonation.setText(formatChipAmount(lastDonation));
		levelDownSb.setText(formatChipAmount(s.smallBlind));
		levelDownBb.setText(formatChipAmount(s.bigBlind));
		levelDownNextLevel.setText(formatChipAmount(s.nextLevelThreshold));
		levelDownBotFace.setImageResource(lastDonatorFace);
		levelDownView.setVisibility(View.VISIBLE);
	}

	private void hideBoardCards() {
		for (int i = 0; i < boardCards.length; i++) {
			boardCards[i].setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A release inside the ad's on-screen bounds is ignored, so tapping the ad does not close the
	 * splash. A release anywhere else hides the splash and shows the next handler.
	 */
	private abstract class AdSplash extends TouchHandler {
		abstract View getView();
		abstract View getAdView();
		@Override public void dispatchUpEvent(MotionEvent ev) {
			View splashAdView = getAdView();
			View splashView = getView();
			int[] location = new int[2];
			splashAdView.getLocationOnScreen(location);
			if (location[0] <= ev.getX() && ev.getX() <= location[0] + splashAdView.getWidth()
					&& location[1] <= ev.getY() && ev.getY() <= location[1] + splashAdView.getHeight()) {
				// this is the ad, not gonna react
			} else {
				splashView.setVisibility(View.INVISIBLE);
				dismissHandler(this);
			}
		}
	}

	private void dismissHandler(TouchHandler handler) {
		// Deque.remove removes only the first occurrence; this matters because GAMEPLAY and
		// TAP_TO_CONTINUE can each be queued twice at game end.
		touchHandlerQueue.remove(handler);
		if (! touchHandlerQueue.isEmpty()) {
			touchHandlerQueue.getFirst().show();
		}
	}

	/**
	 * Amounts are formatted against the engine's current small blind, so the engine must exist
	 * before any call.
	 */
	String formatChipAmount(BigInteger amount) {
		return formatter.formatChipAmount(amount, game.getSb());
	}

	private void handleGameUiControl(GameUiControl ctrl) {
		for (GameUiControl.Elem elem : ctrl.getElems()) {
			switch (elem) {
			case LEVEL : infoLevel.setText(Integer.toString(ctrl.level)); break;

			case NEXT_LEVEL_THRESHOLD : infoNextLevel.setText(formatChipAmount(ctrl.nextLevelThreshold)); break;

			// Splashes are appended to the end of the queue, so they wait behind the handlers
			// already queued.
			case SHOW_LEVEL_UP : touchHandlerQueue.add(LEVEL_UP(ctrl.level, ctrl.stakes)); break;
			case SHOW_LEVEL_DOWN : touchHandlerQueue.add(LEVEL_DOWN(ctrl.levelChanged, ctrl.level, ctrl.stakes)); break;
			}
		}
	}

	/**
	 * In one transaction, deletes this table's seat rows, resets the world and saves it. A
	 * SQLException is only printed.
	 */
	public void resetSavedState() {
		try {
			TransactionManager.callInTransaction(getDatabaseHelper().getConnectionSource(),
					new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							Log.i("db", "count before delete: "
							            + getDatabaseHelper().getTableSeatDao().countOf());
							// delete everything
							DeleteBuilder<TableSeat, Integer> deleteBuilder
							= getDatabaseHelper().getTableSeatDao().deleteBuilder();
							deleteBuilder.where().eq("tableId", tableId);
							deleteBuilder.delete();
							Log.i("db", "count after delete: "
							            + getDatabaseHelper().getTableSeatDao().countOf());

							world.reset();
							world.save(databaseHelper);
							return null;
						}
					});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites this table's seats by delete-then-insert inside one transaction, so an exception
	 * rolls back to the earlier rows. A SQLException is only printed.
	 */
	public void saveState() {
		try {
			TransactionManager.callInTransaction(getDatabaseHelper().getConnectionSource(),
					new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							Log.i("db", "count before delete: "
							            + getDatabaseHelper().getTableSeatDao().countOf());
							// delete everything
							DeleteBuilder<TableSeat, Integer> deleteBuilder
							= getDatabaseHelper().getTableSeatDao().deleteBuilder();
							deleteBuilder.where().eq("tableId", tableId);
							deleteBuilder.delete();
							Log.i("db", "count after delete: "
							            + getDatabaseHelper().getTableSeatDao().countOf());

							for (int i = 0; i < game.getNumSeats(); i++) {
								Seat seat = game.getSeat(i);
								if (seat.isEmpty()) continue;

								int seatIndex = seat.getSeatIndex();
								// A seat is stored by its character's index in NPCs, together with
								// its current stack.
								int playerId = NPCs.indexOf(characters[seatIndex]);
								BigInteger stack = seat.getStack();
								TableSeat tableSeat = new TableSeat(tableId, seatIndex, playerId, stack);
								getDatabaseHelper().getTableSeatDao().createOrUpdate(tableSeat);
							}

							world.save(databaseHelper);

							Log.i("db", "count after create: "
							            + getDatabaseHelper().getTableSeatDao().countOf());
							return null;
						}
					});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void prepareBots() {
		for (Character bot : characters) {
			if (null == bot) { continue; }
			AI ai = bot.getAi();
			// Each seated bot's AI is configured by the world before the hand.
			world.prepareAi(ai);
		}
	}

	public void prepareStakesAndStacks() {
		BigInteger bigBlind = world.calculateBigBlind();
		// short at the blinds of the hand that ended, which may have dropped the level
		boolean tooLittleMoney = world.tooLittleMoney(game);
		game.setStakes(bigBlind);

		Seat mySeat = game.getSeat(world.getHumanSeat());
		if (tooLittleMoney || world.tooLittleMoney(game)) {
			// The bot with the largest stack is chosen as donor; a strictly larger stack is needed
			// to replace an earlier choice.
			Seat richest = null;
			for (Seat seat : game.getFilledSeats()) {
				if (seat.getSeatIndex() != world.getHumanSeat()
						&& (null == richest || richest.getStack().compareTo(seat.getStack()) < 0)) {
					richest = seat;
				}
			}

			lastDonatorName = characters[richest.getSeatIndex()].getName();
			lastDonatorFace = characters[richest.getSeatIndex()].getPortraitId();
			// Donation is (1 + r) * 100 big blinds with r in [0, 0.5), computed as a long
			// per-mille factor. Example: r = 0.25 and BB = 40 gives 125000 * 40 / 1000 = 5000.
			lastDonation = BigInteger.valueOf((long) ((1. + Math.random() * .5) * 100. * 1000.))
			                         .multiply(game.getBb())
			                         .divide(BI_1000);
			richest.setStack(richest.getStack().subtract(lastDonation));
			mySeat.setStack(mySeat.getStack().add(lastDonation));
		}

		// Any bot below two big blinds is topped back up to a full buy-in at the new blind.
		for (Seat seat : game.getFilledSeats()) {
			if (   seat.getSeatIndex() != world.getHumanSeat()
					&& seat.getStack().compareTo(bigBlind.multiply(BI_2)) < 0) {
				seat.setStack(world.calculateBuyin(bigBlind));
			}
		}

		List<Seat> filledSeats = game.getFilledSeats();
		if (filledSeats.size() < characters.length) {
			ArrayList<Integer> unusedBots = new ArrayList<Integer>(NPCs.size());
			for (int i = 0; i < NPCs.size(); i++) unusedBots.add(i);
			// The Integer cast selects remove(Object), so the NPC index value is removed rather
			// than the element at that position.
			for (Character bot : characters)      if (bot != null) unusedBots.remove((Integer) NPCs.indexOf(bot));
			Collections.shuffle(unusedBots);
			Iterator<Integer> unusedBotsIter = unusedBots.iterator();

			// bots come in
			for (int i = 0; i < characters.length; i++) {
				if (characters[i] == null) {
					// Each empty seat gets a random unused bot with a 10% chance, bought in at the
					// engine's current big blind.
					if (Math.random() <= 0.1) {
						seatCharacter(i, NPCs.get(unusedBotsIter.next()), world.calculateBuyin(game.getBb()));
					}
				}
			}
		}
	}

	private void botsLeavingLogic() {
		BigInteger bigBlind = world.calculateBigBlind();

		BOTS_LEAVING.reset();
		List<Seat> filledSeats = game.getFilledSeats();
		// Starts at 1 for the human's seat. A bot may leave only while filled seats minus this
		// counter exceeds 2, so at most n - 3 of n seats are cleared. A full table of five loses
		// at most two bots.
		int unclearableSeats = 1;
		for (Seat seat : filledSeats) {
			if (   seat.getSeatIndex() != world.getHumanSeat()
					&& seat.getStack().compareTo(bigBlind.multiply(BI_2)) < 0
					&& filledSeats.size() - unclearableSeats > 2) {
				// Each bot below two big blinds leaves with a 30% chance.
				if (Math.random() <= 0.3) {
					BOTS_LEAVING.makeSeatLeave(seat.getSeatIndex());
					unclearableSeats++;
				}
			}
		}
	}

	private void initSplash() {
		final Animation splashDisappear = AnimationUtils.loadAnimation(this, R.anim.splash_disappear);

		final View splash = findViewById(R.id.splash);
		splashDisappear.setAnimationListener(new AnimationListener() {
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }

			@Override public void onAnimationEnd(Animation animation) {
				splash.setVisibility(View.GONE);
			}
		});
		// A touch anywhere on the splash starts its disappear animation and consumes the touch;
		// the view becomes GONE when the animation ends.
		splash.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override public boolean onTouch(View v, MotionEvent event) {
				splash.startAnimation(splashDisappear);
				return true;
			}
		});
	}
}
