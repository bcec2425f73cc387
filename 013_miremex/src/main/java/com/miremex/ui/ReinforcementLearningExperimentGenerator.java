/*
 * Builds the Java source for a reinforcement-learning experiment class as one string, appending
 * fixed template fragments held in final fields between values read from the experiment and its
 * model. generateCode is the single entry point: it writes the package and imports, then a final
 * class whose three nested data classes mirror the experiment's observation, action and
 * configuration element lists. Next come a static data accessor that delegates to static hooks
 * wrapping the user's code snippets, then engine setup, random-generator setup and a main method.
 * Each user snippet is bracketed by beginPlace/endPlace calls on a CodePlaceWriter that shares the
 * same buffer and the caller's places list.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Iterator;
import java.util.List;

/**
 * Every fragment that contains a line break is built from lineSeparator, so one generator instance
 * emits a single separator throughout its output.
 */
public class ReinforcementLearningExperimentGenerator extends CodeGeneratorBase {
	/**
	 * Handoff slot read by the lineSeparator initializer of a new instance;
	 * createWithLineSeparator sets it for the span of one construction and then resets it to null.
	 */
	protected static String pendingLineSeparator;

	/**
	 * Synchronized on the class so that two callers of this method cannot overwrite each other's
	 * pending separator between setting it and constructing. Resetting it to null afterwards makes
	 * later plain constructions fall back to the system property. Passing null gives the system
	 * default.
	 */
	public static synchronized ReinforcementLearningExperimentGenerator createWithLineSeparator(String ls) {
		ReinforcementLearningExperimentGenerator gen;
		pendingLineSeparator = ls;
		gen = new ReinforcementLearningExperimentGenerator();
		pendingLineSeparator = null;
		return gen;
	}

	/**
	 * Must stay declared above every fragment built from it: instance fields are initialized in
	 * textual order, and Java rejects forward references by simple name. With no pending value it
	 * takes the platform's line.separator property, for example a single LF on Linux.
	 */
	final public String lineSeparator = (pendingLineSeparator != null) ? pendingLineSeparator
            : System.getProperties().getProperty("line.separator");

    protected final String emptyText = "";

    protected final String lineBreak = lineSeparator;

    protected final String docCommentOpen = "/**";

    protected final String docCommentLinePrefix = " * ";

    protected final String docCommentClose = " */ ";

    protected final String serialVersionUidPrefix = "private static final long serialVersionUID = ";

    protected final String serialVersionUidSuffix = "L;";

    protected final String typeArgsOpen = "<";

    protected final String listSeparator = ", ";

    protected final String spaceText = " ";

    protected final String typeArgsClose = ">";

    protected final String packageKeyword = "package ";

    /**
     * Ends a statement and its line; used after the package name.
     */
    protected final String statementEndWithNewline = ";" + lineSeparator;

    /**
     * Blank line, a static import of the engine utilities and a wildcard import of the RL data
     * package, appended after the imports from ImportsGenerator.
     */
    protected final String staticImportsHeader =
        lineSeparator + "import static com.miremex.engine.Utilities.*;" + lineSeparator + lineSeparator +
        "import com.miremex.rl.data.*;" + lineSeparator;

    protected final String publicFinalClassDecl =
        lineSeparator + "public final class ";

    protected final String extendsReinforcementLearningPart =
        " extends ExperimentReinforcementLearning<";

    protected final String dotText = ".";

    /**
     * Closes the generic argument list and opens the class body; the generated class is closed by
     * the final brace in mainEndTail.
     */
    protected final String classBodyOpenText = ">" + " {";

    /**
     * Nested class declarations sit one tab deep and their fields two tabs deep (see
     * publicFieldPrefix).
     */
    protected final String nestedStaticClassDecl =
        lineSeparator + lineSeparator + "	public static class ";

    protected final String extendsDataPart =
        " extends com.miremex.rl.data.";

    protected final String classBodyOpenBrace = " {";

    protected final String publicFieldPrefix =
        lineSeparator + "		public ";

    protected final String semicolonText = ";";

    protected final String closeBraceIndented =
        lineSeparator + "	}";

