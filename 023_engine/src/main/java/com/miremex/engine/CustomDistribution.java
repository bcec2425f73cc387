package com.miremex.engine;

import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * {@code CustomDistribution} class defines the user-defined discrete,
 * piecewise-constant or piecewise-linear, distributions. These distributions
 * are defined by sequences of numeric points associated with weights.
 * Larger weights give the points larger probabilities.
 *
 */
public class CustomDistribution implements Serializable {
    private static final long serialVersionUID = 370375483283313803L;

    String describe() {
        StringBuilder b = new StringBuilder();
        appendDescription(b);
        return b.toString();
    }

    private void appendDescription(StringBuilder msg) {
        // A null cumulativeWeights marks the unweighted forms built from a bare points array.
        if (cumulativeWeights == null) {
            msg.append(UiMessages.DESCRIPTION_UNWEIGHTED).append(interpolationType == INTERPOLATION_STEP ? UiMessages.DESCRIPTION_UNWEIGHTED_STEP : UiMessages.DESCRIPTION_UNWEIGHTED_NONE);
        } else {
            msg.append(UiMessages.DESCRIPTION_WEIGHTED);
            switch (interpolationType) {
                case CUSTOM_DISTRIBUTION_INTERPOLATION_NONE:
                    msg.append(UiMessages.DESCRIPTION_WEIGHTED_NONE);
                    break;
                case CUSTOM_DISTRIBUTION_INTERPOLATION_STEP:
                    msg.append(UiMessages.DESCRIPTION_WEIGHTED_STEP);
                    break;
                case CUSTOM_DISTRIBUTION_INTERPOLATION_LINEAR:
                    msg.append(UiMessages.DESCRIPTION_WEIGHTED_LINEAR);
                    break;
            }
        }
    }

    /**
     * Enum for the supported types of interpolation in Custom Distribution.
     */
    public enum InterpolationType {
        /**
         * Indicates no interpolation should be used. Value of the distribution
         * discretely increases from 0 to 1 in all the distribution points.
         */
        CUSTOM_DISTRIBUTION_INTERPOLATION_NONE,
        /**
         * Indicates the step-interpolation should be used. Value of the
         * distribution increases from 0 to 1 following the piecewise-linear
         * function in distribution points.
         */
        CUSTOM_DISTRIBUTION_INTERPOLATION_STEP,
        /**
         * Indicates the linear interpolation should be used.
         */
        CUSTOM_DISTRIBUTION_INTERPOLATION_LINEAR
    }

    public static final InterpolationType INTERPOLATION_NONE = InterpolationType.CUSTOM_DISTRIBUTION_INTERPOLATION_NONE,
            INTERPOLATION_STEP = InterpolationType.CUSTOM_DISTRIBUTION_INTERPOLATION_STEP,
            INTERPOLATION_LINEAR = InterpolationType.CUSTOM_DISTRIBUTION_INTERPOLATION_LINEAR;


    /**
     * Points of the discrete distribution.
     */
    private final double[] points;

    /**
     * Weights of points.
     */
    private final double[] weights;

    /**
     * Cumulative weights of points.
     * They are needed for fast random sampling.
     */
    private final double[] cumulativeWeights;

    /**
     * Total weight of all points.
     */
    private final double totalWeight;

    /**
     * Type of `interpolation` that is to be used.
     */
    private final InterpolationType interpolationType;

    /**
     * Whether or not we need to perform `Math.floor` during sampling.
     */
    private boolean integerValued = false;

    /**
     * {@link Random} instance to be used for generating values from
     * the distribution.
     */
    private Random random;

    @MireMexCustomSerialization
    private transient Utilities utilities;

    /*
     * You should specify the points and the corresponding weights
     * of the Custom Distribution.
     *
     * @param points    `int` or `double` points of the distribution
     * @param weights   Non-negative `int` or `double` weights
     * (corresponding to the points). At least one weight should be
     * positive
     */

