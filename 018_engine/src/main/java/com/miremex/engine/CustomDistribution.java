package com.miremex.engine;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.x.MessageTemplates;
import com.miremex.engine.internal.x.RuntimeErrors;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * Represents a custom distribution defined by a set of arguments and, optionally, their weights.
 */
public class CustomDistribution implements Serializable {

	/**
	 * Keep this value unchanged so that objects serialized earlier can still be deserialized.
	 */
	private static final long serialVersionUID = 370375483283313803L;
	
	/**
	 * Interpolation types of a custom distribution.
	 */
	public static enum InterpolationType {
		/**
		 *  No interpolation between the arguments
		 */
		CUSTOM_DISTRIBUTION_INTERPOLATION_NONE,
		/**
		 *  Step interpolation between the arguments
		 */
		CUSTOM_DISTRIBUTION_INTERPOLATION_STEP,
		/**
		 *  Linear interpolation between the arguments
		 */
		CUSTOM_DISTRIBUTION_INTERPOLATION_LINEAR
	}
	
	/**
	 * An interpolation type of no interpolation. The input data is treated as a distribution that may take
	 * only the specified arguments with the probabilities proportional to the specified weights. The distribution
	 * value can only take the specified arguments and no other values in the entire domain of argument values.
	 */
	public static final InterpolationType INTERPOLATION_NONE = InterpolationType.CUSTOM_DISTRIBUTION_INTERPOLATION_NONE;
	
	/**
	 * An interpolation type of a step function. The input data is treated as a probability density function value.
	 * The distribution value can take not only the specified arguments, but any other value in the domain
	 * of argument values, if the weight values for the surrounding arguments are positive.
	 */
	public static final InterpolationType INTERPOLATION_STEP = InterpolationType.CUSTOM_DISTRIBUTION_INTERPOLATION_STEP;
	
	/**
	 * An interpolation type of linear interpolation. The input data is treated as probability density values
	 * at the specified arguments, linearly interpolated between them. The distribution value can take any value
	 * inside the interval defined by the minimum and maximum arguments contained in the input data.
	 */
	public static final InterpolationType INTERPOLATION_LINEAR = InterpolationType.CUSTOM_DISTRIBUTION_INTERPOLATION_LINEAR;
	
	/**
	 * Not final, because the int-argument constructors set it only after delegating with
	 * this(...). When true, get() floors interpolated samples so that they stay whole numbers.
	 */
	private boolean integerValued = false;
	
	/**
	 * Used only when utilities is null; see getRandomGenerator().
	 */
	private Random random;
	
	/**
	 * Transient, so default Java serialization does not carry it. When it is set, its default
	 * generator takes precedence over random.
	 */
	@MireMexCustomSerialization
	private transient Utilities utilities;

	private final InterpolationType interpolationType;
	/**
	 * Sorted ascending once construction finishes. weights[i] always belongs to arguments[i].
	 */
	private final double[] arguments;
	private final double[] weights;

	/**
	 * Null only for the argument-only constructors. get(), appendDescription() and toString() use
	 * that null to select unweighted behaviour.
	 */
	private final double[] cumulativeWeights;
	/**
	 * Upper bound of the uniform draw in get(). Weighted constructors require it to be positive.
	 */
	private final double totalWeight;

	/** 
	 * Constructs a custom distribution using the given data.
	 * A custom distribution is defined as a set of (argument, weight) pairs. 
	 * The larger the weight, the more likely it is that the respective argument is returned by the {@link #get(Random)} method.<br/>
	 * @param arguments
	 * 	all discrete values that this distribution can return with positive probability
	 * @param weights
	 * 		probability weights to return each expected value
	 */
	public CustomDistribution(int[] arguments, int[] weights) {
		// The weights are padded with zeros or truncated to the number of arguments. The length
		// check in the main constructor therefore never fails on this path, and a missing weight
		// becomes 0.
		this(arguments, intsToDoublesOfLength(weights, arguments));
		this.integerValued = true;
	}

	/** 
	 * Constructs a custom distribution using the given data and given random object.
	 * A custom distribution is defined as a set of (argument, weight) pairs. 
	 * The larger the weight, the more likely it is that the respective argument is returned by the {@link #get(Random)} method.<br/>
	 * @param arguments
	 * 	all discrete values that this distribution can return with positive probability
	 * @param weights
	 * 		probability weights to return each expected value
	 * @param rnd
	 * 		the random object to be used.
	 */
	public CustomDistribution(int[] arguments, int[] weights, Random rnd) {
		this(toDoubles(arguments), intsToDoublesOfLength(weights, arguments), rnd);
		this.integerValued = true;
	}

