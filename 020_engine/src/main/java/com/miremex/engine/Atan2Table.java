/*
 * Approximates atan2 by reducing each point to a tangent ratio between 0 and 1 and reading one of
 * eight arrays that the static initializer fills once; atan2 itself only compares signs and
 * magnitudes and indexes.
 */
package com.miremex.engine;

/*
 * Lookup-table approximation of atan2; the first argument is the ordinate.
 */
class Atan2Table {
	/**
	 * A ratio r is read at index (int)(r * STEPS), truncated, so SIZE = STEPS + 1 lets r = 1 reach
	 * the last slot.
	 */
	private static final int STEPS = 10_000;
	private static final int SIZE = STEPS + 1;
	private static final float PI = 3.1415927F;
	private static final float HALF_PI = 0.5f * PI;
	/**
	 * Holds atan(i / STEPS), from 0 to pi/4; each of the other arrays adds one octant's offset and
	 * sign ahead of time.
	 */
	private static final float[] ATAN = new float[SIZE];
	private static final float[] PI_MINUS_ATAN = new float[SIZE];
	private static final float[] NEG_ATAN = new float[SIZE];
	private static final float[] NEG_PI_PLUS_ATAN = new float[SIZE];
	private static final float[] HALF_PI_MINUS_ATAN = new float[SIZE];
	private static final float[] HALF_PI_PLUS_ATAN = new float[SIZE];
	private static final float[] NEG_HALF_PI_PLUS_ATAN = new float[SIZE];
	private static final float[] NEG_HALF_PI_MINUS_ATAN = new float[SIZE];

	static {
		for (int i = 0; i <= STEPS; i++) {
			double x = 1;
			double y = i / ((double) STEPS);
			ATAN[i] = (float) Math.atan2(x * y, x);
			PI_MINUS_ATAN[i] = PI - ATAN[i];
			NEG_ATAN[i] = -ATAN[i];
			NEG_PI_PLUS_ATAN[i] = -PI + ATAN[i];
			HALF_PI_MINUS_ATAN[i] = HALF_PI - ATAN[i];
			HALF_PI_PLUS_ATAN[i] = HALF_PI + ATAN[i];
			NEG_HALF_PI_PLUS_ATAN[i] = -HALF_PI + ATAN[i];
			NEG_HALF_PI_MINUS_ATAN[i] = -HALF_PI - ATAN[i];
		}
	}

	/**
	 * Dividing the smaller magnitude by the larger keeps the index in 0..STEPS; (1, 1) reads
	 * ATAN[10000] = pi/4, and (0, 0) gives 0/0 = NaN, which casts to index 0 and returns 0.
	 */
	public static final float atan2(float x, float y) {
		if (x < 0.0F) { // 3rd or 4th quadrant
			if (y < 0.0F) { // 3rd quadrant
				if (x < y) {
					return NEG_HALF_PI_MINUS_ATAN[(int) (y / x * STEPS)];
				} else {
					return NEG_PI_PLUS_ATAN[(int) (x / y * STEPS)];
				}
			} else { // 4th quadrant
				float y_ = -x;
				if (y_ > y) {
					return NEG_HALF_PI_PLUS_ATAN[(int) (y / y_ * STEPS)];
				} else {
					return NEG_ATAN[(int) (y_ / y * STEPS)];
				}
			}
		} else { // 1st or 2nd quadrant
			if (y < 0.0F) { // 2nd quadrant
				float x_ = -y;
				if (x > x_) {
					return HALF_PI_PLUS_ATAN[(int) (x_ / x * STEPS)];
				} else {
					return PI_MINUS_ATAN[(int) (x / x_ * STEPS)];
				}
			} else { // 1st quadrant
				if (x > y) {
					return HALF_PI_MINUS_ATAN[(int) (y / x * STEPS)];
				} else {
					return ATAN[(int) (x / y * STEPS)];
				}
			}
		}
	}
}