    public CustomDistribution(int[] points, int[] weights) {
        // The int[] weights are converted and padded to the length of points. The call then goes
        // through the (int[], double[]) constructor, so the integerValued flag is set on the way.
        this(points, intsAsDoubles(weights, points));
        integerValued = true;
    }

    public CustomDistribution(int[] points, int[] weights, Random random) {
        this(toDoubles(points), intsAsDoubles(weights, points), random);
        integerValued = true;
    }

    public CustomDistribution(int[] points, int[] weights, Utilities utilities) {
        this(toDoubles(points), intsAsDoubles(weights, points), utilities);
        integerValued = true;
    }

    public CustomDistribution(int[] points, double[] weights) {
        this(toDoubles(points), doublesResizedTo(weights, points));
        integerValued = true;
    }

    public CustomDistribution(int[] points, double[] weights, Random random) {
        this(toDoubles(points), doublesResizedTo(weights, points), random);
        integerValued = true;
    }

    public CustomDistribution(int[] points, double[] weights, Utilities utilities) {
        this(toDoubles(points), doublesResizedTo(weights, points), utilities);
        integerValued = true;
    }

    private static double[] toDoubles(int[] p) {
        double[] res = new double[p.length];
        for (int i = 0; i < p.length; i++) {
            res[i] = p[i];
        }
        return res;
    }

    public CustomDistribution(double[] points, int[] weights) {
        this(points, intsResizedAsDoubles(weights, points), INTERPOLATION_STEP);
    }

    public CustomDistribution(double[] points, int[] weights, Random random) {
        this(points, weights);
        this.random = random;
    }

    public CustomDistribution(double[] points, int[] weights, Utilities utilities) {
        this(points, weights);
        this.utilities = utilities;
    }

    public CustomDistribution(double[] points, double[] weights) {
        this(points, matchLength(weights, points), INTERPOLATION_STEP);
    }

    public CustomDistribution(double[] points, double[] weights, Random random) {
        this(points, weights);
        this.random = random;
    }

    public CustomDistribution(double[] points, double[] weights, Utilities utilities) {
        this(points, weights);
        this.utilities = utilities;
    }

    /**
     * The result always has the length of p. Missing weights become 0 and extra weights are
     * dropped.
     */
    private static double[] intsResizedAsDoubles(int[] w, double[] p) {
        double[] doubles = new double[p.length];
        for (int i = 0, c = Math.min(w.length, p.length); i < c; i++) {
            doubles[i] = w[i];
        }
        return doubles;
    }

    /**
     * The result has the length of the second argument, and values are copied from the first. For
     * example, a first argument of {5, 7} with a second argument of length 3 gives {5, 7, 0}.
     */
    private static double[] intsAsDoubles(int[] p, int[] w) {
        double[] doubles = new double[w.length];
        for (int i = 0, c = Math.min(p.length, w.length); i < c; i++) {
            doubles[i] = p[i];
        }
        return doubles;
    }

    private static double[] doublesResizedTo(double[] w, int[] p) {
        double[] doubles = new double[p.length];
        for (int i = 0, c = Math.min(w.length, p.length); i < c; i++) {
            doubles[i] = w[i];
        }
        return doubles;
    }

    private static double[] matchLength(double[] w, double[] p) {
        // When the lengths already match, the caller's own array is returned. The constructor then
        // sorts that array in place.
        return w.length == p.length ? w : Arrays.copyOf(w, p.length);
    }

