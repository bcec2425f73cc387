/*
 * Holds one cell's density state: the current reading, a whole-run max, a time-weighted mean and
 * optionally a list of timestamped samples for windowed statistics. The mean is kept
 * incrementally. totalTime counts the seconds already folded in since the caller's startTime, and
 * each update or mean read first credits the current density with the seconds since then. The
 * sample list is appended on each windowed update, trimmed to just cover the window, and read
 * newest to oldest to compute the windowed max and mean. Static and instance variants of the
 * setters and readers do the same work.
 */
package com.miremex.engine.markup.density_map;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.TimeUnits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Class to store density map data for one cell.
 * Stores following values: current density, complete max, complete mean, density history entries.
 */
@MireMexInternalAPI
public class DensityMapData implements Serializable {

    private static final long serialVersionUID = -1774357567046920586L;

    /**
     * Latest reading; it is the value credited for all time until the next change.
     */
    private double density;
    private double completeMax;
    private double completeMean;
    /**
     * Seconds already folded into completeMean, counted from the caller's startTime.
     */
    private double totalTime;

    /**
     * Null unless the data was created with createHistory; the windowed methods need it to be
     * non-null.
     */
    private List<DensitySample> history;

    public DensityMapData() { }

    public DensityMapData(double initialDensity, boolean createHistory, double window,
                          double currentTime, double totalSimulationTime) {
        initialize(initialDensity, createHistory, window, currentTime, totalSimulationTime);
    }

    /**
     * Method to initialize or reinitialize density data.
     *
     * @param initialDensity - initial density value
     * @param createHistory - create history if attenuation type is window
     * @param window - attenuation window duration
     * @param currentTime - current time
     * @param totalSimulationTime - total simulation time
     */
    public void initialize(double initialDensity, boolean createHistory, double window,
                           double currentTime, double totalSimulationTime) {
        density = initialDensity;
        completeMax = initialDensity;
        // Example: an initial density of 2 after 10 seconds of run gives mean 0.2 over totalTime
        // 10; runs shorter than 1 second divide by 1.
        completeMean = initialDensity / Math.max(totalSimulationTime, 1);
        // A negative run length is treated as 0 accounted seconds.
        totalTime = Math.max(totalSimulationTime, 0);
        if (createHistory) {
            history = new ArrayList<>();
            // Seed samples span the shorter of run time and window and ramp 0, half, full: window
            // 60 with 10 seconds of run gives now-10 (0), now-5 (initial/2) and now (initial).
            double duration = Math.min(totalSimulationTime, window);
            history.add(new DensitySample(currentTime - duration, 0));
            // With no elapsed time the midpoint is skipped, which leaves two samples at the same
            // instant.
            if (duration > 0)
                history.add(new DensitySample(currentTime - duration / 2, initialDensity / 2));
            history.add(new DensitySample(currentTime, initialDensity));
        }
    }

    public double currentDensity() {
        return density;
    }

    public double getCompleteMax() {
        return completeMax;
    }

    public double getCompleteMean(Agent agent, double startTime) {
        // Seconds between now and the last accounted moment.
        double timeToSubtract = elapsedTime(agent, startTime, this);
        // Reading the mean updates state, so a second read at the same time adds 0 seconds.
        // Example: mean 1 over 10 s with density 3, read 5 s later, gives (10 + 15) / 15 ≈ 1.67
        // and totalTime 15.
        completeMean = weightedAverage(completeMean, totalTime, density, timeToSubtract);
        totalTime+=timeToSubtract;
        return completeMean;
    }

    public void linearAttenuation(double attenuationAmount) {
        double maxCurrent = completeMax - attenuationAmount;
        // The max decays toward, but never below, the current reading: max 2, density 0.5 and
        // amount 0.001 give 1.999.
        if (maxCurrent < density)
            maxCurrent = density;
        completeMax = maxCurrent;
    }

    public void resetFull(double time) {
        // Stats restart from the current reading; totalTime is left as is, so later elapsed time
        // is still measured from the last accounted moment.
        completeMax = density;
        completeMean = density;
        collapseHistory(time);
    }

    private void collapseHistory(double time) {
        if (history == null)
            return;
        DensitySample last;
        if (history.isEmpty()) {
            last = new DensitySample(time, density);
        } else {
            // Only the newest sample survives, or a new one at time with the current density if
            // the list was empty, so windowed values restart from the latest reading.
            last = history.get(history.size() - 1);
        }
        history.clear();
        history.add(last);
    }