	/** 
	 * Constructs a custom distribution using the given data and given Utilities object.
	 * A custom distribution is defined as a set of (argument, weight) pairs. 
	 * The larger the weight, the more likely it is that the respective argument is returned by the {@link #get(Random)} method.<br/>
	 * @param arguments
	 * 	all discrete values that this distribution can return with positive probability
	 * @param weights
	 * 		probability weights to return each expected value
	 * @param utilities
	 * 		the utilities object to be used.
	 */
	public CustomDistribution(int[] arguments, int[] weights, Utilities utilities) {
		this(toDoubles(arguments), intsToDoublesOfLength(weights, arguments), utilities);
		this.integerValued = true;
	}

	/** 
	 * Constructs a custom distribution using the given data.
	 * A custom distribution is defined as a set of (argument, weight) pairs. 
	 * The larger the weight, the more likely it is that the respective argument is returned by the {@link #get(Random)} method.<br/>
	 * @param arguments
	 * 		all discrete values that this distribution can return with positive probability
	 * @param weights
	 * 	probability weights to return each expected value
	 */
	public CustomDistribution(int[] arguments, double[] weights) {
		this(toDoubles(arguments), doublesToDoublesOfLength(weights, arguments));
		this.integerValued = true;
	}

	/** 
	 * Constructs a custom distribution using the given data and given random object.
	 * A custom distribution is defined as a set of (argument, weight) pairs. 
	 * The larger the weight, the more likely it is that the respective argument is returned by the {@link #get(Random)} method.<br/>
	 * @param arguments
	 * 		all discrete values that this distribution can return with positive probability
	 * @param weights
	 *  probability weights to return each expected value
	 * @param rnd
	 * 		the random object to be used.
	 */
	public CustomDistribution(int[] arguments, double[] weights, Random rnd) {
		this(toDoubles(arguments), doublesToDoublesOfLength(weights, arguments), rnd);
		this.integerValued = true;
	}

	/** 
	 * Constructs a custom distribution using the given data and given Utilities object.
	 * A custom distribution is defined as a set of (argument, weight) pairs. 
	 * The larger the weight, the more likely it is that the respective argument is returned by the {@link #get(Random)} method.<br/>
	 * @param arguments
	 * 		all discrete values that this distribution can return with positive probability
	 * @param weights
	 * 		probability weights to return each expected value
	 * @param utilities
	 * 		the utilities object to be used.
	 */
	public CustomDistribution(int[] arguments, double[] weights, Utilities utilities) {
		this(toDoubles(arguments), doublesToDoublesOfLength(weights, arguments), utilities);
		this.integerValued = true;
	}

	/** Converts the given array of ints to an array of doubles. */
	private static double[] toDoubles( int[] ints ){
		double[] doubles = new double[ ints.length ];
		for (int i = 0; i < ints.length; i++)
			doubles[i] = ints[i];
		return doubles;
	}
	
	/** 
	 * Constructs a custom distribution using the given data.
	 * A custom distribution is defined as a set of (argument, weight) pairs. 
	 * The larger the weight, the more likely it is that the respective argument is returned by the {@link #get(Random)} method.<br/>
	 * The interpolation type inside each interval between the given arguments is INTERPOLATION_STEP.
	 * @param arguments
	 * 		all discrete values that this distribution can return with positive probability
	 * @param weights
	 * probability weights to return each expected value
	 */
	public CustomDistribution(double[] arguments, int[] weights) {
		// Shorter weight arrays are padded with zeros and longer ones are truncated, so any length
		// is accepted.
		this(arguments, intsToDoublesMatching(weights, arguments), INTERPOLATION_STEP);
	}

	/** 
	 * Constructs a custom distribution using the given data and given random object.
	 * A custom distribution is defined as a set of (argument, weight) pairs. 
	 * The larger the weight, the more likely it is that the respective argument is returned by the {@link #get(Random)} method.<br/>
	 * The interpolation type inside each interval between the given arguments is INTERPOLATION_STEP.
	 * @param arguments
	 * 		all discrete values that this distribution can return with positive probability
	 * @param weights
	 * 		probability weights to return each expected value
	 * @param rnd
	 * 		the random object to be used.
	 * @see #CustomDistribution(double[], double[], Random)
	 */
	public CustomDistribution(double[] arguments, int[] weights, Random rnd) {
		this(arguments, weights);
		// Assigned only after the delegated constructor has validated the data.
		this.random = rnd;
	}

