package com.po.bdb.holdem;

/**
 * Works only with FastHand
 * Evaluate hold'em hands.
 * 
 * The result is stored as an int:
 * Bits 26 and up: hand category (NOPAIR .. STRAIGHT_FLUSH).
 * Bits 13..25: ranks of the significant cards (pairs, sets, quads).
 * Bits 0..12: ranks of the kickers, or the top card of a straight.
 */
public class FastEvaluator {
	/**
	 * Categories sit at bit 26 and up; the top one is 9<<26, so every result stays a positive int
	 * and plain int comparison ranks hands. Value 1 is unused.
	 */
	public final static int NOPAIR = 0;
	public final static int PAIR = 2; 
	public final static int TWOPAIRS = 3;
	public final static int SET = 4;
	
	public final static int STRAIGHT = 5;
	public final static int FLUSH = 6;
	
	public final static int FULLHOUSE = 7;
	public final static int QUADS = 8;
	public final static int STRAIGHT_FLUSH = 9;
	
	/**
	 * Reads only the category bits; 1 or anything above 9 gives "unknown rank".
	 */
	public static String getHandStrength(int result) {
		String str;
		switch (result>>26) {
			case NOPAIR: str = "no pair"; break;
			case PAIR: str = "pair"; break;
			case TWOPAIRS: str = "two pairs"; break;
			case SET: str = "set"; break;
			case QUADS: str = "four of a kind"; break;
			case STRAIGHT: str = "straight"; break;
			case FLUSH: str = "flush"; break;
			case FULLHOUSE: str = "full house"; break;
			case STRAIGHT_FLUSH: str = "straight flush"; break;
			default: str = "unknown rank";
		}
		return str;
	}

	public static int getHandStrengthInt(int result) {
		return result>>26;
	}

	public static int getHandStrengthInt(FastHand fh) {
		return fh.evalInt>>26;
	}
	/**
	 * Evaluate a hand and store the value as an integer in its evalInt.
	 * Higher values are better.
	 * Bits 0..12: Significant card.
	 * Bits 13..25: For pairs etc, significant pair
	 * @param hand A hand
	 * @return The same hand with its evalInt set.
	 */
	public static FastHand evaluate2Hand(FastHand hand) {
		// Must run before hand.ranks is read below.
		hand.setRanks();
		// Ranks held in all four suits. Testing quads first holds for up to seven cards: quads
		// plus a flush or a straight needs eight.
		int quads = hand.clubs & hand.diamonds & hand.hearts & hand.spades;
		if (quads > 0) {
			// 4 of a kind
			// Highest card
			hand.evalInt = (QUADS<<26) + (quads<<13) + Lookup.topBit[(hand.ranks & ~quads)];
		} else {
			// Is an flush possible?
			int flush = Lookup.topFiveBits[hand.clubs]
				| Lookup.topFiveBits[hand.diamonds]
				| Lookup.topFiveBits[hand.hearts]
				| Lookup.topFiveBits[hand.spades];
			// topFiveBits is nonzero only for a suit with five or more cards. With at most nine
			// cards only one suit can qualify, so OR-ing the four suits yields that suit's value.
			if (flush > 0) {
				// Straight Flush?
				int straightFlush = Lookup.straight[hand.clubs]
						| Lookup.straight[hand.diamonds]
						| Lookup.straight[hand.hearts]
						| Lookup.straight[hand.spades];
				if (straightFlush > 0) {
					hand.evalInt = (STRAIGHT_FLUSH<<26) + straightFlush;
				} else {
					hand.evalInt = (FLUSH <<26) + flush;
				}
			} else {
				// A straight together with a full house also needs eight cards, so checking it
				// before pairs holds for seven.
				int straight = Lookup.straight[hand.ranks];
				if (straight > 0) {
					hand.evalInt = (STRAIGHT <<26) + straight;
				} else {
					// pairs are the exactly two of a kind cards
					int pairs = hand.ranks & ~(hand.clubs ^ hand.diamonds ^ hand.hearts ^ hand.spades);
					// Trips are the ranks which occur exactly three times.
					int trips = ~pairs & (hand.clubs | hand.diamonds) & (hand.hearts | hand.spades);
					// The XOR marks ranks held an odd number of times, so pairs keeps ranks held
					// exactly twice, quads being gone. trips needs a card in clubs or diamonds and
					// one in hearts or spades, which every three-card rank has; ~pairs drops the
					// two-card ranks that pass.
					if (pairs == 0 && trips == 0) {
						// No pair: category 0, only the five highest ranks.
						hand.evalInt = Lookup.topFiveBits[hand.ranks];
					} else {
						if (trips > 0) {
							// Set (including full house)
							int toptrip = Lookup.topBit[trips];
							// A lower set only counts as the pair of a full house.
							pairs |= ~toptrip & trips;
							if (pairs > 0) {
								hand.evalInt = (FULLHOUSE <<26) + (toptrip<<13) + Lookup.topBit[pairs];
							} else {
								// Set: the two highest other ranks are the kickers.
								hand.evalInt = (SET <<26) + (toptrip<<13) + Lookup.topTwoBits[hand.ranks & ~toptrip];							
							}
						} else {
							// topTwoBits is taken as nonzero only with two bits set, so a single
							// pair falls through to PAIR. With three pairs the third pair's rank
							// can still be the kicker.
							int besttwopairs = Lookup.topTwoBits[pairs];
							if (besttwopairs > 0) {
								hand.evalInt = (TWOPAIRS <<26) + (besttwopairs<<13) + Lookup.topBit[hand.ranks & ~besttwopairs];
							} else {
								// Example: a pair of aces gives (2<<26) + (0x1000<<13) + three
								// kicker bits, so the ace bit lands in bit 25.
								hand.evalInt = (PAIR <<26) + (pairs<<13) + Lookup.topThreeBits[hand.ranks & ~pairs];
							}
						}
					}
				}
			}
		}
		return hand;
	}

