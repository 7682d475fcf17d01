/*
 * Mutable record of one table seat, held through plain accessors. It covers where the seat sits,
 * who holds it, its chip amounts, its hole cards and the player's state at the table and in the
 * current hand. Nothing here checks or links fields, so callers keep amounts and states
 * consistent.
 */
package com.po.bdb.holdem;

import java.math.BigInteger;

public class Seat {

	int position;
	int seatIndex;
	/**
	 * Amounts start at BigInteger.ZERO rather than null, so arithmetic on a fresh seat works
	 * before any setter runs.
	 */
	BigInteger stack = BigInteger.ZERO;
	BigInteger betAmount = BigInteger.ZERO;
	BigInteger totalBetAmount = BigInteger.ZERO;
	/**
	 * Null until setHand is called.
	 */
	Hand hand;
	TexasHoldem.PlayerStateInTable stateInTable;
	TexasHoldem.PlayerStateInHand stateInHand;
	String player;
	/**
	 * Defaults to false, so a new Seat counts as occupied until setEmpty(true).
	 */
	boolean empty;
	boolean mainPotWinner;

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public int getSeatIndex() {
		return seatIndex;
	}

	public void setSeatIndex(int seatIndex) {
		this.seatIndex = seatIndex;
	}

	public String getPlayer() {
		return player;
	}

	public void setPlayer(String player) {
		this.player = player;
	}

	public BigInteger getStack() {
		return stack;
	}

	public void setStack(BigInteger stack) {
		this.stack = stack;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public TexasHoldem.PlayerStateInHand getStateInHand() {
		return stateInHand;
	}

	public void setStateInHand(TexasHoldem.PlayerStateInHand stateInHand) {
		this.stateInHand = stateInHand;
	}

	public TexasHoldem.PlayerStateInTable getStateInTable() {
		return stateInTable;
	}

	public void setStateInTable(TexasHoldem.PlayerStateInTable stateInTable) {
		this.stateInTable = stateInTable;
	}

	public Hand getHand() {
		return hand;
	}

	public void setHand(Hand hand) {
		this.hand = hand;
	}

	public BigInteger getTotalBetAmount() {
		return totalBetAmount;
	}

	public void setTotalBetAmount(BigInteger totalBetAmount) {
		this.totalBetAmount = totalBetAmount;
	}

	public BigInteger getBetAmount() {
		return betAmount;
	}

	public void setBetAmount(BigInteger betAmount) {
		this.betAmount = betAmount;
	}

}
