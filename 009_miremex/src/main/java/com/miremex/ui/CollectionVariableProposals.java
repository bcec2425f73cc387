/*
 * Supplies the completion-stub generator for collection variables: a field typed by its collection
 * type name, with access and static flag read from the variable, plus custom modifiers.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;

public class CollectionVariableProposals implements StubProvider<OMCollectionVariable> {
	@Override
	public CodeWriter<OMCollectionVariable> createGenerator() {
		return new FieldTemplate<OMCollectionVariable>(ModelCodegenUtils::getCollectionTypeName, OMCollectionVariable::getAccessType)
				.setStaticTest(OMCollectionVariable::isStaticVariable)
				.build()
				.addSubTemplates(
						CodegenHelpers.CUSTOM_MODIFIER_WRITER
					);
	}
}
