package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.Labels;
import com.miremex.engine.internal.TextFormats;

import java.io.Serializable;

/**
 * Unweighted sample statistics kept as count, sum and sum of squares. The values themselves are
 * not stored.
 */
public class StatisticsDiscrete implements Serializable {
	private static final long serialVersionUID = 952432677804061163L;

	/**
	 * Number of samples in the distribution.
	 */
	protected int count;
	
	/**
	 * The minimum value.
	 */
	protected double minimum;
	
	/**
	 * The maximum value.
	 */
	protected double maximum;
	
	private double sum;
	private double sumOfSquares;
	
	/**
	 * Pairs of {key, multiplier}. meanConfidence picks the first row whose key is not less than
	 * count-1, so keys must stay in ascending order.
	 */
	private final static double[][] tCriticalValues = {
		{4, 2.776d}, {5, 2.571d}, {6, 2.447d}, {7, 2.365d}, {8, 2.306d},
		{9,	2.262d}, {10, 2.228d}, {11, 2.201d}, {12, 2.179d}, {13, 2.160d},
		{14, 2.145d}, {15, 2.131d}, {16, 2.120d}, {18, 2.103d}, {20, 2.086d},
		{25, 2.06d}, {30, 2.042d}, {35, 2.030d}, {40, 2.021d}, {45, 2.014d},
		{50, 2.008d}, {60, 2.0d}, {70, 1.995d}, {80, 1.99d}, {90, 1.987d},
		{100, 1.984d},
	};
	
	private DataUpdater_xjal updater;

	/**
	 * Creates a new StatisticsDiscrete object.
	 */
	public StatisticsDiscrete() {
		this(null);
	}

	/**
	 * Creates a new StatisticsDiscrete object with the specified data-updater.
     * @param updater data updater, or null to use the default one
	 */
	public StatisticsDiscrete(DataUpdater_xjal updater) {
		this.updater = updater != null ? updater : DataUpdater_xjal.DEFAULT;
		reset();
	}

	@MireMexInternalCodegenAPI
	public void destroyUpdater_xjal() {
		this.updater = DataUpdater_xjal.DEFAULT;
	}
	
	/**
	 * Returns the number of samples in the distribution.
	 * @return the count
	 */
	public int count() {
		return this.count;
	}
	
	/**
	 * Returns the lowest value of a sample from the data set. 
	 * @return the minimum
	 */
	public double min() {
		return this.minimum;
	}
	
	/**
	 * Returns the highest value of a sample from the data set.
	 * @return the maximum
	 */
	public double max() {
		return this.maximum;
	}

	/**
	 * Returns the mean of the data set. Mean is also known as average. It is the sum of the values in the data set divided by the number of values in the data set. 
	 * @return the mean
	 */
	synchronized public double mean() {
		// An empty set reports 0 rather than dividing by zero.
		if (this.count == 0)
			return 0.0;
		return this.sum / (double) this.count;
	}

	/**
	 * Returns the variance of the sample from the data set. Variance is a measure of how spread out the values of a set are around the mean (average).
	 * To be more precise, this is the sum of squared deviations of the values from the sample mean divided by the number of observations minus one. 
	 * @return the variance
	 */
	synchronized public double variance() {
		if (count < 2)
			return 0.0d;
		double mean = mean();
		// Example for 1, 2, 3: limit = 14/3 and mean = 2, so (14/3 - 4)*3/2 = 1. This is the n-1
		// sample variance.
		double limit = sumOfSquares / count;
		//clamp possible accuracy errors
		return Math.max(0.0d, ((limit - mean * mean) * count) / (count - 1));
	}

	/**
	 * Returns the sample standard deviation of the data set. It is the square root of sample variance. As variance, standard deviation is a measure of how spread out values are. 
	 * @return the standard deviation
	 */
	public double deviation() {
		return Math.sqrt(variance());
	}
	
	/**
	 * Returns the confidence interval (mean ± this) with a 95% confidence level for the data set.	
	 * Confidence interval is a range of values that we are pretty sure contains the population mean. 
	 * In this case, we can be 95% sure that the interval contains the true mean of the population. 
	 */
	synchronized public double meanConfidence() {
		// An empty set gives 0 here, while a single value gives infinity.
		if (count == 0)
			return 0.0d;
		if (count < 2)
			return Double.POSITIVE_INFINITY;
		double z = 1.96d;
		double deviation = deviation();
		double result = deviation / Math.sqrt(count);
		// Example: count 5 gives 4 as count-1. The first key not below 4 is 4, so the multiplier is
		// 2.776. Counts of 2 to 5 all use 2.776. From count 102 on, no key qualifies and z is
		// used.
		for (int i = 0; i < tCriticalValues.length; i++) {
			if (tCriticalValues[i][0] >= count - 1) {
				return tCriticalValues[i][1] * result;
			}
		}
		return z * result;
	}

	/**
	 * Returns sum of the elements of the data set.	
	 */
	public double sum() {
		return sum;
	}

	/**
	 * Resets the data set in the statistics object. If the data set has been changed, this method can be called for the same object to avoid creating a new object. 
	 */
	synchronized public void reset() {
		count = 0;
		minimum = Double.POSITIVE_INFINITY;
		maximum = Double.NEGATIVE_INFINITY;
		sum = 0.0d;
		sumOfSquares = 0.0d;
	}

	/**
	 * Adds the value to a feed of samples.
	 * Increases the count by one. If the value is less than minimum or greater than maximum, it becomes new minimum or maximum.
	 * Calculates the sum and sum of squares of all observed values. 
	 * @param value the value to add
	 */
	synchronized public void add(double value) {
		// NaN is rejected because it would make sum, sumOfSquares and the min/max comparisons
		// meaningless.
		if (Double.isNaN(value)) {
			throw new RuntimeException(UtilitiesError.formatSafe(Labels.invalidValueError, value));
		}
		count++;
		sum += value;
		sumOfSquares += (value * value);
		if (value < minimum) {
			minimum = value;
		}
		if (value > maximum) {
			maximum = value;
		}
	}

	/**
	 * Applies the updater to this statistics object. 
	 */
	public void update() {
		updater.update(this);
	}

	@Override
	synchronized public String toString() {
		StringBuilder sb = new StringBuilder(100);
		sb.append(Labels.countLabel).append('\t').append(UtilitiesString.format(count())).append(TextFormats.lineSeparator);
		sb.append(Labels.meanLabel).append('\t').append(UtilitiesString.format(mean())).append(TextFormats.lineSeparator);
		sb.append(Labels.minLabel).append('\t').append(UtilitiesString.format(min())).append(TextFormats.lineSeparator);
		sb.append(Labels.maxLabel).append('\t').append(UtilitiesString.format(max())).append(TextFormats.lineSeparator);
		sb.append(Labels.deviationLabel).append('\t').append(UtilitiesString.format(deviation())).append(TextFormats.lineSeparator);
		sb.append(Labels.meanConfidenceLabel).append('\t').append(UtilitiesString.format(meanConfidence())).append(TextFormats.lineSeparator);
		sb.append(Labels.sumLabel).append('\t').append(UtilitiesString.format(sum())).append(TextFormats.lineSeparator);
        return sb.toString();
	}
}
