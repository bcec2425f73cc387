/*
 * Approximates float atan2 from precomputed tables instead of calling Math.atan2 each time. One
 * table holds atan(r) for r = i / 10000 over 0 to 1, and seven more hold that angle already
 * negated or shifted by π or π/2 for the other octants. atan2 picks the octant from the signs of x
 * and y and which magnitude is larger. It then divides the smaller magnitude by the larger, so the
 * ratio stays in 0 to 1, and truncates ratio × 10000 to an index.
 */
package com.miremex.engine;

class AtanLookup
{
  private static final int TABLE_SIZE = 10000;
  private static final int TABLE_LENGTH = TABLE_SIZE + 1;

  private static final float PI_F = (float)Math.PI;
  private static final float HALF_PI_F = (float)(0.5 * Math.PI);

  private static final float[] positiveAtan = new float[TABLE_LENGTH];
  private static final float[] piMinusAtan = new float[TABLE_LENGTH];
  private static final float[] negAtan = new float[TABLE_LENGTH];
  private static final float[] negPiPlusAtan = new float[TABLE_LENGTH];
  private static final float[] halfPiMinusAtan = new float[TABLE_LENGTH];
  private static final float[] halfPiPlusAtan = new float[TABLE_LENGTH];
  private static final float[] negHalfPiPlusAtan = new float[TABLE_LENGTH];
  private static final float[] negHalfPiMinusAtan = new float[TABLE_LENGTH];

  static
  {
    for (int i = 0; i <= TABLE_SIZE; i++)
    {
      double d = (double)i / TABLE_SIZE;
      float angle = (float)Math.atan2(d, 1.0);
      positiveAtan[i] = angle;
      piMinusAtan[i] = PI_F - angle;
      negAtan[i] = -angle;
      negPiPlusAtan[i] = -PI_F + angle;
      halfPiMinusAtan[i] = HALF_PI_F - angle;
      halfPiPlusAtan[i] = HALF_PI_F + angle;
      negHalfPiPlusAtan[i] = -HALF_PI_F + angle;
      negHalfPiMinusAtan[i] = -HALF_PI_F - angle;
    }
  }

  public static final float atan2(float y, float x)
  {
    if (y < 0.0F)
    {
      if (x < 0.0F)
      {
        // With x = -2 and y = -1, y < x is false, so the ratio 0.5 gives index 5000 and -π +
        // atan(0.5), about -2.678. With x and y both 0, the ratio is NaN, the int cast makes it
        // index 0, and the result is 0.
        return (y < x) ?
            negHalfPiMinusAtan[(int)((x / y) * TABLE_SIZE)] :
            negPiPlusAtan[(int)((y / x) * TABLE_SIZE)];
      }
      else
      {
        y = - y;
        return (y > x) ?
            negHalfPiPlusAtan[(int)((x / y) * TABLE_SIZE)] :
            negAtan[(int)((y / x) * TABLE_SIZE)];
      }
    }
    else
    {
      if (x < 0.0F)
      {
        x = - x;
        return (y > x) ?
            halfPiPlusAtan[(int)((x / y) * TABLE_SIZE)] :
            piMinusAtan[(int)((y / x) * TABLE_SIZE)];
      }
      else
      {
        return (y > x) ?
            halfPiMinusAtan[(int)((x / y) * TABLE_SIZE)] :
            positiveAtan[(int)((y / x) * TABLE_SIZE)];
      }
    }
  }
}
