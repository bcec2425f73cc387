/*
 * Keeps the shared settings and time bookkeeping for density maps whose per-cell values live in
 * DensityMapData objects held by subclasses. Subclasses create data through createData, feed new
 * readings through updateDensity and read results through displayedValue, windowValue and
 * completeValue. They supply resetDensities and attenuateLinear to walk their own storage. In
 * LINEAR mode a DynamicEvent with a 5-second period lowers stored maxima via attenuateLinear and
 * then creates its successor. All times are read from the agent in seconds and measured against
 * startTime.
 */
package com.miremex.engine.markup.density_map;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.TimeUnits;

import java.io.Serializable;

/**
 * Class to collect and store density map data.
 * Supports linear attenuation (the displayed maximum gradually fades out over time)
 * and window attenuation (values are computed over a sliding time window).
 */
@MireMexInternalAPI
public abstract class AbstractDensityMapDataStorage implements DensityMapDataStorage, Serializable {
    private static final long serialVersionUID = -4753996103760695632L;
    private Agent agent;

    /**
     * Max decay per second of simulated time; with the 5-second period each event subtracts 0.0002
     * * 5 = 0.001 from every stored max.
     */
    private double attenuationRate = 0.0002;
    private static final double attenuationPeriod = 5;
    private DynamicEvent attenuationEvent;
    /**
     * Time stamped when the current event was created, so applyLinearAttenuation scales the decay
     * by the seconds that actually passed.
     */
    private double lastAttenuationTime;
    private DensityMapDisplayedValue displayedValueType;
    private DensityMapAttenuationType attenuationType;
    /**
     * Window length in seconds, used both to trim history and to compute windowed values.
     */
    private double window;
    /**
     * Time origin for whole-run means: DensityMapData counts its accounted seconds from here.
     */
    private double startTime;

    public AbstractDensityMapDataStorage(Agent agent, DensityMapDisplayedValue displayedValueType,
                                         DensityMapAttenuationType attenuationType, double window, double startTime) {
        this.agent = agent;
        this.displayedValueType = displayedValueType;
        this.attenuationType = attenuationType;
        this.window = window;
        this.startTime = startTime;
        // Only LINEAR mode needs the recurring event; WINDOW values age through history trimming
        // instead.
        if (attenuationType == DensityMapAttenuationType.LINEAR) {
            scheduleAttenuation();
        }
    }

    public DensityMapAttenuationType getAttenuationType() {
        return attenuationType;
    }

    public DensityMapDisplayedValue getDisplayedValueType() {
        return displayedValueType;
    }

    @Override
    public void reset() {
        // Resets each stored cell's max, mean and history at the current time in seconds.
        resetDensities(agent.time(TimeUnits.SECOND));
    }

    private void applyLinearAttenuation(double currentTime) {
        // Checked on every event, so the decay stops taking effect as soon as the mode or the
        // displayed value changes.
        if (attenuationType == DensityMapAttenuationType.LINEAR && displayedValueType == DensityMapDisplayedValue.DENSITY_VALUE_MAX) {
            // Seconds since the event was created, normally the 5-second period.
            double time = currentTime - lastAttenuationTime;
            double attenuationAmount = attenuationRate * time;
            attenuateLinear(attenuationAmount);
        }
    }

    @Override
    public void setAttenuationType(DensityMapAttenuationType type) {
        // Returning early keeps a repeated LINEAR setting from starting a second chain of events.
        if (attenuationType == type)
            return;
        if (type == DensityMapAttenuationType.LINEAR) {
            scheduleAttenuation();
        }
        this.attenuationType = type;
    }

    protected abstract void resetDensities(double time);

    protected abstract void attenuateLinear(double attenuationAmount);

    /**
     * Windowed max or mean of one cell whatever the configured mode; it needs a history, which
     * createData builds only in WINDOW mode. Null data reads as 0.
     */
    protected double windowValue(DensityMapData data, DensityMapDisplayedValue type) {
        if (data == null)
            return 0;
        return DensityMapData.getValueWindow(data, type, window, agent);
    }

    /**
     * Whole-run max or mean; the mean path also folds the time since the last update into the
     * stored mean.
     */
    protected double completeValue(DensityMapData data, DensityMapDisplayedValue type) {
        if (data == null)
            return 0;
        if (type == DensityMapDisplayedValue.DENSITY_VALUE_MAX)
            return data.getCompleteMax();
        if (type == DensityMapDisplayedValue.DENSITY_VALUE_MEAN)
            return data.getCompleteMean(agent, startTime);
        // Any other displayed type yields 0.
        return 0;
    }

    @Override
    public void setWindow(double window) {
        this.window = window;
    }

    /** Creates density map data that corresponds to current settings. */
    protected DensityMapData createData(double initialDensity) {
        double currentTime = agent.time(TimeUnits.SECOND);
        // Seconds already run; initialize uses this to size the starting history and the starting
        // mean.
        double totalTime = currentTime - startTime;
        // A history is built only in WINDOW mode.
        return new DensityMapData(initialDensity, attenuationType == DensityMapAttenuationType.WINDOW, window, currentTime, totalTime);
    }

    protected void updateDensity(DensityMapData data, double density) {
        // Readings equal to the current density are skipped, so identical inputs add no samples;
        // the unchanged density still counts toward the mean through later elapsed-time folding.
        if (data != null && !DensityMapUtils.areDensitiesEqual(data.currentDensity(), density)) {
            // Whole-run max and mean are kept in every mode, so completeValue also works under
            // WINDOW.
            data.setDensityComplete(density, agent, startTime);
            if (attenuationType == DensityMapAttenuationType.WINDOW) {
                data.setDensityWindow(agent, density, window);
            }
        }
    }

    protected double displayedValue(DensityMapData data) {
        if (data == null)
            return 0;
        // WINDOW mode shows values from the trimmed history; otherwise whole-run values are shown,
        // whose max the LINEAR events wear down.
        if (attenuationType == DensityMapAttenuationType.WINDOW) {
            return DensityMapData.getValueWindow(data, displayedValueType, window, agent);
        }
        if (displayedValueType == DensityMapDisplayedValue.DENSITY_VALUE_MAX)
            return data.getCompleteMax();
        if (displayedValueType == DensityMapDisplayedValue.DENSITY_VALUE_MEAN)
            return data.getCompleteMean(agent, startTime);
        return 0;
    }

    private void scheduleAttenuation() {
        // Stamp taken when the event is created, so the next execute can measure the gap.
        lastAttenuationTime = agent.time(TimeUnits.SECOND);
        // Event made with the agent and a 5-second period; each execute applies decay at the
        // current time, then calls scheduleAttenuation again, which restamps lastAttenuationTime
        // and creates the next event.
        attenuationEvent = new DynamicEvent(agent, attenuationPeriod, TimeUnits.SECOND) {
            private static final long serialVersionUID = -168990688576733536L;

            @Override
            public void execute() {
                super.execute();
                applyLinearAttenuation(AbstractDensityMapDataStorage.this.agent.time(TimeUnits.SECOND));
                scheduleAttenuation();
            }
        };
    }

}