	/**
	 * rank is one rank bit. Takes the first suit holding it in clubs, diamonds, hearts, spades
	 * order; throws if none holds it, including rank 0.
	 */
	private static void copyOneCard(int rank, FastHand source, FastHand target) {
		if ((source.clubs & rank) > 0) {
			target.clubs |= rank;
		} else 
		if ((source.diamonds & rank) > 0) {
			target.diamonds |= rank;
		} else
		if ((source.hearts & rank) > 0) {
			target.hearts |= rank;
		} else
		if ((source.spades & rank) > 0) {
			target.spades |= rank;
		} else {
			throw new RuntimeException("Rank " + rank + " not found in source hand.");
		}		
	}

	/**
	 * Copies one card per rank, highest first; stops when topBit returns 0 for the emptied mask.
	 */
	private static void copyOneOfEach(int ranks, FastHand source, FastHand target) {
		int rank;
		while((rank=Lookup.topBit[ranks])>0) {
			ranks ^= rank;
			copyOneCard(rank, source, target);
		}
	}

	private static void copyAllCards(int rank, FastHand source, FastHand target) {
		target.clubs |= source.clubs & rank;
		target.diamonds |= source.diamonds & rank;
		target.hearts |= source.hearts & rank;
		target.spades |= source.spades & rank;
	}

	/**
	 * Copies at most two suits of rank, so a set used as the pair of a full house gives only two
	 * cards.
	 */
	private static void copyTwoCards(int rank, FastHand source, FastHand target) {
		int count = 0;
		if ((source.clubs & rank) > 0) {
			target.clubs |= rank;
			count++;
		} 
		if ((source.diamonds & rank) > 0) {
			target.diamonds |= rank;
			count++;
		}
		if ((source.hearts & rank) > 0 && count < 2) {
			target.hearts |= rank;
			count++;
		}
		if ((source.spades & rank) > 0 && count < 2) {
			target.spades |= rank;
		}		
	}
	
