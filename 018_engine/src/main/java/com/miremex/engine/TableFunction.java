/*
 * Represents a function given as a table of argument/value points and evaluates it between and
 * beyond those points. Construction or setArgumentsAndValues sorts the two arrays together in
 * place, rejects duplicate arguments and, depending on the interpolation type, precomputes natural
 * cubic spline second derivatives or builds a PolynomialApproximator. get first applies the
 * out-of-range action, which may return early or remap the argument, then dispatches on the
 * interpolation type using findInterval's binary search over the sorted arguments. getNextArgument
 * walks the same breakpoints, including across periods when the table repeats. The transient
 * approximator is rebuilt after deserialization, while spline coefficients are serialized with the
 * arrays.
 */
package com.miremex.engine;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.v.PolynomialApproximator;
import com.miremex.engine.internal.x.MessageTemplates;
import com.miremex.engine.internal.x.RuntimeErrors;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

public class TableFunction implements Serializable {
    private static final long serialVersionUID = 1850888821115257512L;

    /**
     * These constants alias the nested enum values so callers can write
     * TableFunction.INTERPOLATION_LINEAR instead of naming the enum type.
     */
    public static final InterpolationType INTERPOLATION_NONE = InterpolationType.INTERPOLATION_NONE;
    public static final InterpolationType INTERPOLATION_STEP = InterpolationType.INTERPOLATION_STEP;
    public static final InterpolationType INTERPOLATION_LINEAR = InterpolationType.INTERPOLATION_LINEAR;
    public static final InterpolationType INTERPOLATION_SPLINE = InterpolationType.INTERPOLATION_SPLINE;
    public static final InterpolationType INTERPOLATION_APPROXIMATION = InterpolationType.INTERPOLATION_APPROXIMATION;

    public static final OutOfRangeAction OUTOFRANGE_ERROR = OutOfRangeAction.OUTOFRANGE_ERROR;
    public static final OutOfRangeAction OUTOFRANGE_NEAREST = OutOfRangeAction.OUTOFRANGE_NEAREST;
    public static final OutOfRangeAction OUTOFRANGE_CUSTOM = OutOfRangeAction.OUTOFRANGE_CUSTOM;
    public static final OutOfRangeAction OUTOFRANGE_REPEAT = OutOfRangeAction.OUTOFRANGE_REPEAT;
    public static final OutOfRangeAction OUTOFRANGE_EXTRAPOLATE = OutOfRangeAction.OUTOFRANGE_EXTRAPOLATE;

    public enum InterpolationType {
        INTERPOLATION_NONE,
        INTERPOLATION_STEP,
        INTERPOLATION_LINEAR,
        INTERPOLATION_SPLINE,
        INTERPOLATION_APPROXIMATION
    }

    public enum OutOfRangeAction {
        OUTOFRANGE_ERROR,
        OUTOFRANGE_NEAREST,
        OUTOFRANGE_CUSTOM,
        OUTOFRANGE_REPEAT,
        OUTOFRANGE_EXTRAPOLATE
    }

    private InterpolationType interpolationType;
    private OutOfRangeAction outOfRangeAction;

    private double outOfRangeDefaultValue;

    private double[] arguments;
    private double[] values;
    /**
     * Filled only by computeSplineCoefficients, one entry per point, and read only by the spline
     * branch of get.
     */
    private double[] secondDerivatives;


    /**
     * Transient because it is rebuilt from arguments, values and approximationOrder in
     * rebuildApproximation, including after deserialization in readObject.
     */
    private transient PolynomialApproximator approximation;
    /**
     * Kept even when the type is not approximation, so a later switch to approximation reuses it.
     */
    private int approximationOrder;

    /**
     * @deprecated use constructor with specified approximationOrder
     */
    @Deprecated
    public TableFunction(double[] argumentsView,
                         double[] valuesView,
                         InterpolationType interpolationType,
                         OutOfRangeAction outOfRangeAction,
                         double outOfRangeDefaultValue
                         ) {
        // Passes order 1; it is validated only for approximation, where 1 requires at least two
        // points.
        this(argumentsView, valuesView, interpolationType, 1, outOfRangeAction, outOfRangeDefaultValue);
    }

