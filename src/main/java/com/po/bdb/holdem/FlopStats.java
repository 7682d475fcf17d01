/*
 * Classifies a three-card flop by suit spread, pairing and rank order, then rates two hole cards
 * against it. The constructor fills the flop-level fields once; the inner FlopHandStats reads
 * those fields from its enclosing instance, so it can only be built through getHandStats or an
 * existing FlopStats. Its constructor orders the hole cards high first and then runs pair,
 * overcard, flush and straight checks, each filling its own fields.
 */
package com.po.bdb.holdem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FlopStats {
	Card[] flop;
	Set<Suit> suitSet;
	
	/**
	 * Flop rank values in descending order once calculateFlopStats has run, so index 0 is the top
	 * card and index 2 the lowest.
	 */
	int[] ranks;
	/**
	 * Non-negative differences between adjacent descending ranks; a zero gap marks a pair on the
	 * flop.
	 */
	int[] gaps;
	
	FlopSuits suits;
	FlopPairs pairs;
	
	/**
	 * Both stay -1 unless the flop is PAIRED.
	 */
	int flopPairRank = -1;
	int flopUnpairRank = -1;
	
	public FlopStats(Card one, Card two, Card three) {
		flop = new Card[] {one, two, three};
		calculateFlopStats();
	}
	
	public FlopStats(String one, String two, String three) {
		this(new Card(one), new Card(two), new Card(three));
	}
	
	/**
	 * Must run before any FlopHandStats is created, since the hand checks depend on ranks, pairs
	 * and the pair ranks set here.
	 */
	private void calculateFlopStats() {
		// count suits
		suitSet = new HashSet<Suit>();
		for(Card c : flop) {
			suitSet.add(c.suit);
		}
		if(suitSet.size() == 1) {
			suits = FlopSuits.MONOTONE;
		} else if(suitSet.size() == 3) {
			suits = FlopSuits.RAINBOW;
		} else {
			suits = FlopSuits.TWOTONE;
		}
		
		// sort ranks descending and compute the gaps between them
		ranks = new int[] {flop[0].rank.value, flop[1].rank.value, flop[2].rank.value};
		// Arrays.sort gives ascending order; swapping the ends then makes it descending, e.g.
		// K,4,9 sorts to [4,9,K] and becomes [K,9,4] with gaps [4,5].
		Arrays.sort(ranks);
		int t = ranks[2];
		ranks[2] = ranks[0];
		ranks[0] = t;
		gaps = new int[] {ranks[0] - ranks[1], ranks[1] - ranks[2]};
		
		// check for pairs
		pairs = FlopPairs.UNPAIRED;
		// With descending order, equal ends mean all three ranks match.
		if(ranks[0] == ranks[2]) {
			pairs = FlopPairs.TRIPPED;
		} else if(gaps[0] == 0 || gaps[1] == 0) {
			pairs = FlopPairs.PAIRED;
			// The middle card always belongs to the pair, so the pair rank is ranks[1] whichever
			// gap is zero; e.g. [5,5,3] gives pair 5 and unpaired 3.
			flopPairRank = ranks[1];
			if(gaps[0] == 0) {
				flopUnpairRank = ranks[2];
			} else {
				flopUnpairRank = ranks[0];
			}
		}
	}
	
	public int getTopRank() {
		return ranks[0];
	}
	
	public boolean hasRank(Rank rank) {
		return hasRank(rank.value);
	}
	
	public boolean hasRank(int rank) {
		return(  flop[0].rank.value == rank || flop[1].rank.value == rank ||
				 flop[2].rank.value == rank);
	}
	
	/** 
	 * Returns the number of times the given Rank appears on the board
	 */
	public int numRanks(Rank rank) {
		return numRanks(rank.value);
	}
	
	/** 
	 * Returns the number of times the given Rank appears on the board.  The given 
	 * int must be the value of the rank.
	 */
	public int numRanks(int rank) {
		return  (flop[0].rank.value == rank ? 1 : 0) +
				(flop[1].rank.value == rank ? 1 : 0) +
				(flop[2].rank.value == rank ? 1 : 0);
	}
	
	public int numSuits(Suit suit) {
		return (flop[0].suit == suit ? 1 : 0) +
			   (flop[1].suit == suit ? 1 : 0) +
			   (flop[2].suit == suit ? 1 : 0);
	}
	
	/**
	 * Returns a FlopHandStats object representing the two given cards relative to this
	 * FlopStats.
	 * @param card0
	 * @param card1
	 * @return
	 */
	public FlopHandStats getHandStats(Card card0, Card card1) {
		return new FlopHandStats(card0, card1);
	}
	
	/**
	 * Returns a FlopHandStats object representing the two given cards relative to this
	 * FlopStats.
	 * @param card0
	 * @param card1
	 * @return
	 */
	public FlopHandStats getHandStats(String card0, String card1) {
		return new FlopHandStats(new Card(card0), new Card(card1));
	}
	
	public static void main(String[] args) {
		FlopStats fs1 = new FlopStats(new Card("As"), new Card("Ts"), new Card("Js"));
		System.out.println(fs1);
		System.out.println(fs1.getHandStats(new Card("Ac"), new Card("2h")));
		System.out.println(fs1.getHandStats(new Card("Qc"), new Card("2s")));
		System.out.println(fs1.getHandStats(new Card("Tc"), new Card("Th")));
		System.out.println(fs1.getHandStats(new Card("Kc"), new Card("Qh")));
		
		FlopStats fs2 = new FlopStats(new Card("As"), new Card("Td"), new Card("2s"));
		System.out.println(fs2);
		System.out.println(fs2.getHandStats(new Card("Ac"), new Card("2h")));
		System.out.println(fs2.getHandStats(new Card("Qs"), new Card("3s")));
		
		FlopStats fs3 = new FlopStats(new Card("3s"), new Card("5d"), new Card("2s"));
		System.out.println(fs3);
		System.out.println(fs3.getHandStats(new Card("Ac"), new Card("2h")));
		System.out.println(fs3.getHandStats(new Card("Ac"), new Card("4h")));
		
		FlopStats fs4 = new FlopStats(new Card("3s"), new Card("5d"), new Card("5s"));
		System.out.println(fs4);
		System.out.println(fs4.getHandStats(new Card("5c"), new Card("Ah")));
		System.out.println(fs4.getHandStats(new Card("5c"), new Card("3h")));
		System.out.println(fs4.getHandStats(new Card("3c"), new Card("3h")));
		System.out.println(fs4.getHandStats(new Card("5c"), new Card("5h")));
		
		FlopStats fs5 = new FlopStats(new Card("5h"), new Card("5d"), new Card("5s"));
		System.out.println(fs5);
		System.out.println(fs5.getHandStats(new Card("5c"), new Card("Ah")));
		System.out.println(fs5.getHandStats(new Card("6c"), new Card("6h")));
		
		FlopStats fs6 = new FlopStats(new Card("Qd"), new Card("6s"), new Card("7d"));
		System.out.println(fs6);
		System.out.println(fs6.getHandStats(new Card("8h"), new Card("Ah")));	}

	@Override
	public String toString() {
		return "FlopStats [flop=" + Arrays.toString(flop) + ", suits=" + suits
				+ ", flopPairs=" + pairs + ", flopPairRank=" + flopPairRank
				+ ", flopUnpairRank=" + flopUnpairRank
				+ ", ranks=" + Arrays.toString(ranks) + ", gaps=" + Arrays.toString(gaps) + "]";
	}

	public FlopSuits getSuits() {
		return suits;
	}

	public enum FlopSuits {
		MONOTONE,			// only 1 suit present
		TWOTONE,			// only 2 suits present
		RAINBOW				// all three suits present
	}
	
	public enum FlopPairs {
		UNPAIRED,			// all 3 cards have different ranks
		PAIRED,				// 2 cards have the same rank
		TRIPPED				// all three cards have same rank
	}
	
	public class FlopHandStats {
		Card[] cards;
		boolean suited;
		boolean pocketPair;
		int numPairsMade;
		int numOverCards;
		int pairRank;
		PairType pairType;
		int numSuits;
		int numStraightDraws;
		int straightRank = -1;
		
		/**
		 * On equal ranks card0 stays first; the later checks rely on cards[0] holding the higher
		 * or equal rank.
		 */
		public FlopHandStats(Card card0, Card card1) {
			cards = new Card[2];
			
			// make sure card0 is the top card for simplicity
			if(card0.rank.value >= card1.rank.value) {
				cards[0] = card0;
				cards[1] = card1;
			} else {
				cards[0] = card1;
				cards[1] = card0;
			}
			analyze();
		}

		private void analyze() {
			// suited?
			suited = cards[0].suit == cards[1].suit;
			
			// pocket pair?
			pocketPair = (cards[0].rank == cards[1].rank);
			
			// generate pair stats
			checkPairsSets();
			
			// generate overcard stats
			checkOvercards();
			
			// get flush stats
			checkFlush();
			
			// get straight stats
			checkStraight();
		}

		/**
		 * Counts hole cards ranked strictly above the top flop card, so 0 to 2.
		 */
		private void checkOvercards() {
			numOverCards = (cards[0].rank.value > ranks[0] ? 1 : 0) +
						   (cards[1].rank.value > ranks[0] ? 1 : 0);
		}

		/**
		 * Gives the largest count of a single suit among the five cards, considering only the hole
		 * cards' suits; e.g. Ks Qh on As Ts Js gives 3 + 1 = 4.
		 */
		private void checkFlush() {
			if(suited) {
				numSuits = numSuits(cards[0].suit) + 2;
			} else {
				numSuits = Math.max(numSuits(cards[0].suit), numSuits(cards[1].suit)) + 1;
			}
		}

		/**
		 * Index is rank value minus 1, so index 13 holds the highest rank and index 0 copies it so
		 * it can also count below the 2. A repeated rank sets the same slot once and counts only
		 * once.
		 */
		private void checkStraight() {
			// mark present ranks; index 0 mirrors the ace so it can play low
			int[] allRanks = new int[14];
			allRanks[flop[0].rank.value-1] = 1;
			allRanks[flop[1].rank.value-1] = 1;
			allRanks[flop[2].rank.value-1] = 1;
			allRanks[cards[0].rank.value-1] = 1;
			allRanks[cards[1].rank.value-1] = 1;
			allRanks[0] = allRanks[13];
			
			// slide a 5-rank window: 5 present is a straight, 4 present is a draw
			int numConnected = 0;
			for(int i = 0; i < 4; i++) {
				numConnected += allRanks[i];
			}
			// Each pass covers indices i-4 to i; a full window sets straightRank to i + 1, the
			// rank value of its top card, and later windows overwrite it, so the highest straight
			// wins. Example: 9 T J with Q K gives straightRank 13 at i = 12 and two four-card
			// windows (i = 11 and i = 13), so numStraightDraws is 2.
			for(int i = 4; i < allRanks.length; i++) {
				numConnected += allRanks[i];
				if(numConnected == 5) {
					straightRank = i + 1;
				} else if(numConnected == 4) {
					numStraightDraws += 1;
				}
				numConnected -= allRanks[i-4];
			}
		}

		/**
		 * Sets pairType, numPairsMade and pairRank from the hole cards and the flop's pairing;
		 * numPairsMade counts matching cards, so its meaning differs per branch.
		 */
		protected void checkPairsSets() {
			pairType = PairType.NOPAIR;
			if(pairs == FlopPairs.UNPAIRED) {
				if(pocketPair) {
					numPairsMade = 1;
					pairRank = cards[0].rank.value;
					// A pocket pair matching a flop card is a set, recorded as 3 matching cards.
					if(hasRank(cards[0].rank)) {
						pairType = PairType.SET;
						numPairsMade = 3;
					} else if(cards[0].rank.value > getTopRank()) {
						pairType = PairType.OVERPAIR;
					} else if (cards[0].rank.value < ranks[2]) {
						pairType = PairType.UNDERPAIR;
					} else {
						pairType = PairType.MIDDLEPAIR;
					}
				} else {
					numPairsMade = numRanks(cards[0].rank) + numRanks(cards[1].rank);
					if(numPairsMade == 2) {
						pairRank = cards[0].rank.value;
						// Each hole card matched a different flop card; cards[0] is the higher
						// one, so if it is not the top flop rank neither is cards[1].
						if(cards[0].rank.value != ranks[0]) {
							pairType = PairType.BOTTOMTWO;
						} else if (cards[1].rank.value == ranks[1]) {
							pairType = PairType.TOPTWO;
						} else {
							pairType = PairType.TOPBOTTOM;
						}
					} else if(numPairsMade == 1) {
						if(hasRank(cards[0].rank)) {
							pairRank = cards[0].rank.value;
						} else {
							pairRank = cards[1].rank.value;
						}
						if(pairRank == ranks[0]) {
							pairType = PairType.TOPPAIR;
						} else if(pairRank == ranks[1]) {
							pairType = PairType.MIDDLEPAIR;
						} else {
							pairType = PairType.BOTTOMPAIR;
						}
					} else {
						pairRank = -1;
						pairType = PairType.NOPAIR;
					}
				}
			} else if(pairs == FlopPairs.PAIRED) {
				if(pocketPair) {
					// The flop holds 0, 1 or 2 cards of the pocket rank, giving 1, 3 or 5: 3 means
					// the pocket pair matched the unpaired card, 5 means it matched the flop pair.
					numPairsMade = numRanks(cards[0].rank) * 2 + 1;
					pairRank = cards[0].rank.value;
					if(numPairsMade == 1) {
						// Compared only with the unpaired flop card, not the flop pair rank.
						if(cards[0].rank.value > flopUnpairRank) {
							pairType = PairType.OVERPAIR;
						} else {
							pairType = PairType.UNDERPAIR;
						}
					} else if(numPairsMade == 3) {
						pairType = PairType.HOUSE;
					} else {
						pairType = PairType.QUADS;
					}
				} else {
					// One hole card matching the flop pair counts 2 and the unpaired card counts
					// 1, so 2 means trips and 3 means one hole card on each; both hole cards
					// sharing a rank took the pocket pair branch.
					numPairsMade = numRanks(cards[0].rank) + numRanks(cards[1].rank);
					pairRank = hasRank(cards[0].rank) ? cards[0].rank.value
							: (hasRank(cards[1].rank) ? cards[1].rank.value : -1);
					if(numPairsMade == 0) {
						pairType = PairType.NOPAIR;
					} else if(numPairsMade == 1) {
						// the hole card pairs the unpaired flop card, above or below the flop pair
						pairType = flopUnpairRank > flopPairRank ? PairType.TOPPAIR : PairType.BOTTOMPAIR;
					} else if(numPairsMade == 2) {
						pairType = PairType.TRIPS;
					} else {
						pairType = PairType.HOUSE;
					}
				}
			} else {
				if(pocketPair) {
					pairType = PairType.HOUSE;
					numPairsMade = 1;
					pairRank = cards[0].rank.value;
				} else {
					numPairsMade = numRanks(cards[0].rank) + numRanks(cards[1].rank);
					// Any match on a tripped flop is the fourth card of that rank, so the count is
					// 3 and pairRank is the flop rank.
					pairRank = numPairsMade > 0 ? ranks[0] : -1;
					if(numPairsMade > 0) {
						pairType = PairType.QUADS;
					} else {
						pairType = PairType.NOPAIR;
					}
				}
			}
		}
		
		@Override
		public String toString() {
			return "FlopHandStats [cards=" + Arrays.toString(cards) + ", suited=" + suited
					+ ", pocketPair=" + pocketPair + ", numPairsMade=" + numPairsMade
					+ ", numOverCards=" + numOverCards + ", pairRank=" + pairRank
					+ ", pairType=" + pairType + ", numSuits=" + numSuits
					+ ", numStraightDraws=" + numStraightDraws 
					+ ", straightRank=" + straightRank + "]";
		}

		public boolean isSuited() {
			return suited;
		}

		public boolean isPocketPair() {
			return pocketPair;
		}

		public int getNumPairsMade() {
			return numPairsMade;
		}

		public int getNumOverCards() {
			return numOverCards;
		}

		public int getPairRank() {
			return pairRank;
		}

		public PairType getPairType() {
			return pairType;
		}

		public int getNumSuits() {
			return numSuits;
		}
		
		/**
		 * True at five or more cards of one suit per checkFlush.
		 */
		public boolean isFlush() {
			return numSuits >= 5;
		}
		
		public int getNumStraightDraws() {
			return numStraightDraws;
		}

		public int getStraightRank() {
			return straightRank;
		}
		
		/**
		 * straightRank stays -1 unless a five-rank window was full.
		 */
		public boolean isStraight() {
			return straightRank > 0;
		}
	}

	/**
	 * Hand strength categories assigned by checkPairsSets.
	 */
	public enum PairType {
		NOPAIR, UNDERPAIR, BOTTOMPAIR, MIDDLEPAIR, TOPPAIR, OVERPAIR, 
		BOTTOMTWO, TOPBOTTOM, TOPTWO, TRIPS, SET, HOUSE, QUADS
	}
}
