/*
 * Implements the generic-parameter holder by calling GenericParamUtils.analyzeGenerics on the
 * given context for every request and forwarding to the holder it returns. It keeps no state, so
 * one instance serves any embedded object. Each call obtains its holder anew from the workspace's
 * generic-parameter manager.
 */
package com.miremex.util.generic;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.util.IGenericParamHolder;

/**
 * Generic parameter holder that delegates to the holder analyzed for the given embedded object
 */
public class CombinedGenericParameterHolder implements IGenericParamHolder<OMEmbeddedObject> {

	@Override public OMGenericParameterSubstitute getGenericParameterValue(OMEmbeddedObject context, OMGenericParameter genericParameter) {
		return GenericParamUtils.analyzeGenerics(context).getGenericParameterValue(context, genericParameter);
	}

	@Override public String substituteGenericForType(String type, OMEmbeddedObject context) {
		return GenericParamUtils.analyzeGenerics(context).substituteGenericForType(type, context);
	}

	@Override public OMActiveObjectClass getAOCFromName(OMActiveObjectClass aoc, OMEmbeddedObject context, String name) {
		return GenericParamUtils.analyzeGenerics(context).getAOCFromName(aoc, context, name);
	}
}
