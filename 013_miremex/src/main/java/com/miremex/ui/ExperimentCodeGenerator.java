/*
 * Builds the Java source text of a custom experiment class by appending fixed fragments and model
 * values to one StringBuffer in a strict order. That order is package, imports, class header,
 * constructor and run body, engine setup, optional additional code, optional main method, then the
 * closing brace. Every fragment field is built from lineSeparator, which is fixed per instance
 * when the field initializers run, either from the static separator set by withLineSeparator or
 * from the system line.separator property. User-written text is appended between beginPlace and
 * endPlace calls on a CodePlaceWriter. The context mode both feeds setVMethods and decides whether
 * main is written.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;

import java.util.List;

public class ExperimentCodeGenerator extends CodeGeneratorBase
{
    /**
     * Returns the separator chosen for this instance rather than the platform one, so text built
     * through this hook matches the fragments below.
     */
    @Override
    protected String getLineSeparator(){
        return lineSeparator;
    }

    // Line separator picked up by the field initializers of the generator being created
    protected static String separator;

    /**
     * The separator is stored in a static field only while the constructor runs, because field
     * initializers cannot take constructor arguments. The method is synchronized so two calls
     * cannot overwrite each other's value. Resetting it to null makes later plain construction
     * fall back to the system separator.
     */
    public synchronized static ExperimentCodeGenerator withLineSeparator(String separator) {
        ExperimentCodeGenerator.separator = separator;
        ExperimentCodeGenerator result = new ExperimentCodeGenerator();
        ExperimentCodeGenerator.separator = null;
        return result;
    }
    
    /**
     * Must stay the first instance field that reads separator. Every fragment below is initialized
     * in declaration order from this value, and a fragment declared above it could not refer to
     * it.
     */
    public final String lineSeparator = null == separator
        ? System.getProperties().getProperty("line.separator")
        : separator;
    protected final String empty = "";
    protected final String newline = lineSeparator;

    //Constants for STRUCTURE
    protected final String runMethodEnd = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
    protected final String commentPrefix = lineSeparator + "  // ";
    protected final String javadocOpen = "/**";
    protected final String javadocLine = " * ";
    protected final String javadocClose = " */ ";
    protected final String serialVersionPrefix = "private static final long serialVersionUID = ";
    protected final String serialVersionSuffix = "L;";
    protected final String genericOpen = "<";
    protected final String listSeparator = ", ";
    protected final String space = " ";
    protected final String genericClose = ">";
    protected final String packageKeyword = "package ";
    protected final String statementEnd = ";" + lineSeparator;

    //	Constants for IMPORTS
    protected final String staticImports = lineSeparator
        + "import static com.miremex.engine.ExperimentOptimization.createOptimization;" + lineSeparator
        + "import static com.miremex.engine.Utilities.*;"
        + lineSeparator;

    //  Constants for CLASS
    protected final String classDeclaration = lineSeparator + "public class ";
    protected final String classHeader = " extends ExperimentCustom {" + lineSeparator;


    //  Constants or FIELDS
    protected final String indent = lineSeparator + "  ";
    /**
     * Ends with an open Javadoc line, so the constructor description appended next becomes its
     * first text.
     */
    protected final String fieldsAndConstructorStart =  lineSeparator
        + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator
        + "  {" + lineSeparator
        + "    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );" + lineSeparator
        + "  }" + lineSeparator + lineSeparator
        + "  /**" + lineSeparator
        + "   * ";

    //Constants for CONSTRUCTOR
    protected final String paramDocPrefix = lineSeparator + "   * @param parentExperiment ";
    /**
     * Closes the constructor Javadoc and starts the signature; the class name is appended after
     * it, then constructorBody.
     */
    protected final String constructorStart = lineSeparator + "   */" + lineSeparator + "  public ";
    /**
     * Ends by opening run(), whose body stays open for the custom experiment code until
     * runMethodEnd closes it.
     */
    protected final String constructorBody = "( Object parentExperiment ) {"
        + lineSeparator + "    super( parentExperiment );"
        + lineSeparator + "  }"
        + lineSeparator + "  "
        + lineSeparator + "  @Override"
        + lineSeparator + "  public void run() {";

    //Constants for setupEngine_xjal()
    protected final String setupEngineHeader = lineSeparator
        + "  public void setupEngine_xjal(Engine engine) {";
    /**
     * Each setter prefix after this one starts with " );" to close the previous call. They must
     * therefore be appended in exactly this order, with one value between each pair.
     */
    protected final String atolPrefix = lineSeparator + "    engine.setATOL( ";
    protected final String rtolPrefix = " );" + lineSeparator + "    engine.setRTOL( ";
    protected final String ttolPrefix = " );" + lineSeparator + "    engine.setTTOL( ";
    protected final String htolPrefix = " );" + lineSeparator + "    engine.setHTOL( ";
    protected final String solverOdePrefix = " );" + lineSeparator + "    engine.setSolverODE( ";
    protected final String solverNaePrefix = " );" + lineSeparator + "    engine.setSolverNAE( ";
    protected final String solverDaePrefix = " );" + lineSeparator + "    engine.setSolverDAE( ";
    protected final String colorThemePrefix = " );" + lineSeparator + "    engine.setInspectionWindowColorTheme(";
    /**
     * Closes setInspectionWindowColorTheme, the one call in this sequence that no following prefix
     * closes.
     */
    protected final String closeCall =   ");";

    protected final String vMethodsPrefix = lineSeparator + "    engine.setVMethods( ";
    /**
     * Closes setVMethods and opens setTimeUnit; setupEngineEnd then closes setTimeUnit and the
     * method itself.
     */
    protected final String timeUnitPrefix = " );" + lineSeparator + "\tengine.setTimeUnit( ";
    protected final String setupEngineEnd = " );" + lineSeparator + "  }" + lineSeparator + "  ";
    //Constants for MAIN
    protected final String mainMethodStart = lineSeparator
        + "  public static void main(String[] args) {" + lineSeparator
        + "    COMMAND_LINE_ARGUMENTS_xjal = args;" + lineSeparator
        + "    prepareBeforeExperimentStart_xjal( ";
    protected final String classLiteralSuffix = ".class );";
    protected final String indentFour = lineSeparator + "    ";
    protected final String exInstanceDecl = " ex = new ";
    protected final String mainTail = "(null);"
        + lineSeparator + "    ex.setCommandLineArguments_xjal( args );"
        + lineSeparator + "    ex.run();"
        + lineSeparator + "  }";

    //Constant to finish code
    protected final String closingBrace = lineSeparator + "}";


    /**
     * Writes the whole class in one pass; context must be non-null because its mode is read twice.
     * Example: an experiment named Exp1 gets "public class Exp1 extends ExperimentCustom {" and a
     * constructor taking Object parentExperiment. When the mode has bit 4 or bit 8 set, it also
     * gets a main that creates Exp1 with null and runs it.
     */
    public String generateSource(OMCustomExperiment exp, List<ICodePlace> customPlaces, final IModelGenerationContext context){
        StringBuffer buf = new StringBuffer();
        OMModel model = exp.getModel();
        String prefix    = ModelCodegenUtils.getExperimentPrefix(exp);

        class Checkpoint{
            int    position  = 0;
            boolean confirmed = false;
            void mark(){
                position  = buf.length();
                confirmed = false;
            }
            void confirm(){
                confirmed = true;
            }
            boolean finish(){
                boolean ok = confirmed;
                if(!confirmed)
                    buf.delete(position, buf.length());
                mark();
                return ok;
            }
        }

        Checkpoint mark = new Checkpoint();
        CodePlaceWriter writer = new CodePlaceWriter(this, buf, customPlaces, context, model);
        //Start writing code
        buf.append(packageKeyword + model.getJavaPackageName() + statementEnd);
        buf.append(newline);
        buf.append(ImportsGenerator.DEFAULT.generateImports(model, prefix));
        buf.append(staticImports);
        //custom experiment's import
        if(hasCode(exp.getImportText())){
            writer.beginPlace(exp,"Import");
            buf.append(newline);
            buf.append(exp.getImportText());
            buf.append(space);
            writer.endPlace();
            buf.append(newline);
        }
        buf.append(newline); // imports done
        // Runs after the imports and before the class declaration, so anything generate appends to
        // buf lands between them.
        generate(buf, exp, 0);
        buf.append(classDeclaration + exp.getName() + classHeader);
        buf.append(indent);
        buf.append("@MireMexInternalCodegenAPI");
        buf.append(fieldsAndConstructorStart);
        buf.append(CodegenMessages.CONSTRUCTOR_DESCRIPTION);
        buf.append(paramDocPrefix);
        buf.append(CodegenMessages.PARENT_EXPERIMENT_DESCRIPTION);
        buf.append(constructorStart + exp.getName() + constructorBody );
        // The custom code is appended inside the run() that constructorBody opened.
        if(hasCode(exp.getCode())){
            writer.beginPlace(exp,"Custom Experiment Code");
            buf.append(newline);
            buf.append(exp.getCode());
            buf.append(space);
            writer.endPlace();
        }
        // Closes run() and emits @Override for the setupEngine_xjal method written next.
        buf.append(runMethodEnd);
        buf.append(indent);
        buf.append("@MireMexInternalCodegenAPI");
        buf.append(setupEngineHeader);
        // Doubles go through prepareDoubleForCodegen and enum settings through getEngineConstant
        // before being spliced in as literal arguments.
        buf.append(atolPrefix + CommonCodegenUtils.prepareDoubleForCodegen(model.getAbsoluteAccuracy()));
        buf.append(rtolPrefix + CommonCodegenUtils.prepareDoubleForCodegen(model.getRelativeAccuracy()));
        buf.append(ttolPrefix + CommonCodegenUtils.prepareDoubleForCodegen(model.getTimeAccuracy())	);
        buf.append(htolPrefix + CommonCodegenUtils.prepareDoubleForCodegen(model.getFixedTimeStep())	);
        buf.append(solverOdePrefix + ModelCodegenUtils.getEngineConstant(model.getDiffEquationsNumericalMethod()));
        buf.append(solverNaePrefix + ModelCodegenUtils.getEngineConstant(model.getAlgebraicEquationsNumericalMethod()));
        buf.append(solverDaePrefix + ModelCodegenUtils.getEngineConstant(model.getMixedEquationsNumericalMethod())	);
        buf.append(colorThemePrefix + ModelCodegenUtils.getEngineConstant(model.getInspectionWindowColorTheme()));
        buf.append(closeCall);
        // the mode must fit into the low 19 bits
        if((context.getMode() | 0x7ffffL) != 524287L)
            throw new IllegalStateException();
        // The engine receives the mode XORed with a fixed constant rather than the mode itself.
        // The check above rejects negative modes and any mode with bits above the low 19.
        buf.append(vMethodsPrefix +  (0x68435 ^ (int) context.getMode()));
        buf.append(timeUnitPrefix + ModelCodegenUtils.getEngineConstant(model.getModelTimeUnit()));
        buf.append(setupEngineEnd);
        if (hasCode(exp.getAdditionalCode())) {
            buf.append(commentPrefix + CodegenMessages.ADDITIONAL_CODE_BEGIN);
            writer.beginPlace(exp,"Additional Code");
            buf.append(newline);
            buf.append(exp.getAdditionalCode());
            buf.append(space);
            writer.endPlace();
            buf.append(commentPrefix + CodegenMessages.ADDITIONAL_CODE_END);
            buf.append(newline);
        }
        // main is written when mode bit 4 or bit 8 is set. Mode 4, 8 or 12 adds it; mode 1 or 2
        // does not.
        if ((context.getMode() & 4L) == 4L || (context.getMode() & 8L) == 8L) {
            buf.append(indent + indent);
            buf.append("@MireMexInternalCodegenAPI");
            buf.append(mainMethodStart + exp.getName() + classLiteralSuffix );
            buf.append(indentFour + exp.getName() + exInstanceDecl + exp.getName() + mainTail);
        }
        // Closes the class opened by classHeader and ends the text with a separator.
        buf.append(closingBrace);
        buf.append(newline);
        return buf.toString();
    }

}
