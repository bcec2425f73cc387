/*
 * Emits the Java source of a test experiment class into one StringBuffer. The output contains the
 * package and imports, a class extending ExperimentTest<Agent>, a constructor,
 * getSimulationClassName, onBeforeStart and onBeforeStop hooks, optional additional code, and a
 * main method that runs a new instance. Fixed text comes from instance string fields built around
 * a line separator chosen at construction. User code is bracketed by the code place writer's
 * beginPlace and endPlace calls. Fragments must be appended in a fixed order because many begin by
 * closing the method opened by the one before.
 */
package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;

import java.util.List;

/**
 * Generates java code of a test experiment.
 */
public class TestExperimentCodeGenerator extends CodeGeneratorBase {
	
	// Test Experiment Class Pieces
	
	protected static String separatorOverride;

	/**
	 * Publishes the override through the static field only while the constructor runs, since the
	 * lineSeparator initializer reads it then. synchronized keeps concurrent create calls from
	 * seeing each other's value, and resetting to null makes later plain construction use the
	 * system separator.
	 */
	public static synchronized TestExperimentCodeGenerator create(String override) {
		separatorOverride = override;
		TestExperimentCodeGenerator created = new TestExperimentCodeGenerator();
		separatorOverride = null;
		return created;
	}

	/**
	 * Every separator-based fragment below is initialized after this field; a null override means
	 * the system line.separator property is used.
	 */
	public final String lineSeparator = separatorOverride == null ? System.getProperties().getProperty("line.separator") : separatorOverride;

	protected final String empty = "";
	protected final String newline = lineSeparator;
	protected final String docStart = "/**";
	protected final String docLinePrefix = " * ";
	protected final String docEnd = " */ ";
	protected final String serialVersionPrefix = "private static final long serialVersionUID = ";
	protected final String longTypeSuffix = "L;";
	protected final String genericOpen = "<";
	protected final String listSeparator = ", ";
	protected final String space = " ";
	protected final String genericClose = ">";

    // Generic Pieces
	protected final String packageKeyword = "package ";
	protected final String statementEnd = ";" + lineSeparator;
    protected final String staticImportBlock = lineSeparator + "import static com.miremex.engine.Utilities.*;" + lineSeparator;

	// Class definition and body
	protected final String publicClassKeyword = lineSeparator + "public class ";
	protected final String classHeader = " extends ExperimentTest<Agent> {" + lineSeparator;

	protected final String indent = lineSeparator + "  ";

    // constructor stuff
	protected final String commandLineArgsBlock = lineSeparator + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator
			+ "  {" + lineSeparator + "    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );"
			+ lineSeparator + "  }" + lineSeparator + lineSeparator
			+ "  public ";
	/**
	 * Ends the empty constructor and opens getSimulationClassName, whose body and closing brace
	 * come from later fragments.
	 */
	protected final String constructorTail = "() {" + lineSeparator + "  " + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator
			+ "  protected String getSimulationClassName() {";

    protected final String returnSimulationNameStart = lineSeparator + "  \treturn \"";
    protected final String stringEnd = "\";";
	protected final String returnNullBlock = lineSeparator + "\treturn null;";

