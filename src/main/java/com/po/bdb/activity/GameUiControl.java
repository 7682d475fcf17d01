/*
 * Collects UI instructions about level state. Each setter stores its value, appends the matching
 * Elem tag and returns this, so calls can be chained. A consumer iterates getElems to learn which
 * values were set and in what order; the two show methods add only a tag.
 */
package com.po.bdb.activity;

import java.math.BigInteger;
import java.util.LinkedList;

public class GameUiControl {
	public int level;
	public boolean levelChanged;
	public BigInteger nextLevelThreshold = BigInteger.ZERO;
	public LevelSplashStakes stakes;

	/**
	 * Tags are appended in call order and never removed here, so calling a setter twice records
	 * its tag twice; getElems hands out this same list.
	 */
	protected LinkedList<Elem> elementsSet = new LinkedList<Elem>();

	public Iterable<Elem> getElems() {
		return elementsSet;
	}

	public static enum Elem {
		LEVEL, LEVEL_CHANGED, NEXT_LEVEL_THRESHOLD, STAKES, SHOW_LEVEL_UP, SHOW_LEVEL_DOWN,
	}
	
	public GameUiControl setLevel(int level) {
		this.level = level;
		elementsSet.add(Elem.LEVEL);
		return this;
	}

	public GameUiControl setLevelChanged(boolean levelChanged) {
		this.levelChanged = levelChanged;
		elementsSet.add(Elem.LEVEL_CHANGED);
		return this;
	}

	public GameUiControl setNextLevelThreshold(BigInteger nextLevelThreshold) {
		this.nextLevelThreshold = nextLevelThreshold;
		elementsSet.add(Elem.NEXT_LEVEL_THRESHOLD);
		return this;
	}
	
	public GameUiControl setStakes(LevelSplashStakes stakes) {
		this.stakes = stakes;
		elementsSet.add(Elem.STAKES);
		return this;
	}
	
	public GameUiControl showLevelUp() {
		elementsSet.add(Elem.SHOW_LEVEL_UP);
		return this;
	}

	public GameUiControl showLevelDown() {
		elementsSet.add(Elem.SHOW_LEVEL_DOWN);
		return this;
	}

	/**
	 * Carries its own nextLevelThreshold, separate from the outer field of the same name.
	 */
	public static class LevelSplashStakes {
		public BigInteger smallBlind = BigInteger.ZERO;
		public BigInteger bigBlind = BigInteger.ZERO;
		public BigInteger nextLevelThreshold = BigInteger.ZERO;
	}

}
