package com.miremex.engine.internal;

/**
 * Contains information about engine version. This information includes major
 * version number and minor version number. A version is compatible with another
 * one of the same major version if its minor version number is equal or larger.
 */
public final class Version implements Comparable {
  /** Constant for version 1.0 */
  public static final Version V1_0 = new Version(1, 0);

  /** Constant for version 1.1 */
  public static final Version V1_1 = new Version(1, 1);

  /** Constant for version 1.2 */
  public static final Version V1_2 = new Version(1, 2);

  /** Constant for version 8.3 */
  public static final Version V8_3 = new Version(8, 3);

  /** Constant for engine version */
  public static final Version CURRENT = V8_3;

  private final int major;

  private final int minor;

  /**
   * Constructor
   * @param major the major version
   * @param minor the minor version
   */
  public Version(int major, int minor) {
    super();
    this.major = major;
    this.minor = minor;
  }

  /**
   * Returns the major version (first integer in the pair of integers that representing how far the engine is changed from its initial version)
   * @return the major version
   */
  public int getMajor() {
    return major;
  }

  /**
   * Returns the minor version (second integer in the pair of integers that representing how far the engine is changed from its initial version)
   * @return the minor version
   */
  public int getMinor() {
    return minor;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Uses exactly the fields equals compares, so equal versions hash alike.
    final int prime = 31;
    int result = 1;
    result = prime * result + major;
    result = prime * result + minor;
    return result;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class check; since Version is final this differs from instanceof only in rejecting
    // null.
    if (getClass() != obj.getClass()) {
      return false;
    }
    Version other = (Version)obj;
    if (major != other.major) {
      return false;
    }
    if (minor != other.minor) {
      return false;
    }
    return true;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Gives "major.minor", for example "8.3".
    return "" + major + "." + minor;
  }

  /**
   * Compares this version with the specified version
   *
   * @param version the version to compare to
   * @return the value 0 if this version is equal to the version argument; a value less than 0 if this version is numerically less than the version argument; and a value greater than 0 if this version is numerically greater than the version argument (signed comparison)
   */
  public int compareVersion(Version version) {
    // Double.compare returns -1, 0 or 1. Ints convert to double exactly and, unlike subtraction,
    // cannot overflow.
    int result = Double.compare(major, version.major);
    if (result != 0) {
      return result;
    }
    return Double.compare(minor, version.minor);
  }

  /**
   * @param version the version to compare to
   * @return true if this version is before (less than) the version in parameters; false - otherwise
   */
  public boolean isBefore(Version version) {
    if (compareVersion(version) < 0) {
      return true;
    }
    return false;
  }

  /**
   * @param version the version to compare to
   * @return true if this version is after (greater than) the version in parameters;
   * false - otherwise
   */
  public boolean isAfter(Version version) {
    if (compareVersion(version) > 0) {
      return true;
    }
    return false;
  }

  /**
   * @param version the version to compare to
   * @return true if this version is after (greater than) or equals the version in parameters;
   * false - otherwise
   */
  public boolean isAtLeast(Version version) {
    // Also true when both versions are equal.
    return !this.isBefore(version);
  }

  /**
   * Checks if the specified version is compatible with this one
   *
   * @param version the version to compare to
   * @return true if the specified version is compatible with this one, otherwise - false
   */
  public boolean isCompatibleWith(Version version) {
    // 8.3 is compatible with 8.1, but 8.1 is not compatible with 8.3, and different majors never
    // are.
    if ((this.major == version.major) && (this.minor >= version.minor)) {
      return true;
    }
    return false;
  }

  @Override
  public int compareTo(Object arg0) {
    // A non-Version argument throws ClassCastException; null throws NullPointerException.
    return compareVersion((Version)arg0);
  }
}
