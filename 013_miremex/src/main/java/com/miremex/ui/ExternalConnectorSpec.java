/*
 * Adds input and output flags, a type name and an optional external variable name to a
 * PropertyDescriptor. The methods withPrefix and withExternalSource return new copies that keep
 * both flags.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.dimension.OMDimension;

import java.util.List;
import java.util.Set;

public final class ExternalConnectorSpec
	extends PropertyDescriptor {
	private final boolean isInput;
	private final boolean isOutput;
	private final String sourceCode;
	private final String externalSource;

	public ExternalConnectorSpec(String name, boolean isInput, boolean isOutput, String expression,
			List<OMDimension> dims, int dimCount, List<SliceDescriptor> slices, Set<String> allIndices,
			OMAbstractModelElement source, String expressionListKey, boolean validate) {
		super(name, expression, dims, dimCount, slices, allIndices, source, validate);

		this.isInput = isInput;
		this.isOutput = isOutput;
		// The expression list key becomes the value that getTypeName returns.
		this.sourceCode = expressionListKey;
		this.externalSource = null;
	}

	/**
	 * The prefixed copy keeps the type name but drops any external source, so a prefixed copy of a
	 * bound spec reports hasExternalSource as false.
	 */
	private ExternalConnectorSpec(ExternalConnectorSpec d, String prefix) {
		super(d, prefix);
		this.isInput = d.isInput;
		this.isOutput = d.isOutput;
		this.sourceCode = d.sourceCode;
		this.externalSource = null;
	}

	private ExternalConnectorSpec(ExternalConnectorSpec d, String externalSource, boolean validate) {
		super(d, externalSource, validate);
		this.isInput = d.isInput;
		this.isOutput = d.isOutput;
		// A bound copy replaces the type name with a fixed key and records the variable name. The
		// base constructor receives that name with validation turned on.
		this.sourceCode = "_external_connector_source";
		this.externalSource = externalSource;
	}

	public final boolean isInput() {
		return isInput;
	}

	public final boolean isOutput() {
		return isOutput;
	}

	@Override
	public String getTypeName() {
		return sourceCode;
	}

	/**
	 * Getter for external variable name.
	 * @return name of external variable (suitable for code compilation).
	 */
	public String getExternalSource() {
		return externalSource;
	}

	public boolean hasExternalSource() {
		return externalSource != null;
	}

	@Override
	public String toString() {
		// With dimensions, prints the name, the dimensions and the references after the equals
		// sign. Without dimensions, it prints the name, an equals sign and the source name.
		return getName() + (getDimensions() != null ? getDimensions() : "") + "="
			+ (getDimensions() != null ? getReferences() : getSourceName());
	}

	@Override
	public PropertyDescriptor withPrefix(String prefix) {
		return new ExternalConnectorSpec(this, prefix);
	}

	/**
	 * @param externalVariableFullName - full name of external variable with dots and all other AL tokens
	 */
	public PropertyDescriptor withExternalSource(String externalVariableFullName) {
		return new ExternalConnectorSpec(this, externalVariableFullName, true);
	}

}
