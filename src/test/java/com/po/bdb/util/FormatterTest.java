/*
 * formatChipAmount picks its unit from the small blind. With 5 it prints every digit with
 * grouping, with 5000 it uses k, and 1234567 / 1000 shows as 1,234, the fraction dropped. With
 * 2,000,000 it uses M and shows 1. A zero small blind allows the largest unit, Y, so 10^24 prints
 * as 1 Y$.
 */
package com.po.bdb.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;

@RunWith(RobolectricTestRunner.class)
public class FormatterTest {

	@Test
	public void theUnitIsTheLargestThatDividesTheSmallBlind() {
		Formatter formatter = new Formatter(RuntimeEnvironment.getApplication());
		BigInteger amount = BigInteger.valueOf(1234567);
		assertEquals("1,234,567 $", formatter.formatChipAmount(amount, BigInteger.valueOf(5)));
		assertEquals("1,234 k$", formatter.formatChipAmount(amount, BigInteger.valueOf(5000)));
		assertEquals("1 M$", formatter.formatChipAmount(amount, BigInteger.valueOf(2000000)));
		assertEquals("1 Y$", formatter.formatChipAmount(BigInteger.TEN.pow(24), BigInteger.ZERO));
	}
}
