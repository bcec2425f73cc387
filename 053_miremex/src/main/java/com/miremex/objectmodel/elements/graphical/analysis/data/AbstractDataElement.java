package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A data set, statistics or histogram data element.
 */
public abstract class AbstractDataElement extends AbstractGraphicalElement implements IOutput {
}
