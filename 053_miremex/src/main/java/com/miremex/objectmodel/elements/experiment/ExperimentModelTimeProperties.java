/*
 * Plain holder of the time span of an experiment's runs: start and end as model-time numbers,
 * start and end as calendar dates, and which of the two ends a run. The defaults are time 0 to
 * 100, both dates set to the moment the object is created, and stopping at the final time.
 */
package com.miremex.objectmodel.elements.experiment;

import java.util.Date;

/**
 * When the model time starts and stops in the runs of an experiment.
 */
public class ExperimentModelTimeProperties implements OMExperimentModelTimeProperties {

    private double initialTime;
    private double finalTime = 100;
    /**
     * Date objects are mutable, and the getters return the stored instances themselves, so
     * changing a returned Date changes these settings.
     */
    private Date initialDate = new Date();
    private Date finalDate = new Date();
    private StopOptionsEnum stopOption = StopOptionsEnum.STOP_AT_TIME;

    @Override
    public double getInitialTime() {
        return initialTime;
    }

    @Override
    public void setInitialTime(double initialTime) {
        this.initialTime = initialTime;
    }

    @Override
    public double getFinalTime() {
        return finalTime;
    }

    @Override
    public void setFinalTime(double finalTime) {
        this.finalTime = finalTime;
    }

    @Override
    public Date getInitialDate() {
        return initialDate;
    }

    @Override
    public void setInitialDate(Date initialDate) {
        this.initialDate = initialDate;
    }

    @Override
    public Date getFinalDate() {
        return finalDate;
    }

    @Override
    public void setFinalDate(Date finalDate) {
        this.finalDate = finalDate;
    }

    @Override
    public StopOptionsEnum getStopOption() {
        return stopOption;
    }

    @Override
    public void setStopOption(StopOptionsEnum stopOption) {
        this.stopOption = stopOption;
    }
}