    /*
     * You should specify the points and the corresponding weights
     * of the Custom Distribution, as well as the type of `interpolation`
     * that is to be used.
     */
    public CustomDistribution(double[] points, double[] weights, InterpolationType interpolationType) {
        /*
         * Parameters checks.
         */

        this.points = points;
        // The points and weights arrays are kept without copying. The sort below reorders them in
        // place, so the caller sees the sorted order.
        this.weights = weights;
        this.interpolationType = interpolationType;

        if (points.length != weights.length)
            throw EngineUtils.presentableError(utilities, UiMessages.LENGTHS_MISMATCH);
        if (points.length <= 1) {
            throw EngineUtils.presentableError(utilities, UiMessages.TOO_FEW_POINTS);
        }

        /*
         * Sorting points (along with the corresponding weights)
         * using simple (and slow) bubble sort.
         */
        boolean change;

        // Each weight is swapped together with its point, so every pair stays matched. Bubble sort
        // keeps equal points in their original order.
        do {
            change = false;
            for (int i = 0; i < points.length - 1; i++) {
                if (points[i + 1] < points[i]) {
                    double tmp = points[i];
                    points[i] = points[i + 1];
                    points[i + 1] = tmp;

                    tmp = weights[i];
                    weights[i] = weights[i + 1];
                    weights[i + 1] = tmp;

                    change = true;
                }
            }
        } while (change);

        /*
         * Checking that there are no repeating points.
         */
        for (int i = 0; i < points.length - 1; i++) {
            // After sorting, equal points are adjacent, so comparing neighbours finds every
            // duplicate.
            if (points[i] == points[i + 1]) {
                throw new RuntimeException(String.format(UiMessages.DUPLICATE_POINT, points[i]));
            }
        }

        /*
         * Checking that the weights are non-negative (the last one is not checked for step
         * interpolation, where it is not used).
         */
        for (int i = 0; i < weights.length; i++) {
            if (weights[i] < 0 && (i < weights.length - 1 || interpolationType != INTERPOLATION_STEP)) {
                throw new RuntimeException(String.format(UiMessages.NEGATIVE_WEIGHT, weights[i]));
            }
        }

        // For each interpolation type, cumulativeWeights[i] is the mass lying before points[i].
        // The index 0 entry is always 0.
        double accumWeight = 0;
        cumulativeWeights = new double[points.length];

        switch (interpolationType) {
            case CUSTOM_DISTRIBUTION_INTERPOLATION_NONE:
                for (int i = 0; i < weights.length; i++) {
                    // Exclusive prefix sums: weights {1, 2, 3} give {0, 1, 3} with total 6.
                    // Zero-weight points get the same entry as their successor.
                    cumulativeWeights[i] = accumWeight;
                    accumWeight += weights[i];
                }

                break;


            case CUSTOM_DISTRIBUTION_INTERPOLATION_STEP:
                for (int i = 1; i < points.length; i++) {
                    // This is the area of a step of height weights[i-1] between two points, and
                    // the last weight never contributes. For example, points {0, 2, 5} with
                    // weights {1, 3, x} give {0, 2, 11}.
                    accumWeight += (points[i] - points[i - 1]) * weights[i - 1];
                    cumulativeWeights[i] = accumWeight;
                }
                break;

            case CUSTOM_DISTRIBUTION_INTERPOLATION_LINEAR:
                for (int i = 1; i < points.length; i++) {
                    // This is the trapezoid area between neighbouring points. For example, points
                    // {0, 2} with weights {1, 3} give {0, 4}.
                    accumWeight += (points[i] - points[i - 1]) * (weights[i] + weights[i - 1]) / 2;
                    cumulativeWeights[i] = accumWeight;
                }
                break;

            default:
                throw new RuntimeException(String.format(UiMessages.UNSUPPORTED_INTERPOLATION_TYPE, interpolationType));
        }

        // A total of zero would leave uniform(0, 0) with nothing to choose between, so every form
        // must have positive mass.
        if (accumWeight <= 0) {
            throw EngineUtils.presentableError(utilities, UiMessages.NON_POSITIVE_TOTAL_WEIGHT);
        }

        totalWeight = accumWeight;
    }

    public CustomDistribution(TableFunction function) {
        this(function.getArguments(), function.getValues(),
                toInterpolationType(function.getInterpolationType()));
    }

    public CustomDistribution(double[] points, double[] weights, InterpolationType interpolationType, Random random) {
        this(points, weights, interpolationType);
        this.random = random;
    }

    public CustomDistribution(double[] points, double[] weights, InterpolationType interpolationType, Utilities utilities) {
        this(points, weights, interpolationType);
        this.utilities = utilities;
    }

    public CustomDistribution(TableFunction function, Random random) {
        this(function);
        this.random = random;
    }