	/** 
	 * Constructs a custom distribution using the given data and given Utilities object.
	 * A custom distribution is defined as a set of (argument, weight) pairs. 
	 * The larger the weight, the more likely it is that the respective argument is returned by the {@link #get(Random)} method.<br/>
	 * The interpolation type inside each interval between the given arguments is INTERPOLATION_STEP.
	 * @param arguments
	 * 		all discrete values that this distribution can return with positive probability
	 * @param weights
	 * 		probability weights to return each expected value
	 * @param utilities
	 * 		the utilities object to be used.
	 */
	public CustomDistribution(double[] arguments, int[] weights, Utilities utilities) {
		this(arguments, weights);
		this.utilities = utilities;
	}

	/** 
	 * Constructs a custom distribution using the given data.
	 * A custom distribution is defined as a set of (argument, weight) pairs. 
	 * The larger the weight, the more likely it is that the respective argument is returned by the {@link #get(Random)} method.<br/>
	 * The interpolation type inside each interval between the given arguments is INTERPOLATION_STEP.
	 * @param arguments
	 * 		all values that this distribution can return with positive probability
	 * @param weights
	 * 		probability weights to return each expected value
	 */
	public CustomDistribution(double[] arguments, double[] weights) {
		// If the lengths already match, the caller's weights array itself is passed on and will be
		// reordered by the sort.
		this(arguments, doublesMatchingLength(weights, arguments), INTERPOLATION_STEP);
	}

	/** 
	 * Constructs a custom distribution using the given data and given random object.
	 * The interpolation type inside each interval between the given arguments is INTERPOLATION_STEP.
	 * @param arguments
	 * 		all values that this distribution can return with positive probability
	 * @param weights
	 * 		probability weights to return each expected value
	 * @param rnd
	 * 		the random object to be used.
	 */
	public CustomDistribution(double[] arguments, double[] weights, Random rnd) {
		this(arguments, weights);
		this.random = rnd;
	}

	/** 
	 * Constructs a custom distribution using the given data and given Utilities object.
	 * The interpolation type inside each interval between the given arguments is INTERPOLATION_STEP.
	 * @param arguments
	 * 		all values that this distribution can return with positive probability
	 * @param weights
	 * 		probability weights to return each expected value
	 * @param utilities
	 * 		the utilities object to be used.
	 */
	public CustomDistribution(double[] arguments, double[] weights, Utilities utilities) {
		this(arguments, weights);
		this.utilities = utilities;
	}

	/** Converts the given array of ints to an array of doubles, matches given array of doubles in length. */
	private static double[] intsToDoublesMatching(int[] ints, double[] doublesToMatch ){
		// The result always has the length of doublesToMatch. Extra ints are dropped, and missing
		// ones stay 0.
		double[] doubles = new double[ doublesToMatch.length ];
		for (int i = 0, end = Math.min(ints.length, doublesToMatch.length); i < end; i++)
			doubles[i] = ints[i];
		return doubles;
	}

	/** Converts the given array of ints to an array of doubles, matches given array length. */
	private static double[] intsToDoublesOfLength(int[] ints, int[] intsToMatch) {
		double[] doubles = new double[ intsToMatch.length ];
		for (int i = 0, end = Math.min(ints.length, intsToMatch.length); i < end; i++)
			doubles[i] = ints[i];
		return doubles;
	}

	/** Converts the given array of doubles to an array of doubles matching given array lengths. */
	private static double[] doublesToDoublesOfLength(double[] doubles, int[] intsToMatch) {
		double[] doublesOfLength = new double[ intsToMatch.length ];
		for (int i = 0, end = Math.min(doubles.length, intsToMatch.length); i < end; i++)
			doublesOfLength[i] = doubles[i];
		return doublesOfLength;
	}

	/** Returns given array if its length matches the other given array length, otherwise returns copy of it with same length */
	private static double[] doublesMatchingLength(double[] probablyMatching, double[] doublesToMatch) {
		// Returns the same array, not a copy, when the lengths match. Otherwise Arrays.copyOf pads
		// with zeros or truncates.
		if (probablyMatching.length == doublesToMatch.length)
			return probablyMatching;
		else
			return Arrays.copyOf(probablyMatching, doublesToMatch.length);
	}

