/*
 * Builds the Java source of a custom experiment class as one string by appending fixed template
 * fragments, held in final fields, between values read from the experiment and its model.
 * generateSource works in a fixed order: package, imports, class header, a command-line-arguments
 * field, the constructor, run() holding the user's code, setupEngine_xjal with the model's
 * tolerances and solvers, optional additional code and an optional main method. User-written
 * sections are bracketed by beginPlace/endPlace calls on a CodePlaceWriter that shares the same
 * buffer. Every line break comes from lineSeparator, which is fixed for each instance when it is
 * constructed.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;

import java.util.List;

public class GeneratedExperimentSource extends CodeGeneratorBase
{
	/**
	 * Sets the static override only for the duration of one constructor call, so the new
	 * instance's lineSeparator and every fragment built from it use sep. The override is then
	 * reset to null, so later instances fall back to the system property. The method is
	 * synchronized, so two callers cannot overwrite each other's separator between the set and the
	 * reset.
	 */
	public static synchronized GeneratedExperimentSource withLineSeparator( String sep )
	{
		lineSeparatorOverride = sep;
		
		GeneratedExperimentSource result = new GeneratedExperimentSource();
		
		lineSeparatorOverride = null;
		
		return result;
	}
	
	@Override
	protected String getLineSeparator()
	{
		// Returns the separator captured at construction rather than reading the static override,
		// which has already been reset to null by then.
		return lineSeparator;
	}
	
	public String generateSource( CustomExperiment experiment, List<ISourceMarker> markers, long options )
	{
		StringBuffer code = new StringBuffer();
		final Model thisModel = experiment.getModel();
		final String exName = ModelCodegenUtils.getExperimentPrefix( experiment );
		// Records a buffer position and can later undo everything appended after it.
		// rollbackIfUncommitted deletes that tail unless commit() was called, then marks again at
		// the new end of the buffer. It returns whether the text was kept.
		class CodeMark
		{
			int m_start = 0;
			boolean m_committed = false;
			
			public void mark()
			{
				m_start = code.length();
				m_committed = false;
			}
			
			public void commit()
			{
				m_committed = true;
			}
			
			public boolean rollbackIfUncommitted()
			{
				boolean result = m_committed;
				if( !m_committed )
				{
					code.delete( m_start, code.length() );
				}
				mark();
				return result;
			}
		}
		new CodeMark();
		// smw writes into the same buffer, so each beginPlace/endPlace pair brackets exactly the
		// text appended between the two calls.
		final CodePlaceWriter smw = new CodePlaceWriter( this, code, markers, options, thisModel );
		
		code.append( "package " );
		code.append( thisModel.getJavaPackageName() );
		code.append( packageStatementEnd );
		code.append( packageBreak );
		
        // imports
		code.append( ImportHeaderBuilder.defaultInstance.buildImports( thisModel, exName ) );
		code.append( staticImports );
		// When the import text is null, the import block and its trailing break are left out
		// entirely; an empty string still produces the block.
		if( experiment.getImportText() != null )
		{
			smw.beginPlace( experiment, "Import" ); //$NON-NLS-1$
			code.append( importBreak );
			code.append( experiment.getImportText() );
			code.append( spaceAfterImport );
			smw.endPlace();
			code.append( importBlockEnd );
		}
		
		code.append( classBreak );
		// Whatever generate appends lands after the blank line and before the public class
		// declaration.
		generate( code, experiment, 0 );
		code.append( publicClassPrefix );
		code.append( experiment.getName() );
		code.append( extendsExperimentCustom );
		
		//variables
		code.append( classBodyIndent );
		// classBodyIndent leaves this annotation on its own indented line, and
		// commandLineArgumentsField starts with a line break, so the annotation applies to the
		// COMMAND_LINE_ARGUMENTS_xjal field.
		code.append("@MireMexInternalCodegenAPI"); //$NON-NLS-1$
		code.append( commandLineArgumentsField );
		// commandLineArgumentsField ends by opening a Javadoc comment, so these two messages
		// become its description and @param text; constructorPrefix closes the comment.
		code.append( CodegenMessages.CONSTRUCTOR_DESCRIPTION );
		code.append( parentExperimentParamDoc );
		code.append( CodegenMessages.PARENT_EXPERIMENT_DESCRIPTION );
		
		// constructors
		code.append( constructorPrefix );
		code.append( experiment.getName() );
		code.append( constructorBody );
		
		//Run method
		if( experiment.getCode() != null )
		{
			// constructorBody leaves run() open, so the user's code goes inside its body;
			// runMethodEnd then closes it.
			smw.beginPlace( experiment, "Custom Experiment Code" ); //$NON-NLS-1$
			code.append( customCodeBreak );
			code.append( experiment.getCode() );
			code.append( spaceBeforeCustomCode );
			smw.endPlace();
		}
		code.append( runMethodEnd );
		
		//Setup engine method
		code.append( setupIndent );
		code.append("@MireMexInternalCodegenAPI"); //$NON-NLS-1$
		code.append( setupEngineSignature );
		// Each set*Prefix after the first begins with " );", which closes the previous engine
		// call. The value appended between two prefixes is therefore the single argument of one
		// call, and setStatementEnd closes the DAE call.
		code.append( setAtolPrefix );
		code.append( CommonCodegenUtils.prepareDoubleForCodegen( thisModel.getAbsoluteAccuracy() ) );
		code.append( setRtolPrefix );
		code.append( CommonCodegenUtils.prepareDoubleForCodegen( thisModel.getRelativeAccuracy() ) );
		code.append( setTtolPrefix );
		code.append( CommonCodegenUtils.prepareDoubleForCodegen( thisModel.getTimeAccuracy() ) );
		code.append( setHtolPrefix );
		code.append( CommonCodegenUtils.prepareDoubleForCodegen( thisModel.getFixedTimeStep() ) );
		code.append( setSolverOdePrefix );
		code.append( thisModel.getDiffEquationsNumericalMethod().getEngineConstant() );
		code.append( setSolverNaePrefix );
		code.append( thisModel.getAlgebraicEquationsNumericalMethod().getEngineConstant() );
		code.append( setSolverDaePrefix );
		code.append( thisModel.getMixedEquationsNumericalMethod().getEngineConstant() );
		code.append( setStatementEnd );
		// options must fit in the low 19 bits
		if( ( options | 0x7FFFFL ) != 0x7FFFFL )
		{
			throw new IllegalStateException();
		}
		code.append( setVMethodsPrefix );
		// Appending an int writes its decimal digits. For example, options 12 appends 0x68435 ^
		// 0xC, which is 427065.
		code.append( 0x68435 ^ (int)options );
		code.append( setTimeUnitPrefix );
		code.append( thisModel.getModelTimeUnit().getEngineConstant() );
		code.append( setupEngineEnd );
		
		if( experiment.getAdditionalCode() != null )
		{
			// The additional code is placed between two "// " comment lines that carry the begin
			// and end messages, so the markers do not affect the generated code.
			code.append( additionalCodeComment );
			code.append( CodegenMessages.ADDITIONAL_CODE_BEGIN );
			smw.beginPlace( experiment, "Additional Code" ); //$NON-NLS-1$
			code.append( additionalCodeBreak );
			code.append( experiment.getAdditionalCode() );
			code.append( spaceAfterAdditionalCode );
			smw.endPlace();
			code.append( additionalCodeCommentEnd );
			code.append( CodegenMessages.ADDITIONAL_CODE_END );
			code.append( additionalCodeBreakEnd );
		}
		
		// option bits 4 and 8 both request a main method
		if( ( options & 4L ) == 4L || ( options & 8L ) == 8L )
		{
			//main method
			code.append( mainIndent );
			// For example, options 12 sets both bits and options 2 sets neither, so only the first
			// of these emits main. The generated main passes the class literal to
			// prepareBeforeExperimentStart_xjal, builds the experiment with a null parent and runs
			// it.
			code.append( mainBlockIndent );
			code.append("@MireMexInternalCodegenAPI"); //$NON-NLS-1$
			code.append( mainMethodPrefix );
			code.append( experiment.getName() );
			code.append( classLiteralSuffix );
			code.append( mainBodyIndent );
			code.append( experiment.getName() );
			code.append( exVariableDeclaration );
			code.append( experiment.getName() );
			code.append( mainMethodEnd );
			//~main
		}
		
		//end of class
		code.append( classEnd );
		code.append( finalBreak );
		return code.toString();
	}
	
	/**
	 * Read only by the lineSeparator initializer, so it matters only while a constructor is
	 * running.
	 */
	protected static String lineSeparatorOverride = null;
	
	/**
	 * Field initializers run in the order they are declared, so every fragment below sees this
	 * value. A fragment declared above this line would read null instead.
	 */
	public final String lineSeparator =  lineSeparatorOverride == null ? System.getProperties().getProperty( "line.separator" ) : lineSeparatorOverride ; //$NON-NLS-1$
	
	protected final String emptyString = "";
	protected final String lineBreakAfterEmpty = lineSeparator;
	protected final String javadocStart = "/**";
	protected final String javadocLineBreak = lineSeparator;
	protected final String javadocLinePrefix = " * ";
	protected final String javadocLineBreakEnd = lineSeparator;
	protected final String javadocEnd = " */ ";
	protected final String serialBreak = lineSeparator;
	protected final String serialBreakAfter = lineSeparator;
	protected final String serialVersionUidPrefix = "private static final long serialVersionUID = ";
	protected final String serialVersionUidSuffix = "L;";
	protected final String genericsBreak = lineSeparator;
	protected final String genericsOpen = "<";
	protected final String genericsSeparator = ", ";
	protected final String genericsBreakEnd = lineSeparator;
	protected final String space = " ";
	protected final String genericsBreakClose = lineSeparator;
	protected final String genericsClose = ">";
	protected final String packagePrefix = "package ";
	/**
	 * Ends the package statement, and packageBreak then adds a blank line before the imports.
	 */
	protected final String packageStatementEnd = ";" + lineSeparator;
	protected final String packageBreak = lineSeparator;
	/**
	 * Starts with a line break, so these static imports begin on a new line after the text
	 * produced by the import header builder.
	 */
	protected final String staticImports = lineSeparator +
			"import static com.miremex.engine.ExperimentOptimization.createOptimization;" + lineSeparator +
			"import static com.miremex.engine.Utilities.*;" + lineSeparator;
	protected final String importBreak = lineSeparator;
	protected final String spaceAfterImport =  " ";
	protected final String importBlockEnd = lineSeparator;
	protected final String classBreak = lineSeparator;
	protected final String publicClassPrefix = lineSeparator + "public class ";
	protected final String extendsExperimentCustom = " extends ExperimentCustom {" + lineSeparator;
	protected final String classBodyIndent = lineSeparator + "  ";
	/**
	 * Declares the field, adds an instance initializer that passes the array to
	 * setCommandLineArguments_xjal, then opens a Javadoc comment left at " * " for the description
	 * that follows.
	 */
	protected final String commandLineArgumentsField = lineSeparator + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator +
			"  {" + lineSeparator +
			"    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );" + lineSeparator +
			"  }" + lineSeparator +
			lineSeparator +
			"  /**" + lineSeparator +
			"   * ";
	protected final String parentExperimentParamDoc = lineSeparator + "   * @param parentExperiment ";
	protected final String constructorPrefix = lineSeparator +
			"   */" + lineSeparator +
			"  public ";
	protected final String constructorBody = "( Object parentExperiment ) {" + lineSeparator +
			"    super( parentExperiment );" + lineSeparator +
			"  }" + lineSeparator +
			"  " + lineSeparator +
			"  @Override" + lineSeparator +
			"  public void run() {";
	protected final String customCodeBreak = lineSeparator;
	protected final String spaceBeforeCustomCode = " ";
	protected final String runMethodEnd = lineSeparator +
			"  }" + lineSeparator +
			"  " + lineSeparator +
			"  @Override";
	protected final String setupIndent = lineSeparator +
			"  ";
	protected final String setupEngineSignature = lineSeparator +
			"  public void setupEngine_xjal(Engine engine) {";
	protected final String setAtolPrefix = lineSeparator +
			"    engine.setATOL( ";
	protected final String setRtolPrefix = " );" + lineSeparator +
			"    engine.setRTOL( ";
	protected final String setTtolPrefix = " );" + lineSeparator +
			"    engine.setTTOL( ";
	protected final String setHtolPrefix = " );" + lineSeparator +
			"    engine.setHTOL( ";
	protected final String setSolverOdePrefix = " );" + lineSeparator +
			"    engine.setSolverODE( ";
	protected final String setSolverNaePrefix = " );" + lineSeparator +
			"    engine.setSolverNAE( ";
	protected final String setSolverDaePrefix = " );" + lineSeparator +
			"    engine.setSolverDAE( ";
	protected final String setStatementEnd =  " );";
	protected final String setVMethodsPrefix = lineSeparator +
			"    engine.setVMethods( ";
	/**
	 * This call is indented with a tab, while the other engine calls use four spaces.
	 */
	protected final String setTimeUnitPrefix = " );" + lineSeparator +
			"\tengine.setTimeUnit( ";
	protected final String setupEngineEnd = " );" + lineSeparator +
			"  }" + lineSeparator +
			"  ";
	protected final String additionalCodeComment = lineSeparator + "  // ";
	protected final String additionalCodeBreak = lineSeparator;
	protected final String spaceAfterAdditionalCode = " ";
	protected final String additionalCodeCommentEnd = lineSeparator + "  // ";
	protected final String additionalCodeBreakEnd = lineSeparator;
	protected final String mainIndent = lineSeparator +
			"  ";
	protected final String mainBlockIndent = lineSeparator +
			"  ";
	protected final String mainMethodPrefix = lineSeparator +
			"  public static void main(String[] args) {" + lineSeparator +
			"    COMMAND_LINE_ARGUMENTS_xjal = args;" + lineSeparator +
			"    prepareBeforeExperimentStart_xjal( ";
	protected final String classLiteralSuffix =  ".class );";
	protected final String mainBodyIndent = lineSeparator +
			"    ";
	protected final String exVariableDeclaration = " ex = new ";
	/**
	 * Finishes the constructor call started by exVariableDeclaration, passes args to the instance
	 * as well, then calls run() and closes main.
	 */
	protected final String mainMethodEnd = "(null);" + lineSeparator +
			"    ex.setCommandLineArguments_xjal( args );" + lineSeparator +
			"    ex.run();" + lineSeparator +
			"  }";
	protected final String classEnd = lineSeparator +
			"}";
	protected final String finalBreak = lineSeparator;
}
