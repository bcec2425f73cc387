/*
 * Builds Java source text for the event members of a generated agent class and returns it as one
 * string. Each instance fixes a line separator at construction and precomputes many string
 * fragments from it. generateEventCode appends those fragments, model names and user-written
 * expressions into a single StringBuffer. User expressions are bracketed with beginPlace and
 * endPlace on a CodePlaceWriter that is handed the same buffer. Field declarations come first,
 * then override methods that dispatch with if (_e == name) chains and fall through to the super
 * call; a method-local helper class holds further writers that append to the same buffer.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.EngineConstantEnums;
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
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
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
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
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
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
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
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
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
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.EmptyGenericParamHolder;
import com.miremex.util.IGenericParamHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Generates the event related members (rate, condition and timeout events) of an agent class.
 */
public class EventCodeGenerator extends CodeGeneratorBase
{	
	/**
	 * newLine separator
	 */
	public final String lineSeparator = lineSeparatorOverride == null
			? System.getProperties().getProperty( "line.separator" )
			: lineSeparatorOverride;
	
	/**
	 * Empty string.
	 */
	protected final String emptyString = "";

	
	/** %< Newline delimiter. */
	protected final String newLine = lineSeparator;

	/** %< javadoc start delimiter. */
	protected final String javadocStart = "/**";
	
	/** %< javadoc line delimiter prefix. */
	protected final String javadocLinePrefix = " * ";
	
	/** %< javadoc end delimiter. */
	protected final String javadocEnd = " */ ";

	/** %< serial version uid. */
	protected final String serialVersionUidPrefix = "private static final long serialVersionUID = ";
	
	/** %< delimiter that terminates a serial UID number. */
	protected final String longSuffix = "L;";

	/** %< Type parameter opening delimiter. */
	protected final String openAngle = "<";

	/** %< Comma delimiter. */
	protected final String comma = ", ";

	/** %< Space delimiter. */
	protected final String space = " ";

	/** %< Type parameter closing delimiter. */
	protected final String closeAngle = ">";

	/** %< Code indentation delimiter. */
	protected final String indent = lineSeparator + "    ";

	/** %< Shape Code indent delimiter. */
	protected final String shapePrefix = "shape" + ".";

	/** %< Setter name prefix. */
	protected final String setWord = "set";

	/** %< Code open parenthesis delimiter. */
	protected final String openParen = "(";

	/** %< Endcall line trailer. */
	protected final String endCallLine = lineSeparator + ");";

	/** %< Openblock line trailer. */
	protected final String openBlock = lineSeparator + "    {";
	
	/** %< Indent6 delimiter. */
	protected final String indentSix = lineSeparator + "      ";

	/** %< Min value declaration header. */
	protected final String minValueDecl = lineSeparator + "      double _min = ";

	/** %< Code semicolon terminator. */
	protected final String semicolon = ";";

	/** %< Shape.getMin (range suffix). */
	protected final String getMinSuffix = "getMin();";

	/** %< Max value declaration header. */
	protected final String maxValueDecl = lineSeparator + "      double _max = ";

	/** %< Shape.getMax( range suffix ). */
	protected final String getMaxSuffix  = "getMax();";
	
	/** %< Max/min code ranges. */
	protected final String setRangeCall = "setRange( _min, _max );" + lineSeparator + "    }";

	/** %< Visible boolean declaration header. */
	protected final String visibleDecl = lineSeparator + "    boolean _visible = ";

	/** %< Underscore delimiter. */
	protected final String underscore = "_";
	
	/** %< Suffix for visible. */
	protected final String visibleSuffix = "_Visible();";

	/** %< semicolon terminator with newline trailer. */
	protected final String semicolonLine = lineSeparator + ";";

	/** %< Visible setter. */
	protected final String setVisibleCall = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";

	/** %< Poly point loop start. */
	protected final String pointLoopStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
	
	/** %< Poly point loop range. */
	protected final String pointLoopBody = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
	
	/** %< Prefix used to open setpointdx. */
	protected final String setPointDxPrefix = "setPointDx( indexPt, ";

	/** %< dx code suffix with call terminator. */
	protected final String pointDxEnd = lineSeparator + ");" + lineSeparator + "     }";

	/** %< Prefix used to open setpointdy with loop body. */
	protected final String setPointDyPrefix = "setPointDy( indexPt, ";
	
	/** %< dy code suffix with call terminator. */
	protected final String pointDyEnd = lineSeparator + ");" + lineSeparator + "    }";

	/** %< Prefix used to open setpointdz. */
	protected final String setPointDzPrefix = "setPointDz( indexPt, ";

	/** %< Progress value declaration. */
	protected final String progressValueDecl = lineSeparator + "    {" + lineSeparator + "      double value = ";

	/** %< Retrieve value like ( shape.getValue().. ) */
	protected final String getValueCall = "getValue();" + lineSeparator + "      int percent = ";
	
	/** %< Percent declaration body. */
	protected final String getPercentCall = "getPercent();";

	/** %< Post progress block. */
	protected final String progressEnd = lineSeparator + "    }";

	/** %< Closes the visibility block. */
	protected final String closeBrace = lineSeparator + " \t}";

	/** %< Assignment delimiter. */
	protected final String assignment = " = ";

	/** %< ResultCode assignment prefix. */
	protected final String hyperArrayPrefix = "new HyperArray( new double[] ";
	
	/** %< ResultCode assignment suffix. */
	protected final String closeParenSpace = " )";

	/** %< ResultCode suffix with/dimension conversion. */
	protected final String convertToPrefix = ".convertTo( ";
	
	/** %< ResultCode suffix with/dimension conversion ending. */
	protected final String convertToEnd = " );";

	/** %< Return header. */
	protected final String returnKeyword = "return ";
	
	/** %< Terminating null code. */
	protected final String nullEnd  = "null;";

	/** %< Double declaration header . */
	protected final String doubleDecl = "double ";
	
	/**
	 * Fragments for appendPropertyVariable's lambda output. For a unit-valued property they build
	 * the block { double _value = code; _value = FROM.convertTo( _value, TO ); return _value; },
	 * and the conversion line appears only when the two units differ. closeBraceSemi ends both the
	 * lambda body and the enclosing declaration.
	 */
	protected final String lambdaArrow = " -> ";
	protected final String openBrace = "{";
	protected final String doubleValueDecl = "double _value = ";
	protected final String valueAssign = "_value = ";
	protected final String convertToValue = ".convertTo( _value, ";
	protected final String returnValue = "return _value;";
	protected final String closeBraceSemi = "};";
	
	/** %< Object type, default parameter type. */
	protected final String objectType = "Object";

	/** %< Indent before a hyper array set call. */
	protected final String setIndent = lineSeparator + "\t\t\t";
	
	/** %< Set call delimiter. */
	protected final String setCall = ".set( ";

	/** %< Set indent delimiter. */
	protected final String setIndentTwo = lineSeparator + "        ";
	
	/** %< Set prefix for variables names. */
	protected final String setPrefixUnderscore = "set_";

	/** %< Set opener with space. */
	protected final String openParenSpace = "( ";
	
	/** %< Double value delimiter. Parsed correctly. */
	protected final String parseDoubleCall = "Double.parseDouble(value)";
	
	/** %< Int value delimiter. Parsed correctly. */
	protected final String parseIntCall = "Integer.parseInt(value)";
	
	/** %< Double or integer value delimiter. */
	protected final String valueName = "value";	
	
	/** %< String value delimiter. */
	protected final String valueOfCall = "String.valueOf(value)";
	
	/** %< Int cast deleimiter. */
	protected final String intCast = "(int) value";
	
	/** %< On change code start delimiter. */
	protected final String commentOpen = " /* ";
	
	/** %< On change code end deleimiter. */
	protected final String commentClose = " */";

	/** %< Open brace with space. */
	protected final String openBraceSpace = " {";
	
	/** %< Self statement indent delimiter. */
	protected final String selfIndent = lineSeparator + "          ";
	
	/** %< Self statement declaration. */
	protected final String selfDecl = " self = this.";
	
	/** %< Replicated element indexer. */
	protected final String getIndexCall = ".get( index )";

	/** %< Self statement execute suffix with close brace. */
	protected final String closeInline = lineSeparator + ";}";

	/** %< Code indentation delimiter with two spaces. */
	protected final String indentTwo = lineSeparator + "  ";
	
	/** %< Color member indent delimiter. */
	protected final String protectedColorDecl = lineSeparator + "  protected static final Color _";
	
	/** %< Overide annotation. */
	protected final String overrideAnnotation = lineSeparator + "  @Override";
	
	/** %< Public void. */
	protected final String publicVoid = lineSeparator + "  public void ";
	
	/** %< Message receiver signature. */
	protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
	
	/** %< Onreceive super call delimiter. */
	protected final String superOnReceive = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";
	
	/** %< Msg declaration start. */
	protected final String msgDecl  = " msg = ";

	/** %< Message receiver close cast. */
	protected final String closeCastSpace = ") ";

	/** %< Message call end, incoming reference. */
	protected final String msgVarEnd = "_msg_xjal;";

	/** %< Sender message declaration. */
	protected final String senderDecl =" sender = ";
	
	/** %< Sender variable ending. */
	protected final String senderVarEnd = "_sender_xjal;" + lineSeparator + "    ";

	/** %< Fire call end. */
	protected final String fireEventCall = ".fireEvent( _msg_xjal );";

	/** %< Newaline with closing brace. */
	protected final String closeBlockLine = lineSeparator + "  }" + lineSeparator;
	
	/** %< Comment newline start. */
	protected final String commentLine = lineSeparator + "  // ";

	/** %< Event rate declaration. */
	protected final String eventRateDecl = lineSeparator + "  public EventRate ";

	/** %< New event rate declaration. */
	protected final String newEventRate = " = new EventRate(this);";
	
	/** %< Event condition declaration. */
	protected final String eventConditionDecl = lineSeparator + "  public EventCondition ";

	/** %< New event condition instantiation. */
	protected final String newEventCondition = " = new EventCondition(this);";
	
	/** %< Tab. */
	protected final String tab = "\t";

	/** %< Event timeout declaration. */
	protected final String eventTimeoutDecl = lineSeparator + "  public EventTimeout "; 

	/** %< Event new timeout instantiation. */
	final protected String newEventTimeout = " = new EventTimeout(this);";

	/** %< Get name of event timeout opener */
	protected final String getNameOfTimeoutHeader = lineSeparator + "  public String getNameOf( EventTimeout _e ) {";
	
	/** %< Get name of event timeout delimiter */
	protected final String timeoutNameIf = lineSeparator + "     if( _e == ";

	/** %< Start delimiter of an event timeout. */
	protected final String returnNameStart = " ) return \"";

	/** %< Close quote delimiter. */
	final protected String quoteEnd = "\";";

	/** %< Start of super get name in timeout. */
	protected final String superGetNameEnd = lineSeparator + "    return super.getNameOf( _e );"
			+ lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";

	/** %< Get mode of opener. */
	final protected String getModeOfHeader = lineSeparator + "  public EventTimeout.Mode getModeOf( EventTimeout _e ) {";
	
	/** %< Mode if conditional delimiter. */
	protected final String modeIf = lineSeparator + "    if ( _e == ";

	/** %< A return if delimiter. */
	protected final String returnPrefix = " ) return ";
	
	/**
	 * Written as bare identifiers after return in the generated getModeOf, one per timeout mode;
	 * no qualifier is added, so each name must resolve in the generated class's own scope.
	 */
	final protected String timeoutModeUser = "EVENT_TIMEOUT_MODE_USER";
	final protected String timeoutModeCyclic = "EVENT_TIMEOUT_MODE_CYCLIC";
	final protected String timeoutModeOnce = "EVENT_TIMEOUT_MODE_ONCE";
	
	/** %< Super mode declaration. */
	final protected String superGetModeEnd = lineSeparator + "    return super.getModeOf( _e );"
			+ lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
	
	/** %< Blank line followed by an override annotation. */
	protected final String overrideAnnotationDouble = lineSeparator + lineSeparator + "  @Override";
	
	/** %< First occurence time method opener. */
	protected final String firstOccurrenceHeader = lineSeparator
			+ "  public double getFirstOccurrenceTime( EventTimeout _e ) {" + lineSeparator + "    double _t;"; 

	/** %< Timeout if close body. */
	protected final String closeParenBrace = " ) {";

	/** %< Return for the time stored in a time variable. */
	protected final String returnT = lineSeparator + "      return _t;" + lineSeparator + "    }";

	/** %< Return for a new date. */
	protected final String dateToTimePrefix = " return getEngine().dateToTime( ";
	
	/** %< Return for a new date close. */
	protected final String dateToTimeEnd = " ); }";
	
	/** %< Super getFirstOccurrence Time. */
	protected final String superFirstOccurrenceEnd = lineSeparator + "    return super.getFirstOccurrenceTime( _e );"
			+ lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override"; 

	/** %< Evaluate timeout method opener. */
	protected final String evaluateTimeoutHeader = lineSeparator
			+ "  public double evaluateTimeoutOf( EventTimeout _e ) {" + lineSeparator + "    double _t;"; 

	/** %< Timeout if start delimiter. */
	protected final String timeoutIfStart = lineSeparator + "    if( _e == ";
	
	/** %< Timeout if close body and delimiter. */
	protected final String closeBraceOnly = ") {";
	
	/** %< To timeout call in the calandar. */
	protected final String toTimeoutCall = lineSeparator + "      _t = toTimeoutInCalendar( ";
	
	/** %< Timeout if end used in evaluate method. */
	protected final String timeoutTail = ", _t );";

	/** %< Super evaluate timeout end. */
	protected final String superEvaluateEnd = lineSeparator + "    return super.evaluateTimeoutOf( _e );"
			+ lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override"; 
	
