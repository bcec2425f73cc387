/*
 * Builds, as one Java source string, a run-configuration class for a model. generateCode walks an
 * OMRunConfiguration and appends fixed code fragments held in final fields, interleaved with
 * values read from the model, its root agent class, the configured inputs and the configured
 * outputs. The emitted class sets up the engine (tolerances, solvers, time and stop settings),
 * creates the root agent, converts enumerated text inputs through generated switch methods,
 * applies parameters from a value source or their defaults, reports outputs to a consumer, and
 * configures the experiment host. Many fragments end with text that the next value completes, so
 * appends must keep their order.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.EngineConstantEnums;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.engine.IUnits;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationAnimationProperties;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.ExecutionModeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.IDatasetExpressions;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMHistogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMHistogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMTimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ITitledExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColorMapping;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPredefParamValue;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.CollectionUtils;
import com.miremex.util.EmptyGenericParamHolder;
import com.miremex.util.IGenericParamHolder;
import com.miremex.util.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RunConfigurationGenerator extends CodeGeneratorBase {
    /**
     * Read only by the lineSeparator initializer while an instance is being built; forSeparator
     * sets it for one construction and clears it again, and when it is null the system
     * line.separator property is used.
     */
    protected static String lineSeparatorOverride;

    /**
     * Creates a generator whose emitted code uses sep as line separator. The static override is
     * set, consumed by the instance field initializers during the constructor, then reset to null;
     * synchronized keeps two concurrent calls from seeing each other's separator. Passing null
     * gives the system separator.
     */
    public static synchronized RunConfigurationGenerator forSeparator(String sep) {
        lineSeparatorOverride = sep;
        RunConfigurationGenerator gen = new RunConfigurationGenerator();
        lineSeparatorOverride = null;
        return gen;
    }

    /**
     * Instance initializers run in textual order, and the fragment fields below read this field by
     * simple name, so it must stay above them or they become illegal forward references.
     */
    public final String lineSeparator =
            lineSeparatorOverride != null
                    ? lineSeparatorOverride
                    : System.getProperties().getProperty("line.separator");
    /**
     * Exposes the separator chosen at construction to CodeGeneratorBase.
     */
    @Override protected String  getLineSeparator() { return lineSeparator; }

    protected final String empty               = "";
    /**
     * newline is the same separator, appended between sections such as after the package statement
     * and at the end of the file.
     */
    protected final String newline             = lineSeparator;
    protected final String docOpen             = "/**";
    protected final String docLinePrefix       = " * ";
    protected final String docClose            = " */ ";
    protected final String serialVersionPrefix ="private static final long serialVersionUID = ";
    protected final String serialVersionSuffix ="L;";
    protected final String genericOpen         ="<";
    protected final String listSeparator       =", ";
    protected final String space               =" ";
    protected final String genericClose        =">";

    protected final String packageKeyword      ="package ";
    /**
     * Ends the package statement; the blank line after it comes from the separate newline append.
     */
    protected final String semicolonLine      =";"+lineSeparator;
    /**
     * Opens the generated file after the package and the computed imports: a static import of the
     * engine utilities and two fixed imports, ending with "public class " so the configuration
     * name appended next becomes the class name.
     */
    protected final String fileHeader          =
            lineSeparator
                + "import static com.miremex.engine.Utilities.*;" + lineSeparator
                + "import java.util.Optional;"         + lineSeparator
                + "import java.io.File;"               + lineSeparator
                + lineSeparator
                + "public class ";
    /**
     * With classBodyStart, makes the class implement IRunConfiguration parameterized by the root
     * agent class name, then opens the body and a Javadoc comment whose text is appended
     * separately.
     */
    protected final String implementsClause    =" implements IRunConfiguration<";
    protected final String classBodyStart      ="> {" + lineSeparator
                                                + "\t/**" + lineSeparator
                                                + "\t * ";
    /**
     * Closes the class Javadoc and starts the constructor declaration; the configuration name
     * appended after it must equal the class name for the result to be a constructor.
     */
    protected final String constructorStart     = lineSeparator + "\t */" + lineSeparator + "\tpublic ";
    protected final String constructorEnd       ="() {" + lineSeparator
                                                +"\t}"  + lineSeparator
                                                +lineSeparator
                                                +"\t@Override"+ lineSeparator+"\t";
    protected final String setupEngineStart     =lineSeparator
                                                +"\tpublic void setupEngine(Engine engine) {";
    /**
     * From here the setter fragments chain: each later one starts with " );" that closes the
     * previous setter call before opening its own, so setAtolStart must come first and every value
     * must be appended between two consecutive fragments.
     */
    protected final String setAtolStart         = lineSeparator+"    engine.setATOL( ";
    protected final String setRtolStart         =" );"+lineSeparator+"    engine.setRTOL( ";
    protected final String setTtolStart         =" );"+lineSeparator+"    engine.setTTOL( ";
    protected final String setHtolStart         =" );"+lineSeparator+"    engine.setHTOL( ";
    protected final String setSolverOdeStart    =" );"+lineSeparator+"    engine.setSolverODE( ";
    protected final String setSolverNaeStart    =" );"+lineSeparator+"    engine.setSolverNAE( ";
    protected final String setSolverDaeStart    =" );"+lineSeparator+"    engine.setSolverDAE( ";
    protected final String setInspectionColorStart    =" );"+lineSeparator+"    engine.setInspectionWindowColorTheme(";
    /**
     * Closes the inspection colour call; setInspectionColorStart ends with an open parenthesis and
     * no space, so this suffix has no leading space either.
     */
    protected final String closeCallSuffix      =");";
    /**
     * Begins a fresh statement; its argument is closed by the leading " );" of
     * setSimultaneousStart.
     */
    protected final String setVMethodsStart     =lineSeparator+"    engine.setVMethods( ";

    protected final String setSimultaneousStart =" );" + lineSeparator+lineSeparator
                                                +"\t\tengine.setSimultaneousEventsSelectionMode(";
    protected final String setStartTimeStart    =");"+lineSeparator+lineSeparator
                                                +"\t\tengine.setStartTime( ";
    protected final String setTimeUnitStart     =" );"+lineSeparator
                                                +"\t\tengine.setTimeUnit( ";
    protected final String setStartDateStart    =" );"+lineSeparator
                                                +"\t\tengine.setStartDate( ";
    /**
     * Closes setStartDate, setStopDate and setStopTime calls alike.
     */
    protected final String closeStatementSuffix =" );";
    /**
     * Unlike the chained setters, the two stop fragments carry no closing text, so each is paired
     * with closeStatementSuffix after its value.
     */
    protected final String setStopDateStart     =lineSeparator+"\t\tengine.setStopDate( ";
    protected final String setStopTimeStart     =lineSeparator+"\t\tengine.setStopTime( ";

    /**
     * Closes setupEngine and starts an overriding method whose return type is the root class name
     * appended next.
     */
    protected final String createRootStart      =lineSeparator+"\t}"+lineSeparator
                                                +lineSeparator+"\t@Override"+lineSeparator
                                                +"    public ";
    protected final String returnNewStart      =" createRootAgent(Engine engine) {"+lineSeparator
                +"    \treturn new ";
    /**
     * Finishes createRootAgent so the generated code calls the root class constructor with the
     * engine and two null arguments.
     */
    protected final String createRootEnd        ="( engine, null, null );"+lineSeparator+"    }"+lineSeparator
                +"\t";

    /**
     * Pieces of a generated converter method, private Optional<Type> convertFromInput_name( final
     * Root self, Optional<String> _item ), which returns an empty Optional when no item is present
     * and otherwise switches on the item text.
     */
    protected final String convertMethodStart    =lineSeparator+"\tprivate Optional<";
    protected final String convertMethodReturn  ="> convertFromInput_";
    protected final String convertParamStart    ="( final ";
    protected final String convertParamEnd      =" self, Optional<String> _item ) {"+lineSeparator
                +"\t\tif (!_item.isPresent()) { return Optional.empty(); }"+lineSeparator
                +"\t\tswitch (_item.get()) {";
    /**
     * Each case maps one option label to Optional.of the option's code value; the return inside
     * the case means no break is needed.
     */
    protected final String caseStart            =lineSeparator+"\t\tcase \"";
    protected final String caseReturnStart      ="\":"+lineSeparator
                                                +"\t\t\treturn Optional.of( ";
    protected final String caseReturnEnd        =lineSeparator
                                                +"\t\t\t);";
        /**
         * Closes the switch so any label not matched by a case throws a RuntimeException naming
         * the input and the rejected value; the parameter name is appended between these two
         * fragments.
         */
        protected final String switchDefaultStart   =lineSeparator+"\t\t}"+lineSeparator
                                                +"\t\tthrow new RuntimeException(String.format(\"Invalid value selected for input '%s': '%s'\", \"";
        protected final String switchDefaultEnd     ="\", _item.get()));"+lineSeparator+"\t}"+lineSeparator;

    protected final String setupRootStart       =lineSeparator+"\t@Override"+lineSeparator
                                                +"\t";
    protected final String setupRootParamStart  =lineSeparator+"\tpublic void setupRootParameters( final ";
    /**
     * Opens setupRootParameters and its if on callOnChangeActions; the true branch calls setters
     * and the else branch, opened by elseBranchStart, assigns fields directly.
     */
    protected final String setupRootParamEnd    =" root, boolean callOnChangeActions,"+lineSeparator
                                                +"\t\t\tIRunValueAccessor parameterSource ) {"+lineSeparator
                                                +lineSeparator
                                                +"\t\tif (callOnChangeActions) {";
    /**
     * Fragments for one parameter statement in either branch: a setter call root.set_name( ... )
     * or an assignment root.name = ..., whose value is a read from parameterSource or the default
     * accessor root._name_DefaultValue_xjal().
     */
    protected final String setRootFieldStart    =lineSeparator
                                                +"\t\t\troot.set_";
    protected final String openCall             ="( ";
    protected final String convertPrefix        ="convertFromInput_";
    protected final String getValueRootStart    ="( root, parameterSource.getValue(\"";
    protected final String getValueComma        ="\", String.class, null) )";
    protected final String getValueStart        ="parameterSource.getValue(\"";
    protected final String getValueCommaType    ="\", ";
    protected final String classLiteralStart    =".class, ";
    protected final String closeParen           =")";
    protected final String orElseGetStart       =".orElseGet(() -> root._";
    protected final String defaultValueEnd      ="_DefaultValue_xjal())";
    protected final String rootFieldStart       ="root._";
    protected final String defaultValueSuffix   ="_DefaultValue_xjal()";
    protected final String elseBranchStart      =lineSeparator
                                                +"\t\t} else {";
    protected final String rootAssignStart      =lineSeparator
                                                +"\t\t\troot.";
    protected final String assignOperator       =" = ";
    /**
     * Ends an else-branch assignment that used orElseGet, closing the default call, the orElseGet
     * parenthesis and the statement; defaultAssignEndNoElse ends one that calls the default
     * accessor directly.
     */
    protected final String defaultAssignEnd     ="_DefaultValue_xjal());";
    protected final String defaultAssignEndNoElse="_DefaultValue_xjal();";

    /**
     * Closes the if/else and setupRootParameters, then opens getOutputValues, whose root parameter
     * type is appended next.
     */
    protected final String getOutputStart       =lineSeparator
                                                +"\t\t}"+lineSeparator
                                                +"\t}"+lineSeparator
                                                +"\t"+lineSeparator
                                                +"\t@Override"+lineSeparator
                                                +"\t@MireMexInternalAPI"+lineSeparator
                                                +"\tpublic void getOutputValues(";
    protected final String getOutputEnd         =" root, IRunOutputsConsumer outputsConsumer) {";
    /**
     * Each stored output becomes outputsConsumer.storeOutput( "name", ... ); the opening quote
     * here pairs with the closing quote appended after the name.
     */
    protected final String storeOutputStart     =lineSeparator
                                                +"\t\toutputsConsumer.storeOutput( \"";
    protected final String getCallStart         =".get( ";
    protected final String closeGet             =" )";
    protected final String getValueSuffix       =".getValue()";
    /**
     * For time colour charts, the stored value is the right-hand side of the colour mapping at the
     * given index.
     */
    protected final String getColorMappingStart =".getColorMapping( ";
    protected final String colorMappingEnd      =" ).getRightHandSide() );";
    /**
     * Resource outputs are stored as File.class plus a new File built from the resource file name.
     */
    protected final String fileOutputMiddle     ="\", File.class, new File(\"";
    protected final String fileOutputEnd        ="\") );";

    /**
     * Closes getOutputValues and opens setup( IExperimentHost host ); the host setters below chain
     * like the engine setters, and endClass closes the last call, the method and the class.
     */
    protected final String setupStart           =lineSeparator+"\t}"+lineSeparator+lineSeparator
                                                +"\t@Override"+lineSeparator
                                                +"\t@MireMexInternalAPI"+lineSeparator
                                                +"\tpublic void setup( IExperimentHost host ) {";
    protected final String setSpeedStart        =lineSeparator+"\t\thost.setSpeed( ";
    protected final String zoomStart            =" );"+lineSeparator+"\t\thost.setZoomAndPanningEnabled( ";
    protected final String devPanelStart        =" );"+lineSeparator+"\t\thost.setDeveloperPanelEnabled( ";
    protected final String devPanelVisibleStart =" );"+lineSeparator+"\t\thost.setDeveloperPanelVisibleOnStart( ";
    protected final String endClass             =" );"+lineSeparator+"\t}"+lineSeparator
                                                +lineSeparator+"}";

    /**
     * Returns the full source text; every append goes into ss in emission order and the method
     * writes no file itself. The context also supplies the generation mode checked before
     * setVMethods.
     */
    public String generateCode(OMRunConfiguration cfg, List<ICodePlace> imports, IModelGenerationContext context) {
        StringBuffer ss = new StringBuffer();
        final OMModel model = cfg.getModel();
        // The experiment prefix computed here is passed to ImportsGenerator when the import block
        // is emitted.
        final String importCode = ModelCodegenUtils.getExperimentPrefix(cfg);

        // Local helper capturing ss: saveMark records the current length, commit marks the text
        // since then as kept, and rollbackUnlessCommitted deletes everything appended since the
        // mark unless committed, then starts a new mark and reports whether the section was kept.
        // A fresh instance marks offset 0, so rolling back before any saveMark would clear the
        // whole buffer.
        class BufferRollback {
            int mark = 0;
            boolean committed = false;
            void saveMark() {
                this.mark = ss.length();
                this.committed = false;
            }
            void commit() {
                this.committed = true;
            }
            boolean rollbackUnlessCommitted() {
                final boolean c = this.committed;
                // delete(mark, length) truncates back to the mark; with mark equal to length it
                // removes nothing.
                if (!this.committed) ss.delete(this.mark, ss.length());
                saveMark();
                return c;
            }
        }
        final BufferRollback r = new BufferRollback();

        final ModelPreambleWriter modelPreambleWriter =
                new ModelPreambleWriter(this, ss, imports, context, model);

        final OMExperimentModelTimeProperties modelTime = cfg.getModelTimeProperties();

        final OMActiveObjectClass rootClass = cfg.getActiveObjectClass();
        // Without a root class the generated code is typed against Agent and the parameter list
        // below is empty, so no converters or parameter statements are emitted.
        final String rootClassName = (rootClass == null) ? "Agent" : rootClass.getName();

        // The empty holder is used for every substituteGenericForType call below.
        final IGenericParamHolder genericParamHolder = (IGenericParamHolder)EmptyGenericParamHolder.INSTANCE;

        ss.append(packageKeyword);
            ss.append(model.getJavaPackageName());
            ss.append(semicolonLine);
            ss.append(newline);
        ss.append( ImportsGenerator.DEFAULT.generateImports(model,importCode) );
        ss.append(fileHeader);
            ss.append(cfg.getName());
            ss.append(implementsClause);
            ss.append(rootClassName);
            ss.append(classBodyStart);
        // This message becomes the body of the class Javadoc opened by classBodyStart and closed
        // by constructorStart.
        ss.append(CodegenMessages.generatedCodeComment);
        ss.append(constructorStart);
            ss.append(cfg.getName());
            ss.append(constructorEnd);

            // Appended after the pending @Override from constructorEnd, so setupEngine carries
            // both annotations.
            ss.append("@MireMexInternalCodegenAPI");
            ss.append(setupEngineStart);

            // The four tolerances and the solvers come from model-level settings, not from the run
            // configuration.
            ss.append(setAtolStart);
                ss.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getAbsoluteAccuracy()));
            ss.append(setRtolStart);
                ss.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getRelativeAccuracy()));
            ss.append(setTtolStart);
                ss.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getTimeAccuracy()));
            ss.append(setHtolStart);
                ss.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getFixedTimeStep()));
            ss.append(setSolverOdeStart);
                ss.append(ModelCodegenUtils.getEngineConstant(model.getDiffEquationsNumericalMethod()));
            ss.append(setSolverNaeStart);
                ss.append(ModelCodegenUtils.getEngineConstant(model.getAlgebraicEquationsNumericalMethod()));
            ss.append(setSolverDaeStart);
                ss.append(ModelCodegenUtils.getEngineConstant(model.getMixedEquationsNumericalMethod()));
            ss.append(setInspectionColorStart);
                ss.append(ModelCodegenUtils.getEngineConstant(model.getInspectionWindowColorTheme()));
            ss.append(closeCallSuffix);
        // the mode must not have bits above the low 19 set
        if ((context.getMode() | 0x7ffffL) != 0x7ffffL) throw new IllegalStateException();
            // The check above throws IllegalStateException for any mode outside 0 to 0x7ffff,
            // negatives included, so the int cast loses no bits and the emitted number is
            // non-negative and below 0x80000; for mode 0 the constant itself is emitted, written
            // in decimal by append(int).
            ss.append(setVMethodsStart);
                // engine flags are derived from the generation mode
                ss.append(0x68435 ^ (int) context.getMode());
            // The " );" at its start closes setVMethods; the selection mode is always LIFO here,
            // not read from the model or configuration.
            ss.append(setSimultaneousStart);
                ss.append(ModelCodegenUtils.getEngineConstant(SelectionModeForSimultaneousEventsEnum.LIFO));
            ss.append(setStartTimeStart);
                // Start time, start date and the stop setting come from the configuration's model
                // time properties, while the time unit comes from the model.
                ss.append(CommonCodegenUtils.prepareDoubleForCodegen(modelTime.getInitialTime()));
            ss.append(setTimeUnitStart);
                ss.append(ModelCodegenUtils.getEngineConstant(model.getModelTimeUnit()));
            ss.append(setStartDateStart);
                ss.append(CommonCodegenUtils.getToDateCode(modelTime.getInitialDate()));
            ss.append(closeStatementSuffix);

            // Only STOP_AT_DATE and STOP_AT_TIME emit a stop call; any other stop option leaves
            // setupEngine without one.
            if (modelTime.getStopOption() == StopOptionsEnum.STOP_AT_DATE) {
                ss.append(setStopDateStart);
                    ss.append(CommonCodegenUtils.getToDateCode(modelTime.getFinalDate()));
                ss.append(closeStatementSuffix);
            } else if (modelTime.getStopOption() == StopOptionsEnum.STOP_AT_TIME) {
                ss.append(setStopTimeStart);
                    ss.append(CommonCodegenUtils.prepareDoubleForCodegen(modelTime.getFinalTime()));
                ss.append(closeStatementSuffix);
            }

        // createRootStart closes setupEngine; the root class name appears twice, as return type
        // and as the instantiated class.
        ss.append(createRootStart);
            ss.append(rootClassName);
        ss.append(returnNewStart);
            ss.append(rootClassName);
        ss.append(createRootEnd);

            // Parameters include inherited ones; the converter loop and both setup loops iterate
            // this same list, so the two branches of setupRootParameters list parameters in the
            // same order.
            List<? extends OMParameter> params = (rootClass == null) ?
                    Collections.<OMParameter>emptyList() :
                    ModelUtilities.getParametersWithInheritance(rootClass, false);

            // Maps the referenced element name of each configured input to the input's own name,
            // which is the key used to read values from parameterSource. Collectors.toMap throws
            // IllegalStateException if two inputs reference the same element name, and a null
            // input name throws NullPointerException.
            Map<String, String> inputsMap =
                    cfg.getInputsList().stream().collect(Collectors.toMap(input -> input.getInputReference().getElementName(), OMAbstractModelElement::getName));

        // Cloud inputs converters
            for(OMParameter p : params) {
                // A converter is emitted only for a parameter that is both enumerable as a cloud
                // input and bound to a configured input; the setup loops test the same two
                // conditions before calling convertFromInput_, so every call has a matching
                // method.
                if (!ModelUtilities.isCloudInputEnumerable(p)) continue;
                if (!inputsMap.containsKey(p.getName())) continue;

                // The type is autoboxed because it becomes the type argument of Optional, which
                // must be a reference type; substituteGenericForType runs first on the generated
                // type.
                final String type = ModelUtilities.getAutoboxedType(genericParamHolder.substituteGenericForType(ModelUtilities.getGeneratedType(p), cfg));

                ss.append(convertMethodStart);
                    ss.append(type);
                ss.append(convertMethodReturn);
                    ss.append(p.getName());
                ss.append(convertParamStart);
                    ss.append(rootClassName);
                ss.append(convertParamEnd);

                // i is the zero-based position of each predefined value and is passed with it to
                // build the case label, so the first option gets index 0.
                int i = 0;
                for (OMPredefParamValue v : p.getParamEditor().getPredefParamValues()) {
                    ss.append(caseStart);
                        ss.append(ModelUtilities.prepareUserTextForCodegen(ModelUtilities.getPredefinedParameterCloudOptionValue(v, i)));
                    ss.append(caseReturnStart);
                        ss.append(ModelCodegenUtils.getCodeValueText(v.getValue()));
                    ss.append(caseReturnEnd);
                    ++i;
                }

                // Reached only when no case returned.
                ss.append(switchDefaultStart);
                    ss.append(p.getName());
                ss.append(switchDefaultEnd);
            }

        // Root setup
            ss.append(setupRootStart);
                // Follows the @Override and tab left by setupRootStart, placing the annotation on
                // setupRootParameters.
                ss.append("@MireMexInternalCodegenAPI");
            ss.append(setupRootParamStart);
                ss.append(rootClassName);
            ss.append(setupRootParamEnd);

        // Parameters set through setters (on-change actions are called)
            for(OMParameter p : params) {
                // Every parameter gets a setter call, bound or not. Example: for a parameter rate
                // of type double, bound to input Rate with no unit, this emits root.set_rate(
                // parameterSource.getValue("Rate", double.class, null).orElseGet(() ->
                // root._rate_DefaultValue_xjal()) );
                final String pName = p.getName();
                final String defValName = pName + "_xjal";

                final String typeName = genericParamHolder.substituteGenericForType(
                        ModelUtilities.getGeneratedType(p), cfg);

                // Null when the parameter has no configured input; then the default accessor is
                // the whole argument.
                final String externalName = inputsMap.get(p.getName());

                ss.append(setRootFieldStart);
                    ss.append(pName);
                ss.append(openCall);

                if (externalName != null) {
                    if(ModelUtilities.isCloudInputEnumerable(p)) {
                        ss.append(convertPrefix);
                        ss.append(p.getName());
                        // An enumerable input is read as a String with a null third argument and
                        // handed to the generated converter, whose Optional result feeds
                        // orElseGet.
                        ss.append(getValueRootStart);
                        ss.append(ModelUtilities.prepareUserTextForCodegen(externalName));
                        ss.append(getValueComma);
                    } else {
                        ss.append(getValueStart);
                        ss.append(ModelUtilities.prepareUserTextForCodegen(externalName));
                        ss.append(getValueCommaType);
                        ss.append(typeName);
                        ss.append(classLiteralStart);
                        // When the parameter has units, the engine unit constant is the third
                        // getValue argument; otherwise unit is null and StringBuffer.append writes
                        // the literal text null into the generated call.
                        final String unit = p.getUnitType() == UnitType.NONE ? null : ModelCodegenUtils.getEngineUnitConstant(p.getUnitOfValue());
                        ss.append(unit);
                        ss.append(closeParen);
                    }

                    // Falls back to the default accessor when the read yields an empty Optional.
                    ss.append(orElseGetStart);
                        ss.append(p.getName());
                    ss.append(defaultValueEnd);
                } else {

                    // Unbound parameters are set from their default accessor with no read from
                    // parameterSource.
                    ss.append(rootFieldStart);
                        ss.append(p.getName());
                    ss.append(defaultValueSuffix);
                }

                // Closes the set_ call opened by openCall.
                ss.append(closeStatementSuffix);
            }

            // Closes the callOnChangeActions branch and opens the else branch for direct
            // assignments.
            ss.append(elseBranchStart);

        // Parameters assigned directly (no on-change actions)
            for(OMParameter p : params) {
                // Repeats the first loop's value expression but assigns the field directly instead
                // of calling the setter; the same example gives root.rate =
                // parameterSource.getValue("Rate", double.class, null).orElseGet(() ->
                // root._rate_DefaultValue_xjal());
                final String pName = p.getName();
                final String defValName = pName + "_xjal";

                final String typeName =
                        genericParamHolder.substituteGenericForType(ModelUtilities.getGeneratedType(p), cfg);

                final String externalName = inputsMap.get(p.getName());

                ss.append(rootAssignStart);
                    ss.append(pName);
                ss.append(assignOperator);

                if (externalName != null) {
                    if(ModelUtilities.isCloudInputEnumerable(p)) {
                        ss.append(convertPrefix);
                        ss.append(p.getName());
                        ss.append(getValueRootStart);
                        ss.append(ModelUtilities.prepareUserTextForCodegen(externalName));
                        ss.append(getValueComma);
                    } else {
                        ss.append(getValueStart);
                        ss.append(ModelUtilities.prepareUserTextForCodegen(externalName));
                        ss.append(getValueCommaType);
                        ss.append(typeName);
                        ss.append(classLiteralStart);
                        // Same unit rule as the setter branch: a unitless parameter emits null as
                        // the third argument.
                        final String unit = p.getUnitType() == UnitType.NONE ? null : ModelCodegenUtils.getEngineUnitConstant(p.getUnitOfValue());
                        ss.append(unit);
                        ss.append(closeParen);
                    }

                    ss.append(orElseGetStart);
                        ss.append(p.getName());
                    ss.append(defaultAssignEnd);
                } else {
                    // Unbound parameter: emits root.name = root._name_DefaultValue_xjal();
                    ss.append(rootFieldStart);
                        ss.append(p.getName());
                    ss.append(defaultAssignEndNoElse);
                }
            }

        // Outputs
            ss.append(getOutputStart);
                ss.append(rootClassName);
            ss.append(getOutputEnd);

            for(final OMRunConfigurationOutput cloudOutput : cfg.getOutputsList()) {
                // An output whose reference resolves to no element is skipped and emits nothing.
                final IOutput output = (IOutput)cloudOutput.getOutputReference().getElement();
                if (output == null) continue;

                // The Java expression reading this output from the root, used by every output kind
                // except resources.
                final String rootField = "root." + ModelUtilities.getCloudOutputJavaCode(cloudOutput.getOutputReference(), rootClass);
                if (output instanceof OMAbstractChart) {
                    // The expression list depends on the chart kind; the tests run in this order,
                    // so a chart matching several types takes the first list, and a chart matching
                    // none is logged and skipped while the remaining outputs are still emitted.
                    final List<? extends ITitledExpression> exprList;
                    if (output instanceof OMAbstractOrdinaryChart) exprList = ((OMAbstractOrdinaryChart)output).getDataItems();
                    else if (output instanceof IDatasetExpressions) exprList = ((IDatasetExpressions)output).getDatasetExpressions();
                    else if (output instanceof OMHistogram) exprList = ((OMHistogram)output).getHistogramDataExpressions();
                    else if (output instanceof OMHistogram2D) exprList = ((OMHistogram2D)output).getHistogramDataExpressions();
                    else {
                        Logger.log(new RuntimeException("Unknown type of chart: "+output.getClass()));
                        continue;
                    }
                    // Whether all titles differ is computed once over the whole list and passed to
                    // the name builder together with each item's index.
                    final boolean isTitleDistinct = CollectionUtils.isDistinct(exprList, ITitledExpression::getTitle);
                    // One storeOutput per chart item, read by index with .getValue() appended only
                    // for ordinary charts; the second item of an ordinary chart reads
                    // rootField.get( 1 ).getValue().
                    for (int i=0; i<exprList.size(); ++i) {
                        final ITitledExpression expr = exprList.get(i);
                        ss.append(storeOutputStart);

                        ss.append(ModelUtilities.prepareUserTextForCodegen(
                                ModelUtilities.getChartItemCloudOutputName(cloudOutput, expr, isTitleDistinct, i)
                        ));
                        ss.append("\", ");
                        ss.append(rootField);
                        ss.append(getCallStart);
                        ss.append(i);
                        ss.append(closeGet);
                        if (output instanceof OMAbstractOrdinaryChart) ss.append(getValueSuffix);
                        ss.append(closeStatementSuffix);
                    }

                    // Time colour charts also store each colour mapping, named with their own
                    // title-distinctness flag and indices starting again at 0.
                    if (output instanceof OMTimeColorChart) {
                        final List<? extends OMColorMapping> cmList = ((OMTimeColorChart)output).getColorConditionExpressions();
                        final boolean isTitleCMDistinct = CollectionUtils.isDistinct(cmList, OMColorMapping::getTitle);
                        for (int i=0; i<cmList.size(); ++i) {
                            final OMColorMapping expr = cmList.get(i);
                            ss.append(storeOutputStart);
                            ss.append(ModelUtilities.prepareUserTextForCodegen(
                                    ModelUtilities.getChartItemCloudOutputName(cloudOutput, expr, isTitleCMDistinct, i)
                            ));
                            ss.append("\", ");
                            ss.append(rootField);
                            ss.append(getColorMappingStart);
                            ss.append(i);
                            ss.append(colorMappingEnd);
                        }
                    }
                } else if (output instanceof OMOutput) {
                    // Plain outputs pass their generated type's class literal and engine units;
                    // for a unitless output units is null and append writes the literal null as
                    // that argument.
                    final OMOutput o = (OMOutput)output;
                    final String type = ModelUtilities.getGeneratedType(o);
                    final IUnits units = o.getUnitType() == UnitType.NONE ? null : EngineConstantEnums.getEngineUnits(o.getUnitOfValue());
                    ss.append(storeOutputStart);
                        ss.append(ModelUtilities.prepareUserTextForCodegen(cloudOutput.getName()));
                    ss.append("\", ");
                    ss.append(type);
                    ss.append(".class, ");
                    ss.append(units);
                    ss.append(", ");
                    ss.append(rootField);
                    ss.append(" );");
                } else if (output instanceof OMResource) {
                    // Resource outputs are stored by file name rather than through rootField.
                    final OMResource o = (OMResource)output;
                    final String fname = o.getFileName();
                    ss.append(storeOutputStart);
                        ss.append(ModelUtilities.prepareUserTextForCodegen(cloudOutput.getName()));
                    ss.append(fileOutputMiddle);
                        ss.append(ModelUtilities.prepareUserTextForCodegen(fname));
                    ss.append(fileOutputEnd);
                } else {
                    // Any other output kind stores the root expression under its name only.
                    ss.append(storeOutputStart);
                        ss.append(ModelUtilities.prepareUserTextForCodegen(cloudOutput.getName()));
                    ss.append("\", ");
                    ss.append(rootField);
                    ss.append(" );");
                }
            }

        // Closes getOutputValues and opens setup.
        ss.append(setupStart);

            final OMRunConfigurationAnimationProperties animation = cfg.getAnimationProperties();
            ss.append(setSpeedStart);
                // Speed is the real-time scale only in realTimeScaled mode; every other execution
                // mode passes Double.POSITIVE_INFINITY to prepareDoubleForCodegen.
                ss.append(CommonCodegenUtils.prepareDoubleForCodegen(
                        (animation.getExecutionMode() == ExecutionModeEnum.realTimeScaled) ?
                                animation.getRealTimeScale() :
                                Double.POSITIVE_INFINITY));
            ss.append(zoomStart);
                // Booleans are appended as true or false by StringBuffer.append(boolean), which
                // are valid Java literals.
                ss.append(animation.isEnableZoomAndPanning());
            ss.append(devPanelStart);
                ss.append(animation.isEnableDeveloperPanel());
            ss.append(devPanelVisibleStart);
                ss.append(animation.isShowDeveloperPanelOnStart());
            // Closes the last host call, setup and the class; the final newline ends the file.
            ss.append(endClass);
        ss.append(newline);

        return ss.toString();
    }
}