    protected final String publicMemberPrefix =
        lineSeparator + lineSeparator + "	public ";

    /**
     * Despite its name, emits a whole empty no-argument constructor and then starts the next
     * public member. generateCode continues that member with the class name to form the second
     * constructor.
     */
    protected final String constructorTail =
        "() {" + lineSeparator + "	}" + lineSeparator + lineSeparator + "	public ";

    protected final String learningAgentInterfaceParam =
        "(LearningAgentInterface<";

    protected final String constructorSuperCallTail =
        "> learningAgentInterface) {"
        		+ lineSeparator + "		super(learningAgentInterface);" + lineSeparator + "	}" +
        		lineSeparator + lineSeparator + "	@Override" + lineSeparator + "	";

    protected final String publicMethodPrefix =
        lineSeparator + "	public ";

    protected final String createRootBodyStart =
        " createRoot(Engine engine) {" + lineSeparator + "		return new ";

    /**
     * Closes createRoot, whose root object is constructed with the engine and two null arguments.
     * It then starts the static DATA_ACCESSOR field, whose type arguments are appended next.
     */
    protected final String dataAccessorFieldDecl =
        "(" + " engine" + ", " + "null" + ", " + "null" + " );" + lineSeparator + "	}" + lineSeparator +
        		lineSeparator + "	public static final ReinforcementLearningDataAccessor<";

    protected final String dataAccessorBodyStart =
        "> DATA_ACCESSOR = new ReinforcementLearningDataAccessor<>() {"
        + lineSeparator + "		@Override" + lineSeparator + "		public ";

    protected final String createObservationReturn =
        " createObservation() {" + lineSeparator + "			return ";

    protected final String createObservationCallTail =
        ".createObservation();" + lineSeparator + "		}" + lineSeparator + lineSeparator +
        "		@Override" + lineSeparator + "		public ";

    protected final String createActionReturn =
        " createAction() {" + lineSeparator + "			return ";

    protected final String createActionCallTail =
        ".createAction();" + lineSeparator + "		}" + lineSeparator + lineSeparator +
        "		@Override" + lineSeparator + "		public ";

    protected final String createConfigurationReturn =
        " createConfiguration() {" + lineSeparator + "			return ";

    /**
     * Ends the accessor's createConfiguration delegation and opens checkEpisodeStopCondition; the
     * root parameter type is appended next.
     */
    protected final String checkStopConditionSignature =
        ".createConfiguration();" + lineSeparator + "		}" + lineSeparator + lineSeparator +
        "		@Override" + lineSeparator + "		public boolean checkEpisodeStopCondition(";

    protected final String rootParamClose =
    		" root) {" + lineSeparator + "			return ";
    protected final String checkStopConditionCall =
    		".checkEpisodeStopCondition(root);" + lineSeparator + "		}" +
    		lineSeparator + lineSeparator + "		@Override" + lineSeparator + "		public void getObservation(";

    protected final String rootParamSeparator =
    		" root, ";

    protected final String observationParamTail =
    		" observation) {" + lineSeparator + "			";
    protected final String getObservationCall =
    		".getObservation(root, observation);" + lineSeparator + "		}" +
    		lineSeparator + lineSeparator + "		@Override" + lineSeparator + "		public void applyAction(";

    protected final String actionParamTail =
    		" action) {" + lineSeparator + "			";
    protected final String applyActionCall =
    		".applyAction(root, action);" + lineSeparator + "		}" +
    		lineSeparator + lineSeparator + "		@Override" + lineSeparator + "		public void applyConfiguration(";

    protected final String configurationParamTail =
    		" configuration) {" + lineSeparator + "			";
    protected final String applyConfigurationCall =
    		".applyConfiguration(root, configuration);" + lineSeparator + "		}" +
    		lineSeparator + "	};" + lineSeparator + "	" + lineSeparator + "	@Override" + lineSeparator + "	";

    protected final String dataAccessorTypeDecl =
        lineSeparator + "	public ReinforcementLearningDataAccessor<";

