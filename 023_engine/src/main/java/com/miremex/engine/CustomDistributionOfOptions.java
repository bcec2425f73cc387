/*
 * Draws enum constants at random, each with probability proportional to its non-negative weight.
 * The main constructor checks the arrays, then turns the weights into a running-sum array and a
 * total; the other two constructors run it first and only then store a Random or a Utilities.
 * get(Random) maps a uniform draw in [0, totalWeight) onto that running sum by binary search,
 * while get() and toString pick the generator through getRandom. A call to get() with neither
 * source set fails with a presentable error.
 */
package com.miremex.engine;

import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Random;

public class CustomDistributionOfOptions<E extends Enum<E>> implements Serializable {

    private static final long serialVersionUID = 8227797836954643838L;

    /**
     * Points of the discrete distribution.
     */
    private final E[] options;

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
     * {@link Random} instance to be used for generating values from
     * the distribution.
     */
    private Random random;

    @MireMexCustomSerialization
    private transient Utilities utilities;

    public CustomDistributionOfOptions(E[] options, double[] weights, Random random) {
        this(options, weights);
        this.random = random;
    }

    public CustomDistributionOfOptions(E[] options, double[] weights, Utilities utilities) {
        this(options, weights);
        this.utilities = utilities;
    }

    public CustomDistributionOfOptions(E[] options, double[] weights) {
        this.options = options;
        this.weights = weights;

        // Both arrays must match in length and hold at least two entries before any sum is built,
        // so later loops can index them in parallel.
        if (options.length != weights.length)
            throw EngineUtils.presentableError(utilities, UiMessages.LENGTHS_MISMATCH);
        if (options.length <= 1) {
            throw EngineUtils.presentableError(utilities, UiMessages.TOO_FEW_POINTS);
        }

        // checking that there are no repeating points (the last one is not checked)
        {
            // The EnumSet rejects a second occurrence of a constant by returning false from add.
            EnumSet<E> range = EnumSet.of(options[0]);
            for (int i = 1; i < options.length - 1; i++) {
                if (!range.add(options[i])) {
                    throw EngineUtils.runtimeError(UiMessages.DUPLICATE_POINT, new Object[]{options[i]});
                }
            }
        }

        // checking that the weights are non-negative
        for (int i = 0; i < weights.length; i++) {
            if (weights[i] < 0) {
                throw EngineUtils.runtimeError(UiMessages.NEGATIVE_WEIGHT, new Object[]{weights[i]});
            }
        }

        double accumWeight = 0;
        cumulativeWeights = new double[options.length];

        // Each slot holds the sum of the weights before it, so slot 0 is always 0; weights {1, 0,
        // 3} give {0, 1, 1} and a total of 4.
        for (int i = 0; i < weights.length; i++) {
            cumulativeWeights[i] = accumWeight;
            accumWeight += weights[i];
        }

        // All-zero weights leave the total at 0, which would make the uniform range empty, so that
        // case is rejected here.
        if (accumWeight <= 0) {
            throw EngineUtils.presentableError(utilities, UiMessages.NON_POSITIVE_TOTAL_WEIGHT);
        }

        totalWeight = accumWeight;
    }

    /**
     * For the {0, 1, 1} example, u = 0.5 narrows to left 0, right 1 and returns options[0], while
     * u = 2.5 or exactly 1 ends at left 1, right 2 and returns options[2]; the zero-weight option
     * 1 is never returned.
     */
    public E get(Random random) {
        double u = Utilities.uniform(0, totalWeight, random);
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
        // The search stops with u between two adjacent slots; when u has already reached the right
        // slot's start, that option owns it.
        if (cumulativeWeights[right] <= u) {
            return options[right];
        } else {
            return options[left];
        }
    }

    public E get() {
        if (getRandom() == null) {
            throw EngineUtils.presentableError(utilities, UiMessages.NO_RANDOM_GENERATOR);
        }
        return get(getRandom());
    }

    String describe() {
        StringBuilder b = new StringBuilder();
        appendDescription(b);
        return b.toString();
    }

    private void appendDescription(StringBuilder msg) {
        if (cumulativeWeights == null) {
            msg.append(UiMessages.DESCRIPTION_UNWEIGHTED);
            msg.append(UiMessages.DESCRIPTION_UNWEIGHTED_NONE).append(": ").append(options[0].getDeclaringClass().getSimpleName());
        }
    }

    @Override
    public String toString() {
        StringBuilder msg = new StringBuilder(UiMessages.TO_STRING_HEADER);
        msg.append(EngineUtils.lineSeparator);

        appendDescription(msg);
        msg.append(EngineUtils.lineSeparator);
        msg.append(UiMessages.RANDOM_LABEL).append(getRandom() == null ? UiMessages.RANDOM_NOT_SET : UiMessages.RANDOM_SET);
        msg.append(EngineUtils.lineSeparator);
        msg.append(options.length);

        if (weights != null) {
            msg.append(UiMessages.POINTS_AND_WEIGHTS_HEADER).append(EngineUtils.lineSeparator);
            for (int i = 0; i < options.length; i++) {
                msg.append(options[i]).append('\t')
                        .append(Utilities.format(weights[i])).append(EngineUtils.lineSeparator);
            }
        } else {
            msg.append(UiMessages.POINTS_HEADER).append(EngineUtils.lineSeparator);
            int lim = Math.min(100, options.length);
            for (int i = 0; i < lim; i++) {
                msg.append(options[i]).append(EngineUtils.lineSeparator);
            }

            if (options.length > 100) {
                msg.append("...").append(EngineUtils.lineSeparator);
            }
        }

        return msg.toString();
    }

    /**
     * A set Utilities takes precedence, so its default generator is used even when a Random was
     * also passed in.
     */
    private Random getRandom() {
        return utilities != null
            ? (utilities.getDefaultRandomGenerator())
            : this.random;
    }

}
