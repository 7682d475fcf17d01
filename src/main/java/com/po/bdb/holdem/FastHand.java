package com.po.bdb.holdem;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * This represents a collection of cards for calculation capable of calculating
 * basic hand strengths.  It is highly optimized to use bit-wise calculations 
 * for speed. 
 */
public class FastHand implements Serializable {
	public static final long serialVersionUID = 1L;

	/** Static constant representing all cards of a single suit (8191 in decimal) */
	public static int fullSuit = (1 << 13) - 1;
	
	public int spades = 0;
	public int clubs = 0;
	public int diamonds = 0;
	public int hearts = 0;
	public int ranks = 0;
	
	public int evalInt = 0;
	public HandRanking ranking = null;
	
	/**
	 * Constructor takes a suit bit-mask for each suit
	 * @param spades
	 * @param clubs
	 * @param diamonds
	 * @param hearts
	 */
	public FastHand(int spades, int clubs, int diamonds, int hearts) {
		this.spades = spades;
		this.clubs = clubs;
		this.diamonds = diamonds;
		this.hearts = hearts;
	}
	
	/**
	 * Constructor that takes all Card objects to fill in the hand
	 * @param cards
	 */
	public FastHand(Card... cards) {
		for(Card card : cards)
			addCard(card);
	}
	
	/**
	 * Constructor that takes String representations of the cards, each
	 * parsed by the Card(String) constructor.
	 * @param cards
	 */
	public FastHand(String... cards) {
		// Any IllegalArgumentException from parsing one card is rethrown with the whole input list
		// in its message, and the first exception is not attached as the cause.
		try {
			for(String card : cards)
				addCard(new Card(card));
		} catch(IllegalArgumentException e) {
			throw new IllegalArgumentException("No valid cards: " + Arrays.toString(cards));
		}
	}
	
	/**
	 * Creates a FastHand with all possible values set to 0.
	 */
	public FastHand() {
		this(0, 0, 0, 0);
	}
	
	/**
	 * Creates a FastHand that is either empty or, if full is true,
	 * contains every card of the deck.
	 * @param full
	 */
	public FastHand(boolean full) {
		this(0, 0, 0, 0);
		if(full) {
			setFullDeck();
		}
	}
	
	/**
	 * Copy constructor copies the suit bit-masks of the given FastHand
	 * to the new FastHand.
	 * @param hand
	 */
	public FastHand(FastHand hand) {
		// Copies only the four suit masks; ranks, evalInt and ranking start at their defaults.
		this(hand.spades, hand.clubs, hand.diamonds, hand.hearts);
	}
	
	/**
	 * Returns an integer where each bit in the integer corresponds to a 
	 * Card rank, and if that bit is on, denotes that this FastHand has a 
	 * Card with that rank.  The right most bit is 2, so the first 8 bits 
	 * correspond to [2,3,4,5,6,7,8,9]
	 * @param suit
	 * @return
	 */
	public int getSuitCards(Suit suit) {
		switch(suit) {
			case CLUBS:
				return clubs;
			case DIAMONDS:
				return diamonds;
			case HEARTS:
				return hearts;
			case SPADES:
				return spades;
		}
		return 0;
	}
	
	/**
	 * Checks to see if this FastHand contains a given Card.
	 * @param card
	 * @return boolean, true if the FastHand contains this card
	 */
	public boolean containsCard(Card card) {
		int cards = getSuitCards(card.suit);
		return (cards & (1 << (card.rank.getValue0()))) != 0;
	}
	
	/**
	 * Returns an array of all the Card objects this FastHand represents.
	 * @return
	 */
	public Card[] getCards() {
		// Sized by bit count, which matches the filled slots only while each mask keeps to its low
		// 13 bits. Cards come out suit by suit in Suit.values() order, lowest rank first.
		Card[] out = new Card[getNumberOfCards()];
		int j = 0;
		for(Suit suit : Suit.values()) {
			int cards = getSuitCards(suit);
			for(int i = 0; i < 13; i++) {
				if((cards & (1 << i)) != 0) {
					out[j] = new Card(suit, Rank.fromInt(i+2));
					j++;
				}
			}
		}
		return out;
	}
	
