/*
 * Common view of a seat's occupant: name, portrait resource and AI.
 */
package com.po.bdb.entity;

import com.po.bdb.ai.AI;

public interface Character {
	String getName();

	int getPortraitId();

	AI getAi();
}