    public TableFunction(double[] argumentsView,
                         double[] valuesView,
                         InterpolationType interpolationType,
                         int approximationOrder,
                         OutOfRangeAction outOfRangeAction,
                         double outOfRangeDefaultValue
    ) {
        checkInterpolationType(interpolationType);
        this.interpolationType = interpolationType;

        if (this.interpolationType == INTERPOLATION_APPROXIMATION) {
            // Validated against argumentsView because the arguments field is not assigned until
            // setArgumentsAndValues runs below.
            checkApproximationOrder(approximationOrder, argumentsView);
        }

        this.approximationOrder = approximationOrder;

        checkOutOfRangeAction(outOfRangeAction);
        this.outOfRangeAction = outOfRangeAction;

        this.outOfRangeDefaultValue = outOfRangeDefaultValue;

        // Must run last: it reads interpolationType and approximationOrder to decide whether to
        // build spline coefficients or an approximator. The caller's arrays are stored and sorted
        // in place.
        setArgumentsAndValues(argumentsView, valuesView);
    }

    /**
     * returns the value of the function using the interpolation, out-of-range and constant modes specified while creating table function.
     *
     * @param argument argument to calculate function for
     * @return value of function for specified argument
     */
    public double get(double argument) {
        if (interpolationType == InterpolationType.INTERPOLATION_NONE) {
            if (arguments.length >= 2) {
                // findInterval returns 0 below the table and the last index above it, so only the
                // equality test decides whether the argument is a tabulated point.
                final int interval = findInterval(argument);
                if (argument == arguments[interval]) {
                    return values[interval];
                }
            } else if (arguments.length == 1 && argument == arguments[0]) {
                return values[0];
            }

            throw new RuntimeException(SharedUtils.formatSafe(MessageTemplates.VALUE_NOT_FOUND, argument));
        }

        // With zero or one point no interval exists, so the out-of-range action decides every
        // argument except an exact match on the single point.
        if (arguments.length < 2) {
            // Stays NaN for an empty table, so NEAREST, REPEAT and EXTRAPOLATE return NaN there.
            double value = Double.NaN;
            if (arguments.length == 1) {
                value = values[0];
                if (argument == arguments[0]) {
                    return value;
                }
            }

            switch (outOfRangeAction) {
            case OUTOFRANGE_ERROR:
                throw new RuntimeException(SharedUtils.formatSafe(MessageTemplates.ARGUMENT_OUT_OF_RANGE, argument));
            case OUTOFRANGE_NEAREST:
            case OUTOFRANGE_REPEAT:
            case OUTOFRANGE_EXTRAPOLATE:
                return value;
            case OUTOFRANGE_CUSTOM:
                return outOfRangeDefaultValue;
            }
        }

        // Only NEAREST and CUSTOM return here; REPEAT remaps the argument and EXTRAPOLATE leaves
        // it, both falling through to the interpolation switch.
        if (argument < arguments[0] || arguments[arguments.length - 1] < argument) {
            // Argument is outside of arguments range
            switch (outOfRangeAction) {
            case OUTOFRANGE_ERROR:
                throw new RuntimeException(SharedUtils.formatSafe(MessageTemplates.ARGUMENT_OUT_OF_RANGE, argument));
            case OUTOFRANGE_NEAREST:
                return argument < arguments[0] ? values[0] : values[values.length - 1];
            case OUTOFRANGE_CUSTOM:
                return outOfRangeDefaultValue;
            case OUTOFRANGE_REPEAT: {
                // shift argument inside range
                final double range = arguments[arguments.length - 1] - arguments[0];
                // The quotient is truncated toward zero. For arguments [0, 10]: 25 gives period 2
                // and maps to 5; -3 gives period 0, so the else branch adds one range to get 7;
                // -13 gives period -1 and adds two ranges to get 7.
                final int integralPeriod = (int) ((argument - arguments[0]) / range);
                if (integralPeriod > 0) {
                    argument = argument - integralPeriod * range;
                } else {
                    argument = argument + (-integralPeriod + 1) * range;
                }
                // handle boundary cases
                if (argument < arguments[0] || argument >= arguments[arguments.length - 1]) {
                    argument = arguments[0];
                }
                break;
            }
            case OUTOFRANGE_EXTRAPOLATE:
                //keep as is
                break;
            }
        }

        switch (interpolationType) {
        case INTERPOLATION_STEP: {
            // Below the table this yields values[0] and above it the last value, which is what
            // EXTRAPOLATE gives for a step function.
            final int interval = findInterval(argument);
            return values[interval];
        }
        case INTERPOLATION_LINEAR: {
            int interval = findInterval(argument);
            // The last index is reached only when the argument equals the last point, or lies
            // beyond it under EXTRAPOLATE, where stepping back one interval extends the final
            // segment.
            if (interval == arguments.length - 1) {
                if (outOfRangeAction != OutOfRangeAction.OUTOFRANGE_EXTRAPOLATE) {
                    return values[arguments.length - 1];
                }
                interval--;
            }
            // Example: arguments [0, 10], values [0, 5], argument 4 gives interval 0 and 0 + 5 * 4
            // / 10 = 2. Below the first point interval 0 extrapolates the first segment.
            return values[interval] + (values[interval + 1] - values[interval]) * (argument - arguments[interval])
                / (arguments[interval + 1] - arguments[interval]);
        }
        case INTERPOLATION_SPLINE:
            int interval = findInterval(argument);
            if (interval == arguments.length - 1) {
                if (outOfRangeAction != OutOfRangeAction.OUTOFRANGE_EXTRAPOLATE) {
                    return values[arguments.length - 1];
                }
                interval--;
            }
            // a and b are the linear weights of the two ends and sum to 1; the cubic terms add the
            // curvature from the precomputed second derivatives and vanish at both ends of the
            // interval.
            final double h = arguments[interval + 1] - arguments[interval];
            final double a = (arguments[interval + 1] - argument) / h;
            final double b = (argument - arguments[interval]) / h;
            return a * values[interval] + b * values[interval + 1]
                + ((a * a * a - a) * secondDerivatives[interval]
                       + (b * b * b - b) * secondDerivatives[interval + 1]) * (h * h) / 6.0;
        case INTERPOLATION_APPROXIMATION:
            // The approximator receives any argument that got this far, including extrapolated
            // ones.
            return approximation.evaluate(argument);
        }
        throw new RuntimeException(SharedUtils.formatSafe(MessageTemplates.UNKNOWN_INTERPOLATION_TYPE, interpolationType));
    }


