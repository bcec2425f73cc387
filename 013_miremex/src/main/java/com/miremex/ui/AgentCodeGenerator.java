/*
 * Generates the Java source for the embedded agents of one agent type and returns it as a single
 * string. The output covers animation settings constants, fields for single agents, getNameOf and
 * getAnimationSettingsOf lookups, population classes with get, add and remove methods for
 * replicated agents, and per-agent instantiate, setupParameters and doBeforeCreate methods. It
 * then adds bodies for method-valued parameters, population statistics methods and inspection
 * window string methods. All text is appended to one StringBuffer, in the order the loops of
 * generateModelCode run. The local ParameterCodeWriter and ConnectorCodeWriter classes and a
 * CodePlaceWriter share that buffer; the CodePlaceWriter brackets model-supplied code with
 * beginPlace/endPlace and tracks optional regions with startBlock, markBlockUsed and endBlock.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.StatisticsTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.controls.INumericRangeControl;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.controls.OMButton;
import com.miremex.objectmodel.elements.graphical.controls.OMCheckBox;
import com.miremex.objectmodel.elements.graphical.controls.OMComboBox;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;
import com.miremex.objectmodel.elements.graphical.controls.OMEditBox;
import com.miremex.objectmodel.elements.graphical.controls.OMFileChooser;
import com.miremex.objectmodel.elements.graphical.controls.OMListBox;
import com.miremex.objectmodel.elements.graphical.controls.OMProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.OMRadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.OMSlider;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelLineElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMPointNode;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.OMTargetLine;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMAbstractFluidMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISPoint;
import com.miremex.objectmodel.elements.graphical.markup.material.IMaterialElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMElevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMFlowStatistics;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMArc;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMCamera3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.OMImage;
import com.miremex.objectmodel.elements.graphical.shapes.OMLight3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMOval;
import com.miremex.objectmodel.elements.graphical.shapes.OMRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.OMRoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.OMText;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMPolyline;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import com.miremex.objectmodel.elements.graphical.variables.FakeParameters;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesCore;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.EmptyGenericParamHolder;
import com.miremex.util.IGenericParamHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * The line separator of an instance is fixed when it is constructed, and every fragment field
 * below that contains a line break is built from it, so a single instance emits only one kind of
 * line ending.
 */
public class AgentCodeGenerator extends CodeGeneratorBase {

    /**
     * Static hand-off read only while an instance is being constructed. createWithLineSeparator
     * sets it, the lineSeparator field initializer reads it, and the factory clears it again, so a
     * plain constructor call made later falls back to the system property.
     */
    protected static String lineSeparatorOverride;

    /**
     * Synchronized on the class so that two factory calls cannot interleave between setting and
     * clearing the override. Example: createWithLineSeparator("\n") returns an instance whose
     * lineSeparator, indent, blockOpen and every other fragment built from it use "\n" whatever
     * the platform default is.
     */
    public static synchronized AgentCodeGenerator createWithLineSeparator(String lineSeparator) {
        // The override must be set before new runs, because the instance field initializers read
        // it during construction.
        lineSeparatorOverride = lineSeparator;
        AgentCodeGenerator gen = new AgentCodeGenerator();
        // Cleared straight after construction; otherwise any later construction would silently
        // inherit this separator.
        lineSeparatorOverride = null;
        return gen;
    }

    /**
     * Returns the value fixed at construction instead of re-reading the system property, so
     * callers of this override see the same separator that the fragment fields were built with.
     */
    @Override
    protected String getLineSeparator() {
        return lineSeparator;
    }

    /**
     * This must stay above every fragment field that concatenates lineSeparator. Instance
     * initializers run in textual order, so those fragments take their value from this field once
     * it has been set.
     */
    public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty( "line.separator" ) : lineSeparatorOverride; //$NON-NLS-1
    protected final String empty = ""; //$NON-NLS-1
    protected final String newLine = lineSeparator; //$NON-NLS-1
    protected final String javadocStart = "/**" ; //$NON-NLS-1
    protected final String javadocLinePrefix = " * " ; //$NON-NLS-1
    protected final String javadocEnd = " */ " ; //$NON-NLS-1
    protected final String serialVersionPrefix = "private static final long serialVersionUID = "; //$NON-NLS-1
    protected final String longSuffix = "L;"; //$NON-NLS-1
    protected final String openAngle = "<"; //$NON-NLS-1
    protected final String comma = ", "; //$NON-NLS-1
    protected final String space = " "; //$NON-NLS-1
    protected final String closeAngle = ">"; //$NON-NLS-1
    /**
     * A newline followed by four spaces; most statements inside generated method bodies start with
     * this.
     */
    protected final String indent = lineSeparator + "    " ; //$NON-NLS-1
    protected final String shapePrefix = "shape."; //$NON-NLS-1
    protected final String setPrefix = "set"; //$NON-NLS-1
    protected final String openParen = "("; //$NON-NLS-1
    /**
     * Closes a setter call on a fresh line. Any line comment at the end of the inserted user code
     * therefore cannot swallow the closing parenthesis and semicolon.
     */
    protected final String closeParenSemicolon = lineSeparator + ");"; //$NON-NLS-1

