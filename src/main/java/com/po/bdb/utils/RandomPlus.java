package com.po.bdb.utils;

import java.util.Random;

/**
 * Extends {@link Random} by the ability to remember 
 * currently set seed, in order to create reproducible 
 * pseudo-random number sequences.
 */
public class RandomPlus extends Random {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the value last passed to setSeed, so new RandomPlus(getOurSeed()) restarts that same
	 * sequence.
	 */
	long ourSeed;

	public RandomPlus() {
		super();
	}

	public RandomPlus(long seed) {
		super(seed);
	}

	@Override
	public synchronized void setSeed(long seed) {
		super.setSeed(seed);
		ourSeed = seed;
	}

	public long getOurSeed() {
		return ourSeed;
	}
}