    public void setArgumentsAndValues(double[] argumentsView,
                                      double[] valuesView) {
        this.arguments = argumentsView;
        this.values = valuesView;
        // The fields are assigned before this check, so a mismatch throws after the new arrays are
        // already stored.
        if (argumentsView.length != valuesView.length) {
            throw RuntimeErrors.wrap(MessageTemplates.ARRAY_LENGTH_MISMATCH);
        }

        // sort arguments and values
        if (argumentsView.length > 1) {
            // Repeated adjacent-swap passes until one pass makes no swap; each swap moves the
            // matching value too, keeping every pair aligned.
            while (true) {
                boolean isChanged = false;
                for (int i = 0; i < argumentsView.length - 1; i++) {
                    if (argumentsView[i + 1] < argumentsView[i]) {
                        isChanged = true;
                        // swap values i, i+1
                        double temp = argumentsView[i];
                        argumentsView[i] = argumentsView[i + 1];
                        argumentsView[i + 1] = temp;
                        double value = valuesView[i];
                        valuesView[i] = valuesView[i + 1];
                        valuesView[i + 1] = value;
                    }
                }
                if (!isChanged)
                    break;
            }

            // look for duplicates
            for (int i = 0; i < argumentsView.length - 1; i++) {
                if (argumentsView[i] == argumentsView[i + 1]) {
                    throw new RuntimeException(SharedUtils.formatSafe(MessageTemplates.DUPLICATE_ARGUMENT, argumentsView[i]));
                }
            }
        }

        // Coefficients depend on the point set, so they are recomputed on every array change.
        if (interpolationType == InterpolationType.INTERPOLATION_SPLINE) {
            computeSplineCoefficients();
        }

        if (interpolationType == InterpolationType.INTERPOLATION_APPROXIMATION) {
            rebuildApproximation();
        }
    }

