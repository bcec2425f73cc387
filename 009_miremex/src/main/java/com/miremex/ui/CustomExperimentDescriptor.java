/*
 * Describes a custom experiment as a class extending ExperimentCustom, with a constructor taking
 * Object parentExperiment whose body is "super(null);", a public void run() stub, and the user's
 * additional code between two section templates. The constructor javadoc joins the constructor
 * text and an @param line for the parent experiment.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;

import java.util.stream.Stream;

public class CustomExperimentDescriptor implements StubProvider<OMCustomExperiment> {
  @Override
  public CodeWriter<OMCustomExperiment> createGenerator() {
    return CodegenHelpers.compose(
        new ClassTemplate<OMCustomExperiment>()
            .setSuperclassGetter(experiment -> "ExperimentCustom")
            .setSubTemplates(
                new MethodStubBuilder<>(CodeGenUtils.nullStringGetter, CodeGenUtils.publicAccessGetter,
                    (OMCustomExperiment experiment) -> Stream.of(parentExperimentElement)
                )
                    .withBody(e -> "super(null);")
                    .setText(elem -> CodegenNames.constructorDoc
                        + CodegenHelpers.NEWLINE
                        + "@param " + parentExperimentElement.getName() + " " + CodegenNames.parentExperimentDoc
                    ),
                new MethodStubBuilder<>(CodeGenUtils.voidTypeGetter, CodeGenUtils.publicAccessGetter, CodeGenUtils.noChildrenGetter)
                    .named(experiment -> "run")
                ,
                CodeSection.ADDITIONAL_CLASS_CODE.getTemplate(),
                CodegenHelpers.ADDITIONAL_CODE_WRITER,
                CodeSection.ADDITIONAL_CLASS_CODE.getTemplate()
            )
    );
  }

  private static final ITypedElement parentExperimentElement = CodegenHelpers.createTypedElement("Object", "parentExperiment");
}