    /**
     * Opens the local block that appendRangeCode uses to scope its _min and _max variables;
     * setRangeTail closes it after the setRange call.
     */
    protected final String blockOpen = lineSeparator + "    {"; //$NON-NLS-1
    protected final String indentTwice = lineSeparator + "      "; //$NON-NLS-1
    /**
     * Declares the lower bound of a range as a local double; the value is either the user's
     * minimum code or the control's current getMin().
     */
    protected final String minValueDeclaration = lineSeparator + "      double _min = "; //$NON-NLS-1
    protected final String semicolon = ";"; //$NON-NLS-1
    protected final String getMinSuffix = "getMin();"; //$NON-NLS-1
    protected final String maxValueDeclaration = lineSeparator + "      double _max = "; //$NON-NLS-1
    protected final String getMaxSuffix = "getMax();"; //$NON-NLS-1
    /**
     * Passes both locals to setRange and closes the block opened by blockOpen, so _min and _max do
     * not leak into the surrounding generated method.
     */
    protected final String setRangeTail = "setRange( _min, _max );" + lineSeparator + "    }"; //$NON-NLS-1
    /**
     * Declares _visible for appendVisibleCode. setVisibleCall then opens an if block on it, and
     * closeBlockTab closes that block once all other dynamic setters of the element have been
     * written.
     */
    protected final String visibleDeclaration = lineSeparator + "    boolean _visible = "; //$NON-NLS-1
    protected final String underscore = "_"; //$NON-NLS-1
    protected final String visibleMethodSuffix = "_Visible();"; //$NON-NLS-1
    protected final String semicolonNewLine = lineSeparator + ";"; //$NON-NLS-1
    /**
     * Besides applying the visibility, this opens "if ( _visible ) {". Every setter written after
     * it for the same element runs only while the element is visible.
     */
    protected final String setVisibleCall = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {"; //$NON-NLS-1
    /**
     * With pointLoopBody and one of the setPoint prefixes this builds "for (int indexPt = 0;
     * indexPt < [shape.]getNPoints(); indexPt++) { [shape.]setPointDx( indexPt, <code> ); }". The
     * user's per-point code is therefore evaluated once per polyline point, with indexPt in scope.
     */
    protected final String pointLoopStart = lineSeparator + "    for (int indexPt = 0; indexPt < "; //$NON-NLS-1
    protected final String pointLoopBody = "getNPoints(); indexPt++) {" + lineSeparator + "      "; //$NON-NLS-1
    protected final String setPointDxPrefix = "setPointDx( indexPt, "; //$NON-NLS-1
    /**
     * pointDxEnd and pointDyEnd differ only in the indentation of the closing brace; both close
     * the setter call and the loop.
     */
    protected final String pointDxEnd = lineSeparator + ");" + lineSeparator + "     }"; //$NON-NLS-1
    protected final String setPointDyPrefix = "setPointDy( indexPt, "; //$NON-NLS-1
    protected final String pointDyEnd = lineSeparator + ");" + lineSeparator + "    }"; //$NON-NLS-1
    protected final String setPointDzPrefix = "setPointDz( indexPt, "; //$NON-NLS-1
    /**
     * Opens a block that declares value and percent before the progress string setter, so the
     * user's progress string code can refer to both names.
     */
    protected final String progressBlockStart = lineSeparator + "    {" + lineSeparator + "      double value = "; //$NON-NLS-1
    /**
     * Ends the value declaration with the shape's getValue() and starts the percent declaration,
     * which getPercentCall completes.
     */
    protected final String getValueCall = "getValue();" + lineSeparator + "      int percent = ";
    protected final String getPercentCall = "getPercent();"; //$NON-NLS-1
    protected final String blockClose = lineSeparator + "    }"; //$NON-NLS-1
    /**
     * Closes the "if ( _visible ) {" block opened through setVisibleCall.
     */
    protected final String closeBlockTab = lineSeparator + " \t}"; //$NON-NLS-1
    protected final String assignment = " = "; //$NON-NLS-1
    /**
     * Starts the wrapper for arrayed parameter values. The full form is "new HyperArray( new
     * double[] <code>, <dimension names> )", and hyperArrayEnd supplies the closing parenthesis.
     */
    protected final String newHyperArrayPrefix = "new HyperArray( new double[] "; //$NON-NLS-1
    protected final String hyperArrayEnd = " )"; //$NON-NLS-1
    /**
     * Used by the unit conversion statements, whose shape is "<var> = <FROM_UNIT>.convertTo(
     * <var>, <TO_UNIT> );".
     */
    protected final String convertToCall = ".convertTo( "; //$NON-NLS-1
    protected final String convertToEnd = " );"; //$NON-NLS-1
    protected final String returnKeyword = "return ";
    protected final String doubleKeyword = "double "; //$NON-NLS-1
    protected final String nullSemicolon = "null;"; //$NON-NLS-1
    /**
     * lambdaArrow, lambdaOpen and lambdaClose build the lambda assigned in appendPropertyValue;
     * lambdaClose also ends the declaration statement.
     */
    protected final String lambdaArrow = " -> "; //$NON-NLS-1
    protected final String lambdaOpen = "{"; //$NON-NLS-1
    /**
     * Only for unit-bearing property values: the user code is stored in a double _value so that it
     * can be converted before it is returned from the lambda body.
     */
    protected final String doubleValueDeclaration = "double _value = ";
    protected final String valueAssignment = "_value = "; //$NON-NLS-1
    protected final String convertToValueCall = ".convertTo( _value, "; //$NON-NLS-1
    protected final String returnValueStatement = "return _value;";
    protected final String lambdaClose = "};"; //$NON-NLS-1
    protected final String objectKeyword = "Object"; //$NON-NLS-1
    protected final String deepIndent = lineSeparator + "\t\t\t"; //$NON-NLS-1
    /**
     * Used when a control is linked to an element of a hyper array: "<array>.set( <value>, <index>
     * );".
     */
    protected final String setCallPrefix = ".set( "; //$NON-NLS-1
    protected final String statementIndent = lineSeparator + "        "; //$NON-NLS-1
    /**
     * Prefix of the generated parameter setter method, as in "set_rate( value );" for a parameter
     * named rate.
     */
    protected final String setUnderscorePrefix = "set_"; //$NON-NLS-1
    protected final String openParenSpace = "( "; //$NON-NLS-1
    /**
     * parseDoubleExpression and parseIntExpression convert a String control value into a double or
     * int variable; stringValueOfExpression goes the other way.
     */
    protected final String parseDoubleExpression = "Double.parseDouble(value)"; //$NON-NLS-1
    protected final String parseIntExpression = "Integer.parseInt(value)"; //$NON-NLS-1
    protected final String valueIdentifier = "value"; //$NON-NLS-1
    protected final String stringValueOfExpression = "String.valueOf(value)"; //$NON-NLS-1
    /**
     * Narrows a double control value for an int variable.
     */
    protected final String intCastExpression = "(int) value"; //$NON-NLS-1
    protected final String commentOpen = " /* "; //$NON-NLS-1
    protected final String commentClose = " */"; //$NON-NLS-1
    protected final String blockOpenSpace = " {"; //$NON-NLS-1
    protected final String deepStatementIndent = lineSeparator + "          ";
    /**
     * Declares self as the control itself, followed by the control's name and, for a replicated
     * control, ".get( index )". Action code can then refer to the control as self.
     */
    protected final String selfAssignmentPrefix = " self = this."; //$NON-NLS-1
    protected final String replicatedIndexSuffix = ".get( index )"; //$NON-NLS-1
    /**
     * Closes the action code block on its own line, so a trailing line comment in the action code
     * cannot hide the closing brace.
     */
    protected final String inlineBlockEnd = lineSeparator + ";}";
    protected final String classIndent = lineSeparator + "  ";
    /**
     * Prefix of a static Color constant named _<shape>_<subject>; appendIntegerField writes it
     * only for colors that have no named constant.
     */
    protected final String privateColorField = lineSeparator + "  protected static final Color _"; //$NON-NLS-1
    protected final String overrideAnnotation = lineSeparator + "  @Override"; //$NON-NLS-1
    protected final String publicVoidMethod = lineSeparator + "  public void "; //$NON-NLS-1
    /**
     * Parameter list of the generated receive method. The generated locals msg and sender are cast
     * from these two parameters.
     */
    protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {"; //$NON-NLS-1
    protected final String superOnReceive = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );"; //$NON-NLS-1
    protected final String msgDeclaration = " msg = "; //$NON-NLS-1
    protected final String castClose = ") "; //$NON-NLS-1
    protected final String msgIdentifier = "_msg_xjal;";
    protected final String senderDeclaration = " sender = "; //$NON-NLS-1
    /**
     * Ends the sender declaration and leaves the cursor indented, ready for the placed on-receive
     * code.
     */
    protected final String senderIdentifier = "_sender_xjal;" + lineSeparator + "    "; //$NON-NLS-1
    protected final String fireEventCall = ".fireEvent( _msg_xjal );"; //$NON-NLS-1
    protected final String closeReceiveBlock = lineSeparator + "  }" + lineSeparator; //$NON-NLS-1
    protected final String lineCommentStart = lineSeparator + "  // "; //$NON-NLS-1
    protected final String forLoopStart = lineSeparator + "        for ( "; //$NON-NLS-1
    protected final String forVariablePrefix = " _"; //$NON-NLS-1
    protected final String forColon = " : ";
    protected final String forBlockOpen = " ) {";
    protected final String loopBodyIndent = lineSeparator + "     ";
    protected final String dot = ".";
    protected final String connectPrefix = ".connect( _"; //$NON-NLS-1
    protected final String loopClose = " );" + lineSeparator + "        }";
    protected final String connectCall = ".connect( ";
    protected final String mapCall = ".map( ";
    protected final String notGeneratedComment = lineSeparator + "    // not generated!";
    /**
     * Prefix of the per-agent "AgentAnimationSettings _<name>_animationSettings_xjal" constant;
     * animationSettingsInit supplies the rest of the name and the constructor call.
     */
    protected final String animationSettingsPrefix = lineSeparator + "  private static final AgentAnimationSettings _"; //$NON-NLS-1
    protected final String animationSettingsInit = "_animationSettings_xjal = new AgentAnimationSettings("; //$NON-NLS-1
    /**
     * The two scale values are written as long literals, giving "new
     * AgentAnimationSettings(<real>L, <fixed>L);".
     */
    protected final String longArgSeparator = "L, ";
    protected final String longArgEnd = "L);";
    protected final String publicKeyword = lineSeparator + "  public "; //$NON-NLS-1
    /**
     * Opens getNameOf( Agent ao ). The loop that follows adds one "if ( ao == <name> ) return
     * "<name>";" line per single agent.
     */
    protected final String getNameOfHeader = lineSeparator + lineSeparator + "  public String getNameOf( Agent ao ) {"; //$NON-NLS-1
    protected final String nameOfIfPrefix = lineSeparator + "    if ( ao == ";
    protected final String nameOfReturnPrefix = " ) return \"";
    protected final String stringEnd = "\";";
    /**
     * In one fragment this ends getNameOf with the super fallback and opens
     * getAnimationSettingsOf( Agent ao ), so the next loop writes straight into the second method.
     */
    protected final String superGetNameOfBlock = lineSeparator + "    return super.getNameOf( ao );" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  public AgentAnimationSettings getAnimationSettingsOf( Agent ao ) {"; //$NON-NLS-1
    protected final String animationReturnPrefix = " ) return _"; //$NON-NLS-1
    protected final String animationSettingsField = "_animationSettings_xjal;";
    /**
     * Falls back to super for any agent that has no matching line, including agents whose
     * presentation is disabled.
     */
    protected final String superAnimationSettingsBlock = lineSeparator + "    return super.getAnimationSettingsOf( ao );" + lineSeparator + "  }" + lineSeparator; //$NON-NLS-1
    protected final String replicatedClassDeclaration = lineSeparator + "  public class "; //$NON-NLS-1
    protected final String extendsKeyword = " extends "; //$NON-NLS-1
    protected final String genericClose = "> {"; //$NON-NLS-1
    /**
     * Constructor of the generated population class; it only forwards the owner to the collection
     * superclass.
     */
    protected final String replicatedConstructor = "( Agent owner ) {" + lineSeparator + "      super( owner );" + lineSeparator + "    }" + lineSeparator; //$NON-NLS-1
    /**
     * Override inside the population class that returns the outer
     * _<name>_inspectionWindowString_xjal() result.
     */
    protected final String inspectionOverrideHeader = lineSeparator + "    @Override" + lineSeparator + "    public String getInspectionWindowString() {" + lineSeparator + "        return _"; //$NON-NLS-1
    protected final String inspectionWindowCall = "_inspectionWindowString_xjal();" + lineSeparator + "    }"; //$NON-NLS-1
    protected final String publicIndent = lineSeparator + "    public "; //$NON-NLS-1
    /**
     * instantiateAgent in the population class delegates to the outer instantiate_<name>_xjal(
     * index ).
     */
    protected final String instantiateAgentHeader = " instantiateAgent( int index ) {" + lineSeparator + "    \treturn instantiate_"; //$NON-NLS-1
    protected final String instantiateAgentCall = "_xjal( index );" + lineSeparator + "    }" + lineSeparator; //$NON-NLS-1
    protected final String callSetupParametersHeader = lineSeparator + "    public void callSetupParameters( "; //$NON-NLS-1
    /**
     * callSetupParameters in the population class delegates to the outer
     * setupParameters_<name>_xjal with the same agent, index and table input.
     */
    protected final String setupParametersCallPrefix = " agent, int index, TableInput tableInput ) {" + lineSeparator + "      setupParameters_"; //$NON-NLS-1
    protected final String setupParametersCallSuffix = "_xjal( agent, index, tableInput );" + lineSeparator + "    }" + lineSeparator; //$NON-NLS-1
    protected final String callCreateHeader = lineSeparator + "    public void callCreate( "; //$NON-NLS-1
    protected final String doBeforeCreatePrefix = " agent, int index, TableInput tableInput ) {" + lineSeparator + "      doBeforeCreate_"; //$NON-NLS-1
    /**
     * The population's callCreate first runs doBeforeCreate_<name>_xjal and then agent.create(),
     * so sizes, locations and speed are applied before creation. closeMethodBlock ends the method.
     */
    protected final String doBeforeCreateSuffix = "_xjal( agent, index, tableInput );" + lineSeparator + "      agent.create();"; //$NON-NLS-1
    protected final String closeMethodBlock = lineSeparator + "    }" + lineSeparator; //$NON-NLS-1
    /**
     * Returns a boolean literal decided at generation time from the agent's presentation setting.
     */
    protected final String isPresentationEnabledHeader = lineSeparator + "    public boolean isPresentationEnabled() {" + lineSeparator + "      return "; //$NON-NLS-1
    protected final String presentationReturnSuffix = ";" + lineSeparator + "    }" + lineSeparator; //$NON-NLS-1
    protected final String publicMethodIndent = lineSeparator + lineSeparator + "    public "; //$NON-NLS-1
    /**
     * Statistics getter body in the population class; it returns the result of the outer
     * _<agent>_<item>_xjal() method.
     */
    protected final String getterBodyStart = "() {" + lineSeparator + "      return _"; //$NON-NLS-1
    protected final String getterCallSuffix = "_xjal();" + lineSeparator + "    }"; //$NON-NLS-1
    /**
     * Closes the population class, then leaves an indented line for the field declaration that
     * follows.
     */
    protected final String closeClassBlock = lineSeparator + "  }" + lineSeparator + "  "; //$NON-NLS-1
    /**
     * Annotation placed on the population field; its customText is filled from the agent's place
     * text.
     */
    protected final String customProposalAnnotation = lineSeparator + "  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = \""; //$NON-NLS-1
    protected final String customProposalClose = "\")" + lineSeparator + "  public "; //$NON-NLS-1
    protected final String newAssignment = " = new "; //$NON-NLS-1
    protected final String thisArgument = "( this );"; //$NON-NLS-1
    /**
     * List-based getNameOf overload for populations. It mirrors getNameOfHeader and compares
     * aolist with each population field.
     */
    protected final String getNameOfListHeader = lineSeparator + lineSeparator + "  public String getNameOf( AgentList<?> aolist ) {"; //$NON-NLS-1
    protected final String getNameOfListIf = lineSeparator + "    if( aolist == ";
    /**
     * Ends the list getNameOf and opens the list overload of getAnimationSettingsOf in the same
     * fragment, as superGetNameOfBlock does for single agents.
     */
    protected final String superGetNameOfListBlock = lineSeparator + "    return super.getNameOf( aolist );" + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  public AgentAnimationSettings getAnimationSettingsOf( AgentList<?> aolist ) {"; //$NON-NLS-1
    protected final String superAnimationSettingsListBlock = lineSeparator + "    return super.getAnimationSettingsOf( aolist );" + lineSeparator + "  }" + lineSeparator; //$NON-NLS-1
    /**
     * Javadoc and signature of the "<population>( int index )" accessor; the body returns
     * "<population>.get( index )".
     */
    protected final String populationJavadocStart = lineSeparator + "  /**" + lineSeparator + "   * Returns the agent element at the specified position in "; //$NON-NLS-1
    protected final String populationJavadocEnd = lineSeparator + "   * population." + lineSeparator + "   * @see com.miremex.engine.AgentList#get(int)" + lineSeparator + "   * @since 7.3.7" + lineSeparator + "   */" + lineSeparator + "  public "; //$NON-NLS-1
    protected final String getAtIndexHeader = "(int index) {" + lineSeparator + "    return "; //$NON-NLS-1
    /**
     * Closes the index accessor and immediately opens the javadoc of the parameterless add method.
     */
    protected final String getAtIndexCall = ".get( index );" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * "; //$NON-NLS-1
    protected final String returnJavadocTag = "<br>" + lineSeparator + "   * @return "; //$NON-NLS-1
    protected final String addMethodJavadocEnd = lineSeparator + "   */" + lineSeparator + "  public "; //$NON-NLS-1
    protected final String addPrefix = " add_"; //$NON-NLS-1
    /**
     * The add methods read the current population size into index before instantiating, so the new
     * agent's index equals the old size.
     */
    protected final String addMethodBodyStart = "() {" + lineSeparator + "    int index = "; //$NON-NLS-1
    protected final String addIndexSizeSuffix = ".size();" + lineSeparator + "    "; //$NON-NLS-1
    /**
     * Declares _result_xjal from instantiate_<name>_xjal( index ), which is generated later in the
     * same output.
     */
    protected final String addResultDeclaration = " _result_xjal = instantiate_";
    protected final String instantiateIndexCall = "_xjal( index );";
    protected final String callSetupParametersArg = ".callSetupParameters( _result_xjal, index );";
    /**
     * Completes the parameterless add method: callCreate, then start, then return the new agent.
     */
    protected final String callCreateAndStart = ".callCreate( _result_xjal, index );" + lineSeparator + "    _result_xjal.start();" + lineSeparator + "    return _result_xjal;" + lineSeparator + "  }" + lineSeparator; //$NON-NLS-1
    protected final String javadocBlockStart = lineSeparator + "  /**" + lineSeparator + "   * "; //$NON-NLS-1
    protected final String javadocBreakLine = "<br>" + lineSeparator + "   * "; //$NON-NLS-1
    protected final String javadocParamTag = lineSeparator + "   * @param "; //$NON-NLS-1
    protected final String javadocReturnLine = lineSeparator + "   * @return "; //$NON-NLS-1
    protected final String commaSymbol = ","; //$NON-NLS-1
    protected final String addParamsClose = " ) {" + lineSeparator + "    int index = "; //$NON-NLS-1
    /**
     * In the add method with parameters, this ends the instantiate call and starts a line comment
     * taken from CodegenMessages.
     */
    protected final String addResultCommentCall = "_xjal( index );" + lineSeparator + "    // "; //$NON-NLS-1
    /**
     * In the add method with parameters, this marker is written before the fields are assigned
     * from the method's arguments; callSetupParameters is not emitted there.
     */
    protected final String markParametersSetCall = lineSeparator + "    _result_xjal.markParametersAreSet();"; //$NON-NLS-1
    protected final String resultParamAssignPrefix = lineSeparator + "    _result_xjal."; //$NON-NLS-1
    protected final String lineCommentPrefix = lineSeparator + "    // "; //$NON-NLS-1
    protected final String javadocObjectParam = lineSeparator + "   * @param object "; //$NON-NLS-1
    protected final String removeMethodPrefix = lineSeparator + "   */" + lineSeparator + "  public boolean remove_"; //$NON-NLS-1
    protected final String removeObjectParamClose = " object ) {" + lineSeparator + "    if( ! "; //$NON-NLS-1
    /**
     * If _remove reports that the agent was not in the population, the generated method returns
     * false and leaves the agent alone. Otherwise it calls removeFromFlowchart, setDestroyed and
     * removeUsdObjects on the agent, then returns true.
     */
    protected final String removeMethodBody = "._remove( object ) ) {" + lineSeparator + "      return false;" + lineSeparator + "    }" + lineSeparator + "    object.removeFromFlowchart();" + lineSeparator
            + "    object.setDestroyed();" + lineSeparator + "    object.removeUsdObjects();" + lineSeparator + "    return true;" + lineSeparator + "  }"; //$NON-NLS-1
    protected final String instantiateJavadocItalic = "<br>" + lineSeparator + "   * <i>"; //$NON-NLS-1
    protected final String protectedKeyword = "</i>" + lineSeparator + "   */" + lineSeparator + "  protected "; //$NON-NLS-1
    protected final String instantiatePrefix = " instantiate_"; //$NON-NLS-1
    protected final String instantiateArgsOpen = "_xjal("; //$NON-NLS-1
    /**
     * Only replicated agents take this index parameter in instantiate_<name>_xjal.
     */
    protected final String finalIndexParam = " final int index ";
    protected final String instantiateBodyOpen = ") {" + lineSeparator + "    "; //$NON-NLS-1
    protected final String resultNewAssignment = " _result_xjal = new "; //$NON-NLS-1
    /**
     * Constructor arguments of a new agent: the engine, this as the owner, then the population
     * name for replicated agents or null for single ones.
     */
    protected final String engineConstructorArgs = "( getEngine(), this, ";
    protected final String nullLiteral = "null"; //$NON-NLS-1
    protected final String inspectionOverrideInner = lineSeparator + "      @Override" + lineSeparator + "      public String getInspectionWindowString() {" + lineSeparator + "        return _"; //$NON-NLS-1
    protected final String inspectionInnerClose = "_inspectionWindowString_xjal();" + lineSeparator + "      }"; //$NON-NLS-1
    protected final String innerOverrideAnnotation = lineSeparator + "      @Override"; //$NON-NLS-1
    /**
     * Written when logging is switched off for the agent; the anonymous subclass then reports
     * false for every logging type.
     */
    protected final String isLoggingToDBMethod = lineSeparator + "      public boolean isLoggingToDB(LoggingType loggingType) {" + lineSeparator + "        return false;" + lineSeparator + "      }" + lineSeparator; //$NON-NLS-1
    protected final String innerLineComment = lineSeparator + "      // "; //$NON-NLS-1
    protected final String innerPublicMethodPrefix = lineSeparator + "      @Override" + lineSeparator + "      public "; //$NON-NLS-1
    protected final String innerMethodBodyOpen = " ) {" + lineSeparator + "        "; //$NON-NLS-1
    /**
     * Start of the delegating call from an overridden method-valued parameter to the outer
     * _<agent>_<param>_xjal method, with this passed first.
     */
    protected final String thisWithArgs = "_xjal( this";
    protected final String indexArgument = "index";
    protected final String innerMethodEnd = " );" + lineSeparator + "      }"; //$NON-NLS-1

    protected final String innerPublicIndent = lineSeparator + "      public "; //$NON-NLS-1
    /**
     * Name prefix of the method that reports the unit used by a parameter's code.
     */
    protected final String getUnitsForCodePrefix = " getUnitsForCodeOf_"; //$NON-NLS-1
    protected final String getUnitsReturnPrefix = "() {" + lineSeparator + "        return "; //$NON-NLS-1
    protected final String getUnitsReturnEnd = ";" + lineSeparator + "      }"; //$NON-NLS-1
    protected final String innerClassClose = lineSeparator + "\t}"; //$NON-NLS-1
    /**
     * Emitted only when an observer descriptor matches the agent by object and full name.
     */
    protected final String unregisterContinuousCall = lineSeparator + lineSeparator + "    // unregister in Engine continuous part" + lineSeparator + "    getEngine().unregisterAgentWithEquations( _result_xjal );"; //$NON-NLS-1
    /**
     * For replicated agents, instantiate adds the new agent to its population here, before
     * add_<name> calls the setup and create methods.
     */
    protected final String addToEngineCall = "._add( _result_xjal );" + lineSeparator; //$NON-NLS-1
    protected final String returnResultBlock = lineSeparator + "    return _result_xjal;" + lineSeparator + "  }" + lineSeparator; //$NON-NLS-1
    /**
     * setupParameters_<name>_xjal is private. For replicated agents it takes "final int index" and
     * always takes a TableInput _t as its last parameter.
     */
    protected final String privateSetupParametersPrefix = lineSeparator + "   */" + lineSeparator + "  private void setupParameters_"; //$NON-NLS-1
    protected final String finalSelfParamPrefix = "_xjal( final ";
    protected final String finalIndexParamSuffix = ", final int index";
    /**
     * A null _t means there is no table row, so every table read in the setup methods is wrapped
     * in "if (_t != null)".
     */
    protected final String tableInputParamSuffix = ", TableInput _t ) {";
    protected final String tableInputIfBlock = lineSeparator + "    if (_t != null) {"; //$NON-NLS-1
    /**
     * With tableValueSeparator and tableValueClassSuffix this gives "<self>.<param> = _t.getValue(
     * "<column>", <Type>.class ); } else {"; the else branch holds the normal assignment.
     */
    protected final String tableValueAssignment = " = _t.getValue( \""; //$NON-NLS-1
    protected final String tableValueSeparator = "\", "; //$NON-NLS-1
    protected final String tableValueClassSuffix = ".class );" + lineSeparator + "    } else {"; //$NON-NLS-1
    protected final String defaultValueAccessPrefix = "._"; //$NON-NLS-1
    /**
     * The default-value fallback reads "<self>.<param> = <self>._<param>_DefaultValue_xjal();".
     */
    protected final String defaultValueSuffix = "_DefaultValue_xjal();"; //$NON-NLS-1
    protected final String setupBlockClose = lineSeparator + "  }" + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * "; //$NON-NLS-1
    protected final String javadocEndSimple = lineSeparator + "   */"; //$NON-NLS-1
    protected final String doBeforeCreateHeader = lineSeparator + "  private void doBeforeCreate_"; //$NON-NLS-1
    protected final String doBeforeCreateCall = "_xjal( ";
    protected final String selfParam = " self";
    /**
     * Speed from a mapped table column; initialSpeedTableEnd opens the else branch that holds the
     * model's own initial speed and dimension setters.
     */
    protected final String initialSpeedTableBlock = lineSeparator + "    if (_t != null) {" + lineSeparator + "        self.setSpeed( _t.getValue( \""; //$NON-NLS-1
    protected final String initialSpeedTableEnd = "\", double.class ) );" + lineSeparator + "    } else {"; //$NON-NLS-1
    protected final String initialSpeedDeclaration = lineSeparator + "\tdouble _initial_speed = "; //$NON-NLS-1
    /**
     * setSpeed receives the local plus the unit constant of the placed value, so no separate
     * conversion statement is needed here.
     */
    protected final String setInitialSpeedCall = lineSeparator + ";" + lineSeparator + "\tself.setSpeed(_initial_speed, "; //$NON-NLS-1
    protected final String semicolonParen = ");"; //$NON-NLS-1
    protected final String lengthDeclaration = lineSeparator + "\tdouble _length = "; //$NON-NLS-1
    /**
     * The physical length, width and height setters follow the same pattern as speed: a local from
     * the placed code, then a setter that takes the unit constant.
     */
    protected final String setLengthCall = lineSeparator + ";" + lineSeparator + "\tself.setLength(_length, "; //$NON-NLS-1
    protected final String widthDeclaration = lineSeparator + "\tdouble _width = "; //$NON-NLS-1
    protected final String setWidthCall = lineSeparator + ";" + lineSeparator + "\tself.setWidth(_width, "; //$NON-NLS-1
    protected final String heightDeclaration = lineSeparator + "\tdouble _height = "; //$NON-NLS-1
    protected final String setHeightCall = lineSeparator + ";" + lineSeparator + "\tself.setHeight(_height, "; //$NON-NLS-1
    protected final String setEnvironmentCall = lineSeparator + "    self.setEnvironment( this );"; //$NON-NLS-1
    /**
     * With a mapped GIS location name column, the agent is placed at a random point inside the
     * first GIS search result for that name.
     */
    protected final String setGisLocationNameCall = lineSeparator + "      self.setLocationRandomInside( getGISMap().searchFirst(_t.getValue( \""; //$NON-NLS-1
    protected final String gisLocationNameEnd = "\", String.class )) );"; //$NON-NLS-1
    protected final String setLatLonCall = lineSeparator + "      self.setLatLon( "; //$NON-NLS-1
    protected final String tableValueGetPrefix = "_t.getValue( \""; //$NON-NLS-1
    protected final String tableDoubleGetSuffix = "\", double.class )"; //$NON-NLS-1
    /**
     * Replaces a coordinate whose column is not mapped when the other coordinates are read from
     * the table.
     */
    protected final String zeroLiteral = "0"; //$NON-NLS-1
    protected final String setXyzCall = lineSeparator + "      self.setXYZ( "; //$NON-NLS-1
    protected final String elseBlockOpen = lineSeparator + "    } else {"; //$NON-NLS-1
    /**
     * setRotationCall wraps placed rotation code; setRotationRadiansCall wraps a literal already
     * converted to radians.
     */
    protected final String setRotationCall = lineSeparator + "\t                self.setRotation("; //$NON-NLS-1
    protected final String setRotationEnd = ");" + lineSeparator + "\t            "; //$NON-NLS-1
    protected final String setRotationRadiansCall = lineSeparator + "\t                self.setRotation( "; //$NON-NLS-1
    /**
     * The variants with and without a leading line break differ only in layout; all of them
     * declare the _x_xjal, _y_xjal and _z_xjal locals used by setXYZ or setLatLon.
     */
    protected final String doubleXDeclaration = lineSeparator + "double _x_xjal = "; //$NON-NLS-1
    protected final String doubleYDeclaration = "double _y_xjal = "; //$NON-NLS-1
    protected final String doubleYDeclarationSpaced = lineSeparator + "double _y_xjal = "; //$NON-NLS-1
    protected final String doubleZDeclaration = "double _z_xjal = "; //$NON-NLS-1
    protected final String doubleZDeclarationSpaced = lineSeparator + "double _z_xjal = "; //$NON-NLS-1
    protected final String setXyzFinal = lineSeparator + ";" + lineSeparator + "    self.setXYZ( _x_xjal, _y_xjal, _z_xjal );"; //$NON-NLS-1
    protected final String doubleXDeclarationPlain = "double _x_xjal = "; //$NON-NLS-1
    /**
     * In GIS spaces _x_xjal holds the latitude and _y_xjal the longitude.
     */
    protected final String setLatLonFinal = lineSeparator + ";" + lineSeparator + "    self.setLatLon( _x_xjal, _y_xjal );"; //$NON-NLS-1
    protected final String nodeDeclaration = lineSeparator + "\tINode node_xjal = "; //$NON-NLS-1
    protected final String setLocationNodeCall = lineSeparator + ";" + lineSeparator + "\tself.setLocationRandomInside( node_xjal );"; //$NON-NLS-1
    protected final String stringValueDeclaration = lineSeparator + "\tString _value = "; //$NON-NLS-1
    protected final String setLocationNameCall = lineSeparator + ";" + lineSeparator + "\tself.setLocationRandomInside( getGISMap().searchFirst( _value ) );"; //$NON-NLS-1
    /**
     * In discrete spaces the row goes into _y_xjal and the column into _x_xjal, and setCell takes
     * the row first.
     */
    protected final String intRowDeclaration = lineSeparator + "    int _y_xjal = "; //$NON-NLS-1
    protected final String intColumnDeclaration = lineSeparator + ";" + lineSeparator + "    int _x_xjal = "; //$NON-NLS-1
    protected final String setCellCall = lineSeparator + ";" + lineSeparator + "    self.setCell( _y_xjal, _x_xjal );"; //$NON-NLS-1
    /**
     * Declares _v1_xjal as the route provider from placed code and passes it to setRouteProvider.
     */
    protected final String routeProviderDeclaration = lineSeparator + "\tIRouteProvider _v1_xjal = "; //$NON-NLS-1
    protected final String setRouteProviderCall = ";" + lineSeparator + "\tself.setRouteProvider( _v1_xjal );"; //$NON-NLS-1
    protected final String portConnectionsComment = lineSeparator + lineSeparator + "    // Port connections"; //$NON-NLS-1
    protected final String colonSeparator = ":"; //$NON-NLS-1

    /**
     * Appended after the connector's name when both ends of the connector are the same reference.
     */
    protected final String loopedNotGenerated = " looped. Not generated.";
    protected final String closeBlockIndent = lineSeparator + "  }"; //$NON-NLS-1
    protected final String privateIndent = lineSeparator + "  private "; //$NON-NLS-1
    protected final String intIndexParam = "int index"; //$NON-NLS-1

    protected final String statisticsJavadocStart = lineSeparator + "  /**" + lineSeparator + "   * <i>"; //$NON-NLS-1
    protected final String privateStatisticsPrefix = "</i>" + lineSeparator + "   */" + lineSeparator + "  private "; //$NON-NLS-1
    protected final String statisticsMethodOpen = "_xjal() {"; //$NON-NLS-1
    /**
     * Counter used only by average statistics, so the sum can be divided at return.
     */
    protected final String countDeclaration = lineSeparator + "    int _cnt = 0;"; //$NON-NLS-1
    protected final String valueZeroDeclaration = " _value = 0;"; //$NON-NLS-1
    /**
     * min starts at positive infinity and max at negative infinity, so the first counted item
     * always replaces the start value. If no item passes the condition, that infinity is returned.
     */
    protected final String minInfinityDeclaration = " _min = Double.POSITIVE_INFINITY;"; //$NON-NLS-1
    protected final String maxInfinityDeclaration = " _max = Double.NEGATIVE_INFINITY;"; //$NON-NLS-1
    protected final String statisticsForStart = lineSeparator + "    for ( "; //$NON-NLS-1
    protected final String forAgentColon = " agent : "; //$NON-NLS-1
    protected final String itemAgentAssignment = " item = agent;"; //$NON-NLS-1
    /**
     * This _t is a boolean local inside the statistics loop, distinct from the TableInput
     * parameter _t of the setup methods.
     */
    protected final String conditionDeclaration = lineSeparator + "      boolean _t = "; //$NON-NLS-1
    protected final String conditionIfOpen = ";" + lineSeparator + "      if ( _t ) {"; //$NON-NLS-1
    /**
     * In build mode, a sum, average, min or max item with no expression produces this throw in the
     * loop body instead of an update.
     */
    protected final String throwRuntimePrefix = lineSeparator + "        throw new RuntimeException( \""; //$NON-NLS-1
    protected final String throwRuntimeEnd = "\" );"; //$NON-NLS-1
    protected final String valueIncrement = lineSeparator + "        _value++;"; //$NON-NLS-1
    protected final String countIncrement = lineSeparator + "        _cnt++;"; //$NON-NLS-1
    protected final String valueAddAssignment = lineSeparator + "        _value += "; //$NON-NLS-1
    protected final String itemValueDeclaration = lineSeparator + "        double _value = "; //$NON-NLS-1
    /**
     * Compares each item's _value with the running _min; maxUpdateBlock does the same for _max.
     */
    protected final String minUpdateBlock = ";" + lineSeparator + "        if ( _value < _min ) {" + lineSeparator + "          _min = _value;" + lineSeparator + "        }"; //$NON-NLS-1
    protected final String maxUpdateBlock = ";" + lineSeparator + "        if ( _value > _max ) {" + lineSeparator + "          _max = _value;" + lineSeparator + "        }"; //$NON-NLS-1
    protected final String conditionBlockClose = lineSeparator + "      }"; //$NON-NLS-1
    protected final String statisticsReturnBlock = lineSeparator + "    }" + lineSeparator + "    return "; //$NON-NLS-1
    protected final String valueReturnName = "_value"; //$NON-NLS-1
    protected final String minReturnName = "_min"; //$NON-NLS-1
    protected final String maxReturnName = "_max"; //$NON-NLS-1
    /**
     * Guards against division by zero: when no item was counted the result is 0. Example: items 2
     * and 4 give _value 6 and _cnt 2, so 3 is returned.
     */
    protected final String averageReturnExpression = "_cnt > 0 ? _value / _cnt : 0"; //$NON-NLS-1
    protected final String statisticsMethodEnd = ";" + lineSeparator + "  }"; //$NON-NLS-1
    protected final String privateStringPrefix = lineSeparator + "private String _"; //$NON-NLS-1
    /**
     * The inspection method binds self to the agent field or population of that name, then returns
     * String.valueOf of the placed inspection code.
     */
    protected final String inspectionWindowMethodBody = "_inspectionWindowString_xjal() {" + lineSeparator + "    var self = "; //$NON-NLS-1
    protected final String returnStringValueOf = ";" + lineSeparator + "    return String.valueOf("; //$NON-NLS-1
    protected final String inspectionWindowMethodEnd = ")" + lineSeparator + ";" + lineSeparator + "  }"; //$NON-NLS-1

    /**
     * Each loop over onlyRegular filters by isReplicated or presentation state, so the order of
     * these loops is the order of members in the result. codePlaces and generationContext are
     * handed to the CodePlaceWriter and to the replicated templates. modelDescription supplies the
     * observers checked before unregistering continuous parts, and aoc supplies the layout and
     * space type that decide how initial locations are written.
     */
    public String generateModelCode(
            List<OMEmbeddedObject> onlyRegular,
            OMModel model,
            OMActiveObjectClass aoc,
            ModelDescription modelDescription,
            IGenericParamHolder<OMEmbeddedObject> genericParamHolder,
            List<ICodePlace> codePlaces,
            IModelGenerationContext generationContext) { 

        // Shared by every local class and by placeWriter; all generated text ends up in this
        // buffer.
        final StringBuffer out = new StringBuffer();
        // Remembers a buffer length. rollbackIfUncommitted deletes everything appended after the
        // mark unless commit was called, then re-marks at the current end and reports whether the
        // span was kept. Example: mark at length 100, append 40 characters, no commit, and the
        // buffer is cut back to 100 and false is returned.
        class OutputCheckpoint {

            int mark = 0;
            boolean committed = false;

            void mark() {
                this.mark = out.length();
                this.committed = false;
            }

            void commit() {
                this.committed = true;
            }

            /**
             * Reads the flag before mark() resets it, so the result reflects the span that just
             * ended.
             */
            boolean rollbackIfUncommitted() {
                boolean committed = this.committed;
                if ( ! this.committed ) {
                    out.delete( this.mark, out.length() );
                }
                mark();
                return committed;
            }
        }
        new OutputCheckpoint();

        // Writes into the same buffer as this method. Each beginPlace(owner, purpose)/endPlace
        // pair below encloses text taken from the model, labelled with a purpose such as "x Code"
        // or "Parameter Value 3".
        final CodePlaceWriter placeWriter = new CodePlaceWriter( this, out, codePlaces, generationContext, model );

        // Groups the appenders the generation loops use; every method here writes to out and
        // brackets model code through placeWriter.
        class ParameterCodeWriter {

            /**
             * Created on the first appendReplicatedCode call and reused by later calls on the same
             * writer.
             */
            CodeTemplates replicatedTemplatesGenerator = null;
            List<ICodePlace> localCodePlaces = new ArrayList<>();

            <T extends IAgentInstanceContext> void appendTypedParams(
                    List<? extends ITypedElement> parameters,
                    boolean appendCommaBeforeAnyParameters,
                    boolean appendFinalCommahaNonEmpty,
                    T genericParamSubstitutor,
                    IGenericParamHolder<T> genericParamHolder ) {
                // Counts the parameters that survive isExcludedFromBuild first, because each
                // separator decision compares a parameter's position among included ones with that
                // count. Example: [int a, excluded b, double c] with a leading comma and no
                // trailing comma gives ", int a, double c". With appendFinalCommahaNonEmpty set it
                // gives ", int a, double c, ", ready for the caller to append "int index".
                int index = 1;
                int visibleParameters = 0;
                for ( ITypedElement param : parameters ) {
                    if ( ! ModelCodegenUtils.isExcludedFromBuild( param ) ) {
                        visibleParameters++;
                    }
                }
                // A leading comma is written only when something will follow it: an included
                // parameter, or the extra argument the caller appends when
                // appendFinalCommahaNonEmpty is set. With no included parameters and both flags
                // set, the output is ", " alone.
                if ( appendCommaBeforeAnyParameters && ( visibleParameters > 0 || appendFinalCommahaNonEmpty ) ) {
                    out.append( ", " ); //$NON-NLS-1
                }
                for ( ITypedElement param : parameters ) {
                    if ( ModelCodegenUtils.isExcludedFromBuild( param ) ) {
                        continue;
                    }
                    // The type is passed through the holder so that generic placeholders are
                    // resolved for genericParamSubstitutor. The no-context variant passes
                    // EmptyGenericParamHolder.INSTANCE and a null substitutor.
                    out.append( genericParamHolder.substituteGenericForType( ModelUtilities.getGeneratedType( param ), genericParamSubstitutor ) );
                    out.append( " " ); //$NON-NLS-1
                    out.append( param.getName() );
                    // index counts only included parameters, so the last one (index equal to
                    // visibleParameters) gets no comma unless a trailing argument follows.
                    if ( index < visibleParameters || appendFinalCommahaNonEmpty ) {
                        out.append( ", " ); //$NON-NLS-1
                    }
                    index++;
                }

            }

            void appendTypedParamsNoContext(
                    List<? extends ITypedElement> parameters,
                    boolean appendCommaBeforeAnyParameters,
                    boolean appendFinalCommahaNonEmpty ) {
                // A raw cast lets the empty holder stand in for any IAgentInstanceContext type
                // parameter.
                appendTypedParams( parameters, appendCommaBeforeAnyParameters, appendFinalCommahaNonEmpty, null, (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE );
            }

            /**
             * Writes names only, using the same counting and comma rule as appendTypedParams. It
             * forwards the arguments of an overridden method-valued parameter to the outer
             * implementation.
             */
            void appendParamNames(
                    List<? extends ITypedElement> parameters,
                    boolean appendCommaBeforeAnyParameters,
                    boolean appendFinalCommahaNonEmpty ) {
                int index = 1;
                int visibleParameters = 0;
                for ( ITypedElement param : parameters ) {
                    if ( ! ModelCodegenUtils.isExcludedFromBuild( param ) ) {
                        visibleParameters++;
                    }
                }
                if ( appendCommaBeforeAnyParameters && ( visibleParameters > 0 || appendFinalCommahaNonEmpty ) ) {
                    out.append( ", " ); //$NON-NLS-1
                }
                for ( ITypedElement param : parameters ) {
                    if ( ModelCodegenUtils.isExcludedFromBuild( param ) ) {
                        continue;
                    }
                    out.append( param.getName() );
                    if ( index < visibleParameters || appendFinalCommahaNonEmpty ) {
                        out.append( ", " ); //$NON-NLS-1
                    }
                    index++;
                }
            }

            /**
             * Writes element names with the same separator rule, skipping excluded elements.
             */
            void appendElementNames(
                    Iterable<? extends OMAbstractModelElement> elements,
                    boolean appendCommaBeforeAnyParameters,
                    boolean appendFinalCommahaNonEmpty ) {
                int index = 1;
                int count = 0;
                for ( OMAbstractModelElement element : elements ) {
                    if ( ! ModelCodegenUtils.isExcludedFromBuild( element ) ) {
                        count++;
                    }
                }
                if ( appendCommaBeforeAnyParameters && ( count > 0 || appendFinalCommahaNonEmpty ) ) {
                    out.append( ", " ); //$NON-NLS-1
                }
                for ( OMAbstractModelElement element : elements ) {
                    if ( ModelCodegenUtils.isExcludedFromBuild( element ) ) {
                        continue;
                    }
                    out.append( element.getName() );
                    if ( index < count || appendFinalCommahaNonEmpty ) {
                        out.append( ", " ); //$NON-NLS-1
                    }
                    index++;
                }
            }

            /**
             * Writes nothing when hasCode rejects the code. Otherwise it writes
             * "[shape.]set<Name>(", the code on its own line, and the closing ");" on the next
             * line. Example: "X" with code "100 + i" and the prefix gives shape.setX( / 100 + i /
             * );. A null placePurpose writes the code without a place.
             */
            void appendSetterCall(
                    OMAbstractModelElement placeOwner,
                    String codeValue,
                    String argumentName,
                    String placePurpose,
                    boolean needsShapePrefix ) {
                if ( hasCode( codeValue ) ) {
                    // Marks the enclosing block used, so a surrounding startBlock/endBlock region
                    // keeps this output.
                    placeWriter.markBlockUsed();
                    out.append( indent );
                    if ( needsShapePrefix ) {
                        out.append( shapePrefix );
                    }
                    out.append( setPrefix );
                    out.append( argumentName );
                    out.append( openParen );
                    // The place opens after the parenthesis and a newline and closes after the
                    // trailing space, so it spans the model code alone.
                    if ( placePurpose != null ) {
                        placeWriter.beginPlace( placeOwner, placePurpose );
                    }
                    out.append( newLine );
                    out.append( codeValue );
                    out.append( " " ); //$NON-NLS-1
                    if ( placePurpose != null ) {
                        placeWriter.endPlace();
                    }
                    out.append( closeParenSemicolon );
                }
            }

            /**
             * Appends the setRange call built from the min/max code of a control with a numeric range.
             *
             * @param controlWithRange the control with "min" and "max" properties
             * @param withShapePrefix  whether to add prefix "shape." to the generated calls
             * @param <T>              control with range
             */
            <T extends OMAbstractModelElement & INumericRangeControl> void appendRangeCode( T controlWithRange, boolean withShapePrefix ) {
                // Writes the block when either bound has code. A bound without code falls back to
                // the control's current getMin() or getMax(), so setRange always receives both
                // values. Example: min code "0", no max code, with the prefix: double _min = 0;
                // double _max = shape.getMax(); shape.setRange( _min, _max );.
                if ( hasCode( controlWithRange.getMinValue() ) || hasCode( controlWithRange.getMaxValue() ) ) {
                    placeWriter.markBlockUsed();
                    out.append( blockOpen );
                    out.append( indentTwice );
                    // Annotates the local _min declaration that follows; the same annotation
                    // precedes _max.
                    out.append( "@MireMexInternalCodegenAPI" );
                    out.append( minValueDeclaration );
                    if ( hasCode( controlWithRange.getMinValue() ) ) {
                        placeWriter.beginPlace( controlWithRange, "Minimum Value" );
                        out.append( newLine );
                        out.append( controlWithRange.getMinValue() );
                        out.append( " " ); //$NON-NLS-1
                        placeWriter.endPlace();
                        out.append( semicolon );
                    } else {
                        out.append( withShapePrefix ? shapePrefix : empty );
                        out.append( getMinSuffix );
                    }
                    out.append( indentTwice );
                    out.append( "@MireMexInternalCodegenAPI" );
                    out.append( maxValueDeclaration );
                    if ( hasCode( controlWithRange.getMaxValue() ) ) {
                        placeWriter.beginPlace( controlWithRange, "Maximum Value" );
                        out.append( newLine );
                        out.append( controlWithRange.getMaxValue() );
                        out.append( " " ); //$NON-NLS-1
                        placeWriter.endPlace();
                        out.append( semicolon );
                    } else {
                        out.append( withShapePrefix ? shapePrefix : empty );
                        out.append( getMaxSuffix );
                    }
                    out.append( indentTwice );
                    out.append( withShapePrefix ? shapePrefix : empty );
                    out.append( setRangeTail );
                }
            }

            /**
             * Like appendSetterCall, except that when the code is empty the literal codeValueAlt
             * is written and no place is recorded, because that text does not come from the model.
             * Example: empty scale code with "1" as the alternative gives setScale( 1 ). Empty
             * code with a null alternative writes nothing.
             */
            void appendSetterCallAlt( OMAbstractModelElement placeOwner, String codeValue,
                                      String codeValueAlt, String argumentName,
                                      String placePurpose,
                                      boolean needsShapePrefix ) {

                String codeValueOrAlternative = ( hasCode( codeValue ) ) ? codeValue : null;
                if ( codeValueOrAlternative != null || codeValueAlt != null ) {
                    placeWriter.markBlockUsed();
                    out.append( indent );
                    if ( needsShapePrefix ) {
                        out.append( shapePrefix );
                    }
                    out.append( setPrefix );
                    out.append( argumentName );
                    out.append( openParen );
                    if ( placePurpose != null && codeValueOrAlternative != null ) {
                        placeWriter.beginPlace( placeOwner, placePurpose );
                    }
                    out.append( newLine );
                    out.append( codeValueOrAlternative != null ? codeValueOrAlternative : codeValueAlt );
                    out.append( " " ); //$NON-NLS-1
                    if ( placePurpose != null && codeValueOrAlternative != null ) {
                        placeWriter.endPlace();
                    }
                    out.append( closeParenSemicolon );
                }
            }

            /**
             * Arguments are forwarded unchanged to CodeTemplates.generate. The generator is made
             * with createWithMode, so it shares this generator's mode.
             */
            void appendReplicatedCode( OMAbstractContainerElement codeContainer, IGenericParamHolder<OMEmbeddedObject> genericMapper,
                                       OMAbstractGraphicalElement obtainShapeFrom, String shapeObtainCode, boolean appendGeneratedCodePlace,
                                       boolean refToNewInstanceMethod, String codePlaceLabel ) {
                if ( this.replicatedTemplatesGenerator == null ) {
                    this.replicatedTemplatesGenerator = createWithMode( (Supplier<CodeTemplates>) CodeTemplates::new );
                }
                final CodeTemplates codeTemplate = this.replicatedTemplatesGenerator;
                // Generation is deferred to the supplier handed to appendGenerated; the final
                // local copy is what the lambda captures.
                placeWriter.appendGenerated( () -> codeTemplate.generate( codeContainer, genericMapper, obtainShapeFrom, codePlaces, shapeObtainCode, appendGeneratedCodePlace, refToNewInstanceMethod, codePlaceLabel, generationContext ) );
            }

            /**
             * Writes the dynamic property setters of one graphical element. If the element has
             * visible code, _visible is computed first and every later setter is wrapped in "if (
             * _visible ) {". The instanceof chain then runs only its first matching branch, so an
             * element matching several listed types gets just that branch's setters.
             */
            void appendVisibleCode( OMAbstractGraphicalElement graphicalElement, boolean needsShapePrefix ) {
                final boolean visible = graphicalElement instanceof IVisibleCode;
                if ( visible ) {
                    final String visibleCode = ( (IVisibleCode)graphicalElement ).getVisibleCode();
                    if ( hasCode( visibleCode ) ) {
                        final boolean isReplicated;
                        placeWriter.markBlockUsed();
                        out.append( visibleDeclaration );
                        if ( graphicalElement instanceof OMEmbeddedObjectPresentation ) {
                            final OMEmbeddedObjectPresentation presentation = (OMEmbeddedObjectPresentation)graphicalElement;
                            isReplicated = ModelUtilities.isReplicated( presentation );
                        } else {
                            isReplicated = false;
                        }
                        // A replicated presentation calls the generated _<name>_Visible() method
                        // instead of inlining its visible code, and no place is recorded for it
                        // here.
                        if ( isReplicated ) {
                            out.append( underscore );
                            out.append( graphicalElement.getName() );
                            out.append( visibleMethodSuffix );
                        } else {
                            placeWriter.beginPlace( graphicalElement, "Visible Code" );
                            out.append( newLine );
                            out.append( visibleCode );
                            out.append( " " ); //$NON-NLS-1
                            placeWriter.endPlace();
                            out.append( semicolonNewLine );
                        }
                        out.append( indent );
                        if ( needsShapePrefix ) {
                            out.append( shapePrefix );
                        }
                        out.append( setVisibleCall );
                    }
                }

                // Each branch lists the properties with a code counterpart. The second argument to
                // appendSetterCall is the setter suffix, and the third is the place label.
                if ( graphicalElement instanceof OMArc ) {
                    final OMArc arc = (OMArc)graphicalElement;
                    appendSetterCall( arc, ( arc ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( arc, ( arc ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( arc, ( arc ).getZCode(), "Z", "z Code", needsShapePrefix );
                    appendSetterCall( arc, ( arc ).getZHeightCode(), "ZHeight", "z Height Code", needsShapePrefix );
                    appendSetterCall( arc, ( arc ).getDZCode(), "Dz", "dZ Code", needsShapePrefix );
                    appendSetterCall( arc, ( arc ).getScaleXCode(), "ScaleX", "X Scale Code", needsShapePrefix );
                    appendSetterCall( arc, ( arc ).getScaleYCode(), "ScaleY", "Y Scale Code", needsShapePrefix );
                    appendSetterCall( arc, ( arc ).getScaleZCode(), "ScaleZ", "Z Scale Code", needsShapePrefix );
                    appendSetterCall( arc, ( arc ).getRotationCode(), "Rotation", "Rotation Code", needsShapePrefix );
                    appendSetterCall( arc, ( arc ).getLineColorCode(), "LineColor", "Line Color Code", needsShapePrefix );
                    appendSetterCall( arc, ( arc ).getFillColorCode(), "FillColor", "Fill Color Code", needsShapePrefix );
                    // A circle gets a single setRadius fed by the X radius code; otherwise both
                    // radii get separate setters.
                    if ( arc.isCircle() ) {
                        appendSetterCall( arc, ( arc ).getRadiusXCode(), "Radius", "Radius X Code", needsShapePrefix );
                    } else {
                        appendSetterCall( arc, ( arc ).getRadiusXCode(), "RadiusX", "Radius X Code", needsShapePrefix );
                        appendSetterCall( arc, ( arc ).getRadiusYCode(), "RadiusY", "Radius Y Code", needsShapePrefix );
                    }
                    appendSetterCall( arc, ( arc ).getStartAngleCode(), "AngleStart", "Start Angle Code", needsShapePrefix );
                    appendSetterCall( arc, ( arc ).getAngleCode(), "Angle", "Angle Code", needsShapePrefix );
                    appendSetterCall( arc, ( arc ).getLineWidthCode(), "LineWidth", "Line Width Code", needsShapePrefix );
                    appendSetterCall( arc, ( arc ).getLineStyleCode(), "LineStyle", "Line Style Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMImage ) {
                    final OMImage image = (OMImage)graphicalElement;
                    appendSetterCall( image, ( image ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( image, ( image ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( image, ( image ).getZCode(), "Z", "z Code", needsShapePrefix );
                    appendSetterCall( image, ( image ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( image, ( image ).getHeightCode(), "Height", "Height Code", needsShapePrefix );
                    appendSetterCall( image, ( image ).getScaleXCode(), "ScaleX", "X Scale Code", needsShapePrefix );
                    appendSetterCall( image, ( image ).getScaleYCode(), "ScaleY", "Y Scale Code", needsShapePrefix );
                    appendSetterCall( image, ( image ).getRotationCode(), "Rotation", "Rotation Code", needsShapePrefix );
                    // The image index code drives setIndex, which selects among the image's
                    // pictures at run time.
                    appendSetterCall( image, ( image ).getImageIndexExpression(), "Index", "Image Index Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMObject3D ) {
                    final OMObject3D object3D = (OMObject3D)graphicalElement;
                    appendSetterCall( object3D, ( object3D ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( object3D, ( object3D ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( object3D, ( object3D ).getZCode(), "Z", "z Code", needsShapePrefix );
                    appendSetterCall( object3D, ( object3D ).getScaleCode(), "Scale", "Scale Code", needsShapePrefix );
                    appendSetterCall( object3D, ( object3D ).getRotationCode(), "Rotation", "Rotation Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMCADDrawing ) {
                    final OMCADDrawing drawing = (OMCADDrawing)graphicalElement;
                    appendSetterCall( drawing, ( drawing ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( drawing, ( drawing ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( drawing, ( drawing ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( drawing, ( drawing ).getHeightCode(), "Height", "Height Code", needsShapePrefix );
                    appendSetterCall( drawing, ( drawing ).getScaleXCode(), "ScaleX", "X Scale Code", needsShapePrefix );
                    appendSetterCall( drawing, ( drawing ).getScaleYCode(), "ScaleY", "Y Scale Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMOval ) {
                    final OMOval oval = (OMOval)graphicalElement;
                    appendSetterCall( oval, ( oval ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( oval, ( oval ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( oval, ( oval ).getZCode(), "Z", "z Code", needsShapePrefix );
                    appendSetterCall( oval, ( oval ).getRotationCode(), "Rotation", "Rotation Code", needsShapePrefix );
                    appendSetterCall( oval, ( oval ).getLineColorCode(), "LineColor", "Line Color Code", needsShapePrefix );
                    appendSetterCall( oval, ( oval ).getFillColorCode(), "FillColor", "Fill Color Code", needsShapePrefix );
                    // Same circle rule as for arcs: one setRadius from the X radius code, or
                    // separate X and Y radii.
                    if ( oval.isCircle() ) {
                        appendSetterCall( oval, ( oval ).getRadiusXCode(), "Radius", "Radius X Code", needsShapePrefix );
                    } else {
                        appendSetterCall( oval, ( oval ).getRadiusXCode(), "RadiusX", "Radius X Code", needsShapePrefix );
                        appendSetterCall( oval, ( oval ).getRadiusYCode(), "RadiusY", "Radius Y Code", needsShapePrefix );
                    }
                    appendSetterCall( oval, ( oval ).getZHeightCode(), "ZHeight", "z Height Code", needsShapePrefix );
                    appendSetterCall( oval, ( oval ).getScaleXCode(), "ScaleX", "X Scale Code", needsShapePrefix );
                    appendSetterCall( oval, ( oval ).getScaleYCode(), "ScaleY", "Y Scale Code", needsShapePrefix );
                    appendSetterCall( oval, ( oval ).getScaleZCode(), "ScaleZ", "Z Scale Code", needsShapePrefix );
                    appendSetterCall( oval, ( oval ).getLineWidthCode(), "LineWidth", "Line Width Code", needsShapePrefix );
                    appendSetterCall( oval, ( oval ).getLineStyleCode(), "LineStyle", "Line Style Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMRoundRectangle ) {
                    final OMRoundRectangle rectangle = (OMRoundRectangle)graphicalElement;
                    appendSetterCall( rectangle, ( rectangle ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getHeightCode(), "Height", "Height Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getScaleXCode(), "ScaleX", "X Scale Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getScaleYCode(), "ScaleY", "Y Scale Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getRadiusCode(), "Radius", "Radius Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getRotationCode(), "Rotation", "Rotation Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getLineColorCode(), "LineColor", "Line Color Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getFillColorCode(), "FillColor", "Fill Color Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getLineWidthCode(), "LineWidth", "Line Width Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getLineStyleCode(), "LineStyle", "Line Style Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMRectangle ) {
                    final OMRectangle rectangle = (OMRectangle)graphicalElement;
                    appendSetterCall( rectangle, ( rectangle ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getZCode(), "Z", "z Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getHeightCode(), "Height", "Height Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getZHeightCode(), "ZHeight", "z Height Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getScaleXCode(), "ScaleX", "X Scale Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getScaleYCode(), "ScaleY", "Y Scale Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getScaleZCode(), "ScaleZ", "Z Scale Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getRotationCode(), "Rotation", "Rotation Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getLineColorCode(), "LineColor", "Line Color Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getFillColorCode(), "FillColor", "Fill Color Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getLineWidthCode(), "LineWidth", "Line Width Code", needsShapePrefix );
                    appendSetterCall( rectangle, ( rectangle ).getLineStyleCode(), "LineStyle", "Line Style Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMText ) {
                    final OMText text = (OMText)graphicalElement;
                    appendSetterCall( text, ( text ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( text, ( text ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( text, ( text ).getZCode(), "Z", "z Code", needsShapePrefix );
                    appendSetterCall( text, ( text ).getScaleXCode(), "ScaleX", "X Scale Code", needsShapePrefix );
                    appendSetterCall( text, ( text ).getScaleYCode(), "ScaleY", "Y Scale Code", needsShapePrefix );
                    appendSetterCall( text, ( text ).getRotationCode(), "Rotation", "Rotation Code", needsShapePrefix );
                    appendSetterCall( text, ( text ).getColorCode(), "Color", "Color Code", needsShapePrefix );
                    appendSetterCall( text, ( text ).getTextCode(), "Text", "Text Code", needsShapePrefix );
                    appendSetterCall( text, ( text ).getFontCode(), "Font", "Font Code", needsShapePrefix );
                    appendSetterCall( text, ( text ).getAlignmentCode(), "Alignment", "Alignment Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMLine ) {
                    final OMLine line = (OMLine)graphicalElement;
                    appendSetterCall( line, ( line ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( line, ( line ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( line, ( line ).getZCode(), "Z", "z Code", needsShapePrefix );
                    appendSetterCall( line, ( line ).getDXCode(), "Dx", "dX Code", needsShapePrefix );
                    appendSetterCall( line, ( line ).getDYCode(), "Dy", "dY Code", needsShapePrefix );
                    appendSetterCall( line, ( line ).getDZCode(), "Dz", "dZ Code", needsShapePrefix );
                    appendSetterCall( line, ( line ).getZHeightCode(), "ZHeight", "z Height Code", needsShapePrefix );
                    appendSetterCall( line, ( line ).getScaleXCode(), "ScaleX", "X Scale Code", needsShapePrefix );
                    appendSetterCall( line, ( line ).getScaleYCode(), "ScaleY", "Y Scale Code", needsShapePrefix );
                    appendSetterCall( line, ( line ).getScaleZCode(), "ScaleZ", "Z Scale Code", needsShapePrefix );
                    appendSetterCall( line, ( line ).getRotationCode(), "Rotation", "Rotation Code", needsShapePrefix );
                    appendSetterCall( line, ( line ).getLineColorCode(), "Color", "Line Color Code", needsShapePrefix );
                    appendSetterCall( line, ( line ).getLineWidthCode(), "LineWidth", "Line Width Code", needsShapePrefix );
                    appendSetterCall( line, ( line ).getLineStyleCode(), "LineStyle", "Line Style Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMPolyline ) {
                    final OMPolyline polyline = (OMPolyline)graphicalElement;
                    appendSetterCall( polyline, ( polyline ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( polyline, ( polyline ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( polyline, ( polyline ).getZCode(), "Z", "z Code", needsShapePrefix );
                    appendSetterCall( polyline, ( polyline ).getZHeightCode(), "ZHeight", "z Height Code", needsShapePrefix );
                    appendSetterCall( polyline, ( polyline ).getScaleXCode(), "ScaleX", "X Scale Code", needsShapePrefix );
                    appendSetterCall( polyline, ( polyline ).getScaleYCode(), "ScaleY", "Y Scale Code", needsShapePrefix );
                    appendSetterCall( polyline, ( polyline ).getScaleZCode(), "ScaleZ", "Z Scale Code", needsShapePrefix );
                    appendSetterCall( polyline, ( polyline ).getRotationCode(), "Rotation", "Rotation Code", needsShapePrefix );
                    appendSetterCall( polyline, ( polyline ).getLineColorCode(), "LineColor", "Line Color Code", needsShapePrefix );
                    appendSetterCall( polyline, ( polyline ).getFillColorCode(), "FillColor", "Fill Color Code", needsShapePrefix );
                    appendSetterCall( polyline, ( polyline ).getLineWidthCode(), "LineWidth", "Line Width Code", needsShapePrefix );
                    appendSetterCall( polyline, ( polyline ).getLineStyleCode(), "LineStyle", "Line Style Code", needsShapePrefix );
                    // The point count is set before the per-point loops, so those loops iterate
                    // over the updated getNPoints().
                    appendSetterCall( polyline, ( polyline ).getPointsCode(), "NPoints", "Points Code", needsShapePrefix );
                    // Each of dX, dY and dZ gets its own loop over all points, and each loop is
                    // written only when that code exists.
                    if ( hasCode( polyline.getDXCode() ) ) {
                        placeWriter.markBlockUsed();
                        out.append( pointLoopStart );
                        if ( needsShapePrefix ) {
                            out.append( shapePrefix );
                        }
                        out.append( pointLoopBody );
                        if ( needsShapePrefix ) {
                            out.append( shapePrefix );
                        }
                        out.append( setPointDxPrefix );
                        placeWriter.beginPlace( polyline, "dX Code" );
                        out.append( newLine );
                        out.append( polyline.getDXCode() );
                        out.append( " " ); //$NON-NLS-1
                        placeWriter.endPlace();
                        out.append( pointDxEnd );
                    }
                    if ( hasCode( polyline.getDYCode() ) ) {
                        placeWriter.markBlockUsed();
                        out.append( pointLoopStart );
                        if ( needsShapePrefix ) {
                            out.append( shapePrefix );
                        }
                        out.append( pointLoopBody );
                        if ( needsShapePrefix ) {
                            out.append( shapePrefix );
                        }
                        out.append( setPointDyPrefix );
                        placeWriter.beginPlace( polyline, "dY Code" );
                        out.append( newLine );
                        out.append( polyline.getDYCode() );
                        out.append( " " ); //$NON-NLS-1
                        placeWriter.endPlace();
                        out.append( pointDyEnd );
                    }
                    if ( hasCode( polyline.getDZCode() ) ) {
                        placeWriter.markBlockUsed();
                        out.append( pointLoopStart );
                        if ( needsShapePrefix ) {
                            out.append( shapePrefix );
                        }
                        out.append( pointLoopBody );
                        if ( needsShapePrefix ) {
                            out.append( shapePrefix );
                        }
                        out.append( setPointDzPrefix );
                        placeWriter.beginPlace( polyline, "dZ Code" );
                        out.append( newLine );
                        out.append( polyline.getDZCode() );
                        out.append( " " ); //$NON-NLS-1
                        placeWriter.endPlace();
                        // The dZ loop ends with the same closing fragment as the dY loop.
                        out.append( pointDyEnd );
                    }
                } else if ( graphicalElement instanceof OMGroup ) {
                    final OMGroup group = (OMGroup)graphicalElement;
                    appendSetterCall( group, ( group ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( group, ( group ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( group, ( group ).getZCode(), "Z", "z Code", needsShapePrefix );
                    appendSetterCall( group, ( group ).getScaleXCode(), "ScaleX", "X Scale Code", needsShapePrefix );
                    appendSetterCall( group, ( group ).getScaleYCode(), "ScaleY", "Y Scale Code", needsShapePrefix );
                    appendSetterCall( group, ( group ).getScaleZCode(), "ScaleZ", "Z Scale Code", needsShapePrefix );
                    // Group rotations are written in the order Y, X, then the main rotation code
                    // as RotationZ.
                    appendSetterCall( group, ( group ).getRotationYCode(), "RotationY", "Rotation Y Code", needsShapePrefix );
                    appendSetterCall( group, ( group ).getRotationXCode(), "RotationX", "Rotation X Code", needsShapePrefix );
                    appendSetterCall( group, ( group ).getRotationCode(), "RotationZ", "Rotation Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMEmbeddedObjectPresentation ) {
                    final OMEmbeddedObjectPresentation presentation = (OMEmbeddedObjectPresentation)graphicalElement;
                    // Position and rotation setters are written only when the owner is not in a
                    // space.
                    if ( ! ModelUtilities.isInSpace( presentation.getOwner() ) ) {
                        appendSetterCall( presentation, ( presentation ).getXCode(), "X", "x Code", needsShapePrefix );
                        appendSetterCall( presentation, ( presentation ).getYCode(), "Y", "y Code", needsShapePrefix );
                        appendSetterCall( presentation, ( presentation ).getZCode(), "Z", "z Code", needsShapePrefix );
                        appendSetterCall( presentation, ( presentation ).getRotationCode(), "Rotation", "Rotation Code", needsShapePrefix );
                    }
                    if ( presentation.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY ) {
                        // With an explicitly defined scale type, an empty scale code still
                        // produces setScale( 1 ) through the alternative.
                        appendSetterCallAlt( presentation, ( presentation ).getScaleCode(), "1", "Scale", "Scale Code", needsShapePrefix );
                    }
                } else if ( graphicalElement instanceof OMCamera3D ) {
                    final OMCamera3D camera = (OMCamera3D)graphicalElement;
                    appendSetterCall( camera, ( camera ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( camera, ( camera ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( camera, ( camera ).getZCode(), "Z", "z Code", needsShapePrefix );
                    appendSetterCall( camera, ( camera ).getRotationXCode(), "RotationX", "Rotation X Code", needsShapePrefix );
                    appendSetterCall( camera, ( camera ).getRotationZCode(), "RotationZ", "Rotation Z Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMLight3D ) {
                    final OMLight3D light = (OMLight3D)graphicalElement;
                    appendSetterCall( light, ( light ).getEnabledCode(), "Enabled", "Enabled Code", needsShapePrefix );
                    LightTypeEnum lightType = ( light ).getLightType();
                    // Point and spot lights get position setters; directional and spot lights get
                    // angle setters. A spot light therefore gets both, and any other type gets
                    // neither.
                    switch ( lightType ) {
                        case point:
                        case spot:
                            appendSetterCall( light, ( light ).getXCode(), "X", "x Code", needsShapePrefix );
                            appendSetterCall( light, ( light ).getYCode(), "Y", "y Code", needsShapePrefix );
                            appendSetterCall( light, ( light ).getZCode(), "Z", "z Code", needsShapePrefix );
                            break;
                        default:
                            break;
                    }
                    switch ( lightType ) {
                        case directional:
                        case spot:
                            appendSetterCall( light, ( light ).getAngleXCode(), "AngleX", "Angle X Code", needsShapePrefix );
                            appendSetterCall( light, ( light ).getAngleZCode(), "AngleZ", "Angle Z Code", needsShapePrefix );
                            break;
                        default:
                            break;
                    }
                } else if ( graphicalElement instanceof OMButton ) {
                    final OMButton button = (OMButton)graphicalElement;
                    appendSetterCall( button, ( button ).getEnableExpression(), "Enabled", "Enable Expression", needsShapePrefix );
                    appendSetterCall( button, ( button ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( button, ( button ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( button, ( button ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( button, ( button ).getHeightCode(), "Height", "Height Code", needsShapePrefix );
                    appendSetterCall( button, ( button ).getTextColorCode(), "TextColor", "Text Color Code", needsShapePrefix );
                    appendSetterCall( button, ( button ).getFontCode(), "Font", "Font Code", needsShapePrefix );
                    appendSetterCall( button, ( button ).getLabelCode(), "Text", "Label Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMCheckBox ) {
                    final OMCheckBox checkBox = (OMCheckBox)graphicalElement;
                    appendSetterCall( checkBox, ( checkBox ).getEnableExpression(), "Enabled", "Enable Expression", needsShapePrefix );
                    appendSetterCall( checkBox, ( checkBox ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( checkBox, ( checkBox ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( checkBox, ( checkBox ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( checkBox, ( checkBox ).getHeightCode(), "Height", "Height Code", needsShapePrefix );
                    appendSetterCall( checkBox, ( checkBox ).getTextColorCode(), "TextColor", "Text Color Code", needsShapePrefix );
                    appendSetterCall( checkBox, ( checkBox ).getFontCode(), "Font", "Font Code", needsShapePrefix );
                    appendSetterCall( checkBox, ( checkBox ).getLabelCode(), "Text", "Label Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMEditBox ) {
                    final OMEditBox editBox = (OMEditBox)graphicalElement;
                    appendSetterCall( editBox, ( editBox ).getEnableExpression(), "Enabled", "Enable Expression", needsShapePrefix );
                    appendSetterCall( editBox, ( editBox ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( editBox, ( editBox ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( editBox, ( editBox ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( editBox, ( editBox ).getHeightCode(), "Height", "Height Code", needsShapePrefix );
                    appendSetterCall( editBox, ( editBox ).getFillColorCode(), "FillColor", "Fill Color Code", needsShapePrefix );
                    appendSetterCall( editBox, ( editBox ).getTextColorCode(), "TextColor", "Text Color Code", needsShapePrefix );
                    appendSetterCall( editBox, ( editBox ).getFontCode(), "Font", "Font Code", needsShapePrefix );
                    // Range code applies only when the edit box's value type is int or double.
                    final String valueClassName = ModelCodegenUtils.getControlValueType( (IVariableLinkable)editBox );
                    if (  "ShapeControl.TYPE_INT".equals( valueClassName ) ||
                          "ShapeControl.TYPE_DOUBLE".equals( valueClassName ) ) {
                        appendRangeCode( editBox, needsShapePrefix );
                    }

                } else if ( graphicalElement instanceof OMRadioButtons ) {
                    final OMRadioButtons radioButtons = (OMRadioButtons)graphicalElement;
                    appendSetterCall( radioButtons, ( radioButtons ).getEnableExpression(), "Enabled", "Enable Expression", needsShapePrefix );
                    appendSetterCall( radioButtons, ( radioButtons ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( radioButtons, ( radioButtons ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( radioButtons, ( radioButtons ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( radioButtons, ( radioButtons ).getHeightCode(), "Height", "Height Code", needsShapePrefix );
                    appendSetterCall( radioButtons, ( radioButtons ).getTextColorCode(), "TextColor", "Text Color Code", needsShapePrefix );
                    appendSetterCall( radioButtons, ( radioButtons ).getFontCode(), "Font", "Font Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMComboBox ) {
                    final OMComboBox comboBox = (OMComboBox)graphicalElement;
                    appendSetterCall( comboBox, ( comboBox ).getEnableExpression(), "Enabled", "Enable Expression", needsShapePrefix );
                    appendSetterCall( comboBox, ( comboBox ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( comboBox, ( comboBox ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( comboBox, ( comboBox ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( comboBox, ( comboBox ).getHeightCode(), "Height", "Height Code", needsShapePrefix );
                    appendSetterCall( comboBox, ( comboBox ).getFillColorCode(), "FillColor", "Fill Color Code", needsShapePrefix );
                    appendSetterCall( comboBox, ( comboBox ).getTextColorCode(), "TextColor", "Text Color Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMListBox ) {
                    final OMListBox listBox = (OMListBox)graphicalElement;
                    appendSetterCall( listBox, ( listBox ).getEnableExpression(), "Enabled", "Enable Expression", needsShapePrefix );
                    appendSetterCall( listBox, ( listBox ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( listBox, ( listBox ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( listBox, ( listBox ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( listBox, ( listBox ).getHeightCode(), "Height", "Height Code", needsShapePrefix );
                    appendSetterCall( listBox, ( listBox ).getFillColorCode(), "FillColor", "Fill Color Code", needsShapePrefix );
                    appendSetterCall( listBox, ( listBox ).getTextColorCode(), "TextColor", "Text Color Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMFileChooser ) {
                    final OMFileChooser fileChooser = (OMFileChooser)graphicalElement;
                    appendSetterCall( fileChooser, ( fileChooser ).getEnableExpression(), "Enabled", "Enable Expression", needsShapePrefix );
                    appendSetterCall( fileChooser, ( fileChooser ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( fileChooser, ( fileChooser ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( fileChooser, ( fileChooser ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( fileChooser, ( fileChooser ).getHeightCode(), "Height", "Height Code", needsShapePrefix );
                    appendSetterCall( fileChooser, ( fileChooser ).getFillColorCode(), "FillColor", "Fill Color Code", needsShapePrefix );
                    appendSetterCall( fileChooser, ( fileChooser ).getTextColorCode(), "TextColor", "Text Color Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMSlider ) {
                    final OMSlider slider = (OMSlider)graphicalElement;
                    appendSetterCall( slider, ( slider ).getEnableExpression(), "Enabled", "Enable Expression", needsShapePrefix );
                    appendSetterCall( slider, ( slider ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( slider, ( slider ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( slider, ( slider ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( slider, ( slider ).getHeightCode(), "Height", "Height Code", needsShapePrefix );
                    appendRangeCode( slider, needsShapePrefix );

                } else if ( graphicalElement instanceof OMProgressBar ) {
                    final OMProgressBar progressBar = (OMProgressBar)graphicalElement;
                    appendSetterCall( progressBar, ( progressBar ).getEnableExpression(), "Enabled", "Enable Expression", needsShapePrefix );
                    appendSetterCall( progressBar, ( progressBar ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( progressBar, ( progressBar ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( progressBar, ( progressBar ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( progressBar, ( progressBar ).getHeightCode(), "Height", "Height Code", needsShapePrefix );
                    appendRangeCode( progressBar, needsShapePrefix );
                    appendSetterCall( progressBar, ( progressBar ).getValueCode(), "Value", "Value Code", needsShapePrefix );
                    // When the progress string is shown and has code, a block declares value and
                    // percent ahead of the ProgressString setter. When the string is not shown,
                    // the setter receives the literal null text with no place. When it is shown
                    // but has no code, nothing is written.
                    if ( progressBar.isShowProgressString() ) {
                        if ( hasCode( progressBar.getProgressStringCode() ) ) {
                            out.append( progressBlockStart );
                            if ( needsShapePrefix ) {
                                out.append( shapePrefix );
                            }
                            out.append( getValueCall );
                            if ( needsShapePrefix ) {
                                out.append( shapePrefix );
                            }
                            out.append( getPercentCall );
                            appendSetterCall( progressBar, ( progressBar ).getProgressStringCode(), "ProgressString", "Progress String Code", needsShapePrefix );
                            out.append( blockClose );
                        }
                    } else {
                        // The null purpose keeps this literal out of code places.
                        appendSetterCall( progressBar, "null", "ProgressString", null, needsShapePrefix );
                    }
                    appendSetterCall( progressBar, ( progressBar ).getDeterminateCode(), "Determinate", "Determinate Code", needsShapePrefix );
                } else if ( graphicalElement instanceof OMAbstractChart ) {
                    final OMAbstractChart chart = (OMAbstractChart)graphicalElement;

                    appendSetterCall( chart, ( chart ).getXCode(), "X", "x Code", needsShapePrefix );
                    appendSetterCall( chart, ( chart ).getYCode(), "Y", "y Code", needsShapePrefix );
                    appendSetterCall( chart, ( chart ).getWidthCode(), "Width", "Width Code", needsShapePrefix );
                    appendSetterCall( chart, ( chart ).getHeightCode(), "Height", "Height Code", needsShapePrefix );

                } else if( graphicalElement instanceof OMAbstractAreaMarkup ) {
                    final OMAbstractAreaMarkup areaMarkup = (OMAbstractAreaMarkup)graphicalElement;
                    appendSetterCall( areaMarkup, ( areaMarkup ).getLineColorCode(), "LineColor", "Line Color Code", needsShapePrefix );
                    appendSetterCall( areaMarkup, ( areaMarkup ).getFillColorCode(), "FillColor", "Fill Color Code", needsShapePrefix );
                    appendSetterCall( areaMarkup, ( areaMarkup ).getLineWidthCode(), "LineWidth", "Line Width Code", needsShapePrefix );
                    appendSetterCall( areaMarkup, ( areaMarkup ).getLineStyleCode() , "LineStyle", "Line Style Code", needsShapePrefix );
                } else if( graphicalElement instanceof OMPath ) {
                    final OMPath path = (OMPath) graphicalElement;
                    appendSetterCall( path, ( path ).getLineColorCode(), "LineColor", "Line Color Code", needsShapePrefix );
                    // Only line and dashed line paths get a line width setter.
                    PathTypeEnum pathType = ( path ).getPathType();
                    switch ( pathType ) {
                        case dashedLine:
                        case line:
                            appendSetterCall( path, ( path ).getLineWidthCode(), "LineWidth", "Line Width Code", needsShapePrefix );
                            break;
                        default:
                            break;
                    }

                }  else if( graphicalElement instanceof OMAbstractWall ) {
                    final OMAbstractWall wall = (OMAbstractWall) graphicalElement;
                    // Walls, flow statistics, target lines and fluid markup all send their line
                    // color code to setColor.
                    appendSetterCall( wall, ( wall ).getLineColorCode(), "Color", "Line Color Code", needsShapePrefix );
                    appendSetterCall( wall, ( wall ).getLineWidthCode(), "LineWidth", "Line Width Code", needsShapePrefix );
                } else if( graphicalElement instanceof OMFlowStatistics ) {
                    final OMFlowStatistics fs = (OMFlowStatistics) graphicalElement;
                    appendSetterCall( fs, fs.getLineColorCode(), "Color", "Line Color Code", needsShapePrefix );
                } else if( graphicalElement instanceof OMTargetLine ) {
                    final OMTargetLine line = (OMTargetLine) graphicalElement;
                    appendSetterCall( line, line.getLineColorCode(), "Color", "Line Color Code", needsShapePrefix );
                } else if( graphicalElement instanceof OMAbstractLevelLineElement ) {
                    final OMAbstractLevelLineElement levelLine = (OMAbstractLevelLineElement) graphicalElement;
                    appendSetterCall( levelLine, ( levelLine ).getLineColorCode(), "LineColor", "Line Color Code", needsShapePrefix );
                } else if(  graphicalElement instanceof OMPointNode ) {
                    final OMPointNode pn = (OMPointNode) graphicalElement;
                    // A point node's color code becomes its fill color.
                    appendSetterCall( pn, pn.getColorCode(), "FillColor", "Color Code", needsShapePrefix );
                } else if(  graphicalElement instanceof OMRackStorage ) {
                    final OMRackStorage rs = (OMRackStorage) graphicalElement;
                    // Rack storage maps its line color to the frame and its fill color to the
                    // shelves; drive-through racks get no shelves color.
                    appendSetterCall( rs, rs.getLineColorCode(), "FrameColor", "Line Color Code", needsShapePrefix );
                    if ( rs.getRackType() != RackTypeEnum.DRIVE_THROUGH ) {
                        appendSetterCall( rs, rs.getFillColorCode(), "ShelvesColor", "Fill Color Code", needsShapePrefix );
                    }
                } else if(  graphicalElement instanceof OMCrane ) {
                    final OMCrane c = (OMCrane) graphicalElement;
                    appendSetterCall( c, c.getColorCode(), "Color", "Crane color code", needsShapePrefix );
                    appendSetterCall( c, c.getCabinColorCode(), "CabinColor", "Crane cabin color code", needsShapePrefix );
                } else if(  graphicalElement instanceof OMOverheadCrane ) {
                    final OMOverheadCrane oc = (OMOverheadCrane) graphicalElement;
                    appendSetterCall( oc, oc.getColorCode(), "Color", "Crane color code", needsShapePrefix );
                    appendSetterCall( oc, oc.getTrolleyColorCode(), "TrolleyColor", "Crane trolley color code", needsShapePrefix );
                } else if(  graphicalElement instanceof OMOverheadCraneBridge ) {
                    final OMOverheadCraneBridge bridge = (OMOverheadCraneBridge) graphicalElement;
                    appendSetterCall( bridge, bridge.getColorCode(), "BridgeColor", "Crane color code", needsShapePrefix );
                } else if( graphicalElement instanceof OMAbstractFluidMarkup ) {
                    final OMAbstractFluidMarkup fluidMarkup = (OMAbstractFluidMarkup) graphicalElement;
                    appendSetterCall( fluidMarkup, ( fluidMarkup ).getLineColorCode(), "Color", "Line Color Code", needsShapePrefix );
                } else if( graphicalElement instanceof OMStorage ) {
                    final OMStorage st = (OMStorage) graphicalElement;
                    appendSetterCall( st, st.getLineColorCode(), "LineColor", "Line Color Code", needsShapePrefix );
                    appendSetterCall( st, st.getFillColorCode(), "FillColor", "Fill Color Code", needsShapePrefix );
                } else if( graphicalElement instanceof OMAbstractGISMarkup ) {
                    // The three capability checks are independent, so a GIS element can receive
                    // any combination of line color, fill color and radius before its line width
                    // and style.
                    if ( graphicalElement instanceof ILineColorable ) {
                        appendSetterCall( graphicalElement, ( (ILineColorable) graphicalElement ).getLineColorCode(), "LineColor", "Line Color Code", needsShapePrefix );
                    }
                    if ( graphicalElement instanceof IFillable ) {
                        appendSetterCall( graphicalElement, ( (IFillable) graphicalElement ).getFillColorCode(), "FillColor", "Fill Color Code", needsShapePrefix );
                    }
                    if ( graphicalElement instanceof OMGISPoint ) {
                        appendSetterCall( graphicalElement, ( (OMGISPoint) graphicalElement ).getRadiusCode(), "Radius", "Radius Code", needsShapePrefix );
                    }
                    final OMAbstractGISMarkup gisMarkup = (OMAbstractGISMarkup) graphicalElement;
                    appendSetterCall( gisMarkup, ( gisMarkup ).getLineWidthCode(), "LineWidth", "Line Width Code", needsShapePrefix );
                    appendSetterCall( gisMarkup, ( gisMarkup ).getLineStyleCode(), "LineStyle", "Line Style Code", needsShapePrefix );
                } else if( graphicalElement instanceof IMaterialElement ) {
                    if ( graphicalElement instanceof ILineColorable ) {
                        appendSetterCall( graphicalElement, ( (ILineColorable)graphicalElement ).getLineColorCode(), "LineColor", "Line Color Code", needsShapePrefix );
                    }
                    if ( graphicalElement instanceof IFillable ) {
                        appendSetterCall( graphicalElement, ( (IFillable)graphicalElement ).getFillColorCode(), "FillColor", "Fill Color Code", needsShapePrefix );
                    }
                } else if( graphicalElement instanceof OMElevator ) {
                    appendSetterCall( graphicalElement, ( (OMElevator)graphicalElement ).getWallColorCode(), "WallColor", "Wall Color Code", needsShapePrefix );
                    appendSetterCall( graphicalElement, ( (OMElevator)graphicalElement ).getPlatformColorCode(), "PlatformColor", "Platform Color Code", needsShapePrefix );
                }

                // Repeats exactly the two conditions that opened the "if ( _visible ) {" block, so
                // the brace is closed only when it was opened. Changing one check without the
                // other unbalances the generated braces.
                if ( visible && hasCode( ( (IVisibleCode)graphicalElement ).getVisibleCode() ) ) {
                    out.append( closeBlockTab );
                }
            }

            /**
             * Decides whether the value is a method body that returns a result: true only when no
             * target name is given and the parameter is a method but not an action.
             * setupParameters passes self.<param> as the name and gets an assignment; method
             * bodies pass null and get _value plus a return.
             */
            public <T extends OMAbstractModelElement & IAgentInstanceContext> void appendParameterValue( T genericParamSubstitutor, String placePurpose,
                                                                                                         OMActiveObjectClass ownerAoc, OMParameter parameter, ICodeValue value,
                                                                                                         String parameterName, int tabCount, IGenericParamHolder<T> genericParamHolder ) {
                boolean isMethod = ModelUtilities.isMethod( parameter );
                boolean isAction = ModelUtilities.isAction( parameter );
                final boolean valueIsTextCode = parameterName == null && isMethod && ! isAction;
                appendParameterValueCore( genericParamSubstitutor, placePurpose, ownerAoc, parameter, value, parameterName, tabCount, valueIsTextCode, genericParamHolder );
            }

            public <T extends OMAbstractModelElement & IAgentInstanceContext> void appendParameterValueCore( T genericParamSubstitutor, String placePurpose,
                                                                                                             OMActiveObjectClass ownerAoc, OMParameter parameter, ICodeValue value,
                                                                                                             String parameterName, int tabCount, boolean isTextCodeArg, IGenericParamHolder<T> genericParamHolder ) {

                // A value without code is passed on as null, so resolveValue decides what text
                // stands in for it.
                value = ( value != null && hasCodeValue( value ) ? value : null );

                ModelUtilities.isMethod( parameter );
                boolean isAction          = ModelUtilities.isAction( parameter );
                boolean isTextCode        = isTextCodeArg;
                boolean appendSemicolon   = true;

                if ( isTextCode ) {
                    // Only a value-returning method body is checked here. When it is a dynamic
                    // return array, it is written like an action: no _value declaration, no
                    // assignment, no semicolon and no return.
                    isTextCode = ! AgentCodeGenerator.this.isDynamicReturnArray( parameter, value );

                    // a dynamic array result is written as a bare expression: no assignment, semicolon or return
                    if ( isTextCode == false ) {
                        isAction = true;
                        appendSemicolon = false;
                    }
                }

                // HyperArray wrapping applies only to non-action values whose parameter and value
                // form an arrayed expression.
                boolean shouldAppendDynamicArray = ( isAction == false && ModelUtilitiesCore.isArrayedExpression( parameter, value ) );
                String typeName = ModelUtilities.getGeneratedType( parameter );
                // In build mode a blank generated type becomes Object, so the _value declaration
                // still has a type.
                if ( ( typeName == null || typeName.trim().length() == 0 ) && isBuildMode() ) {
                    typeName = objectKeyword;
                }

                // substitute generic if required
                if ( ( ( parameterName == null && isAction == false ) || ( shouldAppendDynamicArray == false && typeName.contains( "[]" ) ) )
                        && genericParamHolder != null ) {
                    // Substitution happens when a _value local is declared, or when a type
                    // containing "[]" is not wrapped in a HyperArray.
                    typeName = genericParamHolder.substituteGenericForType( typeName, genericParamSubstitutor );
                }

                // define the variable that holds the parameter value
                if ( parameterName == null && isAction == false ) {
                    // _value is the local used when there is no target name; the return step at
                    // the end returns it.
                    parameterName = "_value";

                    out.append( newLine );
                    out.append( StringUtilities.getIndent( tabCount ) );
                    out.append( typeName );
                    out.append( " " );
                    out.append( parameterName );
                    out.append( ";" );
                }

                // print value assignment
                out.append( newLine );
                out.append( StringUtilities.getIndent( tabCount ) );
                // An action has no target: its code is written as a statement of its own.
                if ( isAction == false ) {
                    out.append( parameterName );
                    out.append( " = " );
                }

                // An arrayed value opens "new HyperArray( new double[] ". A plain array type gets
                // whatever processArrayInitializer returns for the value and type, written before
                // the code.
                if ( shouldAppendDynamicArray ) {
                    out.append(newHyperArrayPrefix);
                } else if ( typeName.contains( "[]" ) ) {
                    out.append( CommonCodegenUtils.processArrayInitializer( value, typeName ) );
                }

                // A place is recorded only when both the owner and the purpose are known.
                if ( genericParamSubstitutor != null && placePurpose != null ) {
                    placeWriter.beginPlace( genericParamSubstitutor, placePurpose );
                    out.append( newLine );
                }

                final ICodeValue resolvedCodeValue = AgentCodeGenerator.this.resolveValue( ownerAoc, parameter, value );
                final String code = resolvedCodeValue == null ? null : ModelCodegenUtils.getCodeValueText( resolvedCodeValue );
                // When resolveValue returns null, StringBuffer.append of a null String writes the
                // four characters "null".
                out.append( code );

                if ( genericParamSubstitutor != null && placePurpose != null ) {
                    out.append( " " );
                    placeWriter.endPlace();
                }
                out.append( newLine );

                // print HyperArray dimension references
                if ( shouldAppendDynamicArray ) {
                    out.append( comma );
                    out.append( ModelCodegenUtils.joinReferenceNames( parameter.getDimensionReferences() ) );
                    out.append(hyperArrayEnd);
                }

                // The semicolon goes on its own line after the value, again so a trailing line
                // comment in the code cannot swallow it.
                if ( appendSemicolon ) {
                    out.append(semicolon);
                }

                // add value conversion if necessary
                boolean shouldConvert = false;
                IUnitEnum baseUnit = null;
                IUnitEnum convertParamUnit = null;

                // Only non-action values carrying their own unit are converted. A second statement
                // rewrites the variable when the value's unit differs from the parameter's unit.
                // Example with the value unit constant U1 and the parameter unit U2: self.p =
                // U1.convertTo( self.p, U2 );.
                if ( ! isAction && parameter.getUnitType() != UnitType.NONE && value instanceof ICodeUnitValue ) {
                    baseUnit = ModelUtilities.getParameterUnitOfValue( ownerAoc, parameter ) ;
                    convertParamUnit = ( (ICodeUnitValue<?, IUnitEnum>) value ).getUnit();
                    shouldConvert = convertParamUnit != baseUnit;
                }

                if ( shouldConvert ) {
                    out.append( newLine );
                    out.append( StringUtilities.getIndent( tabCount ) );
                    out.append( parameterName );
                    out.append( assignment );
                    out.append( ModelCodegenUtils.getEngineUnitConstant( convertParamUnit ) );
                    out.append( convertToCall );
                    out.append( parameterName );
                    out.append( comma );
                    out.append( ModelCodegenUtils.getEngineUnitConstant( baseUnit ) );
                    out.append( convertToEnd );
                }

                // add return
                if ( isTextCode ) {
                    out.append( newLine );
                    out.append( StringUtilities.getIndent( tabCount ) );
                    out.append( returnKeyword );
                    out.append( parameterName );
                    out.append( ";" );
                }

            }

            /**
             * Declares "double _<sanitized purpose>_xjal = <code>;" and, when the value's unit is
             * not baseUnit, converts the variable in place. It returns the variable name so the
             * caller can pass it to the call that follows.
             */
            public <T extends OMAbstractModelElement, U extends IUnitEnum> String appendUnitValue(
                    T genericParamSubstitutor,
                    String placePurpose,
                    Function<T, ICodeUnitValue<?, U>> getCodeUnitValue,
                    final U baseUnit,
                    final int tabCount ) {

                // The variable name is "_" plus sanitizeIdentifier of the purpose plus "_xjal", so
                // each distinct purpose yields its own local.
                String valueVarName = "_" + ModelCodegenUtils.sanitizeIdentifier( placePurpose ) + "_xjal";
                ICodeUnitValue<?, U> codeUnitValue = getCodeUnitValue.apply( genericParamSubstitutor );

                out.append( newLine );
                out.append( StringUtilities.getIndent( tabCount ) );
                out.append( doubleKeyword );
                out.append( valueVarName );
                out.append( assignment );

                placeWriter.beginPlace( genericParamSubstitutor, placePurpose );
                out.append( newLine );
                out.append( ModelCodegenUtils.getCodeValueText( codeUnitValue ) );
                out.append( " " );
                placeWriter.endPlace();
                out.append( newLine );
                out.append( StringUtilities.getIndent( tabCount ) );
                out.append( semicolon );

                // Units are compared by identity; when they match, no conversion statement is
                // written.
                if ( baseUnit != codeUnitValue.getUnit() ) {
                    out.append( newLine );
                    out.append( StringUtilities.getIndent( tabCount ) );
                    out.append( valueVarName );
                    out.append( assignment );
                    out.append( ModelCodegenUtils.getEngineUnitConstant( codeUnitValue.getUnit() ) );
                    out.append( convertToCall );
                    out.append( valueVarName );
                    out.append( comma );
                    out.append( ModelCodegenUtils.getEngineUnitConstant( baseUnit ) );
                    out.append( convertToEnd );
                }

                return valueVarName;
            }

            /**
             * Declares "<typeName> _<property>_xjal =" and assigns either null or a lambda
             * "<lambdaParameter> -> <code>". Unit-bearing values are stored in a double _value,
             * converted to the standard unit of their unit kind, and returned from a block body.
             * The variable name is returned for the caller.
             */
            public String appendPropertyValue( OMAbstractModelElement ownerOfValue, String typeName, String lambdaParameter,
                                               boolean usePlaces, String propertyName, int tabCount ) {

                String valueVarName = "_" + ModelCodegenUtils.sanitizeIdentifier( propertyName )+ "_xjal";
                final Object codeValue = ModelUtilities.getPropertyValue( ownerOfValue, propertyName );

                out.append( newLine );
                out.append( StringUtilities.getIndent( tabCount ) );

                out.append( typeName );
                out.append( space );
                out.append( valueVarName );
                out.append( assignment );

                // an absent or empty code gives a null value instead of a lambda
                if ( codeValue == null || (  codeValue instanceof ICodeValue && isEmptyValue( (ICodeValue) codeValue ) ) ) {
                    out.append( nullSemicolon );
                } else {

                    final String code;
                    if ( codeValue instanceof ICodeValue ) {
                        code = ModelCodegenUtils.getCodeValueText( (ICodeValue) codeValue );
                    } else {
                        code = (String) codeValue;
                    }

                    out.append( lambdaParameter );
                    out.append( lambdaArrow );
                    
                    // A block body is used when places are off or the value carries units; unit
                    // values need several statements (declaration, optional conversion, return).
                    final boolean incompatibleCode = ! usePlaces || codeValue instanceof ICodeUnitValue;
                    
                    if ( incompatibleCode ) {
                        out.append( lambdaOpen ); // starting a multi-line lambda
                    }

                    // The lambda's own statements are indented two levels deeper than the
                    // declaration.
                    int indent = tabCount;
                    if ( codeValue instanceof ICodeUnitValue<?, ?> ) {
                        // the value is kept in a local variable and converted to the standard unit before return
                        indent += 2;
                        out.append( newLine );
                        out.append( StringUtilities.getIndent( indent ) );
                        out.append( doubleValueDeclaration );
                    }

                    placeWriter.beginPlace( ownerOfValue, propertyName );
                    out.append( newLine );
                    out.append( code );
                    out.append( " " );
                    placeWriter.endPlace();
                    out.append( newLine );
                    out.append( StringUtilities.getIndent( indent ) );
                    out.append( semicolon );

                    if ( codeValue instanceof ICodeUnitValue<?, ?> ) {

                        final IUnitEnum unit = ( (ICodeUnitValue<?, ?>) codeValue ).getUnit();
                        final IUnitEnum defaultUnit = ModelCodegenUtils.getStandardUnit( unit );
                        // Conversion is written only when the value's unit is not the standard
                        // unit that getStandardUnit reports for it.
                        final boolean convertUnits = unit != defaultUnit;

                        if ( convertUnits ) {
                            out.append( newLine );
                            out.append( StringUtilities.getIndent( indent ) );
                            out.append( valueAssignment );
                            out.append( ModelCodegenUtils.getEngineUnitConstant( unit ) );
                            out.append( convertToValueCall );
                            out.append( ModelCodegenUtils.getEngineUnitConstant( defaultUnit ) );
                            out.append( convertToEnd );
                        }

                        out.append( newLine );
                        out.append( StringUtilities.getIndent( indent ) );
                        out.append( returnValueStatement );
                    }

                    // finish multi-line lambda
                    if ( incompatibleCode ) {
                        out.append( lambdaClose );
                    }
                }

                return valueVarName;
            }

            /**
             * Writes a parameter's generated type, bracketed as a "Type" place when substitution
             * is requested. A blank type in build mode becomes Object and is not placed, and
             * action parameters are not placed either.
             */
            public void appendParameterType( OMParameter parameter, boolean substituteGenericType ) {

                String type = ModelUtilities.getGeneratedType( parameter );
                if ( ( type == null || type.trim().length() == 0 ) && isBuildMode() ) {
                    type = objectKeyword;
                    substituteGenericType = false;
                }

                if( substituteGenericType ) {
                    if( parameter.getModificator() == ModificatorEnum.ACTION ) {
                        substituteGenericType = false;
                    }
                }

                if ( substituteGenericType ) {
                    placeWriter.beginPlace( parameter, "Type" );
                    out.append( newLine );
                }

                out.append( type );
                if ( substituteGenericType ) {
                    out.append( space );
                    placeWriter.endPlace();
                }

            }

            /**
             * Writes the statement that copies a control's value into its linked variable, then
             * the control's action code. A hyper array element link gives "<array>.set( <value>,
             * <index> );", a plain parameter gives "<prefix>set_<name>( <value> );", and anything
             * else gives "<link> = <value>;". The value expression bridges the control's value
             * type and the variable's type.
             */
            public void appendControlValueCode( OMControl control, String valueType ) {
                String controlType = ( control instanceof IVariableLinkable ) ? ModelCodegenUtils.getLinkedVariableType( (IVariableLinkable)control ) : null;

                if( controlType != null && valueType != null ) {
                    OMVariableReference link = ((IVariableLinkable)control).getLink();
                    OMVariable variable = link.getVariable();
                    String linkCompoundName = link.getCompoundName();

                    // A parameter counts as a hyper array when its generated type has '[' after
                    // the first character. Example: "double[]" gives 6, so it is true; "double"
                    // gives -1, so it is false.
                    boolean hyperArray = ( variable instanceof OMParameter ) && ( ModelUtilities.getGeneratedType( (OMParameter)variable ).indexOf( '[' ) > 0 );
                    String index = ModelCodegenUtils.getHyperArrayIndex( variable, linkCompoundName );
                    if ( index != null ) {
                        // get first component before index
                        out.append( deepIndent );
                        // For a link text such as rates[...], the part before the first '['
                        // becomes the target of .set. The index text from getHyperArrayIndex is
                        // appended after the value.
                        out.append( linkCompoundName.substring( 0, linkCompoundName.indexOf( '[' ) ) );
                        out.append( setCallPrefix );
                    } else if ( ( variable instanceof OMParameter ) && ( hyperArray == false ) ) {
                        out.append( statementIndent );
                        // Keeps the link text before the variable's own name. Example:
                        // "agent.speed" with the variable speed gives "agent.", then "set_speed(
                        // ". Math.max prevents a negative end index if the link is shorter than
                        // the name.
                        out.append( linkCompoundName.substring( 0, Math.max( 0, linkCompoundName.length() - variable.getName().length() ) ) );
                        out.append( setUnderscorePrefix );
                        out.append( variable.getName() );
                        out.append( openParenSpace );

                    } else {
                        out.append( statementIndent );
                        out.append( linkCompoundName );
                        out.append( " = " );
                    }

                    // Conversion table: a String value into a double or int variable is parsed,
                    // and into other types is passed as is. Any non-String value into a String
                    // variable goes through String.valueOf. A double value into an int variable is
                    // cast. Every other pair passes value unchanged.
                    if ( "String".equals( valueType ) ) {
                        if( "double".equals( controlType ) ) {
                            out.append( parseDoubleExpression );
                        } else if( "int".equals( controlType ) ) {
                            out.append( parseIntExpression );
                        } else {
                            out.append( valueIdentifier );
                        }
                    } else if ( "String".equals( controlType ) ) {
                        out.append( stringValueOfExpression );
                    } else if( "int".equals( controlType ) && "double".equals( valueType ) ) {
                        out.append( intCastExpression );
                    } else {
                        out.append( valueIdentifier );
                    }
                    // Closes the statement in the same form it was opened: an extra index
                    // argument, a setter call, or a plain assignment.
                    if ( index != null ) {
                        out.append( comma );
                        out.append( index );
                        out.append( " );" );
                    } else if( ( variable instanceof OMParameter ) && ( hyperArray == false ) ) {
                        out.append( " );" );
                    } else {
                        out.append( semicolon );
                    }

                    // Hyper array targets with on-change code get an explanatory comment built
                    // from the parent's name (or "?"), the variable name and the control name.
                    if ( hyperArray && hasCode( ( (OMParameter)variable ).getOnChangeCode() ) ) {
                        out.append( commentOpen );
                        out.append( String.format( CodegenMessages.hyperArrayOnChangeComment, variable.getParent() != null ? variable.getParent().getName() : "?", variable.getName(), control.getName() ) );
                        out.append( commentClose );
                    }
                }

                // Action code runs inside a block that declares self as the control, or as the
                // element at index for a replicated control, so the action code can refer to self.
                if( hasCode( control.getActionCode() ) ) {
                    out.append( blockOpenSpace );
                    out.append( deepStatementIndent );
                    out.append( ModelCodegenUtils.getShapeClassName( control ) );
                    out.append( selfAssignmentPrefix );
                    out.append( control.getName() );
                    if ( ModelUtilities.isReplicated(control) ) {
                        out.append( replicatedIndexSuffix );
                    }
                    out.append( semicolon );

                    placeWriter.beginPlace( control, "Control Action Code" );
                    out.append( newLine );
                    out.append( control.getActionCode() );
                    out.append( space );
                    placeWriter.endPlace();

                    out.append( inlineBlockEnd );
                }
            }

            /**
             * Uses spacesToUnderscores( garbage ) as the subject part of the constant's name.
             */
            public void appendIntegerFieldDefault( OMAbstractGraphicalElement owner, String garbage, Integer colorValue ) {
                appendIntegerField( owner, garbage, colorValue, ModelCodegenUtils.spacesToUnderscores( garbage ) );
            }

            /**
             * Declares a static Color constant _<owner>_<subject> only when getColorName finds no
             * name for the color; a null or named color produces nothing.
             */
            public void appendIntegerField( OMAbstractGraphicalElement owner, String garbage, Integer colorValue, String subject ) {
                // only colors that are not in the basic color list get a field
                if ( colorValue != null && ModelCodegenUtils.getColorName( owner.getClass(), garbage, colorValue ) == null ) {
                    out.append( classIndent );
                    out.append( "@MireMexInternalCodegenAPI" );
                    out.append( privateColorField );
                    out.append( owner.getName() );
                    out.append( underscore );
                    out.append( subject );
                    out.append( " = " );
                    out.append( ModelCodegenUtils.getColorCode( owner.getClass(), garbage, colorValue ) );
                    out.append( semicolon );
                    return;
                }
            }

            /**
             * Writes a public void method named by className with the receive parameters,
             * optionally as an override that first calls super.onReceive. With on-receive code, it
             * declares msg and sender cast to the link's types, then places the code. Afterwards
             * each resolved, included statechart entry point fires an event with the message.
             */
            public void appendLinkReceiver( String className, boolean includeSupperOnReceive, OMAgentLink linkObject ) {
                if ( includeSupperOnReceive ) {
                    out.append( overrideAnnotation );
                }

                out.append( classIndent );
                out.append( "@MireMexInternalCodegenAPI" );
                out.append( publicVoidMethod );
                out.append( className );
                out.append( onReceiveSignature );
                if ( includeSupperOnReceive ) {
                    out.append( superOnReceive );
                }

                if ( hasCode( linkObject.getOnReceive() ) ) {
                    OMActiveObjectClass linkSenderAgentType = linkObject.getAgentType();
                    String senderTypeName = CommonCodegenUtils.getAgentLinkSenderType( linkObject );
                    String messageTypeName = ModelUtilities.getMessageTypeClassName( linkObject.getMessageType() );

                    out.append( indent );
                    // The message type is placed when it is not blank, or in every case outside
                    // build mode; in build mode a blank type becomes Object.
                    if ( ( messageTypeName != null && messageTypeName.trim().length() > 0 ) || isBuildMode() == false ) {
                        placeWriter.beginPlace( linkObject, "Message Type" );
                        out.append( newLine );
                        out.append( messageTypeName );
                        out.append( " " );
                        placeWriter.endPlace();
                    } else {
                        out.append( objectKeyword );
                    }
                    out.append( msgDeclaration );
                    // The cast is written only for a non-blank message type, because the parameter
                    // is already declared as Object.
                    if ( messageTypeName != null && messageTypeName.trim().length() > 0 ) {
                        out.append( "(" );
                        out.append( messageTypeName );
                        out.append( castClose );
                    }
                    out.append( msgIdentifier );

                    out.append( indent );
                    out.append( senderTypeName );
                    out.append( senderDeclaration );
                    // The sender cast is written only when the link names an agent type.
                    if ( linkSenderAgentType != null ) {
                        out.append( "(" );
                        out.append( senderTypeName );
                        out.append( castClose );
                    }
                    out.append( senderIdentifier );

                    placeWriter.beginPlace( linkObject, "On Receive Code" );
                    out.append( newLine );
                    out.append( linkObject.getOnReceive() );
                    out.append( " " );
                    placeWriter.endPlace();
                }

                // Unresolved references and entry points excluded from build are skipped; each
                // remaining entry point gets one fireEvent line.
                for ( OMItemReference statechartRef : (List<OMItemReference>) (List) linkObject.getStatechartRefs() ) {
                    if ( ! statechartRef.isResolved() ) { continue; }
                    OMEntryPoint entryPoint = (OMEntryPoint)statechartRef.getElement();
                    if ( entryPoint.isExcludeFromBuild() ) { continue; }
                    placeWriter.markBlockUsed();
                    out.append( indent );
                    out.append( entryPoint.getName() );
                    out.append( fireEventCall );
                }

                out.append( closeReceiveBlock );
            }

            /**
             * Custom modifier code is placed immediately before the declaration that follows, so
             * it acts as modifiers or annotations on that declaration.
             */
            public <T extends OMAbstractModelElement & ICustomModifierCode> void appendCustomModifierCode( T elementCustomModifierCode ) {
                if ( hasCode( elementCustomModifierCode.getCustomModifierCode() ) ) {
                    placeWriter.beginPlace( elementCustomModifierCode, "Custom Modifier Code" );
                    out.append( newLine );
                    out.append( elementCustomModifierCode.getCustomModifierCode() );
                    out.append( space );
                    placeWriter.endPlace();
                }
            }

            /**
             * Reads from the model and places the code when usePlaces is false; uses the supplied
             * default without a place when it is true.
             */
            public void appendPropertyCodeDefault( OMAbstractModelElement ownerOfValue, String propertyName, boolean usePlaces, Object defaultValue, String valueVarName, int tabCount ) {
                appendPropertyWithUnits( ownerOfValue, propertyName, ! usePlaces, usePlaces, defaultValue, valueVarName, tabCount );
            }

            /**
             * Accepts only values carrying time or rate units and throws RuntimeException for
             * anything else, including values without units. With a variable the output is "var =
             * <code>; var = toModelTime( var, <UNIT> );", and without one it is "toModelTime(
             * <code>, <UNIT> )" inline; rates use toModelRate instead.
             */
            public void appendPropertyWithUnits( OMAbstractModelElement ownerOfValue, String propertyName, boolean printCode, boolean usePlaces,
                                                 Object defaultValue, String valueVarName, int tabCount ) {

                // With usePlaces the caller's defaultValue is used instead of reading the property
                // from the model.
                final Object value = usePlaces ? defaultValue : ModelUtilities.getPropertyValue( ownerOfValue, propertyName );

                String prefix = "";
                String postfix = "";

                if ( value instanceof ICodeUnitValue ) {

                    String codeText = ModelCodegenUtils.getCodeValueText( (ICodeValue) value );
                    IUnitEnum unit = ((ICodeUnitValue<?, IUnitEnum> )value).getUnit();

                    if ( unit instanceof TimeUnits ) {
                        prefix = "toModelTime( ";
                        postfix = comma + ModelCodegenUtils.getEngineUnitConstant( unit ) + " )";
                    }
                    else if ( unit instanceof RateUnits ) {
                        prefix = "toModelRate( ";
                        postfix = comma + ModelCodegenUtils.getEngineUnitConstant( unit ) + " )";
                    }
                    else {
                        throw new RuntimeException( String.format( "Property %s has unsupported units: %s (element %s)", propertyName, unit, ownerOfValue ) );
                    }

                    if ( valueVarName != null ) {
                        out.append( newLine );
                        out.append( StringUtilities.getIndent( tabCount ) );
                        out.append( valueVarName );
                        out.append( assignment );
                    } else {
                        out.append( prefix );
                    }

                    if ( printCode ) {
                        placeWriter.beginPlace( ownerOfValue, propertyName );
                        out.append( newLine );
                    }
                    out.append( codeText );
                    if ( printCode ) {
                        out.append( space );
                        placeWriter.endPlace();
                        out.append( newLine );
                    }

                    if ( valueVarName != null ) {
                        out.append( semicolon );

                        // Every path that reaches here has set both prefix and postfix, so a
                        // conversion statement follows each variable assignment.
                        if ( prefix.length() != 0 || postfix.length() != 0 ) {
                            out.append( newLine );
                            out.append( StringUtilities.getIndent( tabCount ) );
                            out.append( valueVarName );
                            out.append( assignment );
                            out.append( prefix );
                            out.append( valueVarName );
                            out.append( postfix );
                            out.append( semicolon );
                        }
                    } else {
                        out.append( postfix );
                    }
                }
                else {
                    throw new RuntimeException( String.format( "Property %s should have units (element %s): %s", propertyName, ownerOfValue, value ) );
                }
            }

            /**
             * printCode true takes defaultValue and records no place, while false reads the
             * model's property and places it. The value must be code or a String; anything else
             * throws RuntimeException.
             */
            public void appendPropertyCode( OMAbstractModelElement ownerOfValue, String propertyName, boolean printCode, Object defaultValue, String valueVarName, int tabCount ) {

                final boolean usePlaces = ! printCode;
                final Object value = printCode ? defaultValue : ModelUtilities.getPropertyValue( ownerOfValue, propertyName );

                String codeText;
                if ( value instanceof ICodeValue ) {
                    codeText = ModelCodegenUtils.getCodeValueText( (ICodeValue)value );
                } else if ( value instanceof String ) {
                    codeText = (String)value;
                } else {
                    throw new RuntimeException( String.format( "Property %s should have code (element %s): %s", propertyName, ownerOfValue, value ) );
                }

                if ( valueVarName != null ) {
                    out.append( newLine );
                    out.append( StringUtilities.getIndent( tabCount ) );
                    out.append( valueVarName );
                    out.append( assignment );
                }

                if ( usePlaces ) {
                    placeWriter.beginPlace( ownerOfValue, propertyName );
                    out.append( newLine );
                }
                out.append( codeText );
                if ( usePlaces ) {
                    out.append( space );
                    placeWriter.endPlace();
                    out.append( newLine );
                }

                if ( valueVarName != null ) {
                    out.append( semicolon );
                }
            }

        }

        final ParameterCodeWriter paramWriter = new ParameterCodeWriter();
        // Section comment text from CodegenMessages, followed by a blank line.
        out.append( lineCommentStart );
        out.append( CodegenMessages.embeddedObjectsSectionComment );

        // Writes the connect statement for one port of a replicated agent, where code names the
        // agent variable and esr is its port. A port of another replicated agent gives a loop that
        // connects each member of that population. A port of a single embedded agent gives
        // "<agent>.<port>.connect( self.<port> );". A port of the enclosing type gives
        // "<port>.map( self.<port> );". Anything else gives a "not generated" comment.
        class ConnectorCodeWriter {

            void appendConnectorCode(OMEmbeddedConnectableReference esr, OMConnector connector,
                    boolean isSource, String code) {

                // isSource selects which end of the connector is the peer; the caller passes true
                // when esr is the target end.
                IConnectable peer = isSource ? connector.getSource() : connector.getTarget();
                if ( peer instanceof OMEmbeddedConnectableReference ) {
                    OMEmbeddedObject eo = ((OMEmbeddedConnectableReference)peer).getEmbeddedObject();
                    if ( ModelUtilities.isReplicated( ((OMEmbeddedConnectableReference)peer).getEmbeddedObject() ) ) {
                        // The loop reads "for ( <Type> _<TypeName> : <population> ) {
                        // self.<port>.connect( _<TypeName>.<peerPort> ); }", with the loop
                        // variable named after the referenced agent type.
                        out.append( forLoopStart );
                        placeWriter.appendAgentType( eo, genericParamHolder );
                        out.append( forVariablePrefix );
                        out.append( eo.getAocReference().getElementName() );
                        out.append( forColon );
                        out.append( eo.getName() );
                        out.append( forBlockOpen );
                        out.append( loopBodyIndent );
                        out.append( code );
                        out.append( dot );
                        out.append( esr.getItemName() );
                        out.append( connectPrefix );
                        out.append( eo.getAocReference().getElementName() );
                        out.append( dot );
                        out.append( ( (OMEmbeddedConnectableReference)peer ).getItemName() );
                        out.append( loopClose );
                    } else {
                        out.append( indent );
                        out.append( eo.getName() );
                        out.append( dot );
                        out.append( ( (OMEmbeddedConnectableReference)peer ).getItemName() );
                        out.append( connectCall );
                        out.append( code );
                        out.append( dot );
                        out.append( esr.getItemName() );
                        out.append( " );" );
                    }
                } else if ( peer instanceof OMPort ) {
                    out.append( indent );
                    out.append( ( (OMPort)peer ).getName() );
                    out.append( mapCall );
                    out.append( code );
                    out.append( dot );
                    out.append( esr.getItemName() );
                    out.append( " );" );
                } else {
                    out.append( notGeneratedComment );
                }
            }
        }

        final ConnectorCodeWriter connectorCodeWriter = new ConnectorCodeWriter();

        out.append( newLine );

        // One animation settings constant per agent whose presentation exists and is not ignored,
        // built from its real-size and fixed-size scale values.
        for ( OMEmbeddedObject eo: onlyRegular ) {
            OMEmbeddedObjectPresentation presentation = eo.getPresentation();
            if ( presentation == null || ModelUtilities.isIgnored( presentation ) ) { continue; }

            out.append( classIndent );
            out.append( "@MireMexInternalCodegenAPI" );
            out.append( animationSettingsPrefix );
            out.append( eo.getName() ); //$NON-NLS-1
            out.append( animationSettingsInit );
            out.append( presentation.getRealSizeScaleValue() );
            out.append( longArgSeparator );
            out.append( presentation.getFixedSizeScaleValue() );
            out.append( longArgEnd );
        }

        // Single agents become public fields, each preceded by its custom modifier code;
        // replicated agents get population fields later.
        for ( OMEmbeddedObject eo: onlyRegular ) {
            if ( ModelUtilities.isReplicated( eo ) ) {
                continue;
            }

            paramWriter.appendCustomModifierCode( eo );
            out.append( publicKeyword );
            placeWriter.appendAgentTypeName( eo, genericParamHolder, true );
            out.append( space );
            out.append( eo.getName() ); //$NON-NLS-1
            out.append( semicolon );
        }

        // getNameOf compares by reference, so only the exact field instance maps to its name.
        out.append( getNameOfHeader );

        for ( OMEmbeddedObject eo: onlyRegular ) {
            if ( ModelUtilities.isReplicated( eo ) ) {
                continue;
            }

            out.append( nameOfIfPrefix );
            out.append( eo.getName() ); 
            out.append( nameOfReturnPrefix ); 
            out.append( eo.getName() ); 
            out.append( stringEnd ); 
        }
        out.append( superGetNameOfBlock );

        // Agents whose presentation is disabled get no line here, so their lookup falls back to
        // super.
        for ( OMEmbeddedObject eo: onlyRegular ) {
            if ( ModelUtilities.isReplicated( eo ) ) {
                continue;
            }

            if ( ! ModelUtilities.isEOPresentationEnabled( eo ) ) {
                continue;
            }

            out.append( nameOfIfPrefix );
            out.append( eo.getName() ); 
            out.append( animationReturnPrefix ); 
            out.append( eo.getName() ); 
            out.append( animationSettingsField );
        }

        out.append( superAnimationSettingsBlock );

        // Each replicated agent gets a public inner class extending its collection type,
        // parameterized by the agent type. Its instantiateAgent, callSetupParameters and
        // callCreate delegate to the outer per-agent _xjal methods. A field of that class is then
        // created with this as owner.
        for ( OMEmbeddedObject eo: onlyRegular ) {
            if ( ! ModelUtilities.isReplicated( eo ) ) {
                continue;
            }

            String parentClassName = ModelCodegenUtils.getCollectionTypeName(eo.getCollectionType());
            String customClassName = CommonCodegenUtils.getGeneratedReplicatedEOCustomClassName( eo );

            out.append( replicatedClassDeclaration );
            out.append( customClassName );
            out.append( extendsKeyword );
            out.append( parentClassName );
            out.append( openAngle );
            placeWriter.appendAgentTypeName( eo, genericParamHolder, true );
            out.append( genericClose );

            out.append( indent );
            out.append( customClassName );
            out.append( replicatedConstructor );

            if ( hasInspectionCode( eo ) ) {
                out.append( inspectionOverrideHeader );
                out.append( eo.getName() ); 
                out.append( inspectionWindowCall );
            }

            out.append( newLine );
            out.append( indent );
            out.append( "@MireMexInternalCodegenAPI" );
            out.append( publicIndent );
            placeWriter.appendAgentType( eo, genericParamHolder );
            out.append( instantiateAgentHeader );
            out.append( eo.getName() ); 
            out.append( instantiateAgentCall );
            out.append( indent );
            out.append( "@MireMexInternalCodegenAPI" );
            out.append( callSetupParametersHeader );
            placeWriter.appendAgentType( eo, genericParamHolder );
            out.append( setupParametersCallPrefix );
            out.append( eo.getName() ); 
            out.append( setupParametersCallSuffix );

            out.append( indent );
            out.append( "@MireMexInternalCodegenAPI" );
            out.append( callCreateHeader );
            placeWriter.appendAgentType( eo, genericParamHolder );
            out.append( doBeforeCreatePrefix );
            out.append( eo.getName() ); 
            out.append( doBeforeCreateSuffix );
            out.append( closeMethodBlock );

            out.append( indent );
            out.append( "@MireMexInternalCodegenAPI" );
            out.append( isPresentationEnabledHeader );
            // Appends the boolean literal true or false, decided now rather than at run time.
            out.append( ModelUtilities.isEOPresentationEnabled( eo ) );
            out.append( presentationReturnSuffix );

            // One getter per statistics item, returning the result of _<agent>_<item>_xjal(),
            // which is generated near the end of this method.
            for ( OMStatisticsItem si : (List<OMStatisticsItem>) (List) eo.getStatistics() ) {
                String typeName = ModelCodegenUtils.getStatisticsType( si );
                out.append( publicMethodIndent );
                out.append( typeName );
                out.append( space );
                out.append( si.getName() );
                out.append( getterBodyStart );
                out.append( eo.getName() ); 
                out.append( underscore ); 
                out.append( si.getName() );
                out.append( getterCallSuffix );
            }

            placeWriter.insertCodePlace( eo, 2, true, false );
            out.append( closeClassBlock );

            paramWriter.appendCustomModifierCode( eo );
            out.append( customProposalAnnotation );
            // The annotation text comes from placeText for the agent, passed through
            // prepareUserTextForCodegen before it is embedded in the string literal.
            out.append( ModelUtilities.prepareUserTextForCodegen( placeWriter.placeText( eo, genericParamHolder ) ) );
            out.append( customProposalClose );
            out.append( customClassName );
            out.append( space );
            out.append( eo.getName() );
            out.append( newAssignment );
            out.append( customClassName );
            out.append( thisArgument );
        }

        out.append( getNameOfListHeader );

        // List overload of the name lookup: one comparison per population field.
        for ( OMEmbeddedObject eo: onlyRegular ) {
            if ( ! ModelUtilities.isReplicated( eo ) ) {
                continue;
            }

            out.append( getNameOfListIf );
            out.append( eo.getName() );
            out.append( nameOfReturnPrefix );
            out.append( eo.getName() );
            out.append( stringEnd ); 
        }

        out.append( superGetNameOfListBlock ); 
        // List overload of the animation settings lookup, again skipping populations whose
        // presentation is disabled.
        for ( OMEmbeddedObject eo : onlyRegular ) {

            if ( ! ModelUtilities.isReplicated( eo ) ) {
                continue;
            }

            if ( ! ModelUtilities.isEOPresentationEnabled( eo ) ) {
                continue;
            }

            out.append( getNameOfListIf );
            out.append( eo.getName() );
            out.append( animationReturnPrefix );
            out.append( eo.getName() );
            out.append( animationSettingsField );
        }

        out.append( superAnimationSettingsListBlock );

        // Per population: an index accessor, a parameterless add method, an add method with one
        // argument per non-method parameter, and a remove method.
        for ( OMEmbeddedObject eo: onlyRegular ) {
            if ( ! ModelUtilities.isReplicated( eo ) ) {
                continue;
            }

            out.append( populationJavadocStart );
            out.append( eo.getName() );
            out.append( populationJavadocEnd );
            placeWriter.appendAgentType( eo, genericParamHolder );
            out.append( space );
            out.append( eo.getName() );
            out.append( getAtIndexHeader );
            out.append( eo.getName() );
            out.append( getAtIndexCall );
            out.append( String.format( CodegenMessages.addAgentJavadoc, eo.getName() ) );
            out.append( returnJavadocTag );
            out.append( CodegenMessages.addAgentReturnJavadoc );

            out.append( addMethodJavadocEnd );
            placeWriter.appendAgentType( eo, genericParamHolder );
            out.append( addPrefix );
            out.append( eo.getName() ); 
            out.append( addMethodBodyStart );
            out.append( eo.getName() ); 
            // index is the population size before the new agent is added to it (that happens
            // inside instantiate). With three agents, the new one gets index 3. The add method
            // then calls instantiate, setup parameters, create and start, in that order.
            out.append( addIndexSizeSuffix );
            placeWriter.appendAgentType( eo, genericParamHolder );
            out.append( addResultDeclaration );
            out.append( eo.getName() ); 
            out.append( instantiateIndexCall );
            out.append( indent );
            out.append( eo.getName() ); 
            out.append( callSetupParametersArg );
            out.append( indent );
            out.append( eo.getName() ); 
            out.append( callCreateAndStart );

            // Form "add" method with parameters; it is dropped again if there are no parameters
            placeWriter.startBlock();
            out.append( javadocBlockStart );
            out.append( String.format( CodegenMessages.addAgentJavadoc, eo.getName() ) );
            out.append( javadocBreakLine );
            out.append( CodegenMessages.addWithParametersNote );
            out.append( javadocBreakLine );
            out.append( String.format( CodegenMessages.addWithParametersJavadoc, eo.getName() ) );
            List<OMParameter> nonMethodParameters;
            // The parameter list is taken from the agent's type only when its reference is
            // resolved; otherwise the parameterized add method has no parameters.
            boolean complex = eo.getAocReference().isResolved(); 
            if ( complex ) {
                OMActiveObjectClass eoAoc = (OMActiveObjectClass)eo.getAocReference().getElement();
                nonMethodParameters = ModelCodegenUtils.getNonMethodParameters( eoAoc );
            } else {
                nonMethodParameters = Collections.emptyList();
            }

            for ( OMParameter p : nonMethodParameters ) {
                out.append( javadocParamTag );
                out.append( p.getName() );
            }
            out.append( javadocReturnLine );
            out.append( CodegenMessages.addAgentReturnJavadoc );

            out.append( addMethodJavadocEnd );
            placeWriter.appendAgentType( eo, genericParamHolder );
            out.append( addPrefix );
            out.append( eo.getName() ); 

            out.append( openParen );
            // The first parameter gets no leading comma. Example: parameters a:int and b:double
            // give "( int a, double b ) {". Each parameter marks the block used, so with no
            // parameters the block stays unmarked.
            boolean singleOutcomeParam = true;
            for ( OMParameter p : nonMethodParameters ) {
                placeWriter.markBlockUsed();
                if ( ! singleOutcomeParam ) {
                    out.append( commaSymbol );
                }
                out.append( space );
                out.append( genericParamHolder.substituteGenericForType( ModelUtilities.getGeneratedType( p ),eo ));
                out.append( space );
                out.append( p.getName() ); 
                singleOutcomeParam = false;
            }
            out.append( addParamsClose );
            {
                out.append( eo.getName() ); 

                out.append( addIndexSizeSuffix );
                placeWriter.appendAgentType( eo, genericParamHolder );
                out.append( addResultDeclaration );
                out.append( eo.getName() ); 
                // Unlike the parameterless add, this version skips callSetupParameters: it calls
                // markParametersAreSet and then assigns each field from the argument of the same
                // name.
                out.append( addResultCommentCall );
                out.append( CodegenMessages.beforeMarkParametersComment );

                out.append( markParametersSetCall );
                for ( OMParameter p : nonMethodParameters ) {
                    out.append( resultParamAssignPrefix );
                    out.append( p.getName() ); 
                    out.append( assignment );
                    out.append( p.getName() ); 
                    out.append( semicolon );
                }

                out.append( lineCommentPrefix );
                out.append( CodegenMessages.beforeCallCreateComment );

            }
            out.append( indent );
            out.append( eo.getName() ); 
            out.append( callCreateAndStart );
            // Ends the optional region opened before the javadoc of this method.
            placeWriter.endBlock();

            // Form "remove" method
            out.append( javadocBlockStart );
            out.append( String.format( CodegenMessages.removeAgentJavadoc, eo.getName() ) );
            out.append( javadocBreakLine );
            out.append( CodegenMessages.removeAgentNote );
            out.append( javadocObjectParam );
            out.append( String.format( CodegenMessages.removeParamJavadoc, eo.getName() ) );
            out.append( javadocReturnLine );
            out.append( String.format( CodegenMessages.removeReturnJavadoc, eo.getName() ) );
            // The remove method takes the agent type as its parameter; its body comes entirely
            // from removeMethodBody.
            out.append( removeMethodPrefix );
            out.append( eo.getName() ); 
            out.append( openParenSpace );
            placeWriter.appendAgentType( eo, genericParamHolder );
            out.append( removeObjectParamClose );
            out.append( eo.getName() ); 
            out.append( removeMethodBody );
        }

        out.append( newLine );

        // Runs for every agent, single or replicated. It writes instantiate_<name>_xjal, which
        // builds the agent with an optional anonymous subclass body, and then the setupParameters
        // and doBeforeCreate methods.
        for ( OMEmbeddedObject eo: onlyRegular ) {
            out.append( javadocBlockStart );
            out.append( CodegenMessages.instantiateJavadoc );
            if ( ModelUtilities.isReplicated( eo ) ) {
                out.append( CodegenMessages.instantiateReplicatedJavadoc );
            }

            out.append( instantiateJavadocItalic );
            out.append( CodegenMessages.internalMethodNote );
            out.append( protectedKeyword );

            placeWriter.appendAgentType( eo, genericParamHolder );
            out.append( instantiatePrefix );
            out.append( eo.getName() );
            out.append( instantiateArgsOpen );

            // Only replicated agents receive the index, which is forwarded to method-valued
            // parameter calls and to population bookkeeping.
            if ( ModelUtilities.isReplicated( eo )) {
                out.append(finalIndexParam);
            }
            out.append( instantiateBodyOpen );

            placeWriter.appendAgentType( eo, genericParamHolder );
            out.append( resultNewAssignment );

            placeWriter.appendAgentType( eo, genericParamHolder );
            out.append( engineConstructorArgs );
            if ( ModelUtilities.isReplicated( eo )) {
                out.append( eo.getName() );
            } else {
                out.append( nullLiteral );
            }
            out.append( " )" );
            // the anonymous class body is dropped again if nothing is written into it
            placeWriter.startBlock();

            out.append( " {" );

            // Single agents get the inspection override here; replicated agents already received
            // it in their population class.
            if ( hasInspectionCode( eo ) && ! ModelUtilities.isReplicated( eo ) ) {
                placeWriter.markBlockUsed();
                out.append( inspectionOverrideInner );
                out.append( eo.getName() );
                out.append( inspectionInnerClose );
            }

            // Agents with logging switched off override isLoggingToDB to return false.
            if ( ! eo.isLogging() ) {
                placeWriter.markBlockUsed();
                out.append( innerOverrideAnnotation ); 
                out.append( indentTwice );
                out.append( "@MireMexInternalCodegenAPI" );
                out.append( isLoggingToDBMethod );
            }

            if ( hasCode( eo.getAdditionalCode() ) ) {
                placeWriter.markBlockUsed();
                out.append( innerLineComment );
                out.append( CodegenMessages.additionalCodeStartComment );
                out.append( newLine );
                placeWriter.beginPlace( eo, "Additional Code" );
                out.append( newLine );
                out.append( eo.getAdditionalCode() );
                out.append( space );
                placeWriter.endPlace();
                out.append( innerLineComment );
                out.append( CodegenMessages.additionalCodeEndComment );
            }

            // Inside the anonymous subclass, each visible method-valued parameter becomes an
            // override delegating to the outer _<agent>_<param>_xjal method. Each parameter with
            // units gets getUnitsForCodeOf_<param>() returning its unit constant.
            for ( OMParamValue pv: (List<OMParamValue>) (List) eo.getParamValues() ) {
                OMParameter p = pv.getParameter();
                if ( p.isExcludeFromBuild() ) {
                    continue;
                }

                // Don't generate param value if it's not visible
                if ( isParameterVisible( eo, p ) && hasParamValueCode( pv ) ) {
                    if ( ModelUtilities.isMethod( p ) ) {
                        placeWriter.markBlockUsed();
                        out.append( innerPublicMethodPrefix );
                        out.append( genericParamHolder.substituteGenericForType( ModelUtilities.getGeneratedType( p ), eo ));
                        out.append( space );
                        out.append( p.getName() );
                        out.append(openParenSpace);
                        paramWriter.appendTypedParams( p.getArguments(), false, false, eo, genericParamHolder );

                        out.append( innerMethodBodyOpen );
                        // Actions delegate without return; other methods return the delegate's
                        // result.
                        if ( ! ModelUtilities.isAction( p ) ) {
                            out.append( returnKeyword );
                        }
                        out.append( underscore );
                        out.append( eo.getName() );
                        out.append( underscore );
                        out.append( p.getName() );
                        out.append( thisWithArgs );
                        // Example: a replicated agent with arguments a and b gives
                        // "_<agent>_<param>_xjal( this, a, b, index );". A single agent with no
                        // arguments gives "_<agent>_<param>_xjal( this );", because no leading
                        // comma is written when nothing follows.
                        paramWriter.appendParamNames( p.getArguments(), true, ModelUtilities.isReplicated( eo ) );
                        if ( ModelUtilities.isReplicated( eo ) ) {
                            out.append(indexArgument);
                        }
                        out.append( innerMethodEnd );
                    }

                    if ( ModelUtilities.hasUnits( p ) && pv.getValue() instanceof ICodeUnitValue ) {
                        placeWriter.markBlockUsed();
                        out.append( newLine );
                        out.append( indentTwice );
                        out.append( "@MireMexInternalCodegenAPI" );
                        out.append( innerPublicIndent );
                        out.append( ModelCodegenUtils.getUnitTypeName( p.getUnitType() ) );
                        out.append( getUnitsForCodePrefix ); 
                        out.append( p.getName() );

                        out.append( getUnitsReturnPrefix );
                        out.append( ModelCodegenUtils.getEngineUnitConstant( ( (ICodeUnitValue<?, ?>)pv.getValue() ).getUnit() ) );
                        out.append( getUnitsReturnEnd );
                    }
                }
            }

            // The code place is inserted before the anonymous class closes, inside the optional
            // region.
            placeWriter.insertCodePlace( eo, 3, true, false);
            out.append( innerClassClose );
            placeWriter.endBlock();

            // The semicolon ends the assignment of the new agent whether or not the anonymous body
            // was kept.
            out.append(";");

            boolean continuousObsFound = false;

            // The loop stops at the first observer descriptor that refers to this agent object
            // with a full name equal to the agent's name.
            for ( EmbeddedObjectDescriptor desc : modelDescription.getObservers() ) {
                if ( desc.getEmbeddedObject() == eo ) {
                    final String fullNameString = eo.getName();
                    continuousObsFound = ( fullNameString.equals( desc.getFullName() ) );
                    if ( continuousObsFound ) {
                        break;
                    }
                }
            }

            if ( continuousObsFound ) {
                out.append( unregisterContinuousCall );
            }

            out.append( indent );
            // Only replicated agents are added to their population here; single agents are stored
            // by the caller of instantiate.
            if ( ModelUtilities.isReplicated( eo ) ) {
                out.append( indent );
                out.append( eo.getName() );
                out.append( addToEngineCall );
            }

            out.append( returnResultBlock );

            // parameters whose values are read from database columns
            Map<OMParameter, String> parameterValues = (Map<OMParameter, String>) eo.getMappingParameterToDatabaseColumn().stream()
                    .collect( Collectors.toMap(
                            mappingParameterToColumn -> (OMParameter) ( (IReference) mappingParameterToColumn.getValue0() ).getElement(),
                            mappingParameterToColumn -> ReferenceUtil.getReferenceStringCodeValue( (IReference) mappingParameterToColumn.getValue1() )) );


            // The mapping above is built with Collectors.toMap, which throws IllegalStateException
            // if the same parameter appears twice. Lookups for unmapped parameters return null.
            out.append( javadocBlockStart );
            out.append( CodegenMessages.setupParametersJavadoc );
            out.append( javadocBreakLine );
            out.append( CodegenMessages.internalMethodNote );
            out.append( privateSetupParametersPrefix );
            out.append( eo.getName() ); 
            out.append( finalSelfParamPrefix );

            // For a LibraryElementController, the method parameter is named _self, and a local
            // self is declared as the controlled shape. Assignments still go to _self.<param>,
            // while placed code sees self as the shape.
            boolean library = eo instanceof LibraryElementController;
            final String selfVariable = library ? "_self" : "self";

            placeWriter.appendAgentType( eo, genericParamHolder );
            out.append( space );
            out.append( selfVariable );  // prepends the underscore only in case of LibraryElementController
            if ( ModelUtilities.isReplicated( eo ) ) {
                out.append( finalIndexParamSuffix );
            }
            out.append( tableInputParamSuffix );

            // loading self variable for library
            if ( library ) {
                OMLibraryElementController controller = (OMLibraryElementController)eo;
                OMAbstractGraphicalElement controlledAO = (OMAbstractGraphicalElement)controller.getControlledElement();
                String className = ModelCodegenUtils.getShapeClassNameWithHolder( controlledAO, genericParamHolder );
                out.append( indent );
                out.append( className );
                out.append( space );
                out.append( "self" );
                out.append( assignment );
                out.append( controlledAO.getName() );
                out.append( semicolon );
            }

            List<OMParamValue> params = (List<OMParamValue>) (List) eo.getParamValues();

            // The loop index counts positions in the full list, skipped entries included, so the
            // "Parameter Value N" labels match list positions.
            for ( int index = 0; index < params.size(); index++ ) {
                OMParamValue pv = params.get( index );
                OMParameter p = pv.getParameter();
                if ( p.isExcludeFromBuild() || ModelUtilities.isMethod( p ) ) {
                    continue;
                }

                final String surrogate = selfVariable + dot + pv.getParameter().getName();
                // With a mapped column, "if (_t != null) { self.<p> = _t.getValue( "<column>",
                // <Type>.class ); } else {" is written first. The normal assignment becomes the
                // else branch, closed after it.
                final String parameterColumn = parameterValues.get( p );
                if ( parameterColumn != null ) {
                    out.append( tableInputIfBlock );
                    out.append( indentTwice );
                    out.append( surrogate );
                    out.append( tableValueAssignment );
                    out.append( parameterColumn );
                    out.append( tableValueSeparator );
                    out.append( genericParamHolder.substituteGenericForType( ModelUtilities.getGeneratedType( p ), eo ));
                    out.append( tableValueClassSuffix );
                }

                // Don't generate param value if it's not visible
                if ( isParameterVisible( eo, p ) && hasParamValueCode( pv ) ) {
                    paramWriter.appendParameterValue( eo, "Parameter Value "+ index, (OMActiveObjectClass)eo.getAocReference().getElement(), p, pv.getValue(), surrogate, 2, genericParamHolder );
                } else {
                    out.append( indent );
                    out.append( surrogate );
                    out.append( assignment );
                    out.append( selfVariable );
                    out.append( defaultValueAccessPrefix );
                    out.append( pv.getParameter().getName() );
                    out.append( defaultValueSuffix );
                }

                if ( parameterColumn != null ) {
                    out.append( blockClose );
                }
            }

            // Closes setupParameters and opens the javadoc of doBeforeCreate in one fragment.
            out.append( setupBlockClose );
            out.append( CodegenMessages.doBeforeCreateJavadoc );
            out.append( javadocBreakLine );
            out.append( CodegenMessages.internalMethodNote );
            out.append( javadocEndSimple );
            out.append( classIndent );
            out.append( "@MireMexInternalCodegenAPI" );
            out.append( doBeforeCreateHeader );
            out.append( eo.getName() );
            out.append( doBeforeCreateCall );
            placeWriter.appendAgentType( eo, genericParamHolder );
            out.append( selfParam );
            if ( ModelUtilities.isReplicated( eo ) ) {
                out.append( finalIndexParamSuffix );
            }
            out.append( tableInputParamSuffix );

            // A mapped initial speed column opens an if/else whose else branch stays open past the
            // model speed and all three physical dimensions. With table input present, those
            // setters are therefore skipped.
            final String initialSpeedParamName = parameterValues.get( FakeParameters.FAKE_PARAMETER_INITIAL_SPEED );
            if ( initialSpeedParamName != null ) {
                out.append( initialSpeedTableBlock );
                out.append( initialSpeedParamName );
                out.append( initialSpeedTableEnd );
            }

            // initialSpeed
            final ICodeUnitValue initialSpeedCodeValue = placeWriter.placeUnitValue( eo.getInitialSpeedCode(), ModelUtilities.getDefaultEODimension( eo, "Initial Speed Code" ) );
            // A null result from placeUnitValue skips the statement entirely.
            if ( initialSpeedCodeValue != null ) {
                out.append( initialSpeedDeclaration );
                placeWriter.beginPlace( eo, "Initial Speed Code" );
                out.append( newLine );
                out.append( ModelCodegenUtils.getCodeValueText( initialSpeedCodeValue ) );
                out.append( space );
                placeWriter.endPlace();
                out.append( setInitialSpeedCall );
                out.append( ModelCodegenUtils.getEngineUnitConstant( initialSpeedCodeValue.getUnit() ) );
                out.append( semicolonParen );
            }

            // Length, width and height each follow the speed pattern: placed code in a local, then
            // a setter given the unit constant of that code.
            final ICodeUnitValue lengthCode = placeWriter.placeUnitValue( eo.getDimensionProperties().getLength(), ModelUtilities.getDefaultEODimension( eo, "Physical length" ) );
            if ( lengthCode != null ) {
                out.append( lengthDeclaration );
                placeWriter.beginPlace( eo, "Physical length" );
                out.append( newLine );
                out.append( ModelCodegenUtils.getCodeValueText( lengthCode ) );
                out.append( space );
                placeWriter.endPlace();
                out.append( setLengthCall );
                out.append( ModelCodegenUtils.getEngineUnitConstant( lengthCode.getUnit() ) );
                out.append( semicolonParen );
            }

            final ICodeUnitValue widthCode = placeWriter.placeUnitValue( eo.getDimensionProperties().getWidth(), ModelUtilities.getDefaultEODimension( eo, "Physical width" ) );
            if ( widthCode != null ) {
                out.append( widthDeclaration );
                placeWriter.beginPlace( eo, "Physical width" );
                out.append( newLine );
                out.append( ModelCodegenUtils.getCodeValueText( widthCode ) );
                out.append( space );
                placeWriter.endPlace();
                out.append( setWidthCall );
                out.append( ModelCodegenUtils.getEngineUnitConstant( widthCode.getUnit() ) );
                out.append( semicolonParen );
            }

            final ICodeUnitValue heightCode = placeWriter.placeUnitValue( eo.getDimensionProperties().getHeight(), ModelUtilities.getDefaultEODimension( eo, "Physical height" ) );
            if ( heightCode != null ) {
                out.append( heightDeclaration );
                placeWriter.beginPlace( eo, "Physical height" );
                out.append( newLine );
                out.append( ModelCodegenUtils.getCodeValueText( heightCode ) );
                out.append( space );
                placeWriter.endPlace();
                out.append( setHeightCall );
                out.append( ModelCodegenUtils.getEngineUnitConstant( heightCode.getUnit() ) );
                out.append( semicolonParen );
            }

            // Closes the else branch opened for the mapped speed column.
            if ( initialSpeedParamName != null ) {
                out.append( blockClose );
            }

            // Location code is written only for agents able to live in an environment. Discrete
            // spaces get a cell; other spaces get table-driven or model-defined coordinates.
            if ( ModelUtilities.isEnvironmentCapable( eo ) ) {

                if ( eo.isInEnvironment() ) {
                    out.append( setEnvironmentCall );
                }

                if ( eo.isInEnvironment() && ModelUtilities.isDiscreteSpace( eo ) ) {
                    // Outside build mode the cell is always written; in build mode only when the
                    // row or column code is not the default.
                    if ( isBuildMode() == false || isNonDefaultValue( eo.getRowCode() ) || isNonDefaultValue( eo.getColumnCode() ) ) {
                        out.append( intRowDeclaration );
                        placeWriter.beginPlace( eo, "Row Code" );
                        out.append( newLine );
                        out.append( ModelCodegenUtils.getCodeValueText( eo.getRowCode() ) );
                        out.append( space );
                        placeWriter.endPlace();
                        out.append( intColumnDeclaration );
                        placeWriter.beginPlace( eo, "Column Code" );
                        out.append( newLine );
                        out.append( ModelCodegenUtils.getCodeValueText( eo.getColumnCode() ) );
                        out.append( space );
                        placeWriter.endPlace();
                        out.append( setCellCall );
                    }
                } else {
                    // The table branch chooses one form: a GIS location name first, then GIS
                    // latitude/longitude, then X/Y/Z for non-GIS spaces. Unmapped coordinates
                    // become 0. Example: only X mapped gives self.setXYZ( _t.getValue( "<colX>",
                    // double.class ), 0, 0 );.
                    boolean gis = ModelUtilities.isGisSpace( eo );

                    String locationNameCode = parameterValues.get( FakeParameters.FAKE_PARAMETER_GIS_LOCATION_NAME );
                    String latitudeCode = parameterValues.get( FakeParameters.FAKE_PARAMETER_GIS_LOCATION_LATITUDE );
                    String longitudeCode = parameterValues.get( FakeParameters.FAKE_PARAMETER_GIS_LOCATION_LONGITUDE );
                    String xCode = parameterValues.get( FakeParameters.FAKE_PARAMETER_LOCATION_X );
                    String yCode = parameterValues.get( FakeParameters.FAKE_PARAMETER_LOCATION_Y );
                    String zCode = parameterValues.get( FakeParameters.FAKE_PARAMETER_LOCATION_Z );

                    // the table input branch is dropped again if no location column is mapped
                    placeWriter.startBlock();
                    out.append( tableInputIfBlock );

                    if ( gis && locationNameCode != null ) {  // only for GIS spaces
                        placeWriter.markBlockUsed();
                        out.append( setGisLocationNameCall );
                        out.append( locationNameCode );
                        out.append( gisLocationNameEnd );
                    } else if ( gis && ( latitudeCode != null || longitudeCode != null ) ) {  // only for GIS spaces
                        placeWriter.markBlockUsed();
                        out.append( setLatLonCall );
                        if ( latitudeCode != null ) {
                            out.append( tableValueGetPrefix );
                            out.append( latitudeCode );
                            out.append( tableDoubleGetSuffix );
                        } else {
                            out.append( zeroLiteral );
                        }
                        out.append( comma );
                        if ( longitudeCode != null ) {
                            out.append( tableValueGetPrefix );
                            out.append( longitudeCode );
                            out.append( tableDoubleGetSuffix );
                        } else {
                            out.append( zeroLiteral );
                        }
                        out.append( " );" );
                    } else if ( gis == false && ( xCode != null || yCode != null || zCode !=null ) ) {  // not GIS spaces
                        placeWriter.markBlockUsed();
                        out.append( setXyzCall );
                        if ( xCode != null ) {
                            out.append( tableValueGetPrefix );
                            out.append( xCode );
                            out.append( tableDoubleGetSuffix );
                        } else {
                            out.append( zeroLiteral );
                        }
                        out.append( comma );
                        if ( yCode != null ) {
                            out.append( tableValueGetPrefix );
                            out.append( yCode );
                            out.append( tableDoubleGetSuffix );
                        } else {
                            out.append( zeroLiteral );
                        }
                        out.append( comma );
                        if ( zCode != null ) {
                            out.append( tableValueGetPrefix );
                            out.append( zCode );
                            out.append( tableDoubleGetSuffix );
                        } else {
                            out.append( zeroLiteral );
                        }
                        out.append( " );" );
                    }

                    // The else branch is always opened. endBlock reports whether the table branch
                    // was kept, and the closing brace is written only in that case.
                    out.append( elseBlockOpen );
                    boolean finalizeTableBlock = placeWriter.endBlock();

                    boolean isInSpace = ModelUtilities.isInSpace( eo );

                    // Model-defined rotation and initial location apply only when the owner's
                    // layout is user-defined or its space is GIS.
                    if ( aoc.getEnvironmentProperties().getLayoutType() == LayoutTypeEnum.USER_DEF || ModelUtilities.getSpaceType( aoc ) == SpaceTypeEnum.GIS ) {

                        if ( isInSpace ) {
                            // Rotation code that is not the default is placed as is. Otherwise a
                            // nonzero fixed rotation in degrees is written in radians, e.g. 90
                            // becomes 1.5707963267948966.
                            if ( isNonDefaultValue( new CodeValue( eo.getPresentationRotationCode() ) ) ) {
                                out.append( setRotationCall );
                                placeWriter.beginPlace( eo, "Rotation Code" );
                                out.append( ModelCodegenUtils.getCodeValueText( new CodeValue( eo.getPresentationRotationCode() ) ) );
                                placeWriter.endPlace();
                                out.append( setRotationEnd );
                            } else if ( eo.getPresentationRotation() != 0.0F ) {
                                out.append( setRotationRadiansCall );
                                out.append( Math.toRadians( eo.getPresentationRotation() ) );
                                out.append( " );" );
                            }
                        }

                        switch ( eo.getInitialLocationType() ) {
                            case XYZ: {
                                final OMEmbeddedObjectPresentation presentationInFuture = eo.getPresentation();

                                // Each coordinate uses its code when present, or else the
                                // presentation's value as a literal.
                                if ( gis == false && isInSpace ) {
                                    final ICodeValue xCodeValue = eo.getXCode();
                                    final ICodeValue yCodeValue = eo.getYCode();
                                    final ICodeValue zCodeValue = eo.getZCode();

                                    if ( isEmptyValue( xCodeValue ) == false ) {
                                        out.append( doubleXDeclaration );
                                        placeWriter.beginPlace( eo, "x Code" );
                                        out.append( newLine );
                                        out.append( ModelCodegenUtils.getCodeValueText( xCodeValue ) );
                                        out.append( space );
                                        placeWriter.endPlace();
                                    } else {
                                        out.append( doubleXDeclaration );
                                        out.append( eo.getPresentationX() );
                                    }
                                    out.append( semicolonNewLine );

                                    if ( isEmptyValue( yCodeValue ) == false ) {
                                        out.append( doubleYDeclaration );
                                        placeWriter.beginPlace( eo, "y Code" );
                                        out.append( newLine );
                                        out.append( ModelCodegenUtils.getCodeValueText( yCodeValue ) );
                                        out.append( space );
                                        placeWriter.endPlace();
                                    } else {
                                        out.append( doubleYDeclarationSpaced );
                                        out.append( eo.getPresentationY() );
                                    }
                                    out.append( semicolonNewLine );

                                    if ( isEmptyValue( zCodeValue ) == false ) {
                                        out.append( doubleZDeclaration );
                                        placeWriter.beginPlace( eo, "z Code" );
                                        out.append( newLine );
                                        out.append( ModelCodegenUtils.getCodeValueText( zCodeValue ) );
                                        out.append( space );
                                        placeWriter.endPlace();
                                    } else {
                                        out.append( doubleZDeclarationSpaced );
                                        // An uncoded Z adds the level's Z when the presentation
                                        // sits on an OMLevel. Example: presentation Z 5 on a level
                                        // at Z 10 gives 15.0.
                                        out.append( eo.getPresentationZ() + ( presentationInFuture != null && presentationInFuture.getParent() instanceof OMLevel
                                                ? ( (OMLevel)presentationInFuture.getParent() ).getZ() : 0.0 ) );
                                    }
                                    out.append( setXyzFinal );
                                }
                                // In GIS spaces, latitude and longitude are set through setLatLon
                                // instead of setXYZ.
                                if ( gis && isInSpace ) {

                                    final ICodeValue latitudeCodeValue = eo.getLatitudeCode();
                                    final ICodeValue longitudeCodeValue = eo.getLongitudeCode();

                                    if ( isEmptyValue( latitudeCodeValue ) == false ) {
                                        out.append( doubleXDeclarationPlain );
                                        placeWriter.beginPlace( eo, "Latitude Code" );
                                        out.append( newLine );
                                        out.append( ModelCodegenUtils.getCodeValueText( latitudeCodeValue ) );
                                        out.append( space );
                                        placeWriter.endPlace();
                                    } else {
                                        out.append( doubleXDeclaration );
                                        out.append( eo.getPresentationLatitude() );
                                    }
                                    out.append( semicolonNewLine );

                                    if ( isEmptyValue( longitudeCodeValue ) == false ) {
                                        out.append( doubleYDeclaration );
                                        placeWriter.beginPlace( eo, "Longitude Code" );
                                        out.append( newLine );
                                        out.append( ModelCodegenUtils.getCodeValueText( longitudeCodeValue ) );
                                        out.append( space );
                                        placeWriter.endPlace();
                                    } else {
                                        out.append( doubleYDeclarationSpaced );
                                        out.append( eo.getPresentationLongitude() );
                                    }
                                    out.append( setLatLonFinal );
                                }
                                break;
                            }
                            // A node location is written only when node code exists; the agent is
                            // placed at a random point inside that node.
                            case NODE: {
                                if ( hasCode( eo.getNodeCode() ) ) {
                                    out.append( nodeDeclaration );
                                    placeWriter.beginPlace( eo, "Node Code" );
                                    out.append( newLine );
                                    out.append( eo.getNodeCode() );
                                    out.append( space );
                                    placeWriter.endPlace();
                                    out.append( setLocationNodeCall );
                                }
                                break;
                            }
                            // The location name code is placed unconditionally, then resolved with
                            // getGISMap().searchFirst.
                            case LOCATION_NAME: {
                                out.append( stringValueDeclaration );
                                placeWriter.beginPlace( eo, "Location Name Code" );
                                out.append( newLine );
                                out.append( ModelCodegenUtils.getCodeValueText( eo.getLocationNameCode() ) );
                                out.append( space );
                                placeWriter.endPlace();
                                out.append( setLocationNameCall );
                                break;
                            }
                            default:
                                break;
                        }

                    }

                    // Closes the else branch only when the table branch was kept, matching the
                    // decision taken by endBlock.
                    if ( finalizeTableBlock ) {
                        out.append( blockClose );
                    }
                }

            }


            // The route provider code is assigned to a local of type IRouteProvider, then passed
            // to setRouteProvider.
            if ( hasCode( eo.getRouteProviderCode() ) ) {
                out.append( routeProviderDeclaration );
                placeWriter.beginPlace(eo, "Route Provider Code");
                out.append( newLine );
                out.append( eo.getRouteProviderCode() );
                out.append( space );
                placeWriter.endPlace();
                out.append( setRouteProviderCall );
            }

            // For replicated agents, the connectors of the enclosing type whose target or source
            // is a port of this agent are wired here, once per new member. A connector whose ends
            // are the same reference gets only a comment.
            if ( ModelUtilities.isReplicated( eo ) ) {
                out.append( portConnectionsComment );
                for ( OMConnector connector : (List<OMConnector>) (List) ( (OMActiveObjectClass)eo.getParent() ).getConnectors() ) {
                    if ( connector.isExcludeFromBuild() ) {
                        continue;
                    }

                    // The target end is this agent's port, so the peer is the source and isSource
                    // is true; the next check handles the reverse.
                    if ( connector.getTarget() instanceof OMEmbeddedConnectableReference ) {
                        if ( ( (OMEmbeddedConnectableReference)connector.getTarget() ).getItem() instanceof OMPort ) {
                            if ( ((OMEmbeddedConnectableReference)connector.getTarget()).getEmbeddedObject().equals( eo ) ) {
                                out.append( lineCommentPrefix );
                                out.append( connector.getName() );
                                out.append( colonSeparator );
                                if ( connector.getSource() != connector.getTarget() ) {
                                    connectorCodeWriter.appendConnectorCode( (OMEmbeddedConnectableReference) connector.getTarget(), connector, true, "self" );
                                } else {
                                    out.append( loopedNotGenerated );
                                }
                            }
                        }
                    }
                    if ( connector.getSource() instanceof OMEmbeddedConnectableReference ) {
                        if ( ( (OMEmbeddedConnectableReference)connector.getSource() ).getItem() instanceof OMPort ) {
                            if ( ((OMEmbeddedConnectableReference)connector.getSource()).getEmbeddedObject().equals( eo ) ) {
                                out.append( lineCommentPrefix );
                                out.append( connector.getName() );
                                out.append( colonSeparator );
                                if ( connector.getSource() != connector.getTarget() ) {
                                    connectorCodeWriter.appendConnectorCode( (OMEmbeddedConnectableReference) connector.getSource(), connector, false, "self" );
                                } else {
                                    out.append( loopedNotGenerated );
                                }
                            }
                        }
                    }

                }
            }

            out.append( closeBlockIndent );
        }

        out.append( newLine );

        // Agents for which getParamValuesByKind( eo, true ) is empty are skipped. The others get a
        // private method per visible method-valued parameter that has code, taking final self, the
        // parameter's arguments and, for replicated agents, the index.
        for ( OMEmbeddedObject eo : onlyRegular ) {
            if ( ModelCodegenUtils.getParamValuesByKind( eo, true ).isEmpty() ) {
                continue;
            }

            List<OMParamValue> params = (List<OMParamValue>) (List) eo.getParamValues();
            for ( int paramIndex = 0; paramIndex < params.size(); paramIndex++ ) {
                OMParamValue pv = params.get( paramIndex );
                OMParameter p = pv.getParameter();
                if ( p.isExcludeFromBuild() || ! ModelUtilities.isMethod( p ) ) {
                    continue;
                }

                // Don't generate parameter value if it's not visible
                if ( isParameterVisible( eo, p ) == false || hasParamValueCode( pv ) == false ) {
                    continue;
                }

                final OMParameter parameter = pv.getParameter();
                final boolean selfIsImplicit = eo instanceof LibraryElementController;
                final String selfParamName = selfIsImplicit ? "_self" : "self";

                out.append( privateIndent );
                out.append( genericParamHolder.substituteGenericForType( ModelUtilities.getGeneratedType( parameter ), eo ));
                out.append( space );
                out.append( underscore );
                out.append( eo.getName() ); 
                out.append( underscore );
                out.append( parameter.getName() ); 
                out.append( finalSelfParamPrefix );
                placeWriter.appendAgentType( eo, genericParamHolder );
                out.append( space );
                out.append( selfParamName );  // prepends the underscore only in case of LibraryElementController
                // Example: a replicated agent with no arguments gives "_xjal( final <Type> self,
                // int index ) {", since the trailing-comma flag writes ", " before the index.
                paramWriter.appendTypedParams( parameter.getArguments(), true, ModelUtilities.isReplicated( eo ), eo, genericParamHolder );
                if ( ModelUtilities.isReplicated( eo ) ) {
                    out.append( intIndexParam );
                }
                out.append( " ) {" );

                // loading self variable for library
                if ( selfIsImplicit ) {
                    OMLibraryElementController controller = (OMLibraryElementController)eo;
                    OMAbstractGraphicalElement controlledAO = (OMAbstractGraphicalElement)controller.getControlledElement();
                    String className = ModelCodegenUtils.getShapeClassNameWithHolder( controlledAO, genericParamHolder );
                    out.append( indent );
                    out.append( className );
                    out.append( space );
                    out.append( "self" );
                    out.append( assignment );
                    out.append( controlledAO.getName() );
                    out.append( semicolon );
                }

                // A null target name makes the value a _value declaration followed by a return, or
                // a bare statement for actions.
                paramWriter.appendParameterValue( eo, "Parameter Value " + paramIndex, (OMActiveObjectClass)eo.getAocReference().getElement(), pv.getParameter(), pv.getValue(), null, 2, genericParamHolder );
                out.append( closeBlockIndent );
            }
        }

        // For replicated agents, each statistics item gets a private method that loops over the
        // population, optionally filters by its condition, and accumulates count, sum, average,
        // min or max.
        for ( OMEmbeddedObject eo : onlyRegular ) {
            if ( ! ModelUtilities.isReplicated( eo ) ) {
                continue;
            }

            for ( OMStatisticsItem si : (List<OMStatisticsItem>) (List) eo.getStatistics() )
            {
                // The condition is written unless build mode is on and the condition is blank.
                final boolean printCondition = isBuildMode() == false || si.getCondition().trim().length() > 0;
                // count returns int; all other types return double.
                final String typeName = si.getType() == StatisticsTypeEnum.count ? "int" : "double";

                out.append( statisticsJavadocStart );
                out.append( CodegenMessages.internalMethodNote );
                out.append( privateStatisticsPrefix );
                out.append( typeName );
                out.append( space );
                out.append( underscore );
                out.append( eo.getName() ); 
                out.append( underscore );
                out.append( si.getName() ); 
                out.append( statisticsMethodOpen );

                switch ( si.getType() ) {
                    case count: case sum: case average:
                        if ( si.getType() == StatisticsTypeEnum.average ) {
                            out.append( countDeclaration );
                        }
                        out.append( indent );
                        out.append( typeName );
                        out.append( valueZeroDeclaration );
                        break;
                    case min:
                        out.append( indent );
                        out.append( typeName );
                        out.append( minInfinityDeclaration );
                        break;
                    case max:
                        out.append( indent );
                        out.append( typeName );
                        out.append( maxInfinityDeclaration );
                        break;
                    default:
                        throw new IllegalStateException( "Unsupported StatisticsItem type: " + si.getType() );
                }

                out.append( statisticsForStart );
                placeWriter.appendAgentType( eo, genericParamHolder );
                out.append( forAgentColon );
                out.append( eo.getName() ); 
                out.append( " ) {" );
                out.append( indentTwice );
                placeWriter.appendAgentType( eo, genericParamHolder );
                out.append( itemAgentAssignment );

                if ( printCondition ) {
                    out.append( conditionDeclaration );
                    placeWriter.beginPlace( si, "Condition Code" );
                    out.append( newLine );
                    out.append( si.getCondition() );
                    out.append( space );
                    placeWriter.endPlace();
                    out.append( conditionIfOpen );
                }


                // In build mode, a non-count item with missing or blank expression generates a
                // throw in the loop instead of an update.
                boolean forceThrowRuntime = ( si.getType() != StatisticsTypeEnum.count )
                        && ( ! hasCode( si.getExpression() ) || si.getExpression().trim().length() == 0 )
                        && isBuildMode();

                if ( forceThrowRuntime ) {
                    out.append( throwRuntimePrefix );
                    final String itemTypeName = si.getName();
                    final String eoName = eo.getName(); 
                    final String exceptionMessage = String.format( CodegenMessages.missingStatisticsExpressionMessage, itemTypeName , eoName );
                    out.append( exceptionMessage );
                    out.append( throwRuntimeEnd );
                } else {
                    // count increments _value; average increments _cnt and then adds the
                    // expression below; sum only adds; min and max evaluate the expression into a
                    // local _value and compare it with the running bound.
                    switch ( si.getType() ) {
                        case count:
                            out.append( valueIncrement );
                            break;
                        case sum:
                            break;
                        case average:
                            out.append( countIncrement );
                            break;
                        case min:
                            out.append( itemValueDeclaration );
                            placeWriter.beginPlace( si, "Item Expression" );
                            out.append( newLine );
                            out.append( si.getExpression() );
                            out.append( space );
                            placeWriter.endPlace();
                            out.append( minUpdateBlock );
                            break;
                        case max:
                            out.append( itemValueDeclaration );
                            placeWriter.beginPlace( si, "Item Expression" );
                            out.append( newLine );
                            out.append( si.getExpression() );
                            out.append( space );
                            placeWriter.endPlace();
                            out.append( maxUpdateBlock );
                            break;
                        default:
                            throw new IllegalStateException( "Unsupported StatisticsItem type: " + si.getType() );
                    }

                    switch ( si.getType() ) {
                        case sum:
                        case average:
                            out.append( valueAddAssignment );
                            placeWriter.beginPlace( si, "Item Expression" );
                            out.append( newLine );
                            out.append( si.getExpression() );
                            out.append( space );
                            placeWriter.endPlace();
                            out.append( semicolon );
                            break;
                        default:
                            break;
                    }
                }

                if ( printCondition ) {
                    out.append( conditionBlockClose );
                }
                out.append( statisticsReturnBlock );

                // Returns _value for count and sum, the guarded division for average, and the
                // running bound for min and max.
                switch ( si.getType() ) {
                    case count:
                    case sum:
                        out.append( valueReturnName );
                        break;
                    case average:
                        out.append( averageReturnExpression );
                        break;
                    case min:
                        out.append( minReturnName );
                        break;
                    case max:
                        out.append( maxReturnName );
                        break;
                    default:
                        throw new IllegalStateException( "Unsupported StatisticsItem type: " + si.getType() );
                }
                out.append( statisticsMethodEnd );
            }
        }

        // Every agent with inspection code, single or replicated, gets a private method that binds
        // self to its field and returns String.valueOf of the placed code.
        for ( OMEmbeddedObject eo : onlyRegular ) {
            if ( hasInspectionCode( eo ) ) {
                placeWriter.markBlockUsed();
                out.append( privateStringPrefix );
                out.append( eo.getName() ); 
                out.append( inspectionWindowMethodBody );
                out.append( eo.getName() ); 
                out.append( returnStringValueOf );
                placeWriter.beginPlace( eo, "INSPECTION_WINDOW_CODE" );
                out.append( newLine );
                out.append( 
                        eo.getInspectionWindow().getInspectionWindowCode() );
                out.append( space );
                placeWriter.endPlace();
                out.append( inspectionWindowMethodEnd );
            }
        }

        // The buffer's contents are returned as one string.
        return out.toString();
    }

}
