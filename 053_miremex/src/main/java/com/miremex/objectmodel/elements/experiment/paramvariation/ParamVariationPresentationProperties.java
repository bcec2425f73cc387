package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.ExperimentPresentationProperties;

/**
 * How the window of a parameter-variation experiment is shown: its title and the developer panel.
 */
public class ParamVariationPresentationProperties extends ExperimentPresentationProperties {
}
