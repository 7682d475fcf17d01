/*
 * Callback contract for receiving GameEvent objects through one handle method.
 */
package com.po.bdb.holdem;

import com.po.bdb.events.GameEvent;

public interface GameEventListener {

	public void handle(GameEvent e);
	
}