	/** 
	 * Constructs a custom distribution using the given data.
	 * A custom distribution is defined as a set of (argument, weight) pairs. 
	 * The larger the weight, the more likely it is that the respective argument is returned by the {@link #get(Random)} method.<br/>
	 * The given arrays are sorted in place by argument.
	 * @param arguments
	 * 	all values that this distribution can return with positive probability (of type double)
	 * @param weights
	 * 		probability weights to return each expected value
	 * @param interpolationType
	 * 		preferred type of interpolation inside intervals of the values of <code>arguments</code> parameter
	 */
	public CustomDistribution(double[] arguments, double[] weights, InterpolationType interpolationType) {
		// The given arrays are stored, not copied, and the sort below reorders them in place. The
		// caller sees them sorted afterwards and must not change them later.
		this.arguments = arguments;
		this.weights = weights;
		this.interpolationType = interpolationType;
		
		if (arguments.length != weights.length) {
			// utilities is still null at this point, because wrapper constructors assign it only
			// after this(...) returns.
			throw RuntimeErrors.error(utilities, MessageTemplates.LENGTH_MISMATCH);
		}
		// At least two pairs are needed, since STEP and LINEAR need at least one interval.
		if (arguments.length <= 1) {
			throw RuntimeErrors.error(utilities, MessageTemplates.TOO_FEW_ARGUMENTS);
		}
		
		// Bubble sort by argument. Each weight is swapped together with its argument so that the
		// pairs stay aligned. It repeats until a full pass makes no swap.
		boolean done;
		do {
			done = true;
			for(int i=0; i<arguments.length-1;i++) {
				if (arguments[i+1]<arguments[i]) {
					done = false;
					double arg = arguments[i];
					arguments[i] = arguments[i+1];
					arguments[i+1] = arg;
					double w = weights[i];
					weights[i] = weights[i+1];
					weights[i+1] = w;
				}
			}
		} while(!done);
		
		// Comparing neighbours is enough only because the arrays are already sorted. Equal
		// arguments would give a zero-width interval.
		for(int i=0; i<arguments.length-1;i++) {
			if (arguments[i] == arguments[i+1]) {
				throw new RuntimeException(SharedUtils.formatSafe(MessageTemplates.DUPLICATE_ARGUMENT, arguments[i]));
			}
		}
		
		for(int i=0; i<weights.length;i++) {
			if (weights[i]<0 && (i<weights.length-1 || interpolationType != INTERPOLATION_STEP)) {
				throw new RuntimeException(SharedUtils.formatSafe(MessageTemplates.NEGATIVE_WEIGHT, weights[i]));
			}
		}
		
		// cumulativeWeights[0] is always 0. In STEP and LINEAR it stays at the array default, and
		// in NONE it is written explicitly.
		double w = 0;
		this.cumulativeWeights = new double[arguments.length];
		switch (interpolationType) {
		case CUSTOM_DISTRIBUTION_INTERPOLATION_NONE:
			// Exclusive prefix sums: argument i owns the range [cw[i], cw[i+1]), and the last one
			// owns [cw[n-1], total). Example: weights {1,3,2} give cw {0,1,4} and total 6.
			for (int i=0; i<weights.length; i++) {
				this.cumulativeWeights[i] = w;
				w += weights[i];
			}
			break;
		case CUSTOM_DISTRIBUTION_INTERPOLATION_STEP:
			// cw[i] is the area under the step density up to arguments[i]. Weight i holds on
			// [a[i], a[i+1]), so the last weight never contributes. Example: arguments {0,2,5}
			// with weights {1,3,x} give cw {0,2,11}.
			for (int i=1; i<arguments.length; i++) {
				w += (arguments[i]-arguments[i-1])*weights[i-1];
				this.cumulativeWeights[i] = w;
			}
			break;
		case CUSTOM_DISTRIBUTION_INTERPOLATION_LINEAR:
			// Trapezoid areas between neighbouring arguments. Example: arguments {0,2,4} with
			// weights {1,3,1} give cw {0,4,8}.
			for (int i=1; i<arguments.length; i++) {
				w += (arguments[i]-arguments[i-1])*(weights[i]+weights[i-1])/2;
				this.cumulativeWeights[i] = w;
			}
			break;
		default:
			throw new RuntimeException(SharedUtils.formatSafe(MessageTemplates.UNSUPPORTED_INTERPOLATION_TYPE, interpolationType));
		}
		// A positive total is required for the uniform draw in get(). For example, all-zero
		// weights are rejected here.
		if (w<=0) {
			throw RuntimeErrors.error(utilities, MessageTemplates.NON_POSITIVE_TOTAL_WEIGHT);
		}
		// In STEP and LINEAR this equals cumulativeWeights[n-1]. In NONE it exceeds that value by
		// the last weight.
		this.totalWeight = w;
	}

	/** 
	 * Constructs a custom distribution using the arguments, values and interpolation type of the given TableFunction.
	 * @param fun
	 * 	the TableFunction from which this custom distribution is built
	 */
	public CustomDistribution(TableFunction fun) {
		// The TableFunction's interpolation type is mapped one-to-one; its arrays go through the
		// same validation and sorting.
		this(fun.getArguments(), fun.getValues(), toInterpolationType(fun.getInterpolationType()));
	}