	/**
	 * Returns the rank bits of the five cards of a straight.
	 * @param straightBit bit of the top card of the straight
	 */
	private static int getStraightCards(int straightBit) {
		// Adds the top four bits of the straight. Bit 0 is set only when the top is bit 3, the
		// five-high straight: 0x8 gives 0xF, odd, so the ace is added for 0x100F. straightBit must
		// be one bit at position 3 or higher.
		int cards = straightBit + (straightBit >> 1) + (straightBit >> 2) + (straightBit >> 3);
		if (cards % 2 == 1) {
			// use ace as a fifth card
			cards |= 0x1000;
		} else {
			cards |= straightBit >> 4;
		}
		return cards;
	}

	
	/**
	 * Finds the best 5 cards for this flush
	 * If the flush is a straight flush, then only the 5 cards in the 
	 * straight flush are returned.
	 * If the flush is not a straight flush, the 5 best cards are returned.
	 * @param suit rank bits of one suit
	 * @return rank bits of the best flush cards, or 0 if there is no flush
	 */	
	private static int getBestFlush(int suit) {
		int flush = Lookup.topFiveBits[suit];
		if (flush > 0) {
			int straightFlush = Lookup.straight[suit];
			if (straightFlush > 0) {
				flush = getStraightCards(straightFlush);
			}
		} else {
			flush = 0;
		}
		return flush;		
	}

