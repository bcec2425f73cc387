/*
 * Generates the Java source text for the graphical side of a generated agent or container class
 * from model elements. generateShapesCode fills one StringBuffer in a fixed order: int id
 * constants for shapes, charts and controls, point and segment arrays, markup initializers, the
 * switch-based click, draw, control-action, selection-change and default-value handlers, then
 * helper methods for charts, service lines, escalators, density maps and the replication stub.
 * User-written code is always appended between beginPlace and endPlace on a CodePlaceWriter, which
 * records where each piece lands in the output and fills the source-map list. The four-argument
 * constructor instead routes the public append methods into an ElementCodeWriter that writes into
 * a caller's buffer. Every template fragment is a final String field built from lineSeparator,
 * which create can override for one instance.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.EngineClassNames;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;
import com.miremex.objectmodel.elements.graphical.controls.IDefaultValueCode;
import com.miremex.objectmodel.elements.graphical.controls.INumericRangeControl;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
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
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelLineElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMNetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMPathway;
import com.miremex.objectmodel.elements.graphical.markup.OMPointNode;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.OMTargetLine;
import com.miremex.objectmodel.elements.graphical.markup.OMWall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMAbstractFluidMarkup;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMBulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMPipe;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISPoint;
import com.miremex.objectmodel.elements.graphical.markup.material.IMaterialElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DencityMapColorSchemeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorPedestrianBehavior;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMAbstractServiceUnit;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMDensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMElevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMFlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMQueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMQueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceQueueChoicePolicyEnum;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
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
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesCore;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.EmptyGenericParamHolder;
import com.miremex.util.IGenericParamHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

/**
 * Helpers called without qualification here, such as hasCode, hasCodeValue, isBuildMode,
 * isLinkable, getLinkName, resolveValue, isDynamicReturnArray and createWithMode, are not declared
 * in this class, so they come from CodeGeneratorBase. The templates are instance fields rather
 * than constants because each one embeds the line separator of this particular instance.
 */
public class ShapeCodeGenerator extends CodeGeneratorBase {

	/**
	 * Read only by the field initializers while an instance is being constructed. create sets it
	 * just before calling the constructor and clears it right after, so it is non-null only during
	 * that window, and the initializer of lineSeparator falls back to the system property whenever
	 * it is null.
	 */
	protected static String separatorOverride;

	/**
	 * Builds a generator whose templates all use the given separator instead of the system
	 * line.separator property; passing null gives the system separator, as with the no-argument
	 * constructor. The method is synchronized on the class, so two concurrent create calls cannot
	 * overwrite each other's separator between the assignment and the field initializers that read
	 * it. Example: create with a lone newline gives indent1 as that newline plus four spaces, even
	 * on a platform whose property is a carriage return followed by a newline.
	 */
	public static synchronized ShapeCodeGenerator create(final String separator) {
		// the static field passes the separator to the field initializers
		ShapeCodeGenerator.separatorOverride = separator;
		ShapeCodeGenerator gen = new ShapeCodeGenerator();
		// Clearing the field right after construction keeps later plain constructor calls on the
		// system separator instead of reusing the last override.
		ShapeCodeGenerator.separatorOverride = null;
		return gen;
	}

	/**
	 * This field must stay first among the templates. Java runs field initializers in textual
	 * order, and every template below concatenates this.lineSeparator, so a template declared
	 * above this line would read null and embed the four characters null into the generated code.
	 */
	public final String lineSeparator = ShapeCodeGenerator.separatorOverride == null ? System.getProperties().getProperty("line.separator") : ShapeCodeGenerator.separatorOverride;
	protected final String emptyString = "";
	/**
	 * newline is written before every piece of user code and before most statements, so each
	 * source-map place starts on a fresh line of the generated text.
	 */
	protected final String newline = this.lineSeparator;
	protected final String javadocStart = "/**";
	protected final String javadocLinePrefix = " * ";
	protected final String javadocEnd = " */ ";
	protected final String serialVersionUidPrefix = "private static final long serialVersionUID = ";
	protected final String longSuffix = "L;";
	protected final String openAngle = "<";
	protected final String comma = ", ";
	protected final String space = " ";
	protected final String closeAngle = ">";
	/**
	 * A setter call is assembled from indent1, an optional shapePrefix, setPrefix, the property
	 * name, openParen, newline, the user code, a space and closeCallLine. For property X with the
	 * prefix this yields a line ending in shape.setX( followed by the code on its own line and );
	 * on the line after it.
	 */
	protected final String indent1 = this.lineSeparator + "    ";
	protected final String shapePrefix = "shape.";
	protected final String setPrefix = "set";
	protected final String openParen = "(";
	protected final String closeCallLine = this.lineSeparator + ");";
	/**
	 * openBraceLine, indent3, minDecl and maxDecl lay out the range block written by
	 * appendRangeSetter: a brace on its own line, then indented declarations double _min = and
	 * double _max =, each preceded by the internal codegen annotation.
	 */
	protected final String openBraceLine = this.lineSeparator + "    {";
	protected final String indent3 = this.lineSeparator + "      ";
	protected final String minDecl = this.lineSeparator + "      double _min = ";
	protected final String semicolon = ";";
	protected final String getMinCall = "getMin();";
	protected final String maxDecl = this.lineSeparator + "      double _max = ";
	protected final String getMaxCall = "getMax();";
	/**
	 * Closes the range block; appendRangeSetter writes shapePrefix in front of it when requested,
	 * so the call reads shape.setRange( _min, _max ) followed by the closing brace of the block.
	 */
	protected final String setRangeTail = "setRange( _min, _max );" + this.lineSeparator + "    }";
	/**
	 * Declares the local boolean that both the setVisible call and the following if test read, so
	 * the visibility expression is evaluated only once per frame.
	 */
	protected final String visibleDecl = this.lineSeparator + "    boolean _visible = ";
	protected final String underscore = "_";
	protected final String visibleSuffix = "_Visible();";
	protected final String semicolonLine = this.lineSeparator + ";";
	/**
	 * Writes the setVisible call and opens an if ( _visible ) block. appendShapeCode closes that
	 * block with blockEndTail only under the same visible-code condition, so every dynamic setter
	 * written in between runs only while the shape is visible, and a hidden shape still has false
	 * written back to it.
	 */
	protected final String setVisibleTail = "setVisible( _visible );" + this.lineSeparator + " \tif ( _visible ) {";
	/**
	 * pointLoopStart and pointLoopHeader, with an optional shapePrefix between them, produce for
	 * (int indexPt = 0; indexPt < shape.getNPoints(); indexPt++) {, so the per-point expression
	 * that follows can use indexPt as the current point index.
	 */
	protected final String pointLoopStart = this.lineSeparator + "    for (int indexPt = 0; indexPt < ";
	protected final String pointLoopHeader = "getNPoints(); indexPt++) {" + this.lineSeparator + "      ";
	protected final String setPointDxPrefix = "setPointDx( indexPt, ";
	protected final String pointDxTail = this.lineSeparator + ");" + this.lineSeparator + "     }";
	protected final String setPointDyPrefix = "setPointDy( indexPt, ";
	protected final String pointDyTail = this.lineSeparator + ");" + this.lineSeparator + "    }";
	protected final String setPointDzPrefix = "setPointDz( indexPt, ";
	/**
	 * With valueGetter and percentCall this declares the locals value and percent from the shape's
	 * getValue and getPercent results inside a braced block, so the progress-string code written
	 * after them can refer to both names.
	 */
	protected final String percentBlockStart = this.lineSeparator + "    {" + this.lineSeparator + "      double value = ";
	protected final String valueGetter = "getValue();" + this.lineSeparator + "      int percent = ";
	protected final String percentCall = "getPercent();";
	protected final String blockEnd = this.lineSeparator + "    }";
	/**
	 * Closes the if ( _visible ) block opened by setVisibleTail; it is appended only at the very
	 * end of appendShapeCode.
	 */
	protected final String blockEndTail = this.lineSeparator + " \t}";
	protected final String assignOp = " = ";
	/**
	 * hyperArrayNew opens new HyperArray( new double[] before the value code; after the code
	 * appendParameterAssignment appends comma, the joined dimension reference names and
	 * closeParenSpace.
	 */
	protected final String hyperArrayNew = "new HyperArray( new double[] ";
	protected final String closeParenSpace = " )";
	/**
	 * convertToOpen and closeParenSemicolon wrap a unit conversion in the form var =
	 * SRC.convertTo( var, TGT ); where SRC and TGT are engine unit constants returned by
	 * ModelCodegenUtils.getEngineUnitConstant.
	 */
	protected final String convertToOpen = ".convertTo( ";
	protected final String closeParenSemicolon = " );";
	protected final String returnKeyword = "return ";
	protected final String doubleType = "double ";
	protected final String nullStatement = "null;";
	protected final String lambdaArrow = " -> ";
	protected final String openBraceText = "{";
	/**
	 * Used by the unit branch of appendPropertyValue: declare double _value from the code, convert
	 * it in place with valueAssign and convertValueOpen when the units differ, then return it with
	 * returnValue.
	 */
	protected final String doubleValueDecl = "double _value = ";
	protected final String valueAssign = "_value = ";
	protected final String convertValueOpen = ".convertTo( _value, ";
	protected final String returnValue = "return _value;";
	protected final String closeBraceSemicolon = "};";
	protected final String objectType = "Object";
	protected final String indentTabs = this.lineSeparator + "\t\t\t";
	protected final String setCallOpen = ".set( ";
	protected final String indent4 = this.lineSeparator + "        ";
	protected final String setUnderscore = "set_";
	protected final String openParenSpace = "( ";
	protected final String parseDoubleExpr = "Double.parseDouble(value)";
	protected final String parseIntExpr = "Integer.parseInt(value)";
	protected final String valueName = "value";
	protected final String valueOfExpr = "String.valueOf(value)";
	protected final String intCastExpr = "(int) value";
	protected final String commentOpen = " /* ";
	protected final String commentClose = " */";
	protected final String openBraceSpace = " {";
	protected final String indent5 = this.lineSeparator + "          ";
	/**
	 * Together with a shape class name and an element name this gives ShapeClass self = this.name,
	 * and getIndexCall is appended for replicated elements so that self becomes the element at the
	 * handler's index.
	 */
	protected final String selfAssign = " self = this.";
	protected final String getIndexCall = ".get( index )";
	protected final String closeInline = this.lineSeparator + ";}";
	protected final String indent2 = this.lineSeparator + "  ";
	/**
	 * Start of a static Color field; appendColorField appends the element name, an underscore, the
	 * preferred name, assignOp and the colour code from ModelCodegenUtils.getColorCode.
	 */
	protected final String colorFieldDecl = this.lineSeparator + "  protected static final Color _";
	protected final String overrideAnnotation = this.lineSeparator + "  @Override";
	protected final String publicVoidDecl = this.lineSeparator + "  public void ";
	/**
	 * Signature of the generated receive method for an agent link. The parameters are always named
	 * _msg_xjal and _sender_xjal, which superOnReceive passes on and msgVar and senderVarIndent
	 * read back when typed locals are declared.
	 */
	protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
	protected final String superOnReceive = this.lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";
	protected final String msgAssign = " msg = ";
	protected final String castClose = ") ";
	protected final String msgVar = "_msg_xjal;";
	protected final String senderAssign = " sender = ";
	protected final String senderVarIndent = "_sender_xjal;" + this.lineSeparator + "    ";
	protected final String fireEventCall = ".fireEvent( _msg_xjal );";
	protected final String blockCloseLine = this.lineSeparator + "  }" + this.lineSeparator;
	/**
	 * Each shape id constant is written as protected static final int followed by the shape
	 * variable name, assignOp, idBase and the running id.
	 */
	protected final String intConstDecl = this.lineSeparator + "  protected static final int ";
	protected final String internalConstComment = this.lineSeparator + "  /** Internal constant, shouldn't be accessed by user */";
	/**
	 * Declares the constant one past the last id assigned in this class; when a subclass is
	 * generated, idBase makes its ids start from this value, so ids of both classes never overlap.
	 */
	protected final String shapeNextIdDecl = this.lineSeparator + "  protected static final int _SHAPE_NEXT_ID_xjal = ";
	protected final String semicolonNewline = ";" + this.lineSeparator;
	/**
	 * Header of isPublicPresentationDefined; superPublicPresentationOr is inserted only when there
	 * is a superclass, and returnEnd closes the return statement and the method.
	 */
	protected final String isPublicPresentationDefinedDecl = this.lineSeparator + "  public boolean isPublicPresentationDefined() {" + this.lineSeparator + "    return ";
	protected final String superPublicPresentationOr = "super.isPublicPresentationDefined() || ";
	protected final String returnEnd = ";" + this.lineSeparator + "  }" + this.lineSeparator;
	/**
	 * Frame of isEmbeddedAgentPresentationVisible: one if (_a == name) { return true; } line per
	 * non-replicated embedded agent, then a fallback to the superclass result.
	 */
	protected final String isEmbeddedAgentVisibleDecl = this.lineSeparator + "  public boolean isEmbeddedAgentPresentationVisible( Agent _a ) {";
	protected final String embeddedAgentIfPrefix = this.lineSeparator + "    if (_a == ";
	protected final String returnTrueSuffix = ") { return true; }";
	protected final String superEmbeddedAgentVisibleReturn = this.lineSeparator + "    return super.isEmbeddedAgentPresentationVisible( _a );" + this.lineSeparator + "  }";
	protected final String doubleArrayFieldDecl = this.lineSeparator + "  protected static final double[] _";
	/**
	 * Points are emitted as methods returning a fresh double[]; the caller appends each coordinate
	 * followed by comma, and Java accepts the trailing comma before the closing brace, so no
	 * special case is needed for the last point.
	 */
	protected final String pointsDxMethodHeader = "_pointsDX_xjal() {" + this.lineSeparator + "    return new double[] { ";
	protected final String arrayEnd = " };" + this.lineSeparator + "  }";
	protected final String pointsDyMethodHeader = "_pointsDY_xjal() {" + this.lineSeparator + "    return new double[] { ";
	protected final String pointsDzMethodHeader = "_pointsDZ_xjal() {" + this.lineSeparator + "    return new double[] { ";
	/**
	 * initializePrefix and xjalBodyStart open a private void _initialize_<name>_xjal() method for
	 * a markup aggregator; methodEnd closes it after the addAll and add calls.
	 */
	protected final String initializePrefix = this.lineSeparator + "  private void _initialize_";
	protected final String xjalBodyStart = "_xjal() {" + this.lineSeparator + "\t  ";
	protected final String addAllCall = ".addAll(";
	protected final String closeParenSemi = ");";
	protected final String assignUnderscore = " = _";
	protected final String xjalCall = "_xjal();";
	protected final String addCall = ".add(";
	protected final String methodEnd = this.lineSeparator + "  }";
	/**
	 * Lane connector arrays are returned as RoadLanesConnector[] from a
	 * _<junction>_laneConnectors_xjal() method, one connector name per line followed by commaOnly.
	 */
	protected final String laneConnectorsFieldDecl = this.lineSeparator + "  private RoadLanesConnector[] _";
	protected final String laneConnectorsMethodHeader = "_laneConnectors_xjal() {" + this.lineSeparator + "    return new RoadLanesConnector[] {";
	protected final String commaOnly = ",";
	protected final String arrayInitEnd = this.lineSeparator + "    };" + this.lineSeparator + "  }";
	/**
	 * Segment tables are returned as MarkupSegment[] built from new MarkupSegmentLine entries,
	 * each holding two points as x, y, z triples separated by segmentSeparator.
	 */
	protected final String segmentsFieldDecl = this.lineSeparator + "  private static MarkupSegment[] _";
	protected final String segmentsMethodHeader = "_segments_xjal() {" + this.lineSeparator + "\treturn new MarkupSegment[] {";
	protected final String segmentLineOpen = "      " + this.lineSeparator + "\t\tnew MarkupSegmentLine" + this.lineSeparator + "\t\t(" + this.lineSeparator + "\t\t\t";
	protected final String segmentSeparator = "," + this.lineSeparator + "\t\t\t";
	protected final String segmentLineClose = this.lineSeparator + "\t\t),\t";
	protected final String segmentsArrayEnd = this.lineSeparator + "\t};" + this.lineSeparator + "  }";
	protected final String tabText = this.lineSeparator + "\t";
	/**
	 * Tab-indented variant of the segment table templates, used for pipes instead of
	 * segmentsFieldDecl, segmentsMethodHeader and segmentsArrayEnd.
	 */
	protected final String segmentsFieldDeclTab = this.lineSeparator + "\tprivate static MarkupSegment[] _";
	protected final String segmentsMethodHeaderTab = "_segments_xjal() {" + this.lineSeparator + "\t  return new MarkupSegment[] {";
	protected final String segmentsArrayEndTab = "\t\t\t" + this.lineSeparator + "\t};" + this.lineSeparator + "  }";
	/**
	 * Pathway segments are returned as MarkupSegmentLine[] whose entries take the form new
	 * MarkupSegmentLine( x1, y1, 0, x2, y2, 0 ), with the z values written as the literal 0 by
	 * zeroSeparator and zeroCloseComma.
	 */
	protected final String segmentLinesFieldDecl = this.lineSeparator + "  private static MarkupSegmentLine[] _";
	protected final String segmentLinesMethodHeader = "_segments_xjal() {" + this.lineSeparator + "    return new MarkupSegmentLine[] {";
	protected final String segmentLineNew = this.lineSeparator + "       new MarkupSegmentLine( ";
	protected final String zeroSeparator = ", 0, ";
	protected final String zeroCloseComma = ", 0 ),";
	protected final String arrayEndTwo = " };" + this.lineSeparator + "  }" + this.lineSeparator;
	/**
	 * Attractor arrays are returned as Attractor[] from a _<element>_attractors_xjal() method;
	 * names are separated by comma and wrapped with indent4 every eleventh entry.
	 */
	protected final String attractorsFieldDecl = this.lineSeparator + "  private Attractor[] _";
	protected final String attractorsMethodHeader = "_attractors_xjal() {" + this.lineSeparator + "    return new Attractor[] {";
	/**
	 * Frame of the onShapeClick switch; each case written for a shape with click code ends with
	 * caseBodyEnd, and onShapeClickDefaultEnd passes unknown ids to the superclass and closes the
	 * method with return false.
	 */
	protected final String onShapeClickHeader = this.lineSeparator + "  public boolean onShapeClick( int _shape, int index, double clickx, double clicky ){" + this.lineSeparator + "    switch( _shape ){";
	protected final String caseKeyword = this.lineSeparator + "      case ";
	/**
	 * Each click case body is wrapped in if (true) { ... } so that the break written after it
	 * stays reachable under Java's reachability rules even when the user code ends with a return
	 * statement.
	 */
	protected final String caseBodyStart = ":" + this.lineSeparator + "        if (true) {";
	protected final String caseBodyEnd = this.lineSeparator + "        }" + this.lineSeparator + "        break;";
	protected final String onShapeClickDefaultEnd = this.lineSeparator + "      default: return super.onShapeClick( _shape, index, clickx, clicky );" + this.lineSeparator + " \t}" + this.lineSeparator + " \treturn false;" + this.lineSeparator + "  }" + this.lineSeparator + "  ";
	/**
	 * Frame of onShapeGroupDraw; group cases use caseBodyIndent and breakLine, and unknown ids
	 * fall through to the superclass call in onShapeGroupDrawDefaultEnd.
	 */
	protected final String onShapeGroupDrawHeader = this.lineSeparator + "  public void onShapeGroupDraw( int _shape, int index ) {" + this.lineSeparator + "    switch( _shape ) {";
	protected final String caseBodyIndent = ":" + this.lineSeparator + "          ";
	protected final String breakLine = this.lineSeparator + "        break;";
	protected final String onShapeGroupDrawDefaultEnd = this.lineSeparator + "      default:" + this.lineSeparator + "        super.onShapeGroupDraw( _shape, index );" + this.lineSeparator + "        break;" + this.lineSeparator + "    }" + this.lineSeparator + "  }" + this.lineSeparator + "  ";
	/**
	 * One executeShapeControlAction overload is written per value type: none for buttons, boolean,
	 * int, double, String, and String with a String[] for list boxes; each default branch hands
	 * the call with the same arguments to the superclass.
	 */
	protected final String executeActionHeader = this.lineSeparator + "  public void executeShapeControlAction( int _shape, int index ) {" + this.lineSeparator + "    switch( _shape ) {";
	protected final String colon = ":";
	protected final String executeActionDefaultEnd = this.lineSeparator + "      default:" + this.lineSeparator + "        super.executeShapeControlAction( _shape, index );" + this.lineSeparator + "        break;" + this.lineSeparator + "    }" + this.lineSeparator + "  }" + this.lineSeparator;
	protected final String executeActionBooleanHeader = this.lineSeparator + "  public void executeShapeControlAction( int _shape, int index, boolean value ) {" + this.lineSeparator + "    switch( _shape ) {";
	protected final String executeActionBooleanDefaultEnd = this.lineSeparator + "      default:" + this.lineSeparator + "        super.executeShapeControlAction( _shape, index, value );" + this.lineSeparator + "        break;" + this.lineSeparator + "    }" + this.lineSeparator + "  }" + this.lineSeparator;
	protected final String executeActionIntHeader = this.lineSeparator + "  public void executeShapeControlAction( int _shape, int index, int value ) {" + this.lineSeparator + "    switch( _shape ) {";
	protected final String executeActionDoubleHeader = this.lineSeparator + "  public void executeShapeControlAction( int _shape, int index, double value ) {" + this.lineSeparator + "    switch( _shape ) {";
	protected final String executeActionDoubleDefaultEnd = this.lineSeparator + "      default:" + this.lineSeparator + "        super.executeShapeControlAction( _shape, index, value );" + this.lineSeparator + "        break;" + this.lineSeparator + "    }" + this.lineSeparator + "  }" + this.lineSeparator + "        ";
	protected final String executeActionStringHeader = this.lineSeparator + "  public void executeShapeControlAction( int _shape, int index, String value ) {" + this.lineSeparator + "    switch( _shape ) {";
	protected final String spaceNewline = " " + this.lineSeparator;
	protected final String executeActionStringValuesHeader = this.lineSeparator + "  public void executeShapeControlAction( int _shape, int index, String value, String[] values ) {" + this.lineSeparator + "    switch( _shape ) {";
	protected final String executeActionStringValuesDefaultEnd = this.lineSeparator + "      default:" + this.lineSeparator + "        super.executeShapeControlAction( _shape, index, value, values );" + this.lineSeparator + "        break;" + this.lineSeparator + "    }" + this.lineSeparator + "  }" + this.lineSeparator;
	protected final String overrideAnnotationSpace = " " + this.lineSeparator + "  @Override";
	/**
	 * Frame of onSelectionChanged_xjal for charts; each chart case is a braced block so that its
	 * self local stays scoped to that case.
	 */
	protected final String onSelectionChangedHeader = this.lineSeparator + "  public void onSelectionChanged_xjal( int _shape, int index, int[] selectedIndices, boolean programmatically ) {" + this.lineSeparator + "    switch( _shape ) {";
	protected final String caseBlockOpen = ": {";
	protected final String statementIndent = ";" + this.lineSeparator + "        ";
	/**
	 * Closes a chart's selection case: the semicolon ends the user statement, the brace ends the
	 * scope opened by caseBlockOpen, then break leaves the switch.
	 */
	protected final String caseBlockEnd = this.lineSeparator + ";}" + this.lineSeparator + "        break;";
	protected final String onSelectionChangedDefaultEnd = this.lineSeparator + "      default:" + this.lineSeparator + "        super.onSelectionChanged_xjal( _shape, index, selectedIndices, programmatically );" + this.lineSeparator + "        break;" + this.lineSeparator + "    }" + this.lineSeparator + "  }" + this.lineSeparator + this.lineSeparator;
	/**
	 * Frames of the getShapeControlDefaultValue methods for boolean, int, double and String; each
	 * case is written as case id: return followed by the code, and any other id returns the
	 * superclass result.
	 */
	protected final String defaultBooleanHeader = this.lineSeparator + "  public boolean getShapeControlDefaultValueBoolean( int _shape, int index ) {" + this.lineSeparator + "    switch(_shape) {";
	protected final String caseReturn = ": return ";
	protected final String defaultBooleanEnd = this.lineSeparator + "      default: return super.getShapeControlDefaultValueBoolean( _shape, index );" + this.lineSeparator + "    }" + this.lineSeparator + "  }" + this.lineSeparator;
	protected final String defaultIntHeader = this.lineSeparator + "  public int getShapeControlDefaultValueInt( int _shape, int index ) {" + this.lineSeparator + "    switch(_shape) {";
	protected final String defaultIntEnd = this.lineSeparator + "      default: return super.getShapeControlDefaultValueInt( _shape, index );" + this.lineSeparator + "    }" + this.lineSeparator + "  }" + this.lineSeparator;
	protected final String defaultDoubleHeader = this.lineSeparator + "  public double getShapeControlDefaultValueDouble( int _shape, int index ) {" + this.lineSeparator + "    switch(_shape) {";
	protected final String defaultDoubleEnd = this.lineSeparator + "      default: return super.getShapeControlDefaultValueDouble( _shape, index );" + this.lineSeparator + "    }" + this.lineSeparator + "  }" + this.lineSeparator;
	protected final String defaultStringHeader = this.lineSeparator + "  public String getShapeControlDefaultValueString( int _shape, int index ) {" + this.lineSeparator + "    switch(_shape) {";
	protected final String valueOfOpen = "String.valueOf(";
	protected final String defaultStringEnd = this.lineSeparator + "      default: return super.getShapeControlDefaultValueString( _shape, index );" + this.lineSeparator + "    }" + this.lineSeparator + "  }" + this.lineSeparator;
	/**
	 * Javadoc opener for generated helper methods; the text between the italic tags comes from
	 * CodegenMessages.generatedCodeJavadoc.
	 */
	protected final String javadocOpen = this.lineSeparator + "  " + this.lineSeparator + "  /**" + this.lineSeparator + "   * <i>";
	protected final String htmlItalicClose = "</i>" + this.lineSeparator + "   */";
	protected final String doubleFieldDecl = this.lineSeparator + "  private double _";
	/**
	 * dataItemSuffix, valueParen and indexParam build names such as _c_DataItem0Value( for item 0
	 * of chart c, with final int index as the parameter only for replicated charts.
	 */
	protected final String dataItemSuffix = "_DataItem";
	protected final String valueParen = "Value(";
	protected final String indexParam = " final int index ";
	protected final String dataItemReturnStart = ") {" + this.lineSeparator + "    return ";
	protected final String dataItemEnd = this.lineSeparator + ";" + this.lineSeparator + "  }";
	protected final String javadocOpenIndent2 = this.lineSeparator + this.lineSeparator + "  /**" + this.lineSeparator + "   * <i>";
	/**
	 * Queue helpers: QueuePath _<name>_customSelectQueue_xjal for manual choice and int
	 * _<name>_queuePriority_xjal for priority choice, the latter taking either a QueuePath or a
	 * QueueUnit parameter.
	 */
	protected final String queuePathMethodDecl = this.lineSeparator + "  public QueuePath _";
	protected final String customSelectQueueParen = "_customSelectQueue_xjal(";
	protected final String serviceUnitParamEnd = " serviceUnit) {" + this.lineSeparator + "        return ";
	protected final String publicIntDecl = this.lineSeparator + "  public int _";
	protected final String queuePriorityQueuePathHeader = "_queuePriority_xjal(QueuePath queue) {" + this.lineSeparator + "        return ";
	protected final String customSelectQueueHeader = "_customSelectQueue_xjal() {" + this.lineSeparator + "        return ";
	protected final String queueEnd = this.lineSeparator + ";" + this.lineSeparator + "  } ";
	protected final String queuePriorityQueueUnitHeader = "_queuePriority_xjal(QueueUnit queue) {" + this.lineSeparator + "        return ";
	protected final String queueEndTwo = this.lineSeparator + ";" + this.lineSeparator + "  }  ";
	protected final String javadocItalicOpen = this.lineSeparator + "  /**" + this.lineSeparator + "   * <i>";
	protected final String javadocItalicClose = "</i>" + this.lineSeparator + "  */";
	/**
	 * Escalator helpers are public double methods named _<group>_speed_xjal,
	 * _<group>_walkingPercentageUp_xjal and _<group>_walkingPercentageDown_xjal, each returning
	 * the user expression.
	 */
	protected final String publicDoubleDecl = this.lineSeparator + "  public double _";
	protected final String speedHeader = "_speed_xjal() {" + this.lineSeparator + "\t  return ";
	protected final String speedEnd = this.lineSeparator + "\t;" + this.lineSeparator + "  }" + this.lineSeparator + "  ";
	protected final String walkingUpHeader = "_walkingPercentageUp_xjal() {" + this.lineSeparator + "\t    return ";
	protected final String walkingEnd = this.lineSeparator + "\t;" + this.lineSeparator + "  }";
	protected final String walkingDownHeader = "_walkingPercentageDown_xjal() {" + this.lineSeparator + "\t    return ";
	protected final String publicColorDecl = this.lineSeparator + "  public Color _";
	/**
	 * Density map colour helper: it binds a local self of type DensityMap to the map field before
	 * returnStatementNewline starts the return of the user's colour code.
	 */
	protected final String customColorHeader = "_customColor_xjal(double density) {" + this.lineSeparator + "    DensityMap self = ";
	protected final String returnStatementNewline = ";" + this.lineSeparator + "    return ";
	protected final String lineCommentPrefix = this.lineSeparator + "  // ";
	protected final String stubReplicationHeader = this.lineSeparator + "  private void _stubForReplication_xjal() {";
	/**
	 * Each replication expression is assigned to an int local inside its own braces, so the stub
	 * compiles every expression as an int value and the repeated _result_xjal names never clash.
	 */
	protected final String replicationResultStart = this.lineSeparator + "    {" + this.lineSeparator + "      int _result_xjal = ";
	protected final String replicationEnd = this.lineSeparator + ";" + this.lineSeparator + "    }";