	/** 
	 * Constructs a custom distribution using the given data and random generator.
	 * @param arguments
	 * 	all values that this distribution can return with positive probability (of type double)
	 * @param weights
	 * 		probability weights to return each expected value
	 * @param interpolationType
	 * 		preferred type of interpolation inside intervals of the values of <code>arguments</code> parameter
	 * @param rnd
	 * 		the random number generator to use
	 */
	public CustomDistribution(double[] arguments, double[] weights, InterpolationType interpolationType, Random rnd) {
		this(arguments, weights, interpolationType );
		this.random = rnd;
	}

	/** 
	 * Constructs a custom distribution using the given data and Utilities object.
	 * @param arguments
	 * 	all values that this distribution can return with positive probability (of type double)
	 * @param weights
	 * 		probability weights to return each expected value
	 * @param interpolationType
	 * 		preferred type of interpolation inside intervals of the values of <code>arguments</code> parameter
	 * @param utilities
	 * 		the utilities object to use
	 */
	public CustomDistribution(double[] arguments, double[] weights, InterpolationType interpolationType, Utilities utilities) {
		this(arguments, weights, interpolationType);
		this.utilities = utilities;
	}

	/** 
	 * Constructs a custom distribution using the given TableFunction and random generator.
	 * @param fun
	 * 	the TableFunction from which this custom distribution is built
	 * @param rnd
	 * 		the random number generator to use
	 */
	public CustomDistribution(TableFunction fun, Random rnd) {
		this(fun);
		this.random = rnd;
	}

	/**
	 * Constructs a custom distribution with the given data.<br/>
	 * A custom distribution defined by a set of possible arguments, which will be returned with equal probability.
	 * The interpolation type between the arguments, given in specified parameter, is INTERPOLATION_STEP.
	 * The given array is sorted in place.
	 * @param arguments
	 * 	all discrete values that this distribution can return with positive probability
	 */
	public CustomDistribution(double[] arguments) {
		if (arguments==null || arguments.length==0) {
			throw RuntimeErrors.error(utilities, MessageTemplates.NO_ARGUMENTS);
		}
		// Arrays.sort orders the caller's array in place. Duplicates and a single argument are
		// both accepted here.
		Arrays.sort(arguments);
		this.arguments = arguments;
		// n arguments form n-1 intervals. In get(), the draw r in [0, n-1] picks the interval, and
		// its fraction gives the position inside it.
		this.totalWeight = arguments.length - 1;
		this.weights = null;
		this.cumulativeWeights = null;
		this.interpolationType = INTERPOLATION_STEP;
	}

	/**
	 * Constructs a custom distribution with the given data and Utilities object to use.<br/>
	 * A custom distribution defined by a set of possible arguments, which will be returned with equal probability.
	 * The interpolation type between the arguments, given in specified parameter, is INTERPOLATION_STEP.
	 * @param arguments
	 * 	all discrete values that this distribution can return with positive probability
	 * @param utilities
	 * 		the utilities object to use
	 */
	public CustomDistribution(double[] arguments, Utilities utilities) {
		this(arguments);
		this.utilities = utilities;
	}

	/**
	 * Constructs a custom distribution with the given data and random generator.<br/>
	 * A custom distribution defined by a set of possible arguments, which will be returned with equal probability.
	 * The interpolation type between the arguments, given in specified parameter, is INTERPOLATION_STEP.
	 * @param arguments
	 * 	all discrete values that this distribution can return with positive probability
	 * @param random
	 * 		the random number generator to use
	 */
	public CustomDistribution(double[] arguments, Random random) {
		this(arguments);
		this.random = random;
	}

	/**
	 * Constructs a custom distribution with the given data.<br/>
	 * A custom distribution defined by a set of possible arguments, which will be returned with equal probability.
	 * The interpolation type between the arguments, given in specified parameter, is INTERPOLATION_NONE.
	 * The given array is sorted in place.
	 * @param arguments
	 * 	all discrete values that this distribution can return with positive probability
	 */
	public CustomDistribution(int[] arguments) {
		if (arguments==null || arguments.length==0) {
			throw RuntimeErrors.error(utilities, MessageTemplates.NO_ARGUMENTS);
		}
		// The caller's int array is sorted in place before it is copied. Duplicates are kept, so a
		// repeated value is returned proportionally more often.
		Arrays.sort(arguments);
		this.arguments = new double[arguments.length];
		for (int i=0; i< arguments.length; i++) {
			this.arguments[i] = arguments[i];
		}
		this.totalWeight = arguments.length;
		this.weights = null;
		this.cumulativeWeights = null;
		this.interpolationType = INTERPOLATION_NONE;
	}

