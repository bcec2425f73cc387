/*
 * Builds the Java source text of a generated class that implements IRunConfiguration for a run
 * configuration's root agent class. It works by appending fixed text fragments, held as instance
 * fields, in a strict order, with values taken from the model, the configuration and a random seed
 * placed between them. Many fragments start by closing the call the previous fragment opened, so
 * the order of appends in generateSource and the fragment texts must change together. The line
 * separator is fixed per instance when it is built, and create lets a caller choose it.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.engine.IUnits;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationAnimationProperties;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.ExecutionModeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.IDatasetExpressions;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ITitledExpression;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.util.CollectionUtils;
import com.miremex.util.EmptyGenericParamHolder;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.IGenericParamHolder;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Codegen for run configuration
 */
public class RunConfigurationCodegen extends CodeGeneratorBase {
	
	/**
	 * Line separator override.
	 * When value is null use default line separator. 
	 */
	protected static String lineSeparatorOverride = null;
	
	/**
	 * Passes the separator to the new instance through a static field, because the instance field
	 * initializers, not a constructor argument, read it. The method is synchronized and resets the
	 * static to null right after construction, so concurrent callers can't see each other's
	 * separator and later plain constructions fall back to the system one.
	 */
	public static synchronized RunConfigurationCodegen create(String lineSep) {
		lineSeparatorOverride = lineSep;
		RunConfigurationCodegen res = new RunConfigurationCodegen();
		lineSeparatorOverride = null;
		return res; 		
	}	
	
	/**
	 * Evaluated once while the instance is constructed, before every later field initializer that
	 * concatenates lineSeparator, so those fragments all embed the same separator; a null override
	 * selects the JVM's line.separator property.
	 */
	protected final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride; 
	
