package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.options.OMOption;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * One option of a custom distribution over an option list.
 */
public interface OMCustomDistributionOptionValue extends OMAbstractModelElement {

    OMOption getOption();
}