	/**
	 * Returns this instance's separator, so code that asks CodeGeneratorBase for the line
	 * separator gets the same one the templates embed, including an override passed to create.
	 */
	@Override protected String getLineSeparator() {
		return this.lineSeparator;
	}

	/**
	 * The writer the older generator's experiment templates append through (CodeTemplates4): into
	 * their buffer, with their code places; null in a generator made for generateShapesCode.
	 */
	private ElementCodeWriter writer;

	/**
	 * Leaves writer null: generateShapesCode builds its own ElementCodeWriter for each call and
	 * needs no writer field.
	 */
	public ShapeCodeGenerator() {
	}

	/**
	 * A generator appending to the buffer of the older generator's templates; the generation flags
	 * are not read.
	 */
	public ShapeCodeGenerator(StringBuffer code, CodePlaceWriter tracker, long flags, List<? super ICodePlace> markers) {
		// markers is cast unchecked to List<ICodePlace>, and the writer gets a null generation
		// context, which appendTemplate then passes on to CodeTemplates.generate.
		writer = new ElementCodeWriter(code, tracker, (List<ICodePlace>) markers, null);
	}

	/**
	 * This and the other public append methods forward to writer, which only the four-argument
	 * constructor sets; on a generator made by create or the no-argument constructor they throw
	 * NullPointerException.
	 */
	public void appendColorField(OMAbstractGraphicalElement element, String colorName, Integer color, String preferredName) {
		writer.appendColorField(element, colorName, color, preferredName);
	}

	/**
	 * The three-argument ElementCodeWriter overload derives the field-name suffix from colorName
	 * through ModelCodegenUtils.spacesToUnderscores.
	 */
	public void appendPropertyColorField(OMAbstractGraphicalElement element, String colorName, Integer color) {
		writer.appendColorField(element, colorName, color);
	}

	/**
	 * Shape creation goes through appendTemplate, which builds its CodeTemplates instance on first
	 * use and reuses it for later shapes written by the same writer.
	 */
	public void appendShapeCreation(OMAbstractContainerElement container, IGenericParamHolder<OMEmbeddedObject> eoGenericHolder, OMAbstractGraphicalElement shape, String path, boolean insideActiveObject, boolean isPresentation, String prefix) {
		writer.appendTemplate(container, eoGenericHolder, shape, path, insideActiveObject, isPresentation, prefix);
	}

	/**
	 * Whether a return statement is appended is decided inside
	 * ElementCodeWriter.appendParameterValue from varName and the parameter's method and action
	 * flags.
	 */
	public <T extends OMAbstractModelElement & IAgentInstanceContext> void appendParameterValue(T context, String category, OMActiveObjectClass genericReference, OMParameter param, ICodeValue codeValue, String varName, int indentCount, IGenericParamHolder<T> generics) {
		writer.appendParameterValue(context, category, genericReference, param, codeValue, varName, indentCount, generics);
	}

	/**
	 * Unlike appendParameterValue, the caller decides returnsValue directly; it is still
	 * overridden to false when the value is a dynamic return array.
	 */
	public <T extends OMAbstractModelElement & IAgentInstanceContext> void appendRangeParameterValue(T context, String category, OMActiveObjectClass genericReference, OMParameter param, ICodeValue codeValue, String varName, int indentCount, boolean returnsValue, IGenericParamHolder<T> generics) {
		writer.appendParameterAssignment(context, category, genericReference, param, codeValue, varName, indentCount, returnsValue, generics);
	}