    private static double weightedAverage(double average, double totalTime, double density, double timeToAdd) {
        double totalMean = 0;
        double totalTimeNew = totalTime + timeToAdd;
        // A zero total time yields 0 instead of dividing by zero.
        if (totalTimeNew>0) {
            totalMean = (total(average, totalTime) + total(density, timeToAdd)) / totalTimeNew;
        }
        return totalMean;
    }

    private static double elapsedTime(Agent agent, double startTime, DensityMapData data) {
        // totalTime + startTime is the absolute time up to which the mean has been accounted.
        return agent.time(TimeUnits.SECOND) - (data.totalTime + startTime);
    }

    public void setDensityComplete(double density, Agent agent, double startTime) {
        setDensityComplete(this, density, agent, startTime);
    }

    public static void setDensityComplete(DensityMapData data, double density, Agent agent, double startTime) {
        double timeToSubtract = elapsedTime(agent, startTime, data);
        // The elapsed seconds are credited to the old density before it is overwritten.
        data.completeMean = weightedAverage(data.completeMean, data.totalTime, data.currentDensity(), timeToSubtract);
        data.totalTime+=timeToSubtract;

        data.density = density;
        // The max only rises here; linearAttenuation is what lowers it.
        if (data.completeMax < density)
            data.completeMax = density;
    }

    /** Adds density entry to the density history and removes older entries if window is exceeded. */
    public void setDensityWindow(Agent agent, double density, double window) {
        setDensityWindow(this, agent, density, window);
    }

    /** Adds density entry to the density history and removes older entries if window is exceeded. */
    public static void setDensityWindow(DensityMapData data, Agent agent, double density, double window) {
        double currentTimeSeconds = agent.time(TimeUnits.SECOND);
        double elapsedCoveredBySamples = 0;
        List<DensitySample> history = data.history;
        // The new sample goes at the end, and the iterator starts just before it.
        history.add(new DensitySample(currentTimeSeconds, density));
        ListIterator<DensitySample> iterator = history.listIterator(history.size() - 1);

        // Walks back, summing the gaps between consecutive samples, until the window is covered;
        // the sample that crosses the window edge is kept. Example: samples at 0, 50 and 90, a new
        // one at 100 and window 30 give gaps of 10 and then 40, stopping at the sample at 50.
        while (iterator.hasPrevious() && elapsedCoveredBySamples < window) {
            DensitySample currentSample = iterator.previous();
            elapsedCoveredBySamples += currentTimeSeconds - currentSample.time;
            currentTimeSeconds = currentSample.time;
        }

        // Everything older than the sample that closed the window is dropped; in the example the
        // sample at 0 is removed.
        while (iterator.hasPrevious()) {
            iterator.previous();
            iterator.remove();
        }
    }


    /** Returns density value, specifying window, that should be displayed */
    public double getValueWindow(DensityMapDisplayedValue type, double window, Agent agent) {
        return getValueWindow(this, type, window, agent);
    }

    /** Returns density value, specifying window, that should be displayed */
    public static double getValueWindow(DensityMapData data, DensityMapDisplayedValue type,
                                        double window, Agent agent) {
        List<DensitySample> history = data.history;
        // The iterator starts after the newest sample, so the walk goes from newest to oldest.
        ListIterator<DensitySample> iterator = history.listIterator(history.size());
        // The max includes the current reading even if no sample holds it.
        double max = data.density;
        double elapsed = 0;
        double total = 0;
        double currentTime = agent.time(TimeUnits.SECOND);
        while (iterator.hasPrevious() && elapsed < window) {
            DensitySample currentSample = iterator.previous();
            max = Math.max(max, currentSample.density);
            // Each sample's density holds from its own time to the next newer point (now for the
            // newest), clipped so the weights sum to at most window.
            double dScaled = Math.min(window - elapsed, currentTime - currentSample.time);
            total += dScaled * currentSample.density;
            elapsed += dScaled;
            currentTime = currentSample.time;
        }
        // Example: samples (50, 1), (90, 2) and (100, 4), now 110, window 30 give weights 10, 10
        // and 10, total 70 and mean 70 / 30 ≈ 2.33; the max is 4.
        double mean = (total) / elapsed;

        if (type == DensityMapDisplayedValue.DENSITY_VALUE_MAX) {
            return max;
        } else if (type == DensityMapDisplayedValue.DENSITY_VALUE_MEAN) {
            return mean;
        }
        // Any other displayed type gives 0.
        return 0;
    }

    private static double total (double density, double time) {
        return  density * time;
    }

    /**
     * A reading and the time in seconds at which it took effect.
     */
    private static class DensitySample implements Serializable {
        private static final long serialVersionUID = -8277974560115814883L;
        private double time;
        private double density;

        public DensitySample(double time, double density) {
            this.time = time;
            this.density = density;
        }
    }

}