	/** %< Execute action of timeout method signature. */
	protected final String executeTimeoutHeader = lineSeparator + "  public void executeActionOf( EventTimeout _e ) {";
	
	/** %< Self EventTimeout declaration. */
	protected final String selfTimeoutDecl = lineSeparator + "      EventTimeout self = _e;" + lineSeparator;

	/** %< Replicated loop opener. */
	final protected String replicatedLoopStart = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";
	
	/** %< Replicated loop ending size. */
	final protected String sizeLoopEnd = ".size(); _index < _cnt; _index++) {";	
	
	/** %< Exec loop update data end. */
	final protected String updateDataLoopEnd = ".get(_index).updateData(); " + lineSeparator + "      }";
		
	/** %< Execute action update data directive common part. */
	protected final String updateDataCall = ".updateData();";
	
	/** %< Execute action update directive for DataSet common part. */
	protected final String updateCall = ".update();";
	
	/** %< Execute Data Set Loop. */
	protected final String dataSetLoopStart = lineSeparator + "      for (DataSet _ds : _ds_"; 
	
	/** %< Execute loop update dataset closure. */
	final protected String dataSetLoopEnd = ") {" + lineSeparator + 
		"        _ds.update();" + lineSeparator +
		"      }";

	/** %< Execute Action update Data Set start. */
	protected final String dataSetUpdateStart = lineSeparator + "      _ds_"; 

	/** %< Schedule action self declaration up to the value type. */
	protected final String scheduleSelfDecl = lineSeparator + "      Schedule<"; 

	/** %< Schedule action self declaration last part. */
	protected final String scheduleSelfEnd = "> self = this.";

	/** %< Schedule value declaration following the value type. */
	protected final String valueDecl = " value = ";
	
	/** %< Signal the end of " value = getValue(); ". */
	protected final String valueGetterEnd = ".getValue();" + lineSeparator + "      ";
	
	/** %< Ends the action code and starts the schedule restart statement. */
	protected final String actionRestartPrefix = lineSeparator + ";" + lineSeparator + "      _";

	/** %< from first part of the name to ".restartTo (". */ 
	protected final String restartCall = "_Action_xjal.restartTo(" + space;
	
	/** %< Tail of the above. */
	protected final String nextTimeCall = ".getTimeOfNextValue() );";
	
	/**
	 * Together with emptyCallEnd, forms the statement update_<name>(); that the timeout
	 * executeActionOf writes for an OMOutput element, inside that timeout's if block.
	 */
	protected final String updateMethodPrefix = lineSeparator + "      update_";
	
	protected final String emptyCallEnd = "();";

	/** %< Return block delimiter. */
	protected final String returnBlock = lineSeparator + "      return;" + lineSeparator + "    }";

	/** %< Super execute end: super.executeActionOf( _e ). */
	protected final String superExecuteEnd = lineSeparator + "    super.executeActionOf( _e );" + lineSeparator + "  }";
	
	/** %< Get name of event rate method. */
	protected final String eventRateGetNameHeader = lineSeparator + "  public String getNameOf( EventRate _e ) {"; 

	/** %< Return name delimiter. */
	protected final String rateNameIf = lineSeparator + "     if ( _e == ";
	
	/** %< Return name start for a rate. */
	protected final String rateNameReturn = ") return \"";

	/** %< Return super get name for a rate. */
	protected final String superRateNameEnd = lineSeparator + "     return super.getNameOf( _e );"
			+ lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
	
	/** %< Evaluate Rate of method. */
	protected final String evaluateRateHeader = lineSeparator
			+ "  public double evaluateRateOf( EventRate _e ) {" + lineSeparator + "    double _value;";

	/** %< Return the rate stored in the _value variable. */
	protected final String returnValueBlock = lineSeparator + "      return _value;" + lineSeparator + "    }";

	/** %< Super evaluate rate end. */
	protected final String superEvaluateRateEnd = lineSeparator + "    return super.evaluateRateOf( _e );"
			+ lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";

	/** %< Execute action of event rate method. */
	protected final String executeRateHeader = lineSeparator + "  public void executeActionOf( EventRate self ) {";

	/** %< Execute action of event rate delimiter for a self var. */
	protected final String selfIfStart = lineSeparator + "    if ( self == ";

	/** %< Only return. */
	protected final String emptyReturn = lineSeparator + "      return ;" + lineSeparator + "    }";

	/** %< Super execute rate end: super.executeActionOf( self ). */
	protected final String superExecuteRateEnd = lineSeparator + "    super.executeActionOf( self );" + lineSeparator + "  }";
	
	/** %< Get name of event conditionl method. */
	protected final String conditionNameHeader = lineSeparator + "  public String getNameOf( EventCondition _e ) {";

	/** %< Test condition method of. */
	protected final String testConditionHeader = lineSeparator
			+ "  public boolean testConditionOf( EventCondition _e ) {" + lineSeparator;

	/** %< Return prefix for a condition. */
	protected final String conditionReturn = ") return ";
	
	/** %< Super test event startdelimiter. */
	protected final String superTestEnd = lineSeparator + "    return super.testConditionOf( _e );"
			+ lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";

	/** %< Execute action of event condition method. */
	protected final String executeConditionHeader = lineSeparator + "  public void executeActionOf( EventCondition self ) {";

	/** %< Super execute condition end: super.executeActionOf( self ). */
	protected final String superExecuteConditionEnd = lineSeparator + "    super.executeActionOf( self );"
			+ lineSeparator + "  }" + lineSeparator + "  ";
	
	/** %< Line separator used by the instance being created by {@link #create(String)}. */
	protected static String lineSeparatorOverride;


	/**
	 * Returns a generator whose fragments use the given separator. Instance fields initialize in
	 * textual order during construction: lineSeparator, declared first, reads the static override
	 * then, and every later fragment copies lineSeparator. The static is set, the instance is
	 * built, and the static is reset to null. The method is synchronized, so two concurrent create
	 * calls cannot see each other's value. Passing null here, or constructing directly while no
	 * create call runs, falls back to the line.separator system property. A new field that uses
	 * lineSeparator must be declared after it, or it will see null.
	 */
	synchronized public static EventCodeGenerator create( final String newLine ) {
		lineSeparatorOverride = newLine;
		final EventCodeGenerator e = new EventCodeGenerator();
		lineSeparatorOverride = null;
		return e;
	}
	
		
	/**
	 * Gives the base type the separator fixed at construction, so callers that go through the base
	 * class get the same line ending that the fragments here were built with.
	 */
	@Override
	protected String getLineSeparator() {
		return this.lineSeparator;
	}