	/**
	 * Constructs a custom distribution with the given data and random generator.<br/>
	 * A custom distribution defined by a set of possible arguments, which will be returned with equal probability.
	 * The interpolation type between the arguments, given in specified parameter, is INTERPOLATION_NONE.
	 * @param arguments
	 * 	all discrete values that this distribution can return with positive probability
	 * @param random
	 * 		the random number generator to use
	 */
	public CustomDistribution(int[] arguments, Random random) {
		this(arguments);
		this.random = random;
	}

	/**
	 * Constructs a custom distribution with the given data and Utilities object.<br/>
	 * A custom distribution defined by a set of possible arguments, which will be returned with equal probability.
	 * The interpolation type between the arguments, given in specified parameter, is INTERPOLATION_NONE.
	 * @param arguments
	 * 	all discrete values that this distribution can return with positive probability
	 * @param utilities
	 * 		the utilities object to use
	 */
	public CustomDistribution(int[] arguments, Utilities utilities) {
		this(arguments);
		this.utilities = utilities;
	}

	/** Returns the default generator of the Utilities object if present, otherwise the given random object. */
	private Random getRandomGenerator() {
		// utilities wins whenever it is set, even if a Random was also given.
		return utilities !=null ? utilities.getDefaultRandomGenerator() : random;
	}
	
	/** 
	 * Returns an int number, randomly sampled from this custom distribution
	 * using the given random number generator: the floor of {@link #get(Random)}.
	 * @param rnd
	 * 	random number generator to use
	 * @return	int random number, sampled from this distribution
	 */
	public int getInt(Random rnd) {
		// The floor is taken before the cast, so negative samples round down; for example, -0.5
		// gives -1. Doubles outside the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
		return (int) Math.floor(get(rnd));
	}

	/** 
	 * Returns a double number, randomly sampled from this custom distribution
	 * using the given random number generator.
	 * @param rnd
	 * 	random number generator to use
	 * @return	double random number, sampled from this distribution
	 */
	public double get(Random rnd) {
		if (cumulativeWeights==null) {
			// Unweighted STEP: every interval between neighbouring sorted arguments gets equal
			// probability, and the value is interpolated linearly inside it. Example: arguments
			// {0,10,20} with r=1.25 give 10+10*0.25=12.5.
			if (interpolationType == INTERPOLATION_STEP) {
				double r = Utilities.uniform(0,totalWeight, rnd);
				// Runs of equal arguments are merged into one span, so a duplicate value widens
				// the neighbouring interval instead of creating a zero-width one.
				int lower = (int) Math.ceil(r);
				int upper = lower;
				// find the last argument equal to the one at the sampled index
				do {
					upper++;
				} while (upper < arguments.length && arguments[upper] == arguments[lower]);
				upper--;
				lower--;
				// find the nearest preceding argument that differs from it
				while (lower >= 0 && arguments[lower] == arguments[upper]) {
					lower--;
				}
				// No differing argument exists below the sampled index, for example with a single
				// argument, so the smallest argument is returned.
				if (lower < 0) {
					return arguments[0];
				}
				if (upper == lower) {
					return arguments[upper];
				}
				double val = arguments[lower] + (arguments[upper] - arguments[lower]) * (r - lower) / (upper - lower);
				return integerValued ? Math.floor(val) : val;
			}
			// Unweighted NONE: picks one of the sorted arguments by index, with no interpolation.
			int interval = Utilities.uniform_discr(0, arguments.length-1, rnd);
			return arguments[interval];
		}

		// Binary search keeps cw[i_min] <= r and ends with i_max == i_min+1, which selects the
		// interval or slot that contains r.
		double r = Utilities.uniform(0,totalWeight, rnd);
		int i_min = 0;
		int i_max = cumulativeWeights.length-1;
		while (i_max-i_min>1) {
			int i = (i_min+i_max)/2;
			if (r<cumulativeWeights[i]) {
				i_max=i;
			} else {
				i_min=i;
			}
		}
		if (interpolationType == INTERPOLATION_NONE) {
			// cw[i_max] <= r can only hold when r lies in the last argument's slot [cw[n-1],
			// total). Example with cw {0,1,4} and total 6: r=0.5 gives arg 0, r=2 gives arg 1, and
			// r=5 gives arg 2.
			if (cumulativeWeights[i_max]<=r) {
				return arguments[i_max];
			} else {
				return arguments[i_min];
			}
		}
		// A zero-area interval returns its left end. This also keeps the LINEAR branch from
		// dividing by s=0.
		if (cumulativeWeights[i_min] == cumulativeWeights[i_max]) {
			return arguments[i_min];
		}
		if (interpolationType == INTERPOLATION_STEP) {
			// The density is constant inside the chosen interval, so a second independent uniform
			// draw positions the value. Each STEP or LINEAR sample therefore consumes two numbers
			// from rnd.
			double val = Utilities.uniform(rnd)*(arguments[i_max]-arguments[i_min])+arguments[i_min];
			return integerValued ?  Math.floor(val) : val;
		}
		double w1 = weights[i_min];
		double w2 = weights[i_max];
		// Scales w1 and w2 so that their mean is 1. The linear density on [0,1] then integrates to
		// 1, which sampleLinear's inverse CDF assumes.
		double s = (w1+w2)/2;
		w1 /= s;
		w2 /= s;
		double r2 = sampleLinear( rnd, w1,w2);
		// Maps the [0,1] sample onto the chosen interval.
		r2 = r2*(arguments[i_max]-arguments[i_min])+arguments[i_min];
		return integerValued ? Math.floor(r2) : r2;
	}