	protected final String empty = "";
	protected final String newlineAfterEmpty = lineSeparator;
	protected final String javadocOpen = "/**";
	protected final String newlineAfterJavadocOpen = lineSeparator;
	protected final String javadocLinePrefix = " * ";
	protected final String newlineAfterLinePrefix = lineSeparator;
	protected final String javadocClose = " */ ";
	protected final String newlineAfterJavadocClose = lineSeparator;
	protected final String newlineAfterVisibility = lineSeparator;
	protected final String serialVersionUidPrefix = "private static final long serialVersionUID = ";
	protected final String serialVersionUidSuffix = "L;";
	protected final String newlineAfterSerial = lineSeparator;
	protected final String genericOpen = "<";
	protected final String typeArgSeparator = ", ";
	protected final String newlineAfterTypeArg = lineSeparator;
	protected final String space = " ";
	protected final String newlineAfterSpace = lineSeparator;
	protected final String genericClose = ">";
	protected final String packageKeyword = "package ";
	protected final String packageEnd = ";" + lineSeparator;
	protected final String newlineAfterPackageEnd = lineSeparator;
	protected final String classHeaderStart = lineSeparator + 
		"import static com.miremex.engine.Utilities.*;" + lineSeparator +
		"import java.util.Optional;" + lineSeparator + 
		lineSeparator +
		"public class ";
	protected final String implementsRunConfiguration = " implements IRunConfiguration<";
	protected final String classBodyStart = "> {" + lineSeparator + 
		"	/**" + lineSeparator + 
		"	 * ";
	protected final String constructorStart = lineSeparator + 
		"	 */" + lineSeparator + 
		"	public ";
	protected final String constructorEnd = "() {" + lineSeparator + 
		"	}" + lineSeparator + 
		lineSeparator + 
		"	@Override" + lineSeparator + 
		"	";
	protected final String setupEngineStart = lineSeparator + 
		"	public void setupEngine(Engine engine) {";
	/**
	 * The setter fragments below each begin with " );" closing the previous engine call and then
	 * open the next one, so they only form valid code when appended in exactly this sequence with
	 * one value between each pair.
	 */
	protected final String setAtolCallStart = lineSeparator + 
		"    engine.setATOL( ";
	protected final String setRtolCallStart = " );" + lineSeparator + 
		"    engine.setRTOL( ";
	protected final String setTtolCallStart = " );" + lineSeparator + 
		"    engine.setTTOL( ";
	protected final String setHtolCallStart = " );" + lineSeparator + 
		"    engine.setHTOL( ";
	protected final String setSolverOdeCallStart = " );" + lineSeparator + 
		"    engine.setSolverODE( ";
	protected final String setSolverNaeCallStart = " );" + lineSeparator + 
		"    engine.setSolverNAE( ";
	protected final String setSolverDaeCallStart = " );" + lineSeparator + 
		"    engine.setSolverDAE( ";
	/**
	 * Closes the setSolverDAE call, which is the last of the chain above.
	 */
	protected final String callEndBasic = " );";
	protected final String setVMethodsCallStart = lineSeparator + 
		"    engine.setVMethods( ";
	/**
	 * Closes setVMethods and opens the simultaneous-events call without a trailing space, which is
	 * why the next fragment closes it with ");" rather than " );".
	 */
	protected final String setSimultaneousModeCallStart = " );" + lineSeparator + 
		lineSeparator + 
		"		engine.setSimultaneousEventsSelectionMode(";
	protected final String setStartTimeCallStart = ");" + lineSeparator + 
		lineSeparator + 
		"		engine.setStartTime( ";
	protected final String setTimeUnitCallStart = " );" + lineSeparator + 
		"		engine.setTimeUnit( ";
	protected final String setStartDateCallStart = " );" + lineSeparator + 
		"		engine.setStartDate( ";
	protected final String callEndStartDate = " );";
	/**
	 * The stop date and stop time fragments start on a new line instead of closing a call, because
	 * callEndStartDate has already closed setStartDate and at most one of them is emitted.
	 */
	protected final String setStopDateCallStart = lineSeparator + 
		"		engine.setStopDate( ";
	protected final String callEndStopDate = " );";
	protected final String setStopTimeCallStart = lineSeparator + 
		"		engine.setStopTime( ";
	protected final String callEndStopTime = " );";
	/**
	 * Closes the generated setupEngine method before opening createRootAgent.
	 */
	protected final String createRootAgentStart = lineSeparator + 
		"	}" + lineSeparator + 
		lineSeparator + 
		"	@Override" + lineSeparator + 
		"    public ";
	protected final String createRootAgentBody = " createRootAgent(Engine engine) {" + lineSeparator + 
		"    	return new ";
	/**
	 * The generated root agent is built with the engine and two null arguments.
	 */
	protected final String createRootAgentEnd = "( engine, null, null );" + lineSeparator + 
		"    }" + lineSeparator + 
		"	";
	protected final String optionalConverterStart = lineSeparator + 
		"	private Optional<";
	protected final String convertFromInputSuffix = "> convertFromInput_";
	protected final String finalParamStart = "( final ";
	/**
	 * The generated converter returns an empty Optional when no input value is present, otherwise
	 * switches on the selected option text, with one case per predefined value appended later.
	 */
	protected final String converterSwitchStart = " self, Optional<String> _item ) {" + lineSeparator + 
		"		if (!_item.isPresent()) { return Optional.empty(); }" + lineSeparator + 
		"		switch (_item.get()) {";
	protected final String converterCaseStart = lineSeparator + 
		"		case \"";
	protected final String converterCaseReturnStart = "\":" + lineSeparator + 
		"			return Optional.of( ";
	protected final String converterCaseEnd = lineSeparator + 
		"			);";
	/**
	 * Closes the switch; reaching the throw in generated code means the selected text matched no
	 * case, and the message names the input followed by the offending value.
	 */
	protected final String converterThrowStart = lineSeparator + 
		"		}" + lineSeparator + 
		"		throw new RuntimeException(String.format(\"Invalid value selected for input '%s': '%s'\", \"";
	protected final String converterThrowEnd = "\", _item.get()));" + lineSeparator + 
		"	}" + lineSeparator;
	protected final String overrideAnnotationLine = lineSeparator + 
		"	@Override" + lineSeparator + 
		"	";
	/**
	 * Opens setupRootParameters and its "if (callOnChangeActions)" block, whose body is filled
	 * with set_ calls; elseBranchStart opens the else block and getOutputValuesStart closes both
	 * blocks and the method.
	 */
	protected final String setupRootParamsStart = lineSeparator + 
		"	public void setupRootParameters( final ";
	protected final String setupRootParamsBody = " root, boolean callOnChangeActions," + lineSeparator + 
		"			IRunValueAccessor parameterSource ) {" + lineSeparator + 
		lineSeparator + 
		"		if (callOnChangeActions) {";
	protected final String setRootFieldPrefix = lineSeparator + 
		"			root.set_";
	protected final String openParen = "( ";
	protected final String convertFromInputPrefix = "convertFromInput_";
	protected final String getValueRootPrefix = "( root, parameterSource.getValue(\"";
	protected final String getValueStringSuffix = "\", String.class, null) )";
	protected final String getValuePrefix = "parameterSource.getValue(\"";
	protected final String getValueMiddle = "\", ";
	protected final String classLiteralPrefix = ".class, ";
	protected final String closeParen = ")";
	protected final String orElseGetPrefix = ".orElseGet(() -> root._";
	protected final String defaultValueCallEnd = "_DefaultValue_xjal())";
	protected final String rootFieldPrefix = "root._";
	protected final String defaultValueSuffix = "_DefaultValue_xjal()";
	/**
	 * Closes the set_ call opened by setRootFieldPrefix for every parameter in the if branch.
	 */
	protected final String statementEnd = " );";
	protected final String elseBranchStart = lineSeparator + 
		"		} else {";
	protected final String rootAssignPrefix = lineSeparator + 
		"			root.";
	protected final String assignOp = " = ";
	/**
	 * The Alt fragments repeat the texts used in the if branch, except that
	 * defaultValueCallEndSemi and defaultValueCallEndAlt carry their own semicolon, because else
	 * branch statements are assignments with no call left to close.
	 */
	protected final String convertFromInputPrefixAlt = "convertFromInput_";
	protected final String getValueRootPrefixAlt = "( root, parameterSource.getValue(\"";
	protected final String getValueStringSuffixAlt = "\", String.class, null) )";
	protected final String getValuePrefixAlt = "parameterSource.getValue(\"";
	protected final String getValueMiddleAlt = "\", ";
	protected final String classLiteralPrefixAlt = ".class, ";
	protected final String closeParenAlt = ")";
	protected final String orElseGetPrefixAlt = ".orElseGet(() -> root._";
	protected final String defaultValueCallEndSemi = "_DefaultValue_xjal());";
	protected final String rootFieldPrefixAlt = "root._";
	protected final String defaultValueCallEndAlt = "_DefaultValue_xjal();";
	protected final String getOutputValuesStart = lineSeparator + 
		"		}" + lineSeparator + 
		"	}" + lineSeparator + 
		"	" + lineSeparator + 
		"	@Override" + lineSeparator + 
		"	@MireMexInternalAPI" + lineSeparator + 
		"	public void getOutputValues(";
	protected final String getOutputValuesParams = " root, IRunOutputsConsumer outputsConsumer) {";
	/**
	 * Chart items are stored as outputsConsumer.storeOutput( "name", chart.get( i ) ), with
	 * ".getValue()" added before the closing text only for ordinary charts.
	 */
	protected final String storeOutputStart = lineSeparator + 
		"		outputsConsumer.storeOutput( \"";
	protected final String storeOutputNameEnd = "\", ";
	protected final String storeOutputGetStart = ".get( ";
	protected final String storeOutputGetEnd = " )";
	protected final String storeOutputGetValue = ".getValue()";
	protected final String storeOutputEnd = " );";
	/**
	 * Color mappings are stored as the right-hand side of the mapping at a given index.
	 */
	protected final String storeColorOutputStart = lineSeparator + 
		"		outputsConsumer.storeOutput( \"";
	protected final String storeColorOutputNameEnd = "\", ";
	protected final String storeColorMappingCall = ".getColorMapping( ";
	protected final String storeColorMappingEnd = " ).getRightHandSide() );";
	/**
	 * Typed outputs are stored as storeOutput( "name", Type.class, units, value ).
	 */
	protected final String storeTypedOutputStart = lineSeparator + 
		"		outputsConsumer.storeOutput( \"";
	protected final String storeTypedOutputNameEnd = "\", ";
	protected final String storeTypedOutputClass = ".class, ";
	protected final String storeTypedOutputUnits = ", ";
	protected final String storeTypedOutputEnd = " );";
	protected final String storePlainOutputStart = lineSeparator + 
		"		outputsConsumer.storeOutput( \"";
	protected final String storePlainOutputNameEnd = "\", ";
	protected final String storePlainOutputEnd = " );";
	/**
	 * Closes getOutputValues and opens setup, whose four host calls follow in a chain like the
	 * engine setters.
	 */
	protected final String setupMethodStart = lineSeparator + 
		"	}" + lineSeparator + 
		lineSeparator + 
		"	@Override" + lineSeparator + 
		"	@MireMexInternalAPI" + lineSeparator + 
		"	public void setup( IExperimentHost host ) {";
	protected final String setSpeedCallStart = lineSeparator + 
		"		host.setSpeed( ";
	protected final String setZoomCallStart = " );" + lineSeparator + 
		"		host.setZoomAndPanningEnabled( ";
	protected final String setDeveloperPanelCallStart = " );" + lineSeparator + 
		"		host.setDeveloperPanelEnabled( ";
	protected final String setDeveloperPanelVisibleCallStart = " );" + lineSeparator + 
		"		host.setDeveloperPanelVisibleOnStart( ";
	/**
	 * Closes the last host call, the setup method and the generated class itself.
	 */
	protected final String setupMethodEnd = " );" + lineSeparator + 
		"	}" + lineSeparator + 
		lineSeparator + 
		"}";
	protected final String newlineEnd = lineSeparator;

