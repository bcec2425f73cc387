package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The run configuration of a model.
 */
public interface OMRunConfiguration extends OMAbstractModelElement {
}
