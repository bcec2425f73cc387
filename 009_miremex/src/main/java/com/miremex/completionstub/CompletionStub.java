package com.miremex.completionstub;

import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.ui.ModelStubGenerator;
import com.miremex.ui.StubCodeInjector;
import com.miremex.util.IGenericParamHolder;
import com.miremex.util.generic.CombinedGenericParameterHolder;

/**
 * Provides code completion stub functionality.
 */
public class CompletionStub {
	/**
	 * Single stub generator service instance.
	 *
	 */
	public static final CompletionStubGenerator GENERATOR = new ModelStubGenerator();
	/**
	 * Single stub injector service instance.
	 *
	 */
	public static final CompletionStubInjector INJECTOR = new StubCodeInjector();
	/**
	 * Public singleton IGenericParamHolder instance.
	 */
	public static final IGenericParamHolder<OMEmbeddedObject> genericParamHolder = new CombinedGenericParameterHolder();
}
