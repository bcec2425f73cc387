/*
 * An immutable major.minor version value, ordered by major and then by minor. Equality, hashing
 * and ordering all use both numbers, and constants for 1.1 and 1.2 are exposed.
 */
package com.miremex.engine.internal;

/** Version in the format major.minor (e.g., "1.2"). */
public final class Version implements Comparable {
	
  private static Version cachedVersion;
  
  static { new Version(1, 0); }
  public static final Version V1_1 = new Version(1, 1);
  public static final Version V1_2 = new Version(1, 2);
  
  private static Version latestVersion;
  static { latestVersion = V1_2; }
 

  public Version(int major, int minor) {
  	this.major = major;
  	this.minor = minor;
  }

  public final int getMajor() { return major; }

  public final int getMinor() { return minor; }

  @Override
	public final int hashCode() {
		final int prime = 31;
		int r = 1;
		r = prime * r + major;
		r = prime * r + minor;
		return r;
	}
  
	@Override
	public final boolean equals(Object a) {
		if (this == a)
			return true;
		if (a == null)
			return false;
		if (getClass() != a.getClass())
			return false;
		Version b = (Version) a;
		if (major != b.major)
			return false;
		if (minor != b.minor)
			return false;
		return true;
	}
  
  @Override
  public final String toString() { return major+"."+minor; }

  private int compareVersions(Version version) {
    // Double.compare on the widened ints orders them numerically, so 1.10 sorts after 1.9.
    int r = Double.compare(major, version.major);
    if (r != 0)
      return r;    
    return Double.compare(minor, version.minor);
  }

  public final boolean isBefore(Version version) {
    return compareVersions(version) < 0;
  }

  private boolean isAfter(Version version) {
    return compareVersions(version) > 0;
  }

  public final boolean isAtLeast(Version version) {
    return !isBefore(version);
  }

  /**
   * Needs the same major and a minor at least as high: 1.2 is compatible with 1.1, but 1.1 is not
   * compatible with 1.2, and 2.0 is not compatible with 1.0.
   */
  public final boolean isCompatibleWith(Version version) {
    return major == version.major && minor >= version.minor;
  }

  private final int major;
  private final int minor;
  
	@Override
	public final int compareTo(Object o) {
		// The cast makes a comparison with any non-Version throw ClassCastException.
		Version v = (Version) o;
		return compareVersions(v);
	}
  
}