    /**
     * Returns the stored, sorted array itself rather than a copy; spline coefficients and the
     * approximator are rebuilt only through setArgumentsAndValues or setInterpolationType.
     */
    public double[] getArguments() {
        return arguments;
    }

    public double[] getValues() {
        return values;
    }

    public int getLength() {
        return arguments.length;
    }

    /**
     * Returns the smallest tabulated point strictly greater than the current argument, or positive
     * infinity when none follows. With one point it returns that point only while the argument is
     * below it.
     */
    public double getNextArgument(double currentArgument) {
        if (arguments.length < 2) {
            if (arguments.length == 1 && currentArgument < arguments[0]) {
                return arguments[0];
            }
            return Double.POSITIVE_INFINITY;
        }
        if (outOfRangeAction != OutOfRangeAction.OUTOFRANGE_REPEAT) {
            if (currentArgument < arguments[0]) {
                return arguments[0];
            }
            if (arguments[arguments.length - 1] <= currentArgument) {
                return Double.POSITIVE_INFINITY;
            }

            // An exact match on arguments[i] gives interval i, so the result is arguments[i + 1],
            // strictly greater than the argument.
            int i = findInterval(currentArgument);
            return arguments[i + 1];
        }
        // deal with loop, cause arguments can be out of range
        double offset = 0;
        // Mirrors the REPEAT shift in get and remembers the offset so the found point can be moved
        // back into the caller's period. For arguments [0, 10, 20], 25 gives offset -20, maps to
        // 5, finds 10 and returns 30.
        if (currentArgument < arguments[0] || arguments[arguments.length - 1] <= currentArgument) {
            final double range = arguments[arguments.length - 1] - arguments[0];
            final int integralPeriod = (int) ((currentArgument - arguments[0]) / range);
            if (integralPeriod > 0) {
                offset = -integralPeriod * range;
            } else {
                offset = (-integralPeriod + 1) * range;
            }
            currentArgument = Utilities.limit(arguments[0], currentArgument + offset, arguments[arguments.length - 1]);
            // A value equal to the last point is treated as the first point of the next period,
            // e.g. -20 maps to 20, becomes 0 with offset 20, and returns 10 - 20 = -10.
            if (currentArgument == arguments[arguments.length - 1]) {
                currentArgument = arguments[0];
                offset -= range;
            }
        }

        final int i = findInterval(currentArgument);
        return arguments[i + 1] - offset;
    }

    public void setInterpolationType(InterpolationType interpolationType) {
        // An unchanged type returns early, skipping both null validation and any rebuild.
        if (interpolationType == this.interpolationType) {
                return;
        }
        checkInterpolationType(interpolationType);
        this.interpolationType = interpolationType;
        // The null check on arguments allows this to run before any arrays are stored.
        if (arguments != null && this.interpolationType == InterpolationType.INTERPOLATION_SPLINE) {
            computeSplineCoefficients();
        }
        // The type is assigned before the order check, so a table with too few points throws after
        // the type has already changed.
        if (this.interpolationType == INTERPOLATION_APPROXIMATION) {
            checkApproximationOrder(approximationOrder, arguments);
            rebuildApproximation();
        }
    }

