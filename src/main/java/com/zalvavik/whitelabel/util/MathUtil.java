package com.zalvavik.whitelabel.util;

public class MathUtil {

	public static int getSmallestPowerOf2LargerThan(int number) {
		return getClosestPowerOf2(number, true);
	}

	public static int getLargestPowerOf2SmallerThan(int number) {
		// Example: 100 gives 64. Zero and negative inputs do not give a power of two: 0 gives 0
		// and any negative gives Integer.MIN_VALUE.
		return Integer.highestOneBit(number);
	}

	/**
	 * Find the closest power of 2 larger than the given integer, or its closest smaller power of 2 whichever the flag is set.
	 * Note that if the integer is exactly a power of 2, we will return the itself.
	 *
	 * @param number
	 * @param findLargest
	 * @return
	 */
	public static int getClosestPowerOf2(int number, boolean findLargest) {
		int power = Integer.highestOneBit(number);

		// Example: 100 with findLargest true gives 128, and 64 gives 64. Inputs above 2^30
		// overflow and return Integer.MIN_VALUE.
		return findLargest && number != power ? power << 1 : power;
	}

}
