/*
 * Probes the running floating-point arithmetic once, at class load, by timing when sums and
 * products start to round. Each block scales a value by the radix until an exact comparison flips
 * and records the count. Later blocks use radixValue, mantissaDigits, epsilon and previous left by
 * earlier ones, so their order matters. Only epsilon is public.
 */
package com.miremex.engine.internal.solver;

/** Determines the floating-point parameters of the running machine when the class is loaded. */
public final class MachineConstants {

  private static final double ZERO = 0;
  private static final double ONE = 1;
  private static final double TWO = 2;
  private static int radix;
  private static double radixValue;
  private static int roundingMode;
  private static int mantissaDigits;
  private static int minExponent;
  private static double tinyValue;
  private static int maxExponent;
  public static double epsilon;
  private static double correction;
  private static double referenceValue;
  private static int spareN;
  private static int digits;
  private static int exponentOffset;
  private static int powerSteps;

  static {
    computeConstants();
  }

  private static void computeConstants() {
    // grow a power of two until adding one is no longer exact
    double large = 1.0;
    // Doubles large until adding 1 is lost to rounding; for Java doubles this stops at 2 to the
    // 53rd.
    for (double diff = 1.0; diff - 1.0 == 0.0; diff = ((large += large) + 1.0) - large) {
    }

    // radix of the representation
    double increment = 2.0;
    int base;
    // The smallest doubling increment that survives being added to large is the radix, 2 for
    // doubles.
    for (base = (int) ((large + 2.0) - large); base == 0; base = (int) ((large + increment) - large)) {
      increment += increment;
    }
    radix = base;
    radixValue = base;

    // number of radix digits in the mantissa
    mantissaDigits = 1;
    double power = 1.0 * radixValue;
    // Counts radix digits until power plus 1 rounds away; for doubles mantissaDigits ends at 53.
    for (double diff = (power + 1.0) - power; diff - 1.0 == 0.0; diff = ((power *= radixValue) + 1.0) - power) {
      mantissaDigits++;
    }

    // rounding behaviour
    roundingMode = 0;
    double halfRadix = radixValue / 2.0;
    // For doubles, 2^53 plus 1 ties back to 2^53, so mode stays 0, but 2^53 + 2 plus 1 rounds up
    // to 2^53 + 4, giving mode 2.
    if ((large + halfRadix) - large != 0.0) {
      roundingMode = 1;
    }
    double shifted = large + radixValue;
    if (roundingMode == 0 && (shifted + halfRadix) - shifted != 0.0) {
      roundingMode = 2;
    }

    minExponent = mantissaDigits + 3;
    double invRadix = 1.0 / radixValue;
    double small = 1.0;
    for (int n = 1; n <= minExponent; n++) {
      small *= invRadix;
    }
    double start = small;
    // Raises small from radix to the minus (mantissaDigits + 3) until 1 - small differs from 1;
    // for doubles small ends at 2^-53 and minExponent at -53.
    for (double diff = 1.0 - small; diff - 1.0 == 0.0; diff = 1.0 - small) {
      small *= radixValue;
      minExponent--;
    }
    minExponent = -minExponent;
    tinyValue = small;

    maxExponent = -mantissaDigits - 3;
    double eps = start;
    // The same upward scan on 1 + eps; for doubles 1 + 2^-53 ties back to 1, so epsilon is 2^-52.
    for (double sum = eps + 1.0; sum - 1.0 == 0.0; sum = eps + 1.0) {
      eps *= radixValue;
      maxExponent++;
    }
    epsilon = eps;

    int savedRounding = roundingMode;
    int halvings = 0;
    int exponentRange = 1;
    double value = invRadix;
    double onePlusEps = 1.0 + epsilon;
    int extraRounding = 0;
    double previous;
    // square down until underflow or loss of precision
    while (true) {
      previous = value;
      value *= previous;
      if (value + value == 0.0 || Math.abs(value) >= previous
          || value * onePlusEps * invRadix * radixValue == value) {
        break;
      }
      halvings++;
      exponentRange += exponentRange;
    }

    int upperRange;
    if (radix == 10) {
      powerSteps = 2;
      int limit = radix;
      while (exponentRange >= limit) {
        limit *= radix;
        powerSteps++;
      }
      upperRange = limit + limit - 1;
    } else {
      powerSteps = halvings + 1;
      upperRange = exponentRange + exponentRange;
    }

    // divide down to the smallest representable value
    double scaled;
    // Divides by the radix from the last good square, counting each step, until the value reaches
    // zero or a rescaled product keeps its value while differing from previous, which sets
    // extraRounding to 3.
    while (true) {
      referenceValue = previous;
      scaled = previous *= invRadix;
      double product = previous * onePlusEps;
      if (scaled + scaled == 0.0 && Math.abs(previous) >= referenceValue) {
        break;
      }
      exponentRange++;
      if (product * invRadix * radixValue == previous && product != previous) {
        extraRounding = 3;
        referenceValue = previous;
        break;
      }
    }

    exponentOffset = -exponentRange;
    if (!(upperRange > exponentRange + exponentRange - 3 | radix == 10)) {
      upperRange += upperRange;
      powerSteps++;
    }
    digits = upperRange + exponentOffset;
    if ((roundingMode += extraRounding) >= 2) {
      digits -= 2;
    }
    int range = digits + exponentOffset;
    if (radix == 2 && range == 0) {
      digits--;
    }
    if (range >= 20) {
      digits--;
    }
    if (scaled != previous) {
      digits -= 2;
    }

    correction = 1.0 - tinyValue;
    // Only NaN compares unequal to itself, and that case triggers the fallback that uses radix
    // times tinyValue.
    if (correction != correction) {
      correction = 1.0 - radixValue * tinyValue;
    }
    correction /= referenceValue * radixValue * radixValue * radixValue;
    int steps = digits + exponentOffset + 3;
    if (steps > 0) {
      for (int n = 1; n <= steps; n++) {
        if (radix == 2) {
          correction += correction;
        }
        if (radix != 2) {
          correction *= radixValue;
        }
      }
    }
  }

}