    protected final String getDataAccessorTail =
        "> getDataAccessor() {" + lineSeparator + "		return DATA_ACCESSOR;" + lineSeparator + "	}" +
                lineSeparator + lineSeparator + "	/**" + lineSeparator +
                "	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#createObservation()" +
                lineSeparator + "	 */" + lineSeparator + "	public static ";

    protected final String createObservationStart =
        " createObservation() {" + lineSeparator + "		return new ";

    protected final String createActionDocPart =
                "();" + lineSeparator + "	}" + lineSeparator + lineSeparator + "	/**" + lineSeparator +
                "	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#createAction()" + lineSeparator +
                "	 */" + lineSeparator + "	public static ";

    protected final String createActionBodyStart =
        " createAction() {" + lineSeparator + "		return new ";

    protected final String createConfigurationDocPart =
                "();" + lineSeparator + "	}" + lineSeparator + lineSeparator + "	/**" + lineSeparator +
                "	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#createConfiguration()" + lineSeparator +
                "	 */" + lineSeparator + "	public static ";

    protected final String createConfigurationBodyStart =
        " createConfiguration() {" + lineSeparator + "		return new ";


    protected final String checkStopDocPart =
                "();" + lineSeparator + "	}" + lineSeparator + lineSeparator + "	/**" + lineSeparator +
                "	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#checkEpisodeStopCondition(Agent)" + lineSeparator +
                "	 */" + lineSeparator + "	public static boolean checkEpisodeStopCondition(";

    protected final String rootParamBodyEnd =
                " root) {";

    protected final String returnPrefix =
                lineSeparator + "		return ";

    /**
     * Semicolon on its own line that ends the return statement after the user's stop-condition
     * text, so that snippet is written as a bare expression.
     */
    protected final String emptyStatementText =
                lineSeparator + "		;";

    protected final String returnFalseText =
                lineSeparator + "		return false;";

    protected final String getObservationDocPart =
                lineSeparator + "	}" + lineSeparator + lineSeparator + "	/**" + lineSeparator +
                "	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#getObservation(Agent, Object)" + lineSeparator +
                "	 */" + lineSeparator + "	public static void getObservation(";

    protected final String observationParamBodyEnd =
                " observation) {";

    protected final String indentedStatement =
                lineSeparator + "		";

    protected final String nullAssignmentSuffix =
                " = null;";

    protected final String ifNotNullStart =
                lineSeparator + "		if ( ";

    /**
     * Together with ifNotNullStart and ifNotNullEnd, forms for example "if ( x != null ) {
     * observation.x = x; }" for an observation element named x.
     */
    protected final String ifNotNullMiddle =
                " != null ) { observation.";

    protected final String assignmentOperator =
                " = ";

    protected final String ifNotNullEnd =
                "; }";

    protected final String applyActionDocPart =
                lineSeparator + "	}" + lineSeparator+ lineSeparator + "	/**" + lineSeparator +
                "	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#applyAction(Agent, Object)" + lineSeparator +
                "	 */" + lineSeparator + "	public static void applyAction(";

    protected final String actionParamBodyEnd =
                " action) {";

    protected final String actionFieldAssignment =
                " = action.";

    protected final String applyConfigurationDocPart =
                lineSeparator + "	}" + lineSeparator+ lineSeparator + "	/**" + lineSeparator +
                    "	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#applyConfiguration(Agent, Object)" + lineSeparator +
                    "	 */" + lineSeparator + "	public static void applyConfiguration(";

    /**
     * Opens applyConfiguration with an early return on a null configuration; generateCode appends
     * it whether or not configuration code exists.
     */
    protected final String configurationNullCheck =
                " configuration) {" + lineSeparator +
                "		if (configuration == null) {" + lineSeparator +
                "			return;" + lineSeparator + "		}";

    protected final String configurationFieldAssignment =
                " = configuration.";

    protected final String endOfMethodAnnotation =
                lineSeparator + "	}" + lineSeparator + "  " + lineSeparator + "  @Override";

    protected final String doubleIndent =
                lineSeparator + "  ";

    protected final String setupEngineSignature =
                lineSeparator + "  public void setupEngine_xjal(Engine engine) {";

