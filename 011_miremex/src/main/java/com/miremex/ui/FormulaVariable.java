package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.dimension.Dimension;

import java.util.List;
import java.util.Set;

/**
 * A formula variable reference, which may be local or shared and may be bound to an external connector source.
 *
 */
public final class FormulaVariable extends ElementReference {
	private final boolean local;
	private final boolean shared;
	private final String sourceName;
	/**
	 * Null except in copies made by withConnectorSource(); hasConnectorSource() tests this.
	 */
	private final String connectorSource;

	/**
	 * Constructs a new reference.
	 * 
	 * @param fullName the reference's full name.
	 * @param local whether the variable is local.
	 * @param shared whether the variable is shared.
	 * @param qualifier the reference's qualifier.
	 * @param dimensions the dimensions of the variable.
	 * @param arity the arity.
	 * @param dimensionReferences the dimension references.
	 * @param dependencyNames the names this reference depends on.
	 * @param element the model element.
	 * @param sourceName the value returned by {@link #getDescription()}.
	 * @param writeToConfig passed to the base reference.
	 */
	public FormulaVariable(final String fullName, final boolean local, final boolean shared, final String qualifier,
			final List<Dimension> dimensions, final int arity, final List<SliceGroup> dimensionReferences,
			final Set<String> dependencyNames, final AbstractModelElement element, final String sourceName,
			final boolean writeToConfig) {
		super(fullName, qualifier, dimensions, arity, dimensionReferences, dependencyNames, element, writeToConfig);
		this.local = local;
		this.shared = shared;
		this.sourceName = sourceName;
		// A variable built directly is never bound to a connector source.
		this.connectorSource = null;
	}

	/**
	 * Used for prefixing. See {@link #withPrefix(String)}.
	 * 
	 * @param href the reference to copy the shared state from.
	 */
	private FormulaVariable(final FormulaVariable href, final String prefix) {
		// A prefixed copy keeps local, shared and sourceName but drops any connector source, even
		// when href has one.
		super(href, prefix);
		local = href.local;
		shared = href.shared;
		sourceName = href.sourceName;
		connectorSource = null;
	}

	/**
	 * Used for binding to an external connector source. See {@link #withConnectorSource(String)}.
	 * 
	 * @param href the reference to copy the shared state from.
	 * @param prefixedConnectorSource the connector source
	 * @param makeLoopElement passed to the base reference.
	 */
	private FormulaVariable(FormulaVariable href, String prefixedConnectorSource, boolean makeLoopElement) {
		super(href, prefixedConnectorSource, makeLoopElement);
		local = href.local;
		shared = href.shared;
		// The description becomes this fixed marker instead of href's sourceName.
		sourceName = "_external_connector_source";
		this.connectorSource = prefixedConnectorSource;
	}

	/**
	 * @return {@link #local}.
	 */
	public final boolean isLocal() {
		return local;
	}

	/**
	 * @return {@link #shared}.
	 */
	public final boolean isShared() {
		return shared;
	}

	/**
	 * Overridden property.
	 * 
	 */
	@Override
	public String getDescription() {
		return sourceName;
	}

	/**
	 * @return {@link #connectorSource}
	 */
	public String getConnectorSource() {
		return connectorSource;
	}

	/**
	 * @return <code>true</code> if {@link #connectorSource} is declared
	 */
	public boolean hasConnectorSource() {
		return connectorSource != null;
	}

	/**
	 * @return a text representation of the reference.
	 */
	@Override
	public String toString() {
		// With dimensions: full name, dimensions, "=", dimension references. Without them: full
		// name, "=", qualifier. A null name prints as "null".
		return new StringBuilder(String.valueOf(getFullName())).append(getDimensions() != null ? getDimensions() : "").append("=")
				.append(getDimensions() != null ? getDimensionReferences() : getQualifier()).toString();
	}

	/**
	 * Overridden, see {@link #FormulaVariable(FormulaVariable, String)}.
	 * 
	 */
	@Override
	public ElementReference withPrefix(String prefix) {
		return new FormulaVariable(this, prefix);
	}

	/**
	 * See {@link #FormulaVariable(FormulaVariable, String, boolean)}.
	 * 
	 */
	public ElementReference withConnectorSource(String prefixedConnectorSource) {
		// Always passes true as makeLoopElement to the base constructor.
		return new FormulaVariable(this, prefixedConnectorSource, true);
	}
}
