/*
 * TableFunction maps a double argument to a value taken from paired argument and value arrays. The
 * constructor validates its settings and then hands the data to setArgumentsAndValues, which sorts
 * the pairs by argument, rejects duplicate arguments and precomputes spline second derivatives or
 * a polynomial fit, depending on the interpolation type. get checks its cases in a fixed order:
 * INTERPOLATION_NONE exact lookup, then tables with fewer than two points, then the out-of-range
 * action (REPEAT may shift the argument into range), then interpolation inside the segment that
 * findSegment locates by binary search. The setters rebuild the cached spline or fit, and
 * readObject rebuilds the transient fitter after deserialization.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.solver.PolynomialFitter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

public class TableFunction implements Serializable {
	
	private static final long serialVersionUID = 1850888821115257512L;
	
	/**
	 * Selects how get computes values between table points.
	 */
	public static enum InterpolationType {
		INTERPOLATION_NONE, INTERPOLATION_STEP, INTERPOLATION_LINEAR, INTERPOLATION_SPLINE, INTERPOLATION_APPROXIMATION
	};

	/**
	 * Aliases of the enum constants, so callers can write TableFunction.INTERPOLATION_LINEAR.
	 */
	public static final InterpolationType
		INTERPOLATION_NONE = InterpolationType.INTERPOLATION_NONE,
		INTERPOLATION_STEP = InterpolationType.INTERPOLATION_STEP,
		INTERPOLATION_LINEAR = InterpolationType.INTERPOLATION_LINEAR,
		INTERPOLATION_SPLINE = InterpolationType.INTERPOLATION_SPLINE,
		INTERPOLATION_APPROXIMATION = InterpolationType.INTERPOLATION_APPROXIMATION;

	public static enum OutOfRangeAction {
		OUTOFRANGE_ERROR, OUTOFRANGE_NEAREST, OUTOFRANGE_CUSTOM, OUTOFRANGE_REPEAT, OUTOFRANGE_EXTRAPOLATE
	};

	public static final OutOfRangeAction OUTOFRANGE_ERROR = OutOfRangeAction.OUTOFRANGE_ERROR,
			OUTOFRANGE_NEAREST = OutOfRangeAction.OUTOFRANGE_NEAREST, OUTOFRANGE_CUSTOM = OutOfRangeAction.OUTOFRANGE_CUSTOM,
			OUTOFRANGE_REPEAT = OutOfRangeAction.OUTOFRANGE_REPEAT, OUTOFRANGE_EXTRAPOLATE = OutOfRangeAction.OUTOFRANGE_EXTRAPOLATE;

	private InterpolationType interpolationType;
	private OutOfRangeAction outOfRangeAction;
	private double outOfRangeDefaultValue;
	/**
	 * After setArgumentsAndValues these are ascending and distinct, and values[i] belongs to
	 * arguments[i]; secondDerivatives is filled only for spline interpolation, one entry per
	 * argument.
	 */
	private double[] arguments;
	private double[] values;
	private double[] secondDerivatives;
	/**
	 * Transient, so readObject has to rebuild it.
	 */
	private transient PolynomialFitter approximator;
	private int approximationOrder;
	
	/**
	 * Arguments are sorted in ascending order on creation
	 * 
	 * @param outOfRangeDefaultValue used if action is OUTOFRANGE_CUSTOM
	 */
	@Deprecated
	public TableFunction(double[] args, double[] vals, InterpolationType type, OutOfRangeAction action, double outOfRangeDefaultValue) {
		// Passes order 1; the order is validated only when the type is
		// INTERPOLATION_APPROXIMATION.
		this(args, vals, type, 1, action, outOfRangeDefaultValue);
	}

	/**
	 * Arguments are sorted in ascending order on creation
	 * 
	 * @param approximationOrder order of polynomial when using {@link TableFunction#INTERPOLATION_APPROXIMATION}
	 * @param outOfRangeDefaultValue used if action is OUTOFRANGE_CUSTOM
	 */
	public TableFunction(double[] args, double[] vals, InterpolationType type, int approximationOrder, OutOfRangeAction action, double outOfRangeDefaultValue) {
		// setArgumentsAndValues runs last because it reads interpolationType to decide what to
		// precompute.
		checkInterpolationType(type);
		this.interpolationType = type;
		if (this.interpolationType == INTERPOLATION_APPROXIMATION) {
			// Valid orders are 0 to args.length - 1; for example, 4 points allow orders 0 through
			// 3.
			checkApproximationOrder(approximationOrder,args);
		}
		this.approximationOrder = approximationOrder;
		checkOutOfRangeAction(action);
		this.outOfRangeAction = action;
		this.outOfRangeDefaultValue = outOfRangeDefaultValue;
		setArgumentsAndValues(args, vals);
	}

	/**
	 * Function value for given argument
	 */
	public double get(double argument) {
		// With no interpolation, only an exact argument match returns a value; anything else
		// throws, whatever the out-of-range action.
		if (interpolationType == INTERPOLATION_NONE) {
			if (arguments.length >= 2) {
				// findSegment returns the largest argument not above x, so comparing that one
				// entry is enough to find an exact match.
				int i = findSegment(argument);
				if (argument == arguments[i])
					return values[i];
			} else if (arguments.length == 1 && argument == arguments[0])
				return values[0];
			throw new RuntimeException(String.format(UiMessages.noInterpolationArgumentError, argument));
		}
		// special actions in case of out-of-range
		if (arguments.length < 2) {
			// An empty table or a one-point table cannot interpolate; one point returns its value
			// for its own argument, and an empty table yields NaN under NEAREST, EXTRAPOLATE and
			// REPEAT.
			final double singleValue;
			if (arguments.length == 1) {
				// return the single value in place argument is equal to this single value
				singleValue = values[0];
				if (argument == arguments[0]) {
					return singleValue;
				}
			} else {
				singleValue = Double.NaN;
			}
			// otherwise, apply out-of-range action
			switch (outOfRangeAction) {
			case OUTOFRANGE_ERROR:
				throw new RuntimeException(String.format(UiMessages.outOfRangeError, argument));
			case OUTOFRANGE_CUSTOM:
				return outOfRangeDefaultValue;
			case OUTOFRANGE_NEAREST:
			case OUTOFRANGE_EXTRAPOLATE:
			case OUTOFRANGE_REPEAT:
				return singleValue;
			}
		}
		// Only strictly outside [first, last]; the endpoints themselves go on to interpolation.
		if (argument < arguments[0] || arguments[arguments.length - 1] < argument) {
			switch (outOfRangeAction) {
			case OUTOFRANGE_ERROR:
				throw new RuntimeException(String.format(UiMessages.outOfRangeError, argument));
			case OUTOFRANGE_CUSTOM:
				return outOfRangeDefaultValue;
			case OUTOFRANGE_NEAREST:
				return argument < arguments[0] ? values[0] : values[values.length - 1];
			case OUTOFRANGE_REPEAT: {
				// Example with arguments 0..10: 23 gives q=2 and becomes 3; -7 gives q=0 (the cast
				// truncates toward zero), so 10 is added and it becomes 3; -17 gives q=-1, so 20
				// is added and it becomes 3.
				double cycleLength = arguments[arguments.length - 1] - arguments[0];
				int q = (int) ((argument - arguments[0]) / cycleLength);
				if (q > 0)
					argument -= q * cycleLength;
				else
					argument += (-q + 1) * cycleLength;
	
				// A result on the last argument, or pushed out by rounding, is mapped to the first
				// argument, since both ends of a cycle meet there.
				if (argument < arguments[0] || argument >= arguments[arguments.length - 1]) {
					// round off error of converting back and forth
					argument = arguments[0];
				}
				break;
			}
			// no special action on EXTRAPOLATE
			default:
				break; 
			}
		}

		switch (interpolationType) {
		// STEP holds the left point's value: for arguments {0,10} and values {5,7}, get(4) returns
		// 5.
		case INTERPOLATION_STEP: {
			int i = findSegment(argument);
			return values[i];
		}
		case INTERPOLATION_LINEAR: {
			int i = findSegment(argument);
			// i is the last index when the argument equals the last argument or lies above the
			// range; unless extrapolating, the last value is returned, otherwise the last segment
			// is extended; below the range i is already 0, the first segment.
			if (i == arguments.length - 1) {
				switch (outOfRangeAction) {
				case OUTOFRANGE_EXTRAPOLATE:
					i--;
					break;
				default:
					return values[arguments.length - 1];
				}
			}
			// For arguments {0,10} and values {5,7}, get(4) = 5 + 2*4/10 = 5.8.
			return values[i] + (values[i + 1] - values[i]) * (argument - arguments[i]) / (arguments[i + 1] - arguments[i]);
		}
		case INTERPOLATION_SPLINE: {
			int i = findSegment(argument);
			if (i == arguments.length - 1) {
				switch (outOfRangeAction) {
				case OUTOFRANGE_EXTRAPOLATE:
					i--;
					break;
				default:
					return values[arguments.length - 1];
				}
			}
			// a and b are the weights of the two ends and sum to 1; the second-derivative terms
			// vanish at both ends, so the curve passes through both table points.
			double h = arguments[i + 1] - arguments[i];
			double a = (arguments[i + 1] - argument) / h;
			double b = (argument - arguments[i]) / h;
	
			return a * values[i] + b * values[i + 1]
					+ (((a * a * a - a) * secondDerivatives[i] + (b * b * b - b)
							* secondDerivatives[i + 1]) * (h * h)) / 6;
		}
		case INTERPOLATION_APPROXIMATION:
			return approximator.evaluate(argument);
		default:
			throw new RuntimeException(String.format(UiMessages.unsupportedInterpolationType, interpolationType));
		}
	}

	/**
	 * Set arguments and values (independent and dependent variables) for table function
	 * @param args argument (independent variable) values
	 * @param vals function (dependent variable) values
	 */
	public void setArgumentsAndValues(double[] args, double[] vals) {
		// The arrays are kept by reference and sorted in place, so the caller's arrays are
		// reordered as well.
		this.arguments = args;
		this.values = vals;
		if (args.length != vals.length)
			throw EngineUtils.runtimeError(UiMessages.argumentsValuesLengthMismatch);

		// sort array in ascending order
		if (args.length > 1) {
			boolean swapOccurred;
			// Bubble sort that swaps arguments and values together so the pairs stay aligned;
			// passes repeat until one makes no swap.
			do {
				swapOccurred = false;
				for (int i = 0; i < args.length - 1; i++) {
					if (args[i + 1] < args[i]) {
						double temp = args[i];
						args[i] = args[i + 1];
						args[i + 1] = temp;
						temp = vals[i];
						vals[i] = vals[i + 1];
						vals[i + 1] = temp;
						swapOccurred = true;
					}
				}
			} while (swapOccurred);
			// check for equal arguments
			for (int i = 0; i < args.length - 1; i++) {
				// After sorting, equal arguments are adjacent; distinct arguments are needed for
				// the binary search and for nonzero segment widths in the interpolation divisions.
				if (args[i] == args[i + 1]) {
					throw new RuntimeException(String.format(UiMessages.duplicateArgument, args[i]));
				}
			}
		}

		// Calculate second derivatives for spline-interpolation
		if (interpolationType == INTERPOLATION_SPLINE)
			computeSplines();
		// Calculate polynomial coeffs for approximation
		if (interpolationType == INTERPOLATION_APPROXIMATION) {
			// The fit is recomputed from the new data each time the data change.
			initApproximator();
		}
	}

	/**
	 * @return argument (independent variable) values
	 */
	public double[] getArguments() {
		// The stored array itself; editing it changes lookups without re-sorting or recomputing
		// splines.
		return arguments;
	}

	/**
	 * @return function (dependent variable) values
	 */
	public double[] getValues() {
		return values;
	}

	/**
	 * @return number of pairs (argument - function value)
	 */
	public int getLength() {
		return arguments.length;
	}

	/**
	 * Returns the nearest table argument greater than x, taking the cycles
	 * of <b>OUTOFRANGE_REPEAT</b> into account; positive infinity if there is none.
	 */
	public double getNextArgument(double x) {		
		// REPEAT example with arguments {0,5,10}: x=12 gives adjustment -10 and x=2, so 15 is
		// returned; x=-3 gives adjustment 10 and x=7, so 10-10=0 is returned.
		if (arguments.length < 2) {
			if (arguments.length == 1 && x < arguments[0]) {
				return arguments[0];
			}
			return Double.POSITIVE_INFINITY;
		} else if (outOfRangeAction == OUTOFRANGE_REPEAT) {
			// do the same we do in get(x)
			double adjustment = 0;
			// Unlike get, this also remaps x equal to the last argument, so the next point lies in
			// the following cycle.
			if (x < arguments[0] || arguments[arguments.length - 1] <= x) {
				double cycleLength = arguments[arguments.length - 1] - arguments[0];
				int q = (int) ((x - arguments[0]) / cycleLength);
				if (q > 0)
					adjustment = -q * cycleLength;
				else
					adjustment = (-q + 1) * cycleLength;
	
				x = Utilities.limit(arguments[0], x + adjustment, arguments[arguments.length - 1]);
				// Landing on the last argument means the start of the next cycle: move to the
				// first argument and shift by one more cycle.
				if (x == arguments[arguments.length - 1]) {
					// round off error of converting back and forth
					x = arguments[0];
					adjustment -= cycleLength;
				}
			}
			int i = findSegment(x);
			return arguments[i + 1] - adjustment;
		} else {
			if (x < arguments[0]) {
				return arguments[0];
			} else if (arguments[arguments.length - 1] <= x) {
				return Double.POSITIVE_INFINITY;
			} else {
				return arguments[findSegment(x) + 1];
			}
		}
	}

	public void setInterpolationType(InterpolationType type) {
		// Setting the current type again returns early, so no spline or fit is recomputed.
		if (type == interpolationType) {
			return;
		}
		checkInterpolationType(type);
		this.interpolationType = type;
		// Calculate second derivatives for spline-interpolation
		if (arguments != null && interpolationType == INTERPOLATION_SPLINE)
			computeSplines();
		// Calculate polynomial coeffs for approximation
		if (interpolationType == INTERPOLATION_APPROXIMATION) {
			// The order is rechecked because the argument count may have changed since it was set.
			checkApproximationOrder(approximationOrder,arguments);
			initApproximator();
		}
	}

	public void setApproximationOrder(int approximationOrder) {
		// Validated before the equality check, so an invalid order throws even when it equals the
		// current one.
		checkApproximationOrder(approximationOrder,arguments);
		if (approximationOrder == this.approximationOrder) {
			return;
		}
		this.approximationOrder = approximationOrder;
		if (interpolationType == INTERPOLATION_APPROXIMATION) {
			initApproximator();
		}
	}

	public int getApproximationOrder() {
		return approximationOrder;
	}

	private void initApproximator() {
		approximator = new PolynomialFitter(approximationOrder, arguments, values);
		approximator.computeCoefficients(approximationOrder);
	}
	
	private static void checkInterpolationType(InterpolationType type) {
		if (type == null)
			throw EngineUtils.trimStackTrace(new IllegalArgumentException(
					String.format(UiMessages.invalidInterpolationType, type, "INTERPOLATION_NONE, INTERPOLATION_STEP, "
							+ "INTERPOLATION_LINEAR, INTERPOLATION_SPLINE, "
							+ "INTERPOLATION_APPROXIMATION")));
	}
	
	private static void checkApproximationOrder(int order, double [] arguments){
		// n points determine a polynomial of degree at most n-1.
		if((order<0)||(order>=arguments.length)) {
			throw EngineUtils.trimStackTrace(
					new IllegalArgumentException(String.format(UiMessages.invalidApproximationOrder,order)));
		}
	}

	public InterpolationType getInterpolationType() {
		return interpolationType;
	}

	public void setOutOfRangeAction(OutOfRangeAction action) {
		checkOutOfRangeAction(action);
		this.outOfRangeAction = action;
	}

	private void checkOutOfRangeAction(OutOfRangeAction action) {
		if (action == null)
			throw EngineUtils.trimStackTrace(new IllegalArgumentException(
					String.format(UiMessages.invalidOutOfRangeAction, action, "OUTOFRANGE_ERROR, OUTOFRANGE_NEAREST, "
							+ "OUTOFRANGE_CUSTOM, OUTOFRANGE_REPEAT, OUTOFRANGE_EXTRAPOLATE")));
	}

	public OutOfRangeAction getOutOfRangeAction() {
		return outOfRangeAction;
	}

	public void setOutOfRangeDefaultValue(double v) {
		this.outOfRangeDefaultValue = v;
	}
	
	public double getOutOfRangeDefaultValue() {
		return outOfRangeDefaultValue;
	}

	@Override
	public String toString() {
		// Lists the interpolation type, the out-of-range action (CUSTOM includes its default
		// value) and every argument and value pair.
		StringBuilder sb = new StringBuilder(UiMessages.tableFunctionHeader).append(EngineUtils.lineSeparator);
		switch (interpolationType) {
		case INTERPOLATION_NONE:
			sb.append(UiMessages.interpolationNoneLabel);
			break;
		case INTERPOLATION_STEP:
			sb.append(UiMessages.interpolationStepLabel);
			break;
		case INTERPOLATION_LINEAR:
			sb.append(UiMessages.interpolationLinearLabel);
			break;
		case INTERPOLATION_SPLINE:
			sb.append(UiMessages.interpolationSplineLabel);
			break;
		case INTERPOLATION_APPROXIMATION:
			sb.append(UiMessages.interpolationApproximationLabel);
			break;
		default:
			break;
		}
		sb.append(UiMessages.interpolationSuffix).append(EngineUtils.lineSeparator);
		// out of range action
		sb.append(UiMessages.outOfRangeActionLabel);
		switch (outOfRangeAction) {
		case OUTOFRANGE_ERROR:
			sb.append(UiMessages.outOfRangeErrorLabel);
			break;
		case OUTOFRANGE_NEAREST:
			sb.append(UiMessages.outOfRangeNearestLabel);
			break;
		case OUTOFRANGE_CUSTOM:
			sb.append(String.format(UiMessages.outOfRangeCustomFormat, outOfRangeDefaultValue));
			break;
		case OUTOFRANGE_REPEAT:
			sb.append(UiMessages.outOfRangeRepeatLabel);
			break;
		case OUTOFRANGE_EXTRAPOLATE:
			sb.append(UiMessages.outOfRangeExtrapolateLabel);
			break;
		default:
			break;
		}
		sb.append(EngineUtils.lineSeparator);
		// argument and values
		sb.append(arguments.length).append(UiMessages.pairCountSuffix).append(EngineUtils.lineSeparator);
		for (int i = 0; i < arguments.length; i++) {
			sb.append(Utilities.format(arguments[i])).append('\t').append(Utilities.format(values[i])).append(EngineUtils.lineSeparator);
		}
		return sb.toString();
	}
	
	// returns index of the argument that is less-or-equal to x
	// (0 if x is below the first argument)
	int findSegment(double x) {
		// binarySearch returns -(insertion point)-1 for a missing key, so -i-2 is the index before
		// the insertion point: for arguments {0,5,10}, x=7 gives -3 and then 1, x=12 gives 2, and
		// x=-1 gives -1 and is raised to 0.
		int i = Arrays.binarySearch(arguments, x);
		if (i < 0) {
			i = -i - 2;
			if (i < 0)
				i = 0;
		}
		return i;
	}

	/**
	 * Natural cubic spline, with the second derivative zero at both ends: the forward loop stores
	 * elimination factors in secondDerivatives and right-hand sides in u, then back substitution
	 * replaces them with the solution.
	 */
	private void computeSplines() {
		int n = arguments.length;
		double[] x = arguments;
		double [] f = values;
		secondDerivatives = new double[n];

		// special case for 0 and 1 length arrays (returns zero array)
		if (n < 2) {
			if (n == 1)
				secondDerivatives[0] = 0;
			return;
		}

		double u[] = new double[n];
		secondDerivatives[0] = u[0] = 0;

		for (int i = 1; i < n - 1; i++) { // decomposition loop of the tridiagonal algorithm.
			double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
			double p = sig * secondDerivatives[i - 1] + 2;
			secondDerivatives[i] = (sig - 1) / p;
			u[i] = (f[i + 1] - f[i]) / (x[i + 1] - x[i]) - (f[i] - f[i - 1])
					/ (x[i] - x[i - 1]);
			u[i] = (6 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
		}

		final double qn = 0;
		final double un = 0;
		// With qn and un both zero this evaluates to 0, the natural end condition.
		secondDerivatives[n - 1] = (un - qn * u[n - 2])
				/ (qn * secondDerivatives[n - 2] + 1);

		for (int k = n - 2; k >= 0; k--) // backsubstitution loop of the
			// tridiagonal algorithm.
			secondDerivatives[k] = secondDerivatives[k] * secondDerivatives[k + 1] + u[k];
	}
	
	/**
	 * Only the transient fitter needs rebuilding; secondDerivatives is restored with the other
	 * fields.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (interpolationType == INTERPOLATION_APPROXIMATION) {
			initApproximator();
		}
	}
}
