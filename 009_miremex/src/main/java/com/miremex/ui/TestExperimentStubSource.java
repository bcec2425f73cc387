/*
 * Generates the test experiment stub as a class extending ExperimentTest<Agent> with three
 * protected void method stubs. getSimulationClassName takes no parameters, while onBeforeStart and
 * onBeforeStop each take the engine element and an Agent named root. Additional class code follows
 * through the composed section templates.
 */
package com.miremex.ui;

import static com.miremex.ui.CodeGenUtils.engineElement;
import static com.miremex.ui.CodeGenUtils.noChildrenGetter;
import static com.miremex.ui.CodeGenUtils.protectedAccessGetter;
import static com.miremex.ui.CodeGenUtils.voidTypeGetter;
import static com.miremex.ui.CodeSection.ADDITIONAL_CLASS_CODE;
import static com.miremex.ui.CodegenHelpers.ADDITIONAL_CODE_WRITER;
import static com.miremex.ui.CodegenHelpers.compose;
import static com.miremex.ui.CodegenHelpers.createTypedElement;

import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;

import java.util.List;

/**
 * Template for generating test experiment stub source.
 */
public class TestExperimentStubSource implements StubProvider<OMTestExperiment> {
	/**
	 * One unmodifiable list from List.of serves both hook stubs; each call streams it afresh, so
	 * the engine element always precedes root.
	 */
	private final List<? extends ITypedElement> defaultParameters = List.of(engineElement, createTypedElement("Agent", "root"));

	@Override
	public CodeWriter<OMTestExperiment> createGenerator() {
		return compose(//$NON-NLS-1$
				new ClassTemplate().setSuperclassGetter(exp -> "ExperimentTest<Agent>").setSubTemplates( //$NON-NLS-1$
						new MethodStubBuilder(voidTypeGetter, protectedAccessGetter, noChildrenGetter).named(el -> "getSimulationClassName"),
						new MethodStubBuilder(voidTypeGetter, protectedAccessGetter, el -> defaultParameters.stream()).named(el -> "onBeforeStart"), //$NON-NLS-1$
						new MethodStubBuilder(voidTypeGetter, protectedAccessGetter, el -> defaultParameters.stream()).named(el -> "onBeforeStop"), //$NON-NLS-1$
						ADDITIONAL_CLASS_CODE.getTemplate(),
						ADDITIONAL_CODE_WRITER,
						ADDITIONAL_CLASS_CODE.getTemplate()));
	}
}
