package com.po.bdb.ai;

import com.po.bdb.events.PlayerTurn;
import com.po.bdb.holdem.Card;
import com.po.bdb.holdem.FlopStats;
import com.po.bdb.holdem.Hand;
import com.po.bdb.holdem.PlayerCards;
import com.po.bdb.holdem.Seat;
import com.po.bdb.holdem.TexasHoldem;
import com.po.bdb.holdem.TurnStats;

import java.math.BigInteger;
import java.util.Objects;

/**
 * Plays preflop from fixed ranges, then from call and raise probabilities that each street
 * adjusts. Hole cards must come through pocketCards before the flop.
 */
public class BasicAI implements AI {
	private static final BigInteger BI_5  = BigInteger.valueOf(5);
	private static final BigInteger BI_50 = BigInteger.valueOf(50);
	private static final BigInteger BI_60 = BigInteger.valueOf(60);
	private static final BigInteger BI_70 = BigInteger.valueOf(70);
	private static final BigInteger BI_80 = BigInteger.valueOf(80);
	private static final BigInteger BI_85 = BigInteger.valueOf(85);
	
	/**
	 * Preflop flat calls are allowed only while the max bet is under this many big blinds.
	 */
	BigInteger maxFlatBet = BigInteger.TEN;
	private int knowsTurnFromLevel;
	private double bluffFactor;

	PreflopRange earlyOpen;
	PreflopRange buttonOpen;
	PreflopRange flatOpen;
	PreflopRange threeBet;

	private Card card0, card1;
	private double probCall, probRaise;	
	private FlopStats flopStats;
	private FlopStats.FlopHandStats flopHandStats;
	private TurnStats turnStats;
	private TurnStats.TurnHandStats turnHandStats;
	/**
	 * False until setPlayerLevel reaches knowsTurnFromLevel; while false the turn keeps the flop
	 * probabilities.
	 */
	private boolean knowsTurn;
	/** Chance of making a random move. */
	private double randomMoveProbability;
	double bluffWeaknessProb;
	double bluffStrengthProb;
	double floatProb;
	
	public BasicAI(double bluffFactor, int knowsTurnFromLevel) {
		this.knowsTurnFromLevel = knowsTurnFromLevel;
		
		earlyOpen = new PreflopRange();
		earlyOpen.setManyHands("22+", 1);
		earlyOpen.setManyHands("A2s+,K9s+,Q9s+,J8s+,T8s+,97s+,86s+,75s+,64s+,54s", 1);
		earlyOpen.setManyHands("ATo+,KTo+,QTo+,JTo,T9o,98o", 1);
		
		/* Opening range from late position. */
		buttonOpen = new PreflopRange();
		buttonOpen.setManyHands("22+", 1);
		buttonOpen.setManyHands("A2s+,K2s+,Q7s+,J6s+,T7s+,96s+,85s+,74s+,63s+,53s", 1);
		buttonOpen.setManyHands("A2o+,K9o+,Q9o+,J8o,T7o,98o", 1);
		// Same object as buttonOpen, so changing one range changes both.
		flatOpen = buttonOpen;

		threeBet = new PreflopRange();
		threeBet.setManyHands("99+", 1);
		threeBet.setManyHands("ATs+,KQs+,QJs+,JTs+,T9s+,98s+,87s+", 1);
		threeBet.setManyHands("AJo+,KQo+,QJo+", 1);
		
		this.bluffFactor = bluffFactor;
	}


	/** Create an AI with the given bluff factor.
	 *
	 * @param bluffFactor Added to the raise probability of every decision. */
	public BasicAI(double bluffFactor) {
		this(bluffFactor, 20);
	}

	/** Create an AI without a bluff factor. */
	public BasicAI() {
		this(0.0);
	}
		
