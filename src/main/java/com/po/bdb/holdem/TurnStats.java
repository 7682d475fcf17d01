/*
 * Classifies a hold'em turn: the constructor takes flop statistics and a fourth board card, builds
 * the four-card board, and at once labels its suit texture, its pairing and a descending rank
 * list. Per-hand analysis is done by the inner TurnHandStats, which is created through
 * getHandStats from a hand's flop statistics. It reads the enclosing turn's flop, turn card and
 * suit counts to work out flush size, how the turn improved pairs, and made or four-card
 * straights. The main method prints sample flops, turns and hands.
 */
package com.po.bdb.holdem;

import java.util.Arrays;

public class TurnStats {

	public TurnStats(FlopStats flopStats, String card) {
			// Parses the card text with Card, then runs the same setup as the Card constructor.
			this(flopStats, new Card(card));
	}
	public TurnStats(FlopStats fs, Card card) {
			this.flopStats = fs;
			this.card = card;
			// The board keeps the flop order with the turn last; calculateTurnStats runs last
			// because it reads flopStats and card, which must already be set.
			this.board = new Card[] { fs.flop[0], fs.flop[1],fs.flop[2], card };
			calculateTurnStats();
	}
	
	public int numSuits(Suit s){
			// Counts the suit on the four-card board, e.g. three spades on the flop plus a spade
			// turn gives 4.
			return flopStats.numSuits(s)+(card.suit==s?1:0);
	}
	public Card[] board;
	FlopStats flopStats;
	public Card card;
	/**
	 * Filled by calculateTurnStats with the three flop ranks and the turn rank, highest first.
	 */
	int[] ranks;
	/**
	 * The first half names the flop's suit texture and the second what the turn did to it; the
	 * mapping is in calculateTurnStats.
	 */
	public enum TurnSuits { MONOTONE_4TH, MONOTONE_RAINBOW, TWOTONE_FLUSHED, TWOTONE_BACKDRAW, TWOTONE_RAINBOW, RAINBOW_RAINBOW, RAINBOW_BACKDRAW };

	public TurnSuits suits;

	public enum PairImprovement {
			NO_IMPROVEMENT, TURNED_BOTTOMPAIR, TURNED_MIDDLEPAIR, TURNED_TOPPAIR, TURNED_TWOPAIR, TURNED_TRIPS, TURNED_SET, TURNED_HOUSE, TURNED_QUAD
	}
	/**
	 * Same pattern as TurnSuits, but for board pairing: the flop state, then the state after the
	 * turn.
	 */
	public enum TurnPairs {
			UNPAIRED_UNPAIRED, UNPAIRED_PAIRED, PAIRED_UNPAIRED, PAIRED_PAIRED, 
			PAIRED_TRIPPED, TRIPPED_UNPAIRED, TRIPPED_QUADED
	}
	
	public TurnPairs pairs;

	public int getNumTurnOneCardStraights() {
			// Passes only the four board cards, so hole cards play no part in this count.
			return AIUtils.getNumOneCardStraights(board);
	}

	

