/*
 * Generates the table function stub as a final field typed with the engine class simple name and a
 * method that takes double x and returns double. Both use the element's own access level, and both
 * become static when isStaticFunction holds.
 */
package com.miremex.ui;

import static com.miremex.ui.CodeGenUtils.alwaysTrue;
import static com.miremex.ui.CodeGenUtils.doubleTypeGetter;
import static com.miremex.ui.CodegenHelpers.createTypedElement;

import com.miremex.codegen.EngineClassNames;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;

import java.util.stream.Stream;

/**
 * Template for generating table function stub source.
 */
public class TableFunctionStubSource implements StubProvider<OMTableFunction> {

	/**
	 * Created once per provider and shared by every generated method stub as its single parameter.
	 */
	private final ITypedElement xElement = createTypedElement("double", "x"); //$NON-NLS-1$ //$NON-NLS-2$

	@Override
	public CodeWriter<OMTableFunction> createGenerator() {
		return new CompositeTemplate<OMTableFunction>(
				new FieldTemplate<OMTableFunction>(EngineClassNames::getEngineClassSimpleName, OMTableFunction::getAccess)
						.setStaticTest(OMTableFunction::isStaticFunction)
						.setFinalTest(alwaysTrue)
						.build(),
				new MethodStubBuilder<OMTableFunction>(doubleTypeGetter, OMTableFunction::getAccess, el -> Stream.of(xElement))
						.staticWhen(OMTableFunction::isStaticFunction)
						.build());
	}
}
