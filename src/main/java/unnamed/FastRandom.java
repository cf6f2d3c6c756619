package unnamed;

import java.util.Random;

public final class FastRandom extends Random
{
	private long seed;


	public FastRandom() {
		setSeed(System.currentTimeMillis());
	}

	/**
	 * Keeps the low bits bits of the next 64-bit value.
	 */
	protected final int next(int bits) {
		if (bits <= 0)
			throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive") ;
		return (int)(nextLong()
				& (1L << bits) - 1L);
	}


	public final int nextInt() {
		return (int)nextLong();
	}

	public final long nextLong() {
		long x = this.seed;
		x ^= x << 21;
		x ^= x >>> 35;
		x ^= x << 4;
		this.seed = x;

		return x;
	}


	public final void setSeed(long seed) {
		this.seed = seed;
	}


	/**
	 * Result lies in 0..bound-1 for positive bound. Zero throws ArithmeticException.
	 */
	public final int nextInt(int bound) {
		return Math.abs(nextInt() % bound);
	}


	public final double nextDouble() {
		// 26 + 27 = 53 random bits divided by 2^53 give a value in [0, 1).
		return (((long) next(26) << 27) + next(27)) / 9007199254740992.0D;
	}


	public final float nextFloat() {
		return next(24) / (float) (1 << 24);
	}
}
