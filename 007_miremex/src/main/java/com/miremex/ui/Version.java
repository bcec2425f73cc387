package com.miremex.ui;

import com.miremex.util.Logger;

/**
 * Version of the form major.minor.micro[.qualifier].
 *
 * The first three parts and the qualifier are numbers.
 *
 * Versions with no qualifier will have last component replaced with "0". String "qualifier"
 * has a special meaning as versions that has infinity as qualifer number.
 */
public final class Version implements Comparable {
	public static final Version ZERO = Version.parse("0.0.0");

	public static final String QUALIFIER_TAG = "qualifier";
	private final int major, minor, micro;

	/**
	 * Long.MAX_VALUE marks the "qualifier" tag, so tagged versions sort after every numeric
	 * qualifier.
	 */
	private long qualifier = Long.MAX_VALUE;

	/**
	 * @param qualifier a number or {@link #QUALIFIER_TAG}
	 */
	private Version(int major, int minor, int micro, String qualifier) {
		super();
		this.major = major;
		this.minor = minor;
		this.micro = micro;

		// Any other non-numeric qualifier throws NumberFormatException, which parse turns into
		// IllegalArgumentException.
		if (!qualifier.equals(QUALIFIER_TAG))
			this.qualifier = Long.parseLong(qualifier);
	}

	/**
	 * Parse version from string.
	 * @throws java.lang.IllegalArgumentException If not handled a correct string to parse.
	 */
	public static Version parse(String str) {
		if (str == null)
			throw new IllegalArgumentException();

		// Splits on a literal dot; parts after the fourth are ignored, and a missing fourth part
		// gives qualifier 0.
		String[] parts = str.split("\\.");
		if (parts.length < 3)
			throw new IllegalArgumentException("Version must have at least 3 parts divided by '.'");

		try {
			int major, minor, micro;
			major = Integer.parseInt(parts[0]);
			minor = Integer.parseInt(parts[1]);
			micro = Integer.parseInt(parts[2]);

			if (parts.length == 3)
				return new Version(major, minor, micro, "0");

			return new Version(major, minor, micro, parts[3]);

		} catch (NumberFormatException e) {
			Logger.log(e);
			throw new IllegalArgumentException();
		}
	}

	/**
	 * @return < 0 : this < obj. > 0 : this > obj. = 0 : this = obj.
	 */
	public int compareFully(Version obj) {
		int cmp = compareNumeric(obj);
		if (cmp != 0)
			return cmp;

		// The qualifier decides only when major, minor and micro are all equal.
		if (this.qualifier != obj.qualifier) {
			return this.qualifier > obj.qualifier ? 1 : -1;
		}

		return cmp;
	}

	/**
	 * @return < 0 : this < obj. > 0 : this > obj. = 0 : this and obj are equal from the version point of view,
	 * though qualifiers differ.
	 */
	public int compareNumeric(Version obj) {
		int res;

		// Only the sign is meaningful: 3.1.0 against 1.9.0 returns 2.
		res = major - obj.major;
		if (res != 0)
			return res;

		res = minor - obj.minor;
		if (res != 0)
			return res;

		res = micro - obj.micro;
		return res;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + micro;
		result = prime * result + major;
		result = prime * result + minor;
		result = prime * result + qualifier < Long.MAX_VALUE ? (int)qualifier : 0;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;

		Version o = (Version) obj;
		if (micro != o.micro) return false;
		if (major != o.major) return false;
		if (minor != o.minor) return false;
		if (qualifier != o.qualifier) return false;
		return true;
	}

	public long getQualifierNumber() {
		return qualifier;
	}

	@Override
	public String toString() {
		return toNumericString() + "." + (qualifier < Long.MAX_VALUE ? qualifier : QUALIFIER_TAG);
	}

	public String toNumericString() {
		return major + "." + minor + "." + micro;
	}

	@Override
	public int compareTo(Object o) {
		// A non-Version argument throws ClassCastException.
		return compareFully((Version) o);
	}
}