	public String toString() {
			return "TurnStats [suits=" + suits + ", pairs=" + pairs + "]";
	}
	/**
	 * Non-static, so each instance reads the enclosing turn's flop and turn card; all fields are
	 * filled once by the constructor.
	 */
	public class TurnHandStats {
		int numSuits;
		PairImprovement pairImprovement;
		private int straightRank;
		/**
		 * Number of five-rank windows that hold exactly four of the six known ranks (see
		 * checkStraight).
		 */
		private int numStraightDraws;
		public int getNumStraightDraws() {
			return numStraightDraws;
		}
		FlopStats.FlopHandStats fhs;
		public TurnHandStats(FlopStats.FlopHandStats fhs) {
				this.fhs = fhs;
				analyze();
		}
		public int getNumSuits() {
				return numSuits;
		}
		public boolean isFlush() {
				// True with five or more cards of one suit among the hole cards and the board.
				return numSuits >= 5;
		}
		public PairImprovement getPairImprovement() {
				return pairImprovement;
		}
		public int getStraightRank() {
				return straightRank;
		}
		public boolean isStraight() {
				// straightRank stays 0 when no five-rank window is full.
				return straightRank > 0;
		}
		private void analyze() {
				checkFlush();
				checkPairSets();
				checkStraight();
		}
		private void checkFlush() {
				if (fhs.suited) {
						// Suited hole cards both add to the board count of their suit, e.g. three
						// board spades plus two gives 5.
						numSuits = TurnStats.this.numSuits(fhs.cards[0].suit) + 2;
				} else {
						// With offsuit cards only one hole card can share a suit, so the larger
						// board count of the two suits plus one is used.
						numSuits = Math.max(TurnStats.this.numSuits(fhs.cards[0].suit),
										TurnStats.this.numSuits(fhs.cards[1].suit)) + 1;
				}
		}
		private void checkStraight() {
				// Slot index is rank value minus one; slot 13 holds rank 14 and slot 0 its low
				// copy.
				int[] allRanks = new int[14];
				allRanks[flopStats.flop[0].rank.value-1]=1;
				allRanks[flopStats.flop[1].rank.value-1]=1;
				allRanks[flopStats.flop[2].rank.value-1]=1;
				allRanks[card.rank.value - 1] = 1;
				allRanks[fhs.cards[0].rank.value - 1] = 1;
				allRanks[fhs.cards[1].rank.value - 1] = 1;
				// This must run after all six cards are marked, so that the A-2-3-4-5 window sees
				// the ace.
				allRanks[0] = allRanks[13]; // treat Ace as 1 or 14
				int numConnected=0;
				int i;
				// Primes the count with slots 0-3, so the first loop pass covers the window 0-4.
				for (i=0;i<4;i++){
						numConnected+=allRanks[i];
				}
				for (i=4;i<allRanks.length;i++){
						numConnected+=allRanks[i];
						// Windows rise in rank, so a later full window overwrites an earlier one
						// and the highest straight wins; with 6 7 Q T and 8 9, the window ending
						// at slot 9 is full, giving 10.
						if (numConnected==5){
								this.straightRank=i+1;  // +1 since allRanks index is rank value - 1
						} else if (numConnected==4){
								// Windows that overlap a made straight count too; in the same
								// example the windows ending at 9, 11 and 12 each hold four ranks,
								// giving 3.
								numStraightDraws++;
						}
						// Drops the leftmost slot so the window slides by one rank.
						numConnected-=allRanks[i-4];
				}
		}
		private void checkPairSets() {
				// A pocket pair improves only if the turn matches its rank or, after a set, pairs
				// another flop card.
				if (fhs.pocketPair) {
						if (fhs.cards[0].rank==card.rank){
								if (fhs.pairType==FlopStats.PairType.SET){
										pairImprovement = PairImprovement.TURNED_QUAD;
								} else {
										pairImprovement = PairImprovement.TURNED_SET;
								}
						} else if (fhs.pairType==FlopStats.PairType.SET && flopStats.hasRank(card.rank)) {
								// the turn pairs another flop card: the set becomes a full house
								pairImprovement = PairImprovement.TURNED_HOUSE;
						} else {
								pairImprovement=PairImprovement.NO_IMPROVEMENT;
						}
				} else {
						if (card.rank == fhs.cards[0].rank 
										|| card.rank == fhs.cards[1].rank) {
								// E.g. a king in hand, one king on the flop and a king turn gives
								// 1+1+1 = 3.
								int numCards=flopStats.numRanks(card.rank)+1+1; // flop count plus turn card plus hole card
								// Four needs two of the rank on the flop plus the turn and the
								// hole card.
								if (numCards==4){
										pairImprovement = PairImprovement.TURNED_QUAD;
								} else {
										switch (fhs.pairType){
										case NOPAIR:
												// The turn pairs a hole card not on the flop, so its
												// rank is placed against ranks[0] and ranks[2], used
												// here as the flop's highest and lowest.
												if (card.rank.value>flopStats.ranks[0]){
														pairImprovement = PairImprovement.TURNED_TOPPAIR;
												} else if (card.rank.value<flopStats.ranks[2]){
														pairImprovement = PairImprovement.TURNED_BOTTOMPAIR;
												} else {
														//  middle
														pairImprovement = PairImprovement.TURNED_MIDDLEPAIR;
												}
												break;
										case BOTTOMPAIR:
										case MIDDLEPAIR:
										case TOPPAIR:
												// Two means the turn paired the other, unpaired hole
												// card; three means it matched the card already
												// paired on the flop.
												if (numCards==2){
														pairImprovement = PairImprovement.TURNED_TWOPAIR;
												}  else {
														if (flopStats.pairs==FlopStats.FlopPairs.PAIRED){
																pairImprovement = PairImprovement.TURNED_HOUSE;
														} else {
																pairImprovement = PairImprovement.TURNED_TRIPS;
														}
												}
												break;
										case BOTTOMTWO:
										case TOPBOTTOM:
										case TOPTWO:
												// Three means the turn matched a rank already on the
												// flop, giving three of that rank plus the other
												// pair.
												if (numCards==3){
														pairImprovement = PairImprovement.TURNED_HOUSE;
												} else {
														pairImprovement = PairImprovement.NO_IMPROVEMENT;
												}
												break;
										case TRIPS:
												pairImprovement = PairImprovement.TURNED_HOUSE;
												break;
										case HOUSE:
												pairImprovement = PairImprovement.NO_IMPROVEMENT;
												break;
										default:
												// Any other flop pair type with unpaired hole cards
												// ends here with an exception.
												throw new RuntimeException("No such flop pair type " + fhs.pairType);
										}
								}
						} else if (fhs.pairType==FlopStats.PairType.TRIPS && flopStats.hasRank(card.rank)) {
								// the turn pairs the board again: the unpaired card makes a full house,
								// the pair's rank the fourth card
								pairImprovement = card.rank.value == flopStats.flopPairRank
												? PairImprovement.TURNED_QUAD : PairImprovement.TURNED_HOUSE;
						} else {
								pairImprovement=PairImprovement.NO_IMPROVEMENT;
						}
				}
		}
		public String toString() {
			return "TurnHandStats [numSuits=" + numSuits + ", pairImprovement="
							+ pairImprovement + ", straightRank=" + straightRank
							+ ", numStraightDraws=" + numStraightDraws + "]";
		}
	}	
	private void calculateTurnStats() {
			// The suit label depends only on how many flop cards share the turn's suit, read
			// against the flop's texture.
			switch (flopStats.suits) {
			case MONOTONE:
					if (flopStats.numSuits(card.suit) > 0) {
							suits = TurnSuits.MONOTONE_4TH;
					} else {
							suits = TurnSuits.MONOTONE_RAINBOW;
					}
					break;
			case RAINBOW:
					if (flopStats.numSuits(card.suit) == 0) {
							suits = TurnSuits.RAINBOW_RAINBOW;
					} else {
							suits = TurnSuits.RAINBOW_BACKDRAW;
					}
					break;
			case TWOTONE:
					// Counts of 0, 1 and 2 are mapped; other counts leave suits unset.
					switch (flopStats.numSuits(card.suit)) {
					case 0:
							suits = TurnSuits.TWOTONE_RAINBOW;
							break;
					case 1:
							suits = TurnSuits.TWOTONE_BACKDRAW;
							break;
					case 2:
							suits = TurnSuits.TWOTONE_FLUSHED;
							break;
					}
					break;
			default:
					throw new RuntimeException("No such flop suit as " + flopStats.suits);
			}
			switch (flopStats.pairs) {
			case PAIRED:
					// flopPairRank is the rank of the flop's pair, so a matching turn puts three
					// of it on the board.
					if (flopStats.flopPairRank == card.rank.value) {
							pairs = TurnPairs.PAIRED_TRIPPED;
					} else if (flopStats.hasRank(card.rank)) {
							pairs = TurnPairs.PAIRED_PAIRED;
					} else {
							pairs = TurnPairs.PAIRED_UNPAIRED;
					}
					break;
			case TRIPPED:
					if (flopStats.hasRank(card.rank)) {
							pairs = TurnPairs.TRIPPED_QUADED;
					} else {
							pairs = TurnPairs.TRIPPED_UNPAIRED;
					}
					break;
			case UNPAIRED:
					if (flopStats.hasRank(card.rank)) {
							pairs = TurnPairs.UNPAIRED_PAIRED;
					} else {
							pairs = TurnPairs.UNPAIRED_UNPAIRED;
					}
					break;
			default:
					throw new RuntimeException("No such flop pair as " + flopStats.flopPairRank);
			}
			// Negating, sorting ascending and negating back orders ranks high to low, e.g. 12,7,6
			// with a 10 turn becomes -12,-10,-7,-6, then 12,10,7,6.
			ranks = new int[] { -flopStats.ranks[0], -flopStats.ranks[1],
							-flopStats.ranks[2], -card.rank.value };
			Arrays.sort(ranks);
			for (int i = 0; i < ranks.length; i++) {
					ranks[i] *= -1;
			}
	}


