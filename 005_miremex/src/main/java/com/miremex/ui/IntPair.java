/*
 * Immutable pair of ints with value equality, printed as the two numbers separated by one space.
 */
package com.miremex.ui;

public class IntPair {

	private final static String SEPARATOR = " ";

	private final int m0;
	private final int m1;

	public IntPair(int p0, int p1) {
		m0 = p0;
		m1 = p1;
	}

	public int getM0() {
		return m0;
	}

	public int getM1() {
		return m1;
	}

	@Override
	public String toString () {
		return m0 + SEPARATOR + m1;
	}

	@Override public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Standard 31-based combination: (1, 2) hashes to 31 * (31 + 1) + 2 = 994.
		result = prime * result + m0;
		result = prime * result + m1;
		return result;
	}

	@Override public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals an IntPair.
		if (getClass() != obj.getClass())
			return false;
		IntPair other = (IntPair) obj;
		if (m0 != other.m0)
			return false;
		if (m1 != other.m1)
			return false;
		return true;
	}

}