	@Override
	public BigInteger act(PlayerTurn playerTurn, TexasHoldem table){		
		BigInteger chosenAmount = BI_n1;		
		
		switch(table.getGameState()) {
		case PREFLOP:
			chosenAmount = preflop(playerTurn, table);			
			break;		
		case FLOP:			
			processFlop(playerTurn, table);
			chosenAmount = chooseAction(playerTurn, table);
			break;			
		case TURN:
			processTurn(playerTurn, table);
			chosenAmount = chooseAction(playerTurn, table);			
			break;			
		case RIVER:
			chosenAmount = chooseAction(playerTurn, table);
			break;			
		default:	
			chosenAmount = BigInteger.ZERO;	
		}
		
		// The random move replaces the choice only after the street's probabilities were updated,
		// so later streets still build on them.
		if (Math.random() < randomMoveProbability) {
			double rand = Math.random();
			if (rand < 0.1) {
				/* 10% chance of folding. */
				return BI_n1;
			} else if (rand < 0.9) { 
				/* 80% chance of just calling. */
				return BigInteger.ZERO;
			} else {
				/* 10% chance of raising. */
				return table.getPotRaiseTo(playerTurn.seat, BI_70);
			}
		}
				
		return chosenAmount;
	}

	@Override
	public void pocketCards(PlayerCards cards) {
		card0 = cards.card0;
		card1 = cards.card1;
	}
	
	private void processFlop(PlayerTurn playerTurn, TexasHoldem table){
		flopStats = table.getFlopStats();
		
		flopHandStats = flopStats.getHandStats(card0, card1);
		
		// Call only is the default; each branch below replaces it.
		setActionProbs(0.0, 1.0, 0.0);
		
		// Five of one suit is checked first, so it outranks the straight and the draws.
		if (flopHandStats.getNumSuits() >= 5) {
			setActionProbs(0.0, 0.2, 0.8);
			
		} else if (flopHandStats.getStraightRank() >= 0) {
			/* Flopped a straight. */
			setActionProbs(0.0, 0.3, 0.7);			 
			
		} else if (flopHandStats.getNumSuits() >= 4) {
			/* Flush draw. */
			setActionProbs(0.0, 0.6, 0.4);			 
			
		} else if (flopHandStats.getNumStraightDraws() >= 2) {
			/* There are two different straight draws possible. */
			setActionProbs(0.0, 0.6, 0.4);			 
			
		} else if (flopHandStats.getNumStraightDraws() >= 1) {
			/* There is one straight draw. */
			setActionProbs(0.3, 0.4, 0.3);			 
		} else {
			switch(flopHandStats.getPairType()){
			case NOPAIR:
			case UNDERPAIR:
				setActionProbs(0.95, 0.0, 0.05);			 
				break;
			case BOTTOMPAIR:
				setActionProbs(0.6, 0.3, 0.1);			 
				break;
			case MIDDLEPAIR:
				setActionProbs(0.2, 0.8, 0.0);			 
				break;
			case TOPPAIR:
				setActionProbs(0.0, 0.7, 0.3);			 
				break;
			case OVERPAIR:
				setActionProbs(0.0, 0.4, 0.6);			 
				break;
			case TRIPS:
				setActionProbs(0.0, 0.3, 0.7);			 
				break;
			case SET:
			case TOPTWO:
			case BOTTOMTWO:
			case TOPBOTTOM:				 
				setActionProbs(0.0, 0.1, 0.9);			 
				break;
			case HOUSE:
				setActionProbs(0.0, 0.2, 0.8);
				break;
			case QUADS:
				setActionProbs(0.0, 0.4, 0.6);
				break;
			default:
				setActionProbs(0.0, 1.0, 0.0);
			}
		}
	}
	
