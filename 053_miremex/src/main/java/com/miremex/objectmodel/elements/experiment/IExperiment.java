package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * An experiment of a model.
 */
public interface IExperiment extends OMAbstractModelElement {

    @Override
    Model getModel();

    /** @return the Java VM arguments the exported model is started with; may be null */
    String getVmArgs();

    /** @return the maximum heap of the exported model, in megabytes */
    int getMaximumMemory();

    /** @return the arguments given to the exported model's main; may be null */
    String getCommandLineArguments();
}
