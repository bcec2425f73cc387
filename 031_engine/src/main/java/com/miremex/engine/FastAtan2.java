/*
 * Approximates atan2 in float by reducing the angle to a ratio in [0, 1] and reading precomputed
 * tables. The static block fills eight tables at 10001 points of atan(t) for t = k/10000. Each
 * table is already shifted by 0, ±π/2 or ±π, so atan2 only picks a table by quadrant and by
 * whether |y| or |x| is larger, then indexes it with the truncated ratio times STEPS.
 */
package com.miremex.engine;

/** A fast atan2 implementation based on precomputed lookup tables.
 */

class FastAtan2 {

  private static final int STEPS = 10000;
  private static final int TABLE_SIZE = STEPS + 1;
  private static final float PI = 3.1415927f;
  private static final float HALF_PI = PI / 2f;

  private static final float[] atanTable = new float[TABLE_SIZE];
  private static final float[] atanPiMinusTable = new float[TABLE_SIZE];
  private static final float[] negAtanTable = new float[TABLE_SIZE];
  private static final float[] atanMinusPiTable = new float[TABLE_SIZE];
  private static final float[] halfPiMinusTable = new float[TABLE_SIZE];
  private static final float[] halfPiPlusTable = new float[TABLE_SIZE];
  private static final float[] minusHalfPiPlusTable = new float[TABLE_SIZE];
  private static final float[] minusHalfPiMinusTable = new float[TABLE_SIZE];

  static {
    for (int x = 0; x <= STEPS; x++) {
      double val = (double) x / (double) STEPS;
      float result = (float) Math.atan2(1 * val, 1);

      atanTable[x] = result;
      atanPiMinusTable[x] = PI - result;
      negAtanTable[x] = -result;
      atanMinusPiTable[x] = -PI + result;
      halfPiMinusTable[x] = HALF_PI - result;
      halfPiPlusTable[x] = HALF_PI + result;
      minusHalfPiPlusTable[x] = -HALF_PI + result;
      minusHalfPiMinusTable[x] = -HALF_PI - result;
    }
  }

  /**
   * Each branch divides the smaller magnitude by the larger, so the index stays in 0..STEPS, and
   * truncation rounds the ratio down to the 1/10000 grid. Example: y = -2, x = -1 gives x / y =
   * 0.5, index 5000, and -π/2 - atan(0.5) ≈ -2.034.
   */
  public static final float atan2(float y, float x) {
    if (y < 0) {
      if (x < 0) {
        // Both negative.
        if (y < x) {
          return minusHalfPiMinusTable[(int) (x / y * STEPS)];
        } else {
          return atanMinusPiTable[(int) (y / x * STEPS)];
        }
      } else {
        // Y negative, X positive.
        float yInv = -y;
        if (yInv > x) {
          return minusHalfPiPlusTable[(int) (x / yInv * STEPS)];
        } else {
          return negAtanTable[(int) (yInv / x * STEPS)];
        }
      }
    } else {
      if (x < 0) {
        // Y positive, X negative.
        float xInv = -x;
        if (y > xInv) {
          return halfPiPlusTable[(int) (xInv / y * STEPS)];
        } else {
          return atanPiMinusTable[(int) (y / xInv * STEPS)];
        }
      } else {
        // Both positive.
        if (y > x) {
          return halfPiMinusTable[(int) (x / y * STEPS)];
        } else {
          return atanTable[(int) (y / x * STEPS)];
        }
      }
    }
  }
}
