package com.po.bdb.ai;

import com.po.bdb.holdem.Rank;

/** A preflop starting hand: two ranks and whether it is a pair, suited or unsuited. */
public class PreflopHand {	
	Rank r1;
	Rank r2;
	PreflopRange.PreflopHandType type;
	
	public PreflopHand(Rank r1, Rank r2, PreflopRange.PreflopHandType type) {
		super();
		this.r1 = r1;
		this.r2 = r2;
		this.type = type;
	}

	/**
	 * Accepts a pair such as "QQ", or two ranks plus 's' or 'o' such as "AKs"; ranks in either
	 * order give the same hand, stored higher first.
	 */
	public PreflopHand(String hand) {
		super();
		
		if( !(hand.length() == 2 || hand.length() == 3) ) {
			throw new IllegalArgumentException("Not a preflop hand (" + hand + ").");
		}
				
		r1 = Rank.fromChar(hand.charAt(0));
		r2 = Rank.fromChar(hand.charAt(1));
		if (r1 == r2) {
			/* Pair. */
			if( hand.length() > 2 ) throw new IllegalArgumentException("Not a preflop hand (" + hand + ").");
			type = PreflopRange.PreflopHandType.PAIR;
		} else {
			/* Order of ranks doesn't matter, keep the higher one first. */
			if( r2.value > r1.value ) {
				Rank temp = r1;
				r1 = r2;
				r2 = temp;
			}
			
			/* Suited or unsuited. */
			if( hand.length() != 3 ) throw new IllegalArgumentException("Not a preflop hand (" + hand + ").");
			
			if( hand.charAt(2) == 's' ) {
				type = PreflopRange.PreflopHandType.SUITED;
			} else if( hand.charAt(2) == 'o' ){
				type = PreflopRange.PreflopHandType.UNSUITED;
			} else {
				throw new IllegalArgumentException("Not a preflop hand (" + hand + ").");
			}
		}
	}
	
	/**
	 * Only IllegalArgumentException counts as invalid; a null string throws NullPointerException
	 * from length().
	 */
	public static boolean isPreflopHand(String hand) {
		try {
			new PreflopHand(hand);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}
	
}
