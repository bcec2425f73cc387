package com.miremex.search;

import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;

/**
 * A found place in a model, as the search results name it.
 */
public class SearchResultEntry {

	private static final String PARAMETER_VALUE = "Parameter Value "; //$NON-NLS-1$

	/**
	 * The name of an embedded object's parameter value property ("Parameter Value " and the
	 * parameter's name), as results show it: the parameter's name.
	 */
	public static String getEOPropertyName(OMEmbeddedObject embeddedObject, String propertyName) {
		return propertyName.startsWith(PARAMETER_VALUE) ? propertyName.substring(PARAMETER_VALUE.length()) : propertyName;
	}
}
