package com.miremex.objectmodel.elements.experiment;

import java.util.Date;

/**
 * When the model time starts and stops in the runs of an experiment.
 */
public interface OMExperimentModelTimeProperties {

    double getInitialTime();

    void setInitialTime(double initialTime);

    double getFinalTime();

    void setFinalTime(double finalTime);

    Date getInitialDate();

    void setInitialDate(Date initialDate);

    Date getFinalDate();

    void setFinalDate(Date finalDate);

    /**
     * @return whether the run stops at the final time or at the final date
     */
    StopOptionsEnum getStopOption();

    void setStopOption(StopOptionsEnum stopOption);
}
