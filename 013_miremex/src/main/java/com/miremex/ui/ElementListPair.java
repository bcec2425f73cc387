/*
 * Holds a pair of read-only lists, parameter descriptors and variable delay configs. A null
 * argument becomes an empty list, so neither getter returns null.
 */
package com.miremex.ui;

import java.util.Collections;
import java.util.List;

public class ElementListPair {

	private final List<PropertyDescriptor> parameters;
	private final List<VariableDelayConfig> fields;

	public ElementListPair(List<PropertyDescriptor> parameters, List<VariableDelayConfig> fields) {
		this.parameters = unmodifiableOrEmpty(parameters);
		this.fields = unmodifiableOrEmpty(fields);
	}

	public final List<PropertyDescriptor> getParameters() {
		return parameters;
	}

	public final List<VariableDelayConfig> getFields() {
		return fields;
	}

	/**
	 * Checks only the parameters list, so a pair with fields but no parameters counts as empty.
	 */
	public boolean isEmpty() {
		return parameters.isEmpty();
	}

	static <T> List<T> unmodifiableOrEmpty(List<T> ts) {
		return ts != null ? Collections.unmodifiableList(ts) : Collections.<T>emptyList();
	}
}
