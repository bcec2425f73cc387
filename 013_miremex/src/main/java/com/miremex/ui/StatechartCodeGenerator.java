/*
 * Builds the Java source text for an agent class's statecharts by appending fixed string fragments
 * and model-supplied code to one StringBuffer, and defines helpers for emitting shape, control,
 * parameter and unit-valued property code. The entry method writes, in order, a statechart count
 * constant, the Statechart fields with name, id and entry-action dispatch overrides, one enum per
 * statechart, per-statechart enterState, exitState and exitInnerStates methods, and then
 * per-trigger transition fields and dispatch overrides. User code is wrapped in beginPlace and
 * endPlace calls on a shared CodePlaceWriter. Each override is wrapped in a startBlock and
 * endBlock pair, with markBlockUsed called when a branch is emitted. Every fragment field embeds
 * the line separator fixed when the instance is built, which create lets callers choose.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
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
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMPointNode;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.OMTargetLine;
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
import com.miremex.objectmodel.elements.graphical.statechart.HistoryStateTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.OMFinalState;
import com.miremex.objectmodel.elements.graphical.statechart.OMHistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.elements.graphical.statechart.OMStatechart;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesCore;
import com.miremex.objectmodel.elements.util.StateChartUtilities;
import com.miremex.objectmodel.elements.util.StatesOnPath;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.util.EmptyGenericParamHolder;
import com.miremex.util.IGenericParamHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Subclass of CodeGeneratorBase, from which hasCode, hasCodeValue, isBuildMode, resolveValue,
 * isDynamicReturnArray and isEmptyValue are called. The final fragment fields below are computed
 * once per instance from the line separator, so the generated text depends on the separator in
 * force when the instance was constructed, not when a method is called.
 */
public class StatechartCodeGenerator extends CodeGeneratorBase {

	// Explicitly defined line separator. If null, will get the line separator from the system properties.
	protected static String lineSeparatorOverride;

	/**
	 * Declared first so every later fragment field, initialized in textual order, sees the chosen
	 * separator; for example with a separator of a single newline, indent1 becomes that newline
	 * followed by four spaces.
	 */
	public final String lineSeparator = lineSeparatorOverride == null ?
                                           System.getProperties().getProperty("line.separator") : lineSeparatorOverride;
    protected final String emptyString = "";
    protected final String newline = lineSeparator;
    protected final String javadocStart = "/**";
    protected final String javadocLinePrefix = " * ";
    protected final String javadocEnd = " */ ";
    /**
     * Pieces of a serialVersionUID declaration; joined with a number they read private static
     * final long serialVersionUID = 42L;.
     */
    protected final String serialVersionUidDecl = "private static final long serialVersionUID = ";
    protected final String longSuffix = "L;";
    protected final String openAngle = "<";
    protected final String comma = ", ";
    protected final String space = " ";
    protected final String closeAngle = ">";
    /**
     * Line break plus four spaces, used to start setter statements inside the generated method
     * body and to start each enum constant.
     */
    protected final String indent1 = lineSeparator + "    ";
    /**
     * In overdraw mode setters go to a variable named shape, so setX( ... ) becomes shape.setX(
     * ... ); the same prefix is applied to getMin, getMax, setRange, setVisible and point loops.
     */
    protected final String shapePrefix = "shape.";
    protected final String setPrefix = "set";
    protected final String openParen = "(";
    /**
     * The closing parenthesis sits on its own line after the user code, which keeps it out of any
     * trailing line comment the user code ends with; appendSetterCall and appendOptionalSetter end
     * with it.
     */
    protected final String closeParenLine = lineSeparator + ");";
    /**
     * Fragments from here through setRangeFooter form a block of the shape { double _min = ...;
     * double _max = ...; setRange( _min, _max ); } built by appendNumericRange, with getMin() or
     * getMax() standing in for a bound that has no code.
     */
    protected final String openBraceLine = lineSeparator + "    {";
    protected final String indent3 = lineSeparator + "      ";
    protected final String minDeclStart = lineSeparator + "      double _min = ";
    protected final String semicolon = ";";
    protected final String getMinCall = "getMin();";
    protected final String maxDeclStart = lineSeparator + "      double _max = ";
    protected final String getMaxCall = "getMax();";
    protected final String setRangeFooter = "setRange( _min, _max );" + lineSeparator + "    }";
    /**
     * Together with setVisibleBlock these form boolean _visible = code; setVisible( _visible ); if
     * ( _visible ) {, which appendVisibility opens before the dynamic setters and closes with
     * blockCloseTab afterwards.
     */
    protected final String visibleDeclStart = lineSeparator + "    boolean _visible = ";
    protected final String underscore = "_";
    protected final String visibleSuffix = "_Visible();";
    protected final String semicolonLine = lineSeparator + ";";
    protected final String setVisibleBlock = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";
    /**
     * These form a loop for (int indexPt = 0; indexPt < getNPoints(); indexPt++) { setPointDx(
     * indexPt, code ); }, so polyline point code runs once per point and may use indexPt.
     */
    protected final String pointLoopStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String pointLoopHeader = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String setPointDxPrefix = "setPointDx( indexPt, ";
    protected final String pointDxEnd = lineSeparator + ");" + lineSeparator + "     }";
    protected final String setPointDyPrefix = "setPointDy( indexPt, ";
    protected final String pointDyEnd = lineSeparator + ");" + lineSeparator + "    }";
    protected final String setPointDzPrefix = "setPointDz( indexPt, ";
    /**
     * These form a block that declares double value = getValue(); and int percent = getPercent();
     * before the progress-string setter, so that setter's code can read value and percent;
     * percentBlockEnd closes it and is also reused as a generic closing brace.
     */
    protected final String percentBlockStart = lineSeparator + "    {" + lineSeparator + "      double value = ";
    protected final String percentValueRest = "getValue();" + lineSeparator + "      int percent = ";
    protected final String getPercentCall = "getPercent();";
    protected final String percentBlockEnd = lineSeparator + "    }";
    protected final String blockCloseTab = lineSeparator + " \t}";
    protected final String assignOp = " = ";
    /**
     * Opening of a HyperArray construction; appendParamCodeBody appends the user code and then a
     * comma, the dimension reference names and closeParenSpace.
     */
    protected final String hyperArrayNew = "new HyperArray( new double[] ";
    protected final String closeParenSpace = " )";
    protected final String convertToOpen = ".convertTo( ";
    protected final String closeParenSemi = " );";
    protected final String returnKeyword = "return ";
    protected final String doubleType = "double ";
    protected final String nullStatement = "null;";
    protected final String lambdaArrow = " -> ";
    protected final String openBrace = "{";
    /**
     * These build the body of a unit-valued property lambda: double _value = code; _value =
     * FROM.convertTo( _value, STANDARD ); return _value; followed by closeBraceSemi.
     */
    protected final String doubleValueDecl = "double _value = ";
    protected final String valueAssign = "_value = ";
    protected final String convertValueOpen = ".convertTo( _value, ";
    protected final String returnValue = "return _value;";
    protected final String closeBraceSemi = "};";
    protected final String objectType = "Object";
    protected final String indentTabs = lineSeparator + "\t\t\t";
    protected final String setCallOpen = ".set( ";
    protected final String indent8 = lineSeparator + "        ";
    /**
     * Used by appendControlSetter to write set_name( value ) for a scalar parameter link, and to
     * convert the control's value variable with parseDouble, parseInt, String.valueOf or an int
     * cast.
     */
    protected final String setUnderscore = "set_";
    protected final String openParenSpace = "( ";
    protected final String parseDoubleExpr = "Double.parseDouble(value)";
    protected final String parseIntExpr = "Integer.parseInt(value)";
    protected final String valueName = "value";
    protected final String stringValueOfExpr = "String.valueOf(value)";
    protected final String intCastExpr = "(int) value";
    protected final String blockCommentOpen = " /* ";
    protected final String blockCommentClose = " */";
    protected final String openBraceSpace = " {";
    protected final String indent10 = lineSeparator + "          ";
    protected final String selfAssign = " self = this.";
    protected final String getIndexCall = ".get( index )";
    protected final String closeInline = lineSeparator + ";}";
    protected final String indent2 = lineSeparator + "  ";
    /**
     * Prefix of a color constant declaration; appendColorConstant completes it as protected static
     * final Color _name_key = code;.
     */
    protected final String colorFieldDecl = lineSeparator + "  protected static final Color _";
    protected final String overrideAnnotation = lineSeparator + "  @Override";
    protected final String publicVoidDecl = lineSeparator + "  public void ";
    /**
     * Signature and body pieces of a message-receiving method taking Object _msg_xjal and Agent
     * _sender_xjal; appendAgentLinkReceive assembles them.
     */
    protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
    protected final String superOnReceive = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";
    protected final String msgAssign = " msg = ";
    protected final String castClose = ") ";
    protected final String msgVar = "_msg_xjal;";
    protected final String senderAssign = " sender = ";
    protected final String senderVarIndent = "_sender_xjal;" + lineSeparator + "    ";
    protected final String fireEventCall = ".fireEvent( _msg_xjal );";
    protected final String methodEnd = lineSeparator + "  }" + lineSeparator;
    /**
     * Fragments from here onward are used by generateStatechartCode itself to write the statechart
     * count constant, the Statechart fields and the getNameOf, getIdOf and executeActionOf
     * overrides.
     */
    protected final String internalConstComment = lineSeparator +
                                                        "  /** Internal constant, shouldn't be accessed by user */";
    protected final String statechartCountDecl = lineSeparator + "  protected static final int _STATECHART_COUNT_xjal = ";
    protected final String semicolonNewline = ";" + lineSeparator;
    protected final String lineCommentPrefix = lineSeparator + lineSeparator + "  // ";
    protected final String statechartFieldPrefix = lineSeparator + "  public Statechart<";
    protected final String closeAngleSpace = "> ";
    protected final String statechartNewCall = " = new Statechart<>( this, (short)";
    protected final String overrideAnnotationBlank = lineSeparator + lineSeparator + "  @Override";
    protected final String getNameOfStatechartHeader = lineSeparator + "  public String getNameOf( Statechart _s ) {";
    protected final String nameIfPrefix = lineSeparator + "    if(_s == this.";
    protected final String returnStringPrefix = ") return \"";
    protected final String quoteSemicolon = "\";";
    protected final String superGetNameOfStatechart = lineSeparator + "    return super.getNameOf( _s );" + lineSeparator +
                                                        "  }" + lineSeparator + lineSeparator + "  @Override";
    protected final String getIdOfHeader = lineSeparator + "  public int getIdOf( Statechart _s ) {";
    protected final String returnIdPrefix = ") return ";
    protected final String superGetIdOfStatechart = lineSeparator + "    return super.getIdOf( _s );" + lineSeparator +
                                                        "  }" + lineSeparator + lineSeparator + "  @Override";
    protected final String executeActionOfHeader = lineSeparator + "  public void executeActionOf( Statechart _s ) {";
    protected final String executeIfPrefix = lineSeparator + "    if( _s == this.";
    protected final String closeParenOpenBrace = " ) {";
    protected final String statechartLocalPrefix = lineSeparator + "       Statechart<";
    protected final String selfStatechartAssign = "> self = this.";
    protected final String entryIndent = ";" + lineSeparator + "       ";
    protected final String enterStateCall = lineSeparator + "      enterState( ";
    protected final String enterStateFalseEnd = ", false );";
    protected final String enterStateTrueEnd = ", true );";
    protected final String errorCallOpen = lineSeparator + "      error( \"";
    protected final String neverHappensSuffix = "\" ); // never happens normally";
    protected final String returnBlockEnd = lineSeparator + "      return;" + lineSeparator + "    }";
    /**
     * Ends executeActionOf with the super call and then opens a line comment; the caller appends
     * the state-enum section comment text right after it.
     */
    protected final String superExecuteActionOfTail = lineSeparator + "    super.executeActionOf( _s );"
            + lineSeparator + "  }" + lineSeparator + lineSeparator + "   // ";
    protected final String commentIndent = lineSeparator + "   ";
    /**
     * Pieces of public enum Name implements IStatechartState<Owner, Name> { ... } with one
     * constant per state, where a constant with a parent state overrides getContainerState.
     */
    protected final String publicEnumDecl = lineSeparator + "  public enum ";
    protected final String implementsStatechartState = " implements IStatechartState<";
    protected final String closeAngleOpenBrace = "> {";
    protected final String emptyParamOpen = "() {";
    protected final String overrideAnnotationIndent = lineSeparator + "      @Override";
    protected final String publicStateMethodDecl = lineSeparator + "      public ";
    protected final String getContainerStateHeader = " getContainerState() {" + lineSeparator + "        return ";
    protected final String containerReturnEnd = ";" + lineSeparator + "      }";
    protected final String enumStateClose = lineSeparator + "\t}";
    protected final String commaOnly = ",";
    /**
     * Three private cache fields per enum, all starting null; the matching getters below compute
     * each on first call with calculateAllSimpleStatesDeep, calculateFullState or
     * calculateStatesInside, store it, and return the stored value afterwards.
     */
    protected final String privateCollectionField = lineSeparator + "    private Collection<";
    protected final String simpleStatesFieldEnd = "> _simpleStatesDeep_xjal;" + lineSeparator;
    protected final String privateSetField = lineSeparator + "    private Set<";
    protected final String fullStateFieldEnd = "> _fullState_xjal;" + lineSeparator;
    protected final String statesInsideFieldEnd = "> _statesInside_xjal;" + lineSeparator + lineSeparator
                                                        + "    @Override";
    protected final String publicCollectionGetter = lineSeparator + "    public Collection<";
    protected final String simpleStatesGetterStart = "> getSimpleStatesDeep() {" + lineSeparator + "      Collection<";
    protected final String simpleStatesGetterBody = "> result = _simpleStatesDeep_xjal;" + lineSeparator +
                                        "      if (result == null) {" + lineSeparator +
                                        "        _simpleStatesDeep_xjal = result = calculateAllSimpleStatesDeep();"
                                        + lineSeparator + "      }" + lineSeparator + "      return result;" +
                                        lineSeparator + "    }" + lineSeparator + "    " + lineSeparator +
                                        "    @Override" + lineSeparator + "    public Set<";
    protected final String fullStateGetterStart = "> getFullState() {" + lineSeparator + "      Set<";
    protected final String fullStateGetterBody = "> result = _fullState_xjal;" + lineSeparator +
                                    "      if (result == null) {" + lineSeparator +
                                    "        _fullState_xjal = result = calculateFullState();" + lineSeparator +
                                    "      }" + lineSeparator + "      return result;" + lineSeparator +
                                    "    }" + lineSeparator + "    " + lineSeparator + "    @Override";
    protected final String publicSetGetter = lineSeparator + "    public Set<";
    protected final String statesInsideGetterStart = "> getStatesInside() {" + lineSeparator + "      Set<";
    protected final String statesInsideGetterBody = "> result = _statesInside_xjal;" + lineSeparator +
                            "      if (result == null) {" + lineSeparator +
                            "        _statesInside_xjal = result = calculateStatesInside();" + lineSeparator + "      }" +
                            lineSeparator + "      return result;" + lineSeparator + "    }" + lineSeparator +
                            lineSeparator + "    @Override";
    protected final String publicStatechartGetter = lineSeparator + "    public Statechart<";
    protected final String getStatechartParamStart = "> getStatechart( ";
    protected final String getStatechartBodyStart = " _a ) {" + lineSeparator + "      return _a.";
    protected final String getStatechartClose = ";" + lineSeparator + "    }" + lineSeparator + "  }";
    /**
     * Each state gets a public static final alias on the agent class, e.g. public static final
     * Chart_State Idle = Chart_State.Idle;, annotated with a custom proposal priority.
     */
    protected final String publicStaticFinalDecl = lineSeparator +
                    "  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)" +
                    lineSeparator + "  public static final ";
    protected final String dot = ".";
    protected final String privateFieldPrefix = lineSeparator + "  private ";
    protected final String underscorePrefix = " _";
    /**
     * History fields read private Enum _Parent_shallowHistory = Initial; or the deep variant,
     * holding the state to return to.
     */
    protected final String shallowHistoryAssign = "_shallowHistory = ";
    protected final String semicolonComment = "; // ";
    protected final String deepHistoryAssign = "_deepHistory = ";
    protected final String historyBlockOpen = lineSeparator + "           {";
    protected final String historyEnterState = lineSeparator + "           enterState( ";
    protected final String historyErrorOpen = lineSeparator + "           error( \"";
    protected final String enterStateIndent = lineSeparator + "          enterState( ";
    protected final String errorIndentOpen = lineSeparator + "          error( \"";
    protected final String quoteParenSemicolon = "\" );";
    protected final String exitStateIndentCall = lineSeparator + "          exitState( ";
    protected final String exitStateFalseEnd = ", null, false );";
    protected final String blockOpenIndent = lineSeparator + "          {";
    protected final String publicFieldDecl = lineSeparator + "  public ";
    protected final String newAssign = " = new ";
    protected final String thisCtorEnd = "( this );";
    /**
     * Pieces of the per-trigger overrides getNameOf, getStatechartOf, testGuardOf and
     * executeActionOf, each an if-chain comparing the argument with a transition field and falling
     * back to the super call.
     */
    protected final String getNameOfDecl = lineSeparator + "  public String getNameOf( ";
    protected final String paramTBodyOpen = " _t ) {";
    protected final String ifTEquals = lineSeparator + "    if ( _t == ";
    protected final String returnQuoteOpen = " ) return \"";
    protected final String superGetNameOfTail = lineSeparator + "    return super.getNameOf( _t );" + lineSeparator +
                                                "  }" + lineSeparator;
    protected final String getStatechartOfDecl = lineSeparator + "  public Statechart getStatechartOf( ";
    protected final String paramTBodyOpenSpace = " _t ) { ";
    protected final String returnAfterParen = " ) return ";
    protected final String superGetStatechartOfTail = lineSeparator + "    return super.getStatechartOf( _t );"
                                                        + lineSeparator + "  }" + lineSeparator;
    protected final String testGuardOfDecl = lineSeparator + "  public boolean testGuardOf( ";
    protected final String superTestGuardTail = lineSeparator + "    return super.testGuardOf(  _t );"
                                                    + lineSeparator + "  }" + lineSeparator;
    protected final String executeActionOfDecl = lineSeparator + "  public void executeActionOf( ";
    protected final String selfParam = " self";
    protected final String msgParam = ", Object _msg";
    protected final String ifSelfEquals = lineSeparator + "    if ( self == ";
    protected final String throwRuntimeOpen = lineSeparator + "      throw new RuntimeException( \"";
    protected final String exitStateCall = lineSeparator + "      exitState( ";
    protected final String exitStateTrueEnd = ", self, true );";
    protected final String exitInnerStatesCall = lineSeparator + "      exitInnerStates( ";
    protected final String exitInnerFalseEnd = ", self, false );";
    protected final String innerBlockOpen = lineSeparator + "      {";
    protected final String msgCastOpen = " msg = (";
    protected final String msgCastEnd = ") _msg;";
    protected final String startCall = ".start();";
    protected final String returnLineStmt = lineSeparator + "      return;";
    protected final String superExecuteActionOfSelf = lineSeparator + "    super.executeActionOf( self";
    protected final String msgArgument = ", _msg";
    protected final String superExecuteClose = " );" + lineSeparator + "  }";
    /**
     * Pieces of private void enterState( Enum self, boolean _destination ) { switch( self ) { case
     * ...: ... return; default: return; } }.
     */
    protected final String privateEnterStateDecl = lineSeparator + "  private void enterState( ";
    protected final String enterStateSwitchHeader = " self, boolean _destination ) {" + lineSeparator + "    switch( self ) {";
    protected final String caseStart = lineSeparator + "      case ";
    protected final String colon = ":";
    protected final String logEnterStateCall = lineSeparator + "  \t    logToDBEnterState(";
    protected final String logSelfEnd = ", self);";
    protected final String commentStateOpen = lineSeparator + "        // (";
    protected final String closeParen = ")";
    protected final String setActiveStateCall = ".setActiveState_xjal( ";
    protected final String blockOpenDeep = lineSeparator + "        {";
    protected final String historyUnderscore = lineSeparator + "        _";
    protected final String shallowSelfAssign = "_shallowHistory = self;";
    protected final String deepSelfAssign = "_deepHistory = self;";
    protected final String destinationIfOpen = lineSeparator + "        if ( _destination ) {";
    protected final String blockCloseIndent8 = lineSeparator + "        }";
    protected final String returnIndent8 = lineSeparator + "        return;";
    protected final String ifOpenIndent8 = lineSeparator + "        if ( ";
    protected final String trueLiteral = " true";
    protected final String ifCommentOpen = " ) { // ";
    protected final String returnCloseIndent = lineSeparator + "          return;" + lineSeparator + "        }";
    protected final String throwIndent8 = lineSeparator + "        throw new RuntimeException( \"";
    protected final String lineCommentIndent = lineSeparator + "        // ";
    protected final String defaultSuffix = " (default)";
    protected final String errorIndent8Open = lineSeparator + "        error( \"";
    protected final String enterStateHistory = lineSeparator + "        enterState( _";
    protected final String shallowHistoryTail = "_shallowHistory, true );" + lineSeparator + "        return;";
    protected final String switchHistoryOpen = lineSeparator + "        switch( _";
    protected final String deepHistorySwitchHead = "_deepHistory ) {";
    protected final String caseIndent10 = lineSeparator + "          case ";
    protected final String enterStateIndent12 = lineSeparator + "            enterState( ";
    protected final String breakIndent12 = lineSeparator + "            break;";
    protected final String enterStateHistoryNoSpace = lineSeparator + "         enterState( _";
    protected final String deepHistoryTail = "_deepHistory, true );" + lineSeparator + "        return;";
    protected final String onDestroyCall = ".onDestroy();";
    protected final String defaultEndBlock = lineSeparator + "      default:" + lineSeparator + "        return;" +
                                                lineSeparator + "    }";
    protected final String closeMethodBlock = lineSeparator + "  }";
    /**
     * Pieces of private void exitState( Enum self, Transition _t, boolean _source );
     * ifNotSourceOpen yields if ( !_source || _t != tr) tr.cancel();, so the transition being
     * fired from its own source state is not cancelled.
     */
    protected final String privateExitStateDecl = lineSeparator + "  private void exitState( ";
    protected final String exitStateSwitchHeader = " self, Transition _t, boolean _source ) {" + lineSeparator +
                                                        "    switch( self ) {";
    protected final String caseColonSpace = ": ";
    protected final String logExitStateCall = lineSeparator +
                                                        "  \t    logToDBExitState(";
    protected final String logExitStateTail = ", self);" + lineSeparator + "  \t    logToDB(";
    protected final String logExitTailEnd = ", _t, self);";
    protected final String commentStateExitOpen = lineSeparator + "      // (";
    protected final String ifNotSourceOpen = lineSeparator + "        if ( !_source || _t != ";
    protected final String cancelCall = ".cancel();";
    protected final String ifSourceExitInner = ")" + lineSeparator + "        if ( _source ) exitInnerStates(self);";
    protected final String closeParenSpace2 = " ) ";
    /**
     * exitInnerStates starts from the statechart's active simple state and calls exitState on it
     * and on each container in turn until reaching the destination state, which itself is not
     * exited.
     */
    protected final String exitInnerStatesDecl = lineSeparator + lineSeparator + "  @MireMexInternalCodegenAPI" +
                                                 lineSeparator + "  private void exitInnerStates( ";
    protected final String destinationParamClose = " _destination ) {";
    protected final String stateAssign = " _state = ";
    protected final String getActiveSimpleStateLoop = ".getActiveSimpleState();" + lineSeparator +
                                                        "    while( _state != _destination ) {" + lineSeparator +
                                                        "\t\t\texitState( _state, null, false );" + lineSeparator +
                                                        "\t\t\t_state = _state.getContainerState();" + lineSeparator
                                                        + "\t\t}" + lineSeparator + "\t}";
    /**
     * Timeout and rate evaluators declare double _value, and each matching branch assigns and
     * returns it; unmatched transitions go to the super call.
     */
    protected final String evaluateTimeoutDecl = lineSeparator + "  public double evaluateTimeoutOf( TransitionTimeout _t ) {" + lineSeparator +
                                                    "    double _value;";
    protected final String returnValueClose = lineSeparator + "      return _value;" + lineSeparator + "    }";
    protected final String superEvaluateTimeoutTail = lineSeparator + "    return super.evaluateTimeoutOf( _t );"
                                                        + lineSeparator + "  }" + lineSeparator;
    protected final String testConditionDecl = lineSeparator + "  public boolean testConditionOf( TransitionCondition _t ) {";
    protected final String superTestConditionTail = lineSeparator + "    return super.testConditionOf( _t );"
                                                        + lineSeparator + "  }" + lineSeparator;
    protected final String evaluateRateDecl = lineSeparator + "  public double evaluateRateOf( TransitionRate _t ) {" + lineSeparator + "    double _value;";
    protected final String superEvaluateRateTail = lineSeparator + "    return super.evaluateRateOf( _t );"
                                                        + lineSeparator + "  }" + lineSeparator;
    /**
     * testMessageOf matches arrival transitions by identity with _ARRIVAL_message_xjal and message
     * transitions by an instanceof check, a cast, and an optional equals or boolean filter.
     */
    protected final String testMessageDecl = lineSeparator + "  public boolean testMessageOf( TransitionMessage _t, Object _msg ) {";
    protected final String returnArrivalMsg = lineSeparator
                                                        + "      return _msg == _ARRIVAL_message_xjal;";
    protected final String ifNotInstanceOf = lineSeparator + "      if ( !(_msg instanceof ";
    protected final String instanceOfClose = ") )" + lineSeparator + "        return false;";
    protected final String msgCastDecl = lineSeparator + "msg = (";
    protected final String objectGuardAssign = lineSeparator + "      Object _g = ";
    protected final String returnEqualsGuard = lineSeparator + ";" + lineSeparator + "      return msg.equals( _g );";
    protected final String booleanGuardAssign = lineSeparator + "      boolean _g = ";
    protected final String returnGuardValue = lineSeparator + ";" + lineSeparator + "      return _g;";
    protected final String returnTrueLine = lineSeparator + "      return true;";
    protected final String superTestMessageTail = lineSeparator + "    return super.testMessageOf( _t, _msg );"
                                                    + lineSeparator + "  }";
    
