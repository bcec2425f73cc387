/*
 * Writes the stub for a markup aggregator as a protected field typed with the full engine class
 * name that EngineClassNames gives for the element, built from a FieldTemplate.
 */
package com.miremex.ui;

import static com.miremex.ui.CodeGenUtils.protectedAccessGetter;

import com.miremex.codegen.EngineClassNames;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;

/**
 * Template for generating markup aggregator stub source.
 */
public class MarkupAggregatorStubSource implements StubProvider<OMAbstractMarkupAggregator<?>> {
	@Override
	public CodeWriter<OMAbstractMarkupAggregator<?>> createGenerator() {
		return new FieldTemplate<OMAbstractMarkupAggregator<?>>(EngineClassNames::getEngineClassFullName, protectedAccessGetter).build();
	}
}