    /*
     * Sampling from Custom Distribution.
     * Fixed distribution case.
     */
    public CustomDistribution(double[] points) {
        if (points == null || points.length == 0) {
            throw EngineUtils.presentableError(utilities, UiMessages.NO_POINTS);
        }

        // The caller's array is sorted in place. totalWeight = n - 1 is the index span that get()
        // maps u onto, and the STEP type marks interpolation between consecutive sorted points.
        Arrays.sort(points);
        this.points = points;
        this.totalWeight = points.length - 1;
        this.weights = null;
        this.cumulativeWeights = null;
        this.interpolationType = INTERPOLATION_STEP;
    }

    public CustomDistribution(double[] points, Utilities utilities) {
        this(points);
        this.utilities = utilities;
    }

    public CustomDistribution(double[] points, Random random) {
        this(points);
        this.random = random;
    }


    public CustomDistribution(int[] points) {
        if (points == null || points.length == 0) {
            throw EngineUtils.presentableError(utilities, UiMessages.NO_POINTS);
        }
        // The caller's int[] is sorted in place before it is copied. With the NONE type, get()
        // picks an index directly and never reads totalWeight.
        Arrays.sort(points);
        this.points = new double[points.length];
        for (int i = 0; i < points.length; i++) {
            this.points[i] = points[i];
        }
        this.totalWeight = points.length;
        this.weights = null;
        this.cumulativeWeights = null;
        this.interpolationType = INTERPOLATION_NONE;
    }

    public CustomDistribution(int[] points, Random random) {
        this(points);
        this.random = random;
    }

    public CustomDistribution(int[] points, Utilities utilities) {
        this(points);
        this.utilities = utilities;
    }


    /**
     * Returns appropriate {@link Random} instance for drawing values from this
     * distribution: either the instance hold by {@code this} object itself, or
     * the default one from the in-simulation {@link Utilities} instance.
     *
     * @return Returns {@code null} if neither a {@link Random} instance nor
     *         a {@link Utilities} instance is known to this object
     */
    private Random getRandom() {
        // When both are set, the generator from utilities takes priority over the own random.
        return utilities != null
                ? (utilities.getDefaultRandomGenerator())
                : this.random;
    }

    /**
     * Returns an integer from the distribution. Inverse transform
     * method is used.
     */
    public int getInt(Random random) {
        // Flooring rounds toward negative infinity, so -0.5 becomes -1, not 0.
        return (int) Math.floor(get(random));
    }

