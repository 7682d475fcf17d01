/*
 * Formats BigInteger chip amounts as a grouped number, a unit symbol and the currency sign from
 * resources. The unit comes from sb: the largest power of 1000, up to 10^24, that divides it
 * exactly, and the amount is divided by that same power.
 */
package com.po.bdb.util;

import android.content.Context;

import com.po.bdb.R;

import java.math.BigInteger;

/**
 * Number formatter for displaying game currency.
 */
public class Formatter {

	private static final int UNIT_STEP = 3;

	/**
	 * Index i holds the symbol for 10^(3*(i+1)), from kilo at 0 to yotta at 7.
	 */
	private String[] unitSymbols = new String[8];

	private String currencySign;

	public Formatter(Context context) {
		currencySign = context.getString(R.string.currency_sign);

		unitSymbols[0] = context.getString(R.string.kilo);
		unitSymbols[1] = context.getString(R.string.mega);
		unitSymbols[2] = context.getString(R.string.giga);
		unitSymbols[3] = context.getString(R.string.tera);
		unitSymbols[4] = context.getString(R.string.peta);
		unitSymbols[5] = context.getString(R.string.exa);
		unitSymbols[6] = context.getString(R.string.zetta);
		unitSymbols[7] = context.getString(R.string.yotta);// limits upper unit to yotta
	}

	public String formatChipAmount(BigInteger amount, BigInteger sb) {
		// Example: sb 5000 leaves a remainder for every power above 10^3, so amount 1234567
		// becomes 1234 with the kilo symbol; sb 0 divides evenly at once and picks yotta.
		for (int i = unitSymbols.length - 1; i >= 0; i--) {
			int power = (i + 1) * UNIT_STEP;
			BigInteger powerOfTen = BigInteger.TEN.pow(power);

			if (sb.divideAndRemainder(powerOfTen)[1].compareTo(BigInteger.ZERO) == 0) {
				// Integer division truncates, so 1234567 / 1000 gives 1234.
				return formatChipAmount(amount.divide(powerOfTen), currencySign, unitSymbols[i]);
			}
		}

		return formatChipAmount(amount, currencySign, "");
	}

	private static String formatChipAmount(BigInteger bet, String currencySign, String unit) {
		// The comma flag groups digits by the default locale; the result is number, space, unit,
		// then sign.
		return String.format("%,1d %s%s", bet, unit, currencySign);
	}

}
