/*
 * Parses decimal text into fixed-point ints with 12 fractional bits, so 1.0 is 4096. The static
 * block derives the bit values and the decimal scale once, and parseFixed uses them.
 */
package unnamed;

public abstract class FixedPoint
{
	private static int precision = 12;

	private static int decimalDigits;

	private static int one = 4096;

	private static int shift = 4;

	private static int scale;

	static
	{
		int i = 12;

		if((i <= 16) && (i >= 0)) {
			precision = i;
			one = (1 << i);
			shift = 16 - i;

			int j = one;

			decimalDigits = 0;
			scale = 1;
			// Counts the decimal digits of one: 4096 goes 409, 40, 4, 0, so decimalDigits is 4 and
			// scale is 10000.
			while (j != 0) {
				j /= 10;
				decimalDigits++;
				scale *= 10;
			}
		}
	}


	/**
	 * Example: "1.5" becomes 4096 + 5001 * 4096 / 10000 = 6144. Without '.', fraction "-1" makes the
	 * fraction term 0. A leading '-' negates the whole result.
	 */
	public static int parseFixed(String text)
	{
		int start = 0;

		// Empty text throws from charAt.
		if (text.charAt(0) == '-') {
			start = 1;
		}

		String fraction = "-1";
		int end;

		if ((end = text.indexOf('.')) >= 0) {
			fraction = text.substring(end + 1, text.length());
			// Pads or cuts the fraction to exactly decimalDigits digits, so ".25" becomes 2500 out
			// of scale 10000.
			while (fraction.length() < decimalDigits) {
				fraction = new StringBuffer().append(fraction).append("0").toString();
			}

			if (fraction.length() > decimalDigits) {
				fraction = fraction.substring(0, decimalDigits);
			}
		} else {
			end = text.length();
		}

		long whole = 0L;

		// Text of just "-", or text starting with '.', leaves whole at 0.
		if (start != end) {
			whole = Long.parseLong(text.substring(start, end));
		}

		long fractionValue = Long.parseLong(fraction) + 1L;

		long result = (whole << precision) + (fractionValue << precision) / scale;

		if (start == 1) {
			result = -result;
		}

		return (int)result;
	}
}