    /**
     * Returns a double random from the distribution.
     */
    public double get(Random random) {
        if (cumulativeWeights == null) {
            if (interpolationType == INTERPOLATION_STEP) {
                // u is a fractional index into the sorted points. ceil(u) is the right end of the
                // gap that u falls in.
                double u = Utilities.uniform(0, totalWeight, random);
                int left = (int) Math.ceil(u);
                int rightBegin = left;
                for (; ; ) {
                    rightBegin++;
                    if (rightBegin >= points.length || points[rightBegin] != points[left]) {
                        break;
                    }
                }
                // rightEnd is the last index of the run of points equal to points[left].
                // rightBegin then moves to the index just before that run.
                int rightEnd = rightBegin - 1;
                rightBegin = rightEnd;
                for (; ; ) {
                    rightBegin--;
                    if (rightBegin < 0 || points[rightBegin] != points[rightEnd]) {
                        break;
                    }
                }
                // If the run starts at index 0, there is no lower neighbour, so the lowest point
                // is returned.
                if (rightBegin < 0) {
                    return (points[0]);
                }
                if (rightEnd == rightBegin) {
                    return (points[rightEnd]);
                }

                // This is linear interpolation over the index range of a run. For example, {1, 3,
                // 7} with u = 1.5 gives 3 + 4 * 0.5 = 5. With {1, 4, 4, 6} and u = 0.5, the gap
                // spans two indices: 1 + 3 * 0.5 / 2 = 1.75.
                double ret = points[rightBegin] + ((points[rightEnd] - points[rightBegin]) * (u - rightBegin)) / (rightEnd - rightBegin);
                if (integerValued) {
                    ret = Math.floor(ret);
                }
                return ret;
            } else {
                // Every index is equally likely, so a repeated value is drawn in proportion to how
                // often it occurs.
                int num = Utilities.uniform_discr(0, points.length - 1, random);
                return points[num];
            }
        } else {
            // 0 <= cumulativeWeights[0] <= cumulativeWeights[1] <= ...
            //           ... <= cumulativeWeights[n] = totalWeight.
            // We are generating a random variable x (uniformly distributed
            // over [0, totalWeight)), find its corresponding point.

            double u = Utilities.uniform(0, totalWeight, random);

            // The loop ends with right = left + 1 and cumulativeWeights[left] <= u. If u <
            // cumulativeWeights[right], that upper bound also holds.
            int left = 0;
            int right = cumulativeWeights.length - 1;

            while (right - left > 1) {
                int mid = (left + right) / 2;
                if (u < cumulativeWeights[mid]) {
                    // We update the right point if the random variable is
                    // less than the cumulative weight at the middle point.
                    right = mid;
                } else {
                    // Otherwise we update the left point.
                    left = mid;
                }
            }

            if (interpolationType == INTERPOLATION_NONE) {
                // This covers u at or beyond the last boundary. A zero-weight point is never
                // returned: weights {1, 0, 1} give {0, 1, 1}, so u = 1.0 yields points[2].
                if (cumulativeWeights[right] <= u) {
                    return points[right];
                } else {
                    return points[left];
                }
            } else {
                // The segment between the two points has zero weight.
                if (cumulativeWeights[left] == cumulativeWeights[right]) {
                    return points[left];
                }

                // The density is constant inside a step segment, so a uniform position between the
                // two points is exact.
                if (interpolationType == INTERPOLATION_STEP) {
                    double ret =
                            Utilities.uniform(random) * (points[right] - points[left])
                                    + points[left];
                    if (integerValued) {
                        ret = Math.floor(ret);
                    }
                    return ret;
                } else {
                    // interpolation type is equal to interpolationTypeLinear
                    double linWeight1 = weights[left];
                    double linWeight2 = weights[right];
                    // Normalizing.
                    double avgLinWeight = (linWeight1 + linWeight2) / 2;
                    // After scaling, the two end weights average 1, so the density a + (b - a)x
                    // integrates to 1 over [0, 1]. For example, weights 1 and 3 become 0.5 and
                    // 1.5.
                    linWeight1 /= avgLinWeight;
                    linWeight2 /= avgLinWeight;

                    double cosWeight = sampleLinear(random,
                            linWeight1, linWeight2);
                    double ret = cosWeight * (points[right] - points[left])
                            + points[left];
                    if (integerValued) {
                        ret = Math.floor(ret);
                    }
                    return ret;
                }
            }
        }
    }


    /**
     * Returns an integer random from the distribution.
     *
     * @throws RuntimeException if no random number generator is available
     */
    public int getInt() {
        if (getRandom() == null) {
            throw EngineUtils.presentableError(utilities, UiMessages.NO_RANDOM_GENERATOR);
        }
        return getInt(getRandom());
    }

    /**
     * Returns a double random from the distribution.
     *
     * @throws RuntimeException if no random number generator is available
     */
    public double get() {
        if (getRandom() == null) {
            throw EngineUtils.presentableError(utilities, UiMessages.NO_RANDOM_GENERATOR);
        }
        return get(getRandom());
    }


    /**
     * Returns a double random from the distribution.
     *
     * @param min    the minimal value to be returned
     * @param max    the maximum value to be returned
     * @param offset the offset to be applied to the generated value
     * @param scale  the constant multiplier depending on the parameter
     */
    public double get(double min, double max, double offset, double scale, Random random) {
        // Reversed bounds are swapped. Equal bounds return at once without drawing a sample.
        if (min > max) {
            double tmp = max;
            max = min;
            min = tmp;
        } else if (min == max) {
            return min;
        }

        // With scale 0 every candidate equals offset. An offset outside [min, max] would make the
        // retry loop never end.
        if (scale == 0 && (offset < min || offset > max)) {
            throw new RuntimeException(UiMessages.OFFSET_OUT_OF_RANGE);
        }

        // This is rejection sampling with no retry limit. It ends only if the scaled and shifted
        // values can land inside [min, max], bounds included.
        for (; ; ) {
            double r = get(random) * scale + offset;
            if (!(r < min || r > max))
                return r;
        }
    }