	/**
	 * Returns the per-instance separator, so text the base class produces uses the same line
	 * endings as the fragments here.
	 */
	@Override
	protected String getLineSeparator() {
		return lineSeparator;
	}
	
	/**
	 * Generate code for run configuration.
	 * 
	 * @param configuration Configuration element.
	 * @return generated code
	 */
	public String generateSource(final RunConfiguration configuration, final List<ISourceMarker> markers, final long randomSeed) {
		// All text goes into this one buffer in output order; nothing is inserted out of order, so
		// each append below must follow its predecessor.
		final StringBuffer source = new StringBuffer();
		final Model model = configuration.getModel();
		final ActiveObjectClass rootClass = configuration.getActiveObjectClass();
		final String generationHeader = ModelCodegenUtils.getExperimentPrefix(configuration);
		// Records a buffer position; commitOrRollback deletes all text appended since the last
		// reset unless markChanged was called in between, then starts a new span at the current
		// end and reports whether the span was kept.
		class Checkpoint {
			int position = 0;
			boolean changed = false;
			void reset() {
				position = source.length();
				changed = false;
			}
			void markChanged() {
				changed = true;
			}
			boolean commitOrRollback() {
				boolean result = changed;
				if (!changed) {
					source.delete(position, source.length());
				}
				reset();
				return result;
			}				
		};
		Checkpoint checkpoint = new Checkpoint();
		final RunConfigurationSourceWriter w = new RunConfigurationSourceWriter(this, source, markers, randomSeed, model);
		ExperimentModelTimeProperties props = configuration.getModelTimeProperties();
		
		source.append(this.packageKeyword);
		source.append(model.getJavaPackageName());
		source.append(this.packageEnd);
		source.append(this.newlineAfterPackageEnd);
		// Import lines depend on the model and the header derived from the configuration and sit
		// between the package line and the fixed imports of classHeaderStart.
		source.append(ImportHeaderBuilder.ClassHeaderWriter.buildImports(model, generationHeader));
		source.append(this.classHeaderStart);
		source.append(configuration.getName());
		source.append(this.implementsRunConfiguration);
		source.append(rootClass.getName());
		source.append(this.classBodyStart);
		source.append(CodegenMessages.generatedCodeComment);
		source.append(this.constructorStart);
		source.append(configuration.getName());
		source.append(this.constructorEnd);
		// Lands on the line after the "@Override" that constructorEnd ends with, and
		// setupEngineStart then moves to a new line for the method signature.
		source.append("@MireMexInternalCodegenAPI");
		source.append(this.setupEngineStart);
		source.append(this.setAtolCallStart);
		source.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getAbsoluteAccuracy()));
		source.append(this.setRtolCallStart);
		source.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getRelativeAccuracy()));
		source.append(this.setTtolCallStart);
		source.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getTimeAccuracy()));
		source.append(this.setHtolCallStart);
		source.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getFixedTimeStep()));
		source.append(this.setSolverOdeCallStart);
		source.append(model.getDiffEquationsNumericalMethod().getEngineConstant());
		source.append(this.setSolverNaeCallStart);
		source.append(model.getAlgebraicEquationsNumericalMethod().getEngineConstant());
		source.append(this.setSolverDaeCallStart);
		source.append(model.getMixedEquationsNumericalMethod().getEngineConstant());
		source.append(this.callEndBasic);
		// The OR leaves 0x7ffff only when no higher bit is set: seed 5 gives 0x7ffff and passes,
		// while seed 0x80000 gives 0xfffff and throws; any negative seed has its high bits set and
		// also throws, and the partly built buffer is then discarded.
		if ((randomSeed | 0x7ffffL) != 524287L) { throw new IllegalStateException(); } // check that seed is in the bounds [0, 0x7ffff]
		source.append(this.setVMethodsCallStart);
		// The value passed to setVMethods is the seed XORed with 0x68435, not the seed itself; the
		// check above keeps the seed within int range, so the cast loses no bits, and seed 0 emits
		// the constant unchanged in decimal.
		source.append(0x68435 ^ (int) randomSeed);
		source.append(this.setSimultaneousModeCallStart);
		// The selection mode is always LIFO here, whatever the model or configuration holds.
		source.append(SelectionModeForSimultaneousEventsEnum.LIFO.getEngineConstant());
		source.append(this.setStartTimeCallStart);
		source.append(CommonCodegenUtils.prepareDoubleForCodegen(props.getInitialTime()));
		source.append(this.setTimeUnitCallStart);
		source.append(model.getModelTimeUnit().getEngineConstant());
		source.append(this.setStartDateCallStart);
		source.append(CommonCodegenUtils.getToDateCode(props.getInitialDate()));
		source.append(this.callEndStartDate);
		// Only the date and time stop options emit a stop call; any other option emits neither
		// setStopDate nor setStopTime.
		if (props.getStopOption() == StopOptionsEnum.STOP_AT_DATE) {
			source.append(this.setStopDateCallStart);
			source.append(CommonCodegenUtils.getToDateCode(props.getFinalDate()));
			source.append(this.callEndStopDate);
		} else if (props.getStopOption() == StopOptionsEnum.STOP_AT_TIME) {
			source.append(this.setStopTimeCallStart);
			source.append(CommonCodegenUtils.prepareDoubleForCodegen(props.getFinalTime()));
			source.append(this.callEndStopTime);
		}
		source.append(this.createRootAgentStart);
		source.append(rootClass.getName());
		source.append(this.createRootAgentBody);
		source.append(rootClass.getName());
		source.append(this.createRootAgentEnd);
		
		// This Iterable is walked three times below, once for converters and twice for
		// setupRootParameters, so all three loops see the same parameters in the same order.
		Iterable<? extends Parameter> params = ModelUtilities.getParametersWithInheritance(rootClass, false);
		// Maps the name of each parameter an input references to that input's name;
		// Collectors.toMap throws IllegalStateException if two inputs reference the same parameter
		// name.
		Map<String, String> paramToInputMap = configuration.getInputsList().stream()
			.collect(Collectors.toMap(i -> i.getInputReference().getElementName(), AbstractModelElement::getName));
		IGenericParamHolder p = EmptyGenericParamHolder.INSTANCE; // fake holder for generic parameter
		// Converter methods are emitted only for parameters that are both enumerable cloud inputs
		// and bound to an input, which are the same conditions under which setupRootParameters
		// calls convertFromInput_ below.
		for (Parameter param : params) {
			if (!RunConfigurationUtils.isCloudInputEnumerable(param)) continue;
			if (!paramToInputMap.containsKey(param.getName())) continue;
			String type = p.substituteGenericForType(ModelUtilities.getGeneratedType(param), configuration);
			// The autoboxed form is used as the Optional type argument, which in Java can't be a
			// primitive.
			String resultParamType = ModelUtilities.getAutoboxedType(type);
			
			source.append(this.optionalConverterStart);
			source.append(resultParamType);
			source.append(this.convertFromInputSuffix);
			source.append(param.getName());
			source.append(this.finalParamStart);
			source.append(rootClass.getName());
			source.append(this.converterSwitchStart);
			// The running index is passed with each predefined value to build its option text, so
			// case labels depend on the values' order as well as their content.
			int i = 0;
			for (PredefParamValue val: param.getParamEditor().getPredefParamValues()) {
			    source.append(this.converterCaseStart);
				source.append(ModelUtilities.prepareUserTextForCodegen(RunConfigurationUtils.getPredefinedParameterCloudOptionValue(val, i++)));
				source.append(this.converterCaseReturnStart);
				// Each case returns the predefined value's own code expression wrapped in
				// Optional.of.
				source.append(val.getValue().getCode());
				source.append(this.converterCaseEnd);
			}
			source.append(this.converterThrowStart);
			source.append(param.getName());
			source.append(this.converterThrowEnd);
		}
		source.append(this.overrideAnnotationLine);
		source.append("@MireMexInternalCodegenAPI");
		source.append(this.setupRootParamsStart);
		source.append(rootClass.getName());
		source.append(this.setupRootParamsBody);
		// Emits one set_ call per parameter. For a parameter rate bound to input "Rate" with type
		// double and no unit it yields root.set_rate( parameterSource.getValue("Rate",
		// double.class, null).orElseGet(() -> root._rate_DefaultValue_xjal()) ); an unbound
		// parameter yields root.set_rate( root._rate_DefaultValue_xjal() );.
		for (Parameter param: params) {
			String variableName = param.getName() + "_xjal";
			String type = p.substituteGenericForType(ModelUtilities.getGeneratedType(param), configuration);
			String inputName = paramToInputMap.get(param.getName());
			source.append(this.setRootFieldPrefix);
			source.append(param.getName());
			source.append(this.openParen);
			if (inputName != null) {
				// Enumerable inputs are read as String and passed through the generated converter,
				// which maps the option text to a typed value; other inputs are read directly as
				// the parameter type.
				if (RunConfigurationUtils.isCloudInputEnumerable(param)) {
					source.append(this.convertFromInputPrefix);
					source.append(param.getName());
					source.append(this.getValueRootPrefix);
					source.append(ModelUtilities.prepareUserTextForCodegen(inputName));
					source.append(this.getValueStringSuffix);
				} else {
					source.append(this.getValuePrefix);
					source.append(ModelUtilities.prepareUserTextForCodegen(inputName));
					source.append(this.getValueMiddle);
					source.append(type);
					source.append(this.classLiteralPrefix);
					// When the unit type is NONE, StringBuffer.append writes the text "null", so
					// the generated call passes a null unit.
					source.append(param.getUnitType() == UnitType.NONE ? null : param.getUnitOfValue().getEngineConstant());
					source.append(this.closeParen);
				}
				// An absent input value falls back to the parameter's generated default value
				// method.
				source.append(this.orElseGetPrefix);
				source.append(param.getName());
				source.append(this.defaultValueCallEnd);
			} else {
				source.append(this.rootFieldPrefix);
				source.append(param.getName());
				source.append(this.defaultValueSuffix);
			}
			source.append(this.statementEnd);
		}	
		source.append(this.elseBranchStart);
		// Emits the same values as the if branch but as direct assignments, for example root.rate
		// = root._rate_DefaultValue_xjal(); instead of a set_ call.
		for (Parameter param: params) {
			String variableName = param.getName() + "_xjal";
			String type = p.substituteGenericForType(ModelUtilities.getGeneratedType(param), configuration);
			String inputName = paramToInputMap.get(param.getName());
			source.append(this.rootAssignPrefix);
			source.append(param.getName());
			source.append(this.assignOp);
			if (inputName != null) {
				if (RunConfigurationUtils.isCloudInputEnumerable(param)) {
					source.append(this.convertFromInputPrefixAlt);
					source.append(param.getName());
					source.append(this.getValueRootPrefixAlt);
					source.append(ModelUtilities.prepareUserTextForCodegen(inputName));
					source.append(this.getValueStringSuffixAlt);
				} else {
					source.append(this.getValuePrefixAlt);
					source.append(ModelUtilities.prepareUserTextForCodegen(inputName));
					source.append(this.getValueMiddleAlt);
					source.append(type);
					source.append(this.classLiteralPrefixAlt);
					source.append(param.getUnitType() == UnitType.NONE ? null : param.getUnitOfValue().getEngineConstant());
					source.append(this.closeParenAlt);
				}
				source.append(this.orElseGetPrefixAlt);
				source.append(param.getName());
				source.append(this.defaultValueCallEndSemi);
			} else {
				source.append(this.rootFieldPrefixAlt);
				source.append(param.getName());
				source.append(this.defaultValueCallEndAlt);
			}
		}
		
		// Opens getOutputValues after closing the else block and setupRootParameters.
		source.append(this.getOutputValuesStart);
		source.append(rootClass.getName());
		source.append(this.getOutputValuesParams);
		
		// Outputs are emitted in the configuration's list order, each as one or more storeOutput
		// calls.
		for (RunConfigurationOutput cloudOutput : configuration.getOutputsList()) {		    
		    IOutput outputItem = cloudOutput.getOutputReference().getElement();
		    if (outputItem == null) {
		    	// Output is not found, do not generate an association to something non-existent
		    	continue;
		    }
		    // The Java path to the output is resolved relative to the root class and prefixed with
		    // root. so it reads from the generated method's parameter.
		    String outputAccess = "root." + ModelUtilities.getCloudOutputJavaCode(cloudOutput.getOutputReference(), rootClass);
		    if (outputItem instanceof AbstractChart) {
		    	List<? extends ITitledExpression> dataItems;
		    	// The first matching type in this chain supplies the data items, so a chart
		    	// matching several of these types takes its items from the earliest branch.
		    	if (outputItem instanceof AbstractOrdinaryChart) dataItems = ((AbstractOrdinaryChart)outputItem).getDataItems();
		    	else if (outputItem instanceof IDatasetExpressions) dataItems = ((IDatasetExpressions)outputItem).getDatasetExpressions();
		    	else if (outputItem instanceof Histogram) dataItems = ((Histogram)outputItem).getHistogramDataExpressions();
		    	else if (outputItem instanceof Histogram2D) dataItems = ((Histogram2D)outputItem).getHistogramDataExpressions();
		    	else { 
		    		// An unknown chart type is logged and skipped rather than thrown, so
		    		// generation continues with the remaining outputs.
		    		ErrorHandlingUtils.log(new RuntimeException("Unknown type of chart: " + outputItem.getClass()));
		    		continue; 
		    	}
		    	// Whether all item titles are distinct is passed to the name builder along with
		    	// the index, so output names stay unique when titles repeat.
		    	boolean distinctNames = CollectionUtils.isDistinct(dataItems, ITitledExpression::getTitle);
		    	for (int i = 0; i < dataItems.size(); ++i) {
		    		source.append(this.storeOutputStart);
		    		source.append(ModelUtilities.prepareUserTextForCodegen(ModelUtilities.getChartItemCloudOutputName(cloudOutput, dataItems.get(i), distinctNames, i)));
		    		source.append(this.storeOutputNameEnd);
		    		source.append(outputAccess);
		    		source.append(this.storeOutputGetStart);
		    		// The index of the data item is the argument to get, so stored values line up
		    		// with the chart's item order.
		    		source.append(i);
		    		source.append(this.storeOutputGetEnd);
		    		if (outputItem instanceof AbstractOrdinaryChart) {
		    			source.append(this.storeOutputGetValue);
		    		}
		    		source.append(this.storeOutputEnd);
		    	}
		    	// Time color charts also store one output per color mapping, named by the mapping
		    	// label with the same distinctness rule as the data items.
		    	if (outputItem instanceof TimeColorChart) {
		    		List<ColorMapping> colorConditions = ((TimeColorChart)outputItem).getColorConditionExpressions();
		    		boolean distinctColorNames = CollectionUtils.isDistinct(colorConditions, ModelUtilities::getColorMappingLabel);
		    		for (int i = 0; i < colorConditions.size(); ++i) {
		    			source.append(this.storeColorOutputStart);
		    			source.append(ModelUtilities.prepareUserTextForCodegen(ModelUtilities.getChartItemCloudOutputName(cloudOutput, colorConditions.get(i), distinctColorNames, i)));
		    			source.append(this.storeColorOutputNameEnd);
		    			source.append(outputAccess);
		    			source.append(this.storeColorMappingCall);
		    			source.append(i);
		    			source.append(this.storeColorMappingEnd);
		    		}
		    	}
		    } else if (outputItem instanceof Output) {
		    	Output plainOutput = (Output)outputItem;
		    	String type = ModelUtilities.getGeneratedType(plainOutput);
		    	// A unit type of NONE leaves units null, which is appended as the text "null";
		    	// otherwise the engine units object's string form is written into the generated
		    	// call.
		    	IUnits units = plainOutput.getUnitType() != UnitType.NONE ? plainOutput.getUnitOfValue().getEngineUnits() : null;
		    	
		    	source.append(this.storeTypedOutputStart);
		    	source.append(ModelUtilities.prepareUserTextForCodegen(cloudOutput.getName()));
		    	source.append(this.storeTypedOutputNameEnd);
		    	source.append(type);
		    	source.append(this.storeTypedOutputClass);
		    	source.append(units);
		    	source.append(this.storeTypedOutputUnits);
		    	source.append(outputAccess);
		    	source.append(this.storeTypedOutputEnd);
		    } else {
		    	// Other outputs are stored without type and unit information
		    	source.append(this.storePlainOutputStart);
		    	source.append(ModelUtilities.prepareUserTextForCodegen(cloudOutput.getName()));
		    	source.append(this.storePlainOutputNameEnd);
		    	source.append(outputAccess);
		    	source.append(this.storePlainOutputEnd);
		    }
		}	    
	    source.append(this.setupMethodStart);
	    RunConfigurationAnimationProperties aProps = configuration.getAnimationProperties();
	    source.append(this.setSpeedCallStart);
	    // Real-time scaled execution uses the configured scale as speed; every other execution
	    // mode passes positive infinity.
	    source.append(CommonCodegenUtils.prepareDoubleForCodegen(aProps.getExecutionMode() == ExecutionModeEnum.realTimeScaled ? aProps.getRealTimeScale() : Double.POSITIVE_INFINITY));
	    source.append(this.setZoomCallStart);
	    // The three booleans are appended as the literals true or false in the generated host
	    // calls.
	    source.append(aProps.isEnableZoomAndPanning());
	    source.append(this.setDeveloperPanelCallStart);
	    source.append(aProps.isEnableDeveloperPanel());
	    source.append(this.setDeveloperPanelVisibleCallStart);
	    source.append(aProps.isShowDeveloperPanelOnStart());
	    // Ends the generated class; newlineEnd then adds one trailing line separator.
	    source.append(this.setupMethodEnd);
	    source.append(this.newlineEnd);
		return source.toString();
	}
	
}