	/**
	 * Evaluate a hand and return the best 5 card hand
	 * value as an integer together with the actual hand cards.
	 * Higher values are better.
	 * Bits 0..12: Significant card.
	 * Bits 13..25: For pairs etc, significant pair
	 * @param hand A hand
	 * @return A new hand holding the best cards and its value.
	 */
	public static FastHand calcBestHand(FastHand hand) {
		// winHand gets the chosen cards and the same evalInt evaluate2Hand would give; its ranks
		// are not set here.
		FastHand winHand = new FastHand();
		hand.setRanks();
		int quads = hand.clubs & hand.diamonds & hand.hearts & hand.spades;
		if (quads > 0) {
			// 4 of a kind
			// Highest card
			int kicker = Lookup.topBit[(hand.ranks & ~quads)];
			// Needs a card outside the quads: with none, kicker is 0 and copyOneCard throws.
			winHand.evalInt = (QUADS<<26) + (quads<<13) + kicker;
			winHand.clubs = quads;
			winHand.diamonds = quads;
			winHand.hearts = quads;
			winHand.spades = quads;
			//Kicker
			copyOneCard(kicker, hand, winHand);
		} else {
			// Is an flush possible?
			int flush = Lookup.topFiveBits[hand.clubs]
				| Lookup.topFiveBits[hand.diamonds]
				| Lookup.topFiveBits[hand.hearts]
				| Lookup.topFiveBits[hand.spades];
			if (flush > 0) {
				// Only the flush suit gives a nonzero mask; for a straight flush it holds just its
				// five cards.
				winHand.clubs = getBestFlush(hand.clubs);
				winHand.diamonds = getBestFlush(hand.diamonds);
				winHand.hearts = getBestFlush(hand.hearts);
				winHand.spades = getBestFlush(hand.spades);

				// Straight Flush?
				int straightFlush = Lookup.straight[hand.clubs]
						| Lookup.straight[hand.diamonds]
						| Lookup.straight[hand.hearts]
						| Lookup.straight[hand.spades];				
				if (straightFlush > 0) {
					winHand.evalInt = (STRAIGHT_FLUSH<<26) + straightFlush;
				} else {
					winHand.evalInt = (FLUSH <<26) + flush;
				}
			} else {
				int straight = Lookup.straight[hand.ranks];
				if (straight > 0) {
					int straightRanks = getStraightCards(straight);
					// Suits come from copyOneCard's fixed order; evalInt does not depend on them.
					copyOneOfEach(straightRanks, hand, winHand);
					winHand.evalInt = (STRAIGHT <<26) + straight;
				} else {
					// pairs are the exactly two of a kind cards
					int pairs = hand.ranks & ~(hand.clubs ^ hand.diamonds ^ hand.hearts ^ hand.spades);
					// Trips are the ranks which occur exactly three times.
					int trips = ~pairs & (hand.clubs | hand.diamonds) & (hand.hearts | hand.spades);
					if (pairs == 0 && trips == 0) {
						winHand.evalInt = Lookup.topFiveBits[hand.ranks];
						copyOneOfEach(Lookup.topFiveBits[hand.ranks], hand, winHand);
					} else {
						if (trips > 0) {
							// Set (including full house)
							int toptrip = Lookup.topBit[trips];
							pairs |= ~toptrip & trips;
							if (pairs > 0) {
								winHand.evalInt = (FULLHOUSE <<26) + (toptrip<<13) + Lookup.topBit[pairs];
								// All three cards of the top set; the pair goes through
								// copyTwoCards because it may be a second set.
								copyAllCards(toptrip, hand, winHand);
								// Copy two cards from the top pair
								copyTwoCards(Lookup.topBit[pairs], hand, winHand);
							} else {
								winHand.evalInt = (SET <<26) + (toptrip<<13) + Lookup.topTwoBits[hand.ranks & ~toptrip];							
								// Only copy 3 cards
								copyAllCards(toptrip, hand, winHand);
								copyOneOfEach(Lookup.topTwoBits[hand.ranks & ~toptrip], hand, winHand);
							}
						} else {
							int besttwopairs = Lookup.topTwoBits[pairs];
							if (besttwopairs > 0) {
								int topPair = Lookup.topBit[besttwopairs];
								int kicker = Lookup.topBit[hand.ranks & ~besttwopairs];
								winHand.evalInt = (TWOPAIRS <<26) + (besttwopairs<<13) + kicker;
								copyAllCards(topPair, hand, winHand);
								// topPair ^ besttwopairs is the lower pair; each pair rank has
								// exactly two cards, so copyAllCards takes both.
								copyAllCards(topPair ^ besttwopairs, hand, winHand);
								copyOneCard(kicker, hand, winHand);
							} else {
								winHand.evalInt = (PAIR <<26) + (pairs<<13) + Lookup.topThreeBits[hand.ranks & ~pairs];
								// pairs holds a single rank here, so this copies exactly two
								// cards.
								copyAllCards(pairs, hand, winHand);
								copyOneOfEach(Lookup.topThreeBits[hand.ranks & ~pairs], hand, winHand);
							}
						}
					}
				}
			}
		}
		return winHand;
	}

	
	        /**
	         * Prints sample evaluations; the last two build the same seven cards via addCard and
	         * via the String constructor, so both outputs can be compared.
	         */
	        public static void main(String[] args) {
	        	Card c[] = {
	        		new Card(Suit.CLUBS, Rank._3),
	        		new Card(Suit.HEARTS, Rank._5),
	        		new Card(Suit.SPADES, Rank.A),
	        		new Card(Suit.DIAMONDS, Rank.A),
	        		new Card(Suit.CLUBS, Rank._2),
	        		new Card(Suit.SPADES, Rank._6),
	        		new Card(Suit.DIAMONDS, Rank._9)
	        	};
	            FastHand fromCards = new FastHand(c);
	            FastHand fromStrings = new FastHand("9s", "As", "Jc", "Ac", "2h", "7h", "Jd");
	            evaluate2Hand(fromCards);
	            evaluate2Hand(fromStrings);
	            
	            System.out.println("Clubs: " + FastHand.maskToString(fromCards.clubs));
	            System.out.println("Diamonds: " + FastHand.maskToString(fromCards.diamonds));
	            System.out.println("Spades: " + FastHand.maskToString(fromCards.spades));
	            System.out.println("Hearts: " + FastHand.maskToString(fromCards.hearts));

	            System.out.println(" = " + fromCards.evalToString());

	            FastHand f = new FastHand("9s", "As", "Jc", "Ac", "2h", "7h", "Jd");
	            System.out.println(f.toString() + " = " + evaluate2Hand(f).evalToString());

	            f = new FastHand("9s", "As", "Jc", "2h", "7h", "Ah", "Jd");
	            System.out.println(f.toString() + " = " + evaluate2Hand(f).evalToString());

	            f = new FastHand("9s", "As", "Jc", "2h", "7h", "Jd", "Ad");
	            System.out.println(f.toString() + " = " + evaluate2Hand(f).evalToString());

	            f = new FastHand("9s", "Jc", "Ac", "2h", "7h", "Ah", "Jd");
	            System.out.println(f.toString() + " = " + evaluate2Hand(f).evalToString());
	            
	            f.setEmptyDeck();
	            String cc[] = { "9s", "Jc", "Ac", "Ah", "7h", "Jd", "Ad"};
	            for (String cstr: cc) {
	            	f.addCard(new Card(cstr));
	            }
	            System.out.println(f.toString() + " = " + evaluate2Hand(f).evalToString());
	            
	            f = new FastHand(cc);
	            System.out.println(f.toString() + " = " + evaluate2Hand(f).evalToString());
	        }
	
}