    /**
     * This setter fragment and the ones after it form a chain: each closes the previous call with
     * " );" and opens the next. generateCode must therefore append them in exactly this order,
     * with one value between each pair.
     */
    protected final String setAbsoluteTolerance =
                lineSeparator + "    engine.setATOL( ";

    protected final String setRelativeTolerance =
                " );" + lineSeparator + "    engine.setRTOL( ";

    protected final String setTimeTolerance =
                " );" + lineSeparator + "    engine.setTTOL( ";

    protected final String setHTolerance =
                " );" + lineSeparator + "    engine.setHTOL( ";

    protected final String setSolverODE =
                " );" + lineSeparator + "    engine.setSolverODE( ";

    protected final String setSolverNAE =
                " );" + lineSeparator + "    engine.setSolverNAE( ";

    protected final String setSolverDAE =
                " );" + lineSeparator + "    engine.setSolverDAE( ";

    protected final String setInspectionColorTheme =
                " );" + lineSeparator + "    engine.setInspectionWindowColorTheme(";

    /**
     * Closes the color-theme call, which the chain does not close itself.
     */
    protected final String closeParenSemicolon =
                ");";

    protected final String setVMethods =
                lineSeparator + "    engine.setVMethods( ";

    protected final String setSimultaneousEventsMode =
                " );" + lineSeparator + "    engine.setSimultaneousEventsSelectionMode( ";

    protected final String setStartTime =
                " );" + lineSeparator + lineSeparator + "    engine.setStartTime( ";

    protected final String setTimeUnit =
                " );" + lineSeparator + "    engine.setTimeUnit( ";

    protected final String setStartDate =
                " );" + lineSeparator + "    engine.setStartDate( ";

    /**
     * Shared closer for the start-date, stop-date and stop-time calls.
     */
    protected final String closeStatement =
                " );";

    protected final String setStopDate =
                lineSeparator + "    engine.setStopDate( ";

    protected final String setStopTime =
                lineSeparator + "    engine.setStopTime( ";

    protected final String closeMethodIndent =
                lineSeparator + "  }" + lineSeparator;

    protected final String overrideAnnotation =
                lineSeparator + "  @Override";

    protected final String initRandomSignature =
                lineSeparator + "  public void initDefaultRandomNumberGenerator(Engine _e) {";

    protected final String defaultRandomGeneratorNew =
                lineSeparator + "    _e.setDefaultRandomGenerator( new java.util.Random() );";

    protected final String setSeedCallStart =
                lineSeparator + "    _e.getDefaultRandomGenerator().setSeed( ";

    protected final String customGeneratorStart =
                lineSeparator + "	java.util.Random _g = ";

    /**
     * Ends the user's generator expression on its own line and installs the result as the engine's
     * default generator.
     */
    protected final String customGeneratorEnd =
                lineSeparator + ";	" + lineSeparator + "    _e.setDefaultRandomGenerator( _g );";

    protected final String initRandomClose =
                lineSeparator + "  }" + lineSeparator + lineSeparator + "	";

    protected final String mainSignature =
                lineSeparator + "	public static void main(String[] args) {" + lineSeparator + "		";

    protected final String exampleInstanceAssign =
                " ex = new ";

    /**
     * Finishes main and also emits the final brace that closes the generated experiment class.
     */
    protected final String mainEndTail =
                "();" + lineSeparator + "		ex.setCommandLineArguments_xjal( args );" + lineSeparator + "		ex.run();" + lineSeparator + "	}" + lineSeparator + "}";

