/*
 * Generates the completion stub for a reinforcement learning experiment as one class that extends
 * ExperimentReinforcementLearning. The superclass is parameterized by the root agent class and by
 * the experiment's own nested Observation, Action and Configuration classes. DataClassWriter
 * writes those three nested classes first. Method and field stubs for the learning API follow,
 * then additional class code from the composed section templates. The typed elements declared at
 * the end of the class provide the fixed parameters that several method stubs share.
 */
package com.miremex.ui;

import static com.miremex.ui.CodeGenUtils.alwaysTrue;
import static com.miremex.ui.CodeGenUtils.booleanTypeGetter;
import static com.miremex.ui.CodeGenUtils.engineElement;
import static com.miremex.ui.CodeGenUtils.noChildrenGetter;
import static com.miremex.ui.CodeGenUtils.nullStringGetter;
import static com.miremex.ui.CodeGenUtils.publicAccessGetter;
import static com.miremex.ui.CodeGenUtils.voidTypeGetter;
import static com.miremex.ui.CodeSection.ADDITIONAL_CLASS_CODE;
import static com.miremex.ui.CodegenHelpers.ADDITIONAL_CODE_WRITER;
import static com.miremex.ui.CodegenHelpers.NEWLINE;
import static com.miremex.ui.CodegenHelpers.compose;
import static com.miremex.ui.CodegenHelpers.createTypedElement;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Template for generating RL experiment stub source.
 */
public class RLExperimentStubSource implements StubProvider<OMRLExperiment> {
	/**
	 * Writes a public static nested class named className that extends the class of the same name
	 * in com.miremex.rl.data. It holds one public field per data item from dataSupplier.
	 */
	private static class DataClassWriter extends ElementDescriber<OMRLExperiment> {
		/**
		 * Simple name used both for the nested class and for its superclass under
		 * com.miremex.rl.data.
		 */
		private final String className;
		/**
		 * Returns the typed items of one data kind for an experiment; each item becomes one field,
		 * in list order.
		 */
		private final Function<OMRLExperiment, List<? extends ITypedElement>> dataSupplier;
		
		public DataClassWriter(String className, Function<OMRLExperiment, List<? extends ITypedElement>> dataSupplier) {
			this.className = className;
			this.dataSupplier = dataSupplier;	
		}

		@Override
		protected void write(OMRLExperiment el, StringBuilder sb, CodeWriter<OMAbstractModelElement> elementWriter) {
			// E.g. className Action gives: public static class Action extends
			// com.miremex.rl.data.Action {
			sb.append("public static class ").append(className).append(" extends com.miremex.rl.data.").append(className).append(" {").append(NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// An empty list yields a nested class with only its braces.
			for (ITypedElement param : dataSupplier.apply(el)) {
				final String type = ModelUtilities.getGeneratedType(param);
				// Falls back to Object when the generated type is null, empty or blank, which
				// keeps the declaration well formed; for example, an item x whose type is blank
				// becomes public Object x;
				sb.append("public ").append((type != null && type.trim().length() > 0) ? type : "Object").append(" ").append(param.getName()).append(";") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.append(NEWLINE);
			}
			sb.append("}").append(NEWLINE); //$NON-NLS-1$
		}

	}

