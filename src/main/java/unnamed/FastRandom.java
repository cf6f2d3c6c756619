package unnamed;

import java.util.Random;

public final class FastRandom extends Random
{
	private long seed;


	public FastRandom() {
		setSeed(System.currentTimeMillis());
	}

	/**
	 * Keeps the low paramInt bits of the next 64-bit value.
	 */
	protected final int next(int paramInt) {
		if (paramInt <= 0)
			throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive") ;
		long l;
		return (int)(l = nextLong()
				& (1L << paramInt) - 1L);
	}


	public final int nextInt() {
		return (int)nextLong();
	}

	public final long nextLong() {
		long l1;
		long l2;
		long l3 = (l2 = (l1 = this.seed) ^ l1 << 21)
				^ l2 >>> 35;
		l1 = l3 ^ l3 << 4;
		this.seed = l1;

		return l1;
	}


	public final void setSeed(long paramLong) {
		this.seed = paramLong;
	}


	/**
	 * Result lies in 0..paramInt-1 for positive paramInt. Zero throws ArithmeticException.
	 */
	public final int nextInt(int paramInt) {
		int i;
		return Math.abs((i = nextInt()) % paramInt);
	}


	public final double nextDouble() {
		long l;
		// 26 + 27 = 53 random bits divided by 2^53 give a value in [0, 1).
		return (l = ((long) next(26) << 27) + next(27)) / 9007199254740992.0D;
	}


	public final float nextFloat() {
		int i;
		return (i = next(24)) / (float) (1 << 24);
	}
}