	public void appendParameterType(OMParameter parameter, boolean sourceMap) {
		writer.appendParameterType(parameter, sourceMap);
	}

	/**
	 * leadingComma and trailingComma map onto the isImportant and priority parameters of
	 * ElementCodeWriter.appendParams.
	 */
	public <T extends IAgentInstanceContext> void appendGenericArguments(List<? extends ITypedElement> arguments, boolean leadingComma, boolean trailingComma, T context, IGenericParamHolder<T> generics) {
		writer.appendParams(arguments, leadingComma, trailingComma, context, generics);
	}

	public void appendArguments(List<? extends ITypedElement> arguments, boolean leadingComma, boolean trailingComma) {
		writer.appendParams(arguments, leadingComma, trailingComma);
	}

	public void appendArgumentNames(List<? extends ITypedElement> arguments, boolean leadingComma, boolean trailingComma) {
		writer.appendNames(arguments, leadingComma, trailingComma);
	}

	/**
	 * Regions go to the Iterable overload of appendNames, which applies the same exclusion and
	 * comma rules as the List overload used by appendArgumentNames.
	 */
	public void appendRegionList(Iterable<? extends OMAbstractModelElement> regions, boolean leadingComma, boolean trailingComma) {
		writer.appendNames(regions, leadingComma, trailingComma);
	}

	public void appendFunctionAnnotations(OMFunction function) {
		writer.appendCustomModifier(function);
	}

	/**
	 * Writes the per-frame dynamic setters for one element; appendShapePrefix chooses between
	 * calls of the form shape.setX( and bare setX( inside the shape's own class.
	 */
	public void appendDynamicPropertySetters(OMAbstractGraphicalElement element, boolean appendShapePrefix) {
		writer.appendShapeCode(element, appendShapePrefix);
	}

		/**
		 * Writes element-level code fragments into sb and reports every span of user code to mmb.
		 * generateShapesCode creates one per call with its own buffer and context, while the
		 * four-argument constructor creates one over a caller's buffer with a null context.
		 */
		class ElementCodeWriter {
			final StringBuffer sb;
			final CodePlaceWriter mmb;
			final List<ICodePlace> sourceMap;
			final IModelGenerationContext context;

			ElementCodeWriter(StringBuffer sb, CodePlaceWriter mmb, List<ICodePlace> sourceMap, IModelGenerationContext context) {
				this.sb = sb;
				this.mmb = mmb;
				this.sourceMap = sourceMap;
				this.context = context;
			}

			/**
			 * Created lazily by appendTemplate through createWithMode and reused for every later
			 * shape written by this writer.
			 */
			CodeTemplates templates = null;
			List<ICodePlace> boxMarkers = new ArrayList<> ();

			// Appends typed parameter declarations of all elements which are not excluded from build
			<T extends IAgentInstanceContext> void appendParams(List<? extends ITypedElement> params, boolean isImportant, boolean priority, T context, IGenericParamHolder<T> generics) {
				// poId counts included items written so far, starting at 1, so poId < parNum holds
				// for every included item except the last one.
				int poId = 1;
				// check if we have at least some params which are "important"
				// "important" means "not excluded from build"
				int parNum = 0;
				// The first pass only counts items that are not excluded, so the second pass knows
				// which included item comes last even when excluded items follow it in the list.
				Iterator<?> i = params.iterator();
				while(i.hasNext()) {
					ITypedElement par = (ITypedElement) i.next();
					if(!ModelCodegenUtils.isExcludedFromBuild(par)) parNum++;
				}

				// isImportant asks for a leading comma and priority for a trailing one; the
				// leading comma is dropped when nothing would follow it. Example: with no included
				// params, isImportant true and priority false write nothing, while priority true
				// writes a single comma and space.
				if(isImportant && (parNum > 0 || priority)) {
					sb.append(", ");
				}

				i = params.iterator();
				while(i.hasNext()) {
					ITypedElement par = (ITypedElement) i.next();
					if(ModelCodegenUtils.isExcludedFromBuild(par)) {
						continue;
					}

					// The type text passes through the generic holder, so a type parameter can be
					// replaced for this context; the three-argument overload passes the empty
					// holder and a null context.
					sb.append(generics.substituteGenericForType(ModelUtilities.getGeneratedType(par), context));
					sb.append(" ");
					sb.append(par.getName());

					// Example: params a included, b excluded, c included, priority false: parNum
					// is 2, a gets poId 1 and a comma, c gets poId 2 and none, giving A a, C c.
					// With priority true, c is also followed by a comma and a space.
					if(poId < parNum  || priority){
						sb.append(", ");
					}
					poId++;
				}
			}

