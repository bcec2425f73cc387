package com.miremex.engine.internal.solver;

/**
 * Small numeric helpers.
 */
public final class MathUtils {

  private MathUtils() {
  }

  /**
   * Returns the sign, -1, 0 or 1, of the given <code>value</code>
   *
   * @param value
   * @return -1, 0 or 1 depending on <code>value</code>'s sign
   *
   */
  public static double sign(final double value) {
    return value > 0 ? 1.0 : ((value < 0) ? -1.0 : 0);
  }

  /**
   * Returns a value whose the magnitude is copied from the magnitude of first argument and the sign from the second
   * argument.
   *
   * @param magnitude
   * @param sign
   * @return a value with the magnitude of first argument and the sign of the second one
   */
  public static double copySign(final double magnitude, final double sign) {
    if (sign >= 0) {
      return Math.abs(magnitude);
    } else {
      return -Math.abs(magnitude);
    }
  }

}
