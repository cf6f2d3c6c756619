package unnamed;

public abstract class FixedPoint
{
	private static int precision = 12;

	private static int decimalDigits;

	private static int one = 4096;

	private static int shift = 4;

	private static int scale;

	/**
	 * 12 fractional bits, so one is 4096. 4096 has 4 digits, giving decimalDigits 4 and scale
	 * 10000.
	 */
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
			while (j != 0) {
				j /= 10;
				decimalDigits++;
				scale *= 10;
			}
		}
	}


	/**
	 * Example: "1.5" becomes 4096 + 5001 * 4096 / 10000 = 6144. Without '.', str2 "-1" makes the
	 * fraction term 0. A leading '-' negates the whole result.
	 */
	public static int parseFixed(String paramString)
	{
		int j = 0;

		if (paramString.charAt(0) == '-') {
			j = 1;
		}

		String str2 = "-1";
		int k;

		if ((k = paramString.indexOf('.')) >= 0) {
			str2 = paramString.substring(k + 1, paramString.length());
			while (str2.length() < decimalDigits) {
				str2 = new StringBuffer().append(str2).append("0").toString();
			}

			if (str2.length() > decimalDigits) {
				str2 = str2.substring(0, decimalDigits);
			}
		} else {
			k = paramString.length();
		}

		long l1 = 0L;

		if (j != k) {
			l1 = Long.parseLong(paramString.substring(j, k));
		}

		long l2 = Long.parseLong(str2);
		long l3 = l2 + 1L;

		long l4 = (l1 << precision) + (l3 << precision) / scale;

		if (j == 1) {
			l4 = -l4;
		}

		return (int)l4;
	}
}