	@Override
	public CodeWriter<OMRLExperiment> createGenerator() {
		// The superclass format mixes plain %s, which take arguments one to four in turn, with
		// %5$s, which always takes the experiment name. With root agent Main and experiment RL it
		// yields ExperimentReinforcementLearning<Main, RL.Observation, RL.Action,
		// RL.Configuration>. The sub-templates write in this order: the three data classes, two
		// method stubs without a name getter, the internal createRoot, the static DATA_ACCESSOR
		// field and the internal getDataAccessor, then static factory and callback stubs.
		// Additional class code around ADDITIONAL_CODE_WRITER comes last.
		return compose(
			new ClassTemplate<OMRLExperiment>().setSuperclassGetter(exp->String.format("ExperimentReinforcementLearning<%s, %5$s.%s, %5$s.%s, %5$s.%s>",  //$NON-NLS-1$
					CommonCodegenUtils.getRootAgentClassName(exp),
					"Observation", "Action", "Configuration", exp.getName()))
				.setSubTemplates(
					new DataClassWriter("Observation", OMRLExperiment::getObservationData), //$NON-NLS-1$
					new DataClassWriter("Action", OMRLExperiment::getActionData), //$NON-NLS-1$
					new DataClassWriter("Configuration", OMRLExperiment::getConfigurationData), //$NON-NLS-1$
					new MethodStubBuilder(nullStringGetter, publicAccessGetter, noChildrenGetter),
					new MethodStubBuilder(nullStringGetter, publicAccessGetter, exp->Stream.of(learningAgentElement)),
					// createRoot
					new MethodStubBuilder<OMRLExperiment>(el-> CommonCodegenUtils.getRootAgentClassName(el), publicAccessGetter,
						el->Stream.of(engineElement)).named(el->"createRoot").makeInternal(), //$NON-NLS-1$
					// DATA_ACCESSOR field
					new FieldTemplate<OMRLExperiment>(el->String.format("ReinforcementLearningDataAccessor<%s, %s, %s, %s>", //$NON-NLS-1$
							CommonCodegenUtils.getRootAgentClassName(el),
							"Observation", "Action", "Configuration"), publicAccessGetter)	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$				
					.setNameGetter((el)->"DATA_ACCESSOR").setStaticTest(alwaysTrue).markInternalApi(), //$NON-NLS-1$
					// getDataAccessor
					new MethodStubBuilder<OMRLExperiment>(el->String.format("ReinforcementLearningDataAccessor<%s, %s, %s, %s>", //$NON-NLS-1$
							CommonCodegenUtils.getRootAgentClassName(el),
							"Observation", "Action", "Configuration"), publicAccessGetter, noChildrenGetter).named(e->"getDataAccessor").makeInternal(), //$NON-NLS-1$ //$NON-NLS-2$
					// createObservation
					new MethodStubBuilder(el->"Observation", publicAccessGetter, noChildrenGetter).named(el->"createObservation").staticWhen(alwaysTrue) //$NON-NLS-1$ //$NON-NLS-2$
					.withDocComment(el->"@see com.miremex.engine.ReinforcementLearningDataAccessor#createObservation()"), //$NON-NLS-1$
					// createAction
					new MethodStubBuilder(el->"Action", publicAccessGetter, noChildrenGetter).named(el->"createAction").staticWhen(alwaysTrue) //$NON-NLS-1$ //$NON-NLS-2$
					.withDocComment(el->"@see com.miremex.engine.ReinforcementLearningDataAccessor#createAction()"), //$NON-NLS-1$
					// createConfiguration
					new MethodStubBuilder(el->"Configuration", publicAccessGetter, noChildrenGetter).named(el->"createConfiguration").staticWhen(alwaysTrue) //$NON-NLS-1$ //$NON-NLS-2$
					.withDocComment(el->"@see com.miremex.engine.ReinforcementLearningDataAccessor#createConfiguration()"), //$NON-NLS-1$
					// checkEpisodeStopCondition
					new MethodStubBuilder<OMRLExperiment>(booleanTypeGetter, publicAccessGetter, 
						el->Stream.of(createTypedElement(CommonCodegenUtils.getRootAgentClassName(el), "root")))  //$NON-NLS-1$
					.named(el->"checkEpisodeStopCondition").staticWhen(alwaysTrue) //$NON-NLS-1$
					.withDocComment(el->"@see com.miremex.engine.ReinforcementLearningDataAccessor#checkEpisodeStopCondition(Agent)"), //$NON-NLS-1$
					// getObservation
					new MethodStubBuilder<OMRLExperiment>(voidTypeGetter, publicAccessGetter, 
						el->Stream.of(createTypedElement(CommonCodegenUtils.getRootAgentClassName(el), "root"), observationElement)) //$NON-NLS-1$
					.named(el->"getObservation").staticWhen(alwaysTrue) //$NON-NLS-1$
					.withDocComment(el->"@see com.miremex.engine.ReinforcementLearningDataAccessor#getObservation(Agent, Object)"), //$NON-NLS-1$
					// applyAction
					new MethodStubBuilder<OMRLExperiment>(voidTypeGetter, publicAccessGetter, 
						el->Stream.of(createTypedElement(CommonCodegenUtils.getRootAgentClassName(el), "root"), actionElement)) //$NON-NLS-1$
					.named(el->"applyAction").staticWhen(alwaysTrue) //$NON-NLS-1$
					.withDocComment(el->"@see com.miremex.engine.ReinforcementLearningDataAccessor#applyAction(Agent, Object)"), //$NON-NLS-1$
					// applyConfiguration
					new MethodStubBuilder<OMRLExperiment>(voidTypeGetter, publicAccessGetter, 
						el->Stream.of(createTypedElement(CommonCodegenUtils.getRootAgentClassName(el), "root"), configurationElement)) //$NON-NLS-1$
					.named(el->"applyConfiguration").staticWhen(alwaysTrue) //$NON-NLS-1$
					.withDocComment(el->"@see com.miremex.engine.ReinforcementLearningDataAccessor#applyConfiguration(Agent, Object)"), //$NON-NLS-1$					
					ADDITIONAL_CLASS_CODE.getTemplate(),
					ADDITIONAL_CODE_WRITER,
					ADDITIONAL_CLASS_CODE.getTemplate()
					));
	}

	/**
	 * These are instance fields set during construction, before createGenerator can run. The stub
	 * lambdas that read them therefore see them already assigned.
	 */
	private final ITypedElement actionElement = createTypedElement("Action", "action"); //$NON-NLS-1$ //$NON-NLS-2$
	private final ITypedElement observationElement = createTypedElement("Observation", "observation"); //$NON-NLS-1$ //$NON-NLS-2$
	private final ITypedElement configurationElement = createTypedElement("Configuration", "configuration"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The type text is built from the nested class names and gives
	 * LearningAgentInterface<Observation, Action, Configuration>.
	 */
	private final ITypedElement learningAgentElement = createTypedElement(String.format("LearningAgentInterface<%s, %s, %s>", "Observation", "Action", "Configuration"), "learningAgentInterface"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
}
