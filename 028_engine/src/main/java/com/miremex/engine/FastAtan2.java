/*
 * Approximates the two-argument arc tangent by table lookup instead of calling Math.atan2. A
 * static initializer fills one table with atan(t) for t from 0 to 1 and seven more tables holding
 * that value negated or offset by ±π/2 or ±π. atan2 picks the octant from the signs of y and x and
 * from which has the larger magnitude. It then divides the smaller magnitude by the larger to get
 * a ratio in [0, 1] and truncates the ratio times the step count into an index.
 */
package com.miremex.engine;

/**
 * Fast arc tan calculation based on saved values in the table.
 */
class FastAtan2 {

    private final static int TABLE_STEPS = 10000;

    private final static float PI_FLOAT = (float) Math.PI;
    private final static float HALF_PI_FLOAT = (float) (Math.PI/2);

    /**
     * One more entry than steps, so a ratio of exactly 1 maps to index 10000, the atan(1) entry.
     */
    private final static int TABLE_LENGTH = TABLE_STEPS + 1;
    private final static float[] ATAN_POS = new float[TABLE_LENGTH];
    private final static float[] ATAN_PI_MINUS = new float[TABLE_LENGTH];
    private final static float[] ATAN_NEG = new float[TABLE_LENGTH];
    private final static float[] ATAN_NEG_PI_PLUS = new float[TABLE_LENGTH];
    private final static float[] ATAN_HALF_PI_MINUS = new float[TABLE_LENGTH];
    private final static float[] ATAN_HALF_PI_PLUS = new float[TABLE_LENGTH];
    private final static float[] ATAN_NEG_HALF_PI_PLUS = new float[TABLE_LENGTH];
    private final static float[] ATAN_NEG_HALF_PI_MINUS = new float[TABLE_LENGTH];

    static {
        double dx = 1, dy = 1;

        for (int i = 0; i <= TABLE_STEPS; i++) {
            ATAN_POS[i] = (float) Math.atan2(i * dx / TABLE_STEPS, dy);
            ATAN_PI_MINUS[i] = PI_FLOAT - ATAN_POS[i];
            ATAN_NEG[i] = -ATAN_POS[i];
            ATAN_NEG_PI_PLUS[i] = -PI_FLOAT + ATAN_POS[i];
            ATAN_HALF_PI_MINUS[i] = HALF_PI_FLOAT - ATAN_POS[i];
            ATAN_HALF_PI_PLUS[i] = HALF_PI_FLOAT + ATAN_POS[i];
            ATAN_NEG_HALF_PI_PLUS[i] = -HALF_PI_FLOAT + ATAN_POS[i];
            ATAN_NEG_HALF_PI_MINUS[i] = -HALF_PI_FLOAT - ATAN_POS[i];
        }
    }

    public final static float atan2(float y, float x) {
        if (y < 0) {
            if (x < 0) {
                // Both are negative and |y| > |x|, so x / y lies in (0, 1) and the angle is -π/2
                // minus atan(x / y).
                if (y < x) {
                    return ATAN_NEG_HALF_PI_MINUS[(int) (x / y * TABLE_STEPS)];
                } else {
                    return ATAN_NEG_PI_PLUS[(int) (y / x * TABLE_STEPS)];
                }
            } else {
                y = -y;
                if (y > x) {
                    return ATAN_NEG_HALF_PI_PLUS[(int) (x / y * TABLE_STEPS)];
                } else {
                    return ATAN_NEG[(int) (y / x * TABLE_STEPS)];
                }
            }
        } else {
            if (x < 0) {
                x = -x;
                if (y > x) {
                    return ATAN_HALF_PI_PLUS[(int) (x / y * TABLE_STEPS)];
                } else {
                    return ATAN_PI_MINUS[(int) (y / x * TABLE_STEPS)];
                }
            } else {
                if (y > x) {
                    return ATAN_HALF_PI_MINUS[(int) (x / y * TABLE_STEPS)];
                } else {
                    // Example: y = 1, x = 2 gives index 5000, which holds atan(0.5). The call y =
                    // x = 0 also lands here: 0/0 is NaN, which casts to index 0 and returns 0.
                    return ATAN_POS[(int) (y / x * TABLE_STEPS)];
                }
            }
        }
    }
}