	/**
	 * Builds the whole event section for one agent class and returns it. events supplies the rate
	 * and condition events; timeouts supplies each EventTimeout to declare and dispatch.
	 * activeObjectClass is read only when a timeout's element is an OMActiveObjectClass. Output
	 * order: a header comment and the field declarations; then five EventTimeout overrides if
	 * timeouts is non-empty; then three EventRate overrides if any rate event exists, and three
	 * EventCondition overrides if any condition event exists. With both lists empty, only the
	 * header and blank lines are written.
	 */
	public String generateEventCode( final List<? extends OMEvent> events,
									 final List<RecurringEventInfo> timeouts,
									 final OMModel model,
									 final OMActiveObjectClass activeObjectClass,
									 final List<ICodePlace> codePlaces,
									 final IModelGenerationContext context )
	{
		// The single output buffer shared by the local classes below and handed to placeTracker.
		// The writers here only append, so the order of calls is the order of the generated text;
		// RevertMark is the one piece that can cut text back.
		final StringBuffer buf = new StringBuffer();
		
		// Local helper that remembers a buffer length so that a stretch of output can be
		// discarded. setMark records the current length and clears the dirty flag; markDirty flags
		// the stretch as one to keep. Example: the mark is taken at length 120 and 40 characters
		// follow with no markDirty. rollbackIfClean then deletes 120..160, returns false and
		// re-marks at 120. Had markDirty been called, the 40 characters would stay, true would be
		// returned and the mark would move to 160.
		class RevertMark
		{
			int mark = 0;
			boolean dirty = false;
			
			void setMark()
			{
				this.mark = buf.length();
				this.dirty = false;
			}
			
			void markDirty()
			{
				this.dirty = true;
			}
			
			/**
			 * Unless marked dirty since the last mark, deletes everything written since then.
			 * Then sets a new mark.
			 * @return previous dirty flag
			 */
			boolean rollbackIfClean()
			{
				// Read before setMark clears the flag, so the caller learns whether the stretch
				// was kept.
				final boolean dirtyAnte = this.dirty;
				if ( !this.dirty )
					buf.delete( this.mark, buf.length() );
				setMark();
				return dirtyAnte;
			}
		}
		
		new RevertMark();
		
		// Receives the same buffer, the code places list, the context and the model. The calls
		// below bracket each user-written expression with its element and a property label. Each
		// bracketed piece is written as beginPlace, newline, the text, a space, endPlace, so the
		// user text starts on its own line inside the bracket.
		final CodePlaceWriter placeTracker = new CodePlaceWriter( this, buf, codePlaces, context, model );
		
		
		// Method-local helper class whose writers append straight to buf and report user text to
		// placeTracker, so it keeps no state of its own. Each method writes one kind of construct:
		// parameter and name lists, shape property setters, parameter value assignments,
		// unit-converted variables, control setters, color fields, message receivers and custom
		// modifier code.
		class Gobjects
		{
							
			/**
			 * Append parameter and type lists - value or comma delimited list.
			 * @param params
			 *            parameters to be used for method signature
			 * @param precede
			 *            whether to include parameters in signature
			 * @param followingNonParam
			 *            whether the parameter list is to be followed by some non-param trailer
			 * @param context
			 *            parameter substitution context
			 * @param substituter
			 *            generic parameter substitution 
			 * @see IGenericParamHolder#substituteGenericForType(String, IAgentInstanceContext)
			 */
			<T extends IAgentInstanceContext> void appendTypedParams( 
					List<? extends ITypedElement> params, 
					boolean precede,
					boolean followingNonParam,
					T context,
					IGenericParamHolder<T> substituter )
				{
				
				// Two passes. The first counts the entries not excluded from build, so the second
				// knows which written entry is last; excluded entries skip the iter increment.
				// Example: params int a, b (excluded), double c with precede true and
				// followingNonParam false give counted 2 and write ", int a, double c". With
				// followingNonParam true the output is ", int a, double c, " so the caller can add
				// further arguments. With an empty list and precede true, the lone leading comma
				// appears only when followingNonParam is set.
				int counted = 0;
				int iter = 1;
				// Count the size of the list
				for( ITypedElement param : params )
					if ( !ModelCodegenUtils.isExcludedFromBuild( param ) ) counted++;
				
				if ( precede && ( counted > 0 || followingNonParam ) )
				{
					buf.append(comma);
				}
				for( ITypedElement param : params ) 
				{
					if ( ModelCodegenUtils.isExcludedFromBuild( param ) ) continue;
					// Each type is passed through the substituter together with the caller's
					// context before it is written, followed by a space and the parameter name.
					buf.append( substituter.substituteGenericForType( ModelUtilities.getGeneratedType(param), context ) );
					buf.append(space);
					buf.append( param.getName() );
					
					if ((iter < counted) || (followingNonParam)) 
					{
						buf.append(comma);
					}
					iter++;
				}
			}


			
			/**
			 * Append parameter and type lists - value or comma delimited list.
			 * @param params
			 * @param precede
			 * @param followingNonParam
			 * @see #appendTypedParams(List, boolean, boolean, IAgentInstanceContext, IGenericParamHolder)
			 */
			void appendTypedParamsNoContext(
					List<? extends ITypedElement> params,
					boolean precede,
					boolean followingNonParam )
			{
				// The raw cast lets the single shared empty holder satisfy the generic holder
				// parameter for any T; a null context is passed through with it.
				appendTypedParams(params, precede, followingNonParam, null, ( IGenericParamHolder ) EmptyGenericParamHolder.INSTANCE);
			}
			

			/**
			 * Append parameter and type lists - value or comma delimited list.
			 * 
			 * @param params
			 *            parameters to be used for method signature
			 * @param precede
			 *            whether to include parameters in signature
			 * @param followingNonParam
			 *            whether the parameter list is to be followed by some non-param trailer
			 */
			void appendParamNames( 
					List<? extends ITypedElement> params, 
					boolean precede,
					boolean followingNonParam )
			{
				// Same counting and separator rules as appendTypedParams, but only names are
				// written. Example: for the list there with precede false and followingNonParam
				// false, the output is "a, c".
				int counted = 0;
				int iter = 1;
				// Count the size of the list
				for( ITypedElement param : params )
					if ( !ModelCodegenUtils.isExcludedFromBuild( param ) ) counted++;
				
				if ( precede && ( counted > 0 || followingNonParam ) )
				{
					buf.append(comma);
				}
				for( ITypedElement param : params ) 
				{
					if ( ModelCodegenUtils.isExcludedFromBuild( param ) ) continue;
					buf.append( param.getName() );
					
					if ((iter < counted) || (followingNonParam) ) 
					{
						buf.append(comma);
					}
					iter++;
					
				}
				
			}
			
			
			/**
			 * Append model element name and type lists - value or comma delimited list.
			 * 
			 * @param elements
			 *            elements, e.g. ones to be listed in certain order
			 * @param precede
			 *            whether to include parameters in signature
			 * @param followingNonParam
			 *            whether the element list is to be followed by some non-param trailer
			 */
			void appendElementNames( 
					Iterable<? extends OMAbstractModelElement> elements, 
					boolean precede,
					boolean followingNonParam )
			{
				// Same counting and comma rules, applied to model elements by name. elements is
				// iterated twice, so the Iterable must yield the same sequence on both passes, or
				// the last-item test goes wrong.
				int counted = 0;
				int iter = 1;
				// Count the size of the list
				for( OMAbstractModelElement element : elements )
					if ( !ModelCodegenUtils.isExcludedFromBuild( element ) ) counted++;
				
				if ( precede && ( counted > 0 || followingNonParam ) )
				{
					buf.append(comma);
				}
				for( OMAbstractModelElement element : elements ) 
				{
					if ( ModelCodegenUtils.isExcludedFromBuild( element ) ) continue;
					buf.append( element.getName() );
					
					if ((iter < counted) || (followingNonParam) ) 
					{
						buf.append(comma);
					}
					iter++;
					
				}
				
			}
			
			
			/**
			 * Writes a shape property setter only when the code is non-empty, and then marks the
			 * tracker's block used. Example: prop "X", code "x0 + 10" and isInShape true write the
			 * indent, then shape.setX(, then the code on its own line followed by a space, then a
			 * line holding );. A null codelabel writes the same call with no code place, as the
			 * fixed null progress string below does.
			 */
			void appendSetterCall(
					OMAbstractModelElement element,
					String code,
					String prop,
					String codelabel,
					boolean isInShape )
			{
				if ( hasCode( code ) )
				{
					placeTracker.markBlockUsed();

					buf.append( indent );
					
					if (isInShape) 
					{
						buf.append(shapePrefix);
						
					}
					buf.append(setWord);
					buf.append(prop);
					
					buf.append(openParen);

					if( codelabel != null )
						placeTracker.beginPlace( element, codelabel );
					buf.append( newLine );
					
					buf.append( code );
					buf.append( " " );
					if( codelabel != null )
						placeTracker.endPlace();
					
					buf.append( endCallLine );
				}
			}
			
			
			<T extends OMAbstractModelElement & INumericRangeControl>
				void appendRangeCodes(
						T element,
						boolean isInShape )
			{
				// Emits a braced block only when at least one bound has code: { double _min = ...;
				// double _max = ...; setRange( _min, _max ); }. A bound without code falls back to
				// the control's own getMin() or getMax(), with shape. in front inside a shape, so
				// an expression for one side keeps the other side's current value. Each
				// declaration is preceded by the internal codegen annotation on its own line.
				if ( hasCode( element.getMinValue() ) || 
						hasCode( element.getMaxValue() ) )
				{
					placeTracker.markBlockUsed();
					buf.append(openBlock);
					
					buf.append(indentSix);
					buf.append("@MireMexInternalCodegenAPI");
					buf.append(minValueDecl);
					
					if ( hasCode( element.getMinValue() ) )
					{
						placeTracker.beginPlace( element, "Minimum Value" );
						buf.append(newLine);
						buf.append( element.getMinValue() );
						buf.append( " " );
						placeTracker.endPlace();
						buf.append(semicolon);
					}
					else
					{
						buf.append(isInShape ? shapePrefix : "");
						buf.append(getMinSuffix);
					}
					
					buf.append(indentSix);
					buf.append("@MireMexInternalCodegenAPI");
					buf.append(maxValueDecl);

					if ( hasCode( element.getMaxValue() ) )
					{
						placeTracker.beginPlace( element, "Maximum Value" );
						buf.append(newLine);
						buf.append( element.getMaxValue() );
						buf.append( " " );
						placeTracker.endPlace();
						buf.append(semicolon);
					}
					else
					{
						buf.append(isInShape ? shapePrefix : "");
						buf.append(getMaxSuffix);
					}
					buf.append(indentSix);
					buf.append(isInShape ? shapePrefix : "");
					buf.append(setRangeCall);
				}
			}
			
			
			/**
			 * Like appendSetterCall, but when the code is empty it falls back to defaultValue, so
			 * the setter is skipped only when both are absent. The code place is traced only for
			 * user code, never for the default. Example: an explicitly scaled embedded
			 * presentation with an empty scale expression still gets a setScale call carrying the
			 * literal 1.
			 */
			void appendOptionalSetterCall(
					OMAbstractModelElement element,
					String code,
					String defaultValue,
					String prop,
					String codelabel,
					boolean isInShape )
			{
				// Replace empty code with null
				if ( !hasCode( code ) )
					code = null;
				
				if ( code != null || defaultValue != null )
				{
					placeTracker.markBlockUsed();

					buf.append( indent );
					
					if (isInShape) 
					{
						buf.append(shapePrefix);
						
					}
					buf.append(setWord);
					buf.append(prop);
					
					buf.append(openParen);

					if( codelabel != null && code != null )
						placeTracker.beginPlace( element, codelabel );
					buf.append( newLine );
					
					if ( code != null )
						buf.append( code );
					else
						buf.append( defaultValue );
					buf.append( " " );
					if( codelabel != null && code != null )
						placeTracker.endPlace();
					
					buf.append( endCallLine );
				}
			}

			


			/**
			 * Writes the dynamic property setters of one graphical element. A non-empty visibility
			 * expression wraps everything else: boolean _visible = expr; setVisible( _visible );
			 * if ( _visible ) {. That brace is closed at the end of this method under the same
			 * test, so in the generated code the other setters run only while the element is
			 * visible. The instanceof chain takes only the first matching branch, so reordering
			 * branches changes which setters a type matching several of them receives.
			 */
			void appendGraphicalCodes( OMAbstractGraphicalElement element, boolean isInShape )
			{
				if ( element instanceof IVisibleCode )
				{
					if ( hasCode( ( ( IVisibleCode ) element ).getVisibleCode() ) )
					{
						placeTracker.markBlockUsed();

					
						buf.append(visibleDecl);
						
						// A replicated embedded presentation emits a call to _<name>_Visible()
						// instead of inlining its expression, and no code place is traced for it.
						if( element instanceof OMEmbeddedObjectPresentation &&
								ModelUtilities.isReplicated( ( OMEmbeddedObjectPresentation ) element ) )
						{
							buf.append(underscore);
							buf.append(element.getName());
							buf.append(visibleSuffix);
						} else {
							placeTracker.beginPlace( element, "Visible Code" );
							buf.append( newLine );
							buf.append( ( ( IVisibleCode ) element ).getVisibleCode() );
							buf.append( " " );
							placeTracker.endPlace();
							buf.append(semicolonLine);
						}
	
						buf.append(indent);
						
						if (isInShape) 
						{
							buf.append(shapePrefix);
							
						}
						buf.append(setVisibleCall);
					}
				}

				// Within each branch the setters are written in the listed order, each one only
				// when its own code is non-empty.
				if ( element instanceof OMArc )
				{
					OMArc arc = ( OMArc ) element;

					appendSetterCall( arc, arc.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( arc, arc.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( arc, arc.getZCode(), "Z", "z Code", isInShape );
					appendSetterCall( arc, arc.getZHeightCode(), "ZHeight", "z Height Code", isInShape );
					appendSetterCall( arc, arc.getDZCode(), "Dz", "dZ Code", isInShape );
					appendSetterCall( arc, arc.getScaleXCode(), "ScaleX", "X Scale Code", isInShape );
					appendSetterCall( arc, arc.getScaleYCode(), "ScaleY", "Y Scale Code", isInShape );
					appendSetterCall( arc, arc.getScaleZCode(), "ScaleZ", "Z Scale Code", isInShape );
					appendSetterCall( arc, arc.getRotationCode(), "Rotation", "Rotation Code", isInShape );
					appendSetterCall( arc, arc.getLineColorCode(), "LineColor", "Line Color Code", isInShape );
					appendSetterCall( arc, arc.getFillColorCode(), "FillColor", "Fill Color Code", isInShape );
					// A circle uses only the X radius code, passed to setRadius; otherwise each
					// radius gets its own setter. Both cases are traced under the Radius X Code
					// label.
					if ( arc.isCircle() )
						appendSetterCall( arc, arc.getRadiusXCode(), "Radius", "Radius X Code", isInShape );
					else {
						appendSetterCall( arc, arc.getRadiusXCode(), "RadiusX", "Radius X Code", isInShape );
						appendSetterCall( arc, arc.getRadiusYCode(), "RadiusY", "Radius Y Code", isInShape );
					}
					appendSetterCall( arc, arc.getStartAngleCode(), "AngleStart", "Start Angle Code", isInShape );
					appendSetterCall( arc, arc.getAngleCode(), "Angle", "Angle Code", isInShape );
					appendSetterCall( arc, arc.getLineWidthCode(), "LineWidth", "Line Width Code", isInShape );
					appendSetterCall( arc, arc.getLineStyleCode(), "LineStyle", "Line Style Code", isInShape );

				} else if ( element instanceof OMImage ) {
					OMImage image = ( OMImage ) element;

					appendSetterCall( image, image.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( image, image.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( image, image.getZCode(), "Z", "z Code", isInShape );
					appendSetterCall( image, image.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( image, image.getHeightCode(), "Height", "Height Code", isInShape );
					appendSetterCall( image, image.getScaleXCode(), "ScaleX", "X Scale Code", isInShape );
					appendSetterCall( image, image.getScaleYCode(), "ScaleY", "Y Scale Code", isInShape );
					appendSetterCall( image, image.getRotationCode(), "Rotation", "Rotation Code", isInShape );
					appendSetterCall( image,
							image.getImageIndexExpression(), "Index", "Image Index Code", isInShape );
				
				} else if ( element instanceof OMObject3D ) {
					OMObject3D object3d = ( OMObject3D ) element;

					appendSetterCall( object3d, object3d.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( object3d, object3d.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( object3d, object3d.getZCode(), "Z", "z Code", isInShape );
					appendSetterCall( object3d, object3d.getScaleCode(), "Scale", "Scale Code", isInShape );
					appendSetterCall( object3d, object3d.getRotationCode(), "Rotation", "Rotation Code", isInShape );
				
				} else if( element instanceof OMCADDrawing ) {

					OMCADDrawing drawing = ( OMCADDrawing ) element;
					
					appendSetterCall( drawing, drawing.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( drawing, drawing.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( drawing, drawing.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( drawing, drawing.getHeightCode(), "Height", "Height Code", isInShape );
					appendSetterCall( drawing, drawing.getScaleXCode(), "ScaleX", "X Scale Code", isInShape );
					appendSetterCall( drawing, drawing.getScaleYCode(), "ScaleY", "Y Scale Code", isInShape );

				} else if ( element instanceof OMOval ) {
					
					OMOval oval = ( OMOval ) element;			

					appendSetterCall( oval, oval.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( oval, oval.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( oval, oval.getZCode(), "Z", "z Code", isInShape );
					appendSetterCall( oval, oval.getRotationCode(), "Rotation", "Rotation Code", isInShape );
					appendSetterCall( oval, oval.getLineColorCode(), "LineColor", "Line Color Code", isInShape );
					appendSetterCall( oval, oval.getFillColorCode(), "FillColor", "Fill Color Code", isInShape );
					if ( oval.isCircle() )
						appendSetterCall( oval, oval.getRadiusXCode(), "Radius", "Radius X Code", isInShape );
					else {
						appendSetterCall( oval, oval.getRadiusXCode(), "RadiusX", "Radius X Code", isInShape );
						appendSetterCall( oval, oval.getRadiusYCode(), "RadiusY", "Radius Y Code", isInShape );
					}
					appendSetterCall( oval, oval.getZHeightCode(), "ZHeight", "z Height Code", isInShape );
					appendSetterCall( oval, oval.getScaleXCode(), "ScaleX", "X Scale Code", isInShape );
					appendSetterCall( oval, oval.getScaleYCode(), "ScaleY", "Y Scale Code", isInShape );
					appendSetterCall( oval, oval.getScaleZCode(), "ScaleZ", "Z Scale Code", isInShape );
					appendSetterCall( oval, oval.getLineWidthCode(), "LineWidth", "Line Width Code", isInShape );
					appendSetterCall( oval, oval.getLineStyleCode(), "LineStyle", "Line Style Code", isInShape );

				} else if ( element instanceof OMRoundRectangle ) {
					OMRoundRectangle round = ( OMRoundRectangle ) element;

					appendSetterCall( round, round.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( round, round.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( round, round.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( round, round.getHeightCode(), "Height", "Height Code", isInShape );
					appendSetterCall( round, round.getScaleXCode(), "ScaleX", "X Scale Code", isInShape );
					appendSetterCall( round, round.getScaleYCode(), "ScaleY", "Y Scale Code", isInShape );
					appendSetterCall( round, round.getRadiusCode(), "Radius", "Radius Code", isInShape );
					appendSetterCall( round, round.getRotationCode(), "Rotation", "Rotation Code", isInShape );
					appendSetterCall( round, round.getLineColorCode(), "LineColor", "Line Color Code", isInShape );
					appendSetterCall( round, round.getFillColorCode(), "FillColor", "Fill Color Code", isInShape );
					appendSetterCall( round, round.getLineWidthCode(), "LineWidth", "Line Width Code", isInShape );
					appendSetterCall( round, round.getLineStyleCode(), "LineStyle", "Line Style Code", isInShape );

				} else if ( element instanceof OMRectangle ) {
					
					OMRectangle rect = ( OMRectangle ) element;
					

					appendSetterCall( rect, rect.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( rect, rect.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( rect, rect.getZCode(), "Z", "z Code", isInShape );
					appendSetterCall( rect, rect.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( rect, rect.getHeightCode(), "Height", "Height Code", isInShape );
					appendSetterCall( rect, rect.getZHeightCode(), "ZHeight", "z Height Code", isInShape );
					appendSetterCall( rect, rect.getScaleXCode(), "ScaleX", "X Scale Code", isInShape );
					appendSetterCall( rect, rect.getScaleYCode(), "ScaleY", "Y Scale Code", isInShape );
					appendSetterCall( rect, rect.getScaleZCode(), "ScaleZ", "Z Scale Code", isInShape );
					appendSetterCall( rect, rect.getRotationCode(), "Rotation", "Rotation Code", isInShape );
					appendSetterCall( rect, rect.getLineColorCode(), "LineColor", "Line Color Code", isInShape );
					appendSetterCall( rect, rect.getFillColorCode(), "FillColor", "Fill Color Code", isInShape );
					appendSetterCall( rect, rect.getLineWidthCode(), "LineWidth", "Line Width Code", isInShape );
					appendSetterCall( rect, rect.getLineStyleCode(), "LineStyle", "Line Style Code", isInShape );

				} else if ( element instanceof OMText ) {
					
					OMText text = ( OMText ) element;
					
					appendSetterCall( text, text.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( text, text.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( text, text.getZCode(), "Z", "z Code", isInShape );
					appendSetterCall( text, text.getScaleXCode(), "ScaleX", "X Scale Code", isInShape );
					appendSetterCall( text, text.getScaleYCode(), "ScaleY", "Y Scale Code", isInShape );
					appendSetterCall( text, text.getRotationCode(), "Rotation", "Rotation Code", isInShape );
					appendSetterCall( text, text.getColorCode(), "Color", "Color Code", isInShape );
					appendSetterCall( text, text.getTextCode(), "Text", "Text Code", isInShape );
					appendSetterCall( text, text.getFontCode(), "Font", "Font Code", isInShape );
					appendSetterCall( text, text.getAlignmentCode(), "Alignment", "Alignment Code", isInShape );

				} else if( element instanceof OMLine ) {
					
					OMLine line = ( OMLine ) element;
					
					appendSetterCall( line, line.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( line, line.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( line, line.getZCode(), "Z", "z Code", isInShape );
					appendSetterCall( line, line.getDXCode(), "Dx", "dX Code", isInShape );
					appendSetterCall( line, line.getDYCode(), "Dy", "dY Code", isInShape );
					appendSetterCall( line, line.getDZCode(), "Dz", "dZ Code", isInShape );
					appendSetterCall( line, line.getZHeightCode(), "ZHeight", "z Height Code", isInShape );
					appendSetterCall( line, line.getScaleXCode(), "ScaleX", "X Scale Code", isInShape );
					appendSetterCall( line, line.getScaleYCode(), "ScaleY", "Y Scale Code", isInShape );
					appendSetterCall( line, line.getScaleZCode(), "ScaleZ", "Z Scale Code", isInShape );
					appendSetterCall( line, line.getRotationCode(), "Rotation", "Rotation Code", isInShape );
					// The line color expression goes to setColor here rather than setLineColor.
					// Walls, flow statistics, target lines and fluid markup below do the same.
					appendSetterCall( line, line.getLineColorCode(), "Color", "Line Color Code", isInShape );
					appendSetterCall( line, line.getLineWidthCode(), "LineWidth", "Line Width Code", isInShape );
					appendSetterCall( line, line.getLineStyleCode(), "LineStyle", "Line Style Code", isInShape );
				
				} else if( element instanceof OMPolyline ) {
					
					OMPolyline poly = ( OMPolyline ) element;
					
					appendSetterCall( poly, poly.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( poly, poly.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( poly, poly.getZCode(), "Z", "z Code", isInShape );
					appendSetterCall( poly, poly.getZHeightCode(), "ZHeight", "z Height Code", isInShape );
					appendSetterCall( poly, poly.getScaleXCode(), "ScaleX", "X Scale Code", isInShape );
					appendSetterCall( poly, poly.getScaleYCode(), "ScaleY", "Y Scale Code", isInShape );
					appendSetterCall( poly, poly.getScaleZCode(), "ScaleZ", "Z Scale Code", isInShape );
					appendSetterCall( poly, poly.getRotationCode(), "Rotation", "Rotation Code", isInShape );
					appendSetterCall( poly, poly.getLineColorCode(), "LineColor", "Line Color Code", isInShape );
					appendSetterCall( poly, poly.getFillColorCode(), "FillColor", "Fill Color Code", isInShape );
					appendSetterCall( poly, poly.getLineWidthCode(), "LineWidth", "Line Width Code", isInShape );
					appendSetterCall( poly, poly.getLineStyleCode(), "LineStyle", "Line Style Code", isInShape );
					// setNPoints is written before the per-point loops below, so in the generated
					// code those loops read the point count that the points code has just set.
					appendSetterCall( poly, poly.getPointsCode(), "NPoints", "Points Code", isInShape );

					// Each per-point expression is evaluated once per point inside a loop over
					// indexPt, so the user code can refer to indexPt; dX, dY and dZ each get a
					// separate loop. Example with isInShape true: for (int indexPt = 0; indexPt <
					// shape.getNPoints(); indexPt++) { shape.setPointDx( indexPt, code ); }.
					if ( hasCode( poly.getDXCode() ) )
					{
						placeTracker.markBlockUsed();
						buf.append(pointLoopStart);
						if ( isInShape ) buf.append(shapePrefix);
						buf.append(pointLoopBody);
						if ( isInShape ) buf.append(shapePrefix);
						buf.append(setPointDxPrefix);

						placeTracker.beginPlace( poly, "dX Code" );
						buf.append( newLine );					
						buf.append( poly.getDXCode() );
						buf.append( " " );
						placeTracker.endPlace();
						buf.append(pointDxEnd);
					}

					if ( hasCode( poly.getDYCode() ) )
					{
						placeTracker.markBlockUsed();
						buf.append(pointLoopStart);
						if ( isInShape ) buf.append(shapePrefix);
						buf.append(pointLoopBody);
						if ( isInShape ) buf.append(shapePrefix);
						buf.append(setPointDyPrefix);

						placeTracker.beginPlace( poly, "dY Code" );
						buf.append( newLine );
						buf.append( poly.getDYCode() );
						buf.append( " " );
						placeTracker.endPlace();

						buf.append(pointDyEnd);	
						
					}

					if ( hasCode( poly.getDZCode() ) )
					{
						placeTracker.markBlockUsed();
						buf.append(pointLoopStart);
						if ( isInShape ) buf.append(shapePrefix);
						buf.append(pointLoopBody);
						if ( isInShape ) buf.append(shapePrefix);
						buf.append(setPointDzPrefix);

						placeTracker.beginPlace( poly, "dZ Code" );
						buf.append( newLine );
						buf.append( poly.getDZCode() );
						buf.append( " " );
						placeTracker.endPlace();
						buf.append(pointDyEnd);
					}

				} else if( element instanceof OMGroup ) {
					
					OMGroup grp = ( OMGroup ) element;
					
					appendSetterCall( grp, grp.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( grp, grp.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( grp, grp.getZCode(), "Z", "z Code", isInShape );
					appendSetterCall( grp, grp.getScaleXCode(), "ScaleX", "X Scale Code", isInShape );
					appendSetterCall( grp, grp.getScaleYCode(), "ScaleY", "Y Scale Code", isInShape );
					appendSetterCall( grp, grp.getScaleZCode(), "ScaleZ", "Z Scale Code", isInShape );
					appendSetterCall( grp, grp.getRotationYCode(), "RotationY", "Rotation Y Code", isInShape );
					appendSetterCall( grp, grp.getRotationXCode(), "RotationX", "Rotation X Code", isInShape );
					// The plain rotation code drives setRotationZ, alongside the separate X and Y
					// rotation setters written just before it.
					appendSetterCall( grp, grp.getRotationCode(), "RotationZ", "Rotation Code", isInShape );

				} else if( element instanceof OMEmbeddedObjectPresentation ) {
					
					OMEmbeddedObjectPresentation eoPresentation = ( OMEmbeddedObjectPresentation ) element;
					// Position and rotation setters are skipped when ModelUtilities.isInSpace
					// reports the owner as placed in space. The scale setter depends only on the
					// scale type and defaults to 1 when its code is empty.
					if ( !ModelUtilities.isInSpace( ( eoPresentation.getOwner() ) ) )
					{
						appendSetterCall( eoPresentation, eoPresentation.getXCode(), "X", "x Code", isInShape );
						appendSetterCall( eoPresentation, eoPresentation.getYCode(), "Y", "y Code", isInShape );
						appendSetterCall( eoPresentation, eoPresentation.getZCode(), "Z", "z Code", isInShape );
						appendSetterCall( eoPresentation, eoPresentation.getRotationCode(), "Rotation", "Rotation Code", isInShape );
					}
					if ( eoPresentation.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY )
						appendOptionalSetterCall( 
								eoPresentation, eoPresentation.getScaleCode(), "1", "Scale",
								"Scale Code", isInShape );

				}
				else if( element instanceof OMCamera3D )
				{

					OMCamera3D camera = ( OMCamera3D ) element;
					appendSetterCall( camera, camera.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( camera, camera.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( camera, camera.getZCode(), "Z", "z Code", isInShape );
					appendSetterCall( camera, camera.getRotationXCode(), "RotationX", "Rotation X Code", isInShape );
					appendSetterCall( camera, camera.getRotationZCode(), "RotationZ", "Rotation Z Code", isInShape );
					
				}
				else if( element instanceof OMLight3D )
				{
					OMLight3D light = ( OMLight3D ) element;
					appendSetterCall( light, light.getEnabledCode(), "Enabled", "Enabled Code", isInShape );
					
					// Two switches over the light type. Point and spot lights get position
					// setters; directional and spot lights get angle setters. A spot light
					// therefore receives both, and any other type gets only the enabled setter.
					switch ( light.getLightType() )
					{
					case point:
					case spot:
						appendSetterCall( light, light.getXCode(), "X", "x Code", isInShape );
						appendSetterCall( light, light.getYCode(), "Y", "y Code", isInShape );
						appendSetterCall( light, light.getZCode(), "Z", "z Code", isInShape );
						break;
					default:
						break;
					}
					
					switch ( light.getLightType() )
					{
					case directional:
					case spot:
						appendSetterCall( light, light.getAngleXCode(), "AngleX", "Angle X Code", isInShape );
						appendSetterCall( light, light.getAngleZCode(), "AngleZ", "Angle Z Code", isInShape );
						break;
					default:
						break;
					}
					
				}
				else if( element instanceof OMButton )
				{
					
					OMButton button = ( OMButton ) element;
					
					appendSetterCall( button, button.getEnableExpression(), "Enabled", "Enable Expression", isInShape );
					appendSetterCall( button, button.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( button, button.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( button, button.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( button, button.getHeightCode(), "Height", "Height Code", isInShape );
					appendSetterCall( button, button.getTextColorCode(), "TextColor", "Text Color Code", isInShape );
					appendSetterCall( button, button.getFontCode(), "Font", "Font Code", isInShape );
					appendSetterCall( button, button.getLabelCode(), "Text", "Label Code", isInShape );
				
				}
				else if( element instanceof OMCheckBox )
				{
					OMCheckBox checkBox = ( OMCheckBox ) element;
					
					appendSetterCall( checkBox, checkBox.getEnableExpression(), "Enabled", "Enable Expression", isInShape );
					appendSetterCall( checkBox, checkBox.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( checkBox, checkBox.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( checkBox, checkBox.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( checkBox, checkBox.getHeightCode(), "Height", "Height Code", isInShape );
					appendSetterCall( checkBox, checkBox.getTextColorCode(), "TextColor", "Text Color Code", isInShape );
					appendSetterCall( checkBox, checkBox.getFontCode(), "Font", "Font Code", isInShape );
					appendSetterCall( checkBox, checkBox.getLabelCode(), "Text", "Label Code", isInShape );
					
				} else if( element instanceof OMEditBox )
				{
					OMEditBox editBox = ( OMEditBox ) element;
					
					appendSetterCall( editBox, editBox.getEnableExpression(), "Enabled", "Enable Expression", isInShape );
					appendSetterCall( editBox, editBox.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( editBox, editBox.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( editBox, editBox.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( editBox, editBox.getHeightCode(), "Height", "Height Code", isInShape );
					appendSetterCall( editBox, editBox.getFillColorCode(), "FillColor", "Fill Color Code", isInShape );
					appendSetterCall( editBox, editBox.getTextColorCode(), "TextColor", "Text Color Code", isInShape );
					appendSetterCall( editBox, editBox.getFontCode(), "Font", "Font Code", isInShape );
					// Range setters are written only for edit boxes whose value type string is the
					// integer or the double constant.
					String valueType = ModelCodegenUtils.getControlValueType( editBox );
					if ( "ShapeControl.TYPE_INT".equals( valueType ) || 
							"ShapeControl.TYPE_DOUBLE".equals( valueType ) )
						appendRangeCodes( editBox, isInShape );

				} else if( element instanceof OMRadioButtons )
				{
					
					OMRadioButtons radio = ( OMRadioButtons ) element;
					
					appendSetterCall( radio, radio.getEnableExpression(), "Enabled", "Enable Expression", isInShape );
					appendSetterCall( radio, radio.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( radio, radio.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( radio, radio.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( radio, radio.getHeightCode(), "Height", "Height Code", isInShape );
					appendSetterCall( radio, radio.getTextColorCode(), "TextColor", "Text Color Code", isInShape );
					appendSetterCall( radio, radio.getFontCode(), "Font", "Font Code", isInShape );

				} else if( element instanceof OMComboBox )
				{

					OMComboBox combo = ( OMComboBox ) element;
					
					appendSetterCall( combo, combo.getEnableExpression(), "Enabled", "Enable Expression", isInShape );
					appendSetterCall( combo, combo.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( combo, combo.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( combo, combo.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( combo, combo.getHeightCode(), "Height", "Height Code", isInShape );
					appendSetterCall( combo, combo.getFillColorCode(), "FillColor", "Fill Color Code", isInShape );
					appendSetterCall( combo, combo.getTextColorCode(), "TextColor", "Text Color Code", isInShape );
				
				} else if( element instanceof OMListBox )
				{

					OMListBox listBox = ( OMListBox ) element;
					
					appendSetterCall( listBox, listBox.getEnableExpression(), "Enabled", "Enable Expression", isInShape );
					appendSetterCall( listBox, listBox.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( listBox, listBox.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( listBox, listBox.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( listBox, listBox.getHeightCode(), "Height", "Height Code", isInShape );
					appendSetterCall( listBox, listBox.getFillColorCode(), "FillColor", "Fill Color Code", isInShape );
					appendSetterCall( listBox, listBox.getTextColorCode(), "TextColor", "Text Color Code", isInShape );
				
				} else if ( element instanceof OMFileChooser )
				{
					
					OMFileChooser chooser = ( OMFileChooser ) element;
					
					appendSetterCall( chooser, chooser.getEnableExpression(), "Enabled", "Enable Expression", isInShape );
					appendSetterCall( chooser, chooser.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( chooser, chooser.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( chooser, chooser.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( chooser, chooser.getHeightCode(), "Height", "Height Code", isInShape );
					appendSetterCall( chooser, chooser.getFillColorCode(), "FillColor", "Fill Color Code", isInShape );
					appendSetterCall( chooser, chooser.getTextColorCode(), "TextColor", "Text Color Code", isInShape );

				} else if( element instanceof OMSlider )
				{
					OMSlider slider = ( OMSlider ) element;
					
					appendSetterCall( slider, slider.getEnableExpression(), "Enabled", "Enable Expression", isInShape );
					appendSetterCall( slider, slider.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( slider, slider.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( slider, slider.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( slider, slider.getHeightCode(), "Height", "Height Code", isInShape );
					appendRangeCodes( slider, isInShape );

				} else if( element instanceof OMProgressBar )
				{
					
					OMProgressBar progressBar = ( OMProgressBar ) element;
					
					appendSetterCall( progressBar, progressBar.getEnableExpression(), "Enabled", "Enable Expression", isInShape );
					appendSetterCall( progressBar, progressBar.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( progressBar, progressBar.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( progressBar, progressBar.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( progressBar, progressBar.getHeightCode(), "Height", "Height Code", isInShape );
					appendRangeCodes( progressBar, isInShape );
					appendSetterCall( progressBar, progressBar.getValueCode(), "Value", "Value Code", isInShape );
					// When the progress string is shown and coded, its setter is wrapped in a
					// block that first declares value and percent from the bar, so the user
					// expression can read them. When the string is hidden, setProgressString( null
					// ) is written with no code place. When it is shown but has no code, nothing
					// is written.
					if ( progressBar.isShowProgressString() )
					{
						if ( hasCode( progressBar.getProgressStringCode() ) )
						{
							buf.append(progressValueDecl);
							
							if( isInShape ) buf.append(shapePrefix);
							buf.append(getValueCall);
							if( isInShape ) buf.append(shapePrefix);
							buf.append(getPercentCall);
							
							appendSetterCall( progressBar, 
									progressBar.getProgressStringCode(), "ProgressString", "Progress String Code", isInShape );
							
							buf.append(progressEnd);
						}
					} else
					{
						appendSetterCall( progressBar, "null", "ProgressString", null, isInShape );
					}
					appendSetterCall( progressBar, progressBar.getDeterminateCode(), "Determinate", "Determinate Code", isInShape );
				
				} else if( element instanceof OMAbstractChart ) {
					
					OMAbstractChart chart = ( OMAbstractChart ) element;
					
					appendSetterCall( chart, chart.getXCode(), "X", "x Code", isInShape );
					appendSetterCall( chart, chart.getYCode(), "Y", "y Code", isInShape );
					appendSetterCall( chart, chart.getWidthCode(), "Width", "Width Code", isInShape );
					appendSetterCall( chart, chart.getHeightCode(), "Height", "Height Code", isInShape );

				} else if( element instanceof OMAbstractAreaMarkup )
				{
					OMAbstractAreaMarkup areaMarkup = ( OMAbstractAreaMarkup ) element;
					appendSetterCall( areaMarkup, areaMarkup.getLineColorCode(), "LineColor", "Line Color Code", isInShape );
					appendSetterCall( areaMarkup, areaMarkup.getFillColorCode(), "FillColor", "Fill Color Code", isInShape );
					appendSetterCall( areaMarkup, areaMarkup.getLineWidthCode(), "LineWidth", "Line Width Code", isInShape );
					appendSetterCall( areaMarkup, areaMarkup.getLineStyleCode(), "LineStyle", "Line Style Code", isInShape );
				
				} else if( element instanceof OMPath )
				{
					
					OMPath path = ( OMPath ) element;

					appendSetterCall( path, path.getLineColorCode(), "LineColor", "Line Color Code", isInShape );
					
					// Line width is set only for line and dashed-line paths; other path types get
					// only the line color setter.
					switch ( path.getPathType() )
					{
					case dashedLine:
					case line:
						appendSetterCall( path, path.getLineWidthCode(), "LineWidth", "Line Width Code", isInShape );
						break;
					default:
						break;
					}
									
				} else if( element instanceof OMAbstractWall )
				{
					
					OMAbstractWall shape = ( OMAbstractWall ) element;		

					appendSetterCall( shape, shape.getLineColorCode(), "Color", "Line Color Code", isInShape );
					appendSetterCall( shape, shape.getLineWidthCode(), "LineWidth", "Line Width Code", isInShape );
				
				} else if( element instanceof OMFlowStatistics )
				{
					OMFlowStatistics shape = ( OMFlowStatistics ) element;
					appendSetterCall( shape, shape.getLineColorCode(), "Color", "Line Color Code", isInShape );
				
				} else if ( element instanceof OMTargetLine ) {
					OMTargetLine shape = ( OMTargetLine ) element;
					appendSetterCall( shape, shape.getLineColorCode(), "Color", "Line Color Code", isInShape );
					
				}
				else if ( element instanceof OMAbstractLevelLineElement )
				{
					OMAbstractLevelLineElement shape = (OMAbstractLevelLineElement)element;
					appendSetterCall( shape, shape.getLineColorCode(), "LineColor", "Line Color Code", isInShape );
				
				} else if ( element instanceof OMPointNode ) {
					
					OMPointNode shape = ( OMPointNode ) element;
					appendSetterCall( shape, shape.getColorCode(), "FillColor", "Color Code", isInShape );
				
				} else if( element instanceof OMRackStorage ) {
					
					OMRackStorage shape = ( OMRackStorage ) element;		

					appendSetterCall( shape, shape.getLineColorCode(), "FrameColor", "Line Color Code", isInShape );

					// Drive-through racks get no shelves color setter; all other rack types do
					// when their fill color code is set.
					if ( shape.getRackType() != RackTypeEnum.DRIVE_THROUGH )
						appendSetterCall( shape, shape.getFillColorCode(), "ShelvesColor", "Fill Color Code", isInShape );
				
				} else if( element instanceof OMCrane ) {
					
					OMCrane shape = ( OMCrane ) element;		

					appendSetterCall( shape, shape.getColorCode(), "Color", "Crane color code", isInShape );
					appendSetterCall( shape, shape.getCabinColorCode(), "CabinColor", "Crane cabin color code", isInShape );

				} else if( element instanceof OMOverheadCrane ) {
					
					OMOverheadCrane shape = ( OMOverheadCrane ) element;		

					appendSetterCall( shape, shape.getColorCode(), "Color", "Crane color code", isInShape );
					appendSetterCall( shape, shape.getTrolleyColorCode(), "TrolleyColor", "Crane trolley color code", isInShape );

				} else if ( element instanceof OMOverheadCraneBridge ) {
					
					OMOverheadCraneBridge shape = ( OMOverheadCraneBridge ) element;		

					appendSetterCall( shape, shape.getColorCode(), "BridgeColor", "Crane color code", isInShape );
					
				
				} else if( element instanceof OMAbstractFluidMarkup ) {
					OMAbstractFluidMarkup shape = ( OMAbstractFluidMarkup ) element;		

					appendSetterCall( shape, shape.getLineColorCode(), "Color", "Line Color Code", isInShape );
				
				} else if( element instanceof OMStorage ) {
					OMStorage shape = ( OMStorage ) element;		

					appendSetterCall( shape, shape.getLineColorCode(), "LineColor", "Line Color Code", isInShape );
					appendSetterCall( shape, shape.getFillColorCode(), "FillColor", "Fill Color Code", isInShape );
				
				} else if ( element instanceof OMAbstractGISMarkup ) {
					// GIS markup is matched by capability: line color and fill color only where
					// the element implements the matching interface, and radius only for GIS
					// points. Line width and style follow for all GIS markup.
					if ( element instanceof ILineColorable )
						appendSetterCall( element, ((ILineColorable)element).getLineColorCode(), 
								"LineColor", "Line Color Code", isInShape );
					
					if ( element instanceof IFillable )
						appendSetterCall( element, ((IFillable)element).getFillColorCode(), 
								"FillColor", "Fill Color Code", isInShape );
					
					if ( element instanceof OMGISPoint )
						appendSetterCall( element, ((OMGISPoint)element).getRadiusCode(), 
								"Radius", "Radius Code", isInShape );

					OMAbstractGISMarkup shape = ( OMAbstractGISMarkup ) element;		
					appendSetterCall( shape, shape.getLineWidthCode(), "LineWidth", "Line Width Code", isInShape );
					appendSetterCall( shape, shape.getLineStyleCode(), "LineStyle", "Line Style Code", isInShape );
					
				} else if ( element instanceof IMaterialElement ) {
					if ( element instanceof ILineColorable )
						appendSetterCall( element, ((ILineColorable)element).getLineColorCode(), 
								"LineColor", "Line Color Code", isInShape );
					
					if ( element instanceof IFillable )
						appendSetterCall( element, ((IFillable)element).getFillColorCode(), 
								"FillColor", "Fill Color Code", isInShape );
					
				} else if ( element instanceof OMElevator ) {
					appendSetterCall( element, ((OMElevator)element).getWallColorCode(), 
							"WallColor", "Wall Color Code", isInShape );
					appendSetterCall( element, ((OMElevator)element).getPlatformColorCode(), 
							"PlatformColor", "Platform Color Code", isInShape );
				}
				
				// Closes the if ( _visible ) block opened at the top. The identical hasCode test
				// on the same element keeps the braces paired.
				if( element instanceof IVisibleCode )
				{
					if( hasCode( ( ( IVisibleCode ) element ).getVisibleCode() ) )
						buf.append(closeBrace);
				}
			}
										
			
			/**
			 * Append various types of code value while substituting placeholders with their
			 * corresponding parameters
			 *  
			 * @param element
			 *            element containing this value
			 * @param name
			 *            name of changing property
			 * @param ownerClass
			 *            owner class
			 * @param parameter
			 *            parameter being used
			 * @param codeValue
			 *            value of some property
			 * @param returnVarName
			 *            method postcall return name
			 * @param tabIndent 
			 *            indentation
			 * @param genericParamHolder
			 *            for substitution of generic parameter types, if any
			 *            (can be null for element values and actions).
			 */
			public <T extends OMAbstractModelElement & IAgentInstanceContext >
					void appendParameterCode(
						T element,
						String name,
						OMActiveObjectClass ownerClass,
						OMParameter parameter,
						ICodeValue codeValue,
						String returnVarName,
						int tabIndent,
						IGenericParamHolder<T> genericParamHolder
						)
			{
				// Decides whether a return statement is wanted, then delegates. A return is added
				// only when no target variable is given and the parameter is a method but not an
				// action; the value then lands in _value and is returned. Actions, and callers
				// that supply their own variable, get no return.
				boolean needsPostReturn = false;

				// Return the value right away for methods without a return variable,
				// but not for actions
				if (( returnVarName == null ) && (ModelUtilities.isMethod(parameter)) &&
						!ModelUtilities.isAction(parameter) )
				{
					needsPostReturn = true;
				}
				
				appendParameterCodeWithFlag( element, name, ownerClass, parameter, 
						codeValue, returnVarName, tabIndent, needsPostReturn, genericParamHolder );
				

			}

			
			/**
			 * Append various types of code value putting their parameters in place
			 * @param element
			 * @param name
			 * @param ownerClass
			 * @param parameter
			 * @param codeValue
			 * @param returnVarName
			 * @param tabIndent
			 * @param doReturnIfApplicable
			 * @param genericParamHolder
			 * @see #appendParameterCode
			 */
			public <T extends OMAbstractModelElement & IAgentInstanceContext>
						void appendParameterCodeWithFlag(
								T element,
								String name,
								OMActiveObjectClass ownerClass,
								OMParameter parameter,
								ICodeValue codeValue,
								String returnVarName,
								int tabIndent,
								boolean doReturnIfApplicable,
								IGenericParamHolder<T> genericParamHolder
								)
			{
				
				// Disable empty expressions
				if ( ( codeValue != null ) && !hasCodeValue( codeValue ) )
					codeValue = null;
				
				ModelUtilities.isMethod(parameter);
				// Actions are written as bare code: no variable, no assignment, no array wrapping
				// and no unit conversion.
				boolean isAction = ModelUtilities.isAction(parameter);
				
				boolean appendSemicolon = true;
				// A dynamic return array is written as is. Marking it as an action drops the
				// assignment and the return, and appendSemicolon false means no terminator is
				// appended after it.
				if ( doReturnIfApplicable )
				{
					doReturnIfApplicable = !isDynamicReturnArray( parameter, codeValue );
					
					// the expression is written as is: no assignment and no terminator
					if ( !doReturnIfApplicable )
					{
						isAction = true;
						appendSemicolon = false;
					}
				}

				// Arrayed only for non-action values that ModelUtilitiesCore classes as arrayed
				// expressions; such values are wrapped in a HyperArray together with their
				// dimension references.
				boolean isArrayed =
					( !isAction &&
						ModelUtilitiesCore.isArrayedExpression( parameter, codeValue ) );

				String type = ModelUtilities.getGeneratedType(parameter);
						

				// In build mode a missing or blank type becomes Object, so the declaration still
				// has a type.
				if (( type == null || type.trim().length() == 0 ) && isBuildMode() )
					type = objectType;
				
				// substitute generic parameters of the type
				if ( ( ( returnVarName == null && !isAction ) || ( !isArrayed && type.contains( "[]" ) ) )
						&& genericParamHolder != null )
				{
					type = genericParamHolder.substituteGenericForType( type, element );
				}
				
				// declare a variable for the value if none is provided
				if ( returnVarName == null && !isAction )
				{
					returnVarName = "_value";
					buf.append(newLine);
					buf.append( StringUtilities.getIndent( tabIndent ) );
					
					buf.append( type );
					buf.append( space );
					buf.append( returnVarName );
					buf.append( semicolon );
										
				}

				
				buf.append(newLine);
				buf.append( StringUtilities.getIndent( tabIndent ) );
				
				if ( !isAction )
				{
					buf.append( returnVarName );
					buf.append( assignment );
				}
				
				// Arrayed values open new HyperArray( new double[] before the code and are closed
				// after it; plain array types get the prefix that processArrayInitializer builds
				// from the code value and type instead.
				if ( isArrayed )
				{
					// Wrap into a hyper-array...
					buf.append(hyperArrayPrefix);
				} else if ( type.contains( "[]" ) ) 
				{
					// prepare a simple array for assignment
					buf.append(CommonCodegenUtils.processArrayInitializer(codeValue, type));
				}
				
				// The code place is traced only when both element and name are given; otherwise
				// the value is written untraced.
				if (( element != null ) && ( name != null ))
				{
					placeTracker.beginPlace( element, name );
					buf.append(newLine);
				}

				// The code value is passed through resolveValue with the owner class and parameter
				// before its text is taken. When the result is null, StringBuffer.append(String)
				// writes the four characters null.
				final ICodeValue resolvedCodeValue = resolveValue( ownerClass, parameter, codeValue );

				final String codeString =
					resolvedCodeValue == null ? null :
					ModelCodegenUtils.getCodeValueText( resolvedCodeValue );

				buf.append( codeString );
				
				if (( element != null ) && ( name != null ))
				{
					buf.append(" ");
					placeTracker.endPlace();
				}
				// end on a newline
				buf.append(newLine);
				
				
				// After the code come a comma, the joined dimension reference names and a closing
				// parenthesis, completing new HyperArray( new double[] code, dims ).
				if ( isArrayed )
				{
					buf.append(comma);
					buf.append(
							ModelCodegenUtils.joinReferenceNames(
									parameter.getDimensionReferences() ) );
					buf.append(closeParenSpace);
				}
				
				if ( appendSemicolon )
					buf.append(semicolon);
				
				boolean convert = false;
				IUnitEnum prop = null;
				IUnitEnum from = null;
				
				// Unit conversion applies to non-action values of parameters with a unit type
				// whose code value carries its own unit. It is emitted when that unit differs from
				// the unit ModelUtilities reports for the parameter in the owner class. Example: a
				// code value in unit A for a parameter held in unit B adds _value = A.convertTo(
				// _value, B ); with each unit's engine constant.
				if ( !isAction && 
					( parameter.getUnitType() != UnitType.NONE ) && 
						( codeValue instanceof ICodeUnitValue ) )
				{
					prop = ModelUtilities.getParameterUnitOfValue( ownerClass, parameter );
					
					from = ( ( ICodeUnitValue ) codeValue ).getUnit();
					
					convert = from != prop;						
				}
				
				if ( convert )
				{
					buf.append(newLine);
					buf.append( StringUtilities.getIndent( tabIndent ) );
					
					buf.append(returnVarName);					
					buf.append(assignment);
					
					buf.append( 
							ModelCodegenUtils.getEngineUnitConstant( from) );
					buf.append(convertToPrefix); 
					buf.append( returnVarName );

					
					buf.append(comma);
					
					buf.append( 
							ModelCodegenUtils.getEngineUnitConstant( prop) );
					buf.append(convertToEnd);
				}
				
				// doReturnIfApplicable was cleared above for dynamic return arrays, so those never
				// get a return line even when one was requested.
				if ( doReturnIfApplicable )
				{
					buf.append(newLine);
					buf.append( StringUtilities.getIndent( tabIndent ) );
					
					buf.append(returnKeyword);
					buf.append(returnVarName);
					buf.append(semicolon);
				}
			}

				
			
			/**
			 * Declares a double variable holding a unit code value (e.g. Time or Rate),
			 * converted to the given unit if needed
			 * 
			 * @param element
			 *            owner element of this property
			 * @param property
			 *            property name
			 * @param valueFunction
			 *            a function which would retrieve this property from its object
			 * @param unit
			 *            property object unit
			 * @param tabCount
			 *            indentation
			 * @return name of the declared variable
			 */
			public <T extends OMAbstractModelElement,
					U extends IUnitEnum >
						String appendUnitValueVariable(
								T element,
								String property,
								Function<T, ICodeUnitValue<?,U> > valueFunction,
								U unit,
								int tabCount
							)
			{
				// generate variable name
				final String newVar = "_" + ModelCodegenUtils.sanitizeIdentifier( property ) + "_xjal";
				
				// retrieve property object
				final ICodeUnitValue<?,?> expr = valueFunction.apply( element );
				
				// Writes double <var> = code ; with the code traced as the property's place and
				// the semicolon on its own indented line. The variable name is the sanitized
				// property wrapped in _ and _xjal, and it is returned so the caller can use it in
				// later generated lines.
				buf.append( newLine );
				buf.append( StringUtilities.getIndent( tabCount ) );
				buf.append( doubleDecl );
				buf.append( newVar );		
				buf.append( assignment );

				// cross-reference placing.
				placeTracker.beginPlace( element, property );
				buf.append( newLine );
				final String code = ModelCodegenUtils.getCodeValueText( expr );
				buf.append( code );
				buf.append( space );
				placeTracker.endPlace();
				buf.append( newLine );
				
				buf.append( StringUtilities.getIndent( tabCount ) );
				buf.append( semicolon );

				// additionally convert units
				if ( unit != expr.getUnit() )
				{
					buf.append( newLine );
					buf.append( StringUtilities.getIndent( tabCount ) );
					buf.append( newVar );
					buf.append( assignment );
					buf.append( ModelCodegenUtils.getEngineUnitConstant( expr.getUnit() ) );
					buf.append( convertToPrefix );
					buf.append( newVar );
					buf.append( comma );
					buf.append( ModelCodegenUtils.getEngineUnitConstant( unit ) );
					buf.append( convertToEnd );
				}
				
				return newVar;
			}

			
			public String appendPropertyVariable(
					OMAbstractModelElement layoutElement,
					String propertyValueType,
					String constructorVariableName,
					boolean doesReturn,
					String property, 
					int tabCount 
				)
			{
				// generate variable name
				final String newVar = "_" + ModelCodegenUtils.sanitizeIdentifier( property ) + "_xjal";
				
				// retrieve property object
				final Object value = ModelUtilities.getPropertyValue( layoutElement, property );
				
				// Declares <type> _<property>_xjal and assigns either null or a lambda taking
				// constructorVariableName. An absent or empty value gives = null;. A plain code
				// value with doesReturn true gives v -> code followed by a semicolon line. With
				// doesReturn false, the code becomes a statement inside braces closed by };. A
				// unit value always takes the block form and returns _value, converted to the
				// standard unit for its own unit when the two differ.
				buf.append( newLine );
				buf.append( (CharSequence)StringUtilities.getIndent( tabCount ) );
				buf.append( propertyValueType );
				buf.append( space );
				buf.append( newVar );		
				buf.append( assignment );

				if( ( value == null ) ||
						( value instanceof ICodeValue && isEmptyValue( ( ICodeValue ) value ) ) )
				{
					buf.append( nullEnd );
				} else {
					// A value that is neither null nor an ICodeValue is cast to String, so the
					// property must hold one of those two kinds.
					final String code = value instanceof ICodeValue ?
							ModelCodegenUtils.getCodeValueText( (ICodeValue) value ) :
								(String) value;
					
					buf.append( constructorVariableName );
					buf.append( lambdaArrow );

					boolean bracesNeeded = !doesReturn || 
							value instanceof ICodeUnitValue;
					
					if (bracesNeeded)
						buf.append(openBrace);
					
					if ( value instanceof ICodeUnitValue )
					{
						// the value is converted and returned from a block
						tabCount += 2;
						buf.append(newLine);
						buf.append( (CharSequence)StringUtilities.getIndent( tabCount ) );
						buf.append( doubleValueDecl );
					}
					
					// cross-reference placing.
					placeTracker.beginPlace( layoutElement, property );
					buf.append( newLine );
					buf.append( code );
					buf.append( space );
					placeTracker.endPlace();
					
					buf.append( newLine );
					buf.append( (CharSequence)StringUtilities.getIndent( tabCount ) );
					buf.append( semicolon );

					if( value instanceof ICodeUnitValue )
					{
						final ICodeUnitValue<?,?> expr = (ICodeUnitValue) value;
						// additionally convert units
						final IUnitEnum from = expr.getUnit();
						final IUnitEnum to = ModelCodegenUtils.getStandardUnit( from );
						if ( from != to )
						{
							buf.append( newLine );
							buf.append( (CharSequence)StringUtilities.getIndent( tabCount ) );
							buf.append( valueAssign );
							buf.append( ModelCodegenUtils.getEngineUnitConstant( from ) );
							buf.append( convertToValue );
							buf.append( ModelCodegenUtils.getEngineUnitConstant( to ) );
							buf.append( convertToEnd );
						}
						
						buf.append( newLine );
						buf.append( (CharSequence)StringUtilities.getIndent( tabCount ) );

						buf.append( returnValue );
					} 
					if ( bracesNeeded )
						buf.append( closeBraceSemi );
				}
				
				return newVar;
			}
	
			
			/**
			 * Append parameter type. The "Type" cross-reference is marked if
			 * "showAnnotations" set to true.
			 * 
			 * @param param
			 *            param or value that need it type to be printed
			 * @param showAnnotations
			 *            whether to annotate the cross-references
			 */
			public void appendParameterType (
					OMParameter param,
					boolean showAnnotations )
			{
				// In build mode a missing type is written as Object, untraced. Otherwise the type
				// is written, and traced as the parameter's Type place when showAnnotations holds;
				// parameters whose modificator is ACTION are never traced.
				String paramType = ModelUtilities.getGeneratedType( param );
				if( ( paramType == null || paramType.trim().length() == 0 )  && isBuildMode() )
				{
					buf.append( objectType );
				} else {
					if( showAnnotations &&
							param.getModificator() == ModificatorEnum.ACTION )
						showAnnotations = false;
					
					if( showAnnotations )
					{
						placeTracker.beginPlace( param, "Type" );
						buf.append( newLine );
					}
					buf.append( paramType );
					
					if( showAnnotations )
					{
						buf.append( space );
						placeTracker.endPlace();
					}
				}
			}
			

			public void appendControlSetter( 
					OMControl element,
					String valueClass )
			{
				// Nothing is assigned unless the control links to a variable of known type and the
				// caller gives the control's value class; the action code part further down is
				// handled either way.
				String variableClass = 
						( element instanceof IVariableLinkable ) ? 
								ModelCodegenUtils.getLinkedVariableType( (IVariableLinkable)element ) :
								null;
				
				if ( variableClass != null && valueClass != null )
				{
					final OMVariableReference ref = ( ( IVariableLinkable ) element ).getLink();					
					final OMVariable variable = ref.getVariable();
					final String title = ref.getCompoundName();
					final boolean requiresArrayIndex = variable instanceof OMParameter && 
							(ModelUtilities.getGeneratedType( (OMParameter) variable ).indexOf( '[' ) > 0);
					
					// Three assignment forms, picked in this order. A hyper-array element gets
					// base.set( value, index ); with base cut at the first [. A non-array
					// parameter gets its setter: title agent.speed with parameter speed gives
					// agent.set_speed( value );. Any other variable gets title = value;.
					final String hyperArrayIndex = ModelCodegenUtils.getHyperArrayIndex( variable, title );

					if ( hyperArrayIndex != null )
					{
						buf.append(setIndent);
						buf.append(
							title.substring( 0, title.indexOf( '[' ) ) ); 
						
						buf.append(setCall);
					} else if( variable instanceof OMParameter &&
							!requiresArrayIndex )  {
						buf.append(setIndentTwo);
						buf.append(
							title.substring(0, Math.max(0, title.length() - variable.getName().length())) );
						buf.append(setPrefixUnderscore);
						buf.append(variable.getName());
						buf.append(openParenSpace);
						
					} else {
						buf.append(setIndentTwo);
						buf.append(title);
						
						buf.append(assignment);
					}
					
					// Converts between the control's value class and the variable's type. A String
					// value into a double or int variable is parsed with Double.parseDouble or
					// Integer.parseInt. A non-String value into a String variable goes through
					// String.valueOf. A double value into an int variable is cast with (int).
					// Every other pairing passes value unchanged.
					if ( "String".equals( valueClass ) )
						if ( "double".equals(variableClass) )
							buf.append(parseDoubleCall);
						else if ( "int".equals(variableClass) )
							buf.append(parseIntCall);
						else
							buf.append(valueName);
					else if ( "String".equals( variableClass ) )
						buf.append(valueOfCall);
					else if ( "int".equals( variableClass ) && "double".equals( valueClass ) )
						buf.append(intCast);
					else
						buf.append(valueName);
					
					if ( hyperArrayIndex != null )
					{
						buf.append(", ");
						buf.append(hyperArrayIndex);
						buf.append(convertToEnd);
					}
					else if( variable instanceof OMParameter && !requiresArrayIndex )
					{
						buf.append(convertToEnd);
					} else 
						buf.append(semicolon);
					

					// For array-typed parameters that have on-change code, a block comment is
					// appended after the assignment. It is built from
					// CodegenMessages.onChangeCodeFormat with the owner, variable and control
					// names, using ? when the variable has no parent.
					if( requiresArrayIndex )
					{
						OMParameter param = (OMParameter)variable;
						final String onChangeCode = param.getOnChangeCode();
						if ( hasCode( onChangeCode ) )
						{
							buf.append(commentOpen);
							buf.append( 
								String.format( CodegenMessages.onChangeCodeFormat,
									variable.getParent() != null ? variable.getParent().getName() : "?",
											variable.getName(), 
											element.getName() ) );
							
							buf.append(commentClose);
						}
					}
						
				}
				// Control action code runs in its own braces with self bound to the control, typed
				// as its shape class and taken with .get( index ) for replicated controls, so the
				// user code can refer to self.
				if ( hasCode( element.getActionCode() ) )
				{
					buf.append(openBraceSpace);
					buf.append(selfIndent);
					buf.append(ModelCodegenUtils.getShapeClassName( element ));
					buf.append(selfDecl);
					buf.append(element.getName());
					
					if ( ModelUtilities.isReplicated( element ) )
						buf.append( getIndexCall );
					
					buf.append(semicolon);
					
					placeTracker.beginPlace( element, "Control Action Code" );
					buf.append(newLine);
					buf.append( element.getActionCode() );
					buf.append(space);
					placeTracker.endPlace();

					buf.append(closeInline);
				}
			}

			

			public void appendIntegerField(
					OMAbstractGraphicalElement element,
					String propertyName, 
					Integer value,
					String fieldName )
			{				
				// Emits protected static final Color _<element>_<field> = <color code>; for a
				// non-null value, and only when getColorName finds no name for it under this
				// element class and property.
				if( value != null &&
						ModelCodegenUtils.getColorName( element.getClass(), propertyName, value ) == null)
				{
					buf.append(indentTwo);
					buf.append("@MireMexInternalCodegenAPI");
					buf.append(protectedColorDecl);
					buf.append(element.getName());
					buf.append(underscore);
					buf.append(fieldName);
					
					buf.append(assignment);
					buf.append( 
						ModelCodegenUtils.getColorCode( element.getClass(), propertyName, value ) );
					buf.append(semicolon);
				}
			}
			
			public void appendIntegerFieldDefault(
					OMAbstractGraphicalElement element,
					String propertyName,
					Integer value ) 
			{
				// The field name is derived from the property name by
				// ModelCodegenUtils.spacesToUnderscores.
				appendIntegerField( element, propertyName, value, ModelCodegenUtils.spacesToUnderscores( propertyName ) );
			}
			

			
			public void appendMessageReceiver( 
					String signature, 
					boolean overrideAnnotation,
					OMAgentLink agentLink )
			{
				// The boolean parameter shadows the field of the same name, so the field is
				// reached through EventCodeGenerator.this.
				if( overrideAnnotation )
					buf.append(EventCodeGenerator.this.overrideAnnotation);
				
				buf.append(indentTwo);
				buf.append("@MireMexInternalCodegenAPI");
				buf.append(publicVoid);
				buf.append(signature);
				
				
				buf.append(onReceiveSignature);
				
				// With the override annotation, the generated body first calls super.onReceive
				// with both arguments before any link-specific code.
				if( overrideAnnotation )
					buf.append(superOnReceive);
				
				// Receive code gets typed locals msg and sender. The message type is written and
				// traced when it has a name, or always outside build mode; in build mode an
				// unnamed type becomes Object. The cast on _msg_xjal is added only for a named
				// type, and the sender cast only when the link has an agent type.
				if ( hasCode( agentLink.getOnReceive() ) )
				{
					OMActiveObjectClass agentType = agentLink.getAgentType();
					String senderTypeName = CommonCodegenUtils.getAgentLinkSenderType( agentLink );
					
					final String typeName = ModelUtilities.getMessageTypeClassName( agentLink.getMessageType() );
					buf.append(indent);
					if ( (typeName != null && typeName.trim().length() > 0) || !isBuildMode() )
					{
						placeTracker.beginPlace( agentLink, "Message Type" );
						buf.append(newLine);
						buf.append(typeName);
						buf.append(space);
						placeTracker.endPlace();
					} else 
						buf.append(objectType);

					buf.append(msgDecl);
					
					if( typeName != null && typeName.trim().length() > 0 )
					{
						buf.append(openParen);
						buf.append(typeName);
						buf.append(closeCastSpace);
					}
					
					buf.append(msgVarEnd);

					buf.append(indent);
					buf.append(senderTypeName);
					buf.append(senderDecl);

					if( agentType != null )
					{
						buf.append(openParen);
						buf.append(senderTypeName);
						buf.append(closeCastSpace);
					}
					
					
					buf.append(senderVarEnd);
					
					placeTracker.beginPlace( agentLink, "On Receive Code" );
					buf.append(newLine);
					buf.append( agentLink.getOnReceive() );
					
					buf.append(space);
					placeTracker.endPlace();
				}
				
				
				// Each resolved entry point that is not excluded from build gets name.fireEvent(
				// _msg_xjal );, in list order and after any receive code. Unresolved references
				// are skipped. A resolved reference must hold an OMEntryPoint, since it is cast
				// without a check.
				for ( OMItemReference entryPointRef : agentLink.getStatechartRefs() )
				{
					if ( !entryPointRef.isResolved() )
						continue;
					OMEntryPoint entryPoint = ( OMEntryPoint ) ( entryPointRef.getElement() );
					if ( entryPoint.isExcludeFromBuild() )
						continue;
					placeTracker.markBlockUsed();
					buf.append(indent);
					buf.append(entryPoint.getName());
					buf.append(fireEventCall);
				}

				buf.append(closeBlockLine);
			}


			public <T extends OMAbstractModelElement & ICustomModifierCode >
					void appendCustomModifierCode( T elementL )
			{
				// Custom modifier code is written only when non-empty, traced as the element's
				// Custom Modifier Code place with no surrounding syntax added.
				if ( hasCode( elementL.getCustomModifierCode() ) )
				{
					placeTracker.beginPlace( elementL, "Custom Modifier Code" );
					buf.append(newLine);
					buf.append( elementL.getCustomModifierCode() );
					buf.append(space);
					placeTracker.endPlace();
				}
			}

			
			public void appendUnitProperty(
					OMAbstractModelElement element,
					String property,
					boolean localVariable,
					Object rawValue,
					String tempVar,
					int tabCount )
			{
				// For a local variable the value comes from the caller as rawValue and is written
				// untraced. Otherwise the value is read from the element by property name and
				// traced as that property's place.
				appendUnitPropertyImpl( element, property,
					!localVariable, localVariable, rawValue, tempVar, tabCount );
			}
			
			public void appendUnitPropertyImpl(
					OMAbstractModelElement element,
					String property,
					boolean tracePlace,
					boolean specifiedByUser,
					Object rawValue,
					String tempVar,
					int tabCount )
			{
				final Object value = specifiedByUser ? 
						rawValue : ModelUtilities.getPropertyValue( element, property );
				String indent = "";
				String extraIndent = "";
				// Only time and rate units are accepted; the code is wrapped in toModelTime or
				// toModelRate with its unit's engine constant. With tempVar _t the output is _t =
				// code; followed by _t = toModelTime( _t, UNIT );. Without tempVar it is the
				// inline expression toModelTime( code, UNIT ). Any other unit, or a value without
				// units, throws RuntimeException naming the property and the element.
				if ( value instanceof ICodeUnitValue ) 
				{
					final ICodeUnitValue<?,?> expr = ( ICodeUnitValue<?,?> ) value;
					final String code = ModelCodegenUtils.getCodeValueText( expr );
					final IUnitEnum unit = expr.getUnit();
					final String preludeText;
					final String closeText;
					if( unit instanceof TimeUnits )
					{
						preludeText = "toModelTime( ";
						closeText = ", " + ModelCodegenUtils.getEngineUnitConstant( unit )
									+ " )";
					} else if ( unit instanceof RateUnits ) {
						preludeText = "toModelRate( ";
						closeText = ", " + ModelCodegenUtils.getEngineUnitConstant( unit )
									+ " )";
					} else {
						throw new RuntimeException(
								String.format( "Property %s has unsupported units: %s (element %s)", 
										property, unit, element ) );
					}
					
					if ( tempVar != null )
					{
						buf.append(newLine);
						buf.append( StringUtilities.getIndent( tabCount ) );
						buf.append( tempVar );
						buf.append(assignment);
					} else {
						buf.append(preludeText);
					}
					
					if( tracePlace ) {
						placeTracker.beginPlace( element, property );
						buf.append(newLine);
					}
					
					buf.append(code);
					if( tracePlace ) {
						buf.append(space);
						placeTracker.endPlace();
						buf.append(newLine);
					}
					
					if ( tempVar != null )
					{
						buf.append(semicolon);
						// Both unit branches set a non-empty prelude, so the converting second
						// assignment is written whenever tempVar is given.
						if (!(preludeText.length() == 0 && closeText.length() == 0))
						{
							buf.append(newLine);
							buf.append( StringUtilities.getIndent( tabCount ) );
							buf.append( tempVar );
							buf.append(assignment);
							buf.append(preludeText);
							buf.append(tempVar);
							buf.append(closeText);
							buf.append(semicolon);
						}
					} else {
						buf.append(closeText);
					}
					
				} else {
					throw new RuntimeException(
							String.format("Property %s should have units (element %s): %s", 
									property, element, value ) );
				}
			}

			
			public void appendCodeProperty(
					OMAbstractModelElement element,
					String property,
					boolean specifiedByUser,
					Object rawValue,
					String tempVar,
					int tabCount )
			{
				// Like appendUnitPropertyImpl but without unit handling. The value, taken from
				// rawValue or read by property name, must be an ICodeValue or a String, else
				// RuntimeException. With tempVar the text becomes tempVar = code; otherwise the
				// bare code is written. Tracing happens only when the value was read from the
				// element.
				boolean tracePlace = specifiedByUser == false;
				
				final Object value = specifiedByUser ? 
						rawValue : ModelUtilities.getPropertyValue( element, property );
						
				Object extractedValue;
				if( value instanceof ICodeValue )
					extractedValue = ModelCodegenUtils.getCodeValueText( (ICodeValue) value );
				else if( value instanceof String )
					extractedValue = value;
				else 
					throw new RuntimeException(
							String.format( "Property %s should have code (element %s): %s", 
									property, element, value ) );
				if( tempVar != null )
				{
					buf.append(newLine);
					buf.append( StringUtilities.getIndent( tabCount ) );
					buf.append( tempVar );
					buf.append(assignment);
				}
				if( tracePlace ) {
					placeTracker.beginPlace(element, property);
					buf.append(newLine);
				}
				
				
				buf.append(extractedValue);
				if( tracePlace ) { 
					buf.append(space);
					placeTracker.endPlace();
					buf.append(newLine);
				}
				
				if( tempVar != null )
					buf.append(semicolon);
			}
		}
				
		final Gobjects gObjects = new Gobjects();
		
		buf.append(newLine);
		
		// The declaration section forms one tracker block: startBlock here, markBlockUsed for each
		// event and timeout, and endBlock after the trailing newline.
		placeTracker.startBlock();
		
		// Print the header comment
		buf.append(commentLine);
		// The header text comes from CodegenMessages, placed after a // prefix on a new line.
		buf.append(CodegenMessages.headerMessage);
		buf.append(newLine);
				
		// Counted here so the rate and condition overrides further down are emitted only when at
		// least one event of that kind exists.
		int nRates = 0;
		int nConditions = 0;
		
		for( OMEvent currEvent : events )
		{
			placeTracker.markBlockUsed();
			final String currName = currEvent.getName();
			
			// Only rate and condition triggers declare a field here. Events with any other trigger
			// type still mark the block used but write nothing in this loop.
			switch (currEvent.getTriggerType())
			{
			case rate:
				buf.append(eventRateDecl);
	
				buf.append(currName);
				buf.append(newEventRate);
				
				nRates++;
				break;
			case condition:
				buf.append(eventConditionDecl);
	
				buf.append(currName);
				buf.append(newEventCondition);
	
				nConditions++;
				break;
			default:
				break;
			}
		}
		
		// Each timeout becomes public EventTimeout name = new EventTimeout(this);, in list order.
		for( RecurringEventInfo ti : timeouts )
		{
			placeTracker.markBlockUsed();
			
			// isEnabled adds only the tab and the internal codegen annotation in front; the field
			// is declared either way.
			if( ti.isEnabled() ) {
				buf.append(tab);
				buf.append(indentTwo);
				buf.append("@MireMexInternalCodegenAPI");
			}
			
			buf.append(eventTimeoutDecl);
			buf.append(ti.getName());
			buf.append(newEventTimeout);
		}
		
		buf.append(newLine);
		
		placeTracker.endBlock();
		
		// The five overrides are written back to back. Each super...End fragment returns the super
		// call, closes the method and ends with @Override, which annotates the next method. Only
		// the first gets its annotation from overrideAnnotation, and superExecuteEnd carries none,
		// so these sections must stay in this order.
		if( !timeouts.isEmpty() ) {
			buf.append(overrideAnnotation);
			buf.append(indentTwo);
			buf.append("@MireMexInternalCodegenAPI");
			buf.append(getNameOfTimeoutHeader);
			for( RecurringEventInfo ti : timeouts )
			{
				buf.append(timeoutNameIf);
				buf.append(ti.getName());
				buf.append(returnNameStart);
				// getNameOf returns the timeout's description text, not its field name.
				buf.append(ti.getDescription());
				buf.append(quoteEnd);
			}
			buf.append(superGetNameEnd);
			
			// get mode for a timeout
			buf.append(indentTwo);
			buf.append("@MireMexInternalCodegenAPI");
			buf.append(getModeOfHeader);
			for( RecurringEventInfo ti : timeouts )
			{
				buf.append(modeIf);
				buf.append(ti.getName());
				buf.append(returnPrefix);

				// Maps each mode to its matching constant. An unhandled mode throws
				// AssertionError, so adding a mode requires a case here.
				switch(ti.getTimeoutMode())
				{
				case userControls:
					buf.append(timeoutModeUser);
					break;
				case occuresOnce:
					buf.append(timeoutModeOnce);
					break;
				case cyclic:
					buf.append(timeoutModeCyclic);
					break;
				default:
					throw new AssertionError( ti.getTimeoutMode() );
				}
				
				buf.append(semicolon);
			}
			buf.append(superGetModeEnd);

			// get first occurence for a timeout
			buf.append(indentTwo);
			buf.append("@MireMexInternalCodegenAPI");
			buf.append(firstOccurrenceHeader);
			for( RecurringEventInfo ti : timeouts ) 
			{
				final OMRecurringEventProperties rp = ti.getRecurrence();

				buf.append(modeIf);
				buf.append(ti.getName());
				buf.append(closeParenBrace);

				// A timeout that occurs at a time evaluates its time code into _t through
				// appendUnitProperty, converted with toModelTime, and returns it. Otherwise the
				// first occurrence is a calendar date turned into model time by
				// getEngine().dateToTime.
				if ( rp.isOccurrenceAtTime() ) {
					// isImmediate selects the rawValue path: true writes the given occurrence time
					// code untraced, while false reads the "Occurence Time Code" property from rp
					// and traces it.
					gObjects.appendUnitProperty( rp, "Occurence Time Code", ti.isImmediate(), rp.getOccurrenceTimeCode(), "_t", 3 );
					buf.append(returnT);
				} else {
					
					buf.append(dateToTimePrefix);
					buf.append(CommonCodegenUtils.getToDateCode( rp.getOccurrenceDate() ));
					buf.append(dateToTimeEnd);

				}
			}
			buf.append(superFirstOccurrenceEnd);

			
			// evaluate timeout for a timeout event
			buf.append(indentTwo);
			buf.append("@MireMexInternalCodegenAPI");
			buf.append(evaluateTimeoutHeader);
			// Only user-controlled timeouts with a timeout value, and cyclic ones with a
			// recurrence code, get a branch; once-only timeouts and all others fall through to
			// super.evaluateTimeoutOf.
			for( RecurringEventInfo ti : timeouts )
			{
				switch(ti.getTimeoutMode())
				{
				case userControls:
					if ( ti.getTimeout() != null )
					{
						buf.append(timeoutIfStart);
						buf.append(ti.getName());
						buf.append(closeBraceOnly);
						
						gObjects.appendUnitProperty( ti.getElement(), "Timeout", ti.isImmediate(), ti.getTimeout(), "_t", 3 );
						
						buf.append(returnT);
					}
					break;
				case cyclic:
				{
					final OMRecurringEventProperties rp = ti.getRecurrence();
					if ( rp.getRecurrenceCode() != null )
					{
						buf.append(timeoutIfStart);
						buf.append(ti.getName());
						buf.append(closeBraceOnly);
						// A recurrence at time is converted with toModelTime. Otherwise the
						// recurrence code is written as is into _t and passed with its unit
						// constant to toTimeoutInCalendar, giving _t = code; _t =
						// toTimeoutInCalendar( UNIT, _t );.
						if ( rp.isOccurrenceAtTime() ) {
							gObjects.appendUnitProperty( rp, "Recurrence", ti.isImmediate(), rp.getRecurrenceCode(), "_t", 3 );
							
						} else {
							gObjects.appendCodeProperty( rp, "Recurrence", ti.isImmediate(), rp.getRecurrenceCode(), "_t", 3);
							
							buf.append(toTimeoutCall);
													
							buf.append( ModelCodegenUtils.getEngineUnitConstant( rp.getRecurrenceCode().getUnit() ) );
							buf.append(timeoutTail);
						}
						
						buf.append(returnT);
					}
					break;
				}
				default:
					break;
				}
			}			
			buf.append(superEvaluateEnd);
			
			// execute action for a timeout
				
			buf.append(indentTwo);
			buf.append("@MireMexInternalCodegenAPI");
			buf.append(executeTimeoutHeader);
			
			// Each timeout gets if ( _e == name ) { ... return; }, with the body chosen by the
			// type of the element behind it. The first matching instanceof wins, and an unknown
			// type throws AssertionError.
			for( RecurringEventInfo ti : timeouts )
			{
				buf.append(modeIf);
				buf.append(ti.getName());
				buf.append(closeParenBrace);

				OMAbstractModelElement el = ti.getElement();
				if ( el instanceof OMEvent )
				{
					final OMEvent e = ( OMEvent ) el;
					// Without action code the branch is only the closing return, which still keeps
					// a matched timeout from reaching the super call.
					if ( hasCode( e.getAction() ) )
					{
						buf.append(selfTimeoutDecl);

						placeTracker.beginPlace( e, "Action Code" );
						buf.append(newLine);
						buf.append( e.getAction() );
						buf.append(space);
						placeTracker.endPlace();
						
						buf.append(semicolonLine);
						
					}
				} else if ( el instanceof IDataUpdatingElement )
				{
					final IDataUpdatingElement newu = ( IDataUpdatingElement ) el;
					// A replicated chart updates every copy in a for loop over its size. Other
					// data-updating elements call updateData() if they are charts and update()
					// otherwise.
					if ( newu instanceof OMAbstractChart && ModelUtilities.isReplicated( (OMAbstractChart) newu) )
					{
						buf.append(replicatedLoopStart);
						buf.append(newu.getName());
						buf.append(sizeLoopEnd);
						buf.append(setIndentTwo);
						buf.append(newu.getName());
						buf.append(updateDataLoopEnd);
					} else {
					
						buf.append(indentSix);
						buf.append(newu.getName());
						
						if ( newu instanceof OMAbstractChart )
							buf.append(updateDataCall);
						else
							buf.append(updateCall);
					}
				} else if ( el instanceof OMActiveObjectClass )
				{
					// Iterates the dynamic variables of the activeObjectClass argument, not of the
					// element. Each non-excluded scalar updates _ds_<name>, and each array loops
					// over _ds_<name>, updating every DataSet in it.
					for ( OMDynamicVariable var : activeObjectClass.getDynamicVariables() )
					{
						if ( var.isExcludeFromBuild() )
							continue;
						if ( !var.isArray() )
						{
							buf.append(dataSetUpdateStart);
							buf.append(var.getName());
							buf.append(updateCall);
						} else {
							buf.append(dataSetLoopStart);
							buf.append(var.getName());
							buf.append(dataSetLoopEnd);
						}

					}
				} else if ( el instanceof OMSchedule )
				{
					// Schedule action: declares Schedule<T> self and T value, read from the
					// schedule's current value, for the user code. It then runs the action, and
					// the line after it restarts _<name>_Action_xjal at the schedule's next value
					// time.
					OMSchedule schedule = ( OMSchedule ) el;
					
					buf.append(scheduleSelfDecl);
					buf.append( EngineConstantEnums.getEngineConstant( schedule.getValueType() ) );
					buf.append(scheduleSelfEnd);
					buf.append(schedule.getName());
					buf.append(semicolon);
					buf.append(indentSix);
					buf.append( EngineConstantEnums.getEngineConstant( schedule.getValueType() ) );
					buf.append(valueDecl);
					buf.append(schedule.getName());
					buf.append(valueGetterEnd);
					
					placeTracker.beginPlace( schedule, "Action Code" );
					buf.append(newLine);
					buf.append( schedule.getAction() );
					buf.append(space);
					placeTracker.endPlace();

					// restart the schedule action at the time of the next value
					buf.append(actionRestartPrefix);
					buf.append(schedule.getName());
					buf.append(restartCall);
					buf.append(schedule.getName());
					buf.append(nextTimeCall);
					
				} else if( el instanceof OMOutput )
				{
					buf.append(updateMethodPrefix);
					buf.append(el.getName());
					buf.append(emptyCallEnd);
				} else {
					throw new AssertionError( el );
				}
				// returnBlock ends every timeout branch with return; }, so a matched timeout never
				// reaches super.executeActionOf.
				buf.append(returnBlock);
				

			}
			// Closes executeActionOf with no trailing @Override; the rate or condition section
			// that follows supplies its own annotation.
			buf.append(superExecuteEnd);
		}
		
		
		// Opens with overrideAnnotation and chains annotations like the timeout overrides;
		// superExecuteRateEnd closes the last method without a trailing annotation.
		if ( nRates > 0 )
		{
			buf.append(overrideAnnotation);
			buf.append(indentTwo);
			buf.append("@MireMexInternalCodegenAPI");
			buf.append(eventRateGetNameHeader);
			for( OMEvent e : events )
			{
				if ( e.getTriggerType() != EventTriggerTypeEnum.rate )
					continue;
				
				buf.append(rateNameIf);
				buf.append(e.getName());
				buf.append(rateNameReturn);
				buf.append(e.getName());
				buf.append(quoteEnd);
			}
			buf.append(superRateNameEnd);
			
			buf.append(indentTwo);
			buf.append("@MireMexInternalCodegenAPI");
			buf.append(evaluateRateHeader);
			for( OMEvent e : events )
			{
				if ( e.getTriggerType() != EventTriggerTypeEnum.rate )
					continue;
					
				buf.append(modeIf);
				buf.append(e.getName());
				buf.append(closeBraceOnly);

				// Rate values are always read from the event's Rate property and traced
				// (localVariable false), assigned to _value and converted with toModelTime or
				// toModelRate. A value whose unit is neither time nor rate makes
				// appendUnitPropertyImpl throw.
				gObjects.appendUnitProperty( e, "Rate", false, null, "_value", 3 );

				buf.append(returnValueBlock);
			}

			buf.append(superEvaluateRateEnd);
				
		
			buf.append(indentTwo);
			buf.append("@MireMexInternalCodegenAPI");
			buf.append(executeRateHeader);
			for( OMEvent e : events )
			{
				if ( e.getTriggerType() != EventTriggerTypeEnum.rate )
					continue;	
				buf.append(selfIfStart);
				buf.append(e.getName());
				buf.append(closeBraceOnly);

				// An event without action code still gets if ( self == name ) { return; }, so the
				// super call is skipped for it.
				if ( hasCode( e.getAction() ) )
				{
					buf.append(newLine);
					
					placeTracker.beginPlace( e, "Action Code" );
					buf.append(newLine);
					buf.append( e.getAction() );
					buf.append(space);
					placeTracker.endPlace();
					
					buf.append(semicolonLine);
					
				}
				
				buf.append(emptyReturn);
			}
			
			buf.append(superExecuteRateEnd);
		}
			
		if ( nConditions > 0 )
		{
			// A blank line and @Override open the condition section. Its getNameOf reuses the
			// timeout fragments returnNameStart and superGetNameEnd, whose trailing @Override
			// annotates testConditionOf.
			buf.append(overrideAnnotationDouble);
			buf.append(indentTwo);
			buf.append("@MireMexInternalCodegenAPI");
			buf.append(conditionNameHeader);
			for( OMEvent e : events )
			{
				if ( e.getTriggerType() != EventTriggerTypeEnum.condition )
					continue;
			
				
				buf.append(modeIf);
				buf.append(e.getName());
				buf.append(returnNameStart);
				buf.append(e.getName());
				buf.append(quoteEnd);
			}
			buf.append(superGetNameEnd);

			// get condition 
			buf.append(indentTwo);
			buf.append("@MireMexInternalCodegenAPI");
			buf.append(testConditionHeader);
			for( OMEvent e : events )
			{
				if ( e.getTriggerType() != EventTriggerTypeEnum.condition )
					continue;
			
				buf.append(modeIf);
				buf.append(e.getName());
				buf.append(conditionReturn);

				// The condition expression is returned directly as the method's boolean result,
				// traced as the event's Condition place.
				placeTracker.beginPlace( e, "Condition" );
				buf.append(newLine);
				buf.append( e.getCondition() );
				buf.append(space);
				placeTracker.endPlace();

				buf.append(semicolonLine);
			}

			buf.append(superTestEnd);
				
		
			buf.append(indentTwo);
			buf.append("@MireMexInternalCodegenAPI");
			buf.append(executeConditionHeader);
			for( OMEvent e : events )
			{
				if ( e.getTriggerType() != EventTriggerTypeEnum.condition )
					continue;
			
				buf.append(selfIfStart);
				buf.append(e.getName());
				buf.append(closeBraceOnly);

				// As for rates, a condition event without action code still gets a branch that
				// only returns.
				if ( hasCode( e.getAction() ) )
				{
					buf.append(newLine);
					placeTracker.beginPlace( e, "Action Code" );
					buf.append(newLine);
					buf.append( e.getAction() );
					buf.append(space);
					placeTracker.endPlace();

					buf.append(semicolonLine);
					
				}				
				buf.append(emptyReturn);
			}
			
			// superExecuteConditionEnd closes the last method with no trailing annotation.
			buf.append(superExecuteConditionEnd);
		}
		
		buf.append(newLine);

		
		// A final newline follows whichever sections were written, and the buffer's full text is
		// returned.
		return buf.toString();
	}

}