			void appendParams(List<? extends ITypedElement> params, boolean isImportant, boolean priority){
				// The raw cast lets the shared EmptyGenericParamHolder instance fit the generic
				// signature alongside a null context.
				appendParams(params, isImportant, priority, null, (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE);
			}

			/**
			 * Uses the same two-pass comma logic as appendParams but writes only the names, as
			 * needed for an argument list in a call.
			 */
			void appendNames(List<? extends ITypedElement> params, boolean isImportant, boolean priority){
				int poId = 1;
				// check if we have at least some params which are "important"
				// "important" means "not excluded from build"
				int parNum = 0;
				Iterator<?> i = params.iterator();
				while(i.hasNext()) {
					ITypedElement par = (ITypedElement) i.next();
					if(!ModelCodegenUtils.isExcludedFromBuild(par)) parNum++;
				}

				if(isImportant && (parNum > 0 || priority)) {
					sb.append(", ");
				}

				i = params.iterator();
				while(i.hasNext()) {
					ITypedElement par = (ITypedElement) i.next();
					if(ModelCodegenUtils.isExcludedFromBuild(par)) {
						continue;
					}

					sb.append(par.getName());

					if(poId < parNum  || priority){
						sb.append(", ");
					}
					poId++;
				}
			}

			/**
			 * Iterable variant for model elements; the counting pass, the exclusion test and the
			 * comma rules match the List overload exactly.
			 */
			void appendNames(Iterable<? extends OMAbstractModelElement> elements, boolean isImportant, boolean priority){
				int poId = 1;
				// check if we have at least some elements which are "important"
				// "important" means "not excluded from build"
				int parNum = 0;
				Iterator<?> i = elements.iterator();
				while(i.hasNext()) {
					OMAbstractModelElement el = (OMAbstractModelElement) i.next();
					if(!ModelCodegenUtils.isExcludedFromBuild(el)) parNum++;
				}

				if(isImportant && (parNum > 0 || priority)) {
					sb.append(", ");
				}

				i = elements.iterator();
				while(i.hasNext()) {
					OMAbstractModelElement el = (OMAbstractModelElement) i.next();
					if(ModelCodegenUtils.isExcludedFromBuild(el)) {
						continue;
					}

					sb.append(el.getName());

					if(poId < parNum  || priority){
						sb.append(", ");
					}
					poId++;
				}
			}

			/**
			 * Writes one setter call for a dynamic property, or nothing when hasCode rejects the
			 * code. markBlockUsed tells mmb that the current block now holds content, and the
			 * source place wraps the newline, the code and the trailing space, so the user code
			 * always starts on a fresh line inside the place.
			 */
			void appendSetter(final OMAbstractModelElement referenced, final String code, final String property, final String description, final boolean appendShapePrefix) {
				if (!hasCode(code)) return;
				mmb.markBlockUsed();
				sb.append(indent1);
				if (appendShapePrefix) sb.append(shapePrefix);
				sb.append(setPrefix);
				sb.append(property);
				sb.append(openParen);
				// A null description writes the code without a source place, as for the fixed null
				// progress string, which has no user code to map back to the element.
				if (description != null) mmb.beginPlace(referenced, description);
				sb.append(newline);
				sb.append(code);
				sb.append(space);
				if (description != null) mmb.endPlace();
				sb.append(closeCallLine);
			}

			<T extends OMAbstractModelElement & INumericRangeControl> void appendRangeSetter(T slider, boolean appendShapePrefix) {
				if (!hasCode(slider.getMinValue()) && !hasCode(slider.getMaxValue())) return;
				mmb.markBlockUsed();
				sb.append(openBraceLine);
				sb.append(indent3);
				sb.append("@MireMexInternalCodegenAPI");
				sb.append(minDecl);
				if (hasCode(slider.getMinValue())) {
					mmb.beginPlace(slider, "Minimum Value");
					sb.append(newline);
					sb.append(slider.getMinValue());
					sb.append(space);
					mmb.endPlace();
					sb.append(semicolon);
				}
				else {
					sb.append(appendShapePrefix ? shapePrefix : "");
					sb.append(getMinCall);
				}
				sb.append(indent3);
				sb.append("@MireMexInternalCodegenAPI");
				sb.append(maxDecl);
				if (hasCode(slider.getMaxValue())) {
					mmb.beginPlace(slider, "Maximum Value");
					sb.append(newline);
					sb.append(slider.getMaxValue());
					sb.append(space);
					mmb.endPlace();
					sb.append(semicolon);
				}
				else {
					sb.append(appendShapePrefix ? shapePrefix : "");
					sb.append(getMaxCall);
				}
				sb.append(indent3);
				sb.append(appendShapePrefix ? shapePrefix : "");
				sb.append(setRangeTail);
			}

			/**
			 * Like appendSetter but falls back to altCode when code is empty; with no code and a
			 * null altCode nothing is written. The source place is recorded only for user code, so
			 * fallback text is never mapped to the element. Example: empty scale code with altCode
			 * 1 writes setScale( with 1 on the next line.
			 */
			void appendSetterWithAlt(final OMAbstractModelElement referenced, final String code, final String altCode, final String property, final String description, final boolean appendShapePrefix) {
				final boolean hasCode = hasCode(code);
				final String codeHere = hasCode ? code : null;
				if (codeHere == null && altCode == null) return;
				mmb.markBlockUsed();
				sb.append(indent1);
				if (appendShapePrefix) sb.append(shapePrefix);
				sb.append(setPrefix);
				sb.append(property);
				sb.append(openParen);
				if (description != null && hasCode) mmb.beginPlace(referenced, description);
				sb.append(newline);
				sb.append(codeHere != null ? codeHere : altCode);
				sb.append(space);
				if (description != null && hasCode) mmb.endPlace();
				sb.append(closeCallLine);
			}

			/**
			 * The template object is built once per writer through createWithMode and reused
			 * afterwards; generation runs as a supplier inside mmb.appendGenerated, and this
			 * writer's sourceMap and context are passed on to it unchanged.
			 */
			void appendTemplate(final OMAbstractContainerElement em, IGenericParamHolder<OMEmbeddedObject> eoGenericHolder, final OMAbstractGraphicalElement el, final String path, final boolean insideActiveObject, final boolean isPresentation, final String prefix) {
				if (templates == null) {
					templates = createWithMode(CodeTemplates::new);
				}
				mmb.appendGenerated(() -> templates.generate(em, eoGenericHolder, el, sourceMap, path, insideActiveObject, isPresentation, prefix, context));
			}

			/**
			 * Writes the per-frame block of dynamic setters for one element. The setter set is
			 * chosen by runtime type in a single else-if chain, so an element matching several
			 * branches gets only the first matching one. Visibility comes first and, when it has
			 * code, opens an if ( _visible ) block that the last statement of this method closes.
			 */
			void appendShapeCode(OMAbstractGraphicalElement element, boolean appendShapePrefix) {
				if (element instanceof IVisibleCode && hasCode(((IVisibleCode)element).getVisibleCode())){
					mmb.markBlockUsed();
					sb.append(visibleDecl);
					// just a call to method
					if(element instanceof OMEmbeddedObjectPresentation && ModelUtilities.isReplicated((OMEmbeddedObjectPresentation)element)){
						sb.append(underscore);
						sb.append(element.getName());
						sb.append(visibleSuffix);
					}
					else {
						mmb.beginPlace(element, "Visible Code");
						sb.append(newline);
						sb.append(((IVisibleCode)element).getVisibleCode());
						sb.append(space);
						mmb.endPlace();
						sb.append(semicolonLine);
					}
					sb.append(indent1);
					if (appendShapePrefix) sb.append(shapePrefix);
					sb.append(setVisibleTail);
				}

				if(element instanceof OMArc){
					final OMArc el = (OMArc) element;
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getZCode(), "Z", "z Code", appendShapePrefix);
					appendSetter(el, el.getZHeightCode(), "ZHeight", "z Height Code", appendShapePrefix);
					appendSetter(el, el.getDZCode(), "Dz", "dZ Code", appendShapePrefix);
					appendSetter(el, el.getScaleXCode(), "ScaleX", "X Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleYCode(), "ScaleY", "Y Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleZCode(), "ScaleZ", "Z Scale Code", appendShapePrefix);
					appendSetter(el, el.getRotationCode(), "Rotation", "Rotation Code", appendShapePrefix);
					appendSetter(el, el.getLineColorCode(), "LineColor", "Line Color Code", appendShapePrefix);
					appendSetter(el, el.getFillColorCode(), "FillColor", "Fill Color Code", appendShapePrefix);
					// A circle gets a single Radius setter fed from the X radius code; otherwise
					// the X and Y radii get separate RadiusX and RadiusY setters.
					if(el.isCircle()) {
						appendSetter(el, el.getRadiusXCode(), "Radius", "Radius X Code", appendShapePrefix);
					}
					else {
						appendSetter(el, el.getRadiusXCode(), "RadiusX", "Radius X Code", appendShapePrefix);
						appendSetter(el, el.getRadiusYCode(), "RadiusY", "Radius Y Code", appendShapePrefix);
					}
					appendSetter(el, el.getStartAngleCode(), "AngleStart", "Start Angle Code", appendShapePrefix);
					appendSetter(el, el.getAngleCode(), "Angle", "Angle Code", appendShapePrefix);
					appendSetter(el, el.getLineWidthCode(), "LineWidth", "Line Width Code", appendShapePrefix);
					appendSetter(el, el.getLineStyleCode(), "LineStyle", "Line Style Code", appendShapePrefix);
				}
				else if(element instanceof OMImage){
					final OMImage el = (OMImage) element;
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getZCode(), "Z", "z Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
					appendSetter(el, el.getScaleXCode(), "ScaleX", "X Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleYCode(), "ScaleY", "Y Scale Code", appendShapePrefix);
					appendSetter(el, el.getRotationCode(), "Rotation", "Rotation Code", appendShapePrefix);
					appendSetter(el, el.getImageIndexExpression(), "Index", "Image Index Code", appendShapePrefix);
				}
				else if(element instanceof OMObject3D){
					final OMObject3D el = (OMObject3D) element;
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getZCode(), "Z", "z Code", appendShapePrefix);
					appendSetter(el, el.getScaleCode(), "Scale", "Scale Code", appendShapePrefix);
					appendSetter(el, el.getRotationCode(), "Rotation", "Rotation Code", appendShapePrefix);
				}
				else if(element instanceof OMCADDrawing){
					final OMCADDrawing el = (OMCADDrawing) element;
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
					appendSetter(el, el.getScaleXCode(), "ScaleX", "X Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleYCode(), "ScaleY", "Y Scale Code", appendShapePrefix);
				}
				else if(element instanceof OMOval){
					final OMOval el = (OMOval) element;
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getZCode(), "Z", "z Code", appendShapePrefix);
					appendSetter(el, el.getRotationCode(), "Rotation", "Rotation Code", appendShapePrefix);
					appendSetter(el, el.getLineColorCode(), "LineColor", "Line Color Code", appendShapePrefix);
					appendSetter(el, el.getFillColorCode(), "FillColor", "Fill Color Code", appendShapePrefix);
					if(el.isCircle()) {
						appendSetter(el, el.getRadiusXCode(), "Radius", "Radius X Code", appendShapePrefix);
					}
					else {
						appendSetter(el, el.getRadiusXCode(), "RadiusX", "Radius X Code", appendShapePrefix);
						appendSetter(el, el.getRadiusYCode(), "RadiusY", "Radius Y Code", appendShapePrefix);
					}
					appendSetter(el, el.getZHeightCode(), "ZHeight", "z Height Code", appendShapePrefix);
					appendSetter(el, el.getScaleXCode(), "ScaleX", "X Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleYCode(), "ScaleY", "Y Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleZCode(), "ScaleZ", "Z Scale Code", appendShapePrefix);
					appendSetter(el, el.getLineWidthCode(), "LineWidth", "Line Width Code", appendShapePrefix);
					appendSetter(el, el.getLineStyleCode(), "LineStyle", "Line Style Code", appendShapePrefix);
				}
				else if(element instanceof OMRoundRectangle){
					final OMRoundRectangle el = (OMRoundRectangle) element;
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
					appendSetter(el, el.getScaleXCode(), "ScaleX", "X Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleYCode(), "ScaleY", "Y Scale Code", appendShapePrefix);
					appendSetter(el, el.getRadiusCode(), "Radius", "Radius Code", appendShapePrefix);
					appendSetter(el, el.getRotationCode(), "Rotation", "Rotation Code", appendShapePrefix);
					appendSetter(el, el.getLineColorCode(), "LineColor", "Line Color Code", appendShapePrefix);
					appendSetter(el, el.getFillColorCode(), "FillColor", "Fill Color Code", appendShapePrefix);
					appendSetter(el, el.getLineWidthCode(), "LineWidth", "Line Width Code", appendShapePrefix);
					appendSetter(el, el.getLineStyleCode(), "LineStyle", "Line Style Code", appendShapePrefix);
				}
				else if(element instanceof OMRectangle){
					final OMRectangle el = (OMRectangle) element;
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getZCode(), "Z", "z Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
					appendSetter(el, el.getZHeightCode(), "ZHeight", "z Height Code", appendShapePrefix);
					appendSetter(el, el.getScaleXCode(), "ScaleX", "X Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleYCode(), "ScaleY", "Y Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleZCode(), "ScaleZ", "Z Scale Code", appendShapePrefix);
					appendSetter(el, el.getRotationCode(), "Rotation", "Rotation Code", appendShapePrefix);
					appendSetter(el, el.getLineColorCode(), "LineColor", "Line Color Code", appendShapePrefix);
					appendSetter(el, el.getFillColorCode(), "FillColor", "Fill Color Code", appendShapePrefix);
					appendSetter(el, el.getLineWidthCode(), "LineWidth", "Line Width Code", appendShapePrefix);
					appendSetter(el, el.getLineStyleCode(), "LineStyle", "Line Style Code", appendShapePrefix);
				}
				else if(element instanceof OMText){
					final OMText el = (OMText) element;
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getZCode(), "Z", "z Code", appendShapePrefix);
					appendSetter(el, el.getScaleXCode(), "ScaleX", "X Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleYCode(), "ScaleY", "Y Scale Code", appendShapePrefix);
					appendSetter(el, el.getRotationCode(), "Rotation", "Rotation Code", appendShapePrefix);
					appendSetter(el, el.getColorCode(), "Color", "Color Code", appendShapePrefix);
					appendSetter(el, el.getTextCode(), "Text", "Text Code", appendShapePrefix);
					appendSetter(el, el.getFontCode(), "Font", "Font Code", appendShapePrefix);
					appendSetter(el, el.getAlignmentCode(), "Alignment", "Alignment Code", appendShapePrefix);
				}
				else if(element instanceof OMLine){
					final OMLine el = (OMLine) element;
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getZCode(), "Z", "z Code", appendShapePrefix);
					appendSetter(el, el.getDXCode(), "Dx", "dX Code", appendShapePrefix);
					appendSetter(el, el.getDYCode(), "Dy", "dY Code", appendShapePrefix);
					appendSetter(el, el.getDZCode(), "Dz", "dZ Code", appendShapePrefix);
					appendSetter(el, el.getZHeightCode(), "ZHeight", "z Height Code", appendShapePrefix);
					appendSetter(el, el.getScaleXCode(), "ScaleX", "X Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleYCode(), "ScaleY", "Y Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleZCode(), "ScaleZ", "Z Scale Code", appendShapePrefix);
					appendSetter(el, el.getRotationCode(), "Rotation", "Rotation Code", appendShapePrefix);
					appendSetter(el, el.getLineColorCode(), "Color", "Line Color Code", appendShapePrefix);
					appendSetter(el, el.getLineWidthCode(), "LineWidth", "Line Width Code", appendShapePrefix);
					appendSetter(el, el.getLineStyleCode(), "LineStyle", "Line Style Code", appendShapePrefix);
				}
				else if(element instanceof OMPolyline){
					final OMPolyline el = (OMPolyline) element;
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getZCode(), "Z", "z Code", appendShapePrefix);
					appendSetter(el, el.getZHeightCode(), "ZHeight", "z Height Code", appendShapePrefix);
					appendSetter(el, el.getScaleXCode(), "ScaleX", "X Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleYCode(), "ScaleY", "Y Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleZCode(), "ScaleZ", "Z Scale Code", appendShapePrefix);
					appendSetter(el, el.getRotationCode(), "Rotation", "Rotation Code", appendShapePrefix);
					appendSetter(el, el.getLineColorCode(), "LineColor", "Line Color Code", appendShapePrefix);
					appendSetter(el, el.getFillColorCode(), "FillColor", "Fill Color Code", appendShapePrefix);
					appendSetter(el, el.getLineWidthCode(), "LineWidth", "Line Width Code", appendShapePrefix);
					appendSetter(el, el.getLineStyleCode(), "LineStyle", "Line Style Code", appendShapePrefix);
					// NPoints is written before the per-point loops, so each loop bound
					// getNPoints() already sees the new number of points when the loops run.
					appendSetter(el, el.getPointsCode(), "NPoints", "Points Code", appendShapePrefix);
					// Each of dX, dY and dZ becomes its own loop over all points that evaluates
					// the same code once per point, with indexPt as the current index available to
					// that code.
					if(hasCode(el.getDXCode())){
						mmb.markBlockUsed();
						sb.append(pointLoopStart);
						if(appendShapePrefix) sb.append(shapePrefix);
						sb.append(pointLoopHeader);
						if(appendShapePrefix) sb.append(shapePrefix);
						sb.append(setPointDxPrefix);
						mmb.beginPlace(el, "dX Code");
						sb.append(newline);
						sb.append(el.getDXCode());
						sb.append(space);
						mmb.endPlace();
						sb.append(pointDxTail);
					}
					if(hasCode(el.getDYCode())){
						mmb.markBlockUsed();
						sb.append(pointLoopStart);
						if(appendShapePrefix) sb.append(shapePrefix);
						sb.append(pointLoopHeader);
						if(appendShapePrefix) sb.append(shapePrefix);
						sb.append(setPointDyPrefix);
						mmb.beginPlace(el, "dY Code");
						sb.append(newline);
						sb.append(el.getDYCode());
						sb.append(space);
						mmb.endPlace();
						sb.append(pointDyTail);
					}
					if(hasCode(el.getDZCode())){
						mmb.markBlockUsed();
						sb.append(pointLoopStart);
						if(appendShapePrefix) sb.append(shapePrefix);
						sb.append(pointLoopHeader);
						if(appendShapePrefix) sb.append(shapePrefix);
						sb.append(setPointDzPrefix);
						mmb.beginPlace(el, "dZ Code");
						sb.append(newline);
						sb.append(el.getDZCode());
						sb.append(space);
						mmb.endPlace();
						sb.append(pointDyTail);
					}
				}
				else if(element instanceof OMGroup){
					final OMGroup el = (OMGroup) element;
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getZCode(), "Z", "z Code", appendShapePrefix);
					appendSetter(el, el.getScaleXCode(), "ScaleX", "X Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleYCode(), "ScaleY", "Y Scale Code", appendShapePrefix);
					appendSetter(el, el.getScaleZCode(), "ScaleZ", "Z Scale Code", appendShapePrefix);
					appendSetter(el, el.getRotationYCode(), "RotationY", "Rotation Y Code", appendShapePrefix);
					appendSetter(el, el.getRotationXCode(), "RotationX", "Rotation X Code", appendShapePrefix);
					appendSetter(el, el.getRotationCode(), "RotationZ", "Rotation Code", appendShapePrefix);
				}
				else if(element instanceof OMEmbeddedObjectPresentation) {
					final OMEmbeddedObjectPresentation el = (OMEmbeddedObjectPresentation) element;
					// Position and rotation setters are written only when ModelUtilities.isInSpace
					// is false for the owning embedded object; the scale setter depends separately
					// on the scale type.
					if (!ModelUtilities.isInSpace(el.getOwner()))
					{
						appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
						appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
						appendSetter(el, el.getZCode(), "Z", "z Code", appendShapePrefix);
						appendSetter(el, el.getRotationCode(), "Rotation", "Rotation Code", appendShapePrefix);
					}
					// Only an explicitly defined scale gets a setter, and the literal 1 is written
					// when its scale code is empty.
					if(el.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY) {
						appendSetterWithAlt(el, el.getScaleCode(), "1", "Scale", "Scale Code", appendShapePrefix);
					}
				}
				else if(element instanceof OMCamera3D) {
					final OMCamera3D el = (OMCamera3D) element;
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getZCode(), "Z", "z Code", appendShapePrefix);
					appendSetter(el, el.getRotationXCode(), "RotationX", "Rotation X Code", appendShapePrefix);
					appendSetter(el, el.getRotationZCode(), "RotationZ", "Rotation Z Code", appendShapePrefix);
				}
				else if(element instanceof OMLight3D) {
					final OMLight3D el = (OMLight3D) element;

					appendSetter(el, el.getEnabledCode(), "Enabled", "Enabled Code", appendShapePrefix);

					// Deliberate fall-through: point and spot lights get position setters, and the
					// second switch gives directional and spot lights angle setters, so a spot
					// light gets both groups while any other light type gets only Enabled.
					switch(el.getLightType()) {
						case point:
						case spot:
							appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
							appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
							appendSetter(el, el.getZCode(), "Z", "z Code", appendShapePrefix);
						default:
							break;
					}

					switch(el.getLightType()) {
						case directional:
						case spot:
							appendSetter(el, el.getAngleXCode(), "AngleX", "Angle X Code", appendShapePrefix);
							appendSetter(el, el.getAngleZCode(), "AngleZ", "Angle Z Code", appendShapePrefix);
						default:
							break;
					}
				}
				else if(element instanceof OMButton) {
					final OMButton el = (OMButton) element;
					appendSetter(el, el.getEnableExpression(), "Enabled", "Enable Expression", appendShapePrefix);
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
					appendSetter(el, el.getTextColorCode(), "TextColor", "Text Color Code", appendShapePrefix);
					appendSetter(el, el.getFontCode(), "Font", "Font Code", appendShapePrefix);
					appendSetter(el, el.getLabelCode(), "Text", "Label Code", appendShapePrefix);
				}
				else if(element instanceof OMCheckBox) {
					final OMCheckBox el = (OMCheckBox) element;
					appendSetter(el, el.getEnableExpression(), "Enabled", "Enable Expression", appendShapePrefix);
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
					appendSetter(el, el.getTextColorCode(), "TextColor", "Text Color Code", appendShapePrefix);
					appendSetter(el, el.getFontCode(), "Font", "Font Code", appendShapePrefix);
					appendSetter(el, el.getLabelCode(), "Text", "Label Code", appendShapePrefix);
				}
				else if(element instanceof OMEditBox) {
					final OMEditBox el = (OMEditBox) element;
					appendSetter(el, el.getEnableExpression(), "Enabled", "Enable Expression", appendShapePrefix);
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
					appendSetter(el, el.getFillColorCode(), "FillColor", "Fill Color Code", appendShapePrefix);
					appendSetter(el, el.getTextColorCode(), "TextColor", "Text Color Code", appendShapePrefix);
					appendSetter(el, el.getFontCode(), "Font", "Font Code", appendShapePrefix);
					// numeric edit boxes get a value range
					String type = ModelCodegenUtils.getControlValueType(el);
					// Only edit boxes whose control value type is int or double get a range block;
					// text edit boxes get none.
					if ("ShapeControl.TYPE_INT".equals(type) || "ShapeControl.TYPE_DOUBLE".equals(type)) {
						appendRangeSetter(el, appendShapePrefix);
					}
				}
				else if(element instanceof OMRadioButtons) {
					final OMRadioButtons el = (OMRadioButtons) element;
					appendSetter(el, el.getEnableExpression(), "Enabled", "Enable Expression", appendShapePrefix);
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
					appendSetter(el, el.getTextColorCode(), "TextColor", "Text Color Code", appendShapePrefix);
					appendSetter(el, el.getFontCode(), "Font", "Font Code", appendShapePrefix);
				}
				else if(element instanceof OMComboBox) {
					final OMComboBox el = (OMComboBox) element;
					appendSetter(el, el.getEnableExpression(), "Enabled", "Enable Expression", appendShapePrefix);
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
					appendSetter(el, el.getFillColorCode(), "FillColor", "Fill Color Code", appendShapePrefix);
					appendSetter(el, el.getTextColorCode(), "TextColor", "Text Color Code", appendShapePrefix);
				}
				else if(element instanceof OMListBox) {
					final OMListBox el = (OMListBox) element;
					appendSetter(el, el.getEnableExpression(), "Enabled", "Enable Expression", appendShapePrefix);
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
					appendSetter(el, el.getFillColorCode(), "FillColor", "Fill Color Code", appendShapePrefix);
					appendSetter(el, el.getTextColorCode(), "TextColor", "Text Color Code", appendShapePrefix);
				}
				else if(element instanceof OMFileChooser) {
					final OMFileChooser el = (OMFileChooser) element;
					appendSetter(el, el.getEnableExpression(), "Enabled", "Enable Expression", appendShapePrefix);
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
					appendSetter(el, el.getFillColorCode(), "FillColor", "Fill Color Code", appendShapePrefix);
					appendSetter(el, el.getTextColorCode(), "TextColor", "Text Color Code", appendShapePrefix);
				}
				else if(element instanceof OMSlider) {
					final OMSlider el = (OMSlider) element;
					appendSetter(el, el.getEnableExpression(), "Enabled", "Enable Expression", appendShapePrefix);
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
					appendRangeSetter(el, appendShapePrefix);
				}
				else if(element instanceof OMProgressBar) {
					final OMProgressBar el = (OMProgressBar) element;
					appendSetter(el, el.getEnableExpression(), "Enabled", "Enable Expression", appendShapePrefix);
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
					appendRangeSetter(el, appendShapePrefix);
					appendSetter(el, el.getValueCode(), "Value", "Value Code", appendShapePrefix);
					// A shown progress string with code is wrapped in a block declaring value and
					// percent from the shape, which that code may use; because the Value setter is
					// written just before, getValue already sees the new value. A hidden progress
					// string is set to null, and a shown one without code gets no setter.
					if(el.isShowProgressString()) {
						if(hasCode(el.getProgressStringCode())){
							sb.append(percentBlockStart);
							if(appendShapePrefix) sb.append(shapePrefix);
							sb.append(valueGetter);
							if(appendShapePrefix) sb.append(shapePrefix);
							sb.append(percentCall);
							appendSetter(el, el.getProgressStringCode(), "ProgressString", "Progress String Code", appendShapePrefix);
							sb.append(blockEnd);
						}
					}
					else {
						appendSetter(el, "null", "ProgressString", null, appendShapePrefix);
					}
					appendSetter(el, el.getDeterminateCode(), "Determinate", "Determinate Code", appendShapePrefix);
				}
				else if(element instanceof OMAbstractChart) {
					final OMAbstractChart el = (OMAbstractChart) element;
					appendSetter(el, el.getXCode(), "X", "x Code", appendShapePrefix);
					appendSetter(el, el.getYCode(), "Y", "y Code", appendShapePrefix);
					appendSetter(el, el.getWidthCode(), "Width", "Width Code", appendShapePrefix);
					appendSetter(el, el.getHeightCode(), "Height", "Height Code", appendShapePrefix);
				}
				else if(element instanceof OMAbstractAreaMarkup) {
					final OMAbstractAreaMarkup el = (OMAbstractAreaMarkup) element;
					appendSetter(el, el.getLineColorCode(), "LineColor", "Line Color Code", appendShapePrefix);
					appendSetter(el, el.getFillColorCode(), "FillColor", "Fill Color Code", appendShapePrefix);
					appendSetter(el, el.getLineWidthCode(), "LineWidth", "Line Width Code", appendShapePrefix);
					appendSetter(el, el.getLineStyleCode(), "LineStyle", "Line Style Code", appendShapePrefix);
				}
				else if(element instanceof OMPath) {
					final OMPath el = (OMPath) element;
					appendSetter(el, el.getLineColorCode(), "LineColor", "Line Color Code", appendShapePrefix);
					// Line width is written only for line and dashed-line paths; the fall-through
					// into default merely breaks, so other path types get only the line colour.
					switch(el.getPathType()){
						case dashedLine:
						case line:
							appendSetter(el, el.getLineWidthCode(), "LineWidth", "Line Width Code", appendShapePrefix);
						default:
							break;
					}
				}
				else if(element instanceof OMAbstractWall) {
					final OMAbstractWall el = (OMAbstractWall) element;
					appendSetter(el, el.getLineColorCode(), "Color", "Line Color Code", appendShapePrefix);
					appendSetter(el, el.getLineWidthCode(), "LineWidth", "Line Width Code", appendShapePrefix);
				}
				else if(element instanceof OMFlowStatistics) {
					final OMFlowStatistics el = (OMFlowStatistics) element;
					appendSetter(el, el.getLineColorCode(), "Color", "Line Color Code", appendShapePrefix);
				}
				else if(element instanceof OMTargetLine) {
					final OMTargetLine el = (OMTargetLine) element;
					appendSetter(el, el.getLineColorCode(), "Color", "Line Color Code", appendShapePrefix);
				}
				else if(element instanceof OMAbstractLevelLineElement) {
					final OMAbstractLevelLineElement el = (OMAbstractLevelLineElement) element;
					appendSetter(el, el.getLineColorCode(), "LineColor", "Line Color Code", appendShapePrefix);
				}
				else if(element instanceof OMPointNode) {
					final OMPointNode el = (OMPointNode) element;
					appendSetter(el, el.getColorCode(), "FillColor", "Color Code", appendShapePrefix);
				}
				else if(element instanceof OMRackStorage) {
					final OMRackStorage el = (OMRackStorage) element;
					appendSetter(el, el.getLineColorCode(), "FrameColor", "Line Color Code", appendShapePrefix);
					// Drive-through racks get no shelves colour setter; every other rack type gets
					// one from the fill colour code.
					if (el.getRackType() != RackTypeEnum.DRIVE_THROUGH) {
						appendSetter(el, el.getFillColorCode(), "ShelvesColor", "Fill Color Code", appendShapePrefix);
					}
				}
				else if(element instanceof OMCrane) {
					final OMCrane el = (OMCrane) element;
					appendSetter(el, el.getColorCode(), "Color", "Crane color code", appendShapePrefix);
					appendSetter(el, el.getCabinColorCode(), "CabinColor", "Crane cabin color code", appendShapePrefix);
				}
				else if(element instanceof OMOverheadCrane) {
					final OMOverheadCrane el = (OMOverheadCrane) element;
					appendSetter(el, el.getColorCode(), "Color", "Crane color code", appendShapePrefix);
					appendSetter(el, el.getTrolleyColorCode(), "TrolleyColor", "Crane trolley color code", appendShapePrefix);
				}
				else if(element instanceof OMOverheadCraneBridge) {
					final OMOverheadCraneBridge el = (OMOverheadCraneBridge) element;
					appendSetter(el, el.getColorCode(), "BridgeColor", "Crane color code", appendShapePrefix);
				}
				else if(element instanceof OMAbstractFluidMarkup) {
					final OMAbstractFluidMarkup el = (OMAbstractFluidMarkup) element;
					appendSetter(el, el.getLineColorCode(), "Color", "Line Color Code", appendShapePrefix);
				}
				else if(element instanceof OMStorage) {
					final OMStorage el = (OMStorage) element;
					appendSetter(el, el.getLineColorCode(), "LineColor", "Line Color Code", appendShapePrefix);
					appendSetter(el, el.getFillColorCode(), "FillColor", "Fill Color Code", appendShapePrefix);
				}
				else if(element instanceof OMAbstractGISMarkup) {
					// GIS markup checks each optional interface separately, so one element may get
					// line colour, fill colour and radius, and then it always gets line width and
					// style from the common GIS base type.
					if(element instanceof ILineColorable) {
						appendSetter(element, ((ILineColorable)element).getLineColorCode(), "LineColor", "Line Color Code", appendShapePrefix);
					}
					if(element instanceof IFillable) {
						appendSetter(element, ((IFillable)element).getFillColorCode(), "FillColor", "Fill Color Code", appendShapePrefix);
					}
					if(element instanceof OMGISPoint) {
						appendSetter(element, ((OMGISPoint)element).getRadiusCode(), "Radius", "Radius Code", appendShapePrefix);
					}

					final OMAbstractGISMarkup el = (OMAbstractGISMarkup) element;
					appendSetter(el, el.getLineWidthCode(), "LineWidth", "Line Width Code", appendShapePrefix);
					appendSetter(el, el.getLineStyleCode(), "LineStyle", "Line Style Code", appendShapePrefix);
				}
				else if(element instanceof IMaterialElement) {
					if(element instanceof ILineColorable) {
						appendSetter(element, ((ILineColorable)element).getLineColorCode(), "LineColor", "Line Color Code", appendShapePrefix);
					}
					if(element instanceof IFillable) {
						appendSetter(element, ((IFillable)element).getFillColorCode(), "FillColor", "Fill Color Code", appendShapePrefix);
					}
				}
				else if(element instanceof OMElevator) {
					appendSetter(element, ((OMElevator)element).getWallColorCode(), "WallColor", "Wall Color Code", appendShapePrefix);
					appendSetter(element, ((OMElevator)element).getPlatformColorCode(), "PlatformColor", "Platform Color Code", appendShapePrefix);
				}

