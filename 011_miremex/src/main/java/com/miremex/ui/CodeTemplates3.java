package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.database.generation.CodegenSqlGenerator;
import com.miremex.engine.presentation.ShapeAgentPopulationGroup;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.GISMultiRegion;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsPresentationProperties;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.ITextColorable;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.IDatasetExpressions;
import com.miremex.objectmodel.elements.graphical.analysis.charts.IEngineDestroyableClass;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.AxisDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Insert;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;
import com.miremex.objectmodel.elements.graphical.connectivity.MappingTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Update;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.IDefaultValueCode;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.markup.GISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.IMaterialElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.schedule.FirstDayOfWeekEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.RepeatTimeIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.IColorable;
import com.miremex.objectmodel.elements.graphical.shapes.IFontCode;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.LightPredefinedTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3DColorMapping;
import com.miremex.objectmodel.elements.graphical.shapes.SearchParameters;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.CollectionUtils;
import com.miremex.util.EmptyGenericParamHolder;
import com.miremex.util.IGenericParamHolder;
import com.miremex.util.MultiListIterator;
import com.miremex.util.Pair;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds the literal fragments a generator joins in order, with computed text between them. Fields
 * with the same text but different suffixes are separate emission points. Every fragment of one
 * instance uses the same separator, taken at construction time.
 */
/**
 * Fixed text fragments that are concatenated into generated Java source. A fragment that starts a
 * new line begins with lineSeparator; class members are indented two spaces and statements four.
 */
/*
 * String fragments that build generated code for data sets, statistics, histograms, view areas, fonts,
 * colors, shapes, replication, GIS regions and persistent elements.
 */
/**
 * Fragments of the Java source code that is generated for a model.
 */
// Code-template string fragments used when generating experiment source, plus a factory
// method that creates an instance with a given line separator.
/**
 * Generates the Java source of a compare-runs experiment class. Most fields are text fragments,
 * joined in order with names and user code to build the class.
 */
public class CodeTemplates3 extends CodeGeneratorBase
{

  // When set, replaces the platform line separator in all generated code fragments.
	/**
	 * Read only by the instance initializer of lineSeparator. The value is meaningful only inside
	 * create.
	 */
  /**
   * When null, the platform line.separator property is used. It is read while each instance is
   * created, so setting it affects only instances created afterwards.
   */
  protected static String lineSeparatorOverride;

  /**
   * Java runs instance field initializers in declaration order, and naming a later field by simple
   * name in an initializer does not compile. This field must therefore stay above every fragment
   * built from it. The override is read once per instance, so changing it later does not affect
   * generators that already exist.
   */
    /**
     * Computed once, when this object is built. Java runs field initializers in textual order, so
     * every field below that uses lineSeparator must stay below this line; a field moved above it
     * would embed the text "null".
     */
  // template data
	/**
	 * line separator = 'lineSeparatorOverride' (if not null) or "line.separator"
	 */
	/**
	 * Must stay above every field that concatenates it. Instance initializers run top to bottom,
	 * so a fragment declared earlier would read null and embed the text "null".
	 */
  /**
   * Every newline and indented fragment below is built from this value, so all of them use the
   * same line ending within one instance.
   */
  public final String lineSeparator = 
  lineSeparatorOverride !=null ? lineSeparatorOverride : System.getProperties().getProperty("line.separator"); 

  protected final String emptyString
    = "";

  protected final String newlineAfterEmpty
    = lineSeparator;

  protected final String javadocOpen
    = "/**";

  protected final String newlineAfterJavadocOpen
    = lineSeparator;

  protected final String javadocLinePrefix
    = " * ";

  protected final String newlineAfterPrefix
    = lineSeparator;

  protected final String javadocClose2
    = " */ ";

  protected final String newlineAfterClose
    = lineSeparator;

  protected final String newlineA
    = lineSeparator;

  protected final String serialVersionUidDecl
    = "private static final long serialVersionUID = ";

  protected final String longSuffix
    = "L;";

  protected final String newlineB
    = lineSeparator;

  protected final String openAngle
    = "<";

  protected final String commaSpace
    = ", ";

  protected final String newlineC
    = lineSeparator;

  protected final String space4
    = " ";

  protected final String newlineD
    = lineSeparator;

  protected final String closeAngle
    = ">";

  protected final String commaSpaceA
    = ", ";

  protected final String spaceA
    = " ";

  protected final String commaSpaceB
    = ", ";

  protected final String commaSpaceC
    = ", ";

  protected final String commaSpaceD
    = ", ";

  protected final String commaSpaceE
    = ", ";

  protected final String commaSpaceF
    = ", ";

  protected final String indentFour
    = lineSeparator + "    ";

  protected final String shapePrefix
    = "shape.";

  protected final String setPrefix3
    = "set";

  protected final String openParen4
    = "(";

  protected final String newline
    = lineSeparator;

  protected final String spaceB
    = " ";

  /**
   * The closing parenthesis goes on its own line so that an inserted expression ending in a line
   * comment cannot swallow it.
   */
  protected final String closeCallLine
    = lineSeparator + ");";

  protected final String openBlockLine
    = lineSeparator + "    {";

  protected final String indentSix
    = lineSeparator + "      ";

  /**
   * Declares _min inside the block opened by openBlockLine. Its initializer is completed by the
   * inserted text and ends with getMinCall.
   */
  protected final String minDeclLine
    = lineSeparator + "      double _min = ";

  protected final String newlineF
    = lineSeparator;

  protected final String spaceC
    = " ";

  protected final String semicolon
    = ";";

  protected final String getMinCall
    = "getMin();";

  protected final String indentSixB
    = lineSeparator + "      ";

  protected final String maxDeclLine
    = lineSeparator + "      double _max = ";

  protected final String newlineG
    = lineSeparator;

  protected final String spaceD
    = " ";

  protected final String semicolonA
    = ";";

  protected final String getMaxCall
    = "getMax();";

  protected final String indentSixC
    = lineSeparator + "      ";

  /**
   * This refers to _min and _max, so it must come after minDeclLine and maxDeclLine in the same
   * block, or the generated code does not compile. It also closes the brace opened by
   * openBlockLine.
   */
  protected final String setRangeLine
    = "setRange( _min, _max );" + lineSeparator + "    }";

  protected final String indentFourB
    = lineSeparator + "    ";

  protected final String shapePrefixB
    = "shape.";

  protected final String setPrefix2
    = "set";

  protected final String openParenB
    = "(";

  protected final String newlineH
    = lineSeparator;

  protected final String spaceE
    = " ";

  protected final String closeCallLineB
    = lineSeparator + ");";

  protected final String visibleDeclLine
    = lineSeparator + "    boolean _visible = ";

  protected final String underscore2
    = "_";

  protected final String visibleCall
    = "_Visible();";

  protected final String newlineI
    = lineSeparator;

  protected final String spaceF
    = " ";

  /**
   * The semicolon goes on a new line so that an inserted expression ending in a line comment still
   * ends its statement in the generated source.
   */
  protected final String semicolonLineA
    = lineSeparator + ";";

  protected final String indentFourC
    = lineSeparator + "    ";

  protected final String shapePrefixC
    = "shape.";

  /**
   * This opens "if ( _visible ) {" and leaves it unclosed. A later fragment such as
   * closeBlockTabLine must close it, or the generated method has unbalanced braces.
   */
  protected final String setVisibleBlock
    = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";

  /**
   * The generated loop variable indexPt is reused by setPointDxPrefix. Both fragments must be
   * emitted in the same loop body.
   */
  protected final String forLoopStartA
    = lineSeparator + "    for (int indexPt = 0; indexPt < ";

  protected final String shapePrefixD
    = "shape.";

  protected final String nPointsLoopLineA
    = "getNPoints(); indexPt++) {" + lineSeparator + "      ";

  protected final String shapePrefixE
    = "shape.";

  protected final String setPointDxPrefix
    = "setPointDx( indexPt, ";

  protected final String newlineAE
    = lineSeparator;

  /**
   * Every field below that uses lineSeparator depends on it being declared above. Java runs field
   * initializers in textual order, so a field that reads it earlier would see null and build
   * strings containing "null".
   */
	/**
	 * Every fragment below uses lineSeparator, so that field must stay declared above them; Java
	 * rejects a forward reference to it from these initializers.
	 */
    /**
     * Instance field, not static; subclasses can read it but never reassign it.
     */
  protected final String space
    = " ";

  protected final String closePointDxBlock
    = lineSeparator + ");" + lineSeparator + "     }";

  protected final String forLoopStartB
    = lineSeparator + "    for (int indexPt = 0; indexPt < ";

  protected final String shapePrefixF
    = "shape.";

  protected final String nPointsLoopLineB
    = "getNPoints(); indexPt++) {" + lineSeparator + "      ";

  protected final String shapePrefixG
    = "shape.";

  protected final String setPointDyPrefix
    = "setPointDy( indexPt, ";

  protected final String newlineK
    = lineSeparator;

  protected final String spaceH
    = " ";

  protected final String closePointDyBlock
    = lineSeparator + ");" + lineSeparator + "    }";

  protected final String forLoopStartC
    = lineSeparator + "    for (int indexPt = 0; indexPt < ";

  protected final String shapePrefixH
    = "shape.";

  protected final String nPointsLoopLineC
    = "getNPoints(); indexPt++) {" + lineSeparator + "      ";

  protected final String shapePrefixI
    = "shape.";

  protected final String setPointDzPrefix
    = "setPointDz( indexPt, ";

  protected final String newlineL
    = lineSeparator;

  protected final String spaceI
    = " ";

  protected final String closePointDzBlock
    = lineSeparator + ");" + lineSeparator + "    }";

  /**
   * Opens a block that declares value and, through getValueLine, percent. closeBlockLine ends that
   * scope.
   */
  protected final String valueBlockStart
    = lineSeparator + "    {" + lineSeparator + "      double value = ";

  protected final String shapePrefixJ
    = "shape.";

  protected final String getValueLine
    = "getValue();" + lineSeparator + "      int percent = ";

  protected final String shapePrefixK
    = "shape.";

  protected final String getPercentCall
    = "getPercent();";

  protected final String closeBlockLine
    = lineSeparator + "    }";

  protected final String closeBlockTabLine
    = lineSeparator + " \t}";

  protected final String newlineM
    = lineSeparator;

  protected final String spaceJ
    = " ";

  protected final String semicolonB
    = ";";

  protected final String newlineN
    = lineSeparator;

  protected final String assignOp
    = " = ";

  /**
   * The inserted array initializer follows directly after "new double[] ". closeParenSpace7 then
   * closes the HyperArray call.
   */
  protected final String hyperArrayNewPrefix
    = "new HyperArray( new double[] ";

  protected final String newlineO
    = lineSeparator;

  protected final String spaceK
    = " ";

  protected final String newlineP
    = lineSeparator;

  protected final String commaSpaceG
    = ", ";

  protected final String closeParenSpace7
    = " )";

  protected final String semicolonC
    = ";";

  protected final String newlineQ
    = lineSeparator;

  protected final String assignOpB
    = " = ";

  protected final String convertToPrefix
    = ".convertTo( ";

  protected final String commaSpaceH
    = ", ";

  protected final String convertToSuffix
    = " );";

  protected final String newlineR
    = lineSeparator;

  protected final String returnKeyword
    = "return ";

  protected final String semicolonD
    = ";";

  protected final String newlineS
    = lineSeparator;

  protected final String doubleKeyword
    = "double ";

  protected final String assignOpC
    = " = ";

  protected final String newlineT
    = lineSeparator;

  protected final String spaceL
    = " ";

  protected final String newlineU
    = lineSeparator;

  protected final String semicolonE
    = ";";

  protected final String newlineV
    = lineSeparator;

  protected final String assignOpD
    = " = ";

  protected final String convertToPrefixB
    = ".convertTo( ";

  protected final String commaSpaceI
    = ", ";

  protected final String convertToSuffixB
    = " );";

  protected final String newlineW
    = lineSeparator;

  protected final String spaceM
    = " ";

  protected final String assignOpE
    = " = ";

  protected final String nullStatement
    = "null;";

  protected final String arrowLiteral
    = " -> ";

  protected final String openBrace
    = "{";

  protected final String newlineX
    = lineSeparator;

  /**
   * The first statement of the lambda body opened by arrowLiteral and openBrace.
   * closeBraceSemicolon ends that body.
   */
  protected final String doubleValueDecl
    = "double _value = ";

  protected final String newlineY
    = lineSeparator;

  protected final String spaceN
    = " ";

  protected final String newlineZ
    = lineSeparator;

  protected final String semicolonF
    = ";";

  protected final String newlineAA
    = lineSeparator;

  protected final String valueAssign
    = "_value = ";

  /**
   * Converts _value in place. returnValueStatement must follow so the lambda returns the converted
   * value.
   */
  protected final String convertToValuePrefix
    = ".convertTo( _value, ";

  protected final String convertToValueSuffix
    = " );";

  protected final String newlineAB
    = lineSeparator;

  protected final String returnValueStatement
    = "return _value;";

  /**
   * The semicolon ends the statement that assigns the lambda. The brace matches openBrace.
   */
  protected final String closeBraceSemicolon
    = "};";

  protected final String newlineAC
    = lineSeparator;

  protected final String spaceO
    = " ";

  protected final String objectTypeName
    = "Object";

  protected final String tabIndentThree
    = lineSeparator + "\t\t\t";

  protected final String setCallPrefix
    = ".set( ";

  protected final String indentEight
    = lineSeparator + "        ";

  protected final String setUnderscorePrefix
    = "set_";

  protected final String openParenSpace
    = "( ";

  protected final String indentEightB
    = lineSeparator + "        ";

  protected final String assignOpF
    = " = ";

  protected final String parseDoubleExpr
    = "Double.parseDouble(value)";

  protected final String parseIntExpr
    = "Integer.parseInt(value)";

  protected final String valueName
    = "value";

  protected final String stringValueOfExpr
    = "String.valueOf(value)";

  protected final String intCastExpr
    = "(int) value";

  protected final String valueNameB
    = "value";

  protected final String commaSpaceJ
    = ", ";

  protected final String closeCallSpace
    = " );";

  protected final String closeCallSpaceB
    = " );";

  protected final String semicolonG
    = ";";

  protected final String commentOpen
    = " /* ";

  protected final String commentClose
    = " */";

  protected final String openBraceSpace2
    = " {";

  protected final String indentTen
    = lineSeparator + "          ";

  protected final String selfAssignPrefix
    = " self = this.";

  protected final String getIndexExpr
    = ".get( index )";

  protected final String semicolonH
    = ";";

  protected final String newlineAD
    = lineSeparator;

  protected final String spaceP
    = " ";

  /**
   * The closing ";}" goes on its own line so that a line comment at the end of the inserted
   * expression cannot hide it. It closes the brace opened by openBraceSpace2.
   */
  protected final String closeInlineBrace
    = lineSeparator + ";}";

  protected final String indentTwo
    = lineSeparator + "  ";

  /**
   * Generated color constants are static final and get an underscore prefix, with the caller
   * adding the name after it.
   */
  protected final String colorFieldPrefix
    = lineSeparator + "  protected static final Color _";

  protected final String underscoreB
    = "_";

  protected final String assignOpG
    = " = ";

  protected final String semicolonI
    = ";";

  protected final String overrideAnnotationLine
    = lineSeparator + "  @Override";

  protected final String indentTwoB
    = lineSeparator + "  ";

  protected final String publicVoidPrefix
    = lineSeparator + "  public void ";

  protected final String onReceiveSignature
    = "( Object _msg_xjal, Agent _sender_xjal ) {";

  /**
   * The generated override calls super.onReceive before the typed msg and sender locals are
   * declared, so the base handling runs first.
   */
  protected final String superOnReceiveLine
    = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";

  protected final String indentFourD
    = lineSeparator + "    ";

  protected final String newlineJ
    = lineSeparator;

  protected final String spaceQ
    = " ";

  protected final String objectTypeNameB
    = "Object";

  protected final String msgAssign
    = " msg = ";

  protected final String openParenC
    = "(";

  protected final String closeParenSpaceB
    = ") ";

  protected final String msgSuffix
    = "_msg_xjal;";

  protected final String indentFourE
    = lineSeparator + "    ";

  protected final String senderAssign
    = " sender = ";

  protected final String openParenD
    = "(";

  protected final String closeParenSpaceC
    = ") ";

  /**
   * Ends with a newline and a four-space indent, so whatever the caller emits next starts on a
   * fresh body line.
   */
  protected final String senderSuffix
    = "_sender_xjal;" + lineSeparator + "    ";

  protected final String newlineAF
    = lineSeparator;

  protected final String spaceR
    = " ";

  protected final String indentFourF
    = lineSeparator + "    ";

  protected final String fireEventCall
    = ".fireEvent( _msg_xjal );";

  protected final String closeMethodBlock
    = lineSeparator + "  }" + lineSeparator;

  protected final String newlineAG
    = lineSeparator;

  protected final String spaceS
    = " ";

  protected final String newlineAH
    = lineSeparator;

  protected final String assignOpH
    = " = ";

  protected final String newlineAI
    = lineSeparator;

  protected final String spaceT
    = " ";

  protected final String newlineAJ
    = lineSeparator;

  protected final String semicolonJ
    = ";";

  protected final String newlineAK
    = lineSeparator;

  protected final String assignOpI
    = " = ";

  protected final String semicolonK
    = ";";

  protected final String newlineAL
    = lineSeparator;

  protected final String assignOpJ
    = " = ";

  protected final String newlineAM
    = lineSeparator;

  protected final String spaceU
    = " ";

  protected final String newlineAN
    = lineSeparator;

  protected final String semicolonL
    = ";";

  protected final String commaSpaceK
    = ", ";

  protected final String markupSegmentLineStart
    = lineSeparator + "   new MarkupSegmentLine( ";

  protected final String commaSpaceL
    = ", ";

  protected final String commaSpaceM
    = ", ";

  protected final String commaSpaceN
    = ", ";

  protected final String commaSpaceO
    = ", ";

  protected final String commaSpaceP
    = ", ";

  protected final String closeTupleComma
    = "),";

  protected final String markupSegmentArcStart
    = lineSeparator + "   new MarkupSegmentArc( ";

  protected final String commaSpaceQ
    = ", ";

  protected final String commaSpaceR
    = ", ";

  protected final String commaSpaceS
    = ", ";

  protected final String commaSpaceT
    = ", ";

  protected final String commaSpaceU
    = ", ";

  protected final String commaSpaceV
    = ", ";

  protected final String commaSpaceW
    = ", ";

  protected final String commaSpaceX2
    = ", ";

  protected final String commaTabsLine
    = "," + lineSeparator + "\t\t";

  protected final String commaSpaceY
    = ", ";

  protected final String commaSpaceZ
    = ", ";

  protected final String commaSpaceAA
    = ", ";

  protected final String commaSpaceAB
    = ", ";

  protected final String commaOnly
    = ",";

  protected final String tabIndentTwo
    = lineSeparator + "\t\t";

  protected final String commaSpaceAC
    = ", ";

  protected final String commaSpaceAD
    = ", ";

  protected final String commaSpaceAE
    = ", ";

  protected final String commaSpaceAF
    = ", ";

  protected final String tabIndentTwoB
    = lineSeparator + "\t\t";

  protected final String commaSpaceAG
    = ", ";

  protected final String zeroTriple
    = ", 0, 0, 0";

  protected final String closeParenCommaLine
    = " ),";

  protected final String packageKeyword
    = "package ";

  protected final String semicolonLine
    = ";" + lineSeparator;

  protected final String newlineAO
    = lineSeparator;

  protected final String newlineAP
    = lineSeparator;

  protected final String newlineAQ
    = lineSeparator;

  protected final String newlineAR
    = lineSeparator;

  protected final String spaceV
    = " ";

  protected final String newlineAS
    = lineSeparator;

  protected final String newlineAT
    = lineSeparator;

  protected final String publicClassDeclaration
    = lineSeparator + "public class ";

  protected final String extendsExperimentRunsPrefix
    = " extends ExperimentCompareRuns<";

  protected final String classOpenBrace
    = "> {";

  protected final String classIndent
    = lineSeparator + "  ";

  /**
   * Emits an instance initializer in the generated class, so the empty argument array is passed to
   * setCommandLineArguments_xjal for every instance.
   */
  /**
   * The generated class gets a static empty argument array and an instance initializer. That
   * initializer passes the array to setCommandLineArguments_xjal whenever the class is
   * instantiated.
   */
  protected final String commandLineArgsBlock
    = lineSeparator + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator + "  {" + lineSeparator + "    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );" + lineSeparator + "  }";

  protected final String commentLinePrefix
    = lineSeparator + "  // ";

  protected final String databaseDeclaration
    = lineSeparator + "  public Database ";

  /**
   * Text placed between this quote and the next closing quote ends up inside a Java string literal
   * in the generated source. It must already be valid literal content.
   */
  protected final String newDatabaseStart
    = " = new Database( this, \"";

  protected final String quoteCommaSep
    = "\", ";

  protected final String quoteOnly
    = "\"";

  protected final String quoteOnlyB
    = "\"";

  protected final String nullLiteral4
    = "null";

  protected final String nullArgSep
    = ", null, ";

  protected final String commaQuoteStart
    = ", \"";

  protected final String quoteCommaQuote
    = "\", \"";

  protected final String quoteCommaB
    = "\", ";

  protected final String commaSpaceAH
    = ", ";

  protected final String commaQuoteB
    = ", \"";

  protected final String quoteCommaC
    = "\", ";

  protected final String commaSpaceAI
    = ", ";

  protected final String closeCallSpaceC
    = " );";

  protected final String newlineAU
    = lineSeparator;

  protected final String commentLinePrefixB
    = lineSeparator + "  // ";

  protected final String publicQueryField
    = lineSeparator + "  public Query ";

  /**
   * The name inserted here lands inside a string literal, so quotes or backslashes in it must
   * already be escaped.
   */
  protected final String newQueryStart
    = " = new Query( \"";

  protected final String quoteCommaD
    = "\", ";

  protected final String newlineAV
    = lineSeparator;

  protected final String spaceW2
    = " ";

  protected final String commaSpaceAJ
    = lineSeparator + ", ";

  protected final String nullComma
    = "null, ";

  protected final String commaQuoteC
    = ", \"";

  protected final String quoteOnlyC
    = "\"";

  protected final String newStringArrayStart
    = ", new String[][] {";

  protected final String rowOpenQuote
    = lineSeparator + "    { \"";

  protected final String quoteCommaE
    = "\", \"";

  protected final String rowCloseComma
    = "\" },";

  /**
   * Closes the constructor argument list and opens an anonymous subclass. closeAnonClassLine must
   * eventually follow to end it with "};".
   */
  /**
   * Starts right after the last mapping row. It closes the String[][] literal and the constructor
   * arguments, then opens the anonymous class body.
   */
  protected final String createRowElementMethod
    = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public Object createNewRowElementInstance_xjal() {";

  protected final String intIndexDecl
    = lineSeparator + "      int index = ";

  protected final String sizeCall
    = ".size();";

  protected final String indentSixD
    = lineSeparator + "      ";

  protected final String elementInstantiatePrefix
    = " element = instantiate_";

  /**
   * Placed between the instantiate_ name and the list name. It turns "instantiate_items" into a
   * call with index, followed by the setupParameters_ call for the same list.
   */
  protected final String setupParamsCallBlock
    = "_xjal( index );" + lineSeparator + "      setupParameters_";

  /**
   * The index passed here is size() taken before the element is added, so it equals the current
   * count. With three existing elements, the new one gets index 3.
   */
  protected final String registerElementCallBlock
    = "_xjal( element, index, null );" + lineSeparator + "      return element;";

  /**
   * The message inserted after this lands inside a string literal that throwSuffix closes.
   */
  protected final String throwUnsupportedA
    = lineSeparator + "      throw new UnsupportedOperationException(\"";

  protected final String throwSuffix
    = "\");";

  protected final String indentSixE
    = lineSeparator + "      ";

  protected final String itemNewPrefix
    = " item = new ";

  protected final String emptyCtorSuffix
    = "();";

  protected final String indentSixF
    = lineSeparator + "      ";

  /**
   * The collection branch adds the new item to the collection as soon as it is created. The
   * register override therefore has nothing left to do for collections.
   */
  protected final String addItemReturnBlock
    = ".add( item );" + lineSeparator + "      return item;";

  protected final String throwUnsupportedB
    = lineSeparator + "      throw new UnsupportedOperationException(\"";

  protected final String throwSuffixB
    = "\");";

  protected final String registerRowHeaderBlock
    = lineSeparator + "    }" + lineSeparator + lineSeparator + "    @Override" + lineSeparator + "    public void registerNewRowElement_xjal(Object element, boolean startAgents) {";

  protected final String indentSixG
    = lineSeparator + "      ";

  protected final String objectCastPrefix
    = " object = (";

  /**
   * Closes the cast to the element type and starts the doBeforeCreate_ call for the list. The list
   * name and createStartBlock are appended after it.
   */
  protected final String elementCastSuffix
    = ") element;" + lineSeparator + "      doBeforeCreate_";

  protected final String doBeforeCreateTail
    = "_xjal( object, ";

  /**
   * The generated code passes size() - 1 as the index, which assumes the element is already the
   * last entry in the collection. For example, after the third element is added it gets index 2.
   * The doBeforeCreate call comes before create(), and start() runs only when startAgents is true.
   */
  /**
   * Ends the doBeforeCreate_ call with the last list index, then creates the object. start() is
   * called only when startAgents is true.
   */
  protected final String createStartBlock
    = ".size() - 1, null );" + lineSeparator + "      object.create();" + lineSeparator + "      if (startAgents) {" + lineSeparator + "        object.start();" + lineSeparator + "      }";

  protected final String throwUnsupportedC
    = lineSeparator + "      throw new UnsupportedOperationException(\"";

  protected final String throwSuffixC
    = "\");";

  protected final String closeBlockLineB
    = lineSeparator + "    }";

  protected final String closeAnonClassLine
    = lineSeparator + "  };";

  protected final String closeCallSpaceD
    = " );";

  protected final String newlineAW
    = lineSeparator;

  protected final String commentLinePrefixC
    = lineSeparator + "  // ";

  protected final String keyValueTableDeclaration
    = lineSeparator + "  public KeyValueTable<";

  protected final String commaSpaceAK
    = ", ";

  protected final String angleSpace
    = "> ";

  protected final String newKeyValueTableStart
    = " = new KeyValueTable<";

  protected final String commaSpaceAL
    = ", ";

  protected final String angleParenQuote
    = ">( \"";

  protected final String quoteCommaF
    = "\", ";

  protected final String newlineAX
    = lineSeparator;

  protected final String spaceX
    = " ";

  protected final String commaSpaceAM
    = lineSeparator + ", ";

  protected final String nullCommaB
    = "null, ";

  protected final String quoteOnlyD
    = "\"";

  protected final String quoteCommaG
    = "\", \"";

  protected final String quoteCommaH
    = "\", \"";

  protected final String quoteCloseCall
    = "\" );";

  protected final String newlineAY
    = lineSeparator;

  protected final String commentLinePrefixD
    = lineSeparator + "  // ";

  protected final String insertDeclaration
    = lineSeparator + "  public Insert ";

  protected final String newInsertStart
    = " = new Insert( \"";

  protected final String quoteCommaI
    = "\", ";

  protected final String newlineAZ
    = lineSeparator;

  protected final String spaceY
    = " ";

  protected final String commaSpaceAN
    = lineSeparator + ", ";

  protected final String nullCommaC
    = "null, ";

  protected final String quoteOnlyE
    = "\"";

  /**
   * Starts the first of two string arrays. closeArrayNewArray ends it and opens the second.
   */
  protected final String quoteNewStringArray
    = "\", new String[] {";

  protected final String indentQuoteLine
    = lineSeparator + "    \"";

  protected final String quoteCommaEnd
    = "\",";

  /**
   * Separates the column-name array from the value-expression array of an Insert.
   */
  protected final String closeArrayNewArray
    = lineSeparator + "  }, new String[] {";

  protected final String indentQuoteB
    = lineSeparator + "    \"";

  protected final String quoteCommaEndB
    = "\",";

  /**
   * Ends with "_", and evaluateValuesCallBlock starts with "_evaluateValues", so the caller puts a
   * name between them. With the name q this yields "_q_evaluateValues(values);".
   */
  protected final String evaluateValuesHeaderA
    = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] values) {" + lineSeparator + "      _";

  /**
   * The anonymous Insert delegates to the <name>_evaluateValues method generated after it, passing
   * the values array to fill.
   */
  protected final String evaluateValuesCallBlock
    = "_evaluateValues(values);" + lineSeparator + "    }";

  protected final String closeAnonClassLineB
    = lineSeparator + "  };";

  protected final String indentTwoD
    = lineSeparator + "  ";

  /**
   * Together with the name and evaluateValuesSignature, this must give the same method name that
   * the evaluateValuesHeaderA call produces, or the generated call does not resolve.
   */
  protected final String privateVoidPrefix
    = lineSeparator + "  private void _";

  protected final String evaluateValuesSignature
    = "_evaluateValues(Object[] values) {";

  protected final String valuesIndexPrefix
    = lineSeparator + "    values[ ";

  protected final String valuesIndexAssign
    = " ] = ";

  /**
   * The semicolon goes on a new line so that an inserted value expression ending in a line comment
   * still ends its assignment.
   */
  protected final String semicolonM
    = lineSeparator + ";";

  protected final String closeBraceIndentLine
    = lineSeparator + "  }";

  protected final String newlineBA
    = lineSeparator;

  protected final String commentLinePrefixE
    = lineSeparator + "  // ";

  protected final String publicUpdateField
    = lineSeparator + "  public Update ";

  protected final String newUpdateStart
    = " = new Update( \"";

  protected final String quoteCommaJ
    = "\", ";

  protected final String newlineBB
    = lineSeparator;

  protected final String spaceZ
    = " ";

  protected final String commaSpaceAO
    = lineSeparator + ", ";

  protected final String nullCommaD
    = "null, ";

  protected final String quoteOnlyF
    = "\"";

  protected final String quoteCommaK
    = "\", \"";

  protected final String quoteNewStringArray2
    = "\", new String[][] {";

  protected final String rowOpenBrace
    = lineSeparator + "    { ";

  protected final String quoteOnlyG
    = "\"";

  protected final String quoteCommaL
    = "\", ";

  protected final String rowCloseBrace
    = " },";

  /**
   * Same naming scheme as evaluateValuesHeaderA, but with the key and update arrays. The name the
   * caller inserts must match the one used with privateVoidPrefixB.
   */
  protected final String evaluateValuesHeaderB
    = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] keyValues, Object[][] updateValues) {" + lineSeparator + "      _";

  protected final String evaluateValuesCallBlockB
    = "_evaluateValues(keyValues, updateValues);" + lineSeparator + "    }";

  protected final String closeAnonClassLineC
    = lineSeparator + "  };";

  protected final String indentTwoE
    = lineSeparator + "  ";

  protected final String privateVoidPrefixB
    = lineSeparator + "  private void _";

  /**
   * Completes the private method that the evaluateValuesHeaderB call delegates to. Its parameter
   * list must match the arguments in evaluateValuesCallBlockB.
   */
  protected final String keyValueTableInit
    = "_evaluateValues(Object[] keyValues, Object[][] updateValues) {";

    protected final String keyValueSpace = " ";
    /**
     * With keyValueAssign these produce "    keyValues[ k ] = v", one entry per line.
     */
    protected final String keyValuesOpen = lineSeparator + "    keyValues[ ";
    protected final String keyValueAssign = " ] = ";
    /**
     * The closing semicolon is placed on a line of its own.
     */
    protected final String keyValueEnd = lineSeparator + ";";
    /**
     * With the index separator these produce "    updateValues[ i ][ j ] = v".
     */
    protected final String updateValuesOpen = lineSeparator + "    updateValues[ ";
    protected final String updateValueIndexSeparator = " ][ ";
    protected final String updateValueAssign = " ] = ";
    protected final String updateValueEnd = lineSeparator + ";";
    protected final String valuesBlockClose = lineSeparator + "  }";
    protected final String textFilesStart = lineSeparator;

    protected final String textFileComment = lineSeparator + "  // ";
    protected final String textFileDeclaration = lineSeparator + "  public TextFile ";
    /**
     * Produces new TextFile( this, "name", ... ); the name is written between this and
     * textFileNameEnd.
     */
    protected final String textFileConstructor = " = new TextFile( this, \"";
    protected final String textFileNameEnd = "\", ";
    protected final String textFileCharsetStart = ", \"";
    protected final String textFileCharsetEnd = "\"";
    /**
     * A URL value is wrapped as createURL_xjal("...").
     */
    protected final String textFileUrlStart = "createURL_xjal(\"";
    protected final String textFileUrlEnd = "\")";
    protected final String textFileSeparator = ", ";
    protected final String textFileNull = "null";
    protected final String textFileQuoteOpen = "\"";
    protected final String textFileQuoteClose = "\"";
    protected final String textFileSeparator2 = ", ";
    protected final String textFileEnd = " );";
    protected final String textFileLineEnd = lineSeparator;

    protected final String excelFileComment = lineSeparator + "  // ";
    protected final String excelFileDeclaration = lineSeparator + "  public ExcelFile ";
    protected final String excelFileConstructor = " = new ExcelFile( ";
    /**
     * The owner class name is written before this fragment, giving Owner.this, "name", "...".
     */
    protected final String excelFileOwnerThis = ".this, \"";
    protected final String excelFileNameSeparator = "\", \"";
    protected final String excelFileNameEnd = "\", ";
    protected final String excelFileEnd = " );";
    protected final String excelFileLineEnd = lineSeparator;

    protected final String elementDescriptorsIndent = lineSeparator + "  ";
    protected final String elementDescriptorsDeclaration = lineSeparator + "  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ";
    /**
     * The class name is written before this fragment, e.g. createElementDescriptors( Main.class );
     */
    protected final String elementDescriptorsEnd = ".class );" + lineSeparator + "  ";
    protected final String elementDescriptorsGetterIndent = lineSeparator + "  ";
    protected final String elementDescriptorsGetter = lineSeparator + "  @Override" + lineSeparator + "  public Map<String, IElementDescriptor> getElementDesciptors() {" + lineSeparator + "    return elementDesciptors_xjal;" + lineSeparator + "  }";

    protected final String variableComment = lineSeparator + "  // ";
    protected final String variableIndent = lineSeparator + "  ";
    protected final String variableModifierSpace = " ";
    protected final String variableStatic = "static ";
    protected final String variableFinal = "final ";
    protected final String variableTransient = "transient ";
    protected final String variableBreak = lineSeparator;
    protected final String variableTypeSpace = " ";
    protected final String variableBreak2 = lineSeparator;
    protected final String variableDefaultType = "Object";
    protected final String variableNameSpace = " ";
    protected final String variableAssign = " = ";
    protected final String variableBreak3 = lineSeparator;
    protected final String variableSpace = " ";
    protected final String variableEnd = ";";
    protected final String variableAssign2 = " = ";
    /**
     * A trailing // comment must be last on its line, so a line end has to follow whatever text
     * comes after it.
     */
    protected final String variableEndWithComment = "; // ";
    protected final String variableEnd2 = ";";
    protected final String variableLineEnd = lineSeparator;

    protected final String collectionComment = lineSeparator + "  // ";
    protected final String collectionIndent = lineSeparator + "  ";
    protected final String collectionModifierSpace = " ";
    protected final String collectionStatic = "static ";
    protected final String collectionBreak = lineSeparator;
    protected final String collectionTypeSpace = " ";
    protected final String collectionTypeArgumentsOpen = "<";
    protected final String collectionBreak2 = lineSeparator;
    protected final String collectionSpace = " ";
    protected final String collectionTypeArgumentSeparator = ", ";
    protected final String collectionBreak3 = lineSeparator;
    protected final String collectionSpace2 = " ";
    protected final String collectionDefaultElementType = "Object";
    protected final String collectionTypeArgumentsClose = ">";
    protected final String collectionNameSpace = " ";
    /**
     * The collection type and its type arguments go between this and the empty constructor call,
     * e.g. = new ArrayList<Object>();
     */
    protected final String collectionAssignNew = " = new ";
    protected final String collectionConstructorEnd = "();";
    protected final String collectionLineEnd = lineSeparator;

    protected final String functionComment = lineSeparator + "  // ";
    protected final String functionBreak = lineSeparator;
    protected final String functionIndent = lineSeparator + "  ";
    protected final String functionModifierSpace = " ";
    protected final String functionStatic = "static ";
    protected final String functionBreak2 = lineSeparator;
    protected final String functionSpace = " ";
    protected final String functionBreak3 = lineSeparator;
    protected final String functionVoidType = "void";
    protected final String functionNameSpace = " ";
    protected final String functionParametersOpen = "( ";
    protected final String functionBodyOpen = " ) { ";
    protected final String functionBreak4 = lineSeparator;
    protected final String functionBreak5 = lineSeparator;
    protected final String functionSpace2 = " ";
    protected final String functionBodyClose = lineSeparator + "  }";

    protected final String tableFunctionComment = lineSeparator + "  // ";
    protected final String tableFunctionBreak = lineSeparator;
    protected final String tableFunctionArgumentsIndent = lineSeparator + "  ";
    /**
     * A name such as tf yields a static field _tf_Arguments_xjal initialised by a static method of
     * the same name. Java allows a field and a method to share a name.
     */
    protected final String tableFunctionArgumentsDeclaration = lineSeparator + "  private final static double[] _";
    protected final String tableFunctionArgumentsAssign = "_Arguments_xjal = _";
    protected final String tableFunctionArgumentsEnd = "_Arguments_xjal();";
    protected final String tableFunctionArgumentsMethodIndent = lineSeparator + "  ";
    protected final String tableFunctionArgumentsMethodDeclaration = lineSeparator + "  private final static double[] _";
    protected final String tableFunctionArgumentsMethodBody = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String tableFunctionArgumentSeparator = ", ";
    protected final String tableFunctionArgumentsMethodEnd = " };" + lineSeparator + "  }";
    protected final String tableFunctionValuesIndent = lineSeparator + "  ";
    protected final String tableFunctionValuesDeclaration = lineSeparator + "  private final static double[] _";
    protected final String tableFunctionValuesAssign = "_Values_xjal = _";
    protected final String tableFunctionValuesEnd = "_Values_xjal();";
    protected final String tableFunctionValuesMethodIndent = lineSeparator + "  ";
    protected final String tableFunctionValuesMethodDeclaration = lineSeparator + "  private final static double[] _";
    protected final String tableFunctionValuesMethodBody = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String tableFunctionValueSeparator = ", ";
    protected final String tableFunctionValuesMethodEnd = " };" + lineSeparator + "  }";
    /**
     * The doubled line separator leaves a blank line before the Javadoc.
     */
    protected final String tableFunctionJavadocOpen = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String tableFunctionJavadocClose = lineSeparator + "   */" + lineSeparator + "  ";
    protected final String tableFunctionModifierSpace = " ";
    protected final String tableFunctionStatic = "static ";
    protected final String tableFunctionType = "final TableFunction ";
    /**
     * The suffixes here must match the declarations above: name tf gives new TableFunction(
     * _tf_Arguments_xjal, _tf_Values_xjal, ... ). Renaming a suffix in only one place breaks the
     * generated code.
     */
    protected final String tableFunctionConstructor = " = new TableFunction( _";
    protected final String tableFunctionArgumentsReference = "_Arguments_xjal, _";
    protected final String tableFunctionValuesReference = "_Values_xjal, ";
    protected final String tableFunctionOptionsIndent = lineSeparator + "       ";
    protected final String tableFunctionOptionSeparator = ", ";
    protected final String tableFunctionOptionSeparator2 = ", ";
    protected final String tableFunctionOptionSeparator3 = ",";
    protected final String tableFunctionOptionsIndent2 = lineSeparator + "       ";
    protected final String tableFunctionEnd = " );";
    protected final String tableFunctionPlainType = "TableFunction ";
    protected final String tableFunctionPlainEnd = ";";
    protected final String tableFunctionMethodIndent = lineSeparator + "  ";
    protected final String tableFunctionMethodIndent2 = lineSeparator + "  ";
    protected final String tableFunctionMethodModifierSpace = " ";
    protected final String tableFunctionMethodStatic = "static ";
    protected final String tableFunctionMethodType = "final double ";
    /**
     * Name tf gives an accessor of the form final double tf( double x ) { return tf.get( x ); }.
     */
    protected final String tableFunctionMethodParameters = "( double x ) { return ";
    protected final String tableFunctionMethodBody = ".get( x ); }";

    protected final String distributionComment = lineSeparator + "  // ";
    protected final String distributionArgumentsIndent = lineSeparator + "  ";
    protected final String distributionArgumentsDeclaration = lineSeparator + "  private final static double[] _";
    protected final String distributionArgumentsAssign = "_Arguments_xjal = _";
    protected final String distributionArgumentsEnd = "_Arguments_xjal();";
    protected final String distributionArgumentsMethodIndent = lineSeparator + "  ";
    protected final String distributionArgumentsMethodDeclaration = lineSeparator + "  private final static double[] _";
    protected final String distributionArgumentsMethodBody = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String distributionArgumentSeparator = ", ";
    protected final String distributionArgumentsMethodEnd = " };" + lineSeparator + "  }";
    protected final String distributionValuesIndent = lineSeparator + "  ";
    protected final String distributionValuesDeclaration = lineSeparator + "  private final static double[] _";
    protected final String distributionValuesAssign = "_Values_xjal = _";
    protected final String distributionValuesEnd = "_Values_xjal();";
    protected final String distributionValuesMethodIndent = lineSeparator + "  ";
    protected final String distributionValuesMethodDeclaration = lineSeparator + "  private final static double[] _";
    protected final String distributionValuesMethodBody = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String distributionValueSeparator = ", ";
    protected final String distributionValuesMethodEnd = " };" + lineSeparator + "  }";
    protected final String distributionOptionValuesIndent = lineSeparator + "  ";
    protected final String distributionOptionValuesDeclaration = lineSeparator + "  private final static ";
    /**
     * The option type name is written between the modifiers and this fragment, e.g. private final
     * static Opt[] _d_Values_xjal = _d_Values_xjal();
     */
    protected final String distributionOptionValuesArray = "[] _";
    protected final String distributionOptionValuesAssign = "_Values_xjal = _";
    protected final String distributionOptionValuesEnd = "_Values_xjal();";
    protected final String distributionOptionValuesMethodIndent = lineSeparator + "  ";
    protected final String distributionOptionValuesMethodDeclaration = lineSeparator + "  private final static ";
    protected final String distributionOptionValuesMethodArray = "[] _";
    protected final String distributionOptionValuesMethodBody = "_Values_xjal() {" + lineSeparator + "    return new ";
    protected final String distributionOptionValuesArrayOpen = "[] { ";
    protected final String distributionOptionValueSeparator = ", ";
    protected final String distributionOptionValueSeparator2 = ", ";
    protected final String distributionOptionValuesMethodEnd = " };" + lineSeparator + "  }";
    // Initializer block that fails at model start when the options of a custom distribution are missing
    protected final String distributionUndefinedOptionsStart = lineSeparator + "  {" + lineSeparator + "    if (true) throw new RuntimeException(\"ERROR in model: custom distribution ";
    /**
     * The start fragment wraps the throw in if (true) because Java rejects an initializer block
     * that cannot complete normally. This end closes the message string and the block.
     */
    protected final String distributionUndefinedOptionsEnd = " has undefined options list and/or options\");" + lineSeparator + "  }";
    protected final String distributionOptionArgumentsIndent = lineSeparator + "  ";
    protected final String distributionOptionArgumentsDeclaration = lineSeparator + "  private final static ";
    protected final String distributionOptionArgumentsArray = "[] _";
    protected final String distributionOptionArgumentsAssign = "_Arguments_xjal = _";
    protected final String distributionOptionArgumentsEnd = "_Arguments_xjal();";
    protected final String distributionOptionArgumentsMethodIndent = lineSeparator + "  ";
    protected final String distributionOptionArgumentsMethodDeclaration = lineSeparator + "  private final static ";
    protected final String distributionOptionArgumentsMethodArray = "[] _";
    protected final String distributionOptionArgumentsMethodBody = "_Arguments_xjal() {" + lineSeparator + "    return new ";
    protected final String distributionOptionArgumentsArrayOpen = "[] { ";
    /**
     * Qualifies each option element with its type name, e.g. Opt.A.
     */
    protected final String distributionOptionArgumentDot = ".";
    protected final String distributionOptionArgumentSeparator = ", ";
    protected final String distributionOptionArgumentsMethodEnd = " };" + lineSeparator + "  }";
    protected final String distributionFrequenciesIndent = lineSeparator + "  ";
    protected final String distributionFrequenciesDeclaration = lineSeparator + "  private final static double[] _";
    /**
     * Frequencies reuse the _Values_xjal suffix of the values and option values fragments. At most
     * one of these may be emitted for a given name, or the generated class declares the same
     * member twice.
     */
    protected final String distributionFrequenciesAssign = "_Values_xjal = _";
    protected final String distributionFrequenciesEnd = "_Values_xjal();";
    protected final String distributionFrequenciesMethodIndent = lineSeparator + "  ";
    protected final String distributionFrequenciesMethodDeclaration = lineSeparator + "  private final static double[] _";
    protected final String distributionFrequenciesMethodBody = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String distributionFrequencySeparator = ", ";
    protected final String distributionFrequenciesMethodEnd = " };" + lineSeparator + "  }";
    protected final String distributionJavadocOpen = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String distributionJavadocClose = lineSeparator + "   */";
    protected final String distributionDeclaration = lineSeparator + "  public ";
    protected final String distributionNameSpace = " ";
    protected final String distributionAssignNew = " = new ";
    protected final String distributionConstructorOpen = "( ";
    /**
     * Name d gives new Type( _d_Arguments_xjal, _d_Values_xjal ); the prefixes and suffixes must
     * agree with the array declarations.
     */
    protected final String distributionArgumentsPrefix = "_";
    protected final String distributionArgumentsReference = "_Arguments_xjal, _";
    protected final String distributionValuesReference = "_Values_xjal";
    protected final String distributionOptionArgumentsPrefix = "_";
    protected final String distributionOptionArgumentsReference = "_Arguments_xjal, _";
    protected final String distributionOptionValuesReference = "_Values_xjal, ";
    protected final String distributionFrequenciesPrefix = "_";
    protected final String distributionFrequenciesReference = "_Values_xjal";
    protected final String distributionConstructorEnd = " );";
    protected final String distributionFieldDeclaration = lineSeparator + "  public ";
    protected final String distributionFieldNameSpace = " ";
    protected final String distributionFieldEnd = ";";
    protected final String distributionBreak = lineSeparator;
    protected final String distributionGetterDeclaration = lineSeparator + "  public ";
    protected final String distributionGetterNameSpace = " ";
    protected final String distributionGetterBody = "() { return ";
    protected final String distributionGetterDot = ".";
    protected final String distributionGetterCallOpen = "(";
    protected final String distributionGetterEnd = "); }";
    protected final String distributionRandomGetterDeclaration = lineSeparator + "  public static ";
    protected final String distributionRandomGetterNameSpace = " ";
    /**
     * The generated method is static, so whatever is written before the dot must be reachable
     * without an instance.
     */
    protected final String distributionRandomGetterBody = "( Random rng ) { return ";
    protected final String distributionRandomGetterDot = ".";
    protected final String distributionRandomGetterEnd = "( rng ); }";
    protected final String distributionLineEnd = lineSeparator;

    protected final String scheduleDeclaration = lineSeparator + "  public ";
    protected final String scheduleNameSpace = " ";
    protected final String scheduleAssignNew = " = new ";
    /**
     * The first constructor argument is always this, on its own line.
     */
    protected final String scheduleConstructorOpen = "(" + lineSeparator + "    this, ";
    protected final String scheduleArgumentSeparator1 = ", ";
    protected final String scheduleArgumentSeparator2 = ", ";
    protected final String scheduleArgumentSeparator3 = ", ";
    protected final String scheduleArgumentSeparator4 = ", ";
    protected final String scheduleArgumentSeparator5 = ", ";
    /**
     * Schedules call the array builders inside the constructor instead of caching them in static
     * fields, so each construction gets new arrays. Name s gives , _s_Starts_xjal(),
     * _s_Ends_xjal(), or null in place of the ends.
     */
    protected final String scheduleStartsPrefix = ", _";
    protected final String scheduleStartsCall = "_Starts_xjal(), ";
    protected final String scheduleEndsPrefix = "_";
    protected final String scheduleEndsCall = "_Ends_xjal()";
    protected final String scheduleNoEnds = "null";
    protected final String scheduleValuesPrefix = ", _";
    /**
     * The values call is always followed by the literal false, then either null or
     * _s_ExceptionsAnnually_xjal().
     */
    protected final String scheduleValuesCall = "_Values_xjal(), false, ";
    protected final String scheduleNoExceptions = "null";
    protected final String scheduleExceptionsPrefix = "_";
    protected final String scheduleExceptionsCall = "_ExceptionsAnnually_xjal()";
    protected final String scheduleArgumentSeparator6 = ", ";
    protected final String scheduleTrueArgument = "true, ";
    protected final String scheduleArgumentSeparator7 = ", ";
    protected final String scheduleConstructorEnd = " );";
    protected final String scheduleValueGetterDeclaration = lineSeparator + "  public ";
    protected final String scheduleValueGetterNameSpace = " ";
    protected final String scheduleValueGetterBody = "() {" + lineSeparator + "    return ";
    protected final String scheduleValueGetterEnd = ".getValue();" + lineSeparator + "  }";
    protected final String scheduleUnitsGetterDeclaration = lineSeparator + "  public Double ";
    protected final String scheduleUnitsGetterParametersOpen = "( ";
    protected final String scheduleUnitsGetterBody = " _units ) {" + lineSeparator + "    return ";
    protected final String scheduleUnitsGetterEnd = ".getValue( _units );" + lineSeparator + "  }";
    protected final String scheduleStartsIndent = lineSeparator + "  ";
    protected final String scheduleStartsDeclaration = lineSeparator + "  private static long[] _";
    protected final String scheduleStartsBody = "_Starts_xjal() {" + lineSeparator + "    return new long[] { ";
    /**
     * The L makes the preceding start a long literal. Without it, a value outside the int range,
     * such as 3000000000, does not compile.
     */
    protected final String scheduleStartSeparator = "L, ";
    protected final String scheduleStartSeparator2 = ", ";
    protected final String scheduleStartsEnd = "};" + lineSeparator + "  }";
    protected final String scheduleEndsIndent = lineSeparator + "  ";
    protected final String scheduleEndsDeclaration = lineSeparator + "  private static long[] _";
    protected final String scheduleEndsBody = "_Ends_xjal() {" + lineSeparator + "    return new long[] { ";
    /**
     * Same long-literal suffix as for starts.
     */
    protected final String scheduleEndSeparator = "L, ";
    protected final String scheduleEndSeparator2 = ", ";
    protected final String scheduleEndsEnd = "};" + lineSeparator + "  }";
    protected final String scheduleValuesIndent = lineSeparator + "  ";
    protected final String scheduleValuesDeclaration = lineSeparator + "  private static Object[] _";
    protected final String scheduleValuesBody = "_Values_xjal() {" + lineSeparator + "    return new Object[] { ";
    protected final String scheduleValueSeparator = ", ";
    protected final String scheduleValueSeparator2 = ", ";
    protected final String scheduleValuesEnd = "};" + lineSeparator + "  }";
    protected final String scheduleExceptionsIndent = lineSeparator + "  ";
    protected final String scheduleExceptionsDeclaration = lineSeparator + "  private static boolean[] _";
    protected final String scheduleExceptionsBody = "_ExceptionsAnnually_xjal() {" + lineSeparator + "    return new boolean[] { ";
    protected final String scheduleExceptionSeparator = ", ";
    protected final String scheduleExceptionsEnd = "};" + lineSeparator + "  }";
    protected final String scheduleLineEnd = lineSeparator;

    protected final String dataSetComment = lineSeparator + "  // ";
    protected final String dataSetArrayJavadocOpen = lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String dataSetArrayJavadocLine = lineSeparator + "   * ";
    protected final String dataSetArrayJavadocClose = lineSeparator + "   */";
    protected final String dataSetArrayIndent = lineSeparator + "  ";
    protected final String dataSetArrayDeclaration = lineSeparator + "  public DataSet[] _ds_";
    /**
     * Produces a field declaration followed by an instance initializer block that allocates the
     * array and fills it in a loop.
     */
    protected final String dataSetArrayInitializerOpen = ";" + lineSeparator + "  {" + lineSeparator + "    _ds_";
    protected final String dataSetArrayAssign = " = new DataSet[ ";
    protected final String dataSetArrayLoopOpen = " ];" + lineSeparator + "    for (int _i = 0; _i < _ds_";
    /**
     * The copy into _idx is needed because the anonymous updater can capture only final or
     * effectively final locals, and _i changes on every pass.
     */
    protected final String dataSetArrayLoopBody = ".length; _i++) {" + lineSeparator + "      final int _idx = _i;" + lineSeparator + "      _ds_";
    protected final String dataSetArrayElementAssign = "[ _i ] = new DataSet( ";
    /**
     * The updater returns early when time() equals the time of the last added point, so at most
     * one point is added per model time. The NaN start compares unequal to every time, so the
     * first update always adds.
     */
    protected final String dataSetArrayUpdaterOpen = ", new DataUpdater_xjal() {" + lineSeparator + "        double _lastUpdateTime = Double.NaN;" + lineSeparator + "        @Override" + lineSeparator + "        public void update( DataSet _d ) {" + lineSeparator + "          if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "          _d.add( time(), ";
    /**
     * A plain this inside the anonymous updater would mean the updater itself, so the owner class
     * name is written before this fragment to reach the enclosing object, e.g.
     * Main.this.field.getData()[ _idx ].
     */
    protected final String dataSetArrayOwnerThis = ".this.";
    protected final String dataSetArrayUpdaterEnd = ".getData()[ _idx ] );" + lineSeparator + "          _lastUpdateTime = time();" + lineSeparator + "        }";
    protected final String dataSetArrayInitializerClose = lineSeparator + "      } );" + lineSeparator + "    }" + lineSeparator + "  }";
    protected final String dataSetJavadocOpen = lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String dataSetJavadocClose = lineSeparator + "   */";
    protected final String dataSetIndent = lineSeparator + "  ";
    protected final String dataSetDeclaration = lineSeparator + "  public DataSet _ds_";
    protected final String dataSetAssign = " = new DataSet( ";
    protected final String dataSetUpdaterOpen = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateTime = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( DataSet _d ) {" + lineSeparator + "      if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "      _d.add( time(), ";
    /**
     * The owner class name is written before this fragment for the same reason as in the array
     * form: inside the updater, this is the updater.
     */
    protected final String dataSetOwnerThis = ".this.";
    protected final String dataSetUpdaterEnd = " );" + lineSeparator + "      _lastUpdateTime = time();" + lineSeparator + "    }";
    protected final String dataSetClose = lineSeparator + "  } );";
    protected final String xyDataSetIndent = lineSeparator + "  ";
    protected final String xyDataSetDeclaration = lineSeparator + "  public DataSet ";
    protected final String xyDataSetAssign = " = new DataSet( ";
    /**
     * Like the time-based updater, but it skips while the x value equals the last recorded x. NaN
     * makes the first call always add a point.
     */
    protected final String xyDataSetUpdaterOpen = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( DataSet _d ) {" + lineSeparator + "      if ( ";
    protected final String xyDataSetUpdaterCheck = " == _lastUpdateX ) { return; }";
    protected final String xyDataSetAdd = lineSeparator + "      _d.add( ";
    protected final String xyDataSetXPrefix = "_";
    protected final String xyDataSetXCall = "_XValue()";
    protected final String xyDataSetYPrefix = ", _";
    /**
     * Name n gives _d.add( _n_XValue(), _n_YValue() ); then records the last x.
     */
    protected final String xyDataSetYCall = "_YValue() );" + lineSeparator + "      _lastUpdateX = ";
    protected final String xyDataSetUpdaterEnd = ";" + lineSeparator + "    }";
    protected final String xyDataSetClose = lineSeparator + "  } );";

  // x-value getter
  protected final String javadocOpenUi = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  /**
   * The text inserted between javadocOpenUi and this string ends up inside a generated javadoc
   * comment, between <i> tags.
   */
  protected final String javadocCloseUi = "</i>" + lineSeparator + "   */";
  protected final String indentUi = lineSeparator + "  ";
  protected final String privateDoubleXField = lineSeparator + "  private double _";
  protected final String xValueGetterStart = "_XValue() {" + lineSeparator + "    return ";
  protected final String lineBreakAfterXReturn = lineSeparator;
  protected final String spaceAfterXReturn = " ";
  /**
   * The semicolon goes on its own line so it stays outside a // comment that may end the inserted
   * expression. Otherwise the generated getter would not compile.
   */
  protected final String closeXGetter = lineSeparator + ";" + lineSeparator + "  }";

  // y-value getter
  protected final String javadocOpenY = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseY = "</i>" + lineSeparator + "   */";
  protected final String indentY = lineSeparator + "  ";
  protected final String privateDoubleYField = lineSeparator + "  private double _";
  protected final String yValueGetterStart = "_YValue() {" + lineSeparator + "    return ";
  protected final String lineBreakAfterYReturn = lineSeparator;
  protected final String spaceAfterYReturn = " ";
  /**
   * This differs from closeXGetter only by the trailing line separator.
   */
  protected final String closeYGetter = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator;

  // DataSet
  protected final String dataSetDecl = lineSeparator + "  public DataSet ";
  /**
   * Arguments go after this opening. dataUpdaterStart begins with " new" and no comma, so it can
   * be the first argument here.
   */
  protected final String dataSetInit = " = new DataSet( ";

  // StatisticsDiscrete
  protected final String statisticsDiscreteDecl = lineSeparator + "  public StatisticsDiscrete ";
  protected final String statisticsDiscreteInit = " = new StatisticsDiscrete(";

  // StatisticsContinuous
  protected final String statisticsContinuousDecl = lineSeparator + "  public StatisticsContinuous ";
  protected final String statisticsContinuousInit = " = new StatisticsContinuous(";

  // DataUpdater
  protected final String dataUpdaterStart = " new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" +
                        lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
  protected final String updateMethodStart = " _d ) {" + lineSeparator + "      if ( ";
  /**
   * The generated _lastUpdateX starts as Double.NaN, and NaN == x is false for every x. The first
   * update therefore always adds a point, and later calls with an unchanged x return without
   * adding.
   */
  protected final String updateSkipCheck = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  protected final String xValueCallSuffix = "_Value()";
  /**
   * When it is used, time() becomes an extra argument to _d.add after the value getter call.
   */
  protected final String timeCallSuffix = ", time()";
  /**
   * The expression inserted after this string is stored as the last x. It should be the same
   * expression used in the skip check, or repeated calls would no longer be filtered.
   */
  protected final String updateLastXAssign = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updateMethodEnd = ";" + lineSeparator + "    }";
  /**
   * This closes the anonymous updater and the constructor call with " } );". It then starts the
   * javadoc of the next getter after a blank line.
   */
  protected final String closeUpdaterAndOpenDoc = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseZ = "</i>" + lineSeparator + "   */";

  // value getter
  protected final String indentZ = lineSeparator + "  ";
  protected final String privateDoubleZField = lineSeparator + "  private double _";
  protected final String valueGetterStart = "_Value() {" + lineSeparator + "    return ";
  protected final String lineBreakAfterZReturn = lineSeparator;
  protected final String spaceAfterZReturn = " ";
  protected final String closeZGetter = lineSeparator + ";" + lineSeparator + "  }";
  protected final String closeParenSemicolon2 = ");";

  // Histogram2DData
  protected final String indentW = lineSeparator + "  ";
  protected final String protectedStaticDoubleArrayDecl = lineSeparator + "  protected static double[] _";
  /**
   * The name inserted before this string must match the one that envelopesSuffix later rebuilds.
   * Elements are joined with commaSpace2 and closed by arrayInitClose.
   */
  protected final String envelopesArrayInit = "_envelopes = new double[] {";
  protected final String commaSpace2 = ", ";
  protected final String arrayInitClose = "};";
  protected final String histogram2DDataDecl = lineSeparator + "  public Histogram2DData ";
  protected final String histogram2DDataInit = " = new Histogram2DData( ";
  protected final String commaSpaceH2 = ", ";
  protected final String lineBreakH2 = lineSeparator;
  protected final String spaceH2 = " ";
  protected final String commaLineH2a = lineSeparator + ", ";
  protected final String lineBreakH2a = lineSeparator;
  protected final String spaceH2a = " ";
  protected final String commaLineH2b = lineSeparator + ", ";
  protected final String commaSpaceH2b = ", ";
  protected final String lineBreakH2b = lineSeparator;
  protected final String spaceH2b = " ";
  protected final String commaLineH2c = lineSeparator + ", ";
  protected final String lineBreakH2c = lineSeparator;
  protected final String spaceH2c = " ";
  protected final String commaLineH2d = lineSeparator + ", ";

  // envelopes argument
  protected final String underscore = "_";
  /**
   * "_" + name + this suffix must spell the static field declared by
   * protectedStaticDoubleArrayDecl + envelopesArrayInit. For example, the name h gives
   * _h_envelopes. nullLiteral is the alternative argument.
   */
  protected final String envelopesSuffix = "_envelopes";
  protected final String nullLiteral = "null";

  // HistogramSmartData
  protected final String histogramSmartDataDecl = lineSeparator + "  public HistogramSmartData ";
  protected final String histogramSmartDataInit = " = new HistogramSmartData( ";
  protected final String commaSpaceHs = ", ";
  protected final String lineBreakHs = lineSeparator;
  protected final String spaceHs = " ";
  protected final String commaLineHs = lineSeparator + ", ";

  // HistogramSimpleData
  protected final String histogramSimpleDataDecl = lineSeparator + "  public HistogramSimpleData ";
  protected final String histogramSimpleDataInit = " = new HistogramSimpleData( ";
  protected final String commaSpaceSs = ", ";
  protected final String lineBreakSs = lineSeparator;
  protected final String spaceSs = " ";
  protected final String commaLineSs = lineSeparator + ", ";
  protected final String lineBreakSs2 = lineSeparator;
  protected final String spaceSs2 = " ";
  protected final String commaLineSs2 = lineSeparator + ", ";
  protected final String commaSpaceSs3 = ", ";
  protected final String commaSpaceSs4 = ", ";
  protected final String commaSpaceSs5 = ", ";

  /**
   * Unlike dataUpdaterStart, the update parameter type here is fixed to HistogramData, and the
   * string starts with a comma because the updater follows earlier constructor arguments.
   */
  protected final String histogramUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( HistogramData _d ) {" + lineSeparator + "      if ( ";
  protected final String histogramSkipCheck = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  /**
   * The call "_" + name + "_Value()" must resolve to the getter emitted with
   * histogramValueGetterStart under the same name.
   */
  protected final String histogramLastXAssign = "_Value() );" + lineSeparator + "      _lastUpdateX = ";
  protected final String histogramUpdaterEnd = ";" + lineSeparator + "    }";
  protected final String closeHistogramUpdaterAndOpenDoc = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseH = "</i>" + lineSeparator + "   */";
  protected final String indentH = lineSeparator + "  ";
  protected final String privateDoubleHField = lineSeparator + "  private double _";
  protected final String histogramValueGetterStart = "_Value() {" + lineSeparator + "    return ";
  protected final String lineBreakHv = lineSeparator;
  protected final String spaceHv = " ";
  protected final String closeHGetter = lineSeparator + ";" + lineSeparator + "  }";

  // x/y data updater
  protected final String closeCallParen = " );";
  /**
   * This starts with a comma, so the updater is never the first constructor argument. The
   * parameter type of update is inserted after this string.
   */
  protected final String dataUpdaterStartX = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
  protected final String updateMethodStartX = " _d ) {" + lineSeparator + "      if ( ";
  protected final String updateSkipCheckX = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( ";
  protected final String underscoreX = "_";
  protected final String xValueCallX = "_XValue()";
  /**
   * The literal 0 is the alternative to the "_" + name + "_XValue()" call as the x argument of
   * _d.add.
   */
  protected final String zeroX = "0";
  protected final String commaSpaceX = ", ";
  protected final String underscoreY = "_";
  protected final String yValueCallY = "_YValue()";
  /**
   * The literal 0 is the alternative to the "_" + name + "_YValue()" call as the y argument.
   */
  protected final String zeroY = "0";
  protected final String updateLastXAssignX = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updateMethodEndX = ";" + lineSeparator + "    }";
  /**
   * The generated getDataXValue override sits in the same anonymous updater, before
   * closeUpdaterAnon ends it.
   */
  protected final String getDataXValueStart = lineSeparator + "    @Override" + lineSeparator + "    public double getDataXValue() {" + lineSeparator + "      return ";
  protected final String closeGetDataXValue = ";" + lineSeparator + "    }";
  protected final String closeUpdaterAnon = lineSeparator + "  } );";

  // x-value getter (second variant)
  protected final String javadocOpenW = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseW = "</i>" + lineSeparator + "   */";
  protected final String indentW2 = lineSeparator + "  ";
  protected final String privateDoubleWField = lineSeparator + "  private double _";
  protected final String xGetterStartW = "_XValue() {" + lineSeparator + "    return ";
  protected final String lineBreakW = lineSeparator;
  protected final String spaceW = " ";
  protected final String closeWGetter = lineSeparator + ";" + lineSeparator + "  }";

  // y-value getter (second variant)
  protected final String javadocOpenV = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseV = "</i>" + lineSeparator + "   */";
  protected final String indentV = lineSeparator + "  ";
  protected final String privateDoubleVField = lineSeparator + "  private double _";
  protected final String yGetterStartV = "_YValue() {" + lineSeparator + "    return ";
  protected final String lineBreakV = lineSeparator;
  protected final String spaceV2 = " ";
  protected final String closeVGetter = lineSeparator + ";" + lineSeparator + "  }";
  protected final String closeCallParen2 = " );";

  // ViewArea
  protected final String indentU = lineSeparator + "  ";
  protected final String lineCommentStart = lineSeparator + "  // ";
  protected final String viewAreaDecl = lineSeparator + "  public ViewArea ";
  protected final String viewAreaInit = " = new ViewArea( this, ";
  protected final String nullViewArg = "null";
  protected final String quoteOpen = "\"";
  protected final String quoteClose = "\"";
  protected final String commaSpaceVa1 = ", ";
  protected final String commaSpaceVa2 = ", ";
  protected final String commaSpaceVa3 = ", ";
  protected final String commaSpaceVa4 = ", ";
  protected final String closeViewAreaCall = " );";

  // _origin_VA
  protected final String originViewAreaDecl = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[";
  protected final String originViewAreaArgs = "]\", 0, 0, ";
  protected final String commaSpaceOr = ", ";
  protected final String closeOriginCall = " );";

  // named view areas
  protected final String indentT = lineSeparator + "  ";
  protected final String namedViewAreaDecl = lineSeparator + "  public ViewArea _";
  /**
   * The view area field is named "_" + name + "_VA". The name between the square brackets is
   * passed as a quoted string.
   */
  protected final String namedViewAreaInit = "_VA = new ViewArea( this, \"[";
  protected final String namedViewAreaArgs = "]\", ";
  protected final String commaSpaceNv1 = ", ";
  protected final String commaSpaceNv2 = ", ";
  protected final String commaSpaceNv3 = ", ";
  protected final String closeNamedViewAreaCall = " );";

  // getViewAreas
  protected final String overrideAnnotation2 = lineSeparator + "  @Override";
  protected final String indentS = lineSeparator + "  ";
  /**
   * With a null map the puts are skipped, but the generated method still returns the count.
   */
  protected final String getViewAreasHeader = lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator + "    if ( _output != null ) {";
  protected final String outputPutOpen = lineSeparator + "      _output.put( \"";
  protected final String outputPutThisDot = "\", this.";
  protected final String closeOutputPut = " );";
  protected final String outputPutOpen2 = lineSeparator + "      _output.put( \"";
  protected final String outputPutThisDot2 = "\", this.";
  protected final String closeOutputPut2 = " );";
  protected final String getViewAreasReturn = lineSeparator + "    }" + lineSeparator + "    return ";
  /**
   * The returned total is the count written before this string plus whatever the superclass
   * reports for the same map.
   */
  protected final String getViewAreasSuperCall = " + super.getViewAreas( _output );" + lineSeparator + "  }";

  // fonts
  protected final String indentR = lineSeparator + "  ";
  protected final String protectedStaticFontDecl = lineSeparator + "  protected static final Font _";
  /**
   * Font fields are named "_" + name + "_Font". They are static final, so their arguments must be
   * constant expressions that need no instance.
   */
  protected final String fontFieldInit = "_Font = ";
  protected final String newFontOpen = "new Font(\"";
  protected final String fontNameSep = "\", ";
  protected final String fontStyleSep = ", ";
  protected final String closeFontCall = " )";
  protected final String semicolonFont = ";";

  // colors
  protected final String indentQ = lineSeparator + "  ";
  protected final String protectedStaticColorDecl1 = lineSeparator + "  protected static final Color ";
  protected final String colorAssign1 = " = ";
  protected final String semicolonColor1 = ";";
  protected final String protectedStaticColorDecl2 = lineSeparator + "  protected static final Color ";
  protected final String colorAssign2 = " = ";
  protected final String semicolonColor2 = ";";
  protected final String protectedStaticColorDecl3 = lineSeparator + "  protected static final Color ";
  protected final String colorAssign3 = " = ";
  protected final String semicolonColor3 = ";";
  protected final String protectedStaticColorDecl4 = lineSeparator + "  protected static final Color ";
  protected final String colorAssign4 = " = ";
  protected final String semicolonColor4 = ";";
  protected final String customColorsDecl = lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  protected static final Pair<String, Color>[] _";
  /**
   * The raw new Pair[] is needed because Java rejects creating an array of Pair<String, Color>.
   * The assignment to the generic array type is unchecked.
   */
  protected final String customColorsInit = "_customColors_xjal = new Pair[] {";
  protected final String customColorPairOpen = lineSeparator + "    new Pair<String, Color>( \"";
  protected final String customColorPairSep = "\", ";
  /**
   * Every pair ends with a comma. A trailing comma is legal in a Java array initializer, so the
   * last pair needs no special case.
   */
  protected final String customColorPairClose = " ),";
  protected final String customColorsClose = lineSeparator + "  };";

  // _SetDynamicParams_xjal
  protected final String javadocOpenP = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseP = "</i>" + lineSeparator + "   */";
  protected final String indentP = lineSeparator + "  ";
  protected final String privateVoidSetDynamicDecl = lineSeparator + "  private void _";
  protected final String setDynamicParamsCall = "_SetDynamicParams_xjal( ";
  /**
   * The emitted body refers to the parameter by the name shape. The optional index parameter is
   * added with indexParamDecl.
   */
  protected final String shapeParamDecl = " shape";
  protected final String indexParamDecl = ", int index";
  protected final String methodOpenBrace = " ) {";
  protected final String closeSetDynamicMethod = lineSeparator + "  }" + lineSeparator + "  ";

  // _ColorRightHandSide
  protected final String indentO = lineSeparator + "  ";
  protected final String privateDoubleOField = lineSeparator + "  private double _";
  protected final String colorRhsSwitchDecl = "_ColorRightHandSide( int _index";
  /**
   * Each case returns directly, so no case falls through. An index with no case reaches the throw
   * after the switch.
   */
  protected final String colorRhsSwitchOpen = " ) {" + lineSeparator + "    switch (_index) {";
  protected final String colorRhsCaseOpen = lineSeparator + "    case ";
  protected final String colorRhsReturn = ": return" + lineSeparator + "      ";
  protected final String lineBreakColorRhs = lineSeparator;
  protected final String spaceColorRhs = " ";
  protected final String semicolonColorRhs = lineSeparator + ";";

  /**
   * The expression inserted after this string must give the number of cases. It appears in the
   * exception message as the size.
   */
  protected final String colorRhsThrowIndex = lineSeparator + "    }" + lineSeparator + "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";
  protected final String closeColorRhsSwitch = ");" + lineSeparator + "  }" + lineSeparator + "  ";

  // protected declarations
  protected final String protectedDecl = lineSeparator + "  protected ";
  protected final String spaceDecl = " ";
  protected final String semicolonDecl = ";";

  // _Visible getter
  protected final String indentM = lineSeparator + "  ";
  protected final String javadocOpenM = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseM = "</i>" + lineSeparator + "   */";
  protected final String indentN = lineSeparator + "  ";
  protected final String privateBooleanVisibleDecl = lineSeparator + "  private boolean _";
  protected final String visibleGetterStart = "_Visible() {" + lineSeparator + "    return ";
  protected final String lineBreakVisible = lineSeparator;
  protected final String spaceVisible = " ";
  protected final String closeVisibleGetter = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";

  // _createShapeWithStaticProperties_xjal
  protected final String javadocOpenL = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseL = "</i>" + lineSeparator + "   */";
  protected final String indentL = lineSeparator + "  ";
  protected final String protectedDeclL = lineSeparator + "  protected ";
  protected final String spaceBeforeUnderscore = " _";
  protected final String createShapeCall = "_createShapeWithStaticProperties_xjal( ";
  protected final String agentParamDecl = "final Agent _a, ";
  /**
   * The body inserted after this declaration must declare a local named shape, because
   * returnShapeClose returns it.
   */
  protected final String indexParamDeclClose = "final int _index ) {";
  protected final String indentK = lineSeparator + "    ";
  protected final String setValueToDefaultCall = ".setValueToDefault();";
  protected final String returnShapeClose = lineSeparator + "    return shape;" + lineSeparator + "  }";

  // _Replication getter
  protected final String javadocOpenJ = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseJ = "</i>" + lineSeparator + "   */";
  protected final String indentJ = lineSeparator + "  ";
  protected final String privateIntField = lineSeparator + "  private int _";
  protected final String replicationGetterStart = "_Replication() {" + lineSeparator + "    return ";
  protected final String lineBreakReplication = lineSeparator;
  protected final String spaceReplication = " ";
  protected final String closeReplicationGetter = lineSeparator + ";" + lineSeparator + "  }";

  // ReplicatedShape and array declarations
  protected final String protectedDeclReplicated = lineSeparator + lineSeparator + "  protected ";
  protected final String replicatedShapeOpen = "ReplicatedShape<";
  protected final String replicatedShapeClose = ">";
  protected final String spaceReplicated = " ";
  protected final String semicolonReplicated = ";";

  protected final String protectedDeclRs = lineSeparator + "  protected ";
  protected final String spaceRs = " ";
  protected final String semicolonRs = ";";
  protected final String privateArrayDecl = lineSeparator + lineSeparator + "  private ";
  protected final String arrayFieldUnderscore = "[] _";
  protected final String publicArrayGetterStart = "_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public ";
  protected final String arrayTypeSpace = "[] ";
  protected final String arrayGetterReturn = "() {" + lineSeparator + "    return _";
  protected final String closeArrayGetter = "_xjal;" + lineSeparator + "  }" + lineSeparator;

  // GISMultiRegion
  protected final String protectedGisMultiRegionDecl = lineSeparator + "  protected GISMultiRegion ";
  /**
   * This ends the protected field declaration and begins a private method, "_" + name + "_xjal()".
   * That method builds a new GISMultiRegion on each call.
   */
  protected final String gisMultiRegionPrivateDecl = ";" + lineSeparator + "  " + lineSeparator + "  private GISMultiRegion _";
  protected final String gisMultiRegionInit = "_xjal() {" + lineSeparator + "    return new GISMultiRegion( \"";
  protected final String gisMultiRegionQuote = "\"";
  protected final String closeGisMultiRegionInit = " );" + lineSeparator + "  }";

  // _createPersistentElements
  protected final String indentG = lineSeparator + "  ";
  protected final String createPersistentElementsDecl = lineSeparator + "  private void _createPersistentElements";
  protected final String createPersistentElementsOpen = "_xjal() {";
  /**
   * Each value gets its own brace block, so many _value locals can be declared in the one
   * generated method without clashing. These blocks are indented with tabs, not spaces.
   */
  protected final String doubleValueBlockStart = lineSeparator + "\t{" + lineSeparator + "\t\tdouble _value = ";
  protected final String tabIndentDouble = lineSeparator + "\t\t";
  protected final String doubleValueBlockEnd = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  /**
   * The speed is always passed with the MPS unit, so the inserted expression is taken in that
   * unit.
   */
  protected final String setMaxSpeedCall = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t}";
  protected final String intValueBlockStart = lineSeparator + "\t{" + lineSeparator + "\t\tint _value = ";
  protected final String tabIndentInt = lineSeparator + "\t\t";
  protected final String spaceInt = " ";
  protected final String intValueBlockEnd = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  /**
   * The int block assigns its _value through setMaxNumberOfTransporters on the object named
   * between intValueBlockEnd and this string.
   */
  protected final String setMaxTransportersCall = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t}";
  protected final String booleanValueBlockStart = lineSeparator + "\t{" + lineSeparator + "\t\tboolean _value = ";
  protected final String tabIndentBoolean = lineSeparator + "\t\t";
  protected final String spaceBoolean = " ";
  protected final String booleanValueBlockEnd = lineSeparator + "\t\t;" + lineSeparator + "\t\t";

	/**
	 * Closes a generated setter whose parameter is named _value, so the setter header that comes
	 * before this must use that name.
	 */
	protected final String bidirectionalSetterEnd =
		".setBidirectional(_value);" + lineSeparator +
		"\t}";

	/**
	 * The line separator comes first, so whatever is appended next starts on a fresh line indented
	 * four spaces.
	 */
	protected final String indent4 =
		lineSeparator + "    ";

	protected final String setEmbeddedObjectPrefix = ".setEmbeddedObject_xjal( ";
	protected final String closeParenStatement = " );";
	protected final String methodEndIndent2 = lineSeparator + "  }" + lineSeparator + "  ";
	protected final String indent2 = lineSeparator + "  ";
	/**
	 * Combined as header + name + xjalMethodSuffix; a name "Foo" gives "private void
	 * _createPersistentElementsFoo_xjal() {".
	 */
	protected final String createPersistentElementsHeader = lineSeparator + "  private void _createPersistentElements";
	protected final String xjalMethodSuffix = "_xjal() {";
	protected final String openBlockIndent4 = lineSeparator + "    {";
	protected final String closeBlockIndent4 = lineSeparator + "    }";
	protected final String indentBeforeStatement = lineSeparator + "    ";
	protected final String setVisibleFalse = ".setVisible( false );";
	protected final String indentBeforeStatement2 = lineSeparator + "    ";
	protected final String assignNewSpace = " = new ";
	protected final String thisArgOpen = "(this, ";
	protected final String argSeparatorA = ", ";
	protected final String argSeparatorB = ", ";
	protected final String constructorBodyOpen = ") {";
	/**
	 * The header ends with "setVisible( _" and the footer starts with "_Visible() );", so a shape
	 * name "rect" between them gives "setVisible( _rect_Visible() );".
	 */
	protected final String updateDynamicPropertiesHeader = lineSeparator +
			"      @Override" + lineSeparator +
			"      public void updateDynamicProperties() {" + lineSeparator +
			"        setVisible( _";
	protected final String updateDynamicPropertiesFooter = "_Visible() );" + lineSeparator +
			"        super.updateDynamicProperties();" + lineSeparator +
			"      }";
	protected final String indentBeforeStatement3 = lineSeparator + "    ";
	/**
	 * Opens an anonymous ReplicatedShape subclass; the element type goes between "<" and ">", and
	 * the same type goes inside "Class<...>".
	 */
	protected final String replicatedShapeAssign = " = new ReplicatedShape<";
	protected final String replicatedShapeClassHeader = ">() {" + lineSeparator +
			"      @Override" + lineSeparator +
			"      public Class<";
	protected final String getShapeClassBody = "> getShapeClass() {" + lineSeparator +
			"        return ";
	/**
	 * The shape class name goes before ".class"; the replication name goes after "return _",
	 * giving e.g. "return _rect_Replication();".
	 */
	protected final String getReplicationBody = ".class;" + lineSeparator +
			"      }" + lineSeparator +
			"    " + lineSeparator +
			"      @Override" + lineSeparator +
			"      public int getReplication() {" + lineSeparator +
			"        return _";
	protected final String getReplicationFooter = "_Replication();" + lineSeparator +
			"      }";
	protected final String overrideMethodHeader = lineSeparator +
			"    " + lineSeparator +
			"      @Override" + lineSeparator +
			"      public ";
	protected final String createShapeWithStaticPropsName = " createShapeWithStaticProperties_xjal( ";
	protected final String agentParamDecl2 = "final Agent _a, ";
	protected final String indexParamEnd = "int index ) {";
	protected final String indentBodyLine = lineSeparator + "        ";
	/**
	 * Builds "_e = _rect_createShapeWithStaticProperties_xjal( _a, index );" for a shape "rect",
	 * with the shape type written before this fragment.
	 */
	protected final String localShapeAssign = " _e = _";
	protected final String createShapeCallPrefix = "_createShapeWithStaticProperties_xjal( ";
	protected final String agentArgument = "_a, ";
	protected final String indexArgument = "index );";
	protected final String hideShapeStatement = lineSeparator + "        _e.setVisible( false );";
	protected final String returnShapeBlock = lineSeparator + "        return _e;" + lineSeparator + "      }";
	protected final String setDynamicPropertiesHeader = lineSeparator +
			"      " + lineSeparator +
			"      @Override" + lineSeparator +
			"      public void setShapeDynamicProperties_xjal( ";
	/**
	 * The shape type goes before " shape"; the name goes after "_", e.g.
	 * "_rect_SetDynamicParams_xjal( shape, index );".
	 */
	protected final String setDynamicPropertiesBody = " shape, int index ) {" + lineSeparator +
			"        _";
	protected final String setDynamicParamsCall2 = "_SetDynamicParams_xjal( shape, index );" + lineSeparator +
			"      }";
	/**
	 * The semicolon ends the assignment that holds the anonymous class expression.
	 */
	protected final String anonymousClassEnd = lineSeparator + "    };";
	protected final String methodClosing = lineSeparator + "  }" + lineSeparator;
	protected final String newlineOnly = lineSeparator;
	protected final String lineCommentPrefix = lineSeparator + "  // ";
	protected final String instantiatePersistentElementsHeader = lineSeparator + "  private void instantiatePersistentElements_xjal() {";
	protected final String indentBlock4b = lineSeparator + "    ";
	protected final String setSearchBoundsPrefix = ".setSearchBounds( ";
	protected final String commaSep1 = ", ";
	protected final String commaSep2 = ", ";
	protected final String commaSep3 = ", ";
	protected final String statementEndSpace = " );";
	protected final String tabIndent = lineSeparator + "\t";
	protected final String assignNewTail = " = new ";
	protected final String openParen = "(";
	/**
	 * Text placed between this and the suffix lands inside a Java string literal, so quotes and
	 * backslashes in it must already be escaped.
	 */
	protected final String quotedArgPrefix = ", \"";
	protected final String quotedArgSuffix = "\", ";
	protected final String closeParenSemicolon = ");";
	protected final String tabIndent2 = lineSeparator + "\t";
	protected final String assignNewTwo = " = new ";
	protected final String thisQuotedOpen = "(this, \"";
	protected final String quotedArgSeparator = "\", ";
	protected final String commaSep4 = ", ";
	protected final String commaSep5 = ", ";
	protected final String commaSep6 = ", ";
	protected final String commaSep7 = ", ";
	protected final String commaSep8 = ", ";
	protected final String commaSep9 = ", ";
	protected final String commaSep10 = ", ";
	protected final String commaSep11 = ", ";
	protected final String commaSep12 = ", ";
	protected final String commaSep13 = ", ";
	protected final String closeParenSemicolon22 = ");";
	protected final String indentBlock4c = lineSeparator + "    ";
	protected final String assignNewThree = " = new ";
	protected final String thisQuotedOpen2 = "(this, \"";
	protected final String quotedArgSeparator2 = "\", ";
	protected final String commaSep14 = ", ";
	protected final String commaSep15 = ", ";
	protected final String commaSep16 = ", ";
	/**
	 * Trailing spaces and tabs are written into the generated line as they are.
	 */
	protected final String closeParenTabs = ");  \t\t\t";
	protected final String tabUnderscore = lineSeparator + "\t_";
	protected final String xjalAssign2 = "_xjal = ";
	protected final String semicolon5 = ";";
	protected final String createPersistentCall = lineSeparator + "    _createPersistentElements";
	protected final String xjalCallSuffix = "_xjal();";
	protected final String initializeCallHeader = lineSeparator + "\t_initialize_";
	protected final String xjalCallSuffix2 = "_xjal();";
	protected final String indentBlock4d = lineSeparator + "    ";
	protected final String initializeCall6 = ".initialize();";
	protected final String indentBlock4e = lineSeparator + "    ";
	protected final String initializeCall22 = ".initialize();";
	protected final String indentBlock4f = lineSeparator + "    ";
	protected final String assignUnderscore3 = " = _";
	protected final String xjalCallSuffix3 = "_xjal();";
	/**
	 * The enclosing class name goes before ".this", so the group is built on the outer instance.
	 */
	protected final String presentationAssignHeader = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String topLevelPresentationArgs = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitializeHeader = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String commaSep17 = ", ";
	protected final String commaSep18 = ", ";
	protected final String defaultLightComment = lineSeparator + "      // default light";
	protected final String indentBlock6 = lineSeparator + "      ";
	protected final String nullFalseTrueArgs = "( null, false, true )";
	protected final String closeParenSpace = " );";
	protected final String setBackgroundColorHeader = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String closeParenSpace2 = " );";
	protected final String setGridColorHeader = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String closeParenSpace3 = " );";
	protected final String indentBlock4g = lineSeparator + "    ";
	protected final String setCameraCall = ".setCamera( ";
	protected final String commaSep19 = ", ";
	protected final String newCamera3DArg = "new Camera3D( ";
	protected final String commaSep20 = ", ";
	protected final String camera3DArgs = ", 300, ";
	protected final String commaSep21 = ", ";
	protected final String camera3DSuffix = " ), false";
	protected final String closeParenSpace4 = " );";
	protected final String methodBlockEnd2 = lineSeparator + "  }";
	protected final String overrideAnnotationBlock = lineSeparator + lineSeparator + "  @Override";
	protected final String memberIndent = lineSeparator + "  ";
	/**
	 * The null guard still lets the method return a count when no map is passed.
	 */
	protected final String getCameras3DHeader = lineSeparator + "  public int getCameras3D(Map<String, Camera3D> _output) {" + lineSeparator + "    if ( _output != null ) {";
	protected final String putCameraOpen = lineSeparator + "      _output.put( \"";
	protected final String putCameraThis = "\", this.";
	protected final String closeParenSpace5 = " );";
	protected final String getCamerasReturnPrefix = lineSeparator + "    }" + lineSeparator + "    return ";
	/**
	 * The returned count is this class's cameras plus those of super.
	 */
	protected final String getCamerasSuperSuffix = " + super.getCameras3D( _output );" + lineSeparator + "  }";
	protected final String presentationAndIconFields = lineSeparator + "  protected ShapeTopLevelPresentationGroup presentation;" + lineSeparator + "  protected ShapeModelElementsGroup icon; ";
	protected final String overrideAnnotationBlock2 = lineSeparator + lineSeparator + "  @Override";
	protected final String indentBlock2p = lineSeparator + "  ";
	protected final String getPresentationShapeMethod = lineSeparator + "  public ShapeTopLevelPresentationGroup getPresentationShape() {" + lineSeparator + "    return presentation;" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
	protected final String indentBlock2d = lineSeparator + "  ";
	protected final String getModelElementsShapeMethod = lineSeparator + "  public ShapeModelElementsGroup getModelElementsShape() {" + lineSeparator + "    return icon;" + lineSeparator + "  }";
	/**
	 * A bare brace at member level is an instance initializer in Java, so its body runs on every
	 * construction.
	 */
	protected final String staticInitOpen = lineSeparator + lineSeparator + "  {";
	/**
	 * The builder is assigned only when the field is null, so an existing value is kept.
	 */
	protected final String ifNullOpen = lineSeparator + "\tif (";
	protected final String ifNullBodyTail = " == null) {" + lineSeparator + "\t\t";
	protected final String tableBuilderAssign = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String buildTableFunctionCall = ").buildTableFunction( " + lineSeparator + "    \t\t";
	protected final String commaSep22 = ", ";
	protected final String commaSep23 = ", ";
	protected final String argsNewlineIndent = "," + lineSeparator + "    \t\t";
	protected final String closeTableCall = " );" + lineSeparator + "    }";
	protected final String ifOpen2 = lineSeparator + "\tif (";
	/**
	 * fillSchedule is emitted only inside the isInitialized() check.
	 */
	protected final String isInitializedBlock = ".isInitialized()) {" + lineSeparator + "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String fillScheduleCall = ").fillSchedule(" + lineSeparator + "\t\t  ";
	protected final String commaNewline2 = "," + lineSeparator + "\t\t  ";
	protected final String classArg = ".class," + lineSeparator + "\t\t  ";
	protected final String commaNewline3 = "," + lineSeparator + "\t\t  ";
	protected final String commaNewline4 = "," + lineSeparator + "\t\t  ";
	/**
	 * The "L" suffix makes the inserted number a long literal; a value "5" gives "5L," so the
	 * inserted text must not carry its own suffix.
	 */
	protected final String lArg = "L," + lineSeparator + "\t\t  ";
	protected final String commaNewline5 = "," + lineSeparator + "\t\t  ";
	protected final String commaNewline6 = "," + lineSeparator + "\t\t  ";
	/**
	 * The final argument is also suffixed with "L" before the call closes.
	 */
	protected final String closeFillSchedule = "L" + lineSeparator + "\t\t  );" + lineSeparator + "    }";
	protected final String ifOpen3 = lineSeparator + "\tif (";
	protected final String nullCheckBrace = " == null) {";
	protected final String indentBlock2e = lineSeparator + "\t\t";
	protected final String tableBuilderAssign2 = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String closeParen2 = ")";
	protected final String buildCustomDistributionOfOptionsCall = ".buildCustomDistributionOfOptions(";
	protected final String classClose = ".class);";
	protected final String indentBlock2f = lineSeparator + "\t\t";
	protected final String tableBuilderAssign3 = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String closeParen3 = ")";
	/**
	 * Opens a quoted string argument, which quoteComma then closes.
	 */
	protected final String buildCustomDistributionCall = ".buildCustomDistribution(" + lineSeparator + "\t\t  \"";
	protected final String quoteComma = "\", ";
	protected final String closeDistributionArgs = lineSeparator + "\t\t);";
	protected final String indentBlockClose = lineSeparator + "    }";
	protected final String methodBlockClose = lineSeparator + "  }";
	/**
	 * The width expression goes after "return "; the next fragment starts with ";" to end that
	 * statement.
	 */
	protected final String getWindowWidthHeader = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowWidth() {" + lineSeparator + "    return ";
	protected final String getWindowHeightHeader = ";" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowHeight() {" + lineSeparator + "    return ";
	protected final String overrideAnnotationBlock3 = ";" + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
	protected final String indentBlock2g = lineSeparator + "  ";
	protected final String onDestroyHeader = lineSeparator + "  public void onDestroy_xjal() {";
	protected final String lineCommentIndent = lineSeparator + "    // ";
	protected final String indentBlock4h = lineSeparator + "    ";
	protected final String destroyCall = ".destroy();";
	protected final String indentBlock4i = lineSeparator + "    ";
	protected final String closeCall = ".close();";
	protected final String indentBlock4j = lineSeparator + "    ";
	protected final String writeFileCall = ".writeFile();";
	protected final String indentBlock4k = lineSeparator + "    ";
	protected final String dot = ".";
	protected final String emptyCallParens = "();";
	protected final String lineCommentIndent2 = lineSeparator + "  // ";
	protected final String forDataSetHeader = lineSeparator + "    for ( DataSet _d : _ds_";
	/**
	 * Loops over a collection named "_ds_" + name and calls destroyUpdater_xjal() on each DataSet.
	 */
	protected final String forDataSetFooter = " ) {" + lineSeparator + "  \t  _d.destroyUpdater_xjal();" + lineSeparator + "    }";
	protected final String dsAssign = lineSeparator + "    _ds_";
	protected final String destroyUpdaterCall = ".destroyUpdater_xjal();";
	protected final String indentBlock4l = lineSeparator + "    ";
	protected final String destroyUpdaterCall2 = ".destroyUpdater_xjal();";
	protected final String indentBlock4m = lineSeparator + "    ";
	protected final String destroyUpdaterCall3 = ".destroyUpdater_xjal();";
	protected final String logToDBCallHeader = lineSeparator + "    logToDB( ";
	protected final String logQuote = ", \"";
	protected final String logEndQuote = "\" );";
	protected final String logToDBCallHeader2 = lineSeparator + "    logToDB( ";
	protected final String logQuote2 = ", \"";
	protected final String logSeparator = " : ";
	protected final String logEndQuote2 = "\" );";
	protected final String superOnDestroyBlock = lineSeparator + "    super.onDestroy_xjal();" + lineSeparator + "  }" + lineSeparator;
	protected final String lineCommentIndent3 = lineSeparator + "  // ";
	protected final String newlineOnly2 = lineSeparator;
	protected final String spaceOnly = " ";
	protected final String lineCommentIndent4 = lineSeparator + "  // ";
	protected final String newlineOnly3 = lineSeparator;
	protected final String indentBlock2h = lineSeparator + "  ";
	protected final String indentBlock2i = lineSeparator + "  ";
	/**
	 * COMMAND_LINE_ARGUMENTS_xjal is set before prepareBeforeExperimentStart_xjal runs, so the
	 * arguments are already stored when that call happens.
	 */
	protected final String mainMethodHeader = lineSeparator + "  public static void main(String[] args) {" + lineSeparator + "    " + lineSeparator + "    COMMAND_LINE_ARGUMENTS_xjal = args;" + lineSeparator + "    prepareBeforeExperimentStart_xjal( ";
	protected final String classArgEnd = ".class );";
	protected final String indentBlock4n = lineSeparator + "    ";
	protected final String exVarDecl = " ex = new ";
	protected final String mainExSetup = "();" + lineSeparator + "    ex.setCommandLineArguments_xjal( args );";
	/**
	 * ex.setup( host ) is emitted before host.launch(), so the experiment is set up before launch.
	 */
	protected final String mainLaunchBlock = " " + lineSeparator + lineSeparator + "    IExperimentHost host = new ExperimentHost( ex );" + lineSeparator + "    " + lineSeparator + "    ex.setup( host );" + lineSeparator + "    " + lineSeparator + "    host.launch();" + lineSeparator + "  }";
	protected final String newlineOnly4 = lineSeparator;
	protected final String indentBlock2j = lineSeparator + "  ";
	/**
	 * defaultReadObject is called first so the serialized fields are restored before the
	 * reassignments that follow.
	 */
	protected final String readObjectHeader = lineSeparator + "  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {" + lineSeparator + "    in.defaultReadObject();";
	protected final String indentBlock4o = lineSeparator + "    ";
	protected final String assignNewFour = " = new ";
	protected final String emptyParensSemicolon = "();";
	protected final String methodBlockClose2 = lineSeparator + "  }";
	protected final String newlineOnly5 = lineSeparator;
	protected final String overrideAnnotation4 = lineSeparator + "  @Override";
	protected final String indentBlock2k = lineSeparator + "  ";
	protected final String initRandomHeader = lineSeparator + "  public void initDefaultRandomNumberGenerator(Engine _e) {";
	/**
	 * This sets an unseeded generator; setSeedPrefix seeds the existing one; randomGenAssign
	 * assigns a custom expression.
	 */
	protected final String setDefaultRandomNew = lineSeparator + "    _e.setDefaultRandomGenerator( new java.util.Random() );";
	protected final String setSeedPrefix = lineSeparator + "    _e.getDefaultRandomGenerator().setSeed( ";
	protected final String closeParenSpace6 = " );";
	protected final String randomGenAssign = lineSeparator + "\tjava.util.Random _g = ";
	protected final String newlineOnly6 = lineSeparator;
	protected final String spaceOnly2 = " ";
	/**
	 * The semicolon sits on its own line, so a trailing // comment in the inserted expression
	 * cannot swallow it.
	 */
	protected final String setRandomGenFooter = lineSeparator + ";\t" + lineSeparator + "    _e.setDefaultRandomGenerator( _g );";
	protected final String methodBlockEndOverride = lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
	protected final String indentBlock2l = lineSeparator + "  ";
	protected final String publicPrefix = lineSeparator + "  public ";
	/**
	 * The root type goes before this; the body returns "new Type( engine, null, null )" plus an
	 * optional anonymous-class body.
	 */
	protected final String createRootSuffix = " createRoot( Engine engine ) {";
	protected final String lineCommentIndent5 = lineSeparator + "    // ";
	protected final String returnNewPrefix = lineSeparator + "    return new ";
	protected final String engineNullArgs = "( engine, null, null )";
	protected final String openBraceSpace = " {";
	protected final String overrideMemberHeader = lineSeparator + "      @Override" + lineSeparator + "      public ";
	protected final String spaceOnly3 = " ";
	protected final String openParenSpace2 = "( ";
	protected final String bodyIndent8 = " ) {" + lineSeparator + "        ";
	protected final String returnKeyword2 = "return ";
	/**
	 * Gives "root_" + name + "_xjal( true", and any further arguments follow before
	 * overrideMethodEnd.
	 */
	protected final String rootPrefix = "root_";
	protected final String xjalTrueArg = "_xjal( true";
	protected final String overrideMethodEnd = " );" + lineSeparator + "      }";
	protected final String blockClose4 = lineSeparator + "    }";
	protected final String semicolon23 = ";";
	/**
	 * The message is placed inside a string literal and needs to be escaped the same way.
	 */
	protected final String throwRuntimeHeader = lineSeparator + "    throw new RuntimeException(\"";
	protected final String throwRuntimeEnd = "\");";
	protected final String methodBlockEnd3 = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
	protected final String indentBlock2m = lineSeparator + "  ";
	protected final String setupRootParamsHeader = lineSeparator + "  public void setupRootParameters( final ";
	protected final String spaceOnly4 = " ";
	protected final String setupRootParamsBody = ", boolean callOnChangeActions ) {" + lineSeparator + "    final ";
	protected final String rootAssign = " root = ";
	/**
	 * Ends the statement and starts a line comment, so the next fragment must begin with a line
	 * separator, as indentBlock4p does.
	 */
	protected final String compatibilityComment = "; // for compatibility";
	protected final String indentBlock4p = lineSeparator + "    ";
	protected final String spaceOnly5 = " ";
	protected final String semicolon3 = ";";
	protected final String indentBlock4q = lineSeparator + "    ";
	protected final String assignSpace = " = ";
	/**
	 * Gives "._" + name + "_DefaultValue_xjal();" after the root class reference, e.g.
	 * "root._speed_DefaultValue_xjal();".
	 */
	protected final String defaultValuePrefix = "._";
	protected final String defaultValueSuffix = "_DefaultValue_xjal();";
	protected final String callOnChangeIf = lineSeparator + "    if (callOnChangeActions) {";

	// The override is read by the field initializers of the new instance, so it is set only
	// while that instance is being constructed.
	public static synchronized CodeTemplates3 create(String lineSep) {
		// Written only while the class lock is held, so two concurrent calls never see each
		// other's separator. A null argument falls back to the system line separator.
		lineSeparatorOverride = lineSep;
		// The separator is captured by the field initializers during this constructor call.
		// Nothing after it rereads the static, so the instance keeps the separator it was built
		// with.
		CodeTemplates3 result = new CodeTemplates3();
		// Cleared so that a later plain construction uses the system separator instead of a stale
		// override.
		lineSeparatorOverride = null;
		return result;
	}

	/**
	 * Several fields below hold equal text but are separate members. Editing one changes only the
	 * output that uses that name.
	 */
	protected final String newlineIndent6 = lineSeparator + "      ";
	protected final String setPrefix = ".set_";
	protected final String openArgsSpace = "( ";
	protected final String elseBranchClose = " );" + lineSeparator + "    } else {";
	protected final String newlineIndent6_2 = lineSeparator + "      ";
	protected final String dot2 = ".";
	protected final String assignOperator = " = ";
	protected final String ifBlockClose = ";" + lineSeparator + "    }";
	protected final String methodEndBlock = lineSeparator + "  }" + lineSeparator + "  ";
	protected final String overrideAnnotation = lineSeparator + "  @Override";
	protected final String newlineIndent2 = lineSeparator + "  ";
	protected final String onBeforeSimulationRunHeader = lineSeparator + "  public void onBeforeSimulationRun( ";
	/**
	 * Text appended after this lands inside a line comment in the generated source. A line break
	 * in it would turn the rest into code.
	 */
	protected final String rootParamCloseComment = " root ) {" + lineSeparator + "    // ";
	protected final String newlineIndent4 = lineSeparator + "    ";
	protected final String lineSeparatorAlias = lineSeparator;
	protected final String space23 = " ";
	protected final String methodEndBlock2 = lineSeparator + "  }" + lineSeparator + "  ";
	protected final String newlineIndent2_2 = lineSeparator + "  ";
	/**
	 * Joined in declaration order with values between, for example "double", "p", "Main" and
	 * "root" give "public double root_p_xjal( final Main root ) {".
	 */
	protected final String publicMethodStart = lineSeparator + "  public ";
	protected final String rootFieldPrefix = " root_";
	protected final String xjalSignaturePrefix = "_xjal( final ";
	protected final String space32 = " ";
	protected final String signatureClose = " ) {";
	protected final String endBlock = lineSeparator + "  }";
	protected final String javadocStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
	protected final String javadocEndOverride = lineSeparator + "   */" + lineSeparator + "  @Override";
	protected final String newlineIndent2_3 = lineSeparator + "  ";
	protected final String setupEngineHeader = lineSeparator + "  public void setupEngine(Engine engine) {";
	/**
	 * Each following engine fragment starts with " );" to close the argument written before it, so
	 * they must be appended in this order. For example, setATOLCallStart + "a" + setRTOLCallStart
	 * + "b" + statementClose yields "engine.setATOL( a );" and "engine.setRTOL( b );" on separate
	 * lines.
	 */
	protected final String setATOLCallStart = lineSeparator + "    engine.setATOL( ";
	protected final String setRTOLCallStart = " );" + lineSeparator + "    engine.setRTOL( ";
	protected final String setTTOLCallStart = " );" + lineSeparator + "    engine.setTTOL( ";
	protected final String setHTOLCallStart = " );" + lineSeparator + "    engine.setHTOL( ";
	protected final String setSolverODECallStart = " );" + lineSeparator + "    engine.setSolverODE( ";
	protected final String setSolverNAECallStart = " );" + lineSeparator + "    engine.setSolverNAE( ";
	protected final String setSolverDAECallStart = " );" + lineSeparator + "    engine.setSolverDAE( ";
	protected final String statementClose = " );";
	protected final String setVMethodsCallStart = lineSeparator + "    engine.setVMethods( ";
	protected final String setSimultaneousEventsModeCallStart = " );" + lineSeparator + "    engine.setSimultaneousEventsSelectionMode( ";
	/**
	 * Closes the previous call and then leaves a blank line before setStartTime in the output.
	 */
	protected final String setStartTimeCallStart = " );" + lineSeparator + lineSeparator + "    engine.setStartTime( ";
	protected final String setTimeUnitCallStart = " );" + lineSeparator + "    engine.setTimeUnit( ";
	protected final String setStartDateCallStart = " );" + lineSeparator + "    engine.setStartDate( ";
	protected final String statementClose2 = " );";
	/**
	 * Unlike the fragments above, this does not close a previous call, so the preceding value must
	 * already be closed by statementClose2.
	 */
	protected final String setStopDateCallStart = lineSeparator + "    engine.setStopDate( ";
	protected final String statementClose3 = " );";
	protected final String setStopTimeCallStart = lineSeparator + "    engine.setStopTime( ";
	protected final String statementClose4 = " );";
	/**
	 * Closes the previous method's body before opening the next doc comment, so no separate
	 * closing brace is needed there.
	 */
	protected final String javadocStart22 = lineSeparator + "  }" + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
	protected final String javadocEndOverride2 = lineSeparator + "   */" + lineSeparator + "  @Override";
	protected final String newlineIndent2_4 = lineSeparator + "  ";
	protected final String setupMethodHeader = lineSeparator + "  public void setup( IExperimentHost _e ) {";
	/**
	 * The name is written between double quotes of a Java string literal. A quote or backslash in
	 * it would end or alter the literal.
	 */
	protected final String setNameCallStart = lineSeparator + "    setName( \"";
	protected final String setNameCallClose = "\" );" + lineSeparator;
	protected final String commentLine = lineSeparator + "    // ";
	protected final String newlineIndent4_2 = lineSeparator + "    ";
	protected final String setSearchBoundsCallStart = ".setSearchBounds( ";
	protected final String argSeparator = ", ";
	protected final String argSeparator2 = ", ";
	protected final String argSeparator3 = ", ";
	protected final String callClose = " );";
	/**
	 * Output indented from here uses a tab, not spaces, so mixed indentation in generated code is
	 * expected.
	 */
	protected final String tabIndent3 = lineSeparator + "\t";
	protected final String assignNew = " = new ";
	protected final String openParen2 = "(";
	protected final String quotedArgStart = ", \"";
	protected final String quotedArgEnd = "\", ";
	protected final String callSemicolon = ");";
	protected final String tabIndent22 = lineSeparator + "\t";
	protected final String assignNew2 = " = new ";
	protected final String thisQuotedStart = "(this, \"";
	protected final String quotedEnd2 = "\", ";
	protected final String argSeparator4 = ", ";
	protected final String argSeparator5 = ", ";
	protected final String argSeparator6 = ", ";
	protected final String argSeparator7 = ", ";
	protected final String argSeparator8 = ", ";
	protected final String argSeparator9 = ", ";
	protected final String argSeparator10 = ", ";
	protected final String argSeparator11 = ", ";
	protected final String argSeparator12 = ", ";
	protected final String argSeparator13 = ", ";
	protected final String callSemicolon2 = ");";
	protected final String newlineIndent4_3 = lineSeparator + "    ";
	protected final String assignNew3 = " = new ";
	protected final String thisQuotedStart2 = "(this, \"";
	protected final String quotedEnd3 = "\", ";
	protected final String argSeparator14 = ", ";
	protected final String argSeparator15 = ", ";
	protected final String argSeparator16 = ", ";
	/**
	 * Ends with two spaces and three tabs after the closing parenthesis. Generated text compared
	 * byte for byte depends on them.
	 */
	protected final String callCloseTabs = ");  \t\t\t";
	/**
	 * Yields "\t_" + name + "_xjal = " + value + ";", for example "_x_xjal = y;".
	 */
	protected final String tabUnderscorePrefix = lineSeparator + "\t_";
	protected final String xjalAssign = "_xjal = ";
	protected final String semicolon4 = ";";
	/**
	 * The inserted name goes between "_createPersistentElements" and "_xjal();", forming one
	 * method call.
	 */
	protected final String createPersistentElementsPrefix = lineSeparator + "    _createPersistentElements";
	protected final String xjalCallEmpty = "_xjal();";
	protected final String initializePrefix = lineSeparator + "\t_initialize_";
	protected final String xjalCallEmpty2 = "_xjal();";
	protected final String newlineIndent4_4 = lineSeparator + "    ";
	protected final String initializeCall = ".initialize();";
	protected final String newlineIndent4_5 = lineSeparator + "    ";
	protected final String initializeCall2 = ".initialize();";
	protected final String newlineIndent4_6 = lineSeparator + "    ";
	protected final String assignUnderscore = " = _";
	protected final String xjalCallEmpty3 = "_xjal();";
	protected final String presentationCreate = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	/**
	 * Preceded by a class name to form a qualified this, for example "Main.this, true, 0, 0, 0, 0
	 * ". The constructor call stays open after this fragment.
	 */
	protected final String presentationArgs = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitialize = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String argSeparator17 = ", ";
	protected final String argSeparator18 = ", ";
	protected final String defaultLightComment4 = lineSeparator + "      // default light";
	protected final String newlineIndent6_3 = lineSeparator + "      ";
	protected final String nullFalseTrue = "( null, false, true )";
	protected final String callSemicolon3 = " );";
	protected final String setBackgroundColorCallStart = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String callClose2 = " );";
	protected final String setGridColorCallStart = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String callClose3 = " );";
	protected final String newlineIndent4_7 = lineSeparator + "    ";
	protected final String setCameraCallStart = ".setCamera( ";
	protected final String argSeparator19 = ", ";
	protected final String newCamera3DStart = "new Camera3D( ";
	protected final String argSeparator20 = ", ";
	/**
	 * The literal 300 is fixed between the two values inserted around it.
	 */
	protected final String camera300Args = ", 300, ";
	protected final String argSeparator21 = ", ";
	/**
	 * Closes the Camera3D constructor and adds false as the last setCamera argument.
	 */
	protected final String cameraTail = " ), false";
	protected final String callClose4 = " );";
	protected final String lineSeparatorAlias2 = lineSeparator;
	protected final String commentIndent = lineSeparator + "    // ";
	protected final String newlineIndent4_8 = lineSeparator + "    ";
	protected final String getConnectionCall = ".getConnection();";
	protected final String newlineIndent4_9 = lineSeparator + "    ";
	protected final String readFileCall = ".readFile();";
	protected final String lineSeparatorAlias3 = lineSeparator;
	protected final String lineSeparatorAlias4 = lineSeparator;
	protected final String newlineIndent4_10 = lineSeparator + "    ";
	protected final String executeAndMapCall = ".executeAndMap();";
	protected final String commentIndent2 = lineSeparator + "    // ";
	protected final String newlineIndent4_11 = lineSeparator + "    ";
	protected final String setSearchBoundsCallStart2 = ".setSearchBounds( ";
	protected final String argSeparator22 = ", ";
	protected final String argSeparator23 = ", ";
	protected final String argSeparator24 = ", ";
	protected final String callClose5 = " );";
	protected final String tab = lineSeparator + "\t";
	protected final String assignNew4 = " = new ";
	protected final String openParen22 = "(";
	protected final String quotedStart2 = ", \"";
	protected final String quotedEnd4 = "\", ";
	protected final String callSemicolon4 = ");";
	protected final String tab2 = lineSeparator + "\t";
	protected final String assignNew5 = " = new ";
	protected final String thisQuotedStart3 = "(this, \"";
	protected final String quotedEnd5 = "\", ";
	protected final String argSeparator25 = ", ";
	protected final String argSeparator26 = ", ";
	protected final String argSeparator27 = ", ";
	protected final String argSeparator28 = ", ";
	protected final String argSeparator29 = ", ";
	protected final String argSeparator30 = ", ";
	protected final String argSeparator31 = ", ";
	protected final String argSeparator32 = ", ";
	protected final String argSeparator33 = ", ";
	protected final String argSeparator34 = ", ";
	protected final String callSemicolon5 = ");";
	protected final String newlineIndent4_12 = lineSeparator + "    ";
	protected final String assignNew6 = " = new ";
	protected final String thisQuotedStart4 = "(this, \"";
	protected final String quotedEnd6 = "\", ";
	protected final String argSeparator35 = ", ";
	protected final String argSeparator36 = ", ";
	protected final String argSeparator37 = ", ";
	protected final String callCloseTabs2 = ");  \t\t\t";
	protected final String tabUnderscorePrefix2 = lineSeparator + "\t_";
	protected final String xjalAssign22 = "_xjal = ";
	protected final String semicolon22 = ";";
	protected final String createPersistentElementsPrefix2 = lineSeparator + "    _createPersistentElements";
	protected final String xjalCallEmpty4 = "_xjal();";
	protected final String initializePrefix2 = lineSeparator + "\t_initialize_";
	protected final String xjalCallEmpty5 = "_xjal();";
	protected final String newlineIndent4_13 = lineSeparator + "    ";
	protected final String initializeCall3 = ".initialize();";
	protected final String newlineIndent4_14 = lineSeparator + "    ";
	protected final String initializeCall4 = ".initialize();";
	protected final String newlineIndent4_15 = lineSeparator + "    ";
	protected final String assignUnderscore2 = " = _";
	protected final String xjalCallEmpty6 = "_xjal();";
	protected final String presentationCreate2 = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationArgs2 = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitialize2 = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String argSeparator38 = ", ";
	protected final String argSeparator39 = ", ";
	protected final String defaultLightComment2 = lineSeparator + "      // default light";
	protected final String newlineIndent6_4 = lineSeparator + "      ";
	protected final String nullFalseTrue2 = "( null, false, true )";
	protected final String callClose6 = " );";
	protected final String setBackgroundColorCallStart2 = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String callClose7 = " );";
	protected final String setGridColorCallStart2 = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String callClose8 = " );";
	protected final String newlineIndent4_16 = lineSeparator + "    ";
	protected final String setCameraCallStart2 = ".setCamera( ";
	protected final String argSeparator40 = ", ";
	protected final String newCamera3DStart2 = "new Camera3D( ";
	protected final String argSeparator41 = ", ";
	protected final String camera300Args2 = ", 300, ";
	protected final String argSeparator42 = ", ";
	protected final String cameraTail2 = " ), false";
	protected final String callClose9 = " );";
	protected final String commentIndent3 = lineSeparator + "    // ";
	protected final String newlineIndent4_17 = lineSeparator + "    ";
	protected final String setSearchBoundsCallStart3 = ".setSearchBounds( ";
	protected final String argSeparator43 = ", ";
	protected final String argSeparator44 = ", ";
	protected final String argSeparator45 = ", ";
	protected final String callClose10 = " );";
	protected final String tab3 = lineSeparator + "\t";
	protected final String assignNew7 = " = new ";
	protected final String openParen3 = "(";
	protected final String quotedStart3 = ", \"";
	protected final String quotedEnd7 = "\", ";
	protected final String callSemicolon6 = ");";
	protected final String tab4 = lineSeparator + "\t";
	protected final String assignNew8 = " = new ";
	protected final String thisQuotedStart5 = "(this, \"";
	protected final String quotedEnd8 = "\", ";
	protected final String argSeparator46 = ", ";
	protected final String argSeparator47 = ", ";
	protected final String argSeparator48 = ", ";
	protected final String argSeparator49 = ", ";
	protected final String argSeparator50 = ", ";
	protected final String argSeparator51 = ", ";
	protected final String argSeparator52 = ", ";
	protected final String argSeparator53 = ", ";
	protected final String argSeparator54 = ", ";
	protected final String argSeparator55 = ", ";
	protected final String callSemicolon7 = ");";
	protected final String newlineIndent4_18 = lineSeparator + "    ";
	protected final String assignNew9 = " = new ";
	protected final String thisQuotedStart6 = "(this, \"";
	protected final String quotedEnd9 = "\", ";
	protected final String argSeparator56 = ", ";
	protected final String argSeparator57 = ", ";
	protected final String argSeparator58 = ", ";
	protected final String callCloseTabs3 = ");  \t\t\t";
	protected final String tabUnderscorePrefix3 = lineSeparator + "\t_";
	protected final String xjalAssign3 = "_xjal = ";
	protected final String semicolon33 = ";";
	protected final String createPersistentElementsPrefix3 = lineSeparator + "    _createPersistentElements";
	protected final String xjalCallEmpty7 = "_xjal();";
	protected final String initializePrefix3 = lineSeparator + "\t_initialize_";
	protected final String xjalCallEmpty8 = "_xjal();";
	protected final String newlineIndent4_19 = lineSeparator + "    ";
	protected final String initializeCall5 = ".initialize();";
	protected final String newlineIndent4_20 = lineSeparator + "    ";
	protected final String initializeCall62 = ".initialize();";
	protected final String newlineIndent4_21 = lineSeparator + "    ";
	protected final String assignUnderscore32 = " = _";
	protected final String xjalCallEmpty9 = "_xjal();";
	protected final String presentationCreate3 = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationArgs3 = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitialize3 = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String argSeparator59 = ", ";
	protected final String argSeparator60 = ", ";
	protected final String defaultLightComment3 = lineSeparator + "      // default light";
	protected final String newlineIndent6_5 = lineSeparator + "      ";
	protected final String nullFalseTrue3 = "( null, false, true )";
	protected final String callClose11 = " );";
	protected final String setBackgroundColorCallStart3 = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String callClose12 = " );";
	protected final String setGridColorCallStart3 = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String callClose13 = " );";
	protected final String newlineIndent4_22 = lineSeparator + "    ";
	protected final String setCameraCallStart3 = ".setCamera( ";
	protected final String argSeparator61 = ", ";
	protected final String newCamera3DStart3 = "new Camera3D( ";
	protected final String argSeparator62 = ", ";
	protected final String camera300Args3 = ", 300, ";
	protected final String argSeparator63 = ", ";
	protected final String cameraTail3 = " ), false";
	protected final String callClose14 = " );";
	protected final String iconCreate = lineSeparator + "    icon = new ShapeModelElementsGroup( ";
	/**
	 * With "a" and "B" inserted around dot23, the key becomes "a.B.icon".
	 */
	protected final String elementPropertyPrefix = ".this, getElementProperty( \"";
	protected final String dot23 = ".";
	protected final String iconDescriptorSuffix = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";
	protected final String argSeparator64 = ", ";
	protected final String callClose15 = " );";
	/**
	 * Opens addAll and later an array creation "new T[] ". The multi-line argument list is closed
	 * by addAllClose on its own line.
	 */
	protected final String addAllCallStart = lineSeparator + "    addAll( ";
	protected final String argSeparator65 = ", ";
	protected final String newKeyword = "new ";
	protected final String arrayBrackets = "[] ";
	protected final String lineSeparatorAlias5 = lineSeparator;
	protected final String space42 = " ";
	protected final String addAllClose = lineSeparator + "    );";
	protected final String setZoomAndPanningCallStart = lineSeparator + "    _e.setZoomAndPanningEnabled( ";
	protected final String setDeveloperPanelEnabledCallStart = " );" + lineSeparator + "    _e.setDeveloperPanelEnabled( ";
	protected final String setDeveloperPanelVisibleCallStart = " );" + lineSeparator + "    _e.setDeveloperPanelVisibleOnStart( ";
	protected final String callClose16 = " );";
	protected final String newlineIndent4_23 = lineSeparator + "    ";
	protected final String setValueToDefaultCall2 = ".setValueToDefault();";
	/**
	 * The snapshot value is placed inside a string literal, with the same quoting rule as setName.
	 */
	protected final String setLoadRootFromSnapshotCallStart = lineSeparator + "    setLoadRootFromSnapshot( \"";
	protected final String setLoadRootFromSnapshotCallClose = "\" );";
	protected final String newlineIndent4_24 = lineSeparator + "    ";
	protected final String lineSeparatorAlias6 = lineSeparator;
	protected final String space5 = " ";
	protected final String endBlockLineSeparator = lineSeparator + "  }" + lineSeparator;
	protected final String overrideAnnotation22 = lineSeparator + "  @Override";
	protected final String newlineIndent2_5 = lineSeparator + "  ";
	/**
	 * With "Main" inserted twice, this yields "final Main root = (Main) getEngine().getRoot();".
	 */
	protected final String onEngineFinishedHeader = lineSeparator + "  public void onEngineFinished() {" + lineSeparator + "    final ";
	protected final String rootCastPrefix = " root = (";
	protected final String rootCastSuffix = ") getEngine().getRoot();";
	/**
	 * The generated loop reads size() once into _cnt. Elements added during the loop are not
	 * visited.
	 */
	protected final String forLoopStart = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";
	protected final String forLoopEnd = ".size(); _index < _cnt; _index++) {";
	protected final String newlineIndent8 = lineSeparator + "        ";
	protected final String updateDataLoopEnd = ".get(_index).updateData(); " + lineSeparator + "      }";
	protected final String newlineIndent6_6 = lineSeparator + "      ";
	protected final String updateDataCall = ".updateData();";
	protected final String newlineIndent6_7 = lineSeparator + "      ";
	protected final String updateCall = ".update();";
	protected final String commentIndent4 = lineSeparator + "    // ";
	protected final String lineSeparatorAlias7 = lineSeparator;
	protected final String lineSeparatorAlias8 = lineSeparator;
	protected final String space62 = " ";
	protected final String endBlockLineSeparator2 = lineSeparator + "  }" + lineSeparator;
	protected final String overrideAnnotation3 = lineSeparator + "  @Override";
	protected final String newlineIndent2_6 = lineSeparator + "  ";
	protected final String resetHeader = lineSeparator + "  public void reset() {" + lineSeparator + "    ";
	protected final String lineSeparatorAlias9 = lineSeparator;
	protected final String space72 = " ";
	protected final String endBlock2 = lineSeparator + "  }" + lineSeparator;
	protected final String closeBrace = lineSeparator + "}";
	protected final String lineSeparatorAlias10 = lineSeparator;

  // Fragments ElementCodeEmitter writes for this template.
  protected final String newlineE = lineSeparator;
  protected final String newlineZ_placeholder = lineSeparator;
  protected final String elementBlock = lineSeparator + "        ";

  // The fragments generateCompareRunsSource joins, in the order it first uses them.

  protected final String insertValuesBlock = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] values) {" + lineSeparator + "      _";
  protected final String insertEvaluateMethodPrefix = lineSeparator + "  ";
  protected final String insertEvaluateMethodDecl = lineSeparator + "  private void _";
  protected final String insertValueAssignPrefix = lineSeparator + "    values[ ";
  protected final String insertValueAssignSuffix = lineSeparator + ";";
  protected final String insertEvaluateMethodEnd = lineSeparator + "  }";
  protected final String insertsSectionEnd = lineSeparator;
  protected final String updatesSectionStart = lineSeparator + "  // ";
  protected final String updateDeclaration = lineSeparator + "  public Update ";
  protected final String updateDatabaseCodePrefix = lineSeparator;
  protected final String updateDatabaseCodeSuffix = lineSeparator + ", ";
  protected final String updateMappingRowStart = lineSeparator + "    { ";
  protected final String updateValuesBlock = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] keyValues, Object[][] updateValues) {" + lineSeparator + "      _";
  protected final String updateEvaluateValuesCall = "_evaluateValues(keyValues, updateValues);" + lineSeparator + "    }";
  protected final String updateAnonClassEnd = lineSeparator + "  };";
  protected final String updateEvaluateMethodPrefix = lineSeparator + "  ";
  protected final String updateEvaluateMethodDecl = lineSeparator + "  private void _";
  protected final String updateKeyValueAssignPrefix = lineSeparator + "    keyValues[ ";
  protected final String updateKeyValueAssignSuffix = lineSeparator + ";";
  protected final String updateValueAssignPrefix = lineSeparator + "    updateValues[ ";
  protected final String updateValueAssignSuffix = lineSeparator + ";";
  protected final String updateEvaluateMethodEnd = lineSeparator + "  }";
  protected final String updatesSectionEnd = lineSeparator;
  protected final String textFilesSectionStart = lineSeparator + "  // ";
  protected final String textFilesSectionEnd = lineSeparator;
  protected final String excelFilesSectionStart = lineSeparator + "  // ";
  protected final String excelFilesSectionEnd = lineSeparator;
  protected final String updateDataMethodPrefix = lineSeparator + "  ";
  protected final String updateDataMethodDecl = lineSeparator + "  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ";
  protected final String updateDataMethodBody = ".class );" + lineSeparator + "  ";
  protected final String autoUpdateMethodPrefix = lineSeparator + "  ";
  protected final String autoUpdateMethodDecl = lineSeparator + "  @Override" + lineSeparator + "  public Map<String, IElementDescriptor> getElementDesciptors() {" + lineSeparator + "    return elementDesciptors_xjal;" + lineSeparator + "  }";
  protected final String variablesSectionStart = lineSeparator + "  // ";
  protected final String variableDeclarationStart = lineSeparator + "  ";
  protected final String variableTypePrefix = lineSeparator;
  protected final String variableTypeSuffix = lineSeparator;
  protected final String variableInitialValuePrefix = lineSeparator;
  protected final String variablesSectionEnd = lineSeparator;
  protected final String collectionsSectionStart = lineSeparator + "  // ";
  protected final String collectionDeclarationStart = lineSeparator + "  ";
  protected final String collectionClassPrefix = lineSeparator;
  protected final String collectionElementClassPrefix = lineSeparator;
  protected final String collectionValueClassPrefix = lineSeparator;
  protected final String collectionsSectionEnd = lineSeparator;
  protected final String functionsSectionStart = lineSeparator + "  // ";
  protected final String functionDeclarationStart = lineSeparator;
  protected final String functionModifiersStart = lineSeparator + "  ";
  protected final String functionReturnTypePrefix = lineSeparator;
  protected final String functionReturnTypeSuffix = lineSeparator;
  protected final String functionBodyStart = lineSeparator;
  protected final String functionBodyPrefix = lineSeparator;
  protected final String functionEnd = lineSeparator + "  }";
  protected final String tableFunctionsSectionStart = lineSeparator + "  // ";
  protected final String tableFunctionStart = lineSeparator;
  protected final String tableFunctionArgumentsFieldPrefix = lineSeparator + "  ";
  protected final String tableFunctionArgumentsFieldDecl = lineSeparator + "  private final static double[] _";
  protected final String tableFunctionArgumentsMethodPrefix = lineSeparator + "  ";
  protected final String tableFunctionArgumentsMethodDecl = lineSeparator + "  private static double[] _";
  protected final String tableFunctionArgumentsArrayStart = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String tableFunctionArgumentsArrayEnd = " };" + lineSeparator + "  }";
  protected final String tableFunctionValuesFieldPrefix = lineSeparator + "  ";
  protected final String tableFunctionValuesFieldDecl = lineSeparator + "  private final static double[] _";
  protected final String tableFunctionValuesMethodPrefix = lineSeparator + "  ";
  protected final String tableFunctionValuesMethodDecl = lineSeparator + "  private static double[] _";
  protected final String tableFunctionValuesArrayStart = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String tableFunctionValuesArrayEnd = " };" + lineSeparator + "  }";
  protected final String tableFunctionCommentPrefix = lineSeparator + "  // ";
  protected final String tableFunctionFieldStart = lineSeparator + "  ";
  protected final String tableFunctionConstructorIndent = lineSeparator + "       ";
  protected final String tableFunctionCustomValueIndent = lineSeparator + "       ";
  protected final String tableFunctionFieldEnd = lineSeparator;
  protected final String tableFunctionProxyStart = lineSeparator + "  ";
  protected final String distributionsSectionStart = lineSeparator + "  // ";
  protected final String distributionArgumentsFieldPrefix = lineSeparator + "  ";
  protected final String distributionArgumentsFieldDecl = lineSeparator + "  private final static double[] _";
  protected final String distributionArgumentsMethodPrefix = lineSeparator + "  ";
  protected final String distributionArgumentsMethodDecl = lineSeparator + "  private static double[] _";
  protected final String distributionArgumentsArrayStart = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String distributionArgumentsArrayEnd = " };" + lineSeparator + "  }";
  protected final String distributionValuesFieldPrefix = lineSeparator + "  ";
  protected final String distributionValuesFieldDecl = lineSeparator + "  private final static double[] _";
  protected final String distributionValuesMethodPrefix = lineSeparator + "  ";
  protected final String distributionValuesMethodDecl = lineSeparator + "  private static double[] _";
  protected final String distributionValuesArrayStart = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String distributionValuesArrayEnd = " };" + lineSeparator + "  }";
  protected final String distributionSampleFieldPrefix = lineSeparator + "  ";
  protected final String distributionSampleFieldDecl = lineSeparator + "  private final static ";
  protected final String distributionSampleMethodPrefix = lineSeparator + "  ";
  protected final String distributionSampleMethodDecl = lineSeparator + "  private static ";
  protected final String distributionSampleArrayStart = "_Values_xjal() {" + lineSeparator + "    return new ";
  protected final String distributionSampleArrayEnd = " };" + lineSeparator + "  }";
  protected final String unusedDistributionCommentStart = lineSeparator + "  // custom distribution ";
  protected final String unusedDistributionCommentEnd = " is not generated: its options list and/or options are undefined";
  protected final String optionsArgumentsFieldPrefix = lineSeparator + "  ";
  protected final String optionsArgumentsFieldDecl = lineSeparator + "  private final static ";
  protected final String optionsArgumentsMethodPrefix = lineSeparator + "  ";
  protected final String optionsArgumentsMethodDecl = lineSeparator + "  private static ";
  protected final String optionsArgumentsArrayStart = "_Arguments_xjal() {" + lineSeparator + "    return new ";
  protected final String optionsArgumentsArrayEnd = " };" + lineSeparator + "  }";
  protected final String optionsValuesFieldPrefix = lineSeparator + "  ";
  protected final String optionsValuesFieldDecl = lineSeparator + "  private final static double[] _";
  protected final String optionsValuesMethodPrefix = lineSeparator + "  ";
  protected final String optionsValuesMethodDecl = lineSeparator + "  private static double[] _";
  protected final String optionsValuesArrayStart = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String optionsValuesArrayEnd = " };" + lineSeparator + "  }";
  protected final String distributionCommentPrefix = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String distributionCommentSuffix = lineSeparator + "   */";
  protected final String distributionFieldStart = lineSeparator + "  public ";
  protected final String distributionDatabaseFieldStart = lineSeparator + "  public ";
  protected final String distributionProxyStart = lineSeparator + "  public ";
  protected final String distributionRngProxyStart = lineSeparator + "  public static ";
  protected final String distributionEnd = lineSeparator;
  protected final String scheduleFieldStart = lineSeparator + "  public ";
  protected final String scheduleConstructorStart = "(" + lineSeparator + "    this, ";
  protected final String scheduleGetterStart = lineSeparator + "  public ";
  protected final String scheduleGetterBody = "() {" + lineSeparator + "    return ";
  protected final String scheduleGetterEnd = ".getValue();" + lineSeparator + "  }";
  protected final String scheduleUnitGetterStart = lineSeparator + "  public Double ";
  protected final String scheduleUnitGetterBody = " _units ) {" + lineSeparator + "    return ";
  protected final String scheduleUnitGetterEnd = ".getValue( _units );" + lineSeparator + "  }";
  protected final String scheduleStartsMethodPrefix = lineSeparator + "  ";
  protected final String scheduleStartsMethodDecl = lineSeparator + "  private static long[] _";
  protected final String scheduleStartsArrayStart = "_Starts_xjal() {" + lineSeparator + "    return new long[] { ";
  protected final String scheduleStartsArrayEnd = "};" + lineSeparator + "  }";
  protected final String scheduleEndsMethodPrefix = lineSeparator + "  ";
  protected final String scheduleEndsMethodDecl = lineSeparator + "  private static long[] _";
  protected final String scheduleEndsArrayStart = "_Ends_xjal() {" + lineSeparator + "    return new long[] { ";
  protected final String scheduleEndsArrayEnd = "};" + lineSeparator + "  }";
  protected final String scheduleValuesMethodPrefix = lineSeparator + "  ";
  protected final String scheduleValuesMethodDecl = lineSeparator + "  private static Object[] _";
  protected final String scheduleValuesArrayStart = "_Values_xjal() {" + lineSeparator + "    return new Object[] { ";
  protected final String scheduleValuesArrayEnd = "};" + lineSeparator + "  }";
  protected final String scheduleAnnuallyMethodPrefix = lineSeparator + "  ";
  protected final String scheduleAnnuallyMethodDecl = lineSeparator + "  private static boolean[] _";
  protected final String scheduleAnnuallyArrayStart = "_ExceptionsAnnually_xjal() {" + lineSeparator + "    return new boolean[] { ";
  protected final String scheduleAnnuallyArrayEnd = "};" + lineSeparator + "  }";
  protected final String scheduleEnd = lineSeparator;
  protected final String analysisDataSectionStart = lineSeparator + "  // ";
  protected final String dataSetArrayCommentStart = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String dataSetArrayLimitCommentPrefix = lineSeparator + "   * ";
  protected final String dataSetArrayCommentEnd = lineSeparator + "   */";
  protected final String dataSetArrayFieldPrefix = lineSeparator + "  ";
  protected final String dataSetArrayFieldDecl = lineSeparator + "  public DataSet[] _ds_";
  protected final String dataSetArrayInitStart = ";" + lineSeparator + "  {" + lineSeparator + "    _ds_";
  protected final String dataSetArrayLoopStart = " ];" + lineSeparator + "    for (int _i = 0; _i < _ds_";
  protected final String dataSetArrayElementArgs = ", new DataUpdater_xjal() {" + lineSeparator + "        double _lastUpdateTime = Double.NaN;" + lineSeparator + "        @Override" + lineSeparator + "        public void update( BasicDataSet _d ) {" + lineSeparator + "          if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "          _d.add( time(), ";
  protected final String dataSetArrayElementValue = ".getData()[ _idx ] );" + lineSeparator + "          _lastUpdateTime = time();" + lineSeparator + "        }";
  protected final String dataSetArrayEnd = lineSeparator + "      } );" + lineSeparator + "    }" + lineSeparator + "  }";
  protected final String dataSetCommentStart = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String dataSetCommentEnd = lineSeparator + "   */";
  protected final String dataSetFieldPrefix = lineSeparator + "  ";
  protected final String dataSetFieldDecl = lineSeparator + "  public DataSet _ds_";
  protected final String dataSetArgs = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateTime = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( BasicDataSet _d ) {" + lineSeparator + "      if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "      _d.add( time(), ";
  protected final String dataSetValue = " );" + lineSeparator + "      _lastUpdateTime = time();" + lineSeparator + "    }";
  protected final String dataSetEnd = lineSeparator + "  } );";
  protected final String expressionDataSetFieldPrefix = lineSeparator + "  ";
  protected final String expressionDataSetFieldDecl = lineSeparator + "  public DataSet ";
  protected final String expressionDataSetUpdateStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( BasicDataSet _d ) {" + lineSeparator + "      if ( ";
  protected final String expressionDataSetAddStart = lineSeparator + "      _d.add( ";
  protected final String expressionDataSetAddEnd = "_YValue() );" + lineSeparator + "      _lastUpdateX = ";
  protected final String expressionDataSetUpdateEnd = ";" + lineSeparator + "    }";
  protected final String expressionDataSetEnd = lineSeparator + "  } );";
  protected final String expressionXValueCommentPrefix = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String expressionXValueCommentSuffix = "</i>" + lineSeparator + "   */";
  protected final String expressionXValueMethodPrefix = lineSeparator + "  ";
  protected final String expressionXValueMethodDecl = lineSeparator + "  private double _";
  protected final String expressionXValueMethodStart = "_XValue() {" + lineSeparator + "    return ";
  protected final String expressionXValuePrefix = lineSeparator;
  protected final String expressionXValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String expressionYValueCommentPrefix = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String expressionYValueCommentSuffix = "</i>" + lineSeparator + "   */";
  protected final String expressionYValueMethodPrefix = lineSeparator + "  ";
  protected final String expressionYValueMethodDecl = lineSeparator + "  private double _";
  protected final String expressionYValueMethodStart = "_YValue() {" + lineSeparator + "    return ";
  protected final String expressionYValuePrefix = lineSeparator;
  protected final String expressionYValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator;
  protected final String statisticsDiscreteDeclaration = lineSeparator + "  public StatisticsDiscrete ";
  protected final String statisticsContinuousDeclaration = lineSeparator + "  public StatisticsContinuous ";
  protected final String statisticsUpdaterStart = " new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
  protected final String statisticsUpdaterCondition = " _d ) {" + lineSeparator + "      if ( ";
  protected final String statisticsAddStart = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  protected final String statisticsAddEnd = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String statisticsUpdaterEnd = ";" + lineSeparator + "    }";
  protected final String statisticsValueCommentPrefix = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String statisticsValueCommentSuffix = "</i>" + lineSeparator + "   */";
  protected final String statisticsValueMethodPrefix = lineSeparator + "  ";
  protected final String statisticsValueMethodDecl = lineSeparator + "  private double _";
  protected final String statisticsValueMethodStart = "_Value() {" + lineSeparator + "    return ";
  protected final String statisticsValuePrefix = lineSeparator;
  protected final String statisticsValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String envelopesFieldPrefix = lineSeparator + "  ";
  protected final String envelopesFieldDecl = lineSeparator + "  protected static double[] _";
  protected final String histogram2DDeclaration = lineSeparator + "  public Histogram2DData ";
  protected final String histogram2DHorizontalFromPrefix = lineSeparator;
  protected final String histogram2DHorizontalFromSuffix = lineSeparator + ", ";
  protected final String histogram2DHorizontalToPrefix = lineSeparator;
  protected final String histogram2DHorizontalToSuffix = lineSeparator + ", ";
  protected final String histogram2DVerticalFromPrefix = lineSeparator;
  protected final String histogram2DVerticalFromSuffix = lineSeparator + ", ";
  protected final String histogram2DVerticalToPrefix = lineSeparator;
  protected final String histogram2DVerticalToSuffix = lineSeparator + ", ";
  protected final String histogramSmartDeclaration = lineSeparator + "  public HistogramSmartData ";
  protected final String histogramIntervalSizePrefix = lineSeparator;
  protected final String histogramIntervalSizeSuffix = lineSeparator + ", ";
  protected final String histogramSimpleDeclaration = lineSeparator + "  public HistogramSimpleData ";
  protected final String histogramRangeMinPrefix = lineSeparator;
  protected final String histogramRangeMinSuffix = lineSeparator + ", ";
  protected final String histogramRangeMaxPrefix = lineSeparator;
  protected final String histogramRangeMaxSuffix = lineSeparator + ", ";
  protected final String histogramAddStart = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  protected final String histogramAddEnd = "_Value() );" + lineSeparator + "      _lastUpdateX = ";
  protected final String histogramValueCommentPrefix = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String histogramValueCommentSuffix = "</i>" + lineSeparator + "   */";
  protected final String histogramValueMethodPrefix = lineSeparator + "  ";
  protected final String histogramValueMethodDecl = lineSeparator + "  private double _";
  protected final String histogramValueMethodStart = "_Value() {" + lineSeparator + "    return ";
  protected final String histogramValuePrefix = lineSeparator;
  protected final String histogramValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String axisUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
  protected final String axisUpdaterCondition = " _d ) {" + lineSeparator + "      if ( ";
  protected final String axisAddStart = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( ";
  protected final String axisAddEnd = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String axisUpdaterBody = ";" + lineSeparator + "    }";
  protected final String axisFreezeStart = lineSeparator + "    @Override" + lineSeparator + "    public double getDataXValue() {" + lineSeparator + "      return ";
  protected final String axisFreezeEnd = ";" + lineSeparator + "    }";
  protected final String axisUpdaterEnd = lineSeparator + "  } );";
  protected final String axisXValueCommentPrefix = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String axisXValueCommentSuffix = "</i>" + lineSeparator + "   */";
  protected final String axisXValueMethodPrefix = lineSeparator + "  ";
  protected final String axisXValueMethodDecl = lineSeparator + "  private double _";
  protected final String axisXValueMethodStart = "_XValue() {" + lineSeparator + "    return ";
  protected final String axisXValuePrefix = lineSeparator;
  protected final String axisXValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String axisYValueCommentPrefix = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String axisYValueCommentSuffix = "</i>" + lineSeparator + "   */";
  protected final String axisYValueMethodPrefix = lineSeparator + "  ";
  protected final String axisYValueMethodDecl = lineSeparator + "  private double _";
  protected final String axisYValueMethodStart = "_YValue() {" + lineSeparator + "    return ";
  protected final String axisYValuePrefix = lineSeparator;
  protected final String axisYValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String dataElementEnd = lineSeparator;
  protected final String viewAreasSectionStart = lineSeparator + "  // ";
  protected final String viewAreaDeclaration = lineSeparator + "  public ViewArea ";
  protected final String originViewAreaDeclaration = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[";
  protected final String windowViewAreaFieldPrefix = lineSeparator + "  ";
  protected final String windowViewAreaFieldDecl = lineSeparator + "  public ViewArea _";
  protected final String viewAreasMethodPrefix = lineSeparator;
  protected final String viewAreasMethodComment = lineSeparator + "  @Override" + lineSeparator + "  ";
  protected final String viewAreasMethodDecl = lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator + "    if ( _output != null ) {";
  protected final String viewAreaRegistration = lineSeparator + "      _output.put( \"";
  protected final String extraViewAreaRegistration = lineSeparator + "      _output.put( \"";
  protected final String viewAreasMethodReturn = lineSeparator + "    }" + lineSeparator + "    return ";
  protected final String viewAreasMethodEnd = " + super.getViewAreas( _output );" + lineSeparator + "  }";
  protected final String fontFieldPrefix = lineSeparator + "  ";
  protected final String fontFieldDecl = lineSeparator + "  protected static final Font _";
  protected final String colorFieldDecl = lineSeparator + "  protected static final Color ";
  protected final String fillColorFieldDecl = lineSeparator + "  protected static final Color ";
  protected final String lineColorFieldDecl = lineSeparator + "  protected static final Color ";
  protected final String textColorFieldDecl = lineSeparator + "  protected static final Color ";
  protected final String customColorsFieldDecl = lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  protected static final Pair<String, Color>[] _";
  protected final String customColorPairStart = lineSeparator + "    new Pair<String, Color>( \"";
  protected final String customColorsFieldEnd = lineSeparator + "  };";
  protected final String dynamicParamsCommentPrefix = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String dynamicParamsCommentSuffix = "</i>" + lineSeparator + "   */";
  protected final String dynamicParamsMethodPrefix = lineSeparator + "  ";
  protected final String dynamicParamsMethodDecl = lineSeparator + "  private void _";
  protected final String dynamicParamsMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String colorRightHandSidePrefix = lineSeparator + "  ";
  protected final String colorRightHandSideDecl = lineSeparator + "  private double _";
  protected final String colorRightHandSideStart = " ) {" + lineSeparator + "    switch (_index) {";
  protected final String colorConditionStart = lineSeparator + "    case ";
  protected final String colorConditionReturn = ": return" + lineSeparator + "      ";
  protected final String colorExpressionPrefix = lineSeparator;
  protected final String colorConditionEnd = lineSeparator + ";";
  protected final String colorRightHandSideCheck = lineSeparator + "    }" + lineSeparator + "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";
  protected final String colorRightHandSideEnd = ");" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String shapeFieldStart = lineSeparator + "  protected ";
  protected final String replicatedShapeStart = lineSeparator + "  ";
  protected final String visibleCodeCommentPrefix = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String visibleCodeCommentSuffix = "</i>" + lineSeparator + "   */";
  protected final String visibleCodeMethodPrefix = lineSeparator + "  ";
  protected final String visibleCodeMethodDecl = lineSeparator + "  private boolean _";
  protected final String visibleCodeMethodStart = "_Visible() {" + lineSeparator + "    return ";
  protected final String visibleCodePrefix = lineSeparator;
  protected final String visibleCodeMethodEnd = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String createShapeCommentPrefix = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String createShapeCommentSuffix = "</i>" + lineSeparator + "   */";
  protected final String createShapeMethodPrefix = lineSeparator + "  ";
  protected final String createShapeMethodDecl = lineSeparator + "  protected ";
  protected final String controlDefaultValueCall = lineSeparator + "    ";
  protected final String createShapeMethodEnd = lineSeparator + "    return shape;" + lineSeparator + "  }";
  protected final String replicationCommentPrefix = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String replicationCommentSuffix = "</i>" + lineSeparator + "   */";
  protected final String replicationMethodPrefix = lineSeparator + "  ";
  protected final String replicationMethodDecl = lineSeparator + "  private int _";
  protected final String replicationMethodStart = "_Replication() {" + lineSeparator + "    return ";
  protected final String replicationCodePrefix = lineSeparator;
  protected final String replicationMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String replicatedShapeFieldStart = lineSeparator + lineSeparator + "  protected ";
  protected final String markupElementFieldStart = lineSeparator + "  protected ";
  protected final String markupArrayFieldStart = lineSeparator + lineSeparator + "  private ";
  protected final String markupArrayFieldMiddle = "_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public ";
  protected final String markupArrayGetterStart = "() {" + lineSeparator + "    return _";
  protected final String markupArrayGetterEnd = "_xjal;" + lineSeparator + "  }" + lineSeparator;
  protected final String gisRegionFieldStart = lineSeparator + "  protected GISMultiRegion ";
  protected final String gisRegionMethodStart = ";" + lineSeparator + "  " + lineSeparator + "  private GISMultiRegion _";
  protected final String gisRegionTitlePrefix = "_xjal() {" + lineSeparator + "    return new GISMultiRegion( \"";
  protected final String gisRegionMethodEnd = " );" + lineSeparator + "  }";
  protected final String injectionMethodPrefix = lineSeparator + "  ";
  protected final String injectionMethodDecl = lineSeparator + "  private void _createPersistentElements";
  protected final String speedLimitStart = lineSeparator + "\t{" + lineSeparator + "\t\tdouble _value = ";
  protected final String speedLimitPrefix = lineSeparator + "\t\t";
  protected final String speedLimitSetterStart = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  protected final String speedLimitSetterEnd = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t}";
  protected final String transporterLimitStart = lineSeparator + "\t{" + lineSeparator + "\t\tint _value = ";
  protected final String transporterLimitPrefix = lineSeparator + "\t\t";
  protected final String transporterLimitSetterStart = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  protected final String transporterLimitSetterEnd = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t}";
  protected final String bidirectionalStart = lineSeparator + "\t{" + lineSeparator + "\t\tboolean _value = ";
  protected final String bidirectionalPrefix = lineSeparator + "\t\t";
  protected final String bidirectionalSetterStart = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  protected final String injectionMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String injectionMethodSplitPrefix = lineSeparator + "  ";
  protected final String injectionMethodSplitDecl = lineSeparator + "  private void _createPersistentElements";
  protected final String shapeCreationStart = lineSeparator + "    {";
  protected final String shapeCreationEnd = lineSeparator + "    }";
  protected final String hiddenShapeStart = lineSeparator + "    ";
  protected final String agentPopulationGroupStart = lineSeparator + "    ";
  protected final String agentPopulationVisibleStart = lineSeparator + "      @Override" + lineSeparator + "      public void updateDynamicProperties() {" + lineSeparator + "        setVisible( _";
  protected final String agentPopulationVisibleEnd = "_Visible() );" + lineSeparator + "        super.updateDynamicProperties();" + lineSeparator + "      }";
  protected final String replicatedShapeInitStart = lineSeparator + "    ";
  protected final String replicatedShapeInitArg1 = ">() {" + lineSeparator + "      @Override" + lineSeparator + "      public Class<";
  protected final String replicatedShapeInitArg2 = "> getShapeClass() {" + lineSeparator + "        return ";
  protected final String replicatedShapeInitArg3 = ".class;" + lineSeparator + "      }" + lineSeparator + "    " + lineSeparator + "      @Override" + lineSeparator + "      public int getReplication() {" + lineSeparator + "        return _";
  protected final String replicatedShapeInitEnd = "_Replication();" + lineSeparator + "      }";
  protected final String createShapeOverrideStart = lineSeparator + "    " + lineSeparator + "      @Override" + lineSeparator + "      public ";
  protected final String createShapeOverrideBody = lineSeparator + "        ";
  protected final String hiddenShapeCall = lineSeparator + "        _e.setVisible( false );";
  protected final String createShapeOverrideMiddle = lineSeparator + "        return _e;" + lineSeparator + "      }";
  protected final String dynamicParamsCallStart = lineSeparator + "      " + lineSeparator + "      @Override" + lineSeparator + "      public void setShapeDynamicProperties_xjal( ";
  protected final String dynamicParamsCallMiddle = " shape, int index ) {" + lineSeparator + "        _";
  protected final String dynamicParamsCallEnd = "_SetDynamicParams_xjal( shape, index );" + lineSeparator + "      }";
  protected final String createShapeOverrideEnd = lineSeparator + "    };";
  protected final String embeddedObjectSetterStart = lineSeparator + "    ";
  protected final String injectionMethodClose = lineSeparator + "  }" + lineSeparator;
  protected final String injectionMethodsEnd = lineSeparator;
  protected final String agentShapesSectionStart = lineSeparator + "  // ";
  protected final String agentShapesMethodDecl = lineSeparator + "  private void instantiatePersistentElements_xjal() {";
  protected final String agentSearchBoundsStart = lineSeparator + "    ";
  protected final String agentGisNetworkStart = lineSeparator + "\t";
  protected final String agentRoadNetworkStart = lineSeparator + "\t";
  protected final String agentLayerElementStart = lineSeparator + "    ";
  protected final String agentMarkupArrayStart = lineSeparator + "\t_";
  protected final String agentInjectionCall = lineSeparator + "    _createPersistentElements";
  protected final String agentLayerInitCall = lineSeparator + "\t_initialize_";
  protected final String agentLevelInitCall = lineSeparator + "    ";
  protected final String agentGisNetworkInitCall = lineSeparator + "    ";
  protected final String agentGisRegionInit = lineSeparator + "    ";
  protected final String agentSceneStart = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
  protected final String agentSceneSuperStart = lineSeparator + "    presentation.initialize_xjal( false, false ";
  protected final String agentLightStart = lineSeparator + "      // default light";
  protected final String agentLightFactory = lineSeparator + "      ";
  protected final String agentSceneBackground = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String agentSceneGrid = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
  protected final String agentCameraStart = lineSeparator + "    ";
  protected final String agentShapesMethodEnd = lineSeparator + "  }";
  protected final String camerasMethodPrefix = lineSeparator;
  protected final String camerasMethodComment = lineSeparator + "  @Override" + lineSeparator + "  ";
  protected final String camerasMethodDecl = lineSeparator + "  public int getCameras3D(Map<String, Camera3D> _output) {" + lineSeparator + "    if ( _output != null ) {";
  protected final String cameraRegistration = lineSeparator + "      _output.put( \"";
  protected final String camerasMethodReturn = lineSeparator + "    }" + lineSeparator + "    return ";
  protected final String camerasMethodEnd = " + super.getCameras3D( _output );" + lineSeparator + "  }";
  protected final String noSuperclassMethods = lineSeparator + "  protected ShapeTopLevelPresentationGroup presentation;" + lineSeparator + "  protected ShapeModelElementsGroup icon; ";
  protected final String afterShapesBlock = lineSeparator;
  protected final String initMethodPrefix = lineSeparator + "  ";
  protected final String initMethodDecl = lineSeparator + "  private final boolean _tablesInitialized_xjal = initTables_xjal();";
  protected final String initTablesMethodPrefix = lineSeparator + "  ";
  protected final String initTablesMethodDecl = lineSeparator + "  private boolean initTables_xjal() {";
  protected final String initTablesBodyStart = lineSeparator + "    // tables, schedules and distributions loaded from the database";
  protected final String tableLoadStart = lineSeparator + "\tif (";
  protected final String tableLoadCheck = " == null) {" + lineSeparator + "\t\t";
  protected final String tableLoadMethod = ").buildTableFunction( " + lineSeparator + "    \t\t";
  protected final String tableLoadCustomValue = "," + lineSeparator + "    \t\t";
  protected final String tableLoadEnd = " );" + lineSeparator + "    }";
  protected final String scheduleLoadStart = lineSeparator + "\tif (";
  protected final String scheduleLoadQuery = ".isInitialized()) {" + lineSeparator + "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String scheduleLoadCheck = ").fillSchedule(" + lineSeparator + "\t\t  ";
  protected final String scheduleLoadValueType = "," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadSundayArg = ".class," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadDaysArg = "," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadRepeatArg = "," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadIntervalsArg = "L," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadTimeUnitsArg = "," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadIntervalArg = "," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadEnd = "L" + lineSeparator + "\t\t  );" + lineSeparator + "    }";
  protected final String distributionLoadStart = lineSeparator + "\tif (";
  protected final String optionsDistributionLoad = lineSeparator + "\t\t";
  protected final String distributionLoad = lineSeparator + "\t\t";
  protected final String distributionLoadType = ".buildCustomDistribution(" + lineSeparator + "\t\t  \"";
  protected final String distributionLoadEnd = lineSeparator + "\t\t);";
  protected final String distributionLoadBlockEnd = lineSeparator + "    }";
  protected final String initTablesMethodEnd = lineSeparator;
  protected final String frameSizeStart = lineSeparator + "    return true;" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowWidth() {" + lineSeparator + "    return ";
  protected final String frameSizeMiddle = ";" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowHeight() {" + lineSeparator + "    return ";
  protected final String frameSizeEnd = ";" + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
  protected final String destroyMethodPrefix = lineSeparator + "  ";
  protected final String destroyMethodDecl = lineSeparator + "  public void onDestroy_xjal() {";
  protected final String destroySectionStart = lineSeparator + "    // ";
  protected final String databaseDestroyCall = lineSeparator + "    ";
  protected final String textFileCloseCall = lineSeparator + "    ";
  protected final String excelFileWriteCall = lineSeparator + "    ";
  protected final String engineDestroyCall = lineSeparator + "    ";
  protected final String dataUpdatersDestroyStart = lineSeparator + "  // ";
  protected final String dataSetArrayDestroyStart = lineSeparator + "    for ( DataSet _d : _ds_";
  protected final String dataSetArrayDestroyEnd = " ) {" + lineSeparator + "  \t  _d.destroyUpdater_xjal();" + lineSeparator + "    }";
  protected final String dataSetDestroyCall = lineSeparator + "    _ds_";
  protected final String expressionDataSetDestroyCall = lineSeparator + "    ";
  protected final String dataElementDestroyCall = lineSeparator + "    ";
  protected final String expressionLoggingCall = lineSeparator + "    logToDB( ";
  protected final String dataElementLoggingCall = lineSeparator + "    logToDB( ";
  protected final String destroyMethodEnd = lineSeparator + "    super.onDestroy_xjal();" + lineSeparator + "  }" + lineSeparator;
  protected final String additionalCodeStart = lineSeparator + "  // ";
  protected final String additionalCodePrefix = lineSeparator;
  protected final String additionalCodeSuffix = lineSeparator + "  // ";
  protected final String additionalCodeEnd = lineSeparator;
  protected final String mainMethodPrefix = lineSeparator;
  protected final String mainMethodComment = lineSeparator + "  ";
  protected final String mainMethodDecl = lineSeparator + "  public static void main(String[] args) {" + lineSeparator + "    " + lineSeparator + "    COMMAND_LINE_ARGUMENTS_xjal = args;" + lineSeparator + "    prepareBeforeExperimentStart_xjal( ";
  protected final String mainExperimentStart = lineSeparator + "    ";
  protected final String mainExperimentEnd = "();" + lineSeparator + "    ex.setCommandLineArguments_xjal( args );";
  protected final String mainMethodEnd = " " + lineSeparator + lineSeparator + "    IExperimentHost host = new ExperimentHost( ex );" + lineSeparator + "    " + lineSeparator + "    ex.setup( host );" + lineSeparator + "    " + lineSeparator + "    host.launch();" + lineSeparator + "  }";
  protected final String snapshotMethodPrefix = lineSeparator;
  protected final String snapshotMethodComment = lineSeparator + "  ";
  protected final String snapshotMethodDecl = lineSeparator + "  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {" + lineSeparator + "    in.defaultReadObject();";
  protected final String collectionReinitStart = lineSeparator + "    ";
  protected final String snapshotMethodEnd = lineSeparator + "  }";
  protected final String randomSectionStart = lineSeparator;
  protected final String randomSectionComment = lineSeparator + "  @Override";
  protected final String randomMethodPrefix = lineSeparator + "  ";
  protected final String randomMethodDecl = lineSeparator + "  public void initDefaultRandomNumberGenerator(Engine _e) {";
  protected final String randomDefaultSeed = lineSeparator + "    _e.setDefaultRandomGenerator( new java.util.Random() );";
  protected final String randomFixedSeed = lineSeparator + "    _e.getDefaultRandomGenerator().setSeed( ";
  protected final String randomCustomStart = lineSeparator + "\tjava.util.Random _g = ";
  protected final String randomCustomPrefix = lineSeparator;
  protected final String randomCustomEnd = lineSeparator + ";\t" + lineSeparator + "    _e.setDefaultRandomGenerator( _g );";
  protected final String randomMethodEnd = lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
  protected final String createRootMethodPrefix = lineSeparator + "  ";
  protected final String createRootMethodDecl = lineSeparator + "  public ";
  protected final String createRootCommentPrefix = lineSeparator + "    // ";
  protected final String createRootReturn = lineSeparator + "    return new ";
  protected final String rootParameterMethodStart = lineSeparator + "      @Override" + lineSeparator + "      public ";
  protected final String rootParameterMethodBody = " ) {" + lineSeparator + "        ";
  protected final String rootParameterMethodEnd = " );" + lineSeparator + "      }";
  protected final String rootAnonClassEnd = lineSeparator + "    }";
  protected final String noRootClassThrow = lineSeparator + "    throw new RuntimeException(\"";
  protected final String createRootMethodEnd = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
  protected final String setupRootMethodPrefix = lineSeparator + "  ";
  protected final String setupRootMethodDecl = lineSeparator + "  public void setupRootParameters( final ";
  protected final String setupRootMethodStart = ", boolean callOnChangeActions ) {" + lineSeparator + "    final ";
  protected final String parameterLocalStart = lineSeparator + "    ";
  protected final String parameterDefaultStart = lineSeparator + "    ";
  protected final String parameterSetterTry = lineSeparator + "    if (callOnChangeActions) {";
  protected final String parameterSetterStart = lineSeparator + "      ";
  protected final String parameterSetterCatch = " );" + lineSeparator + "    } else {";
  protected final String parameterFieldStart = lineSeparator + "      ";
  protected final String parameterSetterEnd = ";" + lineSeparator + "    }";
  protected final String setupRootMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String beforeRunMethodPrefix = lineSeparator;
  protected final String beforeRunMethodComment = lineSeparator + "  @Override" + lineSeparator + "  ";
  protected final String beforeRunMethodDecl = lineSeparator + "  public void onBeforeSimulationRun( ";
  protected final String beforeRunMethodArgs = " root ) {" + lineSeparator + "    // ";
  protected final String beforeRunCommentSuffix = lineSeparator + "    ";
  protected final String beforeRunCodePrefix = lineSeparator;
  protected final String beforeRunMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String rootParameterFunctionPrefix = lineSeparator + "  ";
  protected final String rootParameterFunctionDecl = lineSeparator + "  public ";
  protected final String rootParameterFunctionEnd = lineSeparator + "  }";
  protected final String engineSetupCommentPrefix = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String engineSetupCommentSuffix = lineSeparator + "   */" + lineSeparator + "  @Override";
  protected final String engineSetupMethodPrefix = lineSeparator + "  ";
  protected final String engineSetupMethodDecl = lineSeparator + "  public void setupEngine(Engine engine) {";
  protected final String absoluteAccuracyStart = lineSeparator + "    engine.setATOL( ";
  protected final String relativeAccuracyStart = " );" + lineSeparator + "    engine.setRTOL( ";
  protected final String timeAccuracyStart = " );" + lineSeparator + "    engine.setTTOL( ";
  protected final String fixedTimeStepStart = " );" + lineSeparator + "    engine.setHTOL( ";
  protected final String diffEquationsMethodStart = " );" + lineSeparator + "    engine.setSolverODE( ";
  protected final String algebraicEquationsMethodStart = " );" + lineSeparator + "    engine.setSolverNAE( ";
  protected final String mixedEquationsMethodStart = " );" + lineSeparator + "    engine.setSolverDAE( ";
  protected final String engineCheckStart = lineSeparator + "    engine.setVMethods( ";
  protected final String simultaneousEventsStart = " );" + lineSeparator + "    engine.setSimultaneousEventsSelectionMode( ";
  protected final String initialTimeStart = " );" + lineSeparator + lineSeparator + "    engine.setStartTime( ";
  protected final String timeUnitStart = " );" + lineSeparator + "    engine.setTimeUnit( ";
  protected final String startDateStart = " );" + lineSeparator + "    engine.setStartDate( ";
  protected final String stopDateStart = lineSeparator + "    engine.setStopDate( ";
  protected final String stopTimeStart = lineSeparator + "    engine.setStopTime( ";
  protected final String presentationCommentPrefix = lineSeparator + "  }" + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String presentationCommentSuffix = lineSeparator + "   */";
  protected final String presentationMethodPrefix = lineSeparator + "  ";
  protected final String presentationMethodDecl = lineSeparator + "  public void setup( IExperimentHost _e ) {";
  protected final String presentationTitleStart = lineSeparator + "    setName( \"";
  protected final String presentationTitleEnd = "\" );" + lineSeparator;
  protected final String presentationShapesStart = lineSeparator + "    // ";
  protected final String presentationSearchBoundsStart = lineSeparator + "    ";
  protected final String presentationGisNetworkStart = lineSeparator + "\t";
  protected final String presentationRoadNetworkStart = lineSeparator + "\t";
  protected final String presentationLayerElementStart = lineSeparator + "    ";
  protected final String presentationMarkupArrayStart = lineSeparator + "\t_";
  protected final String presentationInjectionCall = lineSeparator + "    _createPersistentElements";
  protected final String presentationLayerInitCall = lineSeparator + "\t_initialize_";
  protected final String presentationLevelInitCall = lineSeparator + "    ";
  protected final String presentationGisNetworkInitCall = lineSeparator + "    ";
  protected final String presentationGisRegionInit = lineSeparator + "    ";
  protected final String presentationSceneStart = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
  protected final String presentationSceneSuperStart = lineSeparator + "    presentation.initialize_xjal( false, false ";
  protected final String presentationLightStart = lineSeparator + "      // default light";
  protected final String presentationLightFactory = lineSeparator + "      ";
  protected final String presentationSceneBackground = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String presentationSceneGrid = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
  protected final String presentationCameraStart = lineSeparator + "    ";
  protected final String startupSectionStart = lineSeparator;
  protected final String databaseConnectCommentStart = lineSeparator + "    // ";
  protected final String databaseConnectCall = lineSeparator + "    ";
  protected final String excelFileReadCall = lineSeparator + "    ";
  protected final String startupSectionEnd = lineSeparator;
  protected final String queriesExecuteStart = lineSeparator;
  protected final String queryExecuteCall = lineSeparator + "    ";
  protected final String createShapesStart = lineSeparator + "    // ";
  protected final String createSearchBoundsStart = lineSeparator + "    ";
  protected final String createGisNetworkStart = lineSeparator + "\t";
  protected final String createRoadNetworkStart = lineSeparator + "\t";
  protected final String createLayerElementStart = lineSeparator + "    ";
  protected final String createMarkupArrayStart = lineSeparator + "\t_";
  protected final String createInjectionCall = lineSeparator + "    _createPersistentElements";
  protected final String createLayerInitCall = lineSeparator + "\t_initialize_";
  protected final String createLevelInitCall = lineSeparator + "    ";
  protected final String createGisNetworkInitCall = lineSeparator + "    ";
  protected final String createGisRegionInit = lineSeparator + "    ";
  protected final String createSceneStart = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
  protected final String createSceneSuperStart = lineSeparator + "    presentation.initialize_xjal( false, false ";
  protected final String createLightStart = lineSeparator + "      // default light";
  protected final String createLightFactory = lineSeparator + "      ";
  protected final String createSceneBackground = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String createSceneGrid = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
  protected final String createCameraStart = lineSeparator + "    ";
  protected final String beforeStartShapesStart = lineSeparator + "    // ";
  protected final String beforeStartSearchBoundsStart = lineSeparator + "    ";
  protected final String beforeStartGisNetworkStart = lineSeparator + "\t";
  protected final String beforeStartRoadNetworkStart = lineSeparator + "\t";
  protected final String beforeStartLayerElementStart = lineSeparator + "    ";
  protected final String beforeStartMarkupArrayStart = lineSeparator + "\t_";
  protected final String beforeStartInjectionCall = lineSeparator + "    _createPersistentElements";
  protected final String beforeStartLayerInitCall = lineSeparator + "\t_initialize_";
  protected final String beforeStartLevelInitCall = lineSeparator + "    ";
  protected final String beforeStartGisNetworkInitCall = lineSeparator + "    ";
  protected final String beforeStartGisRegionInit = lineSeparator + "    ";
  protected final String beforeStartSceneStart = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
  protected final String beforeStartSceneSuperStart = lineSeparator + "    presentation.initialize_xjal( false, false ";
  protected final String beforeStartLightStart = lineSeparator + "      // default light";
  protected final String beforeStartLightFactory = lineSeparator + "      ";
  protected final String beforeStartSceneBackground = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String beforeStartSceneGrid = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
  protected final String beforeStartCameraStart = lineSeparator + "    ";
  protected final String presentationIconStart = lineSeparator + "    icon = new ShapeModelElementsGroup( ";
  protected final String collectionInitStart = lineSeparator + "    addAll( ";
  protected final String collectionInitPrefix = lineSeparator;
  protected final String collectionInitEnd = lineSeparator + "    );";
  protected final String panningStart = lineSeparator + "    _e.setZoomAndPanningEnabled( ";
  protected final String developerPanelStart = " );" + lineSeparator + "    _e.setDeveloperPanelEnabled( ";
  protected final String developerPanelOnStartStart = " );" + lineSeparator + "    _e.setDeveloperPanelVisibleOnStart( ";
  protected final String controlDefaultValueStart = lineSeparator + "    ";
  protected final String snapshotLoadStart = lineSeparator + "    setLoadRootFromSnapshot( \"";
  protected final String initialSetupStart = lineSeparator + "    ";
  protected final String initialSetupPrefix = lineSeparator;
  protected final String presentationMethodEnd = lineSeparator + "  }" + lineSeparator;
  protected final String updateMethodPrefix = lineSeparator;
  protected final String updateMethodComment = lineSeparator + "  @Override" + lineSeparator + "  ";
  protected final String updateMethodDecl = lineSeparator + "  public void onEngineFinished() {" + lineSeparator + "    final ";
  protected final String replicatedChartLoopStart = lineSeparator + "      for (int _index = 0, _cnt = ";
  protected final String replicatedChartUpdateStart = lineSeparator + "        ";
  protected final String replicatedChartUpdateEnd = ".get(_index).updateData(); " + lineSeparator + "      }";
  protected final String chartUpdateStart = lineSeparator + "      ";
  protected final String dataUpdateStart = lineSeparator + "      ";
  protected final String afterRunCheckStart = lineSeparator + "    // ";
  protected final String afterRunCheckEnd = lineSeparator;
  protected final String afterRunCodePrefix = lineSeparator;
  protected final String beforeEachRunMethodPrefix = lineSeparator;
  protected final String beforeEachRunMethodComment = lineSeparator + "  @Override" + lineSeparator + "  ";
  protected final String beforeEachRunMethodDecl = lineSeparator + "  public void reset() {" + lineSeparator + "    ";
  protected final String beforeEachRunCodePrefix = lineSeparator;
  protected final String beforeEachRunMethodEnd = lineSeparator + "  }" + lineSeparator;
  protected final String classBodyEnd = lineSeparator;
  protected final String classEnd = lineSeparator + "}" + lineSeparator;

	/**
	 * Returns this instance's separator, not the system one, so base-class output matches the
	 * fragments above.
	 */
	@Override
	protected String getLineSeparator() {
		return lineSeparator;
	}

	/**
	 * Static, so one table serves every instance whatever its line separator.
	 */
	private static int[] databaseTypeOrdinalMap;

	private static int[] queryMappingTypeOrdinalMap;

	private static int[] savedIndexTable3;

	private static int[] customDistributionTypeOrdinalMap;

	private static int[] customDistributionDefinitionTypeOrdinalMap;

	private static int[] codeInsertionPointOrdinalMap;

	private static int[] randomNumberGenerationTypeOrdinalMap;

  /**
   * Builds the complete source of a compare-runs experiment class. Source markers for user-written
   * code are appended to syspassets, and flags selects the optional main and snapshot methods.
   * Sections are written in a fixed order, and some later sections call methods or fields declared
   * by earlier ones.
   */
  public String generateCompareRunsSource( CompareRunsExperiment experiment, List<ISourceMarker> syspassets, long flags )
  {
    StringBuffer code = new StringBuffer();
    Model model = experiment.getModel();
    String importsKey = ModelCodegenUtils.getExperimentPrefix( ( AbstractModelElement ) experiment );

    /**
     * Remembers a position in the generated code and removes what was written
     * after it unless something was marked as written.
     */
    class Checkpoint {
      int position = 0;
      boolean written = false;

      /** Mark current position */
      void mark()
      {
        position = code.length();
        written = false;
      }

      /** Indicate that something was written to generated code */
      void setWritten()
      {
        written = true;
      }

      /**
       * Removes the code written since the last mark if nothing was marked as written,
       * then marks the current position.
       *
       * @return true if this checkpoint was marked as written
       */
      boolean endSection() {
        boolean wasWritten = written;
        if (!written) {
          code.delete(position, code.length());
        }
        mark();
        return wasWritten;
      }
    }
    new Checkpoint();

    // The tracker and the emitter write into the same buffer and marker list, so markers they
    // record point into this code.
    CodePlaceWriter _smt = new CodePlaceWriter( this, code, syspassets, flags, model );
    ElementCodeEmitter _elementCodeEmitter = new ElementCodeEmitter(this, code, _smt, flags, syspassets);

    code.append("package ");
    code.append(model.getJavaPackageName());
    code.append(semicolonLine);
    code.append(newlineAO);
    // Imports are built from the model and the experiment's import key, and are placed before any
    // user import text.
    code.append( ImportsGenerator.DEFAULT.generateImports( model, importsKey ) );
    code.append(newlineAP);

    ExperimentModelTimeProperties modelTimeProp = experiment.getModelTimeProperties();
    CompareRunsPresentationProperties presProp = experiment.getPresentationProperties();

    // Without an agent class the generated class is typed on Agent, and createRoot later throws in
    // the generated code.
    String rootClassName = experiment.getActiveObjectClass() != null ? experiment.getActiveObjectClass().getName() : "Agent";

    // An empty generic-parameter holder is used, so no generic substitution takes place for this
    // experiment.
    IGenericParamHolder genCtx = EmptyGenericParamHolder.INSTANCE;

    code.append( newlineAQ );

    // User import text is bracketed by a marker so that problems in it map back to the
    // experiment's Import property.
    if ( experiment.getImportText() != null )
    {
      _smt.beginPlace( experiment, "Import" );
      code.append( newlineAR );
      code.append( experiment.getImportText() );
      code.append( " " );
      _smt.endPlace();
      code.append( newlineAS );
    }

    code.append( newlineAT );
    // Indent 0 keeps the description at class level, above the class declaration.
    appendDescriptionIndented( code, experiment, 0 );
    code.append( publicClassDeclaration );
    code.append( experiment.getName() );
    code.append( " extends ExperimentCompareRuns<" );
    code.append( rootClassName );
    code.append( "> {" );

    AbstractContainerElement element = experiment;

    ActiveObjectClass superClass = element instanceof ActiveObjectClass ? ModelUtilities.getSuperClass( ( ActiveObjectClass ) element ) : null;

    // No extra elements are passed to the class-body builder for compare-runs experiments.
    List<AbstractGraphicalElement> additionalElements = Collections.emptyList();

    // Ignored elements are filtered out here once. Each later section uses these lists, not the
    // raw getters.
    final List<PlainVariable> plainVariables = ( List ) ModelCodegenUtils.sortedPlainVariables( ( Collection ) experiment.getPlainVariables() );
    List<CollectionVariable> collectionVariables = ModelUtilities.filterIgnored( experiment.getCollectionVariables() );
    List<Function> functions = ModelUtilities.filterIgnored( experiment.getFunctions() );
    List<TableFunction> tableFunctions = ModelUtilities.filterIgnored( experiment.getTableFunctions() );
    List<CustomDistribution> customDistributions = ModelUtilities.filterIgnored( experiment.getCustomDistributions() );

    code.append( classIndent );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( commandLineArgsBlock );

    // DATABASES
    if ( !element.getDatabases().isEmpty() )
    {
      // The section comment is written whenever the list is non-empty, even if every database is
      // excluded from the build.
      code.append( commentLinePrefix );
      code.append( CodegenMessages.DATABASES_SECTION );
      for ( Database database : element.getDatabases() )
      {
        if ( database.isExcludeFromBuild() )
          continue;
        code.append( databaseDeclaration );
        code.append( database.getName() );
        code.append( " = new Database( this, \"" );
        code.append( database.getName() );
        code.append( "\", " );
        // The cases are the numbers of CodeTemplates' database-type switch table. Case 1 takes a
        // file name (or null) and a password, case 2 host and database name, and case 3 a
        // connection URL. Cases 2 and 3 also take a driver and login.
        switch ( CodeTemplates.databaseTypeSwitchTable()[ database.getDatabaseType().ordinal() ] )
        {
          case 1:
            // Without a resource, null is passed in place of the file name.
            if ( database.getResource() != null )
            {
              code.append( "\"" );
              code.append( ModelUtilities.prepareUserTextForCodegen( database.getFileName() ) );
              code.append( "\"" );
            }
            else
            {
              code.append( "null" );
            }
            code.append( ", " );
            code.append( "null" );
            code.append( ", " );
            code.append( ModelCodegenUtils.charArrayLiteral( database.getPassword() ) );
            break;
          case 2:
            code.append( ModelCodegenUtils.getJdbcDriverName( database ) );
            code.append( ", " );
            code.append( "\"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( database.getHost() ) );
            code.append( "\", " );
            code.append( "\"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( database.getDatabaseName() ) );
            code.append( "\", " );
            code.append( ModelCodegenUtils.quoteOrNull( ModelUtilities.prepareUserTextForCodegen( database.getLogin() ) ) );
            code.append( ", " );
            code.append( ModelCodegenUtils.charArrayLiteral( database.getPassword() ) );
            break;
          case 3:
            code.append( ModelCodegenUtils.getJdbcDriverName( database ) );
            code.append( ", " );
            code.append( "\"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( database.getConnectionURL() ) );
            code.append( "\", " );
            code.append( ModelCodegenUtils.quoteOrNull( ModelUtilities.prepareUserTextForCodegen( database.getLogin() ) ) );
            code.append( ", " );
            code.append( ModelCodegenUtils.charArrayLiteral( database.getPassword() ) );
            break;
          // A database type without a case stops generation, so a new type needs its own branch.
          default:
            throw new IllegalStateException( "Unsupported Database Type: " + database.getDatabaseType() );
        }

        code.append( " );" );
      }
      code.append( newlineAU );
    }

    // QUERIES
    if ( !element.getQueries().isEmpty() )
    {
      code.append( commentLinePrefixB );
      code.append( CodegenMessages.QUERIES_SECTION );
      for ( Query query : element.getQueries() )
      {
        if ( query.isExcludeFromBuild() )
          continue;
        code.append( publicQueryField );
        code.append( query.getName() );
        code.append( " = new Query( \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( query.getName() ) );
        code.append( "\", " );
        // Database code is optional, and without it null is passed. The same pattern is used for
        // key-value tables, inserts and updates.
        if ( query.getDatabaseCode() != null )
        {
          _smt.beginPlace( query, "Table Statement Element Database Code" );
          // A newline is placed before the user code, and the following separator starts on a new
          // line. A trailing // comment in the user text then cannot swallow the rest of the
          // generated constructor call.
          code.append( newlineAV );
          code.append( query.getDatabaseCode() );
          code.append( " " );
          _smt.endPlace();
          code.append( commaSpaceAJ );
        }
        else
        {
          code.append( "null, " );
        }
        // Appends the boolean literal true for table queries and false for SQL queries, followed
        // by either the table name or the SQL text.
        code.append( query.getQueryType() == QueryTypeEnum.TABLE );
        code.append( ", \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( query.getQueryType() == QueryTypeEnum.TABLE ? query.getTableName() : query.getSqlStatement() ) );
        code.append( "\"" );
        // Only mapping queries get the anonymous subclass. Other queries end with the plain
        // constructor call.
        if ( query.isMapping() )
        {
          code.append( ", new String[][] {" );
          for ( Pair<String, String> mapping : query.getMappingList() )
          {
            // Each row pairs a column with a target name, both escaped as string literals.
            code.append( rowOpenQuote );
            code.append( ModelUtilities.prepareUserTextForCodegen( mapping.getFirst() ) );
            code.append( "\", \"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( mapping.getSecond() ) );
            code.append( "\" }," );
          }
          // Closes the mapping array and opens the anonymous subclass whose two overrides follow.
          // They are createNewRowElementInstance_xjal, then registerNewRowElement_xjal.
          code.append( createRowElementMethod );

          // create element method
          switch ( CodeTemplates.queryMappingTypeSwitchTable()[ query.getMappingType().ordinal() ] )
          {
            // The cases are the numbers of CodeTemplates' mapping-type switch table: 1 maps rows to a
            // replicated embedded object, 2 to a collection.
            case 1:
              ItemReference<EmbeddedObject> embeddedObjectRef = query.getEmbeddedObjectReference();
              // Rows can be created only when the reference resolves to a replicated embedded
              // object. Otherwise the generated method throws UnsupportedOperationException at run
              // time instead of failing generation.
              if ( embeddedObjectRef != null && embeddedObjectRef.isResolved() && ModelUtilities.isReplicated( embeddedObjectRef.getElement()) )
              {
                String listRef = embeddedObjectRef.getElementName();
                String objectType = embeddedObjectRef.getElement().getFullJavaTypeName();

                // For a list named items of type pkg.Item, the result is "int index =
                // items.size();", then "pkg.Item element = instantiate_items_xjal( index );", then
                // "setupParameters_items_xjal( element, index, null );", then "return element;".
                code.append( intIndexDecl );
                code.append( listRef );
                code.append( ".size();" );
                code.append( indentSixD );
                code.append( objectType );
                code.append( " element = instantiate_" );
                code.append( query.getEmbeddedObjectReference().getElementName() );
                code.append( setupParamsCallBlock );
                code.append( listRef );
                code.append( registerElementCallBlock );
              }
              else
              {
                code.append( throwUnsupportedA );
                code.append( CodegenMessages.MISSING_REPLICATED_AGENT );
                code.append( "\");" );
              }
              break;
            case 2:
              ItemReference<CollectionVariable> collectionRef = query.getCollectionReference();
              if ( collectionRef != null && collectionRef.isResolved() )
              {
                code.append( indentSixE );
                code.append( collectionRef.getElement().getElementClass() );
                code.append( " item = new " );
                code.append( collectionRef.getElement().getElementClass() );
                code.append( "();" );

                code.append( indentSixF );
                code.append( collectionRef.getElementName() );
                code.append( addItemReturnBlock );
              }
              else
              {
                code.append( throwUnsupportedB );
                code.append( CodegenMessages.MISSING_COLLECTION );
                code.append( "\");" );
              }
              break;
            default:
              throw new IllegalStateException( "Unsupported Query Mapping Type: " + query.getMappingType() );
          }
          code.append( registerRowHeaderBlock );
          // The same ordinal switch as above, and it must stay consistent with the create method.
          switch ( CodeTemplates.queryMappingTypeSwitchTable()[ query.getMappingType().ordinal() ] )
          {
            case 1:
              //add Object to embedded object list
              ItemReference<EmbeddedObject> ref = query.getEmbeddedObjectReference();
              // This check must match the one in the create method above. Otherwise one override
              // would throw while the other assumes a linked population.
              if ( ref != null && ref.isResolved() && ModelUtilities.isReplicated( ref.getElement()) )
              {
                String listName = ref.getElementName();
                String objectType = ref.getElement().getFullJavaTypeName();

                code.append( indentSixG );
                code.append( objectType );
                code.append( " object = (" );
                code.append( objectType );
                code.append( elementCastSuffix );
                code.append( listName );
                code.append( "_xjal( object, ");
                code.append( listName );
                // The generated registration passes items.size() - 1 as the index, so it treats
                // the element as the last entry of the list. It then calls create(), and calls
                // start() only when startAgents is true.
                code.append( createStartBlock );
              }
              else
              {
                code.append( throwUnsupportedC );
                code.append( CodegenMessages.MISSING_REPLICATED_AGENT );
                code.append( "\");" );
              }
              break;
            case 2:
              //do nothing - collection already filled when the element was created
              break;
            default:
              throw new IllegalStateException( "Unsupported Query Mapping Type: " + query.getMappingType() );
          }

          code.append( closeBlockLineB );
          // User injection for the query goes inside the anonymous class, at indentation level 2.
          _smt.insertCodePlace( query, 2, true, false );
          code.append( closeAnonClassLine );
        }
        else
        {
          code.append( " );" );
        }
      }
      code.append( newlineAW );
    }

    // TABLE AS KEY VALUE
    if ( !element.getTables().isEmpty() )
    {
      // Key and value column types are written twice, once for the field type and once for the
      // constructor type arguments, and the two must agree.
      code.append( commentLinePrefixC );
      code.append( CodegenMessages.TABLES_SECTION );
      for ( KeyValueTable table : element.getTables() )
      {
        if ( table.isExcludeFromBuild() )
          continue;
        code.append( keyValueTableDeclaration );
        code.append( CodegenUtil.columnJavaType( table.getKeyColumnType() ) );
        code.append( ", " );
        code.append( CodegenUtil.columnJavaType( table.getValueColumnType() ) );
        code.append( "> " );
        code.append( table.getName() );
        code.append( " = new KeyValueTable<" );
        code.append( CodegenUtil.columnJavaType( table.getKeyColumnType() ) );
        code.append( ", " );
        code.append( CodegenUtil.columnJavaType( table.getValueColumnType() ) );
        code.append( ">( \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( table.getName() ) );
        code.append( "\", " );
        if ( table.getDatabaseCode() != null )
        {
          _smt.beginPlace( table, "Table Statement Element Database Code" );
          code.append( newlineAX );
          code.append( table.getDatabaseCode() );
          code.append( " " );
          _smt.endPlace();
          code.append( commaSpaceAM );
        }
        else
        {
          code.append( "null, " );
        }
        code.append( "\"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( table.getTableName() ) );
        code.append( "\", \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( table.getKeyColumnName() ) );
        code.append( "\", \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( table.getValueColumnName() ) );
        code.append( "\" );" );
      }
      code.append( newlineAY );
    }

    // INSERTS
    if ( !element.getInserts().isEmpty() )
    {
      code.append( commentLinePrefixD );
      code.append( CodegenMessages.INSERTS_SECTION );
      // Each insert produces an anonymous Insert field and a companion evaluate method. Both are
      // built from the same mapping list.
      for ( Insert insert : element.getInserts() )
      {
        if ( insert.isExcludeFromBuild() )
          continue;
        code.append( insertDeclaration );
        code.append( insert.getName() );
        code.append( " = new Insert( \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( insert.getName() ) );
        code.append( "\", " );
        if ( insert.getDatabaseCode() != null )
        {
          _smt.beginPlace( insert, "Table Statement Element Database Code" );
          code.append( newlineAZ );
          code.append( insert.getDatabaseCode() );
          code.append( " " );
          _smt.endPlace();
          code.append( commaSpaceAN );
        }
        else
        {
          code.append( "null, " );
        }
        code.append( "\"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( insert.getTableName() ) );
        code.append( "\", new String[] {" );

        List<Pair<String, String>> mapping = insert.getMappingList();
        // Column names come from the first element of each mapping pair, as string literals.
        for ( int i = 0; i < mapping.size(); i++ )
        {
          code.append( indentQuoteLine );
          code.append( ModelUtilities.prepareUserTextForCodegen( mapping.get( i ).getFirst() ) );
          code.append( "\"," );
        }
        code.append( closeArrayNewArray );
        // Value expressions are also written as quoted text in this second array. The evaluate
        // method below then inserts them as raw code.
        for ( int i = 0; i < mapping.size(); i++ )
        {
          code.append( indentQuoteB );
          code.append( ModelUtilities.prepareUserTextForCodegen( mapping.get( i ).getSecond() ) );
          code.append( "\"," );
        }

        code.append( insertValuesBlock );
        code.append( insert.getName() );
        code.append( evaluateValuesCallBlock );

        _smt.insertCodePlace( insert, 3, true, false );

        code.append( closeAnonClassLineB );
        code.append( insertEvaluateMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( insertEvaluateMethodDecl );
        code.append( insert.getName() );
        code.append( "_evaluateValues(Object[] values) {" );
        // values[i] receives the expression of mapping i, so the order of the arrays and of the
        // evaluate method must match.
        for ( int i = 0; i < mapping.size(); i++ )
        {
          code.append( insertValueAssignPrefix );
          code.append( i );
          code.append( " ] = " );
          // The second element of each pair is inserted unescaped as Java code, not as a string
          // literal.
          code.append( mapping.get( i ).getSecond() );
          code.append( insertValueAssignSuffix );
        }
        code.append( insertEvaluateMethodEnd );
      }
      code.append( insertsSectionEnd );
    }

    // UPDATE TABLE
    if ( !element.getUpdates().isEmpty() )
    {
      code.append( updatesSectionStart );
      code.append( CodegenMessages.UPDATES_SECTION );
      for ( Update update : element.getUpdates() )
      {
        if ( update.isExcludeFromBuild() )
          continue;

        code.append( updateDeclaration );
        code.append( update.getName() );
        code.append( " = new Update( \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( update.getName() ) );
        code.append( "\", " );
        if ( update.getDatabaseCode() != null )
        {
          _smt.beginPlace( update, "Table Statement Element Database Code" );
          code.append( updateDatabaseCodePrefix );
          code.append( update.getDatabaseCode() );
          code.append( " " );
          _smt.endPlace();
          code.append( updateDatabaseCodeSuffix );
        }
        else
        {
          code.append( "null, " );
        }
        code.append( "\"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( update.getTableName() ) );
        code.append( "\", \"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( update.getKeyColumn() ) );
        code.append( "\", new String[][] {" );

        // Each mapping table becomes one row of column names. Its key value goes to keyValues[k],
        // and each expression to updateValues[k][i].
        List<MappingTable> mappings = update.getMappingTables();
        for ( int j = 0; j < mappings.size(); j++ )
        {
          // Row j of the generated array lists the column names of mapping table j, in list order.
          code.append( updateMappingRowStart );
          List<Pair<String, String>> mapping = mappings.get( j ).getMappingList();
          for ( int i = 0; i < mapping.size(); i++ )
          {
            code.append( "\"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( mapping.get( i ).getFirst() ) );
            code.append( "\", " );
          }
          code.append( " }," );
        }

        code.append( updateValuesBlock );
        code.append( update.getName() );
        code.append( updateEvaluateValuesCall );

        _smt.insertCodePlace( update, 3, true, false );

        code.append( updateAnonClassEnd );
        code.append( updateEvaluateMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( updateEvaluateMethodDecl );
        code.append( update.getName() );
        code.append( "_evaluateValues(Object[] keyValues, Object[][] updateValues) {" );
        for ( int k = 0; k < mappings.size(); k++ )
        {
          MappingTable mappingTable = mappings.get( k );
          code.append( updateKeyValueAssignPrefix );
          code.append( k );
          code.append( " ] = " );
          // The key value is inserted as raw Java code.
          code.append( mappingTable.getKeyValue() );
          code.append( updateKeyValueAssignSuffix );
          List<Pair<String, String>> mapping = mappingTable.getMappingList();
          for ( int i = 0; i < mapping.size(); i++ )
          {
            // The indices k and i here follow the row and column order of the name array built
            // above.
            code.append( updateValueAssignPrefix );
            code.append( k );
            code.append( " ][ " );
            code.append( i );
            code.append( " ] = " );
            code.append( mapping.get( i ).getSecond() );
            code.append( updateValueAssignSuffix );
          }
        }
        code.append( updateEvaluateMethodEnd );
      }
      code.append( updatesSectionEnd );
    }

    // Text files
    if ( !element.getTextFiles().isEmpty() )
    {
      code.append( textFilesSectionStart );
      code.append( CodegenMessages.TEXT_FILES_SECTION );
      for ( TextFile file : element.getTextFiles() )
      {
        if ( file.isExcludeFromBuild() )
          continue;
        code.append( textFileDeclaration );
        code.append( file.getName() );
        code.append( " = new TextFile( this, \"" );
        // The model name, not the file name, is the second constructor argument.
        code.append( ModelUtilities.prepareUserTextForCodegen( ModelCodegenUtils.getPackagePath( element ) ) );
        code.append( "\", " );
        // The cases are the numbers of CodeTemplates' text-file type switch table. 1 is a local
        // file with an access mode, and 2 a URL passed through createURL_xjal.
        switch ( CodeTemplates.textFileTypeSwitchTable()[ file.getType().ordinal() ] )
        {
          case 1:
          {
            code.append( file.getMode().getEngineConstant() );
            code.append( ", \"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( file.getFileName() ) );
            code.append( "\"" );
            break;
          }
          case 2:
            code.append( "createURL_xjal(\"" );
            code.append( ModelUtilities.prepareUserTextForCodegen( file.getUrl() ) );
            code.append( "\")" );
            break;
          default:
            throw new IllegalStateException( "Unsupported TextFile Type: " + file.getType() );
        }
        code.append( ", " );
        // A null charset passes the literal null instead of a quoted name.
        if ( file.getCharsetName() == null )
          code.append( "null" );
        else
        {
          code.append( "\"" );
          code.append( ModelUtilities.prepareUserTextForCodegen( file.getCharsetName() ) );
          code.append( "\"" );
        }
        code.append( ", " );
        code.append( ModelCodegenUtils.charArrayLiteral( file.getSeparators() ) );
        code.append( " );" );
      }

      code.append( textFilesSectionEnd );
    }

    // Excel files
    if ( !element.getExcelFiles().isEmpty() )
    {
      String user_model_name = ModelUtilities.prepareUserTextForCodegen( ModelCodegenUtils.getPackagePath( element ) );
      code.append( excelFilesSectionStart );
      code.append( CodegenMessages.EXCEL_FILES_SECTION );
      for(ExcelFile excelFile : element.getExcelFiles() ){
        if( excelFile.isExcludeFromBuild() )
          continue;
        code.append( excelFileDeclaration );
        code.append( excelFile.getName() );
        code.append(" = new ExcelFile( " );
        // The owner is written as <ElementName>.this, so the reference resolves to the outer
        // instance even when this line ends up inside an inner class.
        code.append(element.getName() );
        code.append( ".this, \"" );
        code.append( user_model_name );
        code.append( "\", \"" );
        code.append(ModelUtilities.prepareUserTextForCodegen(
          excelFile.getFileName()) );
        code.append( "\", " );
        code.append( excelFile.isSaveInSnapshot() );
        code.append( " );" );
      }
      code.append( excelFilesSectionEnd );
    }

    // autoupdatable elements
    List<AbstractDataElement> dataElements = ModelUtilities.filterIgnored( element.getAnalysisDataElements() );

    // Data elements come before charts, so the generated update method refreshes them in that
    // order.
    final List<AbstractChart> charts = ( List ) ModelCodegenUtils.getCharts( element );
    // Initial capacity covers the case where every element auto-updates.
    List<IDataUpdatingElement> autoUpdateElements = new ArrayList<IDataUpdatingElement>( dataElements.size() + charts.size() );
    Iterator it = new MultiListIterator( new Iterable[] { dataElements, charts } );
    while ( it.hasNext() )
    {
      IDataUpdatingElement e = ( IDataUpdatingElement ) it.next();
      // Only elements with auto-update enabled are refreshed by the generated update method.
      if ( e.isAutoUpdate() )
        autoUpdateElements.add( e );
    }

    code.append( updateDataMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( updateDataMethodDecl );
    code.append( element.getName() );
    code.append( updateDataMethodBody );
    code.append( autoUpdateMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( autoUpdateMethodDecl );

    // variables
    _smt.startBlock();
    // The variables section is kept only if markWritten is called. When no plain variable exists,
    // the header is removed at endSection.
    code.append( variablesSectionStart );
    code.append( CodegenMessages.PLAIN_VARIABLES_SECTION );

    // plain variables
    for ( PlainVariable variable : plainVariables )
    {
      _smt.markBlockUsed();
      appendDescription( code, variable );
      code.append( variableDeclarationStart );

      // Default access writes no modifier, so the field gets Java package-private access.
      if ( variable.getAccessType() != AccessTypeEnum.defaultAccess )
      {
        code.append( variable.getAccessType() );
        code.append( " " );
      }

      if ( variable.isStaticVariable() )
        code.append( "static " );
      if ( variable.isConstant() )
        code.append( "final " );

      // Instance variables that are not saved in snapshots are marked transient, which leaves them
      // out of Java serialization.
      if ( !variable.isStaticVariable() && !variable.isSaveInSnapshot() )
        code.append( "transient " );

      // With generation mode 0 the declared type is used even when blank. In other modes a blank
      // type falls back to Object.
      if ( variable.getType() != null && variable.getType().trim().length() > 0 || experiment.getGenerationMode() == 0 )
      {
        _smt.beginPlace( variable, "Type" );
        code.append( variableTypePrefix );
        code.append( variable.getType() );
        code.append( " " );
        _smt.endPlace();
        code.append( variableTypeSuffix );
      }
      else
      {
        code.append( "Object" );
      }

      code.append( " " );
      code.append( variable.getName() );
      if( variable.getInitialValue().getCode() != null )
      {
        code.append( " = " );
        // The processed array initializer is written before the marked user code, so that prefix
        // is outside the marked span.
        code.append( CommonCodegenUtils.processArrayInitializer( variable.getInitialValue(), variable.getType() ) );
        _smt.beginPlace( variable, "Initial Value" );
        code.append( variableInitialValuePrefix );
        code.append( variable.getInitialValue().getCode() );
        code.append( " " );
        _smt.endPlace();
        code.append( ";" );
      }
      else
      {
        // A final field with no initializer would not compile, so a constant without a value gets
        // the Java default for its type plus a warning comment.
        if ( variable.isConstant() )
        {
          code.append( " = " );
          code.append( ModelUtilities.getJavaDefaultValue( variable.getType()) );
          code.append( "; // " );
          code.append( CodegenMessages.UNINITIALIZED_CONSTANT );
        }
        else
        {
          code.append( ";" );
        }
      }
    }
    code.append( variablesSectionEnd );
    _smt.endBlock();

    // collection variables
    code.append( collectionsSectionStart );
    code.append( CodegenMessages.COLLECTION_VARIABLES_SECTION );
    for ( CollectionVariable col : collectionVariables )
    {
      _smt.markBlockUsed();
      appendDescription( code, col );
      code.append( collectionDeclarationStart );
      if ( col.getAccessType() != AccessTypeEnum.defaultAccess )
      {
        code.append( col.getAccessType() );
        code.append( " " );
      }

      if ( col.isStaticVariable() )
        code.append( "static " );

      // Only user-specified collection classes are marked, so that generated class names are not
      // reported against the element.
      boolean notGeneratedCollectionClass = isCustomCollection( col );
      if ( notGeneratedCollectionClass )
        _smt.beginPlace( col, "Collection Class" );

      code.append( collectionClassPrefix );
      code.append( col.getCollectionClass() );
      code.append( " " );

      if ( notGeneratedCollectionClass )
      {
        _smt.endPlace();
      }

      if ( col.getElementClass() != null )
      {
        code.append( "<" );

        _smt.beginPlace( col, "Element Class" );
        code.append( collectionElementClassPrefix );
        code.append( col.getElementClass() );
        code.append( " " );
        _smt.endPlace();

        // Map collections need a second type argument, and an unset value class falls back to
        // Object.
        if ( ModelUtilities.COLLECTION_VARIABLE_MAP_CLASSES.contains( col.getCollectionClass() ) )
        {
          code.append( ", " );
          if ( col.getValueElementClass() != null )
          {
            _smt.beginPlace( col, "Value Element Class" );
            code.append( collectionValueClassPrefix );
            code.append( col.getValueElementClass() );
            code.append( " " );
            _smt.endPlace();
          }
          else
          {
            code.append( "Object" );
          }
        }

        code.append( ">" );
      }
      code.append( " " );
      code.append( col.getName() );
      code.append( " = new " );
      code.append( col.getCollectionClass() );

      // The generic arguments of the new instance are written separately from the declared type
      // above.
      ModelCodegenUtils.appendCollectionTypeParameters( code, col );
      code.append( "();" );
    }
    code.append( collectionsSectionEnd );
    _smt.endBlock();

    // functions
    if ( !functions.isEmpty() )
    {
      code.append( functionsSectionStart );
      code.append( CodegenMessages.FUNCTIONS_SECTION );

      // Functions are written even when excluded elements were already filtered out above.
      for ( Function function : functions )
      {
        code.append( functionDeclarationStart );
        appendDescription( code, function );
        _elementCodeEmitter.appendFunctionHeader( function );
        code.append( functionModifiersStart );

        if ( function.getAccess() != AccessTypeEnum.defaultAccess )
        {
          code.append( function.getAccess() );
          code.append( " " );
        }

        if ( function.isStaticFunction() )
        {
          code.append( "static " );
        }

        // A function returns void when its modifier is VOID or its return type is blank.
        if ( function.getReturnModificator() != ReturnModificatorEnum.VOID && function.getReturnType() != null && function.getReturnType().trim().length() > 0 )
        {
          _smt.beginPlace( function, "ReturnType" );
          code.append( functionReturnTypePrefix );
          code.append( function.getReturnType() );
          code.append( " " );
          _smt.endPlace();
          code.append( functionReturnTypeSuffix );
        }
        else
        {
          code.append("void");
        }

        code.append( " " );
        code.append( function.getName() );
        code.append( "( " );
        _elementCodeEmitter.appendElementList( function.getArguments(), false, false );
        code.append( " ) { " );

        // A null body yields an empty method. The closing text still completes the method.
        if ( function.getBody() != null )
        {
          code.append( functionBodyStart );
          _smt.beginPlace( function, "Body" );
          code.append( functionBodyPrefix );
          code.append( function.getBody() );
          code.append( " " );
          _smt.endPlace();
        }

        code.append( functionEnd );
      }
    }

    // table functions
    if ( !tableFunctions.isEmpty() )
    {
      code.append( tableFunctionsSectionStart );
      code.append( CodegenMessages.TABLE_FUNCTIONS_SECTION );

      // This list is reused for every table function, and sort, fill and clear happen once per
      // function.
      List<TableFunctionValue> values = new ArrayList<TableFunctionValue>();
      for ( TableFunction function : tableFunctions )
      {
        values.addAll( ( List ) function.getValues() );
        // Arguments are sorted together with their values, so both arrays below come out in
        // ascending argument order and stay aligned.
        Collections.sort( values );

        code.append( tableFunctionStart );

        // Functions loaded from a database get no inline arrays. Their field is declared non-final
        // without an initializer and is filled by the table-loading method generated later.
        final boolean loadFromDatabase = function.isLoadFromDatabase();
        if ( !loadFromDatabase )
        {
          //arguments
          code.append( tableFunctionArgumentsFieldPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( tableFunctionArgumentsFieldDecl );
          code.append( function.getName() );
          code.append( "_Arguments_xjal = _" );
          code.append( function.getName() );
          code.append( "_Arguments_xjal();" );

          code.append( tableFunctionArgumentsMethodPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( tableFunctionArgumentsMethodDecl );
          code.append( function.getName() );
          code.append( tableFunctionArgumentsArrayStart );

          for ( TableFunctionValue tableFunctionValue : values )
          {
            code.append( CommonCodegenUtils.prepareDoubleForCodegen(tableFunctionValue.getArgument()) );
            code.append( ", " );
          }

          code.append( tableFunctionArgumentsArrayEnd );
        }

        if ( !loadFromDatabase )
        {
          //values
          code.append( tableFunctionValuesFieldPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( tableFunctionValuesFieldDecl );
          code.append( function.getName() );
          code.append( "_Values_xjal = _" );
          code.append( function.getName() );
          code.append( "_Values_xjal();" );

          code.append( tableFunctionValuesMethodPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( tableFunctionValuesMethodDecl );
          code.append( function.getName() );
          code.append( tableFunctionValuesArrayStart );

          for ( TableFunctionValue tableFunctionValue : values )
          {
            code.append( CommonCodegenUtils.prepareDoubleForCodegen(tableFunctionValue.getValue()) );
            code.append( ", " );
          }
          code.append( tableFunctionValuesArrayEnd );
        }
        // The values are cleared even for database-loaded functions, because they were added
        // before the check.
        values.clear();

        code.append( tableFunctionCommentPrefix );
        code.append( String.format( CodegenMessages.TABLE_FUNCTION_COMMENT, function.getName() ) );
        code.append( tableFunctionFieldStart );
        if ( function.getAccess() != AccessTypeEnum.defaultAccess )
        {
          code.append( function.getAccess() );
          code.append( " " );
        }
        if ( function.isStaticFunction() )
        {
          code.append( "static " );
        }
        if ( !loadFromDatabase )
        {
          code.append( "final TableFunction " );
          code.append( function.getName() );
          code.append( " = new TableFunction( _" );
          code.append( function.getName() );
          code.append( "_Arguments_xjal, _" );
          code.append( function.getName() );
          code.append( "_Values_xjal, " );
          code.append( tableFunctionConstructorIndent );
          code.append( function.getInterpolationMethod().getEngineConstant() );
          code.append( ", " );
          code.append( function.getApproximationOrder() );
          code.append( ", " );
          code.append( function.getOutOfRangeBehaviour().getEngineConstant() );
          code.append( "," );
          code.append( tableFunctionCustomValueIndent );
          code.append( CommonCodegenUtils.prepareDoubleForCodegen(function.getOutOfRangeCustomValue()) );
          code.append( " );" );
        }
        else
        {
          // The database-loaded field is left null until the table-loading method assigns it.
          code.append( "TableFunction ");
          code.append( function.getName() );
          code.append( ";" );
        }

        code.append( tableFunctionFieldEnd );

        // Proxy method
        appendDescription( code, function );
        // The proxy has the function's access and static modifiers and calls get(x) on the field.
        code.append( tableFunctionProxyStart );
        if ( function.getAccess() != AccessTypeEnum.defaultAccess )
        {
          code.append( function.getAccess() );
          code.append( " " );
        }

        if ( function.isStaticFunction() )
        {
          code.append( "static " );
        }

        code.append( "final double " );
        code.append( function.getName() );
        code.append( "( double x ) { return " );
        code.append( function.getName() );
        code.append( ".get( x ); }" );
      }
    }

    //Custom distributions
    if ( !customDistributions.isEmpty() )
    {
      code.append( distributionsSectionStart );
      code.append( CodegenMessages.CUSTOM_DISTRIBUTIONS_SECTION );

      List<TableFunctionValue> values = new ArrayList<TableFunctionValue>();
      List<Double> distributionSamples = new ArrayList<Double>();
      for ( CustomDistribution distribution : customDistributions )
      {
        // Default kind is a double-valued CustomDistribution. The integer and options kinds below
        // override these three names.
        String distributionType = "CustomDistribution";
        String getMethod = "get";
        String samplesType = "double";

        final boolean loadFromDatabase = distribution.isLoadFromDatabase();
        // The cases are the numbers of CodeTemplates' distribution-type switch table. 1 is
        // double, 2 integer and 3 options.
        switch ( CodeTemplates.customDistributionTypeSwitchTable()[ distribution.getType().ordinal() ] )
        {
          // No break here: the integer type sets getInt and int samples, then falls into the
          // double case to share the argument, value and sample generation. Adding a break would
          // leave integer distributions without their arrays.
          case 2:
            getMethod = "getInt";
            samplesType = "int";
          case 1:
            // The cases are the numbers of CodeTemplates' definition-type switch table: 1 histogram,
            // 2 PDF, 3 sample.
            switch ( CodeTemplates.customDistributionDefinitionTypeSwitchTable()[ distribution.getDefinitionType().ordinal() ] )
            {
              case 1:
              case 2:
                //arguments
                values.addAll( distribution.getValues() );
                // Arguments and values are written from the same sorted list, so each pair stays
                // aligned after sorting. The list is cleared below even when the distribution
                // loads from a database, because it is reused by the next distribution.
                Collections.sort( values );
                if ( !loadFromDatabase )
                {
                  code.append( distributionArgumentsFieldPrefix );
                  code.append( "@MireMexInternalCodegenAPI" );
                  code.append( distributionArgumentsFieldDecl );
                  code.append( distribution.getName() );
                  code.append( "_Arguments_xjal = _" );
                  code.append( distribution.getName() );
                  code.append( "_Arguments_xjal();" );

                  code.append( distributionArgumentsMethodPrefix );
                  code.append( "@MireMexInternalCodegenAPI" );
                  code.append( distributionArgumentsMethodDecl );
                  code.append( distribution.getName() );
                  code.append( distributionArgumentsArrayStart );

                  for ( TableFunctionValue distributionValue : values )
                  {
                    code.append( CommonCodegenUtils.prepareDoubleForCodegen(distributionValue.getArgument()) );
                    code.append( ", " );
                  }

                  code.append( distributionArgumentsArrayEnd );

                  //values
                  code.append( distributionValuesFieldPrefix );
                  code.append( "@MireMexInternalCodegenAPI" );
                  code.append( distributionValuesFieldDecl );
                  code.append( distribution.getName() );
                  code.append( "_Values_xjal = _" );
                  code.append( distribution.getName() );
                  code.append( "_Values_xjal();" );

                  code.append( distributionValuesMethodPrefix );
                  code.append( "@MireMexInternalCodegenAPI" );
                  code.append( distributionValuesMethodDecl );
                  code.append( distribution.getName() );
                  code.append( distributionValuesArrayStart );

                  for ( TableFunctionValue customDistributionValue : values )
                  {
                    code.append( CommonCodegenUtils.prepareDoubleForCodegen(customDistributionValue.getValue()) );
                    code.append( ", " );
                  }

                  code.append( distributionValuesArrayEnd );
                }
                values.clear();
                break;
              case 3:
                //values
                distributionSamples.addAll( distribution.getSample() );
                // Samples are written in ascending order. The list is shared across distributions
                // and cleared after each one.
                Collections.sort( distributionSamples );

                if ( !loadFromDatabase )
                {
                  code.append( distributionSampleFieldPrefix );
                  code.append( "@MireMexInternalCodegenAPI" );
                  code.append( distributionSampleFieldDecl );
                  code.append( samplesType );
                  code.append( "[] _" );
                  code.append( distribution.getName() );
                  code.append( "_Values_xjal = _" );
                  code.append( distribution.getName() );
                  code.append( "_Values_xjal();" );

                  code.append( distributionSampleMethodPrefix );
                  code.append( "@MireMexInternalCodegenAPI" );
                  code.append( distributionSampleMethodDecl );
                  code.append( samplesType );
                  code.append( "[] _" );
                  code.append( distribution.getName() );
                  code.append( distributionSampleArrayStart );
                  code.append( samplesType );
                  code.append( "[] { " );

                  switch ( CodeTemplates.customDistributionTypeSwitchTable()[ distribution.getType().ordinal() ] )
                  {
                    case 1:
                      for ( Double value : distributionSamples )
                      {
                        code.append( CommonCodegenUtils.prepareDoubleForCodegen(value) );
                        code.append( ", " );
                      }
                      break;
                    // Any type other than case 1 reaching here is the integer type, through the
                    // fall-through above.
                    default:
                      for ( Double value : distributionSamples )
                      {
                        // Integer distributions truncate each sample toward zero, so 2.9 becomes 2
                        // and -2.9 becomes -2.
                        code.append( value.intValue() );
                        code.append( ", " );
                      }
                      break;
                  }

                  code.append( distributionSampleArrayEnd );
                }
                distributionSamples.clear();
                break;
              default:
                break;
            }
            break;
          case 3:
            // When the options distribution has no option list, only a comment is generated. The
            // continue also skips the field, the proxy and the closing text for this distribution.
            if ( !ModelCodegenUtils.hasValidOptions( distribution ) )
            {
              code.append( unusedDistributionCommentStart );
              code.append( distribution.getName() );
              code.append( unusedDistributionCommentEnd );
              continue;
            }

            // For options distributions the sample type becomes the option list class, so the
            // proxy returns a constant of that list rather than a number.
            samplesType = distribution.getOptionsList().getName();
            distributionType = "CustomDistributionOfOptions<" + samplesType + ">";

            if ( !loadFromDatabase )
            {
              code.append( optionsArgumentsFieldPrefix );
              code.append( "@MireMexInternalCodegenAPI" );
              code.append( optionsArgumentsFieldDecl );
              code.append( samplesType );
              code.append( "[] _" );
              code.append( distribution.getName() );
              code.append( "_Arguments_xjal = _" );
              code.append( distribution.getName() );
              code.append( "_Arguments_xjal();" );

              code.append( optionsArgumentsMethodPrefix );
              code.append( "@MireMexInternalCodegenAPI" );
              code.append( optionsArgumentsMethodDecl );
              code.append( samplesType );
              code.append( "[] _" );
              code.append( distribution.getName() );
              code.append( optionsArgumentsArrayStart );
              code.append( samplesType );
              code.append( "[] { " );

              // Option names and their weights come from the same list in the same order, which
              // keeps each argument aligned with its value.
              for ( CustomDistributionOptionValue optionValue : ( List<CustomDistributionOptionValue> ) ( List ) distribution.getOptionValues() )
              {
                code.append( samplesType );
                code.append( "." );
                code.append( optionValue.getOption().getName() );
                code.append( ", " );
              }

              code.append( optionsArgumentsArrayEnd );

              //values
              code.append( optionsValuesFieldPrefix );
              code.append( "@MireMexInternalCodegenAPI" );
              code.append( optionsValuesFieldDecl );
              code.append( distribution.getName() );
              code.append( "_Values_xjal = _" );
              code.append( distribution.getName() );
              code.append( "_Values_xjal();" );

              code.append( optionsValuesMethodPrefix );
              code.append( "@MireMexInternalCodegenAPI" );
              code.append( optionsValuesMethodDecl );
              code.append( distribution.getName() );
              code.append( optionsValuesArrayStart );

              for ( CustomDistributionOptionValue optionValue : ( List<CustomDistributionOptionValue> ) ( List ) distribution.getOptionValues() )
              {
                code.append( CommonCodegenUtils.prepareDoubleForCodegen(optionValue.getValue()) );
                code.append( ", " );
              }

              code.append( optionsValuesArrayEnd );
            }
            values.clear();
            break;
          default:
            break;
        }

        //staticity modificator
        String falseForStatic = ( distribution.isStaticModificator() ? "" : ", this" );
        // Static distributions get no owner argument, while instance distributions pass this as
        // the owner.
        code.append( distributionCommentPrefix );
        code.append( String.format( CodegenMessages.CUSTOM_DISTRIBUTION_COMMENT, distribution.getName() ) );
        code.append( distributionCommentSuffix );
        if ( !loadFromDatabase )
        {
          code.append( distributionFieldStart );
          code.append( distribution.isStaticModificator()?"static ":"" );
          code.append( distributionType );
          code.append( " " );
          code.append( distribution.getName() );

          code.append( " = new " );
          code.append( distributionType );
          code.append( "( " );

          // Constructor arguments depend on the kind. Options and histogram kinds take arguments
          // and values. A PDF adds the interpolation method. The remaining kinds take only the
          // values array.
          if ( distribution.getType() != CustomDistributionTypeEnum.OPTIONS && distribution.getDefinitionType() != CustomDistributionDefinitionTypeEnum.HISTOGRAM )
          {
            if ( distribution.getDefinitionType() == CustomDistributionDefinitionTypeEnum.PDF )
            {
              code.append( "_" );
              code.append( distribution.getName() );
              code.append( "_Arguments_xjal, _" );
              code.append( distribution.getName() );
              code.append( "_Values_xjal, " );
              code.append( distribution.getInterpolationMethod().getEngineConstant() );
              code.append( falseForStatic );
            }
            else
            {
              code.append( "_" );
              code.append( distribution.getName() );
              code.append( "_Values_xjal" );
              code.append( falseForStatic );
            }
          }
          else
          {
            code.append( "_" );
            code.append( distribution.getName() );
            code.append( "_Arguments_xjal, _" );
            code.append( distribution.getName() );
            code.append( "_Values_xjal" );
            code.append( falseForStatic );
          }

          code.append( " );" );
        }
        else
        {
          // A database-loaded distribution is declared without an initializer and is assigned in
          // the table-loading method.
          code.append( distributionDatabaseFieldStart );
          code.append( distribution.isStaticModificator()?"static ":"" );
          code.append( distributionType );
          code.append( " " );
          code.append( distribution.getName() );
          code.append( ";" );
        }

        code.append( distributionFieldEnd );

        // Proxy method
        appendDescription( code, distribution );
        // The proxy returns the sample type, which is double, int, or the option list class.
        code.append( distributionProxyStart );
        code.append( samplesType );
        code.append( " " );
        code.append( distribution.getName() );
        code.append( "() { return " );
        code.append( distribution.getName() );
        code.append( "." );
        code.append( getMethod );
        code.append( "(" );
        // A static distribution has no owner to supply randomness, so the proxy passes the
        // engine's default random generator explicitly.
        code.append( distribution.isStaticModificator() ? " getEngine().getDefaultRandomGenerator() " : "" );
        code.append( "); }" );

        // Static distributions also get an overload that accepts a caller-supplied Random.
        if ( distribution.isStaticModificator() )
        {
          //generate random method
          code.append( distributionRngProxyStart );
          code.append( samplesType );
          code.append( " " );
          code.append( distribution.getName() );
          code.append( "( Random rng ) { return " );
          code.append( distribution.getName() );
          code.append( "." );
          code.append( getMethod );
          code.append( "( rng ); }" );
        }

        code.append( distributionEnd );
      }
    }

    //schedules
    Calendar cal = Calendar.getInstance();
    for ( Schedule schedule : element.getSchedules() )
    {
      if ( schedule.isExcludeFromBuild() )
        continue;

      // Unitless schedules are typed on their value type, and schedules with units on their unit
      // type.
      String valueType = schedule.getUnitType() == UnitType.NONE ? "Schedule<" + schedule.getValueType().getEngineConstant() + ">" :
                                                                   "ScheduleWithUnits<" + schedule.getUnitType().getEngineConstant() + ">";

      final boolean loadFromDatabase = schedule.isLoadFromDatabase();

      // In intervals mode every interval has an explicit end. Otherwise only exceptions carry
      // ends.
      final boolean intervalsMode = schedule.getRepresentationMode() == RepresentationModeEnum.intervals;

      appendDescription( code, schedule );

      code.append( scheduleFieldStart );
      code.append( valueType );
      code.append( " " );
      code.append( schedule.getName() );
      code.append( " = new " );
      code.append( valueType );

      code.append( scheduleConstructorStart );

      //representation type: true - datetime, false - timeunits
      code.append( schedule.getRepresentationType() != RepresentationTypeEnum.timeUnits );
      // The first argument is true for datetime representation and false for model time units.
      code.append( ", " );

      code.append( schedule.getFirstDayOfWeek().getEngineConstant() );
      code.append( ", " );

      code.append( ModelCodegenUtils.getRepeatTimeCode( schedule ) );
      code.append( ", " );
      code.append( ModelCodegenUtils.getRepeatTimeIntervalCode( schedule ) );
      code.append( ", " );
      code.append( ModelCodegenUtils.getSnapToCode( schedule ) );
      code.append( ", " );
      code.append( schedule.getDefaultValue() );

      //starts array
      code.append( ", _" );
      // The starts, ends and values arrays are filled in the same order: the interval entries
      // first (unless loaded from a database), then one entry per exception. Each index therefore
      // refers to the same interval or exception in all three arrays.
      code.append( schedule.getName() );
      code.append( "_Starts_xjal(), " );

      //ends array
      if ( !intervalsMode && schedule.getExceptions().isEmpty() )
      {
        // A null ends array is passed only when the schedule is not in intervals mode and has no
        // exceptions. This condition must stay the inverse of the one guarding the _Ends_xjal
        // method below, or the generated call refers to a method that does not exist.
        code.append( "null" );
      }
      else
      {
        code.append( "_" );
        code.append( schedule.getName() );
        code.append( "_Ends_xjal()" );
      }

      //values array
      code.append( ", _" );
      code.append( schedule.getName() );
      code.append( "_Values_xjal(), false, " );

      //annual exceptions
      if ( schedule.getExceptions().isEmpty() )
      {
        // The annual-exception array is null exactly when there are no exceptions, matching the
        // guard on the _ExceptionsAnnually_xjal method generated further down.
        code.append( "null" );
      }
      else
      {
        code.append( "_" );
        code.append( schedule.getName() );
        code.append( "_ExceptionsAnnually_xjal()" );
      }

      code.append( ", " );
      // A schedule loaded from a database gets an extra literal true argument, so it uses a
      // different constructor arity from a schedule with inline data.
      if ( loadFromDatabase )
      {
        code.append( "true, " );
      }

      //parallel or sync
      boolean useStrictCalculation = true;
      // Evaluation is strict (synchronous) by default. It is relaxed only when the element is a
      // MultipleRunsExperiment that allows parallel evaluations.
      if ( element instanceof MultipleRunsExperiment )
      {
        useStrictCalculation = ! ( ( MultipleRunsExperiment ) element ).isAllowParallelEvaluations();
      }
      code.append( useStrictCalculation );

      // Schedules with units pass their unit of value as the last argument.
      if ( schedule.getUnitType() != UnitType.NONE )
      {
        code.append( ", " );
        code.append( schedule.getUnitOfValue().getEngineConstant() );
      }

      code.append( " );" );

      // additional methods for active object schedules
      if ( element instanceof ActiveObjectClass )
      {
        // Only agent classes get typed getter methods. Unitless schedules return their value type,
        // and schedules with units return Double.
        code.append( scheduleGetterStart );
        code.append( schedule.getUnitType() == UnitType.NONE ? schedule.getValueType().getEngineConstant() : "Double" );
        code.append( " " );
        code.append( schedule.getName());
        code.append( scheduleGetterBody );
        code.append( schedule.getName() );
        code.append( scheduleGetterEnd );
        if ( schedule.getUnitType() != UnitType.NONE )
        {
          code.append( scheduleUnitGetterStart );
          code.append( schedule.getName() );
          code.append( "( " );
          code.append( schedule.getUnitType().getEngineConstant() );
          code.append( scheduleUnitGetterBody );
          code.append( schedule.getName());
          code.append( scheduleUnitGetterEnd );
        }
      }

      //initialize interval starts
      code.append( scheduleStartsMethodPrefix );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( scheduleStartsMethodDecl );
      code.append( schedule.getName() );
      code.append( scheduleStartsArrayStart );

      if ( !loadFromDatabase )
      {
        for ( Interval interval : schedule.getIntervals() )
        {
          code.append( ModelCodegenUtils.adjustToFirstDayOfWeek( interval.getStart(), schedule ) );
          code.append( "L, " );
        }
      }
      //exception starts
      for ( com.miremex.objectmodel.elements.graphical.schedule.Exception exception : schedule.getExceptions() )
      {
        // In all-day exception mode the start is moved to the start of the exception's start date.
        // Otherwise the exact start time is used.
        code.append( CommonCodegenUtils.getToDateInMillisCode(schedule.isAllDayExceptionMode()
                ? ModelCodegenUtils.truncateToDayStart( exception.getStart(), cal ) : exception.getStart()) );
        code.append( ", " );
      }

      code.append( scheduleStartsArrayEnd );

      // interval ends
      if ( intervalsMode || !schedule.getExceptions().isEmpty() )
      {
        // The ends method is generated under the same condition that made the constructor pass
        // _Ends_xjal() instead of null. In non-interval mode it contains only exception ends.
        code.append( scheduleEndsMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( scheduleEndsMethodDecl );
        code.append( schedule.getName() );
        code.append( scheduleEndsArrayStart );

        if ( intervalsMode && !loadFromDatabase )
        {
          for ( Interval interval : schedule.getIntervals() )
          {
            long end = interval.getEnd();
            //week interval ending after the end of the week
            if ( end < interval.getStart() && schedule.getRepresentationType() == RepresentationTypeEnum.week )
            {
              // A weekly interval whose end is earlier than its start wraps past the end of the
              // week. One day (86,400,000 ms) is added and the result is taken modulo one week
              // (604,800,000 ms). For example, an end of 3,600,000 becomes 90,000,000.
              end = ( end + 86400000L ) % 604800000L;
            }
            code.append( ModelCodegenUtils.adjustToFirstDayOfWeek( end, schedule ) );
            code.append( "L, " );
          }
        }

        //exception ends
        for ( com.miremex.objectmodel.elements.graphical.schedule.Exception exception : schedule.getExceptions() )
        {
          // In all-day mode the end is derived from the exception's start, not from its end, so
          // the exception covers the whole of the day it starts on.
          code.append( CommonCodegenUtils.getToDateInMillisCode(schedule.isAllDayExceptionMode()
                  ? ModelCodegenUtils.getNextDayStart( exception.getStart(), cal ) : exception.getEnd()) );
          code.append( ", " );
        }

        code.append( scheduleEndsArrayEnd );
      }

      //initialize values
      code.append( scheduleValuesMethodPrefix );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( scheduleValuesMethodDecl );
      code.append( schedule.getName() );
      code.append( scheduleValuesArrayStart );

      // Values follow the same order as starts: intervals first, then exceptions.
      if ( !loadFromDatabase )
      {
        for ( Interval interval : schedule.getIntervals() )
        {
          code.append( interval.getValue() );
          code.append( ", " );
        }
      }
      for ( com.miremex.objectmodel.elements.graphical.schedule.Exception exception : schedule.getExceptions() )
      {
        code.append( exception.getValue() );
        code.append( ", " );
      }

      code.append( scheduleValuesArrayEnd );

      //initialize annual exceptions
      if ( !schedule.getExceptions().isEmpty() )
      {
        // One boolean per exception, in the same order as the exception entries in the other
        // arrays.
        code.append( scheduleAnnuallyMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( scheduleAnnuallyMethodDecl );
        code.append( schedule.getName());
        code.append( scheduleAnnuallyArrayStart );
        for ( com.miremex.objectmodel.elements.graphical.schedule.Exception exception : schedule.getExceptions() )
        {
          code.append( exception.isAnnually() );
          code.append( ", " );
        }
        code.append( scheduleAnnuallyArrayEnd );
      }

      code.append( scheduleEnd );
    }

    // analysis data elements
    if ( !dataElements.isEmpty() )
    {
      // The data-element section header is written here. The elements themselves are generated
      // further down, after the agent datasets and the chart datasets.
      code.append( analysisDataSectionStart );
      code.append( CodegenMessages.DATA_ELEMENTS_SECTION );
    }
    //auto create data sets
    if ( ( element instanceof ActiveObjectClass ) && ( ( ActiveObjectClass ) element ).isAutocreate() )
    {
      // Datasets for dynamic variables are created only for agent classes with autocreate enabled.
      // Each keeps the agent's samplesToKeep value.
      ActiveObjectClass aoc = ( ActiveObjectClass ) element;
      final long samplesToKeep = aoc.getSamplesToKeep();
      for ( DynamicVariable dv : aoc.getDynamicVariables() )
      {
        if ( dv.isExcludeFromBuild() )
          continue;

        if ( dv.isArray() )
        {
          final int size = ModelCodegenUtils.getFlattenedSize( dv );

          code.append( dataSetArrayCommentStart );
          code.append( String.format( CodegenMessages.DATASET_COMMENT, dv.getName() ) );

          // When limiting is on and the variable's array is larger than the limit, only the first
          // limit elements get datasets. For example, size 50 with a limit of 10 gives DataSet[10]
          // and a comment about the cap.
          final boolean sizeLimited = aoc.isLimitNumberOfArrayElements() && size > aoc.getElementsLimitValue();
          if ( sizeLimited )
          {
            code.append( dataSetArrayLimitCommentPrefix );
            code.append( String.format( CodegenMessages.ARRAY_LIMIT_COMMENT, Integer.valueOf( aoc.getElementsLimitValue() ) ) );
          }
          code.append( dataSetArrayCommentEnd );
          code.append( dataSetArrayFieldPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( dataSetArrayFieldDecl );
          code.append( dv.getName() );
          code.append( dataSetArrayInitStart );
          code.append( dv.getName() );
          code.append( " = new DataSet[ " );
          code.append( sizeLimited ? aoc.getElementsLimitValue() : size );
          code.append( dataSetArrayLoopStart );
          code.append( dv.getName() );
          code.append( dataSetArrayLoopBody );
          code.append( dv.getName() );
          code.append( "[ _i ] = new DataSet( " );
          code.append( samplesToKeep );
          code.append( dataSetArrayElementArgs );
          code.append( element.getName() );
          code.append( ".this." );
          code.append( dv.getName() );
          code.append( dataSetArrayElementValue );

          _smt.insertCodePlace( dv, 4, true, false );

          code.append( dataSetArrayEnd );
        }
        else
        {
          code.append( dataSetCommentStart );
          code.append( String.format( CodegenMessages.DATASET_COMMENT, dv.getName() ) );
          code.append( dataSetCommentEnd );
          code.append( dataSetFieldPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( dataSetFieldDecl );
          code.append( dv.getName() );
          code.append( " = new DataSet( " );
          code.append( samplesToKeep );
          code.append( dataSetArgs );
          code.append( element.getName() );
          code.append( ".this." );
          code.append( dv.getName() );
          code.append( dataSetValue );

          _smt.insertCodePlace( dv, 2, true, false );

          code.append( dataSetEnd );
        }
      }
    }

    // additional methods for datasets
    Iterator<IDatasetExpressions> chartIterator = new TypeFilterIterator<>( charts, IDatasetExpressions.class );
    while ( chartIterator.hasNext() )
    {
      IDatasetExpressions chart = chartIterator.next();
      for ( ColoredExpression exp : chart.getDatasetExpressions() )
      {
        // Only expressions with a second expression get a dataset, and the destroy and logging
        // code later uses the same test.
        if ( !exp.isExpression2() )
          continue;

        final String datasetName = ModelCodegenUtils.getDatasetVariableName( exp );

        code.append( expressionDataSetFieldPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( expressionDataSetFieldDecl );
        code.append( datasetName );
        code.append( " = new DataSet( " );
        code.append( chart.getSamplesToKeep() );
        code.append( expressionDataSetUpdateStart );
        // The generated updater returns early when the run count equals the last recorded one.
        // This keeps each dataset to at most one point per run.
        code.append( "getEngine().getRunCount()" );
        code.append( " == _lastUpdateX ) { return; }" );
        // Plot expressions take X from a generated _XValue method. Every other chart expression
        // uses the run number as X.
        final boolean plotExpression = chart instanceof Plot && exp instanceof PlotExpression;
        code.append( expressionDataSetAddStart );
        if ( plotExpression )
        {
          code.append( "_" );
          code.append( datasetName );
          code.append( "_XValue()" );
        }
        else
        {
          code.append( "getEngine().getRunCount()" );
        }
        code.append( ", _" );
        code.append( datasetName );
        code.append( expressionDataSetAddEnd );
        code.append( "getEngine().getRunCount()" );
        code.append( expressionDataSetUpdateEnd );

        _smt.insertCodePlace( exp, 2, true, false );

        code.append( expressionDataSetEnd );

        if ( plotExpression )
        {
          code.append( expressionXValueCommentPrefix );
          code.append( CodegenMessages.INTERNAL_METHOD_COMMENT );
          code.append( expressionXValueCommentSuffix );
          code.append( expressionXValueMethodPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( expressionXValueMethodDecl );
          code.append( datasetName );
          code.append( expressionXValueMethodStart );

          _smt.beginPlace( exp, "Item Horizontal Axis Expression" );
          code.append( expressionXValuePrefix );
          code.append( ( ( PlotExpression ) exp ).getHorizontalAxisExpression() );
          code.append( " " );
          _smt.endPlace();

          code.append( expressionXValueMethodEnd );
        }

        code.append( expressionYValueCommentPrefix );
        code.append( CodegenMessages.INTERNAL_METHOD_COMMENT );
        code.append( expressionYValueCommentSuffix );
        code.append( expressionYValueMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( expressionYValueMethodDecl );
        code.append( datasetName );
        code.append( expressionYValueMethodStart );

        _smt.beginPlace( exp, "Item Expression2" );
        code.append( expressionYValuePrefix );
        code.append( exp.getExpression2() );
        code.append( " " );
        _smt.endPlace();

        code.append( expressionYValueMethodEnd );
      }
    }

    for ( AbstractDataElement dae : dataElements )
    {
      // The DataSet and Histogram2DData branches leave the constructor call open. Only the
      // AxisDataElement block below appends the closing text, and the other branches close their
      // own call.
      if ( dae instanceof DataSet )
      {
        DataSet dataset = ( DataSet )dae;

        code.append( dataSetDecl );
        code.append( dataset.getName() );
        code.append( " = new DataSet( " );
        // The DataSet constructor is left open here and is completed by the axis block below.
        code.append( dataset.getSamplesToKeep() );
      }
      else if ( dae instanceof Statistics )
      {
        Statistics stats = ( Statistics )dae;

        if ( stats.isDiscrete() )
        {
          code.append( statisticsDiscreteDeclaration );
          code.append( stats.getName() );
          code.append( " = new StatisticsDiscrete(" );
        }
        else
        {
          code.append( statisticsContinuousDeclaration );
          code.append( stats.getName() );
          code.append( " = new StatisticsContinuous(" );
        }
        // Statistics without value code have no updater, and the constructor is closed at once.
        if ( stats.getValueCode() != null )
        {
          code.append( statisticsUpdaterStart );
          code.append( stats.isDiscrete() ? "StatisticsDiscrete" : "StatisticsContinuous" );
          code.append( statisticsUpdaterCondition );
          code.append( "getEngine().getRunCount()" );
          code.append( statisticsAddStart );
          code.append( stats.getName() );
          code.append( "_Value()" );

          // Continuous statistics also record the current time with each value. Discrete ones take
          // only the value.
          if ( !stats.isDiscrete() )
          {
            code.append( ", time()" );
          }

          code.append( statisticsAddEnd );
          code.append( "getEngine().getRunCount()" );
          code.append( statisticsUpdaterEnd );

          _smt.insertCodePlace( stats, 2, true, false );

          code.append( statisticsValueCommentPrefix );
          code.append( CodegenMessages.INTERNAL_METHOD_COMMENT );
          code.append( statisticsValueCommentSuffix );
          code.append( statisticsValueMethodPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( statisticsValueMethodDecl );
          code.append( stats.getName() );
          code.append( statisticsValueMethodStart );

          _smt.beginPlace( stats, "Statistics Value Code" );
          code.append( statisticsValuePrefix );
          code.append( stats.getValueCode() );
          code.append( " " );
          _smt.endPlace();

          code.append( statisticsValueMethodEnd );
        }
        else
        {
          code.append( ");" );
        }
      }
      else if ( dae instanceof Histogram2DData )
      {
        Histogram2DData hdata = (Histogram2DData)dae;

        // A missing or zero-length envelope array passes null to the constructor.
        boolean hasEnvelopes = hdata.getEnvelopes() != null && hdata.getEnvelopes().length > 0;
        if ( hasEnvelopes )
        {
          code.append( envelopesFieldPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( envelopesFieldDecl );
          code.append( hdata.getName() );
          code.append( "_envelopes = new double[] {" );
          for ( double v : hdata.getEnvelopes() )
          {
            code.append( CommonCodegenUtils.prepareDoubleForCodegen(v) );
            code.append( ", " );
          }
          code.append( "};" );
        }

        code.append( histogram2DDeclaration );
        code.append( hdata.getName() );
        code.append( " = new Histogram2DData( " );

        code.append( hdata.getHorizontalIntervals() );
        code.append( ", " );

        _smt.beginPlace( hdata, "Histogram Data 2d Horizontal Range From Code" );
        code.append( histogram2DHorizontalFromPrefix );
        code.append( hdata.getHorizontalRangeFromExpression() );
        code.append( " " );
        _smt.endPlace();
        code.append( histogram2DHorizontalFromSuffix );

        _smt.beginPlace( hdata, "Histogram Data 2d Horizontal Range To Code" );
        code.append( histogram2DHorizontalToPrefix );
        code.append( hdata.getHorizontalRangeToExpression() );
        code.append( " " );
        _smt.endPlace();
        code.append( histogram2DHorizontalToSuffix );

        code.append( hdata.getVerticalIntervals() );
        code.append( ", " );

        _smt.beginPlace( hdata, "Histogram Data 2d Vertical Range From Code" );
        code.append( histogram2DVerticalFromPrefix );
        code.append( hdata.getVerticalRangeFromExpression() );
        code.append( " " );
        _smt.endPlace();
        code.append( histogram2DVerticalFromSuffix );

        _smt.beginPlace( hdata, "Histogram Data 2d Vertical Range To Code" );
        code.append( histogram2DVerticalToPrefix );
        code.append( hdata.getVerticalRangeToExpression() );
        code.append( " " );
        _smt.endPlace();
        code.append( histogram2DVerticalToSuffix );

        if ( hasEnvelopes )
        {
          code.append( "_" );
          code.append( hdata.getName() );
          code.append( "_envelopes" );
        }
        else
        {
          code.append( "null" );
        }
      }
      else if ( dae instanceof HistogramData )
      {
        HistogramData hdata = ( HistogramData )dae;
        // With automatic min/max detection the histogram grows from an initial interval size.
        // Otherwise it uses a fixed range from min and max expressions.
        if ( hdata.isMinMaxAutodetect() )
        {
          code.append( histogramSmartDeclaration );
          code.append( hdata.getName() );
          code.append( " = new HistogramSmartData( " );
          code.append( hdata.getNumberOfIntervals() );
          code.append( ", " );

          _smt.beginPlace( hdata, "Histogram Data Initial Internal Size" );
          code.append( histogramIntervalSizePrefix );
          code.append( hdata.getInitialIntervalSize() );
          code.append( " " );
          _smt.endPlace();
          code.append( histogramIntervalSizeSuffix );
        }
        else
        {
          code.append( histogramSimpleDeclaration );
          code.append( hdata.getName() );
          code.append( " = new HistogramSimpleData( " );
          code.append( hdata.getNumberOfIntervals() );
          code.append( ", " );

          _smt.beginPlace( hdata, "Histogram Data Range Minimum" );
          code.append( histogramRangeMinPrefix );
          code.append( hdata.getRangeMinExpression() );
          code.append( " " );
          _smt.endPlace();
          code.append( histogramRangeMinSuffix );

          _smt.beginPlace( hdata, "Histogram Data Range Maximum" );
          code.append( histogramRangeMaxPrefix );
          code.append( hdata.getRangeMaxExpression() );
          code.append( " " );
          _smt.endPlace();
          code.append( histogramRangeMaxSuffix );
        }
        code.append( hdata.isCalculateCDF() );
        code.append( ", " );
        code.append( hdata.isCalculatePercentiles() );
        code.append( ", " );
        code.append( ModelCodegenUtils.doubleLiteral( hdata.getLowPercent() ) );
        code.append( ", " );
        code.append( ModelCodegenUtils.doubleLiteral( hdata.getHighPercent() ) );

        // Without a value expression the histogram has no updater, and its constructor is closed
        // at once.
        if ( hdata.getValue() != null )
        {
          code.append( histogramUpdaterStart );
          code.append( "getEngine().getRunCount()" );
          code.append( histogramAddStart );
          code.append( hdata.getName() );
          code.append( histogramAddEnd );
          code.append( "getEngine().getRunCount()" );
          code.append( histogramUpdaterEnd );

          _smt.insertCodePlace( hdata, 2, true, false );

          code.append( histogramValueCommentPrefix );
          code.append( CodegenMessages.INTERNAL_METHOD_COMMENT );
          code.append( histogramValueCommentSuffix );
          code.append( histogramValueMethodPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( histogramValueMethodDecl );
          code.append( hdata.getName() );
          code.append( histogramValueMethodStart );

          _smt.beginPlace( hdata, "Histogram Data Value Code" );
          code.append( histogramValuePrefix );
          code.append( hdata.getValue() );
          code.append( " " );
          _smt.endPlace();
          code.append( histogramValueMethodEnd );
        }
        else
        {
          code.append( " );" );
        }
      }
      else
      {
        // Only the four data element kinds above are supported. Any other subclass stops
        // generation here.
        throw new IllegalStateException( "Incorrect AbstractDataElement: " + dae );
      }

      if ( dae instanceof AxisDataElement )
      {
        AxisDataElement ade = ( AxisDataElement )dae;

        // With no frozen X axis and no axis expressions the constructor is simply closed.
        // Otherwise an updater is generated that adds at most one point per run.
        if ( !ade.isFreezeXAxis() && ade.getHorizontalAxisExpression() == null && ade.getVerticalAxisExpression() == null )
        {
          code.append( " );" );
        }
        else
        {
          code.append( axisUpdaterStart );
          code.append( dae instanceof Histogram2DData ? "Histogram2DData" : "BasicDataSet" );
          code.append( axisUpdaterCondition );
          code.append( "getEngine().getRunCount()" );
          code.append( axisAddStart );
          // X source priority: the run count when the X axis is frozen, then the horizontal
          // expression, then 0. Y is the vertical expression or 0.
          if ( ade.isFreezeXAxis() )
          {
            code.append( "getEngine().getRunCount()" );
          }
          else if ( ade.getHorizontalAxisExpression() != null )
          {
            code.append( "_" );
            code.append( ade.getName() );
            code.append( "_XValue()" );
          }
          else
          {
            code.append( "0" );
          }
          code.append( ", " );
          if ( ade.getVerticalAxisExpression() != null )
          {
            code.append( "_" );
            code.append( ade.getName() );
            code.append( "_YValue()" );
          }
          else
          {
            code.append( "0" );
          }
          code.append( axisAddEnd );
          code.append( "getEngine().getRunCount()" );
          code.append( axisUpdaterBody );
          // Only a DataSet with a frozen X axis gets the extra freeze call with the run count.
          if ( ade.isFreezeXAxis() && ade instanceof DataSet )
          {
            code.append( axisFreezeStart );
            code.append( "getEngine().getRunCount()" );
            code.append( axisFreezeEnd );
          }

          _smt.insertCodePlace( ade, 2, true, false );

          code.append( axisUpdaterEnd );

          if ( ade.getHorizontalAxisExpression() != null )
          {
            code.append( axisXValueCommentPrefix );
            code.append( CodegenMessages.INTERNAL_METHOD_COMMENT );
            code.append( axisXValueCommentSuffix );
            code.append( axisXValueMethodPrefix );
            code.append( "@MireMexInternalCodegenAPI" );
            code.append( axisXValueMethodDecl );
            code.append( ade.getName() );
            code.append( axisXValueMethodStart );

            _smt.beginPlace( ade, "Axis Data Horizontal X Axis Code" );
            code.append( axisXValuePrefix );
            code.append( ade.getHorizontalAxisExpression() );
            code.append( " " );
            _smt.endPlace();
            code.append( axisXValueMethodEnd );
          }

          if ( ade.getVerticalAxisExpression() != null )
          {
            code.append( axisYValueCommentPrefix );
            code.append( CodegenMessages.INTERNAL_METHOD_COMMENT );
            code.append( axisYValueCommentSuffix );
            code.append( axisYValueMethodPrefix );
            code.append( "@MireMexInternalCodegenAPI" );
            code.append( axisYValueMethodDecl );
            code.append( ade.getName() );
            code.append( axisYValueMethodStart );

            _smt.beginPlace( ade, "Axis Data Vertical Y Axis Code" );
            code.append( axisYValuePrefix );
            code.append( ade.getVerticalAxisExpression() );
            code.append( " " );
            _smt.endPlace();
            code.append( axisYValueMethodEnd );
          }
        }
      }

      code.append( dataElementEnd );
    }

    //animation objects
    GISMap map = ModelUtilities.getGISMap( element );
    // Excluded shapes are filtered out. Controls, layer elements and markup groups are taken as
    // returned.
    final Collection<AbstractShape> shapes = ( Collection<AbstractShape> ) CodegenUtil.filterShapes( ( Collection ) ModelCodegenUtils.getShapes( element ) );
    final Collection<Control> controls = ( Collection<Control> ) ( Collection ) ModelCodegenUtils.getControls( element );
    final Collection<AbstractAnimationLayerElement> layerElements = ( Collection<AbstractAnimationLayerElement> ) ( Collection ) ModelCodegenUtils.getNetworkElements( element );
    final Collection<MarkupCollection> groups = ( Collection ) ModelCodegenUtils.getNetworkReferences( element );

    // Levels are collected from the items of every markup group.
    final Collection<Level> levels = CollectionUtils.streamByType( groups.stream().flatMap( group -> group.getItems().stream() ), Level.class ).collect( Collectors.toList() );

    // The extra slot is for the scale, which is added first when present.
    final List<AbstractGraphicalElement> animations = new ArrayList<AbstractGraphicalElement>( 1 + shapes.size() + controls.size() + charts.size() + layerElements.size() );

    if ( ModelCodegenUtils.hasRuntimeScale( element ) ) {
      animations.add( ((ActiveObjectClass)element).getScale() );
    }
    // The order of this list (scale, controls, charts, shapes, layer elements) is the order in
    // which fields, colours and creation code are generated.
    animations.addAll( controls );
    animations.addAll( charts );
    animations.addAll( shapes );
    animations.addAll( layerElements );

    // view areas
    int viewAreaCount = 0;
    // Holds the names of default view areas. They are registered after the user's view areas.
    List<String> viewAreasNames = new ArrayList<String>();
    code.append( viewAreasSectionStart );
    code.append( CodegenMessages.VIEW_AREAS_SECTION );
    // The declaration loop and the registration loop use the same exclusion test, so viewAreaCount
    // matches the number of registrations.
    for ( ViewArea va : ( List<ViewArea> ) ( List ) element.getViewAreas() )
    {
      if (va.isExcludeFromBuild()) continue;
      viewAreaCount++;
      code.append( viewAreaDeclaration );
      code.append( va.getName() );
      code.append( " = new ViewArea( this, " );
      // A blank or missing title passes null instead of an empty string.
      if ( va.getTitle() == null || va.getTitle().trim().length() == 0 )
      {
        code.append( "null" );
      }
      else
      {
        code.append( "\"" );
        code.append( ModelUtilities.prepareUserTextForCodegen( va.getTitle() ));
        code.append( "\"" );
      }
      code.append( ", " );
      // Coordinates and sizes are rounded to whole numbers, so 10.6 becomes 11 and 10.4 becomes
      // 10.
      code.append( Math.round( va.getX() ) );
      code.append( ", " );
      code.append( Math.round( va.getY() ) );
      code.append( ", " );
      code.append( Math.round( va.getWidth() ) );
      code.append( ", " );
      code.append( Math.round( va.getHeight() ) );
      code.append( " );" );
    }
    if ( element instanceof ActiveObjectClass )
    {
      // add default view area
      if ( ModelCodegenUtils.isDefaultViewAreaOwner( element ) )
      {
        // The default origin view area spans the model frame from 0,0 and is counted like any user
        // view area.
        viewAreaCount++;
        viewAreasNames.add( "_origin_VA" );
        code.append( originViewAreaDeclaration );
        code.append( CodegenMessages.ORIGIN_VIEW_AREA_TITLE );
        code.append( "]\", 0, 0, " );
        code.append( model.getFrame().getWidth() );
        code.append( ", " );
        code.append( model.getFrame().getHeight() );
        code.append( " );" );
      }

      Rectangle2D.Double groupRect = null;
      for (Control c : controls)
        if (c instanceof Window3D)
        {
          Window3D w3d = (Window3D)c;

          // Only 3D windows flagged as default view areas get one.
          if ( !w3d.isMakeDefaultViewArea() ) continue;

          // The previous rectangle is passed in and the result reused, so bounds carry over from
          // one window to the next.
          groupRect = ModelCodegenUtils.getWindowBounds( w3d, groupRect );
          // A window with zero or negative width or height gets no view area and is not counted.
          if (groupRect.width <= 0 || groupRect.height <= 0)
            continue;

          viewAreaCount++;
          viewAreasNames.add( "_" + w3d.getName() + "_VA" );
          code.append( windowViewAreaFieldPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( windowViewAreaFieldDecl ).append( w3d.getName() ).append("_VA = new ViewArea( this, \"[");
          code.append( w3d.getName() ).append("]\", ");
          code.append(groupRect.x).append(", ");
          code.append(groupRect.y).append(", ");
          code.append(groupRect.width).append(", ");
          code.append(groupRect.height).append(" );");
        }
    }

    // The registration method and its count are generated only when at least one view area exists.
    if (viewAreaCount > 0)
    {
      code.append( viewAreasMethodPrefix );
      code.append( viewAreasMethodComment );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( viewAreasMethodDecl );
      for ( ViewArea va : ( List<ViewArea> ) ( List ) element.getViewAreas() )
      {
        if (va.isExcludeFromBuild()) continue;
        code.append( viewAreaRegistration );
        code.append( ModelUtilities.prepareUserTextForCodegen( va.getName()) );
        code.append( "\", this." );
        code.append( va.getName() );
        code.append( " );" );
      }
      // Default view areas are registered after the user's view areas.
      for(String name : viewAreasNames)
      {
        code.append( extraViewAreaRegistration );
        code.append(ModelUtilities.prepareUserTextForCodegen( name ));
        code.append("\", this.");
        code.append(name);
        code.append(" );");
      }
      code.append( viewAreasMethodReturn );
      // The method returns the total count of user and default view areas.
      code.append( viewAreaCount );
      code.append( viewAreasMethodEnd );
    }

    Map<Font, String> fonts = new HashMap<Font, String>();
    // Only elements that have a font get a font field.
    for ( AbstractGraphicalElement obj : animations )
    {
      if ( !(obj instanceof IFontCode)) continue;
      IFontCode fontCode = (IFontCode)obj;
      if (fontCode.getFont() != null)
      {
        Font font = fontCode.getFont();
        // Equal fonts share one field. The first shape that uses a font gets a new Font, and later
        // shapes with an equal Font are assigned that first field, for example _a_Font = new
        // Font(...) and then _b_Font = _a_Font. Reuse depends on Font equality and hashing.
        String fontVarName = fonts.get( font );

        code.append( fontFieldPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( fontFieldDecl );
        code.append( obj.getName() );
        code.append( "_Font = " );
        if ( fontVarName != null )
        {
          code.append( fontVarName );
        }
        else
        {
          code.append( "new Font(\"" );
          code.append( font.getName() );
          code.append( "\", " );
          code.append( font.getStyle() );
          code.append( ", " );
          code.append( font.getSize() );
          code.append( " )" );
          fonts.put( font, "_" + obj.getName() + "_Font" );
        }
        code.append( ";" );
      }
    }
    // The font-to-field map applies only within this class, so it is cleared after use.
    fonts.clear();

    // Excluded road networks get no colour fields.
    for ( RoadNetwork roadNetwork : ( List<RoadNetwork> ) ( List ) ModelCodegenUtils.getRoadNetworks( element ) )
    {
      if ( roadNetwork.isExcludeFromBuild() ) continue;
      _elementCodeEmitter.appendColorField( roadNetwork,
                       "Road Background Color",
                       roadNetwork.getRoadBackgroundColor(), "RoadBackgroundColor" );
      _elementCodeEmitter.appendColorField( roadNetwork,
                       "Lanes Delimiting Line Color",
                       roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor" );
      _elementCodeEmitter.appendColorField( roadNetwork,
                       "Directions Delimiting Line Style",
                       roadNetwork.getDirectionsDelimitingLineColor(),
                       "DirectionsDelimitingLineColor" );
    }

    for ( AbstractGraphicalElement obj : animations )
    {
      // An element can implement several of these interfaces and then receives a separate field
      // for each colour kind.
      if ( obj instanceof IColorable )
      {
        IColorable colorable = (IColorable)obj;
        String colorCode = ModelCodegenUtils.getUnnamedColorCode( colorable );

        // A null colour code means the colour is not static, so no field is generated for it.
        if (colorCode != null)
        {
          code.append( classIndent );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( colorFieldDecl );
          code.append( ModelCodegenUtils.getColorCode( colorable ) );
          code.append( " = " );
          code.append( colorCode );
          code.append( ";" );
        }
      }
      if ( obj instanceof IFillableStatic )
      {
        IFillableStatic fillable = ( IFillableStatic ) obj;

        final String colorCode = ModelCodegenUtils.getUnnamedFillColorCode( fillable );

        if( colorCode != null )
        {
          code.append( fillColorFieldDecl );
          code.append( ModelCodegenUtils.getFillColorCode( fillable ) );
          code.append( " = " );
          code.append( colorCode );
          code.append( ";" );
        }
      }
      if ( obj instanceof ILineColorable )
      {
        ILineColorable colorable = (ILineColorable)obj;
        String colorCode = ModelCodegenUtils.getUnnamedLineColorCode( colorable );

        if (colorCode != null)
        {
          code.append( lineColorFieldDecl );
          code.append( ModelCodegenUtils.getLineColorCode( colorable ) );
          code.append( " = " );
          code.append( colorCode );
          code.append( ";" );
        }
      }
      if ( obj instanceof ITextColorable)
      {
        ITextColorable textColorable = (ITextColorable)obj;
        String textColorCode = ModelCodegenUtils.getUnnamedTextColorCode( textColorable );

        if (textColorCode != null)
        {
          code.append( textColorFieldDecl );
          code.append( ModelCodegenUtils.getTextColorCode( textColorable ) );
          code.append( " = " );
          code.append( textColorCode );
          code.append( ";" );
        }
      }

      // These branches are mutually exclusive, so an element gets extra colours only from the
      // first matching type.
      if ( obj instanceof Light3D )
      {
        Light3D light = ( Light3D ) obj;
        _elementCodeEmitter.appendColorField( light,"Diffuse Color", light.getDiffuseColor(), "DiffuseColor" );
        _elementCodeEmitter.appendColorField( light,"Ambient Color", light.getAmbientColor(), "AmbientColor" );
        _elementCodeEmitter.appendColorField( light,"Specular Color", light.getSpecularColor(), "SpecularColor" );
      }
      else if ( obj instanceof AbstractChart )
      {
        AbstractChart chart = ( AbstractChart )obj;
        _elementCodeEmitter.appendColorField( chart, "Abstract Chart Background Color", chart.getBackgroundColor(), "BackgroundColor" );
        _elementCodeEmitter.appendColorField( chart, "Abstract Chart Border Color", chart.getBorderColor(), "BorderColor" );
      }
      else if ( obj instanceof Services )
      {
        Services services = ( Services ) obj;
        _elementCodeEmitter.appendColorProperty( services, "Service color", services.getServiceColor());

        if ( obj instanceof ServiceWithLine )
        {
          ServiceWithLine serviceWithLine = ( ServiceWithLine ) obj;
          _elementCodeEmitter.appendColorProperty( serviceWithLine, "Queue Color", serviceWithLine.getQueueColor());
          _elementCodeEmitter.appendColorProperty( serviceWithLine, "Reverse Queue Color", serviceWithLine.getReverseQueueColor());
        }
      }
      else if ( obj instanceof OverheadCrane )
      {
        OverheadCrane oc = (OverheadCrane) obj;
        _elementCodeEmitter.appendColorProperty( oc, "CRANE_CABIN_COLOR_PROP", oc.getTrolleyColor() );
        _elementCodeEmitter.appendColorProperty( oc, "CRANE_COLOR_PROP", oc.getColor() );
      }
      else if ( obj instanceof OverheadCraneBridge )
      {
        OverheadCraneBridge oc = (OverheadCraneBridge) obj;
        _elementCodeEmitter.appendColorProperty( oc, "CRANE_COLOR_PROP", oc.getColor() );
      }
      else if ( obj instanceof Crane )
      {
        Crane crane = ( Crane ) obj;
        _elementCodeEmitter.appendColorProperty( crane, "CRANE_CABIN_COLOR_PROP", crane.getCabinColor() );
        _elementCodeEmitter.appendColorProperty( crane, "CRANE_COLOR_PROP", crane.getColor() );
      }
      else if ( obj instanceof Road )
      {
        Road road = ( Road ) obj;
        _elementCodeEmitter.appendColorField( road, "Road Delimiter Color", road.getRoadDelimiterColor(), "MedianStripColor" );
      }
      else if ( obj instanceof QueueSerpentine )
      {
        QueueSerpentine serpentine = ( QueueSerpentine ) obj;
        _elementCodeEmitter.appendColorProperty( serpentine, "Belt Barrier Color", serpentine.getBeltBarrierColor() );
      }
      else if ( obj instanceof EscalatorGroup )
      {
        EscalatorGroup escalatorGroup = ( EscalatorGroup ) obj;
        _elementCodeEmitter.appendColorProperty( escalatorGroup, "Escalator Balustrade Color", escalatorGroup.getBalustradeColor() );
      }
      else if ( obj instanceof Object3D )
      {
        Object3D object3d = ( Object3D ) obj;
        List<Object3DColorMapping> colorTable = object3d.getColorTable();
        // A 3D object without colour-table entries gets no customColors field.
        if ( !colorTable.isEmpty() )
        {
          code.append( customColorsFieldDecl );
          code.append( obj.getName() );
          code.append( "_customColors_xjal = new Pair[] {" );
          for ( Object3DColorMapping m : colorTable )
          {
            code.append( customColorPairStart );
            code.append( ModelUtilities.prepareUserTextForCodegen( m.getName() ) );
            code.append( "\", " );
            code.append( ModelCodegenUtils.getColorCode( Object3D.class, "3D Object Color Table", m.getColor() ) );
            code.append( " )," );
          }
          code.append( customColorsFieldEnd );
        }
      }
    }

    // Records the marker count and buffer length before the class-body builder output is appended.
    // Every marker the builder adds from index initTaskStart onward can then be shifted by
    // initTaskLength so that it points into this buffer.
    int initTaskStart = syspassets.size();
    int initTaskLength = code.length();

    code.append( ShapeCodeGenerator.create( lineSeparator ).generateShapesCode( element, superClass, ( Collection ) shapes, ( Collection ) controls, ( Collection ) charts, ( Collection ) layerElements, ( Collection ) animations, ( Collection ) groups, ( Collection ) additionalElements, ( List ) syspassets, null ) );
    // The builder's markers are positioned relative to its own returned text. Shifting them by the
    // insertion offset makes them line up with the combined code. Generating anything between the
    // two recorded values and this call would misplace them.
    ModelCodegenUtils.shiftMarkerPositions( syspassets, initTaskStart, initTaskLength );

    // One counter per injection point, holding how many split methods have been generated for it.
    // It starts at zero for every point.
    EnumMap<CodePlacement, Counter> methods =
                                    new EnumMap<CodePlacement, Counter>(CodePlacement.class);
    for ( CodePlacement p : CodePlacement.values() )
    {
      methods.put( p, new Counter() );
    }

    // Collects elements whose dynamic-parameters method was kept, so that creation code calls only
    // existing methods.
    Set<AbstractGraphicalElement> initCalls = new HashSet<AbstractGraphicalElement>();
    // With no animations and no levels no injection methods are generated, all counters stay 0,
    // and the callers below emit no calls.
    if ( !animations.isEmpty() || !levels.isEmpty() )
    {
      int cams = 0;

      // child shapes
      for (AbstractGraphicalElement obj: animations)
      {
        // Cameras are counted here so that the camera registration method is generated only when
        // one exists.
        if (obj instanceof Camera3D) cams++;

        String objtype = ModelCodegenUtils.getShapeClassNameWithHolder( obj, genCtx );

        // Replicated elements get an extra index parameter in their generated methods.
        boolean isReplicated = obj instanceof IReplicatable && ModelUtilities.isReplicated( ( IReplicatable )obj );
        // Opens a section for the dynamic-parameters method. It is discarded if
        // appendDynamicProperties writes nothing.
        _smt.startBlock();
        code.append( dynamicParamsCommentPrefix );
        code.append( CodegenMessages.INTERNAL_METHOD_COMMENT );
        code.append( dynamicParamsCommentSuffix );
        code.append( dynamicParamsMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( dynamicParamsMethodDecl );
        code.append( obj.getName() );
        code.append( "_SetDynamicParams_xjal( " );
        code.append( objtype );
        code.append( " shape" );
        if ( isReplicated )
        {
          code.append( ", int index" );
        }

        code.append( " ) {" );
        _elementCodeEmitter.appendDynamicProperties( obj, true );

        code.append( dynamicParamsMethodEnd );

        // keep the method only if something was written into it
        if ( _smt.endBlock() )
        {
          initCalls.add( obj );
        }

        // Each colour mapping becomes a numbered condition. The final check uses the count, so
        // three mappings produce conditions 0, 1 and 2 and a check against 3.
        if ( obj instanceof TimeColorChart)
        {
          TimeColorChart chart = (TimeColorChart)obj;

          code.append( colorRightHandSidePrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( colorRightHandSideDecl );
          code.append( chart.getName() );
          code.append( "_ColorRightHandSide( int _index" );
          code.append( isReplicated ? ", int index" : "" );
          code.append( colorRightHandSideStart );

          int i = 0;
          for ( ColorMapping mapping : chart.getColorConditionExpressions() )
          {
            code.append( colorConditionStart );
            code.append( i++ );
            code.append( colorConditionReturn );

            _smt.beginPlace( mapping, "Item Expression" );
            code.append( colorExpressionPrefix );
            code.append( mapping.getExpression().getCode() );
            code.append( " " );
            _smt.endPlace();

            code.append( colorConditionEnd );
          }

          code.append( colorRightHandSideCheck );
          code.append( i );
          code.append( colorRightHandSideEnd );
        }

        // Non-replicated elements get a single field. Replicated ones get factory methods and a
        // population field.
        if ( !isReplicated )
        {
          code.append( shapeFieldStart );
          code.append( objtype );
          code.append( " " );
          code.append( ModelCodegenUtils.getShapeName( obj ) );
          code.append( ";" );
        }
        else
        {
          final boolean embedded = obj instanceof EmbeddedObjectPresentation;

          code.append( replicatedShapeStart );

          // Only embedded presentations with visible code get a visibility method, and the
          // population override below calls it under the same condition.
          if ( ( obj instanceof EmbeddedObjectPresentation ) && ( (EmbeddedObjectPresentation)obj).getVisibleCode() != null )
          {
            code.append( visibleCodeCommentPrefix );
            code.append( CodegenMessages.INTERNAL_METHOD_COMMENT );
            code.append( visibleCodeCommentSuffix );
            code.append( visibleCodeMethodPrefix );
            code.append( "@MireMexInternalCodegenAPI" );
            code.append( visibleCodeMethodDecl );
            code.append( obj.getName() );
            code.append( visibleCodeMethodStart );

            _smt.beginPlace( obj, "Visible Code" );
            code.append( visibleCodePrefix );
            code.append( ( ( IVisibleCode )obj).getVisibleCode() );
            code.append( " " );
            _smt.endPlace();

            code.append( visibleCodeMethodEnd );
          }

          code.append( createShapeCommentPrefix );
          code.append( CodegenMessages.INTERNAL_METHOD_COMMENT );
          code.append( createShapeCommentSuffix );
          code.append( createShapeMethodPrefix );
          code.append( "@MireMexInternalCodegenAPI" );
          code.append( createShapeMethodDecl );
          code.append( objtype );
          code.append( " _" );
          code.append( obj.getName() );
          code.append( "_createShapeWithStaticProperties_xjal( " );
          // Embedded presentations also take the owning agent, and the override generated later
          // passes it through.
          if ( embedded )
            code.append( "final Agent _a, " );
          code.append( "final int _index ) {" );

          _elementCodeEmitter.appendShapeCreation( element, genCtx, obj, "shape", true, false, "_index" );

          // Controls with default value code or a default value are reset to the default right
          // after creation. The section is dropped when neither applies.
          if (obj instanceof Control)
          {
            _smt.startBlock();
            Control cntrl = (Control)obj;
            String shapeNameBase = "shape";

            if ( ( cntrl instanceof IDefaultValueCode
                                && ( ( IDefaultValueCode ) cntrl).getDefaultValueCode() != null
                                && ( ( IDefaultValueCode ) cntrl).getDefaultValueCode().trim().length() > 0 ) || CodegenUtil.hasDefaultValue( cntrl ) )
            {
              _smt.markBlockUsed();
              code.append( controlDefaultValueCall );
              code.append( shapeNameBase );
              code.append( ".setValueToDefault();" );
            }

            _smt.endBlock();
          }

          code.append( createShapeMethodEnd );

          // Replication code applies only to shapes that are not embedded presentations.
          if ( !embedded )
          {
            code.append( replicationCommentPrefix );
            code.append( CodegenMessages.INTERNAL_METHOD_COMMENT );
            code.append( replicationCommentSuffix );
            code.append( replicationMethodPrefix );
            code.append( "@MireMexInternalCodegenAPI" );
            code.append( replicationMethodDecl );
            code.append( obj.getName() );
            code.append( replicationMethodStart );

            _smt.beginPlace( obj, "ReplicationCode" );
            code.append( replicationCodePrefix );
            code.append( ( ( IReplicatable )obj ).getReplicationCode().getCode() );
            code.append( " " );
            _smt.endPlace();

            code.append( replicationMethodEnd );
          }

          code.append( replicatedShapeFieldStart );

          if ( embedded )
          {
             code.append( ShapeAgentPopulationGroup.class.getSimpleName() );
          }else{
            code.append( "ReplicatedShape<" );
            code.append( objtype );
            code.append( ">" );
          }

          code.append( " " );
          code.append( ModelCodegenUtils.getShapeName( obj ) );
          code.append( ";" );
        }
      }

      // Layer element fields are declared per group. The array field and its getter exist only for
      // groups with items.
      for ( MarkupCollection group : groups )
      {
        boolean notEmpty = false;

        for ( AbstractAnimationLayerElement layerElement : ( Collection<AbstractAnimationLayerElement> ) group.getItems() )
        {
          notEmpty = true;
          code.append( markupElementFieldStart );
          code.append( layerElement.getEngineShapeClassName() );
          code.append( " " );
          code.append( layerElement.getName() );
          code.append( ";" );
        }

        if ( notEmpty )
        {
          code.append( markupArrayFieldStart );
          code.append( group.getCloseMarker() );
          code.append( "[] _" );
          code.append( group.getOpenMarker() );
          code.append( markupArrayFieldMiddle );
          code.append( group.getCloseMarker() );
          code.append( "[] " );
          code.append( group.getOpenMarker() );
          code.append( markupArrayGetterStart );
          code.append( group.getOpenMarker() );
          code.append( markupArrayGetterEnd );
        }
      }

      // GIS multi-regions are generated only when the element has a GIS map, and excluded regions
      // are skipped.
      if (map != null)
      {
        for (GISMultiRegion multiRegion: map.getGISMultiRegions())
        {
          if (multiRegion.isExcludeFromBuild()) continue;
          code.append( gisRegionFieldStart );
          code.append( multiRegion.getName() );
          code.append( gisRegionMethodStart );
          code.append( multiRegion.getName() );
          code.append( gisRegionTitlePrefix );
          code.append( ModelUtilities.prepareUserTextForCodegen( multiRegion.getTitle() ));
          code.append( "\"" );
          _elementCodeEmitter.appendElementList( multiRegion.getRegions(), true, false );
          code.append( gisRegionMethodEnd );
        }
      }

      // code injection methods, one set per injection point
      for (CodePlacement p: CodePlacement.values())
      {
        // Each injection point has its own cnt, and it spans both passes below. That makes the
        // 100-element split apply to the whole point, not to each pass.
        int cnt = 0;

        code.append( injectionMethodPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( injectionMethodDecl );
        code.append( p.getEngineConstant() );
        // The first method for each injection point gets index 0, and the post-increment leaves
        // the counter at 1. From here on the counter always equals the number of methods emitted
        // for this point.
        code.append( methods.get( p ).value++ );
        code.append( "_xjal() {" );

        // Cameras are created first, before any other shape in the before-parameters method. They
        // count toward cnt but are never split off, because the split test runs only in the pass
        // loop below.
        if ( p == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
        {
          for (AbstractGraphicalElement obj: animations)
          {
            if ( !( obj instanceof Camera3D ) )
              continue;

            cnt++;
            _elementCodeEmitter.appendShapeCreation( element, genCtx, obj, ModelCodegenUtils.getShapeName( obj ), false, initCalls.contains( obj ), "0" );
          }
        }

        // Speed limit, transporter limit and bidirectional settings for paths go at the top of the
        // after-parameters method, ahead of the elements created in the two passes. Each setting
        // is emitted only when its flag or code is present.
        if ( p == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD )
        {
          animations.stream().filter(Path.class::isInstance).map(Path.class::cast).forEach(path -> {
            if( path.isSpeedLimit() )
            {
              code.append( speedLimitStart );
              _smt.beginPlace( path, "SPEED_LIMIT_VALUE" );
              code.append( speedLimitPrefix );
              code.append( path.getSpeedLimitValue().getCode() );
              _smt.endPlace();
              code.append( speedLimitSetterStart );
              code.append( path.getName() );
              code.append( speedLimitSetterEnd );
            }

            // An empty transporter-limit code string is treated as unset even when the limit flag
            // is on, so no setter call is generated for it.
            if( path.isLimitNumberOfTransporters() && !"".equals( path.getLimitNumberOfTransportersCodeValue() ) )
            {
              code.append( transporterLimitStart );
              _smt.beginPlace( path, "LIMIT_NUMBER_OF_TRANSPORTERS_CODE_VALUE" );
              code.append( transporterLimitPrefix );
              code.append( path.getLimitNumberOfTransportersCodeValue() );
              code.append( " " );
              _smt.endPlace();

              code.append( transporterLimitSetterStart );
              code.append( path.getName() );
              code.append( transporterLimitSetterEnd );
            }

            if( path.getBidirectionalCodeValue() != null && !path.getBidirectionalCodeValue().isEmpty() )
            {
              code.append( bidirectionalStart );
              _smt.beginPlace( path, "Path bidirectional code value" );
              code.append( bidirectionalPrefix );
              code.append( path.getBidirectionalCodeValue() );
              code.append( " " );
              _smt.endPlace();

              code.append( bidirectionalSetterStart );
              code.append( path.getName() );
              code.append( bidirectionalSetterEnd );
            }
          });
        }

        // non-node elements are processed in the first pass, connectable nodes in the second
        boolean firstPass = false;
        // Pass 0 runs with firstPass true and pass 1 with it false. Every animation element is
        // therefore offered twice, and the test below accepts it in exactly one pass. Non-node
        // elements end up earlier in the generated method than connectable nodes, services,
        // switches, routes, junctions and conveyor nodes.
        for ( int pass = 0; pass < 2; pass++ )
        {
          firstPass = !firstPass;
          for (AbstractGraphicalElement obj: animations)
          {
            // Cameras are created separately at the start of the before-parameters method, and GIS
            // maps in the shape-creation blocks. Emitting them here would create them a second
            // time.
            if (obj instanceof Camera3D) continue;
            if ((Object) obj instanceof GISMap) continue;

            switch ( p )
            {
              case BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR : case AFTER_PARAMETERS_IN_CREATE_METHOD :
                // This partitions elements between the two creation points. Charts, groups,
                // material elements, cranes, lifts, embedded presentations, escalators, stoplines
                // and overhead cranes are created in the after-parameters method, and every other
                // element goes into the before-parameters method. Because the comparison is an
                // equality of two booleans, each element is emitted at exactly one of the two
                // points. A new type added to this list moves its creation after parameters.
                if ( ( p == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
                    == ( !( obj instanceof AbstractChart )
                              && !( (Object) obj instanceof Group )
                              && !( obj instanceof IMaterialElement )
                              && !( obj instanceof Crane )
                              && !( obj instanceof Lift )
                              && !( obj instanceof EmbeddedObjectPresentation )
                              && !( obj instanceof EscalatorGroup )
                              && !( obj instanceof Escalator )
                              && !( obj instanceof RoadStopline )
                              && !( obj instanceof RailStopline )
                              && !( obj instanceof OverheadCrane )
                              && !( obj instanceof OverheadCraneBridge ) ) )
                {
                  // firstPass is true on pass 0, so elements where this disjunction is false are
                  // written in the first pass and elements where it is true in the second. Adding
                  // a type to this list moves it into the second pass.
                  if ( firstPass != (
                          obj instanceof IConnectableNode
                          || obj instanceof Services
                          || obj instanceof RailroadSwitch
                          || obj instanceof GISRoute
                          || obj instanceof RoadJunction
                          || obj instanceof AbstractConveyorNode ))
                  {
                    // split long methods
                    if ( ++cnt >= 100 )
                    {
                      // Splitting rule: the counter counts elements already placed in the current
                      // method, and crossing 100 closes that method and opens the next numbered
                      // one. Because cnt is reset to 0 and then the next element brings it to 1,
                      // every split method holds 99 elements. For example, 250 qualifying elements
                      // give methods 0, 1 and 2 with 99, 99 and 52 elements.
                      cnt = 0;
                      code.append( injectionMethodEnd );
                      // The split method reuses the same injection-point prefix. The counter in
                      // methods is bumped here, so after the loop it equals the number of methods
                      // generated for p. The caller loops near the end rely on that value to call
                      // every part, from 0 to value-1.
                      code.append( injectionMethodSplitPrefix );
                      code.append( "@MireMexInternalCodegenAPI" );
                      code.append( injectionMethodSplitDecl );
                      code.append( p.getEngineConstant() );
                      code.append( methods.get( p ).value++ );
                      code.append( "_xjal() {" );
                    }

                    String objtype = ModelCodegenUtils.getShapeConstant( obj );

                    boolean isReplicated = obj instanceof IReplicatable && ModelUtilities.isReplicated( ( IReplicatable )obj );

                    if ( !isReplicated )
                    {
                      // At the after-parameters point the creation call is wrapped by
                      // shapeCreationStart/End. The before-parameters point writes the creation
                      // bare.
                      if ( p != CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
                        code.append( shapeCreationStart );

                      _elementCodeEmitter.appendShapeCreation( element, genCtx, obj, ModelCodegenUtils.getShapeName( obj ), false, initCalls.contains( obj ), "0" );

                      if ( p != CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
                        code.append( shapeCreationEnd );

                      // A shape hidden at start is made invisible right after it is created, so it
                      // is never shown for a frame before the call runs.
                      if ( ModelCodegenUtils.isHiddenAtRuntime( obj ) )
                      {
                        code.append( hiddenShapeStart );
                        code.append( obj.getName());
                        code.append( ".setVisible( false );" );
                      }
                    }
                    else
                    {
                      // Replicated shapes get a population holder instead of a single field. An
                      // embedded presentation uses ShapeAgentPopulationGroup, and any other
                      // replicated shape uses a ReplicatedShape of its engine type.
                      if ( obj instanceof EmbeddedObjectPresentation )
                      {
                        EmbeddedObjectPresentation eop = ( EmbeddedObjectPresentation ) obj;
                        code.append( agentPopulationGroupStart );
                        code.append( obj.getName());
                        code.append( " = new " );
                        code.append( ShapeAgentPopulationGroup.class.getSimpleName() );
                        code.append( "(this, " );
                        code.append( ModelCodegenUtils.getDrawModeCode( (AbstractAnimationLayerElement) (Object) eop ) );
                        code.append( ", " );
                        code.append( eop.isPublicFlag() );
                        code.append( ", " );
                        code.append( eop.getOwner().getName() );
                        code.append( ") {" );
                        if ( eop.getVisibleCode() != null )
                        {
                          code.append( agentPopulationVisibleStart );
                          code.append( obj.getName() );
                          code.append( agentPopulationVisibleEnd );
                        }
                      }
                      else
                      {
                        code.append( replicatedShapeInitStart );
                        code.append( obj.getName() );
                        code.append( " = new ReplicatedShape<" );
                        code.append( objtype );
                        code.append( replicatedShapeInitArg1 );
                        code.append( objtype );
                        code.append( replicatedShapeInitArg2 );
                        code.append( objtype );
                        code.append( replicatedShapeInitArg3 );
                        code.append( obj.getName() );
                        code.append( replicatedShapeInitEnd );
                      }

                      final boolean embedded = obj instanceof EmbeddedObjectPresentation;

                      // The override signature must match the
                      // _<name>_createShapeWithStaticProperties_xjal helper generated earlier.
                      // Both add "final Agent _a" only for embedded presentations.
                      code.append( createShapeOverrideStart );
                      code.append( objtype );
                      code.append( " createShapeWithStaticProperties_xjal( " );
                      if ( embedded )
                        code.append( "final Agent _a, " );
                      code.append( "int index ) {" );

                      code.append( createShapeOverrideBody );
                      code.append( objtype );
                      code.append( " _e = _" );
                      code.append( obj.getName() );
                      code.append( "_createShapeWithStaticProperties_xjal( " );
                      if ( embedded )
                        code.append( "_a, " );
                      code.append( "index );" );

                      if ( ModelCodegenUtils.isHiddenAtRuntime( obj ) )
                      {
                        code.append( hiddenShapeCall );
                      }
                      code.append( createShapeOverrideMiddle );

                      // static shape properties settings
                      if ( initCalls.contains( obj ) )
                      {
                        // The dynamic-parameters call is generated only for elements whose
                        // _SetDynamicParams_xjal method was kept. Calling a method that was
                        // removed because it was empty would not compile.
                        code.append( dynamicParamsCallStart );
                        code.append( objtype );
                        code.append( dynamicParamsCallMiddle );
                        code.append( obj.getName() );
                        code.append( dynamicParamsCallEnd );
                      }

                      // User injection for the shape is placed inside the overridden factory
                      // method, at indentation level 3.
                      _smt.insertCodePlace( obj, 3, true, false );

                      code.append( createShapeOverrideEnd );
                    }
                  }
                }
                break;
              // For this injection point only embedded presentations matter. A presentation whose
              // owner is not replicated is bound to that single embedded object, and a replicated
              // owner gets no call here.
              case BEFORE_START_AFTER_CREATE:
                if ( obj instanceof EmbeddedObjectPresentation )
                {
                  EmbeddedObject eo = ((EmbeddedObjectPresentation)obj).getOwner();
                  if ( !ModelUtilities.isReplicated( eo ))
                  {
                    code.append( embeddedObjectSetterStart );
                    code.append(obj.getName());
                    code.append(".setEmbeddedObject_xjal( " );
                    code.append( eo.getName() );
                    code.append(" );");
                  }
                }
                break;
              // Any new CodePlacement constant needs its own case here. Without one,
              // generation fails for every element as soon as that point is reached.
              default:
                throw new RuntimeException("Unsupported placeholder: "+p);
            }
          }
        }

        code.append( injectionMethodClose );
      }

      code.append( injectionMethodsEnd );

      if ( element instanceof ActiveObjectClass )
      {
        // The agent shape section is generated for the before-parameters point, so GIS maps and
        // markup layers are created here, before the split injection methods are called.
        CodePlacement dbchand = CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
        code.append( agentShapesSectionStart );
        code.append( CodegenMessages.BEFORE_PARAMETERS_SECTION );
        code.append( agentShapesMethodDecl );
        String prefix = dbchand.getEngineConstant();

        if ( dbchand == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
        {
          for ( AbstractShape world : shapes )
          {
            if ( (Object) world instanceof GISMap )
            {
              final SearchParameters parameters = ( ( GISMap ) (Object) world ).getSearchParameters();
              _elementCodeEmitter.appendShapeCreation( element, genCtx, world, ModelCodegenUtils.getShapeName( world ), false, initCalls.contains( world ), "0" );
              // Search bounds are locked right after the map is created, using bottom latitude,
              // left longitude, top latitude and right longitude in that order.
              if ( parameters.isLockSearchBounds() )
              {
                code.append( agentSearchBoundsStart );
                code.append( world.getName() );
                code.append( ".setSearchBounds( " );
                code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaBottomLatitude() ) );
                code.append( ", " );
                code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaLeftLongitude() ) );
                code.append( ", " );
                code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaTopLatitude() ) );
                code.append( ", " );
                code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaRightLongitude() ) );
                code.append( " );" );
              }
            }
          }

          for ( MarkupCollection group : groups )
          {
            boolean notEmpty = false;

            for ( AbstractAnimationLayerElement layerElement : ( Collection<AbstractAnimationLayerElement> ) group.getItems() )
            {
              notEmpty = true;

              // GIS networks are constructed with their parent's name as owner and without the
              // this, public and z arguments used for the other layer elements.
              if ( layerElement instanceof GISNetwork )
              {
                code.append( agentGisNetworkStart );
                code.append( layerElement.getName() );
                code.append( " = new " );
                code.append( layerElement.getEngineShapeClassName() );
                code.append( "(" );
                code.append( layerElement.getParent().getName() );
                code.append( ", \"" );
                code.append( layerElement.getName() );
                code.append( "\", " );
                code.append( layerElement.isShowAtRuntime() );
                code.append( ");" );
                continue;
              }
              if ( layerElement instanceof RoadNetwork )
              {
                RoadNetwork roadNetwork = ( RoadNetwork ) layerElement;
                code.append( agentRoadNetworkStart );
                code.append( layerElement.getName() );
                code.append( " = new " );
                code.append( layerElement.getEngineShapeClassName() );
                code.append( "(this, \"" );
                code.append( layerElement.getName() );
                code.append( "\", " );
                code.append( ModelCodegenUtils.getDrawModeCode( layerElement ) );
                code.append( ", " );
                code.append( layerElement.isPublicFlag() );
                code.append( ", " );
                code.append( layerElement.isShowAtRuntime() );
                code.append( ", " );
                code.append( roadNetwork.getDrivingDirection().getEngineConstant() );
                code.append( ", " );
                code.append( ModelCodegenUtils.doubleLiteral( roadNetwork.getLaneWidth() ) );
                code.append( ", " );
                code.append( ModelCodegenUtils.getLineColorCodeWithSurfaceName( roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(),
                                              roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor" ) );
                code.append( ", " );
                code.append( ModelCodegenUtils.getNamedColorCode( roadNetwork, "Lanes Delimiting Line Color",
                                             roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor" ) );
                code.append( ", " );
                code.append( roadNetwork.getLanesDelimitingLineStyle().getEngineConstant() );
                code.append( ", " );
                code.append( ModelCodegenUtils.getNamedColorCode( roadNetwork, "Directions Delimiting Line Style",
                                             roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor" ) );
                code.append( ", " );
                code.append( roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant() );
                code.append( ", " );
                code.append( roadNetwork.isSignalStateAnimationVisible() );
                code.append( ");" );
                continue;
              }
              // Only levels, networks and conveyor networks carry a height, and all other layer
              // elements are placed at z 0.
              double z = 0;

              if ((Object) layerElement instanceof Level)
                z = ((Level) (Object) layerElement).getZ();
              else if ((Object) layerElement instanceof Network)
                z = ((Network) (Object) layerElement).getZ();
              else if ((Object) layerElement instanceof ConveyorNetwork)
                z = ((ConveyorNetwork) (Object) layerElement).getZ();

              code.append( agentLayerElementStart );
              code.append( layerElement.getName() );
              code.append( " = new " );
              code.append( layerElement.getEngineShapeClassName() );
              code.append( "(this, \"" );
              code.append( layerElement.getName() );
              code.append( "\", " );
              code.append( ModelCodegenUtils.getDrawModeCode( layerElement ) );
              code.append( ", " );
              code.append( z );
              code.append( ", " );
              code.append( layerElement.isPublicFlag() );
              code.append( ", " );
              code.append( layerElement.isShowAtRuntime() );
              code.append( ");  \t\t\t" );
            }

            if ( notEmpty )
            {
              code.append( agentMarkupArrayStart );
              code.append( group.getOpenMarker() );
              code.append( "_xjal = " );
              ModelCodegenUtils.appendArrayInitializer( code, group.getCloseMarker(), group.getOpenMarker(), superClass != null, group.getItems() );
              code.append( ";" );
            }
          }
        }

        // Calls every split method generated for this point, from 0 up to the counter value, in
        // order.
        int methodCount = methods.get( dbchand ).value;
        for (int i = 0; i < methodCount; i++)
        {
          code.append( agentInjectionCall );
          code.append( prefix );
          code.append( i );
          code.append( "_xjal();" );
        }

        if ( dbchand == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD )
        {
          Iterator<MarkupCollection> groupIterator = groups.iterator();
          while ( groupIterator.hasNext() )
          {
            for ( AbstractAnimationLayerElement layerElement : ( Collection<AbstractAnimationLayerElement> ) groupIterator.next().getItems() )
            {
              code.append( agentLayerInitCall );
              code.append( layerElement.getName() );
              code.append( "_xjal();" );
            }
          }

          for (Level level : levels)
          {
            code.append( agentLevelInitCall );
            code.append( level.getName() );
            code.append( ".initialize();" );
          }

          CollectionUtils
                  .streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
                  .forEach(network -> {
                    code.append( agentGisNetworkInitCall );
                    code.append( network.getName() );
                    code.append( ".initialize();" );
                  });

          if (map != null)
          {
            for (GISMultiRegion multiRegion: map.getGISMultiRegions())
            {
              code.append( agentGisRegionInit );
              code.append( multiRegion.getName() );
              code.append( " = _" );
              code.append( multiRegion.getName() );
              code.append( "_xjal();" );
            }
          }
        }

        if ( dbchand == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD )
        {
          boolean hasArguments;
          if ( superClass == null )
          {
            code.append( agentSceneStart );
            code.append( element.getName() );
            code.append( ".this, true, 0, 0, 0, 0 " );
            hasArguments = true;
          }
          else
          {
            code.append( agentSceneSuperStart );
            hasArguments = true;
          }

          for ( AbstractGraphicalElement o : ( Iterable<AbstractGraphicalElement> ) ( Iterable ) ModelCodegenUtils.getAnimationElementsWithScale( element ) )
          {
            if ( hasArguments )
              code.append( ", " );
            code.append( ModelCodegenUtils.getShapeName( o ) );
            hasArguments = true;
          }

          // light
          if ( ModelCodegenUtils.isWindow3DCompatible( element, animations ) )
          {
            if ( hasArguments )
              code.append( ", " );
            code.append( agentLightStart );
            code.append( agentLightFactory );
            code.append( LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod() );
            code.append( "( null, false, true )" );
          }
          code.append( " );" );

          if ( element instanceof ActiveObjectClass ) {
            ActiveObjectClass aoc = ( ActiveObjectClass ) element;
            if ( aoc.getSceneBackgroundColor() != null )
            {
              code.append( agentSceneBackground );
              code.append( ModelCodegenUtils.getColorCode( ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor() ) );
              code.append( " );" );
            }
            if ( aoc.getSceneGridColor() != null )
            {
              code.append( agentSceneGrid );
              code.append( ModelCodegenUtils.getColorCode( ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor() ) );
              code.append( " );" );
            }

            Point cameraPos = null;
            for ( Control c : controls )
              if (c instanceof Window3D)
              {
                Window3D w3d = ( Window3D ) c;
                code.append( agentCameraStart );
                code.append( w3d.getName() );
                code.append( ".setCamera( " );
                if ( w3d.getCamera() != null && !w3d.getCamera().isExcludeFromBuild() )
                {
                  code.append( w3d.getCamera().getName() );
                  code.append( ", " );
                  code.append( w3d.isFollowCamera() );
                } else
                {
                  if ( cameraPos == null )
                    cameraPos = ModelCodegenUtils.getCenterOfAnimation( aoc );
                  code.append( "new Camera3D( " );
                  code.append( cameraPos.x );
                  code.append( ", " );
                  code.append( cameraPos.y + 300 );
                  code.append( ", 300, " );
                  code.append( 0.7853981633974483 );
                  code.append( ", " );
                  code.append( -1.5707963267948966 );
                  code.append( " ), false" );
                }
                code.append( " );" );
              }
          }
        }

        code.append( agentShapesMethodEnd );
      }

      // cameras
      if ( cams > 0 )
      {
        // The cameras method lists every camera in animation order and returns their count.
        code.append( camerasMethodPrefix );
        code.append( camerasMethodComment );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( camerasMethodDecl );
        for (AbstractGraphicalElement obj: animations)
        {
          if (obj instanceof Camera3D)
          {
            code.append( cameraRegistration );
            code.append( ModelUtilities.prepareUserTextForCodegen( ModelCodegenUtils.getShapeName( obj ) ) );
            code.append( "\", this." );
            code.append( ModelCodegenUtils.getShapeName( obj ) );
            code.append( " );" );
          }
        }
        code.append( camerasMethodReturn );
        code.append( cams );
        code.append( camerasMethodEnd );
      }
    }

    // Methods that would otherwise come from a superclass are generated only when the element has
    // none.
    if ( superClass == null )
    {
      code.append( noSuperclassMethods );
    }
    code.append( afterShapesBlock );
    code.append( initMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( initMethodDecl );
    code.append( initTablesMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( initTablesMethodDecl );
    // The table-loading method is kept only if at least one table, schedule or distribution loads
    // from a database.
    _smt.startBlock();
    code.append( initTablesBodyStart );
    for ( TableFunction table : tableFunctions )
    {
      // Inline tables were fully initialised in their field declarations and are skipped here.
      if ( !table.isLoadFromDatabase() )
      {
        continue;
      }

      _smt.markBlockUsed();
      code.append( tableLoadStart );
      code.append( table.getName() );
      code.append( tableLoadCheck );
      code.append( table.getName() );
      code.append( " = new TableElementDatabaseBuilder(this).setSqlQuery(" );
      // The values query is turned into internal SQL text when the code is generated.
      code.append( CodegenSqlGenerator.generateInternalQuery( table.getValuesQuery() ) );
      code.append( tableLoadMethod );
      code.append( table.getInterpolationMethod().getEngineConstant() );
      code.append( ", " );
      code.append( table.getApproximationOrder() );
      code.append( ", " );
      code.append( table.getOutOfRangeBehaviour().getEngineConstant() );
      code.append( tableLoadCustomValue );
      code.append( CommonCodegenUtils.prepareDoubleForCodegen(table.getOutOfRangeCustomValue()) );
      code.append( tableLoadEnd );
    }

    //schedule from db
    for ( Schedule schedule : ModelUtilities.filterIgnored( element.getSchedules() ) )
    {
      // Only database-loaded schedules are filled here, and ignored schedules are filtered out
      // first.
      if ( schedule.isLoadFromDatabase() )
      {
        _smt.markBlockUsed();
        code.append( scheduleLoadStart );
        code.append( schedule.getName() );
        code.append( scheduleLoadQuery );
        code.append( CodegenSqlGenerator.generateInternalQuery( schedule.getIntervalsQuery() ) );
        code.append( scheduleLoadCheck );
        code.append( schedule.getName() );
        code.append( scheduleLoadValueType );
        code.append( schedule.getValueType().getEngineConstant() );
        code.append( scheduleLoadSundayArg );
        code.append( schedule.getFirstDayOfWeek() == FirstDayOfWeekEnum.sunday );
        code.append( scheduleLoadDaysArg );
        code.append( schedule.getRepeatTimeInterval() == RepeatTimeIntervalEnum.days );
        code.append( scheduleLoadRepeatArg );
        code.append( schedule.getRepeatTime() );
        code.append( scheduleLoadIntervalsArg );
        // The flag is true for every representation mode except exact times.
        code.append( schedule.getRepresentationMode() != RepresentationModeEnum.exactTimes );
        code.append( scheduleLoadTimeUnitsArg );
        code.append( schedule.getRepresentationType() == RepresentationTypeEnum.timeUnits );
        code.append( scheduleLoadIntervalArg );
        code.append( schedule.getTimeUnitsInterval().getMilliseconds() );
        code.append( scheduleLoadEnd );
      }
    }

    //custom distributions from db
    for ( CustomDistribution distr : customDistributions )
    {
      if ( distr.isLoadFromDatabase() )
      {
        _smt.markBlockUsed();
        code.append( distributionLoadStart );
        code.append( distr.getName() );
        code.append( " == null) {" );
        // Non-static distributions are given this as owner. Static ones get no owner.
        String modifier = distr.isStaticModificator()?"":".setOwner(this)";

        if ( distr.getType() == CustomDistributionTypeEnum.OPTIONS )
        {
          code.append( optionsDistributionLoad );
          code.append( distr.getName() );
          code.append( " = new TableElementDatabaseBuilder(this).setSqlQuery(" );
          code.append( CodegenSqlGenerator.generateInternalQuery( distr ) );
          code.append( ")" );
          code.append( modifier );
          code.append( ".buildCustomDistributionOfOptions(" );
          code.append( distr.getOptionsList() != null ? distr.getOptionsList().getName() : "OPTION_LIST_NOT_DEFINED" );
          code.append( ".class);" );
        }
        else
        {
          code.append( distributionLoad );
          code.append( distr.getName() );
          code.append( " = new TableElementDatabaseBuilder(this).setSqlQuery(" );
          code.append( CodegenSqlGenerator.generateInternalQuery( distr ) );
          code.append( ")" );
          code.append( modifier );
          code.append( distributionLoadType );
          // The definition type is passed by its enum constant name.
          code.append( distr.getDefinitionType().name() );
          code.append( "\", " );
          code.append( distr.getInterpolationMethod().getEngineConstant() );
          code.append( distributionLoadEnd );
        }
        code.append( distributionLoadBlockEnd );
      }
    }

    code.append( initTablesMethodEnd );
    _smt.endBlock();
    code.append( frameSizeStart );
    // Frame width and height are rounded to whole pixels.
    code.append( Math.round( model.getFrame().getWidth() ));
    code.append( frameSizeMiddle );
    code.append( Math.round( model.getFrame().getHeight() ));
    code.append( frameSizeEnd );

    // destroy
    code.append( destroyMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( destroyMethodDecl );
    // The destroy section is kept only if some database, text file, saved Excel file or
    // destroyable element produces a call.
    _smt.startBlock();
    code.append( destroySectionStart );
    code.append( CodegenMessages.DESTROY_SECTION );
    for ( Database database : experiment.getDatabases() )
    {
      if ( database.isExcludeFromBuild() )
        continue;
      _smt.markBlockUsed();
      code.append( databaseDestroyCall );
      code.append( database.getName() );
      code.append( ".destroy();" );
    }
    for ( TextFile file : experiment.getTextFiles() )
    {
      if ( file.isExcludeFromBuild() )
        continue;
      _smt.markBlockUsed();
      code.append( textFileCloseCall );
      code.append( file.getName() );
      code.append( ".close();" );
    }
    for ( ExcelFile file : experiment.getExcelFiles() )
    {
      // Only Excel files marked to be saved on dispose are written on destroy.
      if ( !file.isExcludeFromBuild() && file.isSaveOnDispose() )
      {
        _smt.markBlockUsed();
        code.append( excelFileWriteCall );
        code.append( file.getName() );
        code.append( ".writeFile();" );
      }
    }
    for ( AbstractGraphicalElement obj : animations )
    {
      if ( obj instanceof IEngineDestroyableClass )
      {
        _smt.markBlockUsed();
        code.append( engineDestroyCall );
        code.append( obj.getName() );
        code.append( "." );
        code.append( ( ( IEngineDestroyableClass ) obj ).getEngineDestroyMethodName() );
        code.append( "();" );
      }
    }
    _smt.endBlock();

    if ( !dataElements.isEmpty() )
    {
      code.append( dataUpdatersDestroyStart );
      code.append( CodegenMessages.DATA_ELEMENTS_SECTION );
    }
    // Matches the autocreate condition used for the dataset fields, so that each created dataset
    // has its updater destroyed.
    if ( ( element instanceof ActiveObjectClass ) && ( ( ActiveObjectClass ) element ).isAutocreate() )
    {
      for ( DynamicVariable dv : ( ( ActiveObjectClass ) element ).getDynamicVariables() )
      {
        if ( dv.isExcludeFromBuild() )
          continue;

        if ( dv.isArray() )
        {
          ModelCodegenUtils.getFlattenedSize( dv );
          code.append( dataSetArrayDestroyStart );
          code.append( dv.getName() );
          code.append( dataSetArrayDestroyEnd );
          continue;
        }
        code.append( dataSetDestroyCall );
        code.append( dv.getName() );
        code.append( ".destroyUpdater_xjal();" );
      }
    }
    Iterator<IDatasetExpressions> destroyIterator = new TypeFilterIterator<>( charts, IDatasetExpressions.class );
    while ( destroyIterator.hasNext() )
    {
      for ( ColoredExpression exp : destroyIterator.next().getDatasetExpressions() )
      {
        if ( !exp.isExpression2() )
          continue;
        code.append( expressionDataSetDestroyCall );
        code.append( ModelCodegenUtils.getDatasetVariableName( exp ) );
        code.append( ".destroyUpdater_xjal();" );
      }
    }
    for ( AbstractDataElement dae : dataElements )
    {
      code.append( dataElementDestroyCall );
      code.append( dae.getName() );
      code.append( ".destroyUpdater_xjal();" );
    }
    // Logging covers data elements first, then charts, and only those with logging enabled.
    for ( Iterator loggingIterator = new JointCollection( new Collection[] { dataElements, charts } ).iterator(); loggingIterator.hasNext(); )
    {
      IDataUpdatingElement de = ( IDataUpdatingElement ) loggingIterator.next();
      if ( !de.isLogging() )
        continue;
      // Statistics, histograms and datasets are logged under their own name. Other logging
      // elements log each of their expression datasets instead.
      if ( !( de instanceof Statistics ) && !( de instanceof HistogramData ) && !( de instanceof DataSet ) )
      {
        if ( de instanceof IDatasetExpressions )
        {
          IDatasetExpressions expressions = ( IDatasetExpressions ) de;
          // Numbering counts only expressions that have a dataset and starts at 1. A chart "c"
          // with titles "" and "Load" is logged as "c : Value_1" and "c : Load".
          int index = 1;
          for ( ColoredExpression exp : expressions.getDatasetExpressions() )
          {
            if ( !exp.isExpression2() )
              continue;
            String title = exp.getTitle();
            if ( title.trim().isEmpty() )
            {
              title = "Value_" + index;
            }
            code.append( expressionLoggingCall );
            code.append( ModelCodegenUtils.getDatasetVariableName( exp ) );
            code.append( ", \"" );
            code.append( de.getName() );
            code.append( " : " );
            code.append( ModelUtilities.prepareUserTextForCodegen( title ) );
            code.append( "\" );" );
            index++;
          }
        }
        continue;
      }
      code.append( dataElementLoggingCall );
      code.append( de.getName() );
      code.append( ", \"" );
      code.append( de.getName() );
      code.append( "\" );" );
    }
    code.append( destroyMethodEnd );

    if ( experiment.getAdditionalCode() != null )
    {
      code.append( additionalCodeStart );
      code.append( CodegenMessages.ADDITIONAL_CODE_BEGIN );
      _smt.beginPlace( experiment, "Additional Code" );
      code.append( additionalCodePrefix );
      code.append( experiment.getAdditionalCode() );
      code.append( " " );
      _smt.endPlace();
      code.append( additionalCodeSuffix );
      code.append( CodegenMessages.ADDITIONAL_CODE_END );
      code.append( additionalCodeEnd );
    }

    // main method
    if ( ( ( flags & 4L ) == 4L || ( flags & 8L ) == 8L ) && ( flags & 1L ) == 0L )
    {
      // The main method is generated when either flag bit 4 or bit 8 is set and bit 1 is clear.
      code.append( mainMethodPrefix );
      code.append( mainMethodComment );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( mainMethodDecl );
      code.append( experiment.getName() );
      code.append( ".class );" );
      code.append( mainExperimentStart );
      code.append( experiment.getName() );
      code.append( " ex = new " );
      code.append( experiment.getName() );
      code.append( mainExperimentEnd );
      code.append( mainMethodEnd );
    }

    // User injection for the experiment class is placed at class level, at indentation level 1.
    _smt.insertCodePlace( experiment, 1, true, false );

    // The snapshot method depends only on bits 4 and 8. Bit 1 has no effect here.
    if ( ( flags & 4L ) == 4L || ( flags & 8L ) == 8L )
    {
      _smt.startBlock();
      code.append( snapshotMethodPrefix );
      code.append( snapshotMethodComment );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( snapshotMethodDecl );
      for ( CollectionVariable col : collectionVariables )
      {
        // Collections excluded from snapshots are replaced by fresh empty instances of their class
        // when a snapshot is restored. The method body is dropped if no collection needs this.
        if ( !col.isSaveInSnapshot() )
        {
          _smt.markBlockUsed();
          code.append( collectionReinitStart );
          code.append( col.getName() );
          code.append( " = new " );
          code.append( col.getCollectionClass() );
          ModelCodegenUtils.appendCollectionTypeParameters( code, col );
          code.append( "();" );
        }
      }
      code.append( snapshotMethodEnd );
      _smt.endBlock();
    }

    // random number generator
    code.append( randomSectionStart );
    code.append( randomSectionComment );
    code.append( randomMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( randomMethodDecl );
    // These ordinals depend on the declaration order of the random-generation enum. 0 is the
    // default seed, 1 a fixed seed value and 2 user generator code.
    switch ( experiment.getRandomNumberGenerationType().ordinal() )
    {
      case 0:
        code.append( randomDefaultSeed );
        break;
      case 1:
        code.append( randomFixedSeed );
        code.append( experiment.getSeedValue() );
        code.append( " );" );
        break;
      case 2:
        code.append( randomCustomStart );
        _smt.beginPlace( experiment, "Custom Generator Code" );
        code.append( randomCustomPrefix );
        code.append( experiment.getCustomGeneratorCode() );
        code.append( " " );
        _smt.endPlace();
        code.append( randomCustomEnd );
        break;
      // An unknown generation type stops generation instead of producing a class without a random
      // setup.
      default:
        throw new IllegalStateException( String.valueOf( experiment.getRandomNumberGenerationType() ) );
    }

    // root creation
    code.append( randomMethodEnd );
    code.append( createRootMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( createRootMethodDecl );
    code.append( rootClassName );
    code.append( " createRoot( Engine engine ) {" );
    // Without an agent class the generated createRoot throws a message at run time instead of
    // returning a root.
    if ( experiment.getActiveObjectClass() != null )
    {
      code.append( createRootCommentPrefix );
      code.append( CodegenMessages.ROOT_CREATION_COMMENT );
      code.append( createRootReturn );
      code.append( rootClassName );
      code.append( "( engine, null, null )" );
      // The anonymous subclass body is kept only when at least one method parameter is overridden.
      _smt.startBlock();
      code.append( " {" );
      for ( ParamValue value : experiment.getParamValues() )
      {
        // Only non-excluded method parameters with a non-empty value are overridden. Each override
        // delegates to root_<name>_xjal, generated further down.
        if ( !value.getParameter().isExcludeFromBuild() && ModelUtilities.isMethod( value.getParameter() )
                && !ModelUtilities.isEmpty( value.getValue() ) )
        {
          Parameter parameter = ( Parameter ) value.getParameter();
          _smt.markBlockUsed();
          code.append( rootParameterMethodStart );
          code.append( genCtx.substituteGenericForType( ModelUtilities.getGeneratedType( parameter ), experiment ) );
          code.append( " " );
          code.append( parameter.getName() );
          code.append( "( " );
          _elementCodeEmitter.appendTypedArguments( parameter.getArguments(), false, false, experiment, genCtx );
          code.append( rootParameterMethodBody );
          // Action parameters return nothing, so return is omitted.
          if ( !ModelUtilities.isAction( parameter ) )
          {
            code.append( "return " );
          }
          code.append( "root_" );
          code.append( parameter.getName() );
          code.append( "_xjal( true" );
          _elementCodeEmitter.appendArgumentNames( parameter.getArguments(), true, false );
          code.append( rootParameterMethodEnd );
        }
      }
      // User injection for the agent class goes inside the anonymous root subclass.
      _smt.insertCodePlace( experiment.getActiveObjectClass(), 3, true, false );
      code.append( rootAnonClassEnd );
      _smt.endBlock();
      code.append( ";" );
    }
    else
    {
      code.append( noRootClassThrow );
      code.append( CodegenMessages.MISSING_TOP_LEVEL_AGENT );
      code.append( "\");" );
    }
    code.append( createRootMethodEnd );

    // root parameters setup
    code.append( setupRootMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( setupRootMethodDecl );
    code.append( rootClassName );
    code.append( " " );
    code.append( "self" );
    code.append( setupRootMethodStart );
    code.append( rootClassName );
    code.append( " root = " );
    code.append( "self" );
    // The local alias root lets parameter value code written against root still compile.
    code.append( "; // for compatibility" );
    List<ParamValue> paramValues = experiment.getParamValues();
    for ( int i = 0; i < paramValues.size(); i++ )
    {
      ParamValue value = paramValues.get( i );
      Parameter parameter = ( Parameter ) value.getParameter();
      // Method parameters are handled by the root subclass and skipped here. Each remaining
      // parameter is set through a typed local variable.
      if ( !parameter.isExcludeFromBuild() && !ModelUtilities.isMethod( parameter ) )
      {
        String localName = parameter.getName() + "_xjal";
        code.append( parameterLocalStart );
        code.append( genCtx.substituteGenericForType( ModelUtilities.getGeneratedType( parameter ), experiment ) );
        code.append( " " );
        code.append( localName );
        code.append( ";" );
        if ( hasParamValueCode( value ) )
        {
          // The label uses the parameter's position in the full value list, including skipped
          // entries, so it stays tied to the list position.
          _elementCodeEmitter.appendParameterValue( experiment, "Parameter Value " + i,
                  experiment.getActiveObjectClass(), ( Parameter ) value.getParameter(), value.getValue(), localName, 4, genCtx );
        }
        else
        {
          // Without value code the parameter takes its default value from the root.
          code.append( parameterDefaultStart );
          code.append( localName );
          code.append( " = " );
          code.append( "self" );
          code.append( "._" );
          code.append( value.getParameter().getName() );
          code.append( "_DefaultValue_xjal();" );
        }
        // The setter is tried first. If it fails, the generated catch assigns the field directly.
        code.append( parameterSetterTry );
        code.append( parameterSetterStart );
        code.append( "self" );
        code.append( ".set_" );
        code.append( parameter.getName() );
        code.append( "( " );
        code.append( localName );
        code.append( parameterSetterCatch );
        code.append( parameterFieldStart );
        code.append( "self" );
        code.append( "." );
        code.append( parameter.getName() );
        code.append( " = " );
        code.append( localName );
        code.append( parameterSetterEnd );
      }
    }
    code.append( setupRootMethodEnd );

    // The before-run method exists only when the experiment has before-simulation-run code.
    if ( experiment.getBeforeSimulationRunCode() != null )
    {
      code.append( beforeRunMethodPrefix );
      code.append( beforeRunMethodComment );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( beforeRunMethodDecl );
      code.append( rootClassName );
      code.append( beforeRunMethodArgs );
      code.append( CodegenMessages.BEFORE_SIMULATION_RUN_SECTION );
      code.append( beforeRunCommentSuffix );
      _smt.beginPlace( experiment, "Before Simulation Run code" );
      code.append( beforeRunCodePrefix );
      code.append( experiment.getBeforeSimulationRunCode() );
      code.append( " " );
      _smt.endPlace();
      code.append( beforeRunMethodEnd );
    }

    for ( int i = 0; i < paramValues.size(); i++ )
    {
      ParamValue value = paramValues.get( i );
      // These root_ functions exist only for method parameters with value code. The anonymous root
      // subclass above must call them under a compatible condition.
      if ( !value.getParameter().isExcludeFromBuild() && ModelUtilities.isMethod( value.getParameter() )
              && hasParamValueCode( value ) )
      {
        Parameter parameter = ( Parameter ) value.getParameter();
        code.append( rootParameterFunctionPrefix );
        code.append( "@MireMexInternalCodegenAPI" );
        code.append( rootParameterFunctionDecl );
        code.append( genCtx.substituteGenericForType( ModelUtilities.getGeneratedType( parameter ), experiment ) );
        code.append( " root_" );
        code.append( parameter.getName() );
        code.append( "_xjal( final " );
        code.append( rootClassName );
        code.append( " " );
        code.append( "self" );
        _elementCodeEmitter.appendTypedArguments( parameter.getArguments(), true, false, experiment, genCtx );
        code.append( " ) {" );
        _elementCodeEmitter.appendParameterValue( experiment, "Parameter Value " + i,
                experiment.getActiveObjectClass(), parameter, value.getValue(), null, 2, genCtx );
        code.append( rootParameterFunctionEnd );
      }
    }

    // engine setup
    code.append( engineSetupCommentPrefix );
    code.append( CodegenMessages.ENGINE_SETTINGS_SECTION );
    code.append( engineSetupCommentSuffix );
    code.append( engineSetupMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( engineSetupMethodDecl );
    code.append( absoluteAccuracyStart );
    code.append( CommonCodegenUtils.prepareDoubleForCodegen( model.getAbsoluteAccuracy() ) );
    code.append( relativeAccuracyStart );
    code.append( CommonCodegenUtils.prepareDoubleForCodegen( model.getRelativeAccuracy() ) );
    code.append( timeAccuracyStart );
    code.append( CommonCodegenUtils.prepareDoubleForCodegen( model.getTimeAccuracy() ) );
    code.append( fixedTimeStepStart );
    code.append( CommonCodegenUtils.prepareDoubleForCodegen( model.getFixedTimeStep() ) );
    code.append( diffEquationsMethodStart );
    code.append( model.getDiffEquationsNumericalMethod().getEngineConstant() );
    code.append( algebraicEquationsMethodStart );
    code.append( model.getAlgebraicEquationsNumericalMethod().getEngineConstant() );
    code.append( mixedEquationsMethodStart );
    code.append( model.getMixedEquationsNumericalMethod().getEngineConstant() );
    code.append( " );" );
    // OR-ing with 0x7ffff gives 524287 (0x7ffff) only when no bit above the low 19 bits of flags
    // is set. Any larger or negative flags value makes generation stop here.
    if ( ( flags | 0x7ffffL ) != 524287L )
    {
      throw new IllegalStateException();
    }
    code.append( engineCheckStart );
    // The check above keeps flags within 19 bits, so this cast to int loses nothing before the
    // XOR.
    code.append( 0x68435 ^ (int) flags );
    code.append( simultaneousEventsStart );
    // Simultaneous events are always ordered LIFO in this experiment kind.
    code.append( SelectionModeForSimultaneousEventsEnum.LIFO.getEngineConstant() );
    code.append( initialTimeStart );
    code.append( CommonCodegenUtils.prepareDoubleForCodegen( modelTimeProp.getInitialTime() ) );
    code.append( timeUnitStart );
    code.append( model.getModelTimeUnit().getEngineConstant() );
    code.append( startDateStart );
    code.append( CommonCodegenUtils.getToDateCode( modelTimeProp.getInitialDate() ) );
    code.append( " );" );
    // Only the date and time stop options write a stop call, and any other option leaves the
    // engine without an explicit stop.
    if ( modelTimeProp.getStopOption() == StopOptionsEnum.STOP_AT_DATE )
    {
      code.append( stopDateStart );
      code.append( CommonCodegenUtils.getToDateCode( modelTimeProp.getFinalDate() ) );
      code.append( " );" );
    }
    else if ( modelTimeProp.getStopOption() == StopOptionsEnum.STOP_AT_TIME )
    {
      code.append( stopTimeStart );
      code.append( CommonCodegenUtils.prepareDoubleForCodegen( modelTimeProp.getFinalTime() ) );
      code.append( " );" );
    }

    // presentation setup
    code.append( presentationCommentPrefix );
    code.append( CodegenMessages.SETUP_SECTION );
    code.append( presentationCommentSuffix );
    code.append( presentationMethodPrefix );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( presentationMethodDecl );
    code.append( presentationTitleStart );
    code.append( ModelUtilities.prepareUserTextForCodegen( presProp.getTitle() ) );
    code.append( presentationTitleEnd );

    // The presentation section uses the before-parameters point, so GIS maps and layers are
    // created here, ahead of the injection method calls.
    CodePlacement presentationPoint = CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
    code.append( presentationShapesStart );
    code.append( CodegenMessages.BEFORE_PARAMETERS_SECTION );
    String presentationPrefix = presentationPoint.getEngineConstant();

    if ( presentationPoint == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
    {
      for ( AbstractShape world : shapes )
      {
        if ( (Object) world instanceof GISMap )
        {
          final SearchParameters parameters = ( ( GISMap ) (Object) world ).getSearchParameters();
          _elementCodeEmitter.appendShapeCreation( element, genCtx, world, ModelCodegenUtils.getShapeName( world ), false, initCalls.contains( world ), "0" );
          if ( parameters.isLockSearchBounds() )
          {
            code.append( presentationSearchBoundsStart );
            code.append( world.getName() );
            code.append( ".setSearchBounds( " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaBottomLatitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaLeftLongitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaTopLatitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaRightLongitude() ) );
            code.append( " );" );
          }
        }
      }

      for ( MarkupCollection group : groups )
      {
        boolean notEmpty = false;

        for ( AbstractAnimationLayerElement layerElement : ( Collection<AbstractAnimationLayerElement> ) group.getItems() )
        {
          notEmpty = true;

          if ( layerElement instanceof GISNetwork )
          {
            code.append( presentationGisNetworkStart );
            code.append( layerElement.getName() );
            code.append( " = new " );
            code.append( layerElement.getEngineShapeClassName() );
            code.append( "(" );
            code.append( layerElement.getParent().getName() );
            code.append( ", \"" );
            code.append( layerElement.getName() );
            code.append( "\", " );
            code.append( layerElement.isShowAtRuntime() );
            code.append( ");" );
            continue;
          }
          if ( layerElement instanceof RoadNetwork )
          {
            RoadNetwork roadNetwork = ( RoadNetwork ) layerElement;
            code.append( presentationRoadNetworkStart );
            code.append( layerElement.getName() );
            code.append( " = new " );
            code.append( layerElement.getEngineShapeClassName() );
            code.append( "(this, \"" );
            code.append( layerElement.getName() );
            code.append( "\", " );
            code.append( ModelCodegenUtils.getDrawModeCode( layerElement ) );
            code.append( ", " );
            code.append( layerElement.isPublicFlag() );
            code.append( ", " );
            code.append( layerElement.isShowAtRuntime() );
            code.append( ", " );
            code.append( roadNetwork.getDrivingDirection().getEngineConstant() );
            code.append( ", " );
            code.append( ModelCodegenUtils.doubleLiteral( roadNetwork.getLaneWidth() ) );
            code.append( ", " );
            code.append( ModelCodegenUtils.getLineColorCodeWithSurfaceName( roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(),
                                          roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor" ) );
            code.append( ", " );
            code.append( ModelCodegenUtils.getNamedColorCode( roadNetwork, "Lanes Delimiting Line Color",
                                         roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor" ) );
            code.append( ", " );
            code.append( roadNetwork.getLanesDelimitingLineStyle().getEngineConstant() );
            code.append( ", " );
            code.append( ModelCodegenUtils.getNamedColorCode( roadNetwork, "Directions Delimiting Line Style",
                                         roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor" ) );
            code.append( ", " );
            code.append( roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant() );
            code.append( ", " );
            code.append( roadNetwork.isSignalStateAnimationVisible() );
            code.append( ");" );
            continue;
          }
          double z = 0;

          if ((Object) layerElement instanceof Level)
            z = ((Level) (Object) layerElement).getZ();
          else if ((Object) layerElement instanceof Network)
            z = ((Network) (Object) layerElement).getZ();
          else if ((Object) layerElement instanceof ConveyorNetwork)
            z = ((ConveyorNetwork) (Object) layerElement).getZ();

          code.append( presentationLayerElementStart );
          code.append( layerElement.getName() );
          code.append( " = new " );
          code.append( layerElement.getEngineShapeClassName() );
          code.append( "(this, \"" );
          code.append( layerElement.getName() );
          code.append( "\", " );
          code.append( ModelCodegenUtils.getDrawModeCode( layerElement ) );
          code.append( ", " );
          code.append( z );
          code.append( ", " );
          code.append( layerElement.isPublicFlag() );
          code.append( ", " );
          code.append( layerElement.isShowAtRuntime() );
          code.append( ");  \t\t\t" );
        }

        if ( notEmpty )
        {
          code.append( presentationMarkupArrayStart );
          code.append( group.getOpenMarker() );
          code.append( "_xjal = " );
          ModelCodegenUtils.appendArrayInitializer( code, group.getCloseMarker(), group.getOpenMarker(), superClass != null, group.getItems() );
          code.append( ";" );
        }
      }
    }

    // Calls every split before-parameters method in index order.
    int presentationMethodCount = methods.get( presentationPoint ).value;
    for ( int i = 0; i < presentationMethodCount; i++ )
    {
      code.append( presentationInjectionCall );
      code.append( presentationPrefix );
      code.append( i );
      code.append( "_xjal();" );
    }

    if ( presentationPoint == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD )
    {
      Iterator<MarkupCollection> groupIterator = groups.iterator();
      while ( groupIterator.hasNext() )
      {
        for ( AbstractAnimationLayerElement layerElement : ( Collection<AbstractAnimationLayerElement> ) groupIterator.next().getItems() )
        {
          code.append( presentationLayerInitCall );
          code.append( layerElement.getName() );
          code.append( "_xjal();" );
        }
      }

      for (Level level : levels)
      {
        code.append( presentationLevelInitCall );
        code.append( level.getName() );
        code.append( ".initialize();" );
      }

      CollectionUtils
              .streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
              .forEach(network -> {
                code.append( presentationGisNetworkInitCall );
                code.append( network.getName() );
                code.append( ".initialize();" );
              });

      if (map != null)
      {
        for (GISMultiRegion multiRegion: map.getGISMultiRegions())
        {
          code.append( presentationGisRegionInit );
          code.append( multiRegion.getName() );
          code.append( " = _" );
          code.append( multiRegion.getName() );
          code.append( "_xjal();" );
        }
      }
    }

    if ( presentationPoint == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD )
    {
      boolean hasArguments;
      if ( superClass == null )
      {
        code.append( presentationSceneStart );
        code.append( element.getName() );
        code.append( ".this, true, 0, 0, 0, 0 " );
        hasArguments = true;
      }
      else
      {
        code.append( presentationSceneSuperStart );
        hasArguments = true;
      }

      for ( AbstractGraphicalElement o : ( Iterable<AbstractGraphicalElement> ) ( Iterable ) ModelCodegenUtils.getAnimationElementsWithScale( element ) )
      {
        if ( hasArguments )
          code.append( ", " );
        code.append( ModelCodegenUtils.getShapeName( o ) );
        hasArguments = true;
      }

      if ( ModelCodegenUtils.isWindow3DCompatible( element, animations ) )
      {
        if ( hasArguments )
          code.append( ", " );
        code.append( presentationLightStart );
        code.append( presentationLightFactory );
        code.append( LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod() );
        code.append( "( null, false, true )" );
      }
      code.append( " );" );

      if ( element instanceof ActiveObjectClass ) {
        ActiveObjectClass aoc = ( ActiveObjectClass ) element;
        if ( aoc.getSceneBackgroundColor() != null )
        {
          code.append( presentationSceneBackground );
          code.append( ModelCodegenUtils.getColorCode( ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor() ) );
          code.append( " );" );
        }
        if ( aoc.getSceneGridColor() != null )
        {
          code.append( presentationSceneGrid );
          code.append( ModelCodegenUtils.getColorCode( ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor() ) );
          code.append( " );" );
        }

        Point cameraPos = null;
        for ( Control c : controls )
          if (c instanceof Window3D)
          {
            Window3D w3d = ( Window3D ) c;
            code.append( presentationCameraStart );
            code.append( w3d.getName() );
            code.append( ".setCamera( " );
            if ( w3d.getCamera() != null && !w3d.getCamera().isExcludeFromBuild() )
            {
              code.append( w3d.getCamera().getName() );
              code.append( ", " );
              code.append( w3d.isFollowCamera() );
            } else
            {
              if ( cameraPos == null )
                cameraPos = ModelCodegenUtils.getCenterOfAnimation( aoc );
              code.append( "new Camera3D( " );
              code.append( cameraPos.x );
              code.append( ", " );
              code.append( cameraPos.y + 300 );
              code.append( ", 300, " );
              code.append( 0.7853981633974483 );
              code.append( ", " );
              code.append( -1.5707963267948966 );
              code.append( " ), false" );
            }
            code.append( " );" );
          }
      }
    }

    // startup connections
    _smt.startBlock();
    // The startup section is dropped when no database connects and no Excel file loads on startup.
    code.append( startupSectionStart );
    for ( Database database : experiment.getDatabases() )
    {
      if ( !database.isExcludeFromBuild() && database.isConnectOnStartup() )
      {
        _smt.markBlockUsed();
        code.append( databaseConnectCommentStart );
        code.append( String.format( CodegenMessages.DATABASE_CONNECT_COMMENT, database.getName() ) );
        code.append( databaseConnectCall );
        code.append( database.getName() );
        code.append( ".getConnection();" );
      }
    }
    for ( ExcelFile file : experiment.getExcelFiles() )
    {
      if ( !file.isExcludeFromBuild() && file.isLoadOnStartup() )
      {
        _smt.markBlockUsed();
        code.append( excelFileReadCall );
        code.append( file.getName() );
        code.append( ".readFile();" );
      }
    }
    code.append( startupSectionEnd );
    _smt.endBlock();
    code.append( queriesExecuteStart );
    // Queries are executed and mapped on startup only if they are mapping queries, not excluded,
    // and flagged to run on startup.
    for ( Query query : experiment.getQueries() )
    {
      if ( !query.isExcludeFromBuild() && query.isMapping() && query.isExecuteOnStartup() )
      {
        code.append( queryExecuteCall );
        code.append( query.getName() );
        code.append( ".executeAndMap();" );
      }
    }

    // The create section uses the after-parameters point. Its split methods are called, then layer
    // elements, levels, GIS networks and regions are initialised, and the scene is set up.
    CodePlacement createPoint = CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD;
    code.append( createShapesStart );
    code.append( CodegenMessages.AFTER_PARAMETERS_SECTION );
    String createPrefix = createPoint.getEngineConstant();

    if ( createPoint == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
    {
      for ( AbstractShape world : shapes )
      {
        if ( (Object) world instanceof GISMap )
        {
          final SearchParameters parameters = ( ( GISMap ) (Object) world ).getSearchParameters();
          _elementCodeEmitter.appendShapeCreation( element, genCtx, world, ModelCodegenUtils.getShapeName( world ), false, initCalls.contains( world ), "0" );
          if ( parameters.isLockSearchBounds() )
          {
            code.append( createSearchBoundsStart );
            code.append( world.getName() );
            code.append( ".setSearchBounds( " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaBottomLatitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaLeftLongitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaTopLatitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaRightLongitude() ) );
            code.append( " );" );
          }
        }
      }

      for ( MarkupCollection group : groups )
      {
        boolean notEmpty = false;

        for ( AbstractAnimationLayerElement layerElement : ( Collection<AbstractAnimationLayerElement> ) group.getItems() )
        {
          notEmpty = true;

          if ( layerElement instanceof GISNetwork )
          {
            code.append( createGisNetworkStart );
            code.append( layerElement.getName() );
            code.append( " = new " );
            code.append( layerElement.getEngineShapeClassName() );
            code.append( "(" );
            code.append( layerElement.getParent().getName() );
            code.append( ", \"" );
            code.append( layerElement.getName() );
            code.append( "\", " );
            code.append( layerElement.isShowAtRuntime() );
            code.append( ");" );
            continue;
          }
          if ( layerElement instanceof RoadNetwork )
          {
            RoadNetwork roadNetwork = ( RoadNetwork ) layerElement;
            code.append( createRoadNetworkStart );
            code.append( layerElement.getName() );
            code.append( " = new " );
            code.append( layerElement.getEngineShapeClassName() );
            code.append( "(this, \"" );
            code.append( layerElement.getName() );
            code.append( "\", " );
            code.append( ModelCodegenUtils.getDrawModeCode( layerElement ) );
            code.append( ", " );
            code.append( layerElement.isPublicFlag() );
            code.append( ", " );
            code.append( layerElement.isShowAtRuntime() );
            code.append( ", " );
            code.append( roadNetwork.getDrivingDirection().getEngineConstant() );
            code.append( ", " );
            code.append( ModelCodegenUtils.doubleLiteral( roadNetwork.getLaneWidth() ) );
            code.append( ", " );
            code.append( ModelCodegenUtils.getLineColorCodeWithSurfaceName( roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(),
                                          roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor" ) );
            code.append( ", " );
            code.append( ModelCodegenUtils.getNamedColorCode( roadNetwork, "Lanes Delimiting Line Color",
                                         roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor" ) );
            code.append( ", " );
            code.append( roadNetwork.getLanesDelimitingLineStyle().getEngineConstant() );
            code.append( ", " );
            code.append( ModelCodegenUtils.getNamedColorCode( roadNetwork, "Directions Delimiting Line Style",
                                         roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor" ) );
            code.append( ", " );
            code.append( roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant() );
            code.append( ", " );
            code.append( roadNetwork.isSignalStateAnimationVisible() );
            code.append( ");" );
            continue;
          }
          double z = 0;

          if ((Object) layerElement instanceof Level)
            z = ((Level) (Object) layerElement).getZ();
          else if ((Object) layerElement instanceof Network)
            z = ((Network) (Object) layerElement).getZ();
          else if ((Object) layerElement instanceof ConveyorNetwork)
            z = ((ConveyorNetwork) (Object) layerElement).getZ();

          code.append( createLayerElementStart );
          code.append( layerElement.getName() );
          code.append( " = new " );
          code.append( layerElement.getEngineShapeClassName() );
          code.append( "(this, \"" );
          code.append( layerElement.getName() );
          code.append( "\", " );
          code.append( ModelCodegenUtils.getDrawModeCode( layerElement ) );
          code.append( ", " );
          code.append( z );
          code.append( ", " );
          code.append( layerElement.isPublicFlag() );
          code.append( ", " );
          code.append( layerElement.isShowAtRuntime() );
          code.append( ");  \t\t\t" );
        }

        if ( notEmpty )
        {
          code.append( createMarkupArrayStart );
          code.append( group.getOpenMarker() );
          code.append( "_xjal = " );
          ModelCodegenUtils.appendArrayInitializer( code, group.getCloseMarker(), group.getOpenMarker(), superClass != null, group.getItems() );
          code.append( ";" );
        }
      }
    }

    // Calls every split after-parameters method in index order.
    int createMethodCount = methods.get( createPoint ).value;
    for ( int i = 0; i < createMethodCount; i++ )
    {
      code.append( createInjectionCall );
      code.append( createPrefix );
      code.append( i );
      code.append( "_xjal();" );
    }

    if ( createPoint == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD )
    {
      Iterator<MarkupCollection> groupIterator = groups.iterator();
      while ( groupIterator.hasNext() )
      {
        for ( AbstractAnimationLayerElement layerElement : ( Collection<AbstractAnimationLayerElement> ) groupIterator.next().getItems() )
        {
          code.append( createLayerInitCall );
          code.append( layerElement.getName() );
          code.append( "_xjal();" );
        }
      }

      for (Level level : levels)
      {
        code.append( createLevelInitCall );
        code.append( level.getName() );
        code.append( ".initialize();" );
      }

      CollectionUtils
              .streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
              .forEach(network -> {
                code.append( createGisNetworkInitCall );
                code.append( network.getName() );
                code.append( ".initialize();" );
              });

      if (map != null)
      {
        for (GISMultiRegion multiRegion: map.getGISMultiRegions())
        {
          code.append( createGisRegionInit );
          code.append( multiRegion.getName() );
          code.append( " = _" );
          code.append( multiRegion.getName() );
          code.append( "_xjal();" );
        }
      }
    }

    if ( createPoint == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD )
    {
      boolean hasArguments;
      if ( superClass == null )
      {
        code.append( createSceneStart );
        code.append( element.getName() );
        code.append( ".this, true, 0, 0, 0, 0 " );
        hasArguments = true;
      }
      else
      {
        code.append( createSceneSuperStart );
        hasArguments = true;
      }

      for ( AbstractGraphicalElement o : ( Iterable<AbstractGraphicalElement> ) ( Iterable ) ModelCodegenUtils.getAnimationElementsWithScale( element ) )
      {
        if ( hasArguments )
          code.append( ", " );
        code.append( ModelCodegenUtils.getShapeName( o ) );
        hasArguments = true;
      }

      if ( ModelCodegenUtils.isWindow3DCompatible( element, animations ) )
      {
        if ( hasArguments )
          code.append( ", " );
        code.append( createLightStart );
        code.append( createLightFactory );
        code.append( LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod() );
        code.append( "( null, false, true )" );
      }
      code.append( " );" );

      if ( element instanceof ActiveObjectClass ) {
        ActiveObjectClass aoc = ( ActiveObjectClass ) element;
        if ( aoc.getSceneBackgroundColor() != null )
        {
          code.append( createSceneBackground );
          code.append( ModelCodegenUtils.getColorCode( ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor() ) );
          code.append( " );" );
        }
        if ( aoc.getSceneGridColor() != null )
        {
          code.append( createSceneGrid );
          code.append( ModelCodegenUtils.getColorCode( ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor() ) );
          code.append( " );" );
        }

        Point cameraPos = null;
        for ( Control c : controls )
          if (c instanceof Window3D)
          {
            Window3D w3d = ( Window3D ) c;
            code.append( createCameraStart );
            code.append( w3d.getName() );
            code.append( ".setCamera( " );
            if ( w3d.getCamera() != null && !w3d.getCamera().isExcludeFromBuild() )
            {
              code.append( w3d.getCamera().getName() );
              code.append( ", " );
              code.append( w3d.isFollowCamera() );
            } else
            {
              if ( cameraPos == null )
                cameraPos = ModelCodegenUtils.getCenterOfAnimation( aoc );
              code.append( "new Camera3D( " );
              code.append( cameraPos.x );
              code.append( ", " );
              code.append( cameraPos.y + 300 );
              code.append( ", 300, " );
              code.append( 0.7853981633974483 );
              code.append( ", " );
              code.append( -1.5707963267948966 );
              code.append( " ), false" );
            }
            code.append( " );" );
          }
      }
    }

    // This section uses the before-start point, so it only calls the split methods that bind
    // embedded presentations.
    CodePlacement beforeStartPoint = CodePlacement.BEFORE_START_AFTER_CREATE;
    code.append( beforeStartShapesStart );
    code.append( CodegenMessages.AFTER_PARAMETERS_SECTION );
    String beforeStartPrefix = beforeStartPoint.getEngineConstant();

    if ( beforeStartPoint == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR )
    {
      for ( AbstractShape world : shapes )
      {
        if ( (Object) world instanceof GISMap )
        {
          final SearchParameters parameters = ( ( GISMap ) (Object) world ).getSearchParameters();
          _elementCodeEmitter.appendShapeCreation( element, genCtx, world, ModelCodegenUtils.getShapeName( world ), false, initCalls.contains( world ), "0" );
          if ( parameters.isLockSearchBounds() )
          {
            code.append( beforeStartSearchBoundsStart );
            code.append( world.getName() );
            code.append( ".setSearchBounds( " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaBottomLatitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaLeftLongitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaTopLatitude() ) );
            code.append( ", " );
            code.append( CommonCodegenUtils.prepareDoubleForCodegen( parameters.getAreaRightLongitude() ) );
            code.append( " );" );
          }
        }
      }

      for ( MarkupCollection group : groups )
      {
        boolean notEmpty = false;

        for ( AbstractAnimationLayerElement layerElement : ( Collection<AbstractAnimationLayerElement> ) group.getItems() )
        {
          notEmpty = true;

          if ( layerElement instanceof GISNetwork )
          {
            code.append( beforeStartGisNetworkStart );
            code.append( layerElement.getName() );
            code.append( " = new " );
            code.append( layerElement.getEngineShapeClassName() );
            code.append( "(" );
            code.append( layerElement.getParent().getName() );
            code.append( ", \"" );
            code.append( layerElement.getName() );
            code.append( "\", " );
            code.append( layerElement.isShowAtRuntime() );
            code.append( ");" );
            continue;
          }
          if ( layerElement instanceof RoadNetwork )
          {
            RoadNetwork roadNetwork = ( RoadNetwork ) layerElement;
            code.append( beforeStartRoadNetworkStart );
            code.append( layerElement.getName() );
            code.append( " = new " );
            code.append( layerElement.getEngineShapeClassName() );
            code.append( "(this, \"" );
            code.append( layerElement.getName() );
            code.append( "\", " );
            code.append( ModelCodegenUtils.getDrawModeCode( layerElement ) );
            code.append( ", " );
            code.append( layerElement.isPublicFlag() );
            code.append( ", " );
            code.append( layerElement.isShowAtRuntime() );
            code.append( ", " );
            code.append( roadNetwork.getDrivingDirection().getEngineConstant() );
            code.append( ", " );
            code.append( ModelCodegenUtils.doubleLiteral( roadNetwork.getLaneWidth() ) );
            code.append( ", " );
            code.append( ModelCodegenUtils.getLineColorCodeWithSurfaceName( roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(),
                                          roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor" ) );
            code.append( ", " );
            code.append( ModelCodegenUtils.getNamedColorCode( roadNetwork, "Lanes Delimiting Line Color",
                                         roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor" ) );
            code.append( ", " );
            code.append( roadNetwork.getLanesDelimitingLineStyle().getEngineConstant() );
            code.append( ", " );
            code.append( ModelCodegenUtils.getNamedColorCode( roadNetwork, "Directions Delimiting Line Style",
                                         roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor" ) );
            code.append( ", " );
            code.append( roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant() );
            code.append( ", " );
            code.append( roadNetwork.isSignalStateAnimationVisible() );
            code.append( ");" );
            continue;
          }
          double z = 0;

          if ((Object) layerElement instanceof Level)
            z = ((Level) (Object) layerElement).getZ();
          else if ((Object) layerElement instanceof Network)
            z = ((Network) (Object) layerElement).getZ();
          else if ((Object) layerElement instanceof ConveyorNetwork)
            z = ((ConveyorNetwork) (Object) layerElement).getZ();

          code.append( beforeStartLayerElementStart );
          code.append( layerElement.getName() );
          code.append( " = new " );
          code.append( layerElement.getEngineShapeClassName() );
          code.append( "(this, \"" );
          code.append( layerElement.getName() );
          code.append( "\", " );
          code.append( ModelCodegenUtils.getDrawModeCode( layerElement ) );
          code.append( ", " );
          code.append( z );
          code.append( ", " );
          code.append( layerElement.isPublicFlag() );
          code.append( ", " );
          code.append( layerElement.isShowAtRuntime() );
          code.append( ");  \t\t\t" );
        }

        if ( notEmpty )
        {
          code.append( beforeStartMarkupArrayStart );
          code.append( group.getOpenMarker() );
          code.append( "_xjal = " );
          ModelCodegenUtils.appendArrayInitializer( code, group.getCloseMarker(), group.getOpenMarker(), superClass != null, group.getItems() );
          code.append( ";" );
        }
      }
    }

    int beforeStartMethodCount = methods.get( beforeStartPoint ).value;
    for ( int i = 0; i < beforeStartMethodCount; i++ )
    {
      code.append( beforeStartInjectionCall );
      code.append( beforeStartPrefix );
      code.append( i );
      code.append( "_xjal();" );
    }

    if ( beforeStartPoint == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD )
    {
      Iterator<MarkupCollection> groupIterator = groups.iterator();
      while ( groupIterator.hasNext() )
      {
        for ( AbstractAnimationLayerElement layerElement : ( Collection<AbstractAnimationLayerElement> ) groupIterator.next().getItems() )
        {
          code.append( beforeStartLayerInitCall );
          code.append( layerElement.getName() );
          code.append( "_xjal();" );
        }
      }

      for (Level level : levels)
      {
        code.append( beforeStartLevelInitCall );
        code.append( level.getName() );
        code.append( ".initialize();" );
      }

      CollectionUtils
              .streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
              .forEach(network -> {
                code.append( beforeStartGisNetworkInitCall );
                code.append( network.getName() );
                code.append( ".initialize();" );
              });

      if (map != null)
      {
        for (GISMultiRegion multiRegion: map.getGISMultiRegions())
        {
          code.append( beforeStartGisRegionInit );
          code.append( multiRegion.getName() );
          code.append( " = _" );
          code.append( multiRegion.getName() );
          code.append( "_xjal();" );
        }
      }
    }

    if ( beforeStartPoint == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD )
    {
      boolean hasArguments;
      if ( superClass == null )
      {
        code.append( beforeStartSceneStart );
        code.append( element.getName() );
        code.append( ".this, true, 0, 0, 0, 0 " );
        hasArguments = true;
      }
      else
      {
        code.append( beforeStartSceneSuperStart );
        hasArguments = true;
      }

      for ( AbstractGraphicalElement o : ( Iterable<AbstractGraphicalElement> ) ( Iterable ) ModelCodegenUtils.getAnimationElementsWithScale( element ) )
      {
        if ( hasArguments )
          code.append( ", " );
        code.append( ModelCodegenUtils.getShapeName( o ) );
        hasArguments = true;
      }

      if ( ModelCodegenUtils.isWindow3DCompatible( element, animations ) )
      {
        if ( hasArguments )
          code.append( ", " );
        code.append( beforeStartLightStart );
        code.append( beforeStartLightFactory );
        code.append( LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod() );
        code.append( "( null, false, true )" );
      }
      code.append( " );" );

      if ( element instanceof ActiveObjectClass ) {
        ActiveObjectClass aoc = ( ActiveObjectClass ) element;
        if ( aoc.getSceneBackgroundColor() != null )
        {
          code.append( beforeStartSceneBackground );
          code.append( ModelCodegenUtils.getColorCode( ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor() ) );
          code.append( " );" );
        }
        if ( aoc.getSceneGridColor() != null )
        {
          code.append( beforeStartSceneGrid );
          code.append( ModelCodegenUtils.getColorCode( ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor() ) );
          code.append( " );" );
        }

        Point cameraPos = null;
        for ( Control c : controls )
          if (c instanceof Window3D)
          {
            Window3D w3d = ( Window3D ) c;
            code.append( beforeStartCameraStart );
            code.append( w3d.getName() );
            code.append( ".setCamera( " );
            if ( w3d.getCamera() != null && !w3d.getCamera().isExcludeFromBuild() )
            {
              code.append( w3d.getCamera().getName() );
              code.append( ", " );
              code.append( w3d.isFollowCamera() );
            } else
            {
              if ( cameraPos == null )
                cameraPos = ModelCodegenUtils.getCenterOfAnimation( aoc );
              code.append( "new Camera3D( " );
              code.append( cameraPos.x );
              code.append( ", " );
              code.append( cameraPos.y + 300 );
              code.append( ", 300, " );
              code.append( 0.7853981633974483 );
              code.append( ", " );
              code.append( -1.5707963267948966 );
              code.append( " ), false" );
            }
            code.append( " );" );
          }
      }
    }

    // The presentation icon is registered with the element's descriptor property key
    // <package>.<Element>.icon.
    code.append( presentationIconStart );
    code.append( element.getName() );
    code.append( ".this, getElementProperty( \"" );
    code.append( model.getJavaPackageName() );
    code.append( "." );
    code.append( element.getName() );
    code.append( ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) " );

    //shapes passed for embedded object references
    for ( AbstractGraphicalElement obj : animations )
    {
      // Grouped shapes and shapes that are not embedded icons are skipped. && binds tighter than
      // ||, so any shape that is not an embedded icon is skipped.
      if ( obj instanceof IGroupable && ( ( IGroupable ) obj ).getGroup() != null
              || !ModelUtilities.isEmbeddedIcon( obj ) )
        continue;

      code.append( ", " );
      code.append( obj.getName() );
    }

    code.append( " );" );

    // collection initializer
    for ( CollectionVariable cv : collectionVariables )
    {
      // Only initializable collections with initializer code get an initialization call.
      if ( !ModelUtilities.isCollectionInitializable( cv ) ) continue;
      if ( cv.getInitializerCode() == null ) continue;
      // In generation mode 0 even empty or "{}" initializers are written. Other modes skip them.
      if ( cv.getGenerationMode() != 0 )
      {
        // skip empty initializers
        if ( cv.getInitializerCode().isEmpty() || cv.getInitializerCode().getCode().equals( "{}" ) )
          continue;
      }
      code.append( collectionInitStart );
      code.append( cv.getName() );
      code.append( ", " );
      // A simplified constant array initializer is prefixed with an explicit array creation. For
      // example, element class Integer and code {1, 2} produce new Integer[] {1, 2}.
      if ( ModelUtilities.isConstantArraySimplifiedInitializer( cv.getInitializerCode() ) )
      {
        code.append( "new " );
        code.append( cv.getElementClass() );
        code.append( "[] " );
      }
      _smt.beginPlace( cv, "Colleciton Initializer Code" );
      code.append( collectionInitPrefix );
      code.append( cv.getInitializerCode().getCode() );
      code.append( " " );
      _smt.endPlace();
      code.append( collectionInitEnd );
    }

    code.append( panningStart );
    code.append( presProp.isEnableZoomAndPanning() );
    code.append( developerPanelStart );
    code.append( presProp.isEnableDeveloperPanel() );
    code.append( developerPanelOnStartStart );
    code.append( presProp.isShowDeveloperPanelOnStart() );
    code.append( " );" );

    // controls default values
    for ( Control control : controls )
    {
      String varName = control.getName();
      // Replicated controls are reset in their own factory method, so they are skipped here.
      if ( ModelUtilities.isReplicated( control ) ) continue;
      // A control is reset when it has non-blank default value code or a default value. All other
      // controls are skipped.
      if ( !( control instanceof IDefaultValueCode && ((IDefaultValueCode)control).getDefaultValueCode() != null && ( ( IDefaultValueCode ) control ).getDefaultValueCode().trim().length() > 0 ) &&
           !CodegenUtil.hasDefaultValue( control ) )
          continue;

      _smt.markBlockUsed();
      code.append( controlDefaultValueStart );
      code.append( varName );
      code.append( ".setValueToDefault();" );
    }

    // When enabled, the root is loaded from the named snapshot file during presentation setup.
    if ( experiment.isLoadRootFromSnapshot() )
    {
      code.append( snapshotLoadStart );
      code.append( ModelUtilities.prepareUserTextForCodegen( experiment.getSnapshotFileName()) );
      code.append( "\" );" );
    }

    if ( experiment.getInitialSetupCode() != null )
    {
      code.append( initialSetupStart );
      _smt.beginPlace( experiment, "Initial Setup Code" );
      code.append( initialSetupPrefix );
      code.append( experiment.getInitialSetupCode() );
      code.append( " " );
      _smt.endPlace();
    }

    code.append( presentationMethodEnd );

    // The update method is kept only if some element auto-updates or after-run code exists.
    _smt.startBlock();
    code.append( updateMethodPrefix );
    code.append( updateMethodComment );
    code.append( "@MireMexInternalCodegenAPI" );
    code.append( updateMethodDecl );
    code.append( rootClassName );
    code.append( " root = (" );
    code.append( rootClassName );
    code.append( ") getEngine().getRoot();" );

    for ( IDataUpdatingElement de : autoUpdateElements )
    {
      _smt.markBlockUsed();
      // Charts call updateData, and replicated charts loop over every copy. Other data elements
      // call update.
      if ( de instanceof AbstractChart )
      {
        if ( ModelUtilities.isReplicated( ( AbstractChart ) de ) )
        {
          code.append( replicatedChartLoopStart );
          code.append( de.getName() );
          code.append( ".size(); _index < _cnt; _index++) {" );
          code.append( replicatedChartUpdateStart );
          code.append( de.getName() );
          code.append( replicatedChartUpdateEnd );
        } else
        {
          code.append( chartUpdateStart );
          code.append( de.getName() );
          code.append( ".updateData();" );
        }
      }
      else
      {
        code.append( dataUpdateStart );
        code.append( de.getName() );
        code.append( ".update();" );
      }
    }

    if ( experiment.getAfterSimulationRunCode() != null )
    {
      // After-run code runs only when the generated in-replication check passes.
      code.append( afterRunCheckStart );
      code.append( CodegenMessages.AFTER_SIMULATION_RUN_SECTION );
      code.append( afterRunCheckEnd );
      _smt.markBlockUsed();
      _smt.beginPlace( experiment, "After Simulation Run Code" );
      code.append( afterRunCodePrefix );
      code.append( experiment.getAfterSimulationRunCode() );
      code.append( " " );
      _smt.endPlace();
    }

    code.append( endBlockLineSeparator2 );

    _smt.endBlock();

    // The before-each-run method is generated only when that code is set.
    if ( experiment.getBeforeEachExperimentRunCode() != null )
    {
      code.append( beforeEachRunMethodPrefix );
      code.append( beforeEachRunMethodComment );
      code.append( "@MireMexInternalCodegenAPI" );
      code.append( beforeEachRunMethodDecl );
      _smt.beginPlace( experiment, "Before Each Experiment Run Code" );
      code.append( beforeEachRunCodePrefix );
      code.append( experiment.getBeforeEachExperimentRunCode() );
      code.append( " " );
      _smt.endPlace();

      code.append( beforeEachRunMethodEnd );
    }

    code.append( classBodyEnd );
    code.append( classEnd );

    return code.toString();
  }

}
