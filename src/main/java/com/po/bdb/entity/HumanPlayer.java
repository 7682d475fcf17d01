/*
 * Fixed human character; getAi returns null, so callers must not use its AI.
 */
package com.po.bdb.entity;

import com.po.bdb.R;
import com.po.bdb.ai.AI;

public class HumanPlayer implements Character {

	@Override
	public String getName() {
		return "P. Face";
	}

	@Override
	public int getPortraitId() {
		return R.drawable.player_face;
	}

	@Override
	public AI getAi() {
		return null;
	}
}