	/** 
	 * Returns a double number, randomly sampled from this custom distribution,
	 * using the default generator of the Utilities object if present, otherwise the given random object.
	 * @return double random number, sampled from this distribution
	 */
	public double get() {
		if (getRandomGenerator()==null) {
			throw RuntimeErrors.error(utilities, MessageTemplates.NO_RANDOM_GENERATOR);
		}
		return get(getRandomGenerator());
	}

	/** 
	 * Returns an int number, randomly sampled from this custom distribution,
	 * using the default generator of the Utilities object if present, otherwise the given random object.
	 * @return int random number, sampled from this distribution
	 */
	public int getInt() {
		if (getRandomGenerator()==null) {
			throw RuntimeErrors.error(utilities, MessageTemplates.NO_RANDOM_GENERATOR);
		}
		return getInt(getRandomGenerator()); 
	}

	/** 
	 * Returns a double number, randomly sampled from the given truncated custom distribution.
	 * That is, a custom distribution, linearly transformed with given shift and scale, then truncated (all values outside of given interval are rejected).
	 * In case of zero scale parameter (degenerate distribution) the result is <code>shift</code>, which must lie
	 * in the [min(a,b)..max(a,b)] interval.
	 * 
	 * @see CustomDistribution#get(Random) 
	 * @param a
	 * 		lower limit of the interval for generated random values
	 * @param b
	 * 		upper limit of the interval for generated random values
	 * @param shift
	 * 		linear transformation shift
	 * @param scale
	 * 		linear transformation scale
	 * @param rnd
	 * 		random number generator to use
	 * @return double	random number, sampled from this distribution
	 */
	public double get(double a, double b, double shift, double scale, Random rnd) {
		// Orders the bounds so that a < b. Equal bounds return a at once without sampling.
		if (a>b) {
			double t=b;
			b=a;
			a=t;
		} else if (a==b) {
			return a;
		}
		// With zero scale every sample equals shift, so a shift outside [a,b] would make the
		// rejection loop below run forever.
		if (scale==0. && (shift<a || shift>b)) {
			throw new RuntimeException(MessageTemplates.ZERO_SCALE_OUTSIDE_TRUNCATION);
		}
		double r;
		// Rejection sampling: it only ends once a transformed sample falls within [a,b]. Example:
		// a sample of 3 with scale 2 and shift 10 gives 16.
		do {
			r = get(rnd)*scale+shift;
		} while (r<a || r>b);
		return r;
	}

	/** 
	 * Returns a double number, randomly sampled from the given truncated custom distribution,
	 * using the default generator of the Utilities object if present, otherwise the given random object.
	 * That is, a custom distribution, linearly transformed with given shift and scale, then truncated (all values outside of given interval are rejected).
	 * In case of zero scale parameter (degenerate distribution) the result is <code>shift</code>, which must lie
	 * in the [min(a,b)..max(a,b)] interval.
	 * 
	 * @see CustomDistribution#get(Random) 
	 * @param a
	 * 		lower limit of the interval for generated random values
	 * @param b
	 * 		upper limit of the interval for generated random values
	 * @param shift
	 * 		linear transformation shift
	 * @param scale
	 * 		linear transformation scale
	 * @return double	random number, sampled from this distribution
	 */
	public double get(double a, double b, double shift, double scale) {
		if (getRandomGenerator()==null) {
			throw RuntimeErrors.error(utilities, MessageTemplates.NO_RANDOM_GENERATOR);
		}
		return get(a, b, shift, scale, getRandomGenerator()); 
	}