	/**
	 * Returns an array {@code String}s of all {@code Card}s represented
	 * @return
	 */
	public String[] getCardStrings() {
		String[] out = new String[getNumberOfCards()];
		int j = 0;
		for(Suit suit : Suit.values()) {
			int cards = getSuitCards(suit);
			for(int i = 0; i < 13; i++) {
				if((cards & (1 << i)) != 0) {
					out[j] = new Card(suit, Rank.fromInt(i+2)).toString();
					j++;
				}
			}
		}
		return out;
	}
	
	/**
	 * Sets this FastHand so that it contains every Card.
	 * @see FastHand#fullSuit
	 */
	public void setFullDeck() {
		spades = fullSuit;
		clubs = fullSuit;
		diamonds = fullSuit;
		hearts = fullSuit;
	}
	
	/**
	 * Sets the FastHand so that it does not have any Cards.
	 */
	public void setEmptyDeck() {
		spades = 0;
		clubs = 0;
		diamonds = 0;
		hearts = 0;
	}
	
	public void addHand(Hand h) {
		addCard(h.getC1());
		addCard(h.getC2());
	}
	
	/**
	 * Adds a Card to this FastHand.
	 * @param c
	 */
	public void addCard(Card c) {
		int rank = getBitOf(c.rank);
		switch(c.suit) {
			case SPADES:
				spades |= rank;
				break;
			case CLUBS:
				clubs |= rank;
				break;
			case HEARTS:
				hearts |= rank;
				break;
			case DIAMONDS:
				diamonds |= rank;
				break;
		}
	}
	
	/**
	 * Removes a given Card from this FastHand.
	 * @param c
	 */
	public void removeCard(Card c) {
		int rank = getBitOf(c.rank);
		switch(c.suit) {
			case SPADES:
				spades &= ~rank;
				break;
			case CLUBS:
				clubs &= ~rank;
				break;
			case HEARTS:
				hearts &= ~rank;
				break;
			case DIAMONDS:
				diamonds &= ~rank;
				break;
		}
	}
	
	/**
	 * Returns the number of cards represented by this FastHand.
	 * @return an int, the number of Cards represented
	 */
	public int getNumberOfCards() {
		return Integer.bitCount(spades) 
			   + Integer.bitCount(clubs) 
			   + Integer.bitCount(diamonds) 
			   + Integer.bitCount(hearts);
	}
	
	/**
	 * Copies the suit bit-masks from the given FastHand to this one.
	 * @param hand
	 */
	public void setCards(FastHand hand) {
		spades = hand.spades;
		diamonds = hand.diamonds;
		hearts = hand.hearts;
		clubs = hand.clubs;
	}
	