	@Override
	protected String getLineSeparator() {
		// Returns the per-instance separator chosen at construction.
		return lineSeparator;
	}

/**
 * Produces the complete source text for one experiment in a single pass over a fresh buffer.
 * Throws IllegalStateException if the context mode has bits above the low 19, or if the
 * random-number generation type matches no case.
 */
public String generateCode(OMRLExperiment experiment, List<ICodePlace> placesList, IModelGenerationContext ctx) {
	StringBuffer sb = new StringBuffer();
	OMModel model = experiment.getModel();
	String suffix = ModelCodegenUtils.getExperimentPrefix(experiment);

	// Records a buffer length so that text appended afterwards can be discarded. rollback deletes
	// back to the mark unless keep was called, then re-marks at the current end and returns
	// whether the text was kept. Example: mark at length 120, append 30 characters, rollback
	// without keep, and the buffer returns to 120 with a result of false.
	class Checkpoint {
		int checkpoint = 0;
		boolean keep = false;
		void mark() {
			checkpoint = sb.length();
			keep = false;
		}
		void keep() {
			keep = true;
		}
		boolean rollback() {
			boolean wouldRollback = keep;
			if (!keep) {
				sb.delete(checkpoint, sb.length());
			}
			mark();
			return wouldRollback;
		}
	}
	Checkpoint c = new Checkpoint();
	
	// Receives the same buffer as this method, so its beginPlace/endPlace calls relate to the text
	// appended here between them.
	CodePlaceWriter tracker = new CodePlaceWriter(this, sb, placesList, ctx, model);
	
	// Package statement followed by a blank line.
	sb.append(packageKeyword);
	sb.append(model.getJavaPackageName());
	sb.append(statementEndWithNewline);
	sb.append(lineBreak);
	
	sb.append(ImportsGenerator.DEFAULT.generateImports(model, suffix));
	
	sb.append(staticImportsHeader);
	
	// User import text is optional. When present it gets its own line and a trailing space inside
	// the tracked place, with a line break after it.
	if(hasCode(experiment.getImportText()))
	{
		tracker.beginPlace(experiment, "Import");
		sb.append(lineBreak).append(experiment.getImportText());
		sb.append(" ");
		tracker.endPlace();
		sb.append(lineBreak);
	}

	String experimentName = experiment.getName();
	String rootName = CommonCodegenUtils.getRootAgentClassName(experiment);
	
	sb.append(lineBreak);
	
	// Delegates to the base generator with the experiment and a zero argument; whatever it writes
	// lands between the imports and the class declaration.
	generate(sb, experiment, 0);

	// For experiment Exp with root class Main, emits "public final class Exp extends
	// ExperimentReinforcementLearning<Main, Exp.Observation, Exp.Action, Exp.Configuration> {".
	sb.append(publicFinalClassDecl);
	sb.append(experimentName);
	sb.append(extendsReinforcementLearningPart);
	sb.append(rootName);
	sb.append(", ");
	sb.append(experimentName).append(dotText).append("Observation");
	sb.append(", ");
	sb.append(experimentName).append(dotText).append("Action");
	sb.append(", ");
	sb.append(experimentName).append(dotText).append("Configuration");
	sb.append(classBodyOpenText);

	// The two arrays are index-aligned: positions 0, 1 and 2 pair each element list with the name
	// used for both the nested class and its base class in com.miremex.rl.data.
	List<?>[] datas = {experiment.getObservationData(), experiment.getActionData(), experiment.getConfigurationData()};
	String[] dataNames = {"Observation", "Action", "Configuration"};
	for(int ii = 0; ii < datas.length; ii++) {

		sb.append(nestedStaticClassDecl);
		sb.append(dataNames[ii]);
		sb.append(extendsDataPart);
		sb.append(dataNames[ii]);
		sb.append(classBodyOpenBrace);
		// Each element becomes a public field, and a null or blank generated type falls back to
		// Object. An element x typed double gives "public double x;", an untyped y gives "public
		// Object y;", and an empty list yields an empty class body.
		for (Iterator<?> iterator = datas[ii].iterator(); iterator.hasNext();) {
			ITypedElement td = (ITypedElement) iterator.next();
			String type = ModelUtilities.getGeneratedType(td);
			sb.append(publicFieldPrefix);
			sb.append(type != null && type.trim().length() > 0 ? type : "Object");
			sb.append(" ");
			sb.append(td.getName());
			sb.append(semicolonText);
		}
		sb.append(closeBraceIndented);
	}

	
	// From here the output is a fixed template interleaved with experimentName and rootName.
	// Nested type names are written unqualified because these members sit inside the experiment
	// class.
	sb.append(publicMemberPrefix);
	sb.append(experimentName);
	sb.append(constructorTail);
	sb.append(experimentName);
	sb.append(learningAgentInterfaceParam);
	sb.append("Observation");
	sb.append(listSeparator);
	sb.append("Action");
	sb.append(listSeparator);
	sb.append("Configuration");
	sb.append(constructorSuperCallTail);
	// Annotation for createRoot, placed after the @Override left open by constructorSuperCallTail.
	sb.append("@MireMexInternalCodegenAPI");
	sb.append(publicMethodPrefix);
	sb.append(rootName);
	sb.append(createRootBodyStart);
	sb.append(rootName);
	sb.append(dataAccessorFieldDecl);
	sb.append(rootName);
	sb.append(listSeparator);
	sb.append("Observation");
	sb.append(listSeparator);
	sb.append("Action");
	sb.append(listSeparator);
	sb.append("Configuration");
	// Each accessor method delegates to the same-named static method of the experiment class. For
	// example, createObservation returns Exp.createObservation() and applyAction calls
	// Exp.applyAction(root, action).
	sb.append(dataAccessorBodyStart);
	sb.append("Observation");
	sb.append(createObservationReturn);
	sb.append(experimentName);
	sb.append(createObservationCallTail);
	sb.append("Action");
	sb.append(createActionReturn);
	sb.append(experimentName);
	sb.append(createActionCallTail);
	sb.append("Configuration");
	sb.append(createConfigurationReturn);
	sb.append(experimentName);
	sb.append(checkStopConditionSignature);
	sb.append(rootName);
	sb.append(rootParamClose);
	sb.append(experimentName);
	sb.append(checkStopConditionCall);
	sb.append(rootName);
	sb.append(rootParamSeparator);
	sb.append("Observation");
	sb.append(observationParamTail);
	sb.append(experimentName);
	sb.append(getObservationCall);
	sb.append(rootName);
	sb.append(rootParamSeparator);
	sb.append("Action");
	sb.append(actionParamTail);
	sb.append(experimentName);
	sb.append(applyActionCall);
	sb.append(rootName);
	sb.append(rootParamSeparator);
	sb.append("Configuration");
	sb.append(configurationParamTail);
	sb.append(experimentName);
	sb.append(applyConfigurationCall);
	
	sb.append("@MireMexInternalCodegenAPI");
	sb.append(dataAccessorTypeDecl);
	sb.append(rootName);
	sb.append(listSeparator);
	sb.append("Observation");
	sb.append(listSeparator);
	sb.append("Action");
	sb.append(listSeparator);
	sb.append("Configuration");
	sb.append(getDataAccessorTail);
	// Static factories return new instances of the nested classes; each name is appended twice,
	// once as the return type and once after new.
	sb.append("Observation");
	sb.append(createObservationStart);
	sb.append("Observation");
	sb.append(createActionDocPart);
	sb.append("Action");
	sb.append(createActionBodyStart);
	sb.append("Action");
	sb.append(createConfigurationDocPart);
	sb.append("Configuration");
	sb.append(createConfigurationBodyStart);
	sb.append("Configuration");
	sb.append(checkStopDocPart);
	sb.append(rootName);
	sb.append(rootParamBodyEnd);
	// Without a stop-condition snippet the generated method returns false, so this hook never ends
	// an episode.
	if (hasCode(experiment.getStopCondition())) {
		sb.append(returnPrefix);
		tracker.beginPlace(experiment, "Stop Condition");
		sb.append(lineBreak).append(experiment.getStopCondition());
		sb.append(" ");
		tracker.endPlace();
		sb.append(emptyStatementText);
	} else {
		sb.append(returnFalseText);
	}
	sb.append(getObservationDocPart);
	sb.append(rootName);
	sb.append(rootParamSeparator);
	sb.append("Observation");
	sb.append(observationParamBodyEnd);
	// Observation code sees local variables named after the elements rather than the observation's
	// fields. With no snippet the generated method body stays empty and the observation is
	// untouched.
	if (hasCode(experiment.getObservationCode())) {
		// Locals use the autoboxed type and start at null, so a primitive element such as double
		// becomes "Double x = null;". This lets the null checks below tell apart values the
		// snippet never assigned.
		for (ITypedElement td : (List<ITypedElement>) (List) experiment.getObservationData()) {
			String type = ModelUtilities.getGeneratedType(td);
			sb.append(indentedStatement);
			sb.append(ModelUtilities.getAutoboxedType(type != null && type.trim().length() > 0 ? type : "Object"));
			sb.append(" ");
			sb.append(td.getName());
			sb.append(nullAssignmentSuffix);
		}
		tracker.beginPlace(experiment, "RL Observation Code");
		sb.append(lineBreak).append(experiment.getObservationCode());
		sb.append(" ");
		tracker.endPlace();
		// Copies back only the locals the snippet set to non-null, so observation fields the code
		// leaves alone keep their previous values.
		for (ITypedElement td : (List<ITypedElement>) (List) experiment.getObservationData()) {
			String type = ModelUtilities.getGeneratedType(td);
			sb.append(ifNotNullStart);
			sb.append(td.getName());
			sb.append(ifNotNullMiddle);
			sb.append(td.getName());
			sb.append(assignmentOperator);
			sb.append(td.getName());
			sb.append(ifNotNullEnd);
		}
	}
	sb.append(applyActionDocPart);
	sb.append(rootName);
	sb.append(rootParamSeparator);
	sb.append("Action");
	sb.append(actionParamBodyEnd);
	// Action code gets locals initialized from the action's fields and declared with the plain
	// generated type, for example "double x = action.x;". With no snippet the generated body stays
	// empty.
	if (hasCode(experiment.getActionCode())) {
		for (ITypedElement td : (List<ITypedElement>) (List) experiment.getActionData()) {
			String type = ModelUtilities.getGeneratedType(td);
			sb.append(indentedStatement);
			sb.append(type != null && type.trim().length() > 0 ? type : "Object");
			sb.append(" ");
			sb.append(td.getName());
			sb.append(actionFieldAssignment);
			sb.append(td.getName());
			sb.append(semicolonText);
		}
		tracker.beginPlace(experiment, "RL Action Code");
		sb.append(lineBreak).append(experiment.getActionCode());
		sb.append(" ");
		tracker.endPlace();
	}
	sb.append(applyConfigurationDocPart);
	sb.append(rootName);
	sb.append(rootParamSeparator);
	sb.append("Configuration");
	// The null guard comes before the locals, which read configuration fields.
	sb.append(configurationNullCheck);
	if (hasCode(experiment.getConfigurationCode())) {
		// Locals copy the configuration's fields, for example "int n = configuration.n;"; no code
		// writes changes to them back.
		for (ITypedElement td : (List<ITypedElement>) (List) experiment.getConfigurationData()) {
			String type = ModelUtilities.getGeneratedType(td);
			sb.append(indentedStatement);
			sb.append(type != null && type.trim().length() > 0 ? type : "Object");
			sb.append(" ");
			sb.append(td.getName());
			sb.append(configurationFieldAssignment);
			sb.append(td.getName());
			sb.append(semicolonText);
		}
		tracker.beginPlace(experiment, "RL Configuration Code");
		sb.append(lineBreak).append(experiment.getConfigurationCode());
		sb.append(" ");
		tracker.endPlace();
	}
	
	// Closes applyConfiguration and starts setupEngine_xjal with its annotations.
	sb.append(endOfMethodAnnotation);
	sb.append(doubleIndent);
	sb.append("@MireMexInternalCodegenAPI");
	sb.append(setupEngineSignature);

	// Start and stop times come from the experiment, while tolerances, solvers, color theme and
	// time unit come from the model.
	OMExperimentModelTimeProperties modelTime = experiment.getModelTimeProperties();

	sb.append(setAbsoluteTolerance);
	// Numeric values are turned into source text by prepareDoubleForCodegen and enum settings by
	// getEngineConstant before they are placed between the chained setter fragments.
	sb.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getAbsoluteAccuracy()));
	sb.append(setRelativeTolerance);
	sb.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getRelativeAccuracy()));
	sb.append(setTimeTolerance);
	sb.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getTimeAccuracy()));
	sb.append(setHTolerance);
	sb.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getFixedTimeStep()));
	sb.append(setSolverODE);
	sb.append(ModelCodegenUtils.getEngineConstant(model.getDiffEquationsNumericalMethod()));

	sb.append(setSolverNAE);
	sb.append(ModelCodegenUtils.getEngineConstant(model.getAlgebraicEquationsNumericalMethod()));

	sb.append(setSolverDAE);
	sb.append(ModelCodegenUtils.getEngineConstant(model.getMixedEquationsNumericalMethod()));

	sb.append(setInspectionColorTheme);
	sb.append(ModelCodegenUtils.getEngineConstant(model.getInspectionWindowColorTheme()));
	sb.append(closeParenSemicolon);
	
	// the generation mode must fit into the low 19 bits
	if ((ctx.getMode() | 0x7ffffL) != 524287L) {
		throw new IllegalStateException();
	}
	sb.append(setVMethods);
	// The argument written is the mode XORed with a fixed constant; the check above keeps the mode
	// within the low 19 bits before it is narrowed to int.
	sb.append(0x68435 ^ (int) ctx.getMode());
	sb.append(setSimultaneousEventsMode);
	// Simultaneous-event selection is always LIFO here; no experiment or model property is
	// consulted.
	sb.append(ModelCodegenUtils.getEngineConstant(SelectionModeForSimultaneousEventsEnum.LIFO));
	
	sb.append(setStartTime);
	sb.append(CommonCodegenUtils.prepareDoubleForCodegen(modelTime.getInitialTime()));

	sb.append(setTimeUnit);
	sb.append(ModelCodegenUtils.getEngineConstant(model.getModelTimeUnit()));

	// The start date is always emitted, whatever the stop option.
	sb.append(setStartDate);
	sb.append(CommonCodegenUtils.getToDateCode(modelTime.getInitialDate()));
	sb.append(closeStatement);

	// Only the date and time stop options emit a stop call; any other option leaves both stop
	// setters out of the generated setup.
	if (modelTime.getStopOption() == StopOptionsEnum.STOP_AT_DATE) {
		sb.append(setStopDate);
		sb.append(CommonCodegenUtils.getToDateCode(modelTime.getFinalDate()));
		sb.append(closeStatement);
	} else if(modelTime.getStopOption() == StopOptionsEnum.STOP_AT_TIME) {
		sb.append(setStopTime);
		sb.append(CommonCodegenUtils.prepareDoubleForCodegen(modelTime.getFinalTime()));
		sb.append(closeStatement);
	}
	sb.append(closeMethodIndent);
	// Starts initDefaultRandomNumberGenerator, with the same annotation layout as
	// setupEngine_xjal.
	sb.append(overrideAnnotation);
	sb.append(doubleIndent);
	sb.append("@MireMexInternalCodegenAPI");
	sb.append(initRandomSignature);
	
	// randomSeed installs a fresh java.util.Random, and fixedSeed reseeds the engine's existing
	// default generator, for example "setSeed( 42 );". customGenerator assigns the user's
	// expression to a Random local and installs it. Any other value throws with the type as the
	// message.
	switch(experiment.getRandomNumberGenerationType()) {
		case randomSeed:
			sb.append(defaultRandomGeneratorNew);
			break;
		case fixedSeed:
			sb.append(setSeedCallStart);
			sb.append(experiment.getSeedValue());
			sb.append(closeStatement);
			break;
		case customGenerator:
			sb.append(customGeneratorStart);
			tracker.beginPlace(experiment, "Custom Generator Code");
			sb.append(lineBreak).append(experiment.getCustomGeneratorCode());
			sb.append(" ");
			tracker.endPlace();
			sb.append(customGeneratorEnd);
			break;
		default:
			throw new IllegalStateException(String.valueOf(experiment.getRandomNumberGenerationType()));
	}

	// Closes the method and leaves a tab before the annotation on main.
	sb.append(initRandomClose);
	sb.append("@MireMexInternalCodegenAPI");
	sb.append(mainSignature);
	// main builds for example "Exp ex = new Exp();", passes the command-line arguments, and runs
	// it.
	sb.append(experimentName + exampleInstanceAssign + experimentName);
	sb.append(mainEndTail);

	// Trailing line break after the class's closing brace.
	sb.append(lineBreak);
	return sb.toString();
}
}