	String describe() {
		StringBuilder sb = new StringBuilder();
		appendDescription(sb);
		return sb.toString();
	}

	private void appendDescription(StringBuilder sb) {
		if (cumulativeWeights==null) {
			sb.append(MessageTemplates.UNWEIGHTED_DESCRIPTION);
			sb.append(interpolationType == INTERPOLATION_STEP ? MessageTemplates.UNWEIGHTED_STEP_DESCRIPTION : MessageTemplates.UNWEIGHTED_DISCRETE_DESCRIPTION);
		} else {
			sb.append(MessageTemplates.WEIGHTED_DESCRIPTION);
			switch (interpolationType) {
			case CUSTOM_DISTRIBUTION_INTERPOLATION_NONE:
				sb.append(MessageTemplates.NO_INTERPOLATION_DESCRIPTION);
				break;
			case CUSTOM_DISTRIBUTION_INTERPOLATION_STEP:
				sb.append(MessageTemplates.STEP_INTERPOLATION_DESCRIPTION);
				break;
			case CUSTOM_DISTRIBUTION_INTERPOLATION_LINEAR:
				sb.append(MessageTemplates.LINEAR_INTERPOLATION_DESCRIPTION);
				break;
			}
		}
	}

	/**
	 * Returns the string representation of this custom distribution.
	 * It includes the distribution type, whether a random number generator is available,
	 * the number of arguments and the arguments (with weights, if present; otherwise at most the first 100 arguments).
	 * @return a string representing the object. It cannot be used to re-create the object.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(MessageTemplates.TO_STRING_HEADER);
		sb.append(RuntimeErrors.LINE_SEPARATOR);
		appendDescription(sb);
		sb.append(RuntimeErrors.LINE_SEPARATOR);
		sb.append(MessageTemplates.RANDOM_GENERATOR_LABEL).append(getRandomGenerator()==null ? MessageTemplates.RANDOM_GENERATOR_ABSENT : MessageTemplates.RANDOM_GENERATOR_PRESENT);
		sb.append(RuntimeErrors.LINE_SEPARATOR);
		sb.append(arguments.length);
		if (weights != null) {
			sb.append(MessageTemplates.WEIGHTED_VALUES_HEADER).append(RuntimeErrors.LINE_SEPARATOR);
			for (int i = 0; i < arguments.length; i++) {
				sb.append(Utilities.format(arguments[i])).append('\t').append(Utilities.format(weights[i])).append(RuntimeErrors.LINE_SEPARATOR);
			}
		} else {
			sb.append(MessageTemplates.VALUES_HEADER).append(RuntimeErrors.LINE_SEPARATOR);
			// The unweighted listing is capped at 100 arguments, while the weighted listing prints
			// every pair.
			for (int i = 0, end = Math.min(100, arguments.length); i < end; i++) {
				sb.append(Utilities.format(arguments[i])).append(RuntimeErrors.LINE_SEPARATOR);
			}
			if (arguments.length > 100) {
				sb.append("...").append(RuntimeErrors.LINE_SEPARATOR);
			}
		}

		return sb.toString();
	}
	
	/** Samples a value in [0, 1] from a density that changes linearly from w1 to w2. */
	private double sampleLinear( Random rnd, double w1, double w2 ){
		// Equal weights mean a constant density, so a plain uniform draw is used. This also avoids
		// dividing by w2-w1=0.
		if (w1==w2) {
			return Utilities.uniform(rnd);
		}
		// Inverse of the CDF F(x)=w1*x+(w2-w1)*x^2/2. Example: w1=0 and w2=2 give x=sqrt(u), so
		// u=0.25 maps to 0.5. With w1+w2=2 the square root's argument stays non-negative for u in
		// [0,1].
		return (Math.sqrt(w1*w1+2*(w2-w1)*Utilities.uniform(rnd))-w1)/(w2-w1);
	}
	
	private static InterpolationType toInterpolationType(TableFunction.InterpolationType t) {
		// A null t throws NullPointerException from the switch itself. The throw after the switch
		// covers any constant not listed here.
		switch (t) {
		case INTERPOLATION_NONE:
			return INTERPOLATION_NONE;
		case INTERPOLATION_STEP:
			return INTERPOLATION_STEP;
		case INTERPOLATION_LINEAR:
			return INTERPOLATION_LINEAR;
		}
		throw new RuntimeException(SharedUtils.formatSafe(MessageTemplates.UNSUPPORTED_TABLE_FUNCTION_INTERPOLATION, t));
	}
}