    /**
     * Returns a double random from the distribution.
     *
     * @param min    the minimal value to be returned
     * @param max    the maximum value to be returned
     * @param offset the offset to be applied to the generated value
     * @param scale  the constant multiplier depending on the parameter
     */
    public double get(double min, double max,
                      double offset, double scale) {
        if (getRandom() == null) {
            throw EngineUtils.presentableError(utilities, UiMessages.NO_RANDOM_GENERATOR);
        }
        return get(min, max, offset, scale, getRandom());
    }

    /**
     * Returns the {@code String} representation of the custom distribution.
     */
    @Override
    public String toString() {
        StringBuilder msg = new StringBuilder(UiMessages.TO_STRING_HEADER);
        msg.append(EngineUtils.lineSeparator);

        appendDescription(msg);
        msg.append(EngineUtils.lineSeparator);
        msg.append(UiMessages.RANDOM_LABEL).append(getRandom() == null ? UiMessages.RANDOM_NOT_SET : UiMessages.RANDOM_SET);
        msg.append(EngineUtils.lineSeparator);
        // The point count is written directly before the header text.
        msg.append(points.length);

        if (weights != null) {
            msg.append(UiMessages.POINTS_AND_WEIGHTS_HEADER).append(EngineUtils.lineSeparator);
            for (int i = 0; i < points.length; i++) {
                msg.append(Utilities.format(points[i])).append('\t')
                        .append(Utilities.format(weights[i])).append(EngineUtils.lineSeparator);
            }
        } else {
            msg.append(UiMessages.POINTS_HEADER).append(EngineUtils.lineSeparator);
            // Unweighted listings are cut off after 100 points, and a "..." line marks the cut.
            int lim = Math.min(100, points.length);
            for (int i = 0; i < lim; i++) {
                msg.append(Utilities.format(points[i])).append(EngineUtils.lineSeparator);
            }

            if (points.length > 100) {
                msg.append("...").append(EngineUtils.lineSeparator);
            }
        }

        return msg.toString();
    }

    /**
     * Samples a value in [0, 1] from a linear density going from a to b by
     * the inverse transform method: (sqrt(a^2 + 2*(b-a)*u) - a) / (b - a),
     * where u is a uniform random in [0, 1), a = linWeight1, b = linWeight2.
     *
     * @return sampled value in [0, 1].
     */
    private double sampleLinear(Random random,
                                double linWeight1, double linWeight2) {
        // Equal end weights give a flat density. The formula below would also divide by zero here.
        if (linWeight1 == linWeight2) {
            return Utilities.uniform(random);
        } else {
            // This solves a*x + (b - a)*x^2/2 = u for x. For example, a = 0.5, b = 1.5, u = 0.5
            // gives (sqrt(1.25) - 0.5) / 1 ≈ 0.618.
            return (Math.sqrt(linWeight1 * linWeight1 + 2 * (linWeight2 - linWeight1)
                    * Utilities.uniform(random)) - linWeight1) / (linWeight2 - linWeight1);

        }
    }

    /**
     * The two enums are matched constant by constant, so adding a TableFunction type needs a case
     * here.
     */
    private static InterpolationType toInterpolationType(TableFunction.InterpolationType t) {
        switch (t) {
            case INTERPOLATION_NONE:    return INTERPOLATION_NONE;
            case INTERPOLATION_STEP:    return INTERPOLATION_STEP;
            case INTERPOLATION_LINEAR:  return INTERPOLATION_LINEAR;
            default: throw new RuntimeException(String.format(UiMessages.UNSUPPORTED_TABLE_FUNCTION_INTERPOLATION, t));
        }
    }
}
