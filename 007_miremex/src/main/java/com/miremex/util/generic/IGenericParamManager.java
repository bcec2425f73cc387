/*
 * Contract of the workspace manager that returns an IGenericParamHolder for an embedded object.
 */
package com.miremex.util.generic;

import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.util.IGenericParamHolder;

/**
 * Holds information about generic parameters
 */
public interface IGenericParamManager {

	IGenericParamHolder<OMEmbeddedObject> analyze(OMEmbeddedObject ee);
}
