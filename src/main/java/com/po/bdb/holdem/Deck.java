/*
 * A mutable, ordered list of cards with helpers for copying, shuffling, counting ranks, finding a
 * flush suit and sorting. A shared static full deck is built once at class load, suit by suit and
 * rank within suit. The static factories hand out copies, so shuffling never reorders the shared
 * deck. Copies hold the same Card objects in a new list.
 */
package com.po.bdb.holdem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

/**
 * A deck of Cards.
 * 
 */
public class Deck implements Iterable<Card> , Serializable {

	public static final long serialVersionUID = 1L;
	/**
	 * Declared before the static block, so it already exists when the block fills it.
	 */
	static Deck FullDeck = new Deck(52);
	ArrayList<Card> cards;
	
	static {
		for (Suit s: Suit.values()){
			for (Rank n: Rank.values()){
				FullDeck.addCard(new Card(s, n));
			}
		}
	}
	
	public static Deck getFullDeck() {
		return FullDeck.clone();
	}
	
	
	/**
	 * Clears the caller's list and refills it with the full deck's Card objects in their build
	 * order.
	 */
	public static void setFullDeckCards(ArrayList<Card> cards) {
		cards.clear();
		int nr = FullDeck.cards.size();
		for (int i = 0; i < nr; i++) {
			cards.add(FullDeck.cards.get(i));
		}
	}
	
	@Override
	public Iterator<Card> iterator() {		
		return cards.iterator();
	}
	
	public static Deck getRandomDeck() {
		Deck d = FullDeck.clone();
		Collections.shuffle(d.cards);
		return d;
	}
	
	public static Deck getRandomDeck(Random random) {
		Deck d = FullDeck.clone();
		Collections.shuffle(d.cards, random);
		return d;
	}
	
	public void randomizeDeck() {
		Collections.shuffle(this.cards);
	}
	
	public Deck(int nr) {
		this.cards = new ArrayList<>(nr);
	}
	
	/**
	 * @return nr of cards that matches a specifik rank 
	 */
	public int matchCards(Rank rank) {
		int m = 0;
		int nr = cards.size();
		
		for (int i = 0; i < nr; i++) {
			if (cards.get(i).rank == rank) m++;
		}
		return m;
	}
	
	/**
	 * @return number of cards less than rank
	 */
	public int underCards(Rank rank) {
		int m = 0;
		int nr = cards.size();
		for (int i = 0; i < nr; i++) {
			if (cards.get(i).rank.value < rank.value) m++;
		}
		return m;
	}
	
	public Deck() {
		this(52);
	}
	
	public void addCard(Card c) {
		this.cards.add(c);
	}
	
	public Card getCard(int i) {
		return cards.get(i);
	}
	
	public Card removeTopCard() {
		return cards.remove(0);
	}
	
	public Card removeCard(int i) {
		return cards.remove(i);
	}
	
	public void removeAllCards() {
		
		this.cards.clear();
	}
	
	public int size() {
		return this.cards.size();
	}
	
	/**
	 * Returns the live list, so changes made through it alter this deck.
	 */
	public ArrayList<Card> getCards() {
		return this.cards;
	}
	
	public Deck clone() {
		Deck clone = new Deck();
		for (Card c: cards) {
			clone.addCard(c);
		}
		return clone;
	}
	
	public Suit getHandSuit() {
		int nrCards[] = new int[4];
		int highest[] = new int[4];
		for (Card c: this.cards) {
			nrCards[c.suit.ordinal()]++;
			if (highest[c.suit.ordinal()] < c.rank.ordinal()) highest[c.suit.ordinal()] = c.rank.ordinal();
		}
		// A suit needs at least five cards; on an equal top rank the later suit wins because of
		// <=, and null is returned when no suit qualifies.
		int suitHighest = -1;
		Suit suit = null;
		for (Suit s: Suit.values()) {
			if ((nrCards[s.ordinal()] >=5) && (suitHighest <= highest[s.ordinal()])) {
				suit = s;
				suitHighest = highest[s.ordinal()];
			}
			
		}
		return suit;
	}
	
	/**
	 * Bubble sort ascending by ordinal, so cards order by rank first and suit second.
	 */
	public void sortByOrdinal() {
		for(int i=cards.size()-2;i>=0;i--) {
			for(int j=0;j<=i;j++) {
				Card c1 = cards.get(j);
				Card c2 = cards.get(j+1);
				if (c1.ordinal() > c2.ordinal()) {
					Card tmp = cards.get(j);
					cards.set(j, cards.get(j+1));
					cards.set(j+1, tmp);
				}
			}
		}
	}
	

}