	/**
	 * Starts with the brace that closes the preceding method, so these headers only fit in the
	 * order that generate uses.
	 */
	protected final String onBeforeStartHeader = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  protected void onBeforeStart(Engine engine, Agent root) {";
    protected final String onBeforeStopHeader = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  protected void onBeforeStop(Engine engine, Agent root) {";

    protected final String methodBlockEnd = lineSeparator + "  }" + lineSeparator + "    ";

    protected final String commentPrefix = lineSeparator + "  // ";

	// Main method stuff
	protected final String mainMethodStart = lineSeparator + "  public static void main(String[] args) {" + lineSeparator + "    COMMAND_LINE_ARGUMENTS_xjal = args;"
			+ lineSeparator + "    prepareBeforeExperimentStart_xjal( ";
	protected final String classLiteralSuffix = ".class );";
	protected final String bodyIndent = lineSeparator + "    ";
	protected final String exInstantiationPrefix = " ex = new ";
	/**
	 * For an experiment named T, this completes "T ex = new T();", then sets the arguments, calls
	 * run, and closes both main and the class.
	 */
	protected final String mainMethodTail = "();" + lineSeparator + "    ex.setCommandLineArguments_xjal( args );"
			+ lineSeparator + "    ex.run();" + lineSeparator + "  }" + lineSeparator + "}";

	/**
	 * Exposes this instance's separator to the base class so that inherited code uses the same
	 * line endings.
	 */
	@Override
	protected String getLineSeparator() {
		return lineSeparator;
	}

	/**
	 * Generates java code of a test experiment.
	 * @param experiment test experiment object model.
	 * @param unusedCodePlaces list of code places for embedding user code in generated java code.
	 * @param context helper object for getting common information from currently processing model.
	 * @return java code of the generated test experiment.
	 */
	public String generate(OMTestExperiment experiment, List<ICodePlace> unusedCodePlaces, IModelGenerationContext context) {
		// Every section is appended strictly in sequence into this one buffer, which is also
		// handed to the code place writer created below.
		StringBuffer buffer = new StringBuffer();
		OMModel model = experiment.getModel();

		String experimentName = ModelCodegenUtils.getExperimentPrefix(experiment);

		class Checkpoint {
			int position = 0;
			boolean dirty = false;

			void mark() {
				position = buffer.length();
				dirty = false;
			}

			void setFlag() {
				this.dirty = true;
			}

			boolean rollback() {
				boolean wasDirty = dirty;
				if (!dirty) {
					buffer.delete(position, buffer.length());
				}

				mark();
				return wasDirty;
			}
		}

		new Checkpoint();
		CodePlaceWriter sectionWriter = new CodePlaceWriter(this, buffer, unusedCodePlaces, context, model);

		buffer.append(packageKeyword).append(model.getJavaPackageName()).append(statementEnd);

		buffer.append(newline);
		buffer.append(ImportsGenerator.DEFAULT.generateImports(model, experimentName));
		buffer.append(staticImportBlock);

		// User import text is emitted only when present, wrapped as a code place named "Import"
		// and followed by a space before the place ends.
		if (hasCode(experiment.getImportText())) {
			sectionWriter.beginPlace(experiment, "Import");
			buffer.append(newline).append(experiment.getImportText());
			buffer.append(space);
			sectionWriter.endPlace();
			buffer.append(newline);
		}

		buffer.append(newline);

		generate(buffer, experiment, 0);
		
		buffer.append(publicClassKeyword).append(experiment.getName()).append(classHeader);
		// The constructor name comes from the experiment name, matching the class name appended
		// just above.
		buffer.append(indent).append("@MireMexInternalCodegenAPI").append(commandLineArgsBlock).append(experiment.getName());
		buffer.append(constructorTail);
		
		// getSimulationClassName returns the referenced simulation's full name as a string
		// literal, or null when there is no reference.
		if( experiment.getSimulationReference() != null){
			buffer.append(returnSimulationNameStart).append(experiment.getSimulationReference().getFullName()).append(stringEnd);
		} else {
			buffer.append(returnNullBlock);
		}

		buffer.append(onBeforeStartHeader);

		if (this.hasCode(experiment.getOnBeforeStartCode())) {
			sectionWriter.beginPlace(experiment, "Test Experiment OnBeforeStart");
			buffer.append(newline).append(experiment.getOnBeforeStartCode());
			buffer.append(space);
			sectionWriter.endPlace();
		}

        buffer.append(onBeforeStopHeader);

		if (this.hasCode(experiment.getOnBeforeStopCode())) {
			sectionWriter.beginPlace(experiment, "Test Experiment OnBeforeStop");
			buffer.append(newline).append(experiment.getOnBeforeStopCode());
			buffer.append(space);
			sectionWriter.endPlace();
		}

        buffer.append(methodBlockEnd);

		// Additional code sits between begin and end marker comments, outside any method and
		// before main.
		if (this.hasCode(experiment.getAdditionalCode())) {
			buffer.append(commentPrefix).append(CodegenMessages.ADDITIONAL_CODE_BEGIN);

			sectionWriter.beginPlace(experiment, "Additional Code");

			buffer.append(newline).append(experiment.getAdditionalCode());
			buffer.append(space);
			sectionWriter.endPlace();

			buffer.append(commentPrefix).append(CodegenMessages.ADDITIONAL_CODE_END).append(newline);
		}

		// Main method
		buffer.append(indent).append(indent).append("@MireMexInternalCodegenAPI");
		
		// For an experiment named T, this emits "prepareBeforeExperimentStart_xjal( T.class );".
		buffer.append(mainMethodStart).append(experiment.getName()).append(classLiteralSuffix);
		buffer.append(bodyIndent).append(experiment.getName());
		buffer.append(exInstantiationPrefix).append(experiment.getName()).append(mainMethodTail);
		
		buffer.append(newline);

		return buffer.toString();
	}
}