				// Same condition as at the start of the method, so this closing brace pairs with
				// the if ( _visible ) block opened there and is written only when that block
				// exists.
				if(element instanceof IVisibleCode && hasCode(((IVisibleCode)element).getVisibleCode())){
					sb.append(blockEndTail);
				}
			}

			/**
			 * A return is requested only when no variable name is given and the parameter is a
			 * method that is not an action; the actual writing is left to
			 * appendParameterAssignment.
			 */
			public <T extends OMAbstractModelElement &IAgentInstanceContext> void appendParameterValue(T context, String category, OMActiveObjectClass genericReference, OMParameter param, ICodeValue codeValue, String varName, final int indentCount, IGenericParamHolder<T> generics) {
				boolean isMethod = ModelUtilities.isMethod(param);
				boolean isAction = ModelUtilities.isAction(param);
				appendParameterAssignment(context, category, genericReference, param, codeValue, varName, indentCount, varName == null && isMethod && !isAction, generics);
			}

			/**
			 * Writes statements that evaluate a parameter value: an optional local declaration,
			 * the assignment, an optional HyperArray wrapper or array initializer, a unit
			 * conversion and an optional return. Example: varName null, a non-action double
			 * parameter whose value unit differs from its target unit, and assignToReturn true
			 * give double _value;, _value = code ;, _value = SRC.convertTo( _value, TGT ); and
			 * return _value;.
			 */
			public <T extends OMAbstractModelElement &IAgentInstanceContext> void appendParameterAssignment(T context, String category, OMActiveObjectClass genericReference, OMParameter param, ICodeValue codeValue, String varName, final int indentCount, boolean assignToReturn, IGenericParamHolder<T> generics) {
				// cleansing the code a bit
				if(codeValue != null && !hasCodeValue(codeValue)) codeValue = null;

				boolean isMethod = ModelUtilities.isMethod(param);
				boolean isAction = ModelUtilities.isAction(param);

				boolean hasSemicolon = true;
				// A method whose value is a dynamic return array is written as a bare expression:
				// no return, no semicolon, and isAction is forced to true so that neither an
				// assignment prefix nor a unit conversion is added.
				if(assignToReturn){
					assignToReturn = !isDynamicReturnArray(param, codeValue);
					if(!assignToReturn){
						hasSemicolon = false;
						isAction = true;
					}
				}

				// Actions are never wrapped in a HyperArray, whatever their value looks like.
				boolean isHyperArray = isAction ? false : ModelUtilitiesCore.isArrayedExpression(param, codeValue);
				String type = ModelUtilities.getGeneratedType(param);
				if((type == null || type.trim().length() == 0) && isBuildMode()){
					type = "Object";
				}

				// Generic substitution runs only with a non-null holder, and only when a local is
				// declared here or the type is a plain array type.
				if(((varName == null && !isAction) || (!isHyperArray && type.contains("[]"))) && generics != null ){
					type = generics.substituteGenericForType(type, context);
				}

				// Without a variable name a non-action value gets a local named _value declared
				// with the resolved type, and that name is used for the assignment, the conversion
				// and the return below.
				if(varName == null && !isAction){
					varName = "_value";
					sb.append(newline);
					sb.append(StringUtilities.getIndent(indentCount));
					sb.append(type);
					sb.append(" ");
					sb.append(varName);
					sb.append(";");
				}

				sb.append(newline);
				sb.append(StringUtilities.getIndent(indentCount));

				if(!isAction){
					sb.append(varName);
					sb.append(assignOp);
				}

				// A HyperArray gets its opening text here and, after the code, the dimension names
				// and a closing parenthesis; a plain array type instead gets a type-specific
				// initializer prefix from CommonCodegenUtils.processArrayInitializer.
				if(isHyperArray){
					sb.append(hyperArrayNew);
				}
				else if (type.contains("[]")) {
					// multidimensional array should be initialized
					sb.append(CommonCodegenUtils.processArrayInitializer(codeValue, type));
				}

				// The source place is recorded only when both context and category are given;
				// otherwise the code is written without mapping.
				if(context != null && category != null){
					mmb.beginPlace(context, category);
					sb.append(newline);
				}

				ICodeValue cv = resolveValue(genericReference, param, codeValue);
				// The conditional has type String, so a null resolved value makes StringBuffer
				// append the four characters null rather than throw.
				sb.append(cv == null ? null : ModelCodegenUtils.getCodeValueText(cv));

				if(context != null && category != null){
					sb.append(space);
					mmb.endPlace();
				}
				sb.append(newline);

				if(isHyperArray){
					sb.append(comma);
					sb.append(ModelCodegenUtils.joinReferenceNames(param.getDimensionReferences()));
					sb.append(closeParenSpace);
				}

				// hasSemicolon is false only for the dynamic return array case above, where the
				// expression is written without a terminating semicolon.
				if(hasSemicolon){
					sb.append(semicolon);
				}

				// append unit conversions if needed
				boolean needsConversion = false;
				IUnitEnum targetUnit = null;
				IUnitEnum sourceUnit = null;

				// A conversion is considered only for non-action parameters that have a unit type
				// and a unit-bearing value; the source and target units are compared by identity.
				if(!isAction && param.getUnitType() != UnitType.NONE && codeValue instanceof ICodeUnitValue){
					targetUnit = ModelUtilities.getParameterUnitOfValue(genericReference, param);
					sourceUnit = ((ICodeUnitValue) codeValue).getUnit();
					needsConversion = sourceUnit != targetUnit;
				}

				if(needsConversion){
					sb.append(newline);
					sb.append(StringUtilities.getIndent(indentCount));
					sb.append(varName);
					sb.append(assignOp);
					sb.append(ModelCodegenUtils.getEngineUnitConstant(sourceUnit));
					sb.append(convertToOpen);
					sb.append(varName);
					sb.append(comma);
					sb.append(ModelCodegenUtils.getEngineUnitConstant(targetUnit));
					sb.append(closeParenSemicolon);
				}

				// The return statement reads varName, which is the _value local declared above
				// when the caller passed no name.
				if(assignToReturn){
					sb.append(newline);
					sb.append(StringUtilities.getIndent(indentCount));
					sb.append(returnKeyword);
					sb.append(varName);
					sb.append(semicolon);
				}
			}

			/**
			 * Declares a double local named _<sanitized name>_xjal holding the unit value's code,
			 * converts it to targetUnit when the value's unit differs, and returns the local's
			 * name so the caller can refer to it in later code. The getter picks the value from
			 * context, so one method serves every unit property.
			 */
			public <T extends OMAbstractModelElement, U extends IUnitEnum> String appendUnitValue(T context, String paramName, Function<T, ICodeUnitValue<?, U>> getter, U targetUnit, final int indentCount){
				String varName = "_" + ModelCodegenUtils.sanitizeIdentifier(paramName) + "_xjal";
				ICodeUnitValue<?,U> codeUnitValue = getter.apply(context);

				sb.append(newline);
				sb.append(StringUtilities.getIndent(indentCount));
				sb.append(doubleType);
				sb.append(varName);
				sb.append(assignOp);

				mmb.beginPlace(context, paramName);
				{
					sb.append(newline);
					sb.append(ModelCodegenUtils.getCodeValueText(codeUnitValue));
					sb.append(space);
				}
				mmb.endPlace();

				sb.append(newline);
				sb.append(StringUtilities.getIndent(indentCount));
				sb.append(semicolon);

				// Without this conversion the local would keep the value in the unit the user
				// entered; after it, the local holds the value in targetUnit.
				if(targetUnit != codeUnitValue.getUnit()){
					sb.append(newline);
					sb.append(StringUtilities.getIndent(indentCount));
					sb.append(varName);
					sb.append(assignOp);
					sb.append(ModelCodegenUtils.getEngineUnitConstant(codeUnitValue.getUnit()));
					sb.append(convertToOpen);
					sb.append(varName);
					sb.append(comma);
					sb.append(ModelCodegenUtils.getEngineUnitConstant(targetUnit));
					sb.append(closeParenSemicolon);
				}

				return varName;
			}

			/**
			 * Declares a local of returnType named _<sanitized property>_xjal and assigns it null
			 * for a missing or empty value, otherwise a lambda with parameter var whose body holds
			 * the property code. lineBreak true with a value without units gives an expression
			 * lambda, and every other case gets a braced body. Returns the local's name.
			 */
			public String appendPropertyValue(OMAbstractModelElement context, String returnType, String var, boolean lineBreak, String propertyName, int indentCount){
				String varName = "_" + ModelCodegenUtils.sanitizeIdentifier(propertyName) + "_xjal";
				Object propertyValue = ModelUtilities.getPropertyValue(context, propertyName);

				sb.append(newline);
				sb.append(StringUtilities.getIndent(indentCount));
				sb.append(returnType);
				sb.append(space);
				sb.append(varName);
				sb.append(assignOp);

				if(propertyValue == null || propertyValue instanceof ICodeValue && isEmptyValue((ICodeValue) propertyValue)){
					sb.append(nullStatement);
				}
				else {
					String propertyCode = propertyValue instanceof ICodeValue ?
							ModelCodegenUtils.getCodeValueText((ICodeValue) propertyValue) :
							(String) propertyValue;

					sb.append(var);
					sb.append(lambdaArrow);

					// a block body unless a plain expression without units is requested
					boolean parenthesis = !lineBreak || propertyValue instanceof ICodeUnitValue;

					if(parenthesis){
						sb.append(openBraceText);
					}

					// A unit value turns the body into double _value = code, a conversion to the
					// standard unit from ModelCodegenUtils.getStandardUnit when it differs from
					// the source unit, and return _value. Example: a value in a non-standard unit
					// yields _value = SRC.convertTo( _value, STD ); just before the return.
					if(propertyValue instanceof ICodeUnitValue){
						// The extra two indent levels apply to the statements inside the lambda
						// block; indentCount is a parameter copy, so the caller's value is
						// unchanged.
						indentCount += 2;
						sb.append(newline);
						sb.append(StringUtilities.getIndent(indentCount));
						sb.append(doubleValueDecl);
					}

					mmb.beginPlace(context, propertyName);
					{
						sb.append(newline);
						sb.append(propertyCode);
						sb.append(space);
					}
					mmb.endPlace();

					sb.append(newline);
					sb.append(StringUtilities.getIndent(indentCount));
					sb.append(semicolon);

					// append unit conversions if needed
					if(propertyValue instanceof ICodeUnitValue){
						ICodeUnitValue codeUnitValue = (ICodeUnitValue) propertyValue;
						IUnitEnum sourceUnit = codeUnitValue.getUnit();
						IUnitEnum targetUnit = ModelCodegenUtils.getStandardUnit(sourceUnit);

						if(sourceUnit != targetUnit){
							sb.append(newline);
							sb.append(StringUtilities.getIndent(indentCount));
							sb.append(valueAssign);
							sb.append(ModelCodegenUtils.getEngineUnitConstant(sourceUnit));
							sb.append(convertValueOpen);
							sb.append(ModelCodegenUtils.getEngineUnitConstant(targetUnit));
							sb.append(closeParenSemicolon);
						}

						// value to return
						sb.append(newline);
						sb.append(StringUtilities.getIndent(indentCount));
						sb.append(returnValue);
					}

					if(parenthesis){
						sb.append(closeBraceSemicolon);
					}
				}
				return varName;
			}

			/**
			 * Writes the parameter's generated type, or Object for a blank type in build mode.
			 * Action parameters never get a source place, even when the caller asks for one.
			 */
			public void appendParameterType(OMParameter parameter, boolean sourceMap){
				String type = ModelUtilities.getGeneratedType(parameter);
				if((type == null || type.trim().length() == 0) && isBuildMode()){
					sb.append(objectType);
				}
				else {
					if(sourceMap && parameter.getModificator() == ModificatorEnum.ACTION){
						sourceMap = false;
					}

					if(sourceMap){
						mmb.beginPlace(parameter, "Type");
						sb.append(newline);
					}
					sb.append(type);
					if(sourceMap){
						sb.append(space);
						mmb.endPlace();
					}
				}
			}

			/**
			 * Writes the body of one control's action case: first, when the control is linked and
			 * controlType is given, a statement storing the new value into the linked variable;
			 * then the action code in its own braced block. A null controlType, as used for
			 * buttons, skips the link write entirely.
			 */
			public void appendControlAction(OMControl control, String controlType){
				String linkType = control instanceof IVariableLinkable ? ModelCodegenUtils.getLinkedVariableType((IVariableLinkable)control) : null;
				if(linkType != null && controlType != null){
					OMVariableReference link = ((IVariableLinkable)control).getLink();
					OMVariable linkedVar = link.getVariable();
					String linkName = link.getCompoundName();
					// A parameter counts as a hyperarray when its generated type contains an
					// opening bracket after the first character.
					boolean isHyperArrayVar = linkedVar instanceof OMParameter && ModelUtilities.getGeneratedType((OMParameter)linkedVar).indexOf('[') > 0;
					String index = ModelCodegenUtils.getHyperArrayIndex(linkedVar, linkName);

					// Three write forms are possible: an indexed link becomes name.set( value,
					// index ), a plain parameter is written through its set_<name>( value )
					// setter, and anything else becomes a direct assignment.
					if(index != null){
						sb.append(indentTabs);
						sb.append(linkName.substring(0, linkName.indexOf('[')));
						sb.append(setCallOpen);
					}
					else if(linkedVar instanceof OMParameter && !isHyperArrayVar){
						sb.append(indent4);
						// Keeps only the part of the compound name before the variable name;
						// Math.max guards against a name longer than the link. Example: a compound
						// name of 9 characters ending with a 4-character variable name keeps its
						// first 5 characters before set_.
						sb.append(linkName.substring(0, Math.max(0, linkName.length() - linkedVar.getName().length())));
						sb.append(setUnderscore);
						sb.append(linkedVar.getName());
						sb.append(openParenSpace);
					}
					else {
						sb.append(indent4);
						sb.append(linkName);
						sb.append(assignOp);
					}

					// Converts between the control's value type and the link's: a String control
					// feeding a double or int link parses the text, a String link gets
					// String.valueOf, a double control feeding an int link casts, and any other
					// pairing passes value through unchanged.
					if("String".equals(controlType)){
						if("double".equals(linkType)){
							sb.append(parseDoubleExpr);
						}
						else if("int".equals(linkType)){
							sb.append(parseIntExpr);
						}
						else {
							sb.append(valueName);
						}
					}
					else if("String".equals(linkType)){
						sb.append(valueOfExpr);
					}
					else if("int".equals(linkType) && "double".equals(controlType)){
						sb.append(intCastExpr);
					}
					else {
						sb.append(valueName);
					}

					// The statement is closed to match the opening form chosen above: comma, index
					// and closing parenthesis for set, a closing parenthesis for the setter, a
					// bare semicolon for an assignment.
					if(index != null){
						sb.append(comma);
						sb.append(index);
						sb.append(closeParenSemicolon);
					}
					else if(linkedVar instanceof OMParameter && !isHyperArrayVar){
						sb.append(closeParenSemicolon);
					}
					else {
						sb.append(semicolon);
					}

					// add comment in HA case
					if(isHyperArrayVar && hasCode(((OMParameter)linkedVar).getOnChangeCode())) {
						sb.append(commentOpen);
						sb.append(String.format(CodegenMessages.hyperArrayOnChangeComment, linkedVar.getParent() != null ? linkedVar.getParent().getName() : "?", linkedVar.getName(), control.getName()));
						sb.append(commentClose);
					}
				}

				// The action code sits in its own braces so that the self local, bound to the
				// control or to its element at index when replicated, does not clash with the self
				// locals of other cases in the same switch.
				if(hasCode(control.getActionCode())){
					sb.append(openBraceSpace);
					sb.append(indent5);
					sb.append(ModelCodegenUtils.getShapeClassName(control));
					sb.append(selfAssign);
					sb.append(control.getName());
					if(ModelUtilities.isReplicated(control)) {
						sb.append(getIndexCall);
					}
					sb.append(semicolon);
					mmb.beginPlace(control, "Control Action Code");
					sb.append(newline);
					sb.append(control.getActionCode());
					sb.append(space);
					mmb.endPlace();
					sb.append(closeInline);
				}
			}

			/**
			 * Writes a static Color field named _<element>_<preferredName> only when a colour is
			 * given and ModelCodegenUtils.getColorName finds no preset name for it; a null colour
			 * or a preset colour writes nothing here.
			 */
			public void appendColorField(OMAbstractGraphicalElement element, String colorName, Integer color, String preferredName){
				if(color != null) {
					String presetName = ModelCodegenUtils.getColorName(element.getClass(), colorName, color);
					if(presetName == null) {
						sb.append(indent2);
						sb.append("@MireMexInternalCodegenAPI");
						sb.append(colorFieldDecl);
						sb.append(element.getName());
						sb.append("_");
						sb.append(preferredName);
						sb.append(assignOp);
						sb.append(ModelCodegenUtils.getColorCode(element.getClass(), colorName, color));
						sb.append(";");
					}
				}
			}

			public void appendColorField(OMAbstractGraphicalElement element, String colorName, Integer color){
				appendColorField(element, colorName, color, ModelCodegenUtils.spacesToUnderscores(colorName));
			}

			public void appendLinkAnimation(String agentReferenceName, boolean overrideMethod, OMAgentLink link){
				if(overrideMethod){
					sb.append(overrideAnnotation);
				}
				sb.append(indent2);
				sb.append("@MireMexInternalCodegenAPI");
				sb.append(publicVoidDecl);
				sb.append(agentReferenceName);
				sb.append(onReceiveSignature);

				if(overrideMethod){
					sb.append(superOnReceive);
				}

				if(hasCode(link.getOnReceive())){
					OMActiveObjectClass reference = link.getAgentType();
					String typeName = CommonCodegenUtils.getAgentLinkSenderType(link);
					String msgTypeName = ModelUtilities.getMessageTypeClassName(link.getMessageType());
					sb.append(indent1);
					// The message type is source-mapped whenever it is non-blank or outside build
					// mode; in build mode a blank type is written as Object.
					if((msgTypeName != null && msgTypeName.trim().length() > 0) || !isBuildMode()){
						mmb.beginPlace(link, "Message Type");
						sb.append(newline);
						sb.append(msgTypeName);
						sb.append(space);
						mmb.endPlace();
					}
					else {
						sb.append(objectType);
					}
					sb.append(msgAssign);
					// The message cast is written only for a non-blank message type, and the
					// sender is cast to its type only when the link has an agent type.
					if(msgTypeName != null && msgTypeName.trim().length() > 0){
						sb.append("(");
						sb.append(msgTypeName);
						sb.append(castClose);
					}
					sb.append(msgVar);
					sb.append(indent1);
					sb.append(typeName);
					sb.append(senderAssign);
					if(reference != null){
						sb.append("(");
						sb.append(typeName);
						sb.append(castClose);
					}
					sb.append(senderVarIndent);
					mmb.beginPlace(link, "On Receive Code");
					sb.append(newline);
					sb.append(link.getOnReceive());
					sb.append(space);
					mmb.endPlace();
				}

				// Unresolved references and entry points excluded from build are skipped; each
				// remaining entry point receives the message through fireEvent, in the order of
				// the link's statechart references.
				for(OMItemReference item : (List<OMItemReference>) (List) link.getStatechartRefs()){
					if(!item.isResolved()){
						// do not append unresolved object references
						continue;
					}

					OMEntryPoint entryPoint = (OMEntryPoint) item.getElement();

					if(entryPoint.isExcludeFromBuild()) {
						continue;
					}

					mmb.markBlockUsed();

					sb.append(indent1);
					sb.append(entryPoint.getName());
					sb.append(fireEventCall);
				}

				sb.append(blockCloseLine);
			}

			/**
			 * Writes the custom modifier code inside a source place, or nothing when the code is
			 * empty.
			 */
			public <T extends OMAbstractModelElement & ICustomModifierCode> void appendCustomModifier(T context){
				if(hasCode(context.getCustomModifierCode())){
					mmb.beginPlace(context, "Custom Modifier Code");
					sb.append(newline);
					sb.append(context.getCustomModifierCode());
					sb.append(space);
					mmb.endPlace();
				}
			}

			public void appendProperty(OMAbstractModelElement context, String propertyName, boolean valueSpecified, Object value, String variableName, final int indentCount){
				// Source mapping is the opposite of valueSpecified: a value read from the element
				// is mapped, while one passed in by the caller is not.
				appendUnitProperty(context, propertyName, !valueSpecified, valueSpecified, value, variableName, indentCount);
			}

			/**
			 * Writes a time or rate property converted into model units. With a variable name it
			 * gives var = code; then var = toModelTime( var, UNIT );, and without one an inline
			 * toModelTime( code, UNIT ), using toModelRate for rate units. Any other unit, or a
			 * value without units, throws RuntimeException naming the property and the element.
			 */
			public void appendUnitProperty(OMAbstractModelElement context, String propertyName, boolean sourceMap, boolean valueSpecified, Object value, String variableName, final int indentCount){
				Object propertyValue = valueSpecified ? value : ModelUtilities.getPropertyValue(context, propertyName);
				String prefix = "";
				String postfix = "";

				if(propertyValue instanceof ICodeUnitValue){
					ICodeUnitValue codeUnitValue = (ICodeUnitValue) propertyValue;
					String code = ModelCodegenUtils.getCodeValueText(codeUnitValue);
					IUnitEnum unit = codeUnitValue.getUnit();

					if(unit instanceof TimeUnits) {
						prefix = "toModelTime( ";
						postfix = ", " + ModelCodegenUtils.getEngineUnitConstant(unit) +" )";
					}
					else if(unit instanceof RateUnits) {
						prefix = "toModelRate( ";
						postfix = ", " + ModelCodegenUtils.getEngineUnitConstant(unit) +" )";
					}
					else {
						throw new RuntimeException(String.format("Property %s has unsupported units: %s (element %s)", propertyName, unit, context));
					}

					if(variableName != null) {
						sb.append(newline);
						sb.append(StringUtilities.getIndent(indentCount));
						sb.append(variableName);
						sb.append(assignOp);
					}
					else {
						sb.append(prefix);
					}

					if(sourceMap){
						mmb.beginPlace(context, propertyName);
						sb.append(newline);
					}

					sb.append(code);

					if(sourceMap){
						sb.append(space);
						mmb.endPlace();
						sb.append(newline);
					}

					if(variableName != null){
						sb.append(semicolon);
						if(postfix.length() != 0 || prefix.length() != 0) {
							sb.append(newline);
							sb.append(StringUtilities.getIndent(indentCount));
							sb.append(variableName);
							sb.append(assignOp);
							sb.append(prefix);
							sb.append(variableName);
							sb.append(postfix);
							sb.append(semicolon);
						}
					}
					else {
						sb.append(postfix);
					}
				}
				else {
					throw new RuntimeException(String.format("Property %s should have units (element %s): %s", propertyName, context, propertyValue));
				}
			}

			/**
			 * Writes a property's code unchanged, either as var = code; or inline. An ICodeValue
			 * contributes its text and a String is used directly; any other value, null included,
			 * throws RuntimeException.
			 */
			public void appendCodeProperty(OMAbstractModelElement context, String propertyName, boolean valueSpecified, Object value, String variableName, final int indentCount){
				boolean sourceMap = !valueSpecified;
				Object propertyValue = valueSpecified ? value : ModelUtilities.getPropertyValue(context, propertyName);

				String code = null;
				if(propertyValue instanceof ICodeValue) {
					code = ModelCodegenUtils.getCodeValueText((ICodeValue) propertyValue);
				}
				else if(propertyValue instanceof String) {
					code = (String) propertyValue;
				}
				else {
					throw new RuntimeException(String.format("Property %s should have code (element %s): %s", propertyName, context, propertyValue));
				}

				if(variableName != null) {
					sb.append(newline);
					sb.append(StringUtilities.getIndent(indentCount));
					sb.append(variableName);
					sb.append(assignOp);
				}

				if(sourceMap){
					mmb.beginPlace(context, propertyName);
					sb.append(newline);
				}

				sb.append(code);

				if(sourceMap){
					sb.append(space);
					mmb.endPlace();
					sb.append(newline);
				}

				if(variableName != null){
					sb.append(semicolon);
				}
			}
		}

	/**
	 * Builds all shape-related member text for one container and returns it as a String. Shapes,
	 * charts and controls share one id sequence, while markup elements, aggregators, embedded
	 * objects and the replication list feed the later sections. sourceMap receives the places that
	 * the CodePlaceWriter records around user code.
	 */
	public String generateShapesCode(OMAbstractContainerElement element, OMActiveObjectClass superClass, Collection<OMAbstractShape> shapes, Collection<OMControl> controls, Collection<OMAbstractChart> charts, Collection<OMAbstractGraphicalElement> markupElements, Collection<OMAbstractGraphicalElement> elementsForReplication, Collection<MarkupAggregatorGroup<?>> markupAggregators, Collection<OMEmbeddedObject> embeddedObjects, List<ICodePlace> sourceMap, IModelGenerationContext context) {
		final StringBuffer sb = new StringBuffer();
		OMModel model = element.getModel();
		ModelCodegenUtils.getContainerNameOrHyperArrays((OMAbstractModelElement)element);

		// mark / keep / commit over the output buffer
		class Checkpoint {
			int start = 0;
			boolean merged = false;

			void mark() {
				start = sb.length();
				merged = false;
			}

			void keep() {
				merged = true;
			}

			/**
			 * Deletes everything appended since the last mark unless keep was called, then marks
			 * the current end of the buffer again; the result tells whether the text was kept.
			 */
			boolean commit() {
				final boolean retVal = merged;
				if (!merged) sb.delete(start, sb.length());
				mark();
				return retVal;
			}
		}

		new Checkpoint();
		// source markers and mark / keep / commit over the output buffer
		final CodePlaceWriter mmb = new CodePlaceWriter(this, sb, sourceMap, context, model);

		// Shares sb and mmb with the handler sections below, which call appendControlAction
		// through w.
		final ElementCodeWriter w = new ElementCodeWriter(sb, mmb, sourceMap, context);

		// Writes shape ids, helper members and handler methods
		class ShapeMembersWriter {

			/**
			 * Runs the sections in a fixed order: ids and static members, then the click, draw,
			 * control-action, selection and default-value handlers, then chart, queue, escalator
			 * and density-map methods, and last the replication stub.
			 */
			void write() {
				// shape ids and static members
				mmb.startBlock();
				{
					int idStart = 1;
					// Ids count from 1 in the order shapes, charts, controls. Without a superclass
					// they are plain literals; with one, each reads as the superclass's
					// _SHAPE_NEXT_ID_xjal plus n, so they continue after the superclass's ids.
					// Example: two shapes and one control give 1, 2 and 3.
					final String idBase = superClass != null ? ModelUtilities.getFullyQualifiedClassName(superClass) + "._SHAPE_NEXT_ID_xjal + " : "";

					for(OMAbstractGraphicalElement element : (Collection<OMAbstractGraphicalElement>) (Collection) JointCollection.join(new Collection[]{shapes, charts, controls})) {
						mmb.markBlockUsed();
						sb.append(indent2);
						sb.append("@MireMexInternalCodegenAPI");
						sb.append(intConstDecl);
						sb.append(ModelCodegenUtils.getShapeVariableName(element));
						sb.append(assignOp);
						sb.append(idBase);
						sb.append(idStart++);
						sb.append(";");
					}

					// the next shape id
					sb.append(newline);
					mmb.endBlock();
					sb.append(internalConstComment);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(shapeNextIdDecl);
					sb.append(idBase);
					// idStart is now one past the last id, for example 4 after three elements and
					// 1 when there are none, and becomes the value of the next-id constant.
					sb.append(idStart++);
					sb.append(semicolonNewline);

					// Only agent classes get isPublicPresentationDefined and
					// isEmbeddedAgentPresentationVisible; the first ORs in the superclass result
					// whenever a superclass exists.
					if(element instanceof OMActiveObjectClass) {
						{
							// isPublicPresentationDefined
							sb.append(indent2);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(isPublicPresentationDefinedDecl);
							if(superClass != null) sb.append(superPublicPresentationOr);
							sb.append(ModelCodegenUtils.hasVisibleAnimation((OMActiveObjectClass) element));
							sb.append(returnEnd);

							// check if some embedded agent is visible
							sb.append(indent2);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(isEmbeddedAgentVisibleDecl);

							for(OMAbstractShape shape: shapes) {
								if(shape instanceof OMEmbeddedObjectPresentation) {
									OMEmbeddedObjectPresentation p = (OMEmbeddedObjectPresentation) shape;
									OMEmbeddedObject eo = p.getOwner();
									// Replicated embedded objects are skipped, so the generated
									// check compares only single embedded agents and otherwise
									// returns the superclass answer.
									if (ModelUtilities.isReplicated(eo)) continue;
									sb.append(embeddedAgentIfPrefix);
									sb.append(eo.getName());
									sb.append(returnTrueSuffix);
								}
							}

							sb.append(superEmbeddedAgentVisibleReturn);
						}
					}

					// polyline points
					Iterator<OMPolyline> it = new FilteringIterator<OMPolyline>(shapes, OMPolyline.class);
					// Each polyline gets three methods returning the X, Y and Z coordinates of its
					// points in list order, one coordinate per entry.
					while(it.hasNext()) {
						OMPolyline polyline = it.next();
						sb.append(indent2);
						sb.append("@MireMexInternalCodegenAPI");
						sb.append(doubleArrayFieldDecl);
						sb.append(polyline.getName());
						sb.append(pointsDxMethodHeader);

						Iterator it2 = polyline.getPointList().iterator();
						while(it2.hasNext()) {
							OMPoint3D point = (OMPoint3D) it2.next();
							sb.append(point.getX());
							sb.append(comma);
						}

						sb.append(arrayEnd);

						sb.append(indent2);
						sb.append("@MireMexInternalCodegenAPI");
						sb.append(doubleArrayFieldDecl);
						sb.append(polyline.getName());
						sb.append(pointsDyMethodHeader);

						it2 = polyline.getPointList().iterator();
						while(it2.hasNext()) {
							OMPoint3D point = (OMPoint3D) it2.next();
							sb.append(point.getY());
							sb.append(comma);
						}

						sb.append(arrayEnd);

						sb.append(indent2);
						sb.append("@MireMexInternalCodegenAPI");
						sb.append(doubleArrayFieldDecl);
						sb.append(polyline.getName());
						sb.append(pointsDzMethodHeader);

						it2 = polyline.getPointList().iterator();
						while(it2.hasNext()) {
							OMPoint3D point = (OMPoint3D) it2.next();
							sb.append(point.getZ());
							sb.append(comma);
						}

						sb.append(arrayEnd);
					}

					// Each aggregator item becomes a private _initialize_<name>_xjal method that
					// adds its element names to the collection of the same name. Levels filter
					// elements with isRuntimeRenderable and other aggregators with isNotIgnored,
					// and three element classes are passed to appendElementNames as a class list.
					markupAggregators.stream()
						.flatMap(i -> i.getItems().stream())
						.forEach(o -> {
							OMAbstractMarkupAggregator a = (OMAbstractMarkupAggregator) o;
							String name = a.getName();
							sb.append(indent2);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(initializePrefix);
							sb.append(name);
							sb.append(xjalBodyStart);

							sb.append(name);
							sb.append(addAllCall);

							ModelCodegenUtils.appendElementNames(sb, (IContainer) a, a instanceof OMRailyard || a instanceof OMRoadNetwork || a instanceof OMConveyorNetwork, false, false,
								a instanceof OMLevel ? e -> (ModelCodegenUtils.isRuntimeRenderable((OMAbstractAnimationLayerElement) e)) :
								e -> (ModelUtilities.isNotIgnored(e)),
								new Class[]{OMLibraryElementController.class, OMLaneConnector.class, OMNetworkPort.class});

							sb.append(closeParenSemi);
							// Road networks also get each non-ignored traffic light assigned from
							// a call to _<light>_xjal() and then added to the network.
							if(a instanceof OMRoadNetwork) {
								OMRoadNetwork road = (OMRoadNetwork) a;
								List<OMTrafficLight> lights = (List<OMTrafficLight>) (List) ModelUtilities.filterIgnored(road.getTrafficLights());
								for(OMTrafficLight t: lights) {
									sb.append(indent3);
									sb.append(t.getName());
									sb.append(assignUnderscore);
									sb.append(t.getName());
									sb.append(xjalCall);
									sb.append(indent3);
									sb.append(name);
									sb.append(addCall);
									sb.append(t.getName());
									sb.append(closeParenSemi);
								}
							}
							sb.append(methodEnd);
						});

					for(OMAbstractGraphicalElement el: markupElements) {
						// A junction's lane connectors become an array method; every child is cast
						// to OMLaneConnector, so a child of any other class throws
						// ClassCastException.
						if(el instanceof OMRoadJunction) {
							OMRoadJunction j = (OMRoadJunction) el;

							sb.append(indent2);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(laneConnectorsFieldDecl);
							sb.append(el.getName());
							sb.append(laneConnectorsMethodHeader);

							Iterator it2 = j.getChildren().iterator();
							while(it2.hasNext()) {
								OMLaneConnector con = (OMLaneConnector) it2.next();
								sb.append(indent3);
								sb.append(con.getName());
								sb.append(commaOnly);
							}

							sb.append(arrayInitEnd);
						}
						else if (el instanceof OMQueueSerpentine){
							OMQueueSerpentine ser = (OMQueueSerpentine) el;

							sb.append(indent2);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(segmentsFieldDecl);
							sb.append(el.getName());
							sb.append(segmentsMethodHeader);

							double x = ser.getX();
							double y = ser.getY();
							double z = ser.getZ();

							OMPoint3D start = (OMPoint3D) ser.getPointList().get(0);
							// Segments run between every third point and are offset by the
							// serpentine's position. Example: seven points give segments from
							// point 0 to 3 and from 3 to 6, with points in between left out. The
							// list must hold at least one point, since get(0) runs first.
							for(int i = 3; i < ser.getPointList().size(); i += 3) {
								OMPoint3D end = (OMPoint3D) ser.getPointList().get(i);

								sb.append(segmentLineOpen);
								sb.append(x + start.getX());
								sb.append(comma);
								sb.append(y + start.getY());
								sb.append(comma);
								sb.append(z + start.getZ());

								sb.append(segmentSeparator);
								sb.append(x + end.getX());
								sb.append(comma);
								sb.append(y + end.getY());
								sb.append(comma);
								sb.append(z + end.getZ());

								sb.append(segmentLineClose);

								start = end;
							}

							sb.append(segmentsArrayEnd);
						}
						else if (el instanceof OMPipe){
							OMPipe pipe = (OMPipe) el;

							sb.append(tabText);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(segmentsFieldDeclTab);
							sb.append(el.getName());
							sb.append(segmentsMethodHeaderTab);

							double x = pipe.getX();
							double y = pipe.getY();
							double z = pipe.getZ();

							OMPoint3D start = (OMPoint3D) pipe.getPointList().get(0);
							// Every consecutive pair of points becomes one segment, so n points
							// give n - 1 segments, each offset by the pipe's position.
							for(int i = 1; i < pipe.getPointList().size(); ++i) {
								OMPoint3D end = (OMPoint3D) pipe.getPointList().get(i);

								sb.append(segmentLineOpen);
								sb.append(x + start.getX());
								sb.append(comma);
								sb.append(y + start.getY());
								sb.append(comma);
								sb.append(z + start.getZ());

								sb.append(segmentSeparator);
								sb.append(x + end.getX());
								sb.append(comma);
								sb.append(y + end.getY());
								sb.append(comma);
								sb.append(z + end.getZ());

								sb.append(segmentLineClose);

								start = end;
							}

							sb.append(segmentsArrayEndTab);
						}
						else if(el instanceof OMPathway) {
							OMPathway w = (OMPathway) el;
							OMPointList lines = w.getPointList();
							// One GPrecisionPoint is reused; lines.get fills it in place for each
							// index before its coordinates are read.
							GPrecisionPoint p = new GPrecisionPoint();
							double x = w.getX();
							double y = w.getY();

							sb.append(indent2);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(segmentLinesFieldDecl);
							sb.append(el.getName());
							sb.append(segmentLinesMethodHeader);
							// Example: seven points give n = 2 and segments from points 1 to 2 and
							// 4 to 5, each offset by the pathway's x and y; points 0 and 3 and the
							// trailing partial triple are not used.
							int n = lines.size() / 3;

							for(int i = 0; i < n; i++) {
								int lstart = i * 3;
								// 2nd and 3rd point of each triple
								lines.get(p, lstart + 1);

								sb.append(segmentLineNew);
								sb.append(x + ((OMPoint2D) p).getX());
								sb.append(comma);
								sb.append(y + ((OMPoint2D) p).getY());
								sb.append(zeroSeparator);

								lines.get(p, lstart + 2);
								sb.append(x + ((OMPoint2D) p).getX());
								sb.append(comma);
								sb.append(y + ((OMPoint2D) p).getY());
								sb.append(zeroCloseComma);
							}

							sb.append(arrayInitEnd);
						}
						else if (el instanceof IPolylineModel && !(el instanceof OMAbstractPointableGIS)
									&& !(el instanceof OMLaneConnector) && !(el instanceof OMBulkConveyorBelt)
									&& !(el instanceof OMRoad) && !(el instanceof OMConveyor) && !(el instanceof OMPath)
									&& !(el instanceof OMQueueLine) && !(el instanceof OMWall)) {

							// Remaining polyline-model markup outside the excluded types gets X
							// and Y point arrays taken straight from its point list, without
							// adding the element's position, and no Z array.
							OMPointList lines = ((IPolylineModel)el).getPointList();
							GPrecisionPoint p = new GPrecisionPoint();
							sb.append(indent2);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(doubleArrayFieldDecl);
							sb.append(el.getName());
							sb.append(pointsDxMethodHeader);

							for(int i = 0; i < lines.size(); i++) {
								lines.get(p, i);
								sb.append(((OMPoint2D) p).getX());
								sb.append(comma);
							}

							sb.append(arrayEndTwo);

							sb.append(indent2);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(doubleArrayFieldDecl);
							sb.append(el.getName());
							sb.append(pointsDyMethodHeader);

							for(int i = 0; i < lines.size(); i++) {
								lines.get(p, i);
								sb.append(((OMPoint2D) p).getY());
								sb.append(comma);
							}

							sb.append(arrayEnd);
						}

						if(el instanceof IAttractable) {
							Collection attractors = ((IAttractable)el).getAttractors();
							if(!attractors.isEmpty()) {
								sb.append(indent2);
								sb.append("@MireMexInternalCodegenAPI");
								sb.append(attractorsFieldDecl);
								sb.append(el.getName());
								sb.append(attractorsMethodHeader);

								// Starting at 10 makes the first written attractor trigger a line
								// break; after that a break comes before every eleventh written
								// attractor. Excluded attractors neither print nor count, and an
								// element whose attractors are all excluded still gets a method
								// returning an empty array.
								int writtenAttrs = 10;

								for(OMAttractor attr: (Collection<OMAttractor>) attractors) {
									if(attr.isExcludeFromBuild()) {
										continue;
									}

									if(++writtenAttrs > 10) {
										writtenAttrs = 0;
										sb.append(indent4);
									}

									sb.append(attr.getName());
									sb.append(comma);
								}

								sb.append(arrayInitEnd);
							}
						}
					}
					sb.append(newline);
				}

				// handler methods
				mmb.startBlock();
				{
					// click handling
					sb.append(overrideAnnotation);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(onShapeClickHeader);

					// Only shapes with click code get a case; the others fall through to the
					// superclass handler written by the default branch.
					for(OMAbstractShape shape: shapes) {
						if(hasCode(shape.getOnClickCode())) {
							mmb.markBlockUsed();
							sb.append(caseKeyword);
							sb.append(ModelCodegenUtils.getShapeVariableName(shape));
							sb.append(caseBodyStart);

							if(shape instanceof OMEmbeddedObjectPresentation && ModelUtilities.isReplicated(shape)){
								// no self variable for replicated embedded agent presentations
							}
							else {
								sb.append(indent5);
								sb.append(ModelCodegenUtils.getShapeClassName(shape));
								sb.append(selfAssign);
								sb.append(shape.getName());
								if(ModelUtilities.isReplicated(shape)) {
									sb.append(getIndexCall);
								}
								sb.append(semicolon);
							}
							sb.append(indent5);
							mmb.beginPlace(shape, "On Click Code");
							sb.append(newline);
							sb.append(shape.getOnClickCode());
							sb.append(space);
							mmb.endPlace();
							sb.append(caseBodyEnd);
						}
					}

					sb.append(onShapeClickDefaultEnd);
				}

				{
					// on draw handling
					mmb.endBlock();
					sb.append(overrideAnnotation);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(onShapeGroupDrawHeader);

					// on draw for groups
					Iterator<OMGroup> it = new FilteringIterator<OMGroup>(shapes, OMGroup.class);
					while(it.hasNext()) {
						OMGroup group = it.next();

						if(hasCode(group.getOnDrawCode())) {
							mmb.markBlockUsed();
							sb.append(caseKeyword);
							sb.append(ModelCodegenUtils.getShapeVariableName(group));
							sb.append(caseBodyIndent);
							mmb.beginPlace(group, "On Draw Code");
							sb.append(newline);
							sb.append(group.getOnDrawCode());
							sb.append(space);
							mmb.endPlace();
							sb.append(breakLine);
						}
					}

					sb.append(onShapeGroupDrawDefaultEnd);
				}

				{
					// control action handling
					mmb.endBlock();
					sb.append(overrideAnnotation);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(executeActionHeader);
					// control action for buttons
					Iterator<OMButton> it = new FilteringIterator<OMButton>(controls, OMButton.class);
					while(it.hasNext()) {
						OMButton el = it.next();
						if(hasCode(el.getActionCode())) {
							mmb.markBlockUsed();
							sb.append(caseKeyword);
							sb.append(ModelCodegenUtils.getShapeVariableName(el));
							sb.append(colon);
							w.appendControlAction(el, null);
							sb.append(breakLine);
						}
					}

					sb.append(executeActionDefaultEnd);
				}

				{
					mmb.endBlock();
					sb.append(overrideAnnotation);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(executeActionBooleanHeader);
					// control action for checkboxes
					Iterator<OMCheckBox> it = new FilteringIterator<OMCheckBox>(controls, OMCheckBox.class);
					while(it.hasNext()) {
						OMCheckBox el = it.next();
						if((hasCode(el.getActionCode()) || isLinkable(el))) {
							mmb.markBlockUsed();
							sb.append(caseKeyword);
							sb.append(ModelCodegenUtils.getShapeVariableName(el));
							sb.append(colon);
							w.appendControlAction(el, "boolean");
							sb.append(breakLine);
						}
					}

					sb.append(executeActionBooleanDefaultEnd);
				}

				{
					mmb.endBlock();
					sb.append(overrideAnnotation);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(executeActionIntHeader);
					// control action for radio buttons
					Iterator<OMRadioButtons> it = new FilteringIterator<OMRadioButtons>(controls, OMRadioButtons.class);
					while(it.hasNext()) {
						OMRadioButtons el = it.next();
						if((hasCode(el.getActionCode()) || isLinkable(el))) {
							mmb.markBlockUsed();
							sb.append(caseKeyword);
							sb.append(ModelCodegenUtils.getShapeVariableName(el));
							sb.append(colon);
							w.appendControlAction(el, "int");
							sb.append(breakLine);
						}
					}

					sb.append(executeActionBooleanDefaultEnd);
				}

				{
					mmb.endBlock();
					sb.append(overrideAnnotation);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(executeActionDoubleHeader);
					// control action for sliders
					Iterator<OMSlider> it = new FilteringIterator<OMSlider>(controls, OMSlider.class);
					while(it.hasNext()) {
						OMSlider el = it.next();
						if((hasCode(el.getActionCode()) || isLinkable(el))) {
							mmb.markBlockUsed();
							sb.append(caseKeyword);
							sb.append(ModelCodegenUtils.getShapeVariableName(el));
							sb.append(colon);
							w.appendControlAction(el, "double");
							sb.append(breakLine);
						}
					}

					sb.append(executeActionDoubleDefaultEnd);
				}

				{
					mmb.endBlock();
					sb.append(newline);
					sb.append(overrideAnnotation);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(executeActionStringHeader);
					// control action for edit boxes, combo boxes and file choosers
					for(OMControl el: controls) {
						// Edit boxes, combo boxes and file choosers share the String overload,
						// which means numeric links are parsed from the text value.
						if(!((el instanceof OMEditBox || el instanceof OMComboBox)
								|| el instanceof OMFileChooser)) {
							continue;
						}

						if(!hasCode(el.getActionCode()) && !isLinkable(el)) {
							continue;
						}

						mmb.markBlockUsed();
						sb.append(caseKeyword);
						sb.append(ModelCodegenUtils.getShapeVariableName(el));
						sb.append(colon);
						w.appendControlAction(el, "String");
						sb.append(breakLine);
					}

					sb.append(executeActionDoubleDefaultEnd);
				}

				{
					mmb.endBlock();
					sb.append(spaceNewline);
					sb.append(overrideAnnotation);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(executeActionStringValuesHeader);
					// control action for list boxes
					Iterator<OMListBox> it = new FilteringIterator<OMListBox>(controls, OMListBox.class);
					while(it.hasNext()) {
						OMListBox el = it.next();
						if((hasCode(el.getActionCode()) || isLinkable(el))) {
							mmb.markBlockUsed();
							sb.append(caseKeyword);
							sb.append(ModelCodegenUtils.getShapeVariableName(el));
							sb.append(colon);
							w.appendControlAction(el, "String");
							sb.append(breakLine);
						}
					}

					sb.append(executeActionStringValuesDefaultEnd);
				}

				{
					mmb.endBlock();

					sb.append(overrideAnnotationSpace);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(onSelectionChangedHeader);
					// selection changing for charts
					for(OMAbstractChart el: charts) {
						if(!hasCode(el.getOnSelectionChangeCode())) {
							continue;
						}

						mmb.markBlockUsed();
						sb.append(caseKeyword);
						sb.append(ModelCodegenUtils.getShapeVariableName(el));
						sb.append(caseBlockOpen);
						sb.append(indent4);
						sb.append(ModelCodegenUtils.getShapeClassName(el));
						sb.append(selfAssign);
						sb.append(el.getName());
						if(ModelUtilities.isReplicated(el)) {
							sb.append(getIndexCall);
						}
						sb.append(statementIndent);
						mmb.beginPlace(el, "On Selection Change Code");
						sb.append(newline);
						sb.append(el.getOnSelectionChangeCode());
						sb.append(space);
						mmb.endPlace();
						sb.append(caseBlockEnd);
					}

					sb.append(onSelectionChangedDefaultEnd);
				}

				{
					mmb.endBlock();

					sb.append(space);
					sb.append(overrideAnnotation);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(defaultBooleanHeader);
					// default value for checkboxes
					for(OMControl element : controls) {
						if(element instanceof OMCheckBox) {
							OMCheckBox el = (OMCheckBox) element;

							// The link name takes precedence over the default value code and sets
							// the place category to Link; a checkbox with neither gets no case, so
							// the superclass answers for it.
							String link = getLinkName(el);
							String code = link == null ? "Default Value Code" : "Link";
							if(link == null) {
								link = el.getDefaultValueCode();
							}
							if(!hasCode(link)) {
								continue;
							}

							mmb.markBlockUsed();
							sb.append(caseKeyword);
							sb.append(ModelCodegenUtils.getShapeVariableName(el));
							sb.append(caseReturn);
							mmb.beginPlace(el, code);
							sb.append(newline);
							sb.append(link);
							sb.append(space);
							mmb.endPlace();
							sb.append(semicolonLine);
						}
					}

					sb.append(defaultBooleanEnd);
				}

				{
					mmb.endBlock();

					sb.append(overrideAnnotation);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(defaultIntHeader);
					// default value for radio buttons
					Iterator<OMRadioButtons> it = new FilteringIterator<OMRadioButtons>(controls, OMRadioButtons.class);
					while(it.hasNext()) {
						OMRadioButtons el = it.next();
						// Radio buttons follow the same precedence: the link name first, then the
						// default value code, else no case.
						String link = getLinkName(el);
						String code = link == null ? "Default Value Code" : "Link";
						if(link == null) {
							link = el.getDefaultValueCode();
						}
						if(!hasCode(link)) {
							continue;
						}

						mmb.markBlockUsed();
						sb.append(caseKeyword);
						sb.append(ModelCodegenUtils.getShapeVariableName(el));
						sb.append(caseReturn);
						mmb.beginPlace(el, code);
						sb.append(newline);
						sb.append(link);
						sb.append(space);
						mmb.endPlace();
						sb.append(semicolonLine);
					}

					sb.append(defaultIntEnd);
				}

				{
					mmb.endBlock();
					sb.append(overrideAnnotation);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(defaultDoubleHeader);
					// default value for sliders
					Iterator<OMControl> it = controls.iterator();
					while(it.hasNext()) {
						OMControl element = it.next();

						if(element instanceof OMSlider) {
							OMSlider el = (OMSlider) element;
							// Sliders follow the same precedence between link name and default
							// value code.
							String link = getLinkName(el);
							String code = link == null ? "Default Value Code" : "Link";
							if(link == null) {
								link = el.getDefaultValueCode();
							}
							if(!hasCode(link)) {
								continue;
							}

							mmb.markBlockUsed();
							sb.append(caseKeyword);
							sb.append(ModelCodegenUtils.getShapeVariableName(el));
							sb.append(caseReturn);
							mmb.beginPlace(el, code);
							sb.append(newline);
							sb.append(link);
							sb.append(space);
							mmb.endPlace();
							sb.append(semicolonLine);
						}
					}

					sb.append(defaultDoubleEnd);
				}

				{
					mmb.endBlock();
					sb.append(overrideAnnotation);
					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(defaultStringHeader);
					// default value for editboxes, comboboxes and list boxes
					Iterator<OMControl> it = controls.iterator();
					while(it.hasNext()) {
						OMControl element = it.next();
						boolean wrap = false;

						if(((element instanceof OMEditBox || element instanceof OMComboBox)
								|| element instanceof OMListBox)) {
							IDefaultValueCode el = (IDefaultValueCode) element;
							String link = getLinkName((IVariableLinkable) element);
							String code = link == null ? "Default Value Code" : "Link";
							if(link == null) {
								link = el.getDefaultValueCode();
							}
							else {
								// a linked value of non-String type is wrapped into String.valueOf
								if (isBuildMode()) {
									String linkType = ModelCodegenUtils.getLinkedVariableType((IVariableLinkable)element);
									if (!("String".equals(linkType) || "java.lang.String".equals(linkType))) {
										wrap = true;
									}
								}
							}

							if(!hasCode(link)) {
								continue;
							}

							mmb.markBlockUsed();
							sb.append(caseKeyword);
							sb.append(ModelCodegenUtils.getShapeVariableName(element));
							sb.append(caseReturn);

							// The wrapped form returns String.valueOf( with the link on the next
							// line and ends with closeCallLine, so the closing parenthesis and
							// semicolon land on their own line.
							if(wrap) {
								sb.append(valueOfOpen);
							}

							mmb.beginPlace(element, code);
							sb.append(newline);
							sb.append(link);
							sb.append(space);
							mmb.endPlace();

							if(wrap) {
								sb.append(closeCallLine);
							}
							else {
								sb.append(semicolonLine);
							}
						}
					}

					sb.append(defaultStringEnd);

					mmb.endBlock();
				}

				{
					// data item value methods
					Iterator<OMAbstractOrdinaryChart> it = new FilteringIterator<OMAbstractOrdinaryChart>(charts, OMAbstractOrdinaryChart.class);
					// Each data item of an ordinary chart gets _<chart>_DataItem<i>Value returning
					// its expression, with i as the item's position in the list. Example: chart c
					// with two items gives _c_DataItem0Value and _c_DataItem1Value.
					while(it.hasNext()) {
						OMAbstractOrdinaryChart chart = it.next();
						List dataItems = chart.getDataItems();
						for(int i = 0; i < dataItems.size(); i++) {
							OMDataItem item = (OMDataItem) dataItems.get(i);
							sb.append(javadocOpen);
							sb.append(CodegenMessages.generatedCodeJavadoc);
							sb.append(htmlItalicClose);
							sb.append(indent2);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(doubleFieldDecl);
							sb.append(chart.getName());
							sb.append(dataItemSuffix);
							sb.append(i);
							sb.append(valueParen);
							if (ModelUtilities.isReplicated(chart)) sb.append(indexParam);
							sb.append(dataItemReturnStart);
							mmb.beginPlace(item, "Item Expression");
							sb.append(newline);
							sb.append(item.getExpression());
							sb.append(space);
							mmb.endPlace();
							sb.append(dataItemEnd);
						}
					}
				}

				{
					// Custom Queue Choice Code for ServiceWithLine
					Iterator<OMServiceWithLine> it = new FilteringIterator<OMServiceWithLine>(markupElements, OMServiceWithLine.class);
					while(it.hasNext()) {
						OMServiceWithLine line = it.next();
						// A MANUAL policy yields a method taking the engine service-unit class for
						// the line's service type, and PRIORITY_QUEUE yields an int method taking
						// a QueuePath; both tests read one enum value, so at most one applies.
						if(line.getQueueChoicePolicy() == ServiceQueueChoicePolicyEnum.MANUAL) {
							sb.append(javadocOpenIndent2);
							sb.append(CodegenMessages.generatedCodeJavadoc);
							sb.append(htmlItalicClose);
							sb.append(indent2);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(queuePathMethodDecl);
							sb.append(line.getName());
							sb.append(customSelectQueueParen);

							// serviceType
							sb.append(EngineClassNames.getEngineServiceUnitClassName(line.getServiceType()));

							sb.append(serviceUnitParamEnd);

							mmb.beginPlace(line, "Manual Queue Choice");
							sb.append(newline);
							sb.append(line.getManualQueueChoice());
							sb.append(space);
							mmb.endPlace();
							sb.append(dataItemEnd);
						}

						if(line.getQueueChoicePolicy() == ServiceQueueChoicePolicyEnum.PRIORITY_QUEUE) {
							sb.append(javadocOpenIndent2);
							sb.append(CodegenMessages.generatedCodeJavadoc);
							sb.append(htmlItalicClose);
							sb.append(indent2);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(publicIntDecl);
							sb.append(line.getName());
							sb.append(queuePriorityQueuePathHeader);

							mmb.beginPlace(line, "Queue Priority Choice");
							sb.append(newline);
							sb.append(line.getQueuePriorityChoice());
							sb.append(space);
							mmb.endPlace();
							sb.append(dataItemEnd);
						}

						// A service that overrides the line's policy gets its own helper: a
						// no-argument queue choice for MANUAL, or a priority method taking a
						// QueueUnit for PRIORITY_QUEUE.
						for(OMAbstractServiceUnit service : (List<OMAbstractServiceUnit>) (List) line.getServices()) {
							if(service.isOverrideQueueChoicePolicy() && service.getQueueChoicePolicy() == ServiceQueueChoicePolicyEnum.MANUAL) {
								sb.append(javadocOpenIndent2);
								sb.append(CodegenMessages.generatedCodeJavadoc);
								sb.append(htmlItalicClose);
								sb.append(indent2);
								sb.append("@MireMexInternalCodegenAPI");
								sb.append(queuePathMethodDecl);
								sb.append(service.getName());
								sb.append(customSelectQueueHeader);

								mmb.beginPlace(service, "Manual Queue Choice");
								sb.append(newline);
								sb.append(service.getManualQueueChoice());
								sb.append(space);
								mmb.endPlace();
								sb.append(queueEnd);
							}

							if(service.isOverrideQueueChoicePolicy() && service.getQueueChoicePolicy() == ServiceQueueChoicePolicyEnum.PRIORITY_QUEUE) {
								sb.append(javadocOpenIndent2);
								sb.append(CodegenMessages.generatedCodeJavadoc);
								sb.append(htmlItalicClose);
								sb.append(indent2);
								sb.append("@MireMexInternalCodegenAPI");
								sb.append(publicIntDecl);
								sb.append(service.getName());
								sb.append(queuePriorityQueueUnitHeader);

								mmb.beginPlace(service, "Queue Priority Choice");
								sb.append(newline);
								sb.append(service.getQueuePriorityChoice());
								sb.append(space);
								mmb.endPlace();
								sb.append(queueEndTwo);
							}
						}
					}
				}

				{
					Iterator<OMEscalatorGroup> it = new FilteringIterator<OMEscalatorGroup>(markupElements, OMEscalatorGroup.class);
					// Every escalator group gets a speed method; walking-percentage methods are
					// written only for directions whose behaviour is walking on the left or the
					// right side.
					while(it.hasNext()) {
						OMEscalatorGroup group = it.next();

						sb.append(javadocItalicOpen);
						sb.append(CodegenMessages.generatedCodeJavadoc);
						sb.append(javadocItalicClose);
						sb.append(indent2);
						sb.append("@MireMexInternalCodegenAPI");
						sb.append(publicDoubleDecl);
						sb.append(group.getName());
						sb.append(speedHeader);

						mmb.beginPlace(group, "Speed");
						sb.append(newline);
						sb.append(ModelCodegenUtils.getCodeValueText(group.getSpeed()));
						sb.append(space);
						mmb.endPlace();
						sb.append(speedEnd);

						if(group.getPedestrianBehaviorUp() == EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_LEFT_SIDE
							|| group.getPedestrianBehaviorUp() == EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_RIGHT_SIDE) {
							sb.append(javadocItalicOpen);
							sb.append(CodegenMessages.generatedCodeJavadoc);
							sb.append(htmlItalicClose);
							sb.append(indent2);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(publicDoubleDecl);
							sb.append(group.getName());
							sb.append(walkingUpHeader);

							mmb.beginPlace(group, "Escalator Pedestrian Walking Percentage Up Code");
							sb.append(newline);
							sb.append(group.getWalkingPercentageUpCode());
							sb.append(space);
							mmb.endPlace();
							sb.append(walkingEnd);
						}

						if(group.getPedestrianBehaviorDown() == EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_LEFT_SIDE
							|| group.getPedestrianBehaviorDown() == EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_RIGHT_SIDE) {
							sb.append(javadocItalicOpen);
							sb.append(CodegenMessages.generatedCodeJavadoc);
							sb.append(htmlItalicClose);
							sb.append(indent2);
							sb.append("@MireMexInternalCodegenAPI");
							sb.append(publicDoubleDecl);
							sb.append(group.getName());
							sb.append(walkingDownHeader);

							mmb.beginPlace(group, "Escalator Pedestrian Walking Percentage Down Code");
							sb.append(newline);
							sb.append(group.getWalkingPercentageDownCode());
							sb.append(space);
							mmb.endPlace();
							sb.append(walkingEnd);
						}
					}
				}

				{
					Iterator<OMDensityMap> it = new FilteringIterator<OMDensityMap>(markupElements, OMDensityMap.class);
					while(it.hasNext()) {
						OMDensityMap map = it.next();

						// Only a CUSTOM scheme with colour code gets the custom colour method;
						// other schemes write nothing here.
						if(map.getColorScheme() == DencityMapColorSchemeEnum.CUSTOM) {
							if(hasCode(map.getCustomColor())) {
								sb.append(javadocOpenIndent2);
								sb.append(CodegenMessages.generatedCodeJavadoc);
								sb.append(htmlItalicClose);
								sb.append(indent2);
								sb.append("@MireMexInternalCodegenAPI");
								sb.append(publicColorDecl);
								sb.append(map.getName());
								sb.append(customColorHeader);
								sb.append(map.getName());
								sb.append(returnStatementNewline);

								mmb.beginPlace(map, "Custom color");
								sb.append(newline);
								sb.append(map.getCustomColor());
								sb.append(space);
								mmb.endPlace();
								sb.append(queueEndTwo);
							}
						}
					}
				}

				mmb.startBlock();
				// Outside build mode only, the stub method collects the replication code of each
				// element that is neither excluded nor replicated, every one in its own braced int
				// assignment; getCodeOrEmptyString supplies text when the code is missing.
				if(!isBuildMode()){
					sb.append(lineCommentPrefix);
					sb.append(CodegenMessages.replicationStubComment);

					sb.append(indent2);
					sb.append("@MireMexInternalCodegenAPI");
					sb.append(stubReplicationHeader);

					@SuppressWarnings("unchecked")
					Iterator<IReplicatable> it = new FilteringIterator<IReplicatable>(new JointCollection(new Collection[]{embeddedObjects, elementsForReplication}), IReplicatable.class);
					while(it.hasNext()) {
						IReplicatable i = it.next();
						if(!(ModelCodegenUtils.isExcludedFromBuild(i)) && !ModelUtilities.isReplicated(i)){
							mmb.markBlockUsed();
							sb.append(replicationResultStart);
							mmb.beginPlace((OMAbstractModelElement)i, "ReplicationCode");
							sb.append(newline);
							sb.append(StringUtilities.getCodeOrEmptyString(i.getReplicationCode()));
							sb.append(space);
							mmb.endPlace();
							sb.append(replicationEnd);
						}
					}

					sb.append(blockCloseLine);
				}
				mmb.endBlock();
			}
		};

		final ShapeMembersWriter gen = new ShapeMembersWriter();
		// The single write call appends every section to sb, which is then returned as one String.
		gen.write();

		return sb.toString();
	}
}