    /**
     * Synchronized because the separator is passed through one static field read by the
     * constructor; holding the lock keeps two concurrent create calls from building instances with
     * each other's separator.
     */
    public static synchronized StatechartCodeGenerator create(String lineSeparator) {
    	lineSeparatorOverride = lineSeparator;
    	StatechartCodeGenerator result = new StatechartCodeGenerator();
    	lineSeparatorOverride = null;
		return result;
	}
    
	@Override
	protected String getLineSeparator() {
		return lineSeparator;
	}
	
    /**
     * Returns the generated text and also fills arrivalStatecharts with each statechart that has
     * an arrival-triggered transition, at most once per statechart per call. The owner supplies
     * the enum's type argument and the getStatechart parameter type. A non-null parentAgent
     * offsets statechart ids by the parent's count. codePlaces, context and model go only to the
     * CodePlaceWriter. With an empty statecharts list only the count constant and a newline are
     * written.
     */
    public String generateStatechartCode(
            final List<OMStatechart> statecharts,
            List<OMStatechart> arrivalStatecharts,
            final OMModel model,
            final OMActiveObjectClass owner,
            OMActiveObjectClass parentAgent,
    		List<ICodePlace> codePlaces,
            IModelGenerationContext context) {
        // Single buffer shared by the local classes below and by the CodePlaceWriter, so every
        // append anywhere in this method goes into the same text.
        final StringBuffer out = new StringBuffer();
        
        // This is used to remove sections if they did not write any significant code.
        class SectionRollback {
        	// Section start.
            int start = 0;
            // Is true if we wrote actual code.        
            boolean written = false;
            
            void mark() {
            	start = out.length();
            	written = false;
            }
            
            void markWritten() {
            	written = true;
            }
            
            // Call this right after the section.
            // If nothing was written, rolls back and returns false. Otherwise returns true.
            boolean endSection() {
            	boolean result = written;
            	if (!written) {
                    out.delete(start, out.length());
            	}
            	mark();
            	return result;
            }
        }
        new SectionRollback();
        
        // Receives the same out buffer; each beginPlace(element, description) and endPlace pair
        // surrounds the text of the named model property of that element, such as Action Code or
        // Guard Code.
        final CodePlaceWriter codePlaceMarker = new CodePlaceWriter(this, out, codePlaces, context, model);
      
        // Appends shape, control, parameter and property code to out, reading the model through
        // ModelUtilities and ModelCodegenUtils and reporting user code spans to codePlaceMarker;
        // the templates and placeList fields are not read by the methods shown.
        class ElementCodeWriter {
			CodeTemplates templates = null;
			List<ICodePlace> placeList = new ArrayList<ICodePlace>();
			
			// Appends into "out" list of element parameters.
			// insertLeadingComma - if true will append for ex. , param1, param2 ... (notice leading comma).
			// insertFinalComma - if true will append for ex. param1,...,param1,  (notice final comma) 
			<T extends IAgentInstanceContext> void appendParameterDecls(List<? extends ITypedElement> parameters,
						boolean insertLeadingComma, boolean insertFinalComma, T generic, 
						IGenericParamHolder<T> paramHolder) {
				// Counting first lets the loop below know which emitted item is last even when
				// excluded parameters are interleaved; for a, x excluded, b the count is 2, so a
				// gets a comma and b does not.
				int argCount = 0;
				// Count number of parameters that will be emitted
				for ( ITypedElement parameter : parameters ) {                
					if ( !ModelCodegenUtils.isExcludedFromBuild(parameter) ) {
						argCount++;
					}
				}
				
				int argIndex = 1;
				// The leading comma is written only if something will follow it; with no emitted
				// parameters and insertFinalComma false nothing at all is written, but with
				// insertFinalComma true a lone ", " is still written.
				if ( insertLeadingComma && (argCount > 0 || insertFinalComma) ) {
					out.append(comma);
				}
				for ( ITypedElement parameter : parameters ) {    
					if ( ModelCodegenUtils.isExcludedFromBuild(parameter) ) { 
						continue;            
					}            
					// The declared type has generic placeholders replaced relative to generic,
					// then the name follows, giving e.g. int count, double rate when both flags
					// are false.
					out.append(paramHolder.substituteGenericForType(
							ModelUtilities.getGeneratedType(parameter), generic));
					out.append(space);
					out.append(parameter.getName());
					if ( argIndex < argCount || insertFinalComma ) {
						out.append(comma);
					}
					argIndex++;
				}
			}	
			
			// Appends into "out" list of element parameters. Does not apply any substitution for generic parameters.
			// insertLeadingComma - if true will append for ex. , param1, param2 ... (notice leading comma).
			// insertFinalComma - if true will append for ex. param1,...,param1,  (notice final comma) 			
			void appendParameterDeclsPlain(List<? extends ITypedElement> parameters,
					boolean insertLeadingComma, boolean insertFinalComma) {
				// Passes a null generic together with the empty holder, so types are written
				// exactly as ModelUtilities.getGeneratedType returns them.
				appendParameterDecls(parameters, insertLeadingComma, insertFinalComma, null, 
						(IGenericParamHolder) EmptyGenericParamHolder.INSTANCE);
			}
						
			/**
			 * Same comma rules as appendParameterDecls but writes names only, e.g. , a, b with a
			 * leading comma, which suits argument lists in calls.
			 */
			void appendParameterNames(List<? extends ITypedElement> parameters,
					boolean insertLeadingComma, boolean insertFinalComma) {
				int argCount = 0;
				// Count number of parameters that will be emitted
				for ( ITypedElement parameter : parameters ) {                
					if (ModelCodegenUtils.isExcludedFromBuild(parameter)) { 
						continue;         
					}
					argCount++;
				}
				
				int argIndex = 1;
				if (insertLeadingComma && (argCount > 0 || insertFinalComma)) {
					out.append(comma);
				}
				for ( ITypedElement parameter : parameters ) {    
					if ( ModelCodegenUtils.isExcludedFromBuild(parameter) ) {            
						continue;         
					}                 		
					out.append(parameter.getName());
					if ( argIndex < argCount || insertFinalComma ) {
						out.append(comma);
					}
					argIndex++;
				}
			}
			
			/**
			 * Same comma rules applied to model element names, skipping elements excluded from the
			 * build.
			 */
			void appendElementNames(Iterable<? extends OMAbstractModelElement> elements,
					boolean insertLeadingComma, boolean insertFinalComma) {
				int argCount = 0;
				// Count number of elements that will be emitted
				for ( OMAbstractModelElement element : elements ) {                
					if ( ModelCodegenUtils.isExcludedFromBuild(element) ) {            
						continue;         
					} 
					argCount++;
				}
				
				int argIndex = 1;
				if ( insertLeadingComma && (argCount > 0 || insertFinalComma) ) {
					out.append(comma);
				}
				for ( OMAbstractModelElement element : elements ) {
					if ( ModelCodegenUtils.isExcludedFromBuild(element) ) {            
						continue;         
					}
					out.append(element.getName());
					if ( argIndex < argCount || insertFinalComma ) {
						out.append(comma);
					}
					argIndex++;
				}
			}
			
			/**
			 * Writes set<Name>( code ) only when hasCode accepts the property text; e.g. property
			 * x + 1 with name X gives setX( then a newline, x + 1 and a space, then a newline and
			 * );. A null embedCodeDescr writes the same text without a tracked place.
			 */
			void appendSetterCall(OMAbstractModelElement element, String property, String optionalSetName, String embedCodeDescr, boolean overdrawMode) {
                if (StatechartCodeGenerator.this.hasCode(property)) {
                	codePlaceMarker.markBlockUsed();
                    out.append(indent1);
                    if (overdrawMode) {
                        out.append(shapePrefix);
                    }
                    out.append(setPrefix);
                    out.append(optionalSetName);
                    out.append(openParen);
					if (embedCodeDescr != null) {
						codePlaceMarker.beginPlace(element, embedCodeDescr);
					}
                    out.append(newline);
                    out.append(property);
                    out.append((space));
					if (embedCodeDescr != null) {
	                    codePlaceMarker.endPlace();
					}
                    out.append(closeParenLine);
                }
			}

			<T extends OMAbstractModelElement & INumericRangeControl> void appendNumericRange(T element, boolean overdrawMode) {
				// The block is written when either bound has code; a bound without code falls back
				// to the control's current getMin() or getMax(), so setRange always receives two
				// values.
				if (StatechartCodeGenerator.this.hasCode(element.getMinValue()) ||
						StatechartCodeGenerator.this.hasCode(element.getMaxValue())) {
					codePlaceMarker.markBlockUsed();
					
					out.append(openBraceLine);
	                out.append(indent3);
	                // The internal API annotation is placed on each local variable declaration
	                // inside the range block.
	                out.append("@MireMexInternalCodegenAPI");
	                out.append(minDeclStart);
                    if (StatechartCodeGenerator.this.hasCode(element.getMinValue())) {
                    	codePlaceMarker.beginPlace(element, "Minimum Value");
                        out.append(newline);
                        out.append(element.getMinValue());
                        out.append(space);
                        codePlaceMarker.endPlace();
                        out.append(semicolon);
                    } else {
                        out.append(overdrawMode ? shapePrefix : emptyString);
                        out.append(getMinCall);
                    }
                    
                    out.append(indent3);
	                out.append("@MireMexInternalCodegenAPI");
	                out.append(maxDeclStart);
                    if (StatechartCodeGenerator.this.hasCode(element.getMaxValue())) {
                    	codePlaceMarker.beginPlace(element, "Maximum Value");
                        out.append(newline);
                        out.append(element.getMaxValue());
                        out.append(space);
                        codePlaceMarker.endPlace();
                        out.append(semicolon);
                    } else {
                        out.append(overdrawMode ? shapePrefix : emptyString);
                        out.append(getMaxCall);
                    }
                    
                    out.append(indent3);
                    out.append(overdrawMode ? shapePrefix : emptyString);
                    out.append(setRangeFooter);				
				}
			}
			
			/**
			 * Falls back to defaultValue when the property has no code; e.g. an empty scale with
			 * default 1 emits setScale( 1 ) without a tracked place, while real code is tracked
			 * under descr. With neither code nor default, nothing is written.
			 */
			void appendOptionalSetter(OMAbstractModelElement element, String property, String defaultValue, String optionalSetName, String descr, boolean overdrawMode) {
				if (!StatechartCodeGenerator.this.hasCode(property)) {
					property = null;
				}
				if (property != null || defaultValue != null) {
					codePlaceMarker.markBlockUsed();
	                out.append(indent1);
	                if (overdrawMode) {
	                    out.append(shapePrefix);
	                }
	                out.append(setPrefix);
	                out.append(optionalSetName);
	                out.append(openParen);
					if (descr != null && property != null) {
						codePlaceMarker.beginPlace(element, descr);
					}
	                out.append(newline);
	                out.append(property != null ? property : defaultValue);
	                out.append((space));
					if (descr != null && property != null) {
	                    codePlaceMarker.endPlace();
					}
	                out.append(closeParenLine);
				}
			}
			
			
			// Emits the dynamic property setters of a shape, wrapped into the visibility check if the shape has visible code
			void appendVisibility(OMAbstractGraphicalElement element, boolean overdrawMode) {
				// The visibility wrapper opens only when the element has visible code; the
				// matching brace is written at the end of this method under the same test.
				if (element instanceof IVisibleCode) {
					if (StatechartCodeGenerator.this.hasCode(((IVisibleCode) element).getVisibleCode())) {
						codePlaceMarker.markBlockUsed();
						
						out.append(visibleDeclStart);
		                // A replicated embedded object presentation reads its visibility from a
		                // generated per-instance accessor _name_Visible() instead of inlining the
		                // code, so no place is tracked for it.
		                if (element instanceof OMEmbeddedObjectPresentation && ModelUtilities.isReplicated((OMEmbeddedObjectPresentation)element)) {
		                    out.append(underscore);
		                    out.append(element.getName());
		                    out.append(visibleSuffix);
		                } else {
		                	codePlaceMarker.beginPlace(element, "Visible Code");
		                    out.append(newline);
		                    out.append(((IVisibleCode)element).getVisibleCode());
		                    out.append((space));
		                    codePlaceMarker.endPlace();
		                    out.append(semicolonLine);
		                }
		                
		                out.append(indent1);
		                if (overdrawMode) {
		                    out.append(shapePrefix);
		                }
		                out.append(setVisibleBlock);
					}
				}
				// The else-if chain picks the first matching type, so the order of checks decides
				// which setters a shape gets; each appendSetterCall adds nothing when that
				// property has no code.
				if (element instanceof OMArc arc) {
					appendSetterCall(arc, arc.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(arc, arc.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(arc, arc.getZCode(), "Z", "z Code", overdrawMode);
					appendSetterCall(arc, arc.getZHeightCode(), "ZHeight", "z Height Code", overdrawMode);
					appendSetterCall(arc, arc.getDZCode(), "Dz", "dZ Code", overdrawMode);
					appendSetterCall(arc, arc.getScaleXCode(), "ScaleX", "X Scale Code", overdrawMode);
					appendSetterCall(arc, arc.getScaleYCode(), "ScaleY", "Y Scale Code", overdrawMode);
					appendSetterCall(arc, arc.getScaleZCode(), "ScaleZ", "Z Scale Code", overdrawMode);
					appendSetterCall(arc, arc.getRotationCode(), "Rotation", "Rotation Code", overdrawMode);
					appendSetterCall(arc, arc.getLineColorCode(), "LineColor", "Line Color Code", overdrawMode);
					appendSetterCall(arc, arc.getFillColorCode(), "FillColor", "Fill Color Code", overdrawMode);
					// A circle uses one Radius setter fed from the X radius code, while an ellipse
					// gets separate RadiusX and RadiusY setters.
					if (arc.isCircle()) {
						appendSetterCall(arc, arc.getRadiusXCode(), "Radius", "Radius X Code", overdrawMode);
					} else {
						appendSetterCall(arc, arc.getRadiusXCode(), "RadiusX", "Radius X Code", overdrawMode);
						appendSetterCall(arc, arc.getRadiusYCode(), "RadiusY", "Radius Y Code", overdrawMode);
					}
					appendSetterCall(arc, arc.getStartAngleCode(), "AngleStart", "Start Angle Code", overdrawMode);
					appendSetterCall(arc, arc.getAngleCode(), "Angle", "Angle Code", overdrawMode);
					appendSetterCall(arc, arc.getLineWidthCode(), "LineWidth", "Line Width Code", overdrawMode);
					appendSetterCall(arc, arc.getLineStyleCode(), "LineStyle", "Line Style Code", overdrawMode);
				} else if (element instanceof OMImage image) {
					appendSetterCall(image, image.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(image, image.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(image, image.getZCode(), "Z", "z Code", overdrawMode);
					appendSetterCall(image, image.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(image, image.getHeightCode(), "Height", "Height Code", overdrawMode);
					appendSetterCall(image, image.getScaleXCode(), "ScaleX", "X Scale Code", overdrawMode);
					appendSetterCall(image, image.getScaleYCode(), "ScaleY", "Y Scale Code", overdrawMode);
					appendSetterCall(image, image.getRotationCode(), "Rotation", "Rotation Code", overdrawMode);
					// The image index expression drives setIndex, which selects which of the
					// image's pictures is shown.
					appendSetterCall(image, image.getImageIndexExpression(), "Index", "Image Index Code", overdrawMode);
				} else if (element instanceof OMObject3D object3D) {
					appendSetterCall(object3D, object3D.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(object3D, object3D.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(object3D, object3D.getZCode(), "Z", "z Code", overdrawMode);
					appendSetterCall(object3D, object3D.getScaleCode(), "Scale", "Scale Code", overdrawMode);
					appendSetterCall(object3D, object3D.getRotationCode(), "Rotation", "Rotation Code", overdrawMode);
				} else if (element instanceof OMCADDrawing drawing) {
					appendSetterCall(drawing, drawing.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(drawing, drawing.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(drawing, drawing.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(drawing, drawing.getHeightCode(), "Height", "Height Code", overdrawMode);
					appendSetterCall(drawing, drawing.getScaleXCode(), "ScaleX", "X Scale Code", overdrawMode);
					appendSetterCall(drawing, drawing.getScaleYCode(), "ScaleY", "Y Scale Code", overdrawMode);
				} else if (element instanceof OMOval oval) {
					appendSetterCall(oval, oval.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(oval, oval.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(oval, oval.getZCode(), "Z", "z Code", overdrawMode);
					appendSetterCall(oval, oval.getRotationCode(), "Rotation", "Rotation Code", overdrawMode);
					appendSetterCall(oval, oval.getLineColorCode(), "LineColor", "Line Color Code", overdrawMode);
					appendSetterCall(oval, oval.getFillColorCode(), "FillColor", "Fill Color Code", overdrawMode);
					if (oval.isCircle()) {
						appendSetterCall(oval, oval.getRadiusXCode(), "Radius", "Radius X Code", overdrawMode);
					} else {
						appendSetterCall(oval, oval.getRadiusXCode(), "RadiusX", "Radius X Code", overdrawMode);
						appendSetterCall(oval, oval.getRadiusYCode(), "RadiusY", "Radius Y Code", overdrawMode);
					}
					appendSetterCall(oval, oval.getZHeightCode(), "ZHeight", "z Height Code", overdrawMode);
					appendSetterCall(oval, oval.getScaleXCode(), "ScaleX", "X Scale Code", overdrawMode);
					appendSetterCall(oval, oval.getScaleYCode(), "ScaleY", "Y Scale Code", overdrawMode);
					appendSetterCall(oval, oval.getScaleZCode(), "ScaleZ", "Z Scale Code", overdrawMode);
					appendSetterCall(oval, oval.getLineWidthCode(), "LineWidth", "Line Width Code", overdrawMode);
					appendSetterCall(oval, oval.getLineStyleCode(), "LineStyle", "Line Style Code", overdrawMode);
				} else if (element instanceof OMRoundRectangle rectangle) {
					appendSetterCall(rectangle, rectangle.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(rectangle, rectangle.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(rectangle, rectangle.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(rectangle, rectangle.getHeightCode(), "Height", "Height Code", overdrawMode);
					appendSetterCall(rectangle, rectangle.getScaleXCode(), "ScaleX", "X Scale Code", overdrawMode);
					appendSetterCall(rectangle, rectangle.getScaleYCode(), "ScaleY", "Y Scale Code", overdrawMode);
					appendSetterCall(rectangle, rectangle.getRadiusCode(), "Radius", "Radius Code", overdrawMode);
					appendSetterCall(rectangle, rectangle.getRotationCode(), "Rotation", "Rotation Code", overdrawMode);
					appendSetterCall(rectangle, rectangle.getLineColorCode(), "LineColor", "Line Color Code", overdrawMode);
					appendSetterCall(rectangle, rectangle.getFillColorCode(), "FillColor", "Fill Color Code", overdrawMode);
					appendSetterCall(rectangle, rectangle.getLineWidthCode(), "LineWidth", "Line Width Code", overdrawMode);
					appendSetterCall(rectangle, rectangle.getLineStyleCode(), "LineStyle", "Line Style Code", overdrawMode);
				} else if (element instanceof OMRectangle rectangle1) {
					appendSetterCall(rectangle1, rectangle1.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(rectangle1, rectangle1.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(rectangle1, rectangle1.getZCode(), "Z", "z Code", overdrawMode);
					appendSetterCall(rectangle1, rectangle1.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(rectangle1, rectangle1.getHeightCode(), "Height", "Height Code", overdrawMode);
					appendSetterCall(rectangle1, rectangle1.getZHeightCode(), "ZHeight", "z Height Code", overdrawMode);
					appendSetterCall(rectangle1, rectangle1.getScaleXCode(), "ScaleX", "X Scale Code", overdrawMode);
					appendSetterCall(rectangle1, rectangle1.getScaleYCode(), "ScaleY", "Y Scale Code", overdrawMode);
					appendSetterCall(rectangle1, rectangle1.getScaleZCode(), "ScaleZ", "Z Scale Code", overdrawMode);
					appendSetterCall(rectangle1, rectangle1.getRotationCode(), "Rotation", "Rotation Code", overdrawMode);
					appendSetterCall(rectangle1, rectangle1.getLineColorCode(), "LineColor", "Line Color Code", overdrawMode);
					appendSetterCall(rectangle1, rectangle1.getFillColorCode(), "FillColor", "Fill Color Code", overdrawMode);
					appendSetterCall(rectangle1, rectangle1.getLineWidthCode(), "LineWidth", "Line Width Code", overdrawMode);
					appendSetterCall(rectangle1, rectangle1.getLineStyleCode(), "LineStyle", "Line Style Code", overdrawMode);
				} else if (element instanceof OMText text) {
					appendSetterCall(text, text.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(text, text.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(text, text.getZCode(), "Z", "z Code", overdrawMode);
					appendSetterCall(text, text.getScaleXCode(), "ScaleX", "X Scale Code", overdrawMode);
					appendSetterCall(text, text.getScaleYCode(), "ScaleY", "Y Scale Code", overdrawMode);
					appendSetterCall(text, text.getRotationCode(), "Rotation", "Rotation Code", overdrawMode);
					appendSetterCall(text, text.getColorCode(), "Color", "Color Code", overdrawMode);
					appendSetterCall(text, text.getTextCode(), "Text", "Text Code", overdrawMode);
					appendSetterCall(text, text.getFontCode(), "Font", "Font Code", overdrawMode);
					appendSetterCall(text, text.getAlignmentCode(), "Alignment", "Alignment Code", overdrawMode);
				} else if (element instanceof OMLine line) {
					appendSetterCall(line, line.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(line, line.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(line, line.getZCode(), "Z", "z Code", overdrawMode);
					appendSetterCall(line, line.getDXCode(), "Dx", "dX Code", overdrawMode);
					appendSetterCall(line, line.getDYCode(), "Dy", "dY Code", overdrawMode);
					appendSetterCall(line, line.getDZCode(), "Dz", "dZ Code", overdrawMode);
					appendSetterCall(line, line.getZHeightCode(), "ZHeight", "z Height Code", overdrawMode);
					appendSetterCall(line, line.getScaleXCode(), "ScaleX", "X Scale Code", overdrawMode);
					appendSetterCall(line, line.getScaleYCode(), "ScaleY", "Y Scale Code", overdrawMode);
					appendSetterCall(line, line.getScaleZCode(), "ScaleZ", "Z Scale Code", overdrawMode);
					appendSetterCall(line, line.getRotationCode(), "Rotation", "Rotation Code", overdrawMode);
					appendSetterCall(line, line.getLineColorCode(), "Color", "Line Color Code", overdrawMode);
					appendSetterCall(line, line.getLineWidthCode(), "LineWidth", "Line Width Code", overdrawMode);
					appendSetterCall(line, line.getLineStyleCode(), "LineStyle", "Line Style Code", overdrawMode);
				} else if (element instanceof OMPolyline polyline) {
					appendSetterCall(polyline, polyline.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(polyline, polyline.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(polyline, polyline.getZCode(), "Z", "z Code", overdrawMode);
					appendSetterCall(polyline, polyline.getZHeightCode(), "ZHeight", "z Height Code", overdrawMode);
					appendSetterCall(polyline, polyline.getScaleXCode(), "ScaleX", "X Scale Code", overdrawMode);
					appendSetterCall(polyline, polyline.getScaleYCode(), "ScaleY", "Y Scale Code", overdrawMode);
					appendSetterCall(polyline, polyline.getScaleZCode(), "ScaleZ", "Z Scale Code", overdrawMode);
					appendSetterCall(polyline, polyline.getRotationCode(), "Rotation", "Rotation Code", overdrawMode);
					appendSetterCall(polyline, polyline.getLineColorCode(), "LineColor", "Line Color Code", overdrawMode);
					appendSetterCall(polyline, polyline.getFillColorCode(), "FillColor", "Fill Color Code", overdrawMode);
					appendSetterCall(polyline, polyline.getLineWidthCode(), "LineWidth", "Line Width Code", overdrawMode);
					appendSetterCall(polyline, polyline.getLineStyleCode(), "LineStyle", "Line Style Code", overdrawMode);
					appendSetterCall(polyline, polyline.getPointsCode(), "NPoints", "Points Code", overdrawMode);
					// Each coordinate offset runs in its own loop over all points, so the dX, dY
					// and dZ code is evaluated once per point with indexPt bound to that point's
					// index.
					if (StatechartCodeGenerator.this.hasCode(polyline.getDXCode())) {
						codePlaceMarker.markBlockUsed();
						out.append(pointLoopStart);
						if (overdrawMode) {
							out.append(shapePrefix);
						}
						out.append(pointLoopHeader);
						if (overdrawMode) {
							out.append(shapePrefix);
						}
						out.append(setPointDxPrefix);
						codePlaceMarker.beginPlace(polyline, "dX Code");
						out.append(newline);
						out.append(polyline.getDXCode());
						out.append(space);
						codePlaceMarker.endPlace();
						out.append(pointDxEnd);
					}
					if (StatechartCodeGenerator.this.hasCode(polyline.getDYCode())) {
						codePlaceMarker.markBlockUsed();
						out.append(pointLoopStart);
						if (overdrawMode) {
							out.append(shapePrefix);
						}
						out.append(pointLoopHeader);
						if (overdrawMode) {
							out.append(shapePrefix);
						}
						out.append(setPointDyPrefix);
						codePlaceMarker.beginPlace(polyline, "dY Code");
						out.append(newline);
						out.append(polyline.getDYCode());
						out.append(space);
						codePlaceMarker.endPlace();
						out.append(pointDyEnd);
					}
					if (StatechartCodeGenerator.this.hasCode(polyline.getDZCode())) {
						codePlaceMarker.markBlockUsed();
						out.append(pointLoopStart);
						if (overdrawMode) {
							out.append(shapePrefix);
						}
						out.append(pointLoopHeader);
						if (overdrawMode) {
							out.append(shapePrefix);
						}
						out.append(setPointDzPrefix);
						codePlaceMarker.beginPlace(polyline, "dZ Code");
						out.append(newline);
						out.append(polyline.getDZCode());
						out.append(space);
						codePlaceMarker.endPlace();
						out.append(pointDyEnd);
					}
				} else if (element instanceof OMGroup group) {
					appendSetterCall(group, group.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(group, group.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(group, group.getZCode(), "Z", "z Code", overdrawMode);
					appendSetterCall(group, group.getScaleXCode(), "ScaleX", "X Scale Code", overdrawMode);
					appendSetterCall(group, group.getScaleYCode(), "ScaleY", "Y Scale Code", overdrawMode);
					appendSetterCall(group, group.getScaleZCode(), "ScaleZ", "Z Scale Code", overdrawMode);
					appendSetterCall(group, group.getRotationYCode(), "RotationY", "Rotation Y Code", overdrawMode);
					appendSetterCall(group, group.getRotationXCode(), "RotationX", "Rotation X Code", overdrawMode);
					appendSetterCall(group, group.getRotationCode(), "RotationZ", "Rotation Code", overdrawMode);
				} else if (element instanceof OMEmbeddedObjectPresentation presentation) {
					// Position and rotation setters are skipped when ModelUtilities.isInSpace
					// reports true for the presentation's owner; scale is written only for
					// explicitly defined scale types and defaults to 1.
					if (!ModelUtilities.isInSpace(presentation.getOwner())) {
						appendSetterCall(presentation, presentation.getXCode(), "X", "x Code", overdrawMode);
						appendSetterCall(presentation, presentation.getYCode(), "Y", "y Code", overdrawMode);
						appendSetterCall(presentation, presentation.getZCode(), "Z", "z Code", overdrawMode);
						appendSetterCall(presentation, presentation.getRotationCode(), "Rotation", "Rotation Code", overdrawMode);
					}
					if (presentation.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY) {
						appendOptionalSetter(presentation, presentation.getScaleCode(), "1", "Scale", "Scale Code", overdrawMode);
					}
				} else if (element instanceof OMCamera3D camera) {
					appendSetterCall(camera, camera.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(camera, camera.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(camera, camera.getZCode(), "Z", "z Code", overdrawMode);
					appendSetterCall(camera, camera.getRotationXCode(), "RotationX", "Rotation X Code", overdrawMode);
					appendSetterCall(camera, camera.getRotationZCode(), "RotationZ", "Rotation Z Code", overdrawMode);
				} else if (element instanceof OMLight3D light) {
					appendSetterCall(light, light.getEnabledCode(), "Enabled", "Enabled Code", overdrawMode);
					// Point and spot lights get position setters, directional and spot lights get
					// angle setters, so a spot light receives both groups and other types receive
					// neither.
					switch (light.getLightType()) {
						case point:
						case spot:
							appendSetterCall(light, light.getXCode(), "X", "x Code", overdrawMode);
							appendSetterCall(light, light.getYCode(), "Y", "y Code", overdrawMode);
							appendSetterCall(light, light.getZCode(), "Z", "z Code", overdrawMode);
							break;
						default:
							break;
					}
					switch (light.getLightType()) {
						case directional:
						case spot:
							appendSetterCall(light, light.getAngleXCode(), "AngleX", "Angle X Code", overdrawMode);
							appendSetterCall(light, light.getAngleZCode(), "AngleZ", "Angle Z Code", overdrawMode);
							break;
						default:
							break;
					}
				} else if (element instanceof OMButton button) {
					appendSetterCall(button, button.getEnableExpression(), "Enabled", "Enable Expression", overdrawMode);
					appendSetterCall(button, button.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(button, button.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(button, button.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(button, button.getHeightCode(), "Height", "Height Code", overdrawMode);
					appendSetterCall(button, button.getTextColorCode(), "TextColor", "Text Color Code", overdrawMode);
					appendSetterCall(button, button.getFontCode(), "Font", "Font Code", overdrawMode);
					appendSetterCall(button, button.getLabelCode(), "Text", "Label Code", overdrawMode);
				} else if (element instanceof OMCheckBox checkBox) {
					appendSetterCall(checkBox, checkBox.getEnableExpression(), "Enabled", "Enable Expression", overdrawMode);
					appendSetterCall(checkBox, checkBox.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(checkBox, checkBox.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(checkBox, checkBox.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(checkBox, checkBox.getHeightCode(), "Height", "Height Code", overdrawMode);
					appendSetterCall(checkBox, checkBox.getTextColorCode(), "TextColor", "Text Color Code", overdrawMode);
					appendSetterCall(checkBox, checkBox.getFontCode(), "Font", "Font Code", overdrawMode);
					appendSetterCall(checkBox, checkBox.getLabelCode(), "Text", "Label Code", overdrawMode);
				} else if (element instanceof OMEditBox editBox) {
					appendSetterCall(editBox, editBox.getEnableExpression(), "Enabled", "Enable Expression", overdrawMode);
					appendSetterCall(editBox, editBox.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(editBox, editBox.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(editBox, editBox.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(editBox, editBox.getHeightCode(), "Height", "Height Code", overdrawMode);
					appendSetterCall(editBox, editBox.getFillColorCode(), "FillColor", "Fill Color Code", overdrawMode);
					appendSetterCall(editBox, editBox.getTextColorCode(), "TextColor", "Text Color Code", overdrawMode);
					appendSetterCall(editBox, editBox.getFontCode(), "Font", "Font Code", overdrawMode);
					// The numeric range applies to an edit box only when its linked value type is
					// int or double; text boxes get no min and max.
					String valueType = ModelCodegenUtils.getControlValueType((IVariableLinkable) editBox);
					if ("ShapeControl.TYPE_INT".equals(valueType) || "ShapeControl.TYPE_DOUBLE".equals(valueType)) {
						appendNumericRange(editBox, overdrawMode);
					}
				} else if (element instanceof OMRadioButtons buttons) {
					appendSetterCall(buttons, buttons.getEnableExpression(), "Enabled", "Enable Expression", overdrawMode);
					appendSetterCall(buttons, buttons.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(buttons, buttons.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(buttons, buttons.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(buttons, buttons.getHeightCode(), "Height", "Height Code", overdrawMode);
					appendSetterCall(buttons, buttons.getTextColorCode(), "TextColor", "Text Color Code", overdrawMode);
					appendSetterCall(buttons, buttons.getFontCode(), "Font", "Font Code", overdrawMode);
				} else if (element instanceof OMComboBox comboBox) {
					appendSetterCall(comboBox, comboBox.getEnableExpression(), "Enabled", "Enable Expression", overdrawMode);
					appendSetterCall(comboBox, comboBox.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(comboBox, comboBox.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(comboBox, comboBox.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(comboBox, comboBox.getHeightCode(), "Height", "Height Code", overdrawMode);
					appendSetterCall(comboBox, comboBox.getFillColorCode(), "FillColor", "Fill Color Code", overdrawMode);
					appendSetterCall(comboBox, comboBox.getTextColorCode(), "TextColor", "Text Color Code", overdrawMode);
				} else if (element instanceof OMListBox listBox) {
					appendSetterCall(listBox, listBox.getEnableExpression(), "Enabled", "Enable Expression", overdrawMode);
					appendSetterCall(listBox, listBox.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(listBox, listBox.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(listBox, listBox.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(listBox, listBox.getHeightCode(), "Height", "Height Code", overdrawMode);
					appendSetterCall(listBox, listBox.getFillColorCode(), "FillColor", "Fill Color Code", overdrawMode);
					appendSetterCall(listBox, listBox.getTextColorCode(), "TextColor", "Text Color Code", overdrawMode);
				} else if (element instanceof OMFileChooser chooser) {
					appendSetterCall(chooser, chooser.getEnableExpression(), "Enabled", "Enable Expression", overdrawMode);
					appendSetterCall(chooser, chooser.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(chooser, chooser.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(chooser, chooser.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(chooser, chooser.getHeightCode(), "Height", "Height Code", overdrawMode);
					appendSetterCall(chooser, chooser.getFillColorCode(), "FillColor", "Fill Color Code", overdrawMode);
					appendSetterCall(chooser, chooser.getTextColorCode(), "TextColor", "Text Color Code", overdrawMode);
				} else if (element instanceof OMSlider slider) {
					appendSetterCall(slider, slider.getEnableExpression(), "Enabled", "Enable Expression", overdrawMode);
					appendSetterCall(slider, slider.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(slider, slider.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(slider, slider.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(slider, slider.getHeightCode(), "Height", "Height Code", overdrawMode);
					appendNumericRange(slider, overdrawMode);
				} else if (element instanceof OMProgressBar bar) {
					appendSetterCall(bar, bar.getEnableExpression(), "Enabled", "Enable Expression", overdrawMode);
					appendSetterCall(bar, bar.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(bar, bar.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(bar, bar.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(bar, bar.getHeightCode(), "Height", "Height Code", overdrawMode);
					appendNumericRange(bar, overdrawMode);
					appendSetterCall(bar, bar.getValueCode(), "Value", "Value Code", overdrawMode);
					// The percentage block is written only when the progress string is shown and
					// has code; the setter inside it calls markBlockUsed.
					if (bar.isShowProgressString()) {
						if (StatechartCodeGenerator.this.hasCode(bar.getProgressStringCode())) {
							out.append(percentBlockStart);
							if (overdrawMode) {
								out.append(shapePrefix);
							}
							out.append(percentValueRest);
							if (overdrawMode) {
								out.append(shapePrefix);
							}
							out.append(getPercentCall);
							appendSetterCall(bar, bar.getProgressStringCode(), "ProgressString", "Progress String Code", overdrawMode);
							out.append(percentBlockEnd);
						}
					} else {
						// When the progress string is hidden, setProgressString( null ) is written
						// with the literal null as code and a null description, so no place is
						// tracked.
						appendSetterCall(bar, "null", "ProgressString", null, overdrawMode);
					}
					appendSetterCall(bar, bar.getDeterminateCode(), "Determinate", "Determinate Code", overdrawMode);
				} else if (element instanceof OMAbstractChart chart) {
					appendSetterCall(chart, chart.getXCode(), "X", "x Code", overdrawMode);
					appendSetterCall(chart, chart.getYCode(), "Y", "y Code", overdrawMode);
					appendSetterCall(chart, chart.getWidthCode(), "Width", "Width Code", overdrawMode);
					appendSetterCall(chart, chart.getHeightCode(), "Height", "Height Code", overdrawMode);
				} else if (element instanceof OMAbstractAreaMarkup markup) {
					appendSetterCall(markup, markup.getLineColorCode(), "LineColor", "Line Color Code", overdrawMode);
					appendSetterCall(markup, markup.getFillColorCode(), "FillColor", "Fill Color Code", overdrawMode);
					appendSetterCall(markup, markup.getLineWidthCode(), "LineWidth", "Line Width Code", overdrawMode);
					appendSetterCall(markup, markup.getLineStyleCode(), "LineStyle", "Line Style Code", overdrawMode);
				} else if (element instanceof OMPath path) {
					appendSetterCall(path, path.getLineColorCode(), "LineColor", "Line Color Code", overdrawMode);
					switch (path.getPathType()) {
						case dashedLine:
						case line:
							appendSetterCall(path, path.getLineWidthCode(), "LineWidth", "Line Width Code", overdrawMode);
							break;
						default:
							break;
					}
				} else if (element instanceof OMAbstractWall wall) {
					appendSetterCall(wall, wall.getLineColorCode(), "Color", "Line Color Code", overdrawMode);
					appendSetterCall(wall, wall.getLineWidthCode(), "LineWidth", "Line Width Code", overdrawMode);
				} else if (element instanceof OMFlowStatistics statistics) {
					appendSetterCall(statistics, statistics.getLineColorCode(), "Color", "Line Color Code", overdrawMode);
				} else if (element instanceof OMTargetLine targetLine) {
					appendSetterCall(targetLine, targetLine.getLineColorCode(), "Color", "Line Color Code", overdrawMode);
				} else if (element instanceof OMAbstractLevelLineElement levelLine) {
					appendSetterCall(levelLine, levelLine.getLineColorCode(), "LineColor", "Line Color Code", overdrawMode);
				} else if (element instanceof OMPointNode node) {
					appendSetterCall(node, node.getColorCode(), "FillColor", "Color Code", overdrawMode);
				} else if (element instanceof OMRackStorage storage) {
					appendSetterCall(storage, storage.getLineColorCode(), "FrameColor", "Line Color Code", overdrawMode);
					// Drive-through racks have no shelves color setter; other rack types get one
					// from the fill color code.
					if (storage.getRackType() != RackTypeEnum.DRIVE_THROUGH) {
						appendSetterCall(storage, storage.getFillColorCode(), "ShelvesColor", "Fill Color Code", overdrawMode);
					}
				} else if (element instanceof OMCrane crane) {
					appendSetterCall(crane, crane.getColorCode(), "Color", "Crane color code", overdrawMode);
					appendSetterCall(crane, crane.getCabinColorCode(), "CabinColor", "Crane cabin color code", overdrawMode);
				} else if (element instanceof OMOverheadCrane overheadCrane) {
					appendSetterCall(overheadCrane, overheadCrane.getColorCode(), "Color", "Crane color code", overdrawMode);
					appendSetterCall(overheadCrane, overheadCrane.getTrolleyColorCode(), "TrolleyColor", "Crane trolley color code", overdrawMode);
				} else if (element instanceof OMOverheadCraneBridge bridge) {
					appendSetterCall(bridge, bridge.getColorCode(), "BridgeColor", "Crane color code", overdrawMode);
				} else if (element instanceof OMAbstractFluidMarkup fluidMarkup) {
					appendSetterCall(fluidMarkup, fluidMarkup.getLineColorCode(), "Color", "Line Color Code", overdrawMode);
				} else if (element instanceof OMStorage storage1) {
					appendSetterCall(storage1, storage1.getLineColorCode(), "LineColor", "Line Color Code", overdrawMode);
					appendSetterCall(storage1, storage1.getFillColorCode(), "FillColor", "Fill Color Code", overdrawMode);
				} else if (element instanceof OMAbstractGISMarkup) {
					if (element instanceof ILineColorable) {
						appendSetterCall(element, ((ILineColorable) element).getLineColorCode(), "LineColor", "Line Color Code", overdrawMode);
					}
					if (element instanceof IFillable) {
						appendSetterCall(element, ((IFillable) element).getFillColorCode(), "FillColor", "Fill Color Code", overdrawMode);
					}
					if (element instanceof OMGISPoint) {
						appendSetterCall(element, ((OMGISPoint) element).getRadiusCode(), "Radius", "Radius Code", overdrawMode);
					}
					OMAbstractGISMarkup gisMarkup = (OMAbstractGISMarkup) element;
					appendSetterCall(gisMarkup, gisMarkup.getLineWidthCode(), "LineWidth", "Line Width Code", overdrawMode);
					appendSetterCall(gisMarkup, gisMarkup.getLineStyleCode(), "LineStyle", "Line Style Code", overdrawMode);
				} else if (element instanceof IMaterialElement) {
					if (element instanceof ILineColorable) {
						appendSetterCall(element, ((ILineColorable) element).getLineColorCode(), "LineColor", "Line Color Code", overdrawMode);
					}
					if (element instanceof IFillable) {
						appendSetterCall(element, ((IFillable) element).getFillColorCode(), "FillColor", "Fill Color Code", overdrawMode);
					}
				} else if (element instanceof OMElevator) {
					appendSetterCall(element, ((OMElevator) element).getWallColorCode(), "WallColor", "Wall Color Code", overdrawMode);
					appendSetterCall(element, ((OMElevator) element).getPlatformColorCode(), "PlatformColor", "Platform Color Code", overdrawMode);
				}
				// Closes the if ( _visible ) block opened at the start; repeating the same test
				// ensures the brace appears exactly when the block was opened.
				if (element instanceof IVisibleCode && StatechartCodeGenerator.this.hasCode(((IVisibleCode) element).getVisibleCode())) {
					out.append(blockCloseTab);
				}
			}
			

			/**
			 * A value is returned only when no target variable name is given and the parameter is
			 * a method-like parameter that is not an action; otherwise the code is assigned to
			 * valuePropertyName or written as a statement.
			 */
			public <T extends OMAbstractModelElement & IAgentInstanceContext> void appendParamCode(
					T e, String code
					, OMActiveObjectClass owner
					, OMParameter param, ICodeValue value, String valuePropertyName, int indent, IGenericParamHolder<T> genericParamHolder) {
				boolean isMethod = ModelUtilities.isMethod(param);
				boolean isAction = ModelUtilities.isAction(param);
				appendParamCodeBody(e, code, owner, param, value, valuePropertyName, indent, valuePropertyName == null && isMethod && !isAction, genericParamHolder);
			}
	        
	        /**
	         * For an int parameter with no target name and a returned value the output is int
	         * _value; _value = code; return _value;. Actions write the code as a bare statement.
	         * Arrayed values are wrapped in new HyperArray( new double[] code, dims ). Unit-valued
	         * parameters get a conversion line when the value's unit differs from the parameter's
	         * unit.
	         */
	        public <T extends OMAbstractModelElement & IAgentInstanceContext> void
	        		appendParamCodeBody(T e, String code
	        		, OMActiveObjectClass owner
	        		, OMParameter param, ICodeValue value, String valuePropertyName
	        		, int indent, boolean returnValue, IGenericParamHolder<T> genericParamHolder
	        		) {
	            // A value without code is treated as absent, so resolveValue below decides what to
	            // write.
	            if (value != null) {
	                if (!StatechartCodeGenerator.this.hasCodeValue(value)) {
	                    value = null;
	                }
	            }
	            
	            ModelUtilities.isMethod(param);
	            boolean isAction = ModelUtilities.isAction(param);
	            boolean emitSemicolon = true;
	            
	            // If the value cannot be returned, it is emitted as a statement without assignment
	            if (returnValue) {
	                // When the value cannot be returned, the code is written as an action without
	                // a trailing semicolon.
	                returnValue = !isDynamicReturnArray(param, value);
	                if (!returnValue) {
	                    isAction = true;
	                    emitSemicolon = false;
	                }
	            }
	            
	            // HyperArray wrapping applies only to non-action parameters whose value
	            // ModelUtilitiesCore reports as an arrayed expression.
	            boolean isHyperArray = !isAction && ModelUtilitiesCore.isArrayedExpression(param, value);
	            String type = ModelUtilities.getGeneratedType(param);
	            // In build mode a parameter without a declared type is typed as Object, so the
	            // generated local declaration remains valid Java.
	            if ((type == null || type.trim().length() == 0) && isBuildMode()) {
	                type = objectType;
	            }
	            // Generic placeholders are substituted when a local _value will be declared, or
	            // when a non-HyperArray array type is used for its initializer.
	            if ((valuePropertyName == null && !isAction || !isHyperArray && type.contains("[]")) && genericParamHolder != null) {
	                type = genericParamHolder.substituteGenericForType(type, e);
	            }
	            // With no target name, a typed local named _value is declared first and then
	            // receives the value.
	            if (valuePropertyName == null && !isAction) {
	                valuePropertyName = "_value";
	                out.append(newline);
	                out.append(StringUtilities.getIndent(indent));
	                out.append(type);
	                out.append((space));
	                out.append(valuePropertyName);
	                out.append(semicolon);
	            }
	            out.append(newline);
	            out.append(StringUtilities.getIndent(indent));
	            if (!isAction) {
	                out.append(valuePropertyName);
	                out.append(assignOp);
	            }
	            if (isHyperArray) {
	                out.append(hyperArrayNew);
	            } else if (type.contains("[]")) {
					out.append(CommonCodegenUtils.
	                  	processArrayInitializer(value, type));
				}
	            
	            // The code is tracked only when both an element and a place description are given.
	            if (e != null && code != null) {
	            	codePlaceMarker.beginPlace(e, code);                
	                
	                out.append(newline);
	            }
	            // resolveValue supplies the text written when the value was cleared above.
	            ICodeValue resolvedValue = resolveValue(owner, param, value);
	            out.append(resolvedValue == null ? null : ModelCodegenUtils.getCodeValueText(resolvedValue));
	            if (e != null && code != null) {
	                out.append((space));
	            	codePlaceMarker.endPlace();
	            }

	            out.append(newline);
	            if (isHyperArray) {
	                out.append(comma);
	                out.append(ModelCodegenUtils.joinReferenceNames(param.getDimensionReferences()));
	                out.append(closeParenSpace);
	            }
	            if (emitSemicolon) {
	                out.append(semicolon);
	            }
	            
	            boolean unitConvert = false;
	            IUnitEnum unitFrom = null;
	            IUnitEnum unitTo = null;
	            // Conversion applies only to assigned values of a parameter with units whose value
	            // carries its own unit; e.g. a value in minutes for a parameter in seconds yields
	            // _value = MINUTES_CONST.convertTo( _value, SECONDS_CONST ); with the engine
	            // constants for those units.
	            if (!isAction && param.getUnitType() != UnitType.NONE && value instanceof ICodeUnitValue) {
	                unitFrom = ModelUtilities.getParameterUnitOfValue(owner, param);
	                unitTo = ((ICodeUnitValue)value).getUnit();
	                unitConvert = unitTo != unitFrom;
	            }
	            
	            if (unitConvert) {
	                out.append(newline);
	                out.append(StringUtilities.getIndent(indent));
	                out.append(valuePropertyName);
	                out.append(assignOp);
	                out.append(ModelCodegenUtils.getEngineUnitConstant(unitTo));
	                out.append(convertToOpen);
	                out.append(valuePropertyName);
	                out.append(comma);
	                out.append(ModelCodegenUtils.getEngineUnitConstant(unitFrom));
	                out.append(closeParenSemi);
	            }
	            
	            // The return is written after the conversion, so the converted value is returned.
	            if (returnValue) {
	                out.append(newline);
	                out.append(StringUtilities.getIndent(indent));
	                out.append(returnKeyword);
	                out.append(valuePropertyName);
	                out.append(semicolon);
	            }
	        }
	        
	        public <T extends OMAbstractModelElement, U extends IUnitEnum> String appendUnitValueDecl(
	    			T element, String name, Function<T, ICodeUnitValue<?, U>> getUnitValue, U targetUnit, int indent) {
	        	// The local name is the sanitized property name with a leading underscore and an
	        	// _xjal suffix, and it is returned so callers can refer to the declared double.
	        	String localName = "_" + ModelCodegenUtils.sanitizeIdentifier(name)+ "_xjal"; 
	        	
	            ICodeUnitValue<?, ?> unitValue = (ICodeUnitValue<?, ?>) getUnitValue.apply(element);
	            
	            out.append(newline);
	            out.append(StringUtilities.getIndent(indent));
	            out.append(doubleType);
	            out.append(localName);
	            out.append(assignOp);
	            
                codePlaceMarker.beginPlace(element, name);                
                
                out.append(newline);
                out.append(ModelCodegenUtils.getCodeValueText(unitValue));
                out.append((space));
                
            	codePlaceMarker.endPlace();
	            
	            out.append(newline);
	            out.append(StringUtilities.getIndent(indent));
	            out.append(semicolon);
	            
	            // Unit constants are compared by identity; only a differing unit adds the
	            // conversion line that reassigns the local using the source and target unit
	            // constants.
	            if (targetUnit != unitValue.getUnit()) {
	                out.append(newline);
	                out.append(StringUtilities.getIndent(indent));
	                out.append(localName);
	                out.append(assignOp);
	                out.append(ModelCodegenUtils.getEngineUnitConstant(unitValue.getUnit()));
	                out.append(convertToOpen);
	                out.append(localName);
	                out.append(comma);
	                out.append(ModelCodegenUtils.getEngineUnitConstant(targetUnit));
	                out.append(closeParenSemi);
	            }
	            
	            return localName;
	        }
	        
	        // Declares a local variable holding a lambda "p -> value" for the property value,
	        // converting values with units to the standard unit
	        public String appendPropertyValueDecl(OMAbstractModelElement element, String propertyType, 
	        		String p, boolean overdrawMode, String propertyName, int indent) {
	        	// The local is typed with propertyType and named after the property, e.g.
	        	// _Speed_xjal for a property named Speed, assuming sanitizing leaves such a name
	        	// unchanged.
	        	String localName = "_" + ModelCodegenUtils.sanitizeIdentifier(propertyName) + "_xjal";
	        	
	            Object propertyValue = ModelUtilities.getPropertyValue(element, propertyName);
	            out.append(newline);
	            out.append(StringUtilities.getIndent(indent));
	            out.append(propertyType);
	            out.append((space));
	            out.append(localName);
	            out.append(assignOp);
	            // A missing or empty value declares the local as null, so callers receive a usable
	            // name either way.
	            if (propertyValue == null || propertyValue instanceof ICodeValue && isEmptyValue((ICodeValue)propertyValue)) {
	                out.append(nullStatement);
	                return localName;
	            }
	            String propertyValueText;
	            if (propertyValue instanceof ICodeValue) {
	            	propertyValueText = ModelCodegenUtils.getCodeValueText((ICodeValue)propertyValue);
	            } else {
	            	propertyValueText = (String)propertyValue;
	            }
	            out.append(p);
	            out.append(lambdaArrow);
	            
	            // A block body is used unless in overdraw mode with a plain value; e.g. overdraw
	            // with code c gives p -> c ;, while a unit value gives p -> { double _value = c ;
	            // ... return _value;}; with a conversion to the standard unit when needed.
	            boolean hasBlock = !(overdrawMode && !(propertyValue instanceof ICodeUnitValue)); 
	            if (hasBlock) {
	                out.append(openBrace);
	            }
	            if (propertyValue instanceof ICodeUnitValue) {	            
	                indent += 2;
	                out.append(newline);
	                out.append(StringUtilities.getIndent(indent));
	                out.append(doubleValueDecl);
	            }
            	codePlaceMarker.beginPlace(element, propertyName);                
                
                out.append(newline);
	            out.append(propertyValueText);
	            out.append((space));
	            
            	codePlaceMarker.endPlace();
	            
	            out.append(newline);
	            out.append(StringUtilities.getIndent(indent));
	            out.append(semicolon);
	            if (propertyValue instanceof ICodeUnitValue) {
	            	ICodeUnitValue value = (ICodeUnitValue)propertyValue;
	                IUnitEnum from = value.getUnit();
	                IUnitEnum to = ModelCodegenUtils.getStandardUnit(from);
	                if (from != to) {
	                    out.append(newline);
	                    out.append(StringUtilities.getIndent(indent));
	                    out.append(valueAssign);
	                    out.append(ModelCodegenUtils.getEngineUnitConstant(from));
	                    out.append(convertValueOpen);
	                    out.append(ModelCodegenUtils.getEngineUnitConstant(to));
	                    out.append(closeParenSemi);
	                }
	                out.append(newline);
	                out.append(StringUtilities.getIndent(indent));
	                out.append(returnValue);
	            }
	            if (hasBlock) {
	                out.append(closeBraceSemi);
	            }
	            return localName;
	        }	            		
			
	 		/**
	 		 * Writes the parameter's type, or Object in build mode when it has none; the type is
	 		 * tracked as a code place unless doTrack is false or the parameter's modificator is
	 		 * ACTION.
	 		 */
	 		public void appendParameterType(OMParameter parameter, boolean doTrack) {
	            String type = ModelUtilities.getGeneratedType(parameter);
	            if ((type == null || type.trim().length() == 0) && isBuildMode()) {
	                out.append(objectType);
	            } else {
	            	if (doTrack && parameter.getModificator() == ModificatorEnum.ACTION) {
	            		doTrack = false;
	            	}
	                if (doTrack) {
	                	codePlaceMarker.beginPlace(parameter, "Type");
	                    out.append(newline);
	                }
	                out.append(type);
	                if (doTrack) {
	                    out.append((space));
	                    codePlaceMarker.endPlace();
	                }
	            }
	        }
			
			/**
			 * Writes the statement that copies a control's value into its linked variable, then
			 * the control's action code. The linked variable is a HyperArray element, a scalar
			 * parameter with a set_ method, or a plain field. The value is converted between
			 * String, int and double as the two types require.
			 */
			public void appendControlSetter(OMControl owner, String typeName) {
	            String linkedTypeName = owner instanceof IVariableLinkable
	                    ? ModelCodegenUtils.getLinkedVariableType((IVariableLinkable)owner) : null;
	            if (linkedTypeName != null && typeName != null) {
	                OMVariableReference link = ((IVariableLinkable)owner).getLink();
	                OMVariable variable = link.getVariable();
	                String linkName = link.getCompoundName();

	                // A parameter whose generated type has a bracket after position 0, such as
	                // double[], counts as an array and is assigned directly instead of through
	                // set_.
	                boolean is_set = variable instanceof OMParameter
	                        && ModelUtilities.getGeneratedType((OMParameter)variable).indexOf('[') > 0;
	                String index = ModelCodegenUtils.getHyperArrayIndex(variable, linkName);
	                
	                // A HyperArray link writes the base name before its first bracket and calls
	                // .set( value, index ).
	                if (index != null) {
	                    out.append(indentTabs);
	                    out.append(linkName.substring(0, linkName.indexOf('[')));
	                    out.append(setCallOpen);
	                } else if (variable instanceof OMParameter && !is_set) {
	                    out.append(indent8);
	                    // The prefix is the link name minus the variable name; e.g. link
	                    // agent.speed with name speed gives agent.set_speed( value );, and
	                    // Math.max keeps the cut from going negative.
	                    out.append(linkName.substring(0, Math.max(0, linkName.length() - variable.getName().length())));
	                    out.append(setUnderscore);
	                    out.append(variable.getName());
	                    out.append(openParenSpace);
	                } else {
	                    out.append(indent8);
	                    out.append(linkName);
	                    out.append(assignOp);
	                }
	                
	                // String controls parse into double or int links; a String link receives
	                // String.valueOf(value); a double control feeding an int link is cast; all
	                // other pairs pass value unchanged.
	                if ("String".equals(typeName)) {
	                    if ("double".equals(linkedTypeName)) {
	                        out.append(parseDoubleExpr);
	                    } else if ("int".equals(linkedTypeName)) {
	                        out.append(parseIntExpr);
	                    } else {
	                        out.append(valueName);
	                    }
	                } else if ("String".equals(linkedTypeName)) {
	                    out.append(stringValueOfExpr);
	                } else if ("int".equals(linkedTypeName) && "double".equals(typeName)) {
	                    out.append(intCastExpr);
	                } else {
	                    out.append(valueName);
	                }
	                
	                if (index != null) {
	                    out.append(comma);
	                    out.append(index);
	                    out.append(closeParenSemi);
	                } else if (variable instanceof OMParameter && !is_set) {
	                    out.append(closeParenSemi);
	                } else {
	                    out.append(semicolon);
	                }
	                
	                // Assigning an array parameter directly bypasses its change handler, so when
	                // it has on-change code a comment built from
	                // CodegenMessages.arrayParameterOnChangeNote is appended inline.
	                if (is_set && hasCode(((OMParameter)variable).getOnChangeCode())) {
	                    out.append(blockCommentOpen);
	                    out.append(String.format(CodegenMessages.arrayParameterOnChangeNote,
	                            variable.getParent() != null ? variable.getParent().getName() : "?",
	                            variable.getName(), owner.getName()));
	                    out.append(blockCommentClose);
	                }
	            }

	            // Action code runs in a block that declares self as the control, using .get( index
	            // ) on replicated controls so self is the current copy.
	            if (hasCode(owner.getActionCode())) {
	                out.append(openBraceSpace);
	                out.append(indent10);
	                out.append(ModelCodegenUtils.getShapeClassName(owner));
	                out.append(selfAssign);
	                out.append(owner.getName());
	                if (ModelUtilities.isReplicated(owner)) {
	                    out.append(getIndexCall);
	                }
	                out.append(semicolon);

	                codePlaceMarker.beginPlace(owner, "Control Action Code");
	                out.append(newline);
	                out.append(owner.getActionCode());
	                out.append((space));
	                codePlaceMarker.endPlace();
	                out.append(closeInline);
	            }
	        }	
	        
	        /**
	         * A constant is emitted only for a non-null color without a predefined name; e.g. an
	         * element named box with key Fill_Color gives _box_Fill_Color = code;.
	         */
	        public void appendColorConstant(OMAbstractGraphicalElement element, String propertyName, Integer rgb, String colorCodeKey) {
	            if (rgb != null && ModelCodegenUtils.getColorName(element.getClass(), propertyName, rgb) == null) {
	                out.append(indent2);
	                out.append("@MireMexInternalCodegenAPI");
	                out.append(colorFieldDecl);
	                out.append(element.getName());
	                out.append(underscore);
	                out.append(colorCodeKey);
	                out.append(assignOp);
	                out.append(ModelCodegenUtils.getColorCode(element.getClass(), propertyName, rgb));
	                out.append(semicolon);
	            }
	        }	        

	        public void appendColorConstantDefault(OMAbstractGraphicalElement element,
	                String propertyName, Integer rgb) {
	            // The constant key is the property name with spaces replaced by underscores.
	            appendColorConstant(element, propertyName, rgb, ModelCodegenUtils.spacesToUnderscores(propertyName));
	        }	        
	
    		/**
    		 * Writes a message handler for an agent link. In override mode it is annotated and
    		 * first calls super.onReceive. With on-receive code it declares typed msg and sender
    		 * locals and then the code. Afterwards it fires each resolved, non-excluded entry
    		 * point referenced by the link with the raw message.
    		 */
    		public void appendAgentLinkReceive(String methodName, boolean overrideMode, OMAgentLink agentLink) {
                if (overrideMode) {
                    out.append(overrideAnnotation);
                }
                out.append(indent2);
                out.append("@MireMexInternalCodegenAPI");
                out.append(publicVoidDecl);
                out.append(methodName);
                out.append(onReceiveSignature);
				if (overrideMode) {
					out.append(superOnReceive);
			    }
				if (hasCode(agentLink.getOnReceive())) {
        			OMActiveObjectClass agentType = agentLink.getAgentType();
        			
        			String senderType = CommonCodegenUtils.getAgentLinkSenderType(agentLink);
        			String messageType = ModelUtilities.getMessageTypeClassName(agentLink.getMessageType());
        			out.append(indent1);
        			
        			// Message type code placing tracking
        			if (messageType != null && messageType.trim().length() > 0 || !isBuildMode()) {
        				codePlaceMarker.beginPlace(agentLink, "Message Type");
        				out.append(newline);
        				out.append(messageType);
        				out.append((space));
        				codePlaceMarker.endPlace();
        			} else {
        				out.append(objectType);
        			}

        			out.append(msgAssign);
					// The cast is written only for a non-blank type, so an Object-typed msg takes
					// _msg_xjal without a cast.
					if (messageType != null && messageType.trim().length() > 0) {
		                out.append(openParen);
		                out.append(messageType);
		                out.append(castClose);
					}
					out.append(msgVar);

					out.append(indent1);
	        		out.append(senderType);
	        		out.append(senderAssign);
	        		// The sender is cast to its computed type only when the link names an agent
	        		// type.
	        		if (agentType != null) {
	                    out.append(openParen);
	        			out.append(senderType);
	                    out.append(castClose);
	        		}
					out.append(senderVarIndent);
					
					codePlaceMarker.beginPlace(agentLink, "On Receive Code");
					out.append(newline);
					out.append(agentLink.getOnReceive());
					out.append((space));
					codePlaceMarker.endPlace();
				}
				
                // Unresolved references are skipped, and every resolved reference is cast to
                // OMEntryPoint.
                for (OMItemReference reference : (List<OMItemReference>) (List) agentLink.getStatechartRefs()) {
                    if ( !reference.isResolved() ) {
                        continue;
                    }          
                    OMEntryPoint ep = (OMEntryPoint)reference.getElement();
                    if (ep.isExcludeFromBuild()) {
                        continue;
                    }
                	codePlaceMarker.markBlockUsed();
                	
                    out.append(indent1);
                    out.append(ep.getName());
                    out.append(fireEventCall);
                }
                out.append(methodEnd);
            }
    		
			/**
			 * Writes the element's custom modifier code as a tracked place, or nothing when it has
			 * no code.
			 */
			public <T extends OMAbstractModelElement & ICustomModifierCode> void appendCustomModifier(T owner) {
				if (StatechartCodeGenerator.this.
	 					hasCode(owner.getCustomModifierCode())) {
	 				codePlaceMarker.beginPlace(owner, "Custom Modifier Code");
	 				out.append(newline);
	 				out.append(owner.getCustomModifierCode());
	 				out.append((space));
	 				codePlaceMarker.endPlace();
	 			}
			}

    		public void appendUnitProperty(OMAbstractModelElement owner, String propertyName, boolean trackPlace, 
    				Object trackedCodeValue, String prefix, int indentLevel) {
				// Passes the negated trackPlace as the tracking flag and trackPlace itself as the
				// form flag; so a call with trackPlace false reads the property from the model and
				// tracks it, as the timeout and rate evaluators do.
				appendUnitPropertyCore(owner, propertyName, !trackPlace,
						trackPlace, trackedCodeValue, prefix, indentLevel);
    		}
    		
			public void appendUnitPropertyCore(OMAbstractModelElement owner, String propertyName, boolean trackPlace,
                    boolean trackedFormMode, Object trackedCodeValue, String prefix, int indentLevel) {
    			// The value is read from the model unless the caller supplies it; in either case
    			// it must be an ICodeUnitValue, otherwise generation stops with a RuntimeException
    			// naming the property, element and value.
    			Object value = trackedFormMode ? trackedCodeValue : ModelUtilities.getPropertyValue(owner, propertyName);
                if (value instanceof ICodeUnitValue) {
                    String valueText = ModelCodegenUtils.getCodeValueText((ICodeUnitValue)value);
                    IUnitEnum units = ((ICodeUnitValue)value).getUnit();
                    String begin;
                    String end;
                    // Time units convert through toModelTime and rate units through toModelRate;
                    // any other unit stops generation with a RuntimeException.
                    if (units instanceof TimeUnits) {
                        begin = "toModelTime( ";
                        end = ", " + ModelCodegenUtils.getEngineUnitConstant(units) + " )";
                    } else if (units instanceof RateUnits) {
                        begin = "toModelRate( ";
                        end = ", " + ModelCodegenUtils.getEngineUnitConstant(units) + " )";
                    } else {
                        throw new RuntimeException(String.format("Property %s has unsupported units: %s (element %s)",
                                                                  propertyName, units, owner));
                    }

                    // With a prefix the code is assigned first and converted in a second
                    // statement; without one the code is wrapped inline, e.g. toModelTime( code,
                    // UNIT ).
                    if (prefix != null) {
                        out.append(newline);
                        out.append(StringUtilities.getIndent(indentLevel));
                        out.append(prefix);
                        out.append(assignOp);
                    } else {
                        out.append(begin);
                    }
                    if (trackPlace) {
                        codePlaceMarker.beginPlace(owner, propertyName);
                        out.append(newline);
                    }
                    out.append(valueText);
                    if (trackPlace) {
                        out.append((space));
                        codePlaceMarker.endPlace();
                        out.append(newline);
                    }

                    if (prefix != null) {
                        out.append(semicolon);
                        // For prefix _value with time code 5 this yields _value = 5 ; then _value
                        // = toModelTime( _value, UNIT ); with the engine constant for the value's
                        // unit.
                        if (begin.length() != 0 || end.length() != 0) {
                            out.append(newline);
                            out.append(StringUtilities.getIndent(indentLevel));
                            out.append(prefix);
                            out.append(assignOp);
                            out.append(begin);
                            out.append(prefix);
                            out.append(end);
                            out.append(semicolon);
                        }
                    } else {
                        out.append(end);
                    }
				
                } else {
                    throw new RuntimeException(String.format("Property %s should have units (element %s): %s",
                                                              propertyName, owner, value));
                }
            }

            /**
             * Writes the property's code, optionally as prefix = code;. When trackPlace is false
             * the value is read from the model and tracked; when it is true the supplied value is
             * written untracked. A value that is neither ICodeValue nor String throws a
             * RuntimeException.
             */
            public void appendCodeProperty(OMAbstractModelElement owner, String propertyName, boolean trackPlace,
                    Object trackedCodeValue, String prefix, int indentLevel) {
                boolean trackedForm = !trackPlace;
                Object value = trackPlace ? trackedCodeValue : ModelUtilities.getPropertyValue(owner, propertyName);
                String valueText;
                if (value instanceof ICodeValue) {
                    valueText = ModelCodegenUtils.getCodeValueText((ICodeValue)value);
                } else if (value instanceof String) {
                    valueText = (String)value;
                } else {
                    throw new RuntimeException(String.format("Property %s should have code (element %s): %s",
                                                              propertyName, owner, value));
                }

                if (prefix != null) {
                    out.append(newline);
                    out.append(StringUtilities.getIndent(indentLevel));
                    out.append(prefix);
                    out.append(assignOp);
                }
                if (trackedForm) {
                    codePlaceMarker.beginPlace(owner, propertyName);
                    out.append(newline);
                }
                out.append(valueText);
                if (trackedForm) {
                    out.append((space));
                    codePlaceMarker.endPlace();
                    out.append(newline);
                }
                if (prefix != null) {
                    out.append(semicolon);
                }
            }
        }
        
        final ElementCodeWriter elementCodeWriter = new ElementCodeWriter();
        
        // Not an indentation but the id offset expression; with parent Parent it reads
        // Parent._STATECHART_COUNT_xjal + , so a parent with 2 statecharts and 3 local ones gives
        // ids 2 to 4 and a count of 5.
        String indent = "";
        if (parentAgent != null) {
            indent = ModelUtilities.getFullyQualifiedClassName(parentAgent) + "._STATECHART_COUNT_xjal + ";
        }
        out.append(internalConstComment);
        out.append(indent2);
        out.append("@MireMexInternalCodegenAPI");
        out.append(statechartCountDecl);
        out.append(indent);
        out.append(statecharts.size());
        out.append(semicolonNewline);
        
        // Statechart fields and the three dispatch overrides are written only when there is at
        // least one statechart.
        if ( !statecharts.isEmpty() ) {
            out.append(lineCommentPrefix);
            out.append(CodegenMessages.statechartsSectionComment);
            // Each field is created with the statechart's maximum transition count, cast to short
            // inside the generated constructor call.
            for (OMStatechart sc : statecharts) {
                String typeName = CommonCodegenUtils.getStatechartEnumClassName(sc);
                out.append(statechartFieldPrefix);
                out.append(typeName);
                out.append(closeAngleSpace);
                out.append(sc.getName());
                out.append(statechartNewCall);
                out.append(StateChartHelper.getMaxTransitionCount(sc));
                out.append(" );");
            }

            out.append(overrideAnnotationBlank);
            out.append(indent2);
            out.append("@MireMexInternalCodegenAPI");
            out.append(getNameOfStatechartHeader);
            // getNameOf returns the field name as a string for a matching statechart instance and
            // delegates all others to super.
            for (OMStatechart sc : statecharts) {
                out.append(nameIfPrefix);
                out.append(sc.getName());
                out.append(returnStringPrefix);
                out.append(sc.getName());
                out.append(quoteSemicolon);
            }
            out.append(superGetNameOfStatechart);
            
            out.append(indent2);
            out.append("@MireMexInternalCodegenAPI");
            out.append(getIdOfHeader);
            // Ids follow list order from the parent offset, the same order used for the count
            // constant.
            int i = 0;
            for (OMStatechart sc : statecharts) {
                out.append(nameIfPrefix);
                out.append(sc.getName());
                out.append(returnIdPrefix);
                out.append(indent);
                out.append(i++);
                out.append(semicolon);
            }
            out.append(superGetIdOfStatechart);
            
            out.append(indent2);
            out.append("@MireMexInternalCodegenAPI");
            out.append(executeActionOfHeader);
            // executeActionOf runs a statechart's entry-point action and then enters its initial
            // state, returning after the first matching statechart.
            for (OMStatechart statechart : statecharts) {
                out.append(executeIfPrefix);
                out.append(statechart.getName());
                out.append(closeParenOpenBrace);

                // The entry action runs with a local self referring to the statechart, so the
                // action code can use self.
                if (hasCode(statechart.getEntryPoint().getAction())) {
                    out.append(statechartLocalPrefix);
                    out.append(CommonCodegenUtils.getStatechartEnumClassName(statechart));
                    out.append(selfStatechartAssign);
                    out.append(statechart.getName());
                    out.append(entryIndent);
                    
                    codePlaceMarker.beginPlace(statechart.getEntryPoint(), "Action Code");
                    out.append(newline);
                    out.append(statechart.getEntryPoint().getAction());
                    out.append((space));
                    codePlaceMarker.endPlace();
                    out.append(semicolonLine);
                }
                
                // Enclosing states are entered outermost first with false so they do not follow
                // their own initial pointers, then the target with true; e.g. target S inside C
                // gives enterState( C, false ); enterState( S, true );.
                if (statechart.getEntryPoint().getTarget() instanceof OMBaseState) {
                    OMBaseState target = (OMBaseState)statechart.getEntryPoint().getTarget();
                    for (OMState sourceState : StateChartHelper.getEnclosingStatesReversed(target)) {
                        out.append(enterStateCall);
                        out.append(sourceState.getName());
                        out.append(enterStateFalseEnd);
                    }
                    out.append(enterStateCall);
                    out.append(target.getName());
                    out.append(enterStateTrueEnd);
                
                } else {
                    // An entry point without a state target produces a call to error with a
                    // message built from CodegenMessages.entryPointTargetError instead of entry
                    // calls.
                    out.append(errorCallOpen);
                    out.append(String.format(CodegenMessages.entryPointTargetError, statechart.getEntryPoint().getName()));
                    out.append(neverHappensSuffix);
                }
                out.append(returnBlockEnd);            
            }
            out.append(superExecuteActionOfTail);
            out.append(CodegenMessages.stateEnumsSectionComment);
            out.append(commentIndent);
        }
        
        // One enum per statechart, named by CommonCodegenUtils.getStatechartEnumClassName and
        // parameterized with the owner type and itself.
        for (final OMStatechart statechart : statecharts) {
            final String typeName = CommonCodegenUtils.getStatechartEnumClassName(statechart);
            out.append(publicEnumDecl);
            out.append(typeName);
            out.append(implementsStatechartState);
            out.append(owner.getName());
            out.append(comma);
            out.append(typeName);
            out.append(closeAngleOpenBrace);

            // An iterator is used so the last constant can end with a semicolon and the others
            // with a comma, e.g. A() {...}, B() {...};.
            final Iterator it = statechart.getAllTypeStates().iterator();
            while (it.hasNext()) {
                final OMBaseState state = (OMBaseState) it.next();
                out.append(indent1);
                out.append(state.getName());
                
                // Each constant body is its own block, marked used only when it overrides
                // getContainerState.
                codePlaceMarker.startBlock();
                out.append(emptyParamOpen);

                // A state inside a composite state returns that parent from getContainerState;
                // top-level states keep the inherited behavior.
                if (state.getParentState() != null) {
                	codePlaceMarker.markBlockUsed();
                    out.append(overrideAnnotationIndent);
                    out.append(indent3);
                    out.append("@MireMexInternalCodegenAPI");
                    out.append(publicStateMethodDecl);
                    out.append(typeName);
                    out.append(getContainerStateHeader);
                    out.append(state.getParentState().getName());
                    out.append(containerReturnEnd);
                }

                out.append(enumStateClose);
                codePlaceMarker.endBlock();
                
                if (it.hasNext()) {
                    out.append(commaOnly);
                } else {
                    out.append(semicolon);
                }
            }

            // Writes the three cache fields, their lazy getters and getStatechart, which returns
            // the owner agent's field holding this statechart.
            out.append(newline);
            out.append(indent1);
            out.append("@MireMexInternalCodegenAPI");
            out.append(privateCollectionField);
            out.append(typeName);
            out.append(simpleStatesFieldEnd);
            out.append(indent1);
            out.append("@MireMexInternalCodegenAPI");
            out.append(privateSetField);
            out.append(typeName);
            out.append(fullStateFieldEnd);
            out.append(indent1);
            out.append("@MireMexInternalCodegenAPI");
            out.append(privateSetField);
            out.append(typeName);
            out.append(statesInsideFieldEnd);
            out.append(indent1);
            out.append("@MireMexInternalCodegenAPI");
            out.append(publicCollectionGetter);
            out.append(typeName);
            out.append(simpleStatesGetterStart);
            out.append(typeName);
            out.append(simpleStatesGetterBody);
            out.append(typeName);
            out.append(fullStateGetterStart);
            out.append(typeName);
            out.append(fullStateGetterBody);
            out.append(indent1);
            out.append("@MireMexInternalCodegenAPI");
            out.append(publicSetGetter);
            out.append(typeName);
            out.append(statesInsideGetterStart);
            out.append(typeName);
            out.append(statesInsideGetterBody);
            out.append(indent1);
            out.append("@MireMexInternalCodegenAPI");
            out.append(publicStatechartGetter);
            out.append(typeName);
            out.append(getStatechartParamStart);
            out.append(owner.getName());
            out.append(getStatechartBodyStart);
            out.append(statechart.getName());
            out.append(getStatechartClose);

            // Static aliases let generated and user code refer to a state by its plain name on the
            // agent class.
            for (final OMBaseState state : (Collection<OMBaseState>) (Collection) statechart.getAllTypeStates()) {
                out.append(publicStaticFinalDecl);
                out.append(typeName);
                out.append(space);
                out.append(state.getName());
                out.append(assignOp);
                out.append(typeName);
                out.append(dot);
                out.append(state.getName());
                out.append(semicolon);
            }
            out.append(newline);

            // Shallow and deep history fields exist only for states that contain history
            // pseudo-states, and start at the state's initial pointer target.
            for (OMState state : (Collection<OMState>) (Collection) statechart.getStates()) {
                if (StateChartUtilities.getShallowHistoryState(state) != null) {
                    
                    out.append(indent2);
                    out.append("@MireMexInternalCodegenAPI");
                    out.append(privateFieldPrefix);
                    out.append(typeName);
                    out.append(underscorePrefix);
                    out.append(state.getName());
                    out.append(shallowHistoryAssign);
                    
                    OMInitialStatePointer ip = StateChartUtilities.getInternalISP(state);
                    // Without an initial pointer target, the history field starts at the composite
                    // state itself and the line ends with the comment from
                    // CodegenMessages.noInitialStateComment.
                    if (ip == null || ip.getTarget() == null) {
                        out.append(state.getName());
                        out.append(semicolonComment);
                        out.append(CodegenMessages.noInitialStateComment);

                    } else {
                        out.append(((OMBaseState)ip.getTarget()).getName());
                        out.append(semicolon);
                    }
                }
                if (StateChartUtilities.getDeepHistoryState(state) != null) {
                    
                    out.append(indent2);
                    out.append("@MireMexInternalCodegenAPI");
                    out.append(privateFieldPrefix);
                    out.append(typeName);
                    out.append(underscorePrefix);
                    out.append(state.getName());
                    out.append(deepHistoryAssign);
                    
                    OMInitialStatePointer ip = StateChartUtilities.getInternalISP(state);
                    if (ip == null || ip.getTarget() == null) {
                        out.append(state.getName());
                        out.append(semicolonComment);
                        out.append(CodegenMessages.noInitialStateComment);
                    } else {
                        out.append(((OMBaseState)ip.getTarget()).getName());
                        out.append(semicolon);
                    }
                }
            }
        }
        out.append(newline);
        
        // The transition dispatch and state entry and exit methods are written only when there is
        // at least one statechart.
        if ( !statecharts.isEmpty() ) {

            // Writes the statement sequences shared by state entry and transition execution; every
            // method here appends directly to out.
            class StateCodeWriter {
				/**
				 * Enters a composite state's initial target: runs the pointer's action, enters
				 * intermediate states with false, then the target with true. A missing pointer, an
				 * invalid pointer or a missing target writes an error call instead.
				 */
				void appendInitialStatePointer(OMState state) {
					OMInitialStatePointer ip = StateChartUtilities.getInternalISP(state);
                    if (ip != null) {
                        IndicatorTypeEnum type = 
                            StateChartUtilities.validateISP(ip,state);
                        // An initial pointer that validateISP rates as ERROR produces only the
                        // error call, with no action or entry calls.
                        if (type != IndicatorTypeEnum.ERROR) {
                            if (hasCode(ip.getAction())) {
                                out.append(historyBlockOpen);
                                codePlaceMarker.beginPlace(ip, "Action Code");
                                out.append(newline);
                                out.append(ip.getAction());
                                out.append((space));
                                codePlaceMarker.endPlace();
                                out.append(closeInline);
                            }
                            
                            for (OMState sourceState : StateChartHelper.getTargetEntryStates(ip)) {
                                out.append(historyEnterState);
                                out.append(sourceState.getName());
                                out.append(enterStateFalseEnd);
                            }
                            if (ip.getTarget() != null) {
                                out.append(historyEnterState);
                                out.append(((OMBaseState)ip.getTarget()).getName());
                                out.append(enterStateTrueEnd);
                            } else {
                                out.append(historyErrorOpen);
                                out.append(String.format(CodegenMessages.initialStatePointerTargetError,
                                                          state.getName(), ip.getName()));
                                out.append(neverHappensSuffix);
                            }
                        } else {
                            out.append(historyErrorOpen);
                            out.append(String.format(CodegenMessages.initialStatePointerInvalidError, ip.getName(), state.getName()));
                            out.append(neverHappensSuffix);
                        }
                    } else {
                        out.append(historyErrorOpen);
                        out.append(String.format(CodegenMessages.initialStatePointerMissingError, state.getName()));
                        out.append(neverHappensSuffix);
                    }					
				}

				void appendTransitionTarget(OMTransition transition) {
					// Intermediate states between source and target are entered with false first,
					// so only the final target applies its initial pointer.
					for (OMState targetState : StateChartHelper.getTargetEntryStates(transition)) {
						out.append(enterStateIndent);
					    out.append(targetState.getName());
					    out.append(enterStateFalseEnd);
					}
					if (transition.getTarget() == null) {
						out.append(errorIndentOpen);
						out.append(String.format(CodegenMessages.transitionTargetError, transition.getName()));
						out.append(quoteParenSemicolon);
					} else if (transition.getTarget() instanceof OMState
							&& ((OMState)transition.getTarget()).getChildElements().contains(transition)) {
						appendInitialStatePointer((OMState) transition.getTarget());
					} else {
						out.append(enterStateIndent);
						out.append(((OMBaseState)transition.getTarget()).getName());
						out.append(enterStateTrueEnd);
					}
				}			

				void appendTransitionBody(OMStatechart statechart, OMTransition transition) {
					// Exits the states that getSourceExitStates lists before running the action,
					// so exit actions precede the transition action, which precedes entry actions.
					for (OMState sourceState : StateChartHelper.getSourceExitStates(transition)) {
						out.append(exitStateIndentCall);
					    out.append(sourceState.getName());
					    out.append(exitStateFalseEnd);
					}
					if (hasCode(transition.getAction())) {
						out.append(blockOpenIndent);
						codePlaceMarker.beginPlace(transition, "Action Code");
						out.append(newline);
						out.append(transition.getAction());
						out.append((space));
						codePlaceMarker.endPlace();
						out.append(closeInline);
					}
					appendTransitionTarget(transition);
				}
				

				/**
				 * Arrival transitions count as message transitions, so they share the message
				 * fields and overrides; e.g. matchesTrigger(arrivalTransition, message) is true,
				 * while matchesTrigger(arrivalTransition, arrival) is true as well.
				 */
				boolean matchesTrigger(OMTransition transition, TriggerEnum te) {
			    	if (te == TriggerEnum.message && 
			    		transition.getTrigger() == TriggerEnum.arrival) {
				        return true;
					}
			    	if (transition.getTrigger() == te) {
					    return true;
					}
			    	return false;
				}

				/**
				 * For one trigger kind, declares a field per matching transition and then the
				 * getNameOf, getStatechartOf, testGuardOf and executeActionOf overrides. The field
				 * type and constructor name come from ModelCodegenUtils.getEngineConstant. Each
				 * override is an if-chain over those transitions that falls through to super.
				 */
				void appendTriggerMethods(TriggerEnum te) {
                    String method = ModelCodegenUtils.getEngineConstant(te);
                
                    for (OMStatechart sc : statecharts) {
                        for (OMTransition transition : (Collection<OMTransition>) (Collection) sc.getTransitions()) {
                            // Transitions leaving a branch are not triggered on their own and get
                            // no field; the branch's entry code fires them.
                            if (!ModelUtilities.isTransitionExitsFromBranch(transition) && matchesTrigger(transition, te)) {
                                out.append(publicFieldDecl);
                                out.append(method);
                                out.append(space);
                                out.append(transition.getName());
                                out.append(newAssign);
                                out.append(method);
                                out.append(thisCtorEnd);
                            }
                        }
                    }

                    out.append(newline);
                    codePlaceMarker.startBlock();
                    out.append(overrideAnnotation);
                    out.append(indent2);
                    out.append("@MireMexInternalCodegenAPI");
                    out.append(getNameOfDecl);
                    out.append(method);
                    out.append(paramTBodyOpen);
                    for (OMStatechart sc : statecharts) {
                        for (OMTransition transition : (Collection<OMTransition>) (Collection) sc.getTransitions()) {
                            if (!ModelUtilities.isTransitionExitsFromBranch(transition) && matchesTrigger(transition, te)) {
                                codePlaceMarker.markBlockUsed();

                                out.append(ifTEquals);
                                out.append(transition.getName());
                                out.append(returnQuoteOpen);
                                out.append(transition.getName());
                                out.append(quoteSemicolon);
                            }
                        }
                    }
                    out.append(superGetNameOfTail);
                
                    codePlaceMarker.endBlock();
                    out.append(overrideAnnotation);
                    out.append(indent2);
                    out.append("@MireMexInternalCodegenAPI");
                    out.append(getStatechartOfDecl);
                    out.append(method);
                    out.append(paramTBodyOpenSpace);
                    for (OMStatechart sc : statecharts) {
                        for (OMTransition transition : (Collection<OMTransition>) (Collection) sc.getTransitions()) {
                            if (!ModelUtilities.isTransitionExitsFromBranch(transition) && matchesTrigger(transition, te)) {
                                codePlaceMarker.markBlockUsed();

                                out.append(ifTEquals);
                                out.append(transition.getName());
                                out.append(returnAfterParen);
                                out.append(sc.getName());
                                out.append(semicolon);
                            }
                        }
                    }
                    out.append(superGetStatechartOfTail);
                
                    codePlaceMarker.endBlock();
                    out.append(overrideAnnotation);
                    out.append(indent2);
                    out.append("@MireMexInternalCodegenAPI");
                    out.append(testGuardOfDecl);
                    out.append(method);
                    out.append(paramTBodyOpen);

                    for (OMStatechart sc : statecharts) {
                        for (OMTransition transition : (Collection<OMTransition>) (Collection) sc.getTransitions()) {
                            // Only transitions with guard code get a testGuardOf branch; the
                            // others fall through to the super call.
                            if (!ModelUtilities.isTransitionExitsFromBranch(transition) && matchesTrigger(transition, te)
                                    && hasCode(transition.getGuard())) {
                                codePlaceMarker.markBlockUsed();

                                out.append(ifTEquals);
                                out.append(transition.getName());
                                out.append(returnAfterParen);
                                codePlaceMarker.beginPlace(transition, "Guard Code");
                                out.append(newline);
                                out.append(transition.getGuard());
                                out.append((space));
                                codePlaceMarker.endPlace();
                                out.append(semicolonLine);
                            }
                        }
                    }
                    out.append(superTestGuardTail);

                    codePlaceMarker.endBlock();
                    out.append(overrideAnnotation);
                    out.append(indent2);
                    out.append("@MireMexInternalCodegenAPI");
                    out.append(executeActionOfDecl);
                    out.append(method);
                    out.append(selfParam);
                    // Message-triggered execution receives the message as an extra Object
                    // parameter and passes it on to super.
                    if (te == TriggerEnum.message) {
                        out.append(msgParam);
                    }
                    out.append(closeParenOpenBrace);
                
                    for (OMStatechart sc : statecharts) {
                        CommonCodegenUtils.getStatechartEnumClassName(sc);
                        for (OMTransition t : (Collection<OMTransition>) (Collection) sc.getTransitions()) {
                            if (!ModelUtilities.isTransitionExitsFromBranch(t) && matchesTrigger(t, te)) {
                                codePlaceMarker.markBlockUsed();

                                out.append(ifSelfEquals);
                                out.append(t.getName());
                                out.append(closeParenOpenBrace);

                                // A transition missing its source or target makes the generated
                                // branch throw a RuntimeException with a message built from
                                // CodegenMessages.transitionTargetError.
                                if (t.getSource() != null && t.getTarget() != null) {
                                    // A self-loop is a transition owned by its source state; if it
                                    // also targets that state it is an internal transition that
                                    // neither exits nor re-enters anything.
                                    boolean isSelfLoop = t.getSource() instanceof OMState && ((OMState)t.getSource()).getChildElements().contains(t);
                                    boolean isInitialTransition = isSelfLoop && t.getSource() == t.getTarget();
                            	    if (!isInitialTransition) {
                                        // A normal transition exits its source as the firing
                                        // state, then the further states that getSourceExitStates
                                        // lists; a self-loop exits only the states inside its
                                        // source.
                                        if (!isSelfLoop) {
                                            out.append(exitStateCall);
                                            out.append(((OMBaseState)t.getSource()).getName());
                                            out.append(exitStateTrueEnd);
                                        } else {
                                            out.append(exitInnerStatesCall);
                                            out.append(((OMBaseState)t.getSource()).getName());
                                            out.append(closeParenSemi);
                                        }
                                    
	                                    for (OMState sourceState : StateChartHelper.getSourceExitStates(t)) {
	                                        out.append(exitStateCall);
	                                        out.append(sourceState.getName());
	                                        out.append(exitInnerFalseEnd);
	                                    }                                   
                                    }
                                
                                    if (hasCode(t.getAction())) {
                                        out.append(innerBlockOpen);
                                        // Only message-triggered, not arrival-triggered,
                                        // transitions declare a typed msg local cast from _msg.
                                        if (te == TriggerEnum.message && t.getTrigger() == te) {
                                            String messageTypeStr = ModelUtilities.getMessageTypeClassName(t.getMessageType());
                                            out.append(indent8);
                                            out.append(messageTypeStr);
                                            out.append(msgCastOpen);
                                            out.append(messageTypeStr);
                                            out.append(msgCastEnd);
                                        }
                                        codePlaceMarker.beginPlace(t, "Action Code");
                                        out.append(newline);
                                        out.append(t.getAction());
                                        out.append((space));
                                        codePlaceMarker.endPlace();
                                        out.append(closeInline);
                                    }
                                    // A self-loop is restarted after its action, since its source
                                    // state stays active and no entry code will start it again.
                                    if (isSelfLoop) {
                                        out.append(indent3);
                                        out.append(t.getName());
                                        out.append(startCall);
                                    }
                                    if (!isInitialTransition) {
                                	    appendTransitionTarget(t);
                                    }
                                    out.append(returnLineStmt);
                                } else {
                                    out.append(throwRuntimeOpen);
                                    out.append(String.format(CodegenMessages.transitionTargetError, t.getName()));
                                    out.append(quoteParenSemicolon);
                                }
                                // Closes the if ( self == t ) block.
                                out.append(percentBlockEnd);
                            }
                        }
                    }
                
                    out.append(superExecuteActionOfSelf);
                    if (te == TriggerEnum.message) {
                        out.append(msgArgument);
                    }
                    out.append(superExecuteClose);
                
                    codePlaceMarker.endBlock();
                }
            }
            StateCodeWriter stateCodeWriter = new StateCodeWriter();
            // Writes enterState, exitState and exitInnerStates per statechart, each typed with
            // that statechart's enum.
            for (final OMStatechart statechart : statecharts) {
                String statechartClassName =
                    CommonCodegenUtils.getStatechartEnumClassName(statechart);
                // When the entry point has logging enabled, entry and exit cases also log to the
                // database.
                boolean isTraceable = statechart.getEntryPoint().isLogging();
                Collection allStates = statechart.getAllTypeStates();
                out.append(indent2);
                out.append("@MireMexInternalCodegenAPI");
                out.append(privateEnterStateDecl);
                out.append(statechartClassName);
                out.append(enterStateSwitchHeader);
                for (OMBaseState target : (Collection<OMBaseState>) allStates) {
                    out.append(caseStart);
                    out.append(target.getName());
                    out.append(colon);

	                if (isTraceable) {
	                    out.append(logEnterStateCall);
	                    out.append(statechart.getName());
	                    out.append(logSelfEnd);
	                }

                    if ( target instanceof OMState ) {
                        OMState state = (OMState)target;
                        out.append(commentStateOpen);
                        out.append(StateChartUtilities.isComposite(state)
                                   ? CodegenMessages.compositeStateLabel
                                   : CodegenMessages.simpleStateLabel);
                        out.append(closeParen);
                        // Entering a simple state sets it active, runs its entry action, records
                        // history in the enclosing composites, and starts its outgoing
                        // transitions.
                        if ( !StateChartUtilities.isComposite(state) ) {
                            out.append(indent8);
                            out.append(statechart.getName());
                            out.append(setActiveStateCall);
                            out.append(state.getName());
                            out.append(closeParenSemi);
                            
                            if (hasCode(state.getEntryAction())) {
                                out.append(blockOpenDeep);
                                codePlaceMarker.beginPlace(state, "Entry Action Code");
                                out.append(newline);
                                out.append(state.getEntryAction());
                                out.append((space));
                                codePlaceMarker.endPlace();
                                out.append(closeInline);
                            }

                            // The direct parent's shallow history field is updated only when the
                            // parent has a shallow history state.
                            if (state.getParentState() != null) {
                                 if (StateChartUtilities.getShallowHistoryState(state.getParentState()) != null) {
                                    out.append(historyUnderscore);
                                    out.append(state.getParentState().getName());
                                    out.append(shallowSelfAssign);
                                 }
                            }
                            // Each ancestor holding a deep history state records this simple
                            // state, so a later deep-history entry can return to it.
                            for (OMState s_hist : StateChartHelper.getDeepHistoryParents((OMBaseState)state)) {
                                out.append(historyUnderscore);
                                out.append(s_hist.getName());
                                out.append(deepSelfAssign);
                            }

                            // Each non-excluded outgoing connection is started by name, so
                            // timeouts and conditions begin only once the state is entered.
                            for (IConnection connection : (Collection<IConnection>) (Collection) state.getOutgoingConnections()) {
                                if (((OMAbstractModelElement)connection).isExcludeFromBuild()) {
                                    continue;
                                }
                                out.append(indent8);
                                out.append(((OMAbstractModelElement)connection).getName());
                                out.append(startCall);
                            }

                        } else {
                            if (hasCode(state.getEntryAction())) {
                                out.append(blockOpenDeep);
                                codePlaceMarker.beginPlace(state, "Entry Action Code");
                                out.append(newline);
                                out.append(state.getEntryAction());
                                out.append((space));
                                codePlaceMarker.endPlace();
                                out.append(closeInline);
                            }

                            if (state.getParentState() != null) {
                                if (StateChartUtilities.getShallowHistoryState(state.getParentState()) != null) {
                                    out.append(historyUnderscore);
                                    out.append(state.getParentState().getName());
                                    out.append(shallowSelfAssign);
                                }
                            }

                            for (IConnection connection : (Collection<IConnection>) (Collection) state.getOutgoingConnections()) {
                                if (((OMAbstractModelElement)connection).isExcludeFromBuild()) {
                                    continue;
                                }
                                out.append(indent8);
                                out.append(((OMAbstractModelElement)connection).getName());
                                out.append(startCall);
                            }

                            // A composite follows its initial pointer only when it is the entry's
                            // final destination; entered as an intermediate state with false, its
                            // inner states are entered explicitly by the caller.
                            out.append(destinationIfOpen);
                            
                            stateCodeWriter.appendInitialStatePointer(state);
                            out.append(blockCloseIndent8);
                        }

                        out.append(returnIndent8);

                    } else {

                        out.append(commentStateOpen);
                        out.append(target.getObjectTypeName());
                        out.append(closeParen);

                        String actionCode = null;
                        OMBranch branch = null;
                        OMHistoryState history = null;
                        OMFinalState finalState = null;

                        // Pseudo-states are handled by kind: a branch picks a transition, a
                        // history state re-enters the stored state, and a final state ends the
                        // statechart.
                        if ( target instanceof OMBranch ) {
                            branch = (OMBranch)target;
                            actionCode = branch.getAction();

                        } else if ( target instanceof OMHistoryState ) {
                            history = (OMHistoryState)target;
                            actionCode = history.getAction();

                        } else if ( target instanceof OMFinalState ) {
                            finalState = (OMFinalState)target;
                            actionCode = finalState.getAction();
                        }
                        
                        if (branch != null) {
                            if (hasCode(actionCode)) {
                                out.append(blockOpenDeep);
                                codePlaceMarker.beginPlace(target, "Action Code");
                                out.append(newline);
                                out.append(actionCode);
                                out.append((space));
                                codePlaceMarker.endPlace();
                                out.append(closeInline);
                            }
                            
                            // Each non-default, targeted branch transition becomes if ( condition
                            // ) { body; return; }, with true when it has no condition; the first
                            // true condition wins in list order.
                            for (IConnection connection : (Collection<IConnection>) (Collection) branch.getOutgoingConnections()) {
                                if (((OMAbstractModelElement)connection).isExcludeFromBuild()) {
                                    continue;
                                }
                                OMTransition transition = (OMTransition)connection;
                                if (transition.getTarget() == null || transition.isDefaultTransition()) {
                                    continue;
                                }
                                
                                out.append(ifOpenIndent8);
                                if ( hasCode(transition.getCondition()) ) {
                                    codePlaceMarker.beginPlace(transition, "Condition");
                                    out.append(newline);
                                    out.append(transition.getCondition());
                                    out.append((space));
                                    codePlaceMarker.endPlace();
                                    out.append(newline);
                                } else {
                                    out.append(trueLiteral);
                                }
                                out.append(ifCommentOpen);
                                out.append(transition.getName());
                                stateCodeWriter.appendTransitionBody(statechart,  transition);
                               	out.append(returnCloseIndent);
                            }
                            // Exactly one default transition is expected; none or several make the
                            // generated case throw, and one writes its body after the conditional
                            // branches.
                            int defaultCount = 0;
                            OMTransition defaultTransition = null;
                            for (IConnection connection : (Collection<IConnection>) (Collection) branch.getOutgoingConnections()) {
                                if (((OMAbstractModelElement)connection).isExcludeFromBuild()) {
                                    continue;
                                }
                                OMTransition transition = (OMTransition)connection;
                                if (transition.getTarget() == null || !transition.isDefaultTransition()) {
                                    continue;
                                }
                                if (defaultCount == 0) {
                                    defaultTransition = transition;
                                }
                                defaultCount++;
                            }
                            
                            if (defaultCount == 0) {
                                out.append(throwIndent8);
                                out.append(String.format(CodegenMessages.branchNoDefaultTransitionError, branch.getName()));
                                out.append(quoteParenSemicolon);
                             } else if ( defaultCount > 1 ) {
                                 out.append(throwIndent8);
                                 out.append(String.format(CodegenMessages.branchMultipleDefaultTransitionsError, branch.getName()));
                                 out.append(quoteParenSemicolon);
                              } else {
                                out.append(lineCommentIndent);
                                out.append(defaultTransition.getName());
                                out.append(defaultSuffix);
                                stateCodeWriter.appendTransitionBody(statechart,  defaultTransition);
                                out.append(returnIndent8);
                            }
                        } else if (history != null) {
                            if (hasCode(actionCode)) {
                                out.append(blockOpenDeep);
                                codePlaceMarker.beginPlace(target, "Action Code");
                                out.append(newline);
                                out.append(actionCode);
                                out.append(space);
                                codePlaceMarker.endPlace();
                                out.append(closeInline);
                            }
                            
                            // A history state without a parent state writes an error call;
                            // otherwise it re-enters the parent's stored history.
                            if ( history.getParentState() == null ) {
                                out.append(errorIndent8Open);
                                out.append(String.format(CodegenMessages.historyStateNoParentError, history.getName()));
                                out.append(quoteParenSemicolon);

                            } else {
                                if ( history.getType() == HistoryStateTypeEnum.shallow ) {
                                    out.append(enterStateHistory);
                                    out.append(history.getParentState().getName());
                                    out.append(shallowHistoryTail);
                                } else {
                                    // For deep history, the switch enters the path of intermediate
                                    // states for the stored target, e.g. case S1: enterState( C2,
                                    // false ); break;, and then the stored state is entered with
                                    // true.
                                    List stateList = 
                                        StateChartHelper.getStatesOnPaths(history.getParentState());
                                    if (!stateList.isEmpty()) {
                                        out.append(switchHistoryOpen);
                                        out.append(history.getParentState().getName());
                                        out.append(deepHistorySwitchHead);
                                        for (StatesOnPath s : (List<StatesOnPath>) stateList) {
                                            for (OMState s1 : (List<OMState>) (List) s.getStates()) {
                                                out.append(caseIndent10);
                                                out.append(s1.getName());
                                                out.append(colon);
                                            }
                                            for (OMState pathToStates : (List<OMState>) (List) s.getPathToStates()) {
                                                out.append(enterStateIndent12);
                                                out.append(pathToStates.getName());
                                                out.append(enterStateFalseEnd);
                                            }
                                            out.append(breakIndent12);
                                        }
                                        out.append(blockCloseIndent8);
                                    }
                                    out.append(enterStateHistoryNoSpace);
                                    out.append(history.getParentState().getName());
                                    out.append(deepHistoryTail);
                                }
                            }

                        } else if ( finalState != null ) {
                            // A final state becomes the active state, calls onDestroy on the
                            // statechart, and then runs its action.
                            out.append(indent8);
                            out.append(statechart.getName());
                            out.append(setActiveStateCall);
                            out.append(finalState.getName());
                            out.append(closeParenSemi);

                            out.append(indent8);
                            out.append(statechart.getName());
                            out.append(onDestroyCall);
                            
                            if (hasCode(actionCode)) {
                                out.append(blockOpenDeep);
                                codePlaceMarker.beginPlace(target, "Action Code");
                                out.append(newline);
                                out.append(actionCode);
                                out.append((space));
                                codePlaceMarker.endPlace();
                                out.append(closeInline);
                            }

                            out.append(returnIndent8);
                        }
                    }
                }
                
                // The default case returns, so enterState does nothing for a value without a case.
                out.append(defaultEndBlock);
                out.append(closeMethodBlock);

                // Exit state method
                out.append(newline);
                out.append(indent2);
                out.append("@MireMexInternalCodegenAPI");
                out.append(privateExitStateDecl);
                out.append(statechartClassName);
                out.append(exitStateSwitchHeader);

                // Exit cases are written for proper states from getStates; pseudo-states get none
                // and reach the default return.
                for (OMBaseState target : (Collection<OMBaseState>) (Collection) statechart.getStates()) {
                    if ( !(target instanceof OMState) ) {
                        continue;
                    }
                    OMState state = (OMState)target;

                    out.append(caseStart);
                    out.append(state.getName());
                    out.append(caseColonSpace);

                    if (isTraceable) {
                        out.append(logExitStateCall);
                        out.append(statechart.getName());
                        out.append(logExitStateTail);
                        out.append(statechart.getName());
                        out.append(logExitTailEnd);
                    }

                    if (!StateChartUtilities.isComposite(state)) {
                        out.append(commentStateExitOpen);
                        out.append(CodegenMessages.simpleStateLabel);
                        out.append(closeParen);

                        for (IConnection connection : (Collection<IConnection>) (Collection) state.getOutgoingConnections()) {
                            if (((OMAbstractModelElement)connection).isExcludeFromBuild()) {
                                continue;
                            }
                            OMTransition transition = (OMTransition)connection;
                            // Example: a state with outgoing t1 and t2 exited while firing t1 from
                            // it cancels only t2, and exited as an enclosing state cancels both.
                            out.append(ifNotSourceOpen);
                            out.append(transition.getName());
                            out.append(castClose);
                            out.append(transition.getName());
                            out.append(cancelCall);                                	
                        }
                        
                        if (hasCode(state.getExitAction())) {
                            out.append(blockOpenDeep);
                            codePlaceMarker.beginPlace(state, "Exit Action Code");
                            out.append(newline);
                            out.append(state.getExitAction());
                            out.append((space));
                            codePlaceMarker.endPlace();
                            out.append(closeInline);
                        }
                        out.append(returnIndent8);

                    } else {

                        out.append(commentStateExitOpen);
                        out.append(CodegenMessages.compositeStateLabel);
                        // A composite exited as the firing source first exits its active inner
                        // states before cancelling its own transitions and running its exit
                        // action.
                        out.append(ifSourceExitInner);

                        for (IConnection connection : (Collection<IConnection>) (Collection) state.getOutgoingConnections()) {
                            if (((OMAbstractModelElement)connection).isExcludeFromBuild()) {
                                continue;
                            }
                            OMTransition transition = (OMTransition)connection;
                            out.append(ifNotSourceOpen);
                            out.append(transition.getName());
                            out.append(closeParenSpace2);
                            out.append(transition.getName());
                            out.append(cancelCall);
                        }

                        if (hasCode(state.getExitAction())) {
                            out.append(blockOpenDeep);
                            codePlaceMarker.beginPlace(state, "Exit Action Code");
                            out.append(newline);
                            out.append(state.getExitAction());
                            out.append((space));
                            codePlaceMarker.endPlace();
                            out.append(closeInline);
                        }
                        out.append(returnIndent8);
                    }
                }
                out.append(defaultEndBlock);
                out.append(closeMethodBlock);

                // exit inner states method
                out.append(exitInnerStatesDecl);
                out.append(statechartClassName);
                out.append(destinationParamClose);
                out.append(indent1);
                out.append(statechartClassName);
                out.append(stateAssign);
                out.append(statechart.getName());
                out.append(getActiveSimpleStateLoop);
            }

            // Timeout
            out.append(indent2);
            // Timeout transitions get fields and the shared overrides, then evaluateTimeoutOf
            // returns each timeout converted to model time.
            stateCodeWriter.appendTriggerMethods(TriggerEnum.timeout);
            codePlaceMarker.startBlock();
            out.append(overrideAnnotation);
            out.append(indent2);
            out.append("@MireMexInternalCodegenAPI");
            out.append(evaluateTimeoutDecl);
            for (OMStatechart sc : statecharts) {
                for (OMTransition transition : (Collection<OMTransition>) (Collection) sc.getTransitions()) {
                    if (ModelUtilities.isTransitionExitsFromBranch(transition)) {
                        continue;
                    }
                    if (transition.getTrigger() != TriggerEnum.timeout) {
                        continue;
                    }
                    
                    codePlaceMarker.markBlockUsed();
                    
                    out.append(ifTEquals);
                    out.append(transition.getName());
                    out.append(closeParenOpenBrace);

                    // Assigns the timeout code to _value and converts it with toModelTime from its
                    // declared time unit.
                    elementCodeWriter.appendUnitProperty(transition, "Timeout", false, null, "_value", 3);
                    out.append(returnValueClose);
                }
            }
            out.append(superEvaluateTimeoutTail);
            codePlaceMarker.endBlock();

            // Condition
            stateCodeWriter.appendTriggerMethods(TriggerEnum.condition);
            codePlaceMarker.startBlock();
            out.append(overrideAnnotation);
            out.append(indent2);
            out.append("@MireMexInternalCodegenAPI");
            out.append(testConditionDecl);
            for (OMStatechart sc : statecharts) {
                for (OMTransition transition : (Collection<OMTransition>) (Collection) sc.getTransitions()) {
                    if (ModelUtilities.isTransitionExitsFromBranch(transition)) {
                        continue;
                    }
                    if (transition.getTrigger() != TriggerEnum.condition) {
                        continue;
                    }
                    
                    codePlaceMarker.markBlockUsed();

                    out.append(ifTEquals);
                    out.append(transition.getName());
                    out.append(returnAfterParen);
                    codePlaceMarker.beginPlace(transition, "Condition");
                    out.append(newline);
                    out.append(transition.getCondition());
                    out.append((space));
                    codePlaceMarker.endPlace();
                    out.append(semicolonLine);
                }
            }
            out.append(superTestConditionTail);
            codePlaceMarker.endBlock();
                        
            // Rate
            stateCodeWriter.appendTriggerMethods(TriggerEnum.rate);
            codePlaceMarker.startBlock();
            out.append(overrideAnnotation);
            out.append(indent2);
            out.append("@MireMexInternalCodegenAPI");
            out.append(evaluateRateDecl);
            for (OMStatechart sc : statecharts) {
                for (OMTransition transition : (Collection<OMTransition>) (Collection) sc.getTransitions()) {
                    if (ModelUtilities.isTransitionExitsFromBranch(transition)) {
                        continue;
                    }
                    if (transition.getTrigger() != TriggerEnum.rate) {
                        continue;
                    }
                    
                    codePlaceMarker.markBlockUsed();

                    out.append(ifTEquals);
                    out.append(transition.getName());
                    out.append(closeParenOpenBrace);

                    elementCodeWriter.appendUnitProperty(transition, "Rate", false, null, "_value", 3);
                    out.append(returnValueClose);
                }
            }
            out.append(superEvaluateRateTail);
            codePlaceMarker.endBlock();

            // Messages
            stateCodeWriter.appendTriggerMethods(TriggerEnum.message);
            codePlaceMarker.startBlock();
            out.append(overrideAnnotation);
            out.append(indent2);
            out.append("@MireMexInternalCodegenAPI");
            out.append(testMessageDecl);

            for (OMStatechart sc : statecharts) {
            	// The statechart is added to arrivalStatecharts once per call even if it has
            	// several arrival transitions.
            	boolean arrivalAdded = false;
            	for (OMTransition transition : (Collection<OMTransition>) (Collection) sc.getTransitions()) {
                    if (ModelUtilities.isTransitionExitsFromBranch(transition)) {
                        continue;
                    }
            		if (transition.getTrigger() == TriggerEnum.message 
            					|| transition.getTrigger() == TriggerEnum.arrival) {
                        codePlaceMarker.markBlockUsed();
                        out.append(ifTEquals);
                        out.append(transition.getName());
                        out.append(closeParenOpenBrace);
            			if (transition.getTrigger() == TriggerEnum.arrival) {
            				if (!arrivalAdded) {
	            				arrivalStatecharts.add(sc);
	            				arrivalAdded = true;
            				}
                            out.append(returnArrivalMsg);
                        } else {
		                    String messageType = ModelUtilities.getMessageTypeClassName(transition.getMessageType());
		                    // For an Object message type the instanceof check is skipped, since
		                    // any non-null message passes it.
		                    if (!objectType.equals(messageType)) {
			                    out.append(ifNotInstanceOf);
			                    out.append(messageType);
			                    out.append(instanceOfClose);
		                    }                            
		                    
		                    // Emit type with code location tracking
		                    out.append(indent3);
							codePlaceMarker.beginPlace(transition, "Message Type");
		                    out.append(newline);
		                    out.append(messageType);
		                    out.append((space));
		                    codePlaceMarker.endPlace();
		                    
		                    out.append(msgCastDecl);
		                    out.append(messageType);
		                    out.append(msgCastEnd);
		                    // The filter decides the match: unconditionally returns true, equalsTo
		                    // compares msg with the expression using equals, and satisfies returns
		                    // the boolean expression.
		                    switch (transition.getFilterType()) {
		                        case unconditionally : {
		                            out.append(returnTrueLine);
		                            break;
		                        }
		                        case equalsTo : {
		                           out.append(objectGuardAssign);
		                           codePlaceMarker.beginPlace(transition, "Equals Expression");
		                           out.append(newline);
		                           out.append(transition.getEqualsExpression());
		                           out.append((space));
		                           codePlaceMarker.endPlace();
		                           out.append(returnEqualsGuard);
		                           break;
		                        }
		                        case satisfies : {
		                            out.append(booleanGuardAssign);
		                            codePlaceMarker.beginPlace(transition, "Satisfies Expression");
		                            out.append(newline);
		                            out.append(transition.getSatisfiesExpression());
		                            out.append((space));
		                            codePlaceMarker.endPlace();
		                            out.append(returnGuardValue);
		                            break;
		                        }
		                        default: {
		                            // An unknown filter type stops generation with an
		                            // IllegalStateException instead of writing a partial method.
		                            throw new IllegalStateException("Unsupported transition filter type: " + transition.getFilterType());
		                        }
		                    }
		                }    
                        out.append(percentBlockEnd);
					} 
            	}
            }
            out.append(superTestMessageTail);
            codePlaceMarker.endBlock();
        }
        
        // Returns the complete text; codePlaceMarker was fed the same buffer while it was built.
        return out.toString();
    }

}
