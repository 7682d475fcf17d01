/*
 * Runs four classes' main methods with System.out captured in a byte buffer, then checks each
 * printed text for a marker. This keeps the console demonstrations running and producing output.
 */
package com.po.bdb.holdem;

import static org.junit.Assert.assertTrue;

import com.po.bdb.ai.PreflopRange;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ConsoleDemoTest {

	private interface Main {
		void run(String[] args) throws Exception;
	}

	/**
	 * The original stream is restored in finally, so a main that throws cannot leave later tests
	 * printing into the buffer.
	 */
	private static String output(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			main.run(new String[0]);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void theMainMethodsPrintTheirDemonstrations() throws Exception {
		assertTrue(output(TexasHoldem::main).contains("GameState: ROUND_FINISHED"));
		assertTrue(output(PreflopRange::main).startsWith("AA"));
		assertTrue(output(FastEvaluator::main).contains("Clubs: "));
		assertTrue(output(FlopStats::main).startsWith("FlopStats [flop=[As, Ts, Js]"));
	}
}
