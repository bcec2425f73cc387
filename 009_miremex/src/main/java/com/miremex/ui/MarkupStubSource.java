/*
 * Writes the stub for a markup shape as a protected field whose type is the shape class name,
 * resolved through the shared CompletionStub.genericParamHolder instance.
 */
package com.miremex.ui;

import static com.miremex.ui.CodeGenUtils.protectedAccessGetter;

import com.miremex.completionstub.CompletionStub;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * Template for generating markup stub source.
 */
public class MarkupStubSource implements StubProvider<OMAbstractMarkup> {
	@Override
	public CodeWriter<OMAbstractMarkup> createGenerator() {
		return new FieldTemplate<OMAbstractMarkup>(el -> ModelCodegenUtils.getShapeClassNameWithHolder(el, CompletionStub.genericParamHolder), protectedAccessGetter).build();
	}
}