	/** Adjusts probCall and probRaise for the turn card. */
	private void processTurn(PlayerTurn playerTurn, TexasHoldem table) {
		if( !knowsTurn ) return; // Keep the flop probabilities.
		
		/* Gather statistic info. */
		
		turnStats = new TurnStats(flopStats, table.getBoard()[3]);
		turnHandStats = turnStats.getHandStats(flopHandStats);
		
		/* Turning a flush. */
		if( !flopHandStats.isFlush() && turnHandStats.isFlush() ) {
			setActionProbs(0.0, 0.2, 0.8);			 
			
		} else if (!flopHandStats.isFlush()) {
			if( !flopHandStats.isStraight() && turnHandStats.isStraight() ) {
				/* Turned a straight. */
				if( turnStats.suits == TurnStats.TurnSuits.MONOTONE_4TH ) {
					setActionProbs(0.8, 0.1, 0.1);
				} else {
					setActionProbs(0.0, 0.3, 0.7);				
				}
				
			} else if (flopHandStats.isStraight()) {
				if( turnStats.suits == TurnStats.TurnSuits.MONOTONE_4TH ) {
					setActionProbs(0.8, 0.2, 0.0);
				}
			} else {
				if( flopHandStats.getNumSuits() < 4 && turnHandStats.getNumSuits() == 4 ) {
					addActionProbs(0.0, 0.1, 0.2);
					
				} else if (turnStats.suits == TurnStats.TurnSuits.MONOTONE_4TH && !turnHandStats.isFlush()) {
					// These ordinal checks depend on enum declaration order: only constants
					// declared before TURNED_TRIPS and TRIPS pass.
					if (turnHandStats.getPairImprovement().ordinal() < TurnStats.PairImprovement.TURNED_TRIPS
							.ordinal() && flopHandStats.getPairType().ordinal() < FlopStats.PairType.TRIPS.ordinal()){
						/* Four to a flush on the board without holding the flush. */
						if (flopHandStats.getPairType() == FlopStats.PairType.SET ) {
							setActionProbs(0.2, 0.7, 0.1);
							return;
						}
						setActionProbs(0.85, 0.0, 0.15);
						return;
					}
					
				} else if ( turnStats.numSuits(turnStats.card.suit) == 3
						&& turnHandStats.getNumSuits() <= 3
						&& turnHandStats.getPairImprovement().ordinal() < TurnStats.PairImprovement.TURNED_TRIPS
							.ordinal()
						&& flopHandStats.getPairType().ordinal() < FlopStats.PairType.TRIPS.ordinal()) {
					/* The turn brings a third card of a suit to the board. */
					addActionProbs(0.2, -0.2, 0.05);
					return;
				}
				
				if( flopHandStats.getNumStraightDraws() == 0 && turnHandStats.getNumStraightDraws() >= 2 ) {
					/* Straight draws introduced. */
					addActionProbs(0.0, 0.1, 0.2);
					
				} else if (turnStats.getNumTurnOneCardStraights() > 0 && turnHandStats.getPairImprovement()
						.ordinal() < TurnStats.PairImprovement.TURNED_TRIPS.ordinal()
						&& flopHandStats.getPairType().ordinal() < FlopStats.PairType.TRIPS.ordinal()) {
					/* Have a scare card. */			
					if( Math.random() < 0.08 ) {
						setActionProbs(0.3, 0.0, 0.7);				
					} else {
						setActionProbs(0.95, 0.05, 0.0);				
					}
					
				} else if (flopHandStats.getPairType().ordinal() < FlopStats.PairType.TRIPS.ordinal()) {
					switch (turnHandStats.getPairImprovement()) {
					/* No pair improvement. */
					case NO_IMPROVEMENT:
					case TURNED_BOTTOMPAIR:
						addActionProbs(0.0, 0.0, -0.1); break;
					
					case TURNED_MIDDLEPAIR:
						addActionProbs(0.0, 0.1, 0.0); break;

					case TURNED_TOPPAIR:
						setActionProbs(0.05, 0.6, 0.35); break;
						
					case TURNED_TWOPAIR:
					case TURNED_SET:
					case TURNED_TRIPS:
					case TURNED_HOUSE:
						setActionProbs(0.0, 0.2, 0.8); break;

					case TURNED_QUAD:
						setActionProbs(0.0, 0.1, 0.9); break;

					default:
						throw new RuntimeException("No such turn pair improvement " + turnHandStats.getPairImprovement());
					}
				}
			}
		}
		
	}

	/** Set the probability of calling and raising. The bluff factor is added to the raise weight and
	 * the weights are normalized to add up to 1.
	 *
	 * @param fold Weight of folding. Negative => 0
	 * @param call Weight of calling. Negative => 0
	 * @param raise Weight of raising. Negative => 0 */
	private void setActionProbs(double fold, double call, double raise) {
		/* Add the bluff factor. */
		raise += bluffFactor;
		
		// Fold is not stored; it is what call and raise leave over. With bluffFactor 0.1, (0.95,
		// 0, 0.05) gives raise 0.15 and sum 1.1, so call 0, raise about 0.136, fold about 0.864.
		if( fold < 0 ) fold = 0;
		if( call < 0 ) call = 0;
		if( raise < 0 ) raise = 0;

		double sum = fold + call + raise;
		/* Safety check. */
		if( sum <= 0 ) {
			// All weights at zero fall back to always calling.
			call = 1;
			raise = 0;
			sum = 1;
		}
		call /= sum;
		raise /= sum;

		probCall = call;
		probRaise = raise;
	}
	
