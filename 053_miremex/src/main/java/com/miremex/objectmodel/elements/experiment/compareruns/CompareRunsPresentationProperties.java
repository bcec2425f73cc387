package com.miremex.objectmodel.elements.experiment.compareruns;

import com.miremex.objectmodel.elements.experiment.ExperimentPresentationProperties;

/**
 * How the window of a compare-runs experiment is shown: its title and the developer panel.
 */
public class CompareRunsPresentationProperties extends ExperimentPresentationProperties {

    {
        setEnableDeveloperPanel(false);
    }
}