    /**
     * setter for approximation order of function with approximation interpolation
     * @param approximationOrder order of approximation
     */
    public void setApproximationOrder(int approximationOrder) {
        // The order is validated against the current points even when the type is not
        // approximation.
        checkApproximationOrder(approximationOrder, arguments);
        if (approximationOrder == this.approximationOrder) {
            return;
        }
        this.approximationOrder = approximationOrder;
        if (interpolationType == INTERPOLATION_APPROXIMATION) {
            rebuildApproximation();
        }
    }

    public int getApproximationOrder() {
        return approximationOrder;
    }


    private void rebuildApproximation() {
        // A new approximator is built on each call from the current arrays and order.
        approximation = new PolynomialApproximator(approximationOrder, arguments, values);
        approximation.setOrder(approximationOrder);
    }

    private static void checkInterpolationType(InterpolationType interpolationType) {
        if (interpolationType == null)
            throw RuntimeErrors.wrap(new IllegalArgumentException(SharedUtils.formatSafe(MessageTemplates.NULL_INTERPOLATION_TYPE, interpolationType,
                    "INTERPOLATION_NONE"+", "+
                    "INTERPOLATION_STEP"+", "+
                    "INTERPOLATION_LINEAR"+", "+
                    "INTERPOLATION_SPLINE"+", "+
                    "INTERPOLATION_APPROXIMATION")));
    }

    private static void checkApproximationOrder(int approximationOrder, double[] arguments) {
        // Valid orders run from 0 to one less than the number of points; with four points, 0
        // through 3. An empty table rejects every order.
        if (approximationOrder < 0 || approximationOrder >= arguments.length) {
            throw RuntimeErrors.wrap(new IllegalArgumentException(SharedUtils.formatSafe(MessageTemplates.APPROXIMATION_ORDER_OUT_OF_RANGE, approximationOrder,
                    arguments.length)));
        }
    }

    public InterpolationType getInterpolationType() {
        return interpolationType;
    }

    public void setOutOfRangeAction(OutOfRangeAction outOfRangeAction) {
        this.checkOutOfRangeAction(outOfRangeAction);
        // No cached state depends on the action; get and getNextArgument read it at call time.
        this.outOfRangeAction = outOfRangeAction;
    }

    private void checkOutOfRangeAction(OutOfRangeAction outOfRangeAction) {
        if (outOfRangeAction == null)
            throw RuntimeErrors.wrap(new IllegalArgumentException(SharedUtils.formatSafe(MessageTemplates.NULL_OUT_OF_RANGE_ACTION, outOfRangeAction,
                    "OUTOFRANGE_ERROR"+", "+
                    "OUTOFRANGE_NEAREST"+", "+
                    "OUTOFRANGE_CUSTOM"+", "+
                    "OUTOFRANGE_REPEAT"+", "+
                    "OUTOFRANGE_EXTRAPOLATE")));
    }

    public OutOfRangeAction getOutOfRangeAction() {
        return outOfRangeAction;
    }

    public void setOutOfRangeDefaultValue(double outOfRangeCustomValue) {
        this.outOfRangeDefaultValue = outOfRangeCustomValue;
    }

    public double getOutOfRangeDefaultValue() {
        return outOfRangeDefaultValue;
    }