	private void addActionProbs(double fold, double call, double raise) {
		// Fold is recovered as the remainder; setActionProbs adds the bluff factor again on top of
		// a raise that already holds it.
		double oldFold = 1.0 - probCall - probRaise;
		setActionProbs(oldFold + fold, probCall + call, probRaise + raise);
	}
	
	private BigInteger preflop(PlayerTurn playerTurn, TexasHoldem table) {		
		Seat seat = table.getSeat(playerTurn.seat);
		Hand hand = seat.getHand();
		
		// Unraised means the max bet still equals the big blind.
		boolean unraised = Objects.equals(table.getMaxBet(), table.getBb());
		
		PreflopRange openRange;
		// A negative position uses the tighter early range; any other position uses the button
		// range.
		if( seat.getPosition() < 0 ) {
			openRange = earlyOpen;
		} else {
			/* Button. */
			openRange = buttonOpen;
		}
		
		double prob = Math.random();

		/* Consider raising an unraised pot. */		
		if( unraised ) {
			// One uniform draw is compared with the hand's range weight, so the weight acts as the
			// chance to open.
			if( prob < openRange.getHand(hand) ) {				
				return table.getPotRaiseTo(playerTurn.seat, BI_50);				
			} else {				
				/* Fold to an unraised pot if it needs to be called. */
				return playerTurn.callAmount.compareTo(BigInteger.ZERO) == 0	? BigInteger.ZERO	: BI_n1;
			}
		}
		/* There was a raise. */
		if (prob < threeBet.getHand(hand)){
			// A 3-bet hand facing more than 5 big blinds only calls; otherwise it re-raises to 80%
			// of the pot.
			if (table.getMaxBet()
					.compareTo(table.getBb().multiply(BI_5)) > 0){
				
				/* The raise is already large, just call. */
				return BigInteger.ZERO;
			} else {
				/* Re-raise. */
				return table.getPotRaiseTo(playerTurn.seat, BI_80);				
			}
			
		} else if (prob < flatOpen.getHand(hand)
				&& table.getMaxBet().compareTo(table.getBb().multiply(maxFlatBet)) < 0) {
			/* Flat call. */
			return BigInteger.ZERO;
		}

		// Fold when the hand is in neither range or the bet has reached maxFlatBet big blinds.
		return BI_n1;
	}

	private BigInteger chooseAction(PlayerTurn playerTurn, TexasHoldem table) {
		BigInteger chosenAmount = BI_n1;
		// One draw splits into raise below probRaise, call within the next probCall and fold above
		// that; with no bet, fold becomes a check.
		double prob = Math.random();
		if (prob < probRaise) {
			BigInteger pct = BigInteger.ZERO;
			// Raise size follows the flop texture even on the turn and river, so flopStats must
			// already be set by processFlop.
			if (flopStats.getSuits() == FlopStats.FlopSuits.RAINBOW) {
				pct = BI_60;
			} else if (flopStats.getSuits() == FlopStats.FlopSuits.TWOTONE) {
				pct = BI_85;
			} else {
				pct = BI_70;
			}

			chosenAmount = table.getPotRaiseTo(playerTurn.seat, pct);

		} else if (prob - probRaise < probCall || table.getMaxBet().compareTo(BigInteger.ZERO) == 0) {
			/* Call or check. No amount. */
			chosenAmount = BigInteger.ZERO;
		} else {
			chosenAmount = BI_n1;
		}
		return chosenAmount;
	}

	/** Set the probability that the ai will make a random move.
	 *
	 * @param d Probability from 0.0..1.0 to make a random move */
	public void setRandomMoveProbability(double d) {
		// Defaults to 0, so there are no random moves until this is set.
		this.randomMoveProbability = d;
	}

	/** Set the level of the ai. From knowsTurnFromLevel on, the ai takes the turn card into account.
	 *
	 * @param playerLevel The level of the ai */
  public void setPlayerLevel(int playerLevel){
  	knowsTurn = playerLevel >= knowsTurnFromLevel;
  }
}