	/**
	 * Returns a String representation of this hand.
	 */
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		out.append("[");
		String[] cards = getCardStrings();
		if(cards.length > 0) {
			out.append(cards[0]);
			for(int i = 1; i < cards.length; i++) {
				out.append(", ");
				out.append(cards[i]);
			}
		}
		out.append("]");
		return out.toString();
	}
	
	/**
	 * Returns a long that represents all four suit bit-masks.  Each 
	 * bit-mask takes 13 bits: spades start at bit 39, clubs at bit 26,
	 * hearts at bit 13, and the lowest 13 bits represent diamonds.
	 * @return A long representing this FastHand
	 */
	public long getLongRepresentation() {
		// Layout: diamonds in bits 0-12, hearts 13-25, clubs 26-38, spades 39-51. Addition acts as
		// OR because the fields never overlap. Example: the ace of diamonds is 4096 (bit 12) and
		// the 2 of hearts is 8192 (bit 13).
		return ((long)spades << 13*3) 
				+ ((long)clubs << 13*2) 
				+ ((long)hearts << 13) 
				+ diamonds;
	}
	
	/**
	 * Clears out this FastHand and sets the suit masks to the correct 
	 * values based on the long provided.  The long should be formated 
	 * as if it was generated by {@code getLongRepresentation()}.
	 * @param repr
	 */
	public void setFromLongRepresentation(long repr) {
		// Spades is the top field, so it takes no mask. The lower three are cut to 13 bits after
		// the shift drops the fields below them.
		spades = (int) (repr >> 13*3);
		clubs = ((int) (repr >> 13*2)) & fullSuit;
		hearts = ((int) (repr >> 13)) & fullSuit;
		diamonds = ((int) repr) & fullSuit;
	}
	
	/**
	 * Changes this FastHand so the suit bit-masks are in the state that
	 * would represent all of the cards *not* currently in this FastHand.
	 */
	public void invertHand() {
		// XOR with the 13-bit full suit flips only the card bits. A plain ~ would also set the 19
		// bits above them.
		spades ^= fullSuit;
		clubs ^= fullSuit;
		hearts ^= fullSuit;
		diamonds ^= fullSuit;
	}
	
	/**
	 * card is a bit index in the long layout, 0-51: 0 is the 2 of diamonds, 51 the ace of spades.
	 */
	public void addNthCard(int card) {
		addFromLongRepresentation(1l << card);
	}
	
	/**
	 * Does a logical OR of this FastHand and the given one, storing the result 
	 * in this one.  Is basically the same as adding cards from the given 
	 * FastHand to this one.
	 * @param add
	 */
	public void addHand(FastHand add) {
		spades |= add.spades;
		diamonds |= add.diamonds;
		clubs |= add.clubs;
		hearts |= add.hearts;
	}
	
	
	/**
	 * Does a logical AND NOT of this FastHand and the given one, storing the result 
	 * in this one.
	 *
	 * @param remove
	 */
	public void removeHand(FastHand remove) {
		spades &= ~remove.spades;
		diamonds &= ~remove.diamonds;
		clubs &= ~remove.clubs;
		hearts &= ~remove.hearts;
	}
	
	
	/**
	 * Adds the cards encoded in the given long, formatted as by
	 * {@code getLongRepresentation()}, to this FastHand.
	 * @param repr
	 */
	public void addFromLongRepresentation(long repr) {
		spades |= (int) (repr >> 13*3);
		clubs |= ((int) (repr >> 13*2)) & fullSuit;
		hearts |= ((int) (repr >> 13)) & fullSuit;
		diamonds |= ((int) repr) & fullSuit;
	}
	
	/**
	 * Returns the index of the nth card (0-indexed) in this FastHand
	 * @param n
	 * @return
	 */
	public int getNthCardIndex(int n) {
		// Scans upward, so the order is diamonds, hearts, clubs, spades, low rank first. Example:
		// holding the 2 of diamonds and the ace of spades, n = 0 gives 0 and n = 1 gives 51. A
		// negative n, or one at or above the card count, reaches the exception.
		long h = getLongRepresentation();
		int count = 0;
		for(int i = 0; i < 52; i++) {
			if((h & (1l << i)) != 0) {
				if(count == n)
					return i;
				count++;
			}
		}
		throw new IllegalArgumentException("The card index asked was too big: " + n + ","
				+ " this FastHand only has " + getNumberOfCards() + " cards.");
	}
	
	/**
	 * Sets the given FastHand to have a single card as specified by n (0-indexed)
	 * of this FastHand.
	 * @param n
	 * @param hand
	 */
	public void getNthCard(int n, FastHand hand) {
		hand.setFromLongRepresentation(1l << getNthCardIndex(n));
	}
	
	/**
	 * Sets the given FastHand (target) to have a given number of random cards from this
	 * FastHand object using the given Random as the random number generator. 
	 * @param num
	 * @param target
	 * @param rand
	 */
	public void getRandomCards(int num, FastHand target, Random rand) {
		getRandomCards(num, target, rand, true);
	}
	
	/**
	 * Sets the given FastHand (target) to have a given number of random cards from this
	 * FastHand object using the given Random as the random number generator.  If
	 * cleanTarget is false, the cards are added to the target instead of clearing it first.
	 * @param num
	 * @param target
	 * @param rand
	 * @param cleanTarget
	 */
	public void getRandomCards(int num, FastHand target, Random rand, boolean cleanTarget) {
		// The target is cleared before this hand is copied. If target is this same object, nothing
		// is left to draw.
		if(cleanTarget)
			target.setEmptyDeck();
		// Draws from a copy so this hand keeps its cards.
		FastHand tmpDeck = new FastHand(this);
		FastHand tmpCard = new FastHand();
		int size = tmpDeck.getNumberOfCards();
		for(int j = 0; j < num; j++) {
			// size-- passes the number of cards still in tmpDeck and then shrinks it, so each
			// index is in range. If num exceeds the card count, nextInt gets a bound of 0 and
			// throws IllegalArgumentException.
			tmpDeck.getNthCard(rand.nextInt(size--), tmpCard);
			tmpDeck.removeHand(tmpCard);
			// With cleanTarget false, a drawn card the target already holds adds nothing, so the
			// target can gain fewer than num cards.
			target.addHand(tmpCard);
		}
	}
	
	/**
	 * Generates the rank bit-mask from the suit bit-masks.  If a 
	 * rank appears in any suit, it's bit will be on in this bit-mask, else
	 * it's bit will be off.  
	 */
	public void setRanks() {
		// ranks is refreshed only here; the other mutators leave it as it was.
		ranks = spades | clubs | diamonds | hearts;
	}
	
	/**
	 * Returns the integer which has the bit on that represents the 
	 * given rank.  2 is bit 0 (value 1), 3 is bit 1 (value 2), and so on.
	 * @param rank
	 * @return
	 */
	public static int getBitOf(Rank rank) {
		// Rank values 2-14 map to bits 0-12; the ace (14) gives 1 << 12 = 4096.
		return 1 << (rank.value - 2);
	}
	
	/**
	 * Returns a String representation of the mask, where the right most bit
	 * is the lowest read from right to left.  Assumes a 13 bit mask.
	 * @param mask
	 * @return
	 */
	public static String maskToString(int mask) {
		String out = "";
		for(int card = 12; card >= 0; card--)
			out += ((1 << card) & mask) > 0 ? 1 : 0;
		return out;
	}
	
	/**
	 * Returns a String representation of the long, where the right most bit
	 * is the lowest read from right to left.  Assumes a 64 bit mask. Every 8 bits
	 * gets spaced for viewing.
	 * @param number
	 * @return
	 */
	public static String longToString(long number) {
		String out = "";
		for(int card = 63; card >= 0; card--) {
			out += ((1l << card) & number) != 0 ? 1 : 0;
			if(card % 8 == 0)
				out += " ";
		}
		return out;
	}
	
	/**
	 * Returns a String representation of the int, where the right most bit
	 * is the lowest read from right to left.  Assumes a 32 bit mask, with every 8
	 * bits shown on it's own group.
	 * @param number
	 * @return
	 */
	public static String intToString(int number) {
		String out = "";
		for(int card = 31; card >= 0; card--) {
			out += (number & (1l << card)) != 0 ? 1 : 0;
			if(card % 8 == 0)
				out += " ";
		}
		return out;
	}
	
	/**
	 * Returns a String representation of the evalInt, where the right most bit
	 * is the lowest read from right to left.  Assumes a 32 bit mask, with every
	 * 8 bits shown on it's own group.  Displays the entire value in parentheses
	 * after for reference.
	 * @return
	 */
	public String evalToString() {
		return intToString(evalInt) + " (" + evalInt + ")";
	}
	
	/**
	 * Returns true if the Object is a FastHand and it has the same bit-masks
	 * as this Object.
	 * @param o
	 * @return
	 */
	@Override
	public boolean equals(Object o) {
		// Compares only the suit masks; ranks, evalInt and ranking are ignored. hashCode uses the
		// same four fields, so equal hands hash alike.
		if(!(o instanceof FastHand))
			return false;
		FastHand h = (FastHand) o;
		return h.clubs == clubs && h.spades == spades && h.diamonds == diamonds &&
				h.hearts == hearts;
	}

	@Override
	public int hashCode() {
		return spades * 17 + clubs * 19 + hearts * 23 + diamonds;
	}

}
