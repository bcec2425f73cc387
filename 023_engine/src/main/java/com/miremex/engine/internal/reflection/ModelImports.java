package com.miremex.engine.internal.reflection;

import com.miremex.engine.ModelProperties;
import com.miremex.engine.ModelPropertyName;

/**
 * <p>
 * Holds the model properties and provides the imports used to compile method bodies.
 * </p>
 * 
 */
public final class ModelImports {
	/**
	 * Debug flag.
	 */
	public static final boolean VERBOSE = false;
	
	/**
	 * Default number of cached method snippets.
	 */
	public static final int DEFAULT_CACHE_SIZE = 200;
	
	/**
	 * This stays null until setModelProperties is called, and both import getters return null
	 * until then.
	 */
	private ModelProperties modelProperties;
	
	ModelImports() {
		super();
	}

	/**
	 * @return The model properties passed into this importer instance.
	 */
	public ModelProperties getModelProperties() {
		return (modelProperties);
	}

	/**
	 * @param modelProperties the modelProperties to set
	 */
	void setModelProperties(final ModelProperties modelProperties) {
		this.modelProperties = modelProperties;
	}

	/**
	 * @return Model imports string.
	 */
	public String getModelImports() {
		if (modelProperties == null) { return null; }
		
		return modelProperties.getStringProperty(ModelPropertyName.IMPORTS_MODEL);
	}

	/**
	 * @param agentClass Given agent class.
	 * @return Extra imports that is used to compile code snippets for agent of {@code agentClass}.
	 */
	public String getAgentImports(final Class<?> agentClass) {
		if (modelProperties == null) { return null; }
		
		// The key is IMPORTS_AGENT_ followed by the simple class name, so agent classes with the
		// same simple name in different packages share their imports.
		return modelProperties.getStringProperty(ModelPropertyName.IMPORTS_AGENT_ + agentClass.getSimpleName());
	}
}