    @Override
    public String toString() {
        // The text has a header line, the interpolation name, the out-of-range action, the point
        // count, then one tab-separated argument and value per line.
        StringBuilder description = new StringBuilder(MessageTemplates.TO_STRING_HEADER).append(RuntimeErrors.NEWLINE);
        switch (interpolationType) {
        case INTERPOLATION_NONE:
            description.append(MessageTemplates.NONE_NAME);
            break;
        case INTERPOLATION_STEP:
            description.append(MessageTemplates.STEP_NAME);
            break;
        case INTERPOLATION_LINEAR:
            description.append(MessageTemplates.LINEAR_NAME);
            break;
        case INTERPOLATION_SPLINE:
            description.append(MessageTemplates.SPLINE_NAME);
            break;
        case INTERPOLATION_APPROXIMATION:
            description.append(MessageTemplates.APPROXIMATION_NAME);
            break;
        }
        description.append(MessageTemplates.INTERPOLATION_LABEL).append(RuntimeErrors.NEWLINE);

        description.append(MessageTemplates.OUT_OF_RANGE_LABEL);
        switch (outOfRangeAction) {
        case OUTOFRANGE_ERROR:
            description.append(MessageTemplates.ERROR_NAME);
            break;
        case OUTOFRANGE_NEAREST:
            description.append(MessageTemplates.NEAREST_NAME);
            break;
        case OUTOFRANGE_CUSTOM:
            // Only the custom action prints the configured default value.
            description.append(SharedUtils.formatSafe(MessageTemplates.DEFAULT_VALUE_FORMAT, outOfRangeDefaultValue));
            break;
        case OUTOFRANGE_REPEAT:
            description.append(MessageTemplates.REPEAT_NAME);
            break;
        case OUTOFRANGE_EXTRAPOLATE:
            description.append(MessageTemplates.EXTRAPOLATE_NAME);
            break;
        }
        description.append(RuntimeErrors.NEWLINE);

        description.append(arguments.length).append(MessageTemplates.POINTS_LABEL).append(RuntimeErrors.NEWLINE);
        for (int i = 0; i < arguments.length; i++) {
            description.append(Utilities.format(arguments[i])).append('\t').append(Utilities.format(values[i])).append(RuntimeErrors.NEWLINE);
        }
        return description.toString();
    }


    // index of the interval containing the argument, 0 for arguments below the first point
    int findInterval(double argument) {
        // Relies on arguments being sorted. For [0, 10, 20]: 15 gives -3, hence interval 1; -5
        // gives -1, hence -1, clamped to 0; 25 gives -4, hence 2, the last index.
        int where = Arrays.binarySearch(arguments, argument);
        if (where < 0) {
            where = -where - 2;
            if (where < 0)
                where = 0;
        }
        return where;
    }

    /**
     * External conditions u = 0: <br>
     * s''(x[0]) = 0, s''(x[n-1]) = 0
     */
    private void computeSplineCoefficients() {
        // Solves the tridiagonal system for a natural cubic spline, whose second derivative is
        // zero at both end points.
        final int n = arguments.length;
        final double[] x = arguments;
        final double[] y = values;
        secondDerivatives = new double[n];

        if (n < 2) {
            if (n == 1)
                secondDerivatives[0] = 0.0;
            return; // just a dot
        }

        final double[] u = new double[n];

        double sig;
        double p;
        u[0] = 0;
        secondDerivatives[0] = 0.0;
        // Forward sweep: secondDerivatives temporarily holds the elimination factors and u the
        // reduced right-hand side, each row using the previous row's results.
        for (int i = 1; i < n - 1; ++i) {
            sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            p = sig * secondDerivatives[i - 1] + 2.0;
            secondDerivatives[i] = (sig - 1.0) / p;
            u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            u[i] = (6.0 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
        }
        double qn = 0.0;
        double un = 0.0;

        // With qn and un zero this sets the last second derivative to zero, the natural end
        // condition.
        secondDerivatives[n - 1] = (un - qn * u[n - 2]) / (qn * secondDerivatives[n - 2] + 1.0);
        // Back substitution replaces each factor with the final second derivative. With two points
        // the loop above is skipped, both values are zero and the spline reduces to linear
        // interpolation.
        for (int k = n - 2; k >= 0; --k)
            secondDerivatives[k] = secondDerivatives[k] * secondDerivatives[k + 1] + u[k];

    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Only the approximator is transient; spline coefficients are restored by default
        // deserialization.
        if (interpolationType == InterpolationType.INTERPOLATION_APPROXIMATION) {
            rebuildApproximation();
        }
    }

}
