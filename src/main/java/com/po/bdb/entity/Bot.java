/*
 * Immutable bot character pairing a name and portrait resource id with the AI that plays for it.
 */
package com.po.bdb.entity;

import com.po.bdb.ai.AI;

public class Bot implements Character {
	private final String name;
	private final int portraitId;
	private final AI ai;

	/**
	 * Package-private, so only com.po.bdb.entity code such as NPCs creates bots.
	 */
	Bot(String name, int portraitId, AI ai) {
		this.name = name;
		this.portraitId = portraitId;
		this.ai = ai;
	}

	public String getName() {
		return name;
	}

	public int getPortraitId() {
		return portraitId;
	}

	public AI getAi() {
		return ai;
	}
}