	public TurnHandStats getHandStats(FlopStats.FlopHandStats flopHandStats) {
			return new TurnHandStats(flopHandStats);
	}
	public static void main(String[] args) {
			FlopStats fs1;
			TurnStats ts1a, ts1b,ts1c;
			TurnStats ts2a,ts2b,ts2c;
			TurnStats ts3a,ts3b,ts3c;
			TurnStats ts4a,ts4b;
			TurnStats ts6a;
			FlopStats fs2;
			FlopStats fs3;
			FlopStats fs4;
			FlopStats fs6;
			fs1 = new FlopStats("As", "Ts", "Js");
			ts1a = new TurnStats(fs1, "2s");
			System.out.println(ts1a);
			System.out.println(ts1a.getHandStats(fs1.getHandStats("Ac", "2h")));
			System.out.println(ts1a.getHandStats(fs1.getHandStats("5s", "3s")));

			ts1b = new TurnStats(fs1, "2h");
			System.out.println(ts1b);
			System.out.println(ts1b.getHandStats(fs1.getHandStats("Ac", "2c")));

			ts1c = new TurnStats(fs1,"Jh");
			System.out.println(ts1c);
			System.out.println(ts1c.getHandStats(fs1.getHandStats("Jc","2c")));


			fs2 = new FlopStats("As", "Tc", "Js");
			ts2a = new TurnStats(fs2, "2s");
			System.out.println(ts2a);
			System.out.println(ts2a.getHandStats(fs2.getHandStats("9s", "3s")));
			
			ts2b = new TurnStats(fs2, "2h");
			System.out.println(ts2b );

			ts2c = new TurnStats(fs2, "2c");
			System.out.println(ts2c );



			fs3 = new FlopStats("As", "Jh", "Js");
			ts3a = new TurnStats(fs3, "2s");
			System.out.println(ts3a);
			System.out.println(ts3a.getHandStats(fs3.getHandStats("9s", "3s")));
			ts3b = new TurnStats(fs3, "Ah");
			System.out.println(ts3b);
			System.out.println(ts3b.getHandStats(fs3.getHandStats("Ac", "3h")));
			System.out.println(ts3b.getHandStats(fs3.getHandStats("Jc", "3h")));
			ts3c=new TurnStats(fs3,"Jd");
			System.out.println(ts3c);
			System.out.println(ts3c.getHandStats(fs3.getHandStats("Ac", "3h")));
			System.out.println(ts3c.getHandStats(fs3.getHandStats("Jc", "3h")));

			fs4 = new FlopStats("Jd", "Jh", "Js");
			ts4a = new TurnStats(fs4, "Jc");
			System.out.println(ts4a);
			ts4b = new TurnStats(fs4, "Ah");
			System.out.println(ts4b );
			fs6 = new FlopStats("Qd", "6s", "7d");
			ts6a = new TurnStats(fs6, "Tc");
			System.out.println(ts6a);
			System.out.println(ts6a.getHandStats(fs6.getHandStats("8h", "9d")));

	}
}
