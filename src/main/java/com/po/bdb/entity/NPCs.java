/*
 * Fixed roster of bot characters built once in a static block; a bot's id is its position in that
 * list.
 */
package com.po.bdb.entity;

import com.po.bdb.R;
import com.po.bdb.ai.BasicAI;

import java.util.ArrayList;
import java.util.List;

public class NPCs {
	public static final int HUMAN_PLAYER_ID = -1;
	private static final List<Character> list = new ArrayList<Character>();

	static {
		// Inserting or reordering entries shifts the id of every later bot.
		list.add(new Bot("Grr Eddy", R.drawable.bot_01_face, new BasicAI()));
		list.add(new Bot("Sen Sori", R.drawable.bot_02_face, new BasicAI(0.1, 18)));
		list.add(new Bot("P. Ink", R.drawable.bot_03_face, new BasicAI(0.1, 13)));
		list.add(new Bot("Steve", R.drawable.bot_04_face, new BasicAI(0.2, 10)));
		list.add(new Bot("Roland", R.drawable.bot_05_face, new BasicAI(0.3, 15)));
		list.add(new Bot("0x0BEE", R.drawable.bot_06_face, new BasicAI(0.2, 12)));
		list.add(new Bot("Cylinda", R.drawable.bot_07_face, new BasicAI(0.05, 17)));
	}

	public static int size() {
		return list.size();
	}

	public static Character get(int botId) {
		// Ids outside 0 to size()-1 throw from the list.
		return list.get(botId);
	}

	public static int indexOf(Character character) {
		// Any HumanPlayer maps to -1, and a character missing from the list also gets -1 from
		// indexOf, same as the human.
		return character instanceof HumanPlayer ? HUMAN_PLAYER_ID : list.indexOf(character);
	}
}
