/*
 * Describes an experiment as a class whose superclass is picked by experiment kind and
 * parameterized with the root agent class, with members from getDescribedChildren. Sub-templates
 * add the presentation and icon fields, setupRootParameters(root, callOnChangeActions),
 * createRoot(engine) returning the root agent type, getOptimizationEngineType() for optimization
 * experiments only, and the user's additional code between two section templates. The static
 * superclass getter is the only helper.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.util.Logger;

import java.util.stream.Stream;

public class ExperimentDescriptor implements StubProvider<OMExperiment> {

  /**
   * Second parameter of setupRootParameters, shared across all experiments.
   */
  private static final ITypedElement callOnChangeActionsElement = CodegenHelpers.createTypedElement("boolean", "callOnChangeActions");

  @Override
  public CodeWriter<OMExperiment> createGenerator() {
    return CodegenHelpers.compose(
        CodegenHelpers.containerDescriptor(OMExperiment.class)
            .setSuperclassGetter(ExperimentDescriptor::getExperimentTypeName)
            .setInnerElementsGetter(CodegenHelpers::getDescribedChildren)
            .setSubTemplates(
                CodegenHelpers.PRESENTATION_GROUP,
                CodegenHelpers.ICON_GROUP,
                new MethodStubBuilder<OMExperiment>(CodeGenUtils.voidTypeGetter, CodeGenUtils.publicAccessGetter, exp -> Stream.of(
                    CodegenHelpers.createTypedElement(CommonCodegenUtils.getRootAgentClassName(exp), "root"),
                    callOnChangeActionsElement
                ))
                    .named(experiment -> "setupRootParameters"),
                new MethodStubBuilder<OMExperiment>(CommonCodegenUtils::getRootAgentClassName, CodeGenUtils.publicAccessGetter, exp -> Stream.of(
                    CodeGenUtils.engineElement
                ))
                    .named(experiment -> "createRoot")
                ,
                new MethodStubBuilder<OMExperiment>(experiment -> "OptimizationEngine", CodeGenUtils.publicAccessGetter, CodeGenUtils.noChildrenGetter)
                    .named(experiment -> "getOptimizationEngineType")
                    .setFilter(OMOptimizationExperiment.class::isInstance),
                CodeSection.ADDITIONAL_CLASS_CODE.getTemplate(),
                CodegenHelpers.ADDITIONAL_CODE_WRITER,
                CodeSection.ADDITIONAL_CLASS_CODE.getTemplate()
            )
    );
  }

  /**
   * Checks the experiment kinds in a fixed order and appends the root agent class as the type
   * argument: a simulation whose root is Main gives "ExperimentSimulation<Main>". Any other kind
   * is logged and gets CodeGenUtils.noDefaultGetter's result, which has no type argument added.
   */
  private static String getExperimentTypeName(OMExperiment exp) {
    StringBuilder res = new StringBuilder();
    if (exp instanceof SimulationExperiment) {
      res.append("ExperimentSimulation");
    } else if (exp instanceof ParamVariationExperiment) {
      res.append("ExperimentParamVariation");
    } else if (exp instanceof OptimizationExperiment) {
      res.append("ExperimentOptimization");
    } else if (exp instanceof CompareRunsExperiment) {
      res.append("ExperimentCompareRuns");
    } else {
      Logger.error("Unsuppoted experiment: %s", exp);
      return CodeGenUtils.noDefaultGetter.apply(exp);
    }
    res.append('<').append(CommonCodegenUtils.getRootAgentClassName(exp)).append('>');
    return res.toString();
  }
}
