package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.Labels;
import com.miremex.engine.internal.TextFormats;

import java.io.Serializable;

/**
 * Time-weighted statistics. Each added value is held from its time point until the next value
 * arrives, so mean, variance and integral are areas under a step function. Only running sums are
 * stored, never the samples.
 */
public class StatisticsContinuous implements Serializable {
	private static final long serialVersionUID = 226695909222961877L;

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

	private double lastValue; //last added value
	private double lastTime; //time of last updated value
	private double startTime; //time of first added value
	/**
	 * Covers only the time up to lastTime. Queries add the last value's share from lastTime to the
	 * query time.
	 */
	private double integral; //integral
	private double integralSquared; //integral of the squared value
	private DataUpdater_xjal updater;

	public StatisticsContinuous() {
		this(null);
	}

	public StatisticsContinuous(DataUpdater_xjal updater) {
		// A null updater is replaced with DEFAULT, so update() always has an updater to call.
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
	 * Returns the mean of a variable over time.
	 * Like the integral function, this method only works correctly if the measured values are added in the
	 * chronological order.
	 */
	synchronized public double mean() {
		return mean(this.lastTime);
	}

	/**
	 * Returns the mean of the measured variable from the start of the measurement to a certain moment.
	 * @param time specifies a time point of the measurement. Values after this time point will not be included
	 *             in the mean value calculation.
	 * @exception java.lang.RuntimeException If the condition {@code timePoint >= previousTimePoint} is not satisfied, a runtime error occurs.
	 * For example, this error occurs if the measured values for this statistics object are added
	 * not in the chronological order, such as {@code timePoint5 &gt timePoint4 &gt timePoint3 &gt ... &gt timePoint0}.
	 * 
	 */
	synchronized public double mean(double time) {
		if (count == 0)
			return 0;
		checkTimeOrder(time);
		// Zero elapsed time would make the denominator zero, so the held last value is returned as
		// the mean.
		if (time == startTime)
			return lastValue;
		// Example: 3 at t=0, then 5 at t=4, queried at t=10. The stored integral is 12, and 5*6=30
		// is added. The mean is 42/10 = 4.2.
		return (integral + lastValue * (time - lastTime)) / (time - startTime);
	}

	/**
	 * Returns the variance of a variable over time.
	 * Like the integral function, this method only works correctly if the measured values are added in the
	 * chronological order.
	 */
	synchronized public double variance() {
		return variance(this.lastTime);
	}
	/**
	 * Returns the variance of a variable over time.
	 * Like the integral function, this method only works correctly if the measured values are added in the
	 * chronological order.
	 * @param time specifies a time point of the measurement. Values after this time point will not be included
	 *             in the variance value calculation. The default value is the time of the last measured value.
	 * @exception java.lang.RuntimeException If the condition {@code timePoint >= previousTimePoint} is not satisfied, a runtime error occurs.
	 * For example, this error occurs if the measured values for this statistics object are added
	 * not in the chronological order, such as {@code timePoint5 &gt timePoint4 &gt timePoint3 &gt ... &gt timePoint0}.
	 */
	synchronized public double variance(double time) {
		if (count == 0)
			return 0;
		checkTimeOrder(time);
		// With zero elapsed time there is no spread, and dividing by it would give NaN or
		// infinity.
		if (time == startTime)
			return 0;
		double mean = mean(time);
		// This is the time-weighted mean of squares, and the variance is this minus the squared
		// mean. Example from mean(): (48+150)/10 - 4.2² = 19.8 - 17.64 = 2.16.
		double sd = (integralSquared + lastValue * lastValue * (time - lastTime)) / (time - startTime);
		//fix possible accuracy errors
		return Math.max(0.0d, sd - mean * mean);
	}

	/**
	 * Returns the sample standard deviation of a variable over time.
	 * Like the integral function, this method only works correctly if the measured values are added in the
	 * chronological order.
	 * @return standard deviation
	 */
	synchronized public double deviation() {
		return deviation(this.lastTime);
	}

	/**
	 * Returns the sample standard deviation of a variable over time.
	 * Like the integral function, this method only works correctly if the measured values are added in the
	 * chronological order.
	 * @param time specifies a time point of the measurement. Values after this time point will not be included
	 *             in the standard deviation value calculation.
	 */
	public double deviation(double time) {
		return Math.sqrt(variance(time));
	}

	/**
	 * Returns the confidence interval half-width for a confidence level of 95%.
	 * Like the integral function, this method only works correctly if the measured values are added in the
	 * chronological order.
	 */
	synchronized public double meanConfidence() {
		return meanConfidence(this.lastTime);
	}

	/**
	 * Returns the confidence interval half-width for a confidence level of 95%.
	 * Like the integral function, this method only works correctly if the measured values are added in the
	 * chronological order. 
	 * @param time specifies a time point of the measurement. Values after this time point will not be included
	 *             in the confidence interval calculation.
	 */
	synchronized public double meanConfidence(double time) {
		if (count == 0)
			return Double.POSITIVE_INFINITY;
		checkTimeOrder(time);
		if (time == startTime)
			return Double.POSITIVE_INFINITY;
		// A single value held for any length of time still gives an infinite half-width.
		if (count < 2)
			return Double.POSITIVE_INFINITY;
		double z = 1.96d; //CL=0.95
		// Divides by the square root of the elapsed time, not the sample count. Example: deviation
		// 2 over 16 time units gives 1.96*2/4 = 0.98.
		return z * deviation(time) / Math.sqrt(time - startTime);
	}

	/**
	 * Returns the integral value over time for a measured variable. For example, for a variable that holds its value of 3 during 10 time units, integral value will be 30. 
	 */
	synchronized public double integral() {
		return integral(this.lastTime);
	}

	/**
	 * Returns the integral value over time for a measured variable. For example, for a variable that holds its value of 3 during 10 time units, integral value will be 30. 
	 * @param time specifies a time point of the measurement. Values after this time point will not be included
	 *             in the integral value calculation.
	 */
	synchronized public double integral(double time) {
		if (count == 0)
			return 0;
		checkTimeOrder(time);
		// The query time must not precede lastTime, otherwise checkTimeOrder throws.
		return integral + (lastValue * (time - lastTime));
	}

	/**
	 * lastValue, lastTime and startTime are left as they are. The next add() sees count 0, resets
	 * both times, and so gives the stale lastValue a zero-length interval.
	 */
	synchronized public void reset() {
		count = 0;
		// Infinities make the first added value both minimum and maximum. An empty object reports
		// +inf and -inf.
		minimum = Double.POSITIVE_INFINITY;
		maximum = Double.NEGATIVE_INFINITY;
		integral = 0.0d;
		integralSquared = 0.0d;
	}

	/**
	 * Adds the value to the distribution with a specified meaning of the observation time.
	 * @param value the value of the sample to add.
	 * @param timePoint the moment at which the measured value to add was observed. This time moment
	 *                  shall be greater than or equal to that of the previous measured value.
	 *			        Otherwise, the value is rejected with an error. 
	 * @exception java.lang.RuntimeException If the condition {@code timePoint >= previousTimePoint} is not satisfied, a runtime error occurs.
	 * For example, this error occurs if the measured values for this statistics object are added
	 * not in the chronological order, such as {@code timePoint5 &gt timePoint4 &gt timePoint3 &gt ... &gt timePoint0}.
	 */
	synchronized public void add(double value, double timePoint) {
		// NaN is rejected because it would spread into every sum and make min/max comparisons
		// meaningless. Infinities are accepted.
		if (Double.isNaN(value)) {
			throw new RuntimeException(UtilitiesError.formatSafe(Labels.invalidValueError, value));
		}
		// The first sample fixes the start time and skips the order check, since there is no
		// earlier time.
		if (count == 0) {
			this.startTime = timePoint;
			this.lastTime = timePoint;
		} else {
			checkTimeOrder(timePoint);
		}
		count++;
		// d is the area of the previous value over the elapsed interval. Multiplying d by
		// lastValue again adds lastValue²*dt to integralSquared.
		double d = lastValue * (timePoint - lastTime);
		integral += d;
		integralSquared += (d * lastValue);
		lastTime = timePoint;
		this.lastValue = value;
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
		sb.append(Labels.integralLabel).append('\t').append(UtilitiesString.format(integral())).append(TextFormats.lineSeparator);
        return sb.toString();
	}

	private void checkTimeOrder(double time) {
		// Written as a negation so that a NaN time also fails the check. Equal times are allowed.
		if (!(time >= lastTime))
			throw new RuntimeException(UtilitiesError.formatSafe(Labels.timeOrderError, UtilitiesString.format(time), UtilitiesString.format(lastTime)));
    }

    @MireMexInternalAPI
	public double getTimeStart() {
		return startTime;
	}

}
